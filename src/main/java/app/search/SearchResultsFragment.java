/*
 * Shows a paged list of stone search results and handles every click on its action bar, tooltips
 * and filter chips through one onClick dispatcher. Bulk actions (offer, wishlist, cart, view
 * request, QC check, Excel, video) read the user's selection from discounts. They usually check
 * connectivity and a non-empty selection first, then take a separate dialog path when any selected
 * stone is in the lab. The breakdown tooltips format totals that other code stores in the double
 * fields and show them over anchor views. The filter chips keep six mutually exclusive flags in
 * step with boolean keys in searchParams, clear the loaded rows and call reloadSearchResults for a
 * fresh query.
 */
/*
 * Shows a list of search results together with running selection totals, and runs a two-step term
 * picker. showTermTypeDialog offers each entry of stoneIds; the picked value goes to
 * showTermDaysDialog, which keeps only the bidTermsList entries whose type name matches and hands
 * the chosen days and sale type code to fetchBidTermDiscount. resetTotals sets every aggregate
 * field to zero, clears the result lists, writes zeroed text into the summary views and then
 * reloads the first page. onViewCreated fills the static context and view fields that the dialogs
 * and resetTotals read, so it must run before any of them.
 */
/*
 * Shows the stones returned by a search in a paged list and keeps running totals for the stones
 * the user ticks. Each tick goes through updateSelection. It adds or subtracts the stone's weight,
 * amounts and rates in the shared double fields, mirrors the stone into selectedResults and
 * discounts, and then redraws the summary texts and the select-all box. fetchBidTermDiscount
 * stores the chosen bid term in bidTerms, which later selections read for their deduction, and
 * applyDiscount turns the accumulated totals into a final amount and percent. Dialogs confirm
 * actions, save the current criteria through saveSearchToServer, and open DiscountFragment with
 * the selected discounts.
 */
/*
 * Shows a paged list of stone search results and reacts to app-wide broadcasts for row selection,
 * filtering, single-stone add-to-cart and finished downloads. The constructor stores the search
 * request and host views, and also records the search type in a static field shared by every
 * instance. Network calls go through JsonApi with a ResponseCallback; success handlers parse the
 * JSON envelope, check for a status of 200, and then update fields or show toasts. Pages come from
 * loadPage, which fills the URL from startPosition and pageSize and passes the parsed reply to
 * handleResponse. Cart and short-hold posts are each sent only after the user confirms in a
 * dialog.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;

import app.action.TimeSelectionDialog;
import app.adapter.StoneListAdapter;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.model.SearchType;
import app.callback.ResponseCallback;
import app.util.JsonApi;
import app.session.SessionManager;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.util.LoadingIndicator;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.Arrays;
import org.json.JSONArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import androidx.fragment.app.FragmentTransaction;
import app.util.PaginationListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import app.model.BidType2;
import app.session.PrefsStore;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.filter.FilterBottomSheet;
import app.listener.NavigationHost;
import app.action.ActionDialog;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import androidx.appcompat.widget.PopupMenu;
import app.util.PermissionHelper3;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Most state lives in instance fields that the receivers and callbacks below read and write, so
 * these handlers share one mutable view of the current search, selection and totals.
 */
public class SearchResultsFragment extends Fragment implements View.OnClickListener {
    /**
     * These view references are static, so they are shared by every instance of this fragment and
     * outlive any single fragment's view.
     */
    private static ImageView cartIcon;
    private static ImageView addToCartIcon;
    private static ImageView emptyImage;
    /**
     * Both icons are static, like appContext, so every instance of this fragment shares them, and
     * the last assignment wins.
     */
    private static ImageView errorImage;
    private static ImageView confirmAddButton;
    private static ImageView confirmWishlistButton;
    /**
     * These views and appContext are held in static fields, so they are shared by every instance
     * of the fragment and outlive any single one; updateSelection enables or dims addButton and
     * addToCartIcon through them.
     */
    private static ImageView addButton;
    private static ImageView lockIconCommon;
    private static ImageView holdIcon;
    private static ImageView bidIcon;
    // ==================== Static/Shared ====================
    private static View divider;
    /**
     * Overwritten by each constructor call, so it always holds the search type of the most
     * recently constructed fragment.
     */
    /**
     * Public static, so it outlives this fragment. onPause sets it to SearchType.blank when the
     * user leaves for a fragment whose name starts with "SearchFragment".
     */
    public static SearchType lastSearchMode;
    /**
     * Static and read by the receivers, dialogs and toasts below. It must be set before any of
     * them run, or they fail with a null reference.
     */
    /**
     * Static, so one value is shared by every instance. showTutorial and onCreateView cast it to
     * other types, so it must be the hosting activity.
     */
    /**
     * Assigned only in onViewCreated; every dialog and string lookup goes through it, so calling
     * those methods before the view is created dereferences null.
     */
    /**
     * Used for system services, resources, preferences and the session. In the back-navigation
     * branch it is cast to MainActivity, so there it must be that activity.
     */
    /**
     * Static and later cast to MainActivity, so it must hold that activity instance and not an
     * application context, or the cast in the offer branch throws ClassCastException.
     */
    /**
     * Static, so it is shared by all instances and replaced each time x0 runs; every resource
     * lookup, PrefsStore call and the UI-thread cast in RefreshResultsTask read it.
     */
    private static Context appContext;
    private static LinearLayout selectionBar;
    private static LinearLayout actionBar;
    /**
     * Five fixed labels. The default of bidDurationLabel matches the first entry.
     */
    /**
     * The order here is the wheel's order, and the first entry matches the default
     * bidDurationLabel. Each entry needs exactly one space, because submit reads split parts [0]
     * and [1].
     */
    private static final String[] durationLabels = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    private static final String DOWNLOAD_CHANNEL_ID = "download_complete";
    /**
     * Public and static, so other classes can read or set it. filterReceiver resets it to false
     * whenever a filter arrives.
     */
    /**
     * Reset to false on every onResume.
     */
    public static boolean filterActive = false;
    /**
     * Static and cleared then refilled by loadBidTerms, so every instance sees the most recently
     * loaded bid terms.
     */
    /**
     * Static, so every instance of this fragment shares it. In the code shown, loadBidTerms2 only
     * reads its size to decide whether the term type dialog may open.
     */
    /**
     * Static and public, so one bid terms list is shared by all instances; fetchBidTermDiscount
     * searches it by name and days.
     */
    /**
     * Public and static, so any code can fill it. showTermDaysDialog reads it unchanged, and an
     * empty list gives a dialog that has a message but no options.
     */
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    TextView priceText;
    TextView saveSearchButton;
    TextView rapRateText;
    // TextViews and UI Elements
    TextView averagePriceText;
    TextView finalPayableValue;
    TextView finalPayableLabel;
    TextView activeBidText;
    TextView bidCountText;
    private LoadingIndicator loadingIndicator;
    TextView itemCountText;
    TextView revisedText;
    TextView discountText;
    TextView subtotalText;
    private MenuItem doneMenuItem;
    TextView discountCountText;
    MenuItem bidMenuItem;
    TextView commonAmountText;
    private SessionManager sessionManager;
    private boolean autoRefresh;
    TextView commonPercentText;
    String userId;
    /**
     * cartAdded, holdConfirmed and isRefreshing each keep the value from the last row that carried
     * their key (isAvailableInWishList, isAvailableInAddToCart and isAvailableInOfferedDiscount).
     * They are not per-row state.
     */
    private boolean cartAdded;
    TextView noDataText;
    String backSource;
    /**
     * Set back to true on every onResume. While true, onPause may clear lastSearchMode.
     */
    private boolean clearSearchOnExit;
    /**
     * selectedType and sortKey are read from the session map under the keys "idOfUser" and
     * "email". A non-null lastRequestTag makes confirmLayout visible when the views are bound.
     */
    String selectedType;
    TextView detailText;
    /**
     * All of these stay null until initViews runs; the totals among them are filled only in the
     * branch where searchResults is already non-empty.
     */
    TextView discText;
    String searchText;
    TextView arrivalText;
    String sortKey;
    TextView businessText;
    TextView twinText;
    TextView isInViewText;
    TextView noText;
    TextView locationText;
    ImageView headerIcon;
    ImageView lockIcon;
    ImageView magnifyImage;
    ImageView confirmCheckImage;
    ImageView thumbnailImage;
    ImageView thumbnailPic;
    ImageView thumbnailCts;
    ImageView holdThumbnail;
    private boolean hideConfirmLayoutTemp;
    ImageView deliveryDropdown;
    private RelativeLayout confirmLayout;
    private RelativeLayout badgeLayout;
    PopupDialog bidAdapter;
    private RelativeLayout rootLayout;
    PopupDialog cartAdapter;
    PopupDialog holdAdapter;
    ShimmerFrameLayout shimmerLayout;
    private Handler handler;
    /**
     * A non-empty value decides the final filter and sort icons chosen in onPrepareOptionsMenu.
     */
    String filterJson;
    RecyclerView resultsRecycler;
    LinearLayoutManager layoutManager;
    CheckBox allStoneCheckBox;
    private UnderlinedTextView shippingCostText;
    LinearLayout summaryLayout;
    LinearLayout bidLayout;
    Fragment currentFragment;
    LinearLayout holdLayout;
    MenuItem menuItem;
    LinearLayout cartLayout;
    JSONObject lastResponse;
    MenuItem searchMenuItem;
    LinearLayout emptyLayout;
    TextView editTermText;
    SearchResult selectedResult;
    private BidTermsData selectedBidTerms;
    TextView amountDivText;
    StoneListAdapter stoneListAdapter;
    TextView discountValue;
    private DownloadManager downloadManager;
    TextView twinCountText;
    private long downloadId;
    TextView finalPayableIcon;
    JSONObject requestParams = new JSONObject();
    /**
     * Nothing in handleResponse reads or writes this list.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Every parsed row is appended here and never removed in this code, so rows from successive
     * responses accumulate in one list.
     */
    // Normal Variables
    /**
     * Whether searchResults is empty decides between requesting data and redrawing the existing
     * totals. The select-all checkbox walks this list by index.
     */
    /**
     * Rows currently bound to the list; cleared together with fetchedResults whenever a filter
     * chip changes so the next reload starts from an empty list.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Receives the same row objects as searchResults, but only while searchType is SearchStone.
     */
    List<SearchResult> fetchedResults = new ArrayList<>();
    /**
     * The selected stones. Their pktMasterIds form the hold request, and their media URLs and
     * getStocks values feed the download options and file names.
     */
    /**
     * The entries whose totals applyDiscount2 adds up. Each one's view-request flag decides
     * whether it gets the extra reduction.
     */
    /**
     * The stones the user has selected. Every bulk action reads its ids from here, and an empty
     * list always stops the action with a select-one-stone message instead of sending a request.
     */
    private List<Discount> discounts = new ArrayList<>();
    private List<SearchResult> cartResults = new ArrayList<>();
    private List<SearchResult> holdResults = new ArrayList<>();
    private List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    private List<DiscRange> discRanges = new ArrayList<>();
    private HashMap<String, String> paramsMap = new HashMap<>();
    /**
     * The "#.##" pattern drops trailing zeros, so 12.5 prints as "12.5" and 12.0 as "12". Values
     * are rounded to at most two decimals.
     */
    /**
     * Gives every summary text two fixed decimals, e.g. 12.5 shows as 12.50.
     */
    /**
     * "0.00" always shows two decimals, so 1.2 formats as "1.20" and 0.5 as "0.50".
     */
    /**
     * The pattern always prints two decimals and no grouping separator, so 1234.5 becomes
     * "1234.50" and 0 becomes "0.00".
     */
    /**
     * Always two decimals and at least one integer digit, so 0.5 formats as "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * The "0.00" pattern always prints two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat amountFormat = new DecimalFormat("0.00");
    String viewRequest = "";
    String lastRequestTag = "";
    /**
     * Holds the label chosen on the duration wheel. showHoldDialog resets it to the first label on
     * each open, and submit splits it on a space, so it must always have the form "<number>
     * <unit>".
     */
    String bidDurationLabel = "30 minutes";
    /**
     * startPosition and pageSize are substituted, in that order, into the lazy-loading URL format
     * in loadPage. The first request therefore passes 0 and 50.
     */
    /**
     * startPosition goes up by one for each extra page, and pageSize is sent as noOfRecords.
     * Paging stops once searchResults reaches resultCount. holdCount stores the server's userLimit
     * and alvoRioTo stores its used count; both start at 0 until checkHoldLimit fills them.
     */
    // also a variable that is being used for price format
    /**
     * resetTotals sets this back to 0 before loadPage so that the request starts from the first
     * result.
     */
    /**
     * startPosition and pageSize are written into searchParams as "startPosition" and
     * "noOfRecords" before the first request, so the defaults ask for 50 records from position 0.
     * selectedCount fills stoneCountText, and when it is 0 the payable labels are reset to $0.
     * resultCount goes into the action-bar title when not in selection mode.
     */
    /**
     * Paging window for the result query; a chip that is switched off resets it to offset 0 and 50
     * rows so the unfiltered list reloads from the top.
     */
    /**
     * Written into searchParams as startPosition and noOfRecords; with 0 and 50 the request asks
     * for the first 50 records.
     */
    int startPosition = 0;
    int pageSize = 50;
    int sortIndex = 0;
    int selectedCount = 0;
    int alvoRioTo = 0;
    /**
     * resultCount is the total the server reported, or the array length in the fallback parse.
     * cartCount is a running row id that is never reset in handleResponse, so ids keep rising
     * across calls.
     */
    // start position, reset before loading the first page
    /**
     * alvoRioTo and filterCount are reset to 0 before checkHoldLimit runs in the short-hold
     * branch.
     */
    /**
     * The refresh overwrites resultCount with either the selection size or resultCount2, so
     * resultCount2 keeps the full total to restore when selection mode ends.
     */
    int resultCount = 0;
    int holdCount = 0;
    int sameDayAlvoRioTo = 0;
    int nextDayAlvoRioTo = 0;
    int upcomingAlvoRioTo = 0;
    double bidAmount = 0.0;
    double minWeight = 0.0;
    double averagePrice = 0.0;
    double discountedTotal = 0.0;
    double averagePricePerCarat = 0.0;
    double maxDiscount = 0.0;
    double minDiscount = 0.0;
    double caratAlt = 0.0;
    /**
     * Cached totals shown in the bottom bar. A NaN value is shown as "0" (or "$0" / "0%") instead
     * of being formatted. minCarat, averagePricePerCarat and minDiscount are shown as absolute
     * values, so a minDiscount of -12.5 appears as 12.50.
     */
    double minCarat = 0.0;
    double minPricePerCarat = 0.0;
    double maxPricePerCarat = 0.0;
    double currentMinDisc = 0.0;
    double currentMinPpr = 0.0;
    double currentMaxPpr = 0.0;
    double currentMinRap = 0.0;
    double currentMaxRap = 0.0;
    double discountValuePer = 0.0;
    double discountValueTempCalc = 0.0;
    double total = 0.0;
    double lastSelectedDiscount = 0.0;
    double deductWvdPercent = 0.0;
    double wvdPercent = 0.0;
    double wvdAmount = 0.0;
    double remainingAmount = 0.0;
    double remainingPercent = 0.0;
    double totalConfirmAmount = 0.0;
    double discountInputValue = 0.0;
    double baseCartAmount = 0.0;
    private boolean bidConfirmed = false;
    private boolean isBidMode = false;
    private boolean isBidTermsApplied = false;
    private boolean isResultsLoaded = false;
    private boolean hideConfirmLayout = false;
    private boolean isHoldMode = false;
    private boolean holdConfirmed = false;
    /**
     * Decides which list and which title RefreshResultsTask uses.
     */
    private boolean inSelectionMode = false;
    private boolean isWishlistAllowed = false;
    /**
     * discountApplied, isFirstLoad, hasAlvoRioItems, hasMoreItems and hasLabItems are, together
     * with isBidTermsApplied, the on/off states of six filter chips; the chip cases keep at most
     * one of them true.
     */
    private boolean discountApplied = false;
    private boolean isRefreshing = false;
    private boolean isCartMode = false;
    /**
     * hasMoreItems, bidConfirmed, discountApplied2, isCartMode and isHoldMode each reveal
     * badgeLayout plus one badge. isWishlistAllowed reveals badgeLayout but hides isInViewText.
     * isFirstLoad2 starts true, so backSource is ignored until it is set false.
     */
    private boolean isFirstLoad = true;
    private boolean isInitialLoad = true;
    /**
     * hasMoreItems and the other booleans below are set to true by handleResponse when any row
     * carries the matching per-stone flag. That method never clears them back to false.
     */
    private boolean hasMoreItems = true;
    // false = all results, true = selected stones only
    private boolean isClarityVisible = false;
    private boolean filterApplied = false;
    private boolean holdCountdownVisible = true;
    private boolean isHoldMoreMode = true;
    private boolean isBidResultsLoaded = false;
    // Prevent concurrent data fetching
    private boolean isFetching = false;
    // Monitor horizontal scroll based on view
    private boolean isHorizontalScroll = false;

    /**
     * Relays a row check change to updateSelection. A missing position extra falls back to row 0,
     * and a missing checked extra falls back to unchecked.
     */
    /**
     * Receives "checkClick" broadcasts from the local manager while the fragment is resumed. A
     * broadcast missing its extras acts on position 0 as unchecked, because of the default values.
     */
    public BroadcastReceiver checkClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(position, checked);
        }
    };

    /**
     * Reloads the list with a new filter, but only while the network is available. Without a
     * network it only shows the connection-off toast and leaves the current results untouched.
     */
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                String filterString = intent.getStringExtra("filterObj");

                // Keeps the raw filter string so later requests can reuse it.
                filterJson = filterString;
                boolean isfilter = intent.getBooleanExtra("isfilter", false);
                // The extra only picks the sort menu icon, so menuItem must already be set when
                // this broadcast arrives.
                if(isfilter)
                    menuItem.setIcon(R.drawable.ic_sorting_selected);
                else
                    menuItem.setIcon(R.drawable.ic_sort_by);
                filterActive = false;
                // Filter received — reload search results using this filter
                searchResults.clear();
                // Both result lists are emptied before the new request, so the reload starts from
                // an empty list rather than appending to old rows.
                fetchedResults.clear();
                // Discards cached row views, so the reloaded list binds freshly created ones.
                resultsRecycler.getRecycledViewPool().clear();
                // Any exception here, including a JSONException from put, is only printed. In that
                // case the reload is skipped and the lists stay empty.
                try {
                    // put replaces any earlier customString in the shared search request, so only
                    // the latest filter is sent.
                    searchParams.put("customString", filterString);
                    resetTotals();
                    setupResultsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Opens the stone dialog for the single row named by the broadcast, but only while the network
     * is available.
     */
    public BroadcastReceiver addToCartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                // Get the position of the stone that was clicked
                int position = intent.getIntExtra("itemPosition", 0);

                // Get the stone data from the results list using the position
                List<Discount> items = new ArrayList<>();
                // Only an empty list is checked, so the position must still fall within
                // searchResults or get throws.
                if (searchResults.size() > 0) {
                    SearchResult temp = searchResults.get(position);

                    // Copies the row's fields into a Discount. gRap is parsed with
                    // Double.parseDouble, which throws NumberFormatException for a non-numeric
                    // string.
                    items.add(new Discount(
                            temp.getUserDiscount(),
                            temp.isHasViewRequest(),
                            temp.getTotal(),
                            temp.getAlternateMp4Url(),
                            temp.getStoneVideo(),
                            temp.getImageUrl(),
                            temp.getCertificateUrl(),
                            temp.getStock(),
                            temp.getSerialNo(),
                            temp.getDisc(),
                            temp.isAvailableInAddToCart(),
                            temp.getSearchId(),
                            temp.isAvailableInWishList(),
                            temp.getPktMasterId(),
                            temp.getCarat(),
                            Double.parseDouble(temp.getgRap()),
                            temp.isInLab(),
                            temp.isHold()));
                }

                // Show the dialog with just the selected stone
                if (items.size() > 0) {
                    // The dialog receives a one-item list together with the current userId.
                    DialogHelper.showWishListDialog(getActivity(), items, userId);
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Tracks completion of the downloads whose ids were collected in downloadIds, and posts one
     * notification only when none are left.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no tracked id.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // completedId is a primitive long, so it is boxed to Long and remove(Object) runs.
            // This removes the matching id by value, not by index, and does nothing if the id is
            // absent.
            downloadIds.remove(completedId);

            // With ids [5, 7], completing 5 leaves [7] and posts nothing, and completing 7 empties
            // the list and posts the notification. An untracked completion also posts it if the
            // list is already empty.
            if (downloadIds.isEmpty()) {
                // All downloads finished — show one notification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager channelManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    channelManager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, DOWNLOAD_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification2)
                        .setContentTitle("shivamJewels")
                        .setContentText("Download completed")
                        .setAutoCancel(true);
                NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed notification id means each later completion replaces the earlier
                // notification instead of stacking a new one.
                nm.notify(455, builder.build());
            }
        }
    };

    /**
     * Each entry becomes one option in the term type dialog, and that option's value is then used
     * as the type name to match in showTermDaysDialog.
     */
    private List<String> bidTypeNames = new ArrayList<>();
    /**
     * Not read by handleResponse.
     */
    // Main Data
    JSONObject searchParams;
    private RelativeLayout headerLayout;
    LinearLayout bottomBar;
    /**
     * Passed to the adapter and checked by showResultCount, which sets a title only for the
     * SearchStone and saveStone types.
     */
    /**
     * Decides how the response payload is read (SearchStone or saveStone) and whether rows are
     * also copied to fetchedResults. It is compared through SearchType.valueOf, which throws for a
     * name that is not a constant.
     */
    /**
     * Decides which menu items are shown and whether onCreateView, onPause and onResume take their
     * SearchStone branches. Null skips all of these.
     */
    public SearchType searchType;
    private boolean dataLoaded;

    /**
     * Receives the search request and host views through the constructor rather than fragment
     * arguments. The annotation suppresses the lint check for that pattern.
     */
    @SuppressLint("ValidFragment")
    public SearchResultsFragment(JSONObject searchParams, RelativeLayout headerLayout,
                                 LinearLayout bottomBar, SearchType searchType, boolean dataLoaded) {
        this.searchParams = searchParams;
        this.headerLayout = headerLayout;
        this.bottomBar = bottomBar;
        this.searchType = searchType;
        // Updates the static copy as well, so other code can read the latest search type without a
        // reference to this instance.
        lastSearchMode=searchType;
        this.dataLoaded = dataLoaded;
    }

    public SearchResultsFragment() {
    }

    /**
     * Posts the prepared cart JSON to the cart URL. On status 200 it sets cartAdded, and in every
     * parsed case it shows the server message.
     */
    private void postCartUpdate(JSONObject jsonObject) {

        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl,
                jsonObject, true, new ResponseCallback() {
                    @Override
                    public void onError(String error) {

                        DialogHelper.showToast(getActivity(), error);
                    }

                    @Override
                    public void onSuccess(String raw) {

                        try {
                            JSONObject resp = new JSONObject(raw);
                            int status = resp.getInt("status");
                            String message = resp.getString("message");

                            if (status == 200) {
                                cartAdded = true;
                                DialogHelper.showToast(getActivity(), message);

                            } else {
                                DialogHelper.showToast(getActivity(), message);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            DialogHelper.showToast(getActivity(), ex.getMessage());
                        }

                    }
                });
    }

    /**
     * Posts a short-hold or view request. Both status branches show the server message, so success
     * and failure differ only in wording.
     */
    private void postHoldRequest(JSONObject jsonObject) {

        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl,
                jsonObject, true, new ResponseCallback() {
                    @Override
                    public void onError(String error) {

                        ToastUtils.showToast(appContext, error);
                    }

                    @Override
                    public void onSuccess(String raw) {

                        try {
                            JSONObject resp = new JSONObject(raw);
                            int status = resp.getInt("status");
                            String message = resp.getString("message");

                            if (status == 200) {
                                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // The prefix is joined to the exception message without a space.
                            Toast.makeText(appContext, "Json Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * Asks for confirmation before posting a short hold. The dialog cannot be cancelled by back or
     * an outside tap, so only its buttons dismiss it.
     */
    private void showAlvoRioConfirm(JSONObject preparedJson) {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(appContext);

        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A null request is ignored and the dialog closes without any network call.
                if (preparedJson != null) {
                    postHoldRequest(preparedJson);
                }
            }

        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

        // AlertDialog creates its buttons during show(), so getButton is called after show to get
        // non-null buttons for setting the typeface.
        Button bq = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        bq.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button bw = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        bw.setTypeface(UiUtils.loadDefaultFont(appContext));

    }

    private void showAddToCartDialog(final JSONObject stone) {
        final Dialog alert = new Dialog(appContext);
        if(alert.isShowing()){
            return;
        }
        // Builds the confirmation from a custom layout; no alert builder is used.
        Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error_message_box);

        TextView tv;
        tv = (TextView) dialog.findViewById(R.id.idTvDialogMsg);

        // Html.fromHtml renders any markup inside the string resource as styled text.
        tv.setText(Html.fromHtml(appContext.getResources().getString(R.string.doYouWantAddStoneCart)));
        Button okay = (Button) dialog.findViewById(R.id.btnOk);
        Button cancel = (Button) dialog.findViewById(R.id.btncancle);
        LinearLayout li = (LinearLayout) dialog.findViewById(R.id.li_view);
        cancel.setVisibility(View.VISIBLE);

        okay.setVisibility(View.VISIBLE);
        li.setVisibility(View.VISIBLE);

        // Sets the level of each button's background drawable, which changes its look only if that
        // drawable reacts to levels.
        okay.getBackground().setLevel(6);
        cancel.getBackground().setLevel(5);

        try {
            ImageView logoImage = (ImageView) dialog.findViewById(R.id.iv_dlg_logo);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // initialize a clickListener
        okay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // For a null or empty stone object nothing happens and the dialog stays open, so
                // the user must press cancel.
                if(stone!=null && stone.length() >0) {
                    // The post is started before the dismiss, and its result is reported later by
                    // toast.
                    postCartUpdate(stone);
                    dialog.dismiss();
                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Refreshes the static bid terms and the list of their type names. Both lists are cleared
     * before the request, so they stay empty until the reply arrives and remain empty if it fails.
     */
    private void loadBidTerms() {

        bidTermsList.clear();
        bidTypeNames.clear();
        String url = ApiUrls.getTermsUrl;

        JSONObject requestObject = new JSONObject();

        JsonApi.getJson(getActivity(), url, requestObject, false, new ResponseCallback() {
            @Override
            public void onError(String mError) {

                DialogHelper.showToast(getActivity(), mError);
            }

            @Override
            public void onSuccess(String response) {

                // The anonymous TypeToken subclass preserves the generic type, so Gson can build
                // BidTermsData items rather than untyped maps.
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();

                BaseModelAPIResponse termsResponse = (BaseModelAPIResponse) new GsonBuilder().create().fromJson(response, type);
                // Null or empty data leaves both lists empty.
                if (termsResponse.getData() != null && termsResponse.getData().size() > 0) {
                    for (int i = 0; i < termsResponse.getData().size(); i++) {
                        // Only terms flagged for the bid screen are kept.
                        if (((BidTermsData) termsResponse.getData().get(i)).getWebIsBidScr()) {
                            bidTermsList.add((BidTermsData) termsResponse.getData().get(i));
                            bidTypeNames.add(((BidTermsData) termsResponse.getData().get(i)).getWebTYPENAME());
                        }
                    }
                    // A LinkedHashSet removes repeated names but keeps the first-seen order, so
                    // ["A", "B", "A"] becomes ["A", "B"]. bidTermsList keeps its duplicates, so
                    // its indices can differ from bidTypeNames.
                    LinkedHashSet<String> uniqueSet = new LinkedHashSet<>(bidTypeNames);
                    bidTypeNames.clear();
                    bidTypeNames.addAll(uniqueSet);
                }
            }
        });
    }

    /**
     * Fetches the same-day, next-day and upcoming dates, then opens the time selection dialog with
     * them and the given search request.
     */
    private void loadDeliveryOptions(final JSONObject searchParams) {
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            // Request errors are ignored, so on failure no dialog and no message appear.
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");

                        // A missing or null date becomes an empty string, and the dialog is still
                        // shown.
                        String sameDayDate = dataJson.has("sameDay") && !dataJson.isNull("sameDay")
                                ? dataJson.getString("sameDay") : "";
                        String nextDayDate = dataJson.has("nextDay") && !dataJson.isNull("nextDay")
                                ? dataJson.getString("nextDay") : "";
                        String upcomingArrivalDate = dataJson.has("upcoming") && !dataJson.isNull("upcoming")
                                ? dataJson.getString("upcoming") : "";

                        // viewRequest is overwritten only when the reply carries it. Otherwise the
                        // value from an earlier call is passed on.
                        if (dataJson.has("viewReq") && !dataJson.isNull("viewReq")) {
                            viewRequest = dataJson.getString("viewReq");
                        }

                        TimeSelectionDialog dialog = new TimeSelectionDialog(sameDayDate, nextDayDate, upcomingArrivalDate, searchParams, viewRequest, "");
                        // appContext must be an AppCompatActivity here, or the cast throws
                        // ClassCastException.
                        dialog.show(((AppCompatActivity) appContext).getSupportFragmentManager(), dialog.getTag());

                    } else {
                        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
            }
        });
    }


    /**
     * Asks the server for the deduction figures that match the given discount and applies the
     * deducted percentage.
     */
    private void fetchDeductionDetails(double itemDiscounts) {
        // Zeroing all six fields first means a missing key in the reply counts as 0 instead of
        // keeping a stale value from a previous call.
        deductWvdPercent = 0;
        wvdPercent = 0;
        wvdAmount = 0;
        remainingAmount = 0;
        remainingPercent = 0;
        totalConfirmAmount = 0;

        // userId and itemDiscounts fill the URL format in that order.
        String endpoint = String.format(ApiUrls.getEstimationWvdUrl, userId, itemDiscounts);

        JsonApi.getJson(getActivity(), endpoint, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 200 && object.has("data")) {
                        JSONObject dataJson = object.getJSONObject("data");

                        if (dataJson.has("WVD_PER") && !dataJson.isNull("WVD_PER"))
                            wvdPercent = dataJson.getDouble("WVD_PER");

                        if (dataJson.has("WVD_AMOUNT") && !dataJson.isNull("WVD_AMOUNT"))
                            wvdAmount = dataJson.getDouble("WVD_AMOUNT");

                        if (dataJson.has("REMAINING_AMT") && !dataJson.isNull("REMAINING_AMT"))
                            remainingAmount = dataJson.getDouble("REMAINING_AMT");

                        if (dataJson.has("REMAINING_PER") && !dataJson.isNull("REMAINING_PER"))
                            remainingPercent = dataJson.getDouble("REMAINING_PER");

                        if (dataJson.has("DEDUCT_WVD_PER") && !dataJson.isNull("DEDUCT_WVD_PER"))
                            deductWvdPercent = dataJson.getDouble("DEDUCT_WVD_PER");

                        if (dataJson.has("TOTAL_CONFIRM_AMOUNT") && !dataJson.isNull("TOTAL_CONFIRM_AMOUNT"))
                            totalConfirmAmount = dataJson.getDouble("TOTAL_CONFIRM_AMOUNT");

                        // Runs only for status 200 with a data object. A reply without
                        // DEDUCT_WVD_PER therefore calls applyDiscount(0), and a failed reply does
                        // not call it at all.
                        applyDiscount(deductWvdPercent);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends sss unchanged as the request body and passes Mm through as the flag given to
     * postJsonChecked.
     */
    private void loadPage(JSONObject sss, boolean Mm) {
        // The current startPosition and pageSize fill the URL format, so with the defaults the
        // request carries 0 and 50.
        String endpoint = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, startPosition, pageSize);

        JSONObject payload = sss;

        JsonApi.postJsonChecked(getActivity(), endpoint, payload, Mm, new ResponseCallback() {
            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The parsed reply is stored before handleResponse runs, so it is already
                    // available there.
                    lastResponse =json;
                    handleResponse(json);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /*
     * Lists stone search results and acts on the stones currently selected, which are held in
     * discounts. checkHoldLimit asks the server for the user's used and allowed short-hold counts and
     * stores them in alvoRioTo and holdCount. It then builds a request body from the selected
     * pktMasterIds and sends it either to the action dialog or to showHoldDialog, which reads those
     * two counts, so the hold dialog depends on that response being stored first. loadBidTerms2 fills
     * bidTerms and toggles the lock and edit icons. loadMoreStones pages through results using
     * startPosition and searchParams, and showDownloadOptions queues media files with DownloadManager
     * and records their ids in downloadIds.
     */

    StoneListAdapter stoneAdapter;
    ImageView editTermImage, filterIcon;
    /**
     * Results of applyDiscount; they are also zeroed when a stone is unticked or the selection
     * empties.
     */
    double averageDiscount = 0.0, minPrice = 0.0, totalAmount = 0.0;
    private boolean isRefreshing2;
    private boolean isLoadingMore = false, isSelectAll = false, isSortApplied = false, isFilterApplied = false, isCompareMode = false;
    /**
     * The bid term matched by the last successful fetchBidTermDiscount; it stays null until then,
     * and while it is null updateSelection applies no bid-term percent.
     */
    private BidTermsData bidTerms;
    /**
     * Every enqueue overwrites this value, so it keeps only the most recent id. downloadIds keeps
     * every id from the latest batch.
     */
    private long lastDownloadId;

    /**
     * Refreshes the hold counts from the server first and only then opens a hold flow, so the
     * remaining-limit check in showHoldDialog uses the newest numbers.
     */
    private void checkHoldLimit() {
        // The userId is appended straight onto the base URL, with no separator added here.
        String url = ApiUrls.getShUsedCntUrl + userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                DialogHelper.showToast(SearchResultsFragment.this.getActivity(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // For any status other than 200, nothing happens: no dialog, no snackbar and
                    // no toast.
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // A missing or null field keeps its earlier value. For example, used 3
                            // and userLimit 10 store alvoRioTo 3 and holdCount 10, so the hold
                            // dialog later shows 7 remaining.
                            if (dataObject.has("used") && !dataObject.isNull("used")) {
                                alvoRioTo = dataObject.getInt("used");
                            }
                            if (dataObject.has("userLimit") && !dataObject.isNull("userLimit")) {
                                holdCount = dataObject.getInt("userLimit");
                            }
                        }
                        // With nothing selected, the counts are still stored, but the user only
                        // sees a snackbar asking them to pick a stone.
                        if (discounts.size() > 0) {
                            int isLab = 0;
                            JSONObject requestJson = new JSONObject();
                            try {
                                requestJson.put("userId", userId);
                                JSONArray jsonArraysynch = new JSONArray();
                                // Fills two arrays in one pass: id objects for the request and serial
                                // numbers for the log text passed to postOrderView.
                                // One lab stone anywhere in the selection sets isLab, so the whole
                                // selection takes the lab route. Every stone's pktMasterId still
                                // goes into the array.
                                for (int i = 0; i < discounts.size(); i++) {
                                    if (discounts.get(i).isInLab()) {
                                        isLab = 1;
                                    }
                                    // Builds the same userId plus pktMasterId body as the view-request branch,
                                    // but only the lab path uses it; the non-lab path passes the discounts
                                    // list to addToWishList.
                                    JSONObject itemJson = new JSONObject();
                                    itemJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                                    jsonArraysynch.put(itemJson);
                                }
                                if (jsonArraysynch.length() > 0)
                                    requestJson.put("listOfJsonObject", jsonArraysynch);
                                // Lab stones go through the action dialog instead of the hold duration picker
                                if (isLab == 1) {
                                    showActionDialog("addToAlvoRio", requestJson, new ArrayList<>());
                                } else {
                                    showHoldDialog(requestJson);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response logs the exception and shows its message as a toast.
                    // Any counts already stored before the failure remain.
                    e.printStackTrace();
                    DialogHelper.showToast(SearchResultsFragment.this.getActivity(), e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the user's sale and bid terms into a new BidTermsData and sets the lock and edit
     * icons from the isLock flag.
     */
    private void loadBidTerms2() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        // A fresh object replaces any earlier terms, but only on status 200. Each
                        // field is copied only when present and non-null, so absent ones keep
                        // BidTermsData's defaults.
                        bidTerms = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("is_CHARGE") && !dataObject.isNull("is_CHARGE")) {
                                boolean isCHARGE = dataObject.getBoolean("is_CHARGE");
                                bidTerms.setIsCHARGE(isCHARGE);
                            }
                            if (dataObject.has("sale_TYPE") && !dataObject.isNull("sale_TYPE")) {
                                String saleTYPE = dataObject.getString("sale_TYPE");
                                bidTerms.setSaleTYPE(saleTYPE);
                            }
                            if (dataObject.has("sale_TYPE_CODE") && !dataObject.isNull("sale_TYPE_CODE")) {
                                String saleTYPECODE = dataObject.getString("sale_TYPE_CODE");
                                bidTerms.setSaleTYPECODE(saleTYPECODE);
                            }
                            if (dataObject.has("sale_TYPE_VALUE") && !dataObject.isNull("sale_TYPE_VALUE")) {
                                String saleTYPEVALUE = dataObject.getString("sale_TYPE_VALUE");
                                bidTerms.setSaleTYPEVALUE(saleTYPEVALUE);
                            }
                            if (dataObject.has("webIsConfirmScr") && !dataObject.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = dataObject.getBoolean("webIsConfirmScr");
                                bidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }
                            if (dataObject.has("webIsBidScr") && !dataObject.isNull("webIsBidScr")) {
                                boolean webIsBidScr = dataObject.getBoolean("webIsBidScr");
                                bidTerms.setWebIsBidScr(webIsBidScr);
                            }
                            if (dataObject.has("web_TYPE_DAYS") && !dataObject.isNull("web_TYPE_DAYS")) {
                                String webTYPEDAYS = dataObject.getString("web_TYPE_DAYS");
                                bidTerms.setWebTYPEDAYS(webTYPEDAYS);
                            }
                            if (dataObject.has("web_TYPE_NAME") && !dataObject.isNull("web_TYPE_NAME")) {
                                String webTYPENAME = dataObject.getString("web_TYPE_NAME");
                                bidTerms.setWebTYPENAME(webTYPENAME);
                            }
                            // isLock true shows the lock icon and hides the edit icon. False, null
                            // or missing shows the edit icon. If "data" is absent altogether, the
                            // icons are not touched.
                            if (dataObject.has("isLock") && !dataObject.isNull("isLock")) {
                                if (dataObject.getBoolean("isLock")) {
                                    lockIcon.setVisibility(View.VISIBLE);
                                    editTermImage.setVisibility(View.GONE);
                                } else {
                                    lockIcon.setVisibility(View.GONE);
                                    editTermImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockIcon.setVisibility(View.GONE);
                                editTermImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // bidTerms is null here only if no status-200 response has ever set it. In
                    // that case the term type dialog opens only when both bidTermsList and
                    // bidTypeNames are non-empty.
                    if (bidTerms == null) {
                        if (bidTermsList.size() > 0) {
                            if (bidTypeNames.size() > 0)
                                showTermTypeDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Called after getJson has been issued, from outside the callback, so it is not ordered
        // after this request's response.
        loadBidTerms();
    }

    /**
     * Loads the next page only while fewer results are held than resultCount. For example, with 50
     * of 120 loaded it fetches more; with 120 of 120 it just clears the loading state.
     */
    private void loadMoreStones() {
        if (searchResults.size() < resultCount) {
            // Switches on the loading state and notifies the adapter before the delayed work is
            // posted.
            stoneAdapter.setLoading(true);
            stoneAdapter.notifyDataSetChanged();
            // The paging work runs later on handler with a 1 ms delay, not inside this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This increments by one, not by pageSize. The first extra load sends
                    // startPosition 1 with noOfRecords 50.
                    startPosition++;
                    try {
                        // Only the SearchStone and saveStone types request another page; any other
                        // type just rebinds the current list. valueOf throws if either name is not
                        // an enum constant.
                        if (searchType != null &&
                                (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
                            searchParams.put("startPosition", startPosition);
                            searchParams.put("noOfRecords", pageSize);
                            loadPage(searchParams, true);
                        }
                        // The adapter is handed the current searchResults, and the loading state
                        // is cleared right after loadPage is called.
                        stoneAdapter.setItems(searchResults);
                        stoneAdapter.setLoading(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1L);
        } else {
            stoneAdapter.setLoading(false);
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the close icon or after one of the
     * download options runs.
     */
    private void showDownloadOptions() {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView txtDownloadImage = dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        View viewALt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = dialog.findViewById(R.id.txtDownloadAltVideo);
        // The alternate video option is offered only for a single selected stone
        if (discounts.size() == 1 && !discounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewALt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewALt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }
        // Each single-type option clears downloadIds, then enqueues one request for each selected
        // stone whose URL for that type is non-empty. Files are saved under Downloads, in a
        // subfolder, and named from getStocks plus an extension.
        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getImageUrl().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getImageUrl()));
                            // Downloads may use Wi-Fi or mobile data, but not roaming.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + ".png");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getStoneVideo().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + ".mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // The "-alternate" suffix keeps this file apart from the ".mp4" that
                            // the main video option writes for the same stone.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + "-alternate.mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getCertificateUrl().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + ".certi_.jpg");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Builds a list of name/URL pairs: an image, a video and a certificate for each stone,
        // plus the alternate video only when exactly one stone is selected. For example, two
        // stones give 6 entries, and one stone with an alternate URL gives 4.
        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (int i = 0; i < discounts.size(); i++) {
                    if (discounts.size() == 1 && !discounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String filename = discounts.get(i).getStocks() + "-alternate.mp4";
                        fileInfos.add(new FileInfo(filename, discounts.get(i).getAlternateMp4Url()));
                    }
                    String filename = discounts.get(i).getStocks() + ".jpg";
                    String videoFileName = discounts.get(i).getStocks() + ".mp4";
                    String certiFileName = discounts.get(i).getStocks() + "certi_.jpg";
                    fileInfos.add(new FileInfo(filename, discounts.get(i).getImageUrl()));
                    fileInfos.add(new FileInfo(videoFileName, discounts.get(i).getStoneVideo()));
                    fileInfos.add(new FileInfo(certiFileName, discounts.get(i).getCertificateUrl()));
                }
                // The old ids are cleared only after the file list is built. Entries with empty
                // URLs are skipped during the enqueue loop below.
                downloadIds.clear();
                try {
                    for (int i = 0; i < fileInfos.size(); i++) {
                        if (!fileInfos.get(i).getFileUrl().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(fileInfos.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + fileInfos.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + fileInfos.get(i).getFileName());
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the remaining short-hold allowance and a duration wheel, then passes the request body,
     * filled with the chosen duration and comment, on to showAlvoRioConfirm.
     */
    private void showHoldDialog(JSONObject jsonObject) {
        // Resets the label to match the wheel's first item, so a submit without scrolling sends
        // "30 minutes".
        bidDurationLabel = "30 minutes";
        final Dialog dialog = new Dialog(appContext);
        boolean showDialog = false;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        EditText edtComments = dialog.findViewById(R.id.edtComments);
        WheelView whlTime = dialog.findViewById(R.id.whlTime);
        // Example: holdCount 10 and alvoRioTo 8 give 2 remaining. With 3 stones selected, 2 is
        // less than 3, so submit is disabled and a message is shown. If used is greater than the
        // limit, the result is negative and also falls into the blocked branches.
        int holdRemaining = holdCount - alvoRioTo;
        String msgData = "";
        txtLimit.setText(holdRemaining + " " + appContext.getResources().getString(R.string.remainingOutOf) + " " + holdCount);
        // Submitting is blocked while the selection exceeds the remaining hold limit
        if (holdRemaining == 0) {
            showDialog = true;
            msgData = appContext.getResources().getString(R.string.count_0_Msg) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
        } else if (holdRemaining < discounts.size()) {
            String finalMsg = "", limitMsg = "", remainingMsg = "";
            showDialog = true;
            // When the selection is at least the whole limit, the message has two lines: one for
            // the limit itself and one for the remaining count. Otherwise only the remaining-count
            // line is shown.
            if (discounts.size() >= holdCount) {
                limitMsg = appContext.getResources().getString(R.string.countMsg1) + " " + holdCount + " " + appContext.getResources().getString(R.string.countMsg1_1);
                remainingMsg = appContext.getResources().getString(R.string.countMsg2) + " " + holdRemaining + " " +
                        appContext.getResources().getString(R.string.countMsg2_2) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
                finalMsg = limitMsg + "\n" + remainingMsg;
                msgData = finalMsg;
            } else if (discounts.size() >= holdCount) {
                finalMsg = "";
                showDialog = false;
            } else {
                finalMsg = appContext.getResources().getString(R.string.countMsg2) + " " + holdRemaining + " " +
                        appContext.getResources().getString(R.string.countMsg2_2) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
                msgData = finalMsg;
            }
        } else {
            // Enough remains for the selection, for example 7 remaining with 3 selected, so submit
            // stays enabled and the message is hidden.
            showDialog = false;
        }
        if (showDialog) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(msgData);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(msgData);
        }
        whlTime.setOffset(1);
        whlTime.setItems(Arrays.asList(durationLabels));
        // Scrolling the wheel updates bidDurationLabel. If the user never scrolls, the default
        // reset above stays in place.
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                bidDurationLabel = item;
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label is "<number> <unit>", e.g. "30 minutes"
                String[] numberOfTime = bidDurationLabel.split(" ");
                try {
                    // "numb" gets the number part and "otherData" gets the unit; for example, "2
                    // hours" gives "2" and "hours".
                    jsonObject.put("numb", numberOfTime[0]);
                    jsonObject.put("otherData", numberOfTime[1]);
                    // The comment is added only when it is non-blank after trimming, and it is
                    // stored trimmed.
                    if (!edtComments.getText().toString().trim().isEmpty())
                        jsonObject.put("stringVal", edtComments.getText().toString().trim());
                    jsonObject.put("otherData", numberOfTime[1]);
                    // The same JSONObject passed in by the caller is filled in place and handed
                    // on, so the pktMasterId list built in checkHoldLimit travels with it.
                    showAlvoRioConfirm(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes even if filling the JSON failed, and in that case the confirm
                // step is not reached.
                dialog.dismiss();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window layout is set after show(), which makes the dialog span the full width and
        // fit its content in height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /*
     * Shows the stones returned by a search in a paged list and keeps running totals for the stones
     * the user ticks. Each tick goes through updateSelection. It adds or subtracts the stone's weight,
     * amounts and rates in the shared double fields, mirrors the stone into selectedResults and
     * discounts, and then redraws the summary texts and the select-all box. fetchBidTermDiscount
     * stores the chosen bid term in bidTerms, which later selections read for their deduction, and
     * applyDiscount turns the accumulated totals into a final amount and percent. Dialogs confirm
     * actions, save the current criteria through saveSearchToServer, and open OfferDiscountFragment2 with
     * the selected discounts.
     */

    TextView bidTotalText, savingsText, bidCountLabel, discountAmountText, payableText;
    ImageView cartIcon2, addButton2;
    private static LinearLayout bottomBar2;
    LinearLayout discountLayout;

    /**
     * Holds the stones ticked in the list, in the same order as discounts; updateSelection adds
     * and removes entries in both lists together.
     */
    /**
     * Its size appears in the action bar title while inSelectionMode is true.
     */
    /**
     * Its size is shown in the title during selection mode. It is replaced with an empty list
     * before a first page is requested.
     */
    private List<SearchResult> selectedResults = new ArrayList<>();
    int resultCount2 = 0, filterCount = 0, cartCount = 0;
    /**
     * Running sums over the selected stones, kept by updateSelection: minCarat is total weight,
     * minDiscount sums getTotal, maxDiscount sums getRapRate, caratAlt sums weight times gRap,
     * discountedTotal sums the price after each stone's disc and the 0.5 percent cut, and
     * discountableTotal sums getTotal after the bid-term percent and the same cut. bidAmount,
     * averagePrice and averagePricePerCarat are recomputed from these sums after every tick.
     */
    /**
     * The sum computed by applyDiscount2. It is cleared at the start of each call, so it never
     * carries over from an earlier selection.
     */
    double maxLength = 0, maxDiscount2 = 0, discountableTotal = 0;
    double totalPercent = 0;
    private boolean hasAlvoRioItems = false;
    private boolean hasOfferItems = false;
    private boolean hasLabItems = false;
    private boolean isFirstLoad2 = true;

    /**
     * Builds a non-cancelable confirm dialog from lab_alert_layout. Only the proceed button acts
     * on action, and both buttons close the dialog.
     */
    private void showActionDialog(final String action, final JSONObject data, final List<Discount> items) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        Button proceedButton = (Button) dialog.findViewById(R.id.txtProceed);
        Button closeButton = (Button) dialog.findViewById(R.id.txtClose);
        proceedButton.getBackground().setLevel(5);
        closeButton.getBackground().setLevel(6);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string is matched case-insensitively; a value that matches no branch
                // falls through, and the dialog just closes.
                if (action.equalsIgnoreCase("addToCart")) {
                    showAddToCartDialog(data);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDialog(data);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    DialogHelper.showWishListDialog(getActivity(), items, userId);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    // Replaces the content frame with a OfferDiscountFragment2 built from the current
                    // discounts, count and selection mode, and adds it to the back stack under its
                    // class name so that back returns here. The cast on the next lines requires
                    // appContext to be a MainActivity.
                    String key = OfferDiscountFragment2.class.getName();
                    FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.content_frame, new OfferDiscountFragment2(dataLoaded, discounts, resultCount, inSelectionMode, BidType2.searchResult));
                    fragmentTransaction.addToBackStack(key);
                    fragmentTransaction.commit();
                    ((MainActivity) appContext).setBackArrowMode(true);
                }
                // Runs after any branch, closing this dialog while any dialog that a branch opened
                // stays up.
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Width and height are set after show(), so the dialog spans the screen width and wraps
        // its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a non-cancelable notice from view_req_lab_alert_layout that only its txtClose view can
     * dismiss.
     */
    private void showViewRequestDialog(JSONObject data) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView okButton = (TextView) dialog.findViewById(R.id.txtClose);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for a name and, on save, sends searchParams under that name to the server; the dialog
     * can only be left through its two buttons.
     */
    private void showSaveSearchDialog(final String tag) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.save_search_dialog);
        dialog.setCancelable(false);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        final TextInputLayout nameLayout = dialog.findViewById(R.id.txtInputSearchName);
        final TextInputEditText nameEdit = dialog.findViewById(R.id.edtSearchName);
        Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);


        dialogTitle.setText(appContext.getResources().getString(R.string.saveSearch));
        nameLayout.setHint(appContext.getResources().getString(R.string.searchName));

        saveButton.getBackground().setLevel(5);
        cancelButton.getBackground().setLevel(6);


        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validates on every edit: a blank or whitespace-only name shows the
                // err_nsg_save_name error, and any other text clears it.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    nameLayout.setErrorEnabled(false);
                } else {
                    String errorMsg = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(appContext, errorMsg, nameLayout);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saveSearchName = nameEdit.getText().toString().trim();
                // Repeats the watcher's check, because the user can press save without ever
                // typing, and then the watcher never runs.
                if (!TextUtils.isEmpty(saveSearchName)) {
                    nameLayout.setErrorEnabled(false);
                    try {
                        // The name is written into searchParams itself, not a copy, and the paging
                        // keys startPosition and noOfRecords are removed, so the saved criteria
                        // carry no page position.
                        searchParams.put("name", saveSearchName);
                        searchParams.remove("startPosition");
                        searchParams.remove("noOfRecords");
                        saveSearchToServer(searchParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    nameEdit.setText("");
                    nameLayout.setErrorEnabled(false);
                    dialog.dismiss();
                } else {
                    String errorMsg = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(appContext, errorMsg, nameLayout);
                }
            }
        }); //Click listener end here

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });//Click listener end here

        dialog.show();
    }

    //save search to Server Here
    private void saveSearchToServer(JSONObject jsonObject) {
        // The true flag is formatted into saveSearchCriteriaAddNotifyUrl. The request goes through
        // postJsonChecked, and the reply's message is shown whatever its status.
        final boolean ispckMasId = true;
        String url = String.format(ApiUrls.saveSearchCriteriaAddNotifyUrl, ispckMasId);
        JsonApi.postJsonChecked(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonRes = new JSONObject(response);
                    int status = jsonRes.getInt("status");
                    String message = jsonRes.getString("message");
                    DialogHelper.showToast(getActivity(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(appContext, e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                DialogHelper.showToast(getActivity(), errorMessage);
            }
        });
    }

    /**
     * Sends the chosen term value as numb in a PUT to changeConTermsUrl plus userId. On a 200
     * reply it finds the matching term in bidTermsList to learn its percent.
     */
    private void fetchBidTermDiscount(final String value, final String name, final String days) {
        String fetchBidTermUrl = ApiUrls.changeConTermsUrl + userId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("numb", value);

            JsonApi.putJson(getActivity(), fetchBidTermUrl, jsonObject, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {
                    DialogHelper.showToast(getActivity(), errorMessage);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonRoot = new JSONObject(response);
                        int status = jsonRoot.getInt("status");
                        String message = jsonRoot.getString("message");
                        if (status == 200) {
                            // Defaults to 0. When no term matches name and days, the toast reports
                            // 0 and bidTerms keeps its previous value.
                            String newDiscount = "0";
                            if (bidTermsList.size() > 0) {
                                for (int i = 0; i < bidTermsList.size(); i++) {
                                    // Name and days are both compared case-insensitively, and the
                                    // first match wins. Its saleTYPEVALUE becomes the new percent,
                                    // and the term itself is kept in bidTerms for updateSelection.
                                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(name)
                                            && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        newDiscount = bidTermsList.get(i).getSaleTYPEVALUE();
                                        bidTerms = bidTermsList.get(i);
                                        break;
                                    }
                                }
                            }
                            // The toast shows the stored string as it is, e.g. a value of 2 reads
                            // "you will get 2% additional discount".
                            DialogHelper.showToast(getActivity(), "you will get " + newDiscount + "% additional discount");
                            // applyDiscount2 is called only when something is selected, because
                            // discounts holds exactly the selected stones.
                            if (discounts.size() > 0) {
                                applyDiscount2(Double.parseDouble(newDiscount));
                            }
                        } else {
                            // A non-200 status shows the server's message and changes no state.
                            DialogHelper.showToast(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds searchResults to a new adapter with stable IDs. It attaches a pagination listener
     * whose load-more hook asks for the next page.
     */
    private void setupResultsList() {
        // Next code add for recyclerview get data for lList
        layoutManager = new LinearLayoutManager(appContext);
        resultsRecycler.setLayoutManager(layoutManager);
        stoneAdapter = new StoneListAdapter(appContext, searchType);
        stoneAdapter.setHasStableIds(true);
        stoneAdapter.setItems(searchResults);
        resultsRecycler.setAdapter(stoneAdapter);
        resultsRecycler.clearOnScrollListeners();
        resultsRecycler.addOnScrollListener(new PaginationListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onLoadMore() {
                // loadMoreStones fetches the next page, and the shimmer layout is then set to
                // GONE.
                loadMoreStones();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }
        });
    }

    // To create adapter
    private void setupResultsView() {
        // Next code add for recyclerview get data for lList
        layoutManager = new LinearLayoutManager(appContext);
        resultsRecycler.setLayoutManager(layoutManager);
        stoneAdapter = new StoneListAdapter(appContext, searchType);
        stoneAdapter.setHasStableIds(true);
        stoneAdapter.setItems(searchResults);
        resultsRecycler.setAdapter(stoneAdapter);
        resultsRecycler.addOnScrollListener(new PaginationListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onLoadMore() {
                loadMoreStones();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }
        });
    }

    /**
     * Takes a list position and its new tick state. It first checks by serial number whether the
     * stone is already in selectedResults, so that a repeated tick is not counted twice.
     */
    private void updateSelection(int position, boolean checked) {
        boolean isExistSearchResult = false;
        for (int i = 0; i < selectedResults.size(); i++) {
            if (selectedResults.get(i).getSerialNo().matches(searchResults.get(position).getSerialNo())) {
                isExistSearchResult = true;
            }
        }
        try {
            SearchResult searchResult = this.searchResults.get(position);
            double rapPrice = Double.parseDouble(searchResult.getRapRate());
            double discountValue = 0;
            // The bid-term percent comes from the last term matched in fetchBidTermDiscount; with
            // no term it stays 0, and only the 0.5 percent cut applies.
            if (bidTerms != null) {
                if (bidTerms.getSaleTYPEVALUE() != null && bidTerms != null) {
                    discountValue = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                }
            }
            // The model's flag is set before branching, so the row shows the new state even when
            // the stone was already counted.
            searchResult.setSelected(checked);
            // Unticking subtracts exactly what the tick branch added, using the same formulas, so
            // the sums go back to their earlier values.
            if (!searchResult.isSelected()) {
                if (isExistSearchResult) {
                double wtValue = Double.parseDouble(searchResult.getWeight());
                double amountValue = Double.parseDouble(searchResult.getTotal());
                double rapValue = Double.parseDouble(searchResult.getRapRate());
                double gRapValue = Double.parseDouble(searchResult.getgRap());
                // Every stone gets a 0.5 percent cut unless it has a view request, in which case
                // it gets none.
                double discountPer = 0.5;
                if (searchResult.isHasViewRequest()) {
                    discountPer = 0;
                }
                // Worked example: gRap 1000, disc 20 and the 0.5 cut give 1000 × 0.80 × 0.995 =
                // 796 per carat, and at weight 2 totalPrice is 1592.
                double pricePerCarat = gRapValue * ((100 - Double.parseDouble(searchResult.getDisc())) / 100) * ((100 - discountPer) / 100);
                double totalPrice = pricePerCarat * wtValue;
                this.selectedResults.remove(this.searchResults.get(position));
                this.selectedCount--;

                this.discountedTotal = this.discountedTotal - totalPrice;
                this.minCarat = this.minCarat - wtValue;
                this.minDiscount = this.minDiscount - amountValue;
                this.maxDiscount = this.maxDiscount - rapValue;
                this.caratAlt = this.caratAlt - wtValue * gRapValue;
                // Example: a total of 800 with a 2 percent bid term and the 0.5 cut takes away 800
                // × 0.98 × 0.995 = 780.08.
                this.discountableTotal = discountableTotal - (amountValue * ((100 - discountValue) / 100) * ((100 - discountPer) / 100));

                // The applyDiscount outputs are cleared because they no longer match the smaller
                // selection.
                totalAmount = 0;
                totalPercent = 0;
                boolean foundSaveItem = false;
                // Finds the first Discount whose pktMasterId equals this stone's and removes it,
                // which keeps discounts in step with selectedResults.
                int index = -1;
                for (int i = 0; i < searchResults.size(); i++) {
                    for (int k = 0; k < discounts.size(); k++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(k).getPktMasterId())) {
                            foundSaveItem = true;
                            index=k;
                            break;
                        }
                    }
                    if (foundSaveItem){
                        break;
                    }
                }
                discounts.remove(index);
                }
            } else {
                // Stones already present are skipped, so ticking the same stone twice leaves the
                // sums unchanged.
                if (!isExistSearchResult) {
                    double wtValue = Double.parseDouble(searchResult.getWeight());
                    double amountValue = Double.parseDouble(searchResult.getTotal());
                    double rapValue = Double.parseDouble(searchResult.getRapRate());
                    double gRapValue = Double.parseDouble(searchResult.getgRap());
                    double discountPer = 0.5;
                    if (searchResult.isHasViewRequest()) {
                        discountPer = 0;
                    }
                    double pricePerCarat = gRapValue * ((100 - Double.parseDouble(searchResult.getDisc())) / 100) * ((100 - discountPer) / 100);
                    double totalPrice = pricePerCarat * wtValue;
                    this.selectedResults.add(this.searchResults.get(position));
                    this.selectedCount++;

                    this.discountedTotal = this.discountedTotal + totalPrice;
                    this.minCarat = this.minCarat + wtValue;
                    this.minDiscount = this.minDiscount + amountValue;
                    this.maxDiscount = this.maxDiscount + rapValue;
                    this.discountableTotal = discountableTotal + (amountValue * ((100 - discountValue) / 100) * ((100 - discountPer) / 100));
                    this.caratAlt = this.caratAlt + wtValue * gRapValue;

                    // Stores a Discount copy of the stone, with gRap parsed to a double; discounts
                    // is the list that showActionDialog hands to OfferDiscountFragment2.
                    discounts.add(new Discount(searchResult.getUserDiscount(), searchResult.isHasViewRequest(), searchResult.getTotal(), searchResult.getAlternateMp4Url(),
                            searchResult.getStoneVideo(), searchResult.getImageUrl(), searchResult.getCertificateUrl(), searchResult.getStock(), searchResult.getSerialNo(),
                            searchResult.getDisc(), searchResult.isAvailableInAddToCart(), searchResult.getSearchId(), searchResult.isAvailableInWishList(),
                            searchResult.getPktMasterId(), searchResult.getCarat(), Double.parseDouble(searchResult.getgRap()), searchResult.isInLab(), searchResult.isHold()));
                }
            }
        } catch (Exception e) {
        }

        this.averagePrice = 0;

        // When the count reaches zero or below, every sum is reset instead of kept. This also
        // clears the floating-point leftovers that repeated subtraction can leave, and the count
        // texts are hidden.
        if (this.selectedCount <= 0) {
            this.selectedCount = 0;
            discountLayout.setVisibility(View.GONE);
            this.bidAmount = 0;
            this.averagePricePerCarat = 0;
            this.minCarat = 0;
            this.discountedTotal = 0;
            this.caratAlt = 0;
            this.minDiscount = 0;
            this.maxDiscount = 0;
            this.maxLength = 0;
            this.maxDiscount2 = 0;
            this.discountableTotal = 0;
            this.totalAmount = 0;
            this.totalPercent = 0;
            this.averagePrice = 0;
            itemCountText.setText("0");
            rapRateText.setText("0");
            rapRateText.setVisibility(View.GONE);
            itemCountText.setVisibility(View.GONE);
            allStoneCheckBox.setChecked(false);
        } else {
            // Example: totals of 800 against rap rates of 1000 over 2 carats give bidAmount (1 −
            // 0.8) × 100 = 20, averagePrice 1000 / 2 = 500 and averagePricePerCarat 500 × 0.80 =
            // 400.
            this.bidAmount = (1 - this.minDiscount / this.maxDiscount) * 100;
            this.averagePrice = this.maxDiscount / this.minCarat;
            this.averagePricePerCarat = (this.averagePrice * ((100 - this.bidAmount) / 100));
        }

        this.bidCountLabel.setText("" + this.selectedCount);
        // Zero-over-zero divisions produce NaN, so each text falls back to 0, and Math.abs keeps
        // small negative leftovers from showing a minus sign.
        if (Double.isNaN(minCarat)) discountAmountText.setText("0");
        else discountAmountText.setText(priceFormat.format(Math.abs(minCarat)));

        if (Double.isNaN(bidAmount)) payableText.setText("0");
        else payableText.setText("" + this.priceFormat.format(bidAmount));

        if (Double.isNaN(averagePrice)) averagePriceText.setText("0");
        else averagePriceText.setText("" + this.priceFormat.format(averagePrice));

        if (Double.isNaN(averagePricePerCarat)) bidTotalText.setText("0");
        else bidTotalText.setText("" + this.priceFormat.format(Math.abs(averagePricePerCarat)));

        if (Double.isNaN(minDiscount)) savingsText.setText("0");
        else savingsText.setText("" + this.priceFormat.format(Math.abs(minDiscount)));

        // When something is discountable, fetchDeductionDetails fills the deduction texts;
        // otherwise they show zero and deductWvdPercent is cleared.
        if (discountableTotal > 0) {
            fetchDeductionDetails(discountableTotal);
        } else {
            commonAmountText.setText("$0");
            commonPercentText.setText("0%");
            deductWvdPercent=0;
        }

        boolean isHold = false;
        if (this.selectedResults.size() == 0) {
            allStoneCheckBox.setChecked(false);
        }

        // When every row is ticked, the select-all box is checked. Otherwise its listener is
        // detached before the box is unchecked, so the change does not fire it and untick every
        // stone, and it is attached again afterwards.
        if (this.selectedResults.size() == this.searchResults.size()) {
            allStoneCheckBox.setChecked(true);
        } else {
            allStoneCheckBox.setOnCheckedChangeListener(null);
            allStoneCheckBox.setChecked(false);
            allStoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Ticking or unticking select-all sets every row's flag and asks the adapter
                    // to redraw. It then runs updateSelection on each position so the sums follow.
                    if (isChecked) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            stoneAdapter.notifyDataSetChanged();
                        }
                    } else {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                            stoneAdapter.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < searchResults.size(); i++) {
                        updateSelection(i, isChecked);
                    }
                }
            });
        }

        // If any selected stone is on hold, the three add icons are disabled and drawn at alpha
        // 128 out of 255; otherwise they are enabled and fully opaque.
        for (int i = 0; i < discounts.size(); i++) {
            if (discounts.get(i).isHold()) {
                isHold = true;
            }
        }
        if (isHold) {
            addToCartIcon.setClickable(false);
            addToCartIcon.setAlpha(128);
            addButton2.setClickable(false);
            addButton2.setAlpha(128);
            addButton.setClickable(false);
            addButton.setAlpha(128);
        } else {
            addToCartIcon.setClickable(true);
            addToCartIcon.setAlpha(255);
            addButton2.setClickable(true);
            addButton2.setAlpha(255);
            addButton.setClickable(true);
            addButton.setAlpha(255);
        }
    }

    /**
     * Acts only for the SearchStone and saveStone types, and always ends by showing bottomBar2 for
     * them.
     */
    private void showResultCount() {
        if (searchType != null && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
            // The title first reflects the selection mode: the selected count when only selected
            // stones are listed, else resultCount2.
            if (inSelectionMode) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
            } else {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount2 + ")");
            }

            // Each check below sets the title to the full resultCount, and the last call wins. The
            // title from selection mode survives only when discountApplied, isFirstLoad,
            // hasOfferItems, hasAlvoRioItems and hasLabItems are all true.
            if (!this.discountApplied) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }

            if (!this.isFirstLoad) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }

            if (!this.hasOfferItems) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }

            if (!this.hasAlvoRioItems) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }
            if (!this.hasLabItems) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }
            bottomBar2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes percentVdp off discountableTotal and states the result as a percent below the
     * weight-averaged gRap. Example: discountableTotal 1000 at 2 percent gives 980. With 2 carats
     * and caratAlt 2000 the average gRap is 1000, so 980 / 2 = 490 per carat is 51 percent below
     * it.
     */
    private void applyDiscount(double percentVdp) {
        totalAmount = discountableTotal - percentVdp / 100 * discountableTotal;
        totalPercent = 100 - totalAmount / minCarat / (caratAlt / minCarat / 100);
        if (Double.isNaN(totalAmount)) {
            commonAmountText.setText("$" + 0);
        } else {
            commonAmountText.setText("$" + String.format("%.2f", totalAmount));
        }
        // totalPercent is NaN when minCarat and caratAlt are both zero, as after the selection is
        // cleared, and is then shown as 0%.
        if (Double.isNaN(totalPercent)) {
            commonPercentText.setText("" + 0 + "%");
        } else {
            commonPercentText.setText(String.format("%.2f", totalPercent) + "%");
        }

    }

    /*
     * Turns a stone-search JSON response into list rows and sets the result screen's visibility and
     * badges to match. The one method reads a status code, pulls the result array from a paged or
     * plain "content" payload depending on searchType, and records a total count. Each element becomes
     * a SearchResult filled with display-ready strings and flags, with a placeholder for every missing
     * key. The rows go into shared lists that stoneAdapter shows. Fields such as cartCount and the
     * badge flags persist across calls, so each new response adds to what earlier ones left.
     */
    /**
     * Keeps the parsed rows, counters and badge flags as fields rather than locals, so each response
     * handled by handleResponse adds to the state left by earlier ones. It also keeps references to
     * the views whose visibility that method switches.
     */

     /**
      * Holds the row being built in the current loop pass, then keeps the last row parsed after
      * the loop ends.
      */
     SearchResult selectedStone;
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 6.50 formats as "6.5" and 4.0
     * as "4".
     */
    /**
     * Keeps at most two fraction digits and drops trailing zeros, e.g. 900.456 becomes "900.46"
     * and 900.5 becomes "900.5"; DecimalFormat rounds half-even by default.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    LinearLayout colorBar;
    private boolean discountApplied2 = false;
    private boolean firstLoad = true;

    /**
     * Parses one server response and updates the lists and views. Status 200 appends rows, or
     * shows an empty state when there are no rows and none from earlier calls. Status 300 shows
     * the too-many-results state. Any other status shows the server message in a toast. A
     * JSONException anywhere, including a missing "message" key, is caught, and its message is
     * shown in a toast instead. Rows parsed before the exception stay in searchResults, but the
     * adapter is not notified of them.
     */
    private void handleResponse(JSONObject responseObj) {

        try {
            int status = responseObj.getInt("status");
            JSONArray resultsArray = null;
            // "message" is read before the status is checked, so a response without it fails even
            // on status 200.
            String message = responseObj.getString("message");
            if (status == 200) {
                JSONObject data = responseObj.getJSONObject("data");
                // For SearchStone the paged form is tried first. Because the catch takes any
                // Exception, any failure inside the try, not only a missing key, sends control to
                // the plain-array fallback.
                if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                    try {
                        // Try to parse the paged 'content' object first
                        JSONObject contentArray = data.getJSONObject("content");
                        // Paged form: data.content is an object that holds its own "content" array
                        // and a "totalElements" total. For {"content":{"content":[...20
                        // items],"totalElements":450}}, this gives 20 rows and resultCount = 450.
                        resultsArray = contentArray.getJSONArray("content");
                        resultCount2 = contentArray.getInt("totalElements");
                        resultCount = contentArray.getInt("totalElements");

                        showResultCount();
                    } catch (Exception e) {
                        // If that fails, fall back to a plain 'content' array in data
                        resultsArray = data.getJSONArray("content");
                        // The fallback counts only the array it got, so resultCount is the page
                        // length, and resultCount2 keeps its previous value.
                        resultCount = resultsArray.length();
                    }

                    showResultCount();

                }else if (searchType.equals(SearchType.valueOf("saveStone"))){
                    // saveStone accepts only the paged form. A missing object or key here throws a
                    // JSONException and goes to the outer handler.
                    JSONObject contentArray = data.getJSONObject("content");
                    resultsArray = contentArray.getJSONArray("content");
                    resultCount = contentArray.getInt("totalElements");
                    resultCount2 = contentArray.getInt("totalElements");

                    showResultCount();
                }
                // For a searchType that is neither SearchStone nor saveStone, resultsArray is
                // still null at this point.
                if (resultsArray.length() > 0) {
                    shimmerLayout.stopShimmer();
                    // The list is made visible before the loop; the over-300 check inside the loop
                    // can hide it again.
                    resultsRecycler.setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    errorImage.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    colorBar.setVisibility(View.GONE);
                    // Every missing or null key gets a fixed placeholder ("-", "*", "" or "0"), so
                    // the adapter sees non-null strings for those fields. Booleans that have no
                    // else branch keep the SearchResult defaults.
                    for (int i = 0; i < resultsArray.length(); i++) {
                        JSONObject stoneJson = resultsArray.getJSONObject(i);
                        selectedStone = new SearchResult();
                        // Ids count up from the previous call's end: if the first response gave
                        // ids 1 to 20, the next response's rows start at 21.
                        cartCount = cartCount + 1;
                        selectedStone.setId(cartCount);
                        // This check runs on every pass, not once. With resultCount = 450, each
                        // row switches the screen to the error image, hides the list and sets the
                        // title to the results string plus "(300+)". The rows are still parsed and
                        // added.
                        if (resultCount > 300 && (searchType != null) && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
                            String title = appContext.getResources().getString(R.string.searchResults) + "(" + "300+" + ")";
                            shimmerLayout.stopShimmer();
                            errorImage.setVisibility(View.VISIBLE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            colorBar.setVisibility(View.GONE);
                            noDataText.setVisibility(View.GONE);
                            UiUtils.setActionBarTitle(appContext, title);

                        }
                        if (stoneJson.has("id")) {
                            selectedStone.setPktMasterId(stoneJson.getString("id"));
                        } else {
                            selectedStone.setPktMasterId("-");
                        }
                        if (stoneJson.has("pId")) {
                            selectedStone.setSearchId(stoneJson.getString("pId"));
                        } else {
                            selectedStone.setSearchId("-");
                        }
                        if (stoneJson.has("shapeImage")) {
                            // The stored value is ApiUrls.shapeImageUrl with the server's
                            // shapeImage value appended; a missing key stores an empty string
                            // instead of a bare prefix.
                            String shapeImageUrl = ApiUrls.shapeImageUrl + stoneJson.getString("shapeImage");
                            selectedStone.setShapeImageUrl(shapeImageUrl);
                        } else {
                            selectedStone.setShapeImageUrl("");
                        }
                        if (stoneJson.has("codeOfShape")) {
                            String stoneName = stoneJson.getString("codeOfShape");
                            selectedStone.setStoneName(stoneName);
                        } else {
                            selectedStone.setStoneName("");
                        }
                        if (stoneJson.has("stoneId")) {
                            String stockNo = stoneJson.getString("stoneId");
                            selectedStone.setStock(stockNo);
                        } else {
                            selectedStone.setStock("-");
                        }
                        if (stoneJson.has("serialNo")) {
                            selectedStone.setSerialNo(stoneJson.getString("serialNo"));
                        } else {
                            selectedStone.setSerialNo("-");
                        }
                        // Nested details are read only when the object is present and non-null.
                        // Otherwise neither userDiscount nor isflourColor is set on the row.
                        if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = stoneJson.getJSONObject("mapOfOtherDetails");
                            // Handle offerObj inside mapOfOtherDetails
                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                                // Check and parse userDiscount
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    selectedStone.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                            // isflourColor defaults to true when mapOfOtherDetails exists but
                            // lacks this key; the row is set false only by an explicit false.
                            if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                boolean isEbidActive = otherDetails.getBoolean("isflourColor");

                                if (isEbidActive) {
                                    selectedStone.setIsflourColor(true);
                                } else {
                                    selectedStone.setIsflourColor(false);
                                }
                            } else {
                                selectedStone.setIsflourColor(true);
                            }

                        }
                        if (stoneJson.has("codeOfColorForDisplay")) {
                            String color = stoneJson.getString("codeOfColorForDisplay");
                            selectedStone.setColor(color);
                        } else {
                            selectedStone.setColor("-");
                        }
                        if (stoneJson.has("country")) {
                            String locationStone = stoneJson.getString("country");
                            selectedStone.setLocation(locationStone);
                        } else {
                            selectedStone.setLocation("-");
                        }

                        if (stoneJson.has("flourColor")) {
                            String flourColor = stoneJson.getString("flourColor");
                            selectedStone.setflourcolor(flourColor);
                        } else {
                            selectedStone.setflourcolor("-");
                        }
                        if (stoneJson.has("codeOfClarity")) {
                            selectedStone.setClarity(stoneJson.getString("codeOfClarity"));
                        } else {
                            selectedStone.setClarity("*");
                        }
                        if (stoneJson.has("codeOfCut")) {
                            selectedStone.setCut(stoneJson.getString("codeOfCut"));
                        } else {
                            selectedStone.setCut("*");
                        }
                        if (stoneJson.has("codeOfPolish")) {
                            selectedStone.setPolish(stoneJson.getString("codeOfPolish"));
                        } else {
                            selectedStone.setPolish("");
                        }
                        if (stoneJson.has("codeOfSymmentry")) {
                            selectedStone.setSymmetry(stoneJson.getString("codeOfSymmentry"));
                        } else {
                            selectedStone.setSymmetry("");
                        }
                        // The stored flag is true when the inscription text is empty or the key is
                        // absent or null, and false only when some text is present.
                        if (stoneJson.has("inscription") && !stoneJson.isNull("inscription")) {
                            String inscriptionV = stoneJson.getString("inscription");
                            boolean isInscription = inscriptionV.isEmpty();
                            selectedStone.setInscription(isInscription);
                        } else {
                            selectedStone.setInscription(true);
                        }

                        // Three price fields use priceFormat, so 12500 is stored as "12500.00". A
                        // missing gRap stores "0.0", while the other missing prices store "0", so
                        // the two placeholders differ as text.
                        if (stoneJson.has("gRapAsRapRate")) {
                            double gRap = stoneJson.getDouble("gRapAsRapRate");
                            selectedStone.setRap(priceFormat.format(gRap));
                        } else {
                            selectedStone.setRap("0");
                        }
                        if (stoneJson.has("gRap") && !stoneJson.isNull("gRap")) {
                            double gRap = stoneJson.getDouble("gRap");
                            selectedStone.setgRap(priceFormat.format(gRap));
                        } else {
                            selectedStone.setgRap("0.0");

                        }
                        if (stoneJson.has("rapRate")) {
                            double rapRate = stoneJson.getDouble("rapRate");
                            selectedStone.setRapRate(priceFormat.format(rapRate));
                        } else {
                            selectedStone.setRapRate("0");
                        }
                        // The discount is kept twice: as a raw double for numeric use, and as
                        // two-decimal text for display. A value of -35.456 becomes "-35.46".
                        if (stoneJson.has("disc") && !stoneJson.isNull("disc")) {
                            double disc = stoneJson.getDouble("disc");
                            selectedStone.setStoneDisc(disc);

                            String discFormatted = priceFormat.format(disc);
                            selectedStone.setDisc(discFormatted);
                        } else {
                            selectedStone.setStoneDisc(0);
                            selectedStone.setDisc("0");
                        }

                        if (stoneJson.has("totalPrice")) {
                            double stoneTotal = stoneJson.getDouble("totalPrice");
                            selectedStone.setTotal(priceFormat.format(stoneTotal));
                        } else {
                            selectedStone.setTotal("0");
                        }
                        // The per-carat price goes through amountFormat, so 4250.5 is stored as
                        // "4250.5" without a trailing zero. The setter that receives it is named
                        // setCarat, but the value is read from perCaratePrice.
                        if (stoneJson.has("perCaratePrice")) {
                            double perCaratePrice = stoneJson.getDouble("perCaratePrice");
                            selectedStone.setCarat(amountFormat.format(perCaratePrice));
                        } else {
                            selectedStone.setCarat("0");
                        }

                        // The carat weight goes through priceFormat, so 1.2 is stored as "1.20";
                        // this is the value passed to setWeight.
                        if (stoneJson.has("carat")) {
                            double weightVal = stoneJson.getDouble("carat");
                            selectedStone.setWeight(priceFormat.format(weightVal));
                        } else {
                            selectedStone.setWeight("0");
                        }
                        if (stoneJson.has("Shape")) {
                            String shapeStone = stoneJson.getString("Shape");
                            selectedStone.setShapeName(shapeStone);
                        } else {
                            selectedStone.setShapeName("-");
                        }
                        if ((stoneJson.has("isAvailableInOfferedDiscount") && !stoneJson.isNull("isAvailableInOfferedDiscount"))) {
                            // Only the fragment-wide isRefreshing field is updated from this key.
                            // The row itself is not given this value.
                            isRefreshing = stoneJson.getBoolean("isAvailableInOfferedDiscount");
                        }
                        if ((stoneJson.has("isAvailableInAddToCart") && !stoneJson.isNull("isAvailableInAddToCart"))) {
                            holdConfirmed = stoneJson.getBoolean("isAvailableInAddToCart");
                            selectedStone.setAvailableInAddToCart(holdConfirmed);
                        }
                        if ((stoneJson.has("isAvailableInWishList") && !stoneJson.isNull("isAvailableInWishList"))) {
                            cartAdded = stoneJson.getBoolean("isAvailableInWishList");
                            selectedStone.setAvailableInWishList(cartAdded);
                        }
                        if ((stoneJson.has("isInLab") && !stoneJson.isNull("isInLab"))) {
                            boolean isInLab = stoneJson.getBoolean("isInLab");
                            selectedStone.setInLab(isInLab);
                        }
                        if (stoneJson.has("saveVideoUrl") && !stoneJson.isNull("saveVideoUrl")) {
                            String videoUrl = stoneJson.getString("saveVideoUrl");
                            selectedStone.setStoneVideo(videoUrl);
                        } else {
                            selectedStone.setStoneVideo("");
                        }
                        if (stoneJson.has("alternateMp4Url") && !stoneJson.isNull("alternateMp4Url")) {
                            String mp4url = stoneJson.getString("alternateMp4Url");
                            selectedStone.setAlternateMp4Url(mp4url);
                        } else {
                            selectedStone.setAlternateMp4Url("");
                        }
                        if (stoneJson.has("imageUrl") && !stoneJson.isNull("imageUrl")) {
                            String imageUrl = stoneJson.getString("imageUrl");
                            selectedStone.setImageUrl(imageUrl);
                        } else {
                            selectedStone.setImageUrl("");
                        }
                        if (stoneJson.has("certificateUrl") && !stoneJson.isNull("certificateUrl")) {
                            String reportUrl = stoneJson.getString("certificateUrl");
                            selectedStone.setCertificateUrl(reportUrl);
                        } else {
                            selectedStone.setCertificateUrl("");
                        }
                        // When isHold is true, the shared badge row and the businessText label are
                        // shown. They are never hidden again in this method, so one held stone
                        // leaves them visible for the whole list.
                        if (stoneJson.has("isHold") && !stoneJson.isNull("isHold")) {
                            boolean isHold = stoneJson.getBoolean("isHold");
                            if (isHold) {
                                hasMoreItems = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                businessText.setVisibility(View.VISIBLE);
                                selectedStone.setHold(true);
                            } else {
                                selectedStone.setHold(false);
                            }

                        }
                        // A row in viewing makes the badge row visible but sets isInViewText to
                        // GONE, unlike the other badge cases that show their label.
                        if (stoneJson.has("isInViewing") && !stoneJson.isNull("isInViewing")) {
                            boolean isInViewing = stoneJson.getBoolean("isInViewing");
                            if (isInViewing) {
                                isWishlistAllowed = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                isInViewText.setVisibility(View.GONE);
                            }
                            selectedStone.setisInViewing(isInViewing);
                        }
                        if (stoneJson.has("isEbid") && !stoneJson.isNull("isEbid")) {
                            boolean isEbidActive = stoneJson.getBoolean("isEbid");

                            if (isEbidActive) {
                                discountApplied2 = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                activeBidText.setVisibility(View.VISIBLE);
                                selectedStone.setEbidActive(true);
                            } else {
                                selectedStone.setEbidActive(false);
                            }
                        }
                        // A present, non-null twinNo marks the row as a twin whatever its number
                        // is. The value itself is read but not stored.
                        if ((stoneJson.has("twinNo") && !stoneJson.isNull("twinNo"))){
                            int twinNo = stoneJson.getInt("twinNo");
                            selectedStone.setTwin(true);
                            bidConfirmed = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinText.setVisibility(View.VISIBLE);
                        }else {
                            selectedStone.setTwin(false);
                        }
                        // This check runs after the twinNo check. When twinNoSoftware is absent or
                        // null, its else branch sets twin to false only when twinNo is also absent
                        // or null. A present value of zero or less leaves the earlier result alone.
                        if ((stoneJson.has("twinNoSoftware") && !stoneJson.isNull("twinNoSoftware"))){
                            Integer twinNoSoftware = Integer.valueOf(stoneJson.getInt("twinNoSoftware"));
                            if (twinNoSoftware > 0){
                                selectedStone.setTwin(true);
                                bidConfirmed = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                twinText.setVisibility(View.VISIBLE);
                            }
                        }else if (stoneJson.isNull("twinNo")) {
                            selectedStone.setTwin(false);
                        }
                        // During a newArrival search this flag is skipped, so those rows keep the
                        // default new-arrival value and do not turn on the arrival badge.
                        if ((!searchType.equals(SearchType.valueOf("newArrival"))) && stoneJson.has("isNewArrival") && !stoneJson.isNull("isNewArrival")) {
                            boolean isNewArrival = stoneJson.getBoolean("isNewArrival");

                            if (isNewArrival) {
                                isCartMode = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                arrivalText.setVisibility(View.VISIBLE);
                                selectedStone.setNewArrival(true);
                            } else {
                                selectedStone.setNewArrival(false);
                            }

                        }
                        if (stoneJson.has("isRevised") && !stoneJson.isNull("isRevised")) {
                            // The local is named isHoldAllowed, but it holds isRevised. When true
                            // it turns on isHoldMode and the revised badge.
                            boolean isHoldAllowed = stoneJson.getBoolean("isRevised");
                            if (isHoldAllowed) {
                                isHoldMode = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedText.setVisibility(View.VISIBLE);
                                selectedStone.setRevised(true);
                            } else {
                                selectedStone.setRevised(false);
                            }
                        }
                        // A sold row only sets the row flag and isRefreshing2; no badge view is
                        // changed for it.
                        if (stoneJson.has("isSold") && !stoneJson.isNull("isSold")) {
                            boolean isSold = stoneJson.getBoolean("isSold");
                            if (isSold) {
                                isRefreshing2 = true;
                                selectedStone.setSold(true);
                            } else {
                                selectedStone.setSold(false);
                            }
                        }
                        if (stoneJson.has("isPhygitalActive") && !stoneJson.isNull("isPhygitalActive")) {
                            boolean isPhygitalActive = stoneJson.getBoolean("isPhygitalActive");
                            selectedStone.setPhygitalActive(isPhygitalActive);
                        } else {
                            selectedStone.setPhygitalActive(false);
                        }

                        if (stoneJson.has("lab") && !stoneJson.isNull("lab")) {
                            String lab = stoneJson.getString("lab");
                            selectedStone.setLab(lab);
                        } else {
                            selectedStone.setLab("-");
                        }
                        if (stoneJson.has("certNo") && !stoneJson.isNull("certNo")) {
                            String report = stoneJson.getString("certNo");
                            selectedStone.setReport(report);
                        } else {
                            selectedStone.setReport("-");
                        }
                        if (stoneJson.has("codeOfFluorescence")) {
                            String flurScence = stoneJson.getString("codeOfFluorescence");
                            selectedStone.setFlorescence(flurScence);
                        } else {
                            selectedStone.setFlorescence("*");
                        }

                        // A missing dimension is left as an empty string, not a placeholder. With
                        // length 6.5, width 6.52 and height 4.0 this builds "6.5-6.52*4", and with
                        // none of them it builds "-*".
                        String len = "";
                        if (stoneJson.has("length") && !stoneJson.isNull("length")) {
                            len = measureFormat.format(stoneJson.getDouble("length"));
                        }

                        String width = "";
                        if (stoneJson.has("width") && !stoneJson.isNull("width")) {
                            width = measureFormat.format(stoneJson.getDouble("width"));
                        }

                        String height = "";
                        if (stoneJson.has("height") && !stoneJson.isNull("height")) {
                            height = measureFormat.format(stoneJson.getDouble("height"));
                        }

                        String measureData = len + "-" + width + "*" + height;
                        selectedStone.setMeasurement(measureData);
                        if (stoneJson.has("tablePercentage") && !stoneJson.isNull("tablePercentage")) {
                            double tablePer = stoneJson.getDouble("tablePercentage");
                            selectedStone.setTablePercentage(measureFormat.format(tablePer));
                        } else {
                            selectedStone.setTablePercentage("");
                        }
                        if (stoneJson.has("totDepth") && !stoneJson.isNull("totDepth")) {
                            double depthPer = stoneJson.getDouble("totDepth");
                            selectedStone.setTotDepth(measureFormat.format(depthPer));
                        } else {
                            selectedStone.setTotDepth("");
                        }

                        if (stoneJson.has("ratio") && !stoneJson.isNull("ratio")) {
                            double ratioVal = stoneJson.getDouble("ratio");
                            selectedStone.setRatio(measureFormat.format(ratioVal));
                        } else {
                            selectedStone.setRatio("");
                        }

                        if (stoneJson.has("isInWishlist") && !stoneJson.isNull("isInWishlist")) {
                            boolean isWishlist = stoneJson.getBoolean("isInWishlist");
                            selectedStone.setInWishlist(isWishlist);
                        } else {
                            selectedStone.setInWishlist(false);
                        }
                        if ((stoneJson.has("isInOffer") && !stoneJson.isNull("isInOffer"))) {
                            boolean isOffer = stoneJson.getBoolean("isInOffer");
                            selectedStone.setInOffer(isOffer);
                        } else {
                            selectedStone.setInOffer(false);
                        }
                        if ((stoneJson.has("hasViewRequest") && !stoneJson.isNull("hasViewRequest"))) {
                            boolean hasViewRequest = stoneJson.getBoolean("hasViewRequest");
                            selectedStone.setHasViewRequest(hasViewRequest);
                        }

                        // Rows are appended to searchResults in response order. During a
                        // SearchStone search the same objects are also added to fetchedResults, so
                        // a change to a row shows in both lists.
                        searchResults.add(selectedStone);
                        if (searchType.equals(SearchType.valueOf("SearchStone"))){
                            fetchedResults.add(selectedStone);
                        }

                    }
                    // One full refresh runs after the whole batch is added, not one per row.
                    stoneAdapter.notifyDataSetChanged();

                    // The preference is cleared before showTutorial runs, so the tutorial appears
                    // on the first SearchStone result load with rows and not again.
                    if (searchType.equals(SearchType.valueOf("SearchStone")) && PrefsStore.isSearchResultTutorial(appContext)) {
                        PrefsStore.setSearchResultTutorial(appContext, false);
                        showTutorial();
                    }

                } else {
                    // An empty page after rows have already loaded leaves the screen as it is. The
                    // empty states below appear only when nothing has been loaded at all.
                    if (searchResults.size() > 0) {

                    } else {
                        // SearchStone and saveStone show the empty image. Any other non-null
                        // searchType shows the no-data text instead. A null searchType changes
                        // nothing here.
                        if (searchType !=null && (searchType.equals(SearchType.valueOf("SearchStone"))  || searchType.equals(SearchType.valueOf("saveStone"))) ) {
                            shimmerLayout.stopShimmer();
                            errorImage.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                            colorBar.setVisibility(View.GONE);
                        }else if (searchType != null) {
                            noDataText.setVisibility(View.VISIBLE);
                            errorImage.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            colorBar.setVisibility(View.GONE);
                        }

                    }

                }
            } else if (status == 300) {
                // Status 300 changes the screen only for SearchStone and saveStone. It fixes
                // resultCount at 300 and shows the same error image and "(300+)" title as the
                // over-300 check in the loop.
                if (searchType != null && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
                    String title = appContext.getResources().getString(R.string.searchResults) + "(" + "300+" + ")";
                    shimmerLayout.stopShimmer();
                    errorImage.setVisibility(View.VISIBLE);
                    resultsRecycler.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    colorBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    resultCount = 300;
                    UiUtils.setActionBarTitle(appContext, title);
                }
            } else {
                // For any status other than 200 and 300, the server's message string is shown as a
                // toast, and no lists or views are changed.
                DialogHelper.showToast(getActivity(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast shows the exception's own message, such as a missing-key description, not
            // the server's message.
            DialogHelper.showToast(getActivity(), e.getMessage());
        }
    }

    /*
     * A Fragment that shows search results and keeps the toolbar, header and bottom bar in step with
     * where the user is. onResume records the fragment in the content frame, sets the title from the
     * result or selection count, hides the header and bottom bar, and registers three local broadcast
     * receivers. onPause reverses this: it dismisses open dialogs, shows the header again when another
     * fragment has taken the frame, and unregisters the receivers. applyDiscount2 totals the
     * discounted values of the discounts list, and the menu icons change to show whether a filter is
     * applied. The static context and view fields let the static showTutorial method reach views from
     * outside any instance.
     */

    PopupDialog searchTask;
    Fragment parentFragment;
    /**
     * Passed as-is to every FilterBottomSheet opened from the sort action, and may be null.
     */
    JSONObject filterJson2;
    double netAmount = 0.0;
    MenuItem exportMenuItem;
    /**
     * The views and context in these static fields are read by showTutorial. They must be assigned
     * before it runs, because only divider is checked for null.
     */
    /**
     * Static view fields belong to the class, not the instance, so every later initViews call
     * overwrites the views held by the previous one.
     */
    private static LinearLayout numberLayout;


    /**
     * Runs in two stages. The first chain builds three entries, for cartIcon, confirmAddButton and
     * confirmWishlistButton, each with a title and description string resource, dimension sizes
     * and colours. The object passed to f holds a second chain for the checkbox, numberLayout and
     * info icon inside divider. That chain runs only when divider is non-null, and its own final
     * a() body builds two more entries by menu id, for action_cart and action_edit_search.
     * appContext must be an instance of the cast type, or a ClassCastException is thrown.
     */
    public static void showTutorial( ) {
        // The title and description fonts both load the same asset file.
        Typeface descriptionfont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        Typeface titlefont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");


        new MaterialTapTargetSequence()
                .addPrompt(
                        new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                .setTarget(cartIcon)
                                .setPrimaryText(appContext.getResources().getString(R.string.cartTitle))
                                .setPrimaryTextTypeface(titlefont)
                                .setSecondaryText(appContext.getResources().getString(R.string.addCart))
                                .setSecondaryTextTypeface(descriptionfont)
                                .setPrimaryTextSize((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                .setSecondaryTextSize((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                .setFocalPadding((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setFocalColour(Color.argb(255, 255, 127, 0))
                                .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                )
                .addPrompt(
                        new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                .setTarget(confirmAddButton)
                                .setPrimaryText(appContext.getResources().getString(R.string.offerDisc))
                                .setPrimaryTextTypeface(titlefont)
                                .setSecondaryText(appContext.getResources().getString(R.string.addOfferDisc))
                                .setSecondaryTextTypeface(descriptionfont)
                                .setPrimaryTextSize((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                .setSecondaryTextSize((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                .setFocalPadding((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setFocalColour(Color.argb(255, 255, 127, 0))
                                .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                )
                .addPrompt(
                        new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                .setTarget(confirmWishlistButton)
                                .setPrimaryText(appContext.getResources().getString(R.string.wishList))
                                .setPrimaryTextTypeface(titlefont)
                                .setSecondaryText(appContext.getResources().getString(R.string.addWishlist))
                                .setSecondaryTextTypeface(descriptionfont)
                                .setPrimaryTextSize((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                .setSecondaryTextSize((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                .setFocalPadding((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setFocalColour(Color.argb(255, 255, 127, 0))
                                .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                )
                .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                    @Override
                    public void onSequenceComplete() {
                        // Without divider there are no row views to look up, so the whole second
                        // stage, including the two menu-item entries, is skipped.
                        if (null != divider) {
                            // These ids are looked up inside divider, not the fragment's root
                            // view.
                            CheckBox check = divider.findViewById(R.id.stone_check);
                            ImageView info = divider.findViewById(R.id.img_info);

                            new MaterialTapTargetSequence()
                                    .addPrompt(
                        new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                                    .setTarget(check)
                                                    .setPrimaryText(appContext.getResources().getString(R.string.stoneSelection))
                                                    .setPrimaryTextTypeface(titlefont)
                                                    .setSecondaryText(appContext.getResources().getString(R.string.selectMultipleStone))
                                                    .setSecondaryTextTypeface(descriptionfont)
                                                    .setPrimaryTextSize((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                                    .setSecondaryTextSize((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                                    .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                                    .setFocalPadding((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                                    .setCaptureTouchEventOutsidePrompt(true)
                                                    .setCaptureTouchEventOnFocal(true)
                                                    .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                                    )
                                    .addPrompt(
                        new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                                    .setTarget(numberLayout)
                                                    .setPrimaryText(appContext.getResources().getString(R.string.showStoneSelection))
                                                    .setPrimaryTextTypeface(titlefont)
                                                    .setSecondaryText(appContext.getResources().getString(R.string.tapToViewShowStoneDetail))
                                                    .setSecondaryTextTypeface(descriptionfont)
                                                    .setPrimaryTextSize((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                                    .setSecondaryTextSize((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                                    .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                                    .setFocalPadding((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                                    .setCaptureTouchEventOutsidePrompt(true)
                                                    .setCaptureTouchEventOnFocal(true)
                                                    .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                                    )
                                    .addPrompt(
                        new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                                    .setTarget(info)
                                                    .setPrimaryText(appContext.getResources().getString(R.string.stoneDetails))
                                                    .setPrimaryTextTypeface(titlefont)
                                                    .setSecondaryText(appContext.getResources().getString(R.string.tapToViewStoneDetail))
                                                    .setSecondaryTextTypeface(descriptionfont)
                                                    .setPrimaryTextSize((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                                    .setSecondaryTextSize((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                                    .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                                    .setFocalPadding((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                                    .setCaptureTouchEventOutsidePrompt(true)
                                                    .setCaptureTouchEventOnFocal(true)
                                                    .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                                    )
                                    .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                                        @Override
                                        public void onSequenceComplete() {
                                            new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                                    .setPrimaryText(R.string.cartStones)
                                                    .setSecondaryText(R.string.displayStoneList)
                                                    .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                                    .setTarget(R.id.action_cart)
                                                    .setFocalColour(Color.argb(255, 255, 127, 0))
                                                    .setCaptureTouchEventOutsidePrompt(true)
                                                    .setCaptureTouchEventOnFocal(true)
                                                    .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                                                    .show();

                                            new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                                                    .setPrimaryText(R.string.modifySearchTitle)
                                                    .setSecondaryText(R.string.modifySearch)
                                                    .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                                    .setFocalColour(Color.argb(255, 255, 127, 0))
                                                    .setTarget(R.id.action_edit_search)
                                                    .setCaptureTouchEventOutsidePrompt(true)
                                                    .setCaptureTouchEventOnFocal(true)
                                                    .setBackgroundColour((appContext.getResources()).getColor(R.color.colorPrimary))
                                                    .show();
                                        }
                                    }).show();
                        }
                    }
                })
                .show();

    }



    /**
     * Posts a JSON body with userId and the given type to the tracking URL. Both callbacks are
     * empty, so success and failure look the same to the caller. A JSONException from put is
     * printed and nothing is sent.
     */
    private void postOtherData(String type) {

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("userId", userId);
            postObject.put("otherData",type);
            JsonApi.postJsonChecked(getActivity(),ApiUrls.saveUserTrackingUrl,postObject, false, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String error) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each entry's total is multiplied by (100 − baseDiscount)/100 and then by (100 − wvd)/100,
     * and the results are summed. For example, a total of 1000 with baseDiscount 10 and no view
     * request gives 1000 × 0.9 × 0.995 = 895.5, and with a view request it gives 900.
     */
    private void applyDiscount2(double baseDiscount) {
        discountableTotal = 0.0;

        for (int i = 0; i < discounts.size(); i++) {
            // stones without a view request get an extra 0.5% off
            double wvdDiscount = 0.5;
            if (discounts.get(i).isHasViewRequest()) {
                wvdDiscount = 0.0;
            }
            double discounted = (Double.valueOf(discounts.get(i).getTotal()) * ((100 - baseDiscount) / 100) * ((100.0 - wvdDiscount) / 100.0));
            discountableTotal = discountableTotal + discounted;
        }
        // Only a positive sum goes on to fetchDeductionDetails. An empty list, or totals that add
        // up to zero or less, resets the shown amount, the percentage and deductWvdPercent
        // instead.
        if (discountableTotal > 0) {
            fetchDeductionDetails(discountableTotal);
        } else {
            commonAmountText.setText("$0");
            commonPercentText.setText("0%");
            deductWvdPercent = 0.0;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In SearchStone mode the host is told to navigate to nav_search before the layout is
        // inflated. This needs appContext to implement NavigationHost.
        if (null != searchType && searchType.equals(SearchType.valueOf("SearchStone"))) {
            NavigationHost navigationHost = (NavigationHost) appContext;
            navigationHost.setCheckedNavItem(R.id.nav_search);
        }
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered from appContext, not from the local broadcast manager, which handles the
        // other receivers in onPause.
        if (null != downloadReceiver)
            appContext.unregisterReceiver(downloadReceiver);

    }


    /**
     * Returns the fragment currently shown in the content frame.
     */
    public Fragment getContentFragment() {
        // Callers in onPause and onResume check the result for null before comparing it.
        return getParentFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_search:
                // Editing the search needs a connection. When offline, a long toast is shown
                // instead, and the click is still consumed by returning true.
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (headerLayout != null) {
                        getParentFragmentManager().popBackStack();
                    }
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_sorting:
                // The sort action always opens a FilterBottomSheet built from the current
                // filterJson2 and shown on the same fragment manager.
                if (filterJson2 != null) {
                    FilterBottomSheet sorting_Sheet = new FilterBottomSheet(filterJson2);
                    sorting_Sheet.show(getParentFragmentManager(), sorting_Sheet.getTag());
                } else {
                    FilterBottomSheet sortingSheet;
                    if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                        sortingSheet = new FilterBottomSheet(filterJson2);
                    } else {
                        sortingSheet = new FilterBottomSheet(filterJson2);
                    }
                    sortingSheet.show(getParentFragmentManager(), sortingSheet.getTag());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // dismiss dialogs that are still showing
        if (null != searchTask && searchTask.isShowing()) {
            searchTask.dismiss();
        }

        if (null != bidAdapter && bidAdapter.isShowing())
            bidAdapter.dismiss();

        if (null != cartAdapter && cartAdapter.isShowing())
            cartAdapter.dismiss();

        if (null != searchType && searchType.equals(SearchType.valueOf("SearchStone"))) {

            final Fragment currentFragment = getContentFragment();
            // parentFragment was recorded in onResume. A different fragment in the content frame
            // means the user has navigated away from the results, so the search header, bottom bar
            // and search title are restored.
            if (currentFragment != null && parentFragment != null && !currentFragment.equals(parentFragment)) {

                if (headerLayout != null) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                if (null != bottomBar)
                    bottomBar.setVisibility(View.VISIBLE);
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.diamondSearch));

                // Matches on the start of the fragment's toString text, so it depends on how that
                // fragment describes itself.
                if (currentFragment.toString().startsWith("SearchFragment")) {
                    if (clearSearchOnExit)
                        lastSearchMode = SearchType.blank;
                }
            }
        }

        // Balances the three registrations in onResume, so no broadcast reaches this fragment
        // while it is paused.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(checkClickReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(addToCartReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(filterReceiver);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem cart = menu.findItem(R.id.action_cart);

        MenuItem edit = menu.findItem(R.id.action_edit_search);
        doneMenuItem = menu.findItem(R.id.action_done);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        MenuItem seeMore = menu.findItem(R.id.action_more);
        MenuItem sortByItem = menu.findItem(R.id.action_sorting);
        // The save-search item is hidden every time the menu is prepared, whatever the search
        // type.
        bidMenuItem = menu.findItem(R.id.action_save_search);
        bidMenuItem.setVisible(false);
        // menuItem and exportMenuItem are reassigned only when searchType is set. Otherwise they
        // keep earlier values or stay null, which is why the later blocks check them.
        if (null != searchType) {
            menuItem = sortByItem;
            exportMenuItem = filterItem;
            if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                edit.setVisible(true);
                menuItem.setVisible(true);
                filterItem.setVisible(false);
                seeMore.setVisible(false);
            } else if (searchType.equals(SearchType.valueOf("saveStone"))) {
                filterItem.setVisible(true);
                seeMore.setVisible(false);
            }

        }
        // Three checks follow in turn: the stored revised filter, then filterApplied, then
        // filterJson. Each sets both icons on every path.
        String revisedFilter = PrefsStore.getRevisedFilterObject(appContext);
        if (revisedFilter != null && !revisedFilter.isEmpty()) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        if (filterApplied) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        // This last check decides the icons left after the method returns. For example, with a
        // stored revised filter but an empty filterJson, both icons end up as the plain filter and
        // sort-by icons.
        if (filterJson != null && !filterJson.isEmpty()) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        filterActive = false;
        // The menu may not be prepared yet on the first resume. The null checks then skip the
        // icons until onPrepareOptionsMenu sets them.
        if (filterApplied) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        clearSearchOnExit = true;

        if (null != searchType && searchType.equals(SearchType.valueOf("SearchStone"))) {

            // The fragment in the content frame is recorded here, so the comparison below is true
            // whenever the frame is not empty. onPause later compares against this same value.
            this.parentFragment = getContentFragment();
            final Fragment currentFragment = getContentFragment();
            if (currentFragment != null && parentFragment != null && currentFragment.equals(parentFragment)) {

                // In selection mode the title shows the number of selected results, otherwise
                // resultCount, for example the results title followed by "(12)".
                if (inSelectionMode) {
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + (selectedResults.size()) + ")");
                } else
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + (resultCount) + ")");
            }
        }

        // Hidden while the results are shown. onPause makes them visible again once another
        // fragment takes the content frame.
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
        if (null != bottomBar)
            bottomBar.setVisibility(View.GONE);

        // The action names here must match those the senders broadcast. Each registration is
        // undone in onPause.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(checkClickReceiver, new IntentFilter("checkClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(addToCartReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("filterClick"));
        loadBidTerms2();
    }

    /*
     * Shows a list of search results together with running selection totals, and runs a two-step term
     * picker. showTermTypeDialog offers each entry of bidTypeNames; the picked value goes to
     * showTermDaysDialog, which keeps only the bidTermsList entries whose type name matches and hands
     * the chosen days and sale type code to fetchBidTermDiscount. resetTotals sets every aggregate
     * field to zero, clears the result lists, writes zeroed text into the summary views and then
     * reloads the first page. onViewCreated fills the static context and view fields that the dialogs
     * and resetTotals read, so it must run before any of them.
     */
    /**
     * UI state is split between static fields, which every instance shares and the last created view
     * overwrites, and per-instance fields that hold results and totals.
     */

    double finalTotal = 0;
    double minTable = 0, maxTable = 0, minRatio = 0;
    double handlingAmount = 0;
    double grandTotal = 0;
    private boolean isLoading;

    public void showTermDaysDialog(String selectedTermType) {
        ActionDialog actionDialog = new ActionDialog(appContext);
        actionDialog.setMessageText(appContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsList.size()>0){
            for (int i = 0; i < bidTermsList.size(); i++) {
                // Matching ignores case, so a type name "abc" matches a selected type "ABC". If no
                // entry matches, the dialog shows no choices.
                if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(selectedTermType)) {
                    // The days value is the visible label and the sale type code is the value, and
                    // both come back through onItemSelected.
                    actionDialog.addAction(bidTermsList.get(i).getWebTYPEDAYS(),bidTermsList.get(i).getSaleTYPECODE());
                }
            }
        }

        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // Passes the sale type code (sent as numb), the type chosen in the first dialog,
                // and the days label, in that order.
                fetchBidTermDiscount((String) item.value,selectedTermType,item.text);
            }
        });
        actionDialog.show();
    }

    public void showTermTypeDialog() {
        ActionDialog actionDialog = new ActionDialog(appContext);
        actionDialog.setTitle(appContext.getResources().getString(R.string.TermTitle));
        actionDialog.setMessageText(appContext.getResources().getString(R.string.ebidTermMsg));
        if (bidTypeNames.size()>0){
            for (int i = 0; i < bidTypeNames.size(); i++) {
                actionDialog.addAction(bidTypeNames.get(i), bidTypeNames.get(i));
            }
        }
        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // The value of the chosen stone id option opens the second dialog, so a term is
                // always picked as a type first and then days.
                showTermDaysDialog((String) item.value);
            }
        });
        actionDialog.show();
    }
    void resetTotals(){
        bottomBar2.setVisibility(View.VISIBLE);
        selectedCount = 0;
        bidAmount = 0;
        caratAlt = 0;
        minCarat = 0;
        discountedTotal = 0;
        averagePricePerCarat = 0;
        minDiscount = 0;
        maxDiscount = 0;
        averagePrice = 0;
        resultCount = 0;
        cartCount = 0;
        inSelectionMode = false;
        // The lists are cleared before loadPage runs below, so the first page replaces the old
        // results instead of being added to them.
        selectedResults.clear();
        searchResults.clear();
        fetchedResults.clear();
        discounts.clear();
        allStoneCheckBox.setChecked(false);
        finalTotal = 0;
        averageDiscount = 0;
        minTable = 0;
        maxTable = 0;
        minRatio = 0;
        handlingAmount = 0;
        grandTotal = 0;
        discountableTotal = 0;
        totalAmount = 0;
        totalPercent = 0;
        commonAmountText.setText("$"+"0");
        commonPercentText.setText("0"+"%");
        bidCountText.setText("0");
        itemCountText.setText("0");
        bidCountLabel.setText(String.valueOf(selectedCount));
        discountAmountText.setText("0");
        payableText.setText("0");
        averagePriceText.setText("0");
        bidTotalText.setText("0");
        savingsText.setText("0");
        discountLayout.setVisibility(View.GONE);
        subtotalText.setText(appContext.getResources().getString(R.string.wvd));
        locationText.setText("$0");
        detailText.setText(appContext.getResources().getString(R.string.remainingToGet));
        finalPayableValue.setText("$0");
        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        payableText.setText("$"+"0");
        bidCountLabel.setText(String.valueOf(selectedCount));
        // minCarat and the other totals were just set to 0, so these branches normally write
        // "0.00" over the plain "0" set above. Math.abs shows only the size of the value.
        if(Double.isNaN(minCarat)) {
            discountAmountText.setText(0 + "");
        }else {
            discountAmountText.setText(priceFormat.format(Math.abs(minCarat)));
        }
        if(Double.isNaN(bidAmount)) {
            payableText.setText(0 + "");
        }else {
            payableText.setText(priceFormat.format(bidAmount));
        }
        // averagePrice was set to zero above, so this normally shows the zero value.
        if(Double.isNaN(averagePrice)) {
            averagePriceText.setText(0 + "");
        }else {
            averagePriceText.setText(priceFormat.format(averagePrice));
        }

        if(Double.isNaN(caratAlt)) {
            bidTotalText.setText(0 + "");
        }else {
            bidTotalText.setText(priceFormat.format(Math.abs((caratAlt))));
        }
        if(Double.isNaN(minDiscount)) {
            savingsText.setText(0 + "");
        } else {
            savingsText.setText(priceFormat.format(Math.abs((minDiscount))));
        }
        if(Double.isNaN(totalAmount)) {
            commonAmountText.setText("$"+ 0 + "");
        }else {
            // String.format uses the default locale, so a zero total appears as "$0.00" or with
            // that locale's decimal mark.
            commonAmountText.setText("$" +String.format("%.2f",totalAmount));
        }

        if(Double.isNaN(totalPercent)) {
            commonPercentText.setText(0 + "%");
        }else {
            commonPercentText.setText(String.format("%.2f",totalPercent)+ "%");
        }
        // show the tutorial only once
        if (PrefsStore.isSearchResultTutorial(appContext)) {
            // The flag is cleared before showTutorial, so the tutorial appears once even if
            // showing it leads back into resetTotals.
            PrefsStore.setSearchResultTutorial(appContext, false);
            showTutorial();
        }
        startPosition=0;
        // The true flag together with startPosition 0 requests the first page for the stored
        // searchParams.
        loadPage(searchParams, true);
        // Restores the action buttons. ImageView's int alpha runs from 0 to 255, so 255 makes them
        // fully opaque.
        addToCartIcon.setClickable(true);
        addToCartIcon.setAlpha(255);
        addButton2.setClickable(true);
        addButton2.setAlpha(255);
        addButton.setClickable(true);
        addButton.setAlpha(255);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context and root view go into static fields, where the dialogs and resetTotals read
        // them later.
        appContext = getActivity();
        divider = view;
        initViews(view);
        DialogHelper.setAppLocale(getActivity());
        // The shimmer placeholder is shown until the results view replaces it.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    /*
     * Binds a search-results screen's widgets and sets their first state from fields already set on
     * the fragment. initViews looks up each view from the inflated root and routes most taps to this
     * fragment's onClick. It reads the user's session values and registers for download-complete
     * broadcasts through the static appContext, which must be assigned first. Depending on searchType,
     * backSource and whether searchResults already holds items, it either resets paging and requests a
     * first page through loadPage, shows an empty state, or redraws the badge row, action-bar title
     * and bottom totals from cached fields. It ends by calling setupResultsList.
     */
    /**
     * Registered as the click listener for nearly every tappable view bound in initViews, so one
     * onClick implementation receives all of those taps.
     */

    /**
     * Returns the parsed Uri, or null if Uri.parse throws, so callers must check for null instead
     * of catching an exception.
     */
    protected Uri parseUri(String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception e) {
            e.printStackTrace(); // Logs error if parsing fails
            return null;
        }
    }

    TextView discountTitleText;
    TextView totalDiscountText, stoneCountText;
    LinearLayout totalPayableLayout;
    LinearLayout discountBar, clarityBar;
    private static ImageView thirdIcon, fourthIcon;
    ImageView moreImage, thumbnailG, thumbnailB;
    private SessionManager session;

    /**
     * Takes the inflated root view. appContext must be non-null, because the first statement uses
     * it.
     */
    public void initViews(View view) {
        // Initialize DownloadManager
        downloadManager = (DownloadManager) appContext.getSystemService(appContext.DOWNLOAD_SERVICE);
        // Registers downloadReceiver again on every call. Any ACTION_DOWNLOAD_COMPLETE broadcast
        // reaches it while it stays registered.
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
        clarityBar = view.findViewById(R.id.display_totalNew);
        bidCountLabel = view.findViewById(R.id.txtSelectedTermView);
        commonPercentText = view.findViewById(R.id.txtCommonFPer);
        commonAmountText = view.findViewById(R.id.txtCommonFAmount);
        editTermImage = view.findViewById(R.id.imgEditTermbottom);
        thumbnailG = view.findViewById(R.id.imgWvdBrekOut);
        editTermImage.setOnClickListener(this);
        thumbnailG.setOnClickListener(this);
        bidCountLabel.setOnClickListener(this);
        lockIcon = view.findViewById(R.id.imglockTerm);
        lockIcon.setOnClickListener(this);
        bidCountText = view.findViewById(R.id.txtOldPricePerCarat);
        itemCountText = view.findViewById(R.id.txtOldTotalDiscount);
        shippingCostText = view.findViewById(R.id.txtShippingCost);

        colorBar = view.findViewById(R.id.notifyLayout);
        saveSearchButton = view.findViewById(R.id.txtSaveSearchButton);
        saveSearchButton.setOnClickListener(this);

        loadingIndicator = new LoadingIndicator(appContext);
        discountLayout = view.findViewById(R.id.display_total2);
        discountBar = view.findViewById(R.id.remainingLayout);
        totalPayableLayout = view.findViewById(R.id.totalPayableLayout);
        discountText = view.findViewById(R.id.txtWDVTitle);
        discText = view.findViewById(R.id.txtWDVTotal);
        locationText = view.findViewById(R.id.txtTitleRemaining);
        finalPayableValue = view.findViewById(R.id.txtRemainingTotal);
        finalPayableLabel = view.findViewById(R.id.txtTotalPayableTitle);
        payableText = view.findViewById(R.id.txtTotalPayable);
        headerIcon = view.findViewById(R.id.imgWVDInfo);

        // The method reference sends taps to the same onClick as passing this would.
        headerIcon.setOnClickListener(this::onClick);
        bottomBar2 = view.findViewById(R.id.bottomUp2);

        confirmLayout = view.findViewById(R.id.confirmLayout);
        confirmCheckImage = view.findViewById(R.id.imgCheck);
        // cartIcon, confirmAddButton and confirmWishlistButton use the same ids as addToCartIcon,
        // addButton and thirdIcon further down. On the same root, findViewById returns the same
        // view, so each pair names one widget.
        cartIcon = view.findViewById(R.id.cart);
        confirmAddButton = view.findViewById(R.id.add);
        confirmWishlistButton = view.findViewById(R.id.wishlist);
        confirmCheckImage.setOnClickListener(this);
        if (lastRequestTag != null) {
            confirmLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the lastRequestTag check, so hideConfirmLayout wins when both apply.
        if (hideConfirmLayout) {
            confirmLayout.setVisibility(View.GONE);
        }
        // The no-argument Handler binds to the Looper of the calling thread, so this method has to
        // run on a thread that has one.
        handler = new Handler();

        badgeLayout = view.findViewById(R.id.topLinearLayout);
        arrivalText = view.findViewById(R.id.txtArrival);
        businessText = view.findViewById(R.id.txtBusiness);
        isInViewText = view.findViewById(R.id.txtisInView);
        twinText = view.findViewById(R.id.txtTwin);
        revisedText = view.findViewById(R.id.txtRevised);
        activeBidText = view.findViewById(R.id.txtActiveBid);

        // These four badges take clicks only when a search type is known. activeBidText is wired
        // further down regardless.
        if (searchType != null) {
            arrivalText.setOnClickListener(this);
            businessText.setOnClickListener(this);
            isInViewText.setOnClickListener(this);
            revisedText.setOnClickListener(this);
            twinText.setOnClickListener(this);
        }

        session = new SessionManager(appContext);
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");
        selectedType = user.get("idOfUser");
        // These values come from the session before any data is requested, so later requests can
        // use them.
        sortKey = user.get("email");

        rootLayout = view.findViewById(R.id.frame);

        savingsText = view.findViewById(R.id.txtTotalAll);
        bidTotalText = view.findViewById(R.id.txtPricePerCarat);
        averagePriceText = view.findViewById(R.id.txtTotalRapRate);
        noText = view.findViewById(R.id.txtTitleNo);
        subtotalText = view.findViewById(R.id.txtTitleTotalCarat);
        discountTitleText = view.findViewById(R.id.txtTitleTotalDiscount);
        discountTitleText.setOnClickListener(this);
        rapRateText = view.findViewById(R.id.txtTitleTotalRapRate);
        priceText = view.findViewById(R.id.txtTitlePricePerCarat);
        detailText = view.findViewById(R.id.txtTitleTotalAll);
        totalDiscountText = view.findViewById(R.id.txtTotalDiscount);
        discountAmountText = view.findViewById(R.id.txtTotalCarat);


        // numberLayout is static, so its click wiring follows the fragment that called initViews
        // most recently.
        numberLayout = view.findViewById(R.id.linearNumberLayout);
        numberLayout.setOnClickListener(this);
        stoneCountText = view.findViewById(R.id.txtNo);
        errorImage = view.findViewById(R.id.imgMore_300);
        emptyImage = view.findViewById(R.id.imgNoStoneFound);
        resultsRecycler = view.findViewById(R.id.serachresultrecylcer);
        noDataText = view.findViewById(R.id.txtNoFound);
        addToCartIcon = view.findViewById(R.id.cart);
        addButton = view.findViewById(R.id.add);
        thirdIcon = view.findViewById(R.id.wishlist);
        fourthIcon = view.findViewById(R.id.chkAll);
        moreImage = view.findViewById(R.id.imgMore);
        thumbnailB = view.findViewById(R.id.imgViewRequest);
        addButton2 = view.findViewById(R.id.imgAlvoRio);
        filterIcon = view.findViewById(R.id.imgqc);
        cartIcon2 = view.findViewById(R.id.imgDelete);
        allStoneCheckBox = view.findViewById(R.id.all_stone_check);
        // Selecting all or none first sets the flag on every item, then calls updateSelection for
        // each index with the same state. On an empty list the listener changes nothing.
        allStoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Select all checkboxes
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(true);
                        stoneAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Deselect all checkboxes
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(false);
                        stoneAdapter.notifyDataSetChanged();
                    }
                }

                // Apply the selection to each item
                for (int i = 0; i < searchResults.size(); i++) {
                    updateSelection(i, isChecked);
                }
            }
        });

        addToCartIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        thirdIcon.setOnClickListener(this);
        fourthIcon.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        thumbnailB.setOnClickListener(this);
        addButton2.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        cartIcon2.setOnClickListener(this);
        activeBidText.setOnClickListener(this);

        // Runs only after the first load. Each known backSource restores the matching list type
        // and turns off the back-arrow mode. Any other value leaves searchType as it was.
        if (!isFirstLoad2 && backSource != null) {
            if (backSource.equals("cartBack")) {
                ((MainActivity) appContext).setBackArrowMode(false);
                searchType = SearchType.CartStone;
            } else if (backSource.equals("wishListBack")) {
                ((MainActivity) appContext).setBackArrowMode(false);
                searchType = SearchType.WishListStone;
            } else if (backSource.equals("offerStoneBack")) {
                ((MainActivity) appContext).setBackArrowMode(false);
                searchType = SearchType.OfferDiscStone;
            }
        }

        // valueOf looks up the constant by name and throws IllegalArgumentException if no constant
        // matches. The null check comes first, so nothing is looked up when searchType is null.
        if (searchType != null && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
            // Once data has loaded, these four action icons are hidden for the search and
            // saved-search types.
            if (dataLoaded) {
                addToCartIcon.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                thirdIcon.setVisibility(View.GONE);
                thumbnailB.setVisibility(View.GONE);
            }
            // With nothing selected, the discount section is hidden and the three payable rows
            // show their titles with "$0".
            if (selectedCount == 0) {
                discountLayout.setVisibility(View.GONE);
                discountText.setText(appContext.getResources().getString(R.string.wvd));
                discText.setText("$0");

                locationText.setText(appContext.getResources().getString(R.string.remainingToGet));
                finalPayableValue.setText("$0");

                finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                payableText.setText("$0");
            }

            // Three cases. Empty results with non-empty params request a fresh first page. Params
            // present but empty show the empty-state image. Null params leave the views as they
            // are.
            if (searchResults.size() == 0) {
                if (searchParams != null) {
                    if (searchParams.length() > 0) {
                        // The stored filter, sort name and sort order are overwritten with empty
                        // strings, so a new search starts unfiltered and unsorted.
                        PrefsStore.setFilterName(appContext, "");
                        PrefsStore.setSortName(appContext, "");
                        PrefsStore.setShortOrder(appContext, "");
                        showResultCount();

                        // New list instances are created here, not cleared, so code still holding
                        // an old list keeps its contents.
                        searchResults = new ArrayList<>();
                        fetchedResults = new ArrayList<>();
                        selectedResults = new ArrayList<>();
                        try {
                            // If either put throws, the exception is printed and loadPage is not
                            // called.
                            searchParams.put("startPosition", startPosition);
                            searchParams.put("noOfRecords", pageSize);
                            loadPage(searchParams, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        shimmerLayout.stopShimmer();
                        // Shows the no-stone image and the colorBar notice, and hides the list,
                        // the error image and the placeholder.
                        errorImage.setVisibility(View.GONE);
                        resultsRecycler.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                        colorBar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Each flag reveals the shared badge row and its own badge, so several badges can
                // show together.
                if (hasMoreItems) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    businessText.setVisibility(View.VISIBLE);
                }
                if (bidConfirmed) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    twinText.setVisibility(View.VISIBLE);
                }
                if (discountApplied2) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    activeBidText.setVisibility(View.VISIBLE);
                }
                if (isCartMode) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    arrivalText.setVisibility(View.VISIBLE);
                }
                if (isHoldMode) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    revisedText.setVisibility(View.VISIBLE);
                }
                if (isWishlistAllowed) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    isInViewText.setVisibility(View.GONE);
                }

                // In selection mode the count comes from selectedResults, otherwise from
                // resultCount. For example, 12 results show the searchResults string followed by
                // "(12)".
                if (inSelectionMode) {
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                } else {
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
                }

                bottomBar2.setVisibility(View.VISIBLE);
                // The bottom bar is shown only when cached results exist, and its counts and
                // totals are redrawn from the fields, not recomputed.
                stoneCountText.setText(String.valueOf(selectedCount));
                if (Double.isNaN(minCarat)) {
                    discountAmountText.setText("0");
                } else
                    discountAmountText.setText(priceFormat.format(Math.abs(minCarat)));
                if (Double.isNaN(bidAmount))
                    totalDiscountText.setText("0");
                else
                    totalDiscountText.setText(priceFormat.format(bidAmount));
                if (Double.isNaN(averagePrice))
                    averagePriceText.setText("0");
                else
                    averagePriceText.setText(priceFormat.format(averagePrice));
                if (Double.isNaN(averagePricePerCarat)) {
                    bidTotalText.setText("0");
                } else
                    bidTotalText.setText(priceFormat.format(Math.abs(averagePricePerCarat)));
                if (Double.isNaN(minDiscount))
                    savingsText.setText("0");
                else
                    savingsText.setText(priceFormat.format(Math.abs(minDiscount)));

                // String.format with "%.2f" has no grouping, so a totalAmount of 1234.5 shows as
                // "$1234.50", and a totalPercent of 3.456 shows as "3.46%".
                if (Double.isNaN(totalAmount))
                    commonAmountText.setText("$0");
                else
                    commonAmountText.setText("$" + String.format("%.2f", totalAmount));
                if (Double.isNaN(totalPercent))
                    commonPercentText.setText("0%");
                else
                    commonPercentText.setText(String.format("%.2f", totalPercent) + "%");

                // The preference is cleared before the tutorial is shown, so it appears only once,
                // even if showTutorial fails.
                if (PrefsStore.isSearchResultTutorial(appContext)) {
                    PrefsStore.setSearchResultTutorial(appContext, false);
                    showTutorial();
                }
            }
        }

        // Called for every search type, after the branch above has set up the views.
        setupResultsList();
        // Only the plain search type gets the primary colour and the "^V" suffix on the count
        // title.
        if (searchType != null && searchType.equals(SearchType.valueOf("SearchStone"))) {
            stoneCountText.setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
            noText.setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
            noText.setText(appContext.getResources().getString(R.string.no) + "^V");
        }

        // Binds the shimmer placeholder from the same root view as the other widgets.
        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
    }

    /*
     * Shows a paged list of stone search results and handles every click on its action bar, tooltips
     * and filter chips through one onClick dispatcher. Bulk actions (offer, wishlist, cart, view
     * request, QC check, Excel, video) read the user's selection from discounts. They usually check
     * connectivity and a non-empty selection first, then take a separate dialog path when any selected
     * stone is in the lab. The breakdown tooltips format totals that other code stores in the double
     * fields and show them over anchor views. The filter chips keep six mutually exclusive flags in
     * step with boolean keys in searchParams, clear the loaded rows and call loadPage for a
     * fresh query.
     */
    /**
     * Clicks are routed here by view id, so every clickable view in the layout must register this
     * fragment as its listener and have a matching case below.
     */

    private boolean actionBarDisplayBinded = true;
    /**
     * Totals and percentages that the two breakdown tooltips read as they stand; the WVD tooltip
     * zeroes its own six fields first when discountableTotal is 0.
     */
    double taxAmount = 0;
    /**
     * Held so the last popup of each kind can be reached after it is shown; each show replaces the
     * earlier reference without dismissing it here.
     */
    PopupDialog wvdDialog, discountDialog, selectedTermDialog;

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        JSONObject jsonObject = new JSONObject();
        switch (v.getId()) {
            // Adds the selection to an offer: any lab stone sends the flow to the action dialog,
            // otherwise the offer screen is opened with the current selection and list state.
            case R.id.add: //add to offer list
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        boolean isLabExists = false;
                        // Stops at the first lab stone, since only whether one exists matters
                        // here; the later branches walk the whole list because they also build the
                        // id array.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                isLabExists = true;
                                break;
                            }
                        }
                        if (isLabExists) {
                            JSONObject offerObj = new JSONObject();
                            ArrayList<Discount> arrayList = new ArrayList<>();
                            // The lab path passes a fresh empty JSON object and an empty list, not
                            // the selection, to showActionDialog.
                            showActionDialog("offerSend", offerObj, arrayList);
                        } else {
                            // The class name serves as the back-stack entry name, so this
                            // transaction can be told apart from others by name.
                            String backStateName = OfferDiscountFragment2.class.getName();
                            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.content_frame,
                                    new OfferDiscountFragment2(dataLoaded,
                                            discounts, resultCount, inSelectionMode,BidType2.searchResult));
                            fragmentTransaction.addToBackStack(backStateName);
                            fragmentTransaction.commit();
                            ((MainActivity) appContext).setBackArrowMode(true);
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    DialogHelper.showErrorMessage(getActivity(), appContext.getString(R.string.connection_off));
                }
                break;
            case R.id.txtTitleTotalDiscount:
                // Term benefit percentage: stays 0 when bidTerms or its sale type value is null; a
                // value that is not a number makes parseDouble throw NumberFormatException, which
                // this branch does not catch.
                double term = 0;
                if (bidTerms != null) {
                    if (bidTerms.getSaleTYPEVALUE() != null) {
                        term = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                    } else {
                        term = 0;
                    }
                }
                // Rounds discountedTotal to two decimals by formatting and parsing it back, e.g.
                // 900.456 becomes 900.46.
                double totalper = Double.valueOf(measureFormat.format(discountedTotal));
                double calc = (caratAlt - totalper);
                // Blind-adjusted share: with caratAlt 1000 and totalper 900.46, calc is 99.54,
                // avgPrice 0.09954 and adjustedPercent 9.954, shown as "9.95%".
                double avgPrice = calc / caratAlt;
                double adjustedPercent = (avgPrice) * 100;
                // When caratAlt and calc are both 0 the division gives NaN, which is shown as 0;
                // only NaN is replaced here.
                if (Double.isNaN(adjustedPercent)) {
                    adjustedPercent = 0;
                }
                String headerInfo = appContext.getResources().getString(R.string.discountBreakout) + "\n";
                String averagePriceLine = "\n" + appContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", averagePrice);
                String bidsAmount = "\n" + appContext.getResources().getString(R.string.discTitle) + String.format("%.2f", bidAmount) + "%";
                String adjpct = "\n" + appContext.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", adjustedPercent) + "%";
                String termsBenefit = "\n" + appContext.getResources().getString(R.string.termsBenifit) + String.format("%.2f", term) + "%";
                // deductWvdPercent is joined without String.format, so it prints in Double's
                // default form rather than with two decimals.
                String discaountSlab = "\n" + appContext.getResources().getString(R.string.wvdTitle) + deductWvdPercent + "%";
                String total = "\n" + appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", totalPercent) + "%";
                // The lines are joined in this order: header, average price, discount, adjusted
                // share, term benefit, WVD and final percentage; each piece after the header
                // starts with its own line break.
                String finalText = headerInfo + averagePriceLine + bidsAmount + adjpct + termsBenefit + discaountSlab + total;
                // The popup is anchored to discText rather than to the clicked view, so it appears
                // over the discount text whichever view triggered the case.
                PopupDialog discountTooltip = new PopupDialog.Builder(appContext)
                        .anchorView(discText)
                        .text(finalText)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                discountTooltip.show();
                discountDialog = discountTooltip;
                break;
            case R.id.txtSelectedTermView:
                // Without bid terms nothing is shown, since the message needs the selected sale
                // type.
                if (bidTerms != null) {
                    String selectedTermText = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + bidTerms.getSaleTYPE();
                    PopupDialog termTooltip = new PopupDialog.Builder(appContext)
                            .anchorView(v)
                            .text(selectedTermText)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    termTooltip.show();
                    selectedTermDialog = termTooltip;
                }
                break;

            case R.id.imgAlvoRio:
                // Both counters are zeroed before checkHoldLimit runs, so each tap starts from
                // zero.
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    filterCount = 0;
                    alvoRioTo = 0;
                    checkHoldLimit();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgViewRequest:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        // Request body: userId plus listOfJsonObject, an array of {"pktMasterId":
                        // id} objects, one per selected stone in selection order.
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isLabExists = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isLabExists = true;
                                }
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(itemJson);
                            }
                            // Always true here because the selection was checked to be non-empty,
                            // so listOfJsonObject is always sent.
                            if (jsonArray.length() > 0) {
                                requestJson.put("listOfJsonObject", jsonArray);
                            }
                            // Lab stones get the separate view-request dialog; otherwise the
                            // request goes straight on to loadDeliveryOptions with the same body.
                            if (isLabExists) {
                                showViewRequestDialog(requestJson);
                            } else {
                                loadDeliveryOptions(requestJson);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        // Builds the same userId plus pktMasterId body as the view-request branch,
                        // but only the lab path uses it; the non-lab path passes the discounts
                        // list to showWishListDialog.
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isLabExists = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isLabExists = true;
                                }
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(itemJson);
                            }
                            if (jsonArray.length() > 0) {
                                requestJson.put("listOfJsonObject", jsonArray);
                            }
                            if (isLabExists) {
                                // Unlike the offer and cart branches, the lab path here passes the
                                // real selection to showActionDialog.
                                showActionDialog("addToWishList", requestJson, discounts);
                            } else {
                                DialogHelper.showWishListDialog(getActivity(), discounts, userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    DialogHelper.showErrorMessage(getActivity(), appContext.getString(R.string.connection_off));
                }
                break;
            case R.id.cart: //add to cart
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        // Same body shape as the wishlist branch; the non-lab path hands it to
                        // showAddToCartDialog for confirmation before anything is added.
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isLabExists = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isLabExists = true;
                                }
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(itemJson);
                            }
                            if (jsonArray.length() > 0) {
                                requestJson.put("listOfJsonObject", jsonArray);
                            }
                            if (isLabExists) {
                                // The lab path passes an empty list with the built body, so the
                                // selection reaches showActionDialog only through requestJson.
                                ArrayList<Discount> arrayList = new ArrayList<>();
                                showActionDialog("addToCart", requestJson, arrayList);
                            } else {
                                showAddToCartDialog(requestJson);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    DialogHelper.showErrorMessage(getActivity(), appContext.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.imgEditTermbottom:
                showTermTypeDialog();
                break;
            case R.id.imgWvdBrekOut:
                // With nothing discountable, all WVD figures are zeroed so the popup shows zeros
                // instead of values left from an earlier selection.
                if(discountableTotal==0){
                    deductWvdPercent = 0;
                    wvdPercent =0;
                    wvdAmount=0;
                    minPrice = 0;
                    remainingPercent = 0;
                    taxAmount = 0;
                }
                // Eligible WVD is that slab percentage of the discountable total, e.g. 10000 at 2%
                // gives 200; with a total WVD of 250 the additional part is |250 - 200| = 50.
                double percentage = (discountableTotal * (wvdPercent / 100));
                // The absolute value is taken twice, so the additional amount is always shown as
                // positive even when the eligible part is larger than wvdAmount.
                double amt = wvdAmount - (Math.abs(percentage));
                String ss = appContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                String ssw = "\n" + appContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", taxAmount);
                String ssd = "\n" + appContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", wvdPercent) + "%";
                String ssas = "\n" + appContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", percentage);
                String ssasas = "\n" + appContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", (Math.abs(amt)));
                // wvdAmount is joined unformatted while the percentage below uses four decimals,
                // so the two lines differ in precision.
                String ssasasd = "\n" + appContext.getResources().getString(R.string.totalWvd) + " $" + wvdAmount;
                String ssasasf = "\n" + appContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", deductWvdPercent) + "%";
                String wvdText = ss + ssw + ssd + ssas + ssasas + ssasasd + ssasasf;
                PopupDialog wvdTooltip = new PopupDialog.Builder(appContext)
                        .anchorView(thumbnailG)
                        .text(wvdText)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                wvdDialog = wvdTooltip;
                wvdTooltip.show();
                break;
            case R.id.txtSaveSearchButton:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    // Network is checked before the save-search dialog opens, because saving needs
                    // the server.
                    showSaveSearchDialog("saveSearch");
                } else {
                    DialogHelper.showErrorMessage(getActivity(), appContext.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.imgqc:
                // Unlike the other bulk actions, the QC branch does not check connectivity before
                // building its request.
                if (discounts.size() > 0) {
                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        JSONArray serialArray = new JSONArray();
                        // Fills two arrays in one pass: id objects for the request and serial
                        // numbers for the log text passed to postOtherData.
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject itemJson = new JSONObject();
                            itemJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                            serialArray.put(discounts.get(i).getSerialNo());
                            jsonArray.put(itemJson);
                        }
                        // The serial array is joined through JSONArray.toString, so the text holds
                        // a bracketed JSON list such as ["A1","B2"].
                        String dataText = "StoneID :" + serialArray + "  Added in QC check";
                        // The log text is posted before the QC request is made, so it goes out
                        // even if confirmQualityCheck fails.
                        postOtherData(dataText);
                        if (jsonArray.length() > 0) {
                            requestJson.put("listOfJsonObject", jsonArray);
                            DialogHelper.confirmQualityCheck(getActivity(), requestJson);
                        } else {
                            Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtActiveBid:
                // Every filter chip first clears the other five flags, so at most one filter is
                // on; only this chip's own flag is read to decide whether to switch it on or off.
                discountApplied = false;
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasMoreItems = false;
                isBidTermsApplied = false;
                // Switching on: drops loaded rows and recycled views and installs a new layout
                // manager, so the reload starts empty and scrolled to the top.
                if (!hasLabItems) {
                    hasLabItems = true;
                    startPosition = 0;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        // This chip sets isRegularStone to false, and the other filter keys are
                        // removed so only this filter applies to the query.
                        searchParams.put("isRegularStone", false);
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                } else {
                    hasLabItems = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    // Paging is reset on this path too, so the unfiltered list reloads from
                    // offset 0 with 50 rows.
                    startPosition = 0;
                    pageSize = 50;
                    try {
                        searchParams.put("isRegularStone", true);
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isInViewFilter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                    showResultCount();
                }
                break;
            case R.id.txtisInView:
                // The add button is hidden while this filter is on and shown again only on its off
                // path.
                addButton2.setVisibility(View.GONE);
                discountApplied = false;
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasMoreItems = false;
                hasLabItems = false;
                // isBidTermsApplied acts as this chip's on/off flag; switching it on sends
                // isInViewFilter true and removes isRegularStone.
                if (!isBidTermsApplied) {
                    isBidTermsApplied = true;
                    startPosition = 0;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.put("isInViewFilter", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                } else {
                    // Off path: removes every filter key, including isRegularStone, resets paging
                    // and makes the add button visible again.
                    isBidTermsApplied = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    addButton2.setVisibility(View.VISIBLE);
                    startPosition = 0;
                    pageSize = 50;
                    try {
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isInViewFilter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                    showResultCount();
                }
                break;
            case R.id.txtArrival:
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasMoreItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // discountApplied acts as this chip's flag. Example: if the revised chip was on,
                // tapping this one first sets isFirstLoad false and then puts isNewArrivalFilter
                // while removing isRevisedPriceFilter, so the filters switch in one tap.
                if (!discountApplied) {
                    discountApplied = true;
                    startPosition = 0;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.put("isNewArrivalFilter", true);
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                } else {
                    discountApplied = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    // These remove calls sit outside a try block because JSONObject.remove
                    // declares no checked exception.
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    loadPage(searchParams, true);
                    showResultCount();
                }
                break;
            case R.id.txtRevised:
                hasAlvoRioItems = false;
                discountApplied = false;
                hasMoreItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // isFirstLoad acts as this chip's flag; switching on sends isRevisedPriceFilter
                // true and removes every other filter key.
                if (!isFirstLoad) {
                    isFirstLoad = true;
                    startPosition = 0;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.put("isRevisedPriceFilter", true);
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                } else {
                    isFirstLoad = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    loadPage(searchParams, true);
                    showResultCount();
                }
                break;
            case R.id.txtBusiness:
                discountApplied = false;
                isFirstLoad = false;
                hasMoreItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // hasAlvoRioItems acts as this chip's flag; note it puts isAvailableOnly as
                // false, not true, while it is on.
                if (!hasAlvoRioItems) {
                    hasAlvoRioItems = true;
                    startPosition = 0;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.put("isAvailableOnly", false);
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                } else {
                    hasAlvoRioItems = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    loadPage(searchParams, true);
                    showResultCount();
                }
                break;
            case R.id.txtTwin:
                discountApplied = false;
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // hasMoreItems acts as this chip's flag; switching on sends isTwinStoneFilter true
                // and removes every other filter key.
                if (!hasMoreItems) {
                    hasMoreItems = true;
                    startPosition = 0;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.put("isTwinStoneFilter", true);
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadPage(searchParams, true);
                } else {
                    hasMoreItems = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    loadPage(searchParams, true);
                    showResultCount();
                }
                break;
            case R.id.imglockTerm:
                // Shows a fixed message over the lock icon; it needs no network or selection and
                // keeps no reference to the popup.
                PopupDialog tooltip = new PopupDialog.Builder(appContext)
                        .anchorView(lockIcon)
                        .text(appContext.getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
                break;
            case R.id.imgMore:
                // The menu is built fresh on each tap and anchored to moreImage; the listener
                // below reads discounts when an item is chosen, not when the menu opens.
                PopupMenu popup = new PopupMenu(appContext, moreImage);
                popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_excel:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        JSONObject requestJson = new JSONObject();
                                        try {
                                            requestJson.put("userId", userId);
                                            JSONArray jsonArray = new JSONArray();
                                            // The Excel request sends plain ids under
                                            // listOfStrings rather than the pktMasterId objects
                                            // used by the other actions.
                                            for (int i = 0; i < discounts.size(); i++) {
                                                jsonArray.put(discounts.get(i).getPktMasterId());
                                            }
                                            if (jsonArray.length() > 0) {
                                                requestJson.put("listOfStrings", jsonArray);
                                            }
                                            DialogHelper.postWithJsonErrorToast(getActivity(), requestJson);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    DialogHelper.showErrorMessage(getActivity(), appContext.getString(R.string.connection_off));
                                }
                                break;
                            case R.id.action_vid_download:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        String title = null;
                                        // At most five stones may be chosen for video download;
                                        // six or more only shows the maxsizeVideo message.
                                        if (discounts.size() > 5) {
                                            title = appContext.getString(R.string.maxsizeVideo);
                                            Snackbar.make(rootLayout, title, Snackbar.LENGTH_SHORT).show();
                                        } else {
                                            // Runtime permissions exist from API 23; when they are
                                            // missing this branch requests them and does not call
                                            // showDownloadOptions itself, while on older versions
                                            // the options open at once.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(getActivity());
                                                if (!permissionHelper.hasAllPermissions()) {
                                                    permissionHelper.setActivity(getActivity());
                                                    permissionHelper.checkAndRequestPermissions();
                                                } else {
                                                    showDownloadOptions();
                                                }
                                            } else {
                                                showDownloadOptions();
                                            }
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    DialogHelper.showErrorMessage(getActivity(), appContext.getString(R.string.connection_off));
                                }
                                break;
                        }
                        // Returns false for every item, so the click is reported to PopupMenu as
                        // not consumed even after an action runs.
                        return false;
                    }
                });

                popup.show();
                break;
            case R.id.linearNumberLayout:
                // The order toggle works only for the SearchStone type; any other non-null type
                // just resets the label text and colours, and a null type does nothing.
                if (this.searchType != null) {
                    if (this.searchType.equals(SearchType.valueOf("SearchStone"))) {
                        bidCountLabel.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                        noText.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                        // Reordering needs a selection; the loaded rows and recycled views are
                        // cleared and the adapter's m() is called before RefreshResultsTask
                        // reloads.
                        if (selectedResults.size() > 0) {
                            searchResults.clear();
                            resultsRecycler.getRecycledViewPool().clear();
                            layoutManager = new LinearLayoutManager(appContext);
                            resultsRecycler.setLayoutManager(layoutManager);
                            stoneAdapter.notifyDataSetChanged();
                            // Each tap flips inSelectionMode and changes the label suffix to show
                            // the new mode before the task starts, so the two always stay in step.
                            if (!inSelectionMode) {
                                noText.setText(appContext.getResources().getString(R.string.no) + "V^");
                                inSelectionMode = true;
                                new RefreshResultsTask().execute();
                            } else {
                                noText.setText(appContext.getResources().getString(R.string.no) + "^V");
                                inSelectionMode = false;
                                new RefreshResultsTask().execute();
                            }
                        } else {
                            DialogHelper.showErrorMessage(getActivity(), appContext.getResources().getString(R.string.select_one_stone));
                        }
                    } else {
                        bidCountLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        noText.setTextColor(appContext.getResources().getColor(R.color.txt_title));
                        noText.setText(appContext.getResources().getString(R.string.no));
                    }
                }
                break;
        }
    }

    /*
     * Shows a paged list of stone search results and rebuilds that list when the device configuration
     * changes. On a configuration change the header labels are reloaded from resources and paging and
     * selection state are reset. For the SearchStone and saveStone search types with non-empty search
     * parameters, the stored filter and sort preferences are then emptied and the first page is
     * requested through loadPage. RefreshResultsTask refills searchResults after a short pause, taking
     * either the selected results or the fetched results, and updates the count and action bar title
     * to match. Every step reads the static appContext assigned in x0, so x0 must run first.
     */
    /**
     * Keeps three result lists: searchResults is the list the refresh refills, fetchedResults holds
     * the stones fetched for the search, and selectedResults holds the picked ones, so the refresh can
     * switch between them without fetching again.
     */

    TextView totalTv;
    private HashMap<String, String> filter = new HashMap<>();
    private boolean isFlag = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Labels are re-read so they match the resources of the new configuration.
        shippingCostText.setText(appContext.getResources().getString(R.string.shippingCost));
        noText.setText(appContext.getResources().getString(R.string.no));
        discountText.setText(appContext.getResources().getString(R.string.t_cts));
        discText.setText(appContext.getResources().getString(R.string.disc));
        rapRateText.setText(appContext.getResources().getString(R.string.rapRate));
        priceText.setText(appContext.getResources().getString(R.string.price_cts));
        detailText.setText(appContext.getResources().getString(R.string.totalTilte));
        noDataText.setText(appContext.getResources().getString(R.string.stone_not_found));
        showResultCount();
        // Paging restarts at record 0 and all three lists and the adapter's selected id sets are
        // emptied, so the reload starts with no stale rows or selection.
        startPosition = 0;
        cartCount = 0;
        searchResults.clear();
        selectedResults.clear();
        fetchedResults.clear();
        stoneAdapter.selectedPktIds.clear();
        stoneAdapter.selectedSearchIds.clear();

        if (searchType != null) {
            // Only these two search types reload from the server; any other type just refreshes
            // the count.
            if (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone"))) {
                if (searchResults.size() == 0) {
                    if (searchParams != null) {
                        if (searchParams.length() > 0) {
                            // The stored filter name, sort name and sort order are set to empty
                            // before the reload.
                            PrefsStore.setFilterName(appContext, "");
                            PrefsStore.setSortName(appContext, "");
                            PrefsStore.setShortOrder(appContext, "");
                            showResultCount();

                            try {
                                // The paging keys are put into the same searchParams object and
                                // replace any earlier values; a JSONException here means no page
                                // is requested.
                                searchParams.put("startPosition", startPosition);
                                searchParams.put("noOfRecords", pageSize);
                                loadPage(searchParams, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Empty search parameters show the empty image and colour bar and hide
                            // the error image, list and shimmer.
                            shimmerLayout.stopShimmer();
                            errorImage.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                            colorBar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (inSelectionMode) {
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                    } else {
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
                    }
                    bottomBar2.setVisibility(View.VISIBLE);
                    // The flag is cleared before showTutorial runs, so the tutorial is shown at
                    // most once.
                    if (PrefsStore.isSearchResultTutorial(appContext)) {
                        PrefsStore.setSearchResultTutorial(appContext, false);
                        showTutorial();
                    }
                }
            } else {
                showResultCount();
            }
        }

        // Load-more events from this listener go to loadMoreStones; onHide and onShow do nothing.
        resultsRecycler.clearOnScrollListeners();
        resultsRecycler.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMoreStones();
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        });


        // The superclass call comes after the list has been rebuilt.
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Captured before the superclass call, so appContext is set before anything else in this
        // fragment reads it.
        appContext = getActivity();
        super.onCreate(savedInstanceState);
    }


    // Waits briefly, then refills the list on the UI thread.
    private class RefreshResultsTask extends AsyncTask<Void, Void, Void> {


        /**
         * The 600 ms pause runs on the background thread; an interruption is only logged, and the
         * refill still goes ahead.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogHelper.showProgressDialog(getActivity());
                        if (headerLayout != null) {
                            headerLayout.setVisibility(View.GONE);
                        }
                        if (bottomBar!=null)
                        {
                            bottomBar.setVisibility(View.GONE);
                        }
                       // In selection mode the count and title follow the selection, so 3 selected
                       // stones give a title ending in (3) and those 3 are appended to
                       // searchResults.
                       if (inSelectionMode) {
                            resultCount = selectedResults.size();
                            showResultCount();
                            UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                            // addAll appends, so searchResults must already be cleared or the rows
                            // would appear twice.
                            searchResults.addAll(selectedResults);
                            stoneAdapter.notifyDataSetChanged();
                            stoneAdapter.notifyItemRangeChanged(0, searchResults.size());
                        } else {
                            // Outside selection mode the full total from resultCount2 is restored
                            // and the fetched stones are appended.
                            resultCount = resultCount2;
                            showResultCount();
                            UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount2 + ")");
                            searchResults.addAll(fetchedResults);
                            // This listener also hides the shimmer after each loadMoreStones call.
                            resultsRecycler.clearOnScrollListeners();
                            resultsRecycler.addOnScrollListener(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreStones();
                                    shimmerLayout.setVisibility(View.GONE);
                                    shimmerLayout.stopShimmer();
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onShow() {
                                }
                            });
                            stoneAdapter.notifyDataSetChanged();
                            stoneAdapter.notifyItemRangeChanged(0, searchResults.size());
                        }
                        DialogHelper.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the progress dialog even if the UI block failed before its own dismiss.
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the UI thread before the background pause begins.
            DialogHelper.showProgressDialog(getActivity());
        }
    }


}
