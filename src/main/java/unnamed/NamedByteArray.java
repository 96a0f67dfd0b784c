/*
 * RecoveryRelayResponse subtype that passes the status and resolved token straight to its parent.
 */
package unnamed;

public final class NamedByteArray extends RecoveryRelayResponse {
    public NamedByteArray(String status, byte[] resolvedToken) {
        super(status, resolvedToken);
    }
}
