package unnamed;

/**
 * Why a recovery or relation wire message was refused.
 */
public enum WireErrorCode {
    INVALID_WIRE,
    HEADER_MISMATCH,
    INVALID_SCHEMA,
    NON_CANONICAL,
    BINDING_MISMATCH,
    SIGNATURE_INVALID,
    FRESHNESS_INVALID
}
