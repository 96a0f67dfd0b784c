package unnamed;

import org.bouncycastle.math.ec.custom.sec.SecT163Field;

/**
 * Arithmetic in GF(2^163) modulo x^163 + x^7 + x^6 + x^3 + 1 on three 64-bit limbs (six for the
 * unreduced double-width products), handing on to the library's field.
 */
public final class Gf2m163Field {
    /** The square root of x in this field: sqrt(a) is the even part plus the odd part times this. */
    public static final long[] SQRT_FACTOR = sqrtOfX();

    private Gf2m163Field() {
    }

    private static long[] sqrtOfX() {
        long[] z = new long[3];
        SecT163Field.sqrt(new long[]{2L, 0L, 0L}, z);
        return z;
    }

    public static void multiply(long[] x, long[] y, long[] z) {
        SecT163Field.multiply(x, y, z);
    }

    /** The unreduced product x * y into zz. */
    public static void multiplyExt(long[] x, long[] y, long[] zz) {
        java.util.Arrays.fill(zz, 0, 6, 0L);
        SecT163Field.multiplyAddToExt(x, y, zz);
    }

    public static void addExt(long[] xx, long[] yy, long[] zz) {
        SecT163Field.addExt(xx, yy, zz);
    }

    public static void reduce(long[] xx, long[] z) {
        SecT163Field.reduce(xx, z);
    }

    /** z = x^(2^n). */
    public static void squareN(int n, long[] x, long[] z) {
        SecT163Field.squareN(x, n, z);
    }
}
