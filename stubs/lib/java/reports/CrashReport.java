package reports;

/**
 * Stand-in for the crash-reporting library's report type (not served), for app/crash.
 */
public interface CrashReport {

    /** Deletes the stored report. */
    void remove();
}
