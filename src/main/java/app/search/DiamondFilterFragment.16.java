/*
 * A fragment that backs a search filter form made of paired from/to inputs, labels, buttons and a
 * stone id and certificate field. onCreate stores the hosting activity in the static appContext,
 * applies the saved app locale and reads the arguments bundle. onConfigurationChanged later
 * reloads every label, button text and hint from appContext's resources, then re-runs
 * validateRange on each from/to pair that currently shows an error. FieldTextWatcher, keyed by the
 * id of the view it is built with, keeps the stone id and certificate fields mutually exclusive
 * and re-checks the matching pair after each edit. Every view field is dereferenced without a null
 * check, so all of them must be bound before the first configuration change arrives.
 */
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.adapter.CutAdapter;

public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so a single Activity reference is shared by every instance of this fragment; it is
     * assigned in onCreate and read throughout onConfigurationChanged.
     */
    private static Context appContext;  //Activity context used to resolve strings
    //boolean variable to check state of filter shapes
    boolean filtersEnabled = true;

    /**
     * These fields are used as from/to pairs, and the pairing follows the code rather than the
     * names or declaration order: certInput4 goes with crownAngleToEdit, culetInput3 with
     * colorInput, and caratInput with certLayout4.
     */
    private TextInputEditText depthMinInput, depthMaxInput, designInput, depthInput, fromLength, crownInput,
            depthInput3, widthToEdit, fromHeight, heightMaxInput, fromGirdle, girdleInput4, culetInput3, colorInput, caratInput, certLayout4, certInput4,
            discFromEdit, discToEdit, crHeightFromInput, crHeightToInput, crownAngleToEdit, discountInput1, discountInput2;
    private TextInputEditText caratFromInput, caratToInput;
    /**
     * Validated together when a view with id edtDepthFromLayout or edtDepthToLayout changes, and
     * re-validated on configuration change while either one shows an error.
     */
    private TextInputEditText caratMinInput, caratMaxInput;
    /**
     * Filled from the "historySearchId" argument in onCreate; stays null when the fragment has no
     * arguments.
     */
    private String apiEndpoint;
    /**
     * Filled from the "result" argument in onCreate; stays null when the fragment has no
     * arguments.
     */
    private String filterKey;

    /**
     * FieldTextWatcher keeps these two exclusive: while one holds text, the other is disabled and
     * made unclickable.
     */
    private EditText stoneIdField, certificateEdit;
    /**
     * These two only receive their from/to hints here; no range check pairs them.
     */
    EditText caratFromEdit, caratToEdit;
    private TextView colorTitle, ratioLabel, clearLabel;
    TextView resetLabel;

    TextView polishLabel, girdleTitle, fluorescenceLabel, milkyLabel,shadeLabel, labLabel, countryTitle, cutLabel,
            pavilionHeightLabel, pavilionAngleLabel, crownHeightLabel, crownAngleLabel, textFilterL;

    private CutAdapter cutAdapter;

    TextView symTitle, clarityTitle, tableLabel, depthLabel, caratTitleLabel,
            lengthLabel, statusLabel, heightLabel, actionLabel, parameterLabel, allColorText, allCutText;

    Button colorButton, fancyColorButton;

    private TextView allClarityText, allPolishText, allSymText, allFluorescenceText,
            allMilkyText, allShadeText, allLabText, allCountryText;

    /**
     * Filled from the "SaveSearchName" argument in onCreate; stays null when the fragment has no
     * arguments.
     */
    private String saveSearchName;

    String filterPolishId = "-1";
    //whether the action label offers to create a demand instead of searching
    boolean fromSearch = false;
    public static RelativeLayout formLayout;

    /**
     * Re-applies every visible string after a configuration change, so labels and hints follow
     * whatever locale appContext's resources hold at that moment, then refreshes range errors and
     * the shape toggle text.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Each string is looked up afresh through appContext rather than cached, which is what
        // lets a locale change take effect without rebuilding the view.
        colorButton.setText(appContext.getResources().getString(R.string.whiteColor));
        fancyColorButton.setText(appContext.getResources().getString(R.string.fancyColor));
        stoneIdField.setHint(appContext.getResources().getString(R.string.stone_id));
        certificateEdit.setHint(appContext.getResources().getString(R.string.certificateNo));

        colorTitle.setText(appContext.getResources().getString(R.string.colorTilte));
        allColorText.setText(appContext.getResources().getString(R.string.all));
        caratTitleLabel.setText(appContext.getResources().getString(R.string.carat_title));
        caratFromEdit.setHint(appContext.getResources().getString(R.string.from));
        caratToEdit.setHint(appContext.getResources().getString(R.string.to));
        clarityTitle.setText(appContext.getResources().getString(R.string.clarityTilte));
        allClarityText.setText(appContext.getResources().getString(R.string.all));
        cutLabel.setText(appContext.getResources().getString(R.string.cut));
        polishLabel.setText(appContext.getResources().getString(R.string.polish));
        symTitle.setText(appContext.getResources().getString(R.string.sym));
        fluorescenceLabel.setText(appContext.getResources().getString(R.string.fluor));
        milkyLabel.setText(appContext.getResources().getString(R.string.milkyTitle));
        shadeLabel.setText(appContext.getResources().getString(R.string.shade));
        labLabel.setText(appContext.getResources().getString(R.string.lab));
        countryTitle.setText(appContext.getResources().getString(R.string.location));

        allCutText.setText(appContext.getResources().getString(R.string.all));
        allPolishText.setText(appContext.getResources().getString(R.string.all));
        allSymText.setText(appContext.getResources().getString(R.string.all));
        allFluorescenceText.setText(appContext.getResources().getString(R.string.all));
        allMilkyText.setText(appContext.getResources().getString(R.string.all));
        allShadeText.setText(appContext.getResources().getString(R.string.all));
        allLabText.setText(appContext.getResources().getString(R.string.all));
        allCountryText.setText(appContext.getResources().getString(R.string.all));

        parameterLabel.setText(appContext.getResources().getString(R.string.parameter));
        resetLabel.setText(appContext.getResources().getString(R.string.reset));

        ratioLabel.setText(appContext.getResources().getString(R.string.ratio));

        // fromSearch picks the label: true shows the createDemand string, false (the initial
        // value) shows the search string.
        actionLabel.setText(fromSearch ? appContext.getResources().getString(R.string.createDemand) :
                appContext.getResources().getString(R.string.search));

        depthLabel.setText(appContext.getResources().getString(R.string.depth));
        tableLabel.setText(appContext.getResources().getString(R.string.table));
        textFilterL.setText(appContext.getResources().getString(R.string.total));
        girdleTitle.setText(appContext.getResources().getString(R.string.griddle));
        heightLabel.setText(appContext.getResources().getString(R.string.height));
        statusLabel.setText(appContext.getResources().getString(R.string.width));
        lengthLabel.setText(appContext.getResources().getString(R.string.length));
        pavilionHeightLabel.setText(appContext.getResources().getString(R.string.pavilionHeight));
        pavilionAngleLabel.setText(appContext.getResources().getString(R.string.pavilionAngle));
        crownHeightLabel.setText(appContext.getResources().getString(R.string.crownheight));
        crownAngleLabel.setText(appContext.getResources().getString(R.string.crownangel));

        //Set range Hint from Locale value
        caratMinInput.setHint(appContext.getResources().getString(R.string.from));
        // Hints alternate from/to in the same pair order that the range checks below use.
        caratMaxInput.setHint(appContext.getResources().getString(R.string.to));
        caratInput.setHint(appContext.getResources().getString(R.string.from));
        certLayout4.setHint(appContext.getResources().getString(R.string.to));
        certInput4.setHint(appContext.getResources().getString(R.string.from));
        crownAngleToEdit.setHint(appContext.getResources().getString(R.string.to));
        crHeightFromInput.setHint(appContext.getResources().getString(R.string.from));
        crHeightToInput.setHint(appContext.getResources().getString(R.string.to));
        depthMinInput.setHint(appContext.getResources().getString(R.string.from));
        depthMaxInput.setHint(appContext.getResources().getString(R.string.to));
        designInput.setHint(appContext.getResources().getString(R.string.from));
        depthInput.setHint(appContext.getResources().getString(R.string.to));
        fromLength.setHint(appContext.getResources().getString(R.string.from));
        crownInput.setHint(appContext.getResources().getString(R.string.to));
        depthInput3.setHint(appContext.getResources().getString(R.string.from));
        widthToEdit.setHint(appContext.getResources().getString(R.string.to));
        fromHeight.setHint(appContext.getResources().getString(R.string.from));
        heightMaxInput.setHint(appContext.getResources().getString(R.string.to));
        fromGirdle.setHint(appContext.getResources().getString(R.string.from));
        girdleInput4.setHint(appContext.getResources().getString(R.string.to));
        culetInput3.setHint(appContext.getResources().getString(R.string.from));
        colorInput.setHint(appContext.getResources().getString(R.string.to));
        discFromEdit.setHint(appContext.getResources().getString(R.string.from));
        discToEdit.setHint(appContext.getResources().getString(R.string.to));
        caratFromInput.setHint(appContext.getResources().getString(R.string.from));
        caratToInput.setHint(appContext.getResources().getString(R.string.to));

        //Validate all fields on configuration change
        if (caratMinInput.getError() != null || caratMaxInput.getError() != null){
            // Only pairs where either side already holds an error are re-run, so pairs that
            // currently show no error keep their state.
            validateRange(caratMinInput, caratMaxInput);
        }
        if (caratInput.getError() != null || certLayout4.getError() != null){
            validateRange(caratInput, certLayout4);
        }
        if (certInput4.getError() != null || crownAngleToEdit.getError() != null){
            validateRange(certInput4, crownAngleToEdit);
        }
        if (crHeightFromInput.getError() != null || crHeightToInput.getError() != null){
            validateRange(crHeightFromInput, crHeightToInput);
        }
        if (depthMinInput.getError() != null || depthMaxInput.getError() != null){
            validateRange(depthMinInput, depthMaxInput);
        }
        if (designInput.getError() != null || depthInput.getError() != null){
            validateRange(designInput, depthInput);
        }
        if (fromLength.getError() != null || crownInput.getError() != null){
            validateRange(fromLength, crownInput);
        }
        if (depthInput3.getError() != null || widthToEdit.getError() != null){
            validateRange(depthInput3, widthToEdit);
        }
        if (fromHeight.getError() != null || heightMaxInput.getError() != null){
            validateRange(fromHeight, heightMaxInput);
        }
        if (fromGirdle.getError() != null || girdleInput4.getError() != null){
            validateRange(fromGirdle, girdleInput4);
        }
        if (culetInput3.getError() != null || colorInput.getError() != null){
            validateRange(culetInput3, colorInput);
        }
        if (discFromEdit.getError() != null || discToEdit.getError() != null){
            validateRange(discFromEdit, discToEdit);
        }
        if (caratFromInput.getError() != null || caratToInput.getError() != null){
            validateRange(caratFromInput, caratToInput);
        }

        // filtersEnabled starts true, which shows the lessShape string; when it is false the label
        // shows moreShape.
        clearLabel.setText(filtersEnabled ? appContext.getResources().getString(R.string.lessShape) :
                appContext.getResources().getString(R.string.moreShape));

        // The superclass call comes last, after all texts have been replaced.
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        adapterView.getId();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // Toggles the stone id / certificate fields and validates the paired range field being edited
    private class FieldTextWatcher implements TextWatcher {

        /**
         * The view whose id selects the branch in afterTextChanged; each watched field needs its
         * own watcher built with that field, otherwise the id matches no case and edits are
         * ignored.
         */
        private View view;

        public FieldTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Runs once per edit after the text has changed, so the Editable already holds the new
         * content. Switching on R.id values requires them to be compile-time constants.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edtStoneId:
                    // Empty text re-enables both fields; any text keeps the stone id field usable
                    // and locks the certificate field. For example, typing "7" disables
                    // certificateEdit, and deleting it enables it again.
                    if (editable.toString().equals("")) {
                        stoneIdField.setEnabled(true);
                        stoneIdField.setClickable(true);
                        certificateEdit.setEnabled(true);
                        certificateEdit.setClickable(true);
                    } else {
                        stoneIdField.setEnabled(true);
                        stoneIdField.setClickable(true);
                        certificateEdit.setEnabled(false);
                        certificateEdit.setClickable(false);
                    }
                    break;
                case R.id.edtCertificate:
                    // Mirror of the stone id branch: text here locks the stone id field, and
                    // clearing it unlocks both.
                    if (editable.toString().equals("")) {
                        stoneIdField.setEnabled(true);
                        stoneIdField.setClickable(true);
                        certificateEdit.setEnabled(true);
                        certificateEdit.setClickable(true);
                    } else {
                        stoneIdField.setEnabled(false);
                        stoneIdField.setClickable(false);
                        certificateEdit.setEnabled(true);
                        certificateEdit.setClickable(true);
                    }
                    break;
                // The from and to ids of each pair fall through to one call, so editing either
                // side re-checks the whole pair.
                case R.id.edtcaratFromLayout:
                case R.id.edtcaratToLayout:
                    validateRange(caratFromInput, caratToInput);
                    break;
                // The depth layout ids re-check the caratMinInput/caratMaxInput pair.
                case R.id.edtDepthFromLayout:
                case R.id.edtDepthToLayout:
                    validateRange(caratMinInput, caratMaxInput);
                    break;
                    // The table layout ids re-check the caratInput/certLayout4 pair.
                    case R.id.edtTableFromLayout:
                case R.id.edtTableToLayout:
                    validateRange(caratInput, certLayout4);
                    break;
                case R.id.edtCrAngleFromLayout:
                case R.id.edtCrAngleToLayout:
                    validateRange(certInput4, crownAngleToEdit);
                    break;
                case R.id.edtCrHeightFromLayout:
                case R.id.edtCrHeightToLayout:
                    validateRange(crHeightFromInput, crHeightToInput);
                    break;
                // The pavilion angle layout ids re-check the depthMinInput/depthMaxInput pair.
                case R.id.edtPvAngleFromLayout:
                case R.id.edtPvAngleToLayout:
                    validateRange(depthMinInput, depthMaxInput);
                    break;
                // The pavilion height layout ids re-check the designInput/depthInput pair.
                case R.id.edtPvHeightFromLayout:
                case R.id.edtPvHeightToLayout:
                    validateRange(designInput, depthInput);
                    break;
                    case R.id.edtLengthFromLayout:
                case R.id.edtLengthToLayout:
                    validateRange(fromLength, crownInput);
                    break;
                case R.id.edtWidthFromLayout:
                case R.id.edtWidthToLayout:
                    validateRange(depthInput3, widthToEdit);
                    break;
                case R.id.edtHeightFromLayout:
                case R.id.edtHeightToLayout:
                    validateRange(fromHeight, heightMaxInput);
                    break;
                case R.id.edtGriddleFromLayout:
                case R.id.edtGriddleToLayout:
                    validateRange(fromGirdle, girdleInput4);
                    break;
                // The total layout ids re-check the culetInput3/colorInput pair.
                case R.id.edtTotalFromLayout:
                case R.id.edtTotalToLayout:
                    validateRange(culetInput3, colorInput);
                    break;
                case R.id.edtDiscFromLayout:
                case R.id.edtDiscToLayout:
                    validateRange(discFromEdit, discToEdit);
                    break;
                // The ratio layout ids re-check discountInput1/discountInput2, a pair that
                // onConfigurationChanged neither hints nor re-validates.
                case R.id.edtRatioFromLayout:
                case R.id.edtRatioToLayout:
                    validateRange(discountInput1, discountInput2);
                    break;

                // Any other id, including unwatched views, changes nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Captures the host activity, applies the locale and reads the arguments before the view is
     * built, so later callbacks can use appContext and the argument fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        setHasOptionsMenu(true);
        // getActivity already returns the host here because a fragment is attached before onCreate
        // runs, so appContext is set even though super.onCreate has not been called yet.
        appContext = getActivity();



        super.onCreate(savedInstanceState);
        // The locale is applied to the activity after super.onCreate, so string lookups made
        // afterwards through appContext use it.
        DialogHelper.setAppLocale(getActivity());


        // Without an arguments bundle, the three argument fields simply stay null.
        Bundle args = getArguments();
        if (args != null) {
            apiEndpoint = args.getString("historySearchId");
            saveSearchName = args.getString("SaveSearchName");
            filterKey = args.getString("result");
        }

    }

}
