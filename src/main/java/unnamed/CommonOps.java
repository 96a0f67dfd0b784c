package unnamed;

/** Kotlin intrinsics: null-safe equality and closing a resource with a pending failure. */
public final class CommonOps {
    private CommonOps() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    public static void closeFinally(Object resource, Throwable cause) {
        if (resource instanceof AutoCloseable) {
            Objects2.closeFinally((AutoCloseable) resource, cause);
        }
    }
}
