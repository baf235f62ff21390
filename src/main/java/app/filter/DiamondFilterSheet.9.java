/*
 * A bottom-sheet diamond filter where grade chips toggle in place and picking two grades also
 * selects every grade between them in list order. Taps on a polish or brown item update the shared
 * selection lists and the flags behind the EX and VG group labels, then the refresh methods point
 * each adapter at the current lists. The polish grid needs context and polishRecycler assigned
 * before initRecycler runs, and exText, vgText and applyButton2 must be set before any toggle.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;

import java.util.ArrayList;

import app.adapter.BrownAdapter;
import app.adapter.ClarityFilterAdapter;
import app.adapter.LabAdapter;
import app.adapter.MilkyAdapter;
import app.adapter.PolishAdapter;
import app.adapter.SymAdapter;

import listener.RecyclerItemClickListener;

public class DiamondFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    LinearLayout bottomBar;

    ClarityFilterAdapter clarityAdapter;



    //CPS View
    ImageView clearIcon,expandIcon,filterIcon;
    /**
     * Despite its name, this is the adapter for the polish grid, and refreshPolish keeps it in
     * step with polishes and selectedPolishes.
     */
    PolishAdapter milkyAdapter2;
    SymAdapter symAdapter;
    ArrayList<Polish> polishes = new ArrayList<>();
    ArrayList<Polish> selectedPolishes = new ArrayList<>();
    RecyclerView polishRecycler;
    TextView exText,vgText;
    /**
     * Cut, polish and symmetry each have their own EX and VG flag, so the group labels can only
     * light up when all three rows agree.
     */
    boolean dirty;
    boolean isMilkyDirty = false;
    ArrayList<Sym> symItems = new ArrayList<>();
    ArrayList<Sym> selectedSyms = new ArrayList<>();
    boolean allChecked = false;
    boolean allPolishChecked = false;
    /**
     * Set when the cut, polish and symmetry EX flags all hold, and it is the precondition that
     * lets a VG tap highlight both labels.
     */
    boolean cutGroupSelected = false;
    boolean cutExSelected = false;
    boolean polishExSelected = false;
    boolean symExSelected = false;
    boolean cutVgSelected = false;
    boolean polishVgSelected = false;
    boolean symVgSelected = false;


    MultiSelectSpinner colorSpinner;
    String pendingQuery;



    TextInputEditText fromCrownHeightEdit,fromRatioEdit;
    EditText fromWeightEdit;

    /**
     * Only toggleBrown writes this, and it mirrors whether applyButton2 ended up highlighted after
     * a NON or NONE brown tap.
     */
    boolean isGirdleSet = false;
    boolean isCuletSet = false;

    //Milky
    MilkyAdapter milkyAdapter;
    ArrayList<Milky> milkies = new ArrayList<>();
    ArrayList<Milky> selectedMilkies = new ArrayList<>();
    //Brown
    BrownAdapter brownAdapter;
    /**
     * Flips on every tap of a NON or NONE brown item, whether or not that tap added the item to
     * selectedBrown.
     */
    boolean brownNonSelected = false;
    ArrayList<Brown> brownItems = new ArrayList<>();
    ArrayList<Brown> selectedBrown = new ArrayList<>();
    //Lab
    RecyclerView labRecycler;
    LabAdapter labAdapter;
    TextView allLabText;
    ArrayList<Lab> labOptions = new ArrayList<>();
    ArrayList<Lab> selectedLabs = new ArrayList<>();


    boolean flouSelected = false;
    Context context;
    TextView applyButton2;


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
        polishRecycler.k(new RecyclerItemClickListener(context, polishRecycler, new RecyclerItemClickListener.OnItemClickListener() {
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
        labAdapter.m();
    }


    public void refreshMilky(){
        milkyAdapter.selectedItems = selectedMilkies;
        milkyAdapter.items= milkies;
        milkyAdapter.m();
    }

    public void refreshPolish(){
        milkyAdapter2.selectedItems = selectedPolishes;
        milkyAdapter2.items= polishes;
        milkyAdapter2.m();
    }

    public void refreshBrown(){
        brownAdapter.selectedItems = selectedBrown;
        brownAdapter.items= brownItems;
        brownAdapter.m();
    }


    public void refreshSym(){
        symAdapter.selectedItems = selectedSyms;
        symAdapter.items= symItems;
        symAdapter.m();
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
     * Nothing happens when b2() returns null.
     */
    @Override
    public void U0() {
        super.U0();
        Dialog dialog = b2();
        if (dialog != null) {
            // Make the sheet full screen
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }


}
