/*
 * Two possible states of a dispatch: dispatched or revoked.
 */
package unnamed;

public enum DispatchState {
    DISPATCHED,
    REVOKED
}
