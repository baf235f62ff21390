/*
 * Shows one deal: it fetches the deal's summary by id, fills the summary text views, starts a
 * countdown to the deal's end, and only then loads the deal's stones page by page into a
 * RecyclerView backed by SearchResultAdapter2. The fields searchResults, serialNumbers, pageIndex,
 * totalElements and itemCount are shared by the loading, parsing, paging and selection code, and
 * setupAdapter and refreshList both reset them to a first-page state. Row check changes arrive as
 * local broadcasts and are mirrored into selectedResults. Row taps open StoneDetailFragment3 or
 * build a wishlist request, and the hold and confirm icons each ask for confirmation and then PUT
 * the user id to a URL ending in the deal id.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SearchResultAdapter2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.ApiUrls;
import app.model.LinkType;
import app.model.SearchSource;
import app.listener.ItemClickListener;
import app.callback.ResponseCallback;
import app.session.SessionManager;
import app.util.JsonApi;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DealsModel;
import com.nordalin.shivamjewels.Entity.SearchResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the row click listener handed to the adapter and as the click listener for the hold
 * and confirm icons, so both onItemClick and onClick dispatch on view ids.
 */
public class DealsFragment2 extends Fragment implements ItemClickListener, View.OnClickListener {
    public static final String TAG = DealsFragment.class.getSimpleName();
    private Context context;
    private RecyclerView dealsList;
    /**
     * The summary views from caratsText through totalAmountText are filled once from the deal
     * details response; timeRemainingText is rewritten on every countdown tick.
     */
    private TextView dealNotFoundText, caratsText, colourText, labText, avgRapText, avgPriceText, cutText, clarityText, floText, avgDiscText, totalAmountText, timeRemainingText;
    private String userRecordId, userId;
    /**
     * itemCount is shared: parseSearchResults increments it to give each row a sequential id,
     * updateSelection raises or lowers it as rows are checked, and loadDealDetails bumps it once.
     * pageIndex is the zero-based page sent to the server, and totalElements is the server's
     * total, which gates loadNextPage.
     */
    private int itemCount = 0, pageIndex = 0, totalElements = 0, pageSize = 50;
    private SessionManager sessionManager;
    private ImageView alvoRioImage, confirmImage;
    private Handler handler;
    private LinearLayout timeLayout, bottomLayout;
    private SearchResultAdapter2 adapter;
    /**
     * searchResults is the same list object passed to adapter.setData, so rows appended or cleared
     * here reach the adapter once notifyDataSetChanged runs. selectedResults holds the checked
     * rows in the order they were checked.
     */
    private ArrayList<SearchResult> searchResults = new ArrayList<>(), selectedResults = new ArrayList<>();
    /**
     * "#.##" drops trailing zeros: 6.5 gives "6.5" and 4.0 gives "4". "0.00" always keeps two
     * decimals: 1234.5 gives "1234.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * dealId is substituted into every deal URL; dealName is used only in the tracking message.
     * Both stay empty when the no-argument constructor is used.
     */
    private String dealId = "", dealName = "";
    int pageNumber = 1;

    /**
     * Leaves dealId and dealName empty, so requests built from them carry an empty id.
     */
    public DealsFragment2() {
    }

    /**
     * Takes the deal id and name directly as fields instead of through an arguments Bundle; the
     * annotation silences the lint check that flags non-default fragment constructors.
     */
    @SuppressLint("ValidFragment")
    public DealsFragment2(String dealId, String dealName) {
        this.dealId = dealId;
        this.dealName = dealName;
    }

    /**
     * Inflates without attaching to the container; every view lookup waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, reads the user ids from the session, and then starts two independent
     * requests. Deal details go first, and their success path starts the list loading; the
     * tracking log needs userId, so it must run after the session read.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        timeLayout = (LinearLayout) view.findViewById(R.id.linearTimeLayout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayoutDeals);
        timeRemainingText = (TextView) view.findViewById(R.id.txtTimeRemaining);
        alvoRioImage = (ImageView) view.findViewById(R.id.imgAlvoRio);
        confirmImage = (ImageView) view.findViewById(R.id.imgConfirm);
        // A Handler built with no Looper argument binds to the calling thread's looper, here the
        // main thread, so the runnables posted from loadNextPage run on the UI thread.
        handler = new Handler();
        sessionManager = new SessionManager(context);
        // userId ("uId") goes into the tracking, hold and confirm bodies, while userRecordId
        // ("idOfUser") is used only in the wishlist body.
        HashMap<String, String> user = sessionManager.getUserDetails();
        userRecordId = user.get("idOfUser");
        userId = user.get("uId");
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.dealsListView));
        dealsList = (RecyclerView) view.findViewById(R.id.recDeals);
        dealNotFoundText = (TextView) view.findViewById(R.id.txtDealNotFound);
        caratsText = (TextView) view.findViewById(R.id.txtCarats);
        colourText = (TextView) view.findViewById(R.id.txtColour);
        labText = (TextView) view.findViewById(R.id.txtLab);
        avgRapText = (TextView) view.findViewById(R.id.txtAvgRap);
        avgPriceText = (TextView) view.findViewById(R.id.txtAvgPrice);
        cutText = (TextView) view.findViewById(R.id.txtCut);
        clarityText = (TextView) view.findViewById(R.id.txtClarity);
        floText = (TextView) view.findViewById(R.id.txtFLo);
        avgDiscText = (TextView) view.findViewById(R.id.txtAvgDisc);
        totalAmountText = (TextView) view.findViewById(R.id.txtTotalAmount);
        // Both icons route to onClick, which picks the dialog by view id.
        alvoRioImage.setOnClickListener(this);
        confirmImage.setOnClickListener(this);
        loadDealDetails();
        logDealView();
    }

    /**
     * Builds a local one-second timer whose length comes from the deal details response; nothing
     * else holds a reference to it.
     */
    private void startCountdown(long timeRemainingInMillis) {
        // Ticks once a second until the deal ends
        CountDownTimer countDownTimer = new CountDownTimer(timeRemainingInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Calculate days, hours, minutes, and seconds
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));

                // With days 1 the text becomes "1 days 01:01:01". Under a day only the clock
                // shows, so 3725000 ms gives "01:02:05".
                if (days > 0){
                    timeRemainingText.setText(String.valueOf(days) + " days " + String.format("%02d:%02d:%02d", hours, minutes, seconds));
                } else {
                    timeRemainingText.setText("" + String.format("%02d:%02d:%02d", hours, minutes, seconds));
                }
            }

            @Override
            public void onFinish() {
            }
        };

        // Start the countdown timer
        countDownTimer.start();
    }

    /**
     * Registers selectionReceiver for the "checkDealClick" action; N0 removes the same instance,
     * so the two overrides must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(selectionReceiver, new IntentFilter("checkDealClick"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(selectionReceiver);
    }

    /**
     * Reads the row position and the checked flag from the broadcast, defaulting to 0 and false
     * when an extra is absent. The position indexes searchResults directly, so it must refer to a
     * row that has already been loaded.
     */
    public BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean itemSelected = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(position, itemSelected);
        }
    };

    /**
     * Any configuration change reloads the list from the first page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshList();
    }

    /**
     * Creates a fresh adapter and resets the list, the serial numbers and all counters before
     * requesting page 0. Resetting itemCount here discards the increment made in loadDealDetails,
     * so row ids start at 1.
     */
    private void setupAdapter() {
        adapter = new SearchResultAdapter2(context);
        searchResults.clear();
        serialNumbers.clear();
        // Clearing the recycled view pool keeps holders bound to old rows from being reused for
        // the new data.
        dealsList.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(this);
        pageIndex = 0;
        itemCount = 0;
        totalElements = 0;
        // The response is parsed into searchResults, the same list given to setData below, and the
        // adapter field has already been assigned, so parseSearchResults' notify reaches this
        // adapter whenever the page arrives.
        loadPage(0, true);
        dealsList.setLayoutManager(new LinearLayoutManager(context));
        adapter.setFooterVisible(true);
        adapter.setItems(searchResults);
        dealsList.setAdapter(adapter);

        // The listener's onLoadMore drives paging through loadNextPage; onShow and onHide do
        // nothing.
        dealsList.addOnScrollListener(new PaginationListener() {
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

    /**
     * Loads another page only while fewer rows are held than the server reported. With 120 total
     * and a page size of 50, pages 0, 1 and 2 bring the list to 50, 100 and 120 rows, and then
     * loading stops. If totalElements never arrives it stays 0, and no further pages are
     * requested.
     */
    private void loadNextPage() {
        if (searchResults.size() < totalElements) {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
            // The runnable is posted with a 1 ms delay so the loading row can be drawn first.
            // setData and setLoading(false) run right after the request is dispatched; the rows
            // themselves appear when parseSearchResults appends them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageIndex = pageIndex + 1;
                    loadPage(pageIndex, true);
                    adapter.setItems(searchResults);
                    adapter.setLoading(false);
                }
            }, 1);
        } else {
            adapter.setLoading(false);
        }
    }

    /**
     * Performs the same reset as setupAdapter but keeps the existing adapter and layout manager,
     * then requests page 0 again and replaces the pagination listener.
     */
    private void refreshList() {
        searchResults.clear();
        dealsList.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        totalElements = 0;
        pageIndex = 0;
        itemCount = 0;
        loadPage(pageIndex, true);

        dealsList.clearOnScrollListeners();
        dealsList.addOnScrollListener(new PaginationListener() {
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

    /**
     * Serial numbers are collected while parsing and are handed whole, together with the tapped
     * position, to StoneDetailFragment3.
     */
    private ArrayList<String> serialNumbers = new ArrayList<>();
    /**
     * Stores the flag on the row. Unchecking lowers itemCount and removes the first
     * selectedResults entry whose pktMasterId matches the row's; checking raises itemCount and
     * appends the row, so checking the same row twice adds it twice.
     */
    private void updateSelection(int position, boolean itemSelected) {
        SearchResult searchResult = searchResults.get(position);
        searchResult.setSelected(itemSelected);
        if (!searchResult.isSelected()) {
            itemCount--;
            int index = -1;
            boolean itemFound = false;
            outerloop:
            for (int i = 0; i < searchResults.size(); i++) {
                for (int j = 0; j < selectedResults.size(); j++) {
                    if (searchResult.getPktMasterId().equals(selectedResults.get(j).getPktMasterId())) {
                        index = j;
                        itemFound = true;
                        break;
                    }
                    if (itemFound) break outerloop;
                }
                if (itemFound) break;
            }
            selectedResults.remove(index);
        } else {
            itemCount++;
            selectedResults.add(searchResult);
        }
    }

    /**
     * The deal id, zero-based page and page size are passed to the format string in that order.
     * showDialog is forwarded to JsonApi. Request errors show a toast, and a body that is not
     * valid JSON is only logged.
     */
    private void loadPage(int page, boolean showDialog) {
        String url = String.format(ApiUrls.getAllPktByDealsUrl, dealId, page, pageSize);
        JsonApi.getJson(getActivity(), url, new JSONObject(), showDialog, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    parseSearchResults(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On status 200 it reads the total and appends one SearchResult per entry in data.content. Any
     * other status shows the server message. Any exception, including a missing status, message,
     * data or content key, is logged and shown in a long "Json Error" toast.
     */
    private void parseSearchResults(JSONObject jsonObject) {
        try {
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                // When the total is missing or null, the previous value is kept, so an earlier
                // total still governs paging.
                if (data.has("totalElements") && !data.isNull("totalElements"))
                    totalElements = data.getInt("totalElements");
                JSONArray jsonArray = data.getJSONArray("content");
                // A non-empty page shows the list, the timer row and the bottom bar, and hides the
                // not-found text.
                if (jsonArray.length() > 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    dealsList.setVisibility(View.VISIBLE);
                    dealNotFoundText.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        SearchResult searchResult = new SearchResult();
                        // Ids continue across pages: page 0 gets 1 to 50 and page 1 gets 51 to
                        // 100, plus or minus any change made by updateSelection in between.
                        itemCount++;
                        searchResult.setId(itemCount);
                        // Missing keys fall back per field: "-" for most text, "*" for clarity,
                        // cut and fluorescence, "" for polish, symmetry and the URLs, and "0" for
                        // the numbers.
                        if (item.has("id"))
                            searchResult.setPktMasterId(item.getString("id"));
                        else
                            searchResult.setPktMasterId("-");
                        if (item.has("pId"))
                            searchResult.setSearchId(item.getString("pId"));
                        else
                            searchResult.setSearchId("-");
                        // The response carries only the image name, so the full URL is made by
                        // appending it to ApiUrls.shapeImageUrl.
                        if (item.has("shapeImage"))
                            searchResult.setShapeImageUrl(ApiUrls.shapeImageUrl + item.getString("shapeImage"));
                        else
                            searchResult.setShapeImageUrl("");
                        if (item.has("codeOfShape"))
                            searchResult.setStoneName(item.getString("codeOfShape"));
                        else
                            searchResult.setStoneName("");
                        if (item.has("stoneId"))
                            searchResult.setStock(item.getString("stoneId"));
                        else
                            searchResult.setStock("-");
                        // The serial number is also inserted into serialNumbers at i, the item's
                        // index within the current page rather than its position in the whole
                        // list.
                        if (item.has("serialNo")){
                            searchResult.setSerialNo(item.getString("serialNo"));
                            serialNumbers.add(i, item.getString("serialNo"));
                        }
                        else
                            searchResult.setSerialNo("-");
                        if (item.has("codeOfColorForDisplay"))
                            searchResult.setColor(item.getString("codeOfColorForDisplay"));
                        else
                            searchResult.setColor("-");
                        if (item.has("country"))
                            searchResult.setLocation(item.getString("country"));
                        else
                            searchResult.setLocation("-");
                        if (item.has("codeOfClarity"))
                            searchResult.setClarity(item.getString("codeOfClarity"));
                        else
                            searchResult.setClarity("*");
                        if (item.has("codeOfCut"))
                            searchResult.setCut(item.getString("codeOfCut"));
                        else
                            searchResult.setCut("*");
                        if (item.has("codeOfPolish"))
                            searchResult.setPolish(item.getString("codeOfPolish"));
                        else
                            searchResult.setPolish("");
                        if (item.has("codeOfSymmentry"))
                            searchResult.setSymmetry(item.getString("codeOfSymmentry"));
                        else
                            searchResult.setSymmetry("");
                        // Only the key's presence is checked, so fColor set to null or false still
                        // marks the row as fancy.
                        if (item.has("fColor"))
                            searchResult.setFancyColor(true);
                        else
                            searchResult.setFancyColor(false);
                        // The prices use priceFormat, so 1234.5 becomes "1234.50". Only gRap and
                        // disc also guard against an explicit null, and gRap's fallback is "0.0"
                        // while the others use "0".
                        if (item.has("gRapAsRapRate"))
                            searchResult.setRap(priceFormat.format(item.getDouble("gRapAsRapRate")));
                        else
                            searchResult.setRap("0");
                        if (item.has("gRap") && !item.isNull("gRap"))
                            searchResult.setgRap(priceFormat.format(item.getDouble("gRap")));
                        else
                            searchResult.setgRap("0.0");
                        if (item.has("rapRate"))
                            searchResult.setRapRate(priceFormat.format(item.getDouble("rapRate")));
                        else
                            searchResult.setRapRate("0");
                        if (item.has("disc") && !item.isNull("disc"))
                            searchResult.setDisc(priceFormat.format(item.getDouble("disc")));
                        else
                            searchResult.setDisc("0");
                        if (item.has("totalPrice"))
                            searchResult.setTotal(priceFormat.format(item.getDouble("totalPrice")));
                        else
                            searchResult.setTotal("0");
                        // perCaratePrice is stored through setCarat, and carat through setWeight.
                        if (item.has("perCaratePrice"))
                            searchResult.setCarat(caratFormat.format(item.getDouble("perCaratePrice")));
                        else
                            searchResult.setCarat("0");
                        if (item.has("carat"))
                            searchResult.setWeight(priceFormat.format(item.getDouble("carat")));
                        else
                            searchResult.setWeight("0");
                        if (item.has("Shape"))
                            searchResult.setShapeName(item.getString("Shape"));
                        else
                            searchResult.setShapeName("-");
                        // There is no else branch, so inLab keeps SearchResult's own default when
                        // the key is missing or null.
                        if (item.has("isInLab") && !item.isNull("isInLab"))
                            searchResult.setInLab(item.getBoolean("isInLab"));
                        if (item.has("saveVideoUrl") && !item.isNull("saveVideoUrl"))
                            searchResult.setStoneVideo(item.getString("saveVideoUrl"));
                        else
                            searchResult.setStoneVideo("");
                        if (item.has("alternateMp4Url") && !item.isNull("alternateMp4Url"))
                            searchResult.setAlternateMp4Url(item.getString("alternateMp4Url"));
                        else
                            searchResult.setAlternateMp4Url("");
                        if (item.has("imageUrl") && !item.isNull("imageUrl"))
                            searchResult.setImageUrl(item.getString("imageUrl"));
                        else
                            searchResult.setImageUrl("");
                        if (item.has("certificateUrl") && !item.isNull("certificateUrl"))
                            searchResult.setCertificateUrl(item.getString("certificateUrl"));
                        else
                            searchResult.setCertificateUrl("");
                        // The boolean flags here and in the wishlist and offer lines default to
                        // false when the key is missing or null.
                        searchResult.setPhygitalActive(item.has("isPhygitalActive") && !item.isNull("isPhygitalActive") ? item.getBoolean("isPhygitalActive") : false);
                        if (item.has("lab") && !item.isNull("lab"))
                            searchResult.setLab(item.getString("lab"));
                        else
                            searchResult.setLab("-");
                        if (item.has("certNo") && !item.isNull("certNo"))
                            searchResult.setReport(item.getString("certNo"));
                        else
                            searchResult.setReport("-");
                        if (item.has("codeOfFluorescence"))
                            searchResult.setFlorescence(item.getString("codeOfFluorescence"));
                        else
                            searchResult.setFlorescence("*");
                        // Each part is formatted with "#.##" and missing parts become empty. A
                        // length of 6.5, width of 6.52 and height of 4.0 give "6.5-6.52*4", and
                        // with all three missing the result is "-*".
                        String length = item.has("length") && !item.isNull("length") ? decimalFormat.format(item.getDouble("length")) : "";
                        String width = item.has("width") && !item.isNull("width") ? decimalFormat.format(item.getDouble("width")) : "";
                        String height = item.has("height") && !item.isNull("height") ? decimalFormat.format(item.getDouble("height")) : "";
                        searchResult.setMeasurement(length + '-' + width + '*' + height);
                        if (item.has("tablePercentage") && !item.isNull("tablePercentage"))
                            searchResult.setTablePercentage(decimalFormat.format(item.getDouble("tablePercentage")));
                        else
                            searchResult.setTablePercentage("");
                        if (item.has("totDepth") && !item.isNull("totDepth"))
                            searchResult.setTotDepth(decimalFormat.format(item.getDouble("totDepth")));
                        else
                            searchResult.setTotDepth("");
                        if (item.has("ratio") && !item.isNull("ratio"))
                            searchResult.setRatio(decimalFormat.format(item.getDouble("ratio")));
                        else
                            searchResult.setRatio("");
                        searchResult.setInWishlist(item.has("isInWishlist") && !item.isNull("isInWishlist") ? item.getBoolean("isInWishlist") : false);
                        searchResult.setInOffer(item.has("isInOffer") && !item.isNull("isInOffer") ? item.getBoolean("isInOffer") : false);
                        searchResults.add(searchResult);
                    }
                    // The adapter is null only before setupAdapter has run; afterwards this notify
                    // makes the appended rows visible.
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    // An empty page shows the not-found text only when nothing was loaded before,
                    // so an empty later page leaves the earlier rows visible.
                    if (searchResults.size() <= 0) {
                        dealsList.setVisibility(View.GONE);
                        dealNotFoundText.setVisibility(View.VISIBLE);
                    }
                }
            } else if (status == 400) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else if (status == 401) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a fire-and-forget tracking record with userId and "User opened Deal " plus dealName.
     * Both callbacks ignore the result, and a failure to build the body is only logged.
     */
    private void logDealView() {
        String message = "User opened Deal " + dealName;
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("otherData", message);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, body, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(String response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the deal by id. On status 200 it fills a DealsModel and the summary views, starts
     * the countdown when both dates exist, and then calls setupAdapter, so the stone list loads
     * only after the details succeed. Any exception, such as a date that fails to parse, is only
     * logged and stops before setupAdapter.
     */
    private void loadDealDetails() {
        String url = String.format(ApiUrls.getDealsByIdIfNotExpiredUrl, dealId);
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200){
                        JSONObject object = jsonObject.getJSONObject("data");
                        DealsModel dealsModel = new DealsModel();
                        if (object.has("id"))
                            dealsModel.setId(object.getString("id"));
                        else
                            dealsModel.setId("-");
                        if (object.has("dealTitle"))
                            dealsModel.setDealTitle(object.getString("dealTitle"));
                        else
                            dealsModel.setDealTitle("-");
                        if (object.has("shape"))
                            dealsModel.setShape(object.getString("shape"));
                        else
                            dealsModel.setShape("-");
                        if (object.has("colour"))
                            dealsModel.setColour(object.getString("colour"));
                        else
                            dealsModel.setColour("-");
                        if (object.has("clarity"))
                            dealsModel.setClarity(object.getString("clarity"));
                        else
                            dealsModel.setClarity("-");
                        if (object.has("lab"))
                            dealsModel.setLab(object.getString("lab"));
                        else
                            dealsModel.setLab("-");
                        if (object.has("cut"))
                            dealsModel.setCut(object.getString("cut"));
                        else
                            dealsModel.setCut("-");
                        if (object.has("flo"))
                            dealsModel.setFlo(object.getString("flo"));
                        else
                            dealsModel.setFlo("-");
                        if (object.has("carats"))
                            dealsModel.setCarats(object.getString("carats"));
                        else
                            dealsModel.setCarats("-");
                        if (object.has("avgPrice"))
                            dealsModel.setAvgPrice(object.getString("avgPrice"));
                        else
                            dealsModel.setAvgPrice("-");
                        if (object.has("avgRap"))
                            dealsModel.setAvgRap(object.getString("avgRap"));
                        else
                            dealsModel.setAvgRap("-");
                        if (object.has("avgDisc"))
                            dealsModel.setAvgDisc(object.getString("avgDisc"));
                        else
                            dealsModel.setAvgDisc("-");
                        if (object.has("totalPrice"))
                            dealsModel.setTotalPrice(object.getString("totalPrice"));
                        else
                            dealsModel.setTotalPrice("-");
                        if (object.has("stoneImage"))
                            dealsModel.setStoneImage(ApiUrls.shapeImageUrl + object.getString("stoneImage"));
                        else
                            dealsModel.setStoneImage("-");
                        // isActive, isHold and isSold default to false and pktCnt to 0 when
                        // absent; none of them is read later in this class.
                        if (object.has("isActive"))
                            dealsModel.setActive(object.getBoolean("isActive"));
                        else
                            dealsModel.setActive(false);
                        if (object.has("isHold"))
                            dealsModel.setHold(object.getBoolean("isHold"));
                        else
                            dealsModel.setHold(false);
                        if (object.has("isSold"))
                            dealsModel.setSold(object.getBoolean("isSold"));
                        else
                            dealsModel.setSold(false);
                        if (object.has("pktCnt"))
                            dealsModel.setPktCnt(object.getInt("pktCnt"));
                        else
                            dealsModel.setPktCnt(0);
                        // Both timestamps use the same pattern and the device's default zone. The
                        // server's currentDateTime, not the device clock, is the starting point of
                        // the countdown.
                        if (object.has("currentDateTime") && !object.isNull("currentDateTime")) {
                            String startDate = object.getString("currentDateTime");
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate);
                            dealsModel.setStartDate(date);
                        }
                        if (object.has("endDate") && !object.isNull("endDate")) {
                            String endDate = object.getString("endDate");
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(endDate);
                            dealsModel.setEndDate(date);
                        }
                        // This increment is undone when setupAdapter resets itemCount to 0 a few
                        // lines later.
                        itemCount ++;
                        dealsModel.setDealId(itemCount);
                        // Appending "" turns each getter's value into the text shown in the
                        // summary row.
                        avgRapText.setText(dealsModel.getAvgRap() + "");
                        caratsText.setText(dealsModel.getCarats() + "");
                        colourText.setText(dealsModel.getColour() + "");
                        labText.setText(dealsModel.getLab() + "");
                        avgPriceText.setText(dealsModel.getAvgPrice() + "");
                        clarityText.setText(dealsModel.getClarity() + "");
                        cutText.setText(dealsModel.getCut() + "");
                        floText.setText(dealsModel.getFlo() + "");
                        avgDiscText.setText(dealsModel.getAvgDisc() + "");
                        totalAmountText.setText(dealsModel.getTotalPrice() + "");

                        // Count down from the server's current time to the deal's end
                        if (dealsModel.getStartDate() != null && dealsModel.getEndDate() != null){
                            // The value from UiUtils.getDateDifference is used directly as the
                            // countdown length in milliseconds.
                            long timeInMillis = UiUtils.getDateDifference(dealsModel.getStartDate(), dealsModel.getEndDate());
                            startCountdown(timeInMillis);
                        }
                        setupAdapter();
                    } else {
                        // On any non-200 status the bottom bar is hidden and the message is shown;
                        // status 400 also leaves the screen. The cast requires the host activity
                        // to be MainActivity.
                        bottomLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(context, message);
                        if(status == 400)
                            ((MainActivity)context).onBackPressed();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The confirm button sends the prepared body through addToWishlist only when it is non-null
     * and has at least one key; cancel just closes the dialog.
     */
    private void showWishlistDialog(JSONObject object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmWishListTitle)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (object != null && object.length() > 0) {
                    addToWishlist(object);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // AlertDialog creates its buttons when shown, so the fonts can be applied only after
        // show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Posts the wishlist body and shows the server's message whatever the status; a response that
     * is not valid JSON shows a "Json Error" toast.
     */
    private void addToWishlist(JSONObject body) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveWishlistUrl, body, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The confirm button calls submitHold, and cancel closes the dialog without sending anything.
     */
    private void showHoldDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.app_name)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantHoldDeal)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitHold();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * The deal id is appended to holdRequestUrl rather than formatted into it. The body holds only
     * userId. The result is reported in a toast, and the list and summary are left unchanged.
     */
    private void submitHold() {
        String url = ApiUrls.holdRequestUrl + dealId;
        JSONObject object = new JSONObject();
        try {
            object.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonApi.putJson(getActivity(), url, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Mirrors showHoldDialog with the confirm-deal message; the confirm button calls
     * submitConfirm.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.app_name)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmDeal)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitConfirm();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Same flow as submitHold, but against confirmDealUrl with the deal id appended.
     */
    private void submitConfirm() {
        String url = ApiUrls.confirmDealUrl + dealId;
        JSONObject object = new JSONObject();
        try {
            object.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonApi.putJson(getActivity(), url, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Dispatches on the tapped view's id, and every branch first requires a network connection.
     * The position indexes searchResults, and it is also passed with the whole serialNumbers list
     * to StoneDetailFragment3.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.stone_stock:
                if (DialogHelper.isNetworkAvailable(context)) {
                    String stockId = searchResults.get(position).getStock();
                    String searchId = searchResults.get(position).getSearchId();
                    String serialNo = searchResults.get(position).getSerialNo();
                    String className = StoneDetailFragment3.class.getName();
                    LinkType type = LinkType.videoLink;
                    Fragment fragment = new StoneDetailFragment3(position, serialNumbers, searchId, stockId, serialNo, type, new HashMap<>(),true, SearchSource.search);
                    ((MainActivity) context).openFragment(fragment, className, true);
                }else{
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgVideo:
                if (DialogHelper.isNetworkAvailable(context)) {
                    String stockId = searchResults.get(position).getStock();
                    String searchId = searchResults.get(position).getSearchId();
                    String serialNo = searchResults.get(position).getSerialNo();
                    String className = StoneDetailFragment3.class.getName();
                    LinkType type = LinkType.videoLink;
                    // The video tap opens the phygital view when the row is flagged for it, and
                    // the video link otherwise.
                    if (searchResults.get(position).isPhygitalActive()) {
                        type = LinkType.phygital;
                    }
                    Fragment fragment = new StoneDetailFragment3(position, serialNumbers, searchId, stockId, serialNo, type, new HashMap<>(),true, SearchSource.search);
                    ((MainActivity) context).openFragment(fragment, className, true);
                }else{
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgCertificate:
                if (DialogHelper.isNetworkAvailable(context)) {
                    String stockId = searchResults.get(position).getStock();
                    String searchId = searchResults.get(position).getSearchId();
                    String serialNo = searchResults.get(position).getSerialNo();
                    String className = StoneDetailFragment3.class.getName();
                    // A certificate tap opens the same detail screen with the PDF link type.
                    LinkType type = LinkType.pdfLink;
                    Fragment fragment = new StoneDetailFragment3(position, serialNumbers, searchId, stockId, serialNo, type, new HashMap<>(),true, SearchSource.search);
                    ((MainActivity) context).openFragment(fragment, className, true);
                }else{
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Builds {"userId": userRecordId, "listOfJsonObject": [{"pktMasterId": id}]} for the
            // tapped row alone and asks for confirmation before sending it.
            case R.id.imgWishlist:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (searchResults.size() > 0) {
                        List<String> pktMasterId = new ArrayList<>();
                        pktMasterId.add(searchResults.get(position).getPktMasterId());
                        if(pktMasterId.size() > 0) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("userId", userRecordId);
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < pktMasterId.size(); i++) {
                                    JSONObject itemJson = new JSONObject();
                                    itemJson.put("pktMasterId", pktMasterId.get(i));
                                    array.put(itemJson);
                                }
                                if (array.length() > 0) object.put("listOfJsonObject", array);
                                showWishlistDialog(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else{
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Handles only the two icons registered in onViewCreated; any other id falls through without
     * action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgAlvoRio:
                showHoldDialog();
                break;
            case R.id.imgConfirm:
                showConfirmDialog();
                break;
        }
    }
}
