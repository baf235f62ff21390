/*
 * Cancels the confirmation alert without touching the ActionDialog or the fragment.
 */
package app.search;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final StoneSelectionListener listener;

    CancelClickListener(StoneSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
