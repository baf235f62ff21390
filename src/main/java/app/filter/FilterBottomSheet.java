/*
 * Shows a bottom sheet of nine sort options, each turned on with a Low to High or High to Low
 * direction, and publishes the result as a string of comma-terminated tokens such as
 * "shape-a,carat-d,". onViewCreated reads the saved string from PrefsStore and restores each
 * option's checked state and label. Taps go through onClick to toggleOption, which either strips
 * that option's token from appliedFilter or opens showSortDialog, whose choice reaches
 * setSortOrder and sets the option's Asc/Desc flag pair. applyFilter joins the remaining
 * appliedFilter with tokens built from checked options and their flags, saves the result, sends a
 * local "filterClick" broadcast and dismisses. resetFilters clears the saved values and broadcasts
 * the default "shape-d," with isfilter false.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

import java.util.HashMap;

import app.action.ActionDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.session.PrefsStore;
import app.session.SessionManager;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

/**
 * Registers itself as the click listener for every option, both buttons and the close icon, so all
 * taps are routed through onClick by view id.
 */
public class FilterBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {


    private SessionManager session;
    String userId;
    /**
     * chkPrice is the "$/CT" option, bound to R.id.chkCt and keyed "pricePerCarat". chkAmount is
     * the "Amount" option, keyed "price".
     */
    private CheckedTextView chkShape, chkCarat, chkDiscount, chkRatio, chkColor, chkClarity, chkDiameter, chkPrice, chkAmount;
    private TextView btnReset, btnApply;
    private ImageView imgClose;
    /**
     * Set only by the one-argument constructor; when the framework rebuilds the fragment through
     * the empty constructor, it stays null.
     */
    private JSONObject filterData;
    private Context context;

    /**
     * The per-option strings hold the tokens built in applyFilter, each either "" or "key-a," /
     * "key-d,". appliedFilter holds the saved sort string loaded in onViewCreated, which
     * toggleOption edits as options are unchecked.
     */
    String ratioFilter,shapeFilter,discountFilter,caratFilter,colorFilter,priceFilter,clarityFilter,diameterFilter,pricePerCaratFilter,appliedFilter;
    /**
     * Flag pairs written by setSortOrder and read by applyFilter. Both flags in a pair are false
     * until a direction is picked for that option; after a pick, exactly one is true.
     */
    boolean ratioAsc=false,ratioDesc=false,shapeAsc=false,shapeDesc=false,caratAsc=false,caratDesc=false,discountAsc=false,discountDesc=false,colorAsc=false,colorDesc=false,clarityAsc=false,clarityDesc=false,diameterAsc=false,diameterDesc=false,priceAsc=false,priceDesc=false,pricePerCaratAsc=false,pricePerCaratDesc=false;


    /**
     * Lets the fragment manager create the sheet with no arguments, for example when recreating
     * it; filterData is then left null.
     */
    public FilterBottomSheet() {
        // Required empty public constructor
    }

    /**
     * Takes the data directly instead of through arguments, which is why the ValidFragment lint
     * check is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public FilterBottomSheet(JSONObject data) {
        filterData=data;
    }

    /**
     * Captures the hosting activity as context before the view exists; onViewCreated assigns it
     * again before using it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context=getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sort_bottom_dialog, container, false);
    }

    /**
     * All restoring work happens here because it needs the inflated views, the host activity and
     * the saved sort string together.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context=getActivity();
        DialogHelper.setAppLocale(getActivity());
        // With cancel disabled, back presses and outside taps do not close the sheet; it closes
        // only through the close icon, Apply or Reset, which all call dismiss.
        setCancelable(false);

        // Reads the logged-in user's details from the session and keeps the "uId" entry in userId.
        session=new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        userId=user.get("uId");
        chkShape=(CheckedTextView)view.findViewById(R.id.chkShape);
        chkCarat=(CheckedTextView)view.findViewById(R.id.chkCarat);
        chkDiscount=(CheckedTextView)view.findViewById(R.id.chkDiscount);
        chkColor=(CheckedTextView)view.findViewById(R.id.chkColor);
        chkClarity=(CheckedTextView)view.findViewById(R.id.chkClarity);
        chkDiameter=(CheckedTextView)view.findViewById(R.id.chkDiameter);
        chkPrice=(CheckedTextView)view.findViewById(R.id.chkCt);
        chkAmount=(CheckedTextView)view.findViewById(R.id.chkAmount);
        chkRatio=(CheckedTextView)view.findViewById(R.id.chkRatio);
        btnReset=(TextView) view.findViewById(R.id.btnReset);
        btnApply=(TextView)view.findViewById(R.id.btnApply);
        imgClose=(ImageView)view.findViewById(R.id.imgClose);

        imgClose.setOnClickListener(this);

        btnReset.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        chkShape.setOnClickListener(this);
        chkCarat.setOnClickListener(this);
        chkDiscount.setOnClickListener(this);
        chkColor.setOnClickListener(this);
        chkClarity.setOnClickListener(this);
        chkDiameter.setOnClickListener(this);
        chkPrice.setOnClickListener(this);
        chkAmount.setOnClickListener(this);
        chkRatio.setOnClickListener(this);

        // Loads the previously saved sort string. Restored options below are marked checked, but
        // their Asc/Desc flags stay false, so in applyFilter these options add no new token; they
        // survive only because appliedFilter itself is prepended to the result.
        appliedFilter=PrefsStore.getSortName(context);

        // Each block below checks for an option's key and then for its "-a" token. The "-a" token
        // gives the Low to High label; any other match gives High to Low. For example, "carat-d,"
        // checks Carat and labels it "Carat \nHigh to Low".
        if (appliedFilter.contains("shape")) {
            chkShape.setChecked(true);
            chkShape.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("shape-a"))
                chkShape.setText("Shape \nLow to High");
            else
                chkShape.setText("Shape \nHigh to Low");
        }
        if (appliedFilter.contains("carat")) {
            chkCarat.setChecked(true);
            chkCarat.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("carat-a"))
                chkCarat.setText("Carat \nLow to High");
            else
                chkCarat.setText("Carat \nHigh to Low");
        }
        if (appliedFilter.contains("discount")) {
            chkDiscount.setChecked(true);
            chkDiscount.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("discount-a"))
                chkDiscount.setText("Discount \nLow to High");
            else
                chkDiscount.setText("Discount \nHigh to Low");
        }
        if (appliedFilter.contains("color")) {
            chkColor.setChecked(true);
            chkColor.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("color-a"))
                chkColor.setText("Color \nLow to High");
            else
                chkColor.setText("Color \nHigh to Low");
        }
        if (appliedFilter.contains("clarity")) {
            chkClarity.setChecked(true);
            chkClarity.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("clarity-a"))
                chkClarity.setText("Clarity \nLow to High");
            else
                chkClarity.setText("Clarity \nHigh to Low");
        }
        if (appliedFilter.contains("diameter")) {
            chkDiameter.setChecked(true);
            chkDiameter.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("diameter-a"))
                chkDiameter.setText("Diameter \nLow to High");
            else
                chkDiameter.setText("Diameter \nHigh to Low");
        }
        // "pricePerCarat" is checked before the plain price option and has its own key, so a
        // string such as "pricePerCarat-a," checks only the $/CT option.
        if (appliedFilter.contains("pricePerCarat")) {
            chkPrice.setChecked(true);
            chkPrice.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("pricePerCarat-a"))
                chkPrice.setText("$/CT \nLow to High");
            else
                chkPrice.setText("$/CT \nHigh to Low");
        }
        // Matches "price-" rather than "price" so that a saved "pricePerCarat-a," does not also
        // check Amount: that string contains "price" but not "price-".
        if (appliedFilter.contains("price-")) {
            chkAmount.setChecked(true);
            chkAmount.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("price-a"))
                chkAmount.setText("Amount \nLow to High");
            else
                chkAmount.setText("Amount \nHigh to Low");
        }
        // Last restore block. Any key that is absent leaves its option unchecked with its default
        // text and colour from the layout.
        if (appliedFilter.contains("ratio")) {
            chkRatio.setChecked(true);
            chkRatio.setTextColor(context.getResources().getColor(R.color.white));
            if (appliedFilter.contains("ratio-a"))
                chkRatio.setText("Ratio \nLow to High");
            else
                chkRatio.setText("Ratio \nHigh to Low");
        }
    }

    /**
     * Routes each click by view id. The close icon only dismisses, so choices made in this session
     * are not saved or broadcast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imgClose:
                dismiss();
                break;

            case R.id.btnReset:
                resetFilters();
                break;
            case R.id.btnApply:
                applyFilter();
                break;
            case R.id.chkShape:
                toggleOption(chkShape,R.id.chkShape);
                break;
            case R.id.chkCarat:
                toggleOption(chkCarat,R.id.chkCarat);
                break;
            case R.id.chkDiscount:
                toggleOption(chkDiscount,R.id.chkDiscount);
                break;
            case R.id.chkColor:
                toggleOption(chkColor,R.id.chkColor);
                break;
            case R.id.chkClarity:
                toggleOption(chkClarity,R.id.chkClarity);
                break;
            case R.id.chkDiameter:
                toggleOption(chkDiameter,R.id.chkDiameter);
                break;
            case R.id.chkAmount:
                toggleOption(chkAmount,R.id.chkAmount);
                break;
            // The $/CT view has the id chkCt but is held in the field chkPrice, so the id and
            // field names differ in this case only.
            case R.id.chkCt:
                toggleOption(chkPrice,R.id.chkCt);
                break;
            case R.id.chkRatio:
                toggleOption(chkRatio,R.id.chkRatio);
                break;
        }
    }


    /**
     * Builds one token per checked option from its flag pair. A checked option whose direction was
     * never picked, for example because the direction dialog was cancelled, yields "". Unchecked
     * options always yield "".
     */
    private void applyFilter() {

        shapeFilter = chkShape.isChecked() ? ((shapeAsc)?"shape-a,":(shapeDesc)?"shape-d,":"") : "";
        caratFilter = chkCarat.isChecked() ? ((caratAsc)?"carat-a,":(caratDesc)?"carat-d,":"") : "";
        discountFilter = chkDiscount.isChecked() ? ((discountAsc)?"discount-a,":(discountDesc)?"discount-d,":"") : "";
        colorFilter = chkColor.isChecked() ? ((colorAsc)?"color-a,":(colorDesc)?"color-d,":"") : "";
        clarityFilter = chkClarity.isChecked() ? ((clarityAsc)?"clarity-a,":(clarityDesc)?"clarity-d,":"") : "";
        diameterFilter = chkDiameter.isChecked() ? ((diameterAsc)?"diameter-a,":(diameterDesc)?"diameter-d,":"") : "";
        pricePerCaratFilter = chkPrice.isChecked() ? ((pricePerCaratAsc)?"pricePerCarat-a,":(pricePerCaratDesc)?"pricePerCarat-d,":"") : "";
        // Amount writes the "price-" key, matching the "price-" checks used when restoring and
        // unchecking.
        priceFilter = chkAmount.isChecked() ? ((priceAsc)?"price-a,":(priceDesc)?"price-d,":"") : "";
        ratioFilter = chkRatio.isChecked() ? ((ratioAsc)?"ratio-a,":(ratioDesc)?"ratio-d,":"") : "";

        // With a stored string, the new tokens are appended after it in a fixed option order.
        // Example: appliedFilter "carat-d," plus a newly chosen Shape Low to High gives
        // "carat-d,shape-a,". If appliedFilter is null, only the new tokens are joined, in a
        // different order.
        String travelHistory = (appliedFilter!=null)?appliedFilter+shapeFilter+caratFilter+discountFilter+colorFilter+
                clarityFilter+diameterFilter+pricePerCaratFilter+priceFilter+ratioFilter:
                shapeFilter+discountFilter+caratFilter+clarityFilter+colorFilter+
                diameterFilter+pricePerCaratFilter+ratioFilter+priceFilter;


        // Saves the combined string before broadcasting, so the next time the sheet opens,
        // onViewCreated restores exactly what was sent.
        PrefsStore.setSortName(context,travelHistory);

        // A non-empty string is sent as an active sort with isfilter true. An empty one, meaning
        // nothing is selected, falls through to the same default that resetFilters sends.
        if(!travelHistory.equals(""))
        {
            Intent intent = new Intent("filterClick");
            intent.putExtra("filterObj", travelHistory);
            intent.putExtra("isfilter", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        else
        {
            // The default payload is "shape-d," with isfilter false; receivers get the same intent
            // as after a reset.
            Intent intent = new Intent("filterClick");
            intent.putExtra("filterObj", "shape-d,");
            intent.putExtra("isfilter", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }



        // Dismisses only after the broadcast has been sent, for both the active and default cases.
        dismiss();
    }

    /**
     * Flips one option. Unchecking resets its label and colour and removes its token from
     * appliedFilter. Checking opens the direction dialog. The position argument is the option's
     * view id, which selects the case in the switch below.
     */
    private void toggleOption(final CheckedTextView chk, final int position) {
        if(chk.isChecked())
        {
            chk.setChecked(false);
            chk.setTextColor(context.getResources().getColor(R.color.text_black));
            // Only appliedFilter is edited here. The option's Asc/Desc flags are left as they
            // were, but because the option is now unchecked, applyFilter ignores them.
            switch(position)
            {
                case R.id.chkShape:
                    chkShape.setText("Shape");
                    // Removes whichever direction token is present. For example,
                    // "shape-d,carat-a," becomes "carat-a,". The replace includes the trailing
                    // comma so that the remaining tokens stay comma-terminated.
                    if(appliedFilter.contains("shape")) {
                        if(appliedFilter.contains("shape-a"))
                            appliedFilter = appliedFilter.replace("shape-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("shape-d,", "");
                    }
                    break;
                case R.id.chkCarat:
                    chkCarat.setText("Carat");
                    if(appliedFilter.contains("carat")) {
                        if(appliedFilter.contains("carat-a"))
                            appliedFilter = appliedFilter.replace("carat-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("carat-d,", "");
                    }
                    break;
                case R.id.chkDiscount:
                    chkDiscount.setText("Discount");
                    if(appliedFilter.contains("discount")) {
                        if(appliedFilter.contains("discount-a"))
                            appliedFilter = appliedFilter.replace("discount-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("discount-d,", "");
                    }
                    break;
                case R.id.chkColor:
                    chkColor.setText("Color");
                    if(appliedFilter.contains("color")) {
                        if(appliedFilter.contains("color-a"))
                            appliedFilter = appliedFilter.replace("color-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("color-d,", "");
                    }
                    break;
                case R.id.chkClarity:
                    chkClarity.setText("Clarity");
                    if(appliedFilter.contains("clarity")) {
                        if(appliedFilter.contains("clarity-a"))
                            appliedFilter = appliedFilter.replace("clarity-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("clarity-d,", "");
                    }
                    break;
                case R.id.chkDiameter:
                    chkDiameter.setText("Diameter");
                    if(appliedFilter.contains("diameter")) {
                        if(appliedFilter.contains("diameter-a"))
                            appliedFilter = appliedFilter.replace("diameter-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("diameter-d,", "");
                    }
                    break;
                case R.id.chkCt:
                    chkPrice.setText("$/CT");
                    if(appliedFilter.contains("pricePerCarat")) {
                        if(appliedFilter.contains("pricePerCarat-a"))
                            appliedFilter = appliedFilter.replace("pricePerCarat-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("pricePerCarat-d,", "");
                    }
                    break;
                case R.id.chkAmount:
                    chkAmount.setText("Amount");
                    // Uses "price-" for the same reason as in onViewCreated: a "pricePerCarat"
                    // token must not be mistaken for the Amount option's token.
                    if(appliedFilter.contains("price-")) {
                        if(appliedFilter.contains("price-a"))
                            appliedFilter = appliedFilter.replace("price-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("price-d,", "");
                    }
                    break;
                case R.id.chkRatio:
                    chkRatio.setText("Ratio");
                    if(appliedFilter.contains("ratio")) {
                        if(appliedFilter.contains("ratio-a"))
                            appliedFilter = appliedFilter.replace("ratio-a,", "");
                        else
                            appliedFilter = appliedFilter.replace("ratio-d,", "");
                    }
                    break;
            }
        }
        else
        {
            // The option is marked checked after the dialog has been requested, whatever the user
            // then picks there. The label keeps its plain text until setSortOrder adds the
            // direction.
            showSortDialog(position);
            chk.setChecked(true);
            chk.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Offers two fixed choices whose item text is passed unchanged to setSortOrder, along with the
     * option's view id carried in positon.
     */
    private void showSortDialog(final int positon)
    {
        ActionDialog dlg = new ActionDialog(getActivity());
        dlg.setTitleText("");
        dlg.setMessageText("");
        dlg.addItem("Low to High");
        dlg.addItem("High to Low");
        // Selecting an item passes that item's text to setSortOrder. No explicit dismiss is made
        // on this path; closing the dialog is left to ActionDialog.
        dlg.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onItemSelected(final ActionDialog dialog, ActionDialog.ActionItem item, final int which) {
                setSortOrder(item.text.toString(),positon);
            }

            // Cancelling closes only the dialog. The option stays checked with its previous flags,
            // which can both still be false.
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }


    /**
     * Clears both saved values, unchecks every option and turns its text black, then broadcasts
     * the default sort and closes. Option labels keep whatever text they last had.
     */
    private void resetFilters() {

        PrefsStore.setSortName(context,"");
        chkShape.setChecked(false);
        chkCarat.setChecked(false);
        chkDiscount.setChecked(false);
        chkColor.setChecked(false);
        chkClarity.setChecked(false);
        chkDiameter.setChecked(false);
        chkPrice.setChecked(false);
        chkAmount.setChecked(false);
        chkRatio.setChecked(false);
        chkShape.setTextColor(context.getResources().getColor(R.color.text_black));
        chkCarat.setTextColor(context.getResources().getColor(R.color.text_black));
        chkDiscount.setTextColor(context.getResources().getColor(R.color.text_black));
        chkColor.setTextColor(context.getResources().getColor(R.color.text_black));
        chkClarity.setTextColor(context.getResources().getColor(R.color.text_black));
        chkDiameter.setTextColor(context.getResources().getColor(R.color.text_black));
        chkPrice.setTextColor(context.getResources().getColor(R.color.text_black));
        chkAmount.setTextColor(context.getResources().getColor(R.color.text_black));
        chkRatio.setTextColor(context.getResources().getColor(R.color.text_black));

        // Clears the separately stored revised filter object as well as the sort name, so neither
        // value is carried into the next session.
        PrefsStore.setRevisedFilterObject(getActivity(),"");
        appliedFilter = "";

        // Sends the same default intent that applyFilter sends for an empty selection, so
        // receivers handle reset and an empty apply alike.
        Intent intent = new Intent("filterClick");
        intent.putExtra("filterObj", "shape-d,");
        intent.putExtra("isfilter", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        dismiss();
    }

    /**
     * Called from the direction dialog with the chosen item text and the option's view id. It
     * writes the option's label as "Name \n" plus the text and sets that option's flag pair.
     */
    private void setSortOrder(String sortName,int sortedId)
    {
        // The latest choice replaces any earlier one for the same option
        switch (sortedId)
        {
            case R.id.chkShape:
                chkShape.setText("Shape \n"+sortName);
                // Asc is set from the comparison with "Low to High", and Desc, on the next line,
                // is always its opposite. So after any pick, exactly one flag of the pair is true,
                // and applyFilter emits either "shape-a," or "shape-d,".
                shapeAsc = (sortName == "Low to High");
                shapeDesc = !shapeAsc;
                break;
            case R.id.chkCarat:
                chkCarat.setText("Carat \n"+sortName);
                caratAsc = (sortName == "Low to High");
                caratDesc = !caratAsc;
                break;
            case R.id.chkDiscount:
                chkDiscount.setText("Discount \n"+sortName);
                discountAsc = (sortName == "Low to High");
                discountDesc = !discountAsc;
                break;
            case R.id.chkColor:
                chkColor.setText("Color \n"+sortName);
                colorAsc = (sortName == "Low to High");
                colorDesc = !colorAsc;
                break;
            case R.id.chkClarity:
                chkClarity.setText("Clarity \n"+sortName);
                clarityAsc = (sortName == "Low to High");
                clarityDesc = !clarityAsc;
                break;
            case R.id.chkDiameter:
                chkDiameter.setText("Diameter \n"+sortName);
                diameterAsc = (sortName == "Low to High");
                diameterDesc = !diameterAsc;
                break;
            case R.id.chkCt:
                chkPrice.setText("$/CT \n"+sortName);
                pricePerCaratAsc = (sortName == "Low to High");
                pricePerCaratDesc = !pricePerCaratAsc;
                break;
            // The Amount option writes priceAsc/priceDesc, which applyFilter turns into "price-a,"
            // or "price-d,".
            case R.id.chkAmount:
                chkAmount.setText("Amount \n"+sortName);
                priceAsc = (sortName == "Low to High");
                priceDesc = !priceAsc;
                break;
            case R.id.chkRatio:
                chkRatio.setText("Ratio \n"+sortName);
                ratioAsc = (sortName == "Low to High");
                ratioDesc = !ratioAsc;
                break;
        }
    }
}
