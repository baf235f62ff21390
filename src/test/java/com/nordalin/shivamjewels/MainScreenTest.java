/*
 * Checks, under Robolectric, the main activity that opens after a login against a stub server: its
 * dashboard, drawer, settings, profile pages, notifications, tours and dialogs. Before each
 * method, setUp starts the server and the providers. Each method then gets a MainActivity from
 * AppHarness.login and drives it with direct clicks, typed text and back presses. It then reads
 * the views and the server's store tables to see what the app showed and what it sent. Waits go
 * through AppHarness.runUntil, with a condition and a number of milliseconds, or AppHarness.run
 * for a fixed span. The server field and PhotoProvider's static fields are the state that methods
 * and their helpers share.
 */
package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.shown;
import static com.nordalin.shivamjewels.AppHarness.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nordalin.shivamjewels.Activity.LoginActivity;
import com.nordalin.shivamjewels.Activity.MainActivity;

import app.action.PromoDialog;
import app.search.ChangePasswordFragment;
import app.search.ContactUsFragment;
import app.search.DashboardFragment;
import app.search.DashboardFragment2;
import app.search.DiamondFilterFragment;
import app.search.SearchResultsFragment;
import app.search.NotificationFragment;
import app.search.NotificationSettingsFragment;
import app.search.ProfileFragment;
import app.search.SettingsFragment;
import app.search.BankDetailsFragment;
import app.search.CartFragment;
import app.search.NotFoundFragment;
import app.search.ShippingFragment;
import app.search.UserRegistrationFragment;
import app.search.WebViewFragment;
import app.search.PersonalDetailsFragment;
import app.session.PrefsStore;
import android.net.Uri;
import android.widget.Spinner;
import stub.StubServer;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

/** The main screen, reached by logging in on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set again in setUp before every method. Its store holds the tables the app reads and writes,
     * such as users, cart, feedback and savedsearches. Methods edit rows there before login to
     * shape what the app receives, and read rows afterwards to check what the app sent.
     */
    private StubServer server;

    /**
     * The server is assigned before anything else runs, because several methods edit server.store
     * as their very first step, before login.
     */
    @Before
    public void setUp() throws Exception {
        // Keeps the returned server so that methods and the demo() helper can reach its store.
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    /**
     * Runs after every method, whether it passed or failed, so that the app started by login()
     * does not carry into the next method.
     */
    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /**
     * Turns the dashboard tour off before login. The drawerHelpReplaysDashboardTour method shows
     * that with this flag set to false, no tour prompt appears in the first 2000 ms, so the
     * dashboard is checked without a prompt on top.
     */
    @Test
    public void loginOpensDashboardWithCounters() throws Exception {
        PrefsStore.setDashboardTutorial(RuntimeEnvironment.getApplication(), false);
        MainActivity main = login();
        assertTrue(shown(main) instanceof DashboardFragment);
        TextView cart = main.findViewById(R.id.tv_cartCount);
        // The expected badge is the number of rows in the cart table as a string; for example,
        // three cart rows give "3". It is computed once, before the wait, so the lambda compares
        // against a fixed value.
        String expected = String.valueOf(server.store.table("cart").size());
        // The badge fills only after the counts reply arrives, so the text is polled rather than
        // read once.
        AppHarness.runUntil(() -> expected.equals(cart.getText().toString()), 10000);
        assertEquals(main.getString(R.string.saveSearch), text(main.getWindow().getDecorView(), R.id.txtTitleSaveSearch));
        assertEquals(main.getString(R.string.viewAll), text(main.getWindow().getDecorView(), R.id.txtFeaturedViewAll));
        // each counter shows its icon with its name and count beside it
        ((androidx.core.widget.NestedScrollView) main.findViewById(R.id.scrForm)).scrollTo(0, main.findViewById(R.id.userIconsLayout).getTop());
        // Lets the scroll settle and the rows bind before their view holders are read.
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        AppHarness.run(500);
        RecyclerView icons = main.findViewById(R.id.recUserIcons);
        // Only the first three icon cells are checked, so the list must bind at least three cells
        // after the scroll.
        for (int i = 0; i < 3; i++) {
            View cell = icons.findViewHolderForAdapterPosition(i).itemView;
            // The icon image arrives asynchronously, so each cell waits for its drawable before
            // its layout is measured.
            AppHarness.runUntil(() -> ((android.widget.ImageView) cell.findViewById(R.id.imgIcon)).getDrawable() != null, 10000);
            AppHarness.assertControlsShow(cell, R.id.imgIcon, R.id.txtName, R.id.txtCount);
            android.graphics.Rect icon = new android.graphics.Rect(), name = new android.graphics.Rect();
            cell.findViewById(R.id.imgIcon).getGlobalVisibleRect(icon);
            cell.findViewById(R.id.txtName).getGlobalVisibleRect(name);
            // The name must start at or right of the icon's right edge and begin above the icon's
            // bottom. For example, an icon spanning x 0–120 and y 0–120 with a name at left 130
            // and top 40 passes; a name placed under the icon, at top 130, fails.
            assertTrue(name.left >= icon.right && name.top < icon.bottom);
        }
        // Each pair is a counter layout id and its label string. The label must appear somewhere
        // under the layout, because shows() matches by substring.
        int[][] counters = {{R.id.llCart, R.string.cartTilte}, {R.id.llWishlist, R.string.wishList}, {R.id.llOfferdisc, R.string.offerDisc},
                {R.id.llConfirmed, R.string.confirmed}, {R.id.llAlvorio, R.string.alvoRio}, {R.id.llViewrequest, R.string.viewReuest}};
        for (int[] counter : counters) {
            AppHarness.assertControlsShow(main.getWindow().getDecorView(), counter[0]);
            assertTrue(shows(main.findViewById(counter[0]), main.getString(counter[1])));
        }
    }
    /** Opens the drawer and taps an item, as the navigation view does. */
    private static void drawer(MainActivity main, int itemId) {
        // Both the open and the close pass false for animate, so the drawer changes state at once
        // and no frames need to be run.
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        layout.openDrawer(Gravity.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The menu item goes straight to the activity's listener instead of a tapped menu view.
        // findItem returns null for an id that is not in nav_view's menu, so itemId must be one of
        // its entries.
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        layout.closeDrawer(Gravity.START, false);
    }

    /** Opens contact us from the drawer once its user details reply has filled the phone field. */
    private static void openContactUs(MainActivity main) throws InterruptedException {
        // Goes through the same drawer path as a user.
        drawer(main, R.id.nav_contactus);
        Fragment contact = await(main, ContactUsFragment.class);
        // An empty phone field means the user-details reply has not arrived yet. Waiting for the
        // field to fill keeps later steps, such as a back press, from racing that reply.
        AppHarness.runUntil(() -> !((EditText) contact.getView().findViewById(R.id.edtTelephone)).getText().toString().isEmpty(), 10000);
    }

    /** Opens contact us and goes back to the dashboard. */
    private static void visitContactUs(MainActivity main) throws InterruptedException {
        // Going to contact us and back returns to the dashboard. Methods use this to make the
        // dashboard show dialogs that appear on return, such as the feedback prompt or the email
        // code dialog.
        openContactUs(main);
        main.onBackPressed();
        // Waits until the dashboard is again the shown fragment and has its view.
        await(main, DashboardFragment.class);
    }

    /** Runs the looper until the content frame shows a fragment of that class with its view. */
    private static Fragment await(MainActivity main, Class<?> cls) throws InterruptedException {
        // Both conditions are needed: the class can match before onCreateView has run, and until
        // then getView() is null.
        AppHarness.runUntil(() -> cls.isInstance(shown(main)) && shown(main).getView() != null, 10000);
        // Calls shown() again rather than keeping the value seen by the condition; this relies on
        // nothing changing the shown fragment in between.
        return shown(main);
    }

    /**
     * The users row whose userName is "demo", the account that login() signs in with. Methods both
     * edit this object before login and read its fields after an action.
     */
    private JsonObject demo() {
        return server.store.find("users", "userName", "demo");
    }

    /**
     * Casts the found view to TextView, so it works for EditText as well. It throws if the id is
     * missing or the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events. Watchers on the field still see the change,
     * because setText notifies them.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Lays the list out and returns the view of its row. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView that was never laid out has no view holders. Measuring at exactly 1080 ×
        // 4000 and laying out binds every row that fits. With 200 px rows that is positions 0–19;
        // a position beyond what fits gets a null holder, and the next line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Builds a stack of profile then contact us on top of the dashboard, then unwinds it with back
     * presses.
     */
    @Test
    public void drawerOpensScreensBackPopsThenLeaves() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_profile);
        await(main, ProfileFragment.class);
        openContactUs(main);
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        layout.openDrawer(Gravity.START, false);
        // With the drawer open, the first back press only closes the drawer; contact us must still
        // be the shown screen afterwards.
        main.onBackPressed();
        AppHarness.run(500);
        assertTrue(shown(main) instanceof ContactUsFragment);
        layout.closeDrawer(Gravity.START, false);
        // The drawer is closed first, so this back press pops contact us and shows the profile.
        main.onBackPressed();
        await(main, ProfileFragment.class);
        main.onBackPressed();
        await(main, DashboardFragment.class);
        // Back on the dashboard, with nothing left to pop, the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerLogoutAsksThenLogsOut() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_logout);
        // The logout item shows a confirmation AlertDialog; the positive button confirms, and the
        // activity then finishes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(main::isFinishing, 10000);
    }

    @Test
    public void changePasswordStayingLoggedIn() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_change_pass);
        View v = await(main, ChangePasswordFragment.class).getView();
        AppHarness.assertControlsShow(v, R.id.edt_old_pass, R.id.edt_new_pass, R.id.edt_new_confirm_password, R.id.rdStayLogin, R.id.btnReset);
        // The old password typed here is the stored one. The next method checks that the stored
        // password still reads that value after a wrong attempt.
        type(v, R.id.edt_old_pass, "demo123");
        type(v, R.id.edt_new_pass, "secret42");
        type(v, R.id.edt_new_confirm_password, "secret42");
        // Chooses to stay logged in. This is the opposite of rdLogOut in changePasswordThenLogOut,
        // where the activity finishes instead.
        v.findViewById(R.id.rdStayLogin).performClick();
        v.findViewById(R.id.btnReset).performClick();
        // Success is seen on the server: the user's password field changes to the new one.
        AppHarness.runUntil(() -> "secret42".equals(demo().get("password").getAsString()), 10000);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void changePasswordRefusesEmptyFieldAndWrongOldPassword() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_change_pass);
        View v = await(main, ChangePasswordFragment.class).getView();
        // With every field empty, the tap only sets an error on the old-password field and sends
        // nothing.
        v.findViewById(R.id.btnReset).performClick();
        assertTrue(((TextInputLayout) v.findViewById(R.id.input_old_pass)).getError() != null);

        type(v, R.id.edt_old_pass, "wrong123");
        type(v, R.id.edt_new_pass, "secret42");
        type(v, R.id.edt_new_confirm_password, "secret42");
        v.findViewById(R.id.rdStayLogin).performClick();
        v.findViewById(R.id.btnReset).performClick();
        // No reply changes anything here, so the method runs a fixed 2000 ms and then checks that
        // the stored password is unchanged.
        AppHarness.run(2000);
        assertEquals("demo123", demo().get("password").getAsString());
    }

    @Test
    public void contactUsNeedsFeedbackThenSendsIt() throws Exception {
        // Removing the stored mobile number before login leaves the phone field empty and enabled.
        demo().remove("mobileNo");
        MainActivity main = login();
        drawer(main, R.id.nav_contactus);
        View v = await(main, ContactUsFragment.class).getView();
        // with no stored number the phone can be typed, also after the anonymous box is ticked and cleared
        AppHarness.runUntil(() -> "Mehta Gems".equals(text(v, R.id.edt_company_name)), 10000);
        assertTrue(v.findViewById(R.id.edtTelephone).isEnabled());
        // Ticking and then clearing the anonymous box must leave the phone field enabled again
        // when no number was stored.
        v.findViewById(R.id.chkSuggest).performClick();
        v.findViewById(R.id.chkSuggest).performClick();
        assertTrue(v.findViewById(R.id.edtTelephone).isEnabled());
        AppHarness.assertControlsShow(v, R.id.edt_company_name, R.id.edt_contact_person, R.id.edt_contact_email, R.id.edt_contact_feedback);
        ((android.widget.ScrollView) v).scrollTo(0, v.findViewById(R.id.btnSend).getTop());
        AppHarness.assertControlsShow(v, R.id.btnSend);
        // With an empty feedback field, sending only sets an error on input_contact_feedback.
        v.findViewById(R.id.btnSend).performClick();
        assertTrue(((TextInputLayout) v.findViewById(R.id.input_contact_feedback)).getError() != null);
        AppHarness.run(500);
        // The 500 ms run lets any request finish; the feedback table must still hold no rows.
        assertEquals(0, server.store.table("feedback").size());

        type(v, R.id.edt_contact_feedback, "More pear shapes, please");
        v.findViewById(R.id.btnSend).performClick();
        // One row must arrive in the feedback table, carrying the typed text in its feedback
        // field.
        AppHarness.runUntil(() -> server.store.table("feedback").size() == 1, 10000);
        assertEquals("More pear shapes, please",
                server.store.table("feedback").get(0).getAsJsonObject().get("feedback").getAsString());
    }

    /** The dashboard's gear opens the settings; its rows open their screens. */
    private Fragment settings(MainActivity main) throws Exception {
        // The gear is on the dashboard, so this works only while the dashboard is the shown
        // screen.
        main.findViewById(R.id.imgSettings).performClick();
        return await(main, SettingsFragment.class);
    }

    @Test
    public void settingsRowsShowTheirLabelsAndLogoutOpensLogin() throws Exception {
        MainActivity main = login();
        View v = settings(main).getView();
        // Runs 300 ms so the rows are laid out; before layout, getHeight() is 0.
        AppHarness.run(300);
        for (int id : new int[]{R.id.notificationLayout, R.id.dashboardLayout, R.id.profileLayout,
                R.id.languageLayout, R.id.passwordLayout, R.id.logoutLayout}) {
            // Each row must have a height above zero and a TextView as its first child with some
            // text. A row whose first child is not a TextView fails on the cast.
            android.view.ViewGroup row = v.findViewById(id);
            assertTrue(row.getHeight() > 0 && ((TextView) row.getChildAt(0)).getText().length() > 0);
        }
        View logout = v.findViewById(R.id.logoutLayout);
        assertEquals(main.getString(R.string.logout), text(logout, R.id.txtLogout));
        // Logout asks for confirmation first. Only the positive button starts LoginActivity, whose
        // component awaitStarted returns.
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppHarness.awaitStarted(10000).getComponent().getClassName());
    }

    @Test
    public void dashboardSettingsRemoveWidgetKeptAcrossVisits() throws Exception {
        MainActivity main = login();
        settings(main).getView().findViewById(R.id.dashboardLayout).performClick();
        View v = await(main, DashboardFragment2.class).getView();
        RecyclerView shownList = v.findViewById(R.id.recDashboard);
        AppHarness.runUntil(() -> shownList.getAdapter() != null && shownList.getAdapter().getItemCount() > 0, 10000);
        // The count before any change. For example, six widgets become five after one removal, and
        // the second visit must still show five.
        int before = shownList.getAdapter().getItemCount();
        // row() lays the list out so that row 0 has a holder whose remove icon can be tapped.
        row(shownList, 0).findViewById(R.id.imgRemove).performClick();
        assertEquals(before - 1, shownList.getAdapter().getItemCount());

        // Leaves the dashboard settings and opens them again, so the count that follows is read
        // from a newly created screen.
        main.onBackPressed();
        await(main, SettingsFragment.class).getView().findViewById(R.id.dashboardLayout).performClick();
        View again = await(main, DashboardFragment2.class).getView();
        RecyclerView list = again.findViewById(R.id.recDashboard);
        AppHarness.runUntil(() -> list.getAdapter() != null, 10000);
        assertEquals(before - 1, list.getAdapter().getItemCount());
        // the removed widget is the only one offered below, once
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recOtherWidget)).getAdapter().getItemCount());
    }

    @Test
    public void dashboardSettingsSwitchFlippedStaysFlippedWhenTheListIsBoundAgain() throws Exception {
        MainActivity main = login();
        settings(main).getView().findViewById(R.id.dashboardLayout).performClick();
        View v = await(main, DashboardFragment2.class).getView();
        RecyclerView shownList = v.findViewById(R.id.recDashboard);
        AppHarness.runUntil(() -> shownList.getAdapter() != null && shownList.getAdapter().getItemCount() > 0, 10000);
        // Removes the first widget so that recOtherWidget has a row whose switch can be flipped.
        row(shownList, 0).findViewById(R.id.imgRemove).performClick();
        RecyclerView others = v.findViewById(R.id.recOtherWidget);
        // row() lays out the other-widgets list before position 0 is read.
        CompoundButton visible = row(others, 0).findViewById(R.id.switchItem);
        boolean flipped = !visible.isChecked();
        visible.performClick();
        // The switch flips at once on the click.
        assertEquals(flipped, visible.isChecked());

        // Rebinding the list makes the adapter rebuild its rows. The switch must still show the
        // flipped state, so that state has to live in the adapter's data and not only in the view.
        others.getAdapter().notifyDataSetChanged();
        assertEquals(flipped, ((CompoundButton) row(others, 0).findViewById(R.id.switchItem)).isChecked());
    }

    @Test
    public void dashboardSettingsRemovedWidgetsAreHiddenOnTheDashboard() throws Exception {
        MainActivity main = login();
        settings(main).getView().findViewById(R.id.dashboardLayout).performClick();
        RecyclerView list = await(main, DashboardFragment2.class).getView().findViewById(R.id.recDashboard);
        // Waits for exactly six widgets, because the loop below searches those rows by name.
        AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6, 10000);
        // The two widget names to remove; these are the same names whose dashboard sections must
        // be gone at the end.
        for (int name : new int[]{R.string.featuredWidget, R.string.weeklyVolumeDisc}) {
            int i = 0;
            while (!main.getString(name).equals(text(row(list, i), R.id.txtName))) i++;
            ImageView remove = row(list, i).findViewById(R.id.imgRemove);
            // The remove icon must have an image and be visible before it is tapped.
            assertTrue(remove.getDrawable() != null && remove.getVisibility() == View.VISIBLE);
            remove.performClick();
        }
        // Two back presses go from the dashboard settings to settings and then to the dashboard.
        main.onBackPressed();
        await(main, SettingsFragment.class);
        main.onBackPressed();
        await(main, DashboardFragment.class);
        // The lower widgets load only after a scroll, so the dashboard is scrolled before their
        // visibility is judged.
        scrollDashboard(main);
        // The promotion banner becoming visible shows that the lower widgets have loaded. After
        // that, the removed sections must be GONE and the search categories still VISIBLE.
        AppHarness.runUntil(() -> main.findViewById(R.id.promotionBannerLayout).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchCategoryIconsLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.featuredLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.weeklyVolumeDiscLayout).getVisibility());
    }

    @Test
    public void notificationSettingsToggleAndCategoryAreSaved() throws Exception {
        MainActivity main = login();
        settings(main).getView().findViewById(R.id.notificationLayout).performClick();
        View v = await(main, NotificationSettingsFragment.class).getView();
        CompoundButton priceRevised = v.findViewById(R.id.switchPriceRevised);
        // A fixed 3000 ms lets the stored settings load, so the switch is read in its loaded state
        // and not its default.
        AppHarness.run(3000);
        assertTrue(!priceRevised.isChecked());
        priceRevised.performClick();
        // The tap must store priceRevised as true in the noti_settings row for userId "1".
        AppHarness.runUntil(() -> server.store.find("noti_settings", "userId", "1").get("priceRevised").getAsBoolean(), 10000);

        RecyclerView categories = v.findViewById(R.id.rv_noti);
        // The categories list must hold exactly four rows before its first row is used.
        AppHarness.runUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 4, 10000);
        CompoundButton wapp = row(categories, 0).findViewById(R.id.chkWhatsApp);
        assertTrue(!wapp.isChecked());
        wapp.performClick();
        // Ticking the first category's box creates one user_noti_categories row. It names the
        // category "New Arrival" and has both isWappNoti and isEmail set to true.
        AppHarness.runUntil(() -> server.store.table("user_noti_categories").size() == 1, 10000);
        JsonObject chosen = server.store.table("user_noti_categories").get(0).getAsJsonObject();
        assertEquals("New Arrival", chosen.get("notiType").getAsString());
        assertTrue(chosen.get("isWappNoti").getAsBoolean() && chosen.get("isEmail").getAsBoolean());
    }

    @Test
    public void notificationsListIsGroupedAndARowOpensItsStone() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.imgNotification).performClick();
        View v = await(main, NotificationFragment.class).getView();
        RecyclerView list = v.findViewById(R.id.recNotification);
        AppHarness.runUntil(() -> list.getAdapter() != null, 10000);
        // Runs 300 ms so the groups and their child lists are laid out before view holders are
        // read.
        AppHarness.run(300);
        // the first group's title, arrow and first notification stand on the screen, the row as wide as the list
        View group = list.findViewHolderForAdapterPosition(0).itemView;
        AppHarness.assertControlsShow(group, R.id.tv_title, R.id.iv_arrow);
        // Each group holds its own nested RecyclerView, rv_child, of notifications; this reads
        // that list's first row.
        View first = ((RecyclerView) group.findViewById(R.id.rv_child)).findViewHolderForAdapterPosition(0).itemView;
        AppHarness.assertControlsShow(first, R.id.txtDesc, R.id.txtStoneId, R.id.txtDateTime);
        // The child row must be as wide as the outer list, not narrower.
        assertEquals(list.getWidth(), first.getWidth());
        // The expected number of groups is the number of distinct categories among notifications
        // for userId "1". For example, categories A, A, B give 2 groups.
        long groups = server.store.table("notifications").asList().stream()
                .filter(e -> e.getAsJsonObject().get("userId").getAsString().equals("1"))
                .map(e -> e.getAsJsonObject().get("category").getAsString()).distinct().count();
        assertEquals(groups, list.getAdapter().getItemCount());
        // The arrow expands group 0. Its child list is then read again through row() so that its
        // first row is laid out before the tap.
        row(list, 0).findViewById(R.id.iv_arrow).performClick();
        RecyclerView stones = row(list, 0).findViewById(R.id.rv_child);
        row(stones, 0).performClick();
        // Tapping a notification opens StoneDetailFragment3, which must show the stone id SJ1001
        // somewhere in its views.
        View detail = await(main, app.search.StoneDetailFragment3.class).getView();
        AppHarness.runUntil(() -> shows(detail, "SJ1001"), 10000);
    }

    @Test
    public void promoTileOpensPromoDialog() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.layoutPromo).performClick();
        // await checks what shown() returns, so the PromoDialog must be the fragment that shown()
        // reports.
        await(main, PromoDialog.class);
    }
    @Test
    public void profileLoadsAndUpdatesPersonalDetails() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_profile);
        // Checks that edtFirstName exists before reading it, because the profile's pages attach
        // after the drawer tap. The text is polled until the stored first name arrives.
        AppHarness.runUntil(() -> main.findViewById(R.id.edtFirstName) != null
                && "Ravi".equals(text(main.getWindow().getDecorView(), R.id.edtFirstName)), 10000);
        View root = main.getWindow().getDecorView();
        // the form starts at the top with its fields' words, and Update shows its word at the bottom
        View form = page(main, PersonalDetailsFragment.class).getView();
        AppHarness.assertControlsShow(form, R.id.selectPrefix, R.id.edtFirstName, R.id.edtLastName, R.id.rdMale, R.id.rdFemale);
        // Scrolls the form to its bottom so that the lower controls and the update button can be
        // judged as shown.
        form.scrollTo(0, form.findViewById(R.id.txtUpdate).getBottom());
        AppHarness.assertControlsShow(form, R.id.chkEmail, R.id.chkSms, R.id.txtChangePass, R.id.txtUpdate);
        assertEquals("Mehta Gems", text(root, R.id.edtCompanyName));
        // no change asked for yet: no request status
        assertEquals("", text(root, R.id.tv_status));
        type(root, R.id.edtFirstName, "Rohan");
        type(root, R.id.edtwhatsapp, "9820012345");
        // The update must change firstName in the user's stored row.
        root.findViewById(R.id.txtUpdate).performClick();
        AppHarness.runUntil(() -> "Rohan".equals(demo().get("firstName").getAsString()), 10000);
        // the next time the profile is loaded it tells of the request awaiting approval
        MainActivity again = login();
        drawer(again, R.id.nav_profile);
        AppHarness.runUntil(() -> again.findViewById(R.id.tv_status) != null
                && text(again.getWindow().getDecorView(), R.id.tv_status).startsWith("*Update request is sent"), 10000);
    }

    @Test
    public void profileOpenedAgainShowsItsPersonalDetails() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_profile);
        // Waits for the first visit's personal-details page before leaving, so the page really was
        // created once.
        page(main, PersonalDetailsFragment.class);
        drawer(main, R.id.nav_contactus);
        await(main, ContactUsFragment.class);
        drawer(main, R.id.nav_profile);
        // On the second visit the ProfileFragment is created again. Its view must fill
        // edtFirstName with the stored first name, found through the pager's child page.
        View again = await(main, ProfileFragment.class).getView();
        AppHarness.runUntil(() -> again.findViewById(R.id.edtFirstName) != null
                && "Ravi".equals(text(again, R.id.edtFirstName)), 10000);
    }

    @Test
    public void settingsLogoutReturnsToLogin() throws Exception {
        MainActivity main = login();
        // Same logout flow as the settings-rows method, but started from the settings screen right
        // after it opens.
        settings(main).getView().findViewById(R.id.logoutLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppHarness.awaitStarted(10000).getComponent().getClassName());
    }

    @Test
    public void settingsDeleteAccountRequestOpensLinkAndLogsOut() throws Exception {
        MainActivity main = login();
        settings(main).getView().findViewById(R.id.txtdelete_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete request starts an ACTION_VIEW intent. It must also store exactly
        // one row in account_delete_requests and finish the activity.
        Intent page = AppHarness.awaitStarted(10000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(1, server.store.table("account_delete_requests").size());
        AppHarness.runUntil(main::isFinishing, 10000);
    }
    @Test
    public void eventUserFillsDetailsOnFirstScreen() throws Exception {
        MainActivity main = eventUserSendsDetails();
        // After the details are sent, the event user lands on NotFoundFragment.
        await(main, NotFoundFragment.class);
        JsonObject user = server.store.find("users", "userName", "eventuser");
        assertEquals("Asha", user.get("firstName").getAsString());
        // The server row for eventuser must hold the typed first name and have isShowDataFilled
        // set to true.
        assertTrue(user.get("isShowDataFilled").getAsBoolean());
    }

    /** The details sent, then the screen turned before the reply: the reply finds its screen gone and still keeps the details. */
    @Test
    public void eventUserDetailsSentJustBeforeATurnAreKept() throws Exception {
        // Sends the details and returns at once, without waiting for the reply.
        MainActivity main = eventUserSendsDetails();
        // the user turns the screen while the details are still on their way
        AppHarness.turned(main);
        // The old activity is still used as the Context for reading the preference, which must
        // become true once the reply lands.
        AppHarness.runUntil(() -> PrefsStore.isShowDataFilled(main), 10000);
    }

    /** Logs the event user in, fills the details form on the first screen and sends it. */
    private MainActivity eventUserSendsDetails() throws Exception {
        // The eventuser login opens UserRegistrationFragment first, in place of the dashboard.
        MainActivity main = login("eventuser", "event123");
        View v = await(main, UserRegistrationFragment.class).getView();
        // Checks that the first-name field's hint is the first_name string.
        assertEquals(main.getString(R.string.first_name),
                ((com.google.android.material.textfield.TextInputLayout) v.findViewById(R.id.txtInputFirstName)).getHint().toString());
        type(v, R.id.edtFirstName, "Asha");
        type(v, R.id.edtLastName, "Shah");
        type(v, R.id.edtEmail, "asha@example.com");
        type(v, R.id.edtContact, "9820098200");
        ((Spinner) v.findViewById(R.id.spinnerForCountry)).setSelection(1);
        AppHarness.run(500);
        // Sends the form and leaves the reply pending, so callers choose when to wait for it.
        v.findViewById(R.id.btnSignUp).performClick();
        return main;
    }

    @Test
    public void notificationSettingsUnsubscribeAll() throws Exception {
        MainActivity main = login();
        settings(main).getView().findViewById(R.id.notificationLayout).performClick();
        View v = await(main, NotificationSettingsFragment.class).getView();
        // A fixed 3000 ms lets the notification settings load before the unsubscribe box is
        // ticked.
        AppHarness.run(3000);
        v.findViewById(R.id.chkUnSubscribe).performClick();
        // Unsubscribing writes one user_noti_categories row per noti_categories row. For example,
        // four categories give four rows.
        int categories = server.store.table("noti_categories").size();
        AppHarness.runUntil(() -> server.store.table("user_noti_categories").size() == categories, 10000);
        // Every written row must have isEmail set to false.
        server.store.table("user_noti_categories").forEach(e -> assertTrue(!e.getAsJsonObject().get("isEmail").getAsBoolean()));
    }

    /**
     * Unlike await, this searches the pager pages inside ProfileFragment too. It requires a view,
     * and returns the first matching fragment in the order fragments() gives.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> cls) throws InterruptedException {
        AppHarness.runUntil(() -> fragments(main).anyMatch(f -> cls.isInstance(f) && f.getView() != null), 10000);
        return cls.cast(fragments(main).filter(cls::isInstance).findFirst().get());
    }

    /** The activity's fragments, then the profile pager's pages, which live in the profile's child manager. */
    private static java.util.stream.Stream<Fragment> fragments(MainActivity main) {
        // The list is streamed twice: once as it stands, and once filtered to ProfileFragment
        // instances whose child-manager fragments are appended.
        java.util.List<Fragment> top = main.getSupportFragmentManager().getFragments();
        return java.util.stream.Stream.concat(top.stream(), top.stream().filter(f -> f instanceof ProfileFragment)
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()));
    }

    @Test
    public void profileBankAndShippingDetailsUpdate() throws Exception {
        // A stored account type is set before login. The bank update must later send it back
        // unchanged.
        demo().addProperty("bankAccType", "current");
        MainActivity main = login();
        drawer(main, R.id.nav_profile);
        // the tabs show their words, and a tap on one shows its form
        com.google.android.material.tabs.TabLayout tabs = await(main, ProfileFragment.class).getView().findViewById(R.id.sliding_tabs);
        AppHarness.run(500);
        // The tab's text1 view must be shown before the tab is tapped.
        AppHarness.assertControlsShow(tabs.getTabAt(1).view, android.R.id.text1);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewpager);
        tabs.getTabAt(1).view.performClick();
        // the pager slides to the page as frames draw it
        AppHarness.runUntil(() -> { pager.computeScroll(); return pager.getScrollX() == pager.getWidth(); }, 10000);
        View bank = page(main, BankDetailsFragment.class).getView();
        // A fixed 2000 ms lets the bank details load before the fields are judged and edited.
        AppHarness.run(2000);
        AppHarness.assertControlsShow(bank, R.id.edtBankName, R.id.edtAccountNum, R.id.edtAccounttype);
        // Scrolls to the update button so the lower fields and the disclaimer can be judged as
        // shown.
        bank.scrollTo(0, bank.findViewById(R.id.txtUpdate).getBottom());
        AppHarness.assertControlsShow(bank, R.id.edtAddress, R.id.edtRemark, R.id.txtBankDisclaimer, R.id.txtUpdate);
        type(bank, R.id.edtBankName, "Gem Bank");
        type(bank, R.id.edtAccountNum, "1234567890");
        bank.findViewById(R.id.txtUpdate).performClick();
        // Checks has() before get(), because bankName may be absent until the update arrives.
        AppHarness.runUntil(() -> demo().has("bankName") && "Gem Bank".equals(demo().get("bankName").getAsString()), 10000);
        // the stored account type is shown and sent back unchanged
        assertEquals("current", demo().get("bankAccType").getAsString());

        AppHarness.assertControlsShow(tabs.getTabAt(2).view, android.R.id.text1);
        tabs.getTabAt(2).view.performClick();
        // The third tab sits two page widths along; with width 1080 that is scrollX 2160.
        AppHarness.runUntil(() -> { pager.computeScroll(); return pager.getScrollX() == 2 * pager.getWidth(); }, 10000);
        View ship = page(main, ShippingFragment.class).getView();
        AppHarness.run(2000);
        AppHarness.assertControlsShow(ship, R.id.edtStreet, R.id.edtCity);
        ship.scrollTo(0, ship.findViewById(R.id.txtUpdate).getBottom());
        AppHarness.assertControlsShow(ship, R.id.edtState, R.id.spinnerForCountry, R.id.txtUpdate);
        type(ship, R.id.edtState, "Gujarat");
        type(ship, R.id.edtCity, "Surat");
        ((Spinner) ship.findViewById(R.id.spinnerForCountry)).setSelection(1);
        AppHarness.run(500);
        ship.findViewById(R.id.txtUpdate).performClick();
        // The shipping details are stored as a nested object, so the check waits for it to exist
        // before reading its city.
        AppHarness.runUntil(() -> demo().has("userShippingDetails")
                && "Surat".equals(demo().getAsJsonObject("userShippingDetails").get("city").getAsString()), 10000);
    }
    /** The showing dialog that has a view with that id, or null. */
    private static Dialog dialogWith(int id) {
        // Goes through every dialog Robolectric recorded as shown, skips any that are no longer
        // showing, and returns the first that holds the id.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    @Test
    public void dashboardFeedbackPromptClosedIsKept() throws Exception {
        MainActivity main = login();
        TextView cart = main.findViewById(R.id.tv_cartCount);
        // A non-empty, non-zero cart badge shows the dashboard's data has loaded before the round
        // trip through contact us.
        AppHarness.runUntil(() -> !cart.getText().toString().isEmpty() && !cart.getText().toString().equals("0"), 10000);
        visitContactUs(main);
        // The feedback prompt appears on the dashboard after the return from contact us.
        AppHarness.runUntil(() -> dialogWith(R.id.txtFeedBack) != null, 10000);
        dialogWith(R.id.txtFeedBack).findViewById(R.id.txtCancel).performClick();
        // Cancelling must store a feedbackClosed field on the user's row.
        AppHarness.runUntil(() -> demo().has("feedbackClosed"), 10000);
    }

    @Test
    public void dashboardSearchBySeveralIdsOrNone() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.imgSearch).performClick();
        // Searching with an empty field only sets an error on edtSearch.
        assertTrue(((EditText) main.findViewById(R.id.edtSearch)).getError() != null);
        // Two comma-separated ids open CartFragment, not a single stone's detail.
        type(main.getWindow().getDecorView(), R.id.edtSearch, "SJ1001,SJ1002");
        main.findViewById(R.id.imgSearch).performClick();
        await(main, CartFragment.class);
    }

    @Test
    public void dashboardSearchFindsAStoneByItsCertificateNumber() throws Exception {
        MainActivity main = login();
        // The typed value is not a stone id, yet the search must open the detail of SJ1005.
        detailFromDashboardSearch(main, "7300168", "SJ1005");
    }

    /** Types the id into the dashboard's search, taps search and returns the stone detail once it shows that stone. */
    private static View detailFromDashboardSearch(MainActivity main, String typed, String stone) throws Exception {
        // findViewById on a view returns the view itself when its own id matches, so edtSearch
        // serves as both the root and the target here.
        type(main.findViewById(R.id.edtSearch), R.id.edtSearch, typed);
        main.findViewById(R.id.imgSearch).performClick();
        // Waits for the detail screen, then for the expected stone id to appear in it, because the
        // stone's data arrives after the screen.
        View detail = await(main, app.search.StoneDetailFragment3.class).getView();
        AppHarness.runUntil(() -> shows(detail, stone), 10000);
        return detail;
    }

    /** Scrolls the dashboard, which loads the widgets below the first three. */
    private static void scrollDashboard(MainActivity main) throws InterruptedException {
        androidx.core.widget.NestedScrollView scroll = main.findViewById(R.id.scrForm);
        // Runs 300 ms before and after the small scroll. The first run lets the dashboard lay out;
        // the second lets the scroll's loading respond.
        AppHarness.run(300);
        scroll.scrollTo(0, 50);
        AppHarness.run(300);
    }

    @Test
    public void dashboardFeaturedStoneCardOpensTheStone() throws Exception {
        // Clears the featured flag on every stone, so that SJ1003 is the only featured one and the
        // list must hold exactly one card.
        for (com.google.gson.JsonElement stone : server.store.table("stones")) {
            stone.getAsJsonObject().addProperty("isFeatured", false);
        }
        server.store.find("stones", "stoneId", "SJ1003").addProperty("isFeatured", true);
        MainActivity main = login();
        scrollDashboard(main);
        RecyclerView list = main.findViewById(R.id.recFeatured);
        AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000);
        // row() lays the list out so that the card's stock text can be read.
        assertEquals("SJ1003", text(row(list, 0), R.id.stoneStock));
        // scrolled to the featured stones, the card stands whole on the screen and a tap on it opens the stone
        list.requestLayout();
        ((androidx.core.widget.NestedScrollView) main.findViewById(R.id.scrForm)).scrollTo(0, main.findViewById(R.id.featuredLayout).getTop());
        // A requestLayout and then a scroll to the featured section put the card on screen before
        // it is judged shown.
        AppHarness.run(300);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        AppHarness.assertControlsShow(card, R.id.cardHomeFeatured, R.id.imgFeaturedStone, R.id.stone_weight);
        card.findViewById(R.id.cardHomeFeatured).performClick();
        View detail = await(main, app.search.StoneDetailFragment3.class).getView();
        AppHarness.runUntil(() -> shows(detail, "SJ1003"), 10000);
    }

    @Test
    public void dashboardSavedSearchNotifyMeAndDelete() throws Exception {
        // A saved search of userId "1" with notifications off. The wait below reads this same
        // object, so it passes only when the store's updates land in the inserted object.
        JsonObject saved = new JsonObject();
        saved.addProperty("userId", "1");
        saved.addProperty("name", "Rounds");
        saved.addProperty("notifyMe", false);
        server.store.insert("savedsearches", saved);
        MainActivity main = login();
        scrollDashboard(main);
        RecyclerView list = main.findViewById(R.id.recSaveSearch);
        AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        assertEquals("Rounds", text(row(list, 0), R.id.txtName));
        // scrolled to the saved searches, the row shows its name, counts and icons
        list.requestLayout();
        ((androidx.core.widget.NestedScrollView) main.findViewById(R.id.scrForm)).scrollTo(0, main.findViewById(R.id.savedSearchLayout).getTop());
        AppHarness.run(300);
        // Judges the first child the list itself has laid out, after the scroll, rather than a row
        // from row().
        AppHarness.assertControlsShow(list.getChildAt(0), R.id.txtName, R.id.mainLayout, R.id.imgNotification, R.id.imgDelete);
        row(list, 0).findViewById(R.id.imgNotification).performClick();
        // The notify icon opens a dialog; it is found by its rdDaily view.
        Dialog notify = dialogWith(R.id.rdDaily);
        ((CompoundButton) notify.findViewById(R.id.switch1)).setChecked(true);
        AppHarness.run(100);
        AppHarness.assertControlsShow(notify.getWindow().getDecorView(), R.id.switch1, R.id.rdDaily, R.id.btnSave);
        notify.findViewById(R.id.rdDaily).performClick();
        notify.findViewById(R.id.btnSave).performClick();
        // Saving must set notifyMe to true and notifyTiming to "Daily" on the saved search.
        AppHarness.runUntil(() -> saved.get("notifyMe").getAsBoolean()
                && saved.has("notifyTiming") && "Daily".equals(saved.get("notifyTiming").getAsString()), 10000);
        assertTrue(((ImageView) row(list, 0).findViewById(R.id.imgDelete)).getDrawable() != null);
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        // The delete icon asks with this message. Confirming removes the only saved search,
        // leaving the table empty.
        assertEquals("Do you want to delete this saved search?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(() -> server.store.table("savedsearches").size() == 0, 10000);
    }
    @Test
    public void deepLinkOpensWebPage() throws Exception {
        // Builds LoginActivity by hand in place of login(), so that the intent it starts can be
        // edited before MainActivity is launched.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("demo");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        // The intent the login starts once it succeeds. Its data is then set to a stone page link.
        Intent intent = AppHarness.awaitStarted(15000);
        intent.setData(Uri.parse("https://example.com/stone/SJ1001"));
        MainActivity main = AppHarness.launch(intent);
        // Launched with that link, the main screen shows WebViewFragment.
        await(main, WebViewFragment.class);
    }

    @Test
    public void aDeepLinkPageSurvivesTheScreenTurning() throws Exception {
        AppHarness.submitLogin("demo", "demo123");
        Intent intent = AppHarness.awaitStarted(15000);
        intent.setData(Uri.parse("https://example.com/stone/SJ1001"));
        // Keeps the ActivityController so that recreate() can turn the screen. screen.get() then
        // returns the new activity.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        await(screen.get(), WebViewFragment.class);
        screen.recreate();
        // After recreation, the web page must be shown again.
        await(screen.get(), WebViewFragment.class);
    }

    @Test
    public void drawerSalesPersonCardCallsSkypesAndMails() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_sales_person);
        // The sales-person card is a dialog found by its txtSalesPerson view; its name fills in
        // after the reply.
        Dialog card = dialogWith(R.id.txtSalesPerson);
        AppHarness.runUntil(() -> "Kiran Shah".equals(((TextView) card.findViewById(R.id.txtSalesPerson)).getText().toString()), 10000);
        assertEquals("kiran.shah@example.com", ((TextView) card.findViewById(R.id.txtSalesEmail)).getText().toString());

        card.findViewById(R.id.txtSalesContact).performClick();
        // Without the call permission, the first tap only requests CALL_PHONE.
        assertTrue(java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.CALL_PHONE));
        // Grants the permission, so the second tap starts an ACTION_CALL with the card's number as
        // a tel: URI.
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.txtSalesContact).performClick();
        Intent call = AppHarness.awaitStarted(5000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 9820098200", call.getData().toString());
        card.findViewById(R.id.txtSalesSkype).performClick();
        // The next contact view starts an intent whose data is a skype: URI.
        assertEquals("skype:kiran.shah.sales", AppHarness.awaitStarted(5000).getData().toString());
        card.findViewById(R.id.txtSalesEmail).performClick();
        // The email tap starts a chooser that wraps the mail intent in EXTRA_INTENT. The address
        // is read from that inner intent's EXTRA_EMAIL.
        Intent mail = AppHarness.awaitStarted(5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("kiran.shah@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        card.findViewById(R.id.btnOk).performClick();

        // without a mobile number on the card, a tap on the contact starts no call
        server.store.find("sales_persons", "name", "Kiran Shah").remove("mobileNo");
        // Opens the card again after the mobile number is removed from the sales-person row.
        drawer(main, R.id.nav_sales_person);
        Dialog bare = dialogWith(R.id.txtSalesPerson);
        AppHarness.runUntil(() -> "Kiran Shah".equals(((TextView) bare.findViewById(R.id.txtSalesPerson)).getText().toString()), 10000);
        // the permission screen that the first tap opened is still listed as started
        while (AppHarness.nextStarted() != null) {
        }
        bare.findViewById(R.id.txtSalesContact).performClick();
        // With no number on the card, the tap must start nothing.
        assertEquals(null, AppHarness.nextStarted());
        bare.findViewById(R.id.btnOk).performClick();

        // Removes the first user id from the sales person's userIds. With it gone, the drawer item
        // shows a toast that no sales person is assigned.
        server.store.find("sales_persons", "name", "Kiran Shah").getAsJsonArray("userIds").remove(0);
        drawer(main, R.id.nav_sales_person);
        AppHarness.runUntil(() -> "No Sales person assign to you right now.".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void changePasswordThenLogOut() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_change_pass);
        View v = await(main, ChangePasswordFragment.class).getView();
        type(v, R.id.edt_old_pass, "demo123");
        type(v, R.id.edt_new_pass, "secret42");
        type(v, R.id.edt_new_confirm_password, "secret42");
        // The log-out choice must be shown before it is tapped.
        AppHarness.assertControlsShow(v, R.id.rdLogOut);
        v.findViewById(R.id.rdLogOut).performClick();
        v.findViewById(R.id.btnReset).performClick();
        // Choosing log out finishes the activity once the password change succeeds, and the new
        // password is stored.
        AppHarness.runUntil(main::isFinishing, 10000);
        assertEquals("secret42", demo().get("password").getAsString());
    }

    /** Opens the profile from the drawer and returns its personal details once the user's name has come. */
    private static View personalDetails(MainActivity main) throws Exception {
        drawer(main, R.id.nav_profile);
        // The personal details live in the profile pager, so page() is needed. The wait for the
        // stored first name shows the profile reply has filled the page.
        View v = page(main, PersonalDetailsFragment.class).getView();
        AppHarness.runUntil(() -> "Ravi".equals(text(v, R.id.edtFirstName)), 10000);
        return v;
    }

    @Test
    public void profileNotificationCheckBoxIsSaved() throws Exception {
        MainActivity main = login();
        View v = personalDetails(main);
        CompoundButton sms = v.findViewById(R.id.chkSms);
        // Reads the current state, so the method passes whichever way the box starts.
        boolean was = sms.isChecked();
        // Marks the box pressed, as a finger would, before the click.
        sms.setPressed(true);
        sms.performClick();
        // Waits until isSmsNotification exists and differs from the starting state.
        AppHarness.runUntil(() -> demo().has("isSmsNotification") && demo().get("isSmsNotification").getAsBoolean() != was, 10000);
    }

    @Test
    public void profileWhatsappNeedsTenDigitsThenVerifiesByOtp() throws Exception {
        MainActivity main = login();
        View v = personalDetails(main);
        // Five digits are too few: the verify tap must not create a stored wappOtp.
        type(v, R.id.edtwhatsapp, "98200");
        v.findViewById(R.id.tv_verify_wapp).performClick();
        // The 1000 ms run gives any request time to arrive before the absence of wappOtp is
        // checked.
        AppHarness.run(1000);
        assertTrue(!demo().has("wappOtp"));

        // Ten digits are enough. The verify tap stores wappOtp and opens a dialog with edtOtp.
        type(v, R.id.edtwhatsapp, "9820012345");
        v.findViewById(R.id.tv_verify_wapp).performClick();
        AppHarness.runUntil(() -> demo().has("wappOtp") && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edtOtp) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtOtp)).setText(demo().get("wappOtp").getAsString());
        dialog.findViewById(R.id.txtVerify).performClick();
        AppHarness.runUntil(() -> demo().has("isWhatsAppVerified") && demo().get("isWhatsAppVerified").getAsBoolean(), 10000);
    }

    @Test
    public void theWhatsappCodeDialogTurnedWithTheScreenShowsNoCrash() throws Exception {
        MainActivity main = login();
        View v = personalDetails(main);
        type(v, R.id.edtwhatsapp, "9820012345");
        v.findViewById(R.id.tv_verify_wapp).performClick();
        AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edtOtp) != null, 10000);
        // Turns the screen while the code dialog is open. The fragment shown on the new activity
        // must still have a view.
        assertTrue(AppHarness.shown(AppHarness.turned(main)).getView() != null);
    }

    /** Whether a tap-target prompt of a tour is on the screen. */
    private static boolean tourShown(View v) {
        // A depth-first search for a tap-target prompt view. The first one found anywhere under v
        // ends the search.
        if (v instanceof uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptView) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (tourShown(g.getChildAt(i))) return true;
        }
        return false;
    }

    /** Whether a view under v shows that text. */
    private static boolean shows(View v, String text) {
        // Matches by substring and ignores visibility, so a hidden TextView with the text still
        // counts. The tree is searched depth-first.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void dashboardTourTakesATapBesideItInsteadOfTheGearBehind() throws Exception {
        MainActivity main = login();
        View decor = main.getWindow().getDecorView();
        // No tutorial flag is set here, so the dashboard tour is waited for.
        AppHarness.runUntil(() -> tourShown(decor), 10000);
        // a finger's tap on the gear, through the window as the screen delivers it
        View gear = main.findViewById(R.id.imgSettings);
        // Gets the gear's position in window coordinates, so the tap lands on its centre. For
        // example, a 96 × 96 gear at (900, 40) gives a tap at (948, 88).
        int[] at = new int[2];
        gear.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // DOWN and then UP are dispatched through the decor view, so whatever covers the gear,
            // such as the prompt, gets the events first.
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + gear.getWidth() / 2f, at[1] + gear.getHeight() / 2f, 0));
        }
        AppHarness.run(1500);
        // After 1500 ms the dashboard must still be shown: the tap went to the tour and not to the
        // gear.
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    @Test
    public void drawerHelpReplaysDashboardTour() throws Exception {
        PrefsStore.setDashboardTutorial(RuntimeEnvironment.getApplication(), false);
        MainActivity main = login();
        View decor = main.getWindow().getDecorView();
        // Runs 2000 ms with the tour turned off, and checks that no prompt has appeared.
        AppHarness.run(2000);
        assertTrue(!tourShown(decor));
        // The help item in the drawer must bring the tour up anyway.
        drawer(main, R.id.nav_help);
        AppHarness.runUntil(() -> tourShown(decor), 10000);
    }

    /** The tour prompts on the screen, oldest first. */
    private static java.util.List<PromptOptions> prompts(View v, java.util.List<PromptOptions> found) {
        // Collects prompt options depth-first into the given list and returns that same list, so
        // each call should start from a new empty list.
        if (v instanceof MaterialTapTargetPrompt.PromptView) found.add(((MaterialTapTargetPrompt.PromptView) v).getPromptOptions());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) prompts(g.getChildAt(i), found);
        }
        return found;
    }

    /** Taps help in the drawer on the screen shown, waits for a new tour prompt with that title and returns it. */
    private static PromptOptions helpShowsTour(MainActivity main, int titleId) throws InterruptedException {
        View decor = main.getWindow().getDecorView();
        // Counts the prompts before help is tapped, so that only a newly added prompt ends the
        // wait.
        int before = prompts(decor, new java.util.ArrayList<>()).size();
        drawer(main, R.id.nav_help);
        AppHarness.runUntil(() -> prompts(decor, new java.util.ArrayList<>()).size() > before, 10000);
        java.util.List<PromptOptions> shown = prompts(decor, new java.util.ArrayList<>());
        // Takes the last prompt found. For example, with one prompt before and two after, this is
        // index 1.
        PromptOptions newest = shown.get(shown.size() - 1);
        // The new prompt's primary text must equal the given title string.
        assertEquals(main.getString(titleId), String.valueOf(newest.getPrimaryText()));
        return newest;
    }

    @Test
    public void drawerHelpReplaysTheSearchResultsAndFormTours() throws Exception {
        // Turns the search-results tutorial off, so that its prompt appears only when help is
        // tapped.
        PrefsStore.setSearchResultTutorial(RuntimeEnvironment.getApplication(), false);
        MainActivity main = login();
        drawer(main, R.id.nav_search);
        View form = await(main, DiamondFilterFragment.class).getView();
        RecyclerView colors = form.findViewById(R.id.colorRecyclerView);
        // Waits for the filter's colour list to load, since the search is tapped from that form.
        AppHarness.runUntil(() -> colors.getAdapter() != null && colors.getAdapter().getItemCount() > 0, 10000);
        form.findViewById(R.id.linearSearch).performClick();
        RecyclerView stones = await(main, SearchResultsFragment.class).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> stones.getAdapter() != null && stones.getAdapter().getItemCount() > 0, 10000);
        // Help on the search results shows a prompt titled with cartTitle.
        helpShowsTour(main, R.string.cartTitle);
        main.onBackPressed();
        // The filter form comes back with a new view after the back press, so its colour list is
        // found again.
        RecyclerView again = await(main, DiamondFilterFragment.class).getView().findViewById(R.id.colorRecyclerView);
        AppHarness.runUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0, 10000);
        // The help prompt on the form must target the colour list of the current view, not the
        // earlier one.
        assertTrue(helpShowsTour(main, R.string.rangeSelection).getTargetView() == again);
    }

    @Test
    public void drawerHelpReplaysTheStoneDetailTourOnBothDetailScreens() throws Exception {
        MainActivity main = login();
        // The first search opens StoneDetailFragment3, and help targets that screen's imgStone.
        View detail = detailFromDashboardSearch(main, "SJ1003", "SJ1003");
        assertTrue(helpShowsTour(main, R.string.image).getTargetView() == detail.findViewById(R.id.imgStone));
        // while a revised-price bid runs, the dashboard's search opens the other detail screen
        AppHarness.runEBid(true);
        // the dashboard keeps the flag of whichever of its two countdown replies (running, next) comes last: both say so
        server.store.find("ebid_schedule", "id", "2").addProperty("isRevisedPriceBid", true);
        main.onBackPressed();
        View dash = await(main, DashboardFragment.class).getView();
        // The timer starting with "Ends In" shows that the dashboard has taken its running-bid
        // reply before the search.
        AppHarness.runUntil(() -> text(dash, R.id.txtEBidTimer).startsWith("Ends In"), 10000);
        type(dash, R.id.edtSearch, "SJ1003");
        dash.findViewById(R.id.imgSearch).performClick();
        // With the revised-price bid running, the same search opens StoneDetailFragment instead.
        View revised = await(main, app.search.StoneDetailFragment.class).getView();
        AppHarness.runUntil(() -> shows(revised, "SJ1003"), 10000);
        assertTrue(helpShowsTour(main, R.string.image).getTargetView() == revised.findViewById(R.id.imgStone));
    }

    @Test
    public void dashboardVolumeDiscountAndBanner() throws Exception {
        // Gives the first order today's sale date in the pattern the stored rows use, with a total
        // of 20000.0.
        JsonObject order = server.store.table("orders").get(0).getAsJsonObject();
        order.addProperty("SALE_DATE", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date()));
        order.addProperty("TOTAL_AMOUNT", 20000.0);
        MainActivity main = login();
        View root = main.getWindow().getDecorView();
        // The dashboard must show 0.5% as the eligible discount, and the total as "$20000", with
        // no decimals.
        AppHarness.runUntil(() -> "0.5%".equals(text(root, R.id.txtEligibleDisc)), 10000);
        assertEquals("$20000", text(root, R.id.txtTotalPurchase));
        assertEquals("Additional 1% for weekly purchase more than $50000", text(root, R.id.txtFinalDesc));
        scrollDashboard(main);
        // After the scroll, both the banner image and its layout must become visible.
        AppHarness.runUntil(() -> main.findViewById(R.id.imgBanner).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.promotionBannerLayout).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void dashboardAsksToVerifyEmailByOtp() throws Exception {
        // Marks the email unverified before login, so the dashboard asks for the code after the
        // round trip.
        demo().addProperty("isEmailVerified", false);
        MainActivity main = login();
        visitContactUs(main);
        AppHarness.runUntil(() -> dialogWith(R.id.edtOtp) != null, 10000);
        Dialog dialog = dialogWith(R.id.edtOtp);
        // The first verify tap with an empty code sends a code. The user row gains emailOtp and
        // the message starts with otpSent.
        dialog.findViewById(R.id.txtVerify).performClick();
        AppHarness.runUntil(() -> demo().has("emailOtp") && ((TextView) dialog.findViewById(R.id.txtEmailMsg)).getText().toString()
                .startsWith(main.getString(R.string.otpSent)), 10000);
        dialog.findViewById(R.id.txtVerify).performClick();
        // A tap with an empty field shows the otpRequired toast at once, with no waiting needed.
        assertEquals(main.getString(R.string.otpRequired), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.edtOtp)).setText("000000");
        dialog.findViewById(R.id.txtVerify).performClick();
        AppHarness.runUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(dialog.isShowing() && !demo().get("isEmailVerified").getAsBoolean());
        ((TextView) dialog.findViewById(R.id.edtOtp)).setText(demo().get("emailOtp").getAsString());
        dialog.findViewById(R.id.txtVerify).performClick();
        AppHarness.runUntil(() -> demo().get("isEmailVerified").getAsBoolean() && !dialog.isShowing(), 10000);
    }

    @Test
    public void profileVerifyEmailNeedsEmailThenOpensOtpDialog() throws Exception {
        demo().addProperty("isEmailVerified", false);
        MainActivity main = login();
        View v = personalDetails(main);
        // With an empty email, verify opens no code dialog within 500 ms.
        type(v, R.id.edtEmail, "");
        v.findViewById(R.id.tv_verify_email).performClick();
        AppHarness.run(500);
        assertEquals(null, dialogWith(R.id.edtOtp));
        type(v, R.id.edtEmail, "demo@example.com");
        v.findViewById(R.id.tv_verify_email).performClick();
        // With an address typed, the same tap opens the code dialog.
        AppHarness.runUntil(() -> dialogWith(R.id.edtOtp) != null, 10000);
    }

    @Test
    public void settingsLanguageAndSecureLogin() throws Exception {
        MainActivity main = login();
        // opening the settings with secure login on tells nothing
        PrefsStore.setFingerTouch(main, true);
        // Clears earlier toasts, so the check below sees only what opening the settings shows.
        ShadowToast.reset();
        View v = settings(main).getView();
        assertTrue(!main.getString(R.string.finger_enable).equals(ShadowToast.getTextOfLatestToast()));
        v.findViewById(R.id.languageLayout).performClick();
        // Picking the Chinese entry in the language dialog must store "zh" and switch the
        // resources' first locale to zh at once.
        dialogWith(R.id.txtChinese).findViewById(R.id.txtChinese).performClick();
        assertEquals("zh", PrefsStore.getLanguage(main));
        assertEquals("zh", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        CompoundButton secure = v.findViewById(R.id.switchSecureLogin);
        // Reads the current state, so the two taps that follow must flip the stored flag and then
        // restore it.
        boolean was = secure.isChecked();
        secure.performClick();
        assertEquals(!was, PrefsStore.isFingerTouch(main));
        secure.performClick();
        assertEquals(was, PrefsStore.isFingerTouch(main));
    }

    @Test
    public void dashboardSavedSearchOpensResultsEditsOrIsGone() throws Exception {
        JsonObject saved = new JsonObject();
        saved.addProperty("userId", "1");
        saved.addProperty("name", "Rounds");
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add("SJ1002");
        ids.add("SJ1004");
        // The saved search lists two stone ids; its results must show exactly those two stones.
        saved.add("listOfStoneId", ids);
        server.store.insert("savedsearches", saved);
        MainActivity main = login();
        scrollDashboard(main);
        RecyclerView list = main.findViewById(R.id.recSaveSearch);
        AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        row(list, 0).findViewById(R.id.imgEdit).performClick();
        Fragment filter = await(main, app.search.DiamondFilterFragment.class);
        // Editing opens DiamondFilterFragment with historySearchId set to the saved search's id,
        // read from the inserted object, so insert must give it an id.
        assertEquals(saved.get("id").getAsString(), filter.getArguments().getString("historySearchId"));
        main.onBackPressed();
        await(main, DashboardFragment.class);
        scrollDashboard(main);
        RecyclerView again = main.findViewById(R.id.recSaveSearch);
        AppHarness.runUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0, 10000);
        // Removing the saved search behind the list's back makes the tap on its name fail. It
        // shows a not-found toast and stays on the dashboard.
        server.store.table("savedsearches").remove(saved);
        row(again, 0).findViewById(R.id.txtName).performClick();
        AppHarness.runUntil(() -> "Saved search not found".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(shown(main) instanceof DashboardFragment);
        // Inserting the same object again makes the next tap open CartFragment with its stones.
        server.store.insert("savedsearches", saved);
        row(again, 0).findViewById(R.id.txtName).performClick();
        RecyclerView stones = await(main, CartFragment.class).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> stones.getAdapter() != null && stones.getAdapter().getItemCount() > 0, 10000);
        // Lays the results out before searching them. The result must show SJ1002 and SJ1004 but
        // not SJ1001.
        row(stones, 0);
        assertTrue(shows(stones, "SJ1002") && shows(stones, "SJ1004") && !shows(stones, "SJ1001"));
    }

    /** Serves a picked photo as a gallery app does: its name, size and file. */
    public static class PhotoProvider extends android.content.ContentProvider {
        /**
         * Set by the method before the provider is used. query() and openFile() both read it.
         */
        static java.io.File file;
        /**
         * The size the cursor reports, not the file's length. This lets a small file be offered as
         * a large one.
         */
        static long size;

        /**
         * Returns true, so the provider counts as started; it needs no set-up.
         */
        @Override public boolean onCreate() { return true; }

        /**
         * Ignores every argument and returns one row with the file's name, the reported size and
         * its path, for any uri.
         */
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_display_name", "_size", "_data"});
            c.addRow(new Object[]{file.getName(), size, file.getPath()});
            return c;
        }

        /**
         * Opens the one file read-only, whatever uri or mode is asked for.
         */
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Reports every uri as a PNG image; insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Taps the photo field and returns, through the chooser it opens, a photo of that size. */
    private static void pickPhoto(MainActivity main, View v, long size) throws Exception {
        // Sets the size before the tap, so the app's query of the picked photo sees it.
        PhotoProvider.size = size;
        v.findViewById(R.id.edtPhotoId).performClick();
        org.robolectric.shadows.ShadowActivity activity = org.robolectric.Shadows.shadowOf(main);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        // When a permission was asked and is not yet held, it is granted. The result goes back
        // with an array of zeros, which all equal PERMISSION_GRANTED.
        if (asked != null && main.checkSelfPermission(asked.requestedPermissions[0]) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // The user allows the storage permission the app asks for.
            org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // The tap must start a chooser for a result. The reply sends back the provider's uri as if
        // a photo were picked.
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        activity.receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.nordalin.shivamjewels.test.photos/photo.png")));
    }

    @Test
    public void profilePhotoTooLargeRefusedThenSentWithTheUpdate() throws Exception {
        java.io.File png = java.io.File.createTempFile("photo", ".png");
        // Writes a 64 × 64 PNG to a temporary file, so the provider has a real image to serve.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        PhotoProvider.file = png;
        // Registers the provider under the authority that pickPhoto's uri uses.
        Robolectric.setupContentProvider(PhotoProvider.class, "com.nordalin.shivamjewels.test.photos");
        MainActivity main = login();
        View v = personalDetails(main);
        // Declares 25,000,000 bytes. The app must ask for READ_EXTERNAL_STORAGE and refuse the
        // photo with the err_file_size toast.
        pickPhoto(main, v, 25_000_000L);
        assertTrue(java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.READ_EXTERNAL_STORAGE));
        AppHarness.runUntil(() -> main.getString(R.string.err_file_size).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The second pick reports the file's true length. The photo field then shows the file's
        // name.
        pickPhoto(main, v, png.length());
        AppHarness.runUntil(() -> png.getName().equals(text(v, R.id.edtPhotoId)), 10000);
        type(v, R.id.edtwhatsapp, "9820012345");
        v.findViewById(R.id.txtUpdate).performClick();
        // The update must store a profile field on the user's row.
        AppHarness.runUntil(() -> demo().has("profile"), 10000);
    }

    @Test
    public void dashboardDrawerIconOpensTheDrawerWhoseChineseRelabelsIt() throws Exception {
        MainActivity main = login();
        ImageView drawerIcon = main.findViewById(R.id.imgDrawer);
        // The drawer icon must have an image before it is tapped.
        assertTrue(drawerIcon.getDrawable() != null);
        drawerIcon.performClick();
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // the drawer slides in as frames draw it
        AppHarness.runUntil(() -> { layout.computeScroll(); return layout.isDrawerOpen(Gravity.START); }, 10000);
        // Tapping the Chinese entry in the open drawer must relabel both the menu items and the
        // dashboard's texts at once.
        main.findViewById(R.id.txtChinese).performClick();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("首页", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
        assertEquals("欢迎", text(main.getWindow().getDecorView(), R.id.txtWelcome));
        assertEquals("保存的搜索", text(main.getWindow().getDecorView(), R.id.txtTitleSaveSearch));
    }

    @Test
    public void drawerHomeReturnsToDashboard() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.nav_profile);
        await(main, ProfileFragment.class);
        // The home item goes back from the profile to the dashboard.
        drawer(main, R.id.nav_home);
        await(main, DashboardFragment.class);
    }

    @Test
    public void dashboardTilesOpenTheirScreens() throws Exception {
        MainActivity main = login();
        // Each pair is a dashboard view id and the fragment class its tap must open.
        Object[][] tiles = {
                {R.id.layoutSearch, app.search.DiamondFilterFragment.class},
                {R.id.layoutRevisedPrice, app.search.BidFragment.class},
                {R.id.layoutRecommendedStone, app.search.StoneSearchFragment2.class},
                {R.id.txtSaveSearchViewAll, app.search.SavedSearchFragment.class},
                {R.id.llCart, CartFragment.class},
                {R.id.llWishlist, app.search.WishListFragment.class},
                {R.id.llOfferdisc, app.search.OfferDiscountFragment.class},
                {R.id.llAlvorio, app.search.AlvoRioFragment.class}};
        for (Object[] tile : tiles) {
            // Each round waits for the dashboard again, because the back press at the end of the
            // previous round has just returned to it.
            await(main, DashboardFragment.class).getView().findViewById((Integer) tile[0]).performClick();
            await(main, (Class<?>) tile[1]);
            // Lets the opened screen load for 1500 ms before going back, so that its replies
            // arrive while it is shown.
            AppHarness.run(1500);
            main.onBackPressed();
        }
        RecyclerView icons = await(main, DashboardFragment.class).getView().findViewById(R.id.recUserIcons);
        AppHarness.runUntil(() -> icons.getAdapter() != null && icons.getAdapter().getItemCount() > 0, 10000);
        // The first user-icon cell opens CartFragment, like the cart counter.
        row(icons, 0).findViewById(R.id.userLinearTapLayout).performClick();
        await(main, CartFragment.class);
        AppHarness.run(1500);
        main.onBackPressed();

        await(main, DashboardFragment.class).getView().findViewById(R.id.iv_past_search).performClick();
        // The past-search view opens PastSearchDialog, which is found among the fragments and
        // closed. The explore view then starts an ACTION_VIEW intent.
        page(main, app.action.PastSearchDialog.class).dismiss();
        main.findViewById(R.id.txtexploreDaw).performClick();
        assertEquals(Intent.ACTION_VIEW, AppHarness.awaitStarted(5000).getAction());
    }

    @Test
    public void dashboardSettingsWidgetDraggedAndAddedBackKeptInOrder() throws Exception {
        MainActivity main = login();
        settings(main).getView().findViewById(R.id.dashboardLayout).performClick();
        View v = await(main, DashboardFragment2.class).getView();
        RecyclerView list = v.findViewById(R.id.recDashboard);
        // Needs more than two widgets, because rows 0, 1 and 3 are used below.
        AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2, 10000);
        String first = text(row(list, 0), R.id.txtName), second = text(row(list, 1), R.id.txtName);
        // A drag of the second row above the first, as the list's touch helper reports it.
        new app.listener.ItemMoveCallback((app.listener.ItemMoveCallback.ItemMoveListener) list.getAdapter())
                .onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        assertEquals(second, text(row(list, 0), R.id.txtName));
        assertEquals(first, text(row(list, 1), R.id.txtName));

        // The widget removed from the dashboard can be added back from the other widgets.
        String removed = text(row(list, 3), R.id.txtName);
        row(list, 3).findViewById(R.id.imgRemove).performClick();
        RecyclerView others = v.findViewById(R.id.recOtherWidget);
        int addable = -1;
        // Keeps the last row of the other widgets whose add icon is visible. The removed widget
        // must be that row.
        for (int i = 0; i < others.getAdapter().getItemCount(); i++) {
            if (row(others, i).findViewById(R.id.imgAdd).getVisibility() == View.VISIBLE) addable = i;
        }
        assertEquals(removed, text(row(others, addable), R.id.txtName));
        row(others, addable).findViewById(R.id.imgAdd).performClick();

        // Leaves and reopens the dashboard settings. The dragged order, with B before A, and all
        // six widgets, including the one added back, must be kept.
        main.onBackPressed();
        await(main, SettingsFragment.class).getView().findViewById(R.id.dashboardLayout).performClick();
        RecyclerView again = await(main, DashboardFragment2.class).getView().findViewById(R.id.recDashboard);
        AppHarness.runUntil(() -> again.getAdapter() != null, 10000);
        assertEquals(second, text(row(again, 0), R.id.txtName));
        assertEquals(first, text(row(again, 1), R.id.txtName));
        assertEquals(6, again.getAdapter().getItemCount());
        assertTrue(shows(again, removed));
    }
}
