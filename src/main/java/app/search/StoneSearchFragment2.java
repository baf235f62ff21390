/*
 * Shows a paged list of featured or recommended stones and keeps running totals for the stones the
 * user ticks. The ticked stones can then be sent to cart, wishlist, offer, short hold, view
 * request, QC, confirm, Excel export or file download. Loading starts in setupListAndSummary
 * through resetStoneList or resetFilteredList, and parseStonePage or parseStones turn the JSON
 * into SearchResult rows. A tick arrives as a broadcast in checkReceiver and goes to
 * toggleStoneSelection, which adjusts the sums and asks loadWvdDetails for the volume discount
 * that updateDiscountDisplay shows. The sums are only ever adjusted step by step, so every reset
 * path must zero them together with both selection lists.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.WheelView;
import com.nordalin.shivamjewels.ViewFile.Tooltip;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import app.adapter.StoneSearchAdapter2;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.session.SessionManager;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import app.util.JsonApi;
import app.util.Logger;
import app.util.PaginationListener;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.TooltipAnimation;
import app.util.UiUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

public class StoneSearchFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Built from StoneSearchFragment2's class name rather than this class's, so log lines written
     * by loadBidTerms carry that name.
     */
    public static final String TAG = StoneSearchFragment2.class.getSimpleName();
    /**
     * Choices shown on the short-hold wheel. Every entry must be a number, one space and a unit,
     * because the submit handler in showHoldDurationDialog splits the chosen text on the space.
     * For example "2 hours" becomes numb "2" and otherData "hours", and a text without a space
     * would throw an ArrayIndexOutOfBoundsException there.
     */
    private static final String[] holdDurations = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    public static boolean anyTwinStone = false;
    /**
     * Static, so one list is shared by every instance of this fragment. loadBidTerms clears and
     * refills it, keeping only terms whose getWebIsBidScr is true. showTermDaysPicker and
     * applyTermDiscount search it by type name and by days.
     */
    public static List<BidTermsData> bidTerms = new ArrayList<>();
    /**
     * Taken from getActivity() in onViewCreated and used for every resource, toast and dialog. It is cast to
     * MainActivity in several places, so the fragment only works when hosted by that activity.
     */
    private Context activityContext;
    RecyclerView stoneList;
    LinearLayoutManager layoutManager;
    ShimmerFrameLayout shimmerLayout;
    CheckBox selectAllCheck;
    StoneSearchAdapter2 stoneAdapter;
    SessionManager session;
    /**
     * The three popups are kept in fields so that N0 can dismiss any of them that is still
     * showing. Each one is created fresh on its click in onClick, and only the last popup of each
     * kind is remembered.
     */
    PopupDialog termDialog;
    PopupDialog wvdDialog;
    PopupDialog discountDialog;
    private Handler handler;
    /**
     * The user's current sale term. loadUserTerm sets it from the server and applyTermDiscount
     * sets it from a match in bidTerms. Its getSaleTYPEVALUE string is parsed as the term percent
     * in toggleStoneSelection and in the discount breakout, and a null term or a null value counts
     * as 0%.
     */
    private BidTermsData selectedTerm;
    private DownloadManager downloadManager;
    /**
     * Holds the id of the last enqueued download. Every id is also added to pendingDownloadIds,
     * which is the list the completion receiver actually checks.
     */
    private long downloadId;
    private TextView selectedTermView;
    private TextView wvdPercentView;
    private TextView wvdAmountView;
    private TextView oldPricePerCaratView;
    private TextView oldTotalDiscountView;
    private TextView emptyView;
    private TextView totalAllView;
    private TextView pricePerCaratView;
    private TextView totalDiscountView;
    private TextView totalCaratView;
    private TextView noView;
    private TextView totalRapRateView;
    private TextView arrivalView;
    private TextView businessView;
    private TextView revisedView;
    private TextView twinView;
    private TextView activeBidView;
    private TextView wdvTitleView;
    private TextView wdvTotalView;
    private TextView remainingTitleView;
    private TextView remainingTotalView;
    private TextView totalPayableTitleView;
    private TextView totalPayableView;
    private TextView noTitleView;
    private TextView totalCaratTitleView;
    private TextView discountTitleView;
    private TextView rapRateTitleView;
    private TextView pricePerCaratTitleView;
    private TextView totalAllTitleView;
    private ImageView editTermImage;
    private ImageView wvdBreakoutImage;
    private ImageView cartImage;
    private ImageView addImage;
    private ImageView wishlistImage;
    private ImageView moreImage;
    private ImageView wvdInfoImage;
    private ImageView viewRequestImage;
    private ImageView alvoRioImage;
    private ImageView deleteImage;
    private ImageView lockTermImage;
    private ImageView qcImage;
    private LinearLayout totalDisplayLayout;
    private LinearLayout remainingLayout;
    private LinearLayout totalPayableLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout frameLayout;
    private RelativeLayout topLayout;
    /**
     * Every row loaded so far, across all pages. The adapter, the select-all box and both
     * broadcast receivers index into this list by position, so a position from a row broadcast
     * must be valid for it.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * The SearchResult objects of the ticked rows. Its size is compared with searchResults.size()
     * to keep the select-all box in step, while selectedDiscounts carries the data that the
     * actions send.
     */
    List<SearchResult> selectedResults = new ArrayList<>();
    private List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    private List<DiscRange> discountRanges = new ArrayList<>();
    /**
     * Ids of the download batch started most recently. Each download option clears it before it
     * enqueues its files, and downloadCompleteReceiver removes ids as they finish.
     */
    ArrayList<Long> pendingDownloadIds = new ArrayList<>();
    /**
     * Discount snapshots of the ticked stones, built in toggleStoneSelection and removed again by
     * pktMasterId. Every action in onClick, the download dialog and the short-hold flow reads the
     * selected stones from here.
     */
    private List<Discount> selectedDiscounts = new ArrayList<>();
    /**
     * At most one of these five flags is true at a time. Each tab handler in setupClickListeners
     * clears the other four before it toggles its own.
     */
    boolean newArrivalFilterOn = false;
    boolean revisedFilterOn = false;
    boolean twinFilterOn = false;
    boolean regularFilterOn = false;
    boolean availableFilterOn = false;
    /**
     * Text from the last view-request slot response that had a viewReq key. A response without the
     * key leaves the earlier text in place.
     */
    String viewReqMessage = "";
    private String volumeDiscountTitle = "";
    /**
     * Last value picked on the hold wheel. showHoldDurationDialog sets it back to the first entry
     * each time it opens.
     */
    private String selectedDuration = "30 minutes";
    private String userId = "";
    /**
     * Formats with exactly two decimals, e.g. 1.5 becomes "1.50". The parsers store weights,
     * prices, rap values and discounts as strings in this format, and toggleStoneSelection turns
     * them back into numbers with Double.parseDouble.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Formats with up to two decimals and drops trailing zeros, e.g. 1234.50 becomes "1234.5" and
     * 7.0 becomes "7". measureFormat below uses the same pattern for measurements, table, depth
     * and ratio.
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    DecimalFormat measureFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Number of ticked stones. toggleStoneSelection raises and lowers it, and the reset paths set
     * it back to 0.
     */
    private int selectedCount = 0;
    /**
     * Zero-based page asked for next. loadNextPage raises it before each request and the reset
     * paths set it back to 0. pageSize is only sent in the featured URL and in the filtered URL.
     */
    private int pageIndex = 0;
    private int pageSize = 25;
    /**
     * Running id given to each parsed row. It keeps counting across pages and goes back to 0 on a
     * reset, and its current value is also passed to OfferDiscountFragment2.
     */
    private int resultIdCounter = 0;
    /**
     * Short-hold quota from the limit service. The callers of startAlvoRio zero both values
     * first, so a response that lacks either key leaves 0 instead of an old figure.
     */
    private int userLimit = 0;
    private int usedCount = 0;
    private int loadedCount = 0;
    /**
     * Number of stones the server reports. Featured pages take it from totalElements and
     * recommended lists take it from the array length. loadNextPage stops asking for pages once
     * searchResults reaches it.
     */
    private int totalCount = 0;
    /**
     * Running sums over the ticked stones, adjusted in place by toggleStoneSelection. totalCarat
     * sums weights, totalPrice sums total prices, totalRapRate sums rap rates, totalRapValue sums
     * weight times gRap and subtotalAmount sums the term-adjusted totals. The percent and average
     * fields are derived from these sums after every change.
     */
    private double totalCarat = 0.0;
    private double totalDiscountPercent = 0.0;
    private double pricePerCarat = 0.0;
    private double totalPrice = 0.0;
    private double totalRapRate = 0.0;
    private double extraAmount = 0.0;
    private double totalOffer = 0.0;
    /**
     * These values are sent with the confirm request and passed to OfferDialogFragment. Within
     * this class they are only set to 0, by the reset paths and by onConfigurationChanged.
     */
    private double wvdPercent = 0.0;
    private double wvdBaseAmount = 0.0;
    private double discountTotal = 0.0;
    private double adjustedAmount = 0.0;
    private double adjustedPercent = 0.0;
    private double wvdTotal = 0.0;
    private double wvdPayable = 0.0;
    /**
     * Sum of rap rates divided by total carat. It is derived after each tick and shown in the
     * summary row and in the discount breakout.
     */
    private double avgRapPrice = 0.0;
    private double totalRapValue = 0.0;
    /**
     * The base amount sent to the volume discount service. For each ticked stone it adds total ×
     * (100 − term%)/100 × (100 − charge)/100, where the charge is 0.5 for a stone without a view
     * request and 0 otherwise.
     */
    private double subtotalAmount = 0.0;
    /**
     * Fields of the last volume discount response, read in loadWvdDetails. loadWvdDetails zeroes
     * them before each request, so a failed or partial response leaves zeros rather than old
     * figures.
     */
    private double wvdDeductPercent = 0.0;
    private double wvdPercentApi = 0.0;
    private double wvdAmount = 0.0;
    private double remainingAmount = 0.0;
    private double remainingPercent = 0.0;
    private double totalConfirmAmount = 0.0;
    /**
     * Amount and percent shown in the bottom bar. updateDiscountDisplay derives them from
     * subtotalAmount and the deduct percent.
     */
    private double finalPayable = 0.0;
    private double finalPercent = 0.0;
    /**
     * Sum of (100 − disc)/100 × gRap × charge factor × weight over the ticked stones. The discount
     * breakout compares it with totalRapValue to get the blind adjusted percent.
     */
    private double totalDiscountAmount = 0.0;
    /**
     * Each flag becomes true when a parsed stone has that property, and the matching tab is then
     * made visible. hasHoldStones is cleared by both reset paths, while the other three stay set
     * once seen.
     */
    private boolean twinStoneFound = false;
    private boolean newArrivalFound = false;
    private boolean revisedFound = false;
    private boolean ebidFound = false;
    /**
     * Chooses the flag in the confirm request. While it is true the request carries flag false and
     * no total; while false it carries wvdTotal and flag true.
     */
    private boolean useDefaultDiscount = true;
    private boolean hasHoldStones = false;
    /**
     * Body for the filtered stone request. The tab handlers put or remove the five filter keys and
     * loadFilteredPage adds userId just before sending.
     */
    JSONObject searchParams = new JSONObject();
    /**
     * Fires when a list row broadcasts discountStoneInfoClick. It opens the detail screen for the
     * stone at itemPosition when the device is online, and shows the connection toast otherwise.
     */
    public BroadcastReceiver stoneInfoReceiver = new BroadcastReceiver() {
        /**
         * Sets up the screen: it keeps q() as activityContext, titles the bar with the current
         * totalCount (0 on first entry), gets DownloadManager, registers the download receiver that C0
         * later removes, reads the user id and then binds views, listeners and the list.
         *
         * Calls super and then H1(true).
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {
                // A broadcast without itemPosition falls back to 0 and therefore opens the first
                // row.
                int position = intent.getIntExtra("itemPosition", 0);
                String stock = StoneSearchFragment2.this.searchResults.get(position).getStock();
                String serialNo = StoneSearchFragment2.this.searchResults.get(position).getSerialNo();
                String searchId = StoneSearchFragment2.this.searchResults.get(position).getSearchId();
                String name = StoneDetailFragment3.class.getName();
                LinkType linkType = LinkType.videoLink;
                ((MainActivity) StoneSearchFragment2.this.activityContext).openFragment(new StoneDetailFragment3(searchId, stock, serialNo, linkType, new HashMap<String, String>(), true, SearchSource.search), name, true);
            } else {
                Toast.makeText(StoneSearchFragment2.this.activityContext, StoneSearchFragment2.this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Fires when a row broadcasts featureRecommCheckClick. It forwards the row position and its
     * new checked state to toggleStoneSelection, which keeps the selection lists and the totals in
     * step.
     */
    public BroadcastReceiver checkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            StoneSearchFragment2.this.toggleStoneSelection(position, checked);
        }
    };
    /**
     * Counts down the current download batch and posts one notification when the last download of
     * the batch finishes.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the key DownloadManager uses for EXTRA_DOWNLOAD_ID; a broadcast without it
            // gives -1, which matches no id.
            long completedId = intent.getLongExtra("extra_download_id", -1L);
            // The id is boxed so that List.remove(Object) runs and removes the matching entry. A
            // plain long would need a cast to int and would call remove(int index) instead.
            StoneSearchFragment2.this.pendingDownloadIds.remove(Long.valueOf(completedId));
            // The notification is posted only once the list is empty, so a batch of four files
            // gives one notification after the fourth download finishes.
            if (StoneSearchFragment2.this.pendingDownloadIds.isEmpty()) {
                NotificationManager notificationManager = (NotificationManager) StoneSearchFragment2.this.activityContext.getSystemService("notification");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(StoneSearchFragment2.this.activityContext, "downloads")
                        .setSmallIcon(R.drawable.ic_notification2).setContentTitle("exampleStore").setContentText("Download completed").setAutoCancel(true);
                notificationManager.notify(455, notificationBuilder.build());
            }
        }
    };
    /**
     * Distinct term type names for showTermPicker, in the order they first appear. loadBidTerms
     * fills it next to bidTerms and removes repeats.
     */
    private List<String> bidTermTypes = new ArrayList<>();
    /**
     * Chooses which endpoint and title the fragment uses. It stays null when the no-argument
     * constructor is used, and loadStonePage then requests an empty URL.
     */
    BidType2 bidType;

    /**
     * Leaves bidType null, so the loaders, titles and parsers that depend on it fall back to their
     * empty or skipped branches.
     */
    public StoneSearchFragment2() {
    }

    /**
     * The lint rule ValidFragment normally objects to a Fragment constructor with arguments, and
     * it is suppressed here so that the bid type can be passed in directly.
     */
    @SuppressLint("ValidFragment")
    public StoneSearchFragment2(BidType2 bidType) {
        this.bidType = bidType;
    }

    /**
     * Inflates the shared layout without attaching it to the container; onViewCreated then binds
     * the views and starts loading.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_feature_and_recommended, viewGroup, false);
    }

    /**
     * Undoes the registerReceiver call made in onViewCreated for downloadCompleteReceiver. The
     * field is assigned when the object is built, so the null check passes unless it was set to
     * null elsewhere.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastReceiver receiver = this.downloadCompleteReceiver;
        if (receiver != null) {
            this.activityContext.unregisterReceiver(receiver);
        }
    }

    /**
     * Turns a stored URL string into a Uri for a DownloadManager request. If parsing throws, it
     * prints the trace and returns null.
     */
    protected Uri parseDownloadUrl(String url) {
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paired with S0: it hands the two row receivers back to k0.a_2 and then dismisses any term,
     * breakout or discount popup that is still showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this.activityContext).unregisterReceiver(this.stoneInfoReceiver);
        LocalBroadcastManager.getInstance(this.activityContext).unregisterReceiver(this.checkReceiver);
        // Each popup field may be null if that popup was never opened, hence the null check before
        // isShowing.
        PopupDialog popupDialog = this.termDialog;
        if (popupDialog != null && popupDialog.isShowing()) {
            this.termDialog.dismiss();
        }
        PopupDialog wvdPopupDialog = this.wvdDialog;
        if (wvdPopupDialog != null && wvdPopupDialog.isShowing()) {
            this.wvdDialog.dismiss();
        }
        PopupDialog discountPopupDialog = this.discountDialog;
        if (discountPopupDialog != null && discountPopupDialog.isShowing()) {
            this.discountDialog.dismiss();
        }
    }

    /**
     * Hands both row receivers to k0.a_2 with the action strings the list rows broadcast. It then
     * reloads the user's term, so the term and the term list are fetched again every time S0 runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this.activityContext).registerReceiver(this.stoneInfoReceiver, new IntentFilter("discountStoneInfoClick"));
        LocalBroadcastManager.getInstance(this.activityContext).registerReceiver(this.checkReceiver, new IntentFilter("featureRecommCheckClick"));
        loadUserTerm();
    }

    /**
     * Sets up the screen: it keeps getActivity() as activityContext, titles the bar with the current
     * totalCount (0 on first entry), gets DownloadManager, registers the download receiver that C0
     * later removes, reads the user id and then binds views, listeners and the list.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.activityContext = getActivity();
        DialogHelper.setAppLocale(getActivity());
        UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.featuredStone) + "(" + this.totalCount + ")");
        this.downloadManager = (DownloadManager) this.activityContext.getSystemService("download");
        // Registered on the activity context rather than on a view, so C0 must unregister it. Each
        // later enqueue in the download dialog relies on this receiver to count finished files.
        this.activityContext.registerReceiver(this.downloadCompleteReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        this.handler = new Handler();
        this.session = new SessionManager(this.activityContext);
        // uId from the session details is used in every request URL and body in this class, so a
        // missing value leaves userId null and is sent as such.
        this.userId = (String) this.session.getUserDetails().get("uId");
        this.handler = new Handler();
        bindViews(view);
        setupClickListeners();
        setupListAndSummary();
    }

    /**
     * Finds every view the fragment uses and wires the select-all box. It must run before
     * setupClickListeners and setupListAndSummary, which use these fields at once.
     */
    private void bindViews(View view) {
        this.lockTermImage = (ImageView) view.findViewById(R.id.imglockTerm);
        this.shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmerSavedSearchLayout);
        this.selectedTermView = (TextView) view.findViewById(R.id.txtSelectedTermView);
        this.wvdPercentView = (TextView) view.findViewById(R.id.txtCommonFPer);
        this.wvdAmountView = (TextView) view.findViewById(R.id.txtCommonFAmount);
        this.editTermImage = (ImageView) view.findViewById(R.id.imgEditTermbottom);
        this.wvdBreakoutImage = (ImageView) view.findViewById(R.id.imgWvdBrekOut);
        this.oldPricePerCaratView = (TextView) view.findViewById(R.id.txtOldPricePerCarat);
        this.oldTotalDiscountView = (TextView) view.findViewById(R.id.txtOldTotalDiscount);
        this.stoneList = (RecyclerView) view.findViewById(R.id.serachresultrecylcer);
        this.emptyView = (TextView) view.findViewById(R.id.txtNoFound);
        this.totalDisplayLayout = (LinearLayout) view.findViewById(R.id.display_total2);
        this.remainingLayout = (LinearLayout) view.findViewById(R.id.remainingLayout);
        this.totalPayableLayout = (LinearLayout) view.findViewById(R.id.totalPayableLayout);
        this.wdvTitleView = (TextView) view.findViewById(R.id.txtWDVTitle);
        this.wdvTotalView = (TextView) view.findViewById(R.id.txtWDVTotal);
        this.remainingTitleView = (TextView) view.findViewById(R.id.txtTitleRemaining);
        this.remainingTotalView = (TextView) view.findViewById(R.id.txtRemainingTotal);
        this.totalPayableTitleView = (TextView) view.findViewById(R.id.txtTotalPayableTitle);
        this.totalPayableView = (TextView) view.findViewById(R.id.txtTotalPayable);
        this.wvdInfoImage = (ImageView) view.findViewById(R.id.imgWVDInfo);
        this.frameLayout = (RelativeLayout) view.findViewById(R.id.frame);
        this.topLayout = (RelativeLayout) view.findViewById(R.id.topLinearLayout);
        this.arrivalView = (TextView) view.findViewById(R.id.txtArrival);
        this.businessView = (TextView) view.findViewById(R.id.txtBusiness);
        this.twinView = (TextView) view.findViewById(R.id.txtTwin);
        this.activeBidView = (TextView) view.findViewById(R.id.txtActiveBid);
        this.revisedView = (TextView) view.findViewById(R.id.txtRevised);
        this.pricePerCaratView = (TextView) view.findViewById(R.id.txtPricePerCarat);
        this.totalRapRateView = (TextView) view.findViewById(R.id.txtTotalRapRate);
        this.noTitleView = (TextView) view.findViewById(R.id.txtTitleNo);
        this.totalCaratTitleView = (TextView) view.findViewById(R.id.txtTitleTotalCarat);
        TextView textView = (TextView) view.findViewById(R.id.txtTitleTotalDiscount);
        this.discountTitleView = textView;
        // The discount title is the trigger for the discount breakout popup, which onClick handles
        // under txtTitleTotalDiscount.
        textView.setOnClickListener(this);
        this.rapRateTitleView = (TextView) view.findViewById(R.id.txtTitleTotalRapRate);
        this.pricePerCaratTitleView = (TextView) view.findViewById(R.id.txtTitlePricePerCarat);
        this.totalAllTitleView = (TextView) view.findViewById(R.id.txtTitleTotalAll);
        this.totalAllView = (TextView) view.findViewById(R.id.txtTotalAll);
        this.totalDiscountView = (TextView) view.findViewById(R.id.txtTotalDiscount);
        this.totalCaratView = (TextView) view.findViewById(R.id.txtTotalCarat);
        this.noView = (TextView) view.findViewById(R.id.txtNo);
        this.stoneList = (RecyclerView) view.findViewById(R.id.serachresultrecylcer);
        this.emptyView = (TextView) view.findViewById(R.id.txtNoFound);
        this.bottomLayout = (LinearLayout) view.findViewById(R.id.bottomUp2);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.cartImage = (ImageView) view.findViewById(R.id.cart);
        this.addImage = (ImageView) view.findViewById(R.id.add);
        this.wishlistImage = (ImageView) view.findViewById(R.id.wishlist);
        this.moreImage = (ImageView) view.findViewById(R.id.imgMore);
        this.viewRequestImage = (ImageView) view.findViewById(R.id.imgViewRequest);
        this.alvoRioImage = (ImageView) view.findViewById(R.id.imgAlvoRio);
        this.qcImage = (ImageView) view.findViewById(R.id.imgqc);
        this.deleteImage = (ImageView) view.findViewById(R.id.imgDelete);
        this.selectAllCheck = (CheckBox) view.findViewById(R.id.all_stone_check);
        //Set Listener for checkbox to select all stones
        this.selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Ticking the box first flips the selected flag on every row, and then sends each row
            // through toggleStoneSelection so that the totals and selectedDiscounts follow. The
            // adapter's m() is called once per row.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index = 0;
                int i = 0;
                if (isChecked) {
                    for (; i < StoneSearchFragment2.this.searchResults.size(); i++) {
                        StoneSearchFragment2.this.searchResults.get(i).setSelected(true);
                        StoneSearchFragment2.this.stoneAdapter.notifyDataSetChanged();
                    }
                } else {
                    for (; i < StoneSearchFragment2.this.searchResults.size(); i++) {
                        StoneSearchFragment2.this.searchResults.get(i).setSelected(false);
                        StoneSearchFragment2.this.stoneAdapter.notifyDataSetChanged();
                    }
                }
                // toggleStoneSelection does nothing for a row that is already in selectedResults
                // when it is checked again, so rows ticked before the box was used are not counted
                // twice.
                for (; index < StoneSearchFragment2.this.searchResults.size(); index++) {
                    StoneSearchFragment2.this.toggleStoneSelection(index, isChecked);
                }
            }
        });
    }

    /**
     * Sends every action icon to onClick and gives each of the five filter tabs its own toggle
     * handler.
     */
    private void setupClickListeners() {
        lockTermImage.setOnClickListener(this);
        editTermImage.setOnClickListener(this);
        wvdBreakoutImage.setOnClickListener(this);
        selectedTermView.setOnClickListener(this);
        wvdInfoImage.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
        wishlistImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        viewRequestImage.setOnClickListener(this);
        alvoRioImage.setOnClickListener(this);
        qcImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        // The five tab handlers share one pattern. They clear the other four flags, empty the
        // list, give the RecyclerView a fresh layout manager and then either turn their own filter
        // on and reload through resetFilteredList, or turn it off, remove every filter key and
        // reload unfiltered through resetStoneList.
        businessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoneSearchFragment2.this.newArrivalFilterOn = false;
                StoneSearchFragment2.this.revisedFilterOn = false;
                StoneSearchFragment2.this.twinFilterOn = false;
                StoneSearchFragment2.this.regularFilterOn = false;
                // Turning this tab on puts isAvailableOnly with the value false, unlike the twin,
                // arrival and revised tabs, which put true for their own key.
                if (!StoneSearchFragment2.this.availableFilterOn) {
                    StoneSearchFragment2.this.availableFilterOn = true;
                    StoneSearchFragment2.this.searchResults.clear();
                    StoneSearchFragment2.this.selectedResults.clear();
                    StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                    StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                    try {
                        StoneSearchFragment2.this.searchParams.put("isAvailableOnly", false);
                        StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                        StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                        StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                        StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StoneSearchFragment2.this.resetFilteredList();
                    return;
                }
                // The second tap on the same tab ends up here. All five keys are removed, so
                // searchParams carries no filter when it is next posted.
                StoneSearchFragment2.this.availableFilterOn = false;
                StoneSearchFragment2.this.searchResults.clear();
                StoneSearchFragment2.this.selectedResults.clear();
                StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                StoneSearchFragment2.this.resetStoneList();
            }
        });
        // Twin tab. Turning it on sends isTwinStoneFilter true and removes the other four filter
        // keys before reloading the filtered list.
        this.twinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoneSearchFragment2.this.newArrivalFilterOn = false;
                StoneSearchFragment2.this.revisedFilterOn = false;
                StoneSearchFragment2.this.regularFilterOn = false;
                StoneSearchFragment2.this.availableFilterOn = false;
                if (!StoneSearchFragment2.this.twinFilterOn) {
                    StoneSearchFragment2.this.twinFilterOn = true;
                    StoneSearchFragment2.this.searchResults.clear();
                    StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                    StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                    try {
                        StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                        StoneSearchFragment2.this.searchParams.put("isTwinStoneFilter", true);
                        StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                        StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                        StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StoneSearchFragment2.this.resetFilteredList();
                    return;
                }
                StoneSearchFragment2.this.twinFilterOn = false;
                StoneSearchFragment2.this.searchResults.clear();
                StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                StoneSearchFragment2.this.resetStoneList();
            }
        });
        // New arrival tab. Turning it on sends isNewArrivalFilter true and removes the other four
        // filter keys before reloading the filtered list.
        this.arrivalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoneSearchFragment2.this.revisedFilterOn = false;
                StoneSearchFragment2.this.availableFilterOn = false;
                StoneSearchFragment2.this.regularFilterOn = false;
                StoneSearchFragment2.this.twinFilterOn = false;
                if (!StoneSearchFragment2.this.newArrivalFilterOn) {
                    StoneSearchFragment2.this.newArrivalFilterOn = true;
                    StoneSearchFragment2.this.searchResults.clear();
                    StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                    StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                    try {
                        StoneSearchFragment2.this.searchParams.put("isNewArrivalFilter", true);
                        StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                        StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                        StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                        StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StoneSearchFragment2.this.resetFilteredList();
                    return;
                }
                StoneSearchFragment2.this.newArrivalFilterOn = false;
                StoneSearchFragment2.this.searchResults.clear();
                StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                StoneSearchFragment2.this.resetStoneList();
            }
        });
        // Revised price tab. Like the hold tab, it also clears selectedResults here before
        // resetting, and turning it on sends isRevisedPriceFilter true.
        this.revisedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoneSearchFragment2.this.newArrivalFilterOn = false;
                StoneSearchFragment2.this.regularFilterOn = false;
                StoneSearchFragment2.this.availableFilterOn = false;
                StoneSearchFragment2.this.twinFilterOn = false;
                if (!StoneSearchFragment2.this.revisedFilterOn) {
                    StoneSearchFragment2.this.revisedFilterOn = true;
                    StoneSearchFragment2.this.searchResults.clear();
                    StoneSearchFragment2.this.selectedResults.clear();
                    StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                    StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                    try {
                        StoneSearchFragment2.this.searchParams.put("isRevisedPriceFilter", true);
                        StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                        StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                        StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                        StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StoneSearchFragment2.this.resetFilteredList();
                    return;
                }
                StoneSearchFragment2.this.revisedFilterOn = false;
                StoneSearchFragment2.this.searchResults.clear();
                StoneSearchFragment2.this.selectedResults.clear();
                StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                StoneSearchFragment2.this.resetStoneList();
            }
        });
        // Active bid tab. Turning it on stores isRegularStone with the value false and removes the
        // other four keys before reloading.
        this.activeBidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoneSearchFragment2.this.newArrivalFilterOn = false;
                StoneSearchFragment2.this.availableFilterOn = false;
                StoneSearchFragment2.this.twinFilterOn = false;
                StoneSearchFragment2.this.revisedFilterOn = false;
                if (!StoneSearchFragment2.this.regularFilterOn) {
                    StoneSearchFragment2.this.regularFilterOn = true;
                    StoneSearchFragment2.this.searchResults.clear();
                    StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                    StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                    try {
                        StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                        StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                        StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                        StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                        StoneSearchFragment2.this.searchParams.put("isRegularStone", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StoneSearchFragment2.this.resetFilteredList();
                    return;
                }
                StoneSearchFragment2.this.regularFilterOn = false;
                StoneSearchFragment2.this.searchResults.clear();
                StoneSearchFragment2.this.stoneList.getRecycledViewPool().clear();
                StoneSearchFragment2.this.stoneList.setLayoutManager(new LinearLayoutManager(StoneSearchFragment2.this.getContext(), 1, false));
                StoneSearchFragment2.this.searchParams.remove("isRevisedPriceFilter");
                StoneSearchFragment2.this.searchParams.remove("isAvailableOnly");
                StoneSearchFragment2.this.searchParams.remove("isTwinStoneFilter");
                StoneSearchFragment2.this.searchParams.remove("isNewArrivalFilter");
                StoneSearchFragment2.this.searchParams.remove("isRegularStone");
                StoneSearchFragment2.this.resetStoneList();
            }
        });
    }

    //set list and description values
    private void setupListAndSummary() {
        // With no rows loaded, this resets everything and fetches page 0. With rows already
        // present, as when the view is created again over the kept list, it restores the title,
        // the tabs and the summary from the fields without asking the server again.
        if (this.searchResults.size() == 0) {
            resetStoneList();
        } else {
            // Uses the bid type names recommendedStone and FeaturedStones; any other type keeps
            // the title set in onViewCreated.
            BidType2 currentType = this.bidType;
            if (currentType != null) {
                if (currentType.equals(BidType2.valueOf("recommendedStone"))) {
                    UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.recommendedStones) + "(" + this.totalCount + ")");
                } else if (this.bidType.equals(BidType2.valueOf("FeaturedStones"))) {
                    UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.featuredStone) + "(" + this.totalCount + ")");
                }
            }
            // The blocks below each set topLayout as well as their own tab, so topLayout ends with
            // whatever the last block gave it.
            if (this.hasHoldStones) {
                this.topLayout.setVisibility(View.VISIBLE);
                this.businessView.setVisibility(View.VISIBLE);
            } else {
                this.topLayout.setVisibility(View.GONE);
                this.businessView.setVisibility(View.GONE);
            }
            if (this.twinStoneFound) {
                this.topLayout.setVisibility(View.VISIBLE);
                this.twinView.setVisibility(View.VISIBLE);
            } else {
                this.twinView.setVisibility(View.GONE);
            }
            if (this.newArrivalFound) {
                this.topLayout.setVisibility(View.VISIBLE);
                this.arrivalView.setVisibility(View.VISIBLE);
            } else {
                this.topLayout.setVisibility(this.hasHoldStones || this.twinStoneFound ? View.VISIBLE : View.GONE);
                this.arrivalView.setVisibility(View.GONE);
            }
            if (this.revisedFound) {
                this.topLayout.setVisibility(View.VISIBLE);
                this.revisedView.setVisibility(View.VISIBLE);
            } else {
                this.topLayout.setVisibility(this.hasHoldStones || this.twinStoneFound || this.newArrivalFound ? View.VISIBLE : View.GONE);
                this.revisedView.setVisibility(View.GONE);
            }
            // Restores the summary row from the stored sums. A NaN, for example from a 0/0
            // division, is shown as "0", and carat, price per carat and total are shown without a
            // sign through Math.abs.
            this.noView.setText(String.valueOf(this.selectedCount));
            if (!Double.isNaN(this.totalCarat)) {
                this.totalCaratView.setText(this.priceFormat.format(Math.abs(this.totalCarat)));
            } else {
                this.totalCaratView.setText("0");
            }
            if (!Double.isNaN(this.totalDiscountPercent)) {
                this.totalDiscountView.setText(this.priceFormat.format(this.totalDiscountPercent));
            } else {
                this.totalDiscountView.setText("0");
            }
            if (!Double.isNaN(this.avgRapPrice)) {
                this.totalRapRateView.setText(this.priceFormat.format(this.avgRapPrice));
            } else {
                this.totalRapRateView.setText("0");
            }
            if (!Double.isNaN(this.pricePerCarat)) {
                this.pricePerCaratView.setText(this.priceFormat.format(Math.abs(this.pricePerCarat)));
            } else {
                this.pricePerCaratView.setText("0");
            }
            if (!Double.isNaN(this.totalPrice)) {
                this.totalAllView.setText(this.priceFormat.format(Math.abs(this.totalPrice)));
            } else {
                this.totalAllView.setText("0");
            }
            // The payable amount and percent use String.format with two decimals, e.g. 7840.0
            // becomes "$7840.00".
            if (!Double.isNaN(this.finalPayable)) {
                this.wvdAmountView.setText("$" + String.format("%.2f", Double.valueOf(this.finalPayable)));
            } else {
                this.wvdAmountView.setText("$0");
            }
            if (!Double.isNaN(this.finalPercent)) {
                this.wvdPercentView.setText(String.format("%.2f", Double.valueOf(this.finalPercent)) + "%");
            } else {
                this.wvdPercentView.setText("0%");
            }
        }
        // A new layout manager and a new adapter are created each time the view is built, and the
        // adapter is handed the same searchResults list object that the parsers later append to.
        this.layoutManager = new LinearLayoutManager(this.activityContext);
        this.stoneList.setLayoutManager(this.layoutManager);
        this.stoneAdapter = new StoneSearchAdapter2(this.activityContext);
        this.stoneAdapter.setHasStableIds(true);
        this.stoneAdapter.setItems(this.searchResults);
        this.stoneList.setAdapter(this.stoneAdapter);
        // Scrolling near the end calls loadNextPage; the show and hide hooks do nothing here.
        this.stoneList.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                StoneSearchFragment2.this.loadNextPage();
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }
        });
    }

    //Add more stones when load
    private void loadNextPage() {
        // Asks for the next page only while fewer rows are loaded than the server reported. With
        // totalCount 60 and pageSize 25 it loads pages 1 and 2 (25 → 50 → 60) and then only turns
        // the loading footer off.
        if (this.searchResults.size() < this.totalCount) {
            this.stoneAdapter.setLoading(true);
            this.stoneAdapter.notifyDataSetChanged();
            // The load is posted to handler, so it runs after the current scroll callback has
            // returned.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pageIndex is raised before the request, so the first scroll after page 0
                    // asks for page 1.
                    StoneSearchFragment2.this.pageIndex += 1;
                    if (StoneSearchFragment2.this.newArrivalFilterOn || StoneSearchFragment2.this.revisedFilterOn || StoneSearchFragment2.this.twinFilterOn || StoneSearchFragment2.this.regularFilterOn || StoneSearchFragment2.this.availableFilterOn) {
                        StoneSearchFragment2.this.loadFilteredPage();
                    } else {
                        StoneSearchFragment2.this.loadStonePage(StoneSearchFragment2.this.pageIndex, true);
                    }
                    // The request above is asynchronous, so this hands the adapter the current
                    // list; the rows of the new page are appended to that same list object when
                    // the response is parsed.
                    StoneSearchFragment2.this.stoneAdapter.setItems(StoneSearchFragment2.this.searchResults);
                    StoneSearchFragment2.this.stoneAdapter.setLoading(false);
                }
            }, 1L);
            return;
        }
        // All rows are loaded, so only the loading state is cleared.
        this.stoneAdapter.setLoading(false);
    }

    /**
     * Adds or removes one row in the selection and updates the running sums by that row's amounts
     * rather than summing every selected row again. It then derives the percentages, asks for the
     * volume discount, keeps the select-all box in step and dims the cart, add and short-hold
     * icons when a held stone is selected.
     */
    private void toggleStoneSelection(int position, boolean checked) {
        boolean alreadySelected = false;
        // The row counts as already selected when a selected row has the same serial number.
        // String.matches uses its argument as a regular expression, so plain alphanumeric serials
        // compare as exact equality.
        for (int i = 0; i < this.selectedResults.size(); i++) {
            if (this.selectedResults.get(i).getSerialNo().matches(this.searchResults.get(position).getSerialNo())) {
                alreadySelected = true;
            }
        }
        try {
            SearchResult searchResult = this.searchResults.get(position);
            // The parsed value is discarded, but a rap rate that is not a number throws here, and
            // the catch below then skips every sum update for this row.
            Double.parseDouble(searchResult.getRapRate());
            BidTermsData bidTermsData = this.selectedTerm;
            double termPercent;
            if (bidTermsData != null) {
                // The term percent comes from the current term's sale type value, e.g. "2" gives
                // 2.0, and is 0 when there is no term or no value.
                termPercent = bidTermsData.getSaleTYPEVALUE() != null ? Double.parseDouble(this.selectedTerm.getSaleTYPEVALUE()) : 0.0;
            } else {
                termPercent = 0.0;
            }
            // The flag is set from the broadcast before the branch test, so the branch below
            // follows the checked value that was passed in.
            searchResult.setSelected(checked);
            // A 0.5% charge is taken off the subtotal and the discount amount for a stone without
            // a view request; a stone with one is charged 0.
            double viewRequestCharge = 0.5;
            if (!searchResult.isSelected() && !alreadySelected) {
                // A row that is not in the selection has nothing to remove.
            } else if (!searchResult.isSelected()) {
                // Untick path: every sum loses exactly what the tick path added for this row, so
                // the two paths must be changed together.
                this.selectedResults.remove(this.searchResults.get(position));
                this.selectedCount--;
                double weight = Double.parseDouble(searchResult.getWeight());
                double total = Double.parseDouble(searchResult.getTotal());
                double rapRate = Double.parseDouble(searchResult.getRapRate());
                double gRap = Double.parseDouble(searchResult.getgRap());
                double charge = searchResult.isHasViewRequest() ? 0.0 : viewRequestCharge;
                // Example: disc 20 and gRap 5000 give 0.8 × 5000 = 4000 per carat, then × 0.995
                // charge factor × 2.00 carat = 7960 off totalDiscountAmount.
                double discountedRap = (100.0 - Double.parseDouble(searchResult.getDisc())) / 100.0 * gRap;
                double chargeFactor = (100.0 - charge) / 100.0;
                this.totalDiscountAmount -= discountedRap * chargeFactor * weight;
                this.totalCarat -= weight;
                this.totalPrice -= total;
                this.totalRapRate -= rapRate;
                this.totalRapValue -= weight * gRap;
                // Example: total 8000 with a 2% term and no view request gives 0.98 × 8000 × 0.995
                // = 7800.8 off subtotalAmount.
                this.subtotalAmount -= (100.0 - termPercent) / 100.0 * total * chargeFactor;
                // Both values are cleared here and derived again by updateDiscountDisplay once the
                // volume discount response for the new subtotal arrives.
                this.finalPayable = 0.0;
                this.finalPercent = 0.0;
                // Finds the Discount entry with the same pktMasterId. The inner loop stops at the
                // first match and the found flag then ends the outer loop.
                boolean found = false;
                int removeIndex = -1;
                for (int i = 0; i < this.searchResults.size(); i++) {
                    for (int j = 0; j < this.selectedDiscounts.size(); j++) {
                        if (searchResult.getPktMasterId().equals(this.selectedDiscounts.get(j).getPktMasterId())) {
                            removeIndex = j;
                            found = true;
                            break;
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                // Removes by index through List.remove(int); a row with no matching entry leaves
                // removeIndex at -1, and the catch below receives what remove then throws.
                this.selectedDiscounts.remove(removeIndex);
            } else if (!alreadySelected) {
                this.selectedResults.add(this.searchResults.get(position));
                this.selectedCount++;
                double weight = Double.parseDouble(searchResult.getWeight());
                double total = Double.parseDouble(searchResult.getTotal());
                double rapRate = Double.parseDouble(searchResult.getRapRate());
                double gRap = Double.parseDouble(searchResult.getgRap());
                double chargeFactor = (100.0 - (searchResult.isHasViewRequest() ? 0.0 : viewRequestCharge)) / 100.0;
                double subtotalPart = (100.0 - termPercent) / 100.0 * total * chargeFactor;
                // Example: weight 2.00, total 8000, disc 20, gRap 5000, term 2% and no view
                // request add 7800.8 to the subtotal, 7960 to the discount amount and 10000 to
                // totalRapValue.
                double discountPart = (100.0 - Double.parseDouble(searchResult.getDisc())) / 100.0 * gRap * chargeFactor * weight;
                this.totalDiscountAmount += discountPart;
                this.totalCarat += weight;
                this.totalPrice += total;
                this.totalRapRate += rapRate;
                this.subtotalAmount += subtotalPart;
                this.totalRapValue += weight * gRap;
                // Snapshots the row's values into a Discount for the actions; later changes to the
                // SearchResult do not reach this entry through this code.
                this.selectedDiscounts.add(new Discount(searchResult.getUserDiscount(), searchResult.isHasViewRequest(), searchResult.getTotal(), searchResult.getAlternateMp4Url(), searchResult.getStoneVideo(), searchResult.getImageUrl(), searchResult.getCertificateUrl(), searchResult.getStock(), searchResult.getSerialNo(), searchResult.getDisc(), searchResult.isAvailableInAddToCart(), searchResult.getSearchId(), searchResult.isAvailableInWishList(), searchResult.getPktMasterId(), searchResult.getCarat(), Double.parseDouble(searchResult.getgRap()), searchResult.isInLab(), searchResult.isHold()));
            }
        } catch (Exception ignored) {
        }
        this.avgRapPrice = 0.0;
        // With nothing ticked, every sum goes back to exactly 0, which removes any rounding left
        // over from the adding and subtracting.
        if (this.selectedCount <= 0) {
            this.totalDisplayLayout.setVisibility(View.GONE);
            this.totalDiscountPercent = 0.0;
            this.pricePerCarat = 0.0;
            this.totalCarat = 0.0;
            this.totalDiscountAmount = 0.0;
            this.totalRapValue = 0.0;
            this.totalPrice = 0.0;
            this.totalRapRate = 0.0;
            this.avgRapPrice = 0.0;
            this.subtotalAmount = 0.0;
            this.finalPayable = 0.0;
            this.finalPercent = 0.0;
            this.selectAllCheck.setChecked(false);
        } else {
            // Example with one stone of 2.00 carat, total 8000 and rap rate 10000: discount = (1 −
            // 8000/10000) × 100 = 20%, average rap = 10000/2 = 5000, price per carat = 5000 × 0.8
            // = 4000.
            double priceSum = this.totalPrice;
            double rapSum = this.totalRapRate;
            double discountPercent = (1.0 - (priceSum / rapSum)) * 100.0;
            this.totalDiscountPercent = discountPercent;
            this.avgRapPrice = rapSum / this.totalCarat;
            this.pricePerCarat = this.avgRapPrice * ((100.0 - discountPercent) / 100.0);
        }
        this.noView.setText(String.valueOf(this.selectedCount));
        if (!Double.isNaN(this.totalCarat)) {
            this.totalCaratView.setText(this.priceFormat.format(Math.abs(this.totalCarat)));
        } else {
            this.totalCaratView.setText("0");
        }
        if (!Double.isNaN(this.totalDiscountPercent)) {
            this.totalDiscountView.setText(this.priceFormat.format(this.totalDiscountPercent));
        } else {
            this.totalDiscountView.setText("0");
        }
        if (!Double.isNaN(this.avgRapPrice)) {
            this.totalRapRateView.setText(this.priceFormat.format(this.avgRapPrice));
        } else {
            this.totalRapRateView.setText("0");
        }
        if (!Double.isNaN(this.pricePerCarat)) {
            this.pricePerCaratView.setText(this.priceFormat.format(Math.abs(this.pricePerCarat)));
        } else {
            this.pricePerCaratView.setText("0");
        }
        if (!Double.isNaN(this.totalPrice)) {
            this.totalAllView.setText(this.priceFormat.format(Math.abs(this.totalPrice)));
        } else {
            this.totalAllView.setText("0");
        }
        // Only a positive subtotal is sent to the volume discount service; otherwise the bar shows
        // $0 and 0% and the deduct percent is cleared.
        double subtotal = this.subtotalAmount;
        if (subtotal > 0.0) {
            loadWvdDetails(subtotal);
        } else {
            this.wvdAmountView.setText("$0");
            this.wvdPercentView.setText("0%");
            this.wvdDeductPercent = 0.0;
        }
        // When all loaded rows are ticked the box is checked. The listener then runs
        // toggleStoneSelection for every row, and each of those calls does nothing because every
        // row is already selected.
        if (this.selectedResults.size() == 0) {
            this.selectAllCheck.setChecked(false);
        }
        if (this.selectedResults.size() == this.searchResults.size()) {
            this.selectAllCheck.setChecked(true);
        } else {
            // The listener is removed before unchecking, so that unchecking the box to show a
            // partial selection does not run the listener and untick every row.
            this.selectAllCheck.setOnCheckedChangeListener(null);
            this.selectAllCheck.setChecked(false);
            // Puts back a listener that works the same way as the one set in bindViews.
            this.selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int index = 0;
                    int i = 0;
                    if (isChecked) {
                        for (; i < StoneSearchFragment2.this.searchResults.size(); i++) {
                            StoneSearchFragment2.this.searchResults.get(i).setSelected(true);
                            StoneSearchFragment2.this.stoneAdapter.notifyDataSetChanged();
                        }
                    } else {
                        for (; i < StoneSearchFragment2.this.searchResults.size(); i++) {
                            StoneSearchFragment2.this.searchResults.get(i).setSelected(false);
                            StoneSearchFragment2.this.stoneAdapter.notifyDataSetChanged();
                        }
                    }
                    for (; index < StoneSearchFragment2.this.searchResults.size(); index++) {
                        StoneSearchFragment2.this.toggleStoneSelection(index, isChecked);
                    }
                }
            });
        }
        // If any ticked stone is held, the cart, short-hold and add icons are made unclickable
        // with alpha 128; otherwise they get alpha 255 and are clickable again.
        boolean hasHold = false;
        for (int i = 0; i < this.selectedDiscounts.size(); i++) {
            if (this.selectedDiscounts.get(i).isHold()) {
                hasHold = true;
            }
        }
        if (hasHold) {
            this.cartImage.setClickable(false);
            this.cartImage.setAlpha(128);
            this.alvoRioImage.setClickable(false);
            this.alvoRioImage.setAlpha(128);
            this.addImage.setClickable(false);
            this.addImage.setAlpha(128);
            return;
        }
        this.cartImage.setClickable(true);
        this.cartImage.setAlpha(255);
        this.alvoRioImage.setClickable(true);
        this.alvoRioImage.setAlpha(255);
        this.addImage.setClickable(true);
        this.addImage.setAlpha(255);
    }

    //apply selected stone discount
    private void applyTermDiscount(String termCode, final String typeName, final String typeDays) {
        // Saves the chosen term code for the user with a PUT to UPDATE_USER_TERM plus the user id.
        // On status 200 it finds the matching term in bidTerms, makes it selectedTerm, toasts its
        // percent and recalculates the subtotal with it.
        String url = ApiUrls.changeConTermsUrl + this.userId;
        JSONObject request = new JSONObject();
        try {
            // numb carries the sale type code that showTermDaysPicker put into the action value.
            request.put("numb", termCode);
            JsonApi.putJson(getActivity(), url, request, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    ToastUtils.showToast(StoneSearchFragment2.this.activityContext, message);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        String message = json.getString("message");
                        if (status == 200) {
                            String percent = "0";
                            if (StoneSearchFragment2.bidTerms.size() > 0) {
                                for (int i = 0; i < StoneSearchFragment2.bidTerms.size(); i++) {
                                    // A term matches when both name and days are equal ignoring
                                    // case; with no match the toast shows 0% and selectedTerm
                                    // keeps its previous value.
                                    if (StoneSearchFragment2.bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(typeName) && StoneSearchFragment2.bidTerms.get(i).getWebTYPEDAYS().equalsIgnoreCase(typeDays)) {
                                        percent = StoneSearchFragment2.bidTerms.get(i).getSaleTYPEVALUE();
                                        StoneSearchFragment2.this.selectedTerm = StoneSearchFragment2.bidTerms.get(i);
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(StoneSearchFragment2.this.activityContext, "you will get " + percent + "% additional discount", Toast.LENGTH_LONG).show();
                            if (StoneSearchFragment2.this.selectedDiscounts.size() > 0) {
                                // Recalculation happens only when stones are ticked, because with
                                // none the subtotal would be 0 and no volume discount request is
                                // needed.
                                StoneSearchFragment2.this.recalcWithDiscount(Double.parseDouble(percent));
                            }
                        } else {
                            // Any other status shows the server's message, and the term is left
                            // unchanged here.
                            Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StoneSearchFragment2.this.activityContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //re-calculate discount
    private void recalcWithDiscount(double pricePercent) {
        // Rebuilds the subtotal from scratch with the new term percent instead of adjusting it.
        // Example: a stone total of 10000 with a 3% term and no view request gives 10000 × 0.97 ×
        // 0.995 = 9651.5.
        this.subtotalAmount = 0.0;
        for (int i = 0; i < this.selectedDiscounts.size(); i++) {
            double viewRequestCharge = this.selectedDiscounts.get(i).isHasViewRequest() ? 0.0 : 0.5;
            double total = Double.valueOf(this.selectedDiscounts.get(i).getTotal()) * ((100.0 - pricePercent) / 100.0) * ((100.0 - viewRequestCharge) / 100.0);
            this.subtotalAmount += total;
        }
        double subtotal = this.subtotalAmount;
        // Sends the new subtotal for the volume discount in the same way as toggleStoneSelection,
        // or shows $0 and 0% when nothing is left.
        if (subtotal > 0.0) {
            loadWvdDetails(subtotal);
        } else {
            this.wvdAmountView.setText("$0");
            this.wvdPercentView.setText("0%");
            this.wvdDeductPercent = 0.0;
        }
    }

    //Show tooltip
    private void showVolumeTooltip(View view) {
        this.activityContext.getResources().getDimensionPixelOffset(R.dimen.tooltip_width);
        int color = ContextCompat.getColor(this.activityContext, R.color.text_black);
        this.activityContext.getResources().getDimensionPixelOffset(R.dimen.margin_5dp);
        this.activityContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        int tipSize = this.activityContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = this.activityContext.getResources().getDimensionPixelOffset(R.dimen.tip_radius);
        View inflate = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.linearToolTip);
        TextView textView = (TextView) inflate.findViewById(R.id.txtVolDisc);
        TextView rangeText = (TextView) inflate.findViewById(R.id.txtVolDiscRange);
        // Fills the tooltip only when discount ranges exist; the range text is set but its view is
        // hidden, so only the title shows.
        if (this.discountRanges.size() > 0) {
            this.activityContext.getResources().getString(R.string.volDiscTitle1);
            this.discountRanges.get(0).getMin();
            this.activityContext.getResources().getString(R.string.volDiscTitle2);
            textView.setText(this.volumeDiscountTitle);
            rangeText.setVisibility(View.GONE);
            rangeText.setText(this.discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        // Anchors the tooltip to the given view and draws it inside frameLayout, with a tip whose
        // size and corner radius come from the dimension resources read above.
        new Tooltip.TooltipBuilder(this.activityContext).anchor(view, 1).animate(new TooltipAnimation(4, 400)).autoAdjust(true).content(inflate).cancelable(true).checkForPreDraw(true).withTip(new Tooltip.TooltipStyle(tipSize, tipSize, color, tipRadius)).into(this.frameLayout).debug(true).show();
    }

    //Clear values and reset list
    private void resetStoneList() {
        // Clears every selection sum, the lists, the counters and the labels, and then requests
        // page 0 without filters. Because toggleStoneSelection only adds and subtracts, any sum
        // left over here would carry into the next selection.
        this.shimmerLayout.setVisibility(View.VISIBLE);
        this.shimmerLayout.startShimmer();
        this.hasHoldStones = false;
        // The twin tab stays visible once a twin stone has been seen, since twinStoneFound is not
        // cleared here.
        if (this.twinStoneFound) {
            this.topLayout.setVisibility(View.VISIBLE);
            this.twinView.setVisibility(View.VISIBLE);
        }
        this.pageIndex = 0;
        this.selectedCount = 0;
        this.totalDiscountPercent = 0.0;
        this.pricePerCarat = 0.0;
        this.totalCarat = 0.0;
        this.totalDiscountAmount = 0.0;
        this.totalRapValue = 0.0;
        this.totalPrice = 0.0;
        this.subtotalAmount = 0.0;
        this.finalPayable = 0.0;
        this.finalPercent = 0.0;
        this.totalRapRate = 0.0;
        this.resultIdCounter = 0;
        this.loadedCount = 0;
        // The lists are emptied before the select-all box is unchecked, so its listener walks an
        // empty searchResults and toggles nothing.
        this.searchResults.clear();
        this.selectedDiscounts.clear();
        this.selectedResults.clear();
        this.selectAllCheck.setChecked(false);
        this.wvdPercent = 0.0;
        this.wvdBaseAmount = 0.0;
        this.discountTotal = 0.0;
        this.adjustedAmount = 0.0;
        this.adjustedPercent = 0.0;
        this.wvdTotal = 0.0;
        this.wvdPayable = 0.0;
        this.noView.setText(String.valueOf(this.selectedCount));
        this.totalCaratView.setText("0");
        this.totalDiscountView.setText("0");
        this.totalRapRateView.setText("0");
        this.pricePerCaratView.setText("0");
        this.totalAllView.setText("0");
        this.oldPricePerCaratView.setText("0");
        this.oldTotalDiscountView.setText("0");
        this.totalDisplayLayout.setVisibility(View.GONE);
        this.wdvTitleView.setText(this.activityContext.getResources().getString(R.string.wvd));
        this.wdvTotalView.setText("$0");
        this.remainingTitleView.setText(this.activityContext.getResources().getString(R.string.remainingToGet));
        this.remainingTotalView.setText("$0");
        this.totalPayableTitleView.setText(this.activityContext.getResources().getString(R.string.finalPayable));
        this.totalPayableView.setText("$0");
        this.wvdAmountView.setText("$0");
        this.wvdPercentView.setText("0%");
        // Loads page 0 while the shimmer is visible; the featured branch of loadStonePage hides it
        // again when the response is parsed.
        loadStonePage(this.pageIndex, true);
        // No stone is ticked after the reset, so the icons that a held selection had disabled are
        // enabled again.
        this.cartImage.setClickable(true);
        this.cartImage.setAlpha(255);
        this.alvoRioImage.setClickable(true);
        this.alvoRioImage.setAlpha(255);
        this.addImage.setClickable(true);
        this.addImage.setAlpha(255);
    }

    /**
     * Performs the same reset as resetStoneList, but reloads through the filtered request built
     * from searchParams.
     */
    private void resetFilteredList() {
        this.shimmerLayout.setVisibility(View.VISIBLE);
        this.shimmerLayout.startShimmer();
        this.hasHoldStones = false;
        if (this.twinStoneFound) {
            this.topLayout.setVisibility(View.VISIBLE);
            this.twinView.setVisibility(View.VISIBLE);
        }
        this.pageIndex = 0;
        this.selectedCount = 0;
        this.totalDiscountPercent = 0.0;
        this.pricePerCarat = 0.0;
        this.totalCarat = 0.0;
        this.totalDiscountAmount = 0.0;
        this.totalRapValue = 0.0;
        this.totalPrice = 0.0;
        this.subtotalAmount = 0.0;
        this.finalPayable = 0.0;
        this.finalPercent = 0.0;
        this.totalRapRate = 0.0;
        this.resultIdCounter = 0;
        this.loadedCount = 0;
        this.searchResults.clear();
        this.selectedDiscounts.clear();
        this.selectedResults.clear();
        this.selectAllCheck.setChecked(false);
        this.wvdPercent = 0.0;
        this.wvdBaseAmount = 0.0;
        this.discountTotal = 0.0;
        this.adjustedAmount = 0.0;
        this.adjustedPercent = 0.0;
        this.wvdTotal = 0.0;
        this.wvdPayable = 0.0;
        this.noView.setText(String.valueOf(this.selectedCount));
        this.totalCaratView.setText("0");
        this.totalDiscountView.setText("0");
        this.totalRapRateView.setText("0");
        this.pricePerCaratView.setText("0");
        this.totalAllView.setText("0");
        this.oldPricePerCaratView.setText("0");
        this.oldTotalDiscountView.setText("0");
        this.totalDisplayLayout.setVisibility(View.GONE);
        this.wdvTitleView.setText(this.activityContext.getResources().getString(R.string.wvd));
        this.wdvTotalView.setText("$0");
        this.remainingTitleView.setText(this.activityContext.getResources().getString(R.string.remainingToGet));
        this.remainingTotalView.setText("$0");
        this.totalPayableTitleView.setText(this.activityContext.getResources().getString(R.string.finalPayable));
        this.totalPayableView.setText("$0");
        this.wvdAmountView.setText("$0");
        this.wvdPercentView.setText("0%");
        // The filter keys must already be in searchParams, which is why each tab handler sets them
        // before calling this.
        loadFilteredPage();
        this.cartImage.setClickable(true);
        this.cartImage.setAlpha(255);
        this.alvoRioImage.setClickable(true);
        this.alvoRioImage.setAlpha(255);
        this.addImage.setClickable(true);
        this.addImage.setAlpha(255);
    }

    /**
     * Picks the URL by bid type: recommended stones use only the user id and ignore the page, and
     * featured stones send page, pageSize, user id and Boolean.TRUE. Featured responses go to
     * parseStonePage; any other type, including recommended, goes to parseStones.
     */
    private void loadStonePage(int page, boolean showProgress) {
        BidType2 currentType = this.bidType;
        String url;
        if (currentType != null) {
            if (currentType.equals(BidType2.valueOf("recommendedStone"))) {
                url = String.format(ApiUrls.getRecomendedStoneUrl, Uri.encode(this.userId));
            } else if (this.bidType.equals(BidType2.valueOf("FeaturedStones"))) {
                url = String.format(ApiUrls.getAllFeaturedOrTopNewUrl, Integer.valueOf(page), Integer.valueOf(this.pageSize), Uri.encode(this.userId), Boolean.TRUE);
            } else {
                url = "";
            }
        } else {
            url = "";
        }
        // An empty body is sent; all parameters are in the URL built above.
        JsonApi.getJson(getActivity(), url, new JSONObject(), showProgress, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(StoneSearchFragment2.this.activityContext, message);
            }

            @Override
            public void onSuccess(String response) {
                // Both branches hide the shimmer after parsing.
                BidType2 type = StoneSearchFragment2.this.bidType;
                if (type != null) {
                    if (type.equals(BidType2.valueOf("FeaturedStones"))) {
                        try {
                            JSONObject json = new JSONObject(response);
                            StoneSearchFragment2.this.parseStonePage(json);
                            StoneSearchFragment2.this.shimmerLayout.setVisibility(View.GONE);
                            StoneSearchFragment2.this.shimmerLayout.stopShimmer();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        StoneSearchFragment2.this.parseStones(response);
                        StoneSearchFragment2.this.shimmerLayout.setVisibility(View.GONE);
                        StoneSearchFragment2.this.shimmerLayout.stopShimmer();
                    }
                }
            }
        });
    }

    private void loadFilteredPage() {
        try {
            // userId is added to the same searchParams object that the tab handlers change, so it
            // stays in place for later filtered requests too.
            this.searchParams.put("userId", this.userId);
            // Asks for page pageIndex with pageSize rows; the reset paths set pageIndex to 0 first.
            String url = String.format(ApiUrls.getAllFeaturedOrTopByFilterUrl, Integer.valueOf(this.pageIndex), Integer.valueOf(this.pageSize));
            JsonApi.postJsonChecked(getActivity(), url, this.searchParams, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    ToastUtils.showToast(StoneSearchFragment2.this.activityContext, message);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        StoneSearchFragment2.this.parseStonePage(json);
                        StoneSearchFragment2.this.shimmerLayout.setVisibility(View.GONE);
                        StoneSearchFragment2.this.shimmerLayout.stopShimmer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Parses a paged "content" response and appends the stones to the list
    private void parseStonePage(JSONObject response) {
        // Turns a paged response into SearchResult rows appended to searchResults. A missing field
        // gets a placeholder such as "-", "*" or "". A JSON error stops the page at the row where
        // it happens, but rows added before that stay in the list.
        try {
            int status = response.getInt("status");
            String message = response.getString("message");
            // A non-200 status shows the server message and adds nothing.
            if (status != 200) {
                Toast.makeText(this.activityContext, message, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = response.getJSONObject("data");
            // Only featured stones update totalCount and the bar title from totalElements; a
            // missing or null value leaves the old count.
            if (BidType2.valueOf("FeaturedStones").equals(this.bidType) && data.has("totalElements") && !data.isNull("totalElements")) {
                this.totalCount = data.getInt("totalElements");
                UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.featuredStone) + "(" + this.totalCount + ")");
            }
            JSONArray content = data.getJSONArray("content");
            // An empty page shows the empty view only when nothing is loaded yet, so an empty
            // later page does not hide the rows already shown.
            if (content.length() <= 0) {
                if (this.searchResults.size() <= 0) {
                    this.emptyView.setVisibility(View.VISIBLE);
                    this.stoneList.setVisibility(View.GONE);
                }
                return;
            }
            this.emptyView.setVisibility(View.GONE);
            this.stoneList.setVisibility(View.VISIBLE);
            for (int i = 0; i < content.length(); i++) {
                JSONObject stone = content.getJSONObject(i);
                SearchResult searchResult = new SearchResult();
                // The running id keeps counting across pages, e.g. the first row of page 1 after a
                // 25-row page 0 gets id 26.
                this.resultIdCounter++;
                searchResult.setId(this.resultIdCounter);
                if (stone.has("id")) {
                    searchResult.setPktMasterId(stone.getString("id"));
                } else {
                    searchResult.setPktMasterId("-");
                }
                if (stone.has("pId")) {
                    searchResult.setSearchId(stone.getString("pId"));
                } else {
                    searchResult.setSearchId("-");
                }
                if (stone.has("shapeImage")) {
                    searchResult.setShapeImageUrl(ApiUrls.shapeImageUrl + stone.getString("shapeImage"));
                } else {
                    searchResult.setShapeImageUrl("");
                }
                if (stone.has("codeOfShape")) {
                    searchResult.setStoneName(stone.getString("codeOfShape"));
                } else {
                    searchResult.setStoneName("");
                }
                if (stone.has("stoneId")) {
                    searchResult.setStock(stone.getString("stoneId"));
                } else {
                    searchResult.setStock("-");
                }
                // The value is set again by the line after serialNo, which gives false when the
                // key is missing or null.
                if (stone.has("hasViewRequest") && !stone.isNull("hasViewRequest")) {
                    searchResult.setHasViewRequest(stone.getBoolean("hasViewRequest"));
                }
                if (stone.has("serialNo")) {
                    searchResult.setSerialNo(stone.getString("serialNo"));
                } else {
                    searchResult.setSerialNo("-");
                }
                searchResult.setInOffer(stone.has("isInOffer") && !stone.isNull("isInOffer") && stone.getBoolean("isInOffer"));
                searchResult.setHasViewRequest(stone.has("hasViewRequest") && !stone.isNull("hasViewRequest") && stone.getBoolean("hasViewRequest"));
                searchResult.setInWishlist(stone.has("isInWishlist") && !stone.isNull("isInWishlist") && stone.getBoolean("isInWishlist"));
                // The user discount and the fluorescence flag come from this nested object. When
                // the object is present but has no isflourColor value, the flag defaults to true.
                if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                    JSONObject otherDetails = stone.getJSONObject("mapOfOtherDetails");
                    if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                        JSONObject offer = otherDetails.getJSONObject("offerObj");
                        if (offer.has("userDiscount") && !offer.isNull("userDiscount")) {
                            searchResult.setUserDiscount(offer.getDouble("userDiscount"));
                        }
                    }
                    if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                        if (otherDetails.getBoolean("isflourColor")) {
                            searchResult.setIsflourColor(true);
                        } else {
                            searchResult.setIsflourColor(false);
                        }
                    } else {
                        searchResult.setIsflourColor(true);
                    }
                }
                if (stone.has("codeOfColorForDisplay")) {
                    searchResult.setColor(stone.getString("codeOfColorForDisplay"));
                } else {
                    searchResult.setColor("-");
                }
                if (stone.has("country")) {
                    searchResult.setLocation(stone.getString("country"));
                } else {
                    searchResult.setLocation("-");
                }
                if (stone.has("flourColor")) {
                    searchResult.setflourcolor(stone.getString("flourColor"));
                } else {
                    searchResult.setflourcolor("-");
                }
                if (stone.has("codeOfClarity")) {
                    searchResult.setClarity(stone.getString("codeOfClarity"));
                } else {
                    searchResult.setClarity("*");
                }
                if (stone.has("codeOfCut")) {
                    searchResult.setCut(stone.getString("codeOfCut"));
                } else {
                    searchResult.setCut("*");
                }
                if (stone.has("codeOfPolish")) {
                    searchResult.setPolish(stone.getString("codeOfPolish"));
                } else {
                    searchResult.setPolish("");
                }
                if (stone.has("codeOfSymmentry")) {
                    searchResult.setSymmetry(stone.getString("codeOfSymmentry"));
                } else {
                    searchResult.setSymmetry("");
                }
                // Only the presence of the fColor key is checked; its value is not read.
                if (stone.has("fColor")) {
                    searchResult.setFancyColor(true);
                } else {
                    searchResult.setFancyColor(false);
                }
                // The inscription flag is true when the field is missing, null or empty, and false
                // when it holds text.
                if (stone.has("inscription") && !stone.isNull("inscription")) {
                    if (stone.getString("inscription").isEmpty()) {
                        searchResult.setInscription(true);
                    } else {
                        searchResult.setInscription(false);
                    }
                } else {
                    searchResult.setInscription(true);
                }
                if (stone.has("isInLab") && !stone.isNull("isInLab")) {
                    searchResult.setInLab(stone.getBoolean("isInLab"));
                }
                if (stone.has("saveVideoUrl") && !stone.isNull("saveVideoUrl")) {
                    searchResult.setStoneVideo(stone.getString("saveVideoUrl"));
                } else {
                    searchResult.setStoneVideo("");
                }
                if (stone.has("alternateMp4Url") && !stone.isNull("alternateMp4Url")) {
                    searchResult.setAlternateMp4Url(stone.getString("alternateMp4Url"));
                } else {
                    searchResult.setAlternateMp4Url("");
                }
                if (stone.has("imageUrl") && !stone.isNull("imageUrl")) {
                    searchResult.setImageUrl(stone.getString("imageUrl"));
                } else {
                    searchResult.setImageUrl("");
                }
                if (stone.has("certificateUrl") && !stone.isNull("certificateUrl")) {
                    searchResult.setCertificateUrl(stone.getString("certificateUrl"));
                } else {
                    searchResult.setCertificateUrl("");
                }
                // One active bid stone is enough to make the active bid tab visible.
                if (stone.has("isEbid") && !stone.isNull("isEbid")) {
                    boolean ebid = stone.getBoolean("isEbid");
                    if (ebid) {
                        this.ebidFound = true;
                        this.topLayout.setVisibility(View.VISIBLE);
                        this.activeBidView.setVisibility(View.VISIBLE);
                    }
                    searchResult.setEbidActive(ebid);
                }
                // A held stone shows the hold tab and marks the row, which later makes
                // toggleStoneSelection dim the cart, add and short-hold icons when it is ticked.
                if (stone.has("isHold") && !stone.isNull("isHold")) {
                    boolean hold = stone.getBoolean("isHold");
                    if (hold) {
                        this.hasHoldStones = true;
                        this.topLayout.setVisibility(View.VISIBLE);
                        this.businessView.setVisibility(View.VISIBLE);
                    }
                    searchResult.setHold(hold);
                }
                // Only the presence of twinNo marks a twin. Its value is read with getInt, which
                // throws a JSONException when it is not a number, ending the page at this row.
                if (stone.has("twinNo") && !stone.isNull("twinNo")) {
                    stone.getInt("twinNo");
                    searchResult.setTwin(true);
                    this.twinStoneFound = true;
                    this.topLayout.setVisibility(View.VISIBLE);
                    this.twinView.setVisibility(View.VISIBLE);
                } else {
                    searchResult.setTwin(false);
                }
                // Both flags are set on the row only when true; otherwise the row keeps the
                // SearchResult default.
                if (stone.has("isNewArrival") && !stone.isNull("isNewArrival") && stone.getBoolean("isNewArrival")) {
                    this.newArrivalFound = true;
                    this.topLayout.setVisibility(View.VISIBLE);
                    this.arrivalView.setVisibility(View.VISIBLE);
                    searchResult.setNewArrival(this.newArrivalFound);
                }
                if (stone.has("isRevised") && !stone.isNull("isRevised") && stone.getBoolean("isRevised")) {
                    this.revisedFound = true;
                    this.topLayout.setVisibility(View.VISIBLE);
                    this.revisedView.setVisibility(View.VISIBLE);
                    searchResult.setRevised(this.revisedFound);
                }
                // Prices, discount and weight are stored as priceFormat strings, e.g. 4.2 becomes
                // "4.20", and toggleStoneSelection parses them back.
                if (stone.has("gRapAsRapRate")) {
                    searchResult.setRap(this.priceFormat.format(stone.getDouble("gRapAsRapRate")));
                } else {
                    searchResult.setRap("0");
                }
                if (stone.has("gRap") && !stone.isNull("gRap")) {
                    searchResult.setgRap(this.priceFormat.format(stone.getDouble("gRap")));
                } else {
                    searchResult.setgRap("0.0");
                }
                if (stone.has("rapRate")) {
                    searchResult.setRapRate(this.priceFormat.format(stone.getDouble("rapRate")));
                } else {
                    searchResult.setRapRate("0");
                }
                if (stone.has("disc") && !stone.isNull("disc")) {
                    searchResult.setDisc(this.priceFormat.format(stone.getDouble("disc")));
                } else {
                    searchResult.setDisc("0");
                }
                if (stone.has("totalPrice")) {
                    searchResult.setTotal(this.priceFormat.format(stone.getDouble("totalPrice")));
                } else {
                    searchResult.setTotal("0");
                }
                if (stone.has("perCaratePrice")) {
                    searchResult.setCarat(this.caratFormat.format(stone.getDouble("perCaratePrice")));
                } else {
                    searchResult.setCarat("0");
                }
                if (stone.has("carat")) {
                    searchResult.setWeight(this.priceFormat.format(stone.getDouble("carat")));
                } else {
                    searchResult.setWeight("0");
                }
                if (stone.has("Shape")) {
                    searchResult.setShapeName(stone.getString("Shape"));
                } else {
                    searchResult.setShapeName("-");
                }
                searchResult.setPhygitalActive(stone.has("isPhygitalActive") && !stone.isNull("isPhygitalActive") && stone.getBoolean("isPhygitalActive"));
                if (stone.has("lab") && !stone.isNull("lab")) {
                    searchResult.setLab(stone.getString("lab"));
                } else {
                    searchResult.setLab("-");
                }
                if (stone.has("certNo") && !stone.isNull("certNo")) {
                    searchResult.setReport(stone.getString("certNo"));
                } else {
                    searchResult.setReport("-");
                }
                if (stone.has("codeOfFluorescence")) {
                    searchResult.setFlorescence(stone.getString("codeOfFluorescence"));
                } else {
                    searchResult.setFlorescence("*");
                }
                // Joins length, width and height as "L-W*H" with up to two decimals, e.g. 6.5,
                // 6.48 and 4.01 give "6.5-6.48*4.01"; a missing part leaves an empty gap, such as
                // "-*".
                searchResult.setMeasurement((stone.has("length") && !stone.isNull("length") ? this.measureFormat.format(stone.getDouble("length")) : "") + "-" + (stone.has("width") && !stone.isNull("width") ? this.measureFormat.format(stone.getDouble("width")) : "") + "*" + (stone.has("height") && !stone.isNull("height") ? this.measureFormat.format(stone.getDouble("height")) : ""));
                if (stone.has("tablePercentage") && !stone.isNull("tablePercentage")) {
                    searchResult.setTablePercentage(this.measureFormat.format(stone.getDouble("tablePercentage")));
                } else {
                    searchResult.setTablePercentage("");
                }
                if (stone.has("totDepth") && !stone.isNull("totDepth")) {
                    searchResult.setTotDepth(this.measureFormat.format(stone.getDouble("totDepth")));
                } else {
                    searchResult.setTotDepth("");
                }
                if (stone.has("ratio") && !stone.isNull("ratio")) {
                    searchResult.setRatio(this.measureFormat.format(stone.getDouble("ratio")));
                } else {
                    searchResult.setRatio("");
                }
                this.searchResults.add(searchResult);
            }
            // Called once after the whole page is added, not once per row.
            this.stoneAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Parses a plain "data" array response and appends the stones to the list
    private void parseStones(String response) {
        // Turns the plain data array of the recommended response into rows. It reads the same
        // fields as parseStonePage, except that it skips isInWishlist, isNewArrival and isRevised
        // and sets hasViewRequest only when the key is present.
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            json.getString("message");
            if (status == 200) {
                JSONArray data = json.getJSONArray("data");
                if (data.length() > 0) {
                    this.emptyView.setVisibility(View.GONE);
                    this.stoneList.setVisibility(View.VISIBLE);
                    if (data.length() > 0) {
                        // The array length becomes totalCount, so once this list has been loaded
                        // loadNextPage sees searchResults.size() equal to it and requests nothing
                        // more.
                        this.totalCount = data.length();
                        BidType2 currentType = this.bidType;
                        if (currentType != null && currentType.equals(BidType2.valueOf("recommendedStone"))) {
                            UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.recommendedStones) + "(" + this.totalCount + ")");
                        }
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject stone = data.getJSONObject(i);
                        SearchResult searchResult = new SearchResult();
                        this.resultIdCounter++;
                        searchResult.setId(this.resultIdCounter);
                        if (stone.has("id")) {
                            // The server id becomes pktMasterId, the key that selection removal
                            // and every action request use for a stone.
                            searchResult.setPktMasterId(stone.getString("id"));
                        } else {
                            searchResult.setPktMasterId("-");
                        }
                        if (stone.has("pId")) {
                            searchResult.setSearchId(stone.getString("pId"));
                        } else {
                            searchResult.setSearchId("-");
                        }
                        if (stone.has("shapeImage")) {
                            searchResult.setShapeImageUrl(ApiUrls.shapeImageUrl + stone.getString("shapeImage"));
                        } else {
                            searchResult.setShapeImageUrl("");
                        }
                        if (stone.has("codeOfShape")) {
                            searchResult.setStoneName(stone.getString("codeOfShape"));
                        } else {
                            searchResult.setStoneName("");
                        }
                        if (stone.has("stoneId")) {
                            searchResult.setStock(stone.getString("stoneId"));
                        } else {
                            searchResult.setStock("-");
                        }
                        if (stone.has("hasViewRequest") && !stone.isNull("hasViewRequest")) {
                            searchResult.setHasViewRequest(stone.getBoolean("hasViewRequest"));
                        }
                        if (stone.has("serialNo")) {
                            searchResult.setSerialNo(stone.getString("serialNo"));
                        } else {
                            searchResult.setSerialNo("-");
                        }
                        searchResult.setInOffer(stone.has("isInOffer") && !stone.isNull("isInOffer") && stone.getBoolean("isInOffer"));
                        if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = stone.getJSONObject("mapOfOtherDetails");
                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offer = otherDetails.getJSONObject("offerObj");
                                if (offer.has("userDiscount") && !offer.isNull("userDiscount")) {
                                    searchResult.setUserDiscount(offer.getDouble("userDiscount"));
                                }
                            }
                            if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                if (otherDetails.getBoolean("isflourColor")) {
                                    searchResult.setIsflourColor(true);
                                } else {
                                    searchResult.setIsflourColor(false);
                                }
                            } else {
                                searchResult.setIsflourColor(true);
                            }
                        }
                        if (stone.has("codeOfColorForDisplay")) {
                            searchResult.setColor(stone.getString("codeOfColorForDisplay"));
                        } else {
                            searchResult.setColor("-");
                        }
                        if (stone.has("country")) {
                            searchResult.setLocation(stone.getString("country"));
                        } else {
                            searchResult.setLocation("-");
                        }
                        if (stone.has("flourColor")) {
                            searchResult.setflourcolor(stone.getString("flourColor"));
                        } else {
                            searchResult.setflourcolor("-");
                        }
                        if (stone.has("codeOfClarity")) {
                            searchResult.setClarity(stone.getString("codeOfClarity"));
                        } else {
                            searchResult.setClarity("*");
                        }
                        if (stone.has("codeOfCut")) {
                            searchResult.setCut(stone.getString("codeOfCut"));
                        } else {
                            searchResult.setCut("*");
                        }
                        if (stone.has("codeOfPolish")) {
                            searchResult.setPolish(stone.getString("codeOfPolish"));
                        } else {
                            searchResult.setPolish("");
                        }
                        if (stone.has("codeOfSymmentry")) {
                            searchResult.setSymmetry(stone.getString("codeOfSymmentry"));
                        } else {
                            searchResult.setSymmetry("");
                        }
                        if (stone.has("fColor")) {
                            searchResult.setFancyColor(true);
                        } else {
                            searchResult.setFancyColor(false);
                        }
                        if (stone.has("inscription") && !stone.isNull("inscription")) {
                            if (stone.getString("inscription").isEmpty()) {
                                searchResult.setInscription(true);
                            } else {
                                searchResult.setInscription(false);
                            }
                        } else {
                            searchResult.setInscription(true);
                        }
                        if (stone.has("gRapAsRapRate")) {
                            double rap = stone.getDouble("gRapAsRapRate");
                            searchResult.setRap(this.priceFormat.format(rap));
                        } else {
                            searchResult.setRap("0");
                        }
                        if (stone.has("gRap") && !stone.isNull("gRap")) {
                            double gRap = stone.getDouble("gRap");
                            searchResult.setgRap(this.priceFormat.format(gRap));
                        } else {
                            searchResult.setgRap("0.0");
                        }
                        if (stone.has("rapRate")) {
                            double rapRate = stone.getDouble("rapRate");
                            searchResult.setRapRate(this.priceFormat.format(rapRate));
                        } else {
                            searchResult.setRapRate("0");
                        }
                        if (stone.has("disc") && !stone.isNull("disc")) {
                            double disc = stone.getDouble("disc");
                            searchResult.setDisc(this.priceFormat.format(disc));
                        } else {
                            searchResult.setDisc("0");
                        }
                        if (stone.has("totalPrice")) {
                            double total = stone.getDouble("totalPrice");
                            searchResult.setTotal(this.priceFormat.format(total));
                        } else {
                            searchResult.setTotal("0");
                        }
                        if (stone.has("perCaratePrice")) {
                            double perCarat = stone.getDouble("perCaratePrice");
                            searchResult.setCarat(this.caratFormat.format(perCarat));
                        } else {
                            searchResult.setCarat("0");
                        }
                        if (stone.has("carat")) {
                            double carat = stone.getDouble("carat");
                            searchResult.setWeight(this.priceFormat.format(carat));
                        } else {
                            searchResult.setWeight("0");
                        }
                        if (stone.has("Shape")) {
                            searchResult.setShapeName(stone.getString("Shape"));
                        } else {
                            searchResult.setShapeName("-");
                        }
                        if (stone.has("isInLab") && !stone.isNull("isInLab")) {
                            searchResult.setInLab(stone.getBoolean("isInLab"));
                        }
                        if (stone.has("saveVideoUrl") && !stone.isNull("saveVideoUrl")) {
                            searchResult.setStoneVideo(stone.getString("saveVideoUrl"));
                        } else {
                            searchResult.setStoneVideo("");
                        }
                        if (stone.has("alternateMp4Url") && !stone.isNull("alternateMp4Url")) {
                            searchResult.setAlternateMp4Url(stone.getString("alternateMp4Url"));
                        } else {
                            searchResult.setAlternateMp4Url("");
                        }
                        if (stone.has("imageUrl") && !stone.isNull("imageUrl")) {
                            searchResult.setImageUrl(stone.getString("imageUrl"));
                        } else {
                            searchResult.setImageUrl("");
                        }
                        if (stone.has("certificateUrl") && !stone.isNull("certificateUrl")) {
                            searchResult.setCertificateUrl(stone.getString("certificateUrl"));
                        } else {
                            searchResult.setCertificateUrl("");
                        }
                        if (stone.has("isEbid") && !stone.isNull("isEbid")) {
                            boolean ebid = stone.getBoolean("isEbid");
                            if (ebid) {
                                this.ebidFound = true;
                                this.topLayout.setVisibility(View.VISIBLE);
                                this.activeBidView.setVisibility(View.VISIBLE);
                            }
                            searchResult.setEbidActive(ebid);
                        }
                        if (stone.has("isHold") && !stone.isNull("isHold")) {
                            boolean hold = stone.getBoolean("isHold");
                            if (hold) {
                                this.hasHoldStones = true;
                                this.topLayout.setVisibility(View.VISIBLE);
                                this.businessView.setVisibility(View.VISIBLE);
                            }
                            searchResult.setHold(hold);
                        }
                        if (stone.has("twinNo") && !stone.isNull("twinNo")) {
                            stone.getInt("twinNo");
                            searchResult.setTwin(true);
                            this.twinStoneFound = true;
                            this.topLayout.setVisibility(View.VISIBLE);
                            this.twinView.setVisibility(View.VISIBLE);
                        } else {
                            searchResult.setTwin(false);
                        }
                        searchResult.setPhygitalActive(stone.has("isPhygitalActive") && !stone.isNull("isPhygitalActive") && stone.getBoolean("isPhygitalActive"));
                        if (stone.has("lab") && !stone.isNull("lab")) {
                            searchResult.setLab(stone.getString("lab"));
                        } else {
                            searchResult.setLab("-");
                        }
                        if (stone.has("certNo") && !stone.isNull("certNo")) {
                            searchResult.setReport(stone.getString("certNo"));
                        } else {
                            searchResult.setReport("-");
                        }
                        if (stone.has("codeOfFluorescence")) {
                            searchResult.setFlorescence(stone.getString("codeOfFluorescence"));
                        } else {
                            searchResult.setFlorescence("*");
                        }
                        searchResult.setMeasurement((stone.has("length") && !stone.isNull("length") ? this.measureFormat.format(stone.getDouble("length")) : "") + "-" + (stone.has("width") && !stone.isNull("width") ? this.measureFormat.format(stone.getDouble("width")) : "") + "*" + (stone.has("height") && !stone.isNull("height") ? this.measureFormat.format(stone.getDouble("height")) : ""));
                        if (stone.has("tablePercentage") && !stone.isNull("tablePercentage")) {
                            double table = stone.getDouble("tablePercentage");
                            searchResult.setTablePercentage(this.measureFormat.format(table));
                        } else {
                            searchResult.setTablePercentage("");
                        }
                        if (stone.has("totDepth") && !stone.isNull("totDepth")) {
                            double depth = stone.getDouble("totDepth");
                            searchResult.setTotDepth(this.measureFormat.format(depth));
                        } else {
                            searchResult.setTotDepth("");
                        }
                        if (stone.has("ratio") && !stone.isNull("ratio")) {
                            double ratio = stone.getDouble("ratio");
                            searchResult.setRatio(this.measureFormat.format(ratio));
                        } else {
                            searchResult.setRatio("");
                        }
                        // Rows are appended, so a second successful call without a reset would add
                        // the same stones again.
                        this.searchResults.add(searchResult);
                    }
                    this.stoneAdapter.notifyDataSetChanged();
                    return;
                }
                // An empty array replaces the list with the empty view.
                this.emptyView.setVisibility(View.VISIBLE);
                this.stoneList.setVisibility(View.GONE);
                return;
            }
            // A non-200 status also shows the empty view, without a toast.
            this.emptyView.setVisibility(View.VISIBLE);
            this.stoneList.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //logging if stone checked in QCs
    private void logQcCheck(String otherData) {
        // Records a user activity line for the QC action. Both callbacks are empty, so a failed
        // request is not shown to the user.
        JSONObject request = new JSONObject();
        try {
            request.put("userId", this.userId);
            request.put("otherData", otherData);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, request, false, new ResponseCallback() {
                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(String response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the user's current bid term and shows the term picker if none is set
    private void loadUserTerm() {
        // Reads the user's saved term into a new selectedTerm. The isLock value decides whether
        // the lock icon or the edit icon is shown. The term picker opens only when selectedTerm is
        // still null and both term lists are already filled.
        String url = ApiUrls.getUserConTermsUrl + this.userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200) {
                        // On status 200 selectedTerm becomes a new non-null object even when the
                        // data key is missing, so the picker check below then returns early.
                        StoneSearchFragment2.this.selectedTerm = new BidTermsData();
                        if (json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            if (data.has("is_CHARGE") && !data.isNull("is_CHARGE")) {
                                boolean isCharge = data.getBoolean("is_CHARGE");
                                StoneSearchFragment2.this.selectedTerm.setIsCHARGE(isCharge);
                            }
                            if (data.has("sale_TYPE") && !data.isNull("sale_TYPE")) {
                                String saleType = data.getString("sale_TYPE");
                                StoneSearchFragment2.this.selectedTerm.setSaleTYPE(saleType);
                            }
                            if (data.has("sale_TYPE_CODE") && !data.isNull("sale_TYPE_CODE")) {
                                String saleTypeCode = data.getString("sale_TYPE_CODE");
                                StoneSearchFragment2.this.selectedTerm.setSaleTYPECODE(saleTypeCode);
                            }
                            if (data.has("sale_TYPE_VALUE") && !data.isNull("sale_TYPE_VALUE")) {
                                String saleTypeValue = data.getString("sale_TYPE_VALUE");
                                StoneSearchFragment2.this.selectedTerm.setSaleTYPEVALUE(saleTypeValue);
                            }
                            if (data.has("webIsConfirmScr") && !data.isNull("webIsConfirmScr")) {
                                boolean confirmScreen = data.getBoolean("webIsConfirmScr");
                                StoneSearchFragment2.this.selectedTerm.setWebIsConfirmScr(confirmScreen);
                            }
                            if (data.has("webIsBidScr") && !data.isNull("webIsBidScr")) {
                                boolean bidScreen = data.getBoolean("webIsBidScr");
                                StoneSearchFragment2.this.selectedTerm.setWebIsBidScr(bidScreen);
                            }
                            if (data.has("web_TYPE_DAYS") && !data.isNull("web_TYPE_DAYS")) {
                                String typeDays = data.getString("web_TYPE_DAYS");
                                StoneSearchFragment2.this.selectedTerm.setWebTYPEDAYS(typeDays);
                            }
                            if (data.has("web_TYPE_NAME") && !data.isNull("web_TYPE_NAME")) {
                                String typeName = data.getString("web_TYPE_NAME");
                                StoneSearchFragment2.this.selectedTerm.setWebTYPENAME(typeName);
                            }
                            // A locked term shows the lock icon and hides the edit icon; a false
                            // or missing isLock shows the edit icon instead.
                            if (data.has("isLock") && !data.isNull("isLock")) {
                                if (data.getBoolean("isLock")) {
                                    StoneSearchFragment2.this.lockTermImage.setVisibility(View.VISIBLE);
                                    StoneSearchFragment2.this.editTermImage.setVisibility(View.GONE);
                                } else {
                                    StoneSearchFragment2.this.lockTermImage.setVisibility(View.GONE);
                                    StoneSearchFragment2.this.editTermImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                StoneSearchFragment2.this.lockTermImage.setVisibility(View.GONE);
                                StoneSearchFragment2.this.editTermImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (StoneSearchFragment2.this.selectedTerm != null || StoneSearchFragment2.bidTerms.size() <= 0 || StoneSearchFragment2.this.bidTermTypes.size() <= 0) {
                        return;
                    }
                    StoneSearchFragment2.this.showTermPicker();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // loadBidTerms is started right away, without waiting for the request above, so the order
        // in which the two responses arrive is not fixed.
        loadBidTerms();
    }

    private void loadBidTerms() {
        // Both lists are emptied before the request and stay empty if it fails, so showTermPicker
        // would then list no items.
        bidTerms.clear();
        this.bidTermTypes.clear();
        String url = ApiUrls.getTermsBidUrl;
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Logger.log(StoneSearchFragment2.TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(StoneSearchFragment2.this.activityContext, message);
            }

            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse apiResponse = (BaseModelAPIResponse) new GsonBuilder().create().fromJson(response, type);
                // Only terms whose getWebIsBidScr is true are kept, and their type names are
                // collected for the first picker.
                if (apiResponse.getData() != null && apiResponse.getData().size() > 0) {
                    for (int i = 0; i < apiResponse.getData().size(); i++) {
                        if (((BidTermsData) apiResponse.getData().get(i)).getWebIsBidScr()) {
                            StoneSearchFragment2.bidTerms.add((BidTermsData) apiResponse.getData().get(i));
                            StoneSearchFragment2.this.bidTermTypes.add(((BidTermsData) apiResponse.getData().get(i)).getWebTYPENAME());
                        }
                    }
                    // Removes repeated names while keeping first-seen order, e.g. A, B, A becomes
                    // A, B.
                    LinkedHashSet<String> uniqueTypes = new LinkedHashSet<>(StoneSearchFragment2.this.bidTermTypes);
                    StoneSearchFragment2.this.bidTermTypes.clear();
                    StoneSearchFragment2.this.bidTermTypes.addAll(uniqueTypes);
                }
            }
        });
    }

    // Fetches the short hold limit, then asks for the hold duration of the selected stones
    private void startAlvoRio() {
        // Gets the user's short-hold quota and then builds the hold request from the selected
        // stones. It sends the request to the lab alert when any stone is in the lab, and
        // otherwise straight to the duration dialog. A non-200 status does nothing visible; an
        // error is shown as a toast.
        String url = ApiUrls.getShUsedCntUrl + this.userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(StoneSearchFragment2.this.activityContext, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200) {
                        if (json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            // The quota fields keep the zeros set by the caller when a key is
                            // missing.
                            if (data.has("used") && !data.isNull("used")) {
                                StoneSearchFragment2.this.usedCount = data.getInt("used");
                            }
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                StoneSearchFragment2.this.userLimit = data.getInt("userLimit");
                            }
                        }
                        // The snackbar asks for a selection only after the limit request has come
                        // back.
                        if (StoneSearchFragment2.this.selectedDiscounts.size() > 0) {
                            JSONObject request = new JSONObject();
                            try {
                                request.put("userId", StoneSearchFragment2.this.userId);
                                JSONArray stones = new JSONArray();
                                boolean inLab = false;
                                for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                                    if (StoneSearchFragment2.this.selectedDiscounts.get(i).isInLab()) {
                                        inLab = true;
                                    }
                                    JSONObject stone = new JSONObject();
                                    // Each stone is sent as an object holding only its
                                    // pktMasterId, inside listOfJsonObject.
                                    stone.put("pktMasterId", StoneSearchFragment2.this.selectedDiscounts.get(i).getPktMasterId());
                                    stones.put(stone);
                                }
                                if (stones.length() > 0) {
                                    request.put("listOfJsonObject", stones);
                                }
                                if (inLab) {
                                    StoneSearchFragment2.this.showLabAlert("addToAlvoRio", request, new ArrayList<Discount>());
                                } else {
                                    StoneSearchFragment2.this.showHoldDurationDialog(request);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar.make(StoneSearchFragment2.this.frameLayout, StoneSearchFragment2.this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Loads the available view request slots and shows the view request dialog
    private void sendViewRequest(final JSONObject request) {
        // Gets the available view-request slots and opens TimeSelectionDialog with the same-day,
        // next-day and upcoming texts, the request and the last viewReq message. A slot text that
        // is missing becomes "".
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    json.getString("message");
                    if (status == 200) {
                        JSONObject data = json.getJSONObject("data");
                        String upcoming = "";
                        String sameDay = data.has("sameDay") && !data.isNull("sameDay") ? data.getString("sameDay") : "";
                        String nextDay = data.has("nextDay") && !data.isNull("nextDay") ? data.getString("nextDay") : "";
                        if (data.has("upcoming") && !data.isNull("upcoming")) {
                            upcoming = data.getString("upcoming");
                        }
                        if (data.has("viewReq") && !data.isNull("viewReq")) {
                            StoneSearchFragment2.this.viewReqMessage = data.getString("viewReq");
                        }
                        TimeSelectionDialog viewRequestDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, request, StoneSearchFragment2.this.viewReqMessage, "");
                        viewRequestDialog.show(((AppCompatActivity) StoneSearchFragment2.this.activityContext).getSupportFragmentManager(), viewRequestDialog.getTag());
                    } else {
                        // Any non-200 status shows the generic try-again text rather than the
                        // server's message.
                        ToastUtils.showToast(StoneSearchFragment2.this.activityContext, StoneSearchFragment2.this.activityContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StoneSearchFragment2.this.activityContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Loads the volume discount (WVD) details for the given amount
    private void loadWvdDetails(double amount) {
        // Clears the six result fields before asking, so a failed response, which does nothing in
        // onError, leaves zeros behind.
        this.wvdDeductPercent = 0.0;
        this.wvdPercentApi = 0.0;
        this.wvdAmount = 0.0;
        this.remainingAmount = 0.0;
        this.remainingPercent = 0.0;
        this.totalConfirmAmount = 0.0;
        // The user id and the amount go into the URL through String.format. Each tick sends a new
        // request, and each response that arrives updates the display.
        String url = String.format(ApiUrls.getEstimationWvdUrl, this.userId, Double.valueOf(amount));
        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200 && json.has("data")) {
                        JSONObject data = json.getJSONObject("data");
                        if (data.has("WVD_PER") && !data.isNull("WVD_PER")) {
                            StoneSearchFragment2.this.wvdPercentApi = data.getDouble("WVD_PER");
                        }
                        if (data.has("WVD_AMOUNT") && !data.isNull("WVD_AMOUNT")) {
                            StoneSearchFragment2.this.wvdAmount = data.getDouble("WVD_AMOUNT");
                        }
                        if (data.has("REMAINING_AMT") && !data.isNull("REMAINING_AMT")) {
                            StoneSearchFragment2.this.remainingAmount = data.getDouble("REMAINING_AMT");
                        }
                        if (data.has("REMAINING_PER") && !data.isNull("REMAINING_PER")) {
                            StoneSearchFragment2.this.remainingPercent = data.getDouble("REMAINING_PER");
                        }
                        if (data.has("DEDUCT_WVD_PER") && !data.isNull("DEDUCT_WVD_PER")) {
                            StoneSearchFragment2.this.wvdDeductPercent = data.getDouble("DEDUCT_WVD_PER");
                        }
                        if (data.has("TOTAL_CONFIRM_AMOUNT") && !data.isNull("TOTAL_CONFIRM_AMOUNT")) {
                            StoneSearchFragment2.this.totalConfirmAmount = data.getDouble("TOTAL_CONFIRM_AMOUNT");
                        }
                        // Only the deduct percent is passed on; the other fields are kept for the
                        // breakout popup in onClick.
                        StoneSearchFragment2.this.updateDiscountDisplay(StoneSearchFragment2.this.wvdDeductPercent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes the deduct percent off the subtotal and expresses the result as a discount against the
     * rap value per carat. Example: subtotal 8000 and deduct 2% give 7840; with 2 carats and a rap
     * value of 10000, 7840/2 = 3920 and 3920 / (10000/2/100) = 78.4, so the final percent is 100 −
     * 78.4 = 21.6%.
     */
    private void updateDiscountDisplay(double deductPercent) {
        double subtotal = this.subtotalAmount;
        double payable = subtotal - deductPercent / 100.0 * subtotal;
        this.finalPayable = payable;
        double carat = this.totalCarat;
        this.finalPercent = 100.0 - payable / carat / (this.totalRapValue / carat / 100.0);
        if (!Double.isNaN(payable)) {
            this.wvdAmountView.setText("$" + String.format("%.2f", Double.valueOf(this.finalPayable)));
        } else {
            this.wvdAmountView.setText("$0");
        }
        if (!Double.isNaN(this.finalPercent)) {
            this.wvdPercentView.setText(String.format("%.2f", Double.valueOf(this.finalPercent)) + "%");
        } else {
            this.wvdPercentView.setText("0%");
        }
    }

    /**
     * One handler for every action icon and title that was given this listener. Most actions first
     * need a connection and at least one ticked stone, and they read the selected stones from
     * selectedDiscounts.
     */
    @Override
    public void onClick(View view) {
        PopupDialog popup;
        switch (view.getId()) {
            // Add: any lab stone first shows the lab alert with offerSend; otherwise a new
            // OfferDiscountFragment2 built from selectedDiscounts and resultIdCounter is handed to
            // the transaction from getParentFragmentManager().beginTransaction() with R.id.content_frame and the class name.
            case R.id.add: {
                if (DialogHelper.isNetworkAvailable(this.activityContext)) {
                    if (this.selectedDiscounts.size() > 0) {
                        boolean inLab = false;
                        for (int i = 0; i < this.selectedDiscounts.size(); i++) {
                            if (this.selectedDiscounts.get(i).isInLab()) {
                                inLab = true;
                                break;
                            }
                        }
                        if (inLab) {
                            showLabAlert("offerSend", new JSONObject(), new ArrayList<Discount>());
                            return;
                        }
                        String name = OfferDiscountFragment2.class.getName();
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.add(R.id.content_frame, new OfferDiscountFragment2(false, this.selectedDiscounts, this.resultIdCounter, false, BidType2.featuredStone));
                        transaction.addToBackStack(name);
                        transaction.commit();
                        ((MainActivity) this.activityContext).setBackArrowMode(true);
                        return;
                    }
                    Snackbar.make(this.frameLayout, this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this.activityContext, this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return;
            }
            // Cart: builds userId and the list of pktMasterIds, and then asks for confirmation,
            // through the lab alert first when any stone is in the lab.
            case R.id.cart: {
                if (DialogHelper.isNetworkAvailable(this.activityContext)) {
                    if (this.selectedDiscounts.size() > 0) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("userId", this.userId);
                            JSONArray stones = new JSONArray();
                            boolean inLab = false;
                            for (int i = 0; i < this.selectedDiscounts.size(); i++) {
                                if (this.selectedDiscounts.get(i).isInLab()) {
                                    inLab = true;
                                }
                                JSONObject stone = new JSONObject();
                                stone.put("pktMasterId", this.selectedDiscounts.get(i).getPktMasterId());
                                stones.put(stone);
                            }
                            if (stones.length() > 0) {
                                request.put("listOfJsonObject", stones);
                            }
                            if (inLab) {
                                showLabAlert("addToCart", request, new ArrayList<Discount>());
                                return;
                            }
                            showAddCartDialog(request);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Snackbar.make(this.frameLayout, this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this.activityContext, this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return;
            }
            // Reopens the two-step term choice that ends in applyTermDiscount.
            case R.id.imgEditTermbottom:
                showTermPicker();
                return;
            // The overflow menu offers view request, confirm, Excel export, short hold and video
            // download. Each item checks the connection and, except for short hold, the selection;
            // every branch returns false.
            case R.id.imgMore: {
                PopupMenu popupMenu = new PopupMenu(this.activityContext, this.moreImage);
                popupMenu.getMenuInflater().inflate(R.menu.more_option_menu, popupMenu.getMenu());
                popupMenu.getMenu().findItem(R.id.action_add_view_request);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // This path sends the view request without the lab check that the view
                            // request icon below makes.
                            case R.id.action_add_view_request:
                                if (DialogHelper.isNetworkAvailable(StoneSearchFragment2.this.activityContext)) {
                                    if (StoneSearchFragment2.this.selectedDiscounts.size() > 0) {
                                        JSONObject request = new JSONObject();
                                        try {
                                            request.put("userId", StoneSearchFragment2.this.userId);
                                            JSONArray stones = new JSONArray();
                                            for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                                                JSONObject stone = new JSONObject();
                                                stone.put("pktMasterId", StoneSearchFragment2.this.selectedDiscounts.get(i).getPktMasterId());
                                                stones.put(stone);
                                            }
                                            if (stones.length() > 0) {
                                                request.put("listOfJsonObject", stones);
                                            }
                                            StoneSearchFragment2.this.sendViewRequest(request);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                    Snackbar.make(StoneSearchFragment2.this.frameLayout, StoneSearchFragment2.this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    return false;
                                }
                                Toast.makeText(StoneSearchFragment2.this.activityContext, StoneSearchFragment2.this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                return false;
                            case R.id.action_confirm:
                                if (DialogHelper.isNetworkAvailable(StoneSearchFragment2.this.activityContext)) {
                                    if (StoneSearchFragment2.this.selectedDiscounts.size() > 0) {
                                        JSONObject request = new JSONObject();
                                        try {
                                            request.put("userId", StoneSearchFragment2.this.userId);
                                            // Only the default-discount choice decides whether
                                            // total is sent; percent and doubleValue are always
                                            // included.
                                            if (!StoneSearchFragment2.this.useDefaultDiscount) {
                                                request.put("total", StoneSearchFragment2.this.wvdTotal);
                                                request.put("flag", true);
                                            } else {
                                                request.put("flag", false);
                                            }
                                            request.put("percent", StoneSearchFragment2.this.wvdPercent);
                                            request.put("doubleValue", StoneSearchFragment2.this.discountTotal);
                                            JSONArray stones = new JSONArray();
                                            for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                                                JSONObject stone = new JSONObject();
                                                stone.put("pktMasterId", StoneSearchFragment2.this.selectedDiscounts.get(i).getPktMasterId());
                                                // Unlike the other actions, confirm also sends each
                                                // stone's discount with its pktMasterId.
                                                stone.put("discount", StoneSearchFragment2.this.selectedDiscounts.get(i).getDiscount());
                                                stones.put(stone);
                                            }
                                            if (stones.length() > 0) {
                                                request.put("listOfJsonObject", stones);
                                            }
                                            // The whole request is turned into a string, encrypted
                                            // with UiUtils.encryptAes and sent only as encData.
                                            String encrypted = UiUtils.encryptAes(request.toString());
                                            JSONObject encryptedRequest = new JSONObject();
                                            try {
                                                encryptedRequest.put("encData", encrypted);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            StoneSearchFragment2.this.showConfirmStoneDialog(encryptedRequest);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                    Snackbar.make(StoneSearchFragment2.this.frameLayout, StoneSearchFragment2.this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    return false;
                                }
                                Toast.makeText(StoneSearchFragment2.this.activityContext, StoneSearchFragment2.this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                return false;
                            case R.id.action_excel:
                                if (DialogHelper.isNetworkAvailable(StoneSearchFragment2.this.activityContext)) {
                                    if (StoneSearchFragment2.this.selectedDiscounts.size() > 0) {
                                        JSONObject request = new JSONObject();
                                        try {
                                            request.put("userId", StoneSearchFragment2.this.userId);
                                            JSONArray stoneIds = new JSONArray();
                                            for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                                                // The Excel request lists the ids as plain strings
                                                // under listOfStrings, not as objects.
                                                stoneIds.put(StoneSearchFragment2.this.selectedDiscounts.get(i).getPktMasterId());
                                            }
                                            if (stoneIds.length() > 0) {
                                                request.put("listOfStrings", stoneIds);
                                            }
                                            StoneSearchFragment2.this.sendExcelExport(request);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                    Snackbar.make(StoneSearchFragment2.this.frameLayout, StoneSearchFragment2.this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    return false;
                                }
                                Toast.makeText(StoneSearchFragment2.this.activityContext, StoneSearchFragment2.this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                return false;
                            case R.id.action_short_hold:
                                if (DialogHelper.isNetworkAvailable(StoneSearchFragment2.this.activityContext)) {
                                    // The quota is zeroed before asking again, so a response
                                    // without used or userLimit does not show old values.
                                    StoneSearchFragment2.this.userLimit = 0;
                                    StoneSearchFragment2.this.usedCount = 0;
                                    StoneSearchFragment2.this.startAlvoRio();
                                    return false;
                                }
                                Toast.makeText(StoneSearchFragment2.this.activityContext, StoneSearchFragment2.this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                return false;
                            case R.id.action_vid_download:
                                if (DialogHelper.isNetworkAvailable(StoneSearchFragment2.this.activityContext)) {
                                    if (StoneSearchFragment2.this.selectedDiscounts.size() > 0) {
                                        // Downloads are limited to five stones, and more than five
                                        // shows the maxsizeVideo message.
                                        if (StoneSearchFragment2.this.selectedDiscounts.size() <= 5) {
                                            // From SDK 23 the permission is asked through
                                            // PermissionHelper3 and the dialog is not shown on
                                            // this tap; after permission is granted, the user must
                                            // choose the item again.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                PermissionHelper3 helper = PermissionHelper3.getInstance(StoneSearchFragment2.this.getActivity());
                                                if (!helper.hasAllPermissions()) {
                                                    helper.setActivity(StoneSearchFragment2.this.getActivity());
                                                    helper.checkAndRequestPermissions();
                                                    return false;
                                                }
                                            }
                                            StoneSearchFragment2.this.showDownloadDialog();
                                            return false;
                                        }
                                        Snackbar.make(StoneSearchFragment2.this.frameLayout, StoneSearchFragment2.this.activityContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    Snackbar.make(StoneSearchFragment2.this.frameLayout, StoneSearchFragment2.this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    return false;
                                }
                                Toast.makeText(StoneSearchFragment2.this.activityContext, StoneSearchFragment2.this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                return false;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
                return;
            }
            // Same flow as the menu's short-hold item.
            case R.id.imgAlvoRio:
                if (DialogHelper.isNetworkAvailable(this.activityContext)) {
                    this.userLimit = 0;
                    this.usedCount = 0;
                    startAlvoRio();
                    return;
                }
                Toast.makeText(this.activityContext, this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return;
            // Unlike the menu item, this icon checks for lab stones, and any lab stone shows a
            // notice instead of sending the request.
            case R.id.imgViewRequest: {
                if (DialogHelper.isNetworkAvailable(this.activityContext)) {
                    if (this.selectedDiscounts.size() > 0) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("userId", this.userId);
                            JSONArray stones = new JSONArray();
                            boolean inLab = false;
                            for (int i = 0; i < this.selectedDiscounts.size(); i++) {
                                if (this.selectedDiscounts.get(i).isInLab()) {
                                    inLab = true;
                                }
                                JSONObject stone = new JSONObject();
                                stone.put("pktMasterId", this.selectedDiscounts.get(i).getPktMasterId());
                                stones.put(stone);
                            }
                            if (stones.length() > 0) {
                                request.put("listOfJsonObject", stones);
                            }
                            if (inLab) {
                                showViewRequestLabAlert();
                                return;
                            }
                            sendViewRequest(request);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Snackbar.make(this.frameLayout, this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this.activityContext, this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return;
            }
            // The tooltip opens only when discount ranges exist.
            case R.id.imgWVDInfo:
                if (this.discountRanges.size() > 0) {
                    showVolumeTooltip(this.wvdInfoImage);
                }
                return;
            // Breaks the volume discount down from the last service response. Example: subtotal
            // 8000 with a 1.5% slab gives an eligible 120; with WVD_AMOUNT 150 the additional part
            // is 30.
            case R.id.imgWvdBrekOut: {
                double subtotal = this.subtotalAmount;
                // With nothing ticked, the response fields are cleared, so the popup shows zeros
                // rather than values from an earlier selection.
                if (subtotal == 0.0) {
                    this.wvdDeductPercent = 0.0;
                    this.wvdPercentApi = 0.0;
                    this.wvdAmount = 0.0;
                    this.remainingAmount = 0.0;
                    this.remainingPercent = 0.0;
                    this.totalConfirmAmount = 0.0;
                }
                double eligibleWvd = subtotal * (this.wvdPercentApi / 100.0);
                double additionalWvd = this.wvdAmount - Math.abs(eligibleWvd);
                String title = this.activityContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                String confirmLine = "\n" + this.activityContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", Double.valueOf(this.totalConfirmAmount));
                String slabLine = "\n" + this.activityContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", Double.valueOf(this.wvdPercentApi)) + "%";
                String eligibleLine = "\n" + this.activityContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", Double.valueOf(eligibleWvd));
                String additionalLine = "\n" + this.activityContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Double.valueOf(Math.abs(additionalWvd)));
                // The total line prints wvdAmount as a raw double, while the other lines use two
                // decimals and the percent line uses four.
                String totalLine = "\n" + this.activityContext.getResources().getString(R.string.totalWvd) + " $" + this.wvdAmount;
                String percentLine = "\n" + this.activityContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", Double.valueOf(this.wvdDeductPercent)) + "%";
                String text = title + confirmLine + slabLine + eligibleLine + additionalLine + totalLine + percentLine;
                popup = new PopupDialog.Builder(this.activityContext).anchorView(this.wvdBreakoutImage).text(text).gravity(48).dismissOnOutsideTouch(true).dismissOnInsideTouch(false).build();
                this.wvdDialog = popup;
                popup.show();
                return;
            }
            case R.id.imglockTerm:
                popup = new PopupDialog.Builder(this.activityContext).anchorView(this.lockTermImage).text(this.activityContext.getResources().getString(R.string.termLockMsg)).gravity(48).dismissOnOutsideTouch(true).dismissOnInsideTouch(false).build();
                popup.show();
                return;
            // QC: logs the selected serial numbers, e.g. StoneID :["A1","B2"]  Added in QC check,
            // and then hands the request to DialogHelper.confirmQualityCheck.
            case R.id.imgqc: {
                if (this.selectedDiscounts.size() > 0) {
                    JSONObject request = new JSONObject();
                    try {
                        request.put("userId", this.userId);
                        JSONArray stones = new JSONArray();
                        JSONArray serialNumbers = new JSONArray();
                        for (int i = 0; i < this.selectedDiscounts.size(); i++) {
                            JSONObject stone = new JSONObject();
                            stone.put("pktMasterId", this.selectedDiscounts.get(i).getPktMasterId());
                            stones.put(stone);
                            serialNumbers.put(this.selectedDiscounts.get(i).getSerialNo());
                        }
                        logQcCheck("StoneID :" + serialNumbers + "  Added in QC check");
                        if (stones.length() > 0) {
                            request.put("listOfJsonObject", stones);
                            DialogHelper.confirmQualityCheck(getActivity(), request);
                            return;
                        }
                        Snackbar.make(this.frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Snackbar.make(this.frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                return;
            }
            // Shows the sale type of the current term, and nothing when no term is loaded.
            case R.id.txtSelectedTermView:
                if (this.selectedTerm != null) {
                    String text = this.activityContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + this.selectedTerm.getSaleTYPE();
                    popup = new PopupDialog.Builder(this.activityContext).anchorView(view).text(text).gravity(48).dismissOnOutsideTouch(true).dismissOnInsideTouch(false).build();
                    this.termDialog = popup;
                    popup.show();
                }
                return;
            // Builds the discount breakout. Blind adjusted = (rap value − discount amount) / rap
            // value × 100; for example, a rap value of 10000 and a discount amount of 7960 give
            // 20.4%. With nothing ticked this is 0/0, a NaN that is shown as 0.
            case R.id.txtTitleTotalDiscount: {
                BidTermsData bidTermsData = this.selectedTerm;
                double termPercent = bidTermsData != null && bidTermsData.getSaleTYPEVALUE() != null ? Double.parseDouble(this.selectedTerm.getSaleTYPEVALUE()) : 0.0;
                // The discount amount is first rounded through the "#.##" format, e.g. 7960.456
                // becomes 7960.46, before it is used.
                double discountAmount = Double.valueOf(this.measureFormat.format(this.totalDiscountAmount));
                double rapValue = this.totalRapValue;
                double adjusted = (rapValue - discountAmount) / rapValue * 100.0;
                double blindAdjusted = !Double.isNaN(adjusted) ? adjusted : 0.0;
                String title = this.activityContext.getResources().getString(R.string.discountBreakout) + "\n";
                String avgRapLine = "\n" + this.activityContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", Double.valueOf(this.avgRapPrice));
                String discountLine = "\n" + this.activityContext.getResources().getString(R.string.discTitle) + String.format("%.2f", Double.valueOf(this.totalDiscountPercent)) + "%";
                String blindLine = "\n" + this.activityContext.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", Double.valueOf(blindAdjusted)) + "%";
                String termsLine = "\n" + this.activityContext.getResources().getString(R.string.termsBenifit) + String.format("%.2f", Double.valueOf(termPercent)) + "%";
                String wvdLine = "\n" + this.activityContext.getResources().getString(R.string.wvdTitle) + this.wvdDeductPercent + "%";
                String finalLine = "\n" + this.activityContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", Double.valueOf(this.finalPercent)) + "%";
                String text = title + avgRapLine + discountLine + blindLine + termsLine + wvdLine + finalLine;
                popup = new PopupDialog.Builder(this.activityContext).anchorView(this.discountTitleView).text(text).gravity(48).dismissOnOutsideTouch(true).dismissOnInsideTouch(false).build();
                this.discountDialog = popup;
                popup.show();
                return;
            }
            // Wishlist: the lab alert receives the selected list itself, so the wishlist dialog it
            // opens later sees the selection as it stands at that moment.
            case R.id.wishlist: {
                if (DialogHelper.isNetworkAvailable(this.activityContext)) {
                    if (this.selectedDiscounts.size() > 0) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("userId", this.userId);
                            JSONArray stones = new JSONArray();
                            boolean inLab = false;
                            for (int i = 0; i < this.selectedDiscounts.size(); i++) {
                                if (this.selectedDiscounts.get(i).isInLab()) {
                                    inLab = true;
                                }
                                JSONObject stone = new JSONObject();
                                stone.put("pktMasterId", this.selectedDiscounts.get(i).getPktMasterId());
                                stones.put(stone);
                            }
                            if (stones.length() > 0) {
                                request.put("listOfJsonObject", stones);
                            }
                            if (inLab) {
                                showLabAlert("addToWishList", request, this.selectedDiscounts);
                                return;
                            }
                            DialogHelper.showWishListDialog(getActivity(), this.selectedDiscounts, this.userId);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Snackbar.make(this.frameLayout, this.activityContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this.activityContext, this.activityContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return;
            }
            default:
                return;
        }
    }

    /**
     * First step of choosing a term: it lists the distinct term type names, and picking one opens
     * showTermDaysPicker for that name.
     */
    public void showTermPicker() {
        ActionDialog actionDialog = new ActionDialog(this.activityContext);
        actionDialog.setTitleText(this.activityContext.getResources().getString(R.string.TermTitle));
        actionDialog.setMessageText(this.activityContext.getResources().getString(R.string.ebidTermMsg));
        if (this.bidTermTypes.size() > 0) {
            for (int i = 0; i < this.bidTermTypes.size(); i++) {
                actionDialog.addItem(this.bidTermTypes.get(i));
            }
        }
        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem actionItem, int position) {
                StoneSearchFragment2.this.showTermDaysPicker(actionItem.text);
            }
        });
        actionDialog.show();
    }

    /**
     * Second step: it lists the days of every term with the chosen name, each keeping its sale
     * type code as the action value, and the choice goes to applyTermDiscount.
     */
    public void showTermDaysPicker(final String typeName) {
        ActionDialog actionDialog = new ActionDialog(this.activityContext);
        actionDialog.setMessageText(this.activityContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms.size() > 0) {
            for (int i = 0; i < bidTerms.size(); i++) {
                if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(typeName)) {
                    actionDialog.addAction(bidTerms.get(i).getWebTYPEDAYS(), bidTerms.get(i).getSaleTYPECODE());
                }
            }
        }
        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem actionItem, int position) {
                StoneSearchFragment2.this.applyTermDiscount(actionItem.value.toString(), typeName, actionItem.text);
            }
        });
        actionDialog.show();
    }

    /**
     * Offers image, video, certificate, alternate video or all files for the selected stones. Each
     * option clears pendingDownloadIds, enqueues one DownloadManager request per non-empty URL
     * into a folder under Downloads, records each id for the completion receiver and closes the
     * dialog.
     */
    private void showDownloadDialog() {
        final Dialog dialog = new Dialog(this.activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView imageOption = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView videoOption = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView certificateOption = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView allOption = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView closeImage = (ImageView) dialog.findViewById(R.id.imgClose);
        View altDivider = dialog.findViewById(R.id.viewAlt);
        TextView altVideoOption = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);
        // The alternate video option appears only when exactly one stone is selected and it has an
        // alternate URL.
        if (this.selectedDiscounts.size() == 1 && !this.selectedDiscounts.get(0).getAlternateMp4Url().isEmpty()) {
            altDivider.setVisibility(View.VISIBLE);
            altVideoOption.setVisibility(View.VISIBLE);
        } else {
            altDivider.setVisibility(View.GONE);
            altVideoOption.setVisibility(View.GONE);
        }
        altVideoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoneSearchFragment2.this.pendingDownloadIds.clear();
                try {
                    for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                        // Stones without that URL are skipped. An exception from any request ends
                        // the loop for the remaining stones, but the downloads already enqueued go
                        // on.
                        if (!StoneSearchFragment2.this.selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(StoneSearchFragment2.this.parseDownloadUrl(StoneSearchFragment2.this.selectedDiscounts.get(i).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleStore Downloading ");
                            request.setDescription("Downloading " + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // Files are named by stock, e.g. stock S1 gives S1-alternate.mp4, so
                            // downloading the same stone twice targets the same name.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleStore//" + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + "-alternate.mp4");
                            StoneSearchFragment2.this.downloadId = StoneSearchFragment2.this.downloadManager.enqueue(request);
                            StoneSearchFragment2.this.pendingDownloadIds.add(Long.valueOf(StoneSearchFragment2.this.downloadId));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        imageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoneSearchFragment2.this.pendingDownloadIds.clear();
                try {
                    for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                        if (!StoneSearchFragment2.this.selectedDiscounts.get(i).getImageUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(StoneSearchFragment2.this.parseDownloadUrl(StoneSearchFragment2.this.selectedDiscounts.get(i).getImageUrl()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleStore Downloading ");
                            request.setDescription("Downloading " + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleStore//" + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".png");
                            StoneSearchFragment2.this.downloadId = StoneSearchFragment2.this.downloadManager.enqueue(request);
                            StoneSearchFragment2.this.pendingDownloadIds.add(Long.valueOf(StoneSearchFragment2.this.downloadId));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        videoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoneSearchFragment2.this.pendingDownloadIds.clear();
                try {
                    for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                        if (!StoneSearchFragment2.this.selectedDiscounts.get(i).getStoneVideo().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(StoneSearchFragment2.this.parseDownloadUrl(StoneSearchFragment2.this.selectedDiscounts.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleStore Downloading ");
                            request.setDescription("Downloading " + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleStore//" + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".mp4");
                            StoneSearchFragment2.this.downloadId = StoneSearchFragment2.this.downloadManager.enqueue(request);
                            StoneSearchFragment2.this.pendingDownloadIds.add(Long.valueOf(StoneSearchFragment2.this.downloadId));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        certificateOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoneSearchFragment2.this.pendingDownloadIds.clear();
                try {
                    for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                        if (!StoneSearchFragment2.this.selectedDiscounts.get(i).getCertificateUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(StoneSearchFragment2.this.parseDownloadUrl(StoneSearchFragment2.this.selectedDiscounts.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleStore Downloading ");
                            request.setDescription("Downloading " + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleStore//" + StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            StoneSearchFragment2.this.downloadId = StoneSearchFragment2.this.downloadManager.enqueue(request);
                            StoneSearchFragment2.this.pendingDownloadIds.add(Long.valueOf(StoneSearchFragment2.this.downloadId));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        allOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists image, video and certificate for every stone, plus the alternate video
                // when a single stone has one. Empty URLs are dropped in the loop below.
                ArrayList<FileInfo> files = new ArrayList<>();
                for (int i = 0; i < StoneSearchFragment2.this.selectedDiscounts.size(); i++) {
                    if (StoneSearchFragment2.this.selectedDiscounts.size() == 1 && !StoneSearchFragment2.this.selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                        files.add(new FileInfo(StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + "-alternate.mp4", StoneSearchFragment2.this.selectedDiscounts.get(i).getAlternateMp4Url()));
                    }
                    files.add(new FileInfo(StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".jpg", StoneSearchFragment2.this.selectedDiscounts.get(i).getImageUrl()));
                    files.add(new FileInfo(StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + ".mp4", StoneSearchFragment2.this.selectedDiscounts.get(i).getStoneVideo()));
                    files.add(new FileInfo(StoneSearchFragment2.this.selectedDiscounts.get(i).getStocks() + "certi_.jpg", StoneSearchFragment2.this.selectedDiscounts.get(i).getCertificateUrl()));
                }
                StoneSearchFragment2.this.pendingDownloadIds.clear();
                try {
                    for (int i = 0; i < files.size(); i++) {
                        if (!files.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(StoneSearchFragment2.this.parseDownloadUrl(files.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleStore Downloading ");
                            request.setDescription("Downloading " + files.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleStore//" + files.get(i).getFileName());
                            StoneSearchFragment2.this.downloadId = StoneSearchFragment2.this.downloadManager.enqueue(request);
                            StoneSearchFragment2.this.pendingDownloadIds.add(Long.valueOf(StoneSearchFragment2.this.downloadId));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Short hold stone dialog
    private void showAlvoRioDialog(final JSONObject request) {
        // Asks for final confirmation of the short hold. Confirm posts the request, and cancel
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activityContext);
        builder.setTitle(UiUtils.createFontSpan(this.activityContext, this.activityContext.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(this.activityContext, this.activityContext.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(this.activityContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The request comes from showHoldDurationDialog and already holds the stones, the
                // duration and any comment.
                if (request != null) {
                    StoneSearchFragment2.this.sendAlvoRio(request);
                }
            }
        });
        builder.setNegativeButton(this.activityContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(-1).setTypeface(UiUtils.loadDefaultFont(this.activityContext));
        alertDialog.getButton(-2).setTypeface(UiUtils.loadDefaultFont(this.activityContext));
    }

    /**
     * Posts the short hold. On status 200 it toasts the message and reloads the list, which also
     * clears the selection.
     */
    private void sendAlvoRio(JSONObject request) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, request, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(StoneSearchFragment2.this.activityContext, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    if (status == 200) {
                        Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
                        StoneSearchFragment2.this.resetStoneList();
                        return;
                    }
                    Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StoneSearchFragment2.this.activityContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Lets the user pick a hold duration and an optional comment, shows the remaining quota and
     * keeps submit disabled while the quota message applies.
     */
    private void showHoldDurationDialog(final JSONObject request) {
        // Reset every time the dialog opens, so a dialog in which the wheel is never moved submits
        // "30 minutes".
        this.selectedDuration = "30 minutes";
        final Dialog dialog = new Dialog(this.activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView messageView = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView limitView = (TextView) dialog.findViewById(R.id.txtLimit);
        TextView submitView = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView cancelView = (TextView) dialog.findViewById(R.id.txtCancel);
        final EditText commentsEdit = (EditText) dialog.findViewById(R.id.edtComments);
        WheelView wheelView = (WheelView) dialog.findViewById(R.id.whlTime);
        boolean limitExceeded = true;
        // Example: limit 10 and used 8 leave 2. With 3 stones selected, 3 is below 10, so the
        // second message shows and submit is disabled. With 12 selected, both messages are joined.
        int remaining = this.userLimit - this.usedCount;
        limitView.setText(remaining + " " + this.activityContext.getResources().getString(R.string.remainingOutOf) + " " + this.userLimit);
        String message = "";
        if (remaining == 0) {
            message = this.activityContext.getResources().getString(R.string.count_0_Msg) + " " + this.userLimit + " " + this.activityContext.getResources().getString(R.string.stonesEnd);
        } else if (remaining < this.selectedDiscounts.size()) {
            if (this.selectedDiscounts.size() >= this.userLimit) {
                message = (this.activityContext.getResources().getString(R.string.countMsg1) + " " + this.userLimit + " " + this.activityContext.getResources().getString(R.string.countMsg1_1)) + "\n" + this.activityContext.getResources().getString(R.string.countMsg2) + " " + remaining + " " + this.activityContext.getResources().getString(R.string.countMsg2_2) + " " + this.userLimit + " " + this.activityContext.getResources().getString(R.string.stonesEnd);
            } else if (this.selectedDiscounts.size() < this.userLimit) {
                message = this.activityContext.getResources().getString(R.string.countMsg2) + " " + remaining + " " + this.activityContext.getResources().getString(R.string.countMsg2_2) + " " + this.userLimit + " " + this.activityContext.getResources().getString(R.string.stonesEnd);
            } else {
                limitExceeded = false;
            }
        } else {
            // Enough quota is left for the whole selection, so submit stays enabled and no message
            // shows.
            limitExceeded = false;
        }
        if (limitExceeded) {
            submitView.setEnabled(false);
            submitView.setClickable(false);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            submitView.setEnabled(true);
            submitView.setClickable(true);
            messageView.setVisibility(View.GONE);
            messageView.setText(message);
        }
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(holdDurations));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                StoneSearchFragment2.this.selectedDuration = item;
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "2 hours" splits into numb "2" and otherData "hours"; the trimmed comment is
                // added as stringVal only when it is not blank.
                String[] durationParts = StoneSearchFragment2.this.selectedDuration.split(" ");
                try {
                    request.put("numb", durationParts[0]);
                    request.put("otherData", durationParts[1]);
                    if (!commentsEdit.getText().toString().trim().isEmpty()) {
                        request.put("stringVal", commentsEdit.getText().toString().trim());
                    }
                    request.put("otherData", durationParts[1]);
                    // Submitting does not post yet; the confirmation dialog does.
                    StoneSearchFragment2.this.showAlvoRioDialog(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Warns that some selected stones are in the lab, and on proceed continues the action named by
     * the action string. The string must be one of addToCart, addToAlvoRio, addToWishList or
     * offerSend; any other value only closes the dialog.
     */
    private void showLabAlert(final String action, final JSONObject request, final List<Discount> discounts) {
        final Dialog dialog = new Dialog(this.activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView proceedView = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView closeView = (TextView) dialog.findViewById(R.id.txtClose);
        proceedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch continues exactly where the caller stopped for the lab check, so the
                // caller's request or list must already be complete.
                if (action.equalsIgnoreCase("addToCart")) {
                    StoneSearchFragment2.this.showAddCartDialog(request);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    StoneSearchFragment2.this.showHoldDurationDialog(request);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    DialogHelper.showWishListDialog(StoneSearchFragment2.this.getActivity(), discounts, StoneSearchFragment2.this.userId);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    String name = OfferDiscountFragment2.class.getName();
                    FragmentTransaction transaction = StoneSearchFragment2.this.getParentFragmentManager().beginTransaction();
                    transaction.add(R.id.content_frame, new OfferDiscountFragment2(false, StoneSearchFragment2.this.selectedDiscounts, StoneSearchFragment2.this.resultIdCounter, false, BidType2.featuredStone));
                    transaction.addToBackStack(name);
                    transaction.commit();
                    ((MainActivity) StoneSearchFragment2.this.activityContext).setBackArrowMode(true);
                }
                dialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for confirmation before adding to cart. The request is sent only when it holds at least
     * one key.
     */
    private void showAddCartDialog(final JSONObject request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activityContext);
        builder.setTitle(UiUtils.createFontSpan(this.activityContext, this.activityContext.getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.createFontSpan(this.activityContext, this.activityContext.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(this.activityContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (request != null && request.length() > 0) {
                    StoneSearchFragment2.this.sendAddToCart(request);
                }
            }
        });
        builder.setNegativeButton(this.activityContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(-1).setTypeface(UiUtils.loadDefaultFont(this.activityContext));
        alertDialog.getButton(-2).setTypeface(UiUtils.loadDefaultFont(this.activityContext));
    }

    /**
     * Shows only a close button, so a view request through the icon cannot go on while a lab stone
     * is selected.
     */
    private void showViewRequestLabAlert() {
        final Dialog dialog = new Dialog(this.activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        ((TextView) dialog.findViewById(R.id.txtClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts the cart request. On status 200 it toasts the message and reloads the list.
     */
    private void sendAddToCart(JSONObject request) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, request, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(StoneSearchFragment2.this.activityContext, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    if (status == 200) {
                        Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
                        StoneSearchFragment2.this.resetStoneList();
                    } else {
                        Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StoneSearchFragment2.this.activityContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts the Excel request and, on status 200, reloads the list in the same way as the cart and
     * short-hold calls.
     */
    private void sendExcelExport(JSONObject request) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.emailSelectedStoneUrl, request, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    if (status == 200) {
                        Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_SHORT).show();
                        StoneSearchFragment2.this.resetStoneList();
                    } else {
                        Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StoneSearchFragment2.this.activityContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks for confirmation before sending the encrypted confirm request built in the overflow
     * menu.
     */
    private void showConfirmStoneDialog(final JSONObject request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activityContext);
        builder.setTitle(UiUtils.createFontSpan(this.activityContext, this.activityContext.getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(this.activityContext, this.activityContext.getResources().getString(R.string.doYouWantConfirmStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(this.activityContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (request != null) {
                    StoneSearchFragment2.this.sendConfirmStone(request);
                }
            }
        });
        builder.setNegativeButton(this.activityContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(-1).setTypeface(UiUtils.loadDefaultFont(this.activityContext));
        alertDialog.getButton(-2).setTypeface(UiUtils.loadDefaultFont(this.activityContext));
    }

    /**
     * Posts the confirm request. On status 200 a data value of false opens OfferDialogFragment
     * with the stored offer values and reloads here. Otherwise, including when data is missing, it
     * reloads and opens the confirmed stone list.
     */
    private void sendConfirmStone(JSONObject request) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveConfirmOrderUrl, request, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    if (status == 200) {
                        Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_SHORT).show();
                        Fragment stoneListFragment;
                        String name;
                        MainActivity mainActivity;
                        if (json.has("data") && !json.isNull("data")) {
                            if (!json.getBoolean("data")) {
                                // The offer values passed here are the fields that only the reset
                                // paths in this class set, so they arrive as they were last set.
                                OfferDialogFragment offerDialogFragment = new OfferDialogFragment(StoneSearchFragment2.this.wvdPercent, StoneSearchFragment2.this.wvdBaseAmount, StoneSearchFragment2.this.wvdTotal, StoneSearchFragment2.this.wvdPayable);
                                offerDialogFragment.show(StoneSearchFragment2.this.getParentFragmentManager(), offerDialogFragment.getTag());
                                StoneSearchFragment2.this.resetStoneList();
                                return;
                            }
                            // The list is reset before leaving, so the summary here starts empty
                            // when the user comes back.
                            StoneSearchFragment2.this.resetStoneList();
                            stoneListFragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            // The bundle with confirmed_stone set to "true" is passed through F1
                            // before the fragment is opened.
                            stoneListFragment.setArguments(bundle);
                            name = CartFragment.class.getName();
                            mainActivity = (MainActivity) StoneSearchFragment2.this.activityContext;
                        } else {
                            StoneSearchFragment2.this.resetStoneList();
                            stoneListFragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            stoneListFragment.setArguments(bundle);
                            name = CartFragment.class.getName();
                            mainActivity = (MainActivity) StoneSearchFragment2.this.activityContext;
                        }
                        mainActivity.openFragment(stoneListFragment, name, true);
                    } else {
                        Toast.makeText(StoneSearchFragment2.this.activityContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StoneSearchFragment2.this.activityContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Applies the new configuration by setting the title and the labels again from resources. It
     * then clears the sums, the counters and selectedDiscounts, and loads page 0 again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        BidType2 currentType = this.bidType;
        if (currentType != null) {
            if (currentType.equals(BidType2.valueOf("revisedPrice"))) {
                UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.revisedPrice) + "(" + this.totalCount + ")");
            } else if (this.bidType.equals(BidType2.valueOf("recommendedStone"))) {
                UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.recommendedStones) + "(" + this.totalCount + ")");
            } else if (this.bidType.equals(BidType2.valueOf("FeaturedStones"))) {
                UiUtils.setActionBarTitle(this.activityContext, this.activityContext.getResources().getString(R.string.featuredStone) + "(" + this.totalCount + ")");
            }
        }
        this.noTitleView.setText(this.activityContext.getResources().getString(R.string.no));
        this.totalCaratTitleView.setText(this.activityContext.getResources().getString(R.string.t_cts));
        this.discountTitleView.setText(this.activityContext.getResources().getString(R.string.disc));
        this.rapRateTitleView.setText(this.activityContext.getResources().getString(R.string.rapRate));
        this.pricePerCaratTitleView.setText(this.activityContext.getResources().getString(R.string.price_cts));
        this.totalAllTitleView.setText(this.activityContext.getResources().getString(R.string.totalTilte));
        this.emptyView.setText(this.activityContext.getResources().getString(R.string.stone_not_found));
        this.selectedCount = 0;
        this.totalDiscountPercent = 0.0;
        this.pricePerCarat = 0.0;
        this.totalCarat = 0.0;
        this.totalDiscountAmount = 0.0;
        this.totalRapValue = 0.0;
        this.totalPrice = 0.0;
        this.totalRapRate = 0.0;
        this.subtotalAmount = 0.0;
        this.finalPayable = 0.0;
        this.finalPercent = 0.0;
        // This second text replaces the stone_not_found text set a few lines above.
        this.emptyView.setText(this.activityContext.getResources().getString(R.string.dataNotFound));
        this.noView.setText(String.valueOf(this.selectedCount));
        this.totalCaratView.setText("0");
        this.totalDiscountView.setText("0");
        this.totalRapRateView.setText("0");
        this.pricePerCaratView.setText("0");
        this.totalAllView.setText("0");
        this.wvdAmountView.setText("$0");
        this.wvdPercentView.setText("0%");
        this.loadedCount = 0;
        this.selectedDiscounts.clear();
        this.selectedResults.clear();
        this.resultIdCounter = 0;
        this.pageIndex = 0;
        this.wvdPercent = 0.0;
        this.wvdBaseAmount = 0.0;
        this.discountTotal = 0.0;
        this.adjustedAmount = 0.0;
        this.adjustedPercent = 0.0;
        this.wvdTotal = 0.0;
        this.wvdPayable = 0.0;
        this.totalDisplayLayout.setVisibility(View.GONE);
        this.wdvTitleView.setText(this.activityContext.getResources().getString(R.string.wvd));
        this.wdvTotalView.setText("$0");
        this.remainingTitleView.setText(this.activityContext.getResources().getString(R.string.remainingToGet));
        this.remainingTotalView.setText("$0");
        this.totalPayableTitleView.setText(this.activityContext.getResources().getString(R.string.finalPayable));
        this.totalPayableView.setText("$0");
        this.searchResults.clear();
        this.pageIndex = 0;
        this.selectedCount = 0;
        this.resultIdCounter = 0;
        this.totalCount = 0;
        // Loads page 0 straight through loadStonePage, so the filter tabs are not applied to this
        // reload.
        loadStonePage(0, true);
        this.stoneList.clearOnScrollListeners();
        // Hands stoneList.l a PaginationListener whose onLoadMore calls loadNextPage, as
        // setupListAndSummary does.
        this.stoneList.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                StoneSearchFragment2.this.loadNextPage();
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }
        });
    }

    /**
     * Calls super and then setHasOptionsMenu(true).
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }
}
