/*
 * Robolectric tests that drive MainActivity as a user would, through the cart, wish list, order
 * check, rating dialog, confirmed orders, shipment tracking, offers and e-bids. Each test checks
 * either what the screen shows or the rows the in-process server keeps in its store. setUp gives
 * every test a fresh server and providers, and tearDown stops the app. Tests log in through
 * AppHarness, act on views and dialogs, then poll with runUntil until an asynchronous reply has
 * landed. Tests that need different server replies change the store's tables (cart, wishlist,
 * orders, offers, ratings, viewrequests, bids and others) before log-in, so the first request
 * already sees the change. Private helpers open drawer screens, find fragments nested in child
 * managers, tap dialog buttons and read text.
 */
package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.login;
import static com.nordalin.shivamjewels.AppHarness.awaitStarted;
import static com.nordalin.shivamjewels.AppHarness.launch;
import static com.nordalin.shivamjewels.AppHarness.run;
import static com.nordalin.shivamjewels.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.action.OrderCheckDialog;
import app.action.TimeSelectionDialog;
import app.search.CartFragment;
import fragment.ShipmentTrackFragment;
import app.search.OfferDiscountFragment;
import app.search.OfferDiscountFragment2;
import app.search.ConfirmedFragment;
import app.search.WishListFragment;
import app.search.DashboardFragment;
import app.search.OfferDialogFragment;
import stub.StubServer;

/** Cart, wish list, confirmed orders and offers, from the log-in on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Replaced in every setUp; tests read and change its store's tables directly, both to seed
     * data and to check what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so rows one test adds, removes or edits never reach the next.
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so the next setUp starts without a running
        // app.
        AppHarness.stopApp();
    }

    /**
     * Selects the drawer item as a tap would, then polls for up to 10 s until content_frame holds
     * an instance of cls and returns the fragment last seen there. The fragment is stored in a
     * one-element array because a lambda cannot assign a local variable, and the assignment sits
     * inside the isInstance call so each poll both records and tests it.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(MainActivity main, int navId, Class<T> cls) throws Exception {
        main.onNavigationItemSelected(new RoboMenuItem(navId));
        Fragment[] f = new Fragment[1];
        runUntil(() -> cls.isInstance(f[0] = main.getSupportFragmentManager().findFragmentById(R.id.content_frame)), 10000);
        return (T) f[0];
    }

    /** The rows a stone list shows, without the adapter's footer row. */
    private static int rows(Fragment f, int listId) {
        RecyclerView list = f.requireView().findViewById(listId);
        // Yields -1 while the list or its adapter is still missing, so a poll comparing with a
        // real count keeps waiting; Math.max keeps an empty adapter at 0 instead of -1. For
        // example, an adapter with 4 items, 3 stones and the footer, gives 3.
        if (list == null || list.getAdapter() == null) return -1;
        return Math.max(0, list.getAdapter().getItemCount() - 1);
    }

    /**
     * Opens the cart, waits up to 15 s for the action bar title to end in "(3)", the count the
     * cart shows once its list has come, then ticks the select-all box so every later action
     * applies to all three stones.
     */
    private CartFragment cartWithAllSelected(MainActivity main) throws Exception {
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        runUntil(() -> String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(3)"), 15000);
        ((CompoundButton) cart.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        return cart;
    }

    /**
     * Walks the fragments of fm depth first, descending into each fragment's child manager, and
     * returns the first instance of cls in that order, or null when none is attached anywhere.
     * Dialog fragments such as OrderCheckDialog are found this way too.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return (T) f;
            T inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) return inner;
        }
        return null;
    }

    private static <T extends Fragment> T await(MainActivity main, Class<T> cls) throws Exception {
        // runUntil only takes a boolean condition, so the fragment is looked up once more after
        // the wait to return it.
        runUntil(() -> find(main.getSupportFragmentManager(), cls) != null, 10000);
        return find(main.getSupportFragmentManager(), cls);
    }

    private static void clickDialogButton(int which) throws Exception {
        // Takes the dialog Robolectric saw last; the cast fails if that is not an appcompat
        // AlertDialog, and which is one of DialogInterface's button constants such as
        // BUTTON_POSITIVE.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
    }

    @Test
    public void cartListsTheUsersStones() throws Exception {
        MainActivity main = login();
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        runUntil(() -> String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(3)"), 15000);
        // Three stone rows; rows already leaves out the adapter's footer.
        assertEquals(3, rows(cart, R.id.serachresultrecylcer));
        // In view, then Business, list the held SJ1001 alone; each chip tapped again lists all three
        RecyclerView list = cart.requireView().findViewById(R.id.serachresultrecylcer);
        // Each chip is a filter toggled by a tap: the first tap narrows the list to SJ1001, the
        // second brings back all three, so the next chip starts from the full list.
        for (int id : new int[]{R.id.txtisInView, R.id.txtBusiness}) {
            View chip = cart.requireView().findViewById(id);
            // the chip strip scrolls sideways, as a finger does, to the chip
            ((android.widget.HorizontalScrollView) chip.getParent().getParent()).scrollTo(chip.getLeft(), 0);
            // The scroll is given 100 ms of run time before the harness checks that the chip is on
            // screen and can be tapped.
            run(100);
            AppHarness.assertControlsShow(cart.requireView(), id);
            chip.performClick();
            // StoneSearchTest.stoneIds reads the stone ids the list shows, in order.
            runUntil(() -> StoneSearchTest.stoneIds(list).equals(Arrays.asList("SJ1001")), 10000);
            chip.performClick();
            runUntil(() -> StoneSearchTest.stoneIds(list).size() == 3, 10000);
        }
    }

    /** The cart, then the offers, each turned with the screen as the device turns, are made again without a crash. */
    @Test
    public void cartAndOffersTurnedWithTheScreenShowNoCrash() throws Exception {
        MainActivity main = login();
        open(main, R.id.nav_cart, CartFragment.class);
        runUntil(() -> String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(3)"), 15000);
        // turned returns the activity made again after the rotation; the offers are opened on that
        // new instance, which is then turned again.
        MainActivity again = AppHarness.turned(main);
        offers(again);
        // The fragment shown after the second rotation has to have a view; any crash during either
        // rotation fails the test before this point.
        assertTrue(AppHarness.shown(AppHarness.turned(again)).getView() != null);
    }

    @Test
    public void cartLeftBeforeItsRepliesArriveShowsNoCrash() throws Exception {
        leftBeforeItsRepliesArrive(R.id.nav_cart);
    }

    /** Opens the drawer item's screen, and the user goes back at once, while its replies are still on their way. */
    private void leftBeforeItsRepliesArrive(int item) throws Exception {
        // Opens the screen, forces its transaction through so the fragment is attached and has
        // sent its requests, then goes back and forces the pop at once. The 3 s run lets the
        // replies arrive after the fragment has left; the test passes as long as nothing throws.
        MainActivity main = login();
        main.onNavigationItemSelected(new RoboMenuItem(item));
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        run(3000);
    }

    @Test
    public void cartRemovesTheSelectedStones() throws Exception {
        MainActivity main = login();
        CartFragment cart = cartWithAllSelected(main);
        // All three stones are selected, so the delete question applies to all of them.
        cart.requireView().findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive answer removes every cart row from the store.
        runUntil(() -> server.store.table("cart").size() == 0, 10000);
    }

    /** Selects the whole cart and taps its confirm icon: the order check opens. */
    private OrderCheckDialog openOrderCheck(MainActivity main) throws Exception {
        // Uses the fully selected cart, since the confirm icon opens nothing without a selection.
        CartFragment cart = cartWithAllSelected(main);
        cart.requireView().findViewById(R.id.imgConfirmFromCart).performClick();
        return await(main, OrderCheckDialog.class);
    }

    /** Confirms the whole cart through OrderCheckDialog and its confirm alert. */
    private void sendCartOrder(MainActivity main) throws Exception {
        OrderCheckDialog check = openOrderCheck(main);
        // Waits until the summary shows its piece count, so the summary reply has come before
        // confirming.
        runUntil(() -> text(check, R.id.txttotalpieces).contains("3"), 10000);
        check.requireView().findViewById(R.id.txtConfirmbtn).performClick();
        // Answers the confirm alert that the order check's confirm button raises.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Confirms the whole cart; returns the rating dialog the reply asks for. */
    private OfferDialogFragment confirmTheCart(MainActivity main) throws Exception {
        // The rating dialog appears only for a user without a ratings row; tests that insert one
        // get the confirmed list instead.
        sendCartOrder(main);
        return await(main, OfferDialogFragment.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // laid out with the real font, as a phone lays it out
    public void orderCheckShowsTheShippingNoteMailsTheCheckoutAndSendsTheSharedAddress() throws Exception {
        MainActivity main = login();
        OrderCheckDialog check = openOrderCheck(main);
        // The expected note is read from the store's keyvalues row, so the check follows whatever
        // value that row holds.
        String note = server.store.find("keyvalues", "key", "shippingCost").get("value").getAsString();
        // Waits for the shipping note, the user's email and the payable amount, which together
        // show the summary replies have come.
        runUntil(() -> note.equals(text(check, R.id.txtnotered)) && "demo@example.com".equals(text(check, R.id.txtgetemail))
                && !text(check, R.id.txttotalpayableamt).isEmpty(), 10000);
        // each of the summary's values stands beside its word
        int[] values = {R.id.txt_term, R.id.txttotalpieces, R.id.stone_caratTotal, R.id.txtAveragerap, R.id.stone_avgDiscTotal,
                R.id.txttotalConfirmstones, R.id.stone_termBenefit, R.id.txttotalblinddisc, R.id.stone_wvdTotal, R.id.txttotalnetper,
                R.id.stone_netcaratTotal, R.id.txttotalpayableamt};
        // Paired by index with values: values[i] has to stand on one line right after the word
        // words[i].
        int[] words = {R.string.terms, R.string.stones, R.string.carat_title, R.string.avgRapTitle, R.string.orderCheckAvgDisc,
                R.string.sortAmount, R.string.termsBenifit, R.string.blindDisc, R.string.wvd, R.string.orderCheckNetPer,
                R.string.orderCheckNetPpc, R.string.finalPayable};
        for (int i = 0; i < values.length; i++) assertBesideWord(check.requireView(), values[i], main.getString(words[i]));
        // Toast count taken before the tap, so the wait below needs a new toast and not an older
        // one.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        check.requireView().findViewById(R.id.txtdownloadexcel).performClick();
        // the reply's message shows, so the reply has come
        runUntil(() -> server.store.table("emails").size() == 1 && org.robolectric.shadows.ShadowToast.shownToastCount() > toasts, 10000);
        JsonObject mail = server.store.table("emails").get(0).getAsJsonObject();
        assertEquals("demo@example.com", mail.get("to").getAsString());
        // The checkout mail carries three entries in listOfStrings, as many as the selected
        // stones.
        assertEquals(3, mail.getAsJsonArray("listOfStrings").size());
        ((EditText) check.requireView().findViewById(R.id.edtshare)).setText("buyer@example.com");
        check.requireView().findViewById(R.id.txtConfirmbtn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.find("orders", "othersEmail", "buyer@example.com") != null, 10000);
    }

    @Test
    public void orderCheckScrollsDownToItsShareFieldAndConfirm() throws Exception {
        MainActivity main = login();
        OrderCheckDialog check = openOrderCheck(main);
        // Both the piece count and the shipping note must be in before scrolling, since their
        // arrival can change the height being scrolled.
        runUntil(() -> text(check, R.id.txttotalpieces).contains("3") && !text(check, R.id.txtnotered).isEmpty(), 10000);
        run(300);
        // The order check's root view is a ScrollView; scrolling by its child's height reaches the
        // bottom, clamped to the last reachable position.
        android.widget.ScrollView scroll = (android.widget.ScrollView) check.requireView();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        run(300);
        // Share field, confirm and cancel must all be on screen once scrolled down.
        AppHarness.assertControlsShow(check.requireView(), R.id.edtshare, R.id.txtConfirmbtn, R.id.txtCancelbtn);
    }

    @Test
    public void orderCheckWithoutAShippingNoteShowsTheServersMessage() throws Exception {
        // Without the shippingCost row the server replies with an error, whose message the app
        // shows as a toast.
        server.store.remove("keyvalues", "key", "shippingCost");
        MainActivity main = login();
        OrderCheckDialog check = openOrderCheck(main);
        runUntil(() -> "No value for shippingCost".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The note field stays empty; it shows no error text.
        assertEquals("", text(check, R.id.txtnotered));
    }

    /** Where numbers use a decimal comma (from the log-in on), the cart's stones are selected and the order check tells the saving. */
    @Test
    public void orderCheckOnADecimalCommaDeviceTellsTheSaving() throws Exception {
        // The default locale is saved and put back in finally, so later tests run under the
        // original one even if this one fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = login();
            CartFragment cart = cartWithAllSelected(main);
            cart.requireView().findViewById(R.id.imgConfirmFromCart).performClick();
            OrderCheckDialog check = await(main, OrderCheckDialog.class);
            // The pattern demands a dot between the digits, so under Locale.GERMANY the saving
            // must not come out with a decimal comma.
            runUntil(() -> text(check, R.id.txtsaveText).matches("You will save [0-9]+\\.[0-9]+\\$ on this order\\."), 10000);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A stone sold meanwhile fails the summary; the order check, closed before that reply, takes it quietly. */
    @Test
    public void orderCheckClosedBeforeItsSummaryFailsTakesTheFailureQuietly() throws Exception {
        MainActivity main = login();
        CartFragment cart = cartWithAllSelected(main);
        // Stone 2 is taken out of the store after the cart has been selected, so the summary
        // request for the selection fails.
        server.store.remove("stones", "id", "2");
        // the server answers once the user has closed the order check
        synchronized (server.store) {
            cart.requireView().findViewById(R.id.imgConfirmFromCart).performClick();
            OrderCheckDialog check = await(main, OrderCheckDialog.class);
            check.requireView().findViewById(R.id.txtCancelbtn).performClick();
            // The cancel tap and 300 ms of run time happen inside the block, so the dialog is
            // closed before the block ends.
            run(300);
        }
        // Gives the failed summary reply time to reach the closed order check.
        run(1000);
        // The order check stays closed; a failure shown through it would have crashed or reopened
        // nothing here.
        assertEquals(null, find(main.getSupportFragmentManager(), OrderCheckDialog.class));
    }

    /**
     * Selects the cart's stones one by one, as a user taps them, each time waiting for the final amount
     * the server's WVD estimate gives: less 0.5 % without a view request, and from $10,000 the 0.5 % slab.
     */
    private CartFragment cartSelectedStoneByStone(MainActivity main) throws Exception {
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        RecyclerView list = cart.requireView().findViewById(R.id.serachresultrecylcer);
        // Waits for the three stone rows without the footer before selecting them.
        runUntil(() -> rows(cart, R.id.serachresultrecylcer) == 3, 15000);
        // The final amount after each selection, in order: one stone, two, then all three.
        String[] finalAmounts = {"$7829.57", "$15361.08", "$19500.06"};
        for (int i = 0; i < 3; i++) {
            // laid out as on a phone screen, so that every row stands
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            ((CompoundButton) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.stone_check)).setChecked(true);
            // Copied into an effectively final local so the lambda can use it.
            String amount = finalAmounts[i];
            // Each step waits for the server's estimate for the new selection before ticking the
            // next row, so the replies cannot overtake each other.
            runUntil(() -> amount.equals(text(cart, R.id.txtCommonFAmount)), 10000);
        }
        return cart;
    }

    @Test
    public void cartShowsTheServersWvdEstimateForTheSelection() throws Exception {
        MainActivity main = login();
        CartFragment cart = cartSelectedStoneByStone(main);
        cart.requireView().findViewById(R.id.imgWvdBrekOut).performClick();
        // The break-out opens as a popup window whose content view is a TextView.
        String breakOut = ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString();
        // Worked figures: 0.50 % of $19598.05 is $97.99, and $19598.05 minus $97.99 gives
        // $19500.06, the last final amount the selection waited for.
        assertTrue(breakOut, breakOut.contains("$19598.05") && breakOut.contains("0.50%") && breakOut.contains("$97.99"));
        // the rap rate is the carat-weighted average of the three stones, and the discount is weighed by rap value
        assertEquals("9302.55", text(cart, R.id.txtTotalRapRate));
        assertEquals("23.01", text(cart, R.id.txtTotalDiscount));
    }

    /** Credit 30 days adds 1 %: the selection is priced again and the WVD estimate asked for the new total. */
    @Test
    public void cartSavesTheTermChosenInTheTermDialogsAndPricesTheSelectionWithIt() throws Exception {
        MainActivity main = login();
        CartFragment cart = cartSelectedStoneByStone(main);
        // Opens the term dialogs from the bottom bar; each pickAction answers one of them.
        cart.requireView().findViewById(R.id.imgEditTermbottom).performClick();
        pickAction("Credit");
        pickAction("30");
        // Credit with 30 days is stored as numb "A30" on the user's userterms row.
        runUntil(() -> "A30".equals(server.store.find("userterms", "userId", "1").get("numb").getAsString()), 10000);
        // The expected amount equals the earlier $19500.06 plus 1 % of it, $195.00.
        runUntil(() -> "$19695.06".equals(text(cart, R.id.txtCommonFAmount)), 10000);
    }

    @Test
    public void aLockedTermShowsTheLockInsteadOfTheTermChoice() throws Exception {
        // Locks the user's term in the store before log-in, so the first term reply already
        // carries the lock.
        server.store.find("userterms", "userId", "1").addProperty("isLock", true);
        MainActivity main = login();
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        // both show until the user's term reply has come
        runUntil(() -> cart.requireView().findViewById(R.id.imgEditTermbottom).getVisibility() == View.GONE, 10000);
        // The lock icon shows in place of the edit icon.
        assertEquals(View.VISIBLE, cart.requireView().findViewById(R.id.imglockTerm).getVisibility());
    }

    /** Chooses the item with the given text in the action dialog on screen. */
    private static void pickAction(String item) {
        // Builds each row through the adapter's getView and reads its title there, so rows that
        // are not laid out on screen are compared too.
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sky_action_dialog_list_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (item.equals(((TextView) row.findViewById(R.id.sky_action_item_text_title)).getText().toString())) {
                // Clicks with the row's position as its id too, then stops at the first match.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row carries that text.
        throw new AssertionError("no action " + item);
    }

    @Test
    public void aRefusedOrderShowsTheServersMessageAndKeepsTheCart() throws Exception {
        // An order by another user, userId 2, already holding stone 2 makes the server refuse the
        // cart order.
        JsonObject other = new JsonObject();
        other.addProperty("userId", "2");
        JsonArray stones = new JsonArray();
        JsonObject stone = new JsonObject();
        stone.addProperty("pktMasterId", "2");
        stones.add(stone);
        other.add("stones", stones);
        server.store.insert("orders", other);
        MainActivity main = login();
        sendCartOrder(main);
        // The refusal names SJ1002, the stone that order holds.
        runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("SJ1002 is already confirmed"), 10000);
        // A refused order leaves all three cart rows in the store.
        assertEquals(3, server.store.table("cart").size());
        // And no rating dialog follows.
        assertEquals(null, find(main.getSupportFragmentManager(), OfferDialogFragment.class));
    }

    /** SJ1001 has a viewing booked already; the other two get one once a time is chosen. */
    @Test
    public void cartViewRequestIsSentForTheSelectedStonesOnceATimeIsChosen() throws Exception {
        MainActivity main = login();
        CartFragment cart = cartWithAllSelected(main);
        // Counted before, since the store may already hold view requests.
        int before = server.store.table("viewrequests").size();
        cart.requireView().findViewById(R.id.imgViewRequest).performClick();
        TimeSelectionDialog times = await(main, TimeSelectionDialog.class);
        runUntil(() -> times.getView() != null, 5000);
        View form = times.requireView();
        ((RadioButton) form.findViewById(R.id.rdNextDay)).setChecked(true);
        form.findViewById(R.id.txtSubmit).performClick();
        assertEquals(main.getString(R.string.timeRequired), ShadowToast.getTextOfLatestToast());
        // the flexible choice is offered beside the two days
        AppHarness.assertControlsShow(form, R.id.rdNow);
        ((RadioButton) form.findViewById(R.id.rdNow)).setChecked(true);
        form.findViewById(R.id.txtSubmit).performClick();
        // Two new rows, one per selected stone without a viewing already.
        runUntil(() -> server.store.table("viewrequests").size() == before + 2, 10000);
        // Stone 2's new request is marked flexible, as chosen.
        assertTrue(server.store.find("viewrequests", "pktMasterId", "2").get("flexible").getAsBoolean());
    }

    /**
     * Taps the cart's short hold, turns its wheel to the duration unless that is null, sends the hold
     * and returns the minutes each new hold lasts.
     */
    private java.util.List<Long> holdTheCart(CartFragment cart, String duration) throws Exception {
        // The hold's rows go to the viewrequests table, so the count before marks where the new
        // rows start.
        int before = server.store.table("viewrequests").size();
        cart.requireView().findViewById(R.id.imgAlvoRio).performClick();
        // Waits until the hold dialog is on screen with its wheel, since the tap may not show it
        // at once.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.whlTime) != null, 10000);
        android.app.Dialog hold = ShadowDialog.getLatestDialog();
        if (duration != null) {
            // 300 ms of run time first, so the wheel's rows are laid out and their tops are known.
            run(300);
            android.widget.ScrollView wheel = hold.findViewById(R.id.whlTime);
            ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
            // Positions are measured from row 1's top: scrolling by row i's top less row 1's top
            // puts row i where row 1 stands at scroll 0.
            for (int i = 1; i < rows.getChildCount(); i++) {
                // the finger leaves the wheel with that row in its middle
                if (duration.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                    wheel.scrollTo(0, rows.getChildAt(i).getTop() - rows.getChildAt(1).getTop());
                }
            }
            // An ACTION_UP at time 0 and point 0,0 with no meta state; the 500 ms run lets the
            // wheel settle on its row.
            wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            run(500);
        }
        hold.findViewById(R.id.txtSubmit).performClick();
        // Answers the hold's confirm question.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.table("viewrequests").size() > before, 10000);
        // Locale.US keeps the parse independent of the device's default locale.
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        java.util.List<Long> minutes = new java.util.ArrayList<>();
        for (int i = before; i < server.store.table("viewrequests").size(); i++) {
            JsonObject v = server.store.table("viewrequests").get(i).getAsJsonObject();
            // Each row's length in minutes: for example an 8-hour hold spans 28,800,000 ms, and
            // divided by 60,000 that gives 480.
            minutes.add((at.parse(v.get("endDate").getAsString()).getTime() - at.parse(v.get("appointmentDate").getAsString()).getTime()) / 60000);
        }
        return minutes;
    }

    /** A hold turned to 8 hours on the wheel, then one whose wheel is left on its first entry: that one is for 30 minutes. */
    @Test
    public void cartShortHoldIsForTheDurationItsWheelShows() throws Exception {
        // The store's shortHoldLimit row is set to 10 before log-in; the two holds below are made
        // one after the other on the same three stones.
        server.store.find("bidsettings", "key", "shortHoldLimit").addProperty("value", 10);
        MainActivity main = login();
        CartFragment cart = cartWithAllSelected(main);
        // One row per stone, each 480 minutes.
        assertEquals(Arrays.asList(480L, 480L, 480L), holdTheCart(cart, "8 hours"));
        assertEquals(Arrays.asList(30L, 30L, 30L), holdTheCart(cart, null));
    }

    @Test
    public void cartActionsWithNoStoneSelectedSendNothing() throws Exception {
        MainActivity main = login();
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        runUntil(() -> String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(3)"), 15000);
        // The dialog seen last before the tap; if it is still the latest afterwards, the delete
        // tap raised no question.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        cart.requireView().findViewById(R.id.imgDelete).performClick();
        assertEquals("no delete question", before, ShadowDialog.getLatestDialog());
        cart.requireView().findViewById(R.id.imgConfirmFromCart).performClick();
        // One second for an order check that should not come.
        run(1000);
        assertEquals(null, find(main.getSupportFragmentManager(), OrderCheckDialog.class));
        // Nothing was removed from the store.
        assertEquals(3, server.store.table("cart").size());
    }

    @Test
    public void cartConfirmSendsTheOrderEncryptedThenAsksForARating() throws Exception {
        MainActivity main = login();
        // The new order is appended, so it is found at this index afterwards.
        int orders = server.store.table("orders").size();
        confirmTheCart(main);
        assertEquals(orders + 1, server.store.table("orders").size());
        // The cart is emptied once the order is stored.
        assertEquals(0, server.store.table("cart").size());
        // SJ1001 is on the user's hold, the others are bought blind
        JsonArray stones = server.store.table("orders").get(orders).getAsJsonObject().getAsJsonArray("stones");
        for (com.google.gson.JsonElement p : stones) {
            JsonObject stone = p.getAsJsonObject();
            // Only pktMasterId 1 is not blind; every other stone of the order is.
            assertEquals(!"1".equals(stone.get("pktMasterId").getAsString()), stone.get("blind").getAsBoolean());
        }
    }

    @Test
    public void cartConfirmedByARatedUserOpensTheConfirmedOrders() throws Exception {
        // A ratings row for user 1 means the confirm leads to the confirmed orders instead of the
        // rating dialog.
        JsonObject rating = new JsonObject();
        rating.addProperty("userId", "1");
        server.store.insert("ratings", rating);
        MainActivity main = login();
        sendCartOrder(main);
        ConfirmedFragment confirmed = await(main, ConfirmedFragment.class);
        RecyclerView list = confirmed.requireView().findViewById(R.id.rv_confirmed_stone);
        // The confirmed list shows two items.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(null, find(main.getSupportFragmentManager(), OfferDialogFragment.class));
        // the order check no longer stands over them
        assertEquals(null, find(main.getSupportFragmentManager(), OrderCheckDialog.class));
    }

    @Test
    public void confirmedOrdersLeftBeforeTheirListArrivesShowNoCrash() throws Exception {
        MainActivity main = login();
        // The dashboard shown after log-in opens the confirmed orders from its llConfirmed entry.
        AppHarness.shown(main).requireView().findViewById(R.id.llConfirmed).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppHarness.shown(main) instanceof ConfirmedFragment);
        // the user goes back while the list is still on its way
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Two seconds for the list's reply to arrive after the screen has gone; the test passes as
        // long as nothing throws.
        run(2000);
    }

    /** The cart's 53 and the wish list's 52 stones: the first 50 come with the list, the rest once it is scrolled to its end. */
    @Test
    public void cartAndWishListLoadTheirNextPageWhenScrolledToTheEnd() throws Exception {
        // 100 rows: i from 0 to 49 go to the cart and 50 to 99 to the wish list, with pktMasterId
        // cycling through 4 to 10, since i % 7 runs from 0 to 6.
        for (int i = 0; i < 100; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", "1");
            row.addProperty("pktMasterId", String.valueOf(4 + i % 7));
            server.store.insert(i < 50 ? "cart" : "wishlist", row);
        }
        MainActivity main = login();
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        // Added to the 3 seeded stones the cart counts 53, but its first page shows 50 rows.
        runUntil(() -> String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(53)") && rows(cart, R.id.serachresultrecylcer) == 50, 15000);
        scrollToEnd(cart, R.id.serachresultrecylcer);
        // Scrolling to the end brings the last 3.
        runUntil(() -> rows(cart, R.id.serachresultrecylcer) == 53, 10000);
        WishListFragment wish = open(main, R.id.nav_wishlist, WishListFragment.class);
        // The wish list's first page also shows 50 of its 52.
        runUntil(() -> rows(wish, R.id.rv_wishlist) == 50, 15000);
        scrollToEnd(wish, R.id.rv_wishlist);
        runUntil(() -> rows(wish, R.id.rv_wishlist) == 52, 10000);
    }

    /**
     * Lays the list out at 1080 by 1920 so scrollToPosition has a sized list to scroll, then
     * scrolls to the adapter's last item, the footer row.
     */
    private static void scrollToEnd(Fragment f, int listId) {
        RecyclerView list = f.requireView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void ratingIsSentOnceEveryQuestionIsAnsweredThenTheConfirmedListOpens() throws Exception {
        MainActivity main = login();
        OfferDialogFragment rating = confirmTheCart(main);
        View form = rating.requireView();
        ViewGroup smiles = form.findViewById(R.id.ratingView);
        // The fifth smile, which gives the overall satisfaction of 5 checked below.
        smiles.getChildAt(4).performClick();
        ((RadioButton) form.findViewById(R.id.rdAns2_5)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rdAns3_4)).setChecked(true);
        // With one question still unanswered, submit stays disabled.
        assertFalse(form.findViewById(R.id.txtSubmit).isEnabled());
        ((RadioButton) form.findViewById(R.id.rdAns4_3)).setChecked(true);
        // Every question answered enables submit.
        assertTrue(form.findViewById(R.id.txtSubmit).isEnabled());
        form.findViewById(R.id.txtSubmit).performClick();
        runUntil(() -> server.store.table("ratings").size() == 1, 10000);
        JsonObject row = server.store.table("ratings").get(0).getAsJsonObject();
        assertEquals(5, row.get("overAllSatisfaction").getAsInt());
        assertEquals(3, row.get("convenience").getAsInt());
        // After sending, the confirmed list opens.
        await(main, ConfirmedFragment.class);
    }

    @Test
    public void aSkippedRatingSendsNothingAndOpensTheConfirmedList() throws Exception {
        MainActivity main = login();
        OfferDialogFragment rating = confirmTheCart(main);
        // Skip closes the rating without sending anything.
        rating.requireView().findViewById(R.id.txtSkip).performClick();
        await(main, ConfirmedFragment.class);
        // No ratings row was sent.
        assertEquals(0, server.store.table("ratings").size());
    }

    @Test
    public void stoneIdsTypedOnTheDashboardOpenTheirStoneList() throws Exception {
        MainActivity main = login();
        DashboardFragment home = await(main, DashboardFragment.class);
        ((EditText) home.requireView().findViewById(R.id.edtSearch)).setText("SJ1001,SJ1004");
        home.requireView().findViewById(R.id.imgSearch).performClick();
        CartFragment list = await(main, CartFragment.class);
        // One row for each id typed.
        runUntil(() -> rows(list, R.id.serachresultrecylcer) == 2, 10000);
        // 300 ms so the rows are laid out before the icon is checked on screen.
        run(300);
        View row = ((RecyclerView) list.requireView().findViewById(R.id.serachresultrecylcer)).getChildAt(0);
        AppHarness.assertControlsShow(row, R.id.imgCertificate);
        row.findViewById(R.id.imgCertificate).performClick();
        // The certificate icon opens StoneDetailFragment3 with its certificate image shown.
        runUntil(() -> AppHarness.shown(main) instanceof app.search.StoneDetailFragment3 && AppHarness.shown(main).getView() != null
                && AppHarness.shown(main).getView().findViewById(R.id.imageViewCerti).isShown(), 15000);
    }

    private WishListFragment wishListWithAllSelected(MainActivity main) throws Exception {
        WishListFragment wish = open(main, R.id.nav_wishlist, WishListFragment.class);
        // Waits for the wish list's two stone rows, then selects both.
        runUntil(() -> rows(wish, R.id.rv_wishlist) == 2, 15000);
        ((CompoundButton) wish.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        return wish;
    }

    @Test
    public void wishListRemovesTheSelectedStones() throws Exception {
        MainActivity main = login();
        WishListFragment wish = wishListWithAllSelected(main);
        AppHarness.assertControlsShow(wish.requireView(), R.id.iv_cart, R.id.iv_add, R.id.iv_imgViewRequest, R.id.iv_imgAlvoRio,
                R.id.imgqc, R.id.iv_imgDelete, R.id.iv_More, R.id.tv_Arrival, R.id.tv_Business);
        // both stones are at 7700 rap per carat, so is their average; the discount is weighed by rap value
        assertEquals("7700.00", text(wish, R.id.tv_TotalRapRate));
        assertEquals("31.00", text(wish, R.id.tv_TotalDiscount));
        wish.requireView().findViewById(R.id.iv_imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive answer removes both wishlist rows from the store.
        runUntil(() -> server.store.table("wishlist").size() == 0, 10000);
    }

    @Test
    public void wishListMovesTheSelectedStonesToTheCart() throws Exception {
        MainActivity main = login();
        WishListFragment wish = wishListWithAllSelected(main);
        wish.requireView().findViewById(R.id.iv_cart).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The cart's 3 rows plus the 2 moved from the wish list.
        runUntil(() -> server.store.table("cart").size() == 5, 10000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // laid out with the real font, as a phone lays it out
    public void confirmedOrdersListTheOrdersAndTheSixDayTotalsAndTrackAShipment() throws Exception {
        JsonObject order = server.store.table("orders").get(0).getAsJsonObject();
        // The first order's sale date is set two days before now, in the same format as the
        // store's other dates.
        order.addProperty("SALE_DATE",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        // a blind stone at 30% on Cash 7 days (0.5%) with 1% WVD: 100 - 70 x 0.995 x 0.995 x 0.99 = 31.39
        order.addProperty("numb", "C7");
        order.addProperty("wvdPer", 1.0);
        order.getAsJsonArray("stones").get(0).getAsJsonObject().addProperty("discount", 30.0);
        order.getAsJsonArray("stones").get(0).getAsJsonObject().addProperty("blind", true);
        // Stone 6's total price; at the 1 % WVD set on this order, its WVD is that price divided
        // by 100.
        double price = server.store.find("stones", "id", "6").get("totalPrice").getAsDouble();
        // a second, older order of two stones
        JsonObject older = order.deepCopy();
        // The copy is inserted without the first order's id.
        older.remove("id");
        older.addProperty("SALE_DATE", "2026-01-02 10:00:00.000");
        older.addProperty("PCS", 2);
        // Two stones, pktMasterId 2 and 3, at discounts 20 and 21.
        older.add("stones", com.google.gson.JsonParser.parseString("[{\"pktMasterId\": \"2\", \"discount\": 20.0}, {\"pktMasterId\": \"3\", \"discount\": 21.0}]"));
        server.store.insert("orders", older);
        MainActivity main = login();
        DashboardFragment home = await(main, DashboardFragment.class);
        // the order of two days ago leaves the six-day total in four days
        runUntil(() -> ("4\n" + main.getString(R.string.days)).equals(text(home, R.id.txtDays)), 10000);
        home.requireView().findViewById(R.id.llConfirmed).performClick();
        ConfirmedFragment confirmed = await(main, ConfirmedFragment.class);
        // The total purchase reaches $5200.00 once the confirmed list's reply has come.
        runUntil(() -> "$5200.00".equals(text(confirmed, R.id.tv_past_7day)), 10000);
        RecyclerView list = confirmed.requireView().findViewById(R.id.rv_confirmed_stone);
        // Waits for both the adapter's two orders and their two laid-out row views, since the
        // checks below read the views.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 10000);
        assertEquals(main.getString(R.string.trackShipment), text(list.getChildAt(0), R.id.tv_track));
        // the totals, each order's date, stone count and amount, and each stone's values stand beside their words; the
        // second order and its stones stand whole under the first, a stone's video and certificate icons show
        assertBesideWord(confirmed.requireView(), R.id.tv_past_7day, main.getString(R.string.totalPurchase));
        assertBesideWord(confirmed.requireView(), R.id.tv_wvd_slab, main.getString(R.string.wvdSlab));
        assertBesideWord(confirmed.requireView(), R.id.tv_wvd, main.getString(R.string.totalWvd));
        View second = list.getChildAt(1);
        AppHarness.assertBelow(list.getChildAt(0), second);
        // The stored sale date shown as day, month and two-digit year.
        assertEquals("02-01-26", text(second, R.id.tv_date));
        assertBesideWord(second, R.id.tv_date, main.getString(R.string.confirmedOrderDate));
        assertBesideWord(second, R.id.tv_pcs, main.getString(R.string.stones));
        assertBesideWord(second, R.id.tv_tot_amt, main.getString(R.string.sortAmount));
        RecyclerView stones = second.findViewById(R.id.rv_child);
        // The older order's two stones are both laid out inside its row.
        assertEquals(2, stones.getChildCount());
        AppHarness.assertBelow(stones.getChildAt(0), stones.getChildAt(1));
        for (int i = 0; i < 2; i++) {
            AppHarness.assertControlsShow(stones.getChildAt(i), R.id.tvStoneDetails, R.id.iv_Video, R.id.iv_Certificate);
            assertBesideWord(stones.getChildAt(i), R.id.tv_stone_disc, main.getString(R.string.disc));
            assertBesideWord(stones.getChildAt(i), R.id.tv_stone_carat, main.getString(R.string.sortPricePerCarat));
        }
        // The certificate icon of the second stone, pktMasterId 3, starts an activity whose data
        // is SJ1003's detail address.
        stones.getChildAt(1).findViewById(R.id.iv_Certificate).performClick();
        assertEquals("https://stones.example/detail/id/SJ1003", String.valueOf(shadowOf(main).getNextStartedActivity().getData()));
        View stone = ((RecyclerView) list.getChildAt(0).findViewById(R.id.rv_child)).getChildAt(0);
        TextView details = stone.findViewById(R.id.tvStoneDetails);
        // The stone line's measured text width must not exceed the width of its view.
        assertTrue(details.getText() + " in " + details.getWidth(), details.getPaint().measureText(details.getText().toString()) <= details.getWidth());
        assertEquals("Term per : 0.5", ((TextView) stone.findViewById(R.id.tv_term)).getText().toString());
        assertEquals("Blind : YES", ((TextView) stone.findViewById(R.id.tv_blind)).getText().toString());
        // Worked: 100 − 70 × 0.995 × 0.995 × 0.99 = 100 − 68.61 = 31.39.
        assertEquals("Fper : 31.39", ((TextView) stone.findViewById(R.id.tv_fper)).getText().toString());
        // String.format uses the default locale, as the expected value is built the same way.
        assertEquals("WVD $: " + String.format("%.2f", price / 100), ((TextView) stone.findViewById(R.id.tv_wvd)).getText().toString());
        // Track opens the shipment screen for the first order.
        list.getChildAt(0).findViewById(R.id.tv_track).performClick();
        ShipmentTrackFragment track = await(main, ShipmentTrackFragment.class);
        assertEquals("HAWB-100234", text(track, R.id.tv_track_hawb));
        track.requireView().findViewById(R.id.tv_track_invoice).performClick();
        // The invoice link starts an activity with the invoice's address as its data.
        assertEquals("http://127.0.0.1/invoice/1.pdf", String.valueOf(shadowOf(main).getNextStartedActivity().getData()));
    }

    /** A shipment left for the contact page, the screen turned there, then back: the shipment shows its bill and invoice again. */
    @Test
    public void aShipmentBackAfterTheScreenTurnedShowsItsBillAndInvoiceAgain() throws Exception {
        MainActivity main = login();
        // Opens the confirmed orders from the dashboard, then the first order's shipment.
        AppHarness.shown(main).requireView().findViewById(R.id.llConfirmed).performClick();
        RecyclerView list = await(main, ConfirmedFragment.class).requireView().findViewById(R.id.rv_confirmed_stone);
        runUntil(() -> list.getChildCount() > 0, 10000);
        list.getChildAt(0).findViewById(R.id.tv_track).performClick();
        await(main, ShipmentTrackFragment.class);
        // Leaves the shipment for the contact page, so the shipment is in the back stack while the
        // screen turns.
        open(main, R.id.nav_contactus, app.search.ContactUsFragment.class);
        MainActivity turned = AppHarness.turned(main);
        // Back on the activity made after the turn must bring back the shipment from the saved
        // back stack.
        turned.onBackPressed();
        runUntil(() -> AppHarness.shown(turned) instanceof ShipmentTrackFragment && AppHarness.shown(turned).getView() != null, 10000);
        Fragment track = AppHarness.shown(turned);
        // The shipment shows its bill number again, and its invoice link still starts an activity.
        assertEquals("HAWB-100234", text(track, R.id.tv_track_hawb));
        track.requireView().findViewById(R.id.tv_track_invoice).performClick();
        assertEquals("http://127.0.0.1/invoice/1.pdf", String.valueOf(shadowOf(turned).getNextStartedActivity().getData()));
    }

    /** Fails unless the value stands whole on the screen, on one line right after its word. */
    static void assertBesideWord(View root, int valueId, String word) {
        // The word is the sibling directly before the value in the same parent. When the value is
        // the first child, getChildAt(-1) returns null and the assertion fails with its message.
        View value = root.findViewById(valueId);
        ViewGroup line = (ViewGroup) value.getParent();
        View title = line.getChildAt(line.indexOfChild(value) - 1);
        // The value itself must be on screen and able to be tapped.
        AppHarness.assertControlsShow(root, valueId);
        int[] at = new int[2], titleAt = new int[2];
        value.getLocationOnScreen(at);
        if (title != null) title.getLocationOnScreen(titleAt);
        // Same top on screen means the same line; the word's left must be less than the value's.
        assertTrue(word + " before " + root.getResources().getResourceEntryName(valueId), title instanceof TextView && title.isShown()
                && word.equals(((TextView) title).getText().toString()) && titleAt[1] == at[1] && titleAt[0] < at[0]);
    }

    /**
     * Text of a view in the fragment; the cast fails if the id is not a TextView.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /**
     * The same for a view inside a row or another view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list, opened from the drawer, shows more than one row, the first whole with its discount and total inside it. */
    private void assertRowsFit(MainActivity main, int navId, Class<? extends Fragment> cls, int listId, int... icons) throws Exception {
        // Opens the screen and waits for at least two laid-out rows, then checks the first row's
        // icons on screen.
        RecyclerView list = open(main, navId, cls).requireView().findViewById(listId);
        runUntil(() -> list.getChildCount() >= 2, 15000);
        View row = list.getChildAt(0);
        AppHarness.assertControlsShow(row, icons);
        // The first row's bottom lies within the list, so the row stands whole.
        assertTrue("row bottom " + row.getBottom(), row.getBottom() <= list.getHeight());
        for (int id : new int[]{R.id.stone_disc, R.id.stone_total}) {
            View v = row.findViewById(id);
            // Discount and total have a width and end inside the list's width.
            assertTrue(v.getLeft() + "+" + v.getWidth(), v.getWidth() > 0 && v.getRight() <= list.getWidth());
        }
    }

    @Test
    public void cartAndWishListRowsFitThePhoneScreenWithTheirDiscountAndTotal() throws Exception {
        MainActivity main = login();
        assertRowsFit(main, R.id.nav_cart, CartFragment.class, R.id.serachresultrecylcer, R.id.imgCertificate);
        // The wish list's rows also carry info and wish list icons.
        assertRowsFit(main, R.id.nav_wishlist, WishListFragment.class, R.id.rv_wishlist, R.id.imgCertificate, R.id.img_info, R.id.img_wishlist);
        RecyclerView wish = AppHarness.shown(main).requireView().findViewById(R.id.rv_wishlist);
        // After assertRowsFit the wish list is the shown fragment, so its first row's certificate
        // is tapped.
        wish.getChildAt(0).findViewById(R.id.imgCertificate).performClick();
        runUntil(() -> AppHarness.shown(main) instanceof app.search.StoneDetailFragment3 && AppHarness.shown(main).getView() != null
                && AppHarness.shown(main).getView().findViewById(R.id.imageViewCerti).isShown(), 15000);
    }

    /** Opens the offer form for the whole cart and types the given discounts, one per row. */
    private OfferDiscountFragment2 offerForm(MainActivity main, String... discounts) throws Exception {
        // Every cart stone is selected, so the form has three rows.
        CartFragment cart = cartWithAllSelected(main);
        cart.requireView().findViewById(R.id.add).performClick();
        OfferDiscountFragment2 send = await(main, OfferDiscountFragment2.class);
        RecyclerView list = send.requireView().findViewById(R.id.recyler_store_data);
        // Waits for three laid-out rows; discounts fill rows in order, and rows past the arguments
        // stay blank.
        runUntil(() -> list.getChildCount() == 3, 10000);
        for (int i = 0; i < discounts.length; i++) {
            ((EditText) list.getChildAt(i).findViewById(R.id.add_disc)).setText(discounts[i]);
        }
        return send;
    }

    /** A discount for the first two stones, a price per carat below the listed one for the third, whose discount the server computes. */
    @Test
    public void cartSendsAnOfferPerStone() throws Exception {
        MainActivity main = login();
        OfferDiscountFragment2 send = offerForm(main, "22.5", "25.5");
        RecyclerView rows = send.requireView().findViewById(R.id.recyler_store_data);
        AppHarness.assertControlsShow(rows.getChildAt(0), R.id.offer_stone_id, R.id.offer_discount, R.id.txtCTS, R.id.add_disc, R.id.edtAddCts);
        AppHarness.assertControlsShow(send.requireView(), R.id.offer_send);
        ((EditText) rows.getChildAt(2).findViewById(R.id.edtAddCts)).setText("5600");
        send.requireView().findViewById(R.id.offer_send).performClick();
        // Waits for the user's offer on stone 1 before reading its values.
        runUntil(() -> sentOffer("1") != null, 10000);
        assertEquals(22.5, sentOffer("1").get("userDiscount").getAsDouble(), 0.001);
        // For the third stone the server stores 29.11 as the discount worked out from the 5600
        // price per carat.
        assertEquals(29.11, sentOffer("3").get("userDiscount").getAsDouble(), 0.001);
    }

    @Test
    public void anOfferFormTheSystemRecreatesShowsItsStonesAgain() throws Exception {
        MainActivity main = login();
        FragmentManager fm = main.getSupportFragmentManager();
        // Opened with no discounts typed.
        OfferDiscountFragment2 form = offerForm(main);
        // as the system does after the app's process ended: the empty constructor, then the saved state
        Fragment again = fm.getFragmentFactory().instantiate(getClass().getClassLoader(), OfferDiscountFragment2.class.getName());
        again.setInitialSavedState(fm.saveFragmentInstanceState(form));
        // commitNow attaches the new form at once, so its view exists on the next line.
        fm.beginTransaction().replace(R.id.content_frame, again).commitNow();
        RecyclerView list = again.requireView().findViewById(R.id.recyler_store_data);
        // Its three stones show again from the saved state alone.
        runUntil(() -> list.getChildCount() == 3, 10000);
    }

    @Test
    public void anOfferLeftBeforeItsReplyArrivesIsSavedWithoutACrash() throws Exception {
        MainActivity main = login();
        OfferDiscountFragment2 send = offerForm(main, "22.5", "25.5", "27");
        send.requireView().findViewById(R.id.offer_send).performClick();
        // the user goes back while the offer is still on its way
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // The offer is still stored for the third stone.
        runUntil(() -> sentOffer("3") != null, 10000);
        // One second for the reply to reach the closed form; any crash fails the test.
        run(1000);
    }

    @Test
    public void anOfferWithAStoneLeftEmptyOrOutOfItsRangeSendsNothing() throws Exception {
        MainActivity main = login();
        OfferDiscountFragment2 send = offerForm(main, "22.5", "", "28.5");
        send.requireView().findViewById(R.id.offer_send).performClick();
        // A stone left empty raises an alert instead of sending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        RecyclerView rows = send.requireView().findViewById(R.id.recyler_store_data);
        ((EditText) rows.getChildAt(1).findViewById(R.id.add_disc)).setText("10");
        send.requireView().findViewById(R.id.offer_send).performClick();
        String error = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The alert's message begins with the stone's id and ends with the discountError text.
        assertTrue(error, error.startsWith("SJ1002") && error.endsWith(main.getString(R.string.discountError)));
        run(2000);
        // No user offer was stored for stone 1, and the offers table keeps its 2 rows from before.
        assertEquals(null, sentOffer("1"));
        assertEquals(2, server.store.table("offers").size());
    }

    /** Seller mode: the e-bid list's ticked stone goes to the bids once confirmed; a stone the server no longer has is refused. */
    @Test
    public void anEBidSelectionIsSentAsABidAfterItsConfirmAndARefusedOneLeavesTheFormOpen() throws Exception {
        MainActivity main = login();
        // Opens the e-bid list, a BidListFragment.
        Fragment ebids = open(main, R.id.nav_ebid, app.search.BidListFragment.class);
        RecyclerView list = ebids.requireView().findViewById(R.id.serachresultrecylcer);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 15000);
        // Laid out at 1080 by 1920 so the first row's check box exists as a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((CompoundButton) list.getChildAt(0).findViewById(R.id.stone_check)).setChecked(true);
        // 300 ms so the selection takes effect before the add icon is tapped.
        run(300);
        ebids.requireView().findViewById(R.id.add).performClick();
        OfferDiscountFragment2 send = await(main, OfferDiscountFragment2.class);
        RecyclerView rows = send.requireView().findViewById(R.id.recyler_store_data);
        // The ticked stone alone is on the form.
        runUntil(() -> rows.getChildCount() == 1, 10000);
        ((EditText) rows.getChildAt(0).findViewById(R.id.add_disc)).setText("35");

        // The row is kept so the same object can be put back later.
        JsonObject stone = server.store.find("stones", "id", "6");
        server.store.remove("stones", "id", "6");
        send.requireView().findViewById(R.id.offer_send).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The server's refusal shows as a toast naming stone 6.
        runUntil(() -> "Stone 6 not found".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // And the form stays open.
        assertEquals(send, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // Stone 6 put back in the store's table.
        server.store.table("stones").add(stone);
        send.requireView().findViewById(R.id.offer_send).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.find("bids", "pktMasterId", "6") != null, 10000);
        // The bid is stored with the typed 35.
        assertEquals(35.0, server.store.find("bids", "pktMasterId", "6").get("userDiscount").getAsDouble(), 0.001);
        // Once the bid is stored, the e-bid list is back in content_frame.
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) == ebids, 10000);
    }

    /**
     * Returns the first offer in the table for that stone that is not the admin's, or null if
     * there is none.
     */
    private JsonObject sentOffer(String pktMasterId) {
        for (JsonElement e : server.store.table("offers")) {
            JsonObject o = e.getAsJsonObject();
            if (pktMasterId.equals(o.get("pktMasterId").getAsString()) && !o.get("isOfferByAdmin").getAsBoolean()) return o;
        }
        return null;
    }

    private OfferDiscountFragment offers(MainActivity main) throws Exception {
        // With the store as seeded, one sent offer is expected.
        return offers(main, 1);
    }

    /**
     * Opens the offers and waits until the sent label ends in "(sent)" and the list shows that
     * many rows.
     */
    private OfferDiscountFragment offers(MainActivity main, int sent) throws Exception {
        OfferDiscountFragment offers = open(main, R.id.nav_offer_discount, OfferDiscountFragment.class);
        runUntil(() -> text(offers, R.id.tv_offersent).endsWith("(" + sent + ")") && rows(offers, R.id.rl_offer) == sent, 15000);
        return offers;
    }

    /** Adds an offer on the in-lab stone SJ1007, whose confirm goes through the lab alert. */
    private void offerOnAStoneInTheLab() {
        // A user offer, not the admin's, of 30 on stone 7 for user 1, which adds a second sent
        // offer.
        JsonObject lab = new JsonObject();
        lab.addProperty("userId", "1");
        lab.addProperty("pktMasterId", "7");
        lab.addProperty("isOfferByAdmin", false);
        lab.addProperty("userDiscount", 30.0);
        lab.addProperty("endDate", "2030-01-01 00:00:00.000");
        server.store.insert("offers", lab);
    }

    /** Confirms the selected offers: cart icon, the lab alert's proceed, the confirm question. */
    private static void confirmOffers(OfferDiscountFragment offers) throws Exception {
        // The lab alert comes first, and its proceed opens the confirm question that the positive
        // button answers.
        offers.requireView().findViewById(R.id.iv_cart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtProceed).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void offersConfirmTheSelectedStonesAfterTheLabAlertOrShowTheRefusal() throws Exception {
        // Makes the lab stone part of the selection, so the confirm goes through its lab alert.
        offerOnAStoneInTheLab();
        int orders = server.store.table("orders").size();
        // Another user's order on stone 7 makes the first confirm fail.
        JsonObject other = new JsonObject();
        other.addProperty("userId", "2");
        other.add("stones", new com.google.gson.Gson().fromJson("[{\"pktMasterId\":\"7\"}]", JsonArray.class));
        server.store.insert("orders", other);
        MainActivity main = login();
        // Two sent offers: the seeded one and the lab stone's.
        OfferDiscountFragment offers = offers(main, 2);
        offers.requireView().findViewById(R.id.iv_cart).performClick();
        // With nothing selected the cart icon only shows the select_one_stone toast.
        assertEquals(main.getString(R.string.select_one_stone), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) offers.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        confirmOffers(offers);
        runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("SJ1007 is already confirmed"), 10000);
        // Once that order is taken out of the store, the same confirm is tried again.
        server.store.table("orders").remove(other);
        confirmOffers(offers);
        runUntil(() -> server.store.table("orders").size() == orders + 1, 10000);
        JsonArray stones = server.store.table("orders").get(orders).getAsJsonObject().getAsJsonArray("stones");
        // The new order holds both offers' stones.
        assertEquals(2, stones.size());
        // And the rating dialog follows for a user without a rating.
        await(main, OfferDialogFragment.class);
    }

    /** A user who has rated the service already sees the confirmed stones: the earlier order's and the two just confirmed. */
    @Test
    public void offersConfirmedByARatedUserOpenTheConfirmedStoneList() throws Exception {
        offerOnAStoneInTheLab();
        JsonObject rating = new JsonObject();
        rating.addProperty("userId", "1");
        // The ratings row makes the confirm open the confirmed stones list instead of the rating
        // dialog.
        server.store.insert("ratings", rating);
        MainActivity main = login();
        OfferDiscountFragment offers = offers(main, 2);
        ((CompoundButton) offers.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        confirmOffers(offers);
        CartFragment confirmed = await(main, CartFragment.class);
        // That list is a CartFragment with three rows.
        runUntil(() -> rows(confirmed, R.id.serachresultrecylcer) == 3, 10000);
    }

    @Test
    public void offersListTheSentAndTheReceivedOffersWithBothCounts() throws Exception {
        // A copy of offer 2 on stone 4 makes the received count 2.
        JsonObject received = server.store.find("offers", "id", "2").deepCopy();
        received.remove("id");
        received.addProperty("pktMasterId", "4");
        server.store.insert("offers", received);
        MainActivity main = login();
        OfferDiscountFragment offers = offers(main);
        // The received count is checked while the sent tab is still shown.
        runUntil(() -> text(offers, R.id.tv_offer_recived).endsWith("(2)"), 10000);
        AppHarness.assertControlsShow(offers.requireView(), R.id.li_offer_sent, R.id.tv_offersent, R.id.li_offerrecived, R.id.tv_offer_recived);
        // The tabs stand above the list.
        AppHarness.assertBelow(offers.requireView().findViewById(R.id.li_offer_sent), offers.requireView().findViewById(R.id.rl_offer));
        RecyclerView list = offers.requireView().findViewById(R.id.rl_offer);
        runUntil(() -> list.getChildCount() > 0, 10000);
        // a sent offer's row: stone line, discount and total with its icons, the offer beside its words, Edit
        AppHarness.assertControlsShow(list.getChildAt(0), R.id.tvStoneDetails, R.id.stone_disc, R.id.stone_total,
                R.id.imgVideo, R.id.imgCertificate, R.id.txtOfferDisc, R.id.txtOfferCarat, R.id.tv_edit_offer);
        offers.requireView().findViewById(R.id.li_offerrecived).performClick();
        // The received tab lists both received offers.
        runUntil(() -> rows(offers, R.id.rl_offer) == 2 && list.getChildCount() >= 2, 10000);
        // the summary is one line of totals beside their words; under it the first received row stands whole and the second starts
        AppHarness.assertControlsShow(offers.requireView(), R.id.tv_TitleNo, R.id.tv_No, R.id.tv_TitleTotalDiscount, R.id.tv_TotalDiscount);
        AppHarness.assertControlsShow(list.getChildAt(0), R.id.tvStoneDetails, R.id.stone_total, R.id.imgCertificate, R.id.txtOfferDisc);
        AppHarness.assertControlsShow(list.getChildAt(1), R.id.tvStoneDetails);
    }

    @Test
    public void offersLeftBeforeTheirRepliesArriveShowNoCrash() throws Exception {
        leftBeforeItsRepliesArrive(R.id.nav_offer_discount);
    }

    @Test
    public void offersDeleteTheSelectedOffers() throws Exception {
        MainActivity main = login();
        OfferDiscountFragment offers = offers(main);
        AppHarness.assertControlsShow(offers.requireView(), R.id.iv_cart, R.id.imgqc, R.id.iv_viewRequest, R.id.iv_wishlist, R.id.iv_Delete, R.id.iv_More);
        ((CompoundButton) offers.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        // Only the sent offers can be selected, so only they are deleted.
        offers.requireView().findViewById(R.id.iv_Delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.table("offers").size() == 1, 10000);
        // The remaining row is the admin's offer.
        assertTrue(server.store.table("offers").get(0).getAsJsonObject().get("isOfferByAdmin").getAsBoolean());
    }

    @Test
    public void offersWishListTakesADiscountNotificationInTheStonesRange() throws Exception {
        MainActivity main = login();
        OfferDiscountFragment offers = offers(main);
        ((CompoundButton) offers.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        // The wish list icon opens the alerts dialog for the selected stone.
        offers.requireView().findViewById(R.id.iv_wishlist).performClick();
        android.app.Dialog alerts = ShadowDialog.getLatestDialog();
        ((CompoundButton) alerts.findViewById(R.id.chkDisc)).setChecked(true);
        // the stone's discount is 23.5, so 23.5 to 28.5 is accepted
        ((EditText) alerts.findViewById(R.id.add_disc)).setText("25");
        // A discount inside that range enables the dialog's wish list button.
        assertTrue(alerts.findViewById(R.id.txtWishList).isEnabled());
    }

    @Test
    public void wishListEditsAStonesAlerts() throws Exception {
        MainActivity main = login();
        WishListFragment wish = open(main, R.id.nav_wishlist, WishListFragment.class);
        RecyclerView list = wish.requireView().findViewById(R.id.rv_wishlist);
        runUntil(() -> rows(wish, R.id.rv_wishlist) == 2 && list.getChildCount() > 0, 15000);
        // The edit icon on the first row opens that stone's alerts dialog.
        list.getChildAt(0).findViewById(R.id.imgEdit).performClick();
        android.app.Dialog alerts = ShadowDialog.getLatestDialog();
        ((CompoundButton) alerts.findViewById(R.id.chkDisc)).setChecked(true);
        ((EditText) alerts.findViewById(R.id.add_disc)).setText("31.5");
        ((CompoundButton) alerts.findViewById(R.id.chkAvailable)).setChecked(true);
        // Ticks both alerts, a discount of 31.5 and availability, then confirms them.
        alerts.findViewById(R.id.txtWishList).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        JsonObject row = server.store.table("wishlist").get(0).getAsJsonObject();
        // Polls the first wishlist row until its isAvailableNoti is true, then checks that 31.5
        // was stored as its discountChangeNoti.
        runUntil(() -> row.has("isAvailableNoti") && row.get("isAvailableNoti").getAsBoolean(), 10000);
        assertEquals(31.5, row.get("discountChangeNoti").getAsDouble(), 0.001);
    }
}
