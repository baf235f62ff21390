/*
 * Handles the negative button of the confirmation dialog by cancelling that dialog, so the chosen
 * term is not applied.
 */
package app.search;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogListener dialogListener;

    CancelClickListener(ConfirmDialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
