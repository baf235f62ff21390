/*
 * Runs a diamond search filter screen. Taps on symmetry-type and Flou options add or remove items,
 * and when more than one item is picked, every item between the lowest and highest picks is also
 * selected, so each pick is a contiguous run of its list. EX and VG taps also update flags that
 * decide whether two shortcut buttons look active. A static tutorial walks through the main
 * controls using views held in static fields, so those fields must be assigned before showTutorial
 * runs. From/to inputs are checked in pairs, and a saved search is overwritten by a PUT only after
 * the user confirms it in a dialog.
 */
package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;

import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import callback.ResponseCallback;
import showcase.ShowcaseConfig;
import showcase.ShowcaseSequence;
import style.DefaultShowcaseStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the click and item-selected listener interfaces, so one instance can handle taps
 * on its buttons and picks in its spinners.
 */
public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static so the static showTutorial can reach resources and assets. It is cast to
     * AppCompatActivity and MainActivity, so it must hold the hosting activity and not an
     * application context.
     */
    private static Context appContext;
    /**
     * This and the static views on the next lines are static so the static tutorial can target
     * them. They point at the views of whichever instance assigned them last.
     */
    public static RelativeLayout formLayout;
    static LinearLayout resetLayout, searchLayout, clarityFilter;

    static Button addCaratButton;

    static RecyclerView colorRecycler;

    /**
     * Scrolled only inside posted runnables, so positions are read after layout has run.
     */
    public static ScrollView scrollView;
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
    private String apiEndpoint;
    ArrayList<String> caratNames = new ArrayList<>();

    /**
     * Ordered symmetry options. Positions in this list set the range that selections are filled
     * across.
     */
    private ArrayList<Sym> symItems = new ArrayList<>();
    /**
     * Current picks from symItems. After a multi-item add it holds every item from the lowest to
     * the highest picked index, in the order they were added, not in list order.
     */
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();

    /**
     * Shortcut state: cps1Selected follows EX and cps3Selected follows VG in
     * toggleSymbolSelection. colorSelected2, caratSelected, cps2Selected and cutSelectedC are only
     * read there, as preconditions for lighting the buttons.
     */
    private boolean allCpsSelected = false;
    private boolean cutGroupSelected = false;
    private boolean colorSelected2 = false;
    private boolean caratSelected = false;
    private boolean cps1Selected = false;
    private boolean cps2Selected = false;
    private boolean cutSelectedC = false;
    private boolean cps3Selected = false;

    /**
     * Ordered Flou options. selectedFlous is filled across positions in this list the same way
     * selectedSyms is.
     */
    private ArrayList<Flou> flouItems = new ArrayList<>();
    private ArrayList<Flou> selectedFlous = new ArrayList<>();

    /**
     * Shortcut buttons that toggleSymbolSelection switches between the highlighted and plain
     * drawable and text colour.
     */
    private TextView vgButton, exButton;

    /**
     * Set by validateRange: true after the last check failed, false after it passed.
     */
    private boolean rangeInvalid = false;
    private boolean searchPending = false;
    /**
     * Chooses which of the two tabs updateTabStyles shows as active.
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
        new ShowcaseSequence()

                .add(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                        .setTarget(colorRecycler)
                        .setTitle(appContext.getResources().getString(R.string.rangeSelection))   // Set title text
                        .setTitleTypeface(typeface1)   // Set typeface
                        .setContentText(appContext.getResources().getString(R.string.colorRangeSelection))   // Set content text
                        .setContentTypeface(typeface)  // set type face for text
                        .setTitleTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))      // Set size of title text
                        .setContentTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))  // Set size of content text
                        .setShowcaseStyle(new DefaultShowcaseStyle())   // Set a showcase style
                        .setDetailMargin(appContext.getResources().getDimension(R.dimen.margin_40dp)) // Set showcase detail view margin
                        .setTargetTouchEnabled(true) // Enable or disable target circle touch
                        .setTargetFocusable(true)
                        .setTargetFocusable( true) // Set the target view as focusable
                        .setHighlightColor(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColor(appContext.getResources().getColor(R.color.colorPrimary))
                )
                .add(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                        .setTarget(addCaratButton)
                        .setTitle(appContext.getResources().getString(R.string.addCarat))
                        .setTitleTypeface(typeface1)
                        .setContentText(appContext.getResources().getString(R.string.addMultipleCarat))
                        .setContentTypeface(typeface)
                        .setTitleTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))
                        .setContentTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))
                        .setShowcaseStyle(new DefaultShowcaseStyle())
                        .setDetailMargin(appContext.getResources().getDimension(R.dimen.margin_40dp))
                        .setTargetTouchEnabled(true)
                        .setTargetFocusable(true)
                        .setTargetFocusable( true)
                        .setHighlightColor(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColor(appContext.getResources().getColor(R.color.colorPrimary))
                ).
                        setCompleteListener(new ShowcaseSequence.SequenceListener() {
                            // The completion listener is registered on the whole sequence even
                            // though it sits between add calls. When the sequence reports
                            // completion, it scrolls to the advanced section and chains into its
                            // tip.
                            @Override
                            public void onComplete() {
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
                add(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                        .setTarget(resetLayout)
                        .setTitle(appContext.getResources().getString(R.string.reset))   // Set title text
                        .setTitleTypeface(typeface1)   // Set typeface
                        .setContentText("It will remove all the filter you had been selected")
                        .setContentTypeface(typeface)  // set type face for text
                        .setTitleTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))      // Set size of title text
                        .setContentTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))  // Set size of content text
                        .setShowcaseStyle(new DefaultShowcaseStyle())   // Set a showcase style
                        .setDetailMargin(appContext.getResources().getDimension(R.dimen.margin_40dp)) // Set showcase detail view margin
                        .setTargetTouchEnabled(true) // Enable or disable target circle touch
                        .setTargetFocusable(true)
                        .setHighlightColor(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColor(appContext.getResources().getColor(R.color.colorPrimary))
                ).


                add(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                        .setTarget(clarityFilter)
                        .setTitle(appContext.getResources().getString(R.string.saveSearch))
                        .setTitleTypeface(typeface1)
                        .setContentText("It will save the filters you selected.")
                        .setContentTypeface(typeface)
                        .setTitleTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))
                        .setContentTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))
                        .setShowcaseStyle(new DefaultShowcaseStyle())
                        .setDetailMargin(appContext.getResources().getDimension(R.dimen.margin_40dp))
                        .setTargetTouchEnabled(true)
                        .setTargetFocusable(true)
                        .setHighlightColor(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColor(appContext.getResources().getColor(R.color.colorPrimary))

                ).
                add(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                        .setTarget(searchLayout)
                        .setTitle(appContext.getResources().getString(R.string.search))
                        .setTitleTypeface(typeface1)
                        .setContentText("It will search stone regarding the filters you have been selected.")
                        .setContentTypeface(typeface)
                        .setTitleTextSize(appContext.getResources().getDimension(R.dimen.txt_20_sp))
                        .setContentTextSize(appContext.getResources().getDimension(R.dimen.txt_19_sp))
                        .setShowcaseStyle(new DefaultShowcaseStyle())
                        .setDetailMargin(appContext.getResources().getDimension(R.dimen.margin_40dp))
                        .setTargetTouchEnabled(true)
                        .setTargetFocusable(true)
                        .setHighlightColor(android.graphics.Color.argb(255, 255, 127, 0))
                        .setBackgroundColor(appContext.getResources().getColor(R.color.colorPrimary))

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
                JsonApi.putJson(q(), getSearchUrl, obj, true, new ResponseCallback() {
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

}
