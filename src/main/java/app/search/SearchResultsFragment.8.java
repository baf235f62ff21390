/*
 * Shows a paged list of stone search results and handles every click on its action bar, tooltips
 * and filter chips through one onClick dispatcher. Bulk actions (offer, wishlist, cart, view
 * request, QC check, Excel, video) read the user's selection from discounts. They usually check
 * connectivity and a non-empty selection first, then take a separate dialog path when any selected
 * stone is in the lab. The breakdown tooltips format totals that other code stores in the double
 * fields and show them over anchor views. The filter chips keep six mutually exclusive flags in
 * step with boolean keys in searchParams, clear the loaded rows and call reloadSearchResults for a
 * fresh query.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.StoneListAdapter;
import app.model.BidType2;
import app.model.SearchType;
import app.util.NetworkUtil;
import app.util.PermissionHelper3;
import app.widget.PopupDialog;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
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

/**
 * Clicks are routed here by view id, so every clickable view in the layout must register this
 * fragment as its listener and have a matching case below.
 */
public class SearchResultsFragment extends Fragment implements View.OnClickListener {
    String userId;
    /**
     * Static and later cast to MainActivity, so it must hold that activity instance and not an
     * application context, or the cast in the offer branch throws ClassCastException.
     */
    private static Context appContext;
    private RelativeLayout rootLayout, confirmLayout;
    private boolean isBidTermsApplied = false;
    public SearchType searchType;
    TextView bidCountLabel, noText, discText;
    TextView bidTotalText;
    ImageView moreImage,headerIcon;
    ImageView cartIcon2, addButton2, thumbnailG,lockIcon;
    /**
     * Rows currently bound to the list; cleared together with fetchedResults whenever a filter
     * chip changes so the next reload starts from an empty list.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    StoneListAdapter stoneAdapter;
    List<SearchResult> fetchedResults = new ArrayList<>();
    /**
     * The stones the user has selected. Every bulk action reads its ids from here, and an empty
     * list always stops the action with a select-one-stone message instead of sending a request.
     */
    private List<Discount> discounts = new ArrayList<>();
    private List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * Keeps at most two fraction digits and drops trailing zeros, e.g. 900.456 becomes "900.46"
     * and 900.5 becomes "900.5"; DecimalFormat rounds half-even by default.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    private BidTermsData bidTerms;
    private boolean isRefreshing;
    private boolean dataLoaded;
    private boolean firstLoad = true;
    private boolean actionBarDisplayBinded = true;
    LinearLayoutManager layoutManager;
    RecyclerView resultsRecycler;
    MenuItem menuItem;
    private boolean filterApplied;
    JSONObject searchParams;
    /**
     * alvoRioTo and filterCount are reset to 0 before checkHoldLimit runs in the short-hold
     * branch.
     */
    int resultCount = 0, filterCount = 0, cartCount = 0, holdCount = 0, alvoRioTo = 0;
    /**
     * Paging window for the result query; a chip that is switched off resets it to offset 0 and 50
     * rows so the unfiltered list reloads from the top.
     */
    int startPosition = 0, pageSize = 50;
    /**
     * Totals and percentages that the two breakdown tooltips read as they stand; the WVD tooltip
     * zeroes its own six fields first when discountableTotal is 0.
     */
    double caratAlt = 0, bidAmount = 0, minDiscount = 0, discountedTotal = 0, averagePrice = 0, averageDiscount = 0, discountableTotal = 0, deductWvdPercent = 0, wvdPercent = 0, wvdAmount = 0, minPrice = 0, remainingPercent = 0, taxAmount = 0, totalPercent = 0;
    /**
     * discountApplied, isFirstLoad, hasAlvoRioItems, hasMoreItems and hasLabItems are, together
     * with isBidTermsApplied, the on/off states of six filter chips; the chip cases keep at most
     * one of them true.
     */
    private boolean discountApplied, isFirstLoad, hasAlvoRioItems, hasOfferItems, hasLabItems, hasMoreItems;
    private boolean isCartMode, bidConfirmed, discountApplied2, cartAdded;
    private boolean clearSearchOnExit = true, inSelectionMode = false;
    /**
     * Held so the last popup of each kind can be reached after it is shown; each show replaces the
     * earlier reference without dismissing it here.
     */
    PopupDialog wvdDialog, discountDialog, selectedTermDialog;

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        JSONObject jsonObject = new JSONObject();
        switch (v.getId()) {
            // Adds the selection to an offer: any lab stone sends the flow to the action dialog,
            // otherwise the offer screen is opened with the current selection and list state.
            case R.id.add: //add to offer list
                if (NetworkUtil.isConnected(appContext)) {
                    if (discounts.size() > 0) {
                        boolean isLabExists = false;
                        // Stops at the first lab stone, since only whether one exists matters
                        // here; the later branches walk the whole list because they also build the
                        // id array.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                isLabExists = true;
                                break;
                            }
                        }
                        if (isLabExists) {
                            JSONObject offerObj = new JSONObject();
                            ArrayList<Discount> arrayList = new ArrayList<>();
                            // The lab path passes a fresh empty JSON object and an empty list, not
                            // the selection, to showActionDialog.
                            showActionDialog("offerSend", offerObj, arrayList);
                        } else {
                            // The class name serves as the back-stack entry name, so this
                            // transaction can be told apart from others by name.
                            String backStateName = OfferDiscountFragment2.class.getName();
                            FragmentTransaction fragmentTransaction = F().l();
                            fragmentTransaction.b(R.id.content_frame,
                                    new OfferDiscountFragment2(dataLoaded,
                                            discounts, resultCount, inSelectionMode,BidType2.searchResult));
                            fragmentTransaction.g(backStateName);
                            fragmentTransaction.i();
                            ((MainActivity) appContext).setBackArrowMode(true);
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    DialogHelper.showAlert(q(), appContext.getString(R.string.connection_off));
                }
                break;
            case R.id.txtTitleTotalDiscount:
                // Term benefit percentage: stays 0 when bidTerms or its sale type value is null; a
                // value that is not a number makes parseDouble throw NumberFormatException, which
                // this branch does not catch.
                double term = 0;
                if (bidTerms != null) {
                    if (bidTerms.getSaleTYPEVALUE() != null) {
                        term = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                    } else {
                        term = 0;
                    }
                }
                // Rounds discountedTotal to two decimals by formatting and parsing it back, e.g.
                // 900.456 becomes 900.46.
                double totalper = Double.valueOf(measureFormat.format(discountedTotal));
                double calc = (caratAlt - totalper);
                // Blind-adjusted share: with caratAlt 1000 and totalper 900.46, calc is 99.54,
                // avgPrice 0.09954 and adjpct2 9.954, shown as "9.95%".
                double avgPrice = calc / caratAlt;
                double adjpct2 = (avgPrice) * 100;
                // When caratAlt and calc are both 0 the division gives NaN, which is shown as 0;
                // only NaN is replaced here.
                if (Double.isNaN(adjpct2)) {
                    adjpct2 = 0;
                }
                String headerInfo = appContext.getResources().getString(R.string.discountBreakout) + "\n";
                String avgPrice2 = "\n" + appContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", averagePrice);
                String bidsAmount = "\n" + appContext.getResources().getString(R.string.discTitle) + String.format("%.2f", bidAmount) + "%";
                String adjpct = "\n" + appContext.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", adjpct2) + "%";
                String termsBenefit = "\n" + appContext.getResources().getString(R.string.termsBenifit) + String.format("%.2f", term) + "%";
                // deductWvdPercent is joined without String.format, so it prints in Double's
                // default form rather than with two decimals.
                String discaountSlab = "\n" + appContext.getResources().getString(R.string.wvdTitle) + deductWvdPercent + "%";
                String total = "\n" + appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", totalPercent) + "%";
                // The lines are joined in this order: header, average price, discount, adjusted
                // share, term benefit, WVD and final percentage; each piece after the header
                // starts with its own line break.
                String finalText = headerInfo + avgPrice2 + bidsAmount + adjpct + termsBenefit + discaountSlab + total;
                // The popup is anchored to discText rather than to the clicked view, so it appears
                // over the discount text whichever view triggered the case.
                PopupDialog tooltip2 = new PopupDialog.Builder(appContext)
                        .anchorView(discText)
                        .text(finalText)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                tooltip2.show();
                discountDialog = tooltip2;
                break;
            case R.id.txtSelectedTermView:
                // Without bid terms nothing is shown, since the message needs the selected sale
                // type.
                if (bidTerms != null) {
                    String term2 = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + bidTerms.getSaleTYPE();
                    PopupDialog tooltip3 = new PopupDialog.Builder(appContext)
                            .anchorView(v)
                            .text(term2)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    tooltip3.show();
                    selectedTermDialog = tooltip3;
                }
                break;

            case R.id.imgAlvoRio:
                // Both counters are zeroed before checkHoldLimit runs, so each tap starts from
                // zero.
                if (NetworkUtil.isConnected(appContext)) {
                    filterCount = 0;
                    alvoRioTo = 0;
                    checkHoldLimit();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgViewRequest:
                if (NetworkUtil.isConnected(appContext)) {
                    if (discounts.size() > 0) {
                        // Request body: userId plus listOfJsonObject, an array of {"pktMasterId":
                        // id} objects, one per selected stone in selection order.
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isLabExists = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isLabExists = true;
                                }
                                JSONObject obj = new JSONObject();
                                obj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(obj);
                            }
                            // Always true here because the selection was checked to be non-empty,
                            // so listOfJsonObject is always sent.
                            if (jsonArray.length() > 0) {
                                jsonObject2.put("listOfJsonObject", jsonArray);
                            }
                            // Lab stones get the separate view-request dialog; otherwise the
                            // request goes straight on to loadDeliveryOptions with the same body.
                            if (isLabExists) {
                                showViewRequestDialog(jsonObject2);
                            } else {
                                loadDeliveryOptions(jsonObject2);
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
            case R.id.wishlist:
                if (NetworkUtil.isConnected(appContext)) {
                    if (discounts.size() > 0) {
                        // Builds the same userId plus pktMasterId body as the view-request branch,
                        // but only the lab path uses it; the non-lab path passes the discounts
                        // list to addToWishList.
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isLabExists = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isLabExists = true;
                                }
                                JSONObject obj = new JSONObject();
                                obj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(obj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject2.put("listOfJsonObject", jsonArray);
                            }
                            if (isLabExists) {
                                // Unlike the offer and cart branches, the lab path here passes the
                                // real selection to showActionDialog.
                                showActionDialog("addToWishList", jsonObject2, discounts);
                            } else {
                                DialogHelper.addToWishList(q(), discounts, userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    DialogHelper.showAlert(q(), appContext.getString(R.string.connection_off));
                }
                break;
            case R.id.cart: //add to cart
                if (NetworkUtil.isConnected(appContext)) {
                    if (discounts.size() > 0) {
                        // Same body shape as the wishlist branch; the non-lab path hands it to
                        // showAddToCartDialog for confirmation before anything is added.
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isLabExists = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isLabExists = true;
                                }
                                JSONObject obj = new JSONObject();
                                obj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(obj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject2.put("listOfJsonObject", jsonArray);
                            }
                            if (isLabExists) {
                                // The lab path passes an empty list with the built body, so the
                                // selection reaches showActionDialog only through jsonObject2.
                                ArrayList<Discount> arrayList = new ArrayList<>();
                                showActionDialog("addToCart", jsonObject2, arrayList);
                            } else {
                                showAddToCartDialog(jsonObject2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    DialogHelper.showAlert(q(), appContext.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.imgEditTermbottom:
                showTermTypeDialog();
                break;
            case R.id.imgWvdBrekOut:
                // With nothing discountable, all WVD figures are zeroed so the popup shows zeros
                // instead of values left from an earlier selection.
                if(discountableTotal==0){
                    deductWvdPercent = 0;
                    wvdPercent =0;
                    wvdAmount=0;
                    minPrice = 0;
                    remainingPercent = 0;
                    taxAmount = 0;
                }
                // Eligible WVD is that slab percentage of the discountable total, e.g. 10000 at 2%
                // gives 200; with a total WVD of 250 the additional part is |250 - 200| = 50.
                double percentage = (discountableTotal * (wvdPercent / 100));
                // The absolute value is taken twice, so the additional amount is always shown as
                // positive even when the eligible part is larger than wvdAmount.
                double amt = wvdAmount - (Math.abs(percentage));
                String ss = appContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                String ssw = "\n" + appContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", taxAmount);
                String ssd = "\n" + appContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", wvdPercent) + "%";
                String ssas = "\n" + appContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", percentage);
                String ssasas = "\n" + appContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", (Math.abs(amt)));
                // wvdAmount is joined unformatted while the percentage below uses four decimals,
                // so the two lines differ in precision.
                String ssasasd = "\n" + appContext.getResources().getString(R.string.totalWvd) + " $" + wvdAmount;
                String ssasasf = "\n" + appContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", deductWvdPercent) + "%";
                String finalText2 = ss + ssw + ssd + ssas + ssasas + ssasasd + ssasasf;
                PopupDialog tooltip1 = new PopupDialog.Builder(appContext)
                        .anchorView(thumbnailG)
                        .text(finalText2)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                wvdDialog = tooltip1;
                tooltip1.show();
                break;
            case R.id.txtSaveSearchButton:
                if (NetworkUtil.isConnected(appContext)) {
                    // Network is checked before the save-search dialog opens, because saving needs
                    // the server.
                    showSaveSearchDialog("saveSearch");
                } else {
                    DialogHelper.showAlert(q(), appContext.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.imgqc:
                // Unlike the other bulk actions, the QC branch does not check connectivity before
                // building its request.
                if (discounts.size() > 0) {
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        JSONArray jsonArray1 = new JSONArray();
                        // Fills two arrays in one pass: id objects for the request and serial
                        // numbers for the log text passed to postOrderView.
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject obj = new JSONObject();
                            obj.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray1.put(discounts.get(i).getSerialNo());
                            jsonArray.put(obj);
                        }
                        // The serial array is joined through JSONArray.toString, so the text holds
                        // a bracketed JSON list such as ["A1","B2"].
                        String dataText = "StoneID :" + jsonArray1 + "  Added in QC check";
                        // The log text is posted before the QC request is made, so it goes out
                        // even if addToQcCheck fails.
                        postOrderView(dataText);
                        if (jsonArray.length() > 0) {
                            jsonObject2.put("listOfJsonObject", jsonArray);
                            DialogHelper.addToQcCheck(q(), jsonObject2);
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
            case R.id.txtActiveBid:
                // Every filter chip first clears the other five flags, so at most one filter is
                // on; only this chip's own flag is read to decide whether to switch it on or off.
                discountApplied = false;
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasMoreItems = false;
                isBidTermsApplied = false;
                // Switching on: drops loaded rows and recycled views and installs a new layout
                // manager, so the reload starts empty and scrolled to the top.
                if (!hasLabItems) {
                    hasLabItems = true;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        // This chip sets isRegularStone to false, and the other filter keys are
                        // removed so only this filter applies to the query.
                        searchParams.put("isRegularStone", false);
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                } else {
                    hasLabItems = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    // Paging is reset only on the off path, so the unfiltered list reloads from
                    // offset 0 with 50 rows.
                    startPosition = 0;
                    pageSize = 50;
                    try {
                        searchParams.put("isRegularStone", true);
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isInViewFilter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                    onFilterCleared();
                }
                break;
            case R.id.txtisInView:
                // The add button is hidden while this filter is on and shown again only on its off
                // path.
                addButton2.setVisibility(View.GONE);
                discountApplied = false;
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasMoreItems = false;
                hasLabItems = false;
                // isBidTermsApplied acts as this chip's on/off flag; switching it on sends
                // isInViewFilter true and removes isRegularStone.
                if (!isBidTermsApplied) {
                    isBidTermsApplied = true;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.put("isInViewFilter", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                } else {
                    // Off path: removes every filter key, including isRegularStone, resets paging
                    // and makes the add button visible again.
                    isBidTermsApplied = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    addButton2.setVisibility(View.VISIBLE);
                    startPosition = 0;
                    pageSize = 50;
                    try {
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isInViewFilter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                    onFilterCleared();
                }
                break;
            case R.id.txtArrival:
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasMoreItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // discountApplied acts as this chip's flag. Example: if the revised chip was on,
                // tapping this one first sets isFirstLoad false and then puts isNewArrivalFilter
                // while removing isRevisedPriceFilter, so the filters switch in one tap.
                if (!discountApplied) {
                    discountApplied = true;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.put("isNewArrivalFilter", true);
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                } else {
                    discountApplied = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    // These remove calls sit outside a try block because JSONObject.remove
                    // declares no checked exception.
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    reloadSearchResults();
                    onFilterCleared();
                }
                break;
            case R.id.txtRevised:
                hasAlvoRioItems = false;
                discountApplied = false;
                hasMoreItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // isFirstLoad acts as this chip's flag; switching on sends isRevisedPriceFilter
                // true and removes every other filter key.
                if (!isFirstLoad) {
                    isFirstLoad = true;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.put("isRevisedPriceFilter", true);
                        searchParams.remove("isAvailableOnly");
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                } else {
                    isFirstLoad = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    reloadSearchResults();
                    onFilterCleared();
                }
                break;
            case R.id.txtBusiness:
                discountApplied = false;
                isFirstLoad = false;
                hasMoreItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // hasAlvoRioItems acts as this chip's flag; note it puts isAvailableOnly as
                // false, not true, while it is on.
                if (!hasAlvoRioItems) {
                    hasAlvoRioItems = true;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.put("isAvailableOnly", false);
                        searchParams.remove("isTwinStoneFilter");
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                } else {
                    hasAlvoRioItems = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    reloadSearchResults();
                    onFilterCleared();
                }
                break;
            case R.id.txtTwin:
                discountApplied = false;
                isFirstLoad = false;
                hasAlvoRioItems = false;
                hasLabItems = false;
                isBidTermsApplied = false;
                // hasMoreItems acts as this chip's flag; switching on sends isTwinStoneFilter true
                // and removes every other filter key.
                if (!hasMoreItems) {
                    hasMoreItems = true;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    try {
                        searchParams.remove("isNewArrivalFilter");
                        searchParams.remove("isRevisedPriceFilter");
                        searchParams.remove("isAvailableOnly");
                        searchParams.put("isTwinStoneFilter", true);
                        searchParams.remove("isRegularStone");
                        searchParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reloadSearchResults();
                } else {
                    hasMoreItems = false;
                    searchResults.clear();
                    fetchedResults.clear();
                    resultsRecycler.getRecycledViewPool().clear();
                    layoutManager = new LinearLayoutManager(appContext);
                    resultsRecycler.setLayoutManager(layoutManager);
                    startPosition = 0;
                    pageSize = 50;
                    searchParams.remove("isNewArrivalFilter");
                    searchParams.remove("isRevisedPriceFilter");
                    searchParams.remove("isAvailableOnly");
                    searchParams.remove("isTwinStoneFilter");
                    searchParams.remove("isRegularStone");
                    searchParams.remove("isInViewFilter");
                    reloadSearchResults();
                    onFilterCleared();
                }
                break;
            case R.id.imglockTerm:
                // Shows a fixed message over the lock icon; it needs no network or selection and
                // keeps no reference to the popup.
                PopupDialog tooltip = new PopupDialog.Builder(appContext)
                        .anchorView(lockIcon)
                        .text(appContext.getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
                break;
            case R.id.imgMore:
                // The menu is built fresh on each tap and anchored to moreImage; the listener
                // below reads discounts when an item is chosen, not when the menu opens.
                PopupMenu popup = new PopupMenu(appContext, moreImage);
                popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_excel:
                                if (NetworkUtil.isConnected(appContext)) {
                                    if (discounts.size() > 0) {
                                        JSONObject jsonObject2 = new JSONObject();
                                        try {
                                            jsonObject2.put("userId", userId);
                                            JSONArray jsonArray = new JSONArray();
                                            // The Excel request sends plain ids under
                                            // listOfStrings rather than the pktMasterId objects
                                            // used by the other actions.
                                            for (int i = 0; i < discounts.size(); i++) {
                                                jsonArray.put(discounts.get(i).getPktMasterId());
                                            }
                                            if (jsonArray.length() > 0) {
                                                jsonObject2.put("listOfStrings", jsonArray);
                                            }
                                            DialogHelper.downloadExcel(q(), jsonObject2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    DialogHelper.showAlert(q(), appContext.getString(R.string.connection_off));
                                }
                                break;
                            case R.id.action_vid_download:
                                if (NetworkUtil.isConnected(appContext)) {
                                    if (discounts.size() > 0) {
                                        String title = null;
                                        // At most five stones may be chosen for video download;
                                        // six or more only shows the maxsizeVideo message.
                                        if (discounts.size() > 5) {
                                            title = appContext.getString(R.string.maxsizeVideo);
                                            Snackbar.make(rootLayout, title, Snackbar.LENGTH_SHORT).show();
                                        } else {
                                            // Runtime permissions exist from API 23; when they are
                                            // missing this branch requests them and does not call
                                            // showDownloadOptions itself, while on older versions
                                            // the options open at once.
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                                                if (!permissionHelper.hasAllPermissions()) {
                                                    permissionHelper.setActivity(q());
                                                    permissionHelper.checkAndRequestPermissions();
                                                } else {
                                                    showDownloadOptions();
                                                }
                                            } else {
                                                showDownloadOptions();
                                            }
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    DialogHelper.showAlert(q(), appContext.getString(R.string.connection_off));
                                }
                                break;
                        }
                        // Returns false for every item, so the click is reported to PopupMenu as
                        // not consumed even after an action runs.
                        return false;
                    }
                });

                popup.show();
                break;
            case R.id.linearNumberLayout:
                // The order toggle works only for the SearchStone type; any other non-null type
                // just resets the label text and colours, and a null type does nothing.
                if (this.searchType != null) {
                    if (this.searchType.equals(SearchType.valueOf("SearchStone"))) {
                        bidCountLabel.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                        noText.setTextColor(appContext.getResources().getColor(R.color.colorPrimaryDark));
                        // Reordering needs a selection; the loaded rows and recycled views are
                        // cleared and the adapter's m() is called before RefreshResultsTask
                        // reloads.
                        if (selectedResults.size() > 0) {
                            searchResults.clear();
                            resultsRecycler.getRecycledViewPool().clear();
                            layoutManager = new LinearLayoutManager(appContext);
                            resultsRecycler.setLayoutManager(layoutManager);
                            stoneAdapter.m();
                            // Each tap flips inSelectionMode and changes the label suffix to show
                            // the new mode before the task starts, so the two always stay in step.
                            if (!inSelectionMode) {
                                noText.setText(appContext.getResources().getString(R.string.no) + "V^");
                                inSelectionMode = true;
                                new RefreshResultsTask().execute();
                            } else {
                                noText.setText(appContext.getResources().getString(R.string.no) + "^V");
                                inSelectionMode = false;
                                new RefreshResultsTask().execute();
                            }
                        } else {
                            DialogHelper.showAlert(q(), appContext.getResources().getString(R.string.select_one_stone));
                        }
                    } else {
                        bidCountLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        noText.setTextColor(appContext.getResources().getColor(R.color.txt_title));
                        noText.setText(appContext.getResources().getString(R.string.no));
                    }
                }
                break;
        }
    }
}
