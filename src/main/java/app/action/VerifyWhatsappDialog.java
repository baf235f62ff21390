/*
 * Shows a non-cancelable OTP form naming the WhatsApp country code and number, and sends the typed
 * code to the server with the user id read from SessionManager. Verify, Resend and Skip all go
 * through one onClick. Verify closes the dialog only on a status of 200, resend asks for a new
 * code for the same number, and skip just closes. Both requests toast the server's message or
 * error, and both need userId, which is set in onViewCreated.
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

import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the OTP sent to the user's WhatsApp number (wappCCode + wappNo) and checks it with the
 * server, the same way EmailVerifyDialog checks the e-mail OTP.
 */
public class VerifyWhatsappDialog extends DialogFragment implements View.OnClickListener {
    private String wappNo;
    private String wappCode;
    private TextInputEditText otpInput;
    private String userId;
    private Context context;

    /**
     * The empty constructor lets the fragment manager recreate the dialog; the number then comes
     * back from the arguments bundle.
     */
    public VerifyWhatsappDialog() {
    }

    /**
     * The values go into the fields and also into the arguments bundle, which survives recreation;
     * onViewCreated reads them back from the bundle.
     */
    public VerifyWhatsappDialog(String wappNo, String wappCode) {
        this.wappNo = wappNo;
        this.wappCode = wappCode;
        Bundle args = new Bundle();
        args.putString("wappNo", wappNo);
        args.putString("wappCode", wappCode);
        setArguments(args);
    }

    private void verifyOtp() {
        // An empty or spaces-only entry only shows the otpRequired toast, and no request is sent.
        String otp = otpInput.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.otpRequired));
            return;
        }
        // The user id and code are appended as path segments. User id 42 with code 1234 gives
        // verifyWhatsappUrl followed by 42/1234, sent with an empty JSON body.
        String url = ApiUrls.verifyWhatsappUrl + userId + "/" + otp;
        JsonApi.putJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // If the body is not JSON or has no message field, getString throws and
                    // server_down is shown instead.
                    ToastUtils.showToast(context, object.getString("message"));
                    // Any status other than 200 leaves the dialog open, so the code can be typed
                    // again or resent.
                    if (object.getInt("status") == 200) {
                        dismiss();
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                }
            }
        });
    }

    private void resendOtp() {
        JSONObject mainObj = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wappCCode", wappCode);
            jsonObject.put("wappNo", wappNo);
            // The request body has the form {"jsonOfObject": {"wappCCode": ..., "wappNo": ...}}.
            mainObj.put("jsonOfObject", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A resend leaves the dialog open whatever the reply, so the new code can be entered in
        // the same form.
        JsonApi.putJson(getActivity(), ApiUrls.resendVerificationWhatsappUrl + userId, mainObj, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ToastUtils.showToast(context, new JSONObject(result).getString("message"));
                } catch (JSONException e) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.verify_whatsapp_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reloads both values from the bundle, so they are present even after the empty
        // constructor was used for recreation.
        if (getArguments() != null) {
            wappNo = getArguments().getString("wappNo");
            wappCode = getArguments().getString("wappCode");
        }
        context = getActivity();
        setCancelable(false);
        // userId has to be set here, before any button is tapped, because both request URLs end
        // with it.
        userId = new SessionManager(context).getUserDetails().get("uId");
        otpInput = view.findViewById(R.id.edtOtp);
        ((TextView) view.findViewById(R.id.txtWappMsg)).setText(
                context.getResources().getString(R.string.otpSentWhatsapp) + " " + wappCode + " " + wappNo);
        view.findViewById(R.id.txtSkip).setOnClickListener(this);
        view.findViewById(R.id.txtVerify).setOnClickListener(this);
        view.findViewById(R.id.txtResendOTP).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three wired views fall through and do nothing.
        int id = v.getId();
        if (id == R.id.txtVerify) {
            verifyOtp();
        } else if (id == R.id.txtResendOTP) {
            resendOtp();
        } else if (id == R.id.txtSkip) {
            dismiss();
        }
    }
}
