/*
 * A full-screen dialog that cannot be cancelled and lets the signed-in user confirm their email
 * address with a one-time code. When its view is created it reads the user id and email from the
 * session. A send-email flag in PrefsStore then decides whether the code field is shown straight
 * away. While that flag is set, the verify button asks the server for a code through resendOtp,
 * which clears the flag on success; after that, verify submits the typed code through verifyOtp,
 * which stores the verified flag on success. Every outcome is reported with a toast through the
 * shared context field.
 */
package app.action;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerifyDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The code field and the resend link become visible together, either in onViewCreated or after
     * a successful resendOtp.
     */
    private TextView skipText, verifyText, resendText, emailText, emailMessageText;
    private TextInputEditText otpInput;
    private boolean otpSent = false;
    String email, userId;
    SessionManager session;
    private Context context;

    /**
     * Puts the user id and code in the PUT URL path and sends an empty JSON body; for example,
     * user id "42" and code "1234" give verifyEmailUrl + "42/1234". The code is trimmed first, so
     * input made only of spaces counts as empty and sends no request.
     */
    private void verifyOtp() {
        JSONObject object = new JSONObject();
        String otp = otpInput.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.otpRequired));
            return;
        }
        String url = ApiUrls.verifyEmailUrl + userId + "/" + otp;
        JsonApi.putJson(getActivity(), url, object,true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The reply must hold an int "status" and a string "message"; if either key is
                    // missing, a JSONException is thrown and handled below as a server error.
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    // Only status 200 counts as success. Any other status shows the server's
                    // message and leaves the dialog open so the user can type another code.
                    if (status == 200) {
                        ToastUtils.showToast(context, message);
                        PrefsStore.setVerify(context, true);
                        dismiss();
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                }
            }
        });
    }

    /**
     * Asks for a new code with a GET to resendVerificationEmailUrl. The server's message is shown
     * for every reply that parses, including ones whose status is not 200.
     */
    private void resendOtp() {
        JSONObject object = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.resendVerificationEmailUrl, object,true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    ToastUtils.showToast(context, message);
                    if (status != 200) {
                        return;
                    }
                    // A reply with status 200 switches the view to OTP entry and
                    // clears the send-required flag. Later taps on verify then call verifyOtp
                    // instead of requesting another code.
                    otpSent = true;
                    otpInput.setVisibility(View.VISIBLE);
                    resendText.setVisibility(View.VISIBLE);
                    emailText.setText(context.getResources().getString(R.string.verifyEmail));
                    String msg = context.getResources().getString(R.string.otpSent) + " " + email + " " + context.getResources().getString(R.string.otpSent1);
                    emailMessageText.setText(msg);
                    PrefsStore.setSendEmail(context, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike verifyOtp, a reply that cannot be parsed closes the dialog here; the
                    // toast after dismiss still works because it uses the stored context field.
                    dismiss();
                    ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_verify_dialog, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, such as the app going to the background, closes the dialog, so otpSent and
        // any typed code are lost.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists by onStart, so it is stretched here to fill the screen in both
            // directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All toasts and resource lookups in the callbacks go through this field, so it is set
        // from the host activity before any click can start a request.
        context = getActivity();
        // Back presses and outside taps are ignored, so only Skip, a successful verify, a parse
        // failure in resendOtp, or onPause close the dialog.
        setCancelable(false);
        session = new SessionManager(context);
        HashMap<String, String> user_Details = session.getUserDetails();
        // The user id is later embedded in the verify URL, and the email appears in the "code
        // sent" message.
        userId = user_Details.get("uId");
        email = user_Details.get("email");

        otpInput = view.findViewById(R.id.edtOtp);
        emailText = view.findViewById(R.id.txtEmail);
        emailMessageText = view.findViewById(R.id.txtEmailMsg);
        skipText = view.findViewById(R.id.txtSkip);
        skipText.setOnClickListener(this);
        verifyText = view.findViewById(R.id.txtVerify);
        verifyText.setOnClickListener(this);
        resendText = view.findViewById(R.id.txtResendOTP);
        resendText.setOnClickListener(this);

        // An OTP has already been sent: show the input right away
        if (!PrefsStore.isSendEmail(context)) {
            otpInput.setVisibility(View.VISIBLE);
            resendText.setVisibility(View.VISIBLE);
            emailText.setText(context.getResources().getString(R.string.verifyEmail));
            String msg = context.getResources().getString(R.string.otpSent) + " " + email + " " + context.getResources().getString(R.string.otpSent1);
            emailMessageText.setText(msg);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is added, so the title bar is
        // removed here while the dialog is being built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only these three view ids are handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.txtResendOTP:
                resendOtp();
                break;
            case R.id.txtSkip:
                dismiss();
                break;
            case R.id.txtVerify:
                // Without a pending OTP, "verify" first requests one
                if (PrefsStore.isSendEmail(context)) {
                    resendOtp();
                } else {
                    verifyOtp();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        super.onCreate(savedInstanceState);
    }


}
