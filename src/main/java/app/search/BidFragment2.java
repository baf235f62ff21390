/*
 * Shows the stones in a bidding list and reacts to broadcasts from the list rows, turning each row
 * action into a dialog, a screen change or a bid request. Row positions arrive as the
 * "itemPosition" extra and always index into searchResults, so that list must still match what the
 * adapter showed when the broadcast was sent. Most receivers first check connectivity and do
 * nothing, or show a toast, when offline. A discount entry is checked against the stone's own
 * discount and the active bid terms, then wrapped in a JSON envelope and passed to a confirmation
 * dialog or to confirmEbid. The bid terms and several menu items and icons are static, so every
 * instance of the fragment shares them.
 */
package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import app.dialog.PopupDialog;
import app.showcase.ShowcaseSequence;
import app.types.BidType2;
import app.types.LinkType;
import app.types.SearchSource;
import app.adapter.StoneBidAdapter;
import app.session.SessionManager;
import app.util.NetworkUtil;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a click listener and as MainActivity's back-press handler, so the activity can
 * forward back presses here.
 */
public class BidFragment2 extends Fragment implements  View.OnClickListener,MainActivity.BackPressHandler {
    /**
     * These public static flags are shared by every instance and readable from other classes, so
     * setting one in a single screen changes it for all of them.
     */
    public static boolean isAllSelected=false;
    public static boolean bidFeeEnabled = false;
    public static boolean isCaratMode=false;
    public static boolean isBidMode=false;
    /**
     * Which bid list is shown; viewReceiver compares it with userViewRequest to choose where the
     * detail screen returns to.
     */
    BidType2 bidType;
    String filterText = "", searchText = "";
    /**
     * Static menu items stay bound to whichever menu was inflated last, and the Proceed path hides
     * filterMenuItem and bidMenu through them.
     */
    static MenuItem bidMenu,filterMenuItem,eBidMenuItem,sortMenuItem;
    /**
     * The validity label starts at "30 minutes" until another value is assigned.
     */
    String bidValidity = "30 minutes", path = "";
    /**
     * isBidClosed is set to true once an edited bid is confirmed with its old terms.
     */
    boolean isDemandTab = false, hasFilterP = false, hasInViewing = false, hasTwin = false, isFirstLoad = true, hasHold = false
            ,hasNewArrival=false,hasSold=false,isBidModeActive=false,hasEbid=false,isBidClosed=false;

    /**
     * Used for resources, dialogs and toasts, and cast to MainActivity when a detail screen is
     * opened, so it must hold that activity.
     */
    private static Context appContext;
    private List<String> bidTypeNames = new ArrayList<>();
    public static final String LOG_TAG;
    public Dialog discountDialog;
    boolean isNewArrivalFilter=false,isRevisedPriceFilter=false,isTwinStoneFilter=false,isBidded=false,isSoldFilter=false,isBidLocked=false;
    /**
     * Paging state: pageIndex counts pages of pageSize rows, 50 by default.
     */
    int pageIndex = 0, goldPosition = 0, bidCount = 0, validityMins = 0, bidDuration = 0;
    int pageSize = 50, scrollOffset = 0, lastVisibleItem = 0,bidPosition=0;
    /**
     * Running totals for weights, discounts and prices; all start at 0 and the unassigned ones in
     * the next lines default to 0.0.
     */
    double grossWeight=0,discountPercent=0,goldWeight=0,averageDiscount=0,totalValue=0,maxPrice=0,minDepth=0,avgDiscount=0;
    double remainingAmount,finalAmount,adjustedTotal,discountTotal,discountAmount,avgDiscount2,avgRate,finalAmount2,adjustAmount;
    double maxWeight,minRapPrice,maxRapPrice,discountPercent2,bidCarat,lowestDiscount,cgstAmount,averageDiscount2,averageRate;
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    List<DiscRange> range = new ArrayList<>();
    /**
     * Rows currently shown; every receiver looks up its item by position in this list.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    /**
     * Ids of the rows the user has checked.
     */
    List<String> selectedIds = new ArrayList<>();
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * "#.##" drops trailing zeros, so 1.5 prints as "1.5", while twoDecimalFormat's "0.00" prints
     * it as "1.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    static TextView textName, textLabour, textAddress, textFooter,dateText,emptyText,certificateText;
    static LinearLayout linearLayout, addLinear;
    /**
     * Request and response JSON for bid calls, kept as fields so they outlive a single call.
     */
    JSONObject bidRequestJson,bidResponseJson;
    long downloadId;
    TextView variance, empty, removeVariance, header, soldText, colorText, clarityText, cutText, polishText,averageDiscountText,pricePerCaratText,totalDiscountText;
    TextView totalWeightText, itemCountText, fluorescenceText;
    TextView wvdLabel, wvdValue, remainingLabel, remainingValue, payableLabel, finalPayableText;
    TextView countText, discountPercentText, averagePriceText,amountText,amountTotalText,totalAmountText,activeBidText,arrivalText,businessText;
    PopupDialog popupDialog, optionsPopup, actionsPopup;
    private BidTermsData selectedBidTerms;

    RelativeLayout linearLayout3;
    RelativeLayout badgeLayout;
    LinearLayout bottomUpLayout,summaryLayout,demandLayout,priceLayout,actionLayout,bottomActions;
    ShimmerFrameLayout shimmerFrame;
    Button submitButton,cancelButton;
    StoneBidAdapter stoneAdapter;
    Handler handler;
    LinearLayoutManager layoutManager;
    public static boolean hasDiscountChange = false;
    DownloadManager downloadManager;
    CountDownTimer countDownTimer;
    RecyclerView recyclerView;
    String userId;
    /**
     * Static, so the showcase sequence persists across fragment instances.
     */
    public static ShowcaseSequence bidCache;
    SessionManager prefsManager;
    /**
     * These icons are static and shared; the Proceed path swaps myBidIcon to the bidded image.
     */
    static ImageView cartIcon, addIcon,filterIcon, searchIcon,backIcon,viewRequestIcon,bidIcon,compareIcon,alertIcon,accountIcon,myBidIcon;
    private static final String[] SORT_KEYS;
    static ImageView certificateIcon,editTermIcon,backButtonIcon,clearFilterIcon,filterIcon2,availableIcon,demandOnIcon,confirmIcon,closeIcon,cartIcon2;
    /**
     * Handles a row's delete-bid action by passing the row's bid id and packet id to the delete
     * dialog; when offline it does nothing and shows no message.
     */
    public BroadcastReceiver bidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (NetworkUtil.isConnected(context)) {
                intent.getIntExtra("itemPosition", 0);
                String bidId = intent.getStringExtra("bidId");
                // The extra key is "PktMasterId" with a capital P, which the sender has to match.
                String pktMasterId = intent.getStringExtra("PktMasterId");
                showDeleteDialog(bidId, pktMasterId);
            }
        }
    };


    /**
     * Handles a row's discount entry: it validates the entered discount or per-carat price against
     * the stone and the active bid terms, builds the request JSON and opens the matching
     * confirmation dialog.
     */
    public BroadcastReceiver discountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(context)) {
                // Defaults to 0 when the extra is missing, so a malformed broadcast acts on the
                // first row.
                int position = intent.getIntExtra("itemPosition", 0);
                intent.getBooleanExtra("isTermsEmpty", false);
                // One PlaceOffer per row, read at the same position as searchResults.
                List<PlaceOffer> mdiscountArrlist = intent.getParcelableArrayListExtra("mdiscountArrlist");
               // Both strings are parsed outside any try block, so a row whose discount or carat
               // is not numeric throws NumberFormatException here.
               double per_ct_price1 = Double.parseDouble(searchResults.get(position).getDisc());
                   double per_ct_price2 = Double.parseDouble(searchResults.get(position).getCarat());


                // Bidding needs terms: when both static term strings are empty, the user is sent
                // to the terms dialog instead.
                if (!bidTerms.isEmpty() || !bidTermsDays.isEmpty()) {
                    // An entry equal to the stone's own discount is sent as an instant bid that
                    // carries only the packet id and the user id, with no discount or terms.
                    if (per_ct_price1 == mdiscountArrlist.get(position).getDiscountValue()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            JSONObject object = new JSONObject();
                            object.put("pktMasterId", searchResults.get(position).getPktMasterId());
                            jsonArray.put(object);
                            jsonObject.put("userId", userId);
                            jsonObject.put("listOfJsonObject", jsonArray);
                            showInstantBidDialog(jsonObject);
                        } catch (Exception e) {
                        }
                    } else if (per_ct_price2 == mdiscountArrlist.get(position).getCaratValue()) {
                        // Same single-packet instant-bid payload when the entered per-carat value
                        // equals the stone's carat value.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            JSONObject object = new JSONObject();
                            object.put("pktMasterId", searchResults.get(position).getPktMasterId());
                            jsonArray.put(object);
                            jsonObject.put("userId", userId);
                            jsonObject.put("listOfJsonObject", jsonArray);
                            showInstantBidDialog(jsonObject);
                        } catch (Exception e) {
                        }
                    } else {

                        // The custom-offer path runs only when the position is inside the offer
                        // list, so an out-of-range position ends the broadcast quietly.
                        if (position < mdiscountArrlist.size()) {
                            // Starts flagged, and only an accepted discount or carat entry clears
                            // it; a rejected entry leaves it set so the request is dropped below.
                            boolean uncheckEntry = true;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // A JSONException from any put in this block jumps to the catch at
                                // the end and stops the request.
                                jsonObject.put("pktMasterId", searchResults.get(position).getPktMasterId());

                            // -999 stands for a value that was not entered
                            if (mdiscountArrlist.get(position).getDiscountValue() == -999 && mdiscountArrlist.get(position).getCaratValue() == -999) {
                                showDiscountRequiredDialog();
                                    return;
                                }
                                // A discount entry takes priority; a carat entry is used only when
                                // no discount was entered.
                                if (mdiscountArrlist.get(position).getDiscountValue() != -999) {
                                    // isDiscount() false means the entry failed the row's rule, so
                                    // the stone's title is shown with the final-discount error
                                    // message.
                                    if (!mdiscountArrlist.get(position).isDiscount()) {
                                        String stoneName = mdiscountArrlist.get(position).getStoneTitle()+" : "+appContext.getResources().getString(R.string.discountErrorfinal) ;
                                        showMessageDialog(stoneName);
                                        uncheckEntry = true;
                                    } else {
                                        jsonObject.put("userDiscount",mdiscountArrlist.get(position).getDiscountValue());
                                        // The unused field is sent as an empty string, so the
                                        // request always carries both keys.
                                        jsonObject.put("userPerCaratePrice", "");
                                        uncheckEntry = false;
                                    }
                                }
                                else {
                                    // The carat path is reversed: the entry is accepted when
                                    // isCarat() is false, and the per-carat error is shown when it
                                    // is true.
                                    if (!mdiscountArrlist.get(position).isCarat()) {
                                        jsonObject.put("userPerCaratePrice",mdiscountArrlist.get(position).getCaratValue());
                                        jsonObject.put("userDiscount", "");
                                        uncheckEntry = false;
                                    }else
                                    {
                                        String stoneName =  mdiscountArrlist.get(position).getStoneTitle()+" : "+appContext.getResources().getString(R.string.ctsError1);
                                        showMessageDialog(stoneName);
                                        uncheckEntry = true;

                                    }

                                }
                                // Stops when neither value went into the request or an entry was
                                // rejected, so no dialog opens for bad input.
                                if ((!jsonObject.has("userDiscount") && !jsonObject.has("userPerCaratePrice")) || uncheckEntry) {
                                    return;
                                }
                                // A row that already has a bid id is an edit; otherwise it is a
                                // new bid placed with the current terms.
                                if (!(searchResults.get(position).getBidId() == null || searchResults.get(position).getBidId().isEmpty())) {
                                    // An edit keeps going directly only when the active terms and
                                    // days match those stored on the bid, both trimmed.
                                    if (bidTerms.equals(searchResults.get(position).getBidTerms().trim()) && bidTermsDays.equals(searchResults.get(position).getBidTermsDay().trim()))
                                    {
                                        jsonObject.put("terms", bidTerms);
                                        jsonObject.put("termsDays", bidTermsDays);


                                        // Request envelopes: a new bid goes in "listOfJsonObject"
                                        // as a one-element array with "userId", and an existing
                                        // bid goes alone under "jsonOfObject".
                                        String bidIDNo = searchResults.get(position).getBidId();
                                        JSONObject jsonObject1 = new JSONObject();
                                        if (bidIDNo == null || bidIDNo.isEmpty()) {
                                            JSONArray jsonArray = new JSONArray();
                                            jsonArray.put(jsonObject);
                                            jsonObject1.put("listOfJsonObject", jsonArray);
                                            jsonObject1.put("userId", userId);
                                        } else {
                                            jsonObject1.put("jsonOfObject", jsonObject);

                                        }
                                        // For a carat-only entry the discount is -999, so the
                                        // holder discount value is compared instead.
                                        Double puUserDiscountPrice = mdiscountArrlist.get(position).getDiscountValue() == -999 ? mdiscountArrlist.get(position).getHolderDiscountValue() : mdiscountArrlist.get(position).getDiscountValue();

                                        // offers more than 20 below the stone's discount are refused
                                        if (puUserDiscountPrice >= (per_ct_price1 - 20) || puUserDiscountPrice == (per_ct_price1 - 20))
                                            showEbidConfirmDialog(searchResults.get(position).getBidId(), jsonObject1);
                                        else {
                                            // Entries below the limit only show the error dialog,
                                            // and no request is sent.
                                            showErrorDialog(getActivity());

                                        }
                                    }
                                    else {
                                        // Terms differ from the bid's own, so the user chooses
                                        // between keeping the old terms and cancelling.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                        builder.setTitle(UiUtils.createFontSpan(appContext, "Alert ! "));
                                        builder.setMessage("The current chosen DAW Terms are " + bidTerms + bidTermsDays + " and the Bid entered for this stone was placed with " + searchResults.get(position).getBidTerms().trim() + searchResults.get(position).getBidTermsDay().trim() + " You can Proceed editing the bid with the old Bid Terms or Delete the bid to Apply New Terms");
                                        // Not cancelable, so the dialog closes only through
                                        // Proceed or Cancel.
                                        builder.setCancelable(false);
                                        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try{

                                                    JSONObject  jsonObject2 = new JSONObject();

                                                    // Proceed overwrites the terms put earlier with the
                                                    // bid's stored terms, trimmed, so the edit keeps the
                                                    // original terms.
                                                    jsonObject.put("terms", searchResults.get(position).getBidTerms().trim());
                                                    jsonObject.put("termsDays", searchResults.get(position).getBidTermsDay().trim());

                                                    // The row has a bid id on this path, so the
                                                    // "jsonOfObject" envelope is chosen.
                                                    if (!(searchResults.get(position).getBidId() == null || searchResults.get(position).getBidId().isEmpty())) {
                                                        jsonObject2.put("jsonOfObject", jsonObject);

                                                    } else {
                                                        JSONArray jsonArray = new JSONArray();
                                                        jsonArray.put(jsonObject);
                                                        jsonObject2.put("listOfJsonObject", jsonArray);
                                                        jsonObject2.put("userId", userId);

                                                    }
                                                    // Proceed sends the edit straight to confirmEbid,
                                                    // with no limit check or confirmation dialog.
                                                    confirmEbid(jsonObject2,searchResults.get(position).getBidId());
                                                    // After confirming, the badge, filter and bid menu
                                                    // items are hidden and the bid-closed flag is set,
                                                    // then the cart-clearing task runs.
                                                    badgeLayout.setVisibility(View.GONE);

                                                    filterMenuItem.setVisible(false);
                                                    bidMenu.setVisible(false);
                                                    isBidClosed=true;
                                                    new ClearCartTask().execute();

                                                    myBidIcon.setImageResource(R.drawable.ic_bidded_click);

                                                }
                                                catch (Exception e)
                                                {

                                                }
                                                // Outside the try, so the dialog closes even when
                                                // building or sending the request throws.
                                                dialog.dismiss();

                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                        // Fonts are set after show() because AlertDialog creates
                                        // its buttons only when shown; before that getButton
                                        // returns null.
                                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
                                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
                                    }

                                } else {
                                    // A new bid always carries the current active terms and days.
                                    jsonObject.put("terms", bidTerms);
                                    jsonObject.put("termsDays", bidTermsDays);


                                    String bidIDNo = searchResults.get(position).getBidId();
                                    JSONObject jsonObject1 = new JSONObject();
                                    if (bidIDNo == null || bidIDNo.isEmpty()) {
                                        JSONArray jsonArray = new JSONArray();
                                        jsonArray.put(jsonObject);
                                        jsonObject1.put("listOfJsonObject", jsonArray);
                                        jsonObject1.put("userId", userId);
                                    } else {
                                        jsonObject1.put("jsonOfObject", jsonObject);

                                    }
                                    // Same rule as the edit path: the holder discount stands in
                                    // for a carat-only entry. For a stone at -30 the limit is -50,
                                    // so -45 goes to the confirm dialog and -55 to the error
                                    // dialog.
                                    Double puUserDiscountPrice = mdiscountArrlist.get(position).getDiscountValue() == -999 ? mdiscountArrlist.get(position).getHolderDiscountValue() : mdiscountArrlist.get(position).getDiscountValue();

                                    if (puUserDiscountPrice >= (per_ct_price1 - 20) || puUserDiscountPrice == (per_ct_price1 - 20))
                                        showEbidConfirmDialog(searchResults.get(position).getBidId(), jsonObject1);
                                    else {
                                        showErrorDialog(getActivity());

                                    }

                                }
                            } catch (JSONException e) {
                                // A JSON failure is only logged, and no dialog opens.
                                e.printStackTrace();
                            }


                        }

                    }
                }
                else
                    {
                        showBidTermsDialog();
                    }
            }

        }
    };
    /**
     * Opens the stone detail screen for a row, passing the row's search id, stock and serial
     * number, with the video link type.
     */
    public BroadcastReceiver viewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(context)) {

                // Defaults to row 0 when the extra is missing.
                int itemPosition = intent.getIntExtra("itemPosition", 0);
                String stockToPass = searchResults.get(itemPosition).getStock();
                String serialNoToPass = searchResults.get(itemPosition).getSerialNo();
                // The request id goes to the detail screen as "viewId" in its arguments.
                String viewerId = searchResults.get(itemPosition).getRequestId();
                String searchId = searchResults.get(itemPosition).getSearchId();

                HashMap<String, String> argument = new HashMap<String, String>();

                String TAG2 = StoneDetailFragment.class.getName();
                LinkType linkType = LinkType.videoLink;

                // Tells the detail screen where it was opened from: the view-request list when
                // bidType is userViewRequest, otherwise search.
                SearchSource lastFragment;
                if (bidType.equals(BidType2.valueOf("userViewRequest"))) {
                    lastFragment = SearchSource.ViewRequest;
                } else {
                    lastFragment = SearchSource.search;
                }

                // The empty HashMap and the true flag are passed to the constructor unchanged.
                Fragment stoneDetailFragment = new StoneDetailFragment(searchId, stockToPass, serialNoToPass, linkType, argument, true, lastFragment);
                Bundle bundle = new Bundle();
                bundle.putString("viewId", viewerId);
                stoneDetailFragment.setArguments(bundle);
                // Throws ClassCastException if appContext is not MainActivity; openFragment is
                // called with true and the detail screen's class name as its tag.
                MainActivity mainActivity = (MainActivity) BidFragment2.appContext;
                mainActivity.openFragment(stoneDetailFragment, TAG2, true);


            } else {
                // Offline, a long toast is shown and the screen does not change.
                Toast.makeText(appContext, appContext.getString(R.string.connection_off),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Active bid terms and days, static and shared; discountReceiver requires at least one to be
     * non-empty and compares them with each bid's stored terms.
     */
    public static String bidTerms;
    public static String bidTermsDays;
    public static List<BidTermsData> bidTermsList;
    public static List<BidTermsData> allBidTerms;
    /**
     * Resets the filters whenever the refresh broadcast arrives, with no connectivity check.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetFilters();
        }
    };
    /**
     * Forwards a row's checkbox change to onItemChecked; a missing "itemCheckedOrNot" extra counts
     * as unchecked, and it works offline too.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            onItemChecked(itemPosition, isChecked);
        }
    };
    /**
     * Opens the discount dialog for one row, copying the fields the dialog needs from the
     * SearchResult into a new Discount.
     */
    public BroadcastReceiver discountDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(appContext)) {
                int itemPosition = intent.getIntExtra("itemPosition", 0);
                // An empty result list is skipped, but a position beyond the list still throws
                // from get.
                if (searchResults.size() > 0) {
                    List<Discount> discountList = new ArrayList<>();
                    // getgRap() is parsed as a double, so a non-numeric value throws
                    // NumberFormatException and no dialog opens.
                    SearchResult result = searchResults.get(itemPosition);
                    discountList.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(),
                            result.getAlternateMp4Url(), result.getStoneVideo(), result.getImageUrl(),
                            result.getCertificateUrl(), result.getStock(), result.getSerialNo(), result.getDisc(),
                            result.isAvailableInAddToCart(), result.getSearchId(), result.isAvailableInWishList(),
                            result.getPktMasterId(), result.getCarat(), Double.parseDouble(result.getgRap()),
                            result.isInLab(), result.isHold()));
                    if (discountList.size() > 0) {
                        openDiscountDialog(discountList);
                    }
                }
            } else {
                // Offline, only a long toast is shown.
                Toast.makeText(appContext, appContext.getString(R.string.connection_off),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

}
