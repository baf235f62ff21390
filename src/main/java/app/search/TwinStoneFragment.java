/*
 * Lists paired ("twin") stones that a server sends page by page, and keeps running totals for the
 * stones the user ticks. parseStones turns each JSON page into TwinStone entries, each holding a
 * list of SearchResult, and appends them to stones. Check events arrive by local broadcast and go
 * to onStoneChecked, which updates the totals and selectedDiscounts. The cart, wishlist, offer,
 * view request, short hold, quality check, e-mail and download actions all read selectedDiscounts.
 * The chosen payment term (selectedTerm) and a server WVD estimate turn netTotal into the final
 * amount and percent, and every filter or state change clears the totals and reloads page 0.
 */
package app.search;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.TwinStone;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.WheelView;

import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import app.adapter.TwinStoneAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.ApiUrls;
import app.filter.DiamondFilterSheet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.callback.ResponseCallback;
import app.widget.PopupDialog;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.model.LinkType;
import app.type.OfferSource;
import app.model.SearchSource;
import app.model.SearchType;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import app.util.Logger;
import app.util.PaginationListener;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.UiUtils;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

public class TwinStoneFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag, used when the terms request in loadBidTerms fails.
     */
    public static final String TAG = "b1";
    /**
     * Terms offered on bid screens, filled by loadBidTerms and read by showTermDays and
     * applyTermDiscount; because the list is static, every instance of this class shares it, and
     * each reload clears it first.
     */
    public static List<BidTermsData> bidTerms = new ArrayList<>();
    RecyclerView resultRecycler;
    TextView titleNoView;
    TextView titleCaratView;
    TextView titleDiscountView;
    TextView titleRapRateView;
    TextView titlePricePerCaratView;
    TextView titleTotalAllView;
    TextView totalDiscountView;
    TextView totalRapRateView;
    TextView pricePerCaratView;
    TextView totalAllView;
    TextView totalCaratView;
    /**
     * Shows selectedCount, the number of individual stones ticked, not the number of pairs.
     */
    TextView countView;
    TextView arrivalView;
    /**
     * Kept as a field so N0 can dismiss the popup if it is still showing when the screen pauses.
     */
    PopupDialog wvdDialog;
    TextView activeBidView;
    TextView businessView;
    TextView revisedView;
    TextView inViewView;
    TextView oldPricePerCaratView;
    TextView noFoundView;
    TextView oldTotalDiscountView;
    ImageView cartButton;
    ImageView addButton;
    ImageView wishlistButton;
    ImageView moreButton;
    ImageView viewRequestButton;
    ImageView alvoRioButton;
    ImageView deleteButton;
    ImageView qcButton;
    ImageView wvdBreakoutButton;
    ImageView editTermButton;
    /**
     * Tapping it shows the sale type of selectedTerm in a popup, and only when a term is set.
     */
    TextView selectedTermView;
    /**
     * Shows fPercent as two decimals plus "%"; applyFDiscount writes it after each WVD estimate
     * returns, and every reset writes "0%".
     */
    TextView fPerView;
    /**
     * Shows discountedTotal with a leading "$" and two decimals; it reads "$0" whenever nothing is
     * ticked or netTotal is not positive.
     */
    TextView fAmountView;
    PopupDialog termInfoDialog;
    PopupDialog discountDialog;
    RelativeLayout topLayout;
    RelativeLayout rootLayout;
    LinearLayout bottomLayout;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Value from the last same-day/next-day response, passed to TimeSelectionDialog; if a response
     * lacks "viewReq", the previous value is reused.
     */
    String viewReqValue = "";
    /**
     * Chosen hold length as "number unit"; showHoldDuration resets it to the first entry each time
     * it opens, and the wheel listener overwrites it.
     */
    String holdDuration = "30 minutes";
    /**
     * Each entry must be a number, one space, then a unit, because submit splits on " " and reads
     * parts 0 and 1; "2 hours" becomes numb "2" and otherData "hours".
     */
    private static final String[] HOLD_DURATIONS = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    private Context context;
    LoadingIndicator loadingHelper;
    Handler handler;
    /**
     * Drops trailing zeros, so 4.0 becomes "4" and 6.50 becomes "6.5"; it is used for
     * measurements, ratios and rounded header totals.
     */
    DecimalFormat roundFormat = new DecimalFormat("#.##");
    /**
     * Always prints two decimals, so 8400 becomes "8400.00"; parseStones stores prices and weights
     * this way, and onStoneChecked parses them back with Double.valueOf.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Used only for the per-carat price that parseStones stores in the result's carat field.
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    TwinStoneAdapter stoneAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Sum of the carat weights of the ticked stones; it is the divisor for avgRapRate,
     * perCaratPrice and the rap rate used in applyFDiscount.
     */
    double totalWeight = 0.0;
    /**
     * Average discount of the selection in percent, (1 - totalPrice / totalRapRate) * 100; it is
     * NaN-guarded wherever it is shown.
     */
    double avgDiscount = 0.0;
    double perCaratPrice = 0.0;
    /**
     * Sum of the ticked stones' total prices before any term or WVD deduction.
     */
    double totalPrice = 0.0;
    /**
     * Sum of each ticked stone's rapRate; it is divided by totalWeight to give avgRapRate.
     */
    double totalRapRate = 0.0;
    /**
     * Average rap rate per carat of the selection, recomputed in onStoneChecked.
     */
    double avgRapRate = 0.0;
    /**
     * Sum of carat * gRap over the ticked stones; it is the base for the blind-adjusted percent
     * and for the rap rate in applyFDiscount.
     */
    double totalRapValue = 0.0;
    int stoneCount = 0;
    /**
     * An int, so each compound += or -= in onStoneChecked narrows the sum back to int and drops
     * the fraction: 100 += 49.9 leaves 149.
     */
    int discountTotal = 0;
    /**
     * Number of individual stones ticked; when it drops to 0, onStoneChecked zeroes every total.
     */
    int selectedCount = 0;
    /**
     * Short-hold limits from checkAlvoRioLimit; the short-hold click sets both to 0 before each
     * request, so a missing field leaves 0.
     */
    int userLimit = 0;
    int usedCount = 0;
    /**
     * parseStones only ever sets these to true; none of the shown code clears them, and
     * setupStoneList reads hasHold and hasInView to redraw the top bar.
     */
    boolean hasHold;
    boolean hasNewArrival;
    boolean hasRevised;
    boolean hasEbid;
    boolean hasInView;
    /**
     * Saved in P0 so that S0 and filterReceiver can swap the filter icon later; they do nothing
     * while it is null.
     */
    MenuItem filterMenuItem;
    private DownloadManager downloadManager;
    /**
     * Id of the most recently queued download; the whole batch is tracked in downloadIds.
     */
    private long downloadId;
    private ImageView lockTermIcon;
    /**
     * The user's current payment term; its sale type value is the percent that onStoneChecked
     * takes off each stone. loadSelectedTerm sets it to a new object on every 200 response, and
     * applyTermDiscount sets it to the matching entry of bidTerms.
     */
    private BidTermsData selectedTerm;

    /**
     * One Discount for each ticked stone, found again by pktMasterId when the stone is unticked;
     * every bulk action reads it.
     */
    List<Discount> selectedDiscounts = new ArrayList<>();
    /**
     * Pairs loaded so far, across all pages; parseStones appends each page, and resets clear the
     * list before page 0 is requested again.
     */
    List<TwinStone> stones = new ArrayList<>();
    List<TwinStone> cachedStones = new ArrayList<>();

    /**
     * Ids of the latest download batch; every download option clears the list first, and
     * downloadCompleteReceiver removes ids as they finish.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Sum over the ticked stones of total * (100 - term%) / 100 * (100 - view%) / 100; this amount
     * is sent for the WVD estimate.
     */
    private double netTotal = 0;
    /**
     * Percent returned by the WVD estimate and applied by applyFDiscount; it is set to 0 whenever
     * netTotal is not positive.
     */
    double deductWvdPer = 0;
    /**
     * WVD slab percent from the estimate; the breakout popup multiplies netTotal by it.
     */
    double wvdSlab = 0;
    /**
     * Total WVD amount from the estimate, shown raw in the breakout popup.
     */
    double wvdAmount = 0;
    /**
     * Remaining amount and percent from the estimate; loadWvdBreakdown sets them, and this screen
     * does not display them.
     */
    double remainingAmount = 0;
    double remainingPer = 0;
    /**
     * Total confirmation amount from the estimate, shown first in the WVD breakout.
     */
    double totalConfirmAmount = 0;
    /**
     * netTotal after deducting deductWvdPer, as computed by applyFDiscount.
     */
    double discountedTotal = 0;
    /**
     * Final discount percent against the average rap price per carat, computed by applyFDiscount.
     */
    double fPercent = 0;
    /**
     * Last page requested; loadNextPage increments it before each request, and resets set it back
     * to 0.
     */
    int pageIndex = 0;
    /**
     * Page size put into the list URL together with the page index.
     */
    int pageSize = 8;
    /**
     * Total count reported by the server; loadNextPage stops once stones.size() reaches it, and
     * the action bar title shows it.
     */
    int totalElements = 0;
    /**
     * Source of TwinStone ids; parseStones pre-increments it, so ids start at 1 after every reset.
     */
    int stoneIdCounter = 0;
    SessionManager userSession;
    JSONObject filterJson = new JSONObject();
    /**
     * Filter keys changed by the state toggles in onClick; each toggle puts its own key and
     * removes the others.
     */
    JSONObject filterFlags = new JSONObject();
    CheckBox selectAllCheck;
    String userId, email;
    JSONObject pendingParams = new JSONObject();
    /**
     * Distinct term names from bidTerms, in server order, listed by showTermPicker.
     */
    private List<String> termLabels = new ArrayList<>();

    /**
     * At most one of these state toggles is true at a time, because each click case clears the
     * other four before flipping its own.
     */
    boolean newArrivalSelected = false;
    boolean revisedSelected = false;
    boolean twinSelected = false;
    boolean businessSelected = false;
    boolean visibleFlag = true;
    boolean inViewSelected = false;

    /**
     * Inflates fragment_twin_stone without attaching it to container (attachToRoot is false) and
     * returns it unchanged; all binding happens in W0.
     *
     * The cart item opens StoneListFragment for cart stones and returns true; the filter item
     * opens DiamondFilterSheet and then falls through to the super result. Both check the network
     * first and only toast when offline.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twin_stone, container, false);

        return view;
    }

    /**
     * Binds every view, registers the download receiver, reads the user from the session and wires
     * click listeners, then calls setupStoneList last, because that method needs resultRecycler,
     * shimmerLayout and the header views bound and userId known before the first request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        bottomLayout = view.findViewById(R.id.bottomUp2);
        // Created here and used by loadNextPage to post page requests.
        handler = new Handler();
        loadingHelper = new LoadingIndicator(context);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A system-wide broadcast registered on context; C0 unregisters the same receiver from the
        // same context.
        context.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // totalElements is still 0 on first creation; parseStones sets the real count in the
        // title.
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.twinStone) + "(" + totalElements + ")");

        // load the logged-in user
        userSession = new SessionManager(context);
        // Reads the keys "uId" and "email"; userId goes into nearly every request body and URL in
        // this class.
        HashMap<String, String> userDetails = userSession.getUserDetails();
        userId = userDetails.get("uId");
        email = userDetails.get("email");

        lockTermIcon = view.findViewById(R.id.imglockTerm);
        lockTermIcon.setOnClickListener(this);

        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
        selectedTermView = view.findViewById(R.id.txtSelectedTermView);
        fPerView = view.findViewById(R.id.txtCommonFPer);
        fAmountView = view.findViewById(R.id.txtCommonFAmount);

        editTermButton = view.findViewById(R.id.imgEditTermbottom);
        wvdBreakoutButton = view.findViewById(R.id.imgWvdBrekOut);

        // The edit and lock icons trade visibility in loadSelectedTerm, according to whether the
        // term is locked.
        editTermButton.setOnClickListener(this);
        wvdBreakoutButton.setOnClickListener(this);
        selectedTermView.setOnClickListener(this);

        oldPricePerCaratView = view.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountView = view.findViewById(R.id.txtOldTotalDiscount);

        topLayout = view.findViewById(R.id.topLinearLayout);
        arrivalView = view.findViewById(R.id.txtArrival);
        businessView = view.findViewById(R.id.txtBusiness);
        inViewView = view.findViewById(R.id.txtisInView);
        revisedView = view.findViewById(R.id.txtRevised);
        activeBidView = view.findViewById(R.id.txtActiveBid);
        // The state toggles (quick filters) above the list.
        arrivalView.setOnClickListener(this);
        businessView.setOnClickListener(this);
        inViewView.setOnClickListener(this);
        revisedView.setOnClickListener(this);
        noFoundView = view.findViewById(R.id.txtNoFound);
        rootLayout = view.findViewById(R.id.frame);

        totalAllView = view.findViewById(R.id.txtTotalAll);
        pricePerCaratView = view.findViewById(R.id.txtPricePerCarat);
        totalRapRateView = view.findViewById(R.id.txtTotalRapRate);
        titleNoView = view.findViewById(R.id.txtTitleNo);
        titleCaratView = view.findViewById(R.id.txtTitleTotalCarat);
        titleDiscountView = view.findViewById(R.id.txtTitleTotalDiscount);
        // Opens the discount breakout popup built in onClick.
        titleDiscountView.setOnClickListener(this);

        titleRapRateView = view.findViewById(R.id.txtTitleTotalRapRate);
        titlePricePerCaratView = view.findViewById(R.id.txtTitlePricePerCarat);
        titleTotalAllView = view.findViewById(R.id.txtTitleTotalAll);

        totalDiscountView = view.findViewById(R.id.txtTotalDiscount);
        totalCaratView = view.findViewById(R.id.txtTotalCarat);
        countView = view.findViewById(R.id.txtNo);

        resultRecycler = view.findViewById(R.id.serachresultrecylcer);

        cartButton = view.findViewById(R.id.cart);
        addButton = view.findViewById(R.id.add);
        wishlistButton = view.findViewById(R.id.wishlist);
        moreButton = view.findViewById(R.id.imgMore);
        viewRequestButton = view.findViewById(R.id.imgViewRequest);
        alvoRioButton = view.findViewById(R.id.imgAlvoRio);
        qcButton = view.findViewById(R.id.imgqc);
        deleteButton = view.findViewById(R.id.imgDelete);

        cartButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        wishlistButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        viewRequestButton.setOnClickListener(this);
        alvoRioButton.setOnClickListener(this);
        qcButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        selectAllCheck = view.findViewById(R.id.all_stone_check);
        // Triggers the first page load when stones is empty, or redraws kept totals otherwise.
        setupStoneList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
    }

    /**
     * The cart item opens CartFragment for cart stones and returns true; the filter item
     * opens DiamondFilterSheet and then falls through to the super result. Both check the network
     * first and only toast when offline.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_cart:
                if (DialogHelper.isNetworkAvailable(context)) {
                    SearchType searchType = SearchType.CartStone;
                    Fragment fragment = new CartFragment(searchType);
                    String title = CartFragment.class.getName();

                    ((MainActivity) context).openFragment(fragment, title, true);
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_filter:
                if (DialogHelper.isNetworkAvailable(context)) {
                    Bundle args = new Bundle();
                    // Tells the filter sheet, through its arguments, that it was opened for twin
                    // stones; the "TwinStones" label is passed to its constructor.
                    args.putBoolean("twinstone", true);

                    DiamondFilterSheet filterSheet = new DiamondFilterSheet("TwinStones");
                    filterSheet.setArguments(args);
                    filterSheet.show(getParentFragmentManager(), filterSheet.getTag());

                } else {
                    ToastUtils.showToast(context
                            , context.getResources().getString(R.string.connection_off));
                }
                // Unlike the cart branch, this one breaks, so the super result is returned.
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides the cart item, shows the filter item and keeps a reference to it, then picks the icon:
     * the selected icon when the stored filter string is non-empty, the plain one otherwise.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_cart).setVisible(false);

        MenuItem filterItem = menu.findItem(R.id.action_filter);
        filterItem.setVisible(true);
        filterMenuItem = filterItem;

        String filterObject = PrefsStore.getRevisedFilterObject(context);
        if (filterObject != null && !filterObject.isEmpty()) {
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
     * Refreshes the filter icon, since the stored filter may have changed while the screen was
     * away. It registers the four local receivers by action string, which must match what the
     * adapter and filter sheet send, and then reloads the user's term; N0 undoes the
     * registrations.
     */
    @Override
    public void onResume() {
        super.onResume();

        String filterObject = PrefsStore.getRevisedFilterObject(context);
        if (filterObject != null && !filterObject.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(stoneInfoReceiver, new IntentFilter("TwinStoneInfoClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(itemCheckReceiver, new IntentFilter("TwinCheckClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(filterReceiver, new IntentFilter("revisedFilterClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(wishListReceiver, new IntentFilter("TwinStoneWishListClick"));

        // Reloads the user's current term and, through it, the term list on every S0, so term
        // changes made elsewhere show here.
        loadSelectedTerm();
    }

    /**
     * Unregisters the same four receivers that S0 registered, so that check, info, wishlist and
     * filter broadcasts stop reaching this screen while it is paused; it also dismisses any open
     * popups.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stoneInfoReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(itemCheckReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(filterReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wishListReceiver);
        if (termInfoDialog != null && termInfoDialog.isShowing()) {
            termInfoDialog.dismiss();
        }
        if (wvdDialog != null && wvdDialog.isShowing()) {
            wvdDialog.dismiss();
        }
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
        }
    }


    /**
     * Unregisters downloadCompleteReceiver from the context it was registered on in W0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (downloadCompleteReceiver != null) {
            context.unregisterReceiver(downloadCompleteReceiver);
        }
    }


    /**
     * Creates the adapter and logs the open event. With no stones it clears the stored filter and
     * requests page 0 unfiltered behind the shimmer; otherwise it redraws the header from the kept
     * totals. It then attaches the adapter and a pagination listener that calls loadNextPage.
     */
    private void setupStoneList() {
        stoneAdapter = new TwinStoneAdapter(context, this);
        resultRecycler.getRecycledViewPool().clear();
        stoneAdapter.notifyDataSetChanged();
        logEvent("User opened Twin Stones");

        // An empty list means a fresh start; clearing the stored filter string makes P0 and S0
        // show the plain filter icon and matches the unfiltered request that follows.
        if (stones.size() == 0) {
            PrefsStore.setRevisedFilterObject(context, "");
            loadStones(0, true, "");
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            stoneAdapter.notifyDataSetChanged();
        } else {
            // Stones are still loaded, so the header is rebuilt from the fields rather than
            // fetched again.
            UiUtils.setActionBarTitle(context
                    , context.getResources().getString(R.string.twinStone)
                            + "(" + totalElements + ")");
            if (hasHold) {
                topLayout.setVisibility(View.VISIBLE);
                businessView.setVisibility(View.VISIBLE);

            }
            if (hasInView) {
                topLayout.setVisibility(View.VISIBLE);
                inViewView.setVisibility(View.GONE);

            }
            countView.setText(String.valueOf(selectedCount));
            // The averages come from divisions such as totalPrice / totalRapRate, which give NaN
            // for 0/0, so each value falls back to "0" before formatting.
            if (Double.isNaN(totalWeight)) {
                totalCaratView.setText("0");
            } else {
                totalCaratView.setText(priceFormat.format(Math.abs(totalWeight)));
            }
            if (Double.isNaN(avgDiscount)) {
                totalDiscountView.setText("0");
            } else {
                totalDiscountView.setText(priceFormat.format(avgDiscount));
            }
            if (Double.isNaN(avgRapRate)) {
                totalRapRateView.setText("0");
            } else {
                totalRapRateView.setText(priceFormat.format(avgRapRate));
            }
            if (Double.isNaN(perCaratPrice)) {
                pricePerCaratView.setText("0");
            } else {
                // Rounded to a whole number first, then formatted, so 1234.6 shows as "1235".
                pricePerCaratView.setText(roundFormat.format(Math.round(Math.abs(perCaratPrice))));
            }
            if (Double.isNaN(totalPrice)) {
                totalAllView.setText("0");
            } else {
                totalAllView.setText(roundFormat.format(Math.round(Math.abs(totalPrice))));
            }
            if (Double.isNaN(discountedTotal)) {
                fAmountView.setText("$0");
            } else {
                // String.format uses the default locale, so 8358 shows as "$8358.00".
                fAmountView.setText("$" + String.format("%.2f", discountedTotal));
            }
            if (Double.isNaN(fPercent)) {
                fPerView.setText("0%");
            } else {
                fPerView.setText(String.format("%.2f", fPercent) + "%");
            }
        }


        // A fresh manager is made here; the layoutManager field is assigned only by the state
        // toggles.
        resultRecycler.setLayoutManager(new LinearLayoutManager(context));

        stoneAdapter.setHasStableIds(true);
        stoneAdapter.setItems(stones);
        resultRecycler.setAdapter(stoneAdapter);
        resultRecycler.clearOnScrollListeners();

        // Only onLoadMore does anything; it asks loadNextPage for the next page.
        resultRecycler.addOnScrollListener(new PaginationListener() {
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

    /**
     * Requests the next page only while fewer stones are loaded than totalElements; with 8 per
     * page and a total of 20, the pages after 0 are 1 and 2, and the request stops once
     * stones.size() reaches 20.
     */
    private void loadNextPage() {
        if (
                stones.size() < totalElements
        ) {
            stoneAdapter.notifyDataSetChanged();
            // Posting the request to the handler runs it after the current scroll callback
            // returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The field is incremented before the request, so the next call asks for the
                    // page after this one.
                    int i = ++pageIndex;
                    // Later pages reuse the last filter from LoadStonesTask, or the empty string,
                    // which loadStones turns into a userId-only body.
                    String paramsJson = filterParams == null ? "" : filterParams;
                    loadStones(i, true, paramsJson);
                }
            }, 1L);
        }
    }


    /**
     * Shows a non-cancelable dialog with one option per media type. Each option clears
     * downloadIds, queues a DownloadManager request for every selected stone with a non-empty URL,
     * saves it into the public Downloads folder under a name built from the stock, records the ids
     * and closes the dialog.
     */
    private void showDownloadOptions() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);

        // the alternate video option is offered only for a single selected stone that has one
        if (selectedDiscounts.size() == 1) {
            // The alternate video option is shown only when that single stone has a non-empty URL.
            if (!selectedDiscounts.get(0).getAlternateMp4Url().isEmpty()) {
                viewAlt.setVisibility(View.VISIBLE);
                txtDownloadAltVideo.setVisibility(View.VISIBLE);

            } else {
                viewAlt.setVisibility(View.GONE);
                txtDownloadAltVideo.setVisibility(View.GONE);
            }

        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);

        }
        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this batch is tracked, so the completion notification fires when these
                // downloads finish.
                downloadIds.clear();
                try {

                    for (int i = 0; i < selectedDiscounts.size(); i++) {

                        if (!selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {

                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getAlternateMp4Url()));
                            // Mobile or Wi-Fi is allowed, roaming is not, and the file shows in
                            // the system downloads list.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("brightGems Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // The file name comes from the stock, so stock "A12" is saved as
                            // "A12-alternate.mp4".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/brightGems//" + selectedDiscounts.get(i).getStocks() + "-alternate." + "mp4");
                            downloadId = downloadManager.enqueue(request);

                            downloadIds.add(downloadId);
                        }
                    }

                } catch (Exception ex) {
                    // One exception, such as the Request constructor rejecting a null Uri or a
                    // non-http(s) URL, ends the loop, so later stones are skipped; the dialog is
                    // still dismissed.
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Images are saved as "<stock>.png".
        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getImageUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getImageUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("brightGems Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + "." + "png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/brightGems//" + selectedDiscounts.get(i).getStocks() + "." + "png");
                            downloadId = downloadManager.enqueue(request);

                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Videos are saved as "<stock>.mp4".
        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getStoneVideo().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("brightGems Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + "." + "mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/brightGems//" + selectedDiscounts.get(i).getStocks() + "." + "mp4");
                            downloadId = downloadManager.enqueue(request);

                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Certificates are saved as "<stock>.certi_.jpg", so stock A12 gives "A12.certi_.jpg".
        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getCertificateUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("brightGems Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".certi_." + "jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/brightGems//" + selectedDiscounts.get(i).getStocks() + ".certi_." + "jpg");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Builds the whole file list first, then queues every entry with a non-empty URL.
        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For stock A12 the names are "A12.jpg", "A12.mp4" and "A12certi_.jpg", plus
                // "A12-alternate.mp4" when A12 is the only stone selected and has an alternate
                // URL.
                ArrayList<FileInfo> filesInfo = new ArrayList<>();

                for (int i = 0; i < selectedDiscounts.size(); i++) {
                    if (selectedDiscounts.size() == 1) {
                        if (!selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                            String altVideo = selectedDiscounts.get(i).getStocks() + "-alternate.mp4";
                            String altVideoUrl = selectedDiscounts.get(i).getAlternateMp4Url();
                            filesInfo.add(new FileInfo(altVideo, altVideoUrl));
                        }
                    }
                    String image = selectedDiscounts.get(i).getStocks() + "." + "jpg";
                    String video = selectedDiscounts.get(i).getStocks() + "." + "mp4";
                    String certi = selectedDiscounts.get(i).getStocks() + "certi_." + "jpg";
                    String img = selectedDiscounts.get(i).getImageUrl();
                    String vd = selectedDiscounts.get(i).getStoneVideo();
                    String cert = selectedDiscounts.get(i).getCertificateUrl();
                    filesInfo.add(new FileInfo(image, img));
                    filesInfo.add(new FileInfo(video, vd));
                    filesInfo.add(new FileInfo(certi, cert));
                }

                // The list is cleared after the names are built and before any request is queued.
                downloadIds.clear();
                try {
                    for (int i = 0; i < filesInfo.size(); i++) {
                        // parseStones stores "" for missing URLs, so those entries are skipped
                        // here.
                        if (!filesInfo.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(filesInfo.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("brightGems Downloading ");
                            request.setDescription("Downloading " + filesInfo.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/brightGems//" + filesInfo.get(i).getFileName());
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
     * Runs when an adapter row broadcasts a check. position is the pair's index in stones, and
     * every stone in the pair is ticked or unticked together. Each stone is added to or subtracted
     * from the running totals, and selectedDiscounts gains or loses its entry. After each stone
     * the averages and the header are redrawn; after the pair, the WVD estimate is requested and
     * the cart, delete and add buttons are dimmed if any held stone is selected.
     */
    private void onStoneChecked(int position, boolean check) {
        // The term percent stays 0 unless a term with a sale type value is set; it is read again
        // for each stone.
        double lab = 0;
        for (int i = 0; i < stones.get(position).getPairList().size(); ++i) {
            SearchResult result = stones.get(position).getPairList().get(i);
            Discount discounts = new Discount();

            double rapValue;
            rapValue = Double.valueOf(result.getRapRate());
            if (selectedTerm != null) {
                if (selectedTerm.getSaleTYPEVALUE() != null) {
                    lab = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
                }
            }
            // The new state is written first and then read back, so the branch below always
            // follows check.
            result.setSelected(check);
            if (!result.isSelected()) {

                selectedCount--;

                // remove the stone from the selection
                int index = -1;
                boolean found = false;
                double rapRateValue;
                double totalValue;
                rapRateValue = Double.valueOf(result.getRapRate());
                totalValue = Double.valueOf(result.getTotal());
                double carat = Double.valueOf(result.getWeight());
                double gRapRate = Double.valueOf(result.getgRap());
                // A 0.5% deduction applies unless the stone has a view request, so disc is 0.995
                // or 1.0.
                double viewRequestPer = 0.5d;
                if (result.isHasViewRequest()) {
                    viewRequestPer = 0.0d;

                }
                double disc = (100 - viewRequestPer) / 100;
                // Uses the same formula as the add branch: total 8400, term 2% and no view request
                // give 8400 * 0.98 * 0.995 = 8190.84 removed from netTotal.
                double deductAfterTerms = (totalValue * (100 - lab) / 100) * disc;


                // These subtractions mirror the additions in the add branch, so ticking and then
                // unticking a stone returns the sums to where they were.
                totalWeight -= carat;
                totalPrice -= totalValue;
                totalRapRate -= rapRateValue;
                totalRapValue -= (carat * gRapRate);

                netTotal -= deductAfterTerms;
                discountedTotal = 0;
                fPercent = 0;

                // For disc 30, gRap 10000 and 1.2 carat: 10000 * 0.70 * 0.995 * 1.2 = 8358, which
                // is taken off discountTotal and truncated to int.
                double stonePerCaratDiscount = 100 - Double.parseDouble(result.getDisc());
                double deductDiscount = ((gRapRate * (stonePerCaratDiscount / 100)) * disc) * carat;

                discountTotal -= deductDiscount;

                // The search compares only this result's pktMasterId, so the first pass settles
                // it. Stones parsed without an id all share "-" and match one another.
                for (int j = 0; j < stones.get(position).getPairList().size(); ++j) {
                    for (int k = 0; k < selectedDiscounts.size(); ++k) {
                        if (result.getPktMasterId().equals(selectedDiscounts.get(k).getPktMasterId())) {
                            found = true;
                            index = k;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                // The stone must already be in selectedDiscounts; otherwise index stays -1 and
                // remove throws IndexOutOfBoundsException.
                selectedDiscounts.remove(index);
            } else {
                selectedCount++;

                double rapRateValue;
                double total;
                rapRateValue = Double.valueOf(result.getRapRate());
                total = Double.valueOf(result.getTotal());
                double carat = Double.valueOf(result.getWeight());
                double gRapRate = Double.valueOf(result.getgRap());


                // With carat 1.2, total 8400, rapRate 12000 and gRap 10000, the sums grow by 1.2,
                // 8400, 12000 and 12000.
                totalWeight += carat;
                totalPrice += total;
                totalRapRate += rapRateValue;
                totalRapValue += (carat * gRapRate);

                double viewRequestPer = 0.5d;
                if (result.isHasViewRequest()) {
                    viewRequestPer = 0.0d;
                }

                double disc = (100 - viewRequestPer) / 100;
                // Total 8400 with no term and no view request adds 8400 * 1.0 * 0.995 = 8358 to
                // netTotal.
                double deductAfterTerms = (total * ((100 - lab) / 100)) * disc;
                netTotal += deductAfterTerms;

                // Gives the same per-stone figure the remove branch subtracts: gRap * (100 - disc)
                // / 100 * disc factor, then times carat.
                double stonePerCaratDiscount = (gRapRate * (((100 - Double.valueOf(result.getDisc())) / 100))) * disc;
                double stoneDiscount = stonePerCaratDiscount * carat;

                discountTotal += stoneDiscount;

                // A snapshot of the stone that the cart, offer, download, hold and quality check
                // actions read later.
                selectedDiscounts.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(), result.getAlternateMp4Url(), result.getStoneVideo(), result.getImageUrl(), result.getCertificateUrl(), result.getStock(), result.getSerialNo(), result.getDisc(), result.isAvailableInAddToCart(), result.getSearchId(), result.isAvailableInWishList(), result.getPktMasterId(), result.getCarat(), Double.parseDouble(result.getgRap()), result.isInLab(), result.isHold(), result.getUserPerCaratePrice()));
            }

            avgRapRate = 0;
            // With nothing ticked, every sum is zeroed so that float and int rounding leftovers
            // don't linger.
            if (selectedCount == 0) {
                avgDiscount = 0;
                perCaratPrice = 0;
                totalWeight = 0;
                discountTotal = 0;
                totalRapValue = 0;
                totalPrice = 0;
                totalRapRate = 0;
                avgRapRate = 0;
                netTotal = 0;
                discountedTotal = 0;
                fPercent = 0;
            } else {
                // totalPrice 8400 over totalRapRate 12000 gives (1 - 0.7) * 100 = 30.
                avgDiscount = ((1.0 - totalPrice / totalRapRate) * 100.00);
                // 12000 / 1.2 carat = 10000 per carat.
                avgRapRate = (totalRapRate / totalWeight);
                // 10000 * (100 - 30) / 100 = 7000 per carat.
                perCaratPrice = (((totalRapRate / totalWeight) * ((100 - avgDiscount) / 100)));

            }

            // The header is redrawn after every stone of the pair, and the last pass leaves the
            // final values.
            countView.setText(String.valueOf(selectedCount));
            if (Double.isNaN(totalWeight)) {
                totalCaratView.setText("0");
            } else {
                totalCaratView.setText(priceFormat.format(Math.abs(totalWeight)));
            }
            if (Double.isNaN(avgDiscount)) {
                totalDiscountView.setText("0");
            } else {
                totalDiscountView.setText(priceFormat.format(avgDiscount));
            }
            if (Double.isNaN(avgRapRate)) {
                totalRapRateView.setText("0");
            } else {
                totalRapRateView.setText(priceFormat.format(avgRapRate));
            }

            if (Double.isNaN(perCaratPrice)) {
                pricePerCaratView.setText("0");
            } else {
                pricePerCaratView.setText(roundFormat.format(Math.round(Math.abs(perCaratPrice))));
            }
            if (Double.isNaN(totalPrice)) {
                totalAllView.setText("0");
            } else {
                totalAllView.setText(roundFormat.format(Math.round(Math.abs(totalPrice))));
            }
            if (Double.isNaN(discountedTotal)) {
                fAmountView.setText("$0");
            } else {
                fAmountView.setText("$" + String.format("%.2f", discountedTotal));
            }
            if (Double.isNaN(fPercent)) {
                fPerView.setText("0%");
            } else {
                fPerView.setText(String.format("%.2f", (fPercent)) + "%");
            }

        }

        // The WVD estimate is asynchronous, so the final amount and percent update when
        // applyFDiscount runs; with nothing to price, they show zero at once.
        if (netTotal > 0) {
            loadWvdBreakdown(netTotal);
        } else {
            fAmountView.setText("$0");
            fPerView.setText("0%");
            deductWvdPer = 0;
        }

        // stones on hold cannot go to cart, delete or offer
        boolean isDiscountExist = false;
        for (int y = 0; y < selectedDiscounts.size(); ++y) {
            if (selectedDiscounts.get(y).isHold()) {
                isDiscountExist = true;
            }
        }
        if (isDiscountExist) {
            cartButton.setClickable(false);
            // The int setAlpha takes 0 to 255, so 128 draws the buttons at about half opacity next
            // to their disabled click.
            cartButton.setAlpha(128);
            deleteButton.setClickable(false);
            deleteButton.setAlpha(128);
            addButton.setClickable(false);
            addButton.setAlpha(128);

        } else {
            cartButton.setClickable(true);
            cartButton.setAlpha(255);
            deleteButton.setClickable(true);
            deleteButton.setAlpha(255);
            addButton.setClickable(true);
            addButton.setAlpha(255);
        }
    }


    /**
     * Returns null when parsing throws; the download handlers pass the result straight to
     * DownloadManager.Request.
     */
    protected Uri parseUri(String input) {
        try {
            return Uri.parse(input);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * On status 200 it stores totalElements and turns each "content" entry into a TwinStone whose
     * pair list holds one SearchResult per "listOfPkt" item. Missing fields get placeholders such
     * as "-", "*", "" or "0", and flagged stones reveal their top-bar labels. Pages are appended
     * to stones. Other statuses toast the server message, and JSON errors toast the exception
     * text.
     */
    private void parseStones(JSONObject response) {
        try {
            // Parses the response's string form again, so this method works on its own copy.
            JSONObject jsonObject = new JSONObject(String.valueOf(response));
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");

            if (status == 200) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // Read before the content check, so pagination knows the server total even for an
                // empty page.
                totalElements = dataObj.getInt("totalElements");

                JSONArray listArray = dataObj.getJSONArray("content");
                // An empty page hides the list, shows the not-found text and puts 0 in the title.
                if (listArray.length() <= 0) {
                    resultRecycler.setVisibility(View.GONE);
                    noFoundView.setVisibility(View.VISIBLE);
                    UiUtils.setActionBarTitle(context
                            , context.getResources().getString(R.string.twinStone)
                                    + "(" + 0 + ")");
                } else {
                    resultRecycler.setVisibility(View.VISIBLE);
                    noFoundView.setVisibility(View.GONE);
                    // Counts only this page, not everything loaded; the offer screen receives this
                    // value.
                    stoneCount = listArray.length();
                    UiUtils.setActionBarTitle(context
                            , context.getResources().getString(R.string.twinStone)
                                    + "(" + totalElements + ")");

                    for (int i = 0; i < listArray.length(); ++i) {
                        JSONObject listObject = listArray.getJSONObject(i);
                        TwinStone stone = new TwinStone();
                        // The counter is zeroed by every reset, so ids are 1, 2, 3 in load order.
                        stone.setId(++stoneIdCounter);
                        if (listObject.has("pair") && !listObject.isNull("pair")) {
                            stone.setPairName(listObject.getString("pair"));
                        }
                        if (listObject.has("listOfPkt") && !listObject.isNull("listOfPkt")) {
                            JSONArray pairArray = listObject.getJSONArray("listOfPkt");
                            List<SearchResult> results = new ArrayList<>();
                            if (pairArray.length() > 0) {
                                for (int j = 0; j < pairArray.length(); ++j) {
                                    JSONObject pairObject = pairArray.getJSONObject(j);
                                    SearchResult result = new SearchResult();
                                    // Placeholders keep later string comparisons and JSON puts
                                    // from failing on missing keys.
                                    if (pairObject.has("id")) {
                                        result.setPktMasterId(pairObject.getString("id"));
                                    } else {
                                        result.setPktMasterId("-");
                                    }
                                    // hasViewRequest is read three times; the last read also
                                    // writes false when the key is absent, so that read decides.
                                    if (pairObject.has("hasViewRequest") && !pairObject.isNull("hasViewRequest")) {
                                        result.setHasViewRequest(pairObject.getBoolean("hasViewRequest"));
                                    }
                                    if (pairObject.has("pId")) {
                                        result.setSearchId(pairObject.getString("pId"));
                                    } else {
                                        result.setSearchId("-");
                                    }
                                    String imageUrl = "";
                                    if (pairObject.has("shapeImage")) {
                                        // The server sends only the shape image name, so the fixed
                                        // base URL is put in front.
                                        imageUrl = ApiUrls.shapeImageUrl + pairObject.getString("shapeImage");
                                        result.setShapeImageUrl(imageUrl);
                                    } else {
                                        result.setShapeImageUrl("");
                                    }
                                    if (pairObject.has("codeOfShape")) {
                                        result.setStoneName(pairObject.getString("codeOfShape"));
                                    } else {
                                        result.setStoneName("");
                                    }
                                    if (pairObject.has("stoneId")) {
                                        result.setStock(pairObject.getString("stoneId"));
                                    } else {
                                        result.setStock("-");
                                    }
                                    if (pairObject.has("hasViewRequest") && !pairObject.isNull("hasViewRequest")) {
                                        result.setHasViewRequest(pairObject.getBoolean("hasViewRequest"));
                                    }
                                    if (pairObject.has("serialNo")) {
                                        result.setSerialNo(pairObject.getString("serialNo"));
                                    } else {
                                        result.setSerialNo("-");
                                    }
                                    // Offer values default to 0 only when an offer object exists;
                                    // a missing isflourColor key counts as true.
                                    if (pairObject.has("mapOfOtherDetails") && !pairObject.isNull("mapOfOtherDetails")) {
                                        JSONObject mapOfDetails = pairObject.getJSONObject("mapOfOtherDetails");
                                        if (mapOfDetails.has("offerObj") && !mapOfDetails.isNull("offerObj")) {
                                            JSONObject offerObj = mapOfDetails.getJSONObject("offerObj");
                                            if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                                result.setUserDiscount((offerObj.getDouble("userDiscount")));
                                            } else {
                                                result.setUserDiscount(0);
                                            }
                                            if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {
                                                result.setUserPerCaratePrice(offerObj.getDouble("userPerCaratePrice"));
                                            } else {
                                                result.setUserPerCaratePrice(0);
                                            }

                                        }

                                        // The isflourColor flag is stored as the server sends it.
                                        if (mapOfDetails.has("isflourColor") && !mapOfDetails.isNull("isflourColor")) {
                                            if (mapOfDetails.getBoolean("isflourColor")) {
                                                result.setIsflourColor(true);
                                            } else {
                                                result.setIsflourColor(false);
                                            }
                                        } else {
                                            result.setIsflourColor(true);
                                        }
                                    }
                                    if (pairObject.has("codeOfColorForDisplay")) {
                                        result.setColor(pairObject.getString("codeOfColorForDisplay"));
                                    } else {
                                        result.setColor("-");
                                    }
                                    if (pairObject.has("country")) {
                                        result.setLocation(pairObject.getString("country"));
                                    } else {
                                        result.setLocation("-");
                                    }
                                    if (pairObject.has("flourColor")) {
                                        result.setflourcolor(pairObject.getString("flourColor"));
                                    } else {
                                        result.setflourcolor("-");
                                    }
                                    if (pairObject.has("codeOfClarity")) {
                                        result.setClarity(pairObject.getString("codeOfClarity"));
                                    } else {
                                        result.setClarity("*");
                                    }
                                    if (pairObject.has("codeOfCut")) {
                                        result.setCut(pairObject.getString("codeOfCut"));
                                    } else {
                                        result.setCut("*");
                                    }
                                    if (pairObject.has("codeOfPolish")) {
                                        result.setPolish(pairObject.getString("codeOfPolish"));
                                    } else {
                                        result.setPolish("");
                                    }
                                    if (pairObject.has("codeOfSymmentry")) {
                                        result.setSymmetry(pairObject.getString("codeOfSymmentry"));
                                    } else {
                                        result.setSymmetry("");
                                    }
                                    // Presence of the key alone marks the stone as fancy colour,
                                    // even when its value is null.
                                    if (pairObject.has("fColor")) {
                                        result.setFancyColor(true);
                                    } else {
                                        result.setFancyColor(false);
                                    }
                                    // The flag is true when the inscription is empty or absent,
                                    // and false when it has text.
                                    if (pairObject.has("inscription") && !pairObject.isNull("inscription")) {
                                        if (pairObject.getString("inscription").isEmpty()) {
                                            result.setInscription(true);
                                        } else {
                                            result.setInscription(false);
                                        }
                                    } else {
                                        result.setInscription(true);
                                    }

                                    // Numbers are kept as priceFormat strings, so 12000 is stored
                                    // as "12000.00" and parsed back in onStoneChecked.
                                    if (pairObject.has("gRapAsRapRate")) {
                                        double gRapRate = pairObject.getDouble("gRapAsRapRate");
                                        result.setRap(priceFormat.format(gRapRate));
                                    } else {
                                        result.setRap("0");
                                    }
                                    if (pairObject.has("gRap") && !pairObject.isNull("gRap")) {
                                        double gRap = pairObject.getDouble("gRap");
                                        result.setgRap(priceFormat.format(gRap));
                                    } else {
                                        result.setgRap("0.0");
                                    }
                                    if (pairObject.has("rapRate")) {
                                        double rapRate = pairObject.getDouble("rapRate");
                                        result.setRapRate(priceFormat.format(rapRate));
                                    } else {
                                        result.setRapRate("0");
                                    }
                                    if (pairObject.has("disc") && !pairObject.isNull("disc")) {
                                        double disc = pairObject.getDouble("disc");
                                        result.setDisc(priceFormat.format(disc));
                                    } else {
                                        result.setDisc("0");
                                    }


                                    if (pairObject.has("totalPrice")) {
                                        double total = pairObject.getDouble("totalPrice");
                                        result.setTotal(priceFormat.format(total));
                                    } else {
                                        result.setTotal("0");
                                    }

                                    // The per-carat price goes into the carat field, while the
                                    // stone's carat weight goes into weight, which onStoneChecked
                                    // reads as carats.
                                    if (pairObject.has("perCaratePrice")) {
                                        double total = pairObject.getDouble("perCaratePrice");
                                        result.setCarat(caratFormat.format(total));
                                    } else {
                                        result.setCarat("0");
                                    }

                                    // A missing carat gives "0", which adds nothing to
                                    // totalWeight.
                                    if (pairObject.has("carat")) {
                                        double carat = pairObject.getDouble("carat");
                                        result.setWeight(priceFormat.format(carat));
                                    } else {
                                        result.setWeight("0");
                                    }
                                    if (pairObject.has("Shape")) {
                                        result.setShapeName(pairObject.getString("Shape"));
                                    } else {
                                        result.setShapeName("-");
                                    }
                                    if (pairObject.has("isPhygitalActive") && !pairObject.isNull("isPhygitalActive")) {
                                        result.setPhygitalActive(pairObject.getBoolean("isPhygitalActive"));
                                    } else {
                                        result.setPhygitalActive(false);
                                    }
                                    if (pairObject.has("lab") && !pairObject.isNull("lab")) {
                                        result.setLab(pairObject.getString("lab"));
                                    } else {
                                        result.setLab("-");
                                    }
                                    if (pairObject.has("certNo") && !pairObject.isNull("certNo")) {
                                        result.setReport(pairObject.getString("certNo"));
                                    } else {
                                        result.setReport("-");
                                    }
                                    if (pairObject.has("codeOfFluorescence")) {
                                        result.setFlorescence(pairObject.getString("codeOfFluorescence"));
                                    } else {
                                        result.setFlorescence("*");
                                    }

                                    // Length 6.5, width 6.48 and height 4.0 give "6.5-6.48*4"; any
                                    // missing part is an empty string around the separators.
                                    String lengthValue = pairObject.has("length") && !pairObject.isNull("length") ? roundFormat.format(pairObject.getDouble("length")) : "";
                                    String widthValue = pairObject.has("width") && !pairObject.isNull("width") ? roundFormat.format(pairObject.getDouble("width")) : "";
                                    String heightValue = pairObject.has("height") && !pairObject.isNull("height") ? roundFormat.format(pairObject.getDouble("height")) : "";
                                    String measurement = lengthValue + "-" + widthValue + "*" + heightValue;
                                    result.setMeasurement(measurement);

                                    if (pairObject.has("tablePercentage") && !pairObject.isNull("tablePercentage")) {
                                        double tablePercentage = pairObject.getDouble("tablePercentage");
                                        result.setTablePercentage(roundFormat.format(tablePercentage));
                                    } else {
                                        result.setTablePercentage("");
                                    }
                                    if (pairObject.has("totDepth") && !pairObject.isNull("totDepth")) {
                                        double depth = pairObject.getDouble("totDepth");
                                        result.setTotDepth(roundFormat.format(depth));
                                    } else {
                                        result.setTotDepth("");
                                    }
                                    if (pairObject.has("ratio") && !pairObject.isNull("ratio")) {
                                        double ratio = pairObject.getDouble("ratio");
                                        result.setRatio(roundFormat.format(ratio));
                                    } else {
                                        result.setRatio("");
                                    }
                                    if (pairObject.has("isInWishlist") && !pairObject.isNull("isInWishlist")) {
                                        result.setInWishlist(pairObject.getBoolean("isInWishlist"));
                                    } else {
                                        result.setInWishlist(false);
                                    }
                                    if (pairObject.has("isInOffer") && !pairObject.isNull("isInOffer")) {
                                        result.setInOffer(pairObject.getBoolean("isInOffer"));
                                    } else {
                                        result.setInOffer(false);
                                    }
                                    // This last read defaults hasViewRequest to false, which
                                    // controls the 0.5% deduction in onStoneChecked.
                                    if (pairObject.has("hasViewRequest") && !pairObject.isNull("hasViewRequest")) {
                                        result.setHasViewRequest(pairObject.getBoolean("hasViewRequest"));
                                    } else {
                                        result.setHasViewRequest(false);
                                    }
                                    if (pairObject.has("isInLab") && !pairObject.isNull("isInLab")) {
                                        result.setInLab(pairObject.getBoolean("isInLab"));
                                    }
                                    if (pairObject.has("saveVideoUrl") && !pairObject.isNull("saveVideoUrl")) {
                                        result.setStoneVideo(pairObject.getString("saveVideoUrl"));
                                    } else {
                                        result.setStoneVideo("");
                                    }
                                    if (pairObject.has("alternateMp4Url") && !pairObject.isNull("alternateMp4Url")) {
                                        result.setAlternateMp4Url(pairObject.getString("alternateMp4Url"));
                                    } else {
                                        result.setAlternateMp4Url("");
                                    }
                                    if (pairObject.has("imageUrl") && !pairObject.isNull("imageUrl")) {
                                        result.setImageUrl(pairObject.getString("imageUrl"));
                                    } else {
                                        result.setImageUrl("");
                                    }
                                    if (pairObject.has("certificateUrl") && !pairObject.isNull("certificateUrl")) {
                                        result.setCertificateUrl(pairObject.getString("certificateUrl"));
                                    } else {
                                        result.setCertificateUrl("");
                                    }
                                    // Each true flag sets its has* field and shows the top bar
                                    // plus its label; nothing here hides them again.
                                    if (pairObject.has("isEbid") && !pairObject.isNull("isEbid")) {
                                        boolean isEbid = pairObject.getBoolean("isEbid");
                                        if (isEbid) {
                                            hasEbid = true;
                                            topLayout.setVisibility(View.VISIBLE);
                                            activeBidView.setVisibility(View.VISIBLE);

                                        }
                                        result.setEbidActive(isEbid);
                                    }
                                    if (pairObject.has("isHold") && !pairObject.isNull("isHold")) {
                                        boolean isHold = pairObject.getBoolean("isHold");
                                        if (isHold) {
                                            hasHold = true;
                                            topLayout.setVisibility(View.VISIBLE);
                                            businessView.setVisibility(View.VISIBLE);

                                        }
                                        result.setHold(isHold);
                                    }
                                    if (pairObject.has("isNewArrival") && !pairObject.isNull("isNewArrival")) {
                                        boolean isNewArrival = pairObject.getBoolean("isNewArrival");
                                        if (isNewArrival) {
                                            hasNewArrival = true;
                                            topLayout.setVisibility(View.VISIBLE);
                                            arrivalView.setVisibility(View.VISIBLE);

                                        }
                                        result.setNewArrival(isNewArrival);
                                    }
                                    if (pairObject.has("isInViewing") && !pairObject.isNull("isInViewing")) {
                                        boolean isinViewing = pairObject.getBoolean("isInViewing");
                                        // An in-viewing stone shows the top bar, but its own label
                                        // is set GONE.
                                        if (isinViewing) {
                                            hasInView = true;
                                            topLayout.setVisibility(View.VISIBLE);
                                            inViewView.setVisibility(View.GONE);
                                        }

                                        result.setisInViewing(isinViewing);
                                    }

                                    if (pairObject.has("isRevised") && !pairObject.isNull("isRevised")) {
                                        boolean isRevised = pairObject.getBoolean("isRevised");
                                        if (isRevised) {
                                            hasRevised = true;
                                            topLayout.setVisibility(View.VISIBLE);
                                            revisedView.setVisibility(View.VISIBLE);

                                        }
                                        result.setRevised(isRevised);
                                    }

                                    results.add(result);
                                }
                            }
                            stone.setPairList(results);

                        }


                        // Appended to the list the adapter was given in setupStoneList.
                        stones.add(stone);
                    }

                    stoneAdapter.notifyDataSetChanged();


                }
            } else {
                // On a non-200 status the list is left as it was.
                ToastUtils.showToast(context, message);
            }
        } catch (JSONException e) {
            // A malformed page stops the parse midway, and any stones already appended from that
            // page stay in the list.
            e.printStackTrace();
            ToastUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * Posts the userId and an event text to the tracking URL; the response is ignored and any
     * exception is only printed.
     */
    private void logEvent(String event) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("otherData", event);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, jsonObject, true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String errorMessage) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the WVD percent to netTotal and turns the result into a discount against the average
     * rap price, then shows both.
     */
    private void applyFDiscount(double deductPer) {
        // netTotal 8358 with a 1% deduction gives 8358 - 83.58 = 8274.42.
        double deductedValue = netTotal - (deductPer / 100) * netTotal;
        discountedTotal = deductedValue;
        // totalRapValue 12000 over 1.2 carat gives 10000 per carat, and dividing by 100 gives 100.
        double rapRateDeducted = (totalRapValue / totalWeight) / 100;
        // 8274.42 / 1.2 / 100 = 68.95, the final price per carat as a percent of rap.
        double rapValue = deductedValue / totalWeight / rapRateDeducted;
        // 100 - 68.95 = 31.05% final discount; zero weight gives NaN, which the views below show
        // as 0.
        fPercent = 100 - rapValue;

        if (Double.isNaN(discountedTotal)) {
            fAmountView.setText("$0");
        } else {
            fAmountView.setText("$" + String.format("%.2f", discountedTotal));
        }
        if (Double.isNaN(fPercent)) {
            fPerView.setText("0%");
        } else {
            fPerView.setText(String.format("%.2f", fPercent) + "%");
        }
    }

    /**
     * Asks for confirmation before acting on a selection that holds in-lab stones; Proceed runs
     * the named action and Close only dismisses. An unknown action name just dismisses.
     */
    private void showLabAlert(final String action, final JSONObject request, final List<Discount> discounts) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView txtProceed = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);
        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are matched case-insensitively against the four strings the callers pass.
                if (action.equalsIgnoreCase("addToCart")) {
                    confirmAddToCart(request);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDuration(request);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    DialogHelper.showWishListDialog(getActivity(), discounts, userId);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    String title = OfferDiscountFragment2.class.getName();
                    Fragment fragment = new OfferDiscountFragment2("Twin", selectedDiscounts, stoneCount, OfferSource.twinStone);

                    ((MainActivity) context).openFragment(fragment, title, true);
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
        // The window is widened to full width after show(), at wrap-content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Has only a close button, so a view request for a selection with in-lab stones goes no
     * further.
     */
    private void showViewReqLabAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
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
     * Posts the selected ids to the e-mail endpoint and toasts the server message, short on 200
     * and long otherwise.
     */
    private void sendStoneList(JSONObject request) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.emailSelectedStoneUrl, request, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    Toast toast;
                    // Any status other than 200 still shows the server's message, just for longer.
                    if (status == 200) {
                        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    }
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the cart request; on 200 it clears the selection and reloads page 0 through
     * resetStoneList.
     */
    private void sendAddToCart(JSONObject request) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, request, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    Toast toast;

                    if (status == 200) {
                        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.show();
                        // Stones added to the cart may change on the server, so the list is
                        // fetched again from page 0.
                        resetStoneList();
                    } else {
                        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);
            }
        });
    }

    /**
     * A non-cancelable confirmation; Confirm sends the request only when it is non-null and
     * non-empty.
     */
    private void confirmAddToCart(final JSONObject request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty request object is not sent, even after Confirm.
                if (request != null) {
                    if (request.length() > 0) {
                        sendAddToCart(request);
                    }
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Button typefaces are set after show().
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * A non-cancelable confirmation; Confirm fetches time slots through submitViewRequest rather
     * than posting at once.
     */
    private void confirmViewRequest(final JSONObject request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.addToViewReq)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmUserViewReqStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    submitViewRequest(request);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Gets the same-day, next-day and upcoming slot texts, using "" for any that is missing, and
     * opens TimeSelectionDialog with them and the stone request. A non-200 status asks the user to
     * try again; network errors are ignored.
     */
    private void submitViewRequest(final JSONObject request) {
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject dataobj = jsonObject.getJSONObject("data");
                        String sameDay = "";
                        String nextDay = "";
                        String upcoming = "";
                        if (dataobj.has("sameDay") && !dataobj.isNull("sameDay")) {
                            sameDay = dataobj.getString("sameDay");
                        }
                        if (dataobj.has("nextDay") && !dataobj.isNull("nextDay")) {
                            nextDay = dataobj.getString("nextDay");
                        }
                        if (dataobj.has("upcoming") && !dataobj.isNull("upcoming")) {
                            upcoming = dataobj.getString("upcoming");
                        }
                        // Updates the field only when present, so an older value carries over.
                        if (dataobj.has("viewReq") && !dataobj.isNull("viewReq")) {
                            viewReqValue = dataobj.getString("viewReq");
                        }
                        // The request built from the selection is handed on; this dialog takes
                        // over the actual submission.
                        TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, request, viewReqValue, "");
                        timeSelectionDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), timeSelectionDialog.getTag());
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    /**
     * Fetches used and limit counts for the user, then builds the same stone request as the cart:
     * in-lab stones go through the lab alert first, the rest straight to showHoldDuration. Non-200
     * statuses do nothing; errors are shown as a toast.
     */
    private void checkAlvoRioLimit() {
        String query = ApiUrls.getShUsedCntUrl + userId;
        JsonApi.getJson(getActivity(), query, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Without a 200 status nothing is shown, and the short-hold tap has no visible
                    // effect.
                    if (status == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            // Missing keys leave the zeros set by the click, which blocks
                            // submission in showHoldDuration.
                            if (dataObj.has("used") && !dataObj.isNull("used")) {
                                usedCount = dataObj.getInt("used");
                            }
                            if (dataObj.has("userLimit") && !dataObj.isNull("userLimit")) {
                                userLimit = dataObj.getInt("userLimit");
                            }
                        }
                        // The selection is checked only after the limit response arrives.
                        if (selectedDiscounts.size() > 0) {
                            JSONObject request = new JSONObject();
                            try {
                                request.put("userId", userId);
                                JSONArray pktArray = new JSONArray();
                                boolean isInLabExist = false;
                                for (int i = 0; i < selectedDiscounts.size(); ++i) {
                                    if (selectedDiscounts.get(i).isInLab()) {
                                        isInLabExist = true;
                                    }
                                    JSONObject pktObj = new JSONObject();
                                    pktObj.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                    pktArray.put(pktObj);
                                }
                                if (pktArray.length() > 0) {
                                    request.put("listOfJsonObject", pktArray);
                                }
                                // The lab alert's Proceed leads to the same duration dialog.
                                if (isInLabExist) {
                                    showLabAlert("addToAlvoRio", request, new ArrayList<Discount>());
                                } else {
                                    showHoldDuration(request);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar.make(rootLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);
            }
        });
    }

    /**
     * Shows the remaining short-hold count, a wheel of durations and a comment box; submit is
     * disabled when the selection doesn't fit the limit. Submit adds numb, otherData and the
     * trimmed comment to the request and opens the final confirmation.
     */
    private void showHoldDuration(final JSONObject request) {
        // Resets the choice each time, so an unscrolled wheel submits "30 minutes".
        holdDuration = "30 minutes";
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);

        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        final EditText commentInput = (EditText) dialog.findViewById(R.id.edtComments);
        WheelView timePicker = (WheelView) dialog.findViewById(R.id.whlTime);


        // With limit 10 and 7 used, remainLimit is 3; if used exceeds the limit, the value goes
        // negative and falls into the blocked branch below.
        int remainLimit = userLimit - usedCount;
        String message = "";
        boolean limitExist = false;


        txtLimit.setText(remainLimit + " " + context.getResources().getString(R.string.remainingOutOf) + " " + userLimit);


        // No holds left, so submission is blocked whatever is selected.
        if (remainLimit == 0) {
            limitExist = true;
            message = context.getResources().getString(R.string.count_0_Msg) + " " + userLimit + " " + context.getResources().getString(R.string.stonesEnd);
        } else if (remainLimit < selectedDiscounts.size()) {
            // Limit 10 with 12 selected: both messages are shown and submission is blocked.
            if (selectedDiscounts.size() >= userLimit) {
                limitExist = true;
                message = context.getResources().getString(R.string.countMsg1) + " " + userLimit + " " + context.getResources().getString(R.string.countMsg1_1);
                message += ("\n" + context.getResources().getString(R.string.countMsg2) + " " + remainLimit + " " + context.getResources().getString(R.string.countMsg2_2) + " " + userLimit + " " + context.getResources().getString(R.string.stonesEnd));
            } else {
                // Remaining 3, 5 selected and limit 10: blocked with the remaining-count message;
                // remaining 3 with 2 selected never gets here and stays allowed.
                if (selectedDiscounts.size() < userLimit) {
                    limitExist = true;
                    message = context.getResources().getString(R.string.countMsg2) + " " + remainLimit + " " + context.getResources().getString(R.string.countMsg2_2) + " " + userLimit + " " + context.getResources().getString(R.string.stonesEnd);
                }
            }
        }
        // The message view is hidden but still filled when submission is allowed.
        if (limitExist) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(message);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(message);

        }
        // The wheel's listener overwrites holdDuration with the chosen label.
        timePicker.setOffset(1);
        timePicker.setItems(Arrays.asList(HOLD_DURATIONS));
        timePicker.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                holdDuration = item;
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "30 minutes" splits into numb "30" and otherData "minutes".
                String[] pairs = holdDuration.split(" ");
                try {
                    request.put("numb", pairs[0]);
                    request.put("otherData", pairs[1]);
                    // A comment is added as stringVal only when it is non-blank after trimming.
                    if (!commentInput.getText().toString().trim().isEmpty()) {
                        request.put("stringVal", commentInput.getText().toString().trim());
                    }
                    request.put("otherData", pairs[1]);
                    confirmAlvoRio(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
     * A non-cancelable confirmation; Confirm posts the hold through sendAlvoRio.
     */
    private void confirmAlvoRio(final JSONObject request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    sendAlvoRio(request);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Posts the hold request (stone list, numb, otherData and optional stringVal) to
     * saveViewRequestUrl and toasts the server message.
     */
    private void sendAlvoRio(JSONObject request) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, request, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    Toast toast;
                    if (status == 200) {
                        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.show();
                        // After a hold succeeds, the selection is cleared and page 0 is fetched
                        // again.
                        resetStoneList();
                    } else {
                        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);
            }
        });
    }

    /**
     * Clears the list, the selection, every total and the header, resets paging, requests page 0
     * with userId and the state toggles' filterFlags, attaches a new pagination listener and
     * re-enables the action
     * buttons, since nothing is selected after this.
     */
    private void resetStoneList() {
        // Cleared before the new request so the reloaded page isn't appended to old pairs.
        stones.clear();
        cachedStones.clear();
        resultRecycler.getRecycledViewPool().clear();
        stoneCount = 0;
        UiUtils.setActionBarTitle(context
                , context.getResources().getString(R.string.twinStone)
                        + "(" + totalElements + ")");
        selectedCount = 0;
        avgDiscount = 0;
        perCaratPrice = 0;
        totalWeight = 0;
        discountTotal = 0;
        totalRapValue = 0;
        totalPrice = 0;
        totalRapRate = 0;
        selectAllCheck.setChecked(false);
        netTotal = 0;
        discountedTotal = 0;
        fPercent = 0;
        // Ids restart at 1 for the reloaded pages.
        stoneIdCounter = 0;
        countView.setText(String.valueOf(0));
        totalCaratView.setText(priceFormat.format(Math.abs(0)));
        totalDiscountView.setText(priceFormat.format(0));
        totalRapRateView.setText(priceFormat.format(0));
        pricePerCaratView.setText(roundFormat.format(Math.abs(0)));
        totalAllView.setText(roundFormat.format(Math.abs(0)));
        fAmountView.setText("$0");
        fPerView.setText("0%");
        selectedDiscounts.clear();
        pageIndex = 0;
        selectedCount = 0;
        // The body is userId with the state toggles' keys; kept in filterParams for later pages.
        try {
            filterParams = filterFlags.put("userId", userId).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadStones(0, true, filterParams);
        boolean isDiscountExist = false;
        for (int y = 0; y < selectedDiscounts.size(); ++y) {
            if (selectedDiscounts.get(y).isHold()) {
                isDiscountExist = true;
            }
        }
        resultRecycler.clearOnScrollListeners();
        // The new listener calls loadNextPage, which uses filterParams for later pages.
        resultRecycler.addOnScrollListener(new PaginationListener() {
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
        // Buttons dimmed for held stones are restored because the selection is now empty.
        cartButton.setClickable(true);
        cartButton.setAlpha(255);
        deleteButton.setClickable(true);
        deleteButton.setAlpha(255);
        addButton.setClickable(true);
        addButton.setAlpha(255);

    }

    /**
     * Rebuilds netTotal from scratch over selectedDiscounts with a new term percent, then asks for
     * a new WVD estimate or zeroes the final views.
     */
    private void applyTermPercent(double per) {
        netTotal = 0;
        for (int i = 0; i < selectedDiscounts.size(); ++i) {
            double viewRequestPer = 0.5d;
            if (selectedDiscounts.get(i).isHasViewRequest()) {
                viewRequestPer = 0.0d;
            }
            // Total 8400, term 2% and no view request give 8400 * 0.98 * 0.995 = 8190.84.
            double deductAfterTerms = (Double.valueOf(selectedDiscounts.get(i).getTotal()) * ((100 - per) / 100)) * ((100 - viewRequestPer) / 100);
            netTotal += deductAfterTerms;
        }

        // Only a positive amount is sent for estimation.
        if (netTotal > 0) {
            loadWvdBreakdown(netTotal);
        } else {
            fAmountView.setText("$0");
            fPerView.setText("0%");
            deductWvdPer = 0;
        }
    }

    /**
     * Lists the distinct term names; picking one opens the day options for that name.
     */
    public void showTermPicker() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setTitleText(context.getResources().getString(R.string.TermTitle));
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermMsg));
        // With no names loaded yet, the dialog has only its title and message.
        if (termLabels.size() > 0) {
            for (int i = 0; i < termLabels.size(); ++i) {
                dialog.addItem(termLabels.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // The item's text is the term name that showTermDays filters by.
                showTermDays(item.text);
            }

        });

        dialog.show();

    }

    /**
     * Lists the day options of every bid term whose name matches termType, ignoring case, each
     * carrying its sale type code as the item value.
     */
    public void showTermDays(final String termType) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms.size() > 0) {
            for (int i = 0; i < bidTerms.size(); ++i) {
                // Matching is by name only, so duplicate names in bidTerms contribute all of their
                // day options.
                if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(termType)) {
                    dialog.addAction(bidTerms.get(i).getWebTYPEDAYS(), bidTerms.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // Passes the sale type code, the term name and the day text that applyTermDiscount
                // uses to find the term again.
                applyTermDiscount(item.value.toString(), termType, item.text);
            }
        });

        dialog.show();

    }

    /**
     * Sends the chosen sale type code to the user's terms URL by PUT. On 200 it finds the bidTerms
     * entry with the same name and days, makes it selectedTerm and reapplies its percent to the
     * current selection.
     */
    private void applyTermDiscount(String discount, final String termType, final String termDays) {
        String change = ApiUrls.changeConTermsUrl + userId;
        JSONObject request = new JSONObject();
        try {
            // The server receives the sale type code under "numb", not the percent.
            request.put("numb", discount);

            JsonApi.putJson(getActivity(), change, request, true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        String discountVal = "0";
                        if (status == 200) {
                            if (bidTerms.size() > 0) {
                                for (int j = 0; j < bidTerms.size(); ++j) {
                                    // Both name and days must match, ignoring case; with no match
                                    // the percent stays "0" and selectedTerm is not changed.
                                    if (bidTerms.get(j).getWebTYPENAME().equalsIgnoreCase(termType) && bidTerms.get(j).getWebTYPEDAYS().equalsIgnoreCase(termDays)) {
                                        discountVal = bidTerms.get(j).getSaleTYPEVALUE();
                                        selectedTerm = bidTerms.get(j);
                                        break;
                                    }
                                }
                            }
                            // The toast shows the matched percent, or 0 when no entry matched.
                            Toast.makeText(context, "you will get " + discountVal + "% additional discount", Toast.LENGTH_LONG).show();
                            // With nothing selected, the new term applies to the next ticks
                            // through onStoneChecked.
                            if (selectedDiscounts.size() > 0) {

                                applyTermPercent(Double.parseDouble(discountVal));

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
                public void onError(String errorMessage) {
                    ToastUtils.showToast(context, errorMessage);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the user's current term and rebuilds selectedTerm from the keys present, then shows
     * either the lock icon or the edit button. It starts loadBidTerms right away without waiting,
     * so the two responses can arrive in either order.
     */
    private void loadSelectedTerm() {
        String term = ApiUrls.getUserConTermsUrl + userId;
        // Sent with the loader flag false, unlike most requests here.
        JsonApi.getJson(getActivity(), term, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // Replaced on every 200 response, so the picker check below never sees
                        // null after one.
                        selectedTerm = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            if (dataObj.has("is_CHARGE") && !dataObj.isNull("is_CHARGE")) {
                                boolean b = dataObj.getBoolean("is_CHARGE");
                                selectedTerm.setIsCHARGE(b);
                            }
                            if (dataObj.has("sale_TYPE") && !dataObj.isNull("sale_TYPE")) {
                                String st = dataObj
                                        .getString("sale_TYPE");
                                selectedTerm.setSaleTYPE(st);

                            }
                            if (dataObj.has("sale_TYPE_CODE") && !dataObj.isNull("sale_TYPE_CODE")) {
                                String stc = dataObj.getString("sale_TYPE_CODE");
                                selectedTerm.setSaleTYPECODE(stc);

                            }
                            if (dataObj.has("sale_TYPE_VALUE") && !dataObj.isNull("sale_TYPE_VALUE")) {
                                String stv = dataObj.getString("sale_TYPE_VALUE");
                                selectedTerm.setSaleTYPEVALUE(stv);

                            }
                            if (dataObj.has("webIsConfirmScr") && !dataObj.isNull("webIsConfirmScr")) {
                                boolean b = dataObj.getBoolean("webIsConfirmScr");
                                selectedTerm.setWebIsConfirmScr(b);
                            }
                            if (dataObj.has("webIsBidScr") && !dataObj.isNull("webIsBidScr")) {
                                boolean b = dataObj.getBoolean("webIsBidScr");
                                selectedTerm.setWebIsBidScr(b);
                            }
                            if (dataObj.has("web_TYPE_DAYS") && !dataObj.isNull("web_TYPE_DAYS")) {
                                String th = dataObj.getString("web_TYPE_DAYS");
                                selectedTerm.setWebTYPEDAYS(th);
                            }
                            if (dataObj.has("web_TYPE_NAME") && !dataObj.isNull("web_TYPE_NAME")) {
                                String thn = dataObj.getString("web_TYPE_NAME");
                                selectedTerm.setWebTYPENAME(thn);

                            }
                            // A locked term swaps the edit button for the lock icon; a missing
                            // isLock key counts as unlocked.
                            if (dataObj.has("isLock") && !dataObj.isNull("isLock")) {
                                boolean lock = dataObj.getBoolean("isLock");
                                if (lock) {
                                    lockTermIcon.setVisibility(View.VISIBLE);
                                    editTermButton.setVisibility(View.GONE);
                                } else {
                                    lockTermIcon.setVisibility(View.GONE);
                                    editTermButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockTermIcon.setVisibility(View.GONE);
                                editTermButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // without a chosen term the user is asked to pick one
                    if (selectedTerm == null) {
                        if (bidTerms.size() > 0) {
                            if (termLabels.size() > 0) {
                                showTermPicker();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
            }

        });
        // Runs at once and clears bidTerms and termLabels before its own response arrives.
        loadBidTerms();

    }

    /**
     * Clears both term lists, then fills them from the terms response, keeping only entries marked
     * for bid screens; the labels are then made distinct.
     */
    private void loadBidTerms() {
        // Being static, this empties the shared list for every instance too.
        bidTerms.clear();
        termLabels.clear();
        String get = ApiUrls.getTermsUrl;
        JsonApi.getJson(getActivity(), get, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse<BidTermsData> result =
                        new Gson().fromJson(response, type);
                // A null or empty data list leaves both lists empty.
                if (result.getData() != null && result.getData().size() > 0) {
                    for (int i = 0; i < result.getData().size(); ++i) {

                        // Only entries with webIsBidScr true are offered on this screen.
                        if (result.getData().get(i).getWebIsBidScr()) {
                            bidTerms.add(result.getData().get(i));
                            termLabels.add(result.getData().get(i).getWebTYPENAME());
                        }
                    }
                    // drop duplicate term names, keeping their order
                    LinkedHashSet<String> list = new LinkedHashSet<String>(termLabels);
                    // ["Cash", "Cash", "Credit"] becomes ["Cash", "Credit"].
                    termLabels.clear();
                    termLabels.addAll(list);
                }


            }

            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
                ToastUtils.showToast(context, errorMessage);
            }
        });
    }

    /**
     * Zeroes all WVD fields, then requests an estimate for the amount and copies back each field
     * present. On 200 it applies DEDUCT_WVD_PER through applyFDiscount; errors leave the fields at
     * zero and the views unchanged.
     */
    private void loadWvdBreakdown(double totalNetAmount) {
        // Zeroed first, so a failed or partial response leaves 0 for every missing field.
        deductWvdPer = 0.0;
        wvdSlab = 0.0;
        wvdAmount = 0.0;
        remainingAmount = 0.0;
        remainingPer = 0.0;
        totalConfirmAmount = 0.0;

        // The user id and the double amount fill the URL template's format specifiers.
        String wvd = String.format(ApiUrls.getEstimationWvdUrl, userId, totalNetAmount);
        JsonApi.getJson(getActivity(), wvd, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            // Each value is copied only when present and not null.
                            if (dataObj.has("WVD_PER") && !dataObj.isNull("WVD_PER")) {
                                wvdSlab = dataObj.getDouble("WVD_PER");
                            }
                            if (dataObj.has("WVD_AMOUNT") && !dataObj.isNull("WVD_AMOUNT")) {
                                wvdAmount = dataObj.getDouble("WVD_AMOUNT");
                            }
                            if (dataObj.has("REMAINING_AMT") && !dataObj.isNull("REMAINING_AMT")) {
                                remainingAmount = dataObj.getDouble("REMAINING_AMT");
                            }
                            if (dataObj.has("REMAINING_PER") && !dataObj.isNull("REMAINING_PER")) {
                                remainingPer = dataObj.getDouble("REMAINING_PER");
                            }
                            if (dataObj.has("DEDUCT_WVD_PER") && !dataObj.isNull("DEDUCT_WVD_PER")) {
                                deductWvdPer = dataObj.getDouble("DEDUCT_WVD_PER");
                            }
                            if (dataObj.has("TOTAL_CONFIRM_AMOUNT") && !dataObj.isNull("TOTAL_CONFIRM_AMOUNT")) {
                                totalConfirmAmount = dataObj.getDouble("TOTAL_CONFIRM_AMOUNT");
                            }

                            applyFDiscount(deductWvdPer);// final discount overrides the percent and amount views
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    /**
     * Builds the page URL from pageIndex and pageSize and posts a body: only userId when
     * paramsJson is empty, otherwise the filter JSON parsed as the whole body. On success the page
     * is parsed and the shimmer hidden; errors toast.
     */
    private void loadStones(int pageIndex, boolean showLoader, String paramsJson) {
        try {
            // The template receives the page index first and the page size second.
            String url = String.format(
                    ApiUrls.findAllTwinStoneByFilterUrl,
                    pageIndex,
                    pageSize
            );

            JSONObject params = new JSONObject();

            // matches("") is true only for an empty string.
            if (paramsJson.matches("")) {
                params.put("userId", userId);
            } else {
                // The filter JSON replaces the body, so userId is sent only if the filter includes
                // it.
                params = new JSONObject(paramsJson);
            }

            // showLoader passes straight through to JsonApi.
            JsonApi.postJsonChecked(getActivity(), url, params, showLoader, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        parseStones(jsonObject);
                        // The shimmer from the first load is hidden after any successful response.
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // A failed page leaves what is already loaded.
                    ToastUtils.showToast(context, errorMessage);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Last filter JSON string from filterReceiver, set in LoadStonesTask; loadNextPage reuses it
     * for later pages.
     */
    String filterParams;
    /**
     * Shows a loader, waits 600 ms off the main thread, then on the UI thread clears the totals,
     * header and selection, scrolls to the top, stores the filter and requests page 0 with it;
     * onPostExecute hides the loader.
     */
    private class LoadStonesTask extends AsyncTask<Void, Void, Void> {

        String filterJson;

        public LoadStonesTask(String filterJson) {
            this.filterJson = filterJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is shown here and again inside the posted reset.
            loadingHelper.show("Loading");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The pause runs on the background thread, so the UI stays responsive.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Everything inside runs on the UI thread because it touches views and the
                    // shared totals.
                    try {
                        loadingHelper.show("Loading");
                        stoneCount = 0;
                        UiUtils.setActionBarTitle(context
                                , context.getResources().getString(R.string.twinStone)
                                        + "(" + totalElements + ")");
                        selectedCount = 0;
                        avgDiscount = 0;
                        perCaratPrice = 0;
                        totalWeight = 0;
                        discountTotal = 0;
                        totalRapValue = 0;
                        totalPrice = 0;
                        totalRapRate = 0;
                        netTotal = 0;
                        discountedTotal = 0;
                        fPercent = 0;
                        stoneIdCounter = 0;
                        countView.setText(String.valueOf(0));
                        totalCaratView.setText(priceFormat.format(Math.abs(0)));
                        totalDiscountView.setText(priceFormat.format(0));
                        totalRapRateView.setText(priceFormat.format(0));
                        pricePerCaratView.setText(roundFormat.format(Math.round(Math.abs(0))));
                        totalAllView.setText(roundFormat.format(Math.abs(0)));
                        fAmountView.setText("$0");
                        fPerView.setText("0%");
                        selectedDiscounts.clear();
                        // layoutManager is set only by the state toggles, so it can still be null
                        // here.
                        if (layoutManager != null) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                        // Stored before the request so later pages keep the same filter.
                        filterParams = filterJson;


                        // Page 0 is passed directly, and pageIndex is reset right after.
                        loadStones(0, true, filterParams);
                        stoneAdapter.notifyDataSetChanged();
                        pageIndex = 0;
                        resultRecycler.clearOnScrollListeners();
                        resultRecycler.addOnScrollListener(new PaginationListener() {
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
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Hides the loader shown in onPreExecute.
            loadingHelper.dismiss();
        }
    }

    /**
     * Receives "TwinCheckClick" from the rows and hands the pair position and new checked state to
     * onStoneChecked.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras mean position 0 and unchecked.
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            onStoneChecked(itemPosition, isChecked);

        }
    };
    /**
     * Receives "TwinStoneInfoClick" and opens StoneDetailFragment3 for the row's id, stock and
     * serial number, or toasts when offline.
     */
    public BroadcastReceiver stoneInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {
                String id = intent.getStringExtra("itemId");
                String itemStock = intent.getStringExtra("itemStock");
                String serialNo = intent.getStringExtra("serialNo");
                String title = StoneDetailFragment3.class.getName();
                // Opens on the video link with an empty extra map, marked as coming from the twin
                // list.
                Fragment fragment = new StoneDetailFragment3(id, itemStock, serialNo, LinkType.videoLink, new HashMap<String, String>(), true, SearchSource.twin);

                ((MainActivity) TwinStoneFragment.this.context).openFragment(fragment, title, true);
            } else {
                Toast.makeText(TwinStoneFragment.this.context, TwinStoneFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        }
    };
    /**
     * Receives "TwinStoneWishListClick" and only toasts when offline.
     */
    public BroadcastReceiver wishListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DialogHelper.isNetworkAvailable(context)) {
                Toast.makeText(TwinStoneFragment.this.context, TwinStoneFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }


        }
    };

    /**
     * Receives "revisedFilterClick" after a filter is applied: it updates the filter icon from the
     * stored filter, then, if online, clears the list and reloads through LoadStonesTask with the
     * broadcast's filter JSON.
     */
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The stored filter string, not the broadcast, decides which icon is shown.
            String filterObject = PrefsStore.getRevisedFilterObject(TwinStoneFragment.this.context);
            if (filterObject != null && !filterObject.isEmpty()) {
                if (filterMenuItem != null) {
                    filterMenuItem.setIcon(R.drawable.ic_filter_selected);
                }
            } else {
                if (filterMenuItem != null) {
                    filterMenuItem.setIcon(R.drawable.ic_filter);
                }
            }

            // When offline, the old list and filter stay in place.
            if (DialogHelper.isNetworkAvailable(TwinStoneFragment.this.context)) {

                String filterObj = intent.getStringExtra("filterObj");
                try {
                    // A parse failure is only printed; the raw string is still passed to the task
                    // below.
                    filterJson = new JSONObject(filterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Cleared before the task so the first filtered page doesn't append to old pairs.
                stones.clear();
                // The raw string becomes the request body in loadStones and is kept for later
                // pages.
                new LoadStonesTask(filterObj).execute();

            } else {
                Toast.makeText(TwinStoneFragment.this.context, TwinStoneFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Drops the list, the selection and the totals, zeroes the header and reloads page 0 without a
     * filter; super is called last.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        UiUtils.setActionBarTitle(context
                , context.getResources().getString(R.string.twinStone)
                        + "(" + totalElements + ")");
        // The title above still shows the old totalElements until the reload's page is parsed.
        stones.clear();
        selectedDiscounts.clear();
        selectedCount = 0;
        totalWeight = 0;
        discountTotal = 0;
        totalRapValue = 0;
        avgDiscount = 0;
        avgRapRate = 0;
        perCaratPrice = 0;
        totalPrice = 0;
        totalRapRate = 0;
        stoneCount = 0;
        netTotal = 0;
        discountedTotal = 0;
        fPercent = 0;
        stoneIdCounter = 0;
        pageIndex = 0;

        countView.setText(String.valueOf(0));
        totalCaratView.setText("0");
        totalDiscountView.setText("0");
        totalRapRateView.setText("0");
        pricePerCaratView.setText("0");
        totalAllView.setText("0");
        fAmountView.setText("$0");
        fPerView.setText("0%");
        // The empty params mean a userId-only body, whatever filter was active before.
        loadStones(0, true, "");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles every download-complete broadcast: the finished id is removed from downloadIds, and
     * once the list is empty a single auto-cancel notification is posted.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is missing.
            long completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Boxing to Long selects remove(Object), so the id is removed by value rather than
            // treated as an index.
            downloadIds.remove((Long) completedDownloadId);
            // notify once every queued download has finished
            if (downloadIds.isEmpty()) {
                String channelId = "download_complete";
                NotificationCompat.Builder builder = new NotificationCompat.Builder(TwinStoneFragment.this.context, channelId)
                        .setSmallIcon(R.drawable.ic_notification2)
                        .setContentTitle("brightGems")
                        .setContentText("Download completed")
                        .setAutoCancel(true);


                NotificationManager notificationManager = (NotificationManager) TwinStoneFragment.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // A fixed notification id means each new completion notice replaces the last one.
                notificationManager.notify(455, builder.build());
            }
        }
    };

    /**
     * Dispatches clicks by view id; every action branch that needs the selection reads
     * selectedDiscounts and shows a "select one stone" snackbar when it is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds the discount breakout popup from the current totals, the term percent, the
            // WVD percent and fPercent.
            case R.id.txtTitleTotalDiscount:
                // Stays 0 when no term, or no sale type value, is set.
                double selectedTermDisc = 0.0;
                if (selectedTerm != null) {
                    if (selectedTerm.getSaleTYPEVALUE() != null) {
                        selectedTermDisc = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
                    }
                }

                // discountTotal is an int, so this only round-trips the same whole number through
                // roundFormat.
                double stonePerCaratDiscount = Double.valueOf(roundFormat.format(discountTotal));
                // totalRapValue 12000 and discountTotal 8358 give 3642 / 12000 = 0.3035, shown as
                // 30.35%; with nothing selected it is 0/0, which is NaN and becomes 0.
                double deductPerc = (totalRapValue - stonePerCaratDiscount) / totalRapValue;
                double avgPer = deductPerc * 100.00;
                if (Double.isNaN(avgPer)) {
                    avgPer = 0.0;
                }
                PopupDialog.Builder dBuilder = new PopupDialog.Builder(this.context);
                String discountMessage = this.context.getResources().getString(R.string.discountBreakout) +
                        "\n" + "\n" + this.context.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", avgRapRate) +
                        "\n" + this.context.getResources().getString(R.string.discTitle) + String.format("%.2f", avgDiscount) + "%" +
                        "\n" + this.context.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", avgPer) + "%" +
                        "\n" + this.context.getResources().getString(R.string.termsBenifit) + String.format("%.2f", selectedTermDisc) + "%" +
                        "\n" + this.context.getResources().getString(R.string.wvdTitle) + deductWvdPer + "%" +
                        "\n" + this.context.getResources().getString(R.string.fPerTitle) + String.format("%.2f", fPercent) + "%";
                discountDialog = dBuilder
                        .anchorView(titleDiscountView)
                        .text(discountMessage)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                discountDialog.show();
                break;
            // Shows the sale type of the selected term, anchored to the tapped view.
            case R.id.txtSelectedTermView:
                if (selectedTerm != null) {
                    PopupDialog.Builder builder = new PopupDialog.Builder(context);
                    String title = context.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                    termInfoDialog = builder
                            .anchorView(v)
                            .text(title)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    termInfoDialog.show();
                }
                break;
            // Shows the WVD breakout from the last estimate together with the current netTotal.
            case R.id.imgWvdBrekOut:
                // With nothing to price, every WVD field is zeroed so the popup shows zeros.
                if (netTotal == 0) {
                    deductWvdPer = 0;
                    wvdSlab = 0;
                    wvdAmount = 0;
                    remainingAmount = 0;
                    remainingPer = 0;
                    totalConfirmAmount = 0;
                }
                // netTotal 8358 with a 1% slab gives 83.58 eligible.
                double eligablewvdForCal = netTotal * (wvdSlab / 100);
                // wvdAmount 100 minus 83.58 gives 16.42 additional; the popup shows its absolute
                // value.
                double earnWvdAmount = wvdAmount - Math.abs(eligablewvdForCal);


                String wvdMessage = context.getResources().getString(R.string.wvdBreakOut) + "\n";

                wvdMessage += "\n" + context.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", totalConfirmAmount);
                wvdMessage += "\n" + context.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", (wvdSlab)) + "%";
                wvdMessage += "\n" + context.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", eligablewvdForCal);
                wvdMessage += "\n" + context.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(earnWvdAmount));
                // Printed as a raw double, so 100.0 shows as "$100.0".
                wvdMessage += "\n" + context.getResources().getString(R.string.totalWvd) + " $" + wvdAmount;
                // Shown to four decimals, unlike the other percents.
                wvdMessage += "\n" + context.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", deductWvdPer) + "%";

                PopupDialog.Builder wvdBuilder = new PopupDialog.Builder(context);
                wvdDialog = wvdBuilder
                        .anchorView(wvdBreakoutButton)
                        .text(wvdMessage)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                wvdDialog.show();
                break;
            // Opens the term picker; its later choice goes to applyTermDiscount.
            case R.id.imgEditTermbottom:
                showTermPicker();
                break;

            // Tells the user why the term can't be changed while it is locked.
            case R.id.imglockTerm:
                PopupDialog.Builder termLockBuilder = new PopupDialog.Builder(context);
                PopupDialog dialog = termLockBuilder
                        .anchorView(lockTermIcon)
                        .text(context.getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                dialog.show();
                break;

            // Each state toggle follows one pattern: clear the other toggles, flip its own, empty
            // the list and selection, set a new layout manager, set or remove its filterFlags key,
            // then reload page 0 through resetStoneList.
            case R.id.txtArrival:

                // Only one state toggle stays on at a time.
                businessSelected = false;
                revisedSelected = false;
                twinSelected = false;
                inViewSelected = false;

                // The first tap turns new arrivals on and removes every other state key.
                if (!newArrivalSelected) {
                    newArrivalSelected = true;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    try {
                        layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                        resultRecycler.setLayoutManager(layoutManager);

                        // These calls are inside the try only because put can throw JSONException.
                        filterFlags.remove("isRevisedPriceFilter");
                        filterFlags.put("isNewArrivalFilter", true);
                        filterFlags.remove("isAvailableOnly");
                        filterFlags.remove("isInViewFilter");
                        filterFlags.remove("isTwinStoneFilter");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A second tap removes every state key.
                    newArrivalSelected = false;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    resultRecycler.setLayoutManager(layoutManager);
                    filterFlags.remove("isNewArrivalFilter");
                    filterFlags.remove("isRevisedPriceFilter");
                    filterFlags.remove("isAvailableOnly");
                    filterFlags.remove("isTwinStoneFilter");
                    filterFlags.remove("isInViewFilter");
                }

                // Reloads page 0 with userId and filterFlags.
                resetStoneList();
                break;
            // Same pattern, using the revised-price key.
            case R.id.txtRevised:


                inViewSelected = false;
                businessSelected = false;

                newArrivalSelected = false;
                twinSelected = false;
                if (!revisedSelected) {
                    revisedSelected = true;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    try {
                        layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                        resultRecycler.setLayoutManager(layoutManager);

                        filterFlags.put("isRevisedPriceFilter", true);
                        filterFlags.remove("isNewArrivalFilter");
                        filterFlags.remove("isAvailableOnly");
                        filterFlags.remove("isTwinStoneFilter");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    revisedSelected = false;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    resultRecycler.setLayoutManager(layoutManager);
                    filterFlags.remove("isNewArrivalFilter");
                    filterFlags.remove("isRevisedPriceFilter");
                    filterFlags.remove("isAvailableOnly");
                    filterFlags.remove("isTwinStoneFilter");
                    filterFlags.remove("isInViewFilter");
                }
                resetStoneList();
                break;
            // Same pattern, using the in-view key; the short-hold button is hidden while this
            // toggle is on.
            case R.id.txtisInView:
                // Hidden whenever this view is tapped; only the turning-off branch shows it again.
                alvoRioButton.setVisibility(View.GONE);
                businessSelected = false;
                newArrivalSelected = false;
                revisedSelected = false;

                twinSelected = false;
                if (!inViewSelected) {
                    inViewSelected = true;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    try {
                        layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                        resultRecycler.setLayoutManager(layoutManager);

                        filterFlags.remove("isRevisedPriceFilter");
                        filterFlags.remove("isNewArrivalFilter");
                        filterFlags.remove("isAvailableOnly");
                        filterFlags.remove("isTwinStoneFilter");
                        filterFlags.put("isInViewFilter", true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    inViewSelected = false;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    alvoRioButton.setVisibility(View.VISIBLE);
                    layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    resultRecycler.setLayoutManager(layoutManager);
                    filterFlags.remove("isNewArrivalFilter");
                    filterFlags.remove("isRevisedPriceFilter");
                    filterFlags.remove("isAvailableOnly");
                    filterFlags.remove("isTwinStoneFilter");
                    filterFlags.remove("isInViewFilter");
                }
                resetStoneList();
                break;
            // Same pattern, using the availability key.
            case R.id.txtBusiness:
                newArrivalSelected = false;
                revisedSelected = false;
                twinSelected = false;
                inViewSelected = false;
                if (!businessSelected) {
                    businessSelected = true;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    try {
                        layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                        resultRecycler.setLayoutManager(layoutManager);

                        filterFlags.remove("isRevisedPriceFilter");
                        filterFlags.remove("isNewArrivalFilter");
                        // This toggle puts isAvailableOnly as false rather than true.
                        filterFlags.put("isAvailableOnly", false);

                        filterFlags.remove("isTwinStoneFilter");
                        filterFlags.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    businessSelected = false;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    resultRecycler.setLayoutManager(layoutManager);
                    filterFlags.remove("isNewArrivalFilter");
                    filterFlags.remove("isRevisedPriceFilter");
                    filterFlags.remove("isAvailableOnly");
                    filterFlags.remove("isTwinStoneFilter");
                    // The turning-off branch also removes isRegularStone.
                    filterFlags.remove("isRegularStone");
                    filterFlags.remove("isInViewFilter");
                }
                resetStoneList();
                break;

            // Same pattern, using the twin-stone key.
            case R.id.txtTwin:
                newArrivalSelected = false;
                revisedSelected = false;
                businessSelected = false;
                inViewSelected = false;
                if (!twinSelected) {
                    twinSelected = true;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    try {
                        layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                        resultRecycler.setLayoutManager(layoutManager);

                        filterFlags.remove("isRevisedPriceFilter");
                        filterFlags.remove("isNewArrivalFilter");
                        filterFlags.remove("isAvailableOnly");
                        filterFlags.put("isTwinStoneFilter", true);
                        filterFlags.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    twinSelected = false;
                    stones.clear();
                    selectedDiscounts.clear();
                    resultRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    resultRecycler.setLayoutManager(layoutManager);
                    filterFlags.remove("isNewArrivalFilter");
                    filterFlags.remove("isRevisedPriceFilter");
                    filterFlags.remove("isAvailableOnly");
                    filterFlags.remove("isTwinStoneFilter");
                    filterFlags.remove("isInViewFilter");
                }
                resetStoneList();
                break;
            // Builds {userId, listOfJsonObject: [{pktMasterId}]} from the selection; in-lab stones
            // go through the lab alert before the cart confirmation.
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(context)) {
                    // The whole selection is scanned, so one in-lab stone is enough to trigger the
                    // alert.
                    boolean isInLabExist = false;
                    if (selectedDiscounts.size() > 0) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("userId", userId);
                            JSONArray pktArray = new JSONArray();
                            for (int i = 0; i < selectedDiscounts.size(); ++i) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    isInLabExist = true;
                                }
                                JSONObject pktObj = new JSONObject();
                                pktObj.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                pktArray.put(pktObj);
                            }
                            if (pktArray.length() > 0) {
                                request.put("listOfJsonObject", pktArray);
                            }
                            // The lab alert's Proceed leads to the same confirmation.
                            if (isInLabExist) {
                                showLabAlert("addToCart", request, new ArrayList<Discount>());
                            } else {
                                confirmAddToCart(request);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Snackbar.make(rootLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Builds the same stone request, but the wishlist dialog receives selectedDiscounts
            // itself rather than the request.
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("userId", userId);
                            JSONArray pktArray = new JSONArray();
                            boolean isInLabExist = false;
                            for (int i = 0; i < selectedDiscounts.size(); ++i) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    isInLabExist = true;
                                }
                                JSONObject pktObj = new JSONObject();
                                pktObj.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                pktArray.put(pktObj);
                            }
                            if (pktArray.length() > 0) {
                                request.put("listOfJsonObject", pktArray);
                            }
                            if (isInLabExist) {
                                // The list handed over is the live selection, not a copy.
                                showLabAlert("addToWishList", request, selectedDiscounts);
                            } else {
                                DialogHelper.showWishListDialog(getActivity(), selectedDiscounts, userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Snackbar.make(rootLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Opens the offer screen for the selection, going through the lab alert first when any
            // stone is in the lab.
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        boolean isInLabExist = false;
                        for (int i = 0; i < selectedDiscounts.size(); ++i) {
                            if (selectedDiscounts.get(i).isInLab()) {
                                isInLabExist = true;
                                // The first in-lab stone is enough, so the scan stops there.
                                break;
                            }
                        }
                        if (isInLabExist) {
                            showLabAlert("offerSend", new JSONObject(), new ArrayList<Discount>());
                        } else {
                            String title = OfferDiscountFragment2.class.getName();
                            // The offer screen receives the live selection and the last page's
                            // stone count.
                            Fragment fragment = new OfferDiscountFragment2("Twin", selectedDiscounts, stoneCount, OfferSource.twinStone);

                            ((MainActivity) context).openFragment(fragment, title, true);
                        }

                    } else {
                        Snackbar.make(rootLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Shows the more-options menu: one entry e-mails the selected ids, the other downloads
            // their media.
            case R.id.imgMore:
                PopupMenu popup = new PopupMenu(context, moreButton);
                popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // E-mails the selection as a plain array of pktMasterId strings under
                            // "listOfStrings".
                            case R.id.action_excel:
                                if (DialogHelper.isNetworkAvailable(TwinStoneFragment.this.context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        JSONObject request = new JSONObject();
                                        try {
                                            request.put("userId", userId);
                                            JSONArray pktArray = new JSONArray();
                                            for (int i = 0; i < selectedDiscounts.size(); ++i) {
                                                pktArray.put(selectedDiscounts.get(i).getPktMasterId());
                                            }
                                            if (pktArray.length() > 0) {
                                                // The ids go in as bare strings here, unlike the
                                                // object list the cart sends.
                                                request.put("listOfStrings", pktArray);
                                            }
                                            sendStoneList(request);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Snackbar.make(rootLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(TwinStoneFragment.this.context, TwinStoneFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }

                                break;
                            // Allows 1 to 5 selected stones and asks for storage permission first
                            // on API 23 and above.
                            case R.id.action_vid_download:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        // Six or more selected stones show the size snackbar
                                        // instead.
                                        if (selectedDiscounts.size() <= 5) {
                                            // storage permission is needed before downloading
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                PermissionHelper3 permissionHelper3 = PermissionHelper3.getInstance(getActivity());
                                                if (!permissionHelper3.hasAllPermissions()) {
                                                    permissionHelper3.setActivity(getActivity());
                                                    permissionHelper3.checkAndRequestPermissions();
                                                    // After asking for permission it returns without
                                                    // opening the dialog, so the user must tap again
                                                    // once permission is granted.
                                                    return false;
                                                }
                                            }
                                            showDownloadOptions();
                                        } else {
                                            Snackbar.make(rootLayout, context.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                break;
                            default:
                                return false;
                        }
                        return false;
                    }
                });
                popup.show();
                break;
            // Builds the stone request; in-lab stones get the information-only alert, and the
            // others go to the view request confirmation.
            case R.id.imgViewRequest:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("userId", userId);
                            JSONArray pktArray = new JSONArray();
                            boolean isInLabExist = false;
                            for (int i = 0; i < selectedDiscounts.size(); ++i) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    isInLabExist = true;
                                }
                                JSONObject pktObj = new JSONObject();
                                pktObj.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                pktArray.put(pktObj);
                            }
                            if (pktArray.length() > 0) {
                                request.put("listOfJsonObject", pktArray);
                            }
                            // With any in-lab stone, no request is sent.
                            if (isInLabExist) {
                                showViewReqLabAlert();
                            } else {
                                confirmViewRequest(request);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Snackbar.make(rootLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Fetches the short-hold limits before anything else; the selection is checked only
            // after the response arrives.
            case R.id.imgAlvoRio:
                if (DialogHelper.isNetworkAvailable(context)) {
                    // Zeroed so a response missing either count leaves 0 and blocks submission.
                    userLimit = 0;
                    usedCount = 0;
                    // check the short hold limit first
                    checkAlvoRioLimit();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;

            // Builds the quality-check request and logs the serial numbers; unlike the other
            // actions it does not check the network first.
            case R.id.imgqc:
                if (selectedDiscounts.size() > 0) {
                    JSONObject request = new JSONObject();
                    try {
                        request.put("userId", userId);
                        JSONArray pktArray = new JSONArray();
                        JSONArray serialNo = new JSONArray();
                        for (int i = 0; i < selectedDiscounts.size(); ++i) {
                            JSONObject pktObj = new JSONObject();
                            pktObj.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                            // Serial numbers are collected only for the tracking message.
                            serialNo.put(selectedDiscounts.get(i).getSerialNo());
                            pktArray.put(pktObj);
                        }

                        // The JSONArray prints as ["S1","S2"], so the event reads StoneID
                        // :["S1","S2"]  Added in QC check.
                        logEvent("StoneID :" + serialNo + "  " + "Added in QC check");
                        if (pktArray.length() > 0) {
                            request.put("listOfJsonObject", pktArray);
                            DialogHelper.confirmQualityCheck(getActivity(), request);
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
        }
    }

}
