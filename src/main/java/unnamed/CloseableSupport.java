package unnamed;

/** Kotlin's closeFinally: closes the resource, adding a close failure to the pending one. */
public final class CloseableSupport {
    private CloseableSupport() {
    }

    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        Objects2.closeFinally(resource, cause);
    }
}
