/*
 * Builds a bottom-sheet filter panel for a diamond search. It wires multi-select dropdowns for
 * color, intensity, overtone, key-to-symbol, rough origin and several inclusion and finish grades,
 * and provides a date picker for date fields. Each dropdown reads its options from one ArrayList.
 * On every change it writes the current selection into a separate ArrayList field, so the chosen
 * values live in fields that other code reads afterwards. Every dropdown row is drawn in the same
 * bundled font. The option lists, the spinner views and context must all be set before the two
 * setup methods run, because the adapters are built over those references.
 */
package app.filter;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.b_2;
import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.Spinner.SpinnerEvents;

import java.util.ArrayList;
import java.util.Calendar;
import app.adapter.PolishAdapter;

/**
 * Extends b_2 and acts as a click listener. Its state is a set of option lists, selection lists
 * and widget references shared by the two spinner setup methods and the date picker.
 */
public class DiamondFilterSheet extends b_2 implements View.OnClickListener {

    /**
     * Used to build every adapter, to look up text colors and to create the date dialog, so it
     * must be non-null before any setup method or the picker runs.
     */
    Context context;
    Polish polish;
    boolean  flagS1 = false;


    /**
     * These views must already be bound when setupAttributeSpinners is called, since it calls
     * setListAdapter on each one directly.
     */
    MultiSelectSpinner colorSpinner, fancyColorIntensitySpinner, overtoneSpinner, keyToSymbolSpinner;
    MultiSelectSpinner roughOriginSpinner;

    /**
     * colorOptions, fancyColorIntensityOptions and fancyOvertoneOptions have no initializer, so
     * each must be assigned a list before setupAttributeSpinners creates adapters over them.
     */
    ArrayList<String> colorOptions;
    ArrayList<String> fancyColorIntensityOptions;
    ArrayList<String> fancyOvertoneOptions;
    /**
     * Option source for keyToSymbolSpinner. It starts empty, and the adapter keeps this same list
     * reference, so entries added later appear once the adapter is notified.
     */
    ArrayList<String> keyToSymOptions = new ArrayList<>();

    /**
     * Selection results. Each one is replaced, not appended to, by a spinner listener: colorLabels
     * by colorSpinner, clarityLabels by fancyColorIntensitySpinner, cutLabels by overtoneSpinner
     * and keyToSymList by keyToSymbolSpinner.
     */
    ArrayList<String> colorLabels = new ArrayList<>();
    ArrayList<String> clarityLabels = new ArrayList<>();
    ArrayList<String> cutLabels = new ArrayList<>();
    ArrayList<String> keyToSymList = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();

    boolean flouSelected = false;
    /**
     * Gates the date picker. A chosen date is written into the field only while this is true, and
     * both a completed pick and the cancel button reset it to false.
     */
    boolean awaitingDatePick = false;


    
    /**
     * Attaches an adapter and a selection listener to each of the five attribute spinners. Every
     * spinner starts with nothing checked because of setSelectAll(false).
     */
    private void setupAttributeSpinners() {

        // Built over roughOrigins with the multiple-choice row layout. Both overrides cast the row
        // to TextView, which holds because that platform layout's root is a checked text view.
        ArrayAdapter<String> roughOriginAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, roughOrigins) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // The font is loaded from assets every time a row is drawn. The same face and
                // text_black color apply to the open list and to the closed spinner view.
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };


        // Same styling as the rough origin adapter, over colorOptions. The adapter reads the list
        // when drawing rows, so colorOptions must not be null by then.
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, colorOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        // setListAdapter returns the spinner, so adapter, listener, the two summary texts and the
        // initial unchecked state are set in one chain on colorSpinner.
        colorSpinner.setListAdapter(colorAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // The field is replaced by whatever getSelectedItemList returns on each
                        // change. Code that needs the current selection should read colorLabels at
                        // that moment rather than keep an earlier reference.
                        colorLabels = colorSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Colors")
                .setAllUncheckedText("Color")
                .setSelectAll(false);

        // Rough origin selections land in selectedRoughOrigins. The texts passed here are shown
        // when all or none of the origins are checked.
        roughOriginSpinner.setListAdapter(roughOriginAdapter).setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        selectedRoughOrigins = roughOriginSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Rough Origin")
                .setAllUncheckedText("Select Rough Origin")
                .setSelectAll(false);



        // Adapter over fancyColorIntensityOptions; it feeds fancyColorIntensitySpinner.
        ArrayAdapter<String>  intensitySpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, fancyColorIntensityOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        fancyColorIntensitySpinner.setListAdapter(intensitySpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Intensity choices are stored in clarityLabels, the field this listener
                        // reassigns.
                        clarityLabels = fancyColorIntensitySpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Intensity")
                .setAllUncheckedText("Intensity")
                .setSelectAll(false);


        // Despite its name, this adapter is built over fancyOvertoneOptions and attached to
        // overtoneSpinner.
        ArrayAdapter<String> cutAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, fancyOvertoneOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        overtoneSpinner.setListAdapter(cutAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Overtone choices are stored in cutLabels.
                        cutLabels = overtoneSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Overtone")
                .setAllUncheckedText("Overtone")
                .setSelectAll(false);


        // Adapter over keyToSymOptions, which starts empty, so the dropdown shows no rows until
        // that list is filled.
        ArrayAdapter<String> keyToSymAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, keyToSymOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };

        keyToSymbolSpinner.setListAdapter(keyToSymAdapter).setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Key-to-symbol choices replace keyToSymList on every change.
                        keyToSymList = keyToSymbolSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Key To Symbol")
                .setAllUncheckedText("Select Key To Symbol")
                .setSelectAll(false);



    }
    
    /**
     * Spinners for the finish and inclusion filters. They must be bound before setupFinishSpinners
     * runs.
     */
    private MultiSelectSpinner tableBlackSpinner,sideBlackSpinner,
            brownSpinner, openIncSpinner, culetSpinner, exFacetSpinner;

    /**
     * blackInclusions, declared here, is the option source for tableBlackSpinner.
     */
    private ArrayList<String> blackInclusions = new ArrayList<>();

    private ArrayList<String> openInclOptions = new ArrayList<>();
    private ArrayList<String> culetConditionOptions = new ArrayList<>();
    /**
     * selectedCutNames and selectedPolishNames are passed as option sources: sideBlackSpinner
     * lists selectedCutNames and brownSpinner lists selectedPolishNames.
     */
    private ArrayList<String> selectedCutNames = new ArrayList<>();
    private ArrayList<String> selectedPolishNames = new ArrayList<>();
    private ArrayList<String>  exFacetOptions= new ArrayList<>();



    /**
     * Results of the finish spinners: selectedMilkyNames from tableBlackSpinner,
     * selectedBrownNames from openIncSpinner, culetConditions from culetSpinner, selectedLabNames
     * from sideBlackSpinner, selectedCountryNames from brownSpinner and extraFacetConditions from
     * exFacetSpinner.
     */
    ArrayList<String> selectedMilkyNames = new ArrayList<>();
    ArrayList<String> selectedBrownNames = new ArrayList<>();
    ArrayList<String> culetConditions = new ArrayList<>();
    ArrayList<String> selectedLabNames = new ArrayList<>();

    ArrayList<String> selectedCountryNames = new ArrayList<>();
    ArrayList<String>  extraFacetConditions= new ArrayList<>();
    
    /**
     * Wires the six finish spinners in the same pattern as setupAttributeSpinners: an adapter over
     * one option list, plus a listener that overwrites one result list on each change.
     */
    private void setupFinishSpinners() {

        // Built over blackInclusions and attached to tableBlackSpinner.
        ArrayAdapter<String>   openInclSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, blackInclusions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        tableBlackSpinner.setListAdapter(openInclSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Table black choices are stored in selectedMilkyNames.
                        selectedMilkyNames = tableBlackSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Table Black")
                .setAllUncheckedText("Select Table Black")
                .setSelectAll(false);


        // Built over openInclOptions and attached to openIncSpinner.
        ArrayAdapter<String> brownInclSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, openInclOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        openIncSpinner.setListAdapter(brownInclSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Open inclusion choices are stored in selectedBrownNames.
                        selectedBrownNames = openIncSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Open Incl")
                .setAllUncheckedText("Select Open Incl")
                .setSelectAll(false);


        // Built over culetConditionOptions. Its results go to culetConditions, a different list
        // from the option source.
        ArrayAdapter<String> culetSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, culetConditionOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        culetSpinner.setListAdapter(culetSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        culetConditions = culetSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Culet")
                .setAllUncheckedText("Select Culet ")
                .setSelectAll(false);



        // The option source here is selectedCutNames, so the rows sideBlackSpinner offers are
        // whatever that list holds when drawn.
        ArrayAdapter<String> sideBlackAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, selectedCutNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        sideBlackSpinner.setListAdapter(sideBlackAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Side black choices are stored in selectedLabNames.
                        selectedLabNames = sideBlackSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Side Black")
                .setAllUncheckedText("Select Side Black")
                .setSelectAll(false);


        // Built over selectedPolishNames and attached to brownSpinner.
        ArrayAdapter<String> whiteSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, selectedPolishNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        brownSpinner.setListAdapter(whiteSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Choices from brownSpinner are stored in selectedCountryNames.
                        selectedCountryNames = brownSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All white Incl ")
                .setAllUncheckedText("Select white Incl")
                .setSelectAll(false);


        // Unlike the other adapters, the open dropdown rows here use colorGrey, while the closed
        // spinner view still uses text_black.
        ArrayAdapter<String> exFacetSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, exFacetOptions){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.colorGrey));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        exFacetSpinner.setListAdapter(exFacetSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Extra facet choices are stored in extraFacetConditions.
                        extraFacetConditions = exFacetSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Ex.Facet")
                .setAllUncheckedText("Select Ex.Facet")
                .setSelectAll(false);
    }

    EditText fromWeightEdit;
    /**
     * Weight and ratio inputs, declared as fields for use by other code.
     */
    TextInputEditText toWeightEdit,  fromRatioEdit;

    /**
     * When this field holds a day/month/year date, showDatePicker2 uses it as the earliest
     * selectable date for every field it opens.
     */
    TextInputEditText etMinDate;

    RecyclerView milkyRecycler;

    // Opens a date picker that writes the chosen date as dd/MM/yyyy into the given field
    private void showDatePicker2(final TextInputEditText input) {
        // The dialog opens on today's date unless the target field already holds a date, which
        // overrides this below.
        Calendar currentDate = Calendar.getInstance();
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear = monthOfYear + 1; // Adjusting month (0-11 to 1-12)
                String monthS = "";
                // Month and day are zero-padded to two digits. For example, picker month index 2
                // becomes 3 and then "03", and day 14 stays "14", giving day/month/year with a
                // four-digit year.
                if (monthOfYear <= 9) {
                    monthS = "0" + monthOfYear;
                } else {
                    monthS = "" + monthOfYear;
                }
                String dateS = "";
                if (dayOfMonth <= 9) {
                    dateS = "0" + dayOfMonth;
                } else {
                    dateS = "" + dayOfMonth;
                }
                String str = dateS + "/" + monthS + "/" + year;
                // The text is written only when awaitingDatePick is set; otherwise the pick is
                // dropped. The flag is cleared so a further pick does nothing until something sets
                // it again.
                if (awaitingDatePick) {
                    input.setText(str);
                    awaitingDatePick = false;
                }
            }
        }, year, month, day);
        // Replaces the negative button so that pressing it clears awaitingDatePick. The label text
        // comes from Y with the cancel string resource.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, Y(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    awaitingDatePick = false;
                }
            }
        });

        // Presets the picker from the field's current text, read as day/month/year: index 0 is the
        // day, 1 the month and 2 the year. The month is decreased by one because the picker counts
        // months from zero. Text without a slash is ignored, and text with fewer than three parts
        // or non-digit parts makes the parse throw.
        if(!input.getText().toString().trim().isEmpty())
        {
            if(input.getText().toString().trim().contains("/"))
            {
                String[] time = input.getText().toString().trim().split("/");


                int selectedYear = Integer.parseInt(time[2]);
                int selectedMonth = Integer.parseInt(time[1]);

                int selectedDay = Integer.parseInt(time[0]);

                //set date default
                datePickerDialog.getDatePicker().updateDate(selectedYear, selectedMonth - 1, selectedDay);
            }
        }


        // The minimum comes from etMinDate, even when etMinDate is itself the field being edited.
        // If etMinDate has text but no slash, neither branch sets a minimum, because the else
        // belongs to the outer empty check.
        if(!etMinDate.getText().toString().trim().isEmpty())
        {
            if(etMinDate.getText().toString().trim().contains("/"))
            {
                String[] time = etMinDate.getText().toString().trim().split("/");


                int selectedYear = Integer.parseInt(time[2]);
                int selectedMonth = Integer.parseInt(time[1]);

                int selectedDay = Integer.parseInt(time[0]);


                // Set the minimum date to the selected date
                Calendar minDate = Calendar.getInstance();
                // minDate starts from the current instant, so it keeps today's time of day while
                // its day, month and zero-based month, and year are replaced with the parsed
                // values.
                minDate.set(Calendar.DAY_OF_MONTH, selectedDay);
                minDate.set(Calendar.MONTH, selectedMonth-1);
                minDate.set(Calendar.YEAR, selectedYear);
                // The picker takes the minimum as epoch milliseconds, so earlier days are greyed
                // out.
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());

            }
        }
        else
        {
            // Disallow selecting dates before the current date
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        }

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only its buttons end it.
        datePickerDialog.show();
        datePickerDialog.setCancelable(false);
    }

    /**
     * Option source for roughOriginSpinner. Field initializers run at construction, so this list
     * is non-null by the time setupAttributeSpinners uses it.
     */
    private ArrayList<String> roughOrigins = new ArrayList<>();

    /**
     * Replaced by the rough origin listener on every selection change.
     */
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();

      PolishAdapter milkyAdapter2;
}
