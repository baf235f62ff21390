package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.model.BidType2;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists bid-related stones and keeps running totals (carats, amounts, rap rates) over
 * the rows the user has selected, shown in a summary block.
 */
public class BidListFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {



    public static final String TAG;


    static ImageView filterIcon;
    public BidType2 viewMode;
    public static List<BidTermsData> bidTermsList;
    List<SearchResult> results = new ArrayList<>();
    private BidTermsData selectedTerm;
    static ImageView toolbarIcon;
    static ImageView headerIcon;
    double totalCarats = 0;
    double discountPercent2 = 0;
    double finalPriceOrCarat = 0;
    double finalTotal = 0;
    double finalRapRate = 0;
    double averageRapPrice = 0;
    double bidSum = 0;
    double discountedTotal = 0;
    double deductedPercent = 0;
    double discountedAmount = 0;
    double adjustedSum = 0;
    double finalPrice = 0;
    TextView averageDiscountView, selectedCountText, finalRapRateText, demandTitle, finalTctsText, caratsValue,
            averagePriceView, caratText, discountPercent, infoText, commonDiscountAmountText;
    LinearLayout summaryLayout;
    private  static final String[] SALE_DURATIONS;
    private static Context appContext;
    int totalElements = 0;
    int selectedCount = 0;
    List<Discount> discounts = new ArrayList<>();
    boolean bidSubmitted = false;
    static ImageView myBidSelectedIcon;
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    static ImageView myBidIcon;
    public static boolean bidFeeEnabled = false;
    public static boolean dataLoaded = false;
    /**
     * Toggles one row and adds or subtracts its share from every running total, then redraws the
     * summary. Calling it twice with the same flag counts the row twice, so callers must pass only
     * real state changes.
     */
    private void setResultSelected(int position, boolean selected) {
        SearchResult result = results.get(position);
        Discount discount = new Discount();
        Double rapRate = Double.parseDouble(result.getRapRate());
        Double targetDiscount = null;
        if (selectedTerm != null) {
            if (selectedTerm.getSaleTYPEVALUE() != null) {
                // The term's sale value is read as a percentage; with no term, or no value on the
                // term, the percentage is 0 and the discounted amount equals the plain total.
                targetDiscount = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
            } else {
                targetDiscount = 0.0;
            }
        } else {
            targetDiscount = 0.0;
        }
        result.setSelected(selected);
        if (result.isSelected()) {
            if (bidFeeEnabled) {
                selectedCount++;
                Double carat = Double.parseDouble(result.getWeight());
                Double disc = Double.parseDouble(result.getDisc());
                Double rate = Double.parseDouble(result.getgRap());
                // The stone rate is rounded to two decimals through its text form before use, so
                // totals follow the same rounded figure the user sees. String.format follows the
                // default locale, so a comma decimal separator would make parseDouble throw.
                double apiRate = Double.parseDouble(String.format("%.2f", calculateStoneRate(position, disc)));
                // The amount is computed rather than read from the row: for example gRap 5000,
                // rate 30 and weight 1.2 give 5000 * 0.70 * 1.2 = 4200.
                Double rap = Double.valueOf((rate * ((100 - apiRate) / 100)) * Double.parseDouble(result.getWeight()));


                Double total = rap;
                rapRate = Double.parseDouble(result.getRapRate());
                rate = Double.parseDouble(result.getgRap());

                totalCarats = totalCarats + carat;
                finalTotal = finalTotal + total;
                finalRapRate = finalRapRate + rapRate;
                bidSum = bidSum + (carat * rate);

// Calculate viewFee factor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                // Rows without a view request lose 0.5 percent: the factor is 0.995, otherwise
                // 1.0.
                double viewFactor = (100 - 0.5 * viewFee) / 100;

// Compute discount
                double discountedAmount = (total) * ((100 - targetDiscount) / 100) * viewFactor;
                discountedTotal = discountedTotal + discountedAmount;

// Compute final price (excluding targetDiscount, including view factor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice + finalAmount;
                // One Discount entry is kept for each selected row. Deselecting finds it again by
                // PktMasterId.
                discounts.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(), result.getAlternateMp4Url(),
                        result.getStoneVideo(), result.getImageUrl(), result.getCertificateUrl(), result.getStock(), result.getSerialNo(), result.getDisc(), result.isAvailableInAddToCart(), result.isAvailableInWishList(),
                        result.getPktMasterId(), result.getRequestId(), result.getCarat(), Double.parseDouble(result.getgRap()), result.isInLab(), result.isHold()));
            } else {
                selectedCount++;
                Double carat = Double.parseDouble(result.getWeight());
                Double total = Double.parseDouble(result.getTotal());
                rapRate = Double.parseDouble(result.getRapRate());
                Double rate = Double.parseDouble(result.getgRap());

                totalCarats = totalCarats + carat;
                finalTotal = finalTotal + total;
                finalRapRate = finalRapRate + rapRate;
                bidSum = bidSum + (carat * rate);

// Calculate viewFee factor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                double viewFactor = (100 - 0.5 * viewFee) / 100;

// Compute discount
                double discountedAmount = (total) * ((100 - targetDiscount) / 100) * viewFactor;
                discountedTotal = discountedTotal + discountedAmount;

// Compute final price (excluding targetDiscount, including view factor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice + finalAmount;
                discounts.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(), result.getAlternateMp4Url(),
                        result.getStoneVideo(), result.getImageUrl(), result.getCertificateUrl(), result.getStock(), result.getSerialNo(), result.getDisc(), result.isAvailableInAddToCart(), result.isAvailableInWishList(),
                        result.getPktMasterId(), result.getRequestId(), result.getCarat(), Double.parseDouble(result.getgRap()), result.isInLab(), result.isHold()));
            }
        } else {
            // Removal must repeat the add-side formula exactly, including the rounded stone rate,
            // or the running totals drift after select/deselect cycles.
            if (bidFeeEnabled) {
                selectedCount--;
                Double carat = Double.parseDouble(result.getWeight());
                Double disc = Double.parseDouble(result.getDisc());
                Double rate = Double.parseDouble(result.getgRap());
                // The rate is recomputed at deselect time, so it can only cancel the earlier
                // addition if calculateStoneRate still returns the same value for this position.
                double apiRate = Double.parseDouble(String.format("%.2f", calculateStoneRate(position, disc)));
                Double rap = Double.valueOf((rate * ((100 - apiRate) / 100)) * Double.parseDouble(result.getWeight()));


                Double total = rap;
                rapRate = Double.parseDouble(result.getRapRate());
                rate = Double.parseDouble(result.getgRap());// Calculate viewFactor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                double viewFactor = (100 - 0.5 * viewFee) / 100;

                double discountedAmount1 = (total) * ((100 - targetDiscount) / 100) * viewFactor;
// Subtract from totals
                totalCarats = totalCarats - carat;
                finalTotal = finalTotal - total;
                finalRapRate = finalRapRate - rapRate;
                bidSum = bidSum - (carat * rate);
                discountedTotal = discountedTotal - discountedAmount1;
                // Any amount from showDiscountedPrice is reset because it no longer matches the
                // changed selection.
                this.discountedAmount = 0;
                this.adjustedSum = 0;

// Subtract final price (including viewFactor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice - finalAmount;
                int index = -1;
                boolean isMatch = false;
                // The outer loop does not use i, so it does no work beyond the inner search. The
                // first Discount with a matching PktMasterId is removed; if none matches, index
                // stays -1 and nothing is removed.
                for (int i = 0; i < results.size(); i++) {
                    for (int j = 0; j < discounts.size(); j++) {
                        if (result.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            index = j;
                            isMatch = true;
                        } else {
                            isMatch = false;
                        }
                        if (isMatch) {
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }

                }
                // Both checks together keep the index within 0..size-1.
                if (discounts.size() > index) {
                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }
            } else {
                selectedCount--;
                // This branch subtracts the row's stored total, the same value its add side used.
                Double carat = Double.valueOf(result.getWeight());
                Double total = Double.valueOf(result.getTotal());
                rapRate = Double.valueOf(result.getRapRate());
                Double rate = Double.valueOf(result.getgRap());// Calculate viewFactor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                double viewFactor = (100 - 0.5 * viewFee) / 100;

                double discountedAmount1 = (total) * ((100 - targetDiscount) / 100) * viewFactor;
// Subtract from totals
                totalCarats = totalCarats - carat;
                finalTotal = finalTotal - total;
                finalRapRate = finalRapRate - rapRate;
                bidSum = bidSum - (carat * rate);
                discountedTotal = discountedTotal - discountedAmount1;
                this.discountedAmount = 0;
                this.adjustedSum = 0;

// Subtract final price (including viewFactor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice - finalAmount;
                int index = -1;
                boolean isMatch = false;
                for (int i = 0; i < results.size(); i++) {
                    for (int j = 0; j < discounts.size(); j++) {
                        if (result.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            index = j;
                            isMatch = true;
                        } else {
                            isMatch = false;
                        }
                        if (isMatch) {
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }

                }
                if (discounts.size() > index) {
                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }
            }
        }

        // When the count drops to zero, every accumulator is cleared, so rounding left over from
        // floating-point subtraction cannot carry into the next selection.
        averageRapPrice = 0;
        if (selectedCount == 0) {
            summaryLayout.setVisibility(View.GONE);
            discountPercent2 = 0;
            finalPriceOrCarat = 0;
            totalCarats = 0;
            finalPrice = 0;
            bidSum = 0;
            finalTotal = 0;
            finalRapRate = 0;
            averageRapPrice = 0;
            infoText.setText("0");
            averageDiscountView.setText("0");
            averageDiscountView.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            discountedTotal = 0;
            discountedAmount = 0;
            adjustedSum = 0;
        } else {
            // Outside eBid the summary is hidden on every change, including when rows are
            // selected.
            if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                summaryLayout.setVisibility(View.GONE);
            }
            // This is a weighted discount against rap. For example, a total of 9000 against a rap
            // sum of 12000 gives 25 percent. If the rap sum is 0, the result is infinite or NaN,
            // which the checks below catch.
            discountPercent2 = (1 - finalTotal / finalRapRate) * 100;
            // For example, a rap sum of 12000 over 3 carats gives 4000 per carat.
            averageRapPrice = finalRapRate / totalCarats;
            finalPriceOrCarat = averageRapPrice * ((100 - discountPercent2) / 100);
        }
        selectedCountText.setText(String.valueOf(selectedCount));
        // NaN shows as "0". Abs is used because subtraction can leave tiny negative values near
        // zero.
        if (Double.isNaN(totalCarats)) {
            finalTctsText.setText("0");
        } else {
            finalTctsText.setText(priceFormat.format(Math.abs(totalCarats)));
        }
        if (Double.isNaN(discountPercent2)) {
            caratsValue.setText("0");
        } else {
            caratsValue.setText(priceFormat.format(discountPercent2));
        }
        if (Double.isNaN(averageRapPrice)) {
            finalRapRateText.setText("0");
        } else {
            finalRapRateText.setText(priceFormat.format(averageRapPrice));
        }
        if (Double.isNaN(finalPriceOrCarat)) {
            averagePriceView.setText("0");
        } else {
            averagePriceView.setText(priceFormat.format(Math.abs(finalPriceOrCarat)));
        }
        if (Double.isNaN(finalTotal)) {
            caratText.setText("0");
        } else {
            caratText.setText(priceFormat.format(Math.abs(finalTotal)));
        }
        if (!viewMode.equals(BidType2.valueOf("eBid"))) {
            // The discount summary is loaded only for a positive discounted total. Otherwise the
            // amount and percentage are reset to zero.
            if (discountedTotal >0){
                loadDiscountSummary(discountedTotal);
            }else {
                commonDiscountAmountText.setText("$0");
                discountPercent.setText("0%");
                deductedPercent = 0;
            }


        }
    }
    private boolean isEbidStoneSelected = false;

    /**
     * The dialog uses the static appContext, so it must be set before this runs and must be able
     * to host a dialog.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
        alertDialogBuilder.setTitle(UiUtils.styleText(appContext, "Acme Gems"));
        alertDialogBuilder.setMessage(UiUtils.styleText(appContext, message));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(appContext));
        // No negative button is set on this builder, so getButton may return null for
        // BUTTON_NEGATIVE.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(appContext));
    }

    /**
     * The header text depends on viewMode. In eBid mode the in-fragment title is used instead, and
     * it also switches the my-bid icons.
     */
    private void updateTitle() {
        if (viewMode != null) {


            if (viewMode.equals(BidType2.valueOf("revisedPrice"))) {
                // BidType2.valueOf throws if the name does not exist, so these literals must match
                // the constant names exactly.
                UiUtils.setHeaderTitle(appContext, appContext.getResources().getString(R.string.revisedPrice) + "(" + totalElements + ")");
            } else if (viewMode.equals(BidType2.valueOf("DemandList"))) {
                UiUtils.setHeaderTitle(appContext, appContext.getResources().getString(R.string.yourDemand) + "(" + totalElements + ")");
            } else if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
                UiUtils.setHeaderTitle(appContext, appContext.getResources().getString(R.string.viewReuest) + "(" + totalElements + ")");
            } else if (viewMode.equals(BidType2.valueOf("eBid"))) {
                if (bidSubmitted) {
                    demandTitle.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + totalElements + ")");
                    myBidIcon.setVisibility(View.VISIBLE);

                    // Only one of the two my-bid icons is left visible, depending on whether an
                    // eBid stone is selected.
                    if (isEbidStoneSelected) {
                        myBidIcon.setVisibility(View.GONE);
                        myBidSelectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        myBidIcon.setVisibility(View.VISIBLE);
                        myBidSelectedIcon.setVisibility(View.GONE);
                    }
                    filterIcon.setVisibility(View.GONE);

                } else {
                    demandTitle.setText(appContext.getResources().getString(R.string.ebid) + "(" + totalElements + ")");
                }

            }
        }
    }

    private void showDiscountHelpDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
        alertDialogBuilder.setTitle(UiUtils.styleText(appContext, "Acme Gems"));
        alertDialogBuilder.setMessage(UiUtils.styleText(appContext, "New Discounts Or $/CTS. For All Stones(s) Are Required"));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(appContext));
    }

    /**
     * Applies a further percentage to discountedTotal and shows the result both as an amount and
     * as a percentage below the average rate.
     */
    private void showDiscountedPrice(double selectedDiscount) {
        // For example, 2 percent of 10000 is 200, leaving 9800.
        double remaining = selectedDiscount / 100 * discountedTotal;
        double finalPrice = discountedTotal - remaining;
        this.discountedAmount = finalPrice;
        // This simplifies to 100 - discountedAmount * 100 / bidSum. For example, 9800 against a
        // bidSum of 12000 gives about 18.33 percent. With no carats or a zero bidSum the result is
        // NaN or infinite.
        this.adjustedSum = 100 - discountedAmount / totalCarats / (bidSum / totalCarats / 100);

        // A NaN amount, such as one computed from an empty selection, is shown as "$0".
        if (Double.isNaN(this.discountedAmount)) {
            commonDiscountAmountText.setText("$0");
        } else {
            commonDiscountAmountText.setText("$" + String.format("%.2f", discountedAmount));
        }
        if (Double.isNaN(adjustedSum)) {
            discountPercent.setText("0" + "%");
        } else {
            discountPercent.setText(String.format("%.2f", adjustedSum) + "%");
        }
    }



}
