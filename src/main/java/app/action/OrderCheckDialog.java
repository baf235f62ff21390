/*
 * Shows the server's summary of a pending confirm order full screen and lets the user mail the
 * details, confirm the order or close. onViewCreated binds the views and then starts two
 * independent requests: one posts requestData to fill the summary fields and a savings line, the
 * other fetches a note text. Their replies can arrive in either order because each fills its own
 * views. Confirming opens an alert whose positive button adds the share address to stoneData,
 * encrypts it and posts it under "encData", and the reply decides between an offer dialog and the
 * confirmed screen. The mail request writes the user id into requestData in place.
 */
package app.action;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.config.ApiUrls;
import app.model.SearchType;
import app.callback.ResponseCallback;
import app.search.CartFragment;
import app.search.ConfirmedFragment;
import app.search.OfferDialogFragment;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that shows the server's summary for a pending confirm order and, on
 * confirmation, submits the encrypted stone request. Both JSON objects come from the caller and
 * are held as given, not copied; a dialog that the framework re-creates reads them back from the
 * text kept in its arguments.
 */
public class OrderCheckDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bound once in bindViews and null until onViewCreated has run. The download, confirm and
     * cancel entries are plain text views used as buttons.
     */
    private TextView saleTypeText, totalPiecesText, totalCaratText, avgRapText, avgDiscText, totalAmountText, appliedTermText, blindAdjustDiscText, wvdText, finalFperText, finalPpcText, finalAmountText, saveText, emailText, downloadExcelButton, notedText, confirmButton, cancelButton;
    private EditText shareEmailEdit;
    /**
     * Set to the host activity in onViewCreated.
     */
    private Context context;
    /**
     * Read from the session map under "uId"; null when the session has no such entry.
     */
    private String userId;

    SessionManager session;
    /**
     * requestData is the body of both the summary request and the mail request. stoneData is the
     * body sent on confirmation and may be null, in which case confirming sends nothing.
     */
    JSONObject requestData, stoneData;


    /**
     * confirmRequest must be non-null because its text form is stored at once. A null
     * stonesRequest is stored as a null argument and read back as null.
     */
    public OrderCheckDialog(JSONObject confirmRequest, JSONObject stonesRequest) {
        this.requestData = confirmRequest;
        this.stoneData = stonesRequest;
        Bundle args = new Bundle();
        args.putString("requestData", confirmRequest.toString());
        args.putString("stoneData", stonesRequest == null ? null : stonesRequest.toString());
        setArguments(args);
    }

    /**
     * Used by the framework when it re-creates the dialog; both objects stay null until onCreate
     * parses them from the arguments.
     */
    public OrderCheckDialog() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created dialog reaches this branch, since the other constructor has already
        // set requestData. A parse failure is only printed, which leaves requestData null for the
        // requests started in onViewCreated.
        if (requestData == null) {
            try {
                requestData = new JSONObject(requireArguments().getString("requestData"));
                String stones = requireArguments().getString("stoneData");
                stoneData = stones == null ? null : new JSONObject(stones);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are looked up later in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_ordercheck_view, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, so the window is
        // sized only when one exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = requireActivity();
        // Back presses and outside touches no longer close the dialog; only the cancel button or a
        // finished submission dismisses it.
        setCancelable(false);
        session = new SessionManager(requireActivity());
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");

        DialogHelper.setAppLocale(requireActivity());
        bindViews(view);

        // Both requests start after bindViews because their callbacks write into the bound text
        // views.
        loadOrderSummary();
        loadNoteText();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the content is set, which the framework does
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Set background color and transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Color the background
        ColorDrawable colorDrawable = new ColorDrawable(0);

        // Inset the color as needed
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 60);
        // Replaces the transparent background set just above with a fully transparent color inset
        // 60 px on every side. The full-screen window from onStart therefore keeps a 60 px margin
        // around its content, so on a 1080 px wide screen the content spans 960 px.
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
        return dialog;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The three cases match the views given this listener in bindViews.
            case R.id.txtdownloadexcel:
                requestExcelDownload();
                break;

            case R.id.txtConfirmbtn:
                showConfirmDialog();
                break;

            case R.id.txtCancelbtn:
                this.dismiss();
                break;

        }
    }

    /**
     * Adds the user id to requestData in place, so the caller's object keeps it afterwards, then
     * posts it to the mail URL. A toast appears only for status 200; any other status, or a reply
     * without status or message, shows nothing. A null userId makes put remove the key rather than
     * store null.
     */
    private void requestExcelDownload() {

        String Url = ApiUrls.sendCheckOutDetailToEmailUrl;
        try {
            requestData.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonApi.postJsonChecked(requireActivity(), Url, requestData, false, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // requireContext throws once the fragment is detached, so late replies are dropped
                // here.
                if (!isAdded()) return;
                JSONObject o;
                int status;
                String message;
                try {
                    o = new JSONObject(json);
                    status = o.getInt("status");
                    message = o.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(requireContext(), message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                ToastUtils.showToast(requireContext(), message);
            }
        });

    }

    private void loadOrderSummary() {
        String Url = ApiUrls.getConfirmOrderPopupDetailsUrl;
        JsonApi.postJsonChecked(requireActivity(), Url, requestData, false, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject o;
                int status;
                String message;
                try {
                    o = new JSONObject(json);
                    status = o.getInt("status");
                    message = o.getString("message");
                    // For any other status the message is read but not shown, and the views keep
                    // their layout text. A reply without status or message throws before this
                    // point, and the catch below only prints it.
                    if (status == 200) {
                        // Each field below is copied only when its key exists. getString also
                        // turns numeric JSON values into text, so 12.5 is shown as "12.5".
                        JSONObject jsonObject = o.getJSONObject("data");
                        if (jsonObject.has("email")) {
                            String email = jsonObject.getString("email");
                            emailText.setText(email);
                        }
                        if (jsonObject.has("sumOfStone")) {
                            String sumOfPcs = jsonObject.getString("sumOfStone");
                            totalPiecesText.setText(sumOfPcs);
                        }
                        if (jsonObject.has("sumOfCarat")) {
                            String sumOfCarat = jsonObject.getString("sumOfCarat");
                            totalCaratText.setText(sumOfCarat);
                        }
                        if (jsonObject.has("avgRap")) {
                            String avgRap = jsonObject.getString("avgRap");
                            avgRapText.setText(avgRap);
                        }
                        if (jsonObject.has("avgDisc")) {
                            String avgDisc = jsonObject.getString("avgDisc");
                            avgDiscText.setText(avgDisc);
                        }
                        if (jsonObject.has("sumOfAmt")) {
                            String sumOfAmt = jsonObject.getString("sumOfAmt");
                            totalAmountText.setText(sumOfAmt);
                        }
                        if (jsonObject.has("appliedTerm")) {
                            String appliedTerm = jsonObject.getString("appliedTerm");
                            appliedTermText.setText(appliedTerm);
                        }
                        if (jsonObject.has("blindAdjustDisc")) {
                            String blindAdjustDisc = jsonObject.getString("blindAdjustDisc");
                            blindAdjustDiscText.setText(blindAdjustDisc);
                        }
                        if (jsonObject.has("wvd")) {
                            String wvd = jsonObject.getString("wvd");
                            wvdText.setText(wvd);
                        }
                        if (jsonObject.has("finalFper")) {
                            String finalFper = jsonObject.getString("finalFper");
                            finalFperText.setText(finalFper);
                        }
                        if (jsonObject.has("finalPpc")) {
                            String finalPpc = jsonObject.getString("finalPpc");
                            finalPpcText.setText(finalPpc);
                        }
                        if (jsonObject.has("finalFamt")) {
                            String finalFamt = jsonObject.getString("finalFamt");
                            finalAmountText.setText(finalFamt);
                        }
                        // The saving is the total amount minus the final amount, shown to two
                        // decimals. For sumOfAmt 1250.50 and finalFamt 1100.25 the difference is
                        // 150.25, and the text reads "You will save 150.25$ on this order."
                        if (jsonObject.has("sumOfAmt") && jsonObject.has("finalFamt")) {
                            Double sumOfAmt = Double.valueOf(jsonObject.getString("sumOfAmt"));
                            Double finalFamt = Double.valueOf(jsonObject.getString("finalFamt"));
                            Double result = sumOfAmt - finalFamt;


                            // Formatted with a decimal point whatever the device's locale, so that
                            // Double.valueOf reads it back.
                            String resultString = String.format(Locale.US, "%.2f", result);
                            // Parsing the rounded text back to a Double drops trailing zeros, so a
                            // saving of 150.50 is shown as 150.5 and one of 150.00 as 150.0.
                            Double finalStringValue = Double.valueOf(String.valueOf(resultString));

                            String finalText = "You will save " + finalStringValue + "$ on this order.";

                            saveText.setText(finalText);
                        }


                        // Every entry must hold a mapOfOtherDetails object, or getJSONObject
                        // throws and the rest of the list is skipped. Each non-null sale_TYPE
                        // overwrites the previous one, so the label ends with the last entry that
                        // has one.
                        if (jsonObject.has("details")) {
                            JSONArray detailArray = jsonObject.getJSONArray("details");
                            if (detailArray.length() > 0) {
                                for (int i = 0; i < detailArray.length(); i++) {


                                    JSONObject detailObject = detailArray.getJSONObject(i);
                                    JSONObject mapOfOtherDetails = detailObject.getJSONObject("mapOfOtherDetails");

                                    // isNull skips JSON null, which getString would otherwise turn
                                    // into the text "null".
                                    if (mapOfOtherDetails.has("sale_TYPE") && !mapOfOtherDetails.isNull("sale_TYPE")) {
                                        String term = mapOfOtherDetails.getString("sale_TYPE");
                                        saleTypeText.setText(term);
                                    }


                                }
                            }


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                DialogHelper.showToast(requireActivity(), error);
            }
        });
    }


    /**
     * Sends a GET with an empty parameter object and shows the reply's "data" text verbatim when
     * the status is 200. Any other status, or a 200 reply without data, leaves the note unchanged.
     */
    private void loadNoteText() {

        String Url = ApiUrls.getShippingCostUrl;

        JSONObject params = new JSONObject();
        JsonApi.getJson(requireActivity(), Url, params, false, new ResponseCallback() {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onSuccess(String json) {
                JSONObject o;
                int status;

                try {
                    o = new JSONObject(json);
                    status = o.getInt("status");

                    if (status == 200) {
                        if (o.has("data")) {
                            String data = o.getString("data");
                            notedText.setText(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                DialogHelper.showToast(requireActivity(), error);
            }
        });
    }

    /**
     * Builds a non-cancelable confirmation alert. Its message joins the confirm question, the
     * current sale type label and a note. It therefore shows whatever sale type the summary reply
     * has set, or the layout text if that reply has not arrived.
     */
    private void showConfirmDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
        dialog.setTitle(UiUtils.createFontSpan(requireActivity(), getResources().getString(R.string.confirmStoneTitle)));

        dialog.setMessage(UiUtils.createFontSpan(requireContext(), requireContext().getResources().getString(R.string.doYouWantInstantStone) + " " + saleTypeText.getText().toString() + "." + "\n" + getString(R.string.daw_note)));

        dialog.setCancelable(false);

        dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {

                    // With null stoneData the positive button only closes the alert, since
                    // AlertDialog buttons dismiss it, and no request is sent.
                    if (stoneData != null) {

                        // Writes into the caller's stoneData, so confirming again replaces
                        // othersEmail with the current field text. An empty field sends an empty
                        // string.
                        stoneData.put("othersEmail", shareEmailEdit.getText().toString());
                        // the confirm request is sent encrypted
                        String encJson = UiUtils.encryptAes(stoneData.toString());
                        // The body sent is a single field, {"encData": <encrypted text>}.
                        JSONObject jsonEnc = new JSONObject();

                        try {
                            jsonEnc.put("encData", encJson);
                            submitConfirmStone(jsonEnc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes only the alert; this dialog stays open.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        // getButton returns the buttons only once the alert is shown, so the typefaces are applied
        // after show().
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);


        btnPositive.setTypeface(UiUtils.loadDefaultFont(requireActivity()));

        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTypeface(UiUtils.loadDefaultFont(requireActivity()));

    }


    /**
     * A 200 status with "data" false opens feedback and closes this dialog. True or absent "data"
     * navigates to the confirmed screen and closes this dialog. In that branch the CartFragment is
     * built and given arguments but never shown.
     */
    private void submitConfirmStone(JSONObject jsonEnc) {

        // Posts the encrypted body. The reply must carry message, error and status; if any is
        // missing, the catch below toasts the parser's message and leaves the dialog open.
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveConfirmOrderUrl, jsonEnc, true, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!isAdded()) return;

                JSONObject o;
                int status;
                String message, error;
                try {
                    o = new JSONObject(json);
                    message = o.getString("message");
                    error = o.getString("error");

                    status = o.getInt("status");

                    // A non-200 status only toasts the message and leaves this dialog open for
                    // another attempt.
                    if (status == 200) {

                        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();

                        // Both navigation paths cast the context to MainActivity, so this dialog
                        // must be hosted by that activity or a ClassCastException follows.
                        if (o.has("data") && !o.isNull("data")) {

                            // getBoolean accepts JSON booleans and the strings "true" and "false".
                            // Any other value throws and is reported by the catch below.
                            boolean dataValue = o.getBoolean("data");


                            if (!dataValue) {
                                final OfferDialogFragment dialog = new OfferDialogFragment();
                                // The offer dialog goes on the parent fragment manager, so it
                                // outlives this dialog's dismissal. Its tag is null because it has
                                // not been added yet.
                                dialog.show(getParentFragmentManager(), dialog.getTag());
                                OrderCheckDialog.this.dismiss();
                            } else {


                                CartFragment cartFrgmt = new CartFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                bundle.putString("confirmed_stone", "true");
                                cartFrgmt.setArguments(bundle);

                                ((MainActivity) requireContext()).openFragment(new ConfirmedFragment(), ConfirmedFragment.class.getName(), true);
                                OrderCheckDialog.this.dismiss();

                            }

                        } else {

                            CartFragment cartFrgmt = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            cartFrgmt.setArguments(bundle);

                            ((MainActivity) requireContext()).openFragment(new ConfirmedFragment(), ConfirmedFragment.class.getName(), true);
                            OrderCheckDialog.this.dismiss();

                        }


                    } else {
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows the parser's message for a malformed reply; this dialog stays open.
                    Toast.makeText(requireActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                DialogHelper.showToast(requireActivity(), error);
            }
        });


    }


    /**
     * Must run before either request callback writes text. Only the three button views get this
     * fragment as their click listener; the share email field is read when confirming.
     */
    private void bindViews(View view) {

        saleTypeText = view.findViewById(R.id.txt_term);
        totalPiecesText = view.findViewById(R.id.txttotalpieces);
        totalCaratText = view.findViewById(R.id.stone_caratTotal);
        avgRapText = view.findViewById(R.id.txtAveragerap);
        avgDiscText = view.findViewById(R.id.stone_avgDiscTotal);
        totalAmountText = view.findViewById(R.id.txttotalConfirmstones);
        appliedTermText = view.findViewById(R.id.stone_termBenefit);
        blindAdjustDiscText = view.findViewById(R.id.txttotalblinddisc);
        wvdText = view.findViewById(R.id.stone_wvdTotal);
        finalFperText = view.findViewById(R.id.txttotalnetper);
        finalPpcText = view.findViewById(R.id.stone_netcaratTotal);
        finalAmountText = view.findViewById(R.id.txttotalpayableamt);
        saveText = view.findViewById(R.id.txtsaveText);
        emailText = view.findViewById(R.id.txtgetemail);
        downloadExcelButton = view.findViewById(R.id.txtdownloadexcel);
        notedText = view.findViewById(R.id.txtnotered);
        confirmButton = view.findViewById(R.id.txtConfirmbtn);
        cancelButton = view.findViewById(R.id.txtCancelbtn);
        shareEmailEdit = view.findViewById(R.id.edtshare);


        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        downloadExcelButton.setOnClickListener(this);

    }
}
