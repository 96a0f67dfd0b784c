package unnamed;

/** Reasons a relay protocol exchange fails. */
public enum ProtocolError {
    PROTOCOL,
    CLOSED,
    TRUST,
    AUTHORITY_CHANGED,
    REMOTE_BUSY,
    REMOTE_THROTTLED
}
