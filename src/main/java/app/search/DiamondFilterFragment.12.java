/*
 * Turns the filter selections held in this fragment's fields into one JSON search request and
 * sends it down one of several paths. submitSearch reads the shape, color, clarity, cut and other
 * selection lists, the flags and the text inputs in a fixed order, and adds a key only when that
 * filter has a value. Only the boolean keys isFancyColor, is3EX, is3VG and isNOBGM are always
 * present. The save flag, the save name, fromSearch and the visibility of eBidLayout then decide
 * whether the object is saved, updated through a dialog, sent as a demand, opened as bid results
 * or submitted as a plain search. toggleClarity keeps the clarity selection a contiguous range of
 * the clarities list and refreshes its adapter.
 */
package app.search;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.session.PrefsStore;
import app.util.UiUtils;
import app.adapter.FlouAdapter;

/**
 * Selections build up in the fields below, and submitSearch reads them all in one pass, so a field
 * changed after that call has no effect on the request already sent.
 */
public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    private TextView exButton;
    private LinearLayout eBidLayout;
    /**
     * Static, so it is shared by every instance; submitSearch passes it to PrefsStore.storeValue
     * before it opens bid results.
     */
    private static Context appContext;
    private EditText stoneIdField;
    private EditText certificateEdit;
    /**
     * Each input fills a fixed request key chosen in submitSearch, for example caratMinInput fills
     * fromDepth and certLayout4 fills toTable, so a change to a range must follow the key and not
     * the field name.
     */
    private TextInputEditText caratInput, caratMinInput, certInput4, fromGirdle, girdleInput4, caratMaxInput, discountInput1, discountInput2, culetInput3, colorInput, discFromEdit, discToEdit, certLayout4, caratFromInput, caratToInput, fromLength, depthInput3, widthToEdit, fromHeight, heightMaxInput, crownInput, crownAngleToEdit, crHeightFromInput, crHeightToInput, depthMinInput, depthMaxInput, designInput, depthInput, toDateInput;
    Fragment parentFragment;
    private TextInputLayout inputLayout;
    private MultiSelectSpinner keyToSymbolSpinner;
    private MultiSelectSpinner polishSpinner;
    private MultiSelectSpinner symmetrySpinner;
    private String userId;
    private String saveSearchName;
    private FlouAdapter flouAdapter;
    String fromDateRange;
    String selectedPriceRange;
    /**
     * Chooses the color keys: when true the three fancy lists are sent and the plain color list is
     * left out; when false only the plain list is sent.
     */
    boolean fancyColorSelected = false;
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    ArrayList<String> fancyColors = new ArrayList<>();
    ArrayList<String> fancyColorIntensities = new ArrayList<>();
    ArrayList<String> fancyColorOvertones = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    /**
     * Sent as this same array under listOfFromToWeights whenever it has at least one element.
     */
    JSONArray weightRangesJson = new JSONArray();
    private ArrayList<Cut> selectedCuts = new ArrayList<>();
    private ArrayList<Polish> selectedPolishes = new ArrayList<>();
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    private ArrayList<Clarity> clarities = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();
    /**
     * colorSelected2, caratSelected and cps1Selected together set is3EX; these three plus
     * cps2Selected, cutSelectedC and cps3Selected set is3VG.
     */
    private boolean colorSelected2 = false;
    private boolean caratSelected = false;
    private boolean cps1Selected = false;
    private boolean cps2Selected = false;
    private boolean cutSelectedC = false;
    private boolean cps3Selected = false;
    /**
     * isNOBGM is true only when both busy and brandNoneFlag are set.
     */
    private boolean busy = false;
    private boolean brandNoneFlag = false;
    private ArrayList<Flou> selectedFlous = new ArrayList<>();
    private ArrayList<Milky> selectedMilkies = new ArrayList<>();
    private ArrayList<Brown> selectedBrowns = new ArrayList<>();
    private ArrayList<Lab> selectedLabs = new ArrayList<>();
    private ArrayList<Country> selectedCountries = new ArrayList<>();
    private boolean colorChanged = false;
    /**
     * Decides whether listOfCut goes out on a plain search when shapes are selected and the color
     * is not fancy.
     */
    private boolean isCutRequired = false;
    private boolean noBlackSelected = false;
    private int selectedIndex = 0;
    /**
     * When true, submitSearch adds demandName and routes the finished object to
     * submitFilterRequest instead of a plain search.
     */
    boolean fromSearch = false;
    /**
     * Together with hasSearch this sets isKeyToSymInclude; the key is written only when the two
     * flags differ.
     */
    private boolean isEnabled = false;
    private boolean hasSearch = false;
    ArrayList<String> includedExcludedKeys = new ArrayList<>();
    /**
     * Read only while eBidLayout is visible, where it chooses between a regular-stone search and
     * the bid results path.
     */
    private boolean fancyOnly = false;
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    private boolean fromDateSelected = false;
    private boolean priceRangeSelected = false;
    boolean isFancyColor = false;
    /**
     * Sent under the stoneId key whenever it is non-empty, separate from the listOfStoneId list
     * built from stoneIdField.
     */
    private String lastCountryFilter = "";
    private ArrayList<String> optionList = new ArrayList<>();
    private ArrayList<String> valueList = new ArrayList<>();
    /**
     * pendingLabels, clarityKeys, culetConditions, colorKeys and selectedFilters go out as
     * listOfTableBlackInclusion, listOfTableOpenInclusion, listOfCuletCondition,
     * listOfSideTableBlackInclusion and listOfTableWhiteInclusion.
     */
    ArrayList<String> pendingLabels = new ArrayList<>();
    ArrayList<String> clarityKeys = new ArrayList<>();
    ArrayList<String> culetConditions = new ArrayList<>();
    ArrayList<String> colorKeys = new ArrayList<>();
    ArrayList<String> selectedFilters = new ArrayList<>();
    ArrayList<String> extraFacetConditions = new ArrayList<>();


    /**
     * save chooses between saving and searching; saveName is read only when save or fromSearch is
     * true, so on a save it must be non-null.
     */
    private void submitSearch(boolean save, String saveName) {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            // An empty saveName falls back to saveSearchName; if both are missing on a save, no
            // name is written and the routing at the end sends nothing.
            if (save && !saveName.equals("")) {
                object.put("name", saveName);
            } else if (save && saveSearchName != null) {
                object.put("name", saveSearchName);
            }
            if (fromSearch) {
                object.put("demandName", saveName);
            }
            // Both flags write the same fromUDate key, and the price range is written second, so
            // when both are set the price range value is the one kept.
            if (fromDateSelected) {
                object.put("fromUDate", fromDateRange);
            }
            if (priceRangeSelected) {
                object.put("fromUDate", selectedPriceRange);
            }

            // The to-date text is joined with the current time before conversion, for example a
            // typed date plus the time of the call; an empty field adds no toUDate.
            String toDate = toDateInput.getText().toString().trim();
            String time = UiUtils.getCurrentTime();
            if (!TextUtils.isEmpty(toDate))
                object.put("toUDate", UiUtils.convertSlashDateToIso(toDate + " " + time));
            JSONArray arr = new JSONArray();
            // The "All Shape" entry is matched without regard to case and skipped, so a selection
            // holding only that entry leaves out the shape key.
            if (selectedShapes.size() > 0) {

                for (int i = 0; i < selectedShapes.size(); i++) {
                    if (!selectedShapes.get(i).getName().equalsIgnoreCase("All Shape")) {
                        arr.put(selectedShapes.get(i).getName());
                    }
                }

            }
            if (arr.length() > 0) {
                object.put("shape", arr);
            }
            if (!stoneIdField.getText().toString().trim().isEmpty()) {
                String stoneIds = stoneIdField.getText().toString().trim();
                List<String> stds = new ArrayList<>();

                // A single token with no comma, space or newline is sent as is; "A12,B34" instead
                // goes through the comma split and yields ["A12", "B34"].
                if (!stoneIds.contains(",") && !stoneIds.contains(" ") && !stoneIds.contains("\n")) {
                    stds.add(stoneIds);
                }

                if (stoneIds.contains(",")) {
                    for (String value : stoneIds.split(",")) {
                        stds.add(value);
                    }
                }

                if (stoneIds.contains("\n")) {
                    for (String value : stoneIds.split("\n")) {
                        stds.add(value);
                    }
                }

                if (stoneIds.contains(" ")) {
                    for (String value : stoneIds.split(" ")) {
                        stds.add(value);
                    }
                }
                // The list goes out as one JSON array built from the collected values.
                object.put("listOfStoneId", new JSONArray(stds));

            }

            if (!certificateEdit.getText().toString().trim().isEmpty()) {
                // The emptiness test trims the text, but the value sent is the untrimmed text.
                object.put("certificateNo", certificateEdit.getText().toString());
            }

            arr = new JSONArray();
            if (selectedColors.size() > 0) {
                for (int i = 0; i < selectedColors.size(); i++) {
                    arr.put(selectedColors.get(i).getcName());
                }
            }
            // When fancyColorSelected is true, plain colors are dropped even if some are selected.
            if (!fancyColorSelected && arr.length() > 0) {
                object.put("color", arr);
            }

            // Each fancy list is written under its own key only when it holds at least one value.
            if (fancyColorSelected) {
                if (fancyColors.size() > 0) {
                    JSONArray f = new JSONArray();
                    for (String s : fancyColors) {
                        f.put(s);
                    }
                    if (f.length() > 0) {
                        object.put("fancyColor", f);
                    }
                }

            }

            if (fancyColorSelected) {
                if (fancyColorIntensities.size() > 0) {
                    JSONArray f = new JSONArray();
                    for (String s : fancyColorIntensities) {
                        f.put(s);
                    }
                    if (f.length() > 0) {
                        object.put("fancyColorIntensity", f);
                    }
                }

            }

            if (fancyColorSelected) {
                if (fancyColorOvertones.size() > 0) {
                    JSONArray f = new JSONArray();
                    for (String s : fancyColorOvertones) {
                        f.put(s);
                    }
                    if (f.length() > 0) {
                        object.put("fancyColorOvertone", f);
                    }
                }

            }

            if (weightRangesJson.length() > 0) {
                object.put("listOfFromToWeights", weightRangesJson);
            }


            // Clarity names are sent in the order they sit in selectedClarities, which
            // toggleClarity may have filled out of grade order.
            arr = new JSONArray();
            if (selectedClarities.size() > 0) {
                for (int i = 0; i < selectedClarities.size(); i++) {
                    arr.put(selectedClarities.get(i).getName());
                }
            }
            if (arr.length() > 0) {
                object.put("clarity", arr);
            }


            arr = new JSONArray();
            if (selectedCuts.size() > 0) {
                for (int i = 0; i < selectedCuts.size(); i++) {
                    arr.put(selectedCuts.get(i).getItemName());
                }
            }

            // Cut is only sent for fancy colors or optional shape searches when saving or searching a demand
            if (fancyColorSelected) {
                if (save || fromSearch) {
                    if (arr.length() > 0) {
                        object.put("listOfCut", arr);
                    }
                }

            } else {
                // Example: plain color, one shape, isCutRequired false, save false and fromSearch
                // false, so listOfCut is left out; with no shape selected, any selected cut is
                // always sent.
                if (selectedShapes.size() > 0) {
                    if (isCutRequired) {
                        if (arr.length() > 0) {
                            object.put("listOfCut", arr);
                        }

                    } else {
                        if (save || fromSearch) {
                            if (arr.length() > 0) {
                                object.put("listOfCut", arr);
                            }
                        }
                    }
                } else {
                    if (arr.length() > 0) {
                        object.put("listOfCut", arr);
                    }


                }
            }

            // Always written, so the receiver sees the fancy mode even when no fancy values are
            // chosen.
            object.put("isFancyColor", fancyColorSelected);
            if (colorSelected2 && caratSelected && cps1Selected) {
                object.put("is3EX", true);
            } else {
                object.put("is3EX", false);
            }

            // is3VG needs all six flags, including the three that is3EX needs, so is3VG true
            // always comes with is3EX true.
            if (colorSelected2 && caratSelected && cps1Selected && cps2Selected && cutSelectedC && cps3Selected) {
                object.put("is3VG", true);
            } else {
                object.put("is3VG", false);
            }
            if (brandNoneFlag && busy) {
                object.put("isNOBGM", true);
            } else {
                object.put("isNOBGM", false);
            }


            // Polish, symmetry and fluorescence use getItemName, milky, lab and country use
            // getName, and shade uses getBrnName for the value sent.
            arr = new JSONArray();
            if (selectedPolishes.size() > 0) {
                for (int i = 0; i < selectedPolishes.size(); i++) {
                    arr.put(selectedPolishes.get(i).getItemName());
                }
            }
            if (arr.length() > 0) {
                object.put("listOfPolish", arr);
            }

            arr = new JSONArray();
            if (selectedSyms.size() > 0) {
                for (int i = 0; i < selectedSyms.size(); i++) {
                    arr.put(selectedSyms.get(i).getItemName());
                }
            }
            if (arr.length() > 0) {
                object.put("listOfSym", arr);
            }

            arr = new JSONArray();
            if (selectedFlous.size() > 0) {
                for (int i = 0; i < selectedFlous.size(); i++) {
                    arr.put(selectedFlous.get(i).getItemName());
                }
            }
            if (arr.length() > 0) {
                object.put("listOfFlou", arr);
            }

            arr = new JSONArray();
            if (selectedMilkies.size() > 0) {
                for (int i = 0; i < selectedMilkies.size(); i++) {
                    arr.put(selectedMilkies.get(i).getName());
                }
            }
            if (arr.length() > 0) {
                object.put("milky", arr);
            }

            arr = new JSONArray();
            if (selectedBrowns.size() > 0) {
                for (int i = 0; i < selectedBrowns.size(); i++) {
                    arr.put(selectedBrowns.get(i).getBrnName());
                }
            }
            if (arr.length() > 0) {
                object.put("shade", arr);
            }

            arr = new JSONArray();
            if (selectedLabs.size() > 0) {
                for (int i = 0; i < selectedLabs.size(); i++) {
                    arr.put(selectedLabs.get(i).getName());
                }
            }
            if (arr.length() > 0) {
                object.put("lab", arr);
            }

            arr = new JSONArray();
            if (selectedCountries.size() > 0) {
                for (int i = 0; i < selectedCountries.size(); i++) {
                    arr.put(selectedCountries.get(i).getName());
                }
            }
            if (arr.length() > 0) {
                object.put("country", arr);
            }

            // Each non-empty range field is parsed with Float.valueOf and sent as a number; unlike
            // the stone ID field, the text is not trimmed before the emptiness test.
            if (!caratMinInput.getText().toString().isEmpty()) {
                object.put("fromDepth", Float.valueOf(caratMinInput.getText().toString()));
            }
            if (!caratMaxInput.getText().toString().isEmpty()) {
                object.put("toDepth", Float.valueOf(caratMaxInput.getText().toString()));
            }

            if (!caratInput.getText().toString().isEmpty()) {
                object.put("fromTable", Float.valueOf(caratInput.getText().toString()));
            }
            if (!certLayout4.getText().toString().isEmpty()) {
                object.put("toTable", Float.valueOf(certLayout4.getText().toString()));
            }

            if (!certInput4.getText().toString().isEmpty()) {
                object.put("fromCrownAngle", Float.valueOf(certInput4.getText().toString()));
            }
            if (!crownAngleToEdit.getText().toString().isEmpty()) {
                object.put("toCrownAngle", Float.valueOf(crownAngleToEdit.getText().toString()));
            }

            if (!crHeightFromInput.getText().toString().isEmpty()) {
                object.put("fromCrownHeight", Float.valueOf(crHeightFromInput.getText().toString()));
            }
            if (!crHeightToInput.getText().toString().isEmpty()) {
                object.put("toCrownHeight", Float.valueOf(crHeightToInput.getText().toString()));
            }

            if (!depthMinInput.getText().toString().isEmpty()) {
                object.put("fromPavilionAngle", Float.valueOf(depthMinInput.getText().toString()));
            }
            if (!depthMaxInput.getText().toString().isEmpty()) {
                object.put("toPavilionAngle", Float.valueOf(depthMaxInput.getText().toString()));
            }

            if (!designInput.getText().toString().isEmpty()) {
                object.put("fromPavilionHeight", Float.valueOf(designInput.getText().toString()));
            }
            if (!depthInput.getText().toString().isEmpty()) {
                object.put("toPavilionHeight", Float.valueOf(depthInput.getText().toString()));
            }

            if (!fromLength.getText().toString().isEmpty()) {
                object.put("fromLength", Float.valueOf(fromLength.getText().toString()));
            }
            if (!crownInput.getText().toString().isEmpty()) {
                object.put("toLength", Float.valueOf(crownInput.getText().toString()));
            }

            if (!depthInput3.getText().toString().isEmpty()) {
                object.put("fromWidth", Float.valueOf(depthInput3.getText().toString()));
            }
            if (!widthToEdit.getText().toString().isEmpty()) {
                object.put("toWidth", Float.valueOf(widthToEdit.getText().toString()));
            }

            if (!fromHeight.getText().toString().isEmpty()) {
                object.put("fromHeight", Float.valueOf(fromHeight.getText().toString()));
            }
            if (!heightMaxInput.getText().toString().isEmpty()) {
                object.put("toHeight", Float.valueOf(heightMaxInput.getText().toString()));
            }

            if (!discountInput1.getText().toString().isEmpty()) {
                object.put("fromRatio", Float.valueOf(discountInput1.getText().toString()));
            }
            if (!discountInput2.getText().toString().isEmpty()) {
                object.put("toRatio", Float.valueOf(discountInput2.getText().toString()));
            }

            // Girdle values are checked as numbers but sent as text
            if (!fromGirdle.getText().toString().isEmpty()) {
                Float.valueOf(fromGirdle.getText().toString());

                object.put("fromGirdle", fromGirdle.getText().toString());

            }
            if (!girdleInput4.getText().toString().isEmpty()) {
                Float.valueOf(girdleInput4.getText().toString());

                object.put("toGirdle", girdleInput4.getText().toString());

            }

            if (!culetInput3.getText().toString().isEmpty()) {
                object.put("fromTotal", Float.valueOf(culetInput3.getText().toString()));
            }
            if (!colorInput.getText().toString().isEmpty()) {
                object.put("toTotal", Float.valueOf(colorInput.getText().toString()));
            }

            if (!discFromEdit.getText().toString().isEmpty()) {
                object.put("fromDisc", Float.valueOf(discFromEdit.getText().toString()));
            }
            if (!discToEdit.getText().toString().isEmpty()) {
                object.put("toDisc", Float.valueOf(discToEdit.getText().toString()));
            }

            if (!caratFromInput.getText().toString().isEmpty()) {
                object.put("fromPerCarat", Float.valueOf(caratFromInput.getText().toString()));
            }
            if (!caratToInput.getText().toString().isEmpty()) {
                object.put("toPerCarat", Float.valueOf(caratToInput.getText().toString()));
            }

            // Both flags true or both false leaves isKeyToSymInclude out of the request entirely.
            if (isEnabled && !hasSearch) {
                object.put("isKeyToSymInclude", true);
            } else if (!isEnabled && hasSearch) {
                object.put("isKeyToSymInclude", false);
            }


            // The key-to-symbol values are copied in list order into keyToSym.
            if (includedExcludedKeys.size() > 0) {
                JSONArray f = new JSONArray();
                for (String s : includedExcludedKeys) {
                    f.put(s);
                }
                if (f.length() > 0) {
                    object.put("keyToSym", f);
                }
            }


            if (pendingLabels.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : pendingLabels) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    object.put("listOfTableBlackInclusion", fs);
                }
            }


            if (clarityKeys.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : clarityKeys) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    object.put("listOfTableOpenInclusion", fs);
                }
            }


            if (culetConditions.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : culetConditions) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    object.put("listOfCuletCondition", fs);
                }
            }


            if (colorKeys.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : colorKeys) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    object.put("listOfSideTableBlackInclusion", fs);
                }
            }

            if (selectedFilters.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : selectedFilters) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    object.put("listOfTableWhiteInclusion", fs);
                }
            }


            // Extra facet conditions are sent as listOfExtraFacetCondition only when at least one
            // is chosen.
            if (extraFacetConditions.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : extraFacetConditions) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    object.put("listOfExtraFacetCondition", fs);
                }
            }


            // Rough origins go out under roughOrigin in list order.
            if (selectedRoughOrigins.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : selectedRoughOrigins) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    object.put("roughOrigin", fs);
                }
            }

            // Only a true value is ever written; when noBlackSelected is false the key is absent,
            // not false.
            if (noBlackSelected) {
                object.put("isNOBLACK", true);
            }


            // This local hides the field of the same name; it becomes true only when eBidLayout is
            // visible and the field is true, and it drives the routing below.
            boolean fancyOnly = false;
            // When eBidLayout is not visible, isRegularStone is left out and the local stays
            // false.
            if (eBidLayout.getVisibility() == View.VISIBLE) {
                if (!this.fancyOnly) {
                    object.put("isRegularStone", true);
                } else {
                    object.put("isRegularStone", false);
                    fancyOnly = true;
                }
            }

            // Both tests reject only the empty string, so any non-empty text is sent under
            // stoneId.
            if (!lastCountryFilter.equals("") && lastCountryFilter.length() > 0) {
                object.put("stoneId", lastCountryFilter);
            }

            if (object.length() > 0) {
                // Save with a name goes to postForm; save without a name but with saveSearchName
                // goes to showUpdateDialog; otherwise fromSearch goes to submitFilterRequest, bid
                // mode goes to openBidResults and everything else goes to submitJewel.
                if (save) {
                    if (!saveName.equals("")) {
                        postForm(object);
                    } else if (saveSearchName != null) {

                        showUpdateDialog(object);

                    }
                } else {
                    if (fromSearch) {
                        submitFilterRequest(object);
                    } else {
                        if (fancyOnly) {
                            // The stored preference is overwritten before the bid results open.
                            PrefsStore.storeValue(appContext, "");
                            openBidResults(object);
                        } else {
                            // The local fancyOnly is always false on this branch, so submitJewel
                            // always receives false here.
                            submitJewel(object, fancyOnly);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the build, and nothing is saved or submitted for this call.
            e.printStackTrace();
        }

    }

    // Toggles a clarity; when several are selected, every clarity between the lowest and highest is selected too
    private void toggleClarity(int position) {
        // Removing a clarity does not shrink the range, so removing one from the middle leaves a
        // gap in the selection.
        if (selectedClarities.contains(clarities.get(position))) {
            selectedClarities.remove(clarities.get(position));
        } else {
            selectedClarities.add(clarities.get(position));
            if (selectedClarities.size() > 1) {
                int startPosition, endPosition;
                // Start begins at the last index and end at zero, so the first selected position
                // found replaces both.
                startPosition = clarities.size() - 1;
                endPosition = 0;
                for (int i = 0; i < selectedClarities.size(); i++) {
                    // Example: selected at positions 1 and 3 gives start 1 and end 3, so position
                    // 2 is added as well.
                    int currentPos = clarities.indexOf(selectedClarities.get(i));
                    // Selected entries not found in clarities return -1 and are ignored when the
                    // bounds are found.
                    if (currentPos != -1) {
                        if ((currentPos < startPosition)) {
                            startPosition = currentPos;
                        }
                        if ((currentPos > endPosition)) {
                            endPosition = currentPos;
                        }
                    }
                }
                for (int i = startPosition; i <= endPosition; i++) {
                    // The contains check keeps entries that are already selected from being added
                    // twice.
                    if (!selectedClarities.contains(clarities.get(i))) {
                        selectedClarities.add(clarities.get(i));
                    }
                }
            }
        }
        // Runs after both adding and removing, so the displayed list always matches
        // selectedClarities.
        refreshClarityAdapter();
    }


}
