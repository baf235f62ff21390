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
package app.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import model.SearchType;
import app.session.PrefsStore;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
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
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.util.ArrayList;

/**
 * Serves as the click listener for the form's views and also declares the item-selected listener
 * interface. In onClick the view id picks one branch, and most branches read and write the boolean
 * fields below rather than the views' own state, so a change to one flag can change how a later
 * tap on another control behaves.
 */
public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so the reference is shared by every instance of this fragment rather than owned by
     * one; the colour tabs show it opposite colorLayout.
     */
    static LinearLayout fancyColorLayout;
    RelativeLayout bottomPanel;
    RecyclerView itemList;
    private TextView allLabel;
    private TextInputEditText toDateInput;
    /**
     * Static like scrollView below; scrollView is the view the expand branch scrolls after the
     * advanced section is shown.
     */
    public static RelativeLayout formLayout;
    public static ScrollView scrollView;
    private TextInputEditText discountInput1;
    private TextInputEditText discFromEdit;
    private TextInputEditText discountInput2;
    private TextInputEditText discToEdit;
    private TextInputEditText depthInput;
    private TextInputEditText depthMaxInput;
    private LinearLayout advancedLayout;
    /**
     * expandIcon switches between ic_up and ic_down on expand; the bottom edge of bottomContainer
     * is the point the scroll view moves to.
     */
    private static ImageView expandIcon;
    private static LinearLayout bottomContainer;
    private TextInputEditText fromDateInput;
    private TextInputEditText certInput4;
    private TextInputEditText crownAngleToEdit;
    private TextInputEditText fromGirdle;
    private TextInputEditText girdleInput4;
    private TextInputEditText fromLength;
    private TextInputEditText crownInput;
    private TextInputEditText fromHeight;
    private TextInputEditText heightMaxInput;
    private TextInputEditText depthMinInput;
    private TextInputEditText culetInput3;
    private TextView colorLabel;
    private TextInputEditText colorInput;
    private TextInputEditText certLayout4;
    private TextView noBlackButton;
    private TextView exButton;
    private TextView vgButton;
    private TextInputEditText caratMinInput;
    private TextInputEditText caratMaxInput;
    private TextInputEditText caratInput;
    private TextInputEditText caratFromInput;
    private TextInputEditText caratToInput;
    private LinearLayout cutFilter;
    private MultiSelectSpinner symSpinner;
    private MultiSelectSpinner culetSpinner;
    private TextView clarityLabel2;
    private MultiSelectSpinner claritySpinner;
    private TextView clearLabel;
    private TextView clarityTextView;
    private MultiSelectSpinner tableBlackSpinner;
    private MultiSelectSpinner extraSpinner;
    private LinearLayout cartLayout;
    private ImageView backIcon2, checkIcon;
    private TextInputEditText depthInput3;
    private TextInputEditText designInput;
    Button fancyColorButton;
    private TextInputEditText widthToEdit;
    EditText caratFromEdit;
    EditText caratToEdit;
    EditText editFilterW;

    String fromDateRange;
    String selectedPriceRange;
    /**
     * Static context used for every resource lookup, preference write and toast in onClick. The
     * cart branch casts it to MainActivity, so a ClassCastException follows if it holds any other
     * context when the cart is opened.
     */
    private static Context appContext;
    Button colorButton;
    RelativeLayout colorLayout;
    /**
     * Set by the two colour tabs; true while the fancy colour panel is the one shown and false
     * while the plain colour panel is shown.
     */
    boolean fancyColorSelected = false;
    boolean allColorSelected = false;
    boolean allCutSelected = false;
    String filterCutId = "-1";
    ArrayList<String> caratNames = new ArrayList<>();
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<Color> colorList = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();


    /**
     * Each filter below keeps the same pattern: the items list holds what was loaded, the selected
     * list holds what was picked, and the all flag records whether the last All tap selected
     * everything.
     */
    private ArrayList<Cut> cutItems = new ArrayList<>();
    private ArrayList<Cut> selectedCuts = new ArrayList<>();

    private ArrayList<Polish> polishItems = new ArrayList<>();
    private ArrayList<Polish> selectedPolishes = new ArrayList<>();
    private boolean allPolishSelected = false;

    private ArrayList<Sym> symItems = new ArrayList<>();
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    private boolean allSymSelected = false;

    private ArrayList<Clarity> clarities = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();
    private boolean allClaritySelected = false;


    /**
     * True while the VG button is highlighted, which needs all cuts, all polishes and all
     * symmetries selected together.
     */
    private boolean allCpsSelected = false;
    /**
     * True while the EX button is highlighted, under the same three-list rule as VG but tracked
     * through its own flags.
     */
    private boolean cutGroupSelected = false;
    /**
     * Set with allCutSelected by the All Cut tap and read as the cut condition for lighting EX.
     */
    private boolean colorSelected2 = false;
    /**
     * Set with allPolishSelected by the All Polish tap and read as the polish condition for
     * lighting EX.
     */
    private boolean caratSelected = false;
    /**
     * Set with allSymSelected by the All Symmetry tap and read as the symmetry condition for
     * lighting EX.
     */
    private boolean cps1Selected = false;
    /**
     * Cut condition for VG; set and cleared in the same places as colorSelected2.
     */
    private boolean cps2Selected = false;
    /**
     * Polish condition for VG; set and cleared in the same places as caratSelected.
     */
    private boolean cutSelectedC = false;
    /**
     * Symmetry condition for VG; set and cleared in the same places as cps1Selected.
     */
    private boolean cps3Selected = false;
    /**
     * True while allLabel is highlighted, which happens only when both busy and brandNoneFlag are
     * true.
     */
    private boolean brandOnlyFlag = false;
    /**
     * Set with allMilkySelected by the All Milky tap and read as the milky condition for allLabel.
     */
    private boolean busy = false;
    /**
     * Set with allShadeSelected by the All Shade tap and read as the shade condition for allLabel.
     */
    private boolean brandNoneFlag = false;

    private ArrayList<Flou> flouItems = new ArrayList<>();
    private ArrayList<Flou> selectedFlous = new ArrayList<>();
    private boolean allFluSelected = false;

    private boolean allMilkySelected = false;
    private ArrayList<Milky> milkyList = new ArrayList<>();
    private ArrayList<Milky> selectedMilkies = new ArrayList<>();

    private boolean allShadeSelected = false;
    private ArrayList<Brown> brownList = new ArrayList<>();
    private ArrayList<Brown> selectedBrowns = new ArrayList<>();

    private boolean allLabSelected = false;
    private ArrayList<Lab> labList = new ArrayList<>();
    private ArrayList<Lab> selectedLabs = new ArrayList<>();

    private boolean allCountrySelected = false;
    private ArrayList<Country> countryList = new ArrayList<>();
    private ArrayList<Country> selectedCountries = new ArrayList<>();

    /**
     * Read right after the weight-range step; a true value there ends a search or update tap
     * before anything is submitted.
     */
    private boolean searchPending = false;
    /**
     * Tracks whether the advanced section is open, so a tap on imgExpand knows which way to
     * switch.
     */
    private boolean expandedState = false;


    /**
     * Flipped by each tap on txtNoBlack, which also restyles that button to match.
     */
    private boolean noBlackSelected = false;

    /**
     * Used as the shape list's fixed pixel height whenever the More Shape tap collapses the list.
     */
    private int pendingRequests = 0;
    /**
     * When true, the search button opens the save dialog tagged createDemand instead of submitting
     * the search.
     */
    boolean fromSearch = false;
    /**
     * isEnabled is the thumbs-up state and hasSearch the thumbs-down state; the thumb taps never
     * leave both true.
     */
    private boolean isEnabled = false;
    private boolean hasSearch = false;

    /**
     * Must be non-empty exactly when one thumb is chosen, or search and update stop with a toast.
     */
    ArrayList<String> includedExcludedKeys = new ArrayList<>();
    /**
     * Set, not toggled: txtEBid always sets it true and txtRegular always sets it false.
     */
    private boolean fancyOnly = false;
    /**
     * Keeps a second date picker from opening while one is pending; nothing in onClick clears it.
     */
    private boolean dateDialogOpen = false;
    /**
     * True until the first tap on either date field, which fills a preset range instead of opening
     * a picker.
     */
    private boolean allowEmptySelection = true;

    /**
     * Style flags for the 30-day and 7-day preset buttons; claritySelected becomes true once
     * either preset is tapped.
     */
    private boolean brownAllSelected = false;
    private boolean colorChanged = false;
    boolean claritySelected = false;

    /**
     * Copied from editFilterW when the search button is tapped, before any validation runs.
     */
    private String lastCountryFilter = "";

    private ArrayList<String> cutKeys = new ArrayList<>();
    private ArrayList<String> culetOptions = new ArrayList<>();
    private ArrayList<String> colorFilters = new ArrayList<>();

    ArrayList<String> clarityKeys = new ArrayList<>();
    ArrayList<String> colorKeys = new ArrayList<>();
    ArrayList<String> selectedFilters = new ArrayList<>();

    ArrayList<String> extraFacetConditions = new ArrayList<>();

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
                if (NetworkUtil.isNetworkAvailable(appContext)) {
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
                            // with q() instead of ToastUtils.
                            DialogHelper.showToast(q(), appContext.getResources().getString(R.string.err_msg_key_to_symbol));
                            return;
                        }

                        if (includedExcludedKeys.size() > 0 && !symbolsSelected) {
                            DialogHelper.showToast(q(), appContext.getResources().getString(R.string.includeExcludedRequired));
                            return;
                        }

                    submitSearch(true, "");
                    }
                }
                break;
            case R.id.linearSaveSearch:
                // Saving also needs a network; when one is available the dialog opens with tag
                // saveSearch, otherwise only a connection_off toast is shown.
                if (NetworkUtil.isNetworkAvailable(appContext)) {
                    String tag = "saveSearch";
                    showSaveDialog(tag);

                } else {
                    DialogHelper.showToast(q(), appContext.getString(R.string.connection_off));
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
                    clarityTextView.setTextColor(q().getResources().getColor(R.color.white));
                    colorLabel.setBackgroundResource(R.drawable.edittext_bg);
                    colorLabel.setTextColor(q().getResources().getColor(R.color.text_black));
                } else {
                    colorLabel.setBackgroundResource(R.drawable.edittext_bg);
                    colorLabel.setTextColor(q().getResources().getColor(R.color.text_black));
                    clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
                    clarityTextView.setTextColor(q().getResources().getColor(R.color.text_black));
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
                    colorLabel.setTextColor(q().getResources().getColor(R.color.white));
                    clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
                    clarityTextView.setTextColor(q().getResources().getColor(R.color.text_black));
                } else {
                    colorLabel.setBackgroundResource(R.drawable.edittext_bg);
                    colorLabel.setTextColor(q().getResources().getColor(R.color.text_black));
                    clarityTextView.setBackgroundResource(R.drawable.edittext_bg);
                    clarityTextView.setTextColor(q().getResources().getColor(R.color.text_black));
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
}
