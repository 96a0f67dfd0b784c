package unnamed;

/** Kotlin's closeFinally: closes the resource, adding a close failure to the pending one. */
public final class ObjectsHelper {
    private ObjectsHelper() {
    }

    public static void closeFinally(Object resource, Throwable cause) {
        if (resource instanceof AutoCloseable) {
            Objects2.closeFinally((AutoCloseable) resource, cause);
        }
    }

    public static boolean safeEquals(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }
}
