package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks and typed access for decoded CBOR maps, text-keyed or integer-keyed.
 */
public final class CborSupport {
    /** Bounds for the recovery route-kit bodies, which carry a backup file of up to 4 MiB. */
    public static final CborLimits defaultLimits = new CborLimits(4259840, 16, 262144, 4096, 4096);
    /** Bounds for re-encoding an embedded route context: the ones CborFields.parseContext decodes with. */
    public static final CborOptions CONTEXT_OPTIONS = ListFactory.DEFAULT_LIMITS;

    private CborSupport() {
    }

    /**
     * Deletes the files a meeting's own session keeps under its "dpb1_" namespace (its installation
     * and identity vault directories) while the durable cleanup intent holds.
     */
    public static void purgeStored(android.content.Context context, String id, Condition durableIntent) {
        String namespace = "dpb1_" + id;
        for (String name : new String[]{"exp6-b1-installation-" + namespace, "identity-vault-" + namespace}) {
            if (!((Boolean) durableIntent.invoke()).booleanValue()) {
                throw new IllegalStateException("Cleanup authority changed");
            }
            java.io.File directory = new java.io.File(context.getNoBackupFilesDir(), name);
            java.io.File[] files = directory.listFiles();
            if (files != null) {
                for (java.io.File file : files) {
                    file.delete();
                }
            }
            directory.delete();
        }
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** A schema check: a false condition means the record does not have the expected shape. */
    public static void requireSchema(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Unexpected record schema");
        }
    }

    public static byte[] encode(CborValue value, Object options) {
        return CborCodec.encode(value, options);
    }

    public static CborItem decode(byte[] data, Object options) {
        return CborCodec.decode(data, options);
    }

    /** The entries of a text-keyed map; with keys given, no other key may appear. */
    public static LinkedHashMap requireMap(CborValue value, Set keys) {
        return Cbor.asMap(value, keys);
    }

    /** The entries of an integer-keyed map; every key must lie in allowed. */
    public static LinkedHashMap asIntKeyMap(Object value, Object allowed) {
        LinkedHashMap map = CborFields.intKeyMap(value);
        require(map != null);
        int[] b = CborFields.bounds(allowed);
        for (Object key : map.keySet()) {
            long k = ((CborKey) key).value;
            require(b[0] <= k && k <= b[1]);
        }
        return map;
    }

    public static String getText(Map map, Object key) {
        String text = CborFields.textOf(CborFields.field(map, key));
        require(text != null);
        return text;
    }

    public static String requireText(Map map, String key) {
        return getText(map, key);
    }

    public static long requireLong(String key, Map map) {
        return CborFields.requireLong(key, map);
    }

    public static byte[] requireBytes(Map map, Object key, Object range) {
        return CborFields.bytesIn(map, key, range);
    }

    /** The items of the array under key, at most max of them. */
    public static List getList(Map map, String key, int max) {
        return CborFields.itemsIn(map.get(key), 0, max);
    }

    public static List listOf(Object item) {
        return Collections.singletonList(item);
    }

    public static void wipe(Object value) {
        CborFields.wipe(value);
    }
}
