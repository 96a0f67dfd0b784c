/*
 * Eleven error kinds, from schema and canonical-form failures through expiry, reuse and closure.
 */
package unnamed;

public enum CapsuleError {
    INVALID_SCHEMA,
    NON_CANONICAL,
    CONTEXT_MISMATCH,
    SIGNATURE_INVALID,
    AUTHENTICATION_FAILED,
    KEY_MISMATCH,
    POP_MISMATCH,
    EXPIRED,
    CLOCK_REVERSED,
    USED,
    CLOSED
}
