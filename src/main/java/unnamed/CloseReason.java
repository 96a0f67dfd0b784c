/*
 * Fixed set of reasons for which a connection or session is closed.
 */
package unnamed;

public enum CloseReason {
    CLOSED,
    DEADLINE,
    REVOKED,
    INVALID_FRAME,
    BUSY,
    IO_FAILURE,
    PEER_UNAVAILABLE
}
