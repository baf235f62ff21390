package app.crash;

import java.io.File;

/**
 * Stand-in (crash-reporting library not served) for the source of report files that
 * CrashReportFinder lists.
 */
public interface CrashReportFiles {

    interface Provider {
        File[] getReportFiles();

        File[] getNativeReportFiles();
    }
}
