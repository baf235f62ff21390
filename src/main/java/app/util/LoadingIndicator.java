/*
 * Shows one non-cancelable ProgressDialog, created on the first show and reused after that.
 * Calling show while the dialog is open only changes its message, and dismiss does nothing if the
 * dialog was never created or is not showing.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingIndicator {
    private Context context;
    private ProgressDialog dialog;

    public LoadingIndicator(Context context) {
        this.context = context;
    }

    public void dismiss() {
        ProgressDialog progressDialog = this.dialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void show(String message) {
        if (this.dialog == null) {
            this.dialog = new ProgressDialog(this.context);
        }
        this.dialog.setMessage(message);
        this.dialog.setCancelable(false);
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
