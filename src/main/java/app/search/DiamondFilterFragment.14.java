/*
 * Keeps the selection state for a diamond search filter screen. For each attribute (shape, weight
 * range, color, clarity, cut, polish, symmetry, fluorescence, milky, brown, lab, country) it holds
 * the full option list and a selected sublist. Toggle methods change a selected list in response
 * to a tapped position and then call the matching refresh method. That method hands both lists to
 * the attribute's adapter and calls its m(). onViewCreated sets up the session, user id and title,
 * then runs the view, listener, filter and option-loading helpers in a fixed order.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.BrownAdapter;
import app.adapter.ClarityAdapter;
import app.adapter.ColorAdapter;
import app.adapter.CountryAdapter;
import app.adapter.CutAdapter;
import app.adapter.FlouAdapter;
import app.adapter.LabAdapter;
import app.adapter.MilkyAdapter;
import app.adapter.PolishAdapter;
import app.adapter.ShapeAdapter;
import app.adapter.StringAdapter;
import app.adapter.SymAdapter;
import app.session.SessionManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.UiUtils;

public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so one value is shared by every instance of this fragment; it is assigned from q()
     * in onViewCreated before any helper runs.
     */
    private static Context appContext;


    ShapeAdapter shapeAdapter;
    /**
     * Whether the entry at index 0 of shapes, the "All" entry, counts as selected; toggleShape
     * keeps it in step with selectedShapes.
     */
    boolean allShapesSelected = false;
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    /**
     * weightRanges holds the labels from labelOptions that are currently selected;
     * refreshLabelAdapter passes both to adapterColor.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<String> labelOptions = new ArrayList<>();
    ArrayList<Color> colorList = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    StringAdapter adapterColor;
    AutoLabelUI autoLabelView;
    String selectedPriceRange, fromDateRange;

    /**
     * Entries carry fromWeight and toWeight keys; toggleWeight matches an entry to a label by
     * joining them as "from - to".
     */
    JSONArray weightRangesJson = new JSONArray();

    EditText editFilterW, caratFromEdit, caratToEdit;
  private LinearLayout cartLayout;
    private TextView colorLabel,clarityTextView;

    private MultiSelectSpinner claritySpinner, symSpinner, polishSpinner, tableBlackSpinner;
    private TextInputEditText fromDateInput, toDateInput, discountInput1;
    private TextInputLayout inputLayout;
    private TextView clarityLabel2;

    // ─── Data ────────────────────────────────────────────────────
    private ArrayList<Cut> cutItems = new ArrayList<>();
    private ArrayList<Cut> selectedCuts = new ArrayList<>();

    private ArrayList<Polish> polishItems = new ArrayList<>();
    private ArrayList<Polish> selectedPolishes = new ArrayList<>();

    private ArrayList<Sym> symItems = new ArrayList<>();
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    private boolean allSymSelected = false;

    private ArrayList<Clarity> clarities = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();

    private ArrayList<Flou> flouItems = new ArrayList<>();
    private ArrayList<Flou> selectedFlous = new ArrayList<>();

    private ArrayList<Milky> milkyList = new ArrayList<>();
    private ArrayList<Milky> selectedMilkies = new ArrayList<>();

    private ArrayList<Brown> brownList = new ArrayList<>();
    private ArrayList<Brown> selectedBrowns = new ArrayList<>();

    private ArrayList<Lab> labList = new ArrayList<>();
    private ArrayList<Lab> selectedLabs = new ArrayList<>();

    private ArrayList<Country> countryList = new ArrayList<>();
    private ArrayList<Country> selectedCountries = new ArrayList<>();




    // ─── Adapters ────────────────────────────────────────────────
    private CountryAdapter countryAdapter;
    private ClarityAdapter clarityAdapter;
    private CutAdapter cutAdapter;
    private PolishAdapter polishAdapter;
    private SymAdapter symAdapter;
    private FlouAdapter flouAdapter;
    private MilkyAdapter milkyAdapter;
    private BrownAdapter brownAdapter;
    private LabAdapter labAdapter;
    ColorAdapter colorAdapter;


    private boolean searchPending = false;

    private SessionManager sessionManager;
    private String userId;
    /**
     * Set by toggleShape: true exactly when some selected shape's name contains "ROUND", false
     * when nothing is selected.
     */
    private boolean isCutRequired = false;
    private boolean isEnabled = false;
    ArrayList<String> includedExcludedKeys = new ArrayList<>();
    private boolean brownAllSelected = false;
    private boolean colorChanged = false;
    boolean claritySelected=false;
    private String lastCountryFilter = "";
    ArrayList<String> pendingLabels = new ArrayList<>();
    ArrayList<String> colorKeys = new ArrayList<>();


    /**
     * Position 0 toggles every shape at once; other positions toggle one shape and keep the "All"
     * entry consistent. Example: shapes = [All, ROUND, OVAL, PEAR]; picking ROUND, OVAL and PEAR
     * one by one brings selectedShapes to size 3, which equals shapes.size() - 1, so All is
     * inserted at index 0 and the flag is set.
     */
    public void toggleShape(int position) {
        if (position == 0) {
            if (!allShapesSelected) {
                // Removing first keeps shapes that were already picked one by one from being added
                // twice by addAll.
                selectedShapes.removeAll(shapes);
                selectedShapes.addAll(shapes);
                allShapesSelected = true;
            } else {
                // A new list replaces the one the adapter still references, so refreshShapeAdapter
                // must run afterwards to hand the adapter the new reference.
                selectedShapes = new ArrayList<>();
                allShapesSelected = false;
            }
        } else {
            // If "All" (position 0) is already selected, remove it
            if (selectedShapes.contains(shapes.get(position))) {
                selectedShapes.remove(shapes.get(position));
                if (allShapesSelected) {
                    selectedShapes.remove(0); // remove "All" if any single unselected
                    allShapesSelected = false;
                }
            } else {

                selectedShapes.add(shapes.get(position));

                // Check if all individual shapes are selected (excluding "All" at index 0)
                if (selectedShapes.size() == (shapes.size() - 1)) {
                    allShapesSelected = true;
                    selectedShapes.add(0, shapes.get(0)); // add "All"
                } else {
                    allShapesSelected = false;
                }
            }
        }
        // The loop breaks on the first name containing "ROUND"; if none does, the last assignment
        // leaves the flag false.
        if (selectedShapes.size() > 0) {
            for (Shape shape : selectedShapes) {
                isCutRequired = (selectedShapes.size() > 1) ?
                        shape.getName().contains("ROUND") : shape.getName().contains("ROUND");
                if (isCutRequired) {
                    break;
                }
            }
        } else {
            isCutRequired = false;
        }

        refreshShapeAdapter();
    }
    /**
     * A label that is already selected is removed from the chip view, from weightRangesJson and
     * from weightRanges, and both carat fields are cleared. An unselected label is instead parsed
     * into the carat fields. Both paths then call addWeightRange and refreshLabelAdapter.
     */
    public void toggleWeight(int position) {
        int index=0;
        if (weightRanges.contains(labelOptions.get(position))){
           // Every chip whose text equals the tapped label is removed, so duplicate chips go too.
           List<String> listOfLabels=autoLabelView.getListOfLabels();
          for(int i=0;i<listOfLabels.size();i++){
             if(listOfLabels.get(i).equals(labelOptions.get(position))){
                 autoLabelView.removeLabel(listOfLabels.get(i));
             }
          }
            // Each JSON entry is rebuilt as fromWeight + " - " + toWeight and compared with the
            // tapped label text.
            while (index<weightRangesJson.length()){
                try {
                    if ((weightRangesJson.getJSONObject(index).get("fromWeight").toString()+" - "+weightRangesJson.getJSONObject(index).get("toWeight").toString()).equals(labelOptions.get(position))){
                        weightRangesJson.remove(index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                index++;
            }

            weightRanges.remove(labelOptions.get(position));
            caratFromEdit.setText("");
            caratToEdit.setText("");
    }else {
            // The open-ended range only has a lower bound
            if(labelOptions.get(position).equals("5.00+")){
                 // Only the from field is written, and it gets the label text unchanged.
                 caratFromEdit.setText(labelOptions.get(position));
            }else{
            // Example: "1.00 - 1.49" splits on "-" into "1.00 " and " 1.49", which trim to 1.00
            // and 1.49 for the from and to fields.
            String []  weightRange = labelOptions.get(position).split("-");
                if (weightRange!=null){
                caratFromEdit.setText("");
                caratToEdit.setText("");
                caratFromEdit.setText(weightRange[0].trim());
                caratToEdit.setText(weightRange[1].trim());
            }
          }

        }
        addWeightRange();
        refreshLabelAdapter();

    }
    /**
     * Deselecting removes only the tapped color and never trims the colors on either side.
     * Selecting adds the tapped color and then every color lying between the lowest and highest
     * selected indexes in colorList.
     */
    public void toggleColor(int position) {
        if (selectedColors.contains(colorList.get(position))) {
            selectedColors.remove(colorList.get(position));

        } else {

            selectedColors.add(colorList.get(position));
            // Also select every color between the lowest and highest selected ones
            if (selectedColors.size() > 1) {
                // The bounds start inverted, so the first valid index found overwrites both.
                // Example: with index 1 selected and index 4 tapped, firstIndex becomes 1 and
                // lastIndex 4. Indexes 2 and 3 are then appended, so selectedColors stays in
                // insertion order, not colorList order.
                int firstIndex = colorList.size() - 1;
                int lastIndex = 0;

                for (int i = 0; i < selectedColors.size(); i++) {

                    int index = colorList.indexOf(selectedColors.get(i));
                    // A selected color not found in colorList gives -1 and is left out of the
                    // bounds.
                    if (index != -1) {
                        if (index < firstIndex)
                            firstIndex = index;
                        if (index > lastIndex)
                            lastIndex = index;
                    }
                }

                for (int i = firstIndex; i <= lastIndex; i++) {
                    if (!selectedColors.contains(colorList.get(i))) {
                        selectedColors.add(colorList.get(i));
                    }
                }
            }
        }
        refreshColorAdapter();

    }

/**
 * appContext and sessionManager are set before the title call and every helper that follows. Views
 * are bound before listeners, styles and input filters are applied. The lists are reset before the
 * masters are fetched and the options are loaded.
 */
@Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    appContext = q();
    sessionManager = new SessionManager(appContext);
    // The user details map is read under "uId"; the cast throws ClassCastException if that value
    // is not a String.
    userId = (String) sessionManager.getUserDetails().get("uId");
    UiUtils.setActionBarTitle(appContext,appContext.getResources().getString(R.string.diamondSearch));

    bindViews(view);
    bindClickListeners();
    updateTabStyles2();
    applyInputFilters();
    resetFilterLists();
    resetFilters();
    fetchFilterMasters();
    loadFilterOptions();
}

    /**
     * Each refresh method assigns the fragment's own list objects to the adapter, so both share
     * the same lists, and then calls m(). A toggle that replaces a list must therefore refresh
     * again.
     */
    public void refreshShapeAdapter() {

       shapeAdapter.selectedShapes = selectedShapes;
        shapeAdapter.shapes = shapes;
       shapeAdapter.m();
    }
    /**
     * The StringAdapter in adapterColor serves the weight labels: weightRanges is its selected
     * items and labelOptions its items.
     */
    public void refreshLabelAdapter() {

        adapterColor.selectedItems = weightRanges;
        adapterColor.items = labelOptions;
        adapterColor.m();
    }
    public void refreshClarityAdapter() {

        clarityAdapter.selectedItems = selectedClarities;
        clarityAdapter.items = clarities;
        clarityAdapter.m();
    }
    /**
     * colorAdapter, not adapterColor, is the one that gets the color lists.
     */
    public void refreshColorAdapter() {

        colorAdapter.selected = selectedColors;
        colorAdapter.colors = colorList;
        colorAdapter.m();
    }
    public void refreshCountryAdapter() {

        countryAdapter.selectedCountries = selectedCountries;
        countryAdapter.countries = countryList;
         countryAdapter.m();
    }
    public void refreshCutAdapter() {

        cutAdapter.selectedCuts = selectedCuts;
        cutAdapter.cuts = cutItems;
         cutAdapter.m();
    }
    public void refreshFlouAdapter() {

        flouAdapter.selectedFlous = selectedFlous;
        flouAdapter.flous = flouItems;
         flouAdapter.m();
    }
    public void refreshLabAdapter() {

        labAdapter.selectedItems = selectedLabs;
        labAdapter.items = labList;
         labAdapter.m();
    }
    public void refreshMilkyAdapter() {

        milkyAdapter.selectedItems = selectedMilkies;
        milkyAdapter.items = milkyList;
         milkyAdapter.m();
    }
    public void refreshPolishAdapter() {

        polishAdapter.selectedItems = selectedPolishes;
        polishAdapter.items = polishItems;
         polishAdapter.m();
    }
    public void refreshBrownAdapter() {

        brownAdapter.selectedList = selectedBrowns;
        brownAdapter.brownList = brownList;
         brownAdapter.m();
    }
    /**
     * Same pattern as the other refresh methods, using the symmetry lists selectedSyms and
     * symItems.
     */
    public void refreshSymAdapter() {

        symAdapter.selected = selectedSyms;
        symAdapter.items = symItems;
         symAdapter.m();
    }



}
