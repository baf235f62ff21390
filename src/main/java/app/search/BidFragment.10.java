/*
 * Shows a paged list of stones for the bid and revised-price screens, keeps running selection
 * totals and summary labels, and reacts to local broadcasts sent by list rows. onViewCreated sets
 * the context, registers the download receiver, binds views and loads terms; onResume registers
 * the row receivers and reloads bid terms, and onPause unregisters them and closes any open
 * popups. The options menu switches between the demand and bid listings, builds a delete request
 * from the selected discounts, and opens the filter or sort sheets. resetList zeroes every total
 * and label and reloads page 0. The static fields bidTermsList, filterChanged, isReloadPending and
 * the default terms are shared state that other classes can read and set.
 */
package app.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.EBidAdapter;
import callback.ResponseCallback;
import app.config.ApiUrls;
import dialog.PopupDialog;
import app.filter.DiamondFilterSheet;
import app.filter.FilterBottomSheet;
import app.session.PrefsStore;
import type.ScreenType;
import type.SearchType;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also takes the back press through MainActivity.BackPressHandler, so that back first clears an
 * active saved filter before the screen is left.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    public static final String TAG;
    /**
     * Assigned from q() in onViewCreated and used by almost every method afterwards, so receivers
     * and menu handlers assume the view has already been created.
     */
    private Context context;
    RecyclerView resultsList;
    EBidAdapter bidAdapter;
    /**
     * The list handed to bidAdapter.setItems; the menu handlers replace it with a new empty list
     * rather than clearing it.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    /**
     * Its size appears in the action bar title while showingSelected is true.
     */
    List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * Each entry's request id becomes one {"id": ...} object in the delete payload built in
     * onOptionsItemSelected.
     */
    List<Discount> selectedDiscounts = new ArrayList<>();
     double totalCarats = 0.0;
     double discountPercent = 0.0;
     double finalPrice = 0.0;
     double finalTotal = 0.0;
     double finalRapRate = 0.0;
     double discountRate = 0.0;
     double maxPrice = 0.0;
     double averagePrice = 0.0;
     double totalDiscountValue = 0.0;
     double totalTax = 0.0;
     double shippingCost = 0.0;
     double adjustedTotal = 0.0;

     double baseTotal = 0.0;
     int totalCount = 0;
     int resultCount = 0;
     int resultIdCounter = 0;
     int pageIndex = 0;
     /**
      * Reset to 50 when the e_bid menu item reloads the listing.
      */
     int pageSize = 50;
     int lastStatus = 0;

     int totalElements = 0;
    double basePrice = 0.0;
    double totalPrice = 0.0;
    double discountedPrice = 0.0;
    double discountedPercent = 0.0;
    double discountedTotal = 0.0;
    TextView caratCountView;
    TextView caratTotalView;
    TextView amountText;
    TextView percentText;
    TextView extraTotalView;
    TextView netValueText;
    TextView marginText;
    TextView closeText;
    TextView certText;
    TextView countBadge;
    TextView finalPayableText;
    TextView payableText;
    TextView remainingText;
    TextView countText;
    TextView ebidLabel;
    LinearLayout summaryLayout;
    ImageView headerImage;
    ImageView actionIconLeft;
    ImageView actionIconMiddle;
    ImageView actionIconRight;
    ShimmerFrameLayout shimmerLayout;
    CheckBox selectAllBox;
    /**
     * Always prints two decimals, for example 1234.5 becomes "1234.50" and 3 becomes "3.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    boolean allSelected = false;
    /**
     * Set back to true on every onResume.
     */
    boolean firstLoad = true;
    String userId;
    CountDownTimer countdownTimer;
    DownloadManager downloadManager;
    MenuItem searchMenuItem;
    MenuItem demandMenuItem;
    MenuItem filterMenuItem;
    MenuItem sortMenuItem;
    RelativeLayout snackbarParent;
    TextView payableLabelText;
    TextView remainingLabelView;
    TextView finalPayableLabelView;
    LinearLayout bottomLayout;
    LinearLayout actionLayout;
    public Dialog errorDialog;
    Fragment searchFragment;
    String activeFilterValue;
    TextView vwdLabel;
    TextView deliveryLabel;
    /**
     * Searched by term name and days in sendDiscountRequest to find the extra discount, so it must
     * be filled before that request succeeds.
     */
    public static List<BidTermsData> bidTermsList;
    /**
     * Works as a gate in the filter menu handler: while it is true, a new filter sheet is not
     * opened. It also switches the filter and sort icons to their selected form.
     */
    public static boolean filterChanged;
    private boolean showingSelected = false;
    /**
     * Cleared at the start of every onResume.
     */
    public static boolean isReloadPending;
    public static String defaultTerms;
    public static String defaultTermsDays;
    ScreenType searchType;
    /**
     * The three popup dialogs are dismissed in onPause if they are showing, so no dialog window
     * stays attached while the fragment is paused.
     */
    PopupDialog firstRequest;
    PopupDialog offerAdapter;
    PopupDialog discountDialog;
    JSONObject lastRequest;
    /**
     * Passed as is to every FilterBottomSheet created by the sort menu item.
     */
    private JSONObject deleteRequest;
    private List<String> selectedIds = new ArrayList<>();

    private void showRequestLabDialog() {
        // Not cancelable, so the close text is the only way to dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView textView = (TextView) dialog.findViewById(R.id.txtClose);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is set after show() because the dialog window applies its own layout when
        // shown, and a size set earlier would be replaced.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BroadcastReceiver bidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When there is no connection the broadcast is ignored, with no message to the user.
            if (NetworkUtil.isConnected(context)) {
                intent.getIntExtra("itemPosition", 0);
                String bidId = intent.getStringExtra("bidId");
                showDeleteStoneDialog(bidId);
            }
        }
    };

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "deleteViewRequest" broadcast leads to a full reset and a reload from the first
            // page.
            resetList();
        }
    };

    public BroadcastReceiver checkDemandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to position 0 and unchecked.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(position, isChecked);
        }
    };

    /**
     * Returns the screen to its first-load state: it drops the visible rows, zeroes every running
     * total, counter and label, clears the saved revised filter, and then requests page 0 again.
     */
    private void resetList() {
        // Removing the laid-out rows and clearing the recycled pool keeps old rows from showing
        // while the new page is loading.
        resultsList.removeAllViewsInLayout();
        resultsList.getRecycledViewPool().clear();
        resultsList.setVisibility(View.GONE);
        DialogHelper.showProgressDialog(q());
        // Must be 0 before loadStones(pageIndex, ...) below, so that the first page is the one
        // fetched.
        pageIndex = 0;
        resultCount = 0;
        discountPercent = 0.0;
        finalPrice = 0.0;
        totalCarats = 0.0;
        discountedTotal = 0.0;
        baseTotal = 0.0;
        finalTotal = 0.0;
        finalRapRate = 0.0;
        totalCount = 0;
        resultIdCounter = 0;
        showingSelected = false;
        selectedResults.clear();
        searchResults.clear();
        allResults.clear();
        selectedDiscounts.clear();
        bidResults.clear();
        allSelected = false;
        discountRate = 0.0;
        maxPrice = 0.0;
        averagePrice = 0.0;
        totalDiscountValue = 0.0;
        totalTax = 0.0;
        shippingCost = 0.0;
        adjustedTotal = 0.0;
        selectAllBox.setChecked(false);


        basePrice = 0.0;
        discountedPrice = 0.0;
        discountedPercent = 0.0;

        amountText.setText("$0");

        percentText.setText("0%");

        countBadge.setText("0");

        extraTotalView.setText("0");

        // resultCount was just set to 0, so this shows "0".
        countText.setText(String.valueOf(resultCount));
        caratTotalView.setText("0");
        caratCountView.setText("0");
        marginText.setText("0");
        netValueText.setText("0");
        closeText.setText("0");
        summaryLayout.setVisibility(View.GONE);
        // Restores the three summary labels from string resources, since other code can change
        // their text.
        payableLabelText.setText(context.getResources().getString(R.string.wvd));
        payableText.setText("$0");
        remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
        remainingText.setText("$0");
        finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");
        showCountToast();
        // Clearing the saved filter before the reload means the list comes back unfiltered, and
        // the menu icons go back to their plain form on the next menu refresh.
        PrefsStore.setRevisedFilterObject(context, "");
        // allSelected is false at this point, so the reload starts with nothing selected.
        loadStones(pageIndex, false, allSelected, false);
        actionIconLeft.setClickable(true);
        // The int overload of ImageView.setAlpha takes 0 to 255, so 255 restores the icons to full
        // opacity together with their clickability.
        actionIconLeft.setAlpha(255);
        actionIconMiddle.setClickable(true);
        actionIconMiddle.setAlpha(255);
        actionIconRight.setClickable(true);
        actionIconRight.setAlpha(255);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_price_revised, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) countdownTimer.cancel();
        // Pairs with the registerReceiver call in onViewCreated, which used the same context.
        if (downloadCompleteReceiver != null) {
            context.unregisterReceiver(downloadCompleteReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true, so the activity does not process the selection any
        // further.
        switch (item.getItemId()) {
            case R.id.my_deamand:
                // Shows the demand listing: the adapter gets an empty list before page 0 loads,
                // and the menu then offers the e_bid item to switch back.
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                bidAdapter.setItems(searchResults);
                loadStones(0, true, false, true);
                searchMenuItem.setVisible(true);
                demandMenuItem.setVisible(false);
                return true;
            case R.id.e_bid:
                // Resets paging to page 0 with 50 rows before reloading the bid listing, and swaps
                // the menu items so that demand can be chosen again.
                pageIndex = 0;
                pageSize = 50;
                bidResults = new ArrayList<>();
                searchResults = new ArrayList<>();
                bidAdapter.setItems(searchResults);
                bidAdapter = null;
                loadStones(pageIndex, true, allSelected, false);
                demandMenuItem.setVisible(true);
                searchMenuItem.setVisible(false);
                return true;

            case R.id.action_delete:
                if (NetworkUtil.isConnected(context)) {
                    if (selectedDiscounts.size() > 0) {
                        // For selected discounts with request ids 7 and 9, the payload is
                        // {"listOfJsonObject":[{"id":7},{"id":9}]}, and it is passed on to a
                        // confirmation dialog rather than sent here.
                        JSONObject requestObj = new JSONObject();
                        try {
                            JSONArray discountArray = new JSONArray();
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                JSONObject discount = new JSONObject();
                                discount.put("id", selectedDiscounts.get(i).getRequestId());
                                discountArray.put(discount);
                            }
                            if (discountArray.length() > 0) {
                                requestObj.put("listOfJsonObject", discountArray);
                            }
                            showDeleteObjectDialog(requestObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With nothing selected, only a snackbar is shown and no request is built.
                        Snackbar.make(snackbarParent, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_filter:
                // Taps are ignored while filterChanged is true. When offline the flag stays false,
                // so the user can tap again once connected.
                if (filterChanged == false) {
                    if (NetworkUtil.isConnected(context)) {
                        // Set before the sheet is shown, so a second tap cannot open another
                        // sheet.
                        filterChanged = true;
                        // Tells the sheet whether the current screen is the eBid screen.
                        boolean isEbid = searchType.equals(ScreenType.valueOf("eBid"));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isEbid", isEbid);
                        DiamondFilterSheet demandFilterBottomSheet = new DiamondFilterSheet();
                        demandFilterBottomSheet.F1(bundle);
                        demandFilterBottomSheet.m2(F(), demandFilterBottomSheet.Z());
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            case R.id.action_sorting:
                FilterBottomSheet sortingbottomSheetFragment;
                // Every branch creates the sheet with deleteRequest, whether or not it is null.
                if (deleteRequest != null) {
                    sortingbottomSheetFragment = new FilterBottomSheet(deleteRequest);
                    sortingbottomSheetFragment.m2(F(), sortingbottomSheetFragment.Z());
                } else {
                    if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                        sortingbottomSheetFragment = new FilterBottomSheet(deleteRequest);
                    } else {
                        sortingbottomSheetFragment = new FilterBottomSheet(deleteRequest);
                    }
                    sortingbottomSheetFragment.m2(F(), sortingbottomSheetFragment.Z());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showErrorDialog(Activity requiredActivity) {
        // Showing a dialog on a finishing activity throws a window token error, so nothing is
        // shown in that case.
        if (requiredActivity != null && !requiredActivity.isFinishing()) {
            errorDialog = new Dialog(requiredActivity);
            errorDialog.setContentView(R.layout.error_dialog);
            errorDialog.setCancelable(false);
            // The transparent background lets the error layout's own shape show without the
            // default dialog frame.
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = errorDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Dims the content behind the dialog to 80%.
            wlp.dimAmount = 0.8f;
            window.setAttributes(wlp);
            errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            errorDialog.show();
            // The dialog is not cancelable, so the Ok text is the only way to close it.
            TextView texview = (TextView) errorDialog.findViewById(R.id.txtOk);
            texview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissErrorDialog();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Unregisters the row receivers that onResume registers, so broadcasts sent while the
        // fragment is paused are not handled here.
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(viewDetailsReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(checkDemandReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(applyFilterReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(placeOfferReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bidReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(filterReceiver);
        // Stops the countdown so it does not keep ticking while the screen is in the background.
        if (countdownTimer != null) countdownTimer.cancel();
        if (firstRequest != null && firstRequest.isShowing())
            firstRequest.dismiss();
        if (offerAdapter != null && offerAdapter.isShowing())
            offerAdapter.dismiss();
        if (discountDialog != null && discountDialog.isShowing())
            discountDialog.dismiss();
    }

    /**
     * Returns null instead of throwing when parsing fails, so callers have to check for null.
     */
    protected Uri parseUri(String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps references to the filter and sort items only for the revisedPrice and eBid
        // screens. For other screens the cached items keep whatever value they had before,
        // possibly null.
        if (searchType != null) {
            MenuItem demandItem = menu.findItem(R.id.my_deamand);
            MenuItem filterItem = menu.findItem(R.id.action_filter);
            MenuItem eBidItem = menu.findItem(R.id.e_bid);
            MenuItem sortItem = menu.findItem(R.id.action_sorting);
            if (searchType.equals(ScreenType.valueOf("revisedPrice"))) {
                filterMenuItem = filterItem;
                sortMenuItem = sortItem;
                sortItem.setVisible(true);
                filterItem.setVisible(false);
                demandItem.setVisible(false);
            } else if (searchType.equals(ScreenType.valueOf("userViewRequest"))) {
                MenuItem delete = menu.findItem(R.id.action_delete);
                delete.setVisible(false);
                demandItem.setVisible(false);
            } else if (searchType.equals(ScreenType.valueOf("eBid"))) {
                if (searchType.equals(ScreenType.valueOf("newArrival"))) {
                    demandItem.setVisible(false);
                } else {
                    demandMenuItem = demandItem;
                    searchMenuItem = eBidItem;
                    demandItem.setVisible(true);
                }
                filterMenuItem = filterItem;
                sortMenuItem = sortItem;
                filterItem.setVisible(true);
            }
        }
        // A non-empty saved revised filter switches both icons to their selected form.
        String filterObj = PrefsStore.getRevisedFilterObject(context);
        if (filterObj != null && !filterObj.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        if (filterChanged) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        if (activeFilterValue != null && !activeFilterValue.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
    }

    /**
     * Saves the user's chosen advance term and its day count to the server. On success it reports
     * the extra discount that matches the term in bidTermsList and then reloads the terms.
     */
    private void sendDiscountRequest(final String advanceTerm, final String termsAndCondition, String orderView) {
        JSONObject jobj = new JSONObject();
        try {
            // Sends userId, the term name as "otherData" and its day count as "from".
            jobj.put("userId", userId);
            jobj.put("otherData", advanceTerm);
            jobj.put("from", termsAndCondition);
            JsonApi.postJsonChecked(q(), ApiUrls.saveEBidTermsUserUrl, jobj, true, new ResponseCallback() {

                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showToast(context, errorMessage);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Any status other than 200 shows the server's message and leaves the
                        // terms as they are.
                        if (status == 200) {
                            // Look up the extra discount of the chosen term
                            String extraDiscount = "0";
                            int i;
                            // Matches name and days without regard to case; the first match wins.
                            // For example, term "Advance" with days "7" against an entry whose
                            // sale value is "2" gives "you will get 2% additional discount". With
                            // no match the toast says 0%.
                            if (bidTermsList.size() > 0) {
                                for (i = 0; i < bidTermsList.size(); i++) {
                                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(advanceTerm) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(termsAndCondition)) {
                                        extraDiscount = bidTermsList.get(i).getSaleTYPEVALUE();
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(context, "you will get " + extraDiscount + "% additional discount", Toast.LENGTH_LONG).show();
                            // Reloads the terms so the screen reflects the term just saved.
                            loadTerms();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply with a missing status or message, or one that is not JSON, ends
                        // up here and is shown as a toast.
                        e.printStackTrace();
                        Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any reload request raised while the fragment was away is treated as handled once it is
        // visible again.
        isReloadPending = false;
        // Sets the filter and sort icons from the shared filterChanged flag, since a filter sheet
        // may have changed it while this fragment was not in front.
        if (filterChanged) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null)
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null)
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
        }
        firstLoad = true;
        // Only for the SearchStone type is the title rewritten. It shows the selected count in
        // selected mode, otherwise the total, for example "(12)" when totalElements is 12.
        if (searchType != null && searchType.equals(SearchType.valueOf("SearchStone"))) {
            searchFragment = getContentFragment();
            Fragment adapterFragment = getContentFragment();
            if (adapterFragment != null && searchFragment != null && adapterFragment.equals(searchFragment)) {
                UiUtils.setActionBarTitle(context, showingSelected ? context.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")" : context.getResources().getString(R.string.revisedPriceTitle) + "(" + totalElements + ")");
            }

        }
        ((MainActivity) context).setBackArrowMode(true);
        actionLayout.setVisibility(View.VISIBLE);
        // Each receiver registered here is unregistered in onPause, so registration follows the
        // visible lifetime of the fragment.
        LocalBroadcastManager.getInstance(context).registerReceiver(viewDetailsReceiver, new IntentFilter("stoneDemandInfoClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(checkDemandReceiver, new IntentFilter("checkDemandClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(applyFilterReceiver, new IntentFilter("revisedFilterClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("deleteViewRequest"));
        LocalBroadcastManager.getInstance(context).registerReceiver(placeOfferReceiver, new IntentFilter("bidActionClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(bidReceiver, new IntentFilter("bidDeleteClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(filterReceiver, new IntentFilter("filterClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(checkDemandReceiver, new IntentFilter("checkClick"));
        // Stops any running countdown before reloadBidTerms, so an old timer does not run next to
        // one started by the reload.
        if (countdownTimer != null) countdownTimer.cancel();
        reloadBidTerms();
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.p();
    }


    /**
     * Does nothing when no error dialog was created or it is already closed.
     */
    public void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also cancelled in onPause and onDestroy, so the timer is stopped whichever lifecycle
        // path is taken.
        if (countdownTimer != null) countdownTimer.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because every later step reads the context field.
        context = q();
        DialogHelper.setAppLocale(q());
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Listens for the system download-complete broadcast for the fragment's whole life; it is
        // unregistered in onDestroy.
        context.registerReceiver(downloadCompleteReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Views are bound before click listeners, the summary and the list are set up, since those
        // steps use the bound views.
        bindViews(view);
        bindClickListeners();
        updateSummary();
        setupRecyclerView();
        loadTypeNames();
        saveTerms();
    }

    @Override
    public void handleBack() {
        // A saved revised filter makes back clear the filter and reload the full list, and the
        // screen stays open. The user has to press back again to leave.
        String filterObj = PrefsStore.getRevisedFilterObject(context);
        if (filterObj != null && !filterObj.isEmpty()) {
            PrefsStore.setRevisedFilterObject(context, "");
            resetList();
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setIcon(R.drawable.ic_sort_by);
            }
            // The handler is cleared before the activity's back handling runs, so this fragment no
            // longer takes the back press and the activity goes back normally.
            MainActivity.backPressHandler = null;
            ((MainActivity) context).onBackPressed();
        }
    }
}
