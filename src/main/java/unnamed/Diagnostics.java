package unnamed;

/**
 * The control and serving paths' diagnostics: the shared trail, and the throw helpers they use.
 * report, error and warn throw and never return normally.
 */
public final class Diagnostics {
    public static final DebugLog instance = DebugLog.INSTANCE;

    private Diagnostics() {
    }

    public static String describeError(Object error) {
        return DebugLog.describeError(error);
    }

    /** A frame or value that cannot be accepted. */
    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Fails with the exception the code's domain uses. */
    public static void error(Enum code) {
        Failures.raise(code);
    }

    /** A state that must not happen, such as recycling an object twice. */
    public static void warn(String message) {
        throw new IllegalStateException(message);
    }
}
