package unnamed;

/** Argument checks that throw naming the argument, and the exception of a failed static setup. */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static <T> T t(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }

    /** The value, which must be positive. */
    public static int u(int value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " : " + value + " (expected: > 0)");
        }
        return value;
    }

    /** The value, which must be at least min. */
    public static int p(int value, int min, String name) {
        if (value < min) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: >= " + min + ')');
        }
        return value;
    }

    /** The initial capacity, which must be below the maximum. */
    public static int r(int initialCapacity, int maxCapacity) {
        if (initialCapacity >= maxCapacity) {
            throw new IllegalArgumentException("initialCapacity: " + initialCapacity + " (expected: < " + maxCapacity + ')');
        }
        return initialCapacity;
    }

    public static IllegalStateException f0(String message, Throwable cause) {
        return new IllegalStateException(message, cause);
    }
}
