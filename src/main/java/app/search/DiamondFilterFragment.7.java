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
package app.search;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.AutoLabelUI;
import java.util.ArrayList;

import model.SearchType;
import app.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class with event handler for diamond filter.
 */

public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static so the static tip method can use it. It serves as the dialog context, the resource
     * source and the MainActivity target in showResult.
     */
    private static Context appContext;
    /**
     * Scrolled to by the tip callback, hidden by showResult and handed to the results fragment, so
     * it must point at the live form view.
     */
    public static RelativeLayout formLayout;
    static LinearLayout resetLayout;
    static LinearLayout searchLayout;
    static LinearLayout clarityFilter;
    static Button addCaratButton;
    public static ScrollView scrollView;
    private static ImageView expandIcon;
    private LinearLayout bottomBar;
    ImageView backIcon;
    ImageView bottomArrow;
    private LinearLayout cutFilter;
    AutoLabelUI autoLabelView;
    private TextView allFluorescenceText;
    private ImageView checkIcon;
    private ImageView backIcon2;
    private MultiSelectSpinner keyToSymbolSpinner;
    private TextView allMilkyText;
    private TextView clarityLabel;
    private TextView bidTypeText;
    private MultiSelectSpinner roughOriginSpinner;
    private TextView allPolishText;
    private TextView allShadeText;
    private TextInputEditText fromDateInput;
    TextView allCutText;
    private TextInputEditText toDateInput;
    EditText caratFromEdit;
    EditText caratToEdit;
    private TextInputEditText discountInput;
    private TextView ratioLabel;
    private TextView allSymText;
    private TextView allLabText;
    private TextView dateRangeText;
    private LinearLayout cartLayout;
    private TextView colorLabel;
    private TextView allColorText;
    private TextView allClarityText;
    private TextView clarityText;
    private TextView vgButton;
    private MultiSelectSpinner tableBlackSpinner;
    MultiSelectSpinner overtoneSpinner;
    private TextView exButton;
    private TextInputLayout inputLayout;
    private MultiSelectSpinner polishSpinner;
    MultiSelectSpinner intensitySpinner;
    private TextView allLabel;
    private MultiSelectSpinner symSpinner;
    MultiSelectSpinner fancyColorSpinner;
    private MultiSelectSpinner claritySpinner;
    private MultiSelectSpinner culetSpinner;
    private MultiSelectSpinner exFacetSpinner;
    RecyclerView itemList;
    private TextView noBlackButton;
    Button colorButton;
    Button fancyColorButton;
    TextView allCountryText;
    private TextView clearLabel;
    boolean fancyColorSelected = false;
    ArrayList<String> caratNames = new ArrayList<>();
    /**
     * Range labels in "from - to" form, in the order they were added. The carat adder caps it at
     * nine entries and rejects exact string duplicates.
     */
    ArrayList<String> weightRanges = new ArrayList<>();
    /**
     * Replaced with a new array after every accepted range, so each entry matches weightRanges at
     * the same index.
     */
    JSONArray weightRangesJson = new JSONArray();
    /**
     * Ordered polish options. Their indices set the span that selectPolishItem fills between the
     * lowest and highest selected items.
     */
    private ArrayList<Polish> pItems = new ArrayList<>();
    //Selected polish items
    private ArrayList<Polish> selectedpolish = new ArrayList<>();
    /**
     * Lookups use contains and remove, so matching depends on how Polish defines equality.
     */
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    private boolean allSymSelected = false;
    private ArrayList<Clarity> selectedClarity = new ArrayList<>();
    private boolean allCpsSelected = false;
    /**
     * These flags are read and written by selectPolishItem. Together they decide when the EX and
     * VG buttons are highlighted and when allCpsSelected is set.
     */
    private boolean cutGroupSelected = false;
    private boolean colorSelected2 = false;
    private boolean caratSelected = false;
    private boolean cps1Selected = false;
    private boolean cps2Selected = false;
    private boolean cps3Selected = false;
    private boolean cutSelectedC = false;
    private boolean allClaritySelected = false;
    private ArrayList<Country> countryList = new ArrayList<>();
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
    ArrayList<String> selectedFilters = new ArrayList<>();

    //Show search result
    private void showResult(JSONObject response, boolean isStockcheck) {
        // The form and bottom bar are hidden before the results fragment is added; that fragment
        // receives these same view references.
        formLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        SearchType searchType = SearchType.SearchStone;
        String stoneListFragment = StoneListFragment.class.getName();
        // The transaction calls pass the content_frame container, a new results fragment with the
        // response, the tag "CommonResultScreen" and the StoneListFragment class name.
        androidx.fragment.app.v_2 transaction = F().l();
        transaction.c(R.id.content_frame, new SearchResultsFragment(response, formLayout, bottomBar, searchType, isStockcheck), "CommonResultScreen");
        transaction.g(stoneListFragment);
        transaction.i();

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

        clarityText.setOnClickListener(this);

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
                            DialogHelper.showToast(q(), "ERROR!! Duplicate carat not added");
                        }
                    }
                } else {
                    DialogHelper.showToast(q(), "ERROR!! Duplicate carat not added");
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
        new l6.c_2()
                .e(((l6.b_2.m_2) ((l6.b_2.m_2) ((l6.b_2.m_2) ((l6.b_2.m_2) ((l6.b_2.m_2) ((l6.b_2.m_2) ((l6.b_2.m_2) ((l6.b_2.m_2) ((l6.b_2.m_2) new l6.b_2.m_2((androidx.appcompat.app.d_2) appContext)
                .g0(expandIcon).U(appContext.getResources().getString(R.string.advanceParams)).W(fontTitle)
                .a0(appContext.getResources().getString(R.string.addAdvanceParam))).c0(fontDescription))
                .V(appContext.getResources().getDimension(R.dimen.txt_20_sp)))
                .b0(appContext.getResources().getDimension(R.dimen.txt_19_sp))).N(new f0.c_2()))
                .S(appContext.getResources().getDimension(R.dimen.margin_40dp))).Q(true)).P(true))
                .R(android.graphics.Color.argb(255, 255, 127, 0)))
                .O(appContext.getResources().getColor(R.color.colorPrimary))).g().f(new l6.c_2.b_2() {
            @Override
            public void a() {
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
        colorLabel.setTextColor(q().getResources().getColor(R.color.text_black));

        clarityText.setBackgroundResource(R.drawable.edittext_bg);
        clarityText.setTextColor(q().getResources().getColor(R.color.text_black));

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
        itemList.l(new RecyclerView.u_2() {

            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                super.b(recyclerView, dx, dy);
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


}
