package app.search;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EBidAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.model.SearchType;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import app.util.PaginationListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one page of search results for bids and demands, keeps the result lists and badge flags
 * across pages, and sends a stone confirmation to the server. Its state lives in instance fields,
 * so each new page adds to what earlier pages built.
 */
public class EBidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    private static Context appContext;

    TextView finalTctsText, demandTitle;

    RelativeLayout badgeLayout;
    TextView newArrivalBadge;
    TextView revisedBadge;
    TextView twinBadge;
    TextView holdBadge;
    TextView ebidBadge;
    TextView viewingBadge;
    static ImageView actionIconI3, actionIconD3, actionIconS3, actionIconC3;
    static ImageView wvdInfoIcon;

    TextView emptyText;

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    ShimmerFrameLayout shimmerLayout;
    LoadingIndicator loadingDialog;
    EBidAdapter resultAdapter2;
    List<SearchResult>
            results = new ArrayList<>(), bidResults = new ArrayList<>(), allResults = new ArrayList<>();

    double averageRapPrice = 0;
    double  giftTotal= 0, dueSum= 0, bidMinimum= 0, bidMaximum= 0;
    int totalElements = 0, resultIdCounter = 0, lastTotalElements = 0;
    boolean hasTwin = false, hasHold = false, hasNewArrival = false, hasRevised = false, hasEbid = false, bidSubmitted = false;
    boolean isNewArrivalFilter = false, isRevisedPriceFilter = false, isTwinStoneFilter = false, isInViewFilter = false, hasInViewing = false;
    DecimalFormat measureFormat = new DecimalFormat("#.##"), priceFormat = new DecimalFormat("0.00"), caratFormat = new DecimalFormat("#.##");
    public BidType2 viewMode;

    /**
     * Parses one page of results and appends it to the lists. flagBid makes the adapter's source
     * the bid list, and isDemand writes the count into the demand title. A JSONException,
     * including a missing "status", "data" or "content", only hides the loading dialog and leaves
     * the lists as they were. A status other than 200 adds nothing and still hides the dialog.
     */
    private void populateResults(String response, boolean flagBid, boolean isDemand) {
        try {
            JSONObject obj = new JSONObject(response);
            int responseStatus = obj.getInt("status");

            if (responseStatus == 200) {
                JSONObject data = obj.getJSONObject("data");

                JSONArray content = data.getJSONArray("content");
                // The server total replaces the current count only while a bid has been submitted,
                // on the demand view, or while a badge filter is on. In any other mode,
                // totalElements keeps the value it had before.
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    if (bidSubmitted) {
                        totalElements = data.getInt("totalElements");
                        lastTotalElements = data.getInt("totalElements");
                        updateTitle();
                    }
                    if (isDemand) {
                        totalElements = data.getInt("totalElements");
                        lastTotalElements = data.getInt("totalElements");
                        demandTitle.setText(appContext.getResources().getString(R.string.yourDemand) + " (" + totalElements + ")");
                    }
                    if (isNewArrivalFilter || isTwinStoneFilter || isRevisedPriceFilter || isInViewFilter) {
                        totalElements = data.getInt("totalElements");
                        lastTotalElements = data.getInt("totalElements");
                        updateTitle();
                    }
                }
                // An empty page counts as end of data. The empty message appears only when nothing
                // has loaded yet, so an empty later page keeps the rows already shown. The method
                // returns early in both cases, so the shimmer and adapter steps below never run
                // for an empty page.
                if (content.length() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // When rows already exist, this branch returns without hiding the loading
                    // dialog.
                    if (results.size() <= 0) {
                        if (resultAdapter2 != null)
                            resultAdapter2.setLoading(false);
                        loadingDialog.hide();
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    }
                    return;
                }
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.p();


                for (int i = 0; i < content.length(); i++) {

                    JSONObject obj2 = content.getJSONObject(i);
                    SearchResult result = new SearchResult();


                    // Local ids keep rising across pages and are never reset here, so ids stay
                    // unique within the fragment. For example, after a first page of 20 rows, the
                    // next page starts at 21.
                    int idValue = ++resultIdCounter;
                    result.setId(idValue);

                    if (obj2.has("id")) {
                        result.setPktMasterId(obj2.getString("id"));
                    } else {
                        result.setPktMasterId("-");
                    }
                    if (obj2.has("pId")) {
                        result.setSearchId(obj2.getString("pId"));
                    } else {
                        result.setSearchId("-");
                    }
                    if (obj2.has("shapeImage")) {
                        String shapImgUrl = ApiUrls.shapeImageUrl + obj2.getString("shapeImage");
                        result.setShapeImageUrl(shapImgUrl);
                    } else {
                        result.setShapeImageUrl("");
                    }

                    if (obj2.has("codeOfShape")) {
                        result.setStoneName(obj2.getString("codeOfShape"));
                    } else {
                        result.setStoneName("");
                    }
                    if (obj2.has("stoneId")) {
                        result.setStock(obj2.getString("stoneId"));
                    } else {
                        result.setStock("-");
                    }
                    if (obj2.has("serialNo")) {
                        result.setSerialNo(obj2.getString("serialNo"));
                    } else {
                        result.setSerialNo("-");
                    }
                    if (obj2.has("mapOfOtherDetails") && !obj2.isNull("mapOfOtherDetails")) {
                        JSONObject otherDetails = obj2.getJSONObject("mapOfOtherDetails");
                        if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                            JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                            if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                result.setUserDiscount(offerObj.getDouble("userDiscount"));
                            }
                        }
                    }

                    if (obj2.has("codeOfColorForDisplay")) {
                        String colorForDisplay = obj2.getString("codeOfColorForDisplay");
                        result.setColor(colorForDisplay);
                    } else {
                        result.setColor("-");
                    }
                    if (obj2.has("country")) {
                        result.setLocation(obj2.getString("country"));
                    } else {
                        result.setLocation("-");
                    }

                    if (obj2.has("codeOfClarity")) {
                        result.setClarity(obj2.getString("codeOfClarity"));
                    } else {
                        result.setClarity("*");
                    }
                    if (obj2.has("codeOfCut")) {
                        result.setCut(obj2.getString("codeOfCut"));
                    } else {
                        result.setCut("*");
                    }

                    if (obj2.has("codeOfPolish")) {
                        result.setPolish(obj2.getString("codeOfPolish"));
                    } else {
                        result.setPolish("");
                    }
                    if (obj2.has("codeOfSymmentry")) {
                        result.setSymmetry(obj2.getString("codeOfSymmentry"));
                    } else {
                        result.setSymmetry("");
                    }
                    // Only whether the key is present counts. Even a null "fColor" marks the stone
                    // as fancy color.
                    if (obj2.has("fColor")) {
                        result.setFancyColor(true);
                    } else {
                        result.setFancyColor(false);
                    }
                    if (obj2.has("inscription") && !obj2.isNull("inscription")) {
                        String value = obj2.getString("inscription");
                        // The flag is the reverse of what the name suggests. An empty or missing
                        // inscription sets it to true, and any text sets it to false.
                        if (value.isEmpty())
                            result.setInscription(true);
                        else
                            result.setInscription(false);
                    } else {
                        result.setInscription(true);
                    }
                    if (obj2.has("gRapAsRapRate")) {
                        // Prices use two decimals with "0.00", so 5.5 shows as "5.50". Fallbacks
                        // differ by field: gRap falls back to "0.0" and the others to "0".
                        result.setRap(priceFormat.format(obj2.getDouble("gRapAsRapRate")));
                    } else {
                        result.setRap("0");
                    }
                    if (obj2.has("gRap") && !obj2.isNull("gRap")) {
                        result.setgRap(priceFormat.format(obj2.getDouble("gRap")));
                    } else {
                        result.setgRap("0.0");
                    }

                    // Check if rapRate field exists
                    if (obj2.has("rapRate")) {
                        result.setRapRate(priceFormat.format(obj2.getDouble("rapRate")));
                    } else {
                        result.setRapRate("0");
                    }
                    if (obj2.has("disc") && !obj2.isNull("disc")) {
                        result.setDisc(priceFormat.format(obj2.getDouble("disc")));
                    } else {
                        result.setDisc("0");
                    }
                    if (obj2.has("totalPrice")) {
                        result.setTotal(priceFormat.format(obj2.getDouble("totalPrice")));
                    } else {
                        result.setTotal("0");
                    }

                    if (obj2.has("perCaratePrice")) {
                        // caratFormat "#.##" drops trailing zeros, so 1200.50 shows as "1200.5"
                        // and 1200.0 as "1200".
                        result.setCarat(caratFormat.format(obj2.getDouble("perCaratePrice")));
                    } else {
                        result.setCarat("0");
                    }
                    if (obj2.has("carat")) {
                        // Weight uses the fixed two-decimal price format, so 1.5 carat shows as
                        // "1.50".
                        result.setWeight(priceFormat.format(obj2.getDouble("carat")));
                    } else {
                        result.setWeight("0");
                    }

                    if (obj2.has("Shape")) {
                        result.setShapeName(obj2.getString("Shape"));
                    } else {
                        result.setShapeName("-");
                    }

                    if (obj2.has("isInLab") && !obj2.isNull("isInLab")) {
                        result.setInLab(obj2.getBoolean("isInLab"));
                    }


                    if (obj2.has("saveVideoUrl") && !obj2.isNull("saveVideoUrl")) {
                        result.setStoneVideo(obj2.getString("saveVideoUrl"));
                    } else {
                        result.setStoneVideo("");
                    }
                    if (obj2.has("alternateMp4Url") && !obj2.isNull("alternateMp4Url")) {
                        result.setAlternateMp4Url(obj2.getString("alternateMp4Url"));
                    } else {
                        result.setAlternateMp4Url("");
                    }
                    if (obj2.has("imageUrl") && !obj2.isNull("imageUrl")) {
                        result.setImageUrl(obj2.getString("imageUrl"));
                    } else {
                        result.setImageUrl("");
                    }
                    if (obj2.has("certificateUrl") && !obj2.isNull("certificateUrl")) {
                        result.setCertificateUrl(obj2.getString("certificateUrl"));
                    } else {
                        result.setCertificateUrl("");
                    }
                    if (obj2.has("twinNo") && !obj2.isNull("twinNo")) {
                        result.setTwin(true);
                        hasTwin = true;
                        if (!bidSubmitted) {
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        }
                    } else {
                        result.setTwin(false);
                    }
                    if (obj2.has("isNewArrival") && !obj2.isNull("isNewArrival")) {
                        if (obj2.getBoolean("isNewArrival")) {
                            hasNewArrival = true;
                            if (!bidSubmitted) {
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                            }
                            result.setNewArrival(true);
                        } else {
                            result.setNewArrival(false);
                        }
                    }
                    if (obj2.has("isRevised") && !obj2.isNull("isRevised")) {
                        if (obj2.getBoolean("isRevised")) {
                            hasRevised = true;
                            if (!bidSubmitted) {
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                            }
                            result.setRevised(true);
                        } else {
                            result.setRevised(false);
                        }
                    }

                    // Unlike the other badges, this branch does not check bidSubmitted. It shows
                    // the badge container but sets the viewing badge itself to GONE.
                    if (obj2.has("isInViewing") && !obj2.isNull("isInViewing")) {
                        boolean isInView = obj2.getBoolean("isInViewing");
                        if (isInView) {
                            hasInViewing = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            viewingBadge.setVisibility(View.GONE);
                        }
                        result.setisInViewing(isInView);
                    }


                    // Hold and eBid flags are read only outside eBid mode. In eBid mode they stay
                    // unset on every row and never raise their badges. valueOf throws if BidType2
                    // has no constant named "eBid".
                    if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                        if (obj2.has("isHold") && !obj2.isNull("isHold")) {
                            boolean isHold = obj2.getBoolean("isHold");
                            if (isHold) {
                                hasHold = true;
                                if (!bidSubmitted) {
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdBadge.setVisibility(View.VISIBLE);
                                }
                            }
                            result.setHold(isHold);
                        }
                        if (obj2.has("isEbid") && !obj2.isNull("isEbid")) {
                            boolean isEbid = obj2.getBoolean("isEbid");
                            if (isEbid) {
                                hasEbid = true;
                                if (!bidSubmitted) {
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidBadge.setVisibility(View.VISIBLE);
                                }
                            }
                            result.setEbidActive(isEbid);
                        }
                    }

                    boolean isPhygitalActive = obj2.has("isPhygitalActive") && !obj2.isNull("isPhygitalActive")
                            ? obj2.getBoolean("isPhygitalActive")
                            : false;
                    result.setPhygitalActive(isPhygitalActive);
                    if (obj2.has("lab") && !obj2.isNull("lab")) {
                        result.setLab(obj2.getString("lab"));
                    } else {
                        result.setLab("-");
                    }
                    if (obj2.has("certNo") && !obj2.isNull("certNo")) {
                        result.setReport(obj2.getString("certNo"));
                    } else {
                        result.setReport("-");
                    }
                    if (obj2.has("codeOfFluorescence")) {
                        result.setFlorescence(obj2.getString("codeOfFluorescence"));
                    } else {
                        result.setFlorescence("*");
                    }

                    // Missing dimensions become empty strings, so the separators still appear. For
                    // example, 6.5 × 6.52 with no height gives "6.5-6.52*".
                    String length = (obj2.has("length") && !obj2.isNull("length")) ? measureFormat.format(obj2.getDouble("length")) : "";
                    String width = (obj2.has("width") && !obj2.isNull("width")) ? measureFormat.format(obj2.getDouble("width")) : "";
                    String depth = (obj2.has("height") && !obj2.isNull("height")) ? measureFormat.format(obj2.getDouble("height")) : "";
                    result.setMeasurement(length + "-" + width + "*" + depth);

                    if (obj2.has("tablePercentage") && !obj2.isNull("tablePercentage")) {
                        result.setTablePercentage(measureFormat.format(obj2.getDouble("tablePercentage")));
                    } else {
                        result.setTablePercentage("");
                    }
                    if (obj2.has("totDepth") && !obj2.isNull("totDepth")) {
                        result.setTotDepth(measureFormat.format(obj2.getDouble("totDepth")));
                    } else {
                        result.setTotDepth("");
                    }
                    if (obj2.has("ratio") && !obj2.isNull("ratio")) {
                        result.setRatio(measureFormat.format(obj2.getDouble("ratio")));
                    } else {
                        result.setRatio("");
                    }


                    boolean wishlistStatus = obj2.has("isInWishlist") && !obj2.isNull("isInWishlist")
                            ? obj2.getBoolean("isInWishlist")
                            : false;
                    result.setInWishlist(wishlistStatus);


                    boolean isInOffer = obj2.has("isInOffer") && !obj2.isNull("isInOffer")
                            ? obj2.getBoolean("isInOffer")
                            : false;
                    result.setInOffer(isInOffer);
                    if (obj2.has("offerDisc") && !obj2.isNull("offerDisc")) {
                        result.setBidOfferDisc(obj2.getDouble("offerDisc"));
                    } else {
                        result.setBidOfferDisc(0.0);
                    }

                    if (obj2.has("hasViewRequest") && !obj2.isNull("hasViewRequest")) {
                        result.setHasViewRequest(obj2.getBoolean("hasViewRequest"));
                    }


                    // mapOfOtherDetails is parsed a second time here for bid terms. Terms that are
                    // missing leave whatever the SearchResult defaults to.
                    if (obj2.has("mapOfOtherDetails") && !obj2.isNull("mapOfOtherDetails")) {
                        JSONObject otherDetails = obj2.getJSONObject("mapOfOtherDetails");
                        if (otherDetails.has("bidTermsDays") && !otherDetails.isNull("bidTermsDays")) {
                            String bidTermsDays = otherDetails.getString("bidTermsDays");
                            result.setBidTermsDay(bidTermsDays);
                        }
                        if (otherDetails.has("bidTerms") && !otherDetails.isNull("bidTerms")) {
                            String bidTerms = otherDetails.getString("bidTerms");
                            result.setBidTerms(bidTerms);
                        }
                    }
                    // A row with a bidId goes only to bidResults. A row without one goes to
                    // results and allResults. The removes act on the newly made object, so they
                    // only matter if SearchResult equality matches an earlier row.
                    if (obj2.has("bidId") && !obj2.isNull("bidId")) {
                        String bidId = obj2.getString("bidId");
                        result.setBidId(bidId);

                        bidResults.add(result);
                        results.remove(result);
                    } else {
                        bidResults.remove(result);
                        results.add(result);
                        allResults.add(result);
                    }


                }

                // This makes results the same list object as bidResults, so later adds to either
                // list show up in both. The list set on the adapter is not swapped here.
                if (flagBid)
                    results = bidResults;
                // An adapter that already exists is refreshed in place, and a new pagination
                // listener is attached on every page. pendingRefresh is a static flag shared by
                // all EBidAdapter instances.
                if (resultAdapter2 != null) {
                    EBidAdapter.pendingRefresh = true;
                    resultAdapter2.m();
                    recyclerView.u();
                    recyclerView.l(new PaginationListener() {
                        @Override
                        public void onLoadMore() {
                            loadMoreIfNeeded();
                        }

                        @Override
                        public void onScrollStarted() {
                        }

                        @Override
                        public void onScrollStopped() {
                        }
                    });
                } else {

                    // On the first non-empty page, the layout manager and adapter are built from
                    // the results list as it stands now, after any flagBid swap above.
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    resultAdapter2 = new EBidAdapter(appContext, true);

                    resultAdapter2.setItems(results);

                    recyclerView.setAdapter(resultAdapter2);
                    recyclerView.u();
                    recyclerView.l(new PaginationListener() {
                        @Override
                        public void onLoadMore() {
                            loadMoreIfNeeded();
                        }

                        @Override
                        public void onScrollStarted() {
                        }

                        @Override
                        public void onScrollStopped() {
                        }
                    });
                    recyclerView.setVisibility(View.VISIBLE);

                }
            }
            loadingDialog.hide();


        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.hide();

        }
    }

    /**
     * Posts the confirmation body and acts on the server reply. Results appear as toasts on
     * appContext, which must be a MainActivity for the navigation cast to work.
     */
    private void confirmStone(JSONObject jsonObject) {

        JsonApi.postJsonChecked(q(), ApiUrls.saveConfirmOrderUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    String message = obj.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                        // A false "data" value opens the offer dialog with the current gift, due
                        // and bid-range totals. A true value, or no "data" at all, goes to the
                        // confirmed-stone list. getBoolean throws when "data" is not a boolean,
                        // and that case falls into the JSON error toast.
                        if (obj.has("data") && !obj.isNull("data")) {

                            boolean isOfferActive = obj.getBoolean("data");
                            if (!isOfferActive) {
                                OfferDialogFragment offerDialog = new OfferDialogFragment(giftTotal, dueSum, bidMinimum, bidMaximum);
                                offerDialog.m2(F(), offerDialog.Z());
                            } else {
                                Fragment fragment = new StoneListFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                // The flag is passed as the string "true", not a boolean, so the
                                // receiving side must read it with getString.
                                bundle.putString("confirmed_stone", "true"); // set flag
                                fragment.F1(bundle);
                                ((MainActivity) appContext).openFragment(fragment, StoneListFragment.class.getName(), true);


                            }
                        } else {
                            Fragment fragment = new StoneListFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true"); // set flag
                            fragment.F1(bundle);
                            ((MainActivity) appContext).openFragment(fragment, StoneListFragment.class.getName(), true);


                        }
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parser message is added to the toast with no space after "Json Error".
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(appContext, error, Toast.LENGTH_LONG).show();
            }
        });
    }

}
