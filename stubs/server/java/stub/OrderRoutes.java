package stub;

/** Cart, wish list, confirmed orders and offers. */
final class OrderRoutes {

    static void register(Router r, Store store) {
    }
}
