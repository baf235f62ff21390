/*
 * Shows a paged list of stone search results and rebuilds that list when the device configuration
 * changes. On a configuration change the header labels are reloaded from resources and paging and
 * selection state are reset. For the SearchStone and saveStone search types with non-empty search
 * parameters, the stored filter and sort preferences are then emptied and the first page is
 * requested through loadPage. RefreshResultsTask refills searchResults after a short pause, taking
 * either the selected results or the fetched results, and updates the count and action bar title
 * to match. Every step reads the static appContext assigned in x0, so x0 must run first.
 */
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.d_2;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoneListAdapter;
import model.SearchType;
import app.session.PrefsStore;
import app.util.PaginationListener;
import app.util.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps three result lists: searchResults is the list the refresh refills, fetchedResults holds
 * the stones fetched for the search, and selectedResults holds the picked ones, so the refresh can
 * switch between them without fetching again.
 */
public class SearchResultsFragment extends Fragment implements View.OnClickListener {

    private static ImageView emptyImage;
    private static ImageView errorImage;
    /**
     * Static, so it is shared by all instances and replaced each time x0 runs; every resource
     * lookup, PrefsStore call and the UI-thread cast in RefreshResultsTask read it.
     */
    private static Context appContext;
    private static LinearLayout bottomBar2;
    TextView noDataText;
    TextView noText;
    TextView discountText;
    TextView discText;
    TextView rapRateText;
    TextView priceText;
    TextView dateText;
    ImageView headerIcon;
    ShimmerFrameLayout shimmerLayout;
    RecyclerView resultsRecycler;
    private UnderlinedTextView shippingCostText;
    LinearLayout discountBar;
    LinearLayout colorBar;
    SearchResult selectedStone;
    StoneListAdapter stoneAdapter;
    TextView totalTv;
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> fetchedResults = new ArrayList<>();
    private List<SearchResult> selectedResults = new ArrayList<>();
    private HashMap<String, String> filter = new HashMap<>();
    /**
     * Written into searchParams as startPosition and noOfRecords; with 0 and 50 the request asks
     * for the first 50 records.
     */
    int startPosition = 0;
    int pageSize = 50;
    /**
     * The refresh overwrites resultCount with either the selection size or resultCount2, so
     * resultCount2 keeps the full total to restore when selection mode ends.
     */
    int resultCount = 0;
    int resultCount2 = 0;
    int cartCount = 0;
    private boolean isFirstLoad = false;
    private boolean isFlag = false;
    /**
     * Decides which list and which title RefreshResultsTask uses.
     */
    private boolean inSelectionMode = false;
    private boolean hasLabItems = false;
    JSONObject searchParams;
    private RelativeLayout headerLayout;
    LinearLayout bottomBar;
    public SearchType searchType;
    private boolean dataLoaded;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Labels are re-read so they match the resources of the new configuration.
        shippingCostText.setText(appContext.getResources().getString(R.string.shippingCost));
        noText.setText(appContext.getResources().getString(R.string.no));
        discountText.setText(appContext.getResources().getString(R.string.t_cts));
        discText.setText(appContext.getResources().getString(R.string.disc));
        rapRateText.setText(appContext.getResources().getString(R.string.rapRate));
        priceText.setText(appContext.getResources().getString(R.string.price_cts));
        dateText.setText(appContext.getResources().getString(R.string.totalTilte));
        noDataText.setText(appContext.getResources().getString(R.string.stone_not_found));
        showResultCount();
        // Paging restarts at record 0 and all three lists and the adapter's selected id sets are
        // emptied, so the reload starts with no stale rows or selection.
        startPosition = 0;
        cartCount = 0;
        searchResults.clear();
        selectedResults.clear();
        fetchedResults.clear();
        stoneAdapter.selectedPktIds.clear();
        stoneAdapter.selectedSearchIds.clear();

        if (searchType != null) {
            // Only these two search types reload from the server; any other type just refreshes
            // the count.
            if (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone"))) {
                if (searchResults.size() == 0) {
                    if (searchParams != null) {
                        if (searchParams.length() > 0) {
                            // The stored filter name, sort name and sort order are set to empty
                            // before the reload.
                            PrefsStore.setFilterName(appContext, "");
                            PrefsStore.setSortName(appContext, "");
                            PrefsStore.setShortOrder(appContext, "");
                            showResultCount();

                            try {
                                // The paging keys are put into the same searchParams object and
                                // replace any earlier values; a JSONException here means no page
                                // is requested.
                                searchParams.put("startPosition", startPosition);
                                searchParams.put("noOfRecords", pageSize);
                                loadPage(searchParams, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Empty search parameters show the empty image and colour bar and hide
                            // the error image, list and shimmer.
                            shimmerLayout.p();
                            errorImage.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                            colorBar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (inSelectionMode) {
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                    } else {
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
                    }
                    bottomBar2.setVisibility(View.VISIBLE);
                    // The flag is cleared before showTutorial runs, so the tutorial is shown at
                    // most once.
                    if (PrefsStore.isSearchResultTutorial(appContext)) {
                        PrefsStore.setSearchResultTutorial(appContext, false);
                        showTutorial();
                    }
                }
            } else {
                showResultCount();
            }
        }

        // Load-more events from this listener go to loadMoreStones; onHide and onShow do nothing.
        resultsRecycler.l(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMoreStones();
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        });


        // The superclass call comes after the list has been rebuilt.
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void r0(Bundle savedInstanceState) {

        super.r0(savedInstanceState);
        // Hides the soft keyboard.
        InputMethodManager imm = (InputMethodManager) q().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(b0().getWindowToken(), 0);

    }

    @Override
    public void x0(Bundle savedInstanceState) {
        H1(true);
        // Captured before the superclass call, so appContext is set before anything else in this
        // fragment reads it.
        appContext = q();
        super.x0(savedInstanceState);
    }


    // Waits briefly, then refills the list on the UI thread.
    private class RefreshResultsTask extends AsyncTask<Void, Void, Void> {


        /**
         * The 600 ms pause runs on the background thread; an interruption is only logged, and the
         * refill still goes ahead.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((d_2) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogHelper.showProgressDialog(q());
                        if (headerLayout != null) {
                            headerLayout.setVisibility(View.GONE);
                        }
                        if (bottomBar!=null)
                        {
                            bottomBar.setVisibility(View.GONE);
                        }
                       // In selection mode the count and title follow the selection, so 3 selected
                       // stones give a title ending in (3) and those 3 are appended to
                       // searchResults.
                       if (inSelectionMode) {
                            resultCount = selectedResults.size();
                            showResultCount();
                            UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                            // addAll appends, so searchResults must already be cleared or the rows
                            // would appear twice.
                            searchResults.addAll(selectedResults);
                            stoneAdapter.m();
                            stoneAdapter.p(0, searchResults.size());
                        } else {
                            // Outside selection mode the full total from resultCount2 is restored
                            // and the fetched stones are appended.
                            resultCount = resultCount2;
                            showResultCount();
                            UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount2 + ")");
                            searchResults.addAll(fetchedResults);
                            // This listener also hides the shimmer after each loadMoreStones call.
                            resultsRecycler.l(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreStones();
                                    shimmerLayout.setVisibility(View.GONE);
                                    shimmerLayout.p();
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onShow() {
                                }
                            });
                            stoneAdapter.m();
                            stoneAdapter.p(0, searchResults.size());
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the progress dialog even if the UI block failed before its own dismiss.
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the UI thread before the background pause begins.
            DialogHelper.showProgressDialog(q());
        }
    }


}
