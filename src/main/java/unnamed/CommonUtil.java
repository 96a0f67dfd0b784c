package unnamed;

/**
 * Small shared helpers: closing and hashing field words.
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    public static void close(AutoCloseable resource) {
        Objects2.closeFinally(resource, null);
    }

    /** Closes resource when it is closeable; cause (may be null) is the failure being propagated. */
    public static void closeFinally(Object resource, Throwable cause) {
        if (resource instanceof AutoCloseable) {
            Objects2.closeFinally((AutoCloseable) resource, cause);
        }
    }

    public static int hashWords(long[] words, int count) {
        return Objects2.hashLongs(words, count);
    }
}
