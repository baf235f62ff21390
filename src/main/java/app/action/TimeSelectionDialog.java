/*
 * Lets the user choose when a request should be handled, then posts that choice, merged into the
 * caller's params, to the save-view-request endpoint. When scheduledTime is empty, the user picks
 * same day, next day or a flexible option (hidden for Ebid and Ebid1). Each day choice fetches
 * hour strings into timeSpinner and that day's slots into timeSlots, and tapping txtTime opens a
 * grid of those slots whose pick comes back through onTimeSelected. When scheduledTime is given in
 * milliseconds, the day and time controls are hidden and submitting sends only a toDate built from
 * the shown date. Submit checks that a time was chosen, submitSelection dismisses the dialog on
 * status 200, and any pause of the fragment also dismisses it.
 */
package app.action;

import com.nordalin.shivamjewels.Utility.DialogHelper;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TimeSlotAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Entity.timePick;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSelectionDialog extends DialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, TimeSlotAdapter.OnTimeSlotSelectedListener {

    /**
     * Set from the hosting activity in onCreate and onViewCreated; the network callbacks use it
     * for toasts and string resources.
     */
    Context    context;

    ImageView                                imgClose;
    TextView                                 txtCancel, txtSubmit;
    RadioGroup                               dayGroup;
    RadioButton                              sameDayButton, nextDayButton, nowButton;
    TextView                                 txtNote, txtDate, txtError;
    TextView txtHour, txtMinutes;
    Spinner hoursSpinner, minutesSpinner;
    /**
     * userSession supplies userId from the stored user details.
     */
    SessionManager sessionHelper, userSession;

    TextView          txtTime;
    /**
     * Adapter of the slot grid, rebuilt each time showTimePicker opens the picker.
     */
    TimeSlotAdapter   timeAdapter;
    /**
     * The slot picker dialog; null until showTimePicker first runs.
     */
    Dialog            timeDialog ;
    Spinner           timeSpinner;
    LinearLayout      timeLayout;
    /**
     * sameDayText and nextDayText are shown in txtDate for the matching day option. An empty
     * scheduledTime means the user picks a day and time. selectedTime is read from txtTime when
     * the user submits.
     */
    String            sameDayText = "", nextDayText = "", scheduledTime = "", selectedTime = "";
    String            dialogTag = "SameNextDayDialog";
    String            userId = "";
    String            message = "";
    String            bidType = "";
    /**
     * The caller's request body. submitSelection adds keys to this same object before posting it.
     */
    JSONObject        params = new JSONObject();
    /**
     * Set true by onItemSelected when hour 18 and minute 45 are both chosen.
     */
    boolean           hasError = false;
    /**
     * Entries of timeSpinner; after loadHours, index 0 is always the "HH:MM" placeholder.
     */
    ArrayList<String> timeStrings = new ArrayList<>();
    /**
     * Slots for the chosen day, filled by loadTimeSlots and read by TimeSlotAdapter through the
     * same list reference. While it is empty, taps on txtTime do nothing.
     */
    ArrayList<timePick> timeSlots = new ArrayList<>();
    /**
     * Updated as a side effect each time the spinner adapter's isEnabled is queried.
     */
    boolean           placeholderShown = true;

    /**
     * Hour and minute picked in the hour and minute spinners; an empty string means the
     * placeholder row is selected.
     */
    private String selectedHour = "", selectedMinute = "";


    public TimeSelectionDialog() {
        // Required empty public constructor
    }

    /**
     * These values are not stored in fragment arguments, so a fragment the system recreates
     * through the empty constructor starts with the field defaults instead.
     */
    @SuppressLint("ValidFragment")
    public TimeSelectionDialog(String sameDayText, String nextDayText, String scheduledTime,
                               JSONObject params, String message, String bidType) {
        this.sameDayText   = sameDayText;
        this.nextDayText   = nextDayText;
        this.scheduledTime = scheduledTime;
        this.params        = params;
        this.message       = message;
        this.bidType       = bidType;
    }

    /**
     * Without a scheduled time, the checked option decides the keys: flexible puts flag2 true and
     * otherData "Flexible"; same day puts flag true and next day puts flag false, both with
     * otherData set to selectedTime. If no option is checked, params go out unchanged. With a
     * scheduled time, only toDate is added. JSON errors are printed and the post still goes ahead.
     */
    private void submitSelection() {

        if (scheduledTime.equals("")) {
            if (nowButton.isChecked()) {
                try {
                    params.put("flag2", true);
                    params.put("otherData", "Flexible");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (sameDayButton.isChecked()) {
                try {
                    params.put("flag", true);
                    params.put("otherData", selectedTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (nextDayButton.isChecked()) {
                try {
                    params.put("flag", false);
                    params.put("otherData", selectedTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // txtDate holds the "dd-MM-yyyy hh:mm a" text written in onViewCreated, and the
                // helper converts that text for the server.
                String todate = UiUtils.convertDashDateToIso(txtDate.getText().toString().trim());
                params.put("toDate", todate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Errors from the request appear as a toast, and the dialog stays open.
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserViewRequestUrl, params, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String jsonString) {
                JSONObject success = null;
                try {
                    success = new JSONObject(jsonString);
                    int status = success.getInt("status");
                    String message = success.getString("message");
                    String data = success.getString("data");

                    // matches("") is true only for an empty message. In that case the data field
                    // is shown instead; for example, message "" with data "Saved" gives the toast
                    // "Saved".
                    if (message.matches("")) {
                        ToastUtils.showToast(context, data);
                    } else {
                        ToastUtils.showToast(context, message);
                    }

                    /* Close fragment on successful submission */
                    if (status == 200) {
                        // Any other status leaves the dialog open, so the user can change the
                        // choice and submit again.
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The date argument is the code "s" or "n" passed by onCheckedChanged, URL-encoded into the
     * endpoint template. Request errors are ignored silently.
     */
    private void loadTimeSlots(String date) {
        String url = String.format(ApiUrls.getAppointmentTableMasterWiseUrl, Uri.encode(date));
        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String jsonString) {
                JSONObject response = null;
                try {
                    response = new JSONObject(jsonString);
                    int status = response.getInt("status");

                    if (status == 200) {
                        // The list is cleared only after a 200 status, so a failed reply keeps the
                        // previous day's slots.
                        timeSlots.clear();

                        JSONArray timeArr = response.getJSONArray("data");
                        // Each data element can hold up to four slots, slot1 to slot4, added in
                        // that order, and absent or null ones are skipped. For example, elements
                        // {slot1, slot2} and {slot1} yield three slots.
                        for (int i = 0; i < timeArr.length(); i++) {
                            JSONObject element = timeArr.getJSONObject(i);
                            if (element.has("slot1") && !element.isNull("slot1")) {
                                JSONObject timeObject = element.getJSONObject("slot1");
                                timePick time = new timePick();
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timeSlots.add(time);
                            }

                            if (element.has("slot2") && !element.isNull("slot2")) {
                                JSONObject timeObject = element.getJSONObject("slot2");
                                timePick time = new timePick();
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timeSlots.add(time);
                            }

                            if (element.has("slot3") && !element.isNull("slot3")) {
                                JSONObject timeObject = element.getJSONObject("slot3");
                                timePick time = new timePick();
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timeSlots.add(time);
                            }

                            if (element.has("slot4") && !element.isNull("slot4")) {
                                JSONObject timeObject = element.getJSONObject("slot4");
                                timePick time = new timePick();
                                time.setTime(timeObject.get("time").toString());
                                time.setTime24(timeObject.get("time24").toString());
                                time.setSlotAvailable(timeObject.getInt("slotAvailable"));
                                time.setIsAvailableForEbid(timeObject.getBoolean("isAvailableForEbid"));
                                time.setIsPast(timeObject.getBoolean("isPast"));
                                timeSlots.add(time);
                            }
                        }
                        // Clears the earlier pick so that a slot chosen for the other day cannot
                        // be submitted.
                        selectedTime = "";
                        txtTime.setText("");
                    } else {
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.server_down));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Close the selected time selection dialog box */
    private void dismissTimePicker() {
        // Does nothing when the picker was never created or is already closed.
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        }
    }

    /* Load available time slots */
    private void loadHours() {
        String url = String.format(ApiUrls.getAppointmentMasterSlotUrl);
        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String jsonString) {
                JSONObject response = null;
                try {
                    response = new JSONObject(jsonString);
                    int status = response.getInt("status");

                    if (status == 200) {
                        // The same list object is cleared, refilled and handed to a new adapter on
                        // every successful reload.
                        timeStrings.clear();
                        timeStrings.add("HH:MM");

                        JSONArray timeArr = response.getJSONArray("data");
                        for (int i = 0; i < timeArr.length(); i++) {
                            timeStrings.add(timeArr.get(i).toString());
                        }

                        populateTimeSpinner(timeStrings);
                    } else {
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.server_down));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a spinner adapter over the given list. Drop-down rows use the bundled font and the
     * closed view uses the default font; in both, row 0 is grey and all other rows are black.
     */
    private void populateTimeSpinner(ArrayList<String> timeStrings) {
        ArrayAdapter timeAdapter = new ArrayAdapter(context, R.layout.spinner_item, timeStrings) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                // The font file is read from assets each time a drop-down row is built.
                Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");

                // The drop-down greys out the placeholder row only. The closed view below greys
                // its text when the selected position is the placeholder.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.text_black));
                }
                tv.setTypeface(boldTypeface);

                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTypeface(UiUtils.loadDefaultFont(context));

                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.text_black));
                }

                return v;
            }

            @Override
            public boolean isEnabled(int position) {
                // Position 0 is not selectable, which keeps the placeholder out of the choices. As
                // a side effect, this call updates placeholderShown.
                if (position == 0) {
                    placeholderShown = true;
                    return false;
                } else {
                    placeholderShown = false;
                    return true;
                }
            }
        };

        timeAdapter.setDropDownViewResource(R.layout.reg_spinner);
        timeSpinner.setAdapter(timeAdapter);
        // Every reload returns the spinner to the placeholder row.
        timeSpinner.setSelection(0);
    }

    /**
     * Toggles the visibility of the main time selection section
     * @param hide If true then the date text and the time selection layout are hidden, else visible.
     */
    private void setTimeSectionVisible(boolean hide) {
        if (hide) {
            txtDate.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
        } else {
            txtDate.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
        }
        // txtNote is shown whether or not the time section is hidden.
        txtNote.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only while the activity is alive and not finishing, since a Dialog needs a live window.
     * Each call builds a new full-screen, centred dialog with a dimmed backdrop that back can
     * close. It shows timeSlots in a four-column grid, and the adapter reports a pick to
     * onTimeSelected through this fragment.
     */
    private void showTimePicker() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            timeDialog = new Dialog(getActivity());
            timeDialog.setContentView(R.layout.dialog_select_time);
            timeDialog.setCancelable(true);

            timeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = timeDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;
            // Keeps only the dim flag of the window
            wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Dims the content behind the picker to 80 percent.
            wlp.dimAmount = 0.8f;
            window.setAttributes(wlp);

            timeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            timeDialog.show();

            RecyclerView rvTime = timeDialog.findViewById(R.id.rvTime);
            ImageView    ivClose = timeDialog.findViewById(R.id.ivClose);

            rvTime.setHasFixedSize(true);
            rvTime.setLayoutManager(new GridLayoutManager(context, 4));
            // The adapter gets the timeSlots list itself, so it shows whatever loadTimeSlots last
            // stored.
            timeAdapter = new TimeSlotAdapter(getActivity(), timeSlots, this, bidType);
            rvTime.setAdapter(timeAdapter);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTimePicker();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.same_next_day_dialog, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause of the host, such as leaving the app, closes this dialog, and the caller has
        // to open it again.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window takes the full screen width but only the height of its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstancetate) {
        super.onViewCreated(view, savedInstancetate);

        context = getActivity();

        setCancelable(false);

        userSession = new SessionManager(context);
        HashMap<String, String> userDetails = userSession.getUserDetails();
        // HashMap.get returns null when no "uId" entry is stored.
        userId = userDetails.get("uId");

        sessionHelper = new SessionManager(context);

        imgClose = view.findViewById(R.id.imgClose);
        dayGroup = view.findViewById(R.id.radDay);
        sameDayButton = view.findViewById(R.id.rdSameDay);
        nextDayButton = view.findViewById(R.id.rdNextDay);
        nowButton = view.findViewById(R.id.rdNow);
        txtDate = view.findViewById(R.id.txtDate);
        txtNote = view.findViewById(R.id.txtNote);
        txtError = view.findViewById(R.id.txtError);
        txtHour = view.findViewById(R.id.txtHour);
        txtMinutes = view.findViewById(R.id.txtMinutes);
        txtTime = view.findViewById(R.id.txtTime);
        hoursSpinner = view.findViewById(R.id.spinnerForHours);
        minutesSpinner = view.findViewById(R.id.spinnerForMinutes);
        timeSpinner = (Spinner) view.findViewById(R.id.spinnerTime);
        timeLayout = view.findViewById(R.id.timeSelectionLayout);

        // Both Ebid and Ebid1 hide the flexible option; its text is switched to the flexible label
        // even though it is hidden.
        if (bidType.equals("Ebid")) {
            nowButton.setText(context.getResources().getString(R.string.flexible));
            nowButton.setVisibility(View.GONE);
        }
        if (bidType.equals("Ebid1")) {
            nowButton.setText(context.getResources().getString(R.string.flexible));
            nowButton.setVisibility(View.GONE);
        }

        sameDayButton.setTypeface(UiUtils.loadDefaultFont(context));
        nextDayButton.setTypeface(UiUtils.loadDefaultFont(context));
        nowButton.setTypeface(UiUtils.loadDefaultFont(context));

        txtCancel = view.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(this);

        txtSubmit = view.findViewById(R.id.txtSubmit);
        txtSubmit.setOnClickListener(this);

        imgClose.setOnClickListener(this);
        txtTime.setOnClickListener(this);
        dayGroup.setOnCheckedChangeListener(this);

        // Hours are fetched in both modes, even when the time section is then hidden.
        loadHours();

        if (scheduledTime.equals("")) {
            // The listener is already registered, so unless the layout has this button checked,
            // this call fires onCheckedChanged, which loads the same-day slots and reloads the
            // hours.
            sameDayButton.setChecked(true);

            txtDate.setText(sameDayText);
            timeLayout.setVisibility(View.VISIBLE);
            dayGroup.setVisibility(View.VISIBLE);
        } else {
            /* Scheduled time comes in milliseconds */
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            // scheduledTime must be a decimal count of milliseconds; any other text throws
            // NumberFormatException here.
            calendar.setTimeInMillis(Long.parseLong(scheduledTime));

            // hh is a 12-hour clock with an AM/PM marker; submitSelection later converts this same
            // text into toDate.
            String date = DateFormat.format("dd-MM-yyyy hh:mm a", calendar).toString();
            txtDate.setText(date);

            timeLayout.setVisibility(View.GONE);
            dayGroup.setVisibility(View.GONE);
        }
        txtNote.setVisibility(View.VISIBLE);

        /* Show the passed message after a short delay */
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!message.equals("")) {
                        DialogHelper.showErrorMessage(getActivity(), message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The caller's message appears one second after the view is built. Its exceptions are
        // caught because getActivity() may be gone by then.
        handler.postDelayed(run, 1000);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before content is added to the window, which happens after
        // onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /** Call back method which receive selected time as string **/
    @Override
    public void onTimeSelected(String time, int position) {
        // position indexes timeSlots, and the spinner row is one higher because row 0 is the
        // placeholder; for example, the third slot (position 2) selects spinner row 3. txtTime
        // keeps the text that submit later reads.
        dismissTimePicker();

        timeSpinner.setSelection(position + 1);
        txtTime.setText(time);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Same day and next day set the date label, fetch slots for "s" or "n", reload the hours
        // and show the time section. The flexible option only hides the date and time section.
        switch (i) {
            case R.id.rdSameDay:
                txtDate.setText(sameDayText);
                loadTimeSlots("s");
                loadHours();
                setTimeSectionVisible(false);
                break;

            case R.id.rdNextDay:
                txtDate.setText(nextDayText);
                loadTimeSlots("n");
                loadHours();
                setTimeSectionVisible(false);
                break;

            case R.id.rdNow:
                setTimeSectionVisible(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.txtSubmit:
                // A time is required only for same day or next day without a scheduled time; the
                // flexible and scheduled cases submit at once.
                if (scheduledTime.equals("") && !nowButton.isChecked()) {
                    selectedTime = txtTime.getText().toString();
                    if (selectedTime.equals("")) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.timeRequired));
                    } else {
                        submitSelection();
                    }
                } else {
                    submitSelection();
                }
                break;

            case R.id.txtCancel:
            case R.id.imgClose:
                dismiss();
                break;

            case R.id.txtTime:
                // The picker opens only after loadTimeSlots has stored at least one slot.
                if (timeSlots.size() > 0) {
                    showTimePicker();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Records hour and minute picks and rejects the 18:45 combination in either order.
        // Choosing hour 18 and then minute 45, or minute 45 and then hour 18, shows timeError and
        // sets hasError. Selecting a placeholder row clears that value and leaves the error state
        // as it is.
        switch (adapterView.getId()) {
            case R.id.spinnerForHours:
                if (position > 0) {
                    selectedHour = adapterView.getItemAtPosition(position).toString();

                    if (selectedHour.equals("18") && selectedMinute.equals("45")) {
                        txtError.setText(context.getResources().getString(R.string.timeError));
                        txtError.setVisibility(View.VISIBLE);
                        hasError = true;
                        return;
                    }
                } else {
                    selectedHour = "";
                    return;
                }
                break;

            case R.id.spinnerForMinutes:
                if (position > 0) {
                    selectedMinute = adapterView.getItemAtPosition(position).toString();

                    // With hour 18 and a minute other than 45, only the error text is hidden
                    // before returning.
                    if (selectedHour.equals("18")) {
                        if (selectedMinute.equals("45")) {
                            txtError.setText(context.getResources().getString(R.string.timeError));
                            txtError.setVisibility(View.VISIBLE);
                            hasError = true;
                            return;
                        } else {
                            txtError.setVisibility(View.GONE);
                            return;
                        }
                    }
                } else {
                    selectedMinute = "";
                    return;
                }
                break;

            default:
                // Other spinners return without touching the error state.
                return;
        }
        // Reached only for a real hour or minute pick outside the 18:45 case: the error is hidden
        // and hasError reset.
        txtError.setVisibility(View.GONE);
        hasError = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Takes the activity before the base class runs, so context is set before any view
        // callback.
        context = getActivity();
        super.onCreate(savedInstance);
    }
}
