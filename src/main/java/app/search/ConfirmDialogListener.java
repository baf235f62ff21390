/*
 * Turns a pick in an ActionDialog into a confirmation step: selecting an item opens a
 * non-cancelable AlertDialog whose CONFIRM button hands this listener, the item and its position
 * to ConfirmClickListener, while CANCEL only closes it; cancelling the ActionDialog itself just
 * dismisses it.
 */
package app.search;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.action.ActionDialog;
import app.util.UiUtils;

class ConfirmDialogListener implements ActionDialog.ActionDialogListener {
    final BidFragment2 fragment;
    final String stoneId;

    ConfirmDialogListener(BidFragment2 fragment, String stoneId) {
        this.fragment = fragment;
        this.stoneId = stoneId;
    }

    @Override
    public void onCancelled(ActionDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
        builder.setTitle(UiUtils.createFontSpan(fragment.requireActivity(), "Confirm Request"));
        builder.setMessage(UiUtils.createFontSpan(fragment.requireActivity(), "By changing this the D.A.W. results would get refreshed. Your selected stones would get reset"));
        // Back-press and outside taps do not close it, so the user must press one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("CONFIRM", new ConfirmClickListener(this, item, position));
        builder.setNegativeButton("CANCEL", new CancelClickListener(this));

        AlertDialog alert = builder.create();
        alert.show();

        // The buttons are looked up only after show(), because AlertDialog creates its button
        // views then; earlier calls would return null.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(fragment.requireActivity()));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(fragment.requireActivity()));
    }
}
