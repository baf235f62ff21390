/*
 * Handles every tap on a diamond search filter bottom sheet through one click listener that
 * switches on the tapped view's id. Each "all" label toggles a selected list between empty and a
 * full copy of its option list, flips a paired boolean, and then calls that group's refresh or
 * update method. Cut, polish and symmetry share the EX and VG quick labels, which are lit only
 * when all three groups are fully selected. Milky and brown share applyButton2 in the same way.
 * The apply branch checks every from/to range and the weight pair, then checks the key-to-symbol
 * include/exclude choice before calling buildAndSendFilter.
 */
package app.filter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PolishAdapter;
import app.model.SearchType;
import app.search.BidListFragment;
import app.search.DiamondFilterFragment;
import app.search.StoneListFragment;
import app.session.PrefsStore;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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

import java.util.ArrayList;

public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {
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
    ImageView closeIcon, filterIcon, clearIcon, expandIcon;
    /**
     * Clarity options that the all-clarity tap copies into selectedClarities. The tap does nothing
     * while this list is empty.
     */
    ArrayList<Clarity> clarities = new ArrayList<>();
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    /**
     * True after an all-clarity tap has selected every clarity, so the next tap empties the
     * selection instead.
     */
    boolean allClaritySelected = false;
    Context context;
    ArrayList<Color> colors = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    boolean colorAllSelected = false;
    /**
     * Filled from caratSearchInput at the start of the apply branch, before any range check can
     * return.
     */
    String searchQuery = "";
    /**
     * applyButton2 is lit (white text, selection background) only when both the milky and brown
     * groups are fully selected. exText and vgText are lit only when cut, polish and symmetry all
     * meet their EX or VG flags.
     */
    TextView applyButton2, noBlackText, allCountryText, exText, vgText, moreShapeText;
    EditText caratSearchInput, fromWeightEdit, toWeightEdit;
    LinearLayout holdLayout, milkyLayout, bottomLayout, fancyLayout, bgmContainer, exContainer, advancedLayout;
    /**
     * Read after the weight step on apply: when it is true the handler returns without sending. It
     * is set false whenever either weight field is empty.
     */
    boolean isAdvancedOpen = false;
    PolishAdapter polishAdapter;
    ImageView thumbUpIcon, thumbDownIcon;
    /**
     * Key-to-symbol entries. On apply, a non-empty list needs exactly one of include or exclude
     * chosen, and choosing one with an empty list is rejected.
     */
    ArrayList<String> keyToSymList = new ArrayList<>();
    Button colorButton, fancyTabButton;
    /**
     * Entity holding one symmetry choice.
     */
    Sym selectedSym;
    boolean isFancyColor = false;
    boolean isColorOpen = false;
    boolean isClarityOpen = false;
    /**
     * Set by both the 7-day and 30-day buttons. Only the click handler sets it, and it never
     * clears it.
     */
    boolean dateFilterActive = false;
    /**
     * Include and exclude are never both true through the thumb taps: setting one clears the
     * other, and tapping the active one clears both, so "neither" is also a valid state.
     */
    boolean isKeyToSymInclude = false;
    boolean isKeyToSymExclude = false;
    TextInputLayout culetLayout;
    TextInputEditText fromDepthEdit, toDepthEdit, fromTableEdit, toTableEdit, fromCrownAngleEdit, toCrownAngleEdit, fromPavilionAngleEdit, toPavilionAngleEdit, fromPavilionHeightEdit, toPavilionHeightEdit;
    TextInputEditText fromLengthEdit, toLengthEdit, fromWidthEdit, toWidthEdit, fromHeightEdit, heightTo, fromRatioEdit, toRatioEdit, fromGirdleEdit, toGirdleEdit, fromTotalEdit, toTotalEdit, fromDiscEdit, toDiscEdit, fromPerCaratEdit, toPerCaratEdit;
    TextInputEditText etMinDate, etMaxDate;
    /**
     * Quick date labels. Whichever one was tapped last gets the primary border and white text, and
     * the other gets the plain background and black text.
     */
    private TextView last7DaysLabel, last30DaysLabel;
    /**
     * firstFromDate takes the 7-day offset date and lastFilter takes the 30-day one. Each is a
     * string formatted with a pattern that ends in a literal Z.
     */
    String firstFromDate, lastFilter;
    /**
     * allPolishChecked marks every cut as selected. The Ex/Vg pairs record, for each of cut,
     * polish and symmetry, whether that group counts toward the EX and VG labels. An all-tap sets
     * both flags of its group, and tapping it again clears both.
     */
    boolean allPolishChecked = false, cutExSelected = false, polishExSelected = false, symExSelected = false, cutVgSelected = false, polishVgSelected = false, symVgSelected = false;
    ArrayList<Cut> cuts = new ArrayList<>();
    ArrayList<Cut> selectedCuts = new ArrayList<>();

    ArrayList<Polish> polishes = new ArrayList<>();
    ArrayList<Polish> selectedPolishes = new ArrayList<>();
    /**
     * Marks every polish as selected. The all-polish tap flips it, together with polishExSelected
     * and polishVgSelected.
     */
    boolean isBrownDirty = false;

    ArrayList<Sym> symItems = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();

    /**
     * Marks every symmetry as selected. The all-symmetry tap flips it, together with symExSelected
     * and symVgSelected.
     */
    boolean isPriceRangeSet = false;

    /**
     * allChecked mirrors whether vgText is lit, and cutGroupSelected mirrors whether exText is
     * lit. Each group's all-tap recomputes them from the other two groups' flags.
     */
    boolean allChecked = false, cutGroupSelected = false;
    RecyclerView shapeRecycler, cutRecycler, labRecycler;
    NestedScrollView scrollView;

    /**
     * True exactly while applyButton2 is lit, which requires both isCuletSet (all milky) and
     * brownNonSelected (all brown).
     */
    boolean isGirdleSet = false;

    /**
     * Marks every milky option as selected. The all-milky tap sets it with flouTouched, and the
     * all-shade tap reads it to decide whether to light applyButton2.
     */
    boolean isCuletSet = false;
    MultiSelectSpinner colorSpinner;
    RelativeLayout colorPanel;
    RelativeLayout colorLayout;
    /**
     * Marks every brown option as selected. The all-shade tap sets it with allShadeSelected, and
     * the all-milky tap reads it.
     */
    boolean brownNonSelected = false;

    /**
     * No-black toggle. Tapping flips only this flag and the label's colors; it touches no
     * selection list.
     */
    boolean isNoBlack = false;
    /**
     * Controls the all-milky toggle: true after the last tap selected every milky option.
     */
    boolean flouTouched = false;
    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();

    //brown
    ArrayList<Brown> brownItems = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();
    /**
     * Controls the all-shade toggle. It changes together with brownNonSelected on every all-shade
     * tap.
     */
    boolean allShadeSelected = false;

    //fluorescence
    ArrayList<Flou> fluorescences = new ArrayList<>();
    ArrayList<Flou> selectedFluorescences = new ArrayList<>();
    /**
     * Controls the all-fluorescence toggle. It only flips when fluorescences is non-empty.
     */
    boolean fluAllToggle = false;

    //lab
    ArrayList<Lab> labOptions = new ArrayList<>();
    ArrayList<Lab> selectedLabs = new ArrayList<>();

    /**
     * Controls the all-lab toggle: true after every lab option was copied into selectedLabs.
     */
    boolean isPolishSet = false;
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<Country> selectedCountries = new ArrayList<>();

    boolean colorAllActive = false;
    /**
     * Controls the all-country toggle.
     */
    boolean countryAllToggle = false;
    /**
     * True while the advanced layout is visible and the expand icon shows the up arrow.
     */
    boolean expandToggle = false;
    /**
     * Once set here, later taps on either date field return without opening another picker. The
     * click handler never clears it.
     */
    boolean awaitingDatePick = false;
    /**
     * While true, the first tap on either date field fills both fields with defaults instead of
     * opening a picker, then clears this flag.
     */
    boolean dateCleared = true;
    String pendingQuery;
    boolean dirty;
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
            // Opens the cart stone list only when NetworkUtil reports a connection, and otherwise
            // shows a long toast. The cast requires context to be a MainActivity, or it throws
            // ClassCastException.
            case R.id.linearCart:
                if (NetworkUtil.isOnline(context)) {
                    ((MainActivity) context).openFragment(new StoneListFragment(SearchType.CartStone), StoneListFragment.class.getName(), true);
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
                    last7DaysLabel.setTextColor(q().getResources().getColor(R.color.white));
                    last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last30DaysLabel;
                } else {
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    last7DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));
                    last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last30DaysLabel;
                }
                otherLabel.setTextColor(q().getResources().getColor(R.color.text_black));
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
                    last30DaysLabel.setTextColor(q().getResources().getColor(R.color.white));
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last7DaysLabel;
                } else {
                    last7DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    last7DaysLabel.setTextColor(q().getResources().getColor(R.color.text_black));
                    last30DaysLabel.setBackgroundResource(R.drawable.edittext_bg);
                    otherLabel = last30DaysLabel;
                }
                otherLabel.setTextColor(q().getResources().getColor(R.color.text_black));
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
                searchQuery = caratSearchInput.getText().toString();
                if (!validateRange(fromDepthEdit, toDepthEdit)) return;
                if (!validateRange(fromTableEdit, toTableEdit)) return;
                if (!validateRange(fromCrownAngleEdit, toCrownAngleEdit)) return;
                if (!validateRange(fromPavilionAngleEdit, toPavilionAngleEdit)) return;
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
            // Opening the advanced layout also clears both include and exclude flags. The scroll
            // is posted so it runs after this click returns, when bottomLayout's bottom reflects
            // the newly visible layout.
            case R.id.imgExpand:
                if (!expandToggle) {
                    expandToggle = true;
                    isKeyToSymExclude = false;
                    isKeyToSymInclude = false;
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
                StoneListFragment.reloadPending = false;
                BidListFragment.dataLoaded = false;
                Y1();
                break;
        }
    }
}
