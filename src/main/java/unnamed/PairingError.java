/*
 * Declares thirteen constants with no fields, so ordinal() values follow declaration order.
 */
package unnamed;

public enum PairingError {
    INVALID_STATE,
    PIN_MISMATCH,
    STORE_FAILED,
    STALE_INSTANCE,
    CLOSED,
    CAPACITY_LOCKED,
    CONTACT_MISSING,
    ALREADY_ENROLLED,
    NOT_SELECTED,
    NOT_ALLOWED,
    UNKNOWN_PROOF,
    EXPIRED,
    CLOCK_REVERSED;

    PairingError() {
    }
}
