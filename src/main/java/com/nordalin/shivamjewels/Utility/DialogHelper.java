/*
 * Builds and shows the app's modal dialogs for stone actions and sends what the user picks to the
 * server through JsonApi. In the hold flow, checkHoldLimit fetches the user's used count and limit
 * and builds a body of pktMasterId entries. It then opens the lab warning if any stone is in the
 * lab, otherwise the duration picker; the picker adds the duration and comment, and
 * showAlvoRioConfirm posts the body only after a second confirmation. In the wishlist flow,
 * showWishListDialog collects notification choices and an optional target discount or per-carat
 * price, checked by validateDiscount and validateCarat; showWishListConfirm then posts through
 * postAndPromptRating, which can chain a second post and show a rating prompt. Static fields hold
 * the one progress dialog, the one error dialog and the hold duration shared by both picker
 * variants.
 */
package com.nordalin.shivamjewels.Utility;

import app.session.PrefsStore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.CustomTypefaceSpan2;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;

/**
 * Every member is static, so nothing is instantiated; the static fields are shared by every
 * activity that calls in, and each dialog keeps a reference to the activity that opened it.
 */
public class DialogHelper {

    /**
     * At most one progress dialog at a time: showProgressDialog returns early while this one is
     * showing, and dismissProgressDialog dismisses it and sets the field back to null.
     */
    private static ProgressDialog progressDialog;
    /**
     * Guards against stacking error boxes: showErrorMessage returns early while this one is
     * showing, and only the OK button sets it back to null; if the box closes another way the
     * stale instance is no longer showing, so the next call builds a new one.
     */
    private static Dialog errorDialog;


    /**
     * Each entry must stay two words, "<number> <unit>" with one space, because the submit
     * handlers split on a space and read parts 0 and 1; for example "2 hours" becomes numb "2" and
     * otherData "hours", and an entry without a space would throw on part 1.
     */
    static final String[] holdDurations = new String[]{
            "30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};

    /**
     * Starts equal to the first wheel entry so a submit with an untouched wheel sends that entry.
     */
    static String selectedHoldDuration = "30 minutes";

    /**
     * Shows the hold duration picker for the stones in arrayList and blocks submit when the user's
     * remaining hold allowance (limit minus used) is zero or smaller than the number of selected
     * stones. The caller's jsonObject is filled in place on submit and passed on to
     * showAlvoRioConfirm, so it should already hold userId and listOfJsonObject, as checkHoldLimit
     * builds it.
     */
    public static void showHoldDurationDialog(final JSONObject jsonObject, final Activity activity, final int used, final int limit, final List<Discount> arrayList) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside taps do nothing; only the cancel and submit views
        // close it.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.hold_duration_layout);
        TextView message = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView limitMessage = (TextView) dialog.findViewById(R.id.txtLimit);
        TextView submitButton = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);
        final EditText comments =dialog.findViewById(R.id.edtComments);

        WheelView wheelView = (WheelView) dialog.findViewById(R.id.whlTime);

        // For example limit 10 and used 8 give remain 2; if used exceeds the limit, remain is
        // negative, which is still smaller than any list size, so submit is blocked below.
        int remain = (limit - used);

        String msg = "";
        boolean showMoreMsg = false;

        // Shown in every case, e.g. "2 <remainingOutOf text> 10" for limit 10 and used 8.
        limitMessage.setText(remain + " " + activity.getResources().getString(R.string.remainingOutOf) + " " + limit);

        // No allowance left: the message names only the limit, and submit is disabled regardless
        // of how many stones are selected.
        if (remain == 0) {
            msg = activity.getResources().getString(R.string.count_0_Msg) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
            showMoreMsg = true;

        } else if (remain < arrayList.size()) {
            // One of the two inner branches below always runs, because they cover size >= limit
            // and size < limit, so the text finally shown is set there.
            msg = activity.getResources().getString(R.string.countMsg2) + " " + remain + " " + activity.getResources().getString(R.string.countMsg2_2) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
            showMoreMsg = true;

            // The selection alone reaches the whole limit: for example limit 3, used 1 and 4
            // stones gives remain 2, which is less than 4, and 4 >= 3, so a countMsg1 line about
            // the limit is placed above the remaining-count line.
            if (arrayList.size() >= limit) {
                msg = activity.getResources().getString(R.string.countMsg1) + " " + limit + " " + activity.getResources().getString(R.string.countMsg1_1);
                msg += "\n" + activity.getResources().getString(R.string.countMsg2) + " " + remain + " " + activity.getResources().getString(R.string.countMsg2_2) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
                showMoreMsg = true;
            } else if (arrayList.size() < limit) {
                // The selection fits the limit but not what is left: for example limit 10, used 8
                // and 3 stones gives remain 2 < 3 and 3 < 10, so only the remaining-count line is
                // shown.
                msg = activity.getResources().getString(R.string.countMsg2) + " " + remain + " " + activity.getResources().getString(R.string.countMsg2_2) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
                showMoreMsg = true;
            }
        }


        // showMoreMsg is true exactly when submit must be blocked; the message view is visible
        // only then. With remain 5 and 3 stones no branch above runs and submit stays enabled.
        if (showMoreMsg) {
            submitButton.setEnabled(false);
            submitButton.setClickable(false);
            message.setVisibility(View.VISIBLE);
            message.setText(msg);

        } else {
            submitButton.setEnabled(true);
            submitButton.setClickable(true);
            message.setVisibility(View.GONE);
            // msg is still empty here, so the hidden message view holds no text.
            message.setText(msg);
        }
        // Offset 1 and the duration list are set before the listener is attached. The listener
        // only fires on user selection, so selectedHoldDuration is reset to the first entry,
        // which an untouched wheel shows.
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(holdDurations));
        selectedHoldDuration = holdDurations[0];

        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // selectedHoldDuration is static and shared with the search variant. Each dialog
                // resets it to the first entry when it opens.
                selectedHoldDuration = item;
            }
        });

        // Adds the hold fields to the same jsonObject the caller passed, so the caller's object is
        // changed and reused by the confirmation step.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String holdTime = selectedHoldDuration;
                // For "8 hours" this yields ["8", "hours"]; numb gets the count string and
                // otherData the unit word.
                String [] time=holdTime.split(" ");
                try {
                    jsonObject.put("numb", time[0]);
                    jsonObject.put("otherData", time[1]);
                    // The comment is trimmed and sent as stringVal only when it is not blank; a
                    // blank comment leaves the key out.
                    if(!comments.getText().toString().trim().isEmpty()){
                        jsonObject.put("stringVal", comments.getText().toString().trim());
                    }

                    jsonObject.put("otherData", time[1]);
                    // Submitting does not post anything directly. The request is sent only after
                    // the user also accepts showAlvoRioConfirm.
                    showAlvoRioConfirm(activity, jsonObject);
                } catch (JSONException e) {
                    // If a put fails the confirmation is not opened, but the picker still closes
                    // below, so the user has to start over.
                    e.printStackTrace();
                }
                // The picker closes after the confirmation dialog has already been shown, so the
                // confirmation stays on screen.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // The window size is set after show(), which makes the dialog span the full width while
        // its height follows the content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same picker and limit rules as showHoldDurationDialog, counted over SearchResult rows
     * instead of Discount rows; it is reached only from checkHoldLimitForSearch or the search lab
     * warning.
     */
    private static void showHoldDurationDialogForSearch(final JSONObject jsonObject, final FragmentActivity activity, final int used, final int limit, final List<SearchResult> arrayList) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.hold_duration_layout);
        TextView message = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView limitMessage = (TextView) dialog.findViewById(R.id.txtLimit);
        TextView submitButton = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);
        final EditText comments =dialog.findViewById(R.id.edtComments);

        WheelView wheelView = (WheelView) dialog.findViewById(R.id.whlTime);

        // Same derivation as the Discount variant: limit 10 and used 8 give 2, and any result
        // below the number of selected rows disables submit.
        int remain = (limit - used);

        String msg = "";
        boolean showMoreMsg = false;

        limitMessage.setText(remain + " " + activity.getResources().getString(R.string.remainingOutOf) + " " + limit);

        // Zero remaining blocks submit whatever the selection size.
        if (remain == 0) {
            msg = activity.getResources().getString(R.string.count_0_Msg) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
            showMoreMsg = true;

        } else if (remain < arrayList.size()) {
            msg = activity.getResources().getString(R.string.countMsg2) + " " + remain + " " + activity.getResources().getString(R.string.countMsg2_2) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
            showMoreMsg = true;

            // As above, a selection of at least the whole limit prefixes the countMsg1 line to the
            // remaining-count line.
            if (arrayList.size() >= limit) {
                msg = activity.getResources().getString(R.string.countMsg1) + " " + limit + " " + activity.getResources().getString(R.string.countMsg1_1);
                msg += "\n" + activity.getResources().getString(R.string.countMsg2) + " " + remain + " " + activity.getResources().getString(R.string.countMsg2_2) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
                showMoreMsg = true;
            } else if (arrayList.size() < limit) {
                msg = activity.getResources().getString(R.string.countMsg2) + " " + remain + " " + activity.getResources().getString(R.string.countMsg2_2) + " " + limit + " " + activity.getResources().getString(R.string.stonesEnd);
                showMoreMsg = true;
            }
        }


        // Submit is enabled only when none of the limit branches above ran.
        if (showMoreMsg) {
            submitButton.setEnabled(false);
            submitButton.setClickable(false);
            message.setVisibility(View.VISIBLE);
            message.setText(msg);

        } else {
            submitButton.setEnabled(true);
            submitButton.setClickable(true);
            message.setVisibility(View.GONE);
            message.setText(msg);
        }
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(holdDurations));
        // Resets the shared static so a value picked in an earlier dialog of either variant is not
        // reused.
        selectedHoldDuration = holdDurations[0];

        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedHoldDuration = item;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared static at click time, so it holds whatever the wheel last
                // reported for this dialog.
                String holdTime = selectedHoldDuration;
                String [] time=holdTime.split(" ");
                try {
                    jsonObject.put("numb", time[0]);
                    jsonObject.put("otherData", time[1]);
                    if(!comments.getText().toString().trim().isEmpty()){
                        jsonObject.put("stringVal", comments.getText().toString().trim());
                    }
                    jsonObject.put("otherData", time[1]);
                    // Confirmation posts through the same path as the Discount variant.
                    showAlvoRioConfirm(activity, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the picker whether or not building the body succeeded.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Warns before acting on stones that are in the lab and, on proceed, dispatches on action
     * compared without case: "addToAlvoRio" opens the duration picker with holdList and the hold
     * limits, and "addToWishList" opens the wishlist dialog with arrayList and userid. The
     * "addToConfirm" and "offerSend" actions, and any other text, only close the warning.
     */
    public static void showLabAlertDialog(final String action, final JSONObject jsonObject, final List<Discount> arrayList, final Activity activity, final String userid, final int used, final int limit, final List<Discount> holdList) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.lab_alert_layout);
        TextView proceedButton = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtClose);


        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equalsIgnoreCase("addToAlvoRio")) {
                    // holdList, not arrayList, is the selection the limit check counts;
                    // checkHoldLimit passes an empty arrayList here and the selected stones as
                    // holdList.
                    showHoldDurationDialog(jsonObject, activity, used, limit, holdList);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    // Only this branch uses arrayList and userid.
                    showWishListDialog(activity, arrayList, userid);
                } else if (action.equalsIgnoreCase("addToConfirm")) {

                } else if (action.equalsIgnoreCase("offerSend")) {

                }
                // Dismissed after the dispatch, so the next dialog is already open and stays
                // visible.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Search-result version of the lab warning. Only "addToAlvoRio" leads to another dialog.
     */
    private static void showLabAlertDialogForSearch(final String action, final JSONObject jsonObject, final ArrayList<Object> arrayList, final FragmentActivity activity, final String userid, final int used, final int limit, final List<SearchResult> holdList) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.lab_alert_layout);
        TextView proceedButton = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtClose);


        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equalsIgnoreCase("addToAlvoRio")) {
                    // The search picker receives holdList, the SearchResult selection built by
                    // checkHoldLimitForSearch.
                    showHoldDurationDialogForSearch(jsonObject, activity, used, limit, holdList);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                } else if (action.equalsIgnoreCase("addToConfirm")) {

                } else if (action.equalsIgnoreCase("offerSend")) {

                }
                // For every other action the proceed button only closes the warning.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows msg as the TextInputLayout's error, drawn in the app's default font: the
     * CustomTypefaceSpan2 covers the whole string from 0 to its length, and
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end outside the span.
     */
    public static void showInputError(Context context, String msg, TextInputLayout til) {
        SpannableString ss = new SpannableString(msg);
        ss.setSpan(new CustomTypefaceSpan2(UiUtils.loadDefaultFont(context)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        til.setError(ss);
    }

    /**
     * Applies the stored language to this activity's resources. An empty stored value is first
     * saved as "en_US" and read back; "en_US" maps to English (US), and any other stored value
     * maps to Chinese ("zh"), matching the two codes showLanguageDialog saves.
     */
    public static void setAppLocale(Activity activity) {
        Locale locale = null;
        String lang = PrefsStore.getLanguage(activity);
        // First run or cleared preferences: defaulting and then re-reading keeps the stored value
        // and the chosen locale in step.
        if(lang.equals("")){
            PrefsStore.setLanguage(activity,"en_US");
            lang = PrefsStore.getLanguage(activity);
        }
        if(lang.equals("en_US")){
            locale = new Locale("en", "US");
        }

        else{
            locale = new Locale("zh");
        }

        // Changes the configuration in place and pushes it to this activity's Resources; strings
        // read after this call use the new locale, while text already on screen keeps its old
        // value until it is reloaded.
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /**
     * Shows a full-screen, non-cancelable spinner using the custom progress_dialog layout; a
     * second call while one is showing does nothing. Any exception is printed and swallowed, so a
     * failed show leaves no dialog on screen.
     */
    public static void showProgressDialog(Activity context) {
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            // Replaces any earlier instance that is no longer showing; the field always points to
            // the newest dialog.
            progressDialog = new ProgressDialog(context);
            // show() must come before setContentView: ProgressDialog builds its own content when
            // first shown, which would replace a layout set earlier.
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.progress_dialog);
            // A transparent window background lets only the custom layout be seen, without the
            // default dialog frame.
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Short-duration toast; callers pass server messages or exception text straight through, so a
     * null message reaches Toast as is.
     */
    public static void showToast(Activity context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Prompts the user to update. With required true the dialog cannot be cancelled and has no
     * cancel button, so the only way out is the update button, which opens the app's store page by
     * package name; with required false, cancel and back also close it.
     */
    public static void showUpdateDialog(final Activity activity, boolean required) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(UiUtils.createFontSpan(activity, activity.getResources().getString(R.string.appUpdateTitle)));
        alert.setMessage(UiUtils.createFontSpan(activity, activity.getResources().getString(R.string.appUpdate)));
        alert.setCancelable(!required);
        alert.setPositiveButton(activity.getResources().getString(R.string.btn_update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                dialog.dismiss();
            }
        });
        if (!required)
            alert.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        final AlertDialog dialog = alert.create();
        // A finishing activity cannot host a new window, so the dialog is only shown while the
        // activity is still alive.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);


    }

    /**
     * Posts jsonObject to the offer-discount endpoint and shows the server's message as a toast
     * whatever the status; postAndPromptRating calls this with the discount-offer body after a
     * successful wishlist save. A missing status or message key, or any other exception, shows the
     * exception message instead.
     */
    public static void postToastResponse(final Activity context, JSONObject jsonObject) {
        JsonApi.postJsonChecked(context, ApiUrls.saveOfferDiscountRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {

                showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject res = new JSONObject(response);
                    // getInt and getString throw when a key is missing, which lands in the catch
                    // below.
                    int status = res.getInt("status");
                    String msg = res.getString("message");
                    // Both outcomes show the server text; the status changes nothing here.
                    if (status == 200) {
                        showToast(context, msg);
                    } else {
                        showToast(context, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(context, e.getMessage());
                }

            }

        });

    }

    /**
     * Posts jsonObject to the view-request endpoint; showAlvoRioConfirm uses this for the hold
     * body. Only JSONException is caught here, and its message is shown with a "Json Error"
     * prefix.
     */
    public static void postJsonErrorResponse(final Activity context, JSONObject jsonObject) {

        JsonApi.postJsonChecked(context, ApiUrls.saveViewRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {

                showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject res = new JSONObject(response);
                    int status = res.getInt("status");
                    String msg = res.getString("message");
                    if (status == 200) {
                        showToast(context, msg);
                    } else {
                        showToast(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The prefix is joined to the exception text with no space between them.
                    showToast(context, "Json Error" + e.getMessage());
                }

            }

        });
    }

    /**
     * Posts the wishlist body. On status 200 with confirm true it then posts confirmParams through
     * postToastResponse, so the discount offer is sent only after the wishlist save succeeds.
     * After the response is handled, whatever its status or parse result, the rating prompt check
     * runs; a transport error goes to onError and skips it.
     */
    public static void postAndPromptRating(final Activity context, JSONObject jsonObject, final JSONObject confirmParams, final boolean confirm) {

        JsonApi.postJsonChecked(context, ApiUrls.saveWishlistUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject res = new JSONObject(response);
                    int status = res.getInt("status");
                    String msg = res.getString("message");
                    // Only the success status chains the second request; a failed save leaves the
                    // discount offer unsent.
                    if (status == 200) {
                        showToast(context, msg);
                        if (confirm) {
                            postToastResponse(context, confirmParams);
                        }
                    } else {
                        showToast(context, msg);
                    }

                } catch (Exception e) {
                    showToast(context, e.getMessage());
                }
        // Runs outside the try, so a malformed response still reaches the rating check.
        promptRatingOnDay();

            }

            // Calendar.DAY_OF_WEEK counts Sunday as 1, so 2 is Monday and 5 is Thursday; a
            // wishlist save on either day, by the device's clock and time zone, shows the rating
            // dialog every time.
            private void promptRatingOnDay() {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if ((day == 2/*monday*/) || (day == 5/*thursday*/))
                showRateUsDialog(context);
            }
        });


    }

    /**
     * Posts jsonObject to the selected-stone email endpoint and toasts the server message for any
     * status; a parse error toasts the exception message without a prefix.
     */
    public static void postWithJsonErrorToast(final Activity context, JSONObject jsonObject) {

        JsonApi.postJsonChecked(context, ApiUrls.emailSelectedStoneUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {

                showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject res = new JSONObject(response);
                    int status = res.getInt("status");
                    String msg = res.getString("message");
                    if (status == 200) {
                        showToast(context, msg);
                    } else {
                        showToast(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(context, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts jsonObject to the cart endpoint; showAddCartConfirm calls this once the user confirms.
     * Server text is toasted for every status, and JSON errors get the "Json Error" prefix.
     */
    public static void postRequestToast(final Activity context, JSONObject jsonObject) {

        JsonApi.postJsonChecked(context, ApiUrls.saveCartUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {

                showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject res = new JSONObject(response);
                    int status = res.getInt("status");
                    String msg = res.getString("message");
                    if (status == 200) {
                        showToast(context, msg);
                    } else {
                        showToast(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(context, "Json Error" + e.getMessage());
                }
            }

        });


    }

    /**
     * Posts jsonObject to the quality-check endpoint after confirmQualityCheck is accepted,
     * toasting the server message for any status.
     */
    private static void postHoldRequest(final Activity activity, JSONObject jsonObject) {

        JsonApi.postJsonChecked(activity, ApiUrls.saveQcRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {

                showToast(activity, error);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject res = new JSONObject(response);
                    int status = res.getInt("status");
                    String msg = res.getString("message");
                    if (status == 200) {
                        showToast(activity, msg);
                    } else {
                        showToast(activity, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(activity, "Json Error" + e.getMessage());
                }

            }

        });
    }

    /**
     * Asks before requesting a quality check; proceed posts jsonObject through postHoldRequest,
     * and a null object just closes the dialog with nothing sent.
     */
    public static void confirmQualityCheck(final Activity context, final JSONObject jsonObject) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.Qualitycheck)));
        alert.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantQC)));
        alert.setCancelable(false);
        alert.setPositiveButton(context.getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (jsonObject != null)
                    postHoldRequest(context, jsonObject);
            }
        });
        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alert.create();
        // The buttons exist only once the dialog has been shown, so getButton and the font setting
        // have to come after show().
        dialog.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTypeface(UiUtils.loadDefaultFont(context));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Asks the user to rate the app and opens its store page on the positive button; it is shown
     * only from the weekday check in postAndPromptRating.
     */
    private static void showRateUsDialog(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(UiUtils.createFontSpan(activity, activity.getResources().getString(R.string.rateus)));
        alert.setMessage(UiUtils.createFontSpan(activity, activity.getResources().getString(R.string.rateusplaystore)));
        alert.setCancelable(false);
        alert.setPositiveButton(activity.getResources().getString(R.string.rateus), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.nordalin.shivamjewels"));
                activity.startActivity(intent);
                // The toast uses the application context, so it is not tied to the activity that
                // the store page now covers.
                ToastUtils.showToast(activity.getApplicationContext(), "Give Rating & Feedback here");
            }
        });
        alert.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTypeface(UiUtils.loadDefaultFont(activity));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTypeface(UiUtils.loadDefaultFont(activity));
    }

    /**
     * Lets the user switch between English and Chinese. The current choice is highlighted when the
     * dialog opens; tapping a language recolors both buttons, saves "en_US" or "zh" through
     * PrefsStore, applies the locale through UiUtils.setLocale and closes. The close icon leaves
     * the setting unchanged.
     */
    public static void showLanguageDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_language_alert);
        // imgClose
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        final TextView englishButton = (TextView) dialog.findViewById(R.id.txtEnglish);
        final TextView chineseButton = (TextView) dialog.findViewById(R.id.txtChinese);

        // Any stored value other than "en_US", including an empty one, highlights Chinese, the
        // same fallback setAppLocale uses.
        if (PrefsStore.getLanguage(context).equals("en_US")) {

            chineseButton.setTextColor(context.getResources().getColor(R.color.text_black));
            englishButton.setTextColor(context.getResources().getColor(R.color.white));
            englishButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            chineseButton.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            englishButton.setTextColor(context.getResources().getColor(R.color.text_black));
            chineseButton.setTextColor(context.getResources().getColor(R.color.white));
            chineseButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            englishButton.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        chineseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a tap the unselected language turns gray, while the initial state above uses
                // text_black for it.
                englishButton.setTextColor(context.getResources().getColor(R.color.gray));
                chineseButton.setTextColor(context.getResources().getColor(R.color.white));
                chineseButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                englishButton.setBackgroundColor(context.getResources().getColor(R.color.white));
                Locale locale = new Locale("zh");
                // The saved code must stay "zh" or "en_US", because setAppLocale maps exactly
                // "en_US" to English and everything else to Chinese.
                PrefsStore.setLanguage(context, "zh");
                UiUtils.setLocale(context, locale);

                dialog.dismiss();
            }
        });

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chineseButton.setTextColor(context.getResources().getColor(R.color.gray));
                englishButton.setTextColor(context.getResources().getColor(R.color.white));
                englishButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                chineseButton.setBackgroundColor(context.getResources().getColor(R.color.white));
                Locale locale = new Locale("en", "US");
                PrefsStore.setLanguage(context, "en_US");
                UiUtils.setLocale(context, locale);

                dialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Last step of the hold flow: confirm posts jsonObject through postJsonErrorResponse, and a
     * null object just closes. Unlike the cart and wishlist confirmations, an empty object is
     * still posted.
     */
    public static void showAlvoRioConfirm(final Activity context, final JSONObject jsonObject) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);


        alert.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        alert.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        alert.setCancelable(false);
        alert.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (jsonObject != null) {
                    postJsonErrorResponse(context, jsonObject);

                }
            }
        });
        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();


        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btnPositive.setTypeface(UiUtils.loadDefaultFont(context));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTypeface(UiUtils.loadDefaultFont(context));


    }

    /**
     * Confirms adding to the cart; the body is posted only when it is non-null and has at least
     * one key, so an empty object closes the dialog silently.
     */
    public static void showAddCartConfirm(final Activity context, final JSONObject jsonObject) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        alert.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        alert.setCancelable(false);
        alert.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (jsonObject != null && jsonObject.length() > 0) {

                    postRequestToast(context, jsonObject);


                }
            }
        });
        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();


        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btnPositive.setTypeface(UiUtils.loadDefaultFont(context));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTypeface(UiUtils.loadDefaultFont(context));


    }

    /**
     * Builds the add-to-wishlist dialog. The user picks price-revision and availability notices,
     * and with exactly one stone can also ask for a discount notice by typing either a target
     * discount or a target per-carat price. Each field's watcher locks the other field and runs a
     * validator that fills the other field's hint and decides whether submit is enabled. Submit
     * builds a wishlist body and a discount-offer body and hands both to showWishListConfirm.
     */
    public static void showWishListDialog(final Activity activity, final List<Discount> arrayList, final String userid) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.wishlist_alert_layout);
        LinearLayout relativeLayout = (LinearLayout) dialog.findViewById(R.id.frame);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        TextView okay = (TextView) dialog.findViewById(R.id.txtWishList);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);
        CheckBox discountNoti = (CheckBox) dialog.findViewById(R.id.chkDisc);
        CheckBox priceRevNoti = (CheckBox) dialog.findViewById(R.id.chkPriceRevised);
        CheckBox hold_isAvailableNoti = (CheckBox) dialog.findViewById(R.id.chkAvailable);


        LinearLayout discLayout = (LinearLayout) dialog.findViewById(R.id.discLayout);
        TextView offer_stone_id = (TextView) dialog.findViewById(R.id.offer_stone_id);
        TextView offer_discount = (TextView) dialog.findViewById(R.id.offer_discount);
        TextView offer_gRap = (TextView) dialog.findViewById(R.id.txtCTS);
        final EditText add_disc = (EditText) dialog.findViewById(R.id.add_disc);
        final EditText edtAddCts = (EditText) dialog.findViewById(R.id.edtAddCts);

        add_disc.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, add_disc)});
        edtAddCts.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, edtAddCts)});
        discountNoti.setTypeface(UiUtils.loadDefaultFont(activity));

        priceRevNoti.setTypeface(UiUtils.loadDefaultFont(activity));
        hold_isAvailableNoti.setTypeface(UiUtils.loadDefaultFont(activity));


        final ArrayList<PlaceOffer> offers = new ArrayList<>();

        // True when no selected stone is on hold, or the list is empty; the availability notice is
        // then disabled and unchecked, since it only applies to held stones. One held stone among
        // several keeps it enabled.
        boolean allNonHold = true;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isHold()) {
                allNonHold = false;
                break;
            }
        }
        if (allNonHold) {
            hold_isAvailableNoti.setEnabled(false);
            hold_isAvailableNoti.setChecked(false);
            hold_isAvailableNoti.setClickable(false);
        }


        hold_isAvailableNoti.setTextColor(activity.getResources().getColor(R.color.text_black));
        // With exactly one stone the discount notice box and that stone's serial, discount and
        // per-carat price are shown; with several stones the box is hidden, so it stays unchecked
        // and the submit path sends no discount data.
        if (arrayList.size() == 1) {
            discountNoti.setVisibility(View.VISIBLE);
            offer_stone_id.setText(arrayList.get(0).getSerialNo());
            offer_discount.setText(arrayList.get(0).getDiscount());
            offer_gRap.setText(arrayList.get(0).getPerCaratPrice());


        } else {

            discountNoti.setVisibility(View.GONE);
        }


        // Checking the box shows the input fields and disables submit until a validator accepts a
        // value; unchecking hides them and enables submit again whatever the fields hold.
        discountNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    okay.setEnabled(false);
                    okay.setClickable(false);
                    discLayout.setVisibility(View.VISIBLE);
                } else {
                    okay.setEnabled(true);
                    okay.setClickable(true);
                    discLayout.setVisibility(View.GONE);
                }
            }
        });


        // Discount field watcher: while it has text the per-carat field is locked so only one of
        // the two values is entered; clearing it unlocks both and clears both hints.
        add_disc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    edtAddCts.setEnabled(true);
                    edtAddCts.setClickable(true);
                    add_disc.setEnabled(true);
                    add_disc.setClickable(true);
                    add_disc.setHint("");
                    edtAddCts.setHint("");

                    // The one-entry offers list is rebuilt on each clear, keyed by the first
                    // stone's serial number.
                    offers.clear();
                    offers.add(0, new PlaceOffer(-999, -999, arrayList.get(0).getSerialNo()));
                    offers.get(0).setDiscount(false);


                } else {
                    edtAddCts.setEnabled(false);
                    edtAddCts.setClickable(false);
                    add_disc.setEnabled(true);
                    add_disc.setClickable(true);
                }

                // validateCarat reads this field, shows the matching per-carat price as the other
                // field's hint and enables or disables submit; position 0 is used because the
                // fields are only offered for a single stone.
                validateCarat(activity, arrayList, 0, edtAddCts, add_disc, okay);
            }

        });


        // Per-carat price watcher, the mirror of the discount watcher: while it has text the
        // discount field is locked, and clearing it unlocks both fields.
        edtAddCts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    edtAddCts.setEnabled(true);
                    edtAddCts.setClickable(true);
                    add_disc.setEnabled(true);
                    add_disc.setClickable(true);
                    add_disc.setHint("");
                    edtAddCts.setHint("");
                    offers.clear();
                    offers.add(0, new PlaceOffer(-999, -999, arrayList.get(0).getSerialNo()));
                    offers.get(0).setCarat(false);

                } else {
                    edtAddCts.setEnabled(true);
                    edtAddCts.setClickable(true);
                    add_disc.setEnabled(false);
                    add_disc.setClickable(false);

                }

                // validateDiscount turns the typed price into a discount, shows it as the discount
                // field's hint and enables submit only inside the allowed range.
                validateDiscount(activity, arrayList, 0, edtAddCts, add_disc, okay);
            }

        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // Builds two bodies: jsonObject for the wishlist save and confirmJsonObject, marked with
        // flag2 true, for the discount offer. confirmJsonObject is posted only if the save
        // succeeds and confirm is true.
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject jsonObject = new JSONObject();
                JSONObject confirmJsonObject = new JSONObject();
                double carat = 0;
                double discount = 0;
                boolean isDisc = false;
                // isDisc records whether a discount was typed; it decides below between the typed
                // number and the computed hint.
                if (arrayList.size() == 1) {
                    if (!TextUtils.isEmpty(edtAddCts.getText().toString().trim())) {
                        carat = Double.parseDouble(edtAddCts.getText().toString().trim());
                    }
                    if (!TextUtils.isEmpty(add_disc.getText().toString().trim())) {
                        discount = Double.parseDouble(add_disc.getText().toString().trim());
                        isDisc = true;

                    }

                }
                try {
                    jsonObject.put("userId", userid);
                    confirmJsonObject.put("userId", userid);
                    confirmJsonObject.put("flag2", true);
                    JSONArray objectArray = new JSONArray();
                    JSONArray cconfArray = new JSONArray();
                    // For one stone the wishlist entry carries the notice flags, the shown
                    // discount as dispDisc and, if the discount box is checked, a
                    // discountChangeNoti value; a confirm entry with the raw field texts is also
                    // added.
                    if (arrayList.size() == 1) {

                        JSONObject object = new JSONObject();
                        object.put("pktMasterId", arrayList.get(0).getPktMasterId());
                        // The availability notice is sent only for a stone on hold; for other
                        // stones it is false even if the box is checked.
                        if (arrayList.get(0).isHold()) {
                            object.put("isAvailableNoti", hold_isAvailableNoti.isChecked());
                        } else {
                            object.put("isAvailableNoti", false);
                        }

                        object.put("isPriceRevNoti", priceRevNoti.isChecked());
                        object.put("dispDisc", arrayList.get(0).getDiscount());
                        // A typed discount is sent as a number; otherwise the hint text is sent,
                        // which validateDiscount set from the typed price, e.g. gRap 1000 and
                        // price 600 give "40.00". Submit is normally enabled with the box checked
                        // only after one of the fields passed validation.
                        if (discountNoti.isChecked()) {
                            if (isDisc) {
                                object.put("discountChangeNoti", Double.parseDouble(add_disc.getText().toString().trim()));
                            } else {
                                object.put("discountChangeNoti", add_disc.getHint().toString().trim());
                            }
                        }
                        objectArray.put(object);

                        JSONObject confirmObject = new JSONObject();
                        confirmObject.put("pktMasterId", arrayList.get(0).getPktMasterId());
                        // Raw trimmed strings are sent, so the field the user did not fill goes as
                        // an empty string.
                        confirmObject.put("userDiscount", add_disc.getText().toString().trim());
                        confirmObject.put("userPerCaratePrice", edtAddCts.getText().toString().trim());
                        cconfArray.put(confirmObject);
                    } else {
                        // Several stones: one entry each with the notice flags and shown discount,
                        // with no discount notice and no confirm entry.
                        for (int j = 0; j < arrayList.size(); j++) {
                            JSONObject object = new JSONObject();
                            object.put("pktMasterId", arrayList.get(j).getPktMasterId());
                            object.put("dispDisc", arrayList.get(j).getDiscount());
                            if (arrayList.get(j).isHold()) {
                                object.put("isAvailableNoti", hold_isAvailableNoti.isChecked());
                            } else {
                                object.put("isAvailableNoti", false);
                            }

                            object.put("isPriceRevNoti", priceRevNoti.isChecked());

                            objectArray.put(object);
                        }
                    }

                    // The list is added only when it has entries; userId is always set, so
                    // showWishListConfirm's non-empty check passes either way.
                    if (objectArray.length() > 0) {
                        jsonObject.put("listOfJsonObject", objectArray);
                    }
                    if (cconfArray.length() > 0) {
                        confirmJsonObject.put("listOfJsonObject", cconfArray);
                    }

                    // True only for a single stone with the discount notice box checked, which
                    // makes postAndPromptRating send confirmJsonObject after a successful save.
                    boolean confirm = false;
                    if (arrayList.size() == 1) {
                        if (discountNoti.isChecked()) {
                            confirm = true;
                        }
                    }

                    showWishListConfirm(activity, jsonObject, confirmJsonObject, confirm);
                } catch (JSONException e) {
                    // A JSON failure skips the confirmation, and the dialog still closes below.
                    e.printStackTrace();
                }


                dialog.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();

        Window window = dialog.getWindow();
        window.setLayout(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same dialog for SearchResult rows. The discount comes from getDisc(). The text watchers run
     * the validators on a Discount copy of the first stone, as in showWishListDialog.
     */
    public static void showWishListDialogForSearch(final Activity activity, final List<SearchResult> arrayList, final String userid) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.wishlist_alert_layout);
        LinearLayout relativeLayout = (LinearLayout) dialog.findViewById(R.id.frame);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        TextView okay = (TextView) dialog.findViewById(R.id.txtWishList);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);
        CheckBox discountNoti = (CheckBox) dialog.findViewById(R.id.chkDisc);
        CheckBox priceRevNoti = (CheckBox) dialog.findViewById(R.id.chkPriceRevised);
        CheckBox hold_isAvailableNoti = (CheckBox) dialog.findViewById(R.id.chkAvailable);


        LinearLayout discLayout = (LinearLayout) dialog.findViewById(R.id.discLayout);
        TextView offer_stone_id = (TextView) dialog.findViewById(R.id.offer_stone_id);
        TextView offer_discount = (TextView) dialog.findViewById(R.id.offer_discount);
        TextView offer_gRap = (TextView) dialog.findViewById(R.id.txtCTS);
        final EditText add_disc = (EditText) dialog.findViewById(R.id.add_disc);
        final EditText edtAddCts = (EditText) dialog.findViewById(R.id.edtAddCts);

        add_disc.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, add_disc)});
        edtAddCts.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, edtAddCts)});
        discountNoti.setTypeface(UiUtils.loadDefaultFont(activity));

        priceRevNoti.setTypeface(UiUtils.loadDefaultFont(activity));
        hold_isAvailableNoti.setTypeface(UiUtils.loadDefaultFont(activity));


        final ArrayList<PlaceOffer> offers = new ArrayList<>();
        // Validators take Discount rows, so the first search row is copied into a one-element
        // Discount list with its discount from getDisc and its gRap parsed from text; this runs
        // when the dialog opens, so arrayList must not be empty and getgRap must parse as a
        // number.
        final List<Discount> firstStone = new ArrayList<>();
        firstStone.add(new Discount());
        firstStone.get(0).setDiscount(arrayList.get(0).getDisc());
        firstStone.get(0).setgRap(Double.parseDouble(arrayList.get(0).getgRap()));

        // Same rule as the Discount variant: the availability notice stays enabled only if at
        // least one selected row is on hold.
        boolean allNonHold = true;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isHold()) {
                allNonHold = false;
                break;
            }
        }
        if (allNonHold) {
            hold_isAvailableNoti.setEnabled(false);
            hold_isAvailableNoti.setChecked(false);
            hold_isAvailableNoti.setClickable(false);
        }


        hold_isAvailableNoti.setTextColor(activity.getResources().getColor(R.color.text_black));


        // This variant never sets discountNoti's visibility or the stone detail texts, so they
        // keep the values from wishlist_alert_layout.
        discountNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    okay.setEnabled(false);
                    okay.setClickable(false);
                    discLayout.setVisibility(View.VISIBLE);
                } else {
                    okay.setEnabled(true);
                    okay.setClickable(true);
                    discLayout.setVisibility(View.GONE);
                }
            }
        });


        // Discount watcher for search rows: typing locks the per-carat field, clearing unlocks
        // both and clears the hints.
        add_disc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    edtAddCts.setEnabled(true);
                    edtAddCts.setClickable(true);
                    add_disc.setEnabled(true);
                    add_disc.setClickable(true);
                    add_disc.setHint("");
                    edtAddCts.setHint("");

                    offers.clear();
                    offers.add(0, new PlaceOffer(-999, -999, arrayList.get(0).getSerialNo()));
                    offers.get(0).setDiscount(false);


                } else {
                    edtAddCts.setEnabled(false);
                    edtAddCts.setClickable(false);
                    add_disc.setEnabled(true);
                    add_disc.setClickable(true);
                }

                // Checks against the Discount copy of the first row, not the SearchResult itself.
                validateCarat(activity, firstStone, 0, edtAddCts, add_disc, okay);
            }

        });


        // Per-carat price watcher: typing locks the discount field, clearing unlocks both.
        edtAddCts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    edtAddCts.setEnabled(true);
                    edtAddCts.setClickable(true);
                    add_disc.setEnabled(true);
                    add_disc.setClickable(true);
                    add_disc.setHint("");
                    edtAddCts.setHint("");
                    offers.clear();
                    offers.add(0, new PlaceOffer(-999, -999, arrayList.get(0).getSerialNo()));
                    offers.get(0).setCarat(false);

                } else {
                    edtAddCts.setEnabled(true);
                    edtAddCts.setClickable(true);
                    add_disc.setEnabled(false);
                    add_disc.setClickable(false);

                }
                // Range check against the first row's copied discount and gRap.
                validateDiscount(activity, firstStone, 0, edtAddCts, add_disc, okay);
            }

        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // Same two bodies as showWishListDialog; the shown discount comes from getDisc().
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject jsonObject = new JSONObject();
                JSONObject confirmJsonObject = new JSONObject();
                double carat = 0;
                double discount = 0;
                boolean isDisc = false;
                if (arrayList.size() == 1) {
                    if (!TextUtils.isEmpty(edtAddCts.getText().toString().trim())) {
                        carat = Double.parseDouble(edtAddCts.getText().toString().trim());
                    }
                    if (!TextUtils.isEmpty(add_disc.getText().toString().trim())) {
                        discount = Double.parseDouble(add_disc.getText().toString().trim());
                        isDisc = true;

                    }

                }
                try {
                    jsonObject.put("userId", userid);
                    confirmJsonObject.put("userId", userid);
                    confirmJsonObject.put("flag2", true);
                    JSONArray objectArray = new JSONArray();
                    JSONArray cconfArray = new JSONArray();
                    if (arrayList.size() == 1) {

                        JSONObject object = new JSONObject();
                        object.put("pktMasterId", arrayList.get(0).getPktMasterId());
                        if (arrayList.get(0).isHold()) {
                            object.put("isAvailableNoti", hold_isAvailableNoti.isChecked());
                        } else {
                            object.put("isAvailableNoti", false);
                        }

                        object.put("isPriceRevNoti", priceRevNoti.isChecked());
                        // dispDisc is the row's getDisc() value, where the Discount variant uses
                        // getDiscount().
                        object.put("dispDisc", arrayList.get(0).getDisc());
                        if (discountNoti.isChecked()) {
                            if (isDisc) {
                                object.put("discountChangeNoti", Double.parseDouble(add_disc.getText().toString().trim()));
                            } else {
                                object.put("discountChangeNoti", add_disc.getHint().toString().trim());
                            }
                        }
                        objectArray.put(object);

                        JSONObject confirmObject = new JSONObject();
                        confirmObject.put("pktMasterId", arrayList.get(0).getPktMasterId());
                        confirmObject.put("userDiscount", add_disc.getText().toString().trim());
                        confirmObject.put("userPerCaratePrice", edtAddCts.getText().toString().trim());
                        cconfArray.put(confirmObject);
                    } else {
                        for (int j = 0; j < arrayList.size(); j++) {
                            JSONObject object = new JSONObject();
                            object.put("pktMasterId", arrayList.get(j).getPktMasterId());
                            object.put("dispDisc", arrayList.get(j).getDisc());
                            if (arrayList.get(j).isHold()) {
                                object.put("isAvailableNoti", hold_isAvailableNoti.isChecked());
                            } else {
                                object.put("isAvailableNoti", false);
                            }

                            object.put("isPriceRevNoti", priceRevNoti.isChecked());

                            objectArray.put(object);
                        }
                    }

                    if (objectArray.length() > 0) {
                        jsonObject.put("listOfJsonObject", objectArray);
                    }
                    if (cconfArray.length() > 0) {
                        confirmJsonObject.put("listOfJsonObject", cconfArray);
                    }

                    // As in the Discount variant, the offer body is sent only for one row with the
                    // discount notice checked.
                    boolean confirm = false;
                    if (arrayList.size() == 1) {
                        if (discountNoti.isChecked()) {
                            confirm = true;
                        }
                    }

                    showWishListConfirm(activity, jsonObject, confirmJsonObject, confirm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                dialog.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();

        Window window = dialog.getWindow();
        window.setLayout(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Final wishlist confirmation: confirm posts jsonObject through postAndPromptRating together
     * with confirmParams and the confirm flag, so the offer body can follow a successful save. A
     * null or empty jsonObject closes the dialog with nothing sent.
     */
    public static void showWishListConfirm(final Activity context, final JSONObject jsonObject, final JSONObject confirmParams, final boolean confirm) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmWishListTitle)));
        alert.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        alert.setCancelable(false);
        alert.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (jsonObject != null && jsonObject.length() > 0) {

                    postAndPromptRating(context, jsonObject, confirmParams, confirm);


                }
            }
        });
        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();



        // Buttons are fetched after show(), when they exist, to apply the default font.
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTypeface(UiUtils.loadDefaultFont(context));

        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTypeface(UiUtils.loadDefaultFont(context));


    }

    /**
     * Validates a typed per-carat price for the stone at position. Discount = 100 - price / gRap *
     * 100, shown as the hint of add_disc; it must lie between the stone's discount and that
     * discount plus 5, inclusive. Example with gRap 1000 and discount "30": 680 gives 32.00,
     * accepted; 600 gives 40, over the top, discountError; 750 gives 25, under the bottom,
     * ctsErrorfinal. An empty field clears the hint and disables submit.
     */
    static void validateDiscount(final Activity activity, List<Discount> arrayList, int position, EditText edtAddCts, EditText add_disc, TextView okay) {


        double marketPrice = 0;
        DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

        if (!edtAddCts.getText().toString().trim().isEmpty()) {
            String value = edtAddCts.getText().toString().trim();
            // A leading "." is replaced by "0" in the field too; setText fires that field's
            // watcher again, which runs this check once more with "0".
            if (value.startsWith(".")) {
                value = "0";
                edtAddCts.setText("0");
            }
            marketPrice = Double.parseDouble(value);
        } else {
            // -999 marks an empty field and sends the code to the branch that clears the hint and
            // the error.
            marketPrice = -999;
        }

        if (marketPrice != -999) {
            // For example price 680 over gRap 1000 is 0.68, times 100 is 68, so the discount is
            // 32.
            double calculatedDiscount = 100 - ((marketPrice / (double) arrayList.get(position).getgRap()) * 100.0);
            add_disc.setHint(String.valueOf(twoDecimalFormat.format(calculatedDiscount)));
            // getDiscount() is text and must parse as a number, or parseDouble throws inside the
            // watcher.
            double maxValue = Double.parseDouble(arrayList.get(position).getDiscount()) + 5.0;
            double minValue = Double.parseDouble(arrayList.get(position).getDiscount());

            // The nested ternaries amount to "calculatedDiscount > maxValue or calculatedDiscount
            // < minValue"; the bounds themselves are accepted.
            if (calculatedDiscount > maxValue ? calculatedDiscount > maxValue :
                    (calculatedDiscount < minValue ? calculatedDiscount < minValue : false)) {
                if (calculatedDiscount > maxValue) {
                    edtAddCts.setError(activity.getResources().getString(R.string.discountError));
                    edtAddCts.requestFocus();
                } else if (calculatedDiscount < minValue) {
                    edtAddCts.setError(activity.getResources().getString(R.string.ctsErrorfinal));
                    edtAddCts.requestFocus();
                }
            } else {

                edtAddCts.setError(null);
                okay.setEnabled(true);
                okay.setClickable(true);
                // Returning here keeps submit enabled; every other path falls through to the
                // disable below.
                return;
            }
        } else {
            edtAddCts.setError(null);
            add_disc.setHint("");
        }
        // Reached when the value is out of range or the field is empty.
        okay.setEnabled(false);
        okay.setClickable(false);
    }

    /**
     * Validates a typed discount for the stone at position. Per-carat price = gRap * (100 -
     * discount) / 100, shown as the hint of edtAddCts; the discount must lie between the stone's
     * discount and that discount plus 5, inclusive. Example with gRap 1000 and discount "30": 32
     * gives 680.00 and is accepted, while 36 or 28 show discountError. An empty field clears the
     * hint and disables submit.
     */
    static void validateCarat(final Activity activity, List<Discount> arrayList, int position, EditText edtAddCts, EditText add_disc, TextView okay) {

        double enteredDiscount = 0;
        DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

        if (!add_disc.getText().toString().trim().isEmpty()) {
            String value = add_disc.getText().toString().trim();
            // As in validateDiscount, a leading "." becomes "0", and setText re-runs this field's
            // watcher.
            if (value.startsWith(".")) {
                value = "0";
                add_disc.setText("0");
            }
            enteredDiscount = Double.parseDouble(value);
        } else {
            enteredDiscount = -999;
        }
        if (enteredDiscount != -999) {
            double gRap = arrayList.get(position).getgRap();
            // For example gRap 1000 and discount 32 give 1000 * 68 / 100 = 680.
            Double caratPrice =(gRap * (100 - enteredDiscount)) / 100;
             edtAddCts.setHint(String.valueOf(twoDecimalFormat.format(caratPrice)));
            Double maxValue = Double.valueOf(arrayList.get(position).getDiscount()) + 5;
            Double minValue = Double.valueOf(arrayList.get(position).getDiscount());

            // Same range test as validateDiscount, but both out-of-range sides show the single
            // discountError message.
            if (enteredDiscount > maxValue ? enteredDiscount > maxValue : (enteredDiscount < minValue ? enteredDiscount < minValue : false)) {

                add_disc.setError(activity.getResources().getString(R.string.discountError));
                add_disc.requestFocus();
            } else {

                add_disc.setError(null);
                okay.setEnabled(true);
                okay.setClickable(true);
                // Only an in-range discount leaves submit enabled.
                return;
            }
        } else {
            add_disc.setError(null);
            edtAddCts.setHint("");
        }

        // Out of range or empty: submit stays disabled until a valid discount is typed.
        okay.setEnabled(false);
        okay.setClickable(false);
    }

    /**
     * Fetches the user's short-hold usage, then opens either the lab warning or the duration
     * picker for the selected stones. Network errors are shown as a toast. A status other than 200
     * does nothing.
     */
    public static void checkHoldLimit(final Activity activity, final String userid, final List<Discount> arrayList) {
        // The user id is appended straight onto the count URL; an empty JSONObject is passed along
        // with the GET.
        JsonApi.getJson(activity, ApiUrls.getShUsedCntUrl + userid, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(final String error) {
                showToast(activity, error);

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {

                        // Missing or null fields stay 0, which gives remain 0 in the picker and so
                        // blocks submit.
                        int used = 0;
                        int userLimit = 0;

                        if (object.has("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data.has("used") && !data.isNull("used")) {
                                used = data.getInt("used");
                            }
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                userLimit = data.getInt("userLimit");
                            }

                        }

                        // An empty selection shows the select_one_stone toast and opens no dialog.
                        if (arrayList.size() > 0) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("userId", userid);
                                JSONArray objectArray = new JSONArray();
                                boolean isLab = false;
                                for (int j = 0; j < arrayList.size(); j++) {
                                    // One in-lab stone anywhere in the selection is enough to
                                    // route through the lab warning first.
                                    if (arrayList.get(j).isInLab()) {
                                        isLab = true;
                                    }
                                    JSONObject stoneJson = new JSONObject();
                                    stoneJson.put("pktMasterId", arrayList.get(j).getPktMasterId());
                                    objectArray.put(stoneJson);
                                }

                                if (objectArray.length() > 0) {
                                    jsonObject.put("listOfJsonObject", objectArray);
                                }

                                // The lab path passes an empty list as the wishlist list and the
                                // selection as holdList, which is what the picker counts.
                                if (isLab)
                                    showLabAlertDialog("addToAlvoRio", jsonObject, new ArrayList<>(), activity, userid, used, userLimit, arrayList);
                                else
                                    showHoldDurationDialog(jsonObject, activity, used, userLimit, arrayList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            DialogHelper.showToast(activity, activity.getString(R.string.select_one_stone));


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        });
    }

    /**
     * Same flow as checkHoldLimit for SearchResult rows, leading to the search lab warning or the
     * search duration picker; a status other than 200 does nothing.
     */
    public static void checkHoldLimitForSearch(final FragmentActivity activity, final String userid, final List<SearchResult> arrayList) {

        JsonApi.getJson(activity, ApiUrls.getShUsedCntUrl + userid, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(final String error) {
                showToast(activity, error);

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {

                        // Absent or null values stay 0, so the picker then blocks submit.
                        int used = 0;
                        int userLimit = 0;

                        if (object.has("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data.has("used") && !data.isNull("used")) {
                                used = data.getInt("used");
                            }
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                userLimit = data.getInt("userLimit");
                            }

                        }

                        // Builds the hold body only when something is selected; otherwise it shows
                        // the select_one_stone toast.
                        if (arrayList.size() > 0) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("userId", userid);
                                JSONArray objectArray = new JSONArray();
                                boolean isLab = false;
                                for (int j = 0; j < arrayList.size(); j++) {
                                    if (arrayList.get(j).isInLab()) {
                                        isLab = true;
                                    }
                                    JSONObject stoneJson = new JSONObject();
                                    stoneJson.put("pktMasterId", arrayList.get(j).getPktMasterId());
                                    objectArray.put(stoneJson);
                                }

                                if (objectArray.length() > 0) {
                                    jsonObject.put("listOfJsonObject", objectArray);
                                }

                                // Any in-lab row sends the flow through the search lab warning
                                // before the picker.
                                if (isLab)
                                    showLabAlertDialogForSearch("addToAlvoRio", jsonObject, new ArrayList<>(), activity, userid, used, userLimit, arrayList);
                                else
                                    showHoldDurationDialogForSearch(jsonObject, activity, used, userLimit, arrayList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            DialogHelper.showToast(activity, activity.getString(R.string.select_one_stone));


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        });
    }

    /**
     * Hides the current progress dialog and clears the field; if none is showing the field is left
     * as is, and the next showProgressDialog replaces it anyway.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows message in the error box unless one is already showing, in which case the new message
     * is dropped. Exceptions while building the box are printed and swallowed.
     */
    public static void showErrorMessage(final Activity activity, String message) {
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                return;
            }
            errorDialog = new Dialog(activity);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own shape show; it is set on the
            // window before the content and before show().
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.setContentView(R.layout.dialog_error_message_box);

            TextView tvDialogMsg = (TextView) errorDialog.findViewById(R.id.idTvDialogMsg);
            // Html.fromHtml renders tags in message, so a plain-text message containing "<" is
            // read as markup.
            tvDialogMsg.setText(Html.fromHtml(message));

            Button btnOk = (Button) errorDialog.findViewById(R.id.btnOk);
            btnOk.getBackground().setLevel(7);
            try {
                ImageView ivLogo = (ImageView) errorDialog.findViewById(R.id.iv_dlg_logo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field on OK lets the next call build a new box.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    errorDialog = null;
                }
            });

            errorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; any exception,
     * such as a missing service, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null
            // otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with nothing focused the call
     * does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
