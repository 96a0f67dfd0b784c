package unnamed;

import org.bouncycastle.math.raw.Interleave;

/** Bit interleaving for binary-field arithmetic, handing on to the library's Interleave. */
public final class Rijndael {
    private Rijndael() {
    }

    /** Splits the even and odd bits of [x] into its low and high halves. */
    public static long unshuffle(long x) {
        return Interleave.unshuffle(x);
    }

    /**
     * Spreads the bits of [count] words of [x] into 2 * count words of [zz], a zero between each
     * bit: the square of the polynomial before reduction.
     */
    public static void spreadBits(int count, long[] x, long[] zz) {
        Interleave.expand64To128(x, 0, count, zz, 0);
    }
}
