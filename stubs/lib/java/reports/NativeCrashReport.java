package reports;

import java.io.File;

/**
 * Stand-in (crash-reporting library not served): a native report stored as a session directory.
 */
public class NativeCrashReport implements CrashReport {

    private final File directory;

    public NativeCrashReport(File directory) {
        this.directory = directory;
    }

    @Override
    public void remove() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        directory.delete();
    }
}
