package app.search;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.ViewRequestAdapter;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen fragment that keeps a working list of search results for bids, plus running totals, and
 * shows them with count and summary text views. ResetTask and RefreshTask both wait 600 ms off the
 * main thread and then post their view changes to the UI thread. ResetTask sets every total,
 * counter, flag and list back to its start value and requests page 0 again. RefreshTask appends
 * allResults or deliveryResults to the shown list, depending on hasPending. All of these share the
 * fragment's fields without locking, so the posted runnables are the only place they run.
 */
public class BidCartFragment extends Fragment implements View.OnClickListener {
    HorizontalScrollView badgeScroll;
    /**
     * canLoadMore starts true and is set back to true on every reset. hasBadgeR turns the hold
     * label on or off in ResetTask.
     */
    public boolean canLoadMore = true, hasBadgeR = false;
    public boolean isLoading = false;
    public boolean hasBadgeT = false, hasBadgeV = false;
    public boolean ebidFilter = false;
    public boolean hasPending = false;
    /**
     * Picks which tab label gets the "(count)" suffix. When true it is currentCountText; when
     * false it is bidText.
     */
    public boolean currentTab = true;
    public boolean hasError = false;
    /**
     * When true a reset reloads through loadStonesPage; otherwise it reloads through loadPage.
     */
    public boolean groupedMode = false;
    ImageView deleteIcon2;
    RecyclerView recyclerView;
    ShimmerFrameLayout shimmerLayout;
    CheckBox selectAllCheckBox;
    ViewRequestAdapter adapter;
    TextView emptyView;
    TextView countView;
    TextView profitView;
    TextView discountPercentText;
    TextView commonFeePercentText;
    TextView netView;
    LinearLayout summaryLayout;
    int itemCount = 0;
    int currentPage = 0;
    int totalElements = 0;
    int resultIdCounter = 0;
    TextView clarityText;
    TextView purityText;
    TextView codeText;
    TextView cutText;
    TextView colorText;
    TextView amountView;
    TextView bidText;
    TextView currentCountText;
    TextView dateText, finalPayableLabelText;
    TextView remainingLabel;
    TextView dueView;
    TextView dueLabel;
    TextView holdLabel;
    TextView twinLabel;
    TextView newArrivalLabel;
    TextView revisedLabel;
    TextView ebidLabel;
    /**
     * Always gives two decimals, so 12.5 becomes "12.50" and 0.0 becomes "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    double profit = 0.0;
    double averageDiscount = 0.0;
    double discount = 0.0;
    double totalPrice = 0.0;
    double minPrice = 0.0, maxPrice = 0.0;
    double bidRate = 0.0;
    double bidAmount = 0.0;
    double extraC = 0.0;
    double extraD = 0.0;
    double basePrice = 0.0;
    double extraF = 0.0;
    double extraG = 0.0;
    double extraH = 0.0;
    double averageRatePerCarat = 0.0;
    double eligibleWvdBase = 0.0;
    double amount = 0.0;
    double discountPercent = 0.0;
    double balanceAmount = 0.0;

    /**
     * This list is static, so every instance of the fragment shares it. The reset code never
     * clears it.
     */
    public static List<BidTermsData> bidTerms2 = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    /**
     * searchResults is the list that gets shown. allResults and deliveryResults are the sources
     * RefreshTask appends into it.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    List<SearchResult> deliveryResults = new ArrayList<>();
    List<String> bidTypeNames = new ArrayList<>();

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.setActionBarTitle(q(), q().getResources().getString(R.string.viewReuest));
        // Only one tab label is rebuilt, using the same count. With totalElements = 7 and
        // currentTab true, currentCountText reads the current string followed by "(7)".
        if (currentTab)
            currentCountText.setText(q().getResources().getString(R.string.current) + "(" + totalElements + ")");
        else
            bidText.setText(q().getResources().getString(R.string.past) + "(" + totalElements + ")");
        // Runs after the title and label text so the totals are worked out again once the
        // configuration has changed.
        resetCalculations();
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        // Passes straight to the superclass and adds nothing of its own.
        super.x0(savedInstanceState);
    }

    private class ResetTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Sleeps on the AsyncTask worker thread. An interrupt only prints a stack trace,
                // and the UI work below is still posted.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // update UI on main thread
            ((AppCompatActivity) q()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.setVisibility(View.VISIBLE);
                        shimmerLayout.p();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        // The order matters. Every field is cleared before the badge checks and
                        // the text updates below, so those read the new zero values.
                        hasError = false;
                        DialogHelper.showProgressDialog(q());
                        discounts.clear();
                        deliveryResults.clear();
                        allResults.clear();
                        selectAllCheckBox.setChecked(false);
                        profit = 0.0;
                        balanceAmount = 0.0;
                        averageDiscount = 0.0;
                        discount = 0.0;
                        totalPrice = 0.0;
                        eligibleWvdBase = 0.0;
                        amount = 0.0;
                        discountPercent = 0.0;
                        minPrice = 0.0;
                        maxPrice = 0.0;
                        canLoadMore = true;
                        bidRate = 0.0;
                        bidAmount = 0.0;
                        extraC = 0.0;
                        extraD = 0.0;
                        basePrice = 0.0;
                        extraF = 0.0;
                        extraG = 0.0;
                        extraH = 0.0;
                        averageRatePerCarat = 0.0;
                        currentPage = 0;
                        itemCount = 0;
                        resultIdCounter = 0;
                        totalElements = 0;
                        hasBadgeR = false;
                        hasBadgeV = false;
                        isLoading = false;
                        hasBadgeT = false;
                        ebidFilter = false;
                        // New lists replace the old ones that were just cleared. Any other holder
                        // of the old references keeps the empty old lists.
                        allResults = new ArrayList<>();
                        discounts = new ArrayList<>();

                        // The flags were all set to false just above, so each of these five checks
                        // takes its else branch and hides its label. badgeScroll's visibility is
                        // not changed by the reset.
                        if (hasBadgeR) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            holdLabel.setVisibility(View.VISIBLE);
                        } else
                            holdLabel.setVisibility(View.GONE);

                        if (hasBadgeV) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else
                            twinLabel.setVisibility(View.GONE);

                        // isLoading, not a badge flag, decides whether newArrivalLabel is shown.
                        if (isLoading) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            newArrivalLabel.setVisibility(View.VISIBLE);
                        } else
                            newArrivalLabel.setVisibility(View.GONE);

                        if (hasBadgeT) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            revisedLabel.setVisibility(View.VISIBLE);
                        } else
                            revisedLabel.setVisibility(View.GONE);

                        if (ebidFilter) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            ebidLabel.setVisibility(View.VISIBLE);
                        } else
                            ebidLabel.setVisibility(View.GONE);

                        countView.setText(String.valueOf(itemCount));
                        // Each value was set to 0.0 above, so the format branch is taken. This
                        // writes "0.00". The NaN branch writes a plain "0".
                        if (Double.isNaN(profit)) {
                            profitView.setText("0");
                        } else {
                            // Math.abs drops the sign, so a profit of -3.456 would show as "3.46".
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
                            amountView.setText("$0");
                        } else {
                            // String.format uses the default locale, so 0.0 shows as "$0.00" here.
                            // In locales that use a comma for decimals it shows as "$0,00".
                            amountView.setText("$" + String.format("%.2f", amount));
                        }
                        if (Double.isNaN(discountPercent)) {
                            commonFeePercentText.setText("0%");
                        } else {
                            commonFeePercentText.setText(String.format("%.2f", discountPercent) + "%");
                        }
                        // summaryLayout is hidden here and again further down after the remaining
                        // fields are reset.
                        summaryLayout.setVisibility(View.GONE);

                        dueLabel.setText(S().getString(R.string.wvd));
                        dueView.setText("$0");
                        remainingLabel.setText(S().getString(R.string.remainingToGet));
                        dateText.setText("$0");
                        finalPayableLabelText.setText(S().getString(R.string.finalPayable)); // static label
                        codeText.setText("$0");
                        cutText.setText("0");
                        colorText.setText("0");
                        // cutText and colorText are set to "0" and then hidden, so they stay
                        // hidden until other code shows them.
                        cutText.setVisibility(View.GONE);
                        colorText.setVisibility(View.GONE);
                        summaryLayout.setVisibility(View.GONE);

                        // The shown list is emptied before the adapter is told, so the adapter
                        // never binds rows the reset has already removed.
                        searchResults.clear();
                        recyclerView.getRecycledViewPool().b();
                        adapter.m();
                        // The counters are set to zero a second time just before the reload, so
                        // the first request always asks for page 0.
                        totalElements = 0;
                        currentPage = 0;
                        itemCount = 0;
                        // The second argument is true in both paths, and currentPage is 0 at this
                        // point.
                        if (groupedMode)
                            loadStonesPage(currentPage, true);
                        else
                            loadPage(currentPage, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns. This is once the runnable has
            // been posted, not once it has finished.
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the 600 ms wait, so the progress dialog covers the
            // delay.
            DialogHelper.showProgressDialog(q());
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // update UI on main thread
            ((AppCompatActivity) q()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When hasPending is true, the count comes from allResults. With 25 items
                        // in allResults and currentTab true, currentCountText shows the current
                        // string followed by "(25)".
                        if (hasPending) {
                            totalElements = allResults.size();
                            if (currentTab)
                                currentCountText.setText(q().getResources().getString(R.string.current) + "(" + totalElements + ")");
                            else
                                bidText.setText(q().getResources().getString(R.string.past) + "(" + totalElements + ")");
                            // addAll appends and does not check for duplicates. Running this twice
                            // without clearing searchResults shows every item in allResults twice.
                            searchResults.addAll(allResults);
                            adapter.m();
                            // The range begins at 0 and spans the whole list after the append, so
                            // every row is covered, not only the new ones.
                            adapter.p(0, searchResults.size());
                        } else {
                            // When nothing is pending, deliveryResults is appended instead. The
                            // adapter is set up again and the totals are worked out from the list
                            // that now includes those items.
                            searchResults.addAll(deliveryResults);
                            recyclerView.u();
                            setupAdapter();
                            resetCalculations();
                        }
                    } catch (Exception e) {
                        // An exception here is printed and the rest of the refresh is skipped. Any
                        // items already appended to searchResults stay there.
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog that onPreExecute opened. This happens on the main thread once the
            // posting background step has returned.
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(q());
        }
    }
}
