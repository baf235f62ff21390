/*
 * Holds a fragment's bid and stone-list screen logic, which talks to the server through JsonApi
 * and reacts to local broadcasts. Each action sends one JSON request and handles the reply in a
 * ResponseCallback. Success replies with status 200 mostly show the server message and call
 * resetList so the list reloads. Stone-list replies go to a different parser depending on bidType.
 * Several lookups (terms, type names, WVD amounts, hold counts) fill fields and static lists that
 * later dialogs and summaries read. Static fields are shared by every instance of the class, so
 * one instance's load is visible to the others.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.R;

import app.action.TimeSelectionDialog;
import app.config.ApiUrls;
import app.dialog.PopupDialog;
import app.model.BidType2;
import app.network.ResponseCallback;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.Logger;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as a MainActivity.ContentListener. Its state comes from
 * server replies and from broadcasts delivered to the three public receivers below.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.ContentListener {
    public static final String TAG = BidFragment.class.getSimpleName();
    /**
     * Replaced by loadTypeNames only when the server returns a non-empty data list; an empty or
     * missing list leaves the previous value in place.
     */
    public static List<BidTermsData> bidTermsList;
    /**
     * Filled by loadTerms only when the reply has non-null "terms" and "termsDays". They keep
     * their last value across instances because they are static.
     */
    public static String defaultTerms, defaultTermsDays;
    /**
     * Set true by loadTerms only when both default terms are non-empty, and reset to false only
     * when that request fails. An empty-terms success leaves the old value.
     */
    public static boolean allSelected = false;
    /**
     * Static list that loadBidTerms clears and then refills with only the terms whose
     * getWebIsBidScr() is true. Duplicates are kept here, unlike in typeNames.
     */
    public static List<BidTermsData> bidTermsCache = new ArrayList<>();
    /**
     * Last full reply from loadStonesPage, stored before its "data" and "content" objects are
     * read.
     */
    JSONObject bidJson;
    String userId;
    /*UI parameters
     * */
    TextView colorText;
    PopupDialog discountDialog;
    TextView emptyLabel;
    /**
     * Request body of the most recent loadStonesPage call, kept so the same query can be sent
     * again.
     */
    JSONObject lastRequest;
    TextView selectedTermText;
    CheckBox selectAllBox;
    LinearLayout bottomUpLayout, summaryLayout, discountLayout, actionLayout;
    RelativeLayout badgeLayout;
    RelativeLayout snackbarParent;
    MenuItem filterMenuItem;
    TextView countBadge;
    TextView offerText;
    private BidTermsData selectedBidTerm;
    /*Data
     * */
    String viewRequest = "", currentUrl = "";
    List<Discount> selectedDiscounts = new ArrayList<>();
    List<String> stoneNames = new ArrayList<>();
    /**
     * pageSize is the page length in both stone-list URLs. pageIndex supplies the page number for
     * loadStonesPage. lastStatus and limitCount take the "used" and "userLimit" values from
     * addSelectedToAlvoRio.
     */
    int resultIdCounter = 0, pageIndex = 0, pageSize = 50, limitCount = 0, lastStatus = 0;
    boolean hasHold = false;
    /**
     * Always prints two decimals, for example 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Reset by loadWvdAmounts before each request and refilled from the WVD fields of its reply.
     * discountedTotal is not part of that reset.
     */
    double deductWvdPer = 0, rapDiscount = 0, totalWvd = 0, pendingWvd = 0, discountTotal = 0, confirmationTotal = 0, discountedTotal = 0;
    private Context context;
    /**
     * Holds the parsed reply of the last loadStones call, whatever bidType was.
     */
    private JSONObject deleteRequest;
    /**
     * Reused on every loadStones call; "userId" is overwritten each time, so any other keys added
     * elsewhere travel with every page request.
     */
    private JSONObject customParams = new JSONObject();
    private boolean allSelected3 = false;
    /**
     * Acts on a bid broadcast only while NetworkUtil reports a connection; offline broadcasts are
     * dropped, not queued.
     */
    public BroadcastReceiver bidActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                intent.getIntExtra("itemPosition", 0);
                // A missing "bidId" extra gives null, which is passed on to handleBidAction
                // unchanged.
                String bidId = intent.getStringExtra("bidId");
                handleBidAction(bidId);
            }
        }
    };
    /**
     * Any broadcast delivered here reloads the list, whatever the intent carries.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetList();
        }
    };
    public BroadcastReceiver checkDemandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and unchecked, so a bare broadcast unchecks
            // the first item.
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean itemCheckedOrNot = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(itemPosition, itemCheckedOrNot);
        }
    };
    /**
     * Distinct type names of the bid-screen terms, in first-seen order, rebuilt by loadBidTerms.
     */
    private List<String> typeNames = new ArrayList<>();
    /**
     * Selects the parser in loadStones and the dialog label in showBidSummary. It must be set
     * before either reply arrives.
     */
    BidType2 bidType;
    /**
     * Asks the user to confirm before dStone is sent. Cancel only closes the dialog and sends
     * nothing.
     */
    private void showConfirmDialog(JSONObject dStone) {
        // Builder
        androidx.appcompat.app.c_2.a_2 dialog2 = new androidx.appcompat.app.c_2.a_2(context);
        dialog2.o(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        dialog2.g(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        dialog2.d(false);
        dialog2.m(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                // A null or empty object is never submitted, so confirming with nothing selected
                // does nothing.
                if (dStone != null && dStone.length() > 0) {
                   submitRequest(dStone);

                }
            }
        });
        dialog2.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final androidx.appcompat.app.c_2 alert = dialog2.a();
        alert.show();
        // The default font is applied to both buttons after alert.show(), from the objects
        // returned for BUTTON_POSITIVE and BUTTON_NEGATIVE.
        Button positive = alert.m(DialogInterface.BUTTON_POSITIVE);
        positive.setTypeface(UiUtils.loadDefaultFont(context));
        Button negative = alert.m(DialogInterface.BUTTON_NEGATIVE);
        negative.setTypeface(UiUtils.loadDefaultFont(context));
    }
    /**
     * Returns whatever F().f0 gives for the R.id.content_frame id, which may be null if that
     * lookup finds nothing.
     */
    private Fragment getContentFragment() {
        return F().f0(R.id.content_frame);
    }
    /**
     * Posts json to ApiUrls.deleteBidMultipleUrl. On status 200 it shows the message and reloads
     * the list; any other status only shows the message.
     */
    private void addToCart(JSONObject json) {
        JsonApi.postJsonChecked(q(), ApiUrls.deleteBidMultipleUrl, json, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);

            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject response = new JSONObject(successResponse);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        resetList();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without "status" or "message", or that is not JSON, lands here and
                    // is shown as a "Json Error" toast, and the list is not reloaded.
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Posts dStone to ApiUrls.deleteMultipleUserViewRequestUrl and handles the reply the same way
     * addToCart does.
     */
    private void removeStone(JSONObject dStone) {
        /* API Call Here*/
        JsonApi.postJsonChecked(q(), ApiUrls.deleteMultipleUserViewRequestUrl, dStone, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);

            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject response = new JSONObject(successResponse);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        resetList();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Sends params by PUT to editEbidUrl with selectedTermsDay appended directly, so that value
     * must already be in URL form. A network error and a non-200 status both end in
     * showErrorDialog rather than a toast.
     */
    private void updateBidStatus(JSONObject params, String selectedTermsDay) {
        String url = ApiUrls.editEbidUrl + selectedTermsDay;
        JsonApi.putJson(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {

                showErrorDialog(q());
            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject response = new JSONObject(successResponse);

                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        resetList();
                    } else {
                        showErrorDialog(q());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Posts params to saveQcRequestUrl. A success uses a short toast before the reload, while
     * failures use long toasts.
     */
    private void submitBid(JSONObject params) {
        /* API Call Here*/
        JsonApi.postJsonChecked(q(), ApiUrls.saveQcRequestUrl, params, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject response = new JSONObject(successResponse);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        resetList();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Both lists are cleared before the request, so until the reply arrives, or for good if it
     * fails, they stay empty.
     */
    private void loadBidTerms() {
        bidTermsCache.clear();
        typeNames.clear();

        String url = ApiUrls.getTermsUrl;
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
                ToastUtils.showToast(context, errorMessage);
            }


            @Override
            public void onSuccess(String successResponse) {
                // Builds the generic type BaseModelAPIResponse<BidTermsData> so the JSON reply can
                // be read into a typed list instead of a raw map.
                Type mType = new g6.a_2<BaseModelAPIResponse<BidTermsData>>() {
                }.e();
                BaseModelAPIResponse mData = new a6.g_2().b().j(successResponse, mType);

                if (mData.getData() != null && mData.getData().size() > 0) {
                    for (int i = 0; i < mData.getData().size(); i++) {
                        // Keeps only terms flagged for the bid screen. Type names are collected
                        // from the same terms, so typeNames never lists a type absent from
                        // bidTermsCache.
                        if (((BidTermsData) mData.getData().get(i)).getWebIsBidScr()) {
                            bidTermsCache.add((BidTermsData) mData.getData().get(i));
                            typeNames.add(((BidTermsData) mData.getData().get(i)).getWebTYPENAME());
                        }
                    }
                    // Removes duplicate names while keeping first-seen order, for example [A, B,
                    // A, C] becomes [A, B, C].
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(typeNames);
                    typeNames.clear();
                    typeNames.addAll(hashSet);
                }
            }
        });

    }
    /**
     * Fetches the same-day, next-day and upcoming values and opens TimeSelectionDialog with them.
     * The caller's params are not sent; they are handed to the dialog. A failed request is
     * silently ignored.
     */
    private void showBidSummary(JSONObject params) {
        String url = ApiUrls.getSameDayNextDayUrl;
        JSONObject postParams = new JSONObject();

        JsonApi.getJson(q(), url, postParams, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {



            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject response = new JSONObject(successResponse);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {

                        JSONObject dBid = response.getJSONObject("data");
                        // Keys that are missing or null leave their value as an empty string for
                        // the dialog.
                        String todayBid = "", tomorrowBid = "", upcomingBid = "";
                        if (dBid.has("sameDay") && !dBid.isNull("sameDay")) {
                            todayBid = dBid.getString("sameDay");
                        }

                        if (dBid.has("nextDay") && !dBid.isNull("nextDay")) {
                            tomorrowBid = dBid.getString("nextDay");
                        }

                        if (dBid.has("upcoming") && !dBid.isNull("upcoming")) {
                            upcomingBid = dBid.getString("upcoming");
                        }

                        // viewRequest is a field, so when "viewReq" is absent the value from an
                        // earlier reply is passed to the dialog.
                        if (dBid.has("viewReq") && !dBid.isNull("viewReq")) {
                            viewRequest = dBid.getString("viewReq");
                        }

                        String typeName = "";
                        // Only the eBid type gets the "Ebid" label; every other type passes an
                        // empty typeName.
                        if (bidType.equals(BidType2.valueOf("eBid"))) {
                            typeName = "Ebid";
                        }
                        TimeSelectionDialog sDialog = new TimeSelectionDialog(todayBid, tomorrowBid, upcomingBid, params, viewRequest, typeName);
                        sDialog.m2(((androidx.appcompat.app.d_2) context).B(), sDialog.Z());


                    } else {
                        // A non-200 status shows the generic try-again text instead of the
                        // server's message.
                        ToastUtils.showToast(context, context.getResources().getString(R.string.tryAgain));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads one page of stones starting at start, with pageSize items, and sends the reply to the
     * parser that matches bidType. progressVisibility is passed through to JsonApi; the other
     * flags are not read in this body.
     */
    private void loadStones(int start, boolean progressVisibility, boolean clearData, boolean withAppend) {
        // Build URL
        String url = String.format(ApiUrls.getRecentDiscountChangedStonesPageUrl, Uri.encode(userId), start, pageSize);

        try {
            customParams.put("userId", userId);

            JsonApi.postJsonChecked(q(), url,
                           customParams, progressVisibility,
                   new ResponseCallback() {
                       @Override
                       public void onError(String errorMessage) {
                           ToastUtils.showToast(context, errorMessage);
                       }

                       @Override
                       public void onSuccess(String successResponse) {
                           try {
                               JSONObject dd = new JSONObject(successResponse);
                               deleteRequest = dd;
                               // revisedPrice and eBid share one parser that takes the raw string.
                               // DemandList and userViewRequest parse the JSONObject. Any other
                               // type stores deleteRequest and then leaves the reply unused.
                               if (bidType.equals(BidType2.valueOf("revisedPrice"))
                                       || bidType.equals(BidType2.valueOf("eBid"))) {
                                   parseSearchResponse(successResponse);

                               } else if (
                                       bidType.equals(BidType2.valueOf("DemandList"))) {


                                   parseSearchResults(dd); // demand

                               } else if (bidType.equals(BidType2.valueOf("userViewRequest"))) {
                                   // view requests
                                   parseViewRequests(dd);

                               }

                           } catch (JSONException e) {
                               // A malformed reply is only logged, so the list keeps its previous
                               // contents and the user is not told.
                               e.printStackTrace();
                           }

                       }


                   });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads page pageIndex with pageSize items for the query obj, which is first saved as
     * lastRequest.
     */
    private void loadStonesPage(JSONObject obj) {
        lastRequest = obj;
        int size = pageSize;

        String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex, size);
        JsonApi.postJsonChecked(q(), url, obj, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {

                ToastUtils.showToast(context, errorMessage);
            }


            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject response = new JSONObject(successResponse);
                    bidJson = response;

                    // Both lookups throw when "data" or "content" is missing. The catch below then
                    // skips both handlers, although bidJson has already been replaced.
                    JSONObject data = response.getJSONObject("data");
                    JSONObject content = data.getJSONObject("content");


                    // String.matches has to match the whole currentUrl against the pattern; any
                    // other URL has its reply handed to a LoadResultsTask as a string.
                    if (currentUrl.matches(".in:8080/store_web1/api/pktMaster/getStonesViaLazzyLoadingOfSearchCriteriaPage")) {
                        handleSearchResponse(response);

                    } else {

                        LoadResultsTask task = new LoadResultsTask(response.toString());
                        task.execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the user's default terms for this user and shows them as terms-days in offerText,
     * for example terms "A" and days "30" show "A-30".
     */
    private void loadTerms() {
        String baseUrl = ApiUrls.getEBidTermsUserUrl;
        String url = baseUrl + userId;
        JSONObject params = new JSONObject();

        JsonApi.getJson(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                allSelected = false;
            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject responseObj = new JSONObject(successResponse);
                    int status = responseObj.getInt("status");

                    if (status == 200 && responseObj.has("data")) {
                        JSONObject dObj = responseObj.getJSONObject("data");

                        if (dObj.has("terms") && !dObj.isNull("terms")) {
                            defaultTerms = dObj.getString("terms");
                        }

                        if (dObj.has("termsDays") && !dObj.isNull("termsDays")) {
                            defaultTermsDays = dObj.getString("termsDays");
                        }
                        // Both values must be non-empty for allSelected to become true; if either
                        // is empty the flag is left as it was.
                        if (!defaultTerms.isEmpty() && !defaultTermsDays.isEmpty()) {
                            allSelected = true;
                        }

                        // The text is set even when one key was missing, using whatever static
                        // value remains from an earlier load.
                        offerText.setText(defaultTerms + "-" + defaultTermsDays);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Zeroes the WVD fields first so values from an earlier call are never mixed with this reply.
     * calculatedWvd is formatted into the URL together with userId. No progress indicator is
     * shown.
     */
    private void loadWvdAmounts(double calculatedWvd) {
        deductWvdPer = 0;
        rapDiscount = 0;
        totalWvd = 0;
        pendingWvd = 0;
        discountTotal = 0;
        confirmationTotal = 0;
        String baseUrl = ApiUrls.getEstimationWvdUrl;
        String url = String.format(baseUrl, userId, calculatedWvd);
        JSONObject params = new JSONObject();

        JsonApi.getJson(q(), url, params, false,new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject responseObj = new JSONObject(successResponse);
                    int status = responseObj.getInt("status");

                    if (status == 200 && responseObj.has("data")) {
                        JSONObject dObj = responseObj.getJSONObject("data");
                        // Each key is copied only when present and non-null, so a missing key
                        // leaves its field at 0. Note the mapping: WVD_PER goes to rapDiscount and
                        // REMAINING_PER to discountTotal.
                        if (dObj.has("WVD_PER") && !dObj.isNull("WVD_PER")) {
                            rapDiscount = dObj.getDouble("WVD_PER");
                        }

                        if (dObj.has("WVD_AMOUNT") && !dObj.isNull("WVD_AMOUNT")) {
                            totalWvd = dObj.getDouble("WVD_AMOUNT");
                        }
                        if (dObj.has("REMAINING_AMT") && !dObj.isNull("REMAINING_AMT")) {
                            pendingWvd = dObj.getDouble("REMAINING_AMT");
                        }
                        if (dObj.has("REMAINING_PER") && !dObj.isNull("REMAINING_PER")) {
                            discountTotal = dObj.getDouble("REMAINING_PER");
                        }
                        if (dObj.has("DEDUCT_WVD_PER") && !dObj.isNull("DEDUCT_WVD_PER")) {
                            deductWvdPer = dObj.getDouble("DEDUCT_WVD_PER");
                        }
                        if (dObj.has("TOTAL_CONFIRM_AMOUNT") && !dObj.isNull("TOTAL_CONFIRM_AMOUNT")) {
                            confirmationTotal = dObj.getDouble("TOTAL_CONFIRM_AMOUNT");
                        }

                        // Runs only after a status-200 reply with data, using the deduct
                        // percentage, which is 0 if the key was missing.
                        applyDiscount(deductWvdPer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the terms-bid text and stores the "data" string through PrefsStore.setFperNote.
     * Failures are only logged.
     */
    private void saveTerms() {
        String url = ApiUrls.getTermsBidUrl;
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), url, params,true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
            }

            @Override
            public void onSuccess(String successResponse) {

                try {
                    JSONObject responseObj = new JSONObject(successResponse);
                    int status = responseObj.getInt("status");

                    if (status == 200 && responseObj.has("data")) {
                        String data = responseObj.getString("data");
                        PrefsStore.setFperNote(context, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the user's used count and limit first, then builds the hold request from
     * selectedDiscounts. If any selected stone is in the lab, it asks through the lab alert
     * instead of the plain hold dialog.
     */
    private void addSelectedToAlvoRio() {
        String baseUrl = ApiUrls.getShUsedCntUrl;
        String url = baseUrl + userId;
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), url, params,true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onSuccess(String successResponse) {
                try {
                    JSONObject responseObj = new JSONObject(successResponse);
                    int status = responseObj.getInt("status");


                    // Anything other than status 200 ends here with no message, and no dialog or
                    // snackbar is shown.
                    if (status == 200) {
                        if (responseObj.has("data")) {
                            JSONObject dObj = responseObj.getJSONObject("data");
                            if (dObj.has("used") && !dObj.isNull("used")) {
                                lastStatus = dObj.getInt("used");
                            }

                            if (dObj.has("userLimit") && !dObj.isNull("userLimit")) {

                                limitCount = dObj.getInt("userLimit");
                            }
                        }
                        // With nothing selected, the request is not built and a snackbar asks the
                        // user to pick a stone.
                        if (selectedDiscounts.size() > 0) {
                            try {
                                JSONObject postData = new JSONObject();
                                postData.put("userId", userId);
                                boolean isInLab = false;
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < selectedDiscounts.size(); i++) {
                                    // One lab stone is enough to route the whole batch through the
                                    // lab alert. For example, three selected stones with one in
                                    // the lab all go to showLabAlertDialog.
                                    if (selectedDiscounts.get(i).isInLab()) {
                                        isInLab = true;
                                    }
                                    JSONObject oo = new JSONObject();
                                    oo.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                    array.put(oo);

                                }
                                // The array always has one entry per selected stone, so with a
                                // non-empty selection the key is always present.
                                if (array.length() > 0) {
                                    postData.put("listOfJsonObject", array);
                                }

                                if (isInLab) {
                                    // The lab alert gets the prepared postData plus a new empty
                                    // Discount list, not the current selection.
                                    showLabAlertDialog("addToAlvoRio",postData,new ArrayList<Discount>());
                                } else {
                                    showHoldDialog(postData);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar.i0(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Fetches bid terms from getFperNoteBidUrl, replaces bidTermsList and adds every type name to
     * stoneNames, with no bid-screen filter.
     */
    private void loadTypeNames() {
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), ApiUrls.getFperNoteBidUrl,
                params,  true,
                new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
                ToastUtils.showToast(context, errorMessage);

            }

            @Override
            public void onSuccess(String successResponse) {
                Type mType2 = new g6.a_2<BaseModelAPIResponse<BidTermsData>>() {
                }.e();
                BaseModelAPIResponse mData2 = new a6.g_2().b().j(successResponse, mType2);

                if (mData2.getData() != null && mData2.getData().size() > 0) {
                    bidTermsList = mData2.getData();
                    for (int i = 0; i < bidTermsList.size(); i++) {
                        // stoneNames is not cleared before this loop, so names from earlier calls
                        // remain. The de-duplication below then collapses repeats, keeping
                        // first-seen order.
                        stoneNames.add(bidTermsList.get(i).getWebTYPENAME());
                    }

                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(stoneNames);
                    stoneNames.clear();
                    stoneNames.addAll(hashSet);
                }
            }
        });

    }

}
