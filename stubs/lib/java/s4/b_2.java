package s4;

/**
 * Stand-in (crash-reporting library not served): a source of breadcrumb events, which s4.c_2
 * implements; a() registers the handler.
 */
public interface b_2 {
    void a(a_2 handler);
}
