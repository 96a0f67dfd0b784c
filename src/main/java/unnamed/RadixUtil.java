package unnamed;

/**
 * The radix check of number formatting.
 */
public final class RadixUtil {
    private RadixUtil() {
    }

    public static void checkRadix(int radix) {
        Checks.checkRadix(radix);
    }
}
