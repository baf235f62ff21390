/*
 * Shows and edits the signed-in user's bank details. When the view is created, it binds the input
 * fields, reads the user id from the session, wires the two clickable views and loads the saved
 * details from the server into the fields. Tapping the account-type field opens a two-choice
 * dialog that writes the chosen label into that field. Tapping update reads all six fields, maps
 * the account-type label back to a server code and sends them with a PUT request. Server messages
 * and errors are shown as toasts, and userId must be loaded before either request, which
 * onViewCreated guarantees by its call order.
 */
package app.search;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.action.ActionDialog;
import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class BankDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Only four of these layouts, for bank name, account number, address and remark, get their
     * hints refreshed in onConfigurationChanged; the edit texts carry the values both loaded and
     * submitted.
     */
    TextInputLayout bankNameLayout, accountNumLayout, addressLayout, remarkLayout, accountTypeLayout, ifscLayout;
    TextInputEditText bankNameEdit, accountNumEdit, addressEdit, remarkEdit, accountTypeEdit, ifscEdit;
    TextView disclaimerText, updateButton;
    SessionManager session;
    /**
     * Read from the session map under the key "uId"; HashMap.get gives null when that key is
     * absent.
     */
    String userId;

    /**
     * Must run before any other helper here, since every later method dereferences these view
     * fields.
     */
    private void bindViews(View view) {
        bankNameLayout = view.findViewById(R.id.txtInputBankName);
        bankNameEdit = view.findViewById(R.id.edtBankName);

        accountNumLayout = view.findViewById(R.id.txtInputAccountNum);
        accountNumEdit = view.findViewById(R.id.edtAccountNum);

        addressLayout = view.findViewById(R.id.txtInputAddress);
        addressEdit = view.findViewById(R.id.edtAddress);

        remarkLayout = view.findViewById(R.id.txtInputRemark);
        remarkEdit = view.findViewById(R.id.edtRemark);

        disclaimerText = view.findViewById(R.id.txtBankDisclaimer);
        updateButton = view.findViewById(R.id.txtUpdate);

        accountTypeLayout = view.findViewById(R.id.txtInputAccounttype);
        accountTypeEdit = view.findViewById(R.id.edtAccounttype);

        ifscLayout = view.findViewById(R.id.txtInputifsc);
        ifscEdit = view.findViewById(R.id.edtifsc);
    }

    private void fetchBankDetails() {
        // The id is URL-encoded and substituted into the format placeholder of the URL, whereas
        // postBankDetails appends it to its base URL as is.
        String url = String.format(ApiUrls.getClientByIdWithProfileUpdateStatusUrl, Uri.encode(userId));
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsondata = new JSONObject(response);

                    // Both status and message are required keys; if either is missing, getInt or
                    // getString throws and the catch below shows a JSON error toast instead.
                    int status = jsondata.getInt("status");
                    String message = jsondata.getString("message");

                    // Only a 200 status fills the fields; any other status just shows the server's
                    // message and leaves the form as it was.
                    if (status == 200) {
                        JSONObject data = jsondata.getJSONObject("data");
                        // Each field is set only when its key exists and is not JSON null, so
                        // absent or null values leave whatever the field already shows, usually
                        // the empty layout default.
                        if (data.has("bankName") && data.isNull("bankName") == false) {
                            bankNameEdit.setText(data.getString("bankName"));
                        }
                        if (data.has("accountNo") && data.isNull("accountNo") == false) {
                            accountNumEdit.setText(data.getString("accountNo"));
                        }
                        if (data.has("bankAddress") && data.isNull("bankAddress") == false) {
                            addressEdit.setText(data.getString("bankAddress"));
                        }
                        if (data.has("bankRemark") && data.isNull("bankRemark") == false) {
                            remarkEdit.setText(data.getString("bankRemark"));
                        }
                        if (data.has("ifscCode") && data.isNull("ifscCode") == false) {
                            ifscEdit.setText(data.getString("ifscCode"));
                        }
                        if (data.has("bankAccType") && data.isNull("bankAccType") == false) {
                            String accType = data.getString("bankAccType");
                            // Server codes are mapped to display labels, "saving" to "Saving
                            // Account" and "current" to "Current Account"; any other code leaves
                            // the field untouched. These labels must match those added in
                            // showAccountTypeDialog and compared in submitBankDetails.
                            if (accType.equals("saving")) {
                                accountTypeEdit.setText("Saving Account");
                            } else if (accType.equals("current")) {
                                accountTypeEdit.setText("Current Account");
                            }
                        }

                    } else {
                        ToastUtils.showToast(getActivity(), message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "Json Error" + e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    private void setClickListeners() {
        updateButton.setOnClickListener(this);
        accountTypeEdit.setOnClickListener(this);
    }

    private void loadUserId() {
        session = new SessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");
    }

    private void submitBankDetails() {
        // These four values are trimmed, while the IFSC value below is sent exactly as typed.
        String bankName = bankNameEdit.getText().toString().trim();
        String accountNum = accountNumEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        JSONObject jsonReqObj = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("bankName", bankName);
            jsonObject.put("accountNo", accountNum);
            jsonObject.put("bankAddress", address);
            jsonObject.put("bankRemark", remark);
            String acctype = "";

            // Reverse of the mapping in fetchBankDetails: if the field holds neither label, for
            // example when nothing was chosen, bankAccType is sent as an empty string.
            if (accountTypeEdit.getText().toString().equals("Saving Account")) {
                acctype = "saving";
            } else if (accountTypeEdit.getText().toString().equals("Current Account")) {
                acctype = "current";
            }
            jsonObject.put("bankAccType", acctype);
            jsonObject.put("ifscCode", ifscEdit.getText().toString());

            // The server receives the fields nested under the single key "jsonOfObject", not at
            // the top level.
            jsonReqObj.put("jsonOfObject", jsonObject);

            // After the put above the wrapper always holds one key, so the request is posted
            // unless a put threw first.
            if (jsonReqObj.length() > 0) {
                postBankDetails(jsonReqObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postBankDetails(JSONObject jsonRequest) {
        // userId is concatenated directly onto the base URL; a null id would become the text
        // "null".
        String url = ApiUrls.changeClientBankDetailUrl + userId;
        JsonApi.putJson(getActivity(), url, jsonRequest, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsondata = new JSONObject(response);

                    String message = jsondata.getString("message");
                    int status = jsondata.getInt("status");
                    // Both branches show the server's message, so success and failure look alike
                    // apart from the text.
                    if (status == 200) {
                        ToastUtils.showToast(getActivity(), message);
                    } else {
                        ToastUtils.showToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), e.getMessage());
                }

            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_bank_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DialogHelper.setAppLocale(getActivity());

        // Order matters: fields must be bound before listeners are set or data arrives, and userId
        // must be loaded before fetchBankDetails builds its URL.
        bindViews(view);
        loadUserId();
        setClickListeners();
        fetchBankDetails();
    }

    public void showAccountTypeDialog() {
        ActionDialog actionDialog = new ActionDialog(getActivity());
        // The dialog's prompt comes from the ebidTermMsg string resource.
        actionDialog.setMessageText(getActivity().getResources().getString(R.string.ebidTermMsg));
        actionDialog.addItem("Saving Account");
        actionDialog.addItem("Current Account");
        actionDialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                // item.text is one of the two labels added above, which are exactly the strings
                // submitBankDetails converts to "saving" or "current".
                accountTypeEdit.setText(item.text);
            }
        });
        actionDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the update button and the account-type field are registered with this listener; any
        // other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.txtUpdate:
                submitBankDetails();
                break;
            case R.id.edtAccounttype:
                showAccountTypeDialog();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads these strings from the current resources so the four hints and the disclaimer
        // follow the new configuration; field contents and the other two layouts are not touched.
        bankNameLayout.setHint(getResources().getString(R.string.bankName));
        accountNumLayout.setHint(getResources().getString(R.string.accountNumber));
        addressLayout.setHint(getResources().getString(R.string.bankAddress));
        remarkLayout.setHint(getResources().getString(R.string.remark));
        disclaimerText.setText(getResources().getString(R.string.bankDisclaimer));

    }


}
