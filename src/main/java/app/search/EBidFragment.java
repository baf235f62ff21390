package app.search;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import app.adapter.EBidAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.Logger;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.StoneDetailAdapter;
import app.session.SessionManager;
import app.util.PaginationListener;
import java.util.HashMap;
import android.os.Bundle;
import app.model.SearchType;
import app.util.LoadingIndicator;
import java.text.DecimalFormat;
import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.snackbar.Snackbar;
import app.action.ActionDialog;
import app.bid.BidType;
import app.contract.ResponseCallback;
import app.dialog.PopupDialog;
import android.os.Build;
import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import app.action.FperSettingAltDialog;
import app.filter.DiamondFilterSheet;
import model.BidType2;
import app.util.PermissionHelper3;
import widget.PopupDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.EditText;

public class EBidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    public static final String TAG = "o";
    private static Context appContext;
    String userId;
    String defaultDuration = "30 minutes";
    private static final String[] SALE_DURATIONS = new String[]{"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    Button confirmButton, cancelButton;
    Handler handler;
    List<SearchResult> results = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    List<String> bidTermTitles = new ArrayList<>();
    ArrayList<Long> downloadIds = new ArrayList<>();
    TextView changeTermText, selectedTermText;
    TextView clearText, bidTotalText, ratioText, discountLabel;
    int totalElements = 0;
    int pageIndex = 0, pageSize = 50;
    static ImageView clearIcon, refreshIcon, breakOutIcon, cartIcon, wvdInfoIcon, shareIcon, downloadIcon,
            selectAllIcon, changeTermIcon, termInfoIcon, bidIcon, lockTermIcon, lockTermUpIcon, changeTermUpIcon,
            sortIcon, noFilterIcon, filterIcon, newArrivalIcon, twinStoneIcon, inViewIcon, revisedPriceIcon;
    boolean bidSubmitted = false;
    public BidType2 viewMode;
    JSONObject bidResponseObject, filterJson;
    JSONObject pendingRequest, ebidJson;
    boolean isNewArrivalFilter = false, isRevisedPriceFilter = false, isTwinStoneFilter = false, bidded = false, isInViewFilter = false;
    EBidAdapter resultAdapter2;

    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    public static String bidTerms = "", bidTermsDays = "";
    public static boolean dataLoaded = false;
    public static boolean bidFeeEnabled = false, termsLoaded = false;
    public static List<BidTermsData> bidTermsAll = new ArrayList<>();
    private BidTermsData selectedTerm;
    private List<String> savedDiscountNames = new ArrayList<>();

    public EBidFragment() {

    }

    @SuppressLint("ValidFragment")
    public EBidFragment(BidType2 viewType) {
        this.viewMode = viewType;
    }

    public EBidFragment(BidType2 viewMode, JSONObject pendingRequest, JSONObject ebidJson) {
        this.viewMode = viewMode;
        this.pendingRequest = pendingRequest;
        this.ebidJson = ebidJson;
    }

    /**
     * Returns the sale value of the first term matching both name and days, ignoring case. Yields
     * 0 when the list is empty, nothing matches, or the value does not parse, so 0 cannot be told
     * apart from a real zero.
     */
    public static double getSaleValue(String webTypeName, String webTypeDays) {
        double saleValue = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(webTypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(webTypeDays)) {
                        saleValue = Double.parseDouble(bidTermsList.get(i).getSaleTYPEVALUE());
                        return saleValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleValue;
    }

    // Charged terms are returned as negative values.
    public static double getSignedSaleValue(String webTypeName, String webTypeDays) {
        double saleValue = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(webTypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(webTypeDays)) {
                        String sign = bidTermsList.get(i).getSaleTYPEVALUE();
                        if (bidTermsList.get(i).getIsCHARGE()){
                            sign= "-"+sign;
                        }
                        saleValue = Double.parseDouble(sign);
                        return saleValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleValue;
    }

    private void loadBidTerms() {
        String url = ApiUrls.getTermsBidUrl;
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonResponse) {

                Type typeObject = new g6.a_2<BaseModelAPIResponse<BidTermsData>>() {
                }.e();
                BaseModelAPIResponse<BidTermsData> response = new a6.g_2().b().j(jsonResponse, typeObject);
                // A null or empty data list leaves the previous bidTermsList and titles untouched.
                if (response.getData() != null && response.getData().size() > 0) {
                    // bidTermsList is static, so the loaded terms are shared with every instance
                    // and with the static lookups below.
                    bidTermsList = response.getData();
                    for (int i = 0; i < bidTermsList.size(); i++) {
                        bidTermTitles.add(bidTermsList.get(i).getWebTYPENAME());
                    }
                    // Drop duplicate titles while keeping their order
                    LinkedHashSet<String> hashSet = new LinkedHashSet<String>(bidTermTitles);
                    bidTermTitles.clear();
                    bidTermTitles.addAll(hashSet);
                }

            }

            @Override
            public void onError(String message) {
                Logger.log(TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(EBidFragment.appContext, message);
            }
        });
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id yields -1, which matches nothing in downloadIds, so the list is left
            // unchanged.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The id is removed by value via Long.valueOf; remove(long) would be taken as an
            // index. The notification fires only once every tracked download has finished.
            downloadIds.remove(Long.valueOf(downloadId));
            if (downloadIds.isEmpty()) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(appContext)
                                .setSmallIcon(R.drawable.ic_notification2)
                                .setContentTitle("Gem Auctions")
                                .setContentText("Download completed")
                                .setAutoCancel(true);

                NotificationManager mNotifyMgr =
                        (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 455 means each completion notice replaces the previous one instead of
                // stacking.
                mNotifyMgr.notify(455, mBuilder.build());
            }
        }
    };

    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isOnline(appContext)) {
                String filterObj = intent.getStringExtra("filterObj");
                try {
                    // If filterObj is not valid JSON, bidResponseObject keeps its previous value
                    // and is still used below.
                    bidResponseObject = new JSONObject(filterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String revisedObject = PrefsStore.getRevisedFilterObject(appContext);
                // A stored revised filter means a filter is active: results are cleared and paging
                // restarts at 0 before reloading with the broadcast filter.
                if (revisedObject != null && !revisedObject.isEmpty()) {
                    results.clear();
                    pageIndex = 0;
                    filterIcon.setImageResource(R.drawable.ic_filter_selected);
                    noFilterIcon.setVisibility(View.GONE);
                    boolean isReviseMode = viewMode.equals(BidType2.valueOf("revisedPrice"));
                    if (isReviseMode) {
                        String billingTitle = appContext.getResources().getString(R.string.revisedPrice);
                        // totalElements is shown before the reload finishes, so the count is the
                        // one from the previous load.
                        UiUtils.showMessage(appContext, billingTitle + "(" + totalElements + ")");
                        DiscountLoadTask task = new DiscountLoadTask(filterObj);
                        task.execute();
                    } else if (viewMode.equals(BidType2.valueOf("eBid"))) {
                        loadStoneContent(bidResponseObject);
                        String eBidTitle = appContext.getResources().getString(R.string.rbid);
                        UiUtils.showMessage(appContext, eBidTitle + "(" + totalElements + ")");
                    }
                } else {
                    results.clear();
                    pageIndex = 0;
                    if (filterIcon != null)
                        filterIcon.setImageResource(R.drawable.ic_filter);
                    // With no active filter, the stored ebid request is replayed if present;
                    // otherwise every filter is reset and terms and fees load fresh.
                    String ebidJsonString = ebidJson!=null?ebidJson.toString():"";
                    if (ebidJsonString!=null && !ebidJsonString.isEmpty()){
                        try {
                            if (viewMode.equals(BidType2.valueOf("eBid"))) {
                                JSONObject jsonObject = new JSONObject(ebidJsonString);
                                loadStoneContent(jsonObject);

                            } else {
                                JSONObject jsonObject = new JSONObject(ebidJsonString);
                                loadSavedDiscounts(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        filterJson = null;
                        resetAll();
                        PrefsStore.setFilterObject(appContext, "");
                        loadTermsAndFee();
                    }
                }

                // Cleared after every online broadcast so the next load is treated as not yet
                // done.
                dataLoaded = false;
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        }
    };

    private void loadSelectedTerm() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // selectedTerm is replaced by a fresh object on every 200 response, even
                        // without "data", so fields absent from the response become unset rather
                        // than keeping old values.
                        selectedTerm = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("is_CHARGE") && !dataObject.isNull("is_CHARGE")) {
                                boolean isCharge = dataObject.getBoolean("is_CHARGE");
                                selectedTerm.setIsCHARGE(isCharge);
                            }
                            if (dataObject.has("sale_TYPE") && !dataObject.isNull("sale_TYPE")) {
                                String saleType = dataObject.getString("sale_TYPE");
                                selectedTerm.setSaleTYPE(saleType);
                            }
                            if (dataObject.has("sale_TYPE_CODE") && !dataObject.isNull("sale_TYPE_CODE")) {
                                String saleTypeCode = dataObject.getString("sale_TYPE_CODE");
                                selectedTerm.setSaleTYPECODE(saleTypeCode);
                            }
                            if (dataObject.has("sale_TYPE_VALUE") && !dataObject.isNull("sale_TYPE_VALUE")) {
                                String saleTypeValue = dataObject.getString("sale_TYPE_VALUE");
                                selectedTerm.setSaleTYPEVALUE(saleTypeValue);
                            }
                            if (dataObject.has("webIsConfirmScr") && !dataObject.isNull("webIsConfirmScr")) {
                                boolean isConfirmScr = dataObject.getBoolean("webIsConfirmScr");
                                selectedTerm.setWebIsConfirmScr(isConfirmScr);
                            }
                            if (dataObject.has("webIsBidScr") && !dataObject.isNull("webIsBidScr")) {
                                boolean isBidScr = dataObject.getBoolean("webIsBidScr");
                                selectedTerm.setWebIsBidScr(isBidScr);
                            }
                            if (dataObject.has("web_TYPE_DAYS") && !dataObject.isNull("web_TYPE_DAYS")) {
                                String webTypeDays = dataObject.getString("web_TYPE_DAYS");
                                selectedTerm.setWebTYPEDAYS(webTypeDays);
                            }
                            if (dataObject.has("web_TYPE_NAME") && !dataObject.isNull("web_TYPE_NAME")) {
                                String webTypeName = dataObject.getString("web_TYPE_NAME");
                                selectedTerm.setWebTYPENAME(webTypeName);
                            }

                            // A locked term hides the change controls; unlocked or missing isLock
                            // shows them. The term text is made non-clickable in both unlocked
                            // branches.
                            if (dataObject.has("isLock") && !dataObject.isNull("isLock")) {
                                boolean isLock = dataObject.getBoolean("isLock");
                                if (isLock){
                                    lockTermIcon.setVisibility(View.VISIBLE);
                                    lockTermUpIcon.setVisibility(View.VISIBLE);
                                    changeTermIcon.setVisibility(View.GONE);
                                    changeTermUpIcon.setVisibility(View.GONE);
                                    changeTermText.setVisibility(View.GONE);
                                }else {
                                    lockTermIcon.setVisibility(View.GONE);
                                    lockTermUpIcon.setVisibility(View.GONE);
                                    changeTermUpIcon.setVisibility(View.VISIBLE);
                                    changeTermIcon.setVisibility(View.VISIBLE);
                                    changeTermText.setVisibility(View.VISIBLE);
                                    selectedTermText.setClickable(false);
                                }

                            }else {
                                lockTermIcon.setVisibility(View.GONE);
                                lockTermUpIcon.setVisibility(View.GONE);
                                changeTermUpIcon.setVisibility(View.VISIBLE);
                                changeTermIcon.setVisibility(View.VISIBLE);
                                changeTermText.setVisibility(View.VISIBLE);
                                selectedTermText.setClickable(false);
                            }

                        }
                    }
                    // This check only passes when the status is not 200 and no term was ever
                    // loaded, since a 200 response always sets selectedTerm.
                    if (selectedTerm == null && bidTermsAll.size() > 0 && savedDiscountNames.size() > 0) {
                        showBidTypeDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {

            }
        });
        // Runs right after the request is queued, not after it returns, so it cannot rely on
        // selectedTerm being set.
        loadBidTerms2();

    }

    /**
     * Builds the filter from the active toggle flags; only flags that are on are sent, so the
     * server sees no key rather than false.
     */
    private void loadStones(int pageNo, boolean load, boolean isForCalc, boolean myBid) {
        if (viewMode != null) {

            JSONObject filter = new JSONObject();
            try {
                filter.put("userId", userId);
                if (isNewArrivalFilter) {
                    filter.put("isNewArrivalFilter", true);
                }
                if (isTwinStoneFilter) {
                    filter.put("isTwinStoneFilter", true);
                }
                if (isRevisedPriceFilter) {
                    filter.put("isRevisedPriceFilter", true);
                }
                if (isInViewFilter){
                    filter.put("isInViewFilter", true);
                }
                if (myBid){
                    filter.put("isMyDemand",true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url;
            // Calculation loads ignore pageNo and fetch the first 500 stones in one request.
            if (isForCalc){
                url = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), 0, 500,true);
            }else {
                url = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), pageNo, pageSize);

            }
            JsonApi.postJsonChecked(getActivity(), url, filter, load, new ResponseCallback() {
                @Override
                public void onSuccess(String jsonResponse) {
                    populateResults(jsonResponse, isForCalc,myBid);

                }

                @Override
                public void onError(String message) {
                    ToastUtils.showToast(appContext, message);
                }
            });
        }

    }

    /**
     * Same as loadStones but never adds isMyDemand, even when myBid is true; myBid only reaches
     * populateResults.
     */
    private void loadStonesPage(int pageNo, boolean load, boolean isForCalc, boolean myBid) {
        if (viewMode != null) {

            JSONObject filter = new JSONObject();
            try {
                filter.put("userId", userId);
                if (isNewArrivalFilter) {
                    filter.put("isNewArrivalFilter", true);
                }
                if (isTwinStoneFilter) {
                    filter.put("isTwinStoneFilter", true);
                }
                if (isRevisedPriceFilter) {
                    filter.put("isRevisedPriceFilter", true);
                }
                if (isInViewFilter){
                    filter.put("isInViewFilter", true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url;
            if (isForCalc){
                url = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), 0, 500,true);
            }else {
                url = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), pageNo, pageSize);

            }
            JsonApi.postJsonChecked(getActivity(), url, filter, load, new ResponseCallback() {
                @Override
                public void onSuccess(String jsonResponse) {
                    populateResults(jsonResponse, isForCalc,myBid);

                }

                @Override
                public void onError(String message) {
                    ToastUtils.showToast(appContext, message);
                }
            });
        }

    }

    private void loadMyBidStatus() {
        JSONObject filter = new JSONObject();
        String url = ApiUrls.getUserBidDetailsUrl;
        JsonApi.getJson(getActivity(), url, filter, false, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int status = jsonObject.getInt("status");
                    // The bid icon changes only when isMybid is present and non-null; otherwise
                    // the icon and bidded flag are left as they were.
                    if (status == 200 && jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("isMybid") && !data.isNull("isMybid")) {
                            bidded = data.getBoolean("isMybid");
                            if (bidded) {
                                bidIcon.setImageResource(R.drawable.ic_bidded);
                            }else {
                                bidIcon.setImageResource(R.drawable.ic_mybid);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void setClickListeners() {
        changeTermIcon.setOnClickListener(this);
        termInfoIcon.setOnClickListener(this);
        discountLabel.setOnClickListener(this);
        bidIcon.setOnClickListener(this);
        clearText.setOnClickListener(this);
        wvdInfoIcon.setOnClickListener(this);
        changeTermText.setOnClickListener(this);
        selectedTermText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        breakOutIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        revisedPriceIcon.setOnClickListener(this);
        selectAllIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        noFilterIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        newArrivalIcon.setOnClickListener(this);
        twinStoneIcon.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        inViewIcon.setOnClickListener(this);
    }

    private void showConfirmDialog() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(EBidFragment.appContext);
        alertDialog2.setTitle(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.ConfirmStone)));
        // bidTerms and bidTermsDays are joined with no separating spaces.
        String msg = "Your selected Term is" + bidTerms + bidTermsDays + "Are You Sure you want to Confirm Stones with selected term?";

        alertDialog2.setMessage(UiUtils.styledText(appContext, msg));
        alertDialog2.setCancelable(false);
        alertDialog2.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JSONObject object = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < discounts.size(); i++) {
                        JSONObject object1 = new JSONObject();
                        object1.put("pktMasterId", discounts.get(i).getPktMasterId());
                        // Discounts are paired with results by position, so both lists must stay
                        // in the same order and results must hold at least as many entries as
                        // discounts, or get(i) throws.
                        object1.put("userDiscount", results.get(i).getDisc());
                        array.put(object1);
                    }
                    object.put("listOfJsonObject", array);
                    object.put("userId", userId);
                    showResult(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        alertDialog2.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = alertDialog2.create();
        dialog.show();
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; getButton returns
        // them only after show(), so this must follow it.
        dialog.getButton(-1).setTypeface(UiUtils.getTypeface(appContext));
        dialog.getButton(-2).setTypeface(UiUtils.getTypeface(appContext));
    }

    // Loads the next page of eBid stones while more results remain.
    private void loadMoreIfNeeded() {
        // Paging applies only to eBid mode and stops once a bid has been submitted.
        if (!bidSubmitted && viewMode.equals(BidType2.valueOf("eBid"))) {
            // More pages are fetched only while fewer rows are held than the server total;
            // otherwise the loading footer is hidden.
            if (results.size() < totalElements) {
                resultAdapter2.showLoadingFooter();
                // The 1 ms delay moves the load out of the current callback so the footer can
                // appear first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex advances before the request, so the request asks for the next
                        // page.
                        pageIndex++;
                        String revisedObject = PrefsStore.getRevisedFilterObject(appContext);
                        if (revisedObject != null && !revisedObject.isEmpty()) {
                            if (filterIcon != null)
                                filterIcon.setImageResource(R.drawable.ic_filter_selected);
                            // A filtered load sends bidResponseObject again, not pageIndex, so the
                            // filter object must carry the paging itself.
                            loadStoneContent(bidResponseObject);
                            String eBidTitle = appContext.getResources().getString(R.string.rbid);
                            UiUtils.showMessage(appContext, eBidTitle + "(" + totalElements + ")");
                        } else {
                            if (filterIcon != null)
                                filterIcon.setImageResource(R.drawable.ic_filter);
                            loadStones2(pageIndex, true, bidSubmitted, false);
                        }

                        dataLoaded = false;

                    }
                }, 1);
            } else {
                resultAdapter2.setFooterVisible(false);
            }
        }
    }

    static ImageView deleteIcon;
    SessionManager session;
    RecyclerView recyclerView;
    static ImageView addIcon, wishlistIcon, moreIcon, viewRequestIcon, instantConfirmIcon, editTermBottomIcon, myDemandRedIcon, backIcon, myDemandIcon, settingsIcon, editTermIcon, alvoRioIcon, qcIcon;
    TextView caratText, selectedCountText, demandTitle, remainingLabel, finalPayableLabel, discountPercent, numberTitleText, totalCaratTitleText, remainingTotalText, finalPayableAmount, commonDiscountAmountText, finalRapRateText, averagePriceView, averageDiscountView, ebidBadge, newArrivalBadge, holdBadge, twinBadge, revisedBadge, viewingBadge, wvdLabel, oldTotalDiscountText, rapRateTitleText, pricePerCaratTitleText, totalAllTitleText, termsText, termTitleUpText, countdownText, totalDiscountText, caratsValue;
    Button   confirmButton2;
    LinearLayout bottomUpLayout,summaryLayout,remainingLayout,totalPayableLayout,countdownLayout;
    LinearLayout bottomBarLayout,termsUpLayout;
    RelativeLayout badgeLayout,rootLayout;
    TextView emptyText;
    LinearLayoutManager layoutManager;
    StoneDetailAdapter resultAdapter;
    List<DiscRange> discountRanges = new ArrayList<>();


    ShimmerFrameLayout shimmerLayout;
    double giftTotal = 0.0;
    double discountedAmount = 0.0;

    public BidType2 bidType;

    /**
     * Sends the demand and resets the screen only when the server returns status 200.
     */
    private void submitDemand(JSONObject jsonData) {
        JsonApi.getJson(getActivity(), ApiUrls.SUBMIT_DEMAND, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                        // A confirmed demand clears the screen state. An error status leaves the
                        // selection in place so the user can retry.
                        resetAll();

                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Asks the server to apply a term. On success it reports the matching local discount and
     * reloads the terms.
     */
    final void showTermDiscount(String termName, String days, String termId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("otherData", termName);
            obj.put("from", days);
            JsonApi.getJson(getActivity(), ApiUrls.TERM_DISCOUNT, obj, true, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showMessage(appContext, errorMessage);

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        if (status == 200) {
                            String discountVal = "0";
                            // The discount shown is looked up locally after the server accepts the
                            // term. The response body is used only for status and message.
                            if (bidTermsList.size() > 0) {
                                for (int k = 0; k < bidTermsList.size(); k++) {
                                    // Both the term name and the days must match, ignoring case.
                                    // If neither list entry matches, the toast reports 0%.
                                    if (bidTermsList.get(k).getWebTYPENAME().equalsIgnoreCase(termName) && bidTermsList.get(k).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        discountVal = bidTermsList.get(k).getSaleTYPEVALUE();
                                        break;
                                    }
                                }


                            }

                            Toast.makeText(appContext, "you will get " + discountVal + "% additional discount", Toast.LENGTH_LONG).show();
                            // The terms are reloaded after a successful change so the list
                            // reflects what the server now holds.
                            loadTermsAndRefresh();
                        } else {
                            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves a bid and then either sends biddingJson or resets the screen, depending on
     * needApiCall.
     */
    private void saveBidAndRefresh(JSONObject jsonData,JSONObject biddingJson,boolean needApiCall) {
        JsonApi.getJson(getActivity(), ApiUrls.SAVE_BID, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // needApiCall chains a second request with biddingJson after the save
                        // succeeds. Otherwise the screen is reset straight away.
                        if(needApiCall){
                            // sendPrimaryRequest runs only after SAVE_BID returns status 200, so a
                            // failed save never sends biddingJson.
                            sendPrimaryRequest(biddingJson);
                        }else{
                            resetAll();

                        }

                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    private void removeSearchResult(JSONObject jsonData) {
        String url =ApiUrls.REMOVE_STONE;
        JsonApi.getJson(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                // A failed remove request shows a fixed string resource rather than the server's
                // message, unlike the other calls here.
                Toast.makeText(getContext(), R.string.discountError1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // The ids to drop are read back from the request that was sent, not from
                        // the response, so jsonData must still hold "listOfJsonObject" when this
                        // callback runs.
                        JSONArray objectArray = jsonData.getJSONArray("listOfJsonObject");
                        // Only the last sent stone id is taken out of the shown results
                        String deletedPktMaster = "";
                        for(int x = 0; x < objectArray.length(); x++){
                            deletedPktMaster = objectArray.getJSONObject(x).getString("pktMasterId");
                        }
                        // Only stones whose pktMasterId matches the id picked above are removed
                        // from results, so the list shown keeps every other stone.
                        for(int y = 0; y < results.size(); y++){
                            if(results.get(y).getPktMasterId().equals(deletedPktMaster)){
                                results.remove(y);
                            }
                        }
                        // This refreshes only the eBid adapter, so it relies on the eBid branch of
                        // setupRecycler having created resultAdapter2.
                        resultAdapter2.notifyDataSetChanged();

                    }else {
                        // A non-200 status opens the error dialog instead of a toast and leaves
                        // results unchanged.
                        showErrorDialog(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                }



            }
        });

    }

    private void bindViews(View view) {

        lockTermIcon = view.findViewById(R.id.imglockTerm);
        lockTermUpIcon = view.findViewById(R.id.imglockTermup);
        lockTermIcon.setOnClickListener(this);
        lockTermUpIcon.setOnClickListener(this);

        bottomBarLayout = view.findViewById(R.id.display_totalNew);
        termsUpLayout = view.findViewById(R.id.termslayoutup);
        clearText = view.findViewById(R.id.txtSelectedTermView);
        discountPercent = view.findViewById(R.id.txtCommonFPer);
        commonDiscountAmountText = view.findViewById(R.id.txtCommonFAmount);
        editTermBottomIcon = view.findViewById(R.id.imgEditTermbottom);
        breakOutIcon = view.findViewById(R.id.imgWvdBrekOut);
        bidIcon = view.findViewById(R.id.imgViewMyBid);
        instantConfirmIcon = view.findViewById(R.id.imgInstantConfirm);
        averageDiscountView = view.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountText = view.findViewById(R.id.txtOldTotalDiscount);


        summaryLayout = view.findViewById(R.id.display_total2);
        remainingLayout = view.findViewById(R.id.remainingLayout);
        totalPayableLayout = view.findViewById(R.id.totalPayableLayout);
        countdownLayout = view.findViewById(R.id.timerLayout);
        termsText = view.findViewById(R.id.txtTerms);
        termTitleUpText = view.findViewById(R.id.termtitleup);
        countdownText = view.findViewById(R.id.timerText);
        wvdLabel = view.findViewById(R.id.txtWDVTitle);
        bidTotalText = view.findViewById(R.id.txtWDVTotal);
        remainingLabel = view.findViewById(R.id.txtTitleRemaining);
        remainingTotalText = view.findViewById(R.id.txtRemainingTotal);
        finalPayableLabel = view.findViewById(R.id.txtTotalPayableTitle);
        finalPayableAmount = view.findViewById(R.id.txtTotalPayable);
        wvdInfoIcon = view.findViewById(R.id.imgWVDInfo);
        // The Handler has no Looper argument, so it binds to the thread that calls bindViews,
        // normally the main thread.
        handler= new Handler();

        rootLayout = view.findViewById(R.id.frame);


        badgeLayout = view.findViewById(R.id.topLinearLayout);

        newArrivalBadge = view.findViewById(R.id.txtArrival);

        holdBadge = view.findViewById(R.id.txtBusiness);

        twinBadge = view.findViewById(R.id.txtTwin);

        ebidBadge = view.findViewById(R.id.txtActiveBid);

        revisedBadge = view.findViewById(R.id.txtRevised);
        viewingBadge = view.findViewById(R.id.txtisInView);


        // The session is read through the static appContext, so that context must be set before
        // bindViews runs. userId is null if the session has no "uId".
        session = new SessionManager(appContext);
        HashMap<String, String> sesion = session.getUserDetails();

        userId = sesion.get("uId");


        caratText = view.findViewById(R.id.txtTotalAll);


        averagePriceView = view.findViewById(R.id.txtPricePerCarat);

        finalRapRateText = view.findViewById(R.id.txtTotalRapRate);

        numberTitleText = view.findViewById(R.id.txtTitleNo);
        totalCaratTitleText = view.findViewById(R.id.txtTitleTotalCarat);
        discountLabel = view.findViewById(R.id.txtTitleTotalDiscount);
        rapRateTitleText = view.findViewById(R.id.txtTitleTotalRapRate);
        pricePerCaratTitleText = view.findViewById(R.id.txtTitlePricePerCarat);
        totalAllTitleText = view.findViewById(R.id.txtTitleTotalAll);
        totalDiscountText = view.findViewById(R.id.txtTotalDiscount);
        caratsValue = view.findViewById(R.id.txtTotalCarat);
        selectedCountText = view.findViewById(R.id.txtNo);
        recyclerView = view.findViewById(R.id.serachresultrecylcer);
        emptyText = view.findViewById(R.id.txtNoFound);
        demandTitle = view.findViewById(R.id.txtTitle);
        bottomUpLayout = view.findViewById(R.id.bottomUp2);
        confirmButton2 = view.findViewById(R.id.btn_mydemand);
        cancelButton = view.findViewById(R.id.btn_Ebid);
        editTermIcon = view.findViewById(R.id.imgeditterm);
        editTermIcon.setOnClickListener(this);

        // valueOf throws IllegalArgumentException if BidType2 has no constant named exactly
        // "eBid". bidType must be set before the views are bound, or equals throws
        // NullPointerException.
        if(bidType.equals(BidType2.valueOf("eBid"))) {
            bottomUpLayout.setVisibility(View.VISIBLE);
            // Both branches use the same page size of 50. Only the visibility of the bottom panel
            // differs between bid types.
            pageSize=50;

        }else {
            pageSize=50;
            bottomUpLayout.setVisibility(View.GONE);
        }

        cartIcon =view.findViewById(R.id.cart);
        addIcon =view.findViewById(R.id.add);
        wishlistIcon = view.findViewById(R.id.wishlist);
        moreIcon = view.findViewById(R.id.imgMore);

        viewRequestIcon = view.findViewById(R.id.imgViewRequest);
        alvoRioIcon = view.findViewById(R.id.imgAlvoRio);
        qcIcon = view.findViewById(R.id.imgqc);
        deleteIcon = view.findViewById(R.id.imgDelete);

        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
        // The shimmer starts while views are bound and keeps running until the data loading stops
        // it.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();


        backIcon = view.findViewById(R.id.iv_back_button);
         myDemandIcon = view.findViewById(R.id.iv_mydemand);
        filterIcon = view.findViewById(R.id.iv_filter);
        settingsIcon = view.findViewById(R.id.iv_settings);
        myDemandRedIcon= view.findViewById(R.id.iv_mydemand_red);

    }

    /**
     * Builds a request with one entry per stone discount and hands it to the wish-list
     * confirmation instead of sending it directly.
     */
    private void sendDiscounts(List<Discount> discounts) {


        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", userId);
            JSONArray parentArray = new JSONArray();
            JSONArray jsonObjectArray = new JSONArray();
            for (int x = 0; x < discounts.size(); x++) {
                JSONObject jsonObected = new JSONObject();
                jsonObected.put("pktMasterId", discounts.get(x).getPktMasterId());
                jsonObected.put("dispDisc", discounts.get(x).getDiscount());
                // Both notification flags are always sent as false for every stone in this
                // request.
                jsonObected.put("isAvailableNoti", false);
                jsonObected.put("isPriceRevNoti", false);
                jsonObjectArray.put(jsonObected);


            }
            // "listOfJsonObject" is put only when at least one discount exists. An empty list
            // sends just userId.
            if (jsonObjectArray.length() > 0) {
                jsonData.put("listOfJsonObject", jsonObjectArray);
            }

            JSONObject jsonDataBid = new JSONObject();

            // An empty JSON object is passed as the bid payload, and needApiCall is false, so no
            // follow-up request is meant here.
            showWishListConfirm(jsonData, jsonDataBid, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private void applyTermDiscount(String discountRange, String termName, String days) {
        // The user id is added to the path here, while "numb" goes in the PUT body.
        String url = ApiUrls.APPLY_TERM+userId;




        JSONObject object = new JSONObject();

        try {
            object.put("numb", discountRange);
            JsonApi.putJson(getActivity(),url, object, true, new ResponseCallback() {
                @Override
                public void onSuccess(String jsonObject) {
                    try {
                        JSONObject object = new JSONObject(jsonObject);
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        if (status == 200) {
                            String discountVal = "0";
                            // The term is looked up in bidTermsAll, not bidTermsList as in
                            // showTermDiscount, so the two lists can give different values for the
                            // same name and days.
                            if (bidTermsAll.size() > 0) {
                                for (int k = 0; k < bidTermsAll.size(); k++) {
                                    // The name and days are matched ignoring case, and the first
                                    // match wins. If nothing matches, discountVal stays "0" and
                                    // selectedTerm keeps its old value.
                                    if (bidTermsAll.get(k).getWebTYPENAME().equalsIgnoreCase(termName) && bidTermsAll.get(k).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        discountVal = bidTermsAll.get(k).getSaleTYPEVALUE();
                                        // This remembers the applied term so later totals can use
                                        // it. It is set only when a term matches.
                                        selectedTerm=bidTermsAll.get(k);
                                        break;
                                    }
                                }


                            }

                            Toast.makeText(appContext, "you will get " + discountVal + "% additional discount", Toast.LENGTH_LONG).show();
                            // With no discounts loaded there is nothing to recalculate, so only
                            // the toast is shown.
                            if(discounts.size() >  0){
                                // parseDouble throws NumberFormatException for text that is not a
                                // number, and the JSONException catch below does not handle it.
                                // The value comes straight from getSaleTYPEVALUE(); for example
                                // "2.5" passes 2.5.
                                calculateDiscountTotal(Double.parseDouble(discountVal));
                            }
                        } else {
                            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showMessage(appContext, errorMessage);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showResult(JSONObject jsonData) {
        String url = ApiUrls.SHOW_RESULT;
        JsonApi.getJson(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        // The same toast appears whether or not the status is 200, so this call
                        // gives the user feedback only.
                        DialogHelper.showToast(getActivity(), message);

                    } else {
                        DialogHelper.showToast(getActivity(), message);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), e.getMessage());

                }

            }
        });

    }

    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);

        // The same eBid check as in bindViews chooses which adapter type is used. Code that
        // refreshes the list must use the matching adapter field.
        if(bidType.equals(BidType2.valueOf("eBid"))) {
            resultAdapter2 = new EBidAdapter(appContext, true);
            resultAdapter2.setLoadingEnabled(true);
            resultAdapter2.setData(results);
            recyclerView.setAdapter(resultAdapter2);
        }else {

            // The non-eBid adapter is given the result count at creation time, which is 0 when
            // results has not been filled yet.
            resultAdapter = new StoneDetailAdapter(appContext, bidType, results.size());
            resultAdapter.setLoadingEnabled(true);

            resultAdapter.setData(results);

            recyclerView.setAdapter(resultAdapter);
        }
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                // Paging requests are passed to loadMoreIfNeeded, which decides whether another
                // page is fetched. Start and end events are ignored.
                EBidFragment.this.loadMoreIfNeeded();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
            }
        });
    }


    private void loadSavedDiscounts(JSONObject jsonData) {
        String url = ApiUrls.SAVED_DISCOUNTS;

        JsonApi.getJson(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The response is parsed once to check that it is valid JSON and then passed
                    // on as a string for the background task to parse again.
                    new DiscountLoadTask(object.toString()).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(appContext, e.getMessage());
                }

            }
        });
    }

    TextView finalTctsText;
    static ImageView actionIconI3, actionIconD3, actionIconS3, actionIconC3;
    LoadingIndicator loadingDialog;
    List<SearchResult>
            bidResults = new ArrayList<>(), allResults = new ArrayList<>();

    double averageRapPrice = 0;
    double  dueSum= 0, bidMinimum= 0, bidMaximum= 0;
    int resultIdCounter = 0, lastTotalElements = 0;
    boolean hasTwin = false, hasHold = false, hasNewArrival = false, hasRevised = false, hasEbid = false;
    boolean hasInViewing = false;
    DecimalFormat measureFormat = new DecimalFormat("#.##"), priceFormat = new DecimalFormat("0.00"), caratFormat = new DecimalFormat("#.##");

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
    static ImageView menuIcon;
    static ImageView searchIcon;
    public static boolean ebidActive;

    TextView headerText;
    TextView holdText;
    DownloadManager downloadManager;
    CountDownTimer countDownTimer;
    TextView remainingAmountText;
    PopupDialog infoDialog;
    PopupDialog discountDialog;
    PopupDialog bidDialog;
    TextView rapRateText;
    TextView timerText;
    TextView totalAmountText;

    public Dialog errorDialog;

    double totalCarats = 0, discountPercentValue = 0, finalPriceOrCarat = 0, finalTotal = 0, bidAmount = 0, doubleValue = 0, bidCarat = 0, discountedTotal = 0, bidSum = 0, adjustedSum = 0, finalRapRate = 0, finalPrice = 0;

    int selectedCount = 0, userHoldLimit = 0, usedHoldCount = 0;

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
    static ImageView sumdircountHead;
    PopupDialog termPopup, bidFetcher;
    String dateText = "";
    double discountPercent2 = 0.0, deductedPercent = 0.0, offerCarat = 0.0, offerDiscount = 0.0, offerTotal = 0.0, offerMinimum = 0.0, offerMaximum = 0.0;
    int holdCount = 0, holdLimit = 0;
    boolean flatDiscount = true;
    static ImageView bidHistoryIcon;
    private boolean isEbidStoneSelected=false;

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_settings) {
            FperSettingAltDialog newFragmentss = new FperSettingAltDialog(EBidFragment.this, bidFeeEnabled);
            // The hosting activity must be an AppCompatActivity for this cast to succeed.
            FragmentManager fragmentManager = ((AppCompatActivity) q()).B();
            newFragmentss.m2(fragmentManager, newFragmentss.Z());
        } else if (id == R.id.txtArrival) {
            // The four list filters are mutually exclusive. Choosing one clears the other three,
            // and tapping the active one again turns it off and reloads the full list through
            // resetAll.
            isRevisedPriceFilter = false;
            isInViewFilter = false;
            isTwinStoneFilter = false;
            if (!isNewArrivalFilter) {
                isNewArrivalFilter = true;
                new FilterLoadTask().execute();
            } else {
                isNewArrivalFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtRevised) {
            isNewArrivalFilter = false;
            isInViewFilter = false;
            isTwinStoneFilter = false;
            if (!isRevisedPriceFilter) {
                isRevisedPriceFilter = true;
                new FilterLoadTask().execute();
            } else {
                isRevisedPriceFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtisInView) {
            isNewArrivalFilter = false;
            isTwinStoneFilter = false;
            isRevisedPriceFilter = false;
            if (!isInViewFilter) {
                isInViewFilter = true;
                new FilterLoadTask().execute();
            } else {
                isInViewFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtTwin) {
            isNewArrivalFilter = false;
            isInViewFilter = false;
            isRevisedPriceFilter = false;
            if (!isTwinStoneFilter) {
                isTwinStoneFilter = true;
                new FilterLoadTask().execute();
            } else {
                isTwinStoneFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtTerms || id == R.id.imgeditterm) {
            showBidTypeDialog();

        } else if (id == R.id.imgEditTermbottom) {
            showTermTypeDialog();

        } else if (id == R.id.imgAlvoRio) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                // Both hold counters start from zero before every short-hold attempt, so a
                // previous attempt's counts never carry over into this one.
                holdCount = 0;
                holdLimit = 0;
                checkUsageAndSubmit();
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.iv_back_button) {
            filterJson = null;
            PrefsStore.setSearchQuery(q(), "");
            filterIcon.setImageResource(R.drawable.ic_filter);
            q().onBackPressed();
        } else if (id == R.id.cart) {

            if (NetworkUtil.isNetworkAvailable(appContext)) {
                // Every stone action needs at least one selected stone and a network connection.
                // The two failures show different messages.
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        // This loop does not stop at the first in-lab stone, because every
                        // selected packet id must still go into the request. The in-lab flag only
                        // chooses which dialog receives it.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject obj2 = new JSONObject();
                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        // Any in-lab stone in the selection routes through the lab alert, passing
                        // the prepared request and an empty list.
                        if (inLab) {
                            showLabAlertDialog("addToCart", output, new ArrayList<>());
                        } else showAddToCartDialog(output);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();

                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.add) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    boolean inLab = false;
                    // Only the in-lab flag is needed here, so the loop stops at the first match.
                    for (int i = 0; i < discounts.size(); i++) {
                        if (discounts.get(i).isInLab()) {
                            inLab = true;
                            break;
                        }
                    }
                    if (inLab) {
                        showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                    } else {
                        // BidType2.valueOf throws IllegalArgumentException if no constant is named
                        // "eBid". The comparison tells the next screen whether it is in eBid mode.
                        boolean i = viewMode.equals(BidType2.valueOf("eBid"));
                        String fName = OfferDiscountFragment2.class.getName();
                        OfferDiscountFragment2 myCoupenFragment = new OfferDiscountFragment2(i, discounts, totalElements);
                        ((MainActivity) appContext).openFragment(myCoupenFragment, fName, true);
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.imgViewRequest) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject obj2 = new JSONObject();
                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        if (inLab) {
                            showViewLabAlertDialog();
                        } else {
                            showDeliveryDialog(output);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.wishlist) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject obj2 = new JSONObject();
                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        if (inLab) {
                            // The wishlist path passes the selected discounts on, both through the
                            // lab alert and directly.
                            showLabAlertDialog("addToWishList", output, discounts);
                        } else showWishlistDialog(discounts);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.imgInstantConfirm) {
            // Offline, instant confirm shows no message and does nothing.
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    showConfirmDialog();
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            }
        } else if (id == R.id.imgViewMyBid) {
            // This icon toggles between the submitted-bids view and the normal list. bidSubmitted
            // records which one is showing. The badge, demand and filter icons are hidden only in
            // the bids view.
            if (!bidSubmitted) {
                badgeLayout.setVisibility(View.GONE);
                myDemandIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
                bidSubmitted = true;
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                new BidLoadTask().execute();
                bidIcon.setImageResource(R.drawable.ic_bidded_click);
                myDemandRedIcon.setVisibility(View.GONE);
            } else {
                badgeLayout.setVisibility(View.VISIBLE);
                myDemandIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);
                bidSubmitted = false;
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadTermsAndFee();
                resetAll();
                // The icon returns to the bidded variant when a bid exists, otherwise to the plain
                // one.
                bidIcon.setImageResource(bidded ? R.drawable.ic_bidded : R.drawable.ic_mybid);
            }
        } else if (id == R.id.txtSelectedTermView) {
            // The selected-term popup appears only once a term is chosen. The same text serves
            // both the top and bottom term views.
            if (selectedTerm != null) {
                String msg = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                termPopup = new PopupDialog.Builder(appContext).setAnchor(view)
                        .setMessage(msg).setGravity(Gravity.TOP).setCancelable(true)
                        .setShowClose(false)
                        .build();
                termPopup.show();
            }
        } else if (id == R.id.termtitleup) {
            if (selectedTerm != null) {
                String msg = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                termPopup = new PopupDialog.Builder(appContext).setAnchor(view)
                        .setMessage(msg).setGravity(Gravity.TOP)
                        .setCancelable(true).setShowClose(false)
                        .build();
                termPopup.show();
            }
        } else if (id == R.id.txtTitleTotalDiscount) {
            // The discount breakdown popup appears only outside eBid mode. In eBid mode this tap
            // does nothing.
            if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                // The term benefit falls back to 0.0 when no term is selected or the term has no
                // value. A non-numeric value would throw NumberFormatException here.
                double termPer = selectedTerm != null && selectedTerm.getSaleTYPEVALUE() != null
                        ? Double.parseDouble(selectedTerm.getSaleTYPEVALUE()) : 0.0;
                // Rounds finalPrice to at most two decimals by formatting with "#.##" and parsing
                // back. For example, 950.456 becomes 950.46, so the breakdown uses the same figure
                // the user sees.
                double total = Double.valueOf(measureFormat.format(finalPrice));
                // Percentage of the bid sum removed by rounding down to the final price. For
                // example, bidSum 1000 and total 950 give (1000 - 950) / 1000 * 100 = 5.0. When
                // both are 0 the result is NaN, which the next line shows as 0.00.
                double diff = (bidSum - total) / bidSum * 100;
                double totalDiscAmt = Double.isNaN(diff) ? 0.00 : diff;
                String msg = appContext.getResources().getString(R.string.discountBreakout) + "\n" +
                        "\n" +
                        appContext.getResources().getString(R.string.avgRapTitle) + " $" +
                        String.format("%.2f", averageRapPrice) + "\n" +
                        appContext.getResources().getString(R.string.discTitle) +
                        String.format("%.2f", discountPercent2) + "%" + "\n" +
                        appContext.getResources().getString(R.string.blindAdjusted) +
                        String.format("%.2f", totalDiscAmt) + "%" + "\n" +
                        appContext.getResources().getString(R.string.termsBenifit) +
                        String.format("%.2f", termPer) + "%" + "\n" +
                        appContext.getResources().getString(R.string.wvdTitle) + deductedPercent + "%" + "\n" +
                        appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", adjustedSum) + "%";

                discountDialog = new PopupDialog.Builder(appContext).setAnchor(discountLabel)
                        .setMessage(msg).setGravity(Gravity.TOP).setCancelable(true)
                        .setShowClose(false)
                        .build();
                discountDialog.show();
            }
        } else if (id == R.id.imgMore) {
            PopupMenu popup = new PopupMenu(appContext, moreIcon);
            popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
            // The view-request entry is looked up but the menu is left unchanged.
            popup.getMenu().findItem(R.id.action_add_view_request);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_vid_download:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    // Video download is limited to at most five selected stones.
                                    // Larger selections get a snackbar and no download.
                                    if (discounts.size() <= 5) {
                                        // Before Android M, permissions are granted at install
                                        // time, so the runtime check runs only on M and later.
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                                            if (!permissionHelper.isGranted()) {
                                                permissionHelper.requestPermission(q());
                                                permissionHelper.markRequested();
                                                // After asking for permission, the download does not
                                                // start. The user has to choose the menu item again
                                                // once permission is granted.
                                                return false;
                                            }
                                        }

                                        showDownloadOptionsDialog();
                                        return false;
                                    } else {
                                        Snackbar.i0(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).W();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_excel:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            // Unlike the other requests, this one sends bare
                                            // packet ids as strings under "listOfStrings" rather
                                            // than objects under "listOfJsonObject".
                                            jsonArray.put(discounts.get(i).getPktMasterId());
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfStrings", jsonArray);
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        // Whether the fee calculation is applied follows the
                                        // current bidFeeEnabled setting at the moment of export.
                                        jsonObject.put("calculateFper", bidFeeEnabled);
                                        output.put("mapOfOtherData", jsonObject);
                                        DialogHelper.postWithJsonErrorToast(q(), output);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_confirm:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        // A non-flat discount sends the minimum bid as "total"
                                        // with flag true. A flat discount sends only flag false
                                        // and no total.
                                        if (!flatDiscount) {
                                            output.put("total", bidMinimum);
                                            output.put("flag", true);
                                        } else {
                                            output.put("flag", false);
                                        }
                                        output.put("percent", giftTotal);
                                        output.put("doubleValue", doubleValue);


                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            JSONObject obj2 = new JSONObject();
                                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                                            // Each stone carries its own discount alongside its
                                            // packet id.
                                            obj2.put("discount", discounts.get(i).getDiscount());
                                            jsonArray.put(obj2);
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfJsonObject", jsonArray);
                                        }
                                        // The whole request is serialised and encrypted, then sent
                                        // wrapped as the single field "encData".
                                        String encKey = UiUtils.encrypt(output.toString());
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("encData", encKey);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // If putting "encData" fails, the dialog still receives
                                        // the object without that field.
                                        showConfirmStoneDialog(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_short_hold:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                // Same reset as the short-hold icon, so the menu entry and the
                                // icon start from the same state.
                                holdCount = 0;
                                holdLimit = 0;
                                checkUsageAndSubmit();
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_add_view_request:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            JSONObject obj2 = new JSONObject();
                                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                                            jsonArray.put(obj2);
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfJsonObject", jsonArray);
                                        }
                                        showDeliveryDialog(output);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;
                    }
                    // Every branch returns false, including entries that are not handled.
                    return false;
                }
            });
            popup.show();
        } else if (id == R.id.btn_Ebid) {
            // The lists are replaced rather than cleared, and the adapter is emptied before being
            // dropped, so the reload starts from a fresh adapter.
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            resultAdapter2.setItems(bidResults);
            resultAdapter2 = null;
            loadStones2(pageIndex, false, bidSubmitted, false);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_mydemand) {
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            // Unlike the eBid button, the adapter is kept here and is only emptied before
            // reloading.
            resultAdapter2.setItems(bidResults);
            loadStones2(pageIndex, true, false, true);
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else if (id == R.id.iv_mydemand) {
            // The demand view opens only when the current list reports elements. Otherwise a toast
            // is shown and the view is left unchanged.
            if (totalElements > 0) {
                results = new ArrayList<>();
                bidResults = new ArrayList<>();
                resultAdapter2.setItems(bidResults);
                loadStones(0, true, false, true);
                isEbidStoneSelected = true;
                myDemandIcon.setVisibility(View.GONE);
                myDemandRedIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.GONE);
            } else {
                ToastUtils.showToast(appContext, "No Bided stones Available");
            }

        } else if (id == R.id.iv_mydemand_red){
            // Leaving the demand view resets paging to the first page of 50 before reloading
            // whichever view bidSubmitted selects.
            pageIndex = 0;
            pageSize = 50;
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            resultAdapter2.setItems(bidResults);
            resultAdapter2 = null;
            isEbidStoneSelected =false;
            // Returning from the demand view goes to the submitted-bids list if that view was
            // active, otherwise back to the normal list with terms and fee reloaded.
            if (bidSubmitted) {

                myDemandIcon.setVisibility(View.GONE);
                myDemandRedIcon.setVisibility(View.VISIBLE);
                new BidLoadTask().execute();
            } else {

                myDemandIcon.setVisibility(View.VISIBLE);
                myDemandRedIcon.setVisibility(View.GONE);
                loadTermsAndFee();
                resetAll();
            }
        } else if (id == R.id.imgqc) {

            if (discounts.size() > 0) {
                JSONObject output = new JSONObject();
                try {
                    output.put("userId", userId);

                    JSONArray jsonArray = new JSONArray();
                    JSONArray jsonArray2 = new JSONArray();
                    for (int i = 0; i < discounts.size(); i++) {
                        JSONObject obj2 = new JSONObject();
                        obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                        jsonArray.put(obj2);
                        jsonArray2.put(discounts.get(i).getSerialNo());
                    }
                    // This runs before the request is built. The size check above guarantees at
                    // least one serial number, so the list in the message is never empty here.
                    submitOtherData("StoneID :" + jsonArray2 + "  Added in QC check");
                    if (jsonArray.length() > 0) {
                        output.put("listOfJsonObject", jsonArray);
                        DialogHelper.confirmQualityCheck(q(), output);
                    } else {
                        Snackbar.i0(rootLayout, Y(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.i0(rootLayout, Y(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
            }
        } else if (id == R.id.imgDelete) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {

                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject obj2 = new JSONObject();
                            // Deletion identifies entries by their request id, not by packet id as
                            // the other actions do.
                            obj2.put("id", discounts.get(i).getRequestId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        showDeleteConfirm(output);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.imgWVDInfo) {
            // The volume discount tooltip shows only when discount ranges exist.
            if (discountRanges.size() > 0) {
                showVolumeDiscountTooltip(wvdInfoIcon);
            }
        } else if (id == R.id.iv_filter) {
            // The filter sheet opens only while dataLoaded is false. The flag is set before the
            // sheet is shown, so repeated taps cannot open it twice. It is static, so it is shared
            // by every instance of this fragment.
            if (!dataLoaded) {
                if (NetworkUtil.isNetworkAvailable(appContext)) {
                    // Set only when online. An offline tap leaves the flag false, so a later tap
                    // can still open the sheet.
                    dataLoaded = true;
                    boolean i = viewMode.equals(BidType2.valueOf("eBid"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEbid", i);

                    DiamondFilterSheet myCoupenFragment = new DiamondFilterSheet();
                    myCoupenFragment.F1(bundle);
                    FragmentManager recognitionFragment = F();
                    myCoupenFragment.m2(recognitionFragment, myCoupenFragment.Z());
                }else{
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.imglockTerm) {
            PopupDialog lockPopup = new PopupDialog.Builder(appContext)
                    .setAnchor(lockTermIcon)
                    .setMessage(appContext.getResources().getString(R.string.termLockMsg))
                    .setGravity(Gravity.TOP).setCancelable(true).
                    setShowClose(false).build();
            lockPopup.show();
        } else if (id == R.id.imglockTermup) {
            PopupDialog lockPopup = new PopupDialog.Builder(appContext)
                    .setAnchor(lockTermUpIcon)
                    .setMessage(appContext.getResources().getString(R.string.termLockMsg))
                    .setGravity(Gravity.TOP).setCancelable(true).
                    setShowClose(false).build();
            lockPopup.show();
        } else if (id == R.id.imgWvdBrekOut) {
            // With nothing discounted, every offer figure is zeroed first, so the popup shows
            // zeros instead of values left over from an earlier selection.
            if (discountedTotal == 0) {
                offerCarat = 0.0;
                offerDiscount = 0.0;
                offerTotal = 0.0;
                offerMinimum = 0.0;
                offerMaximum = 0.0;
                deductedPercent = 0.0;
            }
            // The eligible volume discount is the slab percentage applied to the discounted total.
            // For example, 10000 * (2 / 100) = 200. With offerDiscount 250, dr is 250 - 200 = 50,
            // shown as the additional amount.
            double d = discountedTotal * (offerCarat / 100);
            // Math.abs keeps the eligible part positive, so dr stays the total minus that part
            // whatever sign d carries.
            double dr = offerDiscount - (Math.abs(d));
            String msg = appContext.getResources().getString(R.string.wvdBreakOut) + "\n" +
                    "\n" +
                    appContext.getResources().getString(R.string.totalConfirmation) + " $"
                    + String.format("%.2f", offerMaximum) + "\n" +
                    appContext.getResources().getString(R.string.wvdSlab) + " " +
                    String.format("%.2f", offerCarat) + "%" + "\n" +
                    appContext.getResources().getString(R.string.eligableWvd) +
                    " $" + String.format("%.2f", d) + "\n" +
                    appContext.getResources().getString(R.string.additionalWvd) +
                    " $" + String.format("%.2f", Math.abs(dr)) + "\n" +
                    appContext.getResources().getString(R.string.totalWvd) +
                    " $" + offerDiscount + "\n" +
                    appContext.getResources().getString(R.string.wvdTitle) +
                    " " + String.format("%.4f", deductedPercent) + "%";

            bidFetcher = new PopupDialog.Builder(appContext).setAnchor(breakOutIcon)
                    .setMessage(msg).setGravity(Gravity.TOP).setCancelable(true)
                    .setShowClose(false).build();
            bidFetcher.show();

        }

    }
    TextView totalCaratsHeaderText, pricePerCaratHeaderText, totalHeaderText, rapRateHeaderText, numberHeaderText, averageRateView;
    boolean isChecked = false;
    TextView bidTermsView;
    static ImageView bidSettingsIcon, actionIconU3, actionIconT3, actionIconA3;
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        numberHeaderText.setText(appContext.getResources().getString(R.string.no));
        totalCaratsHeaderText.setText(appContext.getResources().getString(R.string.t_cts));
        discountLabel.setText(appContext.getResources().getString(R.string.disc));
        rapRateHeaderText.setText(appContext.getResources().getString(R.string.rapRate));
        pricePerCaratHeaderText.setText(appContext.getResources().getString(R.string.price_cts));
        totalHeaderText.setText(appContext.getResources().getString(R.string.totalTilte));
        emptyText.setText(appContext.getResources().getString(R.string.stone_not_found));

        selectedCount = 0;
        totalCarats = 0.0;
        discountPercent2 = 0;
        finalPriceOrCarat = 0.0;
        finalPrice = 0;
        bidSum = 0.0;
        finalTotal = 0.0;
        finalRapRate = 0;
        selectedCountText.setText(String.valueOf(selectedCount));
        finalTctsText.setText("0");
        caratsValue.setText("0");
        finalRapRateText.setText("0");
        averagePriceView.setText("0");
        caratText.setText("0");
        resultIdCounter = 0;
        results.clear();
        allResults.clear();
        discounts.clear();
        bidResults.clear();
        bidSubmitted = false;
        totalElements = 0;
        pageIndex = 0;
        giftTotal = 0.0;
        dueSum = 0;
        doubleValue = 0;
        bidAmount = 0;
        bidCarat = 0;
        bidMinimum =0 ;
        bidMaximum =0;
        discountedTotal = 0.0;
        discountedAmount = 0;
        adjustedSum = 0.0;
        commonDiscountAmountText.setText("$0");
        discountPercent.setText("0%");
        summaryLayout.setVisibility(View.GONE);
        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        bidTotalText.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingAmountText.setText("$0");
        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableAmount.setText("$0");
        loadStones2(pageIndex, false, bidSubmitted, false);
        if(!bidType.equals(BidType2.valueOf("eBid"))) {
            recyclerView.u();
            recyclerView.l(new PaginationListener() {
                @Override
                public void onLoadMore() {
                    loadMoreIfNeeded();
                }

                @Override
                public void onHide() {

                }

                @Override
                public void onShow() {

                }
            });
        }
        super.onConfigurationChanged(newConfig);
    }


    void updateDiscountFromPrice(List<Discount> itemTypeList, int position, EditText priceAmountEditText, EditText discountEditText, TextView discountDoneTextView) {
        // -999 marks "no price entered", so a blank field disables the done control instead of
        // being read as a price of zero.
        double dollar = -999;
        if (!priceAmountEditText.getText().toString().trim().isEmpty()) {

            String amount = priceAmountEditText.getText().toString().trim();
            // A leading dot is replaced by "0" in the field itself, so the parsed value and the
            // visible text agree.
            if(amount.startsWith(".")){
                priceAmountEditText.setText("0");
                amount = "0";
            }
            dollar = Double.parseDouble(amount);
        }
        if(dollar != -999 ) {

            double rate = itemTypeList.get(position).getgRap();
            // Discount is the percent below the stone's rap rate, for example rate 5000 and price
            // 4000 give 100 - (4000/5000)*100 = 20.00. A rate of 0 gives an infinite or NaN
            // discount here.
            double newDiscount = (100 - (dollar / rate) * 100);
            // The computed discount is shown only as a hint in the other field, so the user's own
            // entry there is never overwritten.
            discountEditText.setHint(String.valueOf(priceFormat.format(newDiscount)));

            // The discount may not exceed the stone's listed discount by more than 5 points
            if (newDiscount > (Double.parseDouble(itemTypeList.get(position).getDiscount()) + 5)) {

                // On error the done control falls through to being disabled below; only the valid
                // branch returns early with it enabled.
                priceAmountEditText.setError(appContext.getResources().getString(R.string.discountError));
                priceAmountEditText.requestFocus();

            }
            else{

                priceAmountEditText.setError(null);
                discountDoneTextView.setEnabled(true);
                discountDoneTextView.setClickable(true);
                return;
            }

        }
        else {

           
            // A blank price clears both the error and the paired hint, leaving the done control
            // disabled.
            priceAmountEditText.setError(null);
            discountEditText.setHint("");
            
        }
        discountDoneTextView.setEnabled(false);
        discountDoneTextView.setClickable(false);
    }

    void updatePriceFromDiscount(List<Discount> itemTypeList, int position, EditText priceAmountEditText, EditText discountEditText, TextView discountDoneTextView) {
        double rate;

        // Same -999 sentinel as the price path: blank discount means nothing to validate.
        double discount = -999;
        if (!discountEditText.getText().toString().trim().isEmpty()) {

            String amount = discountEditText.getText().toString().trim();
            if(amount.startsWith(".")){
                discountEditText.setText("0");
                amount = "0";
            }
            discount = Double.parseDouble(amount);
        }
        if(discount != -999) {

            // Price is the rap rate times the remaining percent, for example rate 5000 and
            // discount 20 give 5000 * 80 / 100 = 4000.00.
            rate = (100 - discount);
            double newDisc = itemTypeList.get(position).getgRap() * rate / 100;
            priceAmountEditText.setHint(String.valueOf(priceFormat.format(newDisc)));
            double cuttOff = Double.valueOf(itemTypeList.get(position).getDiscount());
            // Same rule as the price path: the entered discount may be at most 5 points above the
            // stone's listed discount, for example listed 30 allows up to 35.
            if (discount > (cuttOff + 5)) {

                discountEditText.setError(appContext.getResources().getString(R.string.discountError));
                discountEditText.requestFocus();
               
            }
            else{
                
                discountEditText.setError(null);
                discountDoneTextView.setEnabled(true);
                discountDoneTextView.setClickable(true);
                return;
            }

        }
        else {

            
            discountEditText.setError(null);
            priceAmountEditText.setHint("");
            
        }
        discountDoneTextView.setEnabled(false);
        discountDoneTextView.setClickable(false);
    }


    /**
     * Fetches bid terms and the fee and demand flags for the current user, and shows the server
     * count of e-bid stones only when no filter is active. Values absent or null in the response
     * keep their previous static values.
     */
    public void loadTermsAndFee() {
        String url = ApiUrls.getEBidTermsUserUrl+userId;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if(status == 200) {
                        if(object.has("data")) {
                                JSONObject dataObject = object.getJSONObject("data");

                                if(dataObject.has("terms")) {
                                    if(!dataObject.isNull("terms")) {
                                        bidTerms = dataObject.getString("terms");
                                    }
                                }
                                if(dataObject.has("termsDays")) {
                                    if(!dataObject.isNull("termsDays")) {
                                        bidTermsDays = dataObject.getString("termsDays");
                                    }
                                }
                                // termsLoaded becomes true only when both values are non-empty; a
                                // success response never sets it back to false, only a failed
                                // request does.
                                if(!bidTerms.isEmpty() && !bidTermsDays.isEmpty()){
                                    termsLoaded = true;
                                }
                                if(dataObject.has("isBidFper")) {
                                    if(!dataObject.isNull("isBidFper")) {

                                        bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                        // The settings icon reflects the fee flag; the icon is
                                        // static and may not be set up yet, hence the null checks.
                                        if(bidFeeEnabled) {
                                            if(bidSettingsIcon != null)
                                                bidSettingsIcon.setImageResource(R.drawable.ic_settings_red);
                                        }
                                        else {
                                            if(bidSettingsIcon != null)
                                                bidSettingsIcon.setImageResource(R.drawable.ic_settings);
                                        }

                                    }
                                }

                                if(dataObject.has("isMyDemand")) {
                                    if(!dataObject.isNull("isMyDemand")) {
                                        isChecked = dataObject.getBoolean("isMyDemand");
                                        if(isChecked)
                                            myDemandIcon.setVisibility(View.VISIBLE);
                                        else
                                            myDemandIcon.setVisibility(View.GONE);
                                    }
                                }
                            // Once a bid is submitted the title count is left as it stands, so
                            // this refresh does not replace it with the server total.
                            if(!bidSubmitted) {

                                String filterObj = PrefsStore.getRevisedFilterObject(appContext);
                                String ebidFilter = "";
                                // An active e-bid filter object also counts as a filter, and it
                                // hides the demand icon even if the server just turned it on.
                                if(ebidJson != null){
                                    ebidFilter = ebidJson.toString();
                                    myDemandIcon.setVisibility(View.GONE);
                                }
                                // Only show the server-side count when no filter is active
                                if((filterObj == null || filterObj.isEmpty()) &&
                                        (ebidFilter == null || ebidFilter.isEmpty())) {
                                    if (dataObject.has("ebidCnt")) {
                                        if (!dataObject.isNull("ebidCnt")) {

                                            // ebidCnt is read as a string and parsed, so a
                                            // non-numeric value throws NumberFormatException,
                                            // which the JSONException catch does not cover.
                                            totalElements = Integer.parseInt(dataObject.getString("ebidCnt"));
                                            updateTitle();
                                        }

                                    }
                                }
                            }
                            bidTermsView.setText(bidTerms+"-"+bidTermsDays);

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                termsLoaded = false;
            }
        });

    }

    /**
     * Same terms fetch as loadTermsAndFee, but a present, non-null fee flag also triggers resetAll
     * so the list is rebuilt under the new fee setting. Demand flag and count are not read here.
     */
    public void loadTermsAndRefresh() {
        String url = ApiUrls.getEBidTermsUserUrl+userId;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if(status == 200) {
                        if(object.has("data")) {
                            JSONObject dataObject = object.getJSONObject("data");
                            if(dataObject.has("terms")) {
                                if(!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if(dataObject.has("termsDays")) {
                                if(!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            if(!bidTerms.isEmpty() && !bidTermsDays.isEmpty()){
                                termsLoaded = true;
                            }
                            if(dataObject.has("isBidFper")) {
                                if(!dataObject.isNull("isBidFper")) {

                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if(bidFeeEnabled) {
                                        if(bidSettingsIcon != null)
                                            bidSettingsIcon.setImageResource(R.drawable.ic_settings_red);
                                    }
                                    else {
                                        if(bidSettingsIcon != null)
                                            bidSettingsIcon.setImageResource(R.drawable.ic_settings);
                                    }

                                    // The reset runs only when the fee flag is in the response; if
                                    // it is missing, the list is kept as it is.
                                    resetAll();
                                }
                            }
                            bidTermsView.setText(bidTerms+"-"+bidTermsDays);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                termsLoaded = false;
            }
        });




    }

    /**
     * Clears the current list and summary and reloads the first page under the active filter
     * flags. The work runs on the UI thread after a short pause; the background thread only
     * sleeps.
     */
    private class FilterLoadTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show("Loading");

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {

                // The 600 ms pause lets the loading dialog show before the UI thread is busy
                // rebuilding the list.
                Thread.sleep(600);
            } catch (
                    InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        loadingDialog.show("Loading");
                        // Selection flags are cleared before the adapter is notified and the list
                        // emptied, so no stone stays selected into the next load.
                        for(int i = 0; i < results.size();i++)
                        {
                            results.get(i).setSelected(false);
                        }
                        resultAdapter2.q(0, results.size());
                        results.clear();
                        discounts.clear();


                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().b();
                        // A fresh layout manager resets the scroll position to the top for the
                        // reloaded first page.
                        linearLayoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        pageIndex = 0;
                        selectedCount = 0;
                        totalCarats = 0.0;
                        discountPercent2 = 0;
                        finalPriceOrCarat = 0.0;
                        finalPrice = 0;
                        bidSum = 0.0;
                        finalTotal = 0.0;
                        finalRapRate = 0;
                        totalElements = 0;
                        resultIdCounter = 0;
                        giftTotal = 0.0;
                        dueSum = 0;
                        doubleValue = 0;
                        bidAmount = 0;
                        bidCarat = 0;
                        bidMinimum =0 ;
                        bidMaximum =0;

                        averageDiscountView.setText("0");
                        averageRateView.setText("0");
                        selectedCountText.setText(String.valueOf(selectedCount));
                        finalTctsText.setText("0");
                        caratsValue.setText("0");
                        finalRapRateText.setText("0");
                        averagePriceView.setText("0");
                        caratText.setText("0");
                        discountedTotal = 0.0;
                        discountedAmount = 0.0;
                        adjustedSum = 0.0;
                        commonDiscountAmountText.setText("$0");
                        discountPercent.setText("0%");
                        summaryLayout.setVisibility(View.GONE);


                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        bidTotalText.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingAmountText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableAmount.setText("$0");
                        // For eBid the adapter is discarded so the next load builds a new one
                        // instead of reusing stale rows.
                        if(bidType != null &&
                                bidType.equals(BidType2.valueOf("eBid"))) {
                            recyclerView.setAdapter(null);
                            resultAdapter2 = null;
                        }


                        bidSubmitted = false;
                        // Each active filter flag calls loadStones2 once, so with several flags
                        // set the first page is requested several times.
                        if(isNewArrivalFilter)
                            loadStones2(pageIndex,true,false,false);
                        if(isTwinStoneFilter)
                            loadStones2(pageIndex,true,false,false);
                        if(isRevisedPriceFilter)
                            loadStones2(pageIndex,true,false,false);
                        if(isInViewFilter)
                            loadStones2(pageIndex,true,false,false);

                        // The dialog is dismissed here and again in onPostExecute; whichever runs
                        // later still finds it dismissed.
                        loadingDialog.dismiss();                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);



            loadingDialog.dismiss();
        }

    }

    /**
     * Rebuilds the list from a JSON response given by the caller rather than a new request, after
     * resetting the same state as FilterLoadTask, and routes parsing by bid type.
     */
    private class DiscountLoadTask extends AsyncTask<Void, Void, Void> {
        String json;
        public DiscountLoadTask(String json){
            this.json = json;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show("Loading");

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {

                Thread.sleep(600);
            } catch (
                    InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        loadingDialog.show("Loading");
                        results.clear();
                        allResults.clear();
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().b();
                        // The adapter is dropped for every bid type here, unlike FilterLoadTask
                        // which does so only for eBid.
                        recyclerView.setAdapter(null);
                        resultAdapter2 = null;
                        totalElements = 0;
                        selectedCount = 0;
                        totalCarats=0;
                        discountPercent2 = 0;
                        finalPriceOrCarat = 0.0;
                        finalPrice = 0;
                        bidSum = 0.0;
                        finalTotal = 0.0;
                        finalRapRate = 0;
                        totalElements = 0;
                        resultIdCounter = 0;
                        discounts.clear();
                        bidResults.clear();
                        bidSubmitted = false;
                        giftTotal = 0.0;
                        dueSum = 0;
                        doubleValue = 0;
                        bidAmount = 0;
                        bidCarat = 0;
                        bidMinimum =0 ;
                        bidMaximum =0;
                        discountedTotal = 0.0;
                        discountedAmount = 0;
                        adjustedSum = 0.0;
                        commonDiscountAmountText.setText("$0");
                        discountPercent.setText("0%");
                        selectedCountText.setText(String.valueOf(selectedCount));
                        finalTctsText.setText("0");
                        caratsValue.setText("0");
                        finalRapRateText.setText("0");
                        averagePriceView.setText("0");
                        caratText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        bidTotalText.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingAmountText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableAmount.setText("$0");
                        averageDiscountView.setText("0");
                        averageRateView.setText("0");
                        averageDiscountView.setVisibility(View.GONE);
                        averageRateView.setVisibility(View.GONE);

                        pageIndex = 0;
                        // Scrolls back to the top only when a layout manager exists, since it is
                        // created lazily.
                        if(linearLayoutManager!= null)
                            linearLayoutManager.z2(0,0);
                        // The loading dialog closes before parsing, so a slow parse runs with no
                        // loading indicator shown.
                        loadingDialog.dismiss();


                        // A malformed json string throws JSONException, leaving the list empty
                        // after the reset above.
                        JSONObject obj = new JSONObject(json);

                        // Only revisedPrice and eBid responses are handled; for any other bid type
                        // the list stays empty.
                        if (bidType.equals(BidType2.valueOf("revisedPrice"))) {
                            // The revised-price adapter is nulled so parseStonesResponse builds a
                            // fresh one for the new results.
                            resultAdapter = null;
                            parseStonesResponse(obj.toString());

                        } else if (bidType.equals(BidType2.valueOf("eBid"))) {
                            handleSearchResponse(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            loadingDialog.dismiss();
        }

    }

}
