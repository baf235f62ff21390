/*
 * Diamond search filter screen that keeps option lists for milky, brown, lab and country grades
 * alongside the subsets the user has picked. Toggle methods flip entries in those subsets,
 * optionally widening a pick into a contiguous range, then call the matching refresh method. The
 * milky and brown "NON"/"NONE" entries share two flags that decide whether the "all" label is
 * highlighted. A date picker writes dd/MM/yyyy text into a field, bounded below by the "from"
 * date. updateTabStyles2 syncs label and button styling from the boolean flags, and S0 attaches a
 * text watcher to every input field.
 */
package app.search;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import java.util.ArrayList;
import java.util.Calendar;

public class DiamondFilterFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    /**
     * Static, so every instance shares it; it must be assigned before the date picker, styling or
     * toggle methods run, since they all read resources through it.
     */
    private static Context appContext;
    ImageView backIcon;

    private MultiSelectSpinner clarityFilter, polishFilter, tableBlackFilter;
    TextView actionLabel, statusLabel, clearLabel, milkyLabel;
    static ImageView imageFilterTwo;

    private EditText certificateEdit, stoneIdField;

    private TextInputEditText caratMinInput, caratMaxInput, fromLength,
            heightMaxInput, fromDateInput, fromGirdle,
            caratFromInput, caratInput,fromHeight, caratToInput,
            depthMinInput, depthMaxInput, culetInput3, colorInput, girdleInput4, crownInput,designInput,
            discFromEdit, discToEdit, certInput4, certLayout4, crHeightFromInput, crHeightToInput, crownAngleToEdit,
            widthToEdit, depthInput,depthInput3,discountInput1,discountInput2;
    private TextInputLayout inputLayout;
    private TextView fromDate,bidTypeText,allLabel,exButton,clarityTextView,colorLabel;
    /**
     * Public and static, so the form container is shared by every instance and reachable from
     * other classes.
     */
    public static RelativeLayout formLayout;
    RelativeLayout colorLayout;
    private LinearLayout bottomBar;
    static LinearLayout fancyColorLayout;
    Button colorButton, fancyColorButton;

    /**
     * While false, updateTabStyles2 shows the plain colour layout and hides the fancy one.
     */
    boolean fancyColorSelected = false;

    ArrayList<String> caratNames = new ArrayList<>();

    Fragment parentFragment;

    private boolean brandOnlyFlag = false;

    /**
     * Flips each time a milky entry named "NON" or "NONE" is toggled, and is read by the brown
     * toggles to decide the "all" highlight.
     */
    private boolean busy = false;

    /**
     * Flips each time a brown entry named "NON" or "NONE" is toggled, and is read by the milky
     * toggles in the same way.
     */
    private boolean brandNoneFlag = false;

    /**
     * Each option list keeps display order, and the range toggles use positions in it; the
     * matching selected list holds the chosen entries in the order they were added.
     */
    private ArrayList<Milky> milkyList = new ArrayList<>();
    private ArrayList<Milky> selectedMilkies = new ArrayList<>();
    private ArrayList<Brown> brownList = new ArrayList<>();
    private ArrayList<Brown> selectedBrowns = new ArrayList<>();
    private ArrayList<Lab> labList = new ArrayList<>();
    private ArrayList<Lab> selectedLabs = new ArrayList<>();
    private ArrayList<Country> countryList = new ArrayList<>();
    private ArrayList<Country> selectedCountries = new ArrayList<>();
    private boolean searchPending = false;
    boolean fromSearch = false;
    private boolean fancyOnly = false;
    private ArrayList<String> roughOriginOptions = new ArrayList<>();
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    /**
     * onDateSet writes to the field only while this is true, and both the date callback and the
     * cancel button reset it to false.
     */
    private boolean dateDialogOpen =false;

    private boolean brownAllSelected = false;

    private boolean colorChanged = false;

    boolean claritySelected = false;

    String fromDateRange;

    private String lastCountryFilter = "";



    ArrayList<String> extraFacetConditions = new ArrayList<>();



    /**
     * Opens a date picker on the given field and starts it at today's date.
     */
    private void showDatePicker2(final TextInputEditText text){

        Calendar cdate=Calendar.getInstance();
        int year=cdate.get(Calendar.YEAR);
        int month=cdate.get(Calendar.MONTH);
        int dayofmonth=cdate.get(Calendar.DATE);
        final DatePickerDialog dialog=new DatePickerDialog(appContext, new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // formatted as dd/MM/yyyy
                String showdate = "";
                // DatePicker months are zero-based, so one is added before display; for example,
                // day 5 and month index 2 become "05/03/" followed by the year.
                int month= monthOfYear+1;
                if(dayOfMonth<=9){
                    showdate += "0"+dayOfMonth;
                }else{
                    showdate += dayOfMonth;
                }
                showdate +="/";
                if(month <= 9){
                    showdate += "0"+month;
                }else{
                    showdate += month;
                }
                showdate +="/";
                showdate +=year;
                // A pick that arrives while the flag is false leaves the field unchanged.
                if(dateDialogOpen){
                    text.setText(showdate);
                    dateDialogOpen =false;
                }
            }
        }, year, month, dayofmonth);

        // This listener is attached only to the negative button, so the check always holds; it
        // clears the flag so a later pick is not written.
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, Y(com.nordalin.shivamjewels.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dateDialogOpen =false;
                }
            }
        });
        // Assumes the existing text has the dd/MM/yyyy form that onDateSet writes: part 2 is the
        // year, part 0 the day, and the month is shifted back to zero-based for updateDate.
        if(!(text.getText().toString().trim().isEmpty()) && text.getText().toString().trim().contains("/")){
            String[] date = text.getText().toString().trim().split("/");
            int year1 = Integer.parseInt(date[2]);
            int month1 = Integer.parseInt(date[1]);
            int day1 = Integer.parseInt(date[0]);
            dialog.getDatePicker().updateDate(year1, month1-1, day1);
        }
        // the picked date may not be earlier than the "from" date, or than today when none is set
        if(!(fromDateInput.getText().toString().trim().isEmpty())) {

            // The bound is built from today's calendar with the day, month and year replaced, so
            // it keeps the current time of day.
            if(fromDateInput.getText().toString().trim().contains("/")){
                String[] date = fromDateInput.getText().toString().trim().split("/");
                int year2 = Integer.parseInt(date[2]);
                int month2 = Integer.parseInt(date[1]);
                int day2 = Integer.parseInt(date[0]);
                Calendar minDate = Calendar.getInstance();
                minDate.set(Calendar.DATE, day2);
                minDate.set(Calendar.MONTH, month2 - 1);
                minDate.set(Calendar.YEAR, year2);
                dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            }
        }else{
            // Putting the minimum one second in the past keeps today selectable even if the dialog
            // opens in the same instant.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        dialog.show();

        // Called after show; from then on back presses and outside touches do not dismiss the
        // dialog, so it closes only through its buttons.
        dialog.setCancelable(false);
    }



    /**
     * When an entry is added and more than one is selected, every entry between the lowest and
     * highest selected positions is also added; removing an entry removes only that one, so gaps
     * can remain.
     */
    private void toggleCountry(int position){

        if(selectedCountries.contains(countryList.get(position))){
            selectedCountries.remove(countryList.get(position));
        }else{
            selectedCountries.add(countryList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedCountries.size() > 1){
                // from starts at the last index and to at zero, so the first real position narrows
                // both; if no selected entry is still in the list, from stays above to and the
                // fill loop does not run.
                int from = countryList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedCountries.size();ff++){
                    int newpos = countryList.indexOf(selectedCountries.get(ff));
                    // indexOf uses equals; entries no longer present in countryList return -1 and
                    // are left out of the bounds.
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                // Example: with five countries where positions 1 and 3 are selected, from becomes
                // 1 and to becomes 3, so position 2 is added.
                for(int fff=from;fff<=to;fff++){
                    if(!selectedCountries.contains(countryList.get(fff))){
                        selectedCountries.add(countryList.get(fff));
                    }
                }
            }
        }
        refreshCountryAdapter();
    }


    /**
     * Shows the form and bottom bar, then restyles the colour and clarity labels, the colour
     * buttons and the action label from the current flags.
     */
    private void updateTabStyles2() {
        formLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // With claritySelected set, brownAllSelected takes priority and highlights the clarity
        // label; colorChanged highlights the colour label; if neither is set, the labels keep
        // their current style.
        if (claritySelected) {
            if (brownAllSelected) {
                colorLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
                colorLabel.setTextColor(q().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                clarityTextView.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.rect_primary_border);
                clarityTextView.setTextColor(q().getResources().getColor(com.nordalin.shivamjewels.R.color.white));
            } else if (colorChanged) {
                colorLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.rect_primary_border);
                colorLabel.setTextColor(q().getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                clarityTextView.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
                clarityTextView.setTextColor(q().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
            }
        } else{
            colorLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
            colorLabel.setTextColor(q().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
            clarityTextView.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
            clarityTextView.setTextColor(q().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
        }


        // When fancyColorSelected is true, this block is skipped and the layouts and buttons keep
        // their current state.
        if(!fancyColorSelected){
            colorLayout.setVisibility(View.VISIBLE);
            fancyColorLayout.setVisibility(View.GONE);
            colorButton.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.round_white_bg);
            colorButton.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.selection_color));
            fancyColorButton.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.round_white_bg);
            fancyColorButton.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
        }

        // fromSearch switches the action label and icon between the create-demand text and the
        // search text.
        if(fromSearch){
            actionLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.createDemand));
            imageFilterTwo.setImageResource(com.nordalin.shivamjewels.R.drawable.ic_demand);
        }else{
            actionLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.search));
            imageFilterTwo.setImageResource(com.nordalin.shivamjewels.R.drawable.ic_search_white);
        }

    }


    /**
     * Only inflates the layout; the view fields used by the other methods must be assigned before
     * S0 or any toggle runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.nordalin.shivamjewels.R.layout.fragment_search, container, false);
        return v;
    }



    public Fragment getContentFragment() {
        return F().f0(com.nordalin.shivamjewels.R.id.content_frame);
    }


    /**
     * Range version of the brown toggle: it applies the same contiguous fill as toggleCountry,
     * then updates the "NON"/"NONE" highlight.
     */
    public void toggleBrownRange(int position){
        if(selectedBrowns.contains(brownList.get(position))){
            selectedBrowns.remove(brownList.get(position));
        }else{
            selectedBrowns.add(brownList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedBrowns.size() > 1){
                int from = brownList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedBrowns.size();ff++){
                    int newpos = brownList.indexOf(selectedBrowns.get(ff));
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                for(int fff=from;fff<=to;fff++){
                    if(!selectedBrowns.contains(brownList.get(fff))){
                        selectedBrowns.add(brownList.get(fff));
                    }
                }
            }
        }
        // the "all" label is highlighted only while both the milky and brown "none" entries are selected
        if (brownList.get(position).getBrnName().equals("NON")
                || brownList.get(position).getBrnName().equals("NONE")) {
            if(brandNoneFlag){
                brandNoneFlag =false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                brandNoneFlag =true;
                if (busy) {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                } else {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }

        refreshBrownAdapter();
    }


    /**
     * Single-entry milky toggle with no range fill; the "NON"/"NONE" flag is handled before the
     * selection changes, but the two steps do not depend on each other.
     */
    public void toggleMilky(int position){

        // Name matching is exact and case-sensitive, so only "NON" or "NONE" affects the shared
        // flags.
        if(milkyList.get(position).getName().equals("NON") || milkyList.get(position).getName().equals("NONE")){
            if(busy){
                busy=false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                busy=true;
                // The milky counterpart of the brown check: the label is highlighted only when
                // brandNoneFlag is already set as busy turns on.
                if(brandNoneFlag){
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                }else{
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }
        if (selectedMilkies.contains(milkyList.get(position))) {
            selectedMilkies.remove(milkyList.get(position));
        }else{
            selectedMilkies.add(milkyList.get(position));

        }

        refreshMilkyAdapter();
    }


    @Override
    public void N0() {
        super.N0();
    }



    /**
     * Single-entry brown toggle: the same flag handling as toggleBrownRange, but only the tapped
     * entry is added or removed.
     */
    public void toggleBrown(int position){
        if(selectedBrowns.contains(brownList.get(position))){
            selectedBrowns.remove(brownList.get(position));
        }else{
            selectedBrowns.add(brownList.get(position));
        }
        if (brownList.get(position).getBrnName().equals("NON")
                || brownList.get(position).getBrnName().equals("NONE")) {
            if(brandNoneFlag){
                brandNoneFlag =false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                brandNoneFlag =true;
                if (busy) {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                } else {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }

        refreshBrownAdapter();
    }


    /**
     * Range toggle for labs with no "NON"/"NONE" handling; adding fills every lab between the
     * lowest and highest selected positions.
     */
    public void toggleLabRange(int position){

        if(selectedLabs.contains(labList.get(position))){
            selectedLabs.remove(labList.get(position));
        }else{

            selectedLabs.add(labList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedLabs.size() > 1){
                int from = labList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedLabs.size();ff++){
                    int newpos = labList.indexOf(selectedLabs.get(ff));
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                for(int fff=from;fff<=to;fff++){
                    if(!selectedLabs.contains(labList.get(fff))){
                        selectedLabs.add(labList.get(fff));
                    }
                }
            }
        }

        refreshLabAdapter();
    }



    /**
     * Range version of toggleMilky: the flag handling is the same, followed by the contiguous fill
     * on add.
     */
    public void toggleMilkyRange(int position){
        if(milkyList.get(position).getName().equals("NON") || milkyList.get(position).getName().equals("NONE")){
            if(busy){
                busy=false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                busy=true;
                if(brandNoneFlag){
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                }else{
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }
        if (selectedMilkies.contains(milkyList.get(position))) {
            selectedMilkies.remove(milkyList.get(position));
        }else{
            selectedMilkies.add(milkyList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedMilkies.size() > 1){
                int from = milkyList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedMilkies.size();ff++){
                    int newpos = milkyList.indexOf(selectedMilkies.get(ff));
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                for(int fff=from;fff<=to;fff++){
                    if(!selectedMilkies.contains(milkyList.get(fff))){
                        selectedMilkies.add(milkyList.get(fff));
                    }
                }
            }
        }
        refreshMilkyAdapter();
    }


    /**
     * Each input gets its own FieldTextWatcher bound to that field, so every field must already be
     * assigned when this runs.
     */
    @Override
    public void S0() {
        super.S0();
        discountInput1.addTextChangedListener(new FieldTextWatcher(discountInput1));
        discountInput2.addTextChangedListener(new FieldTextWatcher(discountInput2));
        caratMinInput.addTextChangedListener(new FieldTextWatcher(caratMinInput));
        caratMaxInput.addTextChangedListener(new FieldTextWatcher(caratMaxInput));
        caratInput.addTextChangedListener(new FieldTextWatcher(caratInput));
        certLayout4.addTextChangedListener(new FieldTextWatcher(certLayout4));
        certInput4.addTextChangedListener(new FieldTextWatcher(certInput4));
        crownAngleToEdit.addTextChangedListener(new FieldTextWatcher(crownAngleToEdit));
        crHeightFromInput.addTextChangedListener(new FieldTextWatcher(crHeightFromInput));
        crHeightToInput.addTextChangedListener(new FieldTextWatcher(crHeightToInput));
        depthMinInput.addTextChangedListener(new FieldTextWatcher(depthMinInput));
        depthMaxInput.addTextChangedListener(new FieldTextWatcher(depthMaxInput));
        designInput.addTextChangedListener(new FieldTextWatcher(designInput));
        depthInput.addTextChangedListener(new FieldTextWatcher(depthInput));
        fromLength.addTextChangedListener(new FieldTextWatcher(fromLength));
        crownInput.addTextChangedListener(new FieldTextWatcher(crownInput));
        depthInput3.addTextChangedListener(new FieldTextWatcher(depthInput3));
        widthToEdit.addTextChangedListener(new FieldTextWatcher(widthToEdit));
        fromHeight.addTextChangedListener(new FieldTextWatcher(fromHeight));
        heightMaxInput.addTextChangedListener(new FieldTextWatcher(heightMaxInput));
        fromGirdle.addTextChangedListener(new FieldTextWatcher(fromGirdle));
        girdleInput4.addTextChangedListener(new FieldTextWatcher(girdleInput4));
        culetInput3.addTextChangedListener(new FieldTextWatcher(culetInput3));
        colorInput.addTextChangedListener(new FieldTextWatcher(colorInput));
        discFromEdit.addTextChangedListener(new FieldTextWatcher(discFromEdit));
        discToEdit.addTextChangedListener(new FieldTextWatcher(discToEdit));
        caratFromInput.addTextChangedListener(new FieldTextWatcher(caratFromInput));
        caratToInput.addTextChangedListener(new FieldTextWatcher(caratToInput));
        stoneIdField.addTextChangedListener(new FieldTextWatcher(stoneIdField));
        certificateEdit.addTextChangedListener(new FieldTextWatcher(certificateEdit));
        // Read after the watchers are attached; the result is stored in parentFragment for later
        // use.
        parentFragment = getContentFragment();

    }

}
