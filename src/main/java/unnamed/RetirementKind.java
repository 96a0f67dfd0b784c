package unnamed;

/**
 * How a bootstrap epoch ended: withdrawn while still valid, or past its expiry.
 */
public enum RetirementKind {
    CANCELLED(1),
    EXPIRED(2);

    /** Stored code; the durable bootstrap state matches it, not the ordinal. */
    public final int code;

    RetirementKind(int code) {
        this.code = code;
    }
}
