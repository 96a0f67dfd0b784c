/*
 * Enumerates four confirmation states: pending confirmation, partial, stored and cancelled.
 */
package unnamed;

public enum ConfirmationState {
    PENDING_CONFIRMATION,
    PARTIAL,
    STORED,
    CANCELLED
}
