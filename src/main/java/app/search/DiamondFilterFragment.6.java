/*
 * Holds references to the views of a diamond search form and fills them all in one pass. The
 * single shown method, bindViews, takes an inflated root view and assigns every view field by
 * resource id. Many fields are static, so every instance shares one slot for them, and other
 * classes in this package (or any class, for the public ones) can reach those views without
 * holding the fragment. Until bindViews runs, every view field is null. Each later call replaces
 * the shared static references with views from the newest root.
 */
package app.search;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import java.util.ArrayList;

// Filter fragment for the diamond search form; holds the form's views.
public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so shared by all instances. bindViews fills these from the btnSearch, btnReset and
     * btnsaveSearch ids, in the order two, one, three.
     */
    static ImageView imageFilterTwo, imageFilterOne, imageFilterThree;
    private LinearLayout cartLayout;
    /**
     * Despite the name, bindViews binds this to the linearSaveSearch container. It is static and
     * package-visible, so the last bound root decides which view it points to.
     */
    static LinearLayout clarityFilter;
    /**
     * Bound to the ratio from and to inputs, edtRatioFromLayout and edtRatioToLayout, not to any
     * discount field.
     */
    private TextInputEditText discountInput1, discountInput2;
    private TextView ratioLabel;
    private TextInputEditText fromDateInput, toDateInput;
    /**
     * Go by the ids in bindViews, not the names. polishSpinner gets spinnersideblack,
     * claritySpinner gets spinnerwhiteinc, symSpinner gets spinneropeninc, and tableBlackSpinner
     * gets spinnertableblack.
     */
    private MultiSelectSpinner roughOriginSpinner, tableBlackSpinner, polishSpinner, claritySpinner, symSpinner, culetSpinner, exFacetSpinner;
    private TextView allClarityText, clearLabel, colorTitle;
    /**
     * Package-private rather than private, so other classes in this package can read or change
     * these labels on an instance.
     */
    TextView allColorText, allCutText, caratTitleLabel, clarityTitle, cutLabel, polishLabel;
    private TextView bidTypeText;
    private LinearLayout eBidLayout;
    private MultiSelectSpinner keyToSymbolSpinner;
    private ImageView checkIcon, backIcon2;
    private LinearLayout advancedLayout;
    private EditText stoneIdField, certificateEdit;
    /**
     * Static holder for the linearSearch container, shared across instances.
     */
    static LinearLayout searchLayout;
    private LinearLayout cutFilter;
    /**
     * Public and static, so any class can reach the form's root layout (relMain). It stays null
     * until some instance has run bindViews.
     */
    public static RelativeLayout formLayout;
    /**
     * The only field given a value at construction. It starts as an empty list and bindViews never
     * touches it.
     */
    private ArrayList<Sym> symItems = new ArrayList<>();
    /**
     * Private static, so it is shared by instances but visible only inside this class. bindViews
     * sets it to linearBottomView.
     */
    private static LinearLayout bottomContainer;
    static LinearLayout resetLayout;
    public static ScrollView scrollView;
    /**
     * Private static expand icon (imgExpand). Like the other statics, it is overwritten on each
     * bindViews call.
     */
    private static ImageView expandIcon;
    private static LinearLayout filterTitleLayout;
    private TextView allMilkyText, allShadeText, allPolishText, allFluorescenceText;
    private LinearLayout polishLayout;
    private LinearLayout symLayout;
    /**
     * Static reference to cutLinearLayout. The RelativeLayout with the cutLayout id goes into
     * bottomPanel instead.
     */
    static LinearLayout cutContainer;
    private LinearLayout bottomBar;
    RecyclerView itemList;
    /**
     * Static, so the color list (colorRecyclerView) can be reached package-wide without an
     * instance.
     */
    static RecyclerView colorRecycler;
    Button colorButton, fancyColorButton;
    /**
     * Static fancyLayout container, bound beside the fancy color, intensity and overtone spinners.
     */
    static LinearLayout fancyColorLayout;
    RelativeLayout colorLayout;
    MultiSelectSpinner fancyColorSpinner, intensitySpinner, overtoneSpinner;
    /**
     * Bound to the lnrMain id.
     */
    static LinearLayout layoutFilterFour;
    AutoLabelUI autoLabelView;
    /**
     * These are bound to etFromLabel, etStoneId and etToLabel. They are separate from
     * stoneIdField, which holds edtStoneId.
     */
    EditText caratFromEdit, editFilterW, caratToEdit;
    /**
     * Static button from btAddLabel, shared across instances.
     */
    static Button addCaratButton;
    RecyclerView caratRecycler, cutRecycler;
    private RecyclerView clarityRecycler, polishRecycler, symRecycler;
    private TextView exButton, vgButton, allLabel, noBlackButton;
    private RecyclerView flouRecycler, milkyRecycler, brownRecycler, labRecycler, countryRecycler;
    /**
     * From here down, each measurement has a pair of TextInputLayouts and a pair of
     * TextInputEditTexts. Which field holds which input is set by its id in bindViews, not by its
     * name.
     */
    private TextInputLayout depthFromLayout, inputLayout;
    /**
     * Bound to the depth edit texts edtDepthFromLayout and edtDepthToLayout.
     */
    private TextInputEditText caratMinInput, caratMaxInput;
    private TextInputLayout reportLayout3, reportLayout4;
    /**
     * Bound to the table inputs: caratInput gets edtTableFromLayout and certLayout4 gets
     * edtTableToLayout.
     */
    private TextInputEditText caratInput, certLayout4;
    /**
     * certInput3 is a TextInputLayout, the crown angle "to" wrapper, even though its name suggests
     * an input.
     */
    private TextInputLayout crAngleFromLayout, certInput3;
    /**
     * certInput4 holds the crown angle "from" edit text. crownAngleToEdit holds the "to" edit
     * text.
     */
    private TextInputEditText certInput4, crownAngleToEdit;
    private TextInputLayout crHeightFromLayout, crHeightToLayout;
    private TextInputEditText crHeightFromInput, crHeightToInput;
    private TextInputLayout pvAngleFromLayout, pvAngleToLayout;
    /**
     * Bound to the pavilion angle from and to edit texts.
     */
    private TextInputEditText depthMinInput, depthMaxInput;
    private TextInputLayout pvHeightFromLayout, pvHeightToLayout;
    /**
     * Bound to the pavilion height from and to edit texts.
     */
    private TextInputEditText designInput, depthInput;
    private TextInputLayout lengthFromLayout, lengthToLayout;
    /**
     * fromLength gets the length "from" edit text. crownInput gets the length "to" edit text.
     */
    private TextInputEditText fromLength, crownInput;
    private TextInputLayout sizeLayout3, sizeLayout4;
    /**
     * depthInput3 gets the width "from" edit text. widthToEdit gets the width "to" edit text.
     */
    private TextInputEditText depthInput3, widthToEdit;
    /**
     * These two are the height layouts, inputHeightFromLayout and inputHeightToLayout.
     */
    private TextInputLayout depthLayout3, depthLayout4;
    private TextInputEditText fromHeight, heightMaxInput;
    private TextInputLayout girdleFromLayout, girdleToLayout;
    private TextInputEditText fromGirdle, girdleInput4;
    /**
     * Bound to inputTotalFromLayout and inputTotalToLayout.
     */
    private TextInputLayout girdleLayout3, girdleLayout4;
    /**
     * Bound to inputDiscFromLayout and inputDiscToLayout.
     */
    private TextInputLayout culetLayout3, culetLayout4;


    private TextInputLayout caratFromLayout, caratToLayout;
    /**
     * culetInput3 and colorInput hold the total "from" and "to" edit texts.
     */
    private TextInputEditText culetInput3, colorInput;
    private TextInputEditText discFromEdit, discToEdit;
    private TextInputEditText caratFromInput, caratToInput;

    /**
     * colorLabel gets txtDateTitle and clarityLabel gets txtRegular. The last two fields are bound
     * to the btnlastsvnDays and btnlastthrtyDays views.
     */
    private TextView colorLabel, clarityLabel, allLabText, allCountryText, allSymText, lastSevenDaysText, clarityTextView;
    /**
     * Package-private labels. statusLabel gets txtWidthTitle and textFilterL gets
     * txtTotalPriceTitle.
     */
    TextView fluorescenceLabel, milkyLabel, shadeLabel, labLabel, countryTitle, parameterLabel
            , actionLabel, resetLabel, statusLabel, heightLabel, lengthLabel,
            depthLabel, tableLabel, pavilionHeightLabel, pavilionAngleLabel, crownHeightLabel,
            crownAngleLabel, textFilterL, girdleTitle, symTitle;
    /**
     * Bound to btn_Left and btn_Right respectively.
     */
    ImageView backIcon, bottomArrow;
    RelativeLayout bottomPanel;

    // Looks up each view of the search form by its id in the given root view.
    private void bindViews(View view) {
        // findViewById searches the given view and its descendants, and returns null when the id
        // is absent. The result is cast to each field's declared type, so an id whose view has a
        // different class fails with a ClassCastException at that line. Each lookup stands alone,
        // so the order of these lines has no effect on the result.
        cartLayout = view.findViewById(R.id.linearCart);
        clarityFilter = view.findViewById(R.id.linearSaveSearch);
        discountInput1 = view.findViewById(R.id.edtRatioFromLayout);
        discountInput2 = view.findViewById(R.id.edtRatioToLayout);
        ratioLabel = view.findViewById(R.id.txtRatioTitle);
        fromDateInput = view.findViewById(R.id.edtFromDate);
        toDateInput = view.findViewById(R.id.edtToDate);
        roughOriginSpinner = view.findViewById(R.id.selectRoughOrigin);
        tableBlackSpinner = view.findViewById(R.id.spinnertableblack);
        polishSpinner = view.findViewById(R.id.spinnersideblack);
        claritySpinner = view.findViewById(R.id.spinnerwhiteinc);
        symSpinner = view.findViewById(R.id.spinneropeninc);
        culetSpinner = view.findViewById(R.id.spinnerculet);
        exFacetSpinner = view.findViewById(R.id.spinnerexfacet);
        colorLabel = view.findViewById(R.id.txtDateTitle);
        clarityLabel = view.findViewById(R.id.txtRegular);
        bidTypeText = view.findViewById(R.id.txtEBid);
        eBidLayout = view.findViewById(R.id.EBidLayout);
        keyToSymbolSpinner = view.findViewById(R.id.spinnerKeyToSymbol);
        checkIcon = view.findViewById(R.id.imgThumbUp);
        backIcon2 = view.findViewById(R.id.imgThumbDown);
        clearLabel = view.findViewById(R.id.txtMoreShape);
        colorTitle = view.findViewById(R.id.titleColor);
        caratTitleLabel = view.findViewById(R.id.txtCartTitle);
        clarityTitle = view.findViewById(R.id.titleClarity);
        cutLabel = view.findViewById(R.id.titleCut);
        polishLabel = view.findViewById(R.id.titlePolish);
        symTitle = view.findViewById(R.id.titleSym);
        fluorescenceLabel = view.findViewById(R.id.titleFluorescence);
        milkyLabel = view.findViewById(R.id.titleMilky);
        shadeLabel = view.findViewById(R.id.titleShade);
        labLabel = view.findViewById(R.id.titleLab);
        countryTitle = view.findViewById(R.id.titleCountry);
        parameterLabel = view.findViewById(R.id.txtTitle);
        actionLabel = view.findViewById(R.id.txtSearch);
        resetLabel = view.findViewById(R.id.txtReset);
        depthLabel = view.findViewById(R.id.txtDepthTitle);
        tableLabel = view.findViewById(R.id.txtTableTitle);
        heightLabel = view.findViewById(R.id.txtHeightTitle);
        statusLabel = view.findViewById(R.id.txtWidthTitle);
        lengthLabel = view.findViewById(R.id.txtLengthTitle);
        pavilionHeightLabel = view.findViewById(R.id.txtPHeightTitle);
        pavilionAngleLabel = view.findViewById(R.id.txtPAngleTitle);
        crownHeightLabel = view.findViewById(R.id.txtCHeightTitle);
        crownAngleLabel = view.findViewById(R.id.txtCAngleTitle);
        textFilterL = view.findViewById(R.id.txtTotalPriceTitle);
        girdleTitle = view.findViewById(R.id.txtGridleTitle);
        // The static assignments in this method change state seen by every instance, not only this
        // one.
        expandIcon = view.findViewById(R.id.imgExpand);
        advancedLayout = view.findViewById(R.id.linearParamLayout);
        bottomContainer = view.findViewById(R.id.linearBottomView);
        filterTitleLayout = view.findViewById(R.id.layoutFilterTitle);
        // These two public statics become visible to every class as soon as they are assigned
        // here.
        scrollView = view.findViewById(R.id.scroll_main);
        formLayout = view.findViewById(R.id.relMain);
        bottomBar = view.findViewById(R.id.bottomLayout);
        stoneIdField = view.findViewById(R.id.edtStoneId);
        certificateEdit = view.findViewById(R.id.edtCertificate);
        // The image buttons feed the shared static fields declared at the top of the class.
        imageFilterTwo = view.findViewById(R.id.btnSearch);
        imageFilterOne = view.findViewById(R.id.btnReset);
        imageFilterThree = view.findViewById(R.id.btnsaveSearch);
        resetLayout = view.findViewById(R.id.linearReset);
        searchLayout = view.findViewById(R.id.linearSearch);
        cutFilter = view.findViewById(R.id.linearUpdate);
        // Each "all" text view sits beside the recycler of the same group that is bound further
        // down.
        allColorText = view.findViewById(R.id.txtAllColor);
        allClarityText = view.findViewById(R.id.txtAllClarity);
        allCutText = view.findViewById(R.id.txtAllCut);
        cutContainer = view.findViewById(R.id.cutLinearLayout);
        // A RelativeLayout, so the cutLayout id must name a RelativeLayout in the inflated root,
        // or the cast fails.
        bottomPanel = view.findViewById(R.id.cutLayout);
        polishLayout = view.findViewById(R.id.polishLinearLayout);
        symLayout = view.findViewById(R.id.symLinearLayout);
        allPolishText = view.findViewById(R.id.txtAllPolish);
        allSymText = view.findViewById(R.id.txtAllSym);
        allPolishText = view.findViewById(R.id.txtAllPolish);
        allFluorescenceText = view.findViewById(R.id.txtAllFlu);
        allMilkyText = view.findViewById(R.id.txtAllMilky);
        allShadeText = view.findViewById(R.id.txtAllShade);
        allLabText = view.findViewById(R.id.txtAllLab);
        allCountryText = view.findViewById(R.id.txtAllCountry);
        // A general list with the recycler_view id, kept apart from the per-attribute recyclers.
        itemList = view.findViewById(R.id.recycler_view);
        colorRecycler = view.findViewById(R.id.colorRecyclerView);
        colorButton = view.findViewById(R.id.btnColor);
        fancyColorButton = view.findViewById(R.id.btnFancyColor);
        fancyColorLayout = view.findViewById(R.id.fancyLayout);
        colorLayout = view.findViewById(R.id.colorLayout);
        fancyColorSpinner = view.findViewById(R.id.selectFancyColor);
        intensitySpinner = view.findViewById(R.id.selectIntensity);
        overtoneSpinner = view.findViewById(R.id.selectOvertone);
        layoutFilterFour = view.findViewById(R.id.lnrMain);
        autoLabelView = view.findViewById(R.id.label_view);
        caratFromEdit = view.findViewById(R.id.etFromLabel);
        editFilterW = view.findViewById(R.id.etStoneId);
        caratToEdit = view.findViewById(R.id.etToLabel);
        // Assigning this static button replaces the one any earlier instance stored.
        addCaratButton = view.findViewById(R.id.btAddLabel);
        caratRecycler = view.findViewById(R.id.recCarat);
        clarityRecycler = view.findViewById(R.id.clarityRecyclerView);
        cutRecycler = view.findViewById(R.id.cutRecyclerView);
        polishRecycler = view.findViewById(R.id.polishRecyclerView);
        symRecycler = view.findViewById(R.id.symRecyclerView);
        // Quick-pick text views (txtEX, txtVG, txtNoBGm, txtNoBlack). allLabel is the one given
        // txtNoBGm.
        exButton = view.findViewById(R.id.txtEX);
        vgButton = view.findViewById(R.id.txtVG);
        allLabel = view.findViewById(R.id.txtNoBGm);
        noBlackButton = view.findViewById(R.id.txtNoBlack);
        flouRecycler = view.findViewById(R.id.fluorescenceRecyclerView);
        milkyRecycler = view.findViewById(R.id.milkyRecyclerView);
        brownRecycler = view.findViewById(R.id.shadeRecyclerView);
        labRecycler = view.findViewById(R.id.labRecyclerView);
        countryRecycler = view.findViewById(R.id.countryRecyclerView);
        // Depth group: the two layouts go into depthFromLayout and inputLayout, and the edit texts
        // go into caratMinInput and caratMaxInput.
        depthFromLayout = view.findViewById(R.id.inputDepthFromLayout);
        inputLayout = view.findViewById(R.id.inputDepthToLayout);
        caratMinInput = view.findViewById(R.id.edtDepthFromLayout);
        caratMaxInput = view.findViewById(R.id.edtDepthToLayout);
        reportLayout3 = view.findViewById(R.id.inputTableFromLayout);
        reportLayout4 = view.findViewById(R.id.inputTableToLayout);
        caratInput = view.findViewById(R.id.edtTableFromLayout);
        certLayout4 = view.findViewById(R.id.edtTableToLayout);
        // The crown angle "to" wrapper is stored in certInput3, and the "from" edit text in
        // certInput4.
        crAngleFromLayout = view.findViewById(R.id.inputCrAngleFromLayout);
        certInput3 = view.findViewById(R.id.inputCrAngleToLayout);
        certInput4 = view.findViewById(R.id.edtCrAngleFromLayout);
        crownAngleToEdit = view.findViewById(R.id.edtCrAngleToLayout);
        crHeightFromLayout = view.findViewById(R.id.inputCrHeightFromLayout);
        crHeightToLayout = view.findViewById(R.id.inputCrHeightToLayout);
        crHeightFromInput = view.findViewById(R.id.edtCrHeightFromLayout);
        crHeightToInput = view.findViewById(R.id.edtCrHeightToLayout);
        pvAngleFromLayout = view.findViewById(R.id.inputPvAngleFromLayout);
        pvAngleToLayout = view.findViewById(R.id.inputPvAngleToLayout);
        depthMinInput = view.findViewById(R.id.edtPvAngleFromLayout);
        depthMaxInput = view.findViewById(R.id.edtPvAngleToLayout);
        pvHeightFromLayout = view.findViewById(R.id.inputPvHeightFromLayout);
        pvHeightToLayout = view.findViewById(R.id.inputPvHeightToLayout);
        designInput = view.findViewById(R.id.edtPvHeightFromLayout);
        depthInput = view.findViewById(R.id.edtPvHeightToLayout);
        lengthFromLayout = view.findViewById(R.id.inputLengthFromLayout);
        lengthToLayout = view.findViewById(R.id.inputLengthToLayout);
        fromLength = view.findViewById(R.id.edtLengthFromLayout);
        crownInput = view.findViewById(R.id.edtLengthToLayout);
        sizeLayout3 = view.findViewById(R.id.inputWidthFromLayout);
        sizeLayout4 = view.findViewById(R.id.inputWidthToLayout);
        depthInput3 = view.findViewById(R.id.edtWidthFromLayout);
        widthToEdit = view.findViewById(R.id.edtWidthToLayout);
        depthLayout3 = view.findViewById(R.id.inputHeightFromLayout);
        depthLayout4 = view.findViewById(R.id.inputHeightToLayout);
        fromHeight = view.findViewById(R.id.edtHeightFromLayout);
        heightMaxInput = view.findViewById(R.id.edtHeightToLayout);
        girdleFromLayout = view.findViewById(R.id.inputGriddleFromLayout);
        girdleToLayout = view.findViewById(R.id.inputGriddleToLayout);
        fromGirdle = view.findViewById(R.id.edtGriddleFromLayout);
        girdleInput4 = view.findViewById(R.id.edtGriddleToLayout);
        // The total group's layouts land in the girdleLayout fields, and its edit texts in
        // culetInput3 and colorInput a few lines below.
        girdleLayout3 = view.findViewById(R.id.inputTotalFromLayout);
        girdleLayout4 = view.findViewById(R.id.inputTotalToLayout);
        // The disc group's layouts land in the culetLayout fields, and its edit texts in
        // discFromEdit and discToEdit.
        culetLayout3 = view.findViewById(R.id.inputDiscFromLayout);
        culetLayout4 = view.findViewById(R.id.inputDiscToLayout);
        caratFromLayout = view.findViewById(R.id.inputcaratFromLayout);
        caratToLayout = view.findViewById(R.id.inputcaratToLayout);
        culetInput3 = view.findViewById(R.id.edtTotalFromLayout);
        colorInput = view.findViewById(R.id.edtTotalToLayout);
        discFromEdit = view.findViewById(R.id.edtDiscFromLayout);
        discToEdit = view.findViewById(R.id.edtDiscToLayout);
        caratFromInput = view.findViewById(R.id.edtcaratFromLayout);
        caratToInput = view.findViewById(R.id.edtcaratToLayout);
        // Last assignments. After this, every view field except symItems refers to a view from
        // this root, or is null if its id was missing.
        lastSevenDaysText = view.findViewById(R.id.btnlastsvnDays);
        clarityTextView = view.findViewById(R.id.btnlastthrtyDays);
        backIcon = view.findViewById(R.id.btn_Left);
        bottomArrow = view.findViewById(R.id.btn_Right);
    }


}
