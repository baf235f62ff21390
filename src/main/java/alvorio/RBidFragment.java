/*
 * Handles every tap on the stone bidding screen through one onClick that switches on the view id.
 * Some cases toggle one of five list filters that exclude each other. Some rebuild the stone list
 * in a bid or demand mode, and some show popups that break down discount and WVD figures. Most
 * batch actions turn the selected discounts list into a JSON payload and pass it to a dialog or
 * another screen. A broadcast receiver passes item check changes to updateItemSelection. State
 * lives in instance fields (selection, filter flags, paging, totals) and in static views and a
 * static context, which onClick dereferences directly, so they must be assigned before the first
 * click.
 */
package alvorio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.action.FperSettingDialog;
import app.adapter.StoneBidAdapter;
import app.model.BidType2;
import app.widget.PopupDialog;
import app.filter.DiamondFilterSheet;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.PaginationListener;

/**
 * Implementing View.OnClickListener lets one onClick serve every id listed in its switch.
 */
public class RBidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    /**
     * Static context used for resources, toasts, snackbars and popups. The add case casts it to
     * MainActivity, so it must be that activity or the cast throws ClassCastException.
     */
    private static Context appContext;


    /**
     * Hidden when the my-bid view is turned on and shown again when it is turned off.
     */
    RelativeLayout badgeLayout;

    /**
     * Compared with BidType2.valueOf("eBid") to tell eBid mode apart. The filter sheet bundle, the
     * offer screen and the discount breakout popup all branch on that comparison.
     */
    BidType2 bidType;

    /**
     * Static flag handed to FperSettingDialog when the settings icon is tapped.
     */
    public static boolean bidFeeEnabled;
    /**
     * The view references below are static, so all instances of the fragment share one set and the
     * references outlive any single view. Several popups anchor to one of these icons rather than
     * to the tapped view.
     */
    static ImageView backIcon;

    static ImageView viewRequestIcon;

    static ImageView bidIcon;

    static ImageView compareIcon;
    static ImageView alertIcon;
    static ImageView accountIcon;

    static ImageView myBidIcon;
    static ImageView searchIcon;
    static ImageView certificateIcon;
    static ImageView editTermIcon;
    static ImageView backButtonIcon;
    static ImageView clearFilterIcon;
    static ImageView filterIcon2;
    static ImageView availableIcon;
    static ImageView demandOnIcon;
    static ImageView cartIcon2;
    static MenuItem bidMenu;
    static TextView timerText;
    /**
     * Anchor for the total discount breakout popup.
     */
    TextView cutText;
    static TextView avgLabel;
    /**
     * Set to true whenever the filter sheet is opened from iv_filter; onClick never sets it back
     * to false.
     */
    public static boolean hasDiscountChange;
    private static final String[] SORT_KEYS;
    RecyclerView recyclerView;
    /**
     * Selected bid terms, which may be null. When null, the selected-term tap shows nothing and
     * the terms benefit line in the breakout falls back to 0%.
     */
    private BidTermsData currentBidTerms;
    /**
     * Adapter for the stone list. The mode-switching cases hand it an empty list to clear the
     * screen before the reload.
     */
    StoneBidAdapter stoneAdapter;
    /**
     * Sent as "userId" in most outgoing payloads; the delete payload leaves it out.
     */
    String userId;
    TextView emptyText;
    /**
     * pollTask, loadTask and discountDialog keep the most recent popup for the selected term, the
     * WVD breakout and the discount breakout.
     */
    PopupDialog pollTask;
    PopupDialog loadTask, discountDialog;
    /**
     * These two buttons are swapped by mode: btn_Ebid shows submit and hides cancel, and
     * btn_mydemand does the reverse.
     */
    Button cancelButton, submitButton;
    static MenuItem filterMenuItem;
    TextView totalWeightText;
    String bidValidity = "30 minutes";
    boolean isDemandTab = false;
    /**
     * Five list filters kept exclusive: each filter case clears the other four before toggling its
     * own, so after any of those taps at most one is true.
     */
    boolean hasFilterP = false;
    boolean isFirstLoad = true;
    boolean hasSold = false;
    /**
     * Toggled by imgViewMyBid. While it is true, the badge and filter icons stay hidden and
     * iv_mydemand_red takes the ClearCartTask path. btn_Ebid also passes it to loadSearchResults.
     */
    boolean isBidClosed = false;
    boolean isNewArrivalFilter = false;
    boolean isRevisedPriceFilter = false;
    boolean isTwinStoneFilter = false;
    /**
     * Read only when the my-bid view is turned off, to pick ic_bidded when true or ic_mybid when
     * false.
     */
    boolean isBidded = false;
    boolean isSoldFilter = false;
    /**
     * Set after iv_mydemand loads bidded stones and cleared by iv_mydemand_red.
     */
    boolean isBidLocked = false;
    int pageIndex = 0;
    /**
     * Must be above zero for iv_mydemand to load bidded stones; it is also passed to
     * OfferDiscountFragment2.
     */
    int bidCount = 0;
    /**
     * Paging for the bid and demand lists. iv_mydemand_red resets it to page 0 with 50 rows, while
     * btn_Ebid and btn_mydemand reuse the current page index.
     */
    int pageIndex2 = 0;
    int pageSize = 50;
    /**
     * Both fields are zeroed before every addSelectedToHold call, from the popup menu and from
     * imgAlvoRio alike.
     */
    int scrollOffset = 0;
    int lastVisibleItem = 0;
    /**
     * avgDiscount is shown as the average rap dollar line and discountPercent as the discount line
     * of the total discount breakout. remainingAmount is sent as "percent" in the confirm payload.
     */
    double discountPercent = 0, avgDiscount = 0.0, remainingAmount = 0.0;
    /**
     * Sent as "doubleValue" in the confirm payload; avgDiscount2 goes out as "total" once
     * isFirstLoad is false.
     */
    double adjustedTotal = 0.0;
    double avgDiscount2 = 0.0;
    /**
     * Base of the blind adjusted percentage in the discount breakout.
     */
    double finalAmount2 = 0.0;
    /**
     * Base for the eligible WVD amount in the WVD breakout. When it is exactly 0, that breakout
     * zeroes the six fields below before computing.
     */
    double adjustAmount = 0.0;
    /**
     * maxWeight, minRapPrice, maxRapPrice and lowestDiscount feed the WVD breakout as WVD percent,
     * slab percent, total WVD and total confirmation. maxWeight also appears in the discount
     * breakout.
     */
    double maxWeight = 0;
    double minRapPrice = 0;
    double maxRapPrice = 0;
    double discountPercent2 = 0;
    double bidCarat = 0;
    double lowestDiscount = 0;
    /**
     * Shown as the fPer line of the discount breakout.
     */
    double averageDiscount2=0;
    /**
     * Rounded to two decimals and used as the total in the blind adjusted percentage.
     */
    double averageRate=0;
    public static String bidTermsDays;
    public static List<BidTermsData> bidTermsList;
    /**
     * The WVD info tooltip opens only when this list has at least one entry.
     */
    List<DiscRange> discountRanges = new ArrayList<>();
    /**
     * Both result lists are replaced by fresh empty lists whenever the screen switches between bid
     * and demand modes.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    /**
     * The current selection. Every batch action reads pktMasterId from it (requestId for delete,
     * serialNo for QC) and refuses to run when it is empty.
     */
    List<Discount> discounts = new ArrayList<>();
    RelativeLayout rootLayout;
    /**
     * Rounds to at most two decimals with no trailing zeros. The breakout formats averageRate with
     * it and parses the text back, so 12.3456 becomes 12.35.
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    // Receives check state changes of list items
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and false through Intent's default-value
            // getters, so a broadcast without them is applied to the first item as an uncheck.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateItemSelection(position, checked);
        }
    };

    @Override
    public void onClick(View v) {
        // Each case matches one view id; ids that share a case, such as termtitleup and
        // txtSelectedTermView, behave identically.
        switch (v.getId()) {
            case R.id.termtitleup:
            case R.id.txtSelectedTermView:
                // With no selected terms the tap does nothing.
                if (currentBidTerms != null) {
                    String selected = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + currentBidTerms.getSaleTYPE();
                    // The popup is anchored to the tapped view, placed at the top and cancelable,
                    // and the reference is kept in pollTask.
                    pollTask = new PopupDialog.Builder(appContext)
                            .setAnchor(v)
                            .setMessage(selected)
                            .setGravity(Gravity.TOP)
                            .setCancelable(true)
                            .setFocusable(false)
                            .build();
                    pollTask.show();
                }
                break;
            case R.id.txtTerms:
            case R.id.imgeditterm:
                showBidTermsDialog();
                break;
            case R.id.imglockTerm:
                // Both lock icons show the same term lock message, anchored to a fixed icon
                // (certificateIcon here, cartIcon2 for imglockTermup) rather than to the tapped
                // view.
                new PopupDialog.Builder(appContext).setAnchor(certificateIcon)
                        .setMessage(appContext.getResources().getString(R.string.termLockMsg))
                        .setGravity(Gravity.TOP)
                        .setCancelable(true)
                        .setFocusable(false)
                        .build().show();
                break;
            case R.id.imglockTermup:
                new PopupDialog.Builder(appContext).setAnchor(cartIcon2)
                        .setMessage(appContext.getResources().getString(R.string.termLockMsg))
                        .setGravity(Gravity.TOP)
                        .setCancelable(true)
                        .setFocusable(false)
                        .build().show();
                break;
            case R.id.imgMore:
                PopupMenu popup = new PopupMenu(appContext, searchIcon); // searchIcon is anchor view
                popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
                Menu menu = popup.getMenu();
                menu.findItem(R.id.action_add_view_request);
                // Each menu action checks connectivity and the selection when the item is tapped,
                // not when the menu opens.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_short_hold:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    // Scroll bookkeeping is zeroed before the hold call, the same
                                    // as the imgAlvoRio button does.
                                    scrollOffset = 0;
                                    lastVisibleItem = 0;
                                    addSelectedToHold();
                                } else {
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.action_confirm:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        // The confirm payload carries userId, percent and
                                        // doubleValue from the current totals, plus one entry per
                                        // selected stone.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId", userId);
                                            // total is only sent together with flag true, once
                                            // isFirstLoad is false. On the first load the payload
                                            // carries flag false and no total.
                                            if (!isFirstLoad) {
                                                jsonObject.put("total", avgDiscount2);
                                                jsonObject.put("flag", true);
                                            } else {
                                                jsonObject.put("flag", false);
                                            }
                                            jsonObject.put("percent", remainingAmount);
                                            jsonObject.put("doubleValue", adjustedTotal);
                                            JSONArray jsonArray = new JSONArray();
                                            // One object per selected stone pairs pktMasterId with
                                            // its discount. Two selected stones give a
                                            // listOfJsonObject of two {pktMasterId, discount}
                                            // objects.
                                            for (int i = 0; i < discounts.size(); i++) {
                                                JSONObject jObj = new JSONObject();
                                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                                jObj.put("discount", discounts.get(i).getDiscount());
                                                jsonArray.put(jObj);
                                            }
                                            // discounts is non-empty on this path, so the list key
                                            // is always added.
                                            if (jsonArray.length() > 0) {
                                                jsonObject.put("listOfJsonObject", jsonArray);
                                            }
                                            // The whole payload is serialised and passed through
                                            // UiUtils.encryptAes. The returned string becomes
                                            // encData, the only field of the object given to
                                            // showConfirmDialog.
                                            String enc = UiUtils.encryptAes(jsonObject.toString());
                                            JSONObject obj2 = new JSONObject();
                                            try {
                                                obj2.put("encData", enc);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            showConfirmDialog(obj2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_vid_download:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        // Video download allows one to five selected stones; six
                                        // or more get the maxsizeVideo snackbar instead.
                                        if (discounts.size() <= 5) {
                                            // Runtime permission requests apply from API level 23;
                                            // below that the download dialog opens directly.
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(getActivity());
                                                // When a permission is missing, this tap only
                                                // requests it and does not call showDownloadDialog,
                                                // so the user has to tap again after granting.
                                                if (!permissionHelper.hasAllPermissions()) {
                                                    permissionHelper.setActivity(getActivity());
                                                    permissionHelper.checkAndRequestPermissions();
                                                } else {
                                                    showDownloadDialog();
                                                }
                                            } else {
                                                showDownloadDialog();
                                            }
                                        } else {
                                            Snackbar.make(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_excel:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId", userId);
                                            // Unlike the other payloads, this one lists bare
                                            // pktMasterId values under listOfStrings rather than
                                            // objects, and goes to submitWishList.
                                            JSONArray jsonArray = new JSONArray();
                                            for (int i = 0; i < discounts.size(); i++) {
                                                jsonArray.put(discounts.get(i).getPktMasterId());
                                            }
                                            if (jsonArray.length() > 0) {
                                                jsonObject.put("listOfStrings", jsonArray);
                                            }
                                            submitWishList(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_add_view_request:
                                if (DialogHelper.isNetworkAvailable(appContext)) {
                                    if (discounts.size() > 0) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId", userId);
                                            // Same payload shape as imgViewRequest, but sent
                                            // straight to showEbidDialog without the lab stone
                                            // check.
                                            JSONArray jsonArray = new JSONArray();
                                            for (int i = 0; i < discounts.size(); i++) {
                                                JSONObject jObj = new JSONObject();
                                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                                jsonArray.put(jObj);
                                            }
                                            if (jsonArray.length() > 0) {
                                                jsonObject.put("listOfJsonObject", jsonArray);
                                            }
                                            showEbidDialog(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                        }
                        // Returning false reports the menu click to PopupMenu as not consumed.
                        return false;
                    }
                });

                popup.show();
                break;
            case R.id.btn_Ebid:
                // Switches to the bid list. Both result lists are replaced, the adapter gets the
                // same empty list to clear the screen, and the reload uses the current page index
                // and isBidClosed.
                bidResults = new ArrayList<>();
                List<SearchResult> tempList = new ArrayList<>();
                searchResults = tempList;
                stoneAdapter.updateList((ArrayList)tempList);
                stoneAdapter = null;
                loadSearchResults(pageIndex2, false, isBidClosed, false);
                cancelButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_mydemand:
                // Counterpart of btn_Ebid for the demand list: the same clearing, then
                // loadSearchResults with true, false, true, with cancel shown instead of submit.
                bidResults = new ArrayList<>();
                List<SearchResult> tempList1 = new ArrayList<>();
                searchResults = tempList1;
                stoneAdapter.updateList((ArrayList)tempList1);
                loadSearchResults(pageIndex2, true, false, true);
                cancelButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                break;
            case R.id.txtArrival:
                hasFilterP = false;
                isSoldFilter = false;
                isRevisedPriceFilter = false;
                isTwinStoneFilter = false;
                // A tap on an inactive filter turns it on and reloads through ResetTask. A tap on
                // the active filter turns it off and restores the unfiltered list with
                // resetFilters.
                if (!isNewArrivalFilter) {
                    isNewArrivalFilter = true;
                    new ResetTask().execute();
                } else {
                    isNewArrivalFilter = false;
                    resetFilters();
                }
                break;
            case R.id.txtRevised:
                hasFilterP = false;
                isSoldFilter = false;
                isNewArrivalFilter = false;
                isTwinStoneFilter = false;
                // Same toggle as the arrival filter, for revised prices.
                if (!isRevisedPriceFilter) {
                    isRevisedPriceFilter = true;
                    new ResetTask().execute();
                } else {
                    isRevisedPriceFilter = false;
                    resetFilters();
                }
                break;
            case R.id.imgDelete:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        // Delete works on request ids, not stone ids: each entry is {id:
                        // requestId}, and the payload has no userId.
                        JSONObject jsonObject = new JSONObject();

                        try {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject jObj = new JSONObject();
                                jObj.put("id", discounts.get(i).getRequestId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            showDeleteDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        // This loop keeps going after a lab stone is found, because every id is
                        // still needed for the payload.
                        boolean scrapFound = false;
                        try {
                            jsonObject.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    scrapFound = true;
                                }
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            // Any lab stone sends the flow through the lab alert with the
                            // addToCart action and the built payload; otherwise the add-to-cart
                            // dialog gets the payload directly.
                            if (scrapFound)
                                showLabAlertDialog("addToCart", jsonObject, new ArrayList<>());
                            else
                                showAddCartDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {

                        boolean scrapFound = false;
                        // This loop stops at the first lab stone, since no payload is built here.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                scrapFound = true;
                                break;
                            }
                        }
                        if (scrapFound)
                            showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                        else {
                            // The offer screen receives whether the mode is eBid, the discounts
                            // list itself and bidCount. It is opened through the host
                            // MainActivity, tagged with the fragment's class name.
                            Fragment fragment = new OfferDiscountFragment2(bidType.equals(BidType2.valueOf("eBid")), discounts, bidCount);
                            String tag = OfferDiscountFragment2.class.getName();
                            ((MainActivity) appContext).openFragment(fragment, tag, true);
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgInstantConfirm:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        // Any exception while building this payload is caught and ignored, and
                        // then the instant bid dialog does not open.
                        try {

                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);

                            }
                            // Here userId is added after the list, and the list key is set without
                            // a length check because the selection is non-empty.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userId", userId);
                            jsonObject.put("listOfJsonObject", jsonArray);
                            showInstantBidDialog(jsonObject);
                        } catch (Exception ignored) {
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtTwin:
                hasFilterP = false;
                isSoldFilter = false;
                isNewArrivalFilter = false;
                isRevisedPriceFilter = false;
                // Same toggle as the arrival filter, for twin stones.
                if (!isTwinStoneFilter) {
                    isTwinStoneFilter = true;
                    new ResetTask().execute();
                } else {
                    isTwinStoneFilter = false;
                    resetFilters();
                }
                break;
            case R.id.txtSold:
                hasFilterP = false;
                isNewArrivalFilter = false;
                isRevisedPriceFilter = false;
                isTwinStoneFilter = false;
                // Same toggle as the arrival filter, for sold stones.
                if (!isSoldFilter) {
                    isSoldFilter = true;
                    new ResetTask().execute();
                } else {
                    isSoldFilter = false;
                    resetFilters();
                }
                break;
            case R.id.txtisInView:
                // This filter also hides bidIcon while it is active and shows it again when turned
                // off.
                bidIcon.setVisibility(View.GONE);
                isNewArrivalFilter = false;
                isRevisedPriceFilter = false;
                isTwinStoneFilter = false;
                isSoldFilter = false;
                if (!hasFilterP) {
                    hasFilterP = true;
                    new ResetTask().execute();
                } else {
                    hasFilterP = false;
                    bidIcon.setVisibility(View.VISIBLE);
                    resetFilters();
                }
                break;
            case R.id.iv_filter:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    // Opening the filter sheet sets hasDiscountChange, shows the clear-filter
                    // icon, hides the demand-on icon and reloads terms before the sheet appears.
                    hasDiscountChange = true;

                    clearFilterIcon.setVisibility(View.VISIBLE);
                    demandOnIcon.setVisibility(View.GONE);
                    loadTerms();
                    boolean isEbid = bidType.equals(BidType2.valueOf("eBid"));
                    // The only argument the sheet receives is the isEbid flag.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEbid", isEbid);
                    var sheetFragment = new DiamondFilterSheet();
                    sheetFragment.setArguments(bundle);
                    var fm = getParentFragmentManager();
                    sheetFragment.show(fm, sheetFragment.getTag());
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.txtTitleTotalDiscount:
                // The discount breakout is skipped entirely in eBid mode.
                if (!bidType.equals(BidType2.valueOf("eBid"))) {
                    // Terms benefit percent parsed from the selected terms' value; it is 0 when no
                    // terms are selected or the value is null.
                    double percent = currentBidTerms != null && currentBidTerms.getSaleTYPEVALUE() != null
                            ? Double.parseDouble(currentBidTerms.getSaleTYPEVALUE())
                            : 0;

                    // averageRate is rounded to two decimals through priceFormat before the
                    // percentage below uses it.
                    double totalDiscount = Double.valueOf(priceFormat.format(averageRate));
                    // Gives the percentage by which the rounded total falls short of finalAmount2:
                    // 1000 and 950 give (50 / 1000) * 100 = 5.0. When both are 0 the division is
                    // 0/0 and yields NaN, which the next check turns into 0.
                    double finalDiscount = ((finalAmount2 - totalDiscount) / finalAmount2) * 100.0;
                    if (Double.isNaN(finalDiscount))
                        finalDiscount = 0;

                    String message = appContext.getResources().getString(R.string.discountBreakout) + "\n";

                    // Lines use two decimals through String.format, which follows the default
                    // locale. The WVD line prints maxWeight unformatted.
                    message = message + ("\n" + appContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", avgDiscount));
                    message = message + ("\n" + appContext.getResources().getString(R.string.discTitle) + String.format("%.2f", discountPercent) + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.blindAdjusted) + String.format("%.2f", finalDiscount) + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.termsBenifit) + String.format("%.2f", percent) + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.wvdTitle) + maxWeight + "%");
                    message = message + ("\n" + appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", averageDiscount2) + "%");
                    discountDialog = new PopupDialog.Builder(appContext)
                            .setAnchor(cutText)
                            .setMessage(message)
                            .setGravity(Gravity.TOP)
                            .setCancelable(true)
                            .setFocusable(false)
                            .build();
                    discountDialog.show();
                }
                break;
            case R.id.imgWvdBrekOut:
                // Without an adjustment amount the breakout shows zero values
                if (adjustAmount == 0) {
                    maxWeight = 0;
                    minRapPrice = 0;
                    maxRapPrice = 0;
                    bidCarat = 0;
                    discountPercent2 = 0;
                    lowestDiscount = 0;
                }
                // Eligible WVD is the slab percent of adjustAmount, and the additional amount is
                // what remains of maxRapPrice. For example, adjustAmount 10000 with minRapPrice 2
                // gives 200, and a maxRapPrice of 500 leaves 300.
                double calAmount = (adjustAmount * (minRapPrice / 100));
                double remAmount = (maxRapPrice - Math.abs(calAmount));
                String wvdDetails = appContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                wvdDetails += "\n" + appContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", lowestDiscount);
                wvdDetails += "\n" + appContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", minRapPrice) + "%";
                wvdDetails += "\n" + appContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", calAmount);
                // remAmount is printed as an absolute value, so a maxRapPrice smaller than
                // calAmount still shows as a positive figure.
                wvdDetails += "\n" + appContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(remAmount));
                // Total WVD prints maxRapPrice unformatted, while the WVD percent on the next line
                // uses four decimals.
                wvdDetails += "\n" + appContext.getResources().getString(R.string.totalWvd) + " $" + maxRapPrice;
                wvdDetails += "\n" + appContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", maxWeight) + "%";
                loadTask = new PopupDialog.Builder(appContext)
                        .setAnchor(accountIcon)
                        .setMessage(wvdDetails)
                        .setGravity(Gravity.TOP)
                        .setCancelable(true)
                        .setFocusable(false)
                        .build();
                loadTask.show();
                break;
            case R.id.imgqc:
                // The QC check has no connectivity test and only requires a selection.
                if (discounts.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        JSONArray names = new JSONArray();
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject jObj = new JSONObject();
                            jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                            // Serial numbers are gathered alongside the ids for the note. With
                            // string serials S1 and S2 the note reads StoneID :["S1","S2"]  Added
                            // in QC check, using JSONArray's text form.
                            names.put(discounts.get(i).getSerialNo());
                            jsonArray.put(jObj);
                        }
                        // sendUserData runs before confirmQualityCheck is shown, whatever the user
                        // then chooses in that dialog.
                        sendUserData("StoneID :" + names + "  Added in QC check");
                        if (jsonArray.length() > 0) {
                            jsonObject.put("listOfJsonObject", jsonArray);
                            DialogHelper.confirmQualityCheck(getActivity(), jsonObject);
                        } else
                            Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isScrapFound = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab())
                                    isScrapFound = true;
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            // With a lab stone, both the payload and the selection go to the lab
                            // alert under addToWishList. Otherwise showWishlistDialog receives
                            // only the selection, and the built payload is not used.
                            if (isScrapFound) {
                                showLabAlertDialog("addToWishList", jsonObject, discounts);
                            } else
                                showWishlistDialog(discounts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgViewRequest:
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (discounts.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isScrapFound = false;
                            for (int i = 0; i < discounts.size(); i++) {
                                if (discounts.get(i).isInLab()) {
                                    isScrapFound = true;
                                }
                                JSONObject jObj = new JSONObject();
                                jObj.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonArray.put(jObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }
                            // A lab stone in the selection shows the view requirement dialog
                            // instead of sending the view request.
                            if (isScrapFound)
                                showViewRequirementDialog();
                            else
                                showEbidDialog(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgViewMyBid:
                // Turning the my-bid view on hides the badge and filter icons, sets isBidClosed,
                // keeps the list visible, reloads through ClearCartTask and shows the clicked
                // icon.
                if (!isBidClosed) {
                    badgeLayout.setVisibility(View.GONE);
                    clearFilterIcon.setVisibility(View.GONE);
                    filterIcon2.setVisibility(View.GONE);
                    isBidClosed = true;
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    new ClearCartTask().execute();
                    myBidIcon.setImageResource(R.drawable.ic_bidded_click);
                    demandOnIcon.setVisibility(View.GONE);
                } else {
                    badgeLayout.setVisibility(View.VISIBLE);
                    clearFilterIcon.setVisibility(View.VISIBLE);
                    filterIcon2.setVisibility(View.VISIBLE);
                    isBidClosed = false;
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    resetFilters();
                    if (isBidded)
                        myBidIcon.setImageResource(R.drawable.ic_bidded);
                    else
                        myBidIcon.setImageResource(R.drawable.ic_mybid);
                }
                break;
            case R.id.iv_mydemand:
                // Bidded stones load only when bidCount is positive. The lists are cleared,
                // loadStones starts at page 0, the list is marked locked and only the demand-on
                // icon stays visible.
                if (bidCount > 0) {
                    bidResults = new ArrayList<>();
                    List<SearchResult> tempList11 = new ArrayList<>();
                    searchResults = tempList11;
                    stoneAdapter.updateList((ArrayList)tempList11);
                    loadStones(0, true, false, true);
                    isBidLocked = true;
                    clearFilterIcon.setVisibility(View.GONE);
                    demandOnIcon.setVisibility(View.VISIBLE);
                    filterIcon2.setVisibility(View.GONE);
                } else {
                    ToastUtils.showToast(appContext, "No Bided stones Available");
                }
                break;
            case R.id.iv_mydemand_red:
                // Leaves bidded-stone mode. Paging returns to page 0 with 50 rows, the lists are
                // cleared and the lock is lifted; what reloads depends on whether the my-bid view
                // is on.
                pageIndex2 = 0;
                pageSize = 50;
                bidResults = new ArrayList<>();
                List<SearchResult> tempList2 = new ArrayList<>();
                searchResults = tempList2;
                stoneAdapter.updateList((ArrayList)tempList2);
                stoneAdapter = null;
                isBidLocked = false;
                // With the my-bid view on, the demand tab is marked and ClearCartTask reloads.
                // Otherwise terms and the unfiltered list are reloaded.
                if (isBidClosed) {
                    isDemandTab = true;
                    clearFilterIcon.setVisibility(View.VISIBLE);
                    filterIcon2.setVisibility(View.GONE);
                    demandOnIcon.setVisibility(View.GONE);
                    new ClearCartTask().execute();
                } else {
                    isDemandTab = false;
                    clearFilterIcon.setVisibility(View.GONE);
                    filterIcon2.setVisibility(View.VISIBLE);
                    demandOnIcon.setVisibility(View.GONE);

                    loadTerms();
                    resetFilters();
                }
                break;
            case R.id.iv_back_button:
                // Delegates to the host activity's back press.
                getActivity().onBackPressed();
                break;
            case R.id.iv_settings:
                // The settings dialog receives this fragment and the current bidFeeEnabled value.
                DialogFragment dialog = new FperSettingDialog(this, bidFeeEnabled);
                FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
                dialog.show(fm, dialog.getTag());
                break;
            case R.id.imgAlvoRio:
                // Same path as the short hold menu action.
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    scrollOffset = 0;
                    lastVisibleItem = 0;
                    addSelectedToHold();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgWVDInfo:
                // The tooltip needs at least one volume discount range and anchors to backIcon.
                if (discountRanges.size() > 0) {
                    showVolumeDiscountTooltip(backIcon);
                }
                break;
        }


    }


    /**
     * Static and shared. It is set false on any request error and set true only after a successful
     * response whose terms and termsDays are both non-empty; a success with empty values leaves it
     * unchanged.
     */
    public static boolean isAllSelected;
    /**
     * Static value of the server's isMyDemand flag. It decides whether clearFilterIcon or
     * demandOnIcon is shown, depending on isDemandTab.
     */
    public static boolean isBidMode;
    /**
     * bidCount comes from the server's ebidCnt and appears in the demand label. pageIndex2 is the
     * page passed to loadSearchResults, and every reset path sets it back to 0.
     */
    int itemCount, resultIdCounter;
    /**
     * Running totals for the list and the summary panel. onConfigurationChanged, ResetTask and
     * BidLoadTask each zero them by hand, so they stay consistent only if every block lists every
     * field.
     */
    double grossWeight, goldWeight, averageDiscount, totalValue, finalAmount, discountTotal, discountAmount, avgRate, cgstAmount;
    TextView itemCountText, totalDiscountText, amountTotalText, pricePerCaratText, averageDiscountText, wvdLabel, wvdValue, finalPayableText, remainingLabel, remainingValue, payableLabel, discountPercentText, amountText, colorText, clarityText, fluorescenceText, polishText, priceLabel, certificateText, demandLabel;

    LinearLayout summaryLayout;
    LinearLayoutManager layoutManager;
    /**
     * Static views are shared across instances, so the last instance to assign them owns them. The
     * network callbacks write to them without null checks, except availableIcon.
     */
    static TextView discountLabel, termsText;
    List<SearchResult> searchResults2 = new ArrayList<>();
    static LinearLayout contentLayout;

    ArrayList<Long> downloadIds = new ArrayList<>();
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");
    /**
     * Static, so terms fetched by one instance are visible to others. loadTerms and
     * loadTermsAndFlags overwrite each value only when the response holds a non-null entry for it.
     */
    public static String bidTerms;
    /**
     * Only its string form is read here. In loadTerms, a non-null value with content blocks the
     * ebidCnt update, just as a saved revised filter does.
     */
    JSONObject cachedJson;

    @Override
    public void onCreate(Bundle bundle) {
        // The super call runs before the shared context is captured, and appContext is set on
        // every call, so a later instance replaces an earlier one.
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        appContext = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column and empty-state labels are read again from resources, so they match the resources
        // in effect after the configuration change.
        colorText.setText(appContext.getResources().getString(R.string.no));
        clarityText.setText(appContext.getResources().getString(R.string.t_cts));
        cutText.setText(appContext.getResources().getString(R.string.disc));
        polishText.setText(appContext.getResources().getString(R.string.rapRate));
        priceLabel.setText(appContext.getResources().getString(R.string.price_cts));
        fluorescenceText.setText(appContext.getResources().getString(R.string.totalTilte));
        emptyText.setText(appContext.getResources().getString(R.string.stone_not_found));
        // Every total, counter and list is cleared before the reload, so totals summed from the
        // next load start from zero rather than adding to old values.
        itemCount = 0;
        discountPercent = 0;
        goldWeight = 0;
        grossWeight = 0;
        averageRate = 0;
        finalAmount2 = 0;
        averageDiscount = 0;
        totalValue = 0;
        itemCountText.setText(String.valueOf(0));
        totalWeightText.setText(String.valueOf(0));
        totalDiscountText.setText(String.valueOf(0));
        amountTotalText.setText(String.valueOf(0));
        pricePerCaratText.setText(String.valueOf(0));
        averageDiscountText.setText(String.valueOf(0));
        resultIdCounter = 0;
        searchResults.clear();
        searchResults2.clear();
        discounts.clear();
        bidResults.clear();
        isBidClosed = false;
        bidCount = 0;
        pageIndex2 = 0;
        remainingAmount = 0;
        finalAmount = 0;
        adjustedTotal = 0;
        discountTotal = 0;
        discountAmount = 0;
        avgDiscount2 = 0;
        avgRate = 0;
        adjustAmount = 0;
        cgstAmount = 0;
        averageDiscount2 = 0;
        // Amount fields show a literal "$0", while the count and weight fields above show a plain
        // "0".
        amountText.setText("$0");
        discountPercentText.setText("0%");
        summaryLayout.setVisibility(View.GONE);
        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        wvdValue.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingValue.setText("$0");
        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");

        // Restarts loading from page 0 with the bid-closed flag that was just reset to false.
        loadSearchResults(pageIndex2, false, isBidClosed, false);
        // BidType2.valueOf("eBid") resolves the enum constant by name. Only types other than eBid
        // get the pagination listener, so an eBid list loads once and never pages on scroll.
        if (!bidType.equals(BidType2.valueOf("eBid"))) {
            recyclerView.clearOnScrollListeners();
            // The listener's onLoadMore triggers loadNextPage; the hide and show hooks do nothing.
            recyclerView.addOnScrollListener(new PaginationListener() {
                @Override
                public void onHide() {
                }

                @Override
                public void onLoadMore() {
                    loadNextPage();
                }

                @Override
                public void onShow() {
                }
            });
        }
        // The superclass is notified only after all fields are reset and the reload has been
        // started.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the terms, the fee flag, the demand flag and the bid count for the current userId, and
     * applies each to fields and views. It is reached either directly or from loadTermsAndFlags
     * once the fee flag has been read.
     */
    public void loadTerms() {
        String url = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject data = new JSONObject();
        // The request body is an empty JSONObject; the user is identified only by the userId
        // appended to the URL.
        JsonApi.getJson(getActivity(), url, data, true, new ResponseCallback() {

            @Override
            public void onError(String error1) {
                // On failure only isAllSelected changes; terms, icons and counts keep their
                // previous values.
                isAllSelected = false;
            }

            @Override
            public void onSuccess(String response1) {
                try {
                    JSONObject jsonObject = new JSONObject(response1);
                    // getInt throws JSONException if status is missing, and the catch below only
                    // prints it, so such a response changes nothing.
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            if (dataObject.has("terms")) {
                                if (!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if (dataObject.has("termsDays")) {
                                if (!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            // Both values must be non-empty to set isAllSelected; one empty value
                            // leaves the flag at its earlier state.
                            if (!bidTerms.isEmpty() && !bidTermsDays.isEmpty()) {
                                isAllSelected = true;
                            }
                            // The drawable is switched only when availableIcon exists;
                            // bidFeeEnabled is updated either way.
                            if (dataObject.has("isBidFper")) {
                                if (!dataObject.isNull("isBidFper")) {
                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if (bidFeeEnabled) {
                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings_red);
                                        }

                                    } else {

                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings);
                                        }
                                    }
                                }
                            }
                            if (dataObject.has("isMyDemand")) {
                                if (!dataObject.isNull("isMyDemand")) {
                                    isBidMode = dataObject.getBoolean("isMyDemand");

                                    // With demand on, the demand tab shows demandOnIcon and other
                                    // tabs show clearFilterIcon; with demand off, only
                                    // clearFilterIcon is hidden and demandOnIcon keeps its state.
                                    if (isBidMode) {
                                        if (isDemandTab) {
                                            clearFilterIcon.setVisibility(View.GONE);
                                            demandOnIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            clearFilterIcon.setVisibility(View.VISIBLE);
                                            demandOnIcon.setVisibility(View.GONE);
                                        }
                                    } else {
                                        clearFilterIcon.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // A closed bid or the demand tab takes priority, so in that case the
                            // ebidCnt count from this response is not applied.
                            if (isBidClosed || isDemandTab) {

                                // The label is the yourDemand string followed by the current count
                                // in brackets; for example, bidCount 5 gives the string followed
                                // by " (5)".
                                if (isDemandTab) {
                                    demandLabel.setText(appContext.getResources()
                                            .getString(R.string.yourDemand) + " (" + bidCount + ")");
                                } else {
                                    clearFilterIcon.setVisibility(View.GONE);
                                    filterIcon2.setVisibility(View.GONE);
                                }
                            } else {
                                // The count is applied only with no active filter: both the saved
                                // revised filter and the string form of cachedJson must be null or
                                // empty.
                                String revisedFilter = PrefsStore.getRevisedFilterObject(appContext);
                                String filterNormalB = "";
                                if (cachedJson != null)
                                    filterNormalB = cachedJson.toString();

                                if ((revisedFilter == null || revisedFilter.isEmpty()) && (filterNormalB == null || filterNormalB.isEmpty())) {
                                    if (dataObject.has("ebidCnt")) {
                                        if (!dataObject.isNull("ebidCnt")) {
                                            // ebidCnt is read as a string and parsed to an int,
                                            // and updateTabTitle then runs with the new bidCount.
                                            bidCount = Integer.parseInt(dataObject.getString("ebidCnt"));
                                            updateTabTitle();
                                        }
                                    }
                                }
                            }

                            // Shows terms and days joined by a hyphen; for example, terms "X" and
                            // days "30" give "X-30".
                            termsText.setText(bidTerms + "-" + bidTermsDays);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Performs the same request and the same handling of terms and the fee flag as loadTerms, but
     * not the demand or count handling. Those happen only when it goes on to call loadTerms.
     */
    public void loadTermsAndFlags() {
        String url = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject data = new JSONObject();
        JsonApi.getJson(getActivity(), url, data, true, new ResponseCallback() {

            @Override
            public void onError(String error1) {
                isAllSelected = false;
            }

            @Override
            public void onSuccess(String response1) {
                try {
                    JSONObject jsonObject = new JSONObject(response1);
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            if (dataObject.has("terms")) {
                                if (!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if (dataObject.has("termsDays")) {
                                if (!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            if (!bidTerms.isEmpty() && !bidTermsDays.isEmpty()) {
                                isAllSelected = true;
                            }
                            if (dataObject.has("isBidFper")) {
                                if (!dataObject.isNull("isBidFper")) {
                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if (bidFeeEnabled) {
                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings_red);
                                        }

                                    } else {

                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings);
                                        }
                                    }
                                    // Reached only when isBidFper is present and non-null, so a
                                    // response without it never triggers the second request or the
                                    // demand and count updates.
                                    loadTerms();
                                }
                            }

                            // Runs after loadTerms has been started but before its response
                            // arrives, so the text shows the values from this response.
                            termsText.setText(bidTerms + "-" + bidTermsDays);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the discount typed for the row at selectedPos, shows the resulting rate as a hint in
     * edittext, and enables offer only while the discount stays within 5 points above that row's
     * listed discount.
     */
    void validateDiscount2(List<Discount> discounts, int selectedPos, EditText edittext, EditText discount, TextView offer) {

        // -999 marks an empty discount field
        double discount2 = -999;

        // Input is trimmed first, so a field holding only spaces counts as empty and keeps the
        // -999 marker.
        if (!discount.getText().toString().trim().isEmpty()) {
            String strDisc = discount.getText().toString().trim();
            // Any input that starts with a dot is replaced by "0", both in the variable and in the
            // field, so ".5" becomes 0 rather than 0.5.
            if (strDisc.startsWith(".")) {
                strDisc = "0";
                discount.setText("0");
            }
            discount2 = Double.parseDouble(strDisc);
        }
        if (discount2 != -999) {

            // Rate = gRap × (100 − discount) / 100. For example, gRap 1000 and discount 10 give
            // 900, shown as "900.00" through the two-decimal format.
            double offeredRate = discounts.get(selectedPos).getgRap() * (100 - discount2) / 100;
            edittext.setHint(String.valueOf(priceFormat2.format(offeredRate)));

            // The listed discount is a string parsed to a double, and the limit is that value plus
            // 5. For a listed "20", the limit is 25: 25 keeps offer enabled and 26 disables it.
            if (discount2 > (Double.valueOf(discounts.get(selectedPos).getDiscount()) + 5)) {
                discount.requestFocus();
                offer.setEnabled(false);
                offer.setClickable(false);
            } else {
                discount.setError(null);
                offer.setEnabled(true);
                offer.setClickable(true);
            }
        } else {
            // An empty field clears any error and the hint and disables offer, so no offer can be
            // made without a discount.
            discount.setError(null);
            edittext.setHint("");
            offer.setEnabled(false);
            offer.setClickable(false);
        }
    }

    /**
     * Wipes the list, totals and labels and rebuilds the layout manager, then reloads page 0 for
     * each active filter.
     */
    private class ResetTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The 600 ms pause runs on the background thread. All view and list changes after
                // it are posted to the UI thread, because views must only be touched there.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The progress dialog is shown again here and dismissed at the end of this
                        // block; onPostExecute also dismisses it.
                        DialogHelper.showProgressDialog(getActivity());
                        // Selection flags are cleared on each row before the list is emptied. The
                        // adapter call after it gets the range 0 to the old size, so it must run
                        // before clear().
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                        }
                        stoneAdapter.notifyItemRangeRemoved(0, searchResults.size());
                        searchResults.clear();
                        discounts.clear();

                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();
                        // A new LinearLayoutManager replaces the old one, and the field is updated
                        // so later code uses the new instance.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);

                        pageIndex2 = 0;
                        itemCount = 0;
                        discountPercent = 0;
                        goldWeight = 0;
                        grossWeight = 0;
                        averageRate = 0;
                        finalAmount2 = 0;
                        averageDiscount = 0;
                        totalValue = 0;
                        bidCount = 0;
                        resultIdCounter = 0;
                        remainingAmount = 0;
                        finalAmount = 0;
                        adjustedTotal = 0;
                        discountTotal = 0;
                        discountAmount = 0;
                        avgDiscount2 = 0;
                        avgRate = 0;
                        discountLabel.setText("0");
                        avgLabel.setText("0");
                        itemCountText.setText(String.valueOf(itemCount));
                        totalWeightText.setText("0");
                        totalDiscountText.setText("0");
                        amountTotalText.setText("0");
                        pricePerCaratText.setText("0");
                        averageDiscountText.setText("0");
                        adjustAmount = 0;
                        cgstAmount = 0;
                        averageDiscount2 = 0;
                        amountText.setText("$0");
                        discountPercentText.setText("0%");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        wvdValue.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingValue.setText("$0");
                        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        // Only for eBid, and only when bidType is non-null, is the adapter
                        // detached and dropped, so the next eBid load needs a new adapter.
                        if (bidType != null && bidType.equals(BidType2.valueOf("eBid"))) {
                            recyclerView.setAdapter(null);
                            stoneAdapter = null;
                        }

                        // isBidClosed is cleared before any reload, so the loads below never run
                        // in closed mode.
                        isBidClosed = false;
                        // Each true flag makes its own loadSearchResults call for page 0, so two
                        // true flags mean two calls. With no flag set, the list stays empty.
                        if (isRevisedPriceFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isTwinStoneFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isSoldFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isNewArrivalFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (hasFilterP) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }

                        // Dismissed at the end of the UI block; an exception skips this and
                        // reaches only the print in the catch.
                        DialogHelper.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogHelper.dismissProgressDialog();

        }

    }


    /**
     * Clears all list state and totals, then parses a JSON response string supplied by the caller,
     * but only when bidType is eBid.
     */
    private class BidLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw response kept from construction until the UI block parses it.
         */
        String responseJson;

        public BidLoadTask(String responseJson) {
            this.responseJson = responseJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        DialogHelper.showProgressDialog(getActivity());
                        // The adapter is removed and set to null on every run, whatever bidType
                        // is, so the parse below starts without an adapter.
                        searchResults.clear();
                        searchResults2.clear();
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();
                        recyclerView.setAdapter(null);
                        stoneAdapter = null;
                        itemCount = 0;
                        discountPercent = 0;
                        goldWeight = 0;
                        grossWeight = 0;
                        averageRate = 0;
                        finalAmount2 = 0;
                        averageDiscount = 0;
                        totalValue = 0;
                        bidCount = 0;
                        resultIdCounter = 0;
                        discounts.clear();
                        bidResults.clear();
                        isBidClosed = false;
                        remainingAmount = 0;
                        finalAmount = 0;
                        adjustedTotal = 0;
                        discountTotal = 0;
                        discountAmount = 0;
                        avgDiscount2 = 0;
                        avgRate = 0;
                        adjustAmount = 0;
                        cgstAmount = 0;
                        averageDiscount2 = 0;
                        amountText.setText("$0");
                        discountPercentText.setText("0%");
                        itemCountText.setText(String.valueOf(itemCount));
                        totalWeightText.setText("0");
                        totalDiscountText.setText("0");
                        amountTotalText.setText("0");
                        pricePerCaratText.setText("0");
                        averageDiscountText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        wvdValue.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingValue.setText("$0");
                        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        discountLabel.setText("0");
                        avgLabel.setText("0");
                        // Unlike ResetTask, this path also hides the discount and average labels.
                        discountLabel.setVisibility(View.GONE);
                        avgLabel.setVisibility(View.GONE);
                        pageIndex2 = 0;
                        // Guarded because layoutManager may still be null if no code has assigned
                        // it yet.
                        if (layoutManager != null) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                        // The dialog is dismissed before parsing starts, so parseSearchResponse
                        // runs with no progress dialog from this block.
                        DialogHelper.dismissProgressDialog();
                        // A malformed string throws JSONException here; the catch only prints it,
                        // leaving the screen cleared and empty.
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // For any type other than eBid the response is ignored after the reset.
                        if (bidType.equals(BidType2.valueOf("eBid"))) {
                            parseSearchResponse(jsonObject);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute; the UI block has usually already dismissed
            // it.
            DialogHelper.dismissProgressDialog();

        }

    }
}
