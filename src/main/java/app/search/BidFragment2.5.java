/*
 * Posts stone-search requests and turns each paged JSON response into SearchResult rows shown in a
 * RecyclerView for bidding. fetchStones posts a request body to the lazy-loading page URL and
 * hands a successful body to BidLoadTask. parseResults checks the response envelope, updates the
 * count fields and labels, and builds one SearchResult per content entry. It sorts each row into
 * bidResults, searchResults and searchResults2 and reveals badge views for the flags it meets. The
 * lists, counters and has* flags are instance fields, so they build up across pages, and the
 * scroll listener it attaches calls loadNextPage for the next page.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.StoneBidAdapter;
import callback.ResponseCallback;
import app.config.ApiUrls;
import model.BidType2;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;

/**
 * Fragment that is its own click listener and a MainActivity.ContentListener, and it is passed to
 * StoneBidAdapter as the adapter's owning fragment when the adapter is first built.
 */
public class BidFragment2  extends Fragment implements View.OnClickListener,MainActivity.ContentListener {

    LinearLayoutManager layoutManager;
    StoneBidAdapter stoneAdapter;
    RecyclerView recyclerView;

    /**
     * Pattern "#.##" keeps at most two decimals and drops trailing zeros, so 6.50 formats as "6.5"
     * and 4.0 as "4"; the decimal separator follows the default locale.
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    /**
     * Pattern "0.00" always prints two decimals, so 1234.5 formats as "1234.50" and 3 as "3.00";
     * used for rap, discount, total and weight values.
     */
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");

    /**
     * These icon and timer views are static, so every instance of this fragment shares the same
     * references.
     */
    static ImageView alertIcon;
    static ImageView accountIcon;
    RelativeLayout badgeLayout;
    TextView actionText;
    TextView activeBidText;

    TextView dateText;
    TextView businessText;
    TextView arrivalText;

    TextView emptyText;

    TextView demandLabel;
    /**
     * Public and static, so the value is shared by all instances and readable from other classes
     * without a fragment reference.
     */
    public static boolean isBidMode;

     static ImageView backButtonIcon;

     /**
      * Static context used for resources, toasts and building the layout manager and adapter; it
      * must be set before parseResults reaches the demand label or first builds the adapter.
      */
     private static Context appContext;

    static TextView timerText;

    private BidTermsData currentBidTerms;


    ShimmerFrameLayout shimmerLayout;

    /**
     * Each has* flag is set to true when a parsed row carries that property; nothing in this class
     * sets them back to false, so they stay true across later pages.
     */
    boolean hasFilterP = false;
    boolean hasInViewing = false;
    boolean hasTwin = false;
    boolean hasHold = false;
    boolean hasNewArrival = false;
    boolean hasSold = false;
    boolean hasEbid = false;
    boolean isBidClosed = false;
    /**
     * These filter flags decide in parseResults whether totalElements is copied into bidCount and
     * bidPosition and the tab title is refreshed.
     */
    boolean isNewArrivalFilter = false;
    boolean isRevisedPriceFilter = false;
    boolean isTwinStoneFilter = false;

     /**
      * bidCount and bidPosition always receive the same totalElements value; resultIdCounter is
      * pre-incremented per row, so ids run 1, 2, 3 and keep counting across pages.
      */
     int bidCount = 0;
     int resultIdCounter = 0;
     int bidPosition = 0;
     double discountPercent2 = 0;

    /**
     * Rows land in these lists according to bidId and isSold; see the routing at the end of the
     * row loop.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();


     /**
      * Must be set before parseResults handles any row, because it is compared against the eBid
      * constant for every entry.
      */
     BidType2 bidType;

    /**
     * Parse API response and update UI
     */
    @SuppressLint("ResourceAsColor")
    private void parseResults(String result, boolean filterFlag, boolean bidCount1) {
        // Any JSONException, including a missing required key, prints the stack trace and skips
        // the remaining rows and UI steps; rows already added stay in the lists.
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            // The message value is not used, but getString still throws when the key is absent,
            // which ends parsing in the catch block.
            obj.getString("message");

            // Only status 200 is processed; any other status leaves the lists and views unchanged.
            if (status == 200) {
                JSONObject dataobj = obj.getJSONObject("data");
                JSONArray contentArray = dataobj.getJSONArray("content");
                // The three checks below are independent, so several may run on one page; with
                // totalElements 42 and both isBidClosed and bidCount1 true, bidCount becomes 42
                // twice and both the tab title and label are refreshed.
                if (dataobj.has("totalElements") && !dataobj.isNull("totalElements")) {
                    if (isBidClosed) {
                        bidCount = dataobj.getInt("totalElements");
                        bidPosition = dataobj.getInt("totalElements");
                        updateTabTitle();
                    }
                    if (bidCount1) {
                        bidCount = dataobj.getInt("totalElements");
                        bidPosition = dataobj.getInt("totalElements");
                        // Builds the label from the string resource plus the count in parentheses,
                        // for example the resource text followed by " (42)".
                        demandLabel.setText(appContext.getResources().getString(R.string.yourDemand) + " (" + bidCount + ")");
                    }

                    if (isNewArrivalFilter || isTwinStoneFilter || isRevisedPriceFilter || hasFilterP) {
                        bidCount = dataobj.getInt("totalElements");
                        bidPosition = dataobj.getInt("totalElements");
                        updateTabTitle();

                    }

                }

                // A non-empty page hides the empty message and shimmer placeholder and shows the
                // list before rows are built.
                if (contentArray.length() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject obj2 = contentArray.getJSONObject(i);
                        SearchResult sm = new SearchResult();
                        // Pre-increment, so the first row ever parsed gets id 1.
                        sm.setId(++resultIdCounter);

                        // These string fields only test key presence, not null, and fall back to
                        // "-" or "" placeholders when the key is missing.
                        if (obj2.has("id")) sm.setPktMasterId(obj2.getString("id"));
                        else sm.setPktMasterId("-");

                        if (obj2.has("pId")) sm.setSearchId(obj2.getString("pId"));
                        else sm.setSearchId("-");

                        // The shape image URL is the configured base URL with the returned file
                        // name appended.
                        if (obj2.has("shapeImage")) sm.setShapeImageUrl(ApiUrls.shapeImageUrl + obj2.getString("shapeImage"));
                        else sm.setShapeImageUrl("");

                        if (obj2.has("codeOfShape")) sm.setStoneName(obj2.getString("codeOfShape"));
                        else sm.setStoneName("");

                        if (obj2.has("stoneId")) sm.setStock(obj2.getString("stoneId"));
                        else sm.setStock("-");

                        if (obj2.has("serialNo")) sm.setSerialNo(obj2.getString("serialNo"));
                        else sm.setSerialNo("-");
                        // mapOfOtherDetails supplies the user's offer discount and the
                        // fluorescence-colour flag; when the map is absent neither setter runs and
                        // the row keeps its defaults.
                        if (obj2.has("mapOfOtherDetails") && !obj2.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetailsObj = obj2.getJSONObject("mapOfOtherDetails");
                            if (otherDetailsObj.has("offerObj") && !otherDetailsObj.isNull("offerObj")) {
                                JSONObject offerObj = otherDetailsObj.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    sm.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                            if (otherDetailsObj.has("isflourColor") && !otherDetailsObj.isNull("isflourColor")) {
                                boolean isflourColor = otherDetailsObj.getBoolean("isflourColor");
                                if (isflourColor) {
                                    sm.setIsflourColor(true);
                                } else {
                                    sm.setIsflourColor(false);
                                }
                            } else {
                                // The fluorescence-colour flag defaults to true when the key is
                                // missing or null.
                                sm.setIsflourColor(true);

                            }
                        }

                        if (obj2.has("codeOfColorForDisplay")) sm.setColor(obj2.getString("codeOfColorForDisplay"));
                        else sm.setColor("-");

                        if (obj2.has("country")) sm.setLocation(obj2.getString("country"));
                        else sm.setLocation("-");

                        if (obj2.has("flourColor")) sm.setflourcolor(obj2.getString("flourColor"));
                        else sm.setflourcolor("-");

                        if (obj2.has("codeOfClarity")) sm.setClarity(obj2.getString("codeOfClarity"));
                        else sm.setClarity("*");

                        if (obj2.has("codeOfCut")) sm.setCut(obj2.getString("codeOfCut"));
                        else sm.setCut("*");

                        if (obj2.has("codeOfPolish")) sm.setPolish(obj2.getString("codeOfPolish"));
                        else sm.setPolish("");

                        if (obj2.has("codeOfSymmentry")) sm.setSymmetry(obj2.getString("codeOfSymmentry"));
                        else sm.setSymmetry("");

                        // Any "fColor" key marks the stone as fancy whatever its value; a non-null
                        // isFancy further down overrides this.
                        if (obj2.has("fColor")) sm.setFancyColor(true);
                        else sm.setFancyColor(false);

                        // The inscription flag is true when inscription is missing, null or empty,
                        // and false only when it holds text.
                        if (obj2.has("inscription") && !obj2.isNull("inscription")) {
                            if (obj2.getString("inscription").isEmpty()) {
                                sm.setInscription(true);
                            } else {
                                sm.setInscription(false);
                            }
                        } else {
                            sm.setInscription(true);
                        }

                        // Numeric fields are read as doubles and formatted with two decimals;
                        // missing keys fall back to "0", or "0.0" for gRap, and a non-numeric
                        // value throws into the catch.
                        if (obj2.has("gRapAsRapRate")) {
                            double RapDouble = obj2.getDouble("gRapAsRapRate");
                            sm.setRap(priceFormat2.format(RapDouble));
                        } else {
                            sm.setRap("0");
                        }

                        if (obj2.has("gRap") && !obj2.isNull("gRap")) {
                            double rapValueDouble = obj2.getDouble("gRap");
                            sm.setgRap(priceFormat2.format(rapValueDouble));
                        } else {
                            sm.setgRap("0.0");
                        }

                        if (obj2.has("rapRate")) {
                            double rapValueDouble = obj2.getDouble("rapRate");
                            sm.setRapRate(priceFormat2.format(rapValueDouble));
                        } else {
                            sm.setRapRate("0");
                        }

                        if (obj2.has("disc") && !obj2.isNull("disc")) {
                            double disc = obj2.getDouble("disc");
                            sm.setDisc(priceFormat2.format(disc));
                        } else {
                            sm.setDisc("0");
                        }

                        if (obj2.has("totalPrice")) {
                            double totalAmount = obj2.getDouble("totalPrice");
                            sm.setTotal(priceFormat2.format(totalAmount));
                        } else {
                            sm.setTotal("0");
                        }

                        // perCaratePrice is stored through setCarat using the "#.##" pattern,
                        // while the carat value itself is stored through setWeight with two
                        // decimals.
                        if (obj2.has("perCaratePrice")) {
                            double rapRateDouble = obj2.getDouble("perCaratePrice");
                            sm.setCarat(caratFormat.format(rapRateDouble));
                        } else {
                            sm.setCarat("0");
                        }

                        if (obj2.has("carat")) {
                            double weightDouble = obj2.getDouble("carat");
                            sm.setWeight(priceFormat2.format(weightDouble));
                        } else {
                            sm.setWeight("0");
                        }

                        if (obj2.has("Shape")) sm.setShapeName(obj2.getString("Shape"));
                        else sm.setShapeName("-");


                        if (obj2.has("isInLab") && !obj2.isNull("isInLab")) {
                            sm.setInLab(obj2.getBoolean("isInLab"));
                        }

                        if (obj2.has("isFancy") && !obj2.isNull("isFancy")) {
                            sm.setFancyColor(obj2.getBoolean("isFancy"));
                        }


                        if (obj2.has("saveVideoUrl") && !obj2.isNull("saveVideoUrl")) {
                            sm.setStoneVideo(obj2.getString("saveVideoUrl"));
                        } else {
                            sm.setStoneVideo("");
                        }
                        if (obj2.has("alternateMp4Url") && !obj2.isNull("alternateMp4Url")) {
                            sm.setAlternateMp4Url(obj2.getString("alternateMp4Url"));
                        } else {
                            sm.setAlternateMp4Url("");
                        }

                        if (obj2.has("imageUrl") && !obj2.isNull("imageUrl")) {
                            sm.setImageUrl(obj2.getString("imageUrl"));
                        } else {
                            sm.setImageUrl("");
                        }

                        if (obj2.has("certificateUrl") && !obj2.isNull("certificateUrl")) {
                            sm.setCertificateUrl(obj2.getString("certificateUrl"));
                        } else {
                            sm.setCertificateUrl("");
                        }

                        // Only the presence of a non-null twinNo matters; its number is read and
                        // discarded, and the row is marked as a twin.
                        if(obj2.has("twinNo") && !obj2.isNull("twinNo")){
                            obj2.getInt("twinNo");
                            sm.setTwin(true);
                            hasTwin = true;

                            // Badge views are revealed only while the bid is not closed; the same
                            // guard appears for new arrival, hold and eBid.
                            if(!isBidClosed){
                                badgeLayout.setVisibility(View.VISIBLE);
                                actionText.setVisibility(View.VISIBLE);
                            }

                        }else{

                            sm.setTwin(false);
                        }


                        // When isNewArrival is missing or null, setNewArrival is not called and
                        // the row keeps its default.
                        if(obj2.has("isNewArrival") && !obj2.isNull("isNewArrival")){

                            if(obj2.getBoolean("isNewArrival")){

                                hasNewArrival = true;

                                if(!isBidClosed){
                                badgeLayout.setVisibility(View.VISIBLE);
                                arrivalText.setVisibility(View.VISIBLE);
                                }
                                sm.setNewArrival(true);
                            }else{
                                sm.setNewArrival(false);

                            }

                        }
                        if(obj2.has("isSold") && !obj2.isNull("isSold")){

                            if(obj2.getBoolean("isSold")){

                                hasSold = true;
                                 sm.setSold(true);
                            }else{
                                sm.setSold(false);

                            }

                        }

                        // Hold and eBid flags are read only when the current bid type is not eBid;
                        // for eBid lists those setters are never called.
                        if(!bidType.equals(BidType2.valueOf("eBid"))){
                            if(obj2.has("isHold") && !obj2.isNull("isHold")){

                                boolean isHold = obj2.getBoolean("isHold");

                                if(isHold){

                                    hasHold = true;

                                    if(!isBidClosed){
                                        badgeLayout.setVisibility(View.VISIBLE);
                                        businessText.setVisibility(View.VISIBLE);
                                    }
                                }
                                sm.setHold(isHold);

                            }
                            if(obj2.has("isEbid") && !obj2.isNull("isEbid")){

                                boolean isEbid = obj2.getBoolean("isEbid");

                                if(isEbid) {
                                    hasEbid = true;

                                    if(!isBidClosed){
                                        badgeLayout.setVisibility(View.VISIBLE);
                                        activeBidText.setVisibility(View.VISIBLE);
                                    }
                                }
                                sm.setEbidActive(isEbid);

                            }
                        }
                        // Unlike the other flags, a row being viewed shows the badge layout even
                        // when the bid is closed, and hides the date text instead of showing a
                        // label.
                        if(obj2.has("isInViewing") && !obj2.isNull("isInViewing")){

                            boolean isInViewing = obj2.getBoolean("isInViewing");

                            if(isInViewing){

                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.GONE);

                            }
                            sm.setisInViewing(isInViewing);

                        }

                        // Missing or null boolean keys such as isPhygitalActive, isInWishlist and
                        // isInOffer default to false.
                        sm.setPhygitalActive(obj2.has("isPhygitalActive") && !obj2.isNull("isPhygitalActive") ? obj2.getBoolean("isPhygitalActive") : false);

                        if (obj2.has("lab") && !obj2.isNull("lab")) {
                            sm.setLab(obj2.getString("lab"));
                        } else {
                            sm.setLab("-");
                        }

                        if (obj2.has("certNo") && !obj2.isNull("certNo")) {
                            sm.setReport(obj2.getString("certNo"));
                        } else {
                            sm.setReport("-");
                        }

                        if (obj2.has("codeOfFluorescence")) {
                            sm.setFlorescence(obj2.getString("codeOfFluorescence"));
                        } else {
                            sm.setFlorescence("*");
                        }

                        // Measurement is built as length-width*height; 6.5, 6.52 and 4.0 give
                        // "6.5-6.52*4", and missing parts stay empty, so none at all gives "-*".
                        String l = obj2.has("length") && !obj2.isNull("length") ? priceFormat.format(obj2.getDouble("length")) : "";
                        String w = obj2.has("width") && !obj2.isNull("width") ? priceFormat.format(obj2.getDouble("width")) : "";
                        String h = obj2.has("height") && !obj2.isNull("height") ? priceFormat.format(obj2.getDouble("height")) : "";
                        sm.setMeasurement(l + "-" + w + "*" + h);

                        if (obj2.has("tablePercentage") && !obj2.isNull("tablePercentage")) {
                            double tableValue = obj2.getDouble("tablePercentage");
                            sm.setTablePercentage(priceFormat.format(tableValue));
                        } else {
                            sm.setTablePercentage("");
                        }

                        if (obj2.has("totDepth") && !obj2.isNull("totDepth")) {
                            double totDepth = obj2.getDouble("totDepth");
                            sm.setTotDepth(priceFormat.format(totDepth));
                        } else {
                            sm.setTotDepth("");
                        }

                        if (obj2.has("ratio") && !obj2.isNull("ratio")) {
                            double ratioValue = obj2.getDouble("ratio");
                            sm.setRatio(priceFormat.format(ratioValue));
                        } else {
                            sm.setRatio("");
                        }

                        sm.setInWishlist(obj2.has("isInWishlist") && !obj2.isNull("isInWishlist") ? obj2.getBoolean("isInWishlist") : false);

                        sm.setInOffer(obj2.has("isInOffer") && !obj2.isNull("isInOffer") ? obj2.getBoolean("isInOffer") : false);

                        // A missing or null offerDisc is stored as 0.0 so the row always carries a
                        // numeric bid offer discount.
                        if (obj2.has("offerDisc") && !obj2.isNull("offerDisc")) {
                            sm.setBidOfferDisc(obj2.getDouble("offerDisc"));
                        } else {
                            sm.setBidOfferDisc(0.0);
                        }

                        if (obj2.has("hasViewRequest") && !obj2.isNull("hasViewRequest")) {
                            boolean hasViewRequest = obj2.getBoolean("hasViewRequest");
                            sm.setHasViewRequest(hasViewRequest);
                        }

                        // The details map is read a second time for bid terms; isAllowEditBid
                        // defaults to true when missing, and no edit flag is set when the map
                        // itself is absent.
                        if (obj2.has("mapOfOtherDetails") && !obj2.isNull("mapOfOtherDetails")) {

                            JSONObject detailsObj = obj2.getJSONObject("mapOfOtherDetails");

                            if (detailsObj.has("bidTermsDays") && !detailsObj.isNull("bidTermsDays")) {
                                sm.setBidTermsDay(detailsObj.getString("bidTermsDays") );
                            }

                            if (detailsObj.has("bidTerms") && !detailsObj.isNull("bidTerms")) {
                                sm.setBidTerms(detailsObj.getString("bidTerms") );
                            }

                            boolean isAllowEditBid = detailsObj.has("isAllowEditBid") && !detailsObj.isNull("isAllowEditBid")
                                    ? detailsObj.getBoolean("isAllowEditBid")
                                    : true;
                            sm.setBideditallow(isAllowEditBid);
                        }

                        // Rows with a bidId go only to bidResults; rows carrying any isSold value
                        // go to bidResults, searchResults and searchResults2; all others go to
                        // searchResults and searchResults2.
                        if (obj2.has("bidId") && !obj2.isNull("bidId")) {
                            sm.setBidId(obj2.getString("bidId"));
                            bidResults.add(sm);
                            searchResults.remove(sm);
                        } else {
                            if(obj2.has("isSold") && !obj2.isNull("isSold")){
                                // The sold value is read and discarded; only the key's presence
                                // decides this branch.
                                obj2.getBoolean("isSold");

                                bidResults.add(sm);
                                searchResults.remove(sm);
                                searchResults.add(sm);
                                searchResults2.add(sm);
                            }else{
                                bidResults.remove(sm);
                                searchResults.add(sm);
                                searchResults2.add(sm);
                            }
                        }
                    }

                    // After this assignment searchResults and bidResults are the same list object,
                    // so later additions to either show up in both.
                    if (filterFlag) searchResults = bidResults;

                         {
                        // When the adapter already exists it is reused and setItems is not called
                        // again; only the first build hands searchResults to the adapter.
                        if (stoneAdapter != null) {
                            // Static flag on the adapter class, so it affects every
                            // StoneBidAdapter instance.
                            StoneBidAdapter.showTutorial = true;
                            stoneAdapter.m();
                            recyclerView.u();
                            // The attached listener asks for the next page through loadNextPage
                            // when scrolling needs more rows; its hide and show callbacks do
                            // nothing.
                            recyclerView.l(new PaginationListener() {
                                @Override public void onLoadMore() { loadNextPage(); }
                                @Override public void onHide() { }
                                @Override public void onShow() { }
                            });
                        } else {
                            // First non-empty page: builds a vertical layout manager and the
                            // adapter with this fragment as owner, then attaches the same
                            // pagination listener.
                            layoutManager = new LinearLayoutManager(appContext);
                            recyclerView.setLayoutManager(layoutManager);
                            stoneAdapter = new StoneBidAdapter(appContext, true,BidFragment2.this);
                            stoneAdapter.setItems(searchResults);
                            recyclerView.setAdapter(stoneAdapter);
                            recyclerView.u();
                            recyclerView.l(new PaginationListener() {
                                @Override public void onLoadMore() { loadNextPage(); }
                                @Override public void onHide() { }
                                @Override public void onShow() { }
                            });
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // An empty page shows the empty message only when nothing has been collected
                    // yet, so an empty later page keeps earlier rows on screen.
                    if (searchResults.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

     /**
      * Posts the request body to the lazy-loading page URL and hands any successful response to
      * BidLoadTask for processing.
      */
     private void fetchStones(JSONObject requestJson) {

          String url = ApiUrls.getStonesViaLazyLoadingPageUrl;

         JsonApi.postJsonChecked(q(), url, requestJson, true, new ResponseCallback() {
             @Override
             public void onError(String err) {
                 // Errors from the request are shown to the user as a toast with the returned
                 // message.
                 ToastUtils.showToast(appContext, err);
             }

             @Override
             public void onSuccess(String response) {
                 try {
                     // The body is parsed once so malformed JSON is caught here and toasted; the
                     // re-serialized string is what BidLoadTask receives.
                     JSONObject obj = new JSONObject(response);
                     new BidLoadTask(obj.toString()).execute();
                 } catch (JSONException e) {
                      e.printStackTrace();
                      ToastUtils.showToast(appContext, e.getMessage());
                 }
             }
         });
     }

}
