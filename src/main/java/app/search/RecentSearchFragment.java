/*
 * Shows the user's past searches as a paged list and reopens a tapped search in the filter screen.
 * onViewCreated resets state and loads page 0 with a progress dialog; a PaginationListener calls
 * loadNextPage on scroll, which after a 1.5-second delay fetches the next page. Each successful
 * response appends parsed items to searchList, the list given to the adapter, and its
 * totalElements updates the action-bar count and bounds paging. A local "historyClick" broadcast,
 * handled only between onResume and onPause, carries the tapped row's position, and that entry's
 * id is passed to DiamondFilterFragment.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RecentSearchAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.RecentSearch;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSearchFragment extends Fragment {

    private SessionManager sessionManager;
    private String userId = "";

    /**
     * The host activity, captured in onViewCreated; used for the title, toasts and receiver
     * registration, and cast to MainActivity when a row is opened.
     */
    private Context context;

    private Handler handler;
    private RecentSearchAdapter adapter;
    /**
     * Zero-based page index sent with each request; pageSize items are asked for per page.
     */
    private int page = 0;
    private int pageSize = 50;

    private List<RecentSearch> searchList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyText;

    /**
     * Total result count reported by the server; paging continues only while searchList holds
     * fewer items than this.
     */
    private int totalElements = 0;
    /**
     * Running counter assigned as each item's rId, so ids keep rising across pages and restart
     * only on a configuration change.
     */
    private int itemCounter = 0;
    /**
     * Set while a next-page request is pending and cleared in both callbacks, so scroll events do
     * not start a second page request meanwhile.
     */
    private boolean isLoadingPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_search, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so row taps are handled only while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.historyClickReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.historyClickReceiver, new IntentFilter("historyClick"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getActivity();
        DialogHelper.setAppLocale(getActivity());

        UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.recentSearch) + "(" + totalElements + ")");

        this.sessionManager = new SessionManager(this.context);
        this.userId = (String) this.sessionManager.getUserDetails().get("uId");

        this.handler = new Handler();

        this.recyclerView = view.findViewById(R.id.recRecentSearch);
        this.emptyText = view.findViewById(R.id.txtNotFound);

        // Resets the list and page so a recreated view starts from the first page.
        this.searchList.clear();
        this.page = 0;
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.adapter = new RecentSearchAdapter(this.context);
        this.adapter.setHasStableIds(true);
        this.adapter.setItems(this.searchList);
        this.recyclerView.setAdapter(this.adapter);

        // The first page shows a progress dialog; later pages rely on the adapter's loading row
        // instead.
        loadHistoryPage(this.page, true);

        this.recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onScrollEnd() {
            }
        });
    }

    private void loadHistoryPage(int page, boolean showDialog) {
        String allPastSearchUrl = String.format(ApiUrls.getAllPastSearchUrl,
                Uri.encode(this.userId),
                page,
                this.pageSize
        );
        JsonApi.getJson(getActivity(), allPastSearchUrl, new JSONObject(), showDialog, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Cleared first so any response lets the next scroll request another page; the
                // list is made visible here and hidden again below only if nothing was ever
                // loaded.
                RecentSearchFragment.this.isLoadingPage = false;
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                try {
                    JSONObject responseObj = new JSONObject(response);
                    int status = responseObj.getInt("status");
                    String message = responseObj.getString("message");
                    if (status == 200) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        // The count is refreshed on every page, and the title is rebuilt with it.
                        if (dataObj.has("totalElements")) {
                            RecentSearchFragment.this.totalElements = dataObj.getInt("totalElements");

                            UiUtils.setActionBarTitle(RecentSearchFragment.this.context, RecentSearchFragment.this.context.getResources().getString(R.string.recentSearch) + "(" + totalElements + ")");
                        }

                        // A missing content array ends processing with the list left visible and
                        // unchanged.
                        if (!dataObj.has("content")) {
                            return;
                        }
                        JSONArray dataArray = dataObj.getJSONArray("content");
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject element = dataArray.getJSONObject(i);

                                RecentSearch search = new RecentSearch();

                                // Incremented before use, so the first item loaded gets rId 1 and,
                                // with the default page size, the first item of page 1 gets 51.
                                RecentSearchFragment.this.itemCounter += 1;
                                search.setrId(RecentSearchFragment.this.itemCounter);

                                if (element.has("id")) {
                                    search.setId(element.getString("id"));
                                }
                                if (element.has("stringData")) {
                                    search.setStringData(element.getString("stringData"));
                                }
                                if (element.has("pktCnt")) {
                                    search.setPktCnt(element.getString("pktCnt"));
                                }
                                if (element.has("createdDate")) {
                                    search.setCreatedDate(UiUtils.formatDateReadable(element.getString("createdDate")));
                                }

                                RecentSearchFragment.this.searchList.add(search);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page after earlier pages keeps the loaded list on screen;
                            // the empty message appears only when nothing has been loaded at all.
                            if (RecentSearchFragment.this.searchList.size() > 0) {
                                return;
                            }
                            RecentSearchFragment.this.emptyText.setVisibility(View.VISIBLE);
                            RecentSearchFragment.this.recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-200 status is treated like an empty page.
                        if (RecentSearchFragment.this.searchList.size() > 0) {
                            return;
                        }
                        RecentSearchFragment.this.emptyText.setVisibility(View.VISIBLE);
                        RecentSearchFragment.this.recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(RecentSearchFragment.this.context, "Json Err: " + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // Cleared on failure too, so a later scroll can start another request.
                RecentSearchFragment.this.isLoadingPage = false;
                ToastUtils.showToast(RecentSearchFragment.this.context, error);
            }
        });
    }

    private void loadNextPage() {
        // Ignores scroll events while a page request is pending.
        if (this.isLoadingPage) {
            return;
        }

        // With totalElements 120 and 50 per page: page 0 gives 50 items, page 1 brings 100, page 2
        // brings 120, and then 120 < 120 fails, so the else branch stops loading.
        if (this.searchList.size() < this.totalElements) {
            this.isLoadingPage = true;
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();

            // Fetch the next page after a short delay so the loading row is shown
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page advances before the request, so the first scroll fetches page 1.
                    page++;
                    loadHistoryPage(page, false);

                    // These run as soon as the request is sent, before its response arrives.
                    adapter.setItems(searchList);
                    adapter.setLoading(false);
                }
            }, 1500);
        } else {
            // Everything is loaded, so the adapter's loading row is switched off.
            this.adapter.setLoading(false);
        }
    }

    /**
     * Expects an itemPosition extra indexing searchList; a missing extra reads as 0, the first
     * row.
     */
    public BroadcastReceiver historyClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a network connection it shows a long toast and does not open the filter
            // screen.
            if (!DialogHelper.isNetworkAvailable(context)) {
                Toast.makeText(RecentSearchFragment.this.context, RecentSearchFragment.this.context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return;
            }

            int position = intent.getIntExtra("itemPosition", 0);
            RecentSearch recentSearch = RecentSearchFragment.this.searchList.get(position);
            String historyId = recentSearch.getId();

            Bundle bundle = new Bundle();
            // The filter screen receives the saved search id and the pastSearch result marker.
            bundle.putString("historySearchId", historyId);
            bundle.putString("result", "pastSearch");

            DiamondFilterFragment demandFragment = new DiamondFilterFragment();
            demandFragment.setArguments(bundle);
            ((MainActivity) RecentSearchFragment.this.context).openFragment(demandFragment, DiamondFilterFragment.class.getName(), true);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the title with the current count, then reloads from page 0 with a fresh rId
        // counter and pagination listener.
        UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.recentSearch) + "(" + totalElements + ")");

        // Clears and refreshes before reloading, so old rows are not kept alongside the reloaded
        // first page.
        this.searchList.clear();
        this.adapter.notifyDataSetChanged();
        this.page = 0;
        this.itemCounter = 0;
        loadHistoryPage(this.page, true);

        // Re-reads the empty-state text so it follows the resources of the new configuration.
        this.emptyText.setText(this.context.getResources().getString(R.string.dataNotFound));

        // Removes the earlier scroll listener so only one listener calls loadNextPage.
        this.recyclerView.clearOnScrollListeners();
        this.recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onScrollEnd() {
            }
        });

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
