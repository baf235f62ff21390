/*
 * Runs a bidding screen fragment. It loads bid terms and bid types from the server, fetches pages
 * of stones for eBid or general search, runs an eBid countdown, and opens dialogs for time
 * selection, wish-list confirmation and short holds. Every network call goes through JsonApi with
 * a ResponseCallback, so results arrive later and are written back into fields such as
 * bidTermsList, allBidTerms, filterText, initialFilter and the hold counts. Pricing reads the
 * static bidTermsList together with the static bidTerms and bidTermsDays pair, so sale values stay
 * zero until loadBidTypes has filled that list. Toasts, dialogs and snackbars all use the static
 * appContext, which must be set before any of these methods run.
 */
package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import app.action.TimeSelectionDialog;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the activity's back-press handler. Many views and the
 * bid-term lists are static, so every instance of the fragment shares them.
 */
public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    public static final String LOG_TAG;
    /**
     * Serves as the Context for every toast, dialog and resource lookup here. showEbidDialog casts
     * it to AppCompatActivity, so it must hold an activity or that cast throws.
     */
    private static Context appContext;
    Handler handler;
    BidType2 bidType;
    /**
     * Holds the whole parsed response of the last successful loadStonePage call, not a request
     * filter.
     */
    JSONObject initialFilter;

    String userId;

    /**
     * Holds the filter JSON last sent by loadStonePage; it is assigned before the request, so it
     * is set even when that request fails.
     */
    JSONObject bidResponseJson;

    static MenuItem filterMenuItem;
    static ImageView alertIcon;
    static ImageView accountIcon;
    static ImageView editTermIcon;
    static ImageView backButtonIcon;
    static ImageView clearFilterIcon;
    static ImageView filterIcon2;
    static ImageView availableIcon;
    static ImageView confirmIcon;
    static ImageView closeIcon;
    static ImageView cartIcon2;
    static LinearLayout footerLayout;
    static TextView timerText;

    /**
     * Updated synchronously by loadSearchResults from its isDemand argument, before the server
     * answers.
     */
    boolean isDemandTab = false;

    boolean hasFilterP = false;

    /**
     * Each flag that is true adds a matching boolean key set to true in the loadSearchResults
     * request; false flags are left out rather than sent as false.
     */
    boolean isNewArrivalFilter = false, isRevisedPriceFilter = false, isTwinStoneFilter = false, isSoldFilter = false;

    /**
     * Fills the page placeholders of the lazy-loading URL in loadStonePage; loadSearchResults
     * takes its page from its argument but still uses pageSize.
     */
    int pageIndex2 = 0;
    int pageSize = 50;

    RelativeLayout rootLayout;

    /**
     * Overwritten by addSelectedToHold from the server: scrollOffset receives "userLimit" and
     * lastVisibleItem receives "used".
     */
    int scrollOffset = 0;
    int lastVisibleItem = 0;
    double discountPercent2 = 0.0, averageDiscount2 = 0.0;
    static TextView discountLabel;

    TextView wvdLabel, finalPayableText, discountPercentText;

    TextView fluorescenceText;

    Button submitButton;

    static TextView avgLabel;

    /**
     * Replaced by "viewReq" in showEbidDialog only when that key is present and non-null,
     * otherwise it keeps its previous value; it is then passed to TimeSelectionDialog.
     */
    String filterText = "";

    /**
     * Name and days pair that calculatePrice hands to getSignedSaleValue; both are matched
     * case-insensitively against bidTermsList.
     */
    public static String bidTerms;
    public static String bidTermsDays;

    String searchText = "";

    /**
     * Replaced as a whole by loadBidTypes and read by the static sale-value lookups; while it is
     * null those lookups return 0.
     */
    public static List<BidTermsData> bidTermsList;

    /**
     * Filled by loadBidTerms with only the entries flagged for the bid screen. It is cleared
     * without a null check, so it must already exist.
     */
    public static List<BidTermsData> allBidTerms;

    /**
     * Type names from allBidTerms in first-seen order with duplicates removed.
     */
    private List<String> bidTypeNames = new ArrayList<>();

    /**
     * Type names from bidTermsList in first-seen order with duplicates removed.
     */
    List<String> bidTermNames = new ArrayList<>();

    String bidValidity = "30 minutes";

    static TextView termsText;

    static TextView stoneLbpText;

    LinearLayout actionLayout;

    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    /**
     * Indexed by list position in calculatePrice, so positions must match this list.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();

    /**
     * Selected stones; addSelectedToHold sends each one by pktMasterId and checks isInLab on each.
     */
    List<Discount> discounts = new ArrayList<>();

    static TextView eBidAddText;



    /**
     * Posts the selected-stone payload to the email endpoint. The outcome is judged only by the
     * "status" and "message" fields of the reply.
     */
    private void submitWishList(JSONObject jsonObject) {
        JsonApi.postJsonChecked(q(), ApiUrls.emailSelectedStoneUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Parse the JSON returned by the server
                    JSONObject jsonObject = new JSONObject(response);

                    // Server sends a "status" field (e.g., 200) and a "message" field
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    // On 200 the filters are reset and then the terms are reloaded. Any other
                    // status only shows the server message, for longer.
                    if (status == 200) {

                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();

                        resetFilters();
                        loadTerms();


                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Toast.makeText(appContext, "Json Error" + message, Toast.LENGTH_LONG).show();

                }
            }
        });
    }



    /**
     * Asks the user to confirm adding stones to the wish list, then hands the payload, filter and
     * flag unchanged to submitAndContinue.
     */
    private void showConfirmWishListDialog(JSONObject jsonObject, JSONObject filterJObj, boolean isFilter) {

        AlertDialog.Builder builder = new AlertDialog.Builder( appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmWishListTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneWishList)));
        // With cancel disabled, only the two buttons close the dialog.
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A null or empty payload closes the dialog without submitting anything.
                if(jsonObject != null && jsonObject.length() > 0) {

                    submitAndContinue(jsonObject, filterJObj, isFilter);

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
        // The buttons are fetched after show(), since AlertDialog creates them only once the
        // dialog is shown; fetching them earlier gives null.
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(appContext));

        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(appContext));


    }


    /**
     * Clears both lists at once, before the request, so they stay empty if the request fails or
     * returns no data.
     */
    private void loadBidTerms() {

        allBidTerms.clear();
        bidTypeNames.clear();

        String getTermsUrl = ApiUrls.getTermsUrl;

        JSONObject jsonRequest = new JSONObject();

        JsonApi.getJson(q(), getTermsUrl, jsonRequest, false, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Logger.log(LOG_TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String response) {

                Type type = new g6.a_2<BaseModelAPIResponse<BidTermsData>>() {}.e();

                BaseModelAPIResponse apiResponse = new a6.g_2().b().j(response, type);

                // Null or empty data leaves both lists empty because they were cleared above.
                if(apiResponse.getData() != null && apiResponse.getData().size() > 0) {

                    for (int i = 0; i < apiResponse.getData().size(); i++) {

                        BidTermsData data = (BidTermsData) apiResponse.getData().get(i);

                        // Only entries whose getWebIsBidScr is true are kept; the others are
                        // dropped from both lists.
                        if (data.getWebIsBidScr()) {
                            allBidTerms.add((BidTermsData) apiResponse.getData().get(i));
                            bidTypeNames.add(data.getWebTYPENAME());

                        }

                    }

                    // Removes repeated names while keeping the first occurrence: ["Cash",
                    // "Credit", "Cash"] becomes ["Cash", "Credit"].
                    Set<String> set = new LinkedHashSet<>(bidTypeNames); // Keeps insertion order
                    bidTypeNames.clear();
                    bidTypeNames.addAll(set);

                }

            }
        });

    }



    /**
     * Fetches the same-day, next-day and upcoming times and opens a TimeSelectionDialog built from
     * them, the given filter and the "Ebid1" tag.
     */
    private void showEbidDialog(JSONObject filterJson) {

        String url = ApiUrls.getSameDayNextDayUrl;

        JsonApi.getJson(q(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if(status == 200) {

                        // Each time stays an empty string when its key is missing or null, so the
                        // dialog always receives three non-null strings.
                        String sameDay = "", nextDay = "", upcoming = "";

                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        if(jsonObject1.has("sameDay") && !jsonObject1.isNull("sameDay")) {
                            sameDay = jsonObject1.getString("sameDay");
                        }

                        if(jsonObject1.has("nextDay") && !jsonObject1.isNull("nextDay")) {
                            nextDay = jsonObject1.getString("nextDay");
                        }

                        if(jsonObject1.has("upcoming") && !jsonObject1.isNull("upcoming")) {
                            upcoming = jsonObject1.getString("upcoming");
                        }

                        // "viewReq" updates the shared filterText field, which keeps its previous
                        // value when this key is absent.
                        if(jsonObject1.has("viewReq") && !jsonObject1.isNull("viewReq")) {
                            filterText = jsonObject1.getString("viewReq");
                        }

                        // The comparison result is not used; the dialog is shown for every bid type
                        bidType.equals(BidType2.valueOf("eBid"));

                        // appContext is cast to AppCompatActivity here; a non-activity context
                        // would throw ClassCastException.
                        TimeSelectionDialog bidTimerDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, filterJson, filterText, "Ebid1");
                        bidTimerDialog.m2(((AppCompatActivity) appContext).B(), bidTimerDialog.Z());



                    } else {

                        // For a non-200 status the server message is ignored and a generic retry
                        // text is shown.
                        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Toast.makeText(appContext, "Json Error" + message, Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    /**
     * Builds the stone-search request from the filter flags and sends it to the eBid page URL. The
     * response goes to parseResults together with the eBid and demand flags.
     */
    private void loadSearchResults(int page, boolean isCountDownLoaded, boolean isEbidRequest, boolean isDemand){

        // When bidType is null nothing is sent and isDemandTab keeps its old value.
        if(bidType != null){

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("userId", userId);

                if(isNewArrivalFilter) {
                    jsonObject.put("isNewArrivalFilter", true);
                }

                if(isTwinStoneFilter) {
                    jsonObject.put("isTwinStoneFilter", true);
                }

                if(isRevisedPriceFilter){
                    jsonObject.put("isRevisedPriceFilter", true);
                }

                if(isSoldFilter){
                    jsonObject.put("isSoldFilter", true);
                }

                if(hasFilterP){
                    jsonObject.put("isInViewFilter", true);
                }

                if(isDemand){
                    jsonObject.put("isMyDemand", true);
                    isDemandTab = true;
                }else{
                    isDemandTab = false;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String finalUrl;

            // eBid requests use the mobile URL, which takes an extra boolean true after the page
            // and size. Both URLs put the encoded userId first, then page, then pageSize.
            if(isEbidRequest){


                finalUrl = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), page, pageSize, true);


            } else {

                finalUrl = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), page, pageSize);

            }


            // isCountDownLoaded is passed as the boolean argument of postJsonChecked; parseResults
            // receives the original flags because the callback captures them.
            JsonApi.postJsonChecked(q(), finalUrl, jsonObject, isCountDownLoaded, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    ToastUtils.showToast(appContext, message);
                }

                @Override
                public void onSuccess(String response) {

                    parseResults(response, isEbidRequest, isDemand);


                }
            });

        }


    }


    /**
     * Reads the server's current and end times and starts the countdown with the difference
     * between them. It then reloads terms without waiting for that reply.
     */
    private void loadCountdown(){

        JSONObject jsonObject = new JSONObject();

        String finalUrl = ApiUrls.getEBidCountDownUrl;

        JsonApi.getJson(q(), finalUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject object = new JSONObject(response);

                    int status = object.getInt("status");

                    if(status == 200) {

                        if(object.has("data")) {

                            // The action layout is shown as soon as "data" exists, even if the
                            // times are missing and no countdown starts.
                            actionLayout.setVisibility(View.VISIBLE);

                            JSONObject dataObject = object.getJSONObject("data");

                            String currentTime = "", endTime = "";

                            if(dataObject.has("currentTime") && !dataObject.isNull("currentTime")) {
                                currentTime = dataObject.getString("currentTime");
                            }

                            if(dataObject.has("endTime") && !dataObject.isNull("endTime")) {
                                endTime = dataObject.getString("endTime");
                            }

                            if(!currentTime.isEmpty() && !endTime.isEmpty()) {

                                // Both times are parsed with the same pattern and default time
                                // zone, so the zone does not change the difference passed to
                                // startCountdown.
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                                Date currentDate = dateFormat.parse(currentTime);
                                Date endDate = dateFormat.parse(endTime);

                                long millis = UiUtils.getDateDifference(currentDate, endDate);

                                startCountdown(millis);

                            }

                        }

                    }

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }


            }
        });

        // Runs right after the countdown request is queued, so both requests are in flight
        // together.
        loadTerms();

    }



    /**
     * Loads one lazy-loading page of stones for a filter and passes the parsed response to
     * parseSearchResponse.
     */
    private void loadStonePage(JSONObject filterjson) {

        bidResponseJson = filterjson;

        // The format arguments go in the order page index, page size, userId; the URL pattern must
        // expect that order.
        String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex2, pageSize, userId);

        JsonApi.postJsonChecked(q(), url, filterjson, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    initialFilter = jsonObject;

                    // "data" and "data.content" must both be objects; if either is missing, a
                    // JSONException skips parseSearchResponse, although initialFilter has already
                    // been set.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONObject contentObj = dataObj.getJSONObject("content");

                    parseSearchResponse(jsonObject);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Fetches a note text and stores it with PrefsStore.setFperNote. Failures are only logged, so
     * the stored value stays unchanged.
     */
    private void saveTerms() {

        String url = ApiUrls.getFperNoteBidUrl;


        JSONObject jsonParams = new JSONObject();

        JsonApi.getJson(q(), url, jsonParams, true, new ResponseCallback() {
            @Override
            public void onError(String message) {

                Logger.log(LOG_TAG, "getTermsBid onError: " + message);



            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The note is stored only for status 200 with a "data" key; other replies
                    // leave the stored value as it was.
                    if (jsonObject.getInt("status") == 200) {

                        if(jsonObject.has("data")){

                            String terms = jsonObject.getString("data");
                            PrefsStore.setFperNote(appContext, terms);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Returns the sale value of the first entry whose type name and days both match, ignoring
     * case. For example, an entry with value "2" gives 2.0, and no match gives 0.
     */
    public static double getSaleTypeValue(String TypeName, String TypeDays) {
        double result = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(TypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(TypeDays)) {

                        String saleValue = bidTermsList.get(i).getSaleTYPEVALUE();

                        result = Double.parseDouble(saleValue);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Same lookup as getSaleTypeValue, but a charge entry turns its value negative: "2" with
     * getIsCHARGE true gives -2.0.
     */
    public static double getSignedSaleValue(String TypeName, String TypeDays) {
        double result = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(TypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(TypeDays)) {

                        String saleValue = bidTermsList.get(i).getSaleTYPEVALUE();

                        // A charge is applied as a negative sale value
                        if (bidTermsList.get(i).getIsCHARGE()) {
                            saleValue = "-" + saleValue;
                        }

                        result = Double.parseDouble(saleValue);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the effective discount percent after the slider discount, the view discount and the
     * signed sale value are applied one after another to the stone's gRap.
     */
    private double calculatePrice(int position, double sliderValue) {
        double finalPrice = 0.0;

        double viewDiscount = 0.5;

        // Stones with a view request get no 0.5 percent view discount.
        if(searchResults.get(position).isHasViewRequest() == true){
            viewDiscount = 0.0;
        }

        double totalWithoutViewCharge = (Double.parseDouble(searchResults.get(position).getgRap()) * ((100.0 - sliderValue)/ 100.0));

        double sdv = Double.parseDouble(searchResults.get(position).getgRap());

        double totalWithViewCharge = (totalWithoutViewCharge * ((100.0 - viewDiscount)/ 100.0));

        // A negative (charge) sale value makes the factor above 1: for -2, (100 - (-2)) / 100 =
        // 1.02, so the price rises.
        double totalWitSale = (totalWithViewCharge * ((100.0 - getSignedSaleValue(bidTerms, bidTermsDays))/ 100.0));

        // gRap cancels out, so the result depends only on the percentages. With gRap 1000, slider
        // 10, view 0.5 and sale 2: 900, 895.5, 877.59, giving 12.241. A gRap of "0" gives NaN.
        finalPrice = 100.0 - ((totalWitSale / Double.parseDouble(searchResults.get(position).getgRap())) * 100.0);

        return finalPrice;
    }



    /**
     * First fetches the user's short-hold usage and limit, then, if stones are selected, builds
     * the hold payload. That payload goes to the lab alert or the duration dialog.
     */
    private void addSelectedToHold() {

        String url2 = ApiUrls.getShUsedCntUrl + userId;

        JSONObject jsonParams2 = new JSONObject();


        JsonApi.getJson(q(), url2, jsonParams2, true, new ResponseCallback() {
            @Override
            public void onError(String message) {


            }

            @Override
            public void onSuccess(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {

                        if (jsonObject.has("data")) {

                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            // Each count is stored only when present and non-null; otherwise the
                            // previous field value remains.
                            if (dataObject.has("used") && !dataObject.isNull("used")) {
                                lastVisibleItem = dataObject.getInt("used");
                            }

                            if (dataObject.has("userLimit") && !dataObject.isNull("userLimit")) {
                                scrollOffset = dataObject.getInt("userLimit");
                            }

                        }

                        // The selection check runs only after a 200 reply, so a failed usage
                        // request shows neither a dialog nor the snackbar.
                        if (discounts.size() > 0) {

                            JSONObject jsonParam = new JSONObject();

                            try {

                                jsonParam.put("userId", userId);

                                JSONArray dataArray = new JSONArray();

                                boolean inLab = false;

                                // inLab becomes true if any selected stone is in the lab; every
                                // stone is still added to the payload.
                                for (int i = 0; i < discounts.size(); i++) {

                                    if(discounts.get(i).isInLab()){
                                        inLab = true;
                                    }

                                    JSONObject object = new JSONObject();
                                    object.put("pktMasterId", discounts.get(i).getPktMasterId());

                                    dataArray.put(object);
                                }


                                if(dataArray.length() > 0) {
                                    jsonParam.put("listOfJsonObject", dataArray);
                                }

                                // One in-lab stone is enough to route the whole payload through
                                // the lab alert under "addToAlvoRio".
                                if(inLab){
                                    showLabAlertDialog("addToAlvoRio", jsonParam, new ArrayList<>());

                                } else {

                                    showHoldDurationDialog(jsonParam);
                                }



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {

                            // With no stones selected, only the select-one-stone message is shown.
                            Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }




    /**
     * Loads all bid terms into the static bidTermsList used by the sale-value lookups, and
     * collects their type names.
     */
    private void loadBidTypes() {

        String getTermsUrl = ApiUrls.getTermsBidUrl;

        JSONObject jsonRequest = new JSONObject();

        JsonApi.getJson(q(), getTermsUrl, jsonRequest, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Logger.log(LOG_TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String response) {

                Type type = new g6.a_2<BaseModelAPIResponse<BidTermsData>>() {}.e();

                BaseModelAPIResponse apiResponse = new a6.g_2().b().j(response, type);

                if(apiResponse.getData() != null && apiResponse.getData().size() > 0) {

                    // The list is replaced only when data is non-empty, so an empty reply keeps
                    // the previous terms.
                    bidTermsList = apiResponse.getData();

                   // Names are appended without clearing first; the de-duplication below removes
                   // repeats from earlier calls too.
                   for(int i = 0; i < bidTermsList.size(); i++){
                       bidTermNames.add(bidTermsList.get(i).getWebTYPENAME());
                   }

                    Set<String> set = new LinkedHashSet<>(bidTermNames); // Keeps insertion order
                    bidTermNames.clear();
                    bidTermNames.addAll(set);

                }

            }
        });

    }




}
