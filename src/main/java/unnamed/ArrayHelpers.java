package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Array helpers under another name; see ByteArrays.
 */
public final class ArrayHelpers {
    private ArrayHelpers() {
    }

    public static List asList(Object[] values) {
        return Arrays.asList(values);
    }

    public static Set setOf(Object[] values) {
        return ByteArrays.setOf(values);
    }

    public static byte[] slice(byte[] bytes, int from, int to) {
        return ByteArrays.copyOfRange(bytes, from, to);
    }

    public static void wipe(byte[] bytes) {
        ByteArrays.wipe(bytes);
    }

    public static String decodeText(byte[] bytes, Object function) {
        return ByteArrays.joinToString(bytes, function);
    }

    public static IndexRange indices(byte[] bytes) {
        return new IndexRange(0, bytes.length - 1, 1);
    }
}
