package stub;

/** Stone details and lists: new arrivals, twin stones, deals, quality check, short holds, viewing times. */
final class StoneRoutes {

    static void register(Router r, Store store) {
    }
}
