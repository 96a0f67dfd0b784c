package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * Array helpers under another name; see ByteArrays.
 */
public final class ArrayOps {
    private ArrayOps() {
    }

    public static byte[] copyRange(byte[] bytes, int from, int to) {
        return ByteArrays.copyOfRange(bytes, from, to);
    }

    public static Set singletonSet(Object value) {
        return Collections.singleton(value);
    }

    public static Set toSet(Object[] values) {
        return ByteArrays.setOf(values);
    }

    public static void wipe(byte[] bytes) {
        ByteArrays.wipe(bytes);
    }
}
