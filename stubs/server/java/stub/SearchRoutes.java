package stub;

/** Stone search: master lists, search, results, saved and recent searches. */
final class SearchRoutes {

    static void register(Router r, Store store) {
    }
}
