package unnamed;

import java.util.Set;

/**
 * Kotlin's array extensions under their short names.
 */
public final class ArrayOps {
    private ArrayOps() {
    }

    /** copyOfRange. */
    public static byte[] b1(byte[] bytes, int from, int to) {
        return ByteArrays.copyOfRange(bytes, from, to);
    }

    /** first. */
    public static Object g1(Object[] values) {
        return ByteArrays.first(values);
    }

    /** plus: a followed by b. */
    public static byte[] k1(byte[] a, byte[] b) {
        return ByteArrays.concat(a, b);
    }

    /** toSet. */
    public static Set n1(Object[] values) {
        return ByteArrays.setOf(values);
    }
}
