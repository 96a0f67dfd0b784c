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

    public static int hashWords(long[] words, int count) {
        return Objects2.hashLongs(words, count);
    }
}
