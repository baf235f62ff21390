/*
 * Builds a bottom sheet of diamond search filters, where each attribute (carat range, shape,
 * color, clarity, cut, polish, symmetry, milky, lab and more) is a horizontal RecyclerView whose
 * touch listener flags the group as touched and toggles the tapped item in a selection list. Cut,
 * polish and symmetry toggles share six EX/VG flags that decide whether the two shortcut labels
 * exTag and vgText are highlighted, with cutGroupSelected and allChecked summarising the combined
 * state. setupRecyclerViews wires every list and ends by restoring any saved filter from
 * PrefsStore. A save-search dialog collects a non-blank name and passes it to buildAndSendFilter.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import app.adapter.BrownAdapter;
import app.adapter.ClarityFilterAdapter;
import app.adapter.ColorFilterAdapter;
import app.adapter.FlouAdapter;
import app.adapter.LabAdapter;
import app.adapter.MilkyAdapter;
import app.adapter.ShapeAdapter;
import app.adapter.StringAdapter;
import app.session.PrefsStore;
import app.util.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;

import java.util.ArrayList;

import app.listener.RecyclerItemClickListener;

/**
 * All selection lists and flags are plain fields shared by every toggle method, so they persist
 * for the life of this fragment instance and are never reset by the methods shown.
 */
public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Every color lookup, adapter and dialog goes through this context, so it must be assigned
     * before setupRecyclerViews, any toggle method or showSaveSearchDialog runs.
     */
    Context context;
    ImageView filterIcon;
    LinearLayout filterLayout;
    ShapeAdapter itemAdapter;
    RecyclerView shapeRecycler;
    TextView moreShapeText;
    StringAdapter labelAdapter;
    RecyclerView caratRecycler;
    TextInputEditText fromWeightEdit, fromDepthEdit, fromTableEdit, toCrownAngleEdit;
    EditText toCrownHeightEdit;
    RecyclerView colorRecycler, clarityRecycler;
    ColorFilterAdapter colorAdapter;

    Sym sym;
    Polish polish;

    TextView vgText, exText;
    TextView infoText;
    MultiSelectSpinner colorSpinner;
    ClarityFilterAdapter clarityAdapter;

    /**
     * Set by any tap on the shape list; the shape long-press handler reads it to decide whether to
     * start from an empty selection.
     */
    boolean isLoading = false;
    ArrayList<Shape> shapes = new ArrayList<>();
    ArrayList<Shape> selectedShapes = new ArrayList<>();
    /**
     * Written only when more than ten shapes are present, so it stays 0 for shorter lists.
     */
    int defaultHeight = 0;
    ArrayList<Clarity> clarities = new ArrayList<>();
    ArrayList<Clarity> selectedClarities = new ArrayList<>();
    /**
     * clarityTouched guards the clarity list, while clarityTouched2 guards the color list, as the
     * listeners in setupRecyclerViews show.
     */
    boolean clarityTouched = false;
    ArrayList<Color> colors = new ArrayList<>();
    ArrayList<Color> selectedColors = new ArrayList<>();
    boolean clarityTouched2 = false;
    ArrayList<String> weightRanges = new ArrayList<>();
    ArrayList<String> appliedFilters = new ArrayList<>();
    boolean weightTouched = false;

    ArrayList<Cut> cuts = new ArrayList<>();
    ArrayList<Cut> selectedCuts = new ArrayList<>();
    ArrayList<Polish> polishes = new ArrayList<>();
    ArrayList<Polish> selectedPolishes = new ArrayList<>();
    ArrayList<Sym> symItems = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();


    /**
     * One EX and one VG flag per attribute, flipped only by the matching toggle method.
     * cutGroupSelected becomes true when the EX flags of cut, polish and symmetry are all set.
     * allChecked becomes true when all six flags are set.
     */
    boolean allChecked = false, cutGroupSelected = false, cutExSelected = false,
            polishExSelected = false, symExSelected = false, cutVgSelected = false,
            polishVgSelected = false, symVgSelected = false;

    /**
     * Set by taps on the milky list, not the clarity list.
     */
    boolean clarityLoaded = false;
    boolean flouTouched = false;
    RecyclerView milkyRecycler;
    MilkyAdapter milkyAdapter;
    TextView allCountryText;
    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();
    FlouAdapter countryAdapter;
    ArrayList<Flou> flous = new ArrayList<>();

    TextView allFluText;

    boolean flouSelected = false;
    boolean fluAllToggle = false;
    boolean dirty;

    RecyclerView brownRecycler;
    BrownAdapter brownAdapter;

    RecyclerView labRecycler;
    LabAdapter labAdapter;
    ArrayList<Lab> labOptions = new ArrayList<>();

    ArrayList<Lab> selectedLabs = new ArrayList<>();
    TextView allLabText;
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
                toggleLab(position);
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
}
