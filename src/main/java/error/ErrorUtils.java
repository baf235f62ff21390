package error;

/**
 * Text of an exception for messages shown to the user: its type and its message.
 */
public class ErrorUtils {

    public static String describe(Throwable e) {
        if (e == null) {
            return "";
        }
        String message = e.getMessage();
        return e.getClass().getSimpleName() + (message != null ? ": " + message : "");
    }
}
