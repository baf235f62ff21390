/*
 * Shows the signed-in user's wishlist of stones as a paged list, keeps running price totals for
 * the rows the user ticks, and sends the ticked stones to cart, offer, delete, view-request, QC,
 * export and download actions. Pages are requested by loadPage and parsed by handleListResponse,
 * which turns each JSON row into a SearchResult appended to searchResults, the same list the
 * adapter shows. Row ticks arrive as local broadcasts or from the select-all box and go through
 * toggleSelection, which updates the running sums, selectedResults and the wishListItems snapshots
 * that every action button reads. The chosen payment term (selectedTerm) and a server WVD estimate
 * fetched by loadWvdDetails feed the final amount and percent. onResume reloads the user's term
 * and the term list, and the badge buttons swap filter keys in filterParams and reload from page
 * 0.
 */
package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.action.ActionDialog;
import app.action.TimeSelectionDialog;
import app.adapter.WishListAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.ApiUrls;
import com.google.gson.Gson;
import app.callback.ResponseCallback;
import app.widget.PopupDialog;
import com.google.gson.reflect.TypeToken;
import app.session.SessionManager;
import app.model.BidType2;
import app.model.SearchType;
import app.util.JsonApi;
import app.util.Logger;
import app.util.PaginationListener;
import app.util.PermissionHelper3;
import app.util.ToastUtils;
import app.util.UiUtils;

public class WishListFragment extends Fragment {
    /**
     * Filter toggles for the six badge buttons: at most one of the six ...Filter flags is true at
     * a time, because each badge listener clears the other five before flipping its own.
     * offeredDiscountAvailable, addToCartAvailable and wishListAvailable belong to the fragment,
     * not to a row, so each parsed row overwrites them and after a page they hold the last row's
     * values.
     */
    boolean offeredDiscountAvailable, addToCartAvailable, wishListAvailable, newArrivalFilter = false,
            revisedFilter = false, twinFilter = false, availableFilter = false, regularFilter = false,
            inViewFilter = false;
    /**
     * Terms that may be offered on the bid screen, filled by loadBidTerms and searched by
     * submitBid and showTermDaysPicker. Being static, the list is shared by every instance of this
     * fragment and outlives view recreation; loadBidTerms clears it before each fetch.
     */
    public static List<BidTermsData> bidTerms = new ArrayList<>();
    CheckBox selectAllCheck;
    ImageView moreButton, cartButton, deleteButton, viewRequestButton, alvoRioButton,
            qcButton, editTermButton, lockTermButton, addButton, wvdBreakoutButton;
    LinearLayout topLayout, bottomLayout, totalLayout, numberLayout, totalNewLayout;
    TextView feeAmount, feePercentTitle, feePercent, feeAmountTitle,
            totalCarat, discountTitle, selectedTermView, totalDiscount, oldTotalDiscount, totalAll,
            pricePerCarat, oldPricePerCarat, totalRapRate, countText, noFoundText, titleNo,
            titleTotalCarat, titleRapRate, titlePricePerCarat, titleTotalAll;
    /**
     * selectedCount is the number of ticked rows, kept in step with selectedResults by
     * toggleSelection. alvoRioTotal and alvoRioSelected are only reset to zero, by the
     * alvoRioButton listener.
     */
    int selectedCount = 0, alvoRioTotal = 0, alvoRioSelected = 0;
    /**
     * Receives the row tick broadcasts sent under the action checkClick (registered in onResume),
     * carrying the adapter position and the new checked state. A missing position extra defaults
     * to 0, the first row, and a missing state defaults to unchecked.
     */
    public BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleSelection(position, isChecked);
        }
    };
    RecyclerView recyclerView;
    /**
     * Running sums over the ticked rows: totalPrice adds each stone total, sumRapRate adds rap
     * rate times carat, and totalGRap adds gRap times carat. Only toggleSelection changes them and
     * clearRunningSums clears them, so ticking and later unticking the same stone brings them back
     * to their earlier values, up to floating point rounding.
     */
    double netPricePerCarat = 0, totalPrice = 0, sumRapRate = 0, totalGRap = 0;
    RelativeLayout frameLayout, topBadgeLayout;
    TextView businessBadge, twinBadge, revisedBadge, activeBidBadge, arrivalBadge, inViewBadge;
    /**
     * Paging state: pageIndex is the zero-based page asked for by loadPage, pageSize the rows per
     * page, totalCount the server's totalElements, and itemIdCounter the last id handed to a
     * parsed row, so ids keep counting up across pages until a reset.
     */
    int pageIndex = 0, pageSize = 50, totalCount = 0, itemIdCounter = 0;
    WishListAdapter adapter;
    PaginationListener scrollListener;
    String userId = "";
    Handler handler;
    FrameLayout centerLayout;
    ShimmerFrameLayout shimmerLayout;
    MainActivity mainActivity;
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Totals for the summary bar. discountedTotal sums the discounted gRap amount of the ticked
     * rows, netTotal the term- and view-adjusted totals that go to the WVD estimate, and
     * finalTotal with finalDiscountPercent the figures after WVD. The wvd*, remaining* and
     * totalConfirmAmount fields hold the last WVD estimate and feed the breakout popup.
     */
    double totalCarats = 0, discountedTotal = 0, averageDiscount = 0, averageRapRate = 0,
            totalConfirmAmount = 0, netTotal = 0, finalDiscountPercent = 0, finalTotal = 0,
            wvdSlabPercent = 0, wvdAmountTotal = 0, remainingAmount = 0, remainingPercent = 0,
            extraTotalA = 0, extraTotalB = 0;
    SessionManager session;
    /**
     * Both #.## formats drop trailing zeros, so 4.50 prints as 4.5 and 4.00 as 4, and they follow
     * the device locale.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * Always two decimals with a dot separator and no grouping, whatever the device locale.
     * handleListResponse stores prices and weights as strings through this format, and
     * toggleSelection parses them back with Double.parseDouble, which needs the dot.
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * SearchResult objects of the ticked rows; toggleSelection adds and removes the same objects
     * it takes from searchResults, and compares this list's size with searchResults to drive the
     * select-all box.
     */
    List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * Payment term whose sale type value is the extra discount percent used by toggleSelection,
     * the discount popup and submitBid. It is null until loadUserBidTerm or submitBid sets it, and
     * a null sale type value counts as 0 percent.
     */
    BidTermsData selectedTerm;

    /**
     * Set true by handleListResponse when any parsed row is on hold, in a bid, twin, a new
     * arrival, revised or in viewing; refreshSummary reads them to show the badges again when the
     * view is rebuilt. No shown code sets them back to false.
     */
    boolean hasHoldStone = false, hasEbidStone = false, hasTwinStone = false, hasRevisedStone = false,
            hasNewArrivalStone = false, hasInViewStone = false;

    PopupDialog termPopup, discountPopup, wvdPopup;
    SearchResult currentResult;
    String viewRequestText = "";
    double wvdPercent = 0;
    /**
     * Request body for every page load. The badge listeners add or remove one filter key at a time
     * and loadPage adds userId, so a chosen filter stays in force for every later page until it is
     * toggled off.
     */
    JSONObject filterParams = new JSONObject();
    /**
     * One Discount snapshot per ticked row, built by toggleSelection. Every action button reads
     * this list rather than selectedResults, and the offer path hands this same list object to
     * OfferDiscountFragment2.
     */
    List<Discount> wishListItems = new ArrayList<>();
    /**
     * Ids returned by DownloadManager.enqueue for the latest download choice; each option clears
     * the list first, and lastDownloadId keeps the most recent id.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Distinct term names in first-seen order, built from bidTerms by loadBidTerms and listed by
     * showBidTermPicker.
     */
    List<String> termNames = new ArrayList<>();
    DownloadManager downloadManager;
    long lastDownloadId;
    /**
     * Set from requireActivity in bindViews and used for resources, dialogs and the broadcast
     * manager. Being static, it holds whichever activity last built a view of this fragment.
     */
    static Context appContext;


    /**
     * Neither constructor reads anything: the three arguments here are not stored, so every
     * instance starts from the field defaults above.
     */
    public WishListFragment(SearchType searchType, boolean b, String title) {
    }

    public WishListFragment() {
    }

    /**
     * Starts the list over from page 0 with nothing ticked. It clears rows, snapshots, the
     * adapter's name sets and the running sums, writes zeros to the summary bar, then fetches the
     * first page. The clearing has to come before loadPage, because handleListResponse appends to
     * searchResults and counts ids on from itemIdCounter. The buttons are re-enabled at the end,
     * since the hold check that disabled them referred to the old selection.
     */
    private void resetSummary() {
        pageIndex = 0;
        itemIdCounter = 0;
        wishListItems.clear();
        searchResults.clear();
        selectedResults.clear();
        adapter.pendingNames.clear();
        adapter.selectedNames.clear();
        // If a select-all listener is attached and the box was checked, this call fires it with
        // false; searchResults is already empty here, so its loops have nothing to walk.
        selectAllCheck.setChecked(false);
        clearRunningSums();
        totalCount = 0;

        countText.setText("0");
        totalCarat.setText("0");
        totalDiscount.setText("0");
        totalRapRate.setText("0");
        pricePerCarat.setText("0");
        totalAll.setText("0");
        // Math.abs(0) formats as 0, so these read $0 and 0%, the same text toggleSelection writes
        // when nothing is ticked.
        feeAmount.setText("$" + decimalFormat.format(Math.abs(0)));
        feePercent.setText(decimalFormat.format(Math.abs(0)) + "%");
        // The title shows the row count in brackets; totalCount was just set to 0, and
        // handleListResponse rewrites it from totalElements when the first page arrives.
        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.wishList) + "(" + totalCount + ")");
        loadPage();
        // Alpha 255 of 255 is fully opaque, undoing the half-transparent 128 that toggleSelection
        // sets when a held stone is ticked.
        cartButton.setClickable(true);
        cartButton.setAlpha(255);
        alvoRioButton.setClickable(true);
        alvoRioButton.setAlpha(255);
        addButton.setClickable(true);
        addButton.setAlpha(255);
    }

    /** Zeroes the selection count and every running total of the selection summary. */
    private void clearRunningSums() {
        // The WVD estimate fields and wvdPercent are not touched here; callers reset those
        // themselves or through loadWvdDetails.
        selectedCount = 0;
        averageDiscount = 0;
        averageRapRate = 0;
        netPricePerCarat = 0;
        totalCarats = 0;
        discountedTotal = 0;
        totalGRap = 0;
        totalPrice = 0;
        sumRapRate = 0;
        extraTotalA = 0;
        extraTotalB = 0;
        netTotal = 0;
        finalTotal = 0;
        finalDiscountPercent = 0;
    }


    /**
     * Saves the user's chosen term on the server, then applies its discount locally. days carries
     * the sale type code that showTermDaysPicker stored as the item value, name the term name and
     * typesName the days label shown to the user. The local lookup must match both name and days
     * label, case-insensitively, to find the term in bidTerms.
     */
    private void submitBid(String days, String name, String typesName) {
        // The user id is appended straight to the base URL; the JSON body holds only the numb
        // field.
        String url = ApiUrls.changeConTermsUrl + userId;
        JSONObject params = new JSONObject();

        try {
            params.put("numb", days);
            JsonApi.putJson(requireActivity(), url, params, true, new ResponseCallback() {
                @Override
                public void onError(String error) {
                    DialogHelper.showToast(requireActivity(), error);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // On success the first bidTerms entry that matches both name and days
                        // label becomes selectedTerm, and its sale type value the new percent. If
                        // none matches, percent stays "0", selectedTerm keeps its old value, and
                        // the toast still announces 0%.
                        if (status == 200) {
                            String percent = "0";
                            if (bidTerms.size() > 0) {
                                for (int i = 0; i < bidTerms.size(); i++) {
                                    if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(name)
                                            && bidTerms.get(i).getWebTYPEDAYS().equalsIgnoreCase(typesName)) {
                                        percent = bidTerms.get(i).getSaleTYPEVALUE();
                                        selectedTerm = bidTerms.get(i);
                                        break;
                                    }
                                }
                            }
                            DialogHelper.showToast(requireActivity(), "you will get " + percent + "% additional discount");
                            // Recalculation only happens when something is ticked;
                            // recalcWithDiscount rebuilds netTotal from the snapshots with the new
                            // percent and asks for a fresh WVD estimate.
                            if (wishListItems.size() > 0) {
                                recalcWithDiscount(Double.parseDouble(percent));
                            }
                        } else {
                            // A non-200 status keeps the previous term and totals and only shows
                            // the server message.
                            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogHelper.showToast(requireActivity(), "Json Error" + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies one row's new checked state to the running totals, selectedResults and
     * wishListItems, then redraws the summary bar and syncs the select-all box and the action
     * buttons. It is reached from selectionReceiver for a single row and from the select-all
     * listeners for every row. Adding is skipped when a ticked row already has this row's serial
     * number, so repeated select-all passes do not count a stone twice.
     */
    private void toggleSelection(int position, boolean isChecked) {
        boolean isAdded = false;
        // isAdded becomes true when any ticked row's serial number matches this row's, compared
        // with String.matches.
        for (int i = 0; i < selectedResults.size(); i++) {
            if (selectedResults.get(i).getSerialNo().matches(searchResults.get(position).getSerialNo())) {
                isAdded = true;
            }
        }
        // Every number is read back from the strings handleListResponse stored. A string that does
        // not parse throws, and the catch below skips the rest of the update, while the summary
        // code after the catch still redraws from whatever the sums hold.
        try {
            SearchResult result = searchResults.get(position);
            double perCarate = Double.parseDouble(result.getRapRate());
            double disPer = 0;
            // disPer is the selected term's extra discount percent, or 0 without a term. Example:
            // a term value of "2" gives disPer 2, so a total is multiplied by 0.98.
            if (selectedTerm != null) {
                if (selectedTerm.getSaleTYPEVALUE() != null) {
                    disPer = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
                }
            }
            result.setSelected(isChecked);
            if (!result.isSelected()) {
                //If Item Uncheck
                selectedResults.remove(searchResults.get(position));
                --selectedCount;
                double carat = Double.parseDouble(result.getWeight());
                double total = Double.parseDouble(result.getTotal());
                double rap = Double.parseDouble(result.getRapRate());
                double gRap = Double.parseDouble(result.getgRap());
                // A stone without a pending view request loses another 0.50 percent, a factor of
                // 0.995, while one with a view request keeps the factor 1. The uncheck branch
                // subtracts exactly what the check branch added for the same row, as long as
                // disPer and the row's strings are the same as at tick time.
                double percent = result.isHasViewRequest() ? 0 : 0.50;
                double gRapDiscounted = (100 - Double.parseDouble(result.getDisc())) / 100.0 * gRap;
                // Same gRap amount that was added on check. Example: disc 50, gRap 4000, carat 1.5
                // and no view request take 0.5 × 4000 × 0.995 × 1.5 = 2985 off discountedTotal.
                double totalAll = gRapDiscounted * ((100 - percent) / 100.0) * carat;
                discountedTotal -= totalAll;
                totalCarats -= carat;
                totalPrice -= total;
                sumRapRate -= rap * carat;
                totalGRap -= carat * gRap;
                double totalAfterDiscount = ((100 - disPer) / 100.0 * total) * ((100 - percent) / 100.0);
                netTotal -= totalAfterDiscount;
                // finalTotal and finalDiscountPercent are zeroed because they depend on the old
                // netTotal; loadWvdDetails recomputes them when netTotal is still above 0.
                finalTotal = 0;
                finalDiscountPercent = 0;

                // Finds the snapshot with the same pktMasterId; the first match wins, and that
                // index is removed from wishListItems.
                int itemPosition = -1;
                boolean isAddedInWishList = false;
                for (int i = 0; i < searchResults.size(); i++) {
                    for (int j = 0; j < wishListItems.size(); j++) {
                        if (result.getPktMasterId().equals(wishListItems.get(j).getPktMasterId())) {
                            itemPosition = j;
                            isAddedInWishList = true;
                            break;
                        }
                        if (isAddedInWishList) {
                            break;
                        }
                    }
                    if (isAddedInWishList) {
                        break;
                    }
                }
                wishListItems.remove(itemPosition);
            } else {
                //If Item check
                if (!isAdded) {
                    // Worked example with carat 1.5, total 3000, rap 2500, gRap 4000, disc 50, no
                    // view request and disPer 2. viewPercent is 0.995, and totalAfterDiscount is
                    // 0.98 × 3000 × 0.995 = 2925.3, added to netTotal. gRapDiscounted is 0.5 ×
                    // 4000 × 0.995 × 1.5 = 2985, added to discountedTotal. sumRapRate grows by
                    // 3750 and totalGRap by 6000.
                    selectedResults.add(searchResults.get(position));
                    ++selectedCount;
                    double carat = Double.parseDouble(result.getWeight());
                    double total = Double.parseDouble(result.getTotal());
                    double rap = Double.parseDouble(result.getRapRate());
                    double gRap = Double.parseDouble(result.getgRap());
                    double percent = result.isHasViewRequest() ? 0 : 0.50;
                    double viewPercent = (100 - percent) / 100.0;
                    double totalAfterDiscount = ((100 - disPer) / 100.0 * total) * viewPercent;
                    double gRapDiscounted = (100 - Double.parseDouble(result.getDisc())) / 100.0 * gRap * viewPercent * carat;
                    discountedTotal += gRapDiscounted;
                    totalCarats += carat;
                    totalPrice += total;
                    sumRapRate += rap * carat;
                    netTotal += totalAfterDiscount;
                    totalGRap += carat * gRap;

                    // The snapshot copies the row's fields at tick time, with gRap parsed to a
                    // double. Actions later read these copies, so reloading searchResults does not
                    // change what is already in wishListItems.
                    wishListItems.add(new Discount(
                            result.getUserDiscount(),
                            result.isHasViewRequest(),
                            result.getTotal(),
                            result.getAlternateMp4Url(),
                            result.getStoneVideo(),
                            result.getImageUrl(),
                            result.getCertificateUrl(),
                            result.getStock(),
                            result.getSerialNo(),
                            result.getDisc(),
                            result.isAvailableInAddToCart(),
                            result.getSearchId(),
                            result.isAvailableInWishList(),
                            result.getPktMasterId(),
                            result.getCarat(),
                            Double.parseDouble(result.getgRap()),
                            result.isInLab(),
                            result.isHold()));
                }
            }
        } catch (Exception ignored) {

        }
        averageRapRate = 0;
        // With the single stone from the example above, averageDiscount is (1 − 3000 / 3750) × 100
        // = 20, averageRapRate is 3750 / 1.5 = 2500, and netPricePerCarat is 2500 × 0.8 = 2000.
        // averageDiscount thus compares the summed totals with the carat-weighted rap sum.
        if (selectedCount > 0) {
            // averageRapRate divides the carat-weighted rap sum by total carats, so it is a
            // weighted average per carat.
            averageDiscount = (1 - totalPrice / sumRapRate) * 100;
            averageRapRate = sumRapRate / totalCarats;
            netPricePerCarat = averageRapRate * ((100 - averageDiscount) / 100.0);
        } else {
            // When the count falls to zero, every sum is cleared outright, which also drops any
            // floating point remainder left by the subtractions, and the old-value views are
            // hidden.
            clearRunningSums();
            oldTotalDiscount.setText("0");
            oldPricePerCarat.setText("0");
            oldPricePerCarat.setVisibility(View.GONE);
            oldTotalDiscount.setVisibility(View.GONE);
            selectAllCheck.setChecked(false);
        }
        countText.setText(String.valueOf(selectedCount));
        // The NaN checks print 0 instead of NaN. For example, when every ticked rap rate and total
        // is 0, totalPrice / sumRapRate is 0/0 and averageDiscount becomes NaN.
        if (Double.isNaN(totalCarats)) {
            totalCarat.setText("0");
        } else
            totalCarat.setText(twoDecimalFormat.format(Math.abs(totalCarats)));
        if (Double.isNaN(averageDiscount)) {
            totalDiscount.setText("0");
        } else
            totalDiscount.setText(twoDecimalFormat.format(averageDiscount));
        if (Double.isNaN(averageRapRate)) {
            totalRapRate.setText("0");
        } else
            totalRapRate.setText(twoDecimalFormat.format(averageRapRate));
        if (Double.isNaN(netPricePerCarat)) {
            pricePerCarat.setText("0");
        } else
            pricePerCarat.setText(twoDecimalFormat.format(Math.abs(netPricePerCarat)));
        if (Double.isNaN(totalPrice)) {
            totalAll.setText("0");
        } else
            totalAll.setText(twoDecimalFormat.format(Math.abs(totalPrice)));
        // A netTotal above 0 triggers a new WVD estimate, whose reply fills the fee fields through
        // updateFinalAmount; otherwise the fee fields show zero at once.
        if (netTotal > 0) {
            loadWvdDetails(netTotal);
        } else {
            feeAmount.setText("$0");
            feePercent.setText("0%");
            wvdPercent = 0;
        }
        if (selectedResults.size() == 0) {
            selectAllCheck.setChecked(false);
        }
        // When every row is ticked the box is checked. setChecked fires the attached listener only
        // when the state changes, and that listener's toggleSelection calls find every row already
        // added, so nothing is counted twice.
        if (selectedResults.size() == searchResults.size()) {
            selectAllCheck.setChecked(true);
        } else {
            // Otherwise the listener is detached first, so unchecking the box does not run a
            // deselect-all pass, and then a new listener is attached. Unlike the one set in
            // bindViews, this replacement also selects bid-active rows and sends every row through
            // toggleSelection.
            selectAllCheck.setOnCheckedChangeListener(null);
            selectAllCheck.setChecked(false);
            selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        for (int j = 0; j < searchResults.size(); j++) {
                            searchResults.get(j).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        for (int j = 0; j < searchResults.size(); j++) {
                            searchResults.get(j).setSelected(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < searchResults.size(); i++) {
                        toggleSelection(i, isChecked);
                    }
                }
            });
        }
        // Any held stone in the selection disables cart, alvoRio and add/offer, drawn at alpha 128
        // of 255. The check runs over the snapshots, so it is redone on every toggle.
        boolean isHoldAvailable = false;
        for (int i = 0; i < wishListItems.size(); i++) {
            if (wishListItems.get(i).isHold()) {
                isHoldAvailable = true;
            }
        }
        if (isHoldAvailable) {
            cartButton.setClickable(false);
            cartButton.setAlpha(128);
            alvoRioButton.setClickable(false);
            alvoRioButton.setAlpha(128);
            addButton.setClickable(false);
            addButton.setAlpha(128);
        } else {
            cartButton.setClickable(true);
            cartButton.setAlpha(255);
            alvoRioButton.setClickable(true);
            alvoRioButton.setAlpha(255);
            addButton.setClickable(true);
            addButton.setAlpha(255);
        }
    }

    /**
     * Writes the wishList string with the server's totalCount in brackets, e.g. 120 rows gives a
     * title ending in (120), and keeps the summary bar visible.
     */
    private void refreshCountTitle() {

        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.wishList) + "(" + totalCount + ")");
        bottomLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Applies the WVD percent to netTotal and turns the result back into a discount against the
     * gRap sum; the carats cancel, so finalDiscountPercent equals 100 − finalTotal / totalGRap ×
     * 100. Example: netTotal 2925.3, wvdPer 1, totalCarats 1.5 and totalGRap 6000 give finalTotal
     * 2896.047 and 100 − 1930.698 / 40 = 51.73 percent.
     */
    private void updateFinalAmount(double wvdPer) {
        finalTotal = netTotal - ((wvdPer / 100.00) * netTotal);
        finalDiscountPercent = 100 - (finalTotal / totalCarats) / (totalGRap / totalCarats / 100.0);
        // With nothing ticked, totalCarats and totalGRap are 0, the division gives NaN, and the
        // fields fall back to $0 and 0%. String.format here follows the device locale, unlike
        // twoDecimalFormat.
        if (Double.isNaN(finalTotal)) {
            feeAmount.setText("$0");
        } else
            feeAmount.setText("$" + String.format("%.2f", finalTotal));
        if (Double.isNaN(finalDiscountPercent)) {
            feePercent.setText("0%");
        } else {
            feePercent.setText(String.format("%.2f", finalDiscountPercent) + "%");
        }
    }


    /**
     * Parses one page reply. On status 200 it reads totalElements into totalCount, updates the
     * title, turns each content row into a SearchResult appended to searchResults, and notifies
     * the adapter once. Rows are appended, never replaced, so callers that want a fresh list clear
     * searchResults first. A JSONException anywhere stops the loop: rows added before it stay in
     * the list, and the adapter is not notified.
     */
    private void handleListResponse(JSONObject jsonObject) {
        try {
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("content");
                totalCount = data.getInt("totalElements");
                refreshCountTitle();
                // An empty content array only shows the not-found text when no earlier page added
                // rows, so reaching the end of later pages leaves the list as it is.
                if (jsonArray.length() > 0) {
                    shimmerLayout.stopShimmer();
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    noFoundText.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject stoneJson = jsonArray.getJSONObject(i);
                        // currentResult is a field reused for the row being built, so it points at
                        // the last parsed row once the loop ends.
                        currentResult = new SearchResult();

                        // The top-level id is the wishlist entry id, which the delete button
                        // sends; pktMaster.id below is the stone id used by the other actions.
                        // Missing ids become "-".
                        if (stoneJson.has("id")) {
                            currentResult.setSearchId(stoneJson.getString("id"));
                        } else {
                            currentResult.setSearchId("-");
                        }
                        if (stoneJson.has("offerDiscount") && !stoneJson.isNull("offerDiscount")) {
                            currentResult.setWishListOfferedDiscount(stoneJson.getDouble("offerDiscount"));
                        } else {
                            currentResult.setWishListOfferedDiscount(0);
                        }

                        if (stoneJson.has("difference") && !stoneJson.isNull("difference")) {
                            currentResult.setWishListDifference(stoneJson.getDouble("difference"));
                        } else {
                            currentResult.setWishListDifference(0);
                        }

                        if (stoneJson.has("userDiscount") && !stoneJson.isNull("userDiscount")) {
                            currentResult.setUserDiscount(stoneJson.getDouble("userDiscount"));
                        } else {
                            currentResult.setUserDiscount(0);
                        }

                        // This key has no isNull check: a JSON null makes getDouble throw, which
                        // ends parsing of the page through the catch at the bottom.
                        if (stoneJson.has("totalPriceNew")) {
                            currentResult.setTotalPriceNew(stoneJson.getDouble("totalPriceNew"));
                        } else {
                            currentResult.setTotalPriceNew(0);
                        }


                        if (stoneJson.has("userPerCaratePrice") && !stoneJson.isNull("userPerCaratePrice")) {
                            currentResult.setUserPerCaratePrice(stoneJson.getDouble("userPerCaratePrice"));
                        } else {
                            currentResult.setUserPerCaratePrice(0);
                        }

                        if (stoneJson.has("perCaratePriceNew") && !stoneJson.isNull("perCaratePriceNew")) {
                            currentResult.setPerCaratePriceNew(stoneJson.getDouble("perCaratePriceNew"));
                        } else {
                            currentResult.setPerCaratePriceNew(0);
                        }

                        if (stoneJson.has("discountNew") && !stoneJson.isNull("discountNew")) {
                            currentResult.setDiscountNew(stoneJson.getDouble("discountNew"));
                        } else {
                            currentResult.setDiscountNew(0);
                        }


                        if (stoneJson.has("isAvailableNoti") && !stoneJson.isNull("isAvailableNoti")) {
                            currentResult.setAvailableNoti(stoneJson.getBoolean("isAvailableNoti"));
                        } else {
                            currentResult.setAvailableNoti(false);
                        }

                        if (stoneJson.has("isPriceRevNoti") && !stoneJson.isNull("isPriceRevNoti")) {
                            currentResult.setPriceRevNoti(stoneJson.getBoolean("isPriceRevNoti"));
                        } else {
                            currentResult.setPriceRevNoti(false);
                        }

                        if (stoneJson.has("discountChangeNoti") && !stoneJson.isNull("discountChangeNoti")) {
                            currentResult.setDiscountChangeNoti(stoneJson.getDouble("discountChangeNoti"));
                        } else {
                            currentResult.setDiscountChangeNoti(0);
                        }

                        if (stoneJson.has("dispDisc") && !stoneJson.isNull("dispDisc")) {
                            currentResult.setDispDisc(stoneJson.getDouble("dispDisc"));
                        } else {
                            currentResult.setDispDisc(0);
                        }

                        // pktMaster is required; getJSONObject throws when it is absent or null,
                        // which also ends parsing of the page.
                        JSONObject itemObject = stoneJson.getJSONObject("pktMaster");
                        // Ids run 1, 2, 3 and on across all pages, since itemIdCounter is only
                        // reset by resetSummary and deleteItems.
                        int id = ++itemIdCounter;
                        currentResult.setId(id);


                        // An offerObj inside mapOfOtherDetails overrides the top-level
                        // userDiscount: its own userDiscount wins, otherwise a discount is derived
                        // from userPerCaratePrice against gRap, otherwise 0. Example:
                        // userPerCaratePrice 1800 and gRap 4000 give 1800 / 4000 × 100 = 45, so
                        // the discount is 55.00. Without offerObj, the top-level value stays.
                        if (itemObject.has("mapOfOtherDetails") && !itemObject.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetailsObject = itemObject.getJSONObject("mapOfOtherDetails");
                            if (otherDetailsObject.has("offerObj") && !otherDetailsObject.isNull("offerObj")) {
                                JSONObject mapObject = otherDetailsObject.getJSONObject("offerObj");
                                if (mapObject.has("userDiscount") && !mapObject.isNull("userDiscount")) {
                                    currentResult.setUserDiscount(mapObject.getDouble("userDiscount"));
                                } else if (mapObject.has("userPerCaratePrice") && !mapObject.isNull("userPerCaratePrice")) {
                                    double userPerCarat = mapObject.getDouble("userPerCaratePrice");
                                    double gRap = itemObject.getDouble("gRap");
                                    double difference = userPerCarat / gRap * 100;
                                    double discount = 100 - difference;
                                    String text = String.format("%.2f", discount);
                                    currentResult.setUserDiscount(Double.parseDouble(text));
                                } else {
                                    currentResult.setUserDiscount(0);
                                }
                            }
                            // isflourColor defaults to true when mapOfOtherDetails lacks the key;
                            // when mapOfOtherDetails itself is missing, the flag keeps whatever
                            // value SearchResult starts with.
                            if (otherDetailsObject.has("isflourColor") && !otherDetailsObject.isNull("isflourColor")) {
                                boolean isFlourColor = otherDetailsObject.getBoolean("isflourColor");
                                if (isFlourColor) {
                                    currentResult.setIsflourColor(true);
                                } else {
                                    currentResult.setIsflourColor(false);
                                }
                            } else {
                                currentResult.setIsflourColor(true);
                            }
                        }
                        if (itemObject.has("id")) {
                            currentResult.setPktMasterId(itemObject.getString("id"));
                        } else {
                            currentResult.setPktMasterId("-");
                        }


                        // Only the file name comes from the row; ApiUrls.shapeImageUrl supplies
                        // the rest of the address.
                        if (itemObject.has("shapeImage")) {
                            String imageUrl = ApiUrls.shapeImageUrl + itemObject.getString("shapeImage");
                            currentResult.setShapeImageUrl(imageUrl);
                        } else {
                            currentResult.setShapeImageUrl("");
                        }
                        if (itemObject.has("codeOfShape")) {
                            String shape = itemObject.getString("codeOfShape");
                            currentResult.setStoneName(shape);
                        } else {
                            currentResult.setStoneName("");
                        }
                        if (itemObject.has("stoneId")) {
                            currentResult.setStock(itemObject.getString("stoneId"));
                        } else {
                            currentResult.setStock("-");
                        }
                        if (itemObject.has("serialNo")) {
                            currentResult.setSerialNo(itemObject.getString("serialNo"));
                        } else {
                            currentResult.setSerialNo("-");
                        }
                        if (itemObject.has("codeOfColorForDisplay")) {
                            String color = itemObject.getString("codeOfColorForDisplay");
                            currentResult.setColor(color);
                        } else {
                            currentResult.setColor("-");
                        }

                        if (itemObject.has("country")) {
                            String country = itemObject.getString("country");
                            currentResult.setLocation(country);
                        } else {
                            currentResult.setLocation("-");
                        }

                        if (itemObject.has("flourColor")) {
                            String FlourColor = itemObject.getString("flourColor");
                            currentResult.setflourcolor(FlourColor);
                        } else {
                            currentResult.setflourcolor("-");
                        }

                        if (itemObject.has("codeOfClarity")) {
                            currentResult.setClarity(itemObject.getString("codeOfClarity"));
                        } else {
                            currentResult.setClarity("*");
                        }

                        if (itemObject.has("codeOfCut")) {
                            currentResult.setCut(itemObject.getString("codeOfCut"));
                        } else {
                            currentResult.setCut("*");
                        }

                        if (itemObject.has("codeOfPolish")) {
                            currentResult.setPolish(itemObject.getString("codeOfPolish"));
                        } else {
                            currentResult.setPolish("");
                        }
                        if (itemObject.has("codeOfSymmentry")) {
                            currentResult.setSymmetry(itemObject.getString("codeOfSymmentry"));
                        } else {
                            currentResult.setSymmetry("");
                        }

                        // Only the key's presence counts: any fColor value, even null, marks the
                        // stone as fancy colour.
                        if (itemObject.has("fColor")) {
                            currentResult.setFancyColor(true);
                        } else {
                            currentResult.setFancyColor(false);
                        }

                        // The inscription flag is true when the text is missing, null or empty,
                        // and false when text is present.
                        if (itemObject.has("inscription") && !itemObject.isNull("inscription")) {
                            String inscription = itemObject.getString("inscription");
                            if (inscription.isEmpty()) {
                                currentResult.setInscription(true);
                            } else {
                                currentResult.setInscription(false);
                            }
                        } else {
                            currentResult.setInscription(true);
                        }

                        // Numbers are kept as two-decimal strings from twoDecimalFormat, e.g. 4000
                        // becomes "4000.00"; toggleSelection parses rapRate, gRap, disc,
                        // totalPrice and carat back from these strings.
                        if (itemObject.has("gRapAsRapRate")) {
                            double gRap = itemObject.getDouble("gRapAsRapRate");
                            String formattedNumber = twoDecimalFormat.format(gRap);
                            currentResult.setRap(formattedNumber);
                        } else {
                            currentResult.setRap("0");
                        }

                        if (itemObject.has("gRap") && !itemObject.isNull("gRap")) {
                            double rap = itemObject.getDouble("gRap");
                            String formattedNumber = twoDecimalFormat.format(rap);
                            currentResult.setgRap(formattedNumber);
                        } else {
                            currentResult.setgRap("0.0");
                        }

                        if (itemObject.has("rapRate")) {
                            double rap = itemObject.getDouble("rapRate");
                            String formattedNumber = twoDecimalFormat.format(rap);
                            currentResult.setRapRate(formattedNumber);
                        } else {
                            currentResult.setRapRate("0");
                        }

                        if (itemObject.has("gRate")) {
                            double gRate = itemObject.getDouble("gRate");
                            String formattedNumber = twoDecimalFormat.format(gRate);
                            currentResult.setgRate(formattedNumber);
                        } else {
                            currentResult.setgRate("0");
                        }

                        if (itemObject.has("disc") && !itemObject.isNull("disc")) {
                            double disc = itemObject.getDouble("disc");
                            String formattedNumber = twoDecimalFormat.format(disc);
                            currentResult.setDisc(formattedNumber);
                        } else {
                            currentResult.setDisc("0");
                        }

                        if (itemObject.has("totalPrice")) {
                            double total = itemObject.getDouble("totalPrice");
                            String formattedNumber = twoDecimalFormat.format(total);
                            currentResult.setTotal(formattedNumber);
                        } else {
                            currentResult.setTotal("0");
                        }
                        // setCarat receives perCaratePrice through caratFormat, so 2000.50 is
                        // stored as "2000.5"; the stone weight goes to setWeight from carat below.
                        if (itemObject.has("perCaratePrice")) {
                            double carate = itemObject.getDouble("perCaratePrice");
                            String formattedNumber = caratFormat.format(carate);
                            currentResult.setCarat(formattedNumber);
                        } else {
                            currentResult.setCarat("0");
                        }

                        if (itemObject.has("carat")) {
                            double carat = itemObject.getDouble("carat");
                            String formattedNumber = twoDecimalFormat.format(carat);
                            currentResult.setWeight(formattedNumber);
                        } else {
                            currentResult.setWeight("0");
                        }


                        if (itemObject.has("Shape")) {
                            currentResult.setShapeName(itemObject.getString("Shape"));
                        } else {
                            currentResult.setShapeName("-");
                        }

                        // These three flags are fragment fields that each row overwrites; the
                        // add-to-cart and wishlist flags are also copied into the row, and the
                        // offered-discount flag is not.
                        if (itemObject.has("isAvailableInOfferedDiscount") && !itemObject.isNull("isAvailableInOfferedDiscount")) {
                            offeredDiscountAvailable = itemObject.getBoolean("isAvailableInOfferedDiscount");
                        }

                        if (itemObject.has("isAvailableInAddToCart") && !itemObject.isNull("isAvailableInAddToCart")) {
                            addToCartAvailable = itemObject.getBoolean("isAvailableInAddToCart");
                            currentResult.setAvailableInAddToCart(addToCartAvailable);
                        }
                        if (itemObject.has("isAvailableInWishList") && !itemObject.isNull("isAvailableInWishList")) {
                            wishListAvailable = itemObject.getBoolean("isAvailableInWishList");
                            currentResult.setAvailableInWishList(wishListAvailable);
                        }

                        if (itemObject.has("isInLab") && !itemObject.isNull("isInLab")) {
                            boolean isInLab = itemObject.getBoolean("isInLab");
                            currentResult.setInLab(isInLab);
                        }

                        if (itemObject.has("saveVideoUrl") && !itemObject.isNull("saveVideoUrl")) {
                            String saveVideoUrl = itemObject.getString("saveVideoUrl");
                            currentResult.setStoneVideo(saveVideoUrl);
                        } else {
                            currentResult.setStoneVideo("");
                        }

                        if (itemObject.has("alternateMp4Url") && !itemObject.isNull("alternateMp4Url")) {
                            String alternateMp4Url = itemObject.getString("alternateMp4Url");
                            currentResult.setAlternateMp4Url(alternateMp4Url);
                        } else {
                            currentResult.setAlternateMp4Url("");
                        }

                        if (itemObject.has("imageUrl") && !itemObject.isNull("imageUrl")) {
                            String saveImageUrl = itemObject.getString("imageUrl");
                            currentResult.setImageUrl(saveImageUrl);
                        } else {
                            currentResult.setImageUrl("");
                        }

                        if (itemObject.has("certificateUrl") && !itemObject.isNull("certificateUrl")) {
                            String saveCertificateUrl = itemObject.getString("certificateUrl");
                            currentResult.setCertificateUrl(saveCertificateUrl);
                        } else {
                            currentResult.setCertificateUrl("");
                        }
                        // Each flagged row sets its has…Stone flag and shows the badge bar and its
                        // badge. No step in this parse hides a badge, so badges turned on by
                        // earlier pages stay visible.
                        if (itemObject.has("isHold") && !itemObject.isNull("isHold")) {
                            boolean hold = itemObject.getBoolean("isHold");
                            if (hold) {
                                hasHoldStone = true;
                                topBadgeLayout.setVisibility(View.VISIBLE);
                                businessBadge.setVisibility(View.VISIBLE);
                            }
                            currentResult.setHold(hold);
                        }
                        if (itemObject.has("isEbid") && !itemObject.isNull("isEbid")) {
                            boolean ebid = itemObject.getBoolean("isEbid");
                            if (ebid) {
                                hasEbidStone = true;
                                topBadgeLayout.setVisibility(View.VISIBLE);
                                activeBidBadge.setVisibility(View.VISIBLE);
                            }
                            currentResult.setEbidActive(ebid);
                        }
                        // Twin status comes from twinNo being present or from twinNoSoftware above
                        // 0. The twinNoSoftware check runs second and its else-branch sets false,
                        // so a row with twinNo but no twinNoSoftware ends up not twin, while the
                        // twin badge has already been shown.
                        if (itemObject.has("twinNo") && !itemObject.isNull("twinNo")) {
                            boolean twin = true;
                            hasTwinStone = true;
                            currentResult.setTwin(twin);
                            topBadgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);

                        } else {
                            currentResult.setTwin(false);
                        }
                        if (itemObject.has("twinNoSoftware") && !itemObject.isNull("twinNoSoftware")) {
                            Integer TwinNo = itemObject.getInt("twinNoSoftware");

                            if (TwinNo > 0) {
                                boolean twin = true;
                                hasTwinStone = true;
                                currentResult.setTwin(twin);
                                topBadgeLayout.setVisibility(View.VISIBLE);
                                twinBadge.setVisibility(View.VISIBLE);
                            }

                        } else {
                            currentResult.setTwin(false);
                        }
                        if (itemObject.has("isNewArrival") && !itemObject.isNull("isNewArrival")) {
                            boolean arrival = itemObject.getBoolean("isNewArrival");
                            if (arrival) {
                                hasNewArrivalStone = true;
                                topBadgeLayout.setVisibility(View.VISIBLE);
                                arrivalBadge.setVisibility(View.VISIBLE);
                            }
                            currentResult.setNewArrival(arrival);
                        }
                        if (itemObject.has("isRevised") && !itemObject.isNull("isRevised")) {
                            boolean revised = itemObject.getBoolean("isRevised");
                            if (revised) {
                                hasRevisedStone = true;
                                topBadgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                            }
                            currentResult.setRevised(revised);
                        }
                        if (itemObject.has("isInViewing") && !itemObject.isNull("isInViewing")) {
                            boolean inViewing = itemObject.getBoolean("isInViewing");
                            if (inViewing) {
                                hasInViewStone = true;
                                topBadgeLayout.setVisibility(View.VISIBLE);
                                inViewBadge.setVisibility(View.GONE);
                            }
                            currentResult.setisInViewing(inViewing);
                        }

                        if (itemObject.has("isPhygitalActive") && !itemObject.isNull("isPhygitalActive")) {
                            boolean physical = itemObject.getBoolean("isPhygitalActive");
                            currentResult.setPhygitalActive(physical);
                        } else {
                            currentResult.setPhygitalActive(false);
                        }
                        if (itemObject.has("lab") && !itemObject.isNull("lab")) {
                            String lab = itemObject.getString("lab");
                            currentResult.setLab(lab);
                        } else {
                            currentResult.setLab("-");
                        }

                        if (itemObject.has("certNo") && !itemObject.isNull("certNo")) {
                            String report = itemObject.getString("certNo");
                            currentResult.setReport(report);
                        } else {
                            currentResult.setReport("-");
                        }

                        if (itemObject.has("codeOfFluorescence")) {
                            currentResult.setFlorescence(itemObject.getString("codeOfFluorescence"));
                        } else {
                            currentResult.setFlorescence("*");
                        }
                        // The measurement is length-width*height, each part formatted with
                        // decimalFormat, e.g. 6.50, 6.48 and 4.00 give "6.5-6.48*4". Missing parts
                        // leave empty gaps, so a row with no dimensions gives "-*".
                        String length, width, height;

                        if (itemObject.has("length") && !itemObject.isNull("length")) {
                            double dLength = itemObject.getDouble("length");
                            length = decimalFormat.format(dLength);
                        } else {
                            length = "";
                        }

                        if (itemObject.has("width") && !itemObject.isNull("width")) {
                            double dWidth = itemObject.getDouble("width");
                            width = decimalFormat.format(dWidth);
                        } else {
                            width = "";
                        }

                        if (itemObject.has("height") && !itemObject.isNull("height")) {
                            double dHeight = itemObject.getDouble("height");
                            height = decimalFormat.format(dHeight);
                        } else {
                            height = "";
                        }

                        currentResult.setMeasurement(length + "-" + width + "*" + height);

                        if (itemObject.has("tablePercentage") && !itemObject.isNull("tablePercentage")) {
                            double tablePer = itemObject.getDouble("tablePercentage");
                            currentResult.setTablePercentage(decimalFormat.format(tablePer));
                        } else {
                            currentResult.setTablePercentage("");
                        }
                        if (itemObject.has("totDepth") && !itemObject.isNull("totDepth")) {
                            double depth = itemObject.getDouble("totDepth");
                            currentResult.setTotDepth(decimalFormat.format(depth));
                        } else {
                            currentResult.setTotDepth("");
                        }

                        if (itemObject.has("ratio") && !itemObject.isNull("ratio")) {
                            double ratio = itemObject.getDouble("ratio");
                            currentResult.setRatio(decimalFormat.format(ratio));
                        } else {
                            currentResult.setRatio("");
                        }
                        // hasViewRequest is only set when the key is present; the flag decides
                        // whether toggleSelection and recalcWithDiscount take the extra 0.50
                        // percent off.
                        if (itemObject.has("hasViewRequest") && !itemObject.isNull("hasViewRequest")) {
                            boolean viewRequest = itemObject.getBoolean("hasViewRequest");
                            currentResult.setHasViewRequest(viewRequest);
                        }

                        if (itemObject.has("isInOffer") && !itemObject.isNull("isInOffer")) {
                            boolean offer = itemObject.getBoolean("isInOffer");
                            currentResult.setInOffer(offer);
                        } else {
                            currentResult.setInOffer(false);
                        }
                        searchResults.add(currentResult);
                    }
                    // One notify per page, after all rows are appended, since the adapter and the
                    // fragment share searchResults.
                    adapter.notifyDataSetChanged();
                } else {
                    if (searchResults.size() <= 0) {
                        shimmerLayout.stopShimmer();
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.GONE);
                        noFoundText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A non-200 status shows the server message and leaves the list and counts
                // untouched.
                DialogHelper.showToast(requireActivity(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogHelper.showToast(requireActivity(), "Json Error" + e.getMessage());
        }
    }

    /**
     * Posts a tracking entry with the user id and a free-text description. Replies and errors are
     * ignored, so the caller carries on at once.
     */
    private void logStoneAction(String otherData) {

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("otherData", otherData);
            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveUserTrackingUrl, params, false, new ResponseCallback() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onSuccess(String result) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds netTotal from the snapshots under a new term discount, then refreshes the WVD
     * estimate. Example: one snapshot with total "3000", no view request and discount 2 gives 3000
     * × 0.98 × 0.995 = 2925.3. discountedTotal, totalPrice and the other sums do not depend on the
     * term and are left as they are.
     */
    private void recalcWithDiscount(double discount) {
        netTotal = 0;
        for (int i = 0; i < wishListItems.size(); i++) {
            double percent = wishListItems.get(i).isHasViewRequest() ? 0 : 0.50;
            // Double.valueOf parses the snapshot's total string; a non-numeric total throws out of
            // this method.
            double totalSum = Double.valueOf(wishListItems.get(i).getTotal()) * ((100 - discount) / 100.0)
                    * ((100 - percent) / 100.0);
            netTotal += totalSum;
        }
        if (netTotal > 0) {
            loadWvdDetails(netTotal);
        } else {
            feeAmount.setText("$0");
            feePercent.setText("0%");
            wvdPercent = 0;
        }
    }

    /**
     * Requests page pageIndex with pageSize rows, sends filterParams with userId added as the
     * body, and hands the parsed reply to handleListResponse. The shimmer started here is stopped
     * only in handleListResponse, when rows arrive or nothing at all is found.
     */
    private void loadPage() {
        try {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            // ApiUrls.getAllWishlistByFilterUrl is a format pattern that takes the page index
            // first and then the page size.
            String url = String.format(ApiUrls.getAllWishlistByFilterUrl, pageIndex, pageSize);
            filterParams.put("userId", userId);
            JsonApi.postJsonChecked(requireActivity(), url, filterParams, true, new ResponseCallback() {
                @Override
                public void onError(String error) {
                    DialogHelper.showToast(requireActivity(), error);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        handleListResponse(jsonObject);
                    } catch (Exception e) {
                        DialogHelper.showToast(requireActivity(), e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up every view and sets the shared context, session and user id. The other setup
     * methods and the click listeners rely on these fields, so this must run first in
     * onCreateView. userId is the uId entry of the session's user details and is used in URLs and
     * request bodies.
     */
    private void bindViews(View v) {
        appContext = requireActivity();
        session = new SessionManager(appContext);
        userId = session.getUserDetails().get("uId");
        cartButton = v.findViewById(R.id.iv_cart);
        addButton = v.findViewById(R.id.iv_add);

        deleteButton = v.findViewById(R.id.iv_imgDelete);
        viewRequestButton = v.findViewById(R.id.iv_imgViewRequest);
        alvoRioButton = v.findViewById(R.id.iv_imgAlvoRio);
        qcButton = v.findViewById(R.id.imgqc);

        moreButton = v.findViewById(R.id.iv_More);
        wvdBreakoutButton = v.findViewById(R.id.iv_WvdBrekOut);
        bottomLayout = v.findViewById(R.id.bottomUp2);
        totalNewLayout = v.findViewById(R.id.li_display_totalNew);
        feePercentTitle = v.findViewById(R.id.tv_CommonTitleFPer);
        feePercent = v.findViewById(R.id.tv_CommonFPer);
        feeAmountTitle = v.findViewById(R.id.tv_CommonTitleFAmount);
        feeAmount = v.findViewById(R.id.tv_CommonFAmount);
        editTermButton = v.findViewById(R.id.iv_EditTerm);
        lockTermButton = v.findViewById(R.id.iv_lockTerm);
        selectedTermView = v.findViewById(R.id.tv_SelectedTermView);

        titleNo = v.findViewById(R.id.tv_TitleNo);
        countText = v.findViewById(R.id.tv_No);
        titleTotalCarat = v.findViewById(R.id.tv_TitleTotalCarat);
        totalCarat = v.findViewById(R.id.tv_TotalCarat);
        discountTitle = v.findViewById(R.id.tv_TitleTotalDiscount);
        totalDiscount = v.findViewById(R.id.tv_TotalDiscount);
        oldTotalDiscount = v.findViewById(R.id.tv_OldTotalDiscount);

        titleRapRate = v.findViewById(R.id.tv_TitleTotalRapRate);
        totalRapRate = v.findViewById(R.id.tv_TotalRapRate);

        titlePricePerCarat = v.findViewById(R.id.tv_TitlePricePerCarat);
        pricePerCarat = v.findViewById(R.id.tv_PricePerCarat);
        oldPricePerCarat = v.findViewById(R.id.tv_OldPricePerCarat);

        titleTotalAll = v.findViewById(R.id.tv_TitleTotalAll);
        totalAll = v.findViewById(R.id.tv_TotalAll);
        totalLayout = v.findViewById(R.id.li_disply_total);
        numberLayout = v.findViewById(R.id.li_linearNumberLayout);
        noFoundText = v.findViewById(R.id.tv_NoFound);
        recyclerView = v.findViewById(R.id.rv_wishlist);
        shimmerLayout = v.findViewById(R.id.shimmerSavedSearchLayout);
        centerLayout = v.findViewById(R.id.fl_centerLayout);
        businessBadge = v.findViewById(R.id.tv_Business);
        inViewBadge = v.findViewById(R.id.txtisInView);
        twinBadge = v.findViewById(R.id.tv_Twin);
        arrivalBadge = v.findViewById(R.id.tv_Arrival);
        revisedBadge = v.findViewById(R.id.tv_Revised);
        activeBidBadge = v.findViewById(R.id.tv_ActiveBid);
        frameLayout = v.findViewById(R.id.rl_frame);
        topBadgeLayout = v.findViewById(R.id.rl_topLinearLayout);
        topLayout = v.findViewById(R.id.li_topRel);
        selectAllCheck = v.findViewById(R.id.all_stone_check);

        // First select-all listener. Checking it marks every row except bid-active ones as
        // selected, and unchecking clears all. toggleSelection later replaces it with a listener
        // that does not skip bid-active rows.
        selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    for (int j = 0; j < searchResults.size(); j++) {
                        // Bid-active stones stay unticked on select-all, both in the row flag and
                        // in the totals pass below.
                        if (searchResults.get(j).isEbidActive()) {
                            searchResults.get(j).setSelected(false);
                        } else {
                            searchResults.get(j).setSelected(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int j = 0; j < searchResults.size(); j++) {
                        searchResults.get(j).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                // After the flags are set, each row (except bid-active rows on select) is passed
                // through toggleSelection so the totals and wishlist snapshot follow the new state.
                for (int i = 0; i < searchResults.size(); i++) {
                    if (isChecked && searchResults.get(i).isEbidActive()) {
                        continue;
                    }
                    toggleSelection(i, isChecked);
                }
            }
        });
        // The Handler is created on the thread running onCreateView, the main thread, and loadMore
        // posts its page requests through it.
        handler = new Handler();
    }


    /**
     * Wires every button of the summary bar, the more menu and the six filter badges. Most actions
     * read wishListItems, check for a network and a non-empty selection first, and build a JSON
     * body with userId and a listOfJsonObject array of ids.
     */
    private void setupClickListeners() {
        selectedTermView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selected term the tap does nothing; otherwise a popup above the tapped
                // view shows the term's sale type.
                if (selectedTerm != null) {
                    String term = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                    termPopup = new PopupDialog.Builder(appContext)
                            .anchorView(view)
                            .text(term)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    termPopup.show();
                }
            }
        });
        editTermButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBidTermPicker();
            }
        });

        // Discount breakout popup: average rap, average discount, gRap-adjusted discount, term
        // benefit, WVD percent and final percent, all taken from the fields that toggleSelection
        // and the WVD reply keep.
        discountTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double bDis = 0;
                if (selectedTerm != null) {
                    if (selectedTerm.getSaleTYPEVALUE() != null) {
                        bDis = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
                    }
                }
                // Rounded to two decimals, so the gross matches the two decimals
                // shown.
                double gross = Math.round(discountedTotal * 100) / 100.0;
                // gDisPer is the share of totalGRap removed by the discounts. Example: totalGRap
                // 6000 and gross 2985 give (6000 − 2985) / 6000 × 100 = 50.25. With nothing ticked
                // both are 0, so 0/0 is NaN and the line shows 0.00.
                double gDisPer = ((totalGRap - gross) / totalGRap) * 100;
                if (Double.isNaN(gDisPer)) {
                    gDisPer = 0;
                }

                String main = appContext.getResources().getString(R.string.discountBreakout) + "\n";
                // These averages are formatted by String.format in the device locale, not by
                // twoDecimalFormat.
                String avgRap = "\n" + appContext.getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", averageRapRate);
                String avgDis = "\n" + appContext.getResources().getString(R.string.discTitle) + "" + String.format("%.2f", averageDiscount) + "%";
                String gDis = "\n" + appContext.getResources().getString(R.string.blindAdjusted) + "" + String.format("%.2f", gDisPer) + "%";

                String term = "\n" + appContext.getResources().getString(R.string.termsBenifit) + "" + String.format("%.2f", bDis) + "%";
                // wvdPercent is concatenated unformatted, so it shows as many digits as the double
                // prints.
                String wvd = "\n" + appContext.getResources().getString(R.string.wvdTitle) + "" + wvdPercent + "%";
                String fPer = "\n" + appContext.getResources().getString(R.string.fPerTitle) + "" + String.format("%.2f", finalDiscountPercent) + "%";
                String disc = main + avgRap + avgDis + gDis + term + wvd + fPer;

                discountPopup = new PopupDialog.Builder(appContext)
                        .anchorView(discountTitle)
                        .text(disc)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                discountPopup.show();
            }
        });
        // WVD breakout popup. When netTotal is 0, every estimate field is zeroed first, so the
        // popup cannot show an estimate left over from an earlier selection.
        wvdBreakoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (netTotal == 0) {
                    wvdPercent = 0;
                    wvdSlabPercent = 0;
                    wvdAmountTotal = 0;
                    remainingAmount = 0;
                    remainingPercent = 0;
                    totalConfirmAmount = 0;
                }
                // Eligible WVD is netTotal times the slab percent, and the additional WVD is the
                // gap between the server's WVD_AMOUNT and it. Example: slab 3, netTotal 2925.3 and
                // WVD_AMOUNT 100 give eligible 87.76 and additional 12.24; the total WVD line
                // prints WVD_AMOUNT unformatted.
                double per = wvdSlabPercent / 100.0;
                double conAmount = netTotal * per;
                double remAmount = wvdAmountTotal - Math.abs(conAmount);
                String main = appContext.getResources().getString(R.string.wvdBreakOut) + "\n";
                String totalConform = "\n" + appContext.getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", totalConfirmAmount);
                String wvdSlab = "\n" + appContext.getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", wvdSlabPercent) + "%";
                String eWvd = "\n" + appContext.getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", conAmount);
                String aWvd = "\n" + appContext.getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(remAmount));
                String totalWvd = "\n" + appContext.getResources().getString(R.string.totalWvd) + " $" + wvdAmountTotal;
                String wvd = "\n" + appContext.getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", wvdPercent) + "%";
                String wvdMessage = main + totalConform + wvdSlab + eWvd + aWvd + totalWvd + wvd;
                wvdPopup = new PopupDialog.Builder(appContext)
                        .anchorView(wvdBreakoutButton)
                        .text(wvdMessage)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                wvdPopup.show();
            }
        });


        // Add-to-cart sends the pktMasterId of every ticked stone, with from set to wishlist. If
        // any ticked stone is in the lab, showLabAlert asks first and then proceeds to the same
        // confirm step.
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (wishListItems.size() > 0) {
                        JSONObject requestBody = new JSONObject();
                        try {
                            requestBody.put("userId", userId);
                            requestBody.put("from", "wishlist");
                            JSONArray mainArray = new JSONArray();
                            boolean isInLab = false;
                            for (int i = 0; i < wishListItems.size(); i++) {
                                if (wishListItems.get(i).isInLab()) {
                                    isInLab = true;
                                }
                                JSONObject orderArray = new JSONObject();
                                orderArray.put("pktMasterId", wishListItems.get(i).getPktMasterId());
                                mainArray.put(orderArray);
                            }
                            if (mainArray.length() > 0) {
                                requestBody.put("listOfJsonObject", mainArray);
                            }
                            if (isInLab) {
                                showLabAlert("addToCart", requestBody, new ArrayList<>());
                            } else {
                                DialogHelper.showAddCartConfirm(requireActivity(), requestBody);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                    }
                } else {
                    DialogHelper.showToast(requireActivity(), getString(R.string.connection_off));
                }
            }
        });


        // Offer path: with no in-lab stone it replaces the content frame with
        // OfferDiscountFragment2, passing the wishListItems list itself and totalCount, and adds
        // it to the back stack so Back returns here. With an in-lab stone, showLabAlert asks
        // first; its offerSend branch builds the same transaction.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (wishListItems.size() > 0) {
                        boolean isInLab = false;
                        for (int i = 0; i < wishListItems.size(); i++) {
                            if (wishListItems.get(i).isInLab()) {
                                isInLab = true;
                                break;
                            }
                        }
                        if (isInLab) {
                            JSONObject requestBody = new JSONObject();
                            showLabAlert("offerSend", requestBody, new ArrayList<>());
                        } else {
                            String backStateName = OfferDiscountFragment2.class.getName();
                            FragmentTransaction manager = getParentFragmentManager().beginTransaction();
                            manager.replace(R.id.content_frame, new OfferDiscountFragment2(false,
                                    wishListItems,
                                    totalCount, false, BidType2.wishList));
                            manager.addToBackStack(backStateName);
                            manager.commit();
                            ((MainActivity) appContext).setBackArrowMode(true);
                        }
                    } else {
                        DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                    }
                } else {
                    DialogHelper.showToast(requireActivity(), appContext.getString(R.string.connection_off));
                }
            }
        });


        // Delete sends the wishlist entry ids (searchId, the top-level row id) rather than stone
        // ids, and asks for confirmation through confirmDelete before deleteItems posts them.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (wishListItems.size() > 0) {
                        if (wishListItems.size() > 0) {
                            JSONObject requestBody = new JSONObject();

                            try {
                                requestBody.put("userId", userId);
                                JSONArray mainArray = new JSONArray();
                                for (int i = 0; i < wishListItems.size(); i++) {
                                    JSONObject orderArray = new JSONObject();
                                    orderArray.put("id", wishListItems.get(i).getSearchId());
                                    mainArray.put(orderArray);
                                }
                                if (mainArray.length() > 0) {
                                    requestBody.put("listOfJsonObject", mainArray);
                                }
                                confirmDelete(requestBody);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            }
        });


        // View request: a selection with any in-lab stone only gets an information dialog and no
        // request; otherwise showDeliveryDialog fetches the delivery options and opens the time
        // picker with this body.
        viewRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    if (wishListItems.size() > 0) {
                        JSONObject requestBody = new JSONObject();
                        try {
                            requestBody.put("userId", userId);
                            JSONArray jsonArray = new JSONArray();
                            boolean isInLab = false;

                            for (int i = 0; i < wishListItems.size(); i++) {
                                if (wishListItems.get(i).isInLab()) {
                                    isInLab = true;
                                }
                                JSONObject orderArray = new JSONObject();
                                orderArray.put("pktMasterId", wishListItems.get(i).getPktMasterId());
                                jsonArray.put(orderArray);
                            }
                            if (jsonArray.length() > 0) {
                                requestBody.put("listOfJsonObject", jsonArray);
                            }
                            if (isInLab) {
                                showViewRequestLabAlert(requestBody);
                            } else {
                                showDeliveryDialog(requestBody);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                    }
                } else {
                    DialogHelper.showToast(requireActivity(), getString(R.string.connection_off));
                }
            }
        });


        // Resets the two alvoRio counters and passes the snapshot list to
        // DialogHelper.checkHoldLimit; unlike the other buttons, this path does not check for an
        // empty selection itself.
        alvoRioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    alvoRioTotal = 0;
                    alvoRioSelected = 0;
                    DialogHelper.checkHoldLimit(requireActivity(), userId, wishListItems);
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            }
        });

        // QC check logs the ticked serial numbers through logStoneAction before the confirm
        // dialog, so the tracking entry is sent even if the user then cancels. No network check
        // runs on this path.
        qcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (wishListItems.size() > 0) {
                    JSONObject requestBody = new JSONObject();

                    try {
                        requestBody.put("userId", userId);
                        JSONArray mainArray = new JSONArray();
                        JSONArray serialNoArray = new JSONArray();
                        for (int i = 0; i < wishListItems.size(); i++) {
                            JSONObject orderArray = new JSONObject();
                            orderArray.put("pktMasterId", wishListItems.get(i).getPktMasterId());
                            serialNoArray.put(wishListItems.get(i).getSerialNo());
                            mainArray.put(orderArray);
                        }
                        // JSONArray's toString gives its JSON text, e.g. ["A1","B2"], inside the
                        // logged sentence.
                        logStoneAction("StoneID :" + serialNoArray + "  Added in QC check");
                        if (mainArray.length() > 0) {
                            requestBody.put("listOfJsonObject", mainArray);
                            DialogHelper.confirmQualityCheck(requireActivity(), requestBody);
                        } else {
                            DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                }
            }
        });

        // More menu: the Excel export sends the stone ids as a plain string array under
        // listOfStrings through DialogHelper.postWithJsonErrorToast, and the media download is
        // limited to five ticked stones.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(appContext, moreButton);
                popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_excel) {

                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                if (wishListItems.size() > 0) {
                                    JSONObject requestBody = new JSONObject();
                                    try {
                                        requestBody.put("userId", userId);
                                        JSONArray mainArray = new JSONArray();
                                        for (int i = 0; i < wishListItems.size(); i++) {
                                            mainArray.put(wishListItems.get(i).getPktMasterId());
                                        }
                                        if (mainArray.length() > 0) {
                                            requestBody.put("listOfStrings", mainArray);
                                        }
                                        DialogHelper.postWithJsonErrorToast(requireActivity(), requestBody);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        } else if (itemId == R.id.action_vid_download) {
                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                if (wishListItems.size() > 0) {
                                    // Five ticked stones is the limit for one media download; six
                                    // or more only get the maxsizeVideo message.
                                    if (wishListItems.size() <= 5) {
                                        // From Android M on, storage permissions are checked
                                        // first. When they are missing, the request is started and
                                        // the menu returns without showing the dialog, so the user
                                        // has to pick the item again after granting.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                            PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(requireActivity());
                                            if (!permissionHelper.hasAllPermissions()) {
                                                permissionHelper.setActivity(requireActivity());
                                                permissionHelper.checkAndRequestPermissions();
                                                return false;
                                            }
                                        }
                                        showDownloadDialog();
                                    } else {
                                        DialogHelper.showToast(requireActivity(), appContext.getString(R.string.maxsizeVideo));
                                    }
                                } else {
                                    DialogHelper.showToast(requireActivity(), appContext.getString(R.string.select_one_stone));
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        } else {
                            return false;
                        }
                    }
                });
                popup.show();
            }
        });

        // Badge filters: each badge listener clears the other five flags and toggles its own.
        // Turning one on puts its key into filterParams, removes the other keys and reloads from
        // page 0; turning it off removes every filter key, reloads and builds a new adapter. This
        // badge sends isAvailableOnly with the value false.
        businessBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newArrivalFilter = false;
                revisedFilter = false;
                twinFilter = false;
                regularFilter = false;
                inViewFilter = false;
                if (!availableFilter) {
                    availableFilter = true;
                    searchResults.clear();
                    // Clearing the recycled view pool and setting a new layout manager drops row
                    // views bound to the old data before the list is refilled.
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isAvailableOnly", false);
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageIndex = 0;
                    resetSummary();
                } else {
                    availableFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageIndex = 0;
                    // resetSummary has already sent the page-0 request; setupAdapter then attaches
                    // a new adapter over the same searchResults list, so the reply still lands in
                    // the list on screen.
                    resetSummary();
                    setupAdapter();
                }
            }
        });

        inViewBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The in-view filter hides alvoRioButton while it is on and shows it again only
                // when this badge turns it off; turning on another badge does not bring it back.
                alvoRioButton.setVisibility(View.GONE);
                newArrivalFilter = false;
                revisedFilter = false;
                twinFilter = false;
                regularFilter = false;
                availableFilter = false;
                if (!inViewFilter) {
                    inViewFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isInViewFilter", true);
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRevisedPriceFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageIndex = 0;
                    resetSummary();
                } else {
                    inViewFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    alvoRioButton.setVisibility(View.VISIBLE);
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageIndex = 0;
                    resetSummary();
                    setupAdapter();
                }
            }
        });

        // The twin filter sends isTwinStoneFilter true and follows the same on/off pattern as the
        // other badges.
        twinBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newArrivalFilter = false;
                revisedFilter = false;
                regularFilter = false;
                availableFilter = false;
                inViewFilter = false;
                if (!twinFilter) {
                    twinFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isAvailableOnly");
                        filterParams.put("isTwinStoneFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageIndex = 0;
                    resetSummary();
                } else {
                    twinFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageIndex = 0;
                    resetSummary();
                    setupAdapter();
                }
            }
        });

        // The new-arrival filter sends isNewArrivalFilter true and follows the same on/off
        // pattern.
        arrivalBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revisedFilter = false;
                availableFilter = false;
                twinFilter = false;
                regularFilter = false;
                inViewFilter = false;
                if (!newArrivalFilter) {
                    newArrivalFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isNewArrivalFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageIndex = 0;
                    resetSummary();
                } else {
                    newArrivalFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageIndex = 0;
                    resetSummary();
                    setupAdapter();
                }
            }
        });

        // The revised-price filter sends isRevisedPriceFilter true and follows the same on/off
        // pattern.
        revisedBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newArrivalFilter = false;
                regularFilter = false;
                availableFilter = false;
                twinFilter = false;
                inViewFilter = false;
                if (!revisedFilter) {
                    revisedFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.put("isRevisedPriceFilter", true);
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageIndex = 0;
                    resetSummary();
                } else {
                    revisedFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageIndex = 0;
                    resetSummary();
                    setupAdapter();
                }
            }
        });

        // This badge toggles regularFilter and sends isRegularStone with the value false.
        activeBidBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newArrivalFilter = false;
                availableFilter = false;
                twinFilter = false;
                revisedFilter = false;
                inViewFilter = false;
                if (!regularFilter) {
                    regularFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    try {
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.put("isRegularStone", false);
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageIndex = 0;
                    resetSummary();
                } else {
                    regularFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    pageIndex = 0;
                    resetSummary();
                    setupAdapter();
                }
            }
        });
    }


    /**
     * Redraws the summary when the view is created. With no rows held, it starts the first page
     * load; with rows already held by this instance, as when the view is built again for the same
     * fragment, it shows the saved badges and totals without a new request.
     */
    private void refreshSummary() {
        if (searchResults.size() == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            refreshCountTitle();
            searchResults.clear();
            loadPage();
        } else {
            if (hasHoldStone) {
                topBadgeLayout.setVisibility(View.VISIBLE);
                businessBadge.setVisibility(View.VISIBLE);
            }
            if (hasTwinStone) {
                topBadgeLayout.setVisibility(View.VISIBLE);
                twinBadge.setVisibility(View.VISIBLE);
            }
            if (hasEbidStone) {
                topBadgeLayout.setVisibility(View.VISIBLE);
                activeBidBadge.setVisibility(View.VISIBLE);
            }
            if (hasNewArrivalStone) {
                topBadgeLayout.setVisibility(View.VISIBLE);
                arrivalBadge.setVisibility(View.VISIBLE);
            }
            if (hasRevisedStone) {
                topBadgeLayout.setVisibility(View.VISIBLE);
                revisedBadge.setVisibility(View.VISIBLE);
            }
            if (hasInViewStone) {
                topBadgeLayout.setVisibility(View.VISIBLE);
                inViewBadge.setVisibility(View.GONE);
            }
            refreshCountTitle();
            bottomLayout.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(selectedCount));
            if (Double.isNaN(totalCarats)) {
                totalCarat.setText("0");
            } else
                totalCarat.setText(twoDecimalFormat.format(Math.abs(totalCarats)));
            if (Double.isNaN(averageDiscount)) {
                totalDiscount.setText("0");
            } else
                totalDiscount.setText(twoDecimalFormat.format(averageDiscount));
            if (Double.isNaN(averageRapRate)) {
                totalRapRate.setText("0");
            } else
                totalRapRate.setText(twoDecimalFormat.format(averageRapRate));
            if (Double.isNaN(netPricePerCarat)) {
                pricePerCarat.setText("0");
            } else
                pricePerCarat.setText(twoDecimalFormat.format(Math.abs(netPricePerCarat)));
            if (Double.isNaN(totalPrice)) {
                totalAll.setText("0");
            } else
                totalAll.setText(twoDecimalFormat.format(Math.abs(totalPrice)));
            // finalTotal and finalDiscountPercent are shown from memory rather than fetched again;
            // a newer WVD estimate only arrives after the next toggle or term change.
            if (Double.isNaN(finalTotal)) {
                feeAmount.setText("$0");
            } else
                feeAmount.setText("$" + String.format("%.2f", finalTotal));
            if (Double.isNaN(finalDiscountPercent)) {
                feePercent.setText("0%");
            } else
                feePercent.setText(String.format("%.2f", finalDiscountPercent) + "%");
        }
    }

    /**
     * Builds a new adapter over searchResults, so the adapter and the fragment share one list.
     * Each call replaces the previous scroll listener on the RecyclerView.
     */
    private void setupAdapter() {

        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        adapter = new WishListAdapter(appContext, mainActivity, SearchType.WishListStone);
        adapter.setFooterVisible(true);
        adapter.setItems(searchResults);
        recyclerView.setAdapter(adapter);
        // Removing the old listener keeps one pagination listener on the RecyclerView; otherwise
        // each call would add another loadMore trigger.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new PaginationListener() {
            @Override
            public void onLoadMore() {
                // loadMore decides whether another page is due; the shimmer is hidden because
                // later pages use the adapter's footer instead.
                loadMore();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }

            @Override
            public void onScrollStarted() {

            }

            @Override
            public void onScrollStopped() {

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Asks for confirmation before deleting. The dialog cannot be dismissed by Back or by tapping
     * outside, so only its two buttons close it. Fonts are applied to the buttons after show,
     * because AlertDialog.getButton returns null until the dialog is created.
     */
    private void confirmDelete(JSONObject jsonArray) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteItems(jsonArray);
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //  Action for 'NO' Button
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    private void deleteItems(JSONObject jsonObject) {
        // Posts the id list built by the delete button. Replacing wishListItems with a new list
        // object on success means a list handed earlier to OfferDiscountFragment2 keeps its old
        // contents. An error or a non-200 status only shows a toast, and nothing local is removed.
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteMultipleWishlistUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    // After a delete, the selection snapshot is replaced with an empty list and
                    // the list is reloaded from page 0. The running sums are reset here too.
                    if (status == 200) {
                        ToastUtils.showToast(appContext, message);
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                        pageIndex = 0;
                        itemIdCounter = 0;
                        searchResults.clear();
                        wishListItems = new ArrayList<>();
                        selectedResults.clear();
                        clearRunningSums();
                        countText.setText("0");
                        totalCarat.setText("0");
                        totalDiscount.setText("0");
                        totalRapRate.setText("0");
                        pricePerCarat.setText("0");
                        totalAll.setText("0");
                        feeAmount.setText("$" + decimalFormat.format(Math.abs(0)));
                        feePercent.setText(decimalFormat.format(Math.abs(0)) + "%");
                        adapter.pendingNames.clear();
                        adapter.selectedNames.clear();
                        totalCount = 0;
                        UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.wishList) + "(" + totalCount + ")");
                        loadPage();
                    } else {
                        ToastUtils.showToast(appContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches all terms, keeps those flagged for the bid screen in bidTerms and their names in
     * termNames, then removes duplicate names while keeping first-seen order. Example: names A, B,
     * A become A, B, while bidTerms keeps all three entries so showTermDaysPicker can list each
     * day option under a name. Both lists are cleared before the request, so they stay empty if it
     * fails.
     */
    private void loadBidTerms() {
        bidTerms.clear();
        termNames.clear();
        String url = ApiUrls.getTermsUrl;
        JsonApi.getJson(requireActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                Logger.log("TAG", "getTermsBid onError: " + error);
                DialogHelper.showToast(requireActivity(), error);
            }

            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse<BidTermsData> response = new Gson().fromJson(result, type);
                if (response.getData() != null && response.getData().size() > 0) {
                    for (int i = 0; i < response.getData().size(); i++) {
                        if (response.getData().get(i).getWebIsBidScr()) {
                            bidTerms.add(response.getData().get(i));
                            termNames.add(response.getData().get(i).getWebTYPENAME());
                        }
                    }
                    Set<String> uniqueNames = new LinkedHashSet<>(termNames);
                    // Put the names back without duplicates, keeping their order
                    termNames.clear();
                    termNames.addAll(uniqueNames);
                }
            }
        });
    }


    /**
     * Fetches the same-day, next-day and upcoming labels plus the view-request text, then opens
     * TimeSelectionDialog with the prepared body. Missing labels stay empty strings.
     * viewRequestText is a field, so a reply without viewReq reuses the text from an earlier call.
     * Network errors are ignored.
     */
    private void showDeliveryDialog(JSONObject jsonObject) {

        JSONObject params = new JSONObject();
        JsonApi.getJson(requireActivity(), ApiUrls.getSameDayNextDayUrl, params, true, new ResponseCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    int status = responseJson.getInt("status");
                    if (status == 200) {
                        JSONObject data = responseJson.getJSONObject("data");
                        String sameDay = "", nextDay = "", upcoming = "";
                        if (data.has("sameDay") && !data.isNull("sameDay")) {
                            sameDay = data.getString("sameDay");
                        }
                        if (data.has("nextDay") && !data.isNull("nextDay")) {
                            nextDay = data.getString("nextDay");
                        }

                        if (data.has("upcoming") && !data.isNull("upcoming")) {
                            upcoming = data.getString("upcoming");
                        }

                        if (data.has("viewReq") && !data.isNull("viewReq")) {
                            viewRequestText = data.getString("viewReq");
                        }
                        TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, jsonObject, viewRequestText, "");
                        timeSelectionDialog.show(((AppCompatActivity) appContext).getSupportFragmentManager(), timeSelectionDialog.getTag());
                    } else {
                        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Asks the server for the WVD estimate on totalAll, which is netTotal. On status 200 with
     * data, it stores each value present and applies DEDUCT_WVD_PER through updateFinalAmount. The
     * six fields are zeroed before the request, so until the reply arrives, or if it fails, the
     * popups read zeros instead of the previous estimate.
     */
    private void loadWvdDetails(double totalAll) {
        wvdPercent = 0;
        wvdSlabPercent = 0;
        wvdAmountTotal = 0;
        remainingAmount = 0;
        remainingPercent = 0;
        totalConfirmAmount = 0;
        // ApiUrls.getEstimationWvdUrl is a format pattern filled with the user id and then the
        // total.
        String url = String.format(ApiUrls.getEstimationWvdUrl, userId, totalAll);
        JsonApi.getJson(requireActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");

                    if (status == 200) {
                        // Without a data object nothing is applied: wvdPercent stays 0, and the
                        // fee fields keep their last text.
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("WVD_PER") && !data.isNull("WVD_PER")) {
                                wvdSlabPercent = data.getDouble("WVD_PER");
                            }

                            if (data.has("WVD_AMOUNT") && !data.isNull("WVD_AMOUNT")) {
                                wvdAmountTotal = data.getDouble("WVD_AMOUNT");
                            }

                            if (data.has("REMAINING_AMT") && !data.isNull("REMAINING_AMT")) {
                                remainingAmount = data.getDouble("REMAINING_AMT");
                            }

                            if (data.has("REMAINING_PER") && !data.isNull("REMAINING_PER")) {
                                remainingPercent = data.getDouble("REMAINING_PER");
                            }

                            if (data.has("DEDUCT_WVD_PER") && !data.isNull("DEDUCT_WVD_PER")) {
                                wvdPercent = data.getDouble("DEDUCT_WVD_PER");
                            }

                            if (data.has("TOTAL_CONFIRM_AMOUNT") && !data.isNull("TOTAL_CONFIRM_AMOUNT")) {
                                totalConfirmAmount = data.getDouble("TOTAL_CONFIRM_AMOUNT");
                            }
                            updateFinalAmount(wvdPercent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * On status 200, loads the user's saved term into a new selectedTerm and shows the lock icon
     * instead of the edit icon when the term is locked. loadBidTerms is started right after this
     * request is sent, without waiting for its reply.
     */
    private void loadUserBidTerm() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(requireActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // selectedTerm is replaced even when data is missing, which leaves a term
                        // with no sale type value, and toggleSelection treats that as 0 percent.
                        selectedTerm = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("is_CHARGE") && !data.isNull("is_CHARGE")) {
                                boolean ch = data.getBoolean("is_CHARGE");
                                selectedTerm.setIsCHARGE(ch);
                            }
                            if (data.has("sale_TYPE") && !data.isNull("sale_TYPE")) {
                                String saleTYPE = data.getString("sale_TYPE");
                                selectedTerm.setSaleTYPE(saleTYPE);
                            }
                            if (data.has("sale_TYPE_CODE") && !data.isNull("sale_TYPE_CODE")) {
                                String saleTYPECODE = data.getString("sale_TYPE_CODE");
                                selectedTerm.setSaleTYPECODE(saleTYPECODE);
                            }
                            if (data.has("sale_TYPE_VALUE") && !data.isNull("sale_TYPE_VALUE")) {
                                String TYPEVALUE = data.getString("sale_TYPE_VALUE");
                                selectedTerm.setSaleTYPEVALUE(TYPEVALUE);
                            }
                            if (data.has("webIsConfirmScr") && !data.isNull("webIsConfirmScr")) {
                                boolean webisConfirmScr = data.getBoolean("webIsConfirmScr");
                                selectedTerm.setWebIsConfirmScr(webisConfirmScr);
                            }
                            if (data.has("webIsBidScr") && !data.isNull("webIsBidScr")) {
                                boolean webTYPEVALUE = data.getBoolean("webIsBidScr");
                                selectedTerm.setWebIsBidScr(webTYPEVALUE);
                            }
                            if (data.has("web_TYPE_DAYS") && !data.isNull("web_TYPE_DAYS")) {
                                String webTYPEDAYS = data.getString("web_TYPE_DAYS");
                                selectedTerm.setWebTYPEDAYS(webTYPEDAYS);
                            }

                            if (data.has("web_TYPE_NAME") && !data.isNull("web_TYPE_NAME")) {
                                String webTYPENAME = data.getString("web_TYPE_NAME");
                                selectedTerm.setWebTYPENAME(webTYPENAME);
                            }
                            // A missing isLock counts as unlocked; a locked term hides
                            // editTermButton, so showBidTermPicker cannot be opened from that
                            // button.
                            if (data.has("isLock") && !data.isNull("isLock")) {
                                boolean isLock = data.getBoolean("isLock");
                                if (isLock) {
                                    lockTermButton.setVisibility(View.VISIBLE);
                                    editTermButton.setVisibility(View.GONE);
                                } else {
                                    lockTermButton.setVisibility(View.GONE);
                                    editTermButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockTermButton.setVisibility(View.GONE);
                                editTermButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The picker opens only when no term is set after this reply, i.e. a non-200
                    // status before any term existed, and only if bidTerms and termNames already
                    // hold entries, e.g. from an earlier loadBidTerms.
                    if (selectedTerm == null) {
                        if (bidTerms.size() > 0 && termNames.size() > 0) {
                            showBidTermPicker();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loadBidTerms();
    }


    /**
     * Requests the next page while fewer rows are held than totalCount; the page index is advanced
     * inside a Runnable posted with a 1 ms delay. Example: totalCount 120 with pageSize 50 loads
     * pages 0, 1 and 2, and once 120 rows are held only the footer is hidden.
     */
    private void loadMore() {
        if ((searchResults.size() < totalCount)) {
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageIndex++;
                    try {
                        loadPage();
                        // setItems passes the same searchResults list the adapter already shows;
                        // handleListResponse appends the new rows when the reply arrives.
                        adapter.setItems(searchResults);
                        adapter.setFooterVisible(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1);
        } else {
            adapter.setFooterVisible(false);
        }
    }


    /**
     * Shows the download choice dialog for the ticked stones. Each option clears downloadIds,
     * queues one DownloadManager request per non-empty URL into a subfolder of the public
     * Downloads directory, names each file after the stone's stock, and closes the dialog. An
     * exception stops the remaining requests for that choice, while requests already queued go on.
     */
    private void showDownloadDialog() {
        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView image = dialog.findViewById(R.id.txtDownloadImage);
        TextView vid = dialog.findViewById(R.id.txtDownloadVideo);
        TextView cer = dialog.findViewById(R.id.txtDownloadCerti);
        TextView all = dialog.findViewById(R.id.txtDownloadAll);
        ImageView close = dialog.findViewById(R.id.imgClose);
        View viewLine = dialog.findViewById(R.id.viewAlt);
        TextView alternateVideoDownload = dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate video option only appears when exactly one stone is ticked and it has an
        // alternate MP4 URL.
        if (wishListItems.size() == 1 && !wishListItems.get(0).getAlternateMp4Url().isEmpty()) {
            viewLine.setVisibility(View.VISIBLE);
            alternateVideoDownload.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.GONE);
            alternateVideoDownload.setVisibility(View.GONE);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < wishListItems.size(); i++) {
                        if (!(wishListItems.get(i).getImageUrl().isEmpty())) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(wishListItems.get(i).getImageUrl()));
                            // Downloads may use Wi-Fi or mobile data but not roaming, and they
                            // appear in the system downloads list.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemStore Downloading ");
                            request.setDescription("Downloading " + wishListItems.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemStore/" + "/" + wishListItems.get(i).getStocks() + ".png");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    // The toast appears only for exceptions that carry a message; one without a
                    // message just closes the dialog.
                    if (e.getMessage() != null) {
                        ToastUtils.showToast(requireContext(), "Unable to download media " + "," + "Please download media from Stone detail page");
                    }
                }
                dialog.dismiss();
            }
        });

        vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < wishListItems.size(); i++) {

                        if (!(wishListItems.get(i).getStoneVideo().isEmpty())) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(wishListItems.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemStore Downloading ");
                            request.setDescription("Downloading " + wishListItems.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemStore/" + "/" + wishListItems.get(i).getStocks() + ".mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        ToastUtils.showToast(requireContext(), "Unable to download media " + "," + "Please download media from Stone detail page");
                    }
                }
                dialog.dismiss();
            }
        });

        alternateVideoDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < wishListItems.size(); i++) {

                        if (!(wishListItems.get(i).getAlternateMp4Url().isEmpty())) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(wishListItems.get(i).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemStore Downloading ");
                            request.setDescription("Downloading " + wishListItems.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemStore/" + "/" + wishListItems.get(i).getStocks() + "-" + "alternate.mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        ToastUtils.showToast(requireContext(), "Unable to download media " + "," + "Please download media from Stone detail page");
                    }
                }
                dialog.dismiss();
            }
        });

        cer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < wishListItems.size(); i++) {
                        if (!(wishListItems.get(i).getCertificateUrl().isEmpty())) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(wishListItems.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemStore Downloading ");
                            request.setDescription("Downloading " + wishListItems.get(i).getStocks() + ".certi_" + ".jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemStore/" + "/" + wishListItems.get(i).getStocks() + ".certi_" + ".jpg");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        ToastUtils.showToast(requireContext(), "Unable to download media " + "," + "Please download media from Stone detail page");
                    }
                }
                dialog.dismiss();
            }
        });

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download-all first builds a FileInfo list with each stone's image, video and
                // certificate, plus the alternate video when exactly one stone is ticked and it
                // has one. The names here use .jpg for images and stock plus certi_.jpg for
                // certificates, unlike the single-type options above.
                ArrayList<FileInfo> url = new ArrayList<>();
                for (int i = 0; i < wishListItems.size(); i++) {
                    if (wishListItems.size() == 1 && !wishListItems.get(i).getAlternateMp4Url().isEmpty()) {
                        String altMp4Name = wishListItems.get(i).getStocks() + "-" + "alternate" + ".mp4";
                        FileInfo alterSingleMedia = new FileInfo(altMp4Name, wishListItems.get(i).getAlternateMp4Url());
                        url.add(alterSingleMedia);
                    }
                    String imgName = wishListItems.get(i).getStocks() + ".jpg";
                    String vidName = wishListItems.get(i).getStocks() + ".mp4";
                    String certiName = wishListItems.get(i).getStocks() + "certi_" + ".jpg";
                    FileInfo imgInfo = new FileInfo(imgName, wishListItems.get(i).getImageUrl());
                    FileInfo vidInfo = new FileInfo(vidName, wishListItems.get(i).getStoneVideo());
                    FileInfo certiInfo = new FileInfo(certiName, wishListItems.get(i).getCertificateUrl());
                    url.add(imgInfo);
                    url.add(vidInfo);
                    url.add(certiInfo);
                }
                downloadIds.clear();
                try {
                    for (int i = 0; i < url.size(); i++) {
                        // Entries with an empty URL are skipped, so a stone without a video or
                        // certificate just yields fewer files.
                        if (!(url.get(i).getFileUrl().isEmpty())) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(url.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemStore Downloading ");
                            request.setDescription("Downloading " + url.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemStore/" + "/" + url.get(i).getFileName());
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        ToastUtils.showToast(requireContext(), "Unable to download media " + "," + "Please download media from Stone detail page");
                    }
                }
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns null instead of throwing when parsing fails, e.g. for a null string, which Uri.parse
     * rejects; a DownloadManager.Request built from that null then throws inside the caller's try.
     */
    protected Uri parseUri(String uri) {
        try {
            return Uri.parse(uri);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Warns that some ticked stones are in the lab. The view named close is bound to txtProceed
     * and carries on with the action chosen by type, either the add-to-cart confirm or the offer
     * screen. confirm is bound to txtClose and only dismisses.
     */
    private void showLabAlert(String type, JSONObject jsonObject, List<Discount> discounts) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView close = dialog.findViewById(R.id.txtProceed);
        TextView confirm = dialog.findViewById(R.id.txtClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equalsIgnoreCase("addToCart")) {
                    DialogHelper.showAddCartConfirm(requireActivity(), jsonObject);
                } else if (type.equalsIgnoreCase("offerSend")) {
                    String backStateName = OfferDiscountFragment2.class.getName();
                    FragmentTransaction manager = getParentFragmentManager().beginTransaction();
                    manager.replace(R.id.content_frame, new OfferDiscountFragment2(false,
                            wishListItems, totalCount, false, BidType2.wishList));
                    manager.addToBackStack(backStateName);
                    manager.commit();
                    ((MainActivity) appContext).setBackArrowMode(true);
                }
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window size is set after show, so the dialog spans the screen width and wraps its
        // content height.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * In-lab notice for view requests: it only offers a close button, so no view request is sent
     * for a selection that has any in-lab stone.
     */
    private void showViewRequestLabAlert(JSONObject jsonObject) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView close = dialog.findViewById(R.id.txtClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Second step of the term picker: lists the day options of every bidTerms entry whose name
     * matches, case-insensitively, each shown by its days label and carrying its sale type code,
     * and sends the chosen pair to submitBid.
     */
    public void showTermDaysPicker(String name) {
        ActionDialog sheet = new ActionDialog(appContext);
        sheet.setMessageText(appContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms.size() > 0) {
            for (int i = 0; i < bidTerms.size(); i++) {
                if (bidTerms.get(i).getWebTYPENAME().equalsIgnoreCase(name))
                    sheet.addAction(bidTerms.get(i).getWebTYPEDAYS(), bidTerms.get(i).getSaleTYPECODE());
            }
        }
        sheet.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int actionId) {
                submitBid(item.value.toString(), name, item.text);
            }
        });
        sheet.show();
    }

    /**
     * Order matters here. bindViews must come first because the other steps use the views and
     * appContext. setupAdapter creates the adapter that handleListResponse, resetSummary and the
     * receiver's toggleSelection call into. refreshSummary either starts the first page load or
     * redraws the state this instance kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wish_list, container, false);
        DialogHelper.setAppLocale(requireActivity());
        bindViews(view);
        refreshSummary();
        refreshCountTitle();
        setupClickListeners();
        setupAdapter();
        return view;
    }

    /**
     * First step of the term picker: one item per distinct term name, and choosing one opens
     * showTermDaysPicker for that name. With an empty termNames the sheet shows only the title and
     * message.
     */
    public void showBidTermPicker() {
        ActionDialog sheet = new ActionDialog(appContext);
        sheet.setTitleText( appContext.getResources().getString(R.string.TermTitle));
        sheet.setMessageText(appContext.getResources().getString(R.string.ebidTermMsg));
        if (termNames.size() > 0) {
            for (int i = 0; i < termNames.size(); i++) {
                sheet.addItem(termNames.get(i));
            }
        }
        sheet.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int actionId) {
                showTermDaysPicker(item.text);
            }
        });
        sheet.show();
    }

    /**
     * The receiver is only registered between onResume and onPause, so row ticks broadcast while
     * the fragment is paused are not counted.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(selectionReceiver);
    }

    /**
     * Registering here pairs with onPause. Every resume also reloads the user's term and the term
     * list, so a term changed elsewhere is picked up when the fragment comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(appContext).registerReceiver(selectionReceiver,
                new IntentFilter("checkClick"));
        loadUserBidTerm();
    }


    /**
     * mainActivity is a cast of the host activity, so this fragment must be hosted by
     * MainActivity; setupAdapter passes it to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) requireActivity();
    }


}
