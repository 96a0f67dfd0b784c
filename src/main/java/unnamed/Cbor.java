package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Typed access to the text-keyed maps of the recovery files, with the codec under them.
 */
public final class Cbor {
    /** Bounds for a decrypted recovery backup body (up to 4 MiB of nested records). */
    public static final CborLimits backupLimits = new CborLimits(4259840, 16, 262144, 4096, 4096);

    private Cbor() {
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static byte[] encode(Object value, Object options) {
        return CborCodec.encode(value, options);
    }

    public static CborItem decode(byte[] data, Object options) {
        return CborCodec.decode(data, options);
    }

    public static CborValue parse(byte[] data, Object limits) {
        return CborCodec.decode(data, limits);
    }

    /** The entries of a text-keyed map; with keys given, no other key may appear. */
    public static LinkedHashMap asMap(CborValue value, Set keys) {
        LinkedHashMap<String, CborValue> map = CborFields.textMap(value);
        require(map != null && (keys == null || keys.containsAll(map.keySet())));
        return map;
    }

    public static String getString(Map map, String key) {
        String text = CborFields.textOf(map.get(key));
        require(text != null);
        return text;
    }

    public static long getLong(String key, Map map) {
        return CborFields.requireLong(key, map);
    }

    public static byte[] getBytes(Map map, String key, Object range) {
        return CborFields.bytesIn(map, key, range);
    }

    public static CborMap buildMap(CborPair... pairs) {
        List<CborMapEntry> entries = new ArrayList<>(pairs.length);
        for (CborPair pair : pairs) {
            entries.add(new CborMapEntry(new CborText(pair.key), pair.value));
        }
        return new CborMap(entries);
    }
}
