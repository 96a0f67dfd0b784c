package unnamed;

/** Argument checks: not null, and a non-negative number. */
public final class ArgChecks {
    private ArgChecks() {
    }

    public static Object checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }

    public static int checkPositiveOrZero(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " : " + value + " (expected: >= 0)");
        }
        return value;
    }
}
