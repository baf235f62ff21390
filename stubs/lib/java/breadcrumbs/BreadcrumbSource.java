package breadcrumbs;

/**
 * Stand-in (crash-reporting library not served): a source of breadcrumb events, which
 * DisabledBreadcrumbSource implements; registerBreadcrumbHandler() registers the handler.
 */
public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler handler);
}
