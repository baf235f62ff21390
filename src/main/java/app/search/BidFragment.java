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
import callback.ResponseCallback;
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
import dialog.PopupDialog;
import app.session.PrefsStore;
import app.session.SessionManager;
import types.BidType2;
import types.LinkType;
import types.SearchSource;
import app.util.JsonApi;
import app.util.NetworkUtil;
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

/**
 * Handles clicks and back presses for MainActivity; the receivers below are fields created with
 * the fragment, one per broadcast action, each dispatching into this fragment's lists and dialogs.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    public static final String TAG = "d0";
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    /**
     * The apply-filter receiver clears this after it reloads; being static, every instance of the
     * fragment sees the same value.
     */
    public static boolean filterChanged = false;
    /**
     * The filter receiver sets this back to false before it clears and reloads the list.
     */
    public static boolean isReloadPending = false;
    /**
     * Hold duration choices; holdDuration starts at the first of them.
     */
    private static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    /**
     * Default terms for new bids; when both this and defaultTermsDays are empty, placing an offer
     * opens the terms dialog instead of sending anything.
     */
    public static String defaultTerms = "";
    public static String defaultTermsDays = "";
    public static boolean allSelected = false;
    /**
     * fetchAdditionalDiscount searches this list and takes the first entry whose type name and
     * type days both match, ignoring case.
     */
    public static List<BidTermsData> bidTermsCache = new ArrayList<>();
    ImageView closeIcon;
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
    PopupDialog firstRequest;
    TextView extraTotalView;
    PopupDialog discountDialog;
    TextView countText2;
    PopupDialog termsDialog;
    TextView priceLabelView;
    TextView netValueText;
    double discountPercent;
    TextView closeText;
    TextView selectedTermText;
    TextView emptyLabel;
    TextView caratCountView;
    TextView caratTotalView;
    TextView colorText;
    TextView certText;
    TextView titleTotalCaratText;
    TextView titleTotalAllText;
    JSONObject filterParams;
    TextView discountLabelText;
    TextView discountValueText;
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
    RelativeLayout badgeLayout;
    RelativeLayout snackbarParent;
    TextView totalCaratText;
    MenuItem filterMenuItem;
    /**
     * Used for every toast and resource lookup; receivers reach it as BidFragment.this.context
     * because their own Context parameter shadows the field.
     */
    private Context context;
    TextView totalAmountText;
    MenuItem sortMenuItem;
    RecyclerView resultsList;
    TextView avgDiscountText;
    MenuItem searchMenuItem;
    ImageView actionIconMiddle;
    TextView pricePerCaratText;
    MenuItem demandMenuItem;
    ImageView actionIconRight;
    ShimmerFrameLayout shimmerLayout;
    ImageView headerImage;
    Button bidButton;
    /**
     * Set to the cached terms entry that matched in fetchAdditionalDiscount; the offer receiver
     * declares a local double of the same name that shadows it.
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
    EBidAdapter bidAdapter;
    ImageView moreImage;
    Handler handler;
    ImageView infoIcon;
    ImageView stoneImage;
    LinearLayoutManager layoutManager;
    ImageView shareIcon;
    DownloadManager downloadManager;
    String searchText = "";
    String currentUrl = "";
    /**
     * Starts at the first entry of durationOptions.
     */
    String holdDuration = "30 minutes";
    String viewRequest = "";
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    List<DiscRange> discRanges = new ArrayList<>();
    /**
     * Rows the adapter shows; every receiver that gets an itemPosition indexes into this list, so
     * positions must follow the adapter's order.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * When non-empty, a successful terms change recomputes totals with the new discount percent.
     */
    List<Discount> selectedDiscounts = new ArrayList<>();
    List<String> stoneNames = new ArrayList<>();
    /**
     * Ids of pending downloads; the completion notification is posted once this list is empty.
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
    int totalCount = 0;
    int resultCount = 0;
    int selectedCount = 0;
    int pageIndex = 0;
    /**
     * Paging state, with 50 rows per page.
     */
    int pageSize = 50;
    int limitCount = 0;
    int lastStatus = 0;
    int totalElements = 0;
    boolean selectAllActive = false;
    boolean firstLoad = true;
    boolean arrivalFilterActive = false;
    boolean revisedFilterActive = false;
    boolean hasRevised = false;
    boolean hasInViewing = false;
    boolean revisedFilter = false;
    /**
     * The #.## pattern drops trailing zeros, so 1.50 formats as 1.5 and 2.00 as 2, while the 0.00
     * pattern in priceFormat always keeps two places, giving 1.50 and 2.00.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    double avgDiscount = 0.0;
    boolean twinFilterActive = false;
    boolean loadEnabled = true;
    boolean confirmFilterActive = false;
    boolean businessFilterActive = false;
    boolean inViewFilterActive = false;
    boolean hasTwin = false;
    boolean hasHold = false;
    boolean hasNewArrival = false;
    double discountTotal = 0.0;
    double confirmationTotal = 0.0;
    double discountedPrice = 0.0;
    double discountedPercent = 0.0;
    double discountedTotal = 0.0;
    double totalCarats = 0.0;
    double totalTax = 0.0;
    double shippingCost = 0.0;
    double adjustedTotal = 0.0;
    double baseTotal = 0.0;
    /**
     * Holds the filter under customString; filterReceiver writes it just before calling resetList.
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
        this.searchType = searchType;
    }

    /**
     * Posts the bid payload to the e-bid endpoint. On status 200 it shows the server message and
     * reloads through resetList; any other status, or a failed call, shows the error dialog.
     */
    private void sendBidRequest(JSONObject datatoJsn) {
        String url = ApiUrls.saveEBidUrl;

        JsonApi.postJsonChecked(q(), url, datatoJsn, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    // Both keys are read before the status check, so a reply without a message
                    // goes to the JSON error toast even when its status is 200.
                    int status = obj.getInt("status");
                    String message = obj.getString("message");

                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        resetList();
                    } else {
                        showErrorDialog(q());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String error) {

                // Show an error dialog if response fetching fails
                showErrorDialog(q());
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
        String url1 = ApiUrls.changeConTermsUrl + userId;
        JSONObject json = new JSONObject();
        try {
            // The server receives only netTerms; termsName and termsDays are used locally to find
            // the cached entry.
            json.put("numb", netTerms);


            JsonApi.putJson(q(), url1, json, true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject obj = new JSONObject(response);
                        int status = obj.getInt("status");
                        String message = obj.getString("message");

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
        resultsList.l(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMoreItems();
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
         */
        public BroadcastReceiver bidReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtil.isConnected(context)) {

                    int itemPositoin = intent.getIntExtra("itemPosition", 0);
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
                if (NetworkUtil.isConnected(context)) {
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
                                                showErrorDialog(q());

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
            if (NetworkUtil.isConnected(BidFragment.this.context)) {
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

                resultsList.getRecycledViewPool().b();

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
            if (NetworkUtil.isConnected(context)) {

                int itemPositoin = intent.getIntExtra("itemPosition", 0);
                String stock = searchResults.get(itemPositoin).getStock();
                String searchId = searchResults.get(itemPositoin).getSearchId();

                String serialNo = searchResults.get(itemPositoin).getSerialNo();
                // The source is ViewRequest only for the userViewRequest search type, and search
                // otherwise.
                StoneDetailFragment fragment1 = new StoneDetailFragment(searchId, stock, serialNo,
                        LinkType.videoLink, new HashMap<String, String>(), true, searchType.equals(BidType2.valueOf("userViewRequest")) ? SearchSource.ViewRequest : SearchSource.search);
                Bundle bundle = new Bundle();
                bundle.putString("viewId",searchResults.get(itemPositoin).getRequestId());
                fragment1.F1(bundle);
                ((MainActivity) BidFragment.this.context).openFragment(fragment1, StoneDetailFragment.class.getName(), true);
            } else {
                Toast.makeText(BidFragment.this.context, BidFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Reloads the list on any refresh broadcast, without a connectivity check.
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
            if (NetworkUtil.isConnected(BidFragment.this.context)) {
                int itemPositoin = intent.getIntExtra("itemPosition", 0);

                if (searchResults.size() > 0) {
                    List<Discount> discountsArr = new ArrayList<>();
                    SearchResult discountData = searchResults.get(itemPositoin);
                    // gRap is parsed with Double.parseDouble, so it must be numeric text.
                    discountsArr.add(new Discount(discountData.getUserDiscount(), discountData.isHasViewRequest(), discountData.getTotal(), discountData.getAlternateMp4Url(), discountData.getStoneVideo(), discountData.getImageUrl(), discountData.getCertificateUrl(), discountData.getStock(), discountData.getSerialNo(), discountData.getDisc(), discountData.isAvailableInAddToCart(), discountData.getSearchId(), discountData.isAvailableInWishList(), discountData.getPktMasterId(), discountData.getCarat(), Double.parseDouble(discountData.getgRap()), discountData.isInLab(), discountData.isHold()));
                    if (discountsArr.size() > 0) {
                        DialogHelper.showWishListDialog(q(), discountsArr, userId);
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
            if (NetworkUtil.isConnected(BidFragment.this.context)) {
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
                    UiUtils.setActionBarTitle(x(), allItemsSelected ? x().getResources().getString(R.string.searchResultsSelected) + "(" + totalCount + ")" : x().getResources().getString(R.string.revisedPrice) + "(" + totalCount + ")");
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
                NotificationCompat.Builder builder = new NotificationCompat.Builder(BidFragment.this.context)
                        .u(R.drawable.ic_notification2)
                        .k("gemHouse")
                        .j("Download completed")
                        .f(true);

                NotificationManager notificationManager = (NotificationManager) BidFragment.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Using a fixed notification id means a later completion replaces this
                // notification instead of adding another one.
                notificationManager.notify(455, builder.b());

            }
        }
    };

    private List<String> selectedIds = new ArrayList<>();
    /**
     * Set only by the one-argument constructor; compared against BidType2.valueOf results to
     * choose between paths.
     */
    BidType2 searchType;
}
