package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;
import app.filter.DiamondFilterSheet;
import app.filter.FilterBottomSheet;
import app.session.PrefsStore;
import app.util.NetworkUtil;
import app.util.UiUtils;
import broadcast.LocalBroadcast;
import dialog.PopupDialog;
import model.SearchType;
import swipe.DiscountHelper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shows the newly arrived stones. Each row can be swiped to add the stone to the cart or
// the wish list; the options menu opens the filter, sorting and day selection, and local
// broadcasts from the list and the filter screens are received while the screen is resumed.
public class NewArrivalsFragment extends Fragment implements View.OnClickListener {
    public static boolean isFiltering = false;


    private static Context appContext;
    private TextView emptyText;
    private TextView hintText;
    private TextView confirmFromCartText;
    private UnderlinedTextView shippingCostText;
    private static ImageView sortIcon, addIcon, cartIcon, checkIcon, checkAllIcon;
    Fragment parentFragment;
    RecyclerView recyclerView;
    DiscountHelper adapter2;

    RelativeLayout rootLayout, progressLayout, contentLayout;
    LinearLayout emptyLayout;
    TextView arrivalText;
    ImageView closeIcon, deleteIcon, errorImage, bidButton, deleteIcon2, moreIcon;
    private ImageView wvdInfoIcon, rightArrow, confirmIcon;
    private static LinearLayout bottomLayout;
    private static View headerView;
    public static SearchType currentSearchType;
    TextView businessText, finalPriceLabel, bonusLabel, checkIcon2;
    JSONObject searchCriteria;
    PopupDialog firstLoader, dataHolder, discountDialog;
    private ImageView editTermIcon, lockTermIcon;
    String userId;

    int pageNumber = 0, selectedCount = 0;
    double minPrice = 0, maxPrice = 0;
    boolean isFirstLoad = true;
    List<SearchResult> searchResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    List<SearchResult> selectedResults = new ArrayList<>();
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private boolean inSearchMode = false;
    private boolean firstLoad = true;


    MenuItem filterMenuItem, confirmMenuItem, saveSearchMenuItem;
    private MenuItem doneMenuItem;


    double discountValue = 0, priceValue = 0;
    Boolean allSelected = false;

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do when a view request completes.
        }
    };

    /**
     * The position defaults to 0 and the state to unchecked when the sender leaves out an extra.
     */
    public BroadcastReceiver checkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean itemChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleItemSelection(itemPosition, itemChecked);
        }
    };

    public SearchType searchType;
    ShimmerFrameLayout shimmerLayout;


    /**
     * Handles the three options-menu actions and returns true for them; any other item goes to the
     * superclass. Filter and day selection need a connection and show a toast without one, while
     * sorting opens whether or not the device is online.
     */
    @Override
    public boolean L0(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (NetworkUtil.isConnected(appContext)) {
                    DiamondFilterSheet fragment = new DiamondFilterSheet("newArrival");
                    fragment.m2(F(), fragment.Z());
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;
            // Every branch below opens the same sort sheet with searchCriteria, so the sheet may
            // receive null when no criteria have been set.
            case R.id.action_sorting:
                if (searchCriteria != null) {
                    FilterBottomSheet bottomSheetDialogFragment = new FilterBottomSheet(searchCriteria);
                    bottomSheetDialogFragment.m2(F(), bottomSheetDialogFragment.Z());
                } else {
                    // SearchType.valueOf throws IllegalArgumentException if no constant has this
                    // name, and searchType must be non-null here or equals throws.
                    if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                        FilterBottomSheet bottomSheetDialogFragment = new FilterBottomSheet(searchCriteria);
                        bottomSheetDialogFragment.m2(F(), bottomSheetDialogFragment.Z());

                    } else {
                        FilterBottomSheet bottomSheetDialogFragment = new FilterBottomSheet(searchCriteria);
                        bottomSheetDialogFragment.m2(F(), bottomSheetDialogFragment.Z());
                    }
                }

                return true;
            case R.id.ic_selected_day:
                if (NetworkUtil.isConnected(appContext)) {
                    showDayFilter();
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                return true;
        }
        return super.L0(item);
    }

    /**
     * Runs when the screen stops being resumed: it closes open dialogs and unregisters every
     * receiver registered in S0, so no broadcast reaches the fragment while it is paused.
     */
    @Override
    public void N0() {
        super.N0();

        // Dismiss any dialog that is still visible
        if (firstLoader != null && firstLoader.isShowing())
            firstLoader.dismiss();

        if (dataHolder != null && dataHolder.isShowing())
            dataHolder.dismiss();

        if (discountDialog != null && discountDialog.isShowing())
            discountDialog.dismiss();

        // Only for the SearchStone type, and only when the content frame now holds a different
        // fragment than the one recorded in S0, the progress and empty views are shown and the
        // title is reset to the diamond search title.
        if (searchType != null) {
            if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                Fragment frg = getContentFragment();

                if (frg != null && parentFragment != null) {
                    if (!frg.equals(parentFragment)) {
                        if (progressLayout != null)
                            progressLayout.setVisibility(View.VISIBLE);
                        if (emptyLayout != null)
                            emptyLayout.setVisibility(View.VISIBLE);

                        UiUtils.setTitle(appContext, appContext.getResources().getString(R.string.diamondSearch));

                        // Goes by the fragment's toString prefix rather than its class; this
                        // resets the shared static search type only on a first load.
                        if (frg.toString().startsWith("SearchFragment") && isFirstLoad)
                            currentSearchType = SearchType.blank;
                    }
                }
            }
        }


        // Each unregister here must match a register in S0; a receiver added there and left out
        // here would keep getting broadcasts after the screen is paused.
        LocalBroadcast.getInstance(appContext)
                .unregisterReceiver(videoReceiver);
        LocalBroadcast.getInstance(appContext)
                .unregisterReceiver(cartVideoReceiver);
        LocalBroadcast.getInstance(appContext)
                .unregisterReceiver(refreshReceiver);
        LocalBroadcast.getInstance(appContext)
                .unregisterReceiver(checkChangedReceiver);
        LocalBroadcast.getInstance(appContext)
                .unregisterReceiver(shareReceiver);
        LocalBroadcast.getInstance(appContext)
                .unregisterReceiver(filterReceiver);

        LocalBroadcast.getInstance(appContext)
                .unregisterReceiver(sortReceiver);
    }

    /**
     * Shows filter and day selection, and hides sort, more and save search. The filter icon shows
     * the selected state whenever stored filter data is non-empty.
     */
    @Override
    public void P0(Menu menu) {
        // These lookups keep no result; only the items assigned below are used later.
        menu.findItem(R.id.action_cart);
        menu.findItem(R.id.action_edit_search);
        doneMenuItem = menu.findItem(R.id.action_done);
        menu.findItem(R.id.action_delete);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        MenuItem moreItem = menu.findItem(R.id.action_more);
        MenuItem sortItem = menu.findItem(R.id.action_sorting);
        confirmMenuItem = menu.findItem(R.id.ic_selected_day);
        filterMenuItem = filterItem;

        saveSearchMenuItem = menu.findItem(R.id.action_save_search);
        // The items looked up here are assumed to exist in the inflated menu; a missing id makes
        // findItem return null and the setVisible call throw.
        saveSearchMenuItem.setVisible(false);
        filterItem.setVisible(true);
        sortItem.setVisible(false);
        moreItem.setVisible(false);
        confirmMenuItem.setVisible(true);

        String filterResults = PrefsStore.getFilterData(appContext);

        if (filterResults != null && !filterResults.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
        }
    }

    /**
     * Runs on resume: clears the static filtering flag, updates the filter icon, sets the title,
     * hides the progress and empty views, registers the receivers and loads the sale terms.
     */
    @Override
    public void S0() {
        super.S0();

        isFiltering = false;

        // This repeats the icon update in P0, because the menu may already exist when the screen
        // resumes and filterMenuItem is still null before the menu is created.
        String filterResults = PrefsStore.getFilterData(appContext);

        if (filterResults != null && !filterResults.isEmpty()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(R.drawable.ic_filter);
            }
        }


        // Set on every resume; N0 reads it to decide whether to reset currentSearchType.
        isFirstLoad = true;
        if (searchType != null) {
            if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                // parentFragment is set from getContentFragment() just before the comparison, so
                // the equals check passes whenever a content fragment exists. The fragment
                // recorded here is what N0 compares against.
                parentFragment = getContentFragment();
                Fragment frg = getContentFragment();
                // check if we are actually in the correct page
                if (frg != null) {
                    if (frg.equals(parentFragment)) {

                        StringBuilder stringBuilder = new StringBuilder();
                        // In search mode the title counts selectedResults, otherwise it uses
                        // selectedCount, e.g. a new-arrivals title followed by "(3)".
                        if (inSearchMode) {
                            stringBuilder.append(appContext.getResources().getString(R.string.searchResultsSelected));
                            stringBuilder.append("(");
                            stringBuilder.append(selectedResults.size());
                            stringBuilder.append(")");
                            UiUtils.setTitle(appContext, stringBuilder.toString());
                        } else {
                            stringBuilder.append(appContext.getResources().getString(R.string.newArrivalsTilte));
                            stringBuilder.append("(");
                            stringBuilder.append(selectedCount);
                            stringBuilder.append(")");
                            UiUtils.setTitle(appContext, stringBuilder.toString());
                        }
                    }
                }
            }
        }

        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);

        // The action strings must match those used by the senders. The receivers are registered
        // only between S0 and N0.
        LocalBroadcast.getInstance(appContext).registerReceiver(videoReceiver, new IntentFilter("stoneInfoClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(cartVideoReceiver,
                new IntentFilter("cartStoneInfoClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(refreshReceiver, new IntentFilter("viewRequestComplete"));
        LocalBroadcast.getInstance(appContext).registerReceiver(checkChangedReceiver, new IntentFilter("checkClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(shareReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("filterClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(sortReceiver, new IntentFilter("revisedFilterClick"));

        // Called on every resume, not only on the first one.
        loadSaleTerms();
    }

    /**
     * The locale is set before appContext is taken, and appContext and headerView are static, so
     * they hold the most recently created instance's values.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DialogHelper.setAppLocale(q());

        appContext = q();
        headerView = view;

        initViews(view);

        bindViews(view);

        setClickListeners();

        // Data loading starts before the adapter is created, so results that arrive before the
        // adapter is set need to tolerate adapter2 still being null.
        updateTotalsVisibility();

        loadNewArrivals();

        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.o();
        adapter2 = new DiscountHelper(q(), recyclerView);

        adapter2.setSelectionListener(new DiscountHelper.SelectionListener() {
            @Override
            public void onRowClicked(int checkedPosition) {

            }

            @Override
            public void onViewClicked(int checkedPosition, int uncheckedPosition) {

            }
        }).setSwipeOptionViews(R.id.edit_cart, R.id.wishList_task)

                .setSwipeable(R.id.mainLayout, R.id.rowBG, new DiscountHelper.ItemClickListener() {
                    @Override
                    public void onOptionClicked(int layoutId, int clickedPosition) {
                        // clickedPosition indexes searchResults directly and must lie inside it,
                        // or get throws IndexOutOfBoundsException.
                        SearchResult obj = searchResults.get(clickedPosition);

                        if (layoutId == R.id.edit_cart) {
                            if (NetworkUtil.isConnected(appContext)) {
                                    // adapter2 is assigned before the swipe listener is set, so in
                                    // this flow the snackbar branch is reached only if adapter2 is
                                    // cleared later.
                                    if (adapter2 != null) {

                                        final JSONObject object = new JSONObject();

                                        try {
                                            object.put("userId", userId);

                                            JSONArray lisOfJsonObject = new JSONArray();
                                            boolean ifLabStone = obj.isInLab();
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("pktMasterId", obj.getPktMasterId());
                                            lisOfJsonObject.put(jsonObject);

                                            // The array always holds the one swiped stone, so this
                                            // check is always true here.
                                            if (lisOfJsonObject.length() > 0) {
                                                object.put("listOfJsonObject", lisOfJsonObject);
                                            }

                                            // Lab stones go through the lab alert first, with an
                                            // empty discount list; other stones go straight to the
                                            // cart confirmation.
                                            if (ifLabStone) {
                                                showLabAlertDialog("addToCart", object, new ArrayList<>());

                                            } else {
                                                showAddCartConfirmDialog(object);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                    }

                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }

                        } else if (layoutId == R.id.wishList_task) {
                            // allSelected becomes true after a wish-list dialog is shown for a
                            // non-lab stone; clearing here makes the next swipe start a fresh list
                            // instead of adding to the stones sent before.
                            if (allSelected)
                                discounts.clear();

                            if (NetworkUtil.isConnected(appContext)) {

                                    if (adapter2 != null) {

                                        // Double.parseDouble throws NumberFormatException on a
                                        // non-numeric gRap and NullPointerException on null, and
                                        // neither is caught here, since the catch below takes only
                                        // JSONException.
                                        discounts.add(new Discount(obj.getUserDiscount(),
                                                obj.isHasViewRequest(),
                                                obj.getTotal(),
                                                obj.getAlternateMp4Url(),
                                                obj.getStoneVideo(),
                                                obj.getImageUrl(),
                                                obj.getCertificateUrl(),
                                                obj.getStock(),
                                                obj.getSerialNo(),
                                                obj.getDisc(),
                                                obj.isAvailableInAddToCart(),
                                                obj.getSearchId(), obj.isAvailableInWishList(), obj.getPktMasterId(),
                                                obj.getCarat(), Double.parseDouble(obj.getgRap()), obj.isInLab(), obj.isHold(), obj.getUserPerCaratePrice()));

                                        final JSONObject object = new JSONObject();
                                        try {
                                            object.put("userId", userId);

                                            JSONArray lisOfJsonObject = new JSONArray();
                                            boolean ifLabStone = obj.isInLab();
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("pktMasterId", obj.getPktMasterId());
                                            lisOfJsonObject.put(jsonObject);

                                            if (lisOfJsonObject.length() > 0) {
                                                object.put("listOfJsonObject", lisOfJsonObject);
                                            }

                                            if (ifLabStone) {
                                                // Lab stones do not set allSelected, so their
                                                // discounts stay in the list and are sent again with
                                                // the next swipe.
                                                showLabAlertDialog("addToWishList", object, discounts);
                                            } else {
                                                DialogHelper.showWishListDialog(q(), discounts, userId);
                                                allSelected = true;
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).W();
                                    }

                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        recyclerView.k(adapter2);
    }

    /**
     * Every view bound here must be initialised by then; a null view throws NullPointerException
     * on the first call.
     */
    void setClickListeners() {
        confirmIcon.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        emptyText.setOnClickListener(this);
        editTermIcon.setOnClickListener(this);
        lockTermIcon.setOnClickListener(this);
        hintText.setOnClickListener(this);
        wvdInfoIcon.setOnClickListener(this);
        checkIcon.setOnClickListener(this);
        arrivalText.setOnClickListener(this);
        businessText.setOnClickListener(this);
        finalPriceLabel.setOnClickListener(this);
        bonusLabel.setOnClickListener(this);
        checkIcon2.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        checkAllIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        bidButton.setOnClickListener(this);
        deleteIcon2.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        confirmFromCartText.setOnClickListener(this);
        shippingCostText.setOnClickListener(this);
    }


    /**
     * Shows a dialog that cannot be cancelled and submits the order only on confirm, and only when
     * the object is non-null. The button typefaces are set after show(), because getButton returns
     * the buttons only once the dialog is shown.
     */
    void showAlvoRioDialog(final JSONObject object) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.o(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.alvoRio)));
        builder.g(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.d(false);
        builder.m(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (object != null) {
                    submitOrderRequest(object);
                }
            }
        });

        builder.i(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.a();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(appContext));
    }

    /**
     * Returns whatever fragment currently fills the content frame, or null when none is attached;
     * N0 and S0 compare it with parentFragment.
     */
    public Fragment getContentFragment() {

        return F().findFragmentById(R.id.content_frame);
    }
}
