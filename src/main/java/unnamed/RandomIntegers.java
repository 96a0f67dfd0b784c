package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.util.BigIntegers;

/** Random non-negative integers of a given bit length. */
public final class RandomIntegers {
    private RandomIntegers() {
    }

    public static BigInteger createRandom(int bitLength, SecureRandom random) {
        return BigIntegers.createRandomBigInteger(bitLength, random);
    }
}
