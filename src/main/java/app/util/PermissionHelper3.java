/*
 * Keeps one shared helper that checks and requests the external storage read and write
 * permissions. checkAndRequestPermissions collects the missing ones into pendingPermissions. If
 * the system advises a rationale for any of them, it first shows an OK/Cancel dialog; otherwise it
 * requests them directly. The activity is fixed by the first getInstance call, so later screens
 * must call setActivity to point the helper at themselves.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper3 {
    private static PermissionHelper3 instance = null;
    private Activity activity = null;
    private ArrayList<String> requiredPermissions = new ArrayList<>();
    private ArrayList<String> pendingPermissions = new ArrayList<>();

    private PermissionHelper3(Activity activity) {
        this.activity = activity;
        initPermissions();
    }


    private void initPermissions() {
        requiredPermissions.clear();
        requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * synchronized, so two first calls at the same time still create a single instance; once the
     * instance exists, the activity argument is ignored.
     */
    public static synchronized PermissionHelper3 getInstance(Activity activity) {
        if (instance == null) {
            instance = new PermissionHelper3(activity);
        }
        return instance;
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create();
        alertDialog.show();
    }


    private void requestPendingPermissions() {
        // Request code 1 is the code the activity receives in its permission result callback.
        ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(new String[pendingPermissions.size()]), 1);
    }

    /**
     * Returns true if any pending permission needs a rationale; it reads the list set by
     * checkAndRequestPermissions.
     */
    public boolean shouldShowRationale() {
        boolean shouldShowRationale = false;
        for (String permission : pendingPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                shouldShowRationale = true;
            }
        }
        return shouldShowRationale;
    }

    public ArrayList<String> getDeniedPermissions() {
        ArrayList<String> deniedPermission = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(permission);
            }
        }
        return deniedPermission;
    }

    public boolean hasAllPermissions() {
        // The list is rebuilt first, so the check always covers both storage permissions.
        initPermissions();
        boolean hasPermission = true;
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }
        return hasPermission;
    }

    public void checkAndRequestPermissions() {
        pendingPermissions = getDeniedPermissions();
        if (shouldShowRationale()) {
            // Cancel has no listener, so choosing it closes the dialog and nothing is requested.
            showMessageDialog("You need to allow access to Mobile Control permissions", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPendingPermissions();
                }
            });
        } else {
            requestPendingPermissions();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
