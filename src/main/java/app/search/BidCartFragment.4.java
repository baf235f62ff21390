/*
 * Keeps a list of search results with a checkbox per row and a running summary of the checked
 * rows: summed weight, summed totals, summed rap rates, average discount, per-carat rate, and a
 * balance that applies a bid-term sale percentage and a 0.5% cut for rows without a view request.
 * toggleItemSelection adds one row's figures to the shared double fields and the discounts list,
 * or subtracts them, then derives the averages again and redraws the summary text views.
 * resetCalculations zeroes all of that state, clears the lists and restarts paging at page 0 in
 * grouped or normal mode. setupAdapter builds the adapter and either starts the first load or
 * redraws the totals already held. fetchAdditionalDiscount sends a PUT and, on status 200, picks
 * the matching bid term and applies its percentage again to the current selection.
 */
package app.search;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import app.adapter.ViewRequestAdapter;
import app.config.ApiUrls;
import network.ResponseCallback;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every view registered in setClickListeners is handled
 * by this fragment's onClick.
 */
public class BidCartFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    static MenuItem optionsMenuItem;
    public boolean canLoadMore = true;
    public boolean hasBadgeR = false;
    /**
     * setupAdapter reads this flag to decide whether newArrivalLabel is shown, and
     * resetCalculations sets it back to false.
     */
    public boolean isLoading = false;
    public boolean hasBadgeT = false;
    /**
     * When true, setupAdapter shows the badge strip but hides additionalDiscountText.
     */
    public boolean hasInViewing = false;
    public boolean hasBadgeV = false;
    public boolean ebidFilter = false;
    public boolean hasPending = false;
    /**
     * Chooses between the current and past layouts in updateTabTitle and is passed to the adapter;
     * groupedMode takes precedence over it.
     */
    public boolean currentTab = true;
    /**
     * Selects loadStonesPage over loadPage in resetCalculations, the fixed toolbar icon set in
     * updateToolbarIcons, and the header view in updateTabTitle.
     */
    public boolean groupedMode = false;
    /**
     * Static list of bid terms shared by all instances; fetchAdditionalDiscount searches it by
     * type name and days, ignoring case.
     */
    public static List<BidTermsData> bidTerms2 = new ArrayList<>();
    /**
     * Rows bound to the adapter; the position given to toggleItemSelection is an index into this
     * list.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Rows currently checked. Membership is tested by serial number, and when its size equals
     * searchResults the select-all box is checked.
     */
    List<SearchResult> allResults = new ArrayList<>();
    View headerView;
    View loadingView;
    View currentLayout;
    ImageView addIcon, deleteIcon, deleteIcon2, cartIcon, cartIcon2,certIcon;
    ImageView editButton, editIcon, checkIcon, imageIcon, lockIcon, holdButton;
    ImageView endIcon;
    LinearLayout cartLayout, bidLayout, addToCartLayout,summaryLayout;
    RecyclerView recyclerView;
    ViewRequestAdapter adapter;
    ShimmerFrameLayout shimmerLayout;
    TextView currentCountText, bidText, holdLabel, twinLabel, newArrivalLabel, ebidLabel;
    TextView revisedLabel, additionalDiscountText, minBidText;
    TextView clearButton, actionButton, discountText2;
    HorizontalScrollView badgeScroll;
    CheckBox selectAllCheckBox;
    /**
     * Bid term that was last matched. Its sale value becomes salePercent in toggleItemSelection,
     * and while it is null that percentage stays 0.
     */
    BidTermsData bidTerms;
    String userId = "";
    /**
     * itemCount is the number of checked rows and is clamped back to 0 whenever it drops to zero
     * or below.
     */
    int itemCount = 0, currentPage = 0, totalElements = 0, resultIdCounter = 0,
            holdCount = 0,heldCount=0;
    /**
     * profit holds summed weight, totalPrice summed totals, minPrice summed rap rates, extraH
     * summed weight times gRap, balanceAmount the discounted gRap value, and eligibleWvdBase the
     * sale-term base passed to fetchWvdDetails.
     */
    double profit = 0, averageDiscount = 0, discount = 0, totalPrice = 0,
            minPrice = 0, maxPrice = 0, bidRate = 0, bidAmount = 0, extraC, extraD = 0, basePrice = 0,
            extraF = 0, extraG = 0, extraH = 0, averageRatePerCarat = 0, eligibleWvdBase = 0, cgst = 0, discountAmount = 0,
            amount = 0, discountPercent = 0, balanceAmount = 0;
    /**
     * Two fixed decimals, so 1.5 is shown as "1.50" and 22 as "22.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * In toggleItemSelection, countView shows the count, profitView the weight,
     * discountPercentText the average discount, netView the per-carat rate, clarityText the
     * discounted rate and purityText the summed total.
     */
    TextView countView, profitView, discountPercentText, netView, clarityText, purityText, dateText, codeText, amountView,
            cutText, colorText, dueView, dueLabel,
            remainingLabel, finalPayableLabelText, commonFeePercentText;
    /**
     * One Discount per checked row. Removal matches on pktMasterId, and any entry marked hold
     * disables the cart and add icons.
     */
    List<Discount> discounts = new ArrayList<>();
    List<String> bidTypeNames = new ArrayList<>();

    /**
     * Shows an untitled dialog that cannot be cancelled, so only its two buttons close it. Proceed
     * hands jsonObject to the one-argument showConfirmDialog before dismissing; Close only
     * dismisses.
     */
    private void showConfirmDialog(String message,JSONObject jsonObject) {
        final Dialog dialog = new Dialog(q());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView proceed_tv = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView close_tv = (TextView) dialog.findViewById(R.id.txtClose);

        proceed_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showConfirmDialog(jsonObject);
                dialog.dismiss();

            }
        });
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sizes the dialog window to full screen width and content height once it is showing.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * cartIcon, addIcon and deleteIcon are always visible. In grouped mode the rest are fixed
     * whatever isSelected is; otherwise isSelected toggles deleteIcon2 and imageIcon in opposite
     * directions.
     */
    private void updateToolbarIcons(boolean isSelected) {
        if (groupedMode) {
            cartIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon2.setVisibility(View.GONE);
            certIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.GONE);
        } else {
            cartIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            if (isSelected) {
                deleteIcon2.setVisibility(View.VISIBLE);
                certIcon.setVisibility(View.GONE);
                editIcon.setVisibility(View.VISIBLE);
                imageIcon.setVisibility(View.GONE);
            } else {
                deleteIcon2.setVisibility(View.GONE);
                certIcon.setVisibility(View.GONE);
                editIcon.setVisibility(View.VISIBLE);
                imageIcon.setVisibility(View.VISIBLE);
            }
            // Only the non-grouped branch saves the flag, so in grouped mode the stored selection
            // stays unchanged.
            PrefsStore.setViewRequestSelection(q(), isSelected);
        }
    }

    /**
     * Shows a notice dialog that cannot be cancelled, full width, whose only control is a Close
     * button.
     */
    private void showViewRequestDialog(JSONObject jsonObject) {
        final Dialog dialog = new Dialog(q());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView close_tv = (TextView) dialog.findViewById(R.id.txtClose);
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Every view here must already be bound, because a null field throws NullPointerException on
     * setOnClickListener.
     */
    private void setClickListeners() {
        discountText2.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        checkIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        bidLayout.setOnClickListener(this);
        addToCartLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        endIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        cartIcon2.setOnClickListener(this);
        lockIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        deleteIcon2.setOnClickListener(this);
        certIcon.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        holdLabel.setOnClickListener(this);
        twinLabel.setOnClickListener(this);
        newArrivalLabel.setOnClickListener(this);
        revisedLabel.setOnClickListener(this);
        additionalDiscountText.setOnClickListener(this);
        ebidLabel.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Clears both lists and the discounts, zeroes every total, counter and flag, then redraws the
     * summary and reloads from page 0. The fields are zeroed before the views are written, so each
     * NaN check below takes the formatted branch.
     */
    private void resetCalculations() {
        discounts.clear();
        searchResults.clear();
        allResults.clear();
        recyclerView.getRecycledViewPool().b();
        adapter.m();
        hasPending = false;
        selectAllCheckBox.setChecked(false);
        profit = 0;
        balanceAmount = 0;
        averageDiscount = 0;
        discount = 0;
        totalPrice = 0;
        eligibleWvdBase = 0;
        amount = 0;
        discountPercent = 0;
        minPrice = 0;
        maxPrice = 0;
        // Allows paging again after a previous run reached the last page.
        canLoadMore = true;
        bidRate = 0;
        bidAmount = 0;
        extraC = 0;
        extraD = 0;
        basePrice = 0;
        extraF = 0;
        extraG = 0;
        extraH = 0;
        averageRatePerCarat = 0;
        // Reset before the reload at the end, so the first request is always page 0.
        currentPage = 0;
        itemCount = 0;
        resultIdCounter = 0;
        totalElements = 0;
        hasBadgeR = false;
        hasBadgeV = false;
        isLoading = false;
        hasBadgeT = false;
        countView.setText(String.valueOf(0));
        // After the zeroing above the values are finite, so these show "0.00", and "$0.00" and
        // "0.00%" for amount and fee.
        if (Double.isNaN(profit)) {
            profitView.setText("0");
        } else {
            profitView.setText(priceFormat.format(Math.abs(profit)));
        }
        if (Double.isNaN(averageDiscount)) {
            discountPercentText.setText("0");
        } else {
            discountPercentText.setText(priceFormat.format(averageDiscount));
        }
        if (Double.isNaN(averageRatePerCarat)) {
            netView.setText("0");
        } else {
            netView.setText(priceFormat.format(averageRatePerCarat));
        }
        if (Double.isNaN(discount)) {
            clarityText.setText("0");
        } else {
            clarityText.setText(priceFormat.format(Math.abs(discount)));
        }
        if (Double.isNaN(totalPrice)) {
            purityText.setText("0");
        } else {
            purityText.setText(priceFormat.format(Math.abs(totalPrice)));
        }
        if (Double.isNaN(amount)) {
            amountView.setText("$" + 0);
        } else {
            amountView.setText("$" + String.format("%.2f", amount));
        }
        if (Double.isNaN(discountPercent)) {
            commonFeePercentText.setText(0 + "%");
        } else {
            commonFeePercentText.setText(String.format("%.2f", discountPercent) + "%");
        }
        summaryLayout.setVisibility(View.GONE);
        // Restores the three summary labels to their string resources and their values to "$0".
        dueLabel.setText(S().getString(R.string.wvd));
        dueView.setText("$0");
        remainingLabel.setText(S().getString(R.string.remainingToGet));
        dateText.setText("$0");
        finalPayableLabelText.setText(S().getString(R.string.finalPayable));
        codeText.setText("$0");
        cutText.setText("0");
        colorText.setText("0");
        cutText.setVisibility(View.GONE);
        colorText.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        totalElements = 0;
        // Grouped mode loads through loadStonesPage and normal mode through loadPage, both
        // starting at page 0 with the true flag.
        if (groupedMode) {
            loadStonesPage(currentPage, true);
        } else {
            loadPage(currentPage, true);
        }
        // Its onLoadMore calls loadNextPage; onShow and onHide do nothing.
        recyclerView.l(new PaginationListener() {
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
        // Restores the cart and add icons that toggleItemSelection may have dimmed to alpha 128
        // for held items.
        cartIcon.setClickable(true);
        cartIcon.setAlpha(255);
        cartIcon2.setClickable(true);
        cartIcon2.setAlpha(255);
        addIcon.setClickable(true);
        addIcon.setAlpha(255);
    }

    /**
     * Sends {"numb": num} to changeConTermsUrl plus userId. The response reports success through a
     * status field, and only status 200 updates bidTerms; any other status shows the server
     * message.
     */
    private void fetchAdditionalDiscount(String num,String webTYPENAME,String webTYPEDAYS) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only this put can throw here, and if it does no request is sent.
            jsonObject.put("numb", num);
            String url = ApiUrls.changeConTermsUrl + userId;
            JsonApi.putJson(q(), url, jsonObject, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    ToastUtils.showToast(q(), message);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("message");
                        if (status == 200) {
                            String bidPersentage = "0";
                            // Takes the first term whose name and days match, ignoring case. For
                            // example, a term with name "A", days "30" and value "1.5" gives the
                            // toast "you will get 1.5% additional discount" and
                            // applyDiscount2(1.5). With no match the percentage stays "0" and the
                            // earlier bidTerms is kept.
                            if(bidTerms2.size()>0){
                                for(int i=0;i<bidTerms2.size();i++){
                                    if(bidTerms2.get(i).getWebTYPENAME().equalsIgnoreCase(webTYPENAME) &&
                                            bidTerms2.get(i).getWebTYPEDAYS().equalsIgnoreCase(webTYPEDAYS)){
                                        bidPersentage = bidTerms2.get(i).getSaleTYPEVALUE();
                                        bidTerms = bidTerms2.get(i);
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(q(), "you will get " + bidPersentage + "% additional discount", Toast.LENGTH_LONG).show();
                            // Applied only when rows are checked; otherwise the new bidTerms takes
                            // effect on the next toggle.
                            if (discounts.size() > 0) {
                                applyDiscount2(Double.parseDouble(bidPersentage));
                            }
                        } else {
                            Toast.makeText(q(), msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A malformed response body shows the parser message instead of a result.
                        e.printStackTrace();
                        Toast.makeText(q(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter from currentTab, groupedMode and this fragment. With no rows yet it
     * calls loadPage, whatever groupedMode is, and shows the shimmer. With rows it hides the
     * shimmer and redraws badges and totals from the fields held in memory.
     */
    private void setupAdapter() {
        adapter = new ViewRequestAdapter(q(), currentTab, groupedMode, this);
        recyclerView.getRecycledViewPool().b();
        adapter.m();
        if (searchResults.size() == 0) {
            loadPage(currentPage, true);
            shimmerLayout.o();
            shimmerLayout.setVisibility(View.VISIBLE);
        } else {
            shimmerLayout.p();
            shimmerLayout.setVisibility(View.GONE);
            // Each set flag shows the badge strip and its own label; nothing here hides the strip
            // again.
            if (hasBadgeR) {
                badgeScroll.setVisibility(View.VISIBLE);
                holdLabel.setVisibility(View.VISIBLE);
            }
            if (hasBadgeV) {
                badgeScroll.setVisibility(View.VISIBLE);
                twinLabel.setVisibility(View.VISIBLE);
            }
            if (ebidFilter) {
                badgeScroll.setVisibility(View.VISIBLE);
                ebidLabel.setVisibility(View.VISIBLE);
            }
            if (isLoading) {
                badgeScroll.setVisibility(View.VISIBLE);
                newArrivalLabel.setVisibility(View.VISIBLE);
            }
            if (hasBadgeT) {
                badgeScroll.setVisibility(View.VISIBLE);
                revisedLabel.setVisibility(View.VISIBLE);
            }
            if (hasInViewing) {
                badgeScroll.setVisibility(View.VISIBLE);
                additionalDiscountText.setVisibility(View.GONE);
            }
            // Same NaN-guarded formatting as toggleItemSelection, so a NaN left by an earlier
            // division shows as "0".
            countView.setText(String.valueOf(itemCount));
            if (Double.isNaN(profit)) {
                profitView.setText("0");
            } else {
                profitView.setText(priceFormat.format(Math.abs(profit)));
            }
            if (Double.isNaN(averageDiscount)) {
                discountPercentText.setText("0");
            } else {
                discountPercentText.setText(priceFormat.format(averageDiscount));
            }
            if (Double.isNaN(averageRatePerCarat)) {
                netView.setText("0");
            } else {
                netView.setText(priceFormat.format(averageRatePerCarat));
            }
            if (Double.isNaN(discount)) {
                clarityText.setText("0");
            } else {
                clarityText.setText(priceFormat.format(Math.abs(discount)));
            }
            if (Double.isNaN(totalPrice)) {
                purityText.setText("0");
            } else {
                purityText.setText(priceFormat.format(Math.abs(totalPrice)));
            }
            if (Double.isNaN(amount)) {
                amountView.setText("$" + 0);
            } else {
                amountView.setText("$" + String.format("%.2f", amount));
            }
            if (Double.isNaN(discountPercent)) {
                commonFeePercentText.setText(0 + "%");
            } else {
                commonFeePercentText.setText(String.format("%.2f", discountPercent) + "%");
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(q()));
        adapter.C(true);
        adapter.H(searchResults);
        recyclerView.setAdapter(adapter);
        // As in resetCalculations, onLoadMore calls loadNextPage.
        recyclerView.l(new PaginationListener() {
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
     * Adds one row to the running totals or removes it, then derives the averages again, syncs the
     * select-all box and enables or disables the cart icons.
     */
    private void toggleItemSelection(int position, boolean isChecked) {
        // The row's serial number is passed to String.matches, so it is read as a regular
        // expression against each checked row's serial.
        boolean itemExists = false;
        for (int i = 0; i < allResults.size(); i++) {
            if (allResults.get(i).getSerialNo().matches(searchResults.get(position).getSerialNo())) {
                itemExists = true;
            }
        }
        double salePercent = 0, total, rapRate, gRap, dis, viewRequestDiscount, weight;
        try {
            SearchResult searchResult = searchResults.get(position);
            // The result is discarded. A non-numeric rap rate throws here, before the selected
            // flag is set, and the empty catch then skips both branches.
            Double.parseDouble(searchResult.getRapRate());
            // A null bidTerms or a null sale value leaves salePercent at 0.
            if (bidTerms != null) {
                if (bidTerms.getSaleTYPEVALUE() != null) {
                    salePercent = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                }
            }
            searchResult.setSelected(isChecked);
            // Unchecking subtracts exactly what checking added. Rows without a view request get
            // 0.5, so rate is 0.995.
            if (!searchResult.isSelected()) {
                allResults.remove(searchResults.get(position));
                itemCount--;
                weight = Double.parseDouble(searchResult.getWeight());
                total = Double.parseDouble(searchResult.getTotal());
                rapRate = Double.parseDouble(searchResult.getRapRate());
                gRap = Double.parseDouble(searchResult.getgRap());
                viewRequestDiscount = searchResult.isHasViewRequest() ? 0 : 0.5;
                dis = Double.parseDouble(searchResult.getDisc());
                // Example: disc 20, gRap 5000, weight 1.2 and no view request give calc 4000, so
                // balanceAmount drops by 4000 × 0.995 × 1.2 = 4776.
                double calc = (100 - dis) / 100 * gRap, rate = (100 - viewRequestDiscount) / 100;
                balanceAmount -= calc * rate * weight;
                profit -= weight;
                totalPrice -= total;
                minPrice -= rapRate;
                extraH -= weight * gRap;
                // Example: salePercent 2, total 4800 and rate 0.995 remove 0.98 × 4800 × 0.995 =
                // 4680.48.
                eligibleWvdBase -= (100 - salePercent) / 100 * total * rate;
                // Amount and fee percentage are zeroed on every uncheck.
                amount = 0;
                discountPercent = 0;
                // drop the matching entry from the selected discounts
                int removeIndex = -1;
                // The outer index is unused; the inner search stops at the first Discount whose
                // pktMasterId equals this row's.
                boolean found = false;
                for (int i = 0; i < searchResults.size(); i++) {
                    for (int j = 0; j < discounts.size(); j++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            removeIndex = j;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                discounts.remove(removeIndex);
            } else if (!itemExists) {
                allResults.add(searchResults.get(position));
                itemCount++;
                weight = Double.parseDouble(searchResult.getWeight());
                total = Double.parseDouble(searchResult.getTotal());
                rapRate = Double.parseDouble(searchResult.getRapRate());
                gRap = Double.parseDouble(searchResult.getgRap());
                viewRequestDiscount = searchResult.isHasViewRequest() ? 0 : 0.5;
                double rate = (100 - viewRequestDiscount) / 100;
                double baseRate2 = (100 - salePercent) / 100 * total * rate;
                dis = Double.parseDouble(searchResult.getDisc());
                // Same value as calc × rate × weight in the uncheck branch, so adding and removing
                // the same row cancel out.
                double updatedB = (100 - dis) / 100 * gRap * rate * weight;
                balanceAmount += updatedB;
                profit += weight;
                totalPrice += total;
                minPrice += rapRate;
                eligibleWvdBase += baseRate2;
                extraH += weight * gRap;
                // Snapshot of the row at check time, with gRap stored as a double.
                Discount discount = new Discount(searchResult.getUserDiscount(),searchResult.isHasViewRequest(),
                        searchResult.getTotal(), searchResult.getAlternateMp4Url(), searchResult.getStoneVideo(), searchResult.getImageUrl(),
                        searchResult.getCertificateUrl(), searchResult.getStock(), searchResult.getSerialNo(),
                        searchResult.getDisc(), searchResult.isAvailableInAddToCart(), searchResult.getSearchId(),
                        searchResult.isAvailableInWishList(), searchResult.getPktMasterId(),searchResult.getCarat(),Double.parseDouble(searchResult.getgRap()),
                        searchResult.isInLab(), searchResult.isHold());
                discounts.add(discount);
            }

        } catch (Exception e) {
        }
        averageRatePerCarat = 0;
        // Zero or fewer rows zeroes every total and hides the summary.
        if (itemCount <= 0) {
            itemCount = 0;
            summaryLayout.setVisibility(View.GONE);
            averageDiscount = 0;
            discount = 0;
            profit = 0;
            balanceAmount = 0;
            extraH = 0;
            totalPrice = 0;
            minPrice = 0;
            averageRatePerCarat = 0;
            eligibleWvdBase = 0;
            amount = 0;
            discountPercent = 0;
            selectAllCheckBox.setChecked(false);
        } else {
            // Example: totals 4800 and 3000 against rap rates 6000 and 4000 give averageDiscount
            // (1 − 7800/10000) × 100 = 22. Weights 1.2 and 0.8 give averageRatePerCarat 10000/2 =
            // 5000, and discount 5000 × 0.78 = 3900.
            averageDiscount = (1 - totalPrice / minPrice) * 100;
            averageRatePerCarat = minPrice / profit;
            discount = averageRatePerCarat * ((100 - averageDiscount) / 100);
        }
        countView.setText(String.valueOf(itemCount));
        // A 0/0 from zero sums gives NaN, which is shown as "0" rather than "NaN".
        if (Double.isNaN(profit)) {
            profitView.setText("0");
        } else {
            profitView.setText(priceFormat.format(Math.abs(profit)));
        }
        if (Double.isNaN(averageDiscount)) {
            discountPercentText.setText("0");
        } else {
            discountPercentText.setText(priceFormat.format(averageDiscount));
        }
        if (Double.isNaN(averageRatePerCarat)) {
            netView.setText("0");
        } else {
            netView.setText(priceFormat.format(averageRatePerCarat));
        }
        if (Double.isNaN(discount)) {
            clarityText.setText("0");
        } else {
            clarityText.setText(priceFormat.format(Math.abs(discount)));
        }
        if (Double.isNaN(totalPrice)) {
            purityText.setText("0");
        } else {
            purityText.setText(priceFormat.format(Math.abs(totalPrice)));
        }
        // A positive base goes to fetchWvdDetails; otherwise the amount reads "$0", the fee "0%"
        // and cgst is cleared.
        if (eligibleWvdBase > 0) {
            fetchWvdDetails(eligibleWvdBase);
        } else {
            amountView.setText("$" + 0);
            commonFeePercentText.setText(0 + "%");
            cgst = 0;
        }
        if (allResults.size() == 0) {
            selectAllCheckBox.setChecked(false);
        }
        // With all rows checked the box is checked and its current listener stays attached.
        if (allResults.size() == searchResults.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            // The listener is removed first so that unchecking the box here does not fire a mass
            // toggle, then it is attached again.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Sets every row's flag, then passes each index through toggleItemSelection.
                    // When checking, rows already in allResults are skipped by the serial test.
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
                    for (int i = 0; i < searchResults.size(); i++) {
                        toggleItemSelection(i, isChecked);
                    }
                }
            });
        }
        // A single held row among the checked ones dims the cart and add icons to alpha 128 and
        // makes them unclickable; with none they are restored at 255.
        boolean onsite=false;
        for(int i=0; i<discounts.size(); i++){
            if(discounts.get(i).isHold()){
                onsite=true;
            }
        }
        if(onsite){
            cartIcon.setClickable(false);
            cartIcon.setAlpha(128);
            cartIcon2.setClickable(false);
            cartIcon2.setAlpha(128);
            addIcon.setClickable(false);
            addIcon.setAlpha(128);
        } else {
            cartIcon.setClickable(true);
            cartIcon.setAlpha(255);
            cartIcon2.setClickable(true);
            cartIcon2.setAlpha(255);
            addIcon.setClickable(true);
            addIcon.setAlpha(255);
        }
    }

    /**
     * Sets the title, then shows exactly one of the header, current or past views with
     * totalElements appended. For example, 42 in the current tab shows the current label followed
     * by "(42)".
     */
    private void updateTabTitle() {
        UiUtils.setActionBarTitle(q(), S().getString(R.string.set_adddic_title));
        if (groupedMode) {
            currentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            minBidText.setText(S().getString(R.string.Qualitycheck) + "(" + totalElements + ")");
        } else if (currentTab) {
            currentLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            currentCountText.setText(S().getString(R.string.current) + "(" + totalElements + ")");
        } else {
            currentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            bidText.setText(S().getString(R.string.past) + "(" + totalElements + ")");
        }
    }
}
