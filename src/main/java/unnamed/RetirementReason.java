package unnamed;

/**
 * Why a bootstrap epoch was retired. Ordinal 0 (CANCEL) is a plain tombstone with no successor;
 * the later ones name an epoch that replaced it. The order must stay.
 */
public enum RetirementReason {
    CANCEL(1),
    EXPIRED(2);

    /** Stored code; the durable bootstrap state matches it, not the ordinal. */
    public final int code;

    RetirementReason(int code) {
        this.code = code;
    }
}
