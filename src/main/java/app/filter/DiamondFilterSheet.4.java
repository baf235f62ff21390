/*
 * Rebuilds the on-screen state of a bottom-sheet diamond search filter from a saved JSON filter
 * string, so that an earlier search reappears. The single method reads each known key in a fixed
 * order. For each key it does one of three things: writes text into an input field; toggles
 * entries in a selected-entity list and calls that list's refresh method; or calls f on a
 * multi-select spinner with an option index and appends the name to a string list. The entity
 * lists, option string lists and views are fields that must already be filled and bound, because
 * matching compares JSON strings against those lists. Mode flags (no-black, fancy color,
 * key-to-symbol include or exclude) live in boolean fields and are mirrored in view colors, and
 * any loaded range value opens the advanced section at the end.
 */
package app.filter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util.UiUtils;
import com.google.android.material.bottomsheet.b_2;
import com.google.android.material.textfield.TextInputEditText;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.adapter.PolishAdapter;
import adapter.FlouAdapter;

/**
 * Holds the sheet's views, the lists of selectable entities and option strings, and the current
 * selections; it extends b_2 and implements View.OnClickListener. applyJsonFilters works by list
 * index, so each option list must keep the same order as the spinner or adapter built from it.
 */
public class DiamondFilterSheet extends b_2 implements View.OnClickListener {
    EditText caratSearchInput;
    EditText certificateInput;
    EditText fromWeightEdit;
    EditText toWeightEdit;
    TextInputEditText etMinDate;
    TextInputEditText etMaxDate;
    RecyclerView colorRecycler;

    Button colorButton;
    Button fancyTabButton;

    RelativeLayout colorLayout;
    LinearLayout fancyLayout;
    RelativeLayout colorPanel;

    TextView noBlackText;

    MultiSelectSpinner colorSpinner;
    MultiSelectSpinner keyToSymbolSpinner;
    TextInputEditText fromDepthEdit;
    TextInputEditText toDepthEdit;
    TextInputEditText fromTableEdit;
    TextInputEditText toTableEdit;
    TextInputEditText fromCrownAngleEdit;
    TextInputEditText toCrownAngleEdit;
    TextInputEditText fromCrownHeightEdit;
    TextInputEditText toCrownHeightEdit;
    TextInputEditText fromPavilionAngleEdit;
    TextInputEditText toPavilionAngleEdit;
    TextInputEditText fromPavilionHeightEdit;
    TextInputEditText toPavilionHeightEdit;
    TextInputEditText fromLengthEdit;
    TextInputEditText toLengthEdit;
    TextInputEditText fromWidthEdit;
    TextInputEditText toWidthEdit;
    TextInputEditText fromHeightEdit;
    TextInputEditText heightTo;
    TextInputEditText fromRatioEdit;
    TextInputEditText toRatioEdit;
    TextInputEditText fromGirdleEdit;
    TextInputEditText toGirdleEdit;
    TextInputEditText fromDiscEdit;
    TextInputEditText toDiscEdit;
    TextInputEditText fromPerCaratEdit;
    TextInputEditText toPerCaratEdit;
    TextInputEditText fromTotalEdit;
    TextInputEditText toTotalEdit;
    ImageView expandIcon;
    ImageView thumbDownIcon;
    ImageView thumbUpIcon;
    LinearLayout advancedLayout;
    TextView allShadeText;
    MultiSelectSpinner  overtoneSpinner;
    MultiSelectSpinner  roughOriginSpinner;
    MultiSelectSpinner fancyColorIntensitySpinner;

    PolishAdapter milkyAdapter2;
    FlouAdapter countryAdapter;
    Context context;
    /**
     * Weight ranges collected through addWeightRange. applyJsonFilters replaces this with a fresh
     * empty list before loading weights, so ranges from an earlier load do not pile up.
     */
    ArrayList<String> weightRanges=new ArrayList<>();

    ArrayList<Shape> shapes =new ArrayList<>();
    ArrayList<Clarity> clarities =new ArrayList<>();
    /**
     * The clarities currently chosen, as the same instances held in clarities. Toggling relies on
     * contains and remove, which use the entity's equals.
     */
    ArrayList<Clarity> selectedClarities =new ArrayList<>();
    ArrayList<Color> colors =new ArrayList<>();
    ArrayList<Color> selectedColors =new ArrayList<>();
    boolean clarityTouched2=false;

    ArrayList<String> keyToSymOptions=new ArrayList<>();
    /**
     * Not created at declaration. It must be assigned before a filter containing fancyColor is
     * applied, because the matching loop reads its size.
     */
    ArrayList<String> colorOptions;
    ArrayList<String> colorLabels =new ArrayList<>();
    ArrayList<String> clarityLabels =new ArrayList<>();
    ArrayList<String> cutLabels =new ArrayList<>();
    ArrayList<String> keyToSymList =new ArrayList<>();
    boolean isFancyColor=false;
    /**
     * applyJsonFilters always sets isKeyToSymInclude and isKeyToSymExclude as a pair: at most one
     * is true, and both false means no mode is chosen.
     */
    boolean isKeyToSymInclude=false;
    boolean isKeyToSymExclude=false;
    ArrayList<Cut> cuts =new ArrayList<>();
    ArrayList<Polish> polishes=new ArrayList<>();
    ArrayList<Sym> symItems =new ArrayList<>();
    ArrayList<Sym> selectedSyms =new ArrayList<>();
    /**
     * Mirrors the no-black toggle; whenever the value is loaded, the text view's colors and
     * background are set to match it.
     */
    boolean isNoBlack=false;

    ArrayList<Milky> milkies=new ArrayList<>();
    ArrayList<Brown> brownItems =new ArrayList<>();
    ArrayList<Flou> fluorescences =new ArrayList<>();
    ArrayList<Flou> selectedFluorescences=new ArrayList<>();
    ArrayList<Lab> labOptions =new ArrayList<>();
    ArrayList<Lab> selectedLabs =new ArrayList<>();
    ArrayList<Country> countries =new ArrayList<>();
    ArrayList<Country> selectedCountries=new ArrayList<>();
    boolean colorAllActive=false;
    boolean countryAllToggle=false;
    /**
     * Set true when a date or any numeric range value is loaded. applyJsonFilters only ever sets
     * it to true, so once true it keeps opening the advanced section on later loads.
     */
    boolean filterChanged=false;
    /**
     * Tracks whether the advanced section is shown. It is set true together with showing
     * advancedLayout and the up arrow.
     */
    boolean expandToggle=false;
    /**
     * Starts true and becomes false as soon as either date bound is loaded from JSON.
     */
    boolean dateCleared =true;

    /**
     * Like colorOptions, both lists are assigned elsewhere and must be non-null before their keys
     * are applied. Position m in each list is the index passed to the matching spinner.
     */
    ArrayList<String> fancyOvertoneOptions;
    ArrayList<String> fancyColorIntensityOptions;

    private MultiSelectSpinner  sideBlackSpinner;
    private MultiSelectSpinner  tableBlackSpinner;
    private MultiSelectSpinner  brownSpinner;
    private MultiSelectSpinner  openIncSpinner;
    private MultiSelectSpinner  culetSpinner;
    private MultiSelectSpinner  exFacetSpinner;
    ArrayList<String> roughOrigins =new ArrayList<>();
    ArrayList<String> selectedRoughOrigins =new ArrayList<>();

    ImageView closeIcon;
    private ArrayList<String> blackInclusions =new ArrayList<>();
    private ArrayList<String> openInclOptions =new ArrayList<>();
    private ArrayList<String> culetConditionOptions =new ArrayList<>();
    private ArrayList<String> selectedCutNames =new ArrayList<>();
    private ArrayList<String> selectedPolishNames =new ArrayList<>();
    private ArrayList<String> exFacetOptions =new ArrayList<>();
    ArrayList<String> selectedMilkyNames=new ArrayList<>();
    ArrayList<String> selectedBrownNames=new ArrayList<>();
    ArrayList<String> culetConditions =new ArrayList<>();
    ArrayList<String> selectedLabNames =new ArrayList<>();
    ArrayList<String> selectedCountryNames =new ArrayList<>();
    ArrayList<String> extraFacetConditions =new ArrayList<>();


    /**
     * Applies a filter JSON object to the sheet's fields and views, one key at a time. Absent keys
     * leave their controls untouched, except the key-to-symbol mode and the weight list, which are
     * reset. Because entity selections are toggled rather than set, applying the same JSON twice
     * to one sheet turns those entries back off, so it expects a freshly reset sheet.
     */
    private void applyJsonFilters(String filterJson) {
        try {
            // Malformed text throws JSONException here, so nothing is applied. A wrong-typed value
            // later, such as a string where an array is expected, stops at that key: earlier keys
            // stay applied and later ones are skipped.
            JSONObject json = new JSONObject(filterJson);
            // Short ids go to the stone id field, longer ones are treated as certificate numbers.
            if (json.has("stoneId") && !json.isNull("stoneId")) {
                // Six characters or fewer counts as a stone id: "12345" lands in caratSearchInput,
                // while a seven-character value is left for the check below.
                if (json.getString("stoneId").length() <= 6) {
                    caratSearchInput.setText(json.getString("stoneId"));
                }
            }

            // certificateNo is applied whether or not stoneId is present; a long stoneId can still
            // overwrite it just below.
            if (json.has("certificateNo")) {
                certificateInput.setText(json.getString("certificateNo"));
            }

            // This check runs after certificateNo is applied, so a stoneId of 7 or more characters
            // replaces what certificateNo wrote. For example, certificateNo "111" with stoneId
            // "1234567" leaves "1234567" in the certificate field.
            if (json.has("stoneId") && !json.isNull("stoneId")) {
                if (json.getString("stoneId").length() >= 7) {
                    certificateInput.setText(json.getString("stoneId"));
                }
            }

            if (json.has("fromUDate") && !json.isNull("fromUDate")) {
                // Only the text before the first space is kept, which drops any time part. A
                // yyyy-MM-dd value is then turned into dd/MM/yyyy for display by
                // UiUtils.reformatDate.
                String[] separated = json.getString("fromUDate").split(" ");
                if (separated != null) {
                    // Loading either bound clears dateCleared, so the date range no longer counts
                    // as empty.
                    dateCleared = false;
                    String originalDate = separated[0];
                    String newDate = UiUtils.reformatDate(originalDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    etMinDate.setText(newDate);
                    filterChanged = true;
                }
            }

            // Same handling as the lower bound: the date part of toUDate goes to etMaxDate in
            // dd/MM/yyyy form and marks the filter as changed.
            if (json.has("toUDate") && !json.isNull("toUDate")) {
                String[] separated = json.getString("toUDate").split(" ");
                if (separated != null) {
                    dateCleared = false;
                    String originalDate = separated[0];
                    String newDate = UiUtils.reformatDate(originalDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    etMaxDate.setText(newDate);
                    filterChanged = true;
                }
            }

            // A JSON null is skipped, so the current toggle stays. false draws the plain style and
            // true the selected style, keeping isNoBlack and the text view in step.
            if (json.has("isNOBLACK") && !json.isNull("isNOBLACK")) {
                isNoBlack = json.getBoolean("isNOBLACK");
                if (!isNoBlack) {
                    isNoBlack = false;
                    noBlackText.setTextColor(context.getResources().getColor(R.color.text_black));
                    noBlackText.setBackgroundResource(R.drawable.cps_bg);
                } else {
                    isNoBlack = true;
                    noBlackText.setTextColor(context.getResources().getColor(R.color.white));
                    noBlackText.setBackgroundResource(R.drawable.cps_selection_bg);
                }
            }

            // Chooses between the two color tabs. false shows the normal color layout and its
            // panel; true shows the fancy layout and hides the panel. Both buttons keep the same
            // background and only their text colors swap to mark the active tab. Unlike the keys
            // above, a null value here is not skipped and reaches getBoolean.
            if (json.has("isFancyColor")) {
                isFancyColor = json.getBoolean("isFancyColor");
                if (!isFancyColor) {
                    colorLayout.setVisibility(View.VISIBLE);
                    fancyLayout.setVisibility(View.GONE);
                    colorButton.setTextColor(context.getResources().getColor(R.color.selection_color));
                    fancyTabButton.setBackgroundResource(R.drawable.round_white_bg);
                    colorButton.setBackgroundResource(R.drawable.round_white_bg);
                    fancyTabButton.setTextColor(context.getResources().getColor(R.color.text_black));
                    colorPanel.setVisibility(View.VISIBLE);
                } else {
                    colorLayout.setVisibility(View.GONE);
                    fancyLayout.setVisibility(View.VISIBLE);
                    fancyTabButton.setBackgroundResource(R.drawable.round_white_bg);
                    colorButton.setBackgroundResource(R.drawable.round_white_bg);
                    fancyTabButton.setTextColor(context.getResources().getColor(R.color.selection_color));
                    colorButton.setTextColor(context.getResources().getColor(R.color.text_black));
                    colorPanel.setVisibility(View.GONE);
                }
            }

            // Every array value is turned into text with toString, so numbers and strings are
            // compared alike against the entity names.
            if (json.has("shape")) {
                JSONArray jsonArray = json.getJSONArray("shape");
                List<String> shapeList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    shapeList.add(jsonArray.get(i).toString());
                }
                if (shapeList.size() > 0) {
                    // Each JSON name is checked against every shape, and a match calls toggleShape
                    // with that shape's index. A name listed twice toggles the shape twice, ending
                    // where it started; a name with no match is ignored.
                    for (int k = 0; k < shapeList.size(); k++) {
                        for (int m = 0; m < shapes.size(); m++) {
                            if (shapeList.get(k).equals(shapes.get(m).getName())) {
                                toggleShape(m);
                            }
                        }
                    }
                }
            }

            // Clarity selections are toggled directly on selectedClarities: an entry already
            // selected is removed, otherwise it is added. So a prior selection, or a name repeated
            // in the JSON, flips the state back.
            if (json.has("clarity")) {
                JSONArray jsonArray = json.getJSONArray("clarity");
                List<String> clarityList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    clarityList.add(jsonArray.get(i).toString());
                }
                if (clarityList.size() > 0) {
                    for (int k = 0; k < clarityList.size(); k++) {
                        for (int m = 0; m < clarities.size(); m++) {
                            if (clarityList.get(k).equals(clarities.get(m).getName())) {
                                if (selectedClarities.contains(clarities.get(m))) {
                                    selectedClarities.remove(clarities.get(m));
                                } else {
                                    selectedClarities.add(clarities.get(m));
                                }
                                // Called once per match inside the loop, so the clarity display
                                // refreshes after every toggle rather than once at the end.
                                updateClarityFilter();
                            }
                        }
                    }
                }
            }

            // Colors match on getcName and follow the same toggle-then-refresh pattern as clarity,
            // using updateColorFilter.
            if (json.has("color")) {
                JSONArray jsonArray = json.getJSONArray("color");
                List<String> colorList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    colorList.add(jsonArray.get(i).toString());
                }
                if (colorList.size() > 0) {
                    for (int k = 0; k < colorList.size(); k++) {
                        for (int m = 0; m < colors.size(); m++) {
                            if (colorList.get(k).equals(colors.get(m).getcName())) {
                                if (selectedColors.contains(colors.get(m))) {
                                    selectedColors.remove(colors.get(m));
                                } else {
                                    selectedColors.add(colors.get(m));
                                }
                                updateColorFilter();
                            }
                        }
                    }
                }
            }

            // Cut names match on getItemName, and each match passes its index in cuts to
            // toggleCutFilter. That index must line up with the positions the toggle method uses.
            if (json.has("listOfCut")) {
                JSONArray jsonArray = json.getJSONArray("listOfCut");
                List<String> cutList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    cutList.add(jsonArray.get(i).toString());
                }
                if (cutList.size() > 0) {
                    for (int k = 0; k < cutList.size(); k++) {
                        for (int m = 0; m < cuts.size(); m++) {
                            if (cutList.get(k).equals(cuts.get(m).getItemName())) {
                                toggleCutFilter(m);
                            }
                        }
                    }
                }
            }

            // Same pattern as cut: a matching polish name passes its index in polishes to
            // togglePolishFilter.
            if (json.has("listOfPolish")) {
                JSONArray jsonArray = json.getJSONArray("listOfPolish");
                List<String> polishList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    polishList.add(jsonArray.get(i).toString());
                }
                if (polishList.size() > 0) {
                    for (int k = 0; k < polishList.size(); k++) {
                        for (int m = 0; m < polishes.size(); m++) {
                            if (polishList.get(k).equals(polishes.get(m).getItemName())) {
                                togglePolishFilter(m);
                            }
                        }
                    }
                }
            }

            // Same pattern: each matching symmetry name passes its index in symItems to
            // toggleSymFilter.
            if (json.has("listOfSym")) {
                JSONArray jsonArray = json.getJSONArray("listOfSym");
                List<String> symList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    symList.add(jsonArray.get(i).toString());
                }
                if (symList.size() > 0) {
                    for (int k = 0; k < symList.size(); k++) {
                        for (int m = 0; m < symItems.size(); m++) {
                            if (symList.get(k).equals(symItems.get(m).getItemName())) {
                                toggleSymFilter(m);
                            }
                        }
                    }
                }
            }

            // Fluorescence entries are toggled directly in selectedFluorescences, and
            // updateFlouFilter refreshes after each match.
            if (json.has("listOfFlou")) {
                JSONArray jsonArray = json.getJSONArray("listOfFlou");
                List<String> flouList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    flouList.add(jsonArray.get(i).toString());
                }
                if (flouList.size() > 0) {
                    for (int k = 0; k < flouList.size(); k++) {
                        for (int m = 0; m < fluorescences.size(); m++) {
                            if (flouList.get(k).equals(fluorescences.get(m).getItemName())) {
                                if (selectedFluorescences.contains(fluorescences.get(m))) {
                                    selectedFluorescences.remove(fluorescences.get(m));
                                } else {
                                    selectedFluorescences.add(fluorescences.get(m));
                                }
                                updateFlouFilter();
                            }
                        }
                    }
                }
            }

            // Milky names match on getName; each match calls toggleMilky with the index in
            // milkies.
            if (json.has("milky")) {
                JSONArray jsonArray = json.getJSONArray("milky");
                List<String> milkyList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    milkyList.add(jsonArray.get(i).toString());
                }
                if (milkyList.size() > 0) {
                    for (int k = 0; k < milkyList.size(); k++) {
                        for (int m = 0; m < milkies.size(); m++) {
                            if (milkyList.get(k).equals(milkies.get(m).getName())) {
                                toggleMilky(m);
                            }
                        }
                    }
                }
            }

            // The shade key is matched against brownItems by getBrnName, and each match calls
            // toggleBrown2 with that index.
            if (json.has("shade")) {
                JSONArray jsonArray = json.getJSONArray("shade");
                List<String> shadeList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    shadeList.add(jsonArray.get(i).toString());
                }
                if (shadeList.size() > 0) {
                    for (int k = 0; k < shadeList.size(); k++) {
                        for (int m = 0; m < brownItems.size(); m++) {
                            if (shadeList.get(k).equals(brownItems.get(m).getBrnName())) {
                                toggleBrown2(m);
                            }
                        }
                    }
                }
            }

            // Lab entries toggle in selectedLabs and are refreshed by refreshLab after each match,
            // with the same duplicate behavior as the other toggle sections.
            if (json.has("lab")) {
                JSONArray jsonArray = json.getJSONArray("lab");
                List<String> labList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    labList.add(jsonArray.get(i).toString());
                }
                if (labList.size() > 0) {
                    for (int k = 0; k < labList.size(); k++) {
                        for (int m = 0; m < labOptions.size(); m++) {
                            if (labList.get(k).equals(labOptions.get(m).getName())) {
                                if (selectedLabs.contains(labOptions.get(m))) {
                                    selectedLabs.remove(labOptions.get(m));
                                } else {
                                    selectedLabs.add(labOptions.get(m));
                                }
                                refreshLab();
                            }
                        }
                    }
                }
            }

            // Country entries toggle in selectedCountries, with updateCountryFilter called after
            // each match.
            if (json.has("country")) {
                JSONArray jsonArray = json.getJSONArray("country");
                List<String> countryList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    countryList.add(jsonArray.get(i).toString());
                }
                if (countryList.size() > 0) {
                    for (int k = 0; k < countryList.size(); k++) {
                        for (int m = 0; m < countries.size(); m++) {
                            if (countryList.get(k).equals(countries.get(m).getName())) {
                                if (selectedCountries.contains(countries.get(m))) {
                                    selectedCountries.remove(countries.get(m));
                                } else {
                                    selectedCountries.add(countries.get(m));
                                }
                                updateCountryFilter();
                            }
                        }
                    }
                }
            }

            // From here on the options are plain strings. A matching option's index is passed with
            // true to the spinner's f, and the name is appended to a string list. Unlike the
            // toggle sections nothing is removed, so a name listed twice is appended twice.
            if (json.has("fancyColorIntensity")) {
                JSONArray jsonArray = json.getJSONArray("fancyColorIntensity");
                List<String> intensityList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    intensityList.add(jsonArray.get(i).toString());
                }
                if (intensityList.size() > 0) {
                    for (int k = 0; k < intensityList.size(); k++) {
                        for (int m = 0; m < fancyColorIntensityOptions.size(); m++) {
                            if (intensityList.get(k).equals(fancyColorIntensityOptions.get(m))) {
                                fancyColorIntensitySpinner.f(m, true);
                                // The matched intensity name is appended to clarityLabels.
                                clarityLabels.add(intensityList.get(k));
                            }
                        }
                    }
                }
            }

            // Overtone matches go to overtoneSpinner by index, and the name is appended to
            // cutLabels.
            if (json.has("fancyColorOvertone")) {
                JSONArray jsonArray = json.getJSONArray("fancyColorOvertone");
                List<String> overtoneList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    overtoneList.add(jsonArray.get(i).toString());
                }
                if (overtoneList.size() > 0) {
                    for (int k = 0; k < overtoneList.size(); k++) {
                        for (int m = 0; m < fancyOvertoneOptions.size(); m++) {
                            if (overtoneList.get(k).equals(fancyOvertoneOptions.get(m))) {
                                overtoneSpinner.f(m, true);
                                cutLabels.add(overtoneList.get(k));
                            }
                        }
                    }
                }
            }

            // Fancy color names are looked up in colorOptions, passed by index to colorSpinner and
            // collected in colorLabels.
            if (json.has("fancyColor")) {
                JSONArray jsonArray = json.getJSONArray("fancyColor");
                List<String> fancyColorList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    fancyColorList.add(jsonArray.get(i).toString());
                }
                if (fancyColorList.size() > 0) {
                    for (int k = 0; k < fancyColorList.size(); k++) {
                        for (int m = 0; m < colorOptions.size(); m++) {
                            if (fancyColorList.get(k).equals(colorOptions.get(m))) {
                                colorSpinner.f(m, true);
                                colorLabels.add(fancyColorList.get(k));
                            }
                        }
                    }
                }
            }

            // Key-to-symbol names are looked up in keyToSymOptions and collected in keyToSymList.
            // Whether they include or exclude is decided by the isKeyToSymInclude key below.
            if (json.has("keyToSym")) {
                JSONArray jsonArray = json.getJSONArray("keyToSym");
                List<String> keyToSymListApi = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    keyToSymListApi.add(jsonArray.get(i).toString());
                }
                if (keyToSymListApi.size() > 0) {
                    for (int k = 0; k < keyToSymListApi.size(); k++) {
                        for (int m = 0; m < keyToSymOptions.size(); m++) {
                            if (keyToSymListApi.get(k).equals(keyToSymOptions.get(m))) {
                                keyToSymbolSpinner.f(m, true);
                                keyToSymList.add(keyToSymListApi.get(k));
                            }
                        }
                    }
                }
            }

            // Same index-and-append pattern for the table black inclusion list, driving
            // tableBlackSpinner.
            if (json.has("listOfTableBlackInclusion")) {
                JSONArray jsonArray = json.getJSONArray("listOfTableBlackInclusion");
                List<String> blackInclList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    blackInclList.add(jsonArray.get(i).toString());
                }
                if (blackInclList.size() > 0) {
                    for (int k = 0; k < blackInclList.size(); k++) {
                        for (int m = 0; m < blackInclusions.size(); m++) {
                            if (blackInclList.get(k).equals(blackInclusions.get(m))) {
                                tableBlackSpinner.f(m, true);
                                selectedMilkyNames.add(blackInclList.get(k));
                            }
                        }
                    }
                }
            }

            if (json.has("listOfSideTableBlackInclusion")) {
                JSONArray jsonArray = json.getJSONArray("listOfSideTableBlackInclusion");
                List<String> sideBlackInclList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    sideBlackInclList.add(jsonArray.get(i).toString());
                }
                if (sideBlackInclList.size() > 0) {
                    for (int k = 0; k < sideBlackInclList.size(); k++) {
                        for (int m = 0; m < selectedCutNames.size(); m++) {
                            if (sideBlackInclList.get(k).equals(selectedCutNames.get(m))) {
                                sideBlackSpinner.f(m, true);
                                selectedLabNames.add(sideBlackInclList.get(k));
                            }
                        }
                    }
                }
            }

            if (json.has("listOfTableWhiteInclusion")) {
                JSONArray jsonArray = json.getJSONArray("listOfTableWhiteInclusion");
                List<String> whiteInclList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    whiteInclList.add(jsonArray.get(i).toString());
                }
                if (whiteInclList.size() > 0) {
                    for (int k = 0; k < whiteInclList.size(); k++) {
                        for (int m = 0; m < selectedPolishNames.size(); m++) {
                            if (whiteInclList.get(k).equals(selectedPolishNames.get(m))) {
                                brownSpinner.f(m, true);
                                selectedCountryNames.add(whiteInclList.get(k));
                            }
                        }
                    }
                }
            }

            // Culet conditions are matched against culetConditionOptions by index for culetSpinner
            // and collected in culetConditions.
            if (json.has("listOfCuletCondition")) {
                JSONArray jsonArray = json.getJSONArray("listOfCuletCondition");
                List<String> culetCondList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    culetCondList.add(jsonArray.get(i).toString());
                }
                if (culetCondList.size() > 0) {
                    for (int k = 0; k < culetCondList.size(); k++) {
                        for (int m = 0; m < culetConditionOptions.size(); m++) {
                            if (culetCondList.get(k).equals(culetConditionOptions.get(m))) {
                                culetSpinner.f(m, true);
                                culetConditions.add(culetCondList.get(k));
                            }
                        }
                    }
                }
            }

            // Extra facet conditions work the same way, with exFacetOptions, exFacetSpinner and
            // extraFacetConditions.
            if (json.has("listOfExtraFacetCondition")) {
                JSONArray jsonArray = json.getJSONArray("listOfExtraFacetCondition");
                List<String> exFacetCondList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    exFacetCondList.add(jsonArray.get(i).toString());
                }
                if (exFacetCondList.size() > 0) {
                    for (int k = 0; k < exFacetCondList.size(); k++) {
                        for (int m = 0; m < exFacetOptions.size(); m++) {
                            if (exFacetCondList.get(k).equals(exFacetOptions.get(m))) {
                                exFacetSpinner.f(m, true);
                                extraFacetConditions.add(exFacetCondList.get(k));
                            }
                        }
                    }
                }
            }

            // Open inclusion names are matched against openInclOptions by index for
            // openIncSpinner.
            if (json.has("listOfTableOpenInclusion")) {
                JSONArray jsonArray = json.getJSONArray("listOfTableOpenInclusion");
                List<String> openInclList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    openInclList.add(jsonArray.get(i).toString());
                }
                if (openInclList.size() > 0) {
                    for (int k = 0; k < openInclList.size(); k++) {
                        for (int m = 0; m < openInclOptions.size(); m++) {
                            if (openInclList.get(k).equals(openInclOptions.get(m))) {
                                openIncSpinner.f(m, true);
                                selectedBrownNames.add(openInclList.get(k));
                            }
                        }
                    }
                }
            }

            // Rough origin names are matched against roughOrigins by index, driving
            // roughOriginSpinner and collected in selectedRoughOrigins.
            if (json.has("roughOrigin")) {
                JSONArray jsonArray = json.getJSONArray("roughOrigin");
                List<String> roughOriginList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    roughOriginList.add(jsonArray.get(i).toString());
                }
                if (roughOriginList.size() > 0) {
                    for (int k = 0; k < roughOriginList.size(); k++) {
                        for (int m = 0; m < roughOrigins.size(); m++) {
                            if (roughOriginList.get(k).equals(roughOrigins.get(m))) {
                                roughOriginSpinner.f(m, true);
                                selectedRoughOrigins.add(roughOriginList.get(k));
                            }
                        }
                    }
                }
            }

            // The mode has three states. true selects include and highlights the thumb up; false
            // selects exclude and highlights the thumb down; a missing key clears both flags and
            // grays both icons. Unlike most keys, an absent key here resets the earlier state.
            if (json.has("isKeyToSymInclude")) {
                if (json.getBoolean("isKeyToSymInclude")) {
                    isKeyToSymExclude = false;
                    isKeyToSymInclude = true;
                    thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down);
                    thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up_white);
                    thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.selection_color));
                } else {
                    isKeyToSymExclude = true;
                    isKeyToSymInclude = false;
                    thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down_white);
                    thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.selection_color));
                    thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up);
                    thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                }
            } else {
                // Neutral state: neither flag set, and both thumbs shown as plain icons on light
                // gray.
                isKeyToSymExclude = false;
                isKeyToSymInclude = false;
                thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down);
                thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up);
                thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            }

            // Cleared unconditionally, even when the JSON has no weights.
            weightRanges = new ArrayList<>();

            // Each element is an object holding fromWeight and toWeight strings. getString throws
            // if either is missing, which ends the whole method through the catch below.
            if (json.has("listOfFromToWeights")) {
                JSONArray jsonArray = json.getJSONArray("listOfFromToWeights");
                JSONObject weightObj;
                for (int x = 0; x < jsonArray.length(); x++) {
                    weightObj = jsonArray.getJSONObject(x);
                    String from = weightObj.getString("fromWeight");
                    String to = weightObj.getString("toWeight");
                    // The open-ended top range is recognized by prefix: from "5.00" with to
                    // "100.00" shows "5.00+" in the from field and leaves toWeightEdit unchanged.
                    // Any from starting with 5, such as "50", paired with a to starting with 100
                    // takes the same path.
                    if (from.startsWith("5") && to.startsWith("100")) {
                        fromWeightEdit.setText("5.00+");
                    } else {
                        fromWeightEdit.setText(from);
                        toWeightEdit.setText(to);
                    }
                    // Called once per pair, after the edit fields hold that pair, so the fields
                    // must be written before this call for each element.
                    addWeightRange();
                }
            }

            // Each numeric range key below copies its text as-is into the matching from or to
            // field, with no parsing or range check, and marks the filter as changed.
            if (json.has("fromDepth")) {
                fromDepthEdit.setText(json.getString("fromDepth"));
                filterChanged = true;
            }

            if (json.has("toDepth")) {
                toDepthEdit.setText(json.getString("toDepth"));
                filterChanged = true;
            }

            if (json.has("fromTable")) {
                fromTableEdit.setText(json.getString("fromTable"));
                filterChanged = true;
            }

            if (json.has("toTable")) {
                toTableEdit.setText(json.getString("toTable"));
                filterChanged = true;
            }

            if (json.has("fromCrownAngle")) {
                fromCrownAngleEdit.setText(json.getString("fromCrownAngle"));
                filterChanged = true;
            }

            if (json.has("toCrownAngle")) {
                toCrownAngleEdit.setText(json.getString("toCrownAngle"));
                filterChanged = true;
            }

            if (json.has("fromCrownHeight")) {
                fromCrownHeightEdit.setText(json.getString("fromCrownHeight"));
                filterChanged = true;
            }

            if (json.has("toCrownHeight")) {
                toCrownHeightEdit.setText(json.getString("toCrownHeight"));
                filterChanged = true;
            }

            if (json.has("fromPavilionAngle")) {
                fromPavilionAngleEdit.setText(json.getString("fromPavilionAngle"));
                filterChanged = true;
            }

            if (json.has("toPavilionAngle")) {
                toPavilionAngleEdit.setText(json.getString("toPavilionAngle"));
                filterChanged = true;
            }

            if (json.has("fromPavilionHeight")) {
                fromPavilionHeightEdit.setText(json.getString("fromPavilionHeight"));
                filterChanged = true;
            }

            if (json.has("toPavilionHeight")) {
                toPavilionHeightEdit.setText(json.getString("toPavilionHeight"));
                filterChanged = true;
            }

            if (json.has("fromLength")) {
                fromLengthEdit.setText(json.getString("fromLength"));
                filterChanged = true;
            }

            if (json.has("toLength")) {
                toLengthEdit.setText(json.getString("toLength"));
                filterChanged = true;
            }

            if (json.has("fromWidth")) {
                fromWidthEdit.setText(json.getString("fromWidth"));
                filterChanged = true;
            }

            if (json.has("toWidth")) {
                toWidthEdit.setText(json.getString("toWidth"));
                filterChanged = true;
            }

            if (json.has("fromHeight")) {
                fromHeightEdit.setText(json.getString("fromHeight"));
                filterChanged = true;
            }

            // The upper height value goes into heightTo, the field paired with fromHeightEdit.
            if (json.has("toHeight")) {
                heightTo.setText(json.getString("toHeight"));
                filterChanged = true;
            }

            if (json.has("fromRatio")) {
                fromRatioEdit.setText(json.getString("fromRatio"));
                filterChanged = true;
            }

            if (json.has("toRatio")) {
                toRatioEdit.setText(json.getString("toRatio"));
                filterChanged = true;
            }

            if (json.has("fromGirdle")) {
                fromGirdleEdit.setText(json.getString("fromGirdle"));
                filterChanged = true;
            }

            if (json.has("toGirdle")) {
                toGirdleEdit.setText(json.getString("toGirdle"));
                filterChanged = true;
            }

            if (json.has("fromDisc")) {
                fromDiscEdit.setText(json.getString("fromDisc"));
                filterChanged = true;
            }

            if (json.has("toDisc")) {
                toDiscEdit.setText(json.getString("toDisc"));
                filterChanged = true;
            }

            if (json.has("fromPerCarat")) {
                fromPerCaratEdit.setText(json.getString("fromPerCarat"));
                filterChanged = true;
            }

            if (json.has("toPerCarat")) {
                toPerCaratEdit.setText(json.getString("toPerCarat"));
                filterChanged = true;
            }

            if (json.has("fromTotal")) {
                fromTotalEdit.setText(json.getString("fromTotal"));
                filterChanged = true;
            }

            if (json.has("toTotal")) {
                toTotalEdit.setText(json.getString("toTotal"));
                filterChanged = true;
            }

            // Opens the advanced section with the up arrow whenever a date or range was loaded, in
            // this call or an earlier one, since filterChanged is never cleared here.
            if (filterChanged) {
                expandToggle = true;
                expandIcon.setImageResource(R.drawable.ic_up);
                advancedLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
