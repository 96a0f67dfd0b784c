package unnamed;

/**
 * Kotlin's Intrinsics: null-safe equality.
 */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }
}
