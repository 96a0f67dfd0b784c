package unnamed;

import java.util.Arrays;
import org.bouncycastle.math.raw.Interleave;

/**
 * A polynomial over GF(2) in 64-bit words, low bit of config[0] first: the coefficients of a
 * BinaryFieldElement, with the word helpers its multiply, square and invert use.
 */
public final class Gf2Words implements Cloneable {
    public long[] config;

    public Gf2Words() {
        this(new long[1]);
    }

    public Gf2Words(int size) {
        this(new long[size]);
    }

    public Gf2Words(long[] words) {
        this.config = words;
    }

    /** The first used words of words. */
    public Gf2Words(long[] words, int used) {
        this.config = used == words.length ? words : Arrays.copyOf(words, used);
    }

    /** Spreads the 32 bits of x to the even bits of a word: the square of a GF(2) polynomial. */
    public static long interleaveZeros(int x) {
        return Interleave.expand32to64(x);
    }

    public static void flipBit(long[] words, int bit) {
        words[bit >>> 6] ^= 1L << (bit & 63);
    }

    /**
     * Reduces the first len words modulo x^m + x^ks[..] + 1 and returns the words left, at most
     * (m + 63) / 64.
     */
    public static int reduceInPlace(long[] buf, int len, int m, int[] ks) {
        for (int bit = len * 64 - 1; bit >= m; bit--) {
            if ((buf[bit >>> 6] & (1L << (bit & 63))) != 0) {
                flipBit(buf, bit);
                int low = bit - m;
                flipBit(buf, low);
                for (int k : ks) {
                    flipBit(buf, low + k);
                }
            }
        }
        return Math.min(len, (m + 63) >>> 6);
    }

    /** z ^= a times the first count words of b (carry-less); z needs room for count + 1 words. */
    public static void multiplyWord(long a, long[] b, int count, long[] z) {
        for (int k = 0; k < 64; k++) {
            if ((a >>> k & 1L) == 0) {
                continue;
            }
            for (int j = 0; j < count; j++) {
                z[j] ^= b[j] << k;
                if (k != 0 && j + 1 < z.length) {
                    z[j + 1] ^= b[j] >>> (64 - k);
                }
            }
        }
    }

    /** z[zOff..] = x[xOff..] shifted up by shift bits (0 < shift < 64); returns the bits out. */
    public static long shiftUp(long[] x, int xOff, long[] z, int zOff, int count, int shift) {
        long prev = 0;
        for (int i = 0; i < count; i++) {
            long next = x[xOff + i];
            z[zOff + i] = next << shift | prev;
            prev = next >>> (64 - shift);
        }
        return prev;
    }

    /** x[xOff..] ^= z[zOff..] shifted up by shift bits (0 < shift < 64); returns the bits out. */
    public static long addShiftedUp(long[] x, int xOff, long[] z, int zOff, int count, int shift) {
        long prev = 0;
        for (int i = 0; i < count; i++) {
            long next = z[zOff + i];
            x[xOff + i] ^= next << shift | prev;
            prev = next >>> (64 - shift);
        }
        return prev;
    }

    public int getUsedLength() {
        int i = config.length;
        while (i > 0 && config[i - 1] == 0) {
            i--;
        }
        return i;
    }

    /** The bit length: 0 for zero, 1 for one. */
    public int degree() {
        return degreeFrom(config.length * 64);
    }

    /** The bit length, knowing it is at most limit. */
    public int degreeFrom(int limit) {
        int i = Math.min(config.length, (limit + 63) >>> 6);
        while (i > 0 && config[i - 1] == 0) {
            i--;
        }
        return i == 0 ? 0 : (i - 1) * 64 + 64 - Long.numberOfLeadingZeros(config[i - 1]);
    }

    public boolean isOne() {
        return config.length > 0 && config[0] == 1L && getUsedLength() == 1;
    }

    /** this ^= other shifted up by bits; otherDegree is other's bit length. */
    public void addShiftedBits(Gf2Words other, int otherDegree, int bits) {
        int otherLen = (otherDegree + 63) >>> 6;
        int words = bits >>> 6;
        int shift = bits & 63;
        ensure(otherLen + words + 1);
        if (shift == 0) {
            for (int i = 0; i < otherLen; i++) {
                config[words + i] ^= other.config[i];
            }
        } else {
            config[otherLen + words] ^= addShiftedUp(config, words, other.config, 0, otherLen, shift);
        }
    }

    /** The unreduced carry-less product. */
    public Gf2Words multiply(Gf2Words other) {
        int aLen = getUsedLength();
        int bLen = other.getUsedLength();
        long[] z = new long[aLen + bLen + 1];
        for (int i = 0; i < bLen; i++) {
            long[] part = new long[aLen + 1];
            multiplyWord(other.config[i], config, aLen, part);
            for (int j = 0; j <= aLen; j++) {
                z[i + j] ^= part[j];
            }
        }
        return new Gf2Words(z);
    }

    public void xorInPlace(Gf2Words other) {
        int used = other.getUsedLength();
        ensure(used);
        for (int i = 0; i < used; i++) {
            config[i] ^= other.config[i];
        }
    }

    private void ensure(int len) {
        if (config.length < len) {
            config = Arrays.copyOf(config, len);
        }
    }

    @Override
    public Object clone() {
        return new Gf2Words(config.clone());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Gf2Words)) {
            return false;
        }
        Gf2Words o = (Gf2Words) other;
        int used = getUsedLength();
        if (o.getUsedLength() != used) {
            return false;
        }
        for (int i = 0; i < used; i++) {
            if (config[i] != o.config[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(Arrays.copyOf(config, getUsedLength()));
    }
}
