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

}
