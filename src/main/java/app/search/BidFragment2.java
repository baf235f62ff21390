/*
 * A search-results fragment for bids that binds its views, shows font-styled confirmation dialogs
 * and a volume-discount tooltip, and posts JSON requests to the server through JsonApi. Every
 * dialog, toast, resource lookup and callback reads the static appContext, so it must be set
 * before any method here runs. initViews also reads bidType, so bidType must be assigned before
 * the views are bound. The dialogs only collect a user's choice and then hand off to the request
 * methods: sendBidRequest for a short hold, removeMyBid for a delete. confirmStone turns the
 * server's reply into either a new StoneListFragment or an OfferDialogFragment.
 */
/*
 * Shows the stones in a bidding list and reacts to broadcasts from the list rows, turning each row
 * action into a dialog, a screen change or a bid request. Row positions arrive as the
 * "itemPosition" extra and always index into searchResults, so that list must still match what the
 * adapter showed when the broadcast was sent. Most receivers first check connectivity and do
 * nothing, or show a toast, when offline. A discount entry is checked against the stone's own
 * discount and the active bid terms, then wrapped in a JSON envelope and passed to a confirmation
 * dialog or to confirmEbid. The bid terms and several menu items and icons are static, so every
 * instance of the fragment shares them.
 */
package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import app.widget.PopupDialog;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.adapter.StoneBidAdapter;
import app.session.SessionManager;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.ToastUtils;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.Arrays;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.util.PaginationListener;
import android.content.res.Resources;
import androidx.core.content.ContextCompat;
import com.nordalin.shivamjewels.ViewFile.Tooltip.TooltipBuilder;
import com.nordalin.shivamjewels.ViewFile.Tooltip.TooltipStyle;
import app.model.SearchType;
import app.util.TooltipAnimation;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import app.action.TimeSelectionDialog;
import app.util.Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import android.view.LayoutInflater;
import android.view.Menu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import app.action.ActionDialog;
import app.filter.DiamondFilterSheet;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import android.os.AsyncTask;
import android.os.Build;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import app.action.FperSettingDialog;
import app.util.PermissionHelper3;
import android.content.res.Configuration;

/**
 * Also acts as a click listener and as MainActivity's back-press handler, so the activity can
 * forward back presses here.
 *
 * Registered with MainActivity as its back-press handler for eBid screens, so handleBack runs
 * instead of the default back action.
 *
 * Every view wired in bindClickListeners reports to this class's single onClick, so a new
 * clickable view needs both a listener call there and a case in that handler.
 *
 * Handles clicks and back presses for MainActivity; setupRecyclerView passes this instance to the
 * adapter as well.
 *
 * Fragment that is its own click listener and a MainActivity.ContentListener, and it is passed to
 * StoneBidAdapter as the adapter's owning fragment when the adapter is first built.
 *
 * Fragment that shows bid search results and also serves as a view click listener and as
 * MainActivity's back-press handler.
 *
 * The fragment is the click listener for the views that initViews registers: certificateIcon,
 * cartIcon2, editTermIcon and dateText. Taps on them therefore arrive at this class's onClick. It
 * also takes part in MainActivity's back-press handling through BackPressHandler.
 *
 * Serves as a click listener and as a MainActivity.ContentListener; the icons, timerText and menu
 * items are static, so every instance of this fragment shares them.
 *
 * Acts as its own click listener and as the activity's back-press handler. Many views and the
 * bid-term lists are static, so every instance of the fragment shares them.
 *
 * Also acts as a click listener and as MainActivity.ContentListener, so other code can call into
 * it. Most state lives in package-private fields that the reset paths below zero one by one, so
 * any new total or list field must be added to each reset block.
 *
 * Implementing View.OnClickListener lets one onClick serve every id listed in its switch.
 */
public class BidFragment2 extends Fragment implements  View.OnClickListener,MainActivity.BackPressHandler {
    //====================================================CHECKBOX====================================================
    /**
     * These public static flags are shared by every instance and readable from other classes, so
     * setting one in a single screen changes it for all of them.
     *
     * Static and shared. It is set false on any request error and set true only after a successful
     * response whose terms and termsDays are both non-empty; a success with empty values leaves it
     * unchanged.
     */
    public static boolean isAllSelected=false;
    /**
     * Static value of the server's isBidFper flag. It chooses which settings drawable
     * availableIcon shows.
     *
     * Static flag handed to FperSettingDialog when the settings icon is tapped.
     */
    public static boolean bidFeeEnabled = false;
    /**
     * isCaratMode is set true when the showcase tour completes and is static, so the flag stays
     * set for later instances.
     */
    public static boolean isCaratMode=false;
    /**
     * Public and static, so the value is shared by all instances and readable from other classes
     * without a fragment reference.
     *
     * Static value of the server's isMyDemand flag. It decides whether clearFilterIcon or
     * demandOnIcon is shown, depending on isDemandTab.
     */
    public static boolean isBidMode=false;
    //===================================================GENERICS=====================================================
    /**
     * Which bid list is shown; viewReceiver compares it with userViewRequest to choose where the
     * detail screen returns to.
     *
     * Compared with BidType2.valueOf("eBid") in onItemChecked to decide whether the summary layout
     * is hidden while items are selected.
     *
     * Must be set before parseResults handles any row, because it is compared against the eBid
     * constant for every entry.
     *
     * Chooses the response shape parseSearchResponse expects; equals is called on it before any
     * null check, so it must be set before a response is parsed.
     */
    BidType2 bidType;
    String filterText = "", searchText = "";
    /**
     * Static menu items stay bound to whichever menu was inflated last, and the Proceed path hides
     * filterMenuItem and bidMenu through them.
     *
     * P0 stores the my-demand menu item in filterMenuItem, so L0's e_bid case shows the my-demand
     * entry and hides eBidMenuItem, and the my_deamand case does the reverse.
     */
    static MenuItem bidMenu,filterMenuItem,eBidMenuItem,sortMenuItem;
    /**
     * The validity label starts at "30 minutes" until another value is assigned.
     */
    String bidValidity = "30 minutes", path = "";
    /**
     * isBidClosed is set to true once an edited bid is confirmed with its old terms.
     */
    boolean isDemandTab = false, hasFilterP = false, hasInViewing = false, hasTwin = false, isFirstLoad = true, hasHold = false
            ,hasNewArrival=false,hasSold=false,isBidModeActive=false,hasEbid=false,isBidClosed=false;

    /**
     * Used for resources, dialogs and toasts, and cast to MainActivity when a detail screen is
     * opened, so it must hold that activity.
     *
     * Assigned in x0 from q() and used for resources and as the AppCompatActivity whose UI thread
     * the tasks post to; the cast in the tasks fails if it holds anything else.
     *
     * Static context used for resources, toasts, snackbars and popups. The add case casts it to
     * MainActivity, so it must be that activity or the cast throws ClassCastException.
     *
     * Static context used for resources, preferences, toasts and receiver unregistration; every
     * method in this class dereferences it.
     *
     * Holds the activity from q(), set in onViewCreated; the code casts it to both MainActivity
     * and AppCompatActivity, so it must be that activity type, and it must be set before S0 or
     * handleBack runs.
     *
     * Used both as a Context and, by cast, as an AppCompatActivity in ResetTask.
     *
     * Static context used by both receivers and the paging code for network checks, preferences,
     * resources and toasts. It must be set before any broadcast arrives.
     *
     * Every dialog, toast and resource lookup uses this context, and showLabAlertDialog casts it
     * to MainActivity, so it must hold the hosting activity.
     *
     * Static context used for resources, toasts and building the layout manager and adapter; it
     * must be set before parseResults reaches the demand label or first builds the adapter.
     *
     * Static context used for toasts, the dialog builder, the layout manager and the adapter;
     * parseSearchResponse and updateSummary both need it set first.
     *
     * Shared by every instance because it is static. confirmStone casts it to MainActivity on its
     * success path, so it must hold that activity when a confirm reply arrives, or the cast throws
     * ClassCastException.
     *
     * Every dialog builder, resource lookup and toast below goes through this context, so a null
     * value would fail at the first dialog.
     *
     * Serves as the Context for every toast, dialog and resource lookup here. showEbidDialog casts
     * it to AppCompatActivity, so it must hold an activity or that cast throws.
     *
     * Set from getActivity() in onViewCreated. Every method that uses it must run after that
     * point. Because the field is static, it holds the last activity that created this view.
     *
     * The context is held statically; dialogs and toasts in the receivers use it instead of the
     * receiver's context.
     */
    private static Context appContext;
    /**
     * fetchBidTerms opens the term picker only when this list and allBidTerms are both non-empty.
     *
     * Type names from allBidTerms in first-seen order with duplicates removed.
     */
    private List<String> bidTypeNames = new ArrayList<>();
    //====================================================CONSTANT===================================================
    public static final String LOG_TAG = "i0";
    public PopupDialog discountDialog;
    /**
     * Each flag that is true adds a matching boolean key set to true in the loadSearchResults
     * request; false flags are left out rather than sent as false.
     */
    boolean isNewArrivalFilter=false,isRevisedPriceFilter=false,isTwinStoneFilter=false,isBidded=false,isSoldFilter=false,isBidLocked=false;
    /**
     * Paging state: pageIndex counts pages of pageSize rows, 50 by default.
     */
    int pageIndex = 0, goldPosition = 0, bidCount = 0, validityMins = 0, bidDuration = 0;
    int pageSize = 50, scrollOffset = 0, lastVisibleItem = 0,bidPosition=0;
    /**
     * Running totals for weights, discounts and prices; all start at 0 and the unassigned ones in
     * the next lines default to 0.0.
     */
    double grossWeight=0,discountPercent=0,goldWeight=0,averageDiscount=0,totalValue=0,maxPrice=0,minDepth=0,avgDiscount=0;
    double remainingAmount = 0,finalAmount = 0,adjustedTotal = 0,discountTotal = 0,discountAmount = 0,avgDiscount2 = 0,avgRate = 0,finalAmount2 = 0,adjustAmount = 0;
    double maxWeight = 0,minRapPrice = 0,maxRapPrice = 0,discountPercent2 = 0,bidCarat = 0,lowestDiscount = 0,cgstAmount = 0,averageDiscount2 = 0,averageRate = 0;
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    List<DiscRange> range = new ArrayList<>();
    //===================================================RECYCLERVIEW=================================================
    /**
     * Rows currently shown; every receiver looks up its item by position in this list.
     *
     * This same list instance is handed to the adapter in setupRecyclerView, so removing from it
     * and notifying the adapter updates the screen.
     *
     * Rows land in these lists according to bidId and isSold; see the routing at the end of the
     * row loop.
     *
     * Every parsed row goes into both searchResults and searchResults2 as the same object;
     * bidResults receives only rows with a bidId, also as the same instances, so a change to a row
     * shows in every list that holds it.
     *
     * Indexed by list position in calculatePrice, so positions must match this list.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Replaced with a new list on reset rather than cleared.
     */
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();
    /**
     * Selected entries; their getRequestId values form the delete payload in L0.
     *
     * The stones the download options, the hold-limit check and the offer screen all work on.
     *
     * Holds one Discount per checked stone, matched by pktMasterId when a row is unchecked, and
     * serialised by submitDiscountList.
     *
     * Selected stones; addSelectedToHold sends each one by pktMasterId and checks isInLab on each.
     */
    List<Discount> discounts = new ArrayList<>();
    /**
     * Ids of the rows the user has checked.
     */
    List<String> selectedIds = new ArrayList<>();
    /**
     * Ids of downloads still pending. downloadReceiver removes each one as it completes.
     *
     * Ids returned by enqueue for the most recent tap, because every download option clears the
     * list first; downloadId keeps the last one queued.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * "#.##" drops trailing zeros, so 1.5 prints as "1.5", while twoDecimalFormat's "0.00" prints
     * it as "1.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Rounds to at most two decimals with no trailing zeros. The breakout formats averageRate with
     * it and parses the text back, so 12.3456 becomes 12.35.
     *
     * Pattern "#.##" keeps at most two decimals and drops trailing zeros, so 6.50 formats as "6.5"
     * and 4.0 as "4"; the decimal separator follows the default locale.
     *
     * "#.##" drops trailing zeros (2.50 prints as "2.5"), while "0.00" always keeps two decimals
     * (2.5 prints as "2.50"); both round to two places and use the default locale's decimal
     * separator.
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    static TextView textName, textLabour, textAddress, textFooter,dateText,emptyText,certificateText;
    static LinearLayout linearLayout, addLinear;
    /**
     * Request and response JSON for bid calls, kept as fields so they outlive a single call.
     */
    JSONObject bidRequestJson,bidResponseJson;
    long downloadId;
    TextView variance, empty, removeVariance, header, soldText, colorText, clarityText, cutText, polishText,averageDiscountText,pricePerCaratText,totalDiscountText;
    TextView totalWeightText, itemCountText, fluorescenceText;
    TextView wvdLabel, wvdValue, remainingLabel, remainingValue, payableLabel, finalPayableText;
    TextView countText, discountPercentText, averagePriceText,amountText,amountTotalText,totalAmountText,activeBidText,arrivalText,businessText;
    PopupDialog popupDialog, optionsPopup, actionsPopup;
    private BidTermsData selectedBidTerms;

    RelativeLayout linearLayout3;
    RelativeLayout badgeLayout;
    LinearLayout bottomUpLayout,summaryLayout,demandLayout,priceLayout,actionLayout,bottomActions;
    ShimmerFrameLayout shimmerFrame;
    Button submitButton,cancelButton;
    /**
     * Adapter for the stone list. The mode-switching cases hand it an empty list to clear the
     * screen before the reload.
     */
    StoneBidAdapter stoneAdapter;
    Handler handler;
    LinearLayoutManager layoutManager;
    /**
     * Acts as a guard in L0: once it is true, further filter taps return true without opening
     * another filter sheet.
     *
     * Static, so their values are shared by every instance of this fragment and outlive any one of
     * them.
     *
     * Both filterReceiver and loadNextPage set this back to false after each reload they start.
     *
     * Set to true whenever the filter sheet is opened from iv_filter; onClick never sets it back
     * to false.
     */
    public static boolean hasDiscountChange = false;
    DownloadManager downloadManager;
    /**
     * Kept so the S0 and V0 overrides can cancel a running countdown before another one starts or
     * after the screen leaves view.
     *
     * Holds the timer most recently started by startCountdown; each call replaces the reference.
     */
    CountDownTimer countDownTimer;
    RecyclerView recyclerView;
    /**
     * Sent in the request body and, Uri-encoded, inside the paged URLs.
     */
    String userId;
    /**
     * Static, so the showcase sequence persists across fragment instances.
     */
    public static MaterialTapTargetSequence tutorialSequence = new MaterialTapTargetSequence();
    SessionManager prefsManager;
    /**
     * These icons are static and shared; the Proceed path swaps myBidIcon to the bidded image.
     */
    static ImageView cartIcon, addIcon,filterIcon, searchIcon,backIcon,viewRequestIcon,bidIcon,compareIcon,alertIcon,accountIcon,myBidIcon;
    /**
     * Five duration labels, ordered from shortest to longest.
     */
    private static final String[] SORT_KEYS = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    static ImageView certificateIcon,editTermIcon,backButtonIcon,clearFilterIcon,filterIcon2,availableIcon,demandOnIcon,confirmIcon,closeIcon,cartIcon2;
    /**
     * Handles a row's delete-bid action by passing the row's bid id and packet id to the delete
     * dialog; when offline it does nothing and shows no message.
     */
    public BroadcastReceiver bidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (DialogHelper.isNetworkAvailable(context)) {
                intent.getIntExtra("itemPosition", 0);
                String bidId = intent.getStringExtra("bidId");
                // The extra key is "PktMasterId" with a capital P, which the sender has to match.
                String pktMasterId = intent.getStringExtra("PktMasterId");
                showDeleteDialog(bidId, pktMasterId);
            }
        }
    };


    /**
     * Handles a row's discount entry: it validates the entered discount or per-carat price against
     * the stone and the active bid terms, builds the request JSON and opens the matching
     * confirmation dialog.
     */
    public BroadcastReceiver discountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {
                // Defaults to 0 when the extra is missing, so a malformed broadcast acts on the
                // first row.
                int position = intent.getIntExtra("itemPosition", 0);
                intent.getBooleanExtra("isTermsEmpty", false);
                // One PlaceOffer per row, read at the same position as searchResults.
                List<PlaceOffer> mdiscountArrlist = intent.getParcelableArrayListExtra("mdiscountArrlist");
               // Both strings are parsed outside any try block, so a row whose discount or carat
               // is not numeric throws NumberFormatException here.
               double per_ct_price1 = Double.parseDouble(searchResults.get(position).getDisc());
                   double per_ct_price2 = Double.parseDouble(searchResults.get(position).getCarat());


                // Bidding needs terms: when both static term strings are empty, the user is sent
                // to the terms dialog instead.
                if (!bidTerms.isEmpty() || !bidTermsDays.isEmpty()) {
                    // An entry equal to the stone's own discount is sent as an instant bid that
                    // carries only the packet id and the user id, with no discount or terms.
                    if (per_ct_price1 == mdiscountArrlist.get(position).getDiscountValue()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            JSONObject object = new JSONObject();
                            object.put("pktMasterId", searchResults.get(position).getPktMasterId());
                            jsonArray.put(object);
                            jsonObject.put("userId", userId);
                            jsonObject.put("listOfJsonObject", jsonArray);
                            showInstantBidDialog(jsonObject);
                        } catch (Exception e) {
                        }
                    } else if (per_ct_price2 == mdiscountArrlist.get(position).getCaratValue()) {
                        // Same single-packet instant-bid payload when the entered per-carat value
                        // equals the stone's carat value.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            JSONObject object = new JSONObject();
                            object.put("pktMasterId", searchResults.get(position).getPktMasterId());
                            jsonArray.put(object);
                            jsonObject.put("userId", userId);
                            jsonObject.put("listOfJsonObject", jsonArray);
                            showInstantBidDialog(jsonObject);
                        } catch (Exception e) {
                        }
                    } else {

                        // The custom-offer path runs only when the position is inside the offer
                        // list, so an out-of-range position ends the broadcast quietly.
                        if (position < mdiscountArrlist.size()) {
                            // Starts flagged, and only an accepted discount or carat entry clears
                            // it; a rejected entry leaves it set so the request is dropped below.
                            boolean uncheckEntry = true;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // A JSONException from any put in this block jumps to the catch at
                                // the end and stops the request.
                                jsonObject.put("pktMasterId", searchResults.get(position).getPktMasterId());

                            // -999 stands for a value that was not entered
                            if (mdiscountArrlist.get(position).getDiscountValue() == -999 && mdiscountArrlist.get(position).getCaratValue() == -999) {
                                showDiscountRequiredDialog();
                                    return;
                                }
                                // A discount entry takes priority; a carat entry is used only when
                                // no discount was entered.
                                if (mdiscountArrlist.get(position).getDiscountValue() != -999) {
                                    // isDiscount() false means the entry failed the row's rule, so
                                    // the stone's title is shown with the final-discount error
                                    // message.
                                    if (!mdiscountArrlist.get(position).isDiscount()) {
                                        String stoneName = mdiscountArrlist.get(position).getStoneTitle()+" : "+appContext.getResources().getString(R.string.discountErrorfinal) ;
                                        showMessageDialog(stoneName);
                                        uncheckEntry = true;
                                    } else {
                                        jsonObject.put("userDiscount",mdiscountArrlist.get(position).getDiscountValue());
                                        // The unused field is sent as an empty string, so the
                                        // request always carries both keys.
                                        jsonObject.put("userPerCaratePrice", "");
                                        uncheckEntry = false;
                                    }
                                }
                                else {
                                    // The carat path is reversed: the entry is accepted when
                                    // isCarat() is false, and the per-carat error is shown when it
                                    // is true.
                                    if (!mdiscountArrlist.get(position).isCarat()) {
                                        jsonObject.put("userPerCaratePrice",mdiscountArrlist.get(position).getCaratValue());
                                        jsonObject.put("userDiscount", "");
                                        uncheckEntry = false;
                                    }else
                                    {
                                        String stoneName =  mdiscountArrlist.get(position).getStoneTitle()+" : "+appContext.getResources().getString(R.string.ctsError1);
                                        showMessageDialog(stoneName);
                                        uncheckEntry = true;

                                    }

                                }
                                // Stops when neither value went into the request or an entry was
                                // rejected, so no dialog opens for bad input.
                                if ((!jsonObject.has("userDiscount") && !jsonObject.has("userPerCaratePrice")) || uncheckEntry) {
                                    return;
                                }
                                // A row that already has a bid id is an edit; otherwise it is a
                                // new bid placed with the current terms.
                                if (!(searchResults.get(position).getBidId() == null || searchResults.get(position).getBidId().isEmpty())) {
                                    // An edit keeps going directly only when the active terms and
                                    // days match those stored on the bid, both trimmed.
                                    if (bidTerms.equals(searchResults.get(position).getBidTerms().trim()) && bidTermsDays.equals(searchResults.get(position).getBidTermsDay().trim()))
                                    {
                                        jsonObject.put("terms", bidTerms);
                                        jsonObject.put("termsDays", bidTermsDays);


                                        // Request envelopes: a new bid goes in "listOfJsonObject"
                                        // as a one-element array with "userId", and an existing
                                        // bid goes alone under "jsonOfObject".
                                        String bidIDNo = searchResults.get(position).getBidId();
                                        JSONObject requestJson = new JSONObject();
                                        if (bidIDNo == null || bidIDNo.isEmpty()) {
                                            JSONArray jsonArray = new JSONArray();
                                            jsonArray.put(jsonObject);
                                            requestJson.put("listOfJsonObject", jsonArray);
                                            requestJson.put("userId", userId);
                                        } else {
                                            requestJson.put("jsonOfObject", jsonObject);

                                        }
                                        // For a carat-only entry the discount is -999, so the
                                        // holder discount value is compared instead.
                                        Double puUserDiscountPrice = mdiscountArrlist.get(position).getDiscountValue() == -999 ? mdiscountArrlist.get(position).getHolderDiscountValue() : mdiscountArrlist.get(position).getDiscountValue();

                                        // offers more than 20 below the stone's discount are refused
                                        if (puUserDiscountPrice >= (per_ct_price1 - 20) || puUserDiscountPrice == (per_ct_price1 - 20))
                                            showEbidConfirmDialog(searchResults.get(position).getBidId(), requestJson);
                                        else {
                                            // Entries below the limit only show the error dialog,
                                            // and no request is sent.
                                            showErrorDialog(getActivity());

                                        }
                                    }
                                    else {
                                        // Terms differ from the bid's own, so the user chooses
                                        // between keeping the old terms and cancelling.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                        builder.setTitle(UiUtils.createFontSpan(appContext, "Alert ! "));
                                        builder.setMessage("The current chosen DAW Terms are " + bidTerms + bidTermsDays + " and the Bid entered for this stone was placed with " + searchResults.get(position).getBidTerms().trim() + searchResults.get(position).getBidTermsDay().trim() + " You can Proceed editing the bid with the old Bid Terms or Delete the bid to Apply New Terms");
                                        // Not cancelable, so the dialog closes only through
                                        // Proceed or Cancel.
                                        builder.setCancelable(false);
                                        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try{

                                                    JSONObject  requestJson = new JSONObject();

                                                    // Proceed overwrites the terms put earlier with the
                                                    // bid's stored terms, trimmed, so the edit keeps the
                                                    // original terms.
                                                    jsonObject.put("terms", searchResults.get(position).getBidTerms().trim());
                                                    jsonObject.put("termsDays", searchResults.get(position).getBidTermsDay().trim());

                                                    // The row has a bid id on this path, so the
                                                    // "jsonOfObject" envelope is chosen.
                                                    if (!(searchResults.get(position).getBidId() == null || searchResults.get(position).getBidId().isEmpty())) {
                                                        requestJson.put("jsonOfObject", jsonObject);

                                                    } else {
                                                        JSONArray jsonArray = new JSONArray();
                                                        jsonArray.put(jsonObject);
                                                        requestJson.put("listOfJsonObject", jsonArray);
                                                        requestJson.put("userId", userId);

                                                    }
                                                    // Proceed sends the edit straight to confirmEbid,
                                                    // with no limit check or confirmation dialog.
                                                    confirmEbid(requestJson,searchResults.get(position).getBidId());
                                                    // After confirming, the badge, filter and bid menu
                                                    // items are hidden and the bid-closed flag is set,
                                                    // then the cart-clearing task runs.
                                                    badgeLayout.setVisibility(View.GONE);

                                                    filterMenuItem.setVisible(false);
                                                    bidMenu.setVisible(false);
                                                    isBidClosed=true;
                                                    new ClearCartTask().execute();

                                                    myBidIcon.setImageResource(R.drawable.ic_bidded_click);

                                                }
                                                catch (Exception e)
                                                {

                                                }
                                                // Outside the try, so the dialog closes even when
                                                // building or sending the request throws.
                                                dialog.dismiss();

                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                        // Fonts are set after show() because AlertDialog creates
                                        // its buttons only when shown; before that getButton
                                        // returns null.
                                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
                                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
                                    }

                                } else {
                                    // A new bid always carries the current active terms and days.
                                    jsonObject.put("terms", bidTerms);
                                    jsonObject.put("termsDays", bidTermsDays);


                                    String bidIDNo = searchResults.get(position).getBidId();
                                    JSONObject requestJson = new JSONObject();
                                    if (bidIDNo == null || bidIDNo.isEmpty()) {
                                        JSONArray jsonArray = new JSONArray();
                                        jsonArray.put(jsonObject);
                                        requestJson.put("listOfJsonObject", jsonArray);
                                        requestJson.put("userId", userId);
                                    } else {
                                        requestJson.put("jsonOfObject", jsonObject);

                                    }
                                    // Same rule as the edit path: the holder discount stands in
                                    // for a carat-only entry. For a stone at -30 the limit is -50,
                                    // so -45 goes to the confirm dialog and -55 to the error
                                    // dialog.
                                    Double puUserDiscountPrice = mdiscountArrlist.get(position).getDiscountValue() == -999 ? mdiscountArrlist.get(position).getHolderDiscountValue() : mdiscountArrlist.get(position).getDiscountValue();

                                    if (puUserDiscountPrice >= (per_ct_price1 - 20) || puUserDiscountPrice == (per_ct_price1 - 20))
                                        showEbidConfirmDialog(searchResults.get(position).getBidId(), requestJson);
                                    else {
                                        showErrorDialog(getActivity());

                                    }

                                }
                            } catch (JSONException e) {
                                // A JSON failure is only logged, and no dialog opens.
                                e.printStackTrace();
                            }


                        }

                    }
                }
                else
                    {
                        showBidTermsDialog();
                    }
            }

        }
    };
    /**
     * Opens the stone detail screen for a row, passing the row's search id, stock and serial
     * number, with the video link type.
     */
    public BroadcastReceiver viewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {

                // A missing position defaults to 0, so a broadcast with no extra toggles the first
                // result.
                // Missing extras fall back to position 0 and unchecked, so a broadcast without extras
                // acts on the first item.
                // Missing extras fall back to position 0 and unchecked, so a bare broadcast unchecks
                // the first item.
                // A broadcast without these extras counts as an uncheck of position 0.
                // Missing extras default to position 0 and unchecked, so a malformed broadcast unchecks the
                // first item.
                // Defaults to row 0 when the extra is missing.
                int itemPosition = intent.getIntExtra("itemPosition", 0);
                String stockToPass = searchResults.get(itemPosition).getStock();
                String serialNoToPass = searchResults.get(itemPosition).getSerialNo();
                // The request id goes to the detail screen as "viewId" in its arguments.
                String viewerId = searchResults.get(itemPosition).getRequestId();
                String searchId = searchResults.get(itemPosition).getSearchId();

                HashMap<String, String> argument = new HashMap<String, String>();

                String TAG2 = StoneDetailFragment.class.getName();
                LinkType linkType = LinkType.videoLink;

                // Tells the detail screen where it was opened from: the view-request list when
                // bidType is userViewRequest, otherwise search.
                SearchSource lastFragment;
                if (bidType.equals(BidType2.valueOf("userViewRequest"))) {
                    lastFragment = SearchSource.ViewRequest;
                } else {
                    lastFragment = SearchSource.search;
                }

                // The empty HashMap and the true flag are passed to the constructor unchanged.
                Fragment stoneDetailFragment = new StoneDetailFragment(searchId, stockToPass, serialNoToPass, linkType, argument, true, lastFragment);
                Bundle bundle = new Bundle();
                bundle.putString("viewId", viewerId);
                stoneDetailFragment.setArguments(bundle);
                // Throws ClassCastException if appContext is not MainActivity; openFragment is
                // called with true and the detail screen's class name as its tag.
                MainActivity mainActivity = (MainActivity) BidFragment2.appContext;
                mainActivity.openFragment(stoneDetailFragment, TAG2, true);


            } else {
                // Offline, a long toast is shown and the screen does not change.
                Toast.makeText(appContext, appContext.getString(R.string.connection_off),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Active bid terms and days, static and shared; discountReceiver requires at least one to be
     * non-empty and compares them with each bid's stored terms.
     *
     * Name and days pair that calculatePrice hands to getSignedSaleValue; both are matched
     * case-insensitively against bidTermsList.
     */
    public static String bidTerms = "";
    /**
     * Read as they are when the instant-bid confirmation text is built, so they should be set
     * before showInstantBidDialog runs.
     *
     * Static, so terms fetched by one instance are visible to others. loadTerms and
     * loadTermsAndFlags overwrite each value only when the response holds a non-null entry for it.
     */
    public static String bidTermsDays = "";
    /**
     * Searched by term name in showTermDaysDialog to collect the day options for the chosen term.
     *
     * Searched by applyAdditionalDiscount for the percentage that matches a type name and days
     * pair.
     *
     * Replaced as a whole by loadBidTypes and read by the static sale-value lookups; while it is
     * null those lookups return 0.
     */
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    /**
     * Static, so the list is shared by every instance of this fragment rather than owned by one.
     *
     * Filled by loadBidTerms with only the entries flagged for the bid screen. It is cleared
     * without a null check, so it must already exist.
     */
    public static List<BidTermsData> allBidTerms = new ArrayList<>();
    /**
     * Resets the filters whenever the refresh broadcast arrives, with no connectivity check.
     *
     * Listens for the "deleteViewRequest" action registered in S0 and resets the filters on every
     * such broadcast.
     *
     * Any intent delivered to this receiver calls resetFilters; the intent contents are not read.
     *
     * Any broadcast this receiver gets causes a reload through resetFilters; the intent's action
     * and extras are not read.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetFilters();
        }
    };
    /**
     * Forwards a row's checkbox change to onItemChecked; a missing "itemCheckedOrNot" extra counts
     * as unchecked, and it works offline too.
     *
     * Forwards a local broadcast to onItemChecked. A missing itemPosition extra falls back to row
     * 0, and a missing itemCheckedOrNot extra falls back to unchecked. N0 unregisters this
     * receiver.
     *
     * Listens for "checkDemandClick" and passes the checked item's position and state to
     * onItemChecked.
     *
     * Reads the row index from "itemPosition" (default 0) and the state from "itemCheckedOrNot"
     * (default false); an intent without extras is treated as unchecking row 0.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            onItemChecked(itemPosition, isChecked);
        }
    };
    /**
     * Opens the discount dialog for one row, copying the fields the dialog needs from the
     * SearchResult into a new Discount.
     */
    public BroadcastReceiver discountDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                int itemPosition = intent.getIntExtra("itemPosition", 0);
                // An empty result list is skipped, but a position beyond the list still throws
                // from get.
                if (searchResults.size() > 0) {
                    List<Discount> discountList = new ArrayList<>();
                    // getgRap() is parsed as a double, so a non-numeric value throws
                    // NumberFormatException and no dialog opens.
                    SearchResult result = searchResults.get(itemPosition);
                    discountList.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(),
                            result.getAlternateMp4Url(), result.getStoneVideo(), result.getImageUrl(),
                            result.getCertificateUrl(), result.getStock(), result.getSerialNo(), result.getDisc(),
                            result.isAvailableInAddToCart(), result.getSearchId(), result.isAvailableInWishList(),
                            result.getPktMasterId(), result.getCarat(), Double.parseDouble(result.getgRap()),
                            result.isInLab(), result.isHold()));
                    if (discountList.size() > 0) {
                        showWishlistDialog(discountList);
                    }
                }
            } else {
                // Offline, only a long toast is shown.
                Toast.makeText(appContext, appContext.getString(R.string.connection_off),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /*
     * Shows a paged list of stones for one bid mode held in bidType and keeps a running bid summary of
     * counts, weights, discounts and amounts in fields and text views. A filter broadcast wipes the
     * list, adapter, counters and summary, then reloads. With no saved revised filter it reuses
     * cachedJson, or else loads page 0 plus the terms. With a saved filter it takes the e-bid or
     * revised-price path. loadNextPage advances pageIndex2 while fewer rows than bidCount are shown,
     * and a second receiver counts down pending download ids and posts one notification when none
     * remain.
     */

    /**
     * Written by the countdown on each tick as hours:minutes:seconds.
     */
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
     * Both start as empty strings, not null.
     */
    public static String sortKeyFilter = "", sortValueFilter = "";
    /**
     * Selected bid terms, which may be null. When null, the selected-term tap shows nothing and
     * the terms benefit line in the breakout falls back to 0%.
     *
     * Its SaleTYPEVALUE is parsed as a percentage cut in onItemChecked; when this or that value is
     * null, the cut is 0.
     */
    private BidTermsData currentBidTerms;
    /**
     * bidCount is the total that loadNextPage compares against the list size and that the action
     * bar title shows. All three counters return to 0 on every filter broadcast.
     *
     * Reset to 0 by ResetTask; itemCount is the one written to itemCountText.
     */
    int itemCount = 0, resultIdCounter = 0;
    /**
     * pageIndex2 is the zero-based page that was requested last. It returns to 0 on each filter
     * broadcast and rises by one per loadNextPage run, so two runs leave it at 2. pageSize is the
     * row count sent with the paged URL.
     *
     * Paging for the bid and demand lists. iv_mydemand_red resets it to page 0 with 50 rows, while
     * btn_Ebid and btn_mydemand reuse the current page index.
     *
     * Fills the page placeholders of the lazy-loading URL in loadStonePage; loadSearchResults
     * takes its page from its argument but still uses pageSize.
     */
    int pageIndex2 = 0;
    //=======================================================BIDSUMMARY===================================================
    TextView actionText;

    /**
     * Holds the whole parsed response of the last successful loadStonePage call, not a request
     * filter.
     */
    //===================================================FILTERS======================================================
    JSONObject initialFilter, cachedJson;



    //===================================================BROADCASTS===================================================

    // Resets the list and summary, then reloads with the filter from the intent
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        // Does nothing but show a toast when there is no connection, so the old list and totals
        // stay on screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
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
                        PrefsStore.setRevisedFilterObject(appContext, "");
                        loadTerms();
                    }
                } else {
                    searchResults.clear();
                    pageIndex2 = 0;
                    // The selected filter icon marks an active filter, and clear-filter is hidden.
                    filterIcon2.setImageResource(R.drawable.ic_filter_selected);
                    clearFilterIcon.setVisibility(View.GONE);
                    // bidCount was zeroed above, so the title shows "(0)" at this point. Revised
                    // price sends the parsed bidRequestJson through fetchStones, while e-bid
                    // loads it through loadStonePage.
                    if (bidType.equals(BidType2.valueOf("revisedPrice"))) {
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.revisedPrice)
                                + "(" + bidCount + ")");
                        fetchStones(bidRequestJson);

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
    private static final String DOWNLOAD_CHANNEL_ID = "download_channel";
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
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, DOWNLOAD_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification2)
                        .setContentTitle("lumenStones")
                        .setContentText("Download completed")
                        .setAutoCancel(true);

                NotificationManager nm = (NotificationManager)
                        appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // The fixed id means each new notification replaces the earlier one instead of
                // stacking.
                nm.notify(0x1C7, builder.build());
            }

        }
    };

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
            JsonApi.postJsonChecked(requireActivity(), url, jsonObject, showLoader, new ResponseCallback() {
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
                requireActivity(),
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
        qcIcon.setOnClickListener(this);
        selectedTermText.setOnClickListener(this);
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
                    stoneAdapter.setFooterVisible(true);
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
                                stoneAdapter.setFooterVisible(false);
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
                    stoneAdapter.setFooterVisible(false);
                }
            }
        }
    }

    /*
     * Lets the user download media for the selected stones, choose a hold duration, confirm actions
     * after a lab alert, and send offer or bid-term requests to the server. The download chooser
     * builds one system DownloadManager request per non-empty URL in discounts and records the
     * returned ids in downloadIds. The hold dialog compares holdLimit minus scrollOffset with the
     * number of stones and disables submit when the allowance is too small; otherwise it writes the
     * chosen duration and an optional comment into the request object and passes it to
     * showAlvoRioDialog. The lab alert routes a confirmed action to the cart, hold, wishlist or
     * offer flow. Every dialog and toast is built on the static appContext, and downloadManager must
     * be set before any download option is tapped.
     */
    /**
     * The hold allowance left is holdLimit minus scrollOffset; bidCount is only passed on to
     * OfferDiscountFragment2 here.
     */
    int holdLimit = 0;
    static LinearLayout contentLayout;
    static TextView titleText;

    /**
     * Shows a non-cancelable chooser whose options each queue one kind of file for every stone and
     * then close the dialog; only the close icon leaves without downloading.
     */
    private void showDownloadDialog() {

        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option appears only when exactly one stone is selected and that
        // stone has an alternate URL; with two stones it stays hidden even if both have one.
        // Because of short-circuiting, get(0) runs only when the size is 1, so an empty list does
        // not throw here.
        if (discounts.size() == 1 && !discounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewAlt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }

        // Queues the alternate video of every stone with a non-empty alternate URL, saved in the
        // Downloads directory as the stock value plus "-alternate.mp4".
        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                // One try wraps the whole loop, so an exception on one stone stops the stones
                // after it from being queued, while requests already enqueued stay queued; the
                // dialog closes either way.
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getAlternateMp4Url()));
                            // Downloads may use Wi-Fi or mobile data, but not while roaming.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + "-alternate.mp4");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // Same pattern for images: each non-empty image URL is saved as the stock value plus
        // ".png".
        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getImageUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getImageUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + ".png");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // Same pattern for stone videos, saved as the stock value plus ".mp4".
        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getStoneVideo().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + ".mp4");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // Same pattern for certificates, saved as the stock value plus ".certi_.jpg".
        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getCertificateUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + ".certi_.jpg");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // Collects every file name and URL first and then queues them. For stones A and B this
        // gives six entries, A.jpg, A.mp4, Acerti_.jpg, B.jpg, B.mp4 and Bcerti_.jpg; these names
        // differ from the ones the single-kind options use.
        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FileInfo> fileUrls = new ArrayList<>();

                for (int i = 0; i < discounts.size(); i++) {
                    // The alternate video joins the list only when exactly one stone is selected,
                    // so a single stone with an alternate URL yields four entries, with the
                    // alternate first.
                    if (discounts.size() == 1 && !discounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String altmp4Name = discounts.get(i).getStocks() + "-alternate.mp4";
                        fileUrls.add(new FileInfo(altmp4Name, discounts.get(i).getAlternateMp4Url()));
                    }

                    String imageName = discounts.get(i).getStocks() + ".jpg";
                    String videoName = discounts.get(i).getStocks() + ".mp4";
                    String certiName = discounts.get(i).getStocks() + "certi_.jpg";

                    fileUrls.add(new FileInfo(imageName, discounts.get(i).getImageUrl()));
                    fileUrls.add(new FileInfo(videoName, discounts.get(i).getStoneVideo()));
                    fileUrls.add(new FileInfo(certiName, discounts.get(i).getCertificateUrl()));
                }

                downloadIds.clear();
                String path = "/acmeGems/";
                for (int i = 0; i < fileUrls.size(); i++) {
                    // a failing file is skipped, the rest still get queued
                    try {
                        // Blank URLs are skipped only at this point, so every stone still adds its
                        // three names to the list even when some of its URLs are empty.
                        if (!fileUrls.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(fileUrls.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + fileUrls.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + fileUrls.get(i).getFileName());

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
     * Checks the remaining hold allowance against the selection, lets the user pick a duration and
     * comment, and on submit adds them to jsonObject and passes it to showAlvoRioDialog.
     */
    private void showHoldDurationDialog(JSONObject jsonObject) {
        bidValidity = "30 minutes";
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);

        boolean isAlrdStonesFinished = false;
        String alrdStoneFinishedMsg = "";

        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        EditText edtComments = (EditText) dialog.findViewById(R.id.edtComments);
        WheelView wheelTime = dialog.findViewById(R.id.whlTime);


        // Example: holdLimit 10 and scrollOffset 7 give 3 remaining, shown as 3, the
        // remainingOutOf text, then 10.
        int remainingStone = (holdLimit - scrollOffset);
        txtLimit.setText(remainingStone + " " + appContext.getResources().getString(R.string.remainingOutOf) + " " + holdLimit);

        // submit stays disabled when the remaining hold limit cannot cover the selected stones
        if (remainingStone == 0) {
            // Nothing is left to hold, so the message combines count_0_Msg, the limit and
            // stonesEnd.
            alrdStoneFinishedMsg = appContext.getResources().getString(R.string.count_0_Msg) + " " + holdLimit + " " + appContext.getResources().getString(R.string.stonesEnd);
            isAlrdStonesFinished = true;
        } else if (remainingStone < discounts.size()) {

            // The selection is at least the whole limit, for example limit 5, 2 remaining and 6
            // stones, so both the limit message and the remaining-count message are shown on two
            // lines.
            if (discounts.size() >= holdLimit) {
                String limitMsg = appContext.getResources().getString(R.string.countMsg1) + " " + holdLimit + " " + appContext.getResources().getString(R.string.countMsg1_1);
                String remainingMsg = appContext.getResources().getString(R.string.countMsg2) + " " + remainingStone
                        + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + holdLimit + " " + appContext.getResources().getString(R.string.stonesEnd);

                alrdStoneFinishedMsg = limitMsg + "\n" + remainingMsg;
                isAlrdStonesFinished = true;
            } else if (discounts.size() >= holdLimit) {
                isAlrdStonesFinished = false;
            } else {
                // The selection fits the limit but not what is left, for example limit 10, 2
                // remaining and 3 stones, so only the remaining-count message is shown. When the
                // remaining count is at least the number of stones, none of these branches runs,
                // the message stays empty and submit is enabled.
                alrdStoneFinishedMsg = appContext.getResources().getString(R.string.countMsg2) + " " + remainingStone
                        + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + holdLimit + " " + appContext.getResources().getString(R.string.stonesEnd);
                isAlrdStonesFinished = true;
            }
        }

        if (isAlrdStonesFinished) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(alrdStoneFinishedMsg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            // The message is still set while hidden, which leaves the view holding the empty
            // string in the allowed case.
            txtMsg.setText(alrdStoneFinishedMsg);
        }

        wheelTime.setOffset(1);
        wheelTime.setItems(Arrays.asList(SORT_KEYS));
        wheelTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                // Each wheel change overwrites bidValidity, which is read only when submit is
                // tapped.
                bidValidity = item;
            }
        });


        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example "30 minutes" splits into "30", sent as numb, and "minutes", sent as
                // otherData.
                String[] TempArray = bidValidity.split(" ");
                try {
                    jsonObject.put("numb", TempArray[0]);
                    jsonObject.put("otherData", TempArray[1]);
                    // stringVal is added only when the trimmed comment is non-blank, so the key is
                    // absent otherwise.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        jsonObject.put("stringVal", edtComments.getText().toString().trim());
                    }
                    jsonObject.put("otherData", TempArray[1]);
                    showAlvoRioDialog(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes after the request is handed on, and also when putting a value
                // throws a JSONException.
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
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for confirmation and then routes the action by a case-insensitive name match; an
     * unknown action only closes the dialog. jsonObject is used by the cart and hold flows, and
     * removedStones only by the wishlist flow.
     */
    private void showLabAlertDialog(String action, JSONObject jsonObject, List<Discount> removedStones) {

        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);

        TextView txtProceed = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);

        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equalsIgnoreCase("addToCart")) {
                    showAddCartDialog(jsonObject);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDurationDialog(jsonObject);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    showWishlistDialog(removedStones);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    // The offer screen receives whether bidType is eBid, the current stones and
                    // bidCount, and is opened through the hosting MainActivity with the class name
                    // as its tag.
                    OfferDiscountFragment2 offerDiscountFragment2 = new OfferDiscountFragment2(bidType.equals(BidType2.eBid), discounts, bidCount);
                    String tag = OfferDiscountFragment2.class.getName();
                    ((MainActivity) appContext).openFragment(offerDiscountFragment2, tag, true);
                }
                dialog.dismiss();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
        // Once shown, the dialog window is stretched to full width, with its height fitting the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows information only; because the dialog cannot be cancelled, its close button is the only
     * way to leave it.
     */
    private void showViewRequirementDialog() {

        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);

        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts jsonObject to the offer-discount URL. The response body must be JSON with status and
     * message; the message is toasted for every status, and only a status of 200 triggers
     * resetFilters and then loadTerms.
     */
    private void sendCartRequest(JSONObject jsonObject) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveOfferDiscountRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToast(appContext, errorMsg);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject jsonObj = new JSONObject(responseBody);
                    int status = jsonObj.getInt("status");
                    String msg = jsonObj.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                        resetFilters();
                        loadTerms();
                    } else {
                        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or that lacks status or message, ends here, and the
                    // parser's text is shown after "Json Error".
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Saves the user's bid term, sending userId, storeId as otherData and saleValue as from. On
     * status 200 it looks up the matching percentage, toasts it, and then refreshes through
     * loadTermsAndFlags, showing filterIcon2, resetFilters and updateTabTitle, in that order.
     */
    final void applyAdditionalDiscount(String storeId, String saleValue, String discountValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("otherData", storeId);
            jsonObject.put("from", saleValue);

            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveEBidTermsUserUrl, jsonObject, true, new ResponseCallback() {
                @Override
                public void onError(String errorMsg) {
                    ToastUtils.showToast(appContext, errorMsg);
                }

                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);

                        int status = jsonObj.getInt("status");
                        String msg = jsonObj.getString("message");

                        if (status == 200) {
                            // Stays "0" when no term matches, so the toast then reports a 0%
                            // additional discount.
                            String discountPercent = "0";
                            if (bidTermsList.size() > 0) {
                                for (int i = 0; i < bidTermsList.size(); i++) {
                                    // The first term whose type name equals storeId and whose days
                                    // equal saleValue, both compared ignoring case, supplies the
                                    // percentage.
                                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(storeId)
                                            && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(saleValue)) {
                                        discountPercent = bidTermsList.get(i).getSaleTYPEVALUE();
                                        break;
                                    }
                                }
                            }

                            Toast.makeText(appContext, "you will get " + discountPercent + "% additional discount", Toast.LENGTH_LONG).show();

                            loadTermsAndFlags();

                            filterIcon2.setVisibility(View.VISIBLE);
                            resetFilters();
                            updateTabTitle();

                        } else {
                            Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only if building the request fails; no request is sent and nothing is shown
            // to the user.
            e.printStackTrace();
        }
    }

    /*
     * Shows stones in a paged RecyclerView, keeps running totals for the rows the user checks, and
     * posts stone actions as JSON to server endpoints. A broadcast carries a row position and a
     * checked flag into onItemChecked. That method adds or subtracts the stone's weight, rates and
     * amounts from shared double fields, then rewrites the summary text views; when the count reaches
     * zero every total is reset. Every request goes through JsonApi.postJsonChecked and treats a
     * "status" of 200 as success, showing the server "message" in both cases. Several views and flags
     * are static, so all instances share them.
     */

    TextView demandLabel;

    // Declare decimal formatter
    /**
     * Two fixed decimals for every summary figure, e.g. 1234.5 is shown as "1234.50".
     *
     * Two fixed decimals, used for the discount hint in validateDiscount, so 15 shows as "15.00".
     *
     * Pattern "0.00" always prints two decimals, so 1234.5 formats as "1234.50" and 3 as "3.00";
     * used for rap, discount, total and weight values.
     *
     * The pattern always gives two decimals; for example, 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    DecimalFormat priceFormat2 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));


    /**
     * Posts params to the cart endpoint; a 200 status shows the message and calls resetFilters,
     * any other status only shows the message.
     */
    private void sendStoneAction(JSONObject params) {
        String url = ApiUrls.saveCartUrl;

        JsonApi.postJsonChecked(requireActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getString throw JSONException when the key is missing; the catch
                    // below reports that as a "Json Error" toast.
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        resetFilters();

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
     * Posts params to the e-bid endpoint and, on a 200 status, drops the stone named in params
     * from the local list.
     */
    private void removeStones(JSONObject params) {

        String url = ApiUrls.saveEBidUrl;
        JsonApi.postJsonChecked(requireActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                DialogHelper.showToast(requireActivity(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        DialogHelper.showToast(requireActivity(), message);
                        // The loop keeps overwriting pktMasterId, so only the id of the last entry
                        // is used; an empty array leaves it as "" and no row matches.
                        JSONArray listOfJsonObject = params.getJSONArray("listOfJsonObject");
                        String pktMasterId = "";
                        for (int i = 0; i < listOfJsonObject.length(); i++) {
                            JSONObject jsonObjectCc = listOfJsonObject.getJSONObject(i);
                            pktMasterId = jsonObjectCc.getString("pktMasterId");
                        }
                        // Compares every row's pktMasterId with that id and removes the rows that
                        // match from the list the adapter holds.
                        for (int i = 0; i < searchResults.size(); i++) {
                            if (searchResults.get(i).getPktMasterId().equals(pktMasterId)) {
                                searchResults.remove(i);
                            }
                        }
                        // A full refresh is needed because rows were removed from the backing list
                        // without position-specific notifications.
                        stoneAdapter.notifyDataSetChanged();
                    } else {
                        DialogHelper.showToast(requireActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(requireActivity(), "Json Error" + e.getMessage());
                }
            }
        });

    }

    /**
     * Asks the user to confirm; the confirm button passes object to confirmStone only when it is
     * non-null, and cancel just closes the dialog.
     */
    private void showConfirmDialog(JSONObject object) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        // Title
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmStoneTitle)));

        // Message
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmStone)));
        // The dialog is not cancelable, so a back press or a tap outside does not dismiss it; one
        // of the two buttons must be chosen.
        builder.setCancelable(false)
                .setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        JSONObject paramsData = object;
                        if (paramsData != null) {
                            confirmStone(paramsData);
                        }
                    }
                })
                .setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Buttons can be fetched from an AlertDialog only after it is shown, so the typefaces are
        // applied after show().
        final AlertDialog alert = builder.create();
        alert.show();

        // Apply the default font to the dialog buttons
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    // Bid Recycler View Scroll

    private void setupRecyclerView() {

        // The adapter is built with this fragment and the shared searchResults list; this must run
        // after recyclerView is assigned.
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        stoneAdapter = new StoneBidAdapter(appContext, true, this);
        // RecyclerView rejects setHasStableIds once the adapter has observers, so it must come
        // before setAdapter.
        stoneAdapter.setHasStableIds(true);
        stoneAdapter.setItems(searchResults);
        recyclerView.setAdapter(stoneAdapter);

        // pagination / scroll listener on base recyclerView
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onHide() {
                // nothing to do
            }

            @Override
            public void onShow() {
                // nothing to do
            }
        });
    }

    /**
     * Posts params to the view-request endpoint; on 200 it shows the message and calls
     * resetFilters, otherwise it only shows the message.
     */
    private void sendBidRequest(JSONObject params) {
        String url = ApiUrls.saveViewRequestUrl;

        JsonApi.postJsonChecked(requireActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        resetFilters();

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
     * Updates the running totals incrementally: a check adds the stone's values and a Discount, an
     * uncheck recomputes the same values and subtracts them. A subtraction only cancels the
     * matching addition if calculatePrice, currentBidTerms and hasViewRequest have not changed in
     * between. The derived summary values are recomputed from the sums every time.
     */
    private void onItemChecked(int itemPosition, boolean checked) {

        // itemPosition must be a valid index into searchResults, otherwise get throws
        // IndexOutOfBoundsException.
        SearchResult searchResult = searchResults.get(itemPosition);
        Discount discountItem2 = new Discount();
        // Double.valueOf throws NumberFormatException on non-numeric text and NullPointerException
        // on null, so each stone needs numeric rate, weight, gRap and disc strings.
        double rapRate = Double.valueOf(searchResult.getRapRate());

        // Treated as a percentage: a SaleTYPEVALUE of "2" gives a factor of (100 - 2) / 100 = 0.98
        // in the adjust sums.
        double bidTermRate = 0.0;
        if (currentBidTerms != null) {
            if (currentBidTerms.getSaleTYPEVALUE() != null) {
                bidTermRate = Double.parseDouble(currentBidTerms.getSaleTYPEVALUE());
            }
        }
        // Sets the row's selected flag before branching, so the adapter's model matches the
        // broadcast state even when the totals are off.
        searchResult.setSelected(checked);

        if (searchResult.isSelected()) {
            // With bidFeeEnabled, the stone amount is derived from calculatePrice; otherwise the
            // stone's own getTotal value is used as the amount.
            if (bidFeeEnabled) {

                itemCount++;
                double carat = Double.valueOf(searchResult.getWeight());

                // Rounds calculatePrice's result to two decimals by formatting and parsing it
                // again, so the subtraction later recomputes the same rounded value.
                double userDiscount = Double.parseDouble(String.format(Locale.US, "%.2f", calculatePrice(itemPosition, Double.parseDouble(searchResult.getDisc()))));

                // Amount = gRap × (100 − userDiscount) / 100 × weight; e.g. gRap 5000,
                // userDiscount 30 and weight 1.2 give 5000 × 0.70 × 1.2 = 4200.
                double calculate = (Double.parseDouble(searchResult.getgRap())
                        *
                        (100 - userDiscount)
                        /
                        100) * (Double.parseDouble(searchResult.getWeight()));

                double totalRApValue = calculate;
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                // These four sums are the inputs for discountPercent, avgDiscount and goldWeight
                // computed after the branches.
                grossWeight += carat;
                averageDiscount += totalRApValue;
                totalValue += ratePerCarat;
                finalAmount2 += carat * rapRate2DayNew;

                // stones without a view request are reduced by a further 0.5%
                double bfValue = searchResult.isHasViewRequest() ? (0) : (0.5);

                double baseValue = totalRApValue;
                // With amount 4200, bidTermRate 2 and no view request (bfValue 0.5): 4200 × 0.98 ×
                // 0.995 = 4095.42 is added.
                adjustAmount += baseValue * ((100.0 - bidTermRate) / 100.0) *
                        ((100.0 - bfValue) / 100.0);

                double disc = Double.valueOf(searchResult.getDisc());
                // With gRap 5000, disc 30, bfValue 0.5 and carat 1.2: 5000 × 0.70 × 0.995 × 1.2 =
                // 4179 is added to averageRate.
                double netAmount = rapRate2DayNew * ((100.0 - disc) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate += netAmount;

                // Takes a snapshot of the stone's fields at check time; submitDiscountList later
                // sends its pktMasterId and discount.
                Discount discountItem = new Discount(
                        searchResult.getUserDiscount(),
                        searchResult.isHasViewRequest(),
                        searchResult.getTotal(),
                        searchResult.getAlternateMp4Url(),
                        searchResult.getStoneVideo(),
                        searchResult.getImageUrl(),
                        searchResult.getCertificateUrl(),
                        searchResult.getStock(),
                        searchResult.getSerialNo(),
                        searchResult.getDisc(),
                        searchResult.isAvailableInAddToCart(),
                        searchResult.isAvailableInWishList(),
                        searchResult.getPktMasterId(),
                        searchResult.getRequestId(),
                        searchResult.getCarat(),
                        Double.parseDouble(searchResult.getgRap()),
                        searchResult.isInLab(),
                        searchResult.isHold()
                );
                discounts.add(discountItem);
            } else {
                // Same bookkeeping as the fee branch, but getTotal is used directly as both the
                // averageDiscount addend and the adjust base.
                itemCount++;
                double carat = Double.valueOf(searchResult.getWeight());
                double discountPercent = Double.valueOf(searchResult.getTotal());
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                grossWeight += carat;
                averageDiscount += discountPercent;
                totalValue += ratePerCarat;
                finalAmount2 += carat * rapRate2DayNew;

                // stones without a view request are reduced by a further 0.5%
                double bfValue = searchResult.isHasViewRequest() ? (0) : (0.5);

                double baseValue = discountPercent;
                adjustAmount += baseValue * ((100.0 - bidTermRate) / 100.0) *
                        ((100.0 - bfValue) / 100.0);

                double disc = Double.valueOf(searchResult.getDisc());
                double netAmount = rapRate2DayNew * ((100.0 - disc) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate += netAmount;

                Discount discountItem = new Discount(
                        searchResult.getUserDiscount(),
                        searchResult.isHasViewRequest(),
                        searchResult.getTotal(),
                        searchResult.getAlternateMp4Url(),
                        searchResult.getStoneVideo(),
                        searchResult.getImageUrl(),
                        searchResult.getCertificateUrl(),
                        searchResult.getStock(),
                        searchResult.getSerialNo(),
                        searchResult.getDisc(),
                        searchResult.isAvailableInAddToCart(),
                        searchResult.isAvailableInWishList(),
                        searchResult.getPktMasterId(),
                        searchResult.getRequestId(),
                        searchResult.getCarat(),
                        Double.parseDouble(searchResult.getgRap()),
                        searchResult.isInLab(),
                        searchResult.isHold()
                );
                discounts.add(discountItem);
            }
        } else {
            // Mirrors the check branch: the same formulas are recomputed so the identical amounts
            // can be subtracted from each sum.
            if (bidFeeEnabled) {

                itemCount--;
                double carat = Double.valueOf(searchResult.getWeight());

                double userDiscount = Double.parseDouble(String.format(Locale.US, "%.2f", calculatePrice(itemPosition, Double.parseDouble(searchResult.getDisc()))));

                double calculate = (Double.parseDouble(searchResult.getgRap())
                        *
                        (100 - userDiscount)
                        /
                        100) * (Double.parseDouble(searchResult.getWeight()));

                double totalRApValue = calculate;
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                double bfValue = (searchResult.isHasViewRequest() ? 0 : 0.5);

                double baseValue = totalRApValue;

                double adjustValueNew = (100.0 - bidTermRate) / 100.0 * baseValue *
                        ((100.0 - bfValue) / 100.0);
                grossWeight -= carat;
                averageDiscount -= totalRApValue;
                totalValue -= ratePerCarat;
                finalAmount2 -= carat * rapRate2DayNew;
                adjustAmount -= adjustValueNew;
                // Any uncheck zeroes discountPercent2 and averageDiscount2 regardless of what
                // remains selected.
                discountPercent2 = 0.0;
                averageDiscount2 = 0;

                double netAmount = rapRate2DayNew * ((100.0 - Double.parseDouble(searchResult.getDisc())) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate -= netAmount;

                // The inner loop finds the first discounts entry with this pktMasterId; once found
                // is set, the outer loop stops on its next pass.
                boolean found = false;
                int index = -1;
                for (int i = 0; i < searchResults.size(); i++) {
                    if (found) {
                        break;
                    }
                    for (int j = 0; j < discounts.size(); j++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            found = true;
                            index = j;
                            break;
                        }
                    }
                }
                // index stays -1 when no entry matched, so the guard leaves discounts untouched in
                // that case.
                if (discounts.size() > index) {

                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }
            } else {
                // Non-fee uncheck: subtracts getTotal-based values, matching what the non-fee
                // check added.
                itemCount--;
                double carat = Double.valueOf(searchResult.getWeight());
                double discountPercent = Double.valueOf(searchResult.getTotal());
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                double bfValue = (searchResult.isHasViewRequest() ? 0 : 0.5);

                double baseValue = discountPercent;

                double adjustValueNew = (100.0 - bidTermRate) / 100.0 * baseValue *
                        ((100.0 - bfValue) / 100.0);
                grossWeight -= carat;
                averageDiscount -= discountPercent;
                totalValue -= ratePerCarat;
                finalAmount2 -= carat * rapRate2DayNew;
                adjustAmount -= adjustValueNew;
                discountPercent2 = 0.0;
                averageDiscount2 = 0;

                double netAmount = rapRate2DayNew * ((100.0 - Double.parseDouble(searchResult.getDisc())) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate -= netAmount;

                // Same lookup by pktMasterId as in the fee branch; only the first matching
                // Discount is removed.
                boolean found = false;
                int index = -1;
                for (int i = 0; i < searchResults.size(); i++) {
                    if (found) {
                        break;
                    }
                    for (int j = 0; j < discounts.size(); j++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            found = true;
                            index = j;
                            break;
                        }
                    }
                }
                if (discounts.size() > index) {

                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }

            }
        }

        // Reset before the branch so it only keeps a value when items remain selected.
        avgDiscount = 0.0;

        // With nothing selected, every sum is zeroed and the summary and labels are hidden, which
        // clears any leftover floating-point remainder.
        if (itemCount == 0) {
            summaryLayout.setVisibility(View.GONE);
            discountPercent = 0;
            totalValue = 0;
            averageDiscount = 0;
            averageRate = 0;
            avgDiscount = 0;
            goldWeight = 0;
            grossWeight = 0;
            finalAmount2 = 0;
            avgDiscount = 0;
            discountLabel.setText("0");
            avgLabel.setText("0");
            avgLabel.setVisibility(View.GONE);
            discountLabel.setVisibility(View.GONE);
            adjustAmount = 0;
            discountPercent2 = 0;
            averageDiscount2 = 0;

        } else {
            // For any bid type other than eBid the summary stays hidden; for eBid its visibility
            // is left as it was.
            if (!bidType.equals(BidType2.valueOf("eBid"))) {
                summaryLayout.setVisibility(View.GONE);
            }

            // With amount sum 4200 and rate sum 6000: (1 − 4200 / 6000) × 100 = 30.
            discountPercent = (1.0 - averageDiscount / totalValue) * 100;

            // With rate sum 6000 over 1.2 carats, avgDiscount is 5000, and goldWeight is 5000 ×
            // (100 − 30) / 100 = 3500.
            avgDiscount = totalValue / grossWeight;
            goldWeight = avgDiscount * ((100 - discountPercent) / 100);


        }


        itemCountText.setText(String.valueOf(itemCount));

        // A NaN, for example from 0 / 0 in the divisions above, is shown as "0"; otherwise the
        // absolute value is formatted.
        totalWeightText.setText(
                Double.isNaN(grossWeight)
                        ? "0"
                        : priceFormat2.format(Math.abs(grossWeight))
        );

        totalDiscountText.setText(
                Double.isNaN(discountPercent)
                        ? "0"
                        : priceFormat2.format(discountPercent)
        );

        averageDiscountText.setText(
                Double.isNaN(avgDiscount)
                        ? "0"
                        : priceFormat2.format(avgDiscount)
        );

        pricePerCaratText.setText(
                Double.isNaN(goldWeight)
                        ? "0"
                        : priceFormat2.format(Math.abs(goldWeight))
        );

        // countText shows the summed amounts held in averageDiscount, not the item count.
        countText.setText(
                Double.isNaN(averageDiscount)
                        ? "0"
                        : priceFormat2.format(Math.abs(averageDiscount))
        );
    }

    /**
     * Posts params to the wishlist endpoint; on 200 it either chains sendCartRequest with cartParams
     * or, when noAlertProceed is false, calls resetFilters and then loadTerms.
     */
    private void submitAndContinue(JSONObject params, JSONObject cartParams, boolean noAlertProceed) {
        String url = ApiUrls.saveWishlistUrl;

        JsonApi.postJsonChecked(requireActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                        // cartParams is only used on this path, so callers passing false can give an
                        // empty object.
                        if (noAlertProceed) {
                            sendCartRequest(cartParams);
                        } else {
                            resetFilters();
                            loadTerms();
                        }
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
     * Sets the tab label with bidCount in parentheses. When the bid is closed it also shows
     * clearFilterIcon unless the bid is locked, and hides filterIcon2.
     */
    private void updateTabTitle() {
        if (isBidClosed) {
            demandLabel.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + bidCount + ")");
            // Immediately overridden by the isBidLocked check below, which makes the final
            // visibility decision.
            clearFilterIcon.setVisibility(View.VISIBLE);
            if (isBidLocked) {
                clearFilterIcon.setVisibility(View.GONE);
            } else {
                clearFilterIcon.setVisibility(View.VISIBLE);
            }

            filterIcon2.setVisibility(View.GONE);

        } else {
            demandLabel.setText(appContext.getResources().getString(R.string.rbid) + "(" + bidCount + ")");
        }
    }

    /**
     * Builds a request with userId and one entry per Discount (pktMasterId, dispDisc and two false
     * notification flags), then hands it to showConfirmWishListDialog with an empty second object
     * and false.
     */
    private void submitDiscountList(List<Discount> discountList) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            JSONArray discResult = new JSONArray();
            JSONArray discResult2 = new JSONArray();
            for (int i = 0; i < discountList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pktMasterId", discountList.get(i).getPktMasterId());
                jsonObject.put("dispDisc", discountList.get(i).getDiscount());
                jsonObject.put("isAvailableNoti", false);
                jsonObject.put("isPriceRevNoti", false);
                discResult.put(jsonObject);
            }
            // For an empty list the "listOfJsonObject" key is left out of params entirely rather
            // than sent as an empty array.
            if (discResult.length() > 0) {
                params.put("listOfJsonObject", discResult);
            }

            showConfirmWishListDialog(params, new JSONObject(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
     * Posts stone-search requests and turns each paged JSON response into SearchResult rows shown in a
     * RecyclerView for bidding. fetchStones posts a request body to the lazy-loading page URL and
     * hands a successful body to BidLoadTask. parseResults checks the response envelope, updates the
     * count fields and labels, and builds one SearchResult per content entry. It sorts each row into
     * bidResults, searchResults and searchResults2 and reveals badge views for the flags it meets. The
     * lists, counters and has* flags are instance fields, so they build up across pages, and the
     * scroll listener it attaches calls loadNextPage for the next page.
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));


    ShimmerFrameLayout shimmerLayout;

    /**
     * Parse API response and update UI
     */
    @SuppressLint("ResourceAsColor")
    private void parseResults(String result, boolean filterFlag, boolean isDemand) {
        // Any JSONException, including a missing required key, prints the stack trace and skips
        // the remaining rows and UI steps; rows already added stay in the lists.
        try {
            JSONObject responseJson = new JSONObject(result);
            int status = responseJson.getInt("status");
            // The message value is not used, but getString still throws when the key is absent,
            // which ends parsing in the catch block.
            responseJson.getString("message");

            // Only status 200 is processed; any other status leaves the lists and views unchanged.
            if (status == 200) {
                JSONObject dataobj = responseJson.getJSONObject("data");
                JSONArray contentArray = dataobj.getJSONArray("content");
                // The three checks below are independent, so several may run on one page; with
                // totalElements 42 and both isBidClosed and isDemand true, bidCount becomes 42
                // twice and both the tab title and label are refreshed.
                if (dataobj.has("totalElements") && !dataobj.isNull("totalElements")) {
                    if (isBidClosed) {
                        bidCount = dataobj.getInt("totalElements");
                        bidPosition = dataobj.getInt("totalElements");
                        updateTabTitle();
                    }
                    if (isDemand) {
                        bidCount = dataobj.getInt("totalElements");
                        bidPosition = dataobj.getInt("totalElements");
                        // Builds the label from the string resource plus the count in parentheses,
                        // for example the resource text followed by " (42)".
                        demandLabel.setText(appContext.getResources().getString(R.string.yourDemand) + " (" + bidCount + ")");
                    }

                    if (isNewArrivalFilter || isTwinStoneFilter || isRevisedPriceFilter || hasFilterP) {
                        bidCount = dataobj.getInt("totalElements");
                        bidPosition = dataobj.getInt("totalElements");
                        updateTabTitle();

                    }

                }

                // A non-empty page hides the empty message and shimmer placeholder and shows the
                // list before rows are built.
                if (contentArray.length() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject stoneJson = contentArray.getJSONObject(i);
                        SearchResult sm = new SearchResult();
                        // Pre-increment, so the first row ever parsed gets id 1.
                        sm.setId(++resultIdCounter);

                        // These string fields only test key presence, not null, and fall back to
                        // "-" or "" placeholders when the key is missing.
                        if (stoneJson.has("id")) sm.setPktMasterId(stoneJson.getString("id"));
                        else sm.setPktMasterId("-");

                        if (stoneJson.has("pId")) sm.setSearchId(stoneJson.getString("pId"));
                        else sm.setSearchId("-");

                        // The shape image URL is the configured base URL with the returned file
                        // name appended.
                        if (stoneJson.has("shapeImage")) sm.setShapeImageUrl(ApiUrls.shapeImageUrl + stoneJson.getString("shapeImage"));
                        else sm.setShapeImageUrl("");

                        if (stoneJson.has("codeOfShape")) sm.setStoneName(stoneJson.getString("codeOfShape"));
                        else sm.setStoneName("");

                        if (stoneJson.has("stoneId")) sm.setStock(stoneJson.getString("stoneId"));
                        else sm.setStock("-");

                        if (stoneJson.has("serialNo")) sm.setSerialNo(stoneJson.getString("serialNo"));
                        else sm.setSerialNo("-");
                        // mapOfOtherDetails supplies the user's offer discount and the
                        // fluorescence-colour flag; when the map is absent neither setter runs and
                        // the row keeps its defaults.
                        if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetailsObj = stoneJson.getJSONObject("mapOfOtherDetails");
                            if (otherDetailsObj.has("offerObj") && !otherDetailsObj.isNull("offerObj")) {
                                JSONObject offerObj = otherDetailsObj.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    sm.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                            if (otherDetailsObj.has("isflourColor") && !otherDetailsObj.isNull("isflourColor")) {
                                boolean isflourColor = otherDetailsObj.getBoolean("isflourColor");
                                if (isflourColor) {
                                    sm.setIsflourColor(true);
                                } else {
                                    sm.setIsflourColor(false);
                                }
                            } else {
                                // The fluorescence-colour flag defaults to true when the key is
                                // missing or null.
                                sm.setIsflourColor(true);

                            }
                        }

                        if (stoneJson.has("codeOfColorForDisplay")) sm.setColor(stoneJson.getString("codeOfColorForDisplay"));
                        else sm.setColor("-");

                        if (stoneJson.has("country")) sm.setLocation(stoneJson.getString("country"));
                        else sm.setLocation("-");

                        if (stoneJson.has("flourColor")) sm.setflourcolor(stoneJson.getString("flourColor"));
                        else sm.setflourcolor("-");

                        if (stoneJson.has("codeOfClarity")) sm.setClarity(stoneJson.getString("codeOfClarity"));
                        else sm.setClarity("*");

                        if (stoneJson.has("codeOfCut")) sm.setCut(stoneJson.getString("codeOfCut"));
                        else sm.setCut("*");

                        if (stoneJson.has("codeOfPolish")) sm.setPolish(stoneJson.getString("codeOfPolish"));
                        else sm.setPolish("");

                        if (stoneJson.has("codeOfSymmentry")) sm.setSymmetry(stoneJson.getString("codeOfSymmentry"));
                        else sm.setSymmetry("");

                        // Any "fColor" key marks the stone as fancy whatever its value; a non-null
                        // isFancy further down overrides this.
                        if (stoneJson.has("fColor")) sm.setFancyColor(true);
                        else sm.setFancyColor(false);

                        // The inscription flag is true when inscription is missing, null or empty,
                        // and false only when it holds text.
                        if (stoneJson.has("inscription") && !stoneJson.isNull("inscription")) {
                            if (stoneJson.getString("inscription").isEmpty()) {
                                sm.setInscription(true);
                            } else {
                                sm.setInscription(false);
                            }
                        } else {
                            sm.setInscription(true);
                        }

                        // Numeric fields are read as doubles and formatted with two decimals;
                        // missing keys fall back to "0", or "0.0" for gRap, and a non-numeric
                        // value throws into the catch.
                        if (stoneJson.has("gRapAsRapRate")) {
                            double RapDouble = stoneJson.getDouble("gRapAsRapRate");
                            sm.setRap(priceFormat2.format(RapDouble));
                        } else {
                            sm.setRap("0");
                        }

                        if (stoneJson.has("gRap") && !stoneJson.isNull("gRap")) {
                            double rapValueDouble = stoneJson.getDouble("gRap");
                            sm.setgRap(priceFormat2.format(rapValueDouble));
                        } else {
                            sm.setgRap("0.0");
                        }

                        if (stoneJson.has("rapRate")) {
                            double rapValueDouble = stoneJson.getDouble("rapRate");
                            sm.setRapRate(priceFormat2.format(rapValueDouble));
                        } else {
                            sm.setRapRate("0");
                        }

                        if (stoneJson.has("disc") && !stoneJson.isNull("disc")) {
                            double disc = stoneJson.getDouble("disc");
                            sm.setDisc(priceFormat2.format(disc));
                        } else {
                            sm.setDisc("0");
                        }

                        if (stoneJson.has("totalPrice")) {
                            double totalAmount = stoneJson.getDouble("totalPrice");
                            sm.setTotal(priceFormat2.format(totalAmount));
                        } else {
                            sm.setTotal("0");
                        }

                        // perCaratePrice is stored through setCarat using the "#.##" pattern,
                        // while the carat value itself is stored through setWeight with two
                        // decimals.
                        if (stoneJson.has("perCaratePrice")) {
                            double rapRateDouble = stoneJson.getDouble("perCaratePrice");
                            sm.setCarat(caratFormat.format(rapRateDouble));
                        } else {
                            sm.setCarat("0");
                        }

                        if (stoneJson.has("carat")) {
                            double weightDouble = stoneJson.getDouble("carat");
                            sm.setWeight(priceFormat2.format(weightDouble));
                        } else {
                            sm.setWeight("0");
                        }

                        if (stoneJson.has("Shape")) sm.setShapeName(stoneJson.getString("Shape"));
                        else sm.setShapeName("-");


                        if (stoneJson.has("isInLab") && !stoneJson.isNull("isInLab")) {
                            sm.setInLab(stoneJson.getBoolean("isInLab"));
                        }

                        if (stoneJson.has("isFancy") && !stoneJson.isNull("isFancy")) {
                            sm.setFancyColor(stoneJson.getBoolean("isFancy"));
                        }


                        if (stoneJson.has("saveVideoUrl") && !stoneJson.isNull("saveVideoUrl")) {
                            sm.setStoneVideo(stoneJson.getString("saveVideoUrl"));
                        } else {
                            sm.setStoneVideo("");
                        }
                        if (stoneJson.has("alternateMp4Url") && !stoneJson.isNull("alternateMp4Url")) {
                            sm.setAlternateMp4Url(stoneJson.getString("alternateMp4Url"));
                        } else {
                            sm.setAlternateMp4Url("");
                        }

                        if (stoneJson.has("imageUrl") && !stoneJson.isNull("imageUrl")) {
                            sm.setImageUrl(stoneJson.getString("imageUrl"));
                        } else {
                            sm.setImageUrl("");
                        }

                        if (stoneJson.has("certificateUrl") && !stoneJson.isNull("certificateUrl")) {
                            sm.setCertificateUrl(stoneJson.getString("certificateUrl"));
                        } else {
                            sm.setCertificateUrl("");
                        }

                        // Only the presence of a non-null twinNo matters; its number is read and
                        // discarded, and the row is marked as a twin.
                        if(stoneJson.has("twinNo") && !stoneJson.isNull("twinNo")){
                            stoneJson.getInt("twinNo");
                            sm.setTwin(true);
                            hasTwin = true;

                            // Badge views are revealed only while the bid is not closed; the same
                            // guard appears for new arrival, hold and eBid.
                            if(!isBidClosed){
                                badgeLayout.setVisibility(View.VISIBLE);
                                actionText.setVisibility(View.VISIBLE);
                            }

                        }else{

                            sm.setTwin(false);
                        }


                        // When isNewArrival is missing or null, setNewArrival is not called and
                        // the row keeps its default.
                        if(stoneJson.has("isNewArrival") && !stoneJson.isNull("isNewArrival")){

                            if(stoneJson.getBoolean("isNewArrival")){

                                hasNewArrival = true;

                                if(!isBidClosed){
                                badgeLayout.setVisibility(View.VISIBLE);
                                arrivalText.setVisibility(View.VISIBLE);
                                }
                                sm.setNewArrival(true);
                            }else{
                                sm.setNewArrival(false);

                            }

                        }
                        if(stoneJson.has("isSold") && !stoneJson.isNull("isSold")){

                            if(stoneJson.getBoolean("isSold")){

                                hasSold = true;
                                 sm.setSold(true);
                            }else{
                                sm.setSold(false);

                            }

                        }

                        // Hold and eBid flags are read only when the current bid type is not eBid;
                        // for eBid lists those setters are never called.
                        if(!bidType.equals(BidType2.valueOf("eBid"))){
                            if(stoneJson.has("isHold") && !stoneJson.isNull("isHold")){

                                boolean isHold = stoneJson.getBoolean("isHold");

                                if(isHold){

                                    hasHold = true;

                                    if(!isBidClosed){
                                        badgeLayout.setVisibility(View.VISIBLE);
                                        businessText.setVisibility(View.VISIBLE);
                                    }
                                }
                                sm.setHold(isHold);

                            }
                            if(stoneJson.has("isEbid") && !stoneJson.isNull("isEbid")){

                                boolean isEbid = stoneJson.getBoolean("isEbid");

                                if(isEbid) {
                                    hasEbid = true;

                                    if(!isBidClosed){
                                        badgeLayout.setVisibility(View.VISIBLE);
                                        activeBidText.setVisibility(View.VISIBLE);
                                    }
                                }
                                sm.setEbidActive(isEbid);

                            }
                        }
                        // Unlike the other flags, a row being viewed shows the badge layout even
                        // when the bid is closed, and hides the date text instead of showing a
                        // label.
                        if(stoneJson.has("isInViewing") && !stoneJson.isNull("isInViewing")){

                            boolean isInViewing = stoneJson.getBoolean("isInViewing");

                            if(isInViewing){

                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.GONE);

                            }
                            sm.setisInViewing(isInViewing);

                        }

                        // Missing or null boolean keys such as isPhygitalActive, isInWishlist and
                        // isInOffer default to false.
                        sm.setPhygitalActive(stoneJson.has("isPhygitalActive") && !stoneJson.isNull("isPhygitalActive") ? stoneJson.getBoolean("isPhygitalActive") : false);

                        if (stoneJson.has("lab") && !stoneJson.isNull("lab")) {
                            sm.setLab(stoneJson.getString("lab"));
                        } else {
                            sm.setLab("-");
                        }

                        if (stoneJson.has("certNo") && !stoneJson.isNull("certNo")) {
                            sm.setReport(stoneJson.getString("certNo"));
                        } else {
                            sm.setReport("-");
                        }

                        if (stoneJson.has("codeOfFluorescence")) {
                            sm.setFlorescence(stoneJson.getString("codeOfFluorescence"));
                        } else {
                            sm.setFlorescence("*");
                        }

                        // Measurement is built as length-width*height; 6.5, 6.52 and 4.0 give
                        // "6.5-6.52*4", and missing parts stay empty, so none at all gives "-*".
                        String l = stoneJson.has("length") && !stoneJson.isNull("length") ? priceFormat.format(stoneJson.getDouble("length")) : "";
                        String w = stoneJson.has("width") && !stoneJson.isNull("width") ? priceFormat.format(stoneJson.getDouble("width")) : "";
                        String h = stoneJson.has("height") && !stoneJson.isNull("height") ? priceFormat.format(stoneJson.getDouble("height")) : "";
                        sm.setMeasurement(l + "-" + w + "*" + h);

                        if (stoneJson.has("tablePercentage") && !stoneJson.isNull("tablePercentage")) {
                            double tableValue = stoneJson.getDouble("tablePercentage");
                            sm.setTablePercentage(priceFormat.format(tableValue));
                        } else {
                            sm.setTablePercentage("");
                        }

                        if (stoneJson.has("totDepth") && !stoneJson.isNull("totDepth")) {
                            double totDepth = stoneJson.getDouble("totDepth");
                            sm.setTotDepth(priceFormat.format(totDepth));
                        } else {
                            sm.setTotDepth("");
                        }

                        if (stoneJson.has("ratio") && !stoneJson.isNull("ratio")) {
                            double ratioValue = stoneJson.getDouble("ratio");
                            sm.setRatio(priceFormat.format(ratioValue));
                        } else {
                            sm.setRatio("");
                        }

                        sm.setInWishlist(stoneJson.has("isInWishlist") && !stoneJson.isNull("isInWishlist") ? stoneJson.getBoolean("isInWishlist") : false);

                        sm.setInOffer(stoneJson.has("isInOffer") && !stoneJson.isNull("isInOffer") ? stoneJson.getBoolean("isInOffer") : false);

                        // A missing or null offerDisc is stored as 0.0 so the row always carries a
                        // numeric bid offer discount.
                        if (stoneJson.has("offerDisc") && !stoneJson.isNull("offerDisc")) {
                            sm.setBidOfferDisc(stoneJson.getDouble("offerDisc"));
                        } else {
                            sm.setBidOfferDisc(0.0);
                        }

                        if (stoneJson.has("hasViewRequest") && !stoneJson.isNull("hasViewRequest")) {
                            boolean hasViewRequest = stoneJson.getBoolean("hasViewRequest");
                            sm.setHasViewRequest(hasViewRequest);
                        }

                        // The details map is read a second time for bid terms; isAllowEditBid
                        // defaults to true when missing, and no edit flag is set when the map
                        // itself is absent.
                        if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {

                            JSONObject detailsObj = stoneJson.getJSONObject("mapOfOtherDetails");

                            if (detailsObj.has("bidTermsDays") && !detailsObj.isNull("bidTermsDays")) {
                                sm.setBidTermsDay(detailsObj.getString("bidTermsDays") );
                            }

                            if (detailsObj.has("bidTerms") && !detailsObj.isNull("bidTerms")) {
                                sm.setBidTerms(detailsObj.getString("bidTerms") );
                            }

                            boolean isAllowEditBid = detailsObj.has("isAllowEditBid") && !detailsObj.isNull("isAllowEditBid")
                                    ? detailsObj.getBoolean("isAllowEditBid")
                                    : true;
                            sm.setBideditallow(isAllowEditBid);
                        }

                        // Rows with a bidId go only to bidResults; rows carrying any isSold value
                        // go to bidResults, searchResults and searchResults2; all others go to
                        // searchResults and searchResults2.
                        if (stoneJson.has("bidId") && !stoneJson.isNull("bidId")) {
                            sm.setBidId(stoneJson.getString("bidId"));
                            bidResults.add(sm);
                            searchResults.remove(sm);
                        } else {
                            if(stoneJson.has("isSold") && !stoneJson.isNull("isSold")){
                                // The sold value is read and discarded; only the key's presence
                                // decides this branch.
                                stoneJson.getBoolean("isSold");

                                bidResults.add(sm);
                                searchResults.remove(sm);
                                searchResults.add(sm);
                                searchResults2.add(sm);
                            }else{
                                bidResults.remove(sm);
                                searchResults.add(sm);
                                searchResults2.add(sm);
                            }
                        }
                    }

                    // After this assignment searchResults and bidResults are the same list object,
                    // so later additions to either show up in both.
                    if (filterFlag) searchResults = bidResults;

                         {
                        // When the adapter already exists it is reused and setItems is not called
                        // again; only the first build hands searchResults to the adapter.
                        if (stoneAdapter != null) {
                            // Static flag on the adapter class, so it affects every
                            // StoneBidAdapter instance.
                            StoneBidAdapter.showTutorial = true;
                            stoneAdapter.notifyDataSetChanged();
                            recyclerView.clearOnScrollListeners();
                            // The attached listener asks for the next page through loadNextPage
                            // when scrolling needs more rows; its hide and show callbacks do
                            // nothing.
                            recyclerView.addOnScrollListener(new PaginationListener() {
                                @Override public void onLoadMore() { loadNextPage(); }
                                @Override public void onHide() { }
                                @Override public void onShow() { }
                            });
                        } else {
                            // First non-empty page: builds a vertical layout manager and the
                            // adapter with this fragment as owner, then attaches the same
                            // pagination listener.
                            layoutManager = new LinearLayoutManager(appContext);
                            recyclerView.setLayoutManager(layoutManager);
                            stoneAdapter = new StoneBidAdapter(appContext, true,BidFragment2.this);
                            stoneAdapter.setItems(searchResults);
                            recyclerView.setAdapter(stoneAdapter);
                            recyclerView.clearOnScrollListeners();
                            recyclerView.addOnScrollListener(new PaginationListener() {
                                @Override public void onLoadMore() { loadNextPage(); }
                                @Override public void onHide() { }
                                @Override public void onShow() { }
                            });
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // An empty page shows the empty message only when nothing has been collected
                    // yet, so an empty later page keeps earlier rows on screen.
                    if (searchResults.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

     /**
      * Posts the request body to the lazy-loading page URL and hands any successful response to
      * BidLoadTask for processing.
      */
     private void fetchStones(JSONObject requestJson) {

          String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex2, pageSize, userId);

         JsonApi.postJsonChecked(requireActivity(), url, requestJson, true, new ResponseCallback() {
             @Override
             public void onError(String err) {
                 // Errors from the request are shown to the user as a toast with the returned
                 // message.
                 ToastUtils.showToast(appContext, err);
             }

             @Override
             public void onSuccess(String response) {
                 try {
                     // The body is parsed once so malformed JSON is caught here and toasted; the
                     // re-serialized string is what BidLoadTask receives.
                     JSONObject responseJson = new JSONObject(response);
                     new BidLoadTask(responseJson.toString()).execute();
                 } catch (JSONException e) {
                      e.printStackTrace();
                      ToastUtils.showToast(appContext, e.getMessage());
                 }
             }
         });
     }

    /*
     * Turns paged JSON stone-search responses into SearchResult rows, shows them in a RecyclerView
     * backed by StoneBidAdapter, and fills the bid summary and badge views. parseSearchResponse reads
     * the status, picks the content array (nested one level deeper for eBid), and maps each stone to a
     * SearchResult with a default for every missing key. Each row is appended to searchResults and
     * searchResults2, and also to bidResults when it carries a bidId. The first non-empty page builds
     * the adapter and a pagination listener whose onLoadMore calls loadNextPage; later pages go
     * through the existing adapter. Fields shared across pages (the lists, the id counter and the
     * badge flags) keep growing for the fragment's lifetime, and updateSummary reads them along with
     * the static toolbar icons.
     */

    /**
     * Only status 200 produces rows; any other status shows the server's message as a toast. A
     * missing required key or a value of the wrong type throws JSONException, which drops the
     * whole page and shows a "Json Error" toast.
     */
    private void parseSearchResponse(JSONObject response) {
        try {
            // Both status and message are read up front, so a response missing either goes
            // straight to the catch block.
            int status = response.getInt("status");
            String message = response.getString("message");

            if (status == 200) {
                JSONObject data = response.getJSONObject("data");

                path = response.getString("path");

                JSONArray contentArray;

                JSONObject pageJson = null;
                // eBid responses wrap the page as data.content.content, with paging data on the
                // middle object; every other type reads data.content directly and leaves pageJson null.
                if (bidType.equals(BidType2.valueOf("eBid"))) {

                    pageJson = data.getJSONObject("content");
                    contentArray = pageJson.getJSONArray("content");
                } else {
                    contentArray = data.getJSONArray("content");
                }

                // Because pageJson is null for non-eBid types, only eBid responses update bidCount and
                // refresh the tab title here.
                if (pageJson != null && pageJson.has("totalElements") && !pageJson.isNull("totalElements")) {
                    bidCount = pageJson.getInt("totalElements");
                    updateTabTitle();
                }

                // A non-empty page swaps the shimmer placeholder and the empty text for the list
                // before the rows are built.
                if (contentArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);

                    shimmerLayout.stopShimmer();
                    emptyText.setVisibility(View.GONE);

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject stone = contentArray.getJSONObject(i);
                        SearchResult searchResult = new SearchResult();

                        searchResult.setId(++resultIdCounter);
                        // Text fields fall back to a placeholder when their key is absent: "-" for
                        // ids and names, "*" for clarity, cut and fluorescence, and "" for polish,
                        // symmetry and URLs. These checks use has() only, so a key that is present
                        // but null gets no placeholder.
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
                            // The shape image URL is the ApiUrls.shapeImageUrl prefix followed by
                            // the stone's shapeImage value.
                            String shapeImageUrl = ApiUrls.shapeImageUrl + stone.getString("shapeImage");
                            searchResult.setShapeImageUrl(shapeImageUrl);
                        } else {
                            searchResult.setShapeImageUrl("");
                        }


                        if (stone.has("codeOfShape")) {
                            String stoneName = stone.getString("codeOfShape");
                            searchResult.setStoneName(stoneName);
                        } else {
                            searchResult.setStoneName("");
                        }

                        if (stone.has("stoneId")) {
                            searchResult.setStock(stone.getString("stoneId"));
                        } else {
                            searchResult.setStock("-");
                        }

                        if (stone.has("serialNo")) {
                            searchResult.setSerialNo(stone.getString("serialNo"));
                        } else {
                            searchResult.setSerialNo("-");
                        }

                        // If mapOfOtherDetails is missing or null, none of the three setters below
                        // run and the SearchResult keeps its own defaults. If the map exists,
                        // isflourColor and isAllowEditBid default to true when absent or null,
                        // while userDiscount is set only when offerObj holds it.
                        if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = stone.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                                JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");

                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double disc = offerObj.getDouble("userDiscount");
                                    searchResult.setUserDiscount(disc);
                                }
                            }
                            if (mapOfOtherDetails.has("isflourColor") && !mapOfOtherDetails.isNull("isflourColor")) {
                                if (mapOfOtherDetails.getBoolean("isflourColor")) {
                                    searchResult.setIsflourColor(true);
                                } else {
                                    searchResult.setIsflourColor(false);
                                }
                            } else {
                                searchResult.setIsflourColor(true);
                            }
                            if (mapOfOtherDetails.has("isAllowEditBid") && !mapOfOtherDetails.isNull("isAllowEditBid")) {
                                searchResult.setBideditallow(mapOfOtherDetails.getBoolean("isAllowEditBid"));
                            } else {
                                searchResult.setBideditallow(true);
                            }
                        }

                        if (stone.has("codeOfColorForDisplay")) {
                            searchResult.setColor(stone.getString("codeOfColorForDisplay"));
                        } else {
                            searchResult.setColor("-");
                        }

                        if (stone.has("country")) {
                            String location = stone.getString("country");
                            searchResult.setLocation(location);
                        } else {
                            searchResult.setLocation("-");
                        }

                        if (stone.has("codeOfClarity")) {
                            String clarity = stone.getString("codeOfClarity");
                            searchResult.setClarity(clarity);
                        } else {
                            searchResult.setClarity("*");
                        }

                        if (stone.has("codeOfCut")) {
                            String cut = stone.getString("codeOfCut");
                            searchResult.setCut(cut);
                        } else {
                            searchResult.setCut("*");
                        }

                        if (stone.has("codeOfPolish")) {
                            String polish = stone.getString("codeOfPolish");
                            searchResult.setPolish(polish);
                        } else {
                            searchResult.setPolish("");
                        }

                        if (stone.has("codeOfSymmentry")) {
                            String symmentry = stone.getString("codeOfSymmentry");
                            searchResult.setSymmetry(symmentry);
                        } else {
                            searchResult.setSymmetry("");
                        }

                        // Presence of the key alone decides this, so even an fColor of false or
                        // null marks the stone as fancy colour.
                        if (stone.has("fColor")) {
                            searchResult.setFancyColor(true);
                        } else {
                            searchResult.setFancyColor(false); // Set Fancy Color To False If Missing
                        }

                        // The flag is inverted against the text: it is true when the inscription
                        // is empty, missing or null, and false when any inscription text exists.
                        if (stone.has("inscription") && !stone.isNull("inscription")) {
                            String inscription = stone.getString("inscription");
                            if (inscription.isEmpty()) {
                                searchResult.setInscription(true); // Set True If Empty
                            } else {
                                searchResult.setInscription(false); // Set False If Not Empty
                            }
                        } else {
                            searchResult.setInscription(true); // Set True If Missing
                        }

                        // Numeric price fields are checked with has() alone; if the key holds JSON
                        // null, getDouble throws and the page falls into the catch block.
                        if (stone.has("gRapAsRapRate")) {
                            double rap = stone.getDouble("gRapAsRapRate");
                            searchResult.setRap(priceFormat2.format(rap) + "");
                        } else {
                            searchResult.setRap("0");
                        }
                        // When gRap is missing the stored text is "0.0", since a double is
                        // concatenated with "", unlike the "0" other price fields use.
                        if (stone.has("gRap") && !stone.isNull("gRap")) {
                            double gRap = stone.getDouble("gRap");
                            searchResult.setgRap(priceFormat2.format(gRap) + "");
                        } else {
                            // Fallback when "gRap" key is missing or null
                            double fallbackValue = 0.0;
                            searchResult.setgRap(fallbackValue + "");
                        }
                        if (stone.has("rapRate")) {
                            double rapPrice = stone.getDouble("rapRate");
                            String formattedRapPrice = priceFormat2.format(rapPrice);
                            searchResult.setRapRate(formattedRapPrice);
                        } else {
                            searchResult.setRapRate("0");
                        }
                        // The discount is kept both as a number and as text; -12.5 becomes the
                        // number -12.5 and the string "-12.50".
                        if (stone.has("disc") && !stone.isNull("disc")) {
                            double disc = stone.getDouble("disc");
                            searchResult.setStoneDisc(disc);
                            searchResult.setDisc(priceFormat2.format(disc));
                        } else {
                            searchResult.setStoneDisc(0);
                            searchResult.setDisc("0");
                        }

                        if (stone.has("totalPrice")) {
                            double price = stone.getDouble("totalPrice");
                            searchResult.setTotal(priceFormat2.format(price) + "");
                        } else {
                            searchResult.setTotal("0");
                        }
                        // The per-carat price is stored through setCarat using caratFormat
                        // (4520.456 becomes "4520.46", and 4520.5 becomes "4520.5"), while the
                        // carat weight below goes to setWeight with two fixed decimals.
                        if (stone.has("perCaratePrice")) {
                            double perCarate = stone.getDouble("perCaratePrice");
                            searchResult.setCarat(caratFormat.format(perCarate) + "");
                        } else {
                            searchResult.setCarat("0");
                        }
                        if (stone.has("carat")) {
                            double weight = stone.getDouble("carat");
                            searchResult.setWeight(priceFormat2.format(weight) + "");
                        } else {
                            searchResult.setWeight("0");
                        }
                        if (stone.has("Shape")) {
                            searchResult.setShapeName(stone.getString("Shape"));
                        } else {
                            searchResult.setShapeName("-");
                        }
                        if (stone.has("isAvailableInOfferedDiscount") && !stone.isNull("isAvailableInOfferedDiscount")) {
                            boolean isAvailableInOfferedDiscount = stone.getBoolean("isAvailableInOfferedDiscount");
                        }
                        if (stone.has("isAvailableInAddToCart") && !stone.isNull("isAvailableInAddToCart")) {
                            searchResult.setAvailableInAddToCart(stone.getBoolean("isAvailableInAddToCart"));
                        }

                        if (stone.has("isAvailableInWishList") && !stone.isNull("isAvailableInWishList")) {
                            searchResult.setAvailableInWishList(stone.getBoolean("isAvailableInWishList"));

                        }
                        if (stone.has("isInLab") && !stone.isNull("isInLab")) {
                            boolean isInLab = stone.getBoolean("isInLab");
                            searchResult.setInLab(isInLab);
                        }

                        if (stone.has("saveVideoUrl") && !stone.isNull("saveVideoUrl")) {
                            String stoneVideo = stone.getString("saveVideoUrl");
                            searchResult.setStoneVideo(stoneVideo);
                        } else {
                            searchResult.setStoneVideo("");
                        }


                        if (stone.has("alternateMp4Url") && !stone.isNull("alternateMp4Url")) {
                            String stoneVideo = stone.getString("alternateMp4Url");
                            searchResult.setAlternateMp4Url(stoneVideo);
                        } else {
                            searchResult.setAlternateMp4Url("");
                        }


                        if (stone.has("imageUrl") && !stone.isNull("imageUrl")) {
                            String stoneImage = stone.getString("imageUrl");
                            searchResult.setImageUrl(stoneImage);
                        } else {
                            searchResult.setImageUrl("");
                        }
                        if (stone.has("certificateUrl") && !stone.isNull("certificateUrl")) {
                            String certificateImage = stone.getString("certificateUrl");
                            searchResult.setCertificateUrl(certificateImage);
                        } else {
                            searchResult.setCertificateUrl("");
                        }

                        if (stone.has("isEbid") && !stone.isNull("isEbid")) {
                            searchResult.setEbidActive(stone.getBoolean("isEbid"));
                        }

                        // Only the presence of a twin number matters: it marks the row as a twin
                        // and shows the twin badge at once. The number itself is read but not
                        // stored.
                        if (stone.has("twinNo") && !stone.isNull("twinNo")) {
                            int twinNo = stone.getInt("twinNo");

                            searchResult.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            actionText.setVisibility(View.VISIBLE);
                        } else {
                            searchResult.setTwin(false);
                        }

                        // A true value marks the row and shows the new-arrival badge; if the key
                        // is absent or null, setNewArrival is not called.
                        if (stone.has("isNewArrival") && !stone.isNull("isNewArrival")) {
                            boolean isNewArrival = stone.getBoolean("isNewArrival");
                            if (isNewArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                arrivalText.setVisibility(View.VISIBLE);
                                searchResult.setNewArrival(true);
                            } else {
                                searchResult.setNewArrival(false);
                            }
                        }
                        // A sold stone sets hasSold, but no badge is shown for it here.
                        if (stone.has("isSold") && !stone.isNull("isSold")) {
                            boolean isSold = stone.getBoolean("isSold");

                            if (isSold) {
                                hasSold = true;
                                searchResult.setSold(true);
                            } else {
                                searchResult.setSold(false);
                            }
                        }


                        if (stone.has("isPhygitalActive") && !stone.isNull("isPhygitalActive")) {
                            boolean phygitalActive = stone.getBoolean("isPhygitalActive");
                            searchResult.setPhygitalActive(phygitalActive);
                        } else {
                            searchResult.setPhygitalActive(false); // default value
                        }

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

                        // Each dimension is formatted with "#.##" and becomes "" when absent, so
                        // 6.5, 6.52 and 4.01 give "6.5-6.52*4.01", and a stone with no dimensions
                        // gives "-*".
                        String length = (stone.has("length") && !stone.isNull("length")) ? priceFormat.format(stone.getDouble("length")) : "";
                        String width = (stone.has("width") && !stone.isNull("width")) ? priceFormat.format(stone.getDouble("width")) : "";
                        String height = (stone.has("height") && !stone.isNull("height")) ? priceFormat.format(stone.getDouble("height")) : "";

                        searchResult.setMeasurement(length + "-" + width + "*" + height);

                        if (stone.has("tablePercentage") && !stone.isNull("tablePercentage")) {
                            double tablePercentage = stone.getDouble("tablePercentage");
                            String formattedTableValue = priceFormat.format(tablePercentage);
                            searchResult.setTablePercentage(formattedTableValue);
                        } else {
                            searchResult.setTablePercentage("");
                        }

                        if (stone.has("totDepth") && !stone.isNull("totDepth")) {
                            double totDepth = stone.getDouble("totDepth");
                            String formattedTotDepth = priceFormat.format(totDepth);
                            searchResult.setTotDepth(formattedTotDepth);
                        } else {
                            searchResult.setTotDepth("");
                        }

                        if (stone.has("ratio") && !stone.isNull("ratio")) {
                            double ratio = stone.getDouble("ratio");
                            searchResult.setRatio(priceFormat.format(ratio));
                        } else {
                            searchResult.setRatio("");
                        }
                        // Wishlist and offer flags default to false when the key is missing or
                        // null.
                        searchResult.setInWishlist(stone.has("isInWishlist") && !stone.isNull("isInWishlist") ? stone.getBoolean("isInWishlist") : false);

                        searchResult.setInOffer(stone.has("isInOffer") && !stone.isNull("isInOffer") ? stone.getBoolean("isInOffer") : false);
                        if (stone.has("offerDisc") && !stone.isNull("offerDisc")) {
                            double offerDisc = stone.getDouble("offerDisc");
                            searchResult.setBidOfferDisc(offerDisc);
                        } else {
                            searchResult.setBidOfferDisc(0.0); // Default value
                        }


                        //view request
                        if (stone.has("hasViewRequest") && !stone.isNull("hasViewRequest")) {
                            searchResult.setHasViewRequest(stone.getBoolean("hasViewRequest"));

                        }

                        // mapOfOtherDetails is read again here, and each bid-terms field is set
                        // only when present, leaving the SearchResult default otherwise.
                        if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = stone.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                                String bidTermsDay = mapOfOtherDetails.getString("bidTermsDays");
                                searchResult.setBidTermsDay(bidTermsDay);
                            }
                        }
                        if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = stone.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                                String bidTerm = mapOfOtherDetails.getString("bidTerms");
                                searchResult.setBidTerms(bidTerm);
                            }
                        }


                        // Rows with a bidId also go into bidResults, which is a subset of
                        // searchResults made of the same objects.
                        if (stone.has("bidId") && !stone.isNull("bidId")) {
                            searchResult.setBidId(stone.getString("bidId"));

                            bidResults.add(searchResult);
                        }
                        searchResults.add(searchResult);
                        searchResults2.add(searchResult);
                    }

                    // On later pages the adapter already exists: the static refresh flag is set,
                    // the adapter is notified and the method returns, so the shimmer call further
                    // down runs only on the first-page path.
                    if (stoneAdapter != null) {
                        StoneBidAdapter.showTutorial = true;
                        stoneAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        // First non-empty page: build the layout manager and the adapter over
                        // searchResults, attach it, and register a pagination listener whose
                        // onLoadMore calls loadNextPage; onShow and onHide do nothing.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);
                        stoneAdapter = new StoneBidAdapter(appContext, true,this);
                        stoneAdapter.setItems(searchResults);

                        recyclerView.setAdapter(stoneAdapter);
                        recyclerView.clearOnScrollListeners();

                        recyclerView.addOnScrollListener(new PaginationListener() {
                            @Override
                            public void onLoadMore() {
                                loadNextPage();
                            }

                            @Override
                            public void onShow() {
                                // no-op
                            }

                            @Override
                            public void onHide() {
                                // no-op
                            }
                        });

                        recyclerView.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);

                    }

                    shimmerLayout.stopShimmer();
                } else {
                    // An empty page after earlier pages leaves the rows already loaded on screen;
                    // the empty message appears only when nothing has been loaded at all. The
                    // method also returns quietly when bidType is null.
                    if (searchResults.size() > 0 || bidType == null) {
                        return;
                    }
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                }

            } else {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(requireContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows a message in an alert dialog with an "Ok" button that dismisses it; the title and
     * message are wrapped with UiUtils.createFontSpan, and the button text uses the default font
     * from UiUtils.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, "Example Gems"));
        builder.setMessage(UiUtils.createFontSpan(appContext, message));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setTypeface(UiUtils.loadDefaultFont(appContext));

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTypeface(UiUtils.loadDefaultFont(appContext));

    }
    /**
     * Sets the toolbar for the bid view, with my-bid, filter and view-request icons shown and
     * cart, bid and add icons hidden. It then resets filters when there are no rows, or refreshes
     * the tab title, badges and totals otherwise.
     */
    private void updateSummary() {
        myBidIcon.setVisibility(View.VISIBLE);
        cartIcon.setVisibility(View.GONE);
        filterIcon.setVisibility(View.VISIBLE);

        viewRequestIcon.setVisibility(View.VISIBLE);
        bidIcon.setVisibility(View.GONE);
        addIcon.setVisibility(View.GONE);



        if(searchResults.size()==0){
            resetFilters();
        }else {
            updateTabTitle();
            // These checks only make badge labels visible and never hide them, so labels shown for
            // an earlier page stay shown.
            if (this.hasHold == true) {
                badgeLayout.setVisibility(View.VISIBLE);
                businessText.setVisibility(View.VISIBLE);
            }
            if (this.hasTwin == true) {
                badgeLayout.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.VISIBLE);
            }
            if (this.hasNewArrival == true) {
                badgeLayout.setVisibility(View.VISIBLE);
                arrivalText.setVisibility(View.VISIBLE);
            }
            itemCountText.setText(String.valueOf(itemCount));

            // Weight, gold weight and average discount are printed as absolute values (-3.456
            // shows as "3.46"), while discountPercent and avgDiscount keep their sign.
            if (Double.isNaN(grossWeight)) {
                totalWeightText.setText("0");

            } else {
                totalWeightText.setText(priceFormat2.format(Math.abs(grossWeight)));
            }

            if (Double.isNaN(discountPercent)) {
                totalDiscountText.setText("0");

            } else {
                totalDiscountText.setText(priceFormat2.format((discountPercent)));
            }

            if (Double.isNaN(avgDiscount)) {
                amountTotalText.setText("0");

            } else {
                amountTotalText.setText(priceFormat2.format((avgDiscount)));
            }

            if (Double.isNaN(goldWeight)) {
                pricePerCaratText.setText("0");

            } else {
                pricePerCaratText.setText(priceFormat2.format(Math.abs(goldWeight)));

            }

            if (Double.isNaN(averageDiscount)) {
                averageDiscountText.setText("0");

            } else {
                averageDiscountText.setText(priceFormat2.format(Math.abs(averageDiscount)));
            }
            // Formatted with two decimals in the default locale and no grouping, prefixed with
            // "$": 1234.5 shows as "$1234.50".
            if (Double.isNaN(cgstAmount)) {
                amountText.setText("$0");
            } else {
                String formattedValue = String.format("%.2f", cgstAmount);
                amountText.setText("$" + formattedValue);
            }
            // The discount is shown with two decimals and a percent sign, so 7.456 becomes
            // "7.46%".
            if (Double.isNaN(averageDiscount2)) {
                discountPercentText.setText("0%");
            } else {
                String formattedDiscount = String.format("%.2f", averageDiscount2) + "%";
                discountPercentText.setText(formattedDiscount);
            }

            // Even when rows exist, an itemCount of zero hides the summary block and resets its
            // three labels to their string resources, each with "$0".
            if (itemCount == 0) {
                summaryLayout.setVisibility(View.GONE);

                wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                wvdValue.setText("$0");

                remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                remainingValue.setText("$0");

                payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                finalPayableText.setText("$0");
            }
        }
    }

    /*
     * A search-results fragment for bids that binds its views, shows font-styled confirmation dialogs
     * and a volume-discount tooltip, and posts JSON requests to the server through JsonApi. Every
     * dialog, toast, resource lookup and callback reads the static appContext, so it must be set
     * before any method here runs. initViews also reads bidType, so bidType must be assigned before
     * the views are bound. The dialogs only collect a user's choice and then hand off to the request
     * methods: sendBidRequest for a short hold, removeMyBid for a delete. confirmStone turns the
     * server's reply into either a new CartFragment or an OfferDialogFragment.
     */

    /**
     * These view references are static, so each call to initViews replaces them for every instance
     * of the fragment, not just the one being bound.
     */
    static LinearLayout timerContainer, footerLayout;
    static TextView oldPricePerCaratText, oldTotalDiscountText, stoneLbpText, eBidAddText;
    RelativeLayout rootLayout;
    TextView twinText;
    TextView priceLabel;
    TextView selectedTermText, commonFPercentText, commonFAmountText;

    static ImageView editTermBottomIcon;
    /**
     * The view references below are static, so all instances of the fragment share one set and the
     * references outlive any single view. Several popups anchor to one of these icons rather than
     * to the tapped view.
     */
    /**
     * These icon and timer views are static, so every instance of this fragment shares the same
     * references.
     */
    /**
     * These action bar views are static, so every BidFragment2 instance shares them and sees
     * whichever views were assigned last. bindClickListeners and the receivers dereference them,
     * so they must be assigned before either runs.
     */
    //=====================================================ACTIONBAR=================================================
    static ImageView qcIcon;

    /**
     * showVolumeDiscountTooltip reads this list. While it is empty, the tooltip keeps the text its
     * layout was inflated with.
     */
    List<DiscRange> discountRanges = new ArrayList<>();

    /**
     * Shows a non-cancelable notice with a single Ok button that just dismisses it, so the user
     * must tap Ok to leave it.
     */
    private void showDiscountRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, "Northwind Gems"));
        builder.setMessage(UiUtils.createFontSpan(appContext, "New Discounts Or $/CTS. For All Stones(s) Are Required"));
        builder.setCancelable(false);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The buttons are looked up only after show(), because AlertDialog creates its button
        // views when it is shown; before that getButton returns null and setTypeface would throw.
        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Builds a custom tooltip view and anchors it to the tapped view inside rootLayout. When
     * discountRanges has entries, the heading text is set from searchText and the range line is
     * filled but hidden.
     */
    private void showVolumeDiscountTooltip(View view) {
        Resources res = appContext.getResources();

        res.getDimensionPixelOffset(R.dimen.tooltip_width);
        int textColor = ContextCompat.getColor(appContext, R.color.text_black);
        res.getDimensionPixelOffset(R.dimen.margin_5dp);

        res.getDimensionPixelSize(R.dimen.tip_dimen_small);
        int tipRegular = res.getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = res.getDimensionPixelOffset(R.dimen.tip_radius);

        // Inflate the custom layout
        View customView = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);

        LinearLayout linearToolTip = customView.findViewById(R.id.linearToolTip);
        TextView txtVolDisc = customView.findViewById(R.id.txtVolDisc);
        TextView txtVolDiscRange = customView.findViewById(R.id.txtVolDiscRange);

        if (discountRanges.size() > 0) {

            appContext.getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();

            appContext.getResources().getString(R.string.volDiscTitle2);

            String volDiscTitle = searchText;
            txtVolDisc.setText(volDiscTitle);
            txtVolDiscRange.setVisibility(View.GONE);
            // The range text is the list's toString with brackets turned into spaces and commas
            // removed. For example, a list printing as "[A, B]" becomes " A, B]", then " A B]",
            // then " A B ".
            txtVolDiscRange.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }

        // The tooltip is drawn into rootLayout, so initViews must have run first or into receives
        // null. The tip uses tipRegular for both of its size arguments, plus the text colour and
        // tipRadius read above. It closes on a click or on a touch outside it.
        new TooltipBuilder(appContext)
                .anchor(view, 1)
                .animate(new TooltipAnimation(4, 400))
                .autoAdjust(true)
                .content(customView)
                .cancelable(true)
                .cancelable(true)
                .withTip(new TooltipStyle(tipRegular, tipRegular, textColor, tipRadius))
                .into(rootLayout)
                .withShadow(true)
                .show();
    }

    /**
     * Binds every view from the inflated layout, registers this fragment as the listener for four
     * of them, reads the user id from the session and starts the shimmer placeholder. bidType must
     * be non-null here, because calling equals on it throws NullPointerException otherwise.
     */
    private void initViews(View view) {
        certificateIcon = (ImageView) view.findViewById(R.id.imglockTerm);
        cartIcon2 = (ImageView) view.findViewById(R.id.imglockTermup);

        certificateIcon.setOnClickListener(this);
        cartIcon2.setOnClickListener(this);

        contentLayout = (LinearLayout) view.findViewById(R.id.display_totalNew);
        timerContainer = (LinearLayout) view.findViewById(R.id.llTimer);

        footerLayout = (LinearLayout) view.findViewById(R.id.llTerms);

        selectedTermText = (TextView) view.findViewById(R.id.txtSelectedTermView);

        commonFPercentText = (TextView) view.findViewById(R.id.txtCommonFPer);
        commonFAmountText = (TextView) view.findViewById(R.id.txtCommonFAmount);

        editTermBottomIcon = (ImageView) view.findViewById(R.id.imgEditTermbottom);
        closeIcon = (ImageView) view.findViewById(R.id.imgWvdBrekOut);
        myBidIcon = (ImageView) view.findViewById(R.id.imgViewMyBid);
        confirmIcon = (ImageView) view.findViewById(R.id.imgInstantConfirm);

        oldPricePerCaratText = (TextView) view.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountText = (TextView) view.findViewById(R.id.txtOldTotalDiscount);

        summaryLayout = (LinearLayout) view.findViewById(R.id.display_total2);
        demandLayout = (LinearLayout) view.findViewById(R.id.remainingLayout);

        priceLayout = (LinearLayout) view.findViewById(R.id.totalPayableLayout);
        actionLayout = (LinearLayout) view.findViewById(R.id.timerLayout);

        termsText = (TextView) view.findViewById(R.id.txtTerms);
        bidLinkText = (TextView) view.findViewById(R.id.termtitleup);
        timerText = (TextView) view.findViewById(R.id.timerText);

        wvdLabel = (TextView) view.findViewById(R.id.txtWDVTitle);
        wvdValue = (TextView) view.findViewById(R.id.txtWDVTotal);

        remainingLabel = (TextView) view.findViewById(R.id.txtTitleRemaining);
        remainingValue = (TextView) view.findViewById(R.id.txtRemainingTotal);

        payableLabel = (TextView) view.findViewById(R.id.txtTotalPayableTitle);
        finalPayableText = (TextView) view.findViewById(R.id.txtTotalPayable);

        backIcon = (ImageView) view.findViewById(R.id.imgWVDInfo);

        // The no-argument Handler constructor binds to the looper of the thread running initViews,
        // so posted work runs on that thread.
        handler = new Handler();

        rootLayout = (RelativeLayout) view.findViewById(R.id.frame);

        badgeLayout = (RelativeLayout) view.findViewById(R.id.topLinearLayout);
        arrivalText = (TextView) view.findViewById(R.id.txtArrival);
        businessText = (TextView) view.findViewById(R.id.txtBusiness);
        twinText = (TextView) view.findViewById(R.id.txtTwin);
        soldText = (TextView) view.findViewById(R.id.txtSold);
        activeBidText = (TextView) view.findViewById(R.id.txtActiveBid);
        certificateText = (TextView) view.findViewById(R.id.txtRevised);

        prefsManager = new SessionManager(appContext);
        // The session's user-details map is read under the key "uId". The
        // result is kept for sendUserData.
        userId = prefsManager.getUserDetails().get("uId");

        averageDiscountText = (TextView) view.findViewById(R.id.txtTotalAll);
        pricePerCaratText = (TextView) view.findViewById(R.id.txtPricePerCarat);
        totalDiscountText = (TextView) view.findViewById(R.id.txtTotalRapRate);

        colorText = (TextView) view.findViewById(R.id.txtTitleNo);
        clarityText = (TextView) view.findViewById(R.id.txtTitleTotalCarat);
        cutText = (TextView) view.findViewById(R.id.txtTitleTotalDiscount);
        polishText = (TextView) view.findViewById(R.id.txtTitleTotalRapRate);
        priceLabel = (TextView) view.findViewById(R.id.txtTitlePricePerCarat);
        fluorescenceText = (TextView) view.findViewById(R.id.txtTitleTotalAll);

        discountPercentText = (TextView) view.findViewById(R.id.txtTotalDiscount);
        countText = (TextView) view.findViewById(R.id.txtTotalCarat);
        itemCountText = (TextView) view.findViewById(R.id.txtNo);
        dateText = (TextView) view.findViewById(R.id.txtisInView);

        recyclerView = (RecyclerView) view.findViewById(R.id.serachresultrecylcer);
        emptyText = (TextView) view.findViewById(R.id.txtNoFound);
        demandLabel = (TextView) view.findViewById(R.id.txtTitle);

        stoneLbpText = (TextView) view.findViewById(R.id.stone_LBP);
        eBidAddText = (TextView) view.findViewById(R.id.txtEBidAdd);

        bottomUpLayout = (LinearLayout) view.findViewById(R.id.bottomUp2);
        submitButton = (Button) view.findViewById(R.id.btn_mydemand);
        cancelButton = (Button) view.findViewById(R.id.btn_Ebid);

        editTermIcon = (ImageView) view.findViewById(R.id.imgeditterm);
        editTermIcon.setOnClickListener(this);
        dateText.setOnClickListener(this);

        // Only the eBid type shows the bottom action bar with the demand and eBid buttons; every
        // other type hides it.
        if (bidType.equals(BidType2.valueOf("eBid"))) {
            bottomUpLayout.setVisibility(View.VISIBLE);
            pageSize = 50;
        } else {
            pageSize = 50;
            bottomUpLayout.setVisibility(View.GONE);
        }

        cartIcon = (ImageView) view.findViewById(R.id.cart);
        addIcon = (ImageView) view.findViewById(R.id.add);
        filterIcon = (ImageView) view.findViewById(R.id.wishlist);
        searchIcon = (ImageView) view.findViewById(R.id.imgMore);
        viewRequestIcon = (ImageView) view.findViewById(R.id.imgViewRequest);
        bidIcon = (ImageView) view.findViewById(R.id.imgAlvoRio);
        qcIcon = (ImageView) view.findViewById(R.id.imgqc);
        compareIcon = (ImageView) view.findViewById(R.id.imgDelete);

        shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmerSavedSearchLayout);
        // The shimmer placeholder is made visible and started here, before any results are shown
        // in the list.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        backButtonIcon = (ImageView) view.findViewById(R.id.iv_back_button);
        clearFilterIcon = (ImageView) view.findViewById(R.id.iv_mydemand);
        filterIcon2 = (ImageView) view.findViewById(R.id.iv_filter);
        availableIcon = (ImageView) view.findViewById(R.id.iv_settings);
        demandOnIcon = (ImageView) view.findViewById(R.id.iv_mydemand_red);
        actionText = twinText;
        accountIcon = view.findViewById(R.id.accountIcon);
        alertIcon = view.findViewById(R.id.alertIcon);
        amountText = view.findViewById(R.id.amountText);
        amountTotalText = view.findViewById(R.id.amountTotalText);
        avgLabel = view.findViewById(R.id.avgLabel);
        bottomActions = view.findViewById(R.id.bottomActions);
        discountLabel = view.findViewById(R.id.discountLabel);
        totalWeightText = view.findViewById(R.id.totalWeightText);
    }

    /**
     * Asks the user to confirm a short hold, with texts taken from string resources. Confirm
     * forwards the stone parameters to sendBidRequest; Cancel only closes the dialog.
     */
    private void showAlvoRioDialog(final JSONObject stoneParam) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        // Set the dialog title and message
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);

        // Set the positive (confirm) button and its click listener
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A null parameter object makes Confirm close the dialog without sending anything,
                // because AlertDialog dismisses itself after a button click.
                if (stoneParam != null) {
                    sendBidRequest(stoneParam);
                }
            }
        });

        // Set the negative (cancel) button and its click listener
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setTypeface(UiUtils.loadDefaultFont(appContext));
    }


    /**
     * Posts the stone parameters to the confirm-order URL and reacts to the reply. A transport
     * error shows its message in a long toast. A reply must carry "status" and "message", or
     * JSONException is caught and shown as "Json Error" followed by the exception text.
     */
    private void confirmStone(JSONObject stoneParam) {

        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveConfirmOrderUrl, stoneParam, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject jObj = new JSONObject(message);

                    int statusCode = jObj.getInt("status");
                    String msg = jObj.getString("message");

                    // Status 200 shows the message briefly and then picks the next screen from
                    // "data". For example, {"status":200,"message":"ok","data":false} opens the
                    // offer dialog, while data true or a missing or null data opens the
                    // confirmed-stone list.
                    if (statusCode == 200) {

                        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();

                        // getBoolean throws JSONException if data is neither a boolean nor a
                        // "true"/"false" string, and that lands in the catch block below.
                        if (jObj.has("data") && !jObj.isNull("data")) {
                            boolean stoneExists = jObj.getBoolean("data");
                            if (stoneExists) {
                                // The list fragment is created for the ConfirmStone transaction
                                // type with "confirmed_stone" set to the string "true" in its
                                // bundle. It is then opened through MainActivity under
                                // CartFragment's class name.
                                Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                bundle.putString("confirmed_stone", "true");
                                fragment.setArguments(bundle);
                                ((MainActivity) appContext).openFragment(fragment, CartFragment.class.getName(), true);
                            } else {
                                // The offer dialog receives the fragment's current remaining and
                                // final amounts, the average discount and the average rate.
                                OfferDialogFragment offerDialog = new OfferDialogFragment(remainingAmount, finalAmount, avgDiscount2, avgRate);
                                offerDialog.show(BidFragment2.this.getParentFragmentManager(), offerDialog.getTag());
                            }
                        } else {
                            // With no data field the reply is treated like data true, so the same
                            // confirmed-stone list opens.
                            Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            fragment.setArguments(bundle);
                            ((MainActivity) appContext).openFragment(fragment, CartFragment.class.getName(), true);
                        }


                    } else {
                        // Any status other than 200 shows the server's message in a long toast and
                        // goes no further.
                        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Asks the user to confirm deleting a stone. On Delete, the single key is wrapped as
     * {"listOfStrings":[stoneParam]} and passed with type to removeMyBid.
     */
    private void showDeleteDialog(final String stoneParam, final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        // Set the dialog title and message
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);

        // Set the positive (delete) button and its click listener
        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject mJsonObject = new JSONObject();
                    JSONArray keys = new JSONArray();
                    keys.put(stoneParam);
                    mJsonObject.put("listOfStrings", keys);

                    removeMyBid(mJsonObject, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Set the negative (cancel) button and its click listener
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Posts the user id and a free-form otherData string to the user-tracking URL. Both callbacks
     * are empty, so success and failure alike are ignored.
     */
    private void sendUserData(String otherData) {
        JSONObject mJsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so if the session had no "uId"
            // the request goes out without a userId field.
            mJsonObject.put("userId", userId);
            mJsonObject.put("otherData", otherData);

            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveUserTrackingUrl, mJsonObject, false, new ResponseCallback() {
                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(String message) {

                }
            });

        } catch (Exception e) {
            // Failures while building the body are printed and swallowed, and nothing is sent in
            // that case.
            e.printStackTrace();
        }
    }

    /*
     * Runs the bid and wishlist actions for a list of stones: each action opens a confirmation dialog,
     * sends a JSON body to a server endpoint through JsonApi, reads the reply's "status" and "message"
     * and shows the message in a toast. The wishlist dialog gathers notification choices and, for a
     * single stone, a target discount or per-carat price, then builds two payloads for
     * showConfirmWishListDialog. All dialogs and toasts use the static appContext, so it must be set
     * before any of them run. Removing a bid edits searchResults in place and refreshes the adapter
     * and count label; deleting a stone or receiving the refresh broadcast reloads through
     * resetFilters instead.
     */

    /**
     * Asks the user to confirm an instant bid and, on Confirm, posts bidObject to the
     * instant-confirm endpoint; the server's message is toasted whatever the status. The dialog is
     * dismissed as soon as the post call returns, not when the reply arrives.
     */
    private void showInstantBidDialog(JSONObject bidObject) {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmRBidTitle)));
        // The message is the localized prompt, then bidTerms and bidTermsDays, a full stop, a line
        // break and the text from getString(R.string.daw_note).
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantInstantStone) + " " + bidTerms + " " + bidTermsDays + ".\n" + getString(R.string.daw_note)));
        // The back button and outside touches do not close the dialog; only Confirm or Cancel
        // does.
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), (dialog, id) -> {
            JsonApi.postJsonChecked(requireActivity(), ApiUrls.instantConfirmRequestUrl, bidObject, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    DialogHelper.showToast(requireActivity(), message);
                }

                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        // getInt and getString throw if "status" or "message" is missing, and the
                        // catch below then shows nothing at all.
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        // Both outcomes show the server message in the same way, so the user sees
                        // the reply text whether or not status is 200.
                        if (status == 200) {
                            DialogHelper.showToast(requireActivity(), message);
                        } else {
                            DialogHelper.showToast(requireActivity(), message);
                        }

                    } catch (Exception e) {
                    }
                }
            });
            dialog.dismiss();
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        // Fonts are applied after show(), once the dialog has set up its button views; the same
        // order is used in every dialog here.
        alertdialog.show();
        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));

    }

    /**
     * On Confirm, a non-empty ebidId sends a PUT that edits that eBid through confirmEbid; a null
     * or empty id hands the same object to removeStones.
     */
    private void showEbidConfirmDialog(String ebidId, JSONObject object) {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmRBidTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmEbidStone)));
        builder.setCancelable(false);


        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), (dialog, id) -> {
            if (ebidId != null && !ebidId.isEmpty()) {
                confirmEbid(object, ebidId);
            } else {
                removeStones(object);
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        alertdialog.show();

        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Delete posts the given stone JSON through deleteStone, and a successful reply reloads the
     * list; Cancel only closes the dialog.
     */
    private void showDeleteDialog(JSONObject stone) {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), (dialog, id) -> deleteStone(stone));

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        alertdialog.show();
        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Confirm passes the stone to sendStoneAction only when it is non-null and has at least one
     * key, so an empty JSONObject does nothing.
     */
    private void showAddCartDialog(JSONObject stone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder
                .setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmAddCart)));
        builder
                .setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder
                .setCancelable(false);

        builder
                .setPositiveButton(appContext.getResources().getString(R.string.confirm), (dialog, id) -> {
                    if (stone != null && stone.length() > 0) {
                        sendStoneAction(stone);
                    }
                });

        builder
                .setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        alertdialog.show();

        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));

    }

    /**
     * For every bid type except eBid, this opens the wishlist dialog for the given stones; for
     * eBid the list goes straight to submitDiscountList with no UI.
     */
    private void showWishlistDialog(List<Discount> discountList) {
        if (!bidType.equals(BidType2.valueOf("eBid"))) {

            final Dialog wishlistDialog = new Dialog(appContext);
            wishlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wishlistDialog.setCancelable(false);
            wishlistDialog.setContentView(R.layout.wishlist_alert_layout);
            ImageView imgClose = (ImageView) wishlistDialog.findViewById(R.id.imgClose);
            TextView txtWishList = (TextView) wishlistDialog.findViewById(R.id.txtWishList);
            TextView txtCancel = (TextView) wishlistDialog.findViewById(R.id.txtCancel);
            CheckBox chkDisc = (CheckBox) wishlistDialog.findViewById(R.id.chkDisc);
            CheckBox chkPriceRevised = (CheckBox) wishlistDialog.findViewById(R.id.chkPriceRevised);
            CheckBox chkAvailable = (CheckBox) wishlistDialog.findViewById(R.id.chkAvailable);
            LinearLayout discLayout = (LinearLayout) wishlistDialog.findViewById(R.id.discLayout);
            TextView stoneNumber = (TextView) wishlistDialog.findViewById(R.id.offer_stone_id);
            TextView sstoneDiscount = (TextView) wishlistDialog.findViewById(R.id.offer_discount);
            TextView stoneCts = (TextView) wishlistDialog.findViewById(R.id.txtCTS);
            EditText add_disc = (EditText) wishlistDialog.findViewById(R.id.add_disc);
            EditText edt_add_cts = (EditText) wishlistDialog.findViewById(R.id.edtAddCts);

            // The discount field and the per-carat field each get a DecimalInputFilter, the
            // carat-price field with a larger first limit (8 against 2).
            add_disc.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, add_disc)});
            edt_add_cts.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, edt_add_cts)});

            chkDisc.setTypeface(UiUtils.loadDefaultFont(appContext));
            chkPriceRevised.setTypeface(UiUtils.loadDefaultFont(appContext));
            chkAvailable.setTypeface(UiUtils.loadDefaultFont(appContext));
            // Captured by both text watchers; clearing either field resets it to one PlaceOffer
            // for the first stone, with -999.00 in both value slots.
            List<PlaceOffer> offerlist = new ArrayList<>();
            // The availability notice only applies when at least one stone is on hold
            boolean flag = true;
            // Example: with three stones where only the second is on hold, the loop stops at index
            // 1 with flag false, so the availability checkbox stays usable.
            for (int i = 0; i < discountList.size(); i++) {
                if (discountList.get(i).isHold()) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                chkAvailable.setEnabled(false);
                chkAvailable.setChecked(false);
                chkAvailable.setClickable(false);
            }
            // Set in both cases, so a disabled checkbox keeps the same black text as an enabled
            // one.
            chkAvailable.setTextColor(appContext.getResources().getColor(R.color.text_black));

            // The discount-target option and the stone's serial number, discount and per-carat
            // price appear only when exactly one stone is passed; with several stones only the
            // notification checkboxes apply.
            if (discountList.size() == 1) {
                chkDisc.setVisibility(View.VISIBLE);
                stoneNumber.setText(discountList.get(0).getSerialNo());
                sstoneDiscount.setText(discountList.get(0).getDiscount());
                stoneCts.setText(discountList.get(0).getPerCaratPrice());
            } else {
                chkDisc.setVisibility(View.GONE);
            }

            // Checking the target-discount box disables the Wishlist button and shows the input
            // area; unchecking enables the button again and hides the area. While the box is
            // checked, txtWishList is also passed to the validation methods below.
            chkDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        txtWishList.setEnabled(false);
                        txtWishList.setClickable(false);
                        discLayout.setVisibility(View.VISIBLE);
                    } else {
                        txtWishList.setEnabled(true);
                        txtWishList.setClickable(true);
                        discLayout.setVisibility(View.GONE);
                    }
                }
            });
            // The discount and per-carat fields exclude each other: typing a discount locks the
            // per-carat field, and emptying it unlocks both. For example, typing "5" disables
            // edt_add_cts, and deleting the "5" enables it again.
            add_disc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.toString().equals("")) {
                        edt_add_cts.setEnabled(true);
                        edt_add_cts.setClickable(true);
                        add_disc.setEnabled(true);
                        add_disc.setClickable(true);
                        add_disc.setHint("");
                        edt_add_cts.setHint("");
                        offerlist.clear();
                        // The placeholder offer always refers to the first stone, because the
                        // input area is only shown in single-stone mode.
                        offerlist.add(0, new PlaceOffer(-999.00, -999.00, discountList.get(0).getSerialNo()));
                        offerlist.get(0).setDiscount(false);
                    } else {

                        edt_add_cts.setEnabled(false);
                        edt_add_cts.setClickable(false);
                        add_disc.setEnabled(true);
                        add_disc.setClickable(true);
                    }

                    // Runs after every change, including clears, and always for index 0, the
                    // single stone.
                    validateDiscount2(discountList, 0, edt_add_cts, add_disc, txtWishList);
                }
            });
            // The mirror of the discount watcher: typing a per-carat price locks the discount
            // field, and emptying it unlocks both.
            edt_add_cts.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.toString().equals("")) {
                        edt_add_cts.setEnabled(true);
                        edt_add_cts.setClickable(true);
                        add_disc.setEnabled(true);
                        add_disc.setClickable(true);
                        add_disc.setHint("");
                        edt_add_cts.setHint("");
                        offerlist.clear();
                        offerlist.add(0, new PlaceOffer(-999.00, -999.00, discountList.get(0).getSerialNo()));
                        offerlist.get(0).setCarat(false);
                    } else {

                        edt_add_cts.setEnabled(true);
                        edt_add_cts.setClickable(true);
                        add_disc.setEnabled(false);
                        add_disc.setClickable(false);
                    }

                    // The per-carat watcher calls validateDiscount, whereas the discount watcher
                    // calls validateDiscount2; both get the same arguments.
                    validateDiscount(discountList, 0, edt_add_cts, add_disc, txtWishList);
                }
            });


            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wishlistDialog.dismiss();
                }
            });
            // Builds two payloads: discobj carries the notification settings for each stone, and
            // obj2 (with flag2 true) carries the typed offer. Both go to
            // showConfirmWishListDialog, and the wishlist dialog closes afterwards even if
            // building the JSON failed.
            txtWishList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = false;
                    boolean valuesAvailable = false;
                    double percarate = 0;
                    double actualdiscount = 0;
                    // The typed values are parsed only in single-stone mode; valuesAvailable is
                    // set only when a discount was entered.
                    if (discountList.size() == 1) {

                        if (!TextUtils.isEmpty(edt_add_cts.getText().toString().trim())) {
                            percarate = Double.parseDouble(edt_add_cts.getText().toString().trim());
                        }
                        if (!TextUtils.isEmpty(add_disc.getText().toString().trim())) {
                            actualdiscount = Double.parseDouble(add_disc.getText().toString().trim());
                            valuesAvailable = true;
                        }

                    }
                    JSONObject discobj = new JSONObject();
                    JSONObject offerObj = new JSONObject();
                    try {
                        discobj.put("userId", userId);
                        offerObj.put("userId", userId);
                        offerObj.put("flag2", true);
                        JSONArray offerarray = new JSONArray();
                        JSONArray discaray = new JSONArray();
                        if (discountList.size() == 1) {
                            JSONObject itemobj = new JSONObject();
                            itemobj.put("pktMasterId", discountList.get(0).getPktMasterId());
                            // A stone that is not on hold always sends isAvailableNoti false, even
                            // if the checkbox is ticked.
                            if (discountList.get(0).isHold()) {
                                itemobj.put("isAvailableNoti", chkAvailable.isChecked());
                            } else {
                                itemobj.put("isAvailableNoti", false);
                            }

                            itemobj.put("isPriceRevNoti", chkPriceRevised.isChecked());
                            itemobj.put("dispDisc", discountList.get(0).getDiscount());
                            // With the target box checked, a typed discount is sent as a number;
                            // if the field is empty, the hint text is sent instead, as a string.
                            if (chkDisc.isChecked()) {
                                if (valuesAvailable)
                                    itemobj.put("discountChangeNoti", actualdiscount);
                                else
                                    itemobj.put("discountChangeNoti", add_disc.getHint().toString().trim());
                            }
                            discaray.put(itemobj);

                            JSONObject offerItem = new JSONObject();
                            offerItem.put("pktMasterId", discountList.get(0).getPktMasterId());
                            // The offer sends the raw trimmed text of both fields, so a field left
                            // empty goes out as an empty string.
                            offerItem.put("userDiscount", add_disc.getText().toString().trim());
                            offerItem.put("userPerCaratePrice", edt_add_cts.getText().toString().trim());
                            offerarray.put(offerItem);
                        } else {
                            // With several stones, each gets a notification entry but no
                            // discountChangeNoti, and no offer entry is built.
                            for (int i = 0; i < discountList.size(); i++) {
                                JSONObject itemobj = new JSONObject();
                                itemobj.put("pktMasterId", discountList.get(i).getPktMasterId());
                                itemobj.put("dispDisc", discountList.get(i).getDiscount());
                                if (discountList.get(i).isHold()) {
                                    itemobj.put("isAvailableNoti", chkAvailable.isChecked());
                                } else {
                                    itemobj.put("isAvailableNoti", false);
                                }
                                itemobj.put("isPriceRevNoti", chkPriceRevised.isChecked());
                                discaray.put(itemobj);
                            }

                        }
                        // The list key is added only to a non-empty array; for several stones,
                        // discobj gets the list and offerObj does not.
                        if (discaray.length() > 0)
                            discobj.put("listOfJsonObject", discaray);

                        if (offerarray.length() > 0)
                            offerObj.put("listOfJsonObject", offerarray);

                        // The confirmation is told a discount target was set only for one stone
                        // with the target box checked.
                        if (discountList.size() == 1 && chkDisc.isChecked()) {
                            flag = true;
                        }
                        showConfirmWishListDialog(discobj, offerObj, flag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    wishlistDialog.dismiss();
                }
            });
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wishlistDialog.dismiss();
                }
            });
            wishlistDialog.show();
            // The width is set after show() so the dialog spans the screen width and sizes its
            // height to the content.
            Window window = wishlistDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            submitDiscountList(discountList);
        }

    }

    /**
     * Ticks every 1000 ms and writes the time left as hours:minutes:seconds. For example,
     * 3,725,000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1, shown as
     * "01:02:05". Hours do not wrap, so 100 hours or more shows three digits.
     */
    private void startCountdown(long millisecond) {
        countDownTimer = new CountDownTimer(millisecond, 1000) {
            public void onTick(long millisUntilFinished) {
                // Calculate hours, minutes, and seconds
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)));
                // Update the TextView
                timerText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * Posts the removal request and, on status 200, drops the entries whose pktMasterId equals
     * pktId from searchResults. It then calls stoneAdapter.m() and shows the new count in the
     * label, for example "(4)" after the stone name text.
     */
    private void removeMyBid(JSONObject object, String pktId) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteBidMultipleUrl, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        for (int i = 0; i < searchResults.size(); i++) {
                            if (searchResults.get(i).getPktMasterId().equals(pktId)) {
                                searchResults.remove(i);
                            }
                        }
                        stoneAdapter.notifyDataSetChanged();
                        demandLabel.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + searchResults.size() + ")");
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks status or message, shows "Json
                    // Error" followed by the parser's message.
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Unlike removeMyBid, a successful delete does not edit the local list; it reloads the whole
     * view through resetFilters.
     */
    private void deleteStone(JSONObject object) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteMultipleUserViewRequestUrl, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        resetFilters();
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
     * Sends a PUT rather than a POST, with the eBid id appended directly to the base URL; for
     * example, id "57" requests EDIT_EBID_URL followed by "57".
     */
    private void confirmEbid(JSONObject object, String ebidId) {

        String requestUrl = ApiUrls.editEbidUrl + ebidId;

        JsonApi.putJson(requireActivity(), requestUrl, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                DialogHelper.showToast(requireActivity(), message);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");

                    // Success shows a long toast on appContext, while a failure status goes
                    // through DialogHelper with q().
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper.showToast(requireActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /*
     * Runs a bidding screen fragment. It loads bid terms and bid types from the server, fetches pages
     * of stones for eBid or general search, runs an eBid countdown, and opens dialogs for time
     * selection, wish-list confirmation and short holds. Every network call goes through JsonApi with
     * a ResponseCallback, so results arrive later and are written back into fields such as
     * bidTermsList, allBidTerms, filterText, initialFilter and the hold counts. Pricing reads the
     * static bidTermsList together with the static bidTerms and bidTermsDays pair, so sale values stay
     * zero until loadBidTypes has filled that list. Toasts, dialogs and snackbars all use the static
     * appContext, which must be set before any of these methods run.
     */

    /**
     * Type names from bidTermsList in first-seen order with duplicates removed.
     *
     * Term names offered by showBidTermsDialog; a chosen name must match a getWebTYPENAME in
     * bidTermsList for any day options to appear.
     */
    List<String> bidTermNames = new ArrayList<>();



    /**
     * Posts the selected-stone payload to the email endpoint. The outcome is judged only by the
     * "status" and "message" fields of the reply.
     */
    private void submitWishList(JSONObject jsonObject) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.emailSelectedStoneUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Parse the JSON returned by the server
                    JSONObject jsonObject = new JSONObject(response);

                    // Server sends a "status" field (e.g., 200) and a "message" field
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    // On 200 the filters are reset and then the terms are reloaded. Any other
                    // status only shows the server message, for longer.
                    if (status == 200) {

                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();

                        resetFilters();
                        loadTerms();


                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Toast.makeText(appContext, "Json Error" + message, Toast.LENGTH_LONG).show();

                }
            }
        });
    }



    /**
     * Asks the user to confirm adding stones to the wish list, then hands the payload, filter and
     * flag unchanged to submitAndContinue.
     */
    private void showConfirmWishListDialog(JSONObject jsonObject, JSONObject filterJObj, boolean isFilter) {

        AlertDialog.Builder builder = new AlertDialog.Builder( appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmWishListTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneWishList)));
        // With cancel disabled, only the two buttons close the dialog.
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A null or empty payload closes the dialog without submitting anything.
                if(jsonObject != null && jsonObject.length() > 0) {

                    submitAndContinue(jsonObject, filterJObj, isFilter);

                }

            }
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // The buttons are fetched after show(), since AlertDialog creates them only once the
        // dialog is shown; fetching them earlier gives null.
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(appContext));

        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(appContext));


    }


    /**
     * Clears both lists at once, before the request, so they stay empty if the request fails or
     * returns no data.
     */
    private void loadBidTerms() {

        allBidTerms.clear();
        bidTypeNames.clear();

        String getTermsUrl = ApiUrls.getTermsUrl;

        JSONObject jsonRequest = new JSONObject();

        JsonApi.getJson(requireActivity(), getTermsUrl, jsonRequest, false, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Logger.log(LOG_TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String response) {

                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {}.getType();

                BaseModelAPIResponse apiResponse = new GsonBuilder().create().fromJson(response, type);

                // Null or empty data leaves both lists empty because they were cleared above.
                if(apiResponse.getData() != null && apiResponse.getData().size() > 0) {

                    for (int i = 0; i < apiResponse.getData().size(); i++) {

                        BidTermsData data = (BidTermsData) apiResponse.getData().get(i);

                        // Only entries whose getWebIsBidScr is true are kept; the others are
                        // dropped from both lists.
                        if (data.getWebIsBidScr()) {
                            allBidTerms.add((BidTermsData) apiResponse.getData().get(i));
                            bidTypeNames.add(data.getWebTYPENAME());

                        }

                    }

                    // Removes repeated names while keeping the first occurrence: ["Cash",
                    // "Credit", "Cash"] becomes ["Cash", "Credit"].
                    Set<String> set = new LinkedHashSet<>(bidTypeNames); // Keeps insertion order
                    bidTypeNames.clear();
                    bidTypeNames.addAll(set);

                }

            }
        });

    }



    /**
     * Fetches the same-day, next-day and upcoming times and opens a TimeSelectionDialog built from
     * them, the given filter and the "Ebid1" tag.
     */
    private void showEbidDialog(JSONObject filterJson) {

        String url = ApiUrls.getSameDayNextDayUrl;

        JsonApi.getJson(requireActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if(status == 200) {

                        // Each time stays an empty string when its key is missing or null, so the
                        // dialog always receives three non-null strings.
                        String sameDay = "", nextDay = "", upcoming = "";

                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if(dataJson.has("sameDay") && !dataJson.isNull("sameDay")) {
                            sameDay = dataJson.getString("sameDay");
                        }

                        if(dataJson.has("nextDay") && !dataJson.isNull("nextDay")) {
                            nextDay = dataJson.getString("nextDay");
                        }

                        if(dataJson.has("upcoming") && !dataJson.isNull("upcoming")) {
                            upcoming = dataJson.getString("upcoming");
                        }

                        // "viewReq" updates the shared filterText field, which keeps its previous
                        // value when this key is absent.
                        if(dataJson.has("viewReq") && !dataJson.isNull("viewReq")) {
                            filterText = dataJson.getString("viewReq");
                        }

                        // The comparison result is not used; the dialog is shown for every bid type
                        bidType.equals(BidType2.valueOf("eBid"));

                        // appContext is cast to AppCompatActivity here; a non-activity context
                        // would throw ClassCastException.
                        TimeSelectionDialog bidTimerDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, filterJson, filterText, "Ebid1");
                        bidTimerDialog.show(((AppCompatActivity) appContext).getSupportFragmentManager(), bidTimerDialog.getTag());



                    } else {

                        // For a non-200 status the server message is ignored and a generic retry
                        // text is shown.
                        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Toast.makeText(appContext, "Json Error" + message, Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    /**
     * Builds the stone-search request from the filter flags and sends it to the eBid page URL. The
     * response goes to parseResults together with the eBid and demand flags.
     */
    private void loadSearchResults(int page, boolean isCountDownLoaded, boolean isEbidRequest, boolean isDemand){

        // When bidType is null nothing is sent and isDemandTab keeps its old value.
        if(bidType != null){

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("userId", userId);

                if(isNewArrivalFilter) {
                    jsonObject.put("isNewArrivalFilter", true);
                }

                if(isTwinStoneFilter) {
                    jsonObject.put("isTwinStoneFilter", true);
                }

                if(isRevisedPriceFilter){
                    jsonObject.put("isRevisedPriceFilter", true);
                }

                if(isSoldFilter){
                    jsonObject.put("isSoldFilter", true);
                }

                if(hasFilterP){
                    jsonObject.put("isInViewFilter", true);
                }

                if(isDemand){
                    jsonObject.put("isMyDemand", true);
                    isDemandTab = true;
                }else{
                    isDemandTab = false;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String finalUrl;

            // eBid requests use the mobile URL, which takes an extra boolean true after the page
            // and size. Both URLs put the encoded userId first, then page, then pageSize.
            if(isEbidRequest){


                finalUrl = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), page, pageSize, true);


            } else {

                finalUrl = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), page, pageSize);

            }


            // isCountDownLoaded is passed as the boolean argument of postJsonChecked; parseResults
            // receives the original flags because the callback captures them.
            JsonApi.postJsonChecked(requireActivity(), finalUrl, jsonObject, isCountDownLoaded, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    ToastUtils.showToast(appContext, message);
                }

                @Override
                public void onSuccess(String response) {

                    parseResults(response, isEbidRequest, isDemand);


                }
            });

        }


    }


    /**
     * Reads the server's current and end times and starts the countdown with the difference
     * between them. It then reloads terms without waiting for that reply.
     */
    private void loadCountdown(){

        JSONObject jsonObject = new JSONObject();

        String finalUrl = ApiUrls.getEBidCountDownUrl;

        JsonApi.getJson(requireActivity(), finalUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject object = new JSONObject(response);

                    int status = object.getInt("status");

                    if(status == 200) {

                        if(object.has("data")) {

                            // The action layout is shown as soon as "data" exists, even if the
                            // times are missing and no countdown starts.
                            actionLayout.setVisibility(View.VISIBLE);

                            JSONObject dataObject = object.getJSONObject("data");

                            String currentTime = "", endTime = "";

                            if(dataObject.has("currentTime") && !dataObject.isNull("currentTime")) {
                                currentTime = dataObject.getString("currentTime");
                            }

                            if(dataObject.has("endTime") && !dataObject.isNull("endTime")) {
                                endTime = dataObject.getString("endTime");
                            }

                            if(!currentTime.isEmpty() && !endTime.isEmpty()) {

                                // Both times are parsed with the same pattern and default time
                                // zone, so the zone does not change the difference passed to
                                // startCountdown.
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                                Date currentDate = dateFormat.parse(currentTime);
                                Date endDate = dateFormat.parse(endTime);

                                long millis = UiUtils.getDateDifference(currentDate, endDate);

                                startCountdown(millis);

                            }

                        }

                    }

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }


            }
        });

        // Runs right after the countdown request is queued, so both requests are in flight
        // together.
        loadTerms();

    }



    /**
     * Loads one lazy-loading page of stones for a filter and passes the parsed response to
     * parseSearchResponse.
     */
    private void loadStonePage(JSONObject filterjson) {

        bidResponseJson = filterjson;

        // The format arguments go in the order page index, page size, userId; the URL pattern must
        // expect that order.
        String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex2, pageSize, userId);

        JsonApi.postJsonChecked(requireActivity(), url, filterjson, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    initialFilter = jsonObject;

                    // "data" and "data.content" must both be objects; if either is missing, a
                    // JSONException skips parseSearchResponse, although initialFilter has already
                    // been set.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONObject contentObj = dataObj.getJSONObject("content");

                    parseSearchResponse(jsonObject);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Fetches a note text and stores it with PrefsStore.setFperNote. Failures are only logged, so
     * the stored value stays unchanged.
     */
    private void saveTerms() {

        String url = ApiUrls.getFperNoteBidUrl;


        JSONObject jsonParams = new JSONObject();

        JsonApi.getJson(requireActivity(), url, jsonParams, true, new ResponseCallback() {
            @Override
            public void onError(String message) {

                Logger.log(LOG_TAG, "getTermsBid onError: " + message);



            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The note is stored only for status 200 with a "data" key; other replies
                    // leave the stored value as it was.
                    if (jsonObject.getInt("status") == 200) {

                        if(jsonObject.has("data")){

                            String terms = jsonObject.getString("data");
                            PrefsStore.setFperNote(appContext, terms);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Returns the sale value of the first entry whose type name and days both match, ignoring
     * case. For example, an entry with value "2" gives 2.0, and no match gives 0.
     */
    public static double getSaleTypeValue(String TypeName, String TypeDays) {
        double result = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(TypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(TypeDays)) {

                        String saleValue = bidTermsList.get(i).getSaleTYPEVALUE();

                        result = Double.parseDouble(saleValue);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Same lookup as getSaleTypeValue, but a charge entry turns its value negative: "2" with
     * getIsCHARGE true gives -2.0.
     */
    public static double getSignedSaleValue(String TypeName, String TypeDays) {
        double result = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(TypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(TypeDays)) {

                        String saleValue = bidTermsList.get(i).getSaleTYPEVALUE();

                        // A charge is applied as a negative sale value
                        if (bidTermsList.get(i).getIsCHARGE()) {
                            saleValue = "-" + saleValue;
                        }

                        result = Double.parseDouble(saleValue);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the effective discount percent after the slider discount, the view discount and the
     * signed sale value are applied one after another to the stone's gRap.
     */
    private double calculatePrice(int position, double sliderValue) {
        double finalPrice = 0.0;

        double viewDiscount = 0.5;

        // Stones with a view request get no 0.5 percent view discount.
        if(searchResults.get(position).isHasViewRequest() == true){
            viewDiscount = 0.0;
        }

        double totalWithoutViewCharge = (Double.parseDouble(searchResults.get(position).getgRap()) * ((100.0 - sliderValue)/ 100.0));

        double sdv = Double.parseDouble(searchResults.get(position).getgRap());

        double totalWithViewCharge = (totalWithoutViewCharge * ((100.0 - viewDiscount)/ 100.0));

        // A negative (charge) sale value makes the factor above 1: for -2, (100 - (-2)) / 100 =
        // 1.02, so the price rises.
        double totalWitSale = (totalWithViewCharge * ((100.0 - getSignedSaleValue(bidTerms, bidTermsDays))/ 100.0));

        // gRap cancels out, so the result depends only on the percentages. With gRap 1000, slider
        // 10, view 0.5 and sale 2: 900, 895.5, 877.59, giving 12.241. A gRap of "0" gives NaN.
        finalPrice = 100.0 - ((totalWitSale / Double.parseDouble(searchResults.get(position).getgRap())) * 100.0);

        return finalPrice;
    }



    /**
     * First fetches the user's short-hold usage and limit, then, if stones are selected, builds
     * the hold payload. That payload goes to the lab alert or the duration dialog.
     */
    private void addSelectedToHold() {

        String url = ApiUrls.getShUsedCntUrl + userId;

        JSONObject jsonParams = new JSONObject();


        JsonApi.getJson(requireActivity(), url, jsonParams, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);

            }

            @Override
            public void onSuccess(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {

                        if (jsonObject.has("data")) {

                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            // Each count is stored only when present and non-null; otherwise the
                            // previous field value remains.
                            if (dataObject.has("used") && !dataObject.isNull("used")) {
                                scrollOffset = dataObject.getInt("used");
                            }

                            if (dataObject.has("userLimit") && !dataObject.isNull("userLimit")) {
                                holdLimit = dataObject.getInt("userLimit");
                            }

                        }

                        // The selection check runs only after a 200 reply, so a failed usage
                        // request shows neither a dialog nor the snackbar.
                        if (discounts.size() > 0) {

                            JSONObject jsonParam = new JSONObject();

                            try {

                                jsonParam.put("userId", userId);

                                JSONArray dataArray = new JSONArray();

                                /**
                                 * Mode flags that S0 reads to pick icons: a closed bid hides the filter controls, and the
                                 * demand tab overrides that choice once more.
                                 *
                                 * Updated synchronously by loadSearchResults from its isDemand argument, before the server
                                 * answers.
                                 *
                                 * Chooses which dialog checkUsageLimit opens: the short-hold action dialog when true, the hold
                                 * dialog when false. It is only overwritten when the reply has isInLab.
                                 *
                                 * When true, the offer, cart, wishlist and view-request buttons open a dialog instead of their
                                 * usual flow.
                                 */
                                boolean inLab = false;

                                // inLab becomes true if any selected stone is in the lab; every
                                // stone is still added to the payload.
                                for (int i = 0; i < discounts.size(); i++) {

                                    if(discounts.get(i).isInLab()){
                                        inLab = true;
                                    }

                                    JSONObject object = new JSONObject();
                                    object.put("pktMasterId", discounts.get(i).getPktMasterId());

                                    dataArray.put(object);
                                }


                                if(dataArray.length() > 0) {
                                    jsonParam.put("listOfJsonObject", dataArray);
                                }

                                // One in-lab stone is enough to route the whole payload through
                                // the lab alert under "addToAlvoRio".
                                if(inLab){
                                    showLabAlertDialog("addToAlvoRio", jsonParam, new ArrayList<>());

                                } else {

                                    showHoldDurationDialog(jsonParam);
                                }



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {

                            // With no stones selected, only the select-one-stone message is shown.
                            Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }




    /**
     * Loads all bid terms into the static bidTermsList used by the sale-value lookups, and
     * collects their type names.
     */
    private void loadBidTypes() {

        String getTermsUrl = ApiUrls.getTermsBidUrl;

        JSONObject jsonRequest = new JSONObject();

        JsonApi.getJson(requireActivity(), getTermsUrl, jsonRequest, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Logger.log(LOG_TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String response) {

                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {}.getType();

                BaseModelAPIResponse apiResponse = new GsonBuilder().create().fromJson(response, type);

                if(apiResponse.getData() != null && apiResponse.getData().size() > 0) {

                    // The list is replaced only when data is non-empty, so an empty reply keeps
                    // the previous terms.
                    bidTermsList = apiResponse.getData();

                   // Names are appended without clearing first; the de-duplication below removes
                   // repeats from earlier calls too.
                   for(int i = 0; i < bidTermsList.size(); i++){
                       bidTermNames.add(bidTermsList.get(i).getWebTYPENAME());
                   }

                    Set<String> set = new LinkedHashSet<>(bidTermNames); // Keeps insertion order
                    bidTermNames.clear();
                    bidTermNames.addAll(set);

                }

            }
        });

    }

    /*
     * Shows a paged list of stones for several bid modes, with running totals, filters, bid-term
     * pickers and menu actions. resetFilters clears every flag, counter, total and list, then reloads
     * either from the saved filter, from cachedJson, or from a default search. loadStones builds a
     * POST body from the active filter flags and hands the response to parseResults. fetchBidTerms
     * loads the user's terms and switches the lock-dependent icons. Many views and menu items are
     * static, so they are shared by all instances, and appContext must be set before any method here
     * runs. C0 and N0 cancel the timer, unregister receivers and close popups.
     */
    /**
     * N0 dismisses each of these if it is showing.
     *
     * pollTask, loadTask and discountDialog keep the most recent popup for the selected term, the
     * WVD breakout and the discount breakout.
     */
    PopupDialog loadTask, pollTask;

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
    public void onDestroy() {
        super.onDestroy();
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
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setVisibility(View.GONE);
        DialogHelper.showProgressDialog(requireActivity());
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

        discountPercentText.setText("0%");
        amountText.setText("$0");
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                // The item counts as handled even when the filter sheet is already open.
                if (hasDiscountChange)
                    return true;
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    hasDiscountChange = true;
                    // Tells the filter sheet whether the fragment is in eBid mode.
                    boolean isEbid = bidType.equals(BidType2.valueOf("eBid"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEbid", isEbid);

                    DiamondFilterSheet dialog = new DiamondFilterSheet();
                    dialog.setArguments(bundle);
                    dialog.show(getParentFragmentManager(), dialog.getTag());
                } else {
                    // A duration of 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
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
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            JSONArray itemsArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject idObj = new JSONObject();
                                idObj.put("id", discounts.get(i).getRequestId());
                                itemsArray.put(idObj);
                            }
                            if (itemsArray.length() > 0)
                                jsonObject.put("listOfJsonObject", itemsArray);

                            // The payload is only handed to a confirmation dialog at this point.
                            showDeleteDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), BaseTransientBottomBar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(viewReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(itemCheckReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(filterReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discountDialogReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(refreshReceiver);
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
    public void onPrepareOptionsMenu(Menu menu) {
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
            if (!PrefsStore.isFirstTimeLogin(appContext)) {
                if (PrefsStore.isBidTutorial(appContext)) {
                    PrefsStore.setBidTutorial(appContext, false);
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
        JsonApi.getJson(requireActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "status" is absent; the catch below then prints the error
                    // and nothing else happens.
                    if (jsonObject.getInt("status") == 200) {
                        currentBidTerms = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");

                            if (dataJson.has("is_CHARGE") && !dataJson.isNull("is_CHARGE")) {
                                boolean isCHARGE = dataJson.getBoolean("is_CHARGE");
                                currentBidTerms.setIsCHARGE(isCHARGE);
                            }

                            if (dataJson.has("sale_TYPE") && !dataJson.isNull("sale_TYPE")) {
                                String saleTYPE = dataJson.getString("sale_TYPE");
                                currentBidTerms.setSaleTYPE(saleTYPE);
                            }

                            if (dataJson.has("sale_TYPE_CODE") && !dataJson.isNull("sale_TYPE_CODE")) {
                                String saleTYPECODE = dataJson.getString("sale_TYPE_CODE");
                                currentBidTerms.setSaleTYPECODE(saleTYPECODE);
                            }

                            if (dataJson.has("sale_TYPE_VALUE") && !dataJson.isNull("sale_TYPE_VALUE")) {
                                String saleTYPEVALUE = dataJson.getString("sale_TYPE_VALUE");
                                currentBidTerms.setSaleTYPEVALUE(saleTYPEVALUE);
                            }

                            if (dataJson.has("webIsConfirmScr") && !dataJson.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = dataJson.getBoolean("webIsConfirmScr");
                                currentBidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }

                            if (dataJson.has("webIsBidScr") && !dataJson.isNull("webIsBidScr")) {
                                boolean webIsBidScr = dataJson.getBoolean("webIsBidScr");
                                currentBidTerms.setWebIsBidScr(webIsBidScr);
                            }

                            if (dataJson.has("web_TYPE_DAYS") && !dataJson.isNull("web_TYPE_DAYS")) {
                                String webTYPEDAYS = dataJson.getString("web_TYPE_DAYS");
                                currentBidTerms.setWebTYPEDAYS(webTYPEDAYS);
                            }

                            if (dataJson.has("web_TYPE_NAME") && !dataJson.isNull("web_TYPE_NAME")) {
                                String webTYPENAME = dataJson.getString("web_TYPE_NAME");
                                currentBidTerms.setWebTYPENAME(webTYPENAME);
                            }

                            // A locked account shows the certificate and cart icons and hides the
                            // edit icon and terms text. An unlocked account, or a response with no
                            // isLock value, does the opposite and also makes bidLinkText
                            // non-clickable.
                            if (dataJson.has("isLock") && !dataJson.isNull("isLock")) {
                                if (dataJson.getBoolean("isLock")) {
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
            public void onError(String message) {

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

            JsonApi.postJsonChecked(requireActivity(), path, params, isGetApi, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The eBid and my-demand flags are passed on so parseResults handles the
                    // response the same way the request was built.
                    parseResults(response, isEbid, isMyDemand);
                }

                @Override
                public void onError(String message) {
                    ToastUtils.showToast(appContext, message);
                }
            });
        }
    }

    /*
     * Drives a bidding screen for stones inside MainActivity, choosing its toolbar, filter icons, back
     * handling and summary by whether the bid type is eBid, whether bidding is closed and whether the
     * demand tab is active. onViewCreated captures the hosting activity in the static appContext and
     * starts the eBid countdown and data loads. The S0 override then refreshes the icons from the
     * saved revised filter and registers local broadcast receivers that feed clicks from the list back
     * into this fragment. A nine-step showcase tour, an error dialog, back-press filter clearing and a
     * check of a typed bid against its listed discount complete the screen.
     */
    static LinearLayout bidInfoLayout;

    /**
     * Called again each time it runs, so every step here rebuilds the icon and visibility state
     * from the current flags rather than relying on what an earlier pass left.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) requireActivity()).getSupportActionBar().hide();

        // A non-empty saved revised filter means a filter is active, so the filter icon shows its
        // selected image; null and empty both count as no filter.
        String filterObject = PrefsStore.getRevisedFilterObject(appContext);
        if (filterObject != null && !filterObject.isEmpty()) {
            if(filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter_selected);
                clearFilterIcon.setVisibility(View.GONE);
            }
        } else {
            if (filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter);
            }

        }


        // eBid screens take over the back press and hide the bottom action bar; BidType2.valueOf
        // throws if no constant is named "eBid".
        if (bidType.equals(BidType2.valueOf("eBid"))) {
            ((MainActivity) requireActivity()).setBackPressHandler(this);
            bottomActions.setVisibility(View.GONE);
        }


        // All other bid types turn the back arrow mode off and show the bottom actions, so exactly
        // one of these two branches applies.
        if (!bidType.equals(BidType2.valueOf("eBid"))) {
            ((MainActivity) appContext).setBackArrowMode(false);
            bottomActions.setVisibility(View.VISIBLE);
        }


        // Connects the adapter's broadcast actions to this fragment's receivers; each action
        // string must match the one the sender uses, or the click is not delivered.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(viewReceiver, new IntentFilter("stoneDemandInfoClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(itemCheckReceiver, new IntentFilter("checkDemandClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("revisedFilterClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(discountDialogReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver, new IntentFilter("deleteViewRequest"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(discountReceiver, new IntentFilter("bidActionClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(bidReceiver, new IntentFilter("bidDeleteClick"));

        // Cancels any countdown still running so that two timers never update the timer text at
        // once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Closed bidding hides the filter and clear-filter icons, switches My Bids to its closed
        // image and hides the badge; open bidding shows them and picks the bidded or default image
        // from isBidded.
        if (isBidClosed) {
            /**
             * When bidding is closed, S0 copies bidPosition into bidCount.
             */
            bidCount = bidPosition;
            if (clearFilterIcon!=null) {
                clearFilterIcon.setVisibility(View.GONE);
            }
            if (filterIcon2!=null) {
                filterIcon2.setVisibility(View.GONE);
            }
            myBidIcon.setImageResource(R.drawable.ic_bidded_click);
            badgeLayout.setVisibility(View.GONE);
        } else {
            if(clearFilterIcon!=null) {
                clearFilterIcon.setVisibility(View.VISIBLE);
            }
            if (filterIcon2!=null) {
                filterIcon2.setVisibility(View.VISIBLE);

            }
            myBidIcon.setImageResource(isBidded ? R.drawable.ic_bidded : R.drawable.ic_mybid);
            badgeLayout.setVisibility(View.VISIBLE);
        }

        // Runs after the closed/open branch so that the demand tab's icon choice wins over it.
        if (isDemandTab) {
            clearFilterIcon.setVisibility(View.GONE);
            demandOnIcon.setVisibility(View.VISIBLE);
            filterIcon2.setVisibility(View.GONE);
        }
        fetchBidTerms();
        // Refreshes the summary of the rows shown, then stops the shimmer placeholder and hides it
        // once the screen state is settled. With no rows yet, onViewCreated's load is under way.
        if (!searchResults.isEmpty()) updateSummary();
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);

    }

    /**
     * Builds a guided tour that highlights, in order, clear filter, filter, timer, terms, confirm,
     * my bids, filterIcon, view request and close, each with a title, description and shared
     * styling.
     */
    void showTutorial() {

        // Both typefaces are loaded from the same font asset, so titles and body text share one
        // face.
        final Typeface frboldItalic = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        final Typeface frmediumItalic = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");


        // Steps are shown in the order they are added, so reordering these calls reorders the
        // tour; each target view must already be laid out for its highlight to land on it.
        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setTarget( clearFilterIcon) // Provide a located View instance
                        .setPrimaryText(appContext.getResources().getString( R.string.yourDemand))
                        .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                        .setSecondaryText( R.string.mydemand_des) // Prompt text
                        .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                        .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                        .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                        .setPromptBackground(new CirclePromptBackground())
                        .setPromptFocal(new CirclePromptFocal())
                        .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                        .setAutoDismiss(true)
                        .setAutoFinish(true)
                        .setAutoFinish(true)
                        .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                        .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));

        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget( filterIcon2) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.filterTitle))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.filter_crieteria) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));
        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget( timerText) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.Ends_in))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.timer) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));
        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget( termsText) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.terms))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.terms_desc) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));
        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(confirmIcon) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.instanconfirm))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.ic_desc) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));

        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(myBidIcon) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.myBidStone))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.your_bid) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));
        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(filterIcon) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.wishList))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.wishlist_desc) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));

        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(viewRequestIcon) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.viewReuest))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.vr_details) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));

        tutorialSequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(closeIcon) // Provide a located View instance
                .setPrimaryText(appContext.getResources().getString( R.string.Qualitycheck))
                .setPrimaryTextTypeface(frmediumItalic) // Prompt Title font
                .setSecondaryText( R.string.qc_details) // Prompt text
                .setSecondaryTextTypeface( frboldItalic)// Prompt text font
                .setPrimaryTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // Prompt Title text size
                .setSecondaryTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // Prompt Content text size
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setTextPadding(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0)) // Prompt circle color
                .setBackgroundColour(appContext.getResources().getColor( R.color.colorPrimary)));

        // Starts the tour after all nine steps are queued.
        tutorialSequence.show();

        // On completion the static isCaratMode is set and stoneAdapter.notifyDataSetChanged() is called.
        tutorialSequence.setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
            @Override
            public void onSequenceComplete() {
                isCaratMode = true;
                stoneAdapter.notifyDataSetChanged();
            }
        });
    }

    // Function to dismiss dialog
    public void dismissErrorDialog() {
        // Checks for null and for a showing dialog, so it can be called when no dialog was built
        // or after it has already closed.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Cancels the countdown here so it stops updating the timer text once this override runs.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) requireActivity()).getSupportActionBar().show();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }
    /**
     * Holds only the most recent dialog; each showErrorDialog call replaces the reference.
     */
    public Dialog errorDialog;


    /**
     * Builds a centred, non-cancelable dialog from the error_dialog layout with a transparent
     * background and a dim amount of 0.8, and closes it only from its OK text.
     */
    public void showErrorDialog(final Activity activity) {
        // Returns without building anything when there is no activity or it is finishing, because
        // a Dialog needs a live activity window.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        errorDialog = new Dialog(activity);
        errorDialog.setContentView(R.layout.error_dialog);
        // With cancel disabled, back and outside taps do not close the dialog, so the OK handler
        // below is its only way out.
        errorDialog.setCancelable(false);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = errorDialog.getWindow();
        WindowManager.LayoutParams dialogParams = window.getAttributes();
        dialogParams.gravity = Gravity.CENTER;
        dialogParams.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogParams.dimAmount = 0.8f;
        window.setAttributes(dialogParams);

        // Sizes the window to its content after the attributes are set, so the dialog wraps the
        // layout rather than filling the width.
        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        errorDialog.show();

        // The OK view is looked up after setContentView, which has already inflated the layout.
        TextView txtOk = errorDialog.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorDialog();
            }
        });

    }

    /**
     * Order matters: appContext is set first because the download service lookup and the rest of
     * this setup use it, and the eBid branch needs the views already bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appContext =requireActivity();

        DialogHelper.setAppLocale(requireActivity());

        // Registers for DownloadManager's download-complete broadcast on the activity context, so
        // downloadReceiver hears when downloads finish.
        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        initViews(view);

        bindClickListeners();

        updateSummary();

        setupRecyclerView();

        // Only eBid screens fetch bid status and start the countdown; bidType is null-checked
        // here, while S0 calls equals on it directly and needs it set by then.
        if(bidType!=null && bidType.equals(BidType2.valueOf("eBid"))) {



            // Open bidding fetches the user's bid status; closed bidding hides the clear-filter
            // icon and both menu items instead, so filterMenuItem and bidMenu must already be
            // assigned.
            if(!isBidClosed) {
                fetchMyBidStatus();
            }
            else {
                clearFilterIcon.setVisibility(View.GONE);
                filterMenuItem.setVisible(false);
                bidMenu.setVisible(false);
            }
            loadCountdown();
        }
        // Loads bid types, saves terms and logs the screen opening for every bid type, after the
        // eBid-only steps.
        loadBidTypes();
        saveTerms();
        sendUserData("User opened DAW");
    }


    /**
     * Returns null if Uri.parse throws, after printing the stack trace, so callers must handle a
     * null result.
     */
    protected Uri parseUri(String input) {
        Uri uri = null;
        try {
            uri = Uri.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Handle the back behaviour for fragment
     */
    @Override
    public void handleBack() {

        // With a saved filter, the first back press only clears it and reloads, keeping the user
        // on this screen; a second press with no filter leaves it.
        String filterObject = PrefsStore.getRevisedFilterObject(appContext);
        if (filterObject != null && !filterObject.isEmpty()) {
            // Stores an empty string, which both this method and S0 read as no active filter.
            PrefsStore.setRevisedFilterObject(appContext,"");
            if(filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter);
            }
            resetFilters();
            loadTerms();
        } else {
            if (filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter );
            }
            // Clears the static handler first, so this fragment is no longer the registered
            // handler when the activity handles the back press.
            MainActivity.backPressHandler =null;
            ((MainActivity)appContext).onBackPressed();
        }

    }




    /**
     * Turns the typed bid price into a discount percent against the item's gRap, shows it as a
     * hint, and enables Send only when that percent is at most the listed discount plus five
     * points.
     */
    void validateDiscount(List<Discount> discList, int pos, EditText txtDiscount, EditText percentEdt, TextView btnSend) {
        // -999 marks an empty field, kept apart from any parsed value.
        double discPer = -999;
        if (!txtDiscount.getText().toString().trim().isEmpty()) {
            String discount = txtDiscount.getText().toString().trim();
            // Text beginning with "." is replaced by "0" in both the field and the value parsed,
            // which gives a discount of 100.
            if(discount.startsWith(".")){
                discount = "0";
                txtDiscount.setText(discount);
            }

            // Parses the trimmed text from the field as a double.
            discPer = Double.parseDouble(discount);
        }
        if (discPer != -999) {
            // Example: gRap 1000 and a typed 850 give 0.85, then 100 - 85 = 15, shown as hint
            // "15.00".
            double discount = discPer / discList.get(pos).getgRap();
            discount = 100 - (discount * 100);
            percentEdt.setHint(String.valueOf(priceFormat2.format(discount)));
            // With a listed discount of "8" the limit is 13, so 15 keeps focus on the field and
            // falls through to disable Send; with "12" the limit is 17 and Send is enabled.
            if (discount > Double.parseDouble(discList.get(pos).getDiscount()) + 5) {
                txtDiscount.requestFocus();
            } else {
                // Within the limit the error is cleared and Send enabled, and the early return
                // skips the disabling at the end.
                txtDiscount.setError(null);
                btnSend.setEnabled(true);
                btnSend.setClickable(true);
                return;
            }

        } else {
            // An empty field clears the error and hint, then falls through so Send stays disabled
            // until a value is typed.
            txtDiscount.setError(null);
            percentEdt.setHint("");
        }
        // Reached when the discount is over the limit or the field is empty, and leaves Send
        // unusable in both cases.
        btnSend.setEnabled(false);
        btnSend.setClickable(false);

    }

    /*
     * Holds the state of a bid-results screen: the loaded search results, the bid list, discounts and
     * a set of running totals shown in text views. ResetTask shows a progress dialog and waits 600 ms
     * on a background thread. It then posts a Runnable to the UI thread that deselects and clears
     * every result, rebuilds the list's layout manager, zeroes the counters and totals, resets the
     * labels and reloads page zero. The static appContext is cast to AppCompatActivity there, so it
     * must hold such an activity before the task runs.
     */

    // Clears the current selection and all totals, then reloads the first page
    private class ResetTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The 600 ms pause runs on the background thread. All view and list changes after
                // it are posted to the UI thread, because views must only be touched there.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The progress dialog is shown again here and dismissed at the end of this
                        // block; onPostExecute also dismisses it.
                        DialogHelper.showProgressDialog(requireActivity());
                        // Selection flags are cleared on each row before the list is emptied. The
                        // adapter call after it gets the range 0 to the old size, so it must run
                        // before clear().
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                        }
                        stoneAdapter.notifyItemRangeRemoved(0, searchResults.size());
                        searchResults.clear();
                        discounts.clear();

                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();
                        // A new LinearLayoutManager replaces the old one, and the field is updated
                        // so later code uses the new instance.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);

                        pageIndex2 = 0;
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
                        remainingAmount = 0;
                        finalAmount = 0;
                        adjustedTotal = 0;
                        discountTotal = 0;
                        discountAmount = 0;
                        avgDiscount2 = 0;
                        avgRate = 0;
                        discountLabel.setText("0");
                        avgLabel.setText("0");
                        itemCountText.setText(String.valueOf(itemCount));
                        totalWeightText.setText("0");
                        totalDiscountText.setText("0");
                        amountTotalText.setText("0");
                        pricePerCaratText.setText("0");
                        averageDiscountText.setText("0");
                        adjustAmount = 0;
                        cgstAmount = 0;
                        averageDiscount2 = 0;
                        amountText.setText("$0");
                        discountPercentText.setText("0%");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        wvdValue.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingValue.setText("$0");
                        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        // Only for eBid, and only when bidType is non-null, is the adapter
                        // detached and dropped, so the next eBid load needs a new adapter.
                        if (bidType != null && bidType.equals(BidType2.valueOf("eBid"))) {
                            recyclerView.setAdapter(null);
                            stoneAdapter = null;
                        }

                        // isBidClosed is cleared before any reload, so the loads below never run
                        // in closed mode.
                        isBidClosed = false;
                        // Each true flag makes its own loadSearchResults call for page 0, so two
                        // true flags mean two calls. With no flag set, the list stays empty.
                        if (isRevisedPriceFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isTwinStoneFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isSoldFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isNewArrivalFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (hasFilterP) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }

                        // Dismissed at the end of the UI block; an exception skips this and
                        // reaches only the print in the catch.
                        DialogHelper.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogHelper.dismissProgressDialog();

        }

    }


    // Clears the current selection and all totals, then reloads the first page
    private class ClearCartTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());
        }
        @Override
        protected void  onPostExecute(Void result)
        {
            super.onPostExecute(result);
            DialogHelper.dismissProgressDialog();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The pause runs off the UI thread, so the dialog shown in onPreExecute stays up
                // before the reset work is posted.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Everything below touches views and the adapter, hence the UI-thread post; an
                    // exception is printed and skips the remaining steps, including the dialog
                    // dismissal at the end.
                    try{
                        DialogHelper.showProgressDialog(requireActivity());

                        // Flags are cleared on the result objects before the list is emptied, so
                        // anything still holding these objects sees them unselected.
                        for (int i=0; i<searchResults.size(); i++){
                            searchResults.get(i).setSelected(false);
                        }
                        // Guarded so the adapter call is skipped when there are no results; with
                        // five results it is called as notifyItemRangeRemoved(0, 5).
                        if (searchResults.size()!=0){
                            stoneAdapter.notifyItemRangeRemoved(0, searchResults.size());
                        }
                        searchResults.clear();
                        discounts.clear();
                        // bidResults gets a new list instead of being cleared, so an earlier
                        // reference to the old list keeps its contents.
                        bidResults = new ArrayList<>();
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();
                        // A fresh LinearLayoutManager is installed after the views are removed, so
                        // the list is laid out from scratch.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);


                        // Page index returns to 0 so the reload below requests the first page.
                        pageIndex2 = 0;
                        itemCount = 0;
                        discountPercent = 0.00;
                        goldWeight = 0.00;
                        grossWeight = 0.00;
                        /**
                         * finalAmount2 sums carat times gRap, and adjustAmount sums amounts after the bid-term and
                         * view-request reductions, for all checked stones.
                         *
                         * Base of the blind adjusted percentage in the discount breakout.
                         */
                        finalAmount2 = 0.00;
                        averageDiscount = 0.00;
                        /**
                         * Base for the eligible WVD amount in the WVD breakout. When it is exactly 0, that breakout
                         * zeroes the six fields below before computing.
                         */
                        adjustAmount = 0.00;
                        cgstAmount = 0.00;
                        averageDiscount2 = 0.00;
                        totalValue = 0.00;
                        bidCount = 0;
                        resultIdCounter = 0;
                        remainingAmount = 0.00;
                        finalAmount = 0.00;
                        adjustedTotal = 0.00;
                        discountTotal = 0.00;
                        discountAmount = 0.00;
                        avgDiscount2 = 0.00;
                        avgRate = 0.00;

                        // Labels are set to literal text rather than from the zeroed fields,
                        // except the item count, which shows itemCount (now 0).
                        discountLabel.setText("0");
                        avgLabel.setText("0");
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
                        amountText.setText("$0");
                        discountPercentText.setText("0%");

                        // Only for eBid is the adapter detached and dropped, so stoneAdapter is
                        // null when the reload starts; other types keep the existing adapter.
                        if(null!=bidType && bidType.equals(BidType2.valueOf("eBid"))){
                            recyclerView.setAdapter(null);
                            stoneAdapter = null;
                        }

                        // A closed bid reloads through fetchBidPage, an open one through
                        // loadStones; both get page 0 and the same flags.
                        if (isBidClosed)
                            fetchBidPage(pageIndex2, true, isBidClosed, false);
                        else
                            loadStones(pageIndex2, true, isBidClosed, false);

                        DialogHelper.dismissProgressDialog();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            return null;
        }
    }
    /**
     * Not touched by ResetTask, so ids collected here survive a reset.
     */
    ArrayList<Long> idList = new ArrayList<>();

    /*
     * Handles every tap on the stone bidding screen through one onClick that switches on the view id.
     * Some cases toggle one of five list filters that exclude each other. Some rebuild the stone list
     * in a bid or demand mode, and some show popups that break down discount and WVD figures. Most
     * batch actions turn the selected discounts list into a JSON payload and pass it to a dialog or
     * another screen. A broadcast receiver passes item check changes to updateItemSelection. State
     * lives in instance fields (selection, filter flags, paging, totals) and in static views and a
     * static context, which onClick dereferences directly, so they must be assigned before the first
     * click.
     */

    @Override
    public void onClick(View v) {
        // Each case matches one view id; ids that share a case, such as termtitleup and
        // txtSelectedTermView, behave identically.
        switch (v.getId()) {
            case R.id.termtitleup:
            case R.id.txtSelectedTermView:
                // With no selected terms the tap does nothing.
                if (currentBidTerms != null) {
                    String selected = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + currentBidTerms.getSaleTYPE();
                    // The popup is anchored to the tapped view, placed at the top and cancelable,
                    // and the reference is kept in pollTask.
                    pollTask = new PopupDialog.Builder(appContext)
                            .anchor(v)
                            .text(selected)
                            .gravity(Gravity.TOP)
                            .dismissOnOutsideTouch(true)
                            .setFocusable(false)
                            .build();
                    pollTask.show();
                }
                break;
            case R.id.txtTerms:
            case R.id.imgeditterm:
                showBidTermsDialog();
                break;
            case R.id.imglockTerm:
                // Both lock icons show the same term lock message, anchored to a fixed icon
                // (certificateIcon here, cartIcon2 for imglockTermup) rather than to the tapped
                // view.
                new PopupDialog.Builder(appContext).anchor(certificateIcon)
                        .text(appContext.getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .setFocusable(false)
                        .build().show();
                break;
            case R.id.imglockTermup:
                new PopupDialog.Builder(appContext).anchor(cartIcon2)
                        .text(appContext.getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .setFocusable(false)
                        .build().show();
                break;
            case R.id.imgMore:
                PopupMenu popup = new PopupMenu(appContext, searchIcon); // searchIcon is anchor view
                popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
                Menu menu = popup.getMenu();
                menu.findItem(R.id.action_add_view_request);
                // Each menu action checks connectivity and the selection when the item is tapped,
                // not when the menu opens.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_short_hold:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    // Scroll bookkeeping is zeroed before the hold call, the same
                                    // as the imgAlvoRio button does.
                                    scrollOffset = 0;
                                    lastVisibleItem = 0;
                                    addSelectedToHold();
                                } else {
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.action_confirm:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        // The confirm payload carries userId, percent and
                                        // doubleValue from the current totals, plus one entry per
                                        // selected stone.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId", userId);
                                            // total is only sent together with flag true, once
                                            // isFirstLoad is false. On the first load the payload
                                            // carries flag false and no total.
                                            if (!isFirstLoad) {
                                                jsonObject.put("total", avgDiscount2);
                                                jsonObject.put("flag", true);
                                            } else {
                                                jsonObject.put("flag", false);
                                            }
                                            jsonObject.put("percent", remainingAmount);
                                            jsonObject.put("doubleValue", adjustedTotal);
                                            JSONArray jsonArray = new JSONArray();
                                            // One object per selected stone pairs pktMasterId with
                                            // its discount. Two selected stones give a
                                            // listOfJsonObject of two {pktMasterId, discount}
                                            // objects.
                                            for (int i = 0; i < discounts.size(); i++) {
                                                JSONObject jObj = new JSONObject();
                                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                                jObj.put("discount", discounts.get(i).getDiscount());
                                                jsonArray.put(jObj);
                                            }
                                            // discounts is non-empty on this path, so the list key
                                            // is always added.
                                            if (jsonArray.length() > 0) {
                                                jsonObject.put("listOfJsonObject", jsonArray);
                                            }
                                            // The whole payload is serialised and passed through
                                            // UiUtils.encryptAes. The returned string becomes
                                            // encData, the only field of the object given to
                                            // showConfirmDialog.
                                            String enc = UiUtils.encryptAes(jsonObject.toString());
                                            JSONObject encObj = new JSONObject();
                                            try {
                                                encObj.put("encData", enc);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            showConfirmDialog(encObj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_vid_download:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        // Video download allows one to five selected stones; six
                                        // or more get the maxsizeVideo snackbar instead.
                                        if (discounts.size() <= 5) {
                                            // Runtime permission requests apply from API level 23;
                                            // below that the download dialog opens directly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(requireActivity());
                                                // When a permission is missing, this tap only
                                                // requests it and does not call showDownloadDialog,
                                                // so the user has to tap again after granting.
                                                if (!permissionHelper.hasAllPermissions()) {
                                                    permissionHelper.setActivity(requireActivity());
                                                    permissionHelper.checkAndRequestPermissions();
                                                } else {
                                                    showDownloadDialog();
                                                }
                                            } else {
                                                showDownloadDialog();
                                            }
                                        } else {
                                            Snackbar.make(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_excel:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId", userId);
                                            // Unlike the other payloads, this one lists bare
                                            // pktMasterId values under listOfStrings rather than
                                            // objects, and goes to submitWishList.
                                            JSONArray jsonArray = new JSONArray();
                                            for (int i = 0; i < discounts.size(); i++) {
                                                jsonArray.put(discounts.get(i).getPktMasterId());
                                            }
                                            if (jsonArray.length() > 0) {
                                                jsonObject.put("listOfStrings", jsonArray);
                                            }
                                            submitWishList(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_add_view_request:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId", userId);
                                            // Same payload shape as imgViewRequest, but sent
                                            // straight to showEbidDialog without the lab stone
                                            // check.
                                            JSONArray jsonArray = new JSONArray();
                                            for (int i = 0; i < discounts.size(); i++) {
                                                JSONObject jObj = new JSONObject();
                                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                                jsonArray.put(jObj);
                                            }
                                            if (jsonArray.length() > 0) {
                                                jsonObject.put("listOfJsonObject", jsonArray);
                                            }
                                            showEbidDialog(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                        }
                        // Returning false reports the menu click to PopupMenu as not consumed.
                        return false;
                    }
                });

                popup.show();
                break;
            case R.id.btn_Ebid:
                // Switches to the bid list. Both result lists are replaced, the adapter gets the
                // same empty list to clear the screen, and the reload uses the current page index
                // and isBidClosed.
                bidResults = new ArrayList<>();
                List<SearchResult> tempList = new ArrayList<>();
                searchResults = tempList;
                stoneAdapter.setItems(tempList);
                stoneAdapter = null;
                loadSearchResults(pageIndex2, false, isBidClosed, false);
                cancelButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_mydemand:
                // Counterpart of btn_Ebid for the demand list: the same clearing, then
                // loadSearchResults with true, false, true, with cancel shown instead of submit.
                bidResults = new ArrayList<>();
                List<SearchResult> tempList1 = new ArrayList<>();
                searchResults = tempList1;
                stoneAdapter.setItems(tempList1);
                loadSearchResults(pageIndex2, true, false, true);
                cancelButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                break;
            case R.id.txtArrival:
                hasFilterP = false;
                isSoldFilter = false;
                isRevisedPriceFilter = false;
                isTwinStoneFilter = false;
                // A tap on an inactive filter turns it on and reloads through ResetTask. A tap on
                // the active filter turns it off and restores the unfiltered list with
                // resetFilters.
                if (!isNewArrivalFilter) {
                    isNewArrivalFilter = true;
                    new ResetTask().execute();
                } else {
                    isNewArrivalFilter = false;
                    resetFilters();
                }
                break;
            case R.id.txtRevised:
                hasFilterP = false;
                isSoldFilter = false;
                isNewArrivalFilter = false;
                isTwinStoneFilter = false;
                // Same toggle as the arrival filter, for revised prices.
                if (!isRevisedPriceFilter) {
                    isRevisedPriceFilter = true;
                    new ResetTask().execute();
                } else {
                    isRevisedPriceFilter = false;
                    resetFilters();
                }
                break;
            case R.id.imgDelete:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        // Delete works on request ids, not stone ids: each entry is {id:
                        // requestId}, and the payload has no userId.
                        JSONObject jsonObject = new JSONObject();

                        try {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject jObj = new JSONObject();
                                jObj.put("id", discounts.get(i).getRequestId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            showDeleteDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        // This loop keeps going after a lab stone is found, because every id is
                        // still needed for the payload.
                        boolean scrapFound = false;
                        try {
                            jsonObject.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    scrapFound = true;
                                }
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            // Any lab stone sends the flow through the lab alert with the
                            // addToCart action and the built payload; otherwise the add-to-cart
                            // dialog gets the payload directly.
                            if (scrapFound)
                                showLabAlertDialog("addToCart", jsonObject, new ArrayList<>());
                            else
                                showAddCartDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {

                        boolean scrapFound = false;
                        // This loop stops at the first lab stone, since no payload is built here.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                scrapFound = true;
                                break;
                            }
                        }
                        if (scrapFound)
                            showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                        else {
                            // The offer screen receives whether the mode is eBid, the discounts
                            // list itself and bidCount. It is opened through the host
                            // MainActivity, tagged with the fragment's class name.
                            Fragment fragment = new OfferDiscountFragment2(bidType.equals(BidType2.valueOf("eBid")), discounts, bidCount);
                            String tag = OfferDiscountFragment2.class.getName();
                            ((MainActivity) appContext).openFragment(fragment, tag, true);
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgInstantConfirm:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        // Any exception while building this payload is caught and ignored, and
                        // then the instant bid dialog does not open.
                        try {

                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);

                            }
                            // Here userId is added after the list, and the list key is set without
                            // a length check because the selection is non-empty.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userId", userId);
                            jsonObject.put("listOfJsonObject", jsonArray);
                            showInstantBidDialog(jsonObject);
                        } catch (Exception ignored) {
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtTwin:
                hasFilterP = false;
                isSoldFilter = false;
                isNewArrivalFilter = false;
                isRevisedPriceFilter = false;
                // Same toggle as the arrival filter, for twin stones.
                if (!isTwinStoneFilter) {
                    isTwinStoneFilter = true;
                    new ResetTask().execute();
                } else {
                    isTwinStoneFilter = false;
                    resetFilters();
                }
                break;
            case R.id.txtSold:
                hasFilterP = false;
                isNewArrivalFilter = false;
                isRevisedPriceFilter = false;
                isTwinStoneFilter = false;
                // Same toggle as the arrival filter, for sold stones.
                if (!isSoldFilter) {
                    isSoldFilter = true;
                    new ResetTask().execute();
                } else {
                    isSoldFilter = false;
                    resetFilters();
                }
                break;
            case R.id.txtisInView:
                // This filter also hides bidIcon while it is active and shows it again when turned
                // off.
                bidIcon.setVisibility(View.GONE);
                isNewArrivalFilter = false;
                isRevisedPriceFilter = false;
                isTwinStoneFilter = false;
                isSoldFilter = false;
                if (!hasFilterP) {
                    hasFilterP = true;
                    new ResetTask().execute();
                } else {
                    hasFilterP = false;
                    bidIcon.setVisibility(View.VISIBLE);
                    resetFilters();
                }
                break;
            case R.id.iv_filter:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    // Opening the filter sheet sets hasDiscountChange, shows the clear-filter
                    // icon, hides the demand-on icon and reloads terms before the sheet appears.
                    hasDiscountChange = true;

                    clearFilterIcon.setVisibility(View.VISIBLE);
                    demandOnIcon.setVisibility(View.GONE);
                    loadTerms();
                    boolean isEbid = bidType.equals(BidType2.valueOf("eBid"));
                    // The only argument the sheet receives is the isEbid flag.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEbid", isEbid);
                    DiamondFilterSheet sheetFragment = new DiamondFilterSheet();
                    sheetFragment.setArguments(bundle);
                    FragmentManager fm = getParentFragmentManager();
                    sheetFragment.show(fm, sheetFragment.getTag());
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.txtTitleTotalDiscount:
                // The discount breakout is skipped entirely in eBid mode.
                if (!bidType.equals(BidType2.valueOf("eBid"))) {
                    // Terms benefit percent parsed from the selected terms' value; it is 0 when no
                    // terms are selected or the value is null.
                    double percent = currentBidTerms != null && currentBidTerms.getSaleTYPEVALUE() != null
                            ? Double.parseDouble(currentBidTerms.getSaleTYPEVALUE())
                            : 0;

                    // averageRate is rounded to two decimals through priceFormat before the
                    // percentage below uses it.
                    double totalDiscount = Double.valueOf(priceFormat.format(averageRate));
                    // Gives the percentage by which the rounded total falls short of finalAmount2:
                    // 1000 and 950 give (50 / 1000) * 100 = 5.0. When both are 0 the division is
                    // 0/0 and yields NaN, which the next check turns into 0.
                    double finalDiscount = ((finalAmount2 - totalDiscount) / finalAmount2) * 100.0;
                    if (Double.isNaN(finalDiscount))
                        finalDiscount = 0;

                    String message = appContext.getResources().getString(R.string.discountBreakout) + "\n";

                    // Lines use two decimals through String.format, which follows the default
                    // locale. The WVD line prints maxWeight unformatted.
                    message = message + ("\n" + appContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", avgDiscount));
                    message = message + ("\n" + appContext.getResources().getString(R.string.discTitle) + String.format("%.2f", discountPercent) + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", finalDiscount) + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.termsBenifit) + String.format("%.2f", percent) + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.wvdTitle) + maxWeight + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", averageDiscount2) + "%");
                    discountDialog = new PopupDialog.Builder(appContext)
                            .anchor(cutText)
                            .text(message)
                            .gravity(Gravity.TOP)
                            .dismissOnOutsideTouch(true)
                            .setFocusable(false)
                            .build();
                    discountDialog.show();
                }
                break;
            case R.id.imgWvdBrekOut:
                // Without an adjustment amount the breakout shows zero values
                if (adjustAmount == 0) {
                    maxWeight = 0;
                    minRapPrice = 0;
                    maxRapPrice = 0;
                    bidCarat = 0;
                    discountPercent2 = 0;
                    lowestDiscount = 0;
                }
                // Eligible WVD is the slab percent of adjustAmount, and the additional amount is
                // what remains of maxRapPrice. For example, adjustAmount 10000 with minRapPrice 2
                // gives 200, and a maxRapPrice of 500 leaves 300.
                double calAmount = (adjustAmount * (minRapPrice / 100));
                double remAmount = (maxRapPrice - Math.abs(calAmount));
                String wvdDetails = appContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                wvdDetails += "\n" + appContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", lowestDiscount);
                wvdDetails += "\n" + appContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", minRapPrice) + "%";
                wvdDetails += "\n" + appContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", calAmount);
                // remAmount is printed as an absolute value, so a maxRapPrice smaller than
                // calAmount still shows as a positive figure.
                wvdDetails += "\n" + appContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(remAmount));
                // Total WVD prints maxRapPrice unformatted, while the WVD percent on the next line
                // uses four decimals.
                wvdDetails += "\n" + appContext.getResources().getString(R.string.totalWvd) + " $" + maxRapPrice;
                wvdDetails += "\n" + appContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", maxWeight) + "%";
                loadTask = new PopupDialog.Builder(appContext)
                        .anchor(accountIcon)
                        .text(wvdDetails)
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .setFocusable(false)
                        .build();
                loadTask.show();
                break;
            case R.id.imgqc:
                // The QC check has no connectivity test and only requires a selection.
                if (discounts.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        JSONArray names = new JSONArray();
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject jObj = new JSONObject();
                            jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                            // Serial numbers are gathered alongside the ids for the note. With
                            // string serials S1 and S2 the note reads StoneID :["S1","S2"]  Added
                            // in QC check, using JSONArray's text form.
                            names.put(discounts.get(i).getSerialNo());
                            jsonArray.put(jObj);
                        }
                        // sendUserData runs before confirmQualityCheck is shown, whatever the user
                        // then chooses in that dialog.
                        sendUserData("StoneID :" + names + "  Added in QC check");
                        if (jsonArray.length() > 0) {
                            jsonObject.put("listOfJsonObject", jsonArray);
                            DialogHelper.confirmQualityCheck(requireActivity(), jsonObject);
                        } else
                            Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isScrapFound = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab())
                                    isScrapFound = true;
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            // With a lab stone, both the payload and the selection go to the lab
                            // alert under addToWishList. Otherwise showWishlistDialog receives
                            // only the selection, and the built payload is not used.
                            if (isScrapFound) {
                                showLabAlertDialog("addToWishList", jsonObject, discounts);
                            } else
                                showWishlistDialog(discounts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgViewRequest:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isScrapFound = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isScrapFound = true;
                                }
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            // A lab stone in the selection shows the view requirement dialog
                            // instead of sending the view request.
                            if (isScrapFound)
                                showViewRequirementDialog();
                            else
                                showEbidDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgViewMyBid:
                // Turning the my-bid view on hides the badge and filter icons, sets isBidClosed,
                // keeps the list visible, reloads through ClearCartTask and shows the clicked
                // icon.
                if (!isBidClosed) {
                    badgeLayout.setVisibility(View.GONE);
                    clearFilterIcon.setVisibility(View.GONE);
                    filterIcon2.setVisibility(View.GONE);
                    isBidClosed = true;
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    new ClearCartTask().execute();
                    myBidIcon.setImageResource(R.drawable.ic_bidded_click);
                    demandOnIcon.setVisibility(View.GONE);
                } else {
                    badgeLayout.setVisibility(View.VISIBLE);
                    clearFilterIcon.setVisibility(View.VISIBLE);
                    filterIcon2.setVisibility(View.VISIBLE);
                    isBidClosed = false;
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    resetFilters();
                    if (isBidded)
                        myBidIcon.setImageResource(R.drawable.ic_bidded);
                    else
                        myBidIcon.setImageResource(R.drawable.ic_mybid);
                }
                break;
            case R.id.iv_mydemand:
                // Bidded stones load only when bidCount is positive. The lists are cleared,
                // loadStones starts at page 0, the list is marked locked and only the demand-on
                // icon stays visible.
                if (bidCount > 0) {
                    bidResults = new ArrayList<>();
                    List<SearchResult> tempList11 = new ArrayList<>();
                    searchResults = tempList11;
                    stoneAdapter.setItems(tempList11);
                    loadStones(0, true, false, true);
                    isBidLocked = true;
                    clearFilterIcon.setVisibility(View.GONE);
                    demandOnIcon.setVisibility(View.VISIBLE);
                    filterIcon2.setVisibility(View.GONE);
                } else {
                    ToastUtils.showToast(appContext, "No Bided stones Available");
                }
                break;
            case R.id.iv_mydemand_red:
                // Leaves bidded-stone mode. Paging returns to page 0 with 50 rows, the lists are
                // cleared and the lock is lifted; what reloads depends on whether the my-bid view
                // is on.
                pageIndex2 = 0;
                pageSize = 50;
                bidResults = new ArrayList<>();
                List<SearchResult> tempList2 = new ArrayList<>();
                searchResults = tempList2;
                stoneAdapter.setItems(tempList2);
                stoneAdapter = null;
                /**
                 * Set after iv_mydemand loads bidded stones and cleared by iv_mydemand_red.
                 */
                isBidLocked = false;
                // With the my-bid view on, the demand tab is marked and ClearCartTask reloads.
                // Otherwise terms and the unfiltered list are reloaded.
                if (isBidClosed) {
                    isDemandTab = true;
                    clearFilterIcon.setVisibility(View.VISIBLE);
                    filterIcon2.setVisibility(View.GONE);
                    demandOnIcon.setVisibility(View.GONE);
                    new ClearCartTask().execute();
                } else {
                    isDemandTab = false;
                    clearFilterIcon.setVisibility(View.GONE);
                    filterIcon2.setVisibility(View.VISIBLE);
                    demandOnIcon.setVisibility(View.GONE);

                    loadTerms();
                    resetFilters();
                }
                break;
            case R.id.iv_back_button:
                // Delegates to the host activity's back press.
                requireActivity().onBackPressed();
                break;
            case R.id.iv_settings:
                // The settings dialog receives this fragment and the current bidFeeEnabled value.
                DialogFragment dialog = new FperSettingDialog(this, bidFeeEnabled);
                FragmentManager fm = ((AppCompatActivity) requireActivity()).getSupportFragmentManager();
                dialog.show(fm, dialog.getTag());
                break;
            case R.id.imgAlvoRio:
                // Same path as the short hold menu action.
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    scrollOffset = 0;
                    lastVisibleItem = 0;
                    addSelectedToHold();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgWVDInfo:
                // The tooltip needs at least one volume discount range and anchors to backIcon.
                if (discountRanges.size() > 0) {
                    showVolumeDiscountTooltip(backIcon);
                }
                break;
        }


    }

    /*
     * Drives a stone bid list screen. It fetches the user's bid terms and flags from
     * ApiUrls.getEBidTermsUserUrl through JsonApi, then resets running totals and summary labels and
     * restarts loading from page 0 via loadSearchResults. loadTermsAndFlags reads the terms and the
     * fee flag, and when that flag is present it calls loadTerms on the same URL; loadTerms also
     * updates the demand icons and the bid count. The two AsyncTask subclasses wait briefly off the
     * main thread, then clear lists, counters and labels on the UI thread: ResetTask reloads for the
     * active filters, and BidLoadTask parses a response it was given. Many views and flags are static,
     * so every instance of the class shares them.
     */

    @Override
    public void onCreate(Bundle bundle) {
        // The super call runs before the shared context is captured, and appContext is set on
        // every call, so a later instance replaces an earlier one.
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        appContext = requireActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column and empty-state labels are read again from resources, so they match the resources
        // in effect after the configuration change.
        colorText.setText(appContext.getResources().getString(R.string.no));
        clarityText.setText(appContext.getResources().getString(R.string.t_cts));
        cutText.setText(appContext.getResources().getString(R.string.disc));
        polishText.setText(appContext.getResources().getString(R.string.rapRate));
        priceLabel.setText(appContext.getResources().getString(R.string.price_cts));
        fluorescenceText.setText(appContext.getResources().getString(R.string.totalTilte));
        emptyText.setText(appContext.getResources().getString(R.string.stone_not_found));
        // Every total, counter and list is cleared before the reload, so totals summed from the
        // next load start from zero rather than adding to old values.
        itemCount = 0;
        discountPercent = 0;
        goldWeight = 0;
        grossWeight = 0;
        averageRate = 0;
        finalAmount2 = 0;
        averageDiscount = 0;
        totalValue = 0;
        itemCountText.setText(String.valueOf(0));
        totalWeightText.setText(String.valueOf(0));
        totalDiscountText.setText(String.valueOf(0));
        amountTotalText.setText(String.valueOf(0));
        pricePerCaratText.setText(String.valueOf(0));
        averageDiscountText.setText(String.valueOf(0));
        resultIdCounter = 0;
        searchResults.clear();
        searchResults2.clear();
        discounts.clear();
        bidResults.clear();
        isBidClosed = false;
        bidCount = 0;
        pageIndex2 = 0;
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
        // Amount fields show a literal "$0", while the count and weight fields above show a plain
        // "0".
        amountText.setText("$0");
        discountPercentText.setText("0%");
        summaryLayout.setVisibility(View.GONE);
        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        wvdValue.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingValue.setText("$0");
        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");

        // Restarts loading from page 0 with the bid-closed flag that was just reset to false.
        loadSearchResults(pageIndex2, false, isBidClosed, false);
        // BidType2.valueOf("eBid") resolves the enum constant by name. Only types other than eBid
        // get the pagination listener, so an eBid list loads once and never pages on scroll.
        if (!bidType.equals(BidType2.valueOf("eBid"))) {
            recyclerView. clearOnScrollListeners();
            // The listener's onLoadMore triggers loadNextPage; the hide and show hooks do nothing.
            recyclerView. addOnScrollListener(new PaginationListener() {
                @Override
                public void onHide() {
                }

                @Override
                public void onLoadMore() {
                    loadNextPage();
                }

                @Override
                public void onShow() {
                }
            });
        }
        // The superclass is notified only after all fields are reset and the reload has been
        // started.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the terms, the fee flag, the demand flag and the bid count for the current userId, and
     * applies each to fields and views. It is reached either directly or from loadTermsAndFlags
     * once the fee flag has been read.
     */
    public void loadTerms() {
        String url = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject data = new JSONObject();
        // The request body is an empty JSONObject; the user is identified only by the userId
        // appended to the URL.
        JsonApi.getJson(requireActivity(), url, data, true, new ResponseCallback() {

            @Override
            public void onError(String error) {
                // On failure only isAllSelected changes; terms, icons and counts keep their
                // previous values.
                isAllSelected = false;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException if status is missing, and the catch below only
                    // prints it, so such a response changes nothing.
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            if (dataObject.has("terms")) {
                                if (!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if (dataObject.has("termsDays")) {
                                if (!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            // Both values must be non-empty to set isAllSelected; one empty value
                            // leaves the flag at its earlier state.
                            if (!bidTerms.isEmpty() && !bidTermsDays.isEmpty()) {
                                isAllSelected = true;
                            }
                            // The drawable is switched only when availableIcon exists;
                            // bidFeeEnabled is updated either way.
                            if (dataObject.has("isBidFper")) {
                                if (!dataObject.isNull("isBidFper")) {
                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if (bidFeeEnabled) {
                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings_red);
                                        }

                                    } else {

                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings);
                                        }
                                    }
                                }
                            }
                            if (dataObject.has("isMyDemand")) {
                                if (!dataObject.isNull("isMyDemand")) {
                                    isBidMode = dataObject.getBoolean("isMyDemand");

                                    // With demand on, the demand tab shows demandOnIcon and other
                                    // tabs show clearFilterIcon; with demand off, only
                                    // clearFilterIcon is hidden and demandOnIcon keeps its state.
                                    if (isBidMode) {
                                        if (isDemandTab) {
                                            clearFilterIcon.setVisibility(View.GONE);
                                            demandOnIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            clearFilterIcon.setVisibility(View.VISIBLE);
                                            demandOnIcon.setVisibility(View.GONE);
                                        }
                                    } else {
                                        clearFilterIcon.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // A closed bid or the demand tab takes priority, so in that case the
                            // ebidCnt count from this response is not applied.
                            if (isBidClosed || isDemandTab) {

                                // The label is the yourDemand string followed by the current count
                                // in brackets; for example, bidCount 5 gives the string followed
                                // by " (5)".
                                if (isDemandTab) {
                                    demandLabel.setText(appContext.getResources()
                                            .getString(R.string.yourDemand) + " (" + bidCount + ")");
                                } else {
                                    clearFilterIcon.setVisibility(View.GONE);
                                    filterIcon2.setVisibility(View.GONE);
                                }
                            } else {
                                // The count is applied only with no active filter: both the saved
                                // revised filter and the string form of cachedJson must be null or
                                // empty.
                                String revisedFilter = PrefsStore.getRevisedFilterObject(appContext);
                                String filterNormalB = "";
                                if (cachedJson != null)
                                    filterNormalB = cachedJson.toString();

                                if ((revisedFilter == null || revisedFilter.isEmpty()) && (filterNormalB == null || filterNormalB.isEmpty())) {
                                    if (dataObject.has("ebidCnt")) {
                                        if (!dataObject.isNull("ebidCnt")) {
                                            // ebidCnt is read as a string and parsed to an int,
                                            // and updateTabTitle then runs with the new bidCount.
                                            bidCount = Integer.parseInt(dataObject.getString("ebidCnt"));
                                            updateTabTitle();
                                        }
                                    }
                                }
                            }

                            // Shows terms and days joined by a hyphen; for example, terms "X" and
                            // days "30" give "X-30".
                            termsText.setText(bidTerms + "-" + bidTermsDays);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Performs the same request and the same handling of terms and the fee flag as loadTerms, but
     * not the demand or count handling. Those happen only when it goes on to call loadTerms.
     */
    public void loadTermsAndFlags() {
        String url = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject data = new JSONObject();
        JsonApi.getJson(requireActivity(), url, data, true, new ResponseCallback() {

            @Override
            public void onError(String error) {
                isAllSelected = false;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            if (dataObject.has("terms")) {
                                if (!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if (dataObject.has("termsDays")) {
                                if (!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            if (!bidTerms.isEmpty() && !bidTermsDays.isEmpty()) {
                                isAllSelected = true;
                            }
                            if (dataObject.has("isBidFper")) {
                                if (!dataObject.isNull("isBidFper")) {
                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if (bidFeeEnabled) {
                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings_red);
                                        }

                                    } else {

                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings);
                                        }
                                    }
                                    // Reached only when isBidFper is present and non-null, so a
                                    // response without it never triggers the second request or the
                                    // demand and count updates.
                                    loadTerms();
                                }
                            }

                            // Runs after loadTerms has been started but before its response
                            // arrives, so the text shows the values from this response.
                            termsText.setText(bidTerms + "-" + bidTermsDays);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the discount typed for the row at selectedPos, shows the resulting rate as a hint in
     * edittext, and enables offer only while the discount stays within 5 points above that row's
     * listed discount.
     */
    void validateDiscount2(List<Discount> discounts, int selectedPos, EditText edittext, EditText discount, TextView offer) {

        // -999 marks an empty discount field
        double enteredDiscount = -999;

        // Input is trimmed first, so a field holding only spaces counts as empty and keeps the
        // -999 marker.
        if (!discount.getText().toString().trim().isEmpty()) {
            String strDisc = discount.getText().toString().trim();
            // Any input that starts with a dot is replaced by "0", both in the variable and in the
            // field, so ".5" becomes 0 rather than 0.5.
            if (strDisc.startsWith(".")) {
                strDisc = "0";
                discount.setText("0");
            }
            enteredDiscount = Double.parseDouble(strDisc);
        }
        if (enteredDiscount != -999) {

            // Rate = gRap × (100 − discount) / 100. For example, gRap 1000 and discount 10 give
            // 900, shown as "900.00" through the two-decimal format.
            double offeredRate = discounts.get(selectedPos).getgRap() * (100 - enteredDiscount) / 100;
            edittext.setHint(String.valueOf(priceFormat2.format(offeredRate)));

            // The listed discount is a string parsed to a double, and the limit is that value plus
            // 5. For a listed "20", the limit is 25: 25 keeps offer enabled and 26 disables it.
            if (enteredDiscount > (Double.valueOf(discounts.get(selectedPos).getDiscount()) + 5)) {
                discount.requestFocus();
                offer.setEnabled(false);
                offer.setClickable(false);
            } else {
                discount.setError(null);
                offer.setEnabled(true);
                offer.setClickable(true);
            }
        } else {
            // An empty field clears any error and the hint and disables offer, so no offer can be
            // made without a discount.
            discount.setError(null);
            edittext.setHint("");
            offer.setEnabled(false);
            offer.setClickable(false);
        }
    }


    /**
     * Clears all list state and totals, then parses a JSON response string supplied by the caller.
     */
    private class BidLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw response kept from construction until the UI block parses it.
         */
        String responseJson;

        public BidLoadTask(String responseJson) {
            this.responseJson = responseJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());
        }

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
                        DialogHelper.showProgressDialog(requireActivity());
                        // The adapter is removed and set to null on every run, whatever bidType
                        // is, so the parse below starts without an adapter.
                        searchResults.clear();
                        searchResults2.clear();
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
                        discountLabel.setText("0");
                        avgLabel.setText("0");
                        // Unlike ResetTask, this path also hides the discount and average labels.
                        discountLabel.setVisibility(View.GONE);
                        avgLabel.setVisibility(View.GONE);
                        pageIndex2 = 0;
                        // Guarded because layoutManager may still be null if no code has assigned
                        // it yet.
                        if (layoutManager != null) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                        // The dialog is dismissed before parsing starts, so parseSearchResponse
                        // runs with no progress dialog from this block.
                        DialogHelper.dismissProgressDialog();
                        // A malformed string throws JSONException here; the catch only prints it,
                        // leaving the screen cleared and empty.
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // parseSearchResponse picks the response shape from bidType.
                        parseSearchResponse(jsonObject);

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
            // Closes the dialog opened in onPreExecute; the UI block has usually already dismissed
            // it.
            DialogHelper.dismissProgressDialog();

        }

    }

}
