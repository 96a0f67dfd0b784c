package unnamed;

import java.util.Arrays;

/** The Ed25519 key that signs a peer's introduction. */
public final class PeerKeys {
    public final byte[] signingKey;

    public PeerKeys(byte[] signingKey) {
        this.signingKey = Arrays.copyOf(signingKey, signingKey.length);
    }
}
