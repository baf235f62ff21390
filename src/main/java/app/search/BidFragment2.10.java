/*
 * Shows a paged list of stones for several bid modes, with running totals, filters, bid-term
 * pickers and menu actions. resetFilters clears every flag, counter, total and list, then reloads
 * either from the saved filter, from cachedJson, or from a default search. loadStones builds a
 * POST body from the active filter flags and hands the response to parseResults. fetchBidTerms
 * loads the user's terms and switches the lock-dependent icons. Many views and menu items are
 * static, so they are shared by all instances, and appContext must be set before any method here
 * runs. C0 and N0 cancel the timer, unregister receivers and close popups.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.action.ActionDialog;
import app.adapter.StoneBidAdapter;
import app.config.ApiUrls;
import app.filter.DiamondFilterSheet;
import app.model.BidType2;
import app.network.ResponseCallback;
import app.popup.PopupDialog;
import app.session.PrefsStore;
import app.showcase.ShowcaseSequence;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    public static boolean bidFeeEnabled = false;
    public static List<BidTermsData> allBidTerms;
    /**
     * Assigned in P0 to the filter menu item for the revisedPrice and eBid modes.
     */
    static MenuItem bidMenu;
    /**
     * P0 stores the my-demand menu item in filterMenuItem, so L0's e_bid case shows the my-demand
     * entry and hides eBidMenuItem, and the my_deamand case does the reverse.
     */
    static MenuItem filterMenuItem, eBidMenuItem, sortMenuItem;
    static ImageView viewRequestIcon, accountIcon, myBidIcon, certificateIcon, editTermIcon, clearFilterIcon, filterIcon2, availableIcon, closeIcon, cartIcon2;
    /**
     * Static context used for resources, preferences, toasts and receiver unregistration; every
     * method in this class dereferences it.
     */
    private static Context appContext;
    static TextView timerText, discountLabel, avgLabel, termsText, bidLinkText;
    /**
     * Acts as a guard in L0: once it is true, further filter taps return true without opening
     * another filter sheet.
     */
    public static boolean hasDiscountChange = false;
    /**
     * Searched by term name in showTermDaysDialog to collect the day options for the chosen term.
     */
    public static List<BidTermsData> bidTermsList;
    public static ShowcaseSequence bidCache;
    /**
     * loadStones declares its own local path, so that method never reads or writes this field.
     */
    String path = "";
    boolean isDemandTab = false;
    boolean hasFilterP = false, isBidClosed = false;
    boolean isNewArrivalFilter = false, isRevisedPriceFilter = false, isTwinStoneFilter = false, isSoldFilter = false;
    /**
     * pageIndex2 is the page passed to each load. pageSize, 50 rows by default, is used only in
     * the non-eBid page URL; the e_bid menu action sets it back to 50.
     */
    int pageIndex = 0, itemCount = 0, resultIdCounter = 0, pageIndex2 = 0, pageSize = 50;
    /**
     * resetFilters zeroes every one of these totals before a reload, so the summary always starts
     * from an empty selection.
     */
    double grossWeight = 0, discountPercent = 0, goldWeight = 0, averageDiscount = 0, totalValue = 0, remainingAmount = 0, finalAmount = 0, adjustedTotal = 0, discountTotal = 0, discountAmount = 0, avgDiscount2 = 0, avgRate = 0, finalAmount2 = 0, adjustAmount = 0, discountPercent2 = 0, cgstAmount = 0;
    double averageDiscount2 = 0.0d;
    double averageRate = 0;
    TextView emptyText, soldText;
    TextView fluorescenceText;
    TextView wvdLabel, wvdValue, remainingLabel, remainingValue, payableLabel, finalPayableText;
    TextView countText, discountPercentText, amountText, averageDiscountText, pricePerCaratText, totalDiscountText, totalWeightText, itemCountText, amountTotalText;
    RelativeLayout rootLayout;
    LinearLayout summaryLayout;
    StoneBidAdapter stoneAdapter;
    CountDownTimer countDownTimer;
    JSONObject cachedJson;
    RecyclerView recyclerView;
    private BidTermsData currentBidTerms;
    String userId;
    BidType2 bidType;
    /**
     * Row lists; the e_bid and my_deamand actions replace them with new empty lists instead of
     * clearing them.
     */
    List<SearchResult> searchResults2 = new ArrayList<>(), searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    /**
     * Selected entries; their getRequestId values form the delete payload in L0.
     */
    List<Discount> discounts = new ArrayList<>();
    /**
     * Term names offered by showBidTermsDialog; a chosen name must match a getWebTYPENAME in
     * bidTermsList for any day options to appear.
     */
    List<String> bidTermNames = new ArrayList<>();
    // Declare decimal formatter
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");
    /**
     * Forwards a local broadcast to onItemChecked. A missing itemPosition extra falls back to row
     * 0, and a missing itemCheckedOrNot extra falls back to unchecked. N0 unregisters this
     * receiver.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean itemCheck = intent.getBooleanExtra("itemCheckedOrNot", false);
            onItemChecked(itemPosition, itemCheck);
        }
    };
    /**
     * fetchBidTerms opens the term picker only when this list and allBidTerms are both non-empty.
     */
    private List<String> bidTypeNames = new ArrayList<>();
    /**
     * N0 dismisses each of these if it is showing.
     */
    PopupDialog loadTask, pollTask, discountDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.rbidfragment, container, false);
    }

    /**
     * Cancels the countdown so no further ticks run. It then unregisters downloadReceiver through
     * appContext.unregisterReceiver, a context-level registration rather than a
     * LocalBroadcastManager one. Each step is guarded by a null check.
     */
    @Override
    public void C0() {
        super.C0();
        if (countDownTimer != null)
            countDownTimer.cancel();

        if (downloadReceiver != null) {
            appContext.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Shows term days options dialog
     */
    public void showTermDaysDialog(String selectedTerm) {
        ActionDialog actionDialog = new ActionDialog(appContext);
        actionDialog.setTitleText(appContext.getResources().getString(R.string.rbidTermDaysTitle));
        actionDialog.setMessageText(appContext.getResources().getString(R.string.ebidTermDaysMsg));

        if (bidTermsList.size() > 0) {
            for (int i = 0; i < bidTermsList.size(); i++) {
                if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(selectedTerm)) {
                    actionDialog.addItem(bidTermsList.get(i).getWebTYPEDAYS());
                }
            }
        }

        actionDialog.setListener(new ConfirmDialogListener(this, selectedTerm));
        actionDialog.show();

    }

    /**
     * First step of term selection: offers each name in bidTermNames, and picking one opens
     * showTermDaysDialog with the item's text. Cancelling only dismisses the dialog.
     */
    public void showBidTermsDialog() {
        ActionDialog actionDialog = new ActionDialog(appContext);
        actionDialog.setTitleText(appContext.getResources().getString(R.string.rbidTermTitle));
        actionDialog.setMessageText(appContext.getResources().getString(R.string.ebidTermMsg));

        if (bidTermNames.size() > 0) {
            for (int i = 0; i < bidTermNames.size(); i++) {
                actionDialog.addItem(bidTermNames.get(i));
            }
        }

        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                showTermDaysDialog(item.text);
            }

            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }
        });
        actionDialog.show();
    }

    /* ---------------- RESET FILTERS ---------------- */
    public void resetFilters() {
        isRevisedPriceFilter = false;
        isTwinStoneFilter = false;
        isNewArrivalFilter = false;
        isSoldFilter = false;
        hasFilterP = false;
        // Drops the current child views so rows from the previous result set are not left on
        // screen.
        recyclerView.removeAllViewsInLayout();
        recyclerView.getRecycledViewPool().b();
        recyclerView.setVisibility(View.GONE);
        DialogHelper.showProgressDialog(q());
        pageIndex2 = 0;
        itemCount = 0;
        discountPercent = 0;
        goldWeight = 0;
        grossWeight = 0;
        averageRate = 0;
        discountPercent2 = 0;
        averageDiscount = 0;
        totalValue = 0;
        pageIndex = 0;
        resultIdCounter = 0;
        searchResults.clear();
        searchResults2.clear();
        discounts.clear();
        bidResults.clear();
        isBidClosed = false;

        remainingAmount = 0;
        finalAmount = 0;
        adjustedTotal = 0;
        discountTotal = 0;
        discountAmount = 0;
        avgDiscount2 = 0;
        avgRate = 0;
        adjustAmount = 0;
        cgstAmount = 0;
        averageDiscount2 = 0;

        discountPercentText.setText("$0");
        amountText.setText("0%");
        discountLabel.setText("0");
        avgLabel.setText("0");

        // itemCount was set to 0 a few lines above, so this always shows "0".
        itemCountText.setText(String.valueOf(itemCount));
        totalWeightText.setText("0");
        totalDiscountText.setText("0");
        amountTotalText.setText("0");
        pricePerCaratText.setText("0");
        averageDiscountText.setText("0");

        summaryLayout.setVisibility(View.GONE);

        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        wvdValue.setText("$0");

        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingValue.setText("$0");

        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");

        myBidIcon.setImageResource(R.drawable.ic_mybid);

        // Bid status, terms and tab title are refreshed before the stones are reloaded.
        fetchMyBidStatus();

        loadTerms();

        updateTabTitle();

        // Step 1: Check saved filter
        String ebidFilter = PrefsStore.getRevisedFilterObject(appContext);
        // Becomes an empty string when cachedJson is null, which makes step 2 skip straight to the
        // default search.
        String cachedStr = (cachedJson != null) ? cachedJson.toString() : "";

        if (ebidFilter != null && !ebidFilter.isEmpty()) {
            try {
                JSONObject filterJson = new JSONObject(ebidFilter);

                // eBid mode loads through loadStonePage; every other mode loads through
                // fetchStones.
                if (bidType.equals(BidType2.valueOf("eBid"))) {
                    loadStonePage(filterJson);
                } else {
                    fetchStones(filterJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // Step 2: Check cached fallback
        if (cachedStr != null && !cachedStr.isEmpty()) {
            try {
                JSONObject cachedJsonObj = new JSONObject(cachedStr);

                if (bidType.equals(BidType2.valueOf("eBid"))) {
                    loadStonePage(cachedJsonObj);
                } else {
                    fetchStones(cachedJsonObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // Step 3: Fallback to default search
        searchResults.clear();
        filterIcon2.setImageResource(R.drawable.ic_filter);
        loadSearchResults(pageIndex2, false, isBidClosed, false);
        PrefsStore.setRevisedFilterObject(appContext, "");
    }

    @Override
    public boolean L0(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                // The item counts as handled even when the filter sheet is already open.
                if (hasDiscountChange)
                    return true;
                if (NetworkUtil.isNetworkAvailable(appContext)) {
                    hasDiscountChange = true;
                    // Tells the filter sheet whether the fragment is in eBid mode.
                    boolean isEbid = bidType.equals(BidType2.valueOf("eBid"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEbid", isEbid);

                    DiamondFilterSheet dialog = new DiamondFilterSheet();
                    dialog.F1(bundle);
                    dialog.m2(F(), dialog.Z());
                } else {
                    // A duration of 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), 1).show();
                }
                return true;
            // This item is consumed with no action.
            case R.id.ic_ebid_setting:

                return true;
            case R.id.e_bid:
                // Restarts from page 0 with 50 rows and gives the adapter a new empty list before
                // dropping the fragment's reference to that adapter.
                pageIndex2 = 0;
                pageSize = 50;
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                stoneAdapter.setItems(searchResults);
                stoneAdapter = null;
                loadSearchResults(pageIndex2, true, isBidClosed, false);
                filterMenuItem.setVisible(true);
                eBidMenuItem.setVisible(false);
                return true;
            case R.id.my_deamand:
                // Unlike e_bid, this keeps both the adapter and the current pageSize, and passes
                // true as the final argument.
                pageIndex2 = 0;
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                stoneAdapter.setItems(searchResults);
                loadSearchResults(pageIndex2, true, false, true);
                eBidMenuItem.setVisible(true);
                filterMenuItem.setVisible(false);
                return true;
            // Sends the selected request ids as {"listOfJsonObject":[{"id":7},{"id":9}]} for two
            // selections with ids 7 and 9. The key is always added here because the size check
            // above guarantees at least one entry. With no selection, a snackbar is shown instead.
            case R.id.action_delete:
                if (NetworkUtil.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            JSONArray itemsArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject obj = new JSONObject();
                                obj.put("id", discounts.get(i).getRequestId());
                                itemsArray.put(obj);
                            }
                            if (itemsArray.length() > 0)
                                jsonObject.put("listOfJsonObject", itemsArray);

                            // The payload is only handed to a confirmation dialog at this point.
                            showDeleteDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), BaseTransientBottomBar.LENGTH_SHORT).W();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), 1).show();
                }
                return true;
        }

        return super.L0(item);
    }

    @Override
    public void N0() {
        super.N0();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(viewReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(itemCheckReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(filterReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(cartReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discountReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(bidReceiver);
        if (countDownTimer != null)
            countDownTimer.cancel();

        if (pollTask != null) {
            if (pollTask.isShowing())
                pollTask.dismiss();
        }

        if (loadTask != null) {
            if (loadTask.isShowing())
                loadTask.dismiss();
        }

        if (discountDialog != null) {
            if (discountDialog.isShowing())
                discountDialog.dismiss();
        }
    }

    @Override
    public void P0(Menu menu) {
        if (bidType != null) {

            MenuItem myDemandItem = menu.findItem(R.id.my_deamand);
            MenuItem filterItem = menu.findItem(R.id.action_filter);
            MenuItem eBidItem = menu.findItem(R.id.e_bid);
            MenuItem sortItem = menu.findItem(R.id.ic_ebid_setting);

            if (bidType.equals(BidType2.valueOf("revisedPrice"))) {
                bidMenu = filterItem;
                filterItem.setVisible(true);
                myDemandItem.setVisible(false);
            } else if (bidType.equals(BidType2.valueOf("userViewRequest"))) {
                MenuItem deleteItem = menu.findItem(R.id.action_delete);
                deleteItem.setVisible(false);
                myDemandItem.setVisible(false);
            } else if (bidType.equals(BidType2.valueOf("eBid"))) {

                if (!bidType.equals(BidType2.valueOf("newArrival"))) {
                    filterMenuItem = myDemandItem;
                    eBidMenuItem = eBidItem;
                    sortMenuItem = sortItem;
                    myDemandItem.setVisible(true);
                } else {
                    myDemandItem.setVisible(false);
                }

                bidMenu = filterItem;
                sortItem.setVisible(true);
                filterItem.setVisible(true);
            }

            // The tutorial runs at most once per pending flag: the flag is cleared before
            // showTutorial runs, so preparing the menu again does not repeat it.
            if (!PrefsStore.isTutorialShown(appContext)) {
                if (PrefsStore.isTutorialPending(appContext)) {
                    PrefsStore.setTutorialPending(appContext, false);
                    showTutorial();
                }
            }
        }
    }

    /**
     * Requests the user's terms with userId appended to the URL. On status 200 it builds a fresh
     * BidTermsData and copies each field only when the key is present and non-null, so missing
     * keys leave that field at its default. Failures are ignored.
     */
    private void fetchBidTerms() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(q(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "status" is absent; the catch below then prints the error
                    // and nothing else happens.
                    if (jsonObject.getInt("status") == 200) {
                        currentBidTerms = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                            if (jsonObject1.has("is_CHARGE") && !jsonObject1.isNull("is_CHARGE")) {
                                boolean isCHARGE = jsonObject1.getBoolean("is_CHARGE");
                                currentBidTerms.setIsCHARGE(isCHARGE);
                            }

                            if (jsonObject1.has("sale_TYPE") && !jsonObject1.isNull("sale_TYPE")) {
                                String saleTYPE = jsonObject1.getString("sale_TYPE");
                                currentBidTerms.setSaleTYPE(saleTYPE);
                            }

                            if (jsonObject1.has("sale_TYPE_CODE") && !jsonObject1.isNull("sale_TYPE_CODE")) {
                                String saleTYPECODE = jsonObject1.getString("sale_TYPE_CODE");
                                currentBidTerms.setSaleTYPECODE(saleTYPECODE);
                            }

                            if (jsonObject1.has("sale_TYPE_VALUE") && !jsonObject1.isNull("sale_TYPE_VALUE")) {
                                String saleTYPEVALUE = jsonObject1.getString("sale_TYPE_VALUE");
                                currentBidTerms.setSaleTYPEVALUE(saleTYPEVALUE);
                            }

                            if (jsonObject1.has("webIsConfirmScr") && !jsonObject1.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = jsonObject1.getBoolean("webIsConfirmScr");
                                currentBidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }

                            if (jsonObject1.has("webIsBidScr") && !jsonObject1.isNull("webIsBidScr")) {
                                boolean webIsBidScr = jsonObject1.getBoolean("webIsBidScr");
                                currentBidTerms.setWebIsBidScr(webIsBidScr);
                            }

                            if (jsonObject1.has("web_TYPE_DAYS") && !jsonObject1.isNull("web_TYPE_DAYS")) {
                                String webTYPEDAYS = jsonObject1.getString("web_TYPE_DAYS");
                                currentBidTerms.setWebTYPEDAYS(webTYPEDAYS);
                            }

                            if (jsonObject1.has("web_TYPE_NAME") && !jsonObject1.isNull("web_TYPE_NAME")) {
                                String webTYPENAME = jsonObject1.getString("web_TYPE_NAME");
                                currentBidTerms.setWebTYPENAME(webTYPENAME);
                            }

                            // A locked account shows the certificate and cart icons and hides the
                            // edit icon and terms text. An unlocked account, or a response with no
                            // isLock value, does the opposite and also makes bidLinkText
                            // non-clickable.
                            if (jsonObject1.has("isLock") && !jsonObject1.isNull("isLock")) {
                                if (jsonObject1.getBoolean("isLock")) {
                                    certificateIcon.setVisibility(View.VISIBLE);
                                    cartIcon2.setVisibility(View.VISIBLE);
                                    editTermIcon.setVisibility(View.GONE);
                                    termsText.setVisibility(View.GONE);

                                } else {
                                    cartIcon2.setVisibility(View.GONE);
                                    certificateIcon.setVisibility(View.GONE);
                                    editTermIcon.setVisibility(View.VISIBLE);
                                    termsText.setVisibility(View.VISIBLE);
                                    bidLinkText.setClickable(false);
                                }
                            } else {
                                cartIcon2.setVisibility(View.GONE);
                                certificateIcon.setVisibility(View.GONE);
                                editTermIcon.setVisibility(View.VISIBLE);
                                termsText.setVisibility(View.VISIBLE);
                                bidLinkText.setClickable(false);
                            }
                        }
                    }

                    // Still null only when the status was not 200 and no earlier call had set
                    // currentBidTerms.
                    if (currentBidTerms == null) {
                        if (allBidTerms.size() > 0 && bidTypeNames.size() > 0) {
                            showBidTermsDialog();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
        // Called after getJson is issued and outside the callback, so it does not wait for this
        // response.
        loadBidTerms();
    }

    /**
     * Does nothing when bidType is null. The body always carries userId and includes each filter
     * flag only when that flag is true; false flags are omitted rather than sent as false. A
     * my-demand load also sets isDemandTab.
     */
    private void loadStones(int page, boolean isGetApi, boolean isEbid, boolean isMyDemand) {
        if (bidType != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("userId", userId);

                if (isNewArrivalFilter)
                    params.put("isNewArrivalFilter", true);

                if (isTwinStoneFilter)
                    params.put("isTwinStoneFilter", true);

                if (isRevisedPriceFilter)
                    params.put("isRevisedPriceFilter", true);

                if (isSoldFilter)
                    params.put("isSoldFilter", true);

                if (isMyDemand) {
                    params.put("isMyDemand", true);
                    isDemandTab = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // userId is URI-encoded for the URL path but sent unencoded in the JSON body.
            String encodedUserId = Uri.encode(userId);
            // eBid mode ignores the page argument and always requests page 0 with 500 rows and a
            // trailing true. Otherwise the given page and pageSize are used, for example page 2
            // with 50 rows.
            String path = isEbid
                    ? String.format(ApiUrls.getEbidStonesPageMobileUrl, encodedUserId, 0, 500, true)
                    : String.format(ApiUrls.getEbidStonesPageUrl, encodedUserId, page, pageSize);

            JsonApi.postJsonChecked(q(), path, params, isGetApi, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The eBid and my-demand flags are passed on so parseResults handles the
                    // response the same way the request was built.
                    parseResults(response, isEbid, isMyDemand);
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.showToast(appContext, message);
                }
            });
        }
    }
}
