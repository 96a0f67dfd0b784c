/*
 * Bundles a secure random source with domain parameters, a key, and a shared BigInteger one.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class RandomContext {
    public static final BigInteger get1 = BigInteger.valueOf(1L);
    public SecureRandom random;
    public DomainParameters params;
    public Key4 key;
}
