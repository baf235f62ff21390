/*
 * Keeps a running summary of the stones a user has checked in a result list and shows it in text
 * views. Each check or uncheck arrives as a broadcast carrying a list position, and
 * updateSelection applies it by adding or subtracting that stone's weight, totals and rap rate
 * from shared running sums instead of recomputing over the whole list. From those sums it derives
 * the average discount, average rap price and price per carat, refreshes the labels, keeps the
 * select-all box in step, and fades the three action icons whenever a held stone is selected.
 * applyDiscount then lowers basePrice by a given percent and shows the resulting amount and
 * percentage.
 */
package app.search;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.adapter.StoneDetailAdapter;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import model.BidType2;

public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.ContentListener {

    BidType2 searchType;
    private Context context;
    StoneDetailAdapter adapter;

    /**
     * totalCarats, finalTotal, finalRapRate, baseTotal, basePrice and discountedTotal are running
     * sums. Each rises when a stone is selected and falls by the same computed amount when it is
     * unselected, so they stay right only if every select is later undone by exactly one unselect
     * of the same stone.
     */
    double totalCarats = 0.0;
    double discountPercent = 0.0;
    double finalPrice = 0.0;

    double finalTotal = 0.0;
    double finalRapRate = 0.0;
    double avgRapPrice = 0.0;
    double baseTotal = 0.0;

    int totalCount = 0;
    int resultCount = 0;
    /**
     * The pattern always shows two decimals, so 3.456 is shown as 3.46.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    double basePrice = 0;
    /**
     * Positions in broadcasts index into searchResults. selectedResults and selectedDiscounts grow
     * and shrink together, with one entry per selected stone.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> selectedResults = new ArrayList<>();
    List<Discount> selectedDiscounts = new ArrayList<>();

    private BidTermsData bidTerms;
    ImageView actionIconLeft, actionIconMiddle, actionIconRight;
    TextView caratTotalView, countText, extraTotalView;
    TextView caratCountView;
    TextView closeText, marginText, netValueText;
    TextView countBadge,amountText,percentText;

    /**
     * discountedPrice and discountedPercent hold the output of applyDiscount. They are zeroed
     * whenever a stone is unselected, so an earlier discount does not carry over to a changed
     * selection.
     */
    double deductWvdPer=0.0,discountedPrice = 0.0,discountedPercent = 0.0, discountedTotal = 0.0;
    CheckBox selectAllBox;
    LinearLayout summaryLayout;

    private void updateSelection(int itemPosition, boolean checked) {
        boolean match = false;
        // match becomes true when a stone with the same serial number is already selected, which
        // stops select-all from adding a row twice. String.matches reads the serial as a regular
        // expression pattern.
        for (int a = 0; a < selectedResults.size(); a++) {
            if (selectedResults.get(a).getSerialNo().matches(searchResults.get(itemPosition).getSerialNo())) {
                match = true;
            }
        }
        // A parse failure anywhere in this block abandons the change without notice, but the
        // summary code below still runs on the unchanged sums.
        try {

            double hold = 0.5, hundred = 100;
            SearchResult sr = searchResults.get(itemPosition);
            // throws on an invalid rap rate, which skips the update
            Double.parseDouble(sr.getRapRate());
            double saleType1 = 0;
            // Without bid terms or a sale type value, saleType1 stays 0, so g12 keeps the full net
            // total.
            if (bidTerms!=null ){
                if (bidTerms.getSaleTYPEVALUE() != null)
                    saleType1 = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
            }

            sr.setSelected(checked);
            if (sr.isSelected()) {
                if (!match) {
                    selectedResults.add(searchResults.get(itemPosition));
                    resultCount += 1;
                    double totalCarat = Double.parseDouble(sr.getWeight());
                    double totalNetPrice = Double.parseDouble(sr.getTotal());
                    double totalRap = Double.parseDouble(sr.getRapRate());
                    double price = Double.parseDouble(sr.getgRap());

                    // b is 0 for stones with a view request and 0.5 otherwise, which gives a
                    // multiplier (1 - b/100) of 1 or 0.995.
                    double b = 0;
                    if (sr.isHasViewRequest()) b = 0;
                    else b = hold;

                    double f12 = (b / 100);
                    // Example: total 1000, sale type value 2, no view request gives 1000 * 0.98 *
                    // 0.995 = 975.10.
                    double g12 = ((totalNetPrice * ((hundred - saleType1) / hundred)))
                            * (1 - f12);


                    double f13 = (b / 100);
                    // Example: weight 1.5, gRap 4000, disc 30, no view request gives 1.5 * 4000 *
                    // 0.7 * 0.995 = 4179.
                    double h13 = totalCarat * price * (1 - (Double.parseDouble(sr.getDisc()) / hundred))
                            * (1 - f13);

                    discountedTotal += h13;
                    totalCarats += totalCarat;

                    finalTotal += totalNetPrice;

                    finalRapRate += totalRap;
                    basePrice = basePrice + g12;
                    baseTotal += (totalCarat * price);

                    // The snapshot is what the hold check below reads, and unselecting later finds
                    // it again by packet master id.
                    Discount discount = new Discount(sr.getUserDiscount(),sr.isHasViewRequest(),sr.getTotal(),sr.getAlternateMp4Url(),sr.getStoneVideo(), sr.getImageUrl(), sr.getCertificateUrl(),sr.getStock(),sr.getSerialNo(),
                            sr.getDisc(), sr.isAvailableInAddToCart(), sr.getSearchId(), sr.isAvailableInWishList(), sr.getPktMasterId(),sr.getCarat(),Double.parseDouble(sr.getgRap()),sr.isInLab(),sr.isHold());
                    selectedDiscounts.add(discount);
                }

            } else {
                // The unselect path recomputes g12 and h13 from the stone's current fields and
                // subtracts them. This undoes the earlier addition only while those fields are
                // unchanged.
                selectedResults.remove(searchResults.get(itemPosition));
                resultCount -= 1;
                double totalCarat = Double.parseDouble(sr.getWeight());
                double totalNetPrice = Double.parseDouble(sr.getTotal());
                double totalRap = Double.parseDouble(sr.getRapRate());
                double price = Double.parseDouble(sr.getgRap());

                double b = 0;
                if (sr.isHasViewRequest()) b = 0;
                else b = hold;

                double f12 = (b / 100);
                double g12 = ((totalNetPrice * ((hundred - saleType1) / hundred)))
                        * (1 - f12);


                double f13 = (b / 100);
                double h13 = totalCarat * price * (1 - (Double.parseDouble(sr.getDisc()) / hundred))
                        * (1 - f13);

                discountedTotal -= h13;
                totalCarats -= totalCarat;

                finalTotal -= totalNetPrice;

                finalRapRate -= totalRap;
                baseTotal -= (totalCarat * price);
                basePrice -= g12;

                discountedPrice = 0.0;
                discountedPercent = 0.0;

                // Finds the index of the first Discount with the same packet master id. The outer
                // loop only repeats the same search and stops once a match is found.
                boolean isin = false;
                int pos = -1;
                for (int a = 0; a < searchResults.size(); a++) {
                    for (int b1 = 0; b1 < selectedDiscounts.size(); b1++) {
                        if (sr.getPktMasterId().equals(selectedDiscounts.get(b1).getPktMasterId())) {
                            pos = b1;
                            isin = true;
                            break;
                        } else {
                            if (isin) break;
                        }
                    }
                    if (isin) {
                        break;
                    }
                }

                // If no entry matched, pos is still -1, remove throws, and the catch below
                // swallows it.
                selectedDiscounts.remove(pos);
            }
        } catch (Exception ignored) {
        }
        avgRapPrice = 0;
        if (resultCount > 0) {
            if (!searchType.equals(BidType2.valueOf("eBid")))
                summaryLayout.setVisibility(View.GONE);
            // Example: finalTotal 7000, finalRapRate 10000, totalCarats 2 give a discount of 30%,
            // an average rap of 5000 and a final price of 5000 * 0.7 = 3500.
            discountPercent = (1 - (finalTotal / finalRapRate)) * 100;
            avgRapPrice = finalRapRate / totalCarats;
            finalPrice = avgRapPrice * ((100 - discountPercent) / 100);
        } else {
            // With nothing selected every sum is reset to zero, which also clears floating-point
            // residue left by repeated adds and subtracts.
            resultCount = 0;
            summaryLayout.setVisibility(View.GONE);
            discountPercent = 0.0;
            finalPrice = 0.0;
            totalCarats = 0.0;
            discountedTotal = 0.0;
            baseTotal = 0.0;
            finalTotal = 0.0;
            finalRapRate = 0.0;
            avgRapPrice = 0.0;
            extraTotalView.setText("0");
            countBadge.setText("0");
            countBadge.setVisibility(View.GONE);
            extraTotalView.setVisibility(View.GONE);

            basePrice = 0.0;
            discountedPrice = 0.0;
            discountedPercent = 0.0;
            selectAllBox.setChecked(false);
        }

        countText.setText(String.valueOf(resultCount));

        // NaN appears when a ratio divides zero by zero. Math.abs keeps a tiny negative residue
        // from showing as a minus sign.
        if (Double.isNaN(totalCarats)) {
            caratTotalView.setText("0");
        } else {
            caratTotalView.setText(priceFormat.format(Math.abs(totalCarats)));
        }

        if (Double.isNaN(discountPercent)) {
            caratCountView.setText("0");
        } else {

                caratCountView.setText(priceFormat.format(discountPercent));

        }
        if (Double.isNaN(avgRapPrice)) {
            marginText.setText("0");
        } else {
            marginText.setText(priceFormat.format(avgRapPrice));
        }

        if (Double.isNaN(finalPrice)) {
            netValueText.setText("0");
        } else {
            netValueText.setText(priceFormat.format(Math.abs(finalPrice)));
        }

        if (Double.isNaN(finalTotal)) {
            closeText.setText("0");
        } else {
            closeText.setText(priceFormat.format(Math.abs(finalTotal)));
        }

        // The amounts from loadWvdAmounts are used only while basePrice is positive; otherwise the
        // labels and deductWvdPer are reset.
        if (basePrice > 0) {
            loadWvdAmounts(basePrice);
        } else {
            amountText.setText("$0");
            percentText.setText("0%");
            deductWvdPer = 0.0;
        }

        if (selectedResults.size() == 0) {
            selectAllBox.setChecked(false);
        }

        // If not every row is selected, the listener is detached before unchecking, so
        // setChecked(false) cannot fire it and unselect every row. It is attached again
        // afterwards.
        if (selectedResults.size() == searchResults.size()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setOnCheckedChangeListener(null);
            selectAllBox.setChecked(false);
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each row's flag is set and the adapter refreshed. Then each position goes
                    // through updateSelection, where rows that are already selected are skipped by
                    // the serial match when checking.
                    if (isChecked) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                            adapter.notifyDataSetChanged();
                        }

                    }
                    for (int i1 = 0; i1 < searchResults.size(); i1++) {
                        updateSelection(i1, isChecked);

                    }
                }
            });
        }

        // A single held stone in the selection makes all three icons unclickable and half
        // transparent (alpha 128 of 255).
        boolean isHoldProduct = false;
        for (int e=0;e<selectedDiscounts.size();e++){
            if(selectedDiscounts.get(e).isHold()){
                isHoldProduct = true;
            }
        }
        if(isHoldProduct){
            actionIconLeft.setClickable(false);
            actionIconLeft.setAlpha(128);
            actionIconMiddle.setClickable(false);
            actionIconMiddle.setAlpha(128);
            actionIconRight.setClickable(false);
            actionIconRight.setAlpha(128);
        }else{
            actionIconLeft.setClickable(true);
            actionIconLeft.setAlpha(255);
            actionIconMiddle.setClickable(true);
            actionIconMiddle.setAlpha(255);
            actionIconRight.setClickable(true);
            actionIconRight.setAlpha(255);
        }

    }

    /**
     * Read only by showCountToast to choose which title string to show.
     */
    private boolean allSelected3 = false;
    public BroadcastReceiver checkDemandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without these extras counts as an uncheck of position 0.
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean itemCheckedOrNot = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(itemPosition, itemCheckedOrNot);
        }
    };

    /**
     * The action bar title gets totalCount added in parentheses.
     */
    private void showCountToast() {
        if (allSelected3) {
            UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.searchResultsSelected) + "("+totalCount+")");
        } else {
            UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.revisedPrice) + "("+totalCount+")");
        }
    }

    /**
     * The parameter hides the discountPercent field, so the field keeps the summary value.
     */
    private void applyDiscount(double discountPercent) {
        // Apply discount: subtract percentage of basePrice

        double disc = ((discountPercent/100)*(basePrice));

        discountedPrice = basePrice - disc;
        // totalCarats cancels out, so this equals 100 - discountedPrice / (baseTotal / 100). For
        // example, basePrice 975.10 with 10% gives 877.59, and with baseTotal 6000 the result is
        // 100 - 14.63 = 85.37.
        discountedPercent = 100 - ((discountedPrice/totalCarats) / (baseTotal/totalCarats / 100));

        // With no carats the percentage is 0/0 and becomes NaN, so both labels fall back to zero
        // text.
        if(Double.isNaN(discountedPrice)){
            amountText.setText("$0");
        }else {
            amountText.setText( "$" + String.format("%.2f",discountedPrice));
        }

        if(Double.isNaN(discountedPercent)){
            percentText.setText("0%");
        }else {
            percentText.setText( "" + String.format("%.2f",discountedPercent) + "%");
        }
    }


}
