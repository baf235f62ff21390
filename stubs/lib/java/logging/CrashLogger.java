package logging;

import android.util.Log;

/**
 * Stand-in for the crash-reporting library's logger (not served), for app/crash: one shared
 * instance that writes debug lines to logcat.
 */
public class CrashLogger {

    private static final CrashLogger logger = new CrashLogger();

    public static CrashLogger getLogger() {
        return logger;
    }

    public void log(String message) {
        Log.d("CrashReports", message);
    }
}
