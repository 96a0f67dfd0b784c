package unnamed;

import java.util.Arrays;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;

/** This device's X25519 key pair for the in-person relay exchange; the public key is derived. */
public final class LocalKeyPair {
    private final byte[] privateKey;

    public LocalKeyPair(byte[] privateKey) {
        this.privateKey = Arrays.copyOf(privateKey, privateKey.length);
    }

    public final byte[] publicKey() {
        return new X25519PrivateKeyParameters(privateKey, 0).generatePublicKey().getEncoded();
    }

    /** A copy of the private key in a handle, as HPKE takes it. */
    public final Handle privateKey() {
        return Handle.of(Arrays.copyOf(privateKey, privateKey.length));
    }
}
