package unnamed;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Reads the peer's route identity from a first route payload, on the I/O lane; the identity
 * counts only when its encryption key is the one the envelope names, else the result is null.
 */
public final class RouteResolveTask implements Task {
    public final byte[] payload;
    public final RelayExchange exchange;
    public final byte[] expectedKey;

    public RouteResolveTask(byte[] payload, RelayExchange exchange, byte[] expectedKey) {
        this.payload = Arrays.copyOf(payload, payload.length);
        this.exchange = exchange;
        this.expectedKey = expectedKey;
    }

    @Override
    public final Object get() {
        PeerIdentity identity = PeerIdentity.decode(payload);
        return MessageDigest.isEqual(identity.encryptionKey, expectedKey) ? identity : null;
    }
}
