/*
 * Robolectric tests that log in to the app against a stub server and drive its stone screens: new
 * arrivals, featured and twin stones, deals, short holds, quality check, view requests, e-bid and
 * the stone detail page. Each test seeds rows in the server's store when it needs them, logs in,
 * and opens a screen from a dashboard tile, the dashboard search or the navigation drawer. It then
 * taps, ticks and confirms the way a user would, polling with runUntil until the app has answered.
 * Finally it checks the controls on screen, the latest toast, or the rows the server's store now
 * holds. Private helpers are shared across the tests: they find a row by its text, confirm the
 * newest alert, pick from popup menus and action dialogs, and run steps under a German locale.
 */
package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.shown;
import static com.nordalin.shivamjewels.AppHarness.login;
import static com.nordalin.shivamjewels.AppHarness.awaitStarted;
import static com.nordalin.shivamjewels.AppHarness.launch;
import static com.nordalin.shivamjewels.AppHarness.run;
import static com.nordalin.shivamjewels.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.search.AlvoRioFragment;
import app.search.DealsFragment;
import app.search.NewArrivalsFragment;
import app.search.QualityCheckFragment;
import app.search.StoneDetailFragment3;
import app.search.TwinStoneFragment;
import com.google.gson.JsonObject;
import stub.StubServer;

/** The stone detail and stone list jobs, from the login on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StonesTest {

    /**
     * Set in setUp before each test. Tests write rows into its store before login so the app's
     * first requests already see them, and afterwards read the same tables (cart, orders,
     * viewrequests, qc_requests, wishlist and others) to check what the app sent.
     */
    private StubServer server;

    /**
     * JUnit runs this before every test, so each test works against the server that startServer
     * returns here.
     */
    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    /**
     * JUnit runs this after every test, including one that failed, so the app is stopped before
     * the next test starts.
     */
    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /**
     * Taps the view with tileId inside whichever fragment is shown now, then waits up to 10 s for
     * a fragment of cls with a created view. If the wait ends without one, cls.cast throws for any
     * other fragment class.
     */
    private static <T extends Fragment> T open(MainActivity main, int tileId, Class<T> cls) throws Exception {
        shown(main).getView().findViewById(tileId).performClick();
        // A fragment can be shown before its view exists, and callers go straight to
        // getView().findViewById, so both parts of the check are needed.
        runUntil(() -> cls.isInstance(shown(main)) && shown(main).getView() != null, 10000);
        return cls.cast(shown(main));
    }

    /**
     * Counts adapter items rather than laid-out children, so rows scrolled off screen are counted
     * too. Gives 0 while the list has no adapter yet, which lets runUntil poll it from the moment
     * the screen opens.
     */
    private static int rows(View root, int recyclerId) {
        RecyclerView rv = root.findViewById(recyclerId);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Scrolls the list row by row, as a user does, to the row that shows the text. */
    private static View rowShowing(RecyclerView list, String text) throws InterruptedException {
        // Walks the adapter positions in order and returns the first row whose text matches, or
        // null once every position has been tried. The adapter is read without a null check, so
        // callers first wait until rows(...) has seen items.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // The 100 ms run lets the list lay out after the scroll; without it the holder for
            // position i would often still be unbound.
            run(100);
            // Returns null for a position that has no bound holder yet; such a position is simply
            // skipped.
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
            if (vh != null && shows(vh.itemView, text)) return vh.itemView;
        }
        return null;
    }

    /** The row showing the text, each row scrolled to and laid out as on a phone screen; null while it is missing. */
    private static View laidOutRow(RecyclerView list, String text) {
        // Performs no waiting, so it can be polled inside runUntil predicates. Returns null while
        // the adapter is not set or no row shows the text yet.
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Measuring and laying out at a fixed 1080 by 1920 pixels after each scroll binds the
            // holder for position i at once, without running the main looper.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
            if (vh != null && shows(vh.itemView, text)) return vh.itemView;
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the given text. The
     * match is on a substring, so "SJ1001" would also match a row showing "SJ10010". Visibility is
     * not checked, so a hidden TextView counts as well.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list's first row as the screen lays it out. */
    private static View firstRow(View root) throws InterruptedException {
        // Waits for laid-out children rather than adapter items, because the caller needs a real
        // row view to look inside.
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> list.getChildCount() > 0, 10000);
        // Child 0 is the topmost row view at the current scroll, which is adapter position 0 only
        // while the list has not been scrolled.
        return list.getChildAt(0);
    }

    @Test
    public void newArrivalsListTheServersNewStones() throws Exception {
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        runUntil(() -> rows(na.getView(), R.id.serachresultrecylcer) > 0, 15000);
        AppHarness.assertControlsShow(na.getView(), R.id.serachresultrecylcer, R.id.cart, R.id.add, R.id.wishlist, R.id.imgViewRequest, R.id.imgAlvoRio,
                R.id.imgqc, R.id.imgMore, R.id.imgEditTermbottom, R.id.txtArrival, R.id.txtBusiness, R.id.txtSaveSearchButton);
        // Row icons are checked on a laid-out row, because assertControlsShow needs views that are
        // actually on screen.
        AppHarness.assertControlsShow(firstRow(na.getView()), R.id.img_wishlist, R.id.imgVideo, R.id.imgCertificate, R.id.img_info);
        AppHarness.assertControlsShow(na.getView(), R.id.chkAll);
        android.widget.ImageView all = na.getView().findViewById(R.id.chkAll);
        // Ticking select-all must swap the box's picture. The shadow's getCreatedFromResId reports
        // which drawable resource the ImageView now shows.
        all.performClick();
        assertEquals(R.drawable.ic_check_select, org.robolectric.Shadows.shadowOf(all.getDrawable()).getCreatedFromResId());
        // the summary strip scrolls sideways, as a finger does, to the WVD info and to the No order toggle
        for (int id : new int[]{R.id.imgWVDInfo, R.id.linearNumberLayout}) {
            // The item sits in a container held by a HorizontalScrollView, which is why the code
            // climbs two parents to reach the scroll view.
            View v = na.getView().findViewById(id);
            ((android.widget.HorizontalScrollView) v.getParent().getParent()).scrollTo(v.getLeft() - 60, 0);
            // The scroll stops 60 pixels before the item's left edge: an item at left 900 scrolls
            // the strip to 840. The 100 ms run lets the scroll settle before the visibility check.
            run(100);
            AppHarness.assertControlsShow(na.getView(), id);
        }
        // Tapping the No order toggle after select-all must raise the select_one_stone toast. The
        // toast text is compared with the app's own string, so a change of wording in resources
        // does not break the test.
        na.getView().findViewById(R.id.linearNumberLayout).performClick();
        assertEquals(main.getString(R.string.select_one_stone), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Recreated by the system, as after a rotation, the new arrivals screen reads its first page again without a crash. */
    @Test
    public void newArrivalsRecreatedByTheSystemReadTheirFirstPage() throws Exception {
        MainActivity main = login();
        open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        // AppHarness.turned gives the activity that replaces main after a system recreation. From
        // here on, only that new activity is looked at.
        MainActivity turned = AppHarness.turned(main);
        // Two seconds let the recreated screen repeat its first page request. A crash during that
        // reload would fail the test here, before the single check below.
        run(2000);
        assertTrue(shown(turned).getView() != null);
    }

    /** SJ1001 is on hold, so the list comes with a stone in viewing; back from its page brings the list again. */
    @Test
    public void aNewArrivalsStoneOpensAndBackShowsTheListAgain() throws Exception {
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        // The list view is found once and reused by the polls until the screen changes.
        RecyclerView list = na.getView().findViewById(R.id.serachresultrecylcer);
        // The poll waits for SJ1001's row itself, because its stone_stock control is what opens
        // the stone's page.
        runUntil(() -> laidOutRow(list, "SJ1001") != null, 15000);
        View row = laidOutRow(list, "SJ1001");
        AppHarness.assertControlsShow(row, R.id.stone_stock);
        row.findViewById(R.id.stone_stock).performClick();
        // The detail check needs all three parts: the StoneDetailFragment class, a created view,
        // and SJ1001's id in that view, so a page still loading does not count.
        runUntil(() -> shown(main) instanceof app.search.StoneDetailFragment && shown(main).getView() != null
                && shows(shown(main).getView(), "SJ1001"), 15000);
        // Pressing back goes through the activity, as the hardware key does, so the fragment back
        // stack decides what comes back.
        main.onBackPressed();
        // Identity with na proves the same list fragment returned. The recycler is looked up again
        // from na.getView() because returning from the back stack may give the fragment a new
        // view, and the old list reference would then be stale.
        runUntil(() -> shown(main) == na && na.getView() != null
                && laidOutRow(na.getView().findViewById(R.id.serachresultrecylcer), "SJ1001") != null, 15000);
    }

    /** With no e-bid on the new stones and SJ1001 in viewing, back from its page shows the same status badges as the list first did. */
    @Test
    public void aNewArrivalsStoneOpensAndBackShowsTheSameBadges() throws Exception {
        // Done before login so the app's first list request already sees the ebids table without
        // the row for pktMasterId 6.
        server.store.remove("ebids", "pktMasterId", "6");
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        RecyclerView list = na.getView().findViewById(R.id.serachresultrecylcer);
        runUntil(() -> laidOutRow(list, "SJ1001") != null, 15000);
        // Six badge views of the list screen, read by id from the screen's root.
        int[] badges = {R.id.txtArrival, R.id.txtBusiness, R.id.txtTwin, R.id.txtRevised, R.id.txtisInView, R.id.txtActiveBid};
        int[] first = new int[badges.length];
        // Records each badge's visibility (VISIBLE, INVISIBLE or GONE) as the list first showed
        // it, at the same index as its id in badges.
        for (int i = 0; i < badges.length; i++) first[i] = na.getView().findViewById(badges[i]).getVisibility();
        laidOutRow(list, "SJ1001").findViewById(R.id.stone_stock).performClick();
        runUntil(() -> shown(main) instanceof app.search.StoneDetailFragment && shown(main).getView() != null
                && shows(shown(main).getView(), "SJ1001"), 15000);
        main.onBackPressed();
        runUntil(() -> shown(main) == na && na.getView() != null
                && laidOutRow(na.getView().findViewById(R.id.serachresultrecylcer), "SJ1001") != null, 15000);
        for (int i = 0; i < badges.length; i++) {
            // The resource entry name is the failure message, so a mismatch names the badge that
            // changed after back.
            assertEquals(main.getResources().getResourceEntryName(badges[i]), first[i], na.getView().findViewById(badges[i]).getVisibility());
        }
    }

    /** On a device whose numbers use a decimal comma, a new arrival's page still fills in. */
    @Test
    public void aNewArrivalsStoneOpensOnADecimalCommaDevice() throws Exception {
        // Login runs inside the locale switch as well, so every number the app parses or prints on
        // the way to the page uses Locale.GERMANY.
        onDecimalCommaDevice(() -> {
            MainActivity main = login();
            NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
            RecyclerView list = na.getView().findViewById(R.id.serachresultrecylcer);
            runUntil(() -> laidOutRow(list, "SJ1001") != null, 15000);
            laidOutRow(list, "SJ1001").findViewById(R.id.stone_stock).performClick();
            // The page counts as filled once its view shows SJ1001's id. A parse failure on a
            // comma-formatted number would keep the wait from ever passing.
            runUntil(() -> shown(main) instanceof app.search.StoneDetailFragment && shown(main).getView() != null
                    && shows(shown(main).getView(), "SJ1001"), 15000);
        });
    }

    /**
     * Opened through the dashboard's featured view-all link, which the test expects to show
     * StoneSearchFragment2 with the shared search toolbar.
     */
    @Test
    public void featuredStonesShowTheirActionsAndQuickFilters() throws Exception {
        MainActivity main = login();
        app.search.StoneSearchFragment2 featured = open(main, R.id.txtFeaturedViewAll, app.search.StoneSearchFragment2.class);
        runUntil(() -> rows(featured.getView(), R.id.serachresultrecylcer) > 0, 15000);
        AppHarness.assertControlsShow(featured.getView(), R.id.serachresultrecylcer, R.id.cart, R.id.add, R.id.wishlist, R.id.imgViewRequest, R.id.imgAlvoRio,
                R.id.imgqc, R.id.imgMore, R.id.imgEditTermbottom, R.id.txtArrival, R.id.txtBusiness);
    }

    @Test
    public void twinStonesListThePairs() throws Exception {
        MainActivity main = login();
        // Twin stones open from their own dashboard tile into TwinStoneFragment.
        TwinStoneFragment twin = open(main, R.id.layoutTwinStone, TwinStoneFragment.class);
        runUntil(() -> rows(twin.getView(), R.id.serachresultrecylcer) > 0, 15000);
        AppHarness.assertControlsShow(twin.getView(), R.id.serachresultrecylcer, R.id.cart, R.id.add, R.id.wishlist, R.id.imgViewRequest, R.id.imgAlvoRio,
                R.id.imgqc, R.id.imgMore, R.id.imgEditTermbottom, R.id.txtArrival, R.id.txtBusiness);
        // A twin row carries a second set of video, certificate and info icons (the ids ending in
        // 2) next to the first set, and all of them must show.
        AppHarness.assertControlsShow(firstRow(twin.getView()), R.id.img_wishlist, R.id.imgVideo, R.id.imgCertificate, R.id.img_info,
                R.id.imgVideo2, R.id.imgCertificate2, R.id.img_info2);
    }

    /** On a device whose numbers use a decimal comma, ticking a pair sums its carats (1.50 + 1.51). */
    @Test
    public void aTwinPairTickedOnADecimalCommaDeviceSumsItsCarats() throws Exception {
        onDecimalCommaDevice(() -> {
            MainActivity main = login();
            TwinStoneFragment twin = open(main, R.id.layoutTwinStone, TwinStoneFragment.class);
            View root = twin.getView();
            RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
            // At least two rows must be loaded before the row showing SJ1005 is looked for.
            runUntil(() -> rows(root, R.id.serachresultrecylcer) >= 2, 15000);
            ((android.widget.CheckBox) rowShowing(list, "SJ1005").findViewById(R.id.stone_check)).setChecked(true);
            // Ticking SJ1005 must make the total cover the pair: 1.50 + 1.51 = 3.01. The expected
            // text uses a point, while the default locale here is German, so the app must not
            // print the total with a decimal comma.
            runUntil(() -> "3.01".equals(((TextView) root.findViewById(R.id.txtTotalCarat)).getText().toString()), 10000);
        });
    }

    @Test
    public void dealsListTheOpenDeals() throws Exception {
        // dealsList has already waited for position 0 to be bound, so its holder is not null here.
        RecyclerView list = dealsList(login());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // the first stone's shape picture (round.png) comes from the stub: a wrong address brings no picture
        android.widget.ImageView shape = row.findViewById(R.id.imgShape);
        // The shape picture is loaded after the row binds, so the wait is for a drawable to be set
        // on imgShape.
        runUntil(() -> shape.getDrawable() != null, 15000);
        AppHarness.assertControlsShow(row, R.id.cardDeal, R.id.imgShape, R.id.txtDealTitle, R.id.stoneShape, R.id.stoneCount,
                R.id.txtTimeRemain, R.id.txtAvailable);
        // "Round pair deal" and "2 Stones" are the stub's first deal as the list must print them.
        assertEquals("Round pair deal", ((TextView) row.findViewById(R.id.txtDealTitle)).getText().toString());
        assertEquals("2 Stones", ((TextView) row.findViewById(R.id.stoneCount)).getText().toString());
        assertDealTotalsShow(row);
        // the second deal's row starts on the screen under the first
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 10000);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // assertBelow checks that the second deal's row starts under the first deal's row on the
        // screen.
        AppHarness.assertBelow(row, second);
        AppHarness.assertControlsShow(second, R.id.txtDealTitle);
    }

    /**
     * Parallel to DEAL_TOTAL_WORDS. Entry i of this array must show beside the string at entry i
     * of that one, so both arrays keep the same length and order, and a new total is added at the
     * same index in both.
     */
    private static final int[] DEAL_TOTALS = {R.id.txtCarats, R.id.txtColour, R.id.txtLab, R.id.txtAvgRap, R.id.txtAvgPrice,
            R.id.txtCut, R.id.txtClarity, R.id.txtFLo, R.id.txtAvgDisc, R.id.txtTotalAmount};
    private static final int[] DEAL_TOTAL_WORDS = {R.string.dealCarats, R.string.colorTilte, R.string.lab, R.string.avgRapTitle,
            R.string.dealAvgPrice, R.string.cut, R.string.clarityTilte, R.string.flo, R.string.dealAvgDisc, R.string.dealTotalAmount};

    /** Fails unless the first deal's totals (deal_totals) show whole, each in one line after its word. */
    private static void assertDealTotalsShow(View screen) {
        // The word for each total is read from resources at run time, so the check follows
        // whatever language the test device uses.
        for (int i = 0; i < DEAL_TOTALS.length; i++)
            OrdersTest.assertBesideWord(screen, DEAL_TOTALS[i], screen.getResources().getString(DEAL_TOTAL_WORDS[i]));
        // Fixed values from the stub's first deal: 2.03 carats and a total amount of 15515.85,
        // both printed with two decimals.
        assertEquals("2.03", ((TextView) screen.findViewById(R.id.txtCarats)).getText().toString());
        assertEquals("15515.85", ((TextView) screen.findViewById(R.id.txtTotalAmount)).getText().toString());
    }

    /** Opens the Deals tile and returns its list once the first deal's row is there. */
    private static RecyclerView dealsList(MainActivity main) throws Exception {
        // Used both by the deals list test and by openFirstDeal, so both start from the same
        // loaded list.
        DealsFragment deals = open(main, R.id.layoutDeals, DealsFragment.class);
        RecyclerView list = deals.getView().findViewById(R.id.recDeals);
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 15000);
        return list;
    }

    /**
     * Opens the Deals tile, then the first deal by a tap on its row's card, which stands whole on the screen;
     * returns the deal's screen once its stones are listed.
     */
    private static View openFirstDeal(MainActivity main) throws Exception {
        // The card is tapped, rather than the row's root view, because it is the control that
        // opens the deal; it is first checked to stand whole on the screen.
        View row = dealsList(main).findViewHolderForAdapterPosition(0).itemView;
        AppHarness.assertControlsShow(row, R.id.cardDeal);
        row.findViewById(R.id.cardDeal).performClick();
        // DealsFragment2 is the deal's own screen. Its stone list reuses the recDeals id, which is
        // why rows(deal, R.id.recDeals) reads the deal screen's list and not the deals list.
        runUntil(() -> shown(main) instanceof app.search.DealsFragment2 && shown(main).getView() != null, 10000);
        View deal = shown(main).getView();
        runUntil(() -> rows(deal, R.id.recDeals) > 0, 15000);
        return deal;
    }

    /**
     * Covers the short holds screen: its title after coming from another screen, its two tab
     * counts, only current holds in the first tab, and a real touch on the Past tab.
     */
    @Test
    public void shortHoldsListTheUsersActiveHolds() throws Exception {
        // a user who has seen the dashboard tour: no tour step takes the tap below
        app.session.PrefsStore.setDashboardTutorial(org.robolectric.RuntimeEnvironment.getApplication(), false);
        // a second ended hold
        JsonObject ended = server.store.find("viewrequests", "id", "2").deepCopy();
        // The copy of hold 2 loses its id so the store can give it an id of its own on insert. The
        // test at the foot of the file reads such an id back after inserting a row without one.
        ended.remove("id");
        // The copy points at another stone so the past tab lists two distinct holds. With hold 2
        // that makes the "Past(2)" expected below.
        ended.addProperty("pktMasterId", "4");
        server.store.insert("viewrequests", ended);
        MainActivity main = login();
        // opened from the drawer after another screen, the holds show their own title and both tabs' counts
        open(main, R.id.llConfirmed, app.search.ConfirmedFragment.class);
        // String.valueOf turns a null title into the text "null" instead of failing, so the poll
        // keeps waiting while no title is set yet.
        runUntil(() -> main.getString(R.string.confirmed).equals(String.valueOf(main.getSupportActionBar().getTitle())), 10000);
        MenuItem item = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_short_hold);
        // Calls the drawer's selection handler directly with the real menu item, which runs the
        // same code as a tap in the open drawer.
        main.onNavigationItemSelected(item);
        runUntil(() -> shown(main) instanceof AlvoRioFragment && shown(main).getView() != null, 10000);
        View root = shown(main).getView();
        runUntil(() -> shows(root, "SJ1001"), 15000);
        // SJ1003 must not be in the current tab; the last lines of this test expect it once the
        // past tab is open.
        assertFalse(shows(root, "SJ1003"));
        // The title and the past count are polled together because both are set once the holds
        // reply arrives; the current count is then read once.
        runUntil(() -> main.getString(R.string.alvoRio).equals(String.valueOf(main.getSupportActionBar().getTitle()))
                && "Past(2)".equals(((TextView) root.findViewById(R.id.txtPast)).getText().toString()), 10000);
        assertEquals("Current(1)", ((TextView) root.findViewById(R.id.txtCurrent)).getText().toString());
        // A tap where the word Past shows opens the past holds.
        View past = root.findViewById(R.id.txtPast);
        // getLocationInWindow gives the view's top-left corner in window pixels. Adding half the
        // width and height gives the centre point that the touch events use.
        int[] at = new int[2];
        past.getLocationInWindow(at);
        float x = at[0] + past.getWidth() / 2f, y = at[1] + past.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The touch is sent to the decor view, not to txtPast, so the view that really lies at
        // that point gets it. A layout that covers the tab would take the touch and the test would
        // fail.
        main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same spot, forming one short tap.
        // Both events carry meta state 0.
        main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // SJ1003, absent from the current tab above, must appear once the past holds load.
        runUntil(() -> shows(root, "SJ1003"), 15000);
    }

    @Test
    public void qualityCheckListsTheUsersRequests() throws Exception {
        // Quality-check requests are inserted after login but before the list is opened, so the
        // screen's first load already includes them.
        MainActivity main = login();
        View root = openQualityCheck(main, "2", "SJ1002");
        AppHarness.assertControlsShow(root, R.id.cart, R.id.add, R.id.wishlist, R.id.imgViewRequest, R.id.imgAlvoRio,
                R.id.imgqc, R.id.imgDelete, R.id.imgMore, R.id.txtArrival, R.id.txtBusiness);
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        // The first row must be shorter than the list, so one request does not stretch to fill the
        // whole screen.
        assertTrue(list.getChildAt(0).getHeight() < list.getHeight());
    }

    /** Puts the stone in the user's quality-check requests and opens that list by the view-request screen's menu once it shows the stone. */
    private View openQualityCheck(MainActivity main, String pktMasterId, String stock) throws Exception {
        // One request for user 1 on the given stone, inserted directly into the server's
        // qc_requests table.
        JsonObject row = new JsonObject();
        row.addProperty("userId", "1");
        row.addProperty("pktMasterId", pktMasterId);
        server.store.insert("qc_requests", row);
        // The quality-check list is reached from the view-request screen, opened here through the
        // drawer's user view request item.
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_user_view_request));
        runUntil(() -> shown(main) instanceof app.search.BidCartFragment && shown(main).getView() != null, 10000);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's qc_details item becomes visible only after the view-request screen is up,
        // so the poll waits for that before tapping it.
        runUntil(() -> menu.findItem(R.id.qc_details).isVisible(), 10000);
        // performIdentifierAction runs the same handler as a user's tap on that toolbar item; 0
        // passes no flags.
        menu.performIdentifierAction(R.id.qc_details, 0);
        runUntil(() -> shown(main) instanceof QualityCheckFragment && shown(main).getView() != null, 10000);
        View root = shown(main).getView();
        // Waits for the requested stock number in the list, so the caller gets the screen with its
        // rows already loaded.
        runUntil(() -> shows(root, stock), 15000);
        return root;
    }

    /** The dashboard's search by stone id, as a user types it, up to the detail screen showing the stone. */
    private StoneDetailFragment3 openDetail(MainActivity main, String stoneId) throws Exception {
        // The shown fragment must be the dashboard, since the search box and its button are looked
        // up in its view. Tests call this right after login.
        View dash = shown(main).getView();
        ((EditText) dash.findViewById(R.id.edtSearch)).setText(stoneId);
        // The search is run by tapping the search icon after the text is set, as a user does;
        // setting the text alone does not search.
        dash.findViewById(R.id.imgSearch).performClick();
        // A search by stone id is expected to open StoneDetailFragment3 directly, not a result
        // list.
        runUntil(() -> shown(main) instanceof StoneDetailFragment3 && shown(main).getView() != null, 10000);
        StoneDetailFragment3 detail = (StoneDetailFragment3) shown(main);
        // The page counts as ready once its view shows the searched id, so callers can read its
        // fields at once.
        runUntil(() -> shows(detail.getView(), stoneId), 15000);
        return detail;
    }

    /**
     * Waits up to 5 s for the newest dialog to be a showing AlertDialog, then taps its positive
     * button. Only the newest dialog is looked at, so it must be called after the action that
     * raises the prompt.
     */
    private static void confirmLatestDialog() throws InterruptedException {
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void stoneDetailFromTheDashboardSearchAddsTheStoneToTheCart() throws Exception {
        MainActivity main = login();
        // The cart row count is taken before anything is added, so a single new row can be told
        // from rows already in the stub.
        int before = server.store.table("cart").size();
        StoneDetailFragment3 detail = openDetail(main, "SJ1009");
        // The video web view showing means the page's media has loaded, which the checks on the
        // icons below rely on.
        runUntil(() -> detail.getView().findViewById(R.id.webView).isShown(), 10000);
        AppHarness.assertControlsShow(detail.getView(), R.id.imgCart, R.id.imgAddOffDisc, R.id.imgWishlist, R.id.imgViewRequest,
                R.id.imgAlvoRio, R.id.imgqc, R.id.imgStone, R.id.imgVideo, R.id.imgCerti, R.id.imgPlay, R.id.txtStoneTitle, R.id.stock, R.id.txtCaratTitle, R.id.stone_carat);
        // the quality-check icon stays once the video shows (a view hidden after its first layout keeps its size)
        assertTrue(detail.getView().findViewById(R.id.imgqc).isShown());
        // a title stands beside its value, and the carat title keeps its word
        int[] title = new int[2], value = new int[2];
        // Screen locations of the carat title and its value are compared by their y values: equal
        // tops mean the two stand on one row.
        detail.getView().findViewById(R.id.txtCaratTitle).getLocationOnScreen(title);
        detail.getView().findViewById(R.id.stone_carat).getLocationOnScreen(value);
        assertEquals(title[1], value[1]);
        assertEquals("Carat", ((TextView) detail.getView().findViewById(R.id.txtCaratTitle)).getText().toString());
        // "2263.80" and the report number "7300236" are the stub's values for SJ1009 as the page
        // must print them.
        assertEquals("2263.80", ((TextView) detail.getView().findViewById(R.id.stone_total)).getText().toString());
        // the certificate number stands beside Report
        assertEquals("7300236", ((TextView) detail.getView().findViewById(R.id.stone_report)).getText().toString());
        // Adding to the cart asks for confirmation first. The server row must appear only after
        // the confirmation is tapped.
        detail.getView().findViewById(R.id.imgCart).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.table("cart").size() == before + 1, 10000);
        // New rows go at the end of the cart table, so index before is the row just added.
        // SJ1009's pktMasterId is expected to be "9".
        assertEquals("9", server.store.table("cart").get(before).getAsJsonObject().get("pktMasterId").getAsString());
    }

    /** On a device whose numbers use a decimal comma, the stone's page still fills in. */
    @Test
    public void aStoneDetailOnADecimalCommaDeviceShowsTheStone() throws Exception {
        onDecimalCommaDevice(() -> {
            // login() runs inside the steps, so the whole path to the page runs under the German
            // locale.
            StoneDetailFragment3 detail = openDetail(login(), "SJ1009");
            // The report number shows only once the page has filled its fields, so its appearance
            // is the sign the page filled in.
            runUntil(() -> "7300236".equals(((TextView) detail.getView().findViewById(R.id.stone_report)).getText().toString()), 10000);
        });
    }

    /** The polish grade stands beside Polish, and the ratio keeps its own row. */
    @Test
    public void aStoneDetailShowsItsPolishBesideItsTitleAndTheRatioApart() throws Exception {
        StoneDetailFragment3 detail = openDetail(login(), "SJ1009");
        // Waits on the report number so all of the page's fields are filled before any is read.
        runUntil(() -> "7300236".equals(((TextView) detail.getView().findViewById(R.id.stone_report)).getText().toString()), 10000);
        View polishTitle = detail.getView().findViewById(R.id.txtPolishTilte);
        // The polish grade "VG" must be found in the same parent as the Polish title, which is
        // what "beside its title" means here.
        assertTrue(shows((View) polishTitle.getParent(), "VG"));
        // "1.01" is SJ1009's ratio as the page prints it, shown in its own view.
        assertEquals("1.01", ((TextView) detail.getView().findViewById(R.id.txtRatio)).getText().toString());
        assertTrue(polishTitle.isShown());
    }

    @Test
    public void phygitalSharesTheStonesLink() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1002");
        // imgPhysical opens the phygital dialog as a dialog fragment in the detail's fragment
        // manager.
        detail.getView().findViewById(R.id.imgPhysical).performClick();
        // Half a second lets the dialog fragment be added before the fragment list is searched.
        run(500);
        androidx.fragment.app.DialogFragment dialog = null;
        // Keeps the last PhygitalDialog found. If none is found, dialog stays null and the next
        // line fails.
        for (Fragment f : detail.getParentFragmentManager().getFragments()) {
            if (f instanceof app.action.PhygitalDialog) dialog = (androidx.fragment.app.DialogFragment) f;
        }
        AppHarness.assertControlsShow(dialog.getView(), R.id.imgShare, R.id.imgCancel);
        dialog.getDialog().findViewById(R.id.imgShare).performClick();
        // The share button must start a chooser. The intent it wraps is in EXTRA_INTENT, as
        // Intent.createChooser puts it.
        Intent chooser = AppHarness.nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the stone's id as the last path segment of the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/SJ1002"));
        // Cancel must remove the dialog fragment from the manager, not just hide its dialog. The
        // 300 ms run lets the removal go through.
        dialog.getView().findViewById(R.id.imgCancel).performClick();
        run(300);
        assertFalse(detail.getParentFragmentManager().getFragments().contains(dialog));
    }

    @Test
    public void aDealOpensFromTheListAndIsPutOnHold() throws Exception {
        MainActivity main = login();
        View deal = openFirstDeal(main);
        // The deal screen must show its stone list and both actions: hold (imgAlvoRio) and
        // confirm.
        AppHarness.assertControlsShow(deal, R.id.recDeals, R.id.imgAlvoRio, R.id.imgConfirm);
        // the totals under the stones, each beside its word
        assertDealTotalsShow(deal);
        // The totals must sit under the stone list, checked on the carats total.
        AppHarness.assertBelow(deal.findViewById(R.id.recDeals), deal.findViewById(R.id.txtCarats));
        deal.findViewById(R.id.imgAlvoRio).performClick();
        confirmLatestDialog();
        // The hold is confirmed once the stub's deal 1 records user 1 in holdUserId.
        runUntil(() -> "1".equals(server.store.find("deals", "id", "1").get("holdUserId").getAsString()), 10000);
    }

    /** The view of the shown dialog fragment of that class. */
    private static View dialogView(MainActivity main, Class<? extends Fragment> cls) throws Exception {
        // A one-element array is used because the lambda cannot assign a local variable. If
        // several matching fragments exist, the last one with a view wins.
        View[] view = new View[1];
        runUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) view[0] = f.getView();
            }
            return view[0] != null;
        }, 10000);
        return view[0];
    }

    @Test
    public void aViewingIsRequestedForTheStoneFromItsDetail() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1005");
        // The view-request icon on the page opens TimeSelectionDialog as a dialog fragment.
        detail.getView().findViewById(R.id.imgViewRequest).performClick();
        View view = dialogView(main, app.action.TimeSelectionDialog.class);
        ((android.widget.RadioButton) view.findViewById(R.id.rdNow)).setChecked(true);
        // rdNow is picked before submitting. The request row then appears for pktMasterId 5 and is
        // expected to carry flexible true.
        view.findViewById(R.id.txtSubmit).performClick();
        runUntil(() -> server.store.find("viewrequests", "pktMasterId", "5") != null, 10000);
        assertTrue(server.store.find("viewrequests", "pktMasterId", "5").get("flexible").getAsBoolean());
    }

    /**
     * The date 86400000 ms (24 hours) from now in the default time zone, formatted as yyyy-MM-dd.
     * It must match the date the app writes for the next day, so both sides read the same clock.
     */
    private static String tomorrow() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
    }

    /** Others fill tomorrow's 17:30 viewing slot. */
    private void fillTomorrowsLastSlot() {
        // Three requests by another user (userId 2) on the same stone at tomorrow 17:30. The slot
        // picker is then expected to offer that slot as taken.
        for (int i = 0; i < 3; i++) {
            JsonObject other = new JsonObject();
            other.addProperty("userId", "2");
            other.addProperty("pktMasterId", "1");
            // Same timestamp layout as the app's own rows: date, space, time with milliseconds.
            other.addProperty("appointmentDate", tomorrow() + " 17:30:00.000");
            server.store.insert("viewrequests", other);
        }
    }

    /** Picks the next day in the viewing dialog and its first slot once the slots show tomorrow's: all sixteen open but the filled 17:30. */
    @SuppressWarnings("unchecked")
    private static void pickTheFirstNextDaySlot(View dialog) throws Exception {
        ((android.widget.RadioButton) dialog.findViewById(R.id.rdNextDay)).setChecked(true);
        // A one-element array again, so the poll can hand the first slot's view back to the code
        // after it.
        View[] first = new View[1];
        runUntil(() -> {
            // The newest dialog is the time picker only once it has been opened; before that it
            // can be another dialog, or one that is no longer showing.
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            RecyclerView slots = picker.isShowing() ? picker.findViewById(R.id.rvTime) : null;
            // No slot list is on screen yet, so txtTime is tapped to open the picker and the poll
            // tries again.
            if (slots == null) {
                dialog.findViewById(R.id.txtTime).performClick();
                return false;
            }
            // The adapter's own view holder type is used through an unchecked cast, which the
            // annotation on the method allows.
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) slots.getAdapter();
            // Each of the 16 slots is checked by creating and binding a holder directly, so the
            // result does not depend on how many rows the picker lays out.
            for (int i = 0; i < 16; i++) {
                RecyclerView.ViewHolder slot = adapter.createViewHolder(slots, 0);
                if (i < adapter.getItemCount()) adapter.bindViewHolder(slot, i);
                // Positions 0 to 14 must have a click listener and position 15 (the filled 17:30)
                // must not. For i = 15, a listener fails the check, just as a list shorter than 16
                // does.
                if (i >= adapter.getItemCount() || slot.itemView.findViewById(R.id.tvTime).hasOnClickListeners() != i < 15) {
                    // Wrong slots mean the picker shows another day's answer. It is closed and the
                    // day is chosen again, so the next poll sees a fresh reply.
                    picker.dismiss();
                    // the same day's reply came after the next day's: pick the next day again, as a user would
                    ((android.widget.RadioButton) dialog.findViewById(R.id.rdNow)).setChecked(true);
                    ((android.widget.RadioButton) dialog.findViewById(R.id.rdNextDay)).setChecked(true);
                    return false;
                }
                // Position 0 is the day's first slot. Its bound view keeps the adapter's click
                // listener, which the click after the wait uses.
                if (i == 0) first[0] = slot.itemView.findViewById(R.id.tvTime);
            }
            return true;
        }, 10000);
        // Clicking the first slot is expected to pick 10:00, as the tests using this helper check.
        first[0].performClick();
    }

    @Test
    public void aNextDayViewingSlotIsRequestedForTheStoneFromItsDetail() throws Exception {
        // Filled before login so the slot answer for tomorrow already counts the three other
        // requests.
        fillTomorrowsLastSlot();
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1005");
        detail.getView().findViewById(R.id.imgViewRequest).performClick();
        View view = dialogView(main, app.action.TimeSelectionDialog.class);
        pickTheFirstNextDaySlot(view);
        view.findViewById(R.id.txtSubmit).performClick();
        runUntil(() -> server.store.find("viewrequests", "pktMasterId", "5") != null, 10000);
        // The request must carry tomorrow's date at the first slot's time, 10:00, with
        // milliseconds.
        assertEquals(tomorrow() + " 10:00:00.000", server.store.find("viewrequests", "pktMasterId", "5").get("appointmentDate").getAsString());
    }

    @Test
    public void theStoneIsSentForQualityCheckFromItsDetail() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1005");
        // The quality-check icon asks for confirmation; the request row for pktMasterId 5 must
        // appear only after it.
        detail.getView().findViewById(R.id.imgqc).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("qc_requests", "pktMasterId", "5") != null, 10000);
    }

    @Test
    public void theStoneIsShortHeldFromItsDetail() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1005");
        // The hold icon opens a dialog with the whlTime duration wheel, which the poll below waits
        // for.
        detail.getView().findViewById(R.id.imgAlvoRio).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 10000);
        // Submitting the wheel leaves its first duration chosen, then a second prompt is
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSubmit).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("viewrequests", "pktMasterId", "5") != null, 10000);
        JsonObject hold = server.store.find("viewrequests", "pktMasterId", "5");
        assertTrue(hold.get("isHold").getAsBoolean());
        // the wheel's first duration: 30 minutes
        java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The gap must be 30 minutes: 30 × 60000 = 1800000 ms between appointmentDate and endDate,
        // both parsed with the store's format.
        assertEquals(30 * 60000L, at.parse(hold.get("endDate").getAsString()).getTime() - at.parse(hold.get("appointmentDate").getAsString()).getTime());
    }

    @Test
    public void aShortHeldStoneIsConfirmedWithAnEncryptedOrder() throws Exception {
        MainActivity main = login();
        MenuItem item = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_short_hold);
        // The short holds are opened from the drawer, as in openShortHolds, but without its extra
        // half-second wait.
        main.onNavigationItemSelected(item);
        runUntil(() -> shown(main) instanceof AlvoRioFragment && shown(main).getView() != null, 10000);
        View root = shown(main).getView();
        runUntil(() -> shows(root, "SJ1001"), 15000);
        // The orders count is taken before confirming, so the new order is the one at index
        // before.
        int before = server.store.table("orders").size();
        ((android.widget.CheckBox) root.findViewById(R.id.all_stone_check)).setChecked(true);
        // all_stone_check ticks every current hold; only SJ1001 is there, so the order's first
        // stone is expected to be pktMasterId "1".
        root.findViewById(R.id.txtConfirmFromCart).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.table("orders").size() == before + 1, 10000);
        assertEquals("1", server.store.table("orders").get(before).getAsJsonObject().getAsJsonArray("stones")
                .get(0).getAsJsonObject().get("pktMasterId").getAsString());
    }

    @Test
    public void addingAStoneAlreadyInTheCartShowsTheServersRefusal() throws Exception {
        MainActivity main = login();
        int before = server.store.table("cart").size();
        // SJ1002 is expected to be in the stub's cart already, so the server refuses the add.
        StoneDetailFragment3 detail = openDetail(main, "SJ1002");
        detail.getView().findViewById(R.id.imgCart).performClick();
        confirmLatestDialog();
        // The toast is checked for the server's words "already in your cart", then the cart table
        // must still have its old size.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("already in your cart"), 10000);
        assertEquals(before, server.store.table("cart").size());
    }

    @Test
    public void aStoneWithAVideoShowsItWithoutTheVideoNotFoundMessage() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1008");
        // The web view must become visible for a stone with a video; txtMessage, the not-found
        // note, must then not be shown.
        runUntil(() -> detail.getView().findViewById(R.id.webView).getVisibility() == View.VISIBLE, 10000);
        assertFalse(detail.getView().findViewById(R.id.txtMessage).isShown());
    }

    @Test
    public void theStoneIsWishListedFromItsDetail() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1010");
        // For a stone not on the wish list, the icon first opens a dialog holding txtWishList,
        // then asks for confirmation.
        detail.getView().findViewById(R.id.imgWishlist).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtWishList) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtWishList).performClick();
        confirmLatestDialog();
        // SJ1010 is expected as pktMasterId "10" in the wishlist table.
        runUntil(() -> server.store.find("wishlist", "pktMasterId", "10") != null, 10000);
    }

    @Test
    public void aWishListedStoneIsRemovedFromTheWishListFromItsDetail() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1004");
        // SJ1004 is expected to be on the wish list already, so the icon goes straight to a
        // confirmation, and the row must leave the table.
        detail.getView().findViewById(R.id.imgWishlist).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("wishlist", "pktMasterId", "4") == null, 10000);
    }

    @Test
    public void aSelectedQualityCheckRequestIsDeleted() throws Exception {
        // A second request, for the stone with pktMasterId 3. openQualityCheck then adds the one
        // for 5, so the list holds both.
        JsonObject other = new JsonObject();
        other.addProperty("userId", "1");
        other.addProperty("pktMasterId", "3");
        server.store.insert("qc_requests", other);
        MainActivity main = login();
        View root = openQualityCheck(main, "5", "SJ1005");
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        // Waits for SJ1003 as well, because openQualityCheck only waits for SJ1005.
        runUntil(() -> shows(root, "SJ1003"), 10000);
        // both requests are ticked, and each goes by its own id
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 1080 by 1920 binds the holders for both positions, so
        // neither lookup below returns null.
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.stone_check)).setChecked(true);
            // 300 ms after each tick lets the screen record the selection before the next one.
            run(300);
        }
        root.findViewById(R.id.imgDelete).performClick();
        confirmLatestDialog();
        // The delete must remove both rows, seen as the qc_requests table emptying.
        runUntil(() -> server.store.table("qc_requests").size() == 0, 10000);
    }

    /** Taps the item of the popup menu shown last, as a user does. */
    private static void pickMenuItem(int id) {
        // Robolectric's shadow of the application reports the last PopupWindow shown, which is the
        // one that imgMore opens.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The popup list's items are the menu's MenuItems, so their ids can be compared with
            // the wanted action id.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // A null view is passed because the item is chosen by its position; position and
                // id are both i.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none.
     */
    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void aSelectedQualityCheckStoneIsConfirmedWithAnEncryptedOrder() throws Exception {
        MainActivity main = login();
        View root = openQualityCheck(main, "5", "SJ1005");
        // Counted after openQualityCheck, so only a row added by this confirmation changes the
        // orders table size.
        int before = server.store.table("orders").size();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        // imgMore opens the popup menu whose confirm item pickMenuItem taps; 300 ms let it show.
        root.findViewById(R.id.imgMore).performClick();
        run(300);
        pickMenuItem(R.id.action_confirm);
        confirmLatestDialog();
        runUntil(() -> server.store.table("orders").size() == before + 1, 10000);
        // The new order's first stone must be pktMasterId "5", the stone just ticked.
        assertEquals("5", server.store.table("orders").get(before).getAsJsonObject().getAsJsonArray("stones")
                .get(0).getAsJsonObject().get("pktMasterId").getAsString());
    }

    @Test
    public void aDealIsConfirmedOnceAndThenRefusedAsSold() throws Exception {
        MainActivity main = login();
        View deal = openFirstDeal(main);
        // The first confirmation must mark the stub's deal 1 as sold to user 1 (soldUserId).
        deal.findViewById(R.id.imgConfirm).performClick();
        confirmLatestDialog();
        runUntil(() -> "1".equals(server.store.find("deals", "id", "1").get("soldUserId").getAsString()), 10000);
        // The same screen confirms again; this time the server must answer with the sold toast.
        deal.findViewById(R.id.imgConfirm).performClick();
        confirmLatestDialog();
        runUntil(() -> "This deal is already sold".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void aSelectedNewArrivalIsAddedToTheCartHeldAndEmailed() throws Exception {
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        View root = na.getView();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        // At least five rows, so that the row showing SJ1006 is loaded before it is looked for.
        runUntil(() -> rows(root, R.id.serachresultrecylcer) >= 5, 15000);
        ((android.widget.CheckBox) rowShowing(list, "SJ1006").findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        // The stone's store id, used below for the cart, hold and email checks; the test expects
        // "6" for SJ1006.
        String pid = "6";
        root.findViewById(R.id.cart).performClick();
        confirmLatestDialog();
        // Each step waits for its server row before the next action, so the steps do not overlap.
        runUntil(() -> server.store.find("cart", "pktMasterId", pid) != null, 10000);

        // Holding takes the same wheel dialog and confirmation as on the detail page.
        root.findViewById(R.id.imgAlvoRio).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSubmit).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("viewrequests", "pktMasterId", pid) != null, 10000);
        assertTrue(server.store.find("viewrequests", "pktMasterId", pid).get("isHold").getAsBoolean());

        root.findViewById(R.id.imgMore).performClick();
        run(300);
        // The excel action is expected to add one email whose first stone is the ticked stone's
        // id.
        pickMenuItem(R.id.action_excel);
        runUntil(() -> server.store.table("emails").size() == 1, 10000);
        assertEquals(pid, server.store.table("emails").get(0).getAsJsonObject().getAsJsonArray("stones").get(0).getAsString());
    }

    /** Chooses the item at index of the action dialog on screen. */
    private static void pickAction(int index) throws InterruptedException {
        // Waits up to 5 s for an ActionDialog that is showing, then chooses the row at index.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof app.action.ActionDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sky_action_dialog_list_content);
        // The row view is built through the adapter so performItemClick gets a real view for that
        // position.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // 300 ms let the next dialog open. Two calls in a row therefore choose in two nested
        // dialogs.
        run(300);
    }

    @Test
    public void newArrivalsTermsChangeUnlessLockedAndTheWvdEstimateArrives() throws Exception {
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        View root = na.getView();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> rows(root, R.id.serachresultrecylcer) >= 5, 15000);
        ((android.widget.CheckBox) rowShowing(list, "SJ1006").findViewById(R.id.stone_check)).setChecked(true);
        // One second lets the WVD estimate for the ticked stone arrive before the breakdown is
        // opened.
        run(1000);
        root.findViewById(R.id.imgWvdBrekOut).performClick();
        // The breakdown is a popup window whose content view is a single TextView.
        TextView breakOut = (TextView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        String confirmation = main.getString(R.string.totalConfirmation);
        // The confirmation total must be printed with a dollar sign and must not be $0.00, so an
        // estimate did arrive.
        assertTrue(breakOut.getText().toString().contains(confirmation + " $"));
        assertFalse(breakOut.getText().toString().contains(confirmation + " $0.00"));

        // isLock is set straight on the store's row, so the server's next answer on the terms sees
        // it without a restart.
        server.store.find("userterms", "userId", "1").addProperty("isLock", true);
        root.findViewById(R.id.imgEditTermbottom).performClick();
        // Index 0 in the first dialog, then index 1 in the one it opens, is the same term change
        // tried twice below.
        pickAction(0);
        pickAction(1);
        runUntil(() -> "Your term is locked".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // While locked, the stored term stays "C0". After unlocking, the same two picks must turn
        // it into "C7".
        assertEquals("C0", server.store.find("userterms", "userId", "1").get("numb").getAsString());
        server.store.find("userterms", "userId", "1").addProperty("isLock", false);
        root.findViewById(R.id.imgEditTermbottom).performClick();
        pickAction(0);
        pickAction(1);
        runUntil(() -> "C7".equals(server.store.find("userterms", "userId", "1").get("numb").getAsString()), 10000);
    }

    @Test
    public void aSelectedTwinPairIsSentForQualityCheckAndAddedToTheCart() throws Exception {
        MainActivity main = login();
        TwinStoneFragment twin = open(main, R.id.layoutTwinStone, TwinStoneFragment.class);
        View root = twin.getView();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> rows(root, R.id.serachresultrecylcer) >= 2, 15000);
        ((android.widget.CheckBox) rowShowing(list, "SJ1005").findViewById(R.id.stone_check)).setChecked(true);
        run(500);
        root.findViewById(R.id.imgqc).performClick();
        confirmLatestDialog();
        // The quality-check rows for both stones must exist before the cart add is tried.
        runUntil(() -> server.store.find("qc_requests", "pktMasterId", "4") != null
                && server.store.find("qc_requests", "pktMasterId", "5") != null, 10000);
        root.findViewById(R.id.cart).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("cart", "pktMasterId", "4") != null
                && server.store.find("cart", "pktMasterId", "5") != null, 10000);
    }

    @Test
    public void newArrivalsNotifyMeNeedsANameAndSavesTheSearchWithNotification() throws Exception {
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        View root = na.getView();
        runUntil(() -> rows(root, R.id.serachresultrecylcer) > 0, 15000);
        int before = server.store.table("savedsearches").size();
        // The save-search button opens a plain dialog, which is read as the latest dialog.
        root.findViewById(R.id.txtSaveSearchButton).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with an empty name must keep the dialog open and set an error on the name's input
        // layout.
        dialog.findViewById(R.id.btnSave).performClick();
        run(300);
        assertTrue(dialog.isShowing());
        assertTrue(((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.txtInputSearchName)).getError() != null);
        ((EditText) dialog.findViewById(R.id.edtSearchName)).setText("Fresh arrivals");
        dialog.findViewById(R.id.btnSave).performClick();
        // With a name, the search must be saved once, counted against the size taken before, and
        // with notifyMe true.
        runUntil(() -> server.store.find("savedsearches", "name", "Fresh arrivals") != null, 10000);
        assertEquals(before + 1, server.store.table("savedsearches").size());
        assertTrue(server.store.find("savedsearches", "name", "Fresh arrivals").get("notifyMe").getAsBoolean());
    }

    @Test
    public void theStonesImageIsDownloadedAndItsLinkSharedFromItsDetail() throws Exception {
        MainActivity main = login();
        StoneDetailFragment3 detail = openDetail(main, "SJ1005");
        // Storage permissions are granted first, so the download action does not stop to ask for
        // them.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // clickMenuItem runs the activity's menu handling for the download item, as a toolbar tap
        // would.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_download);
        run(300);
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        AppHarness.assertControlsShow(options.getWindow().getDecorView(), R.id.imgClose,
                R.id.txtDownloadImage, R.id.txtDownloadVideo, R.id.txtDownloadCerti, R.id.txtDownloadAll);
        // Close must dismiss the options dialog; the menu is then used again to reach the image
        // download.
        options.findViewById(R.id.imgClose).performClick();
        assertFalse(options.isShowing());
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_download);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDownloadImage).performClick();
        android.app.DownloadManager dm = (android.app.DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadowDm = org.robolectric.Shadows.shadowOf(dm);
        // Exactly one request must reach DownloadManager, and its address must end with /img/ and
        // the image name stored for stone 5.
        assertEquals(1, shadowDm.getRequestCount());
        android.app.DownloadManager.Request request = shadowDm.getRequest(0);
        assertTrue(org.robolectric.Shadows.shadowOf(request).getUri().toString()
                .endsWith("/img/" + server.store.find("stones", "id", "5").get("imageName").getAsString()));

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_share);
        // The share item starts a chooser; the wrapped intent's text must end with /share/SJ1005.
        Intent share = AppHarness.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/SJ1005"));
    }

    @Test
    public void aQualityCheckStoneConfirmedMeanwhileByAnotherBuyerIsRefused() throws Exception {
        MainActivity main = login();
        // An order by user 2 for pktMasterId 5, inserted directly, stands for another buyer who
        // confirmed the stone first.
        JsonObject sold = new JsonObject();
        sold.addProperty("userId", "2");
        JsonObject stone = new JsonObject();
        stone.addProperty("pktMasterId", "5");
        com.google.gson.JsonArray stones = new com.google.gson.JsonArray();
        stones.add(stone);
        sold.add("stones", stones);
        server.store.insert("orders", sold);
        // Counted after that insert, so only a new order from this user would change the size.
        int before = server.store.table("orders").size();
        View root = openQualityCheck(main, "5", "SJ1005");
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        root.findViewById(R.id.imgMore).performClick();
        run(300);
        pickMenuItem(R.id.action_confirm);
        confirmLatestDialog();
        // The server must refuse with the stone's number in the toast, no order must be added, and
        // the quality-check screen must stay shown.
        runUntil(() -> "Stone SJ1005 is already confirmed".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(before, server.store.table("orders").size());
        assertTrue(shown(main) instanceof QualityCheckFragment);
    }

    @Test
    public void revisedPriceOfferTermsAreChosenAndASelectedStoneConfirmedWithAnEncryptedOrder() throws Exception {
        // Turns on the e-bid part of the stub before login, so the drawer's e-bid item leads to
        // BidFragment2.
        AppHarness.runEBid(true);
        MainActivity main = login();
        MenuItem item = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_ebid);
        main.onNavigationItemSelected(item);
        runUntil(() -> shown(main) instanceof app.search.BidFragment2 && shown(main).getView() != null, 10000);
        View root = shown(main).getView();
        runUntil(() -> rows(root, R.id.serachresultrecylcer) > 0, 15000);
        // Half a second lets the list finish binding before the term icon is used.
        run(500);

        // openWhenListed taps the term icon once it is on screen; the two picks that follow choose
        // in its nested dialogs.
        AppHarness.openWhenListed(root.findViewById(R.id.imgeditterm));
        pickAction(1);
        pickAction(0);
        confirmLatestDialog();
        // The terms are saved once the bidterms row for user 1 says "Credit".
        runUntil(() -> server.store.find("bidterms", "userId", "1") != null
                && "Credit".equals(server.store.find("bidterms", "userId", "1").get("terms").getAsString()), 10000);
        // One second lets the list reload under the new terms before SJ1006 is looked for.
        run(1000);

        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> laidOutRow(list, "SJ1006") != null, 15000);
        ((android.widget.CheckBox) laidOutRow(list, "SJ1006").findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        int before = server.store.table("orders").size();
        root.findViewById(R.id.imgMore).performClick();
        run(300);
        pickMenuItem(R.id.action_confirm);
        confirmLatestDialog();
        // SJ1006 is expected to be refused as already confirmed, with no new order.
        runUntil(() -> "Stone SJ1006 is already confirmed".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(before, server.store.table("orders").size());

        // imgViewMyBid switches the same list to the user's own bids, where SJ1004 is expected.
        root.findViewById(R.id.imgViewMyBid).performClick();
        runUntil(() -> laidOutRow(list, "SJ1004") != null, 15000);
        ((android.widget.CheckBox) laidOutRow(list, "SJ1004").findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        root.findViewById(R.id.imgMore).performClick();
        run(300);
        pickMenuItem(R.id.action_confirm);
        confirmLatestDialog();
        runUntil(() -> server.store.table("orders").size() == before + 1, 10000);
        // The new order's first stone must be pktMasterId "4".
        assertEquals("4", server.store.table("orders").get(before).getAsJsonObject().getAsJsonArray("stones")
                .get(0).getAsJsonObject().get("pktMasterId").getAsString());
    }

    /** Adds the viewing (SJ1010, 2099), opens its edit dialog from the view-request list and returns the dialog's view. */
    private View editViewing(JsonObject viewing) throws Exception {
        // The caller's object is filled and inserted as it is, so the caller can read its id and
        // later values from it.
        viewing.addProperty("userId", "1");
        viewing.addProperty("pktMasterId", "10");
        // A 2099 date keeps the viewing upcoming, with a 30-minute span to endDate; isPast and
        // isHold are both false.
        viewing.addProperty("appointmentDate", "2099-01-01 11:00:00.000");
        viewing.addProperty("endDate", "2099-01-01 11:30:00.000");
        viewing.addProperty("isPast", false);
        viewing.addProperty("isHold", false);
        server.store.insert("viewrequests", viewing);
        MainActivity main = login();
        MenuItem item = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_user_view_request);
        main.onNavigationItemSelected(item);
        runUntil(() -> shown(main) instanceof app.search.BidCartFragment && shown(main).getView() != null, 10000);
        View root = shown(main).getView();
        RecyclerView list = root.findViewById(R.id.AlvoRioRecycler);
        // The view-request screen lists viewings in AlvoRioRecycler; the SJ1010 row is waited for
        // there.
        runUntil(() -> laidOutRow(list, "SJ1010") != null, 15000);
        View row = laidOutRow(list, "SJ1010");
        // The row must show an edit picture and a non-empty time before the edit icon is tapped.
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.imgEdit)).getDrawable() != null);
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().length() > 0);
        row.findViewById(R.id.imgEdit).performClick();
        // The tap must open EditTimeRequestDialog as a dialog fragment; its view is returned once
        // created.
        return dialogView(main, app.action.EditTimeRequestDialog.class);
    }

    @Test
    public void aRequestedViewingIsMadeFlexibleFromTheViewRequestList() throws Exception {
        JsonObject viewing = new JsonObject();
        View view = editViewing(viewing);
        // The id was given to the object when it was inserted, so it can be read after
        // editViewing.
        String id = viewing.get("id").getAsString();
        ((android.widget.RadioButton) view.findViewById(R.id.rdNow)).setChecked(true);
        view.findViewById(R.id.txtSubmit).performClick();
        // Waits until the server's row has otherData; it must then read "Flexible" and have flag2
        // set.
        runUntil(() -> server.store.find("viewrequests", "id", id).has("otherData"), 10000);
        assertEquals("Flexible", server.store.find("viewrequests", "id", id).get("otherData").getAsString());
        assertTrue(server.store.find("viewrequests", "id", id).get("flag2").getAsBoolean());
    }

    @Test
    public void aRequestedViewingIsMovedToANextDaySlotFromTheViewRequestList() throws Exception {
        // The slot is filled before editViewing logs in, so the picker's answer for tomorrow
        // already counts it.
        fillTomorrowsLastSlot();
        JsonObject viewing = new JsonObject();
        View view = editViewing(viewing);
        pickTheFirstNextDaySlot(view);
        view.findViewById(R.id.txtSubmit).performClick();
        // The inserted object is the row the store holds, so the server's update to
        // appointmentDate shows on viewing itself.
        runUntil(() -> (tomorrow() + " 10:00:00.000").equals(viewing.get("appointmentDate").getAsString()), 10000);
    }

    private View openShortHolds(MainActivity main) throws Exception {
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_short_hold));
        // The short holds screen is AlvoRioFragment.
        runUntil(() -> shown(main) instanceof AlvoRioFragment && shown(main).getView() != null, 10000);
        View root = shown(main).getView();
        runUntil(() -> shows(root, "SJ1001"), 15000);
        // After SJ1001 shows, half a second lets the totals under the list fill in before callers
        // read them.
        run(500);
        return root;
    }

    @Test
    public void shortHoldsShowTheWeeklyLimitLeftAndTheVolumeDiscountWallet() throws Exception {
        MainActivity main = login();
        View root = openShortHolds(main);
        // "4" is the weekly limit left for user 1, as the stub answers it.
        assertEquals("4", ((TextView) root.findViewById(R.id.txtLimit)).getText().toString());
        // scrolled down, the totals under the list stand each beside its word
        root.scrollTo(0, ((ViewGroup) root).getChildAt(0).getHeight());
        run(300);
        // Parallel to words below: values[i] must stand beside the string at words[i], so both
        // arrays keep the same length and order.
        int[] values = {R.id.txtNo, R.id.txtTotalDiscount, R.id.txtTotalAll, R.id.txtCommonFPer, R.id.txtWDVTotal, R.id.txtRemainingTotal,
                R.id.txtTotalPayable, R.id.txtLimit};
        int[] words = {R.string.no, R.string.disc, R.string.total, R.string.fPerTitle, R.string.wvd, R.string.remainingToGet,
                R.string.finalPayable, R.string.weeklyLimit};
        for (int i = 0; i < values.length; i++) OrdersTest.assertBesideWord(root, values[i], main.getString(words[i]));
        // The weeklylimit menu item opens a dialog whose txtvolumedisc must also read "4".
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.weeklylimit);
        assertEquals("4", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtvolumedisc)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtClose).performClick();
        // The WVD info icon fills txtVolDisc inside holdMainLayout; the half-second run lets it
        // appear.
        root.findViewById(R.id.imgWVDInfo).performClick();
        run(500);
        TextView msg = root.findViewById(R.id.holdMainLayout).findViewById(R.id.txtVolDisc);
        assertTrue(msg.getText().toString().startsWith("Confirmed in the last six days: $"));
    }

    @Test
    public void oneShortHoldIsEndedFromItsRowAndTheSelectedRestAllAtOnce() throws Exception {
        // A current hold for SJ1002 for user 1, ending in 2099, so it stays after SJ1001's hold
        // ends.
        JsonObject hold = new JsonObject();
        hold.addProperty("userId", "1");
        hold.addProperty("pktMasterId", "2");
        hold.addProperty("appointmentDate", "2026-12-18 09:00:00.000");
        hold.addProperty("endDate", "2099-12-18 17:00:00.000");
        hold.addProperty("isPast", false);
        hold.addProperty("isHold", true);
        server.store.insert("viewrequests", hold);
        MainActivity main = login();
        View root = openShortHolds(main);
        RecyclerView list = root.findViewById(R.id.AlvoRioRecycler);
        // Ends only SJ1001, through the txtEnd on its own row; hold 1 must turn isPast.
        rowShowing(list, "SJ1001").findViewById(R.id.txtEnd).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("viewrequests", "id", "1").get("isPast").getAsBoolean(), 10000);
        // The list must then drop SJ1001 and still show SJ1002.
        runUntil(() -> !shows(root, "SJ1001") && shows(root, "SJ1002"), 10000);
        ((android.widget.CheckBox) root.findViewById(R.id.all_stone_check)).setChecked(true);
        run(300);
        root.findViewById(R.id.txtEnd).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("viewrequests", "pktMasterId", "2").get("isPast").getAsBoolean(), 10000);
    }

    @Test
    public void aShortHeldStoneIsAddedToTheCartAndViewRequestedAndTheTermChanged() throws Exception {
        MainActivity main = login();
        View root = openShortHolds(main);
        RecyclerView list = root.findViewById(R.id.AlvoRioRecycler);
        ((android.widget.CheckBox) rowShowing(list, "SJ1001").findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        root.findViewById(R.id.cart).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("cart", "pktMasterId", "1") != null, 10000);
        // Two seconds let the screen settle after the cart add before the term dialog is opened.
        run(2000);
        root.findViewById(R.id.imgEditTermbottom).performClick();
        pickAction(0);
        pickAction(1);
        runUntil(() -> "C7".equals(server.store.find("userterms", "userId", "1").get("numb").getAsString()), 10000);

        // pastLayout switches the same list to past holds, where SJ1003 is expected.
        root.findViewById(R.id.pastLayout).performClick();
        runUntil(() -> laidOutRow(list, "SJ1003") != null, 15000);
        ((android.widget.CheckBox) laidOutRow(list, "SJ1003").findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        root.findViewById(R.id.imgViewRequest).performClick();
        app.action.TimeSelectionDialog[] dialog = new app.action.TimeSelectionDialog[1];
        // Same search as dialogView, but it keeps the fragment itself, whose view the steps below
        // read.
        runUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof app.action.TimeSelectionDialog && f.getView() != null) dialog[0] = (app.action.TimeSelectionDialog) f;
            }
            return dialog[0] != null;
        }, 10000);
        ((android.widget.RadioButton) dialog[0].getView().findViewById(R.id.rdNow)).setChecked(true);
        dialog[0].getView().findViewById(R.id.txtSubmit).performClick();
        // The stub stores flexible as a value that a search for "true" finds. The row found must
        // be for pktMasterId "3", the stone ticked in the past tab.
        runUntil(() -> server.store.find("viewrequests", "flexible", "true") != null, 10000);
        assertEquals("3", server.store.find("viewrequests", "flexible", "true").get("pktMasterId").getAsString());
    }

    @Test
    public void twinStonesFilterSheetNarrowsThePairs() throws Exception {
        MainActivity main = login();
        TwinStoneFragment twin = open(main, R.id.layoutTwinStone, TwinStoneFragment.class);
        View root = twin.getView();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> laidOutRow(list, "SJ1001") != null, 15000);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        // 1.5 s let the filter sheet be added before the fragment list is searched.
        run(1500);
        app.filter.DiamondFilterSheet sheet = null;
        // Keeps the last DiamondFilterSheet found; if none is found, sheet stays null and the next
        // step fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.filter.DiamondFilterSheet) sheet = (app.filter.DiamondFilterSheet) f;
        }
        ((TextView) sheet.getView().findViewById(R.id.etStoneId)).setText("SJ1004,SJ1005");
        sheet.getView().findViewById(R.id.txtApply).performClick();
        // The list must show SJ1005 and no longer SJ1001, then hold exactly two rows.
        runUntil(() -> laidOutRow(list, "SJ1005") != null && laidOutRow(list, "SJ1001") == null, 15000);
        assertEquals(2, rows(root, R.id.serachresultrecylcer));
    }

    @Test
    public void aSelectedQualityCheckStoneIsAddedToTheCartAndShortHeld() throws Exception {
        MainActivity main = login();
        View root = openQualityCheck(main, "5", "SJ1005");
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        root.findViewById(R.id.cart).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("cart", "pktMasterId", "5") != null, 10000);
        run(1000);
        // The list refreshes after the cart add, so the first row is waited for and ticked again
        // before the hold.
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);
        ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stone_check)).setChecked(true);
        run(300);
        root.findViewById(R.id.imgAlvoRio).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSubmit).performClick();
        confirmLatestDialog();
        runUntil(() -> server.store.find("viewrequests", "pktMasterId", "5") != null, 10000);
        assertTrue(server.store.find("viewrequests", "pktMasterId", "5").get("isHold").getAsBoolean());
    }

    @Test
    public void newArrivalsToggleOnEmptiesTheListAndOffShowsTheSearchAgain() throws Exception {
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        View root = na.getView();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> laidOutRow(list, "SJ1006") != null, 15000);
        // The loaded count is kept so the count after the second tap can be checked against it.
        int shown = rows(root, R.id.serachresultrecylcer);
        root.findViewById(R.id.txtArrival).performClick();
        run(300);
        // After the first txtArrival tap the list must be empty at once, after only a 300 ms run.
        assertEquals(0, rows(root, R.id.serachresultrecylcer));
        root.findViewById(R.id.txtArrival).performClick();
        runUntil(() -> laidOutRow(list, "SJ1006") != null, 15000);
        assertEquals(shown, rows(root, R.id.serachresultrecylcer));
    }

    @Test
    public void twinStonesQuickFilterNarrowsThePairsAndClearsAgain() throws Exception {
        MainActivity main = login();
        TwinStoneFragment twin = open(main, R.id.layoutTwinStone, TwinStoneFragment.class);
        View root = twin.getView();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> laidOutRow(list, "SJ1001") != null && laidOutRow(list, "SJ1004") != null, 15000);
        root.findViewById(R.id.txtArrival).performClick();
        // The quick filter keeps SJ1001 and drops SJ1004, leaving two rows. Tapping again must
        // bring back all three.
        runUntil(() -> laidOutRow(list, "SJ1001") != null && laidOutRow(list, "SJ1004") == null, 15000);
        assertEquals(2, rows(root, R.id.serachresultrecylcer));
        root.findViewById(R.id.txtArrival).performClick();
        runUntil(() -> laidOutRow(list, "SJ1001") != null && laidOutRow(list, "SJ1004") != null, 15000);
        assertEquals(3, rows(root, R.id.serachresultrecylcer));
    }

    @Test
    public void newArrivalsFilterSheetNarrowsTheList() throws Exception {
        MainActivity main = login();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        View root = na.getView();
        RecyclerView list = root.findViewById(R.id.serachresultrecylcer);
        runUntil(() -> laidOutRow(list, "SJ1006") != null && laidOutRow(list, "SJ1001") != null, 15000);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        run(1500);
        app.filter.DiamondFilterSheet sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.filter.DiamondFilterSheet) sheet = (app.filter.DiamondFilterSheet) f;
        }
        ((TextView) sheet.getView().findViewById(R.id.etStoneId)).setText("SJ1006");
        sheet.getView().findViewById(R.id.txtApply).performClick();
        // Filtering by SJ1006 must drop SJ1001 and leave two rows.
        runUntil(() -> laidOutRow(list, "SJ1006") != null && laidOutRow(list, "SJ1001") == null, 15000);
        assertEquals(2, rows(root, R.id.serachresultrecylcer));
    }

    /** Steps of a test, run by {@link #onDecimalCommaDevice}. */
    private interface Steps {
        /**
         * Unlike Runnable, may throw checked exceptions, so the lambdas can call login and
         * runUntil directly.
         */
        void run() throws Exception;
    }

    /** Runs the steps on a device whose numbers use a decimal comma (German), then puts the locale back. */
    private static void onDecimalCommaDevice(Steps steps) throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // The default Locale is set for the whole JVM, so the app's own formatting and parsing
        // inside the steps see the German format.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            steps.run();
        } finally {
            // In finally, so the old locale comes back even when the steps fail, and later tests
            // do not run under the German format.
            java.util.Locale.setDefault(before);
        }
    }
}
