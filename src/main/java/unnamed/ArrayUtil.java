package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Array helpers under a second name; see ByteArrays.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    /** Joins the bytes, each through the formatter, with no separator (hex for ByteFormatter). */
    public static String joinToString(byte[] bytes, Object formatter) {
        return ByteArrays.joinToString(bytes, formatter);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        return ByteArrays.concat(a, b);
    }

    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        return ByteArrays.copyOfRange(bytes, from, to);
    }

    public static byte[] copyRange(byte[] bytes, int from, int to) {
        return ByteArrays.copyOfRange(bytes, from, to);
    }

    public static void wipe(byte[] bytes) {
        ByteArrays.wipe(bytes);
    }

    public static Set setOf(Object[] values) {
        return ByteArrays.setOf(values);
    }

    public static Set toSet(Object[] values) {
        return ByteArrays.setOf(values);
    }

    public static List toList(Object[] values) {
        return Arrays.asList(values);
    }

    /** The values that are not null. */
    public static List nonNull(Object[] values) {
        return ByteArrays.filterNotNull(values);
    }

    public static List nonNullList(Object[] values) {
        return ByteArrays.filterNotNull(values);
    }
}
