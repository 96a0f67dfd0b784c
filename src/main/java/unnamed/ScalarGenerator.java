/*
 * Contract for a scalar source that is set up through verify with a secret-derived input, or
 * through initialize with a SecureRandom. The default methods only forward to the four abstract
 * ones, so an implementor supplies just those. nextK returns whatever getOrder returns.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public interface ScalarGenerator {
    void initialize(BigInteger x, SecureRandom rand);

    BigInteger getOrder();

    boolean hasSecret();

    void verify(BigInteger r, BigInteger s, byte[] hash);

    // The names the DSA signers call these by.
    default boolean isDeterministic() {
        return hasSecret();
    }

    default void initDeterministic(BigInteger n, BigInteger d, byte[] message) {
        verify(n, d, message);
    }

    default void initRandom(BigInteger n, SecureRandom random) {
        initialize(n, random);
    }

    default BigInteger nextK() {
        return getOrder();
    }
}
