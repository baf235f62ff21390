package app.model;

/**
 * Thirteen constants whose mixed casing, such as ViewRequest beside wishList, is kept by name().
 */
public enum SearchSource {
    search, cart, wishList, ViewRequest, twin, diskOffer, Confirm, qualitycheck, recommend, Ebid, revisedPrice,
    homeSearch, recentDiscount
}
