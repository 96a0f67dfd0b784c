package unnamed;

/**
 * Why a bootstrap epoch was retired. Ordinal 0 (CANCEL) is a plain tombstone with no successor;
 * the later ones name an epoch that replaced it. The order must stay.
 */
public enum RetirementReason {
    CANCEL,
    EXPIRED
}
