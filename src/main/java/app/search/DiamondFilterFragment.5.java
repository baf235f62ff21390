/*
 * Holds the diamond search filter state: inclusion option lists loaded from the server, and the
 * chosen cut, polish and symmetry grades with two shortcut buttons, EX and VG, whose look follows
 * those choices. loadFilterOptions fills the string lists from one JSON response. Each toggle
 * method flips one grade in its selected list. When that grade is EX or VG, it also sets one of
 * six shared boolean flags and recolors both buttons from all of them. Because toggleCut,
 * togglePolish and toggleSym share these flags, a change in one grade group can light or dim a
 * button that depends on the other two.
 */
package app.search;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PolishAdapter;
import callback.ResponseCallback;
import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.ToastUtils;

public class DiamondFilterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    ArrayList<String> caratNames=new ArrayList<>();
    /**
     * The position given to toggleCut indexes into this list, so a position outside its size
     * throws IndexOutOfBoundsException; polishItems and symItems follow the same rule for their
     * toggles.
     */
    private ArrayList<Cut> cutItems = new ArrayList<>();
    private ArrayList<Cut> selectedCuts = new ArrayList<>();
    private MultiSelectSpinner polishSpinner;
    private ArrayList<Polish> polishItems = new ArrayList<>();
    private ArrayList<Polish> selectedPolishes = new ArrayList<>();
    private MultiSelectSpinner symSpinner;
    private ArrayList<Sym> symItems = new ArrayList<>();
    private ArrayList<Sym> selectedSyms = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();
    /**
     * Both shortcut buttons are used without null checks by every toggle, so they must be bound
     * before the first toggle runs.
     */
    private TextView vgButton;
    private TextView exButton;
    /**
     * Set only on the paths that light both buttons at once, when all six EX/VG flags are on.
     */
    private boolean allCpsSelected = false;

    /**
     * Set when the EX button is lit, meaning EX is selected for cut, polish and symmetry. The VG
     * branches require it, so VG only lights when the EX group is also complete.
     */
    private boolean cutGroupSelected = false;
    /**
     * One flag per grade, as the toggles use them: colorSelected2 is cut EX, cps2Selected cut VG,
     * caratSelected polish EX, cutSelectedC polish VG, cps1Selected symmetry EX and cps3Selected
     * symmetry VG.
     */
    private boolean colorSelected2 = false;
    private boolean caratSelected = false;
    private boolean cps1Selected = false;
    private boolean cps2Selected = false;
    private boolean cutSelectedC = false;
    private boolean cps3Selected = false;
    private boolean optionSelected = false;

    private LinearLayout filterLayout;
    private LinearLayout extraFilterLayout;
    private TextInputLayout inputLayout;

    ArrayList<String> includedExcludedKeys=new ArrayList<>();

    /**
     * Filled by loadFilterOptions from the response keys: blackInc into blackIncOptions, openInc
     * into cutKeys, culet into culetOptions, sideBlackInc into colorFilters, whiteInc into
     * extraNames and extraFacet into extraFacetOptions.
     */
    private ArrayList<String> blackIncOptions = new ArrayList<>();
    private ArrayList<String> cutKeys = new ArrayList<>();
    private ArrayList<String> culetOptions = new ArrayList<>();
    private ArrayList<String> colorFilters = new ArrayList<>();
    private ArrayList<String> extraNames = new ArrayList<>();
    private ArrayList<String> extraFacetOptions = new ArrayList<>();

    private MultiSelectSpinner roughOriginSpinner;
    private PolishAdapter polishAdapter;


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

    /**
     * Static, so every instance shares it. All toggles resolve button colors through it, so it
     * must be set before the first toggle.
     */
    private static Context appContext;
    private TextView clarityLabel;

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


}
