package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * Curve25519 constants and the check of an X25519 public key.
 */
public final class Curve25519Checks {
    /** The field prime p = 2^255 - 19. */
    public static final BigInteger a = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));

    private Curve25519Checks() {
    }

    /** Whether the key is a usable X25519 public key: 32 bytes, not of small order. */
    public static boolean h(byte[] key) {
        if (key == null || key.length != X25519.POINT_SIZE) {
            return false;
        }
        byte[] k = new byte[X25519.SCALAR_SIZE];
        new SecureRandom().nextBytes(k);
        byte[] shared = new byte[X25519.POINT_SIZE];
        return X25519.calculateAgreement(k, 0, key, 0, shared, 0);
    }
}
