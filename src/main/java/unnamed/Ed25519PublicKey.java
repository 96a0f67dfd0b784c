package unnamed;

import java.util.Arrays;

/**
 * Ed25519 public key; publicBytes is its 32-byte encoding.
 */
public class Ed25519PublicKey extends FlagOption {
    public final byte[] publicBytes;

    public Ed25519PublicKey(byte[] encoded) {
        super(false);
        if (encoded.length != 32) {
            throw new IllegalArgumentException("'buf' must have length 32");
        }
        this.publicBytes = Arrays.copyOf(encoded, 32);
    }

    public byte[] getEncoded() {
        return Arrays.copyOf(publicBytes, 32);
    }
}
