package unnamed;

/**
 * Implemented by types that report their name as a OfferStage.
 */
public interface Nameable {
    OfferStage getName();
}
