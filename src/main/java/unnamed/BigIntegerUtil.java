package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/** BigInteger constants and a uniform draw in a range, handing on to BouncyCastle. */
public final class BigIntegerUtil {
    public static final BigInteger ONE = BigInteger.ONE;

    private BigIntegerUtil() {
    }

    /** A uniformly random value in [min, max]. */
    public static BigInteger randomInRange(BigInteger min, BigInteger max, SecureRandom random) {
        return org.bouncycastle.util.BigIntegers.createRandomInRange(min, max, random);
    }
}
