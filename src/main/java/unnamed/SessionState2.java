/*
 * Lists a session's states, declared from opening through pairing and ready to closed.
 */
package unnamed;

public enum SessionState2 {
    OPENING,
    OPEN,
    PREPARING_WAIT,
    WAITING,
    PAIRING,
    READY,
    CLOSED;

    SessionState2() {
    }
}
