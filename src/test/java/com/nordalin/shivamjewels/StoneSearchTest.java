package com.nordalin.shivamjewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
import org.robolectric.fakes.RoboMenuItem;

import app.search.DiamondFilterFragment;
import app.search.SearchResultsFragment;
import stub.StubServer;

/** Stone search: the search form, results, featured stones, recent, saved and past searches. */
@RunWith(RobolectricTestRunner.class)
public class StoneSearchTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    /** Logs in as demo through the login screen and returns the main screen it starts. */
    private MainActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("demo");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = AppHarness.launch(AppHarness.awaitStarted(15000));
        AppHarness.run(500);
        return main;
    }

    private Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private DiamondFilterFragment openSearch(MainActivity main) throws Exception {
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_search));
        AppHarness.runUntil(() -> shown(main) instanceof DiamondFilterFragment && shown(main).getView() != null, 10000);
        AppHarness.run(1500);
        return (DiamondFilterFragment) shown(main);
    }

    @Test
    public void searchFormLoadsMastersAndShowsResults() throws Exception {
        MainActivity main = login();
        DiamondFilterFragment form = openSearch(main);
        form.getView().findViewById(R.id.linearSearch).performClick();
        AppHarness.runUntil(() -> shown(main) instanceof SearchResultsFragment && shown(main).getView() != null, 10000);
        RecyclerView list = shown(main).getView().findViewById(R.id.serachresultrecylcer);
        AppHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 10000);
        assertEquals(1, server.store.table("searchhistory").size());
        assertEquals("All stones", server.store.table("searchhistory").get(0).getAsJsonObject().get("stringData").getAsString());
    }
}
