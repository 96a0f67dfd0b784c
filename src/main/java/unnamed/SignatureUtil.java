package unnamed;

import org.bouncycastle.math.ec.rfc8032.Ed25519;

/**
 * Ed25519 signing of relay admission proofs.
 */
public final class SignatureUtil {
    private SignatureUtil() {
    }

    /**
     * Signs the first messageLength bytes of message with the 32-byte secret key and writes the
     * 64-byte signature into signature.
     */
    public static void sign(int messageLength, byte[] secretKey, byte[] message, byte[] signature) {
        Ed25519.sign(secretKey, 0, message, 0, messageLength, signature, 0);
    }
}
