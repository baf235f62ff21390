package app.search;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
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
import dialog.PopupDialog;
import model.LinkType;
import model.SearchSource;
import model.SearchType;
import app.session.PrefsStore;
import app.session.SessionManager;
import ui.DiscountHelper;
import app.util.LoadingIndicator;
import app.util.NetworkUtil;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class NewArrivalsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "t";
    public static SearchType currentSearchType;
    public static boolean isFiltering;
    public static List<BidTermsData> bidTerms2 = new ArrayList<>();
    private static Context appContext;
    private static ImageView checkIcon, checkAllIcon, sortIcon, cartIcon, addIcon;
    private static LinearLayout bottomLayout;
    private static View headerView;
    /**
     * Hold durations offered to the user. `holdTime` starts at the first entry and `holdTimeIndex`
     * at 0, which stay consistent only while "30 minutes" is first.
     */
    private static final String[] holdTimeOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    public BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(context)) {

                // If the sender omits the extra, the position defaults to 0. It must index an
                // existing entry in `searchResults`, or `get` throws.
                int position = intent.getIntExtra("itemPosition", 0);

                String stoneId = searchResults.get(position).getStock();
                String stone = searchResults.get(position).getSerialNo();
                String searchId = searchResults.get(position).getSearchId();
                String itemViewTag = StoneDetailFragment.class.getName();
                LinkType type = LinkType.videoLink;


                // Clears the first-load flag before opening the detail screen, so that returning
                // to this fragment is not treated as a first load.
                isFirstLoad = false;
                ((MainActivity) appContext).openFragment(
                        new StoneDetailFragment(searchId, stoneId, stone, type, new HashMap<String, String>(), true,
                                SearchSource.search), itemViewTag, true);
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    public BroadcastReceiver cartVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(context)) {

                // Same position rule as the video receiver: it defaults to 0 and must index an
                // existing entry.
                int position = intent.getIntExtra("itemPosition", 0);

                String stoneId = searchResults.get(position).getStock();
                String stone = searchResults.get(position).getSerialNo();
                String searchId = searchResults.get(position).getSearchId();
                String itemViewTag = StoneDetailFragment.class.getName();
                LinkType type = LinkType.videoLink;

                if (imageLoader != null) {
                    // The stone detail screen opens only when this fragment was created for the
                    // CartStone search type. Any other type makes the broadcast do nothing.
                    if (imageLoader.equals(SearchType.valueOf("CartStone"))) {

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
    public BroadcastReceiver checkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The defaults are position 0 and unchecked when the extras are missing.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleItemSelection(position, isChecked);
        }
    };
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionStatus = NetworkUtil.isNetworkAvailable(appContext);
            if (connectionStatus) {
                String filterObj = intent.getStringExtra("filterObj");
                if (filterObj == null || filterObj.isEmpty()) {
                    if (filterMenuItem != null) {
                        filterMenuItem.setIcon(R.drawable.ic_filter);
                    }
                } else {
                    if (filterMenuItem != null) {
                        filterMenuItem.setIcon(R.drawable.ic_filter_selected);
                    }
                }
                // The filtering flag is reset before the new load is started.
                isFiltering = false;


                // Both the full and the displayed lists are emptied so the filtered task fills
                // them from scratch.
                searchResults.clear();
                displayedResults.clear();
                // Clearing the recycled view pool stops old row views from being bound to the new
                // result set. It has to run after both lists are cleared and before the filtered
                // load starts.
                recyclerView.getRecycledViewPool().b();
                new FilterStonesTask(filterObj).execute();

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    public BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean connectionStatus = NetworkUtil.isNetworkAvailable(appContext);
            if (connectionStatus) {

                // The saved filter object decides only which icons show. The request itself uses
                // the intent's `filterObj`, read further down, which overwrites this variable.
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

                // From here on, the saved filter is replaced by the extra sent with the sort
                // broadcast. This value may be null.
                filterObj = intent.getStringExtra("filterObj");

                // Only `searchResults` is cleared here. `displayedResults` is left as it is for
                // the reload task.
                searchResults.clear();
                recyclerView.getRecycledViewPool().b();
                new ResetAndLoadTask(filterObj).execute();

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        }
    };
    public BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionStatus = NetworkUtil.isNetworkAvailable(appContext);
            if (connectionStatus) {
                int position = intent.getIntExtra("itemPosition", 0);
                // This guards only against an empty list. The position must still be smaller than
                // the list size.
                if (searchResults.size() > 0) {
                    List<Discount> discList = new ArrayList<>();
                    SearchResult detailsInfo = searchResults.get(position);
                    discList.add(new Discount(detailsInfo.getUserDiscount(), detailsInfo.isHasViewRequest(),
                            detailsInfo.getTotal(), detailsInfo.getAlternateMp4Url(), detailsInfo.getStoneVideo(),
                            detailsInfo.getImageUrl(), detailsInfo.getCertificateUrl(), detailsInfo.getStock(),
                            detailsInfo.getSerialNo(), detailsInfo.getDisc(), detailsInfo.isAvailableInAddToCart(),
                            detailsInfo.getSearchId(), detailsInfo.isAvailableInWishList(), detailsInfo.getPktMasterId(),
                            detailsInfo.getCarat(), Double.parseDouble(detailsInfo.getgRap()), detailsInfo.isInLab(),
                            detailsInfo.isHold()));
                    // This is always true after the single add above, so the dialog opens for
                    // every shared stone.
                    if (discList.size() > 0) {
                        DialogHelper.showWishListDialog(q(), discList, userId);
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
            long completedId = intent.getLongExtra("extra_download_id", -1L);
            // Wrapping the id in `Long.valueOf` makes this call `remove(Object)`, which removes
            // the matching id. Passing the raw long would not resolve to `remove(int)`, but an
            // int-typed id would remove by index instead. If the extra is missing, -1 is removed,
            // which matches nothing.
            downloadIds.remove(Long.valueOf(completedId));
            if (downloadIds.isEmpty()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                        .u(R.drawable.ic_notification2).k("Gem Catalog")
                        .j("Download completed").f(true);
                ((NotificationManager) appContext.getSystemService("notification")).notify(455, builder.b());
            }
        }
    };
    public SearchType imageLoader;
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
    DiscountHelper adapter2;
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
    int pageNumber = 0;
    /**
     * Number of results requested per page. `pageNumber` starts at 0.
     */
    int pageSize = 50;
    int totalCount = 0;
    int checkedCount = 0;
    int availableCount = 0;
    int holdCount = 0;
    int cartCount = 0;
    int selectedCount = 0;
    double minPrice = 0.0;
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
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> displayedResults = new ArrayList<>();
    List<Discount> discountList = new ArrayList<>();
    List<SearchResult> selectedResults = new ArrayList<>();
    List<SearchResult> filteredResults = new ArrayList<>();
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * "#.##" drops trailing zeros, so 2.50 prints as 2.5. `priceFormat`, with "0.00", always
     * prints two decimals.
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
    ArrayList<Long> downloadIds = new ArrayList<>();
    private int holdTimeIndex = 0;
    private int selectedTermIndex = 0;
    private double termCarats = 0.0;
    private double termRap = 0.0;
    private double discount = 0.0;
    double bidAmount = 0.0;
    double bidDiscount = 0.0;
    double bidPricePerCarat = 0.0;
    double offerAmount = 0.0;
    double offerDiscount = 0.0;
    double offerPricePerCarat = 0.0;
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
    private DownloadManager downloadManager;
    private long downloadId;

    public NewArrivalsFragment() {

    }


    @SuppressLint("ValidFragment")
    public NewArrivalsFragment(SearchType type2) {
        // The type is stored per instance and also in the static `currentSearchType`. The static
        // one is shared by every instance and holds whichever was constructed last.
        this.imageLoader = type2;
        currentSearchType = type2;
    }

    private void updateApplyText() {
        Context context = this.appContext;
        Resources res = context.getResources();
        String baseTitle = res.getString(R.string.newArrivalsTilte);
        // The selection count is appended in parentheses to the new arrivals title. With three
        // stones selected, the title ends in "(3)".
        String title = baseTitle + "(" + this.selectedCount + ")";
        UiUtils.setTitle(context, title);
        // Showing the bottom bar at the same time as the title update keeps it in step with the
        // selection count.
        this.bottomLayout2.setVisibility(View.VISIBLE);
    }

    // Reduces the total by the given percentage and shows the resulting amount and discount.
    private void applyDiscount(double discount) {
        // The base amount comes from the field `discount`, not the parameter. The parameter is
        // only the percentage to take off it.
        double discount3 = this.discount;
        double discount4 = discount;
        // Subtracts the percentage from the base amount. For example, a base of 1000 and a
        // parameter of 5 gives 1000 - 50 = 950.
        double commonDiscAmount = discount3 - ((discount4 / 100.0) * (discount3));
        // `minPrice` cancels out, so this works out to 100 - amount * 100 / rapTotal. With an
        // amount of 950 and a rapTotal of 2000, that is 100 - 47.5 = 52.5. If `minPrice` or
        // `rapTotal` is zero, the result can be NaN, which the display below turns into "0%".
        double commonDiscPercent = (100.0 - (commonDiscAmount / this.minPrice) / ((this.rapTotal / this.minPrice) / 100.0));
        // `adjustedCarats` holds the percentage computed above, not a carat weight.
        this.adjustedTotal = commonDiscAmount;
        this.adjustedCarats = commonDiscPercent;

        TextView textView = this.commonDiscountAmountText;
        // NaN would otherwise print as "$NaN", so it is shown as "$0" instead. Infinity is not
        // caught here and is printed as it is.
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

}
