package unnamed;

/** Kotlin's count overflow check. */
public final class CountChecks {
    private CountChecks() {
    }

    public static void throwCountOverflow() {
        Lists.throwCountOverflow();
    }
}
