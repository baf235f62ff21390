/*
 * Brings up the stub server, points the app at it through system properties, starts the providers
 * and then walks through the app's screens one activity at a time. Each round builds the activity
 * named by the current intent, optionally types into and taps its views once, and prints its
 * visible text tree. It then takes the next intent the app asked to start. The server is stopped
 * in the finally block even when a screen throws.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import com.nordalin.shivamjewels.AppHarness;

import stub.StubServer;

/**
 * Starts the program as Android would, on the replacement server: the stub server first, then the
 * manifest's LAUNCHER activity, then each activity that the app starts. For each screen it prints the
 * visible texts and writes target/screens/NN-Activity.png. Not a test: run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * Optional input: -Dlaunch.fill=idName=text,idName=text -Dlaunch.click=idName is typed and tapped on
 * the first screen that has those views (e.g. the login form).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(0);
        // These properties are set before the providers start and before any activity is built, so
        // anything that reads them at startup sees the stub server's URLs.
        System.setProperty("app.apiBaseUrl", server.baseUrl());
        System.setProperty("app.imageBaseUrl", server.imageBaseUrl());
        try {
            AppHarness.startProviders();
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // found.get(0) throws if the manifest declares no LAUNCHER activity. setClassName
            // makes the intent explicit, so getComponent() below is not null.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            intent.setClassName(app, found.get(0).activityInfo.name);
            // When click is empty, the fill step never runs, even if launch.fill is given.
            String fill = System.getProperty("launch.fill", ""), click = System.getProperty("launch.click", "");
            // The loop ends when the app started no further activity, or after 12 screens, which
            // caps activities that keep starting each other.
            for (int n = 1; intent != null && n <= 12; n++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() takes the activity through create, start, resume and visible, so its
                // view tree exists before find() and print().
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                AppHarness.run(3000);
                if (!click.isEmpty() && find(activity, click) != null) {
                    // The split limit of 2 keeps '=' inside the text: "user=a=b" types "a=b" into
                    // user. A pair without '=', or one naming a missing or non-text view, is
                    // skipped. Text cannot contain commas.
                    for (String pair : fill.split(",")) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2 && find(activity, kv[0]) instanceof TextView) ((TextView) find(activity, kv[0])).setText(kv[1]);
                    }
                    // The screen is printed before the tap and again at 68 after it, both times
                    // with the same n and name.
                    print(activity, n);
                    find(activity, click).performClick();
                    // Clearing click makes the fill-and-tap step happen at most once per run.
                    click = "";
                    AppHarness.run(3000);
                }
                print(activity, n);
                // Only one queued intent is taken per round, and any others wait for later rounds.
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    private static View find(Activity a, String idName) {
        // getIdentifier gives 0 for an unknown name, which becomes null here. findViewById can
        // also return null when this layout lacks the id.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return id == 0 ? null : a.findViewById(id);
    }

    private static void print(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== screen " + n + ": " + activity.getClass().getSimpleName());
        walk(root, "  ");
        // A root that has not been laid out has zero size, so no picture is made.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // Screen 3 of MainActivity gives "03-MainActivity".
            File png = AppHarness.picture(root, String.format("%02d-%s", n, activity.getClass().getSimpleName()));
            System.out.println("   (picture: " + png + ")");
        }
    }

    private static void walk(View v, String indent) {
        // A view that is not visible hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            String hint = v instanceof EditText && t.getHint() != null ? t.getHint().toString() : "";
            if (!text.isEmpty() || !hint.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\"")
                        + (hint.isEmpty() ? "" : " hint=\"" + hint + "\""));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // The indent is passed on unchanged, so nested views print as a flat list.
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), indent);
        }
    }
}
