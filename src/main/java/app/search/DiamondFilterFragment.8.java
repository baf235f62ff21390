/*
 * Holds the state of a diamond search form and the requests built from it. Each attribute, such as
 * shape, color, cut, polish, symmetry, clarity, fluorescence, milky and brown, keeps a full list
 * of items and a list of the ones picked, along with boolean toggles, from/to range inputs and
 * multi-select spinners. resetForm returns all of this to its defaults. submitJewel posts the
 * assembled filter JSON to a count endpoint before showing results, and postForm posts a filter to
 * the save-search endpoint and shows the server's message. toggleNoneSelection keeps the milky and
 * brown "NON"/"NONE" entries in step with one toggle label. Several views and the context are
 * static, so they are shared by every instance and must be assigned before resetForm or the
 * request callbacks use them.
 */
package app.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.NetworkUtil;
import callback.ResponseCallback;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both a click listener and a spinner item-selection listener, so one instance
 * answers events from many of its own views.
 */
public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * resetForm sets this to true together with the other "all" flags for color, clarity, cut,
     * polish, symmetry, fluorescence, milky, shade, country and lab.
     */
    boolean allShapesSelected = false;

    /**
     * False whenever the regular color panel is shown and fancyColorLayout is hidden; resetForm
     * restores that pairing.
     */
    boolean fancyColorSelected = false;

    boolean allColorSelected = false;

    boolean allCutSelected = false;

    private boolean allPolishSelected = false;

    private boolean allSymSelected = false;

    private boolean allClaritySelected = false;

    //Fragment Components
    private LinearLayout cartLayout, advancedLayout, optionsLayout;
    /**
     * Static, so every instance shows and hides the same fancy-color layout; resetForm hides it.
     */
    static LinearLayout fancyColorLayout;

    /**
     * Wrapper layouts whose error area resetForm disables after it clears the matching input
     * fields.
     */
    private TextInputLayout reportLayout3, reportLayout4, girdleLayout3, girdleLayout4, culetLayout3, culetLayout4,
            sizeLayout3, sizeLayout4, lengthFromLayout, lengthToLayout, depthLayout3, depthLayout4,
            crHeightFromLayout, crHeightToLayout, certInput3, pvAngleFromLayout, pvAngleToLayout, pvHeightFromLayout, pvHeightToLayout,
            girdleFromLayout, girdleToLayout, caratFromLayout, caratToLayout, inputLayout, depthFromLayout;

    /**
     * Mostly used as from/to pairs; resetForm gives every pair the same clearing steps.
     */
    private TextInputEditText certLayout4, certInput4, fromHeight, fromLength, crownInput, widthToEdit, depthInput3, depthInput, designInput,
            depthMinInput, depthMaxInput, heightMaxInput, discFromEdit, discToEdit,
            caratFromInput, caratToInput, discountInput1, discountInput2, crownAngleToEdit, crHeightFromInput, crHeightToInput, fromGirdle, girdleInput4, culetInput3, colorInput,
            fromDateInput, toDateInput, caratMinInput, caratMaxInput, caratInput;
    /**
     * TextViews styled as toggle buttons: cps_bg with black text is off, and cps_selection_bg with
     * white text marks allLabel as on in toggleNoneSelection.
     */
    private TextView noBlackButton, exButton, vgButton, allLabel, colorLabel, clarityTextView, infoTextView;

    EditText caratFromEdit, caratToEdit, editFilterW;
    private EditText stoneIdField, certificateEdit;

    private ImageView checkIcon, backIcon2;

    /**
     * resetForm calls clearSelection on each of these spinners and on the private ones below.
     */
    MultiSelectSpinner fancyColorSpinner, intensitySpinner, overtoneSpinner;
    private MultiSelectSpinner keyToSymbolSpinner, roughOriginSpinner, tableBlackSpinner, polishSpinner,
            claritySpinner, symSpinner, culetSpinner, exFacetSpinner;

    /**
     * Holds one label per chosen weight range; resetForm removes each label by its text.
     */
    AutoLabelUI autoLabelView;

    /**
     * Group of CPS-related toggles that resetForm always sets back to false.
     */
    private boolean allCpsSelected = false;
    /**
     * Set to true only when toggleNoneSelection adds both "NON"/"NONE" entries, and cleared when
     * it removes them or on reset.
     */
    private boolean brandOnlyFlag = false;
    private boolean cutGroupSelected = false;
    private boolean colorSelected2 = false;
    private boolean caratSelected = false;
    private boolean cps1Selected = false;
    private boolean cps2Selected = false;
    private boolean cutSelectedC = false;
    private boolean cps3Selected = false;

    /**
     * resetForm makes both visible again, so the regular color panel and the bottom panel return
     * after a fancy-color view.
     */
    RelativeLayout colorLayout, bottomPanel;
    Button colorButton, fancyColorButton;

    /**
     * Full shape list; selectedShapes is emptied on reset by removing every element of this list
     * from it.
     */
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    /**
     * Fancy color choices; resetForm replaces this list and the next two with new instances, so
     * any other holder of an old list keeps its old contents.
     */
    ArrayList<String> fancyColors = new ArrayList<>();
    ArrayList<String> fancyColorIntensities = new ArrayList<>();
    ArrayList<String> fancyColorOvertones = new ArrayList<>();
    /**
     * Chosen weight ranges; resetForm removes every labelOptions entry from it, refreshes the
     * label adapter and then clears it completely.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<String> labelOptions = new ArrayList<>();

    ArrayList<Color> colorList = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();

    /**
     * Replaced by a new empty array on reset rather than emptied in place.
     */
    JSONArray weightRangesJson = new JSONArray();

    // Cut Adapter
    private ArrayList<Cut> cutItems = new ArrayList<>();
    /**
     * Only items from cutItems are expected here, because reset clears it with
     * removeAll(cutItems).
     */
    private ArrayList<Cut> selectedCuts = new ArrayList<>();

    // Polish Adapter
    private ArrayList<Polish> polishItems = new ArrayList<>();
    /**
     * Cleared the same way as selectedCuts, against polishItems.
     */
    private ArrayList<Polish> selectedPolishes = new ArrayList<>();

    // Sym Adapter
    private ArrayList<Sym> symItems = new ArrayList<>();
    /**
     * Cleared on reset by removing every symItems element.
     */
    private ArrayList<Sym> selectedSyms = new ArrayList<>();

    // Clarity Adapter
    private ArrayList<Clarity> clarities = new ArrayList<>();
    /**
     * Cleared on reset by removing every element of clarities.
     */
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();

    // Fluor Adapter
    private ArrayList<Flou> flouItems = new ArrayList<>();
    /**
     * Cleared on reset by removing every flouItems element.
     */
    private ArrayList<Flou> selectedFlous = new ArrayList<>();

    /**
     * Both are set to true by resetForm while their selected lists are emptied.
     */
    private boolean allFluSelected = false;
    private boolean allMilkySelected = false;

    // Milky Adapter
    private ArrayList<Milky> milkyList = new ArrayList<>();
    /**
     * toggleNoneSelection adds or removes this list's entry named "NON" or "NONE".
     */
    private ArrayList<Milky> selectedMilkies = new ArrayList<>();

    /**
     * Set to true by resetForm.
     */
    private boolean allShadeSelected = false;

    // Brown Adapter
    private ArrayList<Brown> brownList = new ArrayList<>();

    /**
     * Set to true by resetForm while the lab selection list is emptied.
     */
    private boolean allLabSelected = false;

    /**
     * True once toggleNoneSelection has added the brown "NON"/"NONE" entry; busy plays the same
     * role for milky.
     */
    private boolean brandNoneFlag = false;

    /**
     * Static fields read by resetForm and the request callbacks, so they must be set before those
     * run.
     */
    private static Context appContext;
    private static ImageView expandIcon;
    public static ScrollView scrollView;
    public static RelativeLayout formLayout;

    // Clears every filter input, selection and highlight, then scrolls back to the top.
    private void resetForm() {
        // Set before any list is emptied below.
        allowEmptySelection = true;
        fromDateInput.setText("");
        toDateInput.setText("");
        editFilterW.setText("");
        editFilterW.clearFocus();
        fancyOnly = false;
        updateTabStyles();
        stoneIdField.setText("");
        certificateEdit.setText("");

        // The "all" flags become true while the matching selection lists are emptied by the steps
        // that follow.
        allShapesSelected = true;
        allColorSelected = true;
        allClaritySelected = true;
        allCutSelected = true;
        allPolishSelected = true;
        allSymSelected = true;
        allFluSelected = true;
        allMilkySelected = true;
        allShadeSelected = true;
        allCountrySelected = true;
        allLabSelected = true;
        // Each selection list is changed only when it has entries, so its adapter is refreshed
        // only when something was actually removed; removeAll takes out every element that equals
        // one in the full list.
        if (selectedShapes.size() > 0) {
            selectedShapes.removeAll(shapes);
            refreshShapeAdapter();
        }
        if (selectedCuts.size() > 0) {
            selectedCuts.removeAll(cutItems);
            refreshCutAdapter();
        }
        if (selectedPolishes.size() > 0) {
            selectedPolishes.removeAll(polishItems);
            refreshPolishAdapter();
        }
        if (selectedSyms.size() > 0) {
            selectedSyms.removeAll(symItems);
            refreshSymAdapter();
        }
        if (selectedFlous.size() > 0) {
            selectedFlous.removeAll(flouItems);
            refreshFlouAdapter();
        }
        if (selectedCountries.size() > 0) {
            selectedCountries.removeAll(countryList);
            refreshCountryAdapter();
        }
        if (selectedBrowns.size() > 0) {
            selectedBrowns.removeAll(brownList);
            refreshBrownAdapter();
        }
        if (selectedColors.size() > 0) {
            selectedColors.removeAll(colorList);
            refreshColorAdapter();
        }
        if (selectedMilkies.size() > 0) {
            selectedMilkies.removeAll(milkyList);
            refreshMilkyAdapter();
        }
        if (selectedClarities.size() > 0) {
            selectedClarities.removeAll(clarities);
            refreshClarityAdapter();
        }
        if (selectedLabs.size() > 0) {
            selectedLabs.removeAll(labList);
            refreshLabAdapter();
        }

        // Each range pair gets the same steps: empty text, no error, hidden cursor, no focus and a
        // disabled error area on its layout.
        caratMinInput.setText("");
        caratMaxInput.setText("");
        caratMinInput.clearFocus();
        caratMaxInput.clearFocus();
        caratMinInput.setError(null);
        caratMaxInput.setError(null);
        inputLayout.setErrorEnabled(false);
        depthFromLayout.setErrorEnabled(false);
        caratMinInput.setCursorVisible(false);
        caratMaxInput.setCursorVisible(false);
        caratInput.setText("");
        certLayout4.setText("");

        caratInput.setError(null);
        certLayout4.setError(null);
        caratInput.clearFocus();
        certLayout4.clearFocus();
        reportLayout3.setErrorEnabled(false);
        reportLayout4.setErrorEnabled(false);
        caratInput.setCursorVisible(false);
        certLayout4.setCursorVisible(false);
        certInput4.setText("");
        crownAngleToEdit.setText("");
        certInput4.setError(null);
        crownAngleToEdit.setError(null);
        certInput4.clearFocus();
        crownAngleToEdit.clearFocus();
        certInput3.setErrorEnabled(false);
        certInput3.setErrorEnabled(false);
        certInput4.setCursorVisible(false);
        crownAngleToEdit.setCursorVisible(false);
        crHeightFromInput.setText("");
        crHeightToInput.setText("");
        crHeightFromInput.clearFocus();
        crHeightToInput.clearFocus();
        crHeightFromInput.setError(null);
        crHeightToInput.setError(null);
        crHeightToLayout.setErrorEnabled(false);
        crHeightFromLayout.setErrorEnabled(false);
        crHeightFromInput.setCursorVisible(false);
        crHeightToInput.setCursorVisible(false);
        depthMinInput.setText("");
        depthMaxInput.setText("");
        depthMinInput.setError(null);
        depthMaxInput.setError(null);
        depthMinInput.setCursorVisible(false);
        depthMaxInput.setCursorVisible(false);
        depthMinInput.clearFocus();
        depthMaxInput.clearFocus();
        pvAngleToLayout.setErrorEnabled(false);
        pvAngleFromLayout.setErrorEnabled(false);
        designInput.setText("");
        depthInput.setText("");
        designInput.setError(null);
        depthInput.setError(null);
        designInput.setCursorVisible(false);
        depthInput.setCursorVisible(false);
        designInput.clearFocus();
        depthInput.clearFocus();
        pvHeightToLayout.setErrorEnabled(false);
        pvHeightFromLayout.setErrorEnabled(false);
        fromLength.setText("");
        crownInput.setText("");

        fromLength.setError(null);
        crownInput.setError(null);

        fromLength.setCursorVisible(false);
        crownInput.setCursorVisible(false);

        fromLength.clearFocus();
        crownInput.clearFocus();

        lengthToLayout.setErrorEnabled(false);

        lengthFromLayout.setErrorEnabled(false);
        depthInput3.setText("");
        widthToEdit.setText("");

        depthInput3.setError(null);
        widthToEdit.setError(null);
        depthInput3.setCursorVisible(false);
        widthToEdit.setCursorVisible(false);

        depthInput3.clearFocus();
        widthToEdit.clearFocus();

        sizeLayout4.setErrorEnabled(false);
        sizeLayout3.setErrorEnabled(false);

        fromHeight.setText("");
        heightMaxInput.setText("");

        fromHeight.setError(null);
        heightMaxInput.setError(null);
        fromHeight.setCursorVisible(false);
        heightMaxInput.setCursorVisible(false);

        fromHeight.clearFocus();
        heightMaxInput.clearFocus();

        depthLayout4.setErrorEnabled(false);
        depthLayout3.setErrorEnabled(false);

        fromGirdle.setText("");
        girdleInput4.setText("");

        fromGirdle.setError(null);
        girdleInput4.setError(null);
        fromGirdle.setCursorVisible(false);
        girdleInput4.setCursorVisible(false);

        fromGirdle.clearFocus();
        girdleInput4.clearFocus();

        girdleToLayout.setErrorEnabled(false);
        girdleFromLayout.setErrorEnabled(false);
        culetInput3.setText("");
        colorInput.setText("");
        culetInput3.setError(null);
        colorInput.setError(null);
        culetInput3.setCursorVisible(false);
        colorInput.setCursorVisible(false);
        culetInput3.clearFocus();
        colorInput.clearFocus();
        girdleLayout4.setErrorEnabled(false);
        girdleLayout3.setErrorEnabled(false);

        discFromEdit.setText("");
        discToEdit.setText("");

        discFromEdit.setError(null);
        discToEdit.setError(null);

        discFromEdit.setCursorVisible(false);
        discToEdit.setCursorVisible(false);
        discFromEdit.clearFocus();
        discToEdit.clearFocus();
        culetLayout3.setErrorEnabled(false);
        culetLayout4.setErrorEnabled(false);

        caratFromInput.setText("");
        caratToInput.setText("");

        caratFromInput.setError(null);
        caratToInput.setError(null);

        caratFromInput.setCursorVisible(false);
        caratToInput.setCursorVisible(false);

        caratFromInput.clearFocus();
        caratToInput.clearFocus();

        caratToLayout.setErrorEnabled(false);
        caratFromLayout.setErrorEnabled(false);
        discountInput1.setText("");
        discountInput2.setText("");

        discountInput1.setError(null);
        discountInput2.setError(null);

        discountInput1.setCursorVisible(false);
        discountInput2.setCursorVisible(false);
        discountInput1.clearFocus();
        discountInput2.clearFocus();

        caratFromEdit.setText("");
        caratToEdit.setText("");
        rangeInvalid = false;
        // Labels are read from the view and then removed one at a time by their text.
        List<String> autoLabelList = autoLabelView.getListOfLabels();
        for (int i = 0; i < autoLabelList.size(); i++) {
            String labelText = autoLabelList.get(i);
            autoLabelView.removeLabel(labelText);
        }
        // The label adapter is refreshed after the labelOptions entries are removed, and the list
        // is then cleared in full.
        weightRanges.removeAll(labelOptions);
        refreshLabelAdapter();
        weightRanges.clear();

        weightRangesJson = new JSONArray();

        // Hides the fancy-color panel and shows the regular one; colorButton gets the selection
        // color to mark it active, while fancyColorButton goes back to black text.
        fancyColorLayout.setVisibility(View.GONE);
        fancyColorSelected = false;
        bottomPanel.setVisibility(View.VISIBLE);

        colorLayout.setVisibility(View.VISIBLE);

        fancyColorLayout.setVisibility(View.GONE);

        colorButton.setBackgroundResource(R.drawable.round_white_bg);
        colorButton.setTextColor(appContext.getResources().getColor(R.color.selection_color));

        fancyColorButton.setBackgroundResource(R.drawable.round_white_bg);
        fancyColorButton.setTextColor(appContext.getResources().getColor(R.color.text_black));

        // Reset flags
        claritySelected = false;

        brownAllSelected = false;
        colorChanged = false;

        // Both labels go back to the plain input background with black text.
        colorLabel.setBackgroundResource(R.drawable.edittext_bg);
        colorLabel.setTextColor(q().getResources().getColor(R.color.text_black));

        clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
        clarityTextView.setTextColor(q().getResources().getColor(R.color.text_black));
        // These lists are replaced with new empty instances rather than cleared in place.
        fancyColorOvertones = new ArrayList<>();

        fancyColorIntensities = new ArrayList<>();

        fancyColors = new ArrayList<>();
        includedExcludedKeys = new ArrayList<>();
        selectedRoughOrigins = new ArrayList<>();

        pendingLabels = new ArrayList<>();
        clarityKeys = new ArrayList<>();
        culetConditions = new ArrayList<>();
        colorKeys = new ArrayList<>();
        selectedFilters = new ArrayList<>();
        extraFacetConditions = new ArrayList<>();

        blackIncOptions = new ArrayList<>();
        cutKeys = new ArrayList<>();
        culetOptions = new ArrayList<>();
        colorFilters = new ArrayList<>();

        extraNames = new ArrayList<>();

        extraFacetOptions = new ArrayList<>();

        // Removes the chosen items from every multi-select spinner.
        fancyColorSpinner.clearSelection();
        intensitySpinner.clearSelection();
        overtoneSpinner.clearSelection();
        keyToSymbolSpinner.clearSelection();
        roughOriginSpinner.clearSelection();
        tableBlackSpinner.clearSelection();
        polishSpinner.clearSelection();
        claritySpinner.clearSelection();
        symSpinner.clearSelection();
        culetSpinner.clearSelection();
        exFacetSpinner.clearSelection();

        // Reset UI states
        isEnabled = false;
        hasSearch = false;

        // Reset all tabs

        backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));

        // Both thumb icons go back to the light gray background and their default images.
        checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));

        backIcon2.setImageResource(R.drawable.ic_thumbs_down);

        checkIcon.setImageResource(R.drawable.ic_thumbs_up);

        // Turns every CPS toggle off; the matching label styles are reset further down.
        allCpsSelected = false;
        brandOnlyFlag = false;
        cutGroupSelected = false;
        colorSelected2 = false;
        caratSelected = false;
        cps1Selected = false;
        cps2Selected = false;
        cutSelectedC = false;
        cps3Selected = false;

        // With busy and brandNoneFlag both false, the next toggleNoneSelection call takes its
        // adding path.
        busy = false;
        brandNoneFlag = false;
        // Collapses the advanced section and shows the down arrow.
        expandedState = false;
        expandIcon.setImageResource(R.drawable.ic_down);
        advancedLayout.setVisibility(View.GONE);

        exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
        exButton.setBackgroundResource(R.drawable.cps_bg);

        allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
        allLabel.setBackgroundResource(R.drawable.cps_bg);

        vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
        vgButton.setBackgroundResource(R.drawable.cps_bg);

        // Turns the no-black toggle off and restores its label style.
        noBlackSelected = false;
        noBlackButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
        noBlackButton.setBackgroundResource(R.drawable.cps_bg);

        isCutRequired = false;

        // Scroll to top

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, formLayout.getTop());
            }
        });
    }

    /**
     * Posts the given filter JSON to the save-search-criteria URL and shows the server's "message"
     * as a toast. A request failure toasts the error text; a reply without "status" or "message"
     * throws JSONException, which is logged and its message toasted.
     */
    private void postForm(JSONObject form) {
        JsonApi.postJsonChecked(q(), ApiUrls.saveSearchCriteriaAddUrl, form, true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                DialogHelper.showToast(q(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    int status = jObject.getInt("status");
                    String message = jObject.getString("message");
                    DialogHelper.showToast(q(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(q(), e.getMessage());
                }
            }
        });
    }

    // Asks for the stone count first and only shows the results when it is 300 or fewer.
    private void submitJewel(JSONObject jTotalFilter, boolean isDemand) {
        // Without a network connection no request is sent and only the connection_off string is
        // toasted.
        if (NetworkUtil.isNetworkAvailable(appContext)) {
            JsonApi.postJsonChecked(q(), ApiUrls.getStonesSearchCntUrl, jTotalFilter, true, new ResponseCallback() {
                @Override
                public void onFailure(String error) {
                    DialogHelper.showToast(q(), error);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        int status = jObject.getInt("status");
                        // For a count of 300 this calls showResult, and for 301 it shows the
                        // more_than_stone error. A 200 reply with no "data" or a null "data" does
                        // nothing at all.
                        if (status == 200) {
                            if (jObject.has("data") && !jObject.isNull("data")) {
                                int stoneCount = jObject.getInt("data");
                                if (stoneCount > 300) {
                                    DialogHelper.showErrorMessage(q(), appContext.getResources().getString(R.string.more_than_stone));
                                } else {
                                    showResult(jTotalFilter, isDemand);
                                }
                            }
                        } else {
                            // For any status other than 200, the server's own message is toasted.
                            String message = jObject.getString("message");
                            DialogHelper.showToast(q(), message);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged here, so the user sees no feedback.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            DialogHelper.showToast(q(), Y(R.string.connection_off));
        }
    }

    /**
     * True once toggleNoneSelection has added the milky "NON"/"NONE" entry; resetForm clears it.
     */
    private boolean busy = false;

    // Adds or removes the "NON"/"NONE" entries of the milky and brown selections together.
    private void toggleNoneSelection() {
        // The removing path runs only when both entries were added. It restores allLabel's
        // unselected style and clears all three flags.
        if (busy && brandNoneFlag) {

            allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
            allLabel.setBackgroundResource(R.drawable.cps_bg);

            // Names are compared as exact strings, so only "NON" and "NONE" match; other spellings
            // or cases stay in the list.
            for (int i = 0; i < selectedMilkies.size(); i++) {
                if (selectedMilkies.get(i).getName().equals("NON") || selectedMilkies.get(i).getName().equals("NONE")) {
                    selectedMilkies.remove(i);
                }
            }
            for (int i = 0; i < selectedBrowns.size(); i++) {
                if (selectedBrowns.get(i).getBrnName().equals("NON") || selectedBrowns.get(i).getBrnName().equals("NONE")) {
                    selectedBrowns.remove(i);
                }
            }
            brandOnlyFlag = false;
            busy = false;
            brandNoneFlag = false;
        } else {
            // The adding path takes only the first matching item from each full list. The flag is
            // still set when no item matches, so a later call will take the removing path.
            if (!busy) {
                for (int i = 0; i < milkyList.size(); i++) {
                    if (milkyList.get(i).getName().equals("NON") || milkyList.get(i).getName().equals("NONE")) {
                        selectedMilkies.add(milkyList.get(i));
                        break;
                    }
                }
                busy = true;
            }
            // Example: starting with both flags false, one call adds one milky and one brown entry
            // and sets both flags. A second call then removes them and clears the flags.
            if (!brandNoneFlag) {
                for (int i = 0; i < brownList.size(); i++) {
                    if (brownList.get(i).getBrnName().equals("NON") || brownList.get(i).getBrnName().equals("NONE")) {
                        selectedBrowns.add(brownList.get(i));
                        break;
                    }
                }
                brandNoneFlag = true;
            }

            // Each branch above sets its own flag, so at this point both are always true and this
            // block always runs. It gives allLabel the selected style and sets brandOnlyFlag.
            if (busy && brandNoneFlag) {
                allLabel.setTextColor(appContext.getResources().getColor(R.color.white));
                allLabel.setBackgroundResource(R.drawable.cps_selection_bg);
                brandOnlyFlag = true;
                busy = true;
                brandNoneFlag = true;
            }

        }
        // Both adapters are refreshed on either path, so the lists shown match the selection
        // lists.
        refreshMilkyAdapter();
        refreshBrownAdapter();
    }
}
