package unnamed;

/**
 * Why a stored record is set aside for review: a commit that stopped half way, a store that needs
 * checking, or an authority that was retired.
 */
public enum ReviewOutcome {
    PARTIAL_COMMIT(1),
    STORAGE_REVIEW(2),
    RETIRED_AUTHORITY(3);

    /** Stored code; durable state matches it, not the ordinal. */
    public final int code;

    ReviewOutcome(int code) {
        this.code = code;
    }
}
