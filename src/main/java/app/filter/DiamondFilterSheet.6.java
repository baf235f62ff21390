/*
 * Builds a full-height bottom-sheet filter for diamond searches. It wires horizontal and grid
 * recyclers for brown, country, symmetry and cut choices, collects typed weight ranges as labels
 * plus a parallel JSON array, and checks paired numeric from/to fields. Every list toggle shares
 * one rule: once two or more items are chosen, each item between the lowest and highest chosen
 * index is added too. The cut and symmetry toggles also keep EX/VG flags, shared with the polish
 * flags, which decide whether the exText and vgText shortcut chips look selected. The setup
 * methods read the recycler and list fields, so those must be assigned before the methods run.
 */
package app.filter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.util.UiUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.adapter.MilkyAdapter;
import app.adapter.PolishAdapter;
import app.adapter.BrownAdapter;
import app.adapter.SymAdapter;
import app.adapter.CountryAdapter;
import app.adapter.CutAdapter;

import listener.RecyclerItemClickListener;

public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    Context context;
    boolean isFilterApplied;

    TextInputEditText fromCrownAngleEdit, toCrownAngleEdit;
    TextInputEditText fromCrownHeightEdit, toCrownHeightEdit;
    TextInputEditText fromPavilionAngleEdit, toPavilionAngleEdit;
    TextInputEditText ratioEdit;

    MilkyAdapter milkyAdapter;
    PolishAdapter polishAdapter;
    BrownAdapter brownAdapter;
    CutAdapter clarityAdapter2;
    SymAdapter symAdapter;
    CountryAdapter countryAdapter2;

    TextView allMilkyText;
    TextView allCutText;
    TextView allCountryText;
    /**
     * Shortcut chips that toggleCut and toggleSym switch between selected (white text,
     * cps_selection_bg) and plain (text_black, cps_bg) from the EX/VG flags below.
     */
    TextView vgText, exText;

    RecyclerView brownRecycler;
    RecyclerView cutRecycler;
    RecyclerView symRecycler;
    RecyclerView countryRecycler;

    AutoLabelUI labelLayout;
    EditText fromWeightEdit, toWeightEdit;
    LinearLayout bottomBar;
    Button applyButton;
    MultiSelectSpinner colorSpinner;

    /**
     * Ordered clarity items; toggleClarity fills ranges by position in this list, so the order
     * here defines what lies "between" two picks.
     */
    ArrayList<Clarity> clarities = new ArrayList<>();
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    boolean clarityTouched2 = false;

    /**
     * Rebuilt from weightRanges on every successful add, with one object per range holding
     * fromWeight and toWeight as strings.
     */
    JSONArray weightRangesJson = new JSONArray();
    /**
     * Range labels exactly as shown, in "from - to" form, capped at nine entries by
     * addWeightRange.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    boolean weightRangeTouched = false;

    boolean cutTouched = false;
    ArrayList<Cut> cuts = new ArrayList<>();
    ArrayList<Cut> selectedCuts = new ArrayList<>();

    ArrayList<Sym> symItems = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();
    boolean isFlourDirty = false;

    /**
     * allChecked means cut, polish and symmetry all have both EX and VG set, and cutGroupSelected
     * means all three have EX set; the toggles recompute both whenever a flag changes.
     */
    boolean allChecked = false;
    boolean cutGroupSelected = false;

    /**
     * Per-group EX and VG flags; the polish flags are read by toggleCut and toggleSym but are not
     * set anywhere in this class.
     */
    boolean cutExSelected = false;
    boolean polishExSelected = false;
    boolean symExSelected = false;

    boolean cutVgSelected = false;
    boolean polishVgSelected = false;
    boolean symVgSelected = false;

    boolean flouTouched = false;
    boolean flouSelected = false;

    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();

    ArrayList<Brown> brownItems = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();
    boolean brownTouched = false;
    boolean countryBrownActive = false;

    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<Country> selectedCountries = new ArrayList<>();
    boolean colorAllActive = false;
    boolean countryAllToggle = false;

    /**
     * Set by validateRange: true after a range field fails a check, false after both fields pass.
     */
    boolean isSortExpanded = false;

    /**
     * Sizes the sheet to almost the full screen and opens it expanded rather than peeking.
     */
    private void setBottomSheetHeight(BottomSheetDialog sheet) {
        FrameLayout bottomSheet =
                sheet.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior =
                BottomSheetBehavior.from(bottomSheet);

        // Full screen height minus a top margin
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        int hightOfWindow = getScreenHeight();
        // Leaves a 100-pixel gap above the sheet; a 2000-pixel screen gives a 1900-pixel sheet.
        int remining = hightOfWindow - 100;
        if (params != null) {
            params.height = remining;
        }
        bottomSheet.setLayoutParams(params);
        // Start fully expanded
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reads the two weight fields, adds "from - to" as a label if it is new, and then rebuilds
     * weightRangesJson from every stored label.
     */
    private void addWeightRange(View view) {
        new ArrayList<>();

        String rangeText;
        // With nine ranges already stored, a maxsizeAdd snackbar is shown on the given view and
        // nothing is added.
        if (weightRanges.size() < 9) {
            String from = this.fromWeightEdit.getText().toString();
            String to = toWeightEdit.getText().toString();
            // For example, "0.30" and "0.50" give the label "0.30 - 0.50".
            rangeText = from + " - " + to;
            // If either field is empty the method returns quietly, with no message.
            if (from.isEmpty() || to.isEmpty() || rangeText.isEmpty()) {
                return;
            }
        } else {
            Snackbar.make(view, context.getResources().getString(R.string.maxsizeAdd), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Duplicates are matched on the exact label text, so "0.3 - 0.5" and "0.30 - 0.50" count
        // as different ranges.
        boolean isDuplicate = false;

        if (!weightRanges.isEmpty()) {
            for (int i = 0; i < weightRanges.size(); i++) {
                if (rangeText.equals(weightRanges.get(i))) {
                    isDuplicate = true;
                    break;
                }
            }
        }

        // The range is stored only when it is new and labelLayout accepts the label; otherwise the
        // duplicateLabelNotAdd snackbar is shown, even when the label was refused for another
        // reason.
        if (!isDuplicate && labelLayout.addLabel(rangeText)) {
            weightRanges.add(rangeText);
            // The inputs are cleared only after a successful add, so a refused range stays in the
            // fields for editing.
            this.fromWeightEdit.setText("");
            toWeightEdit.setText("");

            // Rebuilding from scratch keeps the JSON entries in the same order as weightRanges.
            weightRangesJson = new JSONArray();

            for (int i = 0; i < weightRanges.size(); i++) {

                String range = weightRanges.get(i);
                // Every label except the special "5.00+" is split into its two bounds.
                if (!range.equals("5.00+")) {

                    String label = weightRanges.get(i);

                    // Splitting "0.30 - 0.50" on "-" gives "0.30 " and " 0.50", which are trimmed
                    // to "0.30" and "0.50".
                    String[] parts = label.split("-");

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("fromWeight", parts[0].trim());
                        obj.put("toWeight", parts[1].trim());

                        weightRangesJson.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (range.equals("5.00+")) {

                    // The open-ended "5.00+" label is sent as the bounded range 5.00 to 100.00.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("fromWeight", "5.00");
                        obj.put("toWeight", "100.00");

                        weightRangesJson.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {

            Snackbar.make(view, context.getResources().getString(R.string.duplicateLabelNotAdd), Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows brown options in a horizontal list. A tap marks the brown filter as touched and hands
     * the position to toggleBrown.
     */
    private void setupBrownRecycler() {
        brownAdapter = new BrownAdapter(context, brownItems, selectedBrown);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        brownRecycler.setLayoutManager(linearLayoutManager);
        brownRecycler.setItemAnimator(new DefaultItemAnimator());
        brownRecycler.setAdapter(brownAdapter);

        // selectedBrown is reassigned to a new empty list after the adapter is built, so
        // toggleBrown starts from no selection.
        selectedBrown = new ArrayList<>();
        brownRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, brownRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                brownTouched = true;
                toggleBrown(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Toggles one clarity. Tapping a chosen item removes only that item, while adding one can pull
     * in a whole span. For example, with {1} chosen and a tap on index 4, the loop finds min 1 and
     * max 4 and adds 2 and 3, giving {1, 4, 2, 3}.
     */
    private void toggleClarity(int position) {
        if (selectedClarities.contains(clarities.get(position))) {
            selectedClarities.remove(clarities.get(position));
        } else {
            selectedClarities.add(clarities.get(position));
            if (selectedClarities.size() > 1) {
                // minIndex starts at the last index and maxIndex at 0, so the first found index
                // narrows both. Items that indexOf cannot find (-1) are skipped.
                int minIndex = clarities.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedClarities.size(); i++) {
                    int findIndex = clarities.indexOf(selectedClarities.get(i));
                    if (findIndex != -1) {
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                // Fill in every item between the lowest and highest selection
                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedClarities.contains(clarities.get(i))) {
                        selectedClarities.add(clarities.get(i));
                    }
                }
            }
        }
        updateClarityFilter();
    }

    /**
     * Shows country options in a horizontal list. A tap sets colorAllActive and toggles the item.
     * A long press made before any tap first clears the selection and then toggles; after that it
     * acts like a tap.
     */
    private void setupCountryRecycler() {
        countryAdapter2 = new CountryAdapter(context, countries, selectedCountries);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        countryRecycler.setLayoutManager(linearLayoutManager);
        countryRecycler.setItemAnimator(new DefaultItemAnimator());
        countryRecycler.setAdapter(countryAdapter2);
        selectedCountries = new ArrayList<>();
        countryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, countryRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                colorAllActive = true;
                toggleCountry(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!colorAllActive) {
                    selectedCountries = new ArrayList<>();
                    colorAllActive = true;
                }
                toggleCountry(position);

            }
        }));
    }

    /**
     * Shows symmetry options in a four-column grid. A tap sets isFlourDirty and hands the position
     * to toggleSym.
     */
    private void setupSymRecycler() {
        symAdapter = new SymAdapter(context, symItems, selectedSyms);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        symRecycler.setLayoutManager(gridLayoutManager);
        symRecycler.setItemAnimator(new DefaultItemAnimator());
        symRecycler.setAdapter(symAdapter);
        selectedSyms = new ArrayList<>();
        symRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, symRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                isFlourDirty = true;
                toggleSym(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Same span rule as toggleClarity, applied to countries. For example, with index 2 chosen and
     * a tap on index 0, index 1 is added. Removing an item never shrinks the span around it. The
     * update ends with updateCountryFilter.
     */
    private void toggleCountry(int position) {
        if (selectedCountries.contains(countries.get(position))) {
            selectedCountries.remove(countries.get(position));
        } else {
            selectedCountries.add(countries.get(position));
            if (selectedCountries.size() > 1) {
                int minIndex = countries.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedCountries.size(); i++) {
                    int findIndex = countries.indexOf(selectedCountries.get(i));
                    if (findIndex != -1) {
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedCountries.contains(countries.get(i))) {
                        selectedCountries.add(countries.get(i));
                    }
                }
            }

        }
        updateCountryFilter();

    }

    /**
     * Updates the EX/VG flags and chips for the tapped symmetry item, then toggles it in
     * selectedSyms with span filling, then calls refreshSym. The flags follow the tapped item;
     * items added by span filling change flags only through the VG check at the end.
     */
    private void toggleSym(int position) {

        if (symItems.get(position).getItemName().equals("EX")) {
            // Dropping symmetry EX clears both chips, allChecked and cutGroupSelected, because "EX
            // everywhere" no longer holds.
            if (symExSelected) {
                symExSelected = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

                allChecked = false;

                cutGroupSelected = false;

            } else {
                symExSelected = true;
                // If the other five flags are all set, this pick completes both groups and both
                // chips are lit.
                if (cutExSelected && polishExSelected && cutVgSelected && polishVgSelected && symVgSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                    allChecked = true;
                    cutGroupSelected = true;

                } else if (cutExSelected && polishExSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                    cutGroupSelected = true;

                } else {
                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);

                    allChecked = false;

                    cutGroupSelected = false;
                }

            }
        }

        if (symItems.get(position).getItemName().equals("VG")) {
            if (symVgSelected) {
                symVgSelected = false;
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            } else {
                symVgSelected = true;
                // The VG pick lights both chips only when cut and polish VG are set and
                // cutGroupSelected shows that all EX flags are set as well.
                if (polishVgSelected && cutVgSelected && cutGroupSelected) {
                    allChecked = true;

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    allChecked = false;

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                }

            }
        }

        // Tapping an item that is already selected removes it alone; adding one fills the span as
        // in toggleClarity.
        if (selectedSyms.contains(symItems.get(position))) {

            selectedSyms.remove(symItems.get(position));
        } else {
            selectedSyms.add(symItems.get(position));

            if (selectedSyms.size() > 1) {

                int minIndex = symItems.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedSyms.size(); i++) {
                    int findIndex = symItems.indexOf(selectedSyms.get(i));
                    if (findIndex!= -1){
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedSyms.contains(symItems.get(i))) {
                        selectedSyms.add(symItems.get(i));
                    }
                }

                // Span filling can add VG without a tap on it. For example, if VG lies between a
                // chosen item and the tapped one, this loop sets symVgSelected and, when all five
                // other flags are set, lights the VG chip and sets allChecked and
                // cutGroupSelected.
                for (int i = 0; i < selectedSyms.size(); i++) {
                    if (selectedSyms.get(i).getItemName().equals("VG")) {

                        symVgSelected = true;
                        if (cutVgSelected && polishVgSelected && cutExSelected && polishExSelected && symExSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            allChecked = true;
                            cutGroupSelected = true;
                        }
                    }
                }
            }

        }
        refreshSym();
    }

    /**
     * Shows cut options in a four-column grid through clarityAdapter2. A tap sets cutTouched and
     * hands the position to toggleCut.
     */
    private void setupCutRecycler() {
        clarityAdapter2 = new CutAdapter(context, cuts, selectedCuts);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        cutRecycler.setLayoutManager(gridLayoutManager);
        cutRecycler.setItemAnimator(new DefaultItemAnimator());
        cutRecycler.setAdapter(clarityAdapter2);
        selectedCuts = new ArrayList<>();
        cutRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, cutRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                cutTouched = true;
                toggleCut(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Returns true when both fields are empty, or both are filled with from ≤ to. Otherwise it
     * puts an error on the field to blame and returns false, and the result is mirrored in
     * isSortExpanded.
     */
    private boolean validateRange(TextInputEditText fromEditText, TextInputEditText toEditText) {
        String fromValue = fromEditText.getText().toString().trim();
        String toValue = toEditText.getText().toString().trim();

        // For fromEditText: check if starts with '.'
        if (fromValue.startsWith(".")) {
            fromEditText.setText("0");  // Replace the value with '0'
            fromEditText.setSelection(fromEditText.length());  // Move cursor to the end
        }

        // For toEditText: check if starts with '.'
        if (toValue.startsWith(".")) {
            toEditText.setText("0");  // Replace the value with '0'
            toEditText.setSelection(toEditText.length());  // Move cursor to the end
        }

        String errorMessage = null;

        // A from value with no to value puts enterToValue on the to field, and the reverse case
        // puts enterFromValue on the from field.
        if (fromEditText.getText().toString().length() > 0 && toEditText.getText().toString().length() == 0) {
            errorMessage = context.getResources().getString(R.string.enterToValue);
            UiUtils.setFieldError(context, errorMessage, toEditText);

        } else if (fromEditText.getText().toString().length() == 0 && toEditText.getText().toString().length() > 0) {
            errorMessage = context.getResources().getString(R.string.enterFromValue);
            UiUtils.setFieldError(context, errorMessage, fromEditText);

        } else if (fromEditText.getText().toString().length() > 0 && toEditText.getText().toString().length() > 0 && Float.parseFloat(fromEditText.getText().toString()) > Float.parseFloat(toEditText.getText().toString())) {
            errorMessage = context.getResources().getString(R.string.fromLessThanTo);
            UiUtils.setFieldError(context, errorMessage, fromEditText);

        } else {
            fromEditText.setError(null);
            toEditText.setError(null);
            isSortExpanded = false;

            return true;
        }

        isSortExpanded = true;
        return false;

    }

    /**
     * Mirrors toggleSym with cut as the tapped group: it updates the EX/VG flags and chips,
     * toggles the item in selectedCuts with span filling, and then calls updateCutFilter.
     */
    private void toggleCut(int position) {

        if (cuts.get(position).getItemName().equals("EX")) {
            // Dropping cut EX breaks both the EX group and the full set, so both chips are reset.
            if (cutExSelected) {
                cutExSelected = false;
                cutGroupSelected = false;
                allChecked = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            } else {
                cutExSelected = true;
                // Polish and symmetry EX and VG are all set, so this pick completes everything and
                // both chips are lit.
                if (polishExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    allChecked = true;
                    cutGroupSelected = true;

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                } else if (polishExSelected && symExSelected) {
                    cutGroupSelected = true;
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                } else {
                    allChecked = false;
                    cutGroupSelected = false;

                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                }

            }
        }

        if (cuts.get(position).getItemName().equals("VG")) {

            if (cutVgSelected) {
                cutVgSelected = false;

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            } else {
                cutVgSelected = true;
                // Cut VG lights both chips only when polish and symmetry VG are set and the EX
                // group is already complete.
                if (polishVgSelected && symVgSelected && cutGroupSelected) {
                    allChecked = true;

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                } else {
                    allChecked = false;

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                }

            }
        }
        // Removal takes out only the tapped item; adding one fills the span between the lowest and
        // highest selected positions in cuts.
        if (selectedCuts.contains(cuts.get(position))) {

            selectedCuts.remove(cuts.get(position));

        } else {
            selectedCuts.add(cuts.get(position));

            if (selectedCuts.size() > 1) {

                int minIndex = cuts.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedCuts.size(); i++) {
                    int findIndex = cuts.indexOf(selectedCuts.get(i));
                    if (findIndex!= -1){
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedCuts.contains(cuts.get(i))) {
                        selectedCuts.add(cuts.get(i));

                    }
                }

                // If span filling pulled in VG, cutVgSelected is set here; with all five other
                // flags set, the VG chip is lit and allChecked and cutExSelected are set.
                for (int i = 0; i < selectedCuts.size(); i++) {
                    if (selectedCuts.get(i).getItemName().equals("VG")) {

                        cutVgSelected = true;
                        if (polishVgSelected && symVgSelected && cutExSelected && polishExSelected && symExSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            allChecked = true;
                            cutExSelected = true;
                        }
                    }
                }
            }

        }
        updateCutFilter();
    }

    /**
     * The apply button's click only adds the typed weight range, and the clicked button anchors
     * any snackbar.
     */
    private void bindApplyListener() {

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWeightRange(v);

            }
        });
    }

}
