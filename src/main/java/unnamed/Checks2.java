package unnamed;

import java.math.BigInteger;

/**
 * Null checks and fixed-length natural-number helpers on little-endian limbs.
 */
public final class Checks2 {
    private Checks2() {
    }

    public static Object checkNotNull(Object value, String name) {
        Checks.checkNotNull(value, name);
        return value;
    }

    public static Object requireNonNull(Object value, String name) {
        return checkNotNull(value, name);
    }

    /** The value as 64-bit little-endian words, enough for bits bits. */
    public static long[] fromBigInteger(int bits, BigInteger value) {
        if (value.signum() < 0 || value.bitLength() > bits) {
            throw new IllegalArgumentException();
        }
        long[] words = new long[(bits + 63) >>> 6];
        for (int i = 0; i < words.length; i++) {
            words[i] = value.shiftRight(i * 64).longValue();
        }
        return words;
    }

    /** 1 when the first len limbs are all zero, else 0. */
    public static int isZero(int len, int[] x) {
        int bits = 0;
        for (int i = 0; i < len; i++) {
            bits |= x[i];
        }
        return bits == 0 ? 1 : 0;
    }

    /** 1 when x is less than y, as unsigned numbers of len limbs, else 0. */
    public static int lessThan(int len, int[] x, int[] y) {
        for (int i = len - 1; i >= 0; i--) {
            int c = Integer.compareUnsigned(x[i], y[i]);
            if (c != 0) {
                return c < 0 ? 1 : 0;
            }
        }
        return 0;
    }
}
