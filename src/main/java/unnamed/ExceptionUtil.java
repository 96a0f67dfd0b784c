package unnamed;

import java.util.Arrays;

import org.bouncycastle.math.ec.custom.sec.SecT283Field;

/**
 * A merged helper bag: failed requirements, hex text, and arithmetic in GF(2^283) (five 64-bit
 * limbs, products in ten) handed on to BouncyCastle's SecT283Field.
 */
public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void checkRadix(int radix) {
        Checks.checkRadix(radix);
    }

    /** The lowercase hex of the bytes. */
    public static String toHex(byte[] bytes) {
        return StringUtils.encodeTruncated(bytes.length * 2, bytes);
    }

    public static String hexOf(byte[] bytes) {
        return toHex(bytes);
    }

    public static String toText(byte[] bytes) {
        return toHex(bytes);
    }

    public static void addExt(long[] xx, long[] yy, long[] zz) {
        SecT283Field.addExt(xx, yy, zz);
    }

    public static void multiply(long[] x, long[] y, long[] z) {
        SecT283Field.multiply(x, y, z);
    }

    /** The unreduced product. */
    public static void multiplyExt(long[] x, long[] y, long[] zz) {
        Arrays.fill(zz, 0L);
        SecT283Field.multiplyAddToExt(x, y, zz);
    }

    public static void square(long[] x, long[] z) {
        SecT283Field.square(x, z);
    }

    /** The unreduced square. */
    public static void squareExt(long[] x, long[] zz) {
        Arrays.fill(zz, 0L);
        SecT283Field.squareAddToExt(x, zz);
    }

    public static void squareN(int n, long[] x, long[] z) {
        SecT283Field.squareN(x, n, z);
    }

    public static void reduce(long[] xx, long[] z) {
        SecT283Field.reduce(xx, z);
    }
}
