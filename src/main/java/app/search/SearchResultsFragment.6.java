/*
 * Shows a list of search results together with running selection totals, and runs a two-step term
 * picker. showTermTypeDialog offers each entry of stoneIds; the picked value goes to
 * showTermDaysDialog, which keeps only the bidTermsList entries whose type name matches and hands
 * the chosen days and sale type code to fetchBidTermDiscount. resetTotals sets every aggregate
 * field to zero, clears the result lists, writes zeroed text into the summary views and then
 * reloads the first page. onViewCreated fills the static context and view fields that the dialogs
 * and resetTotals read, so it must run before any of them.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.action.ActionDialog;
import app.session.PrefsStore;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * UI state is split between static fields, which every instance shares and the last created view
 * overwrites, and per-instance fields that hold results and totals.
 */
public class SearchResultsFragment extends Fragment implements View.OnClickListener {

    // ==================== Static/Shared ====================
    private static View divider;
    /**
     * Assigned only in onViewCreated; every dialog and string lookup goes through it, so calling
     * those methods before the view is created dereferences null.
     */
    private static Context appContext;

    /**
     * Public and static, so any code can fill it. showTermDaysDialog reads it unchanged, and an
     * empty list gives a dialog that has a message but no options.
     */
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    private static ImageView addToCartIcon;
    private static LinearLayout bottomBar2;
    private static ImageView addButton;


    // Normal Variables
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> fetchedResults = new ArrayList<>();
    private List<Discount> discounts = new ArrayList<>();

    private List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * The pattern always prints two decimals and no grouping separator, so 1234.5 becomes
     * "1234.50" and 0 becomes "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00"); // also a variable that is being used for price format
    /**
     * resetTotals sets this back to 0 before loadPage so that the request starts from the first
     * result.
     */
    int startPosition = 0; // start position, reset before loading the first page
    int resultCount = 0;
    int selectedCount = 0;
    int cartCount = 0;
    double minCarat = 0, caratAlt = 0, bidAmount = 0;
    double averagePricePerCarat = 0;
    double minDiscount = 0, maxDiscount = 0;
    double discountedTotal = 0;
    double averagePrice = 0;
    double finalTotal = 0;
    double averageDiscount = 0;
    double minTable = 0, maxTable = 0, minRatio = 0;
    double handlingAmount = 0;
    double grandTotal = 0, discountableTotal = 0, totalAmount = 0, totalPercent = 0;

    private boolean isFirstLoad = false;
    private boolean isHoldMode = false;
    private boolean bidConfirmed = false;
    private boolean discountApplied2 = false;
    private boolean hideConfirmLayout = false;
    private boolean inSelectionMode = false;
    private boolean isLoading;
    // TextViews and UI Elements
    TextView averagePriceText, subtotalText, locationText, detailText, finalPayableValue,
            finalPayableLabel, depthText, bidCountText, itemCountText,
            discountCountText, commonPercentText, commonAmountText, bidCountLabel,discountAmountText,payableText,savingsText,bidTotalText;
    ImageView addButton2, filterIcon;

    LinearLayout discountLayout;

    CheckBox allStoneCheckBox;

    /**
     * Each entry becomes one option in the term type dialog, and that option's value is then used
     * as the type name to match in showTermDaysDialog.
     */
    private List<String> stoneIds = new ArrayList<>();


    // Main Data
    JSONObject searchParams;

    ShimmerFrameLayout shimmerLayout;

    public void showTermDaysDialog(String selectedTermType) {
        ActionDialog actionDialog = new ActionDialog(appContext);
        actionDialog.setMessage(appContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsList.size()>0){
            for (int i = 0; i < bidTermsList.size(); i++) {
                // Matching ignores case, so a type name "abc" matches a selected type "ABC". If no
                // entry matches, the dialog shows no choices.
                if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(selectedTermType)) {
                    // The days value is the visible label and the sale type code is the value, and
                    // both come back through onItemSelected.
                    actionDialog.addTermOption(bidTermsList.get(i).getWebTYPEDAYS(),bidTermsList.get(i).getSaleTYPECODE());
                }
            }
        }

        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancel(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // Passes the days label as text, the type chosen in the first dialog, and the sale
                // type code, in that order.
                fetchBidTermDiscount(item.label.toString(),selectedTermType,item.value);
            }
        });
        actionDialog.show();
    }

    public void showTermTypeDialog() {
        ActionDialog actionDialog = new ActionDialog(appContext);
        actionDialog.setTitle(appContext.getResources().getString(R.string.TermTitle));
        actionDialog.setMessage(appContext.getResources().getString(R.string.ebidTermMsg));
        if (stoneIds.size()>0){
            for (int i = 0; i < stoneIds.size(); i++) {
                actionDialog.addOption(stoneIds.get(i));
            }
        }
        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancel(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // The value of the chosen stone id option opens the second dialog, so a term is
                // always picked as a type first and then days.
                showTermDaysDialog(item.value);
            }
        });
        actionDialog.show();
    }
    void resetTotals(){
        bottomBar2.setVisibility(View.VISIBLE);
        selectedCount = 0;
        bidAmount = 0;
        caratAlt = 0;
        minCarat = 0;
        discountedTotal = 0;
        averagePricePerCarat = 0;
        minDiscount = 0;
        maxDiscount = 0;
        resultCount = 0;
        cartCount = 0;
        inSelectionMode = false;
        // The lists are cleared before loadPage runs below, so the first page replaces the old
        // results instead of being added to them.
        selectedResults.clear();
        searchResults.clear();
        fetchedResults.clear();
        discounts.clear();
        allStoneCheckBox.setChecked(false);
        finalTotal = 0;
        averageDiscount = 0;
        minTable = 0;
        maxTable = 0;
        minRatio = 0;
        handlingAmount = 0;
        grandTotal = 0;
        discountableTotal = 0;
        totalAmount = 0;
        totalPercent = 0;
        commonAmountText.setText("$"+"0");
        commonPercentText.setText("0"+"%");
        bidCountText.setText("0");
        itemCountText.setText("0");
        bidCountLabel.setText(String.valueOf(selectedCount));
        discountAmountText.setText("0");
        payableText.setText("0");
        averagePriceText.setText("0");
        bidTotalText.setText("0");
        savingsText.setText("0");
        discountLayout.setVisibility(View.GONE);
        subtotalText.setText(appContext.getResources().getString(R.string.wvd));
        locationText.setText("$0");
        detailText.setText(appContext.getResources().getString(R.string.remainingToGet));
        finalPayableValue.setText("$0");
        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        depthText.setText("$"+"0");
        bidCountLabel.setText(String.valueOf(selectedCount));
        // minCarat and the other totals were just set to 0, so these branches normally write
        // "0.00" over the plain "0" set above. Math.abs shows only the size of the value.
        if(Double.isNaN(minCarat)) {
            discountAmountText.setText(0 + "");
        }else {
            discountAmountText.setText(priceFormat.format(Math.abs(minCarat)));
        }
        if(Double.isNaN(bidAmount)) {
            payableText.setText(0 + "");
        }else {
            payableText.setText(priceFormat.format(bidAmount));
        }
        // averagePrice is not set to zero in this method, so this shows whatever value it holds
        // when resetTotals runs.
        if(Double.isNaN(averagePrice)) {
            averagePriceText.setText(0 + "");
        }else {
            averagePriceText.setText(priceFormat.format(averagePrice));
        }

        if(Double.isNaN(caratAlt)) {
            bidTotalText.setText(0 + "");
        }else {
            bidTotalText.setText(priceFormat.format(Math.abs((caratAlt))));
        }
        if(Double.isNaN(minDiscount)) {
            savingsText.setText(0 + "");
        } else {
            savingsText.setText(priceFormat.format(Math.abs((minDiscount))));
        }
        if(Double.isNaN(totalAmount)) {
            commonAmountText.setText("$"+ 0 + "");
        }else {
            // String.format uses the default locale, so a zero total appears as "$0.00" or with
            // that locale's decimal mark.
            commonAmountText.setText("$" +String.format("%.2f",totalAmount));
        }

        if(Double.isNaN(totalPercent)) {
            commonPercentText.setText(0 + "%");
        }else {
            commonPercentText.setText(String.format("%.2f",totalPercent)+ "%");
        }
        // show the tutorial only once
        if (PrefsStore.isSearchResultTutorial(appContext)) {
            // The flag is cleared before showTutorial, so the tutorial appears once even if
            // showing it leads back into resetTotals.
            PrefsStore.setSearchResultTutorial(appContext, false);
            showTutorial();
        }
        startPosition=0;
        // The true flag together with startPosition 0 requests the first page for the stored
        // searchParams.
        loadPage(searchParams, true);
        // Restores the action buttons. ImageView's int alpha runs from 0 to 255, so 255 makes them
        // fully opaque.
        addToCartIcon.setClickable(true);
        addToCartIcon.setAlpha(255);
        addButton2.setClickable(true);
        addButton2.setAlpha(255);
        addButton.setClickable(true);
        addButton.setAlpha(255);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context and root view go into static fields, where the dialogs and resetTotals read
        // them later.
        appContext = q();
        divider = view;
        initViews(view);
        DialogHelper.setAppLocale(q());
        // The shimmer placeholder is shown until the results view replaces it.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.o();
    }
}
