package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoneSearchAdapter;
import app.config.ApiUrls;
import app.model.SearchType;
import app.network.ResponseCallback;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists new-arrival stones, lets the user select them and keeps running totals of
 * count, carats, rap value, price and payable amount for the selection.
 */
public class NewArrivalsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG;
    private static Context appContext;
    private static ImageView sortIcon, addIcon;
    public static List<BidTermsData> bidTerms2;
    int pageNumber = 0, page = 0, pageCount = 0, itemCounter = 0, selectedCount = 0;
    double minPrice = 0.00, rapTotal = 0.00, averageDiscount = 0.0, netDiscount = 0.0, maxPrice = 0.0, totalPriceCarats = 0.0,
            discountedTotal = 0.0;
    boolean isLoaded = false, hasSearchFilter = false, hasColorFilter = false, hasClarityFilter = false, ebidFlag = false,
            hasShapeFilter = false, hasCutFilter = false;
    double discountSum = 0.0, discountSumCopy = 0.0, bonusSum = 0.0, bonusSumCopy = 0.0, payableSum = 0.0,
            payableSumCopy = 0.0, remainingSum = 0.0;
    double deductWvdPer = 0.0, wvdAmount = 0.0, remainingAmount = 0.0, finalPayableAmount = 0.0,
            adjustedTotal = 0.0, adjustedCarats = 0.0;
    Boolean allSelected = Boolean.FALSE;
    StoneSearchAdapter adapter;
    String confirmedStone, userId;
    String fetchUrl;
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> displayedResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    List<SearchResult> selectedResults = new ArrayList<>();
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    ImageView bidButton;
    LinearLayout bottomLayout2;
    RelativeLayout statusBadgeLayout;
    TextView businessText, arrivalText, discountLabel2, avgRateText,
            bonusLabel, avgPriceText, finalPriceLabel, caratTotalText, caratLabel, payableLabel,
            emptyText, activeBidText, cutFilterText;
    ShimmerFrameLayout shimmerLayout;
    private LinearLayout emptyLayout3, loadingLayout;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    private boolean hasMorePages = true;
    private boolean inSearchMode = false;
    private double averageRapRatio = 0.0;
    private BidTermsData bidTerms;
    private TextView commonDiscountAmountText, commonDiscountPercentText, remainingLabel, finalPayableLabel,
            oldTotalDiscountText, totalDiscountText;
    private TextView carats, clarityText, finalPayableText, totalCountText;
    private boolean firstLoad = true;
    private double baseTotal = 0.0, caratTotal = 0.0, discount = 0.0;
    CheckBox selectAllCheckBox;
    public SearchType imageLoader;

    JSONObject requestParams = new JSONObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            confirmedStone = getArguments().getString("confirmed_stone");
        }

        View view = inflater.inflate(R.layout.fragment_new_arrival, container, false);
        return view;
    }
    /**
     * Posts the request parameters to the save-search notification endpoint and shows the server
     * message whether the status is 200 or not.
     */
    private void requestStoneSummary(JSONObject requestParams) {
             String url = String.format(ApiUrls.saveSearchCriteriaAddNotifyUrl, true);
        JsonApi.postJsonChecked(q(), url, requestParams, true, new ResponseCallback() {
            @Override
            public void onError(String string) {
                ToastUtils.show(appContext, string);
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject response = new JSONObject(string);
                    int intStatus = response.getInt("status");
                    String message = response.getString("message");
                    if (intStatus == 200) {
                        ToastUtils.show(appContext, message);
                    } else {
                        ToastUtils.show(appContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(appContext, e.getMessage());
                }
            }
        });
    }
    /**
     * Clears the list, every selection sum and every summary label back to zero, and re-enables
     * the action buttons.
     */
    private void resetSummary() {
        recyclerView.removeAllViewsInLayout();
        // Emptying the recycled view pool stops old row views from being reused after the list is
        // cleared.
        recyclerView.getRecycledViewPool().b();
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
        // pageCount was zeroed above, so this shows "0".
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
     * Sends the access code for the user; on status 200 finds the bid term whose type name and
     * days match, case-insensitively, and applies its percentage.
     */
    private void applyDiscountCode(String accessCode, String type, String days) {
         String url = ApiUrls.changeConTermsUrl;
        String changeConTermsUrl = url + userId;
        JSONObject objectToPassChange = new JSONObject();
        try {
            objectToPassChange.put("numb", accessCode);
            JsonApi.putJson(q(), changeConTermsUrl, objectToPassChange, true, new ResponseCallback() {
                @Override
                public void onError(String string) {
                    ToastUtils.show(appContext, string);
                }

                @Override
                public void onSuccess(String string) {
                    try {
                        JSONObject jsnobject = new JSONObject(string);
                        int intStatus = jsnobject.getInt("status");
                        String message = jsnobject.getString("message");
                        if (intStatus == 200) {
                            // Stays "0" when no bid term matches, so the toast reports a 0%
                            // discount.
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
                            // The total is recalculated only when stones are already selected.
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
        adapter = new StoneSearchAdapter(appContext, imageLoader);
        adapter.C(true);
        adapter.setData(searchResults);
        recyclerView.setAdapter(adapter);
        recyclerView.l(new PaginationListener() {
            @Override
            public void loadMoreItems() {
                loadMore();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.p();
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
     * Loads the first page when nothing is loaded yet; otherwise redraws the filter badges and
     * summary from the saved fields without a request.
     */
    private void loadNewArrivals() {
        UiUtils.setTitle(appContext,
                appContext.getResources().getString(R.string.newArrivalsTilte) +
                        "(" + selectedCount + ")");
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StoneSearchAdapter(appContext, imageLoader);
        adapter.C(true);
        adapter.setData(searchResults);
        recyclerView.setAdapter(adapter);
        recyclerView.l(new PaginationListener() {
            @Override
            public void loadMoreItems() {
                loadMore();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.p();
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });
        try {
            requestParams.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // pageNumber is not reset here, so the request uses whatever page was last set.
        if (searchResults.size() == 0) {
            updateNewArrivalsTitle();
            searchResults.clear();
            loadPage(pageNumber, requestParams, true);
        } else {
            // Results are already loaded: restore the filter badges and the summary
            if (hasSearchFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                arrivalText.setVisibility(View.VISIBLE);
            }
            if (hasShapeFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                activeBidText.setVisibility(View.VISIBLE);
            }
            if (hasCutFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                cutFilterText.setVisibility(View.VISIBLE);
            }
            if (hasColorFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                businessText.setVisibility(View.VISIBLE);
            }
            if (hasClarityFilter) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                finalPriceLabel.setVisibility(View.VISIBLE);
            }
            if (ebidFlag) {
                statusBadgeLayout.setVisibility(View.VISIBLE);
                bonusLabel.setVisibility(View.GONE);
            }
                UiUtils.setTitle(appContext, appContext.getResources()
                        .getString(R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                bottomLayout2.setVisibility(View.VISIBLE);
                caratTotalText.setText(String.valueOf(pageCount));
                // Each summary value may be NaN after a division by zero, so it is shown as "0" in
                // that case; carat, net and price figures are shown without sign.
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
        // Select-all is driven through this method once per row, so the discount list is emptied
        // first to avoid collecting each stone twice.
        if (allSelected) {
            discounts.clear();
        }
        boolean isExist = false;
        // Matching is by serial number, so a stone already in the selection is never added again;
        // isExist only blocks the add branch, not the remove branch.
        for (int k = 0; k < selectedResults.size(); k++) {
            if (selectedResults.get(k).getSerialNo().matches(searchResults.get(position).getSerialNo())) {
                isExist = true;
            }
        }
        // Every parse below throws on a null or non-numeric field, and the empty catch then leaves
        // the totals as they stood when the failure happened.
        try {
            SearchResult result = searchResults.get(position);
            double rap = Double.parseDouble(result.getRapRate());
            // Sale-type percentage from the chosen bid term; with no term or no value it is 0, so
            // payable equals price less only the view discount.
            double saleTypeValue = bidTerms != null ? bidTerms.getSaleTYPEVALUE() !=
                    null ? Double.parseDouble(bidTerms.getSaleTYPEVALUE()) : 0.0 : 0.0;
            result.setSelected(isChecked);
            // Removal path: each running sum is reduced by the same formula the add path used, so
            // add followed by remove returns the sums to their earlier values.
            if (!result.isSelected()) {
                selectedResults.remove(searchResults.get(position));
                pageCount -= 1;
                double workingRate = Double.parseDouble(result.getDisc()),
                        caratRao = Double.parseDouble(result.getRapRate()),
                        carat = Double.parseDouble(result.getWeight()),
                        price = Double.parseDouble(result.getTotal());
                double gRawRap = Double.parseDouble(result.getgRap());
                // Stones without a view request get an extra 0.5% off
                double viewDiscount = result.isHasViewRequest() ? 0.0 : 0.5;
                double afterDisc1 = (100 - workingRate) / 100;
                double afterDisc = gRawRap * afterDisc1;
                double afterDisc2 = (100 - viewDiscount) / 100;
                discountedTotal = discountedTotal - (afterDisc * afterDisc2 * carat);
                minPrice -= carat;
                maxPrice -= price;
                totalPriceCarats -=  caratRao;
                rapTotal = rapTotal - (carat * gRawRap);
                discount -= (100 - saleTypeValue) / 100 * price * afterDisc2;
                // The common-discount figures are cleared and recomputed later from discount
                // through loadWvdDetails.
                adjustedTotal = 0.0;
                adjustedCarats = 0.0;
                boolean matched = false;
                int removeIndex = -1;
                // Looks up the stone's entry in discounts by packet master id; the outer loop
                // stops after its first pass once a match is found.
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
                // If no entry matched, removeIndex stays -1 and remove throws, which the empty
                // catch swallows, so the stale entry remains.
                discounts.remove(removeIndex);
            } else {
                if (!isExist) {
                    selectedResults.add(searchResults.get(position));
                    pageCount += 1;
                    double workingRate = Double.parseDouble(result.getDisc()),
                            caratRao = Double.parseDouble(result.getRapRate()),
                            carat = Double.parseDouble(result.getWeight()),
                            price = Double.parseDouble(result.getTotal());
                    double gRawRap = Double.parseDouble(result.getgRap());
                    double viewDiscount = result.isHasViewRequest() ? 0.0 : 0.5;
                    double afterDisc1 = (100 - viewDiscount) / 100;
                    // Example: price 5000, sale-type 2%, no view request gives 0.98 × 5000 × 0.995
                    // = 4875.5 added to discount.
                    double totalPayable = (100 - saleTypeValue) / 100 * price * afterDisc1;
                    double returnedPayable = (100 - workingRate) / 100 * gRawRap * afterDisc1 * carat;
                    discountedTotal = discountedTotal + returnedPayable;
                    minPrice += carat;
                    maxPrice += price;
                    totalPriceCarats += caratRao;
                    discount += totalPayable;
                    rapTotal = rapTotal + (carat * gRawRap);
                    // The Discount entry snapshots the stone's fields; the hold check below reads
                    // these entries, not searchResults.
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
        // With nothing selected every sum is forced to zero, which also clears rounding drift left
        // by repeated add and remove.
        averageRapRatio = 0.0;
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
            // Averages assume a non-empty selection. Example: price sum 7000 over rap sum 10000
            // gives an average discount of 30; a zero divisor yields NaN or infinity, which the
            // checks below show as "0".
            averageDiscount = (1 - (maxPrice / totalPriceCarats)) * 100;
            // Despite the names, minPrice holds the carat sum and maxPrice the price sum.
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
        // Common discount details are fetched only when the payable sum is positive; otherwise the
        // labels and deductWvdPer are reset.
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
        // The checkbox is ticked only when every loaded row is selected; an empty list with an
        // empty selection also counts as all selected.
        if (selectedResults.size() == searchResults.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            // The listener is detached before unticking so the programmatic change does not
            // trigger a deselect of every row.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The adapter is refreshed inside the loop, once per row, before the totals
                    // are rebuilt through toggleItemSelection for each index.
                    if (isChecked) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            adapter.m();
                        }
                    } else {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                            adapter.m();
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
   public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };    public BroadcastReceiver checkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Position defaults to 0 and the checked state to false when the extras are absent,
            // which deselects the first row.
            int  positionItems = intent.getIntExtra("itemPosition", 0);
            boolean  itemChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleItemSelection( positionItems, itemChecked);
        }
    };
    @Override
    public void C0() {
        super.C0();
        // Unregisters the download receiver when the fragment is torn down so it does not outlive
        // the fragment.
        if (downloadReceiver != null) {
            appContext.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Returns null when parsing fails, so callers must check the result.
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
}
