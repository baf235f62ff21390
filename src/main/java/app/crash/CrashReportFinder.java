/*
 * Collects crash reports from two file lists supplied by a CrashReportFiles.Provider. Plain report
 * files become FileCrashReport objects and native entries become NativeCrashReport objects.
 * hasReports only inspects the lists, findReports builds the report objects, and deleteReport or
 * deleteReports leave removal to each report's own remove method. The provider is asked again on
 * every call, so results reflect whatever files it lists at that moment.
 */
package app.crash;

import logging.CrashLogger;
import reports.CrashReport;
import reports.FileCrashReport;
import reports.NativeCrashReport;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class CrashReportFinder {
    private final CrashReportFiles.Provider crashSource;

    public CrashReportFinder(CrashReportFiles.Provider crashFilesProvider) {
        this.crashSource = crashFilesProvider;
    }

    public boolean hasReports() {
        File[] openSessions = this.crashSource.getReportFiles();
        File[] nativeReports = this.crashSource.getNativeReportFiles();
        // True when either list is non-null and non-empty; a null list counts the same as an empty
        // one.
        return (openSessions != null && openSessions.length > 0) || (nativeReports != null && nativeReports.length > 0);
    }

    public void deleteReport(CrashReport report) {
        report.remove();
    }

    public void deleteReports(List<CrashReport> reports) {
        for (CrashReport report : reports) {
            deleteReport(report);
        }
    }

    public List<CrashReport> findReports() {
        CrashLogger.getLogger().log("Checking for crash reports...");
        File[] openSessionFiles = this.crashSource.getReportFiles();
        File[] nativeSessionFiles = this.crashSource.getNativeReportFiles();
        // Never returns null: with no files on either list the result is an empty list. File
        // reports are added first, then native ones, and only the first kind is logged one by one.
        List<CrashReport> reports = new LinkedList<>();
        if (openSessionFiles != null) {
            for (File sessionFile : openSessionFiles) {
                CrashLogger.getLogger().log("Found crash report " + sessionFile.getPath());
                reports.add(new FileCrashReport(sessionFile));
            }
        }
        if (nativeSessionFiles != null) {
            for (File sessionDirectory : nativeSessionFiles) {
                reports.add(new NativeCrashReport(sessionDirectory));
            }
        }
        if (reports.isEmpty()) {
            CrashLogger.getLogger().log("No reports found.");
        }
        return reports;
    }
}
