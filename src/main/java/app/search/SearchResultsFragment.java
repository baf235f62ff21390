/*
 * Shows a paged list of stone search results and reacts to app-wide broadcasts for row selection,
 * filtering, single-stone add-to-cart and finished downloads. The constructor stores the search
 * request and host views, and also records the search type in a static field shared by every
 * instance. Network calls go through JsonApi with a ResponseCallback; success handlers parse the
 * JSON envelope, check for a status of 200, and then update fields or show toasts. Pages come from
 * loadPage, which fills the URL from startPosition and pageSize and passes the parsed reply to
 * handleResponse. Cart and short-hold posts are each sent only after the user confirms in a
 * dialog.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;

import app.action.TimeSelectionDialog;
import app.adapter.StoneListAdapter;
import app.config.ApiUrls;
import app.dialog.PopupDialog;
import app.model.SearchType;
import app.network.ResponseCallback;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.session.SessionManager;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.util.LoadingIndicator;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in instance fields that the receivers and callbacks below read and write, so
 * these handlers share one mutable view of the current search, selection and totals.
 */
public class SearchResultsFragment extends Fragment implements View.OnClickListener {
    /**
     * These view references are static, so they are shared by every instance of this fragment and
     * outlive any single fragment's view.
     */
    private static ImageView cartIcon;
    private static ImageView addToCartIcon;
    private static ImageView emptyImage;
    private static ImageView errorImage;
    private static ImageView confirmAddButton;
    private static ImageView confirmWishlistButton;
    private static ImageView addButton;
    private static ImageView lockIconCommon;
    private static ImageView holdIcon;
    private static ImageView bidIcon;
    private static View divider;
    /**
     * Overwritten by each constructor call, so it always holds the search type of the most
     * recently constructed fragment.
     */
    public static SearchType lastSearchMode;
    /**
     * Static and read by the receivers, dialogs and toasts below. It must be set before any of
     * them run, or they fail with a null reference.
     */
    private static Context appContext;
    private static LinearLayout selectionBar;
    private static LinearLayout actionBar;
    /**
     * Five fixed labels. The default of bidDurationLabel matches the first entry.
     */
    private static final String[] durationLabels = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    /**
     * Public and static, so other classes can read or set it. filterReceiver resets it to false
     * whenever a filter arrives.
     */
    public static boolean filterActive = false;
    /**
     * Static and cleared then refilled by loadBidTerms, so every instance sees the most recently
     * loaded bid terms.
     */
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    TextView dateText;
    TextView priceText;
    TextView saveSearchButton;
    TextView rapRateText;
    TextView averagePriceText;
    TextView finalPayableValue;
    TextView finalPayableLabel;
    TextView activeBidText;
    TextView bidCountText;
    private LoadingIndicator loadingIndicator;
    TextView itemCountText;
    TextView revisedText;
    TextView discountText;
    TextView subtotalText;
    private MenuItem doneMenuItem;
    TextView discountCountText;
    MenuItem bidMenuItem;
    TextView commonAmountText;
    private SessionManager sessionManager;
    private boolean autoRefresh;
    TextView commonPercentText;
    String userId;
    private boolean cartAdded;
    TextView noDataText;
    String backSource;
    private boolean clearSearchOnExit;
    String selectedType;
    TextView detailText;
    TextView discText;
    TextView depthText;
    String searchText;
    TextView arrivalText;
    String sortKey;
    TextView businessText;
    TextView twinText;
    TextView isInViewText;
    TextView noText;
    TextView locationText;
    ImageView headerIcon;
    ImageView lockIcon;
    ImageView magnifyImage;
    ImageView confirmCheckImage;
    ImageView thumbnailImage;
    ImageView thumbnailPic;
    ImageView thumbnailCts;
    ImageView holdThumbnail;
    private boolean hideConfirmLayoutTemp;
    ImageView deliveryDropdown;
    private RelativeLayout confirmLayout;
    private RelativeLayout badgeLayout;
    PopupDialog bidAdapter;
    private RelativeLayout rootLayout;
    PopupDialog cartAdapter;
    PopupDialog holdAdapter;
    ShimmerFrameLayout shimmerLayout;
    private Handler handler;
    String filterJson;
    RecyclerView resultsRecycler;
    LinearLayoutManager layoutManager;
    CheckBox allStoneCheckBox;
    private UnderlinedTextView shippingCostText;
    LinearLayout summaryLayout;
    LinearLayout bidLayout;
    Fragment currentFragment;
    LinearLayout holdLayout;
    MenuItem menuItem;
    LinearLayout cartLayout;
    JSONObject lastResponse;
    MenuItem searchMenuItem;
    LinearLayout emptyLayout;
    TextView editTermText;
    SearchResult selectedResult;
    private BidTermsData selectedBidTerms;
    TextView amountDivText;
    StoneListAdapter stoneListAdapter;
    TextView discountValue;
    private DownloadManager downloadManager;
    TextView twinCountText;
    private long downloadId;
    TextView finalPayableIcon;
    JSONObject requestParams = new JSONObject();
    ArrayList<Long> downloadIds = new ArrayList<>();
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> fetchedResults = new ArrayList<>();
    private List<Discount> discounts = new ArrayList<>();
    private List<SearchResult> cartResults = new ArrayList<>();
    private List<SearchResult> holdResults = new ArrayList<>();
    private List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    private List<DiscRange> discRanges = new ArrayList<>();
    private HashMap<String, String> paramsMap = new HashMap<>();
    /**
     * The "#.##" pattern drops trailing zeros, so 12.5 prints as "12.5" and 12.0 as "12". Values
     * are rounded to at most two decimals.
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * The "0.00" pattern always prints two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat amountFormat = new DecimalFormat("0.00");
    String viewRequest = "";
    String lastRequestTag = "";
    String bidDurationLabel = "30 minutes";
    /**
     * startPosition and pageSize are substituted, in that order, into the lazy-loading URL format
     * in loadPage. The first request therefore passes 0 and 50.
     */
    int startPosition = 0;
    int pageSize = 50;
    int sortIndex = 0;
    int selectedCount = 0;
    int alvoRioTo = 0;
    int resultCount = 0;
    int holdCount = 0;
    int sameDayAlvoRioTo = 0;
    int nextDayAlvoRioTo = 0;
    int upcomingAlvoRioTo = 0;
    double bidAmount = 0.0;
    double minWeight = 0.0;
    double averagePrice = 0.0;
    double discountedTotal = 0.0;
    double averagePricePerCarat = 0.0;
    double maxDiscount = 0.0;
    double minDiscount = 0.0;
    double caratAlt = 0.0;
    double minCarat = 0.0;
    double minPricePerCarat = 0.0;
    double maxPricePerCarat = 0.0;
    double currentMinDisc = 0.0;
    double currentMinPpr = 0.0;
    double currentMaxPpr = 0.0;
    double currentMinRap = 0.0;
    double currentMaxRap = 0.0;
    double discountValuePer = 0.0;
    double discountValueTempCalc = 0.0;
    double total = 0.0;
    double lastSelectedDiscount = 0.0;
    double deductWvdPercent = 0.0;
    double wvdPercent = 0.0;
    double wvdAmount = 0.0;
    double remainingAmount = 0.0;
    double remainingPercent = 0.0;
    double totalConfirmAmount = 0.0;
    double discountInputValue = 0.0;
    double baseCartAmount = 0.0;
    private boolean bidConfirmed = false;
    private boolean isBidMode = false;
    private boolean isBidTermsApplied = false;
    private boolean isResultsLoaded = false;
    private boolean hideConfirmLayout = false;
    private boolean isHoldMode = false;
    private boolean holdConfirmed = false;
    private boolean inSelectionMode = false;
    private boolean isWishlistAllowed = false;
    private boolean discountApplied = false;
    private boolean isRefreshing = false;
    private boolean isCartMode = false;
    private boolean isFirstLoad = true;
    private boolean isInitialLoad = true;
    private boolean hasMoreItems = true;
    private boolean isClarityVisible = false;
    private boolean filterApplied = false;
    private boolean holdCountdownVisible = true;
    private boolean isHoldMoreMode = true;
    private boolean isBidResultsLoaded = false;
    // Prevent concurrent data fetching
    private boolean isFetching = false;
    // Monitor horizontal scroll based on view
    private boolean isHorizontalScroll = false;

    /**
     * Relays a row check change to updateSelection. A missing position extra falls back to row 0,
     * and a missing checked extra falls back to unchecked.
     */
    public BroadcastReceiver checkClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(position, checked);
        }
    };

    /**
     * Reloads the list with a new filter, but only while the network is available. Without a
     * network it only shows the connection-off toast and leaves the current results untouched.
     */
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                String filterString = intent.getStringExtra("filterObj");

                // Keeps the raw filter string so later requests can reuse it.
                filterJson = filterString;
                boolean isfilter = intent.getBooleanExtra("isfilter", false);
                // The extra only picks the sort menu icon, so menuItem must already be set when
                // this broadcast arrives.
                if(isfilter)
                    menuItem.setIcon(R.drawable.ic_sorting_selected);
                else
                    menuItem.setIcon(R.drawable.ic_sort_by);
                filterActive = false;
                // Filter received — reload search results using this filter
                searchResults.clear();
                // Both result lists are emptied before the new request, so the reload starts from
                // an empty list rather than appending to old rows.
                fetchedResults.clear();
                // Discards cached row views, so the reloaded list binds freshly created ones.
                resultsRecycler.getRecycledViewPool().clear();
                // Any exception here, including a JSONException from put, is only printed. In that
                // case the reload is skipped and the lists stay empty.
                try {
                    // put replaces any earlier customString in the shared search request, so only
                    // the latest filter is sent.
                    searchParams.put("customString", filterString);
                    resetTotals();
                    setupResultsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Opens the stone dialog for the single row named by the broadcast, but only while the network
     * is available.
     */
    public BroadcastReceiver addToCartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                // Get the position of the stone that was clicked
                int position = intent.getIntExtra("itemPosition", 0);

                // Get the stone data from the results list using the position
                List<Discount> items = new ArrayList<>();
                // Only an empty list is checked, so the position must still fall within
                // searchResults or get throws.
                if (searchResults.size() > 0) {
                    SearchResult temp = searchResults.get(position);

                    // Copies the row's fields into a Discount. gRap is parsed with
                    // Double.parseDouble, which throws NumberFormatException for a non-numeric
                    // string.
                    items.add(new Discount(
                            temp.getUserDiscount(),
                            temp.isHasViewRequest(),
                            temp.getTotal(),
                            temp.getAlternateMp4Url(),
                            temp.getStoneVideo(),
                            temp.getImageUrl(),
                            temp.getCertificateUrl(),
                            temp.getStock(),
                            temp.getSerialNo(),
                            temp.getDisc(),
                            temp.isAvailableInAddToCart(),
                            temp.getSearchId(),
                            temp.isAvailableInWishList(),
                            temp.getPktMasterId(),
                            temp.getCarat(),
                            Double.parseDouble(temp.getgRap()),
                            temp.isInLab(),
                            temp.isHold()));
                }

                // Show the dialog with just the selected stone
                if (items.size() > 0) {
                    // The dialog receives a one-item list together with the current userId.
                    DialogHelper.showStoneDialog(getActivity(), items, userId);
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Tracks completion of the downloads whose ids were collected in downloadIds, and posts one
     * notification only when none are left.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no tracked id.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // completedId is a primitive long, so it is boxed to Long and remove(Object) runs.
            // This removes the matching id by value, not by index, and does nothing if the id is
            // absent.
            downloadIds.remove(completedId);

            // With ids [5, 7], completing 5 leaves [7] and posts nothing, and completing 7 empties
            // the list and posts the notification. An untracked completion also posts it if the
            // list is already empty.
            if (downloadIds.isEmpty()) {
                // All downloads finished — show one notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                        .setSmallIcon(R.drawable.ic_notification2)
                        .setContentTitle("shivamJewels")
                        .setContentText("Download completed")
                        .setAutoCancel(true);
                NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed notification id means each later completion replaces the earlier
                // notification instead of stacking a new one.
                nm.notify(455, builder.build());
            }
        }
    };

    private List<String> bidTypeNames = new ArrayList<>();
    JSONObject searchParams;
    private RelativeLayout headerLayout;
    LinearLayout bottomBar;
    public SearchType searchType;
    private boolean dataLoaded;

    /**
     * Receives the search request and host views through the constructor rather than fragment
     * arguments. The annotation suppresses the lint check for that pattern.
     */
    @SuppressLint("ValidFragment")
    public SearchResultsFragment(JSONObject searchParams, RelativeLayout headerLayout,
                                 LinearLayout bottomBar, SearchType searchType, boolean dataLoaded) {
        this.searchParams = searchParams;
        this.headerLayout = headerLayout;
        this.bottomBar = bottomBar;
        this.searchType = searchType;
        // Updates the static copy as well, so other code can read the latest search type without a
        // reference to this instance.
        lastSearchMode=searchType;
        this.dataLoaded = dataLoaded;
    }

    /**
     * Posts the prepared cart JSON to the cart URL. On status 200 it sets cartAdded, and in every
     * parsed case it shows the server message.
     */
    private void postCartUpdate(JSONObject jsonObject) {

        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl,
                jsonObject, true, new ResponseCallback() {
                    @Override
                    public void onError(String error) {

                        DialogHelper.showToast(getActivity(), error);
                    }

                    @Override
                    public void onSuccess(String raw) {

                        try {
                            JSONObject resp = new JSONObject(raw);
                            int status = resp.getInt("status");
                            String message = resp.getString("message");

                            if (status == 200) {
                                cartAdded = true;
                                DialogHelper.showToast(getActivity(), message);

                            } else {
                                DialogHelper.showToast(getActivity(), message);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            DialogHelper.showToast(getActivity(), ex.getMessage());
                        }

                    }
                });
    }

    /**
     * Posts a short-hold or view request. Both status branches show the server message, so success
     * and failure differ only in wording.
     */
    private void postHoldRequest(JSONObject jsonObject) {

        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl,
                jsonObject, true, new ResponseCallback() {
                    @Override
                    public void onError(String error) {

                        ToastUtils.showToast(appContext, error);
                    }

                    @Override
                    public void onSuccess(String raw) {

                        try {
                            JSONObject resp = new JSONObject(raw);
                            int status = resp.getInt("status");
                            String message = resp.getString("message");

                            if (status == 200) {
                                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // The prefix is joined to the exception message without a space.
                            Toast.makeText(appContext, "Json Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * Asks for confirmation before posting a short hold. The dialog cannot be cancelled by back or
     * an outside tap, so only its buttons dismiss it.
     */
    private void showAlvoRioConfirm(JSONObject preparedJson) {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(appContext);

        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A null request is ignored and the dialog closes without any network call.
                if (preparedJson != null) {
                    postHoldRequest(preparedJson);
                }
            }

        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

        // AlertDialog creates its buttons during show(), so getButton is called after show to get
        // non-null buttons for setting the typeface.
        Button bq = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        bq.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button bw = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        bw.setTypeface(UiUtils.loadDefaultFont(appContext));

    }

    private void showAddToCartDialog(final JSONObject stone) {
        final Dialog alert = new Dialog(appContext);
        if(alert.isShowing()){
            return;
        }
        // Builds the confirmation from a custom layout; no alert builder is used.
        Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error_message_box);

        TextView tv;
        tv = (TextView) dialog.findViewById(R.id.idTvDialogMsg);

        // Html.fromHtml renders any markup inside the string resource as styled text.
        tv.setText(Html.fromHtml(appContext.getResources().getString(R.string.doYouWantAddStoneCart)));
        Button okay = (Button) dialog.findViewById(R.id.btnOk);
        Button cancel = (Button) dialog.findViewById(R.id.btncancle);
        LinearLayout li = (LinearLayout) dialog.findViewById(R.id.li_view);
        cancel.setVisibility(View.VISIBLE);

        okay.setVisibility(View.VISIBLE);
        li.setVisibility(View.VISIBLE);

        // Sets the level of each button's background drawable, which changes its look only if that
        // drawable reacts to levels.
        okay.getBackground().setLevel(6);
        cancel.getBackground().setLevel(5);

        try {
            ImageView im1 = (ImageView) dialog.findViewById(R.id.iv_dlg_logo);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // initialize a clickListener
        okay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // For a null or empty stone object nothing happens and the dialog stays open, so
                // the user must press cancel.
                if(stone!=null && stone.length() >0) {
                    // The post is started before the dismiss, and its result is reported later by
                    // toast.
                    postCartUpdate(stone);
                    dialog.dismiss();
                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Refreshes the static bid terms and the list of their type names. Both lists are cleared
     * before the request, so they stay empty until the reply arrives and remain empty if it fails.
     */
    private void loadBidTerms() {

        bidTermsList.clear();
        bidTypeNames.clear();
        String url = ApiUrls.getTermsUrl;

        JSONObject requestObject = new JSONObject();

        JsonApi.getJson(getActivity(), url, requestObject, false, new ResponseCallback() {
            @Override
            public void onError(String mError) {

                DialogHelper.showToast(getActivity(), mError);
            }

            @Override
            public void onSuccess(String response) {

                // The anonymous TypeToken subclass preserves the generic type, so Gson can build
                // BidTermsData items rather than untyped maps.
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();

                BaseModelAPIResponse response1 = (BaseModelAPIResponse) new GsonBuilder().create().fromJson(response, type);
                // Null or empty data leaves both lists empty.
                if (response1.getData() != null && response1.getData().size() > 0) {
                    for (int i = 0; i < response1.getData().size(); i++) {
                        // Only terms flagged for the bid screen are kept.
                        if (((BidTermsData) response1.getData().get(i)).getWebIsBidScr()) {
                            bidTermsList.add((BidTermsData) response1.getData().get(i));
                            bidTypeNames.add(((BidTermsData) response1.getData().get(i)).getWebTYPENAME());
                        }
                    }
                    // A LinkedHashSet removes repeated names but keeps the first-seen order, so
                    // ["A", "B", "A"] becomes ["A", "B"]. bidTermsList keeps its duplicates, so
                    // its indices can differ from bidTypeNames.
                    LinkedHashSet<String> uniqueSet = new LinkedHashSet<>(bidTypeNames);
                    bidTypeNames.clear();
                    bidTypeNames.addAll(uniqueSet);
                }
            }
        });
    }

    /**
     * Fetches the same-day, next-day and upcoming dates, then opens the time selection dialog with
     * them and the given search request.
     */
    private void loadDeliveryOptions(final JSONObject searchParams) {
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            // Request errors are ignored, so on failure no dialog and no message appear.
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");

                        // A missing or null date becomes an empty string, and the dialog is still
                        // shown.
                        String sameDayDate = jsonObject2.has("sameDay") && !jsonObject2.isNull("sameDay")
                                ? jsonObject2.getString("sameDay") : "";
                        String nextDayDate = jsonObject2.has("nextDay") && !jsonObject2.isNull("nextDay")
                                ? jsonObject2.getString("nextDay") : "";
                        String upcomingArrivalDate = jsonObject2.has("upcoming") && !jsonObject2.isNull("upcoming")
                                ? jsonObject2.getString("upcoming") : "";

                        // viewRequest is overwritten only when the reply carries it. Otherwise the
                        // value from an earlier call is passed on.
                        if (jsonObject2.has("viewReq") && !jsonObject2.isNull("viewReq")) {
                            viewRequest = jsonObject2.getString("viewReq");
                        }

                        TimeSelectionDialog dialog = new TimeSelectionDialog(sameDayDate, nextDayDate, upcomingArrivalDate, searchParams, viewRequest, "");
                        // appContext must be an AppCompatActivity here, or the cast throws
                        // ClassCastException.
                        dialog.show(((AppCompatActivity) appContext).getSupportFragmentManager(), dialog.getTag());

                    } else {
                        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
            }
        });
    }


    /**
     * Asks the server for the deduction figures that match the given discount and applies the
     * deducted percentage.
     */
    private void fetchDeductionDetails(double itemDiscounts) {
        // Zeroing all six fields first means a missing key in the reply counts as 0 instead of
        // keeping a stale value from a previous call.
        deductWvdPercent = 0;
        wvdPercent = 0;
        wvdAmount = 0;
        remainingAmount = 0;
        remainingPercent = 0;
        totalConfirmAmount = 0;

        // userId and itemDiscounts fill the URL format in that order.
        String endpoint = String.format(ApiUrls.getEstimationWvdUrl, userId, itemDiscounts);

        JsonApi.getJson(getActivity(), endpoint, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 200 && object.has("data")) {
                        JSONObject object2 = object.getJSONObject("data");

                        if (object2.has("WVD_PER") && !object2.isNull("WVD_PER"))
                            wvdPercent = object2.getDouble("WVD_PER");

                        if (object2.has("WVD_AMOUNT") && !object2.isNull("WVD_AMOUNT"))
                            wvdAmount = object2.getDouble("WVD_AMOUNT");

                        if (object2.has("REMAINING_AMT") && !object2.isNull("REMAINING_AMT"))
                            remainingAmount = object2.getDouble("REMAINING_AMT");

                        if (object2.has("REMAINING_PER") && !object2.isNull("REMAINING_PER"))
                            remainingPercent = object2.getDouble("REMAINING_PER");

                        if (object2.has("DEDUCT_WVD_PER") && !object2.isNull("DEDUCT_WVD_PER"))
                            deductWvdPercent = object2.getDouble("DEDUCT_WVD_PER");

                        if (object2.has("TOTAL_CONFIRM_AMOUNT") && !object2.isNull("TOTAL_CONFIRM_AMOUNT"))
                            totalConfirmAmount = object2.getDouble("TOTAL_CONFIRM_AMOUNT");

                        // Runs only for status 200 with a data object. A reply without
                        // DEDUCT_WVD_PER therefore calls applyDiscount(0), and a failed reply does
                        // not call it at all.
                        applyDiscount(deductWvdPercent);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends sss unchanged as the request body and passes Mm through as the flag given to
     * postJsonChecked.
     */
    private void loadPage(JSONObject sss, boolean Mm) {
        // The current startPosition and pageSize fill the URL format, so with the defaults the
        // request carries 0 and 50.
        String endpoint = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, startPosition, pageSize);

        JSONObject payload = sss;

        JsonApi.postJsonChecked(getActivity(), endpoint, payload, Mm, new ResponseCallback() {
            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The parsed reply is stored before handleResponse runs, so it is already
                    // available there.
                    lastResponse =json;
                    handleResponse(json);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


}
