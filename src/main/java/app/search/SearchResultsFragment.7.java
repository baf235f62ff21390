/*
 * Binds a search-results screen's widgets and sets their first state from fields already set on
 * the fragment. initViews looks up each view from the inflated root and routes most taps to this
 * fragment's onClick. It reads the user's session values and registers for download-complete
 * broadcasts through the static appContext, which must be assigned first. Depending on searchType,
 * backSource and whether searchResults already holds items, it either resets paging and requests a
 * first page through loadPage, shows an empty state, or redraws the badge row, action-bar title
 * and bottom totals from cached fields. It ends by calling setupResultsList.
 */
package app.search;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoneListAdapter;
import app.model.SearchType;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.LoadingIndicator;
import app.util.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for nearly every tappable view bound in initViews, so one
 * onClick implementation receives all of those taps.
 */
public class SearchResultsFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns the parsed Uri, or null if Uri.parse throws, so callers must check for null instead
     * of catching an exception.
     */
    protected Uri parseUri(String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception e) {
            e.printStackTrace(); // Logs error if parsing fails
            return null;
        }
    }
    /**
     * All of these stay null until initViews runs; the totals among them are filled only in the
     * branch where searchResults is already non-empty.
     */
    TextView discText, noText, savingsText, revisedText, twinText, averagePriceText, rapRateText, priceText,bidTotalText,
            discountText,discountAmountText, payableText, subtotalText,
            activeBidText, arrivalText, businessText, isInViewText, detailText, bidCountText;

    TextView saveSearchButton, commonAmountText, commonPercentText,
            locationText, finalPayableValue, finalPayableLabel,discountTitleText,itemCountText;
    TextView bidCountLabel,totalDiscountText,stoneCountText;
    /**
     * selectedType and sortKey are read from the session map under the keys "idOfUser" and
     * "email". A non-null lastRequestTag makes confirmLayout visible when the views are bound.
     */
    String selectedType,sortKey,lastRequestTag;
    /**
     * Cached totals shown in the bottom bar. A NaN value is shown as "0" (or "$0" / "0%") instead
     * of being formatted. minCarat, averagePricePerCarat and minDiscount are shown as absolute
     * values, so a minDiscount of -12.5 appears as 12.50.
     */
    double minCarat = 0.0, caratAlt = 0.0, bidAmount = 0.0, averagePricePerCarat = 0.0, minDiscount = 0.0, averagePrice = 0.0,
            averageDiscount = 0.0, totalAmount = 0.0, totalPercent = 0.0;
    JSONObject searchParams;
    String userId;
    LinearLayout totalPayableLayout;
    MenuItem menuItem;
    public SearchType searchType;
    /**
     * startPosition and pageSize are written into searchParams as "startPosition" and
     * "noOfRecords" before the first request, so the defaults ask for 50 records from position 0.
     * selectedCount fills stoneCountText, and when it is 0 the payable labels are reset to $0.
     * resultCount goes into the action-bar title when not in selection mode.
     */
    int startPosition = 0, pageSize = 50, selectedCount = 0, resultCount = 0;
    /**
     * Always two decimals and at least one integer digit, so 0.5 formats as "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private boolean dataLoaded;
    /**
     * hasMoreItems, bidConfirmed, discountApplied2, isCartMode and isHoldMode each reveal
     * badgeLayout plus one badge. isWishlistAllowed reveals badgeLayout but hides isInViewText.
     * isFirstLoad2 starts true, so backSource is ignored until it is set false.
     */
    private boolean isFirstLoad = false, hasMoreItems = false, isCartMode = false,
            isHoldMode = false, bidConfirmed = false,
            discountApplied2 = false, isFirstLoad2 = true, isBidMode = true, inSelectionMode = false,
            isClarityVisible = false, isRefreshing2 = false, isWishlistAllowed = false, hideConfirmLayout = false;
     ArrayList<Long> downloadIds = new ArrayList<>();
    LinearLayout discountBar, colorBar, clarityBar, discountLayout;
    /**
     * Static view fields belong to the class, not the instance, so every later initViews call
     * overwrites the views held by the previous one.
     */
    private static LinearLayout numberLayout;


    RecyclerView resultsRecycler;
    ShimmerFrameLayout shimmerLayout;
    StoneListAdapter stoneAdapter;
    private static ImageView addToCartIcon, addButton, thirdIcon, fourthIcon, emptyImage, errorImage,
            confirmCheckImage, cartIcon, confirmAddButton, confirmWishlistButton;
    ImageView filterIcon, moreImage, cartIcon2, headerIcon, thumbnailG, lockIcon, editTermImage,
            thumbnailB, addButton2;
    TextView noDataText;
    private static LinearLayout bottomBar2;

    String backSource;
    private SessionManager session;
    private DownloadManager downloadManager;
    private UnderlinedTextView shippingCostText;

    private LoadingIndicator loadingIndicator;
    private RelativeLayout rootLayout, badgeLayout, confirmLayout;
    CheckBox allStoneCheckBox;

   private Handler handler;
    /**
     * Used for system services, resources, preferences and the session. In the back-navigation
     * branch it is cast to MainActivity, so there it must be that activity.
     */
    private static Context appContext;

    /**
     * Its size is shown in the title during selection mode. It is replaced with an empty list
     * before a first page is requested.
     */
    private List<SearchResult> selectedResults = new ArrayList<>();
    /**
     * Whether searchResults is empty decides between requesting data and redrawing the existing
     * totals. The select-all checkbox walks this list by index.
     */
    List<SearchResult> searchResults = new ArrayList<>(), fetchedResults = new ArrayList<>();

    /**
     * Takes the inflated root view. appContext must be non-null, because the first statement uses
     * it.
     */
    public void initViews(View view) {
        // Initialize DownloadManager
        downloadManager = (DownloadManager) appContext.getSystemService(appContext.DOWNLOAD_SERVICE);
        // Registers downloadReceiver again on every call. Any ACTION_DOWNLOAD_COMPLETE broadcast
        // reaches it while it stays registered.
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        clarityBar = view.findViewById(R.id.display_totalNew);
        bidCountLabel = view.findViewById(R.id.txtSelectedTermView);
        commonPercentText = view.findViewById(R.id.txtCommonFPer);
        commonAmountText = view.findViewById(R.id.txtCommonFAmount);
        editTermImage = view.findViewById(R.id.imgEditTermbottom);
        thumbnailG = view.findViewById(R.id.imgWvdBrekOut);
        editTermImage.setOnClickListener(this);
        thumbnailG.setOnClickListener(this);
        bidCountLabel.setOnClickListener(this);
        lockIcon = view.findViewById(R.id.imglockTerm);
        lockIcon.setOnClickListener(this);
        bidCountText = view.findViewById(R.id.txtOldPricePerCarat);
        itemCountText = view.findViewById(R.id.txtOldTotalDiscount);
        shippingCostText = view.findViewById(R.id.txtShippingCost);

        colorBar = view.findViewById(R.id.notifyLayout);
        saveSearchButton = view.findViewById(R.id.txtSaveSearchButton);
        saveSearchButton.setOnClickListener(this);

        loadingIndicator = new LoadingIndicator(appContext);
        discountLayout = view.findViewById(R.id.display_total2);
        discountBar = view.findViewById(R.id.remainingLayout);
        totalPayableLayout = view.findViewById(R.id.totalPayableLayout);
        discountText = view.findViewById(R.id.txtWDVTitle);
        discText = view.findViewById(R.id.txtWDVTotal);
        locationText = view.findViewById(R.id.txtTitleRemaining);
        finalPayableValue = view.findViewById(R.id.txtRemainingTotal);
        finalPayableLabel = view.findViewById(R.id.txtTotalPayableTitle);
        payableText = view.findViewById(R.id.txtTotalPayable);
        headerIcon = view.findViewById(R.id.imgWVDInfo);

        // The method reference sends taps to the same onClick as passing this would.
        headerIcon.setOnClickListener(this::onClick);
        bottomBar2 = view.findViewById(R.id.bottomUp2);

        confirmLayout = view.findViewById(R.id.confirmLayout);
        confirmCheckImage = view.findViewById(R.id.imgCheck);
        // cartIcon, confirmAddButton and confirmWishlistButton use the same ids as addToCartIcon,
        // addButton and thirdIcon further down. On the same root, findViewById returns the same
        // view, so each pair names one widget.
        cartIcon = view.findViewById(R.id.cart);
        confirmAddButton = view.findViewById(R.id.add);
        confirmWishlistButton = view.findViewById(R.id.wishlist);
        confirmCheckImage.setOnClickListener(this);
        if (lastRequestTag != null) {
            confirmLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the lastRequestTag check, so hideConfirmLayout wins when both apply.
        if (hideConfirmLayout) {
            confirmLayout.setVisibility(View.GONE);
        }
        // The no-argument Handler binds to the Looper of the calling thread, so this method has to
        // run on a thread that has one.
        handler = new Handler();

        badgeLayout = view.findViewById(R.id.topLinearLayout);
        arrivalText = view.findViewById(R.id.txtArrival);
        businessText = view.findViewById(R.id.txtBusiness);
        isInViewText = view.findViewById(R.id.txtisInView);
        twinText = view.findViewById(R.id.txtTwin);
        revisedText = view.findViewById(R.id.txtRevised);
        activeBidText = view.findViewById(R.id.txtActiveBid);

        // These four badges take clicks only when a search type is known. activeBidText is wired
        // further down regardless.
        if (searchType != null) {
            arrivalText.setOnClickListener(this);
            businessText.setOnClickListener(this);
            isInViewText.setOnClickListener(this);
            revisedText.setOnClickListener(this);
            twinText.setOnClickListener(this);
        }

        session = new SessionManager(appContext);
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");
        selectedType = user.get("idOfUser");
        // These values come from the session before any data is requested, so later requests can
        // use them.
        sortKey = user.get("email");

        rootLayout = view.findViewById(R.id.frame);

        savingsText = view.findViewById(R.id.txtTotalAll);
        bidTotalText = view.findViewById(R.id.txtPricePerCarat);
        averagePriceText = view.findViewById(R.id.txtTotalRapRate);
        noText = view.findViewById(R.id.txtTitleNo);
        subtotalText = view.findViewById(R.id.txtTitleTotalCarat);
        discountTitleText = view.findViewById(R.id.txtTitleTotalDiscount);
        discountTitleText.setOnClickListener(this);
        rapRateText = view.findViewById(R.id.txtTitleTotalRapRate);
        priceText = view.findViewById(R.id.txtTitlePricePerCarat);
        detailText = view.findViewById(R.id.txtTitleTotalAll);
        totalDiscountText = view.findViewById(R.id.txtTotalDiscount);
        discountAmountText = view.findViewById(R.id.txtTotalCarat);


        // numberLayout is static, so its click wiring follows the fragment that called initViews
        // most recently.
        numberLayout = view.findViewById(R.id.linearNumberLayout);
        numberLayout.setOnClickListener(this);
        stoneCountText = view.findViewById(R.id.txtNo);
        errorImage = view.findViewById(R.id.imgMore_300);
        emptyImage = view.findViewById(R.id.imgNoStoneFound);
        resultsRecycler = view.findViewById(R.id.serachresultrecylcer);
        noDataText = view.findViewById(R.id.txtNoFound);
        addToCartIcon = view.findViewById(R.id.cart);
        addButton = view.findViewById(R.id.add);
        thirdIcon = view.findViewById(R.id.wishlist);
        fourthIcon = view.findViewById(R.id.chkAll);
        moreImage = view.findViewById(R.id.imgMore);
        thumbnailB = view.findViewById(R.id.imgViewRequest);
        addButton2 = view.findViewById(R.id.imgAlvoRio);
        filterIcon = view.findViewById(R.id.imgqc);
        cartIcon2 = view.findViewById(R.id.imgDelete);
        allStoneCheckBox = view.findViewById(R.id.all_stone_check);
        // Selecting all or none first sets the flag on every item, then calls updateSelection for
        // each index with the same state. On an empty list the listener changes nothing.
        allStoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Select all checkboxes
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(true);
                        stoneAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Deselect all checkboxes
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(false);
                        stoneAdapter.notifyDataSetChanged();
                    }
                }

                // Apply the selection to each item
                for (int i = 0; i < searchResults.size(); i++) {
                    updateSelection(i, isChecked);
                }
            }
        });

        addToCartIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        thirdIcon.setOnClickListener(this);
        fourthIcon.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        thumbnailB.setOnClickListener(this);
        addButton2.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        cartIcon2.setOnClickListener(this);
        activeBidText.setOnClickListener(this);

        // Runs only after the first load. Each known backSource restores the matching list type
        // and turns off the back-arrow mode. Any other value leaves searchType as it was.
        if (!isFirstLoad2 && backSource != null) {
            if (backSource.equals("cartBack")) {
                ((MainActivity) appContext).setBackArrowMode(false);
                searchType = SearchType.CartStone;
            } else if (backSource.equals("wishListBack")) {
                ((MainActivity) appContext).setBackArrowMode(false);
                searchType = SearchType.WishListStone;
            } else if (backSource.equals("offerStoneBack")) {
                ((MainActivity) appContext).setBackArrowMode(false);
                searchType = SearchType.OfferDiscStone;
            }
        }

        // valueOf looks up the constant by name and throws IllegalArgumentException if no constant
        // matches. The null check comes first, so nothing is looked up when searchType is null.
        if (searchType != null && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
            // Once data has loaded, these four action icons are hidden for the search and
            // saved-search types.
            if (dataLoaded) {
                addToCartIcon.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                thirdIcon.setVisibility(View.GONE);
                thumbnailB.setVisibility(View.GONE);
            }
            // With nothing selected, the discount section is hidden and the three payable rows
            // show their titles with "$0".
            if (selectedCount == 0) {
                discountLayout.setVisibility(View.GONE);
                discountText.setText(appContext.getResources().getString(R.string.wvd));
                discText.setText("$0");

                locationText.setText(appContext.getResources().getString(R.string.remainingToGet));
                finalPayableValue.setText("$0");

                finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                payableText.setText("$0");
            }

            // Three cases. Empty results with non-empty params request a fresh first page. Params
            // present but empty show the empty-state image. Null params leave the views as they
            // are.
            if (searchResults.size() == 0) {
                if (searchParams != null) {
                    if (searchParams.length() > 0) {
                        // The stored filter, sort name and sort order are overwritten with empty
                        // strings, so a new search starts unfiltered and unsorted.
                        PrefsStore.setFilterName(appContext, "");
                        PrefsStore.setSortName(appContext, "");
                        PrefsStore.setShortOrder(appContext, "");
                        showResultCount();

                        // New list instances are created here, not cleared, so code still holding
                        // an old list keeps its contents.
                        searchResults = new ArrayList<>();
                        fetchedResults = new ArrayList<>();
                        selectedResults = new ArrayList<>();
                        try {
                            // If either put throws, the exception is printed and loadPage is not
                            // called.
                            searchParams.put("startPosition", startPosition);
                            searchParams.put("noOfRecords", pageSize);
                            loadPage(searchParams, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        shimmerLayout.p();
                        // Shows the no-stone image and the colorBar notice, and hides the list,
                        // the error image and the placeholder.
                        errorImage.setVisibility(View.GONE);
                        resultsRecycler.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                        colorBar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Each flag reveals the shared badge row and its own badge, so several badges can
                // show together.
                if (hasMoreItems) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    businessText.setVisibility(View.VISIBLE);
                }
                if (bidConfirmed) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    twinText.setVisibility(View.VISIBLE);
                }
                if (discountApplied2) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    activeBidText.setVisibility(View.VISIBLE);
                }
                if (isCartMode) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    arrivalText.setVisibility(View.VISIBLE);
                }
                if (isHoldMode) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    revisedText.setVisibility(View.VISIBLE);
                }
                if (isWishlistAllowed) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    isInViewText.setVisibility(View.GONE);
                }

                // In selection mode the count comes from selectedResults, otherwise from
                // resultCount. For example, 12 results show the searchResults string followed by
                // "(12)".
                if (inSelectionMode) {
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
                } else {
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
                }

                bottomBar2.setVisibility(View.VISIBLE);
                // The bottom bar is shown only when cached results exist, and its counts and
                // totals are redrawn from the fields, not recomputed.
                stoneCountText.setText(String.valueOf(selectedCount));
                if (Double.isNaN(minCarat)) {
                    discountAmountText.setText("0");
                } else
                    discountAmountText.setText(priceFormat.format(Math.abs(minCarat)));
                if (Double.isNaN(bidAmount))
                    totalDiscountText.setText("0");
                else
                    totalDiscountText.setText(priceFormat.format(bidAmount));
                if (Double.isNaN(averagePrice))
                    averagePriceText.setText("0");
                else
                    averagePriceText.setText(priceFormat.format(averagePrice));
                if (Double.isNaN(averagePricePerCarat)) {
                    bidTotalText.setText("0");
                } else
                    bidTotalText.setText(priceFormat.format(Math.abs(averagePricePerCarat)));
                if (Double.isNaN(minDiscount))
                    savingsText.setText("0");
                else
                    savingsText.setText(priceFormat.format(Math.abs(minDiscount)));

                // String.format with "%.2f" has no grouping, so a totalAmount of 1234.5 shows as
                // "$1234.50", and a totalPercent of 3.456 shows as "3.46%".
                if (Double.isNaN(totalAmount))
                    commonAmountText.setText("$0");
                else
                    commonAmountText.setText("$" + String.format("%.2f", totalAmount));
                if (Double.isNaN(totalPercent))
                    commonPercentText.setText("0%");
                else
                    commonPercentText.setText(String.format("%.2f", totalPercent) + "%");

                // The preference is cleared before the tutorial is shown, so it appears only once,
                // even if showTutorial fails.
                if (PrefsStore.isSearchResultTutorial(appContext)) {
                    PrefsStore.setSearchResultTutorial(appContext, false);
                    showTutorial();
                }
            }
        }

        // Called for every search type, after the branch above has set up the views.
        setupResultsList();
        // Only the plain search type gets the primary colour and the "^V" suffix on the count
        // title.
        if (searchType != null && searchType.equals(SearchType.valueOf("SearchStone"))) {
            stoneCountText.setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
            noText.setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
            noText.setText(appContext.getResources().getString(R.string.no) + "^V");
        }

        // Binds the shimmer placeholder from the same root view as the other widgets.
        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
    }

}
