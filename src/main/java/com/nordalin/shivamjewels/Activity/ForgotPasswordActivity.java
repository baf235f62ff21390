/*
 * Checks the e-mail field locally, first for emptiness and then against Android's e-mail pattern,
 * and only then sends a GET request. The request URL is the format string with the encoded address
 * filled in. Input errors go to the TextInputLayout through DialogHelper, and the JSON reply
 * decides whether the screen stays open.
 */
package com.nordalin.shivamjewels.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.UiUtils;

/**
 * Asks the server to send a password-reset mail to the entered e-mail address
 * (forgotPasswordRequestUrl); on success the server's message is shown and the screen closes.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private TextInputLayout emailLayout;
    private TextInputEditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so any locale it sets applies to the strings of the
        // views inflated next.
        DialogHelper.setAppLocale(this);
        setContentView(R.layout.activity_forgot_password);

        emailLayout = findViewById(R.id.txtInputEmail);
        emailInput = findViewById(R.id.edtEmail);
        emailLayout.setTypeface(UiUtils.loadDefaultFont(this));
        emailInput.setTypeface(UiUtils.loadDefaultFont(this));
        Button submitButton = findViewById(R.id.btnSubmit);
        ImageView backImage = findViewById(R.id.imgBack);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReset();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestReset() {
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            DialogHelper.showInputError(this, getString(R.string.err_msg_email), emailLayout);
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogHelper.showInputError(this, getString(R.string.err_msg_valid_email), emailLayout);
            return;
        }
        // A previous error is cleared only after both checks pass, so after a failed check its
        // message stays showing.
        emailLayout.setErrorEnabled(false);

        JsonApi.getJson(this, String.format(ApiUrls.forgotPasswordRequestUrl, Uri.encode(email)), new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                DialogHelper.showToast(ForgotPasswordActivity.this, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    DialogHelper.showToast(ForgotPasswordActivity.this, jObj.getString("message"));
                    // Only status 200 closes the screen; any other status keeps the form open with
                    // the server's message shown.
                    if (jObj.getInt("status") == 200) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or has no message, is only logged and nothing is
                    // shown.
                    e.printStackTrace();
                }
            }
        });
    }
}
