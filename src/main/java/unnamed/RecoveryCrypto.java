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

    public static void raise(ErrorKind reason) {
        throw new RecoveryCryptoException(reason);
    }
}
