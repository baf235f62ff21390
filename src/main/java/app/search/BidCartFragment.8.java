/*
 * Runs a bid and cart screen where the user picks stones and then acts on that selection, all
 * through one click dispatcher. The broadcast receiver passes row check changes into the
 * selection. Each action reads the shared discounts list and sends its pktMasterId or searchId
 * values as JSON payloads to dialogs and helpers. An empty selection or a lost connection shows a
 * message instead. Six toggle views edit the shared filterParams object, three layout views change
 * the tab mode and start a reset task, and several info views format stored totals into anchored
 * popups.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ViewRequestAdapter;
import app.util.NetworkUtil;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import enums.BidType2;
import popup.PopupDialog;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick tells views apart only by id, so a new clickable view needs a
 * case there as well as this fragment set as its listener.
 */
public class BidCartFragment extends Fragment implements View.OnClickListener{
    /**
     * The tab switches show exactly one of these: currentLayout only for the current tab,
     * loadingView only for the past tab, headerView only for the QC tab.
     */
    View loadingView, headerView, currentLayout;
    ShimmerFrameLayout shimmerLayout;
    RecyclerView recyclerView;
    /**
     * Mostly popup anchors: imgedit anchors the more menu, imgSVol the WVD breakout, cartButtonbid
     * the term lock message and txtshowsearch the volume tooltip. holdbutton is hidden while the
     * in-view filter is on.
     */
    ImageView imgSVol,holdbutton,cartButtonbid,txtshowsearch,imgedit;
    CheckBox selectAllCheckBox;
    /**
     * discountText2 anchors the discount breakdown popup. countView and actionButton are recolored
     * by the sort tap, and actionButton's text carries the sort arrow suffix.
     */
    TextView discountText2, countView, amountView, actionButton;
    /**
     * Despite its name, this flag tracks the new-arrival toggle on txtArrival; it is true only
     * while isNewArrivalFilter is set in filterParams.
     */
    public boolean hasShapeFilter = false;
    /**
     * Going by the code, hasColorFilter tracks revised price, colorFilter twin stone,
     * clarityFilter the isRegularStone=false toggle and cutFilter the in-view toggle. Each toggle
     * clears all the others, so at most one toggle flag is true at a time.
     */
    public boolean hasColorFilter = false, colorFilter = false, clarityFilter = false,cutFilter = false;
    /**
     * isFiltered tracks the txtBusiness toggle, which sets isAvailableOnly to false.
     */
    public boolean isLoading = false, isFiltered = false;
    /**
     * hasPending holds the sort direction flipped by txtTitleNo. currentTab and groupedMode
     * together encode the tab: true/false is current, false/false is past and false/true is QC.
     */
    public boolean  hasPending = false,currentTab = true, groupedMode = false;
    /**
     * Sent as "userId" in every JSON payload built by the selection actions.
     */
    String userId="";
    /**
     * Both counters are reset to zero right before each short-hold run starts.
     */
    int holdCount = 0;
    int heldCount = 0;
    /**
     * Allows at most two fraction digits and drops trailing zeros; for example, 123.456 formats as
     * "123.46" and 7.0 as "7".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Totals read by the info popups: averageRatePerCarat and averageDiscount are printed
     * directly, extraH and remainingAmount produce the blind-adjusted percent, and eligibleWvdBase
     * is the base amount for the eligible WVD figure.
     */
    double averageDiscount = 0.0, discount = 0.0,totalPrice = 0.0,base_price = 0.0,extraH= 0.0,averageRatePerCarat = 0,eligibleWvdBase = 0.0;
    /**
     * Each field keeps the most recent popup of one kind: bidAdapter the discount breakdown,
     * activeTask the selected-term message and wvdPopup the WVD breakout.
     */
    PopupDialog activeTask=null,bidAdapter=null,wvdPopup=null;
    /**
     * May be null. The breakdown popup then uses 0 for the terms benefit, and the selected-term
     * popup is not shown.
     */
    BidTermsData bidTerms;
    /**
     * The WVD breakout prints cgst as the WVD percent, discountAmount as the slab percent, igst as
     * total WVD dollars and ph as total confirmation dollars. All of these are zeroed when
     * eligibleWvdBase is zero. discountPercent is the final percent in the breakdown.
     */
    double cgst = 0.0,discountAmount = 0.0,igst = 0.0,remainingAmount = 0.0,avg_RAP_DISCOUNT = 0.0,makingcharges = 0.0,ph = 0.0,vol = 0.0,discountPercent = 0.0;
    /**
     * May still be null when a tab is switched, so setMode calls are guarded there.
     */
    ViewRequestAdapter adapter;
    /**
     * Filter flags as JSON keys. The toggles put or remove single keys, and the tab switches
     * replace the whole object with an empty one.
     */
    JSONObject filterParams = new JSONObject();
    List<VolumeDiscount> volumeDisc = new ArrayList<>();
    /**
     * Only a non-empty list lets the WVD info tap open the volume tooltip.
     */
    List<DiscRange> discountRanges = new ArrayList<>();
    /**
     * The current selection. Every action requires it to be non-empty and reads each item's
     * pktMasterId, searchId, serialNo or isInLab from it.
     */
    List<Discount> discounts = new ArrayList<>();
    /**
     * Emptied before every filter or sort refetch, so the list is rebuilt rather than appended to.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * All loaded rows. It must be non-empty before the sort tap does anything, and its searchIds,
     * not just the selected ones, feed the end-hold request.
     */
    List<SearchResult> allResults = new ArrayList<>();
    /**
     * Receives row check changes from the list and applies them through toggleItemSelection. This
     * is how the discounts selection stays in step with the checkboxes.
     */
    public BroadcastReceiver broadReceiverViewRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and unchecked, so an intent without extras
            // unchecks the first row.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            BidCartFragment.this.toggleItemSelection(position, isChecked);
        }
    };

    /**
     * Dispatches by view id. Most selection actions first check the network, then check that at
     * least one stone is selected, and otherwise show connection_off or select_one_stone. The QC
     * add, cart confirm and end-hold cases skip the network check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMore:
                // The menu is always anchored to imgedit, whichever view carried the imgMore id.
                PopupMenu popupMenu = new PopupMenu(q(), imgedit);
                popupMenu.b().inflate(R.menu.more_option_menu, popupMenu.a());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        FragmentActivity activity;
                        String message;

                        // Both handled items and the fallthrough return false, so the listener
                        // never reports the click as consumed.
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_excel) {
                            if (NetworkUtil.isNetworkAvailable(q())) {
                                // The Excel export needs a selection. The payload is userId plus
                                // listOfStrings, holding the raw pktMasterId values rather than
                                // wrapped objects.
                                if (discounts.size() > 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("userId", userId);
                                        JSONArray jsonIds = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            jsonIds.put(discounts.get(i).getPktMasterId());
                                        }
                                        // Always true here because discounts is non-empty, so
                                        // listOfStrings is always present in the export payload.
                                        if (jsonIds.length() > 0) {
                                            jsonObject.put("listOfStrings", jsonIds);
                                        }

                                        DialogHelper.exportExcel(q(), jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // handle empty selection
                                    activity = q();
                                    message = q().getString(R.string.select_one_stone);
                                    DialogHelper.showMessage(activity, message);
                                }
                            } else {
                                // handle no internet
                                activity = q();
                                message = q().getString(R.string.connection_off);
                                DialogHelper.showMessage(activity, message);
                            }
                            return false;
                        }

                        else if (itemId == R.id.action_vid_download) {
                            if (NetworkUtil.isNetworkAvailable(q())) {
                                // Sets the video download limit: at most five selected stones. For
                                // example, six selected shows maxsizeVideo and downloads nothing.
                                int VIDEO_SIZE = 5;
                                if (discounts.size() > 0) {
                                    if (VIDEO_SIZE >= discounts.size()) {

                                        // Runtime permissions exist only from API 23, so older
                                        // devices go straight to the download options.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                       PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                                        // If the permissions are missing they are requested and
                                        // the tap ends. The download dialog appears only on a
                                        // later tap once the permissions are held.
                                        if (!permissionHelper.hasPermissions()) {
                                            permissionHelper.setActivity(q());
                                            permissionHelper.requestPermissions();
                                            return false;
                                        }
                                        }
                                        showDownloadOptionsDialog();

                                    } else {
                                        activity = q();
                                        message = q().getString(R.string.maxsizeVideo);
                                        DialogHelper.showMessage(activity, message);
                                    }

                                } else {
                                    activity = q();
                                    message = q().getString(R.string.select_one_stone);
                                    DialogHelper.showMessage(activity, message);
                                }
                            } else {
                                // handle no internet
                                activity = q();
                                message = q().getString(R.string.connection_off);
                                DialogHelper.showMessage(activity, message);
                            }
                            return false;
                        }

                        return false;
                    }
                });
                popupMenu.d();
                break;
            case R.id.txtTitleTotalDiscount:
                // Format the values to 2 decimal places before parsing
                double extraaa = bidTerms != null && bidTerms.getSaleTYPEVALUE() != null ? Double.parseDouble(bidTerms.getSaleTYPEVALUE()) : 0;
                // Rounds remainingAmount to at most two decimals by formatting and parsing it
                // back; for example, 899.996 becomes 900.0.
                double dTotal = Double.valueOf(decimalFormat.format(remainingAmount).toString());
                double dExtraH = extraH;
                // Computes the blind-adjusted percent as the share of extraH that was taken off.
                // For example, extraH 1000 and remainingAmount 900 give (1000 - 900) / 1000 * 100
                // = 10.
                double totalDDD = ((dExtraH - dTotal) / dExtraH) * 100;
                // When both values are zero the division is 0/0, which gives NaN; it is shown as
                // 0.00 instead.
                if (Double.isNaN(totalDDD)) {
                    totalDDD = 0.0;
                }

                // Builds one popup text with a title line, a blank line, then one line per figure.
                // Every figure except cgst is printed with two decimals.
                String value = S().getString(R.string.discountBreakout) + "\n";
                value = value + "\n" + S().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", averageRatePerCarat);
                value = value + "\n" + S().getString(R.string.discTitle) + String.format("%.2f", averageDiscount) + "%";
                value = value + "\n" + S().getString(R.string.blindAdjusted) + String.format("%.2f", totalDDD) + "%";
                value = value + "\n" + S().getString(R.string.termsBenifit) + String.format("%.2f", extraaa) + "%";
                // cgst is concatenated without a format, so it prints with Java's default double
                // text, for example "1.5%".
                value = value + "\n" + S().getString(R.string.wvdTitle) + cgst + "%";
                value = value + "\n" + S().getString(R.string.fPerTitle) + String.format("%.2f", discountPercent) + "%";


                // The popup is anchored above discountText2, closes on outside touch and does not
                // take focus.
                bidAdapter =new PopupDialog.Builder(q())
                        .setAnchor(discountText2)
                        .setMessage(value)
                        .setGravity(Gravity.TOP)
                        .setCancelable(true)
                        .setFocusable(false)
                        .build();
                bidAdapter.show();
                break;

            // Toggles the new-arrival filter. Switching it on sets only isNewArrivalFilter, clears
            // the other five filter keys and refreshes the tab title. Switching it off removes all
            // six keys and reloads the counts. Either way the list is emptied and the running
            // totals are reset.
            case R.id.txtArrival:
                hasColorFilter = false;
                isFiltered = false;
                clarityFilter = false;
                colorFilter = false;
                cutFilter = false;
                // The flag is read before the other flags are cleared, so a second tap on the same
                // view switches the filter off.
                if (hasShapeFilter==false) {
                    hasShapeFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    // Installs a fresh vertical, non-reversed layout manager before the refill.
                    // The same step appears in every toggle.
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    try {
                        filterParams.put("isNewArrivalFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Totals are reset before the title update so the new filter starts from zero
                    // sums.
                    resetCalculations();
                    updateTabTitle();
                } else {
                    hasShapeFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    // The off branch reloads counts instead of only updating the title, because no
                    // filter key is left.
                    resetCalculations();
                    loadCounts();
                }
                break;
                
            // Toggles the revised-price filter. It follows the same on/off scheme as the
            // new-arrival toggle, with isRevisedPriceFilter as its only key.
            case R.id.txtRevised:
                hasShapeFilter = false;
                clarityFilter = false;
                isFiltered = false;
                colorFilter  = false;
                cutFilter = false;
                if (!hasColorFilter) {
                    hasColorFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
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
                    resetCalculations();
                    updateTabTitle();
                } else {
                    hasColorFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;

            // Toggles the in-view filter. holdbutton stays hidden while the filter is on and is
            // shown again when it is switched off. Its key is isInViewFilter.
            case R.id.txtisInView:
                holdbutton.setVisibility(View.GONE);
                hasShapeFilter = false;
                isFiltered = false;
                colorFilter  = false;
                hasColorFilter = false;
                clarityFilter = false;
                if (!cutFilter) {
                    cutFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    try {
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.put("isInViewFilter",true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetCalculations();
                    updateTabTitle();
                } else {
                    cutFilter = false;
                    holdbutton.setVisibility(View.VISIBLE);
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;

            // Toggles the twin-stone filter under the key isTwinStoneFilter, using the same on/off
            // scheme.
            case R.id.txtTwin:
                hasShapeFilter = false;
                hasColorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                cutFilter = false;
                if (!colorFilter) {
                    colorFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    try {
                        filterParams.remove("isAvailableOnly");
                        filterParams.put("isTwinStoneFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetCalculations();
                    updateTabTitle();
                } else {
                    colorFilter = false;
                    searchResults.clear();

                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;

            // Toggles the regular-stone filter. Unlike the other toggles, it sets isRegularStone
            // to false rather than true.
            case R.id.txtActiveBid:
                hasShapeFilter = false;
                isFiltered = false;
                colorFilter  = false;
                hasColorFilter = false;
                cutFilter = false;
                if (!clarityFilter) {
                    clarityFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    try {
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        // The false value is the filter itself. Removing the key, as the off
                        // branch does, means no restriction at all.
                        filterParams.put("isRegularStone",false);
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetCalculations();
                    updateTabTitle();
                }else {
                    clarityFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;
                

            // Toggles the isAvailableOnly=false filter. Unlike the other toggles, both branches
            // end with resetCalculations and loadCounts, and the title is not refreshed.
            case R.id.txtBusiness:
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter  = false;
                clarityFilter = false;
                cutFilter = false;

                if (!isFiltered) {
                    isFiltered = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));

                    try {
                        // put on a JSONObject declares JSONException, so every toggle wraps its
                        // puts in this catch.
                        filterParams.put("isAvailableOnly", false);
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isRegularStone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isFiltered = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                }
                resetCalculations();
                loadCounts();
                break;

            // Switches to the past tab (currentTab false, groupedMode false). All toggle flags
            // except cutFilter are cleared, and filters start over with an empty object.
            case R.id.pastLayout:
                currentTab=false;
                groupedMode=false;
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                // The object is replaced rather than emptied, so any payload already built from
                // the old object keeps its keys.
                filterParams = new JSONObject();  // Reset filters
                currentLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
                // The adapter gets the new mode before the reset task starts, so the task runs
                // against an adapter already in the past-tab mode.
                if (adapter != null)
                    adapter.setMode(currentTab, groupedMode);
               new ResetTask().execute();
                // Toolbar icons follow currentTab, here false.
                updateToolbarIcons(currentTab);
                break;

            // Adds the selection to the wishlist. The payload is userId plus listOfJsonObject
            // holding {pktMasterId} objects. If any stone is in the lab, a confirmation opens with
            // the "addToWishList" action and this payload. Otherwise DialogHelper receives the
            // discounts list and userId directly, and the payload goes unused.
            case R.id.wishlist:
                if (NetworkUtil.isNetworkAvailable(q())) {

                    if (discounts.size() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonIds = null;
                        boolean isInLab = false;

                        try {
                            jsonObject.put("userId", userId);
                            jsonIds = new JSONArray();

                            // There is no early exit, because every id must go into the payload
                            // even after a lab stone is found.
                            for (int i = 0; i < discounts.size(); i++) {

                                // Check if any item is in lab
                                if (discounts.get(i).isInLab()) {
                                    isInLab = true;
                                }

                                JSONObject idArray = new JSONObject();
                                idArray.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonIds.put(idArray);
                            }

                            if (jsonIds.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonIds);
                            }

                            if (isInLab) {

                                showConfirmDialog("addToWishList", jsonObject);

                            } else {

                                DialogHelper.addToWishList(
                                        q(),
                                        discounts,
                                        userId
                                );
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        FragmentActivity v001 = q();
                        String message_redeem = q().getString(R.string.select_one_stone);
                        DialogHelper.showMessage(v001, message_redeem);
                    }

                } else {

                    FragmentActivity v001 = q();
                    String message_redeem = q().getString(R.string.connection_off);
                    DialogHelper.showMessage(v001, message_redeem);
                }
                break;


            // Opens the make-offer screen for the selection. A lab stone first opens an
            // "offerSend" confirmation with an empty payload. Otherwise a MakeOfferFragment is
            // built from the whole discounts list and its size with BidType2.viewRequest, and back
            // navigation is enabled on MainActivity.
            case R.id.add:
                if (NetworkUtil.isNetworkAvailable(q())) {

                    if (discounts.size() > 0) {
                        boolean isInLab = false;
                        // Only the lab check matters here, so the loop stops at the first lab
                        // stone.
                        for (int i = 0; i < discounts.size(); i++) {

                            // Check if any item is in lab
                            if (discounts.get(i).isInLab()) {
                                isInLab = true;
                                break;
                            }
                        }
                        if (isInLab) {
                            showConfirmDialog("offerSend", new JSONObject());
                        } else {
                            String fragmentTag = MakeOfferFragment.class.getName();
                            FragmentTransaction transaction = F().l();
                            transaction.b(R.id.content_frame,
                                    new MakeOfferFragment(false, discounts, discounts.size(), false, BidType2.viewRequest));
                            transaction.g(fragmentTag);
                            transaction.i();
                            ((MainActivity) q()).setBackEnabled(true);
                        }

                    } else {

                        FragmentActivity v001 = q();
                        String message_redeem = q().getString(R.string.select_one_stone);
                        DialogHelper.showMessage(v001, message_redeem);
                    }

                } else {

                    FragmentActivity v001 = q();
                    String message_redeem = q().getString(R.string.connection_off);
                    DialogHelper.showMessage(v001, message_redeem);
                }
                break;


            // Adds the selection to the cart using the same {pktMasterId} payload as the wishlist.
            // A lab stone routes to an "addToCart" confirmation, and otherwise showAddCartDialog
            // gets the payload.
            case R.id.cart:
                if (NetworkUtil.isNetworkAvailable(q())) {

                    if (discounts.size() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonIds = null;
                        boolean isInLab = false;

                        try {
                            jsonObject.put("userId", userId);
                            jsonIds = new JSONArray();

                            for (int i = 0; i < discounts.size(); i++) {

                                // Check if any item is in lab
                                if (discounts.get(i).isInLab()) {
                                    isInLab = true;
                                }

                                JSONObject idArray = new JSONObject();
                                idArray.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonIds.put(idArray);
                            }

                            if (jsonIds.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonIds);
                            }

                            if (isInLab) {

                                showConfirmDialog("addToCart", jsonObject);

                            } else {

                                showAddCartDialog(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        FragmentActivity v001 = q();
                        String message_redeem = q().getString(R.string.select_one_stone);
                        DialogHelper.showMessage(v001, message_redeem);
                    }

                } else {
                    // This case reports a missing connection with a long toast, not the message
                    // dialog the other cases use.
                    Toast.makeText(
                            q(),
                            q().getString(R.string.connection_off),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;

            // Confirms from the cart with no network check. A lab stone opens an "addToConfirm"
            // confirmation with an empty payload, and otherwise the cart confirm dialog opens.
            case R.id.txtConfirmFromCart:

                if (discounts.size() > 0) {
                        boolean isInLab=false;
                        for (int i = 0; i < discounts.size(); i++) {

                            // Check if any item is in lab
                            if (discounts.get(i).isInLab()) {
                                isInLab = true;
                                break;
                            }
                        }
                        if (isInLab) {
                            showConfirmDialog("addToConfirm", new JSONObject());
                        } else {
                            showConfirmFromCartDialog();
                        }

                } else {

                    FragmentActivity v001 = q();
                    String message_redeem = q().getString(R.string.select_one_stone);
                    DialogHelper.showMessage(v001, message_redeem);
                }
                break;

            // Adds the selection to QC check with no network check. The same loop builds the
            // {pktMasterId} list and a list of serial numbers used only for the log text.
            case R.id.imgqc:

                if (discounts.size() > 0) {

                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonIds = null;

                    try {
                        jsonObject.put("userId", userId);
                        jsonIds = new JSONArray();
                        JSONArray postArray = new JSONArray();

                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject idArray = new JSONObject();
                            idArray.put("pktMasterId", discounts.get(i).getPktMasterId());
                            postArray.put(discounts.get(i).getSerialNo());
                            jsonIds.put(idArray);
                        }
                        // The JSONArray becomes JSON text in the log line; for example, two
                        // serials give StoneID :["A1","B2"]  Added in QC check.
                        String otherData = "StoneID :"+postArray+"  Added in QC check";

                        // The log is posted before the QC request is made, and even if adding the
                        // key then fails.
                        postOtherData(otherData);

                        if (jsonIds.length() > 0) {
                            jsonObject.put("listOfJsonObject", jsonIds);
                            DialogHelper.addToQcCheck(q(),jsonObject);
                        }
                        else {

                            FragmentActivity v001 = q();
                            String message_redeem=q().getString(R.string.select_one_stone);
                            DialogHelper.showMessage(v001,message_redeem);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    FragmentActivity v001 = q();
                    String message_redeem=q().getString(R.string.select_one_stone);
                    DialogHelper.showMessage(v001,message_redeem);
                }
                break;

            // Requests a view of the selection. The payload is built as for the cart. A lab stone
            // shows the view-request dialog with the payload, and otherwise delivery options are
            // loaded with it.
            case R.id.imgViewRequest:
                if(NetworkUtil.isNetworkAvailable(q())) {

                    if (discounts.size() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonIds = null;
                        boolean isInLab = false;

                        try {
                            jsonObject.put("userId", userId);
                            jsonIds = new JSONArray();

                            for (int i = 0; i < discounts.size(); i++) {

                                // Check lab condition
                                if (discounts.get(i).isInLab()) {
                                    isInLab = true;
                                }

                                JSONObject idArray = new JSONObject();
                                idArray.put(
                                        "pktMasterId",
                                        discounts.get(i).getPktMasterId()
                                );
                                jsonIds.put(idArray);
                            }

                            if (jsonIds.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonIds);
                            }

                            if (isInLab) {

                                showViewRequestDialog(jsonObject);

                            } else {

                                loadDeliveryOptions(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        FragmentActivity v001 = q();
                        String message = q().getString(R.string.select_one_stone);
                        DialogHelper.showMessage(v001,message);
                    }

                } else {
                    FragmentActivity v001 = q();
                    String message=q().getString(R.string.connection_off);
                    DialogHelper.showMessage(v001,message);
                }
                break;

            // Deletes from the QC list. It sends searchId values, not pktMasterId, under
            // listOfStrings, and a confirmation dialog runs before anything is deleted.
            case R.id.imgDeleteqc:
                if (NetworkUtil.isNetworkAvailable(q())) {

                    if (discounts.size() > 0) {

                        if (discounts.size() > 0) {

                            try {

                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonIds = new JSONArray();

                                for (int i = 0; i < discounts.size(); i++) {
                                    jsonIds.put(discounts.get(i).getSearchId());
                                }

                                if (jsonIds.length() > 0) {
                                    jsonObject.put("listOfStrings", jsonIds);

                                   confirmDelete(jsonObject);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        FragmentActivity v001 = q();
                        String message = q().getString(R.string.select_one_stone);
                        DialogHelper.showMessage(v001, message);
                    }

                } else {
                    FragmentActivity v001 = q();
                    String message = q().getString(R.string.connection_off);
                    DialogHelper.showMessage(v001, message);
                }

                break;

            // Deletes the selection by passing its searchIds to the delete dialog as a plain list,
            // not as JSON.
            case R.id.imgDelete:
                if (NetworkUtil.isNetworkAvailable(q())) {

                    if (discounts.size() > 0) {

                        if (discounts.size() > 0) {

                            ArrayList<String> jsonIds = new ArrayList<>();

                            for (int i = 0; i < discounts.size(); i++) {
                                jsonIds.add(discounts.get(i).getSearchId());
                            }

                            showDeleteDialog(jsonIds);
                        }

                    } else {

                        FragmentActivity v001 = q();
                        String message = q().getString(R.string.select_one_stone);
                        DialogHelper.showMessage(v001, message);
                    }

                } else {
                    FragmentActivity v001 = q();
                    String message = q().getString(R.string.connection_off);
                    DialogHelper.showMessage(v001, message);
                }
                break;

            // Switches to the current tab (currentTab true, groupedMode false). The filter flags
            // are cleared, filterParams starts empty, and the shimmer placeholder is shown while
            // the reset task refills the list.
            case R.id.currentLayout:
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                currentTab = true;
                groupedMode = false;
                filterParams = new JSONObject();  // Reset filters
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.o();
                currentLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                if (adapter != null)
                    adapter.setMode(currentTab, groupedMode);
                new ResetTask().execute();
                updateToolbarIcons(currentTab);
                break;

            // Switches to the QC tab (currentTab false, groupedMode true) and logs that it was
            // opened. Unlike the other tab switches, it also reloads the counts after starting the
            // reset task.
            case R.id.qcLayout:
                postOtherData("User Opened QC check View");

                currentTab = false;
                groupedMode=true;
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                filterParams = new JSONObject();  // Reset filters
                currentLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                if (adapter != null)
                  adapter.setMode(currentTab, groupedMode);
                new ResetTask().execute();
                updateToolbarIcons(currentTab);
                loadCounts();
                break;

            case R.id.imgEditTermbottom:
                showTermsDialog();
                break;

            // Shows the WVD breakout built from the stored WVD fields.
            case R.id.imgWvdBrekOut:

                // If eligibleWvdBase is zero, reset the breakout values
                if (eligibleWvdBase == 0) {
                    // With no eligible base there is nothing to break out, so the figures are
                    // zeroed and the popup shows zeros instead of values left over from earlier.
                    cgst = 0.0;
                    discountAmount = 0.0;
                    igst = 0.0;
                    avg_RAP_DISCOUNT = 0.0;
                    makingcharges = 0.0;
                    ph = 0.0;
                }

                // Calculate eligible WVD amount
                double totalEligibleAmount = eligibleWvdBase * (discountAmount / 100.0);

                // Calculate additional WVD required
                double remainingWVD = igst - Math.abs(totalEligibleAmount);

                // Prepare description
                String description = S().getString(R.string.wvdBreakOut) + "\n";
                // The eligible amount is eligibleWvdBase times discountAmount percent, and the
                // additional amount is igst minus that. For example, a base of 10000 at 2% gives
                // 200 eligible, and igst 350 leaves 150 additional, printed as an absolute value.
                description += "\n" + S().getString(R.string.totalConfirmation)
                        + " $" + String.format("%.2f", ph);

                description += "\n" + S().getString(R.string.wvdSlab)
                        + " " + String.format("%.2f", discountAmount) + "%";

                description += "\n" + S().getString(R.string.eligableWvd)
                        + " $" + String.format("%.2f", totalEligibleAmount);

                description += "\n" + S().getString(R.string.additionalWvd)
                        + " $" + String.format("%.2f", Math.abs(remainingWVD));

                // igst is concatenated unformatted, so it prints with Java's default double text
                // rather than two decimals.
                description += "\n" + S().getString(R.string.totalWvd)
                        + " $" + igst;

                // Unlike the breakdown popup, this WVD percent is shown with four decimals.
                description += "\n" + S().getString(R.string.wvdTitle)
                        + " " + String.format("%.4f", cgst) + "%";

                // Show popup
                wvdPopup = new PopupDialog.Builder(q())
                        .setAnchor(imgSVol)
                        .setMessage(description)
                        .setGravity(Gravity.TOP)
                        .setCancelable(true)
                        .setFocusable(false)
                        .build();

                // The popup is stored in wvdPopup and anchored above imgSVol.
                wvdPopup.show();
                break;


            // Nothing happens until the discount ranges have been loaded.
            case R.id.imgWVDInfo:
                if(discountRanges.size()>0){
                    showVolumeTooltip(txtshowsearch);
                }
                break;

            // Shows the chosen sale type, anchored to the tapped view itself. Nothing is shown
            // while bidTerms is null.
            case R.id.txtSelectedTermView:
                if (bidTerms != null) {

                    // Build message
                    String message = S().getString(R.string.yourSelectedTerm)
                            + "\n"
                            + bidTerms.getSaleTYPE();

                    // Show popup anchored to the clicked view
                    activeTask = new PopupDialog.Builder(q())
                            .setAnchor(v)
                            .setMessage(message)
                            .setGravity(Gravity.TOP)
                            .setCancelable(true)
                            .setFocusable(false)
                            .build();

                    activeTask.show();
                }
                break;

            case R.id.imglockTerm:
                // The lock message popup is kept only in a local variable, not in a field.
                PopupDialog lockPopup =  new PopupDialog.Builder(q())
                        .setAnchor(cartButtonbid)
                        .setMessage(S().getString(R.string.termLockMsg))
                        .setGravity(Gravity.TOP)
                        .setCancelable(true)
                        .setFocusable(false)
                        .build();

                lockPopup.show();
                break;

            // Flips the sort direction and refetches. The count and action texts are recolored
            // even when there is nothing to sort.
            case R.id.txtTitleNo:
                countView.setTextColor(q().getResources().getColor(R.color.colorPrimaryDark));
                actionButton.setTextColor(q().getResources().getColor(R.color.colorPrimaryDark));
                // Sorting needs loaded rows. The list is emptied and the selections are cleared
                // before the refresh, so the selection does not carry over into the new order.
                if(allResults.size()>0){
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().b();
                    recyclerView.setLayoutManager(new LinearLayoutManager(q()));
                    adapter.clearSelections();
                    // The arrow suffix tracks the direction: the first tap shows "V^" and sets
                    // hasPending, and the next tap shows "^V" and clears it. Both start the same
                    // refresh task.
                    if (hasPending == false) {
                        actionButton.setText(q().getResources().getString(R.string.no) +"V^");
                        hasPending = true;
                        new RefreshTask().execute();
                    } else {
                        actionButton.setText(q().getResources().getString(R.string.no)+"^V");
                        hasPending = false;
                        new RefreshTask().execute();
                    }
                }
                else{
                    ToastUtils.show(q(),q().getResources().getString(R.string.select_one_stone) );
                }
                break;

            // Ends the short hold. The guard needs a selection, but the ids come from every loaded
            // row in allResults. The request carries the fixed otherData text and goes to a
            // confirmation dialog first.
            case R.id.txtEnd:
                if (discounts.size() > 0) {
                    try {
                        ArrayList<String> holdIds = new ArrayList<>();

                        for (int i = 0; i < allResults.size(); i++) {
                            holdIds.add(allResults.get(i).getSearchId());
                        }

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("listOfStrings", new JSONArray(holdIds));
                        jsonObject.put("otherData", "Weak Inclusion");
                        showEndAlvoRioAllDialog(jsonObject);

                    } catch (Exception e) {
                        // This catch covers any exception, not just JSON ones. A failure only logs
                        // the stack trace and shows no dialog.
                        e.printStackTrace();
                    }
                }

                break;

            // Starts a short hold once a connection is confirmed. The counters are zeroed first so
            // the run counts from scratch.
            case R.id.imgAlvoRio:
                if(NetworkUtil.isNetworkAvailable(q())) {

                    holdCount = 0;
                    heldCount = 0;
                    checkUserLimitAndHold();
                }
                else {
                    FragmentActivity v001 = q();
                    String message=q().getString(R.string.connection_off);
                    DialogHelper.showMessage(v001,message);
                }


                break;
            // Opens the shipping tooltip anchored to the tapped view. No selection or network is
            // needed.
            case R.id.imgShippingSummary:

                        showShippingTooltip(v);
                break;
        }
    }

}
