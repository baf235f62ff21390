/*
 * A fragment that lists stone search results in one of two modes picked by searchType (revised
 * price or e-bid), keeps running totals for the summary row, and walks the user through choosing
 * bid terms. Loads and refreshes run in AsyncTasks that wait 600 ms in the background and then
 * post all list and view work to the UI thread. Both LoadResultsTask and onConfigurationChanged
 * zero the same totals and labels before new data arrives, so the two must stay in step. Term
 * choice is a two-dialog chain: a category dialog, then a days dialog filtered by that category,
 * whose choice starts a discount request.
 */
package app.search;

import app.action.ActionDialog;
import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.util.ArrayList;
import java.util.List;
import model.BidType2;
import org.json.JSONException;
import org.json.JSONObject;
import app.session.SessionManager;
import app.util.PaginationListener;
import app.util.UiUtils;

/**
 * Receives clicks and content callbacks from MainActivity. It shares term data with other code
 * through its public static lists.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.ContentListener {

    /**
     * Shared by every instance. showTermDaysDialog reads it by category name, so it must be
     * non-null before that dialog opens because size() is called on it directly.
     */
    public static List<BidTermsData> bidTermsList;
    /**
     * Read only by showSaleTermsDialog. Each entry's sale type code travels with its dialog item,
     * so a choice needs no index lookup into this list.
     */
    public static List<BidTermsData> bidTermsCache;
    public static String defaultTermsDays;
    private static final String[] durationOptions;
    public static boolean isReloadPending;
    TextView closeText;
    TextView netValueText;
    TextView caratCountView;
    TextView caratTotalView;
    TextView countText;
    TextView marginText;
    SessionManager priceCalculator;
    TextView emptyLabel;
    TextView certText;
    TextView titleTotalCaratText;
    TextView discountAnchor;
    TextView grossText;
    TextView priceLabelView;
    TextView titleTotalAllText;
    TextView payableLabelText;
    TextView payableText;
    TextView remainingLabelView;
    TextView remainingText;
    TextView finalPayableLabelView;
    TextView finalPayableText;
    TextView percentText;
    TextView amountText;
    LinearLayout summaryLayout;
    TextView extraTotalView;
    TextView countBadge;
    RecyclerView resultsList;
    ImageView backgroundImage;
    public static boolean filterChanged;
    private Context context;
    StoneDetailAdapter adapter;
    EBidAdapter bidAdapter;
    LinearLayoutManager layoutManager;
    DownloadManager downloadManager;
    BidType2 searchType;
    /**
     * Backing list for the rows on screen. RefreshResultsTask appends to it, and each reset path
     * clears it.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    String searchText = "";
    List<SearchResult> bidResults = new ArrayList<>();
    /**
     * Full result set, used to refill searchResults when not in selected-only mode.
     */
    List<SearchResult> allResults = new ArrayList<>();
    /**
     * Used instead of allResults when allSelected3 is true.
     */
    List<SearchResult> selectedResults = new ArrayList<>();
    List<Discount> selectedDiscounts = new ArrayList<>();
    /**
     * Supplies the category items of showTermsDialog, in list order.
     */
    List<String> stoneNames = new ArrayList<>();
    int resultCount;
    int pageIndex;
    int lastStatus;
    int totalElements;
    private boolean allSelected3;
    int totalCount;
    MenuItem searchMenuItem;
    /**
     * Any broadcast reaching this receiver reloads the list through resetList. The intent's action
     * and extras are never inspected.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetList();
        }
    };
    /**
     * Summary totals. Every reset path sets these back to zero before results are parsed again.
     */
    double totalCarats = 0.0;
    /**
     * Supplies the category items of showEbidTermsDialog.
     */
    private List<String> selectedIds = new ArrayList<>();
    int resultIdCounter;
    double finalPrice = 0.0d, finalTotal = 0.0d, finalRapRate = 0.0d,
            discountPercent = 0.0d, discountedTotal = 0.0d;

    /**
     * Shows results from a raw JSON string. All view and list changes happen inside a Runnable
     * posted to the UI thread, because doInBackground runs off it.
     */
    private class LoadResultsTask extends AsyncTask<Void, Void, Void> {

        String json;

        public LoadResultsTask(String json) {
            this.json = json;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If the wait is interrupted, the exception is only printed and the load still
                // goes ahead.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogHelper.showProgressDialog(q());
                        // Clearing the lists and detaching the adapter together keeps old rows
                        // from being drawn against emptied data while the new response is parsed.
                        searchResults.clear();
                        allResults.clear();
                        resultsList.removeAllViewsInLayout();
                        resultsList.getRecycledViewPool().b();
                        resultsList.setAdapter(null);
                        bidAdapter = null;
                        // This block of zeroing matches onConfigurationChanged one-for-one. A new
                        // total field must be reset in both places, or stale amounts will leak
                        // into the next summary.
                        totalCount = 0;
                        resultCount = 0;
                        discountPercent = 0.0d;
                        finalPrice = 0.0d;
                        totalCarats = 0.0;
                        discountedTotal = 0.0d;
                        baseTotal = 0.0d;
                        finalTotal = 0.0d;
                        finalRapRate = 0.0d;
                        totalCount = 0;
                        resultIdCounter = 0;
                        selectedDiscounts.clear();
                        bidResults.clear();
                        allSelected2 = false;
                        discountRate = 0.0;
                        maxPrice = 0.0;
                        averagePrice = 0.0;
                        discountedPrice = 0.0;
                        totalDiscountValue = 0.0;
                        totalTax = 0.0;
                        shippingCost = 0.0;
                        basePrice = 0.0;
                        discountedPriceValue = 0.0;
                        discountedPercentValue = 0.0;
                        // Visible summary texts go back to zero so they agree with the zeroed
                        // fields, and the summary panel and count badges are hidden until a parser
                        // fills them again.
                        amountText.setText("$0");
                        percentText.setText("0%");
                        countText.setText(String.valueOf(resultCount));
                        caratTotalView.setText("0");
                        caratCountView.setText("0");
                        marginText.setText("0");
                        netValueText.setText("0");
                        closeText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        payableLabelText.setText(context.getResources().getString(R.string.wvd));
                        payableText.setText("$0");
                        remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
                        remainingText.setText("$0");
                        finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        countBadge.setText("0");
                        extraTotalView.setText("0");
                        countBadge.setVisibility(View.GONE);
                        extraTotalView.setVisibility(View.GONE);
                        // Paging restarts from the first page for the new data set.
                        pageIndex = 0;
                        if (layoutManager != null) {
                            layoutManager.z2(0, 0);
                        }
                        DialogHelper.dismissProgressDialog();
                        // Malformed JSON throws JSONException, which is caught below and only
                        // printed, so the list stays empty rather than partly filled.
                        JSONObject jsonObject = new JSONObject(json);
                        // The mode decides the parser: revisedPrice drops the old adapter and
                        // parses the string form, while eBid takes the JSONObject. Any other
                        // BidType2 value leaves the list empty. Enum valueOf throws
                        // IllegalArgumentException if the name is not a constant.
                        if (searchType.equals(BidType2.valueOf("revisedPrice"))) {
                            adapter = null;
                            parseSearchResponse(jsonObject.toString());
                        } else if (searchType.equals(BidType2.valueOf("eBid"))) {
                            handleSearchResponse(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Closes the progress dialog opened in onPreExecute.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(q());
        }
    }

    /**
     * Refills the visible list without parsing again. searchResults is never cleared here, so
     * callers wanting a fresh list must clear it first, or the rows are added twice.
     */
    private class RefreshResultsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Selected-only mode: the title shows the selected count, so three
                        // selected stones show the searchResultsSelected string followed by "(3)",
                        // and totalCount becomes 3.
                        if (allSelected3) {
                            totalCount = selectedResults.size();
                            UiUtils.setActionBarTitle(context, context.getResources()
                                    .getString(R.string.searchResultsSelected)
                                    + "(" + selectedResults.size() + ")");
                            searchResults.addAll(selectedResults);
                            adapter.m();
                            adapter.p(0, searchResults.size());
                        } else {
                            // Full mode: totalCount comes from totalElements, paging restarts at
                            // zero, and the recycler and summary are rebuilt from allResults.
                            totalCount = totalElements;
                            UiUtils.setActionBarTitle(context, context.getResources()
                                    .getString(R.string.searchResults) + "(" + totalElements + ")");
                            searchResults.addAll(allResults);
                            resultsList.u();
                            pageIndex = 0;
                            setupRecyclerView();
                            updateSummary();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(q());
        }
    }

    /**
     * Second group of totals. Both reset paths also zero these, alongside the fields declared
     * above.
     */
    double maxPrice = 0,
            averagePrice = 0, discountedPrice, totalDiscountValue, totalTax, shippingCost;
    double baseTotal = 0;
    double discountRate = 0;
    boolean allSelected2 = false;
    double basePrice = 0.0, discountedPriceValue = 0.0, discountedPercentValue = 0.0;

    /**
     * Reloads header labels from resources so they follow the new configuration, such as a locale
     * change. It then clears all totals and lists and reloads page zero with selected-only mode
     * off.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        certText.setText(context.getResources().getString(R.string.no));
        titleTotalCaratText.setText(context.getResources().getString(R.string.t_cts));
        discountAnchor.setText(context.getResources().getString(R.string.disc));
        grossText.setText(context.getResources().getString(R.string.rapRate));
        priceLabelView.setText(context.getResources().getString(R.string.price_cts));
        titleTotalAllText.setText(context.getResources().getString(R.string.totalTilte));
        emptyLabel.setText(context.getResources().getString(R.string.stone_not_found));
        resultCount = 0;
        discountPercent = 0.0d;
        finalPrice = 0.0d;
        totalCarats = 0.0;
        discountedTotal = 0.0d;
        baseTotal = 0.0d;
        finalTotal = 0.0d;
        finalRapRate = 0.0d;
        countText.setText(String.valueOf(0));
        caratTotalView.setText("0");
        caratCountView.setText("0");
        marginText.setText("0");
        netValueText.setText("0");
        closeText.setText("0");
        resultIdCounter = 0;
        searchResults.clear();
        allResults.clear();
        selectedDiscounts.clear();
        bidResults.clear();
        allSelected2 = false;
        totalCount = 0;
        pageIndex = 0;
        discountRate = 0.0;
        maxPrice = 0.0;
        averagePrice = 0.0;
        discountedPrice = 0.0;
        totalDiscountValue = 0.0;
        totalTax = 0.0;
        shippingCost = 0.0;
        basePrice = 0.0;
        discountedPriceValue = 0.0;
        discountedPercentValue = 0.0;
        amountText.setText("$0");
        percentText.setText("0%");
        summaryLayout.setVisibility(View.GONE);
        payableLabelText.setText(context.getResources().getString(R.string.wvd));
        payableText.setText("$0");
        remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
        remainingText.setText("$0");
        finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");
        // pageIndex and allSelected2 were both just reset, so this always asks for the first page
        // in full mode.
        loadStones(pageIndex, false, allSelected2, false);
        // Only the non-eBid mode gets a load-more callback, so eBid results are never paged by
        // scrolling.
        if (!searchType.equals(BidType2.valueOf("eBid"))) {
            resultsList.l(new PaginationListener() {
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
        // The superclass call comes last, after all fragment state has been reset and the reload
        // started.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Second step of the term chain. It lists the days of every bidTermsList entry whose web type
     * name equals categoryname ignoring case, so "CASH" matches "cash". A category with no matches
     * shows only the message.
     */
    public void showTermDaysDialog(String categoryname) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsList.size() > 0) {
            for (int i = 0; i < bidTermsList.size(); i++) {
                if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(categoryname)) {
                    dialog.addItem(bidTermsList.get(i).getWebTYPEDAYS());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                // Passes the category, the chosen days text, and the sale type value read from
                // bidTermsList at the dialog position.
                sendDiscountRequest(categoryname, item.text, bidTermsList.get(position).getSaleTYPEVALUE());
            }
        });
        dialog.show();
    }

    /**
     * First step of the term chain, with one item per stoneNames entry in order. Choosing one
     * opens the days dialog for that name.
     */
    public void showTermsDialog() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setTitleText(context.getResources().getString(R.string.TermTitle));
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermMsg));
        if (stoneNames.size() > 0) {
            for (int i = 0; i < stoneNames.size(); i++) {
                dialog.addItem(stoneNames.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                showTermDaysDialog(item.text);
            }
        });
        dialog.show();
    }

    /**
     * Days step of the e-bid chain. It filters bidTermsCache by category the same way as
     * showTermDaysDialog, but it attaches each entry's sale type code to its item as the action
     * value.
     */
    public void showSaleTermsDialog(String categoryname) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsCache.size() > 0) {
            for (int i = 0; i < bidTermsCache.size(); i++) {
                if (bidTermsCache.get(i).getWebTYPENAME().equalsIgnoreCase(categoryname)) {
                    dialog.addAction(bidTermsCache.get(i).getWebTYPEDAYS(), bidTermsCache.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {

            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                // The code is read back from the item's value, so the request gets the code of the
                // exact entry chosen.
                fetchAdditionalDiscount(item.value.toString(), categoryname, item.text);
            }
        });
        dialog.show();
    }

    /**
     * Enables the options menu and caches the context. Every dialog and task in the class uses
     * that cached context, so none of them may run before this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = q();
    }

    /**
     * First step of the e-bid term chain, with one item per selectedIds entry. Choosing one opens
     * showSaleTermsDialog for that text. An empty list shows a dialog with only its title and
     * message.
     */
    public void showEbidTermsDialog() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setTitleText(context.getResources().getString(R.string.TermTitle));
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermMsg));
        if (selectedIds.size() > 0) {
            for (int i = 0; i < selectedIds.size(); i++) {
                dialog.addItem(selectedIds.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog disDialog) {
                disDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog disDialog, ActionDialog.ActionItem item, int position) {
                showSaleTermsDialog(item.text);
            }
        });
        dialog.show();
    }

}
