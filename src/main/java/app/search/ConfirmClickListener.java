/*
 * Handles the confirm button by applying the chosen term for the stone, using the picked row's
 * text and the sale type value at the same position in BidFragment2.bidTermsList.
 */
package app.search;

import android.content.DialogInterface;

import app.action.ActionDialog;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogListener dialogListener;
    final ActionDialog.ActionItem actionItem;
    final int position;

    ConfirmClickListener(ConfirmDialogListener listener, ActionDialog.ActionItem item, int position) {
        this.dialogListener = listener;
        this.actionItem = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfirmDialogListener listener = this.dialogListener;
        // position must be a valid index into the static bidTermsList when this runs.
        listener.fragment.applyAdditionalDiscount(listener.stoneId, this.actionItem.text, BidFragment2.bidTermsList.get(this.position).getSaleTYPEVALUE());
    }
}
