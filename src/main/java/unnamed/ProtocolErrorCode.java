/*
 * Failure kinds a protocol operation can report, from bad input to closure.
 */
package unnamed;

public enum ProtocolErrorCode {
    INVALID_INPUT,
    INVALID_PHRASE,
    INVALID_KIT,
    UNSUPPORTED_KIT,
    ALREADY_EXISTS,
    KIT_REQUIRED,
    NOT_FOUND,
    PIN_MISMATCH,
    CONFLICT,
    BLOCKED,
    CAPACITY,
    STORAGE,
    UNCERTAIN,
    STALE,
    CLOSED
}
