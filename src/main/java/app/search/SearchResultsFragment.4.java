/*
 * Turns a stone-search JSON response into list rows and sets the result screen's visibility and
 * badges to match. The one method reads a status code, pulls the result array from a paged or
 * plain "content" payload depending on searchType, and records a total count. Each element becomes
 * a SearchResult filled with display-ready strings and flags, with a placeholder for every missing
 * key. The rows go into shared lists that stoneAdapter shows. Fields such as cartCount and the
 * badge flags persist across calls, so each new response adds to what earlier ones left.
 */
package app.search;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoneListAdapter;
import app.config.ApiUrls;
import app.session.PrefsStore;
import type.SearchType;
import app.util.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parsed rows, counters and badge flags as fields rather than locals, so each response
 * handled by handleResponse adds to the state left by earlier ones. It also keeps references to
 * the views whose visibility that method switches.
 */
public class SearchResultsFragment extends Fragment implements View.OnClickListener {

    ImageView filterIcon,cartIcon2;
    /**
     * Both icons are static, like appContext, so every instance of this fragment shares them, and
     * the last assignment wins.
     */
    private static ImageView errorImage,emptyImage;
    RecyclerView resultsRecycler;
    /**
     * Nothing in handleResponse reads or writes this list.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Every parsed row is appended here and never removed in this code, so rows from successive
     * responses accumulate in one list.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Receives the same row objects as searchResults, but only while searchType is SearchStone.
     */
    List<SearchResult> fetchedResults = new ArrayList<>();
     /**
      * Holds the row being built in the current loop pass, then keeps the last row parsed after
      * the loop ends.
      */
     SearchResult selectedStone;
    TextView noDataText,twinText,isInViewText,arrivalText,revisedText,activeBidText,businessText;
    ShimmerFrameLayout shimmerLayout;
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 6.50 formats as "6.5" and 4.0
     * as "4".
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat amountFormat = new DecimalFormat("#.##");
    /**
     * "0.00" always shows two decimals, so 1.2 formats as "1.20" and 0.5 as "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * resultCount is the total the server reported, or the array length in the fallback parse.
     * cartCount is a running row id that is never reset in handleResponse, so ids keep rising
     * across calls.
     */
    int resultCount = 0,resultCount2 = 0,cartCount = 0;
    double minDiscount=0, averageDiscount=0,maxDiscount2=0;
    private RelativeLayout  badgeLayout,confirmLayout;
    LinearLayout colorBar;
    /**
     * hasMoreItems and the other booleans below are set to true by handleResponse when any row
     * carries the matching per-stone flag. That method never clears them back to false.
     */
    private boolean hasMoreItems = false;
    private boolean isCartMode = false;
    private boolean isHoldMode = false;
    private boolean bidConfirmed = false;
    private boolean discountApplied2 = false;
    private boolean isClarityVisible = false;
    private boolean firstLoad = true;
    private boolean isRefreshing2 = false;
    private boolean isWishlistAllowed = false;
    /**
     * Not read by handleResponse.
     */
    JSONObject searchParams;
    /**
     * Decides how the response payload is read (SearchStone or saveStone) and whether rows are
     * also copied to fetchedResults. It is compared through SearchType.valueOf, which throws for a
     * name that is not a constant.
     */
    public SearchType searchType;
    StoneListAdapter stoneAdapter;
    MenuItem menuItem;
    private static Context appContext;
    /**
     * cartAdded, holdConfirmed and isRefreshing each keep the value from the last row that carried
     * their key (isAvailableInWishList, isAvailableInAddToCart and isAvailableInOfferedDiscount).
     * They are not per-row state.
     */
    private boolean cartAdded;
    private boolean holdConfirmed;
    private boolean isRefreshing;
    private boolean dataLoaded;

    /**
     * Parses one server response and updates the lists and views. Status 200 appends rows, or
     * shows an empty state when there are no rows and none from earlier calls. Status 300 shows
     * the too-many-results state. Any other status shows the server message in a toast. A
     * JSONException anywhere, including a missing "message" key, is caught, and its message is
     * shown in a toast instead. Rows parsed before the exception stay in searchResults, but the
     * adapter is not notified of them.
     */
    private void handleResponse(JSONObject responseObj) {

        try {
            int status = responseObj.getInt("status");
            JSONArray resultsArray = null;
            // "message" is read before the status is checked, so a response without it fails even
            // on status 200.
            String message = responseObj.getString("message");
            if (status == 200) {
                JSONObject data = responseObj.getJSONObject("data");
                // For SearchStone the paged form is tried first. Because the catch takes any
                // Exception, any failure inside the try, not only a missing key, sends control to
                // the plain-array fallback.
                if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                    try {
                        // Try to parse the paged 'content' object first
                        JSONObject contentArray = data.getJSONObject("content");
                        // Paged form: data.content is an object that holds its own "content" array
                        // and a "totalElements" total. For {"content":{"content":[...20
                        // items],"totalElements":450}}, this gives 20 rows and resultCount = 450.
                        resultsArray = contentArray.getJSONArray("content");
                        resultCount2 = contentArray.getInt("totalElements");
                        resultCount = contentArray.getInt("totalElements");

                        showResultCount();
                    } catch (Exception e) {
                        // If that fails, fall back to a plain 'content' array in data
                        resultsArray = data.getJSONArray("content");
                        // The fallback counts only the array it got, so resultCount is the page
                        // length, and resultCount2 keeps its previous value.
                        resultCount = resultsArray.length();
                    }

                    showResultCount();

                }else if (searchType.equals(SearchType.valueOf("saveStone"))){
                    // saveStone accepts only the paged form. A missing object or key here throws a
                    // JSONException and goes to the outer handler.
                    JSONObject contentArray = data.getJSONObject("content");
                    resultsArray = contentArray.getJSONArray("content");
                    resultCount = contentArray.getInt("totalElements");
                    resultCount2 = contentArray.getInt("totalElements");

                    showResultCount();
                }
                // For a searchType that is neither SearchStone nor saveStone, resultsArray is
                // still null at this point.
                if (resultsArray.length() > 0) {
                    shimmerLayout.p();
                    // The list is made visible before the loop; the over-300 check inside the loop
                    // can hide it again.
                    resultsRecycler.setVisibility(View.VISIBLE);
                    shimmerLayout.p();
                    shimmerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    errorImage.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    colorBar.setVisibility(View.GONE);
                    // Every missing or null key gets a fixed placeholder ("-", "*", "" or "0"), so
                    // the adapter sees non-null strings for those fields. Booleans that have no
                    // else branch keep the SearchResult defaults.
                    for (int i = 0; i < resultsArray.length(); i++) {
                        JSONObject obj = resultsArray.getJSONObject(i);
                        selectedStone = new SearchResult();
                        // Ids count up from the previous call's end: if the first response gave
                        // ids 1 to 20, the next response's rows start at 21.
                        cartCount = cartCount + 1;
                        selectedStone.setId(cartCount);
                        // This check runs on every pass, not once. With resultCount = 450, each
                        // row switches the screen to the error image, hides the list and sets the
                        // title to the results string plus "(300+)". The rows are still parsed and
                        // added.
                        if (resultCount > 300 && (searchType != null) && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
                            String title = appContext.getResources().getString(R.string.searchResults) + "(" + "300+" + ")";
                            shimmerLayout.p();
                            errorImage.setVisibility(View.VISIBLE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            colorBar.setVisibility(View.GONE);
                            noDataText.setVisibility(View.GONE);
                            UiUtils.setActionBarTitle(appContext, title);

                        }
                        if (obj.has("id")) {
                            selectedStone.setPktMasterId(obj.getString("id"));
                        } else {
                            selectedStone.setPktMasterId("-");
                        }
                        if (obj.has("pId")) {
                            selectedStone.setSearchId(obj.getString("pId"));
                        } else {
                            selectedStone.setSearchId("-");
                        }
                        if (obj.has("shapeImage")) {
                            // The stored value is ApiUrls.shapeImageUrl with the server's
                            // shapeImage value appended; a missing key stores an empty string
                            // instead of a bare prefix.
                            String shapeImageUrl = ApiUrls.shapeImageUrl + obj.getString("shapeImage");
                            selectedStone.setShapeImageUrl(shapeImageUrl);
                        } else {
                            selectedStone.setShapeImageUrl("");
                        }
                        if (obj.has("codeOfShape")) {
                            String stoneName = obj.getString("codeOfShape");
                            selectedStone.setStoneName(stoneName);
                        } else {
                            selectedStone.setStoneName("");
                        }
                        if (obj.has("stoneId")) {
                            String stockNo = obj.getString("stoneId");
                            selectedStone.setStock(stockNo);
                        } else {
                            selectedStone.setStock("-");
                        }
                        if (obj.has("serialNo")) {
                            selectedStone.setSerialNo(obj.getString("serialNo"));
                        } else {
                            selectedStone.setSerialNo("-");
                        }
                        // Nested details are read only when the object is present and non-null.
                        // Otherwise neither userDiscount nor isflourColor is set on the row.
                        if (obj.has("mapOfOtherDetails") && !obj.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = obj.getJSONObject("mapOfOtherDetails");
                            // Handle offerObj inside mapOfOtherDetails
                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                                // Check and parse userDiscount
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    selectedStone.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                            // isflourColor defaults to true when mapOfOtherDetails exists but
                            // lacks this key; the row is set false only by an explicit false.
                            if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                boolean isEbidActive = otherDetails.getBoolean("isflourColor");

                                if (isEbidActive) {
                                    selectedStone.setIsflourColor(true);
                                } else {
                                    selectedStone.setIsflourColor(false);
                                }
                            } else {
                                selectedStone.setIsflourColor(true);
                            }

                        }
                        if (obj.has("codeOfColorForDisplay")) {
                            String color = obj.getString("codeOfColorForDisplay");
                            selectedStone.setColor(color);
                        } else {
                            selectedStone.setColor("-");
                        }
                        if (obj.has("country")) {
                            String locationStone = obj.getString("country");
                            selectedStone.setLocation(locationStone);
                        } else {
                            selectedStone.setLocation("-");
                        }

                        if (obj.has("flourColor")) {
                            String flourColor = obj.getString("flourColor");
                            selectedStone.setflourcolor(flourColor);
                        } else {
                            selectedStone.setflourcolor("-");
                        }
                        if (obj.has("codeOfClarity")) {
                            selectedStone.setClarity(obj.getString("codeOfClarity"));
                        } else {
                            selectedStone.setClarity("*");
                        }
                        if (obj.has("codeOfCut")) {
                            selectedStone.setCut(obj.getString("codeOfCut"));
                        } else {
                            selectedStone.setCut("*");
                        }
                        if (obj.has("codeOfPolish")) {
                            selectedStone.setPolish(obj.getString("codeOfPolish"));
                        } else {
                            selectedStone.setPolish("");
                        }
                        if (obj.has("codeOfSymmentry")) {
                            selectedStone.setSymmetry(obj.getString("codeOfSymmentry"));
                        } else {
                            selectedStone.setSymmetry("");
                        }
                        // The stored flag is true when the inscription text is empty or the key is
                        // absent or null, and false only when some text is present.
                        if (obj.has("inscription") && !obj.isNull("inscription")) {
                            String inscriptionV = obj.getString("inscription");
                            boolean isInscription = inscriptionV.isEmpty();
                            selectedStone.setInscription(isInscription);
                        } else {
                            selectedStone.setInscription(true);
                        }

                        // Three price fields use priceFormat, so 12500 is stored as "12500.00". A
                        // missing gRap stores "0.0", while the other missing prices store "0", so
                        // the two placeholders differ as text.
                        if (obj.has("gRapAsRapRate")) {
                            double gRap = obj.getDouble("gRapAsRapRate");
                            selectedStone.setRap(priceFormat.format(gRap));
                        } else {
                            selectedStone.setRap("0");
                        }
                        if (obj.has("gRap") && !obj.isNull("gRap")) {
                            double gRap = obj.getDouble("gRap");
                            selectedStone.setgRap(priceFormat.format(gRap));
                        } else {
                            selectedStone.setgRap("0.0");

                        }
                        if (obj.has("rapRate")) {
                            double rapRate = obj.getDouble("rapRate");
                            selectedStone.setRapRate(priceFormat.format(rapRate));
                        } else {
                            selectedStone.setRapRate("0");
                        }
                        // The discount is kept twice: as a raw double for numeric use, and as
                        // two-decimal text for display. A value of -35.456 becomes "-35.46".
                        if (obj.has("disc") && !obj.isNull("disc")) {
                            double disc = obj.getDouble("disc");
                            selectedStone.setStoneDisc(disc);

                            String discFormatted = priceFormat.format(disc);
                            selectedStone.setDisc(discFormatted);
                        } else {
                            selectedStone.setStoneDisc(0);
                            selectedStone.setDisc("0");
                        }

                        if (obj.has("totalPrice")) {
                            double stoneTotal = obj.getDouble("totalPrice");
                            selectedStone.setTotal(priceFormat.format(stoneTotal));
                        } else {
                            selectedStone.setTotal("0");
                        }
                        // The per-carat price goes through amountFormat, so 4250.5 is stored as
                        // "4250.5" without a trailing zero. The setter that receives it is named
                        // setCarat, but the value is read from perCaratePrice.
                        if (obj.has("perCaratePrice")) {
                            double perCaratePrice = obj.getDouble("perCaratePrice");
                            selectedStone.setCarat(amountFormat.format(perCaratePrice));
                        } else {
                            selectedStone.setCarat("0");
                        }

                        // The carat weight goes through priceFormat, so 1.2 is stored as "1.20";
                        // this is the value passed to setWeight.
                        if (obj.has("carat")) {
                            double weightVal = obj.getDouble("carat");
                            selectedStone.setWeight(priceFormat.format(weightVal));
                        } else {
                            selectedStone.setWeight("0");
                        }
                        if (obj.has("Shape")) {
                            String shapeStone = obj.getString("Shape");
                            selectedStone.setShapeName(shapeStone);
                        } else {
                            selectedStone.setShapeName("-");
                        }
                        if ((obj.has("isAvailableInOfferedDiscount") && !obj.isNull("isAvailableInOfferedDiscount"))) {
                            // Only the fragment-wide isRefreshing field is updated from this key.
                            // The row itself is not given this value.
                            isRefreshing = obj.getBoolean("isAvailableInOfferedDiscount");
                        }
                        if ((obj.has("isAvailableInAddToCart") && !obj.isNull("isAvailableInAddToCart"))) {
                            holdConfirmed = obj.getBoolean("isAvailableInAddToCart");
                            selectedStone.setAvailableInAddToCart(holdConfirmed);
                        }
                        if ((obj.has("isAvailableInWishList") && !obj.isNull("isAvailableInWishList"))) {
                            cartAdded = obj.getBoolean("isAvailableInWishList");
                            selectedStone.setAvailableInWishList(cartAdded);
                        }
                        if ((obj.has("isInLab") && !obj.isNull("isInLab"))) {
                            boolean isInLab = obj.getBoolean("isInLab");
                            selectedStone.setInLab(isInLab);
                        }
                        if (obj.has("saveVideoUrl") && !obj.isNull("saveVideoUrl")) {
                            String videoUrl = obj.getString("saveVideoUrl");
                            selectedStone.setStoneVideo(videoUrl);
                        } else {
                            selectedStone.setStoneVideo("");
                        }
                        if (obj.has("alternateMp4Url") && !obj.isNull("alternateMp4Url")) {
                            String mp4url = obj.getString("alternateMp4Url");
                            selectedStone.setAlternateMp4Url(mp4url);
                        } else {
                            selectedStone.setAlternateMp4Url("");
                        }
                        if (obj.has("imageUrl") && !obj.isNull("imageUrl")) {
                            String imageUrl = obj.getString("imageUrl");
                            selectedStone.setImageUrl(imageUrl);
                        } else {
                            selectedStone.setImageUrl("");
                        }
                        if (obj.has("certificateUrl") && !obj.isNull("certificateUrl")) {
                            String reportUrl = obj.getString("certificateUrl");
                            selectedStone.setCertificateUrl(reportUrl);
                        } else {
                            selectedStone.setCertificateUrl("");
                        }
                        // When isHold is true, the shared badge row and the businessText label are
                        // shown. They are never hidden again in this method, so one held stone
                        // leaves them visible for the whole list.
                        if (obj.has("isHold") && !obj.isNull("isHold")) {
                            boolean isHold = obj.getBoolean("isHold");
                            if (isHold) {
                                hasMoreItems = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                businessText.setVisibility(View.VISIBLE);
                                selectedStone.setHold(true);
                            } else {
                                selectedStone.setHold(false);
                            }

                        }
                        // A row in viewing makes the badge row visible but sets isInViewText to
                        // GONE, unlike the other badge cases that show their label.
                        if (obj.has("isInViewing") && !obj.isNull("isInViewing")) {
                            boolean isInViewing = obj.getBoolean("isInViewing");
                            if (isInViewing) {
                                isWishlistAllowed = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                isInViewText.setVisibility(View.GONE);
                            }
                            selectedStone.setisInViewing(isInViewing);
                        }
                        if (obj.has("isEbid") && !obj.isNull("isEbid")) {
                            boolean isEbidActive = obj.getBoolean("isEbid");

                            if (isEbidActive) {
                                discountApplied2 = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                activeBidText.setVisibility(View.VISIBLE);
                                selectedStone.setEbidActive(true);
                            } else {
                                selectedStone.setEbidActive(false);
                            }
                        }
                        // A present, non-null twinNo marks the row as a twin whatever its number
                        // is. The value itself is read but not stored.
                        if ((obj.has("twinNo") && !obj.isNull("twinNo"))){
                            int twinNo = obj.getInt("twinNo");
                            selectedStone.setTwin(true);
                            bidConfirmed = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinText.setVisibility(View.VISIBLE);
                        }else {
                            selectedStone.setTwin(false);
                        }
                        // This check runs after the twinNo check. When twinNoSoftware is absent or
                        // null, its else branch sets twin back to false even if twinNo had set it
                        // true. A present value of zero or less leaves the earlier result alone.
                        if ((obj.has("twinNoSoftware") && !obj.isNull("twinNoSoftware"))){
                            Integer twinNoSoftware = Integer.valueOf(obj.getInt("twinNoSoftware"));
                            if (twinNoSoftware > 0){
                                selectedStone.setTwin(true);
                                bidConfirmed = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                twinText.setVisibility(View.VISIBLE);
                            }
                        }else {
                            selectedStone.setTwin(false);
                        }
                        // During a newArrival search this flag is skipped, so those rows keep the
                        // default new-arrival value and do not turn on the arrival badge.
                        if ((!searchType.equals(SearchType.valueOf("newArrival"))) && obj.has("isNewArrival") && !obj.isNull("isNewArrival")) {
                            boolean isNewArrival = obj.getBoolean("isNewArrival");

                            if (isNewArrival) {
                                isCartMode = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                arrivalText.setVisibility(View.VISIBLE);
                                selectedStone.setNewArrival(true);
                            } else {
                                selectedStone.setNewArrival(false);
                            }

                        }
                        if (obj.has("isRevised") && !obj.isNull("isRevised")) {
                            // The local is named isHoldAllowed, but it holds isRevised. When true
                            // it turns on isHoldMode and the revised badge.
                            boolean isHoldAllowed = obj.getBoolean("isRevised");
                            if (isHoldAllowed) {
                                isHoldMode = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedText.setVisibility(View.VISIBLE);
                                selectedStone.setRevised(true);
                            } else {
                                selectedStone.setRevised(false);
                            }
                        }
                        // A sold row only sets the row flag and isRefreshing2; no badge view is
                        // changed for it.
                        if (obj.has("isSold") && !obj.isNull("isSold")) {
                            boolean isSold = obj.getBoolean("isSold");
                            if (isSold) {
                                isRefreshing2 = true;
                                selectedStone.setSold(true);
                            } else {
                                selectedStone.setSold(false);
                            }
                        }
                        if (obj.has("isPhygitalActive") && !obj.isNull("isPhygitalActive")) {
                            boolean isPhygitalActive = obj.getBoolean("isPhygitalActive");
                            selectedStone.setPhygitalActive(isPhygitalActive);
                        } else {
                            selectedStone.setPhygitalActive(false);
                        }

                        if (obj.has("lab") && !obj.isNull("lab")) {
                            String lab = obj.getString("lab");
                            selectedStone.setLab(lab);
                        } else {
                            selectedStone.setLab("-");
                        }
                        if (obj.has("certNo") && !obj.isNull("certNo")) {
                            String report = obj.getString("certNo");
                            selectedStone.setReport(report);
                        } else {
                            selectedStone.setReport("-");
                        }
                        if (obj.has("codeOfFluorescence")) {
                            String flurScence = obj.getString("codeOfFluorescence");
                            selectedStone.setFlorescence(flurScence);
                        } else {
                            selectedStone.setFlorescence("*");
                        }

                        // A missing dimension is left as an empty string, not a placeholder. With
                        // length 6.5, width 6.52 and height 4.0 this builds "6.5-6.52*4", and with
                        // none of them it builds "-*".
                        String len = "";
                        if (obj.has("length") && !obj.isNull("length")) {
                            len = measureFormat.format(obj.getDouble("length"));
                        }

                        String width = "";
                        if (obj.has("width") && !obj.isNull("width")) {
                            width = measureFormat.format(obj.getDouble("width"));
                        }

                        String height = "";
                        if (obj.has("height") && !obj.isNull("height")) {
                            height = measureFormat.format(obj.getDouble("height"));
                        }

                        String measureData = len + "-" + width + "*" + height;
                        selectedStone.setMeasurement(measureData);
                        if (obj.has("tablePercentage") && !obj.isNull("tablePercentage")) {
                            double tablePer = obj.getDouble("tablePercentage");
                            selectedStone.setTablePercentage(measureFormat.format(tablePer));
                        } else {
                            selectedStone.setTablePercentage("");
                        }
                        if (obj.has("totDepth") && !obj.isNull("totDepth")) {
                            double depthPer = obj.getDouble("totDepth");
                            selectedStone.setTotDepth(measureFormat.format(depthPer));
                        } else {
                            selectedStone.setTotDepth("");
                        }

                        if (obj.has("ratio") && !obj.isNull("ratio")) {
                            double ratioVal = obj.getDouble("ratio");
                            selectedStone.setRatio(measureFormat.format(ratioVal));
                        } else {
                            selectedStone.setRatio("");
                        }

                        if (obj.has("isInWishlist") && !obj.isNull("isInWishlist")) {
                            boolean isWishlist = obj.getBoolean("isInWishlist");
                            selectedStone.setInWishlist(isWishlist);
                        } else {
                            selectedStone.setInWishlist(false);
                        }
                        if ((obj.has("isInOffer") && !obj.isNull("isInOffer"))) {
                            boolean isOffer = obj.getBoolean("isInOffer");
                            selectedStone.setInOffer(isOffer);
                        } else {
                            selectedStone.setInOffer(false);
                        }
                        if ((obj.has("hasViewRequest") && !obj.isNull("hasViewRequest"))) {
                            boolean hasViewRequest = obj.getBoolean("hasViewRequest");
                            selectedStone.setHasViewRequest(hasViewRequest);
                        }

                        // Rows are appended to searchResults in response order. During a
                        // SearchStone search the same objects are also added to fetchedResults, so
                        // a change to a row shows in both lists.
                        searchResults.add(selectedStone);
                        if (searchType.equals(SearchType.valueOf("SearchStone"))){
                            fetchedResults.add(selectedStone);
                        }

                    }
                    // One full refresh runs after the whole batch is added, not one per row.
                    stoneAdapter.notifyDataSetChanged();

                    // The preference is cleared before showTutorial runs, so the tutorial appears
                    // on the first SearchStone result load with rows and not again.
                    if (searchType.equals(SearchType.valueOf("SearchStone")) && PrefsStore.isSearchResultTutorial(appContext)) {
                        PrefsStore.setSearchResultTutorial(appContext, false);
                        showTutorial();
                    }

                } else {
                    // An empty page after rows have already loaded leaves the screen as it is. The
                    // empty states below appear only when nothing has been loaded at all.
                    if (searchResults.size() > 0) {

                    } else {
                        // SearchStone and saveStone show the empty image. Any other non-null
                        // searchType shows the no-data text instead. A null searchType changes
                        // nothing here.
                        if (searchType !=null && (searchType.equals(SearchType.valueOf("SearchStone"))  || searchType.equals(SearchType.valueOf("saveStone"))) ) {
                            shimmerLayout.p();
                            errorImage.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                            colorBar.setVisibility(View.GONE);
                        }else if (searchType != null) {
                            noDataText.setVisibility(View.VISIBLE);
                            errorImage.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.p();
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            colorBar.setVisibility(View.GONE);
                        }

                    }

                }
            } else if (status == 300) {
                // Status 300 changes the screen only for SearchStone and saveStone. It fixes
                // resultCount at 300 and shows the same error image and "(300+)" title as the
                // over-300 check in the loop.
                if (searchType != null && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
                    String title = appContext.getResources().getString(R.string.searchResults) + "(" + "300+" + ")";
                    shimmerLayout.p();
                    errorImage.setVisibility(View.VISIBLE);
                    resultsRecycler.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    colorBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    resultCount = 300;
                    UiUtils.setActionBarTitle(appContext, title);
                }
            } else {
                // For any status other than 200 and 300, the server's message string is shown as a
                // toast, and no lists or views are changed.
                DialogHelper.showToast(q(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast shows the exception's own message, such as a missing-key description, not
            // the server's message.
            DialogHelper.showToast(q(), e.getMessage());
        }
    }
   }
