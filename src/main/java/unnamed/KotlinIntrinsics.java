package unnamed;

/**
 * Kotlin's intrinsics under their short names.
 */
public final class KotlinIntrinsics {
    private KotlinIntrinsics() {
    }

    /** closeFinally. */
    public static void A(AutoCloseable resource, Throwable cause) {
        Objects2.closeFinally(resource, cause);
    }

    /** areEqual. */
    public static boolean k(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    /** A copy of the bytes. */
    public static byte[] y(byte[] bytes) {
        return Objects2.copy(bytes);
    }
}
