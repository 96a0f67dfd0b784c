package unnamed;

/** Throw helpers: rethrow as is, an account failure, no current session, an impossible case. */
public final class Throwables {
    private Throwables() {
    }

    public static void propagate(Throwable thrown) {
        Throwables.<RuntimeException>sneakyThrow(thrown);
    }

    public static void report(ProtocolErrorCode code) {
        ThrowHelpers.throwCause(code);
    }

    /** The persona connection has no session, or another one than the caller's. */
    public static void reportNoSession() {
        ErrorReporter.report(ErrorCode2.INVALID_STATE);
    }

    public static void unreachable() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
