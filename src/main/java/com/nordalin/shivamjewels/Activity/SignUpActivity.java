/*
 * Runs a two-step registration form and posts the collected values as JSON to the registration
 * endpoint. The first step is personal: names, email, username and password. The second is
 * company: company, location, business type, country, dial codes and phones. On the personal step
 * the main button validates locally, then asks the server whether the email and then the username
 * exist; only when both are free does handleNextStep swap to the company step, where the same
 * button validates and calls submitForm. An intent carrying a migration object prefills the form,
 * locks the username, and makes the availability checks and the post carry the existing user id.
 * Spinner choices land in shared string fields through onItemSelected, which submitForm later
 * reads.
 */
package com.nordalin.shivamjewels.Activity;

import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.UiUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.CountriesWithCode;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.SearchableSpinner;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;

/**
 * Acts as the listener for every spinner, through onItemSelected switched on the spinner id, and
 * for every clickable view, through onClick switched on the view id. Adding a spinner or button
 * therefore means adding a case to the matching switch.
 */
public class SignUpActivity extends AppCompatActivity implements  AdapterView.OnItemSelectedListener, View.OnClickListener{
    // Variable Declaration
    private ImageView stepTwoImage, profileImage, languageImage, stepOneImage;
    private TextView loginText, titleText, personalDetailsText, companyDetailsText, logInLinkText, uploadText;
    private EditText prefixField;
    private Button signUpButton;
    private Spinner prefixSpinner, businessTypeSpinner;
    /**
     * Kept as fields so the dial-code adapters outlive their setup methods. mobileDialAdapter
     * wraps mobileDialCountries and officeDialAdapter wraps officeDialCountries, so a spinner
     * position is an index into that list.
     */
    ArrayAdapter mobileDialAdapter, officeDialAdapter;
    TextInputLayout firstNameLayout, lastNameLayout, emailLayout, passwordLayout, confirmPasswordLayout, contactLayout, telCodeLayout, telAreaCodeLayout, telephoneLayout, userIdLayout
    , companyNameLayout, addressLayout, businessTypeLayout, countryLayout, stateLayout, cityLayout, pincodeLayout, mobCodeLayout;
    TextInputEditText officeCodeField, firstNameField, lastNameField, emailField, passwordField, confirmPasswordField, contactField, telCodeField, telAreaCodeField,telephoneField
    , userIdField, companyNameField, addressField, businessTypeField, countryField, stateField, cityField, pincodeField, mobCodeField;
    private LinearLayout personalDetailLayout, companyDetailLayout, personalTab, companyTab, loginLinkLayout;
    private RadioButton maleButton, femaleButton;
    private RadioGroup genderGroup;

    /**
     * True while the personal step is on screen. onClick and onConfigurationChanged read it to
     * decide what the main button does and says. Only handleNextStep (to false) and the personal
     * tab (to true) change it.
     */
    private boolean isPersonalStep = true;
    /**
     * Written by isEnabled in both the prefix adapter and the business-type adapter: true when
     * position 0, the hint row, was the last position asked about. Their getView reads it to grey
     * the collapsed text. The two adapters share this one flag.
     */
    private boolean prefixSelected = true;
    /**
     * Read by validateEmail and validateUserId: while one of these is true, a well-formed value
     * still fails with the matching already-exists message.
     */
    private boolean emailTaken = false, userIdTaken = false;

    /**
     * Each spinner list keeps a placeholder at index 0 (hint text or an empty entry), and JSON
     * entry i lands at index i+1. A spinner position is therefore the same number as a list index.
     */
    private List<String> businessTypes = new ArrayList<>();
    private List<String> countryNames = new ArrayList<>();
    private List<CountriesWithCode> mobileDialCountries = new ArrayList<>(), officeDialCountries = new ArrayList<>();

    private SearchableSpinner countrySpinner, mobileDialSpinner, officeDialSpinner;
    Handler handler ;
    ProgressBar emailProgressBar, userProgressBar;
    private SessionManager sessionManager;

    /**
     * Taken from the "tempUser" extra. When non-null, the login link is hidden, and leaving
     * through the login link or after a successful registration logs the session out and calls
     * finishAffinity.
     */
    String tempUserId;
    /**
     * Set from the migration object's "id". When non-null it switches both availability checks to
     * the migration URL, passed as the second format argument, and wraps the registration post
     * with a "userId" key.
     */
    String existingUserId;
    /**
     * Base64 string built in onActivityResult from the picked profile image.
     */
    String encodedImage;

    /**
     * Values read from the migration object in fillFormFromMigration, which the spinner setup
     * methods match to preselect a row. They must be set before loadCountries runs, or no
     * preselection happens.
     */
    String savedCountry;
    String savedBusinessType;
    String savedMobileDialCode;
    String savedDialCode;

    /**
     * Empty unless the intent carries a "MigrationObj" string that parses. Throughout the class,
     * length() > 0 is the test for updating an existing account rather than a new sign-up.
     */
    private JSONObject migrationData = new JSONObject();

    private Bitmap profileBitmap;
    ProgressDialog progressDialog;

    /**
     * An empty string means nothing chosen. onItemSelected writes these, and handleNextStep
     * rejects an empty business type or country. selectedPrefix is sent as-is, empty included.
     */
    String selectedPrefix = "", selectedCountry = "", selectedBusinessType = "";
    /**
     * Set from the migration object or from the prefix spinner. It can stay null; JSONObject.put
     * with a null value drops the key, so submitForm then sends no "gender".
     */
    String gender;
    /**
     * Dial codes from the two dial spinners, with "" for the placeholder row. submitForm only
     * sends the non-empty ones.
     */
    String officeDialCode = "", mobileDialCode = "";

    String pendingTelCode = "", pendingTelAreaCode = "";

    /**
     * Serves both steps. On the personal step it is reached only after both server availability
     * checks pass, and it needs network only to swap layouts, step icons and the button label. On
     * the company step it checks fields in a fixed order and stops at the first failure, so only
     * one error is focused at a time; when all pass it calls submitForm.
     */
    private void handleNextStep() {
        if (isPersonalStep) {
            // Without network the user stays on the personal step with a long toast and no flag
            // changes. Pressing again repeats the whole validation and server-check chain.
            if (DialogHelper.isNetworkAvailable(this)) {
                personalDetailLayout.setVisibility(View.GONE);
                companyDetailLayout.setVisibility(View.VISIBLE);
                isPersonalStep = false;
                // The button label becomes Update when a migration object is present, otherwise
                // Sign Up.
                signUpButton.setText(migrationData.length() > 0 ? getResources().getString(R.string.btn_update) : getResources().getString(R.string.sign_up));
                stepOneImage.setImageResource(R.drawable.ic_unselect_level_1);
                stepTwoImage.setImageResource(R.drawable.ic_level_2);
            } else {
                Toast.makeText(SignUpActivity.this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else {
            // Each required field passes minLength 0, so the only failure is text that is blank
            // after trimming. For example, a company name of three spaces fails with the company
            // message.
            if (!validateRequiredField(companyNameField, companyNameLayout, getString(R.string.err_msg_company), 0)) {
                return;
            } else if (!validateRequiredField(stateField, stateLayout, getString(R.string.err_msg_state), 0)) {
                return;
            } else if (!validateRequiredField(cityField, cityLayout, getString(R.string.err_msg_city), 0)) {
                return;
            } else if (!validateRequiredField(contactField, contactLayout, getString(R.string.err_msg_mobile_req), 0)) {
                return;
            } else if (selectedBusinessType.equals("")) {
                businessTypeField.setError(getResources().getString(R.string.selectBusinessType));
                businessTypeField.requestFocus();
                return;
            } else {
                businessTypeField.clearFocus();
                businessTypeField.setError(null);
            }
            // Country is checked last, after the business-type error is cleared. An empty
            // selectedCountry means the placeholder row at position 0 is selected.
            if (!selectedCountry.equals("")) {
                countryField.clearFocus();
                countryField.setError(null);
                submitForm();
            } else {
                countryField.setError(getResources().getString(R.string.selectCountry));
                countryField.requestFocus();
            }
        }
    }

    /**
     * Passes only when the confirmation is non-empty and equal, untrimmed, to the password. For
     * example, password "abc123" with confirmation "abc123 " fails because the trailing space
     * counts. On failure the layout shows the error and the field takes focus.
     */
    private boolean validateConfirmPassword() {
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (!confirmPassword.isEmpty() && confirmPassword.equals(password)) {
            // Disabling the error both hides the message and collapses the space the layout
            // reserved for it.
            confirmPasswordLayout.setErrorEnabled(false);
            return true;
        }
        UiUtils.setLayoutError(this, getString(R.string.err_msg_confirm_password), confirmPasswordLayout);
        focusView(confirmPasswordField);
        return false;
    }

    /**
     * Order matters here. The intent extras must be read before the tempUserId test and
     * fillFormFromMigration. fillFormFromMigration must run after bindViews, since it writes into
     * views and the prefix spinner. It must also run before loadCountries, because the country and
     * dial spinners preselect from the saved values it fills.
     */
    private void setUpScreen() {
        readIntentExtras();
        bindViews();
        sessionManager = new SessionManager(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        handler = new Handler();

        // A temporary user reaches this screen already signed in, so the link back to login is
        // hidden; the login button still logs the session out if reached.
        if (tempUserId != null) {
            loginLinkLayout.setVisibility(View.GONE);
        }
        fillFormFromMigration();
        loadCountries();
        loadBusinessTypes();
        // The pincode row is hidden, yet submitForm still sends pincodeField's text, which may be
        // prefilled from the migration object.
        pincodeLayout.setVisibility(View.GONE);
    }

    private boolean validateEmail() {
        String email = emailField.getText().toString().trim();
        String errorMessage = "";

        if (email.isEmpty()) {
            errorMessage = getString(R.string.err_msg_email);
        } else if (isValidEmail(email)) {
            if (!emailTaken) {
                emailLayout.setErrorEnabled(false);
                return true;
            } else {
                errorMessage = getResources().getString(R.string.err_msg_email_exists);
            }
        } else {
            errorMessage = getString(R.string.err_msg_valid_email);
        }
        UiUtils.setLayoutError(this, errorMessage, emailLayout);
        focusView(emailField);
        return false;
    }

    /**
     * Emptiness is judged on trimmed text but length on the raw field. With minLength 0 every
     * non-blank value passes. With, say, minLength 3, "ab" would fail with a message built from
     * two resources around the number 3. On failure it shows the message on the layout, focuses
     * the field and returns false, so callers can stop at the first bad field.
     */
    private boolean validateRequiredField(TextInputEditText field, TextInputLayout layout, String errorMessage, int minLength) {
        String value = field.getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            if (field.length() >= minLength) {
                layout.setErrorEnabled(false);
                return true;
            }
            // The caller's message is replaced only for the too-short case; a blank field keeps
            // the message passed in.
            errorMessage = getResources().getString(R.string.err_msg_enter_lenght) + " " + minLength + " " + getResources().getString(R.string.err_msg_char);
        }
        UiUtils.setLayoutError(this, errorMessage, layout);
        focusView(field);
        return false;
    }

    /**
     * Empty counts as valid because the number is optional; only a partly typed number fails. With
     * minLength 10, 7 digits fail with a message built as the length text, 10, and the digits
     * text. Both 0 digits and 10 or more digits pass and clear the error.
     */
    private boolean validatePhoneLength(TextInputEditText field, TextInputLayout layout, int minLength) {
        if (field.length() > 0 && field.length() < minLength) {
            String errorMessage = getResources().getString(R.string.err_msg_enter_lenght) + " " + minLength + " " + getResources().getString(R.string.digits);
            UiUtils.setLayoutError(this, errorMessage, layout);
            focusView(field);
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The password is not trimmed here, so spaces count toward the 6 to 32 length. Empty and
     * pattern failures map to two different messages.
     */
    private boolean validatePassword() {
        String password = passwordField.getText().toString();
        String errorMessage = "";

        if (password.isEmpty()) {
            errorMessage = getString(R.string.err_msg_password);
        } else if (isValidPassword(password)) {
            passwordLayout.setErrorEnabled(false);
            return true;
        } else {
            errorMessage = getString(R.string.err_msg_password_pattern);
        }
        UiUtils.setLayoutError(this, errorMessage, passwordLayout);
        focusView(passwordField);
        return false;
    }

    /**
     * Checks in order: blank, too short, already taken. Every caller in this class passes
     * minLength 0, so any non-blank value goes straight to the userIdTaken test. The blank case
     * keeps the caller's message; the other two replace it.
     */
    private boolean validateUserId(TextInputEditText field, TextInputLayout layout, String errorMessage, int minLength) {
        String value = field.getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            if (field.length() < minLength) {
                errorMessage = getResources().getString(R.string.err_msg_enter_lenght) + " " + minLength + " " + getResources().getString(R.string.err_msg_char);
            } else if (!userIdTaken) {
                layout.setErrorEnabled(false);
                return true;
            }
            else {
                errorMessage = getResources().getString(R.string.err_msg_userId_exists);
            }
        }
        UiUtils.setLayoutError(this, errorMessage, layout);
        focusView(field);
        return false;
    }

    /**
     * Looks up every view and wires the listeners. It must run before anything touches the fields,
     * and it ends by building the prefix spinner, so fillFormFromMigration can then select a
     * prefix row.
     */
    private void bindViews() {
        loginLinkLayout = findViewById(R.id.loginLinkLayout);
        titleText = findViewById(R.id.txtTitle);
        personalDetailsText = findViewById(R.id.txtPersonalDetails);
        companyDetailsText = findViewById(R.id.txtCompanyDetails);
        logInLinkText = findViewById(R.id.txtLogInLink);
        languageImage = findViewById(R.id.imgLanguage);
        personalDetailLayout = findViewById(R.id.personalDetailLayout);
        companyDetailLayout = findViewById(R.id.companyDetailLayout);
        personalTab = findViewById(R.id.tabPersonal);
        companyTab = findViewById(R.id.tabCompany);
        stepOneImage = findViewById(R.id.imgFirst);
        stepTwoImage = findViewById(R.id.imgSecond);
        personalTab.setOnClickListener(this);
        companyTab.setOnClickListener(this);
        uploadText = findViewById(R.id.txtUplaod);
        uploadText.setOnClickListener(this);
        profileImage = findViewById(R.id.imgProfile);
        prefixField = findViewById(R.id.edtPrefix);

        //TextInputLayout
        userIdLayout = findViewById(R.id.txtInputUserId);
        passwordLayout = findViewById(R.id.txtInputPassword);
        confirmPasswordLayout = findViewById(R.id.txtInputConPassword);
        firstNameLayout = findViewById(R.id.txtInputFirstName);
        lastNameLayout = findViewById(R.id.txtInputLastName);
        companyNameLayout = findViewById(R.id.txtInputCompanyName);
        emailLayout = findViewById(R.id.txtInputEmail);
        addressLayout = findViewById(R.id.txtInputAdd);
        businessTypeLayout = findViewById(R.id.txtInputBusinessType);
        countryLayout = findViewById(R.id.txtInputCountry);
        stateLayout = findViewById(R.id.txtInputState);
        cityLayout = findViewById(R.id.txtInputCity);
        pincodeLayout = findViewById(R.id.txtInputPincode);
        mobCodeLayout = findViewById(R.id.txtInputMobCode);
        contactLayout = findViewById(R.id.txtInputContact);
        telCodeLayout = findViewById(R.id.txtInputTelCCode);
        telAreaCodeLayout = findViewById(R.id.txtInputTelACode);
        telephoneLayout = findViewById(R.id.txtInputTelephone);

        //TextInputEditText
        userIdField = findViewById(R.id.edtUserId);
        passwordField = findViewById(R.id.edtPassword);
        confirmPasswordField = findViewById(R.id.edtConPassword);
        officeCodeField = findViewById(R.id.edtofficeCode);
        firstNameField = findViewById(R.id.edtFirstName);
        lastNameField = findViewById(R.id.edtLastName);
        companyNameField = findViewById(R.id.edtCompanyName);
        emailField = findViewById(R.id.edtEmail);
        addressField = findViewById(R.id.edtAdd);
        businessTypeField = findViewById(R.id.edtBusinessType);
        countryField = findViewById(R.id.edtCountry);
        stateField = findViewById(R.id.edtState);
        cityField = findViewById(R.id.edtCity);
        pincodeField = findViewById(R.id.edtPincode);
        mobCodeField = findViewById(R.id.edtMobCode);
        contactField = findViewById(R.id.edtContact);
        telCodeField = findViewById(R.id.edtTelCCode);
        telAreaCodeField = findViewById(R.id.edtTelACode);
        telephoneField = findViewById(R.id.edtTelephone);

        emailProgressBar = findViewById(R.id.emailProgress);
        userProgressBar = findViewById(R.id.userProgress);

        userIdLayout.setTypeface(UiUtils.loadDefaultFont(this));
        passwordLayout.setTypeface(UiUtils.loadDefaultFont(this));
        confirmPasswordLayout.setTypeface(UiUtils.loadDefaultFont(this));
        firstNameLayout.setTypeface(UiUtils.loadDefaultFont(this));
        lastNameLayout.setTypeface(UiUtils.loadDefaultFont(this));
        companyNameLayout.setTypeface(UiUtils.loadDefaultFont(this));
        emailLayout.setTypeface(UiUtils.loadDefaultFont(this));
        addressLayout.setTypeface(UiUtils.loadDefaultFont(this));
        businessTypeLayout.setTypeface(UiUtils.loadDefaultFont(this));
        countryLayout.setTypeface(UiUtils.loadDefaultFont(this));
        stateLayout.setTypeface(UiUtils.loadDefaultFont(this));
        cityLayout.setTypeface(UiUtils.loadDefaultFont(this));
        pincodeLayout.setTypeface(UiUtils.loadDefaultFont(this));
        mobCodeLayout.setTypeface(UiUtils.loadDefaultFont(this));
        contactLayout.setTypeface(UiUtils.loadDefaultFont(this));
        telCodeLayout.setTypeface(UiUtils.loadDefaultFont(this));
        telAreaCodeLayout.setTypeface(UiUtils.loadDefaultFont(this));
        telephoneLayout.setTypeface(UiUtils.loadDefaultFont(this));

        userIdField.setTypeface(UiUtils.loadDefaultFont(this));
        passwordField.setTypeface(UiUtils.loadDefaultFont(this));
        confirmPasswordField.setTypeface(UiUtils.loadDefaultFont(this));
        firstNameField.setTypeface(UiUtils.loadDefaultFont(this));
        lastNameField.setTypeface(UiUtils.loadDefaultFont(this));
        companyNameField.setTypeface(UiUtils.loadDefaultFont(this));
        emailField.setTypeface(UiUtils.loadDefaultFont(this));
        addressField.setTypeface(UiUtils.loadDefaultFont(this));
        businessTypeField.setTypeface(UiUtils.loadDefaultFont(this));
        countryField.setTypeface(UiUtils.loadDefaultFont(this));
        stateField.setTypeface(UiUtils.loadDefaultFont(this));
        cityField.setTypeface(UiUtils.loadDefaultFont(this));
        pincodeField.setTypeface(UiUtils.loadDefaultFont(this));
        mobCodeField.setTypeface(UiUtils.loadDefaultFont(this));
        officeCodeField.setTypeface(UiUtils.loadDefaultFont(this));
        contactField.setTypeface(UiUtils.loadDefaultFont(this));
        telCodeField.setTypeface(UiUtils.loadDefaultFont(this));
        telAreaCodeField.setTypeface(UiUtils.loadDefaultFont(this));
        telephoneField.setTypeface(UiUtils.loadDefaultFont(this));

        // Each watcher is given its own field so afterTextChanged can switch on that view's id.
        // Only the fields registered here validate while the user types.
        userIdField.addTextChangedListener(new FieldWatcher(userIdField));
        passwordField.addTextChangedListener(new FieldWatcher(passwordField));
        confirmPasswordField.addTextChangedListener(new FieldWatcher(confirmPasswordField));
        firstNameField.addTextChangedListener(new FieldWatcher(firstNameField));
        lastNameField.addTextChangedListener(new FieldWatcher(lastNameField));
        companyNameField.addTextChangedListener(new FieldWatcher(companyNameField));
        emailField.addTextChangedListener(new FieldWatcher(emailField));
        stateField.addTextChangedListener(new FieldWatcher(stateField));
        cityField.addTextChangedListener(new FieldWatcher(cityField));
        contactField.addTextChangedListener(new FieldWatcher(contactField));

        prefixSpinner = findViewById(R.id.selectPrefix);
        // Loaded once here for the two gender radio buttons; the adapters load the same asset
        // again for every drop-down row they draw.
        Typeface btnTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-VariableFont_wght.ttf");

        genderGroup = findViewById(R.id.radGender);
        maleButton = findViewById(R.id.rdMale);
        femaleButton = findViewById(R.id.rdFemale);
        maleButton.setTypeface(btnTypeface);
        femaleButton.setTypeface(btnTypeface);

        countrySpinner = findViewById(R.id.spinnerForCountry);
        mobileDialSpinner = findViewById(R.id.spinnerForMobISD);
        officeDialSpinner = findViewById(R.id.spinnerForofficeISD);
        businessTypeSpinner = findViewById(R.id.spinnerForBusinessType);

        setupPrefixSpinner();
        loginText = findViewById(R.id.btnLogin);
        loginText.setOnClickListener(this);
        signUpButton = findViewById(R.id.btnSignUp);
        signUpButton.setOnClickListener(this);
        languageImage.setOnClickListener(this);

        // The country field's own background drawable is tinted in place and then becomes the
        // background of the prefix, country and business-type fields. Because it is one Drawable
        // object, any later change to it shows on all three.
        Drawable drawable = countryField.getBackground();
        drawable.setColorFilter(getResources().getColor(R.color.black_trans), PorterDuff.Mode.SRC_ATOP);
        prefixField.setBackground(drawable);

        countryField.setBackground(drawable);
        businessTypeField.setBackground(drawable);
    }

    private void openLanguageChooser() {
        DialogHelper.showLanguageDialog(SignUpActivity.this);
    }

    /**
     * First link of the server chain started by the main button or the company tab: it asks
     * whether the typed email exists. When "data" is false it goes on to checkUserIdAvailable.
     * Status 200 with data true shows the exists error and stops; any other status, or a body that
     * does not parse, shows the server-down toast. With existingUserId set, the migration URL
     * variant is used.
     */
    private void checkEmailAvailable(TextInputEditText editText, final TextInputLayout inputLayout, final String key) {
        String url = existingUserId != null
                ? String.format(ApiUrls.checkUserExistWithMigrationUrl, editText.getText().toString().trim(), existingUserId)
                : String.format(ApiUrls.checkUserExistUrl, editText.getText().toString().trim());

        JSONObject requestJson = new JSONObject();

        // The request object is empty; everything the server needs is in the formatted URL.
        JsonApi.getJson(this, url, requestJson, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                DialogHelper.showToast(SignUpActivity.this, errorMessage);
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        boolean exists = jsonResponse.getBoolean("data");
                        if (exists) {
                            // The key only decides whether the exists error is drawn; with any
                            // other key a taken email would end the chain without a message.
                            if (key.equals("emailValidation")) {
                                UiUtils.setLayoutError(SignUpActivity.this, getResources().getString(R.string.err_msg_email_exists), inputLayout);
                            }
                        } else {
                            // Success does not move the form on directly, because the username
                            // must be free as well.
                            checkUserIdAvailable(userIdField, userIdLayout, "nameValidation");
                        }
                    } else {
                        DialogHelper.showToast(SignUpActivity.this, getResources().getString(R.string.server_down));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    DialogHelper.showToast(SignUpActivity.this, getResources().getString(R.string.server_down));
                }
            }
        });
    }

    /**
     * Same request shape as the email check, but for the username text. A false "data" calls
     * handleNextStep, which on the personal step moves the form to the company step. Every failure
     * path shows a fixed "Try Again..." toast instead of the server's message.
     */
    private void checkUserIdAvailable(TextInputEditText editText, final TextInputLayout inputLayout, final String key) {
        String url = existingUserId != null
                ? String.format(ApiUrls.checkUserExistWithMigrationUrl, editText.getText().toString().trim(), existingUserId)
                : String.format(ApiUrls.checkUserExistUrl, editText.getText().toString().trim());

        JSONObject requestJson = new JSONObject();

        JsonApi.getJson(this, url, requestJson, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                DialogHelper.showToast(SignUpActivity.this, "Try Again...");
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        boolean exists = jsonResponse.getBoolean("data");
                        if (exists) {
                            if (key.equals("nameValidation")) {
                                UiUtils.setLayoutError(SignUpActivity.this, getResources().getString(R.string.err_msg_userId_exists), inputLayout);
                            }
                        } else {
                            handleNextStep();
                        }
                    } else {
                        DialogHelper.showToast(SignUpActivity.this, "Try Again...");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    DialogHelper.showToast(SignUpActivity.this, "Try Again...");
                }
            }
        });
    }

    /**
     * Reads the image twice from the content resolver. The first read uses inJustDecodeBounds to
     * get its size without allocating pixels; the second decodes with an inSampleSize. Halving
     * stops as soon as either side would fall below 100. Example: 1600×1200 becomes 800×600, then
     * 400×300, then 200×150 (scale 8). The next halving would give 150/2 = 75, which is under 100,
     * so the bitmap decodes at about 200×150.
     */
    private Bitmap decodeSampledBitmap(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
        } finally {
            // Closed in finally so a failed bounds read does not leak the stream. The stream is
            // reopened below because this read has consumed it.
            closeQuietly(boundsStream);
        }

        final int REQUIRED_SIZE = 100;

        // If the bounds could not be read, outWidth and outHeight are -1, the first test breaks at
        // once, and scale stays 1.
        int width_temp = boundsOptions.outWidth, height_temp = boundsOptions.outHeight;
        int scale = 1;
        while (true) {
            if (width_temp / 2 < REQUIRED_SIZE
                    || height_temp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_temp /= 2;
            height_temp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = scale;
        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
        try {
            // May return null when the content is not a decodable image; onActivityResult checks
            // for null before encoding.
            return BitmapFactory.decodeStream(imageStream, null, sampleOptions);
        } finally {
            closeQuietly(imageStream);
        }
    }

    /**
     * Tolerates null and swallows close errors, so the finally blocks in decodeSampledBitmap
     * cannot replace the decode result or the decode's own exception.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Rebuilds the list from the "business_types.json" asset, which holds a "types" array of
     * objects with a "name". The hint string sits at index 0, so JSON entry i lands at i+1. The
     * spinner is set up only when the array has entries. On a JSON error the problem is logged and
     * setupBusinessTypeSpinner is not called.
     */
    private void loadBusinessTypes() {
        businessTypes = new ArrayList<>();
        businessTypes.add(0, getResources().getString(R.string.business_type_input));
        String jsonBusinessTypes = UiUtils.readAssetFile(this, "business_types.json");

        try {
            JSONObject nationalityJson = new JSONObject(jsonBusinessTypes);
            JSONArray jsonTypes = nationalityJson.getJSONArray("types");

            if (jsonTypes.length() > 0) {
                for (int i = 0; i < jsonTypes.length(); i++) {
                    JSONObject type = jsonTypes.getJSONObject(i);
                    String name = type.getString("name");
                    businessTypes.add((i + 1), name);
                }
                setupBusinessTypeSpinner();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads "countries.json", a "countries" array with name, code and dial_code, into three lists
     * kept in step: country names and two dial-code lists. Each list holds a placeholder at index
     * 0 and entry i at i+1. These aligned indices let onItemSelected read a dial code by spinner
     * position and match country names to mobile dial rows. setupCountrySpinner, which chains the
     * two dial spinners, runs only when the array is non-empty.
     */
    private void loadCountries() {
        countryNames = new ArrayList<>();
        countryNames.add(0, "");

        mobileDialCountries = new ArrayList<>();
        mobileDialCountries.add(new CountriesWithCode(0, ""));

        officeDialCountries = new ArrayList<>();
        officeDialCountries.add(new CountriesWithCode(0, ""));

        String jsonCountries = UiUtils.readAssetFile(this, "countries.json");

        try {
            JSONObject nationalityJson = new JSONObject(jsonCountries);
            JSONArray jsonNationalities = nationalityJson.getJSONArray("countries");

            if (jsonNationalities.length() > 0) {
                for (int i = 0; i < jsonNationalities.length(); i++) {
                    JSONObject nationality = jsonNationalities.getJSONObject(i);
                    String name = nationality.getString("name");
                    String code = nationality.getString("code");
                    String dialCode = nationality.getString("dial_code");

                    countryNames.add((i + 1), name);
                    mobileDialCountries.add(new CountriesWithCode(i + 1, name, code, dialCode));
                    // Separate objects in a separate list for the office spinner, so the two dial
                    // spinners never share a backing list.
                    officeDialCountries.add(new CountriesWithCode(i + 1, name, code, dialCode));
                }
                setupCountrySpinner();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only when a migration object was passed. It switches the title to Update, hides the
     * login link, copies each present key into its field, and locks the username. Phone, mobile
     * and code keys holding the literal text "NULL" are skipped, so that word never shows in a
     * field. A JSON error stops the copying at that key and toasts its message.
     */
    private void fillFormFromMigration() {
        if (migrationData.length() > 0) {
            titleText.setText(getResources().getString(R.string.btn_update));
            loginLinkLayout.setVisibility(View.GONE);
            try {

                if (migrationData.has("id")) {
                    existingUserId = migrationData.getString("id");

                }
                if (migrationData.has("username")) {
                    String username = migrationData.getString("username");
                    userIdField.setText(username);
                    // The username is shown but cannot be edited, since it identifies the account
                    // being updated.
                    userIdField.setEnabled(false);
                }
                if (migrationData.has("email")) {
                    String email = migrationData.getString("email");
                    emailField.setText(email);
                }
                if (migrationData.has("firstName")) {
                    String firstName = migrationData.getString("firstName");
                    firstNameField.setText(firstName);
                }
                if (migrationData.has("lastName")) {
                    String lastName = migrationData.getString("lastName");
                    lastNameField.setText(lastName);
                }
                if (migrationData.has("companyAddress")) {
                    migrationData.getString("companyAddress");
                }
                if (migrationData.has("companyName")) {
                    String companyName = migrationData.getString("companyName");
                    companyNameField.setText(companyName);
                }
                if (migrationData.has("phoneNo")) {
                    String phoneNo = migrationData.getString("phoneNo");
                    // The literal "NULL" is treated as no value, leaving the field empty.
                    if (!phoneNo.equals("NULL")) {
                        telephoneField.setText(phoneNo);
                    }

                }
                if (migrationData.has("mobileNo")) {
                    String contact = migrationData.getString("mobileNo");
                    if (!contact.equals("NULL")) {
                        contactField.setText(contact);
                    }
                }
                if (migrationData.has("gender")) {
                    String gen = migrationData.getString("gender");
                    // "M" and "F" become "Male" and "Female"; any other value is kept unchanged.
                    gender = gen.equals("M") ? "Male" : gen.equals("F") ? "Female" : gen;
                }
                if (migrationData.has("pinCode")) {
                    String pinCode = migrationData.getString("pinCode");
                    pincodeField.setText(pinCode);
                }
                if (migrationData.has("city")) {
                    String city = migrationData.getString("city");
                    cityField.setText(city);
                }
                if (migrationData.has("state")) {
                    String state = migrationData.getString("state");
                    stateField.setText(state);
                }
                if (migrationData.has("country")) {
                    String country = migrationData.getString("country");
                    // Country and dial codes are not set on the spinners here; they are saved for
                    // the spinner setup that follows in setUpScreen.
                    savedCountry = country;
                }
                if (migrationData.has("mobileCCode")) {
                    String dialCode = migrationData.getString("mobileCCode");
                    if (!dialCode.equals("NULL")) {
                        savedMobileDialCode = dialCode;

                    }
                }
                if (migrationData.has("teleCCode")) {
                    String teleCCode = migrationData.getString("teleCCode");
                    if (!teleCCode.equals("NULL")) {
                        // The telephone country code feeds both the office dial spinner's
                        // preselection and the typed code field.
                        savedDialCode = teleCCode;
                        telCodeField.setText(teleCCode);
                    }
                }
                if (migrationData.has("teleACode")) {
                    String teleACode = migrationData.getString("teleACode");
                    if (!teleACode.equals("NULL")) {
                        telAreaCodeField.setText(teleACode);
                    }
                }
                // Maps the stored prefix, trimmed and case-insensitive, to rows 1 to 3 of the list
                // built in setupPrefixSpinner: "MR.", "MISS" and "MRS.", with "MISS." accepted as
                // "MISS". An unmatched prefix leaves the hint row selected. When the spinner
                // reports a new selection, onItemSelected also sets gender from the row.
                if (migrationData.has("prefix")) {
                    String prefix = migrationData.getString("prefix");
                    if (prefix.trim().toUpperCase().equalsIgnoreCase("MR.")) {
                        selectedPrefix = "MR.";
                        prefixSpinner.setSelection(1);
                    } else if (prefix.trim().toUpperCase().equalsIgnoreCase("MISS.") || prefix.trim().toUpperCase().equalsIgnoreCase("MISS")) {
                        selectedPrefix = "MISS";
                        prefixSpinner.setSelection(2);
                    } else if (prefix.trim().toUpperCase().equalsIgnoreCase("MRS.")) {
                        selectedPrefix = "MRS.";
                        prefixSpinner.setSelection(3);
                    }
                }
            } catch (JSONException e) {
                DialogHelper.showToast(this, e.getMessage());
            }
        }
    }

    /**
     * A malformed "MigrationObj" is only logged, leaving migrationData empty, so the screen
     * behaves as a new sign-up.
     */
    private void readIntentExtras() {

        if (getIntent().getStringExtra("tempUser") != null) {
            tempUserId = getIntent().getStringExtra("tempUser");
        }
        if (getIntent().getStringExtra("MigrationObj") != null) {
            try {
                migrationData = new JSONObject(getIntent().getStringExtra("MigrationObj"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Requires at least one ASCII letter and one digit anywhere, and a total length of 6 to 32.
     * For example, "abc123" passes, "abcdef" fails for lacking a digit, and any 33-character value
     * fails on length.
     */
    private boolean isValidPassword(String password) {
        Pattern pattern = Pattern.compile("^(?=.*?[A-Za-z])(?=.*?[0-9]).{6,32}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Posts to the public registration URL. On status 200 it toasts the server message and closes
     * the screen. With tempUserId set, it logs the session out and calls finishAffinity, ending
     * this activity and those below it in the task with the same affinity; otherwise it just
     * finishes. Any other status shows the server message and keeps the form open. A body that
     * does not parse is only logged.
     */
    private void postRegistration(JSONObject postParameter) {
        JsonApi.postJsonPublic(this, ApiUrls.registerUserUrl, postParameter, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                // The error callback can deliver the text "null"; that string is replaced by a
                // generic retry toast.
                if (errorMessage.equals("null")) {
                    DialogHelper.showToast(SignUpActivity.this, "Try Again...!");
                } else {
                    DialogHelper.showToast(SignUpActivity.this, errorMessage);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    int status = responseObj.getInt("status");
                    String message = responseObj.getString("message");

                    if (status == 200) {
                        DialogHelper.showToast(SignUpActivity.this, message);
                        if (tempUserId != null) {
                            sessionManager.logout();
                            finishAffinity();
                        } else {
                            finish();
                        }

                    } else {
                        DialogHelper.showToast(SignUpActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Focus moves only if the view accepts it; only then is the soft keyboard asked to stay hidden
     * while the error is shown.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Position 0 is the hint: isEnabled returns false for it, so it cannot be picked from the
     * drop-down, and getDropDownView draws it grey. If savedBusinessType equals an entry, that row
     * is selected once the adapter is set.
     */
    private void setupBusinessTypeSpinner() {
        businessTypeSpinner.setOnItemSelectedListener(this);

        ArrayAdapter businessTypeAdapter = new ArrayAdapter(this, R.layout.spinner_item, businessTypes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                Typeface appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-VariableFont_wght.ttf") ;

                if (position == 0) {
                    // Set the hint text color
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(getResources().getColor(R.color.text_black));
                }
                tv.setTypeface(appTypeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view;
                textView.setTypeface(UiUtils.loadDefaultFont(SignUpActivity.this));
                // The grey or black colour follows the shared prefixSelected flag, which the
                // isEnabled of both this adapter and the prefix adapter write.
                textView.setTextColor(prefixSelected ? Color.GRAY : getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    prefixSelected = true;
                    return false;
                } else {
                    prefixSelected = false;
                    return true;
                }
            }
        };
        businessTypeAdapter.setDropDownViewResource(R.layout.reg_spinner);
        businessTypeSpinner.setAdapter(businessTypeAdapter);
        // Exact, case-sensitive match against the list, hint row included; the first equal entry
        // wins.
        if(savedBusinessType != null && businessTypes.size()> 0){
            for (int i = 0; i < businessTypes.size(); i++) {
                if (savedBusinessType.equals(businessTypes.get(i))) {
                    businessTypeSpinner.setSelection(i);
                    break; // Exit the loop since we found the position
                }
            }
        }
        businessTypeAdapter.notifyDataSetChanged();
    }



    /**
     * Runs the same checks, in the same order, as the main button on the personal step, ending in
     * the same server chain. The company tab uses it, so the tab cannot skip personal validation.
     */
    private void validatePersonalDetails() {
        if (!validateRequiredField(firstNameField, firstNameLayout, getString(R.string.err_msg_firstname), 0)) {
            return;
        }
        if (!validateRequiredField(lastNameField, lastNameLayout, getString(R.string.err_msg_lastname), 0)) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validateUserId(userIdField, userIdLayout, getString(R.string.err_msg_userId), 0)) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (!validateConfirmPassword()) {
            return;
        }
        checkEmailAvailable(emailField, emailLayout, "emailValidation");
    }

    /**
     * Preselects savedCountry by exact name, then builds the mobile dial spinner, which in turn
     * builds the office one, so all three are in place once this returns.
     */
    private void setupCountrySpinner() {
        countrySpinner.setOnItemSelectedListener(this);

        ArrayAdapter countryAdapter = new ArrayAdapter(this, R.layout.spinner_item, countryNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                Typeface appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-VariableFont_wght.ttf") ;

                tv.setTypeface(appTypeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view;
                textView.setTypeface(UiUtils.loadDefaultFont(SignUpActivity.this));
                return view;
            }
        };
        countryAdapter.setDropDownViewResource(R.layout.reg_spinner);
        countrySpinner.setAdapter(countryAdapter);
        if(savedCountry != null && countryNames.size()> 0){
            for (int i = 0; i < countryNames.size(); i++) {
                if (savedCountry.equals(countryNames.get(i))) {
                    countrySpinner.setSelection(i);
                    break; // Exit the loop since we found the position
                }
            }
        }
        countryAdapter.notifyDataSetChanged();
        setupMobileDialSpinner();
    }

    /**
     * Row text comes from the default ArrayAdapter rendering, the toString of each
     * CountriesWithCode. Preselection compares savedMobileDialCode with each row's dial code, and
     * the first match wins. Countries that share a dial code therefore resolve to the earliest one
     * in the list.
     */
    private void setupMobileDialSpinner() {
        mobileDialSpinner.setOnItemSelectedListener(this);

        mobileDialAdapter = new ArrayAdapter(this, R.layout.spinner_item, mobileDialCountries) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                Typeface appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-VariableFont_wght.ttf") ;

                tv.setTypeface(appTypeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view;
                textView.setTypeface(UiUtils.loadDefaultFont(SignUpActivity.this));
                return view;
            }
        };
        mobileDialAdapter.setDropDownViewResource(R.layout.reg_spinner);
        mobileDialSpinner.setAdapter(mobileDialAdapter);
        if(savedMobileDialCode != null && mobileDialCountries.size()> 0){
            for (int i = 0; i < mobileDialCountries.size(); i++) {
                if (savedMobileDialCode.equals(mobileDialCountries.get(i).getDialCode())) {
                    mobileDialSpinner.setSelection(i);
                    break; // Exit the loop since we found the position
                }
            }
        }
        mobileDialAdapter.notifyDataSetChanged();
        setupOfficeDialSpinner();
    }

    /**
     * Same shape as the mobile spinner, but it preselects from savedDialCode, the migrated
     * telephone country code, again taking the first row whose dial code matches.
     */
    private void setupOfficeDialSpinner() {
        officeDialSpinner.setOnItemSelectedListener(this);

        officeDialAdapter = new ArrayAdapter(this, R.layout.spinner_item, officeDialCountries) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                Typeface appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-VariableFont_wght.ttf") ;

                tv.setTypeface(appTypeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view;
                textView.setTypeface(UiUtils.loadDefaultFont(SignUpActivity.this));
                return view;
            }
        };
        officeDialAdapter.setDropDownViewResource(R.layout.reg_spinner);
        officeDialSpinner.setAdapter(officeDialAdapter);
        if(savedDialCode != null && officeDialCountries.size()> 0){
            for (int i = 0; i < officeDialCountries.size(); i++) {
                if (savedDialCode.equals(officeDialCountries.get(i).getDialCode())) {
                    officeDialSpinner.setSelection(i);
                    break; // Exit the loop since we found the position
                }
            }
        }
        officeDialAdapter.notifyDataSetChanged();
    }

    /**
     * The row order here is relied on elsewhere: fillFormFromMigration uses rows 1 to 3, and
     * onItemSelected treats row 1 as Male. Row 0, "Prefix", is a hint that isEnabled disables and
     * the drop-down draws grey.
     */
    private void setupPrefixSpinner() {
        prefixSpinner.setOnItemSelectedListener(this);

        List<String> prefix = new ArrayList<>();
        prefix.add(0, "Prefix");
        prefix.add(1, "MR.");
        prefix.add(2, "MISS");
        prefix.add(3, "MRS.");

        ArrayAdapter prefixAdapter = new ArrayAdapter(this, R.layout.spinner_item, prefix) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                Typeface appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-VariableFont_wght.ttf") ;

                if (position == 0) {
                    // Set the hint text color
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(getResources().getColor(R.color.text_black));
                }
                tv.setTypeface(appTypeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view;
                textView.setTypeface(UiUtils.loadDefaultFont(SignUpActivity.this));
                textView.setTextColor(prefixSelected ? Color.GRAY : getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    prefixSelected = true;
                    return false;
                } else {
                    prefixSelected = false;
                    return true;
                }
            }
        };
        prefixAdapter.setDropDownViewResource(R.layout.reg_spinner);
        prefixSpinner.setAdapter(prefixAdapter);
        // Starts on the hint row; fillFormFromMigration, called after bindViews, may move it to a
        // stored prefix.
        prefixSpinner.setSelection(0);
    }

    /**
     * Handles only request code 1, the picker started from the upload text in onClick. The picked
     * image is downsampled, shown, then compressed and Base64-encoded without line breaks into
     * encodedImage. If the file cannot be opened, the error is logged and the earlier image and
     * encoding stay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }

            try {
                profileBitmap = decodeSampledBitmap(selectedImage);
                profileImage.setVisibility(View.VISIBLE);
                profileImage.setImageBitmap(profileBitmap);
                // A null bitmap is still set on the view, clearing it, but no encoding is made, so
                // encodedImage keeps its previous value.
                if (profileBitmap != null) {
                    //encode the bitmap
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality argument of 100.
                    profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgLanguage:
                openLanguageChooser();
                break;
            case R.id.txtUplaod:
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 1);
                break;
            case R.id.btnSignUp:
                // On the personal step the button only starts validation. Moving to the company
                // step happens later, in checkUserIdAvailable's callback, after both server checks
                // pass. On the company step the button goes straight to handleNextStep for the
                // company checks and submission.
                if (isPersonalStep) {
                    if (!validateRequiredField(firstNameField, firstNameLayout, getString(R.string.err_msg_firstname), 0)) {
                        return;
                    }
                    if (!validateRequiredField(lastNameField, lastNameLayout, getString(R.string.err_msg_lastname), 0)) {
                        return;
                    }

                    if (!validateEmail()) {
                        return;
                    }
                    if (!validateUserId(userIdField, userIdLayout, getString(R.string.err_msg_userId), 0)) {
                        return;
                    }
                    if (!validatePassword()) {
                        return;
                    }
                    if (!validateConfirmPassword()) {
                        return;
                    }

                    checkEmailAvailable(emailField, emailLayout, "emailValidation");
                } else {
                    handleNextStep();
                }
                break;
            case R.id.btnLogin:
                // Same exit as a successful registration: a temporary user's session is logged out
                // before the task's activities are finished.
                if (tempUserId != null) {
                    sessionManager.logout();
                    finishAffinity();
                } else {
                    finish();
                }
                break;
            // Going back to the personal step needs no checks and resets the button to Next; the
            // company fields keep their text.
            case R.id.tabPersonal:
                personalDetailLayout.setVisibility(View.VISIBLE);
                companyDetailLayout.setVisibility(View.GONE);
                stepOneImage.setImageResource(R.drawable.ic_level_1);
                stepTwoImage.setImageResource(R.drawable.ic_unselect_level_2);
                signUpButton.setText(getResources().getString(R.string.next));
                isPersonalStep = true;
                break;
            // The company tab is gated by the same validation and server chain as the main button.
            case R.id.tabCompany:
                validatePersonalDetails();
                break;
        }
    }

    /**
     * When the activity is set up to receive configuration changes itself, this reloads every
     * visible string from resources so the new configuration shows without recreating the screen.
     * Errors already shown are recomputed by rerunning each field's validator, so the messages
     * switch with the strings. A failing validator also moves focus, so focus ends on the last
     * failing field in this order.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        titleText.setText(migrationData.length() > 0 ? getResources().getString(R.string.btn_update) : getResources().getString(R.string.sign_up));
        personalDetailsText.setText(getResources().getString(R.string.personalDetails));
        companyDetailsText.setText(getResources().getString(R.string.companyDetails));
        firstNameLayout.setHint(getResources().getString(R.string.first_name));
        lastNameLayout.setHint(getResources().getString(R.string.last_name));
        emailLayout.setHint(getResources().getString(R.string.email));
        userIdLayout.setHint(getResources().getString(R.string.username));
        passwordLayout.setHint(getResources().getString(R.string.password));
        confirmPasswordLayout.setHint(getResources().getString(R.string.confirm_password));
        companyNameLayout.setHint(getResources().getString(R.string.company_name));
        addressLayout.setHint(getResources().getString(R.string.address));
        countryLayout.setHint(getResources().getString(R.string.country_input));
        stateLayout.setHint(getResources().getString(R.string.state_input));
        cityLayout.setHint(getResources().getString(R.string.city_input));
        pincodeLayout.setHint(getResources().getString(R.string.pincode));
        telCodeLayout.setHint(getResources().getString(R.string.tel_c_code));
        telAreaCodeLayout.setHint(getResources().getString(R.string.tel_a_code));
        telephoneLayout.setHint(getResources().getString(R.string.telephone_number));
        mobCodeLayout.setHint(getResources().getString(R.string.mob_code));
        contactLayout.setHint(getResources().getString(R.string.contact_number));
        // On the personal step the label is Next; otherwise it is Update when migrating and Sign
        // Up for a new account, matching handleNextStep.
        signUpButton.setText(isPersonalStep ? getResources().getString(R.string.next) : migrationData.length() > 0 ? getResources().getString(R.string.btn_update) : getResources().getString(R.string.sign_up));

        logInLinkText.setText(getResources().getString(R.string.link_sign_in));
        loginText.setText(getResources().getString(R.string.here));

        // Only fields with a visible error are revalidated, so fields the user has not reached
        // stay free of errors.
        if (firstNameLayout.getError() != null) {
            validateRequiredField(firstNameField, firstNameLayout, getString(R.string.err_msg_firstname), 0);
        }
        if (lastNameLayout.getError() != null) {
            validateRequiredField(lastNameField, lastNameLayout, getString(R.string.err_msg_lastname), 0);
        }
        if (emailLayout.getError() != null) {
            validateEmail();
        }
        if (userIdLayout.getError() != null) {
            validateUserId(userIdField, userIdLayout, getString(R.string.err_msg_userId), 0);
        }
        if (passwordLayout.getError() != null) {
            validatePassword();
        }
        if (confirmPasswordLayout.getError() != null) {
            validateConfirmPassword();
        }
        if (companyNameLayout.getError() != null) {
            validateRequiredField(companyNameField, companyNameLayout, getString(R.string.err_msg_company), 0);
        }
        if (countryLayout.getError() != null) {
            validateRequiredField(countryField, countryLayout, getString(R.string.err_msg_country), 0);
        }
        if (stateLayout.getError() != null) {
            validateRequiredField(stateField, stateLayout, getString(R.string.err_msg_state), 0);
        }
        if (cityLayout.getError() != null) {
            validateRequiredField(cityField, cityLayout, getString(R.string.err_msg_city), 0);
        }

        if (contactLayout.getError() != null) {
            validateRequiredField(contactField, contactLayout, getString(R.string.err_msg_mobile_req), 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setUpScreen();
    }

    /**
     * Dispatches on the spinner id, and each case maps position 0, the hint or empty row, to "".
     * The country case also moves the mobile dial spinner to the first row whose country name
     * equals the chosen name, ignoring case. That selection in turn calls this method again for
     * the mobile spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.selectPrefix:
                if (position > 0) {
                    selectedPrefix = parent.getItemAtPosition(position).toString();
                    // Row 1 is "MR.", so Male; rows 2 and 3 ("MISS", "MRS.") give Female. The
                    // matching radio button is checked as well.
                    if (position == 1) {
                        gender = "Male";
                        maleButton.setChecked(true);
                    } else {
                        gender = "Female";
                        femaleButton.setChecked(true);
                    }

                } else {
                    selectedPrefix = "";
                }
                break;

            case R.id.spinnerForBusinessType:
                if (position > 0) {
                    selectedBusinessType = parent.getItemAtPosition(position).toString();
                } else {
                    selectedBusinessType = "";
                }
                break;
            case R.id.spinnerForCountry:
                if (position > 0) {
                    selectedCountry = parent.getItemAtPosition(position).toString();
                } else {
                    selectedCountry = "";
                }
                // Country names in mobileDialCountries are compared, not positions, so this works
                // whatever row the country spinner holds.
                if (mobileDialCountries.size() > 0) {
                    for (int i = 0; i < mobileDialCountries.size(); i++) {
                        if (selectedCountry.equalsIgnoreCase(mobileDialCountries.get(i).getCountryName())) {
                            mobileDialSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                break;
            case R.id.spinnerForMobISD:
                if (position > 0) {
                    // Reads from the backing list by position, relying on the list and its adapter
                    // sharing indices.
                    mobileDialCode = mobileDialCountries.get(position).getDialCode();
                } else {
                    mobileDialCode = "";
                }
                break;
            case R.id.spinnerForofficeISD:
                if (position > 0) {
                    officeDialCode = officeDialCountries.get(position).getDialCode();
                } else {
                    officeDialCode = "";
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds the "jsonOfObject" payload from field text and spinner selections and hands it to
     * postRegistration. Optional phone values are added only when non-empty. For an existing user
     * the payload sits inside an object that also carries "userId"; for a new user it is the only
     * key.
     */
    public void submitForm() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        JSONObject postParameter = new JSONObject();


        try {
            JSONObject postObject = new JSONObject();
            postObject.put("username", userIdField.getText().toString());
            postObject.put("password", passwordField.getText().toString().trim());
            postObject.put("prefix", selectedPrefix);
            postObject.put("firstName", firstNameField.getText().toString());
            postObject.put("lastName", lastNameField.getText().toString());
            postObject.put("companyName", companyNameField.getText().toString());
            postObject.put("gender", gender);
            postObject.put("email", emailField.getText().toString());
            postObject.put("country", selectedCountry);
            postObject.put("businessType", selectedBusinessType);
            postObject.put("state", stateField.getText().toString());
            postObject.put("city", cityField.getText().toString());
            postObject.put("pinCode", pincodeField.getText().toString());

            // The office dial code is the telephone's country code; a typed country code below
            // takes its place.
            if (!mobileDialCode.equals("")) {
                postObject.put("mobileCCode", mobileDialCode);
            }
            if (!officeDialCode.equals("")) {
                postObject.put("teleCCode", officeDialCode);
            }
            if (!contactField.getText().toString().isEmpty()) {
                postObject.put("mobileNo", contactField.getText().toString());
            }
            // "teleCCode" may be written up to three times, and the last non-empty source wins:
            // the office spinner, then officeCodeField, then telCodeField. For example, spinner
            // "+1" with telCodeField "44" sends "44".
            if (!officeCodeField.getText().toString().isEmpty()) {
                postObject.put("teleCCode", officeCodeField.getText().toString());
            }
            if (!telAreaCodeField.getText().toString().isEmpty()) {
                postObject.put("teleACode", telAreaCodeField.getText().toString());
            }
            if (!telCodeField.getText().toString().isEmpty()) {
                postObject.put("teleCCode", telCodeField.getText().toString());
            }
            if (!telephoneField.getText().toString().isEmpty()) {
                postObject.put("phoneNo", telephoneField.getText().toString());
            }


            // The migration form posts the same payload, wrapped together with the existing id so
            // the server can match the account.
            if (existingUserId != null) {
                JSONObject reqObj = new JSONObject();
                reqObj.put("userId", existingUserId);
                reqObj.put("jsonOfObject", postObject);
                postRegistration(reqObj);
            } else {
                postParameter.put("jsonOfObject", postObject);
                postRegistration(postParameter);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Live validation: after each edit, afterTextChanged picks the validator for the host view's
     * id, so errors appear and clear as the user types. Only fields given a watcher in bindViews
     * reach this switch.
     */
    private class FieldWatcher implements TextWatcher {

        private View hostView;

        public FieldWatcher(View hostView) {
            this.hostView = hostView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            {
                switch (hostView.getId()) {
                    case R.id.edtFirstName:
                        validateRequiredField(firstNameField, firstNameLayout, getString(R.string.err_msg_firstname), 0);
                        break;
                    case R.id.edtLastName:
                        validateRequiredField(lastNameField, lastNameLayout, getString(R.string.err_msg_lastname), 0);
                        break;
                    case R.id.edtEmail:
                        validateEmail();
                        break;
                    case R.id.edtCompanyName:
                        validateRequiredField(companyNameField, companyNameLayout, getString(R.string.err_msg_company), 0);
                        break;
                    case R.id.edtState:
                        validateRequiredField(stateField, stateLayout, getString(R.string.err_msg_state), 0);
                        break;
                    case R.id.edtCity:
                        validateRequiredField(cityField, cityLayout, getString(R.string.err_msg_city), 0);
                        break;
                    case R.id.edtTelephone:
                        // Telephone is optional, so only a length of 1 to 9 digits raises an
                        // error.
                        validatePhoneLength(telephoneField, telephoneLayout, 10);
                        break;
                    case R.id.edtContact:
                        validateRequiredField(contactField, contactLayout, getString(R.string.err_msg_mobile_req), 0);
                        break;
                    case R.id.edtPassword:
                        validatePassword();
                        break;
                    case R.id.edtConPassword:
                        validateConfirmPassword();
                        break;
                    case R.id.edtUserId:
                        // The username check here also uses the userIdTaken flag, so a taken name
                        // keeps its error while typing.
                        validateUserId(userIdField, userIdLayout, getString(R.string.err_msg_userId), 0);
                        break;
                    case R.id.edtCountry:
                        validateRequiredField(countryField, countryLayout, getString(R.string.err_msg_country), 0);
                        break;
                }
            }
        }
    }
}
