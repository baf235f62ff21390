/*
 * Runs the sign-in screen. onCreate first prepares preferences, locale, the FCM token and device
 * data, and may jump straight to the main screen or the device-credential screen when a stored
 * login flag is set. It then binds the views and refills any remembered credentials. A login tap
 * validates both fields, saves or clears the remembered credentials, encrypts the request body and
 * posts it. The decrypted reply either opens sign-up with migration data, or stores the token and
 * session and opens the main screen. A server version check runs only when a stored user id
 * exists, and the stored language is reapplied on every resume.
 */
package com.nordalin.shivamjewels.Activity;

import com.google.gson.Gson;

import app.session.SessionManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.session.PrefsStore;

import app.util.ToastUtils;
import app.util.UiUtils;
import app.util.JsonApi;
import app.util.LoadingIndicator;

import app.config.ApiUrls;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.nordalin.shivamjewels.Entity.LoginModel;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Locale;

import app.callback.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView languageImage;
    private TextInputLayout emailLayout, passwordLayout;
    private TextInputEditText emailInput,passwordInput;
    private Button loginButton;
    private TextView titleLinkText,forgotPassText,signUpText;
    /**
     * Session store created in initPreferences; a successful non-migration login writes the user
     * details and password into it through saveSession.
     */
    SessionManager userStore;
    /**
     * loginPrefs and prefsEditor are first bound in initPreferences and then rebound in initViews
     * to the remembered-credentials file, so the writes and clear() in attemptLogin reach only
     * that second file.
     */
    SharedPreferences loginPrefs;
    SharedPreferences.Editor prefsEditor;
    CheckBox rememberCheckBox;
    Boolean saveLoginEnabled;
    /**
     * Loading indicator created in initPreferences; only the status-200 path of loginUser
     * dismisses it.
     */
    private LoadingIndicator dialogHelper;
    /**
     * Filled from the decrypted login reply; a key that is missing or null there leaves the
     * earlier value, which is null on a first login.
     */
    String token,userId,firstName,lastName,email,userName;
    LoginModel loginModel;
    /**
     * Reply flags that stay false unless the login reply carries them; isMigration chooses between
     * the sign-up path and the main-screen path.
     */
    Boolean isMigration = false;
    Boolean isShow = false;
    Boolean isEmailVerified = false;
    private boolean flagS = false;
    private boolean flagT = false;
    /**
     * Fallback compared with the server's android version; fetchAppVersion replaces it with the
     * installed versionName when the package lookup succeeds.
     */
    String appVersion = "1.0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login3);
        // setupDevice must run before initViews because it creates the session store, the loading
        // indicator and the locale, and it sets the layout again after the locale is applied, so
        // initViews finds its views in that later layout.
        setupDevice();
        initViews();
    }

    /**
     * Runs startup in a fixed order: preferences and a possible redirect, locale, layout, the FCM
     * token request and the version check, then stores ANDROID_ID and the model name through
     * PrefsStore.
     */
    private void setupDevice() {

        initPreferences();
        applyLocale();
        setContentView(R.layout.activity_login3);

        // The token arrives asynchronously, so a login tapped before it completes sends whatever
        // PrefsStore held before.
        registerFcmToken();
        fetchAppVersion();

        String deviceModel;

        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        deviceModel = Build.MODEL;

        PrefsStore.setDeviceId(LoginActivity.this, deviceID);
        PrefsStore.setDeviceInfo(LoginActivity.this, deviceModel);
    }

    /**
     * Sends the stored user id, URL-encoded, to the version endpoint. Only a 200 reply whose data
     * has a non-null androidVersion different from appVersion shows the update dialog, and
     * isForceUpdateAndroid decides whether the update is forced.
     */
    private void checkAppVersion(String data) {

        JsonApi.getJson(this, ApiUrls.appVersionUrl + Uri.encode(data), new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(LoginActivity.this, error);
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    int status = jObj.getInt("status");
                    String message = jObj.getString("message");
                    if (status == 200) {
                        JSONObject versionData = jObj.getJSONObject("data");
                        if (versionData.has("androidVersion") && !versionData.isNull("androidVersion")) {

                            String androidVersion = versionData.getString("androidVersion");
                            // Plain string equality, so an installed "1.2" against a server
                            // "1.2.0" counts as different and shows the dialog.
                            if (!appVersion.equals(androidVersion)) {
                                DialogHelper.showUpdateDialog(LoginActivity.this, versionData.getBoolean("isForceUpdateAndroid"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, including a missing isForceUpdateAndroid, in
                    // which case no dialog appears.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Binds the views, fonts and click listeners, then restores remembered credentials before
     * attaching the validation watchers.
     */
    private void initViews() {
        languageImage = findViewById(R.id.imgLanguage);

        emailLayout = findViewById(R.id.txtInputEmail);
        passwordLayout = findViewById(R.id.txtInputPassword);
        emailInput = findViewById(R.id.edtEmail);
        passwordInput = findViewById(R.id.edtPassword);
        passwordLayout.setTypeface(UiUtils.loadDefaultFont(this));

        emailLayout.setTypeface(UiUtils.loadDefaultFont(this));
        emailInput.setTypeface(UiUtils.loadDefaultFont(this));
        passwordInput.setTypeface(UiUtils.loadDefaultFont(this));

        titleLinkText = findViewById(R.id.txtTitleLink);
        forgotPassText = findViewById(R.id.txtForgotPass);
        loginButton = findViewById(R.id.btnLogin);
        signUpText = findViewById(R.id.btnSignUp);
        rememberCheckBox = (CheckBox) findViewById(R.id.chkRemember);

        forgotPassText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        languageImage.setOnClickListener(this);

        // From here on the prefs fields point at the remembered-credentials file that attemptLogin
        // reads and writes.
        loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();

        String username = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // saveLogin is written true only by a login with Remember checked; an unchecked login
        // clears the file, so the false default applies next time.
        saveLoginEnabled = loginPrefs.getBoolean("saveLogin", false);
        if (saveLoginEnabled ) {

            emailInput.setText(loginPrefs.getString("username", ""));
            passwordInput.setText(loginPrefs.getString("password", ""));
            rememberCheckBox.setChecked(true);

        }

        // The watchers are attached after the refill above, so the restored text does not run
        // validation when the screen opens.
        emailInput.addTextChangedListener(new InputTextWatcher(emailInput));
        passwordInput.addTextChangedListener(new InputTextWatcher(passwordInput));

    }

    private void loginUser(JSONObject jsonObj) {

        JsonApi.postJson(this, String.format(ApiUrls.loginEncResUrl), jsonObj, true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                DialogHelper.showToast(LoginActivity.this, error);
                // The forgot-password link turns red only for the two messages naming 2 or 1
                // remaining attempts. matches compares the whole text as a regex, where "."
                // matches any character, so the exact server message matches itself.
                if(error.matches("Invalid Password.You have 2 attempts remaining before the account gets blocked.")
                        || error.matches("Invalid Password.You have 1 attempts remaining before the account gets blocked.")){
                    forgotPassText.setTextColor(getResources().getColor(R.color.red));
                }

            }

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response);

                    String message = jObj.getString("message");
                    int code = jObj.getInt("status");
                    // The response data arrives encrypted; data that does not decrypt counts as none
                    String decryptedData = jObj.has("data") && !jObj.isNull("data") ? UiUtils.decryptAes(jObj.getString("data")) : null;
                    // When the data is absent or does not decrypt, the server message is shown
                    // whatever the status.
                    if (decryptedData != null) {
                        loginModel = new Gson().fromJson(decryptedData, LoginModel.class);
                        JSONObject jsonObject = new JSONObject(decryptedData);
                        // Only status 200 logs in; any other status that carries data just shows
                        // the message.
                        if (code == 200) {
                            dialogHelper.dismiss();
                            // The logged-out flag is cleared before the branch below, so it is
                            // also cleared on the migration path.
                            PrefsStore.setLoggedOut(LoginActivity.this, false);
                            if (jsonObject.has("isMigration")) {
                                isMigration = jsonObject.getBoolean("isMigration");
                            }

                            if (jsonObject.has("isShow")) {
                                isShow = jsonObject.getBoolean("isShow");
                            }

                            if (jsonObject.has("isEmailVerified")) {
                                isEmailVerified = jsonObject.getBoolean("isEmailVerified");
                            }

                            if (jsonObject.has("token") && !jsonObject.isNull("token")) {
                                token = jsonObject.getString("token");
                            }
                            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                                userId = jsonObject.getString("id");
                            }
                            if (jsonObject.has("firstName") && !jsonObject.isNull("firstName")) {
                                firstName = jsonObject.getString("firstName");
                            }
                            if (jsonObject.has("lastName") && !jsonObject.isNull("lastName")) {
                                lastName = jsonObject.getString("lastName");
                            }
                            if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                                email = jsonObject.getString("email");
                            }
                            if (jsonObject.has("userName") && !jsonObject.isNull("userName")) {
                                userName = jsonObject.getString("userName");
                            }

                            // A migration account opens sign-up with the migration object as a
                            // JSON string and stays on this screen, without saving a token or
                            // session. An empty object does nothing, and a missing "migration" key
                            // throws into the catch below.
                            if(isMigration){
                                JSONObject migrationObj = jsonObject.getJSONObject("migration");
                                if(migrationObj!=null && migrationObj.length()>0) {
                                    Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                    intent.putExtra("MigrationObj", migrationObj.toString());
                                    startActivity(intent);
                                }
                            }else{

                                // Stores the flags and the token, then the session with the
                                // password read again from the field when the reply arrives.
                                PrefsStore.setShowEvent(LoginActivity.this, isShow);
                                PrefsStore.setVerify(LoginActivity.this, isEmailVerified);
                                PrefsStore.setToken(LoginActivity.this, token);
                                userStore.saveSession(userId, firstName, lastName, email, userName,
                                        passwordInput.getText().toString().trim());
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // Closes the login screen so it is not left beneath the main
                                // screen.
                                finish();
                            }

                        } else {
                            DialogHelper.showToast(LoginActivity.this, message);
                        }
                    } else {
                        DialogHelper.showToast(LoginActivity.this, message);
                    }

                } catch (JSONException e) {
                    // Parse errors show the exception text to the user as well as logging it.
                    e.printStackTrace();
                    DialogHelper.showToast(LoginActivity.this, e.getMessage());

                }

            }
        });

    }

    /**
     * An empty stored language is first set to en_US. Any value other than en_US selects Chinese,
     * so an unrecognised code also gives zh.
     */
    private void applyLocale() {
        Locale locale;
        String lang = PrefsStore.getLanguage(this);
        if (lang.equals("")) {
            PrefsStore.setLanguage(this, "en_US");
            lang = PrefsStore.getLanguage(this);
        }
        if (lang.equals("en_US"))
            locale = new Locale("en", "US");
        else
            locale = new Locale("zh");

        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        // Updates this activity's resources, so strings and layouts loaded afterwards use the
        // chosen locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Validation stops at the first empty field, checking email before password.
     */
    private void attemptLogin() {

        if (!validateEmail(emailInput, emailLayout, getString(R.string.err_msg_emai_user))) {
            return;
        }
        if (!validatePassword()) {
            return;
        }

        String username = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // When checked, saves the flag, the username and the password. When unchecked, clear()
        // empties the whole remembered-credentials file.
        if (rememberCheckBox.isChecked()) {
            prefsEditor.putBoolean("saveLogin", true);
            prefsEditor.putString("username", username);
            prefsEditor.putString("password", password);
        }
        else {
            prefsEditor.clear();
        }
        // commit writes synchronously, so the saved state is settled before the request goes out.
        prefsEditor.commit();


        JSONObject jsonObject = new JSONObject();
        // The outer object carries only otherData, which is the AES-encrypted JSON text of the
        // four inner fields.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObject.put("userNameOrEmail", username);
            jsonObject.put("password", password);
            jsonObject.put("fcmToken", PrefsStore.getFireBaseToken(this));
            jsonObject.put("isTracking", true);
            // The credentials are sent encrypted
            jsonObj.put("otherData", UiUtils.encryptAes(jsonObject.toString()));

        } catch (JSONException e) {
            // A JSONException here is only logged, and the request is still sent.
            e.printStackTrace();
        }

        if (DialogHelper.isNetworkAvailable(this)) {
            loginUser(jsonObj);
        } else {
            DialogHelper.showToast(LoginActivity.this,getString(R.string.connection_off));
        }

    }

    /**
     * Replaces appVersion with the installed versionName, then runs the server check only when
     * online and a non-empty idOfUser is stored; a user who has never signed in is not checked.
     */
    private void fetchAppVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (DialogHelper.isNetworkAvailable(LoginActivity.this)) {
            SessionManager userStore = new SessionManager(LoginActivity.this);
            HashMap<String,String> user = userStore.getUserDetails();
            String userId = user.get("idOfUser");
            if(userId!=null && !userId.equals(""))
                checkAppVersion(userId);

        }
    }

    private void registerFcmToken() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed token request is ignored and leaves the stored token as it was.
                if (!task.isSuccessful()) {
                    return;
                }
                String fcmToken = task.getResult().getToken();
                PrefsStore.setFireBaseToken(LoginActivity.this, fcmToken);

            }
        });

    }

    /**
     * Checks the raw text without trimming, so any character, a space included, counts as
     * non-empty.
     */
    private boolean validatePassword() {
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            UiUtils.setLayoutError(this, getString(R.string.err_msg_password), passwordLayout);
            focusView(passwordInput);
            return false;
        } else {
            // Disabling the error clears both the message and the space reserved for it.
            passwordLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only emptiness after trimming is checked, with no email format rule, so a plain user name
     * passes too.
     */
    private boolean validateEmail(TextInputEditText view, TextInputLayout layout, String msg) {
        if (TextUtils.isEmpty(view.getText().toString().trim())) {
            DialogHelper.showInputError(this, msg, layout);
            focusView(view);
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Moves focus to the field and, when focus was taken, keeps the soft keyboard hidden.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void initPreferences() {

        dialogHelper = new LoadingIndicator(this);
        userStore = new SessionManager(getApplicationContext());

        // Temporary binding; initViews rebinds both fields to the remembered-credentials file.
        loginPrefs = getSharedPreferences("ShivamJewelsPref", MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();
        prefsEditor.apply();

        // A stored IsLoggedIn flag in another preferences file skips login: the device-credential
        // screen opens when fingerprint unlock is on, otherwise the main screen. finish() only
        // marks this screen to close, so onCreate still binds its views.
        if (getSharedPreferences("AurumStorePref", MODE_PRIVATE).getBoolean("IsLoggedIn", false)) {
            if (PrefsStore.isFingerTouch(this)) {
                startActivity(new Intent(LoginActivity.this, SystemFingerPrintActivity.class));
            } else {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));

            }
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        // Sends the task to the home screen without calling super, so back never finishes the
        // login screen.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Reloads each visible string from resources so a language change shows without recreating
        // the screen.
        emailLayout.setHint(getString(R.string.email_or_user));
        passwordLayout.setHint(getString(R.string.password));
        loginButton.setText(getString(R.string.login));
        forgotPassText.setText(getString(R.string.forgot_password));
        titleLinkText.setText(getString(R.string.link_sign_up));
        signUpText.setText(getString(R.string.here));

        // Re-runs validation only for fields already showing an error, which regenerates the
        // message in the new language.
        if (emailLayout.getError() != null) {
            validateEmail(emailInput, emailLayout, getString(R.string.err_msg_emai_user));
        }
        if (passwordLayout.getError() != null) {
            validatePassword();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the stored language on each return, for example after the language dialog.
        applyLocale();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnLogin:
                attemptLogin();
                break;
            case R.id.txtForgotPass:
                // Forgot password requires a connection; sign-up opens without checking.
                if (DialogHelper.isNetworkAvailable(this)) {
                    Intent forgotPassIntent = new Intent(this, ForgotPasswordActivity.class);
                    startActivity(forgotPassIntent);
                } else {
                    DialogHelper.showToast(LoginActivity.this, getString(R.string.connection_off));
                }
                break;
            case R.id.btnSignUp:
                Intent signUpIntent = new Intent(this, SignUpActivity.class);
                startActivity(signUpIntent);
                break;
            case R.id.imgLanguage:
                DialogHelper.showLanguageDialog(this);
            default:
                break;

        }

    }

    /**
     * Re-validates the field it was built for after every edit, so an error appears as soon as the
     * field is emptied and clears on the next character.
     */
    private class InputTextWatcher implements TextWatcher {

        private View view;

        public InputTextWatcher(View view) {
            this.view = view;

        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Both fields share this class, so the watched view's id picks which validator runs.
            switch (view.getId()) {
                case R.id.edtEmail:
                    validateEmail(emailInput, emailLayout, getString(R.string.err_msg_emai_user));
                    break;
                case R.id.edtPassword:
                    validatePassword();
                    break;
                default:
                    break;
            }

        }
    }


}
