package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import app.adapter.StoneSearchAdapter;
import app.config.ApiUrls;
import app.model.SearchType;
import app.network.ResponseCallback;
import app.util.JsonApi;
import app.util.Logger;
import app.util.ToastUtils;

public class NewArrivalsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG;
    RelativeLayout rootLayout;
    StoneSearchAdapter adapter;
    LinearLayout emptyLayout3;
    private LinearLayout bottomLayout2;
    private ImageView lockTermIcon, checkIcon2, editTermIcon;
    CheckBox selectAllCheckBox;
    MenuItem filterMenuItem;
    MenuItem confirmMenuItem;
    Handler handler;
    public SearchType imageLoader;
    TextView avgRateText;

    String userId;
    String customerName;
    String confirmedStone;
    /**
     * pageNumber is the last page requested, page is the total result count compared against in
     * loadMore, and pageSize is the number of rows asked for per request.
     */
    int pageNumber = 0, pageSize = 50, page = 0;
    double minPrice = 0.0, maxPrice = 0.0;
    String searchText = "";
    String selectedDay = "All";
    boolean isLoaded = false;
    boolean hasColorFilter = false;
    List<SearchResult> searchResults = new ArrayList<SearchResult>();
    List<Discount> discounts = new ArrayList<>();
    JSONObject requestParams = new JSONObject();
    private boolean firstLoad = true;
    private double balance = 0.0;
    private int pageIndex = 0, heldCount = 0;
    private BidTermsData bidTerms;
    public static List<BidTermsData> bidTerms2;
    private List<String> selectedIds = new ArrayList<>();
    private double caratTotal = 0.0, discount = 0.0;
    private static Context appContext;
    /**
     * These values hold the most recent WVD estimate from loadWvdDetails and are zeroed at the
     * start of each call.
     */
    double deductWvdPer = 0, finalDiscount = 0, finalRatio = 0, discountValue = 0, additionalWvd = 0, priceValue = 0, adjustedCarats = 0;
    Boolean allSelected = false;
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private void showSummaryDialog(JSONObject data) {
        JSONObject requestParams = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, requestParams, true, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        JSONObject child = response.getJSONObject("data");
                        String sameDay = "", nextDay = "", upcoming = "";

                        if (child.has("sameDay") && !child.isNull("sameDay")) {
                            sameDay = child.getString("sameDay");
                        }
                        if (child.has("nextDay") && !child.isNull("nextDay")) {
                            nextDay = child.getString("nextDay");
                        }
                        if (child.has("upcoming") && !child.isNull("upcoming")) {
                            upcoming = child.getString("upcoming");
                        }
                        if (child.has("viewReq") && !child.isNull("viewReq")) {
                            // viewReq overwrites the fragment's searchText field, and that new
                            // value is passed to the time-selection dialog.
                            searchText = child.getString("viewReq");
                        }

                        TimeSelectionDialog d = new TimeSelectionDialog(sameDay, nextDay, upcoming, data, searchText, "");
                        // appContext must be an AppCompatActivity for the cast to succeed.
                        // Otherwise a ClassCastException is thrown when showing the dialog.
                        d.show(((AppCompatActivity) appContext).getSupportFragmentManager(), d.getTag());
                    } else {
                        ToastUtils.show(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void loadBidTerms() {
        // bidTerms2 is static and is cleared without a null check, so it must be created before
        // the first call. Clearing both lists here keeps results from an earlier load from mixing
        // with the new reply.
        bidTerms2.clear();
        selectedIds.clear();
        JSONObject object = new JSONObject();
        String url = ApiUrls.getTermsUrl;
        JsonApi.getJson(getActivity(), url, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Logger.error(TAG, "getTermsBid onError: " + message);
                ToastUtils.show(appContext, message);
            }

            @Override
            public void onSuccess(String body) {
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                // If the body is not valid JSON, Gson throws here. No catch wraps this call, so
                // the exception leaves the callback.
                BaseModelAPIResponse<BidTermsData> response = new GsonBuilder().create().fromJson(body, type);
                if (response.getData() != null && response.getData().size() > 0) {
                    for (int i = 0; i < response.getData().size(); i++) {
                        // Only terms whose web bid-screen flag is set are kept. bidTerms2 and
                        // selectedIds are filled together, so before deduplication they have the
                        // same length.
                        if (response.getData().get(i).getWebIsBidScr()) {
                            bidTerms2.add(response.getData().get(i));
                            selectedIds.add(response.getData().get(i).getWebTYPENAME());
                        }
                    }
                    // Drop duplicate type names while keeping their order
                    Set<String> uniqueList = new LinkedHashSet<>(selectedIds);
                    selectedIds.clear();
                    selectedIds.addAll(uniqueList);
                }
            }
        });
    }

    /**
     * All WVD values are reset to 0 before the request. A field missing or null in the reply
     * therefore stays 0 and does not carry over from the previous estimate.
     */
    private void loadWvdDetails(double amount) {
        deductWvdPer = 0;
        finalDiscount = 0;
        finalRatio = 0;
        discountValue = 0;
        // loadSaleTerms runs loadBidTerms right after its request is issued, so both responses can
        // arrive in either order. The bid-terms dialog check there therefore sees whatever
        // bidTerms2 and selectedIds hold at that moment.
        additionalWvd = 0;
        priceValue = 0;
        JSONObject requestParams = new JSONObject();
        // The user id and amount are put into the URL format string in that order. The format's
        // placeholders must match a string followed by a double.
        String url = String.format(ApiUrls.getEstimationWvdUrl, userId, amount);
        JsonApi.getJson(getActivity(), url, requestParams, false, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    if (status == 200) {
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("WVD_PER") && !data.isNull("WVD_PER")) {
                                finalDiscount = data.getDouble("WVD_PER");
                            }
                            if (data.has("WVD_AMOUNT") && !data.isNull("WVD_AMOUNT")) {
                                finalRatio = data.getDouble("WVD_AMOUNT");
                            }

                            if (data.has("REMAINING_AMT") && !data.isNull("REMAINING_AMT")) {
                                discountValue = data.getDouble("REMAINING_AMT");
                            }
                            if (data.has("REMAINING_PER") && !data.isNull("REMAINING_PER")) {
                                additionalWvd = data.getDouble("REMAINING_PER");
                            }

                            if (data.has("DEDUCT_WVD_PER") && !data.isNull("DEDUCT_WVD_PER")) {
                                deductWvdPer = data.getDouble("DEDUCT_WVD_PER");
                            }
                            if (data.has("TOTAL_CONFIRM_AMOUNT") && !data.isNull("TOTAL_CONFIRM_AMOUNT")) {
                                priceValue = data.getDouble("TOTAL_CONFIRM_AMOUNT");
                            }

                            // applyDiscount runs only when the reply has status 200 and a data
                            // object. On any other reply, or on error, the values stay zeroed from
                            // the reset above.
                            applyDiscount(deductWvdPer);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The pageNumber parameter shadows the field of the same name, so the field is not changed
     * here. Results are handled in parseSearchResponse.
     */
    private void loadPage(int pageNumber, JSONObject requestParams, boolean inProgress) {
        // The page number, page size and selected day are put into the URL format string in that
        // order.
        String url = String.format(ApiUrls.getNewArrivalsPageUrl, pageNumber, pageSize, selectedDay);

        JsonApi.postJsonChecked(getActivity(), url, requestParams, inProgress, new ResponseCallback() {

            @Override
            public void onError(String message) {
                ToastUtils.show(appContext, message);
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject data = new JSONObject(body);
                    parseSearchResponse(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(appContext, e.getMessage());
                }
            }
        });
    }


    private void submitSelection() {
        // The user id is appended directly to the URL. heldCount and pageIndex are updated from
        // the reply before the selected stones are checked.
        String url = ApiUrls.getShUsedCntUrl + userId;
        JSONObject requestParams = new JSONObject();
        JsonApi.getJson(getActivity(), url, requestParams, true, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    if (status == 200) {
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("used") && !data.isNull("used")) {
                                heldCount = data.getInt("used");
                            }
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                pageIndex = data.getInt("userLimit");
                            }
                        }

                        // The hold request is built only when at least one stone is selected.
                        // Otherwise a snackbar asks the user to select one.
                        if (discounts.size() > 0) {
                            JSONObject requestParams = new JSONObject();
                            try {
                                requestParams.put("userId", userId);
                                JSONArray jsonArray = new JSONArray();
                                boolean isInLab = false;
                                for (int i = 0; i < discounts.size(); i++) {
                                    // If any one selected stone is in the lab, the lab alert is
                                    // shown instead of the hold-duration dialog.
                                    if (discounts.get(i).isInLab())
                                        isInLab = true;

                                    JSONObject object = new JSONObject();
                                    object.put("pktMasterId", discounts.get(i).getPktMasterId());
                                    jsonArray.put(object);
                                }

                                // The list key is added only when there are entries. With
                                // discounts non-empty there is always at least one.
                                if (jsonArray.length() > 0)
                                    requestParams.put("listOfJsonObject", jsonArray);


                                if (isInLab) {
                                    showLabAlertDialog("addToAlvoRio", requestParams, new ArrayList<>());
                                } else {
                                    showHoldDurationDialog(requestParams);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void loadSaleTerms() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JSONObject requestParams = new JSONObject();
        JsonApi.getJson(getActivity(), url, requestParams, false, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int status = response.getInt("status");
                    if (status == 200) {
                        bidTerms = new BidTermsData();
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");

                            if (data.has("is_CHARGE") && !data.isNull("is_CHARGE")) {
                                boolean is_CHARGE = data.getBoolean("is_CHARGE");
                                bidTerms.setIsCHARGE(is_CHARGE);
                            }

                            if (data.has("sale_TYPE") && !data.isNull("sale_TYPE")) {
                                String sale_TYPE = data.getString("sale_TYPE");
                                bidTerms.setSaleTYPE(sale_TYPE);
                            }

                            if (data.has("sale_TYPE_CODE") && !data.isNull("sale_TYPE_CODE")) {
                                String sale_TYPE_CODE = data.getString("sale_TYPE_CODE");
                                bidTerms.setSaleTYPECODE(sale_TYPE_CODE);
                            }

                            if (data.has("sale_TYPE_VALUE") && !data.isNull("sale_TYPE_VALUE")) {
                                String sale_TYPE_VALUE = data.getString("sale_TYPE_VALUE");
                                bidTerms.setSaleTYPEVALUE(sale_TYPE_VALUE);
                            }


                            if (data.has("webIsConfirmScr") && !data.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = data.getBoolean("webIsConfirmScr");
                                bidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }
                            if (data.has("webIsBidScr") && !data.isNull("webIsBidScr")) {
                                boolean webIsBidScr = data.getBoolean("webIsBidScr");
                                bidTerms.setWebIsBidScr(webIsBidScr);
                            }

                            if (data.has("web_TYPE_DAYS") && !data.isNull("web_TYPE_DAYS")) {
                                String web_TYPE_DAYS = data.getString("web_TYPE_DAYS");
                                bidTerms.setWebTYPEDAYS(web_TYPE_DAYS);
                            }

                            if (data.has("web_TYPE_NAME") && !data.isNull("web_TYPE_NAME")) {
                                String web_TYPE_NAME = data.getString("web_TYPE_NAME");
                                bidTerms.setWebTYPENAME(web_TYPE_NAME);
                            }

                            // When isLock is missing or null, the term is shown as unlocked: the
                            // lock icon is hidden and the check icon is shown.
                            if (data.has("isLock") && !data.isNull("isLock")) {
                                boolean isLock = data.getBoolean("isLock");
                                if (isLock) {
                                    lockTermIcon.setVisibility(View.VISIBLE);
                                    checkIcon2.setVisibility(View.GONE);
                                } else {
                                    lockTermIcon.setVisibility(View.GONE);
                                    checkIcon2.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockTermIcon.setVisibility(View.GONE);
                                checkIcon2.setVisibility(View.VISIBLE);

                            }
                        }
                    }

                    // bidTerms is assigned only when status is 200, so the terms dialog can open
                    // only after a non-200 reply. Even then it needs loadBidTerms to have already
                    // filled both lists.
                    if (bidTerms == null && bidTerms2.size() > 0 && selectedIds.size() > 0) {
                        showTermsDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        loadBidTerms();
    }

    private void loadMore() {
        // More rows are requested only while fewer results are loaded than the total in page.
        // Otherwise the loading footer is just removed.
        if (searchResults.size() < page) {
            adapter.setLoading(true);
            adapter.notifyDataChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field is incremented before use, so the first load-more asks for page 1
                    // after the initial page 0.
                    int pageNumber = ++NewArrivalsFragment.this.pageNumber;
                    // The next page is requested only when imageLoader is set, but the adapter is
                    // refreshed and loading turned off either way.
                    if (imageLoader != null)
                        loadPage(pageNumber, requestParams, true);

                    // This runs right after the asynchronous request starts, so the adapter gets
                    // the list as it is before the new page arrives.
                    adapter.setItems(searchResults);
                    adapter.setLoading(false);
                }
            }, 1);
        } else {
            //Remove loadingFooter list item
            adapter.setLoading(false);
        }
    }

    private void showDayFilter() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(getString(R.string.select_day));
        dialog.addAction("All", "all");
        dialog.addAction(getString(R.string.today), "today");
        dialog.addAction(getString(R.string.yesterday), "yesterday");
        dialog.addAction(getString(R.string.last_3days), "last3days");
        dialog.addAction(getString(R.string.last_week), "lastweek");
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem action, int position) {
                // The chosen action's value, such as "today" or "lastweek", replaces selectedDay
                // and becomes the day part of the next page URL.
                selectedDay = action.value.toString();
                resetSummary();
                // Changing the day filter restarts at page 0 with the current request parameters.
                loadPage(0, requestParams, true);
                setupStoneList();
            }
        });
        dialog.show();
    }

}
