package unnamed;

/**
 * Failure kinds of the gate HTTP transport.
 */
public enum RelayFailure2 {
    INVALID_ARGUMENT,
    TRANSPORT_FAILURE,
    UNTRUSTED_RESPONSE,
    RELAY_REJECTED
}
