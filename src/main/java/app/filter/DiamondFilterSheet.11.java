/*
 * Holds the selection state of a diamond filter bottom sheet and updates it as list items are
 * tapped. Each toggle method flips one option between a list of all options and a list of selected
 * ones, applies range or select-all rules, then calls a refresh method so the list redraws. The
 * milky and brown handlers share the isCuletSet, brownNonSelected and isGirdleSet flags, and they
 * style applyButton2 as highlighted only while both "NON" entries are on. The weight handler keeps
 * labelLayout, weightRanges and weightRangesJson in step and copies a preset range into the from
 * and to fields. Cancelling the sheet clears the static isFilterShown flags of the two search list
 * fragments.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.adapter.CountryAdapter;
import app.adapter.LabAdapter;
import app.adapter.PolishAdapter;
import app.search.BidListFragment;
import app.search.StoneListFragment;

// Bottom sheet that filters diamonds: selection handlers for milky, brown, lab, shape and
// weight-range filters, plus the dialog setup and dismissal.
public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Restyled by the milky and brown handlers: white text on the selection background while both
     * NON entries are on, black text on the plain background otherwise.
     */
    TextView applyButton2;
    TextView summaryText;

    Context context;

    TextInputEditText searchInput;
    TextInputEditText minValueInput;
    TextInputEditText maxValueInput;

    AutoLabelUI labelLayout;
    EditText fromWeightEdit;
    EditText toWeightEdit;

    /**
     * Index 0 of shapes is the "all shapes" entry, and selectedShapes also holds that entry at
     * index 0 whenever allShapesChecked is true.
     */
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();

    boolean filtersChanged = false;

    /**
     * Each JSON object carries fromWeight and toWeight, weightRanges holds the same ranges as
     * "from - to" strings, and appliedFilters holds the preset labels that toggleWeightLabel
     * matches against both.
     */
    JSONArray weightRangesJson = new JSONArray();
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<String> appliedFilters = new ArrayList<>();

    ArrayList<Cut> selectedCuts = new ArrayList<>();

    /**
     * isCuletSet tracks the milky NON entry, brownNonSelected tracks the brown NON entry, and
     * isGirdleSet becomes true only when a tap turns one of them on while the other is already on.
     */
    boolean isGirdleSet = false;
    boolean isCuletSet = false;
    boolean brownNonSelected = false;

    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();

    ArrayList<Brown> brownItems = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();

    ArrayList<Lab> labOptions = new ArrayList<>();
    ArrayList<Lab> selectedLabs = new ArrayList<>();

    PolishAdapter milkyAdapter2;
    CountryAdapter brownAdapter2;

    LabAdapter labAdapter;

    String selectedCountry;

    public void toggleMilky(int position){
        // "NON"/"NONE" toggles the milky flag; the indicator is highlighted only when brown is also "NON"
        if (milkies.get(position).getName().equals("NON") || milkies.get(position).getName().equals("NONE")) {
            // Each tap on a NON entry flips the flag, whether or not that entry is currently in
            // selectedMilkies.
            if (isCuletSet) {
                isCuletSet = false;
                applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                applyButton2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                isCuletSet = true;
                // Example: brown NON is already on and milky NON is tapped, so isCuletSet becomes
                // true, the button turns white on the selection background and isGirdleSet becomes
                // true.
                if (brownNonSelected) {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                    applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                    isGirdleSet = true;
                } else {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                    applyButton2.setBackgroundResource(R.drawable.cps_bg);
                    isGirdleSet = false;
                }
            }
        }
        // A second tap on the same item removes it again; matching relies on Milky's equals.
        if (selectedMilkies.contains(milkies.get(position)))selectedMilkies.remove(milkies.get(position));
        else selectedMilkies.add(milkies.get(position));

        refreshMilky();
    }

    public void toggleBrown2(int position){

        // Membership is toggled before the NON check here, the reverse of toggleMilky; the NON
        // check does not read selectedBrown, so the order does not change the result.
        if (selectedBrown.contains(brownItems.get(position)))selectedBrown.remove(brownItems.get(position));
        else selectedBrown.add(brownItems.get(position));

        // "NON"/"NONE" toggles the brown flag; the indicator is highlighted only when milky is also "NON"
        if (brownItems.get(position).getBrnName().equals("NON") || brownItems.get(position).getBrnName().equals("NONE")) {
            if (brownNonSelected) {
                brownNonSelected = false;
                applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                applyButton2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                brownNonSelected = true;
                if (isCuletSet) {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                    applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                    isGirdleSet = true;
                } else {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                    applyButton2.setBackgroundResource(R.drawable.cps_bg);
                    isGirdleSet = false;
                }
            }
        }
        refreshBrown();
    }

    public void toggleLab(int position){
        // Removing an item never refills the range, so deselecting a middle option can leave a gap
        // in the selection.
        if (selectedLabs.contains(labOptions.get(position)))selectedLabs.remove(labOptions.get(position));
        else{
            selectedLabs.add(labOptions.get(position));
            // select every option between the lowest and the highest selected one
            if(selectedLabs.size() > 1 ){
                // Despite the names, max starts at the last index and shrinks to the lowest
                // selected index, and min starts at 0 and grows to the highest, so the loop below
                // walks from lowest to highest. Example: six options with indices 1 and 4 selected
                // give max 1 and min 4, so options 2 and 3 are added.
                int max = labOptions.size()-1;
                int min = 0;
                for (int i = 0; i < selectedLabs.size(); i++) {
                    int temp = labOptions.indexOf(selectedLabs.get(i));
                    // A selected item that is no longer in labOptions gives -1 and is ignored when
                    // the bounds are computed.
                    if(temp != -1){
                        if(temp < max)max = temp;
                        if(temp > min)min = temp;
                    }
                }
                for (int i = max;i<=min;i++) {
                    if(!selectedLabs.contains(labOptions.get(i)))selectedLabs.add(labOptions.get(i));
                }
            }
        }
        refreshLab();
    }

    /**
     * Combines the NON flag handling of toggleMilky with the same contiguous range fill that
     * toggleLab uses.
     */
    public void toggleMilkyRange(int position){
        if (milkies.get(position).getName().equals("NON") || milkies.get(position).getName().equals("NONE")) {
            if (isCuletSet) {
                isCuletSet = false;
                applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                applyButton2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                isCuletSet = true;
                if (brownNonSelected) {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                    applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                    isGirdleSet = true;
                } else {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                    applyButton2.setBackgroundResource(R.drawable.cps_bg);
                    isGirdleSet = false;
                }
            }
        }
        if (selectedMilkies.contains(milkies.get(position)))selectedMilkies.remove(milkies.get(position));
        else{
            selectedMilkies.add(milkies.get(position));
            // select every option between the lowest and the highest selected one
            if(selectedMilkies.size() > 1 ){
                // Example: with four milky options, selecting index 0 and then index 3 gives max 0
                // and min 3, so indices 1 and 2 are added as well.
                int max = milkies.size()-1;
                int min = 0;
                for (int i = 0; i < selectedMilkies.size(); i++) {
                    int temp = milkies.indexOf(selectedMilkies.get(i));
                    if(temp != -1){
                        if(temp < max)max = temp;
                        if(temp > min)min = temp;
                    }
                }
                for (int i =max;i<=min;i++) {
                    if(!selectedMilkies.contains(milkies.get(i)))selectedMilkies.add(milkies.get(i));
                }
            }
        }
        refreshMilky();
    }

    /**
     * cutAllowed ends up true when a selected shape's name contains "ROUND", and false when
     * nothing is selected.
     */
    boolean allShapesChecked = false;
    boolean cutAllowed = false;

    public void toggleShape(int position){
        // position 0 is the "all shapes" entry
        if (position == 0){
            if (!allShapesChecked){
                // Removing first keeps duplicates out, so after addAll the selection holds every
                // shape, with the all entry at index 0.
                selectedShapes.removeAll(shapes);
                selectedShapes.addAll(shapes);
                allShapesChecked = true;
            }
            else{
                // A fresh list clears every shape, including the all entry.
                selectedShapes = new ArrayList<>();
                allShapesChecked = false;
            }
        }
        else{
            if(selectedShapes.contains(shapes.get(position))){
                selectedShapes.remove(shapes.get(position));
                // While everything was checked, the all entry sits at index 0, so removing index 0
                // unticks "all" as soon as any single shape is deselected.
                if (allShapesChecked){
                    selectedShapes.remove(0);
                    allShapesChecked = false;
                }

            }
            else {
                selectedShapes.add(shapes.get(position));
                // shapes.size()-1 is the number of real shapes. Example: with the all entry plus
                // four shapes, selecting the fourth shape gives a size of 4, so the all entry is
                // inserted at the front.
                if(selectedShapes.size() == (shapes.size()-1)){
                    allShapesChecked = true;
                    selectedShapes.add(0,shapes.get(0));
                }
                else allShapesChecked = false;
            }
        }
        if (selectedShapes.size()>0){
            for(Shape shape : selectedShapes){
                // With several selections the loop stops at the first name containing ROUND,
                // otherwise it ends false; with one selection the flag comes from that shape
                // alone. The all entry's name is tested too.
                if(selectedShapes.size() > 1 ){
                    if(shape.getName().contains("ROUND")) {
                        cutAllowed = true;
                        break;
                    }
                    else cutAllowed = false;
                }
                else{
                    if(shape.getName().contains("ROUND"))cutAllowed = true;
                    else cutAllowed = false;
                }
            }
        }
        else{
            cutAllowed = false;
        }

        updateShapeFilter();
    }

    public void toggleWeightLabel(int position){
        // A preset already applied is removed from the label view, the JSON array and
        // weightRanges, and both fields are cleared; otherwise its bounds are copied into the
        // fields. addWeightRange and updateOptionFilter run in both cases.
        if (weightRanges.contains(appliedFilters.get(position))){
            List<String> labels = labelLayout.getListOfLabels();
            for(int i = 0;i<labels.size();i++){
                if(labels.get(i).equals(appliedFilters.get(position))){
                    labelLayout.l(labels.get(i));
                }
            }
            for (int i = 0; i < weightRangesJson.length(); i++){
                try {
                    // The "from - to" string is rebuilt from each JSON object, so a match needs
                    // the preset label to use the same " - " separator and the same number text.
                    if ((weightRangesJson.getJSONObject(i).get("fromWeight").toString() + " - " + weightRangesJson.getJSONObject(i).get("toWeight").toString()).equals(appliedFilters.get(position))){
                        weightRangesJson.remove(i);
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed, and the loop moves on to the next object.
                    e.printStackTrace();
                }
            }
            weightRanges.remove(appliedFilters.get(position));
            fromWeightEdit.setText("");
            toWeightEdit.setText("");
        }
        else{
            // "5.00+" has no upper bound, so only the from field is filled and the to field keeps
            // its current text.
            if (appliedFilters.get(position).equals("5.00+")) {
                fromWeightEdit.setText(appliedFilters.get(position));
            } else {
                // Other presets are split on "-" and trimmed, so "1.00 - 1.99" gives "1.00" and
                // "1.99".
                String[] range = appliedFilters.get(position).split("-");
                if (range != null) {
                    fromWeightEdit.setText(range[0].trim());
                    toWeightEdit.setText(range[1].trim());
                }
            }
        }
        addWeightRange();
        updateOptionFilter();
    }

    ArrayList<Flou> fluorescences = new ArrayList<>();
    boolean flouSelected = false;

    /**
     * The height is set in a show listener, so it is applied each time the dialog is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in
                // onCreateDialog.
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialogInterface;

                setBottomSheetHeight(sheetDialog);
            }
        });
        return dialog;

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        StoneListFragment.isFilterShown = false;
        BidListFragment.dataLoaded = false;
    }

    ImageView expandIcon,clearIcon;
    RecyclerView countryList;

    ArrayList<Country> countries = new ArrayList<>();
}
