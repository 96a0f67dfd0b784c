package unnamed;

/**
 * How a bootstrap epoch ended: withdrawn while still valid, or past its expiry.
 */
public enum RetirementKind {
    CANCELLED,
    EXPIRED
}
