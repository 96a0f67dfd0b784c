package unnamed;

/**
 * Null checks: a null value fails with NullPointerException.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static Object checkNotNull(Object value, String name) {
        Checks.checkNotNull(value, name);
        return value;
    }

    public static void fail(String message) {
        throw new NullPointerException(message);
    }

    public static void throwNull() {
        throw new NullPointerException();
    }
}
