package app.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.StoneSearchAdapter;
import app.model.BidType2;
import app.util.NetworkUtil;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.widget.PopupDialog;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the new-arrivals stone list. The filter tabs, bottom-bar actions and price-breakdown
 * popups are all dispatched from one click handler.
 */
public class NewArrivalsFragment extends Fragment implements View.OnClickListener {

    /**
     * Held statically and used for resources, toasts, dialogs and popups throughout. It is also
     * cast to MainActivity when opening the offer screen.
     */
    private static Context appContext;
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> displayedResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    List<SearchResult> selectedResults = new ArrayList<>();
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private static ImageView checkAllIcon;
    JSONObject searchCriteria;
    String userId;
    TextView arrivalText;
    TextView averageRapLabel;
    TextView caratTotalText;
    TextView discountLabel;
    RelativeLayout rootLayout;
    CheckBox selectAllCheckBox;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    StoneSearchAdapter adapter;
    ImageView moreIcon;
    ImageView bidButton;
    JSONObject filterJson;
    MenuItem menuItem;
    private boolean isChecked;
    private LinearLayout emptyLayout3;
    private ImageView lockTermIcon;
    private ImageView rightArrow;
    private ImageView editTermIcon;
    private LinearLayout bottomLayout3;
    private ImageView wvdInfoIcon;
    private BidTermsData bidTerms;
    private boolean hasMorePages = true;
    private boolean inSearchMode;
    private double averageRapRatio;
    private boolean firstLoad = true;
    private List<DiscRange> discountRanges = new ArrayList<>();
    private int pageIndex;
    private int heldCount;
    private double baseTotal;
    private double caratTotal;
    private double discount;
    /**
     * Inputs for the WVD breakdown popup. They are all forced to 0 when discount is 0, so the
     * popup shows zeros instead of stale figures.
     */
    double deductWvdPer, finalDiscount, finalRatio, discountValue, additionalWvd, priceValue;
    PopupDialog firstLoader, dataHolder, discountDialog;
    int pageNumber = 0;
    int page = 0;
    int selectedCount = 0;
    /**
     * rapTotal and discountedTotal feed the blind-adjusted percentage in the discount breakdown
     * popup.
     */
    double minPrice = 0, rapTotal = 0, averageDiscount = 0, discountedTotal = 0;
    String searchText = "";
    boolean isNewArrivalMode = false, isLoaded = false, isTwinMode = false, isBusinessMode = false;
    boolean isAllChecked = false, isInViewMode = false;
    double adjustedTotal, adjustedCarats;
    /**
     * Filter flags sent with every loadStones call. The tab handlers keep at most one of
     * isAvailableOnly, isTwinStoneFilter, isRevisedPriceFilter and isInViewFilter in it at a time.
     */
    JSONObject requestParams = new JSONObject();
    Boolean allSelected = false;
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Receives broadcasts but does nothing with them.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Handles every clickable control. Actions that act on stones read the selection from
     * discounts and stop with a "select one stone" message when it is empty.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View v) {
        JSONObject jsonObject = new JSONObject();
        switch (v.getId()) {
            case R.id.chkAll:
                // Toggles only the flag and the icon. Row selection is not changed here.
                if (!isAllChecked) {
                    isAllChecked = true;
                    checkAllIcon.setImageResource(R.drawable.ic_check_select);
                } else {
                    isAllChecked = false;
                    checkAllIcon.setImageResource(R.drawable.ic_check_unselect);
                }
                break;
            case R.id.imgqc:
                // Each selected stone goes into the request by pktMasterId. Serial numbers go into
                // a separate array used only for the log text.
                if (discounts.size() > 0) {
                    JSONObject object2 = new JSONObject();
                    try {
                        object2.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        JSONArray jsonArray1 = new JSONArray();
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray1.put(discounts.get(i).getSerialNo());
                            jsonArray.put(jsonObject2);
                        }
                        // The log call runs before the request is confirmed, so it is recorded
                        // even if the confirmation dialog is later cancelled.
                        postOtherData("StoneID :" + jsonArray1 + "  Added in QC check");
                        if (jsonArray.length() > 0) {
                            object2.put("listOfJsonObject", jsonArray);
                            DialogHelper.confirmQualityCheck(q(), object2);
                        } else {
                            DialogHelper.showToast(q(), q().getString(R.string.select_one_stone));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.showToast(q(), q().getString(R.string.select_one_stone));
                }
                break;
            case R.id.imgWvdBrekOut:
                // A zero discount clears every breakdown input, so slab and wvdAmount below both
                // come out as 0.
                if (discount == 0) {
                    deductWvdPer = 0;
                    finalDiscount = 0;
                    finalRatio = 0;
                    discountValue = 0;
                    additionalWvd = 0;
                    priceValue = 0;
                }
                // Eligible WVD amount is the discount scaled by the slab percentage. For example,
                // discount 10000 with finalDiscount 2 gives slab 200.
                double slab = discount * (finalDiscount / 100);
                // Additional WVD is the total minus the eligible part. For example, finalRatio 350
                // with slab 200 gives 150. Math.abs keeps a negative slab from being added instead
                // of subtracted.
                double wvdAmount = finalRatio - Math.abs(slab);
                String wvdBreakTitle = appContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                String shippingLabel = "\n" + appContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", priceValue);
                String slabLabel = "\n" + appContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", finalDiscount) + "%";
                String eligibleWvdLabel = "\n" + appContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", slab);
                String extraWvdLabel = "\n" + appContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(wvdAmount));
                // finalRatio is concatenated as a raw double, so unlike its neighbours it is not
                // rounded to two decimals.
                String totalWvdLabel = "\n" + appContext.getResources().getString(R.string.totalWvd) + " $" + finalRatio;
                // The WVD percentage is shown with four decimals, where the other lines use two.
                String wvdLabel = "\n" + appContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", deductWvdPer) + "%" + "";
                String wvdBreakMessage = wvdBreakTitle + shippingLabel + slabLabel + eligibleWvdLabel + extraWvdLabel + totalWvdLabel + wvdLabel;
                dataHolder = new PopupDialog.Builder(appContext)
                        .anchor(rightArrow)
                        .message(wvdBreakMessage)
                        .gravity(Gravity.TOP)
                        .showArrow(true)
                        .dismissOnTouch(false)
                        .build();
                dataHolder.show();
                break;
            case R.id.imgWVDInfo:
                // The tooltip is only shown once discount ranges have been loaded; with an empty
                // list the tap does nothing.
                if (discountRanges.size() > 0) {
                    showVolumeDiscountTooltip(wvdInfoIcon);
                }
                break;
            case R.id.cart:
                // Connectivity is checked before the selection, so offline users get the
                // connection message even with nothing selected.
                if (NetworkUtil.isOnline(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            // If any selected stone is a lab stone, the request goes through the
                            // lab alert instead of the plain cart confirmation.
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
                                jsonObject1.put("listOfJsonObject", jsonArray);
                            }
                            if (containsLabhStone) {
                                // The cart path passes an empty discount list to the lab alert;
                                // the wishlist path passes the real selection.
                                List<Discount> tempDiscounts = new ArrayList<>();
                                showLabAlertDialog("addToCart", jsonObject1, tempDiscounts);
                            } else {
                                showAddCartConfirmDialog(jsonObject1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // The Twin, Business, In View and Revised tabs are mutually exclusive. Each clears the
            // other mode flags first, then toggles its own.
            case R.id.txtTwin:
                isNewArrivalMode = false;
                isLoaded = false;
                isBusinessMode = false;
                isInViewMode = false;
                if (!isTwinMode) {
                    isTwinMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    // The recycled view pool is cleared and a new layout manager set before
                    // reloading, so rows from the previous list are not reused for the new one.
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        // Turning twin on removes the other filter keys, so the server sees only
                        // the twin filter.
                        requestParams.remove("isAvailableOnly");
                        requestParams.put("isTwinStoneFilter", true);
                        requestParams.remove("isRevisedPriceFilter");
                        requestParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Every filter change restarts paging from the first page.
                    pageNumber = 0;
                    loadStones(pageNumber, requestParams, true);
                } else {
                    isTwinMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    // Turning a mode off removes all four filter keys, reloads the unfiltered list
                    // and rebuilds it through setupStoneList.
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadStones(pageNumber, requestParams, true);
                    setupStoneList();
                }
                // Totals are reset on every tab change because the selection no longer matches the
                // new list.
                resetSummary();
                break;
            case R.id.txtArrival:
                isLoaded = false;
                isBusinessMode = false;
                isTwinMode = false;
                isInViewMode = false;
                if (!isNewArrivalMode) {
                    isNewArrivalMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        // New arrivals is set on filterJson, not requestParams, and nothing is
                        // loaded in this branch.
                        filterJson.put("isNewArrivalFilter", true);
                        requestParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isNewArrivalMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    // Turning new arrivals off re-runs the original search from searchCriteria
                    // instead of calling loadStones.
                    new FilterStonesTask(searchCriteria.toString()).execute();
                }
                resetSummary();
                break;
            case R.id.txtBusiness:
                isNewArrivalMode = false;
                isLoaded = false;
                isTwinMode = false;
                isInViewMode = false;
                if (!isBusinessMode) {
                    isBusinessMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    try {
                        // Business mode sends isAvailableOnly as false rather than leaving the key
                        // out.
                        requestParams.put("isAvailableOnly", false);
                        requestParams.remove("isTwinStoneFilter");
                        requestParams.remove("isRevisedPriceFilter");
                        requestParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageNumber = 0;
                    loadStones(pageNumber, requestParams, true);
                } else {
                    isBusinessMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadStones(pageNumber, requestParams, true);
                    setupStoneList();
                }
                resetSummary();
                break;
            case R.id.txtisInView:
                // The bid button is hidden while In View is active. It is only shown again when In
                // View itself is toggled off, not when another tab is chosen.
                bidButton.setVisibility(View.GONE);
                isNewArrivalMode = false;
                isLoaded = false;
                isBusinessMode = false;
                isTwinMode = false;
                if (!isInViewMode) {
                    isInViewMode = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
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
                    loadStones(pageNumber, requestParams, true);
                } else {
                    isInViewMode = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    bidButton.setVisibility(View.VISIBLE);
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadStones(pageNumber, requestParams, true);
                    setupStoneList();
                }
                resetSummary();
                break;
            case R.id.txtRevised:
                isNewArrivalMode = false;
                isTwinMode = false;
                isBusinessMode = false;
                isInViewMode = false;
                if (!isLoaded) {
                    isLoaded = true;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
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
                    loadStones(pageNumber, requestParams, true);
                } else {
                    isLoaded = false;
                    searchResults.clear();
                    displayedResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    requestParams.remove("isRevisedPriceFilter");
                    requestParams.remove("isAvailableOnly");
                    requestParams.remove("isTwinStoneFilter");
                    requestParams.remove("isInViewFilter");
                    pageNumber = 0;
                    loadStones(pageNumber, requestParams, true);
                    setupStoneList();
                }
                resetSummary();
                break;
            case R.id.linearNumberLayout:
                averageRapLabel.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                caratTotalText.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                // Sorting needs at least one selected stone. Each tap flips inSearchMode, updates
                // the arrow marker on the label and reloads through ArrivalsLoadTask.
                if (selectedResults.size() > 0) {
                    // Only searchResults is cleared here; displayedResults is kept, unlike in the
                    // tab handlers.
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter.refresh();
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
            case R.id.imgAlvoRio:
                if (NetworkUtil.isOnline(appContext)) {
                    // pageIndex and heldCount are zeroed before every hold submission so each
                    // submission starts from the first stone.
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
            case R.id.txtSelectedTermView:
                if (bidTerms != null) {
                    String termsMessage = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + bidTerms.getSaleTYPE();
                    firstLoader = new PopupDialog.Builder(appContext)
                            .anchor(v)
                            .message(termsMessage)
                            .gravity(Gravity.TOP)
                            .showArrow(true)
                            .dismissOnTouch(false)
                            .build();
                    firstLoader.show();
                }
                break;
            case R.id.txtTitleTotalDiscount:
                double percent = 0;
                // The terms benefit stays 0 when no terms are chosen or the terms carry no value.
                if (bidTerms != null && bidTerms.getSaleTYPEVALUE() != null) {
                    percent = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                }
                // The discounted total is rounded to two decimals through "#.##" before use. For
                // example, rapTotal 1000 with discountedTotal 850.456 gives 850.46, an offset of
                // 149.54 and 14.954%, shown as 14.95%.
                double adjustedPriceFallback = Double.valueOf(decimalFormat.format(discountedTotal));
                double offsetAmount = rapTotal - adjustedPriceFallback;
                double discountPercentage = (offsetAmount / rapTotal) * 100;
                // With rapTotal and the rounded total both 0, the division is 0/0 and yields NaN,
                // which is shown as 0.
                if (Double.isNaN(discountPercentage)) {
                    discountPercentage = 0;
                }
                String discountBreakTitle = appContext.getResources().getString(R.string.discountBreakout) + "\n";
                String avgRapLabel = "\n" + appContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", averageRapRatio);
                String discTitle = "\n" + appContext.getResources().getString(R.string.discTitle) + String.format("%.2f", averageDiscount) + "%";
                String blindAdjusted = "\n" + appContext.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", discountPercentage) + "%";
                String termsBenefitLabel = "\n" + appContext.getResources().getString(R.string.termsBenifit) + String.format("%.2f", percent) + "%";
                // deductWvdPer is concatenated unformatted, unlike the neighbouring percentages.
                String deductLabel = "\n" + appContext.getResources().getString(R.string.wvdTitle) + deductWvdPer + "%";
                String fCoefficient = "\n" + appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", adjustedCarats) + "%";
                String messageBreakdown = discountBreakTitle + avgRapLabel + discTitle + blindAdjusted + termsBenefitLabel + deductLabel + fCoefficient;
                discountDialog = new PopupDialog.Builder(appContext)
                        .anchor(discountLabel)
                        .message(messageBreakdown)
                        .gravity(Gravity.TOP)
                        .showArrow(true)
                        .dismissOnTouch(false)
                        .build();
                discountDialog.show();
                break;
            case R.id.imgMore:
                PopupMenu popupMenu = new PopupMenu(appContext, moreIcon);
                popupMenu.getMenuInflater().inflate(R.menu.more_option_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                         @Override
                                         public boolean onMenuItemClick(MenuItem item) {
                                             switch (item.getItemId()) {
                                                 // Excel export sends a plain array of pktMasterId
                                                 // strings under listOfStrings, not the object list
                                                 // the other actions use.
                                                 case R.id.action_excel:
                                                     if (NetworkUtil.isOnline(appContext)) {
                                                         if (discounts.size() > 0) {
                                                             JSONObject jsonObject1 = new JSONObject();
                                                             try {
                                                                 jsonObject1.put("userId", userId);
                                                                 JSONArray jsonArray = new JSONArray();
                                                                 for (int i = 0; i < discounts.size(); i++) {
                                                                     jsonArray.put(discounts.get(i).getPktMasterId());
                                                                 }
                                                                 if (jsonArray.length() > 0) {
                                                                     jsonObject1.put("listOfStrings", jsonArray);
                                                                 }
                                                                 sendRequestAndShowToast(jsonObject1);
                                                             } catch (JSONException e) {
                                                                 e.printStackTrace();
                                                             }
                                                         } else {
                                                             Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                                         }
                                                     } else {
                                                         Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                                     }
                                                     break;
                                                 case R.id.action_short_hold:
                                                     if (NetworkUtil.isOnline(appContext)) {
                                                         if (discounts.size() > 0) {
                                                             pageIndex = 0;
                                                             heldCount = 0;
                                                             submitSelection();
                                                         } else {
                                                             Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                                         }
                                                     } else {
                                                         Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                                     }
                                                     break;
                                                 // The menu's view request skips the lab-stone check
                                                 // that the bottom-bar view request performs.
                                                 case R.id.action_add_view_request:
                                                     if (NetworkUtil.isOnline(appContext)) {
                                                         if (discounts.size() > 0) {
                                                             JSONObject jsonObject1 = new JSONObject();
                                                             try {
                                                                 jsonObject1.put("userId", userId);
                                                                 JSONArray jsonArray = new JSONArray();
                                                                 for (int i = 0; i < discounts.size(); i++) {
                                                                     JSONObject stoneObject = new JSONObject();
                                                                     stoneObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                                                                     jsonArray.put(stoneObject);
                                                                 }
                                                                 if (jsonArray.length() > 0) {
                                                                     jsonObject1.put("listOfJsonObject", jsonArray);
                                                                 }
                                                                 showSummaryDialog(jsonObject1);
                                                             } catch (JSONException e) {
                                                                 e.printStackTrace();
                                                             }
                                                         } else {
                                                             Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                                         }
                                                     } else {
                                                         Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                                     }
                                                     break;
                                                 case R.id.action_vid_download:
                                                     if (NetworkUtil.isOnline(appContext)) {
                                                         if (discounts.size() > 0) {
                                                             // Video download is limited to five selected stones;
                                                             // more shows the size limit message.
                                                             if (discounts.size() <= 5) {
                                                                 // Runtime permission is requested only on M and
                                                                 // above. Below that, download options open directly.
                                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                     PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                                                                     if (!permissionHelper.hasPermission()) {
                                                                         // After requesting permission, the download options
                                                                         // are not shown in this pass; the user has to pick
                                                                         // the action again.
                                                                         permissionHelper.requestPermission(q());
                                                                         permissionHelper.handleResult();
                                                                     } else {
                                                                         showDownloadOptions();
                                                                     }
                                                                 } else {
                                                                     showDownloadOptions();
                                                                 }
                                                             } else {
                                                                 Snackbar.make(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).W();
                                                             }
                                                         } else {
                                                             Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                                         }
                                                     } else {
                                                         Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                                     }
                                                     break;
                                             }
                                             // Returning false leaves the menu click unconsumed
                                             // after it has been handled.
                                             return false;
                                         }
                                     }

                );
                popupMenu.d();
                break;
            case R.id.imglockTerm:
                PopupDialog lockTermsDialog = new PopupDialog.Builder(appContext)
                        .anchor(lockTermIcon)
                        .message(appContext.getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .showArrow(true)
                        .dismissOnTouch(false)
                        .build();
                lockTermsDialog.show();
                break;
            case R.id.imgEditTermbottom:
                showTermsDialog();
                break;
            case R.id.imgViewRequest:
                if (NetworkUtil.isOnline(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("userId", userId);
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
                                jsonObject1.put("listOfJsonObject", jsonArray);
                            }
                            // Lab stones route the view request through the lab request dialog;
                            // otherwise the summary dialog opens directly.
                            if (hasLabhStone) {
                                showLabRequestDialog(jsonObject1);
                            } else {
                                showSummaryDialog(jsonObject1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.txtSaveSearchButton:
                if (NetworkUtil.isOnline(appContext)) {
                    showSaveSearchDialog("saveSearch");
                } else {
                    ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.wishlist:
                if (NetworkUtil.isOnline(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("userId", userId);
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
                                jsonObject1.put("listOfJsonObject", jsonArray);
                            }
                            if (hasLabhStone) {
                                // The lab alert gets the real selection here so the wishlist can
                                // still be built from it afterwards.
                                showLabAlertDialog("addToWishList", jsonObject1, discounts);
                            } else {
                                DialogHelper.showWishListDialog(q(), discounts, userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.add:
                if (NetworkUtil.isOnline(appContext)) {
                    if (discounts.size() > 0) {
                        boolean containsLabhStone = false;
                        // The loop stops at the first lab stone; one is enough to switch to the
                        // lab alert.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                containsLabhStone = true;
                                break;
                            }
                        }
                        if (containsLabhStone) {
                            // The offer path hands the lab alert an empty request and list; no
                            // payload is built for offers.
                            showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                        } else {
                            // The class name is used as the back-stack tag for the offer screen.
                            String fragmentTag = OfferDiscountFragment2.class.getName();
                            FragmentTransaction transaction = F().l();
                            // The offer screen gets the current selection, page and sort state,
                            // marked as coming from new arrivals.
                            transaction.b(R.id.content_frame, new OfferDiscountFragment2(isChecked, discounts, page, inSearchMode, BidType2.newArrival));
                            transaction.g(fragmentTag);
                            // The back arrow is turned on after the transaction so returning from
                            // the offer screen goes back through the stack.
                            transaction.i();
                            ((MainActivity) appContext).setBackArrowMode(true);
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
