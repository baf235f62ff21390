/*
 * Holds the state of a bottom-sheet diamond filter: for shapes, clarities, colours, cuts,
 * fluorescences and countries, a full list and a selected list, plus from/to text fields for
 * numeric ranges. Each update…Filter method gives one adapter the sheet's two lists and refreshes
 * it, so a change to a selection list shows only after the matching update call. RangeTextWatcher
 * rechecks a from/to pair whenever either field of the pair changes. toggleColor keeps the colour
 * selection a continuous run of the colours list.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import app.adapter.ClarityFilterAdapter;
import app.adapter.ColorFilterAdapter;
import app.adapter.CountryAdapter;
import app.adapter.CutAdapter;
import app.adapter.FlouAdapter;
import app.adapter.PolishAdapter;
import app.adapter.ShapeAdapter;
import app.adapter.StringAdapter;

public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    boolean isFiltered = false, flouSelected = false, countryAllToggle = false, colorAllActive = false;

    TextView allCountryText;
    Context context;

    TextInputEditText fromWidthEdit,
            fromGirdleEdit,
            fromTableEdit,
            fromPerCaratEdit,
            fromTotalEdit,
            fromDiscEdit,
            fromPavilionAngleEdit,
            fromCrownAngleEdit,
            fromRatioEdit,
            fromLengthEdit,
            fromHeightEdit,
            fromCrownHeightEdit,
            fromPavilionHeightEdit,
            fromDepthEdit,
            toWidthEdit,
            toGirdleEdit,
            toTableEdit,
            toPerCaratEdit,
            toTotalEdit,
            toDiscEdit,
            toPavilionAngleEdit,
            toCrownAngleEdit,
            toRatioEdit,
            toLengthEdit,
            heightTo,
            toCrownHeightEdit,
            toPavilionHeightEdit,
            toDepthEdit;

    ClarityFilterAdapter clarityAdapter;
    FlouAdapter countryAdapter;
    CutAdapter clarityAdapter2;
    CountryAdapter brownAdapter2;
    ColorFilterAdapter colorAdapter;
    PolishAdapter milkyAdapter2;
    StringAdapter labelAdapter;
    ShapeAdapter itemAdapter;

    /**
     * Each selected list holds items taken from the full list beside it; toggleColor finds colours
     * with indexOf, so a selected colour that is not in colors is ignored when the run is filled.
     */
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    ArrayList<Clarity> clarities = new ArrayList<>();
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    ArrayList<Color> colors = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    JSONArray weightRangesJson = new JSONArray();
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<String> appliedFilters = new ArrayList<>();
    ArrayList<Cut> cuts = new ArrayList<>();
    ArrayList<Cut> selectedCuts = new ArrayList<>();
    ArrayList<Flou> fluorescences = new ArrayList<>();
    ArrayList<Flou> selectedFluorescences = new ArrayList<>();
    ImageView closeIcon;
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<Country> selectedCountries = new ArrayList<>();

    private class RangeTextWatcher implements TextWatcher {
        private View view;

        /**
         * The view passed in must carry one of the layout ids in afterTextChanged; for any other
         * id the watcher does nothing.
         */
        public RangeTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The from id and the to id of a field share a case, so editing either end sends the
            // same pair to validateRange. This runs after every edit, each keystroke included.
            switch (view.getId()) {
                case R.id.edtCrAngleFromLayout:
                case R.id.edtCrAngleToLayout:
                    validateRange(fromCrownAngleEdit, toCrownAngleEdit);
                    break;
                case R.id.edtCrHeightFromLayout:
                case R.id.edtCrHeightToLayout:
                    validateRange(fromCrownHeightEdit, toCrownHeightEdit);
                    break;
                case R.id.edtDepthFromLayout:
                case R.id.edtDepthToLayout:
                    validateRange(fromDepthEdit, toDepthEdit);
                    break;
                case R.id.edtDiscFromLayout:
                case R.id.edtDiscToLayout:
                    validateRange(fromDiscEdit, toDiscEdit);
                    break;
                case R.id.edtGriddleFromLayout:
                case R.id.edtGriddleToLayout:
                    validateRange(fromGirdleEdit, toGirdleEdit);
                    break;
                case R.id.edtHeightFromLayout:
                case R.id.edtHeightToLayout:
                    // The height pair uses heightTo as its upper field.
                    validateRange(fromHeightEdit, heightTo);
                    break;
                case R.id.edtLengthFromLayout:
                case R.id.edtLengthToLayout:
                    validateRange(fromLengthEdit, toLengthEdit);
                    break;
                case R.id.edtPvAngleFromLayout:
                case R.id.edtPvAngleToLayout:
                    validateRange(fromPavilionAngleEdit, toPavilionAngleEdit);
                    break;
                case R.id.edtPvHeightFromLayout:
                case R.id.edtPvHeightToLayout:
                    validateRange(fromPavilionHeightEdit, toPavilionHeightEdit);
                    break;
                case R.id.edtRatioFromLayout:
                case R.id.edtRatioToLayout:
                    validateRange(fromRatioEdit, toRatioEdit);
                    break;
                case R.id.edtTableFromLayout:
                case R.id.edtTableToLayout:
                    validateRange(fromTableEdit, toTableEdit);
                    break;
                case R.id.edtTotalFromLayout:
                case R.id.edtTotalToLayout:
                    validateRange(fromTotalEdit, toTotalEdit);
                    break;
                case R.id.edtWidthFromLayout:
                case R.id.edtWidthToLayout:
                    validateRange(fromWidthEdit, toWidthEdit);
                    break;
                case R.id.edtcaratFromLayout:
                case R.id.edtcaratToLayout:
                    validateRange(fromPerCaratEdit, toPerCaratEdit);
                    break;
            }
        }
    }

    public void updateShapeFilter() {
        // Only references are assigned, so the adapter and this sheet share the same list objects
        // until either side replaces them.
        itemAdapter.selectedShapes = selectedShapes;
        itemAdapter.shapes = shapes;
        itemAdapter.refresh();
    }

    public void updateOptionFilter() {
        // weightRanges is passed as the selected items and appliedFilters as the full item list.
        labelAdapter.selectedItems = weightRanges;
        labelAdapter.items = appliedFilters;
        labelAdapter.refresh();
    }


    public void updateClarityFilter() {
        clarityAdapter.selectedClarities = selectedClarities;
        clarityAdapter.clarities = clarities;
        clarityAdapter.refresh();
    }


    public void updateColorFilter() {
        colorAdapter.selectedColors = selectedColors;
        colorAdapter.colors = colors;
        colorAdapter.refresh();
    }

    // Selecting a colour also selects every colour between the lowest and highest selected one.
    public void toggleColor(int pos) {
        // Removing drops only that one colour, so a gap can open inside the run; the next addition
        // fills the whole span again.
        if (selectedColors.contains(colors.get(pos)))
            selectedColors.remove(colors.get(pos));
        else {
            selectedColors.add(colors.get(pos));
            // One selected colour has no span to fill, so it stays on its own.
            if (selectedColors.size() > 1) {

                // min starts at the last index and max at 0, so the first index found moves both.
                // Example: with ten colours and indices 2 and 6 selected, the loop ends with min 2
                // and max 6, and the loop below adds indices 3, 4 and 5.
                int min = colors.size() - 1;
                int max = 0;
                for (int i = 0; i < selectedColors.size(); i++) {
                    int indexOf = colors.indexOf(selectedColors.get(i));
                    // A colour missing from colors gives -1 and leaves min and max unchanged. If
                    // no selected colour is found, min stays above max and nothing is added.
                    if (indexOf != -1) {
                        min = indexOf < min ? indexOf : min;
                        max = indexOf > max ? indexOf : max;
                    }
                }
                for (int i = min; i <= max; i++) {
                    // The contains check keeps colours that are already selected from being added
                    // twice.
                    if (!selectedColors.contains(colors.get(i))) {
                        selectedColors.add(colors.get(i));
                    }
                }
            }
        }
        // Both branches end here, so the colour adapter is refreshed after every toggle.
        updateColorFilter();
    }


    @Override
    public void x0(@Nullable Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        context = q();
        DialogHelper.setAppLocale(q());
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android accepts requestFeature only before the window's content is added, so the title
        // bar is turned off right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ColorDrawable colorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        // InsetDrawable with a single inset value applies 60 pixels on all four sides around a
        // transparent fill. The next line sets it as the background in place of the plain
        // transparent drawable set above.
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 60);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
    }

    public void updateCountryFilter() {
        // brownAdapter2 is the CountryAdapter, so country selections go through it.
        brownAdapter2.selectedCountries = selectedCountries;
        brownAdapter2.countries = countries;
        brownAdapter2.refresh();
    }

    public void updateCutFilter() {
        // clarityAdapter2 is the CutAdapter, so cut selections go through it.
        clarityAdapter2.selectedCuts = selectedCuts;
        clarityAdapter2.cuts = cuts;
        clarityAdapter2.refresh();
    }


    public void updateFlouFilter() {
        // countryAdapter is the FlouAdapter, so fluorescence selections go through it.
        countryAdapter.selectedFlous = selectedFluorescences;
        countryAdapter.flous = fluorescences;
        countryAdapter.refresh();
    }

}
