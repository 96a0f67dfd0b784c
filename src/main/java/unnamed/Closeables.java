package unnamed;

/** Kotlin's closeFinally: closes the resource, adding a close failure to the pending one. */
public final class Closeables {
    private Closeables() {
    }

    public static void closeFinally(Object resource, Throwable cause) {
        if (resource instanceof AutoCloseable) {
            Objects2.closeFinally((AutoCloseable) resource, cause);
        }
    }
}
