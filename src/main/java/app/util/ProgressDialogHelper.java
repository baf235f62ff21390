/*
 * Shows and hides one progress dialog, built on first use from a custom layout. The dialog has no
 * title and a transparent window, and it cannot be cancelled by the back key or an outside touch,
 * so only dismissDialog closes it. The same dialog is reused on later calls.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.nordalin.shivamjewels.R;

public class ProgressDialogHelper {
    private Context context;
    private Dialog dialog;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_progress);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
        }
        // The isShowing check makes a repeat call do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
