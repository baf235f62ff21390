/*
 * Cancels the confirmation alert without touching the ActionDialog or the fragment.
 */
package app.search;

import android.content.DialogInterface;

class StoneCancelClickListener implements DialogInterface.OnClickListener {
    final StoneSelectionListener listener;

    StoneCancelClickListener(StoneSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
