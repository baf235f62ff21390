/*
 * Shows a list of searched stones with a selection footer, and handles confirm, e-bid, short-hold
 * and delete actions on them. bindViews must run first, with context already set, because it
 * creates the session and reads the user id from it. Each action opens a non-cancelable dialog
 * whose positive button calls a network helper; on a server status of 200 the list is reset or the
 * screen moves on to a StoneListFragment. searchResults, selectedDiscounts and the static
 * defaultTerms and allSelected flags are shared by the dialogs, the select-all checkbox and the
 * two broadcast receivers, and recalculateTotals folds selectedDiscounts into a single commission
 * figure.
 */
/*
 * A fragment that shows stone search results and routes every toolbar and header tap through one
 * click dispatcher. Filter labels work as exclusive toggles: each tap rewrites flags in
 * customParams, clears the list and calls reloadResults. Selection actions read selectedDiscounts,
 * build JSON payloads keyed by pktMasterId and pass them to dialogs or request methods. The info
 * icons build popups from price and discount fields that are filled elsewhere in the class. Two
 * broadcast receivers let outside code deliver a bid id or force a reload.
 */
/*
 * Lists stones for a bid or revised-price search and lets the user place, change or delete bids on
 * them. Local broadcasts drive most of the screen: each receiver reads an item position from its
 * Intent, looks the stone up in searchResults, and then opens a dialog, opens a detail screen or
 * makes a network call. Filter broadcasts clear the lists, store the filter and reload through
 * resetList and a rebuilt RecyclerView, while searchType picks which loader and title apply.
 * Server calls go through JsonApi with a ResponseCallback and treat status 200 as success. On
 * success they either reset the list or recompute totals from the matching cached bid terms, and
 * static fields hold terms and filter flags shared by every instance.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import app.callback.ResponseCallback;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.CompoundButton;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import app.util.TooltipAnimation;
import app.model.SearchType;
import android.content.DialogInterface;
import android.net.Uri;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import app.action.TimeSelectionDialog;
import app.util.Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.Arrays;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.filter.DiamondFilterSheet;
import app.filter.FilterBottomSheet;
import android.os.Build;
import androidx.appcompat.widget.PopupMenu;
import app.util.PermissionHelper3;
import app.action.ActionDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Handles clicks and back presses for MainActivity; the receivers below are fields created with
 * the fragment, one per broadcast action, each dispatching into this fragment's lists and dialogs.
 *
 * Also takes the back press through MainActivity.BackPressHandler, so that back first clears an
 * active saved filter before the screen is left.
 *
 * Receives clicks and content callbacks from MainActivity. It shares term data with other code
 * through its public static lists.
 *
 * The parsing code below calls methods on the view fields directly, so they must already be bound
 * when a response arrives or those calls fail.
 *
 * The fragment acts as its own View.OnClickListener and as a MainActivity.BackPressHandler, so it
 * must supply the callback methods of both interfaces.
 *
 * bindViews registers this fragment as the click listener on the lock-term image. It also
 * implements MainActivity's back-press contract.
 *
 * Acts as its own click listener and as a MainActivity.ContentListener. Its state comes from
 * server replies and from broadcasts delivered to the three public receivers below.
 *
 * Handles clicks for every view wired in bindClickListeners, and is also registered as the
 * activity's back-press handler.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    public static final String TAG = "d0";
    /**
     * Searched by term name and days in sendDiscountRequest to find the extra discount, so it must
     * be filled before that request succeeds.
     *
     * Shared by every instance. showTermDaysDialog reads it by category name, so it must be
     * non-null before that dialog opens because size() is called on it directly.
     *
     * Replaced by loadTypeNames only when the server returns a non-empty data list; an empty or
     * missing list leaves the previous value in place.
     */
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    /**
     * The apply-filter receiver clears this after it reloads; being static, every instance of the
     * fragment sees the same value.
     *
     * Works as a gate in the filter menu handler: while it is true, a new filter sheet is not
     * opened. It also switches the filter and sort icons to their selected form.
     *
     * Static, so every instance of this fragment shares one value.
     *
     * Static, so the flag is shared by every instance of this fragment.
     */
    public static boolean filterChanged = false;
    /**
     * The filter receiver sets this back to false before it clears and reloads the list.
     *
     * Cleared at the start of every onResume.
     */
    public static boolean isReloadPending = false;
    /**
     * Hold duration choices; holdDuration starts at the first of them.
     *
     * Every entry is a number, one space and a unit, which is what the bidTime split in the submit
     * handler relies on to get exactly two parts.
     *
     * Hold durations offered to the user, in the order the user sees them.
     */
    private static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    /**
     * Default terms for new bids; when both this and defaultTermsDays are empty, placing an offer
     * opens the terms dialog instead of sending anything.
     *
     * Static, so one value is shared by all instances of the fragment in the process and outlives
     * any single instance.
     *
     * Static, so it is shared by every instance of the fragment; sendAlvoRio refuses to post
     * while it is null.
     */
    public static String defaultTerms = "";
    public static String defaultTermsDays = "";
    /**
     * Static and public, so its value survives across fragment instances and can be read or
     * changed outside this class.
     *
     * Set true by loadTerms only when both default terms are non-empty, and reset to false only
     * when that request fails. An empty-terms success leaves the old value.
     */
    public static boolean allSelected = false;
    /**
     * fetchAdditionalDiscount searches this list and takes the first entry whose type name and
     * type days both match, ignoring case.
     *
     * Read only by showSaleTermsDialog. Each entry's sale type code travels with its dialog item,
     * so a choice needs no index lookup into this list.
     *
     * Static list that loadBidTerms clears and then refills with only the terms whose
     * getWebIsBidScr() is true. Duplicates are kept here, unlike in typeNames.
     */
    public static List<BidTermsData> bidTermsCache = new ArrayList<>();
    ImageView closeIcon;
    /**
     * Holds the id of the most recently enqueued download; each enqueue in the download dialog
     * overwrites it.
     */
    long countdownStart;
    ImageView actionIconLeft;
    TextView remainingText;
    TextView percentText;
    TextView amountText;
    JSONObject requestBody;
    TextView offerText;
    CountDownTimer countdownTimer;
    TextView finalPayableText;
    TextView payableText;
    SessionManager priceCalculator;
    TextView countText;
    /**
     * Appended to the change-terms URL, put in new-bid payloads and passed to the wish-list
     * dialog.
     *
     * Taken from the session's user details under the "uId" key when bindViews runs; it stays null
     * until then.
     */
    String userId;
    TextView remainingLabelView;
    /**
     * Last raw filter string received by filterReceiver.
     */
    String activeFilterValue;
    TextView payableLabelText;
    public Dialog searchDialog;
    TextView discountAnchor;
    TextView finalPayableLabelView;
    /**
     * The three popup dialogs are dismissed in onPause if they are showing, so no dialog window
     * stays attached while the fragment is paused.
     */
    PopupDialog firstRequest;
    TextView extraTotalView;
    PopupDialog discountDialog;
    TextView countText2;
    PopupDialog termsDialog;
    TextView priceLabelView;
    TextView netValueText;
    /**
     * Set from the first row's finalDiscountPercentage and drawn into caratCountView, both at
     * parse time and by updateSummary.
     */
    double discountPercent = 0.0;
    TextView closeText;
    TextView selectedTermText;
    /**
     * Shown in place of resultsList only when the very first page comes back with no content.
     *
     * Shown only when a page comes back with an empty content array while no results have been
     * collected yet; hidden again once a page has items.
     */
    TextView emptyLabel;
    /**
     * Shows the finalDiscountPercentage of the first parsed item, so 12.5 appears as "12.50".
     */
    TextView caratCountView;
    /**
     * Shows the finalTCTS of the first parsed item, formatted with two decimals.
     *
     * caratTotalView shows finalTcts or totalCarats, caratCountView discountPercent, marginText
     * finalRapRate or avgRapPrice, netValueText finalPrice and closeText finalTotal.
     */
    TextView caratTotalView;
    /*UI parameters
     * */
    /*UI parameters
     * */
    /**
     * Hidden as soon as any item reports isInViewing.
     */
    TextView colorText;
    TextView certText;
    TextView titleTotalCaratText;
    TextView titleTotalAllText;
    JSONObject filterParams;
    TextView discountLabelText;
    TextView discountValueText;
    /**
     * Passed as is to every FilterBottomSheet created by the sort menu item.
     *
     * Holds the parsed reply of the last loadStones call, whatever bidType was.
     */
    private JSONObject deleteRequest;
    TextView termsLabelText;
    TextView termsValueText;
    CheckBox selectAllBox;
    LinearLayout actionLayout;
    LinearLayout bottomLayout;
    LinearLayout remainingLayout;
    LinearLayout discountLayout;
    LinearLayout summaryLayout;
    LinearLayout bottomUpLayout;
    /**
     * Hidden when the my-bid view is turned on and shown again when it is turned off.
     *
     * Holds the badge labels and is shown as soon as any item sets a twin, hold, eBid,
     * new-arrival, revised or in-viewing flag.
     *
     * Container for the twin, new-arrival and revised labels; it is made visible as soon as any
     * item on a page carries one of those markers or is in viewing.
     */
    RelativeLayout badgeLayout;
    /**
     * Parent view for the "select one stone" snackbars shown by the selection actions.
     *
     * The container the volume-discount tooltip is drawn into, so it must be bound before the
     * tooltip is shown.
     */
    RelativeLayout snackbarParent;
    TextView totalCaratText;
    MenuItem filterMenuItem;
    //region Fields
    /**
     * Used for every toast and resource lookup; receivers reach it as BidFragment.this.context
     * because their own Context parameter shadows the field.
     *
     * Assigned from q() in onViewCreated and used by almost every method afterwards, so receivers
     * and menu handlers assume the view has already been created.
     *
     * Used for the server-message toast when the response status is not 200.
     *
     * Used for the Toasts, the LinearLayoutManager and the EBidAdapter built in
     * handleSearchResponse, so it needs to be set before a response is handled.
     *
     * Used for resources, toasts and dialogs in almost every method, so it must be non-null before
     * parsing, summary drawing or dialogs start.
     */
    private Context context;
    TextView totalAmountText;
    MenuItem sortMenuItem;
    /**
     * Made visible and the empty label hidden as soon as a page has at least one row.
     */
    RecyclerView resultsList;
    TextView avgDiscountText;
    MenuItem searchMenuItem;
    ImageView actionIconMiddle;
    TextView pricePerCaratText;
    MenuItem demandMenuItem;
    ImageView actionIconRight;
    /**
     * Hidden as soon as a page yields rows or the first page turns out empty.
     */
    ShimmerFrameLayout shimmerLayout;
    ImageView headerImage;
    Button bidButton;
    /**
     * Set to the cached terms entry that matched in fetchAdditionalDiscount; the offer receiver
     * declares a local double of the same name that shadows it.
     *
     * May be null. When it is null the selected-term popup is skipped and the terms benefit in the
     * discount breakdown shows 0.
     *
     * Replaced by a new object on every status-200 terms response. While it is null, submitting
     * the hold dialog does not go on to showAlvoRioDialog.
     */
    private BidTermsData bidTerms;
    ImageView backIcon;
    Button addButton;
    ImageView filterIcon;
    Fragment searchFragment;
    ImageView moreIcon;
    /**
     * Each setupRecyclerView call builds a new one, so a new filter always gets a new adapter.
     */
    StoneDetailAdapter adapter;
    ImageView deleteImage;
    // ── Adapters ──
    EBidAdapter bidAdapter;
    ImageView moreImage;
    Handler handler;
    ImageView infoIcon;
    ImageView stoneImage;
    LinearLayoutManager layoutManager;
    ImageView shareIcon;
    DownloadManager downloadManager;
    /**
     * Becomes the headline text of the volume-discount tooltip; it starts empty.
     *
     * Default text for the time-selection sheet; showViewRequestSheet overwrites it with the
     * server's viewReq value when one is returned, and otherwise passes the previous value on.
     */
    String searchText = "";
    /**
     * Overwritten with the response's path on every status-200 response, before the items are
     * parsed.
     */
    String currentUrl = "";
    /**
     * Starts at the first entry of durationOptions.
     *
     * Holds the wheel's current choice in the form "<number> <unit>". showHoldDialog resets it to
     * "30 minutes" on every open, so an earlier pick never carries over to a new dialog.
     */
    String holdDuration = "30 minutes";
    String viewRequest = "";
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    /**
     * The volume-discount tooltip opens only when this list is non-empty.
     *
     * The tooltip fills its texts only when this list has at least one entry; its toString output,
     * with brackets and commas stripped, becomes the range text.
     *
     * These lists are created empty with the fragment; the select-all listener and
     * recalculateTotals loop over them by index, so an empty list means no work and a zero total.
     *
     * The two lists below start empty rather than null, so size checks on them are valid before
     * any data arrives.
     */
    List<DiscRange> discRanges = new ArrayList<>();
    /**
     * Rows the adapter shows; every receiver that gets an itemPosition indexes into this list, so
     * positions must follow the adapter's order.
     *
     * The list handed to bidAdapter.setItems; the menu handlers replace it with a new empty list
     * rather than clearing it.
     *
     * Every filter toggle clears searchResults before reloading, so the list holds only rows
     * fetched under the current flags.
     *
     * Backing list for the rows on screen. RefreshResultsTask appends to it, and each reset path
     * clears it.
     *
     * Positions in broadcasts index into searchResults. selectedResults and selectedDiscounts grow
     * and shrink together, with one entry per selected stone.
     *
     * Both lists receive every parsed result in the same order; the parser uses the size of
     * searchResults to tell whether the summary totals were already taken.
     *
     * Gets one entry per parsed row on every page. Whichever adapter is created receives this list
     * through setItems.
     *
     * The list handed to the adapter; each parsed item is appended here and to allResults, so the
     * two grow in step within this handler.
     *
     * Rows from every parsed page, in arrival order. An empty list marks the first row, which
     * supplies the summary totals, and decides whether the empty label is shown.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Holds only the rows whose JSON carried a non-null bidId. Each one is the same SearchResult
     * object that is also added to searchResults and allResults.
     *
     * Holds only items whose JSON has a non-null bidId; its entries are the same objects as in
     * searchResults, not copies.
     */
    List<SearchResult> bidResults = new ArrayList<>();
    /**
     * Full result set, used to refill searchResults when not in selected-only mode.
     *
     * Receives the same SearchResult objects as searchResults, in the same order, so a change to a
     * row is seen through both lists.
     */
    List<SearchResult> allResults = new ArrayList<>();
    /**
     * Its size appears in the action bar title while showingSelected is true.
     *
     * Used instead of allResults when allSelected3 is true.
     */
    List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * When non-empty, a successful terms change recomputes totals with the new discount percent.
     *
     * Each entry's request id becomes one {"id": ...} object in the delete payload built in
     * onOptionsItemSelected.
     *
     * Every selection action in onClick reads from this list. When it is empty, the action shows a
     * "select one stone" message and sends nothing.
     *
     * Holds the stones the current action applies to. The download, hold and offer dialogs all
     * read this list and never copy it.
     */
    List<Discount> selectedDiscounts = new ArrayList<>();
    /**
     * Supplies the category items of showTermsDialog, in list order.
     */
    List<String> stoneNames = new ArrayList<>();
    /**
     * Ids of pending downloads; the completion notification is posted once this list is empty.
     *
     * Cleared at the start of every download click, so it only holds the ids of the latest batch.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    double finalTcts = 0.0;
    double basePrice = 0.0;
    double deductWvdPer = 0.0;
    double deductUvdPer = 0.0;
    double finalPrice = 0.0;
    double finalTotal = 0.0;
    double rapDiscount = 0.0;
    double finalRapRate = 0.0;
    double totalWvd = 0.0;
    double totalUvd = 0.0;
    double totalFinalTcts = 0.0;
    double totalFinalTotal = 0.0;
    double pendingWvd = 0.0;
    double pendingUvd = 0.0;
    double totalFinalRap = 0.0;
    double totalGRap = 0.0;
    /**
     * Set from data.totalElements when that key is present and non-null, just before
     * showCountToast runs.
     *
     * Comes from the response's totalElements, the server's count across all pages rather than the
     * size of one page, and is set before showCountToast runs.
     */
    int totalCount = 0;
    /**
     * Drives countText, and when it is zero updateSummary hides summaryLayout and resets the
     * payable rows to "$0".
     */
    int resultCount = 0;
    int selectedCount = 0;
    int pageIndex = 0;
    /**
     * Paging state, with 50 rows per page.
     *
     * Reset to 50 when the e_bid menu item reloads the listing.
     */
    int pageSize = 50;
    int limitCount = 0;
    int lastStatus = 0;
    int totalElements = 0;
    boolean selectAllActive = false;
    /**
     * Set back to true on every onResume.
     */
    boolean firstLoad = true;
    /**
     * After any tap on a filter label, at most one of these six flags is true, because every
     * branch first clears the other five.
     */
    boolean arrivalFilterActive = false;
    boolean revisedFilterActive = false;
    boolean hasRevised = false;
    boolean hasInViewing = false;
    boolean revisedFilter = false;
    /**
     * The #.## pattern drops trailing zeros, so 1.50 formats as 1.5 and 2.00 as 2, while the 0.00
     * pattern in priceFormat always keeps two places, giving 1.50 and 2.00.
     *
     * "#.##" keeps at most two decimals and drops trailing zeros. It rounds discountedTotal before
     * the percentage is computed from it.
     *
     * "#.##" drops trailing zeros, so 6.50 becomes "6.5" and 4.0 becomes "4", while "0.00" always
     * prints two decimals, so 0.3 becomes "0.30".
     *
     * "#.##" drops trailing zeros and keeps at most two decimals, so 6.5 gives "6.5" and 6.456
     * gives "6.46".
     *
     * priceFormat always keeps two decimals (12.5 becomes "12.50"), while measureFormat and
     * caratFormat drop trailing zeros and keep at most two (6.456 becomes "6.46", 4.0 becomes "4",
     * 1200.0 becomes "1200").
     *
     * "#.##" keeps at most two decimals and drops trailing zeros: 6.50 gives "6.5" and 57.0 gives
     * "57".
     *
     * The "#" pattern drops trailing zeros, so 1.50 shows as 1.5, while priceFormat's "0.00"
     * always keeps two decimals, so 1.5 shows as 1.50.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    /**
     * Always prints two decimals, for example 1234.5 becomes "1234.50" and 3 becomes "3.00".
     *
     * The pattern always shows two decimals, so 3.456 is shown as 3.46.
     *
     * "0.00" always prints two decimals: a price of 1250 gives "1250.00" and a carat weight of 1.5
     * gives "1.50".
     *
     * "0.00" always prints two decimals: 1.5 gives "1.50" and 0.3 gives "0.30".
     *
     * Always prints two decimals, so 1234.5 formats as "1234.50" and 0 as "0.00".
     *
     * Always prints two decimals, for example 12.5 becomes "12.50" and 3 becomes "3.00".
     *
     * Always prints two decimals; for example, 1234.5 formats as "1234.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Uses the same pattern as measureFormat and is applied only to the per-carat price, so 4500.0
     * gives "4500".
     *
     * Same pattern as measureFormat, so a per-carat price of 5200.50 shows as "5200.5" and 5200.0
     * as "5200".
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    double avgDiscount = 0.0;
    boolean twinFilterActive = false;
    boolean loadEnabled = true;
    boolean confirmFilterActive = false;
    boolean businessFilterActive = false;
    boolean inViewFilterActive = false;
    /**
     * Each flag only goes from false to true inside the parser, recording that at least one loaded
     * item carried that badge.
     *
     * Each flag is only ever set to true by the parser, so a badge turned on by one page stays on
     * for later pages. hasNewArrival, hasRevised and hasInViewing are read by updateSummary but
     * not set by parseSearchResponse.
     */
    boolean hasTwin = false;
    boolean hasHold = false;
    boolean hasNewArrival = false;
    /**
     * Declared after the methods that read them; Java field order doesn't matter. Until they are
     * assigned, the summary shows "$0.00" and "0.00%".
     */
    double discountTotal = 0.0;
    double confirmationTotal = 0.0;
    double discountedPrice = 0.0;
    double discountedPercent = 0.0;
    double discountedTotal = 0.0;
    /**
     * Summary totals. Every reset path sets these back to zero before results are parsed again.
     *
     * totalCarats, finalTotal, finalRapRate, baseTotal, basePrice and discountedTotal are running
     * sums. Each rises when a stone is selected and falls by the same computed amount when it is
     * unselected, so they stay right only if every select is later undone by exactly one unselect
     * of the same stone.
     *
     * Drawn by updateSummary into caratTotalView as an absolute value, or as "0" when NaN.
     */
    double totalCarats = 0.0;
    double totalTax = 0.0;
    double shippingCost = 0.0;
    /**
     * Sent as "doubleValue" in the confirm payload; avgDiscount2 goes out as "total" once
     * isFirstLoad is false.
     */
    double adjustedTotal = 0.0;
    double baseTotal = 0.0;
    /**
     * Holds the filter under customString; filterReceiver writes it just before calling resetList.
     *
     * Request flags for the result query. Turning a filter on puts one key here. Turning any
     * filter off removes all six known keys.
     *
     * Reused on every loadStones call; "userId" is overwritten each time, so any other keys added
     * elsewhere travel with every page request.
     */
    private JSONObject customParams = new JSONObject();
    /**
     * Chooses which title the revised-price path shows in applyFilterReceiver.
     */
    private boolean allItemsSelected = false;

    /**
     * Android re-creates fragments through this no-argument constructor, which leaves searchType
     * null.
     */
    public BidFragment() {}

    /**
     * The lint suppression covers this extra constructor; the searchType set here picks the
     * adapter mode, the detail source and the filter path.
     */
    @SuppressLint("ValidFragment")
    public BidFragment(BidType2 searchType) {
        this.searchType = bidType = searchType;
    }

    /**
     * Posts the bid payload to the e-bid endpoint. On status 200 it shows the server message and
     * reloads through resetList; any other status, or a failed call, shows the error dialog.
     */
    private void sendBidRequest(JSONObject datatoJsn) {
        String url = ApiUrls.saveEBidUrl;

        JsonApi.postJsonChecked(requireActivity(), url, datatoJsn, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(response);
                    // Both keys are read before the status check, so a reply without a message
                    // goes to the JSON error toast even when its status is 200.
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");

                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        // The intent's action and extras are ignored; any delivery triggers resetList.
                        // A "deleteViewRequest" broadcast leads to a full reset and a reload from the first
                        // page.
                        resetList();
                    } else {
                        showErrorDialog(requireActivity());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String error) {

                // Show an error dialog if response fetching fails
                showErrorDialog(requireActivity());
            }
        });

    }
    /**
     * Switches the user's terms on the server, then finds the discount those terms give in
     * bidTermsCache and reapplies it to the selected stones. For example, names and days that
     * match an entry whose sale type value is 1.5 produce the toast for 1.5% and a call to
     * recalculateTotals(1.5).
     */
    private void fetchAdditionalDiscount(String netTerms, String termsName, String termsDays) {

        //change terms API call
        String url = ApiUrls.changeConTermsUrl + userId;
        JSONObject json = new JSONObject();
        try {
            // The server receives only netTerms; termsName and termsDays are used locally to find
            // the cached entry.
            json.put("numb", netTerms);


            JsonApi.putJson(requireActivity(), url, json, true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int status = responseJson.getInt("status");
                        String message = responseJson.getString("message");

                        if (status == 200) {
                            // Stays 0 when no cached entry matches, so totals are then
                            // recalculated with no extra discount.
                            String bidDiscPer = "0";
                            if (bidTermsCache.size() > 0) {
                                for (int i = 0; i < bidTermsCache.size(); i++) {

                                    // Both name and days must match, and break keeps the first
                                    // match when duplicates exist.
                                    if (bidTermsCache.get(i).getWebTYPENAME().equalsIgnoreCase(termsName) && bidTermsCache.get(i).getWebTYPEDAYS().equalsIgnoreCase(termsDays)) {

                                        bidDiscPer = bidTermsCache.get(i).getSaleTYPEVALUE();
                                        bidTerms = bidTermsCache.get(i);

                                        break;
                                    }

                                }
                            }
                            Toast.makeText(context, "you will get " + bidDiscPer + "% additional discount", Toast.LENGTH_LONG).show();

                            if (selectedDiscounts.size() > 0) {
                                // Double.parseDouble needs the cached sale value to be numeric
                                // text.
                                recalculateTotals(Double.parseDouble(bidDiscPer));
                            }
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtils.showToast(context, error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new layout manager and adapter on each call and binds them to searchResults, so
     * callers must clear or fill that list first.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultsList.setLayoutManager(layoutManager);
        // The adapter gets searchType and the list size as they are at creation time.
        adapter = new StoneDetailAdapter(context, searchType, searchResults.size());
        // Stable ids let the RecyclerView keep row views across data changes, which needs a
        // distinct item id for each stone.
        adapter.setHasStableIds(true);
        adapter.setItems(searchResults);
        resultsList.setAdapter(adapter);
        // loads the next page when the list is scrolled to its end
        resultsList.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onScrolledUp() {}

            @Override
            public void onScrolledDown() {}
        });
    }


        /**
         * Asks for confirmation before deleting the bid named by the bidId extra; nothing happens
         * when offline.
         *
         * Forwards the broadcast's "bidId" extra to onBidReceived only while the device is online. A
         * broadcast that arrives offline is dropped, with no retry.
         *
         * When a broadcast arrives, opens the delete dialog for the bid id carried under "bidId".
         * Without a network connection, the broadcast is ignored.
         */
        public BroadcastReceiver bidReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DialogHelper.isNetworkAvailable(context)) {

                    int itemPositoin = intent.getIntExtra("itemPosition", 0);
                    // A missing "bidId" extra gives null, which is passed on to handleBidAction
                    // unchanged.
                    String bidId = intent.getStringExtra("bidId");

                    showDeleteStoneDialog(bidId);

                }
            }
        };

        /**
         * Checks one offer from the PlaceOffer list sent with the broadcast and builds the save
         * payload. It then shows either the e-bid confirmation or an error dialog.
         */
        public BroadcastReceiver placeOfferReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DialogHelper.isNetworkAvailable(context)) {
                    boolean closefragment = false;

                    boolean isTermsEmpty = false;


                    int itemPositoin = intent.getIntExtra("itemPosition", 0);
                    isTermsEmpty = intent.getBooleanExtra("isTermsEmpty", false);
                    List<PlaceOffer> mdiscountArrlist = intent.getParcelableArrayListExtra("mdiscountArrlist");
                    // listed discount of the stone
                    double bidTerms = Double.parseDouble(searchResults.get(itemPositoin).getDisc());

                    // With no default terms chosen, the offer is dropped and the terms dialog
                    // opens instead.
                    if (defaultTerms.isEmpty() && defaultTermsDays.isEmpty()) {

                        showTermsDialog();

                    } else {
                        // The offer list is indexed by the same position as searchResults.
                        if (itemPositoin < mdiscountArrlist.size()) {
                            String termsDay = "";


                            JSONObject discountData = new JSONObject();
                            try {
                                discountData.put("pktMasterId", searchResults.get(itemPositoin).getPktMasterId());
                                // Goes on when at least one of the discount and carat values
                                // differs from -999; if both equal -999, the discount-required
                                // dialog opens.
                                if (mdiscountArrlist.get(itemPositoin).getDiscountValue() != -999 || mdiscountArrlist.get(itemPositoin).getCaratValue() != -999) {

                                    // A discount value wins over a carat price when both are set,
                                    // and the other field is sent as an empty string.
                                    if (mdiscountArrlist.get(itemPositoin).getDiscountValue() != -999) {
                                        if (mdiscountArrlist.get(itemPositoin).isDiscount()) {
                                            discountData.put("userDiscount", mdiscountArrlist.get(itemPositoin).getDiscountValue());
                                            discountData.put("userPerCaratePrice", "");
                                        } else {
                                            String errorMessage = mdiscountArrlist.get(itemPositoin).getStoneTitle() + " : " + BidFragment.this.context.getResources().getString(R.string.discountError1);

                                                showMessageDialog(errorMessage);
                                            // Marks the offer as rejected so that no payload is
                                            // sent after the message dialog.
                                            closefragment = true;
                                        }
                                    } else {
                                        if (mdiscountArrlist.get(itemPositoin).isCarat()) {
                                            discountData.put("userPerCaratePrice", mdiscountArrlist.get(itemPositoin).getCaratValue());
                                            discountData.put("userDiscount", "");

                                        } else {
                                            String errorMessage = mdiscountArrlist.get(itemPositoin).getStoneTitle() + " : " + BidFragment.this.context.getResources().getString(R.string.ctsError1);

                                                showMessageDialog(errorMessage);
                                            closefragment = true;
                                        }
                                    }


                                    if (discountData.has("userDiscount") || discountData.has("userPerCaratePrice")) {

                                        if (!closefragment) {

                                            // An existing bid keeps its own trimmed terms and
                                            // days; a new bid takes the defaults.
                                            if (searchResults.get(itemPositoin).getBidId() != null && !searchResults.get(itemPositoin).getBidId().isEmpty()) {
                                                discountData.put("terms", searchResults.get(itemPositoin).getBidTerms().trim());
                                                termsDay = searchResults.get(itemPositoin).getBidTermsDay().trim();

                                            } else {
                                                discountData.put("terms", defaultTerms);
                                                termsDay = defaultTermsDays;
                                            }
                                            discountData.put("termsDays", termsDay);

                                            JSONObject mdiscountArrlistData = new JSONObject();
                                            JSONArray arrayData = new JSONArray();

                                            //in case bid is exist then pass jsonObject
                                            // else passs listOfJsonObject
                                            if (searchResults.get(itemPositoin).getBidId() != null && !searchResults.get(itemPositoin).getBidId().isEmpty()) {
                                                mdiscountArrlistData.put("jsonOfObject", discountData);
                                            } else {
                                                arrayData.put(discountData);
                                                mdiscountArrlistData.put("listOfJsonObject", arrayData);
                                                mdiscountArrlistData.put("userId", userId);

                                            }
                                            // offered discount, or the holder's discount when none was entered
                                            double userDiscount = 0;
                                            if (mdiscountArrlist.get(itemPositoin).getDiscountValue() == -999) {
                                                userDiscount = mdiscountArrlist.get(itemPositoin).getHolderDiscountValue();
                                            } else {
                                                userDiscount = mdiscountArrlist.get(itemPositoin).getDiscountValue();
                                            }

                                            // offers more than 20 below the listed discount are not sent
                                            if (userDiscount < bidTerms - 20) {
                                                showErrorDialog(requireActivity());

                                            } else {
                                                // bidId is null or empty for a new bid, which
                                                // matches the listOfJsonObject form of the payload.
                                                showEbidDialog(searchResults.get(itemPositoin).getBidId(),mdiscountArrlistData);
                                            }

                                        }

                                    }


                                } else {

                                    showDiscountRequiredDialog();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }


                    }


                }
            }
        };

    /**
     * Applies a sort or filter string. It stores the string, sets the sort icon, empties both
     * result lists and reloads with a new adapter; offline it only shows a toast.
     */
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(BidFragment.this.context)) {
                String filterObj = intent.getStringExtra("filterObj");
                activeFilterValue = filterObj;

                boolean isFilter = intent.getBooleanExtra("isfilter", false);
                if (isFilter) {
                    // The isfilter extra picks the selected or the plain sort icon.
                    sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
                } else {
                    sortMenuItem.setIcon(R.drawable.ic_sort_by);
                }
                isReloadPending = false;
                // The lists are cleared before the rebuild so that the new adapter starts from an
                // empty searchResults.
                searchResults.clear();
                allResults.clear();

                resultsList.getRecycledViewPool().clear();

                try {
                    // customString is stored before resetList runs, and setupRecyclerView then
                    // replaces the old adapter.
                    customParams.put("customString", filterObj);
                    resetList();
                    setupRecyclerView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(BidFragment.this.context, BidFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Opens the stone detail screen for the tapped row. It passes the row's search id, stock and
     * serial number, plus its request id under viewId.
     */
    public BroadcastReceiver viewDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {

                int itemPositoin = intent.getIntExtra("itemPosition", 0);
                String stock = searchResults.get(itemPositoin).getStock();
                String searchId = searchResults.get(itemPositoin).getSearchId();

                String serialNo = searchResults.get(itemPositoin).getSerialNo();
                // The source is ViewRequest only for the userViewRequest search type, and search
                // otherwise.
                StoneDetailFragment stoneDetailFragment = new StoneDetailFragment(searchId, stock, serialNo,
                        LinkType.videoLink, new HashMap<String, String>(), true, searchType.equals(BidType2.valueOf("userViewRequest")) ? SearchSource.ViewRequest : SearchSource.search);
                Bundle bundle = new Bundle();
                bundle.putString("viewId",searchResults.get(itemPositoin).getRequestId());
                stoneDetailFragment.setArguments(bundle);
                ((MainActivity) BidFragment.this.context).openFragment(stoneDetailFragment, StoneDetailFragment.class.getName(), true);
            } else {
                Toast.makeText(BidFragment.this.context, BidFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    // =========================================================================
    // INNER CLASSES
    // =========================================================================
    /**
     * Reloads the list on any refresh broadcast, without a connectivity check.
     *
     * Reloads on every broadcast, with no connectivity check.
     *
     * Any broadcast reaching this receiver reloads the list through resetList. The intent's action
     * and extras are never inspected.
     *
     * Public so the host can register it; every broadcast it receives triggers resetList, whatever
     * the intent carries.
     *
     * Public so it can be registered from outside this class. It ignores the intent's content and
     * calls resetList on every broadcast it receives.
     *
     * Every broadcast it receives calls resetList, whatever the intent holds. The context
     * parameter shadows the context field inside onReceive.
     *
     * Public so it can be registered from outside this class; any broadcast it receives reloads
     * the list through resetList, whatever the intent holds.
     *
     * Any broadcast delivered here reloads the list, whatever the intent carries.
     *
     * Listens for "deleteViewRequest". It reloads the whole list from scratch rather than removing
     * only the deleted row.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetList();
        }
    };

    /**
     * Forwards a row's checkbox change to updateSelection; a missing flag counts as unchecked and
     * a missing position as row 0.
     *
     * Applies one row's checkbox change sent as a broadcast. It mirrors the select-all loop, but
     * for a single position.
     */
    public BroadcastReceiver checkDemandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int itemPositoin = intent.getIntExtra("itemPosition", 0);
            boolean itemCheckedOrNot = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(itemPositoin, itemCheckedOrNot);
        }
    };

    /**
     * Wraps the tapped stone in a one-item Discount list and opens the wish-list dialog for it; an
     * empty result list does nothing.
     */
    public BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(BidFragment.this.context)) {
                int itemPositoin = intent.getIntExtra("itemPosition", 0);

                if (searchResults.size() > 0) {
                    List<Discount> discountsArr = new ArrayList<>();
                    SearchResult discountData = searchResults.get(itemPositoin);
                    // gRap is parsed with Double.parseDouble, so it must be numeric text.
                    discountsArr.add(new Discount(discountData.getUserDiscount(), discountData.isHasViewRequest(), discountData.getTotal(), discountData.getAlternateMp4Url(), discountData.getStoneVideo(), discountData.getImageUrl(), discountData.getCertificateUrl(), discountData.getStock(), discountData.getSerialNo(), discountData.getDisc(), discountData.isAvailableInAddToCart(), discountData.getSearchId(), discountData.isAvailableInWishList(), discountData.getPktMasterId(), discountData.getCarat(), Double.parseDouble(discountData.getgRap()), discountData.isInLab(), discountData.isHold()));
                    if (discountsArr.size() > 0) {
                        DialogHelper.showWishListDialog(requireActivity(), discountsArr, userId);
                    }
                }
            } else {
                Toast.makeText(BidFragment.this.context, BidFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        }

    };


    /**
     * Reacts to a filter being applied. It sets the menu icons from the stored revised filter,
     * clears filterChanged, then reloads according to the search type.
     */
    public BroadcastReceiver applyFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(BidFragment.this.context)) {
                String filterObj = intent.getStringExtra("filterObj");
                JSONObject filterObject = null;
                try {
                    filterObject = new JSONObject(filterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null or empty stored revised filter gives the plain icons; anything else gives
                // the selected icons.
                String reviewedFilterObject = PrefsStore.getRevisedFilterObject(BidFragment.this.context);

                if (reviewedFilterObject == null || reviewedFilterObject.isEmpty()) {
                    MenuItem menuItem = filterMenuItem;
                    // Each menu item is null-checked, so only items already assigned get a new
                    // icon.
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.ic_filter);
                    }
                    if (sortMenuItem != null) {
                        sortMenuItem.setIcon(R.drawable.ic_sort_by);
                    }
                } else {
                    MenuItem menuItem = filterMenuItem;
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.ic_filter_selected);
                    }
                    if (sortMenuItem != null) {
                        sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
                    }
                }

                filterChanged = false;
                // revisedPrice loads through LoadResultsTask with the raw string, and eBid loads
                // through loadStonesPage with the parsed object; other types only get the icon
                // update.
                if (searchType.equals(BidType2.valueOf("revisedPrice"))) {
                    // The revised-price title label depends on allItemsSelected and is followed by
                    // totalCount in brackets, for example a label followed by (12).
                    UiUtils.setActionBarTitle(requireContext(), allItemsSelected ? requireContext().getResources().getString(R.string.searchResultsSelected) + "(" + totalCount + ")" : requireContext().getResources().getString(R.string.revisedPrice) + "(" + totalCount + ")");
                    new LoadResultsTask(filterObj).execute();
                } else if (searchType.equals(BidType2.valueOf("eBid"))) {
                    loadStonesPage(filterObject);
                    UiUtils.setActionBarTitle(BidFragment.this.context, BidFragment.this.context.getResources().getString(R.string.ebid) + "(" + totalCount + ")");
                }
            } else {
                Toast.makeText(BidFragment.this.context, BidFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Tracks the downloads held in downloadIds and posts one completion notification when the last
     * of them finishes.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id reads as -1, which matches no pending entry.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Long.valueOf makes this call remove(Object), so it deletes the id 7 itself rather
            // than the element at index 7.
            downloadIds.remove(Long.valueOf(downloadId));
            if (downloadIds.isEmpty()) {
                String channelId = "download_complete";
                NotificationCompat.Builder builder = new NotificationCompat.Builder(BidFragment.this.context, channelId)
                        .setSmallIcon(R.drawable.ic_notification2)
                        .setContentTitle("gemHouse")
                        .setContentText("Download completed")
                        .setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) BidFragment.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Using a fixed notification id means a later completion replaces this
                // notification instead of adding another one.
                notificationManager.notify(455, builder.build());

            }
        }
    };

    /**
     * Supplies the category items of showEbidTermsDialog.
     *
     * Each fragment instance gets its own list, which starts empty.
     *
     * Ids of the selected items. A non-empty list is one of the conditions for showing the terms
     * dialog after loading.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Set only by the one-argument constructor; compared against BidType2.valueOf results to
     * choose between paths.
     *
     * Compared against the eBid constant to decide whether the discount breakdown is shown and
     * whether DiscountFragment is opened in swap mode.
     *
     * When this equals the eBid constant, the parser skips the isEbid and isHold fields entirely.
     *
     * Decides which adapter is built and whether hold and eBid flags are parsed. It is
     * dereferenced once per parsed row, so it must be non-null before any response is parsed.
     *
     * Chooses where the item array sits in the response; handleSearchResponse calls equals on it
     * for every status-200 response, so it has to be set beforehand.
     */
    BidType2 searchType;

    /*
     * Keeps a running summary of the stones a user has checked in a result list and shows it in text
     * views. Each check or uncheck arrives as a broadcast carrying a list position, and
     * updateSelection applies it by adding or subtracting that stone's weight, totals and rap rate
     * from shared running sums instead of recomputing over the whole list. From those sums it derives
     * the average discount, average rap price and price per carat, refreshes the labels, keeps the
     * select-all box in step, and fades the three action icons whenever a held stone is selected.
     * applyDiscount then lowers basePrice by a given percent and shows the resulting amount and
     * percentage.
     */
    double avgRapPrice = 0.0;
    TextView marginText;
    TextView countBadge;

    private void updateSelection(int itemPosition, boolean checked) {
        boolean match = false;
        // match becomes true when a stone with the same serial number is already selected, which
        // stops select-all from adding a row twice. String.matches reads the serial as a regular
        // expression pattern.
        for (int a = 0; a < selectedResults.size(); a++) {
            if (selectedResults.get(a).getSerialNo().matches(searchResults.get(itemPosition).getSerialNo())) {
                match = true;
            }
        }
        // A parse failure anywhere in this block abandons the change without notice, but the
        // summary code below still runs on the unchanged sums.
        try {

            double hold = 0.5, hundred = 100;
            SearchResult sr = searchResults.get(itemPosition);
            // throws on an invalid rap rate, which skips the update
            Double.parseDouble(sr.getRapRate());
            double saleType1 = 0;
            // Without bid terms or a sale type value, saleType1 stays 0, so g12 keeps the full net
            // total.
            if (bidTerms!=null ){
                if (bidTerms.getSaleTYPEVALUE() != null)
                    saleType1 = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
            }

            sr.setSelected(checked);
            if (sr.isSelected()) {
                if (!match) {
                    selectedResults.add(searchResults.get(itemPosition));
                    resultCount += 1;
                    double totalCarat = Double.parseDouble(sr.getWeight());
                    double totalNetPrice = Double.parseDouble(sr.getTotal());
                    double totalRap = Double.parseDouble(sr.getRapRate());
                    double price = Double.parseDouble(sr.getgRap());

                    // b is 0 for stones with a view request and 0.5 otherwise, which gives a
                    // multiplier (1 - b/100) of 1 or 0.995.
                    double b = 0;
                    if (sr.isHasViewRequest()) b = 0;
                    else b = hold;

                    double f12 = (b / 100);
                    // Example: total 1000, sale type value 2, no view request gives 1000 * 0.98 *
                    // 0.995 = 975.10.
                    double g12 = ((totalNetPrice * ((hundred - saleType1) / hundred)))
                            * (1 - f12);


                    double f13 = (b / 100);
                    // Example: weight 1.5, gRap 4000, disc 30, no view request gives 1.5 * 4000 *
                    // 0.7 * 0.995 = 4179.
                    double h13 = totalCarat * price * (1 - (Double.parseDouble(sr.getDisc()) / hundred))
                            * (1 - f13);

                    discountedTotal += h13;
                    totalCarats += totalCarat;

                    finalTotal += totalNetPrice;

                    finalRapRate += totalRap * totalCarat;
                    basePrice = basePrice + g12;
                    baseTotal += (totalCarat * price);

                    // The snapshot is what the hold check below reads, and unselecting later finds
                    // it again by packet master id.
                    Discount discount = new Discount(sr.getUserDiscount(),sr.isHasViewRequest(),sr.getTotal(),sr.getAlternateMp4Url(),sr.getStoneVideo(), sr.getImageUrl(), sr.getCertificateUrl(),sr.getStock(),sr.getSerialNo(),
                            sr.getDisc(), sr.isAvailableInAddToCart(), sr.getSearchId(), sr.isAvailableInWishList(), sr.getPktMasterId(),sr.getCarat(),Double.parseDouble(sr.getgRap()),sr.isInLab(),sr.isHold());
                    selectedDiscounts.add(discount);
                }

            } else {
                // The unselect path recomputes g12 and h13 from the stone's current fields and
                // subtracts them. This undoes the earlier addition only while those fields are
                // unchanged.
                selectedResults.remove(searchResults.get(itemPosition));
                resultCount -= 1;
                double totalCarat = Double.parseDouble(sr.getWeight());
                double totalNetPrice = Double.parseDouble(sr.getTotal());
                double totalRap = Double.parseDouble(sr.getRapRate());
                double price = Double.parseDouble(sr.getgRap());

                double b = 0;
                if (sr.isHasViewRequest()) b = 0;
                else b = hold;

                double f12 = (b / 100);
                double g12 = ((totalNetPrice * ((hundred - saleType1) / hundred)))
                        * (1 - f12);


                double f13 = (b / 100);
                double h13 = totalCarat * price * (1 - (Double.parseDouble(sr.getDisc()) / hundred))
                        * (1 - f13);

                discountedTotal -= h13;
                totalCarats -= totalCarat;

                finalTotal -= totalNetPrice;

                finalRapRate -= totalRap * totalCarat;
                baseTotal -= (totalCarat * price);
                basePrice -= g12;

                discountedPrice = 0.0;
                discountedPercent = 0.0;

                // Finds the index of the first Discount with the same packet master id. The outer
                // loop only repeats the same search and stops once a match is found.
                boolean isin = false;
                int pos = -1;
                for (int a = 0; a < searchResults.size(); a++) {
                    for (int b1 = 0; b1 < selectedDiscounts.size(); b1++) {
                        if (sr.getPktMasterId().equals(selectedDiscounts.get(b1).getPktMasterId())) {
                            pos = b1;
                            isin = true;
                            break;
                        } else {
                            if (isin) break;
                        }
                    }
                    if (isin) {
                        break;
                    }
                }

                // If no entry matched, pos is still -1, remove throws, and the catch below
                // swallows it.
                selectedDiscounts.remove(pos);
            }
        } catch (Exception ignored) {
        }
        avgRapPrice = 0;
        if (resultCount > 0) {
            if (!searchType.equals(BidType2.valueOf("eBid")))
                summaryLayout.setVisibility(View.GONE);
            // Example: finalTotal 7000, finalRapRate 10000, totalCarats 2 give a discount of 30%,
            // an average rap of 5000 and a final price of 5000 * 0.7 = 3500.
            discountPercent = (1 - (finalTotal / finalRapRate)) * 100;
            avgRapPrice = finalRapRate / totalCarats;
            finalPrice = avgRapPrice * ((100 - discountPercent) / 100);
        } else {
            // With nothing selected every sum is reset to zero, which also clears floating-point
            // residue left by repeated adds and subtracts.
            resultCount = 0;
            summaryLayout.setVisibility(View.GONE);
            discountPercent = 0.0;
            finalPrice = 0.0;
            totalCarats = 0.0;
            discountedTotal = 0.0;
            baseTotal = 0.0;
            finalTotal = 0.0;
            finalRapRate = 0.0;
            avgRapPrice = 0.0;
            extraTotalView.setText("0");
            countBadge.setText("0");
            countBadge.setVisibility(View.GONE);
            extraTotalView.setVisibility(View.GONE);

            basePrice = 0.0;
            discountedPrice = 0.0;
            discountedPercent = 0.0;
            selectAllBox.setChecked(false);
        }

        countText.setText(String.valueOf(resultCount));

        // NaN appears when a ratio divides zero by zero. Math.abs keeps a tiny negative residue
        // from showing as a minus sign.
        if (Double.isNaN(totalCarats)) {
            caratTotalView.setText("0");
        } else {
            caratTotalView.setText(priceFormat.format(Math.abs(totalCarats)));
        }

        if (Double.isNaN(discountPercent)) {
            caratCountView.setText("0");
        } else {

                caratCountView.setText(priceFormat.format(discountPercent));

        }
        if (Double.isNaN(avgRapPrice)) {
            marginText.setText("0");
        } else {
            marginText.setText(priceFormat.format(avgRapPrice));
        }

        if (Double.isNaN(finalPrice)) {
            netValueText.setText("0");
        } else {
            netValueText.setText(priceFormat.format(Math.abs(finalPrice)));
        }

        if (Double.isNaN(finalTotal)) {
            closeText.setText("0");
        } else {
            closeText.setText(priceFormat.format(Math.abs(finalTotal)));
        }

        // The amounts from loadWvdAmounts are used only while basePrice is positive; otherwise the
        // labels and deductWvdPer are reset.
        if (basePrice > 0) {
            loadWvdAmounts(basePrice);
        } else {
            amountText.setText("$0");
            percentText.setText("0%");
            deductWvdPer = 0.0;
        }

        if (selectedResults.size() == 0) {
            selectAllBox.setChecked(false);
        }

        // If not every row is selected, the listener is detached before unchecking, so
        // setChecked(false) cannot fire it and unselect every row. It is attached again
        // afterwards.
        if (selectedResults.size() == searchResults.size()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setOnCheckedChangeListener(null);
            selectAllBox.setChecked(false);
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each row's flag is set and the adapter refreshed. Then each position goes
                    // through updateSelection, where rows that are already selected are skipped by
                    // the serial match when checking.
                    if (isChecked) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                            adapter.notifyDataSetChanged();
                        }

                    }
                    for (int i = 0; i < searchResults.size(); i++) {
                        updateSelection(i, isChecked);

                    }
                }
            });
        }

        // A single held stone in the selection makes all three icons unclickable and half
        // transparent (alpha 128 of 255).
        boolean isHoldProduct = false;
        for (int e=0;e<selectedDiscounts.size();e++){
            if(selectedDiscounts.get(e).isHold()){
                isHoldProduct = true;
            }
        }
        if(isHoldProduct){
            actionIconLeft.setClickable(false);
            actionIconLeft.setAlpha(128);
            actionIconMiddle.setClickable(false);
            actionIconMiddle.setAlpha(128);
            actionIconRight.setClickable(false);
            actionIconRight.setAlpha(128);
        }else{
            actionIconLeft.setClickable(true);
            actionIconLeft.setAlpha(255);
            actionIconMiddle.setClickable(true);
            actionIconMiddle.setAlpha(255);
            actionIconRight.setClickable(true);
            actionIconRight.setAlpha(255);
        }

    }

    /**
     * Read only by showCountToast to choose which title string to show.
     */
    private boolean allSelected3 = false;

    /**
     * The action bar title gets totalCount added in parentheses.
     */
    private void showCountToast() {
        if (allSelected3) {
            UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.searchResultsSelected) + "("+totalCount+")");
        } else {
            UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.revisedPrice) + "("+totalCount+")");
        }
    }

    /**
     * The parameter hides the discountPercent field, so the field keeps the summary value.
     */
    private void applyDiscount(double discountPercent) {
        // Apply discount: subtract percentage of basePrice

        double disc = ((discountPercent/100)*(basePrice));

        discountedPrice = basePrice - disc;
        // totalCarats cancels out, so this equals 100 - discountedPrice / (baseTotal / 100). For
        // example, basePrice 975.10 with 10% gives 877.59, and with baseTotal 6000 the result is
        // 100 - 14.63 = 85.37.
        discountedPercent = 100 - ((discountedPrice/totalCarats) / (baseTotal/totalCarats / 100));

        // With no carats the percentage is 0/0 and becomes NaN, so both labels fall back to zero
        // text.
        if(Double.isNaN(discountedPrice)){
            amountText.setText("$0");
        }else {
            amountText.setText( "$" + String.format("%.2f",discountedPrice));
        }

        if(Double.isNaN(discountedPercent)){
            percentText.setText("0%");
        }else {
            percentText.setText( "" + String.format("%.2f",discountedPercent) + "%");
        }
    }

    /*
     * Turns a paged stone-search response into SearchResult rows for a RecyclerView, and updates the
     * bid screen's summary bar and badge labels. parseSearchResults checks the status, then walks
     * data.content. It copies each item's fields into a SearchResult, with fallbacks for absent keys,
     * and appends it to both searchResults and allResults. The lists, the id counter and the has*
     * badge flags are fields shared across calls, so successive pages add to the same list and
     * continue the same id sequence. The summary figures are filled only while the list is still
     * empty, and any broadcast to refreshReceiver calls resetList.
     */
    /**
     * These badge labels are made visible when any parsed item is flagged as a new arrival or as
     * revised; nothing in the parser hides them again.
     */
    TextView newArrivalLabel, revisedLabel;
    TextView twinLabel, holdLabel;
    /**
     * Pre-incremented for every parsed item and never reset in the parser, so ids run 1, 2, 3 on
     * the first page and continue 4, 5 on the next.
     *
     * Pre-incremented for each parsed row, so the first row gets id 1 and every later row,
     * including rows from later pages, gets the next number.
     */
    int resultIdCounter = 0;
    boolean hasEbid = false;

    TextView ebidLabel;

    /**
     * Expects an int status and a string message, and reads both before checking the status, so a
     * response lacking either goes straight to the JSONException handler. On status 200 it also
     * requires data to be an object whose content is an array.
     */
    private void parseSearchResults(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = response.getString("message");

            if (status == 200) {
                // getJSONObject throws when data is absent or not an object, which sends control
                // to the catch block.
                JSONObject dataObj = response.getJSONObject("data");

                // totalElements is optional; when it is missing or null, totalCount keeps its
                // earlier value and no count toast is shown.
                if (dataObj.has("totalElements") && !dataObj.isNull("totalElements")) {
                    totalCount = dataObj.getInt("totalElements");
                    showCountToast();
                }

                JSONArray contentArray = dataObj.getJSONArray("content");

                // An empty content array on a later page leaves the current list and views
                // untouched; only an empty first page switches to the empty label.
                if (contentArray.length() > 0) {
                    resultsList.setVisibility(View.VISIBLE);
                    emptyLabel.setVisibility(View.GONE);

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject item = contentArray.getJSONObject(i);
                        // Keys are matched case-sensitively, including "Shape", "codeOfSymmentry"
                        // and "perCaratePrice", and the fallback text for a missing key differs by
                        // field: "-", "*" or an empty string.
                        SearchResult result = new SearchResult();

                        // Search ID
                        result.setSearchId(item.has("id")
                                ? item.getString("id") : "-");

                        // Sequential ID
                        result.setId(++resultIdCounter);

                        // PKT Master ID
                        result.setPktMasterId(item.has("id")
                                ? item.getString("id") : "-");

                        // Shape Image URL
                        result.setShapeImageUrl(item.has("shapeImage")
                                ? ApiUrls.shapeImageUrl + item.getString("shapeImage") : "");

                        // Stock
                        result.setStock(item.has("stoneId")
                                ? item.getString("stoneId") : "-");

                        // Serial No
                        result.setSerialNo(item.has("serialNo")
                                ? item.getString("serialNo") : "-");

                        // Offer Object
                        if (item.has("mapOfOtherDetails") && !item.isNull("mapOfOtherDetails")) {
                            // The offer discount and the fluorescence-colour flag come from this
                            // nested object; when the object is absent or null, neither setter is
                            // called.
                            JSONObject otherDetails = item.getJSONObject("mapOfOtherDetails");

                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    result.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }

                            // is Fluorescence Color
                            if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                Boolean isflourColor = otherDetails.getBoolean("isflourColor");
                                if (isflourColor) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }
                            } else {
                                // When the nested object exists but has no usable isflourColor,
                                // the flag defaults to true.
                                result.setIsflourColor(true);
                            }
                        }

                        // color
                        result.setColor(item.has("codeOfColorForDisplay")
                                ? item.getString("codeOfColorForDisplay") : "-");

                        // Location
                        result.setLocation(item.has("country")
                                ? item.getString("country") : "-");

                        //fl color
                        result.setflourcolor(item.has("flourColor")
                                ? item.getString("flourColor") : "-");

                        // clarity
                        result.setClarity(item.has("codeOfClarity")
                                ? item.getString("codeOfClarity") : "*");

                        // cut
                        result.setCut(item.has("codeOfCut")
                                ? item.getString("codeOfCut") : "*");

                        // polish
                        result.setPolish(item.has("codeOfPolish")
                                ? item.getString("codeOfPolish") : "");

                        // symmetry
                        result.setSymmetry(item.has("codeOfSymmentry")
                                ? item.getString("codeOfSymmentry") : "");

                        // isFancyColor
                        if (item.has("fColor")) {
                            // Only the presence of the fColor key counts; its value, even null, is
                            // never read.
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }

                        // inscription
                        if (item.has("inscription") && !item.isNull("inscription")) {
                            if (item.getString("inscription").isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }
                        } else {
                            result.setInscription(true);
                        }

                        // rap
                        if (item.has("gRapAsRapRate")) {
                            // A missing key gives the string "0", while a present value is
                            // formatted with two decimals, so 4200 becomes "4200.00".
                            Double rap = item.getDouble("gRapAsRapRate");
                            result.setRap(priceFormat.format(rap));
                        } else {
                            result.setRap("0");
                        }

                        // gRap
                        String gRap = "0.0";
                        // A null gRap is tolerated and leaves the "0.0" default, which differs
                        // from the "0" used by the neighbouring price fields.
                        if (item.has("gRap") && !item.isNull("gRap")) {
                            double gRapValue = item.getDouble("gRap");
                            gRap = priceFormat.format(gRapValue);
                        }
                        result.setgRap(gRap);

                        // rapRate
                        if (item.has("rapRate")) {
                            Double rapRate = item.getDouble("rapRate");
                            result.setRapRate(priceFormat.format(rapRate));
                        } else {
                            result.setRapRate("0");
                        }

                        // discount %
                        if (item.has("disc") && !item.isNull("disc")) {
                            // A null disc is tolerated here and shows as "0"; a value of 7.5 shows
                            // as "7.50".
                            Double disc = item.getDouble("disc");
                            result.setDisc(priceFormat.format(disc));
                        } else {
                            result.setDisc("0");
                        }

                        // total
                        if (item.has("totalPrice")) {
                            Double total = item.getDouble("totalPrice");
                            result.setTotal(priceFormat.format(total));
                        } else {
                            result.setTotal("0");
                        }

                        // price per carat
                        if (item.has("perCaratePrice")) {
                            Double carat = item.getDouble("perCaratePrice");
                            // The per-carat price uses the "#.##" format, so 5100.0 shows as
                            // "5100" rather than "5100.00".
                            result.setCarat(caratFormat.format(carat));
                        } else {
                            result.setCarat("0");
                        }

                        // weight
                        if (item.has("carat")) {
                            Double wt = item.getDouble("carat");
                            // Carat weight keeps two decimals, so 1.5 becomes "1.50".
                            result.setWeight(priceFormat.format(wt));
                        } else {
                            result.setWeight("0");
                        }

                        // shapeName
                        result.setShapeName(item.has("Shape")
                                ? item.getString("Shape") : "-");

                        // inLab
                        if (item.has("isInLab") && !item.isNull("isInLab")) {
                            // Without a usable isInLab value the setter is not called at all.
                            result.setInLab(item.getBoolean("isInLab"));
                        }

                        // video
                        result.setStoneVideo(item.has("saveVideoUrl")
                                && !item.isNull("saveVideoUrl")
                                ? item.getString("saveVideoUrl") : "");

                        // alternate video
                        result.setAlternateMp4Url(item.has("alternateMp4Url")
                                && !item.isNull("alternateMp4Url")
                                ? item.getString("alternateMp4Url") : "");

                        // image
                        result.setImageUrl(item.has("imageUrl")
                                && !item.isNull("imageUrl")
                                ? item.getString("imageUrl") : "");

                        // certificate
                        result.setCertificateUrl(item.has("certificateUrl")
                                && !item.isNull("certificateUrl")
                                ? item.getString("certificateUrl") : "");

                        // isEbid & isHold
                        if (!searchType.equals(BidType2.valueOf("eBid"))) {
                            // These two flags are read only outside the eBid search type. A true
                            // value also reveals the badge container and its label, and the result
                            // records the value either way.
                            if (item.has("isEbid") && !item.isNull("isEbid")) {
                                Boolean isEbid = item.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidLabel.setVisibility(View.VISIBLE);
                                }
                                result.setEbidActive(isEbid);
                            }

                            if (item.has("isHold") && !item.isNull("isHold")) {
                                Boolean isHold = item.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdLabel.setVisibility(View.VISIBLE);
                                }
                                result.setHold(isHold);
                            }
                        }

                        // isTwin
                        if (item.has("twinNo") && !item.isNull("twinNo")) {
                            item.getInt("twinNo");
                            // Any non-null twinNo marks the result as a twin; the number itself is
                            // not stored on the result.
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }

                        // isNewArrival
                        if (item.has("isNewArrival") && !item.isNull("isNewArrival")) {
                            // For new-arrival and revised, a present false sets the result to
                            // false, while an absent or null key leaves the setter uncalled.
                            Boolean isNewArrival = item.getBoolean("isNewArrival");
                            if (isNewArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);
                            } else {
                                result.setNewArrival(false);
                            }
                        }

                        // isRevised
                        if (item.has("isRevised") && !item.isNull("isRevised")) {
                            Boolean isRevised = item.getBoolean("isRevised");
                            if (isRevised) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else {
                                result.setRevised(false);
                            }
                        }

                        // isInViewing
                        if (item.has("isInViewing") && !item.isNull("isInViewing")) {
                            Boolean isInViewing = item.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                // An in-viewing item shows the badge container but hides colorText
                                // instead of revealing a label.
                                colorText.setVisibility(View.GONE);
                            }
                            result.setisInViewing(isInViewing);
                        }

                        // isPhygitalActive
                        boolean isPhygital = item.has("isPhygitalActive") && !item.isNull("isPhygitalActive") &&
                                item.getBoolean("isPhygitalActive");
                        // The phygital, wishlist and offer flags treat a missing key, a null value
                        // and false alike as false, because the && chain stops before getBoolean.
                        result.setPhygitalActive(isPhygital);

                        // labName
                        result.setLab(item.has("lab")
                                && !item.isNull("lab")
                                ? item.getString("lab") : "-");

                        // certificate number
                        result.setReport(item.has("certNo")
                                && !item.isNull("certNo")
                                ? item.getString("certNo") : "-");

                        // fluorescence
                        result.setFlorescence(item.has("codeOfFluorescence")
                                ? item.getString("codeOfFluorescence") : "*");

                        // measurement
                        String lengthVal = item.has("length") && !item.isNull("length")
                                ? measureFormat.format(item.getDouble("length")) : "";
                        String widthVal = item.has("width") && !item.isNull("width")
                                ? measureFormat.format(item.getDouble("width")) : "";
                        String heightVal = item.has("height") && !item.isNull("height")
                                ? measureFormat.format(item.getDouble("height")) : "";
                        // Joins the three dimensions as length-width*height, so 6.5, 6.52 and 4.0
                        // give "6.5-6.52*4", and all three missing give "-*".
                        result.setMeasurement(lengthVal + "-" + widthVal + "*" + heightVal);

                        // table
                        if (item.has("tablePercentage") && !item.isNull("tablePercentage")) {
                            // Table, depth and ratio fall back to an empty string rather than "0".
                            Double table = item.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(table));
                        } else {
                            result.setTablePercentage("");
                        }

                        // depth
                        if (item.has("totDepth") && !item.isNull("totDepth")) {
                            Double depth = item.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(depth));
                        } else {
                            result.setTotDepth("");
                        }

                        // ratioValue
                        if (item.has("ratio") && !item.isNull("ratio")) {
                            Double ratio = item.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else {
                            result.setRatio("");
                        }

                        // isInWishlist
                        boolean isInWishlist = item.has("isInWishlist") && !item.isNull("isInWishlist") &&
                                item.getBoolean("isInWishlist");
                        result.setInWishlist(isInWishlist);

                        // isInOffer
                        boolean isInOffer = item.has("isInOffer") && !item.isNull("isInOffer") &&
                                item.getBoolean("isInOffer");
                        result.setInOffer(isInOffer);

                        // summary totals are taken from the first result only
                        if (searchResults.size() == 0) {
                            // Runs only for the item added while the list is still empty, so later
                            // items and later pages never overwrite the summary bar.
                            if (item.has("finalTCTS")) {
                                finalTcts = item.getDouble("finalTCTS");
                                String tcts = priceFormat.format(finalTcts);
                                caratTotalView.setText(String.valueOf(tcts));
                            }

                            if (item.has("finalDiscountPercentage")) {
                                discountPercent = item.getDouble("finalDiscountPercentage");
                                String disc = priceFormat.format(discountPercent);
                                caratCountView.setText(String.valueOf(disc));
                            }

                            if (item.has("finalRapRate")) {
                                String rate = priceFormat.format(item.getDouble("finalRapRate"));
                                marginText.setText(String.valueOf(rate));
                            }

                            if (item.has("finalPriceOrFinalCarat")) {
                                finalPrice = item.getDouble("finalPriceOrFinalCarat");
                                // The sign is dropped for display, so -12.5 shows as "12.50" while
                                // finalPrice keeps the negative value.
                                String amount = priceFormat.format(Math.abs(finalPrice));
                                netValueText.setText(amount);
                            }

                            if (item.has("finalTotal")) {
                                String tot = priceFormat.format(item.getDouble("finalTotal"));
                                closeText.setText(String.valueOf(tot));
                            }
                        }

                        // The result is appended after the summary check, so the size test above
                        // saw the list as it was before this item.
                        searchResults.add(result);
                        allResults.add(result);
                    }

                    // The progress dialog is dismissed only after every item of the page is added
                    // and the adapter's m() call is made.
                    adapter.notifyDataSetChanged();
                    DialogHelper.dismissProgressDialog();
                } else if (searchResults.size() == 0) {
                    // Reached only when content is empty and nothing has been loaded yet.
                    DialogHelper.dismissProgressDialog();
                    resultsList.setVisibility(View.GONE);
                    emptyLabel.setVisibility(View.VISIBLE);
                }
            } else {
                // A non-200 status shows the server's message as a short toast and adds nothing to
                // the lists.
                DialogHelper.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Any parse failure, including a missing required key partway through the loop,
            // dismisses the dialog and shows the exception text. Items added before the failure
            // stay in both lists, but the adapter call after the loop is skipped.
            DialogHelper.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(requireContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Turns one page of a JSON search response into SearchResult rows and shows them in a
     * RecyclerView. Each row is appended to lists that persist across pages, and any badge flag it
     * carries turns on the matching label. On the first page, either a StoneDetailAdapter or an
     * EBidAdapter is built, depending on searchType, together with a pagination listener whose
     * onLoadMore calls loadNextPage. Later pages reuse that adapter, and the refresh broadcast calls
     * resetList. A status other than 200, an empty page or a JSONException ends with the progress
     * dialog dismissed, and the first two also show the empty label.
     */
    private List<String> stringList = new ArrayList<>();
    //endregion

    // ========================== JSON Response Handling ==========================
    private void parseSearchResponse(String response) {
        // Every JSON access in the parse is inside this single try block, so one missing required
        // key or wrongly typed value ends the whole page at the catch below.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            jsonObject.getString("message");

            // Only status 200 counts as success. Any other status hides the list and shows the
            // empty label without reading data.
            if (status == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray content = data.getJSONArray("content");

                // When the content array is empty, the else branch below runs: it hides the list
                // and shows the empty label, and this happens on a later page too.
                if (content.length() > 0) {
                    emptyLabel.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();

                    if (content.length() > 0) {
                        // Both counters are overwritten from the server's totalElements on every
                        // non-empty page before showCountToast runs, so they follow the most
                        // recent response.
                        totalCount = data.getInt("totalElements");
                        totalElements = data.getInt("totalElements");
                        showCountToast();
                    }

                    for (int i = 0; i < content.length(); i++) {
                        JSONObject current = content.getJSONObject(i);
                        SearchResult result = new SearchResult();

                        // The id comes from a fragment-wide counter, not from the JSON.
                        result.setId(++resultIdCounter);

                        // These fields test only has(), unlike the later ones that also test
                        // isNull. A missing key falls back to "-" for ids, stock, serial, color
                        // and location.
                        if (current.has("id")) {
                            result.setPktMasterId(current.getString("id"));
                        } else {
                            result.setPktMasterId("-");
                        }

                        if (current.has("pId")) {
                            result.setSearchId(current.getString("pId"));
                        } else {
                            result.setSearchId("-");
                        }

                        if (current.has("shapeImage")) {
                            // The server sends only a file name, and the shape image base URL from
                            // ApiUrls is put in front of it.
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl + current.getString("shapeImage"));
                        } else {
                            result.setShapeImageUrl("");
                        }

                        if (current.has("codeOfShape")) {
                            result.setStoneName(current.getString("codeOfShape"));
                        } else {
                            result.setStoneName("");
                        }

                        if (current.has("stoneId")) {
                            result.setStock(current.getString("stoneId"));
                        } else {
                            result.setStock("-");
                        }

                        if (current.has("serialNo")) {
                            result.setSerialNo(current.getString("serialNo"));
                        } else {
                            result.setSerialNo("-");
                        }

                        // When offerObj is present, userDiscount and userPerCaratePrice each
                        // default to 0.0 if missing or null. isflourColor is then set again below
                        // whether or not offerObj exists, so its final value depends only on
                        // otherDetails.isflourColor, defaulting to true. If mapOfOtherDetails is
                        // absent, isflourColor is not set here at all.
                        if (current.has("mapOfOtherDetails") && !current.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = current.getJSONObject("mapOfOtherDetails");
                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                                result.setUserDiscount(offerObj.has("userDiscount") && !offerObj.isNull("userDiscount") ? offerObj.getDouble("userDiscount") : 0.0);
                                result.setUserPerCaratePrice(
                                        offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")
                                                ? offerObj.getDouble("userPerCaratePrice")
                                                : 0.0
                                );
                                if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                    if (otherDetails.getBoolean("isflourColor")) {
                                        result.setIsflourColor(true);
                                    } else {
                                        result.setIsflourColor(false);
                                    }
                                } else {
                                    result.setIsflourColor(true);
                                }
                            }
                            if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                if (otherDetails.getBoolean("isflourColor")) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }
                            } else {
                                result.setIsflourColor(true);
                            }
                        }

                        if (current.has("codeOfColorForDisplay")) {
                            result.setColor(current.getString("codeOfColorForDisplay"));
                        } else {
                            result.setColor("-");
                        }

                        if (current.has("country")) {
                            result.setLocation(current.getString("country"));
                        } else {
                            result.setLocation("-");
                        }

                        // This is the text of the flourColor field, stored apart from the
                        // isflourColor flag that was parsed above.
                        if (current.has("flourColor")) {
                            result.setflourcolor(current.getString("flourColor"));
                        } else {
                            result.setflourcolor("-");
                        }

                        // Clarity, cut and fluorescence fall back to "*", while polish and
                        // symmetry fall back to an empty string.
                        if (current.has("codeOfClarity")) {
                            result.setClarity(current.getString("codeOfClarity"));
                        } else {
                            result.setClarity("*");
                        }

                        if (current.has("codeOfCut")) {
                            result.setCut(current.getString("codeOfCut"));
                        } else {
                            result.setCut("*");
                        }

                        if (current.has("codeOfPolish")) {
                            result.setPolish(current.getString("codeOfPolish"));
                        } else {
                            result.setPolish("");
                        }

                        if (current.has("codeOfSymmentry")) {
                            result.setSymmetry(current.getString("codeOfSymmentry"));
                        } else {
                            result.setSymmetry("");
                        }

                        // Only the presence of fColor is tested, never its value, so even a JSON
                        // null value marks the row as fancy color.
                        if (current.has("fColor")) {
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }

                        // An empty inscription string, or a missing or null key, sets the flag to
                        // true, and any non-empty text sets it to false. For example, "" gives
                        // true and "ABC123" gives false.
                        if (current.has("inscription") && !current.isNull("inscription")) {
                            String inscription = current.getString("inscription");
                            if (inscription.isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }
                        } else {
                            result.setInscription(true);
                        }

                        // gRapAsRapRate feeds setRap and gRap feeds setgRap. Their missing-value
                        // strings differ: "0" for the first and "0.0" for the second.
                        if (current.has("gRapAsRapRate")) {
                            double rap = current.getDouble("gRapAsRapRate");
                            result.setRap(priceFormat.format(rap));
                        } else {
                            result.setRap("0");
                        }
                        if (current.has("gRap") && !current.isNull("gRap")) {
                            double gRap = current.getDouble("gRap");
                            result.setgRap(priceFormat.format(gRap));
                        } else {
                            result.setgRap("0.0");
                        }

                        if (current.has("rapRate")) {
                            double rapRate = current.getDouble("rapRate");
                            result.setRapRate(priceFormat.format(rapRate));
                        } else {
                            result.setRapRate("0");
                        }

                        if (current.has("disc") && !current.isNull("disc")) {
                            double disc = current.getDouble("disc");
                            result.setDisc(priceFormat.format(disc));
                        } else {
                            result.setDisc("0");
                        }

                        if (current.has("totalPrice")) {
                            double totalPrice = current.getDouble("totalPrice");
                            result.setTotal(priceFormat.format(totalPrice));
                        } else {
                            result.setTotal("0");
                        }

                        // The per-carat price goes through setCarat, while the stone's carat
                        // weight goes through setWeight below. The two use different formats, so
                        // 4500.0 gives "4500" and 1.5 gives "1.50".
                        if (current.has("perCaratePrice")) {
                            double perCarat = current.getDouble("perCaratePrice");
                            result.setCarat(caratFormat.format(perCarat));
                        } else {
                            result.setCarat("0");
                        }

                        if (current.has("carat")) {
                            double carat = current.getDouble("carat");
                            result.setWeight(priceFormat.format(carat));
                        } else {
                            result.setWeight("0");
                        }

                        if (current.has("Shape")) {
                            result.setShapeName(current.getString("Shape"));
                        } else {
                            result.setShapeName("-");
                        }

                        // When isInLab is absent or null, the row keeps whatever SearchResult
                        // starts with.
                        if (current.has("isInLab") && !current.isNull("isInLab")) {
                            result.setInLab(current.getBoolean("isInLab"));
                        }

                        if (current.has("saveVideoUrl") && !current.isNull("saveVideoUrl")) {
                            result.setStoneVideo(current.getString("saveVideoUrl"));
                        } else {
                            result.setStoneVideo("");
                        }

                        if (current.has("alternateMp4Url") && !current.isNull("alternateMp4Url")) {
                            result.setAlternateMp4Url(current.getString("alternateMp4Url"));
                        } else {
                            result.setAlternateMp4Url("");
                        }

                        if (current.has("imageUrl") && !current.isNull("imageUrl")) {
                            result.setImageUrl(current.getString("imageUrl"));
                        } else {
                            result.setImageUrl("");
                        }

                        if (current.has("certificateUrl") && !current.isNull("certificateUrl")) {
                            result.setCertificateUrl(current.getString("certificateUrl"));
                        } else {
                            result.setCertificateUrl("");
                        }

                        if (current.has("twinNo") && !current.isNull("twinNo")) {
                            // The twinNo value is read only as an int, and a non-numeric value
                            // throws and aborts the page. After that, only the key's presence
                            // matters.
                            current.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }
                        // This check always runs after the twinNo check and calls setTwin again:
                        // true only for a positive twinNoSoftware, false otherwise. hasTwin and
                        // the twin label stay visible once either check has raised them.
                        if (current.has("twinNoSoftware") && !current.isNull("twinNoSoftware")) {

                            Integer twinnoSoftware = current.getInt("twinNoSoftware");
                            if (twinnoSoftware.intValue() > 0) {
                                result.setTwin(true);
                                hasTwin = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                twinLabel.setVisibility(View.VISIBLE);
                            } else {
                                result.setTwin(false);
                            }



                        } else {
                            result.setTwin(false);
                        }
                        // The badge layout and label are only ever made visible here, never
                        // hidden. When the key is absent, the row's newArrival value is left
                        // untouched.
                        if (current.has("isNewArrival") && !current.isNull("isNewArrival")) {
                            if (current.getBoolean("isNewArrival")) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);
                            } else {
                                result.setNewArrival(false);
                            }
                        }

                        if (current.has("isRevised") && !current.isNull("isRevised")) {
                            if (current.getBoolean("isRevised")) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else {
                                result.setRevised(false);
                            }
                        }

                        // Unlike the other flags, a row that is in viewing hides colorText instead
                        // of showing a label.
                        if (current.has("isInViewing") && !current.isNull("isInViewing")) {
                            boolean inViewing = current.getBoolean("isInViewing");
                            if (inViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                colorText.setVisibility(View.GONE);
                            }
                            result.setisInViewing(inViewing);
                        }

                        // Hold and eBid flags are read only outside eBid mode. BidType2.valueOf
                        // throws IllegalArgumentException if no constant has that exact name, and
                        // it is evaluated once per row.
                        if (!searchType.equals(BidType2.valueOf("eBid"))) {
                            if (current.has("isHold") && !current.isNull("isHold")) {
                                boolean isHold = current.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdLabel.setVisibility(View.VISIBLE);
                                }
                                result.setHold(isHold);
                            }

                            if (current.has("isEbid") && !current.isNull("isEbid")) {
                                boolean isEbid = current.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidLabel.setVisibility(View.VISIBLE);
                                }
                                result.setEbidActive(isEbid);
                            }
                        }

                        // A phygital flag that is missing or null becomes false.
                        result.setPhygitalActive(current.has("isPhygitalActive") && !current.isNull("isPhygitalActive") ? current.getBoolean("isPhygitalActive") : false);

                        if (current.has("lab") && !current.isNull("lab")) {
                            result.setLab(current.getString("lab"));
                        } else {
                            result.setLab("-");
                        }

                        if (current.has("certNo") && !current.isNull("certNo")) {
                            result.setReport(current.getString("certNo"));
                        } else {
                            result.setReport("-");
                        }

                        if (current.has("codeOfFluorescence")) {
                            result.setFlorescence(current.getString("codeOfFluorescence"));
                        } else {
                            result.setFlorescence("*");
                        }

                        // Each missing or null dimension becomes an empty string, so the
                        // separators below are still written.
                        String length = (current.has("length") && !current.isNull("length"))
                                ? measureFormat.format(current.getDouble("length"))
                                : "";
                        String width = (current.has("width") && !current.isNull("width"))
                                ? measureFormat.format(current.getDouble("width"))
                                : "";
                        String height = (current.has("height") && !current.isNull("height"))
                                ? measureFormat.format(current.getDouble("height"))
                                : "";

                        // The format is length-width*height. For example, 6.512, 6.48 and 4.01
                        // give "6.51-6.48*4.01", and with all three missing the result is "-*".
                        result.setMeasurement(length + "-" + width + "*" + height);

                        // Table percentage, total depth and ratio use measureFormat and become an
                        // empty string when missing or null.
                        if (current.has("tablePercentage") && !current.isNull("tablePercentage")) {
                            double tablePerc = current.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(tablePerc));
                        } else {
                            result.setTablePercentage("");
                        }

                        if (current.has("totDepth") && !current.isNull("totDepth")) {
                            double depth = current.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(depth));
                        } else {
                            result.setTotDepth("");
                        }

                        if (current.has("ratio") && !current.isNull("ratio")) {
                            double ratio = current.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else {
                            result.setRatio("");
                        }

                        // Wishlist and offer flags default to false, and offerDisc defaults to
                        // 0.0.
                        result.setInWishlist(current.has("isInWishlist") && !current.isNull("isInWishlist") ? current.getBoolean("isInWishlist") : false);
                        result.setInOffer(current.has("isInOffer") && !current.isNull("isInOffer") ? current.getBoolean("isInOffer") : false);
                        result.setBidOfferDisc(current.has("offerDisc") && !current.isNull("offerDisc") ? current.getDouble("offerDisc") : 0.0);
                        // When hasViewRequest is absent or null, the row keeps whatever
                        // SearchResult starts with.
                        if (current.has("hasViewRequest") && !current.isNull("hasViewRequest")) {
                            result.setHasViewRequest(current.getBoolean("hasViewRequest"));
                        }
                        // mapOfOtherDetails is read a second time here for the bid terms. A
                        // missing term leaves the field unset rather than giving it a placeholder.
                        if (current.has("mapOfOtherDetails") && !current.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = current.getJSONObject("mapOfOtherDetails");
                            if (otherDetails.has("bidTermsDays") && !otherDetails.isNull("bidTermsDays")) {
                                result.setBidTermsDay(otherDetails.getString("bidTermsDays"));
                            }
                            if (otherDetails.has("bidTerms") && !otherDetails.isNull("bidTerms")) {
                                result.setBidTerms(otherDetails.getString("bidTerms"));
                            }
                        }

                        // Only rows that carry a bidId also go into bidResults.
                        if (current.has("bidId") && !current.isNull("bidId")) {
                            String bidId = current.getString("bidId");
                            result.setBidId(bidId);
                            bidResults.add(result);
                        }

                        // Every parsed row, bid or not, is appended to both lists, so they grow
                        // page after page.
                        searchResults.add(result);
                        allResults.add(result);
                    }

                    // Outside eBid mode, the stone adapter is built only on the first page. Later
                    // pages reuse it, so the layout manager and pagination listener are attached
                    // just once.
                    if (!searchType.equals(BidType2.valueOf("eBid"))) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            layoutManager = new LinearLayoutManager(context);
                            resultsList.setLayoutManager(layoutManager);
                            // The item count passed here is the size of searchResults at the
                            // moment the adapter is created.
                            adapter = new StoneDetailAdapter(context, searchType, searchResults.size());
                            adapter.setHasStableIds(true);
                            adapter.setItems(searchResults);
                            resultsList.setAdapter(adapter);
                            // Scrolling to the end triggers loadNextPage, whose response comes
                            // back through this method. The hide and show callbacks do nothing.
                            resultsList.addOnScrollListener(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadNextPage();
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onShow() {
                                }
                            });
                        }
                        // In this branch the list is shown again and the shimmer hidden on every
                        // page, not just the first.
                        resultsList.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    } else {
                        if (bidAdapter != null) {
                            // pendingRefresh is a static field on EBidAdapter, so setting it here
                            // affects every instance of that adapter.
                            EBidAdapter.pendingRefresh = true;
                            bidAdapter.notifyDataSetChanged();
                        } else {
                            layoutManager = new LinearLayoutManager(context);
                            resultsList.setLayoutManager(layoutManager);
                            // The eBid adapter also gets searchResults, the list of all rows, and
                            // not bidResults.
                            bidAdapter = new EBidAdapter(context, true);
                            bidAdapter.setItems(searchResults);
                            resultsList.setAdapter(bidAdapter);
                            resultsList.addOnScrollListener(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadNextPage();
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onShow() {
                                }
                            });
                            // In the eBid branch, visibility is set again only when the adapter is
                            // first built. Later pages rely on the calls made when the content was
                            // found to be non-empty.
                            resultsList.setVisibility(View.VISIBLE);

                            shimmerLayout.setVisibility(View.GONE);
                            shimmerLayout.stopShimmer();
                        }
                    }
                    // The progress dialog is dismissed on every path: success, empty page, non-200
                    // status and JSONException.
                    DialogHelper.dismissProgressDialog();
                } else {
                    DialogHelper.dismissProgressDialog();
                    emptyLabel.setVisibility(View.VISIBLE);
                    resultsList.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                }
            } else {
                DialogHelper.dismissProgressDialog();
                emptyLabel.setVisibility(View.VISIBLE);
                resultsList.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }
        } catch (JSONException e) {
            // Rows appended before the exception stay in the lists, but no adapter is created or
            // touched for this page. The visibility already set above stays as it was.
            e.printStackTrace();
            DialogHelper.dismissProgressDialog();
        }
    }

    /*
     * Turns one page of a stone search or e-bid response into SearchResult rows and shows them in a
     * RecyclerView, along with shimmer, empty-state and badge views. handleSearchResponse parses each
     * JSON item field by field, filling in defaults for missing keys. It appends the same object to
     * searchResults and allResults, and also to bidResults when the item carries a bidId. The first
     * non-empty page builds the layout manager, the EBidAdapter and a PaginationListener whose
     * onLoadMore calls loadNextPage; later pages only notify the existing adapter. The lists,
     * resultIdCounter and badge flags persist across pages, and any broadcast delivered to
     * refreshReceiver calls resetList.
     */


    // =========================================================================
    // JSON  →  SearchResult
    // =========================================================================

    private void handleSearchResponse(JSONObject response) {
        // Every required key read with a get method throws JSONException when absent, which skips
        // the rest of the page and lands in the catch; optional fields are guarded with has and
        // isNull instead.
        try {
            int status = response.getInt("status");
            // The message is read before the status is checked, so a 200 response with no message
            // key also ends in the catch block.
            String message = response.getString("message");

            if (status == 200) {

                JSONObject stones = response.getJSONObject("data");
                JSONObject paginationObj = null;
                JSONArray array;

                currentUrl = response.getString("path");

                // For eBid the items sit one level deeper, at data.content.content, and that
                // middle object also carries the paging totals; every other type reads
                // data.content as the array directly, leaving paginationObj null.
                if (searchType.equals(BidType2.valueOf("eBid"))) {
                    paginationObj = stones.getJSONObject("content");
                    array = paginationObj.getJSONArray("content");

                } else {
                    array = stones.getJSONArray("content");
                }

                // Only the eBid path can reach this, so totalCount and the count toast change only
                // for eBid responses; a missing or null totalElements leaves the previous total in
                // place.
                if (paginationObj != null && paginationObj.has("totalElements") && !paginationObj.isNull("totalElements")) {

                    totalCount = paginationObj.getInt("totalElements");
                    showCountToast();
                }

                // A non-empty page swaps the shimmer placeholder and the empty label for the list
                // before any item is parsed.
                if (array.length() > 0) {
                    resultsList.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                    emptyLabel.setVisibility(View.GONE);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject ob = array.getJSONObject(i);
                        SearchResult result = new SearchResult();

                        // Pre-increment makes the first id 1, and because the counter is a field
                        // the ids keep climbing across pages: a second page of 20 after a first
                        // page of 20 starts at 21.
                        result.setId(++resultIdCounter);

                        // Missing text fields fall back to "-", "*" or "" depending on the field,
                        // so these placeholders rather than null are stored on the result.
                        if (ob.has("id")) {
                            result.setPktMasterId(ob.getString("id"));
                        } else {
                            result.setPktMasterId("-");
                        }

                        if (ob.has("pId")) {
                            result.setSearchId(ob.getString("pId"));
                        } else {
                            result.setSearchId("-");
                        }

                        // The server sends only a file name; prefixing ApiUrls.shapeImageUrl turns
                        // it into a full URL, while a missing name gives an empty string rather
                        // than the bare prefix.
                        if (ob.has("shapeImage")) {
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl  + ob.getString("shapeImage"));
                        } else {
                            result.setShapeImageUrl("");
                        }

                        if (ob.has("codeOfShape")) {
                            result.setStoneName(ob.getString("codeOfShape"));
                        } else {
                            result.setStoneName("");
                        }

                        if (ob.has("stoneId")) {
                            result.setStock(ob.getString("stoneId"));
                        } else {
                            result.setStock("-");
                        }

                        if (ob.has("serialNo")) {
                            result.setSerialNo(ob.getString("serialNo"));
                        } else {
                            result.setSerialNo("-");
                        }

                        // mapOfOtherDetails is read twice, here for the discount and the colour
                        // flag and again further down for the bid terms; when it is absent,
                        // neither userDiscount nor the isflourColor flag is set on the result.
                        if (ob.has("mapOfOtherDetails") && !ob.isNull("mapOfOtherDetails")) {
                            JSONObject mapOtherDetail = ob.getJSONObject("mapOfOtherDetails");

                            if (mapOtherDetail.has("offerObj") && !mapOtherDetail.isNull("offerObj")) {

                                JSONObject offerObject = mapOtherDetail.getJSONObject("offerObj");

                                if (offerObject.has("userDiscount") && !offerObject.isNull("userDiscount")) {
                                    double userDiscountObj = offerObject.getDouble("userDiscount");

                                    result.setUserDiscount(userDiscountObj);
                                }
                            }
                            // With mapOfOtherDetails present, a missing or null isflourColor
                            // defaults to true, the same value an explicit true gives.
                            if (mapOtherDetail.has("isflourColor") && !mapOtherDetail.isNull("isflourColor")) {

                                boolean flourColor =  mapOtherDetail.getBoolean("isflourColor");

                                if (flourColor) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }

                            }else{
                                result.setIsflourColor(true);
                            }
                        }

                        if (ob.has("codeOfColorForDisplay")) {
                            result.setColor(ob.getString("codeOfColorForDisplay"));
                        } else {
                            result.setColor("-");
                        }

                        if (ob.has("country")) {
                            result.setLocation(ob.getString("country"));
                        } else {
                            result.setLocation("-");
                        }

                        if (ob.has("flourColor")) {
                            result.setflourcolor(ob.getString("flourColor"));
                        } else {
                            result.setflourcolor("-");
                        }

                        if (ob.has("codeOfClarity")) {
                            result.setClarity(ob.getString("codeOfClarity"));
                        } else {
                            result.setClarity("*");
                        }

                        if (ob.has("codeOfCut")) {
                            result.setCut(ob.getString("codeOfCut"));
                        } else {
                            result.setCut("*");
                        }

                        if (ob.has("codeOfPolish")) {
                            result.setPolish(ob.getString("codeOfPolish"));
                        } else {
                            result.setPolish("");
                        }


                        if (ob.has("codeOfSymmentry")) {
                            result.setSymmetry(ob.getString("codeOfSymmentry"));
                        } else {
                            result.setSymmetry("");
                        }

                        // Only the presence of fColor matters; its value is never read, so any
                        // fColor key, even one holding false or null, marks the stone as fancy
                        // colour.
                        if (ob.has("fColor")) {
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }



                        // The flag runs opposite to the text: an empty inscription, a null one or
                        // no key at all gives true, and any non-empty inscription gives false.
                        if (ob.has("inscription") && !ob.isNull("inscription")) {
                            if ((ob.getString("inscription")).isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }

                        } else {
                            result.setInscription(true);
                        }

                        // These numeric keys are checked only with has, so a key present with a
                        // null value makes getDouble throw and abandons the whole page; absent
                        // keys store the string "0", or "0.0" for gRap.
                        if (ob.has("gRapAsRapRate")) {
                            double Rap = ob.getDouble("gRapAsRapRate");
                            String RapCal = priceFormat.format(Rap);
                            result.setRap(RapCal);

                        } else {
                            result.setRap("0");
                        }

                        if (ob.has("gRap") && !ob.isNull("gRap")) {
                            double g = ob.getDouble("gRap");
                            result.setgRap(priceFormat.format(g));
                        } else {
                            result.setgRap("0.0");
                        }

                        if (ob.has("rapRate")) {
                            double RapRate = ob.getDouble("rapRate");
                            String RapCal = priceFormat.format(RapRate);
                            result.setRapRate(RapCal);

                        } else {
                            result.setRapRate("0");
                        }

                        // disc is kept twice: as the raw double for arithmetic and as the
                        // two-decimal string for display, so -12.5 is stored as -12.5 and as
                        // "-12.50".
                        if (ob.has("disc") && !ob.isNull("disc")) {
                            double disc = ob.getDouble("disc");
                            result.setStoneDisc(disc);
                            String stoneDisc = priceFormat.format(disc);
                            result.setDisc(stoneDisc);

                        } else {
                            result.setStoneDisc(0.0);
                            result.setDisc("0");
                        }

                        if (ob.has("totalPrice")) {
                            double Total = ob.getDouble("totalPrice");
                            String totalCal = priceFormat.format(Total);
                            result.setTotal(totalCal);

                        } else {
                            result.setTotal("0");
                        }

                        // perCaratePrice goes through caratFormat, so 4850.0 shows as "4850"
                        // without decimals, unlike the price fields above.
                        if (ob.has("perCaratePrice")) {
                            double carat = ob.getDouble("perCaratePrice");
                            String caratCal = caratFormat.format(carat);
                            result.setCarat(caratCal);
                        } else {
                            result.setCarat("0");
                        }

                        // Carat weight goes through priceFormat, so 1.5 becomes "1.50".
                        if (ob.has("carat")) {
                            double Weight = ob.getDouble("carat");
                            String weightCal = priceFormat.format(Weight);
                            result.setWeight(weightCal);

                        } else {
                            result.setWeight("0");
                        }

                        if (ob.has("Shape")) {
                            result.setShapeName(ob.getString("Shape"));
                        } else {
                            result.setShapeName("-");
                        }

                        if (ob.has("isAvailableInOfferedDiscount") && !ob.isNull("isAvailableInOfferedDiscount")) {
                            boolean isOfferDiscount = ob.getBoolean("isAvailableInOfferedDiscount");

                        }

                        if (ob.has("isAvailableInAddToCart") && !ob.isNull("isAvailableInAddToCart")) {
                            result.setAvailableInAddToCart(ob.getBoolean("isAvailableInAddToCart"));
                        }
                        if (ob.has("isAvailableInWishList") && !ob.isNull("isAvailableInWishList")) {
                            result.setAvailableInWishList(ob.getBoolean("isAvailableInWishList"));
                        }
                        if (ob.has("isInLab") && !ob.isNull("isInLab")) {
                            result.setInLab(ob.getBoolean("isInLab"));
                        }



                        if (ob.has("saveVideoUrl") && !ob.isNull("saveVideoUrl")) {
                            result.setStoneVideo(ob.getString("saveVideoUrl"));
                        } else {
                            result.setStoneVideo("");
                        }

                        if (ob.has("alternateMp4Url") && !ob.isNull("alternateMp4Url")) {
                            result.setAlternateMp4Url(ob.getString("alternateMp4Url"));
                        } else {
                            result.setAlternateMp4Url("");
                        }

                        if (ob.has("imageUrl") && !ob.isNull("imageUrl")) {
                            result.setImageUrl(ob.getString("imageUrl"));
                        } else {
                            result.setImageUrl("");
                        }

                        if (ob.has("certificateUrl") && !ob.isNull("certificateUrl")) {
                            result.setCertificateUrl(ob.getString("certificateUrl"));
                        } else {
                            result.setCertificateUrl("");
                        }

                        // isEbid, isAvailableInAddToCart and similar flags are set only when
                        // present and non-null; otherwise the SearchResult keeps whatever default
                        // it starts with.
                        if (ob.has("isEbid") && !ob.isNull("isEbid")) {
                             boolean  activeBid = ob.getBoolean("isEbid");
                              result.setEbidActive(activeBid);
                        }


                        // ── Twin ──────────────────────────────────────────────────
                        if (ob.has("twinNo") && !ob.isNull("twinNo")) {
                            // A value that getInt cannot convert throws and ends the page;
                            // otherwise any non-null twinNo counts as a twin.
                            ob.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }

                        // ── New Arrival ───────────────────────────────────────────
                        if (ob.has("isNewArrival") && !ob.isNull("isNewArrival")) {
                            // Badge views are only switched on inside this loop and nothing in
                            // this handler hides them again, so one new arrival on any page keeps
                            // its label visible while later pages load.
                            if (ob.getBoolean("isNewArrival")) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);

                            } else {
                                result.setNewArrival(false);
                            }
                        }

                        // ── Revised ───────────────────────────────────────────────
                        if (ob.has("isRevised") && !ob.isNull("isRevised")) {
                            if (ob.getBoolean("isRevised")) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else {
                                result.setRevised(false);
                            }
                        }

                        // An item in viewing shows the badge area but hides colorText; a false
                        // value changes no view but is still stored on the result.
                        if (ob.has("isInViewing") && !ob.isNull("isInViewing")) {
                            boolean  inViewing = ob.getBoolean("isInViewing");
                            if (inViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                colorText.setVisibility(View.GONE);


                            }
                            result.setisInViewing(inViewing);

                        }

                        // Absent or null booleans here default to false explicitly, unlike the
                        // flags above, which are left unset.
                        boolean isPhygitalActive = ob.has("isPhygitalActive") && !ob.isNull("isPhygitalActive")
                                ? ob.getBoolean("isPhygitalActive")
                                : false;
                        result.setPhygitalActive(isPhygitalActive);


                        if (ob.has("lab") && !ob.isNull("lab")) {
                            result.setLab(ob.getString("lab"));
                        } else {
                            result.setLab("-");
                        }

                        if (ob.has("certNo") && !ob.isNull("certNo")) {
                            result.setReport(ob.getString("certNo"));
                        } else {
                            result.setReport("-");
                        }

                        if (ob.has("codeOfFluorescence")) {
                            result.setFlorescence(ob.getString("codeOfFluorescence"));
                        } else {
                            result.setFlorescence("*");
                        }
                        // ── Measurements ─────────────────────────────────────────
                        {
                            // Each dimension is formatted with measureFormat or left empty, then
                            // joined as length-width*height: 6.5, 6.48 and 4.0 give "6.5-6.48*4",
                            // and no dimensions at all give "-*".
                            String l = ob.has("length") && !ob.isNull("length") ? measureFormat.format(ob.getDouble("length")) : "";
                            String w = ob.has("width") && !ob.isNull("width") ? measureFormat.format(ob.getDouble("width")) : "";
                            String h = ob.has("height") && !ob.isNull("height") ? measureFormat.format(ob.getDouble("height")) : "";
                            result.setMeasurement(l + "-" + w + "*" + h);
                        }

                       // A table of 57.0 is stored as "57" and 57.25 as "57.25"; an absent or null
                       // value stores an empty string.
                       if (ob.has("tablePercentage") && !ob.isNull("tablePercentage")) {
                            double tablePercent = ob.getDouble("tablePercentage");
                            String table = measureFormat.format(tablePercent);
                            result.setTablePercentage(String.valueOf(table));
                        } else {
                            result.setTablePercentage("");
                        }

                        if (ob.has("totDepth") && !ob.isNull("totDepth")) {
                            double depth = ob.getDouble("totDepth");
                            String totDepth = measureFormat.format(depth);
                            result.setTotDepth(totDepth);
                        } else {
                            result.setTotDepth("");
                        }

                        if (ob.has("ratio") && !ob.isNull("ratio")) {
                            double ratioObj = ob.getDouble("ratio");
                            String ratio = measureFormat.format(ratioObj);
                            result.setRatio(ratio);
                        } else {
                            result.setRatio("");
                        }


                        boolean wishList = ob.has("isInWishlist") && !ob.isNull("isInWishlist")
                                ? ob.getBoolean("isInWishlist")
                                : false;
                        result.setInWishlist(wishList);

                        boolean isOffer  = ob.has("isInOffer") && !ob.isNull("isInOffer")
                                ? ob.getBoolean("isInOffer")
                                : false;
                        result.setInOffer(isOffer);


                        boolean viewRequest  = ob.has("hasViewRequest") && !ob.isNull("hasViewRequest")
                                ? ob.getBoolean("hasViewRequest")
                                : false;
                        result.setHasViewRequest(viewRequest);

                        // offerDisc defaults to 0.0 when missing, so the result always carries a
                        // number.
                        if (ob.has("offerDisc") && !ob.isNull("offerDisc")) {
                            result.setBidOfferDisc(ob.getDouble("offerDisc"));
                        } else {
                            result.setBidOfferDisc(0.0);
                        }

                        if (ob.has("hasViewRequest") && !ob.isNull("hasViewRequest")) {
                            result.setHasViewRequest(ob.getBoolean("hasViewRequest"));
                        }

                        // Bid terms come from the same mapOfOtherDetails object as the offer data;
                        // getString also accepts a numeric bidTermsDays and stores it as text.
                        if (ob.has("mapOfOtherDetails") && !ob.isNull("mapOfOtherDetails")) {
                            JSONObject mapOtherDetail = ob.getJSONObject("mapOfOtherDetails");

                            if (mapOtherDetail.has("bidTermsDays") && !mapOtherDetail.isNull("bidTermsDays")) {
                                String bidTermsDay = mapOtherDetail.getString("bidTermsDays");
                                result.setBidTermsDay(bidTermsDay);
                            }

                            if (mapOtherDetail.has("bidTerms") && !mapOtherDetail.isNull("bidTerms")) {
                                String bidTermsDay = mapOtherDetail.getString("bidTerms");
                                result.setBidTerms(bidTermsDay);
                            }
                        }

                        // Only items with a non-null bidId enter bidResults, but every item, with
                        // or without one, is still added to the two lists below.
                        if (ob.has("bidId") && !ob.isNull("bidId")){
                            result.setBidId(ob.getString("bidId"));

                            bidResults.add(result);

                        }


                        searchResults.add(result);
                        allResults.add(result);

                    }
                    // bidAdapter doubles as the first-page marker: null means nothing has been
                    // shown yet, so the adapter and scroll listener are built once and later pages
                    // reuse them.
                    if (bidAdapter != null) {
                        // The static pendingRefresh flag is raised before notifyDataSetChanged so
                        // it is already set when the adapter rebinds its rows.
                        EBidAdapter.pendingRefresh = true;

                        bidAdapter.notifyDataSetChanged();
                        DialogHelper.dismissProgressDialog();

                    } else {
                        layoutManager=new LinearLayoutManager(context);
                        resultsList.setLayoutManager(layoutManager);

                          // The adapter receives searchResults itself, the same list that later
                          // pages keep appending to.
                          bidAdapter = new EBidAdapter(context,true);
                            bidAdapter.setItems(searchResults);
                            resultsList.setAdapter(bidAdapter);

                        // onHide and onShow do nothing; only onLoadMore has an effect, asking for
                        // the next page each time the listener reports that more is needed.
                        resultsList.addOnScrollListener(new PaginationListener() {
                            @Override
                            public void onHide() {
                            }

                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onLoadMore() {
                                loadNextPage();
                            }
                        });

                        resultsList.setVisibility(View.VISIBLE);
                        DialogHelper.dismissProgressDialog();
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();

                    }

                } else {
                    // An empty page still dismisses the progress dialog; if earlier pages already
                    // filled the list, the list stays on screen and the empty label is not shown.
                    DialogHelper.dismissProgressDialog();
                    if (searchResults.size() > 0 || searchType == null)
                        return;
                    resultsList.setVisibility(View.GONE);
                    emptyLabel.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                }

            } else {
                // For a non-200 status the server's message is toasted, and the lists, counters
                // and views are left untouched.
                DialogHelper.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Items parsed before the failing one stay in the lists, but the adapter is not
            // notified of them in this call.
            DialogHelper.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(requireContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Turns a paged search response into SearchResult rows for a RecyclerView, with badge labels and a
     * strip of summary totals, and sends stone requests to the server. parseSearchResponse appends
     * rows to searchResults and allResults. While doing so it sets the badge flags (hasHold, hasTwin,
     * hasEbid) and copies the summary figures from the first row, then calls the adapter and dismisses
     * the progress dialog. updateSummary later redraws the badges and totals from those same fields,
     * so the lists, flags and numeric fields are state shared by every method here. submitRequest and
     * refreshReceiver both end in resetList. Every view field is used without a null check, so the
     * views must be bound before any of these methods runs.
     */
    PopupDialog offerAdapter;
    /**
     * Expects {status, message, data:{totalElements, content:[{id, pktMaster:{...}}]}} and parses
     * rows only when status is 200. Rows are appended rather than replacing earlier ones, so
     * successive pages build up in the same lists. A missing status, message, data, content or
     * pktMaster throws JSONException, which lands in the catch below: the progress dialog is
     * dismissed and a toast shown. Rows parsed before the failure stay in both lists, but the
     * adapter call after the loop is skipped.
     */
    private void parseSearchResponse(JSONObject jsonResponse) {
        try {
            int status = jsonResponse.getInt("status");
            // Read before the status test, so a response without "message" fails as a JSON error
            // even when status is 200.
            String responseMessage = jsonResponse.getString("message");
            if (status == 200) {
                JSONObject dataObject = jsonResponse.getJSONObject("data");

                // Update total count
                if (dataObject.has("totalElements") && !dataObject.isNull("totalElements"))        {
                    // Guarded by has and isNull, so a page without this key keeps the previous
                    // total and skips the count toast.
                    totalCount = dataObject.getInt("totalElements");
                    showCountToast();
                }
                // Process content array
                JSONArray contentArray = dataObject.getJSONArray("content");

                // An empty page shows the empty label only when no rows were loaded before;
                // earlier pages stay visible otherwise.
                if (contentArray.length() > 0) {
                    resultsList.setVisibility(View.VISIBLE);
                    emptyLabel.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject itemObject = contentArray.getJSONObject(i);
                        // Create new SearchResult object
                        SearchResult result = new SearchResult();

                        // Set basic properties
                        if (itemObject.has("id") && !itemObject.isNull("id"))
                            result.setRequestId(itemObject.getString("id"));
                        else result.setRequestId("");

                        // Set pktMaster properties
                        JSONObject pktMasterObject = itemObject.getJSONObject("pktMaster");

                        // SearchId
                        if (pktMasterObject.has("id")) {
                            // The pktMaster "id" feeds both the search id here and the packet
                            // master id below, so the two fields always hold the same value, or
                            // "-" when the key is absent.
                            result.setSearchId(pktMasterObject.getString("id"));
                        } else {
                            result.setSearchId("-");
                        }

                        // Set ID-related properties
                        result.setId(++resultIdCounter);

                        // Set packet properties
                        if (pktMasterObject.has("id")) {
                            result.setPktMasterId(pktMasterObject.getString("id"));
                        } else {
                            result.setPktMasterId("-");
                        }

                        // Shape properties
                        if (pktMasterObject.has("shapeImage")) {
                            // The shapeImage value is appended straight to IMAGE_BASE_URL with no
                            // separator added. Only has() is checked here, unlike the media URLs
                            // below, which also reject JSON null.
                            String image = ApiUrls.shapeImageUrl+pktMasterObject.getString("shapeImage");
                            result.setShapeImageUrl(image);
                        } else {
                            result.setShapeImageUrl("");
                        }

                        // Stock and packet info
                        if (pktMasterObject.has("stoneId")) {
                            // The stone id is shown as the stock label; "-" marks a missing value.
                            result.setStock(pktMasterObject.getString("stoneId"));
                        } else {
                            result.setStock("-");
                        }

                        if (pktMasterObject.has("serialNo")) {
                            result.setSerialNo(pktMasterObject.getString("serialNo"));
                        } else {
                            result.setSerialNo("-");
                        }

                        // OfferObj
                        if (pktMasterObject.has("mapOfOtherDetails") && !pktMasterObject.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetailsObject = pktMasterObject.getJSONObject("mapOfOtherDetails");
                            if (mapOfOtherDetailsObject.has("offerObj") && !mapOfOtherDetailsObject.isNull("offerObj")) {
                                JSONObject offerObj = mapOfOtherDetailsObject.getJSONObject("offerObj");
                                // The user discount is only set when present and non-null;
                                // otherwise the row keeps whatever value SearchResult starts with.
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDiscount = offerObj.getDouble("userDiscount");
                                    result.setUserDiscount(userDiscount);
                                }
                            }
                            if (mapOfOtherDetailsObject.has("isflourColor") && !mapOfOtherDetailsObject.isNull("isflourColor")) {
                                Boolean isflourcolor = mapOfOtherDetailsObject.getBoolean("isflourColor");
                                if (isflourcolor) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }
                            } else {
                                // A details map without isflourColor counts as true, the same as
                                // an explicit true.
                                result.setIsflourColor(true);
                            }
                        }

                        // Color and characteristics
                        if (pktMasterObject.has("codeOfColorForDisplay")) {
                            result.setColor(pktMasterObject.getString("codeOfColorForDisplay"));
                        } else {
                            result.setColor("-");
                        }

                        if (pktMasterObject.has("country")) {
                            result.setLocation(pktMasterObject.getString("country"));
                        } else {
                            result.setLocation("-");
                        }

                        // The fluorescence colour text is stored separately from the isflourColor
                        // flag above; both can be set on one row.
                        if (pktMasterObject.has("flourColor")) {
                            result.setflourcolor(pktMasterObject.getString("flourColor"));
                        } else {
                            result.setflourcolor("-");
                        }
                        // Placeholders differ by field: clarity, cut and fluorescence use "*",
                        // polish and symmetry use "", and most other text fields use "-".
                        if (pktMasterObject.has("codeOfClarity")) {
                            result.setClarity(pktMasterObject.getString("codeOfClarity"));
                        } else {
                            result.setClarity("*");
                        }

                        if (pktMasterObject.has("codeOfCut")) {
                            result.setCut(pktMasterObject.getString("codeOfCut"));
                        } else {
                            result.setCut("*");
                        }

                        if (pktMasterObject.has("codeOfPolish")) {
                            result.setPolish(pktMasterObject.getString("codeOfPolish"));
                        } else {
                            result.setPolish("");
                        }

                        if (pktMasterObject.has("codeOfSymmentry")) {
                            result.setSymmetry(pktMasterObject.getString("codeOfSymmentry"));
                        } else {
                            result.setSymmetry("");
                        }
                        // Presence of the key alone sets the fancy-colour flag, even if its value
                        // is null or empty.
                        if (pktMasterObject.has("fColor")) {
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }
                        // Inscription
                        if (pktMasterObject.has("inscription") && !pktMasterObject.isNull("inscription")) {
                            if (pktMasterObject.getString("inscription").isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }
                        } else {
                            result.setInscription(true);
                        }

                        // Prices and ratings
                        if (pktMasterObject.has("gRapAsRapRate")) {
                            // Two-decimal formatting: 4500 gives "4500.00". A missing key gives
                            // "0", while a missing gRap below gives "0.0", so the zero strings
                            // differ between the two fields.
                            double gRapRap = pktMasterObject.getDouble("gRapAsRapRate");
                            String formattedGRap = priceFormat.format(gRapRap);
                            result.setRap(formattedGRap);
                        } else {
                            result.setRap("0");
                        }

                        if (pktMasterObject.has("gRap") && !pktMasterObject.isNull("gRap")) {
                            double gRap = pktMasterObject.getDouble("gRap");
                            String formattedGRap = priceFormat.format(gRap);
                            result.setgRap(formattedGRap);
                        } else
                            result.setgRap("0.0");

                        // Only has() is checked, so a key present with JSON null makes getDouble
                        // throw and ends the whole parse in the catch block.
                        if (pktMasterObject.has("rapRate")) {
                            double rapRate = pktMasterObject.getDouble("rapRate");
                            String formattedRapRate = priceFormat.format(rapRate);
                            result.setRapRate(formattedRapRate);
                        } else {
                            result.setRapRate("0");
                        }

                        if (pktMasterObject.has("disc") && !pktMasterObject.isNull("disc")) {
                            // The sign is kept: a disc of -32.456 is stored as "-32.46".
                            double disc = pktMasterObject.getDouble("disc");
                            String formattedDisc = priceFormat.format(disc);
                            result.setDisc(formattedDisc);
                        } else {
                            result.setDisc("0");
                        }

                        // Total price and carat price
                        if (pktMasterObject.has("totalPrice")) {
                            double totalPrice = pktMasterObject.getDouble("totalPrice");
                            String formattedTotal = priceFormat.format(totalPrice);
                            result.setTotal(formattedTotal);
                        } else {
                            result.setTotal("0");
                        }

                        // The per-carat price goes into the carat field through caratFormat, so
                        // trailing zeros are dropped, unlike the two-decimal total above.
                        if (pktMasterObject.has("perCaratePrice")) {
                            double perCarat = pktMasterObject.getDouble("perCaratePrice");
                            String formattedCaratS = caratFormat.format(perCarat);
                            result.setCarat(formattedCaratS);
                        } else {
                            result.setCarat("0");
                        }

                        // Weight
                        if (pktMasterObject.has("carat")) {
                            // The carat weight goes into the weight field with two fixed decimals:
                            // 1.5 gives "1.50".
                            double carat = pktMasterObject.getDouble("carat");
                            String formattedWeight = priceFormat.format(carat);
                            result.setWeight(formattedWeight);
                        } else {
                            result.setWeight("0");
                        }

                        // Shape name
                        if (pktMasterObject.has("Shape")) {
                            // JSON keys are case-sensitive, so only a key spelled "Shape" with a
                            // capital S is read; anything else gives "-".
                            result.setShapeName(pktMasterObject.getString("Shape"));
                        } else {
                            result.setShapeName("-");
                        }

                        // Boolean flags
                        if (pktMasterObject.has("isInLab") && !pktMasterObject.isNull("isInLab")) {
                            // isInLab is only set when present and non-null; otherwise the
                            // SearchResult default stays.
                            result.setInLab(pktMasterObject.getBoolean("isInLab"));
                        }

                        // Media URLs
                        if (pktMasterObject.has("saveVideoUrl") && !pktMasterObject.isNull("saveVideoUrl")) {
                            // Media URLs check both has and isNull and fall back to "", so the
                            // adapter always receives a non-null string.
                            result.setStoneVideo(pktMasterObject.getString("saveVideoUrl"));
                        } else {
                            result.setStoneVideo("");
                        }

                        if (pktMasterObject.has("alternateMp4Url") && !pktMasterObject.isNull("alternateMp4Url")) {
                            result.setAlternateMp4Url(pktMasterObject.getString("alternateMp4Url"));
                        } else {
                            result.setAlternateMp4Url("");
                        }

                        if (pktMasterObject.has("imageUrl") && !pktMasterObject.isNull("imageUrl")) {
                            result.setImageUrl(pktMasterObject.getString("imageUrl"));
                        } else {
                            result.setImageUrl("");
                        }

                        if (pktMasterObject.has("certificateUrl") && !pktMasterObject.isNull("certificateUrl")) {
                            result.setCertificateUrl(pktMasterObject.getString("certificateUrl"));
                        } else {
                            result.setCertificateUrl("");
                        }

                        // E-bid flag
                        if (pktMasterObject.has("isEbid") && !pktMasterObject.isNull("isEbid")) {
                            // A true value turns on the e-bid badge and flag for the whole screen;
                            // a false value only updates this row.
                            boolean isEbid = pktMasterObject.getBoolean("isEbid");
                            if (isEbid) {
                                hasEbid = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                ebidLabel.setVisibility(View.VISIBLE);
                            }
                            result.setEbidActive(isEbid);
                        }

                        // Hold status
                        if (pktMasterObject.has("isHold") && !pktMasterObject.isNull("isHold")) {
                            boolean isHold = pktMasterObject.getBoolean("isHold");
                            if (isHold) {
                                hasHold = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                holdLabel.setVisibility(View.VISIBLE);
                            }
                            result.setHold(isHold);
                        }

                        // Twin status
                        if (pktMasterObject.has("twinNo") && !pktMasterObject.isNull("twinNo")) {
                            // Any non-null twinNo marks the row as a twin and shows the twin
                            // badge, whatever its number is.
                            int twinNo = pktMasterObject.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }

                        // Phygital status
                        boolean isPhygitalActive = pktMasterObject.has("isPhygitalActive") && !pktMasterObject.isNull("isPhygitalActive") ?
                                pktMasterObject.getBoolean("isPhygitalActive") : false;
                        // Missing or null counts as false.
                        result.setPhygitalActive(isPhygitalActive);

                        // Lab and certificate
                        if (pktMasterObject.has("lab") && !pktMasterObject.isNull("lab")) {
                            result.setLab(pktMasterObject.getString("lab"));
                        } else {
                            result.setLab("-");
                        }

                        if (pktMasterObject.has("certNo") && !pktMasterObject.isNull("certNo")) {
                            result.setReport(pktMasterObject.getString("certNo"));
                        } else {
                            result.setReport("-");
                        }

                        // A missing fluorescence code is stored as "*", the same placeholder used
                        // for clarity and cut.
                        if (pktMasterObject.has("codeOfFluorescence")) {
                            result.setFlorescence(pktMasterObject.getString("codeOfFluorescence"));
                        } else {
                            result.setFlorescence("*");
                        }

                        // Measurements
                        String measurement = "";

                        // Length
                        if (pktMasterObject.has("length") && !pktMasterObject.isNull("length")) {
                            double length = pktMasterObject.getDouble("length");
                            measurement = measureFormat.format(length);
                        }
                        measurement += "-";

                        // Width
                        if (pktMasterObject.has("width") && !pktMasterObject.isNull("width")) {
                            double width = pktMasterObject.getDouble("width");
                            measurement += measureFormat.format(width);
                        }
                        measurement += "*";

                        // Height
                        if (pktMasterObject.has("height") && !pktMasterObject.isNull("height")) {
                            double height = pktMasterObject.getDouble("height");
                            measurement += measureFormat.format(height);
                        }

                        // The separators are always appended, so missing parts leave gaps. Length
                        // 6.5, width 6.52 and height 4.01 give "6.5-6.52*4.01"; with only a height
                        // of 4.0 the result is "-*4".
                        result.setMeasurement(measurement);

                        // Table percentage
                        if (pktMasterObject.has("tablePercentage") && !pktMasterObject.isNull("tablePercentage")) {
                            double tablePercent = pktMasterObject.getDouble("tablePercentage");
                            // measureFormat drops trailing zeros, so a table of 57.0 is stored as
                            // "57" and 57.25 as "57.25".
                            result.setTablePercentage(measureFormat.format(tablePercent));
                        } else {
                            result.setTablePercentage("");
                        }

                        // Depth
                        if (pktMasterObject.has("totDepth") && !pktMasterObject.isNull("totDepth")) {
                            double depth = pktMasterObject.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(depth));
                        } else {
                            result.setTotDepth("");
                        }

                        // Ratio
                        if (pktMasterObject.has("ratio") && !pktMasterObject.isNull("ratio")) {
                            double ratio = pktMasterObject.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else {
                            result.setRatio("");
                        }
                        // Summary totals are taken from the first result only
                        if(searchResults.size() == 0){
                            // Because searchResults is checked, this block runs only for the first
                            // row of the first non-empty page. Later pages leave these totals as
                            // they were, and a summary key missing from that first row keeps the
                            // field's previous value.
                            if (pktMasterObject.has("finalTCTS")) {
                                finalTcts = pktMasterObject.getDouble("finalTCTS");
                                caratTotalView.setText(String.valueOf(priceFormat.format(finalTcts)));
                            }
                            if (pktMasterObject.has("finalDiscountPercentage")) {
                                discountPercent = pktMasterObject.getDouble("finalDiscountPercentage");
                                caratCountView.setText(String.valueOf(priceFormat.format(discountPercent)));
                            }

                            if (pktMasterObject.has("finalRapRate")) {
                                marginText.setText(String.valueOf(priceFormat.format(pktMasterObject.getDouble("finalRapRate"))));
                            }

                            if (pktMasterObject.has("finalPriceOrFinalCarat")) {
                                finalPrice = pktMasterObject.getDouble("finalPriceOrFinalCarat");
                                // Math.abs drops the sign, so -12345.678 is shown as "12345.68";
                                // the field itself keeps the signed value.
                                netValueText.setText(priceFormat.format(Math.abs(finalPrice)));
                            }
                            if (pktMasterObject.has("finalTotal")) {
                                closeText.setText(priceFormat.format(Math.abs(pktMasterObject.getDouble("finalTotal"))));
                            }
                        }
                        // Add result to lists
                        searchResults.add(result);
                        // The same object goes into both lists, so the lists stay the same length
                        // as long as rows are only added here.
                        allResults.add(result);
                    }
                    adapter.notifyDataSetChanged();
                    // The progress dialog is dismissed on every path of this method: here, in the
                    // empty-page, non-200 and JSON-error branches.
                    DialogHelper.dismissProgressDialog();

                } else {
                    DialogHelper.dismissProgressDialog();
                    // An empty page that follows loaded rows changes no views, so the existing
                    // rows stay on screen.
                    if (searchResults.size() == 0){
                        resultsList.setVisibility(View.GONE);
                        emptyLabel.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    }
                }

            } else {
                DialogHelper.dismissProgressDialog();
                // A non-200 status only shows the server message; the lists, flags and views are
                // left unchanged.
                Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A failure part-way through the loop leaves the rows parsed so far in both lists, and
            // the summary values read from the first row stay set.
            DialogHelper.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(requireContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    TextView inViewingLabel ;

    /**
     * Redraws the badges and totals from fields already set and recomputes nothing. With no rows
     * it hands over to resetList; otherwise it re-shows the count toast and fills every summary
     * view.
     */
    private void updateSummary() {
        // Runs before the empty check, so the No header is set even when the list is reset.
        certText.setText(context.getResources().getString(R.string.no)+"^V");
        if(searchResults.size() == 0){
            resetList();
        }else {
            showCountToast();
            // Labels are only made visible here; a flag that is false leaves its label as it
            // already is.
            if(hasHold){
                badgeLayout.setVisibility(View.VISIBLE);
                holdLabel.setVisibility(View.VISIBLE);
            }
            if(hasTwin){
                badgeLayout.setVisibility(View.VISIBLE);
                twinLabel.setVisibility(View.VISIBLE);
            }
            if(hasNewArrival){
                badgeLayout.setVisibility(View.VISIBLE);
                newArrivalLabel.setVisibility(View.VISIBLE);
            }
            if(hasRevised){
                badgeLayout.setVisibility(View.VISIBLE);
                revisedLabel.setVisibility(View.VISIBLE);
            }
            if(hasInViewing){
                badgeLayout.setVisibility(View.VISIBLE);
                inViewingLabel.setVisibility(View.GONE);
            }
            countText.setText(String.valueOf(resultCount));
            // A NaN value, such as the result of 0.0/0.0, is shown as "0" rather than
            // DecimalFormat's NaN symbol.
            if(Double.isNaN(totalCarats)){
                caratTotalView.setText("0");
            }else
                caratTotalView.setText(priceFormat.format(Math.abs(totalCarats)));
            if(Double.isNaN(discountPercent)){
                caratCountView.setText("0");
            }else
                caratCountView.setText(priceFormat.format(discountPercent));

            if(Double.isNaN(avgRapPrice)){
                marginText.setText("0");
            }else
                marginText.setText(priceFormat.format(avgRapPrice));
            if(Double.isNaN(finalPrice)){
                netValueText.setText("0");
            }else
                netValueText.setText(priceFormat.format(Math.abs(finalPrice)));
            if(Double.isNaN(finalTotal)){
                closeText.setText("0");
            }else
                closeText.setText(priceFormat.format(Math.abs(finalTotal)));
            if(Double.isNaN(discountedPrice)){
                amountText.setText("$0");
            }else
                amountText.setText("$" + String.format("%.2f", discountedPrice));
            if(Double.isNaN(discountedPercent)){
                percentText.setText("0%");
            }else
                percentText.setText(String.format("%.2f", discountedPercent) + "%");
            // Reset the payable summary when nothing is counted
            if(resultCount == 0){
                summaryLayout.setVisibility(View.GONE);
                payableLabelText.setText(context.getResources().getString(R.string.wvd));
                payableText.setText("$0");
                remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
                remainingText.setText("$0");
                finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
                finalPayableText.setText("$0");
            }
        }

    }

    /**
     * Reads dimension and colour resources, inflates the tooltip layout and fills its texts from
     * searchText and discRanges. It then builds a Tooltip anchored to anchorView and drawn into
     * snackbarParent, which is cancelable and set with checkForPrevious.
     */
    private void showVolumeDiscountTooltip(View anchorView) {
        int tooltipWidth = context.getResources().getDimensionPixelOffset(R.dimen.tooltip_width);
        int backgroundColor = ContextCompat.getColor(context,R.color.text_black);
        int maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.margin_5dp);
        int triangleWidth = context.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        int triangleHeight = context.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        // Inflate your custom layout
        View customView = getLayoutInflater().inflate(
                R.layout.volume_discount_tooltip_layout , null);

        // Find views by their respective IDs
         LinearLayout ll = customView.findViewById(R.id.linearToolTip);
         TextView txtVolDisc = customView.findViewById(R.id.txtVolDisc);
         TextView txtVolDiscRange = customView.findViewById(R.id.txtVolDiscRange);
        // With an empty discRanges the inflated layout keeps its own default texts.
        if(discRanges.size() > 0){
            String volDiscTitle1 = context.getResources().getString(R.string.volDiscTitle1);
            discRanges.get(0).getMin();
            String volDiscTitle2 = context.getResources().getString(R.string.volDiscTitle2);
            txtVolDisc.setText(searchText);
            txtVolDiscRange.setVisibility(View.GONE);
            // The list's toString is stripped of brackets and commas: a list printing as "[A, B]"
            // becomes " A B", with a leading space where the bracket was.
            txtVolDiscRange.setText(discRanges.toString()
                    .replace("[", " ")
                    .replace(",", "")
                    .replace("]", ""));
        }

        // Build and show the tooltip
        new Tooltip.TooltipBuilder(context)
                .anchor(anchorView, 1)
                .animate(new TooltipAnimation(4,400))
                .autoAdjust(true)
                .content(customView)
                .cancelable(true)
                .checkForPreDraw(true)
                .withTip(new Tooltip.TooltipStyle(triangleHeight, triangleHeight, backgroundColor, cornerRadius))
                .into(snackbarParent)
                .debug(true)
                .show();

    }

    private void submitRequest(JSONObject requestPayload) {
        // Posts the payload and handles the result in callbacks. A transport error only shows a
        // toast, while a parsed reply is checked for status 200.
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveCartUrl, requestPayload, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {

                try {
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    int status = jsonResponse.getInt("status");
                    String responseMessage = jsonResponse.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show();
                        // resetList runs only after a 200 reply; other statuses and bad JSON just
                        // show a toast and leave the list as it was.
                        resetList();
                    } else {
                        Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks the user to confirm before confirmStoneRequest is called. The dialog cannot be
     * dismissed by back or an outside tap, so one of the two buttons must be chosen.
     */
    private void confirmStone(JSONObject requestData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmStone)));
        builder.setCancelable(false);

        builder.setPositiveButton(context.getResources().getString(R.string.confirm), (dialog, which) -> {
            // A null requestData makes Confirm simply close the dialog without sending anything.
            if (requestData != null) {
                confirmStoneRequest(requestData);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // AlertDialog buttons exist only after show(), which is why the typefaces are set after
        // the dialog is shown.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(context));
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(context));
    }

    private void sendOtherData(String otherData) {
        // Builds {userId, otherData} and posts it. Any exception while building or posting is only
        // printed, and the caller gets nothing back.
        try {
            JSONObject requestPayload = new JSONObject();
            // org.json's put with a null value removes the key, so a null userId sends a payload
            // without "userId".
            requestPayload.put("userId", userId);
            requestPayload.put("otherData", otherData);

            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveUserTrackingUrl, requestPayload, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onSuccess(String responseBody) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Shows a list of searched stones with a selection footer, and handles confirm, e-bid, short-hold
     * and delete actions on them. bindViews must run first, with context already set, because it
     * creates the session and reads the user id from it. Each action opens a non-cancelable dialog
     * whose positive button calls a network helper; on a server status of 200 the list is reset or the
     * screen moves on to a CartFragment. searchResults, selectedDiscounts and the static
     * defaultTerms and allSelected flags are shared by the dialogs, the select-all checkbox and the
     * two broadcast receivers, and recalculateTotals folds selectedDiscounts into a single commission
     * figure.
     */
    ImageView imageView, backgroundImage;
    ImageView viewRequestIcon;
    LinearLayout closeLayout;
    TextView wdvTitleText;
    TextView grossText;
    /**
     * Running sum written only by recalculateTotals; it is zeroed at the start of every call, so
     * it never carries over between calls.
     */
    double commissionTotal = 0.0;
    SessionManager session;
    double wvdAmount = 0.0,wvdPercentage = 0.0, remainingTotal = 0.0, payableTotal = 0.0;

    /**
     * Shows a single-OK, non-cancelable dialog with the given text. The title and message go
     * through UiUtils.createFontSpan, and the buttons are given the default font only after
     * show(), because the button views are built when the dialog is created and shown.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, "Northstar Gems"));
        alertDialog.setMessage(UiUtils.createFontSpan(context, message));
        // Non-cancelable, so back or outside taps do not close it; only the OK button does.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        AlertDialog dia = alertDialog.create();
        dia.show();
        Button btn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
        // The negative button is styled too, even though none is set here, so the code matches the
        // two-button dialogs below.
        btn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Rebuilds commissionTotal from every entry in selectedDiscounts, applying the given
     * percentage and a per-stone factor. The sum then either feeds loadWvdAmounts or resets the
     * footer to zero.
     */
    private void recalculateTotals(double newPercentage) {
        // Reset first so repeated calls, e.g. each time the percentage changes, do not add on top
        // of an earlier total.
        commissionTotal = 0;
        for (int i= 0; i< selectedDiscounts.size(); i++){
            // An entry whose hasViewRequest flag is true gets a factor of 0, and every other entry
            // gets 0.50.
            boolean isEbid = selectedDiscounts.get(i).isHasViewRequest();
            double factor;
            if (isEbid) factor = 0.00;
            else factor = 0.50;
            // getTotal() must hold a numeric string; Double.valueOf throws NumberFormatException
            // otherwise, and nothing here catches it.
            double rate = Double.valueOf(selectedDiscounts.get(i).getTotal());
            // Commission = (Total * (100 - CrDrPer) / 100) * ((100 - commission) / 100)
            double commission = (rate * ((100 - newPercentage) / 100)) * ((100 - factor)/100);
            commissionTotal =commissionTotal  + commission;
        }

        // Only a positive sum goes on to loadWvdAmounts. Zero, which includes an empty selection,
        // and a negative sum (possible when newPercentage is above 100) both take the reset
        // branch.
        if (commissionTotal > 0) {
            loadWvdAmounts(commissionTotal);
        } else {
            amountText.setText("$0");
            percentText.setText("0%");
            deductWvdPer = 0;
        }
    }

    /**
     * Same layout as showMessageDialog but with a fixed message. It tells the user that every
     * stone needs a new discount or price per carat.
     */
    private void showDiscountRequiredDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, "Northstar Gems"));
        alertDialog.setMessage(UiUtils.createFontSpan(context, "New Discounts Or $/CTS. For All Stones(s) Are Required"));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        AlertDialog dia = alertDialog.create();
        dia.show();
        Button btn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
        btn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
    }


    /**
     * Passed as they stand into OfferDialogFragment when confirmStoneRequest gets a false data
     * flag; all four start at 0.
     */
    double discountRate = 0, maxPrice = 0;

    /**
     * Asks the user to confirm a short hold; the confirm button forwards the request unchanged to
     * sendAlvoRio.
     */
    private void showAlvoRioDialog(JSONObject request) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.confirm), (dialog, which) -> {
            // With a null request, confirming just closes the dialog and nothing is sent.
            if (request != null) {
                sendAlvoRio(request);
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button yesBtn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        yesBtn.setTypeface(UiUtils.loadDefaultFont(context));

        Button noBtn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        noBtn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Posts the short-hold request to saveViewRequestUrl. The server's message is always toasted,
     * and a status of 200 also triggers resetList so the list reloads.
     */
    private void sendAlvoRio(JSONObject object) {
        // Gate on the static terms value: while it is null no request is made and only a short
        // toast appears.
        if (defaultTerms != null) {
            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveViewRequestUrl, object, true,  new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // getInt and getString throw JSONException when the keys are missing; the
                        // catch below turns that into a toast.
                        int status = json.getInt("status");
                        String message = json.getString("message");

                        // Only 200 counts as success; any other status shows the same message but
                        // leaves the list as it is.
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

                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                }
            });
        } else {
            Toast.makeText(context, "Terms are not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a confirm-order request and routes on the reply. A status other than 200 only shows
     * the server message. Status 200 shows a toast and then either opens OfferDialogFragment or
     * moves to the confirmed-stone list, depending on the data field.
     */
    private void confirmStoneRequest(JSONObject request) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveConfirmOrderUrl, request, true,  new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    String message = json.getString("message");

                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // data decides the next screen: false opens the offer dialog, and true,
                        // absent or JSON null all lead to the confirmed list.
                        if (json.has("data") && !json.isNull("data")) {
                            boolean isUnlocked = json.getBoolean("data");
                            // getBoolean also accepts the strings "true"/"false"; any other value
                            // throws JSONException and ends in the error toast.
                            if (!isUnlocked) {
                                OfferDialogFragment bidDialog = new OfferDialogFragment(discountRate, maxPrice, shippingCost, adjustedTotal);
                                bidDialog.show(getParentFragmentManager(), bidDialog.getTag());
                            } else {
                                Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                bundle.putString("confirmed_stone", "true");
                                fragment.setArguments(bundle);
                                String fragmentName = CartFragment.class.getName();
                                ((MainActivity) context).openFragment(fragment, fragmentName, true);
                            }
                        } else {
                            Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            fragment.setArguments(bundle);
                            String fragmentName = CartFragment.class.getName();
                            ((MainActivity) context).openFragment(fragment, fragmentName, true);
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Looks up every view from the inflated layout v and wires the listeners. context must be set
     * beforehand, because SessionManager and the session lookup use it.
     */
    private void bindViews(View v) {
        imageView = (ImageView) v.findViewById(R.id.imglockTerm);
        // Clicks on the lock-term image are routed to this fragment's onClick.
        imageView.setOnClickListener(this);
        selectedTermText = (TextView) v.findViewById(R.id.txtSelectedTermView);
        percentText = (TextView) v.findViewById(R.id.txtCommonFPer);
        amountText = (TextView) v.findViewById(R.id.txtCommonFAmount);
        closeLayout = (LinearLayout) v.findViewById(R.id.display_totalNew);
        infoIcon = (ImageView) v.findViewById(R.id.imgEditTermbottom);
        moreIcon = (ImageView) v.findViewById(R.id.imgViewMyBid);
        closeIcon = (ImageView) v.findViewById(R.id.imgWvdBrekOut);
        countBadge = (TextView) v.findViewById(R.id.txtOldPricePerCarat);
        extraTotalView = (TextView) v.findViewById(R.id.txtOldTotalDiscount);
        summaryLayout = (LinearLayout) v.findViewById(R.id.display_total2);
        remainingLayout = (LinearLayout) v.findViewById(R.id.remainingLayout);
        bottomLayout = (LinearLayout) v.findViewById(R.id.totalPayableLayout);
        discountLayout = (LinearLayout) v.findViewById(R.id.timerLayout);
        offerText = (TextView) v.findViewById(R.id.txtTerms);
        countText2 = (TextView) v.findViewById(R.id.timerText);
        wdvTitleText = (TextView) v.findViewById(R.id.txtWDVTitle);
        payableText = (TextView) v.findViewById(R.id.txtWDVTotal);
        remainingLabelView = (TextView) v.findViewById(R.id.txtTitleRemaining);
        remainingText = (TextView) v.findViewById(R.id.txtRemainingTotal);
        finalPayableLabelView = (TextView) v.findViewById(R.id.txtTotalPayableTitle);
        finalPayableText = (TextView) v.findViewById(R.id.txtTotalPayable);
        headerImage = backIcon = (ImageView) v.findViewById(R.id.imgWVDInfo);
        // Created here, so it is tied to the thread that runs bindViews.
        handler = new Handler();
        snackbarParent = (RelativeLayout) v.findViewById(R.id.frame);
        badgeLayout = (RelativeLayout) v.findViewById(R.id.topLinearLayout);
        newArrivalLabel = (TextView) v.findViewById(R.id.txtArrival);
        holdLabel = (TextView) v.findViewById(R.id.txtBusiness);
        twinLabel = (TextView) v.findViewById(R.id.txtTwin);
        ebidLabel = (TextView) v.findViewById(R.id.txtActiveBid);
        revisedLabel = (TextView) v.findViewById(R.id.txtRevised);
        colorText = inViewingLabel = (TextView) v.findViewById(R.id.txtisInView);
        session = new SessionManager(context);
        // The session value is cast straight to String; userId stays null if the key is absent.
        userId = (String) session.getUserDetails().get("uId");
        caratCountView = caratTotalView = (TextView) v.findViewById(R.id.txtTotalCarat);
        countText = (TextView) v.findViewById(R.id.txtNo);
        resultsList = (RecyclerView) v.findViewById(R.id.serachresultrecylcer);
        payableLabelText = (TextView) v.findViewById(R.id.txtNoFound);
        closeText = (TextView) v.findViewById(R.id.txtTotalAll);
        netValueText = (TextView) v.findViewById(R.id.txtPricePerCarat);
        marginText = (TextView) v.findViewById(R.id.txtTotalRapRate);
        certText = (TextView) v.findViewById(R.id.txtTitleNo);
        titleTotalCaratText = (TextView) v.findViewById(R.id.txtTitleTotalCarat);
        discountAnchor = (TextView) v.findViewById(R.id.txtTitleTotalDiscount);
        grossText = (TextView) v.findViewById(R.id.txtTitleTotalRapRate);
        priceLabelView = (TextView) v.findViewById(R.id.txtTitlePricePerCarat);
        titleTotalAllText = (TextView) v.findViewById(R.id.txtTitleTotalAll);
        emptyLabel = (TextView) v.findViewById(R.id.txtTotalDiscount);
        bottomUpLayout = actionLayout = (LinearLayout) v.findViewById(R.id.bottomUp2);
        addButton = (Button) v.findViewById(R.id.btn_mydemand);
        bidButton = (Button) v.findViewById(R.id.btn_Ebid);
        actionIconLeft = (ImageView) v.findViewById(R.id.cart);
        actionIconRight = (ImageView) v.findViewById(R.id.add);
        filterIcon = (ImageView) v.findViewById(R.id.wishlist);
        moreImage = (ImageView) v.findViewById(R.id.imgMore);
        viewRequestIcon = (ImageView) v.findViewById(R.id.imgViewRequest);
        actionIconMiddle = (ImageView) v.findViewById(R.id.imgAlvoRio);
        backgroundImage = (ImageView) v.findViewById(R.id.imgqc);
        deleteImage = (ImageView) v.findViewById(R.id.imgDelete);
        shimmerLayout = (ShimmerFrameLayout) v.findViewById(R.id.shimmerSavedSearchLayout);
        // The shimmer placeholder starts visible, so loading is shown until later code hides it.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        selectAllBox = (CheckBox) v.findViewById(R.id.all_stone_check);

        // Toggling select-all first sets every result's selected flag and then calls
        // updateSelection once per index, so the per-item bookkeeping sees the new flags. adapter
        // must already be assigned when the list is non-empty, or the adapter call throws
        // NullPointerException.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches call adapter.m() once per item inside the loop, not once after it.
                if (isChecked) {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }

                // Runs for every index whatever the checkbox state, so checking and unchecking
                // both pass through updateSelection.
                for (int i = 0; i < searchResults.size(); i++) {
                    updateSelection(i, isChecked);
                }
            }
        });
    }

    /**
     * After confirmation, wraps the single stone id in a one-element array under "listOfStrings"
     * and hands it to addToCart.
     */
    private void showDeleteStoneDialog(String stoneId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmDeleteTitle)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.delete), (dialog, which) -> {
            try {
                // Built inside try so that a JSONException from put is only printed, and the
                // dialog still closes.
                JSONObject requestJson = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(stoneId);
                requestJson.put("listOfStrings", array);

                addToCart(requestJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button yesBtn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        yesBtn.setTypeface(UiUtils.loadDefaultFont(context));

        Button noBtn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        noBtn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Confirms an e-bid. A non-empty stoneId leads to updateBidStatus with the stone data, while a
     * null or empty id leads to sendBidRequest with the stone alone.
     */
    private void showEbidDialog(String stoneId, JSONObject stone) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmEBidTitle)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmEbidStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.confirm), (dialog, which) -> {
            // The null check comes first, so isEmpty() is never called on a null id.
            if (stoneId != null && !stoneId.isEmpty()) {
                updateBidStatus(stone, stoneId);
            } else {
                sendBidRequest(stone);
            }
            // The dialog is dismissed after the chosen request call returns.
            dialog.dismiss();
        });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button yesBtn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        yesBtn.setTypeface(UiUtils.loadDefaultFont(context));

        Button noBtn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        noBtn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Confirms a delete and passes the given object unchanged to removeStone; cancel closes the
     * dialog with no request.
     */
    private void showDeleteObjectDialog(JSONObject object) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmDeleteTitle)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.delete), (dialog, which) -> {
            removeStone(object);
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button btnYes = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        btnYes.setTypeface(UiUtils.loadDefaultFont(context));

        Button btnNo = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNo.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /*
     * Holds a fragment's bid and stone-list screen logic, which talks to the server through JsonApi
     * and reacts to local broadcasts. Each action sends one JSON request and handles the reply in a
     * ResponseCallback. Success replies with status 200 mostly show the server message and call
     * resetList so the list reloads. Stone-list replies go to a different parser depending on bidType.
     * Several lookups (terms, type names, WVD amounts, hold counts) fill fields and static lists that
     * later dialogs and summaries read. Static fields are shared by every instance of the class, so
     * one instance's load is visible to the others.
     */
    /**
     * Last full reply from loadStonesPage, stored before its "data" and "content" objects are
     * read.
     */
    JSONObject bidJson;
    /**
     * Request body of the most recent loadStonesPage call, kept so the same query can be sent
     * again.
     */
    JSONObject lastRequest;
    private BidTermsData selectedBidTerm;
    /**
     * Acts on a bid broadcast only while DialogHelper.isNetworkAvailable reports a connection; offline broadcasts are
     * dropped, not queued.
     */
    public BroadcastReceiver bidActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {
                intent.getIntExtra("itemPosition", 0);
                // A missing "bidId" extra gives null, which is passed on to showDeleteStoneDialog
                // unchanged.
                String bidId = intent.getStringExtra("bidId");
                showDeleteStoneDialog(bidId);
            }
        }
    };
    /**
     * Distinct type names of the bid-screen terms, in first-seen order, rebuilt by loadBidTerms.
     */
    private List<String> typeNames = new ArrayList<>();
    /**
     * Selects the parser in loadStones and the dialog label in showBidSummary. It must be set
     * before either reply arrives.
     *
     * Compared with BidType2.valueOf("eBid") to tell eBid mode apart. The filter sheet bundle, the
     * offer screen and the discount breakout popup all branch on that comparison.
     */
    BidType2 bidType;
    /**
     * Asks the user to confirm before dStone is sent. Cancel only closes the dialog and sends
     * nothing.
     */
    private void showConfirmDialog(JSONObject dStone) {
        // Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                // A null or empty object is never submitted, so confirming with nothing selected
                // does nothing.
                if (dStone != null && dStone.length() > 0) {
                   submitRequest(dStone);

                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // The default font is applied to both buttons after alert.show(), from the objects
        // returned for BUTTON_POSITIVE and BUTTON_NEGATIVE.
        Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTypeface(UiUtils.loadDefaultFont(context));
        Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTypeface(UiUtils.loadDefaultFont(context));
    }
    /**
     * Returns whatever getParentFragmentManager().findFragmentById gives for the R.id.content_frame id, which may be null if that
     * lookup finds nothing.
     */
    private Fragment getContentFragment() {
        return getParentFragmentManager().findFragmentById(R.id.content_frame);
    }
    /**
     * Posts json to ApiUrls.deleteBidMultipleUrl. On status 200 it shows the message and reloads
     * the list; any other status only shows the message.
     */
    private void addToCart(JSONObject json) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteBidMultipleUrl, json, true, new ResponseCallback() {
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
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteMultipleUserViewRequestUrl, dStone, true, new ResponseCallback() {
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
        JsonApi.putJson(requireActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {

                showErrorDialog(requireActivity());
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
                        showErrorDialog(requireActivity());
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
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveQcRequestUrl, params, true, new ResponseCallback() {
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
        JsonApi.getJson(requireActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
                ToastUtils.showToast(context, errorMessage);
            }


            @Override
            public void onSuccess(String successResponse) {
                // Builds the generic type BaseModelAPIResponse<BidTermsData> so the JSON reply can
                // be read into a typed list instead of a raw map.
                Type mType = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse mData = new GsonBuilder().create().fromJson(successResponse, mType);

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

        JsonApi.getJson(requireActivity(), url, postParams, true, new ResponseCallback() {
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
                        sDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), sDialog.getTag());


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

            JsonApi.postJsonChecked(requireActivity(), url,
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
                                   parseSearchResponse(dd);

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
    private void loadStonesPage(JSONObject requestJson) {
        lastRequest = requestJson;
        int size = pageSize;

        String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex, size);
        JsonApi.postJsonChecked(requireActivity(), url, requestJson, true, new ResponseCallback() {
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

        JsonApi.getJson(requireActivity(), url, params, true, new ResponseCallback() {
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

        JsonApi.getJson(requireActivity(), url, params, false,new ResponseCallback() {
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
     * Fetches the F-per note text and stores the "data" string through PrefsStore.setFperNote.
     * Failures are only logged.
     */
    private void saveTerms() {
        String url = ApiUrls.getFperNoteBidUrl;
        JSONObject params = new JSONObject();
        JsonApi.getJson(requireActivity(), url, params,true, new ResponseCallback() {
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
        JsonApi.getJson(requireActivity(), url, params,true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);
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
                            Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Fetches bid terms from getTermsBidUrl, replaces bidTermsList and adds every type name to
     * stoneNames, with no bid-screen filter.
     */
    private void loadTypeNames() {
        JSONObject params = new JSONObject();
        JsonApi.getJson(requireActivity(), ApiUrls.getTermsBidUrl,
                params,  true,
                new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
                ToastUtils.showToast(context, errorMessage);

            }

            @Override
            public void onSuccess(String successResponse) {
                Type termsType = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse termsResponse = new GsonBuilder().create().fromJson(successResponse, termsType);

                if (termsResponse.getData() != null && termsResponse.getData().size() > 0) {
                    bidTermsList = termsResponse.getData();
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

    /*
     * Runs the bid search results screen: it pages in more stones and offers dialogs that act on the
     * selected stones. The dialogs can download their files, place a short hold, confirm, wish-list or
     * send an offer. selectedDiscounts is the shared selection that the download, hold and lab-alert
     * dialogs all read, while totalCount, pageIndex, limitCount and lastStatus carry server counts
     * between calls. loadBidTerms2 fills bidTerms from the server, and the hold dialog only moves on
     * to the short-hold step once that object exists. The lab alert is a gate placed in front of the
     * cart, hold, wish-list and offer actions, and it routes to one of them by a type string.
     */


    TextView detailText;

    /**
     * Requests the next page only while fewer results are loaded than totalCount. For example,
     * with 40 loaded of 100 the loader shows and page pageIndex+1 is fetched; with 100 of 100 the
     * loader is hidden and nothing is fetched.
     */
    private void loadNextPage() {
        if (searchResults.size() < totalCount) {
            adapter.setFooterVisible(true);
            // Notifies the adapter before posting, so the loading row appears before the fetch
            // runs.
            adapter.notifyDataSetChanged();
            // pageIndex is incremented inside the posted runnable, so the page number only
            // advances when the fetch actually runs.
            handler.postDelayed(new Runnable() {
                public void run() {
                    pageIndex++;
                    loadStones(pageIndex,true, false, false);
                }
            }, 1);
        } else {
            adapter.setFooterVisible(false);
        }

    }

    /**
     * Builds a download menu that cannot be cancelled. Each option enqueues one DownloadManager
     * request per selected stone that has a non-empty URL of that kind, saved under
     * Downloads/exampleShop and named after the stone's stock value.
     */
    private void showDownloadDialog() {
        Dialog download = new Dialog(context);
        download.requestWindowFeature(Window.FEATURE_NO_TITLE);
        download.setCancelable(false);
        download.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) download.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) download.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) download.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) download.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) download.findViewById(R.id.imgClose);

        View viewAlt = (View) download.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) download.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option appears only when exactly one stone is selected and that
        // stone has an alternate MP4 URL.
        if (selectedDiscounts.size() == 1 && !selectedDiscounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewAlt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }

        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                // The try surrounds the whole loop, so if one request throws, no later stone in
                // this batch is enqueued.
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getAlternateMp4Url());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            // Downloads may use Wi-Fi or mobile data, but not roaming.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1-alternate.mp4".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + "-alternate.mp4");

                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getImageUrl().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getImageUrl());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1.png".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + ".png");

                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getStoneVideo().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getStoneVideo());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1.mp4".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + ".mp4");

                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getCertificateUrl().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getCertificateUrl());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1.certi_.jpg".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a list of name and URL pairs first, so that one loop can enqueue every
                // file type.
                ArrayList<FileInfo> fileInfos=new ArrayList<>();
                for (int i=0; i<selectedDiscounts.size(); i++) {
                    String certiJpegName, imageJpegName, VideoName;
                    // The alternate video is included only when a single stone is selected, which
                    // matches the visibility rule for the separate option.
                    if (selectedDiscounts.size() == 1 && !selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String certiMP4Name = selectedDiscounts.get(i).getStocks() + "-alternate.mp4";
                        fileInfos.add(new FileInfo(certiMP4Name,selectedDiscounts.get(i).getAlternateMp4Url()));
                    }

                    // For a stock value of "S1", the names become "S1.jpg", "S1.mp4" and
                    // "S1certi_.jpg". Entries are added even when their URL is empty; those are
                    // skipped when the files are enqueued.
                    imageJpegName = selectedDiscounts.get(i).getStocks() + ".jpg";
                    VideoName = selectedDiscounts.get(i).getStocks() + ".mp4";
                    certiJpegName = selectedDiscounts.get(i).getStocks() + "certi_.jpg";
                    fileInfos.add(new FileInfo(imageJpegName,selectedDiscounts.get(i).getImageUrl()));
                    fileInfos.add(new FileInfo(VideoName,selectedDiscounts.get(i).getStoneVideo()));
                    fileInfos.add(new FileInfo(certiJpegName,selectedDiscounts.get(i).getCertificateUrl()));
                }

                downloadIds.clear();
                for (int i=0; i<fileInfos.size(); i++) {
                    // Here the try sits inside the loop, so a failing file is skipped and the
                    // remaining files are still enqueued.
                    try {
                        if (!fileInfos.get(i).getFileUrl().isEmpty()) {
                            Uri Download_Uri = parseUri(fileInfos.get(i).getFileUrl());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + fileInfos.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + fileInfos.get(i).getFileName());
                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The dialog is dismissed whether or not any request succeeded.
                download.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download.dismiss();
            }
        });
        download.show();
    }

    /**
     * Fetches this user's bid terms. A status-200 response rebuilds bidTerms from the "data"
     * object and sets the lock images. Any other status leaves bidTerms as it was.
     */
    private void loadUserBidTerms() {
        String tremUrl = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(requireActivity(), tremUrl,new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    // Only status 200 creates a new BidTermsData. Fields that are missing or null
                    // in "data" stay at that object's defaults.
                    if (status == 200) {
                        bidTerms = new BidTermsData();
                        if (json.has("data")) {
                            JSONObject logJson = json.getJSONObject("data");
                            boolean isCHARGE;
                            if (!logJson.isNull("is_CHARGE") && logJson.has("is_CHARGE")) {
                                isCHARGE = logJson.getBoolean("is_CHARGE");
                                bidTerms.setIsCHARGE(isCHARGE);
                            }

                            String saleTYPE;
                            if (!logJson.isNull("sale_TYPE") && logJson.has("sale_TYPE")) {
                                saleTYPE = logJson.getString("sale_TYPE");
                                bidTerms.setSaleTYPE(saleTYPE);
                            }

                            String sale_TYPECODE;
                            if (!logJson.isNull("sale_TYPE_CODE") && logJson.has("sale_TYPE_CODE")) {
                                sale_TYPECODE = logJson.getString("sale_TYPE_CODE");
                                bidTerms.setSaleTYPECODE(sale_TYPECODE);
                            }

                            String sale_TYPEVALUE;
                            if (!logJson.isNull("sale_TYPE_VALUE") && logJson.has("sale_TYPE_VALUE")) {
                                sale_TYPEVALUE = logJson.getString("sale_TYPE_VALUE");
                                bidTerms.setSaleTYPEVALUE(sale_TYPEVALUE);
                            }

                            boolean webIsConfirmScr;
                            if (!logJson.isNull("webIsConfirmScr") && logJson.has("webIsConfirmScr")) {
                                webIsConfirmScr = logJson.getBoolean("webIsConfirmScr");
                                bidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }

                            boolean webIsBidScr;
                            if (!logJson.isNull("webIsBidScr") && logJson.has("webIsBidScr")) {
                                webIsBidScr = logJson.getBoolean("webIsBidScr");
                                bidTerms.setWebIsBidScr(webIsBidScr);
                            }

                            String web_TYPE_DAYS;
                            if (!logJson.isNull("web_TYPE_DAYS") && logJson.has("web_TYPE_DAYS")) {
                                web_TYPE_DAYS = logJson.getString("web_TYPE_DAYS");
                                bidTerms.setWebTYPEDAYS(web_TYPE_DAYS);
                            }

                            String web_TYPE_NAME;
                            if (!logJson.isNull("web_TYPE_NAME") && logJson.has("web_TYPE_NAME")) {
                                web_TYPE_NAME = logJson.getString("web_TYPE_NAME");
                                bidTerms.setWebTYPENAME(web_TYPE_NAME);
                            }

                            // A true isLock shows imageView and hides backgroundImage. A false or
                            // absent isLock does the opposite, so the unlocked view is the
                            // default.
                            if (!logJson.isNull("isLock") && logJson.has("isLock")) {
                                boolean isLock = logJson.getBoolean("isLock");
                                if (isLock) {
                                    imageView.setVisibility(View.VISIBLE);
                                    backgroundImage.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                    backgroundImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imageView.setVisibility(View.GONE);
                                backgroundImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // The terms dialog opens only when bidTerms is still null after the response,
                    // the static cache is not empty and at least one id is selected.
                    if (bidTerms == null && bidTermsCache.size() > 0 && selectedIds.size() > 0) {
                        showTermsDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
        // Called outside the callback, so loadBidTerms runs whether or not this request succeeds.
        loadBidTerms();
    }


    
    /**
     * Routes every tappable header, footer and filter view to this fragment's onClick, so all
     * clicks are told apart there by view.
     */
    private void bindClickListeners() {
        backgroundImage.setOnClickListener(this);

        closeIcon.setOnClickListener(this);
        twinLabel.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        discountAnchor.setOnClickListener(this);
        // A method reference to onClick, which behaves the same as passing this.
        backIcon.setOnClickListener(this::onClick);
        offerText.setOnClickListener(this);
        actionIconLeft.setOnClickListener(this);
        actionIconRight.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
        actionIconMiddle.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        addButton.setOnClickListener(this);
        bidButton.setOnClickListener(this);

        holdLabel.setOnClickListener(this);
        revisedLabel.setOnClickListener(this);
        newArrivalLabel.setOnClickListener(this);
        countText2.setOnClickListener(this);
        colorText.setOnClickListener(this);
        ebidLabel.setOnClickListener(this);
        certText.setOnClickListener(this);
        viewRequestIcon.setOnClickListener(this);
        selectedTermText.setOnClickListener(this);
    }

    /**
     * Opens the short-hold dialog, which shows how many holds remain and lets the user pick a
     * duration. On submit, the duration and any comment are written into the given request object
     * and passed on to showAlvoRioDialog.
     */
    private void showHoldDialog(JSONObject object) {
        holdDuration = "30 minutes";
        Dialog holdDialog = new Dialog(context);
        holdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holdDialog.setCancelable(false);
        holdDialog.setContentView(R.layout.hold_duration_layout);

        TextView txtMsg = (TextView) holdDialog.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) holdDialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = (TextView) holdDialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = (TextView) holdDialog.findViewById(R.id.txtCancel);
        EditText edtComments = (EditText) holdDialog.findViewById(R.id.edtComments);
        WheelView whlTime = (WheelView) holdDialog.findViewById(R.id.whlTime);
        boolean commentsVisibility = false;
        String alvoRioMsg ="";
        // Example: limitCount 5 and lastStatus 3 give 2 remaining, shown as "2 <remainingOutOf>
        // 5".
        int remainingHoldCount = limitCount - lastStatus;
        String msgLimit=remainingHoldCount+" "+context.getResources().getString(R.string.remainingOutOf)+" "+limitCount;
        txtLimit.setText(msgLimit);

        // No holds left: a message is shown and submit is disabled.
        if (remainingHoldCount == 0) {
            commentsVisibility = true;
            alvoRioMsg = context.getResources().getString(R.string.count_0_Msg) + " " + limitCount + " " + context.getResources().getString(R.string.stonesEnd);
        } else if (remainingHoldCount < selectedDiscounts.size()) {
            if (selectedDiscounts.size() >= limitCount) {
                commentsVisibility = true;
                String holdCountMsg = context.getResources().getString(R.string.countMsg1) + " " + limitCount + " " + context.getResources().getString(R.string.countMsg1_1);
                String remainingMsg = context.getResources().getString(R.string.countMsg2) + " " + remainingHoldCount + " " + context.getResources().getString(R.string.countMsg2_2) + " " + limitCount + " " + context.getResources().getString(R.string.stonesEnd);
                alvoRioMsg = holdCountMsg + "\n" + remainingMsg;
            } else if (selectedDiscounts.size() >= limitCount) {
                commentsVisibility = false;
            } else {
                commentsVisibility = true;
                alvoRioMsg = context.getResources().getString(R.string.countMsg2) + " " + remainingHoldCount + " " + context.getResources().getString(R.string.countMsg2_2) + " " + limitCount + " " + context.getResources().getString(R.string.stonesEnd);
            }
        } else {
            commentsVisibility = false;
        }

        if (commentsVisibility) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(alvoRioMsg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(alvoRioMsg);
        }

        whlTime.setOffset(1);
        whlTime.setItems( Arrays.asList(durationOptions));

        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                // Keeps the last selected wheel entry; if the wheel never reports a selection, the
                // value stays "30 minutes".
                holdDuration = item;
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the choice on a space, so "30 minutes" puts "30" under "numb" and
                // "minutes" under "otherData". This relies on every wheel entry having the form
                // "<number> <unit>".
                String[] arrOfStr = holdDuration.split(" ");
                try {
                    object.put("numb", arrOfStr[0]);
                    object.put("otherData", arrOfStr[1]);
                    // The comment is added only when it is non-blank after trimming, so the key is
                    // absent rather than empty.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        object.put("stringVal",edtComments.getText().toString().trim());
                    }
                    object.put("otherData", arrOfStr[1]);
                    // Without loaded bid terms, submitting only closes the dialog; no hold request
                    // moves forward.
                    if (bidTerms != null) {
                        showAlvoRioDialog(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed in every case, including after a JSONException.
                holdDialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holdDialog.dismiss();
            }
        });
        holdDialog.show();
        // Runs after show() so the window exists, then stretches the dialog to full width.
        holdDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A lab alert that can't be cancelled and stands in front of another action. Proceed picks the
     * action by matching type without regard to case, and an unrecognised type simply closes the
     * dialog.
     */
    private void showLabAlertDialog(String type, JSONObject object, List<Discount> discounts) {
        Dialog labAlertDialog = new Dialog(context);
        labAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        labAlertDialog.setCancelable(false);
        labAlertDialog.setContentView(R.layout.lab_alert_layout);

        TextView txtProceed = (TextView) labAlertDialog.findViewById(R.id.txtProceed);
        TextView txtClose = (TextView) labAlertDialog.findViewById(R.id.txtClose);

        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equalsIgnoreCase("addToCart")) {
                    // "addToCart" goes on to the confirm dialog with the same request object.
                    showConfirmDialog(object);
                } else if (type.equalsIgnoreCase("addToAlvoRio")) {
                    // "addToAlvoRio" leads into the hold-duration flow.
                    showHoldDialog(object);
                } else if (type.equalsIgnoreCase("addToWishList")) {
                    // The wish-list path uses the discounts argument rather than
                    // selectedDiscounts.
                    DialogHelper.showWishListDialog(requireActivity(),discounts,userId);
                } else if (type.equalsIgnoreCase("offerSend")) {
                    // allsearch is true only when the current search type is the eBid constant.
                    boolean allsearch = searchType.equals(BidType2.valueOf("eBid"));
                    String OfferDiscountFragment = OfferDiscountFragment2.class.getName();
                    ((MainActivity) context).openFragment(new OfferDiscountFragment2(allsearch,selectedDiscounts,totalCount,allSelected3,BidType2.revisedPrice),OfferDiscountFragment,true);
                }
                // Closes after any choice; the next dialog or fragment has already been opened by
                // then.
                labAlertDialog.dismiss();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labAlertDialog.dismiss();
            }
        });

        // Width is set after show(), the same way as in the hold dialog.
        labAlertDialog.show();
        labAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /*
     * Shows a paged list of stones for the bid and revised-price screens, keeps running selection
     * totals and summary labels, and reacts to local broadcasts sent by list rows. onViewCreated sets
     * the context, registers the download receiver, binds views and loads terms; onResume registers
     * the row receivers and reloads bid terms, and onPause unregisters them and closes any open
     * popups. The options menu switches between the demand and bid listings, builds a delete request
     * from the selected discounts, and opens the filter or sort sheets. resetList zeroes every total
     * and label and reloads page 0. The static fields bidTermsList, filterChanged, isReloadPending and
     * the default terms are shared state that other classes can read and set.
     */
     double averagePrice = 0.0;
     double totalDiscountValue = 0.0;
    double totalPrice = 0.0;
    public Dialog errorDialog;
    TextView vwdLabel;
    TextView deliveryLabel;
    private boolean showingSelected = false;

    private void showRequestLabDialog() {
        // Not cancelable, so the close text is the only way to dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView textView = (TextView) dialog.findViewById(R.id.txtClose);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is set after show() because the dialog window applies its own layout when
        // shown, and a size set earlier would be replaced.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the screen to its first-load state: it drops the visible rows, zeroes every running
     * total, counter and label, clears the saved revised filter, and then requests page 0 again.
     */
    private void resetList() {
        // Removing the laid-out rows and clearing the recycled pool keeps old rows from showing
        // while the new page is loading.
        resultsList.removeAllViewsInLayout();
        resultsList.getRecycledViewPool().clear();
        resultsList.setVisibility(View.GONE);
        DialogHelper.showProgressDialog(requireActivity());
        // Must be 0 before loadStones(pageIndex, ...) below, so that the first page is the one
        // fetched.
        pageIndex = 0;
        resultCount = 0;
        discountPercent = 0.0;
        finalPrice = 0.0;
        totalCarats = 0.0;
        discountedTotal = 0.0;
        baseTotal = 0.0;
        finalTotal = 0.0;
        finalRapRate = 0.0;
        totalCount = 0;
        resultIdCounter = 0;
        showingSelected = false;
        selectedResults.clear();
        searchResults.clear();
        allResults.clear();
        selectedDiscounts.clear();
        bidResults.clear();
        allSelected = false;
        discountRate = 0.0;
        maxPrice = 0.0;
        averagePrice = 0.0;
        totalDiscountValue = 0.0;
        totalTax = 0.0;
        shippingCost = 0.0;
        adjustedTotal = 0.0;
        selectAllBox.setChecked(false);


        basePrice = 0.0;
        discountedPrice = 0.0;
        discountedPercent = 0.0;

        amountText.setText("$0");

        percentText.setText("0%");

        countBadge.setText("0");

        extraTotalView.setText("0");

        // resultCount was just set to 0, so this shows "0".
        countText.setText(String.valueOf(resultCount));
        caratTotalView.setText("0");
        caratCountView.setText("0");
        marginText.setText("0");
        netValueText.setText("0");
        closeText.setText("0");
        summaryLayout.setVisibility(View.GONE);
        // Restores the three summary labels from string resources, since other code can change
        // their text.
        payableLabelText.setText(context.getResources().getString(R.string.wvd));
        payableText.setText("$0");
        remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
        remainingText.setText("$0");
        finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");
        showCountToast();
        // Clearing the saved filter before the reload means the list comes back unfiltered, and
        // the menu icons go back to their plain form on the next menu refresh.
        PrefsStore.setRevisedFilterObject(context, "");
        // allSelected is false at this point, so the reload starts with nothing selected.
        loadStones(pageIndex, false, allSelected, false);
        actionIconLeft.setClickable(true);
        // The int overload of ImageView.setAlpha takes 0 to 255, so 255 restores the icons to full
        // opacity together with their clickability.
        actionIconLeft.setAlpha(255);
        actionIconMiddle.setClickable(true);
        actionIconMiddle.setAlpha(255);
        actionIconRight.setClickable(true);
        actionIconRight.setAlpha(255);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_price_revised, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running countdown before reloadBidTerms, so an old timer does not run next to
        // one started by the reload.
        if (countdownTimer != null) countdownTimer.cancel();
        // Pairs with the registerReceiver call in onViewCreated, which used the same context.
        if (downloadCompleteReceiver != null) {
            context.unregisterReceiver(downloadCompleteReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true, so the activity does not process the selection any
        // further.
        switch (item.getItemId()) {
            case R.id.my_deamand:
                // Shows the demand listing: the adapter gets an empty list before page 0 loads,
                // and the menu then offers the e_bid item to switch back.
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                bidAdapter.setItems(searchResults);
                loadStones(0, true, false, true);
                searchMenuItem.setVisible(true);
                demandMenuItem.setVisible(false);
                return true;
            case R.id.e_bid:
                // Resets paging to page 0 with 50 rows before reloading the bid listing, and swaps
                // the menu items so that demand can be chosen again.
                pageIndex = 0;
                pageSize = 50;
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                bidAdapter.setItems(searchResults);
                bidAdapter = null;
                loadStones(pageIndex, true, allSelected, false);
                demandMenuItem.setVisible(true);
                searchMenuItem.setVisible(false);
                return true;

            case R.id.action_delete:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        // For selected discounts with request ids 7 and 9, the payload is
                        // {"listOfJsonObject":[{"id":7},{"id":9}]}, and it is passed on to a
                        // confirmation dialog rather than sent here.
                        JSONObject requestObj = new JSONObject();
                        try {
                            JSONArray discountArray = new JSONArray();
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                JSONObject discount = new JSONObject();
                                discount.put("id", selectedDiscounts.get(i).getRequestId());
                                discountArray.put(discount);
                            }
                            if (discountArray.length() > 0) {
                                requestObj.put("listOfJsonObject", discountArray);
                            }
                            showDeleteObjectDialog(requestObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With nothing selected, only a snackbar is shown and no request is built.
                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_filter:
                // Taps are ignored while filterChanged is true. When offline the flag stays false,
                // so the user can tap again once connected.
                if (filterChanged == false) {
                    if (DialogHelper.isNetworkAvailable(context)) {
                        // Set before the sheet is shown, so a second tap cannot open another
                        // sheet.
                        filterChanged = true;
                        // Tells the sheet whether the current screen is the eBid screen.
                        boolean isEbid = searchType.equals(BidType2.valueOf("eBid"));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isEbid", isEbid);
                        DiamondFilterSheet demandFilterBottomSheet = new DiamondFilterSheet();
                        demandFilterBottomSheet.setArguments(bundle);
                        demandFilterBottomSheet.show(getParentFragmentManager(), demandFilterBottomSheet.getTag());
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            case R.id.action_sorting:
                FilterBottomSheet sortingbottomSheetFragment;
                // Every branch creates the sheet with deleteRequest, whether or not it is null.
                if (deleteRequest != null) {
                    sortingbottomSheetFragment = new FilterBottomSheet(deleteRequest);
                    sortingbottomSheetFragment.show(getParentFragmentManager(), sortingbottomSheetFragment.getTag());
                } else {
                    if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                        sortingbottomSheetFragment = new FilterBottomSheet(deleteRequest);
                    } else {
                        sortingbottomSheetFragment = new FilterBottomSheet(deleteRequest);
                    }
                    sortingbottomSheetFragment.show(getParentFragmentManager(), sortingbottomSheetFragment.getTag());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showErrorDialog(Activity requiredActivity) {
        // Showing a dialog on a finishing activity throws a window token error, so nothing is
        // shown in that case.
        if (requiredActivity != null && !requiredActivity.isFinishing()) {
            errorDialog = new Dialog(requiredActivity);
            errorDialog.setContentView(R.layout.error_dialog);
            errorDialog.setCancelable(false);
            // The transparent background lets the error layout's own shape show without the
            // default dialog frame.
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = errorDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Dims the content behind the dialog to 80%.
            wlp.dimAmount = 0.8f;
            window.setAttributes(wlp);
            errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            errorDialog.show();
            // The dialog is not cancelable, so the Ok text is the only way to close it.
            TextView texview = (TextView) errorDialog.findViewById(R.id.txtOk);
            texview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissErrorDialog();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Unregisters the row receivers that onResume registers, so broadcasts sent while the
        // fragment is paused are not handled here.
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(viewDetailsReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(checkDemandReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(applyFilterReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(placeOfferReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bidReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(filterReceiver);
        // Stops the countdown so it does not keep ticking while the screen is in the background.
        if (countdownTimer != null) countdownTimer.cancel();
        if (firstRequest != null && firstRequest.isShowing())
            firstRequest.dismiss();
        if (offerAdapter != null && offerAdapter.isShowing())
            offerAdapter.dismiss();
        if (discountDialog != null && discountDialog.isShowing())
            discountDialog.dismiss();
    }

    /**
     * Returns null instead of throwing when parsing fails, so callers have to check for null.
     */
    protected Uri parseUri(String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps references to the filter and sort items only for the revisedPrice and eBid
        // screens. For other screens the cached items keep whatever value they had before,
        // possibly null.
        if (searchType != null) {
            MenuItem demandItem = menu.findItem(R.id.my_deamand);
            MenuItem filterItem = menu.findItem(R.id.action_filter);
            MenuItem eBidItem = menu.findItem(R.id.e_bid);
            MenuItem sortItem = menu.findItem(R.id.action_sorting);
            if (searchType.equals(BidType2.valueOf("revisedPrice"))) {
                filterMenuItem = filterItem;
                sortMenuItem = sortItem;
                sortItem.setVisible(true);
                filterItem.setVisible(false);
                demandItem.setVisible(false);
            } else if (searchType.equals(BidType2.valueOf("userViewRequest"))) {
                MenuItem delete = menu.findItem(R.id.action_delete);
                delete.setVisible(false);
                demandItem.setVisible(false);
            } else if (searchType.equals(BidType2.valueOf("eBid"))) {
                if (searchType.equals(BidType2.valueOf("newArrival"))) {
                    demandItem.setVisible(false);
                } else {
                    demandMenuItem = demandItem;
                    searchMenuItem = eBidItem;
                    demandItem.setVisible(true);
                }
                filterMenuItem = filterItem;
                sortMenuItem = sortItem;
                filterItem.setVisible(true);
            }
        }
        // A non-empty saved revised filter switches both icons to their selected form.
        String filterObj = PrefsStore.getRevisedFilterObject(context);
        if (filterObj != null && !filterObj.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        if (filterChanged) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        if (activeFilterValue != null && !activeFilterValue.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
    }

    /**
     * Saves the user's chosen advance term and its day count to the server. On success it reports
     * the extra discount that matches the term in bidTermsList and then reloads the terms.
     */
    private void sendDiscountRequest(final String advanceTerm, final String termsAndCondition, String orderView) {
        JSONObject jobj = new JSONObject();
        try {
            // Sends userId, the term name as "otherData" and its day count as "from".
            jobj.put("userId", userId);
            jobj.put("otherData", advanceTerm);
            jobj.put("from", termsAndCondition);
            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveEBidTermsUserUrl, jobj, true, new ResponseCallback() {

                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showToast(context, errorMessage);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Any status other than 200 shows the server's message and leaves the
                        // terms as they are.
                        if (status == 200) {
                            // Look up the extra discount of the chosen term
                            String extraDiscount = "0";
                            int i;
                            // Matches name and days without regard to case; the first match wins.
                            // For example, term "Advance" with days "7" against an entry whose
                            // sale value is "2" gives "you will get 2% additional discount". With
                            // no match the toast says 0%.
                            if (bidTermsList.size() > 0) {
                                for (i = 0; i < bidTermsList.size(); i++) {
                                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(advanceTerm) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(termsAndCondition)) {
                                        extraDiscount = bidTermsList.get(i).getSaleTYPEVALUE();
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(context, "you will get " + extraDiscount + "% additional discount", Toast.LENGTH_LONG).show();
                            // Reloads the terms so the screen reflects the term just saved.
                            loadTerms();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply with a missing status or message, or one that is not JSON, ends
                        // up here and is shown as a toast.
                        e.printStackTrace();
                        Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any reload request raised while the fragment was away is treated as handled once it is
        // visible again.
        isReloadPending = false;
        // Sets the filter and sort icons from the shared filterChanged flag, since a filter sheet
        // may have changed it while this fragment was not in front.
        if (filterChanged) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null)
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null)
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
        }
        firstLoad = true;
        // Only for the SearchStone type is the title rewritten. It shows the selected count in
        // selected mode, otherwise the total, for example "(12)" when totalElements is 12.
        if (searchType != null && searchType.equals(SearchType.valueOf("SearchStone"))) {
            searchFragment = getContentFragment();
            Fragment adapterFragment = getContentFragment();
            if (adapterFragment != null && searchFragment != null && adapterFragment.equals(searchFragment)) {
                UiUtils.setActionBarTitle(context, showingSelected ? context.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")" : context.getResources().getString(R.string.revisedPriceTitle) + "(" + totalElements + ")");
            }

        }
        ((MainActivity) context).setBackArrowMode(true);
        actionLayout.setVisibility(View.VISIBLE);
        // Each receiver registered here is unregistered in onPause, so registration follows the
        // visible lifetime of the fragment.
        LocalBroadcastManager.getInstance(context).registerReceiver(viewDetailsReceiver, new IntentFilter("stoneDemandInfoClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(checkDemandReceiver, new IntentFilter("checkDemandClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(applyFilterReceiver, new IntentFilter("revisedFilterClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("deleteViewRequest"));
        LocalBroadcastManager.getInstance(context).registerReceiver(placeOfferReceiver, new IntentFilter("bidActionClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(bidReceiver, new IntentFilter("bidDeleteClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(filterReceiver, new IntentFilter("filterClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(checkDemandReceiver, new IntentFilter("checkClick"));
        // Stops any running countdown before loadUserBidTerms, so an old timer does not run next to
        // one started by the reload.
        if (countdownTimer != null) countdownTimer.cancel();
        loadUserBidTerms();
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
    }


    /**
     * Does nothing when no error dialog was created or it is already closed.
     */
    public void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also cancelled in onPause and onDestroy, so the timer is stopped whichever lifecycle
        // path is taken.
        if (countdownTimer != null) countdownTimer.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because every later step reads the context field.
        context = requireActivity();
        DialogHelper.setAppLocale(requireActivity());
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Listens for the system download-complete broadcast for the fragment's whole life; it is
        // unregistered in onDestroy.
        context.registerReceiver(downloadCompleteReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Views are bound before click listeners, the summary and the list are set up, since those
        // steps use the bound views.
        bindViews(view);
        bindClickListeners();
        updateSummary();
        setupRecyclerView();
        loadTypeNames();
        saveTerms();
    }

    @Override
    public void handleBack() {
        // A saved revised filter makes back clear the filter and reload the full list, and the
        // screen stays open. The user has to press back again to leave.
        String filterObj = PrefsStore.getRevisedFilterObject(context);
        if (filterObj != null && !filterObj.isEmpty()) {
            PrefsStore.setRevisedFilterObject(context, "");
            resetList();
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
            // The handler is cleared before the activity's back handling runs, so this fragment no
            // longer takes the back press and the activity goes back normally.
            MainActivity.backPressHandler = null;
            ((MainActivity) context).onBackPressed();
        }
    }

    /*
     * A fragment that shows stone search results and routes every toolbar and header tap through one
     * click dispatcher. Filter labels work as exclusive toggles: each tap rewrites flags in
     * customParams, clears the list and calls resetList. Selection actions read selectedDiscounts,
     * build JSON payloads keyed by pktMasterId and pass them to dialogs or request methods. The info
     * icons build popups from price and discount fields that are filled elsewhere in the class. Two
     * broadcast receivers let outside code deliver a bid id or force a reload.
     */
    /**
     * When false, the confirm payload carries shippingCost under "total" and sets "flag" to true.
     * When true, only "flag" false is sent.
     */
    boolean useFlatTotal = true;
    /**
     * allSelected2 is passed to loadStones for the eBid list. allSelected3 flips on each header
     * tap and is passed to OfferDiscountFragment2.
     */
    boolean allSelected2 = false;
    boolean activeBidFilterActive = false;
    /**
     * Inputs to the volume-discount breakdown popup. That popup sets all of them except basePrice
     * to zero when basePrice is zero.
     */
    double totalConfirmation = 0.0;

    private List<String> itemIds = new ArrayList<>();


    /**
     * Each case ends in break, so one tap runs exactly one action. Most selection actions check
     * connectivity first, then whether anything is selected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtTerms:
                showTermsDialog();
                break;
            case R.id.txtTitleNo:
                // Both header labels are recolored on every tap, even when nothing is selected.
                countText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                certText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                // With a selection, this path empties the list, drops recycled holders, installs a
                // new layout manager and refreshes the adapter before the task refetches. Clearing
                // the pool keeps row views bound to old data from being reused.
                if (selectedResults.size() > 0) {
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(context);
                    resultsList.setLayoutManager(layoutManager);
                    adapter.notifyDataSetChanged();
                    // The label suffix and allSelected3 flip together. First tap: false, so the
                    // label gets "V^" and the flag becomes true. Second tap: "^V" and false. Both
                    // paths start RefreshResultsTask.
                    if (!allSelected3) {
                        certText.setText(context.getResources().getString(R.string.no) + "V^");
                        allSelected3 = true;
                        new RefreshResultsTask().execute();
                    } else {
                        certText.setText(context.getResources().getString(R.string.no) + "^V");
                        allSelected3 = false;
                        new RefreshResultsTask().execute();
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.select_one_stone));
                }
                break;
            case R.id.btn_mydemand:
                // New list objects are assigned rather than cleared, and the new empty
                // searchResults is handed to the adapter before loadStones refills from page 0.
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                bidAdapter.setItems(searchResults);
                // Loads from page 0. The eBid branch below instead uses the current pageIndex and
                // allSelected2. The two branches also swap which action button is visible.
                loadStones(0, true, false, true);
                bidButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                break;
            case R.id.btn_Ebid:
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                bidAdapter.setItems(searchResults);
                bidAdapter = null;
                // This load receives the current pageIndex, where the demand branch always starts
                // at 0.
                loadStones(pageIndex, false, allSelected2, false);
                bidButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                break;
            // Filter toggle pattern, repeated for each label. A tap on an inactive filter clears
            // the other flags, empties the list, sets this filter's key and reloads. A tap on the
            // active filter removes every key, reloads and calls showCountToast.
            case R.id.txtisInView:
                // Hidden on every tap of this label. It is shown again only on the turn-off path.
                actionIconMiddle.setVisibility(View.GONE);
                arrivalFilterActive = false;
                businessFilterActive = false;
                twinFilterActive = false;
                revisedFilterActive = false;
                activeBidFilterActive = false;
                if (!inViewFilterActive) {
                    inViewFilterActive = true;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    // put declares JSONException while remove does not, which is why only the
                    // turn-on paths need a try block.
                    try {
                        customParams.remove("isRevisedPriceFilter");
                        customParams.remove("isNewArrivalFilter");
                        customParams.remove("isAvailableOnly");
                        customParams.remove("isTwinStoneFilter");
                        customParams.remove("isRegularStone");
                        // The in-view filter is the only one sent as a true flag named after
                        // itself. The other keys are removed, so the query carries just this
                        // filter.
                        customParams.put("isInViewFilter", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetList();
                    showCountToast();
                } else {
                    inViewFilterActive = false;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    customParams.remove("isRevisedPriceFilter");
                    customParams.remove("isNewArrivalFilter");
                    customParams.remove("isAvailableOnly");
                    customParams.remove("isTwinStoneFilter");
                    customParams.remove("isRegularStone");
                    customParams.remove("isInViewFilter");
                    actionIconMiddle.setVisibility(View.VISIBLE);
                    resetList();
                    showCountToast();
                    showCountToast();
                }
                break;
            case R.id.txtArrival:
                revisedFilterActive = false;
                inViewFilterActive = false;
                businessFilterActive = false;
                activeBidFilterActive = false;
                twinFilterActive = false;
                // Example: arrival off and twin on. Tapping arrival clears twinFilterActive,
                // removes isTwinStoneFilter, puts isNewArrivalFilter true and reloads.
                if (!arrivalFilterActive) {
                    arrivalFilterActive = true;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    try {
                        customParams.put("isNewArrivalFilter", true);
                        customParams.remove("isRevisedPriceFilter");
                        customParams.remove("isAvailableOnly");
                        customParams.remove("isTwinStoneFilter");
                        customParams.remove("isRegularStone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetList();
                    showCountToast();
                } else {
                    arrivalFilterActive = false;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    customParams.remove("isRevisedPriceFilter");
                    customParams.remove("isAvailableOnly");
                    customParams.remove("isTwinStoneFilter");
                    customParams.remove("isNewArrivalFilter");
                    customParams.remove("isRegularStone");
                    customParams.remove("isInViewFilter");
                    resetList();
                    showCountToast();
                    showCountToast();
                }
                break;
            case R.id.txtRevised:
                arrivalFilterActive = false;
                inViewFilterActive = false;
                activeBidFilterActive = false;
                businessFilterActive = false;
                twinFilterActive = false;
                // This turn-on path calls reloadResults but not onFilterChanged. The turn-off path
                // calls onFilterCleared and onFilterChanged.
                // This turn-on path calls resetList but not showCountToast. The turn-off path
                // calls showCountToast.
                if (!revisedFilterActive) {
                    revisedFilterActive = true;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    try {
                        customParams.put("isRevisedPriceFilter", true);
                        customParams.remove("isNewArrivalFilter");
                        customParams.remove("isAvailableOnly");
                        customParams.remove("isTwinStoneFilter");
                        customParams.remove("isRegularStone");
                        customParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetList();
                } else {
                    revisedFilterActive = false;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    customParams.remove("isRevisedPriceFilter");
                    customParams.remove("isAvailableOnly");
                    customParams.remove("isTwinStoneFilter");
                    customParams.remove("isNewArrivalFilter");
                    customParams.remove("isRegularStone");
                    customParams.remove("isInViewFilter");
                    resetList();
                    showCountToast();
                    showCountToast();
                }
                break;
            case R.id.txtTwin:
                arrivalFilterActive = false;
                revisedFilterActive = false;
                activeBidFilterActive = false;
                businessFilterActive = false;
                inViewFilterActive = false;
                // Twin filter: turning it on sends isTwinStoneFilter true and removes the other
                // five keys.
                if (!twinFilterActive) {
                    twinFilterActive = true;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    try {
                        customParams.remove("isAvailableOnly");
                        customParams.put("isTwinStoneFilter", true);
                        customParams.remove("isRevisedPriceFilter");
                        customParams.remove("isNewArrivalFilter");
                        customParams.remove("isRegularStone");
                        customParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetList();
                    showCountToast();
                } else {
                    twinFilterActive = false;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    customParams.remove("isRevisedPriceFilter");
                    customParams.remove("isAvailableOnly");
                    customParams.remove("isTwinStoneFilter");
                    customParams.remove("isNewArrivalFilter");
                    customParams.remove("isRegularStone");
                    customParams.remove("isInViewFilter");
                    resetList();
                    showCountToast();
                    showCountToast();
                }
                break;
            case R.id.txtActiveBid:
                arrivalFilterActive = false;
                businessFilterActive = false;
                twinFilterActive = false;
                revisedFilterActive = false;
                inViewFilterActive = false;
                if (!activeBidFilterActive) {
                    activeBidFilterActive = true;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    try {
                        customParams.remove("isRevisedPriceFilter");
                        customParams.remove("isNewArrivalFilter");
                        customParams.remove("isAvailableOnly");
                        customParams.remove("isTwinStoneFilter");
                        // The active-bid filter is sent as isRegularStone with the value false,
                        // not as a flag of its own.
                        customParams.put("isRegularStone", false);
                        customParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetList();
                    showCountToast();
                } else {
                    activeBidFilterActive = false;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    customParams.remove("isRevisedPriceFilter");
                    customParams.remove("isAvailableOnly");
                    customParams.remove("isTwinStoneFilter");
                    customParams.remove("isNewArrivalFilter");
                    customParams.remove("isRegularStone");
                    customParams.remove("isInViewFilter");
                    resetList();
                    showCountToast();
                    showCountToast();
                }
                break;
            case R.id.txtBusiness:
                arrivalFilterActive = false;
                revisedFilterActive = false;
                twinFilterActive = false;
                activeBidFilterActive = false;
                inViewFilterActive = false;
                // The business filter sends isAvailableOnly false. Like the revised filter, its
                // turn-on path reloads without calling showCountToast.
                if (!businessFilterActive) {
                    businessFilterActive = true;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    try {
                        // The value put here is false. Turning the filter off removes the key.
                        customParams.put("isAvailableOnly", false);
                        customParams.remove("isTwinStoneFilter");
                        customParams.remove("isNewArrivalFilter");
                        customParams.remove("isRevisedPriceFilter");
                        customParams.remove("isRegularStone");
                        customParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetList();
                } else {
                    businessFilterActive = false;
                    searchResults.clear();
                    resultsList.getRecycledViewPool().clear();
                    resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    customParams.remove("isRevisedPriceFilter");
                    customParams.remove("isAvailableOnly");
                    customParams.remove("isTwinStoneFilter");
                    customParams.remove("isNewArrivalFilter");
                    customParams.remove("isRegularStone");
                    customParams.remove("isInViewFilter");
                    resetList();
                    showCountToast();
                    showCountToast();
                }
                break;
            case R.id.txtTitleTotalDiscount:
                PopupDialog popupDialog;
                // The breakdown is built only outside eBid mode. In eBid mode a tap on this label
                // does nothing.
                if (!searchType.equals(BidType2.valueOf("eBid"))) {
                    double discountBenefits;
                    // The terms benefit is parsed from the sale type value when terms are loaded,
                    // and is 0 otherwise. A non-numeric value would make parseDouble throw.
                    if (null != bidTerms && null != bidTerms.getSaleTYPEVALUE())
                        discountBenefits = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                    else
                        discountBenefits = 0.0;

                    // Example: discountedTotal 950.456 is formatted to "950.46" and parsed back.
                    // With baseTotal 1000, the adjusted percentage is (1000 - 950.46) / 1000 * 100
                    // = 4.954, shown as "4.95".
                    double roundedDiscountedTotal = Double.valueOf(measureFormat.format(discountedTotal));
                    double totalDiscOffAmount = (baseTotal - roundedDiscountedTotal) / baseTotal * 100;
                    // An empty selection gives 0/0
                    if (Double.isNaN(totalDiscOffAmount)) {
                        totalDiscOffAmount = 0.00;

                    }

                    // Each later line starts with a newline, so the breakdown shows one figure per
                    // row under the heading.
                    String breakoutTitle = context.getResources().getString(R.string.discountBreakout) + "\n";
                    String avgRapLine = "\n" + context.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", avgRapPrice);
                    String discLine = "\n" + context.getResources().getString(R.string.discTitle) + String.format("%.2f", discountPercent) + "%";
                    String blindAdjustedLine = "\n" + context.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", totalDiscOffAmount) + "%";
                    String termsBenefitLine = "\n" + context.getResources().getString(R.string.termsBenifit) + String.format("%.2f", discountBenefits) + "%";
                    // deductWvdPer is concatenated without formatting, so it prints in Java's
                    // default double text. For example, 1.5 prints as "1.5" rather than "1.50".
                    String wvdLine = "\n" + context.getResources().getString(R.string.wvdTitle) + deductWvdPer + "%";
                    String fPerLine = "\n" + context.getResources().getString(R.string.fPerTitle) + String.format("%.2f", discountedPercent) + "%";
                    String bidMsg = breakoutTitle + avgRapLine + discLine + blindAdjustedLine + termsBenefitLine + wvdLine + fPerLine;

                    // Shown above discountAnchor, and kept in discountDialog.
                    popupDialog = new PopupDialog.Builder(context)
                            .anchorView(discountAnchor)
                            .text(bidMsg)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    discountDialog = popupDialog;
                    popupDialog.show();
                }
                break;
            case R.id.imgWVDInfo:
                // The tooltip is anchored on backIcon, not on the tapped info icon.
                if (discRanges.size() > 0) {
                    showVolumeDiscountTooltip(backIcon);
                }
                break;
            case R.id.txtSelectedTermView:
                // The popup names the selected sale type. It is anchored on the tapped view and
                // kept in firstRequest.
                if (null != bidTerms) {
                    String termMsg = context.getResources().getString(R.string.yourSelectedTerm) + "\n" + bidTerms.getSaleTYPE();
                    popupDialog = new PopupDialog.Builder(context)
                            .anchorView(view)
                            .text(termMsg)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    firstRequest = popupDialog;
                    popupDialog.show();
                }
                break;
            // Add to cart. The payload is {userId, listOfJsonObject: [{pktMasterId}, ...]}. If any
            // selected stone is in the lab, the lab alert with action "addToCart" replaces the
            // confirm dialog.
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject jsonObject_new = new JSONObject();
                        try {
                            jsonObject_new.put("userId", userId);
                            JSONArray pkt_data_array_new = new JSONArray();
                            boolean anyLab = false;
                            // The loop does not stop at the first lab stone, because every id must
                            // still be added to the payload.
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    anyLab = true;

                                }
                                JSONObject pkt_data_object_new = new JSONObject();

                                pkt_data_object_new.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                pkt_data_array_new.put(pkt_data_object_new);
                            }
                            // The selection-size guard above means this array is never empty here,
                            // so listOfJsonObject is always present.
                            if (pkt_data_array_new.length() > 0) {
                                jsonObject_new.put("listOfJsonObject", pkt_data_array_new);
                            }
                            if (anyLab)
                                showLabAlertDialog("addToCart", jsonObject_new, new ArrayList<>());
                            else
                                showConfirmDialog(jsonObject_new);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Offer flow. A lab stone anywhere in the selection diverts to the lab alert with
            // action "offerSend" and an empty payload. Otherwise OfferDiscountFragment2 opens with the
            // current selection.
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        boolean anyLab = false;
                        for (int i = 0; i < selectedDiscounts.size(); i++) {
                            if (selectedDiscounts.get(i).isInLab()) {
                                anyLab = true;
                                // Only the presence of a lab stone matters here, because no
                                // payload is built, so the scan stops at the first one.
                                break;
                            }
                        }
                        if (anyLab)
                            showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                        else {
                            // Swap mode is on exactly when the fragment is in eBid mode. The
                            // fragment also receives totalCount, allSelected3 and the revisedPrice
                            // type.
                            boolean isSwap = searchType.equals(BidType2.valueOf("eBid"));
                            // This local name hides the static TAG field. The back-stack tag used
                            // is OfferDiscountFragment2's class name.
                            String TAG = OfferDiscountFragment2.class.getName();
                            // The cast on the next line requires the host context to be
                            // MainActivity. Any other host throws ClassCastException.
                            OfferDiscountFragment2 discountRequestFragment = new OfferDiscountFragment2(isSwap, selectedDiscounts, totalCount, allSelected3, BidType2.revisedPrice);
                            ((MainActivity) context).openFragment(discountRequestFragment, TAG, true);
                        }

                    } else
                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.imgMore:
                // Overflow menu anchored on moreImage. Its listener reads selectedDiscounts when
                // an item is clicked, not when the menu is built.
                final PopupMenu popup = new PopupMenu(context, moreImage);
                popup.getMenuInflater()
                        .inflate(R.menu.more_option_menu, popup.getMenu());
                MenuItem add_view_requestBtn;
                add_view_requestBtn = popup.getMenu()
                        .findItem(R.id.action_add_view_request);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Each case returns false, so the click is reported as not consumed.
                            // The action itself has already run by then.
                            case R.id.action_short_hold:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    // Both counters are reset before addSelectedToAlvoRio, the
                                    // same as the imgAlvoRio button below.
                                    limitCount = 0;
                                    lastStatus = 0;
                                    addSelectedToAlvoRio();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                return false;
                            // Builds the same pktMasterId payload as the cart action but goes
                            // straight to showBidSummary. This path has no lab check, while the
                            // imgViewRequest button has one.
                            case R.id.action_add_view_request:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        JSONObject jsonObject_new = new JSONObject();
                                        try {
                                            jsonObject_new.put("userId", userId);
                                            JSONArray pkt_data_array_new = new JSONArray();
                                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                                JSONObject pkt_data_object_new = new JSONObject();
                                                pkt_data_object_new.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                                pkt_data_array_new.put(pkt_data_object_new);
                                            }
                                            if (pkt_data_array_new.length() > 0) {
                                                jsonObject_new.put("listOfJsonObject", pkt_data_array_new);
                                            }
                                            showBidSummary(jsonObject_new);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else
                                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                return false;
                            // Excel export sends the ids as a plain array under "listOfStrings",
                            // for example ["id1","id2"], instead of the object list the other
                            // actions use.
                            case R.id.action_excel:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        JSONObject jsonObject_new = new JSONObject();
                                        try {
                                            jsonObject_new.put("userId", userId);
                                            JSONArray pkt_data_array_new = new JSONArray();
                                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                                pkt_data_array_new.put(selectedDiscounts.get(i).getPktMasterId());
                                            }
                                            if (pkt_data_array_new.length() > 0) {
                                                jsonObject_new.put("listOfStrings", pkt_data_array_new);
                                            }
                                            submitBid(jsonObject_new);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else
                                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                return false;
                            case R.id.action_vid_download:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        // Video download allows 1 to 5 stones. With 6 selected,
                                        // the maxsizeVideo snackbar appears and nothing downloads.
                                        if (selectedDiscounts.size() <= 5) {
                                            // On API 23 and above, missing permissions are
                                            // requested and the click ends without downloading.
                                            // The user must choose the item again after granting
                                            // them.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                PermissionHelper3 permissionManager = PermissionHelper3.getInstance(getActivity());
                                                if (!permissionManager.hasAllPermissions()) {
                                                    permissionManager.setActivity(getActivity());
                                                    permissionManager.checkAndRequestPermissions();
                                                    return false;
                                                }
                                            }
                                            showDownloadDialog();
                                        } else
                                            Snackbar.make(snackbarParent, context.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();

                                    } else
                                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }

                                return false;
                            // Confirm. Besides the ids, each item carries its own discount.
                            // Request-level values come from discountRate, averagePrice and, when
                            // useFlatTotal is false, shippingCost.
                            case R.id.action_confirm:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        JSONObject jsonObject_new = new JSONObject();
                                        try {
                                            jsonObject_new.put("userId", userId);
                                            // Example: with useFlatTotal false and shippingCost
                                            // 25.0, the body gets "total" 25.0 and "flag" true.
                                            // With useFlatTotal true, only "flag" false is sent.
                                            if (!useFlatTotal) {
                                                jsonObject_new.put("total", shippingCost);
                                                jsonObject_new.put("flag", true);
                                            } else
                                                jsonObject_new.put("flag", false);
                                            jsonObject_new.put("percent", discountRate);
                                            jsonObject_new.put("doubleValue", averagePrice);
                                            JSONArray pkt_data_array_new = new JSONArray();
                                            for (int i = 0; i < selectedDiscounts.size(); i++) {

                                                JSONObject pkt_data_object_new = new JSONObject();

                                                pkt_data_object_new.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                                pkt_data_object_new.put("discount", selectedDiscounts.get(i).getDiscount());

                                                pkt_data_array_new.put(pkt_data_object_new);
                                            }
                                            if (pkt_data_array_new.length() > 0) {
                                                jsonObject_new.put("listOfJsonObject", pkt_data_array_new);
                                            }
                                            // The request body is sent encrypted under "encData"
                                            String encRes = UiUtils.encryptAes(jsonObject_new.toString());
                                            // The wrapper sent to confirmStone holds only the
                                            // "encData" field. None of the plain fields appear
                                            // outside the encrypted string.
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("encData", encRes);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            confirmStone(jsonObject);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else
                                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                return false;
                            default:
                                return false;

                        }

                    }
                });
                popup.show();
                break;

            // View request. Any lab stone shows showRequestLabDialog, which takes no payload.
            // Otherwise the built payload goes to showBidSummary.
            case R.id.imgViewRequest:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject jsonObject_new = new JSONObject();
                        try {
                            jsonObject_new.put("userId", userId);
                            JSONArray pkt_data_array_new = new JSONArray();
                            boolean anyLab = false;
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    anyLab = true;

                                }
                                JSONObject pkt_data_object_new = new JSONObject();

                                pkt_data_object_new.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                pkt_data_array_new.put(pkt_data_object_new);
                            }
                            if (pkt_data_array_new.length() > 0) {
                                jsonObject_new.put("listOfJsonObject", pkt_data_array_new);
                            }
                            if (anyLab)
                                showRequestLabDialog();
                            else
                                showBidSummary(jsonObject_new);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Wishlist. The built payload is used only on the lab path, together with the
            // selection. The normal path passes the selection and userId straight to the wishlist
            // dialog.
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject jsonObject_new = new JSONObject();
                        try {
                            jsonObject_new.put("userId", userId);
                            JSONArray pkt_data_array_new = new JSONArray();
                            boolean anyLab = false;
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    anyLab = true;

                                }
                                JSONObject pkt_data_object_new = new JSONObject();

                                pkt_data_object_new.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                pkt_data_array_new.put(pkt_data_object_new);
                            }
                            if (pkt_data_array_new.length() > 0) {
                                jsonObject_new.put("listOfJsonObject", pkt_data_array_new);
                            }
                            if (anyLab)
                                showLabAlertDialog("addToWishList", jsonObject_new, selectedDiscounts);
                            else
                                DialogHelper.showWishListDialog(getActivity(), selectedDiscounts, userId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Delete uses each item's request id under "id" instead of pktMasterId, and the
            // payload has no userId.
            case R.id.imgDelete:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject jsonObject_new = new JSONObject();

                        try {
                            JSONArray pkt_data_array_new = new JSONArray();

                            for (int i = 0; i < selectedDiscounts.size(); i++) {

                                JSONObject pkt_data_object_new = new JSONObject();

                                pkt_data_object_new.put("id", selectedDiscounts.get(i).getRequestId());
                                pkt_data_array_new.put(pkt_data_object_new);
                            }
                            // As elsewhere, the selection guard means listOfJsonObject is always
                            // added before the confirm dialog opens.
                            if (pkt_data_array_new.length() > 0)
                                jsonObject_new.put("listOfJsonObject", pkt_data_array_new);
                            showDeleteObjectDialog(jsonObject_new);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();

                } else
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();

                break;
            case R.id.imgEditTermbottom:
                showEbidTermsDialog();
                break;

            // The same short-hold path as the overflow menu item, with the counters reset first.
            case R.id.imgAlvoRio:
                if (DialogHelper.isNetworkAvailable(context)) {
                    limitCount = 0;
                    lastStatus = 0;
                    addSelectedToAlvoRio();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgWvdBrekOut:
                // Without a base price every volume-discount figure is shown as zero
                if (basePrice == 0) {
                    // Zeroing writes to the fields themselves, so later reads also see 0 until the
                    // fields are set again.
                    deductWvdPer = 0.0;
                    rapDiscount = 0.0;
                    totalWvd = 0.0;
                    pendingWvd = 0.0;
                    discountTotal = 0.0;
                    totalConfirmation = 0.0;

                }
                // Example: basePrice 20000 and rapDiscount 2 give slab 400. With totalWvd 550 the
                // difference is 150, shown as additional $150.00. With totalWvd 300 the difference
                // is -100, and the absolute value shows as $100.00.
                double slab = (rapDiscount / 100.0) * basePrice;
                double diff = (totalWvd - Math.abs(slab));
                String wvdBreakoutTitle = context.getResources().getString(R.string.wvdBreakOut) + "\n";
                String total_confirm = "\n" + context.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", totalConfirmation);
                String wvdSlabRate = "\n" + context.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", rapDiscount) + "%";
                String wvdEligable = "\n" + context.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", slab);
                String wvdAdditional = "\n" + context.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(diff));
                // totalWvd is concatenated unformatted, while deductWvdPer on the next line uses
                // four decimals. For example, 0.0125 prints as "0.0125%".
                String wvdTotal = "\n" + context.getResources().getString(R.string.totalWvd) + " $" + totalWvd;
                String wvdPer = "\n" + context.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", deductWvdPer) + "%";

                String bidMsg = wvdBreakoutTitle + total_confirm + wvdSlabRate + wvdEligable + wvdAdditional + wvdTotal + wvdPer;

                // Anchored on closeIcon and kept in offerAdapter, which is then shown through that
                // field.
                popupDialog = new PopupDialog.Builder(context)
                        .anchorView(closeIcon)
                        .text(bidMsg)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                offerAdapter = popupDialog;
                offerAdapter.show();
                break;

            // QC check runs without a connectivity check. It needs at least one selected stone.
            case R.id.imgqc:
                if (selectedDiscounts.size() > 0) {
                    JSONObject jsonObject_new = new JSONObject();

                    try {
                        jsonObject_new.put("userId", userId);
                        JSONArray pkt_data_array_new = new JSONArray();
                        JSONArray serialJsonArray = new JSONArray();
                        for (int i = 0; i < selectedDiscounts.size(); i++) {
                            JSONObject pkt_data_object_new = new JSONObject();
                            pkt_data_object_new.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                            serialJsonArray.put(selectedDiscounts.get(i).getSerialNo());
                            pkt_data_array_new.put(pkt_data_object_new);
                        }
                        // The serial numbers are sent as text, for example "StoneID :["A1","B2"]
                        // Added in QC check", before the user confirms the QC dialog.
                        sendOtherData("StoneID :" + serialJsonArray + "  Added in QC check");
                        if (pkt_data_array_new.length() > 0) {
                            jsonObject_new.put("listOfJsonObject", pkt_data_array_new);
                            DialogHelper.confirmQualityCheck(getActivity(), jsonObject_new);
                        } else
                            DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));

                break;

            // The term-lock message popup is anchored on imageView and is not kept in any field.
            case R.id.imglockTerm:
                String termLockMsg = context.getResources().getString(R.string.termLockMsg);

                popupDialog = new PopupDialog.Builder(context)
                        .anchorView(imageView)
                        .text(termLockMsg)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();

                popupDialog.show();
                break;
        }
    }

    /*
     * A fragment that lists stone search results in one of two modes picked by searchType (revised
     * price or e-bid), keeps running totals for the summary row, and walks the user through choosing
     * bid terms. Loads and refreshes run in AsyncTasks that wait 600 ms in the background and then
     * post all list and view work to the UI thread. Both LoadResultsTask and onConfigurationChanged
     * zero the same totals and labels before new data arrives, so the two must stay in step. Term
     * choice is a two-dialog chain: a category dialog, then a days dialog filtered by that category,
     * whose choice starts a discount request.
     */

    /**
     * Shows results from a raw JSON string. All view and list changes happen inside a Runnable
     * posted to the UI thread, because doInBackground runs off it.
     */
    private class LoadResultsTask extends AsyncTask<Void, Void, Void> {

        String json;

        public LoadResultsTask(String json) {
            this.json = json;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If the wait is interrupted, the exception is only printed and the load still
                // goes ahead.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogHelper.showProgressDialog(requireActivity());
                        // Clearing the lists and detaching the adapter together keeps old rows
                        // from being drawn against emptied data while the new response is parsed.
                        searchResults.clear();
                        allResults.clear();
                        resultsList.removeAllViewsInLayout();
                        resultsList.getRecycledViewPool().clear();
                        resultsList.setAdapter(null);
                        bidAdapter = null;
                        // This block of zeroing matches onConfigurationChanged one-for-one. A new
                        // total field must be reset in both places, or stale amounts will leak
                        // into the next summary.
                        totalCount = 0;
                        resultCount = 0;
                        discountPercent = 0.0d;
                        finalPrice = 0.0d;
                        totalCarats = 0.0;
                        discountedTotal = 0.0d;
                        baseTotal = 0.0d;
                        finalTotal = 0.0d;
                        finalRapRate = 0.0d;
                        totalCount = 0;
                        resultIdCounter = 0;
                        selectedDiscounts.clear();
                        bidResults.clear();
                        allSelected2 = false;
                        discountRate = 0.0;
                        maxPrice = 0.0;
                        averagePrice = 0.0;
                        discountedPrice = 0.0;
                        totalDiscountValue = 0.0;
                        totalTax = 0.0;
                        shippingCost = 0.0;
                        basePrice = 0.0;
                        discountedPriceValue = 0.0;
                        discountedPercentValue = 0.0;
                        // Visible summary texts go back to zero so they agree with the zeroed
                        // fields, and the summary panel and count badges are hidden until a parser
                        // fills them again.
                        amountText.setText("$0");
                        percentText.setText("0%");
                        countText.setText(String.valueOf(resultCount));
                        caratTotalView.setText("0");
                        caratCountView.setText("0");
                        marginText.setText("0");
                        netValueText.setText("0");
                        closeText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        payableLabelText.setText(context.getResources().getString(R.string.wvd));
                        payableText.setText("$0");
                        remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
                        remainingText.setText("$0");
                        finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        countBadge.setText("0");
                        extraTotalView.setText("0");
                        countBadge.setVisibility(View.GONE);
                        extraTotalView.setVisibility(View.GONE);
                        // Paging restarts from the first page for the new data set.
                        pageIndex = 0;
                        if (layoutManager != null) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                        DialogHelper.dismissProgressDialog();
                        // Malformed JSON throws JSONException, which is caught below and only
                        // printed, so the list stays empty rather than partly filled.
                        JSONObject jsonObject = new JSONObject(json);
                        // The mode decides the parser: revisedPrice drops the old adapter and
                        // parses the string form, while eBid takes the JSONObject. Any other
                        // BidType2 value leaves the list empty. Enum valueOf throws
                        // IllegalArgumentException if the name is not a constant.
                        if (searchType.equals(BidType2.valueOf("revisedPrice"))) {
                            adapter = null;
                            parseSearchResponse(jsonObject.toString());
                        } else if (searchType.equals(BidType2.valueOf("eBid"))) {
                            handleSearchResponse(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Closes the progress dialog opened in onPreExecute.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());
        }
    }

    /**
     * Refills the visible list without parsing again. searchResults is never cleared here, so
     * callers wanting a fresh list must clear it first, or the rows are added twice.
     */
    private class RefreshResultsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Selected-only mode: the title shows the selected count, so three
                        // selected stones show the searchResultsSelected string followed by "(3)",
                        // and totalCount becomes 3.
                        if (allSelected3) {
                            totalCount = selectedResults.size();
                            UiUtils.setActionBarTitle(context, context.getResources()
                                    .getString(R.string.searchResultsSelected)
                                    + "(" + selectedResults.size() + ")");
                            searchResults.addAll(selectedResults);
                            adapter.notifyDataSetChanged();
                            adapter.notifyItemRangeChanged(0, searchResults.size());
                        } else {
                            // Full mode: totalCount comes from totalElements, paging restarts at
                            // zero, and the recycler and summary are rebuilt from allResults.
                            totalCount = totalElements;
                            UiUtils.setActionBarTitle(context, context.getResources()
                                    .getString(R.string.searchResults) + "(" + totalElements + ")");
                            searchResults.addAll(allResults);
                            resultsList.clearOnScrollListeners();
                            pageIndex = 0;
                            setupRecyclerView();
                            updateSummary();
                        }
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
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());
        }
    }
    double discountedPriceValue = 0.0, discountedPercentValue = 0.0;

    /**
     * Reloads header labels from resources so they follow the new configuration, such as a locale
     * change. It then clears all totals and lists and reloads page zero with selected-only mode
     * off.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        certText.setText(context.getResources().getString(R.string.no));
        titleTotalCaratText.setText(context.getResources().getString(R.string.t_cts));
        discountAnchor.setText(context.getResources().getString(R.string.disc));
        grossText.setText(context.getResources().getString(R.string.rapRate));
        priceLabelView.setText(context.getResources().getString(R.string.price_cts));
        titleTotalAllText.setText(context.getResources().getString(R.string.totalTilte));
        emptyLabel.setText(context.getResources().getString(R.string.stone_not_found));
        resultCount = 0;
        discountPercent = 0.0d;
        finalPrice = 0.0d;
        totalCarats = 0.0;
        discountedTotal = 0.0d;
        baseTotal = 0.0d;
        finalTotal = 0.0d;
        finalRapRate = 0.0d;
        countText.setText(String.valueOf(0));
        caratTotalView.setText("0");
        caratCountView.setText("0");
        marginText.setText("0");
        netValueText.setText("0");
        closeText.setText("0");
        resultIdCounter = 0;
        searchResults.clear();
        allResults.clear();
        selectedDiscounts.clear();
        bidResults.clear();
        allSelected2 = false;
        totalCount = 0;
        pageIndex = 0;
        discountRate = 0.0;
        maxPrice = 0.0;
        averagePrice = 0.0;
        discountedPrice = 0.0;
        totalDiscountValue = 0.0;
        totalTax = 0.0;
        shippingCost = 0.0;
        basePrice = 0.0;
        discountedPriceValue = 0.0;
        discountedPercentValue = 0.0;
        amountText.setText("$0");
        percentText.setText("0%");
        summaryLayout.setVisibility(View.GONE);
        payableLabelText.setText(context.getResources().getString(R.string.wvd));
        payableText.setText("$0");
        remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
        remainingText.setText("$0");
        finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");
        // pageIndex and allSelected2 were both just reset, so this always asks for the first page
        // in full mode.
        loadStones(pageIndex, false, allSelected2, false);
        // Only the non-eBid mode gets a load-more callback, so eBid results are never paged by
        // scrolling.
        if (!searchType.equals(BidType2.valueOf("eBid"))) {
            resultsList.clearOnScrollListeners();
            resultsList.addOnScrollListener(new PaginationListener() {
                @Override
                public void onLoadMore() {
                    loadNextPage();
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onHide() {
                }
            });
        }
        // The superclass call comes last, after all fragment state has been reset and the reload
        // started.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Second step of the term chain. It lists the days of every bidTermsList entry whose web type
     * name equals categoryname ignoring case, so "CASH" matches "cash". A category with no matches
     * shows only the message.
     */
    public void showTermDaysDialog(String categoryname) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsList.size() > 0) {
            for (int i = 0; i < bidTermsList.size(); i++) {
                if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(categoryname)) {
                    dialog.addItem(bidTermsList.get(i).getWebTYPEDAYS());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                // Passes the category, the chosen days text, and the sale type value read from
                // bidTermsList at the dialog position.
                sendDiscountRequest(categoryname, item.text, bidTermsList.get(position).getSaleTYPEVALUE());
            }
        });
        dialog.show();
    }

    /**
     * First step of the term chain, with one item per stoneNames entry in order. Choosing one
     * opens the days dialog for that name.
     */
    public void showTermsDialog() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setTitleText(context.getResources().getString(R.string.TermTitle));
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermMsg));
        if (stoneNames.size() > 0) {
            for (int i = 0; i < stoneNames.size(); i++) {
                dialog.addItem(stoneNames.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                showTermDaysDialog(item.text);
            }
        });
        dialog.show();
    }

    /**
     * Days step of the e-bid chain. It filters bidTermsCache by category the same way as
     * showTermDaysDialog, but it attaches each entry's sale type code to its item as the action
     * value.
     */
    public void showSaleTermsDialog(String categoryname) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsCache.size() > 0) {
            for (int i = 0; i < bidTermsCache.size(); i++) {
                if (bidTermsCache.get(i).getWebTYPENAME().equalsIgnoreCase(categoryname)) {
                    dialog.addAction(bidTermsCache.get(i).getWebTYPEDAYS(), bidTermsCache.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                // The code is read back from the item's value, so the request gets the code of the
                // exact entry chosen.
                fetchAdditionalDiscount(item.value.toString(), categoryname, item.text);
            }
        });
        dialog.show();
    }

    /**
     * Enables the options menu and caches the context. Every dialog and task in the class uses
     * that cached context, so none of them may run before this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = requireActivity();
    }

    /**
     * First step of the e-bid term chain, with one item per selectedIds entry. Choosing one opens
     * showSaleTermsDialog for that text. An empty list shows a dialog with only its title and
     * message.
     */
    public void showEbidTermsDialog() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setTitleText(context.getResources().getString(R.string.TermTitle));
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermMsg));
        if (selectedIds.size() > 0) {
            for (int i = 0; i < selectedIds.size(); i++) {
                dialog.addItem(selectedIds.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                showSaleTermsDialog(item.text);
            }
        });
        dialog.show();
    }
}
