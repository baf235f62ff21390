/*
 * Shows the signed-in user's saved searches, fetched from the server 50 at a time, and lets the
 * user open, edit, delete or set notifications for each one. onViewCreated reads the user id from
 * the session, asks for page 0, attaches the adapter and adds a scroll listener that calls
 * loadNextPage when more rows are wanted. savedSearches is the one list shared by the adapter and
 * every network callback. pageIndex, totalElements and idCounter follow how far paging has got.
 * Deletes change the list in place after the server confirms them, while saved notification
 * settings reload the whole list from page 0.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SavedSearchAdapter;
import app.config.ApiUrls;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SavedSearch;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.listener.ItemClickListener;
import app.callback.ResponseCallback;
import app.model.SearchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ItemClickListener so the adapter can pass row clicks back here; onItemClick tells the
 * actions apart by the id of the view that was clicked inside a row.
 */
public class SavedSearchFragment extends Fragment implements ItemClickListener {
    private Context context;
    private TextView noDataText;
    private SessionManager session;
    private RecyclerView recyclerView;
    private SavedSearchAdapter adapter;
    private String userId;
    /**
     * The adapter is given this same instance through setItems, so appends and removals here
     * become visible once the adapter is notified; the field is never reassigned, only cleared.
     */
    private List<SavedSearch> savedSearches = new ArrayList<>();
    /**
     * pageIndex is the zero-based page last requested, and pageSize is the number of rows per
     * request; a delete sets it to the rows still loaded. totalElements is the server's total,
     * compared with savedSearches.size() to decide whether more pages exist. idCounter gives each
     * parsed row a local numeric id and counts up across pages, so after two full pages it is 100.
     */
    private int pageIndex = 0, pageSize = 50, totalElements = 0, idCounter = 0;
    /**
     * Created in onViewCreated; loadNextPage uses it to post the next-page request instead of
     * running it inside the scroll callback.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached so the network callbacks and dialogs below can reach resources and the hosting
        // MainActivity.
        context = getContext();
        DialogHelper.setAppLocale(getActivity());
        // Sets the title with whatever totalElements holds now, which is 0 on first display;
        // loadSearches rewrites it once the server reports a total.
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.mySaveSearch) + "(" + totalElements + ")");

        session = new SessionManager(context);
        // The "uId" entry of the session details is the user id that loadSearches puts into the
        // list URL and that openSearchResult adds to the detail data.
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");
        handler = new Handler();

        recyclerView = view.findViewById(R.id.recSearch);
        noDataText = view.findViewById(R.id.txtNoData);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Clears the list and resets the page so that recreating the view starts again from page 0
        // and does not append to rows kept from an earlier view.
        savedSearches.clear();
        pageIndex = 0;
        // Requests the first page with the progress indicator shown; the success callback appends
        // rows to savedSearches and notifies the adapter field set below.
        loadSearches(pageIndex, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SavedSearchAdapter(context);
        // Stable ids are switched on; every row built in loadSearches gets a distinct id from
        // idCounter.
        adapter.setHasStableIds(true);
        adapter.setItems(savedSearches);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // Only onLoadMore does anything here; it defers to loadNextPage, which checks for itself
        // whether rows remain to be fetched.
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    /**
     * Every action first checks connectivity and shows the connection_off toast when offline, so
     * no request or screen change starts without a network.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.imgEdit:
                if (DialogHelper.isNetworkAvailable(context)) {
                    Bundle args = new Bundle();
                    // Editing opens DiamondFilterFragment with the saved id, the name and the
                    // marker value "saveSearch" in its arguments, and adds it through
                    // MainActivity.openFragment with the last argument set to true.
                    args.putString("historySearchId", savedSearches.get(position).getSaveId());
                    args.putString("SaveSearchName", savedSearches.get(position).getName());
                    args.putString("result", "saveSearch");
                    DiamondFilterFragment filterFragment = new DiamondFilterFragment();
                    filterFragment.setArguments(args);
                    ((MainActivity) context).openFragment(filterFragment,
                            DiamondFilterFragment.class.getName(), true);

                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.mainLayout:
            case R.id.txtName:
                if (DialogHelper.isNetworkAvailable(context)) {
                    // Clears the stored filter, sort and selection before the result screen opens,
                    // so that screen does not pick up values kept from an earlier search.
                    PrefsStore.setFilterName(context, "");
                    PrefsStore.setSortName(context, "");
                    PrefsStore.setShortOrder(context, "");
                    // The size check keeps get() from being called on an empty list when a click
                    // arrives before any rows exist.
                    if (savedSearches.size() > 0) {
                        openSearchResult(savedSearches.get(position).getSaveId());
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.imgDelete:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (savedSearches.size() > 0) {
                        showDeleteDialog(position);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.imgNotification:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (savedSearches.size() > 0) {
                        showNotifyDialog(savedSearches.get(position));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so only DELETE or CANCEL closes it, and the delete request
     * is sent only from DELETE.
     */
    private void showDeleteDialog(int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(context,
                context.getResources().getString(R.string.delConfirmation)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(context,
                context.getResources().getString(R.string.searchDeleteMsg)));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteSearch(position);
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // AlertDialog creates its buttons only when it is shown, so the typeface can only be set
        // after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Adds the saved id to the end of DELETE_SAVED_SEARCH and sends an empty JSON body. On status
     * 200 the row is removed from the list in place rather than reloading it. For example,
     * deleting position 2 of 5 rows calls notifyItemRemoved(2), then notifyItemRangeChanged(2, 4)
     * to rebind the rows that moved up, and brings totalElements from 5 to 4.
     */
    private void deleteSearch(int position) {
        if (savedSearches.size() > 0) {
            String url = ApiUrls.deleteSearchCriteriaUrl + savedSearches.get(position).getSaveId();
            JSONObject object = new JSONObject();
            JsonApi.putJson(getActivity(), url, object, true,
                    new ResponseCallback() {
                        @Override
                        public void onError(String error) {
                            ToastUtils.showToast(context, error);
                        }

                        @Override
                        public void onSuccess(String response) {
                            int status;
                            try {
                                JSONObject job = new JSONObject(response);
                                status = job.getInt("status");
                                String message = job.getString("message");
                                // With any status other than 200 the list stays as it is and only
                                // the server's message is shown.
                                if (status == 200) {
                                    ToastUtils.showToast(context, message);
                                    savedSearches.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(position, savedSearches.size());
                                    totalElements -= 1;
                                    // The server's later rows move up by one, so the next page is
                                    // page 1 in pages of the rows still loaded, which starts right
                                    // after them.
                                    pageSize = Math.max(savedSearches.size(), 1);
                                    pageIndex = 0;
                                    UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.mySaveSearch) + "(" + totalElements + ")");
                                    // When the last row goes, the no-data text takes the
                                    // RecyclerView's place.
                                    if (totalElements == 0) {
                                        noDataText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    ToastUtils.showToast(context, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(context, e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * The saved id is URL-encoded into the SAVED_SEARCH_DETAIL format string and an empty body is
     * fetched with the progress indicator shown.
     */
    private void openSearchResult(String savedId) {
        String url = String.format(ApiUrls.searchCriteriaGetByIdUrl, Uri.encode(savedId));
        JSONObject object = new JSONObject();
        JsonApi.getJson(getActivity(), url, object, true,
                new ResponseCallback() {
                    @Override
                    public void onError(String error) {
                        ToastUtils.showToast(context, error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        int status;
                        try {
                            JSONObject job = new JSONObject(response);
                            status = job.getInt("status");
                            String message = job.getString("message");
                            if (status == 200) {
                                JSONObject jsonObject = job.getJSONObject("data");
                                // The "data" object from the response is passed on with the user
                                // id added, and CartFragment gets it in saveStone mode.
                                jsonObject.put("userId", userId);
                                CartFragment stoneListFragment = new CartFragment(jsonObject, SearchType.saveStone);
                                ((MainActivity) context).openFragment(stoneListFragment,
                                        CartFragment.class.getName(), true);
                            } else {
                                ToastUtils.showToast(context, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(context, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fills the SAVED_SEARCH_LIST format with the encoded user id, the page number and pageSize,
     * in that order, and appends every parsed row to savedSearches. With page 1 and pageSize 50 it
     * asks for the second block of 50 rows.
     */
    private void loadSearches(int page, boolean showProgress) {
        String url;
        JSONObject object = new JSONObject();
        url = String.format(ApiUrls.getAllSaveSearchPaginatedUrl, Uri.encode(userId), page, pageSize);
        JsonApi.getJson(getActivity(), url, object, showProgress,
                new ResponseCallback() {
                    @Override
                    public void onError(String error) {
                        ToastUtils.showToast(context, error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        int status;
                        try {
                            JSONObject job = new JSONObject(response);
                            status = job.getInt("status");
                            // The value is not used, but getString throws JSONException when
                            // "message" is missing, so such a response ends in the catch block and
                            // its toast.
                            job.getString("message");
                            if (status == 200) {
                                // Any 200 response shows the list first; an empty page below can
                                // switch back to the no-data text.
                                noDataText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = job.getJSONObject("data");
                                // totalElements changes only when the response includes it;
                                // otherwise the old total keeps driving loadNextPage.
                                if (jsonObject.has("totalElements")) {
                                    totalElements = jsonObject.getInt("totalElements");
                                    UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.mySaveSearch) + "(" + totalElements + ")");
                                }
                                if (jsonObject.has("content")) {
                                    JSONArray content = jsonObject.getJSONArray("content");
                                    if (content.length() > 0) {
                                        for (int i = 0; i < content.length(); i++) {
                                            JSONObject savedObject = content.getJSONObject(i);
                                            SavedSearch savedSearch = new SavedSearch();
                                            // The counter is not reset between pages, so ids stay
                                            // distinct across the whole list until loadNewData
                                            // sets it back to 0.
                                            idCounter += 1;
                                            savedSearch.setId(idCounter);
                                            // Each field is read only when its key is present; a
                                            // missing key leaves that setter uncalled on the new
                                            // SavedSearch.
                                            if (savedObject.has("id")) {
                                                savedSearch.setSaveId(savedObject.getString("id"));
                                            }
                                            if (savedObject.has("name")) {
                                                savedSearch.setName(savedObject.getString("name"));
                                            }
                                            if (savedObject.has("totalAvailable")) {
                                                savedSearch.setTotalStone(savedObject.getString("totalAvailable"));
                                            }
                                            if (savedObject.has("totalNewArrival")) {
                                                savedSearch.setNewArrivalStone(savedObject.getString("totalNewArrival"));
                                            }
                                            if (savedObject.has("totalRevisedPrice")) {
                                                savedSearch.setRevisedStone(savedObject.getString("totalRevisedPrice"));
                                            }
                                            if (savedObject.has("totalTwin")) {
                                                savedSearch.setTwinStone(savedObject.getString("totalTwin"));
                                            }
                                            // totalBid is also skipped when the server sends it as
                                            // JSON null.
                                            if (savedObject.has("totalBid") && !savedObject.isNull("totalBid")) {
                                                savedSearch.setTotalBid(savedObject.getString("totalBid"));
                                            }
                                            if (savedObject.has("totalBid") && !savedObject.isNull("totalBid")) {
                                                savedSearch.setTotalBid(savedObject.getString("totalBid"));
                                            }
                                            if (savedObject.has("notifyMe")) {
                                                savedSearch.setNotify(savedObject.getBoolean("notifyMe"));
                                            }
                                            // notifyTiming becomes "" when it is absent or null,
                                            // so showNotifyDialog can call equals() on it without
                                            // a null check.
                                            savedSearch.setNotifyTiming(savedObject.has("notifyTiming") && !savedObject.isNull("notifyTiming") ?
                                                    savedObject.getString("notifyTiming") : "");
                                            savedSearches.add(savedSearch);
                                        }
                                        // A full refresh after the whole batch has been added,
                                        // rather than one notify per row.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page after earlier rows means paging has
                                        // reached the end, so the list stays shown. Only an empty
                                        // first load shows the no-data text. For example, with 50
                                        // rows already loaded, an empty page 1 returns here.
                                        if (savedSearches.size() > 0) {
                                            return;
                                        }
                                        noDataText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // The same rule applies to a status other than 200: rows already
                                // on screen stay, and the no-data text appears only when nothing
                                // has been loaded.
                                if (savedSearches.size() > 0) {
                                    return;
                                }
                                noDataText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(context, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Asks for more only while fewer rows are loaded than the server's total; with 50 of 120
     * loaded it moves pageIndex to 1 and fetches rows 50 to 99. The loading flag is set and the
     * adapter refreshed first so the flag takes effect in the list. The request itself is posted
     * to the handler with a 1 ms delay.
     */
    private void loadNextPage() {
        if (savedSearches.size() < totalElements) {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageIndex += 1;
                    loadSearches(pageIndex, true);
                    adapter.setItems(savedSearches);
                    adapter.setLoading(false);
                }
            }, 1);
        } else {
            // Every row is loaded, so the loading flag is cleared and no request is made.
            adapter.setLoading(false);
        }
    }

    /**
     * Empties the list and resets pageIndex and idCounter so the reload starts at page 0 with ids
     * from 1. It also replaces the scroll listeners with one that sends onLoadMore to loadNextPage.
     */
    private void loadNewData() {
        savedSearches.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 0;
        idCounter = 0;
        loadSearches(pageIndex, true);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    /**
     * Sends the notify body to UPDATE_NOTIFY plus the encoded saved id. The server's message is
     * shown whatever the status. Only on 200 is the whole list reloaded through loadNewData, so
     * each row's notifyMe and notifyTiming come back as the server now has them.
     */
    private void saveNotifySettings(JSONObject object, String saveId) {
        String url = ApiUrls.updateNotifyMeUrl + Uri.encode(saveId);
        JsonApi.putJson(getActivity(), url, object, true,
                new ResponseCallback() {
                    @Override
                    public void onError(String error) {
                        ToastUtils.showToast(context, error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        int status;
                        try {
                            JSONObject job = new JSONObject(response);
                            status = job.getInt("status");
                            String message = job.getString("message");
                            ToastUtils.showToast(context, message);
                            if (status == 200) {
                                loadNewData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(context, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds a dialog that cannot be cancelled, from notify_me_dialog. The switch, the timing
     * group and the radios start from savedSearch.isNotify() and getNotifyTiming(). A timing other
     * than "Instantly", "Daily" or "Weekly" leaves the radios as the layout sets them.
     */
    private void showNotifyDialog(SavedSearch savedSearch) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notify_me_dialog);
        dialog.setCancelable(false);
        Switch notifySwitch = dialog.findViewById(R.id.switch1);
        RadioGroup radioGroup = dialog.findViewById(R.id.radPriority);
        RadioButton rdInstantly = dialog.findViewById(R.id.rdInstantly);
        RadioButton rdDaily = dialog.findViewById(R.id.rdDaily);
        RadioButton rdWeekly = dialog.findViewById(R.id.rdWeekly);
        LinearLayout timingLayout = dialog.findViewById(R.id.timingLayout);
        if (savedSearch.isNotify()) {
            notifySwitch.setChecked(true);
            timingLayout.setVisibility(View.VISIBLE);
            if (savedSearch.getNotifyTiming().equals("Instantly")) {
                rdInstantly.setChecked(true);
                rdDaily.setChecked(false);
                rdWeekly.setChecked(false);
            } else if (savedSearch.getNotifyTiming().equals("Daily")) {
                rdInstantly.setChecked(false);
                rdDaily.setChecked(true);
                rdWeekly.setChecked(false);
            } else if (savedSearch.getNotifyTiming().equals("Weekly")) {
                rdInstantly.setChecked(false);
                rdDaily.setChecked(false);
                rdWeekly.setChecked(true);
            }
        } else {
            timingLayout.setVisibility(View.GONE);
            notifySwitch.setChecked(false);
        }

        // Turning the switch on shows the timing choices and checks the radio that matches the
        // stored timing, with "" treated as Instantly. Turning it off hides them and clears
        // Instantly and Daily. The rdWeekly.setChecked(false) at the end runs for Instantly, Daily
        // and the off state. Any other stored value returns early, so a stored "Weekly" stays
        // checked.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    timingLayout.setVisibility(View.VISIBLE);
                    if (savedSearch.getNotifyTiming().equals("") || savedSearch.getNotifyTiming().equals("Instantly")) {
                        rdInstantly.setChecked(true);
                        rdDaily.setChecked(false);
                    } else if (savedSearch.getNotifyTiming().equals("Daily")) {
                        rdInstantly.setChecked(false);
                        rdDaily.setChecked(true);
                    } else {
                        if (savedSearch.getNotifyTiming().equals("Weekly")) {
                            rdInstantly.setChecked(false);
                            rdDaily.setChecked(false);
                            rdWeekly.setChecked(true);
                        }
                        // leave the weekly option as it is
                        return;
                    }
                } else {
                    timingLayout.setVisibility(View.GONE);
                    rdInstantly.setChecked(false);
                    rdDaily.setChecked(false);
                }
                rdWeekly.setChecked(false);
            }
        });

        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);

        // The body holds "flag" with the switch state and "otherData" with the name of the checked
        // radio. When no radio is checked, put with null takes the key out, so "otherData" is left
        // out of the body entirely.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject object = new JSONObject();
                    if (notifySwitch.isChecked()) {
                        object.put("flag", true);
                    } else {
                        object.put("flag", false);
                    }
                    if (rdInstantly.isChecked()) {
                        object.put("otherData", "Instantly");
                    } else if (rdDaily.isChecked()) {
                        object.put("otherData", "Daily");
                    } else if (rdWeekly.isChecked()) {
                        object.put("otherData", "Weekly");
                    } else {
                        object.put("otherData", null);
                    }
                    // The dialog closes only after the request has been sent; when offline it
                    // stays open behind the connection toast so the user can try again.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        saveNotifySettings(object, savedSearch.getSaveId());
                        dialog.dismiss();
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                    }
                } catch (JSONException e) {
                    // put can throw here only for an invalid key or value; the exception is
                    // printed and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the title and the no-data text from resources again, since a configuration change can
     * change the strings they resolve to, and then reloads the list from page 0 through
     * loadNewData.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.mySaveSearch) + "(" + totalElements + ")");
        noDataText.setText(context.getResources().getString(R.string.searchNotFound));
        loadNewData();
    }

}
