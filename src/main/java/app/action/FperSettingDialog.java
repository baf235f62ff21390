/*
 * A full-screen dialog with one switch that changes the same server-side "flag" setting, this time
 * for the BidFragment2 that opened it. Each flip asks for confirmation first. Confirm sends the
 * new state and the user id through a PUT to changeFperStatusUrl; cancel flips the switch back. A
 * 200 reply makes the fragment reload its terms and then reset its filters. A network error or any
 * other status restores the switch's earlier position.
 */
package app.action;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.search.BidFragment2;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.UiUtils;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class FperSettingDialog extends DialogFragment {
    /**
     * Read from the session in onCreateView and sent with every toggle request.
     */
    String userId;
    SessionManager session;
    ImageView backButton;
    LabeledSwitch toggleSwitch;
    BidFragment2 bidFragment;
    /**
     * The initial switch position given to the constructor; later toggles do not change it.
     */
    boolean switchOn;


    public FperSettingDialog() {
    }

    /**
     * The fragment and the switch's starting state come only through this constructor, and are not
     * saved for re-creation: a dialog the framework re-creates has no fragment and dismisses itself.
     */
    public FperSettingDialog(BidFragment2 bidFragment, boolean switchOn) {
        this.bidFragment = bidFragment;
        this.switchOn = switchOn;


    }

    /**
     * The switch position is set before any toggle listener exists, so the view opens showing
     * switchOn.
     */
    private void bindViews(View view) {
        backButton = view.findViewById(R.id.ic_back);
        toggleSwitch = view.findViewById(R.id.switch1);
        toggleSwitch.setOn(switchOn);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here makes no request and leaves the server setting unchanged.
                getDialog().dismiss();
            }
        });
        toggleSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleStatus, boolean isOn) {
                // Every user flip goes through confirmation; isOn is the new position that the
                // request will send.
                showConfirmDialog(isOn);
            }
        });
    }


    private void showConfirmDialog(boolean isOn) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(UiUtils.createFontSpan(requireActivity(), "Confirm Request"));
        builder.setMessage(UiUtils.createFontSpan(requireActivity(), "By changing this the E-Bid results would get refreshed. Your selected stones would get reset"));
        // Not cancelable, so the switch can't be left in the tapped position without either a
        // request or a revert.
        builder.setCancelable(false);
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    final JSONObject sentData = new JSONObject();
                    // "flag" carries the new switch state, and userId is read in onCreateView before the
                    // listeners are attached.
                    sentData.put("flag", isOn);
                    sentData.put("userId", userId);
                    JsonApi.putJson(requireActivity(), ApiUrls.changeFperStatusUrl, sentData,true, new ResponseCallback() {
                        @Override
                        public void onError(String error) {
                            // The request failed, so the switch is set back to !isOn, its position
                            // before the tap.
                            toggleSwitch.setOn(!isOn);
                            DialogHelper.showToast(requireActivity(), error);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {

                                JSONObject object = new JSONObject(result);

                                // On status 200 the new position stays, and the fragment runs
                                // loadTerms and then resetFilters.
                                if (object.getInt("status") == 200) {
                                    DialogHelper.showToast(requireActivity(), object.getString("message"));
                                    bidFragment.loadTerms();
                                    bidFragment.resetFilters();

                                } else {
                                    // Any status other than 200 reverts the switch and shows the
                                    // server's message.
                                    toggleSwitch.setOn(!isOn);
                                    DialogHelper.showToast(requireActivity(), object.getString("message"));
                                }

                            } catch (Exception e) {

                                // A parse failure is only logged, with no revert and no refresh of
                                // the fragment.
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Undo the toggle the user just made
                toggleSwitch.setOn(isOn ? false : true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons can only be fetched after show(), which is why their typefaces are applied
        // here.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(requireActivity()));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(requireActivity()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fper_setting_dialog, container, false);
        session = new SessionManager(requireActivity());
        HashMap<String, String> user_Details = session.getUserDetails();
        userId = user_Details.get("uId");
        bindViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before content is added, so it is done while
        // the dialog is being built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen base theme, set before the dialog is created.
        setStyle(STYLE_NORMAL, android.R.style.Theme);
        DialogHelper.setAppLocale(requireActivity());
        // A dialog built with the empty constructor has no bidFragment, so it dismisses itself
        // immediately.
        if (bidFragment == null) {
            dismiss();
        }
    }

}
