/*
 * A breadcrumb source that ignores the handler it is given and only logs that registration failed.
 */
package breadcrumbs;

import logging.CrashLogger;

public class DisabledBreadcrumbSource implements BreadcrumbSource {

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        CrashLogger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
