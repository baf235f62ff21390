/*
 * Moves an existing request to another day and time slot and posts the change to the server.
 * onViewCreated binds the views, starts fetching the master time list for the spinner, checks same
 * day, then parses requestedDateTime to preset the date and time text and pick the matching day
 * button. Each day change fetches that day's slots into timePicks, which the grid picker opened
 * from the time text shows; picking one writes timeText. Submit reads timeText, adds slotId and
 * the day flag to requestBody and posts it, so the fields act as shared state between several
 * asynchronous callbacks.
 */
package app.action;

import androidx.fragment.app.DialogFragment;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.config.ApiUrls;
import app.adapter.TimeSlotAdapter;
import app.callback.ResponseCallback;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.timePick;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for changing the date and time of an existing request. The constructor presets are the
 * only inputs, and the dialog reads them again on every day change. Submitting posts the edited
 * body once; on status 200 it closes itself with dismiss().
 */
public class EditTimeRequestDialog extends DialogFragment implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener,
        TimeSlotAdapter.OnTimeSlotSelectedListener {
    /**
     * Assigned from getActivity() in both onCreate and onViewCreated; the network callbacks use it
     * later for toasts and string resources.
     */
    private Context context;

    private RadioGroup dayGroup;
    private RadioButton sameDayButton, nextDayButton, nowButton;
    private TextView dateText, noteText, timeText;
    private TextView errorText, hourText, minutesText;
    private ImageView closeButton;
    private TextView cancelButton, submitButton;
    private Spinner hoursSpinner, minutesSpinner, timeSpinner;
    private LinearLayout timeSelectionLayout;

    /**
     * Display strings only: each is written into dateText when its radio button becomes checked,
     * while the slot query itself is sent the codes "s" or "n".
     */
    private String sameDayDate = "";
    private String nextDayDate = "";
    private String requestedTime = "";
    /**
     * Copy of timeText taken when submit is pressed; a successful loadTimeSlots resets it to empty
     * and writes that empty value into timeText.
     */
    private String selectedTime = "";

    /**
     * Holds the caller's object itself, since the constructor assigns the reference; submitRequest
     * puts its keys into this same object, so keys from an earlier submit stay in it.
     */
    private JSONObject requestBody = new JSONObject();

    /**
     * Set true by onItemSelected when hour 18 and minute 45 are chosen together.
     */
    private boolean hasTimeError = false;

    /**
     * Spinner items: the current request's own time at index 0, followed by the server's master
     * list; rebuilt on every successful loadTimeOptions.
     */
    private ArrayList<String> timeStrings = new ArrayList<>();

    private String userId = "";
    private String logTag = "EditViewRequestFragmentDialog";
    /**
     * Shown one second after the view is created when it isn't empty; a null value makes the
     * equals call throw inside the try, where it is only printed.
     */
    private String pendingMessage;

    private SessionManager userSession;
    private SessionManager preferenceStore;

    /**
     * Last hour and minute picked from their spinners; an empty string means the placeholder at
     * position 0 is selected.
     */
    private String selectedHour = "";
    private String selectedMinute = "";
    /**
     * Passed on to TimeSlotAdapter and compared with equals in onViewCreated, so it must not be
     * null.
     */
    private String requestType;

    /**
     * requestedDateTime must follow yyyy-MM-dd HH:mm:ss.SSS; a value whose time part is
     * 14:30:05.000 is shown as 14:30. slotId is sent as the only element of listOfStrings.
     */
    String slotId, requestedDateTime;

    /**
     * Replaced with a new adapter each time the picker opens, so it always reads the current
     * contents of timePicks.
     */
    private TimeSlotAdapter timeAdapter;
    /**
     * Slots for the day loaded last; cleared and refilled on each successful loadTimeSlots and
     * handed by reference to the grid adapter.
     */
    private ArrayList<timePick> timePicks = new ArrayList<>();
    /**
     * Keeps the most recently shown picker so that dismissTimePicker, used by onPause, a slot tap
     * and the close icon, can close it.
     */
    private Dialog timePickerDialog;

    /**
     * All state arrives through these arguments rather than a Bundle; the annotation silences the
     * lint check on fragments with non-default constructors.
     */
    @SuppressLint("ValidFragment")
    public EditTimeRequestDialog(String sameDayPreset, String nextDayPreset,
                                 String presetTime, JSONObject payload, String pendingMsg,
                                 String reqType, String currentRequestedDateTime, String currentSlotId) {
        sameDayDate = sameDayPreset;
        nextDayDate = nextDayPreset;
        requestedTime = presetTime;
        requestBody = payload;
        pendingMessage = pendingMsg;
        requestType = reqType;
        requestedDateTime = currentRequestedDateTime;
        slotId = currentSlotId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_edit_view_request_dialog,
                container,
                false
        );
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog and its time picker whenever the host pauses, so neither survives a
        // trip to the background.
        dismissTimePicker();
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then the resize is
        // skipped; otherwise the window fills the width and wraps its content height.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        // Back presses and outside taps no longer close the dialog; only the close or cancel
        // controls, a status-200 submit, or onPause do.
        setCancelable(false);

        userSession = new SessionManager(context);
        // The cast assumes the session stores uId as a String.
        userId = (String) userSession.getUserDetails().get("uId");
        preferenceStore = new SessionManager(context);

        closeButton = (ImageView) view.findViewById(R.id.imgClose);
        dayGroup = (RadioGroup) view.findViewById(R.id.radDay);
        sameDayButton = (RadioButton) view.findViewById(R.id.rdSameDay);
        nextDayButton = (RadioButton) view.findViewById(R.id.rdNextDay);
        nowButton = (RadioButton) view.findViewById(R.id.rdNow);
        dateText = (TextView) view.findViewById(R.id.txtDate);
        noteText = (TextView) view.findViewById(R.id.txtNote);
        errorText = (TextView) view.findViewById(R.id.txtError);
        hourText = (TextView) view.findViewById(R.id.txtHour);
        minutesText = (TextView) view.findViewById(R.id.txtMinutes);
        timeText = (TextView) view.findViewById(R.id.txtTime);
        hoursSpinner = (Spinner) view.findViewById(R.id.spinnerForHours);
        minutesSpinner = (Spinner) view.findViewById(R.id.spinnerForMinutes);
        timeSpinner = (Spinner) view.findViewById(R.id.spinnerTime);
        timeSelectionLayout = (LinearLayout) view.findViewById(R.id.timeSelectionLayout);


        if (requestType.equals("Ebid")) {
             nowButton.setText(context.getResources().getString(R.string.flexible));
            nowButton.setVisibility(View.GONE);
        } else {
            nowButton.setText(context.getResources().getString(R.string.flexible));
            nowButton.setVisibility(View.GONE);
        }

        sameDayButton.setTypeface(UiUtils.loadDefaultFont(context));
        nextDayButton.setTypeface(UiUtils.loadDefaultFont(context));
        nowButton.setTypeface(UiUtils.loadDefaultFont(context));

        cancelButton = (TextView) view.findViewById(R.id.txtCancel);
        cancelButton.setOnClickListener(this);

        submitButton = (TextView) view.findViewById(R.id.txtSubmit);
        submitButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        timeText.setOnClickListener(this);

        // The listener is registered before the setChecked call below, so checking a button that
        // wasn't already checked runs onCheckedChanged, which loads that day's slots and reloads
        // the time options.
        dayGroup.setOnCheckedChangeListener(this);

        // Asynchronous: the spinner is only filled once the response arrives, after the rest of
        // this method has finished.
        loadTimeOptions();
        sameDayButton.setChecked(true);
        dateText.setText(sameDayDate);

        timeSelectionLayout.setVisibility(View.VISIBLE);
        dayGroup.setVisibility(View.VISIBLE);
        noteText.setVisibility(View.VISIBLE);

        try {

            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            // A missing or malformed requestedDateTime jumps to the catch, leaving the same-day
            // date set above and the time text untouched.
            java.util.Date parsedDateTime = dateTimeFormat.parse(requestedDateTime);
            String formattedDate = dateFormat.format(parsedDateTime);
            String formattedTime = timeFormat.format(parsedDateTime);

            dateText.setText(formattedDate);
            timeText.setText(formattedTime);

            // Both sides use dd-MM-yyyy, so only an exact match with today's date chooses same
            // day; every other date checks next day.
            String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new java.util.Date());
            RadioButton selectedDay = (currentDate.compareTo(formattedDate) == 0) ? sameDayButton : nextDayButton;
            // Checking a different button from the one already checked fires onCheckedChanged,
            // which overwrites dateText with the preset date string and reloads the slots.
            selectedDay.setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show pending message if available
        Handler handler = new Handler();
        // The one-second delay shows the message only after the dialog is on screen. If the
        // fragment has left by then, getActivity() may be null, and the catch swallows the error.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!pendingMessage.equals("")) {
                        DialogHelper.showErrorMessage(getActivity(), pendingMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before content is added to the window; the freshly created
        // dialog has none yet, so the title bar can still be removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void setupTimeSpinner(ArrayList<String> timeList) {
        // Rows use black text and custom fonts; the drop-down rows load their font from assets on
        // every call.
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, timeList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                tv.setTextColor(context.getResources().getColor(R.color.text_black));
                tv.setTypeface(font);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView txtText = (TextView) view;
                txtText.setTypeface(UiUtils.loadDefaultFont(context));
                txtText.setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                spinnerInteracted = false;
                return true;
            }
        };
        timeAdapter.setDropDownViewResource(R.layout.reg_spinner);
        timeSpinner.setAdapter(timeAdapter);
        // Index 0 is the request's own time because loadTimeOptions always adds it first.
        timeSpinner.setSelection(0);

        try {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            // Writes the request's original time back into timeText, replacing a slot picked
            // earlier or a value cleared by loadTimeSlots; on a parse failure the text is emptied
            // instead.
            java.util.Date parsedDateTime = dateTimeFormat.parse(requestedDateTime);
            String formattedTime = timeFormat.format(parsedDateTime);

            timeText.setText(formattedTime);

        } catch (Exception e) {
            e.printStackTrace();
            timeText.setText("");
        }
    }

    /**
     * true hides the date and time row for the flexible choice; the note stays visible in both
     * cases.
     */
    private void setDateTimeVisibility(boolean isNowSelected) {
        if (isNowSelected) {
            dateText.setVisibility(View.GONE);
            timeSelectionLayout.setVisibility(View.GONE);
        } else {
            dateText.setVisibility(View.VISIBLE);
            timeSelectionLayout.setVisibility(View.VISIBLE);
        }
        noteText.setVisibility(View.VISIBLE);
    }

    private void showTimePicker() {
        // Showing a window for an activity that is gone or finishing fails, so the picker is not
        // created at all then.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // Every call builds a new dialog and overwrites the field, so only the latest picker can
        // be closed through dismissTimePicker.
        timePickerDialog = new Dialog(getActivity());
        timePickerDialog.setContentView(R.layout.dialog_select_time);
        timePickerDialog.setCancelable(true);

        // Make background transparent
        timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Apply custom dim amount
        Window window = timePickerDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Adds the dim bit to the existing flags so dimAmount takes effect.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f; // 0.0 = no dim, 1.0 = full black
        window.setAttributes(lp);

        // Make dialog match parent
        timePickerDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Show the dialog
        timePickerDialog.show();

        // Find views (after setContentView and show)
        ImageView ivClose = timePickerDialog.findViewById(R.id.ivClose);
        RecyclerView rvTime = timePickerDialog.findViewById(R.id.rvTime);

        // Setup RecyclerView
        rvTime.setHasFixedSize(true);
        // Four slots per row.
        rvTime.setLayoutManager(new GridLayoutManager(context, 4));
        // The adapter shares timePicks and reports taps back to onTimeSelected through this
        // fragment.
        timeAdapter = new TimeSlotAdapter(getActivity(), timePicks, this, requestType);
        rvTime.setAdapter(timeAdapter);

        // Close button click -> dismiss the dialog
        ivClose.setOnClickListener(v -> dismissTimePicker());

    }

    @Override
    public void onTimeSelected(String selectedTime, int position) {
        dismissTimePicker();
        // Offset by one because spinner index 0 holds the request's own time, so the first grid
        // cell, position 0, selects spinner item 1.
        timeSpinner.setSelection(position+1);
        timeText.setText(selectedTime);

    }


    /**
     * Builds the outgoing body from the checked day button and timeText, then posts it once; a
     * failed put is only printed and the request is still sent.
     */
    private void submitRequest() {
        try{
            JSONArray listOfStrings = new JSONArray();
            listOfStrings.put(slotId);
            // The slot being edited is always sent as a one-element array.
            requestBody.put("listOfStrings", listOfStrings);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (nowButton.isChecked()) {
            try {
                // Flexible sends flag2 true with the literal text Flexible instead of a time; same
                // day sends flag true and next day flag false, each together with timeText.
                requestBody.put("flag2", true);
                requestBody.put("otherData", "Flexible");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (sameDayButton.isChecked()) {
            try {
                requestBody.put("flag", true);
                // Sends the displayed time text, not the spinner value. onClick has already
                // checked that it isn't empty.
                requestBody.put("otherData",timeText.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (nextDayButton.isChecked()) {
            try {
                requestBody.put("flag", false);
                requestBody.put("otherData",timeText.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JsonApi.postJsonChecked(getActivity(), ApiUrls.editUserViewRequestUrl, requestBody, true, new ResponseCallback() {
            @Override
            public void onError(String responseJson) {
                // Error responses are shown to the user as raw text, and the dialog stays open.
                DialogHelper.showToast(getActivity(),responseJson);
            }

            @Override
            public void onSuccess(String responseJson) {
                try {
                    JSONObject responseObject = new JSONObject(responseJson);
                    // A response without status or message throws here and falls to the catch,
                    // leaving the dialog open with no toast.
                    int statusCode = responseObject.getInt("status");
                    String message = responseObject.getString("message");
                    ToastUtils.showToast(context, message);

                    // Only status 200 closes the dialog; any other code shows the server message
                    // and keeps the dialog open so the user can try again.
                    if (statusCode == 200) {
                        DialogHelper.showToast(getActivity(),message);
                        dismiss();
                    } else {
                        DialogHelper.showToast(getActivity(),message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the slot grid for one day code ("s" or "n") and turns every response row into up to
     * four timePick entries.
     */
    private void loadTimeSlots(String selectedDate) {
        // The code is URL-encoded before being placed into the URL template.
        String url = String.format(ApiUrls.getAppointmentTableMasterWiseUrl, Uri.encode(selectedDate));

        JSONObject requestBody = new JSONObject();

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            // Failures are ignored, so timePicks keeps whatever slots were loaded before.
            @Override
            public void onError(String responseJson) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int statusCode = responseObject.getInt("status");
                    if (statusCode == 200) {
                        // Cleared only on status 200, so the grid shows the old slots until a good
                        // response arrives.
                        timePicks.clear();
                        JSONArray array = responseObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject element = array.getJSONObject(i);

                            // Each row can hold slot1 to slot4; missing or JSON-null slots are
                            // skipped and the order is kept, so rows [{slot1:A, slot2:null,
                            // slot3:B}, {slot1:C}] give [A, B, C].
                            if (element.has("slot1") && !element.isNull("slot1")) {
                                JSONObject timeObject = element.getJSONObject("slot1");
                                timePick time = new timePick();
                                // A slot lacking any of time, time24, slotAvailable,
                                // isAvailableForEbid or isPast throws, ending the loop with only
                                // the slots read up to that point.
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timePicks.add(time);
                            }

                            if (element.has("slot2") && !element.isNull("slot2")) {
                                JSONObject timeObject = element.getJSONObject("slot2");
                                timePick time = new timePick();
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timePicks.add(time);
                            }

                            if (element.has("slot3") && !element.isNull("slot3")) {
                                JSONObject timeObject = element.getJSONObject("slot3");
                                timePick time = new timePick();
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timePicks.add(time);
                            }

                            if (element.has("slot4") && !element.isNull("slot4")) {
                                JSONObject timeObject = element.getJSONObject("slot4");
                                timePick time = new timePick();
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timePicks.add(time);
                            }

                        }
                        // After new slots arrive, the shown time is emptied, so submit requires a
                        // fresh pick unless setupTimeSpinner writes the request's time back
                        // afterwards.
                        selectedTime = "";
                        timeText.setText(selectedTime);

                    } else {
                        // A non-200 status keeps the previous slot list and only shows the
                        // server-down message.
                        ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void dismissTimePicker() {
        // The null check covers a picker that was never opened, and isShowing skips one that is
        // already closed.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
    }

    /**
     * Starts true; the spinner adapter's isEnabled sets it to false.
     */
    boolean spinnerInteracted = true;

    /**
     * Fetches the master time list and rebuilds the time spinner with the request's own time
     * placed first.
     */
    private void loadTimeOptions() {

        String url = String.format(ApiUrls.getAppointmentMasterSlotUrl);

        JSONObject requestBody = new JSONObject();

        // The callback runs after the request finishes and fills the spinner asynchronously.
        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String responseJson) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int statusCode = responseObject.getInt("status");
                    if (statusCode == 200) {
                        timeStrings.clear();

                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                       SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                        // A parse failure here, or one while reading data, skips setupTimeSpinner,
                        // so the spinner keeps its previous adapter.
                        java.util.Date parsedDateTime = dateTimeFormat.parse(requestedDateTime);
                        String formattedTime = timeFormat.format(parsedDateTime);

                        timeStrings.add(formattedTime);

                        JSONArray array = responseObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            timeStrings.add(array.get(i).toString());
                        }

                        setupTimeSpinner(timeStrings);
                    } else {
                        // Uses the fragment's getResources(), which throws once the fragment is
                        // detached; the catch below absorbs that.
                        ToastUtils.showToast(context, getResources().getString(R.string.server_down));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is already attached during onCreate, so getActivity() returns it here.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
            case R.id.txtCancel:
                dismiss();
                break;
            case R.id.txtSubmit:
                // Asks for a time whenever flexible isn't checked.
                if (!nowButton.isChecked()) {
                    // The text shown on screen is the source of truth; an empty text blocks the
                    // request with a toast, while flexible skips the check entirely.
                    selectedTime = timeText.getText().toString();
                    if (selectedTime.equals("")) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.timeRequired));
                        return;
                    }
                }

                submitRequest();
                break;
            case R.id.txtTime:
                // Tapping the time does nothing until a slot load has returned at least one entry.
                if (timePicks.size() > 0) {
                    showTimePicker();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rdNow:
                setDateTimeVisibility(true);
                break;
            case R.id.rdSameDay:
                dateText.setText(sameDayDate);
                // The day codes are sent exactly as written.
                loadTimeSlots("s");
                loadTimeOptions();
                setDateTimeVisibility(false);

                try {

                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                       SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                    // Only the same-day branch restores the request's time right away; next day
                    // waits for the responses.
                    java.util.Date parsedDateTime = dateTimeFormat.parse(requestedDateTime);
                    String formattedTime = timeFormat.format(parsedDateTime);

                    timeText.setText(formattedTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.rdNextDay:
                dateText.setText(nextDayDate);
                loadTimeSlots("n");
                loadTimeOptions();
                setDateTimeVisibility(false);
                break;
        }
    }

    /**
     * Position 0 in either spinner is a placeholder: it clears the stored value and returns
     * without changing the error state.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnerForHours:
                if (position > 0) {
                    selectedHour = parent.getItemAtPosition(position).toString();

                    // Picking hour 18 while minute 45 is already chosen shows the time error, and
                    // the same happens for minute 45 after hour 18, so 18:45 is rejected in either
                    // order.
                    if (selectedHour.equals("18") && selectedMinute.equals("45")) {
                        errorText.setText(context.getResources().getString(R.string.timeError));
                        errorText.setVisibility(View.VISIBLE);
                        hasTimeError = true;
                        return;
                    }
                } else {
                    selectedHour = "";
                    return;
                }
                break;
            case R.id.spinnerForMinutes:
                if (position > 0) {
                    selectedMinute = parent.getItemAtPosition(position).toString();

                    if (selectedHour.equals("18")) {
                        if (selectedMinute.equals("45")) {
                            errorText.setText(context.getResources().getString(R.string.timeError));
                            errorText.setVisibility(View.VISIBLE);
                            hasTimeError = true;
                            return;
                        } else {
                            errorText.setVisibility(View.GONE);
                            return;
                        }
                    }
                } else {
                    selectedMinute = "";
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only by a real pick that didn't form the 18:45 combination, and it clears any
        // earlier error.
        errorText.setVisibility(View.GONE);
        hasTimeError = false;
    }

    /**
     * Nothing to do: the stored hour, minute and error state are left unchanged.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
