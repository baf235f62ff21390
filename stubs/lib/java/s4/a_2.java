package s4;

/**
 * Stand-in (crash-reporting library not served): receiver of breadcrumb events, named by s4.b_2.
 */
public interface a_2 {
}
