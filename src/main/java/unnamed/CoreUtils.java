package unnamed;

/** Content hashing of arrays. */
public final class CoreUtils {
    private CoreUtils() {
    }

    public static int hashArray(byte[] bytes) {
        return Objects2.hashArray(bytes);
    }
}
