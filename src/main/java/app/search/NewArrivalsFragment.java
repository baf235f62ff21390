/*
 * Drives a paged list of newly arrived stones: loadPage posts the current request JSON for one
 * page, and parseSearchResponse turns each reply item into a SearchResult appended to
 * searchResults and displayedResults. The scroll listener then calls loadMore until the list holds
 * the server's total. Ticking a row runs toggleItemSelection, which keeps the chosen stones in
 * selectedResults and discounts and keeps running sums; the bottom bar, the discount breakout and
 * the WVD estimate from loadWvdDetails all read those sums. Bottom-bar and menu actions (cart,
 * wish list, hold, view request, offer, excel, downloads, quality check) each build a list of
 * pktMasterId objects from discounts and post it. The status tabs swap one filter key in
 * requestParams and reload from page 0, while the filter and sort screens reach the fragment
 * through local broadcasts that onResume registers and onPause removes.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;
import app.adapter.StoneSearchAdapter;
import app.widget.PopupDialog;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import app.session.PrefsStore;
import app.session.SessionManager;
import ui.DiscountHelper;
import app.util.LoadingIndicator;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;
import app.config.ApiUrls;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CompoundButton;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.callback.ResponseCallback;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.TooltipAnimation;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;
import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import app.util.Logger;
import android.app.Dialog;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.Arrays;
import app.model.BidType2;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import app.util.PaginationListener;
import android.content.IntentFilter;
import android.view.Menu;
import app.filter.DiamondFilterSheet;
import app.filter.FilterBottomSheet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.Build;
import android.view.Gravity;
import androidx.appcompat.widget.PopupMenu;
import app.util.PermissionHelper3;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;

/*
 * Fragment listing new arrival stones, with selection totals, bid term dialogs
 * and background tasks that reset or reload the list.
 */
// Shows the newly arrived stones. Each row can be swiped to add the stone to the cart or
// the wish list; the options menu opens the filter, sorting and day selection, and local
// broadcasts from the list and the filter screens are received while the screen is resumed.
/**
 * Fragment that lists new-arrival stones from a search response and shows badge labels for stone
 * states such as hold, e-bid, twin, revised and in-viewing. Pages are appended to the lists rather
 * than replacing them.
 *
 * Fragment that lists new-arrival stones, lets the user select them and keeps running totals of
 * count, carats, rap value, price and payable amount for the selection.
 *
 * Hosts the new-arrivals stone list. The filter tabs, bottom-bar actions and price-breakdown
 * popups are all dispatched from one click handler.
 */
public class NewArrivalsFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag, used when the bid terms request fails in loadBidTerms.
     */
    public static final String TAG = "t";
    /**
     * Static, so it is shared by every instance: the constructor sets it, and onPause can set it
     * to blank when a search screen is on top during a first load.
     */
    public static SearchType currentSearchType;
    /**
     * Cleared on resume and before every filter or sort reload.
     */
    public static boolean isFiltering;
    /**
     * Static list of the terms whose webIsBidScr flag is true, filled by loadBidTerms and read by
     * showDaysDialog and applyDiscountCode. Each loadBidTerms call empties it first, so all
     * instances see the same, latest list.
     */
    public static List<BidTermsData> bidTerms2 = new ArrayList<>();
    /**
     * Static and reassigned in onCreate and onViewCreated. Most code casts it to MainActivity or
     * AppCompatActivity, so it must be the hosting activity, not an application context.
     */
    private static Context appContext;
    /**
     * Static view references; every bindViews call points them at the newest layout.
     */
    private static ImageView checkIcon, checkAllIcon, sortIcon, cartIcon, addIcon;
    private static LinearLayout bottomLayout;
    private static View headerView;
    /**
     * Every entry must be "<number> <unit>", because the hold dialog splits the chosen text on a
     * space and sends the first part as numb and the second as otherData, e.g. "18 hours" becomes
     * "18" and "hours".
     */
    private static final String[] holdTimeOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    /**
     * Handles the "stoneInfoClick" broadcast registered in onResume. The position extra indexes
     * searchResults, and a broadcast without it falls back to 0, the first row.
     */
    public BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {

                int position = intent.getIntExtra("itemPosition", 0);

                String stoneId = searchResults.get(position).getStock();
                String stone = searchResults.get(position).getSerialNo();
                String searchId = searchResults.get(position).getSearchId();
                String itemViewTag = StoneDetailFragment.class.getName();
                LinkType type = LinkType.videoLink;


                // Clearing isFirstLoad keeps onPause from resetting currentSearchType while the
                // detail screen covers this one.
                isFirstLoad = false;
                ((MainActivity) appContext).openFragment(
                        new StoneDetailFragment(searchId, stoneId, stone, type, new HashMap<String, String>(), true,
                                SearchSource.search), itemViewTag, true);
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Handles "cartStoneInfoClick". It opens the detail screen only when screenType is CartStone,
     * so on the new-arrivals screen this broadcast changes nothing.
     */
    public BroadcastReceiver cartVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {

                int position = intent.getIntExtra("itemPosition", 0);

                String stoneId = searchResults.get(position).getStock();
                String stone = searchResults.get(position).getSerialNo();
                String searchId = searchResults.get(position).getSearchId();
                String itemViewTag = StoneDetailFragment.class.getName();
                LinkType type = LinkType.videoLink;

                if (screenType != null) {
                    if (screenType.equals(SearchType.valueOf("CartStone"))) {

                        // Same reason as in videoReceiver: onPause checks isFirstLoad before
                        // blanking currentSearchType.
                        isFirstLoad = false;
                        ((MainActivity) appContext).openFragment(
                                new StoneDetailFragment(searchId, stoneId, stone, type, new HashMap<String, String>(), true,
                                        SearchSource.cart), itemViewTag, true);
                    }
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Handles "checkClick", which reports a row's checkbox change. toggleItemSelection does all
     * the bookkeeping for the position and state in the extras.
     */
    public BroadcastReceiver checkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleItemSelection(position, isChecked);
        }
    };
    /**
     * Handles "filterClick" from the filter sheet. The extra filterObj string is handed to
     * FilterStonesTask, which parses it as a complete search reply.
     */
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionStatus = DialogHelper.isNetworkAvailable(appContext);
            if (connectionStatus) {
                String filterObj = intent.getStringExtra("filterObj");
                // The filter icon shows the selected drawable only when a non-empty filter string
                // arrived.
                if (filterObj == null || filterObj.isEmpty()) {
                    if (filterMenuItem != null) {
                        filterMenuItem.setIcon(R.drawable.ic_filter);
                    }
                } else {
                    if (filterMenuItem != null) {
                        filterMenuItem.setIcon(R.drawable.ic_filter_selected);
                    }
                }
                isFiltering = false;


                // Both lists and the recycled views are dropped before the task runs, so rows from
                // the old result cannot be rebound while the new one loads.
                searchResults.clear();
                displayedResults.clear();
                recyclerView.getRecycledViewPool().clear();
                new FilterStonesTask(filterObj).execute();

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Handles "revisedFilterClick" from the sort sheet.
     */
    public BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean connectionStatus = DialogHelper.isNetworkAvailable(appContext);
            if (connectionStatus) {

                // The menu icons follow the revised filter stored in PrefsStore, but the reload
                // below uses the intent's filterObj, which replaces this local value.
                String filterObj = PrefsStore.getRevisedFilterObject(appContext);
                if (filterObj == null || filterObj.isEmpty()) {
                    if (filterMenuItem != null) {
                        filterMenuItem.setIcon(R.drawable.ic_filter);
                    }

                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.ic_sort_by);
                    }
                } else {
                    if (filterMenuItem != null) {
                        filterMenuItem.setIcon(R.drawable.ic_filter_selected);
                    }

                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.ic_sorting_selected);
                    }
                }
                isFiltering = false;

                filterObj = intent.getStringExtra("filterObj");

                searchResults.clear();
                recyclerView.getRecycledViewPool().clear();
                // ResetAndLoadTask zeroes the totals, turns filterObj into the new requestParams
                // and requests page 0 again.
                new ResetAndLoadTask(filterObj).execute();

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        }
    };
    /**
     * Handles "cartStoneWishListClick": it wraps the stone at the given position in a one-item
     * Discount list and opens the wish list dialog for it.
     */
    public BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionStatus = DialogHelper.isNetworkAvailable(appContext);
            if (connectionStatus) {
                int position = intent.getIntExtra("itemPosition", 0);
                // Only an empty list is guarded; any position sent must still be a valid index
                // into searchResults.
                if (searchResults.size() > 0) {
                    List<Discount> discList = new ArrayList<>();
                    SearchResult detailsInfo = searchResults.get(position);
                    // gRap is stored by parseSearchResponse as a formatted number, or "0.0" when
                    // missing, so parseDouble gets a numeric string.
                    discList.add(new Discount(detailsInfo.getUserDiscount(), detailsInfo.isHasViewRequest(),
                            detailsInfo.getTotal(), detailsInfo.getAlternateMp4Url(), detailsInfo.getStoneVideo(),
                            detailsInfo.getImageUrl(), detailsInfo.getCertificateUrl(), detailsInfo.getStock(),
                            detailsInfo.getSerialNo(), detailsInfo.getDisc(), detailsInfo.isAvailableInAddToCart(),
                            detailsInfo.getSearchId(), detailsInfo.isAvailableInWishList(), detailsInfo.getPktMasterId(),
                            detailsInfo.getCarat(), Double.parseDouble(detailsInfo.getgRap()), detailsInfo.isInLab(),
                            detailsInfo.isHold()));
                    if (discList.size() > 0) {
                        DialogHelper.showWishListDialog(getActivity(), discList, userId);
                    }
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    // Shows a notification once every queued download has finished.
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "extra_download_id" is the key DownloadManager uses for the finished id; -1 stands
            // in when it is missing and matches nothing queued.
            long completedId = intent.getLongExtra("extra_download_id", -1L);
            downloadIds.remove(Long.valueOf(completedId));
            // downloadIds holds only the latest batch, because each download option clears it
            // before queuing, so the notice fires when that batch's last file is done.
            if (downloadIds.isEmpty()) {
                String channelId = "download_complete";
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                        .setSmallIcon(R.drawable.ic_notification2).setContentTitle("Gem Catalog")
                        .setContentText("Download completed").setAutoCancel(true);
                // "notification" is the value of Context.NOTIFICATION_SERVICE.
                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService("notification");
                // From Android 8 a notification needs a channel; creating one that already exists
                // keeps the existing channel, so repeating this on each completion does no harm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // A fixed id makes each later completion replace the earlier notice instead of
                // adding another.
                notificationManager.notify(455, builder.build());
            }
        }
    };
    /**
     * Set by the constructor or read back from the arguments in onCreateView. parseSearchResponse
     * reads the reply's content only when this is newArrival.
     */
    public SearchType screenType;
    RelativeLayout progressLayout;
    RelativeLayout rootLayout;
    MenuItem filterMenuItem, menuItem, confirmMenuItem, saveSearchMenuItem;
    RelativeLayout confirmLayout;
    RelativeLayout bidLayout;
    String userId, customerName, confirmedStone;
    CheckBox selectAllCheckBox;
    ProgressDialog progressDialog;
    SessionManager preference;
    JSONObject searchCriteria, filterJson;
    PopupDialog firstLoader, dataHolder;
    DiscountHelper listHelper;
    PopupDialog discountDialog;
    Handler handler;
    StoneSearchAdapter adapter;
    ImageView bidButton, deleteIcon, deleteIcon2, emptyImage, errorImage, moreIcon;
    ImageView shareIcon;
    TextView emptyText, noDataText, discountLabel, discountLabel2, rapRateLabel, caratLabel, priceCaratsLabel, avgPriceText;
    TextView averageRapLabel, caratTotalText, payableLabel, activeBidText;
    TextView stoneCountText, amountText, pricePerCaratText, rapText, avgDiscountText, bidCountText, termText;
    LinearLayoutManager layoutManager;
    LinearLayout emptyLayout, bottomLayout2;
    SearchResult currentResult;
    String fetchUrl;
    RecyclerView recyclerView;
    ShimmerFrameLayout shimmerLayout;
    Fragment parentFragment;
    Boolean allSelected = false;
    boolean isCartMode;
    boolean isWishListMode;
    boolean isHoldMode;
    /**
     * Zero-based page index put into the request URL; loadMore increments it, and every fresh load
     * sets it back to 0.
     */
    int pageNumber = 0;
    /**
     * Rows per request. With 120 stones in total, pages 0, 1 and 2 are fetched, the last holding
     * 20.
     */
    int pageSize = 50;
    int totalCount = 0;
    int checkedCount = 0;
    int availableCount = 0;
    int holdCount = 0;
    int cartCount = 0;
    /**
     * Holds the reply's totalElements and is shown in the title count, e.g. 120 gives "(120)"
     * after the title text.
     */
    int selectedCount = 0;
    /**
     * toggleItemSelection adds and subtracts carat weights here, so this is the total carats of
     * the ticked stones, shown in caratLabel and used as the divisor for the rap rate per carat.
     */
    double minPrice = 0.0;
    /**
     * Sum of carat times gRap over the ticked stones; applyDiscount and the discount breakout both
     * divide by it to get percentages.
     */
    double rapTotal = 0.0;
    double avgDiscount = 0.0;
    double avgPricePerCarat = 0.0;
    double totalCarat = 0.0;
    double totalPrice = 0.0;
    double avgRap = 0.0;
    String selectedStones = "";
    String statusFilter = "All";
    boolean isLoading = false;
    boolean isLastPage = false;
    boolean isScrolling = false;
    boolean isSelectionMode = false;
    boolean isSortApplied = false;
    boolean isDiscountApplied = false;
    boolean isBidMode = false;
    boolean isConfirmMode = false;
    boolean isTermSelected = false;
    boolean isCheckedAll = false;
    boolean isDownloading = false;
    boolean isSharing = false;
    boolean isFirstPage = true;
    boolean isFirstLoad = true;
    boolean isRefreshing = false;
    /**
     * The list the adapter shows; pages are appended to it, and positions in broadcasts and swipe
     * callbacks index into it.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Keeps every loaded row, so ArrivalsLoadTask can put the full list back after the
     * selected-only view.
     */
    List<SearchResult> displayedResults = new ArrayList<>();
    List<Discount> discountList = new ArrayList<>();
    /**
     * Ticked stones, matched by serial number so a row already present is not added twice.
     */
    List<SearchResult> selectedResults = new ArrayList<>();
    List<SearchResult> filteredResults = new ArrayList<>();
    /**
     * Body of every loadPage request. initViews makes filterJson refer to this same object, and
     * ResetAndLoadTask replaces it with a new object and points filterJson at that one.
     */
    private JSONObject requestParams = new JSONObject();
    /**
     * "#.##" drops trailing zeros, so 2.50 prints as 2.5. `priceFormat`, with "0.00", always
     * prints two decimals.
     *
     * The "#.##" format keeps at most two decimals and drops trailing zeros, so 6.50 becomes "6.5"
     * and 4.0 becomes "4".
     *
     * "#.##" drops trailing zeros (2.50 shows as 2.5), while priceFormat always keeps two
     * decimals.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat discountFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private boolean canLoadMore = true;
    private boolean isAllChecked = false;
    private double shippingCost = 0.0;
    private boolean isTermsAccepted = false;
    JSONObject requestJson = new JSONObject();
    private boolean showCheckbox = true;
    private List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    private List<DiscRange> discRanges = new ArrayList<>();
    private double volumeDiscount = 0.0;
    private double rangeDiscount = 0.0;
    private String termName = "";
    private boolean isVolumeDiscountEnabled = true;
    double selectedCarats = 0.0;
    double selectedAmount = 0.0;
    double selectedRap = 0.0;
    double selectedDiscount = 0.0;
    double selectedPricePerCarat = 0.0;
    double selectedRapPerCarat = 0.0;
    double selectedAvgDisc = 0.0;
    private String holdTime = "30 minutes";
    /**
     * Ids of the downloads queued by the latest option in showDownloadOptions;
     * downloadCompleteReceiver removes each id as it finishes.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    private int holdTimeIndex = 0;
    private int selectedTermIndex = 0;
    private double termCarats = 0.0;
    private double termRap = 0.0;
    /**
     * Sum over the ticked stones of price times (100 - term percent)/100 times the view factor; it
     * is the amount sent for the WVD estimate and the base that applyDiscount reduces.
     */
    private double discount = 0.0;
    double bidAmount = 0.0;
    double bidDiscount = 0.0;
    double bidPricePerCarat = 0.0;
    double offerAmount = 0.0;
    double offerDiscount = 0.0;
    double offerPricePerCarat = 0.0;
    /**
     * applyDiscount stores the amount left after the WVD deduction in adjustedTotal and the
     * resulting discount percent in adjustedCarats.
     */
    double adjustedTotal = 0.0;
    double adjustedCarats = 0.0;
    private List<String> stoneIds = new ArrayList<>();
    private TextView carats;
    private TextView hintText;
    private ImageView rightArrow;
    private TextView discountText, totalCountText;
    private ImageView lockTermIcon;
    private LinearLayout emptyLayout2, checkedLayout, loadingLayout, emptyLayout3;
    private boolean isChecked;
    private UnderlinedTextView shippingCostText;
    /**
     * Current sale term; its sale type value is parsed as a percent, and 0 is used when the term
     * or its value is null.
     */
    private BidTermsData bidTerms;
    private TextView confirmFromCartText, oldTotalDiscountText, commonDiscountAmountText;
    private TextView selectedTermText, commonDiscountPercentText, titleTotalCaratText, titleTotalAllText;
    private ImageView editTermIcon;
    private LinearLayout bottomUpCartLayout;
    private ImageView checkIcon2;
    private LinearLayout bottomLayout3;
    private MenuItem doneMenuItem2;
    private LoadingIndicator loadingHelper;
    private TextView discountLabel3, rapLabel;
    private ImageView wvdInfoIcon;
    /**
     * Set in initViews and used by every download option.
     */
    private DownloadManager downloadManager;
    private long downloadId;

    /**
     * The framework recreates a fragment through its public no-argument constructor, so this must
     * stay; the type then comes from the arguments.
     */
    public NewArrivalsFragment() {

    }


    /**
     * Suppresses the lint warning about a fragment constructor with parameters; the arguments
     * bundle below keeps the type across recreation.
     */
    @SuppressLint("ValidFragment")
    public NewArrivalsFragment(SearchType type) {
        // The type is stored per instance, in the arguments for a recreated instance, and also in
        // the static `currentSearchType`. The static one is shared by every instance and holds
        // whichever was constructed last.
        this.screenType = type;
        currentSearchType = type;
        Bundle args = new Bundle();
        args.putSerializable("screen_type", type);
        setArguments(args);
    }

    /**
     * Puts the total count in brackets after the new-arrivals title, e.g. a count of 120 gives the
     * title text followed by "(120)", and shows the second bottom bar.
     */
    private void updateApplyText() {
        Context context = this.appContext;
        Resources res = context.getResources();
        String baseTitle = res.getString(R.string.newArrivalsTilte);
        String title = baseTitle + "(" + this.selectedCount + ")";
        UiUtils.setActionBarTitle(context, title);
        this.bottomLayout2.setVisibility(View.VISIBLE);
    }

    // Reduces the total by the given percentage and shows the resulting amount and discount.
    private void applyDiscount(double discount) {
        double baseAmount = this.discount;
        // With discount at 4095.42 and a 1% deduction, the amount becomes 4095.42 - 40.95 =
        // 4054.47.
        double commonDiscAmount = baseAmount - ((discount / 100.0) * (baseAmount));
        // minPrice cancels out, so this is 100 - amount / rapTotal * 100; with rapTotal 6000 and
        // 4054.47 left the result is about 32.43. With no carats minPrice is 0 and the result is
        // NaN, which the checks below show as zero.
        double commonDiscPercent = (100.0 - (commonDiscAmount / this.minPrice) / ((this.rapTotal / this.minPrice) / 100.0));
        this.adjustedTotal = commonDiscAmount;
        this.adjustedCarats = commonDiscPercent;

        TextView textView = this.commonDiscountAmountText;
        // NaN appears when the inputs are zero, so it is shown as $0 instead of "NaN".
        if (Double.isNaN(this.adjustedTotal)) {
            textView.setText("$0");
        } else {
            textView.setText("$" + (String.format("%.2f", this.adjustedTotal)));
        }

        TextView percentView = this.commonDiscountPercentText;
        if (Double.isNaN(this.adjustedCarats)) {
            percentView.setText("0%");
        } else {
            percentView.setText(String.format("%.2f", this.adjustedCarats) + "%");
        }
    }


    private LinearLayout shapeLayout;
    MenuItem searchItem;
    int page = 0;
    int itemCounter = 0;
    double maxPrice = 0.0;

    boolean isLoaded = false;

    RelativeLayout statusBadgeLayout;

    TextView businessText, bonusLabel, finalPriceLabel, arrivalText;
    boolean hasSearchFilter = false;
    boolean hasColorFilter = false;
    boolean hasClarityFilter = false;
    boolean hasCutFilter = false;
    boolean hasShapeFilter = false;
    boolean ebidFlag = false;
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    private boolean firstLoad = true;

    double discountSum = 0.0;

    boolean availableInOffer;
    boolean availableInCart;
    boolean availableInWishList;


    /**
     * Reads one page reply: status 200 fills the lists, any other status shows the server message,
     * and a missing key or a wrong type ends in the JSON error toast.
     */
    private void parseSearchResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            // message is read before the status check, so a reply without it fails as a JSON error
            // even when the status is 200.
            String message = response.getString("message");

            if (status == 200) {
                JSONArray content = null;
                JSONObject dataObj = response.getJSONObject("data");

                // Only the newArrival screen reads data.content; for other types content stays
                // null and the empty branch below runs.
                if (screenType.equals(SearchType.valueOf("newArrival"))) {

                    if (dataObj.has("totalElements") && !dataObj.isNull("totalElements")) {
                        // page becomes the server total that loadMore compares the loaded count
                        // against, e.g. 120 means loading stops after 120 rows.
                        page = dataObj.getInt("totalElements");
                        selectedCount = dataObj.getInt("totalElements");
                        content = dataObj.getJSONArray("content");

                        updateApplyText();
                    }
                }

                // A missing or empty content array falls to the empty branch.
                if ( (content != null && content.length() > 0)) {
                    shimmerLayout.stopShimmer();
                    recyclerView.setVisibility(View.VISIBLE);

                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);


                    for (int i = 0; i < content.length(); i++) {
                        JSONObject itemData = content.getJSONObject(i);

                        currentResult = new SearchResult();
                        // The row id counts up across pages and resets only with the list, so it
                        // stays unique within the list.
                        currentResult.setId(++itemCounter);

                        if (itemData.has("id")) {
                            String pktMstrId = itemData.getString("id");
                            currentResult.setPktMasterId(pktMstrId);
                        } else {
                            currentResult.setPktMasterId("-");
                        }
                        if (itemData.has("pId")) {
                            String Pid = itemData.getString("pId");
                            currentResult.setSearchId(Pid);
                        } else {
                            currentResult.setSearchId("-");
                        }
                        if (itemData.has("shapeImage")) {
                            // The reply carries only the image name, so the base URL from ApiUrls
                            // is put in front of it.
                            String shapeimage = ApiUrls.shapeImageUrl + itemData.getString("shapeImage");
                            currentResult.setShapeImageUrl(shapeimage);
                        } else {
                            currentResult.setShapeImageUrl("");
                        }
                        if (itemData.has("codeOfShape")) {
                            String shapename = itemData.getString("codeOfShape");
                            currentResult.setStoneName(shapename);
                        } else {
                            currentResult.setStoneName("");
                        }
                        if (itemData.has("stoneId")) {
                            String stock = itemData.getString("stoneId");
                            currentResult.setStock(stock);
                        } else {
                            currentResult.setStock("-");
                        }
                        if (itemData.has("serialNo")) {
                            String serialNo = itemData.getString("serialNo");
                            currentResult.setSerialNo(serialNo);
                        } else {
                            currentResult.setSerialNo("-");
                        }

                        // Without mapOfOtherDetails neither the user discount, the per-carat user
                        // price nor the fluorescence-colour flag is set on the item.
                        if (itemData.has("mapOfOtherDetails")&&!itemData.isNull("mapOfOtherDetails")) {
                            JSONObject OtherDetails = itemData.getJSONObject("mapOfOtherDetails");
                            if (OtherDetails.has("offerObj") && !OtherDetails.isNull("offerObj")) {
                                JSONObject offerObj = OtherDetails.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDiscount = offerObj.getDouble("userDiscount");
                                    currentResult.setUserDiscount(userDiscount);
                                } else {
                                    currentResult.setUserDiscount(0.0);
                                }

                                if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {
                                    double userPerCaratePrice = offerObj.getDouble("userPerCaratePrice");
                                    currentResult.setUserPerCaratePrice(userPerCaratePrice);
                                } else {
                                    currentResult.setUserPerCaratePrice(0.0);
                                }
                            }

                            if (OtherDetails.has("isflourColor") && !OtherDetails.isNull("isflourColor")) {
                                boolean isflourColor = OtherDetails.getBoolean("isflourColor");
                                currentResult.setIsflourColor(isflourColor);
                            } else {
                                // A missing fluorescence-colour flag counts as true.
                                currentResult.setIsflourColor(true);
                            }
                        }

                        if (itemData.has("codeOfColorForDisplay")) {
                            String color = itemData.getString("codeOfColorForDisplay");
                            currentResult.setColor(color);
                        } else {
                            currentResult.setColor("-");
                        }

                        if (itemData.has("country")) {
                            String location = itemData.getString("country");
                            currentResult.setLocation(location);
                        } else {
                            currentResult.setLocation("-");
                        }
                        if (itemData.has("flourColor")) {
                            String flourcolor = itemData.getString("flourColor");
                            currentResult.setflourcolor(flourcolor);
                        } else {
                            currentResult.setflourcolor("-");
                        }

                        if (itemData.has("codeOfClarity")) {
                            String clarity = itemData.getString("codeOfClarity");
                            currentResult.setClarity(clarity);
                        } else {
                            currentResult.setClarity("*");
                        }

                        if (itemData.has("codeOfCut")) {
                            String cut = itemData.getString("codeOfCut");
                            currentResult.setCut(cut);
                        } else {
                            currentResult.setCut("*");
                        }

                        if (itemData.has("codeOfPolish")) {
                            String polish = itemData.getString("codeOfPolish");
                            currentResult.setPolish(polish);
                        } else {
                            currentResult.setPolish("");
                        }
                        if (itemData.has("codeOfSymmentry")) {
                            String symmetry = itemData.getString("codeOfSymmentry");
                            currentResult.setSymmetry(symmetry);
                        } else {
                            currentResult.setSymmetry("");
                        }
                        {
                            // Only the presence of fColor counts; its value is not read.
                            if (itemData.has("fColor")) {
                                currentResult.setFancyColor(true);
                            } else {
                                currentResult.setFancyColor(false);
                            }
                        }

                        // The flag is true when the inscription is missing, null or blank, and
                        // false only when it has text.
                        if (itemData.has("inscription")&&!itemData.isNull("inscription")) {
                            String inscription = itemData.getString("inscription");

                            if (inscription.isEmpty()) {
                                currentResult.setInscription(true);  // Blank string
                            } else {
                                currentResult.setInscription(false);  // Filled string
                            }
                        } else {
                            currentResult.setInscription(true);  // No key
                        }

                        // Numbers are stored as strings formatted with two decimals, e.g. 4000
                        // becomes "4000.00"; toggleItemSelection parses them back with
                        // Double.parseDouble.
                        if (itemData.has("gRapAsRapRate")) {
                            double rap = itemData.getDouble("gRapAsRapRate");
                            String displayRap = priceFormat.format(rap);
                            currentResult.setRap(displayRap);
                        } else {
                            currentResult.setRap("0");
                        }

                        if (itemData.has("gRap") && !itemData.isNull("gRap")) {
                            double growRate = itemData.getDouble("gRap");
                            String strgrow = priceFormat.format(growRate);
                            currentResult.setgRap(strgrow);
                        } else {
                            // The default "0.0" still parses, so a missing gRap adds zero to the
                            // sums instead of failing.
                            currentResult.setgRap("0.0");
                        }
                        if (itemData.has("rapRate")) {
                            double rapRate = itemData.getDouble("rapRate");
                            String strGrap = priceFormat.format(rapRate);
                            currentResult.setRapRate(strGrap);
                        } else {
                            currentResult.setRapRate("0");
                        }
                        // The discount is kept both as a number and as display text;
                        // toggleItemSelection reads the text form.
                        if (itemData.has("disc") && !itemData.isNull("disc")) {
                            double disc = itemData.getDouble("disc");
                            currentResult.setStoneDisc(disc);
                            String strdisc = priceFormat.format(disc);
                            currentResult.setDisc(strdisc);
                        } else {
                            currentResult.setStoneDisc(0.0);
                            currentResult.setDisc("0");
                        }
                        if (itemData.has("totalPrice")) {
                            double totalValue = itemData.getDouble("totalPrice");
                            String strTotal = priceFormat.format(totalValue);
                            currentResult.setTotal(strTotal);
                        } else {
                            currentResult.setTotal("0");
                        }
                        // The per-carat price goes into the carat field, formatted with up to two
                        // decimals, e.g. 2800.5 stays "2800.5"; the weight is stored separately
                        // below.
                        if (itemData.has("perCaratePrice")) {
                            double total = itemData.getDouble("perCaratePrice");
                            String strPrice = caratFormat.format(total);
                            currentResult.setCarat(strPrice);
                        } else {
                            currentResult.setCarat("0");
                        }
                        // The weight keeps exactly two decimals, e.g. 1.5 becomes "1.50".
                        if (itemData.has("carat")) {
                            double carat = itemData.getDouble("carat");
                            String strWeight = priceFormat.format(carat);
                            currentResult.setWeight(strWeight);
                        } else {
                            currentResult.setWeight("0");
                        }
                        if (itemData.has("Shape")) {
                            String shape = itemData.getString("Shape");
                            currentResult.setShapeName(shape);
                        } else {
                            currentResult.setShapeName("-");
                        }
                        // availableInOffer is one field for the whole fragment, so after the loop
                        // it holds the value of the last item that had the key.
                        if (itemData.has("isAvailableInOfferedDiscount") && !itemData.isNull("isAvailableInOfferedDiscount")) {
                            boolean IsAvailableInOffer = itemData.getBoolean("isAvailableInOfferedDiscount");
                            availableInOffer = IsAvailableInOffer;
                        }
                        // The cart and wish-list flags are stored on the item and also in fragment
                        // fields that end up holding the last item's value.
                        if (itemData.has("isAvailableInAddToCart") && !itemData.isNull("isAvailableInAddToCart")) {
                            boolean IsAvailableInAddToCart = itemData.getBoolean("isAvailableInAddToCart");
                            availableInCart = IsAvailableInAddToCart;
                            currentResult.setAvailableInAddToCart(availableInCart);
                        }
                        if (itemData.has("isAvailableInWishList") && !itemData.isNull("isAvailableInWishList")) {
                            boolean IsAvailableInWishList = itemData.getBoolean("isAvailableInWishList");
                            availableInWishList = IsAvailableInWishList;
                            currentResult.setAvailableInWishList(availableInWishList);
                        }
                        if (itemData.has("isInLab") && !itemData.isNull("isInLab")) {
                            boolean IsInLab = itemData.getBoolean("isInLab");
                            currentResult.setInLab(IsInLab);
                        }
                        if (itemData.has("saveVideoUrl") && !itemData.isNull("saveVideoUrl")) {
                            String videoUrl = itemData.getString("saveVideoUrl");
                            currentResult.setStoneVideo(videoUrl);
                        } else {
                            currentResult.setStoneVideo("");
                        }
                        if (itemData.has("alternateMp4Url") && !itemData.isNull("alternateMp4Url")) {
                            String altStoneVideo = itemData.getString("alternateMp4Url");
                            currentResult.setAlternateMp4Url(altStoneVideo);
                        } else {
                            currentResult.setAlternateMp4Url("");
                        }


                        if (itemData.has("imageUrl") && !itemData.isNull("imageUrl")) {
                            String imageUrl = itemData.getString("imageUrl");
                            currentResult.setImageUrl(imageUrl);
                        } else {
                            currentResult.setImageUrl("");
                        }

                        if (itemData.has("certificateUrl") && !itemData.isNull("certificateUrl")) {
                            String imageUrl = itemData.getString("certificateUrl");
                            currentResult.setCertificateUrl(imageUrl);
                        } else {
                            currentResult.setCertificateUrl("");
                        }

                        // A held stone shows the hold badge and sets hasSearchFilter, which
                        // loadNewArrivals uses to show the badge again without a new request.
                        if (itemData.has("isHold") && !itemData.isNull("isHold")) {
                            boolean isHold = itemData.getBoolean("isHold");
                            if (isHold) {
                                hasSearchFilter = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                businessText.setVisibility(View.VISIBLE);
                                currentResult.setHold(true);
                            } else {
                                currentResult.setHold(false);
                            }
                        }

                        if (itemData.has("isEbid") && !itemData.isNull("isEbid")) {
                            boolean ebid = itemData.getBoolean("isEbid");

                            // An active e-bid shows its badge, and ebidFlag lets loadNewArrivals
                            // restore it.
                            if (ebid) {
                                ebidFlag = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                activeBidText.setVisibility(View.VISIBLE);
                                currentResult.setEbidActive(true);
                            } else {
                                currentResult.setEbidActive(false);
                            }
                        }

                        if (itemData.has("twinNo") && !itemData.isNull("twinNo")) {
                            // Read as int only to reject non-numeric twin numbers
                            itemData.getInt("twinNo");
                            currentResult.setTwin(true);
                            hasShapeFilter = true;
                            statusBadgeLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            currentResult.setTwin(false);
                        }

                        // The new-arrival badge is skipped on the newArrival screen itself and
                        // shown only for other screen types.
                        if (!screenType.equals(SearchType.valueOf("newArrival"))) {
                            if (itemData.has("isNewArrival") && !itemData.isNull("isNewArrival")) {
                                boolean isEnabled = itemData.getBoolean("isNewArrival");
                                if (isEnabled) {
                                    hasColorFilter = true;
                                    statusBadgeLayout.setVisibility(View.VISIBLE);
                                    arrivalText.setVisibility(View.VISIBLE);
                                    currentResult.setNewArrival(true);
                                } else {
                                    currentResult.setNewArrival(false);
                                }
                            }
                        }
                        // A revised price shows finalPriceLabel and sets hasClarityFilter so
                        // loadNewArrivals can restore it.
                        if (itemData.has("isRevised") && !itemData.isNull("isRevised")) {
                            boolean revised = itemData.getBoolean("isRevised");
                            if (revised) {
                                hasClarityFilter = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                finalPriceLabel.setVisibility(View.VISIBLE);
                                currentResult.setRevised(true);
                            } else {
                                currentResult.setRevised(false);
                            }
                        }
                        // A stone in viewing shows the badge row but hides bonusLabel, which is
                        // the same view as cutFilterText; the flag on the item takes the reply
                        // value either way.
                        if (itemData.has("isInViewing") && !itemData.isNull("isInViewing")) {
                            boolean isInviewingVideo = itemData.getBoolean("isInViewing");
                            if (isInviewingVideo) {
                                hasCutFilter = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                bonusLabel.setVisibility(View.GONE);
                            }
                            currentResult.setisInViewing(isInviewingVideo);
                        }
                        if (itemData.has("isPhygitalActive") && !itemData.isNull("isPhygitalActive")) {
                            boolean phygitalAvailable = itemData.getBoolean("isPhygitalActive");
                            currentResult.setPhygitalActive(phygitalAvailable);
                        } else {
                            currentResult.setPhygitalActive(false);
                        }
                        if (itemData.has("lab") && !itemData.isNull("lab")) {
                            String strLab = itemData.getString("lab");
                            currentResult.setLab(strLab);
                        } else {
                            currentResult.setLab("-");
                        }
                        if (itemData.has("certNo") && !itemData.isNull("certNo")) {
                            String report = itemData.getString("certNo");
                            currentResult.setReport(report);
                        } else {
                            currentResult.setReport("-");
                        }
                        if (itemData.has("codeOfFluorescence")) {
                            String fl = itemData.getString("codeOfFluorescence");
                            currentResult.setFlorescence(fl);
                        } else {
                            currentResult.setFlorescence("*");
                        }
                        // The measurement string is "length-width*height" with up to two decimals,
                        // e.g. 6.5, 6.48, 4.01 gives "6.5-6.48*4.01"; a missing part stays empty,
                        // so only a length gives "6.5-*".
                        String length = itemData.has("length") && !itemData.isNull("length") ? decimalFormat.format(itemData.getDouble("length")) : "";
                        String width = itemData.has("width") && !itemData.isNull("width") ? decimalFormat.format(itemData.getDouble("width")) : "";
                        String height = itemData.has("height") && !itemData.isNull("height") ? decimalFormat.format(itemData.getDouble("height")) : "";
                        String measurements = length + "-" + width + "*" + height;

                        currentResult.setMeasurement(measurements);

                        if (itemData.has("tablePercentage") && !itemData.isNull("tablePercentage")) {
                            double tablePer = itemData.getDouble("tablePercentage");
                            currentResult.setTablePercentage(decimalFormat.format(tablePer));
                        } else {
                            currentResult.setTablePercentage("");
                        }

                        if (itemData.has("totDepth") && !itemData.isNull("totDepth")) {
                            double totDepth = itemData.getDouble("totDepth");
                            currentResult.setTotDepth(decimalFormat.format(totDepth));
                        } else {
                            currentResult.setTotDepth("");
                        }
                        if (itemData.has("ratio") && !itemData.isNull("ratio")) {
                            double ratio = itemData.getDouble("ratio");
                            currentResult.setRatio(decimalFormat.format(ratio));
                        } else {
                            currentResult.setRatio("");
                        }
                        if (itemData.has("isInWishlist") && !itemData.isNull("isInWishlist")) {
                            boolean isInWishlist = itemData.getBoolean("isInWishlist");
                            currentResult.setInWishlist(isInWishlist);
                        } else {
                            currentResult.setInWishlist(false);
                        }
                        if (itemData.has("isInOffer") && !itemData.isNull("isInOffer")) {
                            boolean isInOffer = itemData.getBoolean("isInOffer");
                            currentResult.setInOffer(isInOffer);
                        } else {
                            currentResult.setInOffer(false);
                        }

                        if (itemData.has("hasViewRequest") && !itemData.isNull("hasViewRequest")) {
                            boolean hasViewRequest = itemData.getBoolean("hasViewRequest");
                            currentResult.setHasViewRequest(hasViewRequest);
                        }

                        // Each item goes into both lists, so displayedResults can later bring the
                        // full list back.
                        searchResults.add(currentResult);
                        displayedResults.add(currentResult);
                    }
                    // The list is redrawn once, after every item on this page is in the lists.
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page shows the no-data state only when nothing is loaded; an empty
                    // later page leaves the rows already shown.
                    if (searchResults.size() <= 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        errorImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        checkedLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Replies with any status other than 200 show the server's message instead of
                // changing the list.
                DialogHelper.showToast(getActivity(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogHelper.showToast(getActivity(), "Json Error" + e.getMessage());
        }
    }

    private boolean hasMorePages = true;
    List<Discount> discounts = new ArrayList<>();
    private List<DiscRange> discountRanges = new ArrayList<>();
    TextView avgRateText;
    private TextView remainingLabel, clarityText, finalPayableLabel, finalPayableText;
    ImageView closeIcon;
    int pageCount = 0;
    private String filterJson2 = "";
    boolean hideLayoutFlag = false;
    private List<String> selectedIds = new ArrayList<>();
    private double baseTotal = 0.0;


    /**
     * Builds a tooltip from the volume-discount layout and attaches it to rootLayout, pointing at
     * the anchor; the click handler calls this only when discountRanges has entries.
     */
    private void showVolumeDiscountTooltip(View anchor) {
        int width = appContext.getResources().getDimensionPixelOffset(R.dimen.tooltip_width);
        int color = ContextCompat.getColor(appContext, R.color.text_black);
        int padding = appContext.getResources().getDimensionPixelOffset(R.dimen.tooltip_padding);
        int triangle_small = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        int triangle_regular = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int radius = appContext.getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View view = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearToolTip);
        TextView volDiscTitle = (TextView) view.findViewById(R.id.txtVolDisc);
        TextView volDiscRange = (TextView) view.findViewById(R.id.txtVolDiscRange);

        if (discountRanges.size() > 0) {
            String sTitle1 = appContext.getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();
            String sTitle2 = appContext.getResources().getString(R.string.volDiscTitle2);
            volDiscTitle.setText(filterJson2);
            volDiscRange.setVisibility(View.GONE);
            // The range line is the list's toString with brackets and commas replaced, so "[a, b]"
            // becomes " a  b "; the line is hidden in any case.
            volDiscRange.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        new Tooltip.TooltipBuilder(appContext)
                .anchor(anchor, 1)
                .animate(new TooltipAnimation(4, 400))
                .cancelable(true)
                .content(view)
                .dismissOnClick(true)
                .cancelable(true)
                .withTip(new Tooltip.TooltipStyle(triangle_regular, triangle_regular, color, radius))
                .into(rootLayout)
                .withArrow(true)
                .show();
    }

    /**
     * Shows the fixed shipping-cost layout as a tooltip pointing at the tapped view; the content
     * does not depend on any data here.
     */
    private void showShippingCostTooltip(View anchor) {
        int color = ContextCompat.getColor(appContext, R.color.text_black);
        int triangle_regular = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int radius = appContext.getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View view = getLayoutInflater().inflate(R.layout.shipping_cost_tooltip_layout, null);

        new Tooltip.TooltipBuilder(appContext)
                .anchor(anchor, 1)
                .animate(new TooltipAnimation(4, 400))
                .cancelable(true)
                .content(view)
                .dismissOnClick(true)
                .cancelable(true)
                .withTip(new Tooltip.TooltipStyle(triangle_regular, triangle_regular, color, radius))
                .into(rootLayout)
                .withArrow(true)
                .show();
    }

    /**
     * Sends a free-text usage note with the user id; both callbacks are empty, so the result and
     * any failure are ignored.
     */
    private void postOtherData(String otherData) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("otherData", otherData);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, json, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onSuccess(String serverResponse) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    double deductWvdPer = 0;


    /**
     * Rebuilds discount from the stored Discount entries using a new term percent. For a stone at
     * 4200 with a 2% term and no view request: 4200 × 0.98 × 0.995 = 4095.42.
     */
    private void recalculateTotalDiscount(double baseConstant) {
        discount = 0;
        for (int i = 0; i < discounts.size(); i++) {
            // Stones without a view request get 0.5% off; a view request removes that extra.
            double viewRequestDiscountPercent = 0.5;
            if (discounts.get(i).isHasViewRequest()) {
                viewRequestDiscountPercent = 0;
            }
            double finalDisc = Double.valueOf(discounts.get(i).getTotal()) * ((100 - baseConstant) / 100) * ((100 - viewRequestDiscountPercent) / 100);
            discount += finalDisc;
        }
        // Only a positive amount asks the server for a WVD estimate; zero leaves the labels at $0
        // and 0%.
        if (discount > 0) {
            loadWvdDetails(discount);
        } else {
            commonDiscountAmountText.setText("$0");
            commonDiscountPercentText.setText("0%");
            deductWvdPer = 0;
        }
    }


    private void bindViews(View rootView) {

        // Views for the bottom totals, the term row and the WVD row; setClickListeners and the
        // summary code rely on these being bound first.
        bottomLayout3 = (LinearLayout) rootView.findViewById(R.id.display_totalNew);
        selectedTermText = (TextView) rootView.findViewById(R.id.txtSelectedTermView);
        commonDiscountPercentText = (TextView) rootView.findViewById(R.id.txtCommonFPer);
        commonDiscountAmountText = (TextView) rootView.findViewById(R.id.txtCommonFAmount);
        checkIcon2 = (ImageView) rootView.findViewById(R.id.imgEditTermbottom);
        rightArrow = (ImageView) rootView.findViewById(R.id.imgWvdBrekOut);
        editTermIcon = (ImageView) rootView.findViewById(R.id.imgShippingSummary);
        lockTermIcon = (ImageView) rootView.findViewById(R.id.imglockTerm);

        discountText = (TextView) rootView.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountText = (TextView) rootView.findViewById(R.id.txtOldTotalDiscount);
        // Same id as discountText, so both fields point at one view.
        totalDiscountText = (TextView) rootView.findViewById(R.id.txtOldPricePerCarat);
        bottomUpCartLayout = (LinearLayout) rootView.findViewById(R.id.bottomUpCart);
        confirmFromCartText = (TextView) rootView.findViewById(R.id.txtConfirmFromCart);
        confirmIcon = (ImageView) rootView.findViewById(R.id.imgConfirmFromCart);
        shippingCostText = (UnderlinedTextView) rootView.findViewById(R.id.txtShippingCost);
        checkedLayout = (LinearLayout) rootView.findViewById(R.id.notifyLayout);
        hintText = (TextView) rootView.findViewById(R.id.txtSaveSearchButton);
        // Both fields get the same view, so hiding loadingLayout also hides emptyLayout2.
        emptyLayout2 = loadingLayout = (LinearLayout) rootView.findViewById(R.id.display_total2);
        emptyLayout3 = (LinearLayout) rootView.findViewById(R.id.remainingLayout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.totalPayableLayout);
        totalCountText = (TextView) rootView.findViewById(R.id.txtWDVTitle);
        carats = (TextView) rootView.findViewById(R.id.txtWDVTotal);
        remainingLabel = (TextView) rootView.findViewById(R.id.txtTitleRemaining);
        clarityText = (TextView) rootView.findViewById(R.id.txtRemainingTotal);
        finalPayableLabel = (TextView) rootView.findViewById(R.id.txtTotalPayableTitle);
        finalPayableText = (TextView) rootView.findViewById(R.id.txtTotalPayable);
        wvdInfoIcon = (ImageView) rootView.findViewById(R.id.imgWVDInfo);


        bottomLayout2 = (LinearLayout) rootView.findViewById(R.id.bottomUp2);
        confirmLayout = (RelativeLayout) rootView.findViewById(R.id.confirmLayout);
        checkIcon = (ImageView) rootView.findViewById(R.id.imgCheck);
        statusBadgeLayout = (RelativeLayout) rootView.findViewById(R.id.topLinearLayout);
        arrivalText = (TextView) rootView.findViewById(R.id.txtArrival);
        businessText = (TextView) rootView.findViewById(R.id.txtBusiness);
        emptyText = (TextView) rootView.findViewById(R.id.txtTwin);
        finalPriceLabel = (TextView) rootView.findViewById(R.id.txtRevised);
        // bonusLabel and cutFilterText are the same view.
        bonusLabel = cutFilterText = (TextView) rootView.findViewById(R.id.txtisInView);
        activeBidText = (TextView) rootView.findViewById(R.id.txtActiveBid);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.frame);

        payableLabel = (TextView) rootView.findViewById(R.id.txtTotalAll);
        discountLabel2 = (TextView) rootView.findViewById(R.id.txtPricePerCarat);
        avgRateText = (TextView) rootView.findViewById(R.id.txtTotalRapRate);
        averageRapLabel = (TextView) rootView.findViewById(R.id.txtTitleNo);
        titleTotalCaratText = (TextView) rootView.findViewById(R.id.txtTitleTotalCarat);

        discountLabel = (TextView) rootView.findViewById(R.id.txtTitleTotalDiscount);
        // Tapping the discount title opens the discount breakout popup through onClick.
        discountLabel.setOnClickListener(this);

        rapRateLabel = (TextView) rootView.findViewById(R.id.txtTitleTotalRapRate);
        priceCaratsLabel = (TextView) rootView.findViewById(R.id.txtTitlePricePerCarat);
        titleTotalAllText = (TextView) rootView.findViewById(R.id.txtTitleTotalAll);
        avgPriceText = (TextView) rootView.findViewById(R.id.txtTotalDiscount);
        caratLabel = (TextView) rootView.findViewById(R.id.txtTotalCarat);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.linearNumberLayout);
        caratTotalText = (TextView) rootView.findViewById(R.id.txtNo);
        errorImage = (ImageView) rootView.findViewById(R.id.imgMore_300);
        emptyImage = (ImageView) rootView.findViewById(R.id.imgNoStoneFound);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.serachresultrecylcer);
        noDataText = (TextView) rootView.findViewById(R.id.txtNoFound);
        sortIcon = (ImageView) rootView.findViewById(R.id.cart);
        addIcon = (ImageView) rootView.findViewById(R.id.add);
        cartIcon = (ImageView) rootView.findViewById(R.id.wishlist);
        checkAllIcon = (ImageView) rootView.findViewById(R.id.chkAll);
        moreIcon = (ImageView) rootView.findViewById(R.id.imgMore);
        deleteIcon = (ImageView) rootView.findViewById(R.id.imgViewRequest);
        bidButton = (ImageView) rootView.findViewById(R.id.imgAlvoRio);
        closeIcon = (ImageView) rootView.findViewById(R.id.imgqc);
        deleteIcon2 = (ImageView) rootView.findViewById(R.id.imgDelete);


        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerSavedSearchLayout);


        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.all_stone_check);
        // Select-all marks every row, then passes each position to toggleItemSelection, which adds
        // only rows not yet selected when checking and removes each row when unchecking.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    for (int j = 0; j < searchResults.size(); j++) {
                        searchResults.get(j).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                for (int i = 0; i < searchResults.size(); i++) {

                    toggleItemSelection(i, isChecked);
                }

            }
        });
    }

    /**
     * Resets the total labels for an empty selection; the "^V" suffix on the count title marks the
     * full-list view and becomes "V^" in the selected-only view.
     */
    private void updateTotalsVisibility() {
        averageRapLabel.setText(appContext.getResources().getString(R.string.no) + "^V");

        // The confirm row shows when the arguments carried "confirmed_stone", unless
        // hideLayoutFlag is set.
        if (confirmedStone != null) {
            confirmLayout.setVisibility(View.VISIBLE);
        }
        if (hideLayoutFlag) {
            confirmLayout.setVisibility(View.GONE);
        }

        // With nothing selected the totals row is hidden and the WVD, remaining and final payable
        // labels read zero.
        if (pageCount == 0) {
            emptyLayout2.setVisibility(View.GONE);

            totalCountText.setText(appContext.getResources().getString(R.string.wvd));
            carats.setText("$0");
            remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
            clarityText.setText("$0");
            finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
            finalPayableText.setText("$0");
        }

    }


    /**
     * Posts the cart request built from the selection or a swipe; on status 200 it sets the
     * fragment-wide availableInCart flag, and the server's message is shown either way.
     */
    private void addToCart(JSONObject params) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(String serverResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        availableInCart = true;
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }
        });
    }
    /**
     * Posts the request that the hold dialog filled with duration and comment; the result is only
     * shown as a toast.
     */
    private void submitOrderRequest(JSONObject params) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(String serverResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }
        });
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must confirm or cancel. The
     * button fonts are set after show() because AlertDialog creates its buttons only once it is
     * shown.
     */
    private void showAddCartConfirmDialog(JSONObject param) {
        AlertDialog.Builder a = new AlertDialog.Builder(appContext);
        a.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmAddCart)));
        a.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneCart)));

        a.setCancelable(false);

        a.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // An empty request is not sent even after confirming.
                if (param != null && param.length() > 0) {
                    addToCart(param);
                }
            }
        });
        a.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = a.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(appContext));
    }


    /**
     * Posts the id list for the excel action and shows the server's message, short on success and
     * long otherwise.
     */
    private void sendRequestAndShowToast(JSONObject param) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.emailSelectedStoneUrl, param, true, new ResponseCallback() {
            @Override
            public void onSuccess(String serverResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Holds the viewReq text from the slot reply, which is passed on to TimeSelectionDialog.
     */
    String searchText = "";
    String selectedDay = "All";
    private double balance = 0.0;
    /**
     * submitSelection stores the user's hold limit in pageIndex and the number already used in
     * heldCount.
     */
    private int pageIndex = 0, heldCount = 0;
    private double caratTotal = 0.0;
    /**
     * These values hold the most recent WVD estimate from loadWvdDetails and are zeroed at the
     * start of each call.
     *
     * Inputs for the WVD breakdown popup. They are all forced to 0 when discount is 0, so the
     * popup shows zeros instead of stale figures.
     */
    double finalDiscount = 0, finalRatio = 0, discountValue = 0, additionalWvd = 0, priceValue = 0;

    /**
     * Fetches the same-day, next-day and upcoming labels, then opens TimeSelectionDialog with them
     * and the request built from the selection; keys that are missing or null stay empty strings.
     */
    private void showSummaryDialog(JSONObject data) {
        JSONObject requestParams = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, requestParams, true, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        JSONObject child = response.getJSONObject("data");
                        String sameDay = "", nextDay = "", upcoming = "";

                        if (child.has("sameDay") && !child.isNull("sameDay")) {
                            sameDay = child.getString("sameDay");
                        }
                        if (child.has("nextDay") && !child.isNull("nextDay")) {
                            nextDay = child.getString("nextDay");
                        }
                        if (child.has("upcoming") && !child.isNull("upcoming")) {
                            upcoming = child.getString("upcoming");
                        }
                        if (child.has("viewReq") && !child.isNull("viewReq")) {
                            searchText = child.getString("viewReq");
                        }

                        TimeSelectionDialog timeDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, data, searchText, "");
                        timeDialog.show(((AppCompatActivity) appContext).getSupportFragmentManager(), timeDialog.getTag());
                    } else {
                        // A non-200 status shows a generic retry message, not the server's
                        // message.
                        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Empties the static term list and the type names first, so a failed request leaves both
     * empty.
     */
    private void loadBidTerms() {
        bidTerms2.clear();
        selectedIds.clear();
        JSONObject object = new JSONObject();
        String url = ApiUrls.getTermsUrl;
        JsonApi.getJson(getActivity(), url, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Logger.log(TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String body) {
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                // Gson maps the body into a typed response; only the terms usable on the bid
                // screen are kept.
                BaseModelAPIResponse<BidTermsData> response = new GsonBuilder().create().fromJson(body, type);
                if (response.getData() != null && response.getData().size() > 0) {
                    for (int i = 0; i < response.getData().size(); i++) {
                        if (response.getData().get(i).getWebIsBidScr()) {
                            bidTerms2.add(response.getData().get(i));
                            selectedIds.add(response.getData().get(i).getWebTYPENAME());
                        }
                    }
                    // Drop duplicate type names while keeping their order
                    Set<String> uniqueList = new LinkedHashSet<>(selectedIds);
                    selectedIds.clear();
                    selectedIds.addAll(uniqueList);
                }
            }
        });
    }

    /**
     * Zeroes the previous estimate before asking again, so the breakout never mixes figures from
     * two replies; if the request fails the amount and percent labels keep their last text.
     */
    private void loadWvdDetails(double amount) {
        deductWvdPer = 0;
        finalDiscount = 0;
        finalRatio = 0;
        discountValue = 0;
        additionalWvd = 0;
        priceValue = 0;
        JSONObject requestParams = new JSONObject();
        // The URL is formatted with the user id and the payable amount, in that order.
        String url = String.format(ApiUrls.getEstimationWvdUrl, userId, amount);
        JsonApi.getJson(getActivity(), url, requestParams, false, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    if (status == 200) {
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // WVD_PER goes to finalDiscount, WVD_AMOUNT to finalRatio,
                            // REMAINING_AMT to discountValue, REMAINING_PER to additionalWvd,
                            // DEDUCT_WVD_PER to deductWvdPer and TOTAL_CONFIRM_AMOUNT to
                            // priceValue; missing keys stay 0.
                            if (data.has("WVD_PER") && !data.isNull("WVD_PER")) {
                                finalDiscount = data.getDouble("WVD_PER");
                            }
                            if (data.has("WVD_AMOUNT") && !data.isNull("WVD_AMOUNT")) {
                                finalRatio = data.getDouble("WVD_AMOUNT");
                            }

                            if (data.has("REMAINING_AMT") && !data.isNull("REMAINING_AMT")) {
                                discountValue = data.getDouble("REMAINING_AMT");
                            }
                            if (data.has("REMAINING_PER") && !data.isNull("REMAINING_PER")) {
                                additionalWvd = data.getDouble("REMAINING_PER");
                            }

                            if (data.has("DEDUCT_WVD_PER") && !data.isNull("DEDUCT_WVD_PER")) {
                                deductWvdPer = data.getDouble("DEDUCT_WVD_PER");
                            }
                            if (data.has("TOTAL_CONFIRM_AMOUNT") && !data.isNull("TOTAL_CONFIRM_AMOUNT")) {
                                priceValue = data.getDouble("TOTAL_CONFIRM_AMOUNT");
                            }

                            // The deduction percent from the server reduces discount and refreshes
                            // the amount and percent labels.
                            applyDiscount(deductWvdPer);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Requests one page and appends it, so a caller that wants a fresh list must clear the lists
     * and set pageNumber to 0 first.
     */
    private void loadPage(int pageNumber, JSONObject requestParams, boolean inProgress) {
        // The URL takes page number, page size and the chosen day in that order, e.g. 2, 50,
        // "today".
        String url = String.format(ApiUrls.findAllNewArrivalByFilterUrl, pageNumber, pageSize, selectedDay);

        JsonApi.postJsonChecked(getActivity(), url, requestParams, inProgress, new ResponseCallback() {

            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject data = new JSONObject(body);
                    // Kept as the search's reply, which turning new arrivals off shows again.
                    searchCriteria = data;
                    parseSearchResponse(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(appContext, e.getMessage());
                }
            }
        });
    }


    /**
     * First reads how many holds the user has used and their limit, then builds the hold request
     * from the selection. Callers zero both counts first, so missing keys leave 0 instead of old
     * values.
     */
    private void submitSelection() {
        String url = ApiUrls.getShUsedCntUrl + userId;
        JSONObject requestParams = new JSONObject();
        JsonApi.getJson(getActivity(), url, requestParams, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    if (status == 200) {
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("used") && !data.isNull("used")) {
                                heldCount = data.getInt("used");
                            }
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                pageIndex = data.getInt("userLimit");
                            }
                        }

                        // The selection is checked only after the count reply, so an empty
                        // selection shows the snackbar once that reply arrives.
                        if (discounts.size() > 0) {
                            JSONObject requestParams = new JSONObject();
                            try {
                                requestParams.put("userId", userId);
                                JSONArray jsonArray = new JSONArray();
                                boolean isInLab = false;
                                for (int i = 0; i < discounts.size(); i++) {
                                    if (discounts.get(i).isInLab())
                                        isInLab = true;

                                    JSONObject object = new JSONObject();
                                    object.put("pktMasterId", discounts.get(i).getPktMasterId());
                                    jsonArray.put(object);
                                }

                                if (jsonArray.length() > 0)
                                    requestParams.put("listOfJsonObject", jsonArray);


                                // A lab stone in the selection shows the lab notice first;
                                // proceeding from it opens the same hold duration dialog.
                                if (isInLab) {
                                    showLabAlertDialog("addToAlvoRio", requestParams, new ArrayList<>());
                                } else {
                                    showHoldDurationDialog(requestParams);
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

    /**
     * Reads the user's current sale term and lock state, then starts loadBidTerms; both requests
     * run at the same time, with no order between their replies.
     */
    private void loadSaleTerms() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JSONObject requestParams = new JSONObject();
        JsonApi.getJson(getActivity(), url, requestParams, false, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    if (status == 200) {
                        // A 200 reply always replaces bidTerms with a new object; fields missing
                        // from the data keep the defaults of BidTermsData.
                        bidTerms = new BidTermsData();
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");

                            if (data.has("is_CHARGE") && !data.isNull("is_CHARGE")) {
                                boolean is_CHARGE = data.getBoolean("is_CHARGE");
                                bidTerms.setIsCHARGE(is_CHARGE);
                            }

                            if (data.has("sale_TYPE") && !data.isNull("sale_TYPE")) {
                                String sale_TYPE = data.getString("sale_TYPE");
                                bidTerms.setSaleTYPE(sale_TYPE);
                            }

                            if (data.has("sale_TYPE_CODE") && !data.isNull("sale_TYPE_CODE")) {
                                String sale_TYPE_CODE = data.getString("sale_TYPE_CODE");
                                bidTerms.setSaleTYPECODE(sale_TYPE_CODE);
                            }

                            if (data.has("sale_TYPE_VALUE") && !data.isNull("sale_TYPE_VALUE")) {
                                String sale_TYPE_VALUE = data.getString("sale_TYPE_VALUE");
                                bidTerms.setSaleTYPEVALUE(sale_TYPE_VALUE);
                            }


                            if (data.has("webIsConfirmScr") && !data.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = data.getBoolean("webIsConfirmScr");
                                bidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }
                            if (data.has("webIsBidScr") && !data.isNull("webIsBidScr")) {
                                boolean webIsBidScr = data.getBoolean("webIsBidScr");
                                bidTerms.setWebIsBidScr(webIsBidScr);
                            }

                            if (data.has("web_TYPE_DAYS") && !data.isNull("web_TYPE_DAYS")) {
                                String web_TYPE_DAYS = data.getString("web_TYPE_DAYS");
                                bidTerms.setWebTYPEDAYS(web_TYPE_DAYS);
                            }

                            if (data.has("web_TYPE_NAME") && !data.isNull("web_TYPE_NAME")) {
                                String web_TYPE_NAME = data.getString("web_TYPE_NAME");
                                bidTerms.setWebTYPENAME(web_TYPE_NAME);
                            }

                            // A locked term shows the lock icon, whose popup explains the lock;
                            // otherwise the edit icon opens the terms dialog.
                            if (data.has("isLock") && !data.isNull("isLock")) {
                                boolean isLock = data.getBoolean("isLock");
                                if (isLock) {
                                    lockTermIcon.setVisibility(View.VISIBLE);
                                    checkIcon2.setVisibility(View.GONE);
                                } else {
                                    lockTermIcon.setVisibility(View.GONE);
                                    checkIcon2.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockTermIcon.setVisibility(View.GONE);
                                checkIcon2.setVisibility(View.VISIBLE);

                            }
                        }
                    }

                    // bidTerms is still null here only when the reply's status was not 200 and no
                    // earlier call set a term.
                    if (bidTerms == null && bidTerms2.size() > 0 && selectedIds.size() > 0) {
                        showTermsDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        loadBidTerms();
    }

    /**
     * Fetches the next page only while fewer rows are loaded than the server total, e.g. 50 of 120
     * loads page 1; at the total it just removes the loading footer.
     */
    private void loadMore() {
        if (searchResults.size() < page) {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
            // Posting the request lets the scroll callback return before the next page is asked
            // for.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field is incremented before the request, so the first call after a fresh
                    // load asks for page 1.
                    int pageNumber = ++NewArrivalsFragment.this.pageNumber;
                    // The next page is requested only when screenType is set, but the adapter is
                    // refreshed and loading turned off either way.
                    if (screenType != null)
                        loadPage(pageNumber, requestParams, true);

                    adapter.setItems(searchResults);
                    adapter.setLoading(false);
                }
            }, 1);
        } else {
            //Remove loadingFooter list item
            adapter.setLoading(false);
        }
    }

    /**
     * Offers the day ranges whose values are put into the page URL; picking one clears the
     * selection and totals, asks for page 0 and builds a new adapter.
     */
    private void showDayFilter() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(getString(R.string.select_day));
        dialog.addAction("All", "all");
        dialog.addAction(getString(R.string.today), "today");
        dialog.addAction(getString(R.string.yesterday), "yesterday");
        dialog.addAction(getString(R.string.last_3days), "last3days");
        dialog.addAction(getString(R.string.last_week), "lastweek");
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem action, int position) {
                // selectedDay keeps the chosen value, so later pages and reloads use the same day
                // range.
                selectedDay = action.value.toString();
                resetSummary();
                loadPage(0, requestParams, true);
                setupStoneList();
            }
        });
        dialog.show();
    }

    private boolean inSearchMode = false;
    private String defaultDuration = "30 minutes";

    /**
     * Each option clears downloadIds, then queues one DownloadManager request per selected stone
     * that has the needed URL, saving under a folder in the public Downloads directory named after
     * the stone's stock number.
     */
    private void showDownloadOptions() {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView txtImage = dialog.findViewById(R.id.txtDownloadImage);
        TextView txtVideo = dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtCerti = dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtAll = dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtAltVideo = dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate video option appears only when exactly one stone is selected and it has an
        // alternate URL.
        if (discounts.size() == 1 && !discounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewAlt.setVisibility(View.VISIBLE);
            txtAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewAlt.setVisibility(View.GONE);
            txtAltVideo.setVisibility(View.GONE);
        }

        txtImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        if (!discounts.get(a).getImageUrl().isEmpty()) {
                            // parseUri returns null for a URL it cannot parse; any exception ends
                            // the loop, so stones after it are not queued.
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getImageUrl()));
                            // Downloads may use Wi-Fi or mobile data but not roaming.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            // Images are saved as "<stock>.png", e.g. stock A123 gives A123.png.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + ".png");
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

        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        if (!discounts.get(a).getStoneVideo().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + ".mp4");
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

        txtAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        if (!discounts.get(a).getAlternateMp4Url().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + "-alternate.mp4");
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

        txtCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        if (!discounts.get(a).getCertificateUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            // Certificates are saved as "<stock>.certi_.jpg".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + ".certi_.jpg");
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

        // Builds one list of image, video and certificate files for every selected stone, plus the
        // alternate video for a single stone, then queues only the entries whose URL is not empty.
        txtAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (int a = 0; a < discounts.size(); a++) {
                    if (discounts.size() == 1 && !discounts.get(a).getAlternateMp4Url().isEmpty()) {
                        String docName = discounts.get(a).getStocks() + "-alternate.mp4";
                        fileInfos.add(new FileInfo(docName, discounts.get(a).getAlternateMp4Url()));
                    }
                    // This option names images "<stock>.jpg" and certificates "<stock>certi_.jpg",
                    // unlike the single-type options.
                    String imageName = discounts.get(a).getStocks() + ".jpg";
                    String videoName = discounts.get(a).getStocks() + ".mp4";
                    String docName = discounts.get(a).getStocks() + "certi_.jpg";
                    fileInfos.add(new FileInfo(imageName, discounts.get(a).getImageUrl()));
                    fileInfos.add(new FileInfo(videoName, discounts.get(a).getStoneVideo()));
                    fileInfos.add(new FileInfo(docName, discounts.get(a).getCertificateUrl()));
                }
                downloadIds.clear();
                try {
                    for (int a = 0; a < fileInfos.size(); a++) {
                        if (!fileInfos.get(a).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(fileInfos.get(a).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + fileInfos.get(a).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + fileInfos.get(a).getFileName());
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


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the hold dialog with the remaining allowance and a wheel of durations; submitting adds
     * the duration and comment to the request and asks for final confirmation.
     */
    private void showHoldDurationDialog(final JSONObject data) {

        // The default goes back to 30 minutes each time, so a duration picked earlier is not
        // carried over.
        defaultDuration = "30 minutes";
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        EditText edtComments = dialog.findViewById(R.id.edtComments);
        WheelView whlTime = dialog.findViewById(R.id.whlTime);

        /// for dialog limit  set
        boolean enableButton = true;
        // With a limit of 10 and 7 used, 3 remain and the line reads "3", the remaining-out-of
        // text, then "10".
        int remainingCount = (pageIndex - heldCount);
        String remainingMsg = "";
        txtLimit.setText(remainingCount + " " + appContext.getResources().getString(R.string.remainingOutOf) + " " + pageIndex);

        if (remainingCount == 0) {
            remainingMsg = appContext.getResources().getString(R.string.count_0_Msg) + " " + pageIndex + " " + appContext.getResources().getString(R.string.stonesEnd);
        } else if (remainingCount < discounts.size()) {
            if (discounts.size() >= pageIndex) {
                String limitMsg = appContext.getResources().getString(R.string.countMsg1) + " " + pageIndex + " " + appContext.getResources().getString(R.string.countMsg1_1);
                String countMsg = appContext.getResources().getString(R.string.countMsg2) + " " + remainingCount + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + pageIndex + " " + appContext.getResources().getString(R.string.stonesEnd);
                remainingMsg = limitMsg + "\n" + countMsg;
            } else if (discounts.size() >= pageIndex) {
                enableButton = false;
            } else {
                String countMsg = appContext.getResources().getString(R.string.countMsg2) + " " + remainingCount + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + pageIndex + " " + appContext.getResources().getString(R.string.stonesEnd);
                remainingMsg = countMsg;
            }
        } else {
            enableButton = false;
        }


        // While the limit message is shown, submitting is blocked
        if (enableButton) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(remainingMsg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(remainingMsg);
        }


        whlTime.setOffset(1);
        // The wheel lists holdTimeOptions; picking one only updates defaultDuration until submit.
        whlTime.setItems(Arrays.asList(holdTimeOptions));
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                defaultDuration = item;
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "2 hours" splits into "2" and "hours", sent as numb and otherData.
                String[] get_duration = defaultDuration.split(" ");
                try {
                    data.put("numb", get_duration[0]);
                    data.put("otherData", get_duration[1]);
                    // The comment is sent only when it is not blank after trimming.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        data.put("stringVal", edtComments.getText().toString().trim());
                    }
                    data.put("otherData", get_duration[1]);
                    // Submitting does not send yet; the confirmation dialog calls
                    // submitOrderRequest.
                    showAlvoRioDialog(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
        // The width is applied after show(), once the dialog's window exists, so the dialog fills
        // the screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Warns that the selection has a lab stone, then continues the action named by the string,
     * matched ignoring case; an unknown action only closes the dialog.
     */
    private void showLabAlertDialog(final String action, final JSONObject data,
                                    final List<Discount> diamond_list) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView txtProceed = dialog.findViewById(R.id.txtProceed);
        TextView txtClose = dialog.findViewById(R.id.txtClose);
        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (action.equalsIgnoreCase("addToCart")) {
                    showAddCartConfirmDialog(data);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDurationDialog(data);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    DialogHelper.showWishListDialog(getActivity(), diamond_list, userId);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    String screenName = OfferDiscountFragment2.class.getName();
                    // The offer screen is added on top of this one with a back stack entry, so
                    // back returns here with the list intact.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.add(R.id.content_frame, new OfferDiscountFragment2(isChecked, discounts, page, inSearchMode, BidType2.newArrival));
                    transaction.addToBackStack(screenName);
                    transaction.commit();
                    ((MainActivity) appContext).setBackArrowMode(true);
                }

                dialog.dismiss();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Tells the user that lab stones cannot get a view request; closing it sends nothing.
     */
    private void showLabRequestDialog(JSONObject data) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView txtClose = dialog.findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for a name and saves the current filter as a named search; the error shows while the
     * field is blank after trimming.
     */
    private void showSaveSearchDialog(String termCheck) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_search_dialog);
        dialog.setCancelable(false);

        TextView headerTitle = dialog.findViewById(R.id.txtDialogTitle);
        final TextInputLayout inputName = dialog.findViewById(R.id.txtInputSearchName);
        final TextInputEditText edtSearchName = dialog.findViewById(R.id.edtSearchName);
        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);


        headerTitle.setText(appContext.getResources().getString(R.string.saveSearch));
        inputName.setHint(appContext.getResources().getString(R.string.searchName));

        edtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    inputName.setErrorEnabled(false);
                } else {
                    String msg_err = appContext.getResources().getString(R.string.err_nsg_save_name);
                    DialogHelper.showInputError(appContext, msg_err, inputName);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save search with name
                String searchName = edtSearchName.getText().toString().trim();
                if (!TextUtils.isEmpty(searchName)) {
                    inputName.setErrorEnabled(false);
                    try {
                        // filterJson is the same object as requestParams unless ResetAndLoadTask
                        // replaced both, so the name put here stays in that object and the paging
                        // keys removed here are gone from it.
                        filterJson.put("name", searchName);
                        filterJson.remove("startPosition");
                        filterJson.remove("noOfRecords");
                        requestStoneSummary(filterJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    edtSearchName.setText("");
                    inputName.setErrorEnabled(false);
                    dialog.dismiss();
                } else {
                    String msg_err = appContext.getResources().getString(R.string.err_nsg_save_name);
                    DialogHelper.showInputError(appContext, msg_err, inputName);
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * averageDiscount is the percent below rap, netDiscount the price per carat, totalPriceCarats
     * the sum of rap rates and discountedTotal the sum of discount-adjusted gRap values over the
     * ticked stones.
     */
    double averageDiscount = 0.0, netDiscount = 0.0, totalPriceCarats = 0.0, discountedTotal = 0.0;
    double discountSumCopy = 0.0, bonusSum = 0.0, bonusSumCopy = 0.0, payableSum = 0.0, payableSumCopy = 0.0, remainingSum = 0.0;
    double wvdAmount = 0.0, remainingAmount = 0.0, finalPayableAmount = 0.0;
    TextView cutFilterText;
    /**
     * Rap rate per carat of the selection, i.e. totalPriceCarats divided by total carats.
     */
    private double averageRapRatio = 0.0;
    private TextView totalDiscountText;

    /**
     * Reads the confirmed stone and the screen type back from the arguments before inflating; the
     * view is not attached here, as the framework adds it to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            confirmedStone = getArguments().getString("confirmed_stone");
            screenType = (SearchType) getArguments().getSerializable("screen_type");
        }

        View view = inflater.inflate(R.layout.fragment_new_arrival, container, false);
        return view;
    }
    /**
     * Posts the named filter to the save-search URL and shows the server's message whatever the
     * status.
     */
    private void requestStoneSummary(JSONObject requestParams) {
             String url = String.format(ApiUrls.saveSearchCriteriaAddNotifyUrl, true);
        JsonApi.postJsonChecked(getActivity(), url, requestParams, true, new ResponseCallback() {
            @Override
            public void onError(String string) {
                ToastUtils.showToast(appContext, string);
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject response = new JSONObject(string);
                    int intStatus = response.getInt("status");
                    String message = response.getString("message");
                    if (intStatus == 200) {
                        ToastUtils.showToast(appContext, message);
                    } else {
                        ToastUtils.showToast(appContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(appContext, e.getMessage());
                }
            }
        });
    }
    /**
     * Returns the list and every selection total to the empty state and turns the action buttons
     * back on, as no held stone is selected any more.
     */
    private void resetSummary() {
        // Removing the laid-out views and the recycled pool keeps old rows from being reused for
        // the next result.
        recyclerView.removeAllViewsInLayout();
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setVisibility(View.GONE);

        pageNumber = 0;
        pageCount = 0;
        averageDiscount = 0.0;
        netDiscount = 0.0;
        minPrice = 0.0;
        discountedTotal = 0.0;
        rapTotal = 0.0;
        maxPrice = 0.0;
        totalPriceCarats = 0.0;
        page = 0;
        itemCounter = 0;
        // Unchecking before the lists are cleared lets the select-all listener, if it was checked,
        // deselect every row; the sums are zeroed right after.
        selectAllCheckBox.setChecked(false);
        // Reset all result and selection lists
        searchResults.clear();
        displayedResults.clear();
        selectedResults.clear();
        discounts.clear();
        // Reset all UI sums
        discountSum = 0.0;
        discountSumCopy = 0.0;
        bonusSum = 0.0;
        bonusSumCopy = 0.0;
        payableSum = 0.0;
        payableSumCopy = 0.0;
        remainingSum = 0.0;
        discount = 0.0;
        adjustedTotal = 0.0;
        adjustedCarats = 0.0;
        // Reset UI Text labels to 0
        commonDiscountAmountText.setText("$0");
        commonDiscountPercentText.setText("0%");
        oldTotalDiscountText.setText("0");
        totalDiscountText.setText("0");
        caratTotalText.setText(String.valueOf(pageCount));
        caratLabel.setText("0");
        avgPriceText.setText("0");
        avgRateText.setText("0");
        discountLabel2.setText("0");
        payableLabel.setText("0");
        loadingLayout.setVisibility(View.GONE);
        totalCountText.setText(appContext.getResources().getString(
                R.string.wvd));
        carats.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(
                R.string.remainingToGet));
        clarityText.setText("$0");
        finalPayableLabel.setText(appContext.getResources().getString(
                R.string.finalPayable));
        finalPayableText.setText("$0");
        sortIcon.setClickable(true);
        sortIcon.setAlpha(255);
        bidButton.setClickable(true);
        bidButton.setAlpha(255);
        addIcon.setClickable(true);
        addIcon.setAlpha(255);
    }
    /**
     * Sends the chosen term code; on status 200 it finds the term with the same type name and days
     * in bidTerms2, makes it the current term and recomputes the payable with its percent.
     */
    private void applyDiscountCode(String accessCode, String type, String days) {
         String url = ApiUrls.changeConTermsUrl;
        String changeConTermsUrl = url + userId;
        JSONObject objectToPassChange = new JSONObject();
        try {
            objectToPassChange.put("numb", accessCode);
            JsonApi.putJson(getActivity(), changeConTermsUrl, objectToPassChange, true, new ResponseCallback() {
                @Override
                public void onError(String string) {
                    ToastUtils.showToast(appContext, string);
                }

                @Override
                public void onSuccess(String string) {
                    try {
                        JSONObject jsnobject = new JSONObject(string);
                        int intStatus = jsnobject.getInt("status");
                        String message = jsnobject.getString("message");
                        if (intStatus == 200) {
                            // "0" stays when no term matches, so the toast then shows 0% and the
                            // recalculation uses no term discount.
                            String ob = "0";
                            if (bidTerms2.size() > 0) {
                                for (int i = 0; i < bidTerms2.size(); i++) {
                                    if (bidTerms2.get(i).getWebTYPENAME().equalsIgnoreCase(type) &&
                                            bidTerms2.get(i).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        ob = bidTerms2.get(i).getSaleTYPEVALUE();
                                        bidTerms = bidTerms2.get(i);
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(appContext, "you will get " +
                                    ob + "% additional discount", Toast.LENGTH_LONG).show();
                            // The payable is recalculated only when stones are selected.
                            if (discounts.size() > 0) {
                                recalculateTotalDiscount(Double.parseDouble(ob));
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }  private void setupStoneList() {
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StoneSearchAdapter(appContext, screenType);
        adapter.setHasStableIds(true);
        adapter.setItems(searchResults);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMore();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });
    }
    /**
     * Sets the title, binds a new adapter and pager, and puts userId into the request body; then
     * it either requests page 0 or, when rows are already loaded, restores the badges and totals
     * from the fields.
     */
    private void loadNewArrivals() {
        UiUtils.setActionBarTitle(appContext,
                appContext.getResources().getString(R.string.newArrivalsTilte) +
                        "(" + selectedCount + ")");
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StoneSearchAdapter(appContext, screenType);
        adapter.setHasStableIds(true);
        adapter.setItems(searchResults);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMore();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });
        try {
            // Every page request carries userId in the body.
            requestParams.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty list means a first load, so the first page is requested.
        if (searchResults.size() == 0) {
            updateApplyText();
            searchResults.clear();
            loadPage(pageNumber, requestParams, true);
        } else {
            // Results are already loaded: restore the filter badges and the summary
            if (hasSearchFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                businessText.setVisibility(View.VISIBLE);
            }
            if (hasShapeFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
            if (hasCutFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                bonusLabel.setVisibility(View.GONE);
            }
            if (hasColorFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                arrivalText.setVisibility(View.VISIBLE);
            }
            if (hasClarityFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                finalPriceLabel.setVisibility(View.VISIBLE);
            }
            if (ebidFlag) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                activeBidText.setVisibility(View.VISIBLE);
            }
                UiUtils.setActionBarTitle(appContext, appContext.getResources()
                        .getString(R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                bottomLayout2.setVisibility(View.VISIBLE);
                caratTotalText.setText(String.valueOf(pageCount));
                if (Double.isNaN(minPrice)) {
                    caratLabel.setText("0");
                } else {
                    caratLabel.setText(priceFormat.format(Math.abs(minPrice)));
                }
                if (Double.isNaN(averageDiscount)) {
                    avgPriceText.setText("0");
                } else {
                    avgPriceText.setText(priceFormat.format(averageDiscount));
                }
                if (Double.isNaN(averageRapRatio)) {
                    avgRateText.setText("0");
                } else {
                    avgRateText.setText(priceFormat.format(averageRapRatio));
                }

                if (Double.isNaN(netDiscount)) {
                    discountLabel2.setText("0");
                } else {
                    discountLabel2.setText(priceFormat.format(Math.abs(netDiscount)));
                }
                if (Double.isNaN(maxPrice)) {
                    payableLabel.setText("0");
                } else {
                    payableLabel.setText(priceFormat.format(Math.abs(maxPrice)));
                }
                if (Double.isNaN(adjustedTotal)) {
                    commonDiscountAmountText.setText("$0");
                } else {
                    commonDiscountAmountText.setText("$" + String.format(
                            "%.2f",  (adjustedTotal)));
                }
                if (Double.isNaN(adjustedCarats)) {
                    commonDiscountPercentText.setText("0%");
                } else {
                    commonDiscountPercentText.setText(String.format(
                            "%.2f",  adjustedCarats)
                            + "%");
                }
        }
    }
    // Adds the stone at position to the selection or removes it, then refreshes the totals
    private void toggleItemSelection(int position, boolean isChecked) {
        if (allSelected) {
            discounts.clear();
            allSelected = false;
        }
        boolean isExist = false;
        // A row counts as already selected when its serial number matches one in selectedResults.
        for (int k = 0; k < selectedResults.size(); k++) {
            if (selectedResults.get(k).getSerialNo().matches(searchResults.get(position).getSerialNo())) {
                isExist = true;
            }
        }
        try {
            SearchResult result = searchResults.get(position);
            double rap = Double.parseDouble(result.getRapRate());
            // The term percent is 0 when there is no term or it has no sale type value.
            double saleTypeValue = bidTerms != null ? bidTerms.getSaleTYPEVALUE() !=
                    null ? Double.parseDouble(bidTerms.getSaleTYPEVALUE()) : 0.0 : 0.0;
            result.setSelected(isChecked);
            if (!result.isSelected()) {
                // The uncheck path subtracts the same quantities the check path added and drops
                // the count by one.
                selectedResults.remove(searchResults.get(position));
                pageCount -= 1;
                double workingRate = Double.parseDouble(result.getDisc()),
                        caratRao = Double.parseDouble(result.getRapRate()),
                        carat = Double.parseDouble(result.getWeight()),
                        price = Double.parseDouble(result.getTotal());
                double gRawRap = Double.parseDouble(result.getgRap());
                // Stones without a view request get an extra 0.5% off
                double viewDiscount = result.isHasViewRequest() ? 0.0 : 0.5;
                double rateFactor = (100 - workingRate) / 100;
                double afterDisc = gRawRap * rateFactor;
                double viewFactor = (100 - viewDiscount) / 100;
                discountedTotal = discountedTotal - (afterDisc * viewFactor * carat);
                minPrice -= carat;
                maxPrice -= price;
                totalPriceCarats -=  caratRao;
                rapTotal = rapTotal - (carat * gRawRap);
                discount -= (100 - saleTypeValue) / 100 * price * viewFactor;
                adjustedTotal = 0.0;
                adjustedCarats = 0.0;
                // Finds the Discount entry with the same pktMasterId; if none matches, remove(-1)
                // throws, the empty catch swallows it and discounts keeps its entries.
                boolean matched = false;
                int removeIndex = -1;
                for (int l = 0; l < searchResults.size(); l++) {
                    for (int m =0; m < discounts.size(); m++) {
                        if (result.getPktMasterId().equals(discounts.get(m).getPktMasterId())) {
                            removeIndex = m;
                            matched = true;
                            break;
                        }
                        if (matched) {
                            break;
                        }
                    }
                    if (matched) {
                        break;
                    }
                }
                discounts.remove(removeIndex);
            } else {
                // Checking a row that is already selected only sets the flag; the sums and lists
                // stay as they are.
                if (!isExist) {
                    selectedResults.add(searchResults.get(position));
                    pageCount += 1;
                    double workingRate = Double.parseDouble(result.getDisc()),
                            caratRao = Double.parseDouble(result.getRapRate()),
                            carat = Double.parseDouble(result.getWeight()),
                            price = Double.parseDouble(result.getTotal());
                    double gRawRap = Double.parseDouble(result.getgRap());
                    double viewDiscount = result.isHasViewRequest() ? 0.0 : 0.5;
                    double viewFactor = (100 - viewDiscount) / 100;
                    // 0.98 × 4200 × 0.995 = 4095.42 for a 2% term and no view request.
                    double totalPayable = (100 - saleTypeValue) / 100 * price * viewFactor;
                    // 0.70 × 4000 × 0.995 × 1.5 = 4179 for disc 30, gRap 4000 and 1.5 carats.
                    double returnedPayable = (100 - workingRate) / 100 * gRawRap * viewFactor * carat;
                    discountedTotal = discountedTotal + returnedPayable;
                    minPrice += carat;
                    maxPrice += price;
                    totalPriceCarats += caratRao;
                    discount += totalPayable;
                    rapTotal = rapTotal + (carat * gRawRap);
                    // A Discount snapshot of the stone is what the cart, hold, offer, excel and
                    // download actions read.
                    discounts.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(),
                            result.getAlternateMp4Url(),
                            result.getStoneVideo(), result.getImageUrl(), result.getCertificateUrl(), result.getStock(),
                            result.getSerialNo(), result.getDisc(), result.isAvailableInAddToCart(),
                            result.getSearchId(), result.isAvailableInWishList(), result.getPktMasterId(), result.getCarat(),
                            Double.parseDouble(result.getgRap()), result.isInLab(), result.isHold()));
                }
            }
        } catch (Exception e) {
        }
        averageRapRatio = 0.0;
        // With no stones ticked every sum is zeroed, so rounding left over from repeated adding
        // and subtracting does not show.
        if (pageCount <= 0) {
            pageCount = 0;
            loadingLayout.setVisibility(View.GONE);
            averageDiscount = 0.0;
            netDiscount = 0.0;
            minPrice = 0.0;
            discountedTotal = 0.0;
            rapTotal = 0.0;
            maxPrice = 0.0;
            totalPriceCarats = 0.0;
            baseTotal = 0.0;
            caratTotal = 0.0;
            discount = 0.0;
            adjustedTotal = 0.0;
            adjustedCarats = 0.0;
            averageRapRatio = 0.0;
            totalDiscountText.setText("0");
            oldTotalDiscountText.setText("0");
            oldTotalDiscountText.setVisibility(View.GONE);
            totalDiscountText.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
        } else {
            // For one stone priced 4200 with rap rate 6000 and 1.5 carats: average discount (1 -
            // 4200/6000) × 100 = 30, rap per carat 6000/1.5 = 4000, price per carat 4000 × 0.70 =
            // 2800.
            averageDiscount = (1 - (maxPrice / totalPriceCarats)) * 100;
            averageRapRatio = totalPriceCarats / minPrice;
            netDiscount = averageRapRatio * ((100 - averageDiscount) / 100);
        }
        caratTotalText.setText(String.valueOf(pageCount));
        if (Double.isNaN(minPrice)) {
            caratLabel.setText("0");
        } else {
            caratLabel.setText(priceFormat.format(Math.abs(minPrice)));
        }
        if (Double.isNaN(averageDiscount)) {
            avgPriceText.setText("0");
        } else {
            avgPriceText.setText(priceFormat.format(averageDiscount));
        }
        if (Double.isNaN(averageRapRatio)) {
            avgRateText.setText("0");
        } else {
            avgRateText.setText(priceFormat.format(averageRapRatio));
        }
        if (Double.isNaN(netDiscount)) {
            discountLabel2.setText("0");
        } else {
            discountLabel2.setText(priceFormat.format(Math.abs(netDiscount)));
        }
        if (Double.isNaN(maxPrice)) {
            payableLabel.setText("0");
        } else {
            payableLabel.setText(priceFormat.format(Math.abs(maxPrice)));
        }
        // A positive payable asks the server for the WVD estimate; otherwise the labels go to zero
        // without a request.
        if (discount > 0.0) {
            Double wvdReduceValue = discount;
            loadWvdDetails(wvdReduceValue);
        } else {
            commonDiscountAmountText.setText("$0");
            commonDiscountPercentText.setText("0%");
            deductWvdPer = 0.0;
        }
        if (selectedResults.size() == 0) {
            selectAllCheckBox.setChecked(false);
        }
        // The select-all box is ticked once every loaded row is selected, e.g. 50 of 50.
        if (selectedResults.size() == searchResults.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            // The listener is removed while unchecking so the change does not deselect every row,
            // then an equivalent handler is attached again.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
                    for (int j = 0; j < searchResults.size(); j++) {
                        toggleItemSelection(j, isChecked);
                    }
                }
            });
        }
        // Stones on hold disable the action buttons
        boolean isHold = false;
        for (int l = 0; l < discounts.size(); l++) {
            if (discounts.get(l).isHold()) {
                isHold = true;
            }
        }
        // Alpha 128 of 255 shows the cart, hold and offer buttons half faded while they are not
        // clickable.
        if (isHold) {
            sortIcon.setClickable(false);
            sortIcon.setAlpha(128);
            bidButton.setClickable(false);
            bidButton.setAlpha(128);
            addIcon.setClickable(false);
            addIcon.setAlpha(128);
        } else {
            sortIcon.setClickable(true);
            sortIcon.setAlpha(255);
            bidButton.setClickable(true);
            bidButton.setAlpha(255);
            addIcon.setClickable(true);
            addIcon.setAlpha(255);
        }
    }
    /**
     * Unregisters the download receiver that initViews registered on the same activity context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadCompleteReceiver != null) {
            appContext.unregisterReceiver(downloadCompleteReceiver);
        }
    }

    /**
     * Returns null when the string cannot be parsed, after printing the stack trace.
     */
    protected Uri parseUri(String s) {
        try {
            Uri uri = Uri.parse(s);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    RelativeLayout contentLayout;
    private ImageView confirmIcon;
    private MenuItem doneMenuItem;

    public SearchType searchType;


    /**
     * Handles the filter, sorting and day items; each returns true so the event stops here, and
     * other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    // The "newArrival" string tells the filter sheet which screen opened it; its
                    // result comes back as a "filterClick" broadcast.
                    DiamondFilterSheet fragment = new DiamondFilterSheet("newArrival");
                    fragment.show(getParentFragmentManager(), fragment.getTag());
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_sorting:
                if (searchCriteria != null) {
                    // The sorting sheet gets the last page reply stored by loadPage; its result
                    // comes back as "revisedFilterClick".
                    FilterBottomSheet bottomSheetDialogFragment = new FilterBottomSheet(searchCriteria);
                    bottomSheetDialogFragment.show(getParentFragmentManager(), bottomSheetDialogFragment.getTag());
                } else {
                    if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                        FilterBottomSheet bottomSheetDialogFragment = new FilterBottomSheet(searchCriteria);
                        bottomSheetDialogFragment.show(getParentFragmentManager(), bottomSheetDialogFragment.getTag());

                    } else {
                        FilterBottomSheet bottomSheetDialogFragment = new FilterBottomSheet(searchCriteria);
                        bottomSheetDialogFragment.show(getParentFragmentManager(), bottomSheetDialogFragment.getTag());
                    }
                }

                return true;
            case R.id.ic_selected_day:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    showDayFilter();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the popups this fragment may still show, updates the title when a different fragment
     * now fills the content frame, and unregisters every local receiver that onResume registered.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Dismiss any dialog that is still visible
        if (firstLoader != null && firstLoader.isShowing())
            firstLoader.dismiss();

        if (dataHolder != null && dataHolder.isShowing())
            dataHolder.dismiss();

        if (discountDialog != null && discountDialog.isShowing())
            discountDialog.dismiss();

        // For a SearchStone type, when another fragment has replaced this one in the content
        // frame, the progress and empty layouts are shown again and the title goes back to the
        // diamond search title.
        if (searchType != null) {
            if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                Fragment frg = getContentFragment();

                if (frg != null && parentFragment != null) {
                    if (!frg.equals(parentFragment)) {
                        if (progressLayout != null)
                            progressLayout.setVisibility(View.VISIBLE);
                        if (emptyLayout != null)
                            emptyLayout.setVisibility(View.VISIBLE);

                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.diamondSearch));

                        if (frg.toString().startsWith("SearchFragment") && isFirstLoad)
                            currentSearchType = SearchType.blank;
                    }
                }
            }
        }


        // Each unregister pairs with a register in onResume, so no broadcast reaches this fragment
        // while it is paused.
        LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(videoReceiver);
        LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(cartVideoReceiver);
        LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(checkChangedReceiver);
        LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(shareReceiver);
        LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(filterReceiver);

        LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(sortReceiver);
    }

    /**
     * The inflated menu must contain action_save_search, action_filter, action_more,
     * action_sorting and ic_selected_day, because setVisible is called on each without a null
     * check.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_cart);
        menu.findItem(R.id.action_edit_search);
        doneMenuItem = menu.findItem(R.id.action_done);
        menu.findItem(R.id.action_delete);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        MenuItem moreItem = menu.findItem(R.id.action_more);
        MenuItem sortItem = menu.findItem(R.id.action_sorting);
        confirmMenuItem = menu.findItem(R.id.ic_selected_day);
        filterMenuItem = filterItem;

        saveSearchMenuItem = menu.findItem(R.id.action_save_search);
        saveSearchMenuItem.setVisible(false);
        filterItem.setVisible(true);
        sortItem.setVisible(false);
        moreItem.setVisible(false);
        confirmMenuItem.setVisible(true);

        // A saved filter name switches the filter icon to its selected form.
        String filterResults = PrefsStore.getFilterName(appContext);

        if (filterResults != null && !filterResults.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
        }
    }

    /**
     * Refreshes the filter icon and title, registers the local receivers for list, filter and sort
     * broadcasts, and reloads the sale terms.
     */
    @Override
    public void onResume() {
        super.onResume();

        isFiltering = false;

        String filterResults = PrefsStore.getFilterName(appContext);

        if (filterResults != null && !filterResults.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
        }


        // Set back to true on every resume; the detail-opening receivers clear it again before
        // navigating away.
        isFirstLoad = true;
        if (searchType != null) {
            if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                parentFragment = getContentFragment();
                Fragment frg = getContentFragment();
                // check if we are actually in the correct page
                if (frg != null) {
                    if (frg.equals(parentFragment)) {

                        StringBuilder stringBuilder = new StringBuilder();
                        if (inSearchMode) {
                            stringBuilder.append(appContext.getResources().getString(R.string.searchResultsSelected));
                            stringBuilder.append("(");
                            stringBuilder.append(selectedResults.size());
                            stringBuilder.append(")");
                            UiUtils.setActionBarTitle(appContext, stringBuilder.toString());
                        } else {
                            stringBuilder.append(appContext.getResources().getString(R.string.newArrivalsTilte));
                            stringBuilder.append("(");
                            stringBuilder.append(selectedCount);
                            stringBuilder.append(")");
                            UiUtils.setActionBarTitle(appContext, stringBuilder.toString());
                        }
                    }
                }
            }
        }

        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);

        // Actions listened for: "stoneInfoClick", "cartStoneInfoClick", "viewRequestComplete",
        // "checkClick", "cartStoneWishListClick", "filterClick" and "revisedFilterClick".
        LocalBroadcastManager.getInstance(appContext).registerReceiver(videoReceiver, new IntentFilter("stoneInfoClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(cartVideoReceiver,
                new IntentFilter("cartStoneInfoClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver, new IntentFilter("viewRequestComplete"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(checkChangedReceiver, new IntentFilter("checkClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(shareReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("filterClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(sortReceiver, new IntentFilter("revisedFilterClick"));

        // Each resume reads the term and lock state again, so the term icons follow the server.
        loadSaleTerms();
    }

    /**
     * The order matters: appContext must be set before initViews reads the session and registers
     * the download receiver, and bindViews must run before setClickListeners and the summary code
     * touch the views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DialogHelper.setAppLocale(getActivity());

        appContext = getActivity();
        headerView = view;

        initViews(view);

        bindViews(view);

        setClickListeners();

        // Data loading starts before the adapter is created, so results that arrive before the
        // adapter is set need to tolerate listHelper still being null.
        updateTotalsVisibility();

        loadNewArrivals();

        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        // The helper adds swipe actions to the rows and is added to the list as an item decoration
        // below.
        listHelper = new DiscountHelper(getActivity(), recyclerView);

        listHelper.setSelectionListener(new DiscountHelper.SelectionListener() {
            @Override
            public void onRowClicked(int checkedPosition) {

            }

            @Override
            public void onViewClicked(int checkedPosition, int uncheckedPosition) {

            }
        }).setSwipeOptionViews(R.id.edit_cart, R.id.wishList_task)

                .setSwipeable(R.id.mainLayout, R.id.rowBG, new DiscountHelper.ItemClickListener() {
                    @Override
                    public void onOptionClicked(int layoutId, int clickedPosition) {
                        // clickedPosition indexes searchResults, the adapter's list.
                        SearchResult clickedResult = searchResults.get(clickedPosition);

                        if (layoutId == R.id.edit_cart) {
                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                    // listHelper is assigned before the swipe listener is set, so in
                                    // this flow the snackbar branch is reached only if listHelper is
                                    // cleared later.
                                    if (listHelper != null) {

                                        // The cart request holds only the swiped stone, not the
                                        // ticked selection.
                                        final JSONObject object = new JSONObject();

                                        try {
                                            object.put("userId", userId);

                                            JSONArray lisOfJsonObject = new JSONArray();
                                            boolean ifLabStone = clickedResult.isInLab();
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("pktMasterId", clickedResult.getPktMasterId());
                                            lisOfJsonObject.put(jsonObject);

                                            if (lisOfJsonObject.length() > 0) {
                                                object.put("listOfJsonObject", lisOfJsonObject);
                                            }

                                            if (ifLabStone) {
                                                showLabAlertDialog("addToCart", object, new ArrayList<>());

                                            } else {
                                                showAddCartConfirmDialog(object);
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

                        } else if (layoutId == R.id.wishList_task) {
                            // The swiped stone goes into a list of its own, so the selection used by
                            // cart, hold, offer and download is left as the user ticked it.
                            final List<Discount> wishStones = new ArrayList<>();

                            if (DialogHelper.isNetworkAvailable(appContext)) {

                                    if (listHelper != null) {

                                        wishStones.add(new Discount(clickedResult.getUserDiscount(),
                                                clickedResult.isHasViewRequest(),
                                                clickedResult.getTotal(),
                                                clickedResult.getAlternateMp4Url(),
                                                clickedResult.getStoneVideo(),
                                                clickedResult.getImageUrl(),
                                                clickedResult.getCertificateUrl(),
                                                clickedResult.getStock(),
                                                clickedResult.getSerialNo(),
                                                clickedResult.getDisc(),
                                                clickedResult.isAvailableInAddToCart(),
                                                clickedResult.getSearchId(), clickedResult.isAvailableInWishList(), clickedResult.getPktMasterId(),
                                                clickedResult.getCarat(), Double.parseDouble(clickedResult.getgRap()), clickedResult.isInLab(), clickedResult.isHold(), clickedResult.getUserPerCaratePrice()));

                                        final JSONObject object = new JSONObject();
                                        try {
                                            object.put("userId", userId);

                                            JSONArray lisOfJsonObject = new JSONArray();
                                            boolean ifLabStone = clickedResult.isInLab();
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("pktMasterId", clickedResult.getPktMasterId());
                                            lisOfJsonObject.put(jsonObject);

                                            if (lisOfJsonObject.length() > 0) {
                                                object.put("listOfJsonObject", lisOfJsonObject);
                                            }

                                            if (ifLabStone) {
                                                showLabAlertDialog("addToWishList", object, wishStones);
                                            } else {
                                                DialogHelper.showWishListDialog(getActivity(), wishStones, userId);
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
                        }
                    }
                });
        // DiscountHelper is attached as an item decoration so it can draw and handle the swipe
        // backgrounds.
        recyclerView.addItemDecoration(listHelper);
    }

    /**
     * Sends every button, tab and label click to onClick; bindViews must have bound these views
     * first.
     */
    void setClickListeners() {
        confirmIcon.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        emptyText.setOnClickListener(this);
        editTermIcon.setOnClickListener(this);
        lockTermIcon.setOnClickListener(this);
        hintText.setOnClickListener(this);
        wvdInfoIcon.setOnClickListener(this);
        checkIcon.setOnClickListener(this);
        arrivalText.setOnClickListener(this);
        businessText.setOnClickListener(this);
        finalPriceLabel.setOnClickListener(this);
        bonusLabel.setOnClickListener(this);
        checkIcon2.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        checkAllIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        bidButton.setOnClickListener(this);
        deleteIcon2.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        confirmFromCartText.setOnClickListener(this);
        shippingCostText.setOnClickListener(this);
    }


    /**
     * Final confirmation for the hold request filled by showHoldDurationDialog; confirming posts
     * it through submitOrderRequest.
     */
    void showAlvoRioDialog(final JSONObject object) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (object != null) {
                    submitOrderRequest(object);
                }
            }
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Returns whichever fragment now fills the content frame of the parent manager.
     */
    public Fragment getContentFragment() {

        return getParentFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Tab state: at most one of these and isLoaded, which belongs to the revised tab, is true
     * after a tab tap, because each tab clears the others.
     */
    boolean isNewArrivalMode = false, isTwinMode = false, isBusinessMode = false;
    boolean isInViewMode = false;

    /**
     * One handler for every view registered in setClickListeners and for the discount title; each
     * case checks the network and the selection where the action needs them.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View v) {
        JSONObject jsonObject = new JSONObject();
        switch (v.getId()) {
            case R.id.chkAll:
                // The check-all icon only toggles its own picture and flag; row selection is not
                // changed here.
                if (!isAllChecked) {
                    isAllChecked = true;
                    checkAllIcon.setImageResource(R.drawable.ic_check_select);
                } else {
                    isAllChecked = false;
                    checkAllIcon.setImageResource(R.drawable.ic_check_unselect);
                }
                break;
            // Quality check: sends a usage note listing the serial numbers, then asks DialogHelper
            // to confirm the request with the stone ids.
            case R.id.imgqc:
                if (discounts.size() > 0) {
                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        JSONArray serialArray = new JSONArray();
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject itemJson = new JSONObject();
                            itemJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                            serialArray.put(discounts.get(i).getSerialNo());
                            jsonArray.put(itemJson);
                        }
                        // The serial array prints as JSON, e.g. ["S1","S2"], inside the note.
                        postOtherData("StoneID :" + serialArray + "  Added in QC check");
                        if (jsonArray.length() > 0) {
                            requestJson.put("listOfJsonObject", jsonArray);
                            DialogHelper.confirmQualityCheck(getActivity(), requestJson);
                        } else {
                            DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                }
                break;
            // WVD breakout: with discount 4000, WVD_PER 1.5 and WVD_AMOUNT 80, the eligible part
            // is 4000 × 0.015 = 60 and the additional part 80 - 60 = 20.
            case R.id.imgWvdBrekOut:
                // With nothing payable every figure is zeroed, so the popup does not show an old
                // estimate.
                if (discount == 0) {
                    deductWvdPer = 0;
                    finalDiscount = 0;
                    finalRatio = 0;
                    discountValue = 0;
                    additionalWvd = 0;
                    priceValue = 0;
                }
                double slab = discount * (finalDiscount / 100);
                double wvdAmount = finalRatio - Math.abs(slab);
                String wvdBreakTitle = appContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                String shippingLabel = "\n" + appContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", priceValue);
                String slabLabel = "\n" + appContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", finalDiscount) + "%";
                String eligibleWvdLabel = "\n" + appContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", slab);
                String extraWvdLabel = "\n" + appContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(wvdAmount));
                // The total WVD is shown as the raw double, unlike the other lines, which keep two
                // decimals.
                String totalWvdLabel = "\n" + appContext.getResources().getString(R.string.totalWvd) + " $" + finalRatio;
                String wvdLabel = "\n" + appContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", deductWvdPer) + "%" + "";
                String wvdBreakMessage = wvdBreakTitle + shippingLabel + slabLabel + eligibleWvdLabel + extraWvdLabel + totalWvdLabel + wvdLabel;
                // The popup stays until code closes it, since touches do not dismiss it; onPause
                // closes it.
                dataHolder = new PopupDialog.Builder(appContext)
                        .anchor(rightArrow)
                        .text(wvdBreakMessage)
                        .gravity(Gravity.TOP)
                        .showArrow(true)
                        .dismissOnTouch(false)
                        .build();
                dataHolder.show();
                break;
            case R.id.imgWVDInfo:
                if (discountRanges.size() > 0) {
                    showVolumeDiscountTooltip(wvdInfoIcon);
                }
                break;
            // Adds every selected stone to the cart; a lab stone in the selection shows the lab
            // notice before the cart confirmation.
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean containsLabhStone = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    containsLabhStone = true;
                                }
                                JSONObject stoneObject = new JSONObject();
                                stoneObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(stoneObject);
                            }
                            if (jsonArray.length() > 0) {
                                requestJson.put("listOfJsonObject", jsonArray);
                            }
                            if (containsLabhStone) {
                                List<Discount> tempDiscounts = new ArrayList<>();
                                showLabAlertDialog("addToCart", requestJson, tempDiscounts);
                            } else {
                                showAddCartConfirmDialog(requestJson);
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
            // Twin tab: the first tap keeps only isTwinStoneFilter in the request and reloads page
            // 0; a second tap removes every tab key and reloads.
            case R.id.txtTwin:
                isNewArrivalMode = false;
                isLoaded = false;
                isBusinessMode = false;
                isInViewMode = false;
                if (!isTwinMode) {
                    isTwinMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        requestParams.remove("isAvailableOnly");
                        requestParams.put("isTwinStoneFilter", true);
                        requestParams.remove("isRevisedPriceFilter");
                        requestParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                } else {
                    isTwinMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                    setupStoneList();
                }
                // resetSummary clears the selection and totals after each tab change, so sums
                // never cover stones from another filter.
                resetSummary();
                break;
            // New-arrival tab: turning it on puts isNewArrivalFilter into filterJson; turning it
            // off replays the reply stored by loadPage through FilterStonesTask instead of sending
            // a request.
            case R.id.txtArrival:
                isLoaded = false;
                isBusinessMode = false;
                isTwinMode = false;
                isInViewMode = false;
                if (!isNewArrivalMode) {
                    isNewArrivalMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        filterJson.put("isNewArrivalFilter", true);
                        requestParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isNewArrivalMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    new FilterStonesTask(searchCriteria.toString()).execute();
                }
                resetSummary();
                break;
            // Business tab: keeps isAvailableOnly set to false as the only tab key.
            case R.id.txtBusiness:
                isNewArrivalMode = false;
                isLoaded = false;
                isTwinMode = false;
                isInViewMode = false;
                if (!isBusinessMode) {
                    isBusinessMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        requestParams.put("isAvailableOnly", false);
                        requestParams.remove("isTwinStoneFilter");
                        requestParams.remove("isRevisedPriceFilter");
                        requestParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                } else {
                    isBusinessMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                    setupStoneList();
                }
                resetSummary();
                break;
            // In-view tab: the hold button stays hidden while this filter is on and comes back
            // when it is turned off.
            case R.id.txtisInView:
                bidButton.setVisibility(View.GONE);
                isNewArrivalMode = false;
                isLoaded = false;
                isBusinessMode = false;
                isTwinMode = false;
                if (!isInViewMode) {
                    isInViewMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        requestParams.remove("isAvailableOnly");
                        requestParams.put("isInViewFilter", true);
                        requestParams.remove("isRevisedPriceFilter");
                        requestParams.remove("isTwinStoneFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                } else {
                    isInViewMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    bidButton.setVisibility(View.VISIBLE);
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                    setupStoneList();
                }
                resetSummary();
                break;
            // Revised tab, tracked by isLoaded: keeps isRevisedPriceFilter as the only tab key.
            case R.id.txtRevised:
                isNewArrivalMode = false;
                isTwinMode = false;
                isBusinessMode = false;
                isInViewMode = false;
                if (!isLoaded) {
                    isLoaded = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        requestParams.put("isRevisedPriceFilter", true);
                        requestParams.remove("isAvailableOnly");
                        requestParams.remove("isTwinStoneFilter");
                        requestParams.remove("isInViewFilter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                } else {
                    isLoaded = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadPage(pageNumber, requestParams, true);
                    setupStoneList();
                }
                resetSummary();
                break;
            // Switches between showing only the ticked stones and the full list; ArrivalsLoadTask
            // refills the list for the chosen view.
            case R.id.linearNumberLayout:
                averageRapLabel.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                caratTotalText.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                if (selectedResults.size() > 0) {
                    // The shown list is emptied first; displayedResults still holds every loaded
                    // row for the way back.
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter.notifyDataSetChanged();
                    if (!inSearchMode) {
                        caratTotalText.setText(appContext.getResources().getString(R.string.no) + "V^");
                        inSearchMode = true;
                        new ArrivalsLoadTask().execute();
                    } else {
                        caratTotalText.setText(appContext.getResources().getString(R.string.no) + "^V");
                        inSearchMode = false;
                        new ArrivalsLoadTask().execute();
                    }
                } else {
                    ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.select_one_stone));
                }
                break;
            // Hold: both counts are zeroed before submitSelection asks the server for them.
            case R.id.imgAlvoRio:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    pageIndex = 0;
                    heldCount = 0;
                    submitSelection();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.txtShippingCost:
                showShippingCostTooltip(v);
                break;
            case R.id.imgShippingSummary:
                showShippingCostTooltip(v);
                break;
            // Shows the current term's sale type in a popup; nothing happens while no term is
            // loaded.
            case R.id.txtSelectedTermView:
                if (bidTerms != null) {
                    String termsMessage = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + bidTerms.getSaleTYPE();
                    firstLoader = new PopupDialog.Builder(appContext)
                            .anchor(v)
                            .text(termsMessage)
                            .gravity(Gravity.TOP)
                            .showArrow(true)
                            .dismissOnTouch(false)
                            .build();
                    firstLoader.show();
                }
                break;
            // Discount breakout: with rapTotal 6000 and discountedTotal 4179 the blind-adjusted
            // discount is (6000 - 4179) / 6000 × 100 = 30.35%; with no selection 0/0 gives NaN,
            // shown as 0.
            case R.id.txtTitleTotalDiscount:
                double percent = 0;
                if (bidTerms != null && bidTerms.getSaleTYPEVALUE() != null) {
                    percent = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                }
                // Formatting through "#.##" and parsing back rounds the total to at most two
                // decimals.
                double adjustedPriceFallback = Double.valueOf(decimalFormat.format(discountedTotal));
                double offsetAmount = rapTotal - adjustedPriceFallback;
                double discountPercentage = (offsetAmount / rapTotal) * 100;
                if (Double.isNaN(discountPercentage)) {
                    discountPercentage = 0;
                }
                String discountBreakTitle = appContext.getResources().getString(R.string.discountBreakout) + "\n";
                String avgRapLabel = "\n" + appContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", averageRapRatio);
                String discTitle = "\n" + appContext.getResources().getString(R.string.discTitle) + String.format("%.2f", averageDiscount) + "%";
                String blindAdjusted = "\n" + appContext.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", discountPercentage) + "%";
                String termsBenefitLabel = "\n" + appContext.getResources().getString(R.string.termsBenifit) + String.format("%.2f", percent) + "%";
                String deductLabel = "\n" + appContext.getResources().getString(R.string.wvdTitle) + deductWvdPer + "%";
                String fCoefficient = "\n" + appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", adjustedCarats) + "%";
                String messageBreakdown = discountBreakTitle + avgRapLabel + discTitle + blindAdjusted + termsBenefitLabel + deductLabel + fCoefficient;
                discountDialog = new PopupDialog.Builder(appContext)
                        .anchor(discountLabel)
                        .text(messageBreakdown)
                        .gravity(Gravity.TOP)
                        .showArrow(true)
                        .dismissOnTouch(false)
                        .build();
                discountDialog.show();
                break;
            // The more menu offers excel, hold, view request and download actions, all working on
            // the ticked stones.
            case R.id.imgMore:
                PopupMenu popupMenu = new PopupMenu(appContext, moreIcon);
                popupMenu.getMenuInflater().inflate(R.menu.more_option_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                                                                 for (int i = 0; i < discounts.size(); i++) {
                                                                     jsonArray.put(discounts.get(i).getPktMasterId());
                                                                 }
                                                                 if (jsonArray.length() > 0) {
                                                                     requestJson.put("listOfStrings", jsonArray);
                                                                 }
                                                                 sendRequestAndShowToast(requestJson);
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
                                                 case R.id.action_short_hold:
                                                     if (DialogHelper.isNetworkAvailable(appContext)) {
                                                         if (discounts.size() > 0) {
                                                             pageIndex = 0;
                                                             heldCount = 0;
                                                             submitSelection();
                                                         } else {
                                                             Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                                         }
                                                     } else {
                                                         Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                                     }
                                                     break;
                                                 case R.id.action_add_view_request:
                                                     if (DialogHelper.isNetworkAvailable(appContext)) {
                                                         if (discounts.size() > 0) {
                                                             JSONObject requestJson = new JSONObject();
                                                             try {
                                                                 requestJson.put("userId", userId);
                                                                 JSONArray jsonArray = new JSONArray();
                                                                 for (int i = 0; i < discounts.size(); i++) {
                                                                     JSONObject stoneObject = new JSONObject();
                                                                     stoneObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                                                                     jsonArray.put(stoneObject);
                                                                 }
                                                                 if (jsonArray.length() > 0) {
                                                                     requestJson.put("listOfJsonObject", jsonArray);
                                                                 }
                                                                 showSummaryDialog(requestJson);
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
                                                 case R.id.action_vid_download:
                                                     if (DialogHelper.isNetworkAvailable(appContext)) {
                                                         if (discounts.size() > 0) {
                                                             // At most five stones can be downloaded at once;
                                                             // more shows a size notice.
                                                             if (discounts.size() <= 5) {
                                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                     // On Android 6 and later the storage permissions are
                                                                     // requested first; the options open only when all
                                                                     // are already granted.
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
                                                             } else {
                                                                 Snackbar.make(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();
                                                             }
                                                         } else {
                                                             Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                                         }
                                                     } else {
                                                         Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                                     }
                                                     break;
                                             }
                                             return false;
                                         }
                                     }

                );
                popupMenu.show();
                break;
            // Explains in a popup why the term cannot be changed.
            case R.id.imglockTerm:
                PopupDialog lockTermsDialog = new PopupDialog.Builder(appContext)
                        .anchor(lockTermIcon)
                        .text(appContext.getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .showArrow(true)
                        .dismissOnTouch(false)
                        .build();
                lockTermsDialog.show();
                break;
            case R.id.imgEditTermbottom:
                showTermsDialog();
                break;
            // View request: lab stones only get an information dialog; otherwise the time slot
            // dialog opens with the request.
            case R.id.imgViewRequest:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean hasLabhStone = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    hasLabhStone = true;
                                }
                                JSONObject stoneObject = new JSONObject();
                                stoneObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(stoneObject);
                            }
                            if (jsonArray.length() > 0) {
                                requestJson.put("listOfJsonObject", jsonArray);
                            }
                            if (hasLabhStone) {
                                showLabRequestDialog(requestJson);
                            } else {
                                showSummaryDialog(requestJson);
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
            case R.id.txtSaveSearchButton:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    showSaveSearchDialog("saveSearch");
                } else {
                    ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.connection_off));
                }
                break;
            // The wish-list dialog receives the discounts list itself, not a copy.
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean hasLabhStone = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    hasLabhStone = true;
                                }
                                JSONObject stoneObject = new JSONObject();
                                stoneObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(stoneObject);
                            }
                            if (jsonArray.length() > 0) {
                                requestJson.put("listOfJsonObject", jsonArray);
                            }
                            if (hasLabhStone) {
                                showLabAlertDialog("addToWishList", requestJson, discounts);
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
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Offer: opens the offer screen with the selection, the server total and the current
            // view mode; a lab stone shows the lab notice first.
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        boolean containsLabhStone = false;
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                containsLabhStone = true;
                                break;
                            }
                        }
                        if (containsLabhStone) {
                            showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                        } else {
                            String fragmentTag = OfferDiscountFragment2.class.getName();
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            transaction.add(R.id.content_frame, new OfferDiscountFragment2(isChecked, discounts, page, inSearchMode, BidType2.newArrival));
                            transaction.addToBackStack(fragmentTag);
                            transaction.commit();
                            ((MainActivity) appContext).setBackArrowMode(true);
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    DiscountHelper discountHelper;
    private boolean dataLoaded = false;

    double baseTotal2 = 0;
    TextView detailText;

    // Receives check state changes of single list items
    public BroadcastReceiver itemSelectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleItemSelection(position, checked);
        }
    };

    /**
     * Sets the label texts again from resources for the new configuration, such as a changed
     * language, then restarts the list from page 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        shippingCostText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.shippingCost));
        confirmFromCartText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.confirm));
        averageRapLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.no));
        titleTotalCaratText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.t_cts));
        discountLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.disc));
        rapRateLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.rapRate));
        priceCaratsLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.price_cts));
        titleTotalAllText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.totalTilte));
        noDataText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.stone_not_found));
        updateApplyText();
        // Clears all paging state, lists and adapter labels, replaces the pagination listener and
        // reads page 0 again, so a configuration change starts the list over and drops the current
        // selection.
        pageNumber = 0;
        itemCounter = 0;
        searchResults.clear();
        selectedResults.clear();
        displayedResults.clear();
        // The adapter's label lists are cleared with the rows so no label stays attached to a
        // stone that is gone.
        adapter.labels.clear();
        adapter.pendingLabels.clear();
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMore();

            }

            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }
        });
        adapter.notifyDataSetChanged();
        loadPage(pageNumber, requestParams, true);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the soft keyboard once the activity exists; getView is not null here because
     * onCreateView returned a view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Lists the day options of the chosen term type, each carrying its sale type code; picking one
     * sends that code with the type and days text to applyDiscountCode.
     */
    public void showDaysDialog(final String termType) {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setMessageText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.ebidTermDaysMsg));
        if (bidTerms2.size() > 0) {
            for (int i = 0; i < bidTerms2.size(); i++) {
                if (bidTerms2.get(i).getWebTYPENAME().equalsIgnoreCase(termType)) {
                    dialog.addAction(bidTerms2.get(i).getWebTYPEDAYS(), bidTerms2.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener
                () {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                applyDiscountCode(item.value.toString(), termType, item.text);
            }
        });
        dialog.show();
    }

    /**
     * Lists the unique term type names gathered by loadBidTerms; picking one opens showDaysDialog
     * for that type.
     */
    public void showTermsDialog() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.TermTitle));
        dialog.setMessageText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.ebidTermMsg));
        if (selectedIds.size() > 0) {
            for (int i = 0; i < selectedIds.size(); i++) {
                dialog.addItem(selectedIds.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener
                () {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                showDaysDialog(item.text);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        appContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    /**
     * Gets the download service, registers the download receiver that onDestroy unregisters, reads
     * the user id, the "idOfUser" value and the email from the session, and makes filterJson share
     * requestParams.
     */
    public void initViews(View view) {
        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered on the activity context, so onDestroy must unregister it from the same
        // context.
        appContext.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        loadingHelper = new LoadingIndicator(appContext);
        handler = new Handler();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        preference = new SessionManager(appContext);
        HashMap<String, String> user = preference.getUserDetails();
        // userId goes into every request body and several URLs, so all requests depend on the
        // session holding "uId".
        userId = user.get("uId");
        fetchUrl = user.get("idOfUser");
        customerName = user.get("email");
        filterJson = requestParams;
        postOtherData("User opened New Arrival");
    }

    /**
     * Waits 600 ms off the main thread, then swaps the list on the UI thread between the ticked
     * stones and the full list.
     */
    private class ArrivalsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show("Loading");
        }

        @Override
        protected Void doInBackground(Void... voids) {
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
                        if (progressLayout != null) {
                            progressLayout.setVisibility(View.GONE);
                        }
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.GONE);
                        }

                        if (inSearchMode) {
                            // In the selected-only view page equals the number of rows shown, so
                            // loadMore fetches nothing more.
                            page = selectedResults.size();
                            UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                            searchResults.addAll(selectedResults);
                            adapter.notifyDataSetChanged();
                            adapter.notifyItemRangeInserted(0, searchResults.size());
                        } else {
                            // Back in the full view the total from the last reply returns as the
                            // cap for paging.
                            page = selectedCount;

                            UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                            searchResults.addAll(displayedResults);
                            // Old scroll listeners are removed before loadNewArrivals adds a new
                            // one.
                            recyclerView.clearOnScrollListeners();
                            pageNumber = 0;
                            loadNewArrivals();
                        }
                        loadingHelper.dismiss();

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
    }

    /**
     * Waits 600 ms, then on the UI thread zeroes every total, clears the selection, makes the
     * given JSON the new request body and asks for page 0.
     */
    private class ResetAndLoadTask extends AsyncTask<Void, Void, Void> {
        String jsonData;

        public ResetAndLoadTask(String jsonData) {
            this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show("Loading");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressLayout != null)
                            progressLayout.setVisibility(View.GONE);
                        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);

                        page = 0;
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                        pageCount = 0;
                        averageDiscount = 0;
                        netDiscount = 0;
                        minPrice = 0;
                        discountedTotal = 0;
                        rapTotal = 0;
                        maxPrice = 0;
                        totalPriceCarats = 0;
                        baseTotal = 0;
                        caratTotal = 0;
                        discount = 0;
                        adjustedTotal = 0;
                        adjustedCarats = 0;
                        pageNumber = 0;
                        itemCounter = 0;
                        caratTotalText.setText(String.valueOf(0));
                        caratLabel.setText(priceFormat.format(Math.abs(0)));
                        avgPriceText.setText(priceFormat.format(0));
                        avgRateText.setText(priceFormat.format(0));
                        discountLabel2.setText(decimalFormat.format(Math.round(Math.abs(0))));
                        payableLabel.setText(decimalFormat.format(Math.abs(0)));

                        commonDiscountAmountText.setText("$" + decimalFormat.format(Math.abs(0)));
                        commonDiscountPercentText.setText(decimalFormat.format(Math.abs(0)) + "%");
                        oldTotalDiscountText.setText("0");
                        discountText.setText("0");
                        discountText.setVisibility(View.GONE);
                        oldTotalDiscountText.setVisibility(View.GONE);

                        discounts.clear();
                        selectedResults.clear();

                        adapter.getLabels().clear();
                        loadingLayout.setVisibility(View.GONE);

                        totalCountText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.wvd));
                        carats.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.remainingToGet));
                        clarityText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.finalPayable));
                        finalPayableText.setText("$0");
                        inSearchMode = false;
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        loadingHelper.dismiss();
                        // An unparsable string throws here, after the totals are cleared, so the
                        // old request stays and no page is requested.
                        requestParams = new JSONObject(jsonData);
                        filterJson = requestParams;
                        dataLoaded = true;
                        loadPage(pageNumber, requestParams, true);
                        // A new pager is added so scrolling keeps loading pages for the new
                        // request.
                        recyclerView.addOnScrollListener(new PaginationListener() {
                            @Override
                            public void onLoadMore() {
                                loadMore();
                            }

                            @Override
                            public void onScrolledUp() {

                            }

                            @Override
                            public void onScrolledDown() {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingHelper.dismiss();
        }
    }

    /**
     * Waits 600 ms, then on the UI thread zeroes the totals and selection and parses the given
     * string as a complete page reply with status, message and data.
     */
    private class FilterStonesTask extends AsyncTask<Void, Void, Void> {
        String jsonData;

        public FilterStonesTask(String jsonData) {
            this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show("Loading");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        loadingHelper.show("Loading");
                        if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                        page = 0;
                        selectAllCheckBox.setChecked(false);
                        pageCount = 0;
                        averageDiscount = 0;
                        netDiscount = 0;
                        minPrice = 0;
                        discountedTotal = 0;
                        rapTotal = 0;
                        maxPrice = 0;
                        totalPriceCarats = 0;
                        baseTotal = 0;
                        caratTotal = 0;
                        discount = 0;
                        adjustedTotal = 0;
                        adjustedCarats = 0;
                        caratTotalText.setText(String.valueOf(0));
                        caratLabel.setText(priceFormat.format(Math.abs(0)));
                        avgPriceText.setText(priceFormat.format(0));
                        avgRateText.setText(priceFormat.format(0));
                        discountLabel2.setText(decimalFormat.format(Math.round(Math.abs(0))));
                        payableLabel.setText(decimalFormat.format(Math.abs(0)));

                        commonDiscountAmountText.setText("$" + decimalFormat.format(Math.abs(0)));
                        commonDiscountPercentText.setText(decimalFormat.format(Math.abs(0)) + "%");
                        oldTotalDiscountText.setText("0");
                        discountText.setText("0");
                        discountText.setVisibility(View.GONE);
                        oldTotalDiscountText.setVisibility(View.GONE);

                        discounts.clear();
                        selectedResults.clear();
                        adapter.getLabels().clear();
                        loadingLayout.setVisibility(View.GONE);
                        totalCountText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.wvd));
                        carats.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.remainingToGet));
                        clarityText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.finalPayable));
                        finalPayableText.setText("$0");
                        inSearchMode = false;
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        loadingHelper.dismiss();
                        // The string is read as a reply, not sent, so no request goes to the
                        // server here.
                        JSONObject jsonObject = new JSONObject(jsonData);
                        parseSearchResponse(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingHelper.dismiss();
        }
    }
}
