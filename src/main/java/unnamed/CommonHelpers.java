package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Small helpers: concatenation, integer-keyed map lookups and value iteration. */
public final class CommonHelpers {
    private CommonHelpers() {
    }

    public static String concat(String left, String right) {
        return left.concat(right);
    }

    /** The entry under an integer key of a decoded CBOR map, or null. */
    public static Object getField(long key, Map fields) {
        return fields.get(new CborKey(key));
    }

    public static Iterator valuesIterator(LinkedHashMap map) {
        return ResourceUtils.valuesIterator(map);
    }
}
