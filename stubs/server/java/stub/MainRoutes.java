package stub;

/** Main screen: dashboard, profile, settings, notifications. */
final class MainRoutes {

    static void register(Router r, Store store) {
    }
}
