package com.nordalin.shivamjewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nordalin.shivamjewels.Activity.LoginActivity;
import com.nordalin.shivamjewels.Activity.MainActivity;

import app.search.DashboardFragment;
import stub.StubServer;

/** Issue 3: the main screen, reached by logging in on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    /** Logs in as demo through the login screen and starts the main screen the app opens. */
    private MainActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("demo");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = AppHarness.launch(AppHarness.awaitStarted(15000));
        AppHarness.run(500);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void loginOpensDashboardWithCounters() throws Exception {
        MainActivity main = login();
        assertTrue(shown(main) instanceof DashboardFragment);
        TextView cart = main.findViewById(R.id.tv_cartCount);
        String expected = String.valueOf(server.store.table("cart").size());
        AppHarness.runUntil(() -> expected.equals(cart.getText().toString()), 10000);
    }
}
