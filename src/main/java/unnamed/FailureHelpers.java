package unnamed;

/**
 * Small throw and report helpers: a() (no branch matched), error (an
 * invalid argument), warn (a logged warning), e (an account operation failure) and reportUnexpected.
 */
public final class FailureHelpers {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("unnamed");

    private FailureHelpers() {
    }

    public static void a() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /** The name followed by the text, as an IllegalArgumentException. */
    public static void error(String name, String text) {
        throw new IllegalArgumentException(name + text);
    }

    /** Logs the prefix followed by the value. */
    public static void warn(Object value, String prefix) {
        LOG.warning(prefix + value);
    }

    public static void e(ProtocolErrorCode code) {
        ThrowHelpers.throwCause(code);
    }

    /** An event of a type the handler does not know. */
    public static void reportUnexpected() {
        throw new IllegalStateException("Unexpected event type");
    }
}
