package app.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import app.adapter.OfferDiscAdapter;
import app.callback.ResponseCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.session.SessionManager;
import app.model.BidType2;
import app.model.SearchType;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import app.util.Logger;
import app.util.PaginationListener;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.lang.reflect.Type;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every toolbar icon, term control and tab by view id, and
 * setClickListeners registers this fragment on each of those views. A new clickable view therefore
 * needs both a registration there and a case in onClick. Most state lives in package-private
 * fields that resetList and RefreshTask zero together, so a new total or flag has to be cleared in
 * both places to stay consistent after a reload.
 */
public class OfferDiscountFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the list of bid-screen terms is shared by every instance of this fragment.
     * loadTerms clears and refills it. showBidTerms and applyTerm look terms up in it by name and
     * by days.
     */
    public static List<BidTermsData> bidTerms = new ArrayList<>();
    ImageView cartIcon;
    ImageView alvoRioIcon;
    ImageView viewRequestIcon;
    ImageView wishlistIcon;
    ImageView deleteIcon;
    ImageView moreIcon;
    ImageView qcIcon;
    ImageView breakOutIcon;
    TextView selectedTermView;
    PopupDialog breakOutDialog;
    PopupDialog termDialog, tooltipDialog;
    ImageView editTermIcon;
    ImageView lockTermIcon;
    RelativeLayout topBarLayout;
    LinearLayout topLayout;
    ImageView backButton;
    MainActivity mainActivity;
    RecyclerView recyclerView;
    TextView title;
    TextView titleNo;
    TextView countText;
    TextView totalCaratText;
    TextView totalDiscountText;
    TextView pricePerCarat;
    TextView totalAll;
    TextView commonTitleFPer;
    TextView commonFPer;
    TextView commonTitleFAmount;
    TextView commonFAmount;
    TextView titleTotalDiscount;
    TextView oldTotalDiscount;
    TextView oldPricePerCarat;
    TextView totalAllNew;
    LinearLayout offerRecvLayout;
    LinearLayout offerSentLayout;
    LinearLayout displayTotalLayout;
    LinearLayout displayTotal1Layout;
    LinearLayout displayTotalNewLayout;
    LinearLayout numberLayout;
    LinearLayout holdBottomLayout;
    RelativeLayout holdMainLayout;
    TextView offerSentText;
    TextView offerRecvText;

    /**
     * Chooses the tab: true loads sent offers, false received ones. It picks the URL variant in
     * loadStones, the adapter's edit mode and whether the delete icon shows. It also decides which
     * per-stone discount updateSelection feeds into the term formula.
     */
    public boolean isOfferSent = true;
    public boolean isDefaultSort = true;
    /**
     * The *On flags record that at least one loaded row had the matching property (isHold,
     * isNewArrival, isRevised, isInViewing, twinNoSoftware, isEbid). parseStones sets them while
     * showing the matching legend tab. setupView reads them to restore the tabs when the view is
     * rebuilt, and resetList and RefreshTask clear most of them.
     */
    public boolean holdFilterOn = false;
    public boolean newArrivalOn = false;
    public boolean revisedOn = false;
    public boolean inViewOn = false;
    public boolean twinOn = false;
    public boolean ebidOn = false;
    /**
     * The *Filter flags say which legend filter the user has turned on. Each legend click clears
     * some of the other flags before toggling its own, and the sent/received tabs clear all six.
     * While any is true, loadOfferCounts and parseStones show the filtered total on the active
     * tab.
     */
    public boolean arrivalFilter = false;
    public boolean revisedFilter = false;
    public boolean inViewFilter = false;
    public boolean twinFilter = false;
    public boolean businessFilter = false;
    public boolean activeBidFilter = false;
    DownloadManager downloadManager;
    long downloadId;
    String userId = "";
    String viewRequestId = "";
    TextView inViewTab;
    TextView businessTab;
    TextView twinTab;
    TextView arrivalTab;
    TextView revisedTab;
    TextView activeBidTab;
    TextView noDataText;
    /**
     * updateSelection sets it to the size discounts had before that call rebuilt it. resetList and
     * RefreshTask zero it, and RefreshTask prints it as the selected count.
     */
    int discountCount = 0;

    double discountSum = 0.0;

    double totalDiscount = 0.0;

    HorizontalScrollView legendScroll;
    TextView offerDiscUser;
    /**
     * parseStones writes each row's userDiscount here while reading a page and zeroes it at the
     * end. updateSelection then sets it to the last selected stone's user discount, which
     * offerDiscUser shows.
     */
    double offerDiscount;

    /**
     * Cleared when a load starts (loadNextPage, resetList, RefreshTask). parseStones sets it again
     * once a response has been handled, including empty pages, non-200 statuses and bodies that
     * fail to parse. A network error in loadStones leaves it as it was.
     */
    public boolean loadDone = false;

    ShimmerFrameLayout shimmerLayout;
    LoadingIndicator appPreferences;
    SessionManager userSession;

    View offerSentView;
    View offerRecvView;
    OfferDiscAdapter stoneAdapter;

    LinearLayoutManager layoutManager;
    public SearchType pageType;
    public SearchType initialPageType;
    Handler handler;
    CheckBox allStoneCheck;
    /**
     * The user's current term. loadBidTerm rebuilds it from the server, and applyTerm replaces it
     * when the picked name and days match an entry of bidTerms. updateSelection applies the term
     * discount only while this and its sale type value are non-null.
     */
    private BidTermsData selectedTerm;
    /**
     * Distinct names of bid-screen terms, in the order the server sent them. loadTerms fills it
     * and showTermsDialog lists it.
     */
    private List<String> termNames = new ArrayList<>();

    DecimalFormat measureFormat = new DecimalFormat("#.##");
    /**
     * US symbols keep '.' as the decimal separator, whatever the device locale. Strings built with
     * this format (gRap, disc, total, weight) can therefore be read back with Double.parseDouble
     * in updateSelection. The pattern has no grouping, so 12345.6 becomes "12345.60".
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    DecimalFormat caratFormat = new DecimalFormat("#.##");

    /**
     * All rows loaded so far for the current tab and filter, page after page. The adapter is given
     * this list, and positions from the selection broadcast index into it.
     */
    List<SearchResult> stones = new ArrayList<>();

    /**
     * Empty constructor for framework recreation. onCreate then reads pageType back from the
     * "search_type" argument when arguments were set.
     */
    public OfferDiscountFragment() {
    }

    /**
     * The search type is stored twice, and in the arguments for a recreated fragment. pageType can
     * be changed later, while initialPageType keeps the value the fragment was built with.
     */
    public OfferDiscountFragment(SearchType searchType) {
        this.pageType = searchType;
        this.initialPageType = searchType;
        Bundle args = new Bundle();
        args.putSerializable("search_type", searchType);
        setArguments(args);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_offer_disc, viewGroup, false);
    }

    /**
     * JSON body that loadStones posts. Legend clicks add or remove their filter keys, loadStones
     * puts userId on every call, and the sent/received tabs replace it with an empty object.
     */
    JSONObject filterParams = new JSONObject();
    /**
     * Running id given to each parsed row. It continues across pages (1, 2, 3…) until resetList or
     * RefreshTask sets it back to 0.
     */
    int idCounter = 0;
    int holdTotal = 0;
    int holdIndex = 0;

    double lastViewFee;

    double totalCarat = 0.0;
    double avgPricePerCarat = 0.0;
    double totalAmount = 0.0;
    /**
     * Discount-adjusted amount of the current selection. updateSelection sets it to the term- and
     * location-adjusted rap amount; applyDiscountPct sets it to the term-adjusted total price. The
     * footer treats 0 or less as no discount, and the break-out popup zeroes its wvd figures when
     * this is 0.
     */
    double discountBase = 0.0;
    double discountAmount = 0.0;
    double discountPercent = 0.0;
    double extraAmount = 0.0;
    double pendingDiscount = 0.0, pendingTotal = 0.0;
    double wvdPercent = 0.0;
    double wvdSlabPercent = 0.0;
    double wvdAmountTotal = 0.0;
    double wvdExtraAmount = 0.0;
    double wvdSlabAmount = 0.0;
    double totalConfirmAmount = 0.0;
    /**
     * Server paging. pageNo counts from 0 and each request asks for pageSize rows. totalElements
     * is the server's row count for the current tab and filter, which loadNextPage compares with
     * stones.size().
     */
    int pageNo = 0;
    int pageSize = 50;
    int totalElements = 0;

    /**
     * Fetches the sent and received offer counts, writes them into the two tab labels and marks
     * the active tab. When a legend filter is on, the active tab shows totalElements, the filtered
     * count from the last page response, in place of the unfiltered count. For example, with 40
     * sent offers of which 7 match, the sent tab reads "(7)". Errors are ignored and the labels
     * stay as they were.
     */
    public void loadOfferCounts() {

        String offerCountUrl = String.format(ApiUrls.getCounterByScreenCategoryUrl, userId, "offer");
        JsonApi.getJson(requireActivity(), offerCountUrl, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String response) {
                // The response can arrive after the fragment has left its activity.
                // requireActivity and getResources would then throw, so the callback returns
                // early; the other callbacks in this fragment guard the same way.
                if (getActivity() == null) return;
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // If "data", "offersent" or "offerReceived" is missing, a JSONException is
                    // thrown and only printed, and the labels and title stay unchanged.
                    JSONObject object = responseJson.getJSONObject("data");
                    int offerSent = object.getInt("offersent");
                    int offerReceived = object.getInt("offerReceived");

                    UiUtils.setActionBarTitle(requireActivity(),
                            getResources().getString(R.string.offerDisc));

                    offerSentText.setText(getResources().getString(R.string.offerSent) + "(" + String.valueOf(offerSent) + ")");

                    offerRecvText.setText(getResources().getString(R.string.offerRecv) + "(" + String.valueOf(offerReceived) + ")");
                    // Any active legend filter switches the active tab's count to the filtered
                    // total; the other tab keeps its server count.
                    if (arrivalFilter || revisedFilter || twinFilter || activeBidFilter || businessFilter || inViewFilter) {
                        if (isOfferSent) {

                            offerSentText.setText(getResources().getString(R.string.offerSent) + "(" + String.valueOf(totalElements) + ")");

                            offerRecvText.setText(getResources().getString(R.string.offerRecv) + "(" + String.valueOf(offerReceived) + ")");

                            offerSentView.setVisibility(View.VISIBLE);
                            offerRecvView.setVisibility(View.GONE);
                        } else {
                            offerRecvText.setText(getResources().getString(R.string.offerRecv) + "(" + String.valueOf(totalElements) + ")");

                            offerSentText.setText(getResources().getString(R.string.offerSent) + "(" + String.valueOf(offerSent) + ")");

                            offerSentView.setVisibility(View.GONE);
                            offerRecvView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isOfferSent) {

                            offerSentView.setVisibility(View.VISIBLE);
                            offerRecvView.setVisibility(View.GONE);
                        } else {

                            offerSentView.setVisibility(View.GONE);
                            offerRecvView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
        // Runs as soon as the request is queued, not in the callback, so the delete icon follows
        // isOfferSent even when the count request fails.
        setDeleteVisible(isOfferSent);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogHelper.setAppLocale(requireActivity());
        // Created on the main thread, so the runnable that loadNextPage posts runs there and may
        // touch views.
        this.handler = new Handler();
        this.userSession = new SessionManager(requireActivity());
        this.userId = userSession.getUserDetails().get("uId");
        this.appPreferences = new LoadingIndicator(requireActivity());
        this.downloadManager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Views are bound before listeners are attached because setClickListeners dereferences
        // every bound field.
        bindViews(view);
        setClickListeners();
        loadOfferCounts();
        setupView();

    }

    /**
     * Builds a fresh adapter and attaches it along with the pagination listener. When stones is
     * empty, it starts the first page load behind the shimmer. When stones still holds rows, the
     * fragment instance and its fields outlived its view, so the legend tabs and footer totals are
     * restored from those fields and nothing is reloaded.
     */
    private void setupView() {
        stoneAdapter = new OfferDiscAdapter(requireContext(), isOfferSent, this.mainActivity, this);
        // Cleared so no view holder cached for an earlier adapter is handed to the new one.
        recyclerView.getRecycledViewPool().clear();
        stoneAdapter.notifyDataSetChanged();

        // First page request; pageNo is still 0 here because only loadNextPage advances it.
        if (this.stones.size() == 0) {
            loadStones(this.pageNo, true);
            this.shimmerLayout.startShimmer();
            this.shimmerLayout.setVisibility(View.VISIBLE);
        } else {

            this.shimmerLayout.stopShimmer();
            this.shimmerLayout.setVisibility(View.GONE);

            // Apart from the twin tab, these only turn tabs on. A tab therefore becomes visible
            // again only if a row parsed earlier set its *On flag.
            if (holdFilterOn) {
                this.legendScroll.setVisibility(View.VISIBLE);
                this.businessTab.setVisibility(View.VISIBLE);
            }
            if (twinOn) {
                this.legendScroll.setVisibility(View.VISIBLE);
                this.twinTab.setVisibility(View.VISIBLE);
            } else {
                this.twinTab.setVisibility(View.GONE);
            }
            if (ebidOn) {
                this.legendScroll.setVisibility(View.VISIBLE);
                this.activeBidTab.setVisibility(View.VISIBLE);
            }
            if (newArrivalOn) {
                this.legendScroll.setVisibility(View.VISIBLE);
                this.arrivalTab.setVisibility(View.VISIBLE);
            }
            if (revisedOn) {
                this.legendScroll.setVisibility(View.VISIBLE);
                this.revisedTab.setVisibility(View.VISIBLE);
            }
            // In-view rows hide inViewTab here, as parseStones does.
            if (inViewOn) {
                this.topBarLayout.setVisibility(View.VISIBLE);
                this.inViewTab.setVisibility(View.GONE);
            }


            // The footer is redrawn from the fields updateSelection last wrote. NaN is shown as
            // "0", and the carat, per-carat and total values are shown without sign.
            this.countText.setText(String.valueOf(this.selectedStones.size()));
            if (Double.isNaN(this.totalCarat)) {
                this.totalCaratText.setText("0");
            } else {
                this.totalCaratText.setText(twoDecimalFormat.format(Math.abs(this.totalCarat)));
            }

            if (Double.isNaN(this.totalDiscount)) {
                this.totalDiscountText.setText("0");
            } else {
                this.totalDiscountText.setText(twoDecimalFormat.format(this.totalDiscount));
            }

            if (Double.isNaN(this.offerDiscount)) {
                this.offerDiscUser.setText("0");
            } else {
                this.offerDiscUser.setText(twoDecimalFormat.format(this.offerDiscount));
            }

            if (Double.isNaN(this.avgPricePerCarat)) {
                this.pricePerCarat.setText("0");
            } else {
                this.pricePerCarat.setText(twoDecimalFormat.format(Math.abs(this.avgPricePerCarat)));
            }

            if (Double.isNaN(this.totalAmount)) {
                this.totalAll.setText("0");
            } else {
                this.totalAll.setText(twoDecimalFormat.format(Math.abs(this.totalAmount)));
            }

            if (Double.isNaN(this.discountAmount)) {
                this.commonFAmount.setText("$0");
            } else {
                this.commonFAmount.setText("$" + String.format("%.2f", discountAmount));
            }

            if (Double.isNaN(this.discountPercent)) {
                this.commonFPer.setText("0%");
            } else {
                this.commonFPer.setText(String.format("%.2f", discountPercent) + "%");
            }
        }


        // A new LinearLayoutManager for each setup; some legend clicks later install their own
        // managers before reloading.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The footer row shows while loading. loadNextPage hides it right after requesting another
        // page, or when stones already holds totalElements rows.
        stoneAdapter.setFooterVisible(true);
        this.stoneAdapter.setItems(this.stones);
        this.recyclerView.setAdapter(this.stoneAdapter);

        // Each onLoadMore from PaginationListener goes through loadNextPage, which decides whether
        // another page exists. The scroll-direction callbacks do nothing.
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {

                loadNextPage();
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
     * Requests the next page only while fewer rows are loaded than the server reported. With
     * totalElements 120 and pageSize 50, pages 0, 1 and 2 bring 50, 50 and 20 rows. After the
     * third page, stones.size() is 120, which is not below 120, so only the footer is hidden.
     * Before the first response totalElements is 0, so no extra page is asked for.
     */
    private void loadNextPage() {
        loadDone = false;

        if (stones.size() < totalElements) {
            stoneAdapter.setFooterVisible(true);
            stoneAdapter.notifyDataSetChanged();
            // Runs on the main-thread handler after 1 ms instead of inside the scroll callback.
            // loadStones only queues the request; rows arrive later through parseStones, which
            // appends them to stones and notifies the adapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    pageNo++;
                    loadStones(pageNo, false);

                    stoneAdapter.setItems(stones);
                    stoneAdapter.setFooterVisible(false);
                }
            }, 1);

        } else {
            stoneAdapter.setFooterVisible(false);
        }
    }

    /**
     * discountSumB, discountSumA, ratioSum and ratioTotal are passed to OfferDialogFragment after
     * a confirm. All of these sums are zeroed together in resetList and RefreshTask.
     */
    double discountSumA = 0.0, discountSumB = 0.0;
    double rapSum = 0.0, priceSum = 0.0, caratSum = 0.0, ratioSum = 0.0, ratioTotal = 0.0, weightedRapSum = 0.0, carat2Sum = 0.0;

    /**
     * Method-reference target for the stream filter in updateSelection.
     */
    private static boolean isStoneSelected(SearchResult stone) {
        return stone.isSelected();
    }

    /**
     * One Discount snapshot per selected stone, rebuilt by updateSelection from selectedStones.
     * applyDiscountPct sums their totals and the hold check reads their hold flags.
     */
    List<Discount> discounts = new ArrayList<>();

    /**
     * Marks the row at index as checked or not, then recomputes every selection-derived value from
     * scratch over all selected stones instead of adjusting by one stone. Calling it once per row,
     * as the select-all box does, therefore ends with the same totals as a single call. index must
     * be a valid position in stones; the broadcast receiver passes 0 when the intent carries no
     * position.
     */
    private void updateSelection(int index, boolean isChecked) {
        for (int i = 0; i < selectedStones.size(); i++) {
            selectedStones.get(i).getSerialNo().matches(this.stones.get(index).getSerialNo());
        }

        SearchResult checkedStone = this.stones.get(index);
        this.discountCount = this.discounts.size();
        // Set before the stream below so that the stream sees this row's new state.
        checkedStone.setSelected(isChecked);
        // The recomputation uses java.util.stream, available from API 24 (N). On older devices
        // only the row flag changes: selectedStones and the totals keep their previous values, and
        // the labels below are redrawn from them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.selectedStones = this.stones.stream()
                    .filter(OfferDiscountFragment::isStoneSelected)
                    .collect(Collectors.toList());
            System.err.println(this.selectedStones.size());
            // Cleared so that the loop adds exactly one Discount per currently selected stone.
            this.discounts.clear();

            double totalCaratDouble = 0;
            double discountForViewLoc = 0;
            double RAP_SUM = 0;
            double PRICE_SUM = 0;
            double WEIGHTED_RAP_SUM = 0;
            double discSum = 0;
            double disPercentInc = 0;
            double discPercent = 0;
            double disPercentOnly = 0;
            double avgPricePerCaratOfUser = 0;

            if (this.selectedStones.size() > 0) {

                for (int i = 0; i < this.selectedStones.size(); i++) {

                    // weight holds pktMaster "carat", total holds "totalPrice", and rapRate and
                    // disc hold the fields of those names. parseStones writes all of them as
                    // twoDecimalFormat strings, or "0" when absent, so Double.parseDouble can read
                    // them.
                    double productWeightValue = Double.parseDouble(this.selectedStones.get(i).getWeight());
                    double productTotalValue = Double.parseDouble(this.selectedStones.get(i).getTotal());
                    double productRapRateValue = Double.parseDouble(this.selectedStones.get(i).getRapRate());
                    double productDiscValue = Double.parseDouble(this.selectedStones.get(i).getDisc());

                    // Each running sum is formatted to two decimals and parsed back before the
                    // next stone is added, which drops binary noise. For example, 0.1 + 0.2 gives
                    // 0.30000000000000004, which is stored as 0.3. US symbols keep the formatted
                    // text parseable.
                    totalCaratDouble = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalCaratDouble + productWeightValue));
                    PRICE_SUM = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(PRICE_SUM + productTotalValue));

                    // RAP_SUM and discSum are summed without that rounding.
                    RAP_SUM = Double.parseDouble(String.valueOf(RAP_SUM + productRapRateValue));
                    discSum = Double.parseDouble(String.valueOf(discSum + productDiscValue));
                    double stoneDisc = Double.parseDouble(this.selectedStones.get(i).getDisc());
                    // Overwritten for each stone, so after the loop it holds the last selected
                    // stone's user discount; that is the value offerDiscount receives.
                    disPercentOnly = Double.parseDouble(String.valueOf(this.selectedStones.get(i).getUserDiscount()));

                    double gRap = Double.parseDouble(this.selectedStones.get(i).getgRap());
                    if (selectedTerm != null && selectedTerm.getSaleTYPEVALUE() != null) {
                        double disc = 0;
                        if (this.selectedTerm.getSaleTYPEVALUE() != null) {
                            disc = Double.parseDouble(this.selectedTerm.getSaleTYPEVALUE());
                        }
                        // On the received tab, the stone's user discount replaces its list
                        // discount "disc" in the term formula.
                        if (!isOfferSent) {
                            stoneDisc = disPercentOnly;
                        }
                        // stones without a view request carry a 0.5% location charge
                        double discForViewLoc = this.selectedStones.get(i).isHasViewRequest() ? 0.0 : 0.5;
                        // Each stone adds gRap × (1 − stone discount) × (1 − term) × (1 − location
                        // charge) × weight. With discount 40, gRap 10000, term 2, no view request
                        // and weight 1.5, that is 0.6 × 10000 × 0.98 × 0.995 × 1.5 = 8775.9.
                        discountForViewLoc += (100 - stoneDisc) / 100 * gRap * ((100 - disc) / 100)
                                * ((100 - discForViewLoc) / 100) * productWeightValue;
                    }
                    WEIGHTED_RAP_SUM = this.weightedRapSum + (productWeightValue * gRap);

                    SearchResult stone = this.selectedStones.get(i);
                    // The Discount copies the stone's fields at this moment, including its hold
                    // and view-request flags, which applyDiscountPct and the hold check read
                    // later.
                    this.discounts.add(new Discount(stone.getUserDiscount(), stone.isHasViewRequest(), stone.getTotal(), stone.getAlternateMp4Url(), stone.getStoneVideo(), stone.getImageUrl(),
                            stone.getCertificateUrl(), stone.getStock(), stone.getSerialNo(), stone.getDisc(),
                            stone.isAvailableInAddToCart(), stone.getSearchId(), stone.isAvailableInWishList(), stone.getPktMasterId(), stone.getCarat(), Double.parseDouble(stone.getgRap()),
                            stone.isInLab(), stone.isHold()));
                }
                Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalCaratDouble == 0 ? 0 : WEIGHTED_RAP_SUM / totalCaratDouble));
                // Divides the plain rapRate sum by the rounded carat total. A zero carat total
                // gives 0 instead of a division by zero. With rapRate 15000 and 1.5 carats the
                // result is 10000.
                double avgRapPerCarat = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalCaratDouble == 0 ? 0 : RAP_SUM / totalCaratDouble));

                // Overall discount of the selection measured against rapRate. With total 9000 and
                // rapRate 15000, (1 − 9000/15000) × 100 = 40. A zero RAP_SUM yields 0.
                disPercentInc = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(RAP_SUM == 0 ? 0 : (1 - (PRICE_SUM / RAP_SUM)) * 100));
                Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((100 - disPercentInc) * avgRapPerCarat / 100));
                if (this.selectedTerm != null && this.selectedTerm.getSaleTYPEVALUE() != null) {
                    // Computed only when a term is set: the term-adjusted amount measured against
                    // RAP_SUM. Continuing the example, (1 − 8775.9/15000) × 100 = 41.494, kept as
                    // 41.49. The per-carat price then becomes (100 − 41.49) × 10000 / 100 = 5851.
                    discPercent = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(RAP_SUM == 0 ? 0 : (1 - (discountForViewLoc / RAP_SUM)) * 100));
                    avgPricePerCaratOfUser = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((100 - discPercent) * avgRapPerCarat / 100));
                }


            } else {
                // With nothing selected, the per-carat price and both percentages are 0; the carat
                // and price sums keep their initial 0.
                avgPricePerCaratOfUser = 0;
                disPercentInc = 0;
                discPercent = 0;
            }
            // The results go into fields so that setupView can redraw the footer after the view is
            // rebuilt and the break-out popup can read discountBase. totalDiscount receives the
            // price-versus-rap discount, not the term-adjusted one.
            this.totalCarat = totalCaratDouble;
            this.totalDiscount = disPercentInc;
            this.offerDiscount = disPercentOnly;
            this.avgPricePerCarat = avgPricePerCaratOfUser;
            this.totalAmount = PRICE_SUM;
            this.discountBase = discountForViewLoc;
            // discountBase and discountAmount both take the term-adjusted amount; applyDiscountPct
            // later changes discountBase only.
            this.discountAmount = discountForViewLoc;
            this.discountPercent = discPercent;

            if (Double.isNaN(discountForViewLoc)) {
                this.commonFAmount.setText("$0");
            } else {

                this.commonFAmount.setText("$" + String.format("%.2f", discountAmount));
            }

            if (Double.isNaN(this.discountPercent)) {
                this.commonFPer.setText("0%");
            } else {
                this.commonFPer.setText(String.format("%.2f", discountPercent) + "%");
            }

        }

        // These labels are written on every API level from whatever the fields currently hold.
        this.countText.setText(String.valueOf(this.selectedStones.size()));
        if (Double.isNaN(this.totalCarat)) {
            this.totalCaratText.setText("0");
        } else {
            this.totalCaratText.setText(twoDecimalFormat.format(Math.abs(this.totalCarat)));
        }

        if (Double.isNaN(this.totalDiscount)) {
            this.totalDiscountText.setText("0");
        } else {
            this.totalDiscountText.setText(twoDecimalFormat.format(this.totalDiscount));
        }

        if (Double.isNaN(this.offerDiscount)) {
            this.offerDiscUser.setText("0");
        } else {
            this.offerDiscUser.setText(twoDecimalFormat.format(this.offerDiscount));
        }


        if (Double.isNaN(this.avgPricePerCarat)) {
            this.pricePerCarat.setText("0");
        } else {
            this.pricePerCarat.setText(twoDecimalFormat.format(Math.abs(this.avgPricePerCarat)));
        }


        if (Double.isNaN(this.totalAmount)) {
            this.totalAll.setText("0");
        } else {
            this.totalAll.setText(twoDecimalFormat.format(Math.abs(this.totalAmount)));
        }
        // !(x > 0) is also true for NaN and for negative values. Without a selected term
        // discountForViewLoc stays 0, so this branch resets the amount and percent to $0 and 0%.
        if (!(discountBase > 0)) {
            this.commonFAmount.setText("$" + "0");
            this.commonFPer.setText("0%");
            wvdPercent = 0;
        }
        // With nothing selected the box is unchecked; with every row selected it is checked. An
        // empty list makes both sizes 0, so the second test leaves it checked.
        if (this.selectedStones.size() == 0) {
            allStoneCheck.setChecked(false);
        }
        if (this.selectedStones.size() == this.stones.size()) {
            // setChecked(true) with the listener attached fires it when the box was unchecked. The
            // listener selects every row again and repeats updateSelection per row, which gives
            // the same totals because the selection already covers all rows.
            allStoneCheck.setChecked(true);
        } else {
            // The listener is removed before unchecking, so a partial selection does not make the
            // box clear every row. A copy of the select-all listener from bindViews is then
            // attached again.
            allStoneCheck.setOnCheckedChangeListener(null);
            allStoneCheck.setChecked(false);
            allStoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        for (int i = 0; i < stones.size(); i++) {
                            stones.get(i).setSelected(true);
                            stoneAdapter.notifyDataSetChanged();
                        }
                    } else {
                        for (int i = 0; i < stones.size(); i++) {
                            stones.get(i).setSelected(false);
                            stoneAdapter.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < stones.size(); i++) {
                        updateSelection(i, isChecked);
                    }
                }
            });
        }

        // If any selected stone is held, the cart and hold-limit icons are made non-clickable and
        // dimmed. ImageView.setAlpha(int) takes 0–255, so 128 is about half opacity and 255
        // restores full opacity.
        boolean isHold = false;
        for (int i = 0; i < discounts.size(); i++) {
            if (discounts.get(i).isHold()) {
                isHold = true;
            }
        }
        if (isHold) {
            this.cartIcon.setClickable(false);
            this.cartIcon.setAlpha((128));
        } else {
            this.cartIcon.setClickable(true);
            this.cartIcon.setAlpha((255));
        }
        if (isHold) {
            this.alvoRioIcon.setClickable(false);
            this.alvoRioIcon.setAlpha((128));
        } else {
            this.alvoRioIcon.setClickable(true);
            this.alvoRioIcon.setAlpha((255));
        }
    }

    /**
     * Saves the chosen term on the server under key "numb", which is the sale type code supplied
     * by showBidTerms. On status 200 it looks up the same name and days in bidTerms, ignoring
     * case, to set selectedTerm and read its percentage. The first match wins; with no match the
     * toast reports 0% and selectedTerm stays as it was. Any other status shows the server
     * message, and a network error shows the error text.
     */
    private void applyTerm(String id, String saleTypeName, String days) {
        JSONObject productObj = new JSONObject();
        try {
            productObj.put("numb", id);
            JsonApi.putJson(requireActivity(), ApiUrls.changeConTermsUrl + this.userId, productObj, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    if (getActivity() == null) return;
                    ToastUtils.showToast(requireActivity(), message);
                }

                @Override
                public void onSuccess(String body) {
                    if (getActivity() == null) return;
                    try {
                        JSONObject controlled = new JSONObject(body);
                        int statesInt = controlled.getInt("status");
                        String msg = controlled.getString("message");
                        if (statesInt == 200) {
                            String disc = "0";
                            if (bidTerms.size() > 0) {
                                for (int i = 0; i < bidTerms.size(); i++) {
                                    if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(saleTypeName) && bidTerms.get(i).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        disc = bidTerms.get(i).getSaleTYPEVALUE();
                                        selectedTerm = bidTerms.get(i);
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(requireActivity(), "you will get " + disc + "% additional discount", Toast.LENGTH_LONG).show();
                            // Recomputed only when stones are selected, and only discountBase
                            // changes.
                            if (discounts.size() > 0) {
                                applyDiscountPct(Double.parseDouble(disc));
                            }
                        } else {
                            Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(requireActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stones currently checked, rebuilt by the stream in updateSelection; every bulk action reads
     * it. resetList and RefreshTask replace it with a new empty list.
     */
    List<SearchResult> selectedStones = new ArrayList<>();

    /**
     * Sums each selected stone's total price, reduced by percentage and by the 0.5% location
     * charge for stones without a view request. For two stones with totals 9000 (no request) and
     * 1000 (request) at 2%: 9000 × 0.98 × 0.995 = 8775.9, plus 1000 × 0.98 = 980, so discountBase
     * is 9755.9. lastViewFee keeps the last stone's charge.
     */
    private void applyDiscountPct(double percentage) {
        discountBase = 0;
        for (int i = 0; i < this.discounts.size(); i++) {
            double discForViewLoc = this.discounts.get(i).isHasViewRequest() ? 0.0 : 0.5;
            lastViewFee = discForViewLoc;
            double finalAmountInDouble = Double.parseDouble(this.discounts.get(i).getTotal())
                    * ((100 - percentage) / 100)
                    * ((100 - discForViewLoc) / 100);

            discountBase = discountBase + finalAmountInDouble;
        }
        // Only a zero, negative or NaN sum changes the labels.
        if (!(discountBase > 0)) {
            commonFAmount.setText("$" + "0");
            commonFPer.setText("0%");
            wvdPercent = 0;
        }
    }

    /**
     * Looks up every view the fragment uses. The rest of the code dereferences these fields
     * without null checks, so each id must exist in the fragment's layout. The select-all listener
     * is attached here, so it is in place before any rows load.
     */
    private void bindViews(View view) {
        holdMainLayout = (RelativeLayout) view.findViewById(R.id.holdMainLayout);
        this.backButton = (ImageView) view.findViewById(R.id.iv_back_button);
        this.title = (TextView) view.findViewById(R.id.txtTitle);
        this.offerDiscUser = (TextView) view.findViewById(R.id.txtOfferDiscUser);
        this.topBarLayout = (RelativeLayout) view.findViewById(R.id.topLinearLayout);
        this.topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
        this.offerSentLayout = (LinearLayout) view.findViewById(R.id.li_offer_sent);
        this.offerRecvLayout = (LinearLayout) view.findViewById(R.id.li_offerrecived);
        this.displayTotal1Layout = (LinearLayout) view.findViewById(R.id.disply_total1);
        this.displayTotalLayout = (LinearLayout) view.findViewById(R.id.disply_total);
        this.numberLayout = (LinearLayout) view.findViewById(R.id.linearNumberLayout);
        this.displayTotalNewLayout = (LinearLayout) view.findViewById(R.id.display_totalNew);
        holdBottomLayout = view.findViewById(R.id.holdBottomLayout);
        this.offerSentText = (TextView) view.findViewById(R.id.tv_offersent);
        this.offerRecvText = (TextView) view.findViewById(R.id.tv_offer_recived);
        this.offerSentView = view.findViewById(R.id.view_offersent);
        this.offerRecvView = view.findViewById(R.id.view_offer_recived);
        this.legendScroll = (HorizontalScrollView) view.findViewById(R.id.hr_legend);
        this.businessTab = (TextView) view.findViewById(R.id.tv_Business);
        this.twinTab = (TextView) view.findViewById(R.id.tv_Twin);
        this.arrivalTab = (TextView) view.findViewById(R.id.tv_Arrival);
        this.revisedTab = (TextView) view.findViewById(R.id.tv_Revised);
        this.activeBidTab = (TextView) view.findViewById(R.id.tv_ActiveBid);
        this.inViewTab = (TextView) view.findViewById(R.id.txtisInView);
        this.noDataText = view.findViewById(R.id.tv_NoData);
        this.shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmerSavedSearchLayout);
        this.recyclerView = view.findViewById(R.id.rl_offer);
        this.titleNo = (TextView) view.findViewById(R.id.tv_TitleNo);
        this.countText = (TextView) view.findViewById(R.id.tv_No);
        this.totalCaratText = (TextView) view.findViewById(R.id.tv_TotalCarat);
        this.totalDiscountText = (TextView) view.findViewById(R.id.tv_TotalDiscount);
        this.pricePerCarat = (TextView) view.findViewById(R.id.tv_PricePerCarat);
        this.totalAll = (TextView) view.findViewById(R.id.tv_TotalAll);
        this.editTermIcon = (ImageView) view.findViewById(R.id.iv_EditTerm);
        this.lockTermIcon = (ImageView) view.findViewById(R.id.iv_lockTerm);
        this.commonTitleFPer = (TextView) view.findViewById(R.id.tv_CommonTitleFPer);
        this.commonFPer = (TextView) view.findViewById(R.id.tv_CommonFPer);
        this.commonTitleFAmount = (TextView) view.findViewById(R.id.tv_CommonTitleFAmount);
        this.commonFAmount = (TextView) view.findViewById(R.id.tv_CommonFAmount);
        this.breakOutIcon = (ImageView) view.findViewById(R.id.iv_WvdBrekOut);
        this.cartIcon = (ImageView) view.findViewById(R.id.iv_cart);
        this.alvoRioIcon = (ImageView) view.findViewById(R.id.iv_AlvoRio);
        this.qcIcon = (ImageView) view.findViewById(R.id.imgqc);
        this.viewRequestIcon = (ImageView) view.findViewById(R.id.iv_viewRequest);
        this.wishlistIcon = (ImageView) view.findViewById(R.id.iv_wishlist);

        this.deleteIcon = (ImageView) view.findViewById(R.id.iv_Delete);
        this.moreIcon = (ImageView) view.findViewById(R.id.iv_More);
        this.titleTotalDiscount = (TextView) view.findViewById(R.id.tv_TitleTotalDiscount);
        this.selectedTermView = (TextView) view.findViewById(R.id.tv_SelectedTermView);
        this.oldTotalDiscount = (TextView) view.findViewById(R.id.txtOldTotalDiscount);
        this.oldPricePerCarat = (TextView) view.findViewById(R.id.tv_OldPricePerCarat);
        this.totalAllNew = (TextView) view.findViewById(R.id.tv_TotalAllnew);
        this.allStoneCheck = (CheckBox) view.findViewById(R.id.all_stone_check);
        // Checking or unchecking the box sets every loaded row's flag, then calls updateSelection
        // for each row so the totals cover exactly the rows now selected.
        this.allStoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < stones.size(); i++) {
                        stones.get(i).setSelected(true);
                        stoneAdapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < stones.size(); i++) {
                        stones.get(i).setSelected(false);
                        stoneAdapter.notifyDataSetChanged();
                    }
                }
                for (int i = 0; i < stones.size(); i++) {
                    updateSelection(i, isChecked);
                }
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Most bulk actions follow the same steps: check the
     * network, and require at least one selected stone (a toast otherwise). They then build a body
     * of {"pktMasterId": …} objects under "listOfJsonObject" together with userId, and pass it to
     * a confirmation dialog. Stones in a lab get an extra alert first.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_EditTerm:
                showTermsDialog();
                return;
            case R.id.iv_Delete:
                // The delete request needs the network, so this check comes before any body is
                // built.
                if (!DialogHelper.isNetworkAvailable(requireActivity())) {
                    DialogHelper.showToast(
                            requireActivity(),
                            getString(R.string.connection_off));
                    return;
                }
                // Delete sends the offer record ids, which parseStones stored from the row "id" as
                // searchId, instead of pktMaster ids. They go under "listOfStrings", and the
                // server is called only after showDeleteConfirm.
                if (this.selectedStones.size() > 0) {
                    int count = selectedStones.size();
                    if (count > 0) {
                        JSONObject jobj = new JSONObject();
                        try {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < selectedStones.size(); i++) {
                                list.add(selectedStones.get(i).getSearchId());
                            }
                            jobj.put("listOfStrings", new JSONArray(list));

                            showDeleteConfirm(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                DialogHelper.showToast(requireActivity(), getString(R.string.select_one_stone));
                return;
            case R.id.imgqc:
                // Quality check does not test the network first. Each selected stone becomes
                // {"pktMasterId": id}, and the serial numbers are collected separately for the
                // tracking log.
                if (selectedStones.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", this.userId);
                        JSONArray ids = new JSONArray();
                        JSONArray detailsArr = new JSONArray();
                        for (int i = 0; i < selectedStones.size(); i++) {
                            JSONObject details = new JSONObject();
                            details.put("pktMasterId", selectedStones.get(i).getPktMasterId());
                            detailsArr.put(selectedStones.get(i).getSerialNo());

                            ids.put(details);
                        }
                        // The log is posted before the confirmation dialog opens, so it is sent
                        // even if the user cancels.
                        logQcAction("StoneID :" + detailsArr + "  Added in QC check");

                        if (ids.length() > 0) {
                            jsonObject.put("listOfJsonObject", ids);
                            DialogHelper.confirmQualityCheck(requireActivity(), jsonObject);
                        } else {
                            DialogHelper.showToast(requireActivity(), requireActivity().getString(R.string.select_one_stone));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.showToast(requireActivity(), requireActivity().getString(R.string.select_one_stone));
                }
                return;
            // View request: if any selected stone is in a lab, only an alert is shown and no
            // request is made. Otherwise showDeliveryInfo fetches the available slots and opens
            // the time picker with this body.
            case R.id.iv_viewRequest:
                if (!DialogHelper.isNetworkAvailable(requireActivity())) {

                    Toast.makeText(requireActivity(), requireActivity().getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectedStones.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", this.userId);
                        JSONArray ids = new JSONArray();
                        boolean isLab = false;
                        for (int i = 0; i < selectedStones.size(); i++) {
                            if (selectedStones.get(i).isInLab()) {
                                isLab = true;
                            }

                            JSONObject details = new JSONObject();
                            details.put("pktMasterId", selectedStones.get(i).getPktMasterId());

                            ids.put(details);
                        }

                        if (ids.length() > 0) jsonObject.put("listOfJsonObject", ids);
                        if (isLab) {
                            showViewRequestAlert(jsonObject);

                        } else {
                            showDeliveryInfo(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.showToast(requireActivity(), requireActivity().getString(R.string.select_one_stone));
                }
                return;
            // The break-out popup is built from the wvd fields and discountBase. A zero
            // discountBase first zeroes every wvd field, so the popup then shows zero amounts.
            case R.id.iv_WvdBrekOut:
                if (this.discountBase == 0) {
                    this.wvdPercent = 0;
                    this.wvdSlabPercent = 0;
                    this.wvdAmountTotal = 0;
                    this.wvdExtraAmount = 0;
                    this.wvdSlabAmount = 0;
                    this.totalConfirmAmount = 0;
                }
                // The eligible amount is discountBase × slab %: 9755.9 at a slab of 1 gives
                // 97.559, shown as $97.56. The additional amount is the stored wvd total minus
                // that, shown without sign.
                double wvdAmountNew = this.discountBase * (this.wvdSlabPercent / 100);
                double wvdExtraAmt = this.wvdAmountTotal - Math.abs(wvdAmountNew);
                String wvdMsg = requireActivity().getResources().getString(R.string.wvdBreakOut) + "\n"
                        + "\n" + requireActivity().getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", this.totalConfirmAmount)
                        + "\n" + requireActivity().getResources().getString(R.string.wvdSlab) + " " + wvdSlabPercent
                        + "\n" + requireActivity().getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", wvdAmountNew)
                        + "\n" + requireActivity().getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(wvdExtraAmt))
                        + "\n" + requireActivity().getResources().getString(R.string.totalWvd) + " $" + this.wvdAmountTotal
                        + "\n" + requireActivity().getResources().getString(R.string.wvdTitle) + " " + this.wvdPercent + "%";

                // Anchored to the break-out icon. A tap outside closes it and a tap inside does
                // not; onPause also dismisses it.
                breakOutDialog = new PopupDialog.Builder(requireActivity())
                        .anchorView(breakOutIcon)
                        .text(wvdMsg)
                        .gravity(48)
                        .dismissOnOutsideTouch(true)
                        .dismissOnInsideTouch(false)
                        .build();
                breakOutDialog.show();


                return;
            // Passes the current selection to DialogHelper.checkHoldLimitForSearch after resetting
            // holdTotal and holdIndex. The hold check in updateSelection disables this icon while
            // a held stone is selected.
            case R.id.iv_AlvoRio:
                if (!DialogHelper.isNetworkAvailable(requireActivity())) {

                    DialogHelper.showToast(requireActivity(), getString(R.string.connection_off));
                    return;
                }
                holdTotal = 0;
                holdIndex = 0;
                DialogHelper.checkHoldLimitForSearch(requireActivity(), userId, selectedStones);
                return;
            // Wish list: lab stones lead to showLabAlert, whose proceed button opens the confirm
            // dialog with this body. Without lab stones, the wish-list dialog receives the
            // selected stones directly.
            case R.id.iv_wishlist:
                if (DialogHelper.isNetworkAvailable(requireActivity())) {
                    if (selectedStones.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userId", this.userId);
                            JSONArray sIds = new JSONArray();
                            boolean isLab = false;
                            for (int i = 0; i < selectedStones.size(); i++) {
                                if (selectedStones.get(i).isInLab()) {
                                    isLab = true;
                                }
                                JSONObject details = new JSONObject();
                                details.put("pktMasterId", selectedStones.get(i).getPktMasterId());
                                sIds.put(details);

                            }
                            if (sIds.length() > 0) jsonObject.put("listOfJsonObject", sIds);
                            if (isLab) {
                                showLabAlert("addToWishList", jsonObject);
                            } else {
                                DialogHelper.showWishListDialogForSearch(requireActivity(), selectedStones, userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showToast(
                                requireActivity(), requireActivity().getString(R.string.select_one_stone));
                    }
                } else {
                    DialogHelper.showToast(
                            requireActivity(), requireActivity().getString(R.string.connection_off));
                    return;
                }

                return;
            // Cart: the same lab split as the wish list. Without lab stones, the add-to-cart
            // confirmation receives the body built here.
            case R.id.iv_cart:

                if (!DialogHelper.isNetworkAvailable(requireActivity())) {

                    Toast.makeText(requireActivity(), requireActivity().getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    return;
                }
                if (this.selectedStones.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", this.userId);
                        JSONArray ids = new JSONArray();
                        boolean isLab = false;
                        for (int i = 0; i < selectedStones.size(); i++) {
                            if (selectedStones.get(i).isInLab()) {
                                isLab = true;
                            }

                            JSONObject details = new JSONObject();
                            details.put("pktMasterId", selectedStones.get(i).getPktMasterId());

                            ids.put(details);
                        }

                        if (ids.length() > 0) jsonObject.put("listOfJsonObject", ids);
                        if (isLab) {
                            showLabAlert("addToCart", jsonObject);
                        } else {
                            DialogHelper.showAddCartConfirm(requireActivity(), jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.showToast(requireActivity(), requireActivity().getString(R.string.select_one_stone));
                }
                return;
            // Shows the selected term's sale type in a popup. Nothing happens until loadBidTerm or
            // applyTerm has set selectedTerm.
            case R.id.tv_SelectedTermView:
                if (this.selectedTerm != null) {
                    String msg = requireActivity().getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                    termDialog = new PopupDialog.Builder(requireActivity())
                            .anchorView(view)
                            .text(msg)
                            .gravity(48)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .build();
                    termDialog.show();

                }
                return;
            case R.id.iv_back_button:
                requireActivity().onBackPressed();
                return;
            // Switching tabs clears the legend filters and the filter body, then reloads through
            // RefreshTask.
            case R.id.li_offer_sent:

                this.arrivalFilter = false;
                this.revisedFilter = false;
                this.twinFilter = false;
                this.activeBidFilter = false;
                this.businessFilter = false;
                this.inViewFilter = false;
                alvoRioIcon.setVisibility(View.VISIBLE);


                // isOfferSent flips before the reload so loadStones picks the sent URL variant.
                // The fresh filterParams also drops userId, which loadStones puts back on each
                // call.
                this.isOfferSent = true;
                filterParams = new JSONObject();
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
                offerSentView.setVisibility(View.VISIBLE);
                offerRecvView.setVisibility(View.GONE);
                // The adapter is null until setupView has run.
                if (stoneAdapter != null)
                    stoneAdapter.setEditMode(isOfferSent);
                // RefreshTask zeroes totals, selection and paging after a short delay, then loads
                // page 0 for this tab.
                new RefreshTask().execute();

                setDeleteVisible(isOfferSent);
                return;
            // The same reset for the received tab. isOfferSent false is also passed to the
            // adapter's edit mode and hides the delete icon.
            case R.id.li_offerrecived:

                this.arrivalFilter = false;
                this.revisedFilter = false;
                this.twinFilter = false;
                this.activeBidFilter = false;
                this.businessFilter = false;
                this.inViewFilter = false;
                alvoRioIcon.setVisibility(View.VISIBLE);

                this.isOfferSent = false;
                filterParams = new JSONObject();
                offerSentView.setVisibility(View.GONE);
                offerRecvView.setVisibility(View.VISIBLE);
                if (stoneAdapter != null)
                    stoneAdapter.setEditMode(isOfferSent);
                new RefreshTask().execute();
                setDeleteVisible(isOfferSent);
                return;
            // Legend toggle. Turning it on clears the loaded rows and the selection, sets
            // "isAvailableOnly" to false and removes the other filter keys; turning it off removes
            // the keys. Either way, resetList then clears the totals and reloads page 0 with the
            // new body.
            case R.id.tv_Business:
                this.arrivalFilter = false;
                this.revisedFilter = false;
                this.twinFilter = false;
                this.inViewFilter = false;

                if (!businessFilter) {
                    businessFilter = true;
                    this.stones.clear();
                    this.selectedStones.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(WishListFragment.appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        filterParams.put("isAvailableOnly", false);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isInViewFilter");
                        filterParams.remove("isRegularStone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    businessFilter = false;
                    this.stones.clear();
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isInViewFilter");
                }
                resetList();
                return;
            // The same kind of toggle for revised prices, using "isRevisedPriceFilter": true. Both
            // branches clear the view pool and install a new vertical layout manager before the
            // reload.
            case R.id.tv_Revised:

                this.arrivalFilter = false;
                this.activeBidFilter = false;
                this.businessFilter = false;
                this.twinFilter = false;
                this.inViewFilter = false;
                if (!revisedFilter) {
                    revisedFilter = true;
                    stones.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isRevisedPriceFilter", true);
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    revisedFilter = false;
                    stones.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));

                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                }
                resetList();
                return;
            // New-arrival toggle with "isNewArrivalFilter": true. Unlike the revised case, it
            // leaves "isRegularStone" in the body and does not clear activeBidFilter.
            case R.id.tv_Arrival:

                this.revisedFilter = false;
                this.businessFilter = false;
                this.twinFilter = false;
                this.inViewFilter = false;

                if (!arrivalFilter) {
                    arrivalFilter = true;
                    this.stones.clear();
                    this.selectedStones.clear();
                    recyclerView.getRecycledViewPool().clear();

                    layoutManager = new LinearLayoutManager(WishListFragment.appContext);
                    recyclerView.setLayoutManager(layoutManager);

                    try {
                        filterParams.put("isNewArrivalFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.stones.clear();
                    arrivalFilter = false;
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isInViewFilter");
                }
                resetList();
                return;

            // Twin toggle with "isTwinStoneFilter": true. Like the arrival case, it leaves
            // "isRegularStone" and activeBidFilter untouched.
            case R.id.tv_Twin:

                this.arrivalFilter = false;
                this.revisedFilter = false;
                this.businessFilter = false;
                this.inViewFilter = false;

                if (!twinFilter) {
                    twinFilter = true;
                    this.stones.clear();
                    this.selectedStones.clear();
                    recyclerView.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(WishListFragment.appContext);
                    recyclerView.setLayoutManager(layoutManager);

                    try {
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.put("isTwinStoneFilter", true);
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    twinFilter = false;
                    this.stones.clear();
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isInViewFilter");
                }
                resetList();
                return;
            // "isRegularStone": false selects the active-bid filter. Turning the filter off also
            // puts pageNo back to 0 and pageSize to 50 before resetList.
            case R.id.tv_ActiveBid:

                this.twinFilter = false;
                this.arrivalFilter = false;
                this.businessFilter = false;
                this.revisedFilter = false;
                this.inViewFilter = false;

                if (!activeBidFilter) {
                    activeBidFilter = true;
                    this.stones.clear();
                    recyclerView.getRecycledViewPool().clear();
                    try {
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.put("isRegularStone", false);
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    activeBidFilter = false;
                    this.stones.clear();

                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageNo = 0;
                    pageSize = 50;
                }
                resetList();

                return;

            // The hold-limit icon is hidden while the in-view filter is on; turning the filter off
            // shows it again.
            case R.id.txtisInView:
                alvoRioIcon.setVisibility(View.GONE);
                this.twinFilter = false;
                this.arrivalFilter = false;
                this.businessFilter = false;
                this.revisedFilter = false;
                this.activeBidFilter = false;

                if (!inViewFilter) {
                    inViewFilter = true;
                    stones.clear();
                    recyclerView.getRecycledViewPool().clear();
                    try {
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.put("isInViewFilter", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    inViewFilter = false;
                    stones.clear();
                    alvoRioIcon.setVisibility(View.VISIBLE);
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageNo = 0;
                    pageSize = 50;
                }
                resetList();
                return;

            // Overflow menu with export and media download. The item listener returns false in
            // every case.
            case R.id.iv_More:
                PopupMenu popupMenu = new PopupMenu(requireActivity(), moreIcon);
                popupMenu.getMenuInflater().inflate(R.menu.more_option_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_excel:
                                if (!DialogHelper.isNetworkAvailable(requireActivity())) {

                                    Toast.makeText(requireActivity(), requireActivity().getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                                // Export sends the pktMaster ids as plain strings under
                                // "listOfStrings", together with userId.
                                if (selectedStones.size() > 0) {
                                    JSONObject jobj = new JSONObject();
                                    try {
                                        jobj.put("userId", userId);
                                        JSONArray stoneIds = new JSONArray();

                                        for (int i = 0; i < selectedStones.size(); i++) {
                                            stoneIds.put(selectedStones.get(i).getPktMasterId());
                                        }
                                        if (stoneIds.length() > 0) jobj.put("listOfStrings", stoneIds);
                                        DialogHelper.postWithJsonErrorToast(requireActivity(), jobj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    DialogHelper.showToast(
                                            requireActivity(), requireActivity().getString(R.string.select_one_stone));
                                }
                                break;
                            case R.id.action_vid_download:
                                if (!DialogHelper.isNetworkAvailable(requireActivity())) {

                                    Toast.makeText(requireActivity(), requireActivity().getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                                if (selectedStones.size() > 0) {
                                    // At most five stones per media download; a larger selection
                                    // shows the maxsizeVideo message instead.
                                    if (selectedStones.size() <= 5) {
                                        // From API 23 (M), when PermissionHelper3 reports missing
                                        // permissions it requests them and the dialog is not
                                        // opened. The user has to pick the item again after
                                        // granting.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(requireActivity());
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
                                        DialogHelper.showToast(requireActivity(), requireActivity().getString(R.string.maxsizeVideo));
                                    }
                                } else {
                                    DialogHelper.showToast(
                                            requireActivity(), requireActivity().getString(R.string.select_one_stone));
                                }
                                break;
                            default:

                                return false;
                        }
                        return false;
                    }
                });
                popupMenu.show();
                return;
            default:
        }
    }

    /**
     * Clears every selection-derived total, the selection, the paging state and the row-based
     * legend flags, and redraws the footer as zeros. It then loads page 0 with the current
     * filterParams. Legend clicks call it after editing filterParams. Unlike RefreshTask, it runs
     * at once and shows no progress dialog.
     */
    void resetList() {
        recyclerView.setVisibility(View.VISIBLE);
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);

        noDataText.setVisibility(View.GONE);
        loadDone = false;

        this.discounts.clear();

        // If the box was checked, unchecking it fires the select-all listener, which deselects
        // every loaded row through updateSelection. The zeroing below runs afterwards and
        // overwrites those recomputed totals.
        this.allStoneCheck.setChecked(false);
        this.totalCarat = 0.0;
        this.discountSum = 0;
        this.totalDiscount = 0.0;
        this.avgPricePerCarat = 0.0;
        this.totalAmount = 0.0;
        this.discountBase = 0;
        this.discountAmount = 0.0;
        this.discountPercent = 0.0;
        this.pendingDiscount = 0;
        this.pendingTotal = 0;
        this.isDefaultSort = true;
        this.discountSumB = 0.0;
        this.discountSumA = 0;
        this.rapSum = 0;
        this.priceSum = 0;
        this.caratSum = 0;
        this.ratioSum = 0;
        this.ratioTotal = 0;
        this.weightedRapSum = 0;
        this.carat2Sum = 0;
        this.pageNo = 0;
        this.discountCount = 0;
        this.idCounter = 0;
        this.totalElements = 0;

        this.holdFilterOn = false;
        this.twinOn = false;
        this.newArrivalOn = false;
        this.revisedOn = false;
        // selectedStones and discounts get new empty lists, while stones is cleared in place.
        this.selectedStones = new ArrayList<>();
        this.discounts = new ArrayList<>();
        this.stones.clear();
        recyclerView.getRecycledViewPool().clear();
        stoneAdapter.notifyDataSetChanged();
        this.totalElements = 0;
        this.pageNo = 0;
        this.discountCount = 0;
        this.countText.setText(String.valueOf(0));
        if (Double.isNaN(this.totalCarat)) {
            this.totalCaratText.setText("0");
        } else {
            this.totalCaratText.setText(twoDecimalFormat.format(Math.abs(this.totalCarat)));
        }

        if (Double.isNaN(this.totalDiscount)) {
            this.totalDiscountText.setText("0");
        } else {
            this.totalDiscountText.setText(twoDecimalFormat.format(this.totalDiscount));
        }

        if (Double.isNaN(this.offerDiscount)) {
            this.offerDiscUser.setText("0");
        } else {
            this.offerDiscUser.setText(twoDecimalFormat.format(this.offerDiscount));
        }

        if (Double.isNaN(this.avgPricePerCarat)) {
            this.pricePerCarat.setText("0");
        } else {
            this.pricePerCarat.setText(twoDecimalFormat.format(Math.abs(this.avgPricePerCarat)));
        }

        if (Double.isNaN(this.totalAmount)) {
            this.totalAll.setText("0");
        } else {
            this.totalAll.setText(twoDecimalFormat.format(Math.abs(this.totalAmount)));
        }

        if (Double.isNaN(this.discountAmount)) {
            this.commonFAmount.setText("$0");
        } else {
            this.commonFAmount.setText("$" + String.format("%.2f", discountAmount));
        }

        if (Double.isNaN(this.discountPercent)) {
            this.commonFPer.setText("0%");
        } else {
            this.commonFPer.setText(String.format("%.2f", discountPercent) + "%");
        }

        // Page 0 request with the current filter; rows arrive through parseStones.
        loadStones(this.pageNo, true);
        // Icons are re-enabled because the selection that could include a held stone is gone.
        this.cartIcon.setClickable(true);
        this.cartIcon.setAlpha((255));

        this.alvoRioIcon.setClickable(true);
        this.alvoRioIcon.setAlpha((255));
    }

    /**
     * Second step of the term picker. It lists the day options of every bid term whose name equals
     * type, ignoring case, and each action carries that term's sale type code. Picking one calls
     * applyTerm with the code, the name and the chosen days text. With no matching term, the
     * dialog opens with no actions.
     */
    public void showBidTerms(String type) {
        ActionDialog saleTypeDailog = new ActionDialog(requireActivity());
        saleTypeDailog.setMessageText(requireActivity().getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms.size() > 0) {
            for (int i = 0; i < bidTerms.size(); i++) {
                if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(type)) {
                    saleTypeDailog.addAction(bidTerms.get(i).getWebTYPEDAYS(), bidTerms.get(i).getSaleTYPECODE());
                }
            }
        }
        saleTypeDailog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();

            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int id) {

                applyTerm(item.value.toString(), type, item.text);

            }
        });
        saleTypeDailog.show();
    }

    /**
     * First step of the term picker: one item per distinct name in termNames. Choosing a name
     * opens showBidTerms for it. Before loadTerms has a response, the list is empty.
     */
    public void showTermsDialog() {
        ActionDialog saleTypeDailog = new ActionDialog(requireActivity());
        saleTypeDailog.setTitle(requireActivity().getResources().getString(R.string.TermTitle));
        saleTypeDailog.setMessageText(requireActivity().getResources().getString(R.string.ebidTermMsg));
        if (termNames.size() > 0) {
            for (int i = 0; i < termNames.size(); i++) {
                saleTypeDailog.addItem(termNames.get(i));
            }
        }
        saleTypeDailog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();

            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int id) {
                showBidTerms(item.text);
            }
        });
        saleTypeDailog.show();
    }

    /**
     * Fetches the user's current term on every resume and rebuilds selectedTerm from the fields
     * present in "data"; missing fields are left unset. isLock decides whether the lock or the
     * edit icon shows, and without it the edit icon shows. loadTerms starts right after this
     * request, so the two responses can arrive in either order.
     */
    private void loadBidTerm() {

        String getTermUrl = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(requireActivity(), getTermUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(String body) {
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(body);
                    int status = jObj.getInt("status");
                    if (status == 200) {
                        // Any 200 response replaces selectedTerm. Without "data" it is cleared,
                        // so the null check below can open the term picker.
                        selectedTerm = null;

                        if (jObj.has("data") && !jObj.isNull("data")) {
                            selectedTerm = new BidTermsData();
                            JSONObject dataObj = jObj.getJSONObject("data");

                            if (dataObj.has("is_CHARGE") && !dataObj.isNull("is_CHARGE")) {
                                boolean is_CHARGE = dataObj.getBoolean("is_CHARGE");
                                selectedTerm.setIsCHARGE(is_CHARGE);
                            }


                            if (dataObj.has("sale_TYPE") && !dataObj.isNull("sale_TYPE")) {
                                String sale_TYPE = dataObj.getString("sale_TYPE");
                                selectedTerm.setSaleTYPE(sale_TYPE);
                            }


                            if (dataObj.has("sale_TYPE_CODE") && !dataObj.isNull("sale_TYPE_CODE")) {
                                String sale_TYPE_CODE = dataObj.getString("sale_TYPE_CODE");
                                selectedTerm.setSaleTYPECODE(sale_TYPE_CODE);
                            }


                            if (dataObj.has("sale_TYPE_VALUE") && !dataObj.isNull("sale_TYPE_VALUE")) {
                                String sale_TYPE_VALUE = dataObj.getString("sale_TYPE_VALUE");
                                selectedTerm.setSaleTYPEVALUE(sale_TYPE_VALUE);
                            }


                            if (dataObj.has("webIsConfirmScr") && !dataObj.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = dataObj.getBoolean("webIsConfirmScr");
                                selectedTerm.setWebIsConfirmScr(webIsConfirmScr);
                            }


                            if (dataObj.has("webIsBidScr") && !dataObj.isNull("webIsBidScr")) {
                                boolean webIsBidScr = dataObj.getBoolean("webIsBidScr");
                                selectedTerm.setWebIsBidScr(webIsBidScr);
                            }

                            if (dataObj.has("web_TYPE_DAYS") && !dataObj.isNull("web_TYPE_DAYS")) {
                                String web_TYPE_DAYS = dataObj.getString("web_TYPE_DAYS");
                                selectedTerm.setWebTYPEDAYS(web_TYPE_DAYS);
                            }


                            if (dataObj.has("web_TYPE_NAME") && !dataObj.isNull("web_TYPE_NAME")) {
                                String web_TYPE_NAME = dataObj.getString("web_TYPE_NAME");
                                selectedTerm.setWebTYPENAME(web_TYPE_NAME);
                            }

                            if (dataObj.has("isLock") && !dataObj.isNull("isLock")) {
                                boolean isLock = dataObj.getBoolean("isLock");
                                if (isLock) {
                                    lockTermIcon.setVisibility(View.VISIBLE);
                                    editTermIcon.setVisibility(View.GONE);
                                } else {
                                    lockTermIcon.setVisibility(View.GONE);
                                    editTermIcon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockTermIcon.setVisibility(View.GONE);
                                editTermIcon.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    // Opens the picker when the user has no term, but only once bid terms and
                    // names are loaded. This check also runs for non-200 statuses, with
                    // selectedTerm as it was.
                    if (selectedTerm == null) {
                        if (bidTerms.size() > 0) {
                            if (termNames.size() > 0) {
                                showTermsDialog();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loadTerms();
    }


    private void loadTerms() {
        // Both lists are cleared before the request, so until its response arrives the picker has
        // no names and applyTerm finds no match.
        bidTerms.clear();
        termNames.clear();
        String url = ApiUrls.getTermsBidUrl;
        JSONObject jobj = new JSONObject();
        JsonApi.getJson(requireActivity(), url, jobj, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                if (getActivity() == null) return;
                Logger.log("TAG", "getTermsBid onError: " + message);
                ToastUtils.showToast(requireActivity(), message);
            }

            @Override
            public void onSuccess(String body) {
                if (getActivity() == null) return;
                Type listType = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                // Gson maps the body into a BaseModelAPIResponse of BidTermsData, and only terms
                // flagged for the bid screen are kept.
                BaseModelAPIResponse<BidTermsData> response = new GsonBuilder().create().fromJson(body, listType);
                if (response.getData() != null) {
                    if (response.getData().size() > 0) {
                        for (int i = 0; i < response.getData().size(); i++) {
                            if (response.getData().get(i).getWebIsBidScr()) {
                                bidTerms.add(response.getData().get(i));
                                termNames.add(response.getData().get(i).getWebTYPENAME());
                            }
                        }
                        // A LinkedHashSet drops repeated names but keeps first-seen order, so [A,
                        // B, A] becomes [A, B].
                        Set<String> uniqueSet = new LinkedHashSet<>(termNames);
                        termNames.clear();
                        termNames.addAll(uniqueSet);
                    }
                }
            }
        });
    }

    /**
     * Fetches same-day, next-day and upcoming viewing slots, then opens TimeSelectionDialog with
     * them, the body built in onClick and the view request id. Missing slot fields become empty
     * strings.
     */
    private void showDeliveryInfo(JSONObject jsonObject) {
        String getvviewReqTimeUrl = ApiUrls.getSameDayNextDayUrl;

        JsonApi.getJson(requireActivity(), getvviewReqTimeUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(String body) {
                if (getActivity() == null) return;
                try {
                    JSONObject data = new JSONObject(body);
                    int status = data.getInt("status");
                    // A missing "message" throws JSONException here, which shows the Json Error
                    // toast instead of the picker.
                    data.getString("message");
                    if (status == 200) {
                        JSONObject jobj = data.getJSONObject("data");
                        String sameDay = "";
                        if (jobj.has("sameDay") && !jobj.isNull("sameDay")) {
                            sameDay = jobj.getString("sameDay");
                        }
                        String nextDay = "";
                        if (jobj.has("nextDay") && !jobj.isNull("nextDay")) {
                            nextDay = jobj.getString("nextDay");
                        }
                        String upcomingDates = "";
                        if (jobj.has("upcoming") && !jobj.isNull("upcoming")) {
                            upcomingDates = jobj.getString("upcoming");
                        }
                        // viewRequestId is a field, so when "viewReq" is absent the id from an
                        // earlier call is passed on.
                        if (jobj.has("viewReq") && !jobj.isNull("viewReq")) {
                            viewRequestId = jobj.getString("viewReq");
                        }

                        TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog(sameDay, nextDay, upcomingDates, jsonObject, viewRequestId, "");
                        // The host must be an AppCompatActivity for this cast to the support
                        // fragment manager to work.
                        timeSelectionDialog.show(((AppCompatActivity) requireActivity()).getSupportFragmentManager(), timeSelectionDialog.getTag());

                    } else {
                        ToastUtils.showToast(requireActivity(), requireActivity().getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(requireActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Shown instead of a view request when a selected stone is in a lab. The dialog can only be
     * closed, and no request is sent.
     */
    private void showViewRequestAlert(JSONObject jsonObject) {

        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);

        TextView close = (TextView) dialog.findViewById(R.id.txtClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        // Called after show(), once the window exists, to stretch the dialog to full width with
        // its height fitted to the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * The delete icon shows on the sent tab only.
     */
    private void setDeleteVisible(boolean isOfferSent) {
        if (isOfferSent) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Routes clicks on these views to onClick. Every view here must already have been bound by
     * bindViews.
     */
    private void setClickListeners() {
        this.titleTotalDiscount.setOnClickListener(this);
        this.lockTermIcon.setOnClickListener(this);
        this.editTermIcon.setOnClickListener(this);
        this.breakOutIcon.setOnClickListener(this);
        this.selectedTermView.setOnClickListener(this);
        this.offerSentLayout.setOnClickListener(this);
        this.offerRecvLayout.setOnClickListener(this);
        this.cartIcon.setOnClickListener(this);
        this.wishlistIcon.setOnClickListener(this);
        this.alvoRioIcon.setOnClickListener(this);
        this.qcIcon.setOnClickListener(this);
        this.moreIcon.setOnClickListener(this);
        this.viewRequestIcon.setOnClickListener(this);
        this.deleteIcon.setOnClickListener(this);
        this.businessTab.setOnClickListener(this);
        this.twinTab.setOnClickListener(this);
        this.arrivalTab.setOnClickListener(this);
        this.revisedTab.setOnClickListener(this);
        this.activeBidTab.setOnClickListener(this);
        this.inViewTab.setOnClickListener(this);
    }

    /**
     * Asks the user to confirm the stones in jsonObject: Confirm calls confirmStone and Cancel
     * closes. Back presses and outside touches do not dismiss it.
     */
    private void showConfirmDialog(final JSONObject jsonObject) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(UiUtils.createFontSpan(requireActivity(), requireActivity().getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(requireActivity(), requireActivity().getResources().getString(R.string.doYouWantConfirmStone)));

        builder.setPositiveButton(requireActivity().getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (jsonObject != null) {
                            confirmStone(jsonObject);
                        }
                    }
                });
        builder.setNegativeButton(requireActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // getButton returns null until show() has built the dialog, so the fonts are set
        // afterwards.
        alertDialog.show();

        // apply the app font to the dialog buttons
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
        Button nuButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nuButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
    }

    /**
     * Posts the confirm-order body. On status 200, a "data" of false opens OfferDialogFragment
     * with the stored offer sums and refreshes the list. A "data" of true, or no "data" at all,
     * opens the confirmed-stone cart list instead. Other statuses and network errors show the
     * message.
     */
    private void confirmStone(JSONObject jsonObject) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveConfirmOrderUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                if (getActivity() == null) return;
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String body) {
                if (getActivity() == null) return;
                try {
                    JSONObject data = new JSONObject(body);
                    int status = data.getInt("status");
                    String message = data.getString("message");
                    if (status == 200) {
                        Toast.makeText(
                                requireActivity(),
                                message,
                                Toast.LENGTH_SHORT).show();

                        if (data.has("data") && !data.isNull("data")) {
                            boolean datashareStatus = data.getBoolean("data");
                            if (!datashareStatus) {
                                OfferDialogFragment feedbackDialog = new OfferDialogFragment(discountSumB, discountSumA, ratioSum, ratioTotal);
                                feedbackDialog.show(getParentFragmentManager(), feedbackDialog.getTag());
                                // RefreshTask runs while the dialog is up, reloading the list
                                // behind it.
                                new RefreshTask().execute();
                            } else {
                                // CartFragment receives the ConfirmStone type and a
                                // "confirmed_stone" argument set to the text "true".
                                Fragment stoneList = new CartFragment(SearchType.ConfirmStone);
                                Bundle args = new Bundle();
                                args.putString("confirmed_stone", "true");
                                stoneList.setArguments(args);
                                ((MainActivity) requireActivity()).openFragment(stoneList,
                                        CartFragment.class.getName(), true);
                            }
                        } else {

                            Fragment stoneList = new CartFragment(SearchType.ConfirmStone);
                            Bundle args = new Bundle();
                            args.putString("confirmed_stone", "true");
                            stoneList.setArguments(args);
                            ((MainActivity) requireActivity()).openFragment(stoneList,
                                    CartFragment.class.getName(), true);

                        }

                    } else {
                        Toast.makeText(
                                requireActivity(),
                                message,
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(requireActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Delete needs an explicit tap, since back presses and outside touches are ignored. Fonts are
     * applied after show() for the same reason as in showConfirmDialog.
     */
    void showDeleteConfirm(final JSONObject object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(UiUtils.createFontSpan(requireActivity(), requireActivity().getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(requireActivity(), requireActivity().getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setPositiveButton(requireActivity().getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteStones(object);
                    }
                });
        builder.setNegativeButton(requireActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // apply the app font to the dialog buttons
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
        Button nuButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nuButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
    }

    /**
     * Posts the offer ids. On status 200, RefreshTask reloads so the deleted rows and their
     * selection disappear. JSON errors are only printed.
     */
    void deleteStones(JSONObject object) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteOfferMultipleUrl, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                if (getActivity() == null) return;
                ToastUtils.showToast(requireActivity(), message);
            }

            @Override
            public void onSuccess(String body) {
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(body);
                    int status = jObj.getInt("status");
                    String message = jObj.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(requireActivity(), message);

                        new RefreshTask().execute();

                    } else {
                        ToastUtils.showToast(requireActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Fire-and-forget tracking post: both callbacks are empty and any exception is printed, so
     * logging never stops the quality-check flow.
     */
    private void logQcAction(String otherData) {
        JSONObject log = new JSONObject();
        try {
            log.put("userId", userId);
            log.put("otherData", otherData);
            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveUserTrackingUrl, log, false, new ResponseCallback() {
                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(String body) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Offers image, video, certificate, alternate-video or all-file downloads for the selected
     * stones. Each choice enqueues one DownloadManager request per non-empty URL, saved under the
     * public Downloads folder with the stock id as the file name, and then closes the dialog. The
     * dialog closes only through a choice or the close icon.
     */
    private void showDownloadDialog() {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView image = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView video = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView certi = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView all = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.imgClose);
        View viewAltVideo = dialog.findViewById(R.id.viewAlt);
        TextView alternateVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option appears only when a single stone is selected and it has an
        // alternate MP4 URL.
        if (selectedStones.size() == 1 && !selectedStones.get(0).getAlternateMp4Url().isEmpty()) {
            viewAltVideo.setVisibility(View.VISIBLE);
            alternateVideo.setVisibility(View.VISIBLE);
        } else {
            viewAltVideo.setVisibility(View.GONE);
            alternateVideo.setVisibility(View.GONE);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // downloadIds is cleared so it lists only this choice's downloads.
                downloadIds.clear();

                // The try wraps the whole loop, so an exception on one stone stops the requests
                // for the remaining stones; those already enqueued continue.
                try {
                    for (int i = 0; i < selectedStones.size(); i++) {
                        if (!selectedStones.get(i).getImageUrl().isEmpty()) {
                            Uri uri = parseUri(selectedStones.get(i).getImageUrl());
                            DownloadManager.Request request = new DownloadManager.Request(
                                    uri);
                            // Downloads may use Wi-Fi or mobile data but not roaming, and they
                            // appear in the system Downloads app.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + selectedStones.get(i).getStock() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS, "/shivamJewels//" + selectedStones.get(i).getStock() + ".png");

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
        // Same request set-up for the stone video, saved as <stock>.mp4.
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();

                try {
                    for (int i = 0; i < selectedStones.size(); i++) {
                        if (!selectedStones.get(i).getStoneVideo().isEmpty()) {
                            Uri uri = parseUri(selectedStones.get(i).getStoneVideo());
                            DownloadManager.Request request = new DownloadManager.Request(
                                    uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + selectedStones.get(i).getStock() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS, "/shivamJewels//" + selectedStones.get(i).getStock() + ".mp4");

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
        // The alternate video is saved as <stock>-alternate.mp4 so it does not collide with the
        // main video file.
        alternateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();

                try {
                    for (int i = 0; i < selectedStones.size(); i++) {
                        if (!selectedStones.get(i).getAlternateMp4Url().isEmpty()) {
                            Uri uri = parseUri(selectedStones.get(i).getAlternateMp4Url());
                            DownloadManager.Request request = new DownloadManager.Request(
                                    uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + selectedStones.get(i).getStock() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS, "/shivamJewels//" + selectedStones.get(i).getStock() + "-alternate.mp4");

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
        // The certificate is saved as <stock>.certi_.jpg.
        certi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();

                try {
                    for (int i = 0; i < selectedStones.size(); i++) {
                        if (!selectedStones.get(i).getCertificateUrl().isEmpty()) {
                            Uri uri = parseUri(selectedStones.get(i).getCertificateUrl());
                            DownloadManager.Request request = new DownloadManager.Request(
                                    uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + selectedStones.get(i).getStock() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS, "/shivamJewels//" + selectedStones.get(i).getStock() + ".certi_.jpg");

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
        // Collects the image, video and certificate of each stone, plus the alternate video when
        // exactly one stone is selected, then enqueues each non-empty URL. Three stones with all
        // URLs give nine downloads.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<FileInfo> allDownloadLink = new ArrayList<>();

                for (int i = 0; i < selectedStones.size(); i++) {
                    if (selectedStones.size() == 1 && !selectedStones.get(i).getAlternateMp4Url().isEmpty()) {
                        String fileName = selectedStones.get(i).getStock() + "-alternate.mp4";
                        allDownloadLink.add(
                                new FileInfo(fileName, selectedStones.get(i).getAlternateMp4Url()));
                    }
                    String imgName = selectedStones.get(i).getStock() + ".jpg";
                    String videoName = selectedStones.get(i).getStock() + ".mp4";
                    String certiName = selectedStones.get(i).getStock() + "certi_.jpg";

                    allDownloadLink.add(
                            new FileInfo(imgName, selectedStones.get(i).getImageUrl()));

                    allDownloadLink.add(
                            new FileInfo(videoName, selectedStones.get(i).getStoneVideo()));

                    allDownloadLink.add(
                            new FileInfo(certiName, selectedStones.get(i).getCertificateUrl()));
                }
                downloadIds.clear();
                try {
                    for (int i = 0; i < allDownloadLink.size(); i++) {
                        // Empty URLs, which parseStones stores for missing media, are skipped.
                        if (!allDownloadLink.get(i).getFileUrl().isEmpty()) {
                            Uri uri = parseUri(allDownloadLink.get(i).getFileUrl());
                            DownloadManager.Request request = new DownloadManager.Request(
                                    uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + allDownloadLink.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS, "/shivamJewels//" + allDownloadLink.get(i).getFileName());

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
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Ids returned by DownloadManager.enqueue for the latest download choice; downloadId holds the
     * last one.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();

    /**
     * Returns null instead of throwing when Uri.parse fails.
     */
    protected Uri parseUri(String urlStr) {
        try {
            return Uri.parse(urlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Warns that some selected stones are in a lab. Proceed opens showConfirmDialog with
     * jsonObject, and Close only dismisses. Callers pass the action name in type.
     */
    private void showLabAlert(String type, JSONObject jsonObject) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);

        TextView proceed = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView close = (TextView) dialog.findViewById(R.id.txtClose);

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(jsonObject);
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * The host must be MainActivity, which the cast requires. When arguments exist, pageType and
     * initialPageType are restored from them, which covers recreation through the empty
     * constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (MainActivity) this.requireActivity();
        if (getArguments() != null) {
            pageType = (SearchType) getArguments().getSerializable("search_type");
            initialPageType = pageType;
        }
    }

    /**
     * Closes any open popup so none outlives the visible fragment. It also unregisters the
     * selection receiver that onResume registers, keeping the two calls paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (termDialog != null && termDialog.isShowing()) {
            termDialog.dismiss();
        }
        if (breakOutDialog != null && breakOutDialog.isShowing()) {
            breakOutDialog.dismiss();
        }
        if (tooltipDialog != null && tooltipDialog.isShowing()) {
            tooltipDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(selectionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Selection changes reach updateSelection only while the fragment is resumed.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(selectionReceiver,
                new IntentFilter("checkHoldClick"));

        if (pageType.equals(BidType2.valueOf("stoneDetails"))) {
            ((MainActivity) requireActivity()).setBackArrowMode(true);
        }

        // Runs on every resume, so selectedTerm and the lock/edit icons are refreshed from the
        // server each time the fragment returns to the foreground.
        loadBidTerm();
    }

    /**
     * Receives "checkHoldClick" broadcasts with the row position in "itemPosition" and its state
     * in "itemCheckedOrNot". Missing extras default to row 0 and unchecked.
     */
    public BroadcastReceiver selectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(position, isChecked);

        }
    };

    /**
     * Posts filterParams for the given page to the sent or received offer URL and passes the
     * response to parseStones. The request is asynchronous, and nothing here changes stones. A
     * network error only shows a toast and leaves loadDone as it was; a body that is not JSON sets
     * loadDone.
     */
    private void loadStones(int page, boolean isFilter) {
        try {
            String searchUrl;
            // The received tab passes true in the third format slot where the sent tab passes
            // false.
            if (isOfferSent) {
                searchUrl =
                        String.format(
                                ApiUrls.getAllOfferDiscountByFilterUrl,
                                page, pageSize, false);
            } else {
                searchUrl =
                        String.format(
                                ApiUrls.getAllOfferDiscountByFilterUrl,
                                page, pageSize, true, false);
            }
            // userId is put on the shared filterParams on every call, because the tab switches
            // replace that object.
            this.filterParams.put("userId", userId);

            JsonApi.postJsonChecked(requireActivity(), searchUrl, this.filterParams, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    if (getActivity() == null) return;
                    DialogHelper.showToast(
                            requireActivity(), message);
                }

                @Override
                public void onSuccess(String body) {
                    if (getActivity() == null) return;
                    try {
                        JSONObject data = new JSONObject(body);
                        parseStones(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadDone = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one page: it updates totalElements and the tab counts, turns each row of "content"
     * into a SearchResult appended to stones, and shows legend tabs for row properties. Missing
     * optional fields get placeholders ("-", "*", "" or "0"). A missing "content" or "pktMaster",
     * or a date that does not match the pattern, stops the page and keeps the rows already
     * appended.
     */
    private void parseStones(JSONObject data) {
        try {
            int status = data.getInt("status");
            String message = data.getString("message");
            if (status == 200) {
                JSONObject dataObject = data.getJSONObject("data");
                if (dataObject.has("totalElements") && !dataObject.isNull("totalElements")) {

                    this.totalElements = dataObject.getInt("totalElements");
                    // With a legend filter on, only the active tab's count is set, from
                    // totalElements. Otherwise loadOfferCounts fetches both unfiltered counts
                    // again.
                    if (this.arrivalFilter || this.revisedFilter || this.twinFilter || this.activeBidFilter || this.businessFilter || this.inViewFilter) {
                        if (isOfferSent) {

                            offerSentText.setText(requireActivity().getResources().getString(R.string.offerSent) + "(" + String.valueOf(totalElements) + ")");
                            offerSentView.setVisibility(View.VISIBLE);
                            offerRecvView.setVisibility(View.GONE);
                        } else {
                            offerRecvText.setText(requireActivity().getResources().getString(R.string.offerRecv) + "(" + String.valueOf(totalElements) + ")");

                            offerSentView.setVisibility(View.GONE);
                            offerRecvView.setVisibility(View.VISIBLE);
                        }
                    } else {

                        loadOfferCounts();
                    }
                }
                JSONArray stonesArray = dataObject.getJSONArray("content");
                // A page with rows hides the shimmer and the no-data text.
                if (stonesArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    for (int i = 0; i < stonesArray.length(); i++) {
                        JSONObject jsonObject = stonesArray.getJSONObject(i);
                        SearchResult searchResult = new SearchResult();
                        // The row "id" becomes searchId, which is the id the delete request sends.
                        if (jsonObject.has("id")) {
                            searchResult.setSearchId(jsonObject.getString("id"));
                        } else {
                            searchResult.setSearchId("-");
                        }
                        searchResult.setPerCaratePriceNew(
                                jsonObject.has("perCaratePriceNew")
                                        && !jsonObject.isNull("perCaratePriceNew")
                                        ? jsonObject.getDouble("perCaratePriceNew")
                                        : 0.0);
                        // userDiscount prefers the row's "userDiscount", rounded to two decimals
                        // (12.3456 → 12.35), then "discountNew", then 0. A pktMaster
                        // offerObj.userDiscount further down replaces it when present.
                        double userDiscount;
                        if (jsonObject.has("userDiscount") && !jsonObject.isNull("userDiscount")) {
                            offerDiscount = jsonObject.getDouble("userDiscount");
                            userDiscount = Double.parseDouble(String.valueOf(Double.parseDouble(twoDecimalFormat.format(offerDiscount))));
                        } else {
                            userDiscount = jsonObject.has("discountNew")
                                    && !jsonObject.isNull("discountNew")
                                    ? jsonObject.getDouble("discountNew")
                                    : 0.0;
                        }
                        searchResult.setUserDiscount(userDiscount);
                        if (jsonObject.has("totalPriceNew") && !jsonObject.isNull("totalPriceNew")) {
                            searchResult.setTotalPriceNew(jsonObject.getDouble("totalPriceNew"));
                        }

                        // Dates use the pattern "yyyy-MM-dd HH:mm:ss.SSS" in the device's time
                        // zone, and text that does not match throws ParseException.
                        if (jsonObject.has("currentDateTime") && !jsonObject.isNull("currentDateTime")) {
                            String offerAdd = jsonObject.getString("currentDateTime");
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss.SSS");
                            Date offerDate = formatter.parse(offerAdd);

                            searchResult.setStartDate(offerDate);
                        }
                        if (jsonObject.has("endDate") && !jsonObject.isNull("endDate")) {
                            String offerEnd = jsonObject.getString("endDate");
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss.SSS");
                            Date annoucementDate = formatter.parse(offerEnd);
                            searchResult.setEndDate(annoucementDate);
                        }
                        // pktMaster is required, since all of the stone's own fields come from it.
                        JSONObject pktObj = jsonObject.getJSONObject("pktMaster");

                        // Ids keep counting across pages because idCounter is reset only by
                        // resetList and RefreshTask.
                        idCounter++;
                        searchResult.setId(idCounter);
                        if (pktObj.has("id")) {
                            searchResult.setPktMasterId(pktObj.getString("id"));
                        } else {
                            searchResult.setPktMasterId("-");
                        }
                        // shapeImage is appended to the shape image base URL.
                        if (pktObj.has("shapeImage")) {
                            searchResult.setShapeImageUrl(ApiUrls.shapeImageUrl + pktObj.getString("shapeImage"));

                        } else {
                            searchResult.setShapeImageUrl("");
                        }
                        if (pktObj.has("codeOfShape")) {
                            searchResult.setStoneName(pktObj.getString("codeOfShape"));

                        } else {
                            searchResult.setStoneName("");
                        }

                        if (pktObj.has("stoneId")) {
                            searchResult.setStock(pktObj.getString("stoneId"));

                        } else {
                            searchResult.setStock("-");
                        }
                        if (pktObj.has("hasViewRequest") && !pktObj.isNull("hasViewRequest")) {
                            searchResult.setHasViewRequest(pktObj.getBoolean("hasViewRequest"));
                        }
                        if (pktObj.has("serialNo")) {
                            searchResult.setSerialNo(pktObj.getString("serialNo"));

                        } else {
                            searchResult.setSerialNo("-");
                        }
                        if (pktObj.has("mapOfOtherDetails") && !pktObj.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = pktObj.getJSONObject("mapOfOtherDetails");
                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    searchResult.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                            // isflourColor defaults to true when the field is absent. When
                            // mapOfOtherDetails itself is absent, the flag is not set at all.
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


                        if (pktObj.has("codeOfColorForDisplay")) {
                            searchResult.setColor(pktObj.getString("codeOfColorForDisplay"));

                        } else {
                            searchResult.setColor("-");
                        }
                        if (pktObj.has("isInOffer") && !pktObj.isNull("isInOffer")) {
                            searchResult.setInOffer(pktObj.getBoolean("isInOffer"));
                        } else {
                            searchResult.setInOffer(false);
                        }
                        if (pktObj.has("isInWishlist") && !pktObj.isNull("isInWishlist")) {
                            searchResult.setInWishlist(pktObj.getBoolean("isInWishlist"));
                        } else {
                            searchResult.setInWishlist(false);
                        }
                        if (pktObj.has("country")) {
                            searchResult.setLocation(pktObj.getString("country"));

                        } else {
                            searchResult.setLocation("-");
                        }

                        if (pktObj.has("flourColor")) {
                            searchResult.setflourcolor(pktObj.getString("flourColor"));

                        } else {
                            searchResult.setflourcolor("-");
                        }

                        if (pktObj.has("codeOfClarity")) {
                            searchResult.setClarity(pktObj.getString("codeOfClarity"));

                        } else {
                            searchResult.setClarity("*");
                        }
                        if (pktObj.has("codeOfCut")) {
                            searchResult.setCut(pktObj.getString("codeOfCut"));

                        } else {
                            searchResult.setCut("*");
                        }
                        if (pktObj.has("codeOfPolish")) {
                            searchResult.setPolish(pktObj.getString("codeOfPolish"));

                        } else {
                            searchResult.setPolish("");
                        }
                        if (pktObj.has("codeOfSymmentry")) {
                            searchResult.setSymmetry(pktObj.getString("codeOfSymmentry"));

                        } else {
                            searchResult.setSymmetry("");
                        }
                        // The presence of "fColor" marks a fancy colour, whatever its value.
                        if (pktObj.has("fColor")) {
                            searchResult.setFancyColor(true);
                        } else {
                            searchResult.setFancyColor(false);
                        }
                        // The inscription flag is true when the field is missing, null or empty,
                        // and false when it has text.
                        if (pktObj.has("inscription") && !pktObj.isNull("inscription")) {
                            if (pktObj.getString("inscription").isEmpty()) {
                                searchResult.setInscription(true);

                            } else {
                                searchResult.setInscription(false);
                            }
                        } else {
                            searchResult.setInscription(true);
                        }
                        // gRap and the price fields are stored as twoDecimalFormat strings, which
                        // updateSelection parses back.
                        if (pktObj.has("gRap") && !pktObj.isNull("gRap")) {
                            searchResult.setgRap(twoDecimalFormat.format(pktObj.getDouble("gRap")));
                        } else {
                            searchResult.setgRap("0.0");
                        }
                        if (pktObj.has("gRapAsRapRate")) {

                            searchResult.setRap(twoDecimalFormat.format(pktObj.getDouble("gRapAsRapRate")));
                        } else {
                            searchResult.setRap("0");
                        }
                        if (pktObj.has("rapRate")) {

                            searchResult.setRapRate(twoDecimalFormat.format(pktObj.getDouble("rapRate")));

                        } else {
                            searchResult.setRapRate("0");
                        }
                        if (pktObj.has("disc") && !pktObj.isNull("disc")) {

                            searchResult.setDisc(twoDecimalFormat.format(pktObj.getDouble("disc")));

                        } else {
                            searchResult.setDisc("0");
                        }
                        if (pktObj.has("totalPrice")) {

                            searchResult.setTotal(twoDecimalFormat.format(pktObj.getDouble("totalPrice")));

                        } else {
                            searchResult.setTotal("0");
                        }
                        // SearchResult's carat field receives the per-carat price and its weight
                        // field receives pktMaster "carat". updateSelection uses weight for the
                        // carat sums.
                        if (pktObj.has("perCaratePrice")) {

                            searchResult.setCarat(caratFormat.format(pktObj.getDouble("perCaratePrice")));

                        } else {
                            searchResult.setCarat("0");
                        }
                        if (pktObj.has("carat")) {

                            searchResult.setWeight(twoDecimalFormat.format(pktObj.getDouble("carat")));

                        } else {
                            searchResult.setWeight("0");
                        }
                        if (pktObj.has("Shape")) {
                            searchResult.setShapeName(pktObj.getString("Shape"));
                        } else {
                            searchResult.setShapeName("-");
                        }

                        if (pktObj.has("isPhygitalActive")
                                && !pktObj.isNull("isPhygitalActive")) {
                            searchResult.setPhygitalActive(pktObj.getBoolean("isPhygitalActive"));
                        } else {
                            searchResult.setPhygitalActive(false);
                        }

                        if (pktObj.has("lab") && !pktObj.isNull("lab")) {
                            searchResult.setLab(pktObj.getString("lab"));

                        } else {
                            searchResult.setLab("-");
                        }
                        if (pktObj.has("certNo") && !pktObj.isNull("certNo")) {
                            searchResult.setReport(pktObj.getString("certNo"));

                        } else {
                            searchResult.setReport("-");
                        }
                        if (pktObj.has("codeOfFluorescence")) {
                            searchResult.setFlorescence(pktObj.getString("codeOfFluorescence"));

                        } else {
                            searchResult.setFlorescence("*");
                        }

                        String length = "", width = "", height = "";
                        if (pktObj.has("length") && !pktObj.isNull("length")) {

                            length = measureFormat.format(pktObj.getDouble("length"));

                        } else {
                            length = "";
                        }
                        if (pktObj.has("width") && !pktObj.isNull("width")) {

                            width = measureFormat.format(pktObj.getDouble("width"));

                        } else {
                            width = "";
                        }
                        if (pktObj.has("height") && !pktObj.isNull("height")) {

                            height = measureFormat.format(pktObj.getDouble("height"));

                        } else {
                            height = "";
                        }
                        // Built as length-width*height, so 6.42, 6.45 and 3.98 give
                        // "6.42-6.45*3.98". Missing parts leave empty slots, so a row with none of
                        // them gives "-*".
                        String measurement = length + "-" + width + "*" + height;

                        searchResult.setMeasurement(measurement);


                        if (pktObj.has("tablePercentage") && !pktObj.isNull("tablePercentage")) {

                            searchResult.setTablePercentage(measureFormat.format(pktObj.getDouble("tablePercentage")));
                        } else {
                            searchResult.setTablePercentage("");
                        }

                        if (pktObj.has("totDepth") && !pktObj.isNull("totDepth")) {

                            searchResult.setTotDepth(measureFormat.format(pktObj.getDouble("totDepth")));
                        } else {
                            searchResult.setTotDepth("");
                        }

                        if (pktObj.has("ratio") && !pktObj.isNull("ratio")) {

                            searchResult.setRatio(measureFormat.format(pktObj.getDouble("ratio")));
                        } else {
                            searchResult.setRatio("");
                        }

                        // Any new-arrival row turns on newArrivalOn and its legend tab. The flag
                        // stays on until resetList or RefreshTask clears it.
                        if (pktObj.has("isNewArrival") && !pktObj.isNull("isNewArrival")
                                && pktObj.getBoolean("isNewArrival")) {
                            this.newArrivalOn = true;
                            this.legendScroll.setVisibility(View.VISIBLE);
                            this.arrivalTab.setVisibility(View.VISIBLE);
                            searchResult.setNewArrival(this.newArrivalOn);
                        }
                        if (pktObj.has("isRevised") && !pktObj.isNull("isRevised")
                                && pktObj.getBoolean("isRevised")) {
                            this.revisedOn = true;
                            this.legendScroll.setVisibility(View.VISIBLE);
                            this.revisedTab.setVisibility(View.VISIBLE);
                            searchResult.setRevised(this.revisedOn);
                        }

                        // A row in viewing sets inViewOn and shows the legend strip while hiding
                        // inViewTab.
                        if (pktObj.has("isInViewing") && !pktObj.isNull("isInViewing")) {
                            boolean isInViewing = pktObj.getBoolean("isInViewing");
                            if (isInViewing) {

                                this.inViewOn = true;
                                this.legendScroll.setVisibility(View.VISIBLE);
                                this.inViewTab.setVisibility(View.GONE);
                            }
                            searchResult.setisInViewing(isInViewing);
                        }
                        // On either tab, a held row sets holdFilterOn, shows the business tab and
                        // marks the row held. Rows that are not held keep SearchResult's default.
                        if (!isOfferSent) {
                            if (pktObj.has("isHold") && !pktObj.isNull("isHold")) {
                                boolean isHold = pktObj.getBoolean("isHold");
                                if (isHold) {
                                    this.holdFilterOn = true;
                                    this.legendScroll.setVisibility(View.VISIBLE);
                                    this.businessTab.setVisibility(View.VISIBLE);

                                    searchResult.setHold(isHold);
                                }
                            }
                        } else {
                            if (pktObj.has("isHold") && !pktObj.isNull("isHold")) {
                                boolean isHold = pktObj.getBoolean("isHold");
                                if (isHold) {
                                    this.holdFilterOn = true;
                                    this.legendScroll.setVisibility(View.VISIBLE);
                                    this.businessTab.setVisibility(View.VISIBLE);
                                    searchResult.setHold(isHold);
                                }
                            }
                        }
                        // the cart, wish-list and view-request actions read it to show the lab alert first
                        searchResult.setInLab(pktObj.has("isInLab") && !pktObj.isNull("isInLab") && pktObj.getBoolean("isInLab"));

                        // An isEbid row turns on ebidOn and the active-bid tab.
                        if (pktObj.has("isEbid") && !pktObj.isNull("isEbid")) {
                            boolean isEbidActive = pktObj.getBoolean("isEbid");
                            if (isEbidActive) {
                                this.ebidOn = true;
                                this.legendScroll.setVisibility(View.VISIBLE);
                                this.activeBidTab.setVisibility(View.VISIBLE);
                            }
                            searchResult.setEbidActive(isEbidActive);
                        }


                        // A positive twinNoSoftware marks the row as a twin and shows the twin tab
                        // and the top bar. A value of 0 leaves the row's default, and a missing
                        // field sets it to false.
                        if (pktObj.has("twinNoSoftware") && !pktObj.isNull("twinNoSoftware")) {
                            int twin = pktObj.getInt("twinNoSoftware");
                            Integer integer = (int) twin;
                            if (integer > 0) {
                                searchResult.setTwin(true);
                                twinOn = true;
                                this.topBarLayout.setVisibility(View.VISIBLE);
                                this.twinTab.setVisibility(View.VISIBLE);
                            }
                        } else {
                            searchResult.setTwin(false);
                        }
                        // Absent media URLs become empty strings, which the isEmpty checks in the
                        // download dialog skip.
                        if (pktObj.has("saveVideoUrl") && !pktObj.isNull("saveVideoUrl")) {
                            searchResult.setStoneVideo(pktObj.getString("saveVideoUrl"));
                        } else {
                            searchResult.setStoneVideo("");
                        }

                        if (pktObj.has("alternateMp4Url") && !pktObj.isNull("alternateMp4Url")) {
                            searchResult.setAlternateMp4Url(pktObj.getString("alternateMp4Url"));
                        } else {
                            searchResult.setAlternateMp4Url("");
                        }

                        if (pktObj.has("imageUrl") && !pktObj.isNull("imageUrl")) {
                            searchResult.setImageUrl(pktObj.getString("imageUrl"));
                        } else {
                            searchResult.setImageUrl("");
                        }
                        if (pktObj.has("certificateUrl") && !pktObj.isNull("certificateUrl")) {
                            searchResult.setCertificateUrl(pktObj.getString("certificateUrl"));
                        } else {
                            searchResult.setCertificateUrl("");
                        }
                        if (jsonObject.has("appointmentDate") && !jsonObject.isNull("appointmentDate")) {
                            searchResult.setAppointmentDate(jsonObject.getString("appointmentDate"));
                        } else {
                            searchResult.setAppointmentDate("");
                        }
                        stones.add(searchResult);


                    }
                    // Each row overwrote offerDiscount above; zeroing it here leaves the value to
                    // updateSelection.
                    offerDiscount = 0;
                    stoneAdapter.notifyDataSetChanged();
                    // Set only after the whole page has been appended and the adapter notified.
                    this.loadDone = true;
                } else {
                    this.loadDone = true;
                    if (stones.size() <= 0) {
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A non-200 status shows the server message as a toast.
                this.loadDone = true;
                Toast.makeText(
                        requireContext(),
                        message,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (JSONException e) {
            this.loadDone = true;
            e.printStackTrace();
            Toast.makeText(requireContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            // A date parse error ends the page quietly, and rows appended before it stay in
            // stones.
            this.loadDone = true;
            e.printStackTrace();
        }
    }

    /**
     * Full reload used after tab switches, deletes and confirmations. It shows a progress dialog
     * and waits 600 ms off the main thread. Then, on the main thread, it clears totals, selection,
     * paging and the row-based legend tabs and requests page 0. The progress dialog is dismissed
     * when the background step ends, which can be before the page response arrives.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                TimeUnit.MILLISECONDS.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // getActivity is null once the fragment has been detached during the wait, and the
            // reset is then skipped.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity == null) {
                return null;
            }
            // View and adapter calls must run on the main thread, so the reset is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.setVisibility(View.VISIBLE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);

                        noDataText.setVisibility(View.GONE);
                        // Unchecking here fires the select-all listener if the box was checked, as
                        // in resetList.
                        allStoneCheck.setChecked(false);
                        loadDone = false;
                        DialogHelper.showProgressDialog(requireActivity());
                        discounts.clear();
                        totalCarat = 0.0;
                        discountSum = 0;
                        totalDiscount = 0.0;
                        avgPricePerCarat = 0.0;
                        totalAmount = 0.0;
                        discountBase = 0;
                        discountAmount = 0.0;
                        discountPercent = 0.0;
                        pendingDiscount = 0;
                        pendingTotal = 0;
                        isDefaultSort = true;
                        discountSumB = 0.0;
                        discountSumA = 0;
                        rapSum = 0;
                        priceSum = 0;
                        caratSum = 0;
                        ratioSum = 0;
                        ratioTotal = 0;
                        weightedRapSum = 0;
                        carat2Sum = 0;
                        pageNo = 0;
                        discountCount = 0;
                        idCounter = 0;
                        totalElements = 0;
                        holdFilterOn = false;
                        twinOn = false;
                        newArrivalOn = false;
                        revisedOn = false;
                        selectedStones = new ArrayList<>();
                        discounts = new ArrayList<>();
                        // The flags were cleared just above, so these branches hide the business,
                        // twin, arrival and revised tabs. parseStones shows them again for rows
                        // that need them.
                        if (holdFilterOn) {
                            legendScroll.setVisibility(View.VISIBLE);
                            businessTab.setVisibility(View.VISIBLE);
                        } else {
                            businessTab.setVisibility(View.GONE);
                        }
                        if (twinOn) {
                            legendScroll.setVisibility(View.VISIBLE);
                            twinTab.setVisibility(View.VISIBLE);
                        } else {
                            twinTab.setVisibility(View.GONE);

                        }
                        if (newArrivalOn) {
                            legendScroll.setVisibility(View.VISIBLE);
                            arrivalTab.setVisibility(View.VISIBLE);
                        } else {
                            arrivalTab.setVisibility(View.GONE);
                        }
                        if (revisedOn) {
                            legendScroll.setVisibility(View.VISIBLE);
                            revisedTab.setVisibility(View.VISIBLE);
                        } else {
                            revisedTab.setVisibility(View.GONE);
                        }


                        countText.setText(String.valueOf(discountCount));
                        if (Double.isNaN(totalCarat)) {
                            totalCaratText.setText("0");
                        } else {
                            totalCaratText.setText(twoDecimalFormat.format(Math.abs(totalCarat)));
                        }

                        if (Double.isNaN(totalDiscount)) {
                            totalDiscountText.setText("0");
                        } else {
                            totalDiscountText.setText(twoDecimalFormat.format(totalDiscount));
                        }

                        if (Double.isNaN(offerDiscount)) {
                            offerDiscUser.setText("0");
                        } else {
                            offerDiscUser.setText(twoDecimalFormat.format(offerDiscount));
                        }

                        if (Double.isNaN(avgPricePerCarat)) {
                            pricePerCarat.setText("0");
                        } else {
                            pricePerCarat.setText(twoDecimalFormat.format(Math.abs(avgPricePerCarat)));
                        }

                        if (Double.isNaN(totalAmount)) {
                            totalAll.setText("0");
                        } else {
                            totalAll.setText(twoDecimalFormat.format(Math.abs(totalAmount)));
                        }

                        if (Double.isNaN(discountAmount)) {
                            commonFAmount.setText("$0");
                        } else {
                            commonFAmount.setText("$" + String.format("%.2f", discountAmount));
                        }

                        if (Double.isNaN(discountPercent)) {
                            commonFPer.setText("0%");
                        } else {
                            commonFPer.setText(String.format("%.2f", discountPercent) + "%");
                        }

                        stones.clear();
                        recyclerView.getRecycledViewPool().clear();

                        stoneAdapter.notifyDataSetChanged();
                        totalElements = 0;
                        pageNo = 0;
                        discountCount = 0;
                        // Requests page 0 with the current filterParams; pageNo was reset above.
                        loadStones(0, true);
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

}
