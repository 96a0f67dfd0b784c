package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key derivation for notify packets: a 32-byte packet key from two 32-byte inputs, bound to the
 * header label.
 */
public final class PacketCrypto {
    public static final byte[] headerLabel = "DraraNex/notify/header/2\u0000".getBytes(Charsets.UTF_8);

    private PacketCrypto() {
    }

    /** SHA-256 over the label, then first, then second. */
    public static byte[] deriveKey(byte[] first, byte[] second) {
        if (first.length != 32 || second.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(headerLabel);
            digest.update(first);
            digest.update(second);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
