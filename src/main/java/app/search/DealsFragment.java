/*
 * Shows a paged list of deals in a RecyclerView and opens a detail fragment when a deal card is
 * tapped. Each page is fetched through JsonApi. The JSON is turned into DealsModel objects and
 * appended to the shared deals list, and the adapter is then notified. The scroll listener asks
 * for the next page only while fewer deals are held than the server's totalElements. The deals
 * list, currentPage, totalElements and dealIdCounter are shared by loading, parsing and
 * refreshing. These fields are reset together before the first page or a refresh so that rows and
 * ids start over.
 */
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DealsModel;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.DealsAdapter;
import app.listener.ItemClickListener;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;

/**
 * Lists deals and handles taps on deal cards through ItemClickListener.
 */
public class DealsFragment extends Fragment implements ItemClickListener {
    private String userUid;
    private String userId;

    /**
     * Last local id given to a parsed deal; parseDeals pre-increments it, so ids run 1, 2, 3…
     * across all loaded pages until a reset.
     */
    private int dealIdCounter = 0;

    private TextView emptyText;
    private RecyclerView dealsList;
    private DealsAdapter dealsAdapter;
    /**
     * Every deal loaded so far, in server order; onItemClick indexes it by adapter position.
     */
    private ArrayList<DealsModel> deals = new ArrayList<>();
    private Context context;

    private SessionManager sessionManager;

    /**
     * Page request size; currentPage is the zero-based page last asked for, and totalElements is
     * the server's count that stops paging.
     */
    private int pageSize = 50;
    private int currentPage = 0;
    private int totalElements = 0;
    /**
     * Delays the next-page request so the loading footer is drawn before the request starts.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogHelper.setAppLocale(getActivity());

        this.context = getActivity();
        // Created on the main thread here, so posted runnables run on the main thread.
        handler = new Handler();

        sessionManager = new SessionManager(context);
        // The session map is read by these keys; a missing key gives null.
        HashMap<String, String> user = sessionManager.getUserDetails();
        userId = user.get("idOfUser");
        userUid = user.get("uId");

        //set Actionbar title
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.deals));

        dealsList = view.findViewById(R.id.recDeals);
        emptyText = view.findViewById(R.id.txtDealNotFound);

        dealsAdapter = new DealsAdapter(context);

        // The fragment instance and its fields can outlive its view, for example when it returns
        // from the back stack, so old rows and paging state are cleared before page 0 is loaded
        // again.
        deals.clear();
        dealsList.getRecycledViewPool().clear();
        dealsAdapter.notifyDataSetChanged();
        // set listener
        dealsAdapter.setOnItemClickListener(this);
        currentPage = 0;
        dealIdCounter = 0;
        totalElements = 0;
        // Starts with page 0; later pages come only from the scroll listener.
        loadPage(currentPage,true);
        dealsList.setLayoutManager(new LinearLayoutManager(context));
        dealsAdapter.setFooterVisible(true);
        dealsAdapter.setItems(deals);
        dealsList.setAdapter(dealsAdapter);
        // Scrolling near the end calls loadNextPage, which decides whether another page exists.
        dealsList.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }
        });
    }

    /**
     * Requests the following page if the server reported more deals than are held, and otherwise
     * clears the loading footer.
     */
    private void loadNextPage() {
        // Example: totalElements 120 with pageSize 50 fetches pages 0, 1 and 2; after page 2, 120
        // deals are held and this check fails.
        if (deals.size() < totalElements) {
            dealsAdapter.setLoading(true);
            dealsAdapter.notifyDataSetChanged();
            // The 1 ms delay lets the notifyDataSetChanged above show the loading footer before
            // the page request is made.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page number advances only when a request is really made, so it stays in
                    // step with the pages fetched.
                    currentPage = currentPage + 1;
                    loadPage(currentPage,true);
                    dealsAdapter.setItems(deals);
                    dealsAdapter.setLoading(false);
                }
            }, 1);

        } else {
            dealsAdapter.setLoading(false);
        }
    }

    /**
     * Builds the page URL and hands a successful response to parseDeals; isFirst is passed
     * straight on to JsonApi.
     */
    private void loadPage(int pageNumber, boolean isFirst) {
        JSONObject jsonObject = new JSONObject();
        // The URL template takes the page number first and the page size second, in that order.
        String url = String.format(ApiUrls.getAllDealsLazyLoadUrl, pageNumber, pageSize);
        JsonApi.getJson(getActivity(),url, jsonObject,isFirst, new ResponseCallback() {
            @Override
            public void onError(String error) {
                // Failed requests only show a toast; currentPage has already advanced, so that
                // page is not asked for again.
                ToastUtils.showToast(context,error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Convert the response string to a JSONObject
                    JSONObject jsonObject = new JSONObject(response);

                    // Pass the JSONObject to parseDeals
                    parseDeals(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drops every loaded deal and starts paging again from page 0 with fresh local ids.
     */
    private void refreshDeals() {
        deals.clear();
        dealsList.getRecycledViewPool().clear();
        dealsAdapter.notifyDataSetChanged();

        currentPage = 0;
        totalElements = 0;
        dealIdCounter = 0;
        loadPage(currentPage,true);
        // Removes the old pagination listener before adding a new one; otherwise each refresh
        // would add one more listener and trigger extra loadNextPage calls per scroll.
        dealsList.clearOnScrollListeners();
        dealsList.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {

            }
        });
    }

    /**
     * Reads the status, total count and content array, appends one DealsModel per item to deals,
     * and toggles the empty-state text.
     */
    private void parseDeals(JSONObject response) {
        try {
            int status = response.getInt("status");
            // Read before the status check, so a response without "message" fails here and goes to
            // the JSON error toast even when status is 200.
            String message = response.getString("message");

            if (status == 200) {
                JSONObject data = response.getJSONObject("data");
                // totalElements keeps its previous value when the field is absent or null.
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    totalElements = data.getInt("totalElements");
                }
                JSONArray contentArray = data.getJSONArray("content");
                // An empty content array adds nothing; the empty text is shown only if no earlier
                // page produced deals.
                if (contentArray.length() > 0) {
                    dealsList.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject contentObject = contentArray.getJSONObject(i);
                        DealsModel deal = new DealsModel();

                        // Each missing text field becomes "-" so the adapter always has a string
                        // to show.
                        if (contentObject.has("id")) {
                            deal.setId(contentObject.getString("id"));
                        } else {
                            deal.setId("-");
                        }
                        if (contentObject.has("dealTitle")) {
                            deal.setDealTitle(contentObject.getString("dealTitle"));
                        } else {
                            deal.setDealTitle("-");
                        }
                        if (contentObject.has("shape")) {
                            deal.setShape(contentObject.getString("shape"));
                        } else {
                            deal.setShape("-");
                        }
                        if (contentObject.has("colour")) {
                            deal.setColour(contentObject.getString("colour"));
                        } else {
                            deal.setColour("-");
                        }
                        if (contentObject.has("clarity")) {
                            deal.setClarity(contentObject.getString("clarity"));
                        } else {
                            deal.setClarity("-");
                        }

                        if (contentObject.has("lab")) {
                            deal.setLab(contentObject.getString("lab"));
                        } else {
                            deal.setLab("-");
                        }
                        if (contentObject.has("cut")) {
                            deal.setCut(contentObject.getString("cut"));
                        } else {
                            deal.setCut("-");
                        }
                        if (contentObject.has("flo")) {
                            deal.setFlo(contentObject.getString("flo"));
                        } else {
                            deal.setFlo("-");
                        }
                        if (contentObject.has("carats")) {
                            deal.setCarats(contentObject.getString("carats"));
                        } else {
                            deal.setCarats("-");
                        }
                        if (contentObject.has("avgPrice")) {
                            deal.setAvgPrice(contentObject.getString("avgPrice"));
                        } else {
                            deal.setAvgPrice("-");
                        }
                        if (contentObject.has("avgRap")) {
                            deal.setAvgRap(contentObject.getString("avgRap"));
                        } else {
                            deal.setAvgRap("-");
                        }

                        if (contentObject.has("avgDisc")) {
                            deal.setAvgDisc(contentObject.getString("avgDisc"));
                        } else {
                            deal.setAvgDisc("-");
                        }
                        if (contentObject.has("totalPrice")) {
                            deal.setTotalPrice(contentObject.getString("totalPrice"));
                        } else {
                            deal.setTotalPrice("-");
                        }
                        if (contentObject.has("stoneImage")) {
                            // The image value is a name appended to the shape image base URL; a
                            // missing image stays "-" without the prefix.
                            deal.setStoneImage(ApiUrls.shapeImageUrl + contentObject.getString("stoneImage"));
                        } else {
                            deal.setStoneImage("-");
                        }
                        // Absent flags default to false and an absent packet count to 0.
                        if (contentObject.has("isActive")) {
                            deal.setActive(contentObject.getBoolean("isActive"));
                        } else {
                            deal.setActive(false);
                        }
                        if (contentObject.has("isHold")) {
                            deal.setHold(contentObject.getBoolean("isHold"));
                        } else {
                            deal.setHold(false);
                        }
                        if (contentObject.has("isSold")) {
                            deal.setSold(contentObject.getBoolean("isSold"));
                        } else {
                            deal.setSold(false);
                        }
                        if (contentObject.has("pktCnt")) {
                            deal.setPktCnt(contentObject.getInt("pktCnt"));
                        } else {
                            deal.setPktCnt(0);
                        }
                        // Both dates use the pattern yyyy-MM-dd HH:mm:ss.SSS, for example
                        // 2000-01-31 13:05:09.250, in the device's default time zone; absent or
                        // null values leave the model's date unset.
                        if (contentObject.has("currentDateTime") && !contentObject.isNull("currentDateTime")) {
                            String startDateString = contentObject.getString("currentDateTime");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            // A value that does not fit the pattern throws ParseException, which
                            // leaves the loop; deals already appended from this page stay in the
                            // list.
                            Date startDate = dateFormat.parse(startDateString);
                            deal.setStartDate(startDate);

                        }
                        if (contentObject.has("endDate") && !contentObject.isNull("endDate")) {
                            String endDateString = contentObject.getString("endDate");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date endDate = dateFormat.parse(endDateString);
                            deal.setEndDate(endDate);

                        }

                        // Pre-increment: the first deal after a reset gets id 1.
                        deal.setDealId(++dealIdCounter);
                        deals.add(deal);  // Adding to the class-level list
                    }
                    if (dealsAdapter != null) {
                        // Notifies after the whole page is appended, not once per item.
                        dealsAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (deals.size() <= 0) {
                        dealsList.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);

                    }
                }

            } else {
                // Any status other than 200 shows the server message and leaves the list
                // unchanged.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Missing required keys such as status, data or content end up here.
            Toast.makeText(getContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reacts only to taps on the deal card view; other views in a row are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.cardDeal) {
            if (DialogHelper.isNetworkAvailable(context)) {
                // The position must match an index in deals, which holds the same items the
                // adapter was given.
                DealsModel detailObj = deals.get(position);

                // The detail fragment gets the server id and title, not the local dealId; context
                // must be a MainActivity for the cast below.
                Fragment fragment = new DealsFragment2(detailObj.getId(), detailObj.getDealTitle());
                String fragmentName = DealsFragment2.class.getName();
                ((MainActivity) context).openFragment(fragment, fragmentName, true);

            } else {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
            }
        }
    }

    /**
     * Reloads from page 0 whenever the configuration changes, for example after rotation or a
     * locale change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshDeals();
    }
}
