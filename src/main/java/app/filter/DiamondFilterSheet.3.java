/*
 * Turns the selections and typed ranges in a diamond filter sheet into one JSON search object,
 * then either submits it as a saved favourite or stores it and broadcasts it locally. Selection
 * state lives in the fields: entity lists for shapes, colours, clarities, cut, polish, symmetry,
 * fluorescence and similar; plain string lists for inclusion and facet choices; and flags such as
 * isFancyColor, dirty and pendingQuery. buildAndSendFilter reads all of this in one pass, adding a
 * key only when its source has a value. It then picks a route from three things: whether anything
 * was added, the favourite flag, and pendingQuery. Every broadcast uses the action
 * "revisedFilterClick" and carries the JSON text in the "filterObj" extra.
 */
package app.filter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import app.session.PrefsStore;
import app.util.UiUtils;
import com.google.android.material.bottomsheet.b_2;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that holds the filter state and builds the request from it. The many
 * TextInputEditText fields are paired from/to range inputs. Each one is read as raw text when the
 * filter is built.
 */
public class DiamondFilterSheet extends b_2 implements View.OnClickListener {
    ImageView closeIcon;
    TextInputEditText etMaxDate;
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
    TextInputEditText fromTotalEdit;
    TextInputEditText toTotalEdit;
    TextInputEditText fromDiscEdit;
    TextInputEditText toDiscEdit;
    TextInputEditText fromPerCaratEdit;
    TextInputEditText toPerCaratEdit;

    LinearLayout detailsLayout;
    Context context;
    /**
     * lastFilter and firstFromDate are the two possible sources for "fromUDate", picked by
     * isColorOpen and isClarityOpen. userId is added to every JSON object that is sent or
     * submitted.
     */
    String userId,lastFilter,firstFromDate;
    /**
     * When set, the built object gets "isRegularStone": false. Even an empty filter is then
     * broadcast instead of being dropped.
     */
    boolean dirty;

    TextInputLayout crownHeightFromLayout;

    Sym selectedSym;
    EditText fromWeightEdit;
    RecyclerView cutRecycler;
    RecyclerView countryRecycler;
    /**
     * Lets the cut list through when shapes are selected and the filter is not fancy colour and
     * not a favourite.
     */
    boolean cutAllowed = false;

    ArrayList<Shape> selectedShapes = new ArrayList<>();
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    boolean colorChanged = false;

    /**
     * Sent as "stoneId" only when non-empty. Any text in certificateInput replaces it.
     */
    String stoneId = "";

     /**
      * Prebuilt from/to weight entries, passed through unchanged as "listOfFromToWeights".
      */
     JSONArray weightRangesJson = new JSONArray();

    ArrayList<String> fancyColorNameArrayList = new ArrayList<>();
    ArrayList<String> fancyColorClarityArrayList = new ArrayList<>();
    ArrayList<String> fancyColorCutArrayList = new ArrayList<>();
    ArrayList<String> keyToSymArrayList = new ArrayList<>();
    /**
     * Switches colour output from "color" to the three fancy lists, adds "isFancyColor": true, and
     * holds the cut list back unless the call is a favourite.
     */
    boolean isFancyColor = false;
    boolean isColorOpen = false;
    boolean isClarityOpen = false;

    /**
     * Only one of these two flags being set sends "isKeyToSymInclude". Both set or neither set
     * omits the key.
     */
    boolean isKeyToSymInclude = false;
    boolean isKeyToSymExclude = false;

    ArrayList<Cut> selectedCuts = new ArrayList<>();
    ArrayList<Polish> selectedPolishes = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();

    EditText certificateInput;

    boolean isFlourDirty = false;

    /**
     * The EX flags alone give "is3EX". "is3VG" needs all six flags, so every is3VG object also has
     * is3EX.
     */
    boolean cutExSelected = false, polishExSelected = false, symExSelected = false,cutVgSelected = false,
            polishVgSelected = false, symVgSelected = false;

    /**
     * Together these two give "isNOBGM". Either one alone adds nothing.
     */
    boolean isCuletSet = false,brownNonSelected = false;

    boolean isNoBlack = false;

    ArrayList<Milky> milkyArrayList = new ArrayList<>();
    ArrayList<Brown> brownArrayList = new ArrayList<>();
    ArrayList<Flou> fluArrayList = new ArrayList<>();
    ArrayList<Lab> labArrayList = new ArrayList<>();
    ArrayList<Country> countryArrayList = new ArrayList<>();

    /**
     * These string lists go into the JSON under keys that differ from their field names. For
     * example, selectedMil is sent as "listOfTableBlackInclusion" and selectedLabs as
     * "listOfSideTableBlackInclusion".
     */
    ArrayList<String> selectedMil = new ArrayList<>();
    ArrayList<String> selectedBrown = new ArrayList<>();
    ArrayList<String> selectedCulet = new ArrayList<>();
    ArrayList<String> selectedLabs = new ArrayList<>();
    ArrayList<String> selectedCountries = new ArrayList<>();
    ArrayList<String> extraFacetsArrayList = new ArrayList<>();
    ArrayList<String> selectedRoughOriginArrayList = new ArrayList<>();

    /**
     * Chooses where a non-favourite filter goes: null, "newArrival" or "TwinStones" each lead to a
     * broadcast. Any other value stops after saving, with nothing broadcast.
     */
    String pendingQuery;

    /**
     * Builds the filter object in a fixed order, so later puts replace earlier ones under the same
     * key. lastFilterName must not be null, since isEmpty and equals are called on it. Y1() runs
     * only at the end of a broadcast path; every early return skips it. A JSONException is printed
     * and ends the method. A NumberFormatException from a range field is not caught here and
     * leaves the method.
     */
    private void buildAndSendFilter(boolean isFavoriteClick, String lastFilterName) {
        try {
            JSONObject diamondObject = new JSONObject();

            // The name goes in only for a favourite with a non-empty name, and it counts toward
            // the object being non-empty later.
            if (isFavoriteClick && !lastFilterName.isEmpty()) {
                diamondObject.put("name", lastFilterName);
            }

            // This block and the next both write "fromUDate". If isClarityOpen and isColorOpen are
            // both set, lastFilter replaces firstFromDate.
            if (isClarityOpen) {
                diamondObject.put("fromUDate", firstFromDate);
            }

            if (isColorOpen) {
                diamondObject.put("fromUDate", lastFilter);
            }




            // The trimmed date text is joined to UiUtils.getCurrentTime() with a space and passed
            // to convertSlashDateToIso. Blank text leaves "toUDate" out.
            String inputText = etMaxDate.getText().toString().trim();
            String timePart = UiUtils.getCurrentTime();
            if (!TextUtils.isEmpty(inputText)) {
                diamondObject.put("toUDate", UiUtils.convertSlashDateToIso(inputText + " " + timePart));
            }


            // "All Shape" is skipped whatever its case. Selecting "All Shape", "Round" and "Oval"
            // sends ["Round","Oval"]; selecting only "All Shape" sends no "shape" key. In both
            // cases selectedShapes is still non-empty for the cut rule below.
            JSONArray shapeArray = new JSONArray();
            if (selectedShapes.size() > 0) {
                for (int i = 0; i < selectedShapes.size(); i++) {
                    if(!selectedShapes.get(i).getName().equalsIgnoreCase("All Shape")){
                        shapeArray.put(selectedShapes.get(i).getName());
                    }

                }
            }
            if (shapeArray.length() > 0) {
                diamondObject.put("shape", shapeArray);
            }


            // Colour names are always collected, but they are sent only when fancy colour is off.
            // The fancy lists replace them otherwise.
            JSONArray colorArray = new JSONArray();
            if (selectedColors.size() > 0) {

                for (int i = 0; i < selectedColors.size(); i++) {
                    colorArray.put(selectedColors.get(i).getcName());
                }
            }
            if (!isFancyColor) {
                if (colorArray.length() > 0) {
                    diamondObject.put("color", colorArray);
                }
            }

            // The three fancy lists map to "fancyColor", "fancyColorIntensity" and
            // "fancyColorOvertone". Each key is added only when its list has entries.
            if (isFancyColor) {
                if (fancyColorNameArrayList.size() > 0) {
                    JSONArray fancyArray = new JSONArray();
                    for (String c : fancyColorNameArrayList) {
                        fancyArray.put(c);
                    }
                    if (fancyArray.length() > 0) {
                        diamondObject.put("fancyColor", fancyArray);
                    }
                }

                if (fancyColorClarityArrayList.size() > 0) {
                    JSONArray fancyArray = new JSONArray();
                    for (String c : fancyColorClarityArrayList) {
                        fancyArray.put(c);
                    }
                    if (fancyArray.length() > 0) {
                        diamondObject.put("fancyColorIntensity", fancyArray);
                    }
                }

                if (fancyColorCutArrayList.size() > 0) {
                    JSONArray fancyArray = new JSONArray();
                    for (String c : fancyColorCutArrayList) {
                        fancyArray.put(c);
                    }
                    if (fancyArray.length() > 0) {
                        diamondObject.put("fancyColorOvertone", fancyArray);
                    }
                }
            }

            if (weightRangesJson.length() > 0) {
                diamondObject.put("listOfFromToWeights", weightRangesJson);
            }

            // Clarity names are sent as given; no "All" entry is filtered here.
            JSONArray clarityArray = new JSONArray();
            if (selectedClarities.size() > 0) {
                for (int i = 0; i < selectedClarities.size(); i++) {
                    clarityArray.put(selectedClarities.get(i).getName());
                }
            }
            if (clarityArray.length() > 0) {
                diamondObject.put("clarity", clarityArray);
            }
            // Cut names are collected first; the branches below decide whether "listOfCut" is sent
            // at all.
            JSONArray cutArray = new JSONArray();
            if (selectedCuts.size() > 0) {
                for (int i = 0; i < selectedCuts.size(); i++) {
                    cutArray.put(selectedCuts.get(i).getItemName());
                }
            }
            // Not fancy with shapes selected: the cut list needs cutAllowed, or a favourite call.
            // Not fancy with no shapes: any cut list is sent. Fancy: only a favourite call sends
            // it. An empty cut list is never sent.
            if (!isFancyColor) {
                if (selectedShapes.size() > 0) {
                    if (cutAllowed) {
                        if (cutArray.length() > 0) {
                            diamondObject.put("listOfCut", cutArray);
                        }
                    } else if (isFavoriteClick && cutArray.length() > 0) {
                        diamondObject.put("listOfCut", cutArray);
                    }
                } else if (cutArray.length() > 0) {
                    diamondObject.put("listOfCut", cutArray);
                }
            } else {
                if (isFavoriteClick && cutArray.length() > 0) {
                    diamondObject.put("listOfCut", cutArray);
                }
            }



            // Written only when true, so a plain search carries no "isFancyColor" key at this
            // point.
            if (isFancyColor) {
                diamondObject.put("isFancyColor", isFancyColor);
            }
            if (cutExSelected && polishExSelected && symExSelected) {
                diamondObject.put("is3EX", true);
            }

            if (cutExSelected && polishExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {
                diamondObject.put("is3VG", true);
            }

            // Both flags are needed for "isNOBGM"; one alone adds nothing.
            if (brownNonSelected && isCuletSet) {
                diamondObject.put("isNOBGM", true);
            }


            JSONArray polishArray = new JSONArray();
            if (selectedPolishes.size() > 0) {
                for (int i = 0; i < selectedPolishes.size(); i++) {
                    polishArray.put(selectedPolishes.get(i).getItemName());
                }
            }
            if (polishArray.length() > 0) {
                diamondObject.put("listOfPolish", polishArray);
            }
            JSONArray symArray = new JSONArray();
            if (selectedSyms.size() > 0) {
                for (int i = 0; i < selectedSyms.size(); i++) {
                    symArray.put(selectedSyms.get(i).getItemName());
                }
            }
            if (symArray.length() > 0) {
                diamondObject.put("listOfSym", symArray);
            }
            // Fluorescence, milky, shade, lab and country each read their entity's own getter
            // (getItemName, getName or getBrnName) and are sent only when non-empty.
            JSONArray flArray = new JSONArray();
            if (fluArrayList.size() > 0) {
                for (int i = 0; i < fluArrayList.size(); i++) {
                    flArray.put(fluArrayList.get(i).getItemName());
                }
            }
            if (flArray.length() > 0) {
                diamondObject.put("listOfFlou", flArray);
            }
            JSONArray miArray = new JSONArray();
            if (milkyArrayList.size() > 0) {
                for (int i = 0; i < milkyArrayList.size(); i++) {
                    miArray.put(milkyArrayList.get(i).getName());
                }
            }
            if (miArray.length() > 0) {
                diamondObject.put("milky", miArray);
            }
            JSONArray brownArray = new JSONArray();
            if (brownArrayList.size() > 0) {
                for (int i = 0; i < brownArrayList.size(); i++) {
                    brownArray.put(brownArrayList.get(i).getBrnName());
                }
            }
            if (brownArray.length() > 0) {
                diamondObject.put("shade", brownArray);
            }
            JSONArray labArray = new JSONArray();
            if (labArrayList.size() > 0) {
                for (int i = 0; i < labArrayList.size(); i++) {
                    labArray.put(labArrayList.get(i).getName());
                }
            }
            if (labArray.length() > 0) {
                diamondObject.put("lab", labArray);
            }

            JSONArray countryArray = new JSONArray();
            if (countryArrayList.size() > 0) {
                for (int i = 0; i < countryArrayList.size(); i++) {
                    countryArray.put(countryArrayList.get(i).getName());
                }
            }
            if (countryArray.length() > 0) {
                diamondObject.put("country", countryArray);
            }

            // Include without exclude sends true. Exclude without include sends false. Any other
            // mix leaves the key out, so the list below can go without the flag.
            if (isKeyToSymInclude && !isKeyToSymExclude) {
                diamondObject.put("isKeyToSymInclude", true);
            } else {
                if (!isKeyToSymInclude && isKeyToSymExclude) {
                    diamondObject.put("isKeyToSymInclude", false);
                }
            }

            if (keyToSymArrayList.size() > 0) {
                JSONArray keyToArray = new JSONArray();
                for (String keyToSyms : keyToSymArrayList) {
                    keyToArray.put(keyToSyms);
                }
                if (keyToArray.length() > 0) {
                    diamondObject.put("keyToSym", keyToArray);
                }
            }

            // Each of these string lists is copied into a new array under its key. Since the outer
            // size check already ensures at least one entry, the inner length test always passes.
            if (selectedMil.size() > 0) {
                JSONArray milkyArray = new JSONArray();
                for (String c : selectedMil) {
                    milkyArray.put(c);
                }
                if (milkyArray.length() > 0) {
                    diamondObject.put("listOfTableBlackInclusion", milkyArray);
                }
            }

            if (selectedLabs.size() > 0) {
                JSONArray labsArray = new JSONArray();
                for (String c : selectedLabs) {
                    labsArray.put(c);
                }
                if (labsArray.length() > 0) {
                    diamondObject.put("listOfSideTableBlackInclusion", labsArray);
                }
            }

            if (selectedCountries.size() > 0) {
                JSONArray countriesArray = new JSONArray();
                for (String c : selectedCountries) {
                    countriesArray.put(c);
                }
                if (countriesArray.length() > 0) {
                    diamondObject.put("listOfTableWhiteInclusion", countriesArray);
                }
            }

            if (selectedCulet.size() > 0) {
                JSONArray culetArray = new JSONArray();
                for (String c : selectedCulet) {
                    culetArray.put(c);
                }
                if (culetArray.length() > 0) {
                    diamondObject.put("listOfCuletCondition", culetArray);
                }
            }

            if (selectedBrown.size() > 0) {
                JSONArray brownArrays = new JSONArray();
                for (String c : selectedBrown) {
                    brownArrays.put(c);
                }
                if (brownArrays.length() > 0) {
                    diamondObject.put("listOfTableOpenInclusion", brownArrays);
                }
            }

            if (extraFacetsArrayList.size() > 0){
                JSONArray extraArray = new JSONArray();
                for (String c : extraFacetsArrayList) {
                    extraArray.put(c);
                }
                if (extraArray.length() > 0) {
                    diamondObject.put("listOfExtraFacetCondition", extraArray);
                }

            }
            if (selectedRoughOriginArrayList.size() > 0){
                JSONArray roughOriginArray = new JSONArray();
                for (String c : selectedRoughOriginArrayList) {
                    roughOriginArray.put(c);
                }
                if (roughOriginArray.length() > 0) {
                    diamondObject.put("roughOrigin", roughOriginArray);
                }
            }

            // Every numeric range field follows one rule. Empty text is skipped. Other text is
            // parsed with Float.valueOf and stored as a number, so "61.5" becomes 61.5.
            // Whitespace-only text is not empty, so it reaches Float.valueOf.
            if (!fromDepthEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromDepth", Float.valueOf(fromDepthEdit.getText().toString()));
            }

            if (!toDepthEdit.getText().toString().isEmpty()) {
                diamondObject.put("toDepth", Float.valueOf(toDepthEdit.getText().toString()));
            }

            if (!fromTableEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromTable", Float.valueOf(fromTableEdit.getText().toString()));
            }

            if (!toTableEdit.getText().toString().isEmpty()) {
                diamondObject.put("toTable", Float.valueOf(toTableEdit.getText().toString()));
            }

            if (!fromCrownAngleEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromCrownAngle", Float.valueOf(fromCrownAngleEdit.getText().toString()));
            }

            if (!toCrownAngleEdit.getText().toString().isEmpty()) {
                diamondObject.put("toCrownAngle", Float.valueOf(toCrownAngleEdit.getText().toString()));
            }

            if (!fromCrownHeightEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromCrownHeight", Float.valueOf(fromCrownHeightEdit.getText().toString()));
            }

            if (!toCrownHeightEdit.getText().toString().isEmpty()) {
                diamondObject.put("toCrownHeight", Float.valueOf(toCrownHeightEdit.getText().toString()));
            }

            if (!fromPavilionAngleEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromPavilionAngle", Float.valueOf(fromPavilionAngleEdit.getText().toString()));
            }

            if (!toPavilionAngleEdit.getText().toString().isEmpty()) {
                diamondObject.put("toPavilionAngle", Float.valueOf(toPavilionAngleEdit.getText().toString()));
            }

            if (!fromPavilionHeightEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromPavilionHeight", Float.valueOf(fromPavilionHeightEdit.getText().toString()));
            }

            if (!toPavilionHeightEdit.getText().toString().isEmpty()) {
                diamondObject.put("toPavilionHeight", Float.valueOf(toPavilionHeightEdit.getText().toString()));
            }

            if (!fromLengthEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromLength", Float.valueOf(fromLengthEdit.getText().toString()));
            }

            if (!toLengthEdit.getText().toString().isEmpty()) {
                diamondObject.put("toLength", Float.valueOf(toLengthEdit.getText().toString()));
            }

            if (!fromWidthEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromWidth", Float.valueOf(fromWidthEdit.getText().toString()));
            }

            if (!toWidthEdit.getText().toString().isEmpty()) {
                diamondObject.put("toWidth", Float.valueOf(toWidthEdit.getText().toString()));
            }

            if (!fromHeightEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromHeight", Float.valueOf(fromHeightEdit.getText().toString()));
            }

            // The height upper bound comes from heightTo, the one range field that does not follow
            // the fromX/toX naming.
            if (!heightTo.getText().toString().isEmpty()) {
                diamondObject.put("toHeight", Float.valueOf(heightTo.getText().toString()));
            }

            if (!fromRatioEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromRatio", Float.valueOf(fromRatioEdit.getText().toString()));
            }

            if (!toRatioEdit.getText().toString().isEmpty()) {
                diamondObject.put("toRatio", Float.valueOf(toRatioEdit.getText().toString()));
            }

            if (!fromGirdleEdit.getText().toString().isEmpty()) {
                // parsed only to reject non-numeric input; the text itself is sent
                Float.valueOf(fromGirdleEdit.getText().toString());
                diamondObject.put("fromGirdle", fromGirdleEdit.getText().toString());
            }

            // Like fromGirdle, this is parsed only to reject non-numeric text. The original string
            // is what gets stored.
            if (!toGirdleEdit.getText().toString().isEmpty()) {
                Float.valueOf(toGirdleEdit.getText().toString());
                diamondObject.put("toGirdle", toGirdleEdit.getText().toString());
            }

            if (!fromTotalEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromTotal", Float.valueOf(fromTotalEdit.getText().toString()));
            }

            if (!toTotalEdit.getText().toString().isEmpty()) {
                diamondObject.put("toTotal", Float.valueOf(toTotalEdit.getText().toString()));
            }

            if (!fromDiscEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromDisc", Float.valueOf(fromDiscEdit.getText().toString()));
            }

            if (!toDiscEdit.getText().toString().isEmpty()) {
                diamondObject.put("toDisc", Float.valueOf(toDiscEdit.getText().toString()));
            }

            if (!fromPerCaratEdit.getText().toString().isEmpty()) {
                diamondObject.put("fromPerCarat", Float.valueOf(fromPerCaratEdit.getText().toString()));
            }

            if (!toPerCaratEdit.getText().toString().isEmpty()) {
                diamondObject.put("toPerCarat", Float.valueOf(toPerCaratEdit.getText().toString()));
            }

            // Stored as a boolean here. The TwinStones route below replaces it with the number 0.
            if (isNoBlack) {
                diamondObject.put("isNOBLACK", true);
            }

            // A certificate entry written next replaces this value, because both use the "stoneId"
            // key.
            if (!stoneId.equals("") && stoneId.length() > 0) {
                diamondObject.put("stoneId", stoneId);
            }

            // The emptiness check uses trimmed text, but the untrimmed text is what is stored.
            if(!certificateInput.getText().toString().trim().isEmpty()){
                diamondObject.put("stoneId",certificateInput.getText().toString());
            }

            // userId is added after this test, so an object with no filter keys takes the else
            // branch. Moving that put above the test would make every object count as non-empty.
            if (diamondObject.length() > 0) {
                diamondObject.put("userId", userId);
                if (dirty) {
                    diamondObject.put("isRegularStone", false);
                }

                // A favourite is submitted only when it has a name. Either way the method returns
                // here, so it neither saves nor broadcasts nor reaches Y1().
                if (isFavoriteClick) {
                    if (!lastFilterName.equals("")) {
                        submitForm(diamondObject);
                    }
                    return;
                } else {

                    // The filter is saved before pendingQuery is checked. So an unknown
                    // pendingQuery still leaves it stored, even though nothing is broadcast.
                    PrefsStore.saveFilter(context, diamondObject.toString());
                    // With no pending query, both paths send the same broadcast; dirty has already
                    // been recorded through "isRegularStone".
                    if (pendingQuery == null) {
                        if (dirty) {

                            Intent intent = new Intent("revisedFilterClick");
                            intent.putExtra("filterObj", diamondObject.toString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("revisedFilterClick");
                            intent.putExtra("filterObj", diamondObject.toString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    } else if (pendingQuery.equals("newArrival")) {
                        // New arrivals send the built filter unchanged.
                        Intent intent = new Intent("revisedFilterClick");
                        intent.putExtra("filterObj", diamondObject.toString());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else if (pendingQuery.equals("TwinStones")) {
                        // For TwinStones, the date range is replaced with
                        // UiUtils.getDateSevenDaysAgo() and getCurrentDate(). isNOBLACK becomes
                        // the number 0 and isFancyColor becomes false, replacing any values set
                        // above.
                        diamondObject.put("fromUDate", UiUtils.getDateSevenDaysAgo());
                        diamondObject.put("isNOBLACK", 0);
                        diamondObject.put("isFancyColor", false);
                        diamondObject.put("toUDate", UiUtils.getCurrentDate());
                        Intent intent = new Intent("revisedFilterClick");
                        intent.putExtra("filterObj", diamondObject.toString());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        // Any other pendingQuery value ends the method here, after the save and
                        // before Y1().
                        return;
                    }
                }

            } else {
                // Empty filter: with dirty unset and no pending query, nothing is sent. With dirty
                // set, a broadcast of just userId and "isRegularStone" goes out.
                if (!dirty) {
                    if (pendingQuery != null) {
                        // An empty new-arrival filter still goes out, carrying only userId.
                        if (pendingQuery.equals("newArrival")) {
                            diamondObject.put("userId", userId);
                            Intent intent = new Intent("revisedFilterClick");
                            intent.putExtra("filterObj", diamondObject.toString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else {
                            // For other pending queries, the stored filter is cleared with an
                            // empty string before the broadcast. TwinStones adds its seven-day
                            // range, and here isFancyColor keeps the field's value instead of
                            // false.
                            diamondObject.put("userId", userId);
                            if (dirty) {
                                diamondObject.put("isRegularStone", false);
                            }
                            if (pendingQuery.equals("TwinStones")) {
                                diamondObject.put("fromUDate", UiUtils.getDateSevenDaysAgo());
                                diamondObject.put("isFancyColor", isFancyColor);
                                diamondObject.put("isNOBLACK", 0);
                                diamondObject.put("toUDate", UiUtils.getCurrentDate());
                            }
                            PrefsStore.saveFilter(context, "");
                            Intent intent = new Intent("revisedFilterClick");
                            intent.putExtra("filterObj", diamondObject.toString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    } else {
                        return;
                    }
                } else {
                    // A dirty but empty filter still broadcasts, so listeners get a request made
                    // only of userId and "isRegularStone": false.
                    diamondObject.put("userId", userId);
                    if (dirty) {
                        diamondObject.put("isRegularStone", false);
                    }
                    Intent intent = new Intent("revisedFilterClick");
                    intent.putExtra("filterObj", diamondObject.toString());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }

            }


            // Reached only after a broadcast, or after the unknown-query return was not taken.
            Y1();

        } catch (JSONException e) {
            // JSON build failures are printed only. Nothing is saved, submitted or broadcast after
            // the failing put.
            e.printStackTrace();
        }
    }

}
