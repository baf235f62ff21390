package app.search;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.action.ActionDialog;
import app.adapter.StoneSearchAdapter;
import helper.DiscountHelper;
import app.session.SessionManager;
import app.util.LoadingIndicator;
import app.util.PaginationListener;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Fragment listing new arrival stones, with selection totals, bid term dialogs
 * and background tasks that reset or reload the list.
 */
public class NewArrivalsFragment extends Fragment implements
        View.OnClickListener {

    private static Context appContext;

    LinearLayout emptyLayout;
    RelativeLayout progressLayout;
    LinearLayoutManager layoutManager;
    Handler handler;
    SessionManager preference;
    ProgressDialog progressDialog;

    TextView noDataText;

    MenuItem confirmMenuItem;

    MenuItem saveSearchMenuItem;

    StoneSearchAdapter adapter;
    RecyclerView recyclerView;
    DiscountHelper discountHelper;

    int pageNumber = 0;
    int page = 0;
    int pageCount = 0;
    int itemCounter = 0;
    int selectedCount = 0;
    double minPrice = 0, rapTotal = 0, averageDiscount = 0, netDiscount = 0, maxPrice = 0,
            totalPriceCarats = 0, discountedTotal = 0;
    boolean isFirstLoad = true;
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> displayedResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();

    List<SearchResult> selectedResults = new ArrayList<>();

    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    String fetchUrl, userId, customerName;
    private boolean inSearchMode = false;
    private boolean dataLoaded = false;
    JSONObject requestParams = new JSONObject();

    double baseTotal2 = 0;
    private double baseTotal = 0;
    private double caratTotal = 0;
    private double discount = 0;
    double finalDiscount = 0;
    double additionalWvd = 0;
    double adjustedTotal = 0;
    double adjustedCarats = 0;
    public static List<BidTermsData> bidTerms2;

    private LoadingIndicator loadingHelper;
    private LinearLayout loadingLayout;
    boolean availableInWishList;
    CheckBox selectAllCheckBox;
    Boolean allSelected = false;

    private UnderlinedTextView shippingCostText;
    private TextView confirmFromCartText;
    TextView averageRapLabel, priceCaratsLabel, rapRateLabel, discountLabel, titleTotalCaratText, titleTotalAllText;
    TextView caratTotalText, caratLabel, avgPriceText, avgRateText, discountLabel2, payableLabel, detailText;
    private TextView commonDiscountAmountText, commonDiscountPercentText, oldTotalDiscountText, discountText;
    private TextView totalCountText, carats, remainingLabel, clarityText, finalPayableLabel, finalPayableText;
    private List<String> selectedIds = new ArrayList<>();
    private DownloadManager downloadManager;

    // Receives check state changes of single list items
    public BroadcastReceiver itemSelectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleItemSelection(position, checked);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Labels are set again from resources so a locale or configuration change takes effect
        // without recreating the fragment.
        shippingCostText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.shippingCost));
        confirmFromCartText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.confirm));
        averageRapLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.no));
        titleTotalCaratText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.t_cts));
        discountLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.disc));
        rapRateLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.rapRate));
        priceCaratsLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.price_cts));
        titleTotalAllText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.totalTilte));
        noDataText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.stone_not_found));
        updateNewArrivalsTitle();
        // Clears all paging state, lists and adapter labels, then attaches a new pagination
        // listener, so a configuration change starts the list over and drops the current
        // selection.
        pageNumber = 0;
        itemCounter = 0;
        searchResults.clear();
        selectedResults.clear();
        displayedResults.clear();
        adapter.labels.clear();
        adapter.pendingLabels.clear();
        recyclerView.l(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMore();

            }

            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }
        });
        // super runs after the reset, so the fragment's state is already cleared when the default
        // handling runs.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the fragment appears. getView() must not be null here, so
        // this relies on onCreateView having returned a view.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Lists the day options of one term type from bidTerms2. It matches names ignoring case.
     * bidTerms2 must already be filled; if it is null, size() throws.
     */
    public void showDaysDialog(final String termType) {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setMessageText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.ebidTermDaysMsg));
        if (bidTerms2.size() > 0) {
            for (int i = 0; i < bidTerms2.size(); i++) {
                if (bidTerms2.get(i).getWebTYPENAME().equalsIgnoreCase(termType)) {
                    dialog.addAction(bidTerms2.get(i).getWebTYPEDAYS(), bidTerms2.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener
                () {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // The chosen option's value is the sale type code and its text is the days label.
                // Both go to applyDiscountCode with the term type.
                applyDiscountCode(item.value.toString(), termType, item.text);
            }
        });
        dialog.show();
    }

    /**
     * First step of term selection: one item per selected id. Choosing an item opens the days
     * dialog for that term name.
     */
    public void showTermsDialog() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.TermTitle));
        dialog.setMessageText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.ebidTermMsg));
        if (selectedIds.size() > 0) {
            for (int i = 0; i < selectedIds.size(); i++) {
                dialog.addItem(selectedIds.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener
                () {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                showDaysDialog(item.text);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // appContext is static and holds the activity, so it stays reachable after the activity is
        // destroyed until the next onCreate replaces it.
        appContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    public void initViews(View view) {
        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download receiver is registered on appContext. It has to be unregistered on that
        // same context, or it keeps receiving broadcasts.
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        loadingHelper = new LoadingIndicator(appContext);
        handler = new Handler();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        preference = new SessionManager(appContext);
        HashMap<String, String> user = preference.getUserDetails();
        // The session map keys are read as they stand. Missing keys give null for userId, fetchUrl
        // or customerName.
        userId = user.get("uId");
        fetchUrl = user.get("idOfUser");
        customerName = user.get("email");
        postOtherData("User opened New Arrival");
    }

    /**
     * Restores the list after the 600 ms delay. It either shows the selected stones or reloads new
     * arrivals from page 0.
     */
    private class ArrivalsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show("Loading");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Waits 600 ms on the worker thread so the "Loading" indicator shown in
                // onPreExecute is visible before the UI work is posted. The sleep never blocks the
                // UI thread.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogHelper.showProgressDialog(getActivity());
                        if (progressLayout != null) {
                            progressLayout.setVisibility(View.GONE);
                        }
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.GONE);
                        }

                        // In search mode the list shows only the selected stones. Otherwise the
                        // displayed results come back and loadNewArrivals() reloads from page 0.
                        if (inSearchMode) {
                            // page becomes the count of selected results and also goes into the
                            // title. For example, 3 selected stones give the title suffix "(3)".
                            page = selectedResults.size();
                            UiUtils.setTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                            // addAll appends without clearing searchResults first. The list grows
                            // unless a caller has emptied it before this task runs.
                            searchResults.addAll(selectedResults);
                            adapter.m();
                            adapter.p(0, searchResults.size());
                        } else {
                            page = selectedCount;

                            UiUtils.setTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                            searchResults.addAll(displayedResults);
                            recyclerView.u();
                            pageNumber = 0;
                            loadNewArrivals();
                        }
                        loadingHelper.hide();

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
    }

    /**
     * Clears every total, the selection and the paging, then reads jsonData as request parameters
     * and loads page 0 again.
     */
    private class ResetAndLoadTask extends AsyncTask<Void, Void, Void> {
        String jsonData;

        public ResetAndLoadTask(String jsonData) {
            this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show("Loading");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressLayout != null)
                            progressLayout.setVisibility(View.GONE);
                        // Every setter in this run() touches views, so it must stay inside
                        // runOnUiThread; calling them from doInBackground would throw, since only
                        // the UI thread may change views.
                        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);

                        // Zeroes every running total before the new request, so amounts from the
                        // old selection do not mix with the freshly loaded page. The labels below
                        // show the same zeros.
                        page = 0;
                        UiUtils.setTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                        pageCount = 0;
                        averageDiscount = 0;
                        netDiscount = 0;
                        minPrice = 0;
                        discountedTotal = 0;
                        rapTotal = 0;
                        maxPrice = 0;
                        totalPriceCarats = 0;
                        baseTotal = 0;
                        caratTotal = 0;
                        discount = 0;
                        adjustedTotal = 0;
                        adjustedCarats = 0;
                        pageNumber = 0;
                        itemCounter = 0;
                        caratTotalText.setText(String.valueOf(0));
                        caratLabel.setText(priceFormat.format(Math.abs(0)));
                        avgPriceText.setText(priceFormat.format(0));
                        avgRateText.setText(priceFormat.format(0));
                        discountLabel2.setText(decimalFormat.format(Math.round(Math.abs(0))));
                        payableLabel.setText(decimalFormat.format(Math.abs(0)));

                        commonDiscountAmountText.setText("$" + decimalFormat.format(Math.abs(0)));
                        commonDiscountPercentText.setText(decimalFormat.format(Math.abs(0)) + "%");
                        oldTotalDiscountText.setText("0");
                        discountText.setText("0");
                        discountText.setVisibility(View.GONE);
                        oldTotalDiscountText.setVisibility(View.GONE);

                        discounts.clear();
                        // selectedResults and the adapter labels are cleared together, so no
                        // checked item or label stays without a matching selection.
                        selectedResults.clear();

                        adapter.getLabels().clear();
                        loadingLayout.setVisibility(View.GONE);

                        totalCountText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.wvd));
                        carats.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.remainingToGet));
                        clarityText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.finalPayable));
                        finalPayableText.setText("$0");
                        inSearchMode = false;
                        // Scrolls back to the top, so the list matches the reset pageNumber of 0.
                        layoutManager.z2(0, 0);
                        loadingHelper.hide();
                        // jsonData must be a valid JSON object string. A JSONException skips
                        // dataLoaded, loadPage and the listener, and the list stays empty.
                        requestParams = new JSONObject(jsonData);
                        dataLoaded = true;
                        // Loads page 0 (pageNumber was just set to 0). The pagination listener is
                        // attached after the first load, so scrolling only asks for later pages.
                        loadPage(pageNumber, requestParams, true);
                        // Each call installs a new PaginationListener. Later scrolling goes to
                        // loadMore(), which continues from pageNumber.
                        recyclerView.l(new PaginationListener() {
                            @Override
                            public void onLoadMore() {
                                loadMore();
                            }

                            @Override
                            public void onScrolledUp() {

                            }

                            @Override
                            public void onScrolledDown() {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingHelper.hide();
        }
    }

    /**
     * Clears the same totals and selection as ResetAndLoadTask. The difference is that jsonData is
     * a ready search response to display, not request parameters.
     */
    private class FilterStonesTask extends AsyncTask<Void, Void, Void> {
        String jsonData;

        public FilterStonesTask(String jsonData) {
            this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show("Loading");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Shows the indicator again from inside the UI block; it is hidden on the
                        // line just before the JSON is parsed.
                        loadingHelper.show("Loading");
                        if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
                        UiUtils.setTitle(appContext, appContext.getResources().getString(com.nordalin.shivamjewels.R.string.newArrivalsTilte) + "(" + selectedCount + ")");
                        page = 0;
                        // Unchecks "select all" because the selection is cleared below. This task
                        // unchecks it; ResetAndLoadTask does not.
                        selectAllCheckBox.setChecked(false);
                        pageCount = 0;
                        averageDiscount = 0;
                        netDiscount = 0;
                        minPrice = 0;
                        discountedTotal = 0;
                        rapTotal = 0;
                        maxPrice = 0;
                        totalPriceCarats = 0;
                        baseTotal = 0;
                        caratTotal = 0;
                        discount = 0;
                        adjustedTotal = 0;
                        adjustedCarats = 0;
                        caratTotalText.setText(String.valueOf(0));
                        caratLabel.setText(priceFormat.format(Math.abs(0)));
                        avgPriceText.setText(priceFormat.format(0));
                        avgRateText.setText(priceFormat.format(0));
                        discountLabel2.setText(decimalFormat.format(Math.round(Math.abs(0))));
                        payableLabel.setText(decimalFormat.format(Math.abs(0)));

                        commonDiscountAmountText.setText("$" + decimalFormat.format(Math.abs(0)));
                        commonDiscountPercentText.setText(decimalFormat.format(Math.abs(0)) + "%");
                        oldTotalDiscountText.setText("0");
                        discountText.setText("0");
                        discountText.setVisibility(View.GONE);
                        oldTotalDiscountText.setVisibility(View.GONE);

                        discounts.clear();
                        selectedResults.clear();
                        adapter.getLabels().clear();
                        loadingLayout.setVisibility(View.GONE);
                        totalCountText.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.wvd));
                        carats.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.remainingToGet));
                        clarityText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.finalPayable));
                        finalPayableText.setText("$0");
                        inSearchMode = false;
                        layoutManager.z2(0, 0);
                        loadingHelper.hide();
                        // Parses the response already in jsonData and shows it directly, with no
                        // new page request. Malformed JSON only prints the stack trace.
                        JSONObject jsonObject = new JSONObject(jsonData);
                        parseSearchResponse(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingHelper.hide();
        }
    }

}
