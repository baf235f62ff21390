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
import bid.BidType2;
import dialog.PopupDialog;
import app.filter.DiamondFilterSheet;
import app.util.NetworkUtil;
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
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
                popup.b().inflate(R.menu.more_option_menu, popup.a());
                Menu menu = popup.a();
                menu.findItem(R.id.action_add_view_request);
                // Each menu action checks connectivity and the selection when the item is tapped,
                // not when the menu opens.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_short_hold:
                                if (NetworkUtil.isOnline(appContext)) {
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
                                if (NetworkUtil.isOnline(appContext)) {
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
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_vid_download:
                                if (NetworkUtil.isOnline(appContext)) {
                                    if (discounts.size() > 0) {
                                        // Video download allows one to five selected stones; six
                                        // or more get the maxsizeVideo snackbar instead.
                                        if (discounts.size() <= 5) {
                                            // Runtime permission requests apply from API level 23;
                                            // below that the download dialog opens directly.
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                                                // When a permission is missing, this tap only
                                                // requests it and does not call showDownloadDialog,
                                                // so the user has to tap again after granting.
                                                if (!permissionHelper.hasAllPermissions()) {
                                                    permissionHelper.setActivity(q());
                                                    permissionHelper.checkAndRequestPermissions();
                                                } else {
                                                    showDownloadDialog();
                                                }
                                            } else {
                                                showDownloadDialog();
                                            }
                                        } else {
                                            Snackbar.make(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).W();
                                        }
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_excel:
                                if (NetworkUtil.isOnline(appContext)) {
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
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                            case R.id.action_add_view_request:
                                if (NetworkUtil.isOnline(appContext)) {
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
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                    }
                                } else
                                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                break;
                        }
                        // Returning false reports the menu click to PopupMenu as not consumed.
                        return false;
                    }
                });

                popup.d();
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
                if (NetworkUtil.isOnline(appContext)) {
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
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.cart:
                if (NetworkUtil.isOnline(appContext)) {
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
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.add:
                if (NetworkUtil.isOnline(appContext)) {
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
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgInstantConfirm:
                if (NetworkUtil.isOnline(appContext)) {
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
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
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
                if (NetworkUtil.isOnline(appContext)) {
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
                    sheetFragment.F1(bundle);
                    var fm = F();
                    sheetFragment.m2(fm, sheetFragment.Z());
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
                            DialogHelper.confirmQualityCheck(q(), jsonObject);
                        } else
                            Snackbar.make(rootLayout, Y(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Snackbar.make(rootLayout, Y(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                break;
            case R.id.wishlist:
                if (NetworkUtil.isOnline(appContext)) {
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
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            case R.id.imgViewRequest:
                if (NetworkUtil.isOnline(appContext)) {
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
                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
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
                q().onBackPressed();
                break;
            case R.id.iv_settings:
                // The settings dialog receives this fragment and the current bidFeeEnabled value.
                DialogFragment dialog = new FperSettingDialog(this, bidFeeEnabled);
                FragmentManager fm = ((AppCompatActivity) q()).B();
                dialog.m2(fm, dialog.Z());
                break;
            case R.id.imgAlvoRio:
                // Same path as the short hold menu action.
                if (NetworkUtil.isOnline(appContext)) {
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
}
