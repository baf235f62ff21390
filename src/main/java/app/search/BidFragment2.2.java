/*
 * Shows a paged list of stones for one bid mode held in bidType and keeps a running bid summary of
 * counts, weights, discounts and amounts in fields and text views. A filter broadcast wipes the
 * list, adapter, counters and summary, then reloads. With no saved revised filter it reuses
 * cachedJson, or else loads page 0 plus the terms. With a saved filter it takes the e-bid or
 * revised-price path. loadNextPage advances pageIndex2 while fewer rows than bidCount are shown,
 * and a second receiver counts down pending download ids and posts one notification when none
 * remain.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.StoneBidAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.session.PrefsStore;
import app.showcase.ShowcaseSequence;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view wired in bindClickListeners reports to this class's single onClick, so a new
 * clickable view needs both a listener call there and a case in that handler.
 */
public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.ContentListener {


    //====================================================CONSTANT===================================================
    public static final String LOG_TAG = "i0";
    /**
     * Five duration labels, ordered from shortest to longest.
     */
    private static final String[] SORT_KEYS = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};





    //=====================================================ACTIONBAR=================================================
    static ImageView cartIcon;
    /**
     * These action bar views are static, so every BidFragment2 instance shares them and sees
     * whichever views were assigned last. bindClickListeners and the receivers dereference them,
     * so they must be assigned before either runs.
     */
    static ImageView addIcon;
    static ImageView filterIcon;
    static ImageView searchIcon;
    static ImageView backIcon;
    static ImageView viewRequestIcon;
    static ImageView bidIcon;
    static ImageView compareIcon;
    static ImageView alertIcon;
    static ImageView accountIcon;
    static ImageView myBidIcon;
    static ImageView backButtonIcon;
    static ImageView clearFilterIcon;
    static ImageView filterIcon2;
    static ImageView availableIcon;
    static ImageView demandOnIcon;
    static ImageView confirmIcon;
    static ImageView closeIcon;
    static ImageView cartIcon2;

    //=====================================================BIDSUMMARY===============================================
    static TextView timerText;
    /**
     * Also static, so they are shared across instances. filterReceiver resets timerText and
     * avgLabel to "0" and hides both.
     */
    static TextView discountLabel;
    static TextView avgLabel;
    static TextView termsText;
    static TextView bidLinkText;
    /**
     * Both filterReceiver and loadNextPage set this back to false after each reload they start.
     */
    static public boolean hasDiscountChange = false;

    //====================================================CHECKBOX====================================================
    public static boolean isAllSelected;



    //===================================================FILTERDATA===================================================
    public static boolean bidFeeEnabled, isCaratMode, isBidMode;
    /**
     * Both start as empty strings, not null.
     */
    public static String sortKeyFilter = "", sortValueFilter = "";
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    public static ShowcaseSequence bidCache = new ShowcaseSequence();
    public static List<BidTermsData> allBidTerms = new ArrayList<>();
    TextView soldText;
    TextView cutText;
    TextView fluorescenceText;
    /**
     * Static context used by both receivers and the paging code for network checks, preferences,
     * resources and toasts. It must be set before any broadcast arrives.
     */
    private static Context appContext;
    private BidTermsData currentBidTerms;
    StoneBidAdapter stoneAdapter;
    /**
     * While true, loadNextPage does nothing. It is also passed to loadSearchResults.
     * filterReceiver resets it to false before reloading.
     */
    boolean isBidClosed = false;
    boolean isNewArrivalFilter = false;
    boolean isRevisedPriceFilter = false;
    boolean isTwinStoneFilter = false;
    boolean isBidded = false;
    boolean isSoldFilter = false;
    /**
     * bidCount is the total that loadNextPage compares against the list size and that the action
     * bar title shows. All three counters return to 0 on every filter broadcast.
     */
    int bidCount = 0, itemCount = 0, resultIdCounter = 0;
    /**
     * pageIndex2 is the zero-based page that was requested last. It returns to 0 on each filter
     * broadcast and rises by one per loadNextPage run, so two runs leave it at 2. pageSize is the
     * row count sent with the paged URL.
     */
    int pageIndex2 = 0, pageSize = 50;

    //===================================================VARIABLE=====================================================
    double grossWeight = 0, discountPercent = 0, goldWeight = 0, averageDiscount = 0,
            totalValue = 0, remainingAmount = 0, finalAmount = 0, adjustedTotal = 0,
            discountTotal = 0, discountAmount = 0, avgDiscount2 = 0, avgRate = 0,
            finalAmount2 = 0, adjustAmount = 0, cgstAmount = 0, averageDiscount2 = 0,
            averageRate = 0;
    //=======================================================BIDSUMMARY===================================================
    TextView countText, discountPercentText, amountText, pricePerCaratText, averageDiscountText,
            totalDiscountText, totalWeightText, itemCountText, amountTotalText, arrivalText,
            certificateText, actionText, wvdLabel, wvdValue, remainingLabel, remainingValue,
            payableLabel, finalPayableText;
    /**
     * Sent in the request body and, Uri-encoded, inside the paged URLs.
     */
    String userId;
    LinearLayout summaryLayout;
    Button submitButton, cancelButton;
    RecyclerView recyclerView;
    Handler handler;
    LinearLayoutManager layoutManager;
    //===================================================RECYCLERVIEW=================================================
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    /**
     * Parsed from the filterObj extra of the last filter broadcast. If parsing fails, the earlier
     * object stays, and loadNextPage keeps paging with it.
     */
    JSONObject bidRequestJson;




    //===================================================GENERICS=====================================================
    BidType2 bidType;

    //===================================================FILTERS======================================================
    JSONObject initialFilter, cachedJson;



    //===================================================BROADCASTS===================================================

    // Resets the list and summary, then reloads with the filter from the intent
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        // Does nothing but show a toast when there is no connection, so the old list and totals
        // stay on screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(appContext)) {
                searchResults.clear();
                searchResults2.clear();
                // Removing the views, emptying the recycled pool and detaching the adapter makes
                // the next load build fresh rows instead of rebinding stale ones.
                recyclerView.removeAllViewsInLayout();
                recyclerView.getRecycledViewPool().clear();
                recyclerView.setAdapter(null);
                stoneAdapter = null;
                itemCount = 0;
                discountPercent = 0;
                goldWeight = 0;
                grossWeight = 0;
                averageRate = 0;
                finalAmount2 = 0;
                averageDiscount = 0;
                totalValue = 0;
                bidCount = 0;
                resultIdCounter = 0;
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

                // The summary texts go back to zero, and summaryLayout is hidden until new data
                // fills it.
                amountText.setText("$0");
                discountPercentText.setText("0%");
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
                timerText.setText("0");
                avgLabel.setText("0");
                timerText.setVisibility(View.GONE);
                avgLabel.setVisibility(View.GONE);
                pageIndex2 = 0;

                // If the extra is missing or is not valid JSON, the exception is only printed, and
                // bidRequestJson keeps its earlier value.
                String filterObj = intent.getStringExtra("filterObj");
                try {
                    bidRequestJson = new JSONObject(filterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty or missing saved revised filter means an unfiltered reload. Anything
                // else takes the filtered branch below.
                String jsonFilterObj = PrefsStore.getRevisedFilterObject(appContext);
                if (jsonFilterObj == null || jsonFilterObj.isEmpty()) {
                    searchResults.clear();
                    pageIndex2 = 0;
                    if (filterIcon2 != null) {
                        filterIcon2.setImageResource(R.drawable.ic_filter);
                    }
                    // cachedJson is turned into a string and parsed again, so the loaders receive
                    // a new JSONObject rather than the cached instance.
                    String initialJsonString = cachedJson != null ? cachedJson.toString() : "";
                    if (initialJsonString != null && !initialJsonString.isEmpty()) {
                        try {
                            // The e-bid mode loads through loadStonePage. Every other mode goes
                            // through fetchStones.
                            if (bidType.equals(BidType2.valueOf("eBid"))) {
                                JSONObject initialJson = new JSONObject(initialJsonString);
                                loadStonePage(initialJson);
                            } else {
                                JSONObject initialJson = new JSONObject(initialJsonString);
                                fetchStones(initialJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no cached query, page 0 loads without a loader. The saved filter
                        // object is then cleared and the terms are reloaded.
                        loadSearchResults(pageIndex2, false, isBidClosed, false);
                        PrefsStore.saveFilterObject(appContext, "");
                        loadTerms();
                    }
                } else {
                    searchResults.clear();
                    pageIndex2 = 0;
                    // The selected filter icon marks an active filter, and clear-filter is hidden.
                    filterIcon2.setImageResource(R.drawable.ic_filter_selected);
                    clearFilterIcon.setVisibility(View.GONE);
                    // bidCount was zeroed above, so the title shows "(0)" at this point. Revised
                    // price passes the raw filterObj string to BidLoadTask, while e-bid uses the
                    // parsed bidRequestJson.
                    if (bidType.equals(BidType2.valueOf("revisedPrice"))) {
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.revisedPrice)
                                + "(" + bidCount + ")");
                        new BidLoadTask(filterObj).execute();

                    } else if (bidType.equals(BidType2.valueOf("eBid"))) {
                        loadStonePage(bidRequestJson);
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.rbid)
                                + "(" + bidCount + ")");
                    }
                }
                hasDiscountChange = false;

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    // Shows a notification once every queued download has finished
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is absent. Because the long is boxed to Long, remove
            // matches by value rather than by index, and an id not in the list leaves the list
            // unchanged.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            downloadIds.remove(completedId);
            // If this was the last one, show final notification
            if (downloadIds.isEmpty()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                        .setSmallIcon(R.drawable.ic_notification2)
                        .setContentTitle("lumenStones")
                        .setContentText("Download completed")
                        .setAutoCancel(true);

                NotificationManager nm = (NotificationManager)
                        appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id means each new notification replaces the earlier one instead of
                // stacking.
                nm.notify(0x1C7, builder.build());
            }

        }
    };
    /**
     * Ids of downloads still pending. downloadReceiver removes each one as it completes.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    private List<String> bidTypeNames = new ArrayList<>();

    /**
     * Leaves bidType, initialFilter and cachedJson null.
     */
    public BidFragment2() {

    }

    /**
     * Lint flags fragment constructors that take arguments, because the system re-creates
     * fragments through the no-argument constructor. Fields set here are then null after such a
     * re-creation.
     */
    @SuppressLint("ValidFragment")
    public BidFragment2(BidType2 bidType) {
        this.bidType = bidType;
    }

    public BidFragment2(BidType2 bidType, JSONObject initialFilter, JSONObject cachedJson) {
        this.bidType = bidType;
        this.initialFilter = initialFilter;
        this.cachedJson = cachedJson;
    }

    /**
     * With isAll, one request goes to the mobile URL with page 0, size 500 and TRUE, ignoring
     * pageIndex. Otherwise the paged URL gets pageIndex and pageSize, so pageIndex 3 sends 3 and
     * 50. The response is handed to parseResults together with isAll and append.
     */
    private void fetchBidPage(int pageIndex, final boolean showLoader, final boolean isAll, final boolean append) {
        if (bidType != null) {
            JSONObject jsonObject = new JSONObject();
            // Each filter flag is added only when true, so a false flag is left out of the body
            // instead of being sent as false.
            try {
                jsonObject.put("userId", userId);
                if (isNewArrivalFilter) jsonObject.put("isNewArrivalFilter", true);
                if (isTwinStoneFilter) jsonObject.put("isTwinStoneFilter", true);
                if (isRevisedPriceFilter) jsonObject.put("isRevisedPriceFilter", true);
                if (isSoldFilter) jsonObject.put("isSoldFilter", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url;
            if (isAll) {
                url = String.format(
                        ApiUrls.getEbidStonesPageMobileUrl,
                        Uri.encode(userId),
                        0,
                        500,
                        Boolean.TRUE
                );
            } else {
                url = String.format(
                        ApiUrls.getEbidStonesPageUrl,
                        Uri.encode(userId),
                        pageIndex,
                        pageSize
                );
            }
            // showLoader decides whether a loader is shown during the call. Errors are shown only
            // as a toast, and the list stays as it was.
            JsonApi.postJsonChecked(q(), url, jsonObject, showLoader, new ResponseCallback() {
                @Override
                public void onSuccess(String responseText) {
                    parseResults(responseText, isAll, append);
                }

                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showToast(appContext, errorMessage);
                }
            });
        }
    }

    /**
     * Asks whether the user has bids and swaps myBidIcon to match. The icon changes only when
     * status is 200 and data carries a non-null isMybid. Errors are ignored.
     */
    private void fetchMyBidStatus() {
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(
                q(),
                ApiUrls.getUserBidDetailsUrl,
                jsonObject,
                false,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseText) {
                        try {
                            JSONObject responseObj = new JSONObject(responseText);
                            // A missing status throws JSONException, which is caught below, so a
                            // malformed reply leaves isBidded and the icon unchanged.
                            int code = responseObj.getInt("status");
                            if (code == 200 && responseObj.has("data")) {
                                JSONObject dataObj = responseObj.getJSONObject("data");
                                if (dataObj.has("isMybid") && !dataObj.isNull("isMybid")) {
                                    isBidded = dataObj.getBoolean("isMybid");

                                    if (isBidded) {
                                        myBidIcon.setImageResource(R.drawable.ic_bidded);
                                    } else {
                                        myBidIcon.setImageResource(R.drawable.ic_mybid);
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
                }
        );


    }

    /**
     * Every view must already be assigned, because a null one throws here. The method reference on
     * backIcon still routes to the same onClick.
     */
    private void bindClickListeners() {
        alertIcon.setOnClickListener(this);
        accountIcon.setOnClickListener(this);
        countText.setOnClickListener(this);
        myBidIcon.setOnClickListener(this);
        confirmIcon.setOnClickListener(this);
        cutText.setOnClickListener(this);
        backIcon.setOnClickListener(this::onClick);
        termsText.setOnClickListener(this);
        bidLinkText.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        viewRequestIcon.setOnClickListener(this);
        bidIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        compareIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearFilterIcon.setOnClickListener(this);
        filterIcon2.setOnClickListener(this);
        availableIcon.setOnClickListener(this);
        demandOnIcon.setOnClickListener(this);
        backButtonIcon.setOnClickListener(this);
        soldText.setOnClickListener(this);
        actionText.setOnClickListener(this);
        arrivalText.setOnClickListener(this);
        certificateText.setOnClickListener(this);
    }

    // Loads the next page of e-bid stones while fewer than the total are shown
    private void loadNextPage() {
        // Paging applies only to an open e-bid list. In any other mode or state the adapter's
        // loading flag is left untouched.
        if (!isBidClosed) {
            if (bidType.equals(BidType2.valueOf("eBid"))) {
                // With bidCount 120 and 100 rows shown, another page is requested. At 120 rows the
                // loading flag is simply cleared.
                if (searchResults.size() < bidCount) {
                    stoneAdapter.resetSelection();
                    // Posting with a 1 ms delay runs the load later on the handler's queue rather
                    // than inside the current call, so handler must be set before this runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The increment happens before the request, so the first call after
                            // the initial page 0 asks for page 1.
                            pageIndex2++;
                            String filterObj = PrefsStore.getRevisedFilterObject(appContext);
                            if (filterObj == null || filterObj.isEmpty()) {
                                if (filterIcon2 != null) {
                                    filterIcon2.setImageResource(R.drawable.ic_filter);
                                }
                                // showLoader is true on this path. The current list is then handed
                                // to the adapter and its loading flag cleared.
                                loadSearchResults(pageIndex2, true, isBidClosed, false);
                                stoneAdapter.setItems(searchResults);
                                stoneAdapter.setLoading(false);
                            } else {
                                if (filterIcon2 != null) {
                                    filterIcon2.setImageResource(R.drawable.ic_filter_selected);
                                }
                                // A filtered list pages through loadStonePage using the
                                // bidRequestJson from the last filter broadcast.
                                loadStonePage(bidRequestJson);
                                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.rbid)
                                        + "(" + bidCount + ")");
                            }
                            hasDiscountChange = false;
                        }
                    }, 1);
                } else {
                    stoneAdapter.setLoading(false);
                }
            }
        }
    }
}
