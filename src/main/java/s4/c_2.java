package s4;

/**
 * Registration is refused: the handler is never stored and only a message is logged.
 */
public class c_2 implements b_2 {

    @Override
    public void a(a_2 handler) {
        q4.b_2.f().b("Could not register handler for breadcrumbs events.");
    }
}
