package breadcrumbs;

/**
 * Stand-in (crash-reporting library not served): receiver of breadcrumb events, named by
 * BreadcrumbSource.
 */
public interface BreadcrumbHandler {
}
