package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Turns a decoded CBOR value into plain values: text, numbers, bytes, booleans, lists and maps. */
public final class CborConversions {
    private CborConversions() {
    }

    public static Object convert(CborValue value) {
        if (value instanceof CborText) {
            return ((CborText) value).value;
        }
        if (value instanceof CborUnsigned) {
            return ((CborUnsigned) value).value;
        }
        if (value instanceof CborInteger) {
            return ((CborInteger) value).value;
        }
        if (value instanceof CborBytes) {
            return ((CborBytes) value).bytes.clone();
        }
        if (value instanceof CborBool) {
            return ((CborBool) value).value;
        }
        if (value instanceof CborArray) {
            ArrayList list = new ArrayList();
            for (CborValue item : ((CborArray) value).items) {
                list.add(convert(item));
            }
            return list;
        }
        if (value instanceof CborMap) {
            LinkedHashMap map = new LinkedHashMap();
            for (Object entry : ((CborMap) value).entries) {
                CborMapEntry e = (CborMapEntry) entry;
                map.put(e.key != null ? e.key.value : ((CborKey) ((CborEntry) e).intKey).value, convert(e.value));
            }
            return map;
        }
        if (value == null || value == CborNull.INSTANCE) {
            return null;
        }
        throw new IllegalArgumentException("Unsupported CBOR value: " + value.getClass().getSimpleName());
    }
}
