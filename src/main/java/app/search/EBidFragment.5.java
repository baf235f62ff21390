package app.search;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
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

import app.adapter.EBidAdapter;
import app.action.FperSettingAltDialog;
import app.filter.DiamondFilterSheet;
import model.BidType2;
import app.session.PrefsStore;
import app.util.NetworkUtil;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.UiUtils;
import widget.PopupDialog;

public class EBidFragment extends Fragment implements View.OnClickListener , MainActivity.BackPressHandler {

    public static boolean dataLoaded;
    private static Context appContext;
    Button confirmButton, cancelButton;
    RelativeLayout badgeLayout;
    static ImageView filterIcon, moreIcon, sumdircountHead,
            lockTermIcon, lockTermUpIcon, bidIcon,
            myDemandIcon, myDemandRedIcon;
    TextView discountLabel, emptyText;
    public static boolean bidFeeEnabled;
    JSONObject filterJson;
    PopupDialog termPopup, discountDialog, bidFetcher;
    RelativeLayout rootLayout;
    TextView finalTctsText;
    RecyclerView recyclerView;
    EBidAdapter resultAdapter2;
    String userId, dateText = "";
    List<DiscRange> discountRanges = new ArrayList<>();
    List<SearchResult> results = new ArrayList<>(), bidResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    double discountPercent2 = 0.0, averageRapPrice = 0.0,
            giftTotal = 0.0, doubleValue = 0.0, bidMinimum = 0.0,
            bidSum = 0.0, discountedTotal = 0.0, deductedPercent = 0.0,
            offerCarat = 0.0, offerDiscount = 0.0, offerTotal = 0.0,
            offerMinimum = 0.0, offerMaximum = 0.0, adjustedSum = 0.0,
            finalPrice = 0.0;
    int totalElements = 0, pageIndex = 0, pageSize = 50, holdCount = 0, holdLimit = 0;
    boolean flatDiscount = true, bidSubmitted = false, isNewArrivalFilter = false, isRevisedPriceFilter = false
            , isTwinStoneFilter = false, bidded = false, isInViewFilter = false;
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    static ImageView bidHistoryIcon, alvoRioIcon, wvdInfoIcon, qcIcon, breakOutIcon, deleteIcon;
    private BidTermsData selectedTerm;
    public BidType2 viewMode;
    private boolean isEbidStoneSelected=false;

    // Receives the checked state of a list item by its position
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing position extra falls back to 0 and a missing checked extra falls back to
            // false, so a bare intent clears the selection of the first item.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            EBidFragment.this.updateItemSelection(position, checked);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_settings) {
            FperSettingAltDialog newFragmentss = new FperSettingAltDialog(EBidFragment.this, bidFeeEnabled);
            // The hosting activity must be an AppCompatActivity for this cast to succeed.
            FragmentManager fragmentManager = ((AppCompatActivity) q()).B();
            newFragmentss.m2(fragmentManager, newFragmentss.Z());
        } else if (id == R.id.txtArrival) {
            // The four list filters are mutually exclusive. Choosing one clears the other three,
            // and tapping the active one again turns it off and reloads the full list through
            // resetAll.
            isRevisedPriceFilter = false;
            isInViewFilter = false;
            isTwinStoneFilter = false;
            if (!isNewArrivalFilter) {
                isNewArrivalFilter = true;
                new FilterLoadTask().execute();
            } else {
                isNewArrivalFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtRevised) {
            isNewArrivalFilter = false;
            isInViewFilter = false;
            isTwinStoneFilter = false;
            if (!isRevisedPriceFilter) {
                isRevisedPriceFilter = true;
                new FilterLoadTask().execute();
            } else {
                isRevisedPriceFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtisInView) {
            isNewArrivalFilter = false;
            isTwinStoneFilter = false;
            isRevisedPriceFilter = false;
            if (!isInViewFilter) {
                isInViewFilter = true;
                new FilterLoadTask().execute();
            } else {
                isInViewFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtTwin) {
            isNewArrivalFilter = false;
            isInViewFilter = false;
            isRevisedPriceFilter = false;
            if (!isTwinStoneFilter) {
                isTwinStoneFilter = true;
                new FilterLoadTask().execute();
            } else {
                isTwinStoneFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtTerms || id == R.id.imgeditterm) {
            showBidTypeDialog();

        } else if (id == R.id.imgEditTermbottom) {
            showTermTypeDialog();

        } else if (id == R.id.imgAlvoRio) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                // Both hold counters start from zero before every short-hold attempt, so a
                // previous attempt's counts never carry over into this one.
                holdCount = 0;
                holdLimit = 0;
                checkUsageAndSubmit();
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.iv_back_button) {
            filterJson = null;
            PrefsStore.setSearchQuery(q(), "");
            filterIcon.setImageResource(R.drawable.ic_filter);
            q().onBackPressed();
        } else if (id == R.id.cart) {

            if (NetworkUtil.isNetworkAvailable(appContext)) {
                // Every stone action needs at least one selected stone and a network connection.
                // The two failures show different messages.
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        // This loop does not stop at the first in-lab stone, because every
                        // selected packet id must still go into the request. The in-lab flag only
                        // chooses which dialog receives it.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject obj2 = new JSONObject();
                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        // Any in-lab stone in the selection routes through the lab alert, passing
                        // the prepared request and an empty list.
                        if (inLab) {
                            showLabAlertDialog("addToCart", output, new ArrayList<>());
                        } else showAddToCartDialog(output);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();

                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.add) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    boolean inLab = false;
                    // Only the in-lab flag is needed here, so the loop stops at the first match.
                    for (int i = 0; i < discounts.size(); i++) {
                        if (discounts.get(i).isInLab()) {
                            inLab = true;
                            break;
                        }
                    }
                    if (inLab) {
                        showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                    } else {
                        // BidType2.valueOf throws IllegalArgumentException if no constant is named
                        // "eBid". The comparison tells the next screen whether it is in eBid mode.
                        boolean i = viewMode.equals(BidType2.valueOf("eBid"));
                        String fName = OfferDiscountFragment2.class.getName();
                        OfferDiscountFragment2 myCoupenFragment = new OfferDiscountFragment2(i, discounts, totalElements);
                        ((MainActivity) appContext).openFragment(myCoupenFragment, fName, true);
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.imgViewRequest) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject obj2 = new JSONObject();
                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        if (inLab) {
                            showViewLabAlertDialog();
                        } else {
                            showDeliveryDialog(output);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.wishlist) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject obj2 = new JSONObject();
                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        if (inLab) {
                            // The wishlist path passes the selected discounts on, both through the
                            // lab alert and directly.
                            showLabAlertDialog("addToWishList", output, discounts);
                        } else showWishlistDialog(discounts);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.imgInstantConfirm) {
            // Offline, instant confirm shows no message and does nothing.
            if (NetworkUtil.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    showConfirmDialog();
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            }
        } else if (id == R.id.imgViewMyBid) {
            // This icon toggles between the submitted-bids view and the normal list. bidSubmitted
            // records which one is showing. The badge, demand and filter icons are hidden only in
            // the bids view.
            if (!bidSubmitted) {
                badgeLayout.setVisibility(View.GONE);
                myDemandIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
                bidSubmitted = true;
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                new BidLoadTask().execute();
                bidIcon.setImageResource(R.drawable.ic_bidded_click);
                myDemandRedIcon.setVisibility(View.GONE);
            } else {
                badgeLayout.setVisibility(View.VISIBLE);
                myDemandIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);
                bidSubmitted = false;
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadTermsAndFee();
                resetAll();
                // The icon returns to the bidded variant when a bid exists, otherwise to the plain
                // one.
                bidIcon.setImageResource(bidded ? R.drawable.ic_bidded : R.drawable.ic_mybid);
            }
        } else if (id == R.id.txtSelectedTermView) {
            // The selected-term popup appears only once a term is chosen. The same text serves
            // both the top and bottom term views.
            if (selectedTerm != null) {
                String msg = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                termPopup = new PopupDialog.Builder(appContext).setAnchor(view)
                        .setMessage(msg).setGravity(Gravity.TOP).setCancelable(true)
                        .setShowClose(false)
                        .build();
                termPopup.show();
            }
        } else if (id == R.id.termtitleup) {
            if (selectedTerm != null) {
                String msg = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                termPopup = new PopupDialog.Builder(appContext).setAnchor(view)
                        .setMessage(msg).setGravity(Gravity.TOP)
                        .setCancelable(true).setShowClose(false)
                        .build();
                termPopup.show();
            }
        } else if (id == R.id.txtTitleTotalDiscount) {
            // The discount breakdown popup appears only outside eBid mode. In eBid mode this tap
            // does nothing.
            if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                // The term benefit falls back to 0.0 when no term is selected or the term has no
                // value. A non-numeric value would throw NumberFormatException here.
                double termPer = selectedTerm != null && selectedTerm.getSaleTYPEVALUE() != null
                        ? Double.parseDouble(selectedTerm.getSaleTYPEVALUE()) : 0.0;
                // Rounds finalPrice to at most two decimals by formatting with "#.##" and parsing
                // back. For example, 950.456 becomes 950.46, so the breakdown uses the same figure
                // the user sees.
                double total = Double.valueOf(measureFormat.format(finalPrice));
                // Percentage of the bid sum removed by rounding down to the final price. For
                // example, bidSum 1000 and total 950 give (1000 - 950) / 1000 * 100 = 5.0. When
                // both are 0 the result is NaN, which the next line shows as 0.00.
                double diff = (bidSum - total) / bidSum * 100;
                double totalDiscAmt = Double.isNaN(diff) ? 0.00 : diff;
                String msg = appContext.getResources().getString(R.string.discountBreakout) + "\n" +
                        "\n" +
                        appContext.getResources().getString(R.string.avgRapTitle) + " $" +
                        String.format("%.2f", averageRapPrice) + "\n" +
                        appContext.getResources().getString(R.string.discTitle) +
                        String.format("%.2f", discountPercent2) + "%" + "\n" +
                        appContext.getResources().getString(R.string.blindAdjusted) +
                        String.format("%.2f", totalDiscAmt) + "%" + "\n" +
                        appContext.getResources().getString(R.string.termsBenifit) +
                        String.format("%.2f", termPer) + "%" + "\n" +
                        appContext.getResources().getString(R.string.wvdTitle) + deductedPercent + "%" + "\n" +
                        appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", adjustedSum) + "%";

                discountDialog = new PopupDialog.Builder(appContext).setAnchor(discountLabel)
                        .setMessage(msg).setGravity(Gravity.TOP).setCancelable(true)
                        .setShowClose(false)
                        .build();
                discountDialog.show();
            }
        } else if (id == R.id.imgMore) {
            PopupMenu popup = new PopupMenu(appContext, moreIcon);
            popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
            // The view-request entry is looked up but the menu is left unchanged.
            popup.getMenu().findItem(R.id.action_add_view_request);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_vid_download:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    // Video download is limited to at most five selected stones.
                                    // Larger selections get a snackbar and no download.
                                    if (discounts.size() <= 5) {
                                        // Before Android M, permissions are granted at install
                                        // time, so the runtime check runs only on M and later.
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                                            if (!permissionHelper.isGranted()) {
                                                permissionHelper.requestPermission(q());
                                                permissionHelper.markRequested();
                                                // After asking for permission, the download does not
                                                // start. The user has to choose the menu item again
                                                // once permission is granted.
                                                return false;
                                            }
                                        }

                                        showDownloadOptionsDialog();
                                        return false;
                                    } else {
                                        Snackbar.i0(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).W();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_excel:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            // Unlike the other requests, this one sends bare
                                            // packet ids as strings under "listOfStrings" rather
                                            // than objects under "listOfJsonObject".
                                            jsonArray.put(discounts.get(i).getPktMasterId());
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfStrings", jsonArray);
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        // Whether the fee calculation is applied follows the
                                        // current bidFeeEnabled setting at the moment of export.
                                        jsonObject.put("calculateFper", bidFeeEnabled);
                                        output.put("mapOfOtherData", jsonObject);
                                        DialogHelper.postWithJsonErrorToast(q(), output);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_confirm:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        // A non-flat discount sends the minimum bid as "total"
                                        // with flag true. A flat discount sends only flag false
                                        // and no total.
                                        if (!flatDiscount) {
                                            output.put("total", bidMinimum);
                                            output.put("flag", true);
                                        } else {
                                            output.put("flag", false);
                                        }
                                        output.put("percent", giftTotal);
                                        output.put("doubleValue", doubleValue);


                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            JSONObject obj2 = new JSONObject();
                                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                                            // Each stone carries its own discount alongside its
                                            // packet id.
                                            obj2.put("discount", discounts.get(i).getDiscount());
                                            jsonArray.put(obj2);
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfJsonObject", jsonArray);
                                        }
                                        // The whole request is serialised and encrypted, then sent
                                        // wrapped as the single field "encData".
                                        String encKey = UiUtils.encrypt(output.toString());
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("encData", encKey);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // If putting "encData" fails, the dialog still receives
                                        // the object without that field.
                                        showConfirmStoneDialog(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_short_hold:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                // Same reset as the short-hold icon, so the menu entry and the
                                // icon start from the same state.
                                holdCount = 0;
                                holdLimit = 0;
                                checkUsageAndSubmit();
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_add_view_request:
                            if (NetworkUtil.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            JSONObject obj2 = new JSONObject();
                                            obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                                            jsonArray.put(obj2);
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfJsonObject", jsonArray);
                                        }
                                        showDeliveryDialog(output);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;
                    }
                    // Every branch returns false, including entries that are not handled.
                    return false;
                }
            });
            popup.show();
        } else if (id == R.id.btn_Ebid) {
            // The lists are replaced rather than cleared, and the adapter is emptied before being
            // dropped, so the reload starts from a fresh adapter.
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            resultAdapter2.setItems(bidResults);
            resultAdapter2 = null;
            loadStones2(pageIndex, false, bidSubmitted, false);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_mydemand) {
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            // Unlike the eBid button, the adapter is kept here and is only emptied before
            // reloading.
            resultAdapter2.setItems(bidResults);
            loadStones2(pageIndex, true, false, true);
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else if (id == R.id.iv_mydemand) {
            // The demand view opens only when the current list reports elements. Otherwise a toast
            // is shown and the view is left unchanged.
            if (totalElements > 0) {
                results = new ArrayList<>();
                bidResults = new ArrayList<>();
                resultAdapter2.setItems(bidResults);
                loadStones(0, true, false, true);
                isEbidStoneSelected = true;
                myDemandIcon.setVisibility(View.GONE);
                myDemandRedIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.GONE);
            } else {
                ToastUtils.showToast(appContext, "No Bided stones Available");
            }

        } else if (id == R.id.iv_mydemand_red){
            // Leaving the demand view resets paging to the first page of 50 before reloading
            // whichever view bidSubmitted selects.
            pageIndex = 0;
            pageSize = 50;
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            resultAdapter2.setItems(bidResults);
            resultAdapter2 = null;
            isEbidStoneSelected =false;
            // Returning from the demand view goes to the submitted-bids list if that view was
            // active, otherwise back to the normal list with terms and fee reloaded.
            if (bidSubmitted) {

                myDemandIcon.setVisibility(View.GONE);
                myDemandRedIcon.setVisibility(View.VISIBLE);
                new BidLoadTask().execute();
            } else {

                myDemandIcon.setVisibility(View.VISIBLE);
                myDemandRedIcon.setVisibility(View.GONE);
                loadTermsAndFee();
                resetAll();
            }
        } else if (id == R.id.imgqc) {

            if (discounts.size() > 0) {
                JSONObject output = new JSONObject();
                try {
                    output.put("userId", userId);

                    JSONArray jsonArray = new JSONArray();
                    JSONArray jsonArray2 = new JSONArray();
                    for (int i = 0; i < discounts.size(); i++) {
                        JSONObject obj2 = new JSONObject();
                        obj2.put("pktMasterId", discounts.get(i).getPktMasterId());
                        jsonArray.put(obj2);
                        jsonArray2.put(discounts.get(i).getSerialNo());
                    }
                    // This runs before the request is built. The size check above guarantees at
                    // least one serial number, so the list in the message is never empty here.
                    submitOtherData("StoneID :" + jsonArray2 + "  Added in QC check");
                    if (jsonArray.length() > 0) {
                        output.put("listOfJsonObject", jsonArray);
                        DialogHelper.confirmQualityCheck(q(), output);
                    } else {
                        Snackbar.i0(rootLayout, Y(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.i0(rootLayout, Y(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
            }
        } else if (id == R.id.imgDelete) {
            if (NetworkUtil.isNetworkAvailable(appContext)) {

                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject obj2 = new JSONObject();
                            // Deletion identifies entries by their request id, not by packet id as
                            // the other actions do.
                            obj2.put("id", discounts.get(i).getRequestId());
                            jsonArray.put(obj2);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        showDeleteConfirm(output);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.i0(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.imgWVDInfo) {
            // The volume discount tooltip shows only when discount ranges exist.
            if (discountRanges.size() > 0) {
                showVolumeDiscountTooltip(wvdInfoIcon);
            }
        } else if (id == R.id.iv_filter) {
            // The filter sheet opens only while dataLoaded is false. The flag is set before the
            // sheet is shown, so repeated taps cannot open it twice. It is static, so it is shared
            // by every instance of this fragment.
            if (!dataLoaded) {
                if (NetworkUtil.isNetworkAvailable(appContext)) {
                    // Set only when online. An offline tap leaves the flag false, so a later tap
                    // can still open the sheet.
                    dataLoaded = true;
                    boolean i = viewMode.equals(BidType2.valueOf("eBid"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEbid", i);

                    DiamondFilterSheet myCoupenFragment = new DiamondFilterSheet();
                    myCoupenFragment.F1(bundle);
                    FragmentManager recognitionFragment = F();
                    myCoupenFragment.m2(recognitionFragment, myCoupenFragment.Z());
                }else{
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.imglockTerm) {
            PopupDialog lockPopup = new PopupDialog.Builder(appContext)
                    .setAnchor(lockTermIcon)
                    .setMessage(appContext.getResources().getString(R.string.termLockMsg))
                    .setGravity(Gravity.TOP).setCancelable(true).
                    setShowClose(false).build();
            lockPopup.show();
        } else if (id == R.id.imglockTermup) {
            PopupDialog lockPopup = new PopupDialog.Builder(appContext)
                    .setAnchor(lockTermUpIcon)
                    .setMessage(appContext.getResources().getString(R.string.termLockMsg))
                    .setGravity(Gravity.TOP).setCancelable(true).
                    setShowClose(false).build();
            lockPopup.show();
        } else if (id == R.id.imgWvdBrekOut) {
            // With nothing discounted, every offer figure is zeroed first, so the popup shows
            // zeros instead of values left over from an earlier selection.
            if (discountedTotal == 0) {
                offerCarat = 0.0;
                offerDiscount = 0.0;
                offerTotal = 0.0;
                offerMinimum = 0.0;
                offerMaximum = 0.0;
                deductedPercent = 0.0;
            }
            // The eligible volume discount is the slab percentage applied to the discounted total.
            // For example, 10000 * (2 / 100) = 200. With offerDiscount 250, dr is 250 - 200 = 50,
            // shown as the additional amount.
            double d = discountedTotal * (offerCarat / 100);
            // Math.abs keeps the eligible part positive, so dr stays the total minus that part
            // whatever sign d carries.
            double dr = offerDiscount - (Math.abs(d));
            String msg = appContext.getResources().getString(R.string.wvdBreakOut) + "\n" +
                    "\n" +
                    appContext.getResources().getString(R.string.totalConfirmation) + " $"
                    + String.format("%.2f", offerMaximum) + "\n" +
                    appContext.getResources().getString(R.string.wvdSlab) + " " +
                    String.format("%.2f", offerCarat) + "%" + "\n" +
                    appContext.getResources().getString(R.string.eligableWvd) +
                    " $" + String.format("%.2f", d) + "\n" +
                    appContext.getResources().getString(R.string.additionalWvd) +
                    " $" + String.format("%.2f", Math.abs(dr)) + "\n" +
                    appContext.getResources().getString(R.string.totalWvd) +
                    " $" + offerDiscount + "\n" +
                    appContext.getResources().getString(R.string.wvdTitle) +
                    " " + String.format("%.4f", deductedPercent) + "%";

            bidFetcher = new PopupDialog.Builder(appContext).setAnchor(breakOutIcon)
                    .setMessage(msg).setGravity(Gravity.TOP).setCancelable(true)
                    .setShowClose(false).build();
            bidFetcher.show();

        }

    }

}
