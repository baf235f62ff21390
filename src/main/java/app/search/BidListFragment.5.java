package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import app.adapter.EBidAdapter;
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

    String dateText = "";
    RecyclerView recyclerView;
    ShimmerFrameLayout shimmerLayout;
    EBidAdapter resultAdapter2;
    LinearLayoutManager layoutManager;
    Handler handler;
    LoadingIndicator loadingDialog;
    TextView emptyText;
    private static Context appContext;
    public BidType2 bidType;
    List<SearchResult> results = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    int totalElements = 0;
    int resultIdCounter = 0;

    RelativeLayout badgeLayout;
    TextView twinBadge;
    TextView newArrivalBadge;
    TextView revisedBadge;
    TextView viewingBadge;
    boolean hasTwin = false;
    boolean hasNewArrival = false;
    boolean hasRevised = false;
    boolean isInViewFilter = false;
    boolean hasInViewing = false;
    static ImageView wvdInfoIcon;
    static ImageView lockTermIcon;
    static ImageView statusIcon;
    static ImageView actionIcon;
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");

    private void handleSearchResponse(JSONObject responseObject) {
        try {
            int statusCode = responseObject.getInt("status");
            String message = responseObject.getString("message");
            if (statusCode == 200) {
                JSONObject data = responseObject.getJSONObject("data");
                dateText = responseObject.getString("path");

                JSONArray contentArray;
                JSONObject contentData = null;
                // Only the eBid type nests the list one level deeper, under data.content.content;
                // other types read data.content directly. contentData stays null for them, so
                // totalElements and the title are updated only for eBid.
                if (bidType.equals(BidType2.valueOf("eBid"))) {
                    contentData = data.getJSONObject("content");
                    contentArray = contentData.getJSONArray("content");
                } else {
                    contentArray = data.getJSONArray("content");
                }

                if (contentData != null && contentData.has("totalElements") && !contentData.isNull("totalElements")) {
                    totalElements = contentData.getInt("totalElements");
                    updateTitle();
                }

                if (contentArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    // Same call as in the first-page path below; made after hiding the shimmer
                    // layout, each time a non-empty page arrives.
                    shimmerLayout.p();
                    emptyText.setVisibility(View.GONE);

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject object = contentArray.getJSONObject(i);
                        SearchResult searchResult = new SearchResult();

                        // Ids come from a counter kept across pages and never reset here, so each
                        // row gets a unique, increasing id even when pages are appended (first
                        // page 1..n, next page n+1..).
                        searchResult.setId(++resultIdCounter);

                        if (object.has("id")) {
                            searchResult.setPktMasterId(object.getString("id"));
                        } else {
                            searchResult.setPktMasterId("-");
                        }

                        if (object.has("pId")) {
                            searchResult.setSearchId(object.getString("pId"));
                        } else {
                            searchResult.setSearchId("-");
                        }

                        if (object.has("shapeImage")) {
                            String shapeUrl = ApiUrls.shapeImageUrl + object.getString("shapeImage");
                            searchResult.setShapeImageUrl(shapeUrl);
                        } else {
                            searchResult.setShapeImageUrl("");
                        }

                        if (object.has("codeOfShape")) {
                            searchResult.setStoneName(object.getString("codeOfShape"));
                        } else {
                            searchResult.setStoneName("");
                        }

                        if (object.has("stoneId")) {
                            searchResult.setStock(object.getString("stoneId"));
                        } else {
                            searchResult.setStock("-");
                        }

                        if (object.has("serialNo")) {
                            searchResult.setSerialNo(object.getString("serialNo"));
                        } else {
                            searchResult.setSerialNo("-");
                        }
                        // Only the user discount is taken from offerObj here; mapOfOtherDetails is
                        // read again further down for the bid terms. When offerObj or userDiscount
                        // is absent or null, setUserDiscount is never called.
                        if (object.has("mapOfOtherDetails") && !object.isNull("mapOfOtherDetails")) {
                            JSONObject other = object.getJSONObject("mapOfOtherDetails");
                            if (other.has("offerObj") && !other.isNull("offerObj")) {
                                JSONObject offerObj = other.getJSONObject("offerObj");

                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDisc = offerObj.getDouble("userDiscount");
                                    searchResult.setUserDiscount(userDisc);

                                }
                            }
                        }

                        if (object.has("codeOfColorForDisplay")) {
                            searchResult.setColor(object.getString("codeOfColorForDisplay"));
                        } else {
                            searchResult.setColor("-");
                        }

                        if (object.has("country")) {
                            searchResult.setLocation(object.getString("country"));
                        } else {
                            searchResult.setLocation("-");
                        }

                        if (object.has("codeOfClarity")) {
                            searchResult.setClarity(object.getString("codeOfClarity"));
                        } else {
                            searchResult.setClarity("*");
                        }

                        if (object.has("codeOfCut")) {
                            searchResult.setCut(object.getString("codeOfCut"));
                        } else {
                            searchResult.setCut("*");
                        }

                        if (object.has("codeOfPolish")) {
                            searchResult.setPolish(object.getString("codeOfPolish"));
                        } else {
                            searchResult.setPolish("");
                        }

                        if (object.has("codeOfSymmentry")) {
                            searchResult.setSymmetry(object.getString("codeOfSymmentry"));
                        } else {
                            searchResult.setSymmetry("");
                        }

                        // Only the presence of the key matters; a key holding null still marks the
                        // stone as fancy color.
                        if (object.has("fColor")) {
                            searchResult.setFancyColor(true);
                        } else {
                            searchResult.setFancyColor(false);
                        }

                        if (object.has("inscription") && !object.isNull("inscription")) {
                            String inscription = object.getString("inscription");

                            // The flag is inverted: an empty inscription string sets true, a
                            // non-empty one sets false, and a missing or null key also sets true.
                            if (inscription.isEmpty()) {
                                searchResult.setInscription(true);
                            } else {
                                searchResult.setInscription(false);
                            }
                        } else {
                            searchResult.setInscription(true);
                        }

                        // Keys checked with has() alone and no isNull() check make getDouble throw
                        // JSONException on a JSON null, and that aborts the whole page in the
                        // catch block below. The keys gRapAsRapRate, rapRate, totalPrice,
                        // perCaratePrice and carat are checked this way.
                        if (object.has("gRapAsRapRate")) {
                            double raprate = object.getDouble("gRapAsRapRate");
                            // priceFormat always keeps two decimals, so 1234.5 becomes "1234.50",
                            // while the fallback when the key is missing is the bare "0".
                            String format = priceFormat.format(raprate);
                            searchResult.setRap(format);

                        } else {
                            searchResult.setRap("0");
                        }

                        if (object.has("gRap") && !object.isNull("gRap")) {
                            double gRap = object.getDouble("gRap");
                            String formatted = priceFormat.format(gRap);
                            searchResult.setgRap(formatted);
                        } else {
                            searchResult.setgRap("0.0");
                        }


                        if (object.has("rapRate")) {
                            double raprate = object.getDouble("rapRate");

                            String format = priceFormat.format(raprate);
                            searchResult.setRapRate(format);

                        } else {
                            searchResult.setRapRate("0");
                        }

                        // The raw discount is kept as a double for calculations, and a two-decimal
                        // string is kept for display; both fall back to zero.
                        if (object.has("disc") && !object.isNull("disc")) {

                            double disc = object.getDouble("disc");
                            searchResult.setStoneDisc(disc);

                            String format = priceFormat.format(disc);
                            searchResult.setDisc(format);


                        } else {
                            searchResult.setStoneDisc(0.0);
                            searchResult.setDisc("0");
                        }

                        if (object.has("totalPrice")) {
                            double total = object.getDouble("totalPrice");
                            String format = priceFormat.format(total);
                            searchResult.setTotal(format);
                        } else {
                            searchResult.setTotal("0");
                        }

                        if (object.has("perCaratePrice")) {

                            double carat = object.getDouble("perCaratePrice");

                            // caratFormat drops trailing zeros, so 1250.0 shows as "1250" and
                            // 1250.456 as "1250.46", unlike the fixed two decimals of priceFormat.
                            String format = caratFormat.format(carat);
                            searchResult.setCarat(format);

                        } else {
                            searchResult.setCarat("0");
                        }

                        if (object.has("carat")) {
                            double weight = object.getDouble("carat");

                            // Weight uses priceFormat with its fixed two decimals, so 0.5 shows as
                            // "0.50".
                            String format = priceFormat.format(weight);
                            searchResult.setWeight(format);
                        } else {
                            searchResult.setWeight("0");
                        }

                        if (object.has("Shape")) {
                            searchResult.setShapeName(object.getString("Shape"));
                        } else {
                            searchResult.setShapeName("-");
                        }

                        if (object.has("isAvailableInOfferedDiscount") && !object.isNull("isAvailableInOfferedDiscount")) {
                            // The value is read and then discarded; nothing is set on the result
                            // from it.
                            object.getBoolean("isAvailableInOfferedDiscount");
                        }

                        // The availability flags below are only set when the key is present and
                        // non-null; otherwise the SearchResult keeps whatever default it starts
                        // with.
                        if (object.has("isAvailableInAddToCart") && !object.isNull("isAvailableInAddToCart")) {
                            boolean isAvailableInAddToCart = object.getBoolean("isAvailableInAddToCart");
                            searchResult.setAvailableInAddToCart(isAvailableInAddToCart);
                        }

                        if (object.has("isAvailableInWishList") && !object.isNull("isAvailableInWishList")) {
                            boolean isAvailableInWishList = object.getBoolean("isAvailableInWishList");
                            searchResult.setAvailableInWishList(isAvailableInWishList);
                        }

                        if (object.has("isInLab") && !object.isNull("isInLab")) {
                            boolean isLab = object.getBoolean("isInLab");
                            searchResult.setInLab(isLab);
                        }

                        if (object.has("saveVideoUrl") && !object.isNull("saveVideoUrl")) {
                            searchResult.setStoneVideo(object.getString("saveVideoUrl"));
                        } else {
                            searchResult.setStoneVideo("");
                        }

                        if (object.has("alternateMp4Url") && !object.isNull("alternateMp4Url")) {
                            searchResult.setAlternateMp4Url(object.getString("alternateMp4Url"));
                        } else {
                            searchResult.setAlternateMp4Url("");
                        }

                        if (object.has("imageUrl") && !object.isNull("imageUrl")) {
                            searchResult.setImageUrl(object.getString("imageUrl"));
                        } else {
                            searchResult.setImageUrl("");
                        }

                        if (object.has("certificateUrl") && !object.isNull("certificateUrl")) {
                            searchResult.setCertificateUrl(object.getString("certificateUrl"));
                        } else {
                            searchResult.setCertificateUrl("");
                        }

                        if (object.has("isEbid") && !object.isNull("isEbid")) {
                            boolean isEbidActive = object.getBoolean("isEbid");
                            searchResult.setEbidActive(isEbidActive);
                        }

                        // Any non-null twinNo marks the row as twin. The number itself is only
                        // read, which still throws when it is not an int. The row also turns the
                        // twin badge on, and nothing here turns it off again for later pages.
                        if (object.has("twinNo") && !object.isNull("twinNo")) {
                            object.getInt("twinNo");
                            searchResult.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else {
                            searchResult.setTwin(false);
                        }

                        // The badge flags only ever move to true across pages, so a badge stays
                        // visible once any loaded row has set it.
                        if (object.has("isNewArrival") && !object.isNull("isNewArrival")) {
                            boolean newArrival = object.getBoolean("isNewArrival");
                            if (newArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                                searchResult.setNewArrival(true);
                            } else {
                                searchResult.setNewArrival(false);
                            }
                        }

                        if (object.has("isRevised") && !object.isNull("isRevised")) {
                            boolean isRevised = object.getBoolean("isRevised");
                            if (isRevised) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                                searchResult.setRevised(true);
                            } else {
                                searchResult.setRevised(false);
                            }
                        }

                        if (object.has("isInViewing") && !object.isNull("isInViewing")) {
                            boolean isInViewing = object.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                // Unlike the other badges, the viewing badge is set to GONE even
                                // when a row is in viewing; only the container is made visible.
                                viewingBadge.setVisibility(View.GONE);
                            }
                            searchResult.setisInViewing(isInViewing);
                        }

                        // isPhygitalActive, isInWishlist and isInOffer are always set, with false
                        // as the default, unlike the flags above that are left untouched when
                        // missing.
                        boolean isPhygitalActive = object.has("isPhygitalActive") && !object.isNull("isPhygitalActive")
                                ? object.getBoolean("isPhygitalActive")
                                : false;

                        searchResult.setPhygitalActive(isPhygitalActive);

                        if (object.has("lab") && !object.isNull("lab")) {
                            searchResult.setLab(object.getString("lab"));
                        } else {
                            searchResult.setLab("-");
                        }

                        if (object.has("certNo") && !object.isNull("certNo")) {
                            searchResult.setReport(object.getString("certNo"));
                        } else {
                            searchResult.setReport("-");
                        }

                        if (object.has("codeOfFluorescence")) {
                            searchResult.setFlorescence(object.getString("codeOfFluorescence"));
                        } else {
                            searchResult.setFlorescence("*");
                        }

                        // Measurement shown as "length-width*height"
                        String length = (object.has("length") && !object.isNull("length")) ? measureFormat.format(object.getDouble("length")) : "";
                        String width = (object.has("width") && !object.isNull("width")) ? measureFormat.format(object.getDouble("width")) : "";
                        String height = (object.has("height") && !object.isNull("height")) ? measureFormat.format(object.getDouble("height")) : "";
                        String meas = length + "-" + width + "*" + height;

                        searchResult.setMeasurement(meas);

                        if (object.has("tablePercentage") && !object.isNull("tablePercentage")) {
                            double tabPer = object.getDouble("tablePercentage");
                            String format = measureFormat.format(tabPer);
                            searchResult.setTablePercentage(format);
                        } else {
                            searchResult.setTablePercentage("");
                        }

                        if (object.has("totDepth") && !object.isNull("totDepth")) {
                            double totalDepth = object.getDouble("totDepth");
                            String format = measureFormat.format(totalDepth);
                            searchResult.setTotDepth(format);
                        } else {
                            searchResult.setTotDepth("");
                        }

                        if (object.has("ratio") && !object.isNull("ratio")) {
                            double ratio = object.getDouble("ratio");
                            String format = measureFormat.format(ratio);
                            searchResult.setRatio(format);
                        } else {
                            searchResult.setRatio("");
                        }

                        boolean isInWishlist = object.has("isInWishlist") && !object.isNull("isInWishlist")
                                ? object.getBoolean("isInWishlist")
                                : false;

                        searchResult.setInWishlist(isInWishlist);

                        boolean isInOffer = object.has("isInOffer") && !object.isNull("isInOffer")
                                ? object.getBoolean("isInOffer")
                                : false;

                        searchResult.setInOffer(isInOffer);

                        if (object.has("offerDisc") && !object.isNull("offerDisc")) {
                            searchResult.setBidOfferDisc(object.getDouble("offerDisc"));
                        } else {
                            searchResult.setBidOfferDisc(0.0);
                        }

                        if (object.has("hasViewRequest") && !object.isNull("hasViewRequest")) {
                            searchResult.setHasViewRequest(object.getBoolean("hasViewRequest"));
                        }

                        // bidTermsDays is read with getString, so a numeric value comes back as
                        // its string form.
                        if (object.has("mapOfOtherDetails") && !object.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = object.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                                searchResult.setBidTermsDay(mapOfOtherDetails.getString("bidTermsDays"));
                            }

                            if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                                searchResult.setBidTerms(mapOfOtherDetails.getString("bidTerms"));
                            }
                        }

                        // A row with a bidId is also kept in bidResults; every row, with or
                        // without a bidId, goes into both results and allResults.
                        if (object.has("bidId") && !object.isNull("bidId")) {
                            searchResult.setBidId(object.getString("bidId"));
                            bidResults.add(searchResult);
                        }

                        results.add(searchResult);
                        allResults.add(searchResult);
                    }

                    // After the first page the adapter already holds the results list, so new rows
                    // appended to that same list only need a refresh. The layout manager, adapter
                    // and pagination listener are created once, on the first non-empty page.
                    if  (null != resultAdapter2) {
                        EBidAdapter.pendingRefresh = true;
                        resultAdapter2.m();
                        loadingDialog.hide();
                    }  else {
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);
                        // The adapter is given the live results list rather than a copy, so later
                        // appends to results show up after the refresh.
                        resultAdapter2 = new EBidAdapter(appContext, true);

                        resultAdapter2.setList(results);
                        recyclerView.setAdapter(resultAdapter2);

                        recyclerView.u();
                        recyclerView.l(new PaginationListener() {
                            @Override
                            public void onLoadMore() {
                                // Pagination fires loadMoreIfNeeded, which fetches the next page
                                // back into this method, so rows accumulate instead of being
                                // replaced.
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

                        loadingDialog.hide();
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.p();
                    }

                } else {
                    loadingDialog.hide();
                    // An empty page after rows already exist means the end of the list, so the
                    // current rows stay and the empty state is not shown.
                    if (results.size() > 0) {
                        return;
                    }
                    // The empty state is only shown when no rows have ever loaded and a bid type
                    // is set.
                    if (bidType != null) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.p();
                    }
                }
            } else {
                // Any status other than 200 shows the server message and leaves the current list
                // as it is.
                loadingDialog.hide();
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed field anywhere aborts the whole page. Rows already appended to the lists
            // before the failure stay there, but the adapter is not refreshed for them.
            loadingDialog.hide();
            e.printStackTrace();
            Toast.makeText(x(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A non-empty bidId means an existing bid, so confirming updates that bid. A null or empty
     * bidId removes the item from the results instead.
     */
    private void showConfirmDialog(String bidId, JSONObject object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.confirmEBidTitle)));
        builder.setMessage(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.doYouWantConfirmEbidStone)));
        // The dialog can only be closed with one of its buttons, so the choice is always explicit.
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (bidId != null && !bidId.isEmpty()) {
                    updateBid(object, bidId) ;
                } else {
                    removeSearchResult(object);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // The buttons exist only after show(), so the typeface must be applied after it; calling
        // getButton earlier returns null.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(appContext));

        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(appContext));
    }

}
