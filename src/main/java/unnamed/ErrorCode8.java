package unnamed;

/**
 * Why a protocol record was refused.
 */
public enum ErrorCode8 {
    AUTHORITY_CHANGED,
    INVALID_BINDING,
    INVALID_SIGNATURE,
    INVALID_STATE,
    STORAGE
}
