package unnamed;

/**
 * Null-safe equality and minimums under another name.
 */
public final class Compare {
    private Compare() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    public static long min(long a, long b, long c, long d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    public static long minOf(long a, long b, long c, long d) {
        return min(a, b, c, d);
    }
}
