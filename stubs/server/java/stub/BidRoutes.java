package stub;

/** Bids and view requests. */
final class BidRoutes {

    static void register(Router r, Store store) {
    }
}
