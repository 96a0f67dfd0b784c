package unnamed;

import java.util.Arrays;

/** Small unrelated helpers: q copies bytes, i counts processors, m checks a radix. */
public final class SmallHelpers {
    private SmallHelpers() {
    }

    public static byte[] q(byte[] bytes) {
        return Arrays.copyOf(bytes, bytes.length);
    }

    public static int i() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** A radix check before parsing digits. */
    public static void m(int radix) {
        Checks.checkRadix(radix);
    }
}
