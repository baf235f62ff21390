package reports;

import java.io.File;

/**
 * Stand-in (crash-reporting library not served): a report stored as one file.
 */
public class FileCrashReport implements CrashReport {

    private final File file;

    public FileCrashReport(File file) {
        this.file = file;
    }

    @Override
    public void remove() {
        file.delete();
    }
}
