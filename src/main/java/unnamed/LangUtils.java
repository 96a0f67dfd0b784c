package unnamed;

/** Kotlin intrinsics under this name: null-safe equality and closing a resource with a cause. */
public final class LangUtils {
    private LangUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        Objects2.closeFinally(resource, cause);
    }

    public static void closeAutoCloseableFinally(AutoCloseable resource, Throwable cause) {
        Objects2.closeFinally(resource, cause);
    }
}
