/*
 * Drives MainActivity's stone search screens under Robolectric against a stub server: the search
 * form, its results, featured and recommended stones, recent, saved and past searches, the filter
 * and sort sheets, and the actions on ticked stones. Each test logs in with the harness and moves
 * between fragments through navigation items, clicks and simulated touches. It waits with runUntil
 * for the shown fragment or a list count, then checks the rows on screen or the rows the server's
 * store holds. Shared helpers lay lists out to reach their rows, find dialogs, popup menu items
 * and dialog fragments, and count store rows. setUp and tearDown start the server and providers
 * before each test and stop the app after it.
 */
package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.shown;
import static com.nordalin.shivamjewels.AppHarness.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.action.PastSearchDialog;
import app.filter.DiamondFilterSheet;
import app.filter.FilterBottomSheet;
import app.search.NewArrivalsFragment;
import app.search.CartFragment;
import app.search.DashboardFragment;
import app.search.DiamondFilterFragment;
import app.search.RecentSearchFragment;
import app.search.SavedSearchFragment;
import app.search.StoneSearchFragment2;
import app.search.SearchResultsFragment;
import stub.StubServer;

/** Stone search: the search form, results, featured stones, recent, saved and past searches. */
@RunWith(RobolectricTestRunner.class)
public class StoneSearchTest {

    /**
     * Set in setUp. Tests insert rows into its store before login and read its tables afterwards.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    private DiamondFilterFragment openSearch(MainActivity main) throws Exception {
        // Picks the search item and waits until the shown fragment is the form and has a view.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_search));
        AppHarness.runUntil(() -> shown(main) instanceof DiamondFilterFragment && shown(main).getView() != null, 10000);
        // Extra run time for what the form loads after its view exists, before the caller taps it.
        AppHarness.run(1500);
        return (DiamondFilterFragment) shown(main);
    }

    @Test
    public void searchFormLoadsMastersAndShowsResults() throws Exception {
        MainActivity main = login();
        // With every filter at its default, the search must list at least 10 rows and store one
        // history row whose text is "All stones".
        DiamondFilterFragment form = openSearch(main);
        // no e-bid runs: the Regular / E-Bid tabs stay hidden
        assertEquals(View.GONE, form.getView().findViewById(R.id.EBidLayout).getVisibility());
        form.getView().findViewById(R.id.linearSearch).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof SearchResultsFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 10000);
        AppHarness.run(300);
        // A positive height and at least one child show that the rows are laid out, not only
        // counted by the adapter.
        assertTrue("rows stand on the screen", list.getHeight() > 0 && list.getChildCount() > 0);
        assertEquals(1, server.store.table("searchhistory").size());
        assertEquals("All stones", server.store.table("searchhistory").get(0).getAsJsonObject().get("stringData").getAsString());
    }

    /** Scrolls the form, as a finger does, until that view stands on the screen. */
    private static void scrollToShow(View form, int id) throws InterruptedException {
        // requestRectangleOnScreen with immediate set to true asks the parents to scroll the whole
        // view into sight.
        View v = form.findViewById(id);
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // The run lets the scroll take effect before the caller checks what shows.
        AppHarness.run(200);
    }

    /** The arrow opens the advanced parameters; the 3EX and No black chips, tapped, go with the search. */
    @Test
    public void searchFormsArrowOpensTheAdvancedParametersAndItsChipsGoWithTheSearch() throws Exception {
        MainActivity main = login();
        View form = openSearch(main).getView();
        scrollToShow(form, R.id.imgExpand);
        AppHarness.assertControlsShow(form, R.id.imgExpand);
        // The arrow must unfold the depth fields.
        form.findViewById(R.id.imgExpand).performClick();
        AppHarness.run(500);
        AppHarness.assertControlsShow(form, R.id.edtDepthFromLayout, R.id.edtDepthToLayout);
        scrollToShow(form, R.id.txtNoBGm);
        AppHarness.assertControlsShow(form, R.id.txtEX, R.id.txtVG, R.id.txtNoBGm, R.id.txtNoBlack);
        // The 3EX and No black chips are tapped before the search is sent.
        form.findViewById(R.id.txtEX).performClick();
        form.findViewById(R.id.txtNoBlack).performClick();
        form.findViewById(R.id.linearSearch).performClick();
        AppHarness.runUntil(() -> server.store.table("searchhistory").size() == 1, 10000);
        JsonObject sent = server.store.table("searchhistory").get(0).getAsJsonObject();
        // Both flags must arrive as true in the stored search. The whole row is the failure
        // message.
        assertTrue(sent.toString(), sent.get("is3EX").getAsBoolean() && sent.get("isNOBLACK").getAsBoolean());
    }

    /** More shapes answers a tap and a second tap keeps the shapes; a thumb chosen without a key to symbol stops the search with its message, also after a key ticked and left with back; the cart link opens the cart. */
    @Test
    public void searchFormsMoreShapesThumbAndCartLinkAnswerATap() throws Exception {
        MainActivity main = login();
        View form = openSearch(main).getView();
        AppHarness.assertControlsShow(form, R.id.txtMoreShape);
        // The first tap must change the link's text to the shapes string.
        form.findViewById(R.id.txtMoreShape).performClick();
        assertEquals(main.getString(R.string.shapes), ((TextView) form.findViewById(R.id.txtMoreShape)).getText().toString());
        // a second tap folds the shapes back to the list's height as it was when they arrived
        form.findViewById(R.id.txtMoreShape).performClick();
        AppHarness.run(300);
        // After the second tap, the shapes list must keep a height above zero.
        assertTrue(form.findViewById(R.id.recycler_view).getHeight() > 0);
        scrollToShow(form, R.id.imgThumbUp);
        AppHarness.assertControlsShow(form, R.id.imgThumbUp, R.id.imgThumbDown);
        // Thumb up without a chosen key to symbol must stop the search with this toast before
        // anything is sent.
        form.findViewById(R.id.imgThumbUp).performClick();
        form.findViewById(R.id.linearSearch).performClick();
        assertEquals(main.getString(R.string.err_msg_key_to_symbol), ShadowToast.getTextOfLatestToast());
        // a key ticked and left with back does not count: the list opened again and confirmed still has none
        form.findViewById(R.id.spinnerKeyToSymbol).performClick();
        // The keys come in an AlertDialog list. Item 0 is ticked, then back leaves the dialog.
        AlertDialog keys = (AlertDialog) ShadowDialog.getLatestDialog();
        keys.getListView().performItemClick(null, 0, 0);
        keys.onBackPressed();
        AppHarness.run(200);
        form.findViewById(R.id.spinnerKeyToSymbol).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(200);
        // Clearing the toast shadow stops the second check from passing on the first toast's text.
        ShadowToast.reset();
        form.findViewById(R.id.linearSearch).performClick();
        assertEquals(main.getString(R.string.err_msg_key_to_symbol), ShadowToast.getTextOfLatestToast());
        scrollToShow(form, R.id.linearCart);
        AppHarness.assertControlsShow(form, R.id.linearCart);
        // The cart link must switch the shown fragment to CartFragment.
        form.findViewById(R.id.linearCart).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof CartFragment, 10000);
    }

    private static int count(RecyclerView list) {
        // Returns 0 while the list has no adapter, so the waits can poll before the adapter is
        // set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out and returns the row view at that position. */
    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 40000 makes the list bind rows down to that height,
        // far below a phone screen. A position that is not bound within that height gives a null
        // holder and fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private JsonObject history(String stringData) {
        // A history row for user "1" with one ROUND shape, the given text, a packet count of 3 and
        // a set creation time. Tests insert it as search history or, with a name added, as a saved
        // search.
        JsonObject h = new JsonObject();
        h.addProperty("userId", "1");
        JsonArray shape = new JsonArray();
        shape.add("ROUND");
        h.add("shape", shape);
        h.addProperty("stringData", stringData);
        h.addProperty("pktCnt", 3);
        h.addProperty("createdDate", "2026-12-01 10:00:00.000");
        return h;
    }

    /** A finger's tap on the middle of a list's row, where the list's touch listener takes it. */
    private static void tap(RecyclerView list, View row) {
        // The centre point comes from the row's bounds inside the list, since the list receives
        // the events.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing the down time t, read as a
        // tap to the list's touch listener. performClick on the row would not reach that listener.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnAShapeWhereItShowsSearchesThatShape() throws Exception {
        MainActivity main = login();
        View form = openSearch(main).getView();
        // Before any change, the button's label must be the plain search string.
        assertEquals(main.getString(R.string.search), ((TextView) form.findViewById(R.id.linearSearch).findViewById(R.id.txtSearch)).getText().toString());
        RecyclerView shapes = form.findViewById(R.id.recycler_view);
        View oval = null;
        // Only children that are laid out are searched. An oval shape off screen would not be a
        // child and would leave oval null.
        for (int i = 0; i < shapes.getChildCount(); i++) {
            if ("OVAL".equals(((TextView) shapes.getChildAt(i).findViewById(R.id.shape_name)).getText().toString())) oval = shapes.getChildAt(i);
        }
        assertNotNull("OVAL shows", oval);
        tap(shapes, oval);
        form.findViewById(R.id.linearSearch).performClick();
        AppHarness.runUntil(() -> server.store.table("searchhistory").size() == 1, 10000);
        // The shape must be stored as a JSON array holding only OVAL.
        assertEquals("[\"OVAL\"]", server.store.table("searchhistory").get(0).getAsJsonObject().get("shape").toString());
    }

    /** While an e-bid runs the form shows its Regular and E-Bid tabs: Regular lists the stones outside the e-bid, E-Bid with a shape the e-bid's stones of that shape. */
    @Test
    public void whileAnEBidRunsTheFormsEBidTabListsTheEBidsStonesAndRegularTheOthers() throws Exception {
        // The e-bid runs before login, so the form shows its tabs when it opens.
        AppHarness.runEBid(false);
        // an oval outside the e-bid, beside its ovals SJ1004 and SJ1005
        JsonObject oval = server.store.find("stones", "id", "5").deepCopy();
        oval.addProperty("stoneId", "SJ1011");
        oval.addProperty("serialNo", "SJ1011");
        server.store.insert("stones", oval);
        MainActivity main = login();
        View form = openSearch(main).getView();
        scrollToShow(form, R.id.EBidLayout);
        AppHarness.assertControlsShow(form, R.id.EBidLayout, R.id.txtRegular, R.id.txtEBid);
        form.findViewById(R.id.txtRegular).performClick();
        form.findViewById(R.id.linearSearch).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof SearchResultsFragment && shown(main).getView() != null, 10000);
        RecyclerView results = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(results) > 0, 10000);
        AppHarness.run(500);
        // Regular must list, in this order, the stones outside the e-bid, including the added
        // SJ1011.
        assertEquals(java.util.Arrays.asList("SJ1001", "SJ1002", "SJ1003", "SJ1007", "SJ1008", "SJ1009", "SJ1010", "SJ1011"), stoneIds(results));

        // Back leaves the results, and the form is opened again before the E-Bid tab is tapped.
        main.onBackPressed();
        form = openSearch(main).getView();
        form.findViewById(R.id.txtEBid).performClick();
        RecyclerView shapes = form.findViewById(R.id.recycler_view);
        View ovals = null;
        for (int i = 0; i < shapes.getChildCount(); i++) {
            if ("OVAL".equals(((TextView) shapes.getChildAt(i).findViewById(R.id.shape_name)).getText().toString())) ovals = shapes.getChildAt(i);
        }
        tap(shapes, ovals);
        form.findViewById(R.id.linearSearch).performClick();
        // With E-Bid and OVAL, the search opens BidListFragment instead of the regular results.
        AppHarness.runUntil(() -> shown(main) instanceof app.search.BidListFragment && shown(main).getView() != null, 10000);
        RecyclerView bids = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(bids) > 0, 10000);
        AppHarness.run(500);
        // Only the e-bid's two ovals may be listed, and not the added SJ1011.
        assertEquals(java.util.Arrays.asList("SJ1004", "SJ1005"), stoneIds(bids));
    }

    @Test
    public void saveSearchNeedsANameAndStoresIt() throws Exception {
        MainActivity main = login();
        DiamondFilterFragment form = openSearch(main);
        form.getView().findViewById(R.id.linearSaveSearch).performClick();
        // The dialog's name field must be the edit text of its TextInputLayout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.findViewById(R.id.edtSearchName), ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.txtInputSearchName)).getEditText());
        assertEquals(main.getString(R.string.save), ((TextView) dialog.findViewById(R.id.btnSave)).getText().toString());
        // Save with an empty name keeps the dialog open and stores nothing.
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, server.store.table("savedsearches").size());
        ((TextView) dialog.findViewById(R.id.edtSearchName)).setText("Rounds");
        dialog.findViewById(R.id.btnSave).performClick();
        // Once a name is typed, the save must store one row under that name.
        AppHarness.runUntil(() -> server.store.table("savedsearches").size() == 1, 10000);
        assertEquals("Rounds", server.store.table("savedsearches").get(0).getAsJsonObject().get("name").getAsString());

        // the same name again: the server refuses it and the app shows its message
        AppHarness.run(1000);
        form.getView().findViewById(R.id.linearSaveSearch).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.edtSearchName)).setText("Rounds");
        again.findViewById(R.id.btnSave).performClick();
        // String.valueOf turns a missing toast text into "null", so contains can run before any
        // toast has shown.
        AppHarness.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already exists"), 10000);
        // The refused save must leave the first row as the only one.
        assertEquals(1, server.store.table("savedsearches").size());
    }

    @Test
    public void recentSearchRowOpensTheFormWithIt() throws Exception {
        // An afternoon search is added before login, so the recent list holds it when it loads.
        JsonObject afternoon = history("shape: ROUND");
        afternoon.addProperty("createdDate", "2026-12-01 14:30:00.000");
        server.store.insert("searchhistory", afternoon);
        MainActivity main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_recent_search));
        AppHarness.runUntil(() -> shown(main) instanceof RecentSearchFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.recRecentSearch);
        AppHarness.runUntil(() -> count(list) > 1, 10000);
        View r = row(list, 0);
        // row() binds the first item, whose text must be the inserted search.
        assertEquals("shape: ROUND", ((TextView) r.findViewById(R.id.txtData)).getText().toString());
        // an afternoon search shows its hour on the 12-hour clock beside PM
        assertEquals("Dec 01,2026, 02:30:00 PM", ((TextView) r.findViewById(R.id.txtDate)).getText().toString());
        // row() lays the list out by itself: lay the screen out again as it is drawn
        list.requestLayout();
        // Runs the layout that requestLayout asked for, before visibility is checked.
        AppHarness.run(100);
        AppHarness.assertControlsShow(r, R.id.relMain, R.id.txtAvailable, R.id.txtDate);
        // A tap on the row must open the form with the result argument pastSearch.
        r.findViewById(R.id.relMain).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof DiamondFilterFragment, 10000);
        assertEquals("pastSearch", shown(main).getArguments().getString("result"));
    }

    @Test
    public void savedSearchListsAndDeletes() throws Exception {
        // A saved search is the history row with a name added.
        JsonObject saved = history("x");
        saved.addProperty("name", "Rounds");
        server.store.insert("savedsearches", saved);
        MainActivity main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_save_search));
        AppHarness.runUntil(() -> shown(main) instanceof SavedSearchFragment && shown(main).getView() != null, 10000);
        SavedSearchFragment screen = (SavedSearchFragment) shown(main);
        RecyclerView list = screen.getView().findViewById(R.id.recSearch);
        AppHarness.runUntil(() -> count(list) > 1, 10000);
        View r = row(list, 0);
        // The row must show the saved search's name.
        assertEquals("Rounds", ((TextView) r.findViewById(R.id.txtName)).getText().toString());

        r.findViewById(R.id.imgDelete).performClick();
        // Delete asks for confirmation first. The positive button must empty the server's
        // savedsearches table.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(() -> server.store.table("savedsearches").size() == 0, 10000);
    }

    /** With more saved searches than a page, a row deleted before the next page loads leaves none out. */
    @Test
    public void savedSearchNextPageAfterADeleteLoadsEveryRow() throws Exception {
        // 52 saved rows: the first page then counts 51, read as 50 rows plus the loading footer,
        // in the way the search results test counts 51.
        for (int i = 0; i < 52; i++) server.store.insert("savedsearches", history("x"));
        MainActivity main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_save_search));
        AppHarness.runUntil(() -> shown(main) instanceof SavedSearchFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.recSearch);
        AppHarness.runUntil(() -> count(list) == 51 && list.findViewHolderForAdapterPosition(0) != null, 10000);
        // Deletes the first row and confirms it, which brings the count to 50.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(() -> count(list) == 50, 10000);
        // Scrolling to position 49 asks for the next page. Reaching 52 means every remaining row
        // was loaded and none was skipped by the shift the delete made.
        list.scrollToPosition(49);
        AppHarness.runUntil(() -> count(list) == 52, 10000);
    }

    @Test
    public void savedSearchOpensItsResults() throws Exception {
        JsonObject saved = history("x");
        saved.addProperty("name", "Rounds");
        server.store.insert("savedsearches", saved);
        MainActivity main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_save_search));
        AppHarness.runUntil(() -> shown(main) instanceof SavedSearchFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.recSearch);
        AppHarness.runUntil(() -> count(list) > 1, 10000);
        View r = row(list, 0);
        // row() laid the list out by itself, so the screen is laid out again as it is drawn before
        // the controls are checked.
        list.requestLayout();
        AppHarness.run(100);
        AppHarness.assertControlsShow(r, R.id.mainLayout, R.id.txtTotalStone, R.id.imgEdit);
        // A tap on the row's main layout must open its stones in CartFragment.
        r.findViewById(R.id.mainLayout).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof CartFragment, 10000);
    }

    @Test
    public void pastSearchDialogCountsAndOpensARow() throws Exception {
        // One history row is inserted before login, so the past search list must hold exactly 1
        // item.
        server.store.insert("searchhistory", history("shape: ROUND"));
        MainActivity main = login();
        DashboardFragment dash = (DashboardFragment) shown(main);
        // The dashboard's past search icon opens PastSearchDialog, which findPast looks for at
        // both fragment levels.
        dash.getView().findViewById(R.id.iv_past_search).performClick();
        AppHarness.runUntil(() -> findPast(main) != null, 10000);
        PastSearchDialog past = findPast(main);
        RecyclerView list = past.getDialog().findViewById(R.id.rv_pastsearch);
        AppHarness.runUntil(() -> count(list) == 1, 10000);
        View r = row(list, 0);
        assertEquals("shape: ROUND", ((TextView) r.findViewById(R.id.tv_Name)).getText().toString());
        // the close icon shows and closes the list; opened again, a tap on a row opens its stones
        AppHarness.assertControlsShow(past.getDialog().getWindow().getDecorView(), R.id.iv_close);
        // Closing must remove the dialog fragment, so findPast returns null again.
        past.getDialog().findViewById(R.id.iv_close).performClick();
        AppHarness.runUntil(() -> findPast(main) == null, 10000);
        dash.getView().findViewById(R.id.iv_past_search).performClick();
        // Opened a second time, the wait also needs the list's row before it goes on.
        AppHarness.runUntil(() -> findPast(main) != null && count(findPast(main).getDialog().findViewById(R.id.rv_pastsearch)) == 1, 10000);
        // row() returns the bound item view, and clicking it must open that search's stones in
        // CartFragment.
        row(findPast(main).getDialog().findViewById(R.id.rv_pastsearch), 0).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof CartFragment, 10000);
    }

    private PastSearchDialog findPast(MainActivity main) {
        // Returns the first PastSearchDialog among the activity's fragments or their direct
        // children, or null. Deeper nesting is not searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PastSearchDialog) return (PastSearchDialog) f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof PastSearchDialog) return (PastSearchDialog) c;
            }
        }
        return null;
    }

    @Test
    public void featuredStonesLoad() throws Exception {
        MainActivity main = login();
        DashboardFragment dash = (DashboardFragment) shown(main);
        // View all on the featured strip must open StoneSearchFragment2 with at least three rows.
        dash.getView().findViewById(R.id.txtFeaturedViewAll).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof StoneSearchFragment2 && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(list) >= 3, 10000);
    }

    /** The recommended stones load and their loading placeholder goes away. */
    @Test
    public void recommendedStonesLoadAndThePlaceholderGoes() throws Exception {
        MainActivity main = login();
        ((DashboardFragment) shown(main)).getView().findViewById(R.id.layoutRecommendedStone).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof StoneSearchFragment2 && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(list) >= 3, 10000);
        AppHarness.run(500);
        // Once the rows have come and time has run, the shimmer placeholder must be GONE.
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.shimmerSavedSearchLayout).getVisibility());
    }

    /** 32 featured twins among 63 featured stones: with the Twin tab on, the list scrolled to its end loads the other twins and no other stone. */
    @Test
    public void featuredTwinTabLoadsItsNextPageWithTheFilter() throws Exception {
        // Stone 0 of the store serves as the twin and stone 2 as the plain stone. Thirty copies of
        // each are added before login.
        JsonObject twin = server.store.table("stones").get(0).getAsJsonObject();
        JsonObject plain = server.store.table("stones").get(2).getAsJsonObject();
        for (int i = 0; i < 30; i++) server.store.insert("stones", twin.deepCopy());
        for (int i = 0; i < 30; i++) server.store.insert("stones", plain.deepCopy());
        MainActivity main = login();
        ((DashboardFragment) shown(main)).getView().findViewById(R.id.txtFeaturedViewAll).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof StoneSearchFragment2 && shown(main).getView() != null, 10000);
        View screen = shown(main).getView();
        RecyclerView list = screen.findViewById(R.id.serachresultrecylcer);
        // At least 25 rows means the first page has come before the tab is tapped.
        AppHarness.runUntil(() -> count(list) >= 25, 10000);
        AppHarness.assertControlsShow(screen, R.id.txtTwin);
        screen.findViewById(R.id.txtTwin).performClick();
        // The Twin tab reloads the list, so the wait for its first page is repeated.
        AppHarness.run(1500);
        AppHarness.runUntil(() -> count(list) >= 25, 10000);
        // A phone-sized layout with a very large scroll reaches the end of the list, and that asks
        // for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 1000000);
        // More than 26 items means a second page has arrived.
        AppHarness.runUntil(() -> count(list) > 26, 10000);
        AppHarness.run(1000);
        // A layout 40000 pixels tall binds every row before stoneIds reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        list.requestLayout();
        AppHarness.run(100);
        List<String> ids = stoneIds(list);
        // Exactly 32 ids, none of them the plain SJ1003, show that the next page kept the twin
        // filter.
        assertEquals(ids.toString(), 32, ids.size());
        assertTrue(ids.toString(), !ids.contains("SJ1003"));
    }

    /** Login, the search form with every filter at its default, and the results of the search. */
    private RecyclerView searchAll(MainActivity main) throws Exception {
        // Opens the form, searches with every filter at its default and waits for at least 10
        // items in the results list.
        DiamondFilterFragment form = openSearch(main);
        form.getView().findViewById(R.id.linearSearch).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof SearchResultsFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(list) >= 10, 10000);
        return list;
    }

    @Test
    public void resultsActionsAndQuickFiltersShowOnTheScreen() throws Exception {
        MainActivity main = login();
        searchAll(main);
        View results = shown(main).getView();
        // Every action icon and quick-filter chip must show on the results screen.
        AppHarness.assertControlsShow(results, R.id.cart, R.id.add, R.id.wishlist, R.id.imgViewRequest, R.id.imgAlvoRio, R.id.imgqc,
                R.id.imgMore, R.id.txtArrival, R.id.txtBusiness);
        assertEquals(main.getString(R.string.business), ((TextView) results.findViewById(R.id.txtBusiness)).getText().toString());
        // the summary strip scrolls sideways, as a finger does, to the No order toggle
        View number = results.findViewById(R.id.linearNumberLayout);
        ((android.widget.HorizontalScrollView) number.getParent().getParent()).scrollTo(number.getLeft() - 60, 0);
        AppHarness.run(100);
        AppHarness.assertControlsShow(results, R.id.linearNumberLayout);
        ((CheckBox) row(results.findViewById(R.id.serachresultrecylcer), 0).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(500);
        number.performClick();
        // The title must read the No string followed by V^ after the tap.
        assertEquals(main.getString(R.string.no) + "V^", ((TextView) results.findViewById(R.id.txtTitleNo)).getText().toString());
    }

    /** A result row shows its video, certificate and info icons whole on the screen; a tap on the certificate icon opens the stone's certificate. */
    @Test
    public void aResultRowsIconsShowAndItsCertificateIconOpensTheCertificate() throws Exception {
        MainActivity main = login();
        // The first child on screen is already laid out, so its icons can be checked without
        // row().
        View first = searchAll(main).getChildAt(0);
        AppHarness.assertControlsShow(first, R.id.imgVideo, R.id.imgCertificate, R.id.img_info);
        first.findViewById(R.id.imgCertificate).performClick();
        // The wait needs the certificate image to be shown, not only the detail fragment.
        AppHarness.runUntil(() -> shown(main) instanceof app.search.StoneDetailFragment3 && shown(main).getView() != null
                && shown(main).getView().findViewById(R.id.imageViewCerti).isShown(), 15000);
    }

    @Test
    public void resultsSelectionTotalsAndCart() throws Exception {
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        View results = shown(main).getView();
        ((CheckBox) row(list, 8).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(500);
        ((CheckBox) row(list, 9).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(1000);
        // The selected count must read 2.
        assertEquals("2", ((TextView) results.findViewById(R.id.txtSelectedTermView)).getText().toString());

        // The cart is counted first, so the wait checks exactly two rows added, whatever the store
        // held before.
        int before = server.store.table("cart").size();
        results.findViewById(R.id.cart).performClick();
        // The confirmation dialog's OK sends the ticked stones to the cart.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        AppHarness.runUntil(() -> server.store.table("cart").size() == before + 2, 10000);
    }

    /** In view lists the stones held (SJ1001) or with the user's viewing (SJ1005) and no others; Business only the held one. */
    @Test
    public void inViewAndBusinessChipsListTheHeldAndViewedStones() throws Exception {
        // A request row for packet 5 from user 1, neither past nor held, makes SJ1005 count as in
        // view.
        JsonObject viewing = new JsonObject();
        viewing.addProperty("userId", "1");
        viewing.addProperty("pktMasterId", "5");
        viewing.addProperty("isPast", false);
        viewing.addProperty("isHold", false);
        server.store.insert("viewrequests", viewing);
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        View results = shown(main).getView();
        AppHarness.assertControlsShow(results, R.id.txtisInView, R.id.txtBusiness);
        // In view must keep the held SJ1001 and the requested SJ1005.
        results.findViewById(R.id.txtisInView).performClick();
        AppHarness.runUntil(() -> stoneIds(list).equals(Arrays.asList("SJ1001", "SJ1005")), 10000);
        // Business, tapped after In view, must leave only SJ1001.
        results.findViewById(R.id.txtBusiness).performClick();
        AppHarness.runUntil(() -> stoneIds(list).equals(Arrays.asList("SJ1001")), 10000);
        AppHarness.run(500);
        // Checked again after more run time, so a late reply cannot put rows back unnoticed.
        assertEquals(Arrays.asList("SJ1001"), stoneIds(list));
    }

    /** The stone ids the list's rows show, in order. */
    static List<String> stoneIds(RecyclerView list) {
        // Walks every adapter position through row(), so a position outside the 40000-pixel layout
        // fails there. Items without a stone_stock view, such as a footer, are left out.
        List<String> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView id = row(list, i).findViewById(R.id.stone_stock);
            if (id != null) ids.add(id.getText().toString());
        }
        return ids;
    }

    @Test
    public void sortSheetReordersTheResults() throws Exception {
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        // The sorting menu item opens FilterBottomSheet, which is then found among the activity's
        // fragments.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_sorting);
        AppHarness.run(500);
        FilterBottomSheet sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilterBottomSheet) sheet = (FilterBottomSheet) f;
        }
        assertNotNull(sheet);
        assertEquals("Carat", ((TextView) sheet.getView().findViewById(R.id.chkCarat)).getText().toString());
        // The carat check opens an action dialog, and its item 1 is picked as the order.
        sheet.getView().findViewById(R.id.chkCarat).performClick();
        ListView order = ShadowDialog.getLatestDialog().findViewById(R.id.sky_action_dialog_list_content);
        order.performItemClick(order.getAdapter().getView(1, null, order), 1, 1);
        // Apply reloads the list, so its rows are awaited again.
        sheet.getView().findViewById(R.id.btnApply).performClick();
        AppHarness.run(500);
        AppHarness.runUntil(() -> count(list) >= 10, 10000);
        AppHarness.run(500);
        // max starts at 0, which takes every carat as not negative.
        double max = 0;
        for (com.google.gson.JsonElement s : server.store.table("stones")) {
            max = Math.max(max, s.getAsJsonObject().get("carat").getAsDouble());
        }
        // The first row's weight must equal the highest carat in the store, so item 1 orders carat
        // from high to low.
        assertEquals(max, Double.parseDouble(((TextView) row(list, 0).findViewById(R.id.stone_weight)).getText().toString()), 0.001);
    }

    /** Taps the item of the popup menu shown last, as a user does. */
    private static void pickMenuItem(int id) {
        // Uses the latest popup window the application has shown.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's list is found by searching its content depth-first, and its adapter items
        // are MenuItems.
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // The item is clicked by its position in the list, as a tap would select it.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item in the list has that id.
        throw new AssertionError("menu item not shown");
    }

    private static ListView findList(View v) {
        // Depth-first: returns the view itself when it is a ListView, otherwise the first ListView
        // found among its children in order, or null.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Presses the positive button of the dialog shown last (either AlertDialog kind). */
    private static void confirmLatest() {
        // AppCompat's AlertDialog does not extend the platform one, so the two kinds are cast
        // separately. Any other dialog type throws ClassCastException in the else branch.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void savedSearchEditUpdatesIt() throws Exception {
        JsonObject saved = history("x");
        saved.addProperty("name", "Rounds");
        server.store.insert("savedsearches", saved);
        MainActivity main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_save_search));
        AppHarness.runUntil(() -> shown(main) instanceof SavedSearchFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.recSearch);
        AppHarness.runUntil(() -> count(list) > 1, 10000);
        // The edit icon opens the form with the saved search.
        row(list, 0).findViewById(R.id.imgEdit).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof DiamondFilterFragment && shown(main).getView() != null, 10000);
        AppHarness.run(1500);
        // Update is tapped, then confirmed in the dialog that follows.
        shown(main).getView().findViewById(R.id.linearUpdate).performClick();
        AppHarness.run(300);
        confirmLatest();
        // The inserted row has no isNOBGM key, so the key appears only once the update is stored.
        AppHarness.runUntil(() -> server.store.table("savedsearches").get(0).getAsJsonObject().has("isNOBGM"), 10000);
        // The update must keep the saved name.
        assertEquals("Rounds", server.store.table("savedsearches").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void featuredStoneConfirmSendsTheOrder() throws Exception {
        MainActivity main = login();
        DashboardFragment dash = (DashboardFragment) shown(main);
        dash.getView().findViewById(R.id.txtFeaturedViewAll).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof StoneSearchFragment2 && shown(main).getView() != null, 10000);
        View screen = shown(main).getView();
        RecyclerView list = screen.findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(list) >= 3, 10000);
        ((CheckBox) row(list, 0).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(1000);
        // Orders are counted first, so get(before) below reads the row the confirm added.
        int before = server.store.table("orders").size();
        screen.findViewById(R.id.imgMore).performClick();
        AppHarness.run(300);
        pickMenuItem(R.id.action_confirm);
        AppHarness.run(300);
        confirmLatest();
        // The confirm must add exactly one order row.
        AppHarness.runUntil(() -> server.store.table("orders").size() == before + 1, 10000);
        JsonObject order = server.store.table("orders").get(before).getAsJsonObject();
        assertEquals("1", order.getAsJsonArray("stones").get(0).getAsJsonObject().get("pktMasterId").getAsString());
        // not rated yet: the reply's false data opens the offer dialog
        await(main, app.search.OfferDialogFragment.class).dismiss();

        // the same stone again: the server refuses it and the screen shows its message
        tickAndPick(main, list, 0, R.id.action_confirm);
        // Time for the confirmation dialog to show before it is confirmed.
        AppHarness.run(300);
        confirmLatest();
        // The refused repeat must show the server's message and add no order.
        AppHarness.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already confirmed"), 10000);
        assertEquals(before + 1, server.store.table("orders").size());
    }

    @Test
    public void filterSheetAppliesBackToTheList() throws Exception {
        MainActivity main = login();
        ((DashboardFragment) shown(main)).getView().findViewById(R.id.layoutArrival).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof NewArrivalsFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(list) == 6, 10000);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        // Time for the filter sheet to open and fill.
        AppHarness.run(1500);
        DiamondFilterSheet sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiamondFilterSheet) sheet = (DiamondFilterSheet) f;
        }
        assertNotNull(sheet);
        View decor = sheet.getDialog().getWindow().getDecorView();
        // The sheet's close, stone id, reset, apply and save controls must show on its dialog
        // window.
        AppHarness.assertControlsShow(decor, R.id.imgClose, R.id.etStoneId, R.id.txtReset, R.id.txtApply, R.id.linearSaveSearch);
        // the lab options lie further down the sheet: scroll to them and tap IGI where it shows
        ((androidx.core.widget.NestedScrollView) sheet.getView().findViewById(R.id.scroll_main)).scrollTo(0, sheet.getView().findViewById(R.id.li_lab).getTop());
        AppHarness.run(300);
        AppHarness.assertControlsShow(decor, R.id.txtAllLab, R.id.labRecyclerView);
        RecyclerView labs = sheet.getView().findViewById(R.id.labRecyclerView);
        // The lab list's second child must be IGI before it is tapped.
        assertEquals("IGI", ((TextView) labs.getChildAt(1).findViewById(R.id.itemName)).getText().toString());
        tap(labs, labs.getChildAt(1));
        ((TextView) sheet.getView().findViewById(R.id.etStoneId)).setText("SJ1003");
        sheet.getView().findViewById(R.id.txtApply).performClick();
        // the list empties and loads again with the sheet's criteria
        AppHarness.runUntil(() -> count(list) == 0, 5000);
        // After emptying, the list must reload with exactly the 2 items the sheet's criteria give.
        AppHarness.runUntil(() -> count(list) == 2, 15000);
        AppHarness.run(500);
        assertEquals(2, count(list));
        // The revised filter kept in preferences must hold both the stone id and the lab.
        assertTrue(app.session.PrefsStore.getRevisedFilterObject(main).contains("SJ1003"));
        assertTrue(app.session.PrefsStore.getRevisedFilterObject(main).contains("IGI"));
    }

    @Test
    public void demandFromProfilePostsIt() throws Exception {
        MainActivity main = login();
        // The profile screen is opened from the navigation menu.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_profile));
        AppHarness.runUntil(() -> main.findViewById(R.id.txtDemand) != null, 10000);
        AppHarness.run(500);
        // The profile's Demand link opens the search form.
        main.findViewById(R.id.txtDemand).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof DiamondFilterFragment && shown(main).getView() != null, 10000);
        AppHarness.run(1500);
        // Demands are counted first, so the new row is read at index before.
        int before = server.store.table("demands").size();
        // In this mode the search button opens a name dialog instead of searching.
        shown(main).getView().findViewById(R.id.linearSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtSearchName)).setText("Big rounds");
        // Saving must post one demand under the typed name.
        dialog.findViewById(R.id.btnSave).performClick();
        AppHarness.runUntil(() -> server.store.table("demands").size() == before + 1, 10000);
        assertEquals("Big rounds", server.store.table("demands").get(before).getAsJsonObject().get("demandName").getAsString());
    }

    /** 72 stones: the title counts them all, the first 50 come with the list, the rest once it is scrolled to its end. */
    @Test
    public void searchResultsCountEveryStoneAndLoadTheNextPage() throws Exception {
        JsonObject stone = server.store.table("stones").get(0).getAsJsonObject();
        // The store's 10 stones plus 62 copies make the title's 72.
        for (int i = 0; i < 62; i++) server.store.insert("stones", stone.deepCopy());
        MainActivity main = login();
        openSearch(main).getView().findViewById(R.id.linearSearch).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof SearchResultsFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        // the list's rows and its loading footer
        AppHarness.runUntil(() -> count(list) == 51 && String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(72)"), 10000);
        // A phone-sized layout with a very large scroll reaches the list's end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 1000000);
        // 73 means all 72 rows plus the footer, up from 51, which was 50 rows plus the footer.
        AppHarness.runUntil(() -> count(list) == 73, 10000);
        // after that scroll the Active bid chip lists the three e-bid stones from their first page
        View results = shown(main).getView();
        AppHarness.assertControlsShow(results, R.id.txtActiveBid);
        // The Active bid chip must replace the list with the e-bid stones.
        results.findViewById(R.id.txtActiveBid).performClick();
        AppHarness.runUntil(() -> count(list) >= 3, 10000);
        AppHarness.run(500);
        // Runs the layout again before stoneIds reads the rows.
        list.requestLayout();
        AppHarness.run(100);
        assertEquals(Arrays.asList("SJ1004", "SJ1005", "SJ1006"), stoneIds(list));
    }

    @Test
    public void searchOfMoreThan300StonesShowsTheMessage() throws Exception {
        JsonObject stone = server.store.table("stones").get(0).getAsJsonObject();
        // The store's 10 stones plus 291 copies make 301, one over 300.
        for (int i = 0; i < 291; i++) server.store.insert("stones", stone.deepCopy());
        MainActivity main = login();
        openSearch(main).getView().findViewById(R.id.linearSearch).performClick();
        // Waits for a dialog that has the message text view, since another dialog may be the
        // latest before it.
        AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.idTvDialogMsg) != null, 10000);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.idTvDialogMsg);
        // The string is compared after Html.fromHtml, in the form the dialog shows it as text.
        assertEquals(android.text.Html.fromHtml(main.getString(R.string.more_than_stone)).toString(), msg.getText().toString());
        AppHarness.run(500);
        // The search must stay on the form instead of opening results.
        assertTrue(shown(main) instanceof DiamondFilterFragment);
    }

    /** Finds the dialog fragment of that type once its view is made. */
    private static <T extends Fragment> T await(MainActivity main, Class<T> type) throws Exception {
        // found is a one-element array so the lambda can set it.
        Object[] found = new Object[1];
        AppHarness.runUntil(() -> {
            // Each poll goes through the activity's top-level fragments only and keeps the last
            // one that matches and has a view.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        }, 10000);
        return type.cast(found[0]);
    }

    /** Taps the row of the action dialog shown last whose text is that. */
    private static void pickAction(String text) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.sky_action_dialog_list_content);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each row is built with getView so its title can be read and compared.
            View v = items.getAdapter().getView(i, null, items);
            if (text.equals(((TextView) v.findViewById(R.id.sky_action_item_text_title)).getText().toString())) {
                // The matching row's view is clicked at its position.
                items.performItemClick(v, i, i);
                return;
            }
        }
        // Reached when no row's title matches the text.
        throw new AssertionError("no action " + text);
    }

    /** The view requests and short holds on that stone. */
    private int requests(String pktMasterId, boolean hold) {
        // Counts the viewrequests rows for that packet whose isHold equals hold: false counts view
        // requests, true counts short holds.
        int n = 0;
        for (com.google.gson.JsonElement e : server.store.table("viewrequests")) {
            JsonObject v = e.getAsJsonObject();
            if (pktMasterId.equals(v.get("pktMasterId").getAsString()) && hold == v.get("isHold").getAsBoolean()) n++;
        }
        return n;
    }

    @Test
    public void resultsViewRequestAndShortHold() throws Exception {
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        View results = shown(main).getView();
        ((CheckBox) row(list, 1).findViewById(R.id.stone_check)).setChecked(true);
        // Row 1 is packet 2. The run lets the tick take effect before the action.
        AppHarness.run(1000);
        results.findViewById(R.id.imgViewRequest).performClick();
        // The view request icon opens TimeSelectionDialog, where Now is chosen and submitted.
        app.action.TimeSelectionDialog times = await(main, app.action.TimeSelectionDialog.class);
        ((android.widget.RadioButton) times.getView().findViewById(R.id.rdNow)).setChecked(true);
        times.getView().findViewById(R.id.txtSubmit).performClick();
        // Exactly one view request, not held, must be stored for packet 2.
        AppHarness.runUntil(() -> requests("2", false) == 1, 10000);

        // imgAlvoRio opens the short hold dialog, with its time wheel.
        results.findViewById(R.id.imgAlvoRio).performClick();
        AppHarness.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 10000);
        // Submit, then confirm in the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSubmit).performClick();
        confirmLatest();
        // Exactly one held request must be stored for packet 2.
        AppHarness.runUntil(() -> requests("2", true) == 1, 10000);
    }

    @Test
    public void pickingTheNextDayForAViewingLoadsItsSlots() throws Exception {
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        ((CheckBox) row(list, 1).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(1000);
        shown(main).getView().findViewById(R.id.imgViewRequest).performClick();
        View times = await(main, app.action.TimeSelectionDialog.class).getView();
        // Tomorrow in dd-MM-yyyy form: now plus 86400000 ms, which is 24 hours.
        String nextDay = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        times.findViewById(R.id.rdNextDay).performClick();
        // Choosing the next day must fill the date field with that date.
        assertEquals(nextDay, ((TextView) times.findViewById(R.id.txtDate)).getText().toString());
        AppHarness.runUntil(() -> {
            // Each poll clicks the time field again and checks the newest dialog, until its slot
            // list has items.
            times.findViewById(R.id.txtTime).performClick();
            Dialog slots = ShadowDialog.getLatestDialog();
            RecyclerView rv = slots.findViewById(R.id.rvTime);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        }, 10000);
    }

    @Test
    public void aViewingForAStoneAtTheLabShowsWhy() throws Exception {
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        int at = -1;
        // The count minus 1 leaves out the last adapter item. If SJ1007 is not found, at stays -1
        // and row() fails on it.
        for (int i = 0; at < 0 && i < list.getAdapter().getItemCount() - 1; i++) {
            if ("SJ1007".equals(((TextView) row(list, i).findViewById(R.id.stone_stock)).getText().toString())) at = i;
        }
        ((CheckBox) row(list, at).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(1000);
        // With the stone at the lab, the view request shows an alert instead of the time dialog.
        shown(main).getView().findViewById(R.id.imgViewRequest).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        TextView close = alert.findViewById(R.id.txtClose);
        assertEquals(main.getString(R.string.ok), close.getText().toString());
        // The alert's message is the first child of the parent that holds the close text.
        assertEquals(main.getString(R.string.viewReqLabAlert), ((TextView) ((ViewGroup) close.getParent()).getChildAt(0)).getText().toString());
        // OK must close the alert.
        close.performClick();
        assertTrue(!alert.isShowing());
    }

    @Test
    public void resultsTermChangeAndWvdEstimate() throws Exception {
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        View results = shown(main).getView();
        ((CheckBox) row(list, 0).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(500);
        ((CheckBox) row(list, 1).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(1000);
        // The WVD icon opens a popup whose content view is a single TextView.
        results.findViewById(R.id.imgWvdBrekOut).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's text must contain the wvdSlab string followed by 0.50%.
        assertTrue(((TextView) popup.getContentView()).getText().toString().contains(main.getString(R.string.wvdSlab) + " 0.50%"));

        // The term icon opens action dialogs, and Credit then 30 are picked in them.
        results.findViewById(R.id.imgEditTermbottom).performClick();
        pickAction("Credit");
        pickAction("30");
        // The server must store A30 as the term of user 1.
        AppHarness.runUntil(() -> "A30".equals(server.store.find("userterms", "userId", "1").get("numb").getAsString()), 10000);
    }

    /** Login, the dashboard's featured stones with their rows loaded. */
    private RecyclerView openFeatured(MainActivity main) throws Exception {
        ((DashboardFragment) shown(main)).getView().findViewById(R.id.txtFeaturedViewAll).performClick();
        // Waits for the featured fragment with a view and at least three rows, then returns its
        // list.
        AppHarness.runUntil(() -> shown(main) instanceof StoneSearchFragment2 && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> count(list) >= 3, 10000);
        return list;
    }

    /** Ticks that row of the list, then picks the item of the screen's overflow menu. */
    private void tickAndPick(MainActivity main, RecyclerView list, int position, int item) throws Exception {
        // Waits again in case the list has reloaded since the caller got it.
        AppHarness.runUntil(() -> count(list) >= 3, 10000);
        ((CheckBox) row(list, position).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(1000);
        // The overflow icon shows a popup menu, and pickMenuItem picks the item from it.
        shown(main).getView().findViewById(R.id.imgMore).performClick();
        AppHarness.run(300);
        pickMenuItem(item);
    }

    @Test
    public void featuredStoneViewRequestAndShortHold() throws Exception {
        MainActivity main = login();
        RecyclerView list = openFeatured(main);
        // Row 2 of the featured list is packet 4, the id the stored requests must carry.
        tickAndPick(main, list, 2, R.id.action_add_view_request);
        app.action.TimeSelectionDialog times = await(main, app.action.TimeSelectionDialog.class);
        ((android.widget.RadioButton) times.getView().findViewById(R.id.rdNow)).setChecked(true);
        times.getView().findViewById(R.id.txtSubmit).performClick();
        AppHarness.runUntil(() -> requests("4", false) == 1, 10000);

        // The short hold is reached through the overflow menu, with the same stone still ticked.
        shown(main).getView().findViewById(R.id.imgMore).performClick();
        AppHarness.run(300);
        pickMenuItem(R.id.action_short_hold);
        AppHarness.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSubmit).performClick();
        confirmLatest();
        AppHarness.runUntil(() -> requests("4", true) == 1, 10000);
    }

    @Test
    public void featuredStoneExportByMailAndTerm() throws Exception {
        MainActivity main = login();
        RecyclerView list = openFeatured(main);
        // Export by mail must send one email row that lists packet 4.
        tickAndPick(main, list, 2, R.id.action_excel);
        AppHarness.runUntil(() -> server.store.table("emails").size() == 1, 10000);
        assertEquals("4", server.store.table("emails").get(0).getAsJsonObject().getAsJsonArray("stones").get(0).getAsString());

        // The term change works from the featured screen in the same way as from the results.
        shown(main).getView().findViewById(R.id.imgEditTermbottom).performClick();
        pickAction("Credit");
        pickAction("30");
        AppHarness.runUntil(() -> "A30".equals(server.store.find("userterms", "userId", "1").get("numb").getAsString()), 10000);
    }

    @Test
    public void filterSheetSavesTheSearch() throws Exception {
        MainActivity main = login();
        ((DashboardFragment) shown(main)).getView().findViewById(R.id.layoutArrival).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof NewArrivalsFragment && shown(main).getView() != null, 10000);
        // The filter menu item opens DiamondFilterSheet on the new arrivals list.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        DiamondFilterSheet sheet = await(main, DiamondFilterSheet.class);
        AppHarness.run(1500);
        // the discount lies among the advanced parameters: open them, then scroll to it
        sheet.getView().findViewById(R.id.imgExpand).performClick();
        AppHarness.run(300);
        ((androidx.core.widget.NestedScrollView) sheet.getView().findViewById(R.id.scroll_main)).scrollTo(0, sheet.getView().findViewById(R.id.mainAdvanceFilter).getTop());
        AppHarness.run(300);
        // The discount fields must show on the sheet's dialog window once scrolled to.
        AppHarness.assertControlsShow(sheet.getDialog().getWindow().getDecorView(), R.id.edtDiscFromLayout, R.id.edtDiscToLayout);
        ((TextView) sheet.getView().findViewById(R.id.edtDiscFromLayout)).setText("30");
        // the date field's first tap fills a week back to today: both bounds go with the search
        scrollToShow(sheet.getView(), R.id.edtFromDate);
        AppHarness.assertControlsShow(sheet.getDialog().getWindow().getDecorView(), R.id.edtFromDate);
        // The date field's first tap fills the dates before the search is saved.
        sheet.getView().findViewById(R.id.edtFromDate).performClick();
        sheet.getView().findViewById(R.id.linearSaveSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Save with an empty name keeps the dialog open and stores nothing.
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edtSearchName)).setText("Pear");
        dialog.findViewById(R.id.btnSave).performClick();
        AppHarness.runUntil(() -> server.store.table("savedsearches").size() == 1, 10000);
        JsonObject saved = server.store.table("savedsearches").get(0).getAsJsonObject();
        assertEquals("Pear", saved.get("name").getAsString());
        // The discount typed as 30 must be stored as fromDisc.
        assertEquals(30, saved.get("fromDisc").getAsDouble(), 0.001);
        // fromUDate must begin with the date seven days before today, in ISO form.
        assertTrue(saved.toString(), saved.has("fromUDate") && saved.get("fromUDate").getAsString().startsWith(java.time.LocalDate.now().minusDays(7).toString()));

        // the same name again: the server refuses it and the sheet shows its message
        sheet.getView().findViewById(R.id.linearSaveSearch).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.edtSearchName)).setText("Pear");
        again.findViewById(R.id.btnSave).performClick();
        // The refused repeat must show the server's message and leave the first row as the only
        // one.
        AppHarness.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already exists"), 10000);
        assertEquals(1, server.store.table("savedsearches").size());
    }

    @Test
    public void savedSearchNotifyMeTiming() throws Exception {
        JsonObject saved = history("x");
        saved.addProperty("name", "Rounds");
        server.store.insert("savedsearches", saved);
        MainActivity main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_save_search));
        AppHarness.runUntil(() -> shown(main) instanceof SavedSearchFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.recSearch);
        AppHarness.runUntil(() -> count(list) > 1, 10000);
        // The bell icon opens the notify dialog, where the switch is turned on and Daily is
        // chosen.
        row(list, 0).findViewById(R.id.imgNotification).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.switch1)).setChecked(true);
        ((CompoundButton) dialog.findViewById(R.id.rdDaily)).setChecked(true);
        dialog.findViewById(R.id.btnSave).performClick();
        // The wait treats a missing or JSON null notifyTiming as null before comparing it with
        // Daily.
        AppHarness.runUntil(() -> "Daily".equals((saved.has("notifyTiming") && !saved.get("notifyTiming").isJsonNull() ? saved.get("notifyTiming").getAsString() : null)), 10000);
        assertTrue(saved.get("notifyMe").getAsBoolean());

        // the list reloads with the timing, and the dialog opens on it; switching off clears it
        AppHarness.run(1000);
        // Waits for the reloaded list before opening the dialog again.
        AppHarness.runUntil(() -> count(list) > 1, 10000);
        row(list, 0).findViewById(R.id.imgNotification).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The dialog must open with the stored timing already chosen.
        assertTrue(((CompoundButton) again.findViewById(R.id.rdDaily)).isChecked());
        ((CompoundButton) again.findViewById(R.id.switch1)).setChecked(false);
        again.findViewById(R.id.btnSave).performClick();
        // Switching off must clear notifyMe and the timing.
        AppHarness.runUntil(() -> !saved.get("notifyMe").getAsBoolean(), 10000);
        assertTrue(saved.get("notifyTiming") == null || saved.get("notifyTiming").isJsonNull());
    }

    @Test
    public void resultsShortHoldOverTheLimitCannotBeSent() throws Exception {
        // The short hold limit is set to 1 before login.
        server.store.find("bidsettings", "key", "shortHoldLimit").addProperty("value", 1);
        MainActivity main = login();
        RecyclerView list = searchAll(main);
        ((CheckBox) row(list, 1).findViewById(R.id.stone_check)).setChecked(true);
        AppHarness.run(1000);
        shown(main).getView().findViewById(R.id.imgAlvoRio).performClick();
        AppHarness.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 10000);
        Dialog hold = ShadowDialog.getLatestDialog();
        // The message must carry the limit 1 between its two strings.
        assertEquals(main.getString(R.string.count_0_Msg) + " 1 " + main.getString(R.string.stonesEnd),
                ((TextView) hold.findViewById(R.id.txtMsg)).getText().toString());
        // Submit must stay disabled, so the hold cannot be sent.
        assertTrue(!hold.findViewById(R.id.txtSubmit).isEnabled());
    }
}
