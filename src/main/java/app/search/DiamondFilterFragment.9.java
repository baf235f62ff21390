/*
 * A diamond search filter screen that holds, for each stone attribute, a full list of options and
 * a separate list of chosen options, each bound to a RecyclerView through its adapter.
 * setupRecyclerViews builds every list: it sets a layout manager and adapter and adds a touch
 * listener whose tap sets the attribute's flag and calls that attribute's toggle method. Two group
 * buttons, EX and VG, select a grade across cut, polish and symmetry at once. Six boolean flags
 * record which of those six grade entries the group toggles have added, and each group toggle ends
 * by refreshing the three adapters. setupRecyclerViews dereferences the views, appContext and
 * option lists directly, so all of them must be assigned before it runs.
 */
package app.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import java.util.ArrayList;

import org.json.JSONArray;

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
import app.listener.GridItemClickListener;
import app.listener.RecyclerItemClickListener;

public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Context used for resource lookups and for building every adapter and touch listener below;
     * it is static, so all instances share it.
     */
    private static Context appContext;
    static RecyclerView colorRecycler;
    ImageView backIcon;
    ColorAdapter colorAdapter;
    AutoLabelUI autoLabelView;
    private ImageView checkIcon;
    private RecyclerView milkyRecycler;
    StringAdapter caratAdapter;
    private MilkyAdapter milkyAdapter;
    private CutAdapter cutAdapter;
    private RecyclerView polishRecycler;
    private PolishAdapter polishAdapter;
    private RecyclerView brownRecycler;
    private BrownAdapter brownAdapter;
    private RecyclerView symRecycler;
    private TextInputEditText fromDateInput;
    private SymAdapter symAdapter;
    private RecyclerView labRecycler;
    private TextInputEditText toDateInput;
    private LabAdapter labAdapter;
    private TextInputEditText discountInput1;
    ShapeAdapter shapeAdapter;
    private RecyclerView clarityRecycler;
    private RecyclerView countryRecycler;
    private ClarityAdapter clarityAdapter;
    private CountryAdapter countryAdapter;
    private LinearLayout cartLayout;
    private TextView vgButton;
    private TextView exButton;
    private TextInputLayout inputLayout;
    private MultiSelectSpinner symSpinner;
    private MultiSelectSpinner polishSpinner;
    RecyclerView shapeRecycler;
    RecyclerView caratRecycler;
    RecyclerView cutRecycler;
    private String filterKey;
    private RecyclerView flouRecycler;
    Fragment parentFragment;
    private FlouAdapter flouAdapter;
    private TextView showMoreLabel;
    /**
     * Set by the first tap on the shape list; until then, a long press on a shape first replaces
     * selectedShapes with an empty list.
     */
    boolean flagFilterY = false;
    boolean colorSelected = false;
    /**
     * The same tap marker for the carat list; it gates whether a long press first clears
     * weightRanges.
     */
    boolean flagFilterD1 = false;
    boolean cutSelected = false;
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    /**
     * Chosen carat ranges, handed to StringAdapter as its selection alongside labelOptions as the
     * full list.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<String> labelOptions = new ArrayList<>();
    ArrayList<Color> colorList = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    /**
     * Carat JSON array, replaced with an empty one each time setupRecyclerViews runs.
     */
    JSONArray weightRangesJson = new JSONArray();
    private ArrayList<Cut> cutItems = new ArrayList<>();
    private ArrayList<Cut> selectedCuts = new ArrayList<>();
    private boolean polishSelected = false;
    private ArrayList<Polish> polishItems = new ArrayList<>();
    private ArrayList<Polish> selectedPolishes = new ArrayList<>();
    private boolean symSelected = false;
    private ArrayList<Sym> symItems = new ArrayList<>();
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    private boolean claritySelected = false;
    private ArrayList<Clarity> clarities = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();
    /**
     * True only while the VG button is highlighted, meaning all six EX and VG entries for cut,
     * polish and symmetry are held.
     */
    private boolean allCpsSelected = false;
    /**
     * True while the EX button is highlighted, meaning EX is held for cut, polish and symmetry.
     */
    private boolean cutGroupSelected = false;
    /**
     * Set once a group toggle has added the EX cut, or has found no cut option named EX.
     */
    private boolean colorSelected2 = false;
    /**
     * Set once a group toggle has added the EX polish.
     */
    private boolean caratSelected = false;
    /**
     * Set once a group toggle has added the EX symmetry.
     */
    private boolean cps1Selected = false;
    /**
     * Set once toggleExVgFilters has added the VG cut.
     */
    private boolean cps2Selected = false;
    /**
     * Set once toggleExVgFilters has added the VG polish.
     */
    private boolean cutSelectedC = false;
    /**
     * Set once toggleExVgFilters has added the VG symmetry.
     */
    private boolean cps3Selected = false;
    private boolean flouSelected = false;
    private ArrayList<Flou> flouList = new ArrayList<>();
    private ArrayList<Flou> selectedFlous = new ArrayList<>();
    private boolean milkySelected = false;
    private ArrayList<Milky> milkyList = new ArrayList<>();
    private ArrayList<Milky> selectedMilkies = new ArrayList<>();
    private boolean brownSelected = false;
    private ArrayList<Brown> brownList = new ArrayList<>();
    private ArrayList<Brown> selectedBrowns = new ArrayList<>();
    private boolean labSelected = false;
    private ArrayList<Lab> labList = new ArrayList<>();
    private ArrayList<Lab> selectedLabs = new ArrayList<>();
    private boolean countrySelected = false;
    private ArrayList<Country> countryList = new ArrayList<>();
    private ArrayList<Country> selectedCountries = new ArrayList<>();
    private boolean filterActive = false;
    /**
     * Height of the shape recycler, recorded only when there are more than ten shapes.
     */
    private int shapeListHeight = 0;
    boolean fromSearch = false;
    private ArrayList<String> roughOriginOptions = new ArrayList<>();
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    private boolean flagFilterD = true;
    private ArrayList<String> culetOptions = new ArrayList<>();
    private ArrayList<String> colorFilters = new ArrayList<>();
    private ArrayList<String> extraNames = new ArrayList<>();
    boolean filtersEnabled = true;

    // Toggles "EX" for cut, polish and symmetry together.
    private void toggleExFilters() {
        // Deselect branch: it runs only when all three EX flags are set. It strips EX from the
        // chosen cuts, polishes and symmetries and clears those flags. It also drops the VG
        // button's highlight and allCpsSelected, because the full VG group includes EX and is no
        // longer complete.
        if (colorSelected2 && caratSelected && cps1Selected) {
            exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
            exButton.setBackgroundResource(R.drawable.cps_bg);
            // Removes entries named EX from the chosen cuts, matching by item name; the same scan
            // repeats for polishes and symmetries below.
            for (int j = 0; j < selectedCuts.size(); j++) {
                if (selectedCuts.get(j).getItemName().equals("EX")) {
                    selectedCuts.remove(j);
                }
            }
            for (int j = 0; j < selectedPolishes.size(); j++) {
                if (selectedPolishes.get(j).getItemName().equals("EX")) {
                    selectedPolishes.remove(j);
                }
            }
            for (int j = 0; j < selectedSyms.size(); j++) {
                if (selectedSyms.get(j).getItemName().equals("EX")) {
                    selectedSyms.remove(j);
                }
            }
            // cutGroupSelected follows the EX button's highlight, so it is cleared together with
            // the three flags it depends on.
            cutGroupSelected = false;
            colorSelected2 = false;
            caratSelected = false;
            cps1Selected = false;
            // The VG flags cps2Selected, cutSelectedC and cps3Selected are left untouched, so any
            // VG entries stay chosen; only the VG button's complete state is reset.
            vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
            vgButton.setBackgroundResource(R.drawable.cps_bg);
            allCpsSelected = false;
        } else {
            // Select branch: each grade is added only when its flag is false, so an EX entry
            // already added is not appended again. Example: with colorSelected2 true and the other
            // two flags false, only the polish and symmetry EX items are added, after which all
            // three flags are true.
            if (!colorSelected2) {
                // Takes the first cut option named EX from the full list. If there is none,
                // nothing is added, but the flag below is still set.
                for (int j = 0; j < cutItems.size(); j++) {
                    if (cutItems.get(j).getItemName().equals("EX")) {
                        selectedCuts.add(cutItems.get(j));
                        break;
                    }
                }
                colorSelected2 = true;
            }
            if (!caratSelected) {
                for (int j = 0; j < polishItems.size(); j++) {
                    if (polishItems.get(j).getItemName().equals("EX")) {
                        selectedPolishes.add(polishItems.get(j));
                        break;
                    }
                }
                caratSelected = true;
            }
            if (!cps1Selected) {
                for (int j = 0; j < symItems.size(); j++) {
                    if (symItems.get(j).getItemName().equals("EX")) {
                        selectedSyms.add(symItems.get(j));
                        break;
                    }
                }
                cps1Selected = true;
            }
            // After the three guarded adds, every flag is true in this branch, so the EX button is
            // always highlighted here.
            if (colorSelected2 && caratSelected && cps1Selected) {
                exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                cutGroupSelected = true;
            }
            // If the three VG flags were already set, EX together with VG is now complete, so the
            // VG button is highlighted and allCpsSelected is set as well.
            if (cps2Selected && cutSelectedC && cps3Selected) {
                vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                allCpsSelected = true;
            }
        }
        // Both branches end here, so the cut, polish and symmetry grids redraw from their updated
        // chosen lists.
        refreshCutAdapter();
        refreshPolishAdapter();
        refreshSymAdapter();
    }

    // Toggles "EX" and "VG" for cut, polish and symmetry together.
    private void toggleExVgFilters() {
        // Clearing happens only when all six grade flags are set, covering EX and VG for cut,
        // polish and symmetry. If any one of them is missing, the else branch fills in the rest
        // instead, so a partial selection is first completed by a tap, not cleared.
        if (colorSelected2 && caratSelected && cps1Selected && cps2Selected && cutSelectedC && cps3Selected) {
            vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
            vgButton.setBackgroundResource(R.drawable.cps_bg);
            exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
            exButton.setBackgroundResource(R.drawable.cps_bg);
            // Six name-matched removal scans follow, for EX and then VG, in the chosen cuts,
            // polishes and symmetries in turn.
            for (int j = 0; j < selectedCuts.size(); j++) {
                if (selectedCuts.get(j).getItemName().equals("EX")) {
                    selectedCuts.remove(j);
                }
            }
            for (int j = 0; j < selectedCuts.size(); j++) {
                if (selectedCuts.get(j).getItemName().equals("VG")) {
                    selectedCuts.remove(j);
                }
            }
            for (int j = 0; j < selectedPolishes.size(); j++) {
                if (selectedPolishes.get(j).getItemName().equals("EX")) {
                    selectedPolishes.remove(j);
                }
            }
            for (int j = 0; j < selectedPolishes.size(); j++) {
                if (selectedPolishes.get(j).getItemName().equals("VG")) {
                    selectedPolishes.remove(j);
                }
            }
            for (int j = 0; j < selectedSyms.size(); j++) {
                if (selectedSyms.get(j).getItemName().equals("EX")) {
                    selectedSyms.remove(j);
                }
            }
            for (int j = 0; j < selectedSyms.size(); j++) {
                if (selectedSyms.get(j).getItemName().equals("VG")) {
                    selectedSyms.remove(j);
                }
            }
            // Clears all six grade flags and both group markers; both buttons were already
            // restyled to plain above.
            allCpsSelected = false;
            cps2Selected = false;
            cutSelectedC = false;
            cps3Selected = false;
            colorSelected2 = false;
            cps1Selected = false;
            caratSelected = false;
            cutGroupSelected = false;
        } else {
            // Each of the six adds is guarded by its own flag. Example: if EX is already complete
            // (colorSelected2, caratSelected and cps1Selected all true), only the VG cut, VG
            // polish and VG symmetry items are added.
            if (!colorSelected2) {
                for (int j = 0; j < cutItems.size(); j++) {
                    if (cutItems.get(j).getItemName().equals("EX")) {
                        selectedCuts.add(cutItems.get(j));
                        break;
                    }
                }
                colorSelected2 = true;
            }
            if (!cps2Selected) {
                for (int j = 0; j < cutItems.size(); j++) {
                    if (cutItems.get(j).getItemName().equals("VG")) {
                        selectedCuts.add(cutItems.get(j));
                        break;
                    }
                }
                cps2Selected = true;
            }
            if (!caratSelected) {
                for (int j = 0; j < polishItems.size(); j++) {
                    if (polishItems.get(j).getItemName().equals("EX")) {
                        selectedPolishes.add(polishItems.get(j));
                        break;
                    }
                }
                caratSelected = true;
            }
            if (!cutSelectedC) {
                for (int j = 0; j < polishItems.size(); j++) {
                    if (polishItems.get(j).getItemName().equals("VG")) {
                        selectedPolishes.add(polishItems.get(j));
                        break;
                    }
                }
                cutSelectedC = true;
            }
            if (!cps1Selected) {
                for (int j = 0; j < symItems.size(); j++) {
                    if (symItems.get(j).getItemName().equals("EX")) {
                        selectedSyms.add(symItems.get(j));
                        break;
                    }
                }
                cps1Selected = true;
            }
            if (!cps3Selected) {
                for (int j = 0; j < symItems.size(); j++) {
                    if (symItems.get(j).getItemName().equals("VG")) {
                        selectedSyms.add(symItems.get(j));
                        break;
                    }
                }
                cps3Selected = true;
            }
            // Once the guarded adds are done all six flags are true, so both buttons are
            // highlighted and both group markers are set.
            if (colorSelected2 && caratSelected && cps1Selected && cps2Selected && cutSelectedC && cps3Selected) {
                vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                cutGroupSelected = true;
                allCpsSelected = true;
            }
        }
        // The three grade adapters are refreshed after either branch, in the same order as in
        // toggleExFilters.
        refreshCutAdapter();
        refreshPolishAdapter();
        refreshSymAdapter();
    }

    /**
     * Wires up every filter list in one pass. For each attribute it builds the adapter from the
     * full and chosen lists, attaches a layout manager and an animator, and registers a touch
     * listener. On carat, shape, color, clarity and country, a long press made before any tap
     * first starts a new empty selection. On the other lists a long press does nothing.
     */
    private void setupRecyclerViews() {
        // Resets the carat state, namely the JSON array, the labels shown in autoLabelView and the
        // chosen ranges, so a rerun starts from nothing.
        weightRangesJson = new JSONArray();
        autoLabelView.removeAllViews();
        weightRanges = new ArrayList<>();
        caratAdapter = new StringAdapter(appContext, labelOptions, weightRanges);
        caratRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        caratRecycler.setItemAnimator(new DefaultItemAnimator());
        caratRecycler.setAdapter(caratAdapter);
        caratRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, caratRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Records that the carat list has been tapped, which stops a later long press from
                // discarding the chosen ranges.
                flagFilterD1 = true;
                toggleCarat(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press before any tap swaps in an empty weightRanges and sets the marker,
                // so only the first such press clears; after that it toggles exactly like a tap.
                if (!flagFilterD1) {
                    weightRanges = new ArrayList<>();
                    flagFilterD1 = true;
                }
                toggleCarat(position);
            }
        }));

        shapeAdapter = new ShapeAdapter(appContext, shapes, selectedShapes);
        // Two rows that scroll sideways, sized by each shape item's own measurements.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        shapeRecycler.setLayoutManager(manager);
        shapeRecycler.setItemAnimator(new DefaultItemAnimator());
        shapeRecycler.setAdapter(shapeAdapter);
        // From here on the field refers to a new empty list, a different object from the one
        // passed to ShapeAdapter above. The same reassignment follows each adapter below.
        selectedShapes = new ArrayList<>();
        shapeRecycler.addOnItemTouchListener(new GridItemClickListener(appContext, shapeRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                flagFilterY = true;
                toggleShape(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // As with carat, only a long press that comes before any shape tap resets the
                // selection.
                if (!flagFilterY) {
                    selectedShapes = new ArrayList<>();
                    flagFilterY = true;
                }
                toggleShape(position);
            }
        }));
        // The show-more label is made visible only when there are more than ten shapes; with ten
        // or fewer its visibility is left as it was.
        if (shapes.size() > 10) {
            showMoreLabel.setVisibility(View.VISIBLE);
            shapeListHeight = shapeRecycler.getHeight();
        }
        // These two run after the shape list is wired and before the color list is built.
        initShapeControls();
        initSelectionControls();

        colorAdapter = new ColorAdapter(appContext, colorList, selectedColors);
        colorRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setItemAnimator(new DefaultItemAnimator());
        colorRecycler.setAdapter(colorAdapter);
        selectedColors = new ArrayList<>();
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, colorRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the color list as tapped, so a long press after this no longer clears
                // selectedColors.
                colorSelected = true;
                toggleColor(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press before any color tap starts from an empty color selection.
                if (!colorSelected) {
                    selectedColors = new ArrayList<>();
                    colorSelected = true;
                }
                toggleColor(position);
            }
        }));

        cutAdapter = new CutAdapter(appContext, cutItems, selectedCuts);
        // Cut, symmetry and polish use four-column grids, and their long-press handlers are empty,
        // so only taps change them.
        cutRecycler.setLayoutManager(new GridLayoutManager(appContext, 4));
        cutRecycler.setItemAnimator(new DefaultItemAnimator());
        cutRecycler.setAdapter(cutAdapter);
        selectedCuts = new ArrayList<>();
        cutRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, cutRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sets cutSelected before delegating to toggleCut for the tapped position.
                cutSelected = true;
                toggleCut(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));

        symAdapter = new SymAdapter(appContext, symItems, selectedSyms);
        symRecycler.setLayoutManager(new GridLayoutManager(appContext, 4));
        symRecycler.setItemAnimator(new DefaultItemAnimator());
        symRecycler.setAdapter(symAdapter);
        selectedSyms = new ArrayList<>();
        symRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, symRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sets symSelected, then lets toggleSym handle the tapped position.
                symSelected = true;
                toggleSym(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));

        polishAdapter = new PolishAdapter(appContext, polishItems, selectedPolishes);
        polishRecycler.setLayoutManager(new GridLayoutManager(appContext, 4));
        polishRecycler.setItemAnimator(new DefaultItemAnimator());
        polishRecycler.setAdapter(polishAdapter);
        selectedPolishes = new ArrayList<>();
        polishRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, polishRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sets polishSelected, then lets togglePolish handle the tapped position.
                polishSelected = true;
                togglePolish(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));

        clarityAdapter = new ClarityAdapter(appContext, clarities, selectedClarities);
        // Clarity scrolls sideways in one row and has the same long-press reset as color.
        clarityRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        clarityRecycler.setItemAnimator(new DefaultItemAnimator());
        clarityRecycler.setAdapter(clarityAdapter);
        selectedClarities = new ArrayList<>();
        clarityRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, clarityRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                claritySelected = true;
                toggleClarity(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A clarity long press clears the chosen clarities only when no clarity tap has
                // happened yet.
                if (!claritySelected) {
                    selectedClarities = new ArrayList<>();
                    claritySelected = true;
                }
                toggleClarity(position);
            }
        }));

        flouAdapter = new FlouAdapter(appContext, flouList, selectedFlous);
        // Fluorescence options scroll sideways; only taps toggle them.
        flouRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        flouRecycler.setItemAnimator(new DefaultItemAnimator());
        flouRecycler.setAdapter(flouAdapter);
        selectedFlous = new ArrayList<>();
        flouRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, flouRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                flouSelected = true;
                toggleFlou(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));

        countryAdapter = new CountryAdapter(appContext, countryList, selectedCountries);
        // Country options scroll sideways, with a long-press reset that applies only until the
        // first tap.
        countryRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        countryRecycler.setItemAnimator(new DefaultItemAnimator());
        countryRecycler.setAdapter(countryAdapter);
        selectedCountries = new ArrayList<>();
        countryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, countryRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                countrySelected = true;
                toggleCountry(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // Until the first country tap, a long press replaces selectedCountries with an
                // empty list before toggling.
                if (!countrySelected) {
                    selectedCountries = new ArrayList<>();
                    countrySelected = true;
                }
                toggleCountry(position);
            }
        }));

        milkyAdapter = new MilkyAdapter(appContext, milkyList, selectedMilkies);
        // Milky options scroll sideways; only taps toggle them.
        milkyRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        milkyRecycler.setItemAnimator(new DefaultItemAnimator());
        milkyRecycler.setAdapter(milkyAdapter);
        selectedMilkies = new ArrayList<>();
        milkyRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, milkyRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                milkySelected = true;
                toggleMilky(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));

        brownAdapter = new BrownAdapter(appContext, brownList, selectedBrowns);
        // Brown options scroll sideways; only taps toggle them.
        brownRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        brownRecycler.setItemAnimator(new DefaultItemAnimator());
        brownRecycler.setAdapter(brownAdapter);
        selectedBrowns = new ArrayList<>();
        brownRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, brownRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                brownSelected = true;
                toggleBrown(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));

        labAdapter = new LabAdapter(appContext, labList, selectedLabs);
        // Lab options scroll sideways and are the last list wired; only taps toggle them.
        labRecycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        labRecycler.setItemAnimator(new DefaultItemAnimator());
        labRecycler.setAdapter(labAdapter);
        selectedLabs = new ArrayList<>();
        labRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, labRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                labSelected = true;
                toggleLab(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));
    }
}
