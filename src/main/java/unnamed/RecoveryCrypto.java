package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the recovery and shared-note secret holders: the digest a secret bundle exports for
 * its sealed content (SHA-256, the digest a shared note's body is checked against), and the
 * failure they raise.
 */
public final class RecoveryCrypto {
    private RecoveryCrypto() {
    }

    public static byte[] derive(byte[] secret) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(secret);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signer's signature over payload. */
    public static byte[] sign(org.bouncycastle.crypto.signers.Ed25519Signer signer, byte[] payload) {
        signer.update(payload, 0, payload.length);
        return signer.generateSignature();
    }

    public static void raise(ErrorKind reason) {
        throw new RecoveryCryptoException(reason);
    }
}
