package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import app.action.TimeSelectionDialog;
import app.adapter.EBidAdapter;
import app.bid.BidType2;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BidListFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    public static final String TAG;
    private static Context appContext;
    private static final String[] SALE_DURATIONS;
    String userId;
    CountDownTimer countDownTimer;
    TextView infoText, demandTitle, bidTotalText, remainingLabel, countdownText, commonDiscountAmountText,
            discountPercent, finalPayableLabel;
    static ImageView wvdInfoIcon, actionIconI3, breakOutIcon, bidIcon, lockTermIcon, lockTermUpIcon,
            actionIconN3, actionIconO3, actionIconP3, actionIconR3, actionIconS3, actionIconT3;
    EBidAdapter resultAdapter2;
    String searchText = "", filterText = "", dateText = "";
    LinearLayout countdownLayout;
    JSONObject filterJson;
    JSONObject lastResponse;
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    List<SearchResult> results = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    double discountedTotal = 0, deductedPercent = 0, offerCarat = 0, offerDiscount = 0, offerTotal = 0, offerMinimum = 0, offerMaximum = 0;

    int pageIndex = 0;
    int pageSize = 50;
    boolean bidSubmitted = false;

    public static String bidTerms;
    public static String bidTermsDays;
    public static List<BidTermsData> bidTermsList;
    public static boolean termsLoaded = false;
    public static List<BidTermsData> bidTermsAll;
    private List<String> savedDiscountNames = new ArrayList<>();
    boolean isNewArrivalFilter = false, isRevisedPriceFilter = false, isTwinStoneFilter = false, isInViewFilter = false;
    public BidType2 viewMode;

    /**
     * Starts a countdown that ticks every second until the bid session ends.
     * @param countdownMillis remaining duration in milliseconds
     */
    private void startCountdown(long countdownMillis) {
        // Ticks every 1000 ms for the full duration. onFinish does nothing, so the last shown
        // value stays on screen after the timer ends.
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Minutes and seconds wrap at 60, but hours do not wrap at 24. For example,
                // 90061000 ms shows as "25:01:01".
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)));
                // Each field is zero-padded to at least two digits, so 5 s shows as "00:00:05".
                // Hours above 99 widen the field.
                String timeLeftFormatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                countdownText.setText(timeLeftFormatted);
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Deletes the bid and removes the matching stone from the list.
     * @param object request payload
     * @param pktMasterId packet id of the stone to remove
     */
    private void cancelBid(JSONObject object, String pktMasterId) {
        JsonApi.postJsonChecked(q(), ApiUrls.deleteBidMultipleUrl, object, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.show(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // Rows are matched by packet id. The title and adapter refresh only after
                        // the server confirms the delete with status 200.
                        for (int i = 0; i < results.size(); i++) {
                            if (results.get(i).getPktMasterId().equals(pktMasterId)) {
                                results.remove(i);
                            }
                        }
                        resultAdapter2.refresh();
                        // The title count is rebuilt from the list after removal, so it shows the
                        // remaining rows.
                        demandTitle.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + results.size() + ")");
                    } else {
                        // For any non-200 status, the server message is shown and the list is left
                        // as it was.
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Submits tracking data for the current user.
     * @param data other tracking payload
     */
    private void submitOtherData(String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("otherData", data);
            // Tracking errors and responses are ignored and no loader is shown, so a failure never
            // interrupts the user.
            JsonApi.postJsonChecked(q(), ApiUrls.saveUserTrackingUrl, object, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {
                }

                @Override
                public void onSuccess(String responseBody) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the given request and resets the screen on success.
     * @param data request payload
     */
    private void submitRequest(JSONObject data) {
        JsonApi.postJsonChecked(q(), ApiUrls.deleteMultipleUserViewRequestUrl, data, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.show(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // The screen is reset only on status 200. Other statuses keep the current
                        // state and show the server message.
                        resetAll();

                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Calculates the combined discounted price for all discount rows.
     * @param discount selected discount percentage
     */
    private void calculateDiscountTotal(double discount) {
        // Reset first because the loop accumulates into the field. Without the reset, repeated
        // calls would add onto the previous total.
        discountedTotal = 0;
        for (int i = 0; i < discounts.size(); i++) {
            double firstValue = 0.0;
            // Rows that already have a view request are exempt from the 0.5% charge. All other
            // rows pay it.
            if (discounts.get(i).isHasViewRequest()) {
                firstValue = 0.0;
            } else {
                firstValue = 0.5;
            }
            // Each row's total is reduced by the selected discount. Rows without a view request
            // also lose another 0.5%. For example, a total of 1000 with discount 10 and no view
            // request gives 1000 × 0.90 × 0.995 = 895.5. With a view request it gives 900.
            double tb_total = Double.valueOf(discounts.get(i).getTotal()) * ((100 - discount) / 100) * ((100 - firstValue) / 100);
            discountedTotal = discountedTotal + tb_total;
        }
        // An empty discount list, or totals that sum to zero or less, skips the server call.
        // Instead it shows $0 and 0% and clears deductedPercent, so no stale estimate stays on
        // screen.
        if (discountedTotal > 0) {
            loadDiscountSummary(discountedTotal);
        } else {
            commonDiscountAmountText.setText("$" + 0);
            discountPercent.setText(0 + "%");
            deductedPercent = 0.0;
        }
    }

    /**
     * Updates one edited eBid row.
     * @param rowJson updated row data
     * @param rowId row id to update
     */
    private void updateBid(JSONObject rowJson, String rowId) {
        // The row id is appended directly to the base URL, so it must already be path-safe.
        String url = ApiUrls.editEbidUrl + rowId;
        JsonApi.putJson(q(), url, rowJson, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                // Transport errors and non-200 statuses both show the same error dialog.
                showErrorDialog(q());
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        showErrorDialog(q());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Confirms adding a selection to the wish list.
     * @param stoneRowJson selected row; nothing is saved when it is empty
     * @param selectedStonesArray stone data passed on to the save call
     * @param callConfirmApi flag passed on to the save call
     */
    private void showWishListConfirm(final JSONObject stoneRowJson, final JSONObject selectedStonesArray, final boolean callConfirmApi) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
        alertDialogBuilder.setTitle(UiUtils.getStyledTitle(appContext, appContext.getResources().getString(R.string.confirmWishListTitle)));
        alertDialogBuilder.setMessage(UiUtils.getStyledTitle(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneWishList)));
        // Not cancelable, so the user must pick one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or null row closes the dialog without saving anything.
                if (stoneRowJson != null && stoneRowJson.length() > 0) {
                    saveBidAndRefresh(stoneRowJson, selectedStonesArray, callConfirmApi);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton returns the buttons only after show() has created them. Setting the typeface
        // before show would fail.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(appContext));
    }

    /**
     * Loads the bid-screen terms and collects their distinct type names.
     */
    private void loadBidTerms2() {
        // Both lists are cleared before the request is sent and stay empty until the response
        // arrives. They also stay empty if the request fails or the response has no data.
        bidTermsAll.clear();
        savedDiscountNames.clear();
        String bidTermsUrl = ApiUrls.getTermsUrl;
        JsonApi.getJson(q(), bidTermsUrl, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
                ToastUtils.show(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                Type mType = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                BaseModelAPIResponse<BidTermsData> response = gsonBuilder.create().fromJson(responseBody, mType);
                // A null or empty data list leaves both lists empty.
                if (response.getData() != null && response.getData().size() > 0) {
                    for (int i = 0; i < response.getData().size(); i++) {
                        // Only terms flagged for the bid screen are kept. The other terms are
                        // dropped from both lists.
                        if (response.getData().get(i).getWebIsBidScr()) {
                            bidTermsAll.add(response.getData().get(i));
                            savedDiscountNames.add(response.getData().get(i).getWebTYPENAME());
                        }
                    }
                    // A LinkedHashSet removes repeated type names but keeps the order in which
                    // each name first appeared. For example, A, B, A becomes A, B.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(savedDiscountNames);
                    savedDiscountNames.clear();
                    savedDiscountNames.addAll(hashSet);
                }
            }
        });
    }

    /**
     * Loads same-day, next-day and upcoming options and opens the time selection dialog.
     * @param sendJson selected stone row
     */
    private void showDeliveryDialog(final JSONObject sendJson) {
        String url = ApiUrls.getSameDayNextDayUrl;
        JsonApi.getJson(q(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        JSONObject dataObject = response.getJSONObject("data");
                        String day1 = "", day2 = "", day3 = "";
                        // Missing or null keys leave empty strings, which are passed on to the
                        // dialog as they are.
                        if (dataObject.has("sameDay") && !dataObject.isNull("sameDay")) {
                            day1 = dataObject.getString("sameDay");
                        }
                        if (dataObject.has("nextDay") && !dataObject.isNull("nextDay")) {
                            day2 = dataObject.getString("nextDay");
                        }
                        if (dataObject.has("upcoming") && !dataObject.isNull("upcoming")) {
                            day3 = dataObject.getString("upcoming");
                        }
                        // When viewReq is absent, searchText keeps its earlier value, which is
                        // then passed to the dialog.
                        if (dataObject.has("viewReq") && !dataObject.isNull("viewReq")) {
                            searchText = dataObject.getString("viewReq");
                        }
                        String listType = "";
                        // The dialog receives "Ebid1" only in eBid mode. Every other mode passes
                        // an empty string.
                        if (viewMode.equals(BidType2.valueOf("eBid"))) {
                            listType = "Ebid1";
                        }
                        TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog(day1, day2, day3, sendJson, searchText, listType);
                        // The cast requires appContext to be an AppCompatActivity. Any other
                        // context type throws here.
                        timeSelectionDialog.show(((AppCompatActivity) appContext).getSupportFragmentManager(), timeSelectionDialog.getTag());
                    } else {
                        // Non-200 responses show a generic retry message instead of the server
                        // message.
                        ToastUtils.show(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads eBid/revised-price/demand/view-request rows for the current view mode.
     */
    private void loadStones2(int pageIndex, boolean isLoader, boolean isBidConfirm, boolean isDemandStoneList) {
        // A null viewMode loads nothing and leaves the current list unchanged.
        if (viewMode != null) {
            if (viewMode.equals(BidType2.valueOf("eBid"))) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", userId);
                    // Each filter flag is sent only when set. Unset filters are omitted from the
                    // body, never sent as false.
                    if (isNewArrivalFilter) {
                        jsonObject.put("isNewArrivalFilter", true);
                    }
                    if (isTwinStoneFilter) {
                        jsonObject.put("isTwinStoneFilter", true);
                    }
                    if (isRevisedPriceFilter) {
                        jsonObject.put("isRevisedPriceFilter", true);
                    }
                    if (isInViewFilter) {
                        jsonObject.put("isInViewFilter", true);
                    }
                    if (isDemandStoneList) {
                        jsonObject.put("isMyDemand", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url2 = "";
                // The confirm variant uses a different URL that takes an extra trailing true
                // argument. Argument order must match each format string.
                if (isBidConfirm) {
                    // userId is URL-encoded so reserved characters do not break the path or query.
                    url2 = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), pageIndex, pageSize, true);
                } else {
                    url2 = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), pageIndex, pageSize);
                }
                JsonApi.postJsonChecked(q(), url2, jsonObject, isLoader, new ResponseCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.show(appContext, errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseBody) {
                        populateResults(responseBody, isBidConfirm, isDemandStoneList);
                    }
                });
            } else {
                String url1 = "";
                // Modes other than eBid are fetched with GET and no body. Each URL takes its
                // arguments in its own order.
                if (viewMode.equals(BidType2.valueOf("revisedPrice"))) {
                    url1 = String.format(ApiUrls.getRecentDiscountChangedStonesPageUrl, Uri.encode(userId));
                } else if (viewMode.equals(BidType2.valueOf("DemandList"))) {
                    url1 = String.format(ApiUrls.getDemandWidgetByUserIdUrl, pageIndex, pageSize, Uri.encode(userId));
                } else if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
                    url1 = String.format(ApiUrls.getAllUserViewRequestUrl, Uri.encode(userId), pageIndex, pageSize);
                }
                JsonApi.getJson(q(), url1, new JSONObject(), isLoader, new ResponseCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.show(appContext, errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            JSONObject response = new JSONObject(responseBody);
                            if (viewMode.equals(BidType2.valueOf("revisedPrice")) || viewMode.equals(BidType2.valueOf("eBid"))) {
                                parseStonesResponse(responseBody);
                            } else if (viewMode.equals(BidType2.valueOf("DemandList"))) {
                                parseResults(response);
                            } else if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
                                parseSearchResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the eBid countdown from the server, then loads the terms.
     */
    private void loadCountdown() {
        JsonApi.getJson(q(), ApiUrls.getEBidCountDownUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    if (status == 200 && response.has("data")) {
                        // The layout is shown as soon as the data object exists. It stays visible
                        // even if the times are missing or fail to parse and no timer starts.
                        countdownLayout.setVisibility(View.VISIBLE);
                        JSONObject dataObject = response.getJSONObject("data");
                        String currentTime = "", endtTime = "";
                        if (dataObject.has("currentTime") && !dataObject.isNull("currentTime")) {
                            currentTime = dataObject.getString("currentTime");
                        }
                        if (dataObject.has("endTime") && !dataObject.isNull("endTime")) {
                            endtTime = dataObject.getString("endTime");
                        }
                        // Both times are required. If either is missing, no timer is created.
                        if (!currentTime.isEmpty() && !endtTime.isEmpty()) {
                            // Both server times must match this pattern exactly, including
                            // milliseconds. If either fails to parse, the ParseException is caught
                            // and no countdown starts.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date currenttimeTime = sdf.parse(currentTime);
                            Date endTimeTime = sdf.parse(endtTime);
                            long difference = UiUtils.getTimeDifference(currenttimeTime, endTimeTime);
                            startCountdown(difference);
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // This is called right after the countdown request is queued, not from its callback. Terms
        // and fees load whether or not the countdown succeeds, and in no fixed order relative to
        // it.
        loadTermsAndFee();
    }

    /**
     * Loads filtered stone content for the given filter payload.
     * @param sendJson filter payload
     */
    private void loadStoneContent(JSONObject sendJson) {
        // The filter is kept before the request is sent, so later page loads can reuse it even if
        // this request fails.
        filterJson = sendJson;
        String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex, pageSize, userId);
        JsonApi.postJsonChecked(q(), url, sendJson, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.show(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    // The raw response is stored before parsing the content. If the data or
                    // content object is missing, the JSONException is caught and
                    // handleSearchResponse is skipped.
                    lastResponse = response;
                    JSONObject dataObject = response.getJSONObject("data").getJSONObject("content");
                    handleSearchResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the server-calculated discount summary for the given total.
     * @param price discounted total
     */
    private void loadDiscountSummary(double price) {
        // All summary fields are cleared before the request. A failed call, a non-200 status, or
        // missing keys then leave zeros rather than values from an earlier total.
        deductedPercent = 0;
        offerCarat = 0;
        offerDiscount = 0;
        offerTotal = 0;
        offerMinimum = 0;
        offerMaximum = 0;
        String url1 = String.format(ApiUrls.getEstimationWvdUrl, userId, price);
        JsonApi.getJson(q(), url1, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    if (status == 200 && response.has("data")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        // Each key is read only when it is present and non-null. Absent keys keep
                        // the zero set above. The field names differ from the server keys, so map
                        // them as written here.
                        if (dataObject.has("WVD_PER") && !dataObject.isNull("WVD_PER")) {
                            offerCarat = dataObject.getDouble("WVD_PER");
                        }
                        if (dataObject.has("WVD_AMOUNT") && !dataObject.isNull("WVD_AMOUNT")) {
                            offerDiscount = dataObject.getDouble("WVD_AMOUNT");
                        }
                        if (dataObject.has("REMAINING_AMT") && !dataObject.isNull("REMAINING_AMT")) {
                            offerTotal = dataObject.getDouble("REMAINING_AMT");
                        }
                        if (dataObject.has("REMAINING_PER") && !dataObject.isNull("REMAINING_PER")) {
                            offerMinimum = dataObject.getDouble("REMAINING_PER");
                        }
                        if (dataObject.has("DEDUCT_WVD_PER") && !dataObject.isNull("DEDUCT_WVD_PER")) {
                            deductedPercent = dataObject.getDouble("DEDUCT_WVD_PER");
                        }
                        if (dataObject.has("TOTAL_CONFIRM_AMOUNT") && !dataObject.isNull("TOTAL_CONFIRM_AMOUNT")) {
                            offerMaximum = dataObject.getDouble("TOTAL_CONFIRM_AMOUNT");
                        }
                        // Runs only on a 200 response that has data. On error the zeros set above
                        // stay, and the displayed price is not refreshed.
                        showDiscountedPrice(deductedPercent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the bid terms text and stores it.
     */
    private void loadBidTermsText() {
        String termsUrl = ApiUrls.getTermsBidUrl;
        JsonApi.getJson(q(), termsUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    // Terms are stored only when the status is 200 and data exists. Failures are
                    // only logged, so the previously stored terms stay.
                    if (response.getInt("status") == 200 && response.has("data")) {
                        String data = response.getString("data");
                        PrefsStore.setBidTerms(appContext, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the stone's rate percentage after the given discount, the view-request
     * charge and the selected sale terms are applied to its gRap price.
     */
    private double calculateStoneRate(int position, double discount) {
        double firstValue = 0.0;
        // Same 0.5% view-request rule as calculateDiscountTotal. Keep the two in step so list
        // rates and totals agree.
        if (results.get(position).isHasViewRequest()) {
            firstValue = 0.0;
        } else {
            firstValue = 0.5;
        }
        double rapPrice = Double.parseDouble(results.get(position).getgRap());
        double stoneDiscount = Double.parseDouble(results.get(position).getgRap());
        // The same gRap value is used as both numerator and denominator, so the returned rate
        // depends only on the three factors. For example, discount 10, no view request and a sale
        // value of 1 give 0.90 × 0.995 × 0.99 = 0.886545. That makes per 88.6545, and the method
        // returns 11.3455. A gRap of 0 gives 0/0, which is NaN.
        double formulaResult = stoneDiscount * ((100 - discount) / 100) * ((100 - firstValue) / 100) * ((100 - getSignedSaleValue(bidTerms, bidTermsDays)) / 100);
        // Converts the reduced price back to a percentage of the gRap price. The method then
        // returns how far below gRap it lies.
        double per = (formulaResult / rapPrice) * 100;
        return 100 - per;
    }
}
