/*
 * Shows the user's short-hold stones in a current tab and a past tab, and acts on the stones the
 * user selects. fetchPage posts filterJson to the list endpoint 50 stones at a time.
 * parseStoneList turns each page into SearchResult objects in stones, which backs the RecyclerView
 * adapter. Check-box and end-hold taps come back as local broadcasts to the three receivers.
 * selectStone keeps running sums in fields (carats, totals, rap, gRap and gross after term), and
 * the summary labels, the WVD request and updateFinalPayable read those sums. Toolbar actions
 * (end, cart, wishlist, confirm, view request, QC, download, export) read selectedDiscounts.
 * Shared fields are reset together by AlvoRioLoadTask, reloadList and clearListState. W0 binds
 * the views before any request whose callback writes to them, and the receivers registered in S0
 * are removed in N0.
 */
package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.Tooltip;

import app.adapter.SearchResultAdapter3;
import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import app.session.SessionManager;
import app.widget.PopupDialog;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import app.util.Logger;
import app.util.PaginationListener;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.TooltipAnimation;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles every toolbar icon, tab, filter chip and term control that
 * setClickListeners registers. Nearly all state is held in package-private instance fields that
 * network callbacks and the broadcast receivers change, so a new field must be reset in every
 * reset path to stay consistent.
 */
public class AlvoRioFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and holds whichever menu item P0 last stored. P0
     * also makes that item visible.
     */
    static MenuItem item;
    /**
     * Static and public, so every instance sees the last load. fetchBidTerms clears it and refills
     * it with only the terms whose getWebIsBidScr() is true. showTermDays and applyTerm look
     * entries up here by name, and applyTerm also matches on days, both ignoring case.
     */
    public static List<BidTermsData> bidTerms = new ArrayList<>();
    View pastView;
    PopupDialog discountPopup;
    RecyclerView alvoRioRecycler;
    SessionManager userPrefs;
    PopupDialog wvdPopup;
    LinearLayout displayTotalLayout;
    Context context;
    LinearLayout remainingLayout;
    Handler handler;
    LinearLayout totalPayableLayout;
    SearchResultAdapter3 adapter;
    LinearLayout currentLayout;
    /**
     * The term whose getSaleTYPEVALUE() percentage selectStone takes off each stone total. It is
     * null until fetchSelectedTerm gets status 200 or applyTerm finds a matching term. A null term
     * or a null value counts as 0% wherever it is read.
     */
    BidTermsData selectedTerm;
    LinearLayout pastLayout;
    LoadingIndicator loadingDialog;
    TextView activeBidText;
    /**
     * Id returned by the most recent DownloadManager.enqueue in showDownloadDialog. Every id is
     * also appended to downloadIds, so this field holds only the newest one.
     */
    long lastDownloadId;
    TextView businessText;
    DownloadManager downloadManager;
    TextView twinText;
    LinearLayoutManager layoutManager;
    TextView arrivalText;
    TextView inViewText;
    TextView revisedText;
    CheckBox checkbox;
    TextView countText;
    TextView totalCaratText;
    TextView totalDiscountText;
    TextView oldTotalDiscountText;
    TextView totalRapRateText;
    TextView pricePerCaratText;
    TextView oldPricePerCaratText;
    TextView totalAllText;
    TextView wvdTitleText;
    TextView wvdTotalText;
    TextView remainingTitleText;
    TextView remainingTotalText;
    TextView totalPayableTitleText;
    TextView totalPayableText;
    TextView currentText;
    TextView pastText;
    TextView endButton;
    TextView confirmFromCartText;
    TextView noDataText;
    TextView limitText;
    TextView totalDiscountTitle;
    TextView selectedTermView;
    TextView commonFPercentText;
    TextView commonFAmountText;
    HorizontalScrollView topScrollView;
    RelativeLayout holdMainLayout;
    ShimmerFrameLayout shimmerLayout;
    ImageView shippingSummaryImage;
    ImageView cartImage;
    ImageView addImage;
    ImageView viewRequestImage;
    ImageView wishlistImage;
    ImageView moreImage;
    ImageView wvdInfoImage;
    ImageView lockTermImage;
    ImageView editTermImage;
    ImageView wvdBreakOutImage;
    ImageView qcImage;
    View currentView;
    PopupDialog selectedTermPopup;
    /**
     * True for the current tab and false for past. It selects the Boolean that fetchPage puts into
     * the list URL and which tab label parseStoneList updates. It also decides whether isHold is
     * read from stones, whether the confirm check looks for held stones, and which buttons
     * updateTabButtons shows.
     */
    boolean currentTab = true;
    /**
     * This flag and discountPercent, tierPercent, doubleValue, confirmTotal and confirmAmount fill
     * the confirm payload in showConfirmStoneDialog and the OfferDialogFragment arguments in
     * submitConfirm. Every reset path sets them back to true and 0.
     */
    boolean useTotalFlag = true;
    /**
     * Raised by parseStoneList when any stone on a loaded page carries the matching marker, and
     * used to show the matching filter chip above the list. Only the reset paths lower them again.
     */
    boolean hasHoldStone = false;
    boolean hasNewArrival = false;
    boolean hasRevised = false;
    boolean hasTwin = false;
    boolean hasInView = false;
    boolean hasEbid = false;
    /**
     * Which chip filter is active. Each chip handler in onClick clears the other flags before it
     * toggles its own, so at most one is true. reloadList checks four of these flags to decide
     * whether to re-install the select-all listener.
     */
    boolean newArrivalFilterOn = false;
    boolean revisedFilterOn = false;
    boolean twinFilterOn = false;
    boolean businessFilterOn = false;
    /**
     * Set to false when a page load starts, and set to true once a response, a server error or a
     * parse failure has been handled for that load.
     */
    boolean isLoaded = false;
    boolean inViewFilterOn = false;
    /**
     * Filled in W0 from the session's "uId" entry. It goes into nearly every request URL or body,
     * and fetchPage adds it to filterJson before each post.
     */
    String userId = "";
    /**
     * Text read from the wallet call's vdvMsg field. showVolumeTooltip shows it as the tooltip
     * content.
     */
    String vdvMessage = "";
    String viewRequestText = "";
    /**
     * Count of selected stones, changed by one on each select or deselect in selectStone. The
     * averages are only computed while it is above zero, which avoids dividing by empty sums.
     */
    int selectedCount = 0;
    /**
     * Zero-based page number sent to the list URL. pageSize 50 is sent as the page length, so page
     * 2 covers records 100 to 149.
     */
    int pageIndex = 0;
    int pageSize = 50;
    /**
     * The server's totalElements for the current query. loadNextPage keeps asking for pages while
     * stones holds fewer entries than this.
     */
    int totalRecords = 0;
    /**
     * Counter that gives each parsed stone a sequential id across pages. It restarts at 0 whenever
     * the list is reset.
     */
    int nextResultId = 0;
    /**
     * Weekly limit and used count from fetchWeeklyLimit. The limit label shows their difference.
     */
    int userLimit = 0;
    int usedCount = 0;
    /**
     * Written into filterJson as startPosition by loadNextPage and also read when parseStoneList
     * extends a select-all selection.
     */
    int startPosition = 0;
    /**
     * Pattern with up to two decimals and trailing zeros dropped: 6.50 becomes "6.5" and 7.0
     * becomes "7". Used for measurements, table, depth, ratio and the discount breakout.
     */
    DecimalFormat shortFormat = new DecimalFormat("#.##");
    /**
     * Pattern with exactly two decimals: 5 becomes "5.00". Stone prices, weights and rates are
     * stored as these strings and parsed back with Double.parseDouble in selectStone and
     * applyDiscount.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Same pattern as shortFormat. parseStoneList uses it for the per-carat price stored with
     * setCarat.
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * Running sums over the selected stones. selectStone adds each stone's figures on select and
     * subtracts the same figures on deselect. totalWeight sums carats, totalAmount sums stone
     * totals and totalRapRate sums rap rates.
     */
    double totalWeight = 0.0d;
    /**
     * These values are derived from the sums after each selection change, using the formulas shown
     * in selectStone.
     */
    double avgDiscount = 0.0d;
    double pricePerCarat = 0.0d;
    double totalAmount = 0.0d;
    double totalRapRate = 0.0d;
    double adjustedTotal = 0.0d;
    /**
     * Read from the wallet response in fetchWalletInfo. A field that is missing or null keeps its
     * previous value.
     */
    double pastSixDaysTotal = 0.0d;
    double volumeWallet = 0.0d;
    double discountPercent = 0.0d;
    double tierPercent = 0.0d;
    double doubleValue = 0.0d;
    double carryAmount = 0.0d;
    double carryPercent = 0.0d;
    double confirmTotal = 0.0d;
    double confirmAmount = 0.0d;
    /**
     * Sum of carats times gRap over the selected stones. It is the divisor for the blind-adjusted
     * discount and for finalPercent.
     */
    double totalGRapValue = 0.0d;
    double avgRapRate = 0.0d;
    /**
     * Sum of the stone totals after the term percentage and the charge factor are applied. When it
     * is positive it is sent to the WVD call, and updateFinalPayable reduces it by the returned
     * deduction.
     */
    double grossTotal = 0.0d;
    /**
     * Filled from the WVD response in fetchWvdBreakdown. They are zeroed before each request, so a
     * field missing from the response reads as 0.
     */
    double deductWvdPercent = 0.0d;
    double wvdPercent = 0.0d;
    double wvdAmount = 0.0d;
    double remainingAmount = 0.0d;
    double remainingPercent = 0.0d;
    double totalConfirmAmount = 0.0d;
    /**
     * Results of updateFinalPayable. They are zeroed when a stone is deselected or when nothing is
     * selected, and stay zero until the next WVD response.
     */
    double finalPayable = 0.0d;
    double finalPercent = 0.0d;
    /**
     * Sum over the selected stones of gRap after the stone's own discount, times the charge factor
     * and the carats. The discount breakout compares it with totalGRapValue.
     */
    double extraAmount = 0.0d;
    /**
     * Body for every page request. It holds userId, the key of the one active filter and paging
     * hints. Replacing it on a tab switch drops every filter key at once.
     */
    JSONObject filterJson = new JSONObject();
    JSONObject requestJson = new JSONObject();
    /**
     * Ids of the downloads queued by the last option tapped in the download dialog. Each option
     * clears it before it queues anything.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Every loaded stone across pages, in the order the server sent them. The receivers and
     * selectStone index it by the position the adapter reports, so it must stay in step with the
     * adapter's list.
     */
    List<SearchResult> stones = new ArrayList<>();
    /**
     * The SearchResult objects currently selected. The end-all action reads their search ids from
     * here, and the select-all box compares this list's size with stones. selectStone checks
     * serial numbers here so a stone is not added twice.
     */
    List<SearchResult> selectedStones = new ArrayList<>();
    List<SearchResult> filterCache = new ArrayList<>();
    /**
     * Volume-discount tiers in the order received, and the ranges that buildDiscountRanges derives
     * from them.
     */
    List<VolumeDiscount> volume = new ArrayList<>();
    /**
     * The WVD info tooltip opens only when this list has at least one entry.
     */
    List<DiscRange> discountRanges = new ArrayList<>();
    /**
     * One Discount per selected stone, in selection order. It supplies pktMasterIds, media URLs,
     * totals, discounts and the lab and hold flags for cart, wishlist, confirm, QC, downloads,
     * export and applyDiscount.
     */
    List<Discount> selectedDiscounts = new ArrayList<>();
    /**
     * Distinct names from bidTerms, in first-seen order. showTermList shows one entry per name.
     */
    List<String> termNames = new ArrayList<>();

    /**
     * Full reload, started after a tab switch and after a successful end-hold, end-all or
     * add-to-cart call. It waits 600 ms off the main thread, then on the UI thread clears the
     * selections and running sums, draws the summary as zero, requests page 0 and registers a
     * PaginationListener again.
     */
    private class AlvoRioLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stores q() as context, applies the locale, creates the handler used for paging, reads userId
         * and gets the DownloadManager. It then binds views and listeners before any request whose
         * callback writes to a view. The hold counts, volume discounts (followed by wallet info) and
         * the first page are requested here, and refreshTotals draws the zero state meanwhile.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The sleep runs on the background thread, so the UI stays responsive. An
                // interrupt is only logged, and the reset still follows.
                Thread.sleep(600L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        alvoRioRecycler.setVisibility(View.VISIBLE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                        isLoaded = false;
                        loadingDialog.show("Loading");
                        // selectedDiscounts is emptied here and later replaced by a new list.
                        // selectedStones is only replaced.
                        selectedDiscounts.clear();
                        checkbox.setChecked(false);
                        stones.clear();
                        totalWeight = 0.0d;
                        extraAmount = 0.0d;
                        avgDiscount = 0.0d;
                        pricePerCarat = 0.0d;
                        totalAmount = 0.0d;
                        grossTotal = 0.0d;
                        finalPayable = 0.0d;
                        finalPercent = 0.0d;
                        totalRapRate = 0.0d;
                        adjustedTotal = 0.0d;
                        useTotalFlag = true;
                        discountPercent = 0.0d;
                        tierPercent = 0.0d;
                        doubleValue = 0.0d;
                        carryAmount = 0.0d;
                        carryPercent = 0.0d;
                        confirmTotal = 0.0d;
                        confirmAmount = 0.0d;
                        totalGRapValue = 0.0d;
                        avgRapRate = 0.0d;
                        pageIndex = 0;
                        selectedCount = 0;
                        nextResultId = 0;
                        totalRecords = 0;
                        hasHoldStone = false;
                        hasTwin = false;
                        hasNewArrival = false;
                        hasRevised = false;
                        hasEbid = false;
                        activeBidText.setVisibility(View.GONE);
                        selectedStones = new ArrayList<>();
                        selectedDiscounts = new ArrayList<>();
                        if (hasHoldStone) {
                            topScrollView.setVisibility(View.VISIBLE);
                            businessText.setVisibility(View.VISIBLE);
                        } else {
                            businessText.setVisibility(View.GONE);
                        }
                        if (hasTwin) {
                            topScrollView.setVisibility(View.VISIBLE);
                            twinText.setVisibility(View.VISIBLE);
                        } else {
                            twinText.setVisibility(View.GONE);
                        }
                        if (hasNewArrival) {
                            topScrollView.setVisibility(View.VISIBLE);
                            arrivalText.setVisibility(View.VISIBLE);
                        } else {
                            arrivalText.setVisibility(View.GONE);
                        }
                        if (hasRevised) {
                            topScrollView.setVisibility(View.VISIBLE);
                            revisedText.setVisibility(View.VISIBLE);
                        } else {
                            revisedText.setVisibility(View.GONE);
                        }
                        if (hasInView) {
                            topScrollView.setVisibility(View.VISIBLE);
                            inViewText.setVisibility(View.GONE);
                        } else {
                            inViewText.setVisibility(View.GONE);
                        }
                        // The summary is drawn from the fields just zeroed, so the count, carats
                        // and money labels show zero values until the user selects stones again.
                        countText.setText(String.valueOf(selectedCount));
                        // Each value is checked for NaN before formatting, because the averages
                        // divide by sums that can be 0. A NaN value is shown as "0", and Math.abs
                        // shows a negative sum without its sign.
                        if (Double.isNaN(totalWeight)) {
                            totalCaratText.setText("0");
                        } else {
                            totalCaratText.setText(priceFormat.format(Math.abs(totalWeight)));
                        }
                        if (Double.isNaN(avgDiscount)) {
                            totalDiscountText.setText("0");
                        } else {
                            totalDiscountText.setText(priceFormat.format(avgDiscount));
                        }
                        if (Double.isNaN(avgRapRate)) {
                            totalRapRateText.setText("0");
                        } else {
                            totalRapRateText.setText(priceFormat.format(avgRapRate));
                        }
                        if (Double.isNaN(pricePerCarat)) {
                            pricePerCaratText.setText("0");
                        } else {
                            pricePerCaratText.setText(priceFormat.format(Math.abs(pricePerCarat)));
                        }
                        if (Double.isNaN(totalAmount)) {
                            totalAllText.setText("0");
                        } else {
                            totalAllText.setText(priceFormat.format(Math.abs(totalAmount)));
                        }
                        if (Double.isNaN(finalPayable)) {
                            commonFAmountText.setText("$0");
                        } else {
                            commonFAmountText.setText("$" + String.format("%.2f", Double.valueOf(finalPayable)));
                        }
                        if (Double.isNaN(finalPercent)) {
                            commonFPercentText.setText("0%");
                        } else {
                            commonFPercentText.setText(String.format("%.2f", Double.valueOf(finalPercent)) + "%");
                        }
                        // The breakdown totals are hidden and their titles and amounts are reset.
                        // The struck-through old price and discount labels are hidden as well.
                        displayTotalLayout.setVisibility(View.GONE);
                        wvdTitleText.setText(context.getResources().getString(R.string.wvd));
                        wvdTotalText.setText("$0");
                        remainingTitleText.setText(context.getResources().getString(R.string.remainingToGet));
                        remainingTotalText.setText("$0");
                        totalPayableTitleText.setText(context.getResources().getString(R.string.finalPayable));
                        totalPayableText.setText("$0");
                        oldPricePerCaratText.setText("0");
                        oldTotalDiscountText.setText("0");
                        oldPricePerCaratText.setVisibility(View.GONE);
                        oldTotalDiscountText.setVisibility(View.GONE);
                        displayTotalLayout.setVisibility(View.GONE);
                        stones.clear();
                        alvoRioRecycler.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                        totalRecords = 0;
                        pageIndex = 0;
                        selectedCount = 0;
                        // Page 0 is requested with the progress indicator on. Its response goes
                        // through parseStoneList into stones.
                        fetchPage(0, true);
                        alvoRioRecycler.clearOnScrollListeners();
                        alvoRioRecycler.addOnScrollListener(new PaginationListener() {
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
            // doInBackground posts the reset to the main thread before it returns, so the reset
            // runs first and this dismiss comes after it.
            loadingDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator appears before the 600 ms wait starts.
            loadingDialog.show("Loading");
        }
    }

    /**
     * Handles the "holdStoneInfoClick" broadcast. The "itemPosition" extra (default 0) indexes
     * stones, and that stone's searchId, stock and serialNo open a StoneDetailFragment with
     * LinkType.videoLink and SearchSource.search. Without a connection it shows the connection_off
     * toast instead.
     */
    public BroadcastReceiver holdStoneInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (DialogHelper.isNetworkAvailable(receiverContext)) {
                // A missing position extra falls back to 0 and a missing checked extra falls back to
                // false, so a bare intent clears the selection of the first item.
                // A missing extra falls back to position 0 and unchecked. A broadcast without extras
                // therefore unselects the first row.
                // Missing extras default to position 0 and unchecked, so an intent without them
                // unchecks the first row.
                // A missing extra falls back to position 0 and unchecked.
                // Missing extras fall back to position 0 and false through Intent's default-value
                // getters, so a broadcast without them is applied to the first item as an uncheck.
                int position = intent.getIntExtra("itemPosition", 0);
                String stock = stones.get(position).getStock();
                String serialNo = stones.get(position).getSerialNo();
                String searchId = stones.get(position).getSearchId();
                ((MainActivity) context).openFragment(new StoneDetailFragment(searchId, stock, serialNo, LinkType.videoLink, new HashMap<String, String>(), true, SearchSource.search), StoneDetailFragment.class.getName(), true);
                return;
            }
            Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Handles "EndHoldStoneClick". With a connection and a non-empty list, it asks the user to
     * confirm ending the hold on the stone at "itemPosition", identified by its searchId. Without
     * a connection it only shows a toast.
     */
    public BroadcastReceiver endHoldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (DialogHelper.isNetworkAvailable(receiverContext)) {
                int position = intent.getIntExtra("itemPosition", 0);
                if (stones.size() > 0) {
                    String searchId = stones.get(position).getSearchId();
                    showEndHoldDialog(searchId);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Handles "checkHoldClick" with no connection check. The "itemCheckedOrNot" extra (default
     * false) decides whether selectStone selects or deselects the stone at "itemPosition".
     */
    public BroadcastReceiver checkHoldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            selectStone(position, isChecked);
        }
    };

    /**
     * Inflates fragment_short_hold with attachToRoot false. W0 later receives this view and
     * bindViews reads every field from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_short_hold, container, false);
    }

    /**
     * Turns consecutive volume tiers into ranges. Each tier runs from its own amount to one below
     * the next tier's amount. Tiers 1000 at 2, 5000 at 3 and 10000 at 4 give 1000–4999 at 2,
     * 5000–9999 at 3 and 10000–10000 at 4. The tiers are used in the order received, without
     * sorting, and the ranges are appended to discountRanges.
     */
    public void buildDiscountRanges() {
        if (volume.size() > 0) {
            int i = 0;
            while (i < volume.size()) {
                // The last tier has no next tier to read, so it gets a range that starts and ends
                // at its own amount.
                if (volume.size() != i + 1) {
                    discountRanges.add(new DiscRange(volume.get(i).getAmount(), volume.get(i + 1).getAmount() - 1.0d, volume.get(i).getDiscount()));
                } else {
                    discountRanges.add(new DiscRange(volume.get(i).getAmount(), volume.get(i).getAmount(), volume.get(i).getDiscount()));
                }
                i++;
            }
        }
    }

    /**
     * Second step of choosing a term. It lists every bid term whose name equals termName ignoring
     * case, showing its days and storing its sale-type code as the item value. Choosing one calls
     * applyTerm; cancelling closes the dialog without any change.
     */
    public void showTermDays(final String termName) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms.size() > 0) {
            for (int i = 0; i < bidTerms.size(); i++) {
                if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(termName)) {
                    dialog.addAction(bidTerms.get(i).getWebTYPEDAYS(), bidTerms.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onItemSelected(ActionDialog ad, ActionDialog.ActionItem item, int position) {
                // item.value holds the sale-type code added above and item.text holds the days
                // label. applyTerm needs both the name and the days to find the same term again
                // after the server accepts it.
                applyTerm(item.value.toString(), termName, item.text);
            }

            @Override
            public void onCancelled(ActionDialog ad) {
                ad.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * For the weeklylimit menu item, shows a non-cancelable dialog that repeats the limit label;
     * only txtClose dismisses it. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.weeklylimit) {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.weeklylimitdialog);
            TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);
            TextView txtLimit = (TextView) dialog.findViewById(R.id.txtvolumedisc);
            // Copies the limit label as it stands, so the dialog shows the last fetchWeeklyLimit
            // result, or the value refreshTotals drew if no response has arrived yet.
            txtLimit.setText(String.valueOf(limitText.getText()));
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First step of choosing a term, opened from the edit icon. It shows one entry per distinct
     * term name, and choosing one opens showTermDays for that name. With termNames still empty,
     * the dialog has only its title and message.
     */
    public void showTermList() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setTitleText(context.getResources().getString(R.string.TermTitle));
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermMsg));
        if (termNames.size() > 0) {
            for (int i = 0; i < termNames.size(); i++) {
                dialog.addItem(termNames.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onItemSelected(ActionDialog ad, ActionDialog.ActionItem item, int position) {
                showTermDays(item.text);
            }

            @Override
            public void onCancelled(ActionDialog ad) {
                ad.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dismisses whichever of the three popups is still showing and unregisters the three receivers
     * that S0 registered. After this, broadcasts from the list no longer reach the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        PopupDialog popupDialog = this.selectedTermPopup;
        if (popupDialog != null && popupDialog.isShowing()) {
            this.selectedTermPopup.dismiss();
        }
        PopupDialog wvdPopupDialog = this.wvdPopup;
        if (wvdPopupDialog != null && wvdPopupDialog.isShowing()) {
            this.wvdPopup.dismiss();
        }
        PopupDialog discountPopupDialog = this.discountPopup;
        if (discountPopupDialog != null && discountPopupDialog.isShowing()) {
            this.discountPopup.dismiss();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.holdStoneInfoReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.endHoldReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.checkHoldReceiver);
    }

    /**
     * Stores the weeklylimit item in the static field and makes it visible. findItem must find
     * that id, so the menu passed in has to contain it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem = menu.findItem(R.id.weeklylimit);
        item = findItem;
        findItem.setVisible(true);
    }

    /**
     * Hides the shimmer and restores the tab indicators, end button and adapter tab flag from
     * currentTab. It then registers the three list broadcasts and refreshes the selected term,
     * which also reloads the bid terms.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.shimmerLayout.stopShimmer();
        this.shimmerLayout.setVisibility(View.GONE);
        if (this.currentTab) {
            this.currentTab = true;
            this.endButton.setVisibility(View.VISIBLE);
            this.currentView.setVisibility(View.VISIBLE);
            this.pastView.setVisibility(View.GONE);
            SearchResultAdapter3 searchResultAdapter3 = this.adapter;
            if (searchResultAdapter3 != null) {
                searchResultAdapter3.setShowTimer(this.currentTab);
            }
        } else {
            this.currentTab = false;
            this.endButton.setVisibility(View.GONE);
            this.currentView.setVisibility(View.GONE);
            this.pastView.setVisibility(View.VISIBLE);
            SearchResultAdapter3 searchResultAdapter32 = this.adapter;
            if (searchResultAdapter32 != null) {
                searchResultAdapter32.setShowTimer(this.currentTab);
            }
        }
        // Each register call here is matched by an unregister in N0. The action strings must equal
        // the ones the sending side broadcasts, or taps on list rows have no effect.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.holdStoneInfoReceiver, new IntentFilter("holdStoneInfoClick"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.endHoldReceiver, new IntentFilter("EndHoldStoneClick"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.checkHoldReceiver, new IntentFilter("checkHoldClick"));
        fetchSelectedTerm();
    }

    /**
     * Stores getActivity() as context, applies the locale, creates the handler used for paging, reads userId
     * and gets the DownloadManager. It then binds views and listeners before any request whose
     * callback writes to a view. The hold counts, volume discounts (followed by wallet info) and
     * the first page are requested here, and refreshTotals draws the zero state meanwhile.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        this.handler = new Handler();
        this.userPrefs = new SessionManager(this.context);
        this.userId = (String) this.userPrefs.getUserDetails().get("uId");
        this.loadingDialog = new LoadingIndicator(this.context);
        this.downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // bindViews must run first, because setClickListeners, refreshTotals and setupAdapter all
        // use the bound view fields.
        bindViews(view);
        setClickListeners();
        fetchHoldCounts();
        refreshTotals();
        fetchVolumeDiscounts();
        setupAdapter();
    }

    /**
     * Reads the wallet endpoint for this user without a progress indicator. It keeps
     * pastSixDaysTotal, the vdvMsg text and a rounded volumeWallet. A non-200 status or missing
     * data leaves the previous values, and errors are ignored.
     */
    private void fetchWalletInfo() {
        String url = ApiUrls.getPastSixDaysConfirmOrderTotalUrl;
        JsonApi.getJson(getActivity(), String.format(url, this.userId), new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getInt("status") != 200 || !responseJson.has("data")) {
                        return;
                    }
                    JSONObject data = responseJson.getJSONObject("data");
                    if (data.has("pastSixDaysTotal") && !data.isNull("pastSixDaysTotal")) {
                        pastSixDaysTotal = data.getDouble("pastSixDaysTotal");
                    }
                    if (data.has("vdvMsg") && !data.isNull("vdvMsg")) {
                        vdvMessage = data.getString("vdvMsg");
                    }
                    if (data.has("vdWallet") && !data.isNull("vdWallet")) {
                        // vdWallet is made positive, rounded to a whole number, formatted with two
                        // decimals and parsed back. For example, -1234.6 becomes 1235, then
                        // "1235.00", then 1235.0.
                        String value = priceFormat.format(Math.round(Math.abs(data.getDouble("vdWallet"))));
                        if (!value.equals("")) {
                            volumeWallet = Double.valueOf(value);
                        }
                    }
                } catch (JSONException | NumberFormatException e3) {
                    e3.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Zeroes both counters before the request, then shows userLimit minus used: a limit of 10 with
     * 3 used shows 7. A non-200 status shows 0, a 200 response without data changes nothing, and
     * on error the label keeps its old text.
     */
    private void fetchWeeklyLimit() {
        this.usedCount = 0;
        this.userLimit = 0;
        JsonApi.getJson(getActivity(), ApiUrls.getShUsedCntUrl + this.userId, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getInt("status") == 200) {
                        if (!responseJson.has("data")) {
                            return;
                        }
                        JSONObject data = responseJson.getJSONObject("data");
                        if (data.has("used") && !data.isNull("used")) {
                            usedCount = data.getInt("used");
                        }
                        if (data.has("userLimit") && !data.isNull("userLimit")) {
                            userLimit = data.getInt("userLimit");
                        }
                        // A field that is missing or null in data keeps the 0 set before the
                        // request. So a response without "used" shows the full limit.
                        limitText.setText("" + (userLimit - usedCount));
                        return;
                    }
                    limitText.setText("0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Saves the chosen term on the server by sending its sale-type code as "numb". On status 200
     * it finds the matching bidTerms entry by name and days, makes it selectedTerm and reports its
     * percentage. If stones are selected, applyDiscount recomputes grossTotal with that
     * percentage. Any other status shows the server's message.
     */
    private void applyTerm(String saleTypeCode, final String termName, final String termDays) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("numb", saleTypeCode);
            JsonApi.putJson(getActivity(), ApiUrls.changeConTermsUrl + this.userId, requestJson, true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int status = responseJson.getInt("status");
                        String message = responseJson.getString("message");
                        if (status == 200) {
                            // Stays "0" when no entry matches. The toast then reports 0%,
                            // selectedTerm is unchanged, and applyDiscount applies no term
                            // reduction.
                            String saleType = "0";
                            if (bidTerms.size() > 0) {
                                int j2 = 0;
                                while (true) {
                                    if (j2 >= bidTerms.size()) {
                                        break;
                                    } else if (!bidTerms.get(j2).getWebTYPENAME().equalsIgnoreCase(termName) || !bidTerms.get(j2).getWebTYPEDAYS().equalsIgnoreCase(termDays)) {
                                        j2++;
                                    } else {
                                        saleType = bidTerms.get(j2).getSaleTYPEVALUE();
                                        selectedTerm = bidTerms.get(j2);
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(context, "you will get " + saleType + "% additional discount", Toast.LENGTH_LONG).show();
                            if (selectedDiscounts.size() > 0) {
                                // Only grossTotal and the WVD figures depend on the term, so the
                                // other running sums are left as they are.
                                applyDiscount(Double.parseDouble(saleType));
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
                    ToastUtils.showToast(context, error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every view the fragment uses from the inflated layout and installs the first
     * select-all listener. Each id must exist in fragment_short_hold, otherwise the first call on
     * that field fails.
     */
    private void bindViews(View view) {
        this.totalDiscountTitle = (TextView) view.findViewById(R.id.txtTitleTotalDiscount);
        this.lockTermImage = (ImageView) view.findViewById(R.id.imglockTerm);
        this.shippingSummaryImage = (ImageView) view.findViewById(R.id.imgShippingSummary);
        this.cartImage = (ImageView) view.findViewById(R.id.cart);
        this.addImage = (ImageView) view.findViewById(R.id.add);
        this.viewRequestImage = (ImageView) view.findViewById(R.id.imgViewRequest);
        this.wishlistImage = (ImageView) view.findViewById(R.id.wishlist);
        this.qcImage = (ImageView) view.findViewById(R.id.imgqc);
        this.moreImage = (ImageView) view.findViewById(R.id.imgMore);
        this.selectedTermView = (TextView) view.findViewById(R.id.txtSelectedTermView);
        this.commonFPercentText = (TextView) view.findViewById(R.id.txtCommonFPer);
        this.commonFAmountText = (TextView) view.findViewById(R.id.txtCommonFAmount);
        this.editTermImage = (ImageView) view.findViewById(R.id.imgEditTermbottom);
        this.wvdBreakOutImage = (ImageView) view.findViewById(R.id.imgWvdBrekOut);
        this.holdMainLayout = (RelativeLayout) view.findViewById(R.id.holdMainLayout);
        this.topScrollView = (HorizontalScrollView) view.findViewById(R.id.srcTopLayout);
        this.endButton = (TextView) view.findViewById(R.id.txtEnd);
        this.confirmFromCartText = (TextView) view.findViewById(R.id.txtConfirmFromCart);
        this.noDataText = (TextView) view.findViewById(R.id.txtNoData);
        this.currentText = (TextView) view.findViewById(R.id.txtCurrent);
        this.pastText = (TextView) view.findViewById(R.id.txtPast);
        this.currentView = view.findViewById(R.id.currentView);
        this.pastView = view.findViewById(R.id.pastView);
        this.currentLayout = (LinearLayout) view.findViewById(R.id.currentLayout);
        this.pastLayout = (LinearLayout) view.findViewById(R.id.pastLayout);
        this.businessText = (TextView) view.findViewById(R.id.txtBusiness);
        this.activeBidText = (TextView) view.findViewById(R.id.txtActiveBid);
        this.twinText = (TextView) view.findViewById(R.id.txtTwin);
        this.arrivalText = (TextView) view.findViewById(R.id.txtArrival);
        this.revisedText = (TextView) view.findViewById(R.id.txtRevised);
        this.inViewText = (TextView) view.findViewById(R.id.txtisInView);
        this.countText = (TextView) view.findViewById(R.id.txtNo);
        this.totalCaratText = (TextView) view.findViewById(R.id.txtTotalCarat);
        this.totalDiscountText = (TextView) view.findViewById(R.id.txtTotalDiscount);
        this.oldTotalDiscountText = (TextView) view.findViewById(R.id.txtOldTotalDiscount);
        this.totalRapRateText = (TextView) view.findViewById(R.id.txtTotalRapRate);
        this.pricePerCaratText = (TextView) view.findViewById(R.id.txtPricePerCarat);
        this.oldPricePerCaratText = (TextView) view.findViewById(R.id.txtOldPricePerCarat);
        this.totalAllText = (TextView) view.findViewById(R.id.txtTotalAll);
        this.wvdTitleText = (TextView) view.findViewById(R.id.txtWDVTitle);
        this.wvdTotalText = (TextView) view.findViewById(R.id.txtWDVTotal);
        this.remainingTotalText = (TextView) view.findViewById(R.id.txtRemainingTotal);
        this.totalPayableText = (TextView) view.findViewById(R.id.txtTotalPayable);
        this.totalPayableTitleText = (TextView) view.findViewById(R.id.txtTotalPayableTitle);
        this.remainingTitleText = (TextView) view.findViewById(R.id.txtTitleRemaining);
        this.displayTotalLayout = (LinearLayout) view.findViewById(R.id.display_total2);
        this.remainingLayout = (LinearLayout) view.findViewById(R.id.remainingLayout);
        this.totalPayableLayout = (LinearLayout) view.findViewById(R.id.totalPayableLayout);
        this.wvdInfoImage = (ImageView) view.findViewById(R.id.imgWVDInfo);
        this.limitText = (TextView) view.findViewById(R.id.txtLimit);
        this.shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmerSavedSearchLayout);
        this.alvoRioRecycler = (RecyclerView) view.findViewById(R.id.AlvoRioRecycler);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.all_stone_check);
        this.checkbox = checkBox;
        // First marks every loaded stone selected or not, then passes each index to selectStone so
        // the sums and lists follow. Stones already selected are skipped by selectStone's
        // serial-number check: checking with 3 stones of which 1 is already selected adds only the
        // other 2.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < stones.size(); i++) {
                        stones.get(i).setSelected(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < stones.size(); i++) {
                        stones.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                for (int i = 0; i < stones.size(); i++) {
                    selectStone(i, isChecked);
                }
            }
        });
    }

    /**
     * Shows vdvMessage in a tooltip anchored to the given view inside holdMainLayout, with an
     * overlay. The tooltip can be cancelled and closes on tap. onClick opens it only when
     * discountRanges is non-empty.
     */
    private void showVolumeTooltip(View view) {
        int textColor = ContextCompat.getColor(context, R.color.text_black);
        int arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.tip_radius);
        View content = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout linearLayout = (LinearLayout) content.findViewById(R.id.linearToolTip);
        TextView txtVolumeDiscount = (TextView) content.findViewById(R.id.txtVolDisc);
        TextView txtVolumeDiscountRange = (TextView) content.findViewById(R.id.txtVolDiscRange);
        if (discountRanges.size() > 0) {
            context.getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();
            context.getResources().getString(R.string.volDiscTitle2);
            txtVolumeDiscount.setText(vdvMessage);
            txtVolumeDiscountRange.setVisibility(View.GONE);
            txtVolumeDiscountRange.setText(this.discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        new Tooltip.TooltipBuilder(context).anchor(view, 1).animate(new TooltipAnimation(4, 400)).withArrow(true).content(content).cancelable(true).dismissOnClick(true).withTip(new Tooltip.TooltipStyle(arrowWidth, arrowWidth, textColor, cornerRadius)).into(holdMainLayout).withOverlay(true).show();
    }

    /**
     * The current tab shows the end button and hides the shipping summary, and the past tab does
     * the reverse. Cart, add, view request, wishlist and more are visible on both tabs, and
     * confirm-from-cart is hidden on both.
     */
    private void updateTabButtons(boolean currentTab2) {
        if (currentTab2) {
            this.confirmFromCartText.setVisibility(View.GONE);
            this.shippingSummaryImage.setVisibility(View.GONE);
            this.cartImage.setVisibility(View.VISIBLE);
            this.addImage.setVisibility(View.VISIBLE);
            this.viewRequestImage.setVisibility(View.VISIBLE);
            this.wishlistImage.setVisibility(View.VISIBLE);
            this.endButton.setVisibility(View.VISIBLE);
        } else {
            this.confirmFromCartText.setVisibility(View.GONE);
            this.shippingSummaryImage.setVisibility(View.VISIBLE);
            this.cartImage.setVisibility(View.VISIBLE);
            this.addImage.setVisibility(View.VISIBLE);
            this.viewRequestImage.setVisibility(View.VISIBLE);
            this.wishlistImage.setVisibility(View.VISIBLE);
            this.endButton.setVisibility(View.GONE);
        }
        this.moreImage.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same tooltip styling as showVolumeTooltip, with the fixed
     * shipping_cost_tooltip_layout as content and no data filled in.
     */
    private void showShippingTooltip(View view) {
        int textColor = ContextCompat.getColor(getActivity(), R.color.text_black);
        int arrowWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int cornerRadius = getActivity().getResources().getDimensionPixelOffset(R.dimen.tip_radius);
        View content = getLayoutInflater().inflate(R.layout.shipping_cost_tooltip_layout, null);
        new Tooltip.TooltipBuilder(getActivity()).anchor(view, 1).animate(new TooltipAnimation(4, 400)).withArrow(true).content(content).cancelable(true).dismissOnClick(true).withTip(new Tooltip.TooltipStyle(arrowWidth, arrowWidth, textColor, cornerRadius)).into(holdMainLayout).withOverlay(true).show();
    }

    /**
     * Attaches an adapter backed by stones. When stones is empty, as on first open, it builds a
     * second adapter, requests page pageIndex, fetches the weekly limit and makes the shimmer
     * visible. When stones is already filled, the shimmer is hidden. In both cases a
     * PaginationListener is registered so that scrolling can call loadNextPage.
     */
    private void setupAdapter() {
        adapter = new SearchResultAdapter3(context, currentTab);
        alvoRioRecycler.setLayoutManager(new LinearLayoutManager(context));
        adapter.setHasStableIds(true);
        adapter.setItems(this.stones);
        alvoRioRecycler.setAdapter(adapter);
        if (stones.size() == 0) {
            adapter = new SearchResultAdapter3(context, currentTab);
            stones.clear();
            alvoRioRecycler.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
            fetchPage(pageIndex, true);
            alvoRioRecycler.setLayoutManager(new LinearLayoutManager(context));
            adapter.setHasStableIds(true);
            adapter.setItems(stones);
            alvoRioRecycler.setAdapter(adapter);
            fetchWeeklyLimit();
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
        } else {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
        alvoRioRecycler.addOnScrollListener(new PaginationListener() {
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
     * Sends every interactive view to onClick. A view left out here does nothing when tapped, even
     * if onClick has a case for its id.
     */
    private void setClickListeners() {
        this.totalDiscountTitle.setOnClickListener(this);
        this.lockTermImage.setOnClickListener(this);
        this.editTermImage.setOnClickListener(this);
        this.wvdBreakOutImage.setOnClickListener(this);
        this.selectedTermView.setOnClickListener(this);
        this.currentLayout.setOnClickListener(this);
        this.pastLayout.setOnClickListener(this);
        this.wvdInfoImage.setOnClickListener(this);
        this.cartImage.setOnClickListener(this);
        this.confirmFromCartText.setOnClickListener(this);
        this.shippingSummaryImage.setOnClickListener(this);
        this.addImage.setOnClickListener(this);
        this.viewRequestImage.setOnClickListener(this);
        this.wishlistImage.setOnClickListener(this);
        this.qcImage.setOnClickListener(this);
        this.endButton.setOnClickListener(this);
        this.moreImage.setOnClickListener(this);
        this.twinText.setOnClickListener(this);
        this.businessText.setOnClickListener(this);
        this.arrivalText.setOnClickListener(this);
        this.revisedText.setOnClickListener(this);
        this.inViewText.setOnClickListener(this);
        this.endButton.setOnClickListener(this);
    }

    /**
     * Posts userId and the message as "otherData" to the activity log, without a progress
     * indicator. The response and any error are ignored.
     */
    private void logQcEvent(String message) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userId", this.userId);
            requestJson.put("otherData", message);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, requestJson, false, new ResponseCallback() {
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
     * Offers image, video, alternate video, certificate or all downloads for selectedDiscounts.
     * Each option clears downloadIds, queues one DownloadManager request per stone with a
     * non-empty URL into a subfolder of the public Downloads directory named after the stock
     * number, then closes the dialog. The try block wraps the whole loop, so an exception stops
     * that option's remaining files.
     */
    private void showDownloadDialog() {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(R.layout.download_option_layout);
        TextView txt_download_image = (TextView) alertDialog.findViewById(R.id.txtDownloadImage);
        TextView txt_download_video = (TextView) alertDialog.findViewById(R.id.txtDownloadVideo);
        TextView txt_download_certi = (TextView) alertDialog.findViewById(R.id.txtDownloadCerti);
        TextView txt_download_all = (TextView) alertDialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) alertDialog.findViewById(R.id.imgClose);
        final View v = alertDialog.findViewById(R.id.viewAlt);
        TextView txt_download_alternate_video = (TextView) alertDialog.findViewById(R.id.txtDownloadAltVideo);
        // The alternate-video row appears only when exactly one stone is selected and that stone
        // has an alternate URL. With two stones it stays hidden even if both have one.
        if (this.selectedDiscounts.size() != 1 || this.selectedDiscounts.get(0).getAlternateMp4Url().isEmpty()) {
            v.setVisibility(View.GONE);
            txt_download_alternate_video.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            txt_download_alternate_video.setVisibility(View.VISIBLE);
        }

        txt_download_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getImageUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getImageUrl()));
                            // The request settings are the same for every option. Only the URL
                            // source and the file name differ: stock 1234 is saved as 1234.png by
                            // this option.
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeStore Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeStore//" + selectedDiscounts.get(i).getStocks() + ".png");
                            // The returned id replaces lastDownloadId and is appended to
                            // downloadIds.
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(Long.valueOf(lastDownloadId));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                alertDialog.dismiss();
            }
        });

        txt_download_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getStoneVideo().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeStore Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeStore//" + selectedDiscounts.get(i).getStocks() + ".mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(Long.valueOf(lastDownloadId));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                alertDialog.dismiss();
            }
        });

        txt_download_alternate_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeStore Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // The -alternate suffix keeps this file apart from the regular video
                            // of the same stock in the same folder.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeStore//" + selectedDiscounts.get(i).getStocks() + "-alternate.mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(Long.valueOf(lastDownloadId));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                alertDialog.dismiss();
            }
        });

        txt_download_certi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getCertificateUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeStore Downloading ");
                            // Certificates from this option are saved as the stock followed by
                            // ".certi_.jpg". The download-all option uses "certi_.jpg" without the
                            // leading dot.
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeStore//" + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(Long.valueOf(lastDownloadId));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                alertDialog.dismiss();
            }
        });

        txt_download_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the file list first: for each stone an image (.jpg), a video (.mp4) and a
                // certificate entry, plus the alternate video when exactly one stone with one is
                // selected. The queueing loop drops entries with empty URLs, so stock 1234 with
                // only an image URL queues just 1234.jpg.
                List<FileInfo> files_download = new ArrayList<>();
                for (int i = 0; i < selectedDiscounts.size(); i++) {
                    if (selectedDiscounts.size() == 1 && !selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String nM_alter = selectedDiscounts.get(i).getStocks() + "-alternate.mp4";
                        files_download.add(new FileInfo(nM_alter, selectedDiscounts.get(i).getAlternateMp4Url()));
                    }
                    String nM_img = selectedDiscounts.get(i).getStocks() + ".jpg";
                    String nM_vid = selectedDiscounts.get(i).getStocks() + ".mp4";
                    String nM_certi = selectedDiscounts.get(i).getStocks() + "certi_.jpg";
                    files_download.add(new FileInfo(nM_img, selectedDiscounts.get(i).getImageUrl()));
                    files_download.add(new FileInfo(nM_vid, selectedDiscounts.get(i).getStoneVideo()));
                    files_download.add(new FileInfo(nM_certi, selectedDiscounts.get(i).getCertificateUrl()));
                }
                downloadIds.clear();
                try {
                    for (int i = 0; i < files_download.size(); i++) {
                        if (!files_download.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(files_download.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(3);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeStore Downloading ");
                            request.setDescription("Downloading " + files_download.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeStore//" + files_download.get(i).getFileName());
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(Long.valueOf(lastDownloadId));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                alertDialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns null when Uri.parse throws.
     */
    protected Uri parseUri(String afileUri) {
        Uri fileUri = null;
        try {
            fileUri = Uri.parse(afileUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }

    /**
     * Warning shown when a selected stone is in the lab. It cannot be cancelled, so the user must
     * choose: Proceed carries out the given action with jsonObject, and Close dismisses it.
     */
    private void addToCartPrompt(final String action, final JSONObject jsonObject) {
        final Dialog alertDialog = new Dialog(this.context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(R.layout.lab_alert_layout);
        TextView txtProceed = (TextView) alertDialog.findViewById(R.id.txtProceed);
        TextView txtClose = (TextView) alertDialog.findViewById(R.id.txtClose);
        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("addToCart".equals(action)) {
                    showAddCartDialog(jsonObject);
                } else if ("addToWishList".equals(action)) {
                    DialogHelper.showWishListDialog(getActivity(), selectedDiscounts, userId);
                } else if ("offerSend".equals(action)) {
                    FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                    ft.add(R.id.content_frame, new OfferDiscountFragment2(false, selectedDiscounts, selectedDiscounts.size(), false, BidType2.alvorio));
                    ft.addToBackStack(OfferDiscountFragment2.class.getName());
                    ft.commit();
                    ((MainActivity) getActivity()).setBackArrowMode(true);
                } else {
                    showConfirmDialog(jsonObject);
                }
                alertDialog.dismiss();
            }
        });
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shown instead of the viewing-slot picker when a lab stone is among the selection. It offers
     * only a close button.
     */
    private void showViewRequestAlert(JSONObject obj2) {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(R.layout.view_req_lab_alert_layout);
        ((TextView) alertDialog.findViewById(R.id.txtClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reset used when a filter chip is switched on. It clears selections, the list and the running
     * sums, draws the summary at zero, requests page 0 with the current filterJson, registers
     * paging again and refreshes the weekly limit. It differs from clearListState only in how it
     * treats the select-all box.
     */
    private void reloadList() {
        alvoRioRecycler.clearOnScrollListeners();
        hasEbid = false;
        activeBidText.setVisibility(View.GONE);
        selectedDiscounts.clear();
        stones.clear();
        alvoRioRecycler.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        totalWeight = 0.0d;
        extraAmount = 0.0d;
        avgDiscount = 0.0d;
        pricePerCarat = 0.0d;
        totalAmount = 0.0d;
        grossTotal = 0.0d;
        finalPayable = 0.0d;
        finalPercent = 0.0d;
        totalRapRate = 0.0d;
        adjustedTotal = 0.0d;
        // With no filter on, the select-all listener is installed again and the box keeps its
        // state. With a filter on, the box is unchecked, which runs the listener over an already
        // empty list.
        if (!newArrivalFilterOn && !revisedFilterOn && !twinFilterOn && !businessFilterOn) {
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (int i = 0; i < stones.size(); i++) {
                            stones.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        for (int i = 0; i < stones.size(); i++) {
                            stones.get(i).setSelected(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < stones.size(); i++) {
                        selectStone(i, isChecked);
                    }
                }
            });
        } else {
            checkbox.setChecked(false);
        }
        useTotalFlag = true;
        discountPercent = 0.0d;
        tierPercent = 0.0d;
        doubleValue = 0.0d;
        carryAmount = 0.0d;
        carryPercent = 0.0d;
        confirmTotal = 0.0d;
        confirmAmount = 0.0d;
        totalGRapValue = 0.0d;
        avgRapRate = 0.0d;
        pageIndex = 0;
        selectedCount = 0;
        nextResultId = 0;
        totalRecords = 0;
        hasHoldStone = false;
        hasTwin = false;
        hasNewArrival = false;
        hasRevised = false;
        countText.setText(String.valueOf(0));
        if (Double.isNaN(totalWeight)) {
            totalCaratText.setText("0");
        } else {
            totalCaratText.setText(priceFormat.format(Math.abs(totalWeight)));
        }
        if (Double.isNaN(avgDiscount)) {
            totalDiscountText.setText("0");
        } else {
            totalDiscountText.setText(priceFormat.format(avgDiscount));
        }
        if (Double.isNaN(avgRapRate)) {
            totalRapRateText.setText("0");
        } else {
            totalRapRateText.setText(priceFormat.format(avgRapRate));
        }
        if (Double.isNaN(pricePerCarat)) {
            pricePerCaratText.setText("0");
        } else {
            pricePerCaratText.setText(priceFormat.format(Math.abs(pricePerCarat)));
        }
        if (Double.isNaN(totalAmount)) {
            totalAllText.setText("0");
        } else {
            totalAllText.setText(priceFormat.format(Math.abs(totalAmount)));
        }
        if (Double.isNaN(finalPayable)) {
            commonFAmountText.setText("$0");
        } else {
            commonFAmountText.setText("$" + String.format("%.2f", Double.valueOf(finalPayable)));
        }
        if (Double.isNaN(finalPercent)) {
            this.commonFPercentText.setText("0%");
        } else {
            this.commonFPercentText.setText(String.format("%.2f", Double.valueOf(finalPercent)) + "%");
        }
        this.displayTotalLayout.setVisibility(View.GONE);
        wvdTitleText.setText(context.getResources().getString(R.string.wvd));
        wvdTotalText.setText("$0");
        remainingTitleText.setText(context.getResources().getString(R.string.remainingToGet));
        remainingTotalText.setText("$0");
        totalPayableTitleText.setText(context.getResources().getString(R.string.finalPayable));
        totalPayableText.setText("$0");
        oldPricePerCaratText.setText("0");
        oldTotalDiscountText.setText("0");
        oldPricePerCaratText.setVisibility(View.GONE);
        oldTotalDiscountText.setVisibility(View.GONE);
        displayTotalLayout.setVisibility(View.GONE);
        totalRecords = 0;
        pageIndex = 0;
        selectedCount = 0;
        fetchPage(0, true);
        alvoRioRecycler.addOnScrollListener(new PaginationListener() {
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
        fetchWeeklyLimit();
    }

    /**
     * Same reset as reloadList, but it always unchecks select-all. It runs when a filter is
     * switched off, after the offer dialog opens in submitConfirm, and on configuration change.
     */
    private void clearListState() {
        alvoRioRecycler.clearOnScrollListeners();
        hasEbid = false;
        activeBidText.setVisibility(View.GONE);
        selectedDiscounts.clear();
        stones.clear();
        alvoRioRecycler.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        totalWeight = 0.0d;
        extraAmount = 0.0d;
        avgDiscount = 0.0d;
        pricePerCarat = 0.0d;
        totalAmount = 0.0d;
        grossTotal = 0.0d;
        finalPayable = 0.0d;
        finalPercent = 0.0d;
        totalRapRate = 0.0d;
        adjustedTotal = 0.0d;
        // Unchecking runs the select-all listener, but stones was emptied above, so that listener
        // has nothing to deselect.
        checkbox.setChecked(false);
        useTotalFlag = true;
        discountPercent = 0.0d;
        tierPercent = 0.0d;
        doubleValue = 0.0d;
        carryAmount = 0.0d;
        carryPercent = 0.0d;
        confirmTotal = 0.0d;
        confirmAmount = 0.0d;
        totalGRapValue = 0.0d;
        avgRapRate = 0.0d;
        pageIndex = 0;
        selectedCount = 0;
        nextResultId = 0;
        totalRecords = 0;
        hasHoldStone = false;
        hasTwin = false;
        hasNewArrival = false;
        hasRevised = false;
        countText.setText(String.valueOf(0));
        if (Double.isNaN(totalWeight)) {
            totalCaratText.setText("0");
        } else {
            totalCaratText.setText(priceFormat.format(Math.abs(totalWeight)));
        }
        if (Double.isNaN(avgDiscount)) {
            totalDiscountText.setText("0");
        } else {
            totalDiscountText.setText(priceFormat.format(avgDiscount));
        }
        if (Double.isNaN(avgRapRate)) {
            totalRapRateText.setText("0");
        } else {
            totalRapRateText.setText(priceFormat.format(avgRapRate));
        }
        if (Double.isNaN(pricePerCarat)) {
            pricePerCaratText.setText("0");
        } else {
            pricePerCaratText.setText(priceFormat.format(Math.abs(pricePerCarat)));
        }
        if (Double.isNaN(totalAmount)) {
            totalAllText.setText("0");
        } else {
            totalAllText.setText(priceFormat.format(Math.abs(totalAmount)));
        }
        if (Double.isNaN(finalPayable)) {
            commonFAmountText.setText("$0");
        } else {
            commonFAmountText.setText("$" + String.format("%.2f", Double.valueOf(finalPayable)));
        }
        if (Double.isNaN(finalPercent)) {
            commonFPercentText.setText("0%");
        } else {
            commonFPercentText.setText(String.format("%.2f", Double.valueOf(finalPercent)) + "%");
        }
        displayTotalLayout.setVisibility(View.GONE);
        wvdTitleText.setText(context.getResources().getString(R.string.wvd));
        wvdTotalText.setText("$0");
        remainingTitleText.setText(context.getResources().getString(R.string.remainingToGet));
        remainingTotalText.setText("$0");
        totalPayableTitleText.setText(context.getResources().getString(R.string.finalPayable));
        totalPayableText.setText("$0");
        oldPricePerCaratText.setText("0");
        oldTotalDiscountText.setText("0");
        oldPricePerCaratText.setVisibility(View.GONE);
        oldTotalDiscountText.setVisibility(View.GONE);
        displayTotalLayout.setVisibility(View.GONE);
        totalRecords = 0;
        pageIndex = 0;
        selectedCount = 0;
        fetchPage(0, true);
        alvoRioRecycler.addOnScrollListener(new PaginationListener() {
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
        fetchWeeklyLimit();
    }

    /**
     * Loads the user's saved term into a new selectedTerm, copying only the fields that are
     * present and non-null. isLock decides whether the lock icon or the edit icon is shown.
     * fetchBidTerms starts right after the request is sent, without waiting for this response.
     */
    private void fetchSelectedTerm() {
        JsonApi.getJson(getActivity(), ApiUrls.getUserConTermsUrl + this.userId, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getInt("status") == 200) {
                        // Any 200 response replaces selectedTerm, even without data. That leaves
                        // an empty term whose null sale-type value counts as 0% in selectStone.
                        selectedTerm = new BidTermsData();
                        if (responseJson.has("data")) {
                            JSONObject data = responseJson.getJSONObject("data");
                            if (data.has("is_CHARGE") && !data.isNull("is_CHARGE")) {
                                boolean is_CHARGE = data.getBoolean("is_CHARGE");
                                selectedTerm.setIsCHARGE(is_CHARGE);
                            }
                            if (data.has("sale_TYPE") && !data.isNull("sale_TYPE")) {
                                String sale_TYPE = data.getString("sale_TYPE");
                                selectedTerm.setSaleTYPE(sale_TYPE);
                            }
                            if (data.has("sale_TYPE_CODE") && !data.isNull("sale_TYPE_CODE")) {
                                String sale_TYPE_CODE = data.getString("sale_TYPE_CODE");
                                selectedTerm.setSaleTYPECODE(sale_TYPE_CODE);
                            }
                            if (data.has("sale_TYPE_VALUE") && !data.isNull("sale_TYPE_VALUE")) {
                                String sale_TYPE_VALUE = data.getString("sale_TYPE_VALUE");
                                selectedTerm.setSaleTYPEVALUE(sale_TYPE_VALUE);
                            }
                            if (data.has("webIsConfirmScr") && !data.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = data.getBoolean("webIsConfirmScr");
                                selectedTerm.setWebIsConfirmScr(webIsConfirmScr);
                            }
                            if (data.has("webIsBidScr") && !data.isNull("webIsBidScr")) {
                                boolean webIsBidScr = data.getBoolean("webIsBidScr");
                                selectedTerm.setWebIsBidScr(webIsBidScr);
                            }
                            if (data.has("web_TYPE_DAYS") && !data.isNull("web_TYPE_DAYS")) {
                                String web_TYPE_DAYS = data.getString("web_TYPE_DAYS");
                                selectedTerm.setWebTYPEDAYS(web_TYPE_DAYS);
                            }
                            if (data.has("web_TYPE_NAME") && !data.isNull("web_TYPE_NAME")) {
                                String web_TYPE_NAME = data.getString("web_TYPE_NAME");
                                selectedTerm.setWebTYPENAME(web_TYPE_NAME);
                            }
                            // A locked term hides the edit icon, so showTermList cannot be reached
                            // from the bottom bar. A missing or null isLock is treated as
                            // unlocked.
                            if (data.has("isLock") && !data.isNull("isLock")) {
                                if (data.getBoolean("isLock")) {
                                    lockTermImage.setVisibility(View.VISIBLE);
                                    editTermImage.setVisibility(View.GONE);
                                } else {
                                    lockTermImage.setVisibility(View.GONE);
                                    editTermImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockTermImage.setVisibility(View.GONE);
                                editTermImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if ((selectedTerm == null && bidTerms.size() > 0) && termNames.size() > 0) {
                        showTermList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        fetchBidTerms();
    }

    /**
     * Requests the WVD figures for commonValue, which is grossTotal at every call site. On status
     * 200 with data it stores them and recomputes the payable with the returned DEDUCT_WVD_PER.
     * The six fields are zeroed before the call, so an old result is never mixed with a new total.
     */
    private void fetchWvdBreakdown(double commonValue) {
        this.deductWvdPercent = 0.0d;
        this.wvdPercent = 0.0d;
        this.wvdAmount = 0.0d;
        this.remainingAmount = 0.0d;
        this.remainingPercent = 0.0d;
        this.totalConfirmAmount = 0.0d;
        JsonApi.getJson(getActivity(), String.format(ApiUrls.getEstimationWvdUrl, this.userId, Double.valueOf(commonValue)), new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getInt("status") == 200 && responseJson.has("data")) {
                        JSONObject data = responseJson.getJSONObject("data");
                        if (data.has("WVD_PER") && !data.isNull("WVD_PER")) {
                            wvdPercent = data.getDouble("WVD_PER");
                        }
                        if (data.has("WVD_AMOUNT") && !data.isNull("WVD_AMOUNT")) {
                            wvdAmount = data.getDouble("WVD_AMOUNT");
                        }
                        if (data.has("REMAINING_AMT") && !data.isNull("REMAINING_AMT")) {
                            remainingAmount = data.getDouble("REMAINING_AMT");
                        }
                        if (data.has("REMAINING_PER") && !data.isNull("REMAINING_PER")) {
                            remainingPercent = data.getDouble("REMAINING_PER");
                        }
                        if (data.has("DEDUCT_WVD_PER") && !data.isNull("DEDUCT_WVD_PER")) {
                            deductWvdPercent = data.getDouble("DEDUCT_WVD_PER");
                        }
                        if (data.has("TOTAL_CONFIRM_AMOUNT") && !data.isNull("TOTAL_CONFIRM_AMOUNT")) {
                            totalConfirmAmount = data.getDouble("TOTAL_CONFIRM_AMOUNT");
                        }
                        updateFinalPayable(deductWvdPercent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Takes the deduct percentage off grossTotal, then expresses the result as a discount against
     * the gRap value per carat. With grossTotal 5850.6, deduct 1, totalWeight 1.5 and
     * totalGRapValue 7500, finalPayable is 5850.6 − 58.506 = 5792.094. Per carat that is 3861.40
     * against 7500 / 1.5 / 100 = 50, which gives 77.228, so finalPercent is 22.77%.
     */
    private void updateFinalPayable(double deduct) {
        double gross = this.grossTotal;
        double finalAmount = gross - deduct / 100.0d * gross;
        this.finalPayable = finalAmount;
        double weight = this.totalWeight;
        // The weight cancels out, so this equals 100 − finalPayable × 100 / totalGRapValue. A
        // weight of 0 makes the result NaN, which is shown as 0%.
        this.finalPercent = 100.0d - finalAmount / weight / (this.totalGRapValue / weight / 100.0d);
        if (Double.isNaN(finalAmount)) {
            this.commonFAmountText.setText("$0");
        } else {
            this.commonFAmountText.setText("$" + String.format("%.2f", Double.valueOf(this.finalPayable)));
        }
        if (Double.isNaN(this.finalPercent)) {
            this.commonFPercentText.setText("0%");
            return;
        }
        this.commonFPercentText.setText(String.format("%.2f", Double.valueOf(this.finalPercent)) + "%");
    }

    /**
     * Fetches the active and inactive counts for hold type "sh" and writes them into the tab
     * labels as the localized word followed by the count in parentheses, e.g. 4 active gives "(4)"
     * after the current label. It also resets the action-bar title and the indicator views.
     * updateTabButtons runs at once, before the response arrives.
     */
    private void fetchHoldCounts() {
        String hold_type = "sh";
        JsonApi.getJson(getActivity(), String.format(ApiUrls.getCounterByScreenCategoryUrl, this.userId, hold_type), new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    int activeCount = data.getInt("shActive");
                    int inactiveCount = data.getInt("shInActive");
                    UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.alvoRio));
                    currentText.setText(context.getResources().getString(R.string.current) + "(" + String.valueOf(activeCount) + ")");
                    pastText.setText(context.getResources().getString(R.string.past) + "(" + String.valueOf(inactiveCount) + ")");
                    if (currentTab) {
                        currentView.setVisibility(View.VISIBLE);
                        pastView.setVisibility(View.GONE);
                    } else {
                        currentView.setVisibility(View.GONE);
                        pastView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        updateTabButtons(this.currentTab);
    }

    /**
     * Turns one page response into SearchResult objects appended to stones. On status 200 it
     * updates the active tab's count from totalElements, builds each stone from its pktMaster
     * object with defaults for missing fields, raises the has* flags and shows their chips. An
     * empty page shows the no-data text only when nothing is loaded, and a non-200 status shows
     * the server's message. Every exit sets isLoaded to true.
     */
    private void parseStoneList(JSONObject jsonObject) {
        try {
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status == 200) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if (dataJson.has("totalElements") && !dataJson.isNull("totalElements")) {
                    totalRecords = dataJson.getInt("totalElements");
                    if (currentTab) {
                        currentText.setText(context.getResources().getString(R.string.current) + "(" + totalRecords + ")");
                    } else {
                        pastText.setText(context.getResources().getString(R.string.past) + "(" + totalRecords + ")");
                    }
                }
                JSONArray array = dataJson.getJSONArray("content");
                if (array.length() > 0) {
                    alvoRioRecycler.setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemJson = array.getJSONObject(i);
                        SearchResult stone = new SearchResult();
                        if (itemJson.has("id")) {
                            stone.setSearchId(itemJson.getString("id"));
                        } else {
                            stone.setSearchId("-");
                        }
                        if (itemJson.has("currentDateTime") && !itemJson.isNull("currentDateTime")) {
                            String startDate = itemJson.getString("currentDateTime");
                            // The two timestamps use different patterns: currentDateTime includes
                            // milliseconds and endDate does not. A value that does not fit throws
                            // ParseException, which goes to the outer catch and skips the rest of
                            // the page.
                            stone.setStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate));
                        }
                        if (itemJson.has("endDate") && !itemJson.isNull("endDate")) {
                            String endDate = itemJson.getString("endDate");
                            stone.setEndDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate));
                        }
                        JSONObject pktMaster = itemJson.getJSONObject("pktMaster");
                        // The counter keeps running across pages, so after a full page 0 the first
                        // stone of page 1 gets id 51.
                        int resultId = nextResultId + 1;
                        nextResultId = resultId;
                        stone.setId(resultId);
                        if (pktMaster.has("id")) {
                            stone.setPktMasterId(pktMaster.getString("id"));
                        } else {
                            stone.setPktMasterId("-");
                        }
                        if (pktMaster.has("shapeImage")) {
                            // The shape image is the base URL followed by the returned file part.
                            // A missing field leaves an empty URL.
                            stone.setShapeImageUrl(ApiUrls.shapeImageUrl + pktMaster.getString("shapeImage"));
                        } else {
                            stone.setShapeImageUrl("");
                        }
                        if (pktMaster.has("codeOfShape")) {
                            stone.setStoneName(pktMaster.getString("codeOfShape"));
                        } else {
                            stone.setStoneName("");
                        }
                        if (pktMaster.has("stoneId")) {
                            stone.setStock(pktMaster.getString("stoneId"));
                        } else {
                            stone.setStock("-");
                        }
                        if (pktMaster.has("hasViewRequest") && !pktMaster.isNull("hasViewRequest")) {
                            stone.setHasViewRequest(pktMaster.getBoolean("hasViewRequest"));
                        }
                        if (pktMaster.has("isInWishlist") && !pktMaster.isNull("isInWishlist")) {
                            stone.setInWishlist(pktMaster.getBoolean("isInWishlist"));
                        }
                        if (pktMaster.has("serialNo")) {
                            stone.setSerialNo(pktMaster.getString("serialNo"));
                        } else {
                            stone.setSerialNo("-");
                        }
                        // When mapOfOtherDetails exists but has no isflourColor, the flag defaults
                        // to true. When mapOfOtherDetails itself is missing, the flag is not set
                        // at all.
                        if (pktMaster.has("mapOfOtherDetails") && !pktMaster.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = pktMaster.getJSONObject("mapOfOtherDetails");
                            if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                                JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    stone.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                            if (mapOfOtherDetails.has("isflourColor") && !mapOfOtherDetails.isNull("isflourColor")) {
                                if (mapOfOtherDetails.getBoolean("isflourColor")) {
                                    stone.setIsflourColor(true);
                                } else {
                                    stone.setIsflourColor(false);
                                }
                            } else {
                                stone.setIsflourColor(true);
                            }
                        }
                        if (pktMaster.has("codeOfColorForDisplay")) {
                            stone.setColor(pktMaster.getString("codeOfColorForDisplay"));
                        } else {
                            stone.setColor("-");
                        }
                        if (pktMaster.has("isInOffer") && !pktMaster.isNull("isInOffer")) {
                            stone.setInOffer(pktMaster.getBoolean("isInOffer"));
                        } else {
                            stone.setInOffer(false);
                        }
                        if (pktMaster.has("country")) {
                            stone.setLocation(pktMaster.getString("country"));
                        } else {
                            stone.setLocation("-");
                        }
                        if (pktMaster.has("flourColor")) {
                            stone.setflourcolor(pktMaster.getString("flourColor"));
                        } else {
                            stone.setflourcolor("-");
                        }
                        if (pktMaster.has("codeOfClarity")) {
                            stone.setClarity(pktMaster.getString("codeOfClarity"));
                        } else {
                            // Missing clarity, cut and fluorescence default to "*", while missing
                            // polish and symmetry default to an empty string.
                            stone.setClarity("*");
                        }
                        if (pktMaster.has("codeOfCut")) {
                            stone.setCut(pktMaster.getString("codeOfCut"));
                        } else {
                            stone.setCut("*");
                        }
                        if (pktMaster.has("codeOfPolish")) {
                            stone.setPolish(pktMaster.getString("codeOfPolish"));
                        } else {
                            stone.setPolish("");
                        }
                        if (pktMaster.has("codeOfSymmentry")) {
                            stone.setSymmetry(pktMaster.getString("codeOfSymmentry"));
                        } else {
                            stone.setSymmetry("");
                        }
                        // Any fColor key marks the stone as fancy color, even one holding JSON
                        // null, because has() is true for null values.
                        if (pktMaster.has("fColor")) {
                            stone.setFancyColor(true);
                        } else {
                            stone.setFancyColor(false);
                        }
                        // setInscription receives true when the field is missing, null or empty,
                        // and false when it holds text.
                        if (pktMaster.has("inscription") && !pktMaster.isNull("inscription")) {
                            String inscription = pktMaster.getString("inscription");
                            if (inscription.isEmpty()) {
                                stone.setInscription(true);
                            } else {
                                stone.setInscription(false);
                            }
                        } else {
                            stone.setInscription(true);
                        }
                        // Numbers are stored as priceFormat strings, so 5000 becomes "5000.00".
                        // gRap and disc fall back to defaults when null. gRapAsRapRate, rapRate,
                        // totalPrice, perCaratePrice and carat are read whenever the key exists,
                        // and a null value there throws JSONException, which ends the page.
                        if (pktMaster.has("gRap") && !pktMaster.isNull("gRap")) {
                            double getGRap = pktMaster.getDouble("gRap");
                            stone.setgRap(priceFormat.format(getGRap));
                        } else {
                            stone.setgRap("0.0");
                        }
                        if (pktMaster.has("gRapAsRapRate")) {
                            double getRap = pktMaster.getDouble("gRapAsRapRate");
                            stone.setRap(priceFormat.format(getRap));
                        } else {
                            stone.setRap("0");
                        }
                        if (pktMaster.has("rapRate")) {
                            double getRapRate = pktMaster.getDouble("rapRate");
                            stone.setRapRate(priceFormat.format(getRapRate));
                        } else {
                            stone.setRapRate("0");
                        }
                        if (pktMaster.has("disc") && !pktMaster.isNull("disc")) {
                            double getDisc = pktMaster.getDouble("disc");
                            stone.setDisc(priceFormat.format(getDisc));
                        } else {
                            stone.setDisc("0");
                        }
                        if (pktMaster.has("totalPrice")) {
                            double getTotal = pktMaster.getDouble("totalPrice");
                            stone.setTotal(priceFormat.format(getTotal));
                        } else {
                            stone.setTotal("0");
                        }
                        if (pktMaster.has("perCaratePrice")) {
                            double getCarat = pktMaster.getDouble("perCaratePrice");
                            stone.setCarat(caratFormat.format(getCarat));
                        } else {
                            stone.setCarat("0");
                        }
                        if (pktMaster.has("carat")) {
                            double getWeight = pktMaster.getDouble("carat");
                            stone.setWeight(priceFormat.format(getWeight));
                        } else {
                            stone.setWeight("0");
                        }
                        if (pktMaster.has("Shape")) {
                            stone.setShapeName(pktMaster.getString("Shape"));
                        } else {
                            stone.setShapeName("-");
                        }
                        if (pktMaster.has("isPhygitalActive") && !pktMaster.isNull("isPhygitalActive")) {
                            stone.setPhygitalActive(pktMaster.getBoolean("isPhygitalActive"));
                        } else {
                            stone.setPhygitalActive(false);
                        }
                        if (pktMaster.has("lab") && !pktMaster.isNull("lab")) {
                            stone.setLab(pktMaster.getString("lab"));
                        } else {
                            stone.setLab("-");
                        }
                        if (pktMaster.has("certNo") && !pktMaster.isNull("certNo")) {
                            stone.setReport(pktMaster.getString("certNo"));
                        } else {
                            stone.setReport("-");
                        }
                        if (pktMaster.has("codeOfFluorescence")) {
                            stone.setFlorescence(pktMaster.getString("codeOfFluorescence"));
                        } else {
                            stone.setFlorescence("*");
                        }
                        // Measurements are joined as length-width*height with shortFormat, so
                        // 6.45, 6.50 and 4.01 give "6.45-6.5*4.01". Missing parts leave only the
                        // separators, e.g. "-*".
                        StringBuilder sb = new StringBuilder();
                        if (pktMaster.has("length") && !pktMaster.isNull("length")) {
                            String length = shortFormat.format(pktMaster.getDouble("length"));
                            sb.append(length);
                        }
                        sb.append("-");
                        if (pktMaster.has("width") && !pktMaster.isNull("width")) {
                            String width = shortFormat.format(pktMaster.getDouble("width"));
                            sb.append(width);
                        }
                        sb.append("*");
                        if (pktMaster.has("height") && !pktMaster.isNull("height")) {
                            String height = shortFormat.format(pktMaster.getDouble("height"));
                            sb.append(height);
                        }
                        stone.setMeasurement(sb.toString());
                        if (pktMaster.has("tablePercentage") && !pktMaster.isNull("tablePercentage")) {
                            double tablePercentage = pktMaster.getDouble("tablePercentage");
                            stone.setTablePercentage(shortFormat.format(tablePercentage));
                        } else {
                            stone.setTablePercentage("");
                        }
                        if (pktMaster.has("totDepth") && !pktMaster.isNull("totDepth")) {
                            double totDepth = pktMaster.getDouble("totDepth");
                            stone.setTotDepth(shortFormat.format(totDepth));
                        } else {
                            stone.setTotDepth("");
                        }
                        if (pktMaster.has("ratio") && !pktMaster.isNull("ratio")) {
                            double ratio = pktMaster.getDouble("ratio");
                            stone.setRatio(shortFormat.format(ratio));
                        } else {
                            stone.setRatio("");
                        }
                        // While parsing, the flags are only raised and never lowered. Chips
                        // therefore stay visible until a reset clears hasNewArrival, hasRevised,
                        // hasTwin and hasHoldStone.
                        if (pktMaster.has("isNewArrival") && !pktMaster.isNull("isNewArrival")) {
                            if (pktMaster.getBoolean("isNewArrival")) {
                                hasNewArrival = true;
                                topScrollView.setVisibility(View.VISIBLE);
                                arrivalText.setVisibility(View.VISIBLE);
                                stone.setNewArrival(hasNewArrival);
                            }
                        }
                        if (pktMaster.has("isRevised") && !pktMaster.isNull("isRevised")) {
                            if (pktMaster.getBoolean("isRevised")) {
                                hasRevised = true;
                                topScrollView.setVisibility(View.VISIBLE);
                                revisedText.setVisibility(View.VISIBLE);
                                stone.setRevised(hasRevised);
                            }
                        }
                        if (pktMaster.has("isInViewing") && !pktMaster.isNull("isInViewing")) {
                            boolean isInViewing = pktMaster.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInView = true;
                                topScrollView.setVisibility(View.VISIBLE);
                                inViewText.setVisibility(View.GONE);
                            }
                            stone.setisInViewing(isInViewing);
                        }
                        // Hold status is read only on the past tab. This matches
                        // showConfirmStoneDialog, which looks for held stones only on that tab.
                        if (!currentTab && pktMaster.has("isHold") && !pktMaster.isNull("isHold")) {
                            boolean isHold = pktMaster.getBoolean("isHold");
                            if (isHold) {
                                hasHoldStone = true;
                                topScrollView.setVisibility(View.VISIBLE);
                                businessText.setVisibility(View.VISIBLE);
                                stone.setHold(isHold);
                            }
                        }
                        if (pktMaster.has("isEbid") && !pktMaster.isNull("isEbid")) {
                            if (pktMaster.getBoolean("isEbid")) {
                                hasEbid = true;
                                topScrollView.setVisibility(View.VISIBLE);
                                activeBidText.setVisibility(View.VISIBLE);
                                stone.setEbidActive(true);
                            } else {
                                stone.setEbidActive(false);
                            }
                        }
                        if (pktMaster.has("twinNo") && !pktMaster.isNull("twinNo")) {
                            Integer getTwin = Integer.valueOf(pktMaster.getInt("twinNo"));
                            if (getTwin.intValue() > 0) {
                                stone.setTwin(true);
                                hasTwin = true;
                                topScrollView.setVisibility(View.VISIBLE);
                                twinText.setVisibility(View.VISIBLE);
                            } else {
                                stone.setTwin(false);
                            }
                        } else {
                            stone.setTwin(false);
                        }
                        if (pktMaster.has("twinNoSoftware") && !pktMaster.isNull("twinNoSoftware")) {
                            Integer getTwinSoftware = Integer.valueOf(pktMaster.getInt("twinNoSoftware"));
                            if (getTwinSoftware.intValue() > 0) {
                                stone.setTwin(true);
                                hasTwin = true;
                                topScrollView.setVisibility(View.VISIBLE);
                                twinText.setVisibility(View.VISIBLE);
                            } else {
                                stone.setTwin(false);
                            }
                        } else {
                            stone.setTwin(false);
                        }
                        if (pktMaster.has("saveVideoUrl") && !pktMaster.isNull("saveVideoUrl")) {
                            stone.setStoneVideo(pktMaster.getString("saveVideoUrl"));
                        } else {
                            stone.setStoneVideo("");
                        }
                        if (pktMaster.has("alternateMp4Url") && !pktMaster.isNull("alternateMp4Url")) {
                            stone.setAlternateMp4Url(pktMaster.getString("alternateMp4Url"));
                        } else {
                            stone.setAlternateMp4Url("");
                        }
                        if (pktMaster.has("imageUrl") && !pktMaster.isNull("imageUrl")) {
                            stone.setImageUrl(pktMaster.getString("imageUrl"));
                        } else {
                            stone.setImageUrl("");
                        }
                        if (pktMaster.has("certificateUrl") && !pktMaster.isNull("certificateUrl")) {
                            stone.setCertificateUrl(pktMaster.getString("certificateUrl"));
                        } else {
                            stone.setCertificateUrl("");
                        }
                        // Each stone is appended, so a later page extends the list rather than
                        // replacing it.
                        stones.add(stone);
                        if (startPosition != 0 && checkbox.isChecked()) {
                            int startId = (startPosition - 1) * 50;
                            for (int j = startId; j < stones.size(); j++) {
                                stones.get(j).setSelected(true);
                                selectStone(j, true);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    isLoaded = true;
                } else {
                    isLoaded = true;
                    // An empty page after earlier pages leaves the list on screen. The no-data
                    // state appears only when no stone is loaded at all.
                    if (stones.size() <= 0) {
                        alvoRioRecycler.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                isLoaded = true;
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            isLoaded = true;
            e.printStackTrace();
            Toast.makeText(getContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            isLoaded = true;
            e.printStackTrace();
        }
    }

    /**
     * Asks for the next page while fewer stones are loaded than totalRecords: with 50 of 120
     * loaded, pageIndex goes from 0 to 1. The work is posted through handler with a 1 ms delay.
     * While a page is still loading it does nothing. Once everything is loaded, it only clears
     * the adapter's loading flag.
     */
    private void loadNextPage() {
        if (!this.isLoaded) {
            return;
        }
        if (stones.size() < totalRecords) {
            this.isLoaded = false;
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int nextPage = pageIndex + 1;
                    pageIndex = nextPage;
                    try {
                        filterJson.put("startPosition", startPosition);
                        filterJson.put("noOfRecords", pageSize);
                        fetchPage(pageIndex, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.setItems(stones);
                    adapter.setLoading(false);
                }
            }, 1L);
            return;
        }
        adapter.setLoading(false);
    }

    /**
     * Draws the summary from the current fields without changing them, shows the chip for any has*
     * flag already set, and writes the remaining weekly allowance. W0 calls it once, when every
     * value is still 0, so the screen starts from a zero state.
     */
    private void refreshTotals() {
        if (this.hasHoldStone) {
            this.topScrollView.setVisibility(View.VISIBLE);
            this.businessText.setVisibility(View.VISIBLE);
        }
        if (this.hasTwin) {
            this.topScrollView.setVisibility(View.VISIBLE);
            this.twinText.setVisibility(View.VISIBLE);
        }
        if (this.hasNewArrival) {
            this.topScrollView.setVisibility(View.VISIBLE);
            this.arrivalText.setVisibility(View.VISIBLE);
        }
        if (this.hasRevised) {
            this.topScrollView.setVisibility(View.VISIBLE);
            this.revisedText.setVisibility(View.VISIBLE);
        }
        if (this.hasInView) {
            this.topScrollView.setVisibility(View.VISIBLE);
            this.inViewText.setVisibility(View.GONE);
        }
        this.countText.setText(String.valueOf(this.selectedCount));
        if (Double.isNaN(this.totalWeight)) {
            this.totalCaratText.setText("0");
        } else {
            this.totalCaratText.setText(this.priceFormat.format(Math.abs(this.totalWeight)));
        }
        if (Double.isNaN(this.avgDiscount)) {
            this.totalDiscountText.setText("0");
        } else {
            this.totalDiscountText.setText(this.priceFormat.format(this.avgDiscount));
        }
        if (Double.isNaN(this.avgRapRate)) {
            this.totalRapRateText.setText("0");
        } else {
            this.totalRapRateText.setText(this.priceFormat.format(this.avgRapRate));
        }
        if (Double.isNaN(this.pricePerCarat)) {
            this.pricePerCaratText.setText("0");
        } else {
            this.pricePerCaratText.setText(this.priceFormat.format(Math.abs(this.pricePerCarat)));
        }
        if (Double.isNaN(this.totalAmount)) {
            this.totalAllText.setText("0");
        } else {
            this.totalAllText.setText(this.priceFormat.format(Math.abs(this.totalAmount)));
        }
        if (Double.isNaN(this.finalPayable)) {
            this.commonFAmountText.setText("$0");
        } else {
            this.commonFAmountText.setText("$" + String.format("%.2f", Double.valueOf(this.finalPayable)));
        }
        if (Double.isNaN(this.finalPercent)) {
            this.commonFPercentText.setText("0%");
        } else {
            this.commonFPercentText.setText(String.format("%.2f", Double.valueOf(this.finalPercent)) + "%");
        }
        this.oldPricePerCaratText.setText("0");
        this.oldTotalDiscountText.setText("0");
        this.oldPricePerCaratText.setVisibility(View.GONE);
        this.oldTotalDiscountText.setVisibility(View.GONE);
        this.displayTotalLayout.setVisibility(View.GONE);
        this.wvdTitleText.setText(this.context.getResources().getString(R.string.wvd));
        this.wvdTotalText.setText("$0");
        this.remainingTitleText.setText(this.context.getResources().getString(R.string.remainingToGet));
        this.remainingTotalText.setText("$0");
        this.totalPayableTitleText.setText(this.context.getResources().getString(R.string.finalPayable));
        this.totalPayableText.setText("$0");
        this.limitText.setText("" + (this.userLimit - this.usedCount));
    }

    /**
     * Clears the shared bidTerms and termNames, then refills them from the bid-terms response,
     * keeping only entries flagged for the bid screen. Names are de-duplicated in first-seen
     * order, so A, B, A becomes A, B. On error the message is logged and shown as a toast.
     */
    private void fetchBidTerms() {
        bidTerms.clear();
        this.termNames.clear();
        JsonApi.getJson(getActivity(), ApiUrls.getTermsUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                Logger.log("TAG", "getTermsBid onError: " + error);
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                // The anonymous TypeCapture subclass provides the generic response type that is
                // passed to fromJson.
                Type listType = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse<BidTermsData> data = (BaseModelAPIResponse) new Gson().fromJson(response, listType);
                if (data.getData() != null && data.getData().size() > 0) {
                    for (int i = 0; i < data.getData().size(); i++) {
                        if (data.getData().get(i).getWebIsBidScr()) {
                            bidTerms.add(data.getData().get(i));
                            termNames.add(data.getData().get(i).getWebTYPENAME());
                        }
                    }
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(termNames);
                    termNames.clear();
                    termNames.addAll(hashSet);
                }
            }
        });
    }

    /**
     * Replaces volume and discountRanges with new empty lists, then fills volume from the response
     * and builds the ranges. fetchWalletInfo starts right after this request is sent, not after
     * its response. A tier missing id, amount or discount throws JSONException, and the ranges are
     * then not built.
     */
    private void fetchVolumeDiscounts() {
        this.discountRanges = new ArrayList<>();
        this.volume = new ArrayList<>();
        String voldisc = ApiUrls.getAllVolumeDiscountUrl;
        JsonApi.getJson(getActivity(), voldisc, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getInt("status") == 200 && responseJson.has("data")) {
                        JSONArray data = responseJson.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject vdObj = data.getJSONObject(i);
                            VolumeDiscount discount = new VolumeDiscount();
                            discount.setId(vdObj.getString("id"));
                            discount.setAmount(vdObj.getDouble("amount"));
                            discount.setDiscount(vdObj.getDouble("discount"));
                            volume.add(discount);
                        }
                        buildDiscountRanges();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        fetchWalletInfo();
    }

    /**
     * Posts filterJson, with userId added, to SHORT_HOLD_LIST_URL. The URL is formatted with the
     * page number, the page size, the URL-encoded userId, and true for the current tab or false
     * for past. A successful response goes to parseStoneList; an error shows a toast and marks the
     * load finished. An exception while building the request is caught here and leaves isLoaded
     * unchanged.
     */
    private void fetchPage(int pageNo, boolean showProgress) {
        try {
            String url = this.currentTab
                    ? String.format(ApiUrls.getAllViewRequestByFilterUrl, Integer.valueOf(pageNo), Integer.valueOf(this.pageSize), Uri.encode(this.userId), Boolean.TRUE)
                    : String.format(ApiUrls.getAllViewRequestByFilterUrl, Integer.valueOf(pageNo), Integer.valueOf(this.pageSize), Uri.encode(this.userId), Boolean.FALSE);
            this.filterJson.put("userId", this.userId);
            JsonApi.postJsonChecked(getActivity(), url, this.filterJson, showProgress, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        parseStoneList(responseJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isLoaded = true;
                    }
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                    isLoaded = true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the viewing slots and opens a TimeSelectionDialog with the same-day, next-day and
     * upcoming texts, the request payload and the viewReq text. Missing slot fields are passed as
     * empty strings. A non-200 status shows the tryAgain toast. getActivity() is cast to AppCompatActivity
     * here, so it must be one.
     */
    private void showViewRequestSummary(final JSONObject param) {
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getInt("status") == 200) {
                        JSONObject data = responseJson.getJSONObject("data");
                        String sameDay = "";
                        if (data.has("sameDay") && !data.isNull("sameDay")) {
                            sameDay = data.getString("sameDay");
                        }
                        String nextDay = "";
                        if (data.has("nextDay") && !data.isNull("nextDay")) {
                            nextDay = data.getString("nextDay");
                        }
                        String upcoming = "";
                        if (data.has("upcoming") && !data.isNull("upcoming")) {
                            upcoming = data.getString("upcoming");
                        }
                        if (data.has("viewReq") && !data.isNull("viewReq")) {
                            viewRequestText = data.getString("viewReq");
                        }
                        TimeSelectionDialog dialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, param, viewRequestText, "");
                        dialog.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), dialog.getTag());
                    } else {
                        DialogHelper.showToast(getActivity(), getActivity().getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), "Json Error" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Non-cancelable confirm prompt reached from the lab warning. Confirm submits the given
     * payload unless it is null, and Cancel closes the prompt.
     */
    private void showConfirmDialog(final JSONObject confirmToCartJsonData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.doYouWantConfirmStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(this.context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmToCartJsonData != null) {
                    submitConfirm(confirmToCartJsonData);
                }
            }
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog diaShow = builder.create();
        diaShow.show();
        diaShow.getButton(-1).setTypeface(UiUtils.loadDefaultFont(this.context));
        diaShow.getButton(-2).setTypeface(UiUtils.loadDefaultFont(this.context));
    }

    /**
     * Asks the user to confirm ending every selected hold. End posts the payload through
     * endAllHolds, then closes the dialog.
     */
    private void showEndAllDialog(final JSONObject endHoldJsonData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.endAlvoRioTitleAll)));
        builder.setMessage(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.doYouWantEndStoneAll)));
        builder.setCancelable(false);
        builder.setPositiveButton(this.context.getResources().getString(R.string.end), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endAllHolds(endHoldJsonData);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog diaShow = builder.create();
        diaShow.show();
        diaShow.getButton(-1).setTypeface(UiUtils.loadDefaultFont(this.context));
        diaShow.getButton(-2).setTypeface(UiUtils.loadDefaultFont(this.context));
    }

    /**
     * Asks the user to confirm ending one hold, identified by its searchId. End calls endHold.
     */
    private void showEndHoldDialog(final String searchId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.endAlvoRioTitle)));
        builder.setMessage(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.doYouWantEndStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(this.context.getResources().getString(R.string.end), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endHold(searchId);
            }
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog diaShow = builder.create();
        diaShow.show();
        diaShow.getButton(-1).setTypeface(UiUtils.loadDefaultFont(this.context));
        diaShow.getButton(-2).setTypeface(UiUtils.loadDefaultFont(this.context));
    }

    /**
     * Confirm sends the cart payload only when it has at least one key. JSONObject.length() counts
     * keys, and the payload built in onClick contains userId.
     */
    private void showAddCartDialog(final JSONObject confirmToCartJsonData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmToCartJsonData != null && confirmToCartJsonData.length() > 0) {
                    addToCartRequest(confirmToCartJsonData);
                }
            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog diaShow = builder.create();
        diaShow.show();
        diaShow.getButton(-1).setTypeface(UiUtils.loadDefaultFont(getActivity()));
        diaShow.getButton(-2).setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }

    /**
     * Posts the cart payload. On status 200 it shows the message and starts a full reload; any
     * other status only shows the message.
     */
    private void addToCartRequest(JSONObject requestJson) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, requestJson, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        new AlvoRioLoadTask().execute(new Void[0]);
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(getActivity(), error);
            }
        });
    }

    /**
     * Posts the confirm payload. On status 200, a data value of false opens OfferDialogFragment
     * with the stored discount figures and resets the list. A true or missing data value opens the
     * confirmed-stone list through the activity. Any other status, or an error, shows the message.
     */
    private void submitConfirm(JSONObject confirmToCartJsonData) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveConfirmOrderUrl, confirmToCartJsonData, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (responseJson.has("data") && !responseJson.isNull("data")) {
                            if (!responseJson.getBoolean("data")) {
                                OfferDialogFragment fragment = new OfferDialogFragment(discountPercent, tierPercent, confirmTotal, confirmAmount);
                                fragment.show(getParentFragmentManager(), fragment.getTag());
                                clearListState();
                                return;
                            }
                            CartFragment stoneListFragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            stoneListFragment.setArguments(bundle);
                            ((MainActivity) context).openFragment(stoneListFragment, CartFragment.class.getName(), true);
                            return;
                        }
                        CartFragment stoneListFragment = new CartFragment(SearchType.ConfirmStone);
                        Bundle bundle = new Bundle();
                        bundle.putString("confirmed_stone", "true");
                        stoneListFragment.setArguments(bundle);
                        ((MainActivity) context).openFragment(stoneListFragment, CartFragment.class.getName(), true);
                        return;
                    }
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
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
     * Shows the server message before checking the status. Only status 200 starts the reload.
     */
    private void endAllHolds(JSONObject param) {
        String url = ApiUrls.endSelectedUrl;
        JsonApi.postJsonChecked(getActivity(), url, param, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    DialogHelper.showToast(getActivity(), message);
                    if (status == 200) {
                        new AlvoRioLoadTask().execute(new Void[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);
            }
        });
    }

    /**
     * Sends a PUT with an empty body to END_HOLD_URL followed by searchId. Status 200 reloads the
     * list.
     */
    private void endHold(String searchId) {
        JsonApi.putJson(getActivity(), ApiUrls.deleteViewRequestUrl + searchId, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    ToastUtils.showToast(context, message);
                    if (status == 200) {
                        new AlvoRioLoadTask().execute(new Void[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * Central selection step, called by the check-box broadcast and by the select-all loop.
     * Selecting adds the stone to selectedStones, adds a Discount to selectedDiscounts and adds
     * its figures to the running sums; deselecting subtracts the same figures. It then recomputes
     * the averages, redraws the summary, requests WVD figures while grossTotal is positive and
     * updates the select-all box.
     */
    private void selectStone(int pos, boolean isChecked) {
        boolean isAlreadyExists = false;
        // matches() treats the indexed stone's serial number as a regular expression. Identical
        // serials made only of plain characters match.
        for (int j = 0; j < selectedStones.size(); j++) {
            if (selectedStones.get(j).getSerialNo().matches(stones.get(pos).getSerialNo())) {
                isAlreadyExists = true;
            }
        }
        try {
            SearchResult stone = stones.get(pos);
            Double.parseDouble(stone.getRapRate());
            BidTermsData bidTermsData = this.selectedTerm;
            double termValue;
            // A missing term or term value counts as 0%, and then only the charge factor reduces
            // each total.
            if (bidTermsData != null) {
                if (bidTermsData.getSaleTYPEVALUE() != null) {
                    termValue = Double.parseDouble(this.selectedTerm.getSaleTYPEVALUE());
                } else {
                    termValue = 0.0d;
                }
            } else {
                termValue = 0.0d;
            }
            stone.setSelected(isChecked);
            // stones without a view request carry a 0.5% charge
            double viewCharge = 0.5d;
            // Deselecting subtracts each figure with the same formula used when selecting, so the
            // sums return to their earlier values. finalPayable and finalPercent are zeroed until
            // the next WVD response.
            if (!stone.isSelected()) {
                boolean flag = false;
                int key = -1;
                for (int index = 0; index < stones.size(); index++) {
                    for (int j = 0; j < selectedDiscounts.size(); j++) {
                        if (stone.getPktMasterId().equals(selectedDiscounts.get(j).getPktMasterId())) {
                            key = j;
                            flag = true;
                            break;
                        }
                        if (flag) {
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
                // A stone without a Discount entry was never counted, so nothing is subtracted.
                if (key >= 0) {
                    double wtValue = Double.parseDouble(stone.getWeight());
                    double totalValue = Double.parseDouble(stone.getTotal());
                    double rapRateValue = Double.parseDouble(stone.getRapRate());
                    double greaRapValue = Double.parseDouble(stone.getgRap());
                    double commonFPerValue = stone.isHasViewRequest() ? 0.0d : viewCharge;
                    double discountedGRap = (100.0d - Double.parseDouble(stone.getDisc())) / 100.0d * greaRapValue;
                    double chargeFactor = (100.0d - commonFPerValue) / 100.0d;
                    this.selectedStones.remove(stones.get(pos));
                    this.selectedCount--;
                    this.extraAmount -= discountedGRap * chargeFactor * wtValue;
                    this.totalWeight -= wtValue;
                    this.totalAmount -= totalValue;
                    this.totalRapRate -= rapRateValue;
                    this.totalGRapValue -= wtValue * greaRapValue;
                    this.grossTotal -= (100.0d - termValue) / 100.0d * totalValue * chargeFactor;
                    this.finalPayable = 0.0d;
                    this.finalPercent = 0.0d;
                    this.selectedDiscounts.remove(key);
                }
            } else if (!isAlreadyExists) {
                double discountAppliedWeight = Double.parseDouble(stone.getWeight());
                double discountAppliedTotal = Double.parseDouble(stone.getTotal());
                double discountAppliedRapRate = Double.parseDouble(stone.getRapRate());
                double discountAppliedGRap = Double.parseDouble(stone.getgRap());
                // Worked example with no view request (factor 0.995) and a 2% term. Weight 1.5,
                // total 6000, gRap 5000 and disc 20 give termTotal 0.98 × 6000 × 0.995 = 5850.6
                // and discountedAmount 0.8 × 5000 × 0.995 × 1.5 = 5970, and totalGRapValue grows
                // by 7500.
                double viewChargeFactor = (100.0d - (stone.isHasViewRequest() ? 0.0d : viewCharge)) / 100.0d;
                double termTotal = (100.0d - termValue) / 100.0d * discountAppliedTotal * viewChargeFactor;
                double discountedAmount = (100.0d - Double.parseDouble(stone.getDisc())) / 100.0d * discountAppliedGRap * viewChargeFactor * discountAppliedWeight;
                this.selectedStones.add(stones.get(pos));
                this.selectedCount++;
                this.extraAmount += discountedAmount;
                this.totalWeight += discountAppliedWeight;
                this.totalAmount += discountAppliedTotal;
                this.totalRapRate += discountAppliedRapRate;
                this.grossTotal += termTotal;
                this.totalGRapValue += discountAppliedWeight * discountAppliedGRap;
                // The Discount carries the fields the action buttons need later: media URLs, ids,
                // total, discount, the view-request flag, and the lab and hold flags.
                this.selectedDiscounts.add(new Discount(stone.getUserDiscount(), stone.isHasViewRequest(), stone.getTotal(), stone.getAlternateMp4Url(), stone.getStoneVideo(), stone.getImageUrl(), stone.getCertificateUrl(), stone.getStock(), stone.getSerialNo(), stone.getDisc(), stone.isAvailableInAddToCart(), stone.getSearchId(), stone.isAvailableInWishList(), stone.getPktMasterId(), stone.getCarat(), Double.parseDouble(stone.getgRap()), stone.isInLab(), stone.isHold()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception above, such as a price string that does not parse, is logged and leaves
        // the count and sums as they were. The summary below is still redrawn.
        this.avgRapRate = 0.0d;
        // With nothing selected, every sum is set to 0, so leftovers from repeated floating-point
        // subtraction do not stay in the labels.
        if (this.selectedCount <= 0) {
            this.displayTotalLayout.setVisibility(View.GONE);
            this.avgDiscount = 0.0d;
            this.pricePerCarat = 0.0d;
            this.totalWeight = 0.0d;
            this.extraAmount = 0.0d;
            this.totalGRapValue = 0.0d;
            this.totalAmount = 0.0d;
            this.totalRapRate = 0.0d;
            this.avgRapRate = 0.0d;
            this.grossTotal = 0.0d;
            this.finalPayable = 0.0d;
            this.finalPercent = 0.0d;
            this.checkbox.setChecked(false);
        } else {
            // avgDiscount = (1 − totalAmount / totalRapRate) × 100, avgRapRate = totalRapRate /
            // totalWeight, and pricePerCarat applies that discount to the average rap. A total of
            // 6000 against rap 8000 over 1.5 ct gives 25%, 5333.33 and 4000.
            double avgDiscountValue = (1.0d - (this.totalAmount / this.totalRapRate)) * 100.0d;
            this.avgDiscount = avgDiscountValue;
            this.avgRapRate = this.totalRapRate / this.totalWeight;
            this.pricePerCarat = this.avgRapRate * ((100.0d - avgDiscountValue) / 100.0d);
        }
        this.countText.setText(String.valueOf(this.selectedCount));
        if (Double.isNaN(this.totalWeight)) {
            this.totalCaratText.setText("0");
        } else {
            this.totalCaratText.setText(this.priceFormat.format(Math.abs(this.totalWeight)));
        }
        if (Double.isNaN(this.avgDiscount)) {
            this.totalDiscountText.setText("0");
        } else {
            this.totalDiscountText.setText(this.priceFormat.format(this.avgDiscount));
        }
        if (Double.isNaN(this.avgRapRate)) {
            this.totalRapRateText.setText("0");
        } else {
            this.totalRapRateText.setText(this.priceFormat.format(this.avgRapRate));
        }
        if (Double.isNaN(this.pricePerCarat)) {
            this.pricePerCaratText.setText("0");
        } else {
            this.pricePerCaratText.setText(this.priceFormat.format(Math.abs(this.pricePerCarat)));
        }
        TextView textView = this.totalAllText;
        if (Double.isNaN(this.totalAmount)) {
            textView.setText("0");
        } else {
            textView.setText(this.priceFormat.format(Math.abs(this.totalAmount)));
        }
        // A positive grossTotal starts fetchWvdBreakdown, whose response fills the payable labels.
        // Otherwise those labels show zero and the deduction is cleared.
        if (this.grossTotal > 0.0d) {
            fetchWvdBreakdown(this.grossTotal);
        } else {
            this.commonFAmountText.setText("$0");
            this.commonFPercentText.setText("0%");
            this.deductWvdPercent = 0.0d;
        }
        if (this.selectedStones.size() == 0) {
            this.checkbox.setChecked(false);
        }
        // When every loaded stone is selected, select-all is ticked. Otherwise the listener is
        // removed before the box is unchecked, so unchecking does not deselect every stone, and it
        // is installed again afterwards.
        if (this.selectedStones.size() == this.stones.size()) {
            this.checkbox.setChecked(true);
        } else {
            this.checkbox.setOnCheckedChangeListener(null);
            this.checkbox.setChecked(false);
            this.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (int i = 0; i < stones.size(); i++) {
                            stones.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        for (int i = 0; i < stones.size(); i++) {
                            stones.get(i).setSelected(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < stones.size(); i++) {
                        selectStone(i, isChecked);
                    }
                }
            });
        }
        for (int i = 0; i < this.selectedDiscounts.size(); i++) {
            this.selectedDiscounts.get(i).isHold();
        }
    }

    /**
     * One handler for every registered view. Most actions need at least one selected stone and a
     * connection. Cart, wishlist, confirm and add show the lab warning first when a selected stone
     * is in the lab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Builds userId plus one pktMasterId object per selected stone. A lab stone shows the
            // warning prompt; otherwise the wishlist dialog receives the selected discounts and
            // userId.
            case R.id.wishlist:
                if (!DialogHelper.isNetworkAvailable(getActivity())) {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.connection_off));
                    return;
                } else if (this.selectedDiscounts.size() > 0) {
                    JSONObject wishlistJsonData = new JSONObject();
                    try {
                        wishlistJsonData.put("userId", this.userId);
                        JSONArray array = new JSONArray();
                        boolean isLab = false;
                        for (int j = 0; j < this.selectedDiscounts.size(); j++) {
                            if (this.selectedDiscounts.get(j).isInLab()) {
                                isLab = true;
                            }
                            JSONObject stoneJson = new JSONObject();
                            stoneJson.put("pktMasterId", this.selectedDiscounts.get(j).getPktMasterId());
                            array.put(stoneJson);
                        }
                        if (array.length() > 0) {
                            wishlistJsonData.put("listOfJsonObject", array);
                        }
                        if (isLab) {
                            addToCartPrompt("addToWishList", wishlistJsonData);
                            return;
                        } else {
                            DialogHelper.showWishListDialog(getActivity(), this.selectedDiscounts, this.userId);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                    return;
                }
            // Scans the selection for a lab stone. If one is found the warning prompt opens with
            // an empty payload; otherwise the confirm-stone dialog builds its own payload.
            case R.id.txtConfirmFromCart:
                if (this.selectedDiscounts.size() <= 0) {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                    return;
                }
                boolean labFound = false;
                int index = 0;
                while (true) {
                    if (index >= this.selectedDiscounts.size()) {
                        break;
                    } else if (this.selectedDiscounts.get(index).isInLab()) {
                        labFound = true;
                        break;
                    } else {
                        index++;
                    }
                }
                if (labFound) {
                    addToCartPrompt("addToConfirm", new JSONObject());
                    return;
                } else {
                    showConfirmStoneDialog();
                    return;
                }
            // The tooltip opens only when volume ranges have loaded, so before then the tap does
            // nothing.
            case R.id.imgWVDInfo:
                if (this.discountRanges.size() > 0) {
                    showVolumeTooltip(this.wvdInfoImage);
                }
                return;
            // Shows the WVD breakdown. eligible = gross × wvdPercent / 100, and additional is the
            // rest of wvdAmount. Gross 5850.6 with a 2% slab and wvdAmount 150 gives eligible
            // 117.01 and additional 32.99. A gross of 0 zeroes every figure first, so the popup
            // shows zeros.
            case R.id.imgWvdBrekOut: {
                double gross = this.grossTotal;
                if (gross == 0.0d) {
                    this.deductWvdPercent = 0.0d;
                    this.wvdPercent = 0.0d;
                    this.wvdAmount = 0.0d;
                    this.remainingAmount = 0.0d;
                    this.remainingPercent = 0.0d;
                    this.totalConfirmAmount = 0.0d;
                }
                double temp = gross * (this.wvdPercent / 100.0d);
                double extra = this.wvdAmount - Math.abs(temp);
                String message = context.getResources().getString(R.string.wvdBreakOut) + "\n";
                String totConfStr = "\n" + context.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", Double.valueOf(this.totalConfirmAmount));
                String wvdSlabStr = "\n" + context.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", Double.valueOf(this.wvdPercent)) + "%";
                String eligableWVDstr = "\n" + context.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", Double.valueOf(temp));
                String additionalWVDstr = "\n" + context.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Double.valueOf(Math.abs(extra)));
                // The total WVD is added as the raw double, e.g. "150.0", without two-decimal
                // formatting. The eligible percentage uses four decimals.
                String totalWVDstr = "\n" + context.getResources().getString(R.string.totalWvd) + " $" + this.wvdAmount;
                String eligibleWVDStr = "\n" + context.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", Double.valueOf(this.deductWvdPercent)) + "%";
                String text = message + totConfStr + wvdSlabStr + eligableWVDstr + additionalWVDstr + totalWVDstr + eligibleWVDStr;
                this.wvdPopup = new PopupDialog.Builder(this.context).anchor(this.wvdBreakOutImage).text(text).gravity(48).setArrowVisible(true).setDismissOnOutsideTouch(false).build();
                this.wvdPopup.show();
                return;
            }
            case R.id.imglockTerm: {
                PopupDialog lockPopup = new PopupDialog.Builder(this.context).anchor(this.lockTermImage).text(this.context.getResources().getString(R.string.termLockMsg)).gravity(48).setArrowVisible(true).setDismissOnOutsideTouch(false).build();
                lockPopup.show();
                return;
            }
            // Needs a non-empty selection. It puts each selected stone's searchId into
            // listOfStrings, adds a fixed otherData text, and asks for confirmation before
            // anything is sent.
            case R.id.txtEnd:
                if (this.selectedDiscounts.size() <= 0) {
                    return;
                }
                try {
                    List<String> serialNoList = new ArrayList<>();
                    for (int i = 0; i < this.selectedStones.size(); i++) {
                        serialNoList.add(this.selectedStones.get(i).getSearchId());
                    }
                    JSONObject endHoldJsonData = new JSONObject();
                    endHoldJsonData.put("listOfStrings", new JSONArray(serialNoList));
                    endHoldJsonData.put("otherData", "Weak Inclusion");
                    showEndAllDialog(endHoldJsonData);
                    return;
                } catch (Exception e) {
                    return;
                }
            // Switches to the past tab. It clears every filter flag and replaces filterJson, swaps
            // the indicators, updates the adapter, reloads through AlvoRioLoadTask and refreshes
            // the counts and buttons.
            case R.id.pastLayout: {
                this.currentTab = false;
                this.newArrivalFilterOn = false;
                this.revisedFilterOn = false;
                this.twinFilterOn = false;
                this.businessFilterOn = false;
                // The new object drops every filter key and userId. fetchPage adds userId back
                // before it posts.
                this.filterJson = new JSONObject();
                this.currentView.setVisibility(View.GONE);
                this.pastView.setVisibility(View.VISIBLE);
                SearchResultAdapter3 searchResultAdapter3 = this.adapter;
                if (searchResultAdapter3 != null) {
                    searchResultAdapter3.setShowTimer(this.currentTab);
                }
                new AlvoRioLoadTask().execute(new Void[0]);
                fetchHoldCounts();
                updateTabButtons(this.currentTab);
                return;
            }
            // Same steps as the past tab, for the current tab. It also shows the shimmer while the
            // reload runs.
            case R.id.currentLayout: {
                this.newArrivalFilterOn = false;
                this.revisedFilterOn = false;
                this.twinFilterOn = false;
                this.businessFilterOn = false;
                this.currentTab = true;
                this.filterJson = new JSONObject();
                this.shimmerLayout.setVisibility(View.VISIBLE);
                this.shimmerLayout.startShimmer();
                this.currentView.setVisibility(View.VISIBLE);
                this.pastView.setVisibility(View.GONE);
                SearchResultAdapter3 searchResultAdapter32 = this.adapter;
                if (searchResultAdapter32 != null) {
                    searchResultAdapter32.setShowTimer(this.currentTab);
                }
                new AlvoRioLoadTask().execute(new Void[0]);
                fetchHoldCounts();
                updateTabButtons(this.currentTab);
                return;
            }
            // Filter chips work the same way. Each clears the other flags, then toggles its own.
            // Turning one on empties the list, sets a new layout manager, puts its key into
            // filterJson, removes the others and reloads through reloadList. Turning it off calls
            // clearFilters.
            case R.id.txtTwin:
                this.newArrivalFilterOn = false;
                this.revisedFilterOn = false;
                this.businessFilterOn = false;
                this.inViewFilterOn = false;
                if (!this.twinFilterOn) {
                    this.twinFilterOn = true;
                    this.stones.clear();
                    this.filterCache.clear();
                    this.alvoRioRecycler.getRecycledViewPool().clear();
                    this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                    try {
                        this.filterJson.remove("isRevisedPriceFilter");
                        this.filterJson.remove("isNewArrivalFilter");
                        this.filterJson.remove("isAvailableOnly");
                        this.filterJson.put("isTwinStoneFilter", true);
                        this.filterJson.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadList();
                    return;
                }
                this.twinFilterOn = false;
                this.stones.clear();
                this.filterCache.clear();
                this.alvoRioRecycler.getRecycledViewPool().clear();
                this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                // Turning a chip off removes every filter key and reloads through clearListState.
                clearFilters();
                return;
            case R.id.txtArrival:
                this.revisedFilterOn = false;
                this.businessFilterOn = false;
                this.twinFilterOn = false;
                this.inViewFilterOn = false;
                if (!this.newArrivalFilterOn) {
                    this.newArrivalFilterOn = true;
                    this.stones.clear();
                    this.filterCache.clear();
                    this.alvoRioRecycler.getRecycledViewPool().clear();
                    this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                    try {
                        this.filterJson.put("isNewArrivalFilter", true);
                        this.filterJson.remove("isRevisedPriceFilter");
                        this.filterJson.remove("isAvailableOnly");
                        this.filterJson.remove("isTwinStoneFilter");
                        this.filterJson.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadList();
                    return;
                }
                this.stones.clear();
                this.newArrivalFilterOn = false;
                clearFilters();
                return;
            case R.id.txtRevised:
                this.businessFilterOn = false;
                this.newArrivalFilterOn = false;
                this.twinFilterOn = false;
                this.inViewFilterOn = false;
                if (!this.revisedFilterOn) {
                    this.revisedFilterOn = true;
                    this.stones.clear();
                    this.filterCache.clear();
                    this.alvoRioRecycler.getRecycledViewPool().clear();
                    this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                    try {
                        this.filterJson.put("isRevisedPriceFilter", true);
                        this.filterJson.remove("isNewArrivalFilter");
                        this.filterJson.remove("isAvailableOnly");
                        this.filterJson.remove("isTwinStoneFilter");
                        this.filterJson.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadList();
                    return;
                }
                this.revisedFilterOn = false;
                this.stones.clear();
                this.filterCache.clear();
                this.alvoRioRecycler.getRecycledViewPool().clear();
                this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                clearFilters();
                return;
            case R.id.txtBusiness:
                this.newArrivalFilterOn = false;
                this.revisedFilterOn = false;
                this.twinFilterOn = false;
                this.inViewFilterOn = false;
                if (!this.businessFilterOn) {
                    this.businessFilterOn = true;
                    this.stones.clear();
                    this.filterCache.clear();
                    this.alvoRioRecycler.getRecycledViewPool().clear();
                    this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                    try {
                        this.filterJson.remove("isRevisedPriceFilter");
                        this.filterJson.remove("isNewArrivalFilter");
                        // The business chip sends isAvailableOnly as false, unlike the other
                        // chips, which send true for their own key.
                        this.filterJson.put("isAvailableOnly", false);
                        this.filterJson.remove("isTwinStoneFilter");
                        this.filterJson.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadList();
                    return;
                }
                this.businessFilterOn = false;
                this.stones.clear();
                this.filterCache.clear();
                this.alvoRioRecycler.getRecycledViewPool().clear();
                this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                clearFilters();
                return;
            case R.id.txtisInView:
                this.newArrivalFilterOn = false;
                this.revisedFilterOn = false;
                this.businessFilterOn = false;
                this.twinFilterOn = false;
                if (!this.inViewFilterOn) {
                    this.inViewFilterOn = true;
                    this.stones.clear();
                    this.filterCache.clear();
                    this.alvoRioRecycler.getRecycledViewPool().clear();
                    this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                    this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                    try {
                        this.filterJson.remove("isRevisedPriceFilter");
                        this.filterJson.remove("isNewArrivalFilter");
                        this.filterJson.remove("isAvailableOnly");
                        this.filterJson.remove("isTwinStoneFilter");
                        this.filterJson.put("isInViewFilter", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadList();
                    return;
                }
                this.inViewFilterOn = false;
                this.stones.clear();
                this.filterCache.clear();
                this.alvoRioRecycler.getRecycledViewPool().clear();
                this.layoutManager = new LinearLayoutManager(AppContextHolder.appContext);
                this.alvoRioRecycler.setLayoutManager(this.layoutManager);
                clearFilters();
                return;
            // Discount breakout. blind-adjusted = (totalGRapValue − extraAmount) / totalGRapValue
            // × 100. With extraAmount 5970 and totalGRapValue 7500 that is 20.40%. With nothing
            // selected, 0 / 0 is NaN and is shown as 0.
            case R.id.txtTitleTotalDiscount: {
                BidTermsData term = this.selectedTerm;
                double saleTypeValue = term != null && term.getSaleTYPEVALUE() != null
                        ? Double.parseDouble(this.selectedTerm.getSaleTYPEVALUE()) : 0.0d;
                double actualDisc = Double.parseDouble(this.shortFormat.format(this.extraAmount));
                double gRapTotal = this.totalGRapValue;
                double blindAdjusted = (gRapTotal - actualDisc) / gRapTotal * 100.0d;
                double blindAdjustedDisc = Double.isNaN(blindAdjusted) ? 0.0d : blindAdjusted;
                String wheelStr = context.getResources().getString(R.string.discountBreakout) + "\n";
                String avrgRStr = "\n" + context.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", Double.valueOf(this.avgRapRate));
                String discStr = "\n" + context.getResources().getString(R.string.discTitle) + String.format("%.2f", Double.valueOf(this.avgDiscount)) + "%";
                String blindAdjustedStr = "\n" + context.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", Double.valueOf(blindAdjustedDisc)) + "%";
                String termsBenefitsStr = "\n" + context.getResources().getString(R.string.termsBenifit) + String.format("%.2f", Double.valueOf(saleTypeValue)) + "%";
                String wvdStr = "\n" + context.getResources().getString(R.string.wvdTitle) + this.deductWvdPercent + "%";
                String finalPer = "\n" + context.getResources().getString(R.string.fPerTitle) + String.format("%.2f", Double.valueOf(this.finalPercent)) + "%";
                String text = wheelStr + avrgRStr + discStr + blindAdjustedStr + termsBenefitsStr + wvdStr + finalPer;
                this.discountPopup = new PopupDialog.Builder(this.context).anchor(this.totalDiscountTitle).text(text).gravity(48).setArrowVisible(true).setDismissOnOutsideTouch(false).build();
                this.discountPopup.show();
                return;
            }
            // Shows the saved term's sale type under a heading. Before a term is known, the tap
            // does nothing.
            case R.id.txtSelectedTermView:
                if (this.selectedTerm != null) {
                    String termStr = context.getResources().getString(R.string.yourSelectedTerm) + "\n" + this.selectedTerm.getSaleTYPE();
                    this.selectedTermPopup = new PopupDialog.Builder(this.context).anchor(view).text(termStr).gravity(48).setArrowVisible(true).setDismissOnOutsideTouch(false).build();
                    this.selectedTermPopup.show();
                }
                return;
            case R.id.imgEditTermbottom:
                showTermList();
                return;
            // Collects the pktMasterIds and serial numbers of the selection. The QC event is
            // logged with the serials before the confirmation dialog opens, so the log entry is
            // written whether or not the user confirms.
            case R.id.imgqc:
                if (this.selectedDiscounts.size() > 0) {
                    JSONObject qcJsonData = new JSONObject();
                    try {
                        qcJsonData.put("userId", this.userId);
                        JSONArray array = new JSONArray();
                        JSONArray serialNumbers = new JSONArray();
                        for (int j = 0; j < this.selectedDiscounts.size(); j++) {
                            JSONObject stoneJson = new JSONObject();
                            stoneJson.put("pktMasterId", this.selectedDiscounts.get(j).getPktMasterId());
                            serialNumbers.put(this.selectedDiscounts.get(j).getSerialNo());
                            array.put(stoneJson);
                        }
                        logQcEvent("StoneID :" + serialNumbers + "  Added in QC check");
                        if (array.length() > 0) {
                            qcJsonData.put("listOfJsonObject", array);
                            DialogHelper.confirmQualityCheck(getActivity(), qcJsonData);
                            return;
                        }
                        DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                    return;
                }
            // Opens the more-options menu. Download allows at most five selected stones; export
            // sends their pktMasterIds as listOfStrings. Both need a connection and a selection.
            case R.id.imgMore: {
                PopupMenu popupMenu = new PopupMenu(getActivity(), this.moreImage);
                popupMenu.getMenuInflater().inflate(R.menu.more_option_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item_menu) {
                        switch (item_menu.getItemId()) {
                            case R.id.action_vid_download:
                                if (!DialogHelper.isNetworkAvailable(getActivity())) {
                                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.connection_off));
                                } else if (selectedDiscounts.size() > 0) {
                                    if (selectedDiscounts.size() > 5) {
                                        DialogHelper.showToast(getActivity(), getActivity().getString(R.string.maxsizeVideo));
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(getActivity());
                                        if (!permissionHelper.hasAllPermissions()) {
                                            permissionHelper.setActivity(getActivity());
                                            permissionHelper.checkAndRequestPermissions();
                                        } else {
                                            showDownloadDialog();
                                        }
                                    } else {
                                        showDownloadDialog();
                                    }
                                } else {
                                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                                }
                                // Returning false leaves the menu click unconsumed, for every
                                // item.
                                return false;
                            case R.id.action_excel:
                                if (!DialogHelper.isNetworkAvailable(getActivity())) {
                                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.connection_off));
                                } else if (selectedDiscounts.size() > 0) {
                                    JSONObject requestJson = new JSONObject();
                                    try {
                                        requestJson.put("userId", userId);
                                        JSONArray array = new JSONArray();
                                        for (int i = 0; i < selectedDiscounts.size(); i++) {
                                            array.put(selectedDiscounts.get(i).getPktMasterId());
                                        }
                                        if (array.length() > 0) {
                                            requestJson.put("listOfStrings", array);
                                        }
                                        DialogHelper.postWithJsonErrorToast(getActivity(), requestJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                                }
                                return false;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
                return;
            }
            case R.id.imgShippingSummary:
                showShippingTooltip(view);
                return;
            // A lab stone opens the warning prompt. Otherwise a OfferDiscountFragment2 is built from the
            // selected discounts, their count and BidType2.alvorio, placed with content_frame in
            // a transaction, and the activity switches to back-arrow mode.
            case R.id.add:
                if (!DialogHelper.isNetworkAvailable(getActivity())) {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.connection_off));
                    return;
                } else if (this.selectedDiscounts.size() > 0) {
                    boolean isLab = false;
                    int i = 0;
                    while (true) {
                        if (i >= this.selectedDiscounts.size()) {
                            break;
                        } else if (this.selectedDiscounts.get(i).isInLab()) {
                            isLab = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (isLab) {
                        addToCartPrompt("offerSend", new JSONObject());
                        return;
                    }
                    String name = OfferDiscountFragment2.class.getName();
                    FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                    ft.add(R.id.content_frame, new OfferDiscountFragment2(false, this.selectedDiscounts, this.selectedDiscounts.size(), false, BidType2.alvorio));
                    ft.addToBackStack(name);
                    ft.commit();
                    ((MainActivity) getActivity()).setBackArrowMode(true);
                    return;
                } else {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                    return;
                }
            // Builds userId plus one pktMasterId object per selected stone. A lab stone opens the
            // warning prompt with this payload; otherwise the add-to-cart confirmation opens.
            case R.id.cart:
                if (!DialogHelper.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    return;
                } else if (this.selectedDiscounts.size() > 0) {
                    JSONObject cartJsonData = new JSONObject();
                    try {
                        cartJsonData.put("userId", this.userId);
                        JSONArray array = new JSONArray();
                        boolean isLab = false;
                        for (int j = 0; j < this.selectedDiscounts.size(); j++) {
                            if (this.selectedDiscounts.get(j).isInLab()) {
                                isLab = true;
                            }
                            JSONObject stoneJson = new JSONObject();
                            stoneJson.put("pktMasterId", this.selectedDiscounts.get(j).getPktMasterId());
                            array.put(stoneJson);
                        }
                        if (array.length() > 0) {
                            cartJsonData.put("listOfJsonObject", array);
                        }
                        if (isLab) {
                            addToCartPrompt("addToCart", cartJsonData);
                            return;
                        } else {
                            showAddCartDialog(cartJsonData);
                            return;
                        }
                    } catch (JSONException e10) {
                        e10.printStackTrace();
                        return;
                    }
                } else {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                    return;
                }
            // Builds the same payload shape as the cart. A lab stone shows the lab alert;
            // otherwise the viewing-slot picker opens.
            case R.id.imgViewRequest:
                if (!DialogHelper.isNetworkAvailable(getActivity())) {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.connection_off));
                    return;
                } else if (this.selectedDiscounts.size() > 0) {
                    JSONObject viewJsonData = new JSONObject();
                    try {
                        viewJsonData.put("userId", this.userId);
                        JSONArray array = new JSONArray();
                        boolean isLab = false;
                        for (int j = 0; j < this.selectedDiscounts.size(); j++) {
                            if (this.selectedDiscounts.get(j).isInLab()) {
                                isLab = true;
                            }
                            JSONObject stoneJson = new JSONObject();
                            stoneJson.put("pktMasterId", this.selectedDiscounts.get(j).getPktMasterId());
                            array.put(stoneJson);
                        }
                        if (array.length() > 0) {
                            viewJsonData.put("listOfJsonObject", array);
                        }
                        if (isLab) {
                            showViewRequestAlert(viewJsonData);
                            return;
                        } else {
                            showViewRequestSummary(viewJsonData);
                            return;
                        }
                    } catch (JSONException e11) {
                        e11.printStackTrace();
                        return;
                    }
                } else {
                    DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
                    return;
                }
            default:
                return;
        }
    }

    // Drops every list filter and reloads the unfiltered list
    private void clearFilters() {
        this.filterJson.remove("isNewArrivalFilter");
        this.filterJson.remove("isRevisedPriceFilter");
        this.filterJson.remove("isAvailableOnly");
        this.filterJson.remove("isTwinStoneFilter");
        this.filterJson.remove("isInViewFilter");
        // clearListState then requests page 0 with the body that no longer has any filter key.
        clearListState();
    }

    /**
     * On Confirm, builds and submits the confirm payload for the selection. On the past tab, a
     * held stone blocks it with err_hold_stone, and an empty selection shows select_one_stone.
     */
    private void showConfirmStoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.doYouWantConfirmStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedDiscounts.size() > 0) {
                    boolean isHold = false;
                    if (!currentTab) {
                        for (int j = 0; j < selectedDiscounts.size(); j++) {
                            if (selectedDiscounts.get(j).isHold()) {
                                isHold = true;
                                break;
                            }
                        }
                    }
                    if (!isHold) {
                        JSONObject confirmToCartJsonData = new JSONObject();
                        try {
                            confirmToCartJsonData.put("userId", userId);
                            // useTotalFlag false sends confirmTotal with flag true; otherwise flag
                            // is false and no total is sent. "from" is "sh" only on the current
                            // tab.
                            if (!useTotalFlag) {
                                confirmToCartJsonData.put("total", confirmTotal);
                                confirmToCartJsonData.put("flag", true);
                            } else {
                                confirmToCartJsonData.put("flag", false);
                            }
                            confirmToCartJsonData.put("percent", discountPercent);
                            confirmToCartJsonData.put("doubleValue", doubleValue);
                            if (currentTab) {
                                confirmToCartJsonData.put("from", "sh");
                            }
                            boolean isLab = false;
                            JSONArray listOfJsonObject = new JSONArray();
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    isLab = true;
                                }
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                jsonObject.put("discount", selectedDiscounts.get(i).getDiscount());
                                listOfJsonObject.put(jsonObject);
                            }
                            if (listOfJsonObject.length() > 0) {
                                confirmToCartJsonData.put("listOfJsonObject", listOfJsonObject);
                            }
                            // The payload is encrypted into encData for the direct submit. The lab
                            // path passes the plain payload to the warning prompt, which submits
                            // it through showConfirmDialog.
                            String data = UiUtils.encryptAes(confirmToCartJsonData.toString());
                            JSONObject cartJsonObject = new JSONObject();
                            try {
                                cartJsonObject.put("encData", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isLab) {
                                addToCartPrompt("addToConfirm", confirmToCartJsonData);
                                return;
                            } else {
                                submitConfirm(cartJsonObject);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.err_hold_stone));
                        return;
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.select_one_stone));
                }
            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog diaShow = builder.create();
        diaShow.show();
        diaShow.getButton(-1).setTypeface(UiUtils.loadDefaultFont(getActivity()));
        diaShow.getButton(-2).setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }

    /**
     * Rebuilds grossTotal from the selected discounts with a new term percentage: each total ×
     * (100 − avgDisc) / 100 × the charge factor. A total of 6000 at 2% without a view request
     * gives 5850.6, the same as selectStone. A positive result is sent for WVD figures; otherwise
     * the payable labels show zero.
     */
    private void applyDiscount(double avgDisc) {
        this.grossTotal = 0.0d;
        for (int i = 0; i < this.selectedDiscounts.size(); i++) {
            double extraVal = this.selectedDiscounts.get(i).isHasViewRequest() ? 0.0d : 0.5d;
            double discounted = Double.valueOf(this.selectedDiscounts.get(i).getTotal()) * ((100.0d - avgDisc) / 100.0d) * ((100.0d - extraVal) / 100.0d);
            this.grossTotal += discounted;
        }
        double total = this.grossTotal;
        if (total > 0.0d) {
            fetchWvdBreakdown(total);
            return;
        }
        this.commonFAmountText.setText("$0");
        this.commonFPercentText.setText("0%");
        this.deductWvdPercent = 0.0d;
    }

    /**
     * Redraws the title and the active tab's count from totalRecords and sets the end button, then
     * resets through clearListState. A rotation therefore drops the selection and reloads page 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.alvoRio));
        if (this.currentTab) {
            this.currentText.setText(context.getResources().getString(R.string.current) + "(" + totalRecords + ")");
            this.endButton.setVisibility(View.VISIBLE);
        } else {
            this.pastText.setText(context.getResources().getString(R.string.past) + "(" + totalRecords + ")");
            this.endButton.setVisibility(View.GONE);
        }
        clearListState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
