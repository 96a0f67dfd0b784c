package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/** The state of one finite-field Diffie-Hellman agreement: the own private key, its group and the blinding source. */
public final class DhAgreementContext {
    public static final BigInteger ONE = BigInteger.valueOf(1L);
    public SecureRandom random;
    public DhPrivateKey privateKey;
    public DhGroupParams params;
}
