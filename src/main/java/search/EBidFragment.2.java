package search;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.EBidAdapter;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import model.BidType2;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EBidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    private static Context appContext;
    static ImageView wvdInfoIcon;
    static ImageView actionIcon;
    LinearLayoutManager layoutManager;
    TextView wvdLabel;
    TextView bidTotalText;
    TextView remainingLabel;
    TextView remainingAmountText;
    TextView finalPayableLabel;
    TextView finalPayableAmount;
    TextView discountPercent;
    TextView commonDiscountAmountText;
    TextView averageDiscountView;
    TextView secondaryValueText;
    LinearLayout summaryLayout;
    RecyclerView recyclerView;
    TextView caratText;
    TextView averagePriceView;
    TextView caratsValue;
    TextView finalTctsText;
    TextView selectedCountText;
    TextView finalRapRateText;
    EBidAdapter resultAdapter2;
    List<SearchResult> results = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    double totalCarats = 0;
    double discountPercent2 = 0.0;
    double finalPriceOrCarat = 0;
    double finalTotal = 0;
    double finalRapRate = 0;
    double giftTotal = 0;
    double dueSum = 0;
    double doubleValue = 0;
    double bidAmount = 0, bidCarat = 0, bidMinimum = 0, bidMaximum = 0, bidSum = 0;
    double discountedTotal = 0, discountedAmount = 0, adjustedSum = 0;
    int totalElements = 0, selectedCount = 0, resultIdCounter = 0;
    int pageIndex = 0;
    boolean bidSubmitted = false;
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    public BidType2 viewMode;

    /**
     * Reloads the stone list from scratch: clears selection, lists and every running total, resets
     * the labels, then fetches page 0 again.
     */
    private class BidLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Short delay before resetting the list
                Thread.sleep(600L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Reset the list and totals on the main thread
            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // This progress dialog is dismissed at the end of the block. If an
                        // exception is thrown first, the catch only logs it and this dismiss is
                        // skipped.
                        DialogHelper.showProgressDialog(q());
                        // Selection flags are cleared and the adapter is notified over the old
                        // range before the list is emptied, so rows still on screen are redrawn as
                        // unselected.
                        for (int i = 0; i < results.size(); i++) {
                            results.get(i).setSelected(false);
                        }
                        if (results.size() != 0) {
                            resultAdapter2.q(0, results.size());
                        }

                        results.clear();
                        discounts.clear();
                        // bidResults gets a new list here rather than being cleared, so any other
                        // holder of the old list keeps its contents.
                        bidResults = new ArrayList<>();


                        // Dropping the laid-out views and the recycled pool, then installing a new
                        // layout manager, keeps rows built for the old data from being reused.
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();

                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);
                        // Paging restarts at 0 and the counters return to zero, so totals from the
                        // next load are not added to stale sums.
                        pageIndex = 0;
                        selectedCount = 0;
                        discountPercent2 = 0.0;
                        finalPriceOrCarat = 0.0;
                        totalCarats = 0.0;
                        bidSum = 0;
                        finalTotal = 0.0;
                        discountedTotal = 0.0;
                        discountedAmount = 0;
                        adjustedSum = 0;
                        finalRapRate = 0;
                        totalElements = 0;
                        resultIdCounter = 0;
                        giftTotal = 0;
                        dueSum = 0;
                        doubleValue = 0;
                        bidAmount = 0;
                        bidCarat = 0;
                        bidMinimum = 0;
                        bidMaximum = 0;
                        averageDiscountView.setText("0");
                        secondaryValueText.setText("0");
                        selectedCountText.setText(String.valueOf(selectedCount));
                        finalTctsText.setText("0");
                        caratsValue.setText("0");
                        finalRapRateText.setText("0");
                        averagePriceView.setText("0");
                        caratText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        bidTotalText.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingAmountText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableAmount.setText("$0");
                        commonDiscountAmountText.setText("$0");
                        discountPercent.setText("0%");


                        // In eBid mode the adapter is detached and set to null, so the next load
                        // has to build a new one.
                        if (viewMode != null && viewMode.equals(BidType2.valueOf("eBid"))) {
                            recyclerView.setAdapter(null);

                            resultAdapter2 = null;
                        }
                        // bidSubmitted decides which loader refills the list. Both are called with
                        // page 0 and the flag true.
                        if (bidSubmitted) {
                            loadStonesPage(pageIndex, true, bidSubmitted, false);
                        } else {
                            loadStones(pageIndex, true, bidSubmitted, false);

                        }
                        DialogHelper.dismissProgressDialog();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(q());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.dismissProgressDialog();
        }
    }

}
