package unnamed;

import java.util.Map;

/**
 * Field access in integer-keyed CBOR maps.
 */
public final class FieldUtils {
    private FieldUtils() {
    }

    /** The item at the integer key, or null. */
    public static Object valueAt(int key, Map fields) {
        return fields.get(new CborKey(key));
    }
}
