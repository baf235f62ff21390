/*
 * Builds a title-less, non-cancelable dialog with a fingerprint image and two buttons. Enable
 * saves the fingerprint-login flag as true through PrefsStore and then closes the dialog. Skip
 * closes it without writing anything, so an earlier stored value is kept.
 */
package app.action;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.session.PrefsStore;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.GifImageView;

/**
 * Offers fingerprint login (the secure-login setting): enable turns it on, skip leaves it as is.
 */
public class BiometricPromptDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, and the layout from
        // onCreateView is put in later, so the title bar has to be removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.finger_alert_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getActivity();
        // Back presses and outside taps cannot close the dialog, so the user has to press one of
        // the two buttons.
        setCancelable(false);
        ((GifImageView) view.findViewById(R.id.imgFinger)).setImageResource(R.drawable.fingerprint_dialog);
        view.findViewById(R.id.btnEnable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsStore.setFingerTouch(context, true);
                dismiss();
            }
        });
        view.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
