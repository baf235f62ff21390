package app.model;

/**
 * Eight constants; name() returns each one with its casing unchanged.
 */
public enum SearchType {
    SearchStone, saveStone, CartStone, newArrival, OfferDiscStone, ConfirmStone, WishListStone, blank
}
