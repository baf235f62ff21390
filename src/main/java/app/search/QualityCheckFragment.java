/*
 * Shows the user's quality-check stone list in a paged RecyclerView and turns row selections into
 * a running price summary and into actions on the chosen stones. loadStones and parseStones fetch
 * pages and append them to searchResults. Row checkbox broadcasts reach onStoneChecked, which
 * keeps selectedDiscounts and the summary doubles in step and asks loadWvdDetails for a volume
 * deduction that updateWvdPercent folds into the final payable. onClick sends each toolbar, menu
 * and chip tap to its flow (cart, wishlist, hold, view request, confirm, export, download,
 * delete). Most of these flows end in resetSummary, which clears every selection and reloads page
 * 0.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.WheelView;
import com.nordalin.shivamjewels.ViewFile.Tooltip;

import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import app.adapter.StoneAdapter2;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.Logger;
import app.util.PaginationListener;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.TooltipAnimation;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own View.OnClickListener, so every view registered in setClickListeners, plus
 * discountTitleText in bindViews, routes through the single onClick switch on view id. Fields are
 * package-private and hold both view references and the running summary. They live on the fragment
 * instance, so rows and totals survive while the instance sits on the back stack, even when its
 * view is destroyed and rebuilt.
 */
public class QualityCheckFragment extends Fragment implements View.OnClickListener {
    /**
     * Used as the Logger tag when loadBidTerms reports a failed term request.
     */
    public static final String TAG = "f1";
    TextView arrivalText,businessText,revisedText,twinText,activeBidText,pricePerCaratText,
            totalRapRateText, noTitleText,
            caratTitleText,
            discountTitleText,
            rapTitleText,
            pricePerCaratTitleText,
            totalAllTitleText,
            totalAllText,
            totalCaratText,
            noCountText,
            totalDiscountText,
    noFoundText,oldPricePerCaratText,oldTotalDiscountText, wvdTitleText,wvdTotalText,remainingTitleText,
            remainingTotalText,totalPayableTitleText,totalPayableText,commonFAmountText,
            commonFPercentText,selectedTermText;
    RecyclerView resultList;
    StoneAdapter2 resultAdapter;
    RelativeLayout topLayout, frameLayout;
    LinearLayout bottomLayout,totalLayout,remainingLayout,totalPayableLayout;
    ImageView cartImage,addImage,wishlistImage,moreImage,viewRequestImage,alvoRioImage,qcImage,deleteImage,
            wvdInfoImage,wvdBreakoutImage,editTermImage,lockTermImage;
    Context context;
    /**
     * Every row loaded so far across all pages, in the order the server sent them. Item positions
     * carried by the row broadcasts index straight into this list, so it must always match what
     * the adapter is showing.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    List<DiscRange> discRanges = new ArrayList<>();
    LinearLayoutManager layoutManager;
    DownloadManager downloadManager;
    /**
     * Id of the request most recently enqueued. The batch as a whole is tracked in downloadIds.
     */
    long downloadId;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Holds whichever id was written last: the server row id written by parseStones, or the local
     * record id written by onStoneChecked.
     */
    String requestIdValue;

    /**
     * Ids of the latest download batch. Every download choice clears it before queueing.
     * downloadReceiver removes each finished id and posts a notification once the list is empty.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * One Discount per checked row, added in check order by onStoneChecked and found again by
     * pktMasterId on uncheck. Every action builds its request payload from this list, and both
     * resetSummary and onConfigurationChanged empty it.
     */
    List<Discount> selectedDiscounts = new ArrayList<>();
    /**
     * Only one chip flag can be on at a time: each chip handler clears the other four before
     * toggling its own. The *Found flags record that some loaded row was on hold, twin, active
     * bid, new arrival or revised. setupAdapter reads them to show the chip strip again after the
     * view is rebuilt. percentMode chooses the shape of the confirm payload.
     */
    boolean newArrivalOn = false, revisedOn = false,twinOn = false,regularOn=false,
            businessOn=false,arrivalFound=false,revisedFound=false,twinFound=false,activeBidFound=false,percentMode = true;
    /**
     * Kept so onPause can dismiss whichever anchored popup is still open.
     */
    PopupDialog wvdDialog,selectedTermDialog,discountDialog;
    boolean holdFound=false;
    /**
     * Note taken from the view-request slot reply. It keeps its earlier value when a later reply
     * lacks the field.
     */
    String viewReqNote ="";
    String volumeNote ="";
    /**
     * Wheel choice in the form "<number> <unit>". showHoldDuration resets it to the first entry,
     * and submit splits it on the space, so every entry in holdDurations must keep exactly that
     * two-token shape.
     */
    String holdDuration="30 minutes";
    static final String[] holdDurations = {
            "30 minutes",
            "2 hours",
            "4 hours",
            "8 hours",
            "18 hours"
    };
    SessionManager sessionStore;
    String userId = "";
    /**
     * priceFormat always prints two decimals (1.5 becomes "1.50"). It writes both the labels and
     * the numeric strings stored on each record, which onStoneChecked parses back with
     * Double.valueOf. caratFormat and measureFormat drop trailing zeros, so 1.50 becomes "1.5".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    /**
     * Created on the main thread in onViewCreated. loadMoreStones uses it to post the next page
     * request.
     */
    Handler handler;
    /**
     * selectedCount moves up and down with selectedDiscounts on each check change. pageNumber is
     * the zero-based page last requested: loadMoreStones increments it and every reset sets it
     * back to 0.
     */
    int selectedCount = 0, pageNumber = 0, offerCount = 0,userLimit=0,usedCount=0;
    /**
     * Local running id given to each parsed row. The resets restart it at 0.
     */
    int resultIdCounter = 0;
    int totalElements = 0; //Total number of results available on the server
    int pageSize = 50; //This is the number of items we want to fetch each time.
    /**
     * Sent as startPosition with every later page request built in loadMoreStones.
     */
    int startPosition = 0;
    /**
     * Running sums over the selected stones. onStoneChecked updates them by adding or subtracting
     * one row's values, never by recomputing, so they stay correct only while every check and
     * uncheck passes through that method. All of them are zeroed together when selectedCount
     * returns to 0 or a reset runs.
     */
    double totalWeight = 0,discountPercent = 0,finalPricePerCarat = 0,totalPrice = 0,totalRapRate= 0;
    /**
     * userPercent, priceBase, extraDiscount, totalAmount and payableBase are read here only into
     * the confirm payload and OfferDialogFragment, and both resets zero them. avgRapPrice is the
     * selected rap total divided by the selected carat total.
     */
    double userPercent=0,priceBase=0,extraDiscount=0,rapBase=0,discountBase=0,totalAmount=0,payableBase=0,avgRapPrice = 0;
    /**
     * totalGRap sums carat times gRap per stone, and totalGDiscount sums the discounted gRap
     * value. discountedTotal sums each total after the term and view-request deductions; it is the
     * base sent for the volume lookup. The wvd*, remaining* and confirmedAmount fields hold the
     * last loadWvdDetails reply, and updateWvdPercent derives finalPayable and finalPercent from
     * it.
     */
    double totalGRap =0,discountedTotal=0,wvdPercent=0,wvdSlab=0,wvdAmount=0,remainingAmount=0,remainingPercent=0,confirmedAmount=0,finalPayable =0 ,finalPercent=0,totalGDiscount=0;
    /**
     * Body of every list request. It carries state from one request to the next: chips add or
     * remove flag keys, loadStones adds userId, and loadMoreStones adds the paging keys.
     */
    JSONObject filterParams = new JSONObject();
    /**
     * Stays null until loadSelectedTerm gets a 200 reply or applyBidTerm finds the picked term.
     * While it is null, or its sale value is null, every calculation treats the term benefit as 0
     * percent.
     */
    private BidTermsData selectedTerm;
    /**
     * Static, so one list is shared by all instances of this fragment. loadBidTerms clears it and
     * refills it with only the terms whose webIsBidScr is true.
     */
    public static List<BidTermsData> bidTerms = new ArrayList<>();
    /**
     * Distinct term names in first-seen order, used as the first step of the term picker.
     */
    private List<String> termNames = new ArrayList<>();
    /**
     * Total carats taken from the first row of a fresh load and shown as the carat total.
     */
    double finalTcts=0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. All binding, receivers and the first load happen in
        // onViewCreated, which receives this view.
        final View view = inflater.inflate(R.layout.fragment_qualitycheck, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so the download receiver is released each
        // time the view goes away. The field is filled by its initialiser and never reassigned, so
        // the null check never fails.
        super.onDestroyView();
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onPause() {
        // The local receivers are registered only between onResume and onPause, so row taps and
        // checkbox broadcasts are handled only while the fragment is in the foreground. The three
        // stored popups are dismissed here so none stays attached to a paused screen.
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stoneInfoReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(featureReceiver);
        if (selectedTermDialog != null && selectedTermDialog.isShowing()) {
            selectedTermDialog.dismiss();
        }
        if (wvdDialog != null && wvdDialog.isShowing()) {
            wvdDialog.dismiss();
        }
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register on every resume to match the unregister in onPause. The action strings must
        // equal those broadcast by the row adapter.
        LocalBroadcastManager.getInstance(context).registerReceiver(stoneInfoReceiver, new IntentFilter("discountStoneInfoClick"));
        LocalBroadcastManager.getInstance(context).registerReceiver(featureReceiver, new IntentFilter("featureRecommCheckClick"));
        // Runs on each resume, so a term changed on another screen is picked up when the user
        // returns. It also starts loadBidTerms.
        loadSelectedTerm();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be set first, because every later step and every network callback reads
        // this field. The title starts with the retained totalElements, which is 0 on first
        // creation and is updated by parseStones.
        context = getActivity();
        DialogHelper.hideKeyboard(getActivity());
        UiUtils.setActionBarTitle(context,context.getResources().getString(R.string.Qualitycheck)+"(" + totalElements + ")");
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Listens for every completed system download. downloadReceiver filters the ids against
        // the current batch.
        context.registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        handler = new Handler();
        sessionStore = new SessionManager(context);
        HashMap<String, String> info = sessionStore.getUserDetails();
        // userId is null if the session map has no "uId" entry. It is still used as-is in payloads
        // and request URLs.
        userId = info.get("uId");
        handler = new Handler();
        // The order matters here: bindViews must fill the view fields before setClickListeners and
        // setupAdapter use them, and setupAdapter may start the first page load.
        bindViews(view);
        setClickListeners();
        setupAdapter();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Most actions on selected stones share one pattern. They need a connection (toast
        // otherwise) and at least one selected stone (snackbar otherwise). They build a payload of
        // userId plus listOfJsonObject, a list of {pktMasterId} objects. Then they scan isInLab to
        // decide whether a lab warning comes first.
        switch (view.getId()) {
            case R.id.txtSelectedTermView:
                // The popup appears only once a term is known. It is stored in selectedTermDialog
                // so onPause can dismiss it.
                if (selectedTerm != null) {
                    String text = (context.getResources().getString(R.string.yourSelectedTerm))+"\n"+
                            selectedTerm.getSaleTYPE();
                    selectedTermDialog = new PopupDialog.Builder(context)
                            .anchorView(view)
                            .text(text)
                            .gravity(Gravity.TOP)
                            .dismissOnOutsideTouch(true)
                            .modal(false)
                            .build();
                    selectedTermDialog.show();
                }
                break;
            case R.id.imgWvdBrekOut:
                // With nothing selected, the figures from the last reply are cleared, so the popup
                // shows zeros instead of values from an earlier selection.
                if (discountedTotal == 0){
                    wvdPercent = 0;
                    wvdSlab = 0;
                    wvdAmount = 0;
                    remainingAmount  = 0;
                    remainingPercent = 0;
                    confirmedAmount = 0;
                }
                // Example: discountedTotal 9751 and wvdSlab 2 give an eligible amount of 9751 *
                // 0.02 = 195.02; with wvdAmount 250 the additional part is 250 - 195.02 = 54.98.
                // The total line prints wvdAmount unformatted, the percent uses four decimals and
                // the other lines use two.
                double eligibleWvdAmount = discountedTotal*(wvdSlab/100);
                double additionalWvd = wvdAmount-Math.abs(eligibleWvdAmount);
                String wvdBreakoutText = (context.getResources().getString(R.string.wvdBreakOut))+"\n";
                wvdBreakoutText = wvdBreakoutText+"\n"+(context.getResources().getString(R.string.totalConfirmation))+" $"+ (String.format("%.2f",confirmedAmount));
                wvdBreakoutText = wvdBreakoutText+"\n"+(context.getResources().getString(R.string.wvdSlab))+" "+(String.format("%.2f",wvdSlab))+"%";
                wvdBreakoutText = wvdBreakoutText+"\n"+(context.getResources().getString(R.string.eligableWvd))+" $"+(String.format("%.2f",eligibleWvdAmount));
                wvdBreakoutText = wvdBreakoutText+"\n"+(context.getResources().getString(R.string.additionalWvd))+" $"+(String.format("%.2f",Math.abs(additionalWvd)));
                wvdBreakoutText = wvdBreakoutText+"\n"+(context.getResources().getString(R.string.totalWvd))+" $"+(wvdAmount);
                wvdBreakoutText = wvdBreakoutText+"\n"+(context.getResources().getString(R.string.wvdTitle))+" "+(String.format("%.4f",wvdPercent))+"%";
                PopupDialog dialog = new PopupDialog.Builder(context)
                        .anchorView(wvdBreakoutImage)
                        .text(wvdBreakoutText)
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .modal(false)
                        .build();
                // Stored so onPause can dismiss it.
                wvdDialog = dialog;
                wvdDialog.show();
                break;
            case R.id.imgEditTermbottom:
                 showBidTerms();
                break;
            case R.id.imglockTerm:
                String msg = (context.getResources().getString(R.string.termLockMsg));
                PopupDialog lockTermPopup = new PopupDialog.Builder(context)
                        .anchorView(lockTermImage)
                        .text(msg)
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .modal(false)
                        .build();
                lockTermPopup.show();
                break;
            case R.id.imgMore:
                // Overflow menu of secondary actions. Each branch either returns or breaks, and
                // the listener then returns false.
                final PopupMenu popup = new PopupMenu(context, moreImage);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.more_option_menu, popup.getMenu());
                popup.getMenu().findItem(R.id.action_add_view_request);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_short_hold:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    // The quota fields are zeroed before the fetch, so the hold
                                    // dialog never shows counts left over from an earlier reply
                                    // that had these fields when the new reply lacks them.
                                    userLimit=0;
                                    usedCount=0;
                                    loadAlvoRioLimit();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                return false;
                            case R.id.action_confirm:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        // When percentMode is true the payload carries flag false
                                        // and no total; otherwise totalAmount goes as total with
                                        // flag true. Each stone carries its own discount. The
                                        // whole JSON text is then encrypted with
                                        // UiUtils.encryptAes and sent as the single field encData,
                                        // so no other field reaches the request unencrypted.
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("userId", userId);
                                            if (!percentMode) {
                                                data.put("total", totalAmount);
                                                data.put("flag", true);
                                            } else {
                                                data.put("flag", false);
                                            }
                                            data.put("percent", userPercent);
                                            data.put("doubleValue", extraDiscount);
                                            JSONArray array = new JSONArray();
                                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                                JSONObject stoneJson = new JSONObject();
                                                stoneJson.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                                stoneJson.put("discount", selectedDiscounts.get(i).getDiscount());
                                                array.put(stoneJson);
                                            }
                                            // The outer size check guarantees at least one
                                            // element, so listOfJsonObject is always present in
                                            // this payload.
                                            if (array.length() > 0) {
                                                data.put("listOfJsonObject", array);
                                            }
                                            String encData = UiUtils.encryptAes(data.toString());
                                            JSONObject encBody = new JSONObject();
                                            try {
                                                encBody.put("encData", encData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            confirmStones(encBody);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.action_excel:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    // Export sends bare pktMasterId strings under listOfStrings,
                                    // not objects, to the email endpoint. A successful reply
                                    // resets the whole screen.
                                    if (selectedDiscounts.size() > 0) {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("userId", userId);
                                            JSONArray array = new JSONArray();
                                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                                array.put(selectedDiscounts.get(i).getPktMasterId());
                                            }
                                            if (array.length() > 0) {
                                                data.put("listOfStrings", array);
                                            }
                                            exportStones(data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.action_add_view_request:
                                // This menu path goes straight to requestViewRequest without the
                                // lab scan that the toolbar view-request button performs.
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if (selectedDiscounts.size() > 0) {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("userId", userId);
                                            JSONArray array = new JSONArray();
                                            for(int i =0; i < selectedDiscounts.size();i++) {
                                                JSONObject stoneJson = new JSONObject();
                                                stoneJson.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                                array.put(stoneJson);
                                            }
                                            if (array.length() > 0) {
                                                data.put("listOfJsonObject", array);
                                            }
                                            requestViewRequest(data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.action_vid_download:
                                if (DialogHelper.isNetworkAvailable(context)) {
                                    if(selectedDiscounts.size() > 0) {
                                        // At most five stones can be downloaded at once. On
                                        // Android M and later the permission helper is checked
                                        // first. When it must ask for permission, the dialog is
                                        // not opened in this tap, so the user taps again after
                                        // granting.
                                        if(selectedDiscounts.size() <=5) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(getActivity());
                                                if (!permissionHelper.hasAllPermissions()) {
                                                    permissionHelper.setActivity(getActivity());
                                                    permissionHelper.checkAndRequestPermissions();
                                                } else {
                                                    showDownloadDialog();
                                                }
                                            } else {
                                                showDownloadDialog();
                                            }
                                        }else{
                                            Snackbar.make(frameLayout, context.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
                break;
            case R.id.txtTitleTotalDiscount:
                // totalGDiscount is first rounded to two decimals. Example: totalGRap 12000 and
                // totalGDiscount 8358 give ((12000 - 8358) / 12000) * 100 = 30.35. With nothing
                // selected both are 0, and 0/0 is NaN, which is shown as 0.
                double roundedTotalDiscount = Math.round(totalGDiscount * 100) / 100.0;
                double blindAdjustedPercent = ((totalGRap - (roundedTotalDiscount)) / totalGRap) * 100;
                if (Double.isNaN(blindAdjustedPercent)) {
                    blindAdjustedPercent = 0;
                }
                double termsBenefitPercent;
                // The term benefit is the selected term's sale value as a number, or 0 when there
                // is no term or no value.
                if (selectedTerm != null) {
                    if (selectedTerm.getSaleTYPEVALUE() != null) {
                        termsBenefitPercent = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
                    }else {
                        termsBenefitPercent = 0;
                    }
                }else {
                    termsBenefitPercent = 0;
                }
                String text = (context.getResources().getString(R.string.discountBreakout))+"\n";
                text = text+ "\n"+(context.getResources().getString(R.string.avgRapTitle))+ " $" + (String.format("%.2f", avgRapPrice));
                text = text+ "\n"+(context.getResources().getString(R.string.discTitle))+ (String.format("%.2f", discountPercent)) + "%";
                text = text+ "\n"+(context.getResources().getString(R.string.blindAdjusted))+ (String.format("%.2f", blindAdjustedPercent)) + "%";
                text = text+ "\n"+(context.getResources().getString(R.string.termsBenifit))+ (String.format("%.2f", termsBenefitPercent)) + "%";
                // wvdPercent is printed unformatted; the other figures in this popup use two
                // decimals.
                text = text+ "\n"+(context.getResources().getString(R.string.wvdTitle))+ (wvdPercent) + "%";
                text = text+ "\n"+(context.getResources().getString(R.string.fPerTitle))+ (String.format("%.2f", finalPercent)) + "%";
                PopupDialog discountBreakoutPopup = new PopupDialog.Builder(context)
                        .anchorView(discountTitleText)
                        .text(text)
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .modal(false)
                        .build();
                // Stored so onPause can dismiss it.
                discountDialog = discountBreakoutPopup;
                discountDialog.show();
                break;
            case R.id.imgWVDInfo:
                // The volume tooltip opens only when discRanges has entries; otherwise the tap
                // does nothing.
                if(discRanges.size() > 0){
                    showVolumeTooltip(wvdInfoImage);
                }
                break;
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        // The scan stops at the first stone in a lab. If one is found,
                        // showLabAlert with type offerSend shows a warning, and its proceed button
                        // opens the same OfferDiscountFragment2. Otherwise OfferDiscountFragment2 opens
                        // directly with the selected list, offerCount and the qualitycheck bid
                        // type. The transaction goes on the back stack under the class name, and
                        // the activity's back arrow is turned on.
                        boolean checkLabIsContain = false;
                        for (int i = 0; i < selectedDiscounts.size(); i++) {
                            if (selectedDiscounts.get(i).isInLab()) {
                                checkLabIsContain = true;
                                break;
                            }
                        }
                        if (checkLabIsContain) {
                            showLabAlert("offerSend", new JSONObject(), new ArrayList<>());
                        } else {
                            String title = OfferDiscountFragment2.class.getName();
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            transaction.add(R.id.content_frame, new OfferDiscountFragment2(false, selectedDiscounts, offerCount, false, BidType2.qualitycheck));
                            transaction.addToBackStack(title);
                            transaction.commit();
                            ((MainActivity) context).setBackArrowMode(true);
                        }
                    } else {
                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("userId", userId);
                            JSONArray array = new JSONArray();
                            // Unlike the add button, this scan does not stop at the first lab
                            // stone, because the same loop also builds the payload. A lab stone
                            // sends the payload through showLabAlert first. Either way,
                            // showAddCartConfirm asks before anything is posted.
                            boolean checkLabIsContain = false;
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    checkLabIsContain = true;
                                }
                                JSONObject stoneJson = new JSONObject();
                                stoneJson.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                array.put(stoneJson);
                            }
                            if (array.length() > 0) {
                                data.put("listOfJsonObject", array);
                            }
                            if (checkLabIsContain) {
                                showLabAlert("addToCart", data, new ArrayList<>());
                            } else {
                                showAddCartConfirm(data);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("userId", userId);
                            JSONArray array = new JSONArray();
                            boolean checkLabIsContain = false;
                            for (int i = 0; i < selectedDiscounts.size(); i++) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    checkLabIsContain = true;
                                }
                                JSONObject stoneJson = new JSONObject();
                                stoneJson.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                array.put(stoneJson);
                            }
                            if (array.length() > 0) {
                                data.put("listOfJsonObject", array);
                            }
                            // The wishlist call takes selectedDiscounts itself. The JSON payload
                            // built here only decides whether the lab warning comes first.
                            if (checkLabIsContain) {
                                showLabAlert("addToWishList", data, selectedDiscounts);
                            } else {
                                DialogHelper.showWishListDialog(getActivity(), selectedDiscounts, userId);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgViewRequest:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (selectedDiscounts.size() > 0) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("userId", userId);
                            JSONArray array = new JSONArray();
                            boolean checkLabIsContain = false;
                            for(int i =0; i < selectedDiscounts.size();i++) {
                                if (selectedDiscounts.get(i).isInLab()) {
                                    checkLabIsContain = true;
                                }
                                JSONObject stoneJson = new JSONObject();
                                stoneJson.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                array.put(stoneJson);
                            }
                            if (array.length() > 0) {
                                data.put("listOfJsonObject", array);
                            }
                            // A lab stone blocks this request completely: showViewRequestLabAlert
                            // offers only a close button.
                            if(checkLabIsContain){
                                showViewRequestLabAlert();
                            }else {
                                requestViewRequest(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgAlvoRio:
                if (DialogHelper.isNetworkAvailable(context)) {
                    userLimit=0;
                    usedCount=0;
                    // Fetches the hold quota first. loadAlvoRioLimit continues to the lab check
                    // and the duration dialog only after a 200 reply.
                    loadAlvoRioLimit();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgqc:
                // No connectivity check on this path. DialogHelper.showQcDialog receives the
                // userId plus pktMasterId payload.
                if (selectedDiscounts.size() > 0) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("userId", userId);
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < selectedDiscounts.size(); i++) {
                            JSONObject stoneJson = new JSONObject();
                            stoneJson.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                            array.put(stoneJson);
                        }
                        if (array.length() > 0) {
                            data.put("listOfJsonObject", array);
                            DialogHelper.confirmQualityCheck(getActivity(), data);
                        } else {
                            Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgDelete:
                if (DialogHelper.isNetworkAvailable(getContext())) {
                    if (selectedDiscounts.size() > 0) {
                        if (selectedDiscounts.size() > 0) {
                            JSONObject data = new JSONObject();
                            try {
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < selectedDiscounts.size(); i++) {
                                    array.put(selectedDiscounts.get(i).getRequestId());
                                }
                                if (array.length() > 0) {
                                    data.put("listOfStrings", array);
                                   // Nothing is deleted until the user accepts the dialog in
                                   // confirmDelete, which then hands the payload to deleteQc.
                                   confirmDelete(data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        DialogHelper.showErrorMessage(getActivity(),context.getString(R.string.select_one_stone));
                    }
                }else{
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // All five chip handlers share one shape: clear the other chip flags, then toggle this
            // one. Turning a chip off removes the filter keys and calls resetSummary, which
            // reloads page 0 with no filter. Turning it on sets its own key, removes the others
            // and calls resetSummary too, which reloads page 0 with that filter. Both paths clear
            // searchResults and install a fresh layout manager and an empty recycled pool, so
            // rows from the previous filter are not reused.
            case R.id.txtArrival:
                revisedOn = false;
                businessOn=false;
                regularOn=false;
                twinOn=false;
                if (newArrivalOn) {
                    newArrivalOn = false;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                } else {
                    newArrivalOn = true;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isNewArrivalFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                }
                break;
            // Same toggle shape, keyed on regularOn and the isRegularStone key.
            case R.id.txtActiveBid:
                newArrivalOn = false;
                revisedOn = false;
                businessOn=false;
                twinOn=false;
                if (regularOn) {
                    regularOn = false;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isNewArrivalFilter");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                } else {
                    regularOn = true;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.put("isRegularStone", false);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                }
                break;
            // Same toggle shape, keyed on revisedOn and isRevisedPriceFilter.
            case R.id.txtRevised:
                newArrivalOn = false;
                regularOn=false;
                businessOn=false;
                twinOn=false;
                if (revisedOn) {
                    revisedOn = false;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                } else {
                    revisedOn = true;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isRevisedPriceFilter", true);
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                }
                break;
            // Same toggle shape, keyed on twinOn and isTwinStoneFilter.
            case R.id.txtTwin:
                newArrivalOn = false;
                revisedOn = false;
                regularOn=false;
                businessOn=false;
                if (twinOn) {
                    twinOn = false;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRegularStone");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                } else {
                    twinOn = true;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isAvailableOnly");
                        filterParams.put("isTwinStoneFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRegularStone");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                }
                break;
            // Same toggle shape, keyed on businessOn; turning it on sends isAvailableOnly as
            // false.
            case R.id.txtBusiness:
                newArrivalOn = false;
                revisedOn = false;
                twinOn=false;
                regularOn=false;
                if (businessOn) {
                    businessOn=false;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isRegularStone");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                } else {
                    businessOn=true;
                    searchResults.clear();
                    resultList.getRecycledViewPool().clear();
                    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isAvailableOnly",false);
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isRegularStone");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    resetSummary();
                }
                break;
        }
    }

    /**
     * Fetches the booking slots with an empty body, then opens TimeSelectionDialog with the slot
     * texts and the caller's stone payload unchanged. The payload is not sent by this request.
     * Missing or null slot fields become empty strings. A non-200 status shows the try-again
     * toast, and network errors are ignored.
     */
    private void requestViewRequest(JSONObject data) {
        String url = ApiUrls.getSameDayNextDayUrl;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        JSONObject jsonObject = responseJson.getJSONObject("data");
                        String sameDay = "";
                        if (jsonObject.has("sameDay") && !jsonObject.isNull("sameDay")) {
                            sameDay = jsonObject.getString("sameDay");
                        }
                        String nextDay = "";
                        if (jsonObject.has("nextDay") && !jsonObject.isNull("nextDay")) {
                            nextDay = jsonObject.getString("nextDay");
                        }
                        String upComing = "";
                        if (jsonObject.has("upcoming") && !jsonObject.isNull("upcoming")) {
                            upComing = jsonObject.getString("upcoming");
                        }
                        if (jsonObject.has("viewReq") && !jsonObject.isNull("viewReq")) {
                            viewReqNote = jsonObject.getString("viewReq");
                        }
                        TimeSelectionDialog dialog = new TimeSelectionDialog(sameDay, nextDay, upComing, data, viewReqNote, "");
                        // The cast assumes the hosting context is an AppCompatActivity, whose
                        // fragment manager hosts the dialog.
                        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), dialog.getTag());
                    } else {
                        ToastUtils.showToast(context,context.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Clears every volume figure before asking, so if the call fails or leaves fields out, the
     * popups show 0 instead of stale values. The URL is formatted with userId and the discounted
     * total. finalPayable is not touched until a reply applies DEDUCT_WVD_PER.
     */
    private void loadWvdDetails(double discountedTotal){
        wvdPercent = 0;
        wvdSlab = 0;
        wvdAmount = 0;
        remainingAmount  = 0;
        remainingPercent = 0;
        confirmedAmount = 0;
        String url = String.format(ApiUrls.getEstimationWvdUrl,userId,discountedTotal);
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    if (status == 200 && responseJson.has("data")) {
                        JSONObject jsonObject = responseJson.getJSONObject("data");
                        if (jsonObject.has("WVD_PER") && !jsonObject.isNull("WVD_PER")) {
                            wvdSlab = jsonObject.getDouble("WVD_PER");
                        }
                        if (jsonObject.has("WVD_AMOUNT") && !jsonObject.isNull("WVD_AMOUNT")) {
                            wvdAmount = jsonObject.getDouble("WVD_AMOUNT");
                        }
                        if (jsonObject.has("REMAINING_AMT") && !jsonObject.isNull("REMAINING_AMT")) {
                            remainingAmount = jsonObject.getDouble("REMAINING_AMT");
                        }
                        if (jsonObject.has("REMAINING_PER") && !jsonObject.isNull("REMAINING_PER")) {
                            remainingPercent = jsonObject.getDouble("REMAINING_PER");
                        }
                        if (jsonObject.has("DEDUCT_WVD_PER") && !jsonObject.isNull("DEDUCT_WVD_PER")) {
                            wvdPercent = jsonObject.getDouble("DEDUCT_WVD_PER");
                        }
                        if (jsonObject.has("TOTAL_CONFIRM_AMOUNT") && !jsonObject.isNull("TOTAL_CONFIRM_AMOUNT")) {
                            confirmedAmount = jsonObject.getDouble("TOTAL_CONFIRM_AMOUNT");
                        }
                        // Only the deduction percent drives the final payable. The other fields
                        // are kept for the breakout popup.
                        updateWvdPercent(wvdPercent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads the used count and userLimit for this user. The short-hold flow continues only on
     * status 200; other statuses end silently, network errors show a toast.
     */
    private void loadAlvoRioLimit(){
        String url = ApiUrls.getShUsedCntUrl + userId;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    if (status == 200) {
                        if (responseJson.has("data")) {
                            JSONObject jsonObject = responseJson.getJSONObject("data");
                            if (jsonObject.has("used") && !jsonObject.isNull("used")) {
                                usedCount = jsonObject.getInt("used");
                            }
                            if (jsonObject.has("userLimit") && !jsonObject.isNull("userLimit")) {
                                userLimit = jsonObject.getInt("userLimit");
                            }
                        }
                        // The selection is checked again inside the reply, because it can change
                        // while the request is out.
                        if (selectedDiscounts.size() > 0) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("userId", userId);
                                JSONArray array = new JSONArray();
                                boolean checkLabIsContain = false;
                                for (int i = 0; i < selectedDiscounts.size(); i++) {
                                    if (selectedDiscounts.get(i).isInLab()) {
                                        checkLabIsContain = true;
                                    }
                                    JSONObject stoneJson = new JSONObject();
                                    stoneJson.put("pktMasterId", selectedDiscounts.get(i).getPktMasterId());
                                    array.put(stoneJson);
                                }
                                if (array.length() > 0) {
                                    data.put("listOfJsonObject", array);
                                }
                                if (checkLabIsContain) {
                                    showLabAlert("addToAlvoRio", data, new ArrayList<>());
                                } else {
                                    showHoldDuration(data);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }else{
                            Snackbar.make(frameLayout, context.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts filterParams to the QC list URL built from the page number, pageSize, the encoded
     * userId and a true flag. parseStones appends to searchResults, so callers that want a fresh
     * list clear it first. isReset is only passed on to JsonApi. An error toasts and leaves the
     * shimmer state unchanged.
     */
    private void loadStones(int pageNo, boolean isReset){
        try {
            String url = String.format(ApiUrls.getAllQcRequestByFilterUrl, pageNo, pageSize, Uri.encode(userId),
                    true);
            filterParams.put("userId",userId);
            JsonApi.postJsonChecked(getActivity(), url, filterParams, isReset, new ResponseCallback() {
                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context,error);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        parseStones(responseJson);
                        // The shimmer placeholder is hidden only after a reply has been parsed.
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * On status 200 a fresh BidTermsData replaces selectedTerm and receives only the fields that
     * are present and non-null. isLock chooses between the lock icon and the edit icon, and the
     * edit icon is the default. selectedTerm can still be null after the reply only when no 200
     * reply arrived and no earlier term existed. In that case the term picker opens, provided the
     * term lists are loaded.
     */
    private void loadSelectedTerm(){
        String url = ApiUrls.getUserConTermsUrl+userId;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, false, new ResponseCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    if (status == 200) {
                        selectedTerm = new BidTermsData();
                        if (responseJson.has("data")) {
                            JSONObject jsonObject = responseJson.getJSONObject("data");
                            if (jsonObject.has("is_CHARGE") && !jsonObject.isNull("is_CHARGE")) {
                                boolean isCHARGE = jsonObject.getBoolean("is_CHARGE");
                                selectedTerm.setIsCHARGE(isCHARGE);
                            }
                            if (jsonObject.has("sale_TYPE") && !jsonObject.isNull("sale_TYPE")) {
                                String saleTYPE = jsonObject.getString("sale_TYPE");
                                selectedTerm.setSaleTYPE(saleTYPE);
                            }
                            if (jsonObject.has("sale_TYPE_CODE") && !jsonObject.isNull("sale_TYPE_CODE")) {
                                String saleTYPECODE = jsonObject.getString("sale_TYPE_CODE");
                                selectedTerm.setSaleTYPECODE(saleTYPECODE);
                            }
                            if (jsonObject.has("sale_TYPE_VALUE") && !jsonObject.isNull("sale_TYPE_VALUE")) {
                                String saleTYPEVALUE = jsonObject.getString("sale_TYPE_VALUE");
                                selectedTerm.setSaleTYPEVALUE(saleTYPEVALUE);
                            }
                            if (jsonObject.has("webIsConfirmScr") && !jsonObject.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = jsonObject.getBoolean("webIsConfirmScr");
                                selectedTerm.setWebIsConfirmScr(webIsConfirmScr);
                            }
                            if (jsonObject.has("webIsBidScr") && !jsonObject.isNull("webIsBidScr")) {
                                boolean webIsBidScr = jsonObject.getBoolean("webIsBidScr");
                                selectedTerm.setWebIsBidScr(webIsBidScr);
                            }
                            if (jsonObject.has("web_TYPE_DAYS") && !jsonObject.isNull("web_TYPE_DAYS")) {
                                String webTYPEDAYS = jsonObject.getString("web_TYPE_DAYS");
                                selectedTerm.setWebTYPEDAYS(webTYPEDAYS);
                            }
                            if (jsonObject.has("web_TYPE_NAME") && !jsonObject.isNull("web_TYPE_NAME")) {
                                String webTYPENAME = jsonObject.getString("web_TYPE_NAME");
                                selectedTerm.setWebTYPENAME(webTYPENAME);
                            }
                            if (jsonObject.has("isLock") && !jsonObject.isNull("isLock")) {
                                boolean isLOCK = jsonObject.getBoolean("isLock");
                                if (isLOCK){
                                lockTermImage.setVisibility(View.VISIBLE);
                                editTermImage.setVisibility(View.GONE);
                                }else{
                                    lockTermImage.setVisibility(View.GONE);
                                    editTermImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockTermImage.setVisibility(View.GONE);
                                editTermImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if(selectedTerm == null){
                        if (bidTerms.size() > 0 && termNames.size() >0) {
                            showBidTerms();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // loadBidTerms starts as soon as the first request has been sent, not after its reply. So
        // it clears the shared term lists while that reply may still be on its way.
        loadBidTerms();
    }

    /**
     * Parses the reply with Gson as BaseModelAPIResponse<BidTermsData> and keeps only the terms
     * flagged for the bid screen. Names are deduplicated in first-seen order, for example
     * ["Cash","Cash","Credit"] becomes ["Cash","Credit"]. bidTerms keeps every matching entry, so
     * one name can offer several day options.
     */
    private void loadBidTerms(){
        bidTerms.clear();
        termNames.clear();
        String url = ApiUrls.getTermsUrl;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                Logger.log(TAG,"getTermsBid onError: "+error);
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                Type searchListType = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse res = new GsonBuilder().create().fromJson(response, searchListType);
                if (res.getData() != null && res.getData().size() > 0) {
                    for (int i = 0; i < res.getData().size(); i++) {
                        if (((BidTermsData) res.getData().get(i)).getWebIsBidScr()) {
                            bidTerms.add((BidTermsData) res.getData().get(i));
                            termNames.add(((BidTermsData) res.getData().get(i)).getWebTYPENAME());
                        }
                    }
                    Set<String> termSet = new LinkedHashSet<>(termNames);
                    termNames.clear();
                    termNames.addAll(termSet);
                }
            }
        });
    }


    /**
     * Asks for another page only while fewer rows are loaded than the server total. Example: with
     * 50 of 120 loaded, pageNumber goes from 0 to 1 and that page is requested.
     */
    private void loadMoreStones() {
        //Load more only while fewer results than the total are loaded
        if (searchResults.size() < totalElements) {
            resultAdapter.setLoadingMore(true);
            resultAdapter.notifyDataSetChanged();

            // Posted with a 1 ms delay, so the request starts after the current scroll callback
            // returns. The setItems and setLoadingMore(false) calls below run as soon as the
            // request is sent, before its rows arrive; parseStones later refreshes the list with
            // notifyDataSetChanged.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Increment page index to load the next one
                    pageNumber++;
                    try {
                        filterParams.put("startPosition", startPosition);
                        filterParams.put("noOfRecords", pageSize);
                        //Load more from API
                        loadStones(pageNumber, true);
                        resultAdapter.setItems(searchResults);
                        resultAdapter.setLoadingMore(false);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }, 1L);
        } else {
            resultAdapter.setLoadingMore(false);
        }

    }

    private void setupAdapter() {
        resultAdapter = new StoneAdapter2(getContext());
        logQcOpen("User Opened QC check View");
        // An empty searchResults means first creation or a cleared list, so resetSummary zeroes
        // everything and starts the first load. Otherwise the instance kept its rows while its
        // view was rebuilt (for example after returning from the back stack), and the totals and
        // chip strip are copied onto the new views without a reload.
        if (searchResults.size() == 0) {
            resetSummary();
        }else{
            UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.Qualitycheck) + "(" + totalElements + ")");
            if (holdFound) {
                topLayout.setVisibility(View.VISIBLE);
                businessText.setVisibility(View.VISIBLE);
            }
            if (twinFound) {
                topLayout.setVisibility(View.VISIBLE);
                twinText.setVisibility(View.VISIBLE);
            }
            if (activeBidFound) {
                topLayout.setVisibility(View.VISIBLE);
                activeBidText.setVisibility(View.VISIBLE);
            }
            if (arrivalFound){
                topLayout.setVisibility(View.VISIBLE);
                arrivalText.setVisibility(View.VISIBLE);
            }
            if (revisedFound) {
                topLayout.setVisibility(View.VISIBLE);
                revisedText.setVisibility(View.VISIBLE);
            }
            noCountText.setText(String.valueOf(selectedCount));
            // Ratios of zero totals can produce NaN, so each figure falls back to "0" in that
            // case.
            if(Double.isNaN(totalWeight)){
                totalCaratText.setText("0");
            }else{
                totalCaratText.setText(priceFormat.format(Math.abs(totalWeight)));
            }
            if(Double.isNaN(discountPercent)){
                totalDiscountText.setText("0");
            }else{
                totalDiscountText.setText(priceFormat.format(discountPercent));
            }
            if(Double.isNaN(avgRapPrice)){
                totalRapRateText.setText("0");
            }else{
                totalRapRateText.setText(priceFormat.format(avgRapPrice));
            }
            if(Double.isNaN(finalPricePerCarat)){
                pricePerCaratText.setText("0");
            }else{
                pricePerCaratText.setText(priceFormat.format(Math.abs(finalPricePerCarat)));
            }
            if(Double.isNaN(totalPrice)){
                totalAllText.setText("0");
            }else{
                totalAllText.setText(priceFormat.format(Math.abs(totalPrice)));
            }
            if(Double.isNaN(finalPayable)){
                commonFAmountText.setText("$0");
            }else{
                commonFAmountText.setText("$" + String.format("%.2f",finalPayable));
            }
            if(Double.isNaN(finalPercent)){
                commonFPercentText.setText("0%");
            }else{
                commonFPercentText.setText(String.format("%.2f",finalPercent) + "%");
            }
        }

        // The adapter is made selectable and handed searchResults. The scroll listener below is
        // the only trigger for loading later pages.
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultAdapter = new StoneAdapter2(context);
        resultAdapter.setHasStableIds(true);
        resultAdapter.setItems(searchResults);
        resultList.setAdapter(resultAdapter);

        //We set our recycler view listener using our pagination listener implementation
        resultList.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMoreStones();
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        });
    }
    /**
     * Opens the detail screen for the tapped row, passing its searchId, stock and serial number
     * with videoLink as the starting link type. itemPosition defaults to 0 when the extra is
     * missing, and it must be a valid index into searchResults. The parameter named context
     * shadows the field, so the fragment's context is reached through QualityCheckFragment.this.
     */
    public BroadcastReceiver stoneInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {
                int itemPosition = intent.getIntExtra("itemPosition", 0);
                String stockNumber = searchResults.get(itemPosition).getStock();
                String reportNo = searchResults.get(itemPosition).getSerialNo();
                String searchFkey = searchResults.get(itemPosition).getSearchId();
                String title = StoneDetailFragment.class.getName();
                LinkType videoType = LinkType.videoLink;
                ((MainActivity) QualityCheckFragment.this.context).openFragment(new StoneDetailFragment(searchFkey, stockNumber, reportNo,
                        videoType, new HashMap<String, String>(), true, SearchSource.search), title, true);
            } else {
                Context fragmentContext = QualityCheckFragment.this.context;
                Toast.makeText(fragmentContext, fragmentContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Forwards row checkbox changes to onStoneChecked. A missing itemCheckedOrNot extra counts as
     * unchecked.
     */
    public BroadcastReceiver featureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            onStoneChecked(itemPosition,checked);
        }
    };
    /**
     * Changes the running totals by exactly one stone per call, so it expects each row to
     * alternate between checked and unchecked. The record's string fields are parsed back with
     * Double.valueOf. Each total is reduced by the term's sale value and by the view-request
     * deduction before it is added to discountedTotal, which then drives loadWvdDetails.
     */
    private void onStoneChecked(int position, boolean checked){
        double finalOfferPer;
        SearchResult record = searchResults.get(position);
        Discount discount = new Discount();
        double rap = Double.valueOf(record.getRapRate());
        if(selectedTerm != null) {
            if (selectedTerm.getSaleTYPEVALUE() != null) {
                finalOfferPer = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
            } else {
                finalOfferPer = 0;
            }
        }else {
            finalOfferPer = 0;
        }
        record.setSelected(checked);
        if (!record.isSelected()) { //If it was previously selected and it is now removed from selected, then subtract
            //one from selected item count
            selectedCount--;
            //Subtract from total values
            double tot = Double.valueOf(record.getWeight());
            double price = Double.valueOf(record.getTotal());
            double singleRapRate = Double.valueOf(record.getRapRate());
            double grap = Double.valueOf(record.getgRap());
            // A stone that already has a view request gets no deduction; any other stone loses 0.5
            // percent. Example: total 10000 with term value 2 and no view request gives 10000 *
            // 0.98 * 0.995 = 9751.
            double vrPercent = record.isHasViewRequest()?0:0.5;
            double discountedTotalobj = ((price*((100-finalOfferPer)/100))*((100-vrPercent)/100));
            totalWeight -= tot;
            totalPrice -= price;
            totalRapRate -= singleRapRate * tot;
            totalGRap -=(tot*grap);
            discountedTotal -=discountedTotalobj;
            // The final figures are zeroed on uncheck. New ones arrive with the next
            // loadWvdDetails reply.
            finalPayable = 0;
            finalPercent = 0;
            double totalDis = Double.valueOf(record.getDisc());
            double appliedDisc = ((100-totalDis)/100);
            // Example: gRap 6000, disc 30, 2 carats and no view request give 6000 * 0.70 * 0.995 *
            // 2 = 8358.
            double discountedGRap = ((grap*appliedDisc)*((100-vrPercent)/100))*tot;
            totalGDiscount -= (discountedGRap);

            // The outer loop repeats the same inner search, which stops at the first selected
            // entry with a matching pktMasterId. The removal relies on that entry being present.
            int foundPosition = -1;
            boolean isFound = false;
            //Remove from position
            for (int i = 0; i < searchResults.size(); i++) {
                for (int j = 0; j < selectedDiscounts.size(); j++) {
                    if(record.getPktMasterId().equals(selectedDiscounts.get(j).getPktMasterId())) {
                        foundPosition = j;
                        //Mark the boolean to exit the loop
                        isFound = true;
                        break;
                    }
                }
                if (isFound)
                    break;
            }
            //Remove the item from the list
            selectedDiscounts.remove(foundPosition);
        } else { //If it is not previously selected
            //Increase selected count by 1
            selectedCount++;
            double tot = Double.valueOf(record.getWeight());
            double price = Double.valueOf(record.getTotal());
            double singleRapRate = Double.valueOf(record.getRapRate());
            double grap = Double.valueOf(record.getgRap());
            totalWeight += tot;
            totalPrice += price;
            totalRapRate += singleRapRate * tot;
            totalGRap += (tot*grap);
            double vrPercent = record.isHasViewRequest()?0:0.5;
            // Set from the record's local running id, not from the server row id.
            requestIdValue = String.valueOf(record.getId());
            double discountedTotalobj = ((price*((100-finalOfferPer)/100))*((100-vrPercent)/100));
            discountedTotal +=discountedTotalobj;
            double totalDis = Double.valueOf(record.getDisc());
            double appliedDisc = ((100-totalDis)/100);
            double discountedGRap = ((grap*appliedDisc)*((100-vrPercent)/100))*tot;
            totalGDiscount += (discountedGRap);
            // The Discount takes a copy of the row's values at check time. gRap is parsed to a
            // double here, while the other values stay strings.
            Discount selected = new Discount(record.getUserDiscount(), record.isHasViewRequest(),
                    record.getTotal(), record.getAlternateMp4Url(), record.getStoneVideo(), record.getImageUrl(),
                    record.getCertificateUrl(), record.getStock(), record.getSerialNo(), record.getDisc(),
                    record.isAvailableInAddToCart(), record.getSearchId(), record.isAvailableInWishList(),
                    record.getPktMasterId(),record.getCarat(),Double.parseDouble(record.getgRap()),record.isInLab(),
                    record.isHold(),record.getUserPerCaratePrice());
            // The row's request id goes with it, for the delete request.
            selected.setRequestId(record.getRequestId());
            selectedDiscounts.add(selected);
        }
        avgRapPrice = 0;
        // Zeroing everything when the count reaches 0 also clears any rounding drift left by
        // repeated additions and subtractions.
        if (selectedCount == 0) { //There is no item selected, set total weight and total carat to 0
            totalLayout.setVisibility(View.GONE);
            discountPercent = 0;
            finalPricePerCarat = 0;
            totalWeight = 0;
            totalGDiscount = 0;
            totalGRap = 0;
            totalPrice = 0;
            totalRapRate = 0;
            avgRapPrice = 0;
            discountedTotal = 0;
            finalPayable = 0;
            finalPercent = 0;
        } else {
            totalLayout.setVisibility(View.GONE);
            // Example: selected totals of 7000 against a rap total of 10000 over 2 carats give
            // discountPercent (1 - 0.7) * 100 = 30, avgRapPrice 10000 / 2 = 5000 and
            // finalPricePerCarat 5000 * 0.70 = 3500.
            discountPercent = (1 - (totalPrice / totalRapRate)) * 100;
            avgRapPrice = totalRapRate / totalWeight;
            finalPricePerCarat = avgRapPrice * ((100 - discountPercent) / 100);
        }
        noCountText.setText(String.valueOf(selectedCount));
        if(Double.isNaN(totalWeight)){
            totalCaratText.setText("0");
        }else{
            totalCaratText.setText(priceFormat.format(Math.abs(totalWeight)));
        }
        if(Double.isNaN(discountPercent)){
            totalDiscountText.setText("0");
        }else{
            totalDiscountText.setText(priceFormat.format(discountPercent));
        }
        if(Double.isNaN(avgRapPrice)){
            totalRapRateText.setText("0");
        }else{
            totalRapRateText.setText(priceFormat.format(avgRapPrice));
        }
        if(Double.isNaN(finalPricePerCarat)){
            pricePerCaratText.setText("0");
        }else{
            pricePerCaratText.setText(priceFormat.format(Math.abs(finalPricePerCarat)));
        }
        if(Double.isNaN(totalPrice)){
            totalAllText.setText("0");
        }else{
            totalAllText.setText(priceFormat.format(Math.abs(totalPrice)));
        }
        // Only a positive discounted total starts a volume lookup; otherwise the final amount and
        // percent read zero at once.
        if(discountedTotal > 0){
            loadWvdDetails(discountedTotal);
        }else{
            commonFAmountText.setText("$0");
            commonFPercentText.setText("0%");
            wvdPercent = 0;
        }
        // If any selected stone is on hold, cart, short hold and add are dimmed to alpha 128 of
        // 255 and made unclickable. This is recomputed on every check change, and resetSummary
        // restores full alpha and clickability.
        boolean isHolded = false;
        for (int i=0 ; i<selectedDiscounts.size(); i++){
            if(selectedDiscounts.get(i).isHold()){
                isHolded = true;
            }
        }
        if(isHolded) {
            cartImage.setClickable(false);
            cartImage.setAlpha(128);
            alvoRioImage.setClickable(false);
            alvoRioImage.setAlpha(128);
            addImage.setClickable(false);
            addImage.setAlpha(128);
        }else {
            cartImage.setClickable(true);
            cartImage.setAlpha(255);
            alvoRioImage.setClickable(true);
            alvoRioImage.setAlpha(255);
            addImage.setClickable(true);
            addImage.setAlpha(255);
        }
    }
    /**
     * Receives every completed download on the device, not only this screen's. Removing an id that
     * is not in the list leaves the list unchanged. The notification uses a fixed id, so a later
     * batch replaces it instead of adding another.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Long.valueOf makes this call remove(Object) instead of remove(int index), which
            // would treat the download id as a list position.
            downloadIds.remove(Long.valueOf(referenceId));

            if(downloadIds.isEmpty()){
               NotificationManager mNotifyMgr =
                        (NotificationManager) QualityCheckFragment.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotifyMgr.createNotificationChannel(new NotificationChannel("download_channel", "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(QualityCheckFragment.this.context, "download_channel")
                                .setSmallIcon(R.drawable.ic_notification2)
                                .setContentTitle("acmeGems")
                                .setContentText("Download completed")
                                .setAutoCancel(true);
                int mNotificationId = 455;
                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            }
        }
    };
    /**
     * Returns null if parsing throws. The download handlers pass the result straight to
     * DownloadManager.Request.
     */
    protected Uri parseUri(String url){
        try {
            return Uri.parse(url);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up every view once. discountTitleText gets its click listener here rather than in
     * setClickListeners, and the bottom action bar is forced visible.
     */
    private void bindViews(View view) {
        lockTermImage = view.findViewById(R.id.imglockTerm);
        shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmerSavedSearchLayout);
        selectedTermText = view.findViewById(R.id.txtSelectedTermView);
        commonFPercentText = view.findViewById(R.id.txtCommonFPer);
        commonFAmountText = view.findViewById(R.id.txtCommonFAmount);
        editTermImage=view.findViewById(R.id.imgEditTermbottom);
        wvdBreakoutImage = view.findViewById(R.id.imgWvdBrekOut);
        oldPricePerCaratText=view.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountText=view.findViewById(R.id.txtOldTotalDiscount);
        resultList = view.findViewById(R.id.serachresultrecylcer);
        noFoundText = view.findViewById(R.id.txtNoFound);
        totalLayout = view.findViewById(R.id.display_total2);
        remainingLayout = view.findViewById(R.id.remainingLayout);
        totalPayableLayout=view.findViewById(R.id.totalPayableLayout);
        wvdTitleText = view.findViewById(R.id.txtWDVTitle);
        wvdTotalText = view.findViewById(R.id.txtWDVTotal);
        remainingTitleText = view.findViewById(R.id.txtTitleRemaining);
        remainingTotalText = view.findViewById(R.id.txtRemainingTotal);
        totalPayableTitleText = view.findViewById(R.id.txtTotalPayableTitle);
        totalPayableText = view.findViewById(R.id.txtTotalPayable);
        wvdInfoImage = view.findViewById(R.id.imgWVDInfo);
        frameLayout=view.findViewById(R.id.frame);

        topLayout = view.findViewById(R.id.topLinearLayout);
        arrivalText = view.findViewById(R.id.txtArrival);
        businessText=view.findViewById(R.id.txtBusiness);
        twinText = view.findViewById(R.id.txtTwin);
        activeBidText = view.findViewById(R.id.txtActiveBid);
        revisedText = view.findViewById(R.id.txtRevised);
        pricePerCaratText = view.findViewById(R.id.txtPricePerCarat);
        totalRapRateText = view.findViewById(R.id.txtTotalRapRate);
        noTitleText = view.findViewById(R.id.txtTitleNo);
        caratTitleText = view.findViewById(R.id.txtTitleTotalCarat);
        discountTitleText = view.findViewById(R.id.txtTitleTotalDiscount);
        discountTitleText.setOnClickListener(this);
        rapTitleText = view.findViewById(R.id.txtTitleTotalRapRate);
        pricePerCaratTitleText = view.findViewById(R.id.txtTitlePricePerCarat);
        totalAllTitleText = view.findViewById(R.id.txtTitleTotalAll);
        totalAllText = view.findViewById(R.id.txtTotalAll);
        totalDiscountText = view.findViewById(R.id.txtTotalDiscount);
        totalCaratText = view.findViewById(R.id.txtTotalCarat);
        noCountText = view.findViewById(R.id.txtNo);

        resultList = view.findViewById(R.id.serachresultrecylcer);
        noFoundText = view.findViewById(R.id.txtNoFound);
        bottomLayout = view.findViewById(R.id.bottomUp2);
        bottomLayout.setVisibility(View.VISIBLE);
        cartImage = (ImageView) view.findViewById(R.id.cart);
        addImage = (ImageView) view.findViewById(R.id.add);
        wishlistImage = (ImageView) view.findViewById(R.id.wishlist);
        moreImage = (ImageView) view.findViewById(R.id.imgMore);
        viewRequestImage = view.findViewById(R.id.imgViewRequest);
        alvoRioImage = view.findViewById(R.id.imgAlvoRio);
        qcImage = view.findViewById(R.id.imgqc);
        deleteImage = view.findViewById(R.id.imgDelete);
    }
    /**
     * Checks the status, updates totalElements and the title, then maps each content row's
     * pktMaster object to a SearchResult appended to searchResults. Missing fields get display
     * placeholders such as "-", "*", "" or "0". Numeric strings are written with priceFormat so
     * onStoneChecked can parse them back. A non-200 status toasts the server message. An empty
     * page shows the not-found text only when nothing has been loaded yet.
     */
    private void parseStones(JSONObject responseJson){
        try {
            int status = responseJson.getInt("status");
            String message = responseJson.getString("message");
            if (status == 200) {
                JSONObject page = responseJson.getJSONObject("data");
                if (page.has("totalElements") && !page.isNull("totalElements")) {
                    totalElements = page.getInt("totalElements");
                    UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.Qualitycheck) + "(" + totalElements + ")");
                }
                JSONArray array = page.getJSONArray("content");
                if (array.length() > 0) {
                    noFoundText.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            SearchResult record = new SearchResult();
                            if (data.has("id") && !data.isNull("id")) {
                                // The row's own id is the QC request id, while pktMaster's id
                                // below identifies the stone itself.
                                record.setRequestId(data.getString("id"));
                                requestIdValue = data.getString("id");
                            }else {
                                record.setRequestId("");
                            }
                            JSONObject searchObject = data.getJSONObject("pktMaster");
                            if (searchObject.has("id")) {
                                record.setSearchId(searchObject.getString("id"));
                            } else {
                                record.setSearchId("-");
                            }
                            // The record's numeric id is a local counter, separate from both
                            // server ids. The resets restart it at 0.
                            record.setId(++resultIdCounter);
                            if (searchObject.has("id")) {
                                record.setPktMasterId(searchObject.getString("id"));
                            } else {
                                record.setPktMasterId("-");
                            }
                            if (searchObject.has("shapeImage")) {
                                record.setShapeImageUrl(ApiUrls.shapeImageUrl + searchObject.getString("shapeImage"));
                            } else {
                                record.setShapeImageUrl("");
                            }
                            if (searchObject.has("stoneId")) {
                                record.setStock(searchObject.getString("stoneId"));
                            } else {
                                record.setStock("-");
                            }
                            if (searchObject.has("serialNo")) {
                                record.setSerialNo(searchObject.getString("serialNo"));
                            } else {
                                record.setSerialNo("-");
                            }
                            // When mapOfOtherDetails exists but isflourColor is absent or null,
                            // the flag defaults to true. When the map itself is missing, the flag
                            // is not set at all.
                            if (searchObject.has("mapOfOtherDetails") && !searchObject.isNull("mapOfOtherDetails")) {
                                JSONObject otherDetails = searchObject.getJSONObject("mapOfOtherDetails");
                                if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                    JSONObject offerJson = otherDetails.getJSONObject("offerObj");
                                    if (offerJson.has("userDiscount") && !offerJson.isNull("userDiscount")) {
                                        record.setUserDiscount(offerJson.getDouble("userDiscount"));
                                    }
                                }
                                if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                    if (otherDetails.getBoolean("isflourColor")) {
                                        record.setIsflourColor(true);
                                    } else {
                                        record.setIsflourColor(false);
                                    }
                                } else {
                                    record.setIsflourColor(true);
                                }
                            }
                            if (searchObject.has("codeOfColorForDisplay")) {
                                record.setColor(searchObject.getString("codeOfColorForDisplay"));
                            } else {
                                record.setColor("-");
                            }
                            if (searchObject.has("country")) {
                                record.setLocation(searchObject.getString("country"));
                            } else {
                                record.setLocation("-");
                            }
                            if (searchObject.has("flourColor")) {
                                record.setflourcolor(searchObject.getString("flourColor"));
                            } else {
                                record.setflourcolor("-");
                            }
                            if (searchObject.has("codeOfClarity")) {
                                record.setClarity(searchObject.getString("codeOfClarity"));
                            } else {
                                record.setClarity("*");
                            }
                            if (searchObject.has("codeOfCut")) {
                                record.setCut(searchObject.getString("codeOfCut"));
                            } else {
                                record.setCut("*");
                            }
                            if (searchObject.has("codeOfPolish")) {
                                record.setPolish(searchObject.getString("codeOfPolish"));
                            } else {
                                record.setPolish("");
                            }
                            if (searchObject.has("codeOfSymmentry")) {
                                record.setSymmetry(searchObject.getString("codeOfSymmentry"));
                            } else {
                                record.setSymmetry("");
                            }
                            // Only the key's presence counts, so a null fColor still marks the
                            // stone as fancy.
                            if (searchObject.has("fColor")) {
                                record.setFancyColor(true);
                            } else {
                                record.setFancyColor(false);
                            }
                            // An empty or missing inscription sets the flag true; a non-empty one
                            // sets it false.
                            if (searchObject.has("inscription") && !searchObject.isNull("inscription")) {
                                String inscription = searchObject.getString("inscription");
                                if (inscription.isEmpty()) {
                                    record.setInscription(true);
                                } else {
                                    record.setInscription(false);
                                }
                            } else {
                                record.setInscription(true);
                            }
                            if (searchObject.has("gRapAsRapRate")) {
                                double rap = searchObject.getDouble("gRapAsRapRate");
                                record.setRap(priceFormat.format(rap));
                            } else {
                                record.setRap("0");
                            }
                            // A missing gRap becomes "0.0" rather than "0". Both parse back to
                            // zero in onStoneChecked.
                            String grap = "";
                            if (searchObject.has("gRap") && !searchObject.isNull("gRap")) {
                                double grapValue = searchObject.getDouble("gRap");
                                grap = priceFormat.format(grapValue);
                            } else {
                                grap = "0.0";
                            }
                            record.setgRap(grap);
                            if (searchObject.has("rapRate")) {
                                double rapratevalue = searchObject.getDouble("rapRate");
                                record.setRapRate(priceFormat.format(rapratevalue));
                            } else {
                                record.setRapRate("0");
                            }
                            if (searchObject.has("disc") && !searchObject.isNull("disc")) {
                                double discountValue = searchObject.getDouble("disc");
                                record.setDisc(priceFormat.format(discountValue));
                            } else {
                                record.setDisc("0");
                            }
                            if (searchObject.has("totalPrice")) {
                                double price = searchObject.getDouble("totalPrice");
                                record.setTotal(priceFormat.format(price));
                            } else {
                                record.setTotal("0");
                            }
                            // The per-carat price is stored in the record's carat field, formatted
                            // with caratFormat.
                            if (searchObject.has("perCaratePrice")) {
                                double pricePerCarat = searchObject.getDouble("perCaratePrice");
                                record.setCarat(caratFormat.format(pricePerCarat));
                            } else {
                                record.setCarat("0");
                            }
                            if (searchObject.has("carat")) {
                                double weight = searchObject.getDouble("carat");
                                record.setWeight(priceFormat.format(weight));
                            } else {
                                record.setWeight("0");
                            }
                            if (searchObject.has("Shape")) {
                                record.setShapeName(searchObject.getString("Shape"));
                            } else {
                                record.setShapeName("-");
                            }
                            if (searchObject.has("isInLab") && !searchObject.isNull("isInLab")) {
                                record.setInLab(searchObject.getBoolean("isInLab"));
                            }
                            if (searchObject.has("saveVideoUrl") && !searchObject.isNull("saveVideoUrl")) {
                                record.setStoneVideo(searchObject.getString("saveVideoUrl"));
                            } else {
                                record.setStoneVideo("");
                            }
                            if (searchObject.has("alternateMp4Url") && !searchObject.isNull("alternateMp4Url")) {
                                record.setAlternateMp4Url(searchObject.getString("alternateMp4Url"));
                            } else {
                                record.setAlternateMp4Url("");
                            }
                            if (searchObject.has("imageUrl") && !searchObject.isNull("imageUrl")) {
                                record.setImageUrl(searchObject.getString("imageUrl"));
                            } else {
                                record.setImageUrl("");
                            }
                            if (searchObject.has("certificateUrl") && !searchObject.isNull("certificateUrl")) {
                                record.setCertificateUrl(searchObject.getString("certificateUrl"));
                            } else {
                                record.setCertificateUrl("");
                            }
                            // Any active-bid, held or twin row also switches on its chip and the
                            // chip strip, and sets the matching *Found flag so setupAdapter can
                            // restore it later.
                            if (searchObject.has("isEbid") && !searchObject.isNull("isEbid")) {
                                boolean activeBid = searchObject.getBoolean("isEbid");
                                if (activeBid) {
                                    activeBidFound = true;
                                    topLayout.setVisibility(View.VISIBLE);
                                    activeBidText.setVisibility(View.VISIBLE);
                                }
                                record.setEbidActive(activeBid);
                            }

                            if (searchObject.has("isHold") && !searchObject.isNull("isHold")) {
                                boolean hold = searchObject.getBoolean("isHold");
                                if (hold){
                                    holdFound = true;
                                    topLayout.setVisibility(View.VISIBLE);
                                    businessText.setVisibility(View.VISIBLE);
                                }
                                record.setHold(hold);
                            }

                            if (searchObject.has("twinNo") && !searchObject.isNull("twinNo")) {
                                // twinNo is read only to confirm the key holds a number; only its
                                // presence marks the row as a twin.
                                int twinNo = searchObject.getInt("twinNo");
                                record.setTwin(true);
                                twinFound = true;
                                topLayout.setVisibility(View.VISIBLE);
                                twinText.setVisibility(View.VISIBLE);
                            } else {
                                record.setTwin(false);
                            }
                            if (searchObject.has("isPhygitalActive") && !searchObject.isNull("isPhygitalActive")) {
                                boolean phygital = searchObject.getBoolean("isPhygitalActive");
                                record.setPhygitalActive(phygital);
                            } else {
                                record.setPhygitalActive(false);
                            }
                            if (searchObject.has("lab") && !searchObject.isNull("lab")) {
                                record.setLab(searchObject.getString("lab"));
                            } else {
                                record.setLab("-");
                            }
                            if (searchObject.has("certNo") && !searchObject.isNull("certNo")) {
                                record.setReport(searchObject.getString("certNo"));
                            } else {
                                record.setReport("-");
                            }
                            if (searchObject.has("codeOfFluorescence")) {
                                record.setFlorescence(searchObject.getString("codeOfFluorescence"));
                            } else {
                                record.setFlorescence("*");
                            }
                            String length = "";
                            if (searchObject.has("length") && !searchObject.isNull("length")) {
                                length = measureFormat.format(searchObject.getDouble("length"));
                            }
                            String width = "";
                            if (searchObject.has("width") && !searchObject.isNull("width")) {
                                width = measureFormat.format(searchObject.getDouble("width"));
                            }
                            String depth = "";
                            if (searchObject.has("height") && !searchObject.isNull("height")) {
                                depth = measureFormat.format(searchObject.getDouble("height"));
                            }
                            // Example: length 6.5, width 6.52 and height 4.01 give
                            // "6.5-6.52*4.01". A missing part leaves an empty slot, such as "-*".
                            String ms = length + "-" + width + "*" + depth;
                            record.setMeasurement(ms);
                            if (searchObject.has("tablePercentage") && !searchObject.isNull("tablePercentage")) {
                                double table = searchObject.getDouble("tablePercentage");
                                record.setTablePercentage(measureFormat.format(table));
                            } else {
                                record.setTablePercentage("");
                            }
                            if (searchObject.has("totDepth") && !searchObject.isNull("totDepth")) {
                                double totDepth = searchObject.getDouble("totDepth");
                                record.setTotDepth(measureFormat.format(totDepth));
                            } else {
                                record.setTotDepth("");
                            }
                            String ratio = "";
                            if (searchObject.has("ratio") && !searchObject.isNull("ratio")) {
                                double rato = searchObject.getDouble("ratio");
                                ratio = measureFormat.format(rato);
                            }
                            record.setRatio(ratio);
                            // Only the very first row after a clear carries the summary: its
                            // final* fields go into the summary labels, and the discount and
                            // per-carat values also into their fields. Rows
                            // on later pages skip this block because searchResults is no longer
                            // empty.
                            if (searchResults.size() == 0) {
                                if (searchObject.has("finalTCTS")) {
                                     finalTcts = searchObject.getDouble("finalTCTS");
                                    totalCaratText.setText(String.valueOf(priceFormat.format(finalTcts)));
                                }
                                if (searchObject.has("finalDiscountPercentage")) {
                                    discountPercent = searchObject.getDouble("finalDiscountPercentage");
                                    totalDiscountText.setText(String.valueOf(priceFormat.format(discountPercent)));
                                }
                                if (searchObject.has("finalRapRate")) {
                                    double finalRapRate = searchObject.getDouble("finalRapRate");
                                    totalRapRateText.setText(String.valueOf(priceFormat.format(finalRapRate)));
                                }
                                if (searchObject.has("finalPriceOrFinalCarat")) {
                                    finalPricePerCarat = searchObject.getDouble("finalPriceOrFinalCarat");
                                    pricePerCaratText.setText(priceFormat.format(Math.abs(finalPricePerCarat)));
                                }
                                if (searchObject.has("finalTotal")) {
                                    double finalTotal = searchObject.getDouble("finalTotal");
                                    totalAllText.setText(priceFormat.format(Math.abs(finalTotal)));
                                }
                            }
                        searchResults.add(record);
                    }
                    // One refresh per page, after all rows of the page have been appended.
                    resultAdapter.notifyDataSetChanged();
                } else {
                    if(searchResults.size() <= 0) {
                        noFoundText.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                    }
                }
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Toast.makeText(getContext(), "Json Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Routes every toolbar icon, term icon and chip to onClick. These views must already be bound.
     */
    private void setClickListeners(){
        lockTermImage.setOnClickListener(this);
        editTermImage.setOnClickListener(this);
        wvdBreakoutImage.setOnClickListener(this);
        selectedTermText.setOnClickListener(this);
        wvdInfoImage.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
        wishlistImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        viewRequestImage.setOnClickListener(this);
        alvoRioImage.setOnClickListener(this);
        qcImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        businessText.setOnClickListener(this);
        twinText.setOnClickListener(this);
        arrivalText.setOnClickListener(this);
        revisedText.setOnClickListener(this);
        activeBidText.setOnClickListener(this);
    }

    /**
     * Reapplies the label strings for the new configuration and zeroes the selection and summary
     * the way resetSummary does. It then clears searchResults and requests page 0 again, so any
     * selection is lost on a configuration change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.Qualitycheck) + "(" + totalElements + ")");
        //set all string again here
        noTitleText.setText(context.getResources().getString(R.string.no));
        caratTitleText.setText(context.getResources().getString(R.string.t_cts));
        discountTitleText.setText(context.getResources().getString(R.string.disc));
        rapTitleText.setText(context.getResources().getString(R.string.rapRate));
        pricePerCaratTitleText.setText(context.getResources().getString(R.string.price_cts));
        totalAllTitleText.setText(context.getResources().getString(R.string.totalTilte));
        noFoundText.setText(context.getResources().getString(R.string.stone_not_found));
        selectedCount = 0;
        discountPercent = 0;
        finalPricePerCarat = 0;
        totalWeight = 0;
        totalGDiscount = 0;
        totalGRap = 0;
        totalPrice = 0;
        totalRapRate = 0;
        discountedTotal = 0;
        finalPayable = 0;
        finalPercent = 0;
        noFoundText.setText(context.getResources().getString(R.string.dataNotFound));
        noCountText.setText(String.valueOf(selectedCount));
        totalCaratText.setText("0");
        totalDiscountText.setText("0");
        totalRapRateText.setText("0");
        pricePerCaratText.setText("0");
        totalAllText.setText("0");
        commonFAmountText.setText("$0");
        commonFPercentText.setText("0%");
        resultIdCounter = 0;
        selectedDiscounts.clear();
        offerCount = 0;
        pageNumber = 0;
        userPercent = 0;
        priceBase = 0;
        extraDiscount = 0;
        rapBase = 0;
        discountBase = 0;
        totalAmount = 0;
        payableBase = 0;
        totalLayout.setVisibility(View.GONE);
        wvdTitleText.setText(context.getResources().getString(R.string.wvd));
        wvdTotalText.setText("$0");
        remainingTitleText.setText(context.getResources().getString(R.string.remainingToGet));
        remainingTotalText.setText("$0");
        totalPayableTitleText.setText(context.getResources().getString(R.string.finalPayable));
        totalPayableText.setText("$0");
        searchResults.clear();
        pageNumber = 0;
        selectedCount = 0;
        offerCount = 0;
        totalElements = 0; //Total number of results available on the server
        // Requested with an explicit 0 after pageNumber was set to 0 above.
        loadStones(0, true);
        resultList.clearOnScrollListeners();
        resultList.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadMoreStones();
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    /**
     * Lists the day options for one term name, matched ignoring case; each item pairs the term's
     * days with its sale type code. A pick passes the item's value, the name and the item's text
     * on to applyBidTerm.
     */
    public void showBidTermDays(String terms) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms.size() > 0) {
            for (int i = 0; i < bidTerms.size(); i++) {
                if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(terms)) {
                    dialog.addAction(bidTerms.get(i).getWebTYPEDAYS(), bidTerms.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.ActionItem actionItem, int i) {
                applyBidTerm(actionItem.value.toString(), terms, actionItem.text);
            }
        });
        dialog.show();
    }
    /**
     * First step of the term picker: one item per distinct name, and picking a name opens
     * showBidTermDays for it. With no names loaded the dialog has no items.
     */
    public void showBidTerms() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setTitle(context.getResources().getString(R.string.TermTitle));
        dialog.setMessageText(context.getResources().getString(R.string.ebidTermMsg));
        if(termNames.size() > 0) {
            for (int i = 0; i < termNames.size(); i++) {
                dialog.addItem(termNames.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }
            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.ActionItem actionItem, int keyInt) {
                showBidTermDays(actionItem.text);
            }
        });
        dialog.show();
    }
    /**
     * PUTs the chosen value as numb to change the user's term. On status 200 it searches bidTerms
     * for the entry whose name and days equal the chosen ones (ignoring case), makes it
     * selectedTerm and reads its sale value; if none matches, val stays "0". The value is shown in
     * a toast, and when stones are selected recalculateDiscount rebuilds the discounted total with
     * it.
     */
    private void applyBidTerm(String days,String name, String daysValue){
        String url = ApiUrls.changeConTermsUrl+userId;
        JSONObject data = new JSONObject();
        try {
            data.put("numb", days);
            JsonApi.putJson(getActivity(), url, data, true, new ResponseCallback() {
                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int status = responseJson.getInt("status");
                        String message = responseJson.getString("message");
                        if (status == 200) {
                            String val = "0";
                            if (bidTerms.size() > 0) {
                                for (int i = 0; i < bidTerms.size(); i++) {
                                    if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(name) &&
                                            bidTerms.get(i).getWebTYPEDAYS().equalsIgnoreCase(daysValue)) {
                                        val = bidTerms.get(i).getSaleTYPEVALUE();
                                        selectedTerm = bidTerms.get(i);
                                        break;
                                    }
                                }
                            }

                            Toast.makeText(context, "you will get " + val + "% additional discount", Toast.LENGTH_LONG).show();
                            if (selectedDiscounts.size() > 0) {
                                recalculateDiscount(Double.parseDouble(val));
                            }
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds discountedTotal from scratch over selectedDiscounts, unlike the step-by-step sums
     * in onStoneChecked. Example: one stone totalling 10000 with val 3 and no view request gives
     * 10000 * 0.97 * 0.995 = 9651.5, which is then sent for a new volume lookup.
     */
    private void recalculateDiscount(double val){
        discountedTotal = 0;
        for(int i =0; i < selectedDiscounts.size();i++) {
            double vrPercent = selectedDiscounts.get(i).isHasViewRequest()?0:0.5;
            double time_all = Double.valueOf(selectedDiscounts.get(i).getTotal())*((100-val)/100);
            double adjustedTotal = (time_all*((100-vrPercent)/100));
            discountedTotal = discountedTotal + adjustedTotal;
        }
        if(discountedTotal > 0){
            loadWvdDetails(discountedTotal);
        }else{
            commonFAmountText.setText("$0");
            commonFPercentText.setText("0%");
            wvdPercent = 0;
        }
    }


    /**
     * Builds a tooltip from a custom layout, anchored to the given view inside frameLayout, with
     * an overlay and cancel on outside touch. Only volumeNote is visible; the range text is filled
     * but kept hidden.
     */
    private void showVolumeTooltip(View view){
        final int widthTooltip = context.getResources()
                .getDimensionPixelOffset(R.dimen.tooltip_width);
        final int colorTooltip = ContextCompat.getColor(context, R.color.text_black);
        final int tooltipPadding = context.getResources().getDimensionPixelOffset(R.dimen.margin_5dp);
        final int tipDimen = context.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        final int tipDimen2 = context.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        final int tipRadius = context.getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View customView = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout linear = (LinearLayout)customView.findViewById(R.id.linearToolTip);
        TextView vd = (TextView)customView.findViewById(R.id.txtVolDisc);
        TextView vdr = (TextView)customView.findViewById(R.id.txtVolDiscRange);
        if(discRanges.size() > 0) {
            context.getResources().getString(R.string.volDiscTitle1);
            discRanges.get(0).getMin();
            context.getResources().getString(R.string.volDiscTitle2);
            vd.setText(volumeNote);
            vdr.setVisibility(View.GONE);
            vdr.setText(discRanges.toString().replace("["," ").replace(",","").replace("]",""));
        }

        new Tooltip.TooltipBuilder(context)
                .anchor(view, 1)
                .animate(new TooltipAnimation(4, 400))
                .autoAdjust(true)
                .content(customView)
                .cancelable(true)
                .checkForPreDraw(true)
                .withTip(new Tooltip.TooltipStyle(tipDimen2, tipDimen2, colorTooltip, tipRadius))
                .into(frameLayout)
                .withOverlay(true)
                .show();
    }

    /**
     * Fire-and-forget tracking post with the given message as otherData. Replies and errors are
     * ignored.
     */
    private void logQcOpen(String unfilterarraylist) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("otherData", unfilterarraylist);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, data, false, new ResponseCallback() {
                @Override
                public void onError(String error) {

                }

                @Override
                public void onSuccess(String response) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Posts the pktMasterId list to the email export endpoint. Success toasts the server message
     * and resets the screen.
     */
    private void exportStones(JSONObject data){
        JsonApi.postJsonChecked(getActivity(), ApiUrls.emailSelectedStoneUrl, data, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");

                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        resetSummary();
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
     * The single place that returns the screen to its starting state. Selection, summary fields,
     * counters and labels go to zero, searchResults is cleared and page 0 is requested again, so
     * every reset also means a network reload. holdFound is cleared, while twinFound keeps the
     * twin chip visible; the other *Found flags keep their values.
     */
    private void resetSummary(){
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        holdFound=false;
        if (twinFound) {
            topLayout.setVisibility(View.VISIBLE);
            twinText.setVisibility(View.VISIBLE);
        }
        pageNumber = 0;
        selectedCount = 0;
        discountPercent = 0;
        finalPricePerCarat = 0;
        totalWeight = 0;
        totalGDiscount = 0;
        totalPrice = 0;
        totalAmount = 0;
        discountedTotal = 0;
        finalPayable = 0;
        finalPercent = 0;
        totalGRap = 0;
        totalRapRate = 0;
        offerCount = 0;
        resultIdCounter = 0;
        searchResults.clear();
        selectedDiscounts.clear();
        userPercent = 0;
        priceBase = 0;
        extraDiscount = 0;
        rapBase = 0;
        discountBase = 0;
        payableBase = 0;
        noCountText.setText(String.valueOf(selectedCount));
        totalCaratText.setText("0");
        totalDiscountText.setText("0");
        totalRapRateText.setText("0");
        pricePerCaratText.setText("0");
        totalAllText.setText("0");
        oldTotalDiscountText.setText("0");
        oldPricePerCaratText.setText("0");
        totalLayout.setVisibility(View.GONE);
        wvdTitleText.setText(context.getResources().getString(R.string.wvd));
        wvdTotalText.setText("$0");
        remainingTitleText.setText(context.getResources().getString(R.string.remainingToGet));
        remainingTotalText.setText("$0");
        totalPayableTitleText.setText(context.getResources().getString(R.string.finalPayable));
        totalPayableText.setText("$0");
        commonFAmountText.setText("$0");
        commonFPercentText.setText("0%");
        loadStones(pageNumber, true);
        cartImage.setClickable(true);
        cartImage.setAlpha(255);
        alvoRioImage.setClickable(true);
        alvoRioImage.setAlpha(255);
        addImage.setClickable(true);
        addImage.setAlpha(255);
    }

    /**
     * Warning dialog that cannot be cancelled, with proceed and close buttons. Proceed continues
     * the action named by type (compared ignoring case), using data for cart and short hold and
     * viewStone for wishlist. An unrecognised type just closes the dialog.
     */
    private void showLabAlert(String type, final JSONObject data, List<Discount> viewStone) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);

        TextView txtProceed = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);

        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equalsIgnoreCase("addToCart")) {
                    showAddCartConfirm(data);
                } else if (type.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDuration(data);
                } else if (type.equalsIgnoreCase("addToWishList")) {
                    DialogHelper.showWishListDialog(getActivity(), viewStone, userId);
                } else if(type.equalsIgnoreCase("offerSend")){
                    String title = OfferDiscountFragment2.class.getName();
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.add(R.id.content_frame, new OfferDiscountFragment2(false, selectedDiscounts, offerCount, false, BidType2.qualitycheck));
                    transaction.addToBackStack(title);
                    transaction.commit();
                    ((MainActivity) context).setBackArrowMode(true);
                }
                dialog.dismiss();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The window size is set after show, stretching the dialog to full width.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Blocking notice for a view request that includes a lab stone. It only closes and never
     * continues the request.
     */
    private void showViewRequestLabAlert() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);

        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Compares the free holds (userLimit minus usedCount) with the number of selected stones to
     * enable or disable submit. Example: limit 10 and 8 used leave 2 free. With 3 stones selected,
     * 2 < 3 and 3 is under the limit, so the final branch disables submit with the remaining-count
     * message. With 1 stone selected no branch fires and submit stays enabled. 0 free always
     * disables it.
     */
    private void showHoldDuration(final JSONObject data) {
        holdDuration = "30 minutes"; //Reset hold duration to 30 minutes
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);

        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        final EditText edtComments = (EditText) dialog.findViewById(R.id.edtComments);
        WheelView whlTime = (WheelView) dialog.findViewById(R.id.whlTime);
        int notUsed = this.userLimit - this.usedCount;
        String msg = "";
        boolean flag = false;
        String limitText = notUsed + " " + context.getResources().getString(R.string.remainingOutOf) + " " + this.userLimit;
        txtLimit.setText(limitText);
        if (notUsed == 0) {
            flag = true;
            msg = this.context.getResources().getString(R.string.count_0_Msg) + " " + this.userLimit + " " + this.context.getResources().getString(R.string.stonesEnd);
        } else if (notUsed < this.selectedDiscounts.size()) {
            flag = true;
            if (this.selectedDiscounts.size() >= this.userLimit) {
                String countMsg1 = this.context.getResources().getString(R.string.countMsg1) + " " + this.userLimit + " " + this.context.getResources().getString(R.string.countMsg1_1);
                String countMsg2 = this.context.getResources().getString(R.string.countMsg2) + " " + notUsed + " " + this.context.getResources().getString(R.string.countMsg2_2) + " " + this.userLimit + " " + this.context.getResources().getString(R.string.stonesEnd);
                msg = countMsg1 + "\n" + countMsg2;
            } else if (this.selectedDiscounts.size() >= this.userLimit) {
                flag = false;
            } else {
                flag = true;
                msg = this.context.getResources().getString(R.string.countMsg2) + " " + notUsed + " " + this.context.getResources().getString(R.string.countMsg2_2) + " " + this.userLimit + " " + this.context.getResources().getString(R.string.stonesEnd);
            }
        }
        if (flag) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(msg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(msg);
        }
        // The wheel lists holdDurations with one row of offset. A scroll updates holdDuration,
        // which otherwise keeps the first entry set above.
        whlTime.setOffset(1);
        whlTime.setItems(Arrays.asList(holdDurations));
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                holdDuration = item;
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "2 hours" splits into numb "2" and otherData "hours". A comment is
                // added only when it is non-blank after trimming.
                String[] durationParts = holdDuration.split(" ");
                try {
                    data.put("numb", durationParts[0]);
                    data.put("otherData", durationParts[1]);
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        data.put("stringVal", edtComments.getText().toString().trim());
                    }
                    data.put("otherData", durationParts[1]);
                    showAlvoRioConfirm(data);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * The cart request is posted only when the payload has at least one field, which userId always
     * provides when it is non-null.
     */
    private void showAddCartConfirm(final JSONObject data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (data != null && data.length() > 0) {
                    addToCart(data);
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
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTypeface(UiUtils.loadDefaultFont(context));
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Posts the stone list to the cart endpoint. Success toasts the message and resets the screen,
     * which also reloads the list.
     */
    private void addToCart(final JSONObject stone) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, stone, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        resetSummary();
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
     * Each choice clears downloadIds, then queues one DownloadManager request for each selected
     * stone that has a non-empty URL of that kind. Files are saved under a fixed folder in the
     * public Downloads directory and named from getStocks. Requests may use mobile data or Wi-Fi
     * but not roaming. An exception stops queueing the rest of that batch.
     */
    private void showDownloadDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);
        // The alternate-video choice is offered only when exactly one stone is selected and it has
        // an alternate URL.
        if(selectedDiscounts.size() == 1 && !selectedDiscounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewAlt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
        }else{
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }

        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for(int i =0; i < selectedDiscounts.size(); i++){
                        if(!selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                            //ADD download task in queue
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems/" + "/" + selectedDiscounts.get(i).getStocks() + "-alternate.mp4");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for(int i =0; i < selectedDiscounts.size(); i++){
                        if(!selectedDiscounts.get(i).getImageUrl().isEmpty()) {
                            //ADD download task in queue
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getImageUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems/" + "/" + selectedDiscounts.get(i).getStocks() + ".png");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                     for(int i =0; i < selectedDiscounts.size(); i++){
                         if(!selectedDiscounts.get(i).getStoneVideo().isEmpty()) {
                             //ADD download task in queue
                             DownloadManager.Request request = new DownloadManager.Request(parseUri(selectedDiscounts.get(i).getStoneVideo()));
                             request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                             request.setAllowedOverRoaming(false);
                             request.setTitle("acmeGems Downloading ");
                             request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                             request.setVisibleInDownloadsUi(true);
                             request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems/" + "/" + selectedDiscounts.get(i).getStocks() + ".mp4");
                             downloadId = downloadManager.enqueue(request);
                             downloadIds.add(downloadId);
                         }
                     }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                     for(int i =0; i < selectedDiscounts.size(); i++){
                         if(!selectedDiscounts.get(i).getCertificateUrl().isEmpty()) {
                             //ADD download task in queue
                             DownloadManager.Request request = new DownloadManager.Request(parseUri((selectedDiscounts.get(i).getCertificateUrl())));
                             request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                             request.setAllowedOverRoaming(false);
                             request.setTitle("acmeGems Downloading ");
                             request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                             request.setVisibleInDownloadsUi(true);
                             request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems/" + "/" + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                             downloadId = downloadManager.enqueue(request);
                             downloadIds.add(downloadId);
                         }
                     }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example for stock S1: S1.jpg, S1.mp4 and S1certi_.jpg, plus S1-alternate.mp4
                // when S1 is the only stone and has an alternate URL. Entries with empty URLs are
                // skipped when queueing.
                List<FileInfo> files = new ArrayList<>();
                FileInfo fileInfo = null;
                for(int i =0; i < selectedDiscounts.size();i++) {
                    if(selectedDiscounts.size() == 1  && !selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String culture = "-alternate.mp4";
                        String fileName = selectedDiscounts.get(i).getStocks() + culture;
                        fileInfo = new FileInfo(fileName, selectedDiscounts.get(i).getAlternateMp4Url());
                        files.add(fileInfo);
                    }
                    String png = ".jpg";
                    String mp4 = ".mp4";
                    String certi = "certi_.jpg";
                    String stockName = selectedDiscounts.get(i).getStocks();
                    String fileImage = stockName + png;
                    String fileVideo = stockName + mp4;
                    String fileCerti = stockName + certi;
                    fileInfo = new FileInfo(fileImage,selectedDiscounts.get(i).getImageUrl());
                    files.add(fileInfo);
                    fileInfo = new FileInfo(fileVideo, selectedDiscounts.get(i).getStoneVideo());
                    files.add(fileInfo);
                    fileInfo = new FileInfo(fileCerti, selectedDiscounts.get(i).getCertificateUrl());
                    files.add(fileInfo);
                }
                downloadIds.clear();
                try {
                    for(int i =0; i < files.size(); i++){
                        if(!files.get(i).getFileUrl().isEmpty()) {
                            //ADD download task in queue
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(files.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + files.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems/" + "/" + files.get(i).getFileName());
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks before the encrypted confirm payload is posted. A null payload does nothing.
     */
    private void confirmStones(final JSONObject data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (data != null) {
                    sendConfirmStone(data);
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
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTypeface(UiUtils.loadDefaultFont(context));
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Asks before the hold request built in showHoldDuration is posted.
     */
    private void showAlvoRioConfirm(final JSONObject data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (data != null) {
                    submitAlvoRio(data);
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
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTypeface(UiUtils.loadDefaultFont(context));
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * On status 200 the data flag chooses the next screen. false shows OfferDialogFragment with
     * the offer figures, then resets. true, missing or null resets and opens the confirmed-stone
     * list with a "confirmed_stone" argument. The dialog is built before resetSummary zeroes those
     * figures.
     */
    private void sendConfirmStone(final JSONObject data) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveConfirmOrderUrl, data, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");

                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (responseJson.has("data") && !responseJson.isNull("data")) {
                            boolean data = responseJson.getBoolean("data");
                            if (!data) {
                                OfferDialogFragment dialog = new OfferDialogFragment(userPercent,priceBase,totalAmount,payableBase);
                                dialog.show(getParentFragmentManager(), dialog.getTag());
                                resetSummary();
                            } else {
                                resetSummary();
                                String title = CartFragment.class.getName();
                                Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                                Bundle args = new Bundle();
                                args.putString("confirmed_stone", "true");
                                fragment.setArguments(args);
                                ((MainActivity)context).openFragment(fragment, title, true);
                            }
                        } else {
                            resetSummary();
                            Fragment fragment = null;
                            fragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle args = new Bundle();
                            args.putString("confirmed_stone", "true");
                            fragment.setArguments(args);
                            String title = CartFragment.class.getName();
                            ((MainActivity)context).openFragment(fragment, title, true);
                        }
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
     * Short holds are posted to the view-request endpoint with numb, otherData and the optional
     * stringVal comment. Success toasts and resets the screen.
     */
    private void submitAlvoRio(final JSONObject data) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, data, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        resetSummary();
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
     * Asks before deleteQc posts the request ids. A null payload does nothing.
     */
    private void confirmDelete(final JSONObject data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context,context.getResources().getString(R.string.conformationmessage)));
        builder.setMessage(UiUtils.createFontSpan(context,context.getResources().getString(R.string.wanttodeleteQC)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (data != null) {
                    deleteQc(context,data);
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
        final Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTypeface(UiUtils.loadDefaultFont(context));
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTypeface(UiUtils.loadDefaultFont(context));
    }
    /**
     * On success the recycled pool is cleared and the adapter refreshed before resetSummary
     * reloads page 0, so no deleted row stays on screen.
     */
    private void deleteQc(final Context context,final JSONObject jsonObject) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.deleteQcRequestMultipleUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(getContext(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(getContext(), message);
                        resultList.getRecycledViewPool().clear();
                        resultAdapter.notifyDataSetChanged();
                        resetSummary();
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Example: discountedTotal 9751 with percent 1 gives finalPayable 9751 - 97.51 = 9653.49. Over
     * 2 carats with totalGRap 12000, the per-carat price is 4826.745. Dividing by 12000 / 2 / 100
     * = 60 gives 80.45, so finalPercent = 100 - 80.45 = 19.55. With no carats the divisions give
     * NaN, which is shown as 0.
     */
    private void updateWvdPercent(double percent){
        finalPayable = discountedTotal -(discountedTotal*(percent/100));
        double perCarPriceNew = finalPayable / totalWeight;
        double per_dis = perCarPriceNew / (totalGRap/totalWeight/100);
        finalPercent = 100 - per_dis;
        if(Double.isNaN(finalPayable)){
            commonFAmountText.setText("$0");
        }else{
            commonFAmountText.setText("$" + String.format("%.2f",finalPayable));
        }
        if(Double.isNaN(finalPercent)){
            commonFPercentText.setText("0%");
        }else{
            commonFPercentText.setText(String.format("%.2f",finalPercent) + "%");
        }

    }
}
