package unnamed;

/** Throw helpers: a failed service exchange by its error, a failed requirement, an impossible case. */
public final class Throws {
    private Throws() {
    }

    public static void failService(Enum error) {
        ErrorReporter.report(error);
    }

    public static void fail() {
        throw new IllegalArgumentException("Failed requirement.");
    }

    public static void unreachable() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
