package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Array helpers under another name; see ByteArrays.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static List asList(Object[] values) {
        return Arrays.asList(values);
    }

    public static List toList(Object[] values) {
        return Arrays.asList(values);
    }

    public static Set setOf(Object[] values) {
        return ByteArrays.setOf(values);
    }

    public static Set toSet(Object[] values) {
        return ByteArrays.setOf(values);
    }

    public static String joinToString(byte[] bytes, Object function) {
        return ByteArrays.joinToString(bytes, function);
    }

    public static void wipe(byte[] bytes) {
        ByteArrays.wipe(bytes);
    }
}
