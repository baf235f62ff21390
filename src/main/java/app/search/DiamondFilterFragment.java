/*
 * Holds the state and logic behind a diamond search filter screen, and its methods work on the
 * fragment's shared fields instead of passing data between each other. submitFilterRequest posts a
 * prepared JSON object to the demand-saving URL, shows the server's message and, on status 200,
 * goes back through MainActivity. resetFilterLists restores the fixed carat range labels and swaps
 * the fancy-color and symbol selection lists for fresh ones. toggleCutItem adds or removes one cut
 * grade, fills in the grades between the lowest and highest selected ones, and lights or dims the
 * two shortcut labels according to the polish and symmetry flags. All three rely on the static
 * applicationContext, which must be set before they run.
 */
/*
 * Builds a diamond search filter screen from server master data and starts the eBid flow.
 * fetchFilterMasters downloads every master list in one response, replaces the fragment's option
 * lists with fresh ones built from it, and only then sets up the views, wires labels and
 * re-applies saved criteria when apiEndpoint is set. fetchBidTimer reads the bid countdown and
 * sets isRevisedPriceBid, and openBidResults later reads that flag to choose between EBidFragment
 * and RBidFragment. The flag starts false, so results open as EBidFragment until a countdown
 * response has reported a revised-price bid.
 */
/*
 * Holds the state and logic behind a diamond search filter screen, and its methods work on the
 * fragment's shared fields instead of passing data between each other. submitFilterRequest posts a
 * prepared JSON object to the demand-saving URL, shows the server's message and, on status 200,
 * goes back through MainActivity. resetFilterLists restores the fixed carat range labels and swaps
 * the fancy-color and symbol selection lists for fresh ones. toggleCutItem adds or removes one cut
 * grade, fills in the grades between the lowest and highest selected ones, and lights or dims the
 * two shortcut labels according to the polish and symmetry flags. All three rely on the static
 * appContext, which must be set before they run.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import android.content.DialogInterface;
import android.graphics.Typeface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.util.UiUtils;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.google.gson.Gson;
import com.nordalin.shivamjewels.Entity.FancyColor;
import com.nordalin.shivamjewels.Entity.Intensity;
import com.nordalin.shivamjewels.Entity.MasterDetModel;
import com.nordalin.shivamjewels.Entity.Overtone;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.model.BidType2;
import app.session.PrefsStore;
import java.text.DateFormat;
import java.text.ParseException;
import android.net.Uri;
import com.nordalin.shivamjewels.Entity.SearchCriteriaModel;
import java.util.List;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.Window;
import app.model.SearchType;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import app.listener.GridItemClickListener;
import app.listener.RecyclerItemClickListener;
import android.app.DatePickerDialog;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import com.nordalin.shivamjewels.Spinner.SpinnerEvents;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import com.nordalin.shivamjewels.ViewFile.LabelSettings;
import com.nordalin.shivamjewels.ViewFile.LabelView;
import android.widget.Toast;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.content.res.Configuration;
import androidx.fragment.app.FragmentTransaction;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

// Filter fragment for the diamond search form; holds the form's views.
/**
 * Acts as its own click and item-selected listener, so one instance serves every view it registers
 * with. Many view references are static, so a second instance of this fragment overwrites the
 * views held by the first.
 */
public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * The static views from here down are shared by every instance of the class and keep whatever
     * the last assignment stored.
     */
    public static RelativeLayout lay;
    static ImageView filterImg;
    static ImageView filterImg2;
    static ImageView duplicateImg;
    /**
     * Static holder for the linearSearch container, shared across instances.
     */
    static LinearLayout searchLayout;
    static LinearLayout resetLayout;
    static LinearLayout applyLayout;
    static LinearLayout filterLayout;
    static LinearLayout cutColorLayout;
    static LinearLayout fluoLayout;
    static Button caratAddButton;
    static RecyclerView cutRecyclerView;
    public static ScrollView mainScroll;
    private static ImageView arrowIcon;
    private static LinearLayout filterList;
    private static LinearLayout mainLayout;

    RecyclerView rshape;
    RecyclerView rcarat;
    RecyclerView rcolor;
    RelativeLayout colorSelectLayout;
    RelativeLayout fancyColorSelectLayout;
    Button applyBtn;
    Button resetBtn;
    TextView shapeText;
    TextView caratText;
    TextView colorText;
    TextView fancyColorText;
    TextView intensityText;
    TextView overtoneText;
    /**
     * Anchor for the total discount breakout popup.
     */
    TextView cutText;
    TextView polishText;
    TextView symText;
    TextView fluorescenceText;
    TextView labText;
    TextView locationText;
    TextView milkyText;
    TextView brownText;
    TextView shadeText;
    TextView tableText;
    TextView depthText;
    TextView lengthText;
    TextView widthText;
    TextView heightText;
    TextView ratioText;
    TextView girdleText;
    TextView culetText;
    TextView priceText;
    TextView discountText;
    /**
     * Bound to the depth edit texts edtDepthFromLayout and edtDepthToLayout.
     */
    /**
     * Validated together when a view with id edtDepthFromLayout or edtDepthToLayout changes, and
     * re-validated on configuration change while either one shows an error.
     */
    TextInputEditText caratMinInput;
    TextInputEditText caratMaxInput;
    EditText caratSearchInput;
    ShapeAdapter shapeAdapter;
    /**
     * These flags start false on every new instance, so any selection state they carry begins
     * empty.
     */
    boolean shapeClicked = false;
    boolean colorClicked = false;
    boolean fancyColorClicked = false;
    boolean shapeCheck = false;
    boolean colorCheck = false;
    boolean fancyColorCheck = false;
    boolean isAllSelected = false;
    boolean isAllColorSelected = false;
    /**
     * Paging values that start at offset 0 with a page size of 50.
     */
    int offset = 0;
    int limit = 50;
    /**
     * Items are addressed by their index in colorChoices, so spinner index j must be the j-th
     * entry of that list.
     */
    /**
     * resetForm calls clearSelection on each of these spinners and on the private ones below.
     */
    MultiSelectSpinner fancyColorSpinner;
    /**
     * Items are addressed by their index in colorNames.
     */
    MultiSelectSpinner intensitySpinner;
    /**
     * Items are addressed by their index in cutNames.
     */
    MultiSelectSpinner overtoneSpinner;
    /**
     * The fancy color, intensity and overtone ids start as the string "-1" rather than null, so
     * string operations on them do not hit a null.
     */
    String fancyColorId = "-1";
    String intensityId = "-1";
    String overtoneId = "-1";
    ArrayList<Shape> shapeList = new ArrayList<>();
    ArrayList<Shape> selectedShapeList = new ArrayList<>();
    /**
     * Raw ArrayList types, so any element type can be stored here without a compile-time check.
     */
    ArrayList subShapeList = new ArrayList<>();
    ArrayList shapeForRecyclerView = new ArrayList<>();
    ArrayList<String> shapeNames = new ArrayList<>();
    /**
     * caratList, selectedWeightRanges and staticTextForRanges start as null, unlike the lists
     * around them, and must be assigned before any use.
     */
    ArrayList<String> caratList;
    ArrayList<String> selectedWeightRanges;
    ArrayList<String> staticTextForRanges;
    ArrayList<String> selectedCaratRanges = new ArrayList<>();
    /**
     * colorList is the colour catalog and selectedColors is the chosen subset. Membership is
     * tested with contains, so it follows Color's equals.
     */
    ArrayList<Color> colorList = new ArrayList<>();
    ArrayList<Color> selectedColorList = new ArrayList<>();
    ColorAdapter colorAdapter;
    AutoLabelUI autoLabel;
    JSONArray jsonArray = new JSONArray();
    StringAdapter stringAdapter;
    // ─── Adapters ────────────────────────────────────────────────
    private CountryAdapter countryAdapter;
    private ArrayList<Cut> cutWise = new ArrayList<>();
    private ArrayList<Cut> selectedCut = new ArrayList<>();
    private RecyclerView cutWiseRecyclerView;
    private CutAdapter cutAdapter;
    private boolean isCutSelected = false;
    private ArrayList<Polish> polishWise = new ArrayList<>();
    private ArrayList<Polish> selectedPolish = new ArrayList<>();
    private boolean isPolishSelected = false;
    private TextView polishLabel;
    private LinearLayout polishLayout;
    private RecyclerView polishRecyclerView;
    private PolishAdapter polishAdapter;
    private boolean isPolishExpanded = false;
    private ArrayList<Sym> symWise = new ArrayList<>();
    private ArrayList<Sym> selectedSym = new ArrayList<>();
    private boolean isSymSelected = false;
    private TextView symLabel;
    private LinearLayout symLayout;
    private RecyclerView symRecyclerView;
    private SymAdapter symAdapter;
    private boolean isSymExpanded = false;
    private ArrayList<Clarity> clarityWise = new ArrayList<>();
    private ArrayList<Clarity> selectedClarity = new ArrayList<>();
    private boolean isClaritySelected = false;
    /**
     * cpsTxt1 is the label toggleCutItem lights for the EX shortcut and cpsTxt2 the one for the VG
     * shortcut. Lit means white text on cps_selection_bg; dim means text_black on cps_bg.
     */
    private TextView cpsTxt3;
    private TextView cpsTxt2;
    private TextView cpsTxt1;
    /**
     * In toggleCutItem, clicked means the EX cut is chosen and cpsClicked1 means the VG cut is
     * chosen. flag2 becomes true when the EX shortcut label is lit. clicked1 becomes true when the
     * VG shortcut label is lit.
     */
    private boolean clicked1 = false;
    private boolean flag2 = false;
    private boolean clicked = false;
    /**
     * These flags report whether EX, VG or Good is chosen for polish and symmetry. toggleCutItem
     * only reads them and relies on other handlers to keep them current.
     */
    private boolean polishExSelected = false;
    private boolean symExSelected = false;
    private boolean cpsClicked1 = false;
    private boolean polishVgSelected = false;
    private boolean symVgSelected = false;
    private boolean cutGoodSelected = false;
    private boolean polishGoodSelected = false;
    private boolean symGoodSelected = false;
    boolean isCpsSelected = false;
    /**
     * These three are reassigned on every pass of the cut/polish/symmetry loop, so after a load
     * each holds the object built from the last master entry. Each is also a member of its list.
     */
    Cut cutData;
    Sym symData;
    Polish polishData;
    private RecyclerView clarityRecyclerView;
    private ClarityAdapter clarityAdapter;
    private boolean isFlouSelected = false;
    private ArrayList<Flou> flouList = new ArrayList<>();
    private ArrayList<Flou> selectedFlou = new ArrayList<>();
    private boolean isFlouExpanded = false;
    private TextView flouLabel;
    private RecyclerView flouRecyclerView;
    private FlouAdapter flouAdapter;
    private boolean isMilkySelected = false;
    private boolean isMilkyExpanded = false;
    // Milky Adapter
    /**
     * Each option list keeps display order, and the range toggles use positions in it; the
     * matching selected list holds the chosen entries in the order they were added.
     */
    private ArrayList<Milky> milkyList = new ArrayList<>();
    private ArrayList<Milky> selectedMilky = new ArrayList<>();
    private TextView milkyLabel;
    private RecyclerView milkyRecyclerView;
    private MilkyAdapter milkyAdapter;
    private boolean isBrownSelected = false;
    private boolean isBrownExpanded = false;
    // Brown Adapter
    private ArrayList<Brown> brownList = new ArrayList<>();
    private ArrayList<Brown> selectedBrown = new ArrayList<>();
    private TextView brownLabel;
    private RecyclerView brownRecyclerView;
    private BrownAdapter brownAdapter;
    private boolean isLabSelected = false;
    private boolean isLabExpanded = false;
    private ArrayList<Lab> labList = new ArrayList<>();
    private ArrayList<Lab> selectedLab = new ArrayList<>();
    private TextView labLabel;
    private RecyclerView labRecyclerView;
    private LabAdapter labAdapter;
    private boolean isCountrySelected = false;
    private boolean isCountryExpanded = false;
    private ArrayList<Country> countryList = new ArrayList<>();
    private ArrayList<Country> selectedCountry = new ArrayList<>();
    private TextView countryLabel;
    private TextInputLayout tableFromLayout;
    private TextInputLayout tableToLayout;
    private TextInputEditText tableFromInput;
    private TextInputEditText tableToInput;
    /**
     * From here down, each measurement has a pair of TextInputLayouts and a pair of
     * TextInputEditTexts. Which field holds which input is set by its id in bindViews, not by its
     * name.
     */
    private TextInputLayout depthFromLayout;
    private TextInputLayout depthToLayout;
    private TextInputEditText depthFromInput;
    private TextInputEditText depthToInput;
    private TextInputLayout lengthFromLayout;
    private TextInputLayout lengthToLayout;
    private TextInputEditText lengthFromInput;
    private TextInputEditText lengthToInput;
    private TextInputLayout widthFromLayout;
    private TextInputLayout widthToLayout;
    private TextInputEditText widthFromInput;
    private TextInputEditText widthToInput;
    private TextInputLayout heightFromLayout;
    private TextInputLayout heightToLayout;
    private TextInputEditText heightFromInput;
    private TextInputEditText heightToInput;
    private TextInputLayout ratioFromLayout;
    private TextInputLayout ratioToLayout;
    private TextInputEditText ratioFromInput;
    private TextInputEditText ratioToInput;
    private TextInputLayout crownAngleFromLayout;
    private TextInputLayout crownAngleToLayout;
    private TextInputEditText crownAngleFromInput;
    private TextInputEditText crownAngleToInput;
    private TextInputLayout crownHeightFromLayout;
    private TextInputLayout crownHeightToLayout;
    private TextInputEditText crownHeightFromInput;
    private TextInputEditText crownHeightToInput;
    private TextInputLayout pavilionAngleFromLayout;
    private TextInputLayout pavilionAngleToLayout;
    private TextInputEditText pavilionAngleFromInput;
    private TextInputLayout pavilionHeightFromLayout;
    private TextInputLayout pavilionHeightToLayout;
    private TextInputEditText pavilionHeightFromInput;
    private TextInputEditText pavilionHeightToInput;
    private TextInputLayout girdleFromLayout;
    private TextInputLayout girdleToLayout;
    private TextInputLayout discountFromLayout;
    private TextInputLayout discountToLayout;
    private TextInputLayout priceFromLayout;
    private TextInputLayout priceToLayout;
    private TextInputEditText girdleFromInput;
    private TextInputEditText girdleToInput;
    private TextInputEditText discountFromInput;
    private TextInputEditText discountToInput;
    private TextInputEditText priceFromInput;
    private TextInputEditText priceToInput;
    private boolean priceFilter = false;
    private boolean valueFilter = false;
    private TextView caratLabel;
    private EditText stockIdInput;
    private EditText certificateInput;
    private String stockId;
    private SessionManager sessionManager;
    private boolean labFilter = false;
    private LinearLayout labLayout;
    private boolean statusFilter = false;
    private TextView statusLabel;
    private boolean locationFilter = false;
    private TextView locationLabel;
    private String cutVal;
    private String polishVal;
    private String symVal;
    private boolean rapRate = false;
    Fragment currentFragment;
    private TextView countLabel;
    private int caratZeroCount = 0;
    private LinearLayout advanceLayout;
    boolean isColorCheck = false;
    private LinearLayout advanceClick;
    private ImageView advanceIcon;
    private ImageView cutIcon;
    private boolean isAdvanceExpanded = false;
    private boolean isCutExpanded = false;
    private MultiSelectSpinner keyToSymbolSpinner;
    /**
     * Item source for the keyToSymbolSpinner adapter; roughOrigins below plays the same role for
     * roughOriginSpinner.
     */
    private ArrayList<String> keyToSymbolList = new ArrayList<>();
    /**
     * K4 and R4 are both replaced with new empty lists by resetFilterLists.
     */
    ArrayList<String> K4 = new ArrayList<>();
    private TextView keyToSymbolLabel;
    private TextView excludeLabel;
    private LinearLayout keyToSymbolLayout;
    private boolean isExclude = false;
    private MultiSelectSpinner excludeSpinner;
    private ArrayList<String> excludeList = new ArrayList<>();
    ArrayList<String> R4 = new ArrayList<>();
    private TextInputEditText fromDateInput;
    private TextInputEditText toDateInput;
    private TextInputEditText freePriceLess;
    private TextInputEditText freePriceAbove;
    private TextView dateLabel;
    private boolean discountType = false;
    private boolean isFirstLoad = true;
    private boolean filterB = false;
    private boolean applyFlag = false;
    boolean applyFlag1 = false;
    private TextView shadeLabel;
    private String priceType = "";
    private LinearLayout shadeLayout;
    private TextView addButton;
    private TextView selButton;
    private MultiSelectSpinner shadeSpinner;
    private MultiSelectSpinner lusterSpinner;
    private MultiSelectSpinner eyeCleanSpinner;
    private MultiSelectSpinner tingeSpinner;
    private MultiSelectSpinner blackSpinner;
    private MultiSelectSpinner openSpinner;
    private ArrayList<String> shadeOptions = new ArrayList<>();
    private ArrayList<String> lusterOptions = new ArrayList<>();
    private ArrayList<String> eyeCleanOptions = new ArrayList<>();
    private ArrayList<String> tingeOptions = new ArrayList<>();
    private ArrayList<String> blackOptions = new ArrayList<>();
    private ArrayList<String> openOptions = new ArrayList<>();
    ArrayList<String> selectedShades = new ArrayList<>();
    ArrayList<String> selectedLusters = new ArrayList<>();
    ArrayList<String> selectedEyeCleans = new ArrayList<>();
    ArrayList<String> selectedTinges = new ArrayList<>();
    ArrayList<String> selectedBlacks = new ArrayList<>();
    ArrayList<String> selectedOpens = new ArrayList<>();
    String fromDate;
    String toDate;
    ImageView fromDateIcon;
    ImageView toDateIcon;
    boolean isFirstResume = true;

    /**
     * The Android framework rebuilds fragments through the public no-argument constructor, so this
     * one must stay.
     */
    public DiamondFilterFragment() {
    }

    /**
     * The lint check is suppressed because fragments should not have non-default constructors.
     * When the system recreates the fragment it uses the no-argument constructor, so fromSearch
     * then starts false.
     */
    @SuppressLint("ValidFragment")
    public DiamondFilterFragment(boolean colorcheck) {
        this.fromSearch = colorcheck;
    }

    /**
     * Hands the request to JsonApi.postJsonChecked with the saveCreateDemandUrl endpoint. The
     * callback then either shows the error text or parses the reply.
     */
    private void submitFilterRequest(JSONObject jsonObject) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCreateDemandUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                // The error message is shown as given, with no retry and no change to the
                // fragment's state.
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String response) {
                // The reply must contain an integer "status" and a string "message". If either is
                // missing or the body is not JSON, getInt or getString throws JSONException and
                // the catch block below runs.
                try {
                    JSONObject root = new JSONObject(response);
                    int status = root.getInt("status");
                    String msg = root.getString("message");
                    // The server message is shown on every parsed reply, including failures. Only
                    // status 200 leaves the screen. For example, {"status":200,"message":"Saved"}
                    // shows "Saved" and calls onBackPressed, while status 400 shows its message
                    // and stays.
                    ToastUtils.showToast(appContext, msg);
                    if (status == 200) {
                        ((MainActivity) appContext).onBackPressed();
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and its exception text is shown, and the screen
                    // stays open.
                    e.printStackTrace();
                    ToastUtils.showToast(appContext, e.getMessage());
                }
            }
        });
    }

    /**
     * Clearing before refilling keeps repeated calls from duplicating the labels.
     */
    private void resetFilterLists() {
        labelOptions.clear();

        // Ten fixed carat ranges in ascending order, with the last one, "5.00+", left open-ended.
        labelOptions.add("0.30 - 0.49");
        labelOptions.add("0.50 - 0.69");
        labelOptions.add("0.70 - 0.89");
        labelOptions.add("0.90 - 0.99");
        labelOptions.add("1.00 - 1.19");
        labelOptions.add("1.20 - 1.49");
        labelOptions.add("1.50 - 1.99");
        labelOptions.add("2.00 - 2.99");
        labelOptions.add("3.00 - 4.99");
        labelOptions.add("5.00+");

        // These lists are replaced by new instances rather than cleared, so any earlier reference
        // to the old lists still sees their old contents.
        fancyColorOvertones = new ArrayList<>();
        fancyColorIntensities = new ArrayList<>();
        fancyColors = new ArrayList<>();
        K4 = new ArrayList<>();
        R4 = new ArrayList<>();
    }

    // Toggles a cut grade and keeps the 3EX / 3VG shortcut labels in step with it.
    private void toggleCutItem(int n) {
        // The EX branch flips clicked. Turning EX off dims both shortcut labels and resets flag2
        // and clicked1. Turning it on lights labels according to the polish and symmetry flags,
        // checked from the strictest case down.
        if (cutWise.get(n).getItemName().equals("EX") ) {
            if (clicked) {
                clicked = false;
                cpsTxt1.setTextColor(appContext.getResources().getColor(R.color.text_black));
                cpsTxt1.setBackgroundResource(R.drawable.cps_bg);
                cpsTxt2.setTextColor(appContext.getResources().getColor(R.color.text_black));
                cpsTxt2.setBackgroundResource(R.drawable.cps_bg);
                clicked1 = false;
                flag2 = false;
            } else {
                clicked = true;
                // Lights both labels only when EX and VG are both chosen for polish and symmetry
                // and the VG cut is already selected.
                if (polishExSelected && symExSelected && cpsClicked1 && polishVgSelected && symVgSelected) {
                    cpsTxt1.setTextColor(appContext.getResources().getColor(R.color.white));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_selection_bg);
                    cpsTxt2.setTextColor(appContext.getResources().getColor(R.color.white));
                    cpsTxt2.setBackgroundResource(R.drawable.cps_selection_bg);
                    flag2 = true;
                    clicked1 = true;
                } else if (polishExSelected && symExSelected) {
                    flag2 = true;
                    cpsTxt1.setTextColor(appContext.getResources().getColor(R.color.white));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    flag2 = false;
                    cpsTxt1.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_bg);
                    cpsTxt2.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    cpsTxt2.setBackgroundResource(R.drawable.cps_bg);
                    clicked1 = false;
                }
            }
        }
        // The VG branch flips cpsClicked1. It runs after the EX branch, but a single item name can
        // match only one of the two.
        if (cutWise.get(n).getItemName().equals("VG")) {
            // Turning VG off dims only cpsTxt2. flag2 and the EX label stay as they are, and
            // clicked1 is not reset here.
            if (cpsClicked1) {
                cpsClicked1 = false;
                cpsTxt2.setTextColor(appContext.getResources().getColor(R.color.text_black));
                cpsTxt2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                cpsClicked1 = true;
                // The VG label lights only when polish and symmetry VG are chosen and the EX
                // shortcut is already lit (flag2). In that case cpsTxt1 is lit again as well.
                if (polishVgSelected && symVgSelected && flag2) {
                    cpsTxt2.setTextColor(appContext.getResources().getColor(R.color.white));
                    cpsTxt2.setBackgroundResource(R.drawable.cps_selection_bg);
                    clicked1 = true;
                    cpsTxt1.setTextColor(appContext.getResources().getColor(R.color.white));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    cpsTxt2.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    cpsTxt2.setBackgroundResource(R.drawable.cps_bg);
                    clicked1 = false;
                }
            }
        }
        // Membership is tested with contains and remove, which rely on Cut's equals, so each item
        // is either added or removed on every call.
        if (selectedCut.contains(cutWise.get(n))) {
            // Removing a grade does not re-run the range fill. Deselecting a middle grade
            // therefore leaves a gap between the remaining ones.
            selectedCut.remove(cutWise.get(n));
        } else {
            selectedCut.add(cutWise.get(n));
            // The fill runs only after an addition that leaves two or more items, so a single
            // selection never pulls in neighbours.
            if (selectedCut.size() > 1) {
                // Fill in every grade between the lowest and highest selected ones.
                int n2 = cutWise.size() - 1;
                // n2 starts at the last index and n3 at 0, so the first valid index found narrows
                // both. For example, selected items at indexes 3 and 1 give n2 = 1 and n3 = 3, and
                // the item at index 2 is then appended.
                int n3 = 0;
                for (int i = 0; i < selectedCut.size(); ++i) {
                    int indexOf = cutWise.indexOf(selectedCut.get(i));
                    // Selected items that are not found in cutWise return -1 and are ignored when
                    // finding the bounds.
                    if (indexOf != -1) {
                        if (indexOf < n2) {
                            n2 = indexOf;
                        }
                        if (indexOf > n3) {
                            n3 = indexOf;
                        }
                    }
                }
                for (int j = n2; j <= n3; ++j) {
                    // Filled grades are appended at the end, so selectedCut keeps insertion order,
                    // not grade order.
                    if (!selectedCut.contains(cutWise.get(j))) {
                        selectedCut.add(cutWise.get(j));
                    }
                }
                // A VG grade brought in by the fill also marks cpsClicked1 true. Both labels are
                // lit here only when the EX cut, polish EX/VG and symmetry EX/VG are all chosen;
                // otherwise label colors are left untouched.
                for (int k = 0; k < selectedCut.size(); ++k) {
                    if (selectedCut.get(k).getItemName().equals("VG")) {
                        cpsClicked1 = true;
                        if (polishVgSelected && symVgSelected && clicked && polishExSelected && symExSelected) {
                            cpsTxt2.setTextColor(appContext.getResources().getColor(R.color.white));
                            cpsTxt2.setBackgroundResource(R.drawable.cps_selection_bg);
                            clicked = true;
                            clicked1 = true;
                        }
                    }
                }
            }
        }
        // Every path ends here, so the cut list is redrawn after each tap, whether it added or
        // removed a grade.
        refreshCutAdapter();
    }

    /*
     * Runs a diamond search filter screen. Taps on symmetry-type and Flou options add or remove items,
     * and when more than one item is picked, every item between the lowest and highest picks is also
     * selected, so each pick is a contiguous run of its list. EX and VG taps also update flags that
     * decide whether two shortcut buttons look active. A static tutorial walks through the main
     * controls using views held in static fields, so those fields must be assigned before showTutorial
     * runs. From/to inputs are checked in pairs, and a saved search is overwritten by a PUT only after
     * the user confirms it in a dialog.
     */
    /**
     * Implements both the click and item-selected listener interfaces, so one instance can handle taps
     * on its buttons and picks in its spinners.
     */


    /**
     * Static so the static showTutorial can reach resources and assets. It is cast to
     * AppCompatActivity and MainActivity, so it must hold the hosting activity and not an
     * application context.
     */
    /**
     * Static, so it is shared by every instance of this fragment. openBidResults casts it to
     * MainActivity, so it must hold that activity. It is also the context for the tutorial
     * preference and for error toasts.
     */
    /**
     * Static, so one Context is shared by every instance of this fragment. applyCriteria reads
     * colours from its resources and needs it to be set before the reply is handled.
     */
    /**
     * Static, so every instance shares it. All toggles resolve button colors through it, so it
     * must be set before the first toggle.
     */
    /**
     * Static so the static tip method can use it. It serves as the dialog context, the resource
     * source and the MainActivity target in showResult.
     */
    /**
     * Static fields read by resetForm and the request callbacks, so they must be set before those
     * run.
     */
    /**
     * Context used for resource lookups and for building every adapter and touch listener below;
     * it is static, so all instances share it.
     */
    /**
     * Static, so every instance of this fragment shares one context. showDatePicker and every
     * adapter in setupSpinners are built with it, and each adapter also reads its text color
     * through it when it draws a row, so it must hold a live context before either method runs.
     */
    /**
     * Static, so every instance shares it; it supplies the adapters, resource lookups and toasts,
     * and a null value would make any toast or spinner setup fail.
     */
    /**
     * Static, so it is shared by every instance; submitSearch passes it to PrefsStore.setRevisedFilterObject
     * before it opens bid results.
     */
    /**
     * Static, so every instance shares it; it must be assigned before the date picker, styling or
     * toggle methods run, since they all read resources through it.
     */
    /**
     * Static, so one value is shared by every instance of this fragment; it is assigned from getActivity()
     * in onViewCreated before any helper runs.
     */
    /**
     * Static context used for every resource lookup, preference write and toast in onClick. The
     * cart branch casts it to MainActivity, so a ClassCastException follows if it holds any other
     * context when the cart is opened.
     */
    /**
     * Static, so a single Activity reference is shared by every instance of this fragment; it is
     * assigned in onCreate and read throughout onConfigurationChanged.
     *
     * Static, so it is shared by every instance; submitSearch passes it to PrefsStore.storeValue
     * before it opens bid results.
     *
     * Static, so one value is shared by every instance of this fragment; it is assigned from q()
     * in onViewCreated before any helper runs.
     *
     * Used for toasts, resource lookups and a cast to MainActivity, so it must hold a MainActivity
     * by the time a successful submit response arrives. Being static, it outlives any single
     * fragment instance.
     */
    private static Context appContext;
    /**
     * This and the static views on the next lines are static so the static tutorial can target
     * them. They point at the views of whichever instance assigned them last.
     */
    /**
     * Public and static, so any class can reach the form's root layout (relMain). It stays null
     * until some instance has run bindViews.
     */
    /**
     * Scrolled to by the tip callback, hidden by showResult and handed to the results fragment, so
     * it must point at the live form view.
     */
    /**
     * Public and static, so the form container is shared by every instance and reachable from
     * other classes.
     */
    /**
     * Static like scrollView below; scrollView is the view the expand branch scrolls after the
     * advanced section is shown.
     */
    public static RelativeLayout formLayout;
    /**
     * Despite the name, bindViews binds this to the linearSaveSearch container. It is static and
     * package-visible, so the last bound root decides which view it points to.
     */
    static LinearLayout clarityFilter;

    /**
     * Static button from btAddLabel, shared across instances.
     */
    static Button addCaratButton;

    /**
     * Static, so the color list (colorRecyclerView) can be reached package-wide without an
     * instance.
     */
    static RecyclerView colorRecycler;

    /**
     * Scrolled only inside posted runnables, so positions are read after layout has run.
     */
    public static ScrollView scrollView;
    /**
     * Private static, so it is shared by instances but visible only inside this class. bindViews
     * sets it to linearBottomView.
     */
    private static LinearLayout bottomContainer;
    ImageView bottomArrow;

    private LinearLayout cutFilter;

    private ImageView backIcon2;
    private TextView clarityLabel, bidTypeText, ratioLabel;

    private TextInputLayout inputLayout;

    private TextView colorLabel;

    private MultiSelectSpinner symSpinner;
    RecyclerView itemList;
    private MultiSelectSpinner polishSpinner;

    /**
     * Appended to the update URL in showUpdateDialog to name the saved search being edited.
     */
    /**
     * Id of the saved search or criteria to load; it is percent-encoded into the URL. While it is
     * null, applyCriteria sends no request.
     */
    /**
     * Filled from the "historySearchId" argument in onCreate; stays null when the fragment has no
     * arguments.
     */
    private String apiEndpoint;
    ArrayList<String> caratNames = new ArrayList<>();

    /**
     * Ordered symmetry options. Positions in this list set the range that selections are filled
     * across.
     */
    /**
     * The only field given a value at construction. It starts as an empty list and bindViews never
     * touches it.
     */
    // Sym Adapter
    private ArrayList<Sym> symItems = new ArrayList<>();
    /**
     * Current picks from symItems. After a multi-item add it holds every item from the lowest to
     * the highest picked index, in the order they were added, not in list order.
     */
    /**
     * Lookups use contains and remove, so matching depends on how Polish defines equality.
     */
    /**
     * Cleared on reset by removing every symItems element.
     */
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    /**
     * Cleared on reset by removing every element of clarities.
     */
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();

    /**
     * Shortcut state: cps1Selected follows EX and cps3Selected follows VG in
     * toggleSymbolSelection. colorSelected2, caratSelected, cps2Selected and cutSelectedC are only
     * read there, as preconditions for lighting the buttons.
     */
    /**
     * Set only on the paths that light both buttons at once, when all six EX/VG flags are on.
     */
    /**
     * Group of CPS-related toggles that resetForm always sets back to false.
     */
    /**
     * True only while the VG button is highlighted, meaning all six EX and VG entries for cut,
     * polish and symmetry are held.
     */
    /**
     * True while the VG button is highlighted, which needs all cuts, all polishes and all
     * symmetries selected together.
     */
    private boolean allCpsSelected = false;
    /**
     * Set when the EX button is lit, meaning EX is selected for cut, polish and symmetry. The VG
     * branches require it, so VG only lights when the EX group is also complete.
     */
    /**
     * These flags are read and written by selectPolishItem. Together they decide when the EX and
     * VG buttons are highlighted and when allCpsSelected is set.
     */
    /**
     * True while the EX button is highlighted, meaning EX is held for cut, polish and symmetry.
     */
    /**
     * True while the EX button is highlighted, under the same three-list rule as VG but tracked
     * through its own flags.
     */
    private boolean cutGroupSelected = false;
    /**
     * One flag per grade, as the toggles use them: colorSelected2 is cut EX, cps2Selected cut VG,
     * caratSelected polish EX, cutSelectedC polish VG, cps1Selected symmetry EX and cps3Selected
     * symmetry VG.
     */
    /**
     * Set once a group toggle has added the EX cut, or has found no cut option named EX.
     */
    /**
     * colorSelected2, caratSelected and cps1Selected together set is3EX; these three plus
     * cps2Selected, cutSelectedC and cps3Selected set is3VG.
     */
    /**
     * Set with allCutSelected by the All Cut tap and read as the cut condition for lighting EX.
     */
    private boolean colorSelected2 = false;
    /**
     * Set once a group toggle has added the EX polish.
     */
    /**
     * Set with allPolishSelected by the All Polish tap and read as the polish condition for
     * lighting EX.
     */
    private boolean caratSelected = false;
    /**
     * Set once a group toggle has added the EX symmetry.
     */
    /**
     * Set with allSymSelected by the All Symmetry tap and read as the symmetry condition for
     * lighting EX.
     */
    private boolean cps1Selected = false;
    /**
     * Set once toggleExVgFilters has added the VG cut.
     */
    /**
     * Cut condition for VG; set and cleared in the same places as colorSelected2.
     */
    private boolean cps2Selected = false;
    /**
     * Set once toggleExVgFilters has added the VG polish.
     */
    /**
     * Polish condition for VG; set and cleared in the same places as caratSelected.
     */
    private boolean cutSelectedC = false;
    /**
     * Set once toggleExVgFilters has added the VG symmetry.
     */
    /**
     * Symmetry condition for VG; set and cleared in the same places as cps1Selected.
     */
    private boolean cps3Selected = false;

    /**
     * Ordered Flou options. selectedFlous is filled across positions in this list the same way
     * selectedSyms is.
     */
    /**
     * Fluorescence, milky, brown, lab and country each pair a full catalog with a selected subset,
     * filled from the saved criteria by name.
     */
    // Fluor Adapter
    private ArrayList<Flou> flouItems = new ArrayList<>();
    /**
     * Cleared on reset by removing every flouItems element.
     */
    private ArrayList<Flou> selectedFlous = new ArrayList<>();

    /**
     * Shortcut buttons that toggleSymbolSelection switches between the highlighted and plain
     * drawable and text colour.
     */
    /**
     * Both shortcut buttons are used without null checks by every toggle, so they must be bound
     * before the first toggle runs.
     */
    private TextView vgButton, exButton;

    /**
     * Set by validateRange: true after the last check failed, false after it passed.
     */
    private boolean rangeInvalid = false;
    /**
     * Read right after the weight-range step; a true value there ends a search or update tap
     * before anything is submitted.
     */
    private boolean searchPending = false;
    /**
     * Chooses which of the two tabs updateTabStyles shows as active.
     */
    /**
     * True when the saved search has isRegularStone false. It is set before updateTabStyles is
     * called.
     */
    /**
     * Read only while eBidLayout is visible, where it chooses between a regular-stone search and
     * the bid results path.
     */
    /**
     * Set, not toggled: txtEBid always sets it true and txtRegular always sets it false.
     */
    private boolean fancyOnly = false;
    private ImageView checkIcon;
    boolean firstLoad = true;

    public static void showTutorial() {
        // Posted so the scroll runs after the pending layout pass, when getTop returns the
        // laid-out position instead of 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int top=formLayout.getTop();
                scrollView.scrollTo(0, top);
            }
        });

        Typeface typeface;

        Typeface typeface1;
        // Both typefaces load the same asset, so titles and content use separate instances that
        // look the same.
        typeface = Typeface.createFromAsset(appContext.getAssets(),"fonts/Muli-VariableFont_wght.ttf");
        typeface1 = Typeface.createFromAsset(appContext.getAssets(),"fonts/Muli-VariableFont_wght.ttf");

        // Every step casts appContext to AppCompatActivity, so calling this with any other kind of
        // context throws ClassCastException before anything is shown.
        new MaterialTapTargetSequence()

                .addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                        .setTarget(colorRecycler)
                        .setPrimaryText(appContext.getResources().getString(R.string.rangeSelection))   // Set title text
                        .setPrimaryTextTypeface(typeface1)   // Set typeface
                        .setSecondaryText(appContext.getResources().getString(R.string.colorRangeSelection))   // Set content text
                        .setSecondaryTextTypeface(typeface)  // set type face for text
                        .setPrimaryTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))      // Set size of title text
                        .setSecondaryTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))  // Set size of content text
                        .setPromptBackground(new CirclePromptBackground())   // Set a showcase style
                        .setPromptFocal(new CirclePromptFocal())
                        .setFocalPadding(appContext.getResources().getDimension(R.dimen.margin_40dp)) // Set showcase detail view margin
                        .setCaptureTouchEventOnFocal(true) // Enable or disable target circle touch
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setFocalColour(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColour(appContext.getResources().getColor(R.color.colorPrimary))
                )
                .addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                        .setTarget(addCaratButton)
                        .setPrimaryText(appContext.getResources().getString(R.string.addCarat))
                        .setPrimaryTextTypeface(typeface1)
                        .setSecondaryText(appContext.getResources().getString(R.string.addMultipleCarat))
                        .setSecondaryTextTypeface(typeface)
                        .setPrimaryTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))
                        .setSecondaryTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))
                        .setPromptBackground(new CirclePromptBackground())
                        .setPromptFocal(new CirclePromptFocal())
                        .setFocalPadding(appContext.getResources().getDimension(R.dimen.margin_40dp))
                        .setCaptureTouchEventOnFocal(true)
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setCaptureTouchEventOutsidePrompt( true)
                        .setFocalColour(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColour(appContext.getResources().getColor(R.color.colorPrimary))
                ).
                        setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                            // The completion listener is registered on the whole sequence even
                            // though it sits between add calls. When the sequence reports
                            // completion, it scrolls to the advanced section and chains into its
                            // tip.
                            @Override
                            public void onSequenceComplete() {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getBottom gives the container's lower edge within its
                                        // parent, so scrolling there brings the advanced section
                                        // into view before showAdvanceParamsTip runs.
                                        int top=bottomContainer.getBottom();
                                        scrollView.scrollTo(0, top);
                                        showAdvanceParamsTip();
                                    }
                                });
                            }
                        }).
                addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                        .setTarget(resetLayout)
                        .setPrimaryText(appContext.getResources().getString(R.string.reset))   // Set title text
                        .setPrimaryTextTypeface(typeface1)   // Set typeface
                        .setSecondaryText("It will remove all the filter you had been selected")
                        .setSecondaryTextTypeface(typeface)  // set type face for text
                        .setPrimaryTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))      // Set size of title text
                        .setSecondaryTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))  // Set size of content text
                        .setPromptBackground(new CirclePromptBackground())   // Set a showcase style
                        .setPromptFocal(new CirclePromptFocal())
                        .setFocalPadding(appContext.getResources().getDimension(R.dimen.margin_40dp)) // Set showcase detail view margin
                        .setCaptureTouchEventOnFocal(true) // Enable or disable target circle touch
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setFocalColour(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColour(appContext.getResources().getColor(R.color.colorPrimary))
                ).


                addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                        .setTarget(clarityFilter)
                        .setPrimaryText(appContext.getResources().getString(R.string.saveSearch))
                        .setPrimaryTextTypeface(typeface1)
                        .setSecondaryText("It will save the filters you selected.")
                        .setSecondaryTextTypeface(typeface)
                        .setPrimaryTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))
                        .setSecondaryTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))
                        .setPromptBackground(new CirclePromptBackground())
                        .setPromptFocal(new CirclePromptFocal())
                        .setFocalPadding(appContext.getResources().getDimension(R.dimen.margin_40dp))
                        .setCaptureTouchEventOnFocal(true)
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setFocalColour(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColour(appContext.getResources().getColor(R.color.colorPrimary))

                ).
                addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                        .setTarget(searchLayout)
                        .setPrimaryText(appContext.getResources().getString(R.string.search))
                        .setPrimaryTextTypeface(typeface1)
                        .setSecondaryText("It will search stone regarding the filters you have been selected.")
                        .setSecondaryTextTypeface(typeface)
                        .setPrimaryTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))
                        .setSecondaryTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))
                        .setPromptBackground(new CirclePromptBackground())
                        .setPromptFocal(new CirclePromptFocal())
                        .setFocalPadding(appContext.getResources().getDimension(R.dimen.margin_40dp))
                        .setCaptureTouchEventOnFocal(true)
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setFocalColour(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColour(appContext.getResources().getColor(R.color.colorPrimary))

                ).show();

    }

    /**
     * When fancyOnly is false, clarityLabel gets the filled white-text style and bidTypeText the
     * transparent one; when it is true the styles swap. Exactly one tab looks active after each
     * call.
     */
    private void updateTabStyles() {
        if (!fancyOnly) {
            clarityLabel.setTextColor(appContext.getResources().getColor(R.color.white));
            clarityLabel.setBackgroundResource(R.drawable.rounded_new_button);
            bidTypeText.setBackgroundResource(R.drawable.rounded_transparent_button);
            bidTypeText.setTextColor(appContext.getResources().getColor(R.color.text_black));
        } else {
            bidTypeText.setTextColor(appContext.getResources().getColor(R.color.white));
            bidTypeText.setBackgroundResource(R.drawable.rounded_new_button);
            clarityLabel.setBackgroundResource(R.drawable.rounded_transparent_button);
            clarityLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
        }
    }


    /**
     * Toggles one symmetry option by its position. It first updates the EX/VG shortcut state, then
     * adds or removes the item, then redraws the list.
     */
    private void toggleSymbolSelection(int index) {
        // Deselecting EX clears both buttons and both group flags. Selecting EX lights it only
        // when colorSelected2 and caratSelected are set, and lights both buttons when
        // cps2Selected, cutSelectedC and cps3Selected are also set.
        if (symItems.get(index).getItemName().equals("EX")) {
            if (cps1Selected) {
                cps1Selected = false;
                exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                exButton.setBackgroundResource(R.drawable.cps_bg);
                allCpsSelected = false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
                cutGroupSelected = false;
            } else {
                cps1Selected = true;
                if (colorSelected2 && caratSelected && cps2Selected && cutSelectedC && cps3Selected) {
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    allCpsSelected = true;
                } else if (colorSelected2 && caratSelected) {
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                } else {
                    {
                        // Any other combination resets both buttons and group flags while
                        // cps1Selected stays true, so EX can be recorded as picked while its
                        // button looks plain.
                        exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        exButton.setBackgroundResource(R.drawable.cps_bg);
                        cutGroupSelected = false;
                        vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        vgButton.setBackgroundResource(R.drawable.cps_bg);
                        allCpsSelected = false;
                    }
                }
            }
        }
        // Selecting VG lights both buttons only when cutSelectedC, cps2Selected and
        // cutGroupSelected are all set, and cutGroupSelected only turns on through a qualifying EX
        // tap. Deselecting VG dims only vgButton.
        if (symItems.get(index).getItemName().equals("VG")) {
            if (cps3Selected) {
                cps3Selected = false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
            } else {
                cps3Selected = true;
                if (cutSelectedC && cps2Selected && cutGroupSelected) {
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    allCpsSelected = true;
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected = false;
                }
            }
        }
        // Removing drops just the tapped item and never shrinks a filled range. With items A, B,
        // C, D, picking A then C adds B, and untapping A leaves B and C selected.
        if (selectedSyms.contains(symItems.get(index))) {
            selectedSyms.remove(symItems.get(index));
        } else {
            selectedSyms.add(symItems.get(index));

            if (selectedSyms.size() > 1) {

                // min starts at the last index and max at 0, so any real index tightens them. With
                // picks at indexes 3 and 1, min ends at 1 and max at 3.
                int min = symItems.size() - 1;
                int max = 0;
                for (int i = 0; i < selectedSyms.size(); i++) {
                    int currIndex = symItems.indexOf(selectedSyms.get(i));
                    if (currIndex != -1) {
                        if (currIndex < min) {
                            min = currIndex;
                        }
                        if (currIndex > max) {
                            max = currIndex;
                        }
                    }
                }
                //now adding every item between the lowest and highest selected ones
                for (int i = min; i <= max; i++) {
                    // Fills the gap: for picks at 1 and 3 this adds index 2, making the run 1 to
                    // 3. Items are appended, so list order is not kept.
                    if (!selectedSyms.contains(symItems.get(i))) {
                        selectedSyms.add(symItems.get(i));
                    }
                }
                // If the range fill pulled in VG, cps3Selected is set as if VG had been tapped.
                // vgButton is lit only when every other flag, including cps1Selected, is already
                // set.
                for (int i = 0; i < selectedSyms.size(); i++) {
                    if (selectedSyms.get(i).getItemName().equals("VG")) {
                        cps3Selected = true;
                        if (cps2Selected && cutSelectedC && colorSelected2 && caratSelected && cps1Selected) {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            allCpsSelected = true;
                            cutGroupSelected = true;
                        }
                    }
                }
            }


        }
        // Called on every path, including removal, so the list always reflects the new selection.
        refreshSymAdapter();
    }

    /**
     * Applies the same add-or-remove and range-fill rule as toggleSymbolSelection to flouItems,
     * with no shortcut flags involved.
     */
    private void toggleFlouSelection(int index) {
        if (selectedFlous.contains(flouItems.get(index))) {
            selectedFlous.remove(flouItems.get(index));
        } else {
            selectedFlous.add(flouItems.get(index));

            if (selectedFlous.size() > 1) {

                // Example: with five options and picks at 4 then 0, min becomes 0 and max becomes
                // 4, so indexes 1 to 3 are added and all five end up selected.
                int min = flouItems.size() - 1;
                int max = 0;
                for (int i = 0; i < selectedFlous.size(); i++) {
                    int currIndex = flouItems.indexOf(selectedFlous.get(i));
                    if (currIndex != -1) {
                        if (currIndex < min) {
                            min = currIndex;
                        }
                        if (currIndex > max) {
                            max = currIndex;
                        }
                    }
                }
                //now adding every item between the lowest and highest selected ones
                for (int i = min; i <= max; i++) {
                    if (!selectedFlous.contains(flouItems.get(i))) {
                        selectedFlous.add(flouItems.get(i));
                    }
                }
            }
        }
        refreshFlouAdapter();
    }

    /**
     * Asks for confirmation before overwriting the saved search with obj. Only the UPDATE button
     * sends anything.
     */
    private void showUpdateDialog(final JSONObject obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.updateConfirmation)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.searchUpdateMsg)));
        // Not cancelable, so back presses and outside taps do not close it; the user must pick one
        // of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String getSearchUrl = ApiUrls.updateSearchCriteriaUrl + apiEndpoint;

                // Sends obj unchanged as the body. The reply is parsed as JSON that must carry
                // both a status and a message field.
                JsonApi.putJson(getActivity(), getSearchUrl, obj, true, new ResponseCallback() {
                    @Override
                    public void onFailure(String responseMsg) {
                        ToastUtils.showToast(appContext, responseMsg);
                    }

                    @Override
                    public void onResponse(String responseString) {
                        try {
                            JSONObject response = new JSONObject(responseString);
                            int status = response.getInt("status");
                            String msg = response.getString("message");
                            // Only status 200 leaves the screen, by calling back on the host
                            // MainActivity. Any other status shows the server message and keeps
                            // the form open.
                            if (status == 200) {
                                ToastUtils.showToast(appContext, msg);
                                ((MainActivity) appContext).onBackPressed();
                            } else {
                                ToastUtils.showToast(appContext, msg);
                            }
                        } catch (JSONException e) {
                            // A reply without status or message, or one that is not JSON, ends up
                            // here, and the parser's message is shown instead.
                            e.printStackTrace();
                            ToastUtils.showToast(appContext, e.getMessage());
                        }

                    }
                });
                // Dismisses right after starting the request, without waiting for the reply, so
                // the outcome appears only as a toast.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // Called after show because the dialog's buttons exist only once it is shown. Both buttons
        // then get the app's default font.
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Moves the current time by days and formats it with the fixed pattern in sdfr. For example,
     * days = -1 gives the same clock time on the previous calendar day.
     */
    public static String formatDateOffset(String dateFormatString, int days) {
        final Calendar c = Calendar.getInstance();
        // T and Z are quoted, so they appear as fixed characters. The date and time fields come
        // from the device's default time zone.
        SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Adding to DAY_OF_YEAR rolls across month and year ends, so 31 December plus 1 gives 1
        // January of the next year.
        c.add(Calendar.DAY_OF_YEAR, days);
        Date currentDateTime = new Date(c.getTimeInMillis());
        return sdfr.format(currentDateTime);
    }

    /**
     * Checks a from/to pair. It passes when both fields are empty, or both are filled with from
     * not greater than to. Otherwise it shows an error on the field to fix and returns false;
     * either way, rangeInvalid records the outcome.
     */
    private boolean validateRange(final TextInputEditText minVal, final TextInputEditText maxVal) {

        String minValue = minVal.getText().toString().trim();
        String maxValue = maxVal.getText().toString().trim();
        // A value starting with a dot is replaced in full by 0, so ".5" becomes "0". The cursor
        // then moves to the end of the new text.
        if (minValue.startsWith(".")) {
            minVal.setText("0");
            minVal.setSelection(minVal.length());
        }
        if (maxValue.startsWith(".")) {
            maxVal.setText("0");
            maxVal.setSelection(maxVal.length());
        }

        // The checks below re-read the fields instead of using minValue and maxValue, so they see
        // any 0 written just above.
        if (minVal.getText().toString().length() > 0 && maxVal.getText().toString().length() == 0) {
            UiUtils.setFieldError(appContext, appContext.getResources().getString(R.string.enterToValue), maxVal);
        } else if (minVal.getText().toString().length() == 0 && maxVal.getText().toString().length() > 0) {
            UiUtils.setFieldError(appContext, appContext.getResources().getString(R.string.enterFromValue), minVal);
        } else if (minVal.getText().toString().length() > 0 && maxVal.getText().toString().length() > 0) {
            // Compared as floats, so "2" and "2.0" count as equal and pass. From 1.5 with to 0.8
            // fails, with the error shown on the from field.
            if (Float.parseFloat(minVal.getText().toString()) > Float.parseFloat(maxVal.getText().toString())) {
                UiUtils.setFieldError(appContext, appContext.getResources().getString(R.string.fromLessThanTo), minVal);
            } else {
                minVal.setError(null);
                maxVal.setError(null);
                rangeInvalid = false;
                return true;
            }
        } else {
            // Both fields empty means no limit on this range. That is accepted, and any old errors
            // are cleared.
            minVal.setError(null);
            maxVal.setError(null);
            rangeInvalid = false;
            return true;
        }
        // Reached only from the three error branches, each of which has already shown its message
        // on one field.
        rangeInvalid = true;
        return false;
    }

    /*
     * Builds a diamond search filter screen from server master data and starts the eBid flow.
     * fetchFilterMasters downloads every master list in one response, replaces the fragment's option
     * lists with fresh ones built from it, and only then sets up the views, wires labels and
     * re-applies saved criteria when apiEndpoint is set. fetchBidTimer reads the bid countdown and
     * sets isRevisedPriceBid, and openBidResults later reads that flag to choose between BidListFragment
     * and BidFragment2. The flag starts false, so results open as BidListFragment until a countdown
     * response has reported a revised-price bid.
     */
    /**
     * Implements the click and item-selected listener interfaces, so the fragment itself can be
     * registered as the listener for its own views and spinners.
     */


    /**
     * Compared with "saveSearch" once the master data loads, but only while apiEndpoint is
     * non-null, so it must be set whenever apiEndpoint is. A null value there throws inside
     * onSuccess, and the catch there stops the remaining setup.
     */
    /**
     * Chooses the fetch URL: the value pastSearch loads from search history, and any other value
     * loads from saved criteria. It must be non-null whenever apiEndpoint is set, since equals is
     * called on it.
     */
    /**
     * Filled from the "result" argument in onCreate; stays null when the fragment has no
     * arguments.
     */
    private String filterKey;
    /**
     * Only its toString prefix is checked, to decide whether the search tutorial may be shown
     * after the masters load.
     */
    Fragment parentFragment;

    private ArrayList<String> culetConditions=new ArrayList<>();


    /**
     * Despite the name, fetchFilterMasters fills this with fancy overtone names, not cut names.
     */
    /**
     * Names offered by overtoneSpinner, in spinner order; saved fancyColorOvertone entries are
     * matched against them. It must be assigned before the reply arrives.
     */
    ArrayList<String> cutNames;
    private LinearLayout eBidLayout;


    RelativeLayout bottomPanel;


    /**
     * Formatted into the lazy-loading stones URL by openBidResults. With these defaults the
     * request asks for page 0 with 50 stones per page.
     */
    int pageIndex = 0;

    int pageSize = 50;

    /**
     * Shape catalog. A saved shape name is located here and its index is passed to toggleShape.
     */
    /**
     * Full shape list; selectedShapes is emptied on reset by removing every element of this list
     * from it.
     */
    ArrayList<Shape> shapes = new ArrayList<>();


    /**
     * Holds the fancy colour names from fancyColorMaster, while colorNames holds the fancy
     * intensity names.
     */
    /**
     * Names offered by fancyColorSpinner, in spinner order; a saved fancyColor entry is matched
     * against them with equals. It is not initialised here, so it must be assigned before
     * applyCriteria's reply is handled.
     */
    /**
     * Source lists for the color, intensity and overtone adapters built in setupSpinners.
     * ArrayAdapter keeps a reference to the list it is given, so these lists must be assigned
     * before setupSpinners runs.
     */
    ArrayList<String> colorChoices;
    /**
     * Names offered by intensitySpinner, in spinner order; saved fancyColorIntensity entries are
     * matched against them. Like colorChoices, it must be assigned before the reply arrives.
     */
    ArrayList<String> colorNames;
    /**
     * Raw list whose elements are the SubShapeMaster JSONObjects, each with an added shapeName
     * key. Shape objects for the same sub-shapes go into shapes.
     */
    ArrayList subShapes = new ArrayList<>();


    /**
     * The position given to toggleCut indexes into this list, so a position outside its size
     * throws IndexOutOfBoundsException; polishItems and symItems follow the same rule for their
     * toggles.
     */
    // Cut Adapter
    // ─── Data ────────────────────────────────────────────────────
    /**
     * Each filter below keeps the same pattern: the items list holds what was loaded, the selected
     * list holds what was picked, and the all flag records whether the last All tap selected
     * everything.
     */
    private ArrayList<Cut> cutItems = new ArrayList<>();

    // Polish Adapter
    private ArrayList<Polish> polishItems = new ArrayList<>();
    /**
     * clarities is the clarity catalog and selectedClarities is the chosen subset. A saved clarity
     * flips its membership here instead of simply being added.
     */
    // Clarity Adapter
    private ArrayList<Clarity> clarities = new ArrayList<>();

    /**
     * True once toggleNoneSelection has added the milky "NON"/"NONE" entry; resetForm clears it.
     */
    /**
     * isNOBGM is true only when both busy and brandNoneFlag are set.
     */
    /**
     * Flips each time a milky entry named "NON" or "NONE" is toggled, and is read by the brown
     * toggles to decide the "all" highlight.
     */
    /**
     * Set with allMilkySelected by the All Milky tap and read as the milky condition for allLabel.
     */
    private boolean busy = false;

    /**
     * Set only by fetchBidTimer and read by openBidResults to choose the result fragment.
     */
    boolean isRevisedPriceBid = false;

    /**
     * isEnabled and hasSearch record the key-to-symbol include or exclude choice. Include gives
     * isEnabled true and hasSearch false, exclude gives the reverse, and no saved choice leaves
     * both false.
     */
    /**
     * Together with hasSearch this sets isKeyToSymInclude; the key is written only when the two
     * flags differ.
     */
    /**
     * isEnabled is the thumbs-up state and hasSearch the thumbs-down state; the thumb taps never
     * leave both true.
     */
    private boolean isEnabled = false;
    private boolean hasSearch = false;

    /**
     * Names in keyToSymbolSpinner order; includedExcludedKeys receives the ones restored from
     * keyToSym.
     */
    private ArrayList<String> keyToSymNames = new ArrayList<>();

    /**
     * Names in roughOriginSpinner order; selectedRoughOrigins receives the ones restored from the
     * raw roughOrigin array.
     */
    private ArrayList<String> roughOriginOptions = new ArrayList<>();
    /**
     * Options of exFacetSpinner in spinner order; restored matches are appended to
     * extraFacetConditions.
     */
    ArrayList<String> extraFacetOptions = new ArrayList<>();
    TextView pavilionAngleLabel;

    /**
     * Options of claritySpinner in spinner order, used for table white inclusion; restored matches
     * are appended to selectedFilters.
     */
    private ArrayList<String> extraNames = new ArrayList<>();

    /**
     * Issues a GET with an empty JSON body and rebuilds every filter option list from the
     * response. The view setup, label listeners and saved-criteria steps run only after all lists
     * are filled.
     */
    private void fetchFilterMasters() {
        JSONObject params = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getAllMasterDetailsUrl, params, true, new ResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                try {


                    // The body is parsed twice. Gson gives typed access to most master lists,
                    // while the raw JSONObject is needed because SubShapeMaster is read directly
                    // by key below.
                    MasterDetModel model = new Gson().fromJson(responseBody, MasterDetModel.class);
                    JSONObject allData = new JSONObject(responseBody);
                    // Any status other than 200 shows the server message and leaves every list and
                    // view as it was.
                    if (model.status == 200) {
                        // Each list gets a new instance instead of being cleared. Calling this
                        // method again therefore never adds duplicate entries to the previous
                        // contents.
                        roughOriginOptions = new ArrayList<>();

                        shapes = new ArrayList<>();
                        subShapes = new ArrayList<>();

                        colorChoices = new ArrayList<>();
                        colorNames = new ArrayList<>();
                        cutNames = new ArrayList<>();
                        colorList = new ArrayList<>();

                        clarities = new ArrayList<>();
                        cutItems = new ArrayList<>();
                        polishItems = new ArrayList<>();
                        symItems = new ArrayList<>();
                        flouItems = new ArrayList<>();
                        countryList = new ArrayList<>();

                        milkyList = new ArrayList<>();
                        brownList = new ArrayList<>();
                        labList = new ArrayList<>();
                        keyToSymNames = new ArrayList<>();
                        // matches treats "true" as a pattern for the whole string, so only the
                        // exact lowercase text shows the eBid layout. Null, "TRUE" or any other
                        // value hides it, and updateTabStyles runs only in the visible case.
                        String isEbid = model.data.isEBid;
                        if (isEbid != null) {
                            if (isEbid.matches("true")) {
                                eBidLayout.setVisibility(View.VISIBLE);
                                updateTabStyles();
                            } else {
                                eBidLayout.setVisibility(View.GONE);
                            }
                        } else {
                            eBidLayout.setVisibility(View.GONE);
                        }

                        // A synthetic entry placed at index 0 ahead of all server shapes. It has a
                        // name and drawable id but no code, order or image URL.
                        Shape all = new Shape();
                        all.setName("All Shape");
                        all.setId(R.drawable.ic_all_shapes);
                        shapes.add(all);

                        // Server shapes keep the server's list order after the "All Shape" entry.
                        // Each drawable check is an independent, case-sensitive equals, so a name
                        // that matches none of them gets no setId call. A null shapeName throws
                        // here and abandons the rest of the load through the outer catch.
                        for(int i=0;i<model.data.shapeMaster.size();i++){
                            Shape name=new Shape();
                            name.setName(model.data.shapeMaster.get(i).shapeName);
                            name.setCode(model.data.shapeMaster.get(i).shortName);
                            name.setOrder(model.data.shapeMaster.get(i).shapeOrder);
                            name.setShapeUrl(ApiUrls.shapeImageUrl + model.data.shapeMaster.get(i).shapeImage);
                                if(model.data.shapeMaster.get(i).shapeName.equals("ROUND")){
                                    name.setId(R.drawable.a);
                                }


                            if(model.data.shapeMaster.get(i).shapeName.equals("A")){
                                name.setId(R.drawable.a);
                            }

                                if(model.data.shapeMaster.get(i).shapeName.equals("CUSHION")){
                                    name.setId(R.drawable.c);
                                }
                                    if(model.data.shapeMaster.get(i).shapeName.equals("CM")){
                                        name.setId(R.drawable.cm);
                                    }
                                        if(model.data.shapeMaster.get(i).shapeName.equals("CSC")){
                                            name.setId(R.drawable.csc);
                                        }
                                            if(model.data.shapeMaster.get(i).shapeName.equals("EMERALD")){
                                                name.setId(R.drawable.e);
                                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("HEART")){
                                name.setId(R.drawable.h);
                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("MARQUISE")){
                                name.setId(R.drawable.m);
                            }
                                                if(model.data.shapeMaster.get(i).shapeName.equals("OVAL")){
                                                    name.setId(R.drawable.o);
                                                }
                                                    if(model.data.shapeMaster.get(i).shapeName.equals("PEAR")){
                                                        name.setId(R.drawable.p);
                                                    }
                            if(model.data.shapeMaster.get(i).shapeName.equals("PRINCESS")){
                                name.setId(R.drawable.pr);
                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("RADIANT")){
                                name.setId(R.drawable.ra);
                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("RCRMB")){
                                name.setId(R.drawable.rcrmb);
                            }

                            if(model.data.shapeMaster.get(i).shapeName.equals("OTHER")){
                                name.setId(R.drawable.ic_all_shapes);
                            }
                            shapes.add(name);

                        }

                        // Sub-shapes are appended after all main shapes, so shapes ends up as "All
                        // Shape", then the server shapes, then the sub-shapes. A missing data or
                        // SubShapeMaster key just skips this block.
                        if (allData.has("data")) {
                            JSONObject dataObj = allData.getJSONObject("data");
                            if (dataObj.has("SubShapeMaster")) {
                                JSONArray subShapeMaster = dataObj.getJSONArray("SubShapeMaster");
                                if (subShapeMaster.length() > 0) {
                                    for (int i = 0; i < subShapeMaster.length(); i++) {
                                        // copy subShapeName under the shapeName key
                                        JSONObject shapeObj = subShapeMaster.getJSONObject(i).put("shapeName", subShapeMaster.getJSONObject(i).get("subShapeName"));
                                        // put returns the same object it changed, so the element
                                        // stored here is the array's own JSONObject, now carrying
                                        // a shapeName key.
                                        subShapes.add(shapeObj);


                                        Shape subShape=new Shape();
                                        // get throws JSONException when subShapeName, shortName or
                                        // shapeImage is absent, and the outer catch then stops the
                                        // load. A JSON null is turned into a text value by
                                        // String.valueOf instead of throwing.
                                        subShape.setName(String.valueOf(subShapeMaster.getJSONObject(i).get("subShapeName")));
                                        subShape.setCode(String.valueOf(subShapeMaster.getJSONObject(i).get("shortName")));
                                        subShape.setShapeUrl(ApiUrls.shapeImageUrl + subShapeMaster.getJSONObject(i).get("shapeImage"));
                                        shapes.add(subShape);
                                    }
                                }
                            }
                        }
                        FancyColor allFancyColor = new FancyColor();
                        allFancyColor.setName("Color");

                        Intensity allIntensity = new Intensity();
                        allIntensity.setName("Intensity");

                        Overtone allOvertone = new Overtone();
                        allOvertone.setName("Overtone");

                        // Only the names are kept: each fancy colour name is appended to
                        // colorChoices in server order.
                        for (int i = 0; i < model.data.fancyColorMaster.size(); i++) {
                            FancyColor color = new FancyColor();
                            color.setName(model.data.fancyColorMaster.get(i).fancyColorName);
                            color.setSelected(false);
                            colorChoices.add(model.data.fancyColorMaster.get(i).fancyColorName);
                        }

                        for (int i = 0; i < model.data.fancyColorIntensityMaster.size(); i++) {
                            Intensity intensity = new Intensity();
                            intensity.setName(model.data.fancyColorIntensityMaster.get(i).fancyIntensityName);
                            colorNames.add(model.data.fancyColorIntensityMaster.get(i).fancyIntensityName);
                        }

                        // Overtone names go into cutNames. No list of Overtone objects is kept.
                        for (int i = 0; i < model.data.fancyOvertoneMaster.size(); i++) {
                            Overtone overtone = new Overtone();
                            cutNames.add(model.data.fancyOvertoneMaster.get(i).fancyOvertoneName);
                        }



                        // Plain colour grades keep their id and order alongside the name, unlike
                        // the fancy lists above, which keep names only.
                        for (int i = 0; i < model.data.colorMaster.size(); i++) {
                            Color color = new Color();
                            color.setId(model.data.colorMaster.get(i).id);
                            color.setcName(model.data.colorMaster.get(i).colorName);
                            color.setOrder(model.data.colorMaster.get(i).colorOrder);

                            colorList.add(color);
                        }

                        // One master list feeds cut, symmetry and polish. Each entry becomes three
                        // separate objects with the same id, name and order, so each list owns its
                        // own items.
                        for (int i = 0; i < model.data.cutPolishSymmetryMaster.size(); i++) {
                            cutData = new Cut();
                            cutData.setId(model.data.cutPolishSymmetryMaster.get(i).id);
                            cutData.setItemName(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterName);
                            cutData.setOrder(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterOrder);
                            cutItems.add(cutData);

                            symData = new Sym();
                            symData.setId(model.data.cutPolishSymmetryMaster.get(i).id);
                            symData.setItemName(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterName);
                            symData.setOrder(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterOrder);
                            symItems.add(symData);

                            polishData = new Polish();
                            polishData.setId(model.data.cutPolishSymmetryMaster.get(i).id);
                            polishData.setItemName(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterName);
                            polishData.setOrder(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterOrder);
                            polishItems.add(polishData);
                        }

                        for (int i = 0; i < model.data.clarityMaster.size(); i++) {
                            Clarity clarity = new Clarity();
                            clarity.setId(model.data.clarityMaster.get(i).id);
                            clarity.setName(model.data.clarityMaster.get(i).clarityMasterName);
                            clarity.setOrder(model.data.clarityMaster.get(i).clarityMasterOrder);
                            clarities.add(clarity);
                        }
                        // setItemName is called twice, and the later call wins, so each
                        // fluorescence item's name ends up as the master's shortName.
                        for (int i = 0; i < model.data.fluorescenceMaster.size(); i++) {
                            Flou flou = new Flou();
                            flou.setId(model.data.fluorescenceMaster.get(i).id);
                            flou.setItemName(model.data.fluorescenceMaster.get(i).fluorescenceMasterName);
                            flou.setItemName(model.data.fluorescenceMaster.get(i).shortName);
                            flou.setOrder(model.data.fluorescenceMaster.get(i).fluorescenceMasterOrder);
                            flouItems.add(flou);
                        }

                        for (int i = 0; i < model.data.countryMaster.size(); i++) {
                            Country country = new Country();
                            country.setId(model.data.countryMaster.get(i).id);
                            country.setName(model.data.countryMaster.get(i).countryMasterName);
                            country.setShortName(model.data.countryMaster.get(i).shortName);
                            country.setOrder(model.data.countryMaster.get(i).countryMasterOrder);
                            countryList.add(country);
                        }
                        for (int i = 0; i < model.data.milkMaster.size(); i++) {
                            Milky country = new Milky();
                            country.setId(model.data.milkMaster.get(i).id);
                            country.setName(model.data.milkMaster.get(i).milkMasterName);
                            country.setShortName(model.data.milkMaster.get(i).shortName);
                            country.setOrder(model.data.milkMaster.get(i).milkMasterOrder);
                            milkyList.add(country);
                        }
                        // Both shortName and brnName are taken from the master's shortName. The
                        // brown shade's full name is not read.
                        for (int i = 0; i < model.data.brownShadeMaster.size(); i++) {
                            Brown country = new Brown();
                            country.setId(model.data.brownShadeMaster.get(i).id);
                            country.setShortName(model.data.brownShadeMaster.get(i).shortName);
                            country.setBrnName(model.data.brownShadeMaster.get(i).shortName);
                            country.setOrder(model.data.brownShadeMaster.get(i).brownShadeMasterOrder);
                            brownList.add(country);
                        }
                        for (int i = 0; i < model.data.labMaster.size(); i++) {
                            Lab country = new Lab();
                            country.setId(model.data.labMaster.get(i).id);
                            country.setName(model.data.labMaster.get(i).labMasterName);
                            country.setOrder(model.data.labMaster.get(i).labMasterOrder);
                            labList.add(country);
                        }

                        // Key-to-symbol and rough-origin options are kept as plain strings in
                        // server order.
                        for (int i = 0; i < model.data.keyToSymMaster.size(); i++) {
                            keyToSymNames.add(model.data.keyToSymMaster.get(i).keyToSymName);
                        }

                        for (int i = 0; i < model.data.roughOrigin.size(); i++) {
                            roughOriginOptions.add(model.data.roughOrigin.get(i).name);
                        }


                        // View setup runs only here, after every option list has been rebuilt, so
                        // it always works from the fresh lists. It never runs when the status is
                        // not 200 or an earlier step threw.
                        setupRecyclerViews();
                        setupLabelListeners();
                        configureLabelStyle();
                        // A non-null apiEndpoint means there are criteria to re-apply. The cut
                        // filter is visible only in the "saveSearch" mode, and applyCriteria runs
                        // in every mode that has an endpoint.
                        if (apiEndpoint != null) {
                            if (filterKey.equals("saveSearch")) {
                                cutFilter.setVisibility(View.VISIBLE);
                            } else {
                                cutFilter.setVisibility(View.GONE);
                            }
                            applyCriteria();
                        } else {
                            cutFilter.setVisibility(View.GONE);
                        }
                        // The preference is cleared before showTutorial runs. The tutorial is
                        // therefore shown once, and only when the parent's toString begins with
                        // "SearchFragment".
                        if (parentFragment != null && parentFragment.toString().startsWith("SearchFragment") && PrefsStore.isSearchTutorial(appContext)) {
                            PrefsStore.setSearchTutorial(appContext,false);
                            showTutorial();
                        }
                    } else {
                        DialogHelper.showToast(getActivity(), model.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String error) {
                // Network errors only show a toast, and the option lists keep their previous
                // contents.
                DialogHelper.showToast(getActivity(), error);
            }
        });
    }


    /**
     * POSTs the caller's filter params to the lazy-loading URL built from pageIndex and pageSize.
     * On success it opens the result fragment, passing it both the parsed response and the same
     * params.
     */
    private void openBidResults(JSONObject params) {
        String ebiadUrl = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex, pageSize);
        JsonApi.postJson(getActivity(), ebiadUrl, params, true, new ResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject responseObj = new JSONObject(responseBody);

                    // Both fragments receive BidType2.eBid. Only isRevisedPriceBid, as last set by
                    // fetchBidTimer, decides whether BidListFragment or BidFragment2 opens.
                    if (!isRevisedPriceBid) {
                        ((MainActivity) appContext).openFragment(new BidListFragment(BidType2.eBid, responseObj, params), BidListFragment.class.getName(), true);
                    } else {
                        ((MainActivity) appContext).openFragment(new BidFragment2(BidType2.eBid, responseObj, params), BidFragment2.class.getName(), true);
                    }

                } catch (JSONException e) {
                    // A body that is not a JSON object is logged, and no fragment is opened.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Errors are shown through the static appContext, not the context from getActivity().
                ToastUtils.showToast(appContext, error);
            }
        });
    }

    /**
     * Fetches the bid countdown with an empty JSON body. It updates isRevisedPriceBid and the bid
     * type label, then computes the time left when both timestamps are present.
     */
    private void fetchBidTimer() {
        JSONObject params = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getEBidCountDownUrl, params, false, new ResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // getInt throws when status is missing, and that is logged below. A status
                    // other than 200 changes nothing.
                    if (responseJson.getInt("status") == 200) {
                        if (responseJson.has("data")) {
                            JSONObject data = responseJson.getJSONObject("data");
                            // Both times default to empty text, so a missing or JSON-null value
                            // skips the date parsing below while the label is still updated.
                            String currentTime = "";
                            if(data.has("currentTime") && !data.isNull("currentTime")){
                                currentTime = data.getString("currentTime");
                            }
                            String endTime = "";
                            if(data.has("endTime") && !data.isNull("endTime")){
                                endTime = data.getString("endTime");
                            }
                            // The flag changes only when the response carries a non-null value.
                            // Otherwise it keeps its previous value, which is false on a fresh
                            // fragment.
                            if(data.has("isRevisedPriceBid") && !data.isNull("isRevisedPriceBid")){
                                isRevisedPriceBid = data.getBoolean("isRevisedPriceBid");
                            }
                            // The label is refreshed on every successful response, even when the
                            // times are absent.
                            if(isRevisedPriceBid) {
                                bidTypeText.setText(R.string.rbid);
                            } else {
                                bidTypeText.setText(R.string.ebid);
                            }
                            if(!currentTime.isEmpty() && !endTime.isEmpty()) {

                                // The pattern expects a four-digit year, month and day, a 24-hour
                                // time and three millisecond digits. Both values are parsed with
                                // the same formatter in the device's default time zone.
                                @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                // Text that does not match the pattern throws ParseException,
                                // caught below, so no difference is computed. The label and flag
                                // set above keep their new values.
                                Date startTime = df.parse(currentTime);
                                Date bidEndTime = df.parse(endTime);

                                UiUtils.getDateDifference(startTime, bidEndTime);
                            }
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /*
     * Restores a saved diamond search into a filter form. applyCriteria uses filterKey to pick one of
     * two fetch URLs and requests the saved criteria by the id held in apiEndpoint. On a status-200
     * reply it copies each criterion into the matching widget: dates and numeric bounds go into text
     * fields, catalog picks into selected-item lists or multi-select spinners, and flags into button
     * styles and panel visibility. Both a parsed SearchCriteriaModel and the raw JSONObject of the
     * same response are read. The catalogs and option lists must be filled before the reply arrives,
     * because every selection is found by matching a saved name against them.
     */
    /**
     * A fragment that is also the click and item-selection listener for its own views, so one instance
     * handles every control on the form. Its fields hold both the widgets and the selection state that
     * applyCriteria writes into.
     */

    /**
     * Static like appContext and expandIcon, so all instances see the same layout. applyCriteria
     * shows it only when the saved search is a fancy-colour one.
     */
    /**
     * Static fancyLayout container, bound beside the fancy color, intensity and overtone spinners.
     */
    /**
     * Static, so every instance shows and hides the same fancy-color layout; resetForm hides it.
     */
    /**
     * Static, so the reference is shared by every instance of this fragment rather than owned by
     * one; the colour tabs show it opposite colorLayout.
     */
    static LinearLayout fancyColorLayout;
    /**
     * Arrow in the header of the advanced section. applyCriteria switches it to the up image when
     * it opens that section.
     */
    /**
     * Private static expand icon (imgExpand). Like the other statics, it is overwritten on each
     * bindViews call.
     */
    /**
     * expandIcon switches between ic_up and ic_down on expand; the bottom edge of bottomContainer
     * is the point the scroll view moves to.
     */
    private static ImageView expandIcon;
    /**
     * Bound to the pavilion height from and to edit texts.
     */
    private TextInputEditText designInput;
    private TextInputEditText depthInput;
    /**
     * fromLength gets the length "from" edit text. crownInput gets the length "to" edit text.
     */
    private TextInputEditText fromLength;
    private TextInputEditText crownInput;
    private TextView clarityTextView;
    private TextInputEditText widthToEdit;
    private LinearLayout bgRegular;
    private TextInputEditText fromHeight;
    /**
     * Go by the ids in bindViews, not the names. polishSpinner gets spinnersideblack,
     * claritySpinner gets spinnerwhiteinc, symSpinner gets spinneropeninc, and tableBlackSpinner
     * gets spinnertableblack.
     */
    private MultiSelectSpinner roughOriginSpinner;
    private TextInputEditText heightMaxInput;
    private TextInputEditText fromGirdle;
    /**
     * Carat-from field. It is written once for each saved weight range just before addWeightRange
     * runs, and a 5-to-100 range appears here as the single text 5.00+.
     */
    /**
     * These two only receive their from/to hints here; no range check pairs them.
     */
    EditText caratFromEdit;
    private TextInputEditText girdleInput4;
    /**
     * Bound to the ratio from and to inputs, edtRatioFromLayout and edtRatioToLayout, not to any
     * discount field.
     */
    private TextInputEditText discountInput1;
    /**
     * Carat-to field. It is left as it was when a range is shown as 5.00+.
     */
    EditText caratToEdit;
    private TextInputEditText discountInput2;
    /**
     * culetInput3 and colorInput hold the total "from" and "to" edit texts.
     */
    private TextInputEditText culetInput3;
    private TextInputEditText colorInput;
    private TextView clarityLabel2;
    private TextInputEditText discFromEdit;
    private TextInputEditText discToEdit;
    private TextInputEditText caratFromInput;
    private TextInputEditText caratToInput;
    /**
     * Each spinner is paired in setupSpinners2 with one option list it shows and one list field
     * its listener overwrites.
     */
    private MultiSelectSpinner tableBlackSpinner;
    /**
     * Bound to the pavilion angle from and to edit texts.
     */
    /**
     * These fields are used as from/to pairs, and the pairing follows the code rather than the
     * names or declaration order: certInput4 goes with crownAngleToEdit, culetInput3 with
     * colorInput, and caratInput with certLayout4.
     */
    private TextInputEditText depthMinInput;
    private MultiSelectSpinner claritySpinner;
    private TextInputEditText depthMaxInput;
    /**
     * FieldTextWatcher keeps these two exclusive: while one holds text, the other is disabled and
     * made unclickable.
     */
    private EditText stoneIdField;
    private EditText certificateEdit;
    private MultiSelectSpinner culetSpinner;
    private MultiSelectSpinner exFacetSpinner;
    /**
     * Bound to the table inputs: caratInput gets edtTableFromLayout and certLayout4 gets
     * edtTableToLayout.
     */
    /**
     * Each input fills a fixed request key chosen in submitSearch, for example caratMinInput fills
     * fromDepth and certLayout4 fills toTable, so a change to a range must follow the key and not
     * the field name.
     */
    private TextInputEditText caratInput;
    /**
     * Mostly used as from/to pairs; resetForm gives every pair the same clearing steps.
     */
    private TextInputEditText certLayout4;
    private LinearLayout advancedLayout;
    /**
     * resetForm makes both visible again, so the regular color panel and the bottom panel return
     * after a fancy-color view.
     */
    RelativeLayout colorLayout;
    /**
     * certInput4 holds the crown angle "from" edit text. crownAngleToEdit holds the "to" edit
     * text.
     */
    private TextInputEditText certInput4;
    /**
     * Toggle whose text colour and background mirror noBlackSelected: white text on the selection
     * background when true, black text on the plain background when false.
     */
    private TextView noBlackButton;
    Button colorButton;
    private TextInputEditText crownAngleToEdit;
    Button fancyColorButton;
    private TextInputEditText crHeightFromInput;
    private TextInputEditText crHeightToInput;
    /**
     * depthInput3 gets the width "from" edit text. widthToEdit gets the width "to" edit text.
     */
    private TextInputEditText depthInput3;
    ArrayList<String> labels = new ArrayList<>();
    /**
     * fancyColors, fancyColorIntensities and fancyColorOvertones collect the names applyCriteria
     * ticks in the three fancy-colour spinners. They are appended to and never cleared here, so a
     * second restore adds to what is already there.
     */
    /**
     * Fancy color choices; resetForm replaces this list and the next two with new instances, so
     * any other holder of an old list keeps its old contents.
     */
    /**
     * Each of these selected lists is replaced wholesale, not appended to, whenever its spinner
     * reports a new selection.
     */
    ArrayList<String> fancyColors = new ArrayList<>();
    ArrayList<String> fancyColorIntensities = new ArrayList<>();
    ArrayList<String> fancyColorOvertones = new ArrayList<>();
    /**
     * Replaced with a new empty list each time applyCriteria restores the carat ranges, before
     * addWeightRange is called for each saved range.
     */
    /**
     * Range labels in "from - to" form, in the order they were added. The carat adder caps it at
     * nine entries and rejects exact string duplicates.
     */
    /**
     * Chosen weight ranges; resetForm removes every labelOptions entry from it, refreshes the
     * label adapter and then clears it completely.
     */
    /**
     * Chosen carat ranges, handed to StringAdapter as its selection alongside labelOptions as the
     * full list.
     */
    /**
     * Weight ranges as label text, split on a hyphen when they are turned into JSON. The text
     * "5.00+" is handled as a special case. weightRangesJson mirrors this list and is rebuilt from
     * it each time a label is removed.
     */
    /**
     * Holds the accepted range labels in insertion order, each either "from - to" or the single
     * open-ended label "5.00+", with no duplicates and at most nine entries.
     */
    /**
     * weightRanges holds the labels from labelOptions that are currently selected;
     * refreshLabelAdapter passes both to caratAdapter.
     *
     * weightRanges holds the labels from labelOptions that are currently selected;
     * refreshLabelAdapter passes both to adapterColor.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    /**
     * toggleNoneSelection adds or removes this list's entry named "NON" or "NONE".
     */
    private ArrayList<Milky> selectedMilkies = new ArrayList<>();
    private ArrayList<Brown> selectedBrowns = new ArrayList<>();
    private ArrayList<Lab> selectedLabs = new ArrayList<>();
    private ArrayList<Country> selectedCountries = new ArrayList<>();
    /**
     * True while the advanced section is open. applyCriteria sets it together with the up arrow
     * and a visible advancedLayout.
     */
    /**
     * Tracks whether the advanced section is open, so a tap on imgExpand knows which way to
     * switch.
     */
    private boolean expandedState = false;
    /**
     * Mirrors the saved isNOBLACK flag and is kept in step with noBlackButton's look.
     */
    /**
     * Flipped by each tap on txtNoBlack, which also restyles that button to match.
     */
    private boolean noBlackSelected = false;
    /**
     * Becomes true when any date, numeric bound, milky pick or brown pick is restored, and then
     * opens the advanced section. applyCriteria only ever sets it to true. Shape, colour and
     * spinner selections do not set it.
     */
    private boolean filterActive = false;
    /**
     * Must be non-empty exactly when one thumb is chosen, or search and update stop with a toast.
     */
    ArrayList<String> includedExcludedKeys = new ArrayList<>();
    ArrayList<String> selectedRoughOrigins = new ArrayList<>();
    /**
     * Starts true and is cleared when a saved from or to date is restored.
     */
    /**
     * True until the first tap on either date field, which fills a preset range instead of opening
     * a picker.
     */
    private boolean allowEmptySelection = true;
    boolean claritySelected = false;
    /**
     * Sent under the stoneId key whenever it is non-empty, separate from the listOfStoneId list
     * built from stoneIdField.
     */
    /**
     * Copied from editFilterW when the search button is tapped, before any validation runs.
     */
    private String lastCountryFilter = "";
    /**
     * Options of tableBlackSpinner in spinner order; restored matches are appended to
     * pendingLabels.
     */
    /**
     * Filled by loadFilterOptions from the response keys: blackInc into blackIncOptions, openInc
     * into cutKeys, culet into culetOptions, sideBlackInc into colorFilters, whiteInc into
     * extraNames and extraFacet into extraFacetOptions.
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
     * Options of polishSpinner in spinner order; restored matches are appended to
     * colorKeys.
     */
    private ArrayList<String> colorFilters = new ArrayList<>();
    /**
     * Replaced by tableBlackSpinner's listener with the current selection on every change.
     */
    /**
     * pendingLabels, clarityKeys, culetConditions, colorKeys and selectedFilters go out as
     * listOfTableBlackInclusion, listOfTableOpenInclusion, listOfCuletCondition,
     * listOfSideTableBlackInclusion and listOfTableWhiteInclusion.
     */
    ArrayList<String> pendingLabels = new ArrayList<>();
    ArrayList<String> clarityKeys = new ArrayList<>();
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
        JsonApi.getJson(getActivity(), endpoint, payload, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The same response is read twice: as a SearchCriteriaModel for the typed
                    // fields, and as a raw JSONObject for keys tested with has, such as the dates
                    // and fancy-colour arrays.
                    Gson parser = new Gson();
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
                            caratMinInput.setText(String.valueOf(model.data.fromDepth));
                            filterActive = true;
                        }

                        if (model.data.toDepth != null) {
                            caratMaxInput.setText(String.valueOf(model.data.toDepth));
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

                        // fromPavilionAngle is shown in depthMinInput, and toPavilionAngle in
                        // depthMaxInput.
                        if (model.data.fromPavilionAngle != null) {
                            depthMinInput.setText(String.valueOf(model.data.fromPavilionAngle));
                            filterActive = true;
                        }

                        if (model.data.toPavilionAngle != null) {
                            depthMaxInput.setText(String.valueOf(model.data.toPavilionAngle));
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
                        // Width bounds go to depthInput3 and widthToEdit.
                        if (model.data.fromWidth != null) {
                            depthInput3.setText(String.valueOf(model.data.fromWidth));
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
                            // Side table black inclusion entries tick polishSpinner by
                            // their index in colorFilters and are recorded in colorKeys.
                            List<String> sideBlackList = new ArrayList<>();
                            for (int i = 0; i < model.data.listOfSideTableBlackInclusion.size(); i++) {
                                sideBlackList.add(model.data.listOfSideTableBlackInclusion.get(i).toString());
                            }
                            if (sideBlackList.size() > 0) {
                                for (int i = 0; i < sideBlackList.size(); i++) {
                                    for (int j = 0; j < colorFilters.size(); j++) {
                                        if (sideBlackList.get(i).equals(colorFilters.get(j))) {
                                            polishSpinner.setItemSelected(j, true);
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
                        DialogHelper.showToast(getActivity(), model.message);
                    }
                } catch (Exception e) {
                    // Any exception in parsing or in any section stops the remaining sections.
                    // Fields already set stay set, and the exception's message is shown as a
                    // toast.
                    DialogHelper.showToast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /*
     * Holds the diamond search filter state: inclusion option lists loaded from the server, and the
     * chosen cut, polish and symmetry grades with two shortcut buttons, EX and VG, whose look follows
     * those choices. loadFilterOptions fills the string lists from one JSON response. Each toggle
     * method flips one grade in its selected list. When that grade is EX or VG, it also sets one of
     * six shared boolean flags and recolors both buttons from all of them. Because toggleCut,
     * togglePolish and toggleSym share these flags, a change in one grade group can light or dim a
     * button that depends on the other two.
     */

    /**
     * Only items from cutItems are expected here, because reset clears it with
     * removeAll(cutItems).
     */
    private ArrayList<Cut> selectedCuts = new ArrayList<>();
    /**
     * Cleared the same way as selectedCuts, against polishItems.
     */
    private ArrayList<Polish> selectedPolishes = new ArrayList<>();
    private boolean optionSelected = false;
    private LinearLayout extraFilterLayout;


    // Fetches the inclusion option lists from the server.
    private void loadFilterOptions() {
        // The request is sent with an empty JSON body, so the endpoint receives no parameters.
        JSONObject jsonObject = new JSONObject();

        JsonApi.getJson(getActivity(), ApiUrls.getSoftwareAdvanceInclusionsUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // message is read before status is checked, so a response without a message
                    // key throws JSONException even with status 200, and no list is filled.
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // Entries are appended and the lists are never cleared here, so a second
                        // successful load adds every entry again. String.valueOf turns numbers or
                        // nested values into their string form.
                        JSONArray blackInc = data.getJSONArray("blackInc");
                        for (int i = 0; i < blackInc.length(); i++) {
                            blackIncOptions.add(String.valueOf(blackInc.get(i)));
                        }
                        JSONArray openInc = data.getJSONArray("openInc");
                        for (int i = 0; i < openInc.length(); i++) {
                            cutKeys.add(String.valueOf(openInc.get(i)));
                        }
                        JSONArray culet = data.getJSONArray("culet");
                        for (int i = 0; i < culet.length(); i++) {
                            culetOptions.add(String.valueOf(culet.get(i)));
                        }
                        JSONArray sideBlackInc = data.getJSONArray("sideBlackInc");
                        for (int i = 0; i < sideBlackInc.length(); i++) {
                            colorFilters.add(String.valueOf(sideBlackInc.get(i)));
                        }
                        JSONArray whiteInc = data.getJSONArray("whiteInc");
                        for (int i = 0; i < whiteInc.length(); i++) {
                            extraNames.add(String.valueOf(whiteInc.get(i)));
                        }
                        JSONArray extraFacet = data.getJSONArray("extraFacet");
                        for (int i = 0; i < extraFacet.length(); i++) {
                            extraFacetOptions.add(String.valueOf(extraFacet.get(i)));
                        }
                    } else {
                        // Any status other than 200 shows the server's message and leaves every
                        // list as it was.
                        ToastUtils.showToast(getContext(), message);
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing at that array: lists filled before it keep their
                    // new entries, and the rest stay unchanged.
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), e.getMessage());
                }

            }

            @Override
            public void onError(String errorMessage) {
                // A failed request only shows a toast, and the option lists keep whatever they
                // already held.
                ToastUtils.showToast(getContext(), errorMessage);

            }
        });
    }

    // Toggles a cut grade and updates the EX / VG shortcut buttons.
    private void toggleCut(int position) {

        // Cut EX drives colorSelected2. On select, the buttons are judged from all the flags.
        // Example: with polish EX and symmetry EX on but a VG flag off, the else-if branch lights
        // only EX and sets cutGroupSelected, and VG and allCpsSelected stay unchanged. With all
        // five other flags on, both buttons light.
        if (cutItems.get(position).getItemName().equals("EX")) {
            if (colorSelected2) {
                // Losing any EX grade breaks both groups, so both buttons dim and both group flags
                // clear.
                colorSelected2=false;
                exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                exButton.setBackgroundResource(R.drawable.cps_bg);

                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
                allCpsSelected=false;
                cutGroupSelected=false;
            } else {
                colorSelected2 = true;
                if(caratSelected&&cps1Selected&&cps2Selected&&cutSelectedC&&cps3Selected){
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected=true;
                    allCpsSelected=true;
                }else if(caratSelected&&cps1Selected){
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected=true;
                }else{
                    // Without all three EX grades, both buttons dim, even if VG was lit before.
                    exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    exButton.setBackgroundResource(R.drawable.cps_bg);
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    cutGroupSelected=false;
                    allCpsSelected=false;
                }
            }



        }
        // Cut VG drives cps2Selected. Deselecting dims only VG and leaves EX and cutGroupSelected
        // as they are.
        if (cutItems.get(position).getItemName().equals("VG")) {
            if (cps2Selected) {
                cps2Selected=false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
            } else
            { cps2Selected=true;

                // VG lights only when polish VG and symmetry VG are on and the EX group is
                // complete; EX is relit along with it.
                if(cutSelectedC&&cps3Selected&&cutGroupSelected){
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    allCpsSelected=true;
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                }else{
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected=false;
                }
            }

        }

        // The grade is added or removed based on Cut equality, so it appears at most once. A grade
        // named neither EX nor VG skips both blocks above and only changes this list, and
        // refreshCutAdapter is called afterwards in every case.
        if (selectedCuts.contains(cutItems.get(position))) {
            selectedCuts.remove(cutItems.get(position));
        } else {
            selectedCuts.add(cutItems.get(position));
        }
        refreshCutAdapter();
    }

    // Toggles a polish grade and updates the EX / VG shortcut buttons.
    private void togglePolish(int position) {


        // Polish EX drives caratSelected by the same rules as cut EX, checking colorSelected2 and
        // cps1Selected as the other two EX grades.
        if (polishItems.get(position).getItemName().equals("EX")) {
            if (caratSelected) {
                // Losing polish EX dims both buttons and clears both group flags, since neither
                // group can be complete without it.
                caratSelected=false;
                exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                exButton.setBackgroundResource(R.drawable.cps_bg);
                allCpsSelected=false;
                cutGroupSelected=false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
            } else {
                caratSelected = true;
                if(colorSelected2&&cps1Selected&&cps2Selected&&cutSelectedC&&cps3Selected){
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected=true;
                    allCpsSelected=true;
                }else if(colorSelected2&&cps1Selected){
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected=true;
                }else{
                    // Without all three EX grades, both buttons dim.
                    exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    exButton.setBackgroundResource(R.drawable.cps_bg);
                    cutGroupSelected=false;

                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected=false;


                }
            }



        }
        // Polish VG drives cutSelectedC. To light VG it needs cut VG (cps2Selected), symmetry VG
        // (cps3Selected) and a complete EX group.
        if (polishItems.get(position).getItemName().equals("VG")) {
            if (cutSelectedC) {
                cutSelectedC=false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
            } else
            { cutSelectedC=true;

                if(cps2Selected&&cps3Selected&&cutGroupSelected){
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    allCpsSelected=true;
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                }else{
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected=false;
                }
            }

        }

        // Same add-or-remove step as for cuts, using Polish equality, followed by
        // refreshPolishAdapter.
        if (selectedPolishes.contains(polishItems.get(position))) {
            selectedPolishes.remove(polishItems.get(position));
        } else {
            selectedPolishes.add(polishItems.get(position));
        }
        refreshPolishAdapter();
    }

    // Toggles a symmetry grade and updates the EX / VG shortcut buttons.
    private void toggleSym(int position) {


        // Symmetry EX drives cps1Selected. The EX button lights when cut EX and polish EX are on,
        // and both buttons light when all five other flags are on.
        if (symItems.get(position).getItemName().equals("EX")) {
            if(cps1Selected){
                // Losing symmetry EX dims both buttons and clears both group flags.
                cps1Selected=false;
                exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                exButton.setBackgroundResource(R.drawable.cps_bg);
                allCpsSelected=false;

                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
                cutGroupSelected=false;
            }
            else {
                cps1Selected=true;
                if(colorSelected2&&caratSelected&&cps2Selected&&cutSelectedC&&cps3Selected){
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected=true;
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    allCpsSelected=true;
                }else  if(colorSelected2&&caratSelected){
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected=true;
                }else{
                    // Without all three EX grades, both buttons dim.
                    exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    exButton.setBackgroundResource(R.drawable.cps_bg);
                    cutGroupSelected=false;
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected=false;
                }
            }



        }
        // Symmetry VG drives cps3Selected. Deselecting dims only VG, and selecting follows the cut
        // and polish VG branches.
        if (symItems.get(position).getItemName().equals("VG")) {
            if (cps3Selected) {
                cps3Selected=false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
            } else
            { cps3Selected=true;

                if(cutSelectedC&&cps2Selected&&cutGroupSelected){
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    allCpsSelected=true;
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                }else{
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected=false;
                }
            }

        }

        // Same add-or-remove step as for cuts and polishes, using Sym equality, followed by
        // refreshSymAdapter.
        if (selectedSyms.contains(symItems.get(position))) {
            selectedSyms.remove(symItems.get(position));
        } else
        {
            selectedSyms.add(symItems.get(position));
        }
        refreshSymAdapter();
    }

    /*
     * Holds references to the views of a diamond search form and fills them all in one pass. The
     * single shown method, bindViews, takes an inflated root view and assigns every view field by
     * resource id. Many fields are static, so every instance shares one slot for them, and other
     * classes in this package (or any class, for the public ones) can reach those views without
     * holding the fragment. Until bindViews runs, every view field is null. Each later call replaces
     * the shared static references with views from the newest root.
     */


    /**
     * Static, so shared by all instances. bindViews fills these from the btnSearch, btnReset and
     * btnsaveSearch ids, in the order two, one, three.
     */
    static ImageView imageFilterTwo, imageFilterOne, imageFilterThree;
    private LinearLayout cartLayout;
    private TextView allClarityText, clearLabel, colorTitle;
    /**
     * Package-private rather than private, so other classes in this package can read or change
     * these labels on an instance.
     */
    TextView allColorText, allCutText, caratTitleLabel, clarityTitle, cutLabel;
    private static LinearLayout filterTitleLayout;
    private TextView allMilkyText, allShadeText, allPolishText, allFluorescenceText;
    /**
     * Static reference to cutLinearLayout. The RelativeLayout with the cutLayout id goes into
     * bottomPanel instead.
     */
    static LinearLayout cutContainer;
    private LinearLayout bottomBar;
    /**
     * Bound to the lnrMain id.
     */
    static LinearLayout layoutFilterFour;
    /**
     * Holds one label per chosen weight range; resetForm removes each label by its text.
     */
    AutoLabelUI autoLabelView;
    /**
     * These are bound to etFromLabel, etStoneId and etToLabel. They are separate from
     * stoneIdField, which holds edtStoneId.
     */
    EditText editFilterW;
    RecyclerView caratRecycler, cutRecycler;
    private RecyclerView clarityRecycler, polishRecycler, symRecycler;
    private TextView allLabel;
    private RecyclerView flouRecycler, milkyRecycler, brownRecycler, labRecycler, countryRecycler;
    /**
     * Wrapper layouts whose error area resetForm disables after it clears the matching input
     * fields.
     */
    private TextInputLayout reportLayout3, reportLayout4;
    /**
     * certInput3 is a TextInputLayout, the crown angle "to" wrapper, even though its name suggests
     * an input.
     */
    private TextInputLayout crAngleFromLayout, certInput3;
    private TextInputLayout crHeightFromLayout, crHeightToLayout;
    private TextInputLayout pvAngleFromLayout, pvAngleToLayout;
    private TextInputLayout pvHeightFromLayout, pvHeightToLayout;
    private TextInputLayout sizeLayout3, sizeLayout4;
    /**
     * These two are the height layouts, inputHeightFromLayout and inputHeightToLayout.
     */
    private TextInputLayout depthLayout3, depthLayout4;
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
     * dateRangeText gets txtDateTitle and clarityLabel gets txtRegular. colorLabel and
     * clarityTextView are bound to the btnlastsvnDays and btnlastthrtyDays views.
     */
    private TextView allLabText, allCountryText, allSymText;
    /**
     * Package-private labels. statusLabel gets txtWidthTitle and textFilterL gets
     * txtTotalPriceTitle.
     */
    TextView fluorescenceLabel, countryTitle, parameterLabel, actionLabel, resetLabel, heightLabel, lengthLabel, depthLabel, tableLabel, pavilionHeightLabel, crownHeightLabel, crownAngleLabel, textFilterL, girdleTitle, symTitle;
    /**
     * Bound to btn_Left and btn_Right respectively.
     */
    ImageView backIcon;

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
        dateRangeText = view.findViewById(R.id.txtDateTitle);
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
        colorLabel = view.findViewById(R.id.btnlastsvnDays);
        clarityTextView = view.findViewById(R.id.btnlastthrtyDays);
        backIcon = view.findViewById(R.id.btn_Left);
        bottomArrow = view.findViewById(R.id.btn_Right);
    }

    /*
     * Runs a diamond search form in a fragment: it routes label, button and date clicks to this class,
     * keeps carat ranges as labels, toggles polish selections, clears the filters, names saved
     * searches and shows the results. Carat ranges are held twice: as display strings in weightRanges
     * and as from/to weight objects in weightRangesJson, which is rebuilt after each add so the two
     * stay in the same order. Static fields (appContext, formLayout, scrollView, expandIcon and
     * others) are shared by the static tip method and by every instance, so they must be assigned
     * before any of these methods run. appContext must also be a MainActivity, because showResult
     * casts it. showResult hides the form and bottom bar and passes those same views to
     * SearchResultsFragment.
     */
    /**
     * Class with event handler for diamond filter.
     */

    private TextInputEditText discountInput;
    private TextView dateRangeText;
    /**
     * False whenever the regular color panel is shown and fancyColorLayout is hidden; resetForm
     * restores that pairing.
     */
    /**
     * Chooses the color keys: when true the three fancy lists are sent and the plain color list is
     * left out; when false only the plain list is sent.
     */
    /**
     * While false, updateTabStyles2 shows the plain colour layout and hides the fancy one.
     */
    /**
     * Set by the two colour tabs; true while the fancy colour panel is the one shown and false
     * while the plain colour panel is shown.
     */
    boolean fancyColorSelected = false;
    /**
     * Replaced with a new array after every accepted range, so each entry matches weightRanges at
     * the same index.
     */
    /**
     * Replaced by a new empty array on reset rather than emptied in place.
     */
    /**
     * Carat JSON array, replaced with an empty one each time setupRecyclerViews runs.
     */
    /**
     * Holds one object per weight range, each with fromWeight and toWeight stored as strings.
     */
    /**
     * Replaced with a new array on every successful add, so it always mirrors the whole of
     * weightRanges in the same order.
     */
    /**
     * Sent as this same array under listOfFromToWeights whenever it has at least one element.
     */
    /**
     * Entries carry fromWeight and toWeight keys; toggleWeight matches an entry to a label by
     * joining them as "from - to".
     */
    JSONArray weightRangesJson = new JSONArray();
    /**
     * Ordered polish options. Their indices set the span that selectPolishItem fills between the
     * lowest and highest selected items.
     */
    private ArrayList<Polish> pItems = new ArrayList<>();
    //Selected polish items
    private ArrayList<Polish> selectedpolish = new ArrayList<>();
    private boolean allSymSelected = false;
    private boolean allClaritySelected = false;
    private boolean isBusy = false;
    private boolean isSearchPending = false;
    private boolean isSearch = false;
    /**
     * Set back to true when the date range is cleared through the touch listener in resetFilters.
     */
    private boolean isEmpty = true;
    private boolean filterToggled = false;
    private boolean colorChanged = false;
    boolean isBrownAllSelected = false;

    //Show search result
    private void showResult(JSONObject response, boolean isStockcheck) {
        // The form and bottom bar are hidden before the results fragment is added; that fragment
        // receives these same view references.
        formLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        SearchType searchType = SearchType.SearchStone;
        String stoneListFragment = CartFragment.class.getName();
        // The transaction calls pass the content_frame container, a new results fragment with the
        // response, the tag "CommonResultScreen" and the CartFragment class name.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new SearchResultsFragment(response, formLayout, bottomBar, searchType, isStockcheck), "CommonResultScreen");
        transaction.addToBackStack(stoneListFragment);
        transaction.commit();

        // Throws ClassCastException if appContext is not a MainActivity.
        MainActivity mainActivity = (MainActivity) appContext;
        mainActivity.setBackArrowMode(true);
    }

    private void bindClickListeners() {
        // The date fields are made non-focusable so a tap reaches the click listener and never
        // places a cursor for typing. Both ends of the range therefore go through onClick.
        this.fromDateInput.setFocusable(false);
        this.fromDateInput.setFocusableInTouchMode(false);
        this.fromDateInput.setOnClickListener(this);

        this.toDateInput.setFocusable(false);
        this.toDateInput.setFocusableInTouchMode(false);
        this.toDateInput.setOnClickListener(this);

        // Every view registered here sends its clicks to this fragment's onClick, which tells them
        // apart by the view. All of these views must already be bound, or the calls throw
        // NullPointerException.
        this.allCutText.setOnClickListener(this);
        this.allColorText.setOnClickListener(this);
        allCountryText.setOnClickListener(this);

        resetLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        cutFilter.setOnClickListener(this);

        expandIcon.setOnClickListener(this);
        clearLabel.setOnClickListener(this);
        checkIcon.setOnClickListener(this);
        backIcon2.setOnClickListener(this);
        allPolishText.setOnClickListener(this);
        allSymText.setOnClickListener(this);

        allPolishText.setOnClickListener(this);
        allFluorescenceText.setOnClickListener(this);
        allMilkyText.setOnClickListener(this);
        allShadeText.setOnClickListener(this);

        allLabText.setOnClickListener(this);

        allClarityText.setOnClickListener(this);
        bidTypeText.setOnClickListener(this);

        colorButton.setOnClickListener(this);
        fancyColorButton.setOnClickListener(this);

        exButton.setOnClickListener(this);
        vgButton.setOnClickListener(this);
        allLabel.setOnClickListener(this);
        noBlackButton.setOnClickListener(this);


        clarityLabel.setOnClickListener(this);
        cartLayout.setOnClickListener(this);

        clarityFilter.setOnClickListener(this);

        colorLabel.setOnClickListener(this);

        clarityTextView.setOnClickListener(this);

        // The carat adder needs both fields filled, at most nine ranges and a label string not
        // already present. Only then is the range stored and the JSON rebuilt.
        addCaratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nine ranges already stored, the else branch shows the toast and adds
                // nothing.
                if (weightRanges.size() < 9) {
                    // For example, "0.30" and "0.50" become "0.30 - 0.50". The strings are
                    // compared exactly, so "0.3 - 0.5" counts as a different range.
                    String wtRange = caratFromEdit.getText().toString() + " - " + caratToEdit.getText().toString();
                    if (!caratFromEdit.getText().toString().isEmpty() && !caratToEdit.getText().toString().isEmpty() && !wtRange.isEmpty()) {
                        boolean weightMatched = false;
                        if (weightRanges.size() > 0) {
                            // A linear scan is enough because the list never grows past nine
                            // entries.
                            for (int sizeIndex = 0; sizeIndex < weightRanges.size(); sizeIndex++) {
                                if (wtRange.equals(weightRanges.get(sizeIndex))) {
                                    weightMatched = true;
                                    break;
                                }
                            }
                        }

                        boolean autoLabel = false;
                        if (!weightMatched) {
                            // addLabel is called only for a new range. Its boolean result alone
                            // decides whether the range is stored, so a false return leads to the
                            // duplicate toast.
                            autoLabel = autoLabelView.addLabel(wtRange);
                        }
                        if (autoLabel) {
                            weightRanges.add(wtRange);
                            // Both inputs are cleared only after a successful add, so a rejected
                            // range stays in the fields for correction.
                            caratFromEdit.setText("");
                            caratToEdit.setText("");

                            // The whole array is rebuilt from weightRanges rather than appended
                            // to, so it always holds the full list in order.
                            weightRangesJson = new JSONArray();

                            for (int i = 0; i < weightRanges.size(); i++) {
                                String items = weightRanges.get(i);
                                if (!items.equals("5.00+")) {
                                    // "0.30 - 0.50" splits on "-" into "0.30 " and " 0.50". After
                                    // trimming, these become fromWeight "0.30" and toWeight
                                    // "0.50".
                                    String itemBreak[] = items.split("-");

                                    try {
                                        JSONObject wtObj = new JSONObject();
                                        wtObj.put("fromWeight", itemBreak[0].trim());
                                        wtObj.put("toWeight", itemBreak[1].trim());
                                        weightRangesJson.put(wtObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else if (items.equals("5.00+")) {
                                    try {
                                        JSONObject wtObj = new JSONObject();
                                        wtObj.put("fromWeight", "5.00");
                                        wtObj.put("toWeight", "100.00");
                                        weightRangesJson.put(wtObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                        } else {
                            // Reached when addLabel returns false or the range string already
                            // exists.
                            DialogHelper.showToast(getActivity(), "ERROR!! Duplicate carat not added");
                        }
                    }
                } else {
                    DialogHelper.showToast(getActivity(), "ERROR!! Duplicate carat not added");
                }
            }
        });
    }

    /**
     * Both Typeface variables load the same font asset. The chained builder receives expandIcon,
     * the advanceParams title, the addAdvanceParam text, those fonts, two text sizes, a margin, an
     * opaque orange ARGB colour and colorPrimary. appContext is cast to the builder's activity
     * type, and the callback shown below scrolls the form into view.
     */
    private static void showAdvanceParamsTip() {
        Typeface fontDescription = Typeface.createFromAsset(DiamondFilterFragment.appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        Typeface fontTitle = Typeface.createFromAsset(DiamondFilterFragment.appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        new MaterialTapTargetSequence()
                .addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) appContext)
                .setTarget(expandIcon).setPrimaryText(appContext.getResources().getString(R.string.advanceParams)).setPrimaryTextTypeface(fontTitle)
                .setSecondaryText(appContext.getResources().getString(R.string.addAdvanceParam)).setSecondaryTextTypeface(fontDescription)
                .setPrimaryTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp)).setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setFocalPadding(appContext.getResources().getDimension(R.dimen.margin_40dp)).setCaptureTouchEventOutsidePrompt(true).setCaptureTouchEventOnFocal(true)
                .setFocalColour(android.graphics.Color.argb(255, 255, 127, 0))
                .setBackgroundColour(appContext.getResources().getColor(R.color.colorPrimary))).show().setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
            @Override
            public void onSequenceComplete() {
                // The scroll is posted to the view's queue rather than run at once, so
                // formLayout.getTop() is read when that message runs and not at callback time.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, formLayout.getTop());
                    }
                });

            }
        });
    }

    private void resetFilters() {
        // fetchBidTimer runs before any spinner is cleared. The rest of the method then clears all
        // eleven multi-select spinners and the selection flags.
        fetchBidTimer();
        overtoneSpinner.clearSelection();
        intensitySpinner.clearSelection();
        fancyColorSpinner.clearSelection();
        keyToSymbolSpinner.clearSelection();
        roughOriginSpinner.clearSelection();
        tableBlackSpinner.clearSelection();

        polishSpinner.clearSelection();
        symSpinner.clearSelection();
        claritySpinner.clearSelection();
        culetSpinner.clearSelection();
        exFacetSpinner.clearSelection();

        fancyColorSelected = false;

        colorChanged = false;

        filterToggled = false;
        isBrownAllSelected = false;

        // The colour and clarity labels go back to the plain edittext_bg background with black
        // text, the unselected look.
        colorLabel.setBackgroundResource(R.drawable.edittext_bg);
        colorLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));

        clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
        clarityTextView.setTextColor(getActivity().getResources().getColor(R.color.text_black));

        // Tapping the drawable at the right edge clears the date range
        dateRangeText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The touch counts only when its x position is at or beyond the right edge
                    // minus the total right padding, where the drawable sits. For example, with
                    // right 600 and total right padding 80, x must be at least 520. isEmpty is
                    // then set and both date fields are emptied.
                    if (event.getRawX() >= (dateRangeText.getRight() - dateRangeText.getTotalPaddingRight())) {
                        isEmpty = true;
                        fromDateInput.setText("");
                        toDateInput.setText("");

                    }
                }
                // Returning true consumes every touch on dateRangeText, including touches outside
                // the drawable, so the view's own touch handling never receives them.
                return true;
            }
        });
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The net result depends on dx. When dx > 0, backIcon is shown and bottomArrow is
                // hidden. When dx == 0, both are shown. When dx < 0, backIcon is hidden and
                // bottomArrow is shown.
                backIcon.setVisibility(View.VISIBLE);
                bottomArrow.setVisibility(dx > 0 ? View.GONE : View.VISIBLE);
                if (dx == 0) {
                    backIcon.setVisibility(View.VISIBLE);
                    bottomArrow.setVisibility(View.VISIBLE);
                }
                if (dx < 0) {
                    backIcon.setVisibility(View.GONE);
                    bottomArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * option picks the title and hint: "saveSearch" leads to submitSearch(true, name) and
     * "createDemand" to submitSearch(false, name). Any other value keeps the layout's default
     * texts, and Save then only clears the field and dismisses the dialog.
     */
    private void showSaveDialog(final String option) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_save_search);
        // The dialog is not cancelable, so it closes only through Save with a valid name or
        // through Cancel.
        dialog.setCancelable(false);
        TextView textDialogTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        final TextInputLayout textInputSearchName = (TextInputLayout) dialog.findViewById(R.id.txtInputSearchName);
        final TextInputEditText editSearchName = (TextInputEditText) dialog.findViewById(R.id.edtSearchName);
        TextView buttonSave = (TextView) dialog.findViewById(R.id.btnSave);
        TextView buttonCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        Drawable saveButtonLlBg = buttonSave.getBackground();
        Drawable cancelButtonLlBg = buttonCancel.getBackground();
        saveButtonLlBg.setLevel(5);
        cancelButtonLlBg.setLevel(6);
        if (option.equals("saveSearch")) {
            textDialogTitle.setText(appContext.getResources().getString(R.string.saveSearch));
            textInputSearchName.setHint(appContext.getResources().getString(R.string.searchName));
        } else if (option.equals("createDemand")) {
            textDialogTitle.setText(appContext.getResources().getString(R.string.createDemand));
            textInputSearchName.setHint(appContext.getResources().getString(R.string.demandName));
        }

        editSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is trimmed before the check, so a name of only spaces is treated as
                // empty and shows err_nsg_save_name.
                String typedSearchName = s.toString().trim();
                if (!TextUtils.isEmpty(typedSearchName)) {
                    textInputSearchName.setErrorEnabled(false);
                } else {
                    String errSearchName = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(appContext, errSearchName, textInputSearchName);
                }
            }
        });


        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked again on Save because the watcher runs only after an edit.
                // Without this check, an untouched empty field would pass.
                String typedSearchName = editSearchName.getText().toString().trim();
                if (!TextUtils.isEmpty(typedSearchName)) {
                    textInputSearchName.setErrorEnabled(false);

                    if (option.equals("saveSearch")) {
                        submitSearch(true, typedSearchName);
                    } else if (option.equals("createDemand")) {
                        submitSearch(false, typedSearchName);
                    }
                    // The field is emptied and the error cleared before dismissal. The clear fires
                    // the watcher with empty text, and the setErrorEnabled(false) call after it
                    // removes the error that this sets.
                    editSearchName.setText("");
                    textInputSearchName.setErrorEnabled(false);
                    dialog.dismiss();
                } else {
                    String errSearchName = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(appContext, errSearchName, textInputSearchName);

                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    //Filtering polish
    private void selectPolishItem(int position) {
        // Tapping EX toggles caratSelected. When it turns on, all five other flags must be set to
        // highlight both EX and VG and set allCpsSelected. If only colorSelected2 and cps1Selected
        // are set, EX alone is highlighted. Otherwise both buttons are reset.
        if (pItems.get(position).getItemName().equals("EX")) {
            if (caratSelected) {
                this.caratSelected = false;
                exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                exButton.setBackgroundResource(R.drawable.cps_bg);
                allCpsSelected = false;
                cutGroupSelected = false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
            } else {
                this.caratSelected = true;
                if (colorSelected2 && cps1Selected && cps2Selected && cutSelectedC && cps3Selected) {
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                    allCpsSelected = true;
                } else if (this.colorSelected2 && this.cps1Selected) {
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    cutGroupSelected = true;
                } else {
                    exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    exButton.setBackgroundResource(R.drawable.cps_bg);
                    cutGroupSelected = false;
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected = false;
                }
            }
        }
        // Tapping VG toggles cps3Selected. It is highlighted together with EX only when
        // cps2Selected, cutSelectedC and cutGroupSelected are all true; otherwise allCpsSelected
        // is cleared.
        if (pItems.get(position).getItemName().equals("VG")) {
            if (cps3Selected) {
                this.cps3Selected = false;
                vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                vgButton.setBackgroundResource(R.drawable.cps_bg);
            } else {
                this.cps3Selected = true;
                if (cps2Selected && cutSelectedC && cutGroupSelected) {
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                    allCpsSelected = true;
                    exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    exButton.setBackgroundResource(R.drawable.cps_selection_bg);

                } else {
                    vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    vgButton.setBackgroundResource(R.drawable.cps_bg);
                    allCpsSelected = false;
                }
            }
        }

        // A second tap on a selected item removes just that item. The span is not recomputed, so
        // removing a middle item leaves a gap.
        if (selectedpolish.contains(pItems.get(position))) {
            selectedpolish.remove(pItems.get(position));
        } else {
            selectedpolish.add(pItems.get(position));
            if (selectedpolish.size() > 1) {
                // Select every item between the lowest and highest selected index
                int firstIndex = pItems.size() - 1;
                int lastIndex = 0;
                for (int j = 0; j < selectedpolish.size(); j++) {
                    int indexOf = pItems.indexOf(selectedpolish.get(j));
                    // Selected items missing from pItems give -1 and are left out of the span.
                    if (indexOf != -1) {
                        if (indexOf < firstIndex) {
                            firstIndex = indexOf;
                        }
                        if (indexOf > lastIndex) {
                            lastIndex = indexOf;
                        }
                    }
                }
                for (int k = firstIndex; k <= lastIndex; k++) {
                    if (!selectedpolish.contains(pItems.get(k))) {
                        selectedpolish.add(pItems.get(k));
                    }
                }
                // When range filling brings in VG, cps3Selected is set. VG is highlighted only
                // when all five other flags are true, which also sets cutGroupSelected and
                // allCpsSelected.
                for (int l = 0; l < selectedpolish.size(); l++) {
                    if (selectedpolish.get(l).getItemName().equals("VG")) {
                        this.cps3Selected = true;
                        if (this.cps2Selected && this.cutSelectedC && this.colorSelected2 && this.caratSelected && this.cps1Selected) {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            this.cutGroupSelected = true;
                            allCpsSelected = true;
                        }
                    }
                }
            }
        }
        // Runs on every path, after an add, a removal or range filling, once selectedpolish is
        // final.
        refreshPolishAdapter();
    }

    /*
     * Holds the state of a diamond search form and the requests built from it. Each attribute, such as
     * shape, color, cut, polish, symmetry, clarity, fluorescence, milky and brown, keeps a full list
     * of items and a list of the ones picked, along with boolean toggles, from/to range inputs and
     * multi-select spinners. resetForm returns all of this to its defaults. submitJewel posts the
     * assembled filter JSON to a count endpoint before showing results, and postForm posts a filter to
     * the save-search endpoint and shows the server's message. toggleNoneSelection keeps the milky and
     * brown "NON"/"NONE" entries in step with one toggle label. Several views and the context are
     * static, so they are shared by every instance and must be assigned before resetForm or the
     * request callbacks use them.
     */
    /**
     * Registered as both a click listener and a spinner item-selection listener, so one instance
     * answers events from many of its own views.
     */


    /**
     * resetForm sets this to true together with the other "all" flags for color, clarity, cut,
     * polish, symmetry, fluorescence, milky, shade, country and lab.
     */
    /**
     * Whether the entry at index 0 of shapes, the "All" entry, counts as selected; toggleShape
     * keeps it in step with selectedShapes.
     */
    boolean allShapesSelected = false;

    boolean allColorSelected = false;

    boolean allCutSelected = false;

    private boolean allPolishSelected = false;

    //Fragment Components
    private LinearLayout optionsLayout;
    /**
     * TextViews styled as toggle buttons: cps_bg with black text is off, and cps_selection_bg with
     * white text marks allLabel as on in toggleNoneSelection.
     */
    private TextView infoTextView;
    /**
     * Set to true only when toggleNoneSelection adds both "NON"/"NONE" entries, and cleared when
     * it removes them or on reset.
     */
    /**
     * True while allLabel is highlighted, which happens only when both busy and brandNoneFlag are
     * true.
     */
    private boolean brandOnlyFlag = false;
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    ArrayList<String> labelOptions = new ArrayList<>();

    /**
     * Both are set to true by resetForm while their selected lists are emptied.
     */
    private boolean allFluSelected = false;
    private boolean allMilkySelected = false;

    /**
     * Set to true by resetForm.
     */
    private boolean allShadeSelected = false;

    /**
     * Set to true by resetForm while the lab selection list is emptied.
     */
    private boolean allLabSelected = false;

    /**
     * True once toggleNoneSelection has added the brown "NON"/"NONE" entry; busy plays the same
     * role for milky.
     */
    /**
     * Flips each time a brown entry named "NON" or "NONE" is toggled, and is read by the milky
     * toggles in the same way.
     */
    /**
     * Set with allShadeSelected by the All Shade tap and read as the shade condition for allLabel.
     */
    private boolean brandNoneFlag = false;

    // Clears every filter input, selection and highlight, then scrolls back to the top.
    private void resetForm() {
        // Set before any list is emptied below.
        allowEmptySelection = true;
        fromDateInput.setText("");
        toDateInput.setText("");
        editFilterW.setText("");
        editFilterW.clearFocus();
        fancyOnly = false;
        updateTabStyles();
        stoneIdField.setText("");
        certificateEdit.setText("");

        // The "all" flags become true while the matching selection lists are emptied by the steps
        // that follow.
        allShapesSelected = true;
        allColorSelected = true;
        allClaritySelected = true;
        allCutSelected = true;
        allPolishSelected = true;
        allSymSelected = true;
        allFluSelected = true;
        allMilkySelected = true;
        allShadeSelected = true;
        allCountrySelected = true;
        allLabSelected = true;
        // Each selection list is changed only when it has entries, so its adapter is refreshed
        // only when something was actually removed; removeAll takes out every element that equals
        // one in the full list.
        if (selectedShapes.size() > 0) {
            selectedShapes.removeAll(shapes);
            refreshShapeAdapter();
        }
        if (selectedCuts.size() > 0) {
            selectedCuts.removeAll(cutItems);
            refreshCutAdapter();
        }
        if (selectedPolishes.size() > 0) {
            selectedPolishes.removeAll(polishItems);
            refreshPolishAdapter();
        }
        if (selectedSyms.size() > 0) {
            selectedSyms.removeAll(symItems);
            refreshSymAdapter();
        }
        if (selectedFlous.size() > 0) {
            selectedFlous.removeAll(flouItems);
            refreshFlouAdapter();
        }
        if (selectedCountries.size() > 0) {
            selectedCountries.removeAll(countryList);
            refreshCountryAdapter();
        }
        if (selectedBrowns.size() > 0) {
            selectedBrowns.removeAll(brownList);
            refreshBrownAdapter();
        }
        if (selectedColors.size() > 0) {
            selectedColors.removeAll(colorList);
            refreshColorAdapter();
        }
        if (selectedMilkies.size() > 0) {
            selectedMilkies.removeAll(milkyList);
            refreshMilkyAdapter();
        }
        if (selectedClarities.size() > 0) {
            selectedClarities.removeAll(clarities);
            refreshClarityAdapter();
        }
        if (selectedLabs.size() > 0) {
            selectedLabs.removeAll(labList);
            refreshLabAdapter();
        }

        // Each range pair gets the same steps: empty text, no error, hidden cursor, no focus and a
        // disabled error area on its layout.
        caratMinInput.setText("");
        caratMaxInput.setText("");
        caratMinInput.clearFocus();
        caratMaxInput.clearFocus();
        caratMinInput.setError(null);
        caratMaxInput.setError(null);
        inputLayout.setErrorEnabled(false);
        depthFromLayout.setErrorEnabled(false);
        caratMinInput.setCursorVisible(false);
        caratMaxInput.setCursorVisible(false);
        caratInput.setText("");
        certLayout4.setText("");

        caratInput.setError(null);
        certLayout4.setError(null);
        caratInput.clearFocus();
        certLayout4.clearFocus();
        reportLayout3.setErrorEnabled(false);
        reportLayout4.setErrorEnabled(false);
        caratInput.setCursorVisible(false);
        certLayout4.setCursorVisible(false);
        certInput4.setText("");
        crownAngleToEdit.setText("");
        certInput4.setError(null);
        crownAngleToEdit.setError(null);
        certInput4.clearFocus();
        crownAngleToEdit.clearFocus();
        certInput3.setErrorEnabled(false);
        crAngleFromLayout.setErrorEnabled(false);
        certInput4.setCursorVisible(false);
        crownAngleToEdit.setCursorVisible(false);
        crHeightFromInput.setText("");
        crHeightToInput.setText("");
        crHeightFromInput.clearFocus();
        crHeightToInput.clearFocus();
        crHeightFromInput.setError(null);
        crHeightToInput.setError(null);
        crHeightToLayout.setErrorEnabled(false);
        crHeightFromLayout.setErrorEnabled(false);
        crHeightFromInput.setCursorVisible(false);
        crHeightToInput.setCursorVisible(false);
        depthMinInput.setText("");
        depthMaxInput.setText("");
        depthMinInput.setError(null);
        depthMaxInput.setError(null);
        depthMinInput.setCursorVisible(false);
        depthMaxInput.setCursorVisible(false);
        depthMinInput.clearFocus();
        depthMaxInput.clearFocus();
        pvAngleToLayout.setErrorEnabled(false);
        pvAngleFromLayout.setErrorEnabled(false);
        designInput.setText("");
        depthInput.setText("");
        designInput.setError(null);
        depthInput.setError(null);
        designInput.setCursorVisible(false);
        depthInput.setCursorVisible(false);
        designInput.clearFocus();
        depthInput.clearFocus();
        pvHeightToLayout.setErrorEnabled(false);
        pvHeightFromLayout.setErrorEnabled(false);
        fromLength.setText("");
        crownInput.setText("");

        fromLength.setError(null);
        crownInput.setError(null);

        fromLength.setCursorVisible(false);
        crownInput.setCursorVisible(false);

        fromLength.clearFocus();
        crownInput.clearFocus();

        lengthToLayout.setErrorEnabled(false);

        lengthFromLayout.setErrorEnabled(false);
        depthInput3.setText("");
        widthToEdit.setText("");

        depthInput3.setError(null);
        widthToEdit.setError(null);
        depthInput3.setCursorVisible(false);
        widthToEdit.setCursorVisible(false);

        depthInput3.clearFocus();
        widthToEdit.clearFocus();

        sizeLayout4.setErrorEnabled(false);
        sizeLayout3.setErrorEnabled(false);

        fromHeight.setText("");
        heightMaxInput.setText("");

        fromHeight.setError(null);
        heightMaxInput.setError(null);
        fromHeight.setCursorVisible(false);
        heightMaxInput.setCursorVisible(false);

        fromHeight.clearFocus();
        heightMaxInput.clearFocus();

        depthLayout4.setErrorEnabled(false);
        depthLayout3.setErrorEnabled(false);

        fromGirdle.setText("");
        girdleInput4.setText("");

        fromGirdle.setError(null);
        girdleInput4.setError(null);
        fromGirdle.setCursorVisible(false);
        girdleInput4.setCursorVisible(false);

        fromGirdle.clearFocus();
        girdleInput4.clearFocus();

        girdleToLayout.setErrorEnabled(false);
        girdleFromLayout.setErrorEnabled(false);
        culetInput3.setText("");
        colorInput.setText("");
        culetInput3.setError(null);
        colorInput.setError(null);
        culetInput3.setCursorVisible(false);
        colorInput.setCursorVisible(false);
        culetInput3.clearFocus();
        colorInput.clearFocus();
        girdleLayout4.setErrorEnabled(false);
        girdleLayout3.setErrorEnabled(false);

        discFromEdit.setText("");
        discToEdit.setText("");

        discFromEdit.setError(null);
        discToEdit.setError(null);

        discFromEdit.setCursorVisible(false);
        discToEdit.setCursorVisible(false);
        discFromEdit.clearFocus();
        discToEdit.clearFocus();
        culetLayout3.setErrorEnabled(false);
        culetLayout4.setErrorEnabled(false);

        caratFromInput.setText("");
        caratToInput.setText("");

        caratFromInput.setError(null);
        caratToInput.setError(null);

        caratFromInput.setCursorVisible(false);
        caratToInput.setCursorVisible(false);

        caratFromInput.clearFocus();
        caratToInput.clearFocus();

        caratToLayout.setErrorEnabled(false);
        caratFromLayout.setErrorEnabled(false);
        discountInput1.setText("");
        discountInput2.setText("");

        discountInput1.setError(null);
        discountInput2.setError(null);

        discountInput1.setCursorVisible(false);
        discountInput2.setCursorVisible(false);
        discountInput1.clearFocus();
        discountInput2.clearFocus();

        caratFromEdit.setText("");
        caratToEdit.setText("");
        rangeInvalid = false;
        // Labels are read from the view and then removed one at a time by their text.
        List<String> autoLabelList = autoLabelView.getListOfLabels();
        for (int i = 0; i < autoLabelList.size(); i++) {
            String labelText = autoLabelList.get(i);
            autoLabelView.removeLabel(labelText);
        }
        // The label adapter is refreshed after the labelOptions entries are removed, and the list
        // is then cleared in full.
        weightRanges.removeAll(labelOptions);
        refreshLabelAdapter();
        weightRanges.clear();

        weightRangesJson = new JSONArray();

        // Hides the fancy-color panel and shows the regular one; colorButton gets the selection
        // color to mark it active, while fancyColorButton goes back to black text.
        fancyColorLayout.setVisibility(View.GONE);
        fancyColorSelected = false;
        bottomPanel.setVisibility(View.VISIBLE);

        colorLayout.setVisibility(View.VISIBLE);

        fancyColorLayout.setVisibility(View.GONE);

        colorButton.setBackgroundResource(R.drawable.round_white_bg);
        colorButton.setTextColor(appContext.getResources().getColor(R.color.selection_color));

        fancyColorButton.setBackgroundResource(R.drawable.round_white_bg);
        fancyColorButton.setTextColor(appContext.getResources().getColor(R.color.text_black));

        // Reset flags
        claritySelected = false;

        brownAllSelected = false;
        colorChanged = false;

        // Both labels go back to the plain input background with black text.
        colorLabel.setBackgroundResource(R.drawable.edittext_bg);
        colorLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));

        clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
        clarityTextView.setTextColor(getActivity().getResources().getColor(R.color.text_black));
        // These lists are replaced with new empty instances rather than cleared in place.
        fancyColorOvertones = new ArrayList<>();

        fancyColorIntensities = new ArrayList<>();

        fancyColors = new ArrayList<>();
        includedExcludedKeys = new ArrayList<>();
        selectedRoughOrigins = new ArrayList<>();

        pendingLabels = new ArrayList<>();
        clarityKeys = new ArrayList<>();
        culetConditions = new ArrayList<>();
        colorKeys = new ArrayList<>();
        selectedFilters = new ArrayList<>();
        extraFacetConditions = new ArrayList<>();

        blackIncOptions = new ArrayList<>();
        cutKeys = new ArrayList<>();
        culetOptions = new ArrayList<>();
        colorFilters = new ArrayList<>();

        extraNames = new ArrayList<>();

        extraFacetOptions = new ArrayList<>();

        // Removes the chosen items from every multi-select spinner.
        fancyColorSpinner.clearSelection();
        intensitySpinner.clearSelection();
        overtoneSpinner.clearSelection();
        keyToSymbolSpinner.clearSelection();
        roughOriginSpinner.clearSelection();
        tableBlackSpinner.clearSelection();
        polishSpinner.clearSelection();
        claritySpinner.clearSelection();
        symSpinner.clearSelection();
        culetSpinner.clearSelection();
        exFacetSpinner.clearSelection();

        // Reset UI states
        isEnabled = false;
        hasSearch = false;

        // Reset all tabs

        backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));

        // Both thumb icons go back to the light gray background and their default images.
        checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));

        backIcon2.setImageResource(R.drawable.ic_thumbs_down);

        checkIcon.setImageResource(R.drawable.ic_thumbs_up);

        // Turns every CPS toggle off; the matching label styles are reset further down.
        allCpsSelected = false;
        brandOnlyFlag = false;
        cutGroupSelected = false;
        colorSelected2 = false;
        caratSelected = false;
        cps1Selected = false;
        cps2Selected = false;
        cutSelectedC = false;
        cps3Selected = false;

        // With busy and brandNoneFlag both false, the next toggleNoneSelection call takes its
        // adding path.
        busy = false;
        brandNoneFlag = false;
        // Collapses the advanced section and shows the down arrow.
        expandedState = false;
        expandIcon.setImageResource(R.drawable.ic_down);
        advancedLayout.setVisibility(View.GONE);

        exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
        exButton.setBackgroundResource(R.drawable.cps_bg);

        allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
        allLabel.setBackgroundResource(R.drawable.cps_bg);

        vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
        vgButton.setBackgroundResource(R.drawable.cps_bg);

        // Turns the no-black toggle off and restores its label style.
        noBlackSelected = false;
        noBlackButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
        noBlackButton.setBackgroundResource(R.drawable.cps_bg);

        isCutRequired = false;

        // Scroll to top

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, formLayout.getTop());
            }
        });
    }

    /**
     * Posts the given filter JSON to the save-search-criteria URL and shows the server's "message"
     * as a toast. A request failure toasts the error text; a reply without "status" or "message"
     * throws JSONException, which is logged and its message toasted.
     */
    private void postForm(JSONObject form) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveSearchCriteriaAddUrl, form, true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                DialogHelper.showToast(getActivity(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    int status = jObject.getInt("status");
                    String message = jObject.getString("message");
                    DialogHelper.showToast(getActivity(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), e.getMessage());
                }
            }
        });
    }

    // Asks for the stone count first and only shows the results when it is 300 or fewer.
    private void submitJewel(JSONObject jTotalFilter, boolean isDemand) {
        // Without a network connection no request is sent and only the connection_off string is
        // toasted.
        if (DialogHelper.isNetworkAvailable(appContext)) {
            JsonApi.postJsonChecked(getActivity(), ApiUrls.getStonesSearchCntUrl, jTotalFilter, true, new ResponseCallback() {
                @Override
                public void onFailure(String error) {
                    DialogHelper.showToast(getActivity(), error);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        int status = jObject.getInt("status");
                        // For a count of 300 this calls showResult, and for 301 it shows the
                        // more_than_stone error. A 200 reply with no "data" or a null "data" does
                        // nothing at all.
                        if (status == 200) {
                            if (jObject.has("data") && !jObject.isNull("data")) {
                                int stoneCount = jObject.getInt("data");
                                if (stoneCount > 300) {
                                    DialogHelper.showErrorMessage(getActivity(), appContext.getResources().getString(R.string.more_than_stone));
                                } else {
                                    showResult(jTotalFilter, isDemand);
                                }
                            }
                        } else {
                            // For any status other than 200, the server's own message is toasted.
                            String message = jObject.getString("message");
                            DialogHelper.showToast(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged here, so the user sees no feedback.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            DialogHelper.showToast(getActivity(), getString(R.string.connection_off));
        }
    }

    // Adds or removes the "NON"/"NONE" entries of the milky and brown selections together.
    private void toggleNoneSelection() {
        // The removing path runs only when both entries were added. It restores allLabel's
        // unselected style and clears all three flags.
        if (busy && brandNoneFlag) {

            allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
            allLabel.setBackgroundResource(R.drawable.cps_bg);

            // Names are compared as exact strings, so only "NON" and "NONE" match; other spellings
            // or cases stay in the list.
            for (int i = 0; i < selectedMilkies.size(); i++) {
                if (selectedMilkies.get(i).getName().equals("NON") || selectedMilkies.get(i).getName().equals("NONE")) {
                    selectedMilkies.remove(i);
                }
            }
            for (int i = 0; i < selectedBrowns.size(); i++) {
                if (selectedBrowns.get(i).getBrnName().equals("NON") || selectedBrowns.get(i).getBrnName().equals("NONE")) {
                    selectedBrowns.remove(i);
                }
            }
            brandOnlyFlag = false;
            busy = false;
            brandNoneFlag = false;
        } else {
            // The adding path takes only the first matching item from each full list. The flag is
            // still set when no item matches, so a later call will take the removing path.
            if (!busy) {
                for (int i = 0; i < milkyList.size(); i++) {
                    if (milkyList.get(i).getName().equals("NON") || milkyList.get(i).getName().equals("NONE")) {
                        selectedMilkies.add(milkyList.get(i));
                        break;
                    }
                }
                busy = true;
            }
            // Example: starting with both flags false, one call adds one milky and one brown entry
            // and sets both flags. A second call then removes them and clears the flags.
            if (!brandNoneFlag) {
                for (int i = 0; i < brownList.size(); i++) {
                    if (brownList.get(i).getBrnName().equals("NON") || brownList.get(i).getBrnName().equals("NONE")) {
                        selectedBrowns.add(brownList.get(i));
                        break;
                    }
                }
                brandNoneFlag = true;
            }

            // Each branch above sets its own flag, so at this point both are always true and this
            // block always runs. It gives allLabel the selected style and sets brandOnlyFlag.
            if (busy && brandNoneFlag) {
                allLabel.setTextColor(appContext.getResources().getColor(R.color.white));
                allLabel.setBackgroundResource(R.drawable.cps_selection_bg);
                brandOnlyFlag = true;
                busy = true;
                brandNoneFlag = true;
            }

        }
        // Both adapters are refreshed on either path, so the lists shown match the selection
        // lists.
        refreshMilkyAdapter();
        refreshBrownAdapter();
    }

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

    StringAdapter caratAdapter;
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
    private boolean polishSelected = false;
    private boolean symSelected = false;
    private boolean flouSelected = false;
    private boolean milkySelected = false;
    private boolean brownSelected = false;
    private boolean labSelected = false;
    private boolean countrySelected = false;
    /**
     * Height of the shape recycler, recorded only when there are more than ten shapes.
     */
    private int shapeListHeight = 0;
    /**
     * When true, submitSearch adds demandName and routes the finished object to
     * submitFilterRequest instead of a plain search.
     */
    /**
     * When true, the search button opens the save dialog tagged createDemand instead of submitting
     * the search.
     */
    //whether the action label offers to create a demand instead of searching
    boolean fromSearch = false;
    private boolean flagFilterD = true;
    //Activity context used to resolve strings
    //boolean variable to check state of filter shapes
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
                toggleWeight(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press before any tap swaps in an empty weightRanges and sets the marker,
                // so only the first such press clears; after that it toggles exactly like a tap.
                if (!flagFilterD1) {
                    weightRanges = new ArrayList<>();
                    flagFilterD1 = true;
                }
                toggleWeight(position);
            }
        }));

        shapeAdapter = new ShapeAdapter(appContext, shapes, selectedShapes);
        // Two rows that scroll sideways, sized by each shape item's own measurements.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        itemList.setLayoutManager(manager);
        itemList.setItemAnimator(new DefaultItemAnimator());
        itemList.setAdapter(shapeAdapter);
        // From here on the field refers to a new empty list, a different object from the one
        // passed to ShapeAdapter above. The same reassignment follows each adapter below.
        selectedShapes = new ArrayList<>();
        itemList.addOnItemTouchListener(new GridItemClickListener(appContext, itemList, new RecyclerItemClickListener.OnItemClickListener() {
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
            clearLabel.setVisibility(View.VISIBLE);
            pendingRequests = itemList.getHeight();
        }
        // These two run after the shape list is wired and before the color list is built.
        setupSpinners();
        setupSpinners2();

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
                toggleFlouSelection(position);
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
                toggleLabRange(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));
    }

    /*
     * Builds the input side of a diamond search filter screen as an Android fragment. It places
     * decimal input filters on the numeric text fields and opens a date picker whose allowed range
     * depends on the from and to date fields. It keeps a list of weight-range labels in step with a
     * JSON array used for the search. It also binds five multi-select spinners and copies each choice
     * into the fragment's selected lists. The setup methods read view and list fields, so those fields
     * must be assigned before the methods run.
     */
    /**
     * Holds every filter view and every current selection as instance state. The spinner callbacks and
     * the label-remove callback write into that state, so anything that reads the selected lists later
     * sees the latest choice the user made.
     */

    private TextView tvTitle;
    private MultiSelectSpinner additionalSpinner;
    private String selectedValue;
    private boolean isClarityLoaded = false;
    private ArrayList<Country> countries = new ArrayList<>();
    private boolean isCountryLoaded = false;
    /**
     * Guards onDateSet: a picked date is written into the field only while this flag is true. Both
     * the date callback and the cancel button set it back to false.
     */
    private boolean isDatePickerOpen = false;
    private ArrayList<String> additionalItems = new ArrayList<>();
    ArrayList<String> selectedAdditionalItems = new ArrayList<>();
    ArrayList<String> filterValues = new ArrayList<>();
    ArrayList<String> filterIds = new ArrayList<>();

    /**
     * Builds one LabelSettings from the builder chain and hands it to autoLabelView, so
     * autoLabelView must already be assigned. Calling this again replaces the settings with an
     * identical set.
     */
    private void configureLabelStyle()
    {
        LabelSettings.LabelSettingsBuilder settingsBuilder = new LabelSettings.LabelSettingsBuilder()
                .setBackgroundResource(R.drawable.rounded_button)
                .setCrossIcon(R.drawable.cross)
                .setMaxLabels(9)
                .setShowCross(true)
                .setLabelsClickable(true)
                .setTextColor(android.R.color.white)
                .setTextSize(R.dimen.text_size_11sp)
                .setLabelPadding(8);

        LabelSettings settings = settingsBuilder.build();
        autoLabelView.setSettings(settings);
    }
    /**
     * Gives every numeric field exactly one DecimalInputFilter. setFilters replaces the field's
     * whole filter array, so any filter set earlier on these fields, such as a length limit from
     * the layout, no longer applies. Every field here must already be bound: a null field throws,
     * and the fields after it are left without filters.
     */
    private void applyInputFilters() {
        depthInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthInput)});
        depthInput3.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthInput3)});

        fromLength.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromLength)});
        crownInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crownInput)});
        fromHeight.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromHeight)});
        heightMaxInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, heightMaxInput)});
        crHeightFromInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crHeightFromInput)});
        crHeightToInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crHeightToInput)});
        depthMinInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthMinInput)});
        depthMaxInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, depthMaxInput)});
        designInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, designInput)});
        widthToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, widthToEdit)});
        crownAngleToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, crownAngleToEdit)});
        certInput4.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, certInput4)});
        certLayout4.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, certLayout4)});
        caratInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratInput)});
        caratMinInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratMinInput)});
        caratMaxInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratMaxInput)});
        girdleInput4.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, girdleInput4)});
        fromGirdle.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, fromGirdle)});
        // These four fields take 7 as the first argument instead of the 3 used above. The two
        // discount fields take 8 and the disc fields take 5, with 2 as the second argument
        // throughout.
        culetInput3.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, culetInput3)});
        colorInput.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, colorInput)});
        discountInput1.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, discountInput1)});
        discountInput2.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, discountInput2)});
        // caratFromEdit and caratToEdit are plain EditText fields, but they take the same filter
        // type as the TextInputEditText fields.
        caratFromEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratFromEdit)});
        caratToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3, 2, caratToEdit)});
        discFromEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, discFromEdit)});
        discToEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, discToEdit)});
        caratFromInput.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, caratFromInput)});
        caratToInput.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2, caratToInput)});
    }

    /**
     * Opens a date dialog that writes the chosen day into target as a zero-padded day, month and
     * year separated by slashes. The starting date comes from the text of target. The earliest
     * selectable date depends on whether fromDateInput is empty, and the latest comes from
     * toDateInput.
     */
    private void showDatePicker(TextInputEditText target) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(appContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months run from 0 to 11, so one is added before the month is shown. A
                // selectedMonth of 8 gives monthNumber 9, which is padded to "09"; a selectedMonth
                // of 10 gives "11", which is kept unchanged.
                int monthNumber = selectedMonth + 1;
                String monthText = monthNumber <= 9 ? "0" + monthNumber : String.valueOf(monthNumber);
                // Date is written as dd/MM/yyyy
                String dateText = (selectedDay <= 9 ? "0" + selectedDay : String.valueOf(selectedDay))
                        + "/" + monthText + "/" + selectedYear;
                // Writes only while the flag is set, then clears it. A later date callback that
                // finds the flag false leaves the field unchanged.
                if (DiamondFilterFragment.this.isDatePickerOpen) {
                    target.setText(dateText);
                    DiamondFilterFragment.this.isDatePickerOpen = false;
                }
            }
        }, year, month, day);
        // Replaces the negative button so that cancelling also clears isDatePickerOpen. Without
        // this listener, a cancel would leave the flag as it was.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    DiamondFilterFragment.this.isDatePickerOpen = false;
                }
            }
        });
        // Open the picker on the date already entered in the field
        if (!target.getText().toString().trim().isEmpty() && target.getText().toString().trim().contains("/")) {
            // Expects the day/month/year text that onDateSet writes: parts[0] is the day, parts[1]
            // is the month counted from 1, and parts[2] is the year. One is taken off the month
            // before it is passed to the picker.
            String[] parts = target.getText().toString().trim().split("/");
            int currentYear = Integer.parseInt(parts[2]);
            int currentMonth = Integer.parseInt(parts[1]);
            int currentDay = Integer.parseInt(parts[0]);
            dialog.getDatePicker().updateDate(currentYear, currentMonth - 1, currentDay);
        }
        // The earliest selectable date depends only on whether fromDateInput is empty, not on
        // which field target is, so both date fields share the same lower bound.
        DatePicker datePicker;
        long minDate;
        if (fromDateInput.getText().toString().trim().isEmpty()) {
            datePicker = dialog.getDatePicker();
            // Set one second before now, so today is still inside the allowed range when the
            // dialog opens.
            minDate = System.currentTimeMillis() - 1000L;
        } else {
            Calendar today = Calendar.getInstance();
            Calendar monthAgo = Calendar.getInstance();
            int todayYear = today.get(Calendar.YEAR);
            int todayMonth = today.get(Calendar.MONTH);
            int todayDay = today.get(Calendar.DAY_OF_MONTH);
            // Moves one month back, keeping the same day of the month. Calendar is lenient by
            // default, so a month index of 0 minus 1 becomes month 11 of the previous year when
            // the time is computed. This holds even though YEAR is set to the current year
            // afterwards.
            monthAgo.set(Calendar.MONTH, todayMonth - 1);
            monthAgo.set(Calendar.DAY_OF_MONTH, todayDay);
            monthAgo.set(Calendar.YEAR, todayYear);
            datePicker = dialog.getDatePicker();
            minDate = monthAgo.getTimeInMillis();
        }
        // Applied to the same DatePicker that already holds any date prefilled from target.
        datePicker.setMinDate(minDate);
        // The "to" date limits the latest date that can be picked
        if (!toDateInput.getText().toString().trim().isEmpty() && toDateInput.getText().toString().trim().contains("/")) {
            // Parsed the same way as target: day first, then the month counted from 1, then the
            // year. Only the date fields are set, so the time of day stays at the current time.
            String[] parts = toDateInput.getText().toString().trim().split("/");
            int maxYear = Integer.parseInt(parts[2]);
            int maxMonth = Integer.parseInt(parts[1]);
            int maxDay = Integer.parseInt(parts[0]);
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.set(Calendar.DAY_OF_MONTH, maxDay);
            maxCalendar.set(Calendar.MONTH, maxMonth - 1);
            maxCalendar.set(Calendar.YEAR, maxYear);
            dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        }
        // setCancelable(false) is called after show, so back presses and touches outside do not
        // dismiss the dialog. It closes only through its buttons, and both button paths reset
        // isDatePickerOpen through the listeners above.
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Attaches four listeners to autoLabelView. Only the remove listener does any work; the
     * completed, empty and click listeners have empty bodies.
     */
    private void setupLabelListeners() {
        autoLabelView.setOnLabelsCompletedListener(new AutoLabelUI.OnLabelsCompletedListener() {
            @Override
            public void onLabelsCompleted() {}
        });
        autoLabelView.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(LabelView removedLabel, int position) {
                // Looks up the range by the removed label's tag, searching from the end so that
                // the last copy is removed when there are duplicates, then removes that entry by
                // index.
                int index = DiamondFilterFragment.this.weightRanges.lastIndexOf(removedLabel.getTag());
                DiamondFilterFragment.this.weightRanges.remove(index);
                // refreshLabelAdapter runs before the JSON rebuild, so it already sees
                // weightRanges without the removed entry.
                DiamondFilterFragment.this.refreshLabelAdapter();
                // Rebuild the weight ranges sent with the search
                DiamondFilterFragment.this.weightRangesJson = new JSONArray();
                // Rebuilt from scratch rather than edited in place, so after a removal
                // weightRangesJson matches weightRanges in order and length. If no ranges remain,
                // the array is left empty.
                for (int i = 0; i < DiamondFilterFragment.this.weightRanges.size(); i++) {
                    String range = DiamondFilterFragment.this.weightRanges.get(i);
                    // A range written as "0.30 - 0.39" splits on the hyphen into "0.30 " and "
                    // 0.39". These trim to fromWeight "0.30" and toWeight "0.39".
                    String[] bounds = range.split("-");
                    try {
                        JSONObject rangeJson = new JSONObject();
                        // The open range has no second bound in its text, so it is kept out of the
                        // split path, which reads bounds[1].
                        if (!range.equals("5.00+")) {
                            rangeJson.put("fromWeight", bounds[0].trim());
                            rangeJson.put("toWeight", bounds[1].trim());
                        } else {
                            // The open range "5.00+" is sent as 5.00 to 100.00
                            rangeJson.put("fromWeight", "5.00");
                            rangeJson.put("toWeight", "100.00");
                        }
                        DiamondFilterFragment.this.weightRangesJson.put(rangeJson);
                    } catch (JSONException e) {
                        // A JSONException skips only the range being built; the loop carries on
                        // with the remaining ranges.
                        e.printStackTrace();
                    }
                }
            }
        });
        autoLabelView.setOnLabelsEmptyListener(new AutoLabelUI.OnLabelsEmptyListener() {
            @Override
            public void onLabelsEmpty() {}
        });
        autoLabelView.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onLabelClick(LabelView label) {}
        });
    }

    /**
     * Builds five multi-choice adapters that style their rows the same way. Each adapter is wired
     * to its spinner through chained calls that set a selection listener, a title and an
     * all-checked text. The adapters are built on colorChoices, colorNames,
     * cutNames, keyToSymNames and roughOriginOptions, which must all be assigned before this
     * runs.
     *
     * Builds five multi-choice adapters that style their rows the same way. Each adapter is wired
     * to its spinner through chained calls that set a selection listener, a title and an
     * all-checked text. The adapters are built on fancyColors, fancyColorIntensities,
     * fancyColorOvertones, keyToSymbols and roughOrigins, which must all be assigned before this
     * runs.
     */
    private void setupSpinners() {
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, colorChoices) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The android.R.layout.simple_list_item_multiple_choice row is a CheckedTextView,
                // which is why the cast to TextView holds.
                View dropDownView = super.getDropDownView(position, convertView, parent);
                // The font is loaded from assets each time a row is drawn. The font comes from the
                // adapter's own context, while the text color comes from the static appContext.
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Styles the row shown in the closed spinner exactly like the drop-down rows, so
                // the two views match.
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Each selection event replaces fancyColors with the list the spinner returns. A later
        // read therefore sees the most recent full choice rather than an accumulation of earlier
        // ones.
        fancyColorSpinner.setListAdapter(colorAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.fancyColors = fragment.fancyColorSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Colors").setTitle("Color").setSelectAll(false);
        // Uses the same row styling as the color adapter, over colorNames.
        ArrayAdapter<String> intensityAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, colorNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Writes into fancyColorIntensities in the same way, replacing it on each event.
        intensitySpinner.setListAdapter(intensityAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.fancyColorIntensities = fragment.intensitySpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Intensity").setTitle("Intensity").setSelectAll(false);
        // Uses the same row styling again, over fancyColorOvertones.
        // Uses the same row styling again, over cutNames.
        ArrayAdapter<String> overtoneAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, cutNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Replaces fancyColorOvertones with the spinner's current list on each selection.
        overtoneSpinner.setListAdapter(overtoneAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.fancyColorOvertones = fragment.overtoneSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Overtone").setTitle("Overtone").setSelectAll(false);
        // Uses the same row styling, over keyToSymNames.
        ArrayAdapter<String> keyToSymbolAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, keyToSymNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Replaces includedExcludedKeys on each selection. The title used here differs from the
        // all-checked text, unlike the color spinners, where the title is a single word.
        keyToSymbolSpinner.setListAdapter(keyToSymbolAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.includedExcludedKeys = fragment.keyToSymbolSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Key To Symbol").setTitle("Select Key To Symbol").setSelectAll(false);
        // Uses the same row styling, over roughOriginOptions.
        ArrayAdapter<String> roughOriginAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, roughOriginOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) dropDownView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView textView = (TextView) itemView;
                textView.setTypeface(typeface);
                textView.setTextColor(DiamondFilterFragment.appContext.getResources().getColor(R.color.text_black));
                return itemView;
            }
        };
        // Replaces selectedRoughOrigins with the spinner's current list on each selection, in the
        // same way as the four spinners above.
        roughOriginSpinner.setListAdapter(roughOriginAdapter).setSelectionListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                DiamondFilterFragment fragment = DiamondFilterFragment.this;
                fragment.selectedRoughOrigins = fragment.roughOriginSpinner.getSelectedItemList();
            }
        }).setAllCheckedText("All Rough Origin").setTitle("Select Rough Origin").setSelectAll(false);
    }

    /*
     * Collects diamond search filters for a fragment. Carat weight ranges typed into two fields become
     * labels in an AutoLabelUI view and are rebuilt into a JSON array of fromWeight/toWeight objects.
     * Six multi-select spinners are bound to option lists, and each selection change overwrites one
     * selection list field. addWeightRange keeps weightRanges, the label view and weightRangesJson in
     * step, and sets searchPending to false after an add and to true after a rejection shown by toast.
     * Both methods read the static appContext, so it must be set before either runs, and
     * setupSpinners2 needs all six spinners assigned first.
     */


    /**
     * Reads the two carat fields and tries to add one range label. If both fields are filled it
     * builds "from - to"; if not, only the from field holding exactly "5.00+" is accepted. A new
     * label is added to both the label view and weightRanges, the fields are cleared and the JSON
     * is rebuilt. A duplicate or refused label leaves the fields as typed and shows a toast, while
     * incomplete input returns with nothing changed.
     */
    private void addWeightRange() {
        // Caps the list at nine ranges. A tenth attempt clears both fields, marks the search
        // pending and shows the max-size toast.
        if (weightRanges.size() < 9) {
            if (!caratFromEdit.getText().toString().isEmpty() && !caratToEdit.getText().toString().isEmpty()) {
                String caratLabel;
                // The text is not trimmed, so "0.30" and "0.50" give "0.30 - 0.50", while " 0.30"
                // with a leading space gives a different label that passes the duplicate check.
                caratLabel = caratFromEdit.getText().toString() + " - " + caratToEdit.getText().toString();
                if (caratLabel.isEmpty())
                    return;
                boolean add = false;
                boolean existed = false;
                if (weightRanges.size() > 0) {
                    // Duplicates are detected by exact string equality against the stored labels.
                    for (int i = 0; i < weightRanges.size(); i++) {
                        if (caratLabel.equals(weightRanges.get(i))) {
                            existed = true;
                            break;
                        }
                    }
                    if (!existed) {
                        // The label view's return value decides the add. A false return falls
                        // through to the duplicate toast just as an existing label does.
                        add = autoLabelView.addLabel(caratLabel);
                    }
                } else {
                    add = autoLabelView.addLabel(caratLabel);
                }
                if (add) {
                    weightRanges.add(caratLabel);
                    caratFromEdit.setText("");
                    caratToEdit.setText("");
                    // Rebuilt from scratch rather than appended, so the array never holds stale or
                    // repeated objects.
                    weightRangesJson = new JSONArray();
                    for (int i = 0; i < weightRanges.size(); i++) {
                        String range = weightRanges.get(i);
                        if(!range.equals("5.00+")) {
                            // Splitting "0.30 - 0.50" on "-" gives "0.30 " and " 0.50", which are
                            // trimmed to "0.30" and "0.50". Only the first two pieces are read, so
                            // each bound must itself contain no '-'.
                            String[] rangeArray = range.split("-");
                            try {
                                JSONObject weightJson = new JSONObject();
                                weightJson.put("fromWeight", rangeArray[0].trim());
                                weightJson.put("toWeight", rangeArray[1].trim());
                                weightRangesJson.put(weightJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // "5.00+" is sent as the range 5.00 to 100.00
                            if(range.equals("5.00+")){
                                try {
                                    JSONObject weightJson = new JSONObject();
                                    weightJson.put("fromWeight", "5.00");
                                    weightJson.put("toWeight", "100.00");
                                    weightRangesJson.put(weightJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // A successful add clears the pending flag and returns early, so the toast
                    // below is never shown.
                    searchPending = false;
                    return ;
                }
            } else {
                // This branch runs when at least one field is empty. Only the open-ended entry
                // typed alone into the from field, with the to field empty, is accepted here.
                if (caratFromEdit.getText().toString().trim().equals("5.00+")) {
                    boolean add = false;
                    boolean existed = false;
                    // Trimmed, so " 5.00+ " is stored as "5.00+" and matches the special case in
                    // the JSON rebuild.
                    String caratLabel = caratFromEdit.getText().toString().trim();
                    if (weightRanges.size() > 0) {
                        for (int i = 0; i < weightRanges.size(); i++) {
                            if (caratLabel.equals(weightRanges.get(i))) {
                                existed = true;
                                break;
                            }
                        }
                        if (!existed) {
                            add = autoLabelView.addLabel(caratLabel);
                        }
                    } else {
                        add = autoLabelView.addLabel(caratLabel);
                    }
                    if (add) {
                        weightRanges.add(caratLabel);
                        caratFromEdit.setText("");
                        caratToEdit.setText("");
                        // The same full rebuild as in the two-field path, so both paths leave
                        // weightRangesJson matching weightRanges.
                        weightRangesJson = new JSONArray();
                        for (int i = 0; i < weightRanges.size(); i++) {
                            String range = weightRanges.get(i);
                            if (!range.equals("5.00+")){
                                String[] rangeArray = range.split("-");
                                try {
                                    JSONObject weightJson = new JSONObject();
                                    weightJson.put("fromWeight", rangeArray[0].trim());
                                    weightJson.put("toWeight", rangeArray[1].trim());
                                    weightRangesJson.put(weightJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }  else {
                                if(range.equals("5.00+")){
                                    try {
                                        JSONObject weightJson = new JSONObject();
                                        weightJson.put("fromWeight", "5.00");
                                        weightJson.put("toWeight", "100.00");
                                        weightRangesJson.put(weightJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        searchPending = false;
                        return ;
                    }
                } else {
                    // Incomplete input other than "5.00+" is ignored silently: no toast, no field
                    // change and no change to searchPending.
                    return ;
                }
            }
            // Reached only when the label already existed or the label view refused it, and the
            // typed text stays in both fields.
            searchPending = true;
            Toast.makeText(appContext, appContext.getResources().getString(R.string.duplicateLabelNotAdd), Toast.LENGTH_SHORT).show();
        } else {
            // The fields are cleared only in the limit case; rejected duplicates keep their text.
            caratFromEdit.setText("");
            caratToEdit.setText("");
            searchPending = true;
            Toast.makeText(appContext, appContext.getResources().getString(R.string.maxsizeAdd), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the six multi-select spinners. Each block wraps an option list in an ArrayAdapter
     * using the platform multiple-choice row layout and restyles both the closed view and the
     * dropdown rows. It then attaches a listener that stores the spinner's selected items into a
     * field. Last, it sets the all-selected and none-selected texts and starts with nothing
     * selected. The adapter reads the option list it was given, so later changes to that list show
     * only after the adapter is told the data changed.
     */
    private void setupSpinners2() {
        ArrayAdapter<String> tableBlackSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, blackIncOptions) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                // The multiple-choice row layout's root is a checked text view, which is what
                // makes the TextView cast below hold.
                View view = super.getDropDownView(position, convertView, parent);
                // The typeface is loaded from assets each time a row is bound, and a missing asset
                // file throws at runtime.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The listener ignores the boolean array and reads the selection from the spinner itself,
        // replacing the field with a new list rather than changing the old one.
        tableBlackSpinner.setListAdapter(tableBlackSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] isSelected) {
                pendingLabels = tableBlackSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Table Black").setNoneSelectedText("Select Table Black").setSelectAll(false);


        // Shows cutKeys, and its listener writes into clarityKeys, not into the list it displays.
        ArrayAdapter<String> OpenSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, cutKeys) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // Labelled as Open Incl in its all and none texts, with selections stored in clarityKeys.
        symSpinner.setListAdapter(OpenSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] isSelected) {
                clarityKeys = symSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Open Incl").setNoneSelectedText("Select Open Incl").setSelectAll(false);


        // Shows culetOptions as the choices, and the selection goes to culetConditions.
        ArrayAdapter<String> culetSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, culetOptions) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // setSelectAll(false) starts with nothing selected, so culetConditions stays empty until
        // the user picks something.
        culetSpinner.setListAdapter(culetSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] isSelected) {
                culetConditions = culetSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Culet").setNoneSelectedText("Select Culet ").setSelectAll(false);

        // Shows colorFilters on polishSpinner, and the chosen items are stored in colorKeys.
        ArrayAdapter<String> sideblackSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, colorFilters) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The texts name this spinner Side Black, whatever its field name suggests.
        polishSpinner.setListAdapter(sideblackSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] isSelected) {
                colorKeys = polishSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Side Black").setNoneSelectedText("Select Side Black").setSelectAll(false);

        // Shows extraNames on claritySpinner, and selections are stored in selectedFilters.
        ArrayAdapter<String> whiteincSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, extraNames) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The texts name this spinner white Incl.
        claritySpinner.setListAdapter(whiteincSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] isSelected) {
                selectedFilters = claritySpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All white Incl ").setNoneSelectedText("Select white Incl").setSelectAll(false);


        // Shows extraFacetOptions, and selections go to extraFacetConditions.
        ArrayAdapter<String> exFacetSpinnerAdaptor = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_multiple_choice, extraFacetOptions) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                // Unlike the other five adapters, the dropdown rows here use colorGrey while the
                // closed view still uses text_black.
                dType.setTextColor(appContext.getResources().getColor(R.color.colorGrey));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Muli-VariableFont_wght.ttf");
                TextView dType = (TextView) view;
                dType.setTypeface(myTypeface);
                dType.setTextColor(appContext.getResources().getColor(R.color.text_black));
                return view;
            }

        };
        // The same chain as the others: the listener stores the selection, the all and none texts
        // are set, and nothing is selected at start.
        exFacetSpinner.setListAdapter(exFacetSpinnerAdaptor).setListener(new SpinnerEvents.SelectionListener() {
            @Override
            public void onItemsSelected(boolean[] isSelected) {
                extraFacetConditions = exFacetSpinner.getSelectedItemList();
            }

        }).setAllSelectedText("All Ex.Facet").setNoneSelectedText("Select Ex.Facet").setSelectAll(false);

    }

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
    /**
     * Selections build up in the fields below, and submitSearch reads them all in one pass, so a field
     * changed after that call has no effect on the request already sent.
     */

    private MultiSelectSpinner symmetrySpinner;
    private String userId;
    /**
     * Filled from the "SaveSearchName" argument in onCreate; stays null when the fragment has no
     * arguments.
     */
    private String saveSearchName;
    String fromDateRange;
    String selectedPriceRange;
    /**
     * Decides whether listOfCut goes out on a plain search when shapes are selected and the color
     * is not fancy.
     */
    /**
     * Set by toggleShape: true exactly when some selected shape's name contains "ROUND", false
     * when nothing is selected.
     */
    private boolean isCutRequired = false;
    private int selectedIndex = 0;
    private boolean fromDateSelected = false;
    private boolean priceRangeSelected = false;
    boolean isFancyColor = false;
    private ArrayList<String> optionList = new ArrayList<>();
    private ArrayList<String> valueList = new ArrayList<>();


    /**
     * save chooses between saving and searching; saveName is read only when save or fromSearch is
     * true, so on a save it must be non-null.
     */
    private void submitSearch(boolean save, String saveName) {
        try {
            JSONObject filterJson = new JSONObject();
            filterJson.put("userId", userId);
            // An empty saveName falls back to saveSearchName; if both are missing on a save, no
            // name is written and the routing at the end sends nothing.
            if (save && !saveName.equals("")) {
                filterJson.put("name", saveName);
            } else if (save && saveSearchName != null) {
                filterJson.put("name", saveSearchName);
            }
            if (fromSearch) {
                filterJson.put("demandName", saveName);
            }
            // Both flags write the same fromUDate key, and the price range is written second, so
            // when both are set the price range value is the one kept.
            if (fromDateSelected) {
                filterJson.put("fromUDate", fromDateRange);
            }
            if (priceRangeSelected) {
                filterJson.put("fromUDate", selectedPriceRange);
            }

            // The to-date text is joined with the current time before conversion, for example a
            // typed date plus the time of the call; an empty field adds no toUDate.
            String toDate = toDateInput.getText().toString().trim();
            String time = UiUtils.getCurrentTime();
            if (!TextUtils.isEmpty(toDate))
                filterJson.put("toUDate", UiUtils.convertSlashDateToIso(toDate + " " + time));
            String fromDate = fromDateInput.getText().toString().trim();
            if (!TextUtils.isEmpty(fromDate))
                filterJson.put("fromUDate", UiUtils.convertSlashDateToIso(fromDate + " " + time));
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
                filterJson.put("shape", arr);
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
                filterJson.put("listOfStoneId", new JSONArray(stds));

            }

            if (!certificateEdit.getText().toString().trim().isEmpty()) {
                // The emptiness test trims the text, but the value sent is the untrimmed text.
                filterJson.put("certificateNo", certificateEdit.getText().toString());
            }

            arr = new JSONArray();
            if (selectedColors.size() > 0) {
                for (int i = 0; i < selectedColors.size(); i++) {
                    arr.put(selectedColors.get(i).getcName());
                }
            }
            // When fancyColorSelected is true, plain colors are dropped even if some are selected.
            if (!fancyColorSelected && arr.length() > 0) {
                filterJson.put("color", arr);
            }

            // Each fancy list is written under its own key only when it holds at least one value.
            if (fancyColorSelected) {
                if (fancyColors.size() > 0) {
                    JSONArray f = new JSONArray();
                    for (String s : fancyColors) {
                        f.put(s);
                    }
                    if (f.length() > 0) {
                        filterJson.put("fancyColor", f);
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
                        filterJson.put("fancyColorIntensity", f);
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
                        filterJson.put("fancyColorOvertone", f);
                    }
                }

            }

            if (weightRangesJson.length() > 0) {
                filterJson.put("listOfFromToWeights", weightRangesJson);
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
                filterJson.put("clarity", arr);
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
                        filterJson.put("listOfCut", arr);
                    }
                }

            } else {
                // Example: plain color, one shape, isCutRequired false, save false and fromSearch
                // false, so listOfCut is left out; with no shape selected, any selected cut is
                // always sent.
                if (selectedShapes.size() > 0) {
                    if (isCutRequired) {
                        if (arr.length() > 0) {
                            filterJson.put("listOfCut", arr);
                        }

                    } else {
                        if (save || fromSearch) {
                            if (arr.length() > 0) {
                                filterJson.put("listOfCut", arr);
                            }
                        }
                    }
                } else {
                    if (arr.length() > 0) {
                        filterJson.put("listOfCut", arr);
                    }


                }
            }

            // Always written, so the receiver sees the fancy mode even when no fancy values are
            // chosen.
            filterJson.put("isFancyColor", fancyColorSelected);
            if (colorSelected2 && caratSelected && cps1Selected) {
                filterJson.put("is3EX", true);
            } else {
                filterJson.put("is3EX", false);
            }

            // is3VG needs all six flags, including the three that is3EX needs, so is3VG true
            // always comes with is3EX true.
            if (colorSelected2 && caratSelected && cps1Selected && cps2Selected && cutSelectedC && cps3Selected) {
                filterJson.put("is3VG", true);
            } else {
                filterJson.put("is3VG", false);
            }
            if (brandNoneFlag && busy) {
                filterJson.put("isNOBGM", true);
            } else {
                filterJson.put("isNOBGM", false);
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
                filterJson.put("listOfPolish", arr);
            }

            arr = new JSONArray();
            if (selectedSyms.size() > 0) {
                for (int i = 0; i < selectedSyms.size(); i++) {
                    arr.put(selectedSyms.get(i).getItemName());
                }
            }
            if (arr.length() > 0) {
                filterJson.put("listOfSym", arr);
            }

            arr = new JSONArray();
            if (selectedFlous.size() > 0) {
                for (int i = 0; i < selectedFlous.size(); i++) {
                    arr.put(selectedFlous.get(i).getItemName());
                }
            }
            if (arr.length() > 0) {
                filterJson.put("listOfFlou", arr);
            }

            arr = new JSONArray();
            if (selectedMilkies.size() > 0) {
                for (int i = 0; i < selectedMilkies.size(); i++) {
                    arr.put(selectedMilkies.get(i).getName());
                }
            }
            if (arr.length() > 0) {
                filterJson.put("milky", arr);
            }

            arr = new JSONArray();
            if (selectedBrowns.size() > 0) {
                for (int i = 0; i < selectedBrowns.size(); i++) {
                    arr.put(selectedBrowns.get(i).getBrnName());
                }
            }
            if (arr.length() > 0) {
                filterJson.put("shade", arr);
            }

            arr = new JSONArray();
            if (selectedLabs.size() > 0) {
                for (int i = 0; i < selectedLabs.size(); i++) {
                    arr.put(selectedLabs.get(i).getName());
                }
            }
            if (arr.length() > 0) {
                filterJson.put("lab", arr);
            }

            arr = new JSONArray();
            if (selectedCountries.size() > 0) {
                for (int i = 0; i < selectedCountries.size(); i++) {
                    arr.put(selectedCountries.get(i).getName());
                }
            }
            if (arr.length() > 0) {
                filterJson.put("country", arr);
            }

            // Each non-empty range field is parsed with Float.valueOf and sent as a number; unlike
            // the stone ID field, the text is not trimmed before the emptiness test.
            if (!caratMinInput.getText().toString().isEmpty()) {
                filterJson.put("fromDepth", Float.valueOf(caratMinInput.getText().toString()));
            }
            if (!caratMaxInput.getText().toString().isEmpty()) {
                filterJson.put("toDepth", Float.valueOf(caratMaxInput.getText().toString()));
            }

            if (!caratInput.getText().toString().isEmpty()) {
                filterJson.put("fromTable", Float.valueOf(caratInput.getText().toString()));
            }
            if (!certLayout4.getText().toString().isEmpty()) {
                filterJson.put("toTable", Float.valueOf(certLayout4.getText().toString()));
            }

            if (!certInput4.getText().toString().isEmpty()) {
                filterJson.put("fromCrownAngle", Float.valueOf(certInput4.getText().toString()));
            }
            if (!crownAngleToEdit.getText().toString().isEmpty()) {
                filterJson.put("toCrownAngle", Float.valueOf(crownAngleToEdit.getText().toString()));
            }

            if (!crHeightFromInput.getText().toString().isEmpty()) {
                filterJson.put("fromCrownHeight", Float.valueOf(crHeightFromInput.getText().toString()));
            }
            if (!crHeightToInput.getText().toString().isEmpty()) {
                filterJson.put("toCrownHeight", Float.valueOf(crHeightToInput.getText().toString()));
            }

            if (!depthMinInput.getText().toString().isEmpty()) {
                filterJson.put("fromPavilionAngle", Float.valueOf(depthMinInput.getText().toString()));
            }
            if (!depthMaxInput.getText().toString().isEmpty()) {
                filterJson.put("toPavilionAngle", Float.valueOf(depthMaxInput.getText().toString()));
            }

            if (!designInput.getText().toString().isEmpty()) {
                filterJson.put("fromPavilionHeight", Float.valueOf(designInput.getText().toString()));
            }
            if (!depthInput.getText().toString().isEmpty()) {
                filterJson.put("toPavilionHeight", Float.valueOf(depthInput.getText().toString()));
            }

            if (!fromLength.getText().toString().isEmpty()) {
                filterJson.put("fromLength", Float.valueOf(fromLength.getText().toString()));
            }
            if (!crownInput.getText().toString().isEmpty()) {
                filterJson.put("toLength", Float.valueOf(crownInput.getText().toString()));
            }

            if (!depthInput3.getText().toString().isEmpty()) {
                filterJson.put("fromWidth", Float.valueOf(depthInput3.getText().toString()));
            }
            if (!widthToEdit.getText().toString().isEmpty()) {
                filterJson.put("toWidth", Float.valueOf(widthToEdit.getText().toString()));
            }

            if (!fromHeight.getText().toString().isEmpty()) {
                filterJson.put("fromHeight", Float.valueOf(fromHeight.getText().toString()));
            }
            if (!heightMaxInput.getText().toString().isEmpty()) {
                filterJson.put("toHeight", Float.valueOf(heightMaxInput.getText().toString()));
            }

            if (!discountInput1.getText().toString().isEmpty()) {
                filterJson.put("fromRatio", Float.valueOf(discountInput1.getText().toString()));
            }
            if (!discountInput2.getText().toString().isEmpty()) {
                filterJson.put("toRatio", Float.valueOf(discountInput2.getText().toString()));
            }

            // Girdle values are checked as numbers but sent as text
            if (!fromGirdle.getText().toString().isEmpty()) {
                Float.valueOf(fromGirdle.getText().toString());

                filterJson.put("fromGirdle", fromGirdle.getText().toString());

            }
            if (!girdleInput4.getText().toString().isEmpty()) {
                Float.valueOf(girdleInput4.getText().toString());

                filterJson.put("toGirdle", girdleInput4.getText().toString());

            }

            if (!culetInput3.getText().toString().isEmpty()) {
                filterJson.put("fromTotal", Float.valueOf(culetInput3.getText().toString()));
            }
            if (!colorInput.getText().toString().isEmpty()) {
                filterJson.put("toTotal", Float.valueOf(colorInput.getText().toString()));
            }

            if (!discFromEdit.getText().toString().isEmpty()) {
                filterJson.put("fromDisc", Float.valueOf(discFromEdit.getText().toString()));
            }
            if (!discToEdit.getText().toString().isEmpty()) {
                filterJson.put("toDisc", Float.valueOf(discToEdit.getText().toString()));
            }

            if (!caratFromInput.getText().toString().isEmpty()) {
                filterJson.put("fromPerCarat", Float.valueOf(caratFromInput.getText().toString()));
            }
            if (!caratToInput.getText().toString().isEmpty()) {
                filterJson.put("toPerCarat", Float.valueOf(caratToInput.getText().toString()));
            }

            // Both flags true or both false leaves isKeyToSymInclude out of the request entirely.
            if (isEnabled && !hasSearch) {
                filterJson.put("isKeyToSymInclude", true);
            } else if (!isEnabled && hasSearch) {
                filterJson.put("isKeyToSymInclude", false);
            }


            // The key-to-symbol values are copied in list order into keyToSym.
            if (includedExcludedKeys.size() > 0) {
                JSONArray f = new JSONArray();
                for (String s : includedExcludedKeys) {
                    f.put(s);
                }
                if (f.length() > 0) {
                    filterJson.put("keyToSym", f);
                }
            }


            if (pendingLabels.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : pendingLabels) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    filterJson.put("listOfTableBlackInclusion", fs);
                }
            }


            if (clarityKeys.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : clarityKeys) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    filterJson.put("listOfTableOpenInclusion", fs);
                }
            }


            if (culetConditions.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : culetConditions) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    filterJson.put("listOfCuletCondition", fs);
                }
            }


            if (colorKeys.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : colorKeys) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    filterJson.put("listOfSideTableBlackInclusion", fs);
                }
            }

            if (selectedFilters.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : selectedFilters) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    filterJson.put("listOfTableWhiteInclusion", fs);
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
                    filterJson.put("listOfExtraFacetCondition", fs);
                }
            }


            // Rough origins go out under roughOrigin in list order.
            if (selectedRoughOrigins.size() > 0) {
                JSONArray fs = new JSONArray();
                for (String s : selectedRoughOrigins) {
                    fs.put(s);
                }
                if (fs.length() > 0) {
                    filterJson.put("roughOrigin", fs);
                }
            }

            // Only a true value is ever written; when noBlackSelected is false the key is absent,
            // not false.
            if (noBlackSelected) {
                filterJson.put("isNOBLACK", true);
            }


            // This local hides the field of the same name; it becomes true only when eBidLayout is
            // visible and the field is true, and it drives the routing below.
            boolean fancyOnly = false;
            // When eBidLayout is not visible, isRegularStone is left out and the local stays
            // false.
            if (eBidLayout.getVisibility() == View.VISIBLE) {
                if (!this.fancyOnly) {
                    filterJson.put("isRegularStone", true);
                } else {
                    filterJson.put("isRegularStone", false);
                    fancyOnly = true;
                }
            }

            // Both tests reject only the empty string, so any non-empty text is sent under
            // stoneId.
            if (!lastCountryFilter.equals("") && lastCountryFilter.length() > 0) {
                filterJson.put("stoneId", lastCountryFilter);
            }

            if (filterJson.length() > 0) {
                // Save with a name goes to postForm; save without a name but with saveSearchName
                // goes to showUpdateDialog; otherwise fromSearch goes to submitFilterRequest, bid
                // mode goes to openBidResults and everything else goes to submitJewel.
                if (save) {
                    if (!saveName.equals("")) {
                        postForm(filterJson);
                    } else if (saveSearchName != null) {

                        showUpdateDialog(filterJson);

                    }
                } else {
                    if (fromSearch) {
                        submitFilterRequest(filterJson);
                    } else {
                        if (fancyOnly) {
                            // The stored preference is overwritten before the bid results open.
                            PrefsStore.setRevisedFilterObject(appContext, "");
                            openBidResults(filterJson);
                        } else {
                            // The local fancyOnly is always false on this branch, so submitJewel
                            // always receives false here.
                            submitJewel(filterJson, fancyOnly);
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

    /*
     * Diamond search filter screen that keeps option lists for milky, brown, lab and country grades
     * alongside the subsets the user has picked. Toggle methods flip entries in those subsets,
     * optionally widening a pick into a contiguous range, then call the matching refresh method. The
     * milky and brown "NON"/"NONE" entries share two flags that decide whether the "all" label is
     * highlighted. A date picker writes dd/MM/yyyy text into a field, bounded below by the "from"
     * date. updateTabStyles2 syncs label and button styling from the boolean flags, and S0 attaches a
     * text watcher to every input field.
     */


    private MultiSelectSpinner polishFilter, tableBlackFilter;
    /**
     * onDateSet writes to the field only while this is true, and both the date callback and the
     * cancel button reset it to false.
     */
    /**
     * Keeps a second date picker from opening while one is pending; nothing in onClick clears it.
     */
    private boolean dateDialogOpen =false;

    /**
     * Style flags for the 30-day and 7-day preset buttons; claritySelected becomes true once
     * either preset is tapped.
     */
    private boolean brownAllSelected = false;



    /**
     * Opens a date picker on the given field and starts it at today's date.
     */
    private void showDatePicker2(final TextInputEditText text){

        Calendar cdate=Calendar.getInstance();
        int year=cdate.get(Calendar.YEAR);
        int month=cdate.get(Calendar.MONTH);
        int dayofmonth=cdate.get(Calendar.DATE);
        final DatePickerDialog dialog=new DatePickerDialog(appContext, new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // formatted as dd/MM/yyyy
                String showdate = "";
                // DatePicker months are zero-based, so one is added before display; for example,
                // day 5 and month index 2 become "05/03/" followed by the year.
                int month= monthOfYear+1;
                if(dayOfMonth<=9){
                    showdate += "0"+dayOfMonth;
                }else{
                    showdate += dayOfMonth;
                }
                showdate +="/";
                if(month <= 9){
                    showdate += "0"+month;
                }else{
                    showdate += month;
                }
                showdate +="/";
                showdate +=year;
                // A pick that arrives while the flag is false leaves the field unchanged.
                if(dateDialogOpen){
                    text.setText(showdate);
                    dateDialogOpen =false;
                }
            }
        }, year, month, dayofmonth);

        // This listener is attached only to the negative button, so the check always holds; it
        // clears the flag so a later pick is not written.
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(com.nordalin.shivamjewels.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dateDialogOpen =false;
                }
            }
        });
        // Assumes the existing text has the dd/MM/yyyy form that onDateSet writes: part 2 is the
        // year, part 0 the day, and the month is shifted back to zero-based for updateDate.
        if(!(text.getText().toString().trim().isEmpty()) && text.getText().toString().trim().contains("/")){
            String[] date = text.getText().toString().trim().split("/");
            int inputYear = Integer.parseInt(date[2]);
            int inputMonth = Integer.parseInt(date[1]);
            int inputDay = Integer.parseInt(date[0]);
            dialog.getDatePicker().updateDate(inputYear, inputMonth-1, inputDay);
        }
        // the picked date may not be earlier than the "from" date, or than today when none is set
        if(!(fromDateInput.getText().toString().trim().isEmpty())) {

            // The bound is built from today's calendar with the day, month and year replaced, so
            // it keeps the current time of day.
            if(fromDateInput.getText().toString().trim().contains("/")){
                String[] date = fromDateInput.getText().toString().trim().split("/");
                int fromYear = Integer.parseInt(date[2]);
                int fromMonth = Integer.parseInt(date[1]);
                int fromDay = Integer.parseInt(date[0]);
                Calendar minDate = Calendar.getInstance();
                minDate.set(Calendar.DATE, fromDay);
                minDate.set(Calendar.MONTH, fromMonth - 1);
                minDate.set(Calendar.YEAR, fromYear);
                dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            }
        }else{
            // Putting the minimum one second in the past keeps today selectable even if the dialog
            // opens in the same instant.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        dialog.show();

        // Called after show; from then on back presses and outside touches do not dismiss the
        // dialog, so it closes only through its buttons.
        dialog.setCancelable(false);
    }



    /**
     * When an entry is added and more than one is selected, every entry between the lowest and
     * highest selected positions is also added; removing an entry removes only that one, so gaps
     * can remain.
     */
    private void toggleCountry(int position){

        if(selectedCountries.contains(countryList.get(position))){
            selectedCountries.remove(countryList.get(position));
        }else{
            selectedCountries.add(countryList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedCountries.size() > 1){
                // from starts at the last index and to at zero, so the first real position narrows
                // both; if no selected entry is still in the list, from stays above to and the
                // fill loop does not run.
                int from = countryList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedCountries.size();ff++){
                    int newpos = countryList.indexOf(selectedCountries.get(ff));
                    // indexOf uses equals; entries no longer present in countryList return -1 and
                    // are left out of the bounds.
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                // Example: with five countries where positions 1 and 3 are selected, from becomes
                // 1 and to becomes 3, so position 2 is added.
                for(int fff=from;fff<=to;fff++){
                    if(!selectedCountries.contains(countryList.get(fff))){
                        selectedCountries.add(countryList.get(fff));
                    }
                }
            }
        }
        refreshCountryAdapter();
    }


    /**
     * Shows the form and bottom bar, then restyles the colour and clarity labels, the colour
     * buttons and the action label from the current flags.
     */
    private void updateTabStyles2() {
        formLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // With claritySelected set, brownAllSelected takes priority and highlights the clarity
        // label; colorChanged highlights the colour label; if neither is set, the labels keep
        // their current style.
        if (claritySelected) {
            if (brownAllSelected) {
                colorLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
                colorLabel.setTextColor(getActivity().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                clarityTextView.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.rect_primary_border);
                clarityTextView.setTextColor(getActivity().getResources().getColor(com.nordalin.shivamjewels.R.color.white));
            } else if (colorChanged) {
                colorLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.rect_primary_border);
                colorLabel.setTextColor(getActivity().getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                clarityTextView.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
                clarityTextView.setTextColor(getActivity().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
            }
        } else{
            colorLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
            colorLabel.setTextColor(getActivity().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
            clarityTextView.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.edittext_bg);
            clarityTextView.setTextColor(getActivity().getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
        }


        // When fancyColorSelected is true, this block is skipped and the layouts and buttons keep
        // their current state.
        if(!fancyColorSelected){
            colorLayout.setVisibility(View.VISIBLE);
            fancyColorLayout.setVisibility(View.GONE);
            colorButton.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.round_white_bg);
            colorButton.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.selection_color));
            fancyColorButton.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.round_white_bg);
            fancyColorButton.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
        }

        // fromSearch switches the action label and icon between the create-demand text and the
        // search text.
        if(fromSearch){
            actionLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.createDemand));
            imageFilterTwo.setImageResource(com.nordalin.shivamjewels.R.drawable.ic_demand);
        }else{
            actionLabel.setText(appContext.getResources().getString(com.nordalin.shivamjewels.R.string.search));
            imageFilterTwo.setImageResource(com.nordalin.shivamjewels.R.drawable.ic_search_white);
        }

    }


    /**
     * Only inflates the layout; the view fields used by the other methods must be assigned before
     * S0 or any toggle runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.nordalin.shivamjewels.R.layout.fragment_search, container, false);
        return v;
    }



    public Fragment getContentFragment() {
        return getParentFragmentManager().findFragmentById(com.nordalin.shivamjewels.R.id.content_frame);
    }


    /**
     * Range version of the brown toggle: it applies the same contiguous fill as toggleCountry,
     * then updates the "NON"/"NONE" highlight.
     */
    public void toggleBrownRange(int position){
        if(selectedBrowns.contains(brownList.get(position))){
            selectedBrowns.remove(brownList.get(position));
        }else{
            selectedBrowns.add(brownList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedBrowns.size() > 1){
                int from = brownList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedBrowns.size();ff++){
                    int newpos = brownList.indexOf(selectedBrowns.get(ff));
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                for(int fff=from;fff<=to;fff++){
                    if(!selectedBrowns.contains(brownList.get(fff))){
                        selectedBrowns.add(brownList.get(fff));
                    }
                }
            }
        }
        // the "all" label is highlighted only while both the milky and brown "none" entries are selected
        if (brownList.get(position).getBrnName().equals("NON")
                || brownList.get(position).getBrnName().equals("NONE")) {
            if(brandNoneFlag){
                brandNoneFlag =false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                brandNoneFlag =true;
                if (busy) {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                } else {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }

        refreshBrownAdapter();
    }


    /**
     * Single-entry milky toggle with no range fill; the "NON"/"NONE" flag is handled before the
     * selection changes, but the two steps do not depend on each other.
     */
    public void toggleMilky(int position){

        // Name matching is exact and case-sensitive, so only "NON" or "NONE" affects the shared
        // flags.
        if(milkyList.get(position).getName().equals("NON") || milkyList.get(position).getName().equals("NONE")){
            if(busy){
                busy=false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                busy=true;
                // The milky counterpart of the brown check: the label is highlighted only when
                // brandNoneFlag is already set as busy turns on.
                if(brandNoneFlag){
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                }else{
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }
        if (selectedMilkies.contains(milkyList.get(position))) {
            selectedMilkies.remove(milkyList.get(position));
        }else{
            selectedMilkies.add(milkyList.get(position));

        }

        refreshMilkyAdapter();
    }


    @Override
    public void onPause() {
        // Removes the watchers onResume added, so a field has one watcher at a time.
        for (FieldTextWatcher watcher : fieldWatchers)
            ((TextView) watcher.view).removeTextChangedListener(watcher);
        fieldWatchers.clear();
        super.onPause();
    }



    /**
     * Single-entry brown toggle: the same flag handling as toggleBrownRange, but only the tapped
     * entry is added or removed.
     */
    public void toggleBrown(int position){
        if(selectedBrowns.contains(brownList.get(position))){
            selectedBrowns.remove(brownList.get(position));
        }else{
            selectedBrowns.add(brownList.get(position));
        }
        if (brownList.get(position).getBrnName().equals("NON")
                || brownList.get(position).getBrnName().equals("NONE")) {
            if(brandNoneFlag){
                brandNoneFlag =false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                brandNoneFlag =true;
                if (busy) {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                } else {
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }

        refreshBrownAdapter();
    }


    /**
     * Range toggle for labs with no "NON"/"NONE" handling; adding fills every lab between the
     * lowest and highest selected positions.
     */
    public void toggleLabRange(int position){

        if(selectedLabs.contains(labList.get(position))){
            selectedLabs.remove(labList.get(position));
        }else{

            selectedLabs.add(labList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedLabs.size() > 1){
                int from = labList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedLabs.size();ff++){
                    int newpos = labList.indexOf(selectedLabs.get(ff));
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                for(int fff=from;fff<=to;fff++){
                    if(!selectedLabs.contains(labList.get(fff))){
                        selectedLabs.add(labList.get(fff));
                    }
                }
            }
        }

        refreshLabAdapter();
    }



    /**
     * Range version of toggleMilky: the flag handling is the same, followed by the contiguous fill
     * on add.
     */
    public void toggleMilkyRange(int position){
        if(milkyList.get(position).getName().equals("NON") || milkyList.get(position).getName().equals("NONE")){
            if(busy){
                busy=false;
                allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
            }else{
                busy=true;
                if(brandNoneFlag){
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.white));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_selection_bg);
                    brandOnlyFlag = true;
                }else{
                    allLabel.setTextColor(appContext.getResources().getColor(com.nordalin.shivamjewels.R.color.text_black));
                    allLabel.setBackgroundResource(com.nordalin.shivamjewels.R.drawable.cps_bg);
                    brandOnlyFlag = false;
                }
            }
        }
        if (selectedMilkies.contains(milkyList.get(position))) {
            selectedMilkies.remove(milkyList.get(position));
        }else{
            selectedMilkies.add(milkyList.get(position));
            // fill in every entry between the lowest and highest selected position
            if(selectedMilkies.size() > 1){
                int from = milkyList.size()-1,
                        to = 0;
                for(int ff=0;ff<selectedMilkies.size();ff++){
                    int newpos = milkyList.indexOf(selectedMilkies.get(ff));
                    if(newpos != -1){
                        if (newpos < from){
                            from = newpos;
                        }
                        if(newpos > to){
                            to = newpos;
                        }
                    }
                }
                for(int fff=from;fff<=to;fff++){
                    if(!selectedMilkies.contains(milkyList.get(fff))){
                        selectedMilkies.add(milkyList.get(fff));
                    }
                }
            }
        }
        refreshMilkyAdapter();
    }


    /**
     * Each input gets its own FieldTextWatcher bound to that field, so every field must already be
     * assigned when this runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        discountInput1.addTextChangedListener(new FieldTextWatcher(discountInput1));
        discountInput2.addTextChangedListener(new FieldTextWatcher(discountInput2));
        caratMinInput.addTextChangedListener(new FieldTextWatcher(caratMinInput));
        caratMaxInput.addTextChangedListener(new FieldTextWatcher(caratMaxInput));
        caratInput.addTextChangedListener(new FieldTextWatcher(caratInput));
        certLayout4.addTextChangedListener(new FieldTextWatcher(certLayout4));
        certInput4.addTextChangedListener(new FieldTextWatcher(certInput4));
        crownAngleToEdit.addTextChangedListener(new FieldTextWatcher(crownAngleToEdit));
        crHeightFromInput.addTextChangedListener(new FieldTextWatcher(crHeightFromInput));
        crHeightToInput.addTextChangedListener(new FieldTextWatcher(crHeightToInput));
        depthMinInput.addTextChangedListener(new FieldTextWatcher(depthMinInput));
        depthMaxInput.addTextChangedListener(new FieldTextWatcher(depthMaxInput));
        designInput.addTextChangedListener(new FieldTextWatcher(designInput));
        depthInput.addTextChangedListener(new FieldTextWatcher(depthInput));
        fromLength.addTextChangedListener(new FieldTextWatcher(fromLength));
        crownInput.addTextChangedListener(new FieldTextWatcher(crownInput));
        depthInput3.addTextChangedListener(new FieldTextWatcher(depthInput3));
        widthToEdit.addTextChangedListener(new FieldTextWatcher(widthToEdit));
        fromHeight.addTextChangedListener(new FieldTextWatcher(fromHeight));
        heightMaxInput.addTextChangedListener(new FieldTextWatcher(heightMaxInput));
        fromGirdle.addTextChangedListener(new FieldTextWatcher(fromGirdle));
        girdleInput4.addTextChangedListener(new FieldTextWatcher(girdleInput4));
        culetInput3.addTextChangedListener(new FieldTextWatcher(culetInput3));
        colorInput.addTextChangedListener(new FieldTextWatcher(colorInput));
        discFromEdit.addTextChangedListener(new FieldTextWatcher(discFromEdit));
        discToEdit.addTextChangedListener(new FieldTextWatcher(discToEdit));
        caratFromInput.addTextChangedListener(new FieldTextWatcher(caratFromInput));
        caratToInput.addTextChangedListener(new FieldTextWatcher(caratToInput));
        stoneIdField.addTextChangedListener(new FieldTextWatcher(stoneIdField));
        certificateEdit.addTextChangedListener(new FieldTextWatcher(certificateEdit));
        // Read after the watchers are attached; the result is stored in parentFragment for later
        // use.
        parentFragment = getContentFragment();

    }

    /*
     * Keeps the selection state for a diamond search filter screen. For each attribute (shape, weight
     * range, color, clarity, cut, polish, symmetry, fluorescence, milky, brown, lab, country) it holds
     * the full option list and a selected sublist. Toggle methods change a selected list in response
     * to a tapped position and then call the matching refresh method. That method hands both lists to
     * the attribute's adapter and calls its m(). onViewCreated sets up the session, user id and title,
     * then runs the view, listener, filter and option-loading helpers in a fixed order.
     */



    /**
     * Position 0 toggles every shape at once; other positions toggle one shape and keep the "All"
     * entry consistent. Example: shapes = [All, ROUND, OVAL, PEAR]; picking ROUND, OVAL and PEAR
     * one by one brings selectedShapes to size 3, which equals shapes.size() - 1, so All is
     * inserted at index 0 and the flag is set.
     */
    public void toggleShape(int position) {
        if (position == 0) {
            if (!allShapesSelected) {
                // Removing first keeps shapes that were already picked one by one from being added
                // twice by addAll.
                selectedShapes.removeAll(shapes);
                selectedShapes.addAll(shapes);
                allShapesSelected = true;
            } else {
                // A new list replaces the one the adapter still references, so refreshShapeAdapter
                // must run afterwards to hand the adapter the new reference.
                selectedShapes = new ArrayList<>();
                allShapesSelected = false;
            }
        } else {
            // If "All" (position 0) is already selected, remove it
            if (selectedShapes.contains(shapes.get(position))) {
                selectedShapes.remove(shapes.get(position));
                if (allShapesSelected) {
                    selectedShapes.remove(0); // remove "All" if any single unselected
                    allShapesSelected = false;
                }
            } else {

                selectedShapes.add(shapes.get(position));

                // Check if all individual shapes are selected (excluding "All" at index 0)
                if (selectedShapes.size() == (shapes.size() - 1)) {
                    allShapesSelected = true;
                    selectedShapes.add(0, shapes.get(0)); // add "All"
                } else {
                    allShapesSelected = false;
                }
            }
        }
        // The loop breaks on the first name containing "ROUND"; if none does, the last assignment
        // leaves the flag false.
        if (selectedShapes.size() > 0) {
            for (Shape shape : selectedShapes) {
                isCutRequired = (selectedShapes.size() > 1) ?
                        shape.getName().contains("ROUND") : shape.getName().contains("ROUND");
                if (isCutRequired) {
                    break;
                }
            }
        } else {
            isCutRequired = false;
        }

        refreshShapeAdapter();
    }
    /**
     * A label that is already selected is removed from the chip view, from weightRangesJson and
     * from weightRanges, and both carat fields are cleared. An unselected label is instead parsed
     * into the carat fields. Both paths then call addWeightRange and refreshLabelAdapter.
     */
    public void toggleWeight(int position) {
        int index=0;
        if (weightRanges.contains(labelOptions.get(position))){
           // Every chip whose text equals the tapped label is removed, so duplicate chips go too.
           List<String> listOfLabels=autoLabelView.getListOfLabels();
          for(int i=0;i<listOfLabels.size();i++){
             if(listOfLabels.get(i).equals(labelOptions.get(position))){
                 autoLabelView.removeLabel(listOfLabels.get(i));
             }
          }
            // Each JSON entry is rebuilt as fromWeight + " - " + toWeight and compared with the
            // tapped label text.
            while (index<weightRangesJson.length()){
                try {
                    if ((weightRangesJson.getJSONObject(index).get("fromWeight").toString()+" - "+weightRangesJson.getJSONObject(index).get("toWeight").toString()).equals(labelOptions.get(position))){
                        weightRangesJson.remove(index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                index++;
            }

            weightRanges.remove(labelOptions.get(position));
            caratFromEdit.setText("");
            caratToEdit.setText("");
    }else {
            // The open-ended range only has a lower bound
            if(labelOptions.get(position).equals("5.00+")){
                 // Only the from field is written, and it gets the label text unchanged.
                 caratFromEdit.setText(labelOptions.get(position));
            }else{
            // Example: "1.00 - 1.49" splits on "-" into "1.00 " and " 1.49", which trim to 1.00
            // and 1.49 for the from and to fields.
            String []  weightRange = labelOptions.get(position).split("-");
                if (weightRange!=null){
                caratFromEdit.setText("");
                caratToEdit.setText("");
                caratFromEdit.setText(weightRange[0].trim());
                caratToEdit.setText(weightRange[1].trim());
            }
          }

        }
        addWeightRange();
        refreshLabelAdapter();

    }
    /**
     * Deselecting removes only the tapped color and never trims the colors on either side.
     * Selecting adds the tapped color and then every color lying between the lowest and highest
     * selected indexes in colorList.
     */
    public void toggleColor(int position) {
        if (selectedColors.contains(colorList.get(position))) {
            selectedColors.remove(colorList.get(position));

        } else {

            selectedColors.add(colorList.get(position));
            // Also select every color between the lowest and highest selected ones
            if (selectedColors.size() > 1) {
                // The bounds start inverted, so the first valid index found overwrites both.
                // Example: with index 1 selected and index 4 tapped, firstIndex becomes 1 and
                // lastIndex 4. Indexes 2 and 3 are then appended, so selectedColors stays in
                // insertion order, not colorList order.
                int firstIndex = colorList.size() - 1;
                int lastIndex = 0;

                for (int i = 0; i < selectedColors.size(); i++) {

                    int index = colorList.indexOf(selectedColors.get(i));
                    // A selected color not found in colorList gives -1 and is left out of the
                    // bounds.
                    if (index != -1) {
                        if (index < firstIndex)
                            firstIndex = index;
                        if (index > lastIndex)
                            lastIndex = index;
                    }
                }

                for (int i = firstIndex; i <= lastIndex; i++) {
                    if (!selectedColors.contains(colorList.get(i))) {
                        selectedColors.add(colorList.get(i));
                    }
                }
            }
        }
        refreshColorAdapter();

    }

/**
 * appContext and sessionManager are set before the title call and every helper that follows. Views
 * are bound before listeners, styles and input filters are applied. The lists are reset before the
 * masters are fetched and the options are loaded.
 */
@Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    appContext = getActivity();
    sessionManager = new SessionManager(appContext);
    // The user details map is read under "uId"; the cast throws ClassCastException if that value
    // is not a String.
    userId = (String) sessionManager.getUserDetails().get("uId");
    UiUtils.setActionBarTitle(appContext,appContext.getResources().getString(R.string.diamondSearch));

    bindViews(view);
    bindClickListeners();
    updateTabStyles2();
    applyInputFilters();
    resetFilterLists();
    resetFilters();
    fetchFilterMasters();
    loadFilterOptions();
}

    /**
     * Each refresh method assigns the fragment's own list objects to the adapter, so both share
     * the same lists, and then calls m(). A toggle that replaces a list must therefore refresh
     * again.
     */
    public void refreshShapeAdapter() {

       shapeAdapter.selectedShapes = selectedShapes;
        shapeAdapter.shapes = shapes;
       shapeAdapter.notifyDataSetChanged();
    }
    /**
     * The StringAdapter in caratAdapter serves the weight labels: weightRanges is its selected
     * items and labelOptions its items.
     */
    public void refreshLabelAdapter() {

        caratAdapter.selectedItems = weightRanges;
        caratAdapter.items = labelOptions;
        caratAdapter.notifyDataSetChanged();
    }
    public void refreshClarityAdapter() {

        clarityAdapter.selectedItems = selectedClarities;
        clarityAdapter.items = clarities;
        clarityAdapter.notifyDataSetChanged();
    }
    /**
     * colorAdapter, not caratAdapter, is the one that gets the color lists.
     */
    public void refreshColorAdapter() {

        colorAdapter.selected = selectedColors;
        colorAdapter.colors = colorList;
        colorAdapter.notifyDataSetChanged();
    }
    public void refreshCountryAdapter() {

        countryAdapter.selectedCountries = selectedCountries;
        countryAdapter.countries = countryList;
         countryAdapter.notifyDataSetChanged();
    }
    public void refreshCutAdapter() {

        cutAdapter.selectedCuts = selectedCuts;
        cutAdapter.cuts = cutItems;
         cutAdapter.notifyDataSetChanged();
    }
    public void refreshFlouAdapter() {

        flouAdapter.selectedFlous = selectedFlous;
        flouAdapter.flous = flouItems;
         flouAdapter.notifyDataSetChanged();
    }
    public void refreshLabAdapter() {

        labAdapter.selectedItems = selectedLabs;
        labAdapter.items = labList;
         labAdapter.notifyDataSetChanged();
    }
    public void refreshMilkyAdapter() {

        milkyAdapter.selectedItems = selectedMilkies;
        milkyAdapter.items = milkyList;
         milkyAdapter.notifyDataSetChanged();
    }
    public void refreshPolishAdapter() {

        polishAdapter.selectedItems = selectedPolishes;
        polishAdapter.items = polishItems;
         polishAdapter.notifyDataSetChanged();
    }
    public void refreshBrownAdapter() {

        brownAdapter.selectedList = selectedBrowns;
        brownAdapter.brownList = brownList;
         brownAdapter.notifyDataSetChanged();
    }
    /**
     * Same pattern as the other refresh methods, using the symmetry lists selectedSyms and
     * symItems.
     */
    public void refreshSymAdapter() {

        symAdapter.selected = selectedSyms;
        symAdapter.items = symItems;
         symAdapter.notifyDataSetChanged();
    }

    /*
     * Handles every tap on a diamond search form. It covers the All toggles for the cut, polish,
     * symmetry, clarity, colour, fluorescence, milky, shade, lab and country lists, the EX, VG,
     * no-black and milky/shade buttons, the date and thumbs controls, and the actions that reset, run,
     * update or save a search. Each All tap flips a boolean, sets that list's selection to either
     * empty or a full copy of the loaded items, then calls the list's refresh method. The combined
     * buttons are restyled from per-list flags, so those flags must stay in step with the all-selected
     * flags. Search and update pass every min/max pair through validateRange, then handle the carat
     * weight range and the include/exclude keys, and only then submit.
     */
    /**
     * Serves as the click listener for the form's views and also declares the item-selected listener
     * interface. In onClick the view id picks one branch, and most branches read and write the boolean
     * fields below rather than the views' own state, so a change to one flag can change how a later
     * tap on another control behaves.
     */

    private MultiSelectSpinner extraSpinner;
    String filterCutId = "-1";

    private boolean allCountrySelected = false;

    /**
     * Used as the shape list's fixed pixel height whenever the More Shape tap collapses the list.
     */
    private int pendingRequests = 0;

    /**
     * True while the shape list is held at its fixed collapsed height.
     */
    boolean shapesCollapsed = true;



    @Override
    public void onClick(View v) {
        // The view id selects the branch; an id with no case here does nothing.
        switch (v.getId()) {
            case R.id.linearReset:
                // Clears the stored filter name, sort name and sort order before resetForm, so a
                // later search does not start with a stored filter or sort.
                PrefsStore.setFilterName(appContext, "");
                PrefsStore.setSortName(appContext, "");
                PrefsStore.setShortOrder(appContext, "");
                resetForm();
                break;
            case R.id.linearSearch:
                // Captured first, so the text is kept even when a check below stops the search.
                lastCountryFilter = editFilterW.getText().toString();
                PrefsStore.setFilterName(appContext, "");
                PrefsStore.setSortName(appContext, "");
                PrefsStore.setShortOrder(appContext, "");
                // Each call checks one min/max pair; && stops at the first pair that fails, so
                // validateRange is not called for the pairs after it and nothing is submitted.
                if (validateRange(caratMinInput, caratMaxInput) && validateRange(caratInput, certLayout4) &&
                        validateRange(certInput4, crownAngleToEdit) && validateRange(depthMinInput, depthMaxInput) &&
                        validateRange(depthMinInput, depthMaxInput) && validateRange(designInput, depthInput) &&
                        validateRange(fromLength, crownInput) && validateRange(depthInput3, widthToEdit) &&
                        validateRange(fromHeight, heightMaxInput) && validateRange(discountInput1, discountInput2) &&
                        validateRange(fromGirdle, girdleInput4) &&
                        validateRange(culetInput3, colorInput) &&
                        validateRange(discFromEdit, discToEdit) &&
                        validateRange(caratFromInput, caratToInput)) {

                    if (validateRange(certInput4, crownAngleToEdit)) {

                        // The weight range is added only when both carat fields have text after
                        // trimming; for example from "0.5" and to " " counts as empty and skips
                        // addWeightRange.
                        if (caratFromEdit.getText().toString().trim().length() >= 1 && caratToEdit.getText().toString().trim().length() >= 1) {


                            addWeightRange();
                        } else {
                            // Cleared here so a true value left from an earlier tap cannot block a
                            // search that has no weight range.
                            searchPending = false;
                        }

                        // A true value left after addWeightRange ends the tap here, before the
                        // include/exclude check and before any submit.
                        if (searchPending) {
                            return;
                        }

                        // true when exactly one of thumbs up / thumbs down is chosen
                        boolean symbolsSelected = (isEnabled && !hasSearch) || (!isEnabled && hasSearch);


                        // Keys and thumbs must agree. With thumbs up chosen (isEnabled true,
                        // hasSearch false) and zero keys, err_msg_key_to_symbol is shown; with
                        // neither thumb chosen and two keys, includeExcludedRequired is shown.
                        if (includedExcludedKeys.size() == 0 && symbolsSelected) {
                            Context context = appContext;
                            String message = context.getResources().getString(R.string.err_msg_key_to_symbol);
                            ToastUtils.showToast(context, message);
                            return;
                        }

                        if (includedExcludedKeys.size() > 0 && !symbolsSelected) {
                            Context context = appContext;
                            String message = context.getResources().getString(R.string.includeExcludedRequired);
                            ToastUtils.showToast(context, message);
                            return;
                        }
                        // With fromSearch set, the tap opens the save dialog tagged createDemand;
                        // otherwise the search is submitted with false and an empty string.
                        if (fromSearch) {
                            String tag = "createDemand";
                            showSaveDialog(tag);

                        } else {
                            submitSearch(false, "");
                        }
                    }
                }
                break;

            case R.id.linearCart:

                // The cart opens only while a network is available; otherwise a long
                // connection_off toast is shown and nothing else changes.
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    ((MainActivity) appContext).openFragment(new CartFragment(SearchType.CartStone), CartFragment.class.getName(), true);

                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.linearUpdate:
                // Clears the same three preferences and runs the same checks as search. It does
                // not copy editFilterW, has no createDemand branch, and always ends in
                // submitSearch(true, "").
                PrefsStore.setFilterName(appContext, "");
                PrefsStore.setSortName(appContext, "");
                PrefsStore.setShortOrder(appContext, "");
                if (validateRange(caratMinInput, caratMaxInput) && validateRange(caratInput, certLayout4) &&
                        validateRange(certInput4, crownAngleToEdit) && validateRange(depthMinInput, depthMaxInput) &&
                        validateRange(depthMinInput, depthMaxInput) && validateRange(designInput, depthInput) &&
                        validateRange(fromLength, crownInput) && validateRange(depthInput3, widthToEdit) &&
                        validateRange(fromHeight, heightMaxInput) && validateRange(discountInput1, discountInput2) &&
                        validateRange(fromGirdle, girdleInput4) &&
                        validateRange(culetInput3, colorInput) &&
                        validateRange(discFromEdit, discToEdit) &&
                        validateRange(caratFromInput, caratToInput)) {

                    if (validateRange(certInput4, crownAngleToEdit)) {

                        if (caratFromEdit.getText().toString().trim().length() >= 1 && caratToEdit.getText().toString().trim().length() >= 1) {


                            addWeightRange();
                        } else {
                            searchPending = false;
                        }

                        if (searchPending) {
                            return;
                        }

                        // true when exactly one of thumbs up / thumbs down is chosen
                        boolean symbolsSelected = (isEnabled && !hasSearch) || (!isEnabled && hasSearch);


                        if (includedExcludedKeys.size() == 0 && symbolsSelected) {
                            // Same two messages as the search branch, shown through DialogHelper
                            // with getActivity() instead of ToastUtils.
                            DialogHelper.showToast(getActivity(), appContext.getResources().getString(R.string.err_msg_key_to_symbol));
                            return;
                        }

                        if (includedExcludedKeys.size() > 0 && !symbolsSelected) {
                            DialogHelper.showToast(getActivity(), appContext.getResources().getString(R.string.includeExcludedRequired));
                            return;
                        }

                    submitSearch(true, "");
                    }
                }
                break;
            case R.id.linearSaveSearch:
                // Saving also needs a network; when one is available the dialog opens with tag
                // saveSearch, otherwise only a connection_off toast is shown.
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    String tag = "saveSearch";
                    showSaveDialog(tag);

                } else {
                    DialogHelper.showToast(getActivity(), appContext.getString(R.string.connection_off));
                }

                break;
            case R.id.imgExpand:

                // expandedState flips on each tap and decides both the arrow icon and whether
                // advancedLayout is visible or GONE.
                if (!expandedState) {
                    expandedState = true;
                    expandIcon.setImageResource(R.drawable.ic_up);
                    advancedLayout.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible section has been laid out;
                    // a getBottom read right away would still give the collapsed position.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, bottomContainer.getBottom());
                        }
                    });

                } else {
                    expandedState = false;
                    expandIcon.setImageResource(R.drawable.ic_down);
                    advancedLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.txtAllSym:

                // All Symmetry does nothing until symmetry items are loaded, so neither the flags
                // nor the buttons change while the list is empty.
                if (symItems.size() > 0) {
                    if (allSymSelected) {
                        // Deselect: a new empty list replaces the old one, and both EX and VG lose
                        // their highlight, since each needs every symmetry selected.
                        selectedSyms = new ArrayList<>();
                        allSymSelected = false;
                        cps1Selected = false;

                        exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        exButton.setBackgroundResource(R.drawable.cps_bg);
                        allCpsSelected = false;
                        cutGroupSelected = false;
                        cps3Selected = false;
                        vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        vgButton.setBackgroundResource(R.drawable.cps_bg);

                    } else {
                        // Calling removeAll before addAll keeps items from appearing twice. With
                        // selected [A] and items [A,B,C], removeAll leaves [] and addAll gives
                        // [A,B,C], not [A,A,B,C].
                        selectedSyms.removeAll(symItems);
                        selectedSyms.addAll(symItems);
                        allSymSelected = true;
                        cps1Selected = true;

                        // EX lights only when cut (colorSelected2) and polish (caratSelected) are
                        // already fully selected; with all cuts selected but not all polishes, EX
                        // stays plain.
                        if (colorSelected2 && caratSelected) {
                            exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            cutGroupSelected = true;

                        } else {
                            exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            exButton.setBackgroundResource(R.drawable.cps_bg);
                            cutGroupSelected = false;
                        }


                        cps3Selected = true;

                        // VG checks its own pair, cut through cps2Selected and polish through
                        // cutSelectedC, with symmetry supplied by cps3Selected set just above.
                        if (cps2Selected && cutSelectedC) {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            allCpsSelected = true;

                        } else {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            vgButton.setBackgroundResource(R.drawable.cps_bg);
                            allCpsSelected = false;
                        }

                    }
                    refreshSymAdapter();
                }

                break;
            case R.id.txtAllClarity:
                // Clarity has no combined button, so only its list and flag change before the
                // refresh.
                if (clarities.size() > 0) {
                    if (allClaritySelected) {
                        selectedClarities = new ArrayList<>();
                        allClaritySelected = false;
                    } else {
                        selectedClarities.removeAll(clarities);
                        selectedClarities.addAll(clarities);
                        allClaritySelected = true;
                    }
                    refreshClarityAdapter();
                }

                break;

            case R.id.txtAllCut:

                if (cutItems.size() > 0) {
                    if (allCutSelected) {
                        // Deselecting cuts clears both cut flags, colorSelected2 and cps2Selected,
                        // and removes the highlight from EX and VG.
                        selectedCuts = new ArrayList<>();
                        allCutSelected = false;

                        //CPS
                        colorSelected2 = false;

                        exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        exButton.setBackgroundResource(R.drawable.cps_bg);
                        cutGroupSelected = false;
                        allCpsSelected = false;
                        cps2Selected = false;

                        vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        vgButton.setBackgroundResource(R.drawable.cps_bg);

                    } else {
                        selectedCuts.removeAll(cutItems);
                        selectedCuts.addAll(cutItems);
                        allCutSelected = true;

                        //CPS
                        colorSelected2 = true;

                        // Worked case: with polish and symmetry already fully selected
                        // (caratSelected and cps1Selected true), tapping All Cut turns EX white on
                        // the selection background and sets cutGroupSelected.
                        if (caratSelected && cps1Selected) {
                            exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            cutGroupSelected = true;
                        } else {
                            exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            exButton.setBackgroundResource(R.drawable.cps_bg);
                            cutGroupSelected = false;
                        }

                        cps2Selected = true;

                        // The same rule for VG: it lights only if polish (cutSelectedC) and
                        // symmetry (cps3Selected) were already fully selected before this tap.
                        if (cutSelectedC && cps3Selected) {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            allCpsSelected = true;
                        } else {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            vgButton.setBackgroundResource(R.drawable.cps_bg);
                            allCpsSelected = false;
                        }


                    }
                    refreshCutAdapter();

                }
                break;
            case R.id.txtAllPolish:
                if (polishItems.size() > 0) {
                    // Polish feeds EX through caratSelected and VG through cutSelectedC;
                    // deselecting clears both flags and removes the highlight from both buttons.
                    if (allPolishSelected) {
                        selectedPolishes = new ArrayList<>();
                        allPolishSelected = false;
                        caratSelected = false;
                        exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        exButton.setBackgroundResource(R.drawable.cps_bg);
                        cutGroupSelected = false;
                        allCpsSelected = false;
                        cutSelectedC = false;
                        vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        vgButton.setBackgroundResource(R.drawable.cps_bg);

                    } else {
                        selectedPolishes.removeAll(polishItems);
                        selectedPolishes.addAll(polishItems);
                        allPolishSelected = true;
                        caratSelected = true;

                        // EX needs cut (colorSelected2) and symmetry (cps1Selected) in addition to
                        // the polish just selected.
                        if (colorSelected2 && cps1Selected) {
                            exButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            exButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            cutGroupSelected = true;
                        } else {
                            exButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            exButton.setBackgroundResource(R.drawable.cps_bg);
                            cutGroupSelected = false;
                        }

                        cutSelectedC = true;

                        if (cps2Selected && cps3Selected) {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.white));
                            vgButton.setBackgroundResource(R.drawable.cps_selection_bg);
                            allCpsSelected = true;
                        } else {
                            vgButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            vgButton.setBackgroundResource(R.drawable.cps_bg);
                            allCpsSelected = false;
                        }


                    }
                    refreshPolishAdapter();
                }
                break;

            case R.id.txtAllColor:
                // Colour, like clarity, fluorescence, lab and country, only swaps its selected
                // list and flag; no combined button depends on it.
                if (colorList.size() > 0) {
                    if (allColorSelected) {
                        selectedColors = new ArrayList<>();
                        allColorSelected = false;
                    } else {
                        selectedColors.removeAll(colorList);
                        selectedColors.addAll(colorList);
                        allColorSelected = true;
                    }
                    refreshColorAdapter();
                }
                break;

            case R.id.txtAllFlu:
                if (flouItems.size() > 0) {
                    if (allFluSelected) {
                        selectedFlous = new ArrayList<>();
                        allFluSelected = false;
                    } else {
                        selectedFlous.removeAll(flouItems);
                        selectedFlous.addAll(flouItems);
                        allFluSelected = true;
                    }
                    refreshFlouAdapter();
                }
                break;
            case R.id.txtAllMilky:
                // Milky and shade share allLabel: busy tracks all-milky and brandNoneFlag tracks
                // all-shade, and the label is highlighted, with brandOnlyFlag set, only when both
                // are true.
                if (milkyList.size() > 0) {
                    if (allMilkySelected) {
                        selectedMilkies = new ArrayList<>();
                        allMilkySelected = false;
                        busy = false;
                        allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        allLabel.setBackgroundResource(R.drawable.cps_bg);
                        brandOnlyFlag = false;
                    } else {
                        selectedMilkies.removeAll(milkyList);
                        selectedMilkies.addAll(milkyList);
                        allMilkySelected = true;
                        busy = true;
                        // Example: with all shades already selected (brandNoneFlag true),
                        // selecting all milky items highlights allLabel; with no shades selected
                        // the label stays plain.
                        if (brandNoneFlag) {
                            allLabel.setTextColor(appContext.getResources().getColor(R.color.white));
                            allLabel.setBackgroundResource(R.drawable.cps_selection_bg);
                            brandOnlyFlag = true;
                        } else {
                            allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            allLabel.setBackgroundResource(R.drawable.cps_bg);
                            brandOnlyFlag = false;
                        }
                    }
                    refreshMilkyAdapter();
                }
                break;
            case R.id.txtAllShade:
                if (brownList.size() > 0) {
                    // Same as the milky branch with the roles swapped; deselecting shade always
                    // clears the label and brandOnlyFlag.
                    if (allShadeSelected) {
                        selectedBrowns = new ArrayList<>();
                        allShadeSelected = false;
                        brandNoneFlag = false;
                        allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
                        allLabel.setBackgroundResource(R.drawable.cps_bg);
                        brandOnlyFlag = false;
                    } else {
                        selectedBrowns.removeAll(brownList);
                        selectedBrowns.addAll(brownList);
                        allShadeSelected = true;
                        brandNoneFlag = true;
                        if (busy) {
                            allLabel.setTextColor(appContext.getResources().getColor(R.color.white));
                            allLabel.setBackgroundResource(R.drawable.cps_selection_bg);
                            brandOnlyFlag = true;
                        } else {
                            allLabel.setTextColor(appContext.getResources().getColor(R.color.text_black));
                            allLabel.setBackgroundResource(R.drawable.cps_bg);
                            brandOnlyFlag = false;
                        }
                    }
                    refreshBrownAdapter();
                }
                break;
            case R.id.txtAllLab:
                if (labList.size() > 0) {
                    if (allLabSelected) {
                        selectedLabs = new ArrayList<>();
                        allLabSelected = false;
                    } else {
                        selectedLabs.removeAll(labList);
                        selectedLabs.addAll(labList);
                        allLabSelected = true;
                    }
                    refreshLabAdapter();
                }
                break;
            case R.id.txtAllCountry:
                if (countryList.size() > 0) {
                    if (allCountrySelected) {
                        selectedCountries = new ArrayList<>();
                        allCountrySelected = false;
                    } else {
                        selectedCountries.removeAll(countryList);
                        selectedCountries.addAll(countryList);
                        allCountrySelected = true;
                    }
                    refreshCountryAdapter();
                }
                break;

            case R.id.txtEX:
                // The EX and VG presets act only when the cut, symmetry and polish lists are all
                // loaded; the selection itself happens in toggleExFilters and toggleExVgFilters.
                if (cutItems.size() > 0 && symItems.size() > 0 && polishItems.size() > 0) {
                    toggleExFilters();
                }

                break;
            case R.id.txtNoBlack:
                // Flips noBlackSelected and gives the button selected or plain styling to match.
                if (noBlackSelected) {
                    noBlackSelected = false;
                    noBlackButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                    noBlackButton.setBackgroundResource(R.drawable.cps_bg);
                } else {
                    noBlackSelected = true;
                    noBlackButton.setTextColor(appContext.getResources().getColor(R.color.white));
                    noBlackButton.setBackgroundResource(R.drawable.cps_selection_bg);
                }
                break;

            case R.id.txtEBid:
                // updateTabStyles restyles the two tabs from fancyOnly, so the flag has to be set
                // before the call.
                fancyOnly = true;
                updateTabStyles();
                break;

            case R.id.txtRegular:
                fancyOnly = false;
                updateTabStyles();
                break;
            case R.id.txtVG:
                if (cutItems.size() > 0 && symItems.size() > 0 && polishItems.size() > 0) {
                    toggleExVgFilters();
                }

                break;
            case R.id.edtFromDate:

                // The first tap on either date field fills a range from seven days ago to today
                // and opens no picker; later taps open a picker for the field that was tapped.
                if (allowEmptySelection) {
                    fromDateInput.setText(UiUtils.getDateSevenDaysAgo());
                    toDateInput.setText(UiUtils.getCurrentDate());
                    allowEmptySelection = false;
                } else {
                    // Once dateDialogOpen is true, further taps on this field or the to-date field
                    // open nothing until it is cleared.
                    if (!dateDialogOpen) {
                        dateDialogOpen = true;
                        showDatePicker(fromDateInput);
                    }
                }

                break;
            case R.id.edtToDate:

                if (allowEmptySelection) {
                    fromDateInput.setText(UiUtils.getDateSevenDaysAgo());
                    toDateInput.setText(UiUtils.getCurrentDate());
                    allowEmptySelection = false;
                } else {
                    if (!dateDialogOpen) {
                        dateDialogOpen = true;
                        showDatePicker2(toDateInput);
                    }
                }

                break;

            case R.id.txtNoBGm:
                if (milkyList.size() > 0 && brownList.size() > 0) {
                    toggleNoneSelection();
                }
                break;
            case R.id.imgThumbUp:
                // Thumbs up and down exclude each other: choosing up clears hasSearch, and a
                // second tap on up clears both, leaving neither chosen.
                if (!isEnabled) {
                    hasSearch = false;
                    isEnabled = true;
                    backIcon2.setImageResource(R.drawable.ic_thumbs_down);
                    backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                    checkIcon.setImageResource(R.drawable.ic_thumbs_up_white);
                    checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.selection_color));
                } else {
                    // a second tap clears both thumbs
                    hasSearch = false;
                    isEnabled = false;
                    backIcon2.setImageResource(R.drawable.ic_thumbs_down);
                    backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                    checkIcon.setImageResource(R.drawable.ic_thumbs_up);
                    checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                }
                break;
            case R.id.imgThumbDown:
                // Thumbs down works like thumbs up: the first tap chooses it and clears isEnabled,
                // and a second tap clears both.
                if (!hasSearch) {
                    hasSearch = true;
                    isEnabled = false;
                    backIcon2.setImageResource(R.drawable.ic_thumbs_down_white);
                    backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.selection_color));
                    checkIcon.setImageResource(R.drawable.ic_thumbs_up);
                    checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                } else {
                    // a second tap clears both thumbs
                    hasSearch = false;
                    isEnabled = false;
                    backIcon2.setImageResource(R.drawable.ic_thumbs_down);
                    backIcon2.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                    checkIcon.setImageResource(R.drawable.ic_thumbs_up);
                    checkIcon.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
                }
                break;
            case R.id.txtMoreShape:
                // Expanding sets the shape list height to WRAP_CONTENT so every shape shows;
                // collapsing restores the fixed pendingRequests height. The params are set back on
                // the view so the new height takes effect.
                if (shapesCollapsed) {
                    clearLabel.setText(appContext.getResources().getString(R.string.shapes));
                    shapesCollapsed = false;
                    ViewGroup.LayoutParams params = itemList.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    itemList.setLayoutParams(params);
                } else {

                    clearLabel.setText(appContext.getResources().getString(R.string.shapes));
                    shapesCollapsed = true;
                    ViewGroup.LayoutParams params = itemList.getLayoutParams();
                    params.height = pendingRequests;
                    itemList.setLayoutParams(params);
                }


                break;
            case R.id.btnlastthrtyDays:
                // Thirty-day preset: formatDateOffset is given the timestamp pattern and -30, and
                // the result goes into selectedPriceRange. Because colorChanged is set true just
                // before the check, clarityTextView is highlighted and colorLabel is styled plain.
                claritySelected = true;

                brownAllSelected = false;
                colorChanged = true;
                selectedPriceRange = formatDateOffset("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", -30);

                if (colorChanged) {
                    clarityTextView.setBackgroundResource(R.drawable.rect_primary_border);
                    clarityTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
                    colorLabel.setBackgroundResource(R.drawable.edittext_bg);
                    colorLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                } else {
                    colorLabel.setBackgroundResource(R.drawable.edittext_bg);
                    colorLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                    clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
                    clarityTextView.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                }

                break;
            case R.id.btnlastsvnDays:
                // The seven-day preset writes its timestamp to fromDateRange instead and styles
                // the opposite way: colorLabel is highlighted and clarityTextView is plain.
                claritySelected = true;
                brownAllSelected = true;
                colorChanged = false;
                fromDateRange = formatDateOffset("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", -7);

                if (brownAllSelected) {
                    colorLabel.setBackgroundResource(R.drawable.rect_primary_border);
                    colorLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                    clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
                    clarityTextView.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                } else {
                    colorLabel.setBackgroundResource(R.drawable.edittext_bg);
                    colorLabel.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                    clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
                    clarityTextView.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                }

                break;
            case R.id.btnColor:
                // Plain colour tab: shows colorLayout and bottomPanel, hides the fancy panel,
                // clears fancyColorSelected and gives the plain tab selection_color text.
                colorLayout.setVisibility(View.VISIBLE);
                fancyColorLayout.setVisibility(View.GONE);

                fancyColorSelected = false;

                colorButton.setTextColor(appContext.getResources().getColor(R.color.selection_color));
                fancyColorButton.setBackgroundResource(R.drawable.round_white_bg);
                colorButton.setBackgroundResource(R.drawable.round_white_bg);
                fancyColorButton.setTextColor(appContext.getResources().getColor(R.color.text_black));

                bottomPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.btnFancyColor:
                // Fancy colour tab does the reverse: the fancy panel is shown, colorLayout and
                // bottomPanel are hidden, and fancyColorSelected is set.
                colorLayout.setVisibility(View.GONE);
                fancyColorLayout.setVisibility(View.VISIBLE);
                fancyColorButton.setBackgroundResource(R.drawable.round_white_bg);
                colorButton.setBackgroundResource(R.drawable.round_white_bg);
                fancyColorButton.setTextColor(appContext.getResources().getColor(R.color.selection_color));
                colorButton.setTextColor(appContext.getResources().getColor(R.color.text_black));
                fancyColorSelected = true;
                bottomPanel.setVisibility(View.GONE);

                break;


        }
    }

    /*
     * A fragment that backs a search filter form made of paired from/to inputs, labels, buttons and a
     * stone id and certificate field. onCreate stores the hosting activity in the static appContext,
     * applies the saved app locale and reads the arguments bundle. onConfigurationChanged later
     * reloads every label, button text and hint from appContext's resources, then re-runs
     * validateRange on each from/to pair that currently shows an error. FieldTextWatcher, keyed by the
     * id of the view it is built with, keeps the stone id and certificate fields mutually exclusive
     * and re-checks the matching pair after each edit. Every view field is dereferenced without a null
     * check, so all of them must be bound before the first configuration change arrives.
     */


    String filterPolishId = "-1";

    /**
     * Re-applies every visible string after a configuration change, so labels and hints follow
     * whatever locale appContext's resources hold at that moment, then refreshes range errors and
     * the shape toggle text.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Each string is looked up afresh through appContext rather than cached, which is what
        // lets a locale change take effect without rebuilding the view.
        colorButton.setText(appContext.getResources().getString(R.string.whiteColor));
        fancyColorButton.setText(appContext.getResources().getString(R.string.fancyColor));
        stoneIdField.setHint(appContext.getResources().getString(R.string.stone_id));
        certificateEdit.setHint(appContext.getResources().getString(R.string.certificateNo));

        colorTitle.setText(appContext.getResources().getString(R.string.colorTilte));
        allColorText.setText(appContext.getResources().getString(R.string.all));
        caratTitleLabel.setText(appContext.getResources().getString(R.string.carat_title));
        caratFromEdit.setHint(appContext.getResources().getString(R.string.from));
        caratToEdit.setHint(appContext.getResources().getString(R.string.to));
        clarityTitle.setText(appContext.getResources().getString(R.string.clarityTilte));
        allClarityText.setText(appContext.getResources().getString(R.string.all));
        cutLabel.setText(appContext.getResources().getString(R.string.cut));
        polishLabel.setText(appContext.getResources().getString(R.string.polish));
        symTitle.setText(appContext.getResources().getString(R.string.sym));
        fluorescenceLabel.setText(appContext.getResources().getString(R.string.fluor));
        milkyLabel.setText(appContext.getResources().getString(R.string.milkyTitle));
        shadeLabel.setText(appContext.getResources().getString(R.string.shade));
        labLabel.setText(appContext.getResources().getString(R.string.lab));
        countryTitle.setText(appContext.getResources().getString(R.string.location));

        allCutText.setText(appContext.getResources().getString(R.string.all));
        allPolishText.setText(appContext.getResources().getString(R.string.all));
        allSymText.setText(appContext.getResources().getString(R.string.all));
        allFluorescenceText.setText(appContext.getResources().getString(R.string.all));
        allMilkyText.setText(appContext.getResources().getString(R.string.all));
        allShadeText.setText(appContext.getResources().getString(R.string.all));
        allLabText.setText(appContext.getResources().getString(R.string.all));
        allCountryText.setText(appContext.getResources().getString(R.string.all));

        parameterLabel.setText(appContext.getResources().getString(R.string.parameter));
        resetLabel.setText(appContext.getResources().getString(R.string.reset));

        ratioLabel.setText(appContext.getResources().getString(R.string.ratio));

        // fromSearch picks the label: true shows the createDemand string, false (the initial
        // value) shows the search string.
        actionLabel.setText(fromSearch ? appContext.getResources().getString(R.string.createDemand) :
                appContext.getResources().getString(R.string.search));

        depthLabel.setText(appContext.getResources().getString(R.string.depth));
        tableLabel.setText(appContext.getResources().getString(R.string.table));
        textFilterL.setText(appContext.getResources().getString(R.string.total));
        girdleTitle.setText(appContext.getResources().getString(R.string.griddle));
        heightLabel.setText(appContext.getResources().getString(R.string.height));
        statusLabel.setText(appContext.getResources().getString(R.string.width));
        lengthLabel.setText(appContext.getResources().getString(R.string.length));
        pavilionHeightLabel.setText(appContext.getResources().getString(R.string.pavilionHeight));
        pavilionAngleLabel.setText(appContext.getResources().getString(R.string.pavilionAngle));
        crownHeightLabel.setText(appContext.getResources().getString(R.string.crownheight));
        crownAngleLabel.setText(appContext.getResources().getString(R.string.crownangel));

        //Set range Hint from Locale value
        caratMinInput.setHint(appContext.getResources().getString(R.string.from));
        // Hints alternate from/to in the same pair order that the range checks below use.
        caratMaxInput.setHint(appContext.getResources().getString(R.string.to));
        caratInput.setHint(appContext.getResources().getString(R.string.from));
        certLayout4.setHint(appContext.getResources().getString(R.string.to));
        certInput4.setHint(appContext.getResources().getString(R.string.from));
        crownAngleToEdit.setHint(appContext.getResources().getString(R.string.to));
        crHeightFromInput.setHint(appContext.getResources().getString(R.string.from));
        crHeightToInput.setHint(appContext.getResources().getString(R.string.to));
        depthMinInput.setHint(appContext.getResources().getString(R.string.from));
        depthMaxInput.setHint(appContext.getResources().getString(R.string.to));
        designInput.setHint(appContext.getResources().getString(R.string.from));
        depthInput.setHint(appContext.getResources().getString(R.string.to));
        fromLength.setHint(appContext.getResources().getString(R.string.from));
        crownInput.setHint(appContext.getResources().getString(R.string.to));
        depthInput3.setHint(appContext.getResources().getString(R.string.from));
        widthToEdit.setHint(appContext.getResources().getString(R.string.to));
        fromHeight.setHint(appContext.getResources().getString(R.string.from));
        heightMaxInput.setHint(appContext.getResources().getString(R.string.to));
        fromGirdle.setHint(appContext.getResources().getString(R.string.from));
        girdleInput4.setHint(appContext.getResources().getString(R.string.to));
        culetInput3.setHint(appContext.getResources().getString(R.string.from));
        colorInput.setHint(appContext.getResources().getString(R.string.to));
        discFromEdit.setHint(appContext.getResources().getString(R.string.from));
        discToEdit.setHint(appContext.getResources().getString(R.string.to));
        caratFromInput.setHint(appContext.getResources().getString(R.string.from));
        caratToInput.setHint(appContext.getResources().getString(R.string.to));

        //Validate all fields on configuration change
        if (caratMinInput.getError() != null || caratMaxInput.getError() != null){
            // Only pairs where either side already holds an error are re-run, so pairs that
            // currently show no error keep their state.
            validateRange(caratMinInput, caratMaxInput);
        }
        if (caratInput.getError() != null || certLayout4.getError() != null){
            validateRange(caratInput, certLayout4);
        }
        if (certInput4.getError() != null || crownAngleToEdit.getError() != null){
            validateRange(certInput4, crownAngleToEdit);
        }
        if (crHeightFromInput.getError() != null || crHeightToInput.getError() != null){
            validateRange(crHeightFromInput, crHeightToInput);
        }
        if (depthMinInput.getError() != null || depthMaxInput.getError() != null){
            validateRange(depthMinInput, depthMaxInput);
        }
        if (designInput.getError() != null || depthInput.getError() != null){
            validateRange(designInput, depthInput);
        }
        if (fromLength.getError() != null || crownInput.getError() != null){
            validateRange(fromLength, crownInput);
        }
        if (depthInput3.getError() != null || widthToEdit.getError() != null){
            validateRange(depthInput3, widthToEdit);
        }
        if (fromHeight.getError() != null || heightMaxInput.getError() != null){
            validateRange(fromHeight, heightMaxInput);
        }
        if (fromGirdle.getError() != null || girdleInput4.getError() != null){
            validateRange(fromGirdle, girdleInput4);
        }
        if (culetInput3.getError() != null || colorInput.getError() != null){
            validateRange(culetInput3, colorInput);
        }
        if (discFromEdit.getError() != null || discToEdit.getError() != null){
            validateRange(discFromEdit, discToEdit);
        }
        if (caratFromInput.getError() != null || caratToInput.getError() != null){
            validateRange(caratFromInput, caratToInput);
        }

        // filtersEnabled starts true, which shows the lessShape string; when it is false the label
        // shows moreShape.
        clearLabel.setText(filtersEnabled ? appContext.getResources().getString(R.string.lessShape) :
                appContext.getResources().getString(R.string.moreShape));

        // The superclass call comes last, after all texts have been replaced.
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        adapterView.getId();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // Toggles the stone id / certificate fields and validates the paired range field being edited
    /** The watchers made in onResume; onPause removes them from their fields. */
    private final List<FieldTextWatcher> fieldWatchers = new ArrayList<>();

    private class FieldTextWatcher implements TextWatcher {

        /**
         * The view whose id selects the branch in afterTextChanged; each watched field needs its
         * own watcher built with that field, otherwise the id matches no case and edits are
         * ignored.
         */
        private View view;

        public FieldTextWatcher(View view) {
            this.view = view;
            fieldWatchers.add(this);
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Runs once per edit after the text has changed, so the Editable already holds the new
         * content. Switching on R.id values requires them to be compile-time constants.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edtStoneId:
                    // Empty text re-enables both fields; any text keeps the stone id field usable
                    // and locks the certificate field. For example, typing "7" disables
                    // certificateEdit, and deleting it enables it again.
                    if (editable.toString().equals("")) {
                        stoneIdField.setEnabled(true);
                        stoneIdField.setClickable(true);
                        certificateEdit.setEnabled(true);
                        certificateEdit.setClickable(true);
                    } else {
                        stoneIdField.setEnabled(true);
                        stoneIdField.setClickable(true);
                        certificateEdit.setEnabled(false);
                        certificateEdit.setClickable(false);
                    }
                    break;
                case R.id.edtCertificate:
                    // Mirror of the stone id branch: text here locks the stone id field, and
                    // clearing it unlocks both.
                    if (editable.toString().equals("")) {
                        stoneIdField.setEnabled(true);
                        stoneIdField.setClickable(true);
                        certificateEdit.setEnabled(true);
                        certificateEdit.setClickable(true);
                    } else {
                        stoneIdField.setEnabled(false);
                        stoneIdField.setClickable(false);
                        certificateEdit.setEnabled(true);
                        certificateEdit.setClickable(true);
                    }
                    break;
                // The from and to ids of each pair fall through to one call, so editing either
                // side re-checks the whole pair.
                case R.id.edtcaratFromLayout:
                case R.id.edtcaratToLayout:
                    validateRange(caratFromInput, caratToInput);
                    break;
                // The depth layout ids re-check the caratMinInput/caratMaxInput pair.
                case R.id.edtDepthFromLayout:
                case R.id.edtDepthToLayout:
                    validateRange(caratMinInput, caratMaxInput);
                    break;
                    // The table layout ids re-check the caratInput/certLayout4 pair.
                    case R.id.edtTableFromLayout:
                case R.id.edtTableToLayout:
                    validateRange(caratInput, certLayout4);
                    break;
                case R.id.edtCrAngleFromLayout:
                case R.id.edtCrAngleToLayout:
                    validateRange(certInput4, crownAngleToEdit);
                    break;
                case R.id.edtCrHeightFromLayout:
                case R.id.edtCrHeightToLayout:
                    validateRange(crHeightFromInput, crHeightToInput);
                    break;
                // The pavilion angle layout ids re-check the depthMinInput/depthMaxInput pair.
                case R.id.edtPvAngleFromLayout:
                case R.id.edtPvAngleToLayout:
                    validateRange(depthMinInput, depthMaxInput);
                    break;
                // The pavilion height layout ids re-check the designInput/depthInput pair.
                case R.id.edtPvHeightFromLayout:
                case R.id.edtPvHeightToLayout:
                    validateRange(designInput, depthInput);
                    break;
                    case R.id.edtLengthFromLayout:
                case R.id.edtLengthToLayout:
                    validateRange(fromLength, crownInput);
                    break;
                case R.id.edtWidthFromLayout:
                case R.id.edtWidthToLayout:
                    validateRange(depthInput3, widthToEdit);
                    break;
                case R.id.edtHeightFromLayout:
                case R.id.edtHeightToLayout:
                    validateRange(fromHeight, heightMaxInput);
                    break;
                case R.id.edtGriddleFromLayout:
                case R.id.edtGriddleToLayout:
                    validateRange(fromGirdle, girdleInput4);
                    break;
                // The total layout ids re-check the culetInput3/colorInput pair.
                case R.id.edtTotalFromLayout:
                case R.id.edtTotalToLayout:
                    validateRange(culetInput3, colorInput);
                    break;
                case R.id.edtDiscFromLayout:
                case R.id.edtDiscToLayout:
                    validateRange(discFromEdit, discToEdit);
                    break;
                // The ratio layout ids re-check discountInput1/discountInput2, a pair that
                // onConfigurationChanged neither hints nor re-validates.
                case R.id.edtRatioFromLayout:
                case R.id.edtRatioToLayout:
                    validateRange(discountInput1, discountInput2);
                    break;

                // Any other id, including unwatched views, changes nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Captures the host activity, applies the locale and reads the arguments before the view is
     * built, so later callbacks can use appContext and the argument fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        setHasOptionsMenu(true);
        // getActivity already returns the host here because a fragment is attached before onCreate
        // runs, so appContext is set even though super.onCreate has not been called yet.
        appContext = getActivity();



        super.onCreate(savedInstanceState);
        // The locale is applied to the activity after super.onCreate, so string lookups made
        // afterwards through appContext use it.
        DialogHelper.setAppLocale(getActivity());


        // Without an arguments bundle, the three argument fields simply stay null.
        Bundle args = getArguments();
        if (args != null) {
            apiEndpoint = args.getString("historySearchId");
            saveSearchName = args.getString("SaveSearchName");
            filterKey = args.getString("result");
        }

    }
}
