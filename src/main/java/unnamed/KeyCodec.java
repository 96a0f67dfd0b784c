package unnamed;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** Decoding of the keys peers send. */
public final class KeyCodec {
    private KeyCodec() {
    }

    /** The raw bytes of a public key sent either raw (32 bytes) or as a DER SubjectPublicKeyInfo. */
    public static byte[] decode(byte[] encoded) {
        if (encoded.length == 32) {
            return encoded.clone();
        }
        return SubjectPublicKeyInfo.getInstance(encoded).getPublicKeyData().getBytes();
    }
}
