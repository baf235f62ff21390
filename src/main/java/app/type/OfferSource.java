package app.type;

/**
 * Enum with a single constant, twinStone, so it can name only one source.
 */
public enum OfferSource {
    twinStone
}
