package app.model;

/**
 * Seventeen fixed constants; name() returns each one with its mixed casing unchanged.
 */
public enum BidType2 {
    eBid, revisedPrice, userViewRequest, FeaturedStones, recommendedStone, DemandList, stoneDetails, newArrival,
    wishList, viewRequest, offerDisc, featuredStone, alvorio, searchResult, qualitycheck, cart, twinStone
}
