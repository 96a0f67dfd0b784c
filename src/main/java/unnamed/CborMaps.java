package unnamed;

import java.util.Arrays;

/**
 * Builders of integer-keyed CBOR maps.
 */
public final class CborMaps {
    private CborMaps() {
    }

    /** A map of the (integer key, value) pairs. */
    public static CborMap tuple(ValuePair... entries) {
        return new CborMap(Arrays.asList(entries));
    }

    /** A copy of the byte string under key, its length within range. */
    public static byte[] checkedMap(java.util.Map map, int key, IntInterval range) {
        return Preconditions.bytesAt(map, key, range);
    }
}
