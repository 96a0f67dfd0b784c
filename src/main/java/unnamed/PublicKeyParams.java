package unnamed;

import java.util.Arrays;

/**
 * An identity's Ed25519 public key. The encoded forms are the 44-byte SubjectPublicKeyInfo DER:
 * the fixed 12-byte RFC 8410 header, then the key.
 */
public class PublicKeyParams extends Ed25519PublicKey {
    private static final byte[] SPKI_HEADER = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    public PublicKeyParams(byte[] key) {
        super(key);
    }

    /** The SubjectPublicKeyInfo DER of the key. */
    public final byte[] encoded() {
        byte[] der = Arrays.copyOf(SPKI_HEADER, 44);
        System.arraycopy(this.publicBytes, 0, der, 12, 32);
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
        return other instanceof PublicKeyParams && Arrays.equals(this.publicBytes, ((PublicKeyParams) other).publicBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.publicBytes);
    }
}
