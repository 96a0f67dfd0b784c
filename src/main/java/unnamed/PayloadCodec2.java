package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The signed form of a Cerchia message: a map of text fields, put in key order and encoded as
 * deterministic CBOR, so signer and verifier hash the same bytes.
 */
public final class PayloadCodec2 {
    private PayloadCodec2() {
    }

    /**
     * A key-ordered, unmodifiable copy of the fields. Every key and value must be text, and keys
     * must not be blank.
     */
    public static Map normalize(Map fields) {
        TreeMap sorted = new TreeMap();
        for (Map.Entry entry : (Iterable<Map.Entry>) fields.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (!(key instanceof String) || ((String) key).trim().isEmpty() || !(value instanceof String)) {
                throw new IllegalArgumentException("Invalid Cerchia message field");
            }
            sorted.put(key, value);
        }
        return Collections.unmodifiableMap(new LinkedHashMap(sorted));
    }

    /** The deterministic CBOR encoding of the normalized fields. */
    public static byte[] serialize(Map fields) {
        Map normalized = normalize(fields);
        ArrayList entries = new ArrayList(normalized.size());
        for (Map.Entry entry : (Iterable<Map.Entry>) normalized.entrySet()) {
            entries.add(new CborMapEntry(new CborString((String) entry.getKey()), new CborString((String) entry.getValue())));
        }
        return TableProtocol.encodeCbor(new CborMap(entries), TableProtocol.DEFAULT_OPTIONS);
    }
}
