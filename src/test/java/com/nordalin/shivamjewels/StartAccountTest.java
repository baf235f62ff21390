/*
 * Drives the splash, login, sign-up, forgotten-password, secure-login and push-message screens
 * under Robolectric against a stub server, and checks what they start, store and show. setUp
 * starts the server and the providers before each test, and tearDown stops the app after it. Tests
 * build activities and services with Robolectric and move app time forward with the harness's run
 * and runUntil. They read the intents the screens started through nextStarted or awaitStarted, and
 * startedClass turns each one into the class it names. Results are checked on screen, in the
 * session and preferences, or in the server's store tables.
 */
package com.nordalin.shivamjewels;

import static com.nordalin.shivamjewels.AppHarness.submitLogin;
import static com.nordalin.shivamjewels.AppHarness.awaitStarted;
import static com.nordalin.shivamjewels.AppHarness.launch;
import static com.nordalin.shivamjewels.AppHarness.nextStarted;
import static com.nordalin.shivamjewels.AppHarness.run;
import static com.nordalin.shivamjewels.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.nordalin.shivamjewels.Activity.ForgotPasswordActivity;
import com.nordalin.shivamjewels.Activity.InternetActivity;
import com.nordalin.shivamjewels.Activity.LoginActivity;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Activity.SignUpActivity;
import com.nordalin.shivamjewels.Activity.SplashActivity;
import com.nordalin.shivamjewels.Activity.SystemFingerPrintActivity;
import com.nordalin.shivamjewels.Utility.MyFirebaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.PrefsStore;
import app.util.CircleLoaderView;
import app.util.CircleLoaderView2;
import app.util.LineSpinnerView;
import com.nordalin.shivamjewels.ViewFile.CircleView;
import app.session.SessionManager;
import stub.StubServer;

/** The start and account jobs, from SplashActivity and LoginActivity on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    /**
     * Set in setUp from the harness. Tests read its store tables to see what the screens sent.
     */
    private StubServer server;
    /**
     * The Robolectric application, used here for system services, preferences and the session.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so each test can check the store after the screens act.
        server = AppHarness.startServer();
        AppHarness.startProviders();
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        AppHarness.stopApp();
    }

    /**
     * Loads the class named by the intent's component so a test can compare it with an activity
     * class. An intent with no component makes getComponent return null and this line throw, and a
     * name not on the classpath throws ClassNotFoundException.
     */
    private static Class<?> startedClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void splashLoadsItsContentThenOpensLogin() throws Exception {
        // setup drives create, start and resume. The splash then has to start LoginActivity within
        // the wait and finish itself, so it is not left under the login screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = awaitStarted(15000);
        assertEquals(LoginActivity.class, startedClass(next));
        assertTrue(splash.isFinishing());
    }

    /** Each kind of loader, laid out twice, redraws as often as one laid out once. */
    @Test
    public void aLoaderLaidOutTwiceRedrawsAsOftenAsOnce() throws Exception {
        // Each supplier builds a fresh view of one loader kind, and the whole check repeats for
        // all three kinds.
        for (java.util.function.Supplier<CircleView> kind : java.util.List.<java.util.function.Supplier<CircleView>>of(
                LineSpinnerView::new, CircleLoaderView::new, CircleLoaderView2::new)) {
            // One-element arrays let the lambdas count. once counts callbacks from the view set up
            // once, and twice counts those from the view set up twice.
            int[] once = {0}, twice = {0};
            CircleView single = kind.get(), relaid = kind.get();
            single.setCallback(() -> once[0]++);
            relaid.setCallback(() -> twice[0]++);
            // relaid appears twice in this array, so its size, objects and animation are set up a
            // second time. If that started a second animation, twice would grow faster than once.
            for (CircleView loader : new CircleView[]{single, relaid, relaid}) {
                loader.setSize(150, 150);
                loader.initializeObjects();
                loader.setUpAnimation();
            }
            // Counts made during setup are dropped, so only the redraws during the run are
            // compared.
            once[0] = twice[0] = 0;
            run(1500);
            // once must be above zero, so that the two counts cannot match only by both being
            // zero.
            assertTrue(once[0] > 0);
            // The loader's simple class name labels a failure with the kind that redrew more
            // often.
            assertEquals(single.getClass().getSimpleName(), once[0], twice[0]);
        }
    }

    /** A splash whose content has come, so that it waits its delay before it opens the login screen. */
    private static ActivityController<SplashActivity> splashWaitingItsDelay() throws Exception {
        // The progress bar going GONE is the sign that the content has arrived. The controller is
        // returned so the caller can drive the lifecycle during the delay.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        View loader = splash.get().findViewById(R.id.progressbar);
        runUntil(() -> loader.getVisibility() == View.GONE, 15000);
        return splash;
    }

    @Test
    public void aSplashLeftDuringItsDelayOpensLoginOnceWhenResumedAndNotAtAllWhenClosed() throws Exception {
        // the spinners' frames take app time only as the test runs it, not on their own past the delay
        ShadowChoreographer.setPaused(true);
        // First case: the splash is paused and resumed while it waits.
        ActivityController<SplashActivity> resumed = splashWaitingItsDelay();
        // pause then resume runs the resume path again, and that must not schedule a second
        // opening of login.
        resumed.pause().resume();
        View loader = resumed.get().findViewById(R.id.progressbar);
        runUntil(() -> loader.getVisibility() == View.GONE, 15000);
        // Gives the pending opening time to happen before the started intents are counted.
        run(2500);
        int logins = 0;
        // Drains nextStarted until it returns null and counts each LoginActivity start, so a
        // doubled opening would show as 2.
        for (Intent next; (next = nextStarted()) != null; ) {
            if (startedClass(next) == LoginActivity.class) logins++;
        }
        assertEquals(1, logins);

        // Second case: a fresh splash is left with back and destroyed during its delay, and must
        // then start nothing.
        ActivityController<SplashActivity> closed = splashWaitingItsDelay();
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        run(2500);
        assertNull(nextStarted());
    }

    @Test
    public void splashOfflineOpensTheNoInternetScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash must start InternetActivity during setup, before any
        // harness time runs.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(InternetActivity.class, startedClass(nextStarted()));
    }

    @Test
    public void loginSavesTheSessionAndOpensMain() throws Exception {
        // Success must start MainActivity, finish the login screen, store a non-empty token and
        // keep the demo user's id "1" in the session under uId.
        LoginActivity login = submitLogin("demo", "demo123");
        assertEquals(MainActivity.class, startedClass(awaitStarted(15000)));
        assertTrue(login.isFinishing());
        assertFalse(PrefsStore.getToken(app).isEmpty());
        assertEquals("1", new SessionManager(app).getUserDetails().get("uId"));
    }

    @Test
    public void aLoggedInUserGoesStraightToMainOnTheNextStart() throws Exception {
        // This time the login uses the e-mail. The LoginActivity built afterwards finds the stored
        // session and passes straight to MainActivity during its setup.
        submitLogin("demo@example.com", "demo123");
        awaitStarted(15000);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class, startedClass(nextStarted()));
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheAttemptsLeftAndMarksForgotPassword() throws Exception {
        // A wrong password starts no screen. The toast must show the attempts left, and the
        // forgot-password link must turn red.
        LoginActivity login = submitLogin("demo", "nope");
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("You have 2 attempts"));
        assertEquals(login.getResources().getColor(R.color.red),
                ((TextView) login.findViewById(R.id.txtForgotPass)).getCurrentTextColor());
        assertNull(nextStarted());
    }

    @Test
    public void emptyFieldsShowFieldErrorsAndSendNothing() throws Exception {
        // Empty fields must put an error on the e-mail layout and send no request, so nothing is
        // started even after the run.
        LoginActivity login = submitLogin("", "");
        run(500);
        assertNotNull(((TextInputLayout) login.findViewById(R.id.txtInputEmail)).getError());
        assertNull(nextStarted());
    }

    @Test
    public void forgotPasswordRecordsAResetRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link starts ForgotPasswordActivity, and launch builds that activity from the started
        // intent.
        login.findViewById(R.id.txtForgotPass).performClick();
        ForgotPasswordActivity forgot = launch(nextStarted());
        ((EditText) forgot.findViewById(R.id.edtEmail)).setText("demo@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        runUntil(forgot::isFinishing, 15000);
        // Exactly one reset row must reach the server once the screen finishes.
        assertEquals(1, server.store.table("password_resets").size());
    }

    @Test
    public void secureLoginWithoutAScreenLockOpensMain() throws Exception {
        // With no screen lock set, the secure login passes straight on to MainActivity during
        // setup.
        Robolectric.buildActivity(SystemFingerPrintActivity.class).setup();
        assertEquals(MainActivity.class, startedClass(nextStarted()));
    }

    @Test
    public void aPushMessageIsShownAndCountedAndANewTokenIsStored() {
        // The service is created directly, and each callback is called the way the messaging
        // library would call it.
        MyFirebaseService service = Robolectric.buildService(MyFirebaseService.class).create().get();
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "Price revised");
        data.putString("gcm.notification.body", "A stone in your wish list has a new price");
        // The message must post one notification and raise the stored notification count to 1.
        // onNewToken must then store the token it is given.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, PrefsStore.getNotificationPref(app));
        service.onNewToken("token-42");
        assertEquals("token-42", PrefsStore.getFireBaseToken(app));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        submitLogin("demo", "demo123");
        awaitStarted(15000);
        // logout must itself start LoginActivity and drop uId from the session.
        new SessionManager(app).logout();
        assertEquals(LoginActivity.class, startedClass(nextStarted()));
        assertNull(new SessionManager(app).getUserDetails().get("uId"));
        // With no session left, a LoginActivity built afterwards must stay open and start nothing.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(nextStarted());
        assertFalse(again.isFinishing());
    }

    /**
     * Sets the text of the EditText with that id. A view of another type there makes the cast
     * throw.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Opens sign-up from the login screen's button and fills the personal fields with matching
     * passwords. It then submits the first step, and the caller waits on the server's answer for
     * the given e-mail and user name.
     */
    private SignUpActivity fillPersonalStep(String email, String userName) throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnSignUp).performClick();
        SignUpActivity signUp = launch(awaitStarted(5000));
        type(signUp, R.id.edtFirstName, "Mira");
        type(signUp, R.id.edtLastName, "Shah");
        type(signUp, R.id.edtEmail, email);
        type(signUp, R.id.edtUserId, userName);
        type(signUp, R.id.edtPassword, "gems2024");
        type(signUp, R.id.edtConPassword, "gems2024");
        signUp.findViewById(R.id.btnSignUp).performClick();
        return signUp;
    }

    @Test
    public void signUpChecksTheNamesThenRegistersTheCompany() throws Exception {
        SignUpActivity signUp = fillPersonalStep("mira@example.com", "mira");
        // The company step shows only once the server has accepted the e-mail and the user name.
        runUntil(() -> signUp.findViewById(R.id.companyDetailLayout).getVisibility() == View.VISIBLE, 15000);
        type(signUp, R.id.edtCompanyName, "Shah Gems");
        type(signUp, R.id.edtState, "Gujarat");
        type(signUp, R.id.edtCity, "Surat");
        type(signUp, R.id.edtContact, "9876543210");
        ((Spinner) signUp.findViewById(R.id.spinnerForBusinessType)).setSelection(1);
        // Australia moves the mobile code to +61; the office code is Belgium's, sent under its own key
        ((Spinner) signUp.findViewById(R.id.spinnerForCountry)).setSelection(1);
        ((Spinner) signUp.findViewById(R.id.spinnerForofficeISD)).setSelection(2);
        // Gives the spinner selections run time before the final submit reads them.
        run(200);
        signUp.findViewById(R.id.btnSignUp).performClick();
        runUntil(signUp::isFinishing, 15000);
        // The stored user row is found by user name. The mobile code must follow the country
        // spinner, and the office code comes from its own spinner under teleCCode.
        JsonObject user = server.store.find("users", "userName", "mira");
        assertEquals("mira@example.com", user.get("email").getAsString());
        assertEquals("Shah Gems", user.get("companyName").getAsString());
        assertEquals("+61", user.get("mobileCCode").getAsString());
        assertEquals("9876543210", user.get("mobileNo").getAsString());
        assertEquals("+32", user.get("teleCCode").getAsString());
    }

    @Test
    public void signUpStopsAtTheFirstStepWhenTheEmailIsTaken() throws Exception {
        // The server already holds this e-mail, so the first step must set an error on the e-mail
        // layout and keep the company step hidden.
        SignUpActivity signUp = fillPersonalStep("demo@example.com", "newname");
        TextInputLayout emailLayout = signUp.findViewById(R.id.txtInputEmail);
        runUntil(() -> emailLayout.getError() != null, 15000);
        assertEquals(View.GONE, signUp.findViewById(R.id.companyDetailLayout).getVisibility());
    }

    @Test
    public void aPickedProfilePictureIsShownAndItsFileClosed() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 400 by 300 PNG made in memory is what the content resolver hands out for the picked
        // URI.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // openStreams goes up on each open and down on each close, so 0 at the end means every
        // stream that was opened was also closed.
        int[] openStreams = {0};
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            openStreams[0]++;
            // The anonymous subclass overrides close only to count the closing.
            return new java.io.ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    openStreams[0]--;
                }
            };
        });
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnSignUp).performClick();
        SignUpActivity signUp = launch(awaitStarted(5000));
        // The upload link starts a pick-for-result activity.
        signUp.findViewById(R.id.txtUplaod).performClick();
        // receiveResult answers that same intent with RESULT_OK and the picked URI, as a gallery
        // app would.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView profile = signUp.findViewById(R.id.imgProfile);
        // the 400 x 300 picture, read at half its size
        assertEquals(200, ((BitmapDrawable) profile.getDrawable()).getBitmap().getWidth());
        // Checked after the image is shown, so a stream left open while decoding fails the test.
        assertEquals(0, openStreams[0]);
    }

    @Test
    public void rememberMeFillsTheUserNameAfterLogout() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtEmail, "demo");
        type(login, R.id.edtPassword, "demo123");
        // Remember me is ticked before the login is sent.
        login.findViewById(R.id.chkRemember).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        awaitStarted(15000);
        new SessionManager(app).logout();
        // Drains the LoginActivity start that logout made, so it does not remain in the queue of
        // started intents.
        nextStarted();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next login screen must fill the user name it remembered.
        assertEquals("demo", ((EditText) again.findViewById(R.id.edtEmail)).getText().toString());
    }

    @Test
    public void aNewerAppVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        // The server's version is raised and a user id is stored before the activity is built, so
        // the login screen finds both during its setup.
        server.store.table("app_versions").get(0).getAsJsonObject().addProperty("androidVersion", "2.0");
        app.getSharedPreferences("AurumStorePref", Context.MODE_PRIVATE).edit().putString("idOfUser", "demo").commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The test passes once the newest dialog is showing.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
    }

    @Test
    public void theLanguageDialogStoresChinese() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.imgLanguage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking Chinese in the language dialog must store the zh code.
        dialog.findViewById(R.id.txtChinese).performClick();
        run(200);
        assertEquals("zh", PrefsStore.getLanguage(app));
        // The open login screen must relabel its button without being rebuilt.
        assertEquals("登录", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
    }
}
