package unnamed;

/**
 * Where a session key request stands.
 */
public enum KeyRequestState {
    IDLE,
    REQUESTED,
    RECEIVED
}
