package unnamed;

/** Kotlin's null-safe equality. */
public final class ObjectChecks {
    private ObjectChecks() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }
}
