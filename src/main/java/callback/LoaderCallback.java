package callback;

/**
 * Single-method callback through which a redraw is requested.
 */
public interface LoaderCallback {
    void requestRedraw();
}
