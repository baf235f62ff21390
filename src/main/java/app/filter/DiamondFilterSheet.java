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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.Toast;
import com.nordalin.shivamjewels.ViewFile.LabelSettings;
import com.nordalin.shivamjewels.ViewFile.LabelView;
import java.util.Calendar;
import android.content.Intent;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.UiUtils;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import com.nordalin.shivamjewels.Spinner.SpinnerEvents;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import app.listener.RecyclerItemClickListener;
import android.app.Activity;
import android.util.DisplayMetrics;
import com.nordalin.shivamjewels.Entity.FancyColor;
import com.nordalin.shivamjewels.Entity.Intensity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.text.InputFilter;
import android.view.MotionEvent;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import app.search.BidListFragment;
import app.search.CartFragment;
import app.model.SearchType;
import app.search.DiamondFilterFragment;
import com.nordalin.shivamjewels.Activity.MainActivity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import androidx.annotation.Nullable;
import com.nordalin.shivamjewels.Utility.DialogHelper;

/**
 * Holds the sheet's views, the lists of selectable entities and option strings, and the current
 * selections; it extends b_2 and implements View.OnClickListener. applyJsonFilters works by list
 * index, so each option list must keep the same order as the spinner or adapter built from it.
 */
// Bottom sheet that filters diamonds: selection handlers for milky, brown, lab, shape and
// weight-range filters, plus the dialog setup and dismissal.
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
    //CPS View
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
    /**
     * Used to build every adapter, to look up text colors and to create the date dialog, so it
     * must be non-null before any setup method or the picker runs.
     */
    /**
     * Every color lookup, adapter and dialog goes through this context, so it must be assigned
     * before setupRecyclerViews, any toggle method or showSaveSearchDialog runs.
     */
    Context context;
    /**
     * Cleared after a weight range is added and set whenever an add is rejected or the nine-range
     * limit is hit.
     */
    /**
     * Read after the weight step on apply: when it is true the handler returns without sending. It
     * is set false whenever either weight field is empty.
     */
    boolean isAdvancedOpen;
    /**
     * Filled from caratSearchInput at the start of the apply branch, before any range check can
     * return.
     */
    String searchQuery;
    /**
     * Not created at declaration. It must be assigned before a filter containing fancyColor is
     * applied, because the matching loop reads its size.
     */
    /**
     * colorOptions, fancyColorIntensityOptions and fancyOvertoneOptions have no initializer, so
     * each must be assigned a list before setupAttributeSpinners creates adapters over them.
     */
    /**
     * These three stay null until the first successful master load creates them, so code must not
     * read them before then.
     */
    ArrayList<String> colorOptions;
    LinearLayout mainContentLayout;
    SessionManager sessionManager;
    ArrayList<String> fancyColorIntensityOptions;
    LinearLayout priceSectionLayout;
    NestedScrollView scrollView;
    /**
     * Like colorOptions, both lists are assigned elsewhere and must be non-null before their keys
     * are applied. Position m in each list is the index passed to the matching spinner.
     */
    ArrayList<String> fancyOvertoneOptions;
    LinearLayout filterLayout;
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
    ImageView thumbUpIcon;
    Cut currentCut;
    TextInputEditText toDepthEdit;
    ImageView thumbDownIcon;
    Sym currentSym;
    TextInputEditText fromTableEdit;
    TextView titleText;
    Polish currentPolish;
    TextInputEditText toTableEdit;
    TextView allShapeText;
    RecyclerView milkyRecycler;
    TextInputEditText fromCrownAngleEdit;
    //Milky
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
    //Brown
    BrownAdapter brownAdapter;
    TextInputEditText fromLengthEdit;
    /**
     * When this field holds a day/month/year date, showDatePicker2 uses it as the earliest
     * selectable date for every field it opens.
     */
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
    // ================ Label ==============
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
    /**
     * Weight and ratio inputs, declared as fields for use by other code.
     */
    EditText toWeightEdit;
    TextInputEditText toRatioEdit;
    LinearLayout exLayout;
    EditText caratSearchInput;
    TextView allFluText;
    TextInputEditText fromDiscEdit;
    LinearLayout bottomLayout;
    //Lab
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
    /**
     * The six private spinners pair with the private option lists and the selected-value lists
     * declared further down. resetForm clears each spinner's selection and also replaces both
     * lists.
     */
    /**
     * Spinners for the finish and inclusion filters. They must be bound before setupFinishSpinners
     * runs.
     */
    private MultiSelectSpinner tableBlackSpinner;
    LinearLayout bottomBar;
    RecyclerView symRecycler;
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
    /**
     * Holds the FlouAdapter that shows the fluorescence grades inside countryList; it is assigned
     * in setupRecyclerView.
     */
    FlouAdapter countryAdapter;
    TextInputLayout crownHeightToLayout;
    private MultiSelectSpinner exFacetSpinner;
    StringAdapter weightRangeAdapter;
    TextView allSymText;
    TextInputLayout pavilionAngleFromLayout;
    /**
     * Date shortcut labels. resetForm gives both the plain edittext_bg look with black text, which
     * matches dateFilterActive being false.
     */
    /**
     * Quick date labels. Whichever one was tapped last gets the primary border and white text, and
     * the other gets the plain background and black text.
     */
    private TextView last7DaysLabel;
    Button colorButton;
    /**
     * Shortcut chips that toggleCut and toggleSym switch between selected (white text,
     * cps_selection_bg) and plain (text_black, cps_bg) from the EX/VG flags below.
     */
    TextView vgText;
    private TextView last30DaysLabel;
    Button fancyTabButton;
    TextView exText;
    LinearLayout fancyLayout;
    TextInputLayout pavilionHeightToLayout;
    RelativeLayout colorLayout;
    TextView noBlackText;
    TextView allCountryText;
    TextInputLayout lengthFromLayout;
    /**
     * These views must already be bound when setupAttributeSpinners is called, since it calls
     * setListAdapter on each one directly.
     */
    MultiSelectSpinner colorSpinner;
    ImageView closeIcon;
    TextInputLayout lengthToLayout;
    /**
     * Every chip group follows one pattern: a full option list, a chosen list, a touched flag and
     * an all-selected flag. resetForm sets the all-selected flags false and empties the chosen
     * lists, but leaves the full option lists and the touched flags as they are.
     */
    /**
     * cutAllowed ends up true when a selected shape's name contains "ROUND", and false when
     * nothing is selected.
     */
    boolean allShapesChecked = false;
    /**
     * Lets the cut list through when shapes are selected and the filter is not fancy colour and
     * not a favourite.
     */
    boolean cutAllowed = false;
    /**
     * Set by any tap on the shape list; the shape long-press handler reads it to decide whether to
     * start from an empty selection.
     */
    boolean isLoading = false;
    /**
     * After a successful master load this list always starts with the synthetic "All Shape" entry,
     * then the ShapeMaster rows, then the SubShapeMaster rows.
     */
    /**
     * Index 0 of shapes is the "all shapes" entry, and selectedShapes also holds that entry at
     * index 0 whenever allShapesChecked is true.
     */
    /**
     * Each selected list holds items taken from the full list beside it; toggleColor finds colours
     * with indexOf, so a selected colour that is not in colors is ignored when the run is filled.
     */
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    /**
     * Written only when more than ten shapes are present, so it stays 0 for shorter lists.
     */
    /**
     * Height the shape list goes back to when it is collapsed. It starts at 0 and is only read,
     * never written, by the click handler.
     */
    int defaultHeight = 0;
    /**
     * True while the shape list is at defaultHeight. The more-shape label flips it and switches
     * the list between defaultHeight and WRAP_CONTENT.
     */
    boolean isDefaultState = true;
    /**
     * Ordered clarity items; toggleClarity fills ranges by position in this list, so the order
     * here defines what lies "between" two picks.
     */
    /**
     * Clarity options that the all-clarity tap copies into selectedClarities. The tap does nothing
     * while this list is empty.
     */
    ArrayList<Clarity> clarities = new ArrayList<>();
    /**
     * The clarities currently chosen, as the same instances held in clarities. Toggling relies on
     * contains and remove, which use the entity's equals.
     */
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    /**
     * clarityTouched guards the clarity list, while clarityTouched2 guards the color list, as the
     * listeners in setupRecyclerViews show.
     */
    boolean clarityTouched = false;
    /**
     * True after an all-clarity tap has selected every clarity, so the next tap empties the
     * selection instead.
     */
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
    /**
     * One object per entry of weightRanges, in the same order, each with fromWeight and toWeight
     * strings; always rebuilt whole rather than edited in place.
     */
    /**
      * Prebuilt from/to weight entries, passed through unchanged as "listOfFromToWeights".
      */
    /**
     * Rebuilt from weightRanges on every successful add, with one object per range holding
     * fromWeight and toWeight as strings.
     */
    /**
     * Each JSON object carries fromWeight and toWeight, weightRanges holds the same ranges as
     * "from - to" strings, and appliedFilters holds the preset labels that toggleWeightLabel
     * matches against both.
     */
    JSONArray weightRangesJson = new JSONArray();
    /**
     * Chosen weight ranges. During a reset, those also present in appliedFilters are removed
     * first, then updateOptionFilter runs, and only then is the list emptied.
     */
    /**
     * Label texts of the chosen weight ranges, such as "0.50 - 0.99" or "5.00+"; addWeightRange
     * keeps them unique and at most nine.
     */
    /**
     * Weight ranges collected through addWeightRange. applyJsonFilters replaces this with a fresh
     * empty list before loading weights, so ranges from an earlier load do not pile up.
     */
    /**
     * Range labels exactly as shown, in "from - to" form, capped at nine entries by
     * addWeightRange.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    /**
     * Refilled by W0 with ten carat range labels in ascending order, cleared first so repeated
     * setup does not pile up entries.
     */
    ArrayList<String> appliedFilters = new ArrayList<>();
    boolean weightRangeTouched = false;
    boolean allWeightRangesSelected = false;
    String selectedShapeId = "-1";
    String selectedColorId = "-1";
    String selectedClarityId = "-1";
    ArrayList<String> shapeLabels = new ArrayList<>();
    /**
     * Selection results. Each one is replaced, not appended to, by a spinner listener: colorLabels
     * by colorSpinner, clarityLabels by fancyColorIntensitySpinner, cutLabels by overtoneSpinner
     * and keyToSymList by keyToSymbolSpinner.
     */
    ArrayList<String> colorLabels = new ArrayList<>();
    ArrayList<String> clarityLabels = new ArrayList<>();
    ArrayList<String> cutLabels = new ArrayList<>();
    /**
     * Key-to-symbol entries. On apply, a non-empty list needs exactly one of include or exclude
     * chosen, and choosing one with an empty list is rejected.
     */
    ArrayList<String> keyToSymList = new ArrayList<>();
    /**
     * False means the plain colour tab is active. resetForm restores that state, with colorPanel
     * and colorLayout shown and fancyLayout hidden.
     */
    /**
     * Switches colour output from "color" to the three fancy lists, adds "isFancyColor": true, and
     * holds the cut list back unless the call is a favourite.
     */
    /**
     * Read once in W0 to choose between the plain colour panel (false, the default) and the
     * fancy-colour panel (true); W0 itself never changes it.
     */
    boolean isFancyColor = false;
    boolean isColorOpen = false;
    /**
     * Together with isColorOpen, this is read in W0 only when dateFilterActive is true, to pick
     * the highlighted quick-date label; isClarityOpen is checked first and wins when both are
     * true.
     */
    boolean isClarityOpen = false;
    /**
     * Starts false, so W0 leaves both quick-date labels unhighlighted unless this is set to true
     * before W0 runs.
     */
    /**
     * Set by both the 7-day and 30-day buttons. Only the click handler sets it, and it never
     * clears it.
     *
     * Set by both the 7-day and 30-day buttons. Only the click handler sets it, and it never
     * clears it.
     */
    boolean dateFilterActive = false;
    /**
     * Include and exclude modes for the key-to-symbol filter. With both false neither thumb icon
     * is highlighted, which is how resetForm leaves them.
     */
    /**
     * Only one of these two flags being set sends "isKeyToSymInclude". Both set or neither set
     * omits the key.
     */
    /**
     * applyJsonFilters always sets isKeyToSymInclude and isKeyToSymExclude as a pair: at most one
     * is true, and both false means no mode is chosen.
     */
    /**
     * Include and exclude are never both true through the thumb taps: setting one clears the
     * other, and tapping the active one clears both, so "neither" is also a valid state.
     */
    boolean isKeyToSymInclude = false;
    boolean isKeyToSymExclude = false;
    boolean cutTouched = false;
    boolean allCutSelected = false;
    // --------- filter ----------
    ArrayList<Cut> cuts = new ArrayList<>();
    /**
     * The selected lists hold objects taken from the full lists above, which the toggles find by
     * matching item or brown names such as "EX", "VG", "NON" or "NONE".
     */
    ArrayList<Cut> selectedCuts = new ArrayList<>();
    boolean polishTouched = false;
    boolean allPolishSelected = false;
    /**
     * Built from the same rows as cuts and polishes, so it matches them position for position.
     */
    ArrayList<Sym> symItems = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();
    boolean symTouched = false;
    boolean allSymSelected = false;
    /**
     * True only when all six EX and VG flags are set, which is also when vgText is shown in the
     * selected colours.
     */
    /**
     * allChecked means cut, polish and symmetry all have both EX and VG set, and cutGroupSelected
     * means all three have EX set; the toggles recompute both whenever a flag changes.
     */
    /**
     * One EX and one VG flag per attribute, flipped only by the matching toggle method.
     * cutGroupSelected becomes true when the EX flags of cut, polish and symmetry are all set.
     * allChecked becomes true when all six flags are set.
     */
    /**
     * allChecked mirrors whether vgText is lit, and cutGroupSelected mirrors whether exText is
     * lit. Each group's all-tap recomputes them from the other two groups' flags.
     */
    boolean allChecked = false;
    /**
     * Flags behind the exText, applyButton2, vgText and noBlackText quick picks. resetForm clears them
     * together with those texts' colours and backgrounds, so flags and visuals agree.
     */
    /**
     * Follows exText: set when all three EX flags are set and cleared when EX is removed.
     */
    /**
     * Set when the cut, polish and symmetry EX flags all hold, and it is the precondition that
     * lets a VG tap highlight both labels.
     *
     * Flags behind the exText, exVgText, vgText and noBlackText quick picks. resetForm clears them
     * together with those texts' colours and backgrounds, so flags and visuals agree.
     */
    boolean cutGroupSelected = false;
    /**
     * Each of these six flags records that the named grade's EX or VG entry was added by a toggle;
     * the toggles read them to choose between adding and removing.
     */
    /**
     * The EX flags alone give "is3EX". "is3VG" needs all six flags, so every is3VG object also has
     * is3EX.
     */
    /**
     * Per-group EX and VG flags; the polish flags are read by toggleCut and toggleSym but are not
     * set anywhere in this class.
     */
    boolean cutExSelected = false;
    boolean polishExSelected = false;
    boolean symExSelected = false;
    boolean cutVgSelected = false;
    boolean polishVgSelected = false;
    boolean symVgSelected = false;
    /**
     * Only toggleBrown writes this, and it mirrors whether applyButton2 ended up highlighted after
     * a NON or NONE brown tap.
     */
    /**
     * isCuletSet tracks the milky NON entry, brownNonSelected tracks the brown NON entry, and
     * isGirdleSet becomes true only when a tap turns one of them on while the other is already on.
     */
    /**
     * True exactly while applyButton2 is lit, which requires both isCuletSet (all milky) and
     * brownNonSelected (all brown).
     */
    boolean isGirdleSet = false;
    /**
     * Records that the NON/NONE milky entry was added; isGirdleSet below is only ever set and
     * cleared together with the other two flags.
     */
    /**
     * Together these two give "isNOBGM". Either one alone adds nothing.
     */
    /**
     * Marks every milky option as selected. The all-milky tap sets it with flouTouched, and the
     * all-shade tap reads it to decide whether to light applyButton2.
     */
    boolean isCuletSet = false;
    /**
     * Records that the NON/NONE brown entry was added.
     */
    /**
     * Flips on every tap of a NON or NONE brown item, whether or not that tap added the item to
     * selectedBrown.
     */
    /**
     * Marks every brown option as selected. The all-shade tap sets it with allShadeSelected, and
     * the all-milky tap reads it.
     */
    boolean brownNonSelected = false;
    /**
     * Mirrors the no-black toggle; whenever the value is loaded, the text view's colors and
     * background are set to match it.
     */
    /**
     * No-black toggle. Tapping flips only this flag and the label's colors; it touches no
     * selection list.
     */
    boolean isNoBlack = false;
    boolean milkyTouched = false;
    boolean allMilkySelected = false;
    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();
    //brown
    ArrayList<Brown> brownItems = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();
    boolean brownTouched = false;
    boolean allBrownSelected = false;
    /**
     * Fluorescence grades in response order; selectFluorescence reads positions in this order when
     * it fills ranges.
     */
    //fluorescence
    ArrayList<Flou> fluorescences = new ArrayList<>();
    /**
     * Holds the chosen grades in tap order, not master order; membership checks use Flou's equals
     * through ArrayList.contains and remove.
     */
    ArrayList<Flou> selectedFluorescences = new ArrayList<>();
    /**
     * Controls the all-milky toggle: true after the last tap selected every milky option.
     */
    boolean flouTouched = false;
    /**
     * Controls the all-fluorescence toggle. It only flips when fluorescences is non-empty.
     */
    boolean fluAllToggle = false;
    //lab
    ArrayList<Lab> labOptions = new ArrayList<>();
    ArrayList<Lab> selectedLabs = new ArrayList<>();
    boolean labTouched = false;
    boolean allLabSelected = false;
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<Country> selectedCountries = new ArrayList<>();
    boolean countryTouched = false;
    /**
     * Controls the all-country toggle.
     */
    boolean countryAllToggle = false;
    boolean isDateSelected = false;
    /**
     * Tracks whether the advanced section is shown. It is set true together with showing
     * advancedLayout and the up arrow.
     */
    /**
     * True while the advanced layout is visible and the expand icon shows the up arrow.
     */
    boolean expandToggle = false;
    boolean isFancyColor2 = false;
    /**
     * Starts true, and resetForm sets it true again while emptying the min and max date fields.
     */
    /**
     * Starts true and becomes false as soon as either date bound is loaded from JSON.
     */
    /**
     * Set to true when the clear area at the end of the date title is tapped, just before both
     * date fields are emptied.
     */
    /**
     * While true, the first tap on either date field fills both fields with defaults instead of
     * opening a picker, then clears this flag.
     */
    boolean dateCleared = true;
    /**
     * Set by validateRange: true after a range field fails a check, false after both fields pass.
     */
    boolean isSortExpanded = false;
    boolean isFilterChanged = false;
    /**
     * resetForm replaces selectedRoughOrigins with a new list but keeps roughOriginOptions, so the
     * rough origin choices stay available after a reset.
     */
    ArrayList<String> roughOriginOptions = new ArrayList<>();
    /**
     * Replaced by the rough origin listener on every selection change.
     */
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    /**
     * resetForm replaces these option lists with new empty ones. After a reset they hold no
     * options until they are filled again, and anything still referring to an old list object
     * keeps its old contents.
     */
    private ArrayList<String> openInclOptions = new ArrayList<>();
    private ArrayList<String> exFacetOptions = new ArrayList<>();
    /**
     * Set only by the one-argument constructor. It is null whenever the no-argument constructor
     * created the sheet.
     */
    /**
     * Chooses where a non-favourite filter goes: null, "newArrival" or "TwinStones" each lead to a
     * broadcast. Any other value stops after saving, with nothing broadcast.
     */
    /**
     * W0 compares this with "newArrival" to merge the stone-id and certificate search into one
     * field; W0 never assigns it.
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
        upperWeightLayout.setErrorEnabled(false);
        lowerWeightLayout.setErrorEnabled(false);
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
        crownAngleFromLayout.setErrorEnabled(false);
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
        lengthRatioLayout.setErrorEnabled(false);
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
        pvHeightToLayout.setErrorEnabled(false);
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
        girdleLayout.setErrorEnabled(false);
        griddleFromLayout.setErrorEnabled(false);
        fromTotalEdit.setText("");
        toTotalEdit.setText("");
        fromTotalEdit.setError(null);
        toTotalEdit.setError(null);
        fromTotalEdit.setCursorVisible(false);
        toTotalEdit.setCursorVisible(false);
        fromTotalEdit.clearFocus();
        toTotalEdit.clearFocus();
        tableLayout.setErrorEnabled(false);
        culetLayout.setErrorEnabled(false);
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
        caratFromLayout.setErrorEnabled(false);
        caratToLayout.setErrorEnabled(false);
        // New empty lists replace both the chosen values and the option lists of the six private
        // spinners, rather than being cleared in place.
        selectedMilkyNames = new ArrayList<>();
        selectedLabNames = new ArrayList<>();
        selectedCountryNames = new ArrayList<>();
        selectedBrownNames = new ArrayList<>();
        culetConditions = new ArrayList<>();
        extraFacetConditions = new ArrayList<>();
        blackInclusions = new ArrayList<>();
        selectedCutNames = new ArrayList<>();
        selectedPolishNames = new ArrayList<>();
        openInclOptions = new ArrayList<>();
        culetConditionOptions = new ArrayList<>();
        exFacetOptions = new ArrayList<>();
        fromWeightEdit.setText("");
        toWeightEdit.setText("");
        // The all-selected flags go false before the chosen lists are emptied and refreshed below,
        // so each refresh runs with the flag already off.
        allShapesChecked = false;
        colorAllSelected = false;
        allPolishChecked = false;
        isBrownDirty = false;
        isPriceRangeSet = false;
        flouTouched = false;
        allShadeSelected = false;
        isPolishSet = false;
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
        if (selectedPolishes.size() > 0) {
            selectedPolishes.removeAll(polishes);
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
        last7DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
        last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
        last30DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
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
        applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
        applyButton2.setBackgroundResource(R.drawable.cps_bg);
        vgText.setTextColor(context.getResources().getColor(R.color.text_black));
        vgText.setBackgroundResource(R.drawable.cps_bg);
        isNoBlack = false;
        noBlackText.setTextColor(context.getResources().getColor(R.color.text_black));
        noBlackText.setBackgroundResource(R.drawable.cps_bg);
        cutAllowed = false;
        // Scroll back to the top of the form once the reset has been laid out.
        scrollView.post(new Runnable() {
            /**
             * After the super call, sizes the dialog window to match the parent in both directions.
             * Nothing happens when b2() returns null.
             */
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
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveSearchCriteriaAddUrl, jsonBody, true, new ResponseCallback() {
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

    /*
     * Bottom-sheet filter for diamond searches. It keeps each grade (cut, polish, symmetry, milky,
     * brown) as a full list plus a selected list, with boolean flags recording whether the EX, VG or
     * NON shortcut entries have been added. Each toggle method treats its shortcut as one unit: when
     * every related flag is set it removes those entries and resets the flags and chip colours;
     * otherwise it adds the missing entries from the full lists and then calls the refresh methods to
     * redraw. Weight ranges are held as label text, shown as removable chips in labelLayout and
     * rebuilt into weightRangesJson whenever one is added or removed.
     */


    boolean flagS1 = false;
    /**
     * Gates the date picker callback: picked text is written into the field only while this is
     * true, and both a written date and the cancel button clear it.
     */
    /**
     * Gates the date picker. A chosen date is written into the field only while this is true, and
     * both a completed pick and the cancel button reset it to false.
     */
    /**
     * Once set here, later taps on either date field return without opening another picker. The
     * click handler never clears it.
     */
    boolean awaitingDatePick=false;
    ArrayList<Polish> polishes = new ArrayList<>();
    ArrayList<Polish> selectedPolishes = new ArrayList<>();

    /**
     * Restyled by the milky and brown handlers: white text on the selection background while both
     * NON entries are on, black text on the plain background otherwise.
     */
    /**
     * applyButton2 is lit (white text, selection background) only when both the milky and brown
     * groups are fully selected. exText and vgText are lit only when cut, polish and symmetry all
     * meet their EX or VG flags.
     */
    TextView applyButton2;
    /**
     * When set, the built object gets "isRegularStone": false. Even an empty filter is then
     * broadcast instead of being dropped.
     */
    /**
     * Cut, polish and symmetry each have their own EX and VG flag, so the group labels can only
     * light up when all three rows agree.
     */
    /**
     * Holds the "isEbid" flag read in W0; when true, the upload-date title and its layout are
     * hidden.
     */
    boolean dirty;
    PolishAdapter fluAdapter;
    /**
     * Set to true whenever a fluorescence row is tapped.
     */
    boolean flouSelected = false;

    boolean onlyFav = false;

    /**
     * Toggles NON/NONE in both the milky and brown selections as one shortcut tied to
     * applyButton2. It counts as on only when both flags are set, so a half state is completed by
     * adding the missing entry rather than cleared.
     */
    private void toggleNonMilkyBrown() {
        if (isCuletSet && brownNonSelected) {
            applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
            applyButton2.setBackgroundResource(R.drawable.cps_bg);

            // Both spellings, "NON" and "NONE", are matched because either name can mark the
            // no-shade entry.
            for (int i = 0; i < selectedMilkies.size(); i++) {
                if (selectedMilkies.get(i).getName().equals("NON") || selectedMilkies.get(i).getName().equals("NONE")) {
                    selectedMilkies.remove(i);
                }
            }

            for (int i = 0; i < selectedBrown.size(); i++) {
                if (selectedBrown.get(i).getBrnName().equals("NON") || selectedBrown.get(i).getBrnName().equals("NONE")) {
                    selectedBrown.remove(i);
                }
            }
            isCuletSet = false;
            isGirdleSet = false;
            brownNonSelected = false;

        } else {
            // Only the first matching entry is added, because of the break. The flag is set even
            // when no entry matches, so the flag can be true while the selection holds no such
            // item.
            if (!isCuletSet) {
                for (int i = 0; i < milkies.size(); i++) {
                    if (milkies.get(i).getName().equals("NON") || milkies.get(i).getName().equals("NONE")) {
                        selectedMilkies.add(milkies.get(i));
                        break;
                    }
                }
                isCuletSet = true;
            }


            if (!brownNonSelected) {
                for (int i = 0; i < brownItems.size(); i++) {
                    if (brownItems.get(i).getBrnName().equals("NON") || brownItems.get(i).getBrnName().equals("NONE")) {
                        selectedBrown.add(brownItems.get(i));
                        break;
                    }
                }
                brownNonSelected = true;
            }

            // Both flags are always true at this point, so this block always runs: it lights
            // applyButton2 and sets isGirdleSet along with the others.
            if (isCuletSet && brownNonSelected) {
                applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);

                isCuletSet = true;
                isGirdleSet = true;
                brownNonSelected = true;
            }
        }

        // Both lists are redrawn in either branch, so their views match selectedMilkies and
        // selectedBrown.
        refreshMilky();
        refreshBrown();
    }

    /**
     * Toggles the EX entry in the cut, polish and symmetry selections together, tied to the exText
     * chip.
     */
    private void toggleExFilter() {

        // The group counts as on only when all three EX flags are set. For example, if only cut EX
        // is set, a tap adds polish and symmetry EX instead of clearing cut.
        if (cutExSelected && polishExSelected && symExSelected) {

            exText.setTextColor(context.getResources().getColor(R.color.text_black));
            exText.setBackgroundResource(R.drawable.cps_bg);

            // remove EX
            for (int i = 0; i < selectedCuts.size(); i++) {
                if (selectedCuts.get(i).getItemName().equals("EX")) selectedCuts.remove(i);
            }


            for (int i = 0; i < selectedPolishes.size(); i++) {
                if (selectedPolishes.get(i).getItemName().equals("EX")) selectedPolishes.remove(i);
            }

            for (int i = 0; i < selectedSyms.size(); i++) {
                if (selectedSyms.get(i).getItemName().equals("EX")) selectedSyms.remove(i);
            }

            // Clearing the EX flags means the six-flag EX+VG state no longer holds, so vgText and
            // allChecked are reset below to match it.
            cutGroupSelected = false;
            cutExSelected = false;
            polishExSelected = false;
            symExSelected = false;

            vgText.setTextColor(context.getResources().getColor(R.color.text_black));
            vgText.setBackgroundResource(R.drawable.cps_bg);
            allChecked = false;
        } else {
            // add EX
            if (!cutExSelected) {
                for (int i = 0; i < cuts.size(); i++) {
                    if (cuts.get(i).getItemName().equals("EX")) {
                        selectedCuts.add(cuts.get(i));
                        break;
                    }
                }
                cutExSelected = true;
            }
            if (!polishExSelected) {
                for (int i = 0; i < polishes.size(); i++) {
                    if (polishes.get(i).getItemName().equals("EX")) {
                        selectedPolishes.add(polishes.get(i));
                        break;
                    }
                }
                polishExSelected = true;
            }

            if (!symExSelected) {
                for (int i = 0; i < symItems.size(); i++) {
                    if (symItems.get(i).getItemName().equals("EX")) {
                        selectedSyms.add(symItems.get(i));
                        break;
                    }
                }
                symExSelected = true;
            }


            // All three EX flags are true after the adds above, so exText is always lit here.
            if (cutExSelected && polishExSelected && symExSelected) {
                exText.setTextColor(context.getResources().getColor(R.color.white));
                exText.setBackgroundResource(R.drawable.cps_selection_bg);
                cutGroupSelected = true;
            }

            // The VG flags are not changed by this method. If they were already all set, adding EX
            // completes the combined state, so vgText and allChecked light up.
            if (cutVgSelected && polishVgSelected && symVgSelected) {
                vgText.setTextColor(context.getResources().getColor(R.color.white));
                vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                allChecked = true;
            }
        }

        // The cut, polish and symmetry views are redrawn from the updated selected lists; this
        // runs after both branches.
        updateCutFilter();
        refreshPolish();
        refreshSym();
    }

    /**
     * Toggles EX and VG together across cut, polish and symmetry, lighting or clearing both exText
     * and vgText. It counts as on only when all six flags are set; for example, with symmetry VG
     * missing, a tap adds just that entry and lights both chips.
     */
    private void toggleExAndVgFilters() {

        // All six flags must be set to take the removal branch; any partial selection goes to the
        // add branch.
        if (cutExSelected && polishExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {

            // ===== UI RESET =====
            vgText.setTextColor(context.getResources().getColor(R.color.text_black));
            vgText.setBackgroundResource(R.drawable.cps_bg);

            exText.setTextColor(context.getResources().getColor(R.color.text_black));
            exText.setBackgroundResource(R.drawable.cps_bg);

            // ===== REMOVE EX =====
            for (int i = 0; i < selectedCuts.size(); i++) {
                if (selectedCuts.get(i).getItemName().equals("EX")) selectedCuts.remove(i);
            }

            // ===== REMOVE VG =====
            for (int i = 0; i < selectedCuts.size(); i++) {
                if (selectedCuts.get(i).getItemName().equals("VG")) selectedCuts.remove(i);
            }


            // ===== REMOVE EX =====
            for (int i = 0; i < selectedPolishes.size(); i++) {
                if (selectedPolishes.get(i).getItemName().equals("EX")) selectedPolishes.remove(i);
            }

            // ===== REMOVE VG =====
            for (int i = 0; i < selectedPolishes.size(); i++) {
                if (selectedPolishes.get(i).getItemName().equals("VG")) selectedPolishes.remove(i);
            }

            // ===== REMOVE EX =====
            for (int i = 0; i < selectedSyms.size(); i++) {
                if (selectedSyms.get(i).getItemName().equals("EX")) selectedSyms.remove(i);
            }

            // ===== REMOVE VG =====
            for (int i = 0; i < selectedSyms.size(); i++) {
                if (selectedSyms.get(i).getItemName().equals("VG")) selectedSyms.remove(i);
            }

            cutVgSelected = false;
            polishVgSelected = false;
            symVgSelected = false;
            cutExSelected = false;
            symExSelected = false;
            polishExSelected = false;
            // cutGroupSelected and allChecked follow the exText and vgText chips, which were both
            // reset above.
            cutGroupSelected = false;
            allChecked = false;
        } else {
            // ===== ADD EX =====
            if (!cutExSelected) {
                for (int i = 0; i < cuts.size(); i++) {
                    if (cuts.get(i).getItemName().equals("EX")) {
                        selectedCuts.add(cuts.get(i));
                        break;
                    }
                }
                cutExSelected = true;
            }

            // ===== ADD VG =====
            if (!cutVgSelected) {
                for (int i = 0; i < cuts.size(); i++) {
                    if (cuts.get(i).getItemName().equals("VG")) {
                        selectedCuts.add(cuts.get(i));
                        break;
                    }
                }
                cutVgSelected = true;
            }

            // ===== ADD EX =====
            if (!polishExSelected) {
                for (int i = 0; i < polishes.size(); i++) {
                    if (polishes.get(i).getItemName().equals("EX")) {
                        selectedPolishes.add(polishes.get(i));
                        break;
                    }
                }
                polishExSelected = true;
            }

            // ===== ADD VG =====
            if (!polishVgSelected) {
                for (int i = 0; i < polishes.size(); i++) {
                    if (polishes.get(i).getItemName().equals("VG")) {
                        selectedPolishes.add(polishes.get(i));
                        break;
                    }
                }
                polishVgSelected = true;
            }

            // ===== ADD EX =====
            if (!symExSelected) {
                for (int i = 0; i < symItems.size(); i++) {
                    if (symItems.get(i).getItemName().equals("EX")) {
                        selectedSyms.add(symItems.get(i));
                        break;
                    }
                }
                symExSelected = true;
            }

            // ===== ADD VG =====
            if (!symVgSelected) {
                for (int i = 0; i < symItems.size(); i++) {
                    if (symItems.get(i).getItemName().equals("VG")) {
                        selectedSyms.add(symItems.get(i));
                        break;
                    }
                }
                symVgSelected = true;
            }


            // Every flag has just been set, so this condition always holds and both chips light.
            if (cutExSelected && polishExSelected && symExSelected && cutVgSelected && symVgSelected && polishVgSelected) {
                vgText.setTextColor(context.getResources().getColor(R.color.white));
                vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                exText.setTextColor(context.getResources().getColor(R.color.white));
                exText.setBackgroundResource(R.drawable.cps_selection_bg);
                cutGroupSelected = true;
                allChecked = true;
            }
        }

        // The same redraw calls as toggleExFilter keep the three grade views in step with the
        // selections.
        updateCutFilter();
        refreshPolish();
        refreshSym();
    }


    /**
     * The chip layout allows nine labels with a removing cross, which matches the nine-range limit
     * checked in addWeightRange.
     */
    private void setupLabelSettings() {
        LabelSettings settings = new LabelSettings.LabelSettingsBuilder()
                .setBackgroundResource(R.drawable.rounded_button)
                .setCrossIcon(R.drawable.cross)
                .setMaxLabels(9)
                .setShowCross(true)
                .setLabelsClickable(true)
                .setTextColor(android.R.color.white)
                .setTextSize(R.dimen.text_size_11sp)
                .setLabelPadding(8)
                .build();
        labelLayout.setSettings(settings);
    }

    /**
     * Opens a date picker for the given field. The picker starts at today, or at the
     * day/month/year already in the field, and is bounded below by a minimum date and above by
     * etMaxDate when that field holds a date.
     */
    private void showDatePicker(TextInputEditText etDate) {
        final Calendar myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int dayOfMonth = myCalendar.get(Calendar.DAY_OF_MONTH);

        // The picker reports a 0-based month, so it is shifted by one and zero-padded, as is the
        // day. For example, month 2 and day 7 become "07/03/" followed by the year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String monthS = "";
                if ((month + 1) <= 9)
                    monthS = "0" + (month + 1);
                else
                    monthS = String.valueOf((month + 1));
                String dayS = "";
                if ((dayOfMonth) <= 9)
                    dayS = "0" + dayOfMonth;
                else
                    dayS = String.valueOf(dayOfMonth);
                String date = dayS + "/" + monthS + "/" + year;
                // The date is written only if a pick is still awaited; clearing the flag
                // afterwards stops a later callback from overwriting the field.
                if (awaitingDatePick) {
                    etDate.setText(date);
                    awaitingDatePick = false;         // clear the flag
                }
            }
        }, year, month, dayOfMonth);
        // The negative button clears awaitingDatePick, so a cancelled pick writes nothing to the
        // field.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    awaitingDatePick = false;
                }
            }
        });
        // The field is expected to hold day/month/year as written by onDateSet: part 0 is the day,
        // part 1 the 1-based month (hence minus one below) and part 2 the year. A part that is not
        // numeric makes parseInt throw NumberFormatException.
        if (!etDate.getText().toString().trim().isEmpty() && etDate.getText().toString().trim().contains("/")) {
            String[] dateOne = etDate.getText().toString().trim().split("/");
            int yearis = Integer.parseInt(dateOne[2]);
            int monthis = Integer.parseInt(dateOne[1]);
            int dayis = Integer.parseInt(dateOne[0]);


            datePickerDialog.getDatePicker().updateDate(yearis, monthis - 1, dayis);
        }

        // With etMinDate empty, the lower bound is now minus one second, so today stays selectable
        // and earlier days are blocked.
        if (etMinDate.getText().toString().trim().isEmpty()) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            // The bound here comes from today's calendar values with the month set one lower; the
            // text of etMinDate only decides that this branch runs.
            Calendar calendar = Calendar.getInstance();
            Calendar minDateCalendar = Calendar.getInstance();
            int yearis = calendar.get(Calendar.YEAR);
            int monthis = calendar.get(Calendar.MONTH);
            int dayis = calendar.get(Calendar.DAY_OF_MONTH);
            minDateCalendar.set(Calendar.MONTH, monthis - 1);
            minDateCalendar.set(Calendar.DAY_OF_MONTH, dayis);
            minDateCalendar.set(Calendar.YEAR, yearis);
            datePickerDialog.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
        }

        // etMaxDate is read in the same day/month/year form. Only the date fields are changed, so
        // the maximum keeps the current time of day.
        if (!etMaxDate.getText().toString().trim().isEmpty() && etMaxDate.getText().toString().trim().contains("/")) {
            String[] dateOne = etMaxDate.getText().toString().trim().split("/");
            int yearis = Integer.parseInt(dateOne[2]);
            int monthis = Integer.parseInt(dateOne[1]);
            int dayis = Integer.parseInt(dateOne[0]);
            Calendar maxDateCalendar = Calendar.getInstance();
            maxDateCalendar.set(Calendar.DAY_OF_MONTH, dayis);
            maxDateCalendar.set(Calendar.MONTH, monthis - 1);
            maxDateCalendar.set(Calendar.YEAR, yearis);

            datePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
        }

        // setCancelable(false) means back presses and outside taps do not dismiss the picker, so
        // it closes only through its buttons.
        datePickerDialog.show();
        datePickerDialog.setCancelable(false);
    }

    /**
     * Only the removal listener does any work; the completed, empty and click listeners are left
     * empty.
     */
    private void setupLabelListeners() {
        labelLayout.setOnLabelsCompletedListener(new AutoLabelUI.OnLabelsCompletedListener() {
            @Override
            public void onLabelsCompleted() {

            }
        });

        labelLayout.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(LabelView label, int position) {

                // weightRanges has no duplicates, so the last index of the chip's tag is its only
                // entry.
                int posIs = weightRanges.lastIndexOf(label.getTag());
                weightRanges.remove(posIs);
                updateOptionFilter();

                // The JSON is rebuilt from the remaining ranges so it keeps the same order as
                // weightRanges.
                weightRangesJson = new JSONArray();
                for (int i = 0; i < weightRanges.size(); i++) {
                    String item = weightRanges.get(i);
                    String[] range = item.split("-");
                    // "5.00+" contains no '-' to split on, so it becomes the fixed pair 5.00 to
                    // 100.00. Other labels split into two parts; for example, "0.50 - 0.99" trims
                    // to fromWeight "0.50" and toWeight "0.99".
                    if (!item.equals("5.00+")) {

                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", range[0].trim());
                            itemObj.put("toWeight", range[1].trim());

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (item.equals("5.00+")) {
                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", "5.00");
                            itemObj.put("toWeight", "100.00");

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        labelLayout.setOnLabelsEmptyListener(new AutoLabelUI.OnLabelsEmptyListener() {
            @Override
            public void onLabelsEmpty() {
            }
        });

        labelLayout.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onLabelClick(LabelView label) {

            }
        });
    }

    /**
     * Builds a range label from the two weight fields, adds it as a chip and to weightRanges, then
     * rebuilds weightRangesJson. Duplicates and ranges past the ninth are refused with a toast.
     */
    private void addWeightRange() {
        // The limit of nine matches the chip layout's withMaxLabels setting.
        if (weightRanges.size() < 9) {
            //create label text
            String labelText = "";
            // The " - " separator is what the JSON rebuild later splits on and trims around.
            if (!fromWeightEdit.getText().toString().isEmpty() && !toWeightEdit.getText().toString().isEmpty()) {
                labelText = fromWeightEdit.getText().toString() + " - " + toWeightEdit.getText().toString();
            } else {
                // If either field is empty, only "5.00+" typed in the from field is accepted; any
                // other input returns silently, leaving both fields and the lists unchanged.
                if (fromWeightEdit.getText().toString().trim().equals("5.00+")) {
                    labelText = fromWeightEdit.getText().toString().trim();
                } else {
                    // Any other pendingQuery value ends the method here, after the save and
                    // before Y1().
                    return;
                }

            }

            if (labelText.isEmpty()) return;

            //check if label exists already
            boolean labelExists = false;
            // Labels are compared as exact strings, so "0.5 - 1" and "0.50 - 1.00" count as
            // different ranges.
            if (weightRanges.size() > 0) {
                for (int i = 0; i < weightRanges.size(); i++) {
                    if (labelText.equals(weightRanges.get(i))) {
                        labelExists = true;
                        break;
                    }
                }
            }

            // added stays false both for a duplicate and when labelLayout.addLabel returns false,
            // and both cases show the duplicate-label toast.
            boolean added = false;
            if (!labelExists) {
                //add label
                added = labelLayout.addLabel(labelText);
            }

            //show appropriate message to user
            if (added) {
                // The range is recorded only after the chip was accepted, which keeps weightRanges
                // in step with the chips that the removal listener looks up by tag.
                weightRanges.add(labelText);
                fromWeightEdit.setText("");
                toWeightEdit.setText("");

                // The same rebuild as in the removal listener, so weightRangesJson always holds
                // every current range in list order.
                weightRangesJson = new JSONArray();
                for (int i = 0; i < weightRanges.size(); i++) {
                    String item = weightRanges.get(i);
                    String[] range = item.split("-");
                    if (!item.equals("5.00+")) {

                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", range[0].trim());
                            itemObj.put("toWeight", range[1].trim());

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (item.equals("5.00+")) {
                        try {
                            JSONObject itemObj = new JSONObject();

                            itemObj.put("fromWeight", "5.00");
                            itemObj.put("toWeight", "100.00");

                            weightRangesJson.put(itemObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                isAdvancedOpen = false;
            } else {
                isAdvancedOpen = true;
                Toast.makeText(context, context.getResources().getString(R.string.duplicateLabelNotAdd), Toast.LENGTH_SHORT).show();
            }
        } else {
            // At the limit, the inputs are cleared and nothing is added to either the chips or the
            // lists.
            fromWeightEdit.setText("");
            toWeightEdit.setText("");
            isAdvancedOpen = true;
            Toast.makeText(context, context.getResources().getString(R.string.maxsizeAdd), Toast.LENGTH_SHORT).show();
        }
    }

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
    /**
     * Bottom sheet that holds the filter state and builds the request from it. The many
     * TextInputEditText fields are paired from/to range inputs. Each one is read as raw text when the
     * filter is built.
     */

    /**
     * lastFilter and firstFromDate are the two possible sources for "fromUDate", picked by
     * isColorOpen and isClarityOpen. userId is added to every JSON object that is sent or
     * submitted.
     */
    /**
     * Taken from the session's user details under the key "uId" and cast to String.
     */
    /**
     * firstFromDate takes the 7-day offset date and lastFilter takes the 30-day one. Each is a
     * string formatted with a pattern that ends in a literal Z.
     */
    String userId,lastFilter,firstFromDate;

    /**
     * After a load, selectedSym, cut and polish refer to the objects built from the last
     * CutPolishSymmetryMaster row, which are also the last entries of symItems, cuts and polishes;
     * an empty array leaves their previous values in place.
     */
    /**
     * Entity holding one symmetry choice.
     */
    Sym selectedSym;
    boolean colorChanged = false;

    /**
     * Sent as "stoneId" only when non-empty. Any text in certificateInput replaces it.
     */
    String stoneId = "";


    boolean isFlourDirty = false;


    /**
     * These string lists go into the JSON under keys that differ from their field names. For
     * example, selectedMilkyNames is sent as "listOfTableBlackInclusion" and selectedLabNames as
     * "listOfSideTableBlackInclusion".
     */
    /**
     * Results of the finish spinners: selectedMilkyNames from tableBlackSpinner,
     * selectedBrownNames from openIncSpinner, culetConditions from culetSpinner, selectedLabNames
     * from sideBlackSpinner, selectedCountryNames from brownSpinner and extraFacetConditions from
     * exFacetSpinner.
     *
     * These string lists go into the JSON under keys that differ from their field names. For
     * example, selectedMil is sent as "listOfTableBlackInclusion" and selectedLabs as
     * "listOfSideTableBlackInclusion".
     */
    ArrayList<String> selectedMilkyNames = new ArrayList<>();
    ArrayList<String> selectedBrownNames = new ArrayList<>();
    ArrayList<String> culetConditions = new ArrayList<>();
    ArrayList<String> selectedLabNames = new ArrayList<>();
    ArrayList<String> selectedCountryNames = new ArrayList<>();
    ArrayList<String> extraFacetConditions = new ArrayList<>();

    /**
     * Builds the filter object in a fixed order, so later puts replace earlier ones under the same
     * key. lastFilterName must not be null, since isEmpty and equals are called on it. dismiss() runs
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
            String fromInputText = etMinDate.getText().toString().trim();
            if (!TextUtils.isEmpty(fromInputText)) {
                diamondObject.put("fromUDate", UiUtils.convertSlashDateToIso(fromInputText + " " + timePart));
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
                if (colorLabels.size() > 0) {
                    JSONArray fancyArray = new JSONArray();
                    for (String c : colorLabels) {
                        fancyArray.put(c);
                    }
                    if (fancyArray.length() > 0) {
                        diamondObject.put("fancyColor", fancyArray);
                    }
                }

                if (clarityLabels.size() > 0) {
                    JSONArray fancyArray = new JSONArray();
                    for (String c : clarityLabels) {
                        fancyArray.put(c);
                    }
                    if (fancyArray.length() > 0) {
                        diamondObject.put("fancyColorIntensity", fancyArray);
                    }
                }

                if (cutLabels.size() > 0) {
                    JSONArray fancyArray = new JSONArray();
                    for (String c : cutLabels) {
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
            if (selectedFluorescences.size() > 0) {
                for (int i = 0; i < selectedFluorescences.size(); i++) {
                    flArray.put(selectedFluorescences.get(i).getItemName());
                }
            }
            if (flArray.length() > 0) {
                diamondObject.put("listOfFlou", flArray);
            }
            JSONArray miArray = new JSONArray();
            if (selectedMilkies.size() > 0) {
                for (int i = 0; i < selectedMilkies.size(); i++) {
                    miArray.put(selectedMilkies.get(i).getName());
                }
            }
            if (miArray.length() > 0) {
                diamondObject.put("milky", miArray);
            }
            JSONArray brownArray = new JSONArray();
            if (selectedBrown.size() > 0) {
                for (int i = 0; i < selectedBrown.size(); i++) {
                    brownArray.put(selectedBrown.get(i).getBrnName());
                }
            }
            if (brownArray.length() > 0) {
                diamondObject.put("shade", brownArray);
            }
            JSONArray labArray = new JSONArray();
            if (selectedLabs.size() > 0) {
                for (int i = 0; i < selectedLabs.size(); i++) {
                    labArray.put(selectedLabs.get(i).getName());
                }
            }
            if (labArray.length() > 0) {
                diamondObject.put("lab", labArray);
            }

            JSONArray countryArray = new JSONArray();
            if (selectedCountries.size() > 0) {
                for (int i = 0; i < selectedCountries.size(); i++) {
                    countryArray.put(selectedCountries.get(i).getName());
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

            if (keyToSymList.size() > 0) {
                JSONArray keyToArray = new JSONArray();
                for (String keyToSyms : keyToSymList) {
                    keyToArray.put(keyToSyms);
                }
                if (keyToArray.length() > 0) {
                    diamondObject.put("keyToSym", keyToArray);
                }
            }

            // Each of these string lists is copied into a new array under its key. Since the outer
            // size check already ensures at least one entry, the inner length test always passes.
            if (selectedMilkyNames.size() > 0) {
                JSONArray milkyArray = new JSONArray();
                for (String c : selectedMilkyNames) {
                    milkyArray.put(c);
                }
                if (milkyArray.length() > 0) {
                    diamondObject.put("listOfTableBlackInclusion", milkyArray);
                }
            }

            if (selectedLabNames.size() > 0) {
                JSONArray labsArray = new JSONArray();
                for (String c : selectedLabNames) {
                    labsArray.put(c);
                }
                if (labsArray.length() > 0) {
                    diamondObject.put("listOfSideTableBlackInclusion", labsArray);
                }
            }

            if (selectedCountryNames.size() > 0) {
                JSONArray countriesArray = new JSONArray();
                for (String c : selectedCountryNames) {
                    countriesArray.put(c);
                }
                if (countriesArray.length() > 0) {
                    diamondObject.put("listOfTableWhiteInclusion", countriesArray);
                }
            }

            if (culetConditions.size() > 0) {
                JSONArray culetArray = new JSONArray();
                for (String c : culetConditions) {
                    culetArray.put(c);
                }
                if (culetArray.length() > 0) {
                    diamondObject.put("listOfCuletCondition", culetArray);
                }
            }

            if (selectedBrownNames.size() > 0) {
                JSONArray brownArrays = new JSONArray();
                for (String c : selectedBrownNames) {
                    brownArrays.put(c);
                }
                if (brownArrays.length() > 0) {
                    diamondObject.put("listOfTableOpenInclusion", brownArrays);
                }
            }

            if (extraFacetConditions.size() > 0){
                JSONArray extraArray = new JSONArray();
                for (String c : extraFacetConditions) {
                    extraArray.put(c);
                }
                if (extraArray.length() > 0) {
                    diamondObject.put("listOfExtraFacetCondition", extraArray);
                }

            }
            if (selectedRoughOrigins.size() > 0){
                JSONArray roughOriginArray = new JSONArray();
                for (String c : selectedRoughOrigins) {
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
                // here, so it neither saves nor broadcasts nor reaches dismiss().
                if (isFavoriteClick) {
                    if (!lastFilterName.equals("")) {
                        submitForm(diamondObject);
                    }
                    return;
                } else {

                    // The filter is saved before pendingQuery is checked. So an unknown
                    // pendingQuery still leaves it stored, even though nothing is broadcast.
                    PrefsStore.setRevisedFilterObject(context, diamondObject.toString());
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
                        // before dismiss().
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
                            PrefsStore.setRevisedFilterObject(context, "");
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
            dismiss();

        } catch (JSONException e) {
            // JSON build failures are printed only. Nothing is saved, submitted or broadcast after
            // the failing put.
            e.printStackTrace();
        }
    }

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
    /**
     * Holds the sheet's views, the lists of selectable entities and option strings, and the current
     * selections; it extends BottomSheetDialogFragment and implements View.OnClickListener. applyJsonFilters works by list
     * index, so each option list must keep the same order as the spinner or adapter built from it.
     */

    TextView allShadeText;

    /**
     * Despite its name, this is the adapter for the polish grid, and refreshPolish keeps it in
     * step with polishes and selectedPolishes.
     */
    PolishAdapter milkyAdapter2;
    boolean clarityTouched2=false;

    /**
     * Option source for keyToSymbolSpinner. It starts empty, and the adapter keeps this same list
     * reference, so entries added later appear once the adapter is notified.
     */
    /**
     * Filled with KeyToSymMaster names in response order, and recreated on every successful master
     * load.
     */
    ArrayList<String> keyToSymOptions=new ArrayList<>();
    boolean colorAllActive=false;
    /**
     * Set true when a date or any numeric range value is loaded. applyJsonFilters only ever sets
     * it to true, so once true it keeps opening the advanced section on later loads.
     */
    boolean filterChanged=false;
    /**
     * Option source for roughOriginSpinner. Field initializers run at construction, so this list
     * is non-null by the time setupAttributeSpinners uses it.
     */
    ArrayList<String> roughOrigins =new ArrayList<>();
    /**
     * blackInclusions, declared here, is the option source for tableBlackSpinner.
     */
    /**
     * loadInclusions appends to these lists and does not clear them first.
     */
    private ArrayList<String> blackInclusions =new ArrayList<>();
    private ArrayList<String> culetConditionOptions =new ArrayList<>();
    /**
     * selectedCutNames and selectedPolishNames are passed as option sources: sideBlackSpinner
     * lists selectedCutNames and brownSpinner lists selectedPolishNames.
     */
    /**
     * selectedCutNames receives the sideBlackInc values and selectedPolishNames receives the
     * whiteInc values, as stored by loadInclusions.
     */
    private ArrayList<String> selectedCutNames =new ArrayList<>();
    private ArrayList<String> selectedPolishNames =new ArrayList<>();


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
                                fancyColorIntensitySpinner.setItemSelected(m, true);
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
                                overtoneSpinner.setItemSelected(m, true);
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
                                colorSpinner.setItemSelected(m, true);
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
                                keyToSymbolSpinner.setItemSelected(m, true);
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
                                tableBlackSpinner.setItemSelected(m, true);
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
                                sideBlackSpinner.setItemSelected(m, true);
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
                                brownSpinner.setItemSelected(m, true);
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
                                culetSpinner.setItemSelected(m, true);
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
                                exFacetSpinner.setItemSelected(m, true);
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
                                openIncSpinner.setItemSelected(m, true);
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
                                roughOriginSpinner.setItemSelected(m, true);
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

    /*
     * Builds a bottom-sheet filter panel for a diamond search. It wires multi-select dropdowns for
     * color, intensity, overtone, key-to-symbol, rough origin and several inclusion and finish grades,
     * and provides a date picker for date fields. Each dropdown reads its options from one ArrayList.
     * On every change it writes the current selection into a separate ArrayList field, so the chosen
     * values live in fields that other code reads afterwards. Every dropdown row is drawn in the same
     * bundled font. The option lists, the spinner views and context must all be set before the two
     * setup methods run, because the adapters are built over those references.
     */
    /**
     * Extends b_2 and acts as a click listener. Its state is a set of option lists, selection lists
     * and widget references shared by the two spinner setup methods and the date picker.
     */

    Polish polish;


    
    /**
     * Attaches an adapter and a selection listener to each of the five attribute spinners. Every
     * spinner starts with nothing checked because of setSelectAll(false).
     */
    private void setupAttributeSpinners() {

        // Built over roughOrigins with the multiple-choice row layout. Both overrides cast the row
        // to TextView, which holds because that platform layout's root is a checked text view.
        ArrayAdapter<String> roughOriginAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, roughOrigins) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // The font is loaded from assets every time a row is drawn. The same face and
                // text_black color apply to the open list and to the closed spinner view.
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };


        // Same styling as the rough origin adapter, over colorOptions. The adapter reads the list
        // when drawing rows, so colorOptions must not be null by then.
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, colorOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        // setListAdapter returns the spinner, so adapter, listener, the two summary texts and the
        // initial unchecked state are set in one chain on colorSpinner.
        colorSpinner.setListAdapter(colorAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // The field is replaced by whatever getSelectedItemList returns on each
                        // change. Code that needs the current selection should read colorLabels at
                        // that moment rather than keep an earlier reference.
                        colorLabels = colorSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Colors")
                .setNoneSelectedText("Color")
                .setSelectAll(false);

        // Rough origin selections land in selectedRoughOrigins. The texts passed here are shown
        // when all or none of the origins are checked.
        roughOriginSpinner.setListAdapter(roughOriginAdapter).setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        selectedRoughOrigins = roughOriginSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Rough Origin")
                .setNoneSelectedText("Select Rough Origin")
                .setSelectAll(false);



        // Adapter over fancyColorIntensityOptions; it feeds fancyColorIntensitySpinner.
        ArrayAdapter<String>  intensitySpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, fancyColorIntensityOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        fancyColorIntensitySpinner.setListAdapter(intensitySpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Intensity choices are stored in clarityLabels, the field this listener
                        // reassigns.
                        clarityLabels = fancyColorIntensitySpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Intensity")
                .setNoneSelectedText("Intensity")
                .setSelectAll(false);


        // Despite its name, this adapter is built over fancyOvertoneOptions and attached to
        // overtoneSpinner.
        ArrayAdapter<String> cutAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, fancyOvertoneOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        overtoneSpinner.setListAdapter(cutAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Overtone choices are stored in cutLabels.
                        cutLabels = overtoneSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Overtone")
                .setNoneSelectedText("Overtone")
                .setSelectAll(false);


        // Adapter over keyToSymOptions, which starts empty, so the dropdown shows no rows until
        // that list is filled.
        ArrayAdapter<String> keyToSymAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, keyToSymOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };

        keyToSymbolSpinner.setListAdapter(keyToSymAdapter).setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Key-to-symbol choices replace keyToSymList on every change.
                        keyToSymList = keyToSymbolSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Key To Symbol")
                .setNoneSelectedText("Select Key To Symbol")
                .setSelectAll(false);



    }
    
    /**
     * Wires the six finish spinners in the same pattern as setupAttributeSpinners: an adapter over
     * one option list, plus a listener that overwrites one result list on each change.
     */
    private void setupFinishSpinners() {

        // Built over blackInclusions and attached to tableBlackSpinner.
        ArrayAdapter<String>   openInclSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, blackInclusions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        tableBlackSpinner.setListAdapter(openInclSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Table black choices are stored in selectedMilkyNames.
                        selectedMilkyNames = tableBlackSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Table Black")
                .setNoneSelectedText("Select Table Black")
                .setSelectAll(false);


        // Built over openInclOptions and attached to openIncSpinner.
        ArrayAdapter<String> brownInclSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, openInclOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        openIncSpinner.setListAdapter(brownInclSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Open inclusion choices are stored in selectedBrownNames.
                        selectedBrownNames = openIncSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Open Incl")
                .setNoneSelectedText("Select Open Incl")
                .setSelectAll(false);


        // Built over culetConditionOptions. Its results go to culetConditions, a different list
        // from the option source.
        ArrayAdapter<String> culetSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, culetConditionOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        culetSpinner.setListAdapter(culetSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        culetConditions = culetSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Culet")
                .setNoneSelectedText("Select Culet ")
                .setSelectAll(false);



        // The option source here is selectedCutNames, so the rows sideBlackSpinner offers are
        // whatever that list holds when drawn.
        ArrayAdapter<String> sideBlackAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, selectedCutNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        sideBlackSpinner.setListAdapter(sideBlackAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Side black choices are stored in selectedLabNames.
                        selectedLabNames = sideBlackSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Side Black")
                .setNoneSelectedText("Select Side Black")
                .setSelectAll(false);


        // Built over selectedPolishNames and attached to brownSpinner.
        ArrayAdapter<String> whiteSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, selectedPolishNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        brownSpinner.setListAdapter(whiteSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Choices from brownSpinner are stored in selectedCountryNames.
                        selectedCountryNames = brownSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All white Incl ")
                .setNoneSelectedText("Select white Incl")
                .setSelectAll(false);


        // Unlike the other adapters, the open dropdown rows here use colorGrey, while the closed
        // spinner view still uses text_black.
        ArrayAdapter<String> exFacetSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, exFacetOptions){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.colorGrey));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                ((TextView) view).setTypeface(font);
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_black));
                return view;
            }
        };
        exFacetSpinner.setListAdapter(exFacetSpinnerAdapter)
                .setListener(new SpinnerEvents.SelectionListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // Extra facet choices are stored in extraFacetConditions.
                        extraFacetConditions = exFacetSpinner.getSelectedItemList();
                    }
                })
                .setAllCheckedText("All Ex.Facet")
                .setNoneSelectedText("Select Ex.Facet")
                .setSelectAll(false);
    }

    // Opens a date picker that writes the chosen date as dd/MM/yyyy into the given field
    private void showDatePicker2(final TextInputEditText input) {
        // The dialog opens on today's date unless the target field already holds a date, which
        // overrides this below.
        Calendar currentDate = Calendar.getInstance();
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear = monthOfYear + 1; // Adjusting month (0-11 to 1-12)
                String monthS = "";
                // Month and day are zero-padded to two digits. For example, picker month index 2
                // becomes 3 and then "03", and day 14 stays "14", giving day/month/year with a
                // four-digit year.
                if (monthOfYear <= 9) {
                    monthS = "0" + monthOfYear;
                } else {
                    monthS = "" + monthOfYear;
                }
                String dateS = "";
                if (dayOfMonth <= 9) {
                    dateS = "0" + dayOfMonth;
                } else {
                    dateS = "" + dayOfMonth;
                }
                String dateText = dateS + "/" + monthS + "/" + year;
                // The text is written only when awaitingDatePick is set; otherwise the pick is
                // dropped. The flag is cleared so a further pick does nothing until something sets
                // it again.
                if (awaitingDatePick) {
                    input.setText(dateText);
                    awaitingDatePick = false;
                }
            }
        }, year, month, day);
        // Replaces the negative button so that pressing it clears awaitingDatePick. The label text
        // comes from Y with the cancel string resource.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    awaitingDatePick = false;
                }
            }
        });

        // Presets the picker from the field's current text, read as day/month/year: index 0 is the
        // day, 1 the month and 2 the year. The month is decreased by one because the picker counts
        // months from zero. Text without a slash is ignored, and text with fewer than three parts
        // or non-digit parts makes the parse throw.
        if(!input.getText().toString().trim().isEmpty())
        {
            if(input.getText().toString().trim().contains("/"))
            {
                String[] time = input.getText().toString().trim().split("/");


                int selectedYear = Integer.parseInt(time[2]);
                int selectedMonth = Integer.parseInt(time[1]);

                int selectedDay = Integer.parseInt(time[0]);

                //set date default
                datePickerDialog.getDatePicker().updateDate(selectedYear, selectedMonth - 1, selectedDay);
            }
        }


        // The minimum comes from etMinDate, even when etMinDate is itself the field being edited.
        // If etMinDate has text but no slash, neither branch sets a minimum, because the else
        // belongs to the outer empty check.
        if(!etMinDate.getText().toString().trim().isEmpty())
        {
            if(etMinDate.getText().toString().trim().contains("/"))
            {
                String[] time = etMinDate.getText().toString().trim().split("/");


                int selectedYear = Integer.parseInt(time[2]);
                int selectedMonth = Integer.parseInt(time[1]);

                int selectedDay = Integer.parseInt(time[0]);


                // Set the minimum date to the selected date
                Calendar minDate = Calendar.getInstance();
                // minDate starts from the current instant, so it keeps today's time of day while
                // its day, month and zero-based month, and year are replaced with the parsed
                // values.
                minDate.set(Calendar.DAY_OF_MONTH, selectedDay);
                minDate.set(Calendar.MONTH, selectedMonth-1);
                minDate.set(Calendar.YEAR, selectedYear);
                // The picker takes the minimum as epoch milliseconds, so earlier days are greyed
                // out.
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());

            }
        }
        else
        {
            // Disallow selecting dates before the current date
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        }

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only its buttons end it.
        datePickerDialog.show();
        datePickerDialog.setCancelable(false);
    }

    /*
     * Builds a full-height bottom-sheet filter for diamond searches. It wires horizontal and grid
     * recyclers for brown, country, symmetry and cut choices, collects typed weight ranges as labels
     * plus a parallel JSON array, and checks paired numeric from/to fields. Every list toggle shares
     * one rule: once two or more items are chosen, each item between the lowest and highest chosen
     * index is added too. The cut and symmetry toggles also keep EX/VG flags, shared with the polish
     * flags, which decide whether the exText and vgText shortcut chips look selected. The setup
     * methods read the recycler and list fields, so those must be assigned before the methods run.
     */

    boolean isFilterApplied;
    TextInputEditText ratioEdit;
    CutAdapter clarityAdapter2;
    CountryAdapter countryAdapter2;
    boolean countryBrownActive = false;

    /**
     * Sizes the sheet to almost the full screen and opens it expanded rather than peeking.
     */
    private void setBottomSheetHeight(BottomSheetDialog sheet) {
        FrameLayout bottomSheet =
                sheet.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior =
                BottomSheetBehavior.from(bottomSheet);

        // Full screen height minus a top margin
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        int hightOfWindow = getScreenHeight();
        // Leaves a 100-pixel gap above the sheet; a 2000-pixel screen gives a 1900-pixel sheet.
        int remining = hightOfWindow - 100;
        if (params != null) {
            params.height = remining;
        }
        bottomSheet.setLayoutParams(params);
        // Start fully expanded
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reads the two weight fields, adds "from - to" as a label if it is new, and then rebuilds
     * weightRangesJson from every stored label.
     */
    private void addWeightRange(View view) {
        new ArrayList<>();

        String rangeText;
        // With nine ranges already stored, a maxsizeAdd snackbar is shown on the given view and
        // nothing is added.
        if (weightRanges.size() < 9) {
            String from = this.fromWeightEdit.getText().toString();
            String to = toWeightEdit.getText().toString();
            // For example, "0.30" and "0.50" give the label "0.30 - 0.50".
            rangeText = from + " - " + to;
            // If either field is empty the method returns quietly, with no message.
            if (from.isEmpty() || to.isEmpty() || rangeText.isEmpty()) {
                return;
            }
        } else {
            Snackbar.make(view, context.getResources().getString(R.string.maxsizeAdd), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Duplicates are matched on the exact label text, so "0.3 - 0.5" and "0.30 - 0.50" count
        // as different ranges.
        boolean isDuplicate = false;

        if (!weightRanges.isEmpty()) {
            for (int i = 0; i < weightRanges.size(); i++) {
                if (rangeText.equals(weightRanges.get(i))) {
                    isDuplicate = true;
                    break;
                }
            }
        }

        // The range is stored only when it is new and labelLayout accepts the label; otherwise the
        // duplicateLabelNotAdd snackbar is shown, even when the label was refused for another
        // reason.
        if (!isDuplicate && labelLayout.addLabel(rangeText)) {
            weightRanges.add(rangeText);
            // The inputs are cleared only after a successful add, so a refused range stays in the
            // fields for editing.
            this.fromWeightEdit.setText("");
            toWeightEdit.setText("");

            // Rebuilding from scratch keeps the JSON entries in the same order as weightRanges.
            weightRangesJson = new JSONArray();

            for (int i = 0; i < weightRanges.size(); i++) {

                String range = weightRanges.get(i);
                // Every label except the special "5.00+" is split into its two bounds.
                if (!range.equals("5.00+")) {

                    String label = weightRanges.get(i);

                    // Splitting "0.30 - 0.50" on "-" gives "0.30 " and " 0.50", which are trimmed
                    // to "0.30" and "0.50".
                    String[] parts = label.split("-");

                    try {
                        JSONObject rangeJson = new JSONObject();
                        rangeJson.put("fromWeight", parts[0].trim());
                        rangeJson.put("toWeight", parts[1].trim());

                        weightRangesJson.put(rangeJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (range.equals("5.00+")) {

                    // The open-ended "5.00+" label is sent as the bounded range 5.00 to 100.00.
                    try {
                        JSONObject rangeJson = new JSONObject();
                        rangeJson.put("fromWeight", "5.00");
                        rangeJson.put("toWeight", "100.00");

                        weightRangesJson.put(rangeJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {

            Snackbar.make(view, context.getResources().getString(R.string.duplicateLabelNotAdd), Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows brown options in a horizontal list. A tap marks the brown filter as touched and hands
     * the position to toggleBrown.
     */
    private void setupBrownRecycler() {
        brownAdapter = new BrownAdapter(context, brownItems, selectedBrown);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        brownRecycler.setLayoutManager(linearLayoutManager);
        brownRecycler.setItemAnimator(new DefaultItemAnimator());
        brownRecycler.setAdapter(brownAdapter);

        // selectedBrown is reassigned to a new empty list after the adapter is built, so
        // toggleBrown starts from no selection.
        selectedBrown = new ArrayList<>();
        brownRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, brownRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                brownTouched = true;
                toggleBrown(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Toggles one clarity. Tapping a chosen item removes only that item, while adding one can pull
     * in a whole span. For example, with {1} chosen and a tap on index 4, the loop finds min 1 and
     * max 4 and adds 2 and 3, giving {1, 4, 2, 3}.
     */
    private void toggleClarity(int position) {
        if (selectedClarities.contains(clarities.get(position))) {
            selectedClarities.remove(clarities.get(position));
        } else {
            selectedClarities.add(clarities.get(position));
            if (selectedClarities.size() > 1) {
                // minIndex starts at the last index and maxIndex at 0, so the first found index
                // narrows both. Items that indexOf cannot find (-1) are skipped.
                int minIndex = clarities.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedClarities.size(); i++) {
                    int findIndex = clarities.indexOf(selectedClarities.get(i));
                    if (findIndex != -1) {
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                // Fill in every item between the lowest and highest selection
                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedClarities.contains(clarities.get(i))) {
                        selectedClarities.add(clarities.get(i));
                    }
                }
            }
        }
        updateClarityFilter();
    }

    /**
     * Shows country options in a horizontal list. A tap sets colorAllActive and toggles the item.
     * A long press made before any tap first clears the selection and then toggles; after that it
     * acts like a tap.
     */
    private void setupCountryRecycler() {
        countryAdapter2 = new CountryAdapter(context, countries, selectedCountries);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        countryRecycler.setLayoutManager(linearLayoutManager);
        countryRecycler.setItemAnimator(new DefaultItemAnimator());
        countryRecycler.setAdapter(countryAdapter2);
        selectedCountries = new ArrayList<>();
        countryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, countryRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                colorAllActive = true;
                toggleCountry(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!colorAllActive) {
                    selectedCountries = new ArrayList<>();
                    colorAllActive = true;
                }
                toggleCountry(position);

            }
        }));
    }

    /**
     * Shows symmetry options in a four-column grid. A tap sets isFlourDirty and hands the position
     * to toggleSym.
     */
    private void setupSymRecycler() {
        symAdapter = new SymAdapter(context, symItems, selectedSyms);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        symRecycler.setLayoutManager(gridLayoutManager);
        symRecycler.setItemAnimator(new DefaultItemAnimator());
        symRecycler.setAdapter(symAdapter);
        selectedSyms = new ArrayList<>();
        symRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, symRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                isFlourDirty = true;
                toggleSym(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Same span rule as toggleClarity, applied to countries. For example, with index 2 chosen and
     * a tap on index 0, index 1 is added. Removing an item never shrinks the span around it. The
     * update ends with updateCountryFilter.
     */
    private void toggleCountry(int position) {
        if (selectedCountries.contains(countries.get(position))) {
            selectedCountries.remove(countries.get(position));
        } else {
            selectedCountries.add(countries.get(position));
            if (selectedCountries.size() > 1) {
                int minIndex = countries.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedCountries.size(); i++) {
                    int findIndex = countries.indexOf(selectedCountries.get(i));
                    if (findIndex != -1) {
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedCountries.contains(countries.get(i))) {
                        selectedCountries.add(countries.get(i));
                    }
                }
            }

        }
        updateCountryFilter();

    }

    /**
     * Updates the EX/VG flags and chips for the tapped symmetry item, then toggles it in
     * selectedSyms with span filling, then calls refreshSym. The flags follow the tapped item;
     * items added by span filling change flags only through the VG check at the end.
     */
    private void toggleSym(int position) {

        if (symItems.get(position).getItemName().equals("EX")) {
            // Dropping symmetry EX clears both chips, allChecked and cutGroupSelected, because "EX
            // everywhere" no longer holds.
            if (symExSelected) {
                symExSelected = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

                allChecked = false;

                cutGroupSelected = false;

            } else {
                symExSelected = true;
                // If the other five flags are all set, this pick completes both groups and both
                // chips are lit.
                if (cutExSelected && polishExSelected && cutVgSelected && polishVgSelected && symVgSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                    allChecked = true;
                    cutGroupSelected = true;

                } else if (cutExSelected && polishExSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                    cutGroupSelected = true;

                } else {
                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);

                    allChecked = false;

                    cutGroupSelected = false;
                }

            }
        }

        if (symItems.get(position).getItemName().equals("VG")) {
            if (symVgSelected) {
                symVgSelected = false;
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            } else {
                symVgSelected = true;
                // The VG pick lights both chips only when cut and polish VG are set and
                // cutGroupSelected shows that all EX flags are set as well.
                if (polishVgSelected && cutVgSelected && cutGroupSelected) {
                    allChecked = true;

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    allChecked = false;

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                }

            }
        }

        // Tapping an item that is already selected removes it alone; adding one fills the span as
        // in toggleClarity.
        if (selectedSyms.contains(symItems.get(position))) {

            selectedSyms.remove(symItems.get(position));
        } else {
            selectedSyms.add(symItems.get(position));

            if (selectedSyms.size() > 1) {

                int minIndex = symItems.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedSyms.size(); i++) {
                    int findIndex = symItems.indexOf(selectedSyms.get(i));
                    if (findIndex!= -1){
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedSyms.contains(symItems.get(i))) {
                        selectedSyms.add(symItems.get(i));
                    }
                }

                // Span filling can add VG without a tap on it. For example, if VG lies between a
                // chosen item and the tapped one, this loop sets symVgSelected and, when all five
                // other flags are set, lights the VG chip and sets allChecked and
                // cutGroupSelected.
                for (int i = 0; i < selectedSyms.size(); i++) {
                    if (selectedSyms.get(i).getItemName().equals("VG")) {

                        symVgSelected = true;
                        if (cutVgSelected && polishVgSelected && cutExSelected && polishExSelected && symExSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            allChecked = true;
                            cutGroupSelected = true;
                        }
                    }
                }
            }

        }
        refreshSym();
    }

    /**
     * Shows cut options in a four-column grid through clarityAdapter2. A tap sets cutTouched and
     * hands the position to toggleCut.
     */
    private void setupCutRecycler() {
        clarityAdapter2 = new CutAdapter(context, cuts, selectedCuts);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        cutRecycler.setLayoutManager(gridLayoutManager);
        cutRecycler.setItemAnimator(new DefaultItemAnimator());
        cutRecycler.setAdapter(clarityAdapter2);
        selectedCuts = new ArrayList<>();
        cutRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, cutRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                cutTouched = true;
                toggleCut(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Returns true when both fields are empty, or both are filled with from ≤ to. Otherwise it
     * puts an error on the field to blame and returns false, and the result is mirrored in
     * isSortExpanded.
     */
    private boolean validateRange(TextInputEditText fromEditText, TextInputEditText toEditText) {
        String fromValue = fromEditText.getText().toString().trim();
        String toValue = toEditText.getText().toString().trim();

        // For fromEditText: check if starts with '.'
        if (fromValue.startsWith(".")) {
            fromEditText.setText("0");  // Replace the value with '0'
            fromEditText.setSelection(fromEditText.length());  // Move cursor to the end
        }

        // For toEditText: check if starts with '.'
        if (toValue.startsWith(".")) {
            toEditText.setText("0");  // Replace the value with '0'
            toEditText.setSelection(toEditText.length());  // Move cursor to the end
        }

        String errorMessage = null;

        // A from value with no to value puts enterToValue on the to field, and the reverse case
        // puts enterFromValue on the from field.
        if (fromEditText.getText().toString().length() > 0 && toEditText.getText().toString().length() == 0) {
            errorMessage = context.getResources().getString(R.string.enterToValue);
            UiUtils.setFieldError(context, errorMessage, toEditText);

        } else if (fromEditText.getText().toString().length() == 0 && toEditText.getText().toString().length() > 0) {
            errorMessage = context.getResources().getString(R.string.enterFromValue);
            UiUtils.setFieldError(context, errorMessage, fromEditText);

        } else if (fromEditText.getText().toString().length() > 0 && toEditText.getText().toString().length() > 0 && Float.parseFloat(fromEditText.getText().toString()) > Float.parseFloat(toEditText.getText().toString())) {
            errorMessage = context.getResources().getString(R.string.fromLessThanTo);
            UiUtils.setFieldError(context, errorMessage, fromEditText);

        } else {
            fromEditText.setError(null);
            toEditText.setError(null);
            isSortExpanded = false;

            return true;
        }

        isSortExpanded = true;
        return false;

    }

    /**
     * Mirrors toggleSym with cut as the tapped group: it updates the EX/VG flags and chips,
     * toggles the item in selectedCuts with span filling, and then calls updateCutFilter.
     */
    private void toggleCut(int position) {

        if (cuts.get(position).getItemName().equals("EX")) {
            // Dropping cut EX breaks both the EX group and the full set, so both chips are reset.
            if (cutExSelected) {
                cutExSelected = false;
                cutGroupSelected = false;
                allChecked = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            } else {
                cutExSelected = true;
                // Polish and symmetry EX and VG are all set, so this pick completes everything and
                // both chips are lit.
                if (polishExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    allChecked = true;
                    cutGroupSelected = true;

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                } else if (polishExSelected && symExSelected) {
                    cutGroupSelected = true;
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                } else {
                    allChecked = false;
                    cutGroupSelected = false;

                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                }

            }
        }

        if (cuts.get(position).getItemName().equals("VG")) {

            if (cutVgSelected) {
                cutVgSelected = false;

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            } else {
                cutVgSelected = true;
                // Cut VG lights both chips only when polish and symmetry VG are set and the EX
                // group is already complete.
                if (polishVgSelected && symVgSelected && cutGroupSelected) {
                    allChecked = true;

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                } else {
                    allChecked = false;

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                }

            }
        }
        // Removal takes out only the tapped item; adding one fills the span between the lowest and
        // highest selected positions in cuts.
        if (selectedCuts.contains(cuts.get(position))) {

            selectedCuts.remove(cuts.get(position));

        } else {
            selectedCuts.add(cuts.get(position));

            if (selectedCuts.size() > 1) {

                int minIndex = cuts.size() - 1;
                int maxIndex = 0;

                for (int i = 0; i < selectedCuts.size(); i++) {
                    int findIndex = cuts.indexOf(selectedCuts.get(i));
                    if (findIndex!= -1){
                        if (findIndex < minIndex) {
                            minIndex = findIndex;
                        }
                        if (findIndex > maxIndex) {
                            maxIndex = findIndex;
                        }
                    }
                }

                for (int i = minIndex; i <= maxIndex; i++) {
                    if (!selectedCuts.contains(cuts.get(i))) {
                        selectedCuts.add(cuts.get(i));

                    }
                }

                // If span filling pulled in VG, cutVgSelected is set here; with all five other
                // flags set, the VG chip is lit and allChecked and cutExSelected are set.
                for (int i = 0; i < selectedCuts.size(); i++) {
                    if (selectedCuts.get(i).getItemName().equals("VG")) {

                        cutVgSelected = true;
                        if (polishVgSelected && symVgSelected && cutExSelected && polishExSelected && symExSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            allChecked = true;
                            cutExSelected = true;
                        }
                    }
                }
            }

        }
        updateCutFilter();
    }

    /**
     * The apply button's click only adds the typed weight range, and the clicked button anchors
     * any snackbar.
     */
    private void bindApplyListener() {

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWeightRange(v);

            }
        });
    }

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
    /**
     * Implements View.OnClickListener as well. Many fields below are package-private and are replaced
     * wholesale by the network callbacks, so code that holds a list reference can keep an older list
     * after a reload.
     */

    Cut cut;
    boolean brownChanged = false;
    RecyclerView countryList;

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
        countryList.addOnItemTouchListener(new RecyclerItemClickListener(context, countryList, new RecyclerItemClickListener.OnItemClickListener() {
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
     * Sends an empty JSON object to the master-details URL through JsonApi, passing getActivity() and true
     * as they stand. On status 200 it rebuilds every master list from the "data" object and then
     * calls setupRecyclerViews. A missing required key or array throws JSONException, which stops
     * the parse partway and leaves lists already swapped partly filled.
     */
    private void loadMasterData() {
        JSONObject requestData = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getAllMasterDetailsUrl, requestData, true, new ResponseCallback() {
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
                        Shape allShape = new Shape();
                        allShape.setName("All Shape");
                        allShape.setId(com.nordalin.shivamjewels.R.drawable.ic_all_shapes);
                        shapes.add(allShape);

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
                        JSONArray roughArray = dataObject.getJSONArray("roughOrigin");
                        for (int j = 0; j < roughArray.length(); j++) {
                            JSONObject roughObject = roughArray.getJSONObject(j);
                            roughOrigins.add(roughObject.getString("name"));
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
     * result of getContext() is cast to Activity, so any other type throws ClassCastException.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Requests the advanced-inclusion options with an empty JSON body and copies each of six
     * arrays into a string list. String.valueOf turns numbers, nulls or nested JSON into text as
     * well as strings. Failures and non-200 statuses go through ToastUtils with getContext().
     */
    private void loadInclusions() {
        JSONObject requestData = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getSoftwareAdvanceInclusionsUrl, requestData, true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(getContext(), error);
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
                        ToastUtils.showToast(getContext(), message);
                    }
                } catch (JSONException e) {
                    // A JSONException can come after some lists were already appended, so a failed
                    // response can still leave partial options behind.
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), e.getMessage());
                }
            }
        });
    }

    /*
     * Builds a bottom sheet of diamond search filters, where each attribute (carat range, shape,
     * color, clarity, cut, polish, symmetry, milky, lab and more) is a horizontal RecyclerView whose
     * touch listener flags the group as touched and toggles the tapped item in a selection list. Cut,
     * polish and symmetry toggles share six EX/VG flags that decide whether the two shortcut labels
     * exTag and vgText are highlighted, with cutGroupSelected and allChecked summarising the combined
     * state. setupRecyclerViews wires every list and ends by restoring any saved filter from
     * PrefsStore. A save-search dialog collects a non-blank name and passes it to buildAndSendFilter.
     */
    /**
     * All selection lists and flags are plain fields shared by every toggle method, so they persist
     * for the life of this fragment instance and are never reset by the methods shown.
     */

    ShapeAdapter itemAdapter;
    TextView moreShapeText;
    StringAdapter labelAdapter;
    RecyclerView caratRecycler;

    Sym sym;
    TextView infoText;
    boolean weightTouched = false;

    /**
     * Set by taps on the milky list, not the clarity list.
     */
    boolean clarityLoaded = false;
    ArrayList<Flou> flous = new ArrayList<>();
    /**
     * Set by taps on the lab list before toggleLab runs.
     */
    boolean isFiltered = false;
    boolean labAllToggle = false;

    // The EX / VG shortcut labels are highlighted only while cut, polish and symmetry agree on that grade
    private void toggleCutFilter(int pos) {
        // The name test is an exact, case-sensitive equals. Items with any other name skip both
        // grade blocks and only have their membership toggled below. Example: with polish EX and
        // symmetry EX already on, tapping cut EX lights the EX label and sets cutGroupSelected.
        if (cuts.get(pos).getItemName().equals("EX")) {
            // Turning EX off also resets the VG label and allChecked. A highlighted VG label means
            // the full EX+VG set, and the VG branches below demand cutGroupSelected before
            // lighting it.
            if (cutExSelected) {
                cutExSelected = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);
                allChecked = false;
                cutGroupSelected = false;
            } else {
                cutExSelected = true;
                // Checks the other five flags, so this branch runs only when tapping cut EX
                // completes all six, and both labels light at once.
                if (polishExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                    allChecked = true;
                } else if (polishExSelected && symExSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                } else {
                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);

                    cutGroupSelected = false;
                    allChecked = false;
                }
            }
        }


        if (cuts.get(pos).getItemName().equals("VG")) {
            // Deselecting VG dims only the VG label. The EX label and cutGroupSelected are left as
            // they were, because the EX triad can still be complete.
            if (cutVgSelected) {
                cutVgSelected = false;
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);
            } else {
                cutVgSelected = true;
                // Lighting VG requires cutGroupSelected as well. Example: cut, polish and symmetry
                // VG all on but symmetry EX off leaves cutGroupSelected false, so this falls to
                // the else branch and the VG label stays dimmed.
                if (polishVgSelected && symVgSelected && cutGroupSelected) {
                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                    allChecked = true;

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);

                    allChecked = false;
                }

            }
        }

        // Membership is toggled after the flag logic for every item, whatever its name. contains
        // and remove rely on the element's equals, and pos must be a valid index or get throws
        // IndexOutOfBoundsException.
        if (!selectedCuts.contains(cuts.get(pos))) {
            selectedCuts.add(cuts.get(pos));
        } else {
            selectedCuts.remove(cuts.get(pos));
        }
        updateCutFilter();
    }

    private void togglePolishFilter(int pos) {

        // Mirrors toggleCutFilter with the polish flag in place of the cut flag. Here the two
        // other EX flags checked are cut and symmetry, and the highlight rules are the same.
        if (polishes.get(pos).getItemName().equals("EX")) {
            if (polishExSelected) {
                polishExSelected = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);
                allChecked = false;
                cutGroupSelected = false;

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            } else {
                polishExSelected = true;
                if (cutExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                    allChecked = true;
                } else if (cutExSelected && symExSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                } else {
                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);
                    cutGroupSelected = false;

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                    allChecked = false;

                }
            }
        }

        if (polishes.get(pos).getItemName().equals("VG")) {
            if (polishVgSelected) {
                polishVgSelected = false;
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);
            } else {
                polishVgSelected = true;
                // VG for polish also lights both labels only when the cut and symmetry VG flags
                // and the full EX triad (cutGroupSelected) are all set.
                if (cutVgSelected && symVgSelected && cutGroupSelected) {
                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                    allChecked = true;

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                    allChecked = false;
                }

            }
        }

        // Same add-or-remove toggle on the polish selection, followed by refreshPolish.
        if (!selectedPolishes.contains(polishes.get(pos))) {
            selectedPolishes.add(polishes.get(pos));
        } else {
            selectedPolishes.remove(polishes.get(pos));
        }
        refreshPolish();
    }

    private void toggleSymFilter(int pos) {


        // Symmetry counterpart of the two methods above. The first branch checks cut and polish EX
        // plus all three VG flags, so completing the set from symmetry gives the same highlight
        // result.
        if (symItems.get(pos).getItemName().equals("EX")) {
            if (symExSelected) {
                symExSelected = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);
                allChecked = false;

                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);
                cutGroupSelected = false;
            } else {
                symExSelected = true;
                if (cutExSelected && polishExSelected && cutVgSelected && polishVgSelected && symVgSelected) {

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                    allChecked = true;

                } else if (cutExSelected && polishExSelected) {
                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                } else {
                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);
                    cutGroupSelected = false;

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                    allChecked = false;

                }
            }
        }

        if (symItems.get(pos).getItemName().equals("VG")) {
            if (symVgSelected) {
                symVgSelected = false;
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);
            } else {
                symVgSelected = true;
                // Condition order differs from the cut and polish versions, but it tests the same
                // three flags.
                if (polishVgSelected && cutVgSelected && cutGroupSelected) {
                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                    allChecked = true;

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                    allChecked = false;
                }

            }
        }

        // Same toggle on the symmetry selection, followed by refreshSym.
        if (!selectedSyms.contains(symItems.get(pos))) {
            selectedSyms.add(symItems.get(pos));
        } else {
            selectedSyms.remove(symItems.get(pos));
        }


        refreshSym();
    }

    /**
     * Each call creates new adapters and adds another item-touch listener to each RecyclerView. It
     * should therefore run once per view hierarchy, after every RecyclerView, TextView and context
     * field is assigned.
     */
    private void setupRecyclerViews() {
        // The adapter receives the appliedFilters and weightRanges lists as they are at this
        // moment. The weightRanges field is then pointed at a fresh empty list.
        labelAdapter = new StringAdapter(context, appliedFilters, weightRanges);
        LinearLayoutManager caratManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        caratRecycler.setLayoutManager(caratManager);
        caratRecycler.setItemAnimator(new DefaultItemAnimator());
        caratRecycler.setAdapter(labelAdapter);
        weightRanges = new ArrayList<>();
        // A tap marks the carat list touched and toggles the range. A long press before any tap
        // first replaces weightRanges with an empty list. Once weightTouched is set, a long press
        // just toggles like a tap.
        caratRecycler.addOnItemTouchListener((new RecyclerItemClickListener(context, caratRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                weightTouched = true;
                toggleWeightLabel(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!weightTouched) {
                    weightRanges = new ArrayList<>();
                    weightTouched = true;
                }
                toggleWeightLabel(position);
            }
        })));

        itemAdapter = new ShapeAdapter(context, shapes, selectedShapes);
        // Two rows laid out horizontally, so shapes scroll sideways in a staggered two-line grid.
        StaggeredGridLayoutManager shapeManger = new StaggeredGridLayoutManager(2, LinearLayoutManager.HORIZONTAL);
        shapeRecycler.setLayoutManager(shapeManger);
        shapeRecycler.setLayoutManager(shapeManger);
        shapeRecycler.setItemAnimator(new DefaultItemAnimator());
        shapeRecycler.setAdapter(itemAdapter);
        selectedShapes = new ArrayList<>();
        // Same touched-flag pattern as the carat list, using isLoading as the flag and
        // selectedShapes as the list reset on the first long press.
        shapeRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, shapeRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                isLoading = true;
                toggleShape(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!isLoading) {
                    selectedShapes = new ArrayList<>();
                    isLoading = true;
                }
                toggleShape(position);
            }
        }));

        // Only lists longer than ten shapes get the "more" label. getHeight returns 0 if this runs
        // before the view has been laid out.
        if (shapes.size() > 10) {
            moreShapeText.setVisibility(View.VISIBLE);
            defaultHeight = shapeRecycler.getHeight();
        }


        // Colors follow the same pattern, with clarityTouched2 as the flag and selectedColors as
        // the list reset on the first long press.
        colorAdapter = new ColorFilterAdapter(context, colors, selectedColors);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorRecycler.setItemAnimator(new DefaultItemAnimator());
        colorRecycler.setAdapter(colorAdapter);

        selectedColors = new ArrayList<>();
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, colorRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clarityTouched2 = true;
                toggleColor(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!clarityTouched2) {
                    selectedColors = new ArrayList<>();
                    clarityTouched2 = true;
                }
                toggleColor(position);
            }
        }));

        // Clarities follow the same pattern, with clarityTouched as the flag and selectedClarities
        // as the list reset on the first long press.
        clarityAdapter = new ClarityFilterAdapter(context, clarities, selectedClarities);
        LinearLayoutManager clarityLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        clarityRecycler.setLayoutManager(clarityLayoutManager);
        clarityRecycler.setItemAnimator(new DefaultItemAnimator());
        clarityRecycler.setAdapter(clarityAdapter);

        selectedClarities = new ArrayList<>();
        clarityRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, clarityRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clarityTouched = true;
                toggleClarity(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!clarityTouched) {
                    selectedClarities = new ArrayList<>();
                    clarityTouched = true;
                }
                toggleClarity(position);
            }
        }));


        // The remaining lists and listeners are set up before the saved filter is read, so
        // applyJsonFilters runs only after every adapter in this sheet exists.
        bindApplyListener();
        setupLabelListeners();
        setupLabelSettings();
        setupAttributeSpinners();
        setupFinishSpinners();
        setupCutRecycler();
        setupSymRecycler();
        initRecycler();
        setupMilkyRecycler();
        setupBrownRecycler();
        setupRecyclerView();
        setupCountryRecycler();
        setupLabRecycler();
        // A stored value equal to the empty string means nothing is restored. Any other value is
        // passed unchanged to applyJsonFilters.
        String filterObj = PrefsStore.getRevisedFilterObject(context);
        if (!filterObj.equals("")) {
            applyJsonFilters(filterObj);
        }
    }

    /**
     * Lab options reuse the adapter-plus-listener pattern. Only a single tap toggles, and a long
     * press is ignored.
     */
    private void setupLabRecycler() {
        labAdapter = new LabAdapter(context, labOptions, selectedLabs);
        LinearLayoutManager labManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        labRecycler.setLayoutManager(labManager);
        labRecycler.setItemAnimator(new DefaultItemAnimator());
        labRecycler.setAdapter(labAdapter);
        selectedLabs = new ArrayList<>();
        labRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, labRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                isFiltered = true;
                toggleLabRange(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Same pattern for the milky list. A tap sets clarityLoaded and toggles the range, and a long
     * press does nothing.
     */
    private void setupMilkyRecycler() {
        milkyAdapter = new MilkyAdapter(context, milkies, selectedMilkies);
        LinearLayoutManager milkyManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        milkyRecycler.setLayoutManager(milkyManager);
        milkyRecycler.setItemAnimator(new DefaultItemAnimator());
        milkyRecycler.setAdapter(milkyAdapter);

        selectedMilkies = new ArrayList<>();
        milkyRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, milkyRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clarityLoaded = true;
                toggleMilkyRange(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * A new dialog is built on every call, so the name field always starts empty. Because it is
     * not cancelable, back presses and outside touches do not close it; only Cancel, or Save with
     * a non-blank name, dismisses it.
     */
    private void showSaveSearchDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_search_dialog);
        // Set the attributes of the dialog
        dialog.setCancelable(false);

        // Initialize the dialog views
        TextView txtDialogTitle = dialog.findViewById(R.id.txtDialogTitle);
        TextInputLayout txtInputSearchName = dialog.findViewById(R.id.txtInputSearchName);
        TextInputEditText edtSearchName = dialog.findViewById(R.id.edtSearchName);
        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);

        txtDialogTitle.setText(context.getResources().getString(R.string.saveSearch));
        txtInputSearchName.setHint(context.getResources().getString(R.string.searchName));

        // Validates after every edit on the trimmed text, so a name of only spaces shows the error
        // just as an empty one does.
        edtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    String error = context.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(context, error, txtInputSearchName);
                } else {
                    txtInputSearchName.setErrorEnabled(false);
                }
            }
        });

        // Set the dialog views' listeners
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means "  Round 1ct  " is saved as "Round 1ct", while "   " counts as
                // empty and keeps the dialog open.
                String searchName = edtSearchName.getText().toString().trim();
                if (!TextUtils.isEmpty(searchName)) {
                    txtInputSearchName.setErrorEnabled(false);
                    // The true flag and the name select the saving path of buildAndSendFilter. The
                    // filter is built and sent before the dialog closes.
                    buildAndSendFilter(true, searchName);
                    // Clearing the field fires afterTextChanged with empty text, which turns the
                    // error on. The next line switches it off again, so the closing dialog shows
                    // no stale error.
                    edtSearchName.setText("");
                    txtInputSearchName.setErrorEnabled(false);
                    dialog.dismiss();
                } else {
                    String error = context.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(context, error, txtInputSearchName);
                }

            }
        });

        // Closes without calling buildAndSendFilter. Because the dialog is local, whatever was
        // typed is discarded with it.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Show the dialog
        dialog.show();
    }

    /*
     * A bottom-sheet diamond filter where grade chips toggle in place and picking two grades also
     * selects every grade between them in list order. Taps on a polish or brown item update the shared
     * selection lists and the flags behind the EX and VG group labels, then the refresh methods point
     * each adapter at the current lists. The polish grid needs context and polishRecycler assigned
     * before initRecycler runs, and exText, vgText and applyButton2 must be set before any toggle.
     */

    boolean isMilkyDirty = false;
    /**
     * allPolishChecked marks every cut as selected. The Ex/Vg pairs record, for each of cut,
     * polish and symmetry, whether that group counts toward the EX and VG labels. An all-tap sets
     * both flags of its group, and tapping it again clears both.
     */
    boolean allPolishChecked = false;


    /**
     * Builds the four-column polish grid and routes taps to togglePolish. It must run before any
     * toggle or refresh, because milkyAdapter2 is created here.
     */
    private void initRecycler(){

        milkyAdapter2 = new PolishAdapter(context,polishes,selectedPolishes);
        GridLayoutManager lm = new GridLayoutManager(context,4);
        polishRecycler.setLayoutManager(lm);
        polishRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        polishRecycler.setAdapter(milkyAdapter2);
        // The adapter was built with the earlier list, so after this line the grid and the field
        // differ until refreshPolish re-points the adapter.
        selectedPolishes = new ArrayList<>();

        // A tap marks isMilkyDirty and toggles the tapped polish, while long presses do nothing.
        polishRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, polishRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                isMilkyDirty = true;
                togglePolish(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));




    }

    /**
     * Updates the EX and VG label flags for the tapped polish, then adds or removes it and fills
     * the range, and finally redraws the grid. The flags change before the list does, so they
     * follow the tap itself and not the item's prior membership.
     */
    private void togglePolish(int position){

        // Deselecting EX always clears both labels and allChecked, because the full set can no
        // longer hold.
        if(polishes.get(position).getItemName().equals("EX")){
            if(polishExSelected){
                polishExSelected = false;
                exText.setTextColor(context.getResources().getColor(R.color.text_black));
                exText.setBackgroundResource(R.drawable.cps_bg);

                allChecked = false;
                cutGroupSelected = false;
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);

            }else {
                polishExSelected = true;
                // All five other EX and VG flags together light both labels. Cut and symmetry EX
                // alone light only the EX label, and anything less resets both labels.
                if (cutExSelected && symExSelected && cutVgSelected && polishVgSelected && symVgSelected) {

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);


                    cutGroupSelected = true;
                    allChecked = true;
                } else if (cutExSelected && symExSelected) {

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                    cutGroupSelected = true;

                } else {

                    exText.setTextColor(context.getResources().getColor(R.color.text_black));
                    exText.setBackgroundResource(R.drawable.cps_bg);

                    cutGroupSelected = false;

                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);

                    allChecked = false;


                }
            }
        }

        // The VG label lights only when the cut and symmetry VG flags hold and the EX group is
        // already complete, so a VG tap can also relight the EX label.
        if(polishes.get(position).getItemName().equals("VG")){
            if(polishVgSelected){
                polishVgSelected = false;
                vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                vgText.setBackgroundResource(R.drawable.cps_bg);
            }else {
                polishVgSelected = true;
                if(cutVgSelected && symVgSelected && cutGroupSelected){
                    vgText.setTextColor(context.getResources().getColor(R.color.white));
                    vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                    allChecked = true;

                    exText.setTextColor(context.getResources().getColor(R.color.white));
                    exText.setBackgroundResource(R.drawable.cps_selection_bg);

                }else{
                    vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                    vgText.setBackgroundResource(R.drawable.cps_bg);
                    allChecked = false;
                }

            }
        }


        // Removal never fills anything back, so deselecting a middle grade leaves a gap in the
        // range.
        if(selectedPolishes.contains(polishes.get(position))){
            selectedPolishes.remove(polishes.get(position));
        }else{
            selectedPolishes.add(polishes.get(position));

            // Fill in every grade between the lowest and highest selected one
            if(selectedPolishes.size()>1){
                // The bounds start inverted so any real index narrows them. Items whose indexOf
                // returns -1, by the equality Polish defines, are skipped.
                int iFirst = polishes.size()-1;
                int iLast = 0;

                for(int i = 0; i<(selectedPolishes.size());i++){
                    int index = polishes.indexOf(selectedPolishes.get(i));
                    if(index!=-1){
                        if(index < iFirst){
                            iFirst = index;
                        }

                        if(index > iLast){
                            iLast = index;
                        }
                    }
                }

                // For example, with items [EX, VG, G, F] and EX already selected, tapping G gives
                // iFirst=0 and iLast=2, so VG at index 1 is added. The list then holds EX, G, VG
                // in order of addition and not in grade order.
                for(int i = iFirst;i<=iLast;i++){
                    if(!selectedPolishes.contains(polishes.get(i))){
                        selectedPolishes.add(polishes.get(i));
                    }
                }

                // A VG pulled in by the fill also sets its flag here, but the labels change only
                // when all six flags hold.
                for(int i =0 ;i<selectedPolishes.size();i++) {
                    if(selectedPolishes.get(i).getItemName().equals("VG")){
                        polishVgSelected = true;
                        if (cutVgSelected && symVgSelected && cutExSelected && polishExSelected && symExSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            cutGroupSelected = true;
                            allChecked = true;
                        }
                    }
                 }
            }
        }


        refreshPolish();
    }



    /**
     * Re-points the lab adapter at this sheet's current lists before calling m(), so it never
     * keeps a list reference that has since been replaced.
     */
    public void refreshLab(){
        labAdapter.selectedItems = selectedLabs;
        labAdapter.items = labOptions;
        labAdapter.notifyDataSetChanged();
    }


    public void refreshMilky(){
        milkyAdapter.selectedItems = selectedMilkies;
        milkyAdapter.items= milkies;
        milkyAdapter.notifyDataSetChanged();
    }

    public void refreshPolish(){
        milkyAdapter2.selectedItems = selectedPolishes;
        milkyAdapter2.items= polishes;
        milkyAdapter2.notifyDataSetChanged();
    }

    public void refreshBrown(){
        brownAdapter.selectedList = selectedBrown;
        brownAdapter.brownList= brownItems;
        brownAdapter.notifyDataSetChanged();
    }


    public void refreshSym(){
        symAdapter.selected = selectedSyms;
        symAdapter.items= symItems;
        symAdapter.notifyDataSetChanged();
    }

    /**
     * Works like the polish toggle: it adds or removes the tapped brown item, and when two or more
     * are selected it also adds every item between the lowest and highest selected index. Removal
     * does no filling.
     */
    public void toggleBrown(int position){
        if(selectedBrown.contains(brownItems.get(position))){
            selectedBrown.remove(brownItems.get(position));
        }else{
            selectedBrown.add(brownItems.get(position));
            // Fill in every grade between the lowest and highest selected one
            if(selectedBrown.size()>1){
                int iFirst = brownItems.size()-1;
                int iLast = 0;

                for(int i = 0; i<(selectedBrown.size());i++){
                    int index = brownItems.indexOf(selectedBrown.get(i));
                    if(index!=-1){
                        if(index < iFirst){
                            iFirst = index;
                        }

                        if(index > iLast){
                            iLast = index;
                        }
                    }
                }

                for(int i = iFirst;i<=iLast;i++){
                    if(!selectedBrown.contains(brownItems.get(i))){
                        selectedBrown.add(brownItems.get(i));
                    }
                }
            }
        }

        // Either spelling counts as the no-brown option. Its flag toggles, and applyButton2 is
        // highlighted only when isCuletSet already holds, with isGirdleSet recording the result.
        if(brownItems.get(position).getBrnName().equals("NON") || brownItems.get(position).getBrnName().equals("NONE")){
            if(brownNonSelected){
                brownNonSelected = false;
                applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                applyButton2.setBackgroundResource(R.drawable.cps_bg);
            }else{
                brownNonSelected = true;
                if(isCuletSet){
                    applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                    applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                    isGirdleSet = true;

                }else{
                    applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                    applyButton2.setBackgroundResource(R.drawable.cps_bg);
                    isGirdleSet = false;
                }

            }
        }

        // Runs after both the list change and the button styling, so the grid always shows the
        // final selection.
        refreshBrown();
    }




    /**
     * Inflates without attaching, because the fragment adds the returned view to its container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.revised_filter_bottom_dialog, container, false);


    }

    /**
     * After the super call, sizes the dialog window to match the parent in both directions.
     * Nothing happens when getDialog() returns null.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Make the sheet full screen
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    /*
     * Builds a filter form for searching diamonds: W0 finds every view in the given layout and makes
     * this object the click listener for the tappable ones. It also gives each paired from/to numeric
     * field a DecimalInputFilter and a RangeTextWatcher. Two flags read from getArguments() hide whole sections.
     * Field state (isFancyColor, dateFilterActive, isClarityOpen, isColorOpen, pendingQuery) picks the
     * active colour tab, the highlighted quick-date label and the search hint. Carat range labels are
     * loaded into appliedFilters before refreshLab and loadInclusions run, and a scroll listener on
     * the shape list then toggles its two edge icons. All registered taps meet in this class's single
     * View.OnClickListener callback, so every view that callback touches must be bound in W0 first.
     */
    /**
     * Every tappable view registered in W0 shares this object as its listener, so one onClick callback
     * tells the sources apart.
     */

    LinearLayout flourListLayout;
    TextView clearText, applyText2, applyText, resetText;
    TextView ratioTitle;
    LinearLayout searchLayout;
    LinearLayout filterTitleLayout;
    LinearLayout cutListLayout, polishListLayout, symListLayout, uploadDateLayout;
    /**
     * Despite its name, this holds the SessionManager built in W0 and used to read the user
     * details.
     */
    SessionManager listAdapter;

    boolean loaded = false;
    TextInputLayout caratToLayout, caratFromLayout, upperWeightLayout, lowerWeightLayout, lengthRatioLayout, pvHeightToLayout, griddleFromLayout, girdleLayout, culetLayout, tableLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        // Both flag reads are guarded against getArguments() returning null; in that case dirty keeps its
        // current value (false on a new instance) and no section is hidden.
        if (getArguments() != null) {
            dirty = getArguments().getBoolean("isEbid");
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

        if (getArguments() != null) {
            // A true "twinstone" flag hides eight section layouts and the fancy-colour tab. The
            // isFancyColor block below only changes that tab's background and text colour, never
            // its visibility, so it stays hidden.
            if (getArguments().getBoolean("twinstone")) {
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
                    last30DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    last7DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));

                }
            } else {
                last7DaysLabel.setBackgroundResource(R.drawable.rect_primary_border);
                last7DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                last30DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));

            }
        } else {
            // With no active date filter, both labels are reset to the plain background and black
            // text, undoing any earlier highlight.
            last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
            last7DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
            last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
            last30DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));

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
        loadMasterData();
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
        shapeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dx hides filterIcon and shows clearIcon, and a zero dx shows both. A
                // negative dx hides clearIcon and shows filterIcon. For example, dx = 12 leaves
                // only clearIcon visible, and dx = -5 leaves only filterIcon visible.
                super.onScrolled(recyclerView, dx, dy);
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

    /*
     * Holds the selection state of a diamond filter bottom sheet and updates it as list items are
     * tapped. Each toggle method flips one option between a list of all options and a list of selected
     * ones, applies range or select-all rules, then calls a refresh method so the list redraws. The
     * milky and brown handlers share the isCuletSet, brownNonSelected and isGirdleSet flags, and they
     * style applyButton2 as highlighted only while both "NON" entries are on. The weight handler keeps
     * labelLayout, weightRanges and weightRangesJson in step and copies a preset range into the from
     * and to fields. Cancelling the sheet clears the static isFilterShown flags of the two search list
     * fragments.
     */


    TextInputEditText searchInput;
    TextInputEditText minValueInput;
    TextInputEditText maxValueInput;

    boolean filtersChanged = false;

    String selectedCountry;

    public void toggleMilky(int position){
        // "NON"/"NONE" toggles the milky flag; the indicator is highlighted only when brown is also "NON"
        if (milkies.get(position).getName().equals("NON") || milkies.get(position).getName().equals("NONE")) {
            // Each tap on a NON entry flips the flag, whether or not that entry is currently in
            // selectedMilkies.
            if (isCuletSet) {
                isCuletSet = false;
                applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                applyButton2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                isCuletSet = true;
                // Example: brown NON is already on and milky NON is tapped, so isCuletSet becomes
                // true, the button turns white on the selection background and isGirdleSet becomes
                // true.
                if (brownNonSelected) {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                    applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                    isGirdleSet = true;
                } else {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                    applyButton2.setBackgroundResource(R.drawable.cps_bg);
                    isGirdleSet = false;
                }
            }
        }
        // A second tap on the same item removes it again; matching relies on Milky's equals.
        if (selectedMilkies.contains(milkies.get(position)))selectedMilkies.remove(milkies.get(position));
        else selectedMilkies.add(milkies.get(position));

        refreshMilky();
    }

    public void toggleBrown2(int position){

        // Membership is toggled before the NON check here, the reverse of toggleMilky; the NON
        // check does not read selectedBrown, so the order does not change the result.
        if (selectedBrown.contains(brownItems.get(position)))selectedBrown.remove(brownItems.get(position));
        else selectedBrown.add(brownItems.get(position));

        // "NON"/"NONE" toggles the brown flag; the indicator is highlighted only when milky is also "NON"
        if (brownItems.get(position).getBrnName().equals("NON") || brownItems.get(position).getBrnName().equals("NONE")) {
            if (brownNonSelected) {
                brownNonSelected = false;
                applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                applyButton2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                brownNonSelected = true;
                if (isCuletSet) {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                    applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                    isGirdleSet = true;
                } else {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                    applyButton2.setBackgroundResource(R.drawable.cps_bg);
                    isGirdleSet = false;
                }
            }
        }
        refreshBrown();
    }

    public void toggleLabRange(int position){
        // Removing an item never refills the range, so deselecting a middle option can leave a gap
        // in the selection.
        if (selectedLabs.contains(labOptions.get(position)))selectedLabs.remove(labOptions.get(position));
        else{
            selectedLabs.add(labOptions.get(position));
            // select every option between the lowest and the highest selected one
            if(selectedLabs.size() > 1 ){
                // Despite the names, max starts at the last index and shrinks to the lowest
                // selected index, and min starts at 0 and grows to the highest, so the loop below
                // walks from lowest to highest. Example: six options with indices 1 and 4 selected
                // give max 1 and min 4, so options 2 and 3 are added.
                int max = labOptions.size()-1;
                int min = 0;
                for (int i = 0; i < selectedLabs.size(); i++) {
                    int temp = labOptions.indexOf(selectedLabs.get(i));
                    // A selected item that is no longer in labOptions gives -1 and is ignored when
                    // the bounds are computed.
                    if(temp != -1){
                        if(temp < max)max = temp;
                        if(temp > min)min = temp;
                    }
                }
                for (int i = max;i<=min;i++) {
                    if(!selectedLabs.contains(labOptions.get(i)))selectedLabs.add(labOptions.get(i));
                }
            }
        }
        refreshLab();
    }

    /**
     * Combines the NON flag handling of toggleMilky with the same contiguous range fill that
     * toggleLab uses.
     */
    public void toggleMilkyRange(int position){
        if (milkies.get(position).getName().equals("NON") || milkies.get(position).getName().equals("NONE")) {
            if (isCuletSet) {
                isCuletSet = false;
                applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                applyButton2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                isCuletSet = true;
                if (brownNonSelected) {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                    applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                    isGirdleSet = true;
                } else {
                    applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                    applyButton2.setBackgroundResource(R.drawable.cps_bg);
                    isGirdleSet = false;
                }
            }
        }
        if (selectedMilkies.contains(milkies.get(position)))selectedMilkies.remove(milkies.get(position));
        else{
            selectedMilkies.add(milkies.get(position));
            // select every option between the lowest and the highest selected one
            if(selectedMilkies.size() > 1 ){
                // Example: with four milky options, selecting index 0 and then index 3 gives max 0
                // and min 3, so indices 1 and 2 are added as well.
                int max = milkies.size()-1;
                int min = 0;
                for (int i = 0; i < selectedMilkies.size(); i++) {
                    int temp = milkies.indexOf(selectedMilkies.get(i));
                    if(temp != -1){
                        if(temp < max)max = temp;
                        if(temp > min)min = temp;
                    }
                }
                for (int i =max;i<=min;i++) {
                    if(!selectedMilkies.contains(milkies.get(i)))selectedMilkies.add(milkies.get(i));
                }
            }
        }
        refreshMilky();
    }

    public void toggleShape(int position){
        // position 0 is the "all shapes" entry
        if (position == 0){
            if (!allShapesChecked){
                // Removing first keeps duplicates out, so after addAll the selection holds every
                // shape, with the all entry at index 0.
                selectedShapes.removeAll(shapes);
                selectedShapes.addAll(shapes);
                allShapesChecked = true;
            }
            else{
                // A fresh list clears every shape, including the all entry.
                selectedShapes = new ArrayList<>();
                allShapesChecked = false;
            }
        }
        else{
            if(selectedShapes.contains(shapes.get(position))){
                selectedShapes.remove(shapes.get(position));
                // While everything was checked, the all entry sits at index 0, so removing index 0
                // unticks "all" as soon as any single shape is deselected.
                if (allShapesChecked){
                    selectedShapes.remove(0);
                    allShapesChecked = false;
                }

            }
            else {
                selectedShapes.add(shapes.get(position));
                // shapes.size()-1 is the number of real shapes. Example: with the all entry plus
                // four shapes, selecting the fourth shape gives a size of 4, so the all entry is
                // inserted at the front.
                if(selectedShapes.size() == (shapes.size()-1)){
                    allShapesChecked = true;
                    selectedShapes.add(0,shapes.get(0));
                }
                else allShapesChecked = false;
            }
        }
        if (selectedShapes.size()>0){
            for(Shape shape : selectedShapes){
                // With several selections the loop stops at the first name containing ROUND,
                // otherwise it ends false; with one selection the flag comes from that shape
                // alone. The all entry's name is tested too.
                if(selectedShapes.size() > 1 ){
                    if(shape.getName().contains("ROUND")) {
                        cutAllowed = true;
                        break;
                    }
                    else cutAllowed = false;
                }
                else{
                    if(shape.getName().contains("ROUND"))cutAllowed = true;
                    else cutAllowed = false;
                }
            }
        }
        else{
            cutAllowed = false;
        }

        updateShapeFilter();
    }

    public void toggleWeightLabel(int position){
        // A preset already applied is removed from the label view, the JSON array and
        // weightRanges, and both fields are cleared; otherwise its bounds are copied into the
        // fields. addWeightRange and updateOptionFilter run in both cases.
        if (weightRanges.contains(appliedFilters.get(position))){
            List<String> labels = labelLayout.getListOfLabels();
            for(int i = 0;i<labels.size();i++){
                if(labels.get(i).equals(appliedFilters.get(position))){
                    labelLayout.removeLabel(labels.get(i));
                }
            }
            for (int i = 0; i < weightRangesJson.length(); i++){
                try {
                    // The "from - to" string is rebuilt from each JSON object, so a match needs
                    // the preset label to use the same " - " separator and the same number text.
                    if ((weightRangesJson.getJSONObject(i).get("fromWeight").toString() + " - " + weightRangesJson.getJSONObject(i).get("toWeight").toString()).equals(appliedFilters.get(position))){
                        weightRangesJson.remove(i);
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed, and the loop moves on to the next object.
                    e.printStackTrace();
                }
            }
            weightRanges.remove(appliedFilters.get(position));
            fromWeightEdit.setText("");
            toWeightEdit.setText("");
        }
        else{
            // "5.00+" has no upper bound, so only the from field is filled and the to field keeps
            // its current text.
            if (appliedFilters.get(position).equals("5.00+")) {
                fromWeightEdit.setText(appliedFilters.get(position));
            } else {
                // Other presets are split on "-" and trimmed, so "1.00 - 1.99" gives "1.00" and
                // "1.99".
                String[] range = appliedFilters.get(position).split("-");
                if (range != null) {
                    fromWeightEdit.setText(range[0].trim());
                    toWeightEdit.setText(range[1].trim());
                }
            }
        }
        addWeightRange();
        updateOptionFilter();
    }

    /**
     * The height is set in a show listener, so it is applied each time the dialog is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in
                // onCreateDialog.
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialogInterface;

                setBottomSheetHeight(sheetDialog);
            }
        });
        return dialog;

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        CartFragment.isFilterShown = false;
        BidListFragment.dataLoaded = false;
    }

    /*
     * Handles every tap on a diamond search filter bottom sheet through one click listener that
     * switches on the tapped view's id. Each "all" label toggles a selected list between empty and a
     * full copy of its option list, flips a paired boolean, and then calls that group's refresh or
     * update method. Cut, polish and symmetry share the EX and VG quick labels, which are lit only
     * when all three groups are fully selected. Milky and brown share applyButton2 in the same way.
     * The apply branch checks every from/to range and the weight pair, then checks the key-to-symbol
     * include/exclude choice before calling buildAndSendFilter.
     */

    LinearLayout holdLayout, milkyLayout;
    /**
     * Marks every polish as selected. The all-polish tap flips it, together with polishExSelected
     * and polishVgSelected.
     */
    boolean isBrownDirty = false;

    /**
     * Marks every symmetry as selected. The all-symmetry tap flips it, together with symExSelected
     * and symVgSelected.
     */
    boolean isPriceRangeSet = false;
    /**
     * Controls the all-shade toggle. It changes together with brownNonSelected on every all-shade
     * tap.
     */
    boolean allShadeSelected = false;

    /**
     * Controls the all-lab toggle: true after every lab option was copied into selectedLabs.
     */
    boolean isPolishSet = false;
    /**
     * Set to true by reset, along with clearing the stored filter, sort and order names.
     */
    boolean isSortAscending = false;

    @Override
    public void onClick(View v) {
        // The date label that gets black text at the end of both quick-date branches.
        TextView otherLabel;
        switch (v.getId()) {
            // Clears the stored filter name, sort name and sort order before resetForm. Stored
            // choices are wiped even though the form reset happens last.
            case R.id.txtReset:
                isSortAscending = true;
                PrefsStore.setFilterName(context, "");
                PrefsStore.setSortName(context, "");
                PrefsStore.setShortOrder(context, "");
                resetForm();
                break;
            // Three states: the first tap selects include and clears exclude; a tap while include
            // is active clears both. The icons and backgrounds are reset to match on each tap.
            case R.id.imgThumbUp:
                if (!isKeyToSymInclude) {
                    isKeyToSymInclude = true;
                    isKeyToSymExclude = false;
                    thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down);
                    thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up_white);
                    thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.selection_color));
                } else {
                    isKeyToSymInclude = false;
                    isKeyToSymExclude = false;
                    thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down);
                    thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up);
                    thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                }
                break;
            // Mirror of the thumb-up case. Selecting exclude always clears include, so the pair
            // can never both be true from these taps.
            case R.id.imgThumbDown:
                if (!isKeyToSymExclude) {
                    isKeyToSymExclude = true;
                    isKeyToSymInclude = false;
                    thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down_white);
                    thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up);
                    thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.selection_color));
                    thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                } else {
                    isKeyToSymExclude = false;
                    isKeyToSymInclude = false;
                    thumbDownIcon.setImageResource(R.drawable.ic_thumbs_down);
                    thumbUpIcon.setImageResource(R.drawable.ic_thumbs_up);
                    thumbDownIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    thumbUpIcon.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                }
                break;
            // Shows the plain color layout and its panel and hides the fancy layout. Both tabs get
            // the same white background, so only the text color marks the active tab.
            case R.id.btnColor:
                colorLayout.setVisibility(View.VISIBLE);
                fancyLayout.setVisibility(View.GONE);

                colorButton.setTextColor(context.getResources().getColor(R.color.selection_color));
                fancyTabButton.setTextColor(context.getResources().getColor(R.color.text_black));

                fancyTabButton.setBackgroundResource(R.drawable.round_white_bg);
                colorButton.setBackgroundResource(R.drawable.round_white_bg);

                colorPanel.setVisibility(View.VISIBLE);
                isFancyColor = false;
                break;
            // Opposite of the plain color tab. isFancyColor records which tab is active, and the
            // color panel is hidden along with the plain layout.
            case R.id.btnFancyColor:
                colorLayout.setVisibility(View.GONE);
                fancyLayout.setVisibility(View.VISIBLE);

                fancyTabButton.setTextColor(context.getResources().getColor(R.color.selection_color));
                colorButton.setTextColor(context.getResources().getColor(R.color.text_black));

                fancyTabButton.setBackgroundResource(R.drawable.round_white_bg);
                colorButton.setBackgroundResource(R.drawable.round_white_bg);

                isFancyColor = true;
                colorPanel.setVisibility(View.GONE);
                break;
            // Both branches set the same label text. Only the list height changes: WRAP_CONTENT
            // shows every shape, and defaultHeight restores the collapsed size.
            case R.id.txtMoreShape:
                if (isDefaultState) {
                    moreShapeText.setText(context.getResources().getString(R.string.shapes));

                    isDefaultState = false;
                    // The shape list's existing params object is edited and then set again, so the
                    // view picks up the new height.
                    ViewGroup.LayoutParams params = shapeRecycler.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    shapeRecycler.setLayoutParams(params);
                } else {
                    moreShapeText.setText(context.getResources().getString(R.string.shapes));

                    isDefaultState = true;
                    ViewGroup.LayoutParams params = shapeRecycler.getLayoutParams();
                    params.height = defaultHeight;
                    shapeRecycler.setLayoutParams(params);
                }
                break;
            // Each all-tap toggles one group. With the flag set, the selection becomes a new empty
            // list. Otherwise every option is added, and the update method redraws the group.
            case R.id.txtAllColor:
                if (colors.size() > 0) {
                    if (colorAllSelected) {
                        // A new list is assigned rather than clearing the old one, so any other
                        // holder of the previous list reference keeps its old contents.
                        selectedColors = new ArrayList<>();
                        colorAllSelected = false;
                    } else {
                        // removeAll before addAll stops duplicates: with colors [D, E, F] and
                        // selected [E], removeAll leaves [] and addAll gives [D, E, F] rather than
                        // [E, D, E, F]. Matching uses the entities' equals.
                        selectedColors.removeAll(colors);
                        selectedColors.addAll(colors);

                        colorAllSelected = true;
                    }
                    updateColorFilter();
                }
                break;

            // Same all-toggle pattern for labs, using isPolishSet as the lab flag.
            case R.id.txtAllLab:
                if (labOptions.size() > 0) {
                    if (isPolishSet) {
                        selectedLabs = new ArrayList<>();
                        isPolishSet = false;

                    } else {
                        selectedLabs.removeAll(labOptions);
                        selectedLabs.addAll(labOptions);
                        isPolishSet = true;
                    }
                    refreshLab();
                }
                break;
            // Opens the cart stone list only when DialogHelper.isNetworkAvailable reports a connection, and otherwise
            // shows a long toast. The cast requires context to be a MainActivity, or it throws
            // ClassCastException.
            case R.id.linearCart:
                if (DialogHelper.isNetworkAvailable(context)) {
                    ((MainActivity) context).openFragment(new CartFragment(SearchType.CartStone), CartFragment.class.getName(), true);
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // When selecting all milky options, applyButton2 lights only if brown is already fully
            // selected. For example, with brownNonSelected false, isCuletSet becomes true but
            // isGirdleSet stays false and the label stays black. Deselecting always clears both
            // flags.
            case R.id.txtAllMilky:
                if (milkies.size() > 0) {
                    if (flouTouched) {
                        selectedMilkies = new ArrayList<>();
                        flouTouched = false;

                        isCuletSet = false;
                        applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                        applyButton2.setBackgroundResource(R.drawable.cps_bg);
                        isGirdleSet = false;
                    } else {
                        selectedMilkies.removeAll(milkies);
                        selectedMilkies.addAll(milkies);
                        flouTouched = true;
                        isCuletSet = true;

                        if (brownNonSelected) {
                            applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                            applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                            isGirdleSet = true;
                        } else {
                            applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                            applyButton2.setBackgroundResource(R.drawable.cps_bg);
                            isGirdleSet = false;
                        }
                    }
                    refreshMilky();
                }
                break;
            // Selecting all cuts sets both of its group flags, but EX lights only if polish and
            // symmetry are also EX, and VG only if they are also VG. For example, with polish all
            // selected but symmetry not, both labels stay black. Deselecting turns both labels
            // off.
            case R.id.txtAllCut:
                if (cuts.size() > 0) {
                    if (allPolishChecked) {
                        selectedCuts = new ArrayList<>();
                        allPolishChecked = false;
                        cutExSelected = false;
                        exText.setTextColor(context.getResources().getColor(R.color.text_black));
                        exText.setBackgroundResource(R.drawable.cps_bg);
                        cutGroupSelected = false;
                        allChecked = false;
                        cutVgSelected = false;
                        vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                        vgText.setBackgroundResource(R.drawable.cps_bg);
                    } else {
                        selectedCuts.removeAll(cuts);
                        selectedCuts.addAll(cuts);
                        allPolishChecked = true;
                        cutExSelected = true;
                        if (polishExSelected && symExSelected) {
                            exText.setTextColor(context.getResources().getColor(R.color.white));
                            exText.setBackgroundResource(R.drawable.cps_selection_bg);
                            cutGroupSelected = true;
                        } else {
                            exText.setTextColor(context.getResources().getColor(R.color.text_black));
                            exText.setBackgroundResource(R.drawable.cps_bg);
                            cutGroupSelected = false;
                        }
                        cutVgSelected = true;
                        if (polishVgSelected && symVgSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            allChecked = true;
                        } else {
                            vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                            vgText.setBackgroundResource(R.drawable.cps_bg);
                            allChecked = false;
                        }
                    }
                    updateCutFilter();
                }
                break;
            case R.id.txtEX:
                // EX and VG act only once the cut, symmetry and polish lists are all loaded. An
                // empty list makes the tap do nothing.
                if (cuts.size() > 0 && symItems.size() > 0 && polishes.size() > 0)
                    toggleExFilter();
                break;
            case R.id.txtVG:
                if (cuts.size() > 0 && symItems.size() > 0 && polishes.size() > 0)
                    toggleExAndVgFilters();
                break;
            // Same three-group logic as the all-cut tap, with isPriceRangeSet as the symmetry
            // flag. EX and VG are recomputed against the cut and polish flags.
            case R.id.txtAllSym:
                if (symItems.size() > 0) {
                    if (isPriceRangeSet) {
                        selectedSyms = new ArrayList<>();
                        isPriceRangeSet = false;
                        symExSelected = false;
                        exText.setTextColor(context.getResources().getColor(R.color.text_black));
                        exText.setBackgroundResource(R.drawable.cps_bg);
                        cutGroupSelected = false;
                        allChecked = false;
                        symVgSelected = false;
                        vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                        vgText.setBackgroundResource(R.drawable.cps_bg);
                    } else {
                        selectedSyms.removeAll(symItems);
                        selectedSyms.addAll(symItems);
                        isPriceRangeSet = true;
                        symExSelected = true;
                        if (cutExSelected && polishExSelected) {
                            exText.setTextColor(context.getResources().getColor(R.color.white));
                            exText.setBackgroundResource(R.drawable.cps_selection_bg);
                            cutGroupSelected = true;
                        } else {
                            exText.setTextColor(context.getResources().getColor(R.color.text_black));
                            exText.setBackgroundResource(R.drawable.cps_bg);
                            cutGroupSelected = false;
                        }
                        symVgSelected = true;
                        if (cutVgSelected && polishVgSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            allChecked = true;
                        } else {
                            vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                            vgText.setBackgroundResource(R.drawable.cps_bg);
                            allChecked = false;
                        }
                    }
                    refreshSym();
                }
                break;
            // Same all-toggle pattern for countries. An empty country list leaves countryAllToggle
            // unchanged.
            case R.id.txtAllCountry:
                if (countries.size() > 0) {
                    if (countryAllToggle) {
                        selectedCountries = new ArrayList<>();
                        countryAllToggle = false;
                    } else {
                        selectedCountries.removeAll(countries);
                        selectedCountries.addAll(countries);

                        countryAllToggle = true;
                    }
                    updateCountryFilter();
                }
                break;
            // Same three-group logic as the all-cut tap, with isBrownDirty as the polish flag. EX
            // and VG depend on the cut and symmetry flags.
            case R.id.txtAllPolish:
                if (polishes.size() > 0) {
                    if (isBrownDirty) {
                        selectedPolishes = new ArrayList<>();
                        isBrownDirty = false;
                        polishExSelected = false;
                        exText.setTextColor(context.getResources().getColor(R.color.text_black));
                        exText.setBackgroundResource(R.drawable.cps_bg);
                        cutGroupSelected = false;
                        allChecked = false;
                        polishVgSelected = false;
                        vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                        vgText.setBackgroundResource(R.drawable.cps_bg);
                    } else {
                        selectedPolishes.removeAll(polishes);
                        selectedPolishes.addAll(polishes);
                        isBrownDirty = true;
                        polishExSelected = true;

                        if (cutExSelected && symExSelected) {
                            exText.setTextColor(context.getResources().getColor(R.color.white));
                            exText.setBackgroundResource(R.drawable.cps_selection_bg);
                            cutGroupSelected = true;
                        } else {
                            exText.setTextColor(context.getResources().getColor(R.color.text_black));
                            exText.setBackgroundResource(R.drawable.cps_bg);
                            cutGroupSelected = false;
                        }
                        polishVgSelected = true;
                        if (cutVgSelected && symVgSelected) {
                            vgText.setTextColor(context.getResources().getColor(R.color.white));
                            vgText.setBackgroundResource(R.drawable.cps_selection_bg);
                            allChecked = true;
                        } else {
                            vgText.setTextColor(context.getResources().getColor(R.color.text_black));
                            vgText.setBackgroundResource(R.drawable.cps_bg);
                            allChecked = false;
                        }
                    }
                    refreshPolish();
                }
                break;
            // Mirror of the all-milky tap. Selecting all brown lights applyButton2 only if
            // isCuletSet shows milky is fully selected; deselecting turns it off.
            case R.id.txtAllShade:
                if (brownItems.size() > 0) {
                    if (allShadeSelected) {
                        selectedBrown = new ArrayList<>();
                        allShadeSelected = false;

                        brownNonSelected = false;
                        applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                        applyButton2.setBackgroundResource(R.drawable.cps_bg);
                        isGirdleSet = false;
                    } else {
                        selectedBrown.removeAll(brownItems);
                        selectedBrown.addAll(brownItems);
                        allShadeSelected = true;

                        brownNonSelected = true;

                        if (isCuletSet) {
                            applyButton2.setTextColor(context.getResources().getColor(R.color.white));
                            applyButton2.setBackgroundResource(R.drawable.cps_selection_bg);
                            isGirdleSet = true;
                        } else {
                            applyButton2.setTextColor(context.getResources().getColor(R.color.text_black));
                            applyButton2.setBackgroundResource(R.drawable.cps_bg);
                            isGirdleSet = false;
                        }
                    }
                    refreshBrown();
                }
                break;
            case R.id.txtNoBlack:
                if (isNoBlack) {
                    isNoBlack = false;
                    noBlackText.setTextColor(context.getResources().getColor(R.color.text_black));
                    noBlackText.setBackgroundResource(R.drawable.cps_bg);
                } else {
                    isNoBlack = true;
                    noBlackText.setTextColor(context.getResources().getColor(R.color.white));
                    noBlackText.setBackgroundResource(R.drawable.cps_selection_bg);
                }
                break;
            case R.id.txtNoBGm:
                // Runs only when both the milky and brown lists are loaded, because
                // toggleNonMilkyBrown covers both groups.
                if (milkies.size() > 0 && brownItems.size() > 0)
                    toggleNonMilkyBrown();
                break;
            case R.id.txtAllFlu:
                if (fluorescences.size() > 0) {
                    if (fluAllToggle) {
                        selectedFluorescences = new ArrayList<>();
                        fluAllToggle = false;
                    } else {
                        selectedFluorescences.removeAll(fluorescences);
                        selectedFluorescences.addAll(fluorescences);
                        fluAllToggle = true;
                    }
                    updateFlouFilter();
                }
                break;
            case R.id.txtAllClarity:
                if (clarities.size() > 0) {
                    if (allClaritySelected) {
                        selectedClarities = new ArrayList<>();
                        allClaritySelected = false;
                    } else {
                        selectedClarities.removeAll(clarities);
                        selectedClarities.addAll(clarities);
                        allClaritySelected = true;
                    }
                    updateClarityFilter();
                }
                break;
            // Computes a date 7 days back into firstFromDate. isClarityOpen is set just above, so
            // the first branch runs: the 7-day label gets the primary border and white text, and
            // the 30-day label turns plain and black.
            case R.id.btnlastsvnDays:
                dateFilterActive = true;
                isClarityOpen = true;
                isColorOpen = false;
                firstFromDate = DiamondFilterFragment.formatDateOffset("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", -7);
                if (isClarityOpen) {
                    last7DaysLabel.setBackgroundResource(R.drawable.rect_primary_border);
                    last7DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                    last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last30DaysLabel;
                } else {
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    last7DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                    last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last30DaysLabel;
                }
                otherLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                break;
            // Same as the 7-day case with a 30-day offset stored in lastFilter. isColorOpen is set
            // just above, so the 30-day label is the one highlighted.
            case R.id.btnlastthrtyDays:
                dateFilterActive = true;
                isColorOpen = true;
                isClarityOpen = false;
                lastFilter = DiamondFilterFragment.formatDateOffset("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", -30);
                if (isColorOpen) {
                    last30DaysLabel.setBackgroundResource(R.drawable.rect_primary_border);
                    last30DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last7DaysLabel;
                } else {
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    last7DaysLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                    last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last30DaysLabel;
                }
                otherLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                break;
            // The first tap after a cleared state writes seven-days-ago into the min field and
            // today into the max field, then returns. Later taps open a picker on the min field,
            // but only if no pick is already awaited.
            case R.id.edtFromDate:
                if (dateCleared) {
                    String sevenDaysAgo = UiUtils.getDateSevenDaysAgo();
                    String currentDate = UiUtils.getCurrentDate();
                    etMinDate.setText(sevenDaysAgo);
                    etMaxDate.setText(currentDate);
                    dateCleared = false;
                    return;
                }
                if (awaitingDatePick) return;
                awaitingDatePick = true;
                showDatePicker(etMinDate);
                break;
            // Same default-fill rule as the from-date field. After that it opens the second picker
            // on the max field.
            case R.id.edtToDate:
                if (dateCleared) {
                    String sevenDaysAgo = UiUtils.getDateSevenDaysAgo();
                    String currentDate = UiUtils.getCurrentDate();
                    etMinDate.setText(sevenDaysAgo);
                    etMaxDate.setText(currentDate);
                    dateCleared = false;
                    return;
                }
                if (awaitingDatePick) return;
                awaitingDatePick = true;
                showDatePicker2(etMaxDate);
                break;

            // Apply runs its checks in order, and the first failing range returns with nothing
            // sent. validateRange takes the from field and then the to field of each pair.
            case R.id.txtApply:
                stoneId = caratSearchInput.getText().toString();
                if (!validateRange(fromDepthEdit, toDepthEdit)) return;
                if (!validateRange(fromTableEdit, toTableEdit)) return;
                if (!validateRange(fromCrownAngleEdit, toCrownAngleEdit)) return;
                if (!validateRange(fromCrownHeightEdit, toCrownHeightEdit)) return;
                if (!validateRange(fromPavilionAngleEdit, toPavilionAngleEdit)) return;
                if (!validateRange(fromPavilionHeightEdit, toPavilionHeightEdit)) return;
                if (!validateRange(fromLengthEdit, toLengthEdit)) return;
                if (!validateRange(fromWidthEdit, toWidthEdit)) return;
                if (!validateRange(fromHeightEdit, heightTo)) return;
                if (!validateRange(fromRatioEdit, toRatioEdit)) return;
                if (!validateRange(fromGirdleEdit, toGirdleEdit)) return;
                if (!validateRange(fromTotalEdit, toTotalEdit)) return;
                if (!validateRange(fromDiscEdit, toDiscEdit)) return;
                if (!validateRange(fromPerCaratEdit, toPerCaratEdit)) return;
                if (!validateRange(fromCrownAngleEdit, toCrownAngleEdit)) return;

                // Weight is added only when both fields have at least one non-space character. For
                // example, "1.00" and "" skip addWeightRange and force isAdvancedOpen false, so
                // apply continues.
                if (fromWeightEdit.getText().toString().trim().length() >= 1 && toWeightEdit.getText().toString().trim().length() >= 1) {
                    addWeightRange();
                } else {
                    isAdvancedOpen = false;
                }

                // Stops apply when the weight step left the flag set.
                if (isAdvancedOpen) return;
                // key-to-symbol entries need exactly one of include / exclude chosen
                boolean isSymAddedSelected = (isKeyToSymInclude && !isKeyToSymExclude) || (!isKeyToSymInclude && isKeyToSymExclude);
                // Cases: an empty list with a choice shows the key-to-symbol error; a filled list
                // with neither choice shows the include/exclude error. Otherwise it sends, which
                // includes an empty list with no choice, or a filled list with one choice.
                if (keyToSymList.size() == 0 && isSymAddedSelected) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.err_msg_key_to_symbol));
                } else if (keyToSymList.size() > 0 && !isSymAddedSelected) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.includeExcludedRequired));
                } else {
                    buildAndSendFilter(false, "");
                }
                break;
            // Opening the advanced layout keeps the include and exclude choice. The scroll
            // is posted so it runs after this click returns, when bottomLayout's bottom reflects
            // the newly visible layout.
            case R.id.imgExpand:
                if (!expandToggle) {
                    expandToggle = true;
                    expandIcon.setImageResource(R.drawable.ic_up);
                    advancedLayout.setVisibility(View.VISIBLE);

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, bottomLayout.getBottom());
                        }
                    });
                } else {
                    expandToggle = false;
                    expandIcon.setImageResource(R.drawable.ic_down);
                    advancedLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.linearSaveSearch:
                showSaveSearchDialog();
                break;
            // Clears the static reloadPending and dataLoaded flags on the two list fragments
            // before calling Y1.
            case R.id.imgClose:
                CartFragment.reloadPending = false;
                BidListFragment.dataLoaded = false;
                dismiss();
                break;
        }
    }

    /*
     * Holds the state of a bottom-sheet diamond filter: for shapes, clarities, colours, cuts,
     * fluorescences and countries, a full list and a selected list, plus from/to text fields for
     * numeric ranges. Each update…Filter method gives one adapter the sheet's two lists and refreshes
     * it, so a change to a selection list shows only after the matching update call. RangeTextWatcher
     * rechecks a from/to pair whenever either field of the pair changes. toggleColor keeps the colour
     * selection a continuous run of the colours list.
     */


    private class RangeTextWatcher implements TextWatcher {
        private View view;

        /**
         * The view passed in must carry one of the layout ids in afterTextChanged; for any other
         * id the watcher does nothing.
         */
        public RangeTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The from id and the to id of a field share a case, so editing either end sends the
            // same pair to validateRange. This runs after every edit, each keystroke included.
            switch (view.getId()) {
                case R.id.edtCrAngleFromLayout:
                case R.id.edtCrAngleToLayout:
                    validateRange(fromCrownAngleEdit, toCrownAngleEdit);
                    break;
                case R.id.edtCrHeightFromLayout:
                case R.id.edtCrHeightToLayout:
                    validateRange(fromCrownHeightEdit, toCrownHeightEdit);
                    break;
                case R.id.edtDepthFromLayout:
                case R.id.edtDepthToLayout:
                    validateRange(fromDepthEdit, toDepthEdit);
                    break;
                case R.id.edtDiscFromLayout:
                case R.id.edtDiscToLayout:
                    validateRange(fromDiscEdit, toDiscEdit);
                    break;
                case R.id.edtGriddleFromLayout:
                case R.id.edtGriddleToLayout:
                    validateRange(fromGirdleEdit, toGirdleEdit);
                    break;
                case R.id.edtHeightFromLayout:
                case R.id.edtHeightToLayout:
                    // The height pair uses heightTo as its upper field.
                    validateRange(fromHeightEdit, heightTo);
                    break;
                case R.id.edtLengthFromLayout:
                case R.id.edtLengthToLayout:
                    validateRange(fromLengthEdit, toLengthEdit);
                    break;
                case R.id.edtPvAngleFromLayout:
                case R.id.edtPvAngleToLayout:
                    validateRange(fromPavilionAngleEdit, toPavilionAngleEdit);
                    break;
                case R.id.edtPvHeightFromLayout:
                case R.id.edtPvHeightToLayout:
                    validateRange(fromPavilionHeightEdit, toPavilionHeightEdit);
                    break;
                case R.id.edtRatioFromLayout:
                case R.id.edtRatioToLayout:
                    validateRange(fromRatioEdit, toRatioEdit);
                    break;
                case R.id.edtTableFromLayout:
                case R.id.edtTableToLayout:
                    validateRange(fromTableEdit, toTableEdit);
                    break;
                case R.id.edtTotalFromLayout:
                case R.id.edtTotalToLayout:
                    validateRange(fromTotalEdit, toTotalEdit);
                    break;
                case R.id.edtWidthFromLayout:
                case R.id.edtWidthToLayout:
                    validateRange(fromWidthEdit, toWidthEdit);
                    break;
                case R.id.edtcaratFromLayout:
                case R.id.edtcaratToLayout:
                    validateRange(fromPerCaratEdit, toPerCaratEdit);
                    break;
            }
        }
    }

    public void updateShapeFilter() {
        // Only references are assigned, so the adapter and this sheet share the same list objects
        // until either side replaces them.
        itemAdapter.selectedShapes = selectedShapes;
        itemAdapter.shapes = shapes;
        itemAdapter.notifyDataSetChanged();
    }

    public void updateOptionFilter() {
        // weightRanges is passed as the selected items and appliedFilters as the full item list.
        labelAdapter.selectedItems = weightRanges;
        labelAdapter.items = appliedFilters;
        labelAdapter.notifyDataSetChanged();
    }


    public void updateClarityFilter() {
        clarityAdapter.selectedClarities = selectedClarities;
        clarityAdapter.clarities = clarities;
        clarityAdapter.notifyDataSetChanged();
    }


    public void updateColorFilter() {
        colorAdapter.selectedColors = selectedColors;
        colorAdapter.colors = colors;
        colorAdapter.notifyDataSetChanged();
    }

    // Selecting a colour also selects every colour between the lowest and highest selected one.
    public void toggleColor(int pos) {
        // Removing drops only that one colour, so a gap can open inside the run; the next addition
        // fills the whole span again.
        if (selectedColors.contains(colors.get(pos)))
            selectedColors.remove(colors.get(pos));
        else {
            selectedColors.add(colors.get(pos));
            // One selected colour has no span to fill, so it stays on its own.
            if (selectedColors.size() > 1) {

                // min starts at the last index and max at 0, so the first index found moves both.
                // Example: with ten colours and indices 2 and 6 selected, the loop ends with min 2
                // and max 6, and the loop below adds indices 3, 4 and 5.
                int min = colors.size() - 1;
                int max = 0;
                for (int i = 0; i < selectedColors.size(); i++) {
                    int indexOf = colors.indexOf(selectedColors.get(i));
                    // A colour missing from colors gives -1 and leaves min and max unchanged. If
                    // no selected colour is found, min stays above max and nothing is added.
                    if (indexOf != -1) {
                        min = indexOf < min ? indexOf : min;
                        max = indexOf > max ? indexOf : max;
                    }
                }
                for (int i = min; i <= max; i++) {
                    // The contains check keeps colours that are already selected from being added
                    // twice.
                    if (!selectedColors.contains(colors.get(i))) {
                        selectedColors.add(colors.get(i));
                    }
                }
            }
        }
        // Both branches end here, so the colour adapter is refreshed after every toggle.
        updateColorFilter();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android accepts requestFeature only before the window's content is added, so the title
        // bar is turned off right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ColorDrawable colorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        // InsetDrawable with a single inset value applies 60 pixels on all four sides around a
        // transparent fill. The next line sets it as the background in place of the plain
        // transparent drawable set above.
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 60);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
    }

    public void updateCountryFilter() {
        // countryAdapter2 is the CountryAdapter, so country selections go through it.
        countryAdapter2.selectedCountries = selectedCountries;
        countryAdapter2.countries = countries;
        countryAdapter2.notifyDataSetChanged();
    }

    public void updateCutFilter() {
        // clarityAdapter2 is the CutAdapter, so cut selections go through it.
        clarityAdapter2.selectedCuts = selectedCuts;
        clarityAdapter2.cuts = cuts;
        clarityAdapter2.notifyDataSetChanged();
    }


    public void updateFlouFilter() {
        // countryAdapter is the FlouAdapter, so fluorescence selections go through it.
        countryAdapter.selectedFlous = selectedFluorescences;
        countryAdapter.flous = fluorescences;
        countryAdapter.notifyDataSetChanged();
    }

}
