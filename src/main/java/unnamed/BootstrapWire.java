package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Frames of the relay membership transport that carry bootstrap grants: a canonical CBOR map with
 * the transport's domain tag at key 0, the frame type at key 1 and the frame's fields after it.
 */
public final class BootstrapWire {
    public static final String TAG = "DRARANEX-RELAY-MEMBERSHIP-TRANSPORT/1";
    // A grant frame holds up to eleven pairs (keys 0..10).
    public static final CborLimits limits = new CborLimits(2048, 2, 23, 11, 0);

    private BootstrapWire() {
    }

    /**
     * Decodes a frame of the given type whose keys lie in the range. Only the canonical encoding
     * with the transport's tag and that type is accepted; anything else fails with FORMAT.
     */
    public static LinkedHashMap decode(byte[] data, int type, IntInterval keys) {
        Preconditions.check(1 <= data.length && data.length <= limits.maxBytes);
        CborItem item = CborCodec.decode(data, limits);
        Preconditions.check(Arrays.equals(CborCodec.encode(item, limits), data));
        LinkedHashMap fields = Preconditions.decodeMap((CborValue) item, keys);
        Preconditions.check(Preconditions.requireText(fields, 0).equals(TAG));
        Object typeValue = FieldUtils.valueAt(1, fields);
        Preconditions.check(typeValue instanceof CborUnsigned && ((CborUnsigned) typeValue).value == type);
        return fields;
    }

    /** Encodes a frame of the given type with the fields under keys 2, 3, ... in order. */
    public static byte[] encode(int type, CborValue... fields) {
        LinkedHashMap map = new LinkedHashMap();
        map.put(Integer.valueOf(0), new StringValue(TAG));
        map.put(Integer.valueOf(1), new CborUnsigned(type));
        for (int i = 0; i < fields.length; i++) {
            map.put(new CborKey(2 + i), fields[i]);
        }
        return CborCodec.encode(new CborMapHolder(map), limits);
    }
}
