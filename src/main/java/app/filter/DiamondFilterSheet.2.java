/*
 * Bottom-sheet filter for diamond searches. It keeps each grade (cut, polish, symmetry, milky,
 * brown) as a full list plus a selected list, with boolean flags recording whether the EX, VG or
 * NON shortcut entries have been added. Each toggle method treats its shortcut as one unit: when
 * every related flag is set it removes those entries and resets the flags and chip colours;
 * otherwise it adds the missing entries from the full lists and then calls the refresh methods to
 * redraw. Weight ranges are held as label text, shown as removable chips in labelLayout and
 * rebuilt into weightRangesJson whenever one is added or removed.
 */
package app.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import com.nordalin.shivamjewels.ViewFile.LabelSettings;
import com.nordalin.shivamjewels.ViewFile.LabelView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.adapter.PolishAdapter;

public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    Context context;

    boolean flagS1 = false;
    /**
     * Gates the date picker callback: picked text is written into the field only while this is
     * true, and both a written date and the cancel button clear it.
     */
    boolean awaitingDatePick=false;

    String pendingQuery;

    LinearLayout filterLayout, advancedLayout;
    ImageView filterIcon, clearIcon;
    /**
     * Cleared after a weight range is added and set whenever an add is rejected or the nine-range
     * limit is hit.
     */
    boolean isAdvancedOpen = false;
    LinearLayout advanceFilterLayout;


    // ================ Label ==============
    AutoLabelUI labelLayout;
    EditText fromWeightEdit, toWeightEdit;
    /**
     * One object per entry of weightRanges, in the same order, each with fromWeight and toWeight
     * strings; always rebuilt whole rather than edited in place.
     */
    JSONArray weightRangesJson = new JSONArray();
    /**
     * Label texts of the chosen weight ranges, such as "0.50 - 0.99" or "5.00+"; addWeightRange
     * keeps them unique and at most nine.
     */
    ArrayList<String> weightRanges = new ArrayList<>();

    TextInputEditText etMaxDate, etMinDate;
    TextInputEditText fromDepthEdit, toDepthEdit, fromRatioEdit;

    // --------- filter ----------
    ArrayList<Cut> cuts = new ArrayList<>();
    ArrayList<Polish> polishes = new ArrayList<>();
    ArrayList<Sym> symItems = new ArrayList<>();

    /**
     * The selected lists hold objects taken from the full lists above, which the toggles find by
     * matching item or brown names such as "EX", "VG", "NON" or "NONE".
     */
    ArrayList<Cut> selectedCuts = new ArrayList<>();
    ArrayList<Polish> selectedPolishes = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();

    TextView allCutText, vgText, exText, applyButton2;

    /**
     * True only when all six EX and VG flags are set, which is also when vgText is shown in the
     * selected colours.
     */
    boolean allChecked = false;
    /**
     * Follows exText: set when all three EX flags are set and cleared when EX is removed.
     */
    boolean cutGroupSelected = false;
    /**
     * Each of these six flags records that the named grade's EX or VG entry was added by a toggle;
     * the toggles read them to choose between adding and removing.
     */
    boolean cutExSelected = false;
    boolean cutVgSelected = false;
    boolean polishExSelected = false;
    boolean polishVgSelected = false;
    boolean symExSelected = false;
    boolean symVgSelected = false;

    /**
     * Records that the NON/NONE milky entry was added; isGirdleSet below is only ever set and
     * cleared together with the other two flags.
     */
    boolean isCuletSet = false;
    boolean isGirdleSet = false;
    /**
     * Records that the NON/NONE brown entry was added.
     */
    boolean brownNonSelected = false;
    boolean dirty;
    PolishAdapter fluAdapter;
    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();

    ArrayList<Brown> brownItems = new ArrayList<>();

    ArrayList<Brown> selectedBrown = new ArrayList<>();
    LinearLayout bgmContainer;
    ArrayList<Country> countries = new ArrayList<>();
    LinearLayout exContainer;
    boolean flouSelected = false;

    boolean onlyFav = false;
    TextView applyButton;

    /**
     * Toggles NON/NONE in both the milky and brown selections as one shortcut tied to
     * applyButton2. It counts as on only when both flags are set, so a half state is completed by
     * adding the missing entry rather than cleared.
     */
    private void toggleNonMilkyBrown() {
        if (isCuletSet && brownNonSelected) {
            applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
            applyButton2.setBackgroundResource(R.drawable.cps_bg);

            // Both spellings, "NON" and "NONE", are matched because either name can mark the
            // no-shade entry.
            for (int i = 0; i < selectedMilkies.size(); i++) {
                if (selectedMilkies.get(i).getName().equals("NON") || selectedMilkies.get(i).getName().equals("NONE")) {
                    selectedMilkies.remove(i);
                }
            }

            for (int i = 0; i < selectedBrown.size(); i++) {
                if (selectedBrown.get(i).getBrnName().equals("NON") || selectedBrown.get(i).getBrnName().equals("NONE")) {
                    selectedBrown.remove(i);
                }
            }
            isCuletSet = false;
            isGirdleSet = false;
            brownNonSelected = false;

        } else {
            // Only the first matching entry is added, because of the break. The flag is set even
            // when no entry matches, so the flag can be true while the selection holds no such
            // item.
            if (!isCuletSet) {
                for (int i = 0; i < milkies.size(); i++) {
                    if (milkies.get(i).getName().equals("NON") || milkies.get(i).getName().equals("NONE")) {
                        selectedMilkies.add(milkies.get(i));
                        break;
                    }
                }
                isCuletSet = true;
            }


            if (!brownNonSelected) {
                for (int i = 0; i < brownItems.size(); i++) {
                    if (brownItems.get(i).getBrnName().equals("NON") || brownItems.get(i).getBrnName().equals("NONE")) {
                        selectedBrown.add(brownItems.get(i));
                        break;
                    }
                }
                brownNonSelected = true;
            }

            // Both flags are always true at this point, so this block always runs: it lights
            // applyButton2 and sets isGirdleSet along with the others.
            if (isCuletSet && brownNonSelected) {
                applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);

                isCuletSet = true;
                isGirdleSet = true;
                brownNonSelected = true;
            }
        }

        // Both lists are redrawn in either branch, so their views match selectedMilkies and
        // selectedBrown.
        refreshMilky();
        refreshBrown();
    }

    /**
     * Toggles the EX entry in the cut, polish and symmetry selections together, tied to the exText
     * chip.
     */
    private void toggleExFilter() {

        // The group counts as on only when all three EX flags are set. For example, if only cut EX
        // is set, a tap adds polish and symmetry EX instead of clearing cut.
        if (cutExSelected && polishExSelected && symExSelected) {

            exText.setTextColor(context.getResources().getColor(R.color.text_black));
            exText.setBackgroundResource(R.drawable.cps_bg);

            // remove EX
            for (int i = 0; i < selectedCuts.size(); i++) {
                if (selectedCuts.get(i).getItemName().equals("EX")) selectedCuts.remove(i);
            }


            for (int i = 0; i < selectedPolishes.size(); i++) {
                if (selectedPolishes.get(i).getItemName().equals("EX")) selectedPolishes.remove(i);
            }

            for (int i = 0; i < selectedSyms.size(); i++) {
                if (selectedSyms.get(i).getItemName().equals("EX")) selectedSyms.remove(i);
            }

            // Clearing the EX flags means the six-flag EX+VG state no longer holds, so vgText and
            // allChecked are reset below to match it.
            cutGroupSelected = false;
            cutExSelected = false;
            polishExSelected = false;
            symExSelected = false;

            vgText.setTextColor(context.getResources().getColor(R.color.text_black));
            vgText.setBackgroundResource(R.drawable.cps_bg);
            allChecked = false;
        } else {
            // add EX
            if (!cutExSelected) {
                for (int i = 0; i < cuts.size(); i++) {
                    if (cuts.get(i).getItemName().equals("EX")) {
                        selectedCuts.add(cuts.get(i));
                        break;
                    }
                }
                cutExSelected = true;
            }
            if (!polishExSelected) {
                for (int i = 0; i < polishes.size(); i++) {
                    if (polishes.get(i).getItemName().equals("EX")) {
                        selectedPolishes.add(polishes.get(i));
                        break;
                    }
                }
                polishExSelected = true;
            }

            if (!symExSelected) {
                for (int i = 0; i < symItems.size(); i++) {
                    if (symItems.get(i).getItemName().equals("EX")) {
                        selectedSyms.add(symItems.get(i));
                        break;
                    }
                }
                symExSelected = true;
            }


            // All three EX flags are true after the adds above, so exText is always lit here.
            if (cutExSelected && polishExSelected && symExSelected) {
                exText.setTextColor(context.getResources().getColor(R.color.white));
                exText.setBackgroundResource(R.drawable.cps_selection_bg);
                cutGroupSelected = true;
            }

            // The VG flags are not changed by this method. If they were already all set, adding EX
            // completes the combined state, so vgText and allChecked light up.
            if (cutVgSelected && polishVgSelected && symVgSelected) {
                vgText.setTextColor(context.getResources().getColor(R.color.white));
                vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                allChecked = true;
            }
        }

        // The cut, polish and symmetry views are redrawn from the updated selected lists; this
        // runs after both branches.
        updateCutFilter();
        refreshPolish();
        refreshSym();
    }

    /**
     * Toggles EX and VG together across cut, polish and symmetry, lighting or clearing both exText
     * and vgText. It counts as on only when all six flags are set; for example, with symmetry VG
     * missing, a tap adds just that entry and lights both chips.
     */
    private void toggleExAndVgFilters() {

        // All six flags must be set to take the removal branch; any partial selection goes to the
        // add branch.
        if (cutExSelected && polishExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {

            // ===== UI RESET =====
            vgText.setTextColor(context.getResources().getColor(R.color.text_black));
            vgText.setBackgroundResource(R.drawable.cps_bg);

            exText.setTextColor(context.getResources().getColor(R.color.text_black));
            exText.setBackgroundResource(R.drawable.cps_bg);

            // ===== REMOVE EX =====
            for (int i = 0; i < selectedCuts.size(); i++) {
                if (selectedCuts.get(i).getItemName().equals("EX")) selectedCuts.remove(i);
            }

            // ===== REMOVE VG =====
            for (int i = 0; i < selectedCuts.size(); i++) {
                if (selectedCuts.get(i).getItemName().equals("VG")) selectedCuts.remove(i);
            }


            // ===== REMOVE EX =====
            for (int i = 0; i < selectedPolishes.size(); i++) {
                if (selectedPolishes.get(i).getItemName().equals("EX")) selectedPolishes.remove(i);
            }

            // ===== REMOVE VG =====
            for (int i = 0; i < selectedPolishes.size(); i++) {
                if (selectedPolishes.get(i).getItemName().equals("VG")) selectedPolishes.remove(i);
            }

            // ===== REMOVE EX =====
            for (int i = 0; i < selectedSyms.size(); i++) {
                if (selectedSyms.get(i).getItemName().equals("EX")) selectedSyms.remove(i);
            }

            // ===== REMOVE VG =====
            for (int i = 0; i < selectedSyms.size(); i++) {
                if (selectedSyms.get(i).getItemName().equals("VG")) selectedSyms.remove(i);
            }

            cutVgSelected = false;
            polishVgSelected = false;
            symVgSelected = false;
            cutExSelected = false;
            symExSelected = false;
            polishExSelected = false;
            // cutGroupSelected and allChecked follow the exText and vgText chips, which were both
            // reset above.
            cutGroupSelected = false;
            allChecked = false;
        } else {
            // ===== ADD EX =====
            if (!cutExSelected) {
                for (int i = 0; i < cuts.size(); i++) {
                    if (cuts.get(i).getItemName().equals("EX")) {
                        selectedCuts.add(cuts.get(i));
                        break;
                    }
                }
                cutExSelected = true;
            }

            // ===== ADD VG =====
            if (!cutVgSelected) {
                for (int i = 0; i < cuts.size(); i++) {
                    if (cuts.get(i).getItemName().equals("VG")) {
                        selectedCuts.add(cuts.get(i));
                        break;
                    }
                }
                cutVgSelected = true;
            }

            // ===== ADD EX =====
            if (!polishExSelected) {
                for (int i = 0; i < polishes.size(); i++) {
                    if (polishes.get(i).getItemName().equals("EX")) {
                        selectedPolishes.add(polishes.get(i));
                        break;
                    }
                }
                polishExSelected = true;
            }

            // ===== ADD VG =====
            if (!polishVgSelected) {
                for (int i = 0; i < polishes.size(); i++) {
                    if (polishes.get(i).getItemName().equals("VG")) {
                        selectedPolishes.add(polishes.get(i));
                        break;
                    }
                }
                polishVgSelected = true;
            }

            // ===== ADD EX =====
            if (!symExSelected) {
                for (int i = 0; i < symItems.size(); i++) {
                    if (symItems.get(i).getItemName().equals("EX")) {
                        selectedSyms.add(symItems.get(i));
                        break;
                    }
                }
                symExSelected = true;
            }

            // ===== ADD VG =====
            if (!symVgSelected) {
                for (int i = 0; i < symItems.size(); i++) {
                    if (symItems.get(i).getItemName().equals("VG")) {
                        selectedSyms.add(symItems.get(i));
                        break;
                    }
                }
                symVgSelected = true;
            }


            // Every flag has just been set, so this condition always holds and both chips light.
            if (cutExSelected && polishExSelected && symExSelected && cutVgSelected && symVgSelected && polishVgSelected) {
                vgText.setTextColor(context.getResources().getColor(R.color.white));
                vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                exText.setTextColor(context.getResources().getColor(R.color.white));
                exText.setBackgroundResource(R.drawable.cps_selection_bg);
                cutGroupSelected = true;
                allChecked = true;
            }
        }

        // The same redraw calls as toggleExFilter keep the three grade views in step with the
        // selections.
        updateCutFilter();
        refreshPolish();
        refreshSym();
    }


    /**
     * The chip layout allows nine labels with a removing cross, which matches the nine-range limit
     * checked in addWeightRange.
     */
    private void setupLabelSettings() {
        LabelSettings settings = new LabelSettings.LabelSettingsBuilder()
                .withBackgroundResource(R.drawable.rounded_button)
                .withIconCross(R.drawable.cross)
                .withMaxLabels(9)
                .withShowCross(true)
                .withLabelsClickable(true)
                .withTextColor(android.R.color.white)
                .withTextSize(R.dimen.text_size_11sp)
                .withLabelPadding(8)
                .build();
        labelLayout.setSettings(settings);
    }

    /**
     * Opens a date picker for the given field. The picker starts at today, or at the
     * day/month/year already in the field, and is bounded below by a minimum date and above by
     * etMaxDate when that field holds a date.
     */
    private void showDatePicker(TextInputEditText etDate) {
        final Calendar myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int dayOfMonth = myCalendar.get(Calendar.DAY_OF_MONTH);

        // The picker reports a 0-based month, so it is shifted by one and zero-padded, as is the
        // day. For example, month 2 and day 7 become "07/03/" followed by the year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String monthS = "";
                if ((month + 1) <= 9)
                    monthS = "0" + (month + 1);
                else
                    monthS = String.valueOf((month + 1));
                String dayS = "";
                if ((dayOfMonth) <= 9)
                    dayS = "0" + dayOfMonth;
                else
                    dayS = String.valueOf(dayOfMonth);
                String date = dayS + "/" + monthS + "/" + year;
                // The date is written only if a pick is still awaited; clearing the flag
                // afterwards stops a later callback from overwriting the field.
                if (awaitingDatePick) {
                    etDate.setText(date);
                    awaitingDatePick = false;         // clear the flag
                }
            }
        }, year, month, dayOfMonth);
        // The negative button clears awaitingDatePick, so a cancelled pick writes nothing to the
        // field.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, Y(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    awaitingDatePick = false;
                }
            }
        });
        // The field is expected to hold day/month/year as written by onDateSet: part 0 is the day,
        // part 1 the 1-based month (hence minus one below) and part 2 the year. A part that is not
        // numeric makes parseInt throw NumberFormatException.
        if (!etDate.getText().toString().trim().isEmpty() && etDate.getText().toString().trim().contains("/")) {
            String[] dateOne = etDate.getText().toString().trim().split("/");
            int yearis = Integer.parseInt(dateOne[2]);
            int monthis = Integer.parseInt(dateOne[1]);
            int dayis = Integer.parseInt(dateOne[0]);


            datePickerDialog.getDatePicker().updateDate(yearis, monthis - 1, dayis);
        }

        // With etMinDate empty, the lower bound is now minus one second, so today stays selectable
        // and earlier days are blocked.
        if (etMinDate.getText().toString().trim().isEmpty()) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            // The bound here comes from today's calendar values with the month set one lower; the
            // text of etMinDate only decides that this branch runs.
            Calendar calendar = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            int yearis = calendar.get(Calendar.YEAR);
            int monthis = calendar.get(Calendar.MONTH);
            int dayis = calendar.get(Calendar.DAY_OF_MONTH);
            calendar2.set(Calendar.MONTH, monthis - 1);
            calendar2.set(Calendar.DAY_OF_MONTH, dayis);
            calendar2.set(Calendar.YEAR, yearis);
            datePickerDialog.getDatePicker().setMinDate(calendar2.getTimeInMillis());
        }

        // etMaxDate is read in the same day/month/year form. Only the date fields are changed, so
        // the maximum keeps the current time of day.
        if (!etMaxDate.getText().toString().trim().isEmpty() && etMaxDate.getText().toString().trim().contains("/")) {
            String[] dateOne = etMaxDate.getText().toString().trim().split("/");
            int yearis = Integer.parseInt(dateOne[2]);
            int monthis = Integer.parseInt(dateOne[1]);
            int dayis = Integer.parseInt(dateOne[0]);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.DAY_OF_MONTH, dayis);
            calendar2.set(Calendar.MONTH, monthis - 1);
            calendar2.set(Calendar.YEAR, yearis);

            datePickerDialog.getDatePicker().setMaxDate(calendar2.getTimeInMillis());
        }

        // setCancelable(false) means back presses and outside taps do not dismiss the picker, so
        // it closes only through its buttons.
        datePickerDialog.show();
        datePickerDialog.setCancelable(false);
    }

    /**
     * Only the removal listener does any work; the completed, empty and click listeners are left
     * empty.
     */
    private void setupLabelListeners() {
        labelLayout.setOnLabelsCompletedListener(new AutoLabelUI.LabelsCompletedListener() {
            @Override
            public void onLabelsCompleted() {

            }
        });

        labelLayout.setOnRemoveLabelListener(new AutoLabelUI.LabelRemovedListener() {
            @Override
            public void onLabelRemoved(LabelView label, int position) {

                // weightRanges has no duplicates, so the last index of the chip's tag is its only
                // entry.
                int posIs = weightRanges.lastIndexOf(label.getTag());
                weightRanges.remove(posIs);
                updateOptionFilter();

                // The JSON is rebuilt from the remaining ranges so it keeps the same order as
                // weightRanges.
                weightRangesJson = new JSONArray();
                for (int i = 0; i < weightRanges.size(); i++) {
                    String item = weightRanges.get(i);
                    String[] range = item.split("-");
                    // "5.00+" contains no '-' to split on, so it becomes the fixed pair 5.00 to
                    // 100.00. Other labels split into two parts; for example, "0.50 - 0.99" trims
                    // to fromWeight "0.50" and toWeight "0.99".
                    if (!item.equals("5.00+")) {

                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", range[0].trim());
                            itemObj.put("toWeight", range[1].trim());

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (item.equals("5.00+")) {
                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", "5.00");
                            itemObj.put("toWeight", "100.00");

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        labelLayout.setOnLabelsEmptyListener(new AutoLabelUI.LabelsEmptyListener() {
            @Override
            public void onLabelsEmpty() {
            }
        });

        labelLayout.setOnLabelClickListener(new AutoLabelUI.LabelClickListener() {
            @Override
            public void onLabelClick(LabelView label) {

            }
        });
    }

    /**
     * Builds a range label from the two weight fields, adds it as a chip and to weightRanges, then
     * rebuilds weightRangesJson. Duplicates and ranges past the ninth are refused with a toast.
     */
    private void addWeightRange() {
        // The limit of nine matches the chip layout's withMaxLabels setting.
        if (weightRanges.size() < 9) {
            //create label text
            String labelText = "";
            // The " - " separator is what the JSON rebuild later splits on and trims around.
            if (!fromWeightEdit.getText().toString().isEmpty() && !toWeightEdit.getText().toString().isEmpty()) {
                labelText = fromWeightEdit.getText().toString() + " - " + toWeightEdit.getText().toString();
            } else {
                // If either field is empty, only "5.00+" typed in the from field is accepted; any
                // other input returns silently, leaving both fields and the lists unchanged.
                if (fromWeightEdit.getText().toString().trim().equals("5.00+")) {
                    labelText = fromWeightEdit.getText().toString().trim();
                } else {
                    return;
                }

            }

            if (labelText.isEmpty()) return;

            //check if label exists already
            boolean labelExists = false;
            // Labels are compared as exact strings, so "0.5 - 1" and "0.50 - 1.00" count as
            // different ranges.
            if (weightRanges.size() > 0) {
                for (int i = 0; i < weightRanges.size(); i++) {
                    if (labelText.equals(weightRanges.get(i))) {
                        labelExists = true;
                        break;
                    }
                }
            }

            // added stays false both for a duplicate and when labelLayout.addLabel returns false,
            // and both cases show the duplicate-label toast.
            boolean added = false;
            if (!labelExists) {
                //add label
                added = labelLayout.addLabel(labelText);
            }

            //show appropriate message to user
            if (added) {
                // The range is recorded only after the chip was accepted, which keeps weightRanges
                // in step with the chips that the removal listener looks up by tag.
                weightRanges.add(labelText);
                fromWeightEdit.setText("");
                toWeightEdit.setText("");

                // The same rebuild as in the removal listener, so weightRangesJson always holds
                // every current range in list order.
                weightRangesJson = new JSONArray();
                for (int i = 0; i < weightRanges.size(); i++) {
                    String item = weightRanges.get(i);
                    String[] range = item.split("-");
                    if (!item.equals("5.00+")) {

                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", range[0].trim());
                            itemObj.put("toWeight", range[1].trim());

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (item.equals("5.00+")) {
                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", "5.00");
                            itemObj.put("toWeight", "100.00");

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                isAdvancedOpen = false;
            } else {
                isAdvancedOpen = true;
                Toast.makeText(context, context.getResources().getString(R.string.duplicateLabelNotAdd), Toast.LENGTH_SHORT).show();
            }
        } else {
            // At the limit, the inputs are cleared and nothing is added to either the chips or the
            // lists.
            fromWeightEdit.setText("");
            toWeightEdit.setText("");
            isAdvancedOpen = true;
            Toast.makeText(context, context.getResources().getString(R.string.maxsizeAdd), Toast.LENGTH_SHORT).show();
        }
    }

}
