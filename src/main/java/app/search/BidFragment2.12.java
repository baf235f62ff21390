/*
 * Holds the state of a bid-results screen: the loaded search results, the bid list, discounts and
 * a set of running totals shown in text views. ResetTask shows a progress dialog and waits 600 ms
 * on a background thread. It then posts a Runnable to the UI thread that deselects and clears
 * every result, rebuilds the list's layout manager, zeroes the counters and totals, resets the
 * labels and reloads page zero. The static appContext is cast to AppCompatActivity there, so it
 * must hold such an activity before the task runs.
 */
package app.search;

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
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.StoneBidAdapter;
import model.BidType2;
import java.util.ArrayList;
import java.util.List;

public class BidFragment2 extends Fragment implements View.OnClickListener , MainActivity.BackPressHandler{

    /**
     * Static, so their values are shared by every instance of this fragment and outlive any one of
     * them.
     */
    public static boolean hasDiscountChange, isAllSelected;

    // Clears the current selection and all totals, then reloads the first page
    private class ResetTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            DialogHelper.showProgressDialog(q());
        }
        @Override
        protected void  onPostExecute(Void result)
        {
            super.onPostExecute(result);
            DialogHelper.dismissProgressDialog();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The pause runs off the UI thread, so the dialog shown in onPreExecute stays up
                // before the reset work is posted.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Everything below touches views and the adapter, hence the UI-thread post; an
                    // exception is printed and skips the remaining steps, including the dialog
                    // dismissal at the end.
                    try{
                        DialogHelper.showProgressDialog(q());

                        // Flags are cleared on the result objects before the list is emptied, so
                        // anything still holding these objects sees them unselected.
                        for (int i=0; i<searchResults.size(); i++){
                            searchResults.get(i).setSelected(false);
                        }
                        // Guarded so the adapter call is skipped when there are no results; with
                        // five results it is called as q(0, 5).
                        if (searchResults.size()!=0){
                            stoneAdapter.q(0, searchResults.size());
                        }
                        searchResults.clear();
                        discounts.clear();
                        // bidResults gets a new list instead of being cleared, so an earlier
                        // reference to the old list keeps its contents.
                        bidResults = new ArrayList<>();
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().b();
                        // A fresh LinearLayoutManager is installed after the views are removed, so
                        // the list is laid out from scratch.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);


                        // Page index returns to 0 so the reload below requests the first page.
                        pageIndex2 = 0;
                        itemCount = 0;
                        discountPercent = 0.00;
                        goldWeight = 0.00;
                        grossWeight = 0.00;
                        finalAmount2 = 0.00;
                        averageDiscount = 0.00;
                        adjustAmount = 0.00;
                        cgstAmount = 0.00;
                        averageDiscount2 = 0.00;
                        totalValue = 0.00;
                        bidCount = 0;
                        resultIdCounter = 0;
                        remainingAmount = 0.00;
                        finalAmount = 0.00;
                        adjustedTotal = 0.00;
                        discountTotal = 0.00;
                        discountAmount = 0.00;
                        avgDiscount2 = 0.00;
                        avgRate = 0.00;

                        // Labels are set to literal text rather than from the zeroed fields,
                        // except the item count, which shows itemCount (now 0).
                        discountLabel.setText("0");
                        avgLabel.setText("0");
                        itemCountText.setText(String.valueOf(itemCount));
                        totalWeightText.setText("0");
                        totalDiscountText.setText("0");
                        amountTotalText.setText("0");
                        pricePerCaratText.setText("0");
                        averageDiscountText.setText("0");

                        summaryLayout.setVisibility(View.GONE);

                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        wvdValue.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingValue.setText("$0");
                        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        amountText.setText("$0");
                        discountPercentText.setText("0%");

                        // Only for eBid is the adapter detached and dropped, so stoneAdapter is
                        // null when the reload starts; other types keep the existing adapter.
                        if(null!=bidType && bidType.equals(BidType2.valueOf("eBid"))){
                            recyclerView.setAdapter(null);
                            stoneAdapter = null;
                        }

                        // A closed bid reloads through fetchBidPage, an open one through
                        // loadStones; both get page 0 and the same flags.
                        if (isBidClosed)
                            fetchBidPage(pageIndex2, true, isBidClosed, false);
                        else
                            loadStones(pageIndex2, true, isBidClosed, false);

                        DialogHelper.dismissProgressDialog();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            return null;
        }
    }

    static ImageView accountIcon;
    static TextView discountLabel, avgLabel;
    TextView amountTotalText, pricePerCaratText, totalWeightText, averageDiscountText, totalDiscountText, amountText, discountPercentText, finalPayableText, wvdValue, remainingValue, itemCountText, wvdLabel, remainingLabel, payableLabel;
    LinearLayout summaryLayout;
    BidType2 bidType;
    /**
     * Used both as a Context and, by cast, as an AppCompatActivity in ResetTask.
     */
    private static Context appContext;

    List<SearchResult> searchResults = new ArrayList<>();
    StoneBidAdapter stoneAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    boolean isBidClosed = false;
    /**
     * Reset to 0 by ResetTask; itemCount is the one written to itemCountText.
     */
    int bidCount = 0, itemCount = 0, resultIdCounter = 0;
    int pageIndex2 = 0;
    double grossWeight=0.0, discountPercent=0.00, goldWeight=0.00, averageDiscount=0.00,
            totalValue=0.00, remainingAmount=0.00, finalAmount=0.00,
            adjustedTotal=0.00, discountTotal=0.00, discountAmount=0.00, avgDiscount2=0.00, avgRate=0.00;
    /**
     * ResetTask zeroes all of these except discountPercent2, which keeps its value across a reset.
     */
    double finalAmount2=0.00, adjustAmount=0.00, discountPercent2=0.00, cgstAmount=0.00, averageDiscount2=0.00;

    /**
     * Replaced with a new list on reset rather than cleared.
     */
    List<SearchResult> bidResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    /**
     * Not touched by ResetTask, so ids collected here survive a reset.
     */
    ArrayList<Long> idList = new ArrayList<>();
}
