/*
 * Lets a signed-in user change their password. Three password fields are checked as the user types
 * and again on submit. The new and old passwords are then AES-encrypted through UiUtils and sent
 * in a PUT request keyed by the user id from SessionManager. The text watchers call the same
 * validators as the submit path, and they are attached in onResume and removed in onPause. On a
 * 200 reply the radio choice decides the ending: staying signed in stores the new password and
 * clears the form, while logging out clears the form and runs a server logout that closes the
 * activity. onCreate must run first because it sets the context that the later steps read.
 */
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.config.ApiUrls;
import app.listener.NavigationHost;
import app.callback.ResponseCallback;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, captured in onCreate. onCreateView casts it to NavigationHost and
     * logoutAndFinish casts it to AppCompatActivity, so the host must be both.
     */
    private Context context;
    private TextInputLayout oldPassLayout, newPassLayout, confirmPassLayout;
    private TextInputEditText oldPassEdit, newPassEdit, confirmPassEdit;
    /**
     * New watchers are made on every onResume, and the references are kept so that onPause removes
     * exactly the instances that were added.
     */
    private PasswordTextWatcher oldPassWatcher, newPassWatcher, confirmPassWatcher;
    private Button resetButton;
    String formattedTitle = String.format(ApiUrls.changePasswordUrl);
    private RadioGroup optionGroup;
    private RadioButton stayLoginOption, logoutOption;
    /**
     * Both are read from the session in bindViews. userId is appended to the change-password URL
     * and is passed to the session logout.
     */
    String userId, email;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Marks this screen's item in the host's navigation and sets the bar title. The cast fails
        // if the host activity does not implement NavigationHost.
        NavigationHost host = (NavigationHost) context;
        host.setCheckedNavItem(R.id.nav_change_pass);
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.changePassword));
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        DialogHelper.setAppLocale(getActivity());
        // bindViews also loads the user id and sets the default radio choice, so it must run
        // before any click can reach attemptReset.
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers are added when the fragment resumes and removed when it pauses.
        oldPassWatcher = new PasswordTextWatcher(oldPassEdit);
        newPassWatcher = new PasswordTextWatcher(newPassEdit);
        confirmPassWatcher = new PasswordTextWatcher(confirmPassEdit);
        // Because the watchers are attached only while the fragment is resumed, validation fires
        // on user edits and during the form clearing in submitPasswordChange, but not while the
        // fragment is paused.
        oldPassEdit.addTextChangedListener(oldPassWatcher);
        newPassEdit.addTextChangedListener(newPassWatcher);
        confirmPassEdit.addTextChangedListener(confirmPassWatcher);
    }

    @Override
    public void onPause() {
        // Removes the same instances that onResume created. Without this, each resume would add
        // another watcher, and each keystroke would be validated several times.
        oldPassEdit.removeTextChangedListener(oldPassWatcher);
        newPassEdit.removeTextChangedListener(newPassWatcher);
        confirmPassEdit.removeTextChangedListener(confirmPassWatcher);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Only the reset button is wired to this listener. When DialogHelper reports no network,
        // the request is skipped and a long toast is shown.
        switch (view.getId()) {
            case R.id.btnReset:
                if (DialogHelper.isNetworkAvailable(context))
                    attemptReset();
                else
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                break;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads every label from resources so that a new configuration shows current strings. It
        // then re-runs validation only on fields already showing an error, so their messages are
        // fetched again in the current language.
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.changePassword));
        oldPassLayout.setHint(context.getResources().getString(R.string.oldpassword));
        newPassLayout.setHint(context.getResources().getString(R.string.newpassword));
        confirmPassLayout.setHint(context.getResources().getString(R.string.confirmpassword));
        resetButton.setText(context.getResources().getString(R.string.reset));
        // The old password goes through the same pattern check as the new one.
        if (oldPassLayout.getError() != null)
            validateNewPassword(oldPassEdit, oldPassLayout);
        if (newPassLayout.getError() != null)
            validateNewPassword(newPassEdit, newPassLayout);
        if (confirmPassLayout.getError() != null)
            validateConfirmPassword();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // onCreate runs before onCreateView, the watchers and the validators, and all of them read
        // context.
        context = this.getActivity();
    }

    /**
     * Sends each edit to a validator chosen by the id of the field the watcher was built for. An
     * id that matches no case is ignored.
     */
    public class PasswordTextWatcher implements TextWatcher {
        private View view;

        public PasswordTextWatcher(View v) {
            view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edt_old_pass:
                    validateNewPassword(oldPassEdit, oldPassLayout);
                    break;
                case R.id.edt_new_pass:
                    validateNewPassword(newPassEdit, newPassLayout);
                    break;
                case R.id.edt_new_confirm_password:
                    validateConfirmPassword();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the encrypted payload as a PUT to the change-password URL with the user id appended. A
     * non-200 status shows the server message and leaves the form as it is. A reply that is not
     * JSON, or that lacks status or message, shows the parse error text.
     */
    private void submitPasswordChange(JSONObject jsonObject) {
        String url = ApiUrls.changePasswordEncUrl + userId;
        JsonApi.putJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    int status = responseObj.getInt("status");
                    String message = responseObj.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(context, message);
                        if (stayLoginOption.isChecked()) {
                            // The new password is read and stored before its field is cleared
                            // below. Each setText("") fires the attached watcher, which flags the
                            // now-empty field, so the setErrorEnabled(false) right after each
                            // clear removes that error.
                            session.savePassword(newPassEdit.getText().toString().trim());
                            oldPassEdit.setText("");
                            oldPassLayout.setErrorEnabled(false);
                            confirmPassEdit.setText("");
                            confirmPassLayout.setErrorEnabled(false);
                            newPassEdit.setText("");
                            newPassLayout.setErrorEnabled(false);
                        } else if (logoutOption.isChecked()) {
                            // This path uses the same clearing as above but does not store the new
                            // password. It then runs the server logout, which finishes the host
                            // activity.
                            oldPassEdit.setText("");
                            oldPassLayout.setErrorEnabled(false);
                            confirmPassEdit.setText("");
                            confirmPassLayout.setErrorEnabled(false);
                            newPassEdit.setText("");
                            newPassLayout.setErrorEnabled(false);
                            logoutAndFinish();
                        }
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Err : " + e.getMessage());
                }

            }

            @Override
            public void onError(String errMessage) {
                ToastUtils.showToast(context, errMessage);
            }
        });
    }

    /**
     * Method to send a request to server to reset password
     */
    private void attemptReset() {
        // The checks run in order and stop at the first failure, so only the first bad field is
        // marked and focused. The old password must also meet the length and letter-and-digit
        // pattern.
        if (!validateNewPassword(oldPassEdit, oldPassLayout)) {
            return;
        } else if (!validateNewPassword(newPassEdit, newPassLayout)) {
            return;
        } else if (!validateConfirmPassword()) {
            return;
        }
        try {
            JSONObject passwordJson = new JSONObject();
            // Both passwords are trimmed before encryption, while validateConfirmPassword compares
            // untrimmed text. For example, "abc123 " and "abc123" are rejected as a mismatch.
            passwordJson.put("userPass", UiUtils.encryptAes(newPassEdit.getText().toString().trim()));
            passwordJson.put("otherData", UiUtils.encryptAes(oldPassEdit.getText().toString().trim()));
            // flag is true only when the stay-signed-in option is chosen. With the default set in
            // bindViews it is false.
            if (stayLoginOption.isChecked())
                passwordJson.put("flag", true);
            else
                passwordJson.put("flag", false);
            if (passwordJson.length() > 0) {
                submitPasswordChange(passwordJson);
            }
        } catch (JSONException e) {
            // A JSON error here is only logged, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Method to initialize the components
     *
     * @param v View
     */
    private void bindViews(View v) {
        // Getting login details
        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");
        email = user.get("email");
        oldPassLayout = (TextInputLayout) v.findViewById(R.id.input_old_pass);
        newPassLayout = (TextInputLayout) v.findViewById(R.id.input_new_pass);
        confirmPassLayout = (TextInputLayout) v.findViewById(R.id.input_new_confirm_password);
        oldPassEdit = (TextInputEditText) v.findViewById(R.id.edt_old_pass);
        newPassEdit = (TextInputEditText) v.findViewById(R.id.edt_new_pass);
        confirmPassEdit = (TextInputEditText) v.findViewById(R.id.edt_new_confirm_password);
        stayLoginOption = (RadioButton) v.findViewById(R.id.rdStayLogin);
        logoutOption = (RadioButton) v.findViewById(R.id.rdLogOut);
        optionGroup = (RadioGroup) v.findViewById(R.id.radOption);
        resetButton = (Button) v.findViewById(R.id.btnReset);
        resetButton.setOnClickListener(this);
        // Log out is the preselected choice for what happens after a successful change.
        stayLoginOption.setChecked(false);
        logoutOption.setChecked(true);
    }

    private boolean isValidPassword(String pass) {
        // Two lookaheads require at least one letter and one digit anywhere, and .{6,32} bounds
        // the total length. "abc123" passes, "abcdef" fails for lack of a digit, and "a1" fails as
        // too short.
        String pattern = "^(?=.*?[A-Za-z])(?=.*?[0-9]).{6,32}$";
        Pattern patternCompile = Pattern.compile(pattern);
        return patternCompile.matcher(pass).matches();
    }

    /**
     * Method to validate the Confirm Password entered by user
     *
     * @return boolean
     */
    private boolean validateConfirmPassword() {
        // Compares the raw texts, so spaces count. An empty confirm field gets its own message
        // before any match check.
        String pass = newPassEdit.getText().toString();
        String c_pass = confirmPassEdit.getText().toString();
        if (c_pass.isEmpty()) {
            UiUtils.setLayoutError(context, getString(R.string.err_msg_confirmnewpass), confirmPassLayout);
            focusView(confirmPassEdit);
            return false;
        } else {
            if (!pass.equals(c_pass)) {
                UiUtils.setLayoutError(context, getString(R.string.err_msg_password_match), confirmPassLayout);
                focusView(confirmPassEdit);
                return false;
            }
            // The error is cleared only after both checks pass, so a mismatched field keeps its
            // error while the user types.
            confirmPassLayout.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Method to validate a Password entered by user
     *
     * @return boolean
     */
    private boolean validateNewPassword(TextInputEditText editText, TextInputLayout inputLayout) {
        // Used for both the old and new fields. Empty text and text that fails isValidPassword get
        // different messages, and each failure moves focus to the field.
        String pass = editText.getText().toString();
        if (pass.isEmpty()) {
            UiUtils.setLayoutError(context, getString(R.string.err_msg_password), inputLayout);
            focusView(editText);
            return false;
        } else {
            if (!isValidPassword(pass)) {
                UiUtils.setLayoutError(context, getString(R.string.err_msg_password_pattern), inputLayout);
                focusView(editText);
                return false;
            }
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method to focus on error edittext control
     *
     * @param view View
     */
    private void focusView(View view) {
        // The keyboard mode is changed only when the view actually took focus. It asks the window
        // to keep the soft keyboard hidden.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void logoutAndFinish() {
        // The user id is read fresh from the session and appended to the logout URL, which is sent
        // a PUT with an empty JSON body.
        String sessionUserId = session.getUserDetails().get("uId");
        String url = ApiUrls.logoutUrl + sessionUserId;

        JsonApi.putJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // The status is read but does not change the outcome. A reply that is not
                    // valid JSON is only logged.
                    responseObj.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success and error end the same way: local preferences are cleared, the session
                // logout runs and the host activity finishes.
                PrefsStore.clearPreferences(context);
                session.logoutWithServer(userId, true);
                ((AppCompatActivity) context).finish();
            }

            @Override
            public void onError(String errMessage) {
                PrefsStore.clearPreferences(context);
                session.logoutWithServer(userId, true);
                ((AppCompatActivity) context).finish();
            }
        });
    }
}
