package unnamed;

/**
 * Why a stored record is set aside for review: a commit that stopped half way, a store that needs
 * checking, or an authority that was retired.
 */
public enum ReviewOutcome {
    PARTIAL_COMMIT,
    STORAGE_REVIEW,
    RETIRED_AUTHORITY
}
