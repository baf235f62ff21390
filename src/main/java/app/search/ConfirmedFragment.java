/*
 * Shows the user's confirmed stones and a three-figure summary of recent confirmed orders.
 * onCreate keeps the host MainActivity; onViewCreated binds the views, reads the user id from
 * SessionManager, then starts two independent GET requests whose URLs embed that id. One response
 * fills the RecyclerView through ConfirmedAdapter, the other fills the past-days total, the last
 * applied slab percentage and the total WVD dollar amount. Neither request depends on the other,
 * so their responses may arrive in either order.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ConfirmedAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import com.google.gson.Gson;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.ConfirmedstoneEntity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: this class is to define confirmed stones fragment
 *
 */
public class ConfirmedFragment extends Fragment {

    TextView past7DaysText;
    TextView slabText;
    TextView wvdText;
    RecyclerView confirmedStoneList;
    /**
     * Filled from the summary response; each stays null until a non-null value for its key
     * arrives.
     */
    Double past6DaysTotal;
    Double totalWvdDollar;
    Double lastSlab;
    SessionManager sessionManager;
    MainActivity mainActivity;
    String userId = "";
    boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_confirmed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogHelper.setAppLocale(requireActivity());

        bindViews(view);
        // Must run before both loads, since each request URL is built from userId.
        loadUserId();

        loadConfirmedStones();
        showTitle();
        loadWvdSummary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        mainActivity = (MainActivity) requireActivity();
    }

    /**
     * Looks up the three summary TextViews and the stone list in the inflated layout; must run
     * before either response can be handled.
     */
    private void bindViews(View view) {
        past7DaysText = view.findViewById(R.id.tv_past_7day);
        slabText = view.findViewById(R.id.tv_wvd_slab);
        wvdText = view.findViewById(R.id.tv_wvd);
        confirmedStoneList = view.findViewById(R.id.rv_confirmed_stone);
    }

    private void loadConfirmedStones() {
        // userId is substituted into the URL template's placeholder.
        String apiUrl = String.format(ApiUrls.getAllConfirmJangadUrl, userId);
        JsonApi.getJson(requireActivity(), apiUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the fragment is detached; returning here avoids
                // requireActivity() throwing IllegalStateException.
                if (!isAdded()) return;
                Gson jsonParser = new Gson();
                ConfirmedstoneEntity confirmStones = jsonParser.fromJson(response, ConfirmedstoneEntity.class);
                SearchResult srch = new SearchResult();

                int jsonStatus = confirmStones.status.intValue();
                // The parsed entity's list goes straight to the adapter; a new adapter and layout
                // manager are set on every successful response.
                ArrayList confirmedItems = (ArrayList) confirmStones.data;

                ConfirmedAdapter confirmedAdapter = new ConfirmedAdapter(requireActivity(), confirmedItems, mainActivity);
                confirmedStoneList.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
                confirmedStoneList.setAdapter(confirmedAdapter);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void loadWvdSummary() {
        String allConfirmOrderUrl = String.format(ApiUrls.getPastSixDaysConfirmOrderTotalUrl, userId);
        JsonApi.getJson(requireActivity(), allConfirmOrderUrl, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject apiResponse = new JSONObject(response);
                    int status = apiResponse.getInt("status");
                    // Any status other than 200, or a response without data, leaves the three text
                    // views unchanged.
                    if (status == 200 && apiResponse.has("data")) {
                        JSONObject data = apiResponse.getJSONObject("data");
                        // Each value is read only when present and non-null, so an absent key
                        // keeps its field's previous value.
                        if (data.has("pastSixDaysTotal") && !data.isNull("pastSixDaysTotal")) {
                            past6DaysTotal = data.getDouble("pastSixDaysTotal");
                        }
                        if (data.has("lastAppliedSlab") && !data.isNull("lastAppliedSlab")) {
                            lastSlab = data.getDouble("lastAppliedSlab");
                        }
                        if (data.has("totalAppliedWvdDollar") && !data.isNull("totalAppliedWvdDollar")) {
                            totalWvdDollar = data.getDouble("totalAppliedWvdDollar");
                        }
                        // Two decimal places: a total of 1234.5 shows as $1234.50, a slab of 2.5
                        // as 2.50%.
                        past7DaysText.setText("$" + String.format("%.2f", past6DaysTotal));
                        slabText.setText(String.format("%.2f", lastSlab) + "%");
                        wvdText.setText("$" + String.format("%.2f", totalWvdDollar));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void loadUserId() {
        this.sessionManager = new SessionManager(requireActivity());
        userId = sessionManager.getUserDetails().get("uId");
    }

    private void showTitle() {
        UiUtils.setActionBarTitle(requireActivity(), requireActivity().getResources().getString(R.string.confirmed));
    }
}
