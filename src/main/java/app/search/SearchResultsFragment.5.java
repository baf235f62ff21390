/*
 * A Fragment that shows search results and keeps the toolbar, header and bottom bar in step with
 * where the user is. onResume records the fragment in the content frame, sets the title from the
 * result or selection count, hides the header and bottom bar, and registers three local broadcast
 * receivers. onPause reverses this: it dismisses open dialogs, shows the header again when another
 * fragment has taken the frame, and unregisters the receivers. applyDiscount2 totals the
 * discounted values of the discounts list, and the menu icons change to show whether a filter is
 * applied. The static context and view fields let the static showTutorial method reach views from
 * outside any instance.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.filter.FilterBottomSheet;
import app.config.ApiUrls;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import dialogs.PopupDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import callbacks.NavigationHost;
import callbacks.ResponseCallback;
import model.SearchType;

public class SearchResultsFragment extends Fragment implements View.OnClickListener {


    LinearLayout bottomBar;
    /**
     * Static, so one value is shared by every instance. showTutorial and onCreateView cast it to
     * other types, so it must be the hosting activity.
     */
    private static Context appContext;
    private static ImageView cartIcon;
    /**
     * Public static, so it outlives this fragment. onPause sets it to SearchType.blank when the
     * user leaves for a fragment whose name starts with "SearchFragment".
     */
    public static SearchType lastSearchMode;
    /**
     * Reset to false on every onResume.
     */
    public static boolean filterActive = false;
    private RelativeLayout headerLayout;
    PopupDialog searchTask;
    Fragment parentFragment;
    /**
     * A non-empty value decides the final filter and sort icons chosen in onPrepareOptionsMenu.
     */
    String filterJson;
    /**
     * Passed as-is to every FilterBottomSheet opened from the sort action, and may be null.
     */
    JSONObject filterJson2;
    private MenuItem doneMenuItem;
    int resultCount = 0;
    private boolean filterApplied;
    /**
     * The entries whose totals applyDiscount2 adds up. Each one's view-request flag decides
     * whether it gets the extra reduction.
     */
    private List<Discount> discounts = new ArrayList<>();
    /**
     * Its size appears in the action bar title while inSelectionMode is true.
     */
    private List<SearchResult> selectedResults = new ArrayList<>();
    private boolean hasOfferItems = false;
    int filterCount = 0;
    private boolean discountApplied = false;

    double maxDiscount = 0.0;
    /**
     * The sum computed by applyDiscount2. It is cleared at the start of each call, so it never
     * carries over from an earlier selection.
     */
    double discountableTotal = 0.0;
    double deductWvdPercent = 0.0;
    double netAmount = 0.0;
    String userId;



    ImageView headerIcon;
    MenuItem menuItem;
    MenuItem exportMenuItem;
    private boolean inSelectionMode = false;
    private boolean autoRefresh = true;
    private boolean isBidTermsApplied = false;
    private boolean dataLoaded;


    TextView priceText, commonPercentText, averagePriceText,
            arrivalText, detailText, commonAmountText, subtotalText, depthText;

    ImageView filterIcon;

    PopupDialog bidAdapter;

    PopupDialog cartAdapter;
    /**
     * The views and context in these static fields are read by showTutorial. They must be assigned
     * before it runs, because only divider is checked for null.
     */
    private static LinearLayout numberLayout;
    MenuItem bidMenuItem;
    private static View divider;
    private static ImageView confirmAddButton, confirmWishlistButton;

    /**
     * Decides which menu items are shown and whether onCreateView, onPause and onResume take their
     * SearchStone branches. Null skips all of these.
     */
    public SearchType searchType;
    /**
     * Set back to true on every onResume. While true, onPause may clear lastSearchMode.
     */
    private boolean clearSearchOnExit = true;


    /**
     * Runs in two stages. The first chain builds three entries, for cartIcon, confirmAddButton and
     * confirmWishlistButton, each with a title and description string resource, dimension sizes
     * and colours. The object passed to f holds a second chain for the checkbox, numberLayout and
     * info icon inside divider. That chain runs only when divider is non-null, and its own final
     * a() body builds two more entries by menu id, for action_cart and action_edit_search.
     * appContext must be an instance of the cast type, or a ClassCastException is thrown.
     */
    public static void showTutorial( ) {
        // The title and description fonts both load the same asset file.
        Typeface descriptionfont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        Typeface titlefont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");


        new l6.c_2().
                e(
                        new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                .g0(cartIcon)
                                .U(appContext.getResources().getString(R.string.cartTitle))
                                .W(titlefont)
                                .a0(appContext.getResources().getString(R.string.addCart))
                                .c0(descriptionfont)
                                .V((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                .b0((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                .N(new f0.c_2())
                                .S((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                .Q(true)
                                .P(true)
                                .R(Color.argb(255, 255, 127, 0))
                                .O((appContext.getResources()).getColor(R.color.colorPrimary))
                )
                .e(
                        new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                .g0(confirmAddButton)
                                .U(appContext.getResources().getString(R.string.offerDisc))
                                .W(titlefont)
                                .a0(appContext.getResources().getString(R.string.addOfferDisc))
                                .c0(descriptionfont)
                                .V((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                .b0((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                .N(new f0.c_2())
                                .S((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                .Q(true)
                                .P(true)
                                .R(Color.argb(255, 255, 127, 0))
                                .O((appContext.getResources()).getColor(R.color.colorPrimary))
                )
                .e(
                        new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                .g0(confirmWishlistButton)
                                .U(appContext.getResources().getString(R.string.wishList))
                                .W(titlefont)
                                .a0(appContext.getResources().getString(R.string.addWishlist))
                                .c0(descriptionfont)
                                .V((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                .b0((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                .N(new f0.c_2())
                                .S((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                .Q(true)
                                .P(true)
                                .R(Color.argb(255, 255, 127, 0))
                                .O((appContext.getResources()).getColor(R.color.colorPrimary))
                )
                .f(new l6.c_2.b_2() {
                    @Override
                    public void a() {
                        // Without divider there are no row views to look up, so the whole second
                        // stage, including the two menu-item entries, is skipped.
                        if (null != divider) {
                            // These ids are looked up inside divider, not the fragment's root
                            // view.
                            CheckBox check = divider.findViewById(R.id.stone_check);
                            ImageView info = divider.findViewById(R.id.img_info);

                            new l6.c_2().
                                    e(
                                            new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                                    .g0(check)
                                                    .U(appContext.getResources().getString(R.string.stoneSelection))
                                                    .W(titlefont)
                                                    .a0(appContext.getResources().getString(R.string.selectMultipleStone))
                                                    .c0(descriptionfont)
                                                    .V((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                                    .b0((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                                    .N(new f0.c_2())
                                                    .S((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                                    .Q(true)
                                                    .P(true)
                                                    .O((appContext.getResources()).getColor(R.color.colorPrimary))
                                    )
                                    .e(
                                            new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                                    .g0(numberLayout)
                                                    .U(appContext.getResources().getString(R.string.showStoneSelection))
                                                    .W(titlefont)
                                                    .a0(appContext.getResources().getString(R.string.tapToViewShowStoneDetail))
                                                    .c0(descriptionfont)
                                                    .V((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                                    .b0((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                                    .N(new f0.c_2())
                                                    .S((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                                    .Q(true)
                                                    .P(true)
                                                    .O((appContext.getResources()).getColor(R.color.colorPrimary))
                                    )
                                    .e(
                                            new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                                    .g0(info)
                                                    .U(appContext.getResources().getString(R.string.stoneDetails))
                                                    .W(titlefont)
                                                    .a0(appContext.getResources().getString(R.string.tapToViewStoneDetail))
                                                    .c0(descriptionfont)
                                                    .V((appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                                                    .b0((appContext.getResources().getDimension(R.dimen.txt_19_sp)))
                                                    .N(new f0.c_2())
                                                    .S((appContext.getResources().getDimension(R.dimen.margin_40dp)))
                                                    .Q(true)
                                                    .P(true)
                                                    .O((appContext.getResources()).getColor(R.color.colorPrimary))
                                    )
                                    .f(new l6.c_2.b_2() {
                                        @Override
                                        public void a() {
                                            new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                                    .T(R.string.cartStones)
                                                    .Z(R.string.displayStoneList)
                                                    .N(new f0.c_2())
                                                    .f0(R.id.action_cart)
                                                    .R(Color.argb(255, 255, 127, 0))
                                                    .Q(true)
                                                    .P(true)
                                                    .O((appContext.getResources()).getColor(R.color.colorPrimary))
                                                    .h0();

                                            new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                                                    .T(R.string.modifySearchTitle)
                                                    .Z(R.string.modifySearch)
                                                    .N(new f0.c_2())
                                                    .R(Color.argb(255, 255, 127, 0))
                                                    .f0(R.id.action_edit_search)
                                                    .Q(true)
                                                    .P(true)
                                                    .O((appContext.getResources()).getColor(R.color.colorPrimary))
                                                    .h0();
                                        }
                                    }).g();
                        }
                    }
                })
                .g();

    }

    /**
     * Receives "checkClick" broadcasts from the local manager while the fragment is resumed. A
     * broadcast missing its extras acts on position 0 as unchecked, because of the default values.
     */
    public BroadcastReceiver checkClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean itemCheckedOrNot = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(itemPosition, itemCheckedOrNot);
        }
    };



    /**
     * Posts a JSON body with userId and the given type to the tracking URL. Both callbacks are
     * empty, so success and failure look the same to the caller. A JSONException from put is
     * printed and nothing is sent.
     */
    private void postOtherData(String type) {

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("userId", userId);
            postObject.put("otherData",type);
            JsonApi.postJsonChecked(q(),ApiUrls.saveUserTrackingUrl,postObject, false, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String error) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each entry's total is multiplied by (100 − baseDiscount)/100 and then by (100 − wvd)/100,
     * and the results are summed. For example, a total of 1000 with baseDiscount 10 and no view
     * request gives 1000 × 0.9 × 0.995 = 895.5, and with a view request it gives 900.
     */
    private void applyDiscount2(double baseDiscount) {
        discountableTotal = 0.0;

        for (int i = 0; i < discounts.size(); i++) {
            // stones without a view request get an extra 0.5% off
            double wvdDiscount = 0.5;
            if (discounts.get(i).isHasViewRequest()) {
                wvdDiscount = 0.0;
            }
            double discounted = (Double.valueOf(discounts.get(i).getTotal()) * ((100 - baseDiscount) / 100) * ((100.0 - wvdDiscount) / 100.0));
            discountableTotal = discountableTotal + discounted;
        }
        // Only a positive sum goes on to fetchDeductionDetails. An empty list, or totals that add
        // up to zero or less, resets the shown amount, the percentage and deductWvdPercent
        // instead.
        if (discountableTotal > 0) {
            fetchDeductionDetails(discountableTotal);
        } else {
            commonAmountText.setText("$0");
            commonPercentText.setText("0%");
            deductWvdPercent = 0.0;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In SearchStone mode the host is told to navigate to nav_search before the layout is
        // inflated. This needs appContext to implement NavigationHost.
        if (null != searchType && searchType.equals(SearchType.valueOf("SearchStone"))) {
            NavigationHost navigationHost = (NavigationHost) appContext;
            navigationHost.navigateTo(R.id.nav_search);
        }
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered from appContext, not from the local broadcast manager, which handles the
        // other receivers in onPause.
        if (null != downloadReceiver)
            appContext.unregisterReceiver(downloadReceiver);

    }


    /**
     * Returns the fragment currently shown in the content frame.
     */
    public Fragment getContentFragment() {
        // Callers in onPause and onResume check the result for null before comparing it.
        return F().f0(R.id.content_frame);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_search:
                // Editing the search needs a connection. When offline, a long toast is shown
                // instead, and the click is still consumed by returning true.
                if (NetworkUtil.isOnline(appContext)) {
                    if (headerLayout != null) {
                        F().S0();
                    }
                } else
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_sorting:
                // The sort action always opens a FilterBottomSheet built from the current
                // filterJson2 and shown on the same fragment manager.
                if (filterJson2 != null) {
                    FilterBottomSheet sorting_Sheet = new FilterBottomSheet(filterJson2);
                    sorting_Sheet.show(F(), sorting_Sheet.getTag());
                } else {
                    FilterBottomSheet sortingSheet;
                    if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                        sortingSheet = new FilterBottomSheet(filterJson2);
                    } else {
                        sortingSheet = new FilterBottomSheet(filterJson2);
                    }
                    sortingSheet.show(F(), sortingSheet.getTag());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // dismiss dialogs that are still showing
        if (null != searchTask && searchTask.isShowing()) {
            searchTask.dismiss();
        }

        if (null != bidAdapter && bidAdapter.isShowing())
            bidAdapter.dismiss();

        if (null != cartAdapter && cartAdapter.isShowing())
            cartAdapter.dismiss();

        if (null != searchType && searchType.equals(SearchType.valueOf("SearchStone"))) {

            final Fragment currentFragment = getContentFragment();
            // parentFragment was recorded in onResume. A different fragment in the content frame
            // means the user has navigated away from the results, so the search header, bottom bar
            // and search title are restored.
            if (currentFragment != null && parentFragment != null && !currentFragment.equals(parentFragment)) {

                if (headerLayout != null) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                if (null != bottomBar)
                    bottomBar.setVisibility(View.VISIBLE);
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.diamondSearch));

                // Matches on the start of the fragment's toString text, so it depends on how that
                // fragment describes itself.
                if (currentFragment.toString().startsWith("SearchFragment")) {
                    if (clearSearchOnExit)
                        lastSearchMode = SearchType.blank;
                }
            }
        }

        // Balances the three registrations in onResume, so no broadcast reaches this fragment
        // while it is paused.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(checkClickReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(addToCartReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(filterReceiver);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem cart = menu.findItem(R.id.action_cart);

        MenuItem edit = menu.findItem(R.id.action_edit_search);
        doneMenuItem = menu.findItem(R.id.action_done);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        MenuItem seeMore = menu.findItem(R.id.action_more);
        MenuItem sortByItem = menu.findItem(R.id.action_sorting);
        // The save-search item is hidden every time the menu is prepared, whatever the search
        // type.
        bidMenuItem = menu.findItem(R.id.action_save_search);
        bidMenuItem.setVisible(false);
        // menuItem and exportMenuItem are reassigned only when searchType is set. Otherwise they
        // keep earlier values or stay null, which is why the later blocks check them.
        if (null != searchType) {
            menuItem = sortByItem;
            exportMenuItem = filterItem;
            if (searchType.equals(SearchType.valueOf("SearchStone"))) {
                edit.setVisible(true);
                menuItem.setVisible(true);
                filterItem.setVisible(false);
                seeMore.setVisible(false);
            } else if (searchType.equals(SearchType.valueOf("saveStone"))) {
                filterItem.setVisible(true);
                seeMore.setVisible(false);
            }

        }
        // Three checks follow in turn: the stored revised filter, then filterApplied, then
        // filterJson. Each sets both icons on every path.
        String revisedFilter = PrefsStore.getRevisedFilterObject(appContext);
        if (revisedFilter != null && !revisedFilter.isEmpty()) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        if (filterApplied) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        // This last check decides the icons left after the method returns. For example, with a
        // stored revised filter but an empty filterJson, both icons end up as the plain filter and
        // sort-by icons.
        if (filterJson != null && !filterJson.isEmpty()) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        filterActive = false;
        // The menu may not be prepared yet on the first resume. The null checks then skip the
        // icons until onPrepareOptionsMenu sets them.
        if (filterApplied) {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter_selected);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sorting_selected);
            }
        } else {
            if (exportMenuItem != null) {
                exportMenuItem.setIcon(R.drawable.ic_filter);
            }

            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_sort_by);
            }
        }
        clearSearchOnExit = true;

        if (null != searchType && searchType.equals(SearchType.valueOf("SearchStone"))) {

            // The fragment in the content frame is recorded here, so the comparison below is true
            // whenever the frame is not empty. onPause later compares against this same value.
            this.parentFragment = getContentFragment();
            final Fragment currentFragment = getContentFragment();
            if (currentFragment != null && parentFragment != null && currentFragment.equals(parentFragment)) {

                // In selection mode the title shows the number of selected results, otherwise
                // resultCount, for example the results title followed by "(12)".
                if (inSelectionMode) {
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + (selectedResults.size()) + ")");
                } else
                    UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + (resultCount) + ")");
            }
        }

        // Hidden while the results are shown. onPause makes them visible again once another
        // fragment takes the content frame.
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
        if (null != bottomBar)
            bottomBar.setVisibility(View.GONE);

        // The action names here must match those the senders broadcast. Each registration is
        // undone in onPause.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(checkClickReceiver, new IntentFilter("checkClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(addToCartReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("filterClick"));
        loadBidTerms2();
    }








}
