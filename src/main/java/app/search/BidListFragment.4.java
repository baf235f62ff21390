package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import app.config.ApiUrls;
import app.model.BidType2;
import app.util.LoadingIndicator;
import app.util.PaginationListener;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidListFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    /**
     * Static, so it is shared by every instance. The adapters and the delete dialog are built from
     * it.
     */
    private static Context appContext;
    TextView revisedBadge, twinBadge, viewingBadge, newArrivalBadge, ebidBadge, holdBadge, emptyText;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RelativeLayout badgeLayout;
    StoneDetailAdapter resultAdapter;
    List<SearchResult> results = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    int totalElements = 0;

    EBidAdapter resultAdapter2;
    private LoadingIndicator loadingDialog;
    static ImageView infoIcon, downloadIcon, shareIcon, breakOutIcon, wvdInfoIcon;

    Handler handler;

    public BidType2 bidType;

    int resultIdCounter = 0;
    boolean hasTwin = false, hasHold = false, hasNewArrival = false, hasRevised = false, hasEbid = false, hasInViewing = false;
    /**
     * "#.##" drops trailing zeros, so 4.10 shows as "4.1". "0.00" always keeps two decimals, so
     * 4.1 shows as "4.10". Both round to two places.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    private ShimmerFrameLayout shimmerLayout;


    /**
     * Parses one page of stones and appends it to the lists the adapter already holds. Nothing is
     * cleared here, so earlier pages stay in results, bidResults and allResults. The "status"
     * checked is a field in the JSON body, not the HTTP status. Any value other than 200 shows the
     * empty state.
     */
    private void parseStonesResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("status") == 200) {
                JSONArray data = object.getJSONArray("data");
                // An empty data array shows the empty text and hides the list. Rows from earlier
                // pages stay in the lists.
                if (data.length() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();

                    if (data.length() > 0) {
                        // totalElements is the size of this response's data array, not a running
                        // total. After two pages of 20 it is still 20.
                        totalElements = data.length();
                        updateTitle();
                    }

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        SearchResult srcBean = new SearchResult();
                        // resultIdCounter is pre-incremented and never reset here, so ids keep
                        // rising across pages. A first page of 20 gets 1..20 and the next page
                        // starts at 21. The stone adapter is given stable ids, so these must stay
                        // unique across appends.
                        srcBean.setId(++resultIdCounter);
                        // Keys checked with has() alone are read with getString, which gives the
                        // text "null" for a JSON null. Keys that also check isNull fall back to
                        // the default text instead.
                        if (obj.has("id"))
                            srcBean.setPktMasterId(obj.getString("id"));
                        else
                            srcBean.setPktMasterId("-");

                        if (obj.has("pId"))
                            srcBean.setSearchId(obj.getString("pId"));
                        else
                            srcBean.setSearchId("-");

                        if (obj.has("shapeImage"))
                            srcBean.setShapeImageUrl(ApiUrls.shapeImageUrl + obj.getString("shapeImage"));
                        else
                            srcBean.setShapeImageUrl("");
                        if (obj.has("codeOfShape"))
                            srcBean.setStoneName(obj.getString("codeOfShape"));
                        else
                            srcBean.setStoneName("");
                        if (obj.has("stoneId"))
                            srcBean.setStock(obj.getString("stoneId"));
                        else
                            srcBean.setStock("-");
                        if (obj.has("serialNo"))
                            srcBean.setSerialNo(obj.getString("serialNo"));
                        else
                            srcBean.setSerialNo("-");

                        // mapOfOtherDetails is read here only for the user discount and read again
                        // below for the bid terms. When userDiscount is absent or null it is left
                        // unset.
                        if (obj.has("mapOfOtherDetails") && !obj.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetailsObj = obj.getJSONObject("mapOfOtherDetails");
                            if (otherDetailsObj.has("offerObj") && !otherDetailsObj.isNull("offerObj")) {
                                JSONObject discountObj = otherDetailsObj.getJSONObject("offerObj");
                                if (discountObj.has("userDiscount") && !discountObj.isNull("userDiscount")) {
                                    srcBean.setUserDiscount(discountObj.getDouble("userDiscount"));
                                }
                            }
                        }

                        if (obj.has("codeOfColorForDisplay"))
                            srcBean.setColor(obj.getString("codeOfColorForDisplay"));
                        else
                            srcBean.setColor("-");

                        if (obj.has("country"))
                            srcBean.setLocation(obj.getString("country"));
                        else
                            srcBean.setLocation("-");
                        if (obj.has("codeOfClarity"))
                            srcBean.setClarity(obj.getString("codeOfClarity"));
                        else
                            srcBean.setClarity("*");
                        if (obj.has("codeOfCut"))
                            srcBean.setCut(obj.getString("codeOfCut"));
                        else
                            srcBean.setCut("*");
                        if (obj.has("codeOfPolish"))
                            srcBean.setPolish(obj.getString("codeOfPolish"));
                        else
                            srcBean.setPolish("");
                        if (obj.has("codeOfSymmentry"))
                            srcBean.setSymmetry(obj.getString("codeOfSymmentry"));
                        else
                            srcBean.setSymmetry("");
                        // Only the presence of the key counts. An fColor that is JSON null still
                        // marks the stone as fancy colored.
                        if (obj.has("fColor"))
                            srcBean.setFancyColor(true);
                        else
                            srcBean.setFancyColor(false);
                        if (obj.has("inscription") && !obj.isNull("inscription")) {
                            if (obj.getString("inscription").isEmpty()) {
                                srcBean.setInscription(true);
                            } else {
                                srcBean.setInscription(false);
                            }
                        } else
                            srcBean.setInscription(true);


                        if (obj.has("gRapAsRapRate"))
                            srcBean.setRap(priceFormat.format(obj.getDouble("gRapAsRapRate")));
                        else
                            srcBean.setRap("0");


                        // gRap falls back to "0.0" while the other prices fall back to "0".
                        // Neither matches the "0.00" that a formatted zero would produce.
                        if (obj.has("gRap") && !obj.isNull("gRap"))
                            srcBean.setgRap(priceFormat.format(obj.getDouble("gRap")));
                        else
                            srcBean.setgRap("0.0");

                        if (obj.has("rapRate"))
                            srcBean.setRapRate(priceFormat.format(obj.getDouble("rapRate")));
                        else
                            srcBean.setRapRate("0");
                        if (obj.has("disc") && !obj.isNull("disc"))
                            srcBean.setDisc(priceFormat.format(obj.getDouble("disc")));
                        else
                            srcBean.setDisc("0");
                        if (obj.has("totalPrice"))
                            srcBean.setTotal(priceFormat.format(obj.getDouble("totalPrice")));
                        else
                            srcBean.setTotal("0");
                        if (obj.has("perCaratePrice"))
                            srcBean.setCarat(caratFormat.format(obj.getDouble("perCaratePrice")));
                        else
                            srcBean.setCarat("0");
                        if (obj.has("carat"))
                            srcBean.setWeight(priceFormat.format(obj.getDouble("carat")));
                        else
                            srcBean.setWeight("0");
                        if (obj.has("Shape"))
                            srcBean.setShapeName(obj.getString("Shape"));
                        else
                            srcBean.setShapeName("-");

                        // isInLab has no else branch, so when it is absent or null the
                        // SearchResult default stands. hasViewRequest below behaves the same way.
                        if (obj.has("isInLab") && !obj.isNull("isInLab"))
                            srcBean.setInLab(obj.getBoolean("isInLab"));

                        if (obj.has("saveVideoUrl") && !obj.isNull("saveVideoUrl"))
                            srcBean.setStoneVideo(obj.getString("saveVideoUrl"));
                        else
                            srcBean.setStoneVideo("");

                        //Set Optional urls
                        if (obj.has("alternateMp4Url") && !obj.isNull("alternateMp4Url"))
                            srcBean.setAlternateMp4Url(obj.getString("alternateMp4Url"));
                        else
                            srcBean.setAlternateMp4Url("");
                        if (obj.has("imageUrl") && !obj.isNull("imageUrl"))
                            srcBean.setImageUrl(obj.getString("imageUrl"));
                        else
                            srcBean.setImageUrl("");
                        if (obj.has("certificateUrl") && !obj.isNull("certificateUrl"))
                            srcBean.setCertificateUrl(obj.getString("certificateUrl"));
                        else
                            srcBean.setCertificateUrl("");

                        // Badges are only ever switched on while parsing, never back off, so a
                        // badge shown by an earlier page stays shown. The has* flags likewise stay
                        // true once set.
                        if (obj.has("twinNo") && !obj.isNull("twinNo")) {
                            srcBean.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else
                            srcBean.setTwin(false);

                        if (obj.has("isNewArrival") && !obj.isNull("isNewArrival")) {
                            if (obj.getBoolean("isNewArrival")) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                                srcBean.setNewArrival(true);
                            } else {
                                srcBean.setNewArrival(false);
                            }
                        }
                        if (obj.has("isRevised") && !obj.isNull("isRevised")) {
                            if (obj.getBoolean("isRevised")) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                                srcBean.setRevised(true);
                            } else {
                                srcBean.setRevised(false);
                            }
                        }

                        if (obj.has("isInViewing") && !obj.isNull("isInViewing")) {
                            boolean isInViewing = obj.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                viewingBadge.setVisibility(View.GONE);
                            }
                            srcBean.setisInViewing(isInViewing);
                        }

                        // eBid lists skip the hold and eBid flags entirely. Those fields keep
                        // their SearchResult defaults and the hold and eBid badges are left as
                        // they are.
                        if (!bidType.equals(BidType2.valueOf("eBid"))) {
                            if (obj.has("isHold") && !obj.isNull("isHold")) {
                                boolean isHold = obj.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdBadge.setVisibility(View.VISIBLE);
                                }
                                srcBean.setHold(isHold);
                            }
                            if (obj.has("isEbid") && !obj.isNull("isEbid")) {
                                boolean isEbid = obj.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidBadge.setVisibility(View.VISIBLE);
                                }
                                srcBean.setEbidActive(isEbid);
                            }
                        }

                        // A missing, null or false value all give false.
                        srcBean.setPhygitalActive(obj.has("isPhygitalActive") && !obj.isNull("isPhygitalActive") && obj.getBoolean("isPhygitalActive"));

                        if (obj.has("lab") && !obj.isNull("lab"))
                            srcBean.setLab(obj.getString("lab"));
                        else
                            srcBean.setLab("-");

                        if (obj.has("certNo") && !obj.isNull("certNo"))
                            srcBean.setReport(obj.getString("certNo"));
                        else
                            srcBean.setReport("-");

                        if (obj.has("codeOfFluorescence"))
                            srcBean.setFlorescence(obj.getString("codeOfFluorescence"));
                        else
                            srcBean.setFlorescence("*");

                        String len = "", width = "", height = "";
                        if (obj.has("length") && !obj.isNull("length"))
                            len = measureFormat.format(obj.getDouble("length"));

                        if (obj.has("width") && !obj.isNull("width"))
                            width = measureFormat.format(obj.getDouble("width"));

                        if (obj.has("height") && !obj.isNull("height"))
                            height = measureFormat.format(obj.getDouble("height"));
                        // Measurement reads "length-width*height", with missing parts left empty.
                        // For example 6.5, 6.52 and 4.01 give "6.5-6.52*4.01", and no values at
                        // all give "-*".
                        srcBean.setMeasurement(len + "-" + width + "*" + height);

                        if (obj.has("tablePercentage") && !obj.isNull("tablePercentage"))
                            srcBean.setTablePercentage(measureFormat.format(obj.getDouble("tablePercentage")));
                        else
                            srcBean.setTablePercentage("");


                        if (obj.has("totDepth") && !obj.isNull("totDepth"))
                            srcBean.setTotDepth(measureFormat.format(obj.getDouble("totDepth")));
                        else
                            srcBean.setTotDepth("");

                        if (obj.has("ratio") && !obj.isNull("ratio"))
                            srcBean.setRatio(measureFormat.format(obj.getDouble("ratio")));
                        else
                            srcBean.setRatio("");

                        srcBean.setInWishlist(obj.has("isInWishlist") && !obj.isNull("isInWishlist")
                                && obj.getBoolean("isInWishlist"));
                        srcBean.setInOffer(obj.has("isInOffer") && !obj.isNull("isInOffer")
                                && obj.getBoolean("isInOffer"));

                        if (obj.has("offerDisc") && !obj.isNull("offerDisc"))
                            srcBean.setBidOfferDisc(obj.getDouble("offerDisc"));
                        else
                            srcBean.setBidOfferDisc(0.0);

                        if (obj.has("hasViewRequest") && !obj.isNull("hasViewRequest"))
                            srcBean.setHasViewRequest(obj.getBoolean("hasViewRequest"));

                        if (obj.has("mapOfOtherDetails") && !obj.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = obj.getJSONObject("mapOfOtherDetails");
                            if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                                srcBean.setBidTermsDay(mapOfOtherDetails.getString("bidTermsDays"));
                            }
                            if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                                srcBean.setBidTerms(mapOfOtherDetails.getString("bidTerms"));
                            }
                        }
                        // Only rows carrying a bidId go into bidResults. Every row goes into
                        // results and allResults.
                        if (obj.has("bidId") && !obj.isNull("bidId")) {
                            srcBean.setBidId(obj.getString("bidId"));
                            bidResults.add(srcBean);
                        }
                        results.add(srcBean);
                        allResults.add(srcBean);
                    }

                    // The adapter follows bidType: eBid uses EBidAdapter and every other type uses
                    // StoneDetailAdapter. Both are handed the same results list, so later pages
                    // only need a notify rather than a new adapter.
                    if (!bidType.equals(BidType2.valueOf("eBid"))) {
                        if (resultAdapter != null)
                            resultAdapter.notifyDataSetChanged();
                        else {
                            // This runs for the first page only. The layout manager, adapter and
                            // pagination listener are created once. Creating them again would
                            // stack a second scroll listener and call loadMoreIfNeeded twice per
                            // scroll.
                            layoutManager = new LinearLayoutManager(appContext);
                            recyclerView.setLayoutManager(layoutManager);
                            // results.size() is read at creation, so the count passed in is that
                            // of the first page only.
                            resultAdapter = new StoneDetailAdapter(appContext, bidType, results.size());
                            resultAdapter.setHasStableIds(true);
                            resultAdapter.setItems(results);
                            recyclerView.setAdapter(resultAdapter);
                            recyclerView.addOnScrollListener(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreIfNeeded();
                                }

                                @Override
                                public void onScrollUp() {

                                }

                                @Override
                                public void onScrollDown() {

                                }
                            });
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        loadingDialog.dismiss();

                    } else {
                        if (resultAdapter2 != null) {
                            // This static flag is set before notifying, so EBidAdapter sees it
                            // during the redraw that follows the append.
                            EBidAdapter.pendingRefresh = true;
                            resultAdapter2.notifyDataSetChanged();
                        } else {
                            layoutManager = new LinearLayoutManager(appContext);
                            recyclerView.setLayoutManager(layoutManager);
                            resultAdapter2 = new EBidAdapter(appContext, true);
                            resultAdapter2.setItems(results);
                            recyclerView.setAdapter(resultAdapter2);
                            recyclerView.addOnScrollListener(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreIfNeeded();
                                }

                                @Override
                                public void onScrollUp() {

                                }

                                @Override
                                public void onScrollDown() {

                                }
                            });
                            recyclerView.setVisibility(View.VISIBLE);
                            shimmerLayout.setVisibility(View.GONE);
                            shimmerLayout.stopShimmer();
                        }
                        loadingDialog.dismiss();
                    }

                } else {
                    loadingDialog.dismiss();
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                }
            } else {
                loadingDialog.dismiss();
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks before deleting one stone. On confirm, the id is wrapped in a one-element array under
     * "listOfStrings" and passed with type to cancelBid. The dialog cannot be dismissed by tapping
     * outside, so the user has to pick a button.
     */
    private void confirmDelete(final String id, final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.getStyledText(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.getStyledText(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();
                    array.put(id);
                    obj.put("listOfStrings", array);
                    cancelBid(obj, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. getButton returns
        // them only after show(), so these lines must stay after alert.show().
        alert.getButton(-1).setTypeface(UiUtils.getRegularTypeface(appContext));
        alert.getButton(-2).setTypeface(UiUtils.getRegularTypeface(appContext));
    }

}
