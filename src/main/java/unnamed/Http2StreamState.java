package unnamed;

/** The states of an HTTP/2 stream (RFC 9113, section 5.1), in the order of their ordinals. */
public enum Http2StreamState {
    IDLE,
    RESERVED_LOCAL,
    RESERVED_REMOTE,
    OPEN,
    HALF_CLOSED_LOCAL,
    HALF_CLOSED_REMOTE,
    CLOSED
}
