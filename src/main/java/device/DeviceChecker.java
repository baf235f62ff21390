package device;

import android.content.Context;

/**
 * Asked by SplashActivity on every resume whether the app must close on this device. The app
 * holds no rule for that, so no device is closed.
 */
public class DeviceChecker {

    private final Context context;

    public DeviceChecker(Context context) {
        this.context = context;
    }

    public boolean shouldClose() {
        return false;
    }
}
