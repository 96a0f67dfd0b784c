package unnamed;

import java.util.Map;

/** Reads integer-keyed CBOR map fields, handing on to FieldUtils and Preconditions. */
public final class CborMapReader {
    private CborMapReader() {
    }

    /** The item at the integer key, or null. */
    public static Object valueAt(int key, Map fields) {
        return FieldUtils.valueAt(key, fields);
    }

    /** The byte string at [key], whose length must lie in min..max (stepping by step). */
    public static byte[] decodeBlock(int min, int max, int step, Map fields, int key) {
        return Preconditions.toBytes(fields, key, new IntInterval(min, max, step));
    }
}
