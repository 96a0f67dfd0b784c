package unnamed;

/** Kotlin's addSuppressed. */
public final class ThrowableHelpers {
    private ThrowableHelpers() {
    }

    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }
}
