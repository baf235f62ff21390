/*
 * Static log call taking a tag and a message; its body is empty, so calls produce no output.
 */
package app.util;

public class Logger {
    public static void log(String tag, String message) {
    }
}
