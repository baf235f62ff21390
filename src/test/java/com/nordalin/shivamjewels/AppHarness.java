package com.nordalin.shivamjewels;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Test helpers: a fresh stub server per test, the app pointed at it, and the main looper run in real time. */
public final class AppHarness {

    private AppHarness() {
    }

    private static StubServer server;

    /**
     * The stub server, with its store as the data files have it. One server serves all tests: the
     * app's ApiUrls read the address once, when the class is first used.
     */
    public static StubServer startServer() throws Exception {
        // Each test starts as a fresh app process: no broadcast receivers left by an earlier test's screens.
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class
                .getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.nordalin.shivamjewels.Activity.MainActivity.backPressHandler = null;
        // no error box left "showing" by an earlier test's screen (it shows one at a time)
        java.lang.reflect.Field errorBox = com.nordalin.shivamjewels.Utility.DialogHelper.class.getDeclaredField("errorDialog");
        errorBox.setAccessible(true);
        errorBox.set(null, null);
        app.action.PlaceBidDialog.currentTerms = "";
        app.action.PlaceBidDialog.currentTermsDays = "";
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("app.apiBaseUrl", server.baseUrl());
            System.setProperty("app.imageBaseUrl", server.imageBaseUrl());
        } else {
            server.store.reset();
        }
        return server;
    }

    /** Puts an e-bid in the stub's schedule, running from 2026 to 2099: a revised-price bid or a plain one. */
    public static void runEBid(boolean revisedPrice) {
        com.google.gson.JsonObject running = new com.google.gson.JsonObject();
        running.addProperty("startTime", "2026-01-01 00:00:00.000");
        running.addProperty("endTime", "2099-01-01 00:00:00.000");
        running.addProperty("isRevisedPriceBid", revisedPrice);
        server.store.insert("ebid_schedule", running);
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts
     * (Robolectric creates them only when they are first queried). Firebase starts this way.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
        }
    }

    /** Runs the main looper (app time advancing in 20 ms steps) until the condition holds. */
    public static void runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for that much app time. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    /** The next activity that the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent awaitStarted(long ms) throws InterruptedException {
        Intent[] got = new Intent[1];
        runUntil(() -> (got[0] = nextStarted()) != null, ms);
        return got[0];
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Turns the screen, as the device does: the main screen is made again with its fragments; returns the new one. */
    public static com.nordalin.shivamjewels.Activity.MainActivity turned(com.nordalin.shivamjewels.Activity.MainActivity main) throws Exception {
        main.recreate();
        run(1000);
        for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            if (a instanceof com.nordalin.shivamjewels.Activity.MainActivity && a != main) return (com.nordalin.shivamjewels.Activity.MainActivity) a;
        }
        throw new AssertionError("no main screen after the turn");
    }

    /** Ends the test's app as its process would end: its requests still under way are dropped, none answered later. */
    public static void stopApp() {
        com.nordalin.shivamjewels.Config.AppController app = com.nordalin.shivamjewels.Config.AppController.getInstance();
        if (app != null) {
            app.getRequestQueue().cancelAll(request -> true);
            app.getRequestQueue().stop();
        }
    }

    /**
     * Taps the button until the action dialog it opens lists its items: they come with a reply of
     * their own, and a dialog opened before it lists none.
     */
    public static void openWhenListed(android.view.View button) throws InterruptedException {
        runUntil(() -> {
            button.performClick();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.ListView items = dialog.findViewById(R.id.sky_action_dialog_list_content);
            if (items.getAdapter() != null && items.getAdapter().getCount() > 0) return true;
            dialog.dismiss();
            return false;
        }, 15000);
    }

    /**
     * Fails unless each view stands whole on the screen with a real size and shows its picture, or its
     * word (a field: its hint).
     */
    public static void assertControlsShow(android.view.View screen, int... ids) {
        android.graphics.Rect seen = new android.graphics.Rect();
        for (int id : ids) {
            android.view.View v = screen.findViewById(id);
            boolean drawn = v instanceof android.widget.ImageView ? ((android.widget.ImageView) v).getDrawable() != null
                    : !(v instanceof android.widget.TextView) || ((android.widget.TextView) v).getText().length() > 0
                    || ((android.widget.TextView) v).getHint() != null;
            org.junit.Assert.assertTrue(v.getResources().getResourceEntryName(id), drawn && v.isShown() && v.getGlobalVisibleRect(seen)
                    && v.getWidth() > 0 && v.getHeight() > 0 && seen.width() == v.getWidth() && seen.height() == v.getHeight());
        }
    }

    /** Fails unless the lower view starts where the upper one ends on the screen, or below it. */
    public static void assertBelow(android.view.View upper, android.view.View lower) {
        int[] up = new int[2], low = new int[2];
        upper.getLocationOnScreen(up);
        lower.getLocationOnScreen(low);
        org.junit.Assert.assertTrue(low[1] >= up[1] + upper.getHeight());
    }

    /** Fills the login screen with that user and password and taps log in, as the user does. */
    public static com.nordalin.shivamjewels.Activity.LoginActivity submitLogin(String user, String password) {
        com.nordalin.shivamjewels.Activity.LoginActivity login =
                Robolectric.buildActivity(com.nordalin.shivamjewels.Activity.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edtEmail)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in through the login screen and returns the main screen it starts, once that shows its first screen. */
    public static com.nordalin.shivamjewels.Activity.MainActivity login(String user, String password) throws Exception {
        submitLogin(user, password);
        com.nordalin.shivamjewels.Activity.MainActivity main = launch(awaitStarted(15000));
        runUntil(() -> shown(main) != null && shown(main).getView() != null, 10000);
        run(500);
        return main;
    }

    /** Logs in as the demo user. */
    public static com.nordalin.shivamjewels.Activity.MainActivity login() throws Exception {
        return login("demo", "demo123");
    }

    /**
     * Draws the window that holds the view (a screen or a dialog) to target/screens/NAME.png, for a person
     * to look at; the drawing shows only under {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)}.
     */
    public static java.io.File picture(android.view.View view, String name) throws java.io.IOException {
        android.view.View root = view.getRootView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File png = new java.io.File("target/screens", name + ".png");
        png.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The fragment that the main screen's content frame shows. */
    public static androidx.fragment.app.Fragment shown(com.nordalin.shivamjewels.Activity.MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
