package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * BigInteger helpers: modular arithmetic, unsigned encodings and random values, handed on to the
 * library where it has them.
 */
public final class BigIntegers {
    private static final BigInteger RANDOMIZER_BASE = BigInteger.valueOf(128);

    private BigIntegers() {
    }

    public static byte[] asUnsignedByteArray(int length, BigInteger value) {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray(length, value);
    }

    public static byte[] toUnsignedBytes(BigInteger value) {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray(value);
    }

    public static BigInteger createRandomBigInteger(int bitLength, SecureRandom random) {
        return org.bouncycastle.util.BigIntegers.createRandomBigInteger(bitLength, random);
    }

    public static BigInteger createRandomInRange(BigInteger min, BigInteger max, SecureRandom random) {
        return org.bouncycastle.util.BigIntegers.createRandomInRange(min, max, random);
    }

    /** a * b mod m. */
    public static BigInteger modMultiply(BigInteger m, BigInteger a, BigInteger b) {
        return a.multiply(b).mod(m);
    }

    /** a + b mod m. */
    public static BigInteger modAdd(BigInteger m, BigInteger a, BigInteger b) {
        return a.add(b).mod(m);
    }

    /** x^-1 mod m. */
    public static BigInteger modInverse(BigInteger m, BigInteger x) {
        return x.modInverse(m);
    }

    /** k plus a random multiple (128..255) of q, which hides k in the exponentiation. */
    public static BigInteger randomizeExponent(BigInteger k, BigInteger q, SecureRandom random) {
        return k.add(new BigInteger(7, random).add(RANDOMIZER_BASE).multiply(q));
    }
}
