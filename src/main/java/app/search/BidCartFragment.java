/*
 * Holds the state and server actions for a list of stones shown in a RecyclerView, which can act
 * as a bid, hold, cart or confirm list. User actions go through a non-cancellable confirmation
 * dialog first, then through a JsonApi call. Every call expects a JSON reply with "status" and
 * "message". A status of 200 either rebuilds the adapter and resets the totals, or runs ResetTask,
 * and every other reply is shown as a toast. The fragment keeps its shared state in fields: the
 * result lists, the paging counters, the filter body reused for each page request, the static
 * bid-terms list and the price totals that feed the offer dialog.
 */
package app.search;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.action.TimeSelectionDialog;
import app.adapter.ViewRequestAdapter;
import app.config.ApiUrls;
import app.dialog.PopupDialog;
import app.model.SearchType;
import app.network.ResponseCallback;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.Logger;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are package-visible or public, so other classes in the package can read and change
 * them. The calculation fields keep their values between calls until resetCalculations runs.
 */
public class BidCartFragment extends Fragment implements View.OnClickListener {

    public boolean isSelectAll = false;
    public boolean isSorted = false;
    public boolean isFiltered = false;
    public boolean isGridView = false;
    /**
     * Read by loadPage to choose the first format argument of the search URL. It starts as true.
     */
    public boolean isActiveOnly = true;
    /**
     * Set to true by loadPage when a page's response can't be parsed as JSON, so that page marks
     * the end of the list.
     */
    public boolean isLastPage = false;
    public boolean isExporting = false;
    /**
     * Static, so every instance of this fragment and any other class share the same list.
     * loadBidTerms clears it and fills it again on each call.
     */
    public static List<BidTermsData> bidTerms2 = new ArrayList<>();
    ImageView imageIcon;
    /**
     * Filled from the "viewReq" key of the delivery-options reply and passed on to
     * TimeSelectionDialog. If a later reply lacks the key, it keeps the value from the earlier
     * one.
     */
    String viewRequest = "";
    int heldCount = 0;
    /**
     * Starts at the first entry of durationOptions.
     */
    String selectedDurationHour = "30 minutes";
    RecyclerView recyclerView;
    TextView emptyView;
    ShimmerFrameLayout shimmerLayout;

    long downloadId;
    DownloadManager downloadManager;
    ArrayList<Long> downloadIds = new ArrayList<>();

    View loadingView;
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    List<DiscRange> discountRanges = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    public boolean isLoading = false;
    public boolean isBidList = false;
    public boolean isHoldList = false;
    public boolean isCartList = false;
    public boolean isConfirmList = false;
    public boolean isEbid = false;
    public boolean isTwin = false;
    public boolean isNewArrival = false;
    public boolean isRevised = false;


    /**
     * The list the adapter rows index into. endHoldReceiver reads it by the position sent in the
     * broadcast.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    List<SearchResult> deliveryResults = new ArrayList<>();

    /**
     * Reused as the POST body for every page request. loadPage writes "userId" into it on each
     * call, so the body also carries any filter keys put there before.
     */
    JSONObject filterParams = new JSONObject();

    /**
     * currentPage and pageSize go into the search URL. The default page size is 50 rows.
     */
    int currentPage = 0;
    int pageSize = 50;
    int totalElements = 0;
    int selectedCount = 0;

    static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    public boolean isFirstLoad = true;


    Handler handler;

    int resultIdCounter = 0;


    double averageDiscount = 0.0;
    double totalPrice = 0.0;
    double maxPrice = 0.0;
    double minPrice = 0.0;

    double bidRate = 0.0;
    double bidAmount = 0.0;

    double averageRatePerCarat = 0.0;
    /**
     * The "#.##" pattern prints at most two decimals and drops trailing zeros: 1.5 becomes "1.5"
     * and 2.0 becomes "2". The "0.00" pattern below always prints two decimals, so 2 becomes
     * "2.00".
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat percentFormat = new DecimalFormat("#.##");


    ImageView lockIcon;

    TextView codeText, dateText, bidText, minBidText;
    TextView dueLabel, dueView;
    TextView currentCountText;
    TextView amountView;
    TextView finalPayableLabelText;
    TextView discountPercentText;
    TextView commonFeePercentText;
    TextView remainingLabel;
    TextView additionalDiscountText;
    TextView discountText2;
    TextView holdLabel, twinLabel, ebidLabel, newArrivalLabel, revisedLabel;
    TextView profitView;
    TextView totalCaratText, totalAmountText, averageDiscountText, selectedCountText;
    ImageView editIcon, holdButton, deleteIcon;
    LinearLayout holdLayout;
    LinearLayout summaryLayout, bidLayout;
    RelativeLayout bottomBar;
    double balanceAmount = 0.0;


    TextView countView, netView;
    LinearLayout cartLayout;
    LinearLayout addToCartLayout;
    LinearLayout filterLayout;
    ImageView addIcon;

    CheckBox selectAllCheckBox;
    int itemCount = 0;
    TextView actionButton;
    View currentLayout;

    String discountText = "";
    TextView clearButton;
    SessionManager session;
    String userId = "";


    PopupDialog bidAdapter;
    PopupDialog cartAdapter;
    PopupDialog activeTask;


    ViewRequestAdapter adapter;

    HorizontalScrollView badgeScroll;
    /**
     * Holds the type names of the bid terms whose bid-screen flag is set. loadBidTerms keeps only
     * one copy of each name, in the order it first appears.
     */
    List<String> bidTypeNames = new ArrayList<String>();

    double profit = 0.0;
    View headerView;


    /**
     * Running price figures. confirmStone passes bidRate, bidAmount, netAmount and netDiscount to
     * OfferDialogFragment when the server reports that the offer was not accepted.
     */
    double makingCharge = 0.0, shippingCost = 0.0, amount = 0.0;

    double totalCarat = 0.0;
    double totalRapAmount = 0.0;
    double netAmount = 0.0;
    double netDiscount = 0.0;
    double averageRap = 0.0;
    double discountAmount = 0.0;
    double volumeDiscountValue = 0.0;
    double additionalDiscount = 0.0;
    double commonFee = 0.0;
    double finalAmount = 0.0;
    double payableAmount = 0.0;
    double averagePricePerCarat = 0.0;
    double totalDiscount = 0.0;


    ImageView deleteIcon2;
    ImageView cartIcon2;
    ImageView checkIcon;
    ImageView editButton;
    ImageView addIcon2;
    ImageView certIcon;

    ImageView cartIcon;


    /**
     * Static, so one menu item reference is shared by every instance of this class.
     */
    static MenuItem optionsMenuItem;

    BidTermsData bidTerms;

    /**
     * Handles a broadcast to end the short hold on one row. It reads "itemPosition", using 0 when
     * the extra is absent, and looks that row up in searchResults only when the list is not empty.
     * Without a network connection it shows the connection-off toast and opens no dialog.
     */
    public BroadcastReceiver endHoldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                int position = intent.getIntExtra("itemPosition", 0);
                if (searchResults.size() > 0) {
                    String searchId = searchResults.get(position).getSearchId();
                    showEndAlvoRioDialog(searchId);
                }
            } else {
                DialogHelper.showToast(getActivity(), getString(R.string.connection_off));
            }
        }
    };

    /**
     * Passes the row position and its checked state from the broadcast to onItemCheckedChanged. A
     * missing "itemCheckedOrNot" extra counts as unchecked.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            onItemCheckedChanged(position, checked);
        }
    };

    /**
     * Posts the given body to the update-stone endpoint. A 200 reply toasts the server message and
     * rebuilds every row. The success toast uses getContext(), while the failure toast uses the
     * context passed in.
     */
    private void updateStoneAndRefresh(Context context, JSONObject body) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.UPDATE_STONE, body, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getInt and getString throw JSONException if "status" or "message" is
                    // missing. The catch below only prints the stack trace, so the user sees no
                    // message in that case.
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(getContext(), message);
                        // Refresh UI
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                        resetCalculations();
                    } else {
                        ToastUtils.showToast(context, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(getContext(), error);

            }

        });
    }


    /**
     * Asks the user to confirm a short hold on the given stone. The dialog can't be dismissed by
     * back or by an outside tap, so the user must press one of the buttons. Confirm calls
     * submitData only when the stone is not null, and cancel just closes the dialog.
     */
    private void showAlvoRioDialog(final JSONObject stone) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.alvoRio)
                )
        );

        alertDialogBuilder.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantConfirmAlvoRioStone)
                )
        );

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(
                getActivity().getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // invoke API here
                        if (stone != null) {
                            submitData(stone);
                        }
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton is called after show(), when the dialog's buttons exist, so that both buttons
        // use the app's default font.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Posts the stone to the confirm endpoint. On a 200 reply, a "data" value of false opens
     * OfferDialogFragment with the current bid and net figures and resets the totals. A "data"
     * value of true, or a "data" that is missing or null, opens StoneListFragment in ConfirmStone
     * mode with the argument "confirmed_stone" set to "true".
     */
    private void confirmStone(JSONObject object) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.CONFIRM_STONE, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        DialogHelper.showToast(getActivity(), message);
                        if (jsonResponse.has("data") && !jsonResponse.isNull("data")) {
                            // getBoolean throws JSONException when "data" is neither a boolean nor
                            // a "true"/"false" string. The catch below then shows "Json Error"
                            // followed by the exception message.
                            if (!jsonResponse.getBoolean("data")) {
                                OfferDialogFragment offerDialogFragment = new OfferDialogFragment(bidRate, bidAmount, netAmount, netDiscount);
                                offerDialogFragment.show(getParentFragmentManager(), offerDialogFragment.getTag());
                                resetCalculations();
                            } else {
                                StoneListFragment newFragment = new StoneListFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                bundle.putString("confirmed_stone", "true");
                                newFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).openFragment(newFragment, StoneListFragment.class.getName(), true);
                            }
                        } else {
                            StoneListFragment newFragment = new StoneListFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            newFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).openFragment(newFragment, StoneListFragment.class.getName(), true);
                        }
                    } else {
                        DialogHelper.showToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), "Json Error" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Confirms ending every short hold described by the request. The positive button starts
     * endAllAlvoRio and then closes the dialog itself, and the network call goes on after the
     * dialog is gone.
     */
    private void showEndAlvoRioAllDialog(final JSONObject request) {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());

        alertDialogBuilder2.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.endAlvoRioTitleAll)
                )
        );

        alertDialogBuilder2.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantEndStoneAll)
                )
        );

        alertDialogBuilder2.setCancelable(false);

        alertDialogBuilder2.setPositiveButton(
                getActivity().getResources().getString(R.string.end),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        endAllAlvoRio(request);
                        dialog.cancel();
                    }
                }
        );

        alertDialogBuilder2.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog2 = alertDialogBuilder2.create();
        alertDialog2.show();

        alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog2.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Confirms ending the short hold on one stone, identified by its search id. The positive
     * button calls endAlvoRio(id) and leaves closing the dialog to the framework.
     */
    private void showEndAlvoRioDialog(final String id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.endAlvoRioTitle)
                )
        );

        alertDialogBuilder.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantEndStone)
                )
        );

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(
                getActivity().getResources().getString(R.string.end),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        endAlvoRio(id);
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Confirms deleting the given stones. On confirm, the ids are wrapped as
     * {"listOfJsonObject":[{"id":id1},{"id":id2}]} and sent to deleteStones. An empty id list
     * sends an empty array, and a JSON error only prints a stack trace, so no request is sent.
     */
    private void showDeleteDialog(final ArrayList<String> ids) {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());

        alertDialogBuilder2.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.confirmDeleteTitle)
                )
        );

        alertDialogBuilder2.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantDeleteStone)
                )
        );

        alertDialogBuilder2.setCancelable(false);

        alertDialogBuilder2.setPositiveButton(
                getActivity().getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            JSONArray idArray = new JSONArray();
                            for (int j = 0; j < ids.size(); j++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", ids.get(j));
                                idArray.put(jsonObject);
                            }
                            JSONObject response = new JSONObject();
                            response.put("listOfJsonObject", idArray);
                            deleteStones(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        alertDialogBuilder2.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog2 = alertDialogBuilder2.create();
        alertDialog2.show();

        alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog2.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Confirms adding a stone to the cart. submitStoneRequest runs only when the stone object is
     * non-null and has at least one key, since length() counts the object's keys.
     */
    private void showAddCartDialog(final JSONObject stone) {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());

        alertDialogBuilder2.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.confirmAddCart)
                )
        );

        alertDialogBuilder2.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantAddStoneCart)
                )
        );

        alertDialogBuilder2.setCancelable(false);

        alertDialogBuilder2.setPositiveButton(
                getActivity().getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // invoke API here
                        if (stone != null && stone.length() > 0) {
                            submitStoneRequest(stone);
                        }
                    }
                }
        );

        alertDialogBuilder2.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog2 = alertDialogBuilder2.create();
        alertDialog2.show();

        alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog2.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Posts the list of ids to delete. Both outcomes toast the server message, and only a 200
     * reply runs ResetTask to reload the list. Any exception, including a missing key, is caught
     * and only printed.
     */
    private void deleteStones(JSONObject object) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.DELETE_STONES, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        DialogHelper.showToast(getActivity(), message);
                        new ResetTask().execute();
                    } else {
                        DialogHelper.showToast(getActivity(), message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Posts the end-all request. The server message is always shown, whatever the status, and only
     * a 200 reply runs ResetTask.
     */
    private void endAllAlvoRio(JSONObject object) {

        String url = ApiUrls.END_ALL_SHORT_HOLD;

        JsonApi.postJsonChecked(getActivity(), url, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    DialogHelper.showToast(getActivity(), message);

                    if (status == 200) {
                        new ResetTask().execute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Sends a PUT with an empty JSON body. The stone id is concatenated straight onto the
     * END_SHORT_HOLD path, so the constant must already end in whatever separator the endpoint
     * expects.
     */
    private void endAlvoRio(String id) {
        String url3 = ApiUrls.END_SHORT_HOLD + id;
        JSONObject object = new JSONObject();

        JsonApi.putJson(getActivity(), url3, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    ToastUtils.showToast(getActivity(), message);

                    if (status == 200) {
                        new ResetTask().execute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Reloads the bid terms. Both lists are cleared before the request starts, so they stay empty
     * until the reply arrives and stay empty if the call fails. The fourth argument is false here,
     * where most other calls in this class pass true.
     */
    private void loadBidTerms() {


        bidTerms2.clear();
        bidTypeNames.clear();

        String url = ApiUrls.BID_TERMS;

        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                // The anonymous TypeToken subclass keeps the generic type
                // BaseModelAPIResponse<BidTermsData>, so Gson builds BidTermsData elements instead
                // of generic maps.
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();

                BaseModelAPIResponse<BidTermsData> result = new GsonBuilder().create().fromJson(response, type);


                if (result.getData() != null && result.getData().size() > 0) {
                    for (int i = 0; i < result.getData().size(); i++) {
                        // Only terms flagged for the bid screen are kept. Each kept term adds one
                        // entry to bidTerms2 and its type name to bidTypeNames.
                        if (result.getData().get(i).getWebIsBidScr()) {
                            bidTerms2.add(result.getData().get(i));
                            bidTypeNames.add(result.getData().get(i).getWebTYPENAME());
                        }

                    }

                    // A LinkedHashSet removes duplicate names but keeps the order in which they
                    // first appeared, so ["A","B","A"] becomes ["A","B"]. bidTerms2 itself is not
                    // deduplicated, so it can still hold several terms of the same type.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(bidTypeNames);
                    bidTypeNames.clear(); // Clear the existing list
                    bidTypeNames.addAll(hashSet);

                }
            }

            @Override
            public void onError(String error) {
                Logger.log("TAG", "getTermsBid onError: " + error);
                ToastUtils.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Requests one page of results and passes the parsed reply to parseSearchResponse. The
     * isFirstLoad argument is forwarded as the fourth JsonApi argument. It hides the shimmer
     * placeholder before sending the request.
     */
    private void loadPage(final int page, boolean isFirstLoad) {
        try {

            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.o();

            // SEARCH_PAGE_FORMAT takes a boolean, the page number and the page size. When
            // isActiveOnly is true the boolean is false, and when it is false the boolean is true.
            // For example, page 2 with the default size fills the format with (false, 2, 50).
            String urlTemplate = isActiveOnly
                    ? String.format(ApiUrls.SEARCH_PAGE_FORMAT, false, page, pageSize)
                    : String.format(ApiUrls.SEARCH_PAGE_FORMAT, true, page, pageSize);

            // Writing userId into the shared filterParams on each call makes sure every page
            // request carries the current user, even after other code has changed the filter body.
            filterParams.put("userId", userId);

            JsonApi.postJsonChecked(getActivity(), urlTemplate, filterParams, isFirstLoad, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        parseSearchResponse(jsonObject);
                    } catch (JSONException e) {
                        // If the reply is not valid JSON, no rows are added and isLastPage is set.
                        // A JSONException thrown inside parseSearchResponse ends up here as well.
                        e.printStackTrace();
                        isLastPage = true;
                    }


                }

                @Override
                public void onError(String error) {
                    DialogHelper.showToast(getActivity(), error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the delivery slots with a GET that sends an empty JSON object. The object argument
     * is not sent with the request. It is passed on to TimeSelectionDialog together with the slots
     * the server returns.
     */
    private void loadDeliveryOptions(JSONObject object) {

        JsonApi.getJson(getActivity(), ApiUrls.DELIVERY_OPTIONS, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        JSONObject jsonObject = jsonResponse.getJSONObject("data");

                        // A slot that is missing or JSON null becomes an empty string. The dialog
                        // therefore always receives three non-null strings.
                        String sameDay = jsonObject.has("sameDay") && !jsonObject.isNull("sameDay") ? jsonObject.getString("sameDay") : "";

                        String nextDay = jsonObject.has("nextDay") && !jsonObject.isNull("nextDay") ? jsonObject.getString("nextDay") : "";

                        String upcoming = jsonObject.has("upcoming") && !jsonObject.isNull("upcoming") ? jsonObject.getString("upcoming") : "";

                        if (jsonObject.has("viewReq") && !jsonObject.isNull("viewReq")) {
                            viewRequest = jsonObject.getString("viewReq");

                        }

                        // The dialog's last argument is "Ebid" for e-bid lists and an empty string
                        // otherwise. Apart from that, both branches build the same dialog.
                        if (isEbid) {
                            TimeSelectionDialog sheet = new TimeSelectionDialog(sameDay, nextDay, upcoming, object, viewRequest, "Ebid");
                            // Showing the sheet needs the activity's support fragment manager, so
                            // the host must be an AppCompatActivity.
                            sheet.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), sheet.getTag());

                        } else {
                            TimeSelectionDialog sheet = new TimeSelectionDialog(sameDay, nextDay, upcoming, object, viewRequest, "");
                            sheet.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), sheet.getTag());

                        }


                    } else {
                        // A non-200 reply shows the generic try-again text instead of the server's
                        // message.
                        DialogHelper.showToast(getActivity(), getActivity().getResources().getString(R.string.tryAgain));

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), "Json Error" + e.getMessage());

                }

            }

            @Override
            public void onError(String error) {

            }

        });

    }

}
