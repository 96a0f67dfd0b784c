package unnamed;

import java.util.Arrays;

/**
 * An Ed25519 public key (32 bytes). The encoded forms are the 44-byte SubjectPublicKeyInfo DER:
 * the fixed 12-byte RFC 8410 header, then the key.
 */
public class PublicKeyParams extends KeyParametersBase {
    private static final byte[] SPKI_HEADER = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    public final byte[] key;

    public PublicKeyParams(byte[] key) {
        super(false, (Object) null);
        if (key.length != 32) {
            throw new IllegalArgumentException("'buf' must have length 32");
        }
        this.key = Arrays.copyOf(key, 32);
    }

    /** The raw 32 key bytes. */
    public final byte[] getEncoded() {
        return Arrays.copyOf(this.key, 32);
    }

    /** The SubjectPublicKeyInfo DER of the key. */
    public final byte[] encoded() {
        byte[] der = Arrays.copyOf(SPKI_HEADER, 44);
        System.arraycopy(this.key, 0, der, 12, 32);
        return der;
    }

    public final byte[] copyBytes() {
        return encoded();
    }

    public final byte[] getBytes() {
        return encoded();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PublicKeyParams && Arrays.equals(this.key, ((PublicKeyParams) other).key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.key);
    }
}
