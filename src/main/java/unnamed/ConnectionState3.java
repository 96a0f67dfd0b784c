package unnamed;

/** The life of a secure peer session: TLS handshake, binding exchange, then ready; closed or failed at the end. */
public enum ConnectionState3 {
    HANDSHAKING,
    BINDING,
    READY,
    CLOSED,
    FAILED
}
