/*
 * Collects diamond search filters for a fragment. Carat weight ranges typed into two fields become
 * labels in an AutoLabelUI view and are rebuilt into a JSON array of fromWeight/toWeight objects.
 * Six multi-select spinners are bound to option lists, and each selection change overwrites one
 * selection list field. addWeightRange keeps weightRanges, the label view and weightRangesJson in
 * step, and sets searchPending to false after an add and to true after a rejection shown by toast.
 * Both methods read the static appContext, so it must be set before either runs, and
 * setupSpinners2 needs all six spinners assigned first.
 */
package app.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.Spinner.SpinnerEvents;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static, so every instance shares it; it supplies the adapters, resource lookups and toasts,
     * and a null value would make any toast or spinner setup fail.
     */
    private static Context appContext;
    ArrayList<String> caratNames = new ArrayList<>();
    /**
     * Holds the accepted range labels in insertion order, each either "from - to" or the single
     * open-ended label "5.00+", with no duplicates and at most nine entries.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    /**
     * Replaced with a new array on every successful add, so it always mirrors the whole of
     * weightRanges in the same order.
     */
    JSONArray weightRangesJson = new JSONArray();
    EditText caratFromEdit, caratToEdit;
    AutoLabelUI autoLabelView;
    private TextInputLayout inputLayout;
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();
    private TextView exButton;
    private boolean busy = false;
    private ArrayList<Country> countryList = new ArrayList<>();
    private boolean searchPending = false;
    private boolean filterActive = false;
    private ArrayList<String> blackIncOptions = new ArrayList<>();
    /**
     * Each spinner is paired in setupSpinners2 with one option list it shows and one list field
     * its listener overwrites.
     */
    private MultiSelectSpinner tableBlackSpinner,polishSpinner,symSpinner,exFacetSpinner,culetSpinner,claritySpinner;
    /**
     * Replaced by tableBlackSpinner's listener with the current selection on every change.
     */
    ArrayList<String> pendingLabels = new ArrayList<>();
    private ArrayList<String> cutKeys = new ArrayList<>();
    ArrayList<String> clarityKeys = new ArrayList<>();
    private ArrayList<String> culetOptions = new ArrayList<>();
    ArrayList<String> culetConditions = new ArrayList<>();
    private ArrayList<String> colorFilters = new ArrayList<>();
    ArrayList<String> colorKeys = new ArrayList<>();
    private ArrayList<String> extraNames = new ArrayList<>();
    ArrayList<String> selectedFilters = new ArrayList<>();
    private ArrayList<String> extraFacetOptions = new ArrayList<>();
    ArrayList<String> extraFacetConditions = new ArrayList<>();

    /**
     * Reads the two carat fields and tries to add one range label. If both fields are filled it
     * builds "from - to"; if not, only the from field holding exactly "5.00+" is accepted. A new
     * label is added to both the label view and weightRanges, the fields are cleared and the JSON
     * is rebuilt. A duplicate or refused label leaves the fields as typed and shows a toast, while
     * incomplete input returns with nothing changed.
     */
    private void addWeightRange() {
        // Caps the list at nine ranges. A tenth attempt clears both fields, marks the search
        // pending and shows the max-size toast.
        if (weightRanges.size() < 9) {
            if (!caratFromEdit.getText().toString().isEmpty() && !caratToEdit.getText().toString().isEmpty()) {
                String caratLabel;
                // The text is not trimmed, so "0.30" and "0.50" give "0.30 - 0.50", while " 0.30"
                // with a leading space gives a different label that passes the duplicate check.
                caratLabel = caratFromEdit.getText().toString() + " - " + caratToEdit.getText().toString();
                if (caratLabel.isEmpty())
                    return;
                boolean add = false;
                boolean existed = false;
                if (weightRanges.size() > 0) {
                    // Duplicates are detected by exact string equality against the stored labels.
                    for (int i = 0; i < weightRanges.size(); i++) {
                        if (caratLabel.equals(weightRanges.get(i))) {
                            existed = true;
                            break;
                        }
                    }
                    if (!existed) {
                        // The label view's return value decides the add. A false return falls
                        // through to the duplicate toast just as an existing label does.
                        add = autoLabelView.addLabel(caratLabel);
                    }
                } else {
                    add = autoLabelView.addLabel(caratLabel);
                }
                if (add) {
                    weightRanges.add(caratLabel);
                    caratFromEdit.setText("");
                    caratToEdit.setText("");
                    // Rebuilt from scratch rather than appended, so the array never holds stale or
                    // repeated objects.
                    weightRangesJson = new JSONArray();
                    for (int i = 0; i < weightRanges.size(); i++) {
                        String str = weightRanges.get(i);
                        if(!str.equals("5.00+")) {
                            // Splitting "0.30 - 0.50" on "-" gives "0.30 " and " 0.50", which are
                            // trimmed to "0.30" and "0.50". Only the first two pieces are read, so
                            // each bound must itself contain no '-'.
                            String[] rangeArray = str.split("-");
                            try {
                                JSONObject weightJson = new JSONObject();
                                weightJson.put("fromWeight", rangeArray[0].trim());
                                weightJson.put("toWeight", rangeArray[1].trim());
                                weightRangesJson.put(weightJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // "5.00+" is sent as the range 5.00 to 100.00
                            if(str.equals("5.00+")){
                                try {
                                    JSONObject weightJson = new JSONObject();
                                    weightJson.put("fromWeight", "5.00");
                                    weightJson.put("toWeight", "100.00");
                                    weightRangesJson.put(weightJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // A successful add clears the pending flag and returns early, so the toast
                    // below is never shown.
                    searchPending = false;
                    return ;
                }
            } else {
                // This branch runs when at least one field is empty. Only the open-ended entry
                // typed alone into the from field, with the to field empty, is accepted here.
                if (caratFromEdit.getText().toString().trim().equals("5.00+")) {
                    boolean add = false;
                    boolean existed = false;
                    // Trimmed, so " 5.00+ " is stored as "5.00+" and matches the special case in
                    // the JSON rebuild.
                    String caratLabel = caratFromEdit.getText().toString().trim();
                    if (weightRanges.size() > 0) {
                        for (int i = 0; i < weightRanges.size(); i++) {
                            if (caratLabel.equals(weightRanges.get(i))) {
                                existed = true;
                                break;
                            }
                        }
                        if (!existed) {
                            add = autoLabelView.addLabel(caratLabel);
                        }
                    } else {
                        add = autoLabelView.addLabel(caratLabel);
                    }
                    if (add) {
                        weightRanges.add(caratLabel);
                        caratFromEdit.setText("");
                        caratToEdit.setText("");
                        // The same full rebuild as in the two-field path, so both paths leave
                        // weightRangesJson matching weightRanges.
                        weightRangesJson = new JSONArray();
                        for (int i = 0; i < weightRanges.size(); i++) {
                            String str = weightRanges.get(i);
                            if (!str.equals("5.00+")){
                                String[] rangeArray = str.split("-");
                                try {
                                    JSONObject weightJson = new JSONObject();
                                    weightJson.put("fromWeight", rangeArray[0].trim());
                                    weightJson.put("toWeight", rangeArray[1].trim());
                                    weightRangesJson.put(weightJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }  else {
                                if(str.equals("5.00+")){
                                    try {
                                        JSONObject weightJson = new JSONObject();
                                        weightJson.put("fromWeight", "5.00");
                                        weightJson.put("toWeight", "100.00");
                                        weightRangesJson.put(weightJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        searchPending = false;
                        return ;
                    }
                } else {
                    // Incomplete input other than "5.00+" is ignored silently: no toast, no field
                    // change and no change to searchPending.
                    return ;
                }
            }
            // Reached only when the label already existed or the label view refused it, and the
            // typed text stays in both fields.
            searchPending = true;
            Toast.makeText(appContext, appContext.getResources().getString(R.string.duplicateLabelNotAdd), Toast.LENGTH_SHORT).show();
        } else {
            // The fields are cleared only in the limit case; rejected duplicates keep their text.
            caratFromEdit.setText("");
            caratToEdit.setText("");
            searchPending = true;
            Toast.makeText(appContext, appContext.getResources().getString(R.string.maxsizeAdd), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the six multi-select spinners. Each block wraps an option list in an ArrayAdapter
     * using the platform multiple-choice row layout and restyles both the closed view and the
     * dropdown rows. It then attaches a listener that stores the spinner's selected items into a
     * field. Last, it sets the all-selected and none-selected texts and starts with nothing
     * selected. The adapter reads the option list it was given, so later changes to that list show
     * only after the adapter is told the data changed.
     */
    private void setupSpinners2() {
        ArrayAdapter<String> tableBlackSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, blackIncOptions) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                // The multiple-choice row layout's root is a checked text view, which is what
                // makes the TextView cast below hold.
                View view = super.getDropDownView(position, convertView, parent);
                // The typeface is loaded from assets each time a row is bound, and a missing asset
                // file throws at runtime.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The listener ignores the boolean array and reads the selection from the spinner itself,
        // replacing the field with a new list rather than changing the old one.
        tableBlackSpinner.setListAdapter(tableBlackSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean[] isSelected) {
                pendingLabels = tableBlackSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Table Black").setNoneSelectedText("Select Table Black").setSelectAll(false);


        // Shows cutKeys, and its listener writes into clarityKeys, not into the list it displays.
        ArrayAdapter<String> OpenSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, cutKeys) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // Labelled as Open Incl in its all and none texts, with selections stored in clarityKeys.
        symSpinner.setListAdapter(OpenSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean[] isSelected) {
                clarityKeys = symSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Open Incl").setNoneSelectedText("Select Open Incl").setSelectAll(false);


        // Shows culetOptions as the choices, and the selection goes to culetConditions.
        ArrayAdapter<String> culetSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, culetOptions) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // setSelectAll(false) starts with nothing selected, so culetConditions stays empty until
        // the user picks something.
        culetSpinner.setListAdapter(culetSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean[] isSelected) {
                culetConditions = culetSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Culet").setNoneSelectedText("Select Culet ").setSelectAll(false);

        // Shows colorFilters on polishSpinner, and the chosen items are stored in colorKeys.
        ArrayAdapter<String> sideblackSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, colorFilters) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The texts name this spinner Side Black, whatever its field name suggests.
        polishSpinner.setListAdapter(sideblackSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean[] isSelected) {
                colorKeys = polishSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Side Black").setNoneSelectedText("Select Side Black").setSelectAll(false);

        // Shows extraNames on claritySpinner, and selections are stored in selectedFilters.
        ArrayAdapter<String> whiteincSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, extraNames) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The texts name this spinner white Incl.
        claritySpinner.setListAdapter(whiteincSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean[] isSelected) {
                selectedFilters = claritySpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All white Incl ").setNoneSelectedText("Select white Incl").setSelectAll(false);


        // Shows extraFacetOptions, and selections go to extraFacetConditions.
        ArrayAdapter<String> exFacetSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, extraFacetOptions) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                // Unlike the other five adapters, the dropdown rows here use colorGrey while the
                // closed view still uses text_black.
                dType.setTextColor(appContext.getResources().getColor(R.color.colorGrey));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The same chain as the others: the listener stores the selection, the all and none texts
        // are set, and nothing is selected at start.
        exFacetSpinner.setListAdapter(exFacetSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean[] isSelected) {
                extraFacetConditions = exFacetSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Ex.Facet").setNoneSelectedText("Select Ex.Facet").setSelectAll(false);

    }
}
