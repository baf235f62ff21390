/*
 * Holds the views and state of a stone search filter form shown in a bottom sheet. It can put the
 * whole form back to its blank state, or send a search body the caller has already built to the
 * server. Each chip group keeps a full option list, a list of chosen items, and "touched" and "all
 * selected" flags. resetForm empties the chosen lists and refreshes each group, clears every
 * from/to range field, and restores the tab, toggle and date-shortcut visuals. submitForm posts
 * the body and shows the server's message as a toast; both methods need the view fields and
 * context assigned before they run.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtils;
import app.util.JsonApi;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.config.ApiUrls;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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
import org.json.JSONObject;

import app.adapter.LabAdapter;
import app.adapter.MilkyAdapter;
import app.adapter.PolishAdapter;
import app.adapter.BrownAdapter;
import app.adapter.ShapeAdapter;
import app.adapter.SymAdapter;
import app.adapter.ClarityFilterAdapter;
import app.adapter.ColorFilterAdapter;
import app.adapter.CountryAdapter;
import app.adapter.CutAdapter;
import app.adapter.FlouAdapter;
import app.adapter.StringAdapter;
import app.callback.ResponseCallback;

// Bottom sheet holding the stone search filter form.
public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Multi-select spinners for fancy colour intensity and overtone. resetForm clears their
     * visible selection together with the other spinners.
     */
    MultiSelectSpinner fancyColorIntensitySpinner;
    ImageView expandIcon;
    /**
     * The TextInputLayout fields wrap the from/to range inputs. resetForm switches their error
     * display off so no earlier validation message survives a reset.
     */
    TextInputLayout widthFromLayout;
    MultiSelectSpinner overtoneSpinner;
    ImageView clearIcon;
    TextInputLayout widthToLayout;
    ImageView filterIcon;
    TextInputLayout heightFromLayout;
    TextInputLayout heightToLayout;
    /**
     * Used for colours, drawables and toasts in resetForm and in both submitForm callbacks. It
     * must be non-null whenever either runs, including when a server reply arrives some time after
     * the request.
     */
    Context context;
    boolean isAdvancedOpen;
    TextInputLayout girdleFromLayout;
    String searchQuery;
    ArrayList<String> colorOptions;
    LinearLayout mainContentLayout;
    TextInputLayout girdleToLayout;
    SessionManager sessionManager;
    ArrayList<String> fancyColorIntensityOptions;
    LinearLayout priceSectionLayout;
    TextInputLayout totalFromLayout;
    NestedScrollView scrollView;
    ArrayList<String> fancyOvertoneOptions;
    LinearLayout filterLayout;
    TextInputLayout totalToLayout;
    RelativeLayout headerLayout;
    LinearLayout sortLayout;
    TextInputLayout depthFromLayout;
    /**
     * Each chip RecyclerView here is paired with an adapter field for the same group, such as
     * shapeRecycler with shapeAdapter.
     */
    RecyclerView shapeRecycler;
    LinearLayout advanceFilterLayout;
    TextInputLayout depthToLayout;
    ShapeAdapter shapeAdapter;
    LinearLayout detailsLayout;
    TextInputLayout discFromLayout;
    LinearLayout advancedLayout;
    TextInputLayout discToLayout;
    /**
     * Lower bound of the depth range. Every from/to edit pair below has a matching pair of
     * TextInputLayout fields, and resetForm resets both halves of every pair in the same way.
     */
    TextInputEditText fromDepthEdit;
    TextInputLayout perCaratFromLayout;
    ImageView thumbUpIcon;
    Cut currentCut;
    TextInputEditText toDepthEdit;
    TextInputLayout perCaratToLayout;
    ImageView thumbDownIcon;
    Sym currentSym;
    TextInputEditText fromTableEdit;
    TextView titleText;
    Polish currentPolish;
    TextInputEditText toTableEdit;
    TextView allShapeText;
    RecyclerView milkyRecycler;
    TextInputEditText fromCrownAngleEdit;
    MilkyAdapter milkyAdapter;
    TextInputEditText toCrownAngleEdit;
    TextInputEditText fromCrownHeightEdit;
    RecyclerView clarityRecycler;
    TextInputEditText toCrownHeightEdit;
    ClarityFilterAdapter clarityAdapter;
    TextInputEditText fromPavilionAngleEdit;
    String selectedValue;
    TextInputEditText toPavilionAngleEdit;
    MultiSelectSpinner roughOriginSpinner;
    String selectedKey;
    TextView allMilkyText;
    TextInputEditText fromPavilionHeightEdit;
    MultiSelectSpinner keyToSymbolSpinner;
    RecyclerView brownRecycler;
    TextInputEditText toPavilionHeightEdit;
    RecyclerView cutRecycler;
    BrownAdapter brownAdapter;
    TextInputEditText fromLengthEdit;
    TextInputEditText etMinDate;
    TextView allClarityText;
    CutAdapter cutAdapter;
    TextInputEditText toLengthEdit;
    TextInputEditText etMaxDate;
    RecyclerView colorRecycler;
    TextInputEditText fromWidthEdit;
    TextView summaryText;
    ColorFilterAdapter colorAdapter;
    TextInputEditText toWidthEdit;
    TextView resultCountText;
    TextInputEditText fromHeightEdit;
    TextView searchTitleText;
    TextView allBrownText;
    /**
     * Upper bound of the height range, paired with fromHeightEdit and heightToLayout despite its
     * shorter name.
     */
    TextInputEditText heightTo;
    EditText certificateInput;
    TextView allCutText;
    RecyclerView flouRecycler;
    TextInputEditText fromGirdleEdit;
    LinearLayout exContainer;
    LinearLayout cutSection;
    FlouAdapter flouAdapter;
    TextInputEditText toGirdleEdit;
    LinearLayout bgmContainer;
    TextView allColorText;
    RelativeLayout colorPanel;
    TextInputEditText fromTotalEdit;
    LinearLayout brownLayout;
    /**
     * Shows the applied filters as labels. resetForm removes every label this view reports.
     */
    AutoLabelUI labelLayout;
    RecyclerView polishRecycler;
    TextInputEditText toTotalEdit;
    LinearLayout milkyListLayout;
    /**
     * Unlike the other range pairs, the weight bounds are plain EditText fields, so resetForm only
     * empties their text and touches no error or cursor state.
     */
    EditText fromWeightEdit;
    PolishAdapter polishAdapter;
    TextInputEditText fromRatioEdit;
    LinearLayout flourLayout;
    EditText toWeightEdit;
    TextInputEditText toRatioEdit;
    LinearLayout exLayout;
    EditText caratSearchInput;
    TextView allFluText;
    TextInputEditText fromDiscEdit;
    LinearLayout bottomLayout;
    RecyclerView labRecycler;
    TextInputEditText toDiscEdit;
    LinearLayout bottomLayout2;
    LabAdapter labAdapter;
    TextInputEditText fromPerCaratEdit;
    LinearLayout sortByLayout;
    TextView allPolishText;
    TextInputEditText toPerCaratEdit;
    TextView selectedDateText;
    LinearLayout polishSection;
    TextInputLayout tableFromLayout;
    /**
     * The six private spinners pair with the private option lists and the selected-value lists
     * declared further down. resetForm clears each spinner's selection and also replaces both
     * lists.
     */
    private MultiSelectSpinner tableBlackSpinner;
    LinearLayout bottomBar;
    RecyclerView symRecycler;
    TextInputLayout tableToLayout;
    private MultiSelectSpinner sideBlackSpinner;
    Button applyButton;
    SymAdapter symAdapter;
    TextInputLayout crownAngleFromLayout;
    private MultiSelectSpinner brownSpinner;
    TextView allLabText;
    TextInputLayout crownAngleToLayout;
    private MultiSelectSpinner openIncSpinner;
    RecyclerView countryRecycler;
    TextInputLayout crownHeightFromLayout;
    private MultiSelectSpinner culetSpinner;
    RecyclerView weightRangeRecycler;
    LinearLayout symLayout;
    CountryAdapter countryAdapter;
    TextInputLayout crownHeightToLayout;
    private MultiSelectSpinner exFacetSpinner;
    StringAdapter weightRangeAdapter;
    TextView allSymText;
    TextInputLayout pavilionAngleFromLayout;
    /**
     * Date shortcut labels. resetForm gives both the plain edittext_bg look with black text, which
     * matches dateFilterActive being false.
     */
    private TextView last7DaysLabel;
    Button colorButton;
    TextView vgText;
    TextInputLayout pavilionAngleToLayout;
    private TextView last30DaysLabel;
    Button fancyTabButton;
    TextView exText;
    TextInputLayout pavilionHeightFromLayout;
    LinearLayout fancyLayout;
    TextView exVgText;
    TextInputLayout pavilionHeightToLayout;
    RelativeLayout colorLayout;
    TextView noBlackText;
    TextView allCountryText;
    TextInputLayout lengthFromLayout;
    MultiSelectSpinner colorSpinner;
    ImageView closeIcon;
    TextInputLayout lengthToLayout;
    /**
     * Every chip group follows one pattern: a full option list, a chosen list, a touched flag and
     * an all-selected flag. resetForm sets the all-selected flags false and empties the chosen
     * lists, but leaves the full option lists and the touched flags as they are.
     */
    boolean allShapesChecked = false;
    boolean cutAllowed = false;
    boolean isLoading = false;
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    int defaultHeight = 0;
    boolean isDefaultState = true;
    ArrayList<Clarity> clarities = new ArrayList<>();
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    boolean clarityTouched = false;
    boolean allClaritySelected = false;
    ArrayList<Color> colors = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    boolean colorTouched = false;
    boolean colorAllSelected = false;
    String searchQuery2 = "";
    /**
     * JSON form of the chosen weight ranges. resetForm replaces it with a new empty array right
     * after weightRanges is cleared.
     */
    JSONArray weightRangesJson = new JSONArray();
    /**
     * Chosen weight ranges. During a reset, those also present in appliedFilters are removed
     * first, then updateOptionFilter runs, and only then is the list emptied.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<String> appliedFilters = new ArrayList<>();
    boolean weightRangeTouched = false;
    boolean allWeightRangesSelected = false;
    String selectedShapeId = "-1";
    String selectedColorId = "-1";
    String selectedClarityId = "-1";
    ArrayList<String> shapeLabels = new ArrayList<>();
    ArrayList<String> colorLabels = new ArrayList<>();
    ArrayList<String> clarityLabels = new ArrayList<>();
    ArrayList<String> cutLabels = new ArrayList<>();
    ArrayList<String> keyToSymList = new ArrayList<>();
    /**
     * False means the plain colour tab is active. resetForm restores that state, with colorPanel
     * and colorLayout shown and fancyLayout hidden.
     */
    boolean isFancyColor = false;
    boolean isColorOpen = false;
    boolean isClarityOpen = false;
    boolean dateFilterActive = false;
    /**
     * Include and exclude modes for the key-to-symbol filter. With both false neither thumb icon
     * is highlighted, which is how resetForm leaves them.
     */
    boolean isKeyToSymInclude = false;
    boolean isKeyToSymExclude = false;
    boolean cutTouched = false;
    boolean allCutSelected = false;
    ArrayList<Cut> cuts = new ArrayList<>();
    ArrayList<Cut> selectedCuts = new ArrayList<>();
    ArrayList<Polish> polishesList = new ArrayList<>();
    ArrayList<Polish> selectedPolishesList = new ArrayList<>();
    boolean polishTouched = false;
    boolean allPolishSelected = false;
    ArrayList<Sym> symItems = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();
    boolean symTouched = false;
    boolean allSymSelected = false;
    boolean allChecked = false;
    /**
     * Flags behind the exText, exVgText, vgText and noBlackText quick picks. resetForm clears them
     * together with those texts' colours and backgrounds, so flags and visuals agree.
     */
    boolean cutGroupSelected = false;
    boolean cutExSelected = false;
    boolean polishExSelected = false;
    boolean symExSelected = false;
    boolean cutVgSelected = false;
    boolean polishVgSelected = false;
    boolean symVgSelected = false;
    boolean isGirdleSet = false;
    boolean isCuletSet = false;
    boolean brownNonSelected = false;
    boolean isNoBlack = false;
    boolean milkyTouched = false;
    boolean allMilkySelected = false;
    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();
    ArrayList<Brown> brownItems = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();
    boolean brownTouched = false;
    boolean allBrownSelected = false;
    ArrayList<Flou> fluorescences = new ArrayList<>();
    ArrayList<Flou> selectedFluorescences = new ArrayList<>();
    boolean flouTouched = false;
    boolean fluAllToggle = false;
    ArrayList<Lab> labOptions = new ArrayList<>();
    ArrayList<Lab> selectedLabs = new ArrayList<>();
    boolean labTouched = false;
    boolean allLabSelected = false;
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<Country> selectedCountries = new ArrayList<>();
    boolean countryTouched = false;
    boolean countryAllToggle = false;
    boolean isDateSelected = false;
    boolean expandToggle = false;
    boolean isFancyColor2 = false;
    /**
     * Starts true, and resetForm sets it true again while emptying the min and max date fields.
     */
    boolean dateCleared = true;
    boolean isSortExpanded = false;
    boolean isFilterChanged = false;
    /**
     * resetForm replaces selectedRoughOrigins with a new list but keeps roughOriginOptions, so the
     * rough origin choices stay available after a reset.
     */
    ArrayList<String> roughOriginOptions = new ArrayList<>();
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    /**
     * resetForm replaces these option lists with new empty ones. After a reset they hold no
     * options until they are filled again, and anything still referring to an old list object
     * keeps its old contents.
     */
    private ArrayList<String> tableBlackOptions = new ArrayList<>();
    private ArrayList<String> sideBlackOptions = new ArrayList<>();
    private ArrayList<String> brownOptions = new ArrayList<>();
    private ArrayList<String> openInclOptions = new ArrayList<>();
    private ArrayList<String> culetOptions = new ArrayList<>();
    private ArrayList<String> exFacetOptions = new ArrayList<>();
    ArrayList<String> selectedTableBlack = new ArrayList<>();
    ArrayList<String> selectedSideBlack = new ArrayList<>();
    ArrayList<String> selectedBrownShades = new ArrayList<>();
    ArrayList<String> selectedOpenIncl = new ArrayList<>();
    ArrayList<String> selectedCulets = new ArrayList<>();
    ArrayList<String> selectedExFacets = new ArrayList<>();
    /**
     * Set only by the one-argument constructor. It is null whenever the no-argument constructor
     * created the sheet.
     */
    String pendingQuery;

    /**
     * Public no-argument constructor, which the Android fragment framework uses when it re-creates
     * the sheet. pendingQuery stays null on that path.
     */
    public DiamondFilterSheet() {
    }

    /**
     * The lint ValidFragment check is suppressed because fragments are expected to be built
     * without constructor arguments. The query given here is held only in the field, not in the
     * fragment's argument bundle.
     */
    @SuppressLint("ValidFragment")
    public DiamondFilterSheet(String pendingQuery) {
        this.pendingQuery = pendingQuery;
    }

    /**
     * Returns every part of the form to its blank state without closing the sheet. It must run
     * only after all view fields and context are bound, because it uses each of them without a
     * null check. A group's refresh call runs only if that group had something chosen, so groups
     * with nothing chosen are not redrawn.
     */
    private void resetForm() {
        dateCleared = true;
        etMinDate.setText("");
        etMaxDate.setText("");
        caratSearchInput.setText("");
        caratSearchInput.clearFocus();
        certificateInput.setText("");
        certificateInput.clearFocus();
        // Writes an empty sort name to PrefsStore, so a sort chosen earlier is not kept across the
        // reset.
        PrefsStore.setSortName(context, "");
        // Collapses the sort and advanced area: both flags go false, the arrow shows ic_down, and
        // advancedLayout is removed from layout, not just hidden.
        isSortExpanded = false;
        expandToggle = false;
        expandIcon.setImageResource(R.drawable.ic_down);
        advancedLayout.setVisibility(View.GONE);
        // Each range pair from here on gets the same steps: empty text, field error cleared, the
        // wrapping layout's error area switched off, focus cleared and cursor hidden. This leaves
        // no half-typed value or stale message on screen.
        fromDepthEdit.setText("");
        toDepthEdit.setText("");
        fromDepthEdit.clearFocus();
        toDepthEdit.clearFocus();
        fromDepthEdit.setError(null);
        toDepthEdit.setError(null);
        depthToLayout.setErrorEnabled(false);
        depthFromLayout.setErrorEnabled(false);
        fromDepthEdit.setCursorVisible(false);
        toDepthEdit.setCursorVisible(false);
        fromTableEdit.setText("");
        toTableEdit.setText("");
        fromTableEdit.setError(null);
        toTableEdit.setError(null);
        fromTableEdit.clearFocus();
        toTableEdit.clearFocus();
        tableFromLayout.setErrorEnabled(false);
        tableToLayout.setErrorEnabled(false);
        fromTableEdit.setCursorVisible(false);
        toTableEdit.setCursorVisible(false);
        fromRatioEdit.setText("");
        toRatioEdit.setText("");
        fromRatioEdit.setError(null);
        toRatioEdit.setError(null);
        fromRatioEdit.setCursorVisible(false);
        toRatioEdit.setCursorVisible(false);
        fromRatioEdit.clearFocus();
        toRatioEdit.clearFocus();
        fromCrownAngleEdit.setText("");
        toCrownAngleEdit.setText("");
        fromCrownAngleEdit.setError(null);
        toCrownAngleEdit.setError(null);
        fromCrownAngleEdit.clearFocus();
        toCrownAngleEdit.clearFocus();
        crownAngleToLayout.setErrorEnabled(false);
        crownAngleToLayout.setErrorEnabled(false);
        fromCrownAngleEdit.setCursorVisible(false);
        toCrownAngleEdit.setCursorVisible(false);
        fromCrownHeightEdit.setText("");
        toCrownHeightEdit.setText("");
        fromCrownHeightEdit.clearFocus();
        toCrownHeightEdit.clearFocus();
        fromCrownHeightEdit.setError(null);
        toCrownHeightEdit.setError(null);
        crownHeightToLayout.setErrorEnabled(false);
        crownHeightFromLayout.setErrorEnabled(false);
        fromCrownHeightEdit.setCursorVisible(false);
        toCrownHeightEdit.setCursorVisible(false);
        fromPavilionAngleEdit.setText("");
        toPavilionAngleEdit.setText("");
        fromPavilionAngleEdit.setError(null);
        toPavilionAngleEdit.setError(null);
        fromPavilionAngleEdit.setCursorVisible(false);
        toPavilionAngleEdit.setCursorVisible(false);
        fromPavilionAngleEdit.clearFocus();
        toPavilionAngleEdit.clearFocus();
        pavilionAngleToLayout.setErrorEnabled(false);
        pavilionAngleFromLayout.setErrorEnabled(false);
        fromPavilionHeightEdit.setText("");
        toPavilionHeightEdit.setText("");
        fromPavilionHeightEdit.setError(null);
        toPavilionHeightEdit.setError(null);
        fromPavilionHeightEdit.setCursorVisible(false);
        toPavilionHeightEdit.setCursorVisible(false);
        fromPavilionHeightEdit.clearFocus();
        toPavilionHeightEdit.clearFocus();
        pavilionHeightToLayout.setErrorEnabled(false);
        pavilionHeightFromLayout.setErrorEnabled(false);
        fromLengthEdit.setText("");
        toLengthEdit.setText("");
        fromLengthEdit.setError(null);
        toLengthEdit.setError(null);
        fromLengthEdit.setCursorVisible(false);
        toLengthEdit.setCursorVisible(false);
        fromLengthEdit.clearFocus();
        toLengthEdit.clearFocus();
        lengthToLayout.setErrorEnabled(false);
        lengthFromLayout.setErrorEnabled(false);
        fromWidthEdit.setText("");
        toWidthEdit.setText("");
        fromWidthEdit.setError(null);
        toWidthEdit.setError(null);
        fromWidthEdit.setCursorVisible(false);
        toWidthEdit.setCursorVisible(false);
        fromWidthEdit.clearFocus();
        toWidthEdit.clearFocus();
        widthToLayout.setErrorEnabled(false);
        widthFromLayout.setErrorEnabled(false);
        fromHeightEdit.setText("");
        heightTo.setText("");
        fromHeightEdit.setError(null);
        heightTo.setError(null);
        fromHeightEdit.setCursorVisible(false);
        heightTo.setCursorVisible(false);
        fromHeightEdit.clearFocus();
        heightTo.clearFocus();
        heightToLayout.setErrorEnabled(false);
        heightFromLayout.setErrorEnabled(false);
        fromGirdleEdit.setText("");
        toGirdleEdit.setText("");
        fromGirdleEdit.setError(null);
        toGirdleEdit.setError(null);
        fromGirdleEdit.setCursorVisible(false);
        toGirdleEdit.setCursorVisible(false);
        fromGirdleEdit.clearFocus();
        toGirdleEdit.clearFocus();
        girdleToLayout.setErrorEnabled(false);
        girdleFromLayout.setErrorEnabled(false);
        fromTotalEdit.setText("");
        toTotalEdit.setText("");
        fromTotalEdit.setError(null);
        toTotalEdit.setError(null);
        fromTotalEdit.setCursorVisible(false);
        toTotalEdit.setCursorVisible(false);
        fromTotalEdit.clearFocus();
        toTotalEdit.clearFocus();
        totalToLayout.setErrorEnabled(false);
        totalFromLayout.setErrorEnabled(false);
        fromDiscEdit.setText("");
        toDiscEdit.setText("");
        fromDiscEdit.setError(null);
        toDiscEdit.setError(null);
        fromDiscEdit.setCursorVisible(false);
        toDiscEdit.setCursorVisible(false);
        fromDiscEdit.clearFocus();
        toDiscEdit.clearFocus();
        discFromLayout.setErrorEnabled(false);
        discToLayout.setErrorEnabled(false);
        fromPerCaratEdit.setText("");
        toPerCaratEdit.setText("");
        fromPerCaratEdit.setError(null);
        toPerCaratEdit.setError(null);
        fromPerCaratEdit.setCursorVisible(false);
        toPerCaratEdit.setCursorVisible(false);
        fromPerCaratEdit.clearFocus();
        toPerCaratEdit.clearFocus();
        perCaratFromLayout.setErrorEnabled(false);
        perCaratToLayout.setErrorEnabled(false);
        // New empty lists replace both the chosen values and the option lists of the six private
        // spinners, rather than being cleared in place.
        selectedTableBlack = new ArrayList<>();
        selectedSideBlack = new ArrayList<>();
        selectedBrownShades = new ArrayList<>();
        selectedOpenIncl = new ArrayList<>();
        selectedCulets = new ArrayList<>();
        selectedExFacets = new ArrayList<>();
        tableBlackOptions = new ArrayList<>();
        sideBlackOptions = new ArrayList<>();
        brownOptions = new ArrayList<>();
        openInclOptions = new ArrayList<>();
        culetOptions = new ArrayList<>();
        exFacetOptions = new ArrayList<>();
        fromWeightEdit.setText("");
        toWeightEdit.setText("");
        // The all-selected flags go false before the chosen lists are emptied and refreshed below,
        // so each refresh runs with the flag already off.
        allShapesChecked = false;
        colorAllSelected = false;
        allClaritySelected = false;
        allCutSelected = false;
        allPolishSelected = false;
        allSymSelected = false;
        fluAllToggle = false;
        allMilkySelected = false;
        allBrownSelected = false;
        countryAllToggle = false;
        allLabSelected = false;
        // removeAll uses equals to drop every chosen item that matches an item in the full list.
        // For example, 2 of 10 shapes chosen leaves selectedShapes empty and makes one
        // updateShapeFilter call. With 0 chosen, both the removal and the refresh are skipped.
        if (selectedShapes.size() > 0) {
            selectedShapes.removeAll(shapes);
            updateShapeFilter();
        }
        if (selectedCuts.size() > 0) {
            selectedCuts.removeAll(cuts);
            updateCutFilter();
        }
        if (selectedPolishesList.size() > 0) {
            selectedPolishesList.removeAll(polishesList);
            refreshPolish();
        }
        if (selectedSyms.size() > 0) {
            selectedSyms.removeAll(symItems);
            refreshSym();
        }
        if (selectedFluorescences.size() > 0) {
            selectedFluorescences.removeAll(fluorescences);
            updateFlouFilter();
        }
        if (selectedCountries.size() > 0) {
            selectedCountries.removeAll(countries);
            updateCountryFilter();
        }
        if (selectedBrown.size() > 0) {
            selectedBrown.removeAll(brownItems);
            refreshBrown();
        }
        if (selectedColors.size() > 0) {
            selectedColors.removeAll(colors);
            updateColorFilter();
        }
        if (selectedMilkies.size() > 0) {
            selectedMilkies.removeAll(milkies);
            refreshMilky();
        }
        if (selectedClarities.size() > 0) {
            selectedClarities.removeAll(clarities);
            updateClarityFilter();
        }
        if (selectedLabs.size() > 0) {
            selectedLabs.removeAll(labOptions);
            refreshLab();
        }
        fromWeightEdit.setText("");
        toWeightEdit.setText("");
        // Labels are removed one at a time by the text labelLayout reports for them.
        List<String> listOfLabels = labelLayout.getListOfLabels();
        for (int i = 0; i < listOfLabels.size(); i++) {
            labelLayout.removeLabel(listOfLabels.get(i));
        }
        // Applied ranges are taken out before updateOptionFilter runs, and the remaining ones are
        // cleared after it. For example, weightRanges [a, b, c] with appliedFilters [b] gives [a,
        // c] during the call, then an empty list.
        weightRanges.removeAll(appliedFilters);
        updateOptionFilter();
        weightRanges.clear();
        weightRangesJson = new JSONArray();
        // Switches back to the plain colour tab: the fancy panel is hidden, the colour panels are
        // shown, the colour button gets selection_color text and the fancy tab button gets black
        // text.
        fancyLayout.setVisibility(View.GONE);
        isFancyColor = false;
        colorPanel.setVisibility(View.VISIBLE);
        colorLayout.setVisibility(View.VISIBLE);
        fancyLayout.setVisibility(View.GONE);
        colorButton.setBackgroundResource(R.drawable.round_white_bg);
        colorButton.setTextColor(context.getResources().getColor(R.color.selection_color));
        fancyTabButton.setBackgroundResource(R.drawable.round_white_bg);
        fancyTabButton.setTextColor(context.getResources().getColor(R.color.text_black));
        // The label lists and the key-to-symbol and rough-origin selections get fresh empty lists.
        cutLabels = new ArrayList<>();
        clarityLabels = new ArrayList<>();
        colorLabels = new ArrayList<>();
        keyToSymList = new ArrayList<>();
        selectedRoughOrigins = new ArrayList<>();
        isColorOpen = false;
        isClarityOpen = false;
        dateFilterActive = false;
        // Both date shortcuts return to the unselected look.
        last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
        last7DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));
        last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
        last30DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));
        // Clears the visible selection of every multi-select spinner. This is separate from
        // replacing the lists behind some of them above.
        colorSpinner.clearSelection();
        fancyColorIntensitySpinner.clearSelection();
        overtoneSpinner.clearSelection();
        keyToSymbolSpinner.clearSelection();
        roughOriginSpinner.clearSelection();
        tableBlackSpinner.clearSelection();
        sideBlackSpinner.clearSelection();
        brownSpinner.clearSelection();
        openIncSpinner.clearSelection();
        culetSpinner.clearSelection();
        exFacetSpinner.clearSelection();
        isKeyToSymInclude = false;
        isKeyToSymExclude = false;
        // Both thumb icons get a light gray background and their default images, so neither
        // include nor exclude looks active.
        thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down);
        thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up);
        // Resets the girdle, culet, brown and quick-pick flags, then restyles the four quick-pick
        // texts with black text on cps_bg to match.
        allChecked = false;
        isGirdleSet = false;
        cutGroupSelected = false;
        cutExSelected = false;
        polishExSelected = false;
        symExSelected = false;
        cutVgSelected = false;
        polishVgSelected = false;
        symVgSelected = false;
        isCuletSet = false;
        brownNonSelected = false;
        exText.setTextColor(context.getResources().getColor(R.color.text_black));
        exText.setBackgroundResource(R.drawable.cps_bg);
        exVgText.setTextColor(context.getResources().getColor(R.color.text_black));
        exVgText.setBackgroundResource(R.drawable.cps_bg);
        vgText.setTextColor(context.getResources().getColor(R.color.text_black));
        vgText.setBackgroundResource(R.drawable.cps_bg);
        isNoBlack = false;
        noBlackText.setTextColor(context.getResources().getColor(R.color.text_black));
        noBlackText.setBackgroundResource(R.drawable.cps_bg);
        cutAllowed = false;
        // Scroll back to the top of the form once the reset has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // headerLayout.getTop() is read only when the runnable runs, so it reflects the
                // layout after advancedLayout and fancyLayout were removed.
                scrollView.scrollTo(0, headerLayout.getTop());
            }
        });

    }

    /**
     * Posts jsonBody unchanged to ApiUrls.saveSearchCriteriaAddUrl through
     * JsonApi.postJsonChecked, so the caller must build the complete criteria object. The outcome
     * arrives later through the callback, and both branches report it as a toast using context.
     */
    private void submitForm(JSONObject jsonBody) {
        JsonApi.postJsonChecked(q(), ApiUrls.saveSearchCriteriaAddUrl, jsonBody, true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                // Shows the error text that JsonApi passes back, unchanged.
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON object with an integer status and a string message.
                    // If the body is not JSON, or either key is missing or of the wrong type,
                    // control goes to the catch branch and the exception text is toasted instead.
                    // Otherwise the message is shown for every status value.
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    ToastUtils.showToast(context, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, e.getMessage());
                }
            }
        });
    }

}
