/*
 * Loads the option lists for a diamond filter bottom sheet from two JSON endpoints and keeps them
 * in list fields shared by the parsers, adapters and click handlers. The lists cover shapes,
 * colors, clarities, cut/polish/symmetry grades, fluorescence, brown shades, milky, labs,
 * countries and inclusions. loadMasterData swaps in a fresh list for each master table on a 200
 * status and calls setupRecyclerViews only once every list has been rebuilt. setupRecyclerView
 * binds the fluorescence strip, and its taps go to selectFluorescence, which widens additions into
 * a contiguous range in master order before calling updateFlouFilter. Failures and non-200
 * statuses end in toasts, and no exception is thrown to the caller.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonApi;
import app.util.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.FancyColor;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Intensity;
import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.Entity.Sym;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.adapter.PolishAdapter;
import app.adapter.BrownAdapter;
import adapter.FlouAdapter;

import app.config.ApiUrls;
import listener.RecyclerItemClickListener;
import listener.ResponseCallback;

/**
 * Implements View.OnClickListener as well. Many fields below are package-private and are replaced
 * wholesale by the network callbacks, so code that holds a list reference can keep an older list
 * after a reload.
 */
public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * After a successful master load this list always starts with the synthetic "All Shape" entry,
     * then the ShapeMaster rows, then the SubShapeMaster rows.
     */
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Clarity> clarities = new ArrayList<>();
    ArrayList<Color> colors = new ArrayList<>();
    boolean clarityTouched2 = false;
    boolean colorTouched = false;
    /**
     * Holds the FlouAdapter that shows the fluorescence grades inside countryList; it is assigned
     * in setupRecyclerView.
     */
    FlouAdapter countryAdapter;
    EditText fromWeightEdit;
    PolishAdapter milkyAdapter2;
    TextInputEditText fromRatioEdit;
    Context context;
    ImageView closeIcon;
    /**
     * Filled with KeyToSymMaster names in response order, and recreated on every successful master
     * load.
     */
    ArrayList<String> keyToSymOptions = new ArrayList<>();
    /**
     * After a load, selectedSym, cut and polish refer to the objects built from the last
     * CutPolishSymmetryMaster row, which are also the last entries of symItems, cuts and polishes;
     * an empty array leaves their previous values in place.
     */
    Sym selectedSym;
    Cut cut;
    Polish polish;
    ArrayList<String> cutLabels = new ArrayList<>();
    ArrayList<Cut> cuts = new ArrayList<>();
    ArrayList<Polish> polishes = new ArrayList<>();
    /**
     * Built from the same rows as cuts and polishes, so it matches them position for position.
     */
    ArrayList<Sym> symItems = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();
    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Brown> brownItems = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();
    boolean brownTouched = false;
    boolean brownChanged = false;
    /**
     * Fluorescence grades in response order; selectFluorescence reads positions in this order when
     * it fills ranges.
     */
    ArrayList<Flou> fluorescences = new ArrayList<>();
    /**
     * Holds the chosen grades in tap order, not master order; membership checks use Flou's equals
     * through ArrayList.contains and remove.
     */
    ArrayList<Flou> selectedFluorescences = new ArrayList<>();
    ArrayList<Lab> labOptions = new ArrayList<>();
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<String> roughOrigins = new ArrayList<>();
    /**
     * Set to true whenever a fluorescence row is tapped.
     */
    boolean flouSelected = false;
    BrownAdapter brownAdapter;
    RecyclerView countryList;

    /**
     * These three stay null until the first successful master load creates them, so code must not
     * read them before then.
     */
    ArrayList<String> colorOptions;
    ArrayList<String> fancyColorIntensityOptions;
    ArrayList<String> fancyOvertoneOptions;

    /**
     * Needs countryList assigned before it runs. The adapter gets the current fluorescences list
     * object, and loadMasterData later replaces that field with a new list, so an adapter built
     * before a load keeps the older list.
     */
    private void setupRecyclerView() {
        countryAdapter = new FlouAdapter(context, fluorescences, selectedFluorescences);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        countryList.setLayoutManager(layoutManager);
        countryList.setItemAnimator(new DefaultItemAnimator());
        countryList.setAdapter(countryAdapter);
        selectedFluorescences = new ArrayList<>();
        // The RecyclerItemClickListener passed here turns a tap at a position into flouSelected =
        // true plus a selectFluorescence call; long presses do nothing.
        countryList.k(new RecyclerItemClickListener(context, countryList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                flouSelected = true;
                selectFluorescence(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Toggles the grade at position, which must be a valid index into fluorescences, or get throws
     * IndexOutOfBoundsException. An addition that leaves two or more selected also pulls in every
     * grade between the lowest and highest selected positions. A removal never re-fills or trims,
     * so deselecting a middle grade leaves a gap in the range.
     */
    private void selectFluorescence(int position) {
        // Toggle selection logic
        if (selectedFluorescences.contains(fluorescences.get(position))) {
            // If item is already selected, remove it
            selectedFluorescences.remove(fluorescences.get(position));
        } else {
            // Add the clicked item
            selectedFluorescences.add(fluorescences.get(position));

            // If more than one item is selected, select all items between first and last selected
            if (selectedFluorescences.size() > 1) {
                // The bounds start at opposite ends so the first valid index found sets both of
                // them. With no valid index the fill loop below runs from size-1 to 0 and adds
                // nothing.
                int minIndex = fluorescences.size() - 1;
                int maxIndex = 0;

                // Find min and max indices of selected items
                for (int i = 0; i < selectedFluorescences.size(); i++) {
                    // A selected item that indexOf cannot find in fluorescences returns -1 and is
                    // left out of the bounds.
                    int index = fluorescences.indexOf(selectedFluorescences.get(i));
                    if (index != -1) {
                        minIndex = Math.min(minIndex, index);
                        maxIndex = Math.max(maxIndex, index);
                    }
                }

                // Add all items between min and max indices
                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedFluorescences.contains(fluorescences.get(i))) {
                        selectedFluorescences.add(fluorescences.get(i));
                    }
                }
            }
        }

        // Update UI based on selection
        updateFlouFilter();
    }
    /**
     * loadInclusions appends to these lists and does not clear them first.
     */
    private ArrayList<String> blackInclusions = new ArrayList<>();
    private ArrayList<String> openInclOptions = new ArrayList<>();
    private ArrayList<String> culetConditionOptions = new ArrayList<>();
    /**
     * selectedCutNames receives the sideBlackInc values and selectedPolishNames receives the
     * whiteInc values, as stored by loadInclusions.
     */
    private ArrayList<String> selectedCutNames = new ArrayList<>();
    private ArrayList<String> selectedPolishNames = new ArrayList<>();
    private ArrayList<String> exFacetOptions = new ArrayList<>();

    /**
     * Sends an empty JSON object to the master-details URL through JsonApi, passing q() and true
     * as they stand. On status 200 it rebuilds every master list from the "data" object and then
     * calls setupRecyclerViews. A missing required key or array throws JSONException, which stops
     * the parse partway and leaves lists already swapped partly filled.
     */
    private void loadMasterData() {
        JSONObject requestData = new JSONObject();
        JsonApi.getJson(q(), ApiUrls.getAllMasterDetailsUrl, requestData, true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                // Transport failures show the error text through ToastUtils using the context
                // field.
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Parse the response JSON
                    JSONObject jsonResponse = new JSONObject(response);

                    // Check if response is successful
                    int status = jsonResponse.getInt("status");
                    // message is read before the status is checked, so a response without it fails
                    // with JSONException even when status is 200.
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        // Successful response
                        roughOrigins = new ArrayList<>();
                        shapes = new ArrayList<>();
                        colorOptions = new ArrayList<>();
                        fancyColorIntensityOptions = new ArrayList<>();
                        fancyOvertoneOptions = new ArrayList<>();
                        colors = new ArrayList<>();
                        clarities = new ArrayList<>();
                        cuts = new ArrayList<>();
                        polishes = new ArrayList<>();
                        symItems = new ArrayList<>();
                        keyToSymOptions = new ArrayList<>();
                        milkies = new ArrayList<>();
                        brownItems = new ArrayList<>();
                        fluorescences = new ArrayList<>();
                        labOptions = new ArrayList<>();
                        countries = new ArrayList<>();
                        // This synthetic first entry stores a drawable resource id as its id, and
                        // it has no code, order or URL.
                        Shape shape2 = new Shape();
                        shape2.setName("All Shape");
                        shape2.setId(com.nordalin.shivamjewels.R.drawable.ic_all_shapes);
                        shapes.add(shape2);

                        // Get the data object from the response
                        JSONObject dataObject = jsonResponse.getJSONObject("data");

                        // Process ShapeMaster
                        JSONArray shapeMasterArray = dataObject.getJSONArray("ShapeMaster");
                        // shapeName, shortName and shapeOrder are required for each row;
                        // shapeImage is optional and gives an empty URL when absent.
                        for (int i = 0; i < shapeMasterArray.length(); i++) {
                            JSONObject shapeObject = shapeMasterArray.getJSONObject(i);
                            Shape shape = new Shape();
                            String shapeName = shapeObject.getString("shapeName");
                            String shortName = shapeObject.getString("shortName");
                            int shapeOrder = shapeObject.getInt("shapeOrder");
                            String shapeImageUrl = "";
                            // For example, a shapeImage of "round.png" becomes
                            // ApiUrls.shapeImageUrl followed by "round.png".
                            if (shapeObject.has("shapeImage")) {
                                shapeImageUrl = ApiUrls.shapeImageUrl + shapeObject.getString("shapeImage");
                            }

                            shape.setName(shapeName);
                            shape.setCode(shortName);
                            shape.setOrder(shapeOrder);
                            shape.setShapeUrl(shapeImageUrl);
                            shapes.add(shape);
                        }

                        // Process SubShapeMaster
                        JSONArray subShapeArray = dataObject.getJSONArray("SubShapeMaster");
                        // Sub-shapes are appended after all master shapes and get no order. get
                        // throws when subShapeName, shortName or shapeImage is missing, and a JSON
                        // null becomes the text "null".
                        for (int i = 0; i < subShapeArray.length(); i++) {
                            Shape subShape = new Shape();
                            subShape.setName(String.valueOf(subShapeArray.getJSONObject(i).get("subShapeName")));
                            subShape.setCode(String.valueOf(subShapeArray.getJSONObject(i).get("shortName")));
                            subShape.setShapeUrl(ApiUrls.shapeImageUrl + subShapeArray.getJSONObject(i).get("shapeImage"));
                            shapes.add(subShape);
                        }

                        // Process ColorMaster
                        JSONArray colorMasterArray = dataObject.getJSONArray("ColorMaster");
                        // Every key is optional here, so a row with none of them still adds an
                        // empty Color; clarities below follow the same rule.
                        for (int i = 0; i < colorMasterArray.length(); i++) {
                            JSONObject colorObject = colorMasterArray.getJSONObject(i);
                            Color color = new Color();
                            if (colorObject.has("id")) {
                                color.setId(colorObject.getString("id"));
                            }
                            if (colorObject.has("colorName")) {
                                color.setcName(colorObject.getString("colorName"));
                            }
                            if (colorObject.has("colorOrder")) {
                                color.setOrder(colorObject.getInt("colorOrder"));
                            }
                            colors.add(color);
                        }

                        // Process ClarityMaster
                        JSONArray clarityMasterArray = dataObject.getJSONArray("ClarityMaster");
                        for (int i = 0; i < clarityMasterArray.length(); i++) {
                            JSONObject clarityObject = clarityMasterArray.getJSONObject(i);
                            Clarity clarity = new Clarity();
                            if (clarityObject.has("id")) {
                                clarity.setId(clarityObject.getString("id"));
                            }
                            if (clarityObject.has("clarityMasterName")) {
                                clarity.setName(clarityObject.getString("clarityMasterName"));
                            }
                            if (clarityObject.has("clarityMasterOrder")) {
                                clarity.setOrder(clarityObject.getInt("clarityMasterOrder"));
                            }
                            clarities.add(clarity);
                        }

                        // Process FancyColorMaster
                        JSONArray fancyColorMasterArray = dataObject.getJSONArray("FancyColorMaster");
                        // fancyColorName is required for each row; the names go into colorOptions
                        // in response order.
                        for (int i = 0; i < fancyColorMasterArray.length(); i++) {
                            JSONObject fancyColorObject = fancyColorMasterArray.getJSONObject(i);
                            FancyColor fancyColor = new FancyColor();
                            fancyColor.setName(fancyColorObject.getString("fancyColorName"));
                            fancyColor.setSelected(false);
                            colorOptions.add(fancyColorObject.getString("fancyColorName"));
                        }

                        // Process FancyColorIntensityMaster
                        JSONArray fancyColorIntensityMasterArray = dataObject.getJSONArray("FancyColorIntensityMaster");
                        // fancyIntensityName is required for each row, and each name goes into
                        // fancyColorIntensityOptions.
                        for (int i = 0; i < fancyColorIntensityMasterArray.length(); i++) {
                            JSONObject intensityObject = fancyColorIntensityMasterArray.getJSONObject(i);
                            Intensity intensity = new Intensity();
                            intensity.setName(intensityObject.getString("fancyIntensityName"));
                            fancyColorIntensityOptions.add(intensityObject.getString("fancyIntensityName"));
                        }

                        // Process FancyOvertoneMaster
                        JSONArray fancyOvertoneMasterArray = dataObject.getJSONArray("FancyOvertoneMaster");
                        // fancyOvertoneName is required for each row.
                        for (int i = 0; i < fancyOvertoneMasterArray.length(); i++) {
                            JSONObject overtoneObject = fancyOvertoneMasterArray.getJSONObject(i);
                            fancyOvertoneOptions.add(overtoneObject.getString("fancyOvertoneName"));
                        }

                        // Process CutPolishSymmetryMaster
                        JSONArray cutPolishSymmetryMasterArray = dataObject.getJSONArray("CutPolishSymmetryMaster");
                        // Each row yields three objects that share the same id, name and order, so
                        // cuts, symItems and polishes always end a successful load with equal
                        // length and matching positions.
                        for (int i = 0; i < cutPolishSymmetryMasterArray.length(); i++) {
                            JSONObject cutObject = cutPolishSymmetryMasterArray.getJSONObject(i);
                            cut = new Cut();
                            selectedSym = new Sym();
                            polish = new Polish();
                            if (cutObject.has("id")) {
                                String cutId = cutObject.getString("id");
                                cut.setId(cutId);
                                selectedSym.setId(cutId);
                                polish.setId(cutId);
                            }
                            if (cutObject.has("cutPolishSymmentryMasterName")) {
                                String cutName = cutObject.getString("cutPolishSymmentryMasterName");
                                cut.setItemName(cutName);
                                selectedSym.setItemName(cutName);
                                polish.setItemName(cutName);
                            }
                            if (cutObject.has("cutPolishSymmentryMasterOrder")) {
                                int cutOrder = cutObject.getInt("cutPolishSymmentryMasterOrder");
                                cut.setOrder(cutOrder);
                                selectedSym.setOrder(cutOrder);
                                polish.setOrder(cutOrder);
                            }

                            cuts.add(cut);
                            symItems.add(selectedSym);
                            polishes.add(polish);
                        }

                        // Process KeyToSymMaster
                        JSONArray keyToSymMasterArray = dataObject.getJSONArray("KeyToSymMaster");
                        // keyToSymName is required, so one row without it aborts the rest of the
                        // load.
                        for (int i = 0; i < keyToSymMasterArray.length(); i++) {
                            JSONObject keyToSymObject = keyToSymMasterArray.getJSONObject(i);
                            keyToSymOptions.add(keyToSymObject.getString("keyToSymName"));
                        }

                        // Process BrownShadeMaster
                        JSONArray brownShadeMasterArray = dataObject.getJSONArray("BrownShadeMaster");
                        // id, shortName and order are each optional for a brown shade.
                        for (int i = 0; i < brownShadeMasterArray.length(); i++) {
                            JSONObject brownShadeObject = brownShadeMasterArray.getJSONObject(i);
                            Brown brown = new Brown();
                            if (brownShadeObject.has("id")) {
                                brown.setId(brownShadeObject.getString("id"));
                            }
                            JSONArray roughArray = dataObject.getJSONArray("roughOrigin");
                            for (int j = 0; j < roughArray.length(); j++) {
                                JSONObject roughObject = roughArray.getJSONObject(j);
                                roughOrigins.add(roughObject.getString("name"));
                            }
                            // The same shortName value is stored both as shortName and as brnName.
                            if (brownShadeObject.has("shortName")) {
                                brown.setShortName(brownShadeObject.getString("shortName"));
                                brown.setBrnName(brownShadeObject.getString("shortName"));
                            }
                            if (brownShadeObject.has("brownShadeMasterOrder")) {
                                brown.setOrder(brownShadeObject.getInt("brownShadeMasterOrder"));
                            }
                            brownItems.add(brown);
                        }
                        JSONArray milkMasterArray = dataObject.getJSONArray("MilkMaster");
                        // Milky rows take id, name, shortName and order, each only when present.
                        for (int i = 0; i < milkMasterArray.length(); i++) {
                            JSONObject milkObject = milkMasterArray.getJSONObject(i);
                            Milky milky = new Milky();
                            if (milkObject.has("id")) {
                                milky.setId(milkObject.getString("id"));
                            }
                            if (milkObject.has("milkMasterName")) {
                                milky.setName(milkObject.getString("milkMasterName"));
                            }
                            if (milkObject.has("shortName")) {
                                milky.setShortName(milkObject.getString("shortName"));
                            }
                            if (milkObject.has("milkMasterOrder")) {
                                milky.setOrder(milkObject.getInt("milkMasterOrder"));
                            }
                            milkies.add(milky);
                        }
                        // Fluorescence rows fill the list that selectFluorescence uses for its
                        // range positions.
                        JSONArray fluorescenceMasterArray = dataObject.getJSONArray("FluorescenceMaster");
                        for (int i = 0; i < fluorescenceMasterArray.length(); i++) {
                            JSONObject floObject = fluorescenceMasterArray.getJSONObject(i);
                            Flou flou = new Flou();
                            if (floObject.has("id")) {
                                flou.setId(floObject.getString("id"));
                            }
                            if (floObject.has("fluorescenceMasterName")) {
                                flou.setItemName(floObject.getString("fluorescenceMasterName"));
                            }
                            // This runs after fluorescenceMasterName, so when both keys exist the
                            // item name ends up as shortName.
                            if (floObject.has("shortName")) {
                                flou.setItemName(floObject.getString("shortName"));
                            }
                            // The order is stored as given; the list itself stays in response
                            // order.
                            if (floObject.has("fluorescenceMasterOrder")) {
                                flou.setOrder(floObject.getInt("fluorescenceMasterOrder"));
                            }
                            fluorescences.add(flou);
                        }
                        // Country rows take id, name, shortName and order, each only when present.
                        JSONArray countryMasterArray = dataObject.getJSONArray("CountryMaster");
                        for (int i = 0; i < countryMasterArray.length(); i++) {

                            JSONObject countryObject = countryMasterArray.getJSONObject(i);
                            Country country = new Country();
                            if (countryObject.has("id")) {
                                country.setId(countryObject.getString("id"));
                            }
                            if (countryObject.has("countryMasterName")) {
                                country.setName(countryObject.getString("countryMasterName"));
                            }
                            if (countryObject.has("shortName")) {
                                country.setShortName(countryObject.getString("shortName"));
                            }
                            if (countryObject.has("countryMasterOrder")) {
                                country.setOrder(countryObject.getInt("countryMasterOrder"));
                            }
                            countries.add(country);
                        }
                        // Lab rows take id, name and order, each only when present; labOptions
                        // holds Lab objects, not strings.
                        JSONArray labMasterArray = dataObject.getJSONArray("LabMaster");
                        for (int i = 0; i < labMasterArray.length(); i++) {
                            JSONObject labObject = labMasterArray.getJSONObject(i);
                            Lab lab = new Lab();
                            if (labObject.has("id")) {
                                lab.setId(labObject.getString("id"));
                            }
                            if (labObject.has("labMasterName")) {
                                lab.setName(labObject.getString("labMasterName"));
                            }
                            if (labObject.has("labMasterOrder")) {
                                lab.setOrder(labObject.getInt("labMasterOrder"));
                            }
                            labOptions.add(lab);
                        }
                        // Runs only after every master array has parsed, so the views are built
                        // from complete lists.
                        setupRecyclerViews();

                    } else {
                        // Request failed
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // The parse error is printed and shown as "Json Error" followed by the
                    // exception message.
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads the default display's metrics into a new DisplayMetrics and returns heightPixels. The
     * result of x() is cast to Activity, so any other type throws ClassCastException.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) x()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Requests the advanced-inclusion options with an empty JSON body and copies each of six
     * arrays into a string list. String.valueOf turns numbers, nulls or nested JSON into text as
     * well as strings. Failures and non-200 statuses go through ToastUtils with x().
     */
    private void loadInclusions() {
        JSONObject requestData = new JSONObject();
        JsonApi.getJson(q(), ApiUrls.getSoftwareAdvanceInclusionsUrl, requestData, true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(x(), error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Parse the response JSON
                    JSONObject jsonResponse = new JSONObject(response);

                    // Check if response is successful
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        // Successful response
                        JSONObject dataObject = jsonResponse.getJSONObject("data");

                        // Process blackInc array
                        JSONArray blackIncArray = dataObject.getJSONArray("blackInc");
                        // Each element keeps its position from the response; no deduplication or
                        // sorting is done.
                        for (int i = 0; i < blackIncArray.length(); i++) {
                            blackInclusions.add(String.valueOf(blackIncArray.get(i)));
                        }

                        // Process openInc array
                        JSONArray openIncArray = dataObject.getJSONArray("openInc");
                        for (int i = 0; i < openIncArray.length(); i++) {
                            openInclOptions.add(String.valueOf(openIncArray.get(i)));
                        }

                        // Process culet array
                        JSONArray culetArray = dataObject.getJSONArray("culet");
                        for (int i = 0; i < culetArray.length(); i++) {
                            culetConditionOptions.add(String.valueOf(culetArray.get(i)));
                        }

                        // Process sideBlackInc array
                        JSONArray sideBlackIncArray = dataObject.getJSONArray("sideBlackInc");
                        for (int i = 0; i < sideBlackIncArray.length(); i++) {
                            // sideBlackInc values are stored in selectedCutNames.
                            selectedCutNames.add(String.valueOf(sideBlackIncArray.get(i)));
                        }

                        // Process whiteInc array
                        JSONArray whiteIncArray = dataObject.getJSONArray("whiteInc");
                        for (int i = 0; i < whiteIncArray.length(); i++) {
                            // whiteInc values are stored in selectedPolishNames.
                            selectedPolishNames.add(String.valueOf(whiteIncArray.get(i)));
                        }

                        // Process extraFacet array
                        JSONArray extraFacetArray = dataObject.getJSONArray("extraFacet");
                        // extraFacet is the last array read, so a missing earlier array skips it
                        // too.
                        for (int i = 0; i < extraFacetArray.length(); i++) {
                            exFacetOptions.add(String.valueOf(extraFacetArray.get(i)));
                        }

                    } else {
                        // Request failed
                        ToastUtils.showToast(x(), message);
                    }
                } catch (JSONException e) {
                    // A JSONException can come after some lists were already appended, so a failed
                    // response can still leave partial options behind.
                    e.printStackTrace();
                    ToastUtils.showToast(x(), e.getMessage());
                }
            }
        });
    }
}
