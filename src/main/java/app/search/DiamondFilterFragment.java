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
import adapter.FlouAdapter;
import app.adapter.LabAdapter;
import app.adapter.MilkyAdapter;
import app.adapter.PolishAdapter;
import app.adapter.ShapeAdapter;
import app.adapter.StringAdapter;
import app.adapter.SymAdapter;
import callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;

/**
 * Acts as its own click and item-selected listener, so one instance serves every view it registers
 * with. Many view references are static, so a second instance of this fragment overwrites the
 * views held by the first.
 */
public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Used for toasts, resource lookups and a cast to MainActivity, so it must hold a MainActivity
     * by the time a successful submit response arrives. Being static, it outlives any single
     * fragment instance.
     */
    private static Context applicationContext;
    /**
     * The static views from here down are shared by every instance of the class and keep whatever
     * the last assignment stored.
     */
    public static RelativeLayout lay;
    static ImageView filterImg;
    static ImageView filterImg2;
    static ImageView duplicateImg;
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
    TextView clarityText;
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
    EditText caratMinInput;
    EditText caratMaxInput;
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
    MultiSelectSpinner fancyColorSpinner;
    MultiSelectSpinner intensitySpinner;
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
    ArrayList<String> fancyColorArray = new ArrayList<>();
    ArrayList<String> fancyIntensityArray = new ArrayList<>();
    ArrayList<String> fancyOveroneArray = new ArrayList<>();
    ArrayList<String> selectedCaratRanges = new ArrayList<>();
    ArrayList<String> labelList = new ArrayList<>();
    ArrayList<Color> colorList = new ArrayList<>();
    ArrayList<Color> selectedColorList = new ArrayList<>();
    ColorAdapter colorAdapter;
    AutoLabelUI autoLabel;
    JSONArray jsonArray = new JSONArray();
    StringAdapter stringAdapter;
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
    private ArrayList<Milky> milkyList = new ArrayList<>();
    private ArrayList<Milky> selectedMilky = new ArrayList<>();
    private TextView milkyLabel;
    private RecyclerView milkyRecyclerView;
    private MilkyAdapter milkyAdapter;
    private boolean isBrownSelected = false;
    private boolean isBrownExpanded = false;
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
    private TextInputEditText pavilionAngleToInput;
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
     * When the system recreates the fragment it uses the no-argument constructor, so isColorCheck
     * then starts false.
     */
    @SuppressLint("ValidFragment")
    public DiamondFilterFragment(boolean colorcheck) {
        this.isColorCheck = colorcheck;
    }

    /**
     * Hands the request to JsonApi.postJsonChecked with the saveCreateDemandUrl endpoint. The
     * callback then either shows the error text or parses the reply.
     */
    private void submitFilterRequest(JSONObject jsonObject) {
        JsonApi.postJsonChecked(q(), ApiUrls.saveCreateDemandUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                // The error message is shown as given, with no retry and no change to the
                // fragment's state.
                ToastUtils.showToast(applicationContext, message);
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
                    ToastUtils.showToast(applicationContext, msg);
                    if (status == 200) {
                        ((MainActivity) applicationContext).onBackPressed();
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and its exception text is shown, and the screen
                    // stays open.
                    e.printStackTrace();
                    ToastUtils.showToast(applicationContext, e.getMessage());
                }
            }
        });
    }

    /**
     * Clearing before refilling keeps repeated calls from duplicating the labels.
     */
    private void resetFilterLists() {
        labelList.clear();

        // Ten fixed carat ranges in ascending order, with the last one, "5.00+", left open-ended.
        labelList.add("0.30 - 0.49");
        labelList.add("0.50 - 0.69");
        labelList.add("0.70 - 0.89");
        labelList.add("0.90 - 0.99");
        labelList.add("1.00 - 1.19");
        labelList.add("1.20 - 1.49");
        labelList.add("1.50 - 1.99");
        labelList.add("2.00 - 2.99");
        labelList.add("3.00 - 4.99");
        labelList.add("5.00+");

        // These lists are replaced by new instances rather than cleared, so any earlier reference
        // to the old lists still sees their old contents.
        fancyOveroneArray = new ArrayList<>();
        fancyIntensityArray = new ArrayList<>();
        fancyColorArray = new ArrayList<>();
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
                cpsTxt1.setTextColor(applicationContext.getResources().getColor(R.color.text_black));
                cpsTxt1.setBackgroundResource(R.drawable.cps_bg);
                cpsTxt2.setTextColor(applicationContext.getResources().getColor(R.color.text_black));
                cpsTxt2.setBackgroundResource(R.drawable.cps_bg);
                clicked1 = false;
                flag2 = false;
            } else {
                clicked = true;
                // Lights both labels only when EX and VG are both chosen for polish and symmetry
                // and the VG cut is already selected.
                if (polishExSelected && symExSelected && cpsClicked1 && polishVgSelected && symVgSelected) {
                    cpsTxt1.setTextColor(applicationContext.getResources().getColor(R.color.white));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_selection_bg);
                    cpsTxt2.setTextColor(applicationContext.getResources().getColor(R.color.white));
                    cpsTxt2.setBackgroundResource(R.drawable.cps_selection_bg);
                    flag2 = true;
                    clicked1 = true;
                } else if (polishExSelected && symExSelected) {
                    flag2 = true;
                    cpsTxt1.setTextColor(applicationContext.getResources().getColor(R.color.white));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    flag2 = false;
                    cpsTxt1.setTextColor(applicationContext.getResources().getColor(R.color.text_black));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_bg);
                    cpsTxt2.setTextColor(applicationContext.getResources().getColor(R.color.text_black));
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
                cpsTxt2.setTextColor(applicationContext.getResources().getColor(R.color.text_black));
                cpsTxt2.setBackgroundResource(R.drawable.cps_bg);
            } else {
                cpsClicked1 = true;
                // The VG label lights only when polish and symmetry VG are chosen and the EX
                // shortcut is already lit (flag2). In that case cpsTxt1 is lit again as well.
                if (polishVgSelected && symVgSelected && flag2) {
                    cpsTxt2.setTextColor(applicationContext.getResources().getColor(R.color.white));
                    cpsTxt2.setBackgroundResource(R.drawable.cps_selection_bg);
                    clicked1 = true;
                    cpsTxt1.setTextColor(applicationContext.getResources().getColor(R.color.white));
                    cpsTxt1.setBackgroundResource(R.drawable.cps_selection_bg);
                } else {
                    cpsTxt2.setTextColor(applicationContext.getResources().getColor(R.color.text_black));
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
                            cpsTxt2.setTextColor(applicationContext.getResources().getColor(R.color.white));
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
}
