/*
 * Builds the input side of a diamond search filter screen as an Android fragment. It places
 * decimal input filters on the numeric text fields and opens a date picker whose allowed range
 * depends on the from and to date fields. It keeps a list of weight-range labels in step with a
 * JSON array used for the search. It also binds five multi-select spinners and copies each choice
 * into the fragment's selected lists. The setup methods read view and list fields, so those fields
 * must be assigned before the methods run.
 */
package app.search;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.Spinner.SpinnerEvents;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import com.nordalin.shivamjewels.ViewFile.LabelSettings;
import com.nordalin.shivamjewels.ViewFile.LabelView;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every filter view and every current selection as instance state. The spinner callbacks and
 * the label-remove callback write into that state, so anything that reads the selected lists later
 * sees the latest choice the user made.
 */
public class DiamondFilterFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Static, so every instance of this fragment shares one context. showDatePicker and every
     * adapter in setupSpinners are built with it, and each adapter also reads its text color
     * through it when it draws a row, so it must hold a live context before either method runs.
     */
    private static Context appContext;
    private TextInputEditText depthMaxInput;
    private TextInputEditText designInput;
    AutoLabelUI autoLabelView;
    private TextInputEditText widthToEdit;
    private TextInputEditText crownAngleToEdit;
    private TextInputEditText certInput4;
    private MultiSelectSpinner keyToSymbolSpinner;
    private TextInputEditText certLayout4;
    private TextInputEditText caratInput;
    private TextInputEditText caratMinInput;
    private MultiSelectSpinner roughOriginSpinner;
    private TextInputEditText caratMaxInput;
    private TextInputEditText fromDateInput;
    private TextInputEditText girdleInput4;
    private TextInputEditText toDateInput;
    EditText caratFromEdit;
    private TextInputEditText fromGirdle;
    private TextInputEditText discountInput1;
    EditText caratToEdit;
    private TextInputEditText discountInput2;
    private TextInputEditText culetInput3;
    private TextInputEditText colorInput;
    private TextInputEditText discFromEdit;
    private TextInputEditText discToEdit;
    private TextInputEditText caratFromInput;
    private TextInputEditText caratToInput;
    MultiSelectSpinner fancyColorSpinner;
    private TextView tvTitle;
    private TextInputLayout inputLayout;
    private MultiSelectSpinner additionalSpinner;
    MultiSelectSpinner intensitySpinner;
    private TextInputEditText depthInput;
    MultiSelectSpinner overtoneSpinner;
    private TextInputEditText depthInput3;
    private TextInputEditText fromLength;
    private TextInputEditText crownInput;
    private TextInputEditText fromHeight;
    private TextInputEditText heightMaxInput;
    /**
     * Source lists for the color, intensity and overtone adapters built in setupSpinners.
     * ArrayAdapter keeps a reference to the list it is given, so these lists must be assigned
     * before setupSpinners runs.
     */
    ArrayList<String> fancyColors;
    ArrayList<String> fancyColorIntensities;
    ArrayList<String> fancyColorOvertones;
    private TextInputEditText crHeightFromInput;
    private TextInputEditText crHeightToInput;
    private String selectedValue;
    private TextInputEditText depthMinInput;
    ArrayList<String> selectedShapes = new ArrayList<>();
    /**
     * Each of these selected lists is replaced wholesale, not appended to, whenever its spinner
     * reports a new selection.
     */
    ArrayList<String> selectedColors = new ArrayList<>();
    ArrayList<String> selectedIntensities = new ArrayList<>();
    ArrayList<String> selectedOvertones = new ArrayList<>();
    /**
     * Weight ranges as label text, split on a hyphen when they are turned into JSON. The text
     * "5.00+" is handled as a special case. weightRangesJson mirrors this list and is rebuilt from
     * it each time a label is removed.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    /**
     * Holds one object per weight range, each with fromWeight and toWeight stored as strings.
     */
    JSONArray weightRangesJson = new JSONArray();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();
    private boolean isClarityLoaded = false;
    private ArrayList<Country> countries = new ArrayList<>();
    private boolean isCountryLoaded = false;
    /**
     * Item source for the keyToSymbolSpinner adapter; roughOrigins below plays the same role for
     * roughOriginSpinner.
     */
    private ArrayList<String> keyToSymbols = new ArrayList<>();
    ArrayList<String> selectedKeyToSymbols = new ArrayList<>();
    private ArrayList<String> roughOrigins = new ArrayList<>();
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    /**
     * Guards onDateSet: a picked date is written into the field only while this flag is true. Both
     * the date callback and the cancel button set it back to false.
     */
    private boolean isDatePickerOpen = false;
    private boolean isSearchPending = false;
    private ArrayList<String> additionalItems = new ArrayList<>();
    ArrayList<String> selectedAdditionalItems = new ArrayList<>();
    ArrayList<String> filterValues = new ArrayList<>();
    ArrayList<String> filterIds = new ArrayList<>();

    /**
     * Builds one LabelSettings from the builder chain and hands it to autoLabelView, so
     * autoLabelView must already be assigned. Calling this again replaces the settings with an
     * identical set.
     */
    private void configureLabelStyle()
    {
        LabelSettings.LabelSettingsBuilder settingsBuilder = new LabelSettings.LabelSettingsBuilder()
                .setBackgroundResource(R.drawable.rounded_button)
                .setCrossIcon(R.drawable.cross)
                .setMaxLabels(9)
                .setShowCross(true)
                .setLabelsClickable(true)
                .setTextColor(android.R.color.white)
                .setTextSize(R.dimen.text_size_11sp)
                .setLabelPadding(8);

        LabelSettings settings = settingsBuilder.build();
        autoLabelView.setSettings(settings);
    }
    /**
     * Gives every numeric field exactly one DecimalInputFilter. setFilters replaces the field's
     * whole filter array, so any filter set earlier on these fields, such as a length limit from
     * the layout, no longer applies. Every field here must already be bound: a null field throws,
     * and the fields after it are left without filters.
     */
    private void applyInputFilters() {
        depthInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthInput)});
        depthInput3.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthInput3)});

        fromLength.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromLength)});
        crownInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crownInput)});
        fromHeight.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromHeight)});
        heightMaxInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, heightMaxInput)});
        crHeightFromInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crHeightFromInput)});
        crHeightToInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crHeightToInput)});
        depthMinInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthMinInput)});
        depthMaxInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthMaxInput)});
        designInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, designInput)});
        widthToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, widthToEdit)});
        crownAngleToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crownAngleToEdit)});
        certInput4.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, certInput4)});
        certLayout4.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, certLayout4)});
        caratInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratInput)});
        caratMinInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratMinInput)});
        caratMaxInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratMaxInput)});
        girdleInput4.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, girdleInput4)});
        fromGirdle.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromGirdle)});
        // These four fields take 7 as the first argument instead of the 3 used above. The two
        // discount fields take 8 and the disc fields take 5, with 2 as the second argument
        // throughout.
        culetInput3.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, culetInput3)});
        colorInput.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, colorInput)});
        discountInput1.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, discountInput1)});
        discountInput2.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, discountInput2)});
        // caratFromEdit and caratToEdit are plain EditText fields, but they take the same filter
        // type as the TextInputEditText fields.
        caratFromEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratFromEdit)});
        caratToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratToEdit)});
        discFromEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, discFromEdit)});
        discToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, discToEdit)});
        caratFromInput.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, caratFromInput)});
        caratToInput.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, caratToInput)});
    }

    /**
     * Opens a date dialog that writes the chosen day into target as a zero-padded day, month and
     * year separated by slashes. The starting date comes from the text of target. The earliest
     * selectable date depends on whether fromDateInput is empty, and the latest comes from
     * toDateInput.
     */
    private void showDatePicker(TextInputEditText target) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(appContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months run from 0 to 11, so one is added before the month is shown. A
                // selectedMonth of 8 gives monthNumber 9, which is padded to "09"; a selectedMonth
                // of 10 gives "11", which is kept unchanged.
                int monthNumber = selectedMonth + 1;
                String monthText = monthNumber <= 9 ? "0" + monthNumber : String.valueOf(monthNumber);
                // Date is written as dd/MM/yyyy
                String dateText = (selectedDay <= 9 ? "0" + selectedDay : String.valueOf(selectedDay))
                        + "/" + monthText + "/" + selectedYear;
                // Writes only while the flag is set, then clears it. A later date callback that
                // finds the flag false leaves the field unchanged.
                if (DiamondFilterFragment.this.isDatePickerOpen) {
                    target.setText(dateText);
                    DiamondFilterFragment.this.isDatePickerOpen = false;
                }
            }
        }, year, month, day);
        // Replaces the negative button so that cancelling also clears isDatePickerOpen. Without
        // this listener, a cancel would leave the flag as it was.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    DiamondFilterFragment.this.isDatePickerOpen = false;
                }
            }
        });
        // Open the picker on the date already entered in the field
        if (!target.getText().toString().trim().isEmpty() && target.getText().toString().trim().contains("/")) {
            // Expects the day/month/year text that onDateSet writes: parts[0] is the day, parts[1]
            // is the month counted from 1, and parts[2] is the year. One is taken off the month
            // before it is passed to the picker.
            String[] parts = target.getText().toString().trim().split("/");
            int currentYear = Integer.parseInt(parts[2]);
            int currentMonth = Integer.parseInt(parts[1]);
            int currentDay = Integer.parseInt(parts[0]);
            dialog.getDatePicker().updateDate(currentYear, currentMonth - 1, currentDay);
        }
        // The earliest selectable date depends only on whether fromDateInput is empty, not on
        // which field target is, so both date fields share the same lower bound.
        DatePicker datePicker;
        long minDate;
        if (fromDateInput.getText().toString().trim().isEmpty()) {
            datePicker = dialog.getDatePicker();
            // Set one second before now, so today is still inside the allowed range when the
            // dialog opens.
            minDate = System.currentTimeMillis() - 1000L;
        } else {
            Calendar today = Calendar.getInstance();
            Calendar monthAgo = Calendar.getInstance();
            int todayYear = today.get(Calendar.YEAR);
            int todayMonth = today.get(Calendar.MONTH);
            int todayDay = today.get(Calendar.DAY_OF_MONTH);
            // Moves one month back, keeping the same day of the month. Calendar is lenient by
            // default, so a month index of 0 minus 1 becomes month 11 of the previous year when
            // the time is computed. This holds even though YEAR is set to the current year
            // afterwards.
            monthAgo.set(Calendar.MONTH, todayMonth - 1);
            monthAgo.set(Calendar.DAY_OF_MONTH, todayDay);
            monthAgo.set(Calendar.YEAR, todayYear);
            datePicker = dialog.getDatePicker();
            minDate = monthAgo.getTimeInMillis();
        }
        // Applied to the same DatePicker that already holds any date prefilled from target.
        datePicker.setMinDate(minDate);
        // The "to" date limits the latest date that can be picked
        if (!toDateInput.getText().toString().trim().isEmpty() && toDateInput.getText().toString().trim().contains("/")) {
            // Parsed the same way as target: day first, then the month counted from 1, then the
            // year. Only the date fields are set, so the time of day stays at the current time.
            String[] parts = toDateInput.getText().toString().trim().split("/");
            int maxYear = Integer.parseInt(parts[2]);
            int maxMonth = Integer.parseInt(parts[1]);
            int maxDay = Integer.parseInt(parts[0]);
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.set(Calendar.DAY_OF_MONTH, maxDay);
            maxCalendar.set(Calendar.MONTH, maxMonth - 1);
            maxCalendar.set(Calendar.YEAR, maxYear);
            dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        }
        // setCancelable(false) is called after show, so back presses and touches outside do not
        // dismiss the dialog. It closes only through its buttons, and both button paths reset
        // isDatePickerOpen through the listeners above.
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Attaches four listeners to autoLabelView. Only the remove listener does any work; the
     * completed, empty and click listeners have empty bodies.
     */
    private void setupLabelListeners() {
        autoLabelView.setOnLabelsCompletedListener(new AutoLabelUI.OnLabelsCompletedListener() {
            @Override
            public void onLabelsCompleted() {}
        });
        autoLabelView.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(LabelView removedLabel, int position) {
                // Looks up the range by the removed label's tag, searching from the end so that
                // the last copy is removed when there are duplicates, then removes that entry by
                // index.
                int index = DiamondFilterFragment.this.weightRanges.lastIndexOf(removedLabel.getTag());
                DiamondFilterFragment.this.weightRanges.remove(index);
                // refreshLabelAdapter runs before the JSON rebuild, so it already sees
                // weightRanges without the removed entry.
                DiamondFilterFragment.this.refreshLabelAdapter();
                // Rebuild the weight ranges sent with the search
                DiamondFilterFragment.this.weightRangesJson = new JSONArray();
                // Rebuilt from scratch rather than edited in place, so after a removal
                // weightRangesJson matches weightRanges in order and length. If no ranges remain,
                // the array is left empty.
                for (int i = 0; i < DiamondFilterFragment.this.weightRanges.size(); i++) {
                    String range = DiamondFilterFragment.this.weightRanges.get(i);
                    // A range written as "0.30 - 0.39" splits on the hyphen into "0.30 " and "
                    // 0.39". These trim to fromWeight "0.30" and toWeight "0.39".
                    String[] bounds = range.split("-");
                    try {
                        JSONObject object = new JSONObject();
                        // The open range has no second bound in its text, so it is kept out of the
                        // split path, which reads bounds[1].
                        if (!range.equals("5.00+")) {
                            object.put("fromWeight", bounds[0].trim());
                            object.put("toWeight", bounds[1].trim());
                        } else {
                            // The open range "5.00+" is sent as 5.00 to 100.00
                            object.put("fromWeight", "5.00");
                            object.put("toWeight", "100.00");
                        }
                        DiamondFilterFragment.this.weightRangesJson.put(object);
                    } catch (JSONException e) {
                        // A JSONException skips only the range being built; the loop carries on
                        // with the remaining ranges.
                        e.printStackTrace();
                    }
                }
            }
        });
        autoLabelView.setOnLabelsEmptyListener(new AutoLabelUI.OnLabelsEmptyListener() {
            @Override
            public void onLabelsEmpty() {}
        });
        autoLabelView.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onLabelClick(LabelView label) {}
        });
    }

    /**
     * Builds five multi-choice adapters that style their rows the same way. Each adapter is wired
     * to its spinner through chained calls that set a selection listener, a title and an
     * all-checked text. The adapters are built on fancyColors, fancyColorIntensities,
     * fancyColorOvertones, keyToSymbols and roughOrigins, which must all be assigned before this
     * runs.
     */
    private void setupSpinners() {
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, fancyColors) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The android.R.layout.simple_list_item_multiple_choice row is a CheckedTextView,
                // which is why the cast to TextView holds.
                View dropDownView = super.getDropDownView(position, convertView, parent);
                // The font is loaded from assets each time a row is drawn. The font comes from the
                // adapter's own context, while the text color comes from the static appContext.
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Styles the row shown in the closed spinner exactly like the drop-down rows, so
                // the two views match.
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Each selection event replaces selectedColors with the list the spinner returns. A later
        // read therefore sees the most recent full choice rather than an accumulation of earlier
        // ones.
        fancyColorSpinner.setListAdapter(colorAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.selectedColors = fragment.fancyColorSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Colors").setTitle("Color").setSelectAll(false);
        // Uses the same row styling as the color adapter, over fancyColorIntensities.
        ArrayAdapter<String> intensityAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, fancyColorIntensities) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Writes into selectedIntensities in the same way, replacing it on each event.
        intensitySpinner.setListAdapter(intensityAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.selectedIntensities = fragment.intensitySpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Intensity").setTitle("Intensity").setSelectAll(false);
        // Uses the same row styling again, over fancyColorOvertones.
        ArrayAdapter<String> overtoneAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, fancyColorOvertones) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Replaces selectedOvertones with the spinner's current list on each selection.
        overtoneSpinner.setListAdapter(overtoneAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.selectedOvertones = fragment.overtoneSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Overtone").setTitle("Overtone").setSelectAll(false);
        // Uses the same row styling, over keyToSymbols.
        ArrayAdapter<String> keyToSymbolAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, keyToSymbols) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Replaces selectedKeyToSymbols on each selection. The title used here differs from the
        // all-checked text, unlike the color spinners, where the title is a single word.
        keyToSymbolSpinner.setListAdapter(keyToSymbolAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.selectedKeyToSymbols = fragment.keyToSymbolSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Key To Symbol").setTitle("Select Key To Symbol").setSelectAll(false);
        // Uses the same row styling, over roughOrigins.
        ArrayAdapter<String> roughOriginAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, roughOrigins) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Replaces selectedRoughOrigins with the spinner's current list on each selection, in the
        // same way as the four spinners above.
        roughOriginSpinner.setListAdapter(roughOriginAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.selectedRoughOrigins = fragment.roughOriginSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Rough Origin").setTitle("Select Rough Origin").setSelectAll(false);
    }
}
