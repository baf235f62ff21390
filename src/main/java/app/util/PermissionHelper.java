/*
 * Runs one runtime-permission request and reports the outcome through a callback. checkPermissions
 * stores the activity, request code and callback. It then either answers granted at once (below
 * Android 6.0, or when nothing is missing) or asks the system only for the missing permissions.
 * The activity must pass its own onRequestPermissionsResult to this object, which answers using
 * the stored request code and callback.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private Activity activity;
    private int requestCode;
    private PermissionCallback callback;

    public PermissionHelper() {
        super();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public void checkPermissions(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        if (!needsRuntimePermission()) {
            this.callback.onGranted();
            return;
        }
        requestPermissions(permissions, requestCode);
    }


    private boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void requestPermissions(String[] permissions, int requestCode) {
        // Example: asking for camera and location with camera already granted requests only
        // location.
        String[] deniedPermissions = getDeniedPermissions(permissions);
        if (deniedPermissions.length == 0) {
            callback.onGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
    }

    private String[] getDeniedPermissions(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for any other request code are ignored, and no callback runs.
        if (requestCode == this.requestCode) {
            // An empty result array, which the system sends when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0) {
                // A single refused permission makes the whole request denied.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        callback.onDenied(); // not granted
                        return;
                    }
                }
                callback.onGranted(); // all permissions granted
            } else {
                callback.onDenied(); // not granted
            }
        }

    }
}
