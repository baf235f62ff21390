/*
 * Builds a filter form for searching diamonds: W0 finds every view in the given layout and makes
 * this object the click listener for the tappable ones. It also gives each paired from/to numeric
 * field a DecimalInputFilter and a RangeTextWatcher. Two flags read from v() hide whole sections.
 * Field state (isFancyColor, dateFilterActive, isClarityOpen, isColorOpen, pendingQuery) picks the
 * active colour tab, the highlighted quick-date label and the search hint. Carat range labels are
 * loaded into appliedFilters before refreshLab and loadInclusions run, and a scroll listener on
 * the shape list then toggles its two edge icons. All registered taps meet in this class's single
 * View.OnClickListener callback, so every view that callback touches must be bound in W0 first.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.PolishAdapter;
import app.session.SessionManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import java.util.ArrayList;

/**
 * Every tappable view registered in W0 shares this object as its listener, so one onClick callback
 * tells the sources apart.
 */
public class DiamondFilterSheet extends com.google.android.material.bottomsheet.b_2 implements View.OnClickListener {

    /**
     * Read once in W0 to choose between the plain colour panel (false, the default) and the
     * fancy-colour panel (true); W0 itself never changes it.
     */
    boolean isFancyColor = false;
    /**
     * Together with isColorOpen, this is read in W0 only when dateFilterActive is true, to pick
     * the highlighted quick-date label; isClarityOpen is checked first and wins when both are
     * true.
     */
    boolean isClarityOpen = false;
    boolean isColorOpen = false;
    LinearLayout priceSectionLayout, detailsLayout, flourLayout, bottomBar, milkyListLayout, sortLayout, flourListLayout, advanceFilterLayout;
    Button fancyTabButton;
    Button colorButton;
    RelativeLayout colorLayout, colorPanel;
    LinearLayout fancyLayout;
    EditText fromWeightEdit, toWeightEdit, caratSearchInput, certificateInput;
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();
    /**
     * Refilled by W0 with ten carat range labels in ascending order, cleared first so repeated
     * setup does not pile up entries.
     */
    ArrayList<String> appliedFilters = new ArrayList<>();
    PolishAdapter milkyAdapter2;
    RecyclerView caratRecycler, shapeRecycler, colorRecycler, clarityRecycler, cutRecycler, polishRecycler, symRecycler, milkyRecycler, brownRecycler,
            countryList, labRecycler, countryRecycler;
    TextView moreShapeText, allColorText, allClarityText, allCutText, allPolishText, allSymText,
            allMilkyText, allShadeText, allFluText, allLabText, allCountryText, vgText, exText, applyButton2, noBlackText;
    RelativeLayout headerLayout;
    TextView clearText, applyText2, applyText, resetText;
    TextInputEditText etMinDate, etMaxDate;
    TextInputEditText fromDepthEdit, toDepthEdit, fromTableEdit, toTableEdit, fromCrownAngleEdit, toCrownAngleEdit, fromCrownHeightEdit, toCrownHeightEdit
            , fromPavilionAngleEdit, toPavilionAngleEdit, fromPavilionHeightEdit, toPavilionHeightEdit,
            fromLengthEdit, toLengthEdit, fromWidthEdit, toWidthEdit, fromHeightEdit, heightTo,
            fromGirdleEdit, toGirdleEdit, fromTotalEdit, toTotalEdit, fromDiscEdit, toDiscEdit, fromPerCaratEdit, toPerCaratEdit, fromRatioEdit, toRatioEdit;
    TextView ratioTitle;
    /**
     * Holds the "isEbid" flag read in W0; when true, the upload-date title and its layout are
     * hidden.
     */
    boolean dirty;
    NestedScrollView scrollView;
    LinearLayout exContainer, bgmContainer, filterLayout, searchLayout;
    ImageView filterIcon, clearIcon, expandIcon, closeIcon, thumbUpIcon, thumbDownIcon;
    LinearLayout mainContentLayout, filterTitleLayout, advancedLayout, bottomLayout;
    LinearLayout cutListLayout, polishListLayout, symListLayout, uploadDateLayout;
    AutoLabelUI labelLayout;
    Button applyButton;
    /**
     * Taken from the session's user details under the key "uId" and cast to String.
     */
    String userId;
    Context context;
    /**
     * Despite its name, this holds the SessionManager built in W0 and used to read the user
     * details.
     */
    SessionManager listAdapter;
    private TextView last7DaysLabel, last30DaysLabel;
    /**
     * Starts false, so W0 leaves both quick-date labels unhighlighted unless this is set to true
     * before W0 runs.
     */
    boolean dateFilterActive = false;
    /**
     * Set to true when the clear area at the end of the date title is tapped, just before both
     * date fields are emptied.
     */
    boolean dateCleared = true;
    MultiSelectSpinner roughOriginSpinner, colorSpinner, fancyColorIntensitySpinner, overtoneSpinner, keyToSymbolSpinner;
    private MultiSelectSpinner tableBlackSpinner, sideBlackSpinner, brownSpinner, openIncSpinner, culetSpinner, exFacetSpinner;

    boolean loaded = false;
    /**
     * W0 compares this with "newArrival" to merge the stone-id and certificate search into one
     * field; W0 never assigns it.
     */
    String pendingQuery;
    TextInputLayout depthFromLayout, depthToLayout, discFromLayout, discToLayout, caratToLayout, caratFromLayout, upperWeightLayout, lowerWeightLayout,
            crownAngleFromLayout, crownAngleToLayout, crownHeightFromLayout, crownHeightToLayout, pavilionAngleFromLayout,
            lengthRatioLayout, pavilionHeightToLayout, pvHeightToLayout, lengthFromLayout, lengthToLayout, widthFromLayout, widthToLayout,
            heightFromLayout, heightToLayout, griddleFromLayout, girdleLayout, culetLayout, tableLayout;

    @Override
    public void W0(View view, Bundle savedInstanceState) {
        super.W0(view, savedInstanceState);
        context = q();

        // Both flag reads are guarded against v() returning null; in that case dirty keeps its
        // current value (false on a new instance) and no section is hidden.
        if (v() != null) {
            dirty = v().getBoolean("isEbid");
        }
        listAdapter = new SessionManager(context);
        // getUserDetails returns a map read by key; the "uId" entry is cast straight to String.
        userId = (String) listAdapter.getUserDetails().get("uId");

        priceSectionLayout = view.findViewById(R.id.li_stat);
        detailsLayout = view.findViewById(R.id.li_cut);
        flourLayout = view.findViewById(R.id.li_flu);
        bottomBar = view.findViewById(R.id.li_lab);
        milkyListLayout = view.findViewById(R.id.li_milk);
        sortLayout = view.findViewById(R.id.symbolLayout);
        flourListLayout = view.findViewById(R.id.li_rough_origin); // Rough Origin
        last7DaysLabel = view.findViewById(R.id.btnlastsvnDays);
        last30DaysLabel = view.findViewById(R.id.btnlastthrtyDays);
        // The quick-date labels send taps to this class's onClick; their highlight is set further
        // down from dateFilterActive.
        last7DaysLabel.setOnClickListener(this);
        last30DaysLabel.setOnClickListener(this);
        advanceFilterLayout = view.findViewById(R.id.mainAdvanceFilter);
        fancyTabButton = view.findViewById(R.id.btnFancyColor);
        fancyTabButton.setOnClickListener(this);

        if (v() != null) {
            // A true "twinstone" flag hides eight section layouts and the fancy-colour tab. The
            // isFancyColor block below only changes that tab's background and text colour, never
            // its visibility, so it stays hidden.
            if (v().getBoolean("twinstone")) {
                priceSectionLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                flourLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                milkyListLayout.setVisibility(View.GONE);
                sortLayout.setVisibility(View.GONE);
                flourListLayout.setVisibility(View.GONE);
                advanceFilterLayout.setVisibility(View.GONE);

                fancyTabButton.setVisibility(View.GONE);
            }
        }

        resetText = view.findViewById(R.id.txtReset);
        resetText.setOnClickListener(this);
        applyText = view.findViewById(R.id.txtApply);
        applyText.setOnClickListener(this);
        etMinDate = view.findViewById(R.id.edtFromDate);
        etMaxDate = view.findViewById(R.id.edtToDate);
        clearText = view.findViewById(R.id.txtDateTitle);
        // The date fields are made non-focusable so a tap neither places a cursor nor opens the
        // keyboard; the tap reaches this class's onClick instead.
        etMinDate.setFocusable(false);
        etMinDate.setFocusableInTouchMode(false);
        etMinDate.setOnClickListener(this);
        etMaxDate.setFocusable(false);
        etMaxDate.setFocusableInTouchMode(false);
        etMaxDate.setOnClickListener(this);
        fromRatioEdit = view.findViewById(R.id.edtRatioFromLayout);
        toRatioEdit = view.findViewById(R.id.edtRatioToLayout);
        ratioTitle = view.findViewById(R.id.txtRatioTitle);
        roughOriginSpinner = view.findViewById(R.id.selectRoughOrigin);
        tableBlackSpinner = view.findViewById(R.id.spinnertableblack);
        sideBlackSpinner = view.findViewById(R.id.spinnersideblack);
        brownSpinner = view.findViewById(R.id.spinnerwhiteinc);
        openIncSpinner = view.findViewById(R.id.spinneropeninc);
        culetSpinner = view.findViewById(R.id.spinnerculet);
        exFacetSpinner = view.findViewById(R.id.spinnerexfacet);
        scrollView = view.findViewById(R.id.scroll_main);
        headerLayout = view.findViewById(R.id.relativeMain);
        // The header is forced visible here whatever visibility the layout gives it.
        headerLayout.setVisibility(View.VISIBLE);
        mainContentLayout = view.findViewById(R.id.lnrMain);
        labelLayout = view.findViewById(R.id.label_view);
        fromWeightEdit = view.findViewById(R.id.etFromLabel);
        toWeightEdit = view.findViewById(R.id.etToLabel);
        caratSearchInput = view.findViewById(R.id.etStoneId);
        certificateInput = view.findViewById(R.id.edtCertificate);
        // setFilters replaces any filters the field already had, such as a length limit from the
        // layout; each DecimalInputFilter is given the same field it is attached to.
        fromWeightEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromWeightEdit)});
        toWeightEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toWeightEdit)});
        applyButton = view.findViewById(R.id.btAddLabel);
        caratRecycler = view.findViewById(R.id.recCarat);
        shapeRecycler = view.findViewById(R.id.shapeRecyclerView);
        colorRecycler = view.findViewById(R.id.colorRecyclerView);
        allColorText = view.findViewById(R.id.txtAllColor);
        allColorText.setOnClickListener(this::onClick);
        clarityRecycler = view.findViewById(R.id.clarityRecyclerView);
        allClarityText = view.findViewById(R.id.txtAllClarity);
        allClarityText.setOnClickListener(this::onClick);
        moreShapeText = view.findViewById(R.id.txtMoreShape);
        moreShapeText.setOnClickListener(this);
        allCutText = view.findViewById(R.id.txtAllCut);
        allCutText.setOnClickListener(this);
        cutListLayout = view.findViewById(R.id.cutLinearLayout);
        colorPanel = view.findViewById(R.id.cutLayout);
        polishListLayout = view.findViewById(R.id.polishLinearLayout);
        symListLayout = view.findViewById(R.id.symLinearLayout);
        // Several TextInputLayout fields below hold layouts whose ids differ from the field names;
        // go by the id. For example, upperWeightLayout holds the table-from layout, and
        // lengthRatioLayout holds the pavilion-angle-to layout.
        depthFromLayout = view.findViewById(R.id.inputDepthFromLayout);
        depthToLayout = view.findViewById(R.id.inputDepthToLayout);
        fromDepthEdit = view.findViewById(R.id.edtDepthFromLayout);
        toDepthEdit = view.findViewById(R.id.edtDepthToLayout);
        discFromLayout = view.findViewById(R.id.inputDiscFromLayout);
        discToLayout = view.findViewById(R.id.inputDiscToLayout);
        caratToLayout = view.findViewById(R.id.inputcaratToLayout);
        caratFromLayout = view.findViewById(R.id.inputcaratFromLayout);
        fromDepthEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromDepthEdit)});
        toDepthEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toDepthEdit)});
        upperWeightLayout = view.findViewById(R.id.inputTableFromLayout);
        lowerWeightLayout = view.findViewById(R.id.inputTableToLayout);
        fromTableEdit = view.findViewById(R.id.edtTableFromLayout);
        toTableEdit = view.findViewById(R.id.edtTableToLayout);
        fromTableEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromTableEdit)});
        toTableEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toTableEdit)});

        crownAngleFromLayout = view.findViewById(R.id.inputCrAngleFromLayout);
        crownAngleToLayout = view.findViewById(R.id.inputCrAngleToLayout);
        fromCrownAngleEdit = view.findViewById(R.id.edtCrAngleFromLayout);
        toCrownAngleEdit = view.findViewById(R.id.edtCrAngleToLayout);
        fromCrownAngleEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromCrownAngleEdit)});
        toCrownAngleEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toCrownAngleEdit)});

        crownHeightFromLayout = view.findViewById(R.id.inputCrHeightFromLayout);
        crownHeightToLayout = view.findViewById(R.id.inputCrHeightToLayout);
        fromCrownHeightEdit = view.findViewById(R.id.edtCrHeightFromLayout);
        toCrownHeightEdit = view.findViewById(R.id.edtCrHeightToLayout);
        fromCrownHeightEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromCrownHeightEdit)});
        toCrownHeightEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toCrownHeightEdit)});

        pavilionAngleFromLayout = view.findViewById(R.id.inputPvAngleFromLayout);
        lengthRatioLayout = view.findViewById(R.id.inputPvAngleToLayout);
        fromPavilionAngleEdit = view.findViewById(R.id.edtPvAngleFromLayout);
        toPavilionAngleEdit = view.findViewById(R.id.edtPvAngleToLayout);
        fromPavilionAngleEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromPavilionAngleEdit)});
        toPavilionAngleEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toPavilionAngleEdit)});


        // pavilionHeightToLayout holds the pavilion-height-from layout, and pvHeightToLayout holds
        // the to layout.
        pavilionHeightToLayout = view.findViewById(R.id.inputPvHeightFromLayout);
        pvHeightToLayout = view.findViewById(R.id.inputPvHeightToLayout);
        fromPavilionHeightEdit = view.findViewById(R.id.edtPvHeightFromLayout);
        toPavilionHeightEdit = view.findViewById(R.id.edtPvHeightToLayout);
        fromPavilionHeightEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromPavilionHeightEdit)});
        toPavilionHeightEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toPavilionHeightEdit)});

        lengthFromLayout = view.findViewById(R.id.inputLengthFromLayout);
        lengthToLayout = view.findViewById(R.id.inputLengthToLayout);
        fromLengthEdit = view.findViewById(R.id.edtLengthFromLayout);
        toLengthEdit = view.findViewById(R.id.edtLengthToLayout);
        fromLengthEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromLengthEdit)});
        toLengthEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toLengthEdit)});
        widthFromLayout = view.findViewById(R.id.inputWidthFromLayout);
        widthToLayout = view.findViewById(R.id.inputWidthToLayout);
        fromWidthEdit = view.findViewById(R.id.edtWidthFromLayout);
        toWidthEdit = view.findViewById(R.id.edtWidthToLayout);
        fromWidthEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromWidthEdit)});
        toWidthEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toWidthEdit)});


        heightFromLayout = view.findViewById(R.id.inputHeightFromLayout);
        heightToLayout = view.findViewById(R.id.inputHeightToLayout);
        fromHeightEdit = view.findViewById(R.id.edtHeightFromLayout);
        heightTo = view.findViewById(R.id.edtHeightToLayout);
        fromHeightEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromHeightEdit)});
        heightTo.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, heightTo)});


        griddleFromLayout = view.findViewById(R.id.inputGriddleFromLayout);
        girdleLayout = view.findViewById(R.id.inputGriddleToLayout);
        fromGirdleEdit = view.findViewById(R.id.edtGriddleFromLayout);
        toGirdleEdit = view.findViewById(R.id.edtGriddleToLayout);
        fromGirdleEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromGirdleEdit)});
        toGirdleEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, toGirdleEdit)});


        // culetLayout and tableLayout hold the total from and to layouts, not culet or table ones.
        culetLayout = view.findViewById(R.id.inputTotalFromLayout);
        tableLayout = view.findViewById(R.id.inputTotalToLayout);
        fromTotalEdit = view.findViewById(R.id.edtTotalFromLayout);
        toTotalEdit = view.findViewById(R.id.edtTotalToLayout);


        fromDiscEdit = view.findViewById(R.id.edtDiscFromLayout);
        toDiscEdit = view.findViewById(R.id.edtDiscToLayout);
        fromPerCaratEdit = view.findViewById(R.id.edtcaratFromLayout);
        toPerCaratEdit = view.findViewById(R.id.edtcaratToLayout);


        // The total, discount and per-carat fields get different first arguments (7, 5, 7) from
        // the measurement fields above (3). The ratio fields further down get 8. Both ends of a
        // pair always get the same arguments.
        fromTotalEdit.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, fromTotalEdit)});
        toTotalEdit.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, toTotalEdit)});

        fromDiscEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, fromDiscEdit)});
        toDiscEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, toDiscEdit)});

        fromPerCaratEdit.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, fromPerCaratEdit)});
        toPerCaratEdit.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, toPerCaratEdit)});


        // Every from and to field gets its own RangeTextWatcher built around that same field; the
        // watchers are separate instances and share no state here.
        fromDepthEdit.addTextChangedListener(new RangeTextWatcher(fromDepthEdit));
        toDepthEdit.addTextChangedListener(new RangeTextWatcher(toDepthEdit));


        fromTableEdit.addTextChangedListener(new RangeTextWatcher(fromTableEdit));
        toTableEdit.addTextChangedListener(new RangeTextWatcher(toTableEdit));


        fromCrownAngleEdit.addTextChangedListener(new RangeTextWatcher(fromCrownAngleEdit));
        toCrownAngleEdit.addTextChangedListener(new RangeTextWatcher(toCrownAngleEdit));


        fromCrownHeightEdit.addTextChangedListener(new RangeTextWatcher(fromCrownHeightEdit));
        toCrownHeightEdit.addTextChangedListener(new RangeTextWatcher(toCrownHeightEdit));


        fromPavilionAngleEdit.addTextChangedListener(new RangeTextWatcher(fromPavilionAngleEdit));
        toPavilionAngleEdit.addTextChangedListener(new RangeTextWatcher(toPavilionAngleEdit));

        fromPavilionHeightEdit.addTextChangedListener(new RangeTextWatcher(fromPavilionHeightEdit));
        toPavilionHeightEdit.addTextChangedListener(new RangeTextWatcher(toPavilionHeightEdit));


        fromLengthEdit.addTextChangedListener(new RangeTextWatcher(fromLengthEdit));
        toLengthEdit.addTextChangedListener(new RangeTextWatcher(toLengthEdit));


        fromWidthEdit.addTextChangedListener(new RangeTextWatcher(fromWidthEdit));
        toWidthEdit.addTextChangedListener(new RangeTextWatcher(toWidthEdit));

        fromHeightEdit.addTextChangedListener(new RangeTextWatcher(fromHeightEdit));
        heightTo.addTextChangedListener(new RangeTextWatcher(heightTo));


        fromGirdleEdit.addTextChangedListener(new RangeTextWatcher(fromGirdleEdit));
        toGirdleEdit.addTextChangedListener(new RangeTextWatcher(toGirdleEdit));


        fromTotalEdit.addTextChangedListener(new RangeTextWatcher(fromTotalEdit));
        toTotalEdit.addTextChangedListener(new RangeTextWatcher(toTotalEdit));


        fromDiscEdit.addTextChangedListener(new RangeTextWatcher(fromDiscEdit));
        toDiscEdit.addTextChangedListener(new RangeTextWatcher(toDiscEdit));


        fromPerCaratEdit.addTextChangedListener(new RangeTextWatcher(fromPerCaratEdit));
        toPerCaratEdit.addTextChangedListener(new RangeTextWatcher(toPerCaratEdit));


        // The ratio fields get their watchers before their filters, unlike the other pairs.
        // Filters act on typed text before it is stored, so either order gives the watcher the
        // same filtered text.
        fromRatioEdit.addTextChangedListener(new RangeTextWatcher(fromRatioEdit));
        toRatioEdit.addTextChangedListener(new RangeTextWatcher(toRatioEdit));

        fromRatioEdit.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, fromRatioEdit)});
        toRatioEdit.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, toRatioEdit)});


        // Each "all" label is only a tap target here; the select-all behaviour, if any, lives in
        // onClick.
        allPolishText = view.findViewById(R.id.txtAllPolish);
        allPolishText.setOnClickListener(this);
        allSymText = view.findViewById(R.id.txtAllSym);
        allSymText.setOnClickListener(this);
        allPolishText = view.findViewById(R.id.txtAllPolish);
        allPolishText.setOnClickListener(this);
        allMilkyText = view.findViewById(R.id.txtAllMilky);
        allMilkyText.setOnClickListener(this);
        allShadeText = view.findViewById(R.id.txtAllShade);
        allShadeText.setOnClickListener(this);
        allFluText = view.findViewById(R.id.txtAllFlu);
        allFluText.setOnClickListener(this);
        allLabText = view.findViewById(R.id.txtAllLab);
        allLabText.setOnClickListener(this);
        allCountryText = view.findViewById(R.id.txtAllCountry);
        allCountryText.setOnClickListener(this);
        cutRecycler = view.findViewById(R.id.cutRecyclerView);
        polishRecycler = view.findViewById(R.id.polishRecyclerView);
        symRecycler = view.findViewById(R.id.symRecyclerView);
        milkyRecycler = view.findViewById(R.id.milkyRecyclerView);
        brownRecycler = view.findViewById(R.id.shadeRecyclerView);
        // countryList holds the fluorescence recycler, while countryRecycler below holds the
        // country one.
        countryList = view.findViewById(R.id.fluorescenceRecyclerView);
        labRecycler = view.findViewById(R.id.labRecyclerView);
        countryRecycler = view.findViewById(R.id.countryRecyclerView);
        exText = view.findViewById(R.id.txtEX);
        vgText = view.findViewById(R.id.txtVG);
        // applyButton2 holds the txtNoBGm text view and, like exText, vgText and noBlackText, is
        // only wired to onClick.
        applyButton2 = view.findViewById(R.id.txtNoBGm);
        noBlackText = view.findViewById(R.id.txtNoBlack);
        exText.setOnClickListener(this);
        vgText.setOnClickListener(this);
        applyButton2.setOnClickListener(this);
        noBlackText.setOnClickListener(this);
        // colorButton and fancyTabButton act as a pair of tabs whose look is set from isFancyColor
        // below.
        colorButton = view.findViewById(R.id.btnColor);
        colorButton.setOnClickListener(this);
        filterTitleLayout = view.findViewById(R.id.layoutFilterTitle);
        advancedLayout = view.findViewById(R.id.linearParamLayout);
        bottomLayout = view.findViewById(R.id.linearBottomView);
        expandIcon = view.findViewById(R.id.imgExpand);
        // clearIcon holds the left arrow and filterIcon the right arrow; only the shape-list
        // scroll listener at the end changes their visibility.
        clearIcon = view.findViewById(R.id.btn_Left);
        filterIcon = view.findViewById(R.id.btn_Right);
        expandIcon.setOnClickListener(this);

        fancyLayout = view.findViewById(R.id.fancyLayout);
        colorLayout = view.findViewById(R.id.colorLayout);
        colorSpinner = view.findViewById(R.id.selectFancyColor);
        fancyColorIntensitySpinner = view.findViewById(R.id.selectIntensity);
        overtoneSpinner = view.findViewById(R.id.selectOvertone);
        keyToSymbolSpinner = view.findViewById(R.id.spinnerKeyToSymbol);

        // Both thumb icons route to onClick; nothing else about them is set here.
        thumbUpIcon = view.findViewById(R.id.imgThumbUp);
        thumbUpIcon.setOnClickListener(this);
        thumbDownIcon = view.findViewById(R.id.imgThumbDown);
        thumbDownIcon.setOnClickListener(this);

        // Both branches give both buttons the same round white background, so only the text colour
        // marks the active tab. colorPanel (the cutLayout id) is shown only with the plain colour
        // tab.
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


        // With dateFilterActive true, the 7-day label is highlighted when isClarityOpen is true.
        // If isClarityOpen is false and isColorOpen is true, the 30-day label is highlighted
        // instead. If both are false, neither label is touched and both keep their layout look.
        // For example, false/true highlights 30 days, and true/true highlights 7 days.
        if (dateFilterActive) {
            if (!isClarityOpen) {
                if (isColorOpen) {
                    last30DaysLabel.setBackgroundResource(R.drawable.rect_primary_border);
                    last30DaysLabel.setTextColor(q().getResources().getColor(R.color.white));
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    last7DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));

                }
            } else {
                last7DaysLabel.setBackgroundResource(R.drawable.rect_primary_border);
                last7DaysLabel.setTextColor(q().getResources().getColor(R.color.white));
                last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                last30DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));

            }
        } else {
            // With no active date filter, both labels are reset to the plain background and black
            // text, undoing any earlier highlight.
            last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
            last7DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));
            last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
            last30DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));

        }

        closeIcon = view.findViewById(R.id.imgClose);
        closeIcon.setOnClickListener(this);
        filterLayout = view.findViewById(R.id.linearReset);
        searchLayout = view.findViewById(R.id.linearSearch);
        // exContainer holds the linearCart layout and bgmContainer the linearSaveSearch layout;
        // both are tap targets for onClick.
        exContainer = view.findViewById(R.id.linearCart);
        exContainer.setOnClickListener(this);
        bgmContainer = view.findViewById(R.id.linearSaveSearch);
        bgmContainer.setOnClickListener(this);

        // The labels run from "0.30 - 0.49" to the open-ended "5.00+"; position in this list is
        // the order of the ten ranges.
        appliedFilters.clear();
        appliedFilters.add("0.30 - 0.49");
        appliedFilters.add("0.50 - 0.69");
        appliedFilters.add("0.70 - 0.89");
        appliedFilters.add("0.90 - 0.99");
        appliedFilters.add("1.00 - 1.19");
        appliedFilters.add("1.20 - 1.49");
        appliedFilters.add("1.50 - 1.99");
        appliedFilters.add("2.00 - 2.99");
        appliedFilters.add("3.00 - 4.99");
        appliedFilters.add("5.00+");

        // A tap on the drawable at the end of the date title clears both dates
        clearText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, final MotionEvent event) {
                // Only the finger-up event is checked, so a press-and-drag counts only where it is
                // released. For example, with getRight() at 600 and total right padding 80, a
                // release at raw x 530 (at least 520) clears both dates.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (clearText.getRight() - clearText.getTotalPaddingRight())) {
                        dateCleared = true;
                        etMinDate.setText("");
                        etMaxDate.setText("");
                    }
                }
                // Returning true consumes every touch on the title, including those outside the
                // clear area, so the title gets no ordinary click handling.
                return true;
            }
        });
        // These run after appliedFilters is filled and after every view above is bound; applyText2
        // and uploadDateLayout are looked up only after they return.
        refreshLab();
        loadInclusions();
        applyText2 = view.findViewById(R.id.tv_upload_date);
        uploadDateLayout = view.findViewById(R.id.li_upload_date);


        // The upload-date title and layout always share one visibility, driven only by the
        // "isEbid" flag stored in dirty.
        if (dirty) {
            applyText2.setVisibility(View.GONE);
            uploadDateLayout.setVisibility(View.GONE);
        } else {
            applyText2.setVisibility(View.VISIBLE);
            uploadDateLayout.setVisibility(View.VISIBLE);
        }

        // The null check comes first because equals is called on pendingQuery. When it is
        // "newArrival", the certificate field is hidden and the stone-id field's hint names both
        // kinds of search.
        if (pendingQuery != null) {
            if (pendingQuery.equals("newArrival")) {
                certificateInput.setVisibility(View.GONE);
                caratSearchInput.setHint(R.string.searchStoneId_certificateNo);
            }
        }

        // Shows or hides the left/right arrows of the shape list by scroll direction
        shapeRecycler.l(new RecyclerView.u_2() {
            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                // A positive dx hides filterIcon and shows clearIcon, and a zero dx shows both. A
                // negative dx hides clearIcon and shows filterIcon. For example, dx = 12 leaves
                // only clearIcon visible, and dx = -5 leaves only filterIcon visible.
                super.b(recyclerView, dx, dy);
                clearIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(dx > 0 ? View.GONE : View.VISIBLE);

                // The first two calls already cover dx = 0; this block restates it, and the checks
                // below can only change the result for a negative dx.
                if (dx == 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                    filterIcon.setVisibility(View.VISIBLE);

                }

                if (dx < 0) {
                    clearIcon.setVisibility(View.GONE);
                    filterIcon.setVisibility(View.VISIBLE);
                }

            }
        });
    }

}
