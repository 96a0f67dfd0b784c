package unnamed;

/**
 * Range helpers in the manner of Kotlin's ranges.
 */
public final class Ranges {
    private Ranges() {
    }

    public static int coerceIn(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return Math.max(min, Math.min(max, value));
    }

    public static long coerceIn(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return Math.max(min, Math.min(max, value));
    }

    /** first..last. */
    public static IntSpan rangeOf(int first, int last) {
        return new IntSpan(first, last, 1);
    }

    /** from until to: to is left out. */
    public static IndexRange until(int from, int to) {
        return new IndexRange(from, to - 1, 1);
    }
}
