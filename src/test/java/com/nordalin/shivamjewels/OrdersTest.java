package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.awaitStarted;
import static com.nordalin.shivamjewels.AppHarness.launch;
import static com.nordalin.shivamjewels.AppHarness.run;
import static com.nordalin.shivamjewels.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.LoginActivity;
import com.nordalin.shivamjewels.Activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.action.OrderCheckDialog;
import app.search.CartFragment;
import app.search.ConfirmedFragment;
import app.search.WishListFragment;
import app.search.DashboardFragment;
import app.search.OfferDialogFragment;
import stub.StubServer;

/** Cart, wish list, confirmed orders and offers, from the log-in on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    private MainActivity logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("demo");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = launch(awaitStarted(15000));
        run(500);
        return main;
    }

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
        if (list == null || list.getAdapter() == null) return -1;
        return Math.max(0, list.getAdapter().getItemCount() - 1);
    }

    private CartFragment cartWithAllSelected(MainActivity main) throws Exception {
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        runUntil(() -> String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(3)"), 15000);
        ((CompoundButton) cart.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        return cart;
    }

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
        runUntil(() -> find(main.getSupportFragmentManager(), cls) != null, 10000);
        return find(main.getSupportFragmentManager(), cls);
    }

    private static void clickDialogButton(int which) throws Exception {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
    }

    @Test
    public void cartListsTheUsersStones() throws Exception {
        MainActivity main = logIn();
        CartFragment cart = open(main, R.id.nav_cart, CartFragment.class);
        runUntil(() -> String.valueOf(main.getSupportActionBar().getTitle()).endsWith("(3)"), 15000);
        assertEquals(3, rows(cart, R.id.serachresultrecylcer));
    }

    @Test
    public void cartRemovesTheSelectedStones() throws Exception {
        MainActivity main = logIn();
        CartFragment cart = cartWithAllSelected(main);
        cart.requireView().findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.table("cart").size() == 0, 10000);
    }

    @Test
    public void cartConfirmSendsTheOrderEncryptedThenAsksForARating() throws Exception {
        MainActivity main = logIn();
        CartFragment cart = cartWithAllSelected(main);
        int orders = server.store.table("orders").size();
        cart.requireView().findViewById(R.id.imgConfirmFromCart).performClick();
        OrderCheckDialog shown = await(main, OrderCheckDialog.class);
        runUntil(() -> ((TextView) shown.requireView().findViewById(R.id.txttotalpieces)).getText().toString().contains("3"), 10000);
        shown.requireView().findViewById(R.id.txtConfirmbtn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.table("orders").size() == orders + 1, 10000);
        assertEquals(0, server.store.table("cart").size());
        await(main, OfferDialogFragment.class);
    }

    @Test
    public void stoneIdsTypedOnTheDashboardOpenTheirStoneList() throws Exception {
        MainActivity main = logIn();
        DashboardFragment home = await(main, DashboardFragment.class);
        ((EditText) home.requireView().findViewById(R.id.edtSearch)).setText("SJ1001,SJ1004");
        home.requireView().findViewById(R.id.imgSearch).performClick();
        CartFragment list = await(main, CartFragment.class);
        runUntil(() -> rows(list, R.id.serachresultrecylcer) == 2, 10000);
    }

    private WishListFragment wishListWithAllSelected(MainActivity main) throws Exception {
        WishListFragment wish = open(main, R.id.nav_wishlist, WishListFragment.class);
        runUntil(() -> rows(wish, R.id.rv_wishlist) == 2, 15000);
        ((CompoundButton) wish.requireView().findViewById(R.id.all_stone_check)).setChecked(true);
        return wish;
    }

    @Test
    public void wishListRemovesTheSelectedStones() throws Exception {
        MainActivity main = logIn();
        WishListFragment wish = wishListWithAllSelected(main);
        wish.requireView().findViewById(R.id.iv_imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.table("wishlist").size() == 0, 10000);
    }

    @Test
    public void wishListMovesTheSelectedStonesToTheCart() throws Exception {
        MainActivity main = logIn();
        WishListFragment wish = wishListWithAllSelected(main);
        wish.requireView().findViewById(R.id.iv_cart).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> server.store.table("cart").size() == 5, 10000);
    }

    @Test
    public void confirmedOrdersListTheOrdersAndTheSixDayTotals() throws Exception {
        server.store.table("orders").get(0).getAsJsonObject().addProperty("SALE_DATE",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        MainActivity main = logIn();
        DashboardFragment home = await(main, DashboardFragment.class);
        home.requireView().findViewById(R.id.llConfirmed).performClick();
        ConfirmedFragment confirmed = await(main, ConfirmedFragment.class);
        runUntil(() -> "$5200.00".equals(text(confirmed, R.id.tv_past_7day)), 10000);
        RecyclerView list = confirmed.requireView().findViewById(R.id.rv_confirmed_stone);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }
}
