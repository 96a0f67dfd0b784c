package unnamed;

import java.util.LinkedHashMap;

/** Kotlin's mapOf over pairs, as the callers build a CBOR map from (key, value) pairs. */
public final class HashValue {
    private HashValue() {
    }

    /** The pairs in order as a new map; a later pair with the same key replaces the earlier value. */
    public static LinkedHashMap of(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap(Math.max(16, pairs.length * 2));
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
