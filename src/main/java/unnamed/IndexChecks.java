package unnamed;

/** Kotlin's count and index overflow checks. */
public final class IndexChecks {
    private IndexChecks() {
    }

    public static void throwCountOverflow() {
        Lists.throwCountOverflow();
    }

    public static void throwIndexOverflow() {
        Lists.throwIndexOverflow();
    }
}
