/*
 * Shows the user's bid results as a list split into two tabs, assigned and unassigned, each
 * fetched from the same endpoint with a boolean flag. onViewCreated reads the user id from the
 * session, starts a fetch for the active tab and builds the RecyclerView and adapter; parseResults
 * turns each reply into SearchResult rows appended to the shared results list the adapter shows.
 * Every list fetch also requests the unassigned list, only to refresh that tab's count label.
 * Tapping a tab flips isAssigned and runs RefreshTask, which empties the list and resets counters
 * before refetching.
 */
package app.search;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SearchResultAdapter;
import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidResultFragment extends Fragment implements View.OnClickListener {

    LoadingIndicator dialogHelper;
    /**
     * Tab labels carry a row count in parentheses: a reply with 4 rows on the assigned tab sets
     * the assigned label to the assignedStone string followed by "(4)".
     */
    TextView assignedText, unAssignedText, noDataText;
    /**
     * Underline views: onClick shows the one under the selected tab and hides the other.
     */
    View assignView, unAssignedView;
    LinearLayout assignLayout, unAssignedLayout;
    RecyclerView bidRecycler;
    SearchResultAdapter adapter;
    /**
     * Handed to the adapter through setItems and appended to by parseResults; it is cleared in
     * place rather than reassigned.
     */
    List<SearchResult> results = new ArrayList<>();
    /**
     * nextId numbers parsed rows from 1 and goes back to 0 on refresh. totalCount is the row count
     * of the latest list reply and bounds loadMore. page is raised by loadMore and reset on
     * refresh.
     */
    int nextId = 0, pageOffset = 0, page = 0, totalCount = 0;
    String userId = "";
    SessionManager sessionManager;
    Handler handler;
    /**
     * Selects the tab: it decides the boolean sent in the list URL, which label receives the
     * count, and the flag the adapter is built or switched with.
     */
    boolean isAssigned = true;
    /**
     * Set to true when any parsed row is sold; nothing here sets it back to false, not even a
     * refresh or a tab switch.
     */
    boolean anySold = false;
    /**
     * Counts the list fetches. Only the reply to the latest one is parsed, so the reply to an
     * earlier tap or tab that arrives after a refresh adds no rows.
     */
    int fetchCount = 0;

    /**
     * Always two decimals with at least one integer digit: 3 becomes "3.00", 0.5 becomes "0.50",
     * 12.3456 becomes "12.35".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");


    private void initViews(View view) {

        assignLayout = view.findViewById(R.id.assignLayout);
        assignedText = view.findViewById(R.id.txtAssigned);
        assignView = view.findViewById(R.id.assignView);
        unAssignedLayout = view.findViewById(R.id.unAssignedLayout);
        unAssignedText = view.findViewById(R.id.txtUnAssignedStone);
        unAssignedView = view.findViewById(R.id.unAssignedView);
        bidRecycler = view.findViewById(R.id.bidRecycler);
        noDataText = view.findViewById(R.id.txtNoData);

    }

    /**
     * Both tab containers route to onClick, which tells them apart by view id.
     */
    private void setListeners() {
        assignLayout.setOnClickListener(this);
        unAssignedLayout.setOnClickListener(this);
    }


    private void fetchStones() {
        // Uri encode
        String encodedParam = Uri.encode(userId);

        // The user id is URL-encoded first, so a space becomes "%20" and characters such as &
        // cannot break the query. Both branches use the same format string and differ only in the
        // boolean, so the result equals passing isAssigned.
        String apiUrl = isAssigned
                ? String.format(ApiUrls.getAllBidResultDataOfUserUrl, encodedParam, true)
                : String.format(ApiUrls.getAllBidResultDataOfUserUrl, encodedParam, false);

        // The token is taken before the request starts; any later fetch raises fetchCount, so this
        // callback's check then fails and its reply is dropped.
        final int fetch = ++fetchCount;
        JsonApi.getJson(getActivity(), apiUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(getActivity(), error);
            }

            @Override
            public void onSuccess(String response) {
                // Dropped when the fragment is detached, since parseResults needs getActivity()
                // and the views, or when a newer fetch has started since this one.
                if (!isAdded() || fetch != fetchCount) return;
                try {
                    JSONObject jsonRes = new JSONObject(response);
                    parseResults(jsonRes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs with every list fetch, whichever tab is shown, so the unassigned label stays
        // current even while the assigned tab is active.
        fetchUnassignedCount();
    }


    /**
     * Requests the unassigned list only to count it: the label becomes the unAssignedStones string
     * plus the array length, e.g. "(3)" for three entries. No rows are built or added to the list,
     * and no fetch token guards this reply.
     */
    private void fetchUnassignedCount() {
        // Encode param safely
        String encodedParam = Uri.encode(userId);

        String apiUrl = String.format(ApiUrls.getAllBidResultDataOfUserUrl, encodedParam, false);

        // Call API
        JsonApi.getJson(getActivity(), apiUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                DialogHelper.showToast(getActivity(), error);
            }

            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                try {
                    JSONObject jResponse = new JSONObject(response);
                    try {
                        // Any status other than 200 shows the server's message instead; a reply
                        // missing status, data or message ends in the inner catch and is only
                        // logged.
                        if (jResponse.getInt("status") == 200) {
                            JSONArray dataArray = jResponse.getJSONArray("data");
                            unAssignedText.setText(
                                    getActivity().getResources().getString(R.string.unAssignedStones)
                                            + "(" + dataArray.length() + ")"
                            );
                        } else {
                            DialogHelper.showToast(getActivity(), jResponse.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Called from the scroll listener. When fewer rows are shown than the last reply reported, it
     * shows the footer, then after a 1 ms delay on the handler raises page and starts a new fetch.
     * Otherwise it only hides the footer.
     */
    private void loadMore() {
        if (results.size() < totalCount) {
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = page + 1;
                    // The new fetch takes a new token, so a reply still pending from the earlier
                    // fetch is ignored. The footer is hidden right after the request starts, not
                    // when its reply arrives.
                    fetchStones();
                    adapter.setItems(results);
                    adapter.setFooterVisible(false);
                }
            }, 1);

        } else {
            adapter.setFooterVisible(false);
        }
    }

    /**
     * Builds a fresh adapter with the current tab flag, empties the shared list and the recycled
     * views, then attaches a vertical LinearLayoutManager and the adapter. Stable ids are switched
     * on before setAdapter, because RecyclerView refuses that change once the adapter has
     * observers.
     */
    private void setupRecycler() {

        adapter = new SearchResultAdapter(getActivity() , isAssigned);

        results.clear();
        bidRecycler.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        bidRecycler.setLayoutManager(linearLayoutManager);
        adapter.setHasStableIds(true);
        adapter.setItems(results);
        bidRecycler.setAdapter(adapter);

        // PaginationListener decides when onLoadMore fires; the up and down hooks are left empty.
        bidRecycler.addOnScrollListener(new PaginationListener() {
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
    }

    /**
     * The Handler binds to the looper of the calling thread, the main thread here since this runs
     * from onViewCreated, so loadMore's posted work runs on the UI thread. userId is read from the
     * session map under "uId".
     */
    private void initSession() {
        handler = new Handler();
        sessionManager = new SessionManager(getActivity());
        HashMap<String, String> user = sessionManager.getUserDetails();
        userId = user.get("uId");
    }

    /**
     * On first show totalCount is 0, so the active tab's label reads "(0)" until the first reply
     * sets it.
     */
    private void updateCountLabel() {
        UiUtils.setActionBarTitle(getActivity(), getResources().getString(R.string.ebidResult));
        if (isAssigned) {
            assignedText.setText(getResources().getString(R.string.assignedStone) + "(" + totalCount + ")");
        } else {
            unAssignedText.setText(getResources().getString(R.string.unAssignedStones) + "(" + totalCount + ")");
        }
    }

    /**
     * On status 200 each element of data becomes one SearchResult appended to results, with the
     * adapter notified after every row; totalCount is set to the array length before any element
     * is read. A JSONException or NumberFormatException stops the loop where it is: rows added
     * before the failing element stay, later ones are skipped.
     */
    private void parseResults(JSONObject jResponse) {
        try {
            // message is read before status is checked, so a reply without a message key ends the
            // parse even on status 200.
            String message = jResponse.getString("message");
            int status = jResponse.getInt("status");
            if (status == 200) {
                JSONArray dataArray = jResponse.getJSONArray("data");
                totalCount = dataArray.length();

                if (dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        SearchResult result = new SearchResult();
                        JSONObject dataObject = dataArray.getJSONObject(i);

                        if (isAssigned) {
                            // Rewritten on every pass with the same count, which equals
                            // totalCount.
                            assignedText.setText(getActivity().getResources().getString(R.string.assignedStone) + "(" + dataArray.length() + ")");
                        } else {
                            unAssignedText.setText(getActivity().getResources().getString(R.string.unAssignedStones) + "(" + dataArray.length() + ")");
                        }

                        bidRecycler.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);

                        // pktMaster here and mapOfOtherDetails below must both be objects; if
                        // either is missing, getJSONObject throws and this row and all after it
                        // are skipped.
                        JSONObject pktObject = dataObject.getJSONObject("pktMaster");
                        // Ids run 1, 2, 3 across the list and only go back to 0 on refresh or a
                        // new view, so a load-more fetch continues the count.
                        result.setId(++nextId);


                        if (dataObject.has("id")) {
                            result.setSearchId(dataObject.getString("id"));
                        } else {
                            result.setSearchId("-");
                        }

                        // A missing or null discount gives "0"; a value of -12.5 gives "-12.50".
                        if (dataObject.has("dispDiscount") && !dataObject.isNull("dispDiscount")) {
                            double number = dataObject.getDouble("dispDiscount");
                            String fmt = decimalFormat.format(number);
                            result.setDisc(fmt);
                        } else {
                            result.setDisc("0");
                        }

                        // cPer, cPpc and cAmt are stored as raw doubles; when absent or null the
                        // row keeps whatever SearchResult starts with.
                        if (dataObject.has("cPer") && !dataObject.isNull("cPer")) {

                            double fPer = dataObject.getDouble("cPer");
                            result.setfPer(fPer);
                        }
                        if (dataObject.has("cPpc") && !dataObject.isNull("cPpc")) {

                            double fRate = dataObject.getDouble("cPpc");
                            result.setfRate(fRate);
                        }
                        if (dataObject.has("cAmt") && !dataObject.isNull("cAmt")) {

                            double fAmt = dataObject.getDouble("cAmt");
                            result.setfAmt(fAmt);
                        }

                        JSONObject otherDetails = dataObject.getJSONObject("mapOfOtherDetails");

                        if (otherDetails.has("displayPPc") && !otherDetails.isNull("displayPPc")) {

                            String carat = otherDetails.getString("displayPPc");
                            // An empty string counts as 0, giving "0.00". Any other non-numeric
                            // text ends the parse in the catch below, as a JSONException does.
                            if (carat.isEmpty()) {
                                carat = "0";
                            }
                            double ct = Double.parseDouble(carat);
                            String fmtct = decimalFormat.format(ct);
                            result.setCarat(fmtct);
                        }

                        if (otherDetails.has("userTerms") && !otherDetails.isNull("userTerms")) {

                            result.setUserTerms(otherDetails.getString("userTerms"));
                        }

                        if (otherDetails.has("userTermsPer") && !otherDetails.isNull("userTermsPer")) {

                            double userTerms = otherDetails.getDouble("userTermsPer");

                            String fmtTerms = decimalFormat.format(userTerms);
                            result.setUserTermsPer(fmtTerms);
                        }

                        if (otherDetails.has("blindDisc") && !otherDetails.isNull("blindDisc")) {

                            double blind = otherDetails.getDouble("blindDisc");
                            // Only a positive value counts as blind: 0 or -1 give "NO", while an
                            // absent or null field leaves the value unset.
                            String blindDisc = (blind > 0) ? "YES" : "NO";
                            result.setBlind(blindDisc);

                        }

                        if (otherDetails.has("enteredDisc") && !otherDetails.isNull("enteredDisc")) {
                            double bidDisc = otherDetails.getDouble("enteredDisc");
                            String fmt = decimalFormat.format(bidDisc);
                            result.setBidDisc(fmt);
                        }

                        if (otherDetails.has("finalAssignPer") && !otherDetails.isNull("finalAssignPer")) {
                            double assign = otherDetails.getDouble("finalAssignPer");
                            String fmt = decimalFormat.format(assign);
                            result.setFAssign(fmt);
                        }

                        if (pktObject.has("id")) {
                            result.setPktMasterId(pktObject.getString("id"));
                        } else {
                            result.setPktMasterId("-");
                        }

                        // The image URL is the fixed base from ApiUrls with the returned shape
                        // image name appended.
                        if (pktObject.has("shapeImage")) {
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl + pktObject.getString("shapeImage"));
                        } else {
                            result.setShapeImageUrl("");
                        }

                        if (pktObject.has("codeOfShape")) {
                            result.setStoneName(pktObject.getString("codeOfShape"));
                        } else {
                            result.setStoneName("");
                        }

                        if (pktObject.has("stoneId")) {
                            result.setStock(pktObject.getString("stoneId"));
                        } else {
                            result.setStock("-");
                        }
                        if (pktObject.has("hasViewRequest") && !pktObject.isNull("hasViewRequest")) {
                            result.setHasViewRequest(pktObject.getBoolean("hasViewRequest"));
                        }
                        if (pktObject.has("serialNo")) {
                            result.setSerialNo(pktObject.getString("serialNo"));
                        } else {
                            result.setSerialNo("-");
                        }

                        if (pktObject.has("codeOfColorForDisplay")) {
                            result.setColor(pktObject.getString("codeOfColorForDisplay"));
                        } else {
                            result.setColor("-");
                        }

                        if (pktObject.has("country")) {
                            result.setLocation(pktObject.getString("country"));
                        } else {
                            result.setLocation("-");
                        }

                        if (pktObject.has("codeOfClarity")) {
                            result.setClarity(pktObject.getString("codeOfClarity"));
                        } else {
                            result.setClarity("*");
                        }

                        if (pktObject.has("codeOfCut")) {
                            result.setCut(pktObject.getString("codeOfCut"));
                        } else {
                            result.setCut("*");
                        }

                        if (pktObject.has("codeOfPolish")) {

                            result.setPolish(pktObject.getString("codeOfPolish"));
                        } else {
                            result.setPolish("");

                        }

                        if (pktObject.has("codeOfSymmentry")) {
                            result.setSymmetry(pktObject.getString("codeOfSymmentry"));
                        } else {
                            result.setSymmetry("");

                        }

                        // Only the key's presence matters, so even a null fColor marks the stone
                        // as fancy colour.
                        if (pktObject.has("fColor")) {

                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);

                        }

                        // The flag ends up true when there is no inscription text (key missing,
                        // null or empty) and false when any text is present.
                        if (pktObject.has("inscription") && !pktObject.isNull("inscription")) {
                            String insecription = pktObject.getString("inscription");
                            if (insecription.isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }
                        } else {
                            result.setInscription(true);
                        }

                        // A missing or null gRap gives "0.0" with one decimal, while a real 0 from
                        // the formatter gives "0.00".
                        String gRap;
                        if (pktObject.has("gRap") && !pktObject.isNull("gRap")) {

                            double num = pktObject.getDouble("gRap");

                            gRap = decimalFormat.format(num);

                        } else {
                            gRap = "0.0";
                        }
                        result.setgRap(gRap);
                        if (pktObject.has("gRapAsRapRate")) {

                            double num = pktObject.getDouble("gRapAsRapRate");

                            String fmt = decimalFormat.format(num);
                            result.setRap(fmt);

                        } else {
                            result.setRap("0");
                        }

                        if (pktObject.has("rapRate")) {

                            double num = pktObject.getDouble("rapRate");

                            String fmt = decimalFormat.format(num);
                            result.setRapRate(fmt);

                        } else {
                            result.setRapRate("0");
                        }

                        if (pktObject.has("totalPrice")) {
                            double num = pktObject.getDouble("totalPrice");

                            String fmt = decimalFormat.format(num);
                            result.setTotal(fmt);

                        } else {
                            result.setTotal("0");
                        }

                        if (pktObject.has("carat")) {
                            double num = pktObject.getDouble("carat");

                            String fmt = decimalFormat.format(num);
                            result.setWeight(fmt);
                        } else {
                            result.setWeight("0");
                        }

                        if (pktObject.has("Shape")) {
                            result.setShapeName(pktObject.getString("Shape"));
                        } else {
                            result.setShapeName("-");
                        }

                        // A missing or null isSold leaves the row's sold flag unset; a true value
                        // also sets anySold.
                        if (pktObject.has("isSold") && !pktObject.isNull("isSold")) {

                            boolean isSold = pktObject.getBoolean("isSold");
                            if (isSold) {
                                anySold = true;
                                result.setSold(true);
                            } else {
                                result.setSold(false);
                            }

                        }



                        boolean phygital = false;
                        if (pktObject.has("isPhygitalActive") && !pktObject.isNull("isPhygitalActive")) {
                            phygital = pktObject.getBoolean("isPhygitalActive");
                        }
                        result.setPhygitalActive(phygital);

                        if (pktObject.has("lab") && !pktObject.isNull("lab")) {
                            result.setLab(pktObject.getString("lab"));
                        } else {
                            result.setLab("-");
                        }

                        if (pktObject.has("certNo") && !pktObject.isNull("certNo")) {
                            result.setReport(pktObject.getString("certNo"));
                        } else {
                            result.setReport("-");
                        }

                        if (pktObject.has("codeOfFluorescence")) {
                            result.setFlorescence(pktObject.getString("codeOfFluorescence"));
                        } else {
                            result.setFlorescence("*");
                        }



                        // Built as length-width*height, each part formatted to two decimals and
                        // left blank when missing or null: 6.5, 6.48 and 4.01 give
                        // "6.50-6.48*4.01"; without width it is "6.50-*4.01"; with none it is
                        // "-*".
                        String measurement = "";

                        if (pktObject.has("length") && !pktObject.isNull("length")) {
                            double num = pktObject.getDouble("length");
                            String fmt = decimalFormat.format(num);
                            measurement = measurement + fmt;

                        }
                        measurement = measurement + "-";
                        if (pktObject.has("width") && !pktObject.isNull("width")) {

                            double num = pktObject.getDouble("width");
                            String fmt = decimalFormat.format(num);
                            measurement = measurement + fmt;
                        }
                        measurement = measurement + "*";

                        if (pktObject.has("height") && !pktObject.isNull("height")) {
                            double num = pktObject.getDouble("height");
                            String fmt = decimalFormat.format(num);
                            measurement = measurement + fmt;
                        }

                        result.setMeasurement(measurement);

                        if (pktObject.has("tablePercentage") && !pktObject.isNull("tablePercentage")) {

                            double num = pktObject.getDouble("tablePercentage");
                            String fmt = decimalFormat.format(num);
                            result.setTablePercentage(fmt);
                        } else {
                            result.setTablePercentage("");

                        }
                        if (pktObject.has("totDepth") && !pktObject.isNull("totDepth")) {

                            double num = pktObject.getDouble("totDepth");

                            String fmt = decimalFormat.format(num);
                            result.setTotDepth(fmt);

                        } else {
                            result.setTotDepth("");
                        }

                        if (pktObject.has("ratio") && !pktObject.isNull("ratio")) {
                            double num = pktObject.getDouble("ratio");

                            String fmt = decimalFormat.format(num);
                            result.setRatio(fmt);


                        } else {
                            result.setRatio("");
                        }

                        if (pktObject.has("saveVideoUrl") && !pktObject.isNull("saveVideoUrl")) {
                            result.setStoneVideo(pktObject.getString("saveVideoUrl"));

                        } else {
                            result.setStoneVideo("");
                        }

                        if (pktObject.has("alternateMp4Url") && !pktObject.isNull("alternateMp4Url")) {
                            result.setAlternateMp4Url(pktObject.getString("alternateMp4Url"));

                        } else {
                            result.setAlternateMp4Url("");
                        }

                        if (pktObject.has("imageUrl") && !pktObject.isNull("imageUrl")) {
                            result.setImageUrl(pktObject.getString("imageUrl"));

                        } else {
                            result.setImageUrl("");
                        }

                        if (pktObject.has("certificateUrl") && !pktObject.isNull("certificateUrl")) {
                            result.setCertificateUrl(pktObject.getString("certificateUrl"));

                        } else {
                            result.setCertificateUrl("");
                        }

                        results.add(result);
                        // Notified per row, so rows already appended stay in the list if a later
                        // element fails.
                        adapter.notifyDataSetChanged();

                    }
                } else {
                    // Only the empty-array case switches to the no-data text; the tab labels are
                    // left as they were.
                    bidRecycler.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // A non-200 status shows the server's message and leaves the list unchanged.
                DialogHelper.showToast(getActivity(), message);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bid_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The locale is applied before any strings are read for the title and the labels.
        DialogHelper.setAppLocale(getActivity());
        initSession();
        dialogHelper = new LoadingIndicator(getActivity());
        initViews(view);
        setListeners();
        // Every new view starts on the assigned tab with counters at zero, whatever tab was shown
        // before.
        isAssigned = true;
        nextId = 0;
        totalCount = 0;
        updateCountLabel();
        // fetchStones only starts the request; setupRecycler, called next, creates the adapter
        // that parseResults notifies.
        fetchStones();
        setupRecycler();
    }

    /**
     * Each tap, even on the tab already shown, sets isAssigned, swaps the underline and reloads
     * through RefreshTask. The existing adapter is switched through setEbidEnabled rather than
     * rebuilt.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.assignLayout) {
            isAssigned = true;
            assignView.setVisibility(View.VISIBLE);
            unAssignedView.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEbidEnabled(isAssigned);
            }
            new RefreshTask().execute();

        } else if (id == R.id.unAssignedLayout) {
            isAssigned = false;
            assignView.setVisibility(View.GONE);
            unAssignedView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEbidEnabled(isAssigned);
            }
            new RefreshTask().execute();
        }
    }

    /**
     * The title and the active label are read again from the resources so they follow a changed
     * configuration such as locale; the count shown is the stored totalCount.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.ebidResult));
        if (isAssigned) {
            assignedText.setText(getActivity().getResources().getString(R.string.assignedStone) + "(" + totalCount + ")");
        } else {
            unAssignedText.setText(getActivity().getResources().getString(R.string.unAssignedStones) + "(" + totalCount + ")");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a progress dialog, waits 600 ms on a worker thread, then, if the fragment is still
     * attached, clears the list and refetches on the UI thread. The dialog is dismissed once the
     * fetch has been started, not when its response arrives.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // getActivity() is read on the worker thread after the sleep; if the fragment has been
            // detached by then, nothing is reset or fetched.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity == null) return null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the UI thread. The list is emptied and the counters reset before
                        // fetchStones, so the new reply fills an empty list and numbers its rows
                        // from 1.
                        bidRecycler.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        pageOffset = 0;
                        page = 0;
                        nextId = 0;
                        totalCount = 0;
                        results.clear();
                        bidRecycler.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                        totalCount = 0;
                        page = 0;
                        pageOffset = 0;
                        fetchStones();

                        // Halts any scroll still running over the emptied list before another
                        // pagination listener is attached.
                        bidRecycler.stopScroll();
                        bidRecycler.addOnScrollListener(new PaginationListener() {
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
                    } catch (Exception e) {
                        // Any exception in this block is printed and dropped; onPostExecute still
                        // dismisses the progress dialog.
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
    }
}
