package app.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.action.ActionDialog;
import app.bid.BidType;
import app.config.ApiUrls;
import app.contract.ResponseCallback;
import app.dialog.PopupDialog;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for bids and demand or revised-price stones. One layout serves both modes, and bidType
 * picks the mode: eBid, or any other value.
 */
public class EBidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    /**
     * Set from getActivity() in onViewCreated. Every method that uses it must run after that
     * point. Because the field is static, it holds the last activity that created this view.
     */
    private static Context appContext;

    static ImageView backIcon;
    static ImageView menuIcon;
    static ImageView searchIcon;
    static ImageView bidIcon;
    static ImageView sortIcon;
    static ImageView filterIcon;
    static ImageView shareIcon;
    static ImageView deleteIcon;
    static ImageView downloadIcon;

    public static String bidTerms;
    public static List<BidTermsData> bidTermsList;
    public static boolean ebidActive;
    public static List<BidTermsData> bidTermsAll;

    TextView headerText;
    LoadingIndicator loadingDialog;
    TextView holdText;
    DownloadManager downloadManager;
    TextView wvdLabel;
    TextView bidTotalText;
    TextView remainingLabel;
    CountDownTimer countDownTimer;
    TextView remainingAmountText;
    PopupDialog infoDialog;
    TextView finalPayableLabel;
    PopupDialog discountDialog;
    TextView finalPayableAmount;
    PopupDialog bidDialog;
    TextView rapRateText;
    TextView discountPercent;
    TextView averagePriceView;
    TextView averageDiscountView;
    TextView commonDiscountAmountText;
    TextView timerText;
    LinearLayout bottomUpLayout;
    LinearLayout summaryLayout;
    LinearLayout bottomBarLayout;
    RelativeLayout badgeLayout;
    RelativeLayout rootLayout;
    ShimmerFrameLayout shimmerLayout;
    String userId;
    RecyclerView recyclerView;
    TextView holdBadge;
    TextView caratText;
    TextView caratsValue;
    TextView finalTctsText;
    TextView selectedCountText;
    TextView finalRapRateText;
    TextView totalAmountText;

    public Dialog errorDialog;

    List<SearchResult> results = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();

    List<String> bidTermTitles = new ArrayList<>();

    double totalCarats = 0, discountPercentValue = 0, finalPriceOrCarat = 0,
            finalTotal = 0, bidAmount = 0, giftTotal = 0, dueSum = 0,
            doubleValue = 0, bidCarat = 0, bidMinimum = 0, bidMaximum = 0,
            discountedTotal = 0, bidSum = 0, discountedAmount = 0,
            adjustedSum = 0, finalRapRate = 0, finalPrice = 0;

    int totalElements = 0, selectedCount = 0, resultIdCounter = 0,
            pageIndex = 0, userHoldLimit = 0, usedHoldCount = 0, lastTotalElements = 0;

    boolean bidSubmitted = false, isNewArrivalFilter = false, isRevisedPriceFilter = false,
            isTwinStoneFilter = false, bidded = false, isInViewFilter = false;

    /**
     * Listens for "deleteViewRequest". It reloads the whole list from scratch rather than removing
     * only the deleted row.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetAll();
        }
    };

    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to position 0 and unchecked. A broadcast without extras
            // therefore unselects the first row.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            setResultSelected(position, isChecked);
        }
    };

    private List<String> saleTermTitles = new ArrayList<>();

    public BidType bidType;

    JSONObject ebidJson;

    /**
     * Reads the user's hold usage and limit first. It then either asks about lab stones or asks
     * for the hold duration directly.
     */
    private void checkUsageAndSubmit() {
        String url = ApiUrls.getShUsedCntUrl + userId;

        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Nothing happens unless the body carries status 200. Any other status, and
                    // onFailure, end quietly with no message to the user.
                    if (json.getInt("status") == 200) {
                        if (json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            // An absent or null "used" or "userLimit" keeps the value from the
                            // last call. Both start at 0.
                            if (data.has("used") && !data.isNull("used")) {
                                usedHoldCount = data.getInt("used");
                            }
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                userHoldLimit = data.getInt("userLimit");
                            }
                        }
                        // The stone list is checked only after the usage call succeeds. An empty
                        // selection costs a network round trip before the snackbar shows.
                        if (discounts.size() > 0) {
                            JSONObject reqObj = new JSONObject();
                            try {
                                reqObj.put("userId", userId);
                                JSONArray jsArr = new JSONArray();
                                boolean isInLab = false;
                                for (int i = 0; i < discounts.size(); i++) {
                                    // If even one selected stone is in a lab, the whole request
                                    // goes through the lab alert instead of the duration dialog.
                                    if (discounts.get(i).isInLab()) {
                                        isInLab = true;
                                    }
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                                    jsArr.put(jsonObject);
                                }
                                // This is always true here, since discounts is non-empty. The
                                // guard only matters if the loop ever starts skipping entries.
                                if (jsArr.length() > 0) {
                                    reqObj.put("listOfJsonObject", jsArr);
                                }
                                if (isInLab) {
                                    showLabAlertDialog("addToAlvoRio", reqObj, new ArrayList<>());
                                } else {
                                    showHoldDurationDialog(reqObj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_demand_and_revised_price_list, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (downloadReceiver != null) {
            // This pairs with the registerReceiver in onViewCreated on the same appContext. Both
            // must use the same context, or the unregister throws IllegalArgumentException.
            appContext.unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These pair with the registrations in onResume, so the row broadcasts reach only a
        // visible fragment.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(viewStoneReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(itemCheckReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(filterReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discountListReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(placeOfferReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(bidUpdateReceiver);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        if (bidDialog != null && bidDialog.isShowing()) {
            bidDialog.dismiss();
        }
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
        }
    }

    /**
     * Lists the day options for one term. The name is matched case-insensitively, and each
     * matching entry adds one action. If nothing matches, the dialog has no choices.
     */
    public void showTermDaysDialog(String termName) {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermDaysTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsList.size() > 0) {
            for (int i = 0; i < bidTermsList.size(); i++) {
                if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(termName)) {
                    dialog.addAction(bidTermsList.get(i).getWebTYPEDAYS());
                }
            }
        }
        // The chosen day count is handled together with termName by TermDaysClickListener.
        dialog.setActionListener(new TermDaysClickListener(this, termName));
        dialog.show();
    }

    public void showBidTermDialog() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermMsg));
        if (bidTermTitles.size() > 0) {
            for (int i = 0; i < bidTermTitles.size(); i++) {
                dialog.addAction(bidTermTitles.get(i));
            }
        }
        dialog.setActionListener(new ActionDialog.OnActionListener() {
            @Override
            public void onCancel(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onActionClick(ActionDialog actionDialog, ActionDialog.Action action, int position) {
                // The second step of the bid-term flow: choosing a term title opens that term's
                // day choices.
                showTermDaysDialog(action.text);
            }
        });
        dialog.show();
    }

    public void showSaleTermDaysDialog(String termName) {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermDaysTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsAll.size() > 0) {
            for (int i = 0; i < bidTermsAll.size(); i++) {
                if (bidTermsAll.get(i).getWebTYPENAME().equalsIgnoreCase(termName)) {
                    // The sale type code rides along as the action value. It is read back as
                    // action.value in the click handler.
                    dialog.addCodedAction(bidTermsAll.get(i).getWebTYPEDAYS(), bidTermsAll.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setActionListener(new ActionDialog.OnActionListener() {
            @Override
            public void onCancel(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onActionClick(ActionDialog actionDialog, ActionDialog.Action action, int position) {
                // Sends the code, the term name and the visible day text together. All three come
                // from the same dialog entry.
                submitSaleTerm(action.value.toString(), termName, action.text);
            }
        });
        dialog.show();
    }

    public void showSaleTermDialog() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermMsg));
        if (saleTermTitles.size() > 0) {
            for (int i = 0; i < saleTermTitles.size(); i++) {
                dialog.addAction(saleTermTitles.get(i));
            }
        }
        dialog.setActionListener(new ActionDialog.OnActionListener() {
            @Override
            public void onCancel(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onActionClick(ActionDialog actionDialog, ActionDialog.Action action, int position) {
                showSaleTermDaysDialog(action.text);
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // The filter icon shows whether a saved filter string exists. Any non-empty value counts
        // as a filter.
        String filterJson = PrefsStore.getRevisedFilterObject(appContext);
        if (filterJson != null && !filterJson.isEmpty()) {
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter_selected);
            }
        } else {
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter);
            }
        }

        // BidType.valueOf needs an enum constant named exactly "eBid", or it throws. bidType must
        // be set before onResume, because unlike in onViewCreated it is not null-checked here.
        if (bidType.equals(BidType.valueOf("eBid"))) {
            ((MainActivity) getActivity()).setBackPressHandler(this);
            bottomBarLayout.setVisibility(View.GONE);
        }

        if (!bidType.equals(BidType.valueOf("eBid"))) {
            ((MainActivity) appContext).setBackArrowMode(false);
            bottomBarLayout.setVisibility(View.VISIBLE);
        }

        LocalBroadcastManager.getInstance(appContext).registerReceiver(viewStoneReceiver, new IntentFilter("stoneDemandInfoClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(itemCheckReceiver, new IntentFilter("checkDemandClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("revisedFilterClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(discountListReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver, new IntentFilter("deleteViewRequest"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(placeOfferReceiver, new IntentFilter("bidActionClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(bidUpdateReceiver, new IntentFilter("bidDeleteClick"));

        // Stops any timer left from the last visible period. In eBid mode the countdown is started
        // by loadCountdown in onViewCreated.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (bidSubmitted) {
            // After a submit, the count from before the submit is restored, so the header total
            // matches the list the user last saw.
            totalElements = lastTotalElements;
            if (sortIcon != null) {
                sortIcon.setVisibility(View.GONE);
            }
            if (filterIcon != null) {
                filterIcon.setVisibility(View.GONE);
            }
            // While submitted bids are shown, sort, filter and the badge are hidden and the icon
            // shows the "bidded" pressed state.
            bidIcon.setImageResource(R.drawable.ic_bidded_click);
            badgeLayout.setVisibility(View.GONE);
        } else {
            if (sortIcon != null) {
                sortIcon.setVisibility(View.VISIBLE);
            }
            if (filterIcon != null) {
                filterIcon.setVisibility(View.VISIBLE);
            }
            // bidded picks between the "has bids" and the plain "my bid" icon when the normal list
            // is shown.
            if (bidded) {
                bidIcon.setImageResource(R.drawable.ic_bidded);
            } else {
                bidIcon.setImageResource(R.drawable.ic_mybid);
            }
            badgeLayout.setVisibility(View.VISIBLE);
        }
        loadSelectedTerm();
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Clears all filters, selection, totals and views, then reloads. Every counter must be zero
     * before the load at the end, because loadStones is called with pageIndex 0.
     */
    public void resetAll() {
        isRevisedPriceFilter = false;
        isInViewFilter = false;
        isTwinStoneFilter = false;
        isNewArrivalFilter = false;

        // Dropping the recycled views keeps stale rows from reappearing before the new data binds.
        recyclerView.removeAllViewsInLayout();
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setVisibility(View.GONE);

        DialogHelper.showProgressDialog(getActivity());

        pageIndex = 0;
        selectedCount = 0;
        discountPercentValue = 0;
        finalPriceOrCarat = 0;
        totalCarats = 0;
        finalPrice = 0;
        bidSum = 0;
        finalTotal = 0;
        bidAmount = 0;
        totalElements = 0;
        resultIdCounter = 0;
        results.clear();
        allResults.clear();
        discounts.clear();
        bidResults.clear();
        bidSubmitted = false;
        giftTotal = 0;
        dueSum = 0;
        doubleValue = 0;
        bidCarat = 0;
        bidMinimum = 0;
        bidMaximum = 0;
        discountedTotal = 0;
        discountedAmount = 0;
        adjustedSum = 0;
        finalRapRate = 0;

        // The visible totals are reset to match the zeroed fields. For example, the selected count
        // shows 0 and the amounts show "$0".
        averagePriceView.setText("$" + 0);
        discountPercent.setText("0%");
        averageDiscountView.setText("0");
        commonDiscountAmountText.setText("0");
        selectedCountText.setText(String.valueOf(selectedCount));
        finalTctsText.setText("0");
        caratsValue.setText("0");
        finalRapRateText.setText("0");
        caratText.setText("0");
        holdBadge.setText("0");
        summaryLayout.setVisibility(View.GONE);
        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        bidTotalText.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingAmountText.setText("$0");
        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableAmount.setText("$0");
        bidIcon.setImageResource(R.drawable.ic_mybid);

        deleteIcon.setVisibility(View.GONE);
        sortIcon.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);

        loadMyBidStatus();
        loadTermsAndFee();
        updateTitle();

        String filterJson = PrefsStore.getRevisedFilterObject(appContext);
        JSONObject ebidJsonTemp = ebidJson;
        String ebidString = "";
        if (ebidJsonTemp != null) {
            ebidString = ebidJsonTemp.toString();
        }

        // Data source priority: a saved filter first, then ebidJson, then the unfiltered first
        // page. eBid mode loads stone content; the other mode loads saved discounts.
        if (filterJson != null && !filterJson.isEmpty()) {
            try {
                if (bidType.equals(BidType.valueOf("eBid"))) {
                    JSONObject jsonObject = new JSONObject(filterJson);
                    loadStoneContent(jsonObject);
                } else {
                    JSONObject jsonObject = new JSONObject(filterJson);
                    loadSavedDiscounts(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ebidString != null && !ebidString.isEmpty()) {
            try {
                if (bidType.equals(BidType.valueOf("eBid"))) {
                    JSONObject jsonObject2 = new JSONObject(ebidString);
                    loadStoneContent(jsonObject2);
                } else {
                    JSONObject jsonObject = new JSONObject(ebidString);
                    loadSavedDiscounts(jsonObject);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            loadStones(pageIndex, false, bidSubmitted, false);
            // Clears the stored filter, so the next onResume shows the plain filter icon.
            PrefsStore.setRevisedFilterObject(appContext, "");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        appContext = getActivity();
        DialogHelper.setAppLocale(getActivity());
        loadingDialog = new LoadingIndicator(appContext);
        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Receives completion of system downloads for as long as the fragment exists. It is
        // unregistered in onDestroy, not onPause.
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Views must be bound before listeners, refreshViews and the recycler setup use them.
        bindViews(view);
        bindClickListeners();
        refreshViews();
        setupRecycler();

        // Only eBid mode checks bid status and runs the countdown. Bid status is skipped once bids
        // are submitted.
        if (bidType != null && bidType.equals(BidType.valueOf("eBid"))) {
            if (!bidSubmitted) {
                loadMyBidStatus();
            }
            loadCountdown();
        }
        loadBidTerms();
        showTerms();
        submitOtherData("User opened E-Bid");
    }

    public void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void handleBack() {
        // Back with no saved filter leaves the screen. Back with a filter clears it and reloads
        // the full list.
        String filterJson = PrefsStore.getRevisedFilterObject(appContext);
        if (filterJson == null || filterJson.isEmpty()) {
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter);
            }
            // The handler is cleared before delegating, so onBackPressed does not route straight
            // back into handleBack.
            MainActivity.backPressHandler = null;
            ((MainActivity) appContext).onBackPressed();
        } else {
            PrefsStore.setRevisedFilterObject(appContext, "");
            resetAll();
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter_selected);
            }
        }
    }

    public void showErrorDialog(Activity activity) {
        // A finishing or absent activity cannot host a dialog. Showing one would throw a window
        // leak or bad token error.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        errorDialog = new Dialog(activity);
        errorDialog.setContentView(R.layout.error_dialog);
        // The dialog can only be closed with its OK button. Back and outside taps are ignored.
        errorDialog.setCancelable(false);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = errorDialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.gravity = Gravity.CENTER;
        windowManagerParams.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowManagerParams.dimAmount = 0.8f;
        window.setAttributes(windowManagerParams);

        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        errorDialog.show();

        ((TextView) errorDialog.findViewById(R.id.txtOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorDialog();
            }
        });
    }

    /**
     * Returns null instead of throwing when parsing fails, so callers must check for null.
     */
    protected Uri parseUri(String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
