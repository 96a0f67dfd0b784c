/*
 * A scalar generator that draws uniformly random values below a bound. initialize must run first,
 * because the bound and the random source are only set there. The generator holds no secret and
 * does not support verification.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class RandomBelowGenerator
implements ScalarGenerator {
    public SecureRandom random;
    public BigInteger bound;
    public static final BigInteger ZERO;

    @Override
    public final void initialize(BigInteger order, SecureRandom random) {
        this.bound = order;
        this.random = random;
    }

    @Override
    public final boolean hasSecret() {
        return false;
    }

    @Override
    public final void verify(BigInteger bigInteger, BigInteger bigInteger2, byte[] byArray) {
        throw new IllegalStateException("Operation not supported");
    }

    /**
     * Draws a value in [1, bound) by rejection sampling.
     */
    @Override
    public final BigInteger getOrder() {
        // Candidates share the bound's bit length and are redrawn until they fall in range. For
        // example, a bound of 10 has bit length 4, so any draw of 0 or of 10 and up is retried.
        int bitLength = this.bound.bitLength();
        BigInteger bigInteger;
        do {
            bigInteger = RandomIntegers.createRandom(bitLength, this.random);
        } while (bigInteger.equals(ZERO) || bigInteger.compareTo(this.bound) >= 0);
        return bigInteger;
    }

    static {
        ZERO = BigInteger.valueOf(0L);
    }
}
