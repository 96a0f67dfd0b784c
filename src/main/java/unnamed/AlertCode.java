package unnamed;

/**
 * Why a secure peer session failed: the TLS layer, a malformed frame, the binding exchange, a
 * buffer limit, the clock, a timeout, or use in the wrong state.
 */
public enum AlertCode {
    TLS,
    FRAME,
    BINDING,
    INPUT_LIMIT,
    QUEUE_LIMIT,
    NOT_READY,
    CLOSED,
    CLOCK,
    TIMEOUT
}
