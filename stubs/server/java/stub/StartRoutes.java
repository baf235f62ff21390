package stub;

/** Start and account: splash content, version, login, forgot password, sign-up checks, register, logout. */
final class StartRoutes {

    static void register(Router r, Store store) {
    }
}
