package q4;

import android.util.Log;

/**
 * Stand-in (crash-reporting library not served) for its logger, as s4.c_2 calls it: f() gives the
 * shared instance, b() writes a debug line.
 */
public class b_2 {

    private static final b_2 logger = new b_2();

    public static b_2 f() {
        return logger;
    }

    public void b(String message) {
        Log.d("CrashReports", message);
    }
}
