package unnamed;

/**
 * Null-safe equality under a second name.
 */
public final class Equality {
    private Equality() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }
}
