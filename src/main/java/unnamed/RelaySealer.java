/*
 * Default relay-root sealing always throws until an implementation overrides it.
 */
package unnamed;

public interface RelaySealer {
    default byte[] sealRelayRoot(String stableUid, byte[] relayId, byte[] relayPub) {
        throw new UnsupportedOperationException("Relay root sealing requires a bound account");
    }
}
