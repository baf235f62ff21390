package search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import app.session.SessionManager;
import app.util.LoadingIndicator;
import app.util.NetworkUtil;
import app.util.UiUtils;
import dialog.PopupDialog;
import enums.BidType2;
import enums.LinkType;
import enums.SearchSource;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    /**
     * The value is assigned outside the shown declaration and is used as the fragment tag.
     */
    public static final String TAG;
    private static final String[] SALE_DURATIONS;
    /**
     * The state is static, so it is shared across every instance of this fragment and outlives any
     * single one.
     */
    public static boolean dataLoaded;
    public static boolean termsLoaded;
    public static List<BidTermsData> bidTermsList;
    public static List<BidTermsData> bidTermsAll;
    public static boolean bidFeeEnabled;
    /**
     * The context is held statically; dialogs and toasts in the receivers use it instead of the
     * receiver's context.
     */
    private static Context appContext;
    public static String bidTermsDays;
    public static String bidTerms;
    static ImageView filterIcon, shareIcon, downloadIcon, cartIcon, breakOutIcon,
            wishlistIcon, compareIcon, emailIcon, sortIcon, wvdInfoIcon, bidIcon,
            lockTermUpIcon, lockTermIcon, menuIcon, issuesIcon, refreshIcon, offlineIcon,
            notAvailableIcon, breakOutStatusIcon, errorIcon, infoIcon;
    public BidType2 viewMode;
    TextView bidTotalText, selectedCountText, clearText, remainingLabel,
            lockTermLabel, filterButton, demandTitle, finalTctsText, finalRapRateText,
            promptLabel, discountLabel, wvdLabel,
            finalPayableLabel, newArrivalBadge, revisedBadge, ebidBadge, twinBadge,
            averageDiscountView, averagePriceView, termsInfoText, statusText, noteText, totalAmountText,
            headerText, messageText, holdBadge, caratText,
            viewingBadge, finalPayableAmount, commonDiscountAmountText, discountPercent, emptyText, caratsValue,
            countdownText;
    PopupDialog resultDialog, discountDialog, bidFetcher;
    public Dialog errorDialog;
    StoneDetailAdapter resultAdapter;
    EBidAdapter resultAdapter2;
    CountDownTimer countDownTimer;
    RelativeLayout badgeLayout, rootLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Handler handler;
    ShimmerFrameLayout shimmerLayout;
    /**
     * The sale duration defaults to "30 minutes" until a choice is made.
     */
    String searchText = "", filterText = "", defaultDuration = "30 minutes", dateText = "";
    JSONObject filterJson, bidResponseObject;
    SessionManager session;
    LoadingIndicator loadingDialog;
    String userId;
    Button confirmButton, cancelButton;
    LinearLayout bottomUpLayout, summaryLayout, filterLayout, termsLayout,
            countdownLayout, bottomBarLayout, optionsLayout;
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    List<DiscRange> discountRanges = new ArrayList<>();
    List<SearchResult> results = new ArrayList<>(), bidResults = new ArrayList<>(), allResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    List<String> bidTermTitles = new ArrayList<>();
    ArrayList<Long> downloadIds = new ArrayList<>();

    long lastDownloadId;

    DownloadManager downloadManager;
    double totalCarats = 0, discountPercent2 = 0, finalPriceOrCarat = 0, finalTotal = 0,
            finalRapRate = 0, totalDiscount = 0, minDiscount = 0, averageRapPrice = 0, giftTotal = 0, dueSum = 0,
            doubleValue = 0, bidAmount = 0, bidCarat = 0, bidMinimum = 0, bidMaximum = 0, bidSum = 0,
            discountedTotal = 0, deductedPercent = 0, offerCarat = 0, offerDiscount = 0, offerTotal = 0,
            offerMinimum = 0, offerMaximum = 0, discountedAmount = 0, adjustedSum = 0, finalPrice = 0, finalTcts;
    /**
     * Results are paged 50 at a time, starting at page 0.
     */
    int totalElements = 0, selectedCount = 0, resultIdCounter = 0, pageIndex = 0, pageSize = 50, holdCount = 0,
            holdLimit = 0, lastTotalElements = 0;
    boolean hasTwin = false, flatDiscount = true, hasHold = false, hasNewArrival = false, hasRevised = false,
            hasEbid = false, bidSubmitted = false, isNewArrivalFilter = false, isRevisedPriceFilter = false,
            isTwinStoneFilter = false, bidded = false, isChecked = false, isInViewFilter = false, hasInViewing = false;
    /**
     * The "#" pattern drops trailing zeros, so 1.50 shows as 1.5, while priceFormat's "0.00"
     * always keeps two decimals, so 1.5 shows as 1.50.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    private BidTermsData selectedTerm;

    private boolean isEbidStoneSelected = false;

    public BroadcastReceiver bidUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Deleting a bid needs the network; offline broadcasts are ignored without notice,
            // unlike viewStoneReceiver, which shows a toast.
            if (NetworkUtil.isOnline(ctx)) {
                // The position extra is read but never used; only the bid id and stone id reach
                // confirmDelete.
                int bidPosition = intent.getIntExtra("itemPosition", 0);
                String bidIdds = intent.getStringExtra("bidId");
                String stoneIddds = intent.getStringExtra("PktMasterId");
                confirmDelete(bidIdds, stoneIddds);

            }
        }
    };
    public BroadcastReceiver placeOfferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (NetworkUtil.isOnline(ctx)) {
                int itemPosition = intent.getIntExtra("itemPosition", 0);
                boolean isTermsEmpty = intent.getBooleanExtra("isTermsEmpty", false);
                List<PlaceOffer> mdiscountArrlist = intent.getParcelableArrayListExtra("mdiscountArrlist");
                // The stone's listed discount is read before any validation, so a non-numeric
                // getDisc() throws here, and that exception falls outside the JSONException catch
                // below.
                double discountPercentage = Double.parseDouble(results.get(itemPosition).getDisc());

                // Offers need chosen bid terms; the check passes when either the terms or the term
                // days are non-empty, and otherwise the user is sent to pick a bid type first.
                if (!bidTerms.isEmpty() || !bidTermsDays.isEmpty()) {
                    // The offer list is indexed by the same position as results, so a shorter list
                    // silently drops the broadcast.
                    if (mdiscountArrlist.size() > itemPosition) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("pktMasterId", results.get(itemPosition).getPktMasterId());
                            // -999.0 marks an empty input field
                            if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0 && mdiscountArrlist.get(itemPosition).getCaratValue() == -999.0)) {
                                boolean hasError = false;
                                // When a discount was entered, the carat price is sent as an empty
                                // string, and the reverse for a carat-only entry, so the request
                                // always carries both keys.
                                if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0)) {// a discount value takes precedence over a carat price
                                    // isDiscount() gates the discount field; when it is false the
                                    // entry is rejected with discountError1 and hasError stops any
                                    // request from being sent for this stone.
                                    if (mdiscountArrlist.get(itemPosition).isDiscount()) {
                                        jsonObject.put("userDiscount", mdiscountArrlist.get(itemPosition).getDiscountValue());
                                        jsonObject.put("userPerCaratePrice", "");
                                    } else {
                                        hasError = true;
                                        String toastText = mdiscountArrlist.get(itemPosition).getStoneTitle() + " : " + appContext.getResources().getString(R.string.discountError1);
                                        showMessageDialog(toastText);
                                    }
                                } else {
                                    // The carat branch mirrors the discount branch: isCarat() must
                                    // hold, otherwise ctsError1 is shown and nothing is submitted.
                                    if (mdiscountArrlist.get(itemPosition).isCarat()) {
                                        jsonObject.put("userPerCaratePrice", mdiscountArrlist.get(itemPosition).getCaratValue());
                                        jsonObject.put("userDiscount", "");
                                    } else {
                                        hasError = true;
                                        String toastText = mdiscountArrlist.get(itemPosition).getStoneTitle() + " : " + appContext.getResources().getString(R.string.ctsError1);
                                        showMessageDialog(toastText);
                                    }
                                }

                                if (jsonObject.has("userDiscount") || jsonObject.has("userPerCaratePrice")) {
                                    if (!hasError) {
                                        // A stone with no bid id gets a new bid that uses the
                                        // currently chosen terms; a stone that already has a bid
                                        // keeps the terms it was placed with.
                                        if (results.get(itemPosition).getBidId() == null || results.get(itemPosition).getBidId().isEmpty()) {

                                            jsonObject.put("terms", bidTerms);
                                            jsonObject.put("termsDays", bidTermsDays);
                                            JSONObject mainJson = new JSONObject();

                                            // The bid id was just checked to be null or empty, so
                                            // this branch always builds the listOfJsonObject form
                                            // with userId.
                                            if (results.get(itemPosition).getBidId() != null && !results.get(itemPosition).getBidId().isEmpty()) {
                                                mainJson.put("jsonOfObject", jsonObject);
                                            } else {
                                                JSONArray jsonArray = new JSONArray();
                                                jsonArray.put(jsonObject);
                                                mainJson.put("listOfJsonObject", jsonArray);
                                                mainJson.put("userId", userId);
                                            }
                                            // When no discount was typed, the held discount value
                                            // stands in for the bound check below.
                                            double discCalc;
                                            if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0)) {
                                                discCalc = mdiscountArrlist.get(itemPosition).getDiscountValue();
                                            } else {
                                                discCalc = mdiscountArrlist.get(itemPosition).getHolderDiscountValue();
                                            }

                                            // offers more than 20 below the stone's discount are refused
                                            if (discCalc < (discountPercentage - 20) && discCalc != (discountPercentage - 20)) {
                                                showErrorDialog(getActivity());
                                            } else {
                                                showConfirmDialog(results.get(itemPosition).getBidId(), mainJson);
                                            }
                                        } else {

                                            // Terms are compared after trimming the stored values,
                                            // so surrounding whitespace saved with the earlier bid
                                            // does not count as a change of terms.
                                            if (!bidTerms.equals(results.get(itemPosition).getBidTerms().trim()) || !bidTermsDays.equals(results.get(itemPosition).getBidTermsDay().trim())) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                                builder.setTitle(UiUtils.title(appContext, "Alert ! "));
                                                // The user must choose between keeping the old terms
                                                // or cancelling; the dialog is not cancelable, so
                                                // back or an outside tap cannot dismiss it without a
                                                // choice.
                                                builder.setMessage("The current chosen EBID Terms are " + bidTerms + bidTermsDays + " and the Bid entered for this stone was placed with " + results.get(itemPosition).getBidTerms().trim() + results.get(itemPosition).getBidTermsDay().trim() + " You can Proceed editing the bid with the old Bid Terms or Delete the bid to Apply New Terms");
                                                builder.setCancelable(false);
                                                builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // Proceeding resubmits the bid under the stone's
                                                            // original terms, not the current selection.
                                                            jsonObject.put("terms", results.get(itemPosition).getBidTerms().trim());
                                                            jsonObject.put("termsDays", results.get(itemPosition).getBidTermsDay().trim());
                                                            JSONObject mainJson = new JSONObject();

                                                            // This stone already has a bid id, so the single
                                                            // jsonOfObject form is the one used here.
                                                            if (results.get(itemPosition).getBidId() != null && !results.get(itemPosition).getBidId().isEmpty()) {
                                                                mainJson.put("jsonOfObject", jsonObject);
                                                            } else {
                                                                JSONArray jsonArray = new JSONArray();
                                                                jsonArray.put(jsonObject);
                                                                mainJson.put("listOfJsonObject", jsonArray);
                                                                mainJson.put("userId", userId);
                                                            }
                                                            // This path calls updateBid directly, with no
                                                            // confirm dialog and no 20-point lower bound check,
                                                            // and then reloads the bid list.
                                                            updateBid(mainJson, results.get(itemPosition).getBidId());
                                                            badgeLayout.setVisibility(View.GONE);
                                                            bidSubmitted = true;
                                                            new BidLoadTask().execute();
                                                            bidIcon.setImageResource(R.drawable.ic_bidded_click);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss(); // Dismiss the dialog
                                                    }
                                                });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                                // getButton only returns the buttons after show(),
                                                // so the typeface is set after the dialog is shown.
                                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(appContext));
                                                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(appContext));
                                            } else {
                                                // The terms are unchanged, so the stored terms equal
                                                // the current ones; trimmed stored values are sent.
                                                jsonObject.put("terms", results.get(itemPosition).getBidTerms().trim());
                                                jsonObject.put("termsDays", results.get(itemPosition).getBidTermsDay().trim());
                                                JSONObject mainJson = new JSONObject();
                                                if (results.get(itemPosition).getBidId() != null && !results.get(itemPosition).getBidId().isEmpty()) {
                                                    mainJson.put("jsonOfObject", jsonObject);
                                                } else {
                                                    JSONArray jsonArray = new JSONArray();
                                                    jsonArray.put(jsonObject);
                                                    mainJson.put("listOfJsonObject", jsonArray);
                                                    mainJson.put("userId", userId);
                                                }
                                                double discCalc;
                                                if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0)) {
                                                    discCalc = mdiscountArrlist.get(itemPosition).getDiscountValue();
                                                } else {
                                                    discCalc = mdiscountArrlist.get(itemPosition).getHolderDiscountValue();
                                                }
                                                // Same floor check as for a new bid: no more than 20
                                                // below the stone's listed discount.
                                                if (discCalc < (discountPercentage - 20) && discCalc != (discountPercentage - 20)) {
                                                    showErrorDialog(getActivity());
                                                } else {
                                                    showConfirmDialog(results.get(itemPosition).getBidId(), mainJson);
                                                }
                                                // The badge and icon switch to the bidded state even
                                                // when the error dialog was shown and nothing was
                                                // sent.
                                                badgeLayout.setVisibility(View.GONE);
                                                bidSubmitted = true;
                                                bidIcon.setImageResource(R.drawable.ic_bidded_click);
                                            }
                                        }
                                    }
                                }
                            } else {
                                showDiscountHelpDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else showBidTypeDialog();
            }
        }
    };


    public BroadcastReceiver viewStoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (NetworkUtil.isOnline(ctx)) {
                int position = intent.getIntExtra("itemPosition", 0);
                String stock = results.get(position).getStock();
                String searchId = results.get(position).getSearchId();
                String serialId = results.get(position).getSerialNo();
                // The serial number is passed as the refined id.
                String refinedId = serialId;
                String fragmentTag = StoneDetailFragment3.class.getName();

                LinkType linkType = LinkType.videoLink;
                SearchSource searchSource;
                // Stones opened from the view-request list are tagged as ViewRequest so the detail
                // screen can tell where they came from; every other mode counts as a normal
                // search.
                if (viewMode.equals(BidType2.valueOf("userViewRequest")))
                    searchSource = SearchSource.ViewRequest;
                else searchSource = SearchSource.search;

                StoneDetailFragment3 fragment = new StoneDetailFragment3(searchId, stock, refinedId, linkType, new HashMap<String, String>(), true, searchSource);

                Bundle bundle = new Bundle();
                // The request id travels in the arguments bundle rather than the constructor.
                bundle.putString("viewId", results.get(position).getRequestId());
                fragment.setArguments(bundle);
                ((MainActivity) appContext).openFragment(fragment, fragmentTag, true);

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any refresh broadcast clears the whole screen state through resetAll.
            resetAll();
        }
    };

    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A missing position defaults to 0, so a broadcast with no extra toggles the first
            // result.
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean itemCheckedOrNot = intent.getBooleanExtra("itemCheckedOrNot", false);
            setResultSelected(itemPosition, itemCheckedOrNot);
        }
    };

    public BroadcastReceiver discountListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            // This check uses the stored appContext rather than the receiver's context.
            if (NetworkUtil.isOnline(appContext)) {
                int itemPosition = intent.getIntExtra("itemPosition", 0);

                // Only emptiness is checked, so a stale position beyond results.size() still
                // throws.
                if (results.size() > 0) {
                    List<Discount> discList = new ArrayList<>();
                    SearchResult temp = results.get(itemPosition);

                    // Double.parseDouble on getgRap() throws NumberFormatException for a blank or
                    // non-numeric value, and nothing here catches it.
                    Discount discount = new Discount(temp.getUserDiscount(), temp.isHasViewRequest(), temp.getTotal(), temp.getAlternateMp4Url(), temp.getStoneVideo(), temp.getImageUrl(), temp.getCertificateUrl(), temp.getStock(), temp.getSerialNo(), temp.getDisc(), temp.isAvailableInAddToCart(), temp.getSearchId(), temp.isAvailableInWishList(), temp.getPktMasterId(), temp.getCarat(), Double.parseDouble(temp.getgRap()), temp.isInLab(), temp.isHold());
                    discList.add(discount);
                    // The list always holds exactly one entry at this point, so the dialog is
                    // always shown.
                    if (!discList.isEmpty() && discList != null)
                        showWishlistDialog(discList);
                }

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

}
