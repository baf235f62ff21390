/*
 * A fragment that shows stone search results and routes every toolbar and header tap through one
 * click dispatcher. Filter labels work as exclusive toggles: each tap rewrites flags in
 * customParams, clears the list and calls reloadResults. Selection actions read selectedDiscounts,
 * build JSON payloads keyed by pktMasterId and pass them to dialogs or request methods. The info
 * icons build popups from price and discount fields that are filled elsewhere in the class. Two
 * broadcast receivers let outside code deliver a bid id or force a reload.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import app.model.BidType2;
import app.tooltip.PopupDialog;
import app.util.NetworkUtil;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    public static final String TAG;

    Button bidButton, addButton;
    RecyclerView resultsList;
    LinearLayoutManager layoutManager;
    StoneDetailAdapter adapter;
    EBidAdapter bidAdapter;
    CheckBox selectAllBox;
    TextView countText, certText, discountAnchor;

    /**
     * Static, so every instance of this fragment shares one value.
     */
    public static boolean filterChanged = false;

    public static String defaultTerms;

    ImageView backIcon, filterIcon, closeIcon, moreImage, actionIconMiddle, imageView;

    /**
     * Compared against the eBid constant to decide whether the discount breakdown is shown and
     * whether DiscountFragment is opened in swap mode.
     */
    BidType2 searchType;
    /**
     * Parent view for the "select one stone" snackbars shown by the selection actions.
     */
    RelativeLayout snackbarParent;
    /**
     * Each field keeps the last popup built for its purpose: firstRequest for the selected term,
     * discountDialog for the discount breakdown, offerAdapter for the volume-discount breakdown.
     */
    PopupDialog firstRequest, discountDialog, offerAdapter;

    /**
     * The volume-discount tooltip opens only when this list is non-empty.
     */
    List<DiscRange> discRanges = new ArrayList<>();
    private Context context;
    /**
     * May be null. When it is null the selected-term popup is skipped and the terms benefit in the
     * discount breakdown shows 0.
     */
    private BidTermsData bidTerms;

    /**
     * Every filter toggle clears searchResults before reloading, so the list holds only rows
     * fetched under the current flags.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * Every selection action in onClick reads from this list. When it is empty, the action shows a
     * "select one stone" message and sends nothing.
     */
    List<Discount> selectedDiscounts = new ArrayList<>();
    /**
     * discountPercent and avgRapPrice are shown in the discount breakdown. baseTotal and
     * discountedTotal give its adjusted percentage. discountRate, averagePrice and shippingCost go
     * into the confirm payload.
     */
    double discountPercent = 0.0, avgRapPrice = 0.0, discountRate = 0.0, averagePrice = 0.0, shippingCost = 0.0, baseTotal = 0.0, discountedTotal = 0.0;

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros. It rounds discountedTotal before
     * the percentage is computed from it.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    String userId;
    /**
     * limitCount and lastStatus are both set to 0 before each call to addSelectedToAlvoRio.
     */
    int totalCount = 0, resultCount = 0, pageIndex = 0, limitCount = 0, lastStatus = 0;
    /**
     * When false, the confirm payload carries shippingCost under "total" and sets "flag" to true.
     * When true, only "flag" false is sent.
     */
    boolean useFlatTotal = true;
    /**
     * allSelected2 is passed to loadStones for the eBid list. allSelected3 flips on each header
     * tap and is passed to DiscountFragment.
     */
    boolean allSelected2 = false;
    private boolean allSelected3 = false;

    private static final String[] durationOptions;

    /**
     * After any tap on a filter label, at most one of these six flags is true, because every
     * branch first clears the other five.
     */
    boolean arrivalFilterActive = false;
    boolean revisedFilterActive = false;
    boolean twinFilterActive = false;
    boolean activeBidFilterActive = false;
    boolean businessFilterActive = false;
    boolean inViewFilterActive = false;
    /**
     * Inputs to the volume-discount breakdown popup. That popup sets all of them except basePrice
     * to zero when basePrice is zero.
     */
    double basePrice = 0.0, deductWvdPer = 0.0, rapDiscount = 0.0, totalWvd = 0.0, pendingWvd = 0.0,
            discountTotal = 0.0, totalConfirmation = 0.0;
    double discountedPercent = 0.0;
    /**
     * Request flags for the result query. Turning a filter on puts one key here. Turning any
     * filter off removes all six known keys.
     */
    private JSONObject customParams = new JSONObject();

    /**
     * Forwards the broadcast's "bidId" extra to onBidReceived only while the device is online. A
     * broadcast that arrives offline is dropped, with no retry.
     */
    public BroadcastReceiver bidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(context)) {
                intent.getIntExtra("itemPosition", 0);
                String bidId = intent.getStringExtra("bidId");
                onBidReceived(bidId);
            }
        }
    };

    /**
     * Reloads on every broadcast, with no connectivity check.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadResults();
        }
    };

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
                    adapter.refresh();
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
            // active filter removes every key, reloads and calls onFilterCleared before
            // onFilterChanged.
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
                    reloadResults();
                    onFilterChanged();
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
                    reloadResults();
                    onFilterCleared();
                    onFilterChanged();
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
                    reloadResults();
                    onFilterChanged();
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
                    reloadResults();
                    onFilterCleared();
                    onFilterChanged();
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
                    reloadResults();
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
                    reloadResults();
                    onFilterCleared();
                    onFilterChanged();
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
                    reloadResults();
                    onFilterChanged();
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
                    reloadResults();
                    onFilterCleared();
                    onFilterChanged();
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
                    reloadResults();
                    onFilterChanged();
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
                    reloadResults();
                    onFilterCleared();
                    onFilterChanged();
                }
                break;
            case R.id.txtBusiness:
                arrivalFilterActive = false;
                revisedFilterActive = false;
                twinFilterActive = false;
                activeBidFilterActive = false;
                inViewFilterActive = false;
                // The business filter sends isAvailableOnly false. Like the revised filter, its
                // turn-on path reloads without calling onFilterChanged.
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
                    reloadResults();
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
                    reloadResults();
                    onFilterCleared();
                    onFilterChanged();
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
                    double discountedTotal1 = Double.valueOf(measureFormat.format(discountedTotal));
                    double totalDiscOffAmount = (baseTotal - discountedTotal1) / baseTotal * 100;
                    // An empty selection gives 0/0
                    if (Double.isNaN(totalDiscOffAmount)) {
                        totalDiscOffAmount = 0.00;

                    }

                    // Each later line starts with a newline, so the breakdown shows one figure per
                    // row under the heading.
                    String msg1 = context.getResources().getString(R.string.discountBreakout) + "\n";
                    String msg2 = "\n" + context.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", avgRapPrice);
                    String msg3 = "\n" + context.getResources().getString(R.string.discTitle) + String.format("%.2f", discountPercent) + "%";
                    String msg4 = "\n" + context.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", totalDiscOffAmount) + "%";
                    String msg5 = "\n" + context.getResources().getString(R.string.termsBenifit) + String.format("%.2f", discountBenefits) + "%";
                    // deductWvdPer is concatenated without formatting, so it prints in Java's
                    // default double text. For example, 1.5 prints as "1.5" rather than "1.50".
                    String msg6 = "\n" + context.getResources().getString(R.string.wvdTitle) + deductWvdPer + "%";
                    String msg7 = "\n" + context.getResources().getString(R.string.fPerTitle) + String.format("%.2f", discountedPercent) + "%";
                    String bidMsg = msg1 + msg2 + msg3 + msg4 + msg5 + msg6 + msg7;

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
                    String msg1 = context.getResources().getString(R.string.yourSelectedTerm) + "\n" + bidTerms.getSaleTYPE();
                    popupDialog = new PopupDialog.Builder(context)
                            .anchorView(view)
                            .text(msg1)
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
                if (NetworkUtil.isConnected(context)) {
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
            // action "offerSend" and an empty payload. Otherwise DiscountFragment opens with the
            // current selection.
            case R.id.add:
                if (NetworkUtil.isConnected(context)) {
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
                            // is DiscountFragment's class name.
                            String TAG = DiscountFragment.class.getName();
                            // The cast on the next line requires the host context to be
                            // MainActivity. Any other host throws ClassCastException.
                            DiscountFragment discountRequestFragment = new DiscountFragment(isSwap, selectedDiscounts, totalCount, allSelected3, BidType2.revisedPrice);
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
                                if (NetworkUtil.isConnected(context)) {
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
                                if (NetworkUtil.isConnected(context)) {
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
                                if (NetworkUtil.isConnected(context)) {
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
                                if (NetworkUtil.isConnected(context)) {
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
                                if (NetworkUtil.isConnected(context)) {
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

            // View request. Any lab stone shows showLabViewAlert, which takes no payload.
            // Otherwise the built payload goes to showBidSummary.
            case R.id.imgViewRequest:
                if (NetworkUtil.isConnected(context)) {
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
                                showLabViewAlert();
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
                if (NetworkUtil.isConnected(context)) {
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
                if (NetworkUtil.isConnected(context)) {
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
                if (NetworkUtil.isConnected(context)) {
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
                String msg2 = context.getResources().getString(R.string.wvdBreakOut) + "\n";
                String total_confirm = "\n" + context.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", totalConfirmation);
                String wvdSlabRate = "\n" + context.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", rapDiscount) + "%";
                String wvdEligable = "\n" + context.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", slab);
                String wvdAdditional = "\n" + context.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(diff));
                // totalWvd is concatenated unformatted, while deductWvdPer on the next line uses
                // four decimals. For example, 0.0125 prints as "0.0125%".
                String wvdTotal = "\n" + context.getResources().getString(R.string.totalWvd) + " $" + totalWvd;
                String wvdPer = "\n" + context.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", deductWvdPer) + "%";

                String bidMsg = msg2 + total_confirm + wvdSlabRate + wvdEligable + wvdAdditional + wvdTotal + wvdPer;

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
                String msg1 = context.getResources().getString(R.string.termLockMsg);

                popupDialog = new PopupDialog.Builder(context)
                        .anchorView(imageView)
                        .text(msg1)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();

                popupDialog.show();
                break;
        }
    }
}
