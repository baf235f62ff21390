package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.awaitStarted;
import static com.nordalin.shivamjewels.AppHarness.launch;
import static com.nordalin.shivamjewels.AppHarness.run;
import static com.nordalin.shivamjewels.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.LoginActivity;
import com.nordalin.shivamjewels.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.search.AlvoRioFragment;
import app.search.DealsFragment;
import app.search.NewArrivalsFragment;
import app.search.QualityCheckFragment;
import app.search.TwinStoneFragment;
import com.google.gson.JsonObject;
import stub.StubServer;

/** The stone detail and stone list jobs, from the login on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StonesTest {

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
        run(1500);
        return main;
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends Fragment> T open(MainActivity main, int tileId, Class<T> cls) throws Exception {
        current(main).getView().findViewById(tileId).performClick();
        runUntil(() -> cls.isInstance(current(main)) && current(main).getView() != null, 10000);
        return cls.cast(current(main));
    }

    private static int rows(View root, int recyclerId) {
        RecyclerView rv = root.findViewById(recyclerId);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void newArrivalsListTheServersNewStones() throws Exception {
        MainActivity main = logIn();
        NewArrivalsFragment na = open(main, R.id.layoutArrival, NewArrivalsFragment.class);
        runUntil(() -> rows(na.getView(), R.id.serachresultrecylcer) > 0, 15000);
        assertTrue(rows(na.getView(), R.id.serachresultrecylcer) > 0);
    }

    @Test
    public void twinStonesListThePairs() throws Exception {
        MainActivity main = logIn();
        TwinStoneFragment twin = open(main, R.id.layoutTwinStone, TwinStoneFragment.class);
        runUntil(() -> rows(twin.getView(), R.id.serachresultrecylcer) > 0, 15000);
        assertTrue(rows(twin.getView(), R.id.serachresultrecylcer) > 0);
    }

    @Test
    public void dealsListTheOpenDeals() throws Exception {
        MainActivity main = logIn();
        DealsFragment deals = open(main, R.id.layoutDeals, DealsFragment.class);
        runUntil(() -> rows(deals.getView(), R.id.recDeals) > 0, 15000);
        assertTrue(rows(deals.getView(), R.id.recDeals) > 0);
    }

    @Test
    public void shortHoldsListTheUsersActiveHolds() throws Exception {
        MainActivity main = logIn();
        MenuItem item = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_short_hold);
        main.onNavigationItemSelected(item);
        runUntil(() -> current(main) instanceof AlvoRioFragment && current(main).getView() != null, 10000);
        View root = current(main).getView();
        runUntil(() -> shows(root, "SJ1001"), 15000);
        assertFalse(shows(root, "SJ1003"));
    }

    @Test
    public void qualityCheckListsTheUsersRequests() throws Exception {
        MainActivity main = logIn();
        JsonObject row = new JsonObject();
        row.addProperty("userId", "1");
        row.addProperty("pktMasterId", "2");
        server.store.insert("qc_requests", row);
        main.openFragment(new QualityCheckFragment(), QualityCheckFragment.class.getName(), true);
        runUntil(() -> current(main) instanceof QualityCheckFragment && current(main).getView() != null, 10000);
        View root = current(main).getView();
        runUntil(() -> shows(root, "SJ1002"), 15000);
    }
}
