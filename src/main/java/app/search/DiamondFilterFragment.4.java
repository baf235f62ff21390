/*
 * Restores a saved diamond search into a filter form. applyCriteria uses filterKey to pick one of
 * two fetch URLs and requests the saved criteria by the id held in apiEndpoint. On a status-200
 * reply it copies each criterion into the matching widget: dates and numeric bounds go into text
 * fields, catalog picks into selected-item lists or multi-select spinners, and flags into button
 * styles and panel visibility. Both a parsed SearchCriteriaModel and the raw JSONObject of the
 * same response are read. The catalogs and option lists must be filled before the reply arrives,
 * because every selection is found by matching a saved name against them.
 */
package app.search;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import callback.ResponseCallback;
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
import com.nordalin.shivamjewels.Entity.SearchCriteriaModel;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.config.ApiUrls;
import app.json.JsonParser;
import app.util.JsonApi;
import app.util.UiUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment that is also the click and item-selection listener for its own views, so one instance
 * handles every control on the form. Its fields hold both the widgets and the selection state that
 * applyCriteria writes into.
 */
public class DiamondFilterFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so one Context is shared by every instance of this fragment. applyCriteria reads
     * colours from its resources and needs it to be set before the reply is handled.
     */
    private static Context appContext;
    /**
     * Static like appContext and expandIcon, so all instances see the same layout. applyCriteria
     * shows it only when the saved search is a fancy-colour one.
     */
    static LinearLayout fancyColorLayout;
    /**
     * Arrow in the header of the advanced section. applyCriteria switches it to the up image when
     * it opens that section.
     */
    private static ImageView expandIcon;
    private TextInputEditText pavilionAngleToInput;
    private TextInputEditText designInput;
    private LinearLayout cutFilter;
    private TextInputEditText depthInput;
    private ImageView checkIcon;
    private ImageView backIcon2;
    private TextInputEditText fromLength;
    private TextInputEditText crownInput;
    private MultiSelectSpinner keyToSymbolSpinner;
    private TextInputEditText widthFromEdit;
    private TextView clarityTextView;
    private TextInputEditText widthToEdit;
    private TextView clarityLabel;
    private LinearLayout bgRegular;
    private TextInputEditText fromHeight;
    private MultiSelectSpinner roughOriginSpinner;
    private TextInputEditText heightMaxInput;
    private TextInputEditText fromDateInput;
    private TextInputEditText fromGirdle;
    private TextInputEditText toDateInput;
    /**
     * Carat-from field. It is written once for each saved weight range just before addWeightRange
     * runs, and a 5-to-100 range appears here as the single text 5.00+.
     */
    EditText caratFromEdit;
    private TextInputEditText girdleInput4;
    private TextInputEditText discountInput1;
    /**
     * Carat-to field. It is left as it was when a range is shown as 5.00+.
     */
    EditText caratToEdit;
    private TextInputEditText discountInput2;
    private TextInputEditText culetInput3;
    private TextInputEditText colorInput;
    private TextView clarityLabel2;
    private TextInputEditText discFromEdit;
    private TextInputEditText discToEdit;
    private TextInputEditText caratFromInput;
    private TextView colorLabel;
    private TextInputEditText caratToInput;
    private TextView exButton;
    private MultiSelectSpinner tableBlackSpinner;
    /**
     * Items are addressed by their index in colorChoices, so spinner index j must be the j-th
     * entry of that list.
     */
    MultiSelectSpinner fancyColorSpinner;
    private TextView bidTypeText;
    private TextInputLayout inputLayout;
    private MultiSelectSpinner sideTableBlackSpinner;
    /**
     * Items are addressed by their index in colorNames.
     */
    MultiSelectSpinner intensitySpinner;
    private TextInputEditText depthMinInput;
    private MultiSelectSpinner claritySpinner;
    /**
     * Items are addressed by their index in cutNames.
     */
    MultiSelectSpinner overtoneSpinner;
    private TextInputEditText depthMaxInput;
    private EditText stoneIdField;
    private MultiSelectSpinner symSpinner;
    private EditText certificateEdit;
    private MultiSelectSpinner culetSpinner;
    private MultiSelectSpinner exFacetSpinner;
    private TextInputEditText caratInput;
    private TextInputEditText certLayout4;
    private LinearLayout advancedLayout;
    RelativeLayout colorLayout;
    RelativeLayout bottomPanel;
    private TextInputEditText certInput4;
    /**
     * Toggle whose text colour and background mirror noBlackSelected: white text on the selection
     * background when true, black text on the plain background when false.
     */
    private TextView noBlackButton;
    Button colorButton;
    private TextInputEditText crownAngleToEdit;
    Button fancyColorButton;
    /**
     * Names offered by fancyColorSpinner, in spinner order; a saved fancyColor entry is matched
     * against them with equals. It is not initialised here, so it must be assigned before
     * applyCriteria's reply is handled.
     */
    ArrayList<String> colorChoices;
    /**
     * Names offered by intensitySpinner, in spinner order; saved fancyColorIntensity entries are
     * matched against them. Like colorChoices, it must be assigned before the reply arrives.
     */
    ArrayList<String> colorNames;
    /**
     * Id of the saved search or criteria to load; it is percent-encoded into the URL. While it is
     * null, applyCriteria sends no request.
     */
    private String apiEndpoint;
    /**
     * Names offered by overtoneSpinner, in spinner order; saved fancyColorOvertone entries are
     * matched against them. It must be assigned before the reply arrives.
     */
    ArrayList<String> cutNames;
    private TextInputEditText crHeightFromInput;
    private TextInputEditText crHeightToInput;
    /**
     * Chooses the fetch URL: the value pastSearch loads from search history, and any other value
     * loads from saved criteria. It must be non-null whenever apiEndpoint is set, since equals is
     * called on it.
     */
    private String filterKey;
    private TextInputEditText depthInput3;
    /**
     * Shape catalog. A saved shape name is located here and its index is passed to toggleShape.
     */
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<String> labels = new ArrayList<>();
    /**
     * fancyColors, fancyColorIntensities and fancyColorOvertones collect the names applyCriteria
     * ticks in the three fancy-colour spinners. They are appended to and never cleared here, so a
     * second restore adds to what is already there.
     */
    ArrayList<String> fancyColors = new ArrayList<>();
    ArrayList<String> fancyColorIntensities = new ArrayList<>();
    ArrayList<String> fancyColorOvertones = new ArrayList<>();
    /**
     * Replaced with a new empty list each time applyCriteria restores the carat ranges, before
     * addWeightRange is called for each saved range.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    /**
     * colorList is the colour catalog and selectedColors is the chosen subset. Membership is
     * tested with contains, so it follows Color's equals.
     */
    ArrayList<Color> colorList = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    private ArrayList<Cut> cutItems = new ArrayList<>();
    private ArrayList<Polish> polishItems = new ArrayList<>();
    private ArrayList<Sym> symItems = new ArrayList<>();
    /**
     * clarities is the clarity catalog and selectedClarities is the chosen subset. A saved clarity
     * flips its membership here instead of simply being added.
     */
    private ArrayList<Clarity> clarities = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();
    private boolean busy = false;
    /**
     * Fluorescence, milky, brown, lab and country each pair a full catalog with a selected subset,
     * filled from the saved criteria by name.
     */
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
    /**
     * True while the advanced section is open. applyCriteria sets it together with the up arrow
     * and a visible advancedLayout.
     */
    private boolean expandedState = false;
    /**
     * Mirrors the saved isNOBLACK flag and is kept in step with noBlackButton's look.
     */
    private boolean noBlackSelected = false;
    /**
     * Becomes true when any date, numeric bound, milky pick or brown pick is restored, and then
     * opens the advanced section. applyCriteria only ever sets it to true. Shape, colour and
     * spinner selections do not set it.
     */
    private boolean filterActive = false;
    /**
     * isEnabled and hasSearch record the key-to-symbol include or exclude choice. Include gives
     * isEnabled true and hasSearch false, exclude gives the reverse, and no saved choice leaves
     * both false.
     */
    private boolean isEnabled = false;
    private boolean hasSearch = false;
    /**
     * Names in keyToSymbolSpinner order; includedExcludedKeys receives the ones restored from
     * keyToSym.
     */
    private ArrayList<String> keyToSymNames = new ArrayList<>();
    ArrayList<String> includedExcludedKeys = new ArrayList<>();
    /**
     * True when the saved search has isRegularStone false. It is set before updateTabStyles is
     * called.
     */
    private boolean fancyOnly = false;
    /**
     * Names in roughOriginSpinner order; selectedRoughOrigins receives the ones restored from the
     * raw roughOrigin array.
     */
    private ArrayList<String> roughOriginOptions = new ArrayList<>();
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    /**
     * Starts true and is cleared when a saved from or to date is restored.
     */
    private boolean allowEmptySelection = true;
    boolean claritySelected = false;
    private String lastCountryFilter = "";
    /**
     * Options of tableBlackSpinner in spinner order; restored matches are appended to
     * pendingLabels.
     */
    private ArrayList<String> blackIncOptions = new ArrayList<>();
    /**
     * Options of symSpinner in spinner order, used for table open inclusion; restored matches are
     * appended to clarityKeys.
     */
    private ArrayList<String> cutKeys = new ArrayList<>();
    /**
     * Options of culetSpinner in spinner order; restored matches are appended to culetConditions.
     */
    private ArrayList<String> culetOptions = new ArrayList<>();
    /**
     * Options of sideTableBlackSpinner in spinner order; restored matches are appended to
     * colorKeys.
     */
    private ArrayList<String> colorFilters = new ArrayList<>();
    /**
     * Options of claritySpinner in spinner order, used for table white inclusion; restored matches
     * are appended to selectedFilters.
     */
    private ArrayList<String> extraNames = new ArrayList<>();
    /**
     * Options of exFacetSpinner in spinner order; restored matches are appended to
     * extraFacetConditions.
     */
    private ArrayList<String> extraFacetOptions = new ArrayList<>();
    ArrayList<String> pendingLabels = new ArrayList<>();
    ArrayList<String> clarityKeys = new ArrayList<>();
    ArrayList<String> culetConditions = new ArrayList<>();
    ArrayList<String> colorKeys = new ArrayList<>();
    ArrayList<String> selectedFilters = new ArrayList<>();
    ArrayList<String> extraFacetConditions = new ArrayList<>();

    /**
     * Loads the saved criteria identified by apiEndpoint and copies every criterion into the form
     * when the asynchronous reply arrives. It returns at once, with no request, when apiEndpoint
     * is null. All widgets, catalogs and option lists must be in place before the reply, since the
     * callback writes to them directly and matches saved names against them.
     */
    private void applyCriteria() {
        if (apiEndpoint == null) {
            return;
        }

        String endpoint;
        // With filterKey pastSearch, the id is formatted into getSearchHistoryByIdUrl; any other
        // key uses searchCriteriaGetByIdUrl. Uri.encode percent-encodes the id first, so an id
        // containing a space is sent with %20 in its place.
        if (filterKey.equals("pastSearch")) {
            endpoint = String.format(ApiUrls.getSearchHistoryByIdUrl, Uri.encode(apiEndpoint));
        } else {
            endpoint = String.format(ApiUrls.searchCriteriaGetByIdUrl, Uri.encode(apiEndpoint));
        }

        // The request carries an empty JSON object; the id travels only in the URL.
        JSONObject payload = new JSONObject();
        // The reply is handled in this callback, and nothing after this call waits for it.
        JsonApi.getJson(q(), endpoint, payload, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The same response is read twice: as a SearchCriteriaModel for the typed
                    // fields, and as a raw JSONObject for keys tested with has, such as the dates
                    // and fancy-colour arrays.
                    JsonParser parser = new JsonParser();
                    SearchCriteriaModel  model = parser.fromJson(response, SearchCriteriaModel.class);
                    JSONObject root = new JSONObject(response);

                    // Only status 200 restores anything. Any other status shows the model's
                    // message as a toast and leaves the form untouched.
                    if (model.status == 200) {
                        // getJSONObject throws if data is missing, and the catch turns that into a
                        // toast before any field is set.
                        JSONObject data = root.getJSONObject("data");

                        if (data.has("fromUDate") && !data.isNull("fromUDate")) {
                            // The stored date carries a time after a space, and only the part
                            // before the first space is kept. A value shaped like yyyy-MM-dd
                            // followed by a time keeps the yyyy-MM-dd part, which is then passed
                            // with the patterns yyyy-MM-dd and dd/MM/yyyy.
                            String[] parts = data.getString("fromUDate").split(" ");
                            if (parts != null) {
                                // A restored date clears allowEmptySelection and marks the filter
                                // active.
                                allowEmptySelection = false;

                                String formatted = UiUtils.reformatDate(parts[0], "yyyy-MM-dd", "dd/MM/yyyy");
                                fromDateInput.setText(formatted);
                                filterActive = true;
                            }
                        }

                        // Handled the same way as the from date, but written to toDateInput.
                        if (data.has("toUDate") && !data.isNull("toUDate")) {
                            String[] parts = data.getString("toUDate").split(" ");
                            if (parts != null) {
                                allowEmptySelection = false;

                                String formatted = UiUtils.reformatDate(parts[0], "yyyy-MM-dd", "dd/MM/yyyy");
                                toDateInput.setText(formatted);
                                filterActive = true;
                            }
                        }

                        // isRegularStone false gives fancyOnly true, and true gives false.
                        // updateTabStyles runs only when the key is present with a non-null value,
                        // so a missing key leaves fancyOnly as it was.
                        if (data.has("isRegularStone") && !data.isNull("isRegularStone")) {
                            if (!data.getBoolean("isRegularStone")) {
                                fancyOnly = true;
                            } else {
                                fancyOnly = false;
                            }
                            updateTabStyles();
                        }

                        // A null isNOBLACK leaves noBlackSelected and the button's look unchanged.
                        // Otherwise both are set together, so the button always matches the flag.
                        Boolean isNOBLACK = model.data.isNOBLACK;
                        if (isNOBLACK != null) {
                            if (!isNOBLACK) {
                                noBlackSelected = false;
                                noBlackButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                                noBlackButton.setBackgroundResource(R.drawable.cps_bg);
                            } else {
                                noBlackSelected = true;
                                noBlackButton.setTextColor(appContext.getResources().getColor(R.color.white));
                                noBlackButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            }
                        }

                        // stoneId and certificateNo are copied whenever their keys exist. They do
                        // not set filterActive, so they never open the advanced section on their
                        // own.
                        if (data.has("stoneId")) {
                            stoneIdField.setText(data.getString("stoneId"));
                        }

                        if (data.has("certificateNo")) {
                            certificateEdit.setText(data.getString("certificateNo"));
                        }

                        // Each non-null numeric bound is shown as its String.valueOf text and
                        // marks the filter active. The target widgets do not follow the field
                        // names, so check the mapping before renaming: for example, fromTable goes
                        // to caratInput and toTable goes to certLayout4.
                        if (model.data.fromDepth != null) {
                            depthMinInput.setText(String.valueOf(model.data.fromDepth));
                            filterActive = true;
                        }

                        if (model.data.toDepth != null) {
                            depthMaxInput.setText(String.valueOf(model.data.toDepth));
                            filterActive = true;
                        }

                        if (model.data.fromTable != null) {
                            caratInput.setText(String.valueOf(model.data.fromTable));
                            filterActive = true;
                        }

                        if (model.data.toTable != null) {
                            certLayout4.setText(String.valueOf(model.data.toTable));
                            filterActive = true;
                        }

                        // Crown angle bounds go to certInput4 and crownAngleToEdit.
                        if (model.data.fromCrownAngle != null) {
                            certInput4.setText(String.valueOf(model.data.fromCrownAngle));
                            filterActive = true;
                        }

                        if (model.data.toCrownAngle != null) {
                            crownAngleToEdit.setText(String.valueOf(model.data.toCrownAngle));
                            filterActive = true;
                        }

                        // Crown height bounds go to crHeightFromInput and crHeightToInput.
                        if (model.data.fromCrownHeight != null) {
                            crHeightFromInput.setText(String.valueOf(model.data.fromCrownHeight));
                            filterActive = true;
                        }

                        if (model.data.toCrownHeight != null) {
                            crHeightToInput.setText(String.valueOf(model.data.toCrownHeight));
                            filterActive = true;
                        }

                        // fromPavilionAngle is shown in depthInput3, and toPavilionAngle in
                        // pavilionAngleToInput.
                        if (model.data.fromPavilionAngle != null) {
                            depthInput3.setText(String.valueOf(model.data.fromPavilionAngle));
                            filterActive = true;
                        }

                        if (model.data.toPavilionAngle != null) {
                            pavilionAngleToInput.setText(String.valueOf(model.data.toPavilionAngle));
                            filterActive = true;
                        }

                        // Pavilion height bounds go to designInput for the from value and
                        // depthInput for the to value.
                        if (model.data.fromPavilionHeight != null) {
                            designInput.setText(String.valueOf(model.data.fromPavilionHeight));
                            filterActive = true;
                        }

                        if (model.data.toPavilionHeight != null) {
                            depthInput.setText(String.valueOf(model.data.toPavilionHeight));
                            filterActive = true;
                        }

                        // fromLength fills the fromLength field, while toLength goes to
                        // crownInput.
                        if (model.data.fromLength != null) {
                            fromLength.setText(String.valueOf(model.data.fromLength));
                            filterActive = true;
                        }

                        if (model.data.toLength != null) {
                            crownInput.setText(String.valueOf(model.data.toLength));
                            filterActive = true;
                        }

                        // Width bounds go to widthFromEdit and widthToEdit.
                        if (model.data.fromWidth != null) {
                            widthFromEdit.setText(String.valueOf(model.data.fromWidth));
                            filterActive = true;
                        }

                        if (model.data.toWidth != null) {
                            widthToEdit.setText(String.valueOf(model.data.toWidth));
                            filterActive = true;
                        }

                        // Height bounds go to fromHeight and heightMaxInput.
                        if (model.data.fromHeight != null) {
                            fromHeight.setText(String.valueOf(model.data.fromHeight));
                            filterActive = true;
                        }

                        if (model.data.toHeight != null) {
                            heightMaxInput.setText(String.valueOf(model.data.toHeight));
                            filterActive = true;
                        }

                        // Ratio bounds are shown in discountInput1 and discountInput2.
                        if (model.data.fromRatio != null) {
                            discountInput1.setText(String.valueOf(model.data.fromRatio));
                            filterActive = true;
                        }

                        if (model.data.toRatio != null) {
                            discountInput2.setText(String.valueOf(model.data.toRatio));
                            filterActive = true;
                        }

                        // fromGirdle goes to fromGirdle, and toGirdle goes to girdleInput4.
                        if (model.data.fromGirdle != null) {
                            fromGirdle.setText(String.valueOf(model.data.fromGirdle));
                            filterActive = true;
                        }

                        if (model.data.toGirdle != null) {
                            girdleInput4.setText(String.valueOf(model.data.toGirdle));
                            filterActive = true;
                        }

                        // fromTotal and toTotal are shown in culetInput3 and colorInput.
                        if (model.data.fromTotal != null) {
                            culetInput3.setText(String.valueOf(model.data.fromTotal));
                            filterActive = true;
                        }

                        if (model.data.toTotal != null) {
                            colorInput.setText(String.valueOf(model.data.toTotal));
                            filterActive = true;
                        }

                        // Discount bounds go to discFromEdit and discToEdit.
                        if (model.data.fromDisc != null) {
                            discFromEdit.setText(String.valueOf(model.data.fromDisc));
                            filterActive = true;
                        }

                        if (model.data.toDisc != null) {
                            discToEdit.setText(String.valueOf(model.data.toDisc));
                            filterActive = true;
                        }

                        // Per-carat bounds go to caratFromInput and caratToInput, which are
                        // separate from caratFromEdit and caratToEdit used for weight ranges.
                        if (model.data.fromPerCarat != null) {
                            caratFromInput.setText(String.valueOf(model.data.fromPerCarat));
                            filterActive = true;
                        }

                        if (model.data.toPerCarat != null) {
                            caratToInput.setText(String.valueOf(model.data.toPerCarat));
                            filterActive = true;
                        }

                        // isFancyColor picks which colour panel is shown. False shows colorLayout
                        // and bottomPanel and hides fancyColorLayout; true does the reverse. Both
                        // buttons get the same background, and only the text colour marks the
                        // active one. Null leaves all of them as they were.
                        Boolean isFancyColor = model.data.isFancyColor;
                        if (isFancyColor != null) {
                            if (!isFancyColor) {
                                colorLayout.setVisibility(View.VISIBLE);
                                fancyColorLayout.setVisibility(View.GONE);
                                colorButton.setTextColor(appContext.getResources().getColor(R.color.selection_color));
                                fancyColorButton.setBackgroundResource(R.drawable.round_white_bg);
                                colorButton.setBackgroundResource(R.drawable.round_white_bg);
                                fancyColorButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                                bottomPanel.setVisibility(View.VISIBLE);
                            } else {
                                colorLayout.setVisibility(View.GONE);
                                fancyColorLayout.setVisibility(View.VISIBLE);
                                fancyColorButton.setBackgroundResource(R.drawable.round_white_bg);
                                colorButton.setBackgroundResource(R.drawable.round_white_bg);
                                fancyColorButton.setTextColor(appContext.getResources().getColor(R.color.selection_color));
                                colorButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                                bottomPanel.setVisibility(View.GONE);
                            }
                        }

                        // SHAPE
                        if (model.data.shape != null) {
                            // Saved shape entries are turned into strings and compared with equals
                            // to each catalog entry's name, and every match passes its catalog
                            // index to toggleShape. The same pattern repeats for cut, polish, sym,
                            // milky and shade, each with its own catalog and handler. This makes a
                            // pass over the catalog for every saved name.
                            List<String> shapeList = new ArrayList<>();
                            for (int i = 0; i < model.data.shape.size(); i++) {
                                shapeList.add(model.data.shape.get(i).toString());
                            }
                            if (shapeList.size() > 0) {
                                for (int i = 0; i < shapeList.size(); i++) {
                                    for (int j = 0; j < shapes.size(); j++) {
                                        if (shapeList.get(i).equals(shapes.get(j).getName())) {
                                            toggleShape(j);
                                        }
                                    }
                                }
                            }
                        }

                        // CLARITY
                        if (model.data.clarity != null) {
                            // Clarity flips membership instead of setting it: a matched clarity
                            // already in selectedClarities is removed, otherwise it is added. A
                            // name listed twice therefore ends unselected, and a clarity picked
                            // before the reply arrives is deselected. refreshClarityAdapter runs
                            // once per match.
                            List<String> clarityList = new ArrayList<>();
                            for (int i = 0; i < model.data.clarity.size(); i++) {
                                clarityList.add(model.data.clarity.get(i).toString());
                            }
                            if (clarityList.size() > 0) {
                                for (int i = 0; i < clarityList.size(); i++) {
                                    for (int j = 0; j < clarities.size(); j++) {
                                        if (clarityList.get(i).equals(clarities.get(j).getName())) {
                                            if (selectedClarities.contains(clarities.get(j))) {
                                                selectedClarities.remove(clarities.get(j));
                                            } else {
                                                selectedClarities.add(clarities.get(j));
                                            }
                                            refreshClarityAdapter();
                                        }
                                    }
                                }
                            }
                        }

                        // COLOR
                        if (model.data.color != null) {
                            // Colours are matched on getcName and flip membership in
                            // selectedColors the same way, with refreshColorAdapter after each
                            // match.
                            List<String> colorListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.color.size(); i++) {
                                colorListNames.add(model.data.color.get(i).toString());
                            }
                            if (colorListNames.size() > 0) {
                                for (int i = 0; i < colorListNames.size(); i++) {
                                    for (int j = 0; j < colorList.size(); j++) {
                                        if (colorListNames.get(i).equals(colorList.get(j).getcName())) {
                                            if (selectedColors.contains(colorList.get(j))) {
                                                selectedColors.remove(colorList.get(j));
                                            } else {
                                                selectedColors.add(colorList.get(j));
                                            }
                                            refreshColorAdapter();
                                        }
                                    }
                                }
                            }
                        }

                        // CUT
                        if (model.data.listOfCut != null) {
                            // Cut names are compared with getItemName, and each match is passed to
                            // toggleCut by its catalog index.
                            List<String> cutListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfCut.size(); i++) {
                                cutListNames.add(model.data.listOfCut.get(i).toString());
                            }
                            if (cutListNames.size() > 0) {
                                for (int i = 0; i < cutListNames.size(); i++) {
                                    for (int j = 0; j < cutItems.size(); j++) {
                                        if (cutListNames.get(i).equals(cutItems.get(j).getItemName())) {
                                            toggleCut(j);
                                        }
                                    }
                                }
                            }
                        }

                        // POLISH
                        if (model.data.listOfPolish != null) {
                            // Polish names are compared with getItemName, and each match is passed
                            // to togglePolish by index.
                            List<String> polishListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfPolish.size(); i++) {
                                polishListNames.add(model.data.listOfPolish.get(i).toString());
                            }
                            if (polishListNames.size() > 0) {
                                for (int i = 0; i < polishListNames.size(); i++) {
                                    for (int j = 0; j < polishItems.size(); j++) {
                                        if (polishListNames.get(i).equals(polishItems.get(j).getItemName())) {
                                            togglePolish(j);
                                        }
                                    }
                                }
                            }
                        }

                        // SYM
                        if (model.data.listOfSym != null) {
                            // Symmetry names are compared with getItemName, and each match is
                            // passed to toggleSym by index.
                            List<String> symListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfSym.size(); i++) {
                                symListNames.add(model.data.listOfSym.get(i).toString());
                            }
                            if (symListNames.size() > 0) {
                                for (int i = 0; i < symListNames.size(); i++) {
                                    for (int j = 0; j < symItems.size(); j++) {
                                        if (symListNames.get(i).equals(symItems.get(j).getItemName())) {
                                            toggleSym(j);
                                        }
                                    }
                                }
                            }
                        }

                        // FLUORESCENCE
                        if (model.data.listOfFlou != null) {
                            // Fluorescence flips membership in selectedFlous in the same way as
                            // clarity, then refreshFlouAdapter runs for each match.
                            List<String> flouListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfFlou.size(); i++) {
                                flouListNames.add(model.data.listOfFlou.get(i).toString());
                            }
                            if (flouListNames.size() > 0) {
                                for (int i = 0; i < flouListNames.size(); i++) {
                                    for (int j = 0; j < flouItems.size(); j++) {
                                        if (flouListNames.get(i).equals(flouItems.get(j).getItemName())) {
                                            if (selectedFlous.contains(flouItems.get(j))) {
                                                selectedFlous.remove(flouItems.get(j));
                                            } else {
                                                selectedFlous.add(flouItems.get(j));
                                            }
                                            refreshFlouAdapter();
                                        }
                                    }
                                }
                            }
                        }

                        // MILKY
                        if (model.data.milky != null) {
                            // Milky names are matched on getName and passed to toggleMilky. Any
                            // entries that end up in selectedMilkies mark the filter active
                            // further down.
                            List<String> milkyListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.milky.size(); i++) {
                                milkyListNames.add(model.data.milky.get(i).toString());
                            }
                            if (milkyListNames.size() > 0) {
                                for (int i = 0; i < milkyListNames.size(); i++) {
                                    for (int j = 0; j < milkyList.size(); j++) {
                                        if (milkyListNames.get(i).equals(milkyList.get(j).getName())) {
                                            toggleMilky(j);
                                        }
                                    }
                                }
                            }
                        }

                        // BROWN/SHADE
                        if (model.data.shade != null) {
                            // Shade entries are matched against the brown catalog's getBrnName and
                            // passed to toggleBrown. The resulting selectedBrowns also feed
                            // filterActive below.
                            List<String> brownListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.shade.size(); i++) {
                                brownListNames.add(model.data.shade.get(i).toString());
                            }
                            if (brownListNames.size() > 0) {
                                for (int i = 0; i < brownListNames.size(); i++) {
                                    for (int j = 0; j < brownList.size(); j++) {
                                        if (brownListNames.get(i).equals(brownList.get(j).getBrnName())) {
                                            toggleBrown(j);
                                        }
                                    }
                                }
                            }
                        }

                        // LAB
                        if (model.data.lab != null) {
                            // Labs flip membership in selectedLabs in the same way as clarity,
                            // with refreshLabAdapter after each match.
                            List<String> labListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.lab.size(); i++) {
                                labListNames.add(model.data.lab.get(i).toString());
                            }
                            if (labListNames.size() > 0) {
                                for (int i = 0; i < labListNames.size(); i++) {
                                    for (int j = 0; j < labList.size(); j++) {
                                        if (labListNames.get(i).equals(labList.get(j).getName())) {
                                            if (selectedLabs.contains(labList.get(j))) {
                                                selectedLabs.remove(labList.get(j));
                                            } else {
                                                selectedLabs.add(labList.get(j));
                                            }
                                            refreshLabAdapter();
                                        }
                                    }
                                }
                            }
                        }

                        // COUNTRY
                        if (model.data.country != null) {
                            // Countries flip membership in selectedCountries in the same way, with
                            // refreshCountryAdapter after each match.
                            List<String> countryListNames = new ArrayList<>();
                            for (int i = 0; i < model.data.country.size(); i++) {
                                countryListNames.add(model.data.country.get(i).toString());
                            }
                            if (countryListNames.size() > 0) {
                                for (int i = 0; i < countryListNames.size(); i++) {
                                    for (int j = 0; j < countryList.size(); j++) {
                                        if (countryListNames.get(i).equals(countryList.get(j).getName())) {
                                            if (selectedCountries.contains(countryList.get(j))) {
                                                selectedCountries.remove(countryList.get(j));
                                            } else {
                                                selectedCountries.add(countryList.get(j));
                                            }
                                            refreshCountryAdapter();
                                        }
                                    }
                                }
                            }
                        }

                        // FANCY COLOR INTENSITY
                        if (data.has("fancyColorIntensity")) {
                            // Read from the raw JSON. If the key holds anything other than an
                            // array, getJSONArray throws and the catch skips every section after
                            // this one. Each match ticks the spinner item at its index in
                            // colorNames and records the name, so the spinner must list its items
                            // in colorNames order.
                            JSONArray intensityArray = data.getJSONArray("fancyColorIntensity");
                            List<String> intensityList = new ArrayList<>();
                            for (int i = 0; i < intensityArray.length(); i++) {
                                intensityList.add(intensityArray.get(i).toString());
                            }
                            if (intensityList.size() > 0) {
                                for (int i = 0; i < intensityList.size(); i++) {
                                    for (int j = 0; j < colorNames.size(); j++) {
                                        if (intensityList.get(i).equals(colorNames.get(j))) {
                                            intensitySpinner.setItemSelected(j, true);
                                            fancyColorIntensities.add(intensityList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // FANCY COLOR OVERTONE
                        if (data.has("fancyColorOvertone")) {
                            // Overtones are matched against cutNames, and the same index ticks
                            // overtoneSpinner. Matches are appended to fancyColorOvertones.
                            JSONArray overtoneArray = data.getJSONArray("fancyColorOvertone");
                            List<String> overtoneList = new ArrayList<>();
                            for (int i = 0; i < overtoneArray.length(); i++) {
                                overtoneList.add(overtoneArray.get(i).toString());
                            }
                            if (overtoneList.size() > 0) {
                                for (int i = 0; i < overtoneList.size(); i++) {
                                    for (int j = 0; j < cutNames.size(); j++) {
                                        if (overtoneList.get(i).equals(cutNames.get(j))) {
                                            overtoneSpinner.setItemSelected(j, true);
                                            fancyColorOvertones.add(overtoneList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // FANCY COLOR
                        if (data.has("fancyColor")) {
                            // Fancy colours are matched against colorChoices, and the same index
                            // ticks fancyColorSpinner. Matches are appended to fancyColors.
                            JSONArray fancyArray = data.getJSONArray("fancyColor");
                            List<String> fancyList = new ArrayList<>();
                            for (int i = 0; i < fancyArray.length(); i++) {
                                fancyList.add(fancyArray.get(i).toString());
                            }
                            if (fancyList.size() > 0) {
                                for (int i = 0; i < fancyList.size(); i++) {
                                    for (int j = 0; j < colorChoices.size(); j++) {
                                        if (fancyList.get(i).equals(colorChoices.get(j))) {
                                            fancyColorSpinner.setItemSelected(j, true);
                                            fancyColors.add(fancyList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // KEY TO SYM
                        if (model.data.keyToSym != null) {
                            // Key-to-symbol names tick keyToSymbolSpinner by their index in
                            // keyToSymNames and are appended to includedExcludedKeys.
                            List<String> keyToSymList = new ArrayList<>();
                            for (int i = 0; i < model.data.keyToSym.size(); i++) {
                                keyToSymList.add(model.data.keyToSym.get(i).toString());
                            }
                            if (keyToSymList.size() > 0) {
                                for (int i = 0; i < keyToSymList.size(); i++) {
                                    for (int j = 0; j < keyToSymNames.size(); j++) {
                                        if (keyToSymList.get(i).equals(keyToSymNames.get(j))) {
                                            keyToSymbolSpinner.setItemSelected(j, true);
                                            includedExcludedKeys.add(keyToSymList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // SIDE TABLE BLACK INCLUSION
                        if (model.data.listOfSideTableBlackInclusion != null) {
                            // Side table black inclusion entries tick sideTableBlackSpinner by
                            // their index in colorFilters and are recorded in colorKeys.
                            List<String> sideBlackList = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfSideTableBlackInclusion.size(); i++) {
                                sideBlackList.add(model.data.listOfSideTableBlackInclusion.get(i).toString());
                            }
                            if (sideBlackList.size() > 0) {
                                for (int i = 0; i < sideBlackList.size(); i++) {
                                    for (int j = 0; j < colorFilters.size(); j++) {
                                        if (sideBlackList.get(i).equals(colorFilters.get(j))) {
                                            sideTableBlackSpinner.setItemSelected(j, true);
                                            colorKeys.add(sideBlackList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // TABLE BLACK INCLUSION
                        if (model.data.listOfTableBlackInclusion != null) {
                            // Table black inclusion entries tick tableBlackSpinner by their index
                            // in blackIncOptions and are recorded in pendingLabels.
                            List<String> blackIncList = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfTableBlackInclusion.size(); i++) {
                                blackIncList.add(model.data.listOfTableBlackInclusion.get(i).toString());
                            }
                            if (blackIncList.size() > 0) {
                                for (int i = 0; i < blackIncList.size(); i++) {
                                    for (int j = 0; j < blackIncOptions.size(); j++) {
                                        if (blackIncList.get(i).equals(blackIncOptions.get(j))) {
                                            tableBlackSpinner.setItemSelected(j, true);
                                            pendingLabels.add(blackIncList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // TABLE WHITE INCLUSION
                        if (model.data.listOfTableWhiteInclusion != null) {
                            // Table white inclusion entries tick claritySpinner by their index in
                            // extraNames and are recorded in selectedFilters.
                            List<String> whiteIncList = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfTableWhiteInclusion.size(); i++) {
                                whiteIncList.add(model.data.listOfTableWhiteInclusion.get(i).toString());
                            }
                            if (whiteIncList.size() > 0) {
                                for (int i = 0; i < whiteIncList.size(); i++) {
                                    for (int j = 0; j < extraNames.size(); j++) {
                                        if (whiteIncList.get(i).equals(extraNames.get(j))) {
                                            claritySpinner.setItemSelected(j, true);
                                            selectedFilters.add(whiteIncList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // CULET CONDITIONS
                        if (model.data.listOfCuletCondition != null) {
                            // Culet conditions tick culetSpinner by their index in culetOptions
                            // and are recorded in culetConditions.
                            List<String> culetShapeList = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfCuletCondition.size(); i++) {
                                culetShapeList.add(model.data.listOfCuletCondition.get(i).toString());
                            }
                            if (culetShapeList.size() > 0) {
                                for (int i = 0; i < culetShapeList.size(); i++) {
                                    for (int j = 0; j < culetOptions.size(); j++) {
                                        if (culetShapeList.get(i).equals(culetOptions.get(j))) {
                                            culetSpinner.setItemSelected(j, true);
                                            culetConditions.add(culetShapeList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // EXTRA FACET CONDITIONS
                        if (model.data.listOfExtraFacetCondition != null) {
                            // Extra facet conditions tick exFacetSpinner by their index in
                            // extraFacetOptions and are recorded in extraFacetConditions.
                            List<String> extraFcList = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfExtraFacetCondition.size(); i++) {
                                extraFcList.add(model.data.listOfExtraFacetCondition.get(i).toString());
                            }
                            if (extraFcList.size() > 0) {
                                for (int i = 0; i < extraFcList.size(); i++) {
                                    for (int j = 0; j < extraFacetOptions.size(); j++) {
                                        if (extraFcList.get(i).equals(extraFacetOptions.get(j))) {
                                            exFacetSpinner.setItemSelected(j, true);
                                            extraFacetConditions.add(extraFcList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // TABLE OPEN INCLUSION
                        if (model.data.listOfTableOpenInclusion != null) {
                            // Table open inclusion entries tick symSpinner by their index in
                            // cutKeys and are recorded in clarityKeys.
                            List<String> tableOpenList = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfTableOpenInclusion.size(); i++) {
                                tableOpenList.add(model.data.listOfTableOpenInclusion.get(i).toString());
                            }
                            if (tableOpenList.size() > 0) {
                                for (int i = 0; i < tableOpenList.size(); i++) {
                                    for (int j = 0; j < cutKeys.size(); j++) {
                                        if (tableOpenList.get(i).equals(cutKeys.get(j))) {
                                            symSpinner.setItemSelected(j, true);
                                            clarityKeys.add(tableOpenList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // ROUGH ORIGIN
                        if (data.has("roughOrigin")) {
                            // Read from the raw JSON like the fancy-colour arrays. Matches tick
                            // roughOriginSpinner by their index in roughOriginOptions and are
                            // recorded in selectedRoughOrigins.
                            JSONArray roughOriginArray = data.getJSONArray("roughOrigin");
                            List<String> roughOriginList = new ArrayList<>();
                            for (int i = 0; i < roughOriginArray.length(); i++) {
                                roughOriginList.add(roughOriginArray.get(i).toString());
                            }
                            if (roughOriginList.size() > 0) {
                                for (int i = 0; i < roughOriginList.size(); i++) {
                                    for (int j = 0; j < roughOriginOptions.size(); j++) {
                                        if (roughOriginList.get(i).equals(roughOriginOptions.get(j))) {
                                            roughOriginSpinner.setItemSelected(j, true);
                                            selectedRoughOrigins.add(roughOriginList.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // KEY TO SYM INCLUDE/EXCLUDE
                        Boolean isKeyToSymInclude = model.data.isKeyToSymInclude;
                        // A three-state flag. True highlights the thumbs-up icon, false highlights
                        // the thumbs-down icon, and null greys both out. isEnabled and hasSearch
                        // are set to match in each case.
                        if (isKeyToSymInclude != null) {
                            if (isKeyToSymInclude) {
                                hasSearch = false;
                                isEnabled = true;
                                backIcon2.setImageResource(R.drawable.ic_thumbs_down);
                                backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                                checkIcon.setImageResource(R.drawable.ic_thumbs_up_white);
                                checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.selection_color));
                            } else {
                                hasSearch = true;
                                isEnabled = false;
                                backIcon2.setImageResource(R.drawable.ic_thumbs_down_white);
                                backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.selection_color));
                                checkIcon.setImageResource(R.drawable.ic_thumbs_up);
                                checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                            }
                        } else {
                            hasSearch = false;
                            isEnabled = false;
                            backIcon2.setImageResource(R.drawable.ic_thumbs_down);
                            backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                            checkIcon.setImageResource(R.drawable.ic_thumbs_up);
                            checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                        }

                        // FROM-TO WEIGHTS
                        weightRanges = new ArrayList<>();
                        // weightRanges has just been replaced with an empty list, so after the
                        // loop it holds only what addWeightRange adds for the saved ranges. Each
                        // range is written into the carat fields first, then addWeightRange runs,
                        // once per range and in saved order.
                        if (model.data.listOfFromToWeights != null) {
                            for (int i = 0; i < model.data.listOfFromToWeights.size(); i++) {
                                String fromWeight = model.data.listOfFromToWeights.get(i).fromWeight;
                                String toWeight = model.data.listOfFromToWeights.get(i).toWeight;

                                // A 5-to-100 range, such as fromWeight 5.00 with toWeight 100.00,
                                // is shown as 5.00+ in the from field and leaves the to field
                                // holding whatever it had. A null fromWeight or toWeight throws
                                // here, and the catch ends the restore.
                                if (fromWeight.startsWith("5") && toWeight.startsWith("100")) {
                                    caratFromEdit.setText("5.00+");
                                } else {
                                    caratFromEdit.setText(fromWeight);
                                    caratToEdit.setText(toWeight);
                                }
                                addWeightRange();
                            }
                        }

                        // Milky and brown picks count as active advanced filters only after their
                        // toggles above have run.
                        if (selectedMilkies.size() > 0) {
                            filterActive = true;
                        }

                        if (selectedBrowns.size() > 0) {
                            filterActive = true;
                        }

                        // Opening the advanced section is one-way here: when no advanced value was
                        // restored, its visibility and arrow are left as they were.
                        if (filterActive) {
                            expandedState = true;
                            expandIcon.setImageResource(R.drawable.ic_up);
                            advancedLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-200 status shows the server's message and restores nothing.
                        DialogHelper.showToast(q(), model.message);
                    }
                } catch (Exception e) {
                    // Any exception in parsing or in any section stops the remaining sections.
                    // Fields already set stay set, and the exception's message is shown as a
                    // toast.
                    DialogHelper.showToast(q(), e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

}
