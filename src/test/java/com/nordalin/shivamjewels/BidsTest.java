/*
 * Robolectric tests drive the app as a user does, from the log-in screen through the revised-price
 * list, e-bids, bid results, the demand list and view requests. Each test then checks what the
 * stub server's store holds and which controls show whole on screen. setUp resets the shared
 * server and static app state and creates the content providers before any activity is built.
 * tearDown stops the request queue so no reply from one test reaches the next. The private helpers
 * open drawer items, wait on row texts, tap through the window and answer the alert and action
 * dialogs that the flows raise.
 */
package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stub.StubServer;

/** Bids and view requests, each reached from the log-in screen on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BidsTest {

    /**
     * The one server AppHarness keeps for the whole run. Its store is reset in setUp, so rows a
     * test inserts or removes stay within that test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The reset comes before any activity exists, so no screen reads state an earlier test
        // left; the providers are created before log-in, as a started process would have them.
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    @After
    public void tearDown() {
        // Pending requests are cancelled and the queue stopped, so a late reply cannot reach a
        // screen of the next test.
        AppHarness.stopApp();
    }

    /** Opens a drawer item as the user does and returns the fragment that then fills the content frame. */
    private Fragment open(MainActivity main, int itemId) throws Exception {
        // A bare RoboMenuItem carries only the id. The 300 ms of looper time lets the fragment
        // transaction commit before the content frame is read.
        main.onNavigationItemSelected(new RoboMenuItem(itemId));
        AppHarness.run(300);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(f);
        return f;
    }

    /** Runs the app until the list shows that many rows (the stones and the list's loading footer). */
    private static void awaitRows(Fragment f, int recyclerId, int n) throws Exception {
        // runUntil fails with a bare timeout; catching it and comparing the counts reports the
        // actual number of rows instead. The count includes the loading footer, so 3 means two
        // stones.
        try {
            AppHarness.runUntil(() -> rows(f, recyclerId) == n, 15000);
        } catch (AssertionError e) {
            assertEquals("rows", n, rows(f, recyclerId));
        }
    }

    /** The text of a view in a row of the list, the list laid out as on a phone screen; null while the row is missing. */
    private static String rowText(Fragment f, int recyclerId, int position, int viewId) {
        RecyclerView rv = f.getView().findViewById(recyclerId);
        // Forcing a measure and layout at 1080 × 1920 makes the list bind view holders for the
        // rows that fit, since findViewHolderForAdapterPosition finds none for rows never laid
        // out. A position outside that area still gives null, which the callers' equals checks
        // treat as not loaded yet.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((android.widget.TextView) row.itemView.findViewById(viewId)).getText().toString();
    }

    /** The screen laid out again as the phone shows it (rowText lays the list out at another size). */
    private static View asShown(Fragment f) throws Exception {
        // A new layout request plus a run of the looper makes the next pass use the list's real
        // size from its parent instead of rowText's fixed one.
        f.getView().findViewById(R.id.serachresultrecylcer).requestLayout();
        AppHarness.run(100);
        return f.getView();
    }

    private static View firstRow(View screen) {
        // After a layout, child 0 is the first attached row view, the top row on screen.
        return ((RecyclerView) screen.findViewById(R.id.serachresultrecylcer)).getChildAt(0);
    }

    /** Fails when the list is drawn over the WVD / remaining to get / final payable summary. */
    private static void assertListClearOfSummary(View screen) {
        android.graphics.Rect list = new android.graphics.Rect(), summary = new android.graphics.Rect();
        // Both rectangles are in the same root coordinates, so any overlap means the list is drawn
        // over the summary; the failure message prints both.
        screen.findViewById(R.id.serachresultrecylcer).getGlobalVisibleRect(list);
        screen.findViewById(R.id.txtTotalPayable).getGlobalVisibleRect(summary);
        assertTrue(list + " over " + summary, !android.graphics.Rect.intersects(list, summary));
    }

    /**
     * Logs in as a user who has seen the dashboard tour (a tour step takes the taps beside it), opens the
     * e-bids from the drawer and returns them once their first stone shows.
     */
    private Fragment openEBidsPastTheTour() throws Exception {
        // Set before log-in, so the dashboard never starts its tour for this user.
        app.session.PrefsStore.setDashboardTutorial(org.robolectric.RuntimeEnvironment.getApplication(), false);
        Fragment f = open(login(), R.id.nav_ebid);
        // SJ1006 in the first row marks the e-bid list as loaded.
        AppHarness.runUntil(() -> "SJ1006".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        return f;
    }

    /** A finger's tap on the view, through the window as the screen delivers it. */
    private static void tap(MainActivity main, View v) {
        // The centre of the view in window coordinates, which the decor view expects. Going
        // through the window lets any view drawn over the target take the touch, as on a device,
        // which performClick would skip.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same place and time make a tap for the view's click handling.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(
                    android.view.MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
    }

    private static int rows(Fragment f, int recyclerId) {
        RecyclerView rv = f.getView().findViewById(recyclerId);
        // Gives -1 while the view or its adapter is missing, so a wait for a row count, even zero,
        // keeps waiting until the list exists.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void revisedPriceBidsListTheRevisedStones() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        assertEquals("app.search.BidFragment", f.getClass().getName());
        awaitRows(f, R.id.serachresultrecylcer, 3);
        AppHarness.assertControlsShow(f.getView(), R.id.cart, R.id.add, R.id.wishlist, R.id.imgViewRequest, R.id.imgAlvoRio,
                R.id.imgqc, R.id.imgMore, R.id.txtArrival, R.id.txtisInView, R.id.txtTerms);
        assertEquals(main.getString(R.string.inView), ((android.widget.TextView) f.getView().findViewById(R.id.txtisInView)).getText().toString());
        // a tap on the view-request icon with the stones selected (one of them in the lab) shows the lab notice
        ((android.widget.CheckBox) f.getView().findViewById(R.id.all_stone_check)).setChecked(true);
        // The dialog already shown is kept so the wait below needs a newer one; the lab notice is
        // recognised by its txtClose view.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        f.getView().findViewById(R.id.imgViewRequest).performClick();
        AppHarness.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtClose) != null, 15000);
    }

    @Test
    public void revisedPriceFiltersNarrowTheListAndATapAgainClearsThem() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        awaitRows(f, R.id.serachresultrecylcer, 3);
        // of the two revised stones only SJ1004 has a twin
        f.getView().findViewById(R.id.txtTwin).performClick();
        // Two rows here: SJ1004 and the loading footer.
        AppHarness.runUntil(() -> rows(f, R.id.serachresultrecylcer) == 2
                && "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        // A second tap on the same filter clears it, and the three rows return.
        f.getView().findViewById(R.id.txtTwin).performClick();
        awaitRows(f, R.id.serachresultrecylcer, 3);
        // SJ1004 is put on hold meanwhile: In view, then Business, list it alone
        holdSJ1004();
        // One condition serves both the In view and the Business filter, each of which should list
        // the held SJ1004 alone.
        java.util.function.BooleanSupplier sj1004Alone = () -> rows(f, R.id.serachresultrecylcer) == 2
                && "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock));
        f.getView().findViewById(R.id.txtisInView).performClick();
        AppHarness.runUntil(sj1004Alone, 15000);
        // The second tap clears In view, so Business is then tried on the full list.
        f.getView().findViewById(R.id.txtisInView).performClick();
        awaitRows(f, R.id.serachresultrecylcer, 3);
        AppHarness.assertControlsShow(f.getView(), R.id.txtBusiness);
        f.getView().findViewById(R.id.txtBusiness).performClick();
        AppHarness.runUntil(sj1004Alone, 15000);
    }

    @Test
    public void aHeldStoneInRevisedPriceComesBackFromItsPageAndTickedTakesNoCart() throws Exception {
        // The hold is made before log-in, so the list's first load already sees it.
        holdSJ1004();
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.stone_stock).performClick();
        AppHarness.runUntil(() -> AppHarness.shown(main) instanceof app.search.StoneDetailFragment, 15000);
        // Back from the stone's page returns to the same fragment instance with a remade view; the
        // wait checks that instance, its view and the rebuilt row.
        main.onBackPressed();
        AppHarness.runUntil(() -> AppHarness.shown(main) == f && f.getView() != null
                && "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        // ticked, the held stone leaves the cart icon untappable
        ((android.widget.CheckBox) f.getView().findViewById(R.id.all_stone_check)).setChecked(true);
        // The cart turns unclickable once the ticked selection holds a held stone; the check waits
        // for that.
        AppHarness.runUntil(() -> !f.getView().findViewById(R.id.cart).isClickable(), 15000);
    }

    /** Puts the revised stone SJ1004 on a current hold, as the seed data holds SJ1001. */
    private void holdSJ1004() {
        // The copy keeps every field of the seed hold, such as its user and dates, and changes
        // only the stone id to 4; deepCopy leaves the seed row itself untouched.
        com.google.gson.JsonObject hold = server.store.find("viewrequests", "id", "1").deepCopy();
        hold.addProperty("pktMasterId", "4");
        server.store.insert("viewrequests", hold);
    }

    @Test
    public void aNewBidIsPlacedByPricePerCaratFromTheRevisedPriceStoneDetail() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        awaitRows(f, R.id.serachresultrecylcer, 3);
        // the second stone lies below the first screen: scroll to it
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).scrollToPosition(1);
        AppHarness.runUntil(() -> "SJ1007".equals(rowText(f, R.id.serachresultrecylcer, 1, R.id.stone_stock)), 15000);
        // Position 1 is SJ1007, whose stone id 7 is what the bid is looked up by below.
        android.app.Dialog dialog = placeBidDialog(main, f, 1).getDialog();
        AppHarness.assertControlsShow(dialog.getWindow().getDecorView(), R.id.et_AddDisc, R.id.et_AddCts);
        ((EditText) dialog.findViewById(R.id.et_AddCts)).setText("4000");
        dialog.findViewById(R.id.tv_place_bid).performClick();
        AppHarness.runUntil(() -> !dialog.isShowing(), 15000);
        // The 0.001 delta allows for the double read from the stored JSON.
        assertEquals(4000.0, server.store.find("bids", "pktMasterId", "7").get("userPerCaratePrice").getAsDouble(), 0.001);
        // the placed bid is edited from the icon that takes the bid icon's place
        AppHarness.run(300);
        AppHarness.assertControlsShow(AppHarness.shown(main).getView(), R.id.imgeditMyBid);
    }

    @Test
    public void bidResultsShowAssignedAndUnassignedBids() throws Exception {
        MainActivity main = login();
        // Right after log-in the content frame shows the dashboard, whose e-bid result link opens
        // the results.
        Fragment dash = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        dash.getView().findViewById(R.id.txtEBidResult).performClick();
        AppHarness.run(300);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("app.search.BidResultFragment", f.getClass().getName());
        android.widget.TextView unassigned = f.getView().findViewById(R.id.txtUnAssignedStone);
        // The unassigned tab's label ends in its count, (1) here, and the assigned tab's first row
        // is SJ1004; the one wait covers both.
        AppHarness.runUntil(() -> unassigned.getText().toString().endsWith("(1)")
                && "SJ1004".equals(rowText(f, R.id.bidRecycler, 0, R.id.stone_stock)), 15000);
        // rowText lays the list out by itself: lay the screen out again as it is drawn
        f.getView().requestLayout();
        AppHarness.run(100);
        AppHarness.assertControlsShow(f.getView(), R.id.assignLayout, R.id.txtAssigned, R.id.unAssignedLayout, R.id.txtUnAssignedStone);
        // The tab bar must stand fully above the list, not over its first row.
        AppHarness.assertBelow(f.getView().findViewById(R.id.assignLayout), f.getView().findViewById(R.id.bidRecycler));
        // the row: stone line, discount and total with its icons, then the bid's discount and terms
        AppHarness.assertControlsShow(((RecyclerView) f.getView().findViewById(R.id.bidRecycler)).getChildAt(0), R.id.tvStoneDetails,
                R.id.stone_disc, R.id.stone_total, R.id.imgVideo, R.id.imgCertificate, R.id.txtBidDisc, R.id.txtTerm);
        f.getView().findViewById(R.id.unAssignedLayout).performClick();
        // Switching to the unassigned tab relists the bids; its one stone is SJ1005.
        AppHarness.runUntil(() -> "SJ1005".equals(rowText(f, R.id.bidRecycler, 0, R.id.stone_stock)), 15000);
    }

    /** Opens the bid results from the dashboard and returns them once their assigned stone shows. */
    private static Fragment bidResults(MainActivity main) throws Exception {
        AppHarness.shown(main).getView().findViewById(R.id.txtEBidResult).performClick();
        AppHarness.run(300);
        Fragment f = AppHarness.shown(main);
        // SJ1004 leads the assigned tab, so its row marks the results as loaded.
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.bidRecycler, 0, R.id.stone_stock)), 15000);
        return f;
    }

    @Test
    public void bidResultsLeftBeforeTheirRepliesArriveShowNoCrash() throws Exception {
        MainActivity main = login();
        AppHarness.shown(main).getView().findViewById(R.id.txtEBidResult).performClick();
        // Executing the transaction directly shows the results without running the looper, so no
        // reply has been handled yet when the user leaves.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("app.search.BidResultFragment", AppHarness.shown(main).getClass().getName());
        // the user goes back while the stones and the unassigned count are still on their way
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Two seconds of looper time let the replies arrive after the fragment is gone; the test
        // passes if none of them throws.
        AppHarness.run(2000);
    }

    @Test
    public void bidResultsTurnedWhileATabRefreshesShowNoCrash() throws Exception {
        MainActivity main = login();
        Fragment f = bidResults(main);
        Throwable[] crash = new Throwable[1];
        // A crash on any thread, not only the test's, lands in crash[0]; the earlier handler is
        // put back in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            f.getView().findViewById(R.id.unAssignedLayout).performClick();
            // the screen turns within the refresh's 600 ms wait
            main.recreate();
            AppHarness.run(100);
            // A real-time sleep rather than looper time, so work timed by the wall clock also gets
            // past the 600 ms wait within the test.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        // Comparing with null makes a failure report the caught exception.
        assertEquals(null, crash[0]);
    }

    @Test
    public void aBidResultsTabTappedTwiceListsItsStoneOnce() throws Exception {
        Fragment f = bidResults(login());
        f.getView().findViewById(R.id.unAssignedLayout).performClick();
        // Two taps in a row start two refreshes of the same tab.
        f.getView().findViewById(R.id.unAssignedLayout).performClick();
        // a slow network: the second refresh clears the list before the first one's reply comes
        Thread.sleep(1500);
        AppHarness.runUntil(() -> "SJ1005".equals(rowText(f, R.id.bidRecycler, 0, R.id.stone_stock)), 15000);
        // A further second of looper time lets any late reply add its rows before they are
        // counted.
        AppHarness.run(1000);
        // the stone and the list's loading footer
        assertEquals(2, rows(f, R.id.bidRecycler));
    }




    @Test
    public void revisedPriceTermsChosenInTheActionDialogsAreSaved() throws Exception {
        // With the user's terms row removed, its reappearance after the two picks shows that the
        // choice was saved.
        server.store.remove("bidterms", "userId", "1");
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        awaitRows(f, R.id.serachresultrecylcer, 3);
        f.getView().findViewById(R.id.txtTerms).performClick();
        // Each pickFirst answers the action dialog on top with its first item; the second call
        // answers the dialog the first choice opened.
        pickFirst();
        pickFirst();
        AppHarness.runUntil(() -> server.store.find("bidterms", "userId", "1") != null, 15000);
    }

    @Test
    public void eBidsListOpenStonesFiltersAndMyBidsOnTheirIcon() throws Exception {
        // a user who has seen the dashboard tour (a tour step takes the taps beside it)
        app.session.PrefsStore.setDashboardTutorial(org.robolectric.RuntimeEnvironment.getApplication(), false);
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_ebid);
        assertEquals("app.search.BidListFragment", f.getClass().getName());
        // The e-bid list is ready once its first stone shows and the timer row is visible.
        AppHarness.runUntil(() -> "SJ1006".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock))
                && f.getView().findViewById(R.id.timerLayout).getVisibility() == View.VISIBLE, 15000);
        // the screen's own header, the list and the summary under it stand whole on the screen
        View screen = asShown(f);
        // Every listed control must be whole on screen with a real size, so a header icon pushed
        // off the edge fails here.
        AppHarness.assertControlsShow(screen, R.id.iv_back_button, R.id.txtTitle, R.id.timerText, R.id.iv_mydemand, R.id.iv_filter,
                R.id.iv_settings, R.id.imgViewMyBid, R.id.imgeditterm, R.id.txtTwin, R.id.serachresultrecylcer,
                R.id.txtWDVTotal, R.id.txtRemainingTotal, R.id.txtTotalPayable, R.id.cart, R.id.add);
        assertListClearOfSummary(screen);
        View row = firstRow(screen);
        AppHarness.assertControlsShow(row, R.id.stone_stock, R.id.txtEBidAdd, R.id.txtTitleFPer, R.id.txtFPer, R.id.imgVideo, R.id.img_info);
        assertEquals(main.getString(R.string.addBid), ((android.widget.TextView) row.findViewById(R.id.txtEBidAdd)).getText().toString());
        // Before a bid the row's button reads Add Bid; a tap turns the row into its bid fields.
        row.findViewById(R.id.txtEBidAdd).performClick();
        AppHarness.run(300);
        // The discount, price and delete controls now show in the same row.
        AppHarness.assertControlsShow(row, R.id.edtAddDisc, R.id.edtAddCts, R.id.txtFPer, R.id.imgDeleteEBid);
        // the filter sheet opens on a tap where its icon shows
        tap(main, screen.findViewById(R.id.iv_filter));
        // The filter sheet is a DiamondFilterSheet fragment. The wait needs its dialog made, then
        // every such sheet is cancelled so none stays over the list.
        AppHarness.runUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(x -> x instanceof app.filter.DiamondFilterSheet && ((app.filter.DiamondFilterSheet) x).getDialog() != null), 15000);
        main.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof app.filter.DiamondFilterSheet)
                .forEach(x -> ((app.filter.DiamondFilterSheet) x).getDialog().cancel());
        AppHarness.run(300);
        // the twin stones of the e-bid both carry the user's bids: no open stone is left
        f.getView().findViewById(R.id.txtTwin).performClick();
        // A count of 0 means no stone and no loading footer either.
        awaitRows(f, R.id.serachresultrecylcer, 0);
        // A further second checks that no late reply fills the list again.
        AppHarness.run(1000);
        assertEquals(0, rows(f, R.id.serachresultrecylcer));
        // Tapping the twin filter again clears it, and SJ1006 comes back.
        f.getView().findViewById(R.id.txtTwin).performClick();
        AppHarness.runUntil(() -> "SJ1006".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        // My bids lists the stones the user bid on, SJ1004 first.
        f.getView().findViewById(R.id.imgViewMyBid).performClick();
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        // a stone the user bid on: Edit Bid, its terms and its delete icon
        View bid = firstRow(asShown(f));
        assertEquals(main.getString(R.string.editEBid), ((android.widget.TextView) bid.findViewById(R.id.txtEBidAdd)).getText().toString());
        AppHarness.assertControlsShow(bid, R.id.txtEBidAdd, R.id.iv_info, R.id.imgDeleteEBid);
        // the header's back leaves the e-bids
        tap(main, f.getView().findViewById(R.id.iv_back_button));
        AppHarness.runUntil(() -> AppHarness.shown(main) instanceof app.search.DashboardFragment, 10000);
    }

    /** The demand icon lists the e-bid stones the user asked for, its red icon all again; a ticked stone goes to the quality check and the wish list by their icons. */
    @Test
    public void theDemandIconListsTheEBidStonesAskedForAndATickedOneGoesToQualityCheckAndWishList() throws Exception {
        Fragment f = openEBidsPastTheTour();
        // The activity is taken from the fragment, since openEBidsPastTheTour logs in on its own.
        MainActivity main = (MainActivity) f.requireActivity();
        View screen = asShown(f);
        AppHarness.assertControlsShow(screen, R.id.wishlist, R.id.imgViewRequest, R.id.imgAlvoRio, R.id.imgqc, R.id.imgMore);
        // of the e-bid's stones the user asked for SJ1005
        tap(main, screen.findViewById(R.id.iv_mydemand));
        // The demand filter lists only SJ1005. The red icon that replaces it clears the filter,
        // and SJ1006 leads again.
        AppHarness.runUntil(() -> "SJ1005".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        tap(main, asShown(f).findViewById(R.id.iv_mydemand_red));
        AppHarness.runUntil(() -> "SJ1006".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        // The first row's checkbox ticks SJ1006, stone id 6, which both requests below carry.
        tap(main, firstRow(asShown(f)).findViewById(R.id.stone_check));
        AppHarness.run(300);
        tap(main, screen.findViewById(R.id.imgqc));
        AppHarness.run(300);
        // Each of the two requests asks for confirmation in an alert dialog first.
        confirm();
        AppHarness.runUntil(() -> server.store.find("qc_requests", "pktMasterId", "6") != null, 15000);
        tap(main, screen.findViewById(R.id.wishlist));
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> server.store.find("wishlist", "pktMasterId", "6") != null, 15000);
    }

    /** A discount typed in the first row is the one its Save Bid sends, after further rows have shown (the keyboard closed). */
    @Test
    public void aBidTypedInAnEBidRowIsSentAfterMoreRowsShow() throws Exception {
        // Stones 7 and 8 join the open e-bid stones, so the list holds three of them plus its
        // footer.
        for (String pid : new String[]{"7", "8"}) {
            com.google.gson.JsonObject stone = new com.google.gson.JsonObject();
            stone.addProperty("pktMasterId", pid);
            server.store.insert("ebids", stone);
        }
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_ebid);
        // the three open stones and the loading footer, first laid out on a screen that shows one row
        awaitRows(f, R.id.serachresultrecylcer, 4);
        RecyclerView rv = f.getView().findViewById(R.id.serachresultrecylcer);
        // A 150 px list fits only the first row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 150);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("SJ1006", ((android.widget.TextView) row.findViewById(R.id.stone_stock)).getText().toString());
        row.findViewById(R.id.txtEBidAdd).performClick();
        // the discount is begun with its decimal point, then typed whole
        ((EditText) row.findViewById(R.id.edtAddDisc)).setText(".");
        ((EditText) row.findViewById(R.id.edtAddDisc)).setText("36");
        // rowText lays the list out again at 1920 px, which binds the second row; the typed
        // discount must outlast that.
        assertEquals("SJ1007", rowText(f, R.id.serachresultrecylcer, 1, R.id.stone_stock));
        // The same button, now Save Bid, sends the row's bid after confirmation.
        row.findViewById(R.id.txtEBidAdd).performClick();
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> server.store.find("bids", "pktMasterId", "6") != null, 15000);
        // The bid carries 36, the value typed before more rows were bound.
        assertEquals(36.0, server.store.find("bids", "pktMasterId", "6").get("userDiscount").getAsDouble(), 0.001);
    }

    @Test
    public void eBidsWhileARevisedPriceBidRunsOpenTheirOwnScreen() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        // While a revised-price bid runs, the e-bid drawer item opens BidFragment2 instead of
        // BidListFragment.
        assertEquals("app.search.BidFragment2", f.getClass().getName());
        View row = ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.txtEBidAdd).performClick();
        // a price per carat begun with its decimal point, then cleared for a discount
        ((EditText) row.findViewById(R.id.edtAddCts)).setText(".");
        ((EditText) row.findViewById(R.id.edtAddCts)).setText("");
        ((EditText) row.findViewById(R.id.edtAddDisc)).setText("36");
        // Only the discount is left filled, so the bid is sent by discount.
        row.findViewById(R.id.txtEBidAdd).performClick();
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> server.store.find("bids", "pktMasterId", "6") != null, 15000);
        assertEquals(36.0, server.store.find("bids", "pktMasterId", "6").get("userDiscount").getAsDouble(), 0.001);

        // The user's bids list SJ1004 first, and its delete icon removes bid 1.
        f.getView().findViewById(R.id.imgViewMyBid).performClick();
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.imgDeleteEBid).performClick();
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> server.store.find("bids", "id", "1") == null, 15000);
    }

    @Test
    public void eBidsWhileARevisedPriceBidRunsListEachStoneOnceWithRoomToShowIt() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        // a second load of page 0, had one been sent when the screen opened, has come back by now
        AppHarness.run(1500);
        assertEquals("the stone and the loading footer", 2, rows(f, R.id.serachresultrecylcer));
        RecyclerView list = f.getView().findViewById(R.id.serachresultrecylcer);
        // Layout is asked for again and run until done, so the list and its first row have real
        // heights rather than those forced by rowText.
        list.requestLayout();
        AppHarness.runUntil(() -> !list.isLayoutRequested(), 5000);
        // Both heights above zero show that the list and its row take room on screen.
        assertTrue(list.getHeight() > 0 && list.getChildAt(0).getHeight() > 0);
        // the action bar is hidden: the screen's own header stands at its top, and the row's controls show whole
        AppHarness.runUntil(() -> ((android.widget.TextView) f.getView().findViewById(R.id.timerText)).length() > 0, 15000);
        AppHarness.assertControlsShow(f.getView(), R.id.iv_back_button, R.id.txtTitle, R.id.iv_mydemand, R.id.iv_filter,
                R.id.iv_settings, R.id.imgViewMyBid, R.id.timerText, R.id.txtTerms, R.id.imgeditterm, R.id.txtSelectedTermView, R.id.txtArrival,
                R.id.wishlist, R.id.imgqc);
        View row = list.getChildAt(0);
        AppHarness.assertControlsShow(row, R.id.img_wishlist, R.id.tvStoneDetails, R.id.stone_disc, R.id.imgVideo,
                R.id.imgCertificate, R.id.img_info, R.id.txtTitleFPer, R.id.txtFPer, R.id.txtEBidAdd);
        // Opening the row for a bid changes its layout; waiting until the layout settles lets the
        // new fields be measured.
        row.findViewById(R.id.txtEBidAdd).performClick();
        AppHarness.runUntil(() -> !list.isLayoutRequested(), 5000);
        AppHarness.assertControlsShow(row, R.id.txtEBidAdd, R.id.edtAddDisc, R.id.edtAddCts, R.id.imgDeleteEBid);
    }

    /** SJ1005 carries the user's bid on Credit 30 days, a 1 % charge, which its F PER counts. */
    @Test
    public void aBidOnAChargedTermShowsItsFPerWithTheChargeWhileARevisedPriceBidRuns() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        f.getView().findViewById(R.id.imgViewMyBid).performClick();
        // Three rows: two bids and the footer, with SJ1005 second.
        AppHarness.runUntil(() -> rows(f, R.id.serachresultrecylcer) == 3
                && "SJ1005".equals(rowText(f, R.id.serachresultrecylcer, 1, R.id.stone_stock)), 15000);
        // 100 - (100 - 32.5) * (100 + 1) / 100 * (100 - 0.5 blind) / 100; without the charge it would read 32.84
        assertEquals("32.17", rowText(f, R.id.serachresultrecylcer, 1, R.id.txtFPer));
    }

    @Test
    public void aBidIsEditedInItsRowWhileARevisedPriceBidRuns() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        f.getView().findViewById(R.id.imgViewMyBid).performClick();
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        View row = ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0).itemView;
        View edit = row.findViewById(R.id.txtEBidAdd);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(f.getString(R.string.editEBid), ((android.widget.TextView) edit).getText().toString());
        edit.performClick();
        // Edit shows the bid's discount; Save Bid sends the new one
        assertEquals("30.00", ((EditText) row.findViewById(R.id.edtAddDisc)).getText().toString());
        ((EditText) row.findViewById(R.id.edtAddDisc)).setText("31");
        edit.performClick();
        AppHarness.run(300);
        confirm();
        // Bid 1 keeps its id; only its discount changes to 31.
        AppHarness.runUntil(() -> server.store.find("bids", "id", "1").get("userDiscount").getAsDouble() == 31.0, 15000);
    }

    @Test
    public void aBidWithNeitherDiscountNorPriceIsRefusedInItsRowWhileARevisedPriceBidRuns() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        View add = ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.txtEBidAdd);
        // The first tap opens the row's bid fields; the second tries to save them empty.
        add.performClick();
        add.performClick();
        AppHarness.run(300);
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("New Discounts Or $/CTS. For All Stones(s) Are Required",
                ((android.widget.TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // confirm presses the notice's positive button to close it; no bid for stone 6 may exist
        // afterwards.
        confirm();
        assertTrue(server.store.find("bids", "pktMasterId", "6") == null);
    }

    @Test
    public void deletingABidThatIsNoLongerThereShowsTheServersMessageAndKeepsTheRow() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        f.getView().findViewById(R.id.imgViewMyBid).performClick();
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        // The bid is removed from the store behind the screen, so the delete fails and the app
        // shows the server's message.
        server.store.remove("bids", "id", "1");
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.imgDeleteEBid).performClick();
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> "No such bid".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000);
        // The row stays, since the delete did not succeed.
        assertEquals("SJ1004", rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock));
    }

    @Test
    public void theCartOrWishListButtonOfAnEBidRowAddsItsStoneToTheWishListWhileARevisedPriceBidRuns() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.img_wishlist).performClick();
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> server.store.find("wishlist", "pktMasterId", "6") != null, 15000);
        // The wish list row belongs to the demo user, id 1.
        assertEquals("1", server.store.find("wishlist", "pktMasterId", "6").get("userId").getAsString());
    }

    @Test
    public void aTickedStoneGoesToTheQualityCheckByItsIconWhileARevisedPriceBidRuns() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.stone_check).performClick();
        // The tick is given looper time to reach the selection before the icon is used.
        AppHarness.run(300);
        f.getView().findViewById(R.id.imgqc).performClick();
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> server.store.find("qc_requests", "pktMasterId", "6") != null, 15000);
    }

    /** A ticked stone is put on short hold by its icon: the hold dialog counts what is left of the user's limit and lets it be sent. */
    @Test
    public void aTickedStoneIsHeldByItsIconWhileARevisedPriceBidRuns() throws Exception {
        Fragment f = openEBidsDuringRevisedPriceBid();
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.stone_check).performClick();
        AppHarness.run(300);
        // The hold dialog is recognised by its time wheel, whlTime. Submit is enabled while the
        // user still has holds left of the limit.
        f.getView().findViewById(R.id.imgAlvoRio).performClick();
        AppHarness.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 15000);
        android.app.Dialog hold = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(hold.findViewById(R.id.txtSubmit).isEnabled());
        hold.findViewById(R.id.txtSubmit).performClick();
        AppHarness.run(300);
        confirm();
        AppHarness.runUntil(() -> server.store.find("viewrequests", "pktMasterId", "6") != null, 15000);
        // isHold marks the new view request as a short hold.
        assertTrue(server.store.find("viewrequests", "pktMasterId", "6").get("isHold").getAsBoolean());
    }

    @Test
    public void demandListShowsTheStonesTheUserAskedFor() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_Demand);
        // Three rows: two demand stones and the footer, with SJ1002 first.
        awaitRows(f, R.id.serachresultrecylcer, 3);
        assertEquals("SJ1002", rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock));
        View screen = asShown(f);
        AppHarness.assertControlsShow(screen, R.id.iv_back_button, R.id.txtTitle, R.id.iv_filter, R.id.iv_settings, R.id.serachresultrecylcer,
                R.id.txtWDVTotal, R.id.txtRemainingTotal, R.id.txtTotalPayable, R.id.txtNo, R.id.txtTotalAll, R.id.imgEditTermbottom, R.id.cart);
        assertListClearOfSummary(screen);
    }

    @Test
    public void userViewRequestsShowCurrentAndPast() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_user_view_request);
        assertEquals("app.search.BidCartFragment", f.getClass().getName());
        // Current view requests come first, led by the seed hold on SJ1001.
        AppHarness.runUntil(() -> "SJ1001".equals(rowText(f, R.id.AlvoRioRecycler, 0, R.id.stone_stock)), 15000);
        AppHarness.assertControlsShow(f.getView(), R.id.cart, R.id.add, R.id.wishlist, R.id.imgViewRequest, R.id.imgqc,
                R.id.txtConfirmFromCart, R.id.txtEnd, R.id.imgDelete, R.id.imgMore, R.id.txtArrival, R.id.txtBusiness);
        // The list is laid out again as shown before its first row's certificate icon is checked.
        f.getView().findViewById(R.id.AlvoRioRecycler).requestLayout();
        AppHarness.run(100);
        AppHarness.assertControlsShow(((RecyclerView) f.getView().findViewById(R.id.AlvoRioRecycler)).getChildAt(0), R.id.imgCertificate);
        android.widget.TextView past = f.getView().findViewById(R.id.txtPast);
        // The past tab's label gains its count, (1), once that reply comes; the tab then shows and
        // lists SJ1003.
        AppHarness.runUntil(() -> (main.getString(R.string.past) + "(1)").equals(past.getText().toString()), 15000);
        assertTrue(f.getView().findViewById(R.id.pastLayout).isShown());
        f.getView().findViewById(R.id.pastLayout).performClick();
        AppHarness.runUntil(() -> "SJ1003".equals(rowText(f, R.id.AlvoRioRecycler, 0, R.id.stone_stock)), 15000);
    }

    /** Holds ending in two hours and in a day and two hours: each row counts down the time left, whole days too, and ending the selected holds ends both. */
    @Test
    public void viewRequestRowsCountDownTheirHoldsAndEndThemAll() throws Exception {
        // A US-locale format with milliseconds, matching the shape of the store's dates.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US);
        com.google.gson.JsonObject first = server.store.find("viewrequests", "id", "1");
        // The change is made on the object find returns, with no insert, and isPast is later read
        // from that same object.
        first.addProperty("endDate", format.format(new java.util.Date(System.currentTimeMillis() + 2 * 3600000L)));
        com.google.gson.JsonObject second = first.deepCopy();
        second.addProperty("pktMasterId", "4");
        // 26 hours ahead: the countdown keeps counting hours past 24, so this row reads 25:5x:xx.
        second.addProperty("endDate", format.format(new java.util.Date(System.currentTimeMillis() + 26 * 3600000L)));
        server.store.insert("viewrequests", second);
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_user_view_request);
        // A little time passes between writing the end times and showing them, so the patterns
        // accept any minute from 50 to 59: 2 h shows as 01:5x:xx, 26 h as 25:5x:xx.
        AppHarness.runUntil(() -> "SJ1001".equals(rowText(f, R.id.AlvoRioRecycler, 0, R.id.stone_stock))
                && rowText(f, R.id.AlvoRioRecycler, 0, R.id.txtTime).matches("01:5\\d:\\d\\d")
                && rowText(f, R.id.AlvoRioRecycler, 1, R.id.txtTime).matches("25:5\\d:\\d\\d"), 15000);
        ((android.widget.CheckBox) f.getView().findViewById(R.id.all_stone_check)).setChecked(true);
        // txtEnd ends every selected hold after confirmation, and each is marked past.
        f.getView().findViewById(R.id.txtEnd).performClick();
        confirm();
        AppHarness.runUntil(() -> first.get("isPast").getAsBoolean() && second.get("isPast").getAsBoolean(), 15000);
    }

    @Test
    public void selectedViewRequestsAreEndedAndDeleted() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_user_view_request);
        AppHarness.runUntil(() -> "SJ1001".equals(rowText(f, R.id.AlvoRioRecycler, 0, R.id.stone_stock)), 15000);
        // With no stone selected, delete only shows the select-one toast; no dialog comes up, so
        // nothing is confirmed.
        f.getView().findViewById(R.id.imgDelete).performClick();
        assertEquals(main.getString(R.string.select_one_stone), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) f.getView().findViewById(R.id.all_stone_check)).setChecked(true);
        f.getView().findViewById(R.id.txtEnd).performClick();
        confirm();
        AppHarness.runUntil(() -> server.store.find("viewrequests", "id", "1").get("isPast").getAsBoolean(), 15000);

        f.getView().findViewById(R.id.pastLayout).performClick();
        // The past tab now holds request 1 and the seed's past request 2: with the footer, three
        // rows.
        awaitRows(f, R.id.AlvoRioRecycler, 3);
        ((android.widget.CheckBox) f.getView().findViewById(R.id.all_stone_check)).setChecked(true);
        f.getView().findViewById(R.id.imgDelete).performClick();
        confirm();
        AppHarness.runUntil(() -> server.store.find("viewrequests", "id", "1") == null
                && server.store.find("viewrequests", "id", "2") == null, 15000);
    }

    @Test
    public void selectedViewRequestsOpenDeliveryOptionsAndAreConfirmed() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_user_view_request);
        AppHarness.runUntil(() -> "SJ1001".equals(rowText(f, R.id.AlvoRioRecycler, 0, R.id.stone_stock)), 15000);
        ((android.widget.CheckBox) f.getView().findViewById(R.id.all_stone_check)).setChecked(true);
        f.getView().findViewById(R.id.imgViewRequest).performClick();
        // Delivery options open as a TimeSelectionDialog fragment.
        AppHarness.runUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(x -> x instanceof app.action.TimeSelectionDialog), 15000);

        // The order count taken before confirming locates the new order by index afterwards.
        int orders = server.store.table("orders").size();
        f.getView().findViewById(R.id.txtConfirmFromCart).performClick();
        confirm();
        AppHarness.runUntil(() -> server.store.table("orders").size() == orders + 1, 15000);
        com.google.gson.JsonObject order = server.store.table("orders").get(orders).getAsJsonObject();
        // The order's first stone is stone 1, SJ1001, the seed hold's stone.
        assertEquals("1", order.getAsJsonArray("stones").get(0).getAsJsonObject().get("pktMasterId").getAsString());
    }

    /** A past view request is held again: the hold dialog counts the holds left of the user's limit and submits the hold. */
    @Test
    public void aPastViewRequestIsHeldAgainWithinTheHoldLimit() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_user_view_request);
        AppHarness.runUntil(() -> "SJ1001".equals(rowText(f, R.id.AlvoRioRecycler, 0, R.id.stone_stock)), 15000);
        f.getView().findViewById(R.id.pastLayout).performClick();
        AppHarness.runUntil(() -> "SJ1003".equals(rowText(f, R.id.AlvoRioRecycler, 0, R.id.stone_stock)), 15000);
        ((android.widget.CheckBox) f.getView().findViewById(R.id.all_stone_check)).setChecked(true);
        // The count taken before submitting locates the new request by index.
        int requests = server.store.table("viewrequests").size();
        f.getView().findViewById(R.id.imgAlvoRio).performClick();
        AppHarness.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtSubmit) != null, 15000);
        android.app.Dialog hold = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // the current hold takes one of the five
        assertEquals("4 " + main.getString(R.string.remainingOutOf) + " 5",
                ((android.widget.TextView) hold.findViewById(R.id.txtLimit)).getText().toString());
        assertTrue(hold.findViewById(R.id.txtSubmit).isEnabled());
        hold.findViewById(R.id.txtSubmit).performClick();
        confirm();
        AppHarness.runUntil(() -> server.store.table("viewrequests").size() == requests + 1, 15000);
        com.google.gson.JsonObject held = server.store.table("viewrequests").get(requests).getAsJsonObject();
        // The new request is for stone 3, the past one, and starts as current, not past.
        assertEquals("3", held.get("pktMasterId").getAsString());
        assertTrue(!held.get("isPast").getAsBoolean());
    }

    @Test
    public void aBidIsEditedInThePlaceBidDialogOfTheStoneDetail() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        // the dialog's F-per note is the one the list stored
        String note = server.store.find("keyvalues", "key", "fperNoteBid").get("value").getAsString();
        AppHarness.runUntil(() -> note.equals(app.session.PrefsStore.getFperNote(main)), 15000);
        app.action.PlaceBidDialog dialog = placeBidDialog(main, f, 0);
        EditText discount = dialog.getDialog().findViewById(R.id.et_AddDisc);
        // 30.00 is the existing bid's discount, so the dialog edits that bid rather than making a
        // new one.
        AppHarness.runUntil(() -> "30.00".equals(discount.getText().toString()), 15000);
        AppHarness.assertControlsShow(dialog.getDialog().getWindow().getDecorView(), R.id.stone_img, R.id.tvStoneDetails, R.id.tv_term,
                R.id.tv_lab, R.id.tv_Disc, R.id.tv_ct, R.id.tv_amt, R.id.txtTitleLBP, R.id.tv_LCP, R.id.et_AddDisc, R.id.et_AddCts,
                R.id.txtTitleFPer, R.id.tv_FPer, R.id.tv_place_bid, R.id.tv_clear, R.id.tv_cancle);
        discount.setText("31");
        // This dialog sends the bid without an alert to confirm.
        dialog.getDialog().findViewById(R.id.tv_place_bid).performClick();
        AppHarness.runUntil(() -> server.store.find("bids", "id", "1").get("userDiscount").getAsDouble() == 31.0, 15000);
    }

    @Test
    public void thePlaceBidDialogMadeAgainByTheSystemShowsTheBidAgain() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        app.action.PlaceBidDialog shown = placeBidDialog(main, f, 0);
        // The dialog is dismissed, but its arguments are kept to build a new one from.
        shown.dismiss();
        // as the system makes it again, after a turn or the app's process ended: the empty constructor, then its arguments
        androidx.fragment.app.FragmentManager fm = main.getSupportFragmentManager();
        // The fragment factory builds it with the empty constructor, so the arguments carry all it
        // has.
        androidx.fragment.app.DialogFragment again = (androidx.fragment.app.DialogFragment) fm.getFragmentFactory()
                .instantiate(getClass().getClassLoader(), app.action.PlaceBidDialog.class.getName());
        again.setArguments(shown.getArguments());
        again.show(fm, null);
        AppHarness.runUntil(() -> again.getDialog() != null
                && "30.00".equals(((EditText) again.getDialog().findViewById(R.id.et_AddDisc)).getText().toString()), 15000);
    }

    @Test
    public void aRevisedPriceBidDialogOfAStoneNoLongerThereClosesWithTheServersMessage() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        View bid = detailBidIcon(main, f, 0);
        Fragment detail = AppHarness.shown(main);
        // the stone is withdrawn while its detail shows
        server.store.table("stones").remove(server.store.find("stones", "serialNo", "SJ1004"));
        bid.performClick();
        AppHarness.runUntil(() -> "Stone not found".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && detail.getParentFragmentManager().getFragments().stream().noneMatch(x -> x instanceof app.action.PlaceBidDialog), 15000);
    }

    @Test
    public void aBidAtTheListedDiscountIsConfirmedInstantly() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_revised_price);
        AppHarness.runUntil(() -> "SJ1004".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        android.app.Dialog dialog = placeBidDialog(main, f, 0).getDialog();
        ((EditText) dialog.findViewById(R.id.et_AddDisc)).setText(((android.widget.TextView) dialog.findViewById(R.id.tv_Disc)).getText());
        dialog.findViewById(R.id.tv_place_bid).performClick();
        AppHarness.run(300);
        confirm();
        // Confirmed at once: the e-bid row for stone 4 and bid 1 on it are both gone.
        AppHarness.runUntil(() -> server.store.find("ebids", "pktMasterId", "4") == null, 15000);
        assertTrue(server.store.find("bids", "id", "1") == null);
    }

    @Test
    public void aBidIsPlacedFromTheEBidStoneDetailOnceItHasADiscount() throws Exception {
        // a tap on the row (its discount) opens the stone's detail as an e-bid stone, which shows the bid icon
        Fragment detail = eBidStoneDetail();
        MainActivity main = (MainActivity) detail.requireActivity();
        AppHarness.assertControlsShow(detail.getView(), R.id.imgViewMyBid);
        tap(main, detail.getView().findViewById(R.id.imgViewMyBid));
        // This detail opens a PlaceBidDialogFragment, a different class from the revised-price
        // PlaceBidDialog.
        AppHarness.runUntil(() -> detail.getParentFragmentManager().getFragments().stream().anyMatch(x -> x instanceof app.action.PlaceBidDialogFragment), 15000);
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) detail.getParentFragmentManager().getFragments().stream()
                .filter(x -> x instanceof app.action.PlaceBidDialogFragment).findFirst().get()).getDialog();
        // A second of looper time lets the dialog's replies fill it before it is used.
        AppHarness.run(1000);
        dialog.findViewById(R.id.tv_place_bid).performClick();
        // An empty dialog is refused with a toast and stays open.
        AppHarness.runUntil(() -> "Enter a discount or a price per carat".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000);
        ((EditText) dialog.findViewById(R.id.et_AddDisc)).setText("36");
        AppHarness.run(300);
        AppHarness.assertControlsShow(dialog.getWindow().getDecorView(), R.id.stone_img, R.id.tvStoneDetails, R.id.tv_term,
                R.id.tv_Disc, R.id.tv_ct, R.id.tv_amt, R.id.et_AddDisc, R.id.et_AddCts, R.id.tv_FPer, R.id.tv_match_price,
                R.id.tv_place_bid, R.id.tv_clear, R.id.tv_cancle);
        dialog.findViewById(R.id.tv_place_bid).performClick();
        AppHarness.runUntil(() -> !dialog.isShowing(), 15000);
        // The bid takes the user's current terms, Cash.
        assertEquals("Cash", server.store.find("bids", "pktMasterId", "6").get("terms").getAsString());
    }

    /** Where numbers use a decimal comma (from the log-in on), the e-bids list shows and a discount typed in the e-bid stone detail's bid dialog is placed. */
    @Test
    public void aBidIsPlacedFromTheEBidStoneDetailOnADecimalCommaDevice() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma. It is set before log-in, so every screen
        // from then on formats with it.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Fragment detail = eBidStoneDetail();
            MainActivity main = (MainActivity) detail.requireActivity();
            tap(main, detail.getView().findViewById(R.id.imgViewMyBid));
            AppHarness.runUntil(() -> detail.getParentFragmentManager().getFragments().stream().anyMatch(x -> x instanceof app.action.PlaceBidDialogFragment), 15000);
            android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) detail.getParentFragmentManager().getFragments().stream()
                    .filter(x -> x instanceof app.action.PlaceBidDialogFragment).findFirst().get()).getDialog();
            AppHarness.run(1000);
            ((EditText) dialog.findViewById(R.id.et_AddDisc)).setText("36");
            dialog.findViewById(R.id.tv_place_bid).performClick();
            AppHarness.runUntil(() -> server.store.find("bids", "pktMasterId", "6") != null, 15000);
        } finally {
            // Restored in finally, so a failure does not leave later tests in this locale.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void theEBidStoneDetailsBidDialogOfAStoneNoLongerThereClosesWithTheServersMessage() throws Exception {
        Fragment detail = eBidStoneDetail();
        // the stone is withdrawn while its detail shows
        server.store.table("stones").remove(server.store.find("stones", "id", "6"));
        assertBidDialogCloses(detail, "Stone not found");
    }

    @Test
    public void theEBidStoneDetailsBidDialogOfAStoneWithoutItsLabClosesWithANotice() throws Exception {
        Fragment detail = eBidStoneDetail();
        // Only the lab field is removed; the stone itself stays.
        server.store.find("stones", "id", "6").remove("lab");
        assertBidDialogCloses(detail, detail.getString(R.string.somethingWrong));
    }

    /** Opens the first e-bid stone's detail from its row and returns it once its bid icon shows. */
    private Fragment eBidStoneDetail() throws Exception {
        Fragment f = openEBidsPastTheTour();
        MainActivity main = (MainActivity) f.requireActivity();
        // A tap on the row's discount, not its stock number, opens the e-bid detail,
        // StoneDetailFragment3.
        tap(main, firstRow(asShown(f)).findViewById(R.id.stone_disc));
        AppHarness.runUntil(() -> AppHarness.shown(main) instanceof app.search.StoneDetailFragment3, 15000);
        Fragment detail = AppHarness.shown(main);
        // The bid icon shows once the detail has its data.
        AppHarness.runUntil(() -> detail.getView().findViewById(R.id.imgViewMyBid).isShown(), 15000);
        return detail;
    }

    /** Taps the detail's bid icon; the bid dialog shows the toast and closes, leaving nothing half-filled to type into. */
    private static void assertBidDialogCloses(Fragment detail, String toast) throws Exception {
        tap((MainActivity) detail.requireActivity(), detail.getView().findViewById(R.id.imgViewMyBid));
        // Both must hold: the toast text, and no bid dialog left in the detail's fragment manager.
        AppHarness.runUntil(() -> toast.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && detail.getParentFragmentManager().getFragments().stream().noneMatch(x -> x instanceof app.action.PlaceBidDialogFragment), 15000);
    }

    @Test
    public void fPerSettingTurnedOnRefreshesTheEBidTermsAndACancelledToggleGoesBack() throws Exception {
        Fragment f = openEBidsPastTheTour();
        MainActivity main = (MainActivity) f.requireActivity();
        // a tap where the settings icon shows
        tap(main, asShown(f).findViewById(R.id.iv_settings));
        AppHarness.run(300);
        // During a plain e-bid the settings icon opens FperSettingAltDialog.
        Fragment settings = main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof app.action.FperSettingAltDialog).findFirst().get();
        com.github.angads25.toggle.widget.LabeledSwitch toggle = settings.getView().findViewById(R.id.switch1);
        toggle.performClick();
        // Cancelling the confirmation turns the switch back off.
        cancel();
        assertTrue(!toggle.isOn());

        // Switching on again and confirming saves fperStatus true for the demo user.
        toggle.performClick();
        confirm();
        AppHarness.runUntil(() -> server.store.find("users", "userName", "demo").get("fperStatus").getAsBoolean(), 15000);
        android.widget.ImageView icon = f.getView().findViewById(R.id.iv_settings);
        // The icon's drawable is compared by the resource it was made from, which becomes the red
        // one once the setting is on.
        AppHarness.runUntil(() -> org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_settings_red, 15000);
        android.widget.ImageView back = settings.getView().findViewById(R.id.ic_back);
        assertNotNull(back.getDrawable());
        // The dialog's back icon closes it and removes its fragment.
        back.performClick();
        AppHarness.runUntil(() -> !main.getSupportFragmentManager().getFragments().contains(settings), 5000);
    }

    /** Made again by the system, after a turn or the app's process ended, an F-per setting has no e-bid screen to refresh and closes. */
    @Test
    public void fPerSettingsMadeAgainByTheSystemClose() throws Exception {
        androidx.fragment.app.FragmentManager fm = login().getSupportFragmentManager();
        // Each is built by the factory with no arguments, as the system does when restoring it.
        for (Class<?> settings : new Class<?>[]{app.action.FperSettingAltDialog.class, app.action.FperSettingDialog.class}) {
            androidx.fragment.app.DialogFragment again = (androidx.fragment.app.DialogFragment) fm.getFragmentFactory()
                    .instantiate(getClass().getClassLoader(), settings.getName());
            again.show(fm, null);
            AppHarness.run(300);
            // Within 300 ms the dialog has dismissed itself and left the fragment manager.
            assertTrue(!fm.getFragments().contains(again));
        }
    }

    @Test
    public void eBidTermsAreChosenThroughActionDialogsAndTheirCancelRowClosesThem() throws Exception {
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_ebid);
        AppHarness.runUntil(() -> "SJ1006".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        AppHarness.openWhenListed(f.getView().findViewById(R.id.imgeditterm));
        android.app.Dialog terms = actionDialog();
        assertEquals(main.getString(R.string.ebidTermTitle),
                ((android.widget.TextView) terms.findViewById(R.id.sky_action_dialog_text_title)).getText().toString());
        assertEquals(main.getString(R.string.cancel),
                ((android.widget.TextView) terms.findViewById(R.id.sky_action_dialog_text_cancel)).getText().toString());
        // The cancel row closes the dialog without a choice.
        terms.findViewById(R.id.sky_action_dialog_layout_cancel).performClick();
        assertTrue(!terms.isShowing());

        // A second opening picks Credit, then 30 days in the dialog that follows, then confirms.
        f.getView().findViewById(R.id.imgeditterm).performClick();
        pick("Credit");
        pick("30");
        confirm();
        AppHarness.runUntil(() -> "Credit".equals(server.store.find("bidterms", "userId", "1").get("terms").getAsString())
                && "30".equals(server.store.find("bidterms", "userId", "1").get("termsDays").getAsString()), 15000);
    }

    @Test
    public void fPerSettingTurnedOnDuringARevisedPriceBidRefreshesThatScreensTerms() throws Exception {
        AppHarness.runEBid(true);
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_ebid);
        AppHarness.runUntil(() -> "SJ1006".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        f.getView().findViewById(R.id.iv_settings).performClick();
        AppHarness.run(300);
        // With a revised-price bid running, the settings icon opens FperSettingDialog instead of
        // the Alt one.
        Fragment settings = main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof app.action.FperSettingDialog).findFirst().get();
        settings.getView().findViewById(R.id.switch1).performClick();
        confirm();
        AppHarness.runUntil(() -> server.store.find("users", "userName", "demo").get("fperStatus").getAsBoolean(), 15000);
        android.widget.ImageView icon = f.getView().findViewById(R.id.iv_settings);
        AppHarness.runUntil(() -> org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_settings_red, 15000);
    }

    @Test
    public void eBidCountdownShowsBlankWhileNoEBidRunsAndTicksDownToTheRunningOnesEnd() throws Exception {
        MainActivity main = login();
        Fragment none = open(main, R.id.nav_ebid);
        // Without a running e-bid the timer row still shows once loaded, but its text stays empty.
        AppHarness.runUntil(() -> none.getView().findViewById(R.id.timerLayout).getVisibility() == View.VISIBLE, 15000);
        AppHarness.run(2000);
        assertEquals("", timerText(none));

        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        com.google.gson.JsonObject running = new com.google.gson.JsonObject();
        // Started an hour ago and ending in 2 h 30 min, so the countdown begins with 02:.
        running.addProperty("startTime", format.format(new java.util.Date(System.currentTimeMillis() - 3600000)));
        running.addProperty("endTime", format.format(new java.util.Date(System.currentTimeMillis() + 2 * 3600000 + 1800000)));
        running.addProperty("isRevisedPriceBid", false);
        server.store.insert("ebid_schedule", running);
        Fragment f = open(main, R.id.nav_ebid);
        AppHarness.runUntil(() -> timerText(f).startsWith("02:"), 15000);
        String first = timerText(f);
        AppHarness.run(3000);
        // The countdown text has equal-width fields, so string order is time order: 02:29:55
        // compares smaller than 02:29:58.
        assertTrue(first + " then " + timerText(f), timerText(f).compareTo(first) < 0 && timerText(f).startsWith("02:"));
    }

    /** Opens the stone of that row of the revised-price list, then its place-bid dialog, and returns it once it shows the stone. */
    private static app.action.PlaceBidDialog placeBidDialog(MainActivity main, Fragment f, int position) throws Exception {
        View bid = detailBidIcon(main, f, position);
        // detailBidIcon leaves the stone's detail in the content frame, so it is read right after.
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        bid.performClick();
        // The dialog belongs to the detail's parent manager, the activity's own.
        AppHarness.runUntil(() -> detail.getParentFragmentManager().getFragments().stream().anyMatch(x -> x instanceof app.action.PlaceBidDialog), 15000);
        app.action.PlaceBidDialog dialog = (app.action.PlaceBidDialog) detail.getParentFragmentManager().getFragments().stream()
                .filter(x -> x instanceof app.action.PlaceBidDialog).findFirst().get();
        android.widget.TextView listed = dialog.getDialog().findViewById(R.id.tv_Disc);
        // the user's current terms, which the dialog weighs against the bid's, have come
        AppHarness.runUntil(() -> !listed.getText().toString().isEmpty() && !app.action.PlaceBidDialog.currentTerms.isEmpty(), 15000);
        return dialog;
    }

    /** Opens the stone at position of a list from its row and returns its page's bid icon, once the page shows it. */
    private static View detailBidIcon(MainActivity main, Fragment f, int position) throws Exception {
        // the row laid out again, as the list may have been refreshed since it was read
        AppHarness.runUntil(() -> rowText(f, R.id.serachresultrecylcer, position, R.id.stone_stock) != null, 15000);
        ((RecyclerView) f.getView().findViewById(R.id.serachresultrecylcer)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.stone_stock).performClick();
        AppHarness.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof app.search.StoneDetailFragment, 15000);
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A second of looper time for the detail's replies before its controls are checked.
        AppHarness.run(1000);
        // the bid icon (for an e-bid stone the user has bid on, the edit-bid icon), the image button beside the playing video
        // and the stone id beside its title show; the total stands beside its title
        View bid = detail.getView().findViewById(R.id.imgViewMyBid).getVisibility() == View.VISIBLE
                ? detail.getView().findViewById(R.id.imgViewMyBid) : detail.getView().findViewById(R.id.imgeditMyBid);
        AppHarness.assertControlsShow(detail.getView(), bid.getId(), R.id.imgStone, R.id.txtStoneTitle, R.id.stock);
        assertTrue(detail.getView().findViewById(R.id.imgStone).isShown());
        int[] title = new int[2], value = new int[2];
        detail.getView().findViewById(R.id.txtTotalTitle).getLocationOnScreen(title);
        detail.getView().findViewById(R.id.discountTagLabel).getLocationOnScreen(value);
        // The total's title and its value must sit at the same screen height, on one line.
        assertEquals(title[1], value[1]);
        return bid;
    }

    private static String timerText(Fragment f) {
        return ((android.widget.TextView) f.getView().findViewById(R.id.timerText)).getText().toString();
    }

    /** With a revised-price bid running, logs in and opens the e-bids; returns their screen once its list and the user's terms have come. */
    private Fragment openEBidsDuringRevisedPriceBid() throws Exception {
        AppHarness.runEBid(true);
        // the user's terms and F-per setting are not fetched yet, as in a new process
        app.search.BidFragment2.bidTerms = null;
        app.search.BidFragment2.bidFeeEnabled = false;
        MainActivity main = login();
        Fragment f = open(main, R.id.nav_ebid);
        // bidTerms set again shows that the screen fetched the user's terms.
        AppHarness.runUntil(() -> app.search.BidFragment2.bidTerms != null
                && "SJ1006".equals(rowText(f, R.id.serachresultrecylcer, 0, R.id.stone_stock)), 15000);
        return f;
    }


    /** Chooses the item with that text in the action dialog on screen. */
    private static void pick(String text) throws Exception {
        android.app.Dialog d = actionDialog();
        android.widget.ListView list = d.findViewById(R.id.sky_action_dialog_list_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds each item afresh, so its title can be read
            // whether or not the list has laid it out.
            View item = list.getAdapter().getView(i, null, list);
            if (text.equals(((android.widget.TextView) item.findViewById(R.id.sky_action_item_text_title)).getText().toString())) {
                // performItemClick with the item view, its position and the position as id runs
                // the dialog's item listener.
                list.performItemClick(item, i, i);
                AppHarness.run(300);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The action dialog on screen. */
    private static android.app.Dialog actionDialog() {
        android.app.Dialog d = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // If several action dialogs show, the one shown last wins.
            if (shown instanceof app.action.ActionDialog && shown.isShowing()) d = shown;
        }
        assertNotNull(d);
        return d;
    }

    /** Presses the positive button of the alert dialog on screen. */
    private static void confirm() throws Exception {
        press(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses the negative button of the alert dialog on screen. */
    private static void cancel() throws Exception {
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
    }

    private static void press(int button) throws Exception {
        androidx.appcompat.app.AlertDialog d = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // The latest showing AlertDialog in show order is the one pressed.
            if (shown instanceof androidx.appcompat.app.AlertDialog && shown.isShowing()) d = (androidx.appcompat.app.AlertDialog) shown;
        }
        assertNotNull(d);
        d.getButton(button).performClick();
        // 300 ms of looper time lets the button's action take effect.
        AppHarness.run(300);
    }

    /** Chooses the first item of the action dialog on screen. */
    private static void pickFirst() throws Exception {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Unlike actionDialog, only the latest dialog is checked, and it must be an action dialog
        // that is still showing.
        assertTrue(d instanceof app.action.ActionDialog && d.isShowing());
        android.widget.ListView list = d.findViewById(R.id.sky_action_dialog_list_content);
        assertTrue(list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHarness.run(300);
    }


}
