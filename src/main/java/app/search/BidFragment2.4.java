/*
 * Shows stones in a paged RecyclerView, keeps running totals for the rows the user checks, and
 * posts stone actions as JSON to server endpoints. A broadcast carries a row position and a
 * checked flag into onItemChecked. That method adds or subtracts the stone's weight, rates and
 * amounts from shared double fields, then rewrites the summary text views; when the count reaches
 * zero every total is reset. Every request goes through JsonApi.postJsonChecked and treats a
 * "status" of 200 as success, showing the server "message" in both cases. Several views and flags
 * are static, so all instances share them.
 */
package app.search;
import app.adapter.StoneBidAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import callback.ResponseCallback;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.config.ApiUrls;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import type.BidType2;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;

/**
 * Handles clicks and back presses for MainActivity; setupRecyclerView passes this instance to the
 * adapter as well.
 */
public class BidFragment2 extends Fragment implements View.OnClickListener,
        MainActivity.BackPressHandler {

    RecyclerView recyclerView;

    StoneBidAdapter stoneAdapter;

    /**
     * Compared with BidType2.valueOf("eBid") in onItemChecked to decide whether the summary layout
     * is hidden while items are selected.
     */
    BidType2 bidType;
    /**
     * Static, so the list is shared by every instance of this fragment rather than owned by one.
     */
    public static List<BidTermsData> allBidTerms;
    public static boolean hasDiscountChange;

    LinearLayout summaryLayout;

    private static Context appContext;

    /**
     * Its SaleTYPEVALUE is parsed as a percentage cut in onItemChecked; when this or that value is
     * null, the cut is 0.
     */
    private BidTermsData currentBidTerms;

    TextView itemCountText;
    TextView totalWeightText;
    TextView totalDiscountText;
    TextView averageDiscountText;

    TextView pricePerCaratText;

    TextView countText;

    /**
     * isBidClosed and isBidLocked choose the tab label and icon visibility in updateTabTitle.
     */
    boolean isBidClosed = false;
    boolean isBidLocked = false;
    /**
     * bidCount is only shown in the tab title; itemCount is the number of currently checked rows
     * and drives the summary reset at zero.
     */
    int bidCount = 0;
    int itemCount = 0;

    /**
     * grossWeight sums checked carats and averageDiscount sums per-stone amounts; discountPercent,
     * goldWeight and avgDiscount are recomputed from the sums after each change.
     */
    double grossWeight = 0, discountPercent = 0, goldWeight = 0, averageDiscount = 0;
    double totalValue = 0, avgDiscount = 0;
    /**
     * finalAmount2 sums carat times gRap, and adjustAmount sums amounts after the bid-term and
     * view-request reductions, for all checked stones.
     */
    double finalAmount2 = 0.0;
    double adjustAmount = 0.0;

    double discountPercent2 = 0;
    double cgstAmount = 0;
    double averageDiscount2 = 0;
    /**
     * Sum of each checked stone's net amount after its own disc and the view-request reduction.
     */
    double averageRate = 0;


    public static boolean bidFeeEnabled;

    public static boolean isBidMode;
    LinearLayoutManager layoutManager;

    String userId;

    /**
     * This same list instance is handed to the adapter in setupRecyclerView, so removing from it
     * and notifying the adapter updates the screen.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();
    /**
     * Holds one Discount per checked stone, matched by pktMasterId when a row is unchecked, and
     * serialised by submitDiscountList.
     */
    List<Discount> discounts = new ArrayList<>();

    TextView demandLabel;
    static TextView discountLabel, avgLabel;
    TextView amountTotalText;

    /**
     * Two fixed decimals for every summary figure, e.g. 1234.5 is shown as "1234.50".
     */
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");

    /**
     * Static toolbar icons shared across instances; updateTabTitle toggles clearFilterIcon and
     * filterIcon2.
     */
    static ImageView
            addIcon,
            alertIcon,
            accountIcon,
            clearFilterIcon,
            cartIcon2,
            backButtonIcon,
            filterIcon2;

    static TextView timerText;
    static MenuItem sortMenuItem, filterMenuItem;


    /**
     * Posts params to the cart endpoint; a 200 status shows the message and calls resetFilters,
     * any other status only shows the message.
     */
    private void sendStoneAction(JSONObject params) {
        String url = ApiUrls.saveCartUrl;

        JsonApi.postJsonChecked(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getString throw JSONException when the key is missing; the catch
                    // below reports that as a "Json Error" toast.
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        resetFilters();

                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Posts params to the e-bid endpoint and, on a 200 status, drops the stone named in params
     * from the local list.
     */
    private void removeStones(JSONObject params) {

        String url = ApiUrls.saveEBidUrl;
        JsonApi.postJsonChecked(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                DialogHelper.showToast(q(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        DialogHelper.showToast(q(), message);
                        // The loop keeps overwriting pktMasterId, so only the id of the last entry
                        // is used; an empty array leaves it as "" and no row matches.
                        JSONArray listOfJsonObject = params.getJSONArray("listOfJsonObject");
                        String pktMasterId = "";
                        for (int i = 0; i < listOfJsonObject.length(); i++) {
                            JSONObject jsonObjectCc = listOfJsonObject.getJSONObject(i);
                            pktMasterId = jsonObjectCc.getString("pktMasterId");
                        }
                        // Compares every row's pktMasterId with that id and removes the rows that
                        // match from the list the adapter holds.
                        for (int i = 0; i < searchResults.size(); i++) {
                            if (searchResults.get(i).getPktMasterId().equals(pktMasterId)) {
                                searchResults.remove(i);
                            }
                        }
                        // A full refresh is needed because rows were removed from the backing list
                        // without position-specific notifications.
                        stoneAdapter.notifyDataSetChanged();
                    } else {
                        DialogHelper.showToast(q(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(q(), "Json Error" + e.getMessage());
                }
            }
        });

    }

    /**
     * Asks the user to confirm; the confirm button passes object to confirmStone only when it is
     * non-null, and cancel just closes the dialog.
     */
    private void showConfirmDialog(JSONObject object) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        // Title
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmStoneTitle)));

        // Message
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmStone)));
        // The dialog is not cancelable, so a back press or a tap outside does not dismiss it; one
        // of the two buttons must be chosen.
        builder.setCancelable(false)
                .setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        JSONObject paramsData = object;
                        if (paramsData != null) {
                            confirmStone(paramsData);
                        }
                    }
                })
                .setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Buttons can be fetched from an AlertDialog only after it is shown, so the typefaces are
        // applied after show().
        final AlertDialog alert = builder.create();
        alert.show();

        // Apply the default font to the dialog buttons
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    // Bid Recycler View Scroll

    private void setupRecyclerView() {

        // The adapter is built with this fragment and the shared searchResults list; this must run
        // after recyclerView is assigned.
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        stoneAdapter = new StoneBidAdapter(appContext, true, this);
        // RecyclerView rejects setHasStableIds once the adapter has observers, so it must come
        // before setAdapter.
        stoneAdapter.setHasStableIds(true);
        stoneAdapter.setData(searchResults);
        recyclerView.setAdapter(stoneAdapter);

        // pagination / scroll listener on base recyclerView
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onHide() {
                // nothing to do
            }

            @Override
            public void onShow() {
                // nothing to do
            }
        });
    }

    /**
     * Posts params to the view-request endpoint; on 200 it shows the message and calls
     * resetFilters, otherwise it only shows the message.
     */
    private void sendBidRequest(JSONObject params) {
        String url = ApiUrls.saveViewRequestUrl;

        JsonApi.postJsonChecked(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        resetFilters();

                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Any intent delivered to this receiver calls resetFilters; the intent contents are not read.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetFilters();
        }
    };

    /**
     * Reads the row index from "itemPosition" (default 0) and the state from "itemCheckedOrNot"
     * (default false); an intent without extras is treated as unchecking row 0.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            int itemNumber = intent.getIntExtra("itemPosition", 0);
            boolean checkedOrUnchecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            onItemChecked(itemNumber, checkedOrUnchecked);

        }
    };

    /**
     * Updates the running totals incrementally: a check adds the stone's values and a Discount, an
     * uncheck recomputes the same values and subtracts them. A subtraction only cancels the
     * matching addition if calculatePrice, currentBidTerms and hasViewRequest have not changed in
     * between. The derived summary values are recomputed from the sums every time.
     */
    private void onItemChecked(int itemPosition, boolean checked) {

        // itemPosition must be a valid index into searchResults, otherwise get throws
        // IndexOutOfBoundsException.
        SearchResult searchResult = searchResults.get(itemPosition);
        Discount discountItem2 = new Discount();
        // Double.valueOf throws NumberFormatException on non-numeric text and NullPointerException
        // on null, so each stone needs numeric rate, weight, gRap and disc strings.
        double rapRate = Double.valueOf(searchResult.getRapRate());

        // Treated as a percentage: a SaleTYPEVALUE of "2" gives a factor of (100 - 2) / 100 = 0.98
        // in the adjust sums.
        double bidTermRate = 0.0;
        if (currentBidTerms != null) {
            if (currentBidTerms.getSaleTYPEVALUE() != null) {
                bidTermRate = Double.parseDouble(currentBidTerms.getSaleTYPEVALUE());
            }
        }
        // Sets the row's selected flag before branching, so the adapter's model matches the
        // broadcast state even when the totals are off.
        searchResult.setSelected(checked);

        if (searchResult.isSelected()) {
            // With bidFeeEnabled, the stone amount is derived from calculatePrice; otherwise the
            // stone's own getTotal value is used as the amount.
            if (bidFeeEnabled) {

                itemCount++;
                double carat = Double.valueOf(searchResult.getWeight());

                // Rounds calculatePrice's result to two decimals by formatting and parsing it
                // again, so the subtraction later recomputes the same rounded value.
                double userDiscount = Double.parseDouble(String.format("%.2f", calculatePrice(itemPosition, Double.parseDouble(searchResult.getDisc()))));

                // Amount = gRap × (100 − userDiscount) / 100 × weight; e.g. gRap 5000,
                // userDiscount 30 and weight 1.2 give 5000 × 0.70 × 1.2 = 4200.
                double calculate = (Double.parseDouble(searchResult.getgRap())
                        *
                        (100 - userDiscount)
                        /
                        100) * (Double.parseDouble(searchResult.getWeight()));

                double totalRApValue = calculate;
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                // These four sums are the inputs for discountPercent, avgDiscount and goldWeight
                // computed after the branches.
                grossWeight += (double) carat;
                averageDiscount += totalRApValue;
                totalValue += (double) ratePerCarat;
                finalAmount2 += carat * rapRate2DayNew;

                // stones without a view request are reduced by a further 0.5%
                double bfValue = searchResult.isHasViewRequest() ? (0) : (0.5);

                double baseValue = totalRApValue;
                // With amount 4200, bidTermRate 2 and no view request (bfValue 0.5): 4200 × 0.98 ×
                // 0.995 = 4095.42 is added.
                adjustAmount += baseValue * ((100.0 - bidTermRate) / 100.0) *
                        ((100.0 - bfValue) / 100.0);

                double disc = Double.valueOf(searchResult.getDisc());
                // With gRap 5000, disc 30, bfValue 0.5 and carat 1.2: 5000 × 0.70 × 0.995 × 1.2 =
                // 4179 is added to averageRate.
                double netAmount = rapRate2DayNew * ((100.0 - disc) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate += netAmount;

                // Takes a snapshot of the stone's fields at check time; submitDiscountList later
                // sends its pktMasterId and discount.
                Discount discountItem = new Discount(
                        searchResult.getUserDiscount(),
                        searchResult.isHasViewRequest(),
                        searchResult.getTotal(),
                        searchResult.getAlternateMp4Url(),
                        searchResult.getStoneVideo(),
                        searchResult.getImageUrl(),
                        searchResult.getCertificateUrl(),
                        searchResult.getStock(),
                        searchResult.getSerialNo(),
                        searchResult.getDisc(),
                        searchResult.isAvailableInAddToCart(),
                        searchResult.isAvailableInWishList(),
                        searchResult.getPktMasterId(),
                        searchResult.getRequestId(),
                        searchResult.getCarat(),
                        Double.parseDouble(searchResult.getgRap()),
                        searchResult.isInLab(),
                        searchResult.isHold()
                );
                discounts.add(discountItem);
            } else {
                // Same bookkeeping as the fee branch, but getTotal is used directly as both the
                // averageDiscount addend and the adjust base.
                itemCount++;
                double carat = Double.valueOf(searchResult.getWeight());
                double discountPercent = Double.valueOf(searchResult.getTotal());
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                grossWeight += (double) carat;
                averageDiscount += (double) discountPercent;
                totalValue += (double) ratePerCarat;
                finalAmount2 += carat * rapRate2DayNew;

                // stones without a view request are reduced by a further 0.5%
                double bfValue = searchResult.isHasViewRequest() ? (0) : (0.5);

                double baseValue = discountPercent;
                adjustAmount += baseValue * ((100.0 - bidTermRate) / 100.0) *
                        ((100.0 - bfValue) / 100.0);

                double disc = Double.valueOf(searchResult.getDisc());
                double netAmount = rapRate2DayNew * ((100.0 - disc) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate += netAmount;

                Discount discountItem = new Discount(
                        searchResult.getUserDiscount(),
                        searchResult.isHasViewRequest(),
                        searchResult.getTotal(),
                        searchResult.getAlternateMp4Url(),
                        searchResult.getStoneVideo(),
                        searchResult.getImageUrl(),
                        searchResult.getCertificateUrl(),
                        searchResult.getStock(),
                        searchResult.getSerialNo(),
                        searchResult.getDisc(),
                        searchResult.isAvailableInAddToCart(),
                        searchResult.isAvailableInWishList(),
                        searchResult.getPktMasterId(),
                        searchResult.getRequestId(),
                        searchResult.getCarat(),
                        Double.parseDouble(searchResult.getgRap()),
                        searchResult.isInLab(),
                        searchResult.isHold()
                );
                discounts.add(discountItem);
            }
        } else {
            // Mirrors the check branch: the same formulas are recomputed so the identical amounts
            // can be subtracted from each sum.
            if (bidFeeEnabled) {

                itemCount--;
                double carat = Double.valueOf(searchResult.getWeight());

                double userDiscount = Double.parseDouble(String.format("%.2f", calculatePrice(itemPosition, Double.parseDouble(searchResult.getDisc()))));

                double calculate = (Double.parseDouble(searchResult.getgRap())
                        *
                        (100 - userDiscount)
                        /
                        100) * (Double.parseDouble(searchResult.getWeight()));

                double totalRApValue = calculate;
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                double bfValue = (searchResult.isHasViewRequest() ? 0 : 0.5);

                double baseValue = totalRApValue;

                double adjustValueNew = (100.0 - bidTermRate) / 100.0 * baseValue *
                        ((100.0 - bfValue) / 100.0);
                grossWeight -= (double) carat;
                averageDiscount -= totalRApValue;
                totalValue -= (double) ratePerCarat;
                finalAmount2 -= carat * rapRate2DayNew;
                adjustAmount -= adjustValueNew;
                // Any uncheck zeroes discountPercent2 and averageDiscount2 regardless of what
                // remains selected.
                discountPercent2 = 0.0;
                averageDiscount2 = 0;

                double netAmount = rapRate2DayNew * ((100.0 - Double.parseDouble(searchResult.getDisc())) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate -= netAmount;

                // The inner loop finds the first discounts entry with this pktMasterId; once found
                // is set, the outer loop stops on its next pass.
                boolean found = false;
                int index = -1;
                for (int i = 0; i < searchResults.size(); i++) {
                    if (found) {
                        break;
                    }
                    for (int j = 0; j < discounts.size(); j++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            found = true;
                            index = j;
                            break;
                        }
                    }
                }
                // index stays -1 when no entry matched, so the guard leaves discounts untouched in
                // that case.
                if (discounts.size() > index) {

                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }
            } else {
                // Non-fee uncheck: subtracts getTotal-based values, matching what the non-fee
                // check added.
                itemCount--;
                double carat = Double.valueOf(searchResult.getWeight());
                double discountPercent = Double.valueOf(searchResult.getTotal());
                double ratePerCarat = Double.valueOf(searchResult.getRapRate());
                double rapRate2DayNew = Double.valueOf(searchResult.getgRap());

                double bfValue = (searchResult.isHasViewRequest() ? 0 : 0.5);

                double baseValue = discountPercent;

                double adjustValueNew = (100.0 - bidTermRate) / 100.0 * baseValue *
                        ((100.0 - bfValue) / 100.0);
                grossWeight -= (double) carat;
                averageDiscount -= discountPercent;
                totalValue -= (double) ratePerCarat;
                finalAmount2 -= carat * rapRate2DayNew;
                adjustAmount -= adjustValueNew;
                discountPercent2 = 0.0;
                averageDiscount2 = 0;

                double netAmount = rapRate2DayNew * ((100.0 - Double.parseDouble(searchResult.getDisc())) / 100.0) *
                        ((100.0 - bfValue) / 100.0) * carat;


                averageRate -= netAmount;

                // Same lookup by pktMasterId as in the fee branch; only the first matching
                // Discount is removed.
                boolean found = false;
                int index = -1;
                for (int i = 0; i < searchResults.size(); i++) {
                    if (found) {
                        break;
                    }
                    for (int j = 0; j < discounts.size(); j++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            found = true;
                            index = j;
                            break;
                        }
                    }
                }
                if (discounts.size() > index) {

                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }

            }
        }

        // Reset before the branch so it only keeps a value when items remain selected.
        avgDiscount = 0.0;

        // With nothing selected, every sum is zeroed and the summary and labels are hidden, which
        // clears any leftover floating-point remainder.
        if (itemCount == 0) {
            summaryLayout.setVisibility(View.GONE);
            discountPercent = 0;
            totalValue = 0;
            averageDiscount = 0;
            averageRate = 0;
            avgDiscount = 0;
            goldWeight = 0;
            grossWeight = 0;
            finalAmount2 = 0;
            avgDiscount = 0;
            discountLabel.setText("0");
            avgLabel.setText("0");
            avgLabel.setVisibility(View.GONE);
            discountLabel.setVisibility(View.GONE);
            adjustAmount = 0;
            discountPercent2 = 0;
            averageDiscount2 = 0;

        } else {
            // For any bid type other than eBid the summary stays hidden; for eBid its visibility
            // is left as it was.
            if (!bidType.equals(BidType2.valueOf("eBid"))) {
                summaryLayout.setVisibility(View.GONE);
            }

            // With amount sum 4200 and rate sum 6000: (1 − 4200 / 6000) × 100 = 30.
            discountPercent = (1.0 - averageDiscount / totalValue) * 100;

            // With rate sum 6000 over 1.2 carats, avgDiscount is 5000, and goldWeight is 5000 ×
            // (100 − 30) / 100 = 3500.
            avgDiscount = totalValue / grossWeight;
            goldWeight = avgDiscount * ((100 - discountPercent) / 100);


        }


        itemCountText.setText(String.valueOf(itemCount));

        // A NaN, for example from 0 / 0 in the divisions above, is shown as "0"; otherwise the
        // absolute value is formatted.
        totalWeightText.setText(
                Double.isNaN(grossWeight)
                        ? "0"
                        : priceFormat2.format(Math.abs(grossWeight))
        );

        totalDiscountText.setText(
                Double.isNaN(discountPercent)
                        ? "0"
                        : priceFormat2.format(discountPercent)
        );

        averageDiscountText.setText(
                Double.isNaN(avgDiscount)
                        ? "0"
                        : priceFormat2.format(avgDiscount)
        );

        pricePerCaratText.setText(
                Double.isNaN(goldWeight)
                        ? "0"
                        : priceFormat2.format(Math.abs(goldWeight))
        );

        // countText shows the summed amounts held in averageDiscount, not the item count.
        countText.setText(
                Double.isNaN(averageDiscount)
                        ? "0"
                        : priceFormat2.format(Math.abs(averageDiscount))
        );
    }

    /**
     * Posts params to the wishlist endpoint; on 200 it either chains sendCartRequest with params2
     * or, when noAlertProceed is false, calls resetFilters and then loadTerms.
     */
    private void submitAndContinue(JSONObject params, JSONObject params2, boolean noAlertProceed) {
        String url = ApiUrls.saveWishlistUrl;

        JsonApi.postJsonChecked(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                        // params2 is only used on this path, so callers passing false can give an
                        // empty object.
                        if (noAlertProceed) {
                            sendCartRequest(params2);
                        } else {
                            resetFilters();
                            loadTerms();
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
    }

    /**
     * Sets the tab label with bidCount in parentheses. When the bid is closed it also shows
     * clearFilterIcon unless the bid is locked, and hides filterIcon2.
     */
    private void updateTabTitle() {
        if (isBidClosed) {
            demandLabel.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + bidCount + ")");
            // Immediately overridden by the isBidLocked check below, which makes the final
            // visibility decision.
            clearFilterIcon.setVisibility(View.VISIBLE);
            if (isBidLocked) {
                clearFilterIcon.setVisibility(View.GONE);
            } else {
                clearFilterIcon.setVisibility(View.VISIBLE);
            }

            filterIcon2.setVisibility(View.GONE);

        } else {
            demandLabel.setText(appContext.getResources().getString(R.string.rbid) + "(" + bidCount + ")");
        }
    }

    /**
     * Builds a request with userId and one entry per Discount (pktMasterId, dispDisc and two false
     * notification flags), then hands it to showConfirmWishListDialog with an empty second object
     * and false.
     */
    private void submitDiscountList(List<Discount> discountList) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            JSONArray discResult = new JSONArray();
            JSONArray discResult2 = new JSONArray();
            for (int i = 0; i < discountList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pktMasterId", discountList.get(i).getPktMasterId());
                jsonObject.put("dispDisc", discountList.get(i).getDiscount());
                jsonObject.put("isAvailableNoti", false);
                jsonObject.put("isPriceRevNoti", false);
                discResult.put(jsonObject);
            }
            // For an empty list the "listOfJsonObject" key is left out of params entirely rather
            // than sent as an empty array.
            if (discResult.length() > 0) {
                params.put("listOfJsonObject", discResult);
            }

            showConfirmWishListDialog(params, new JSONObject(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
