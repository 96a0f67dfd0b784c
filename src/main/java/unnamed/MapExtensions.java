package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kotlin's map extensions under their short names. Pairs may be ValuePair, Pair or PairFields.
 */
public final class MapExtensions {
    private MapExtensions() {
    }

    static void put(Map map, Object pair) {
        if (pair instanceof PairFields) {
            map.put(((PairFields) pair).S, ((PairFields) pair).T);
        } else if (pair instanceof Pair) {
            map.put(((Pair) pair).first, ((Pair) pair).second);
        } else {
            map.put(((ValuePair) pair).first, ((ValuePair) pair).second);
        }
    }

    /** getValue: the value, or NoSuchElementException when the key is missing. */
    public static Object W0(Map map, Object key) {
        return MapUtils.getValueOrThrow(map, key);
    }

    /** linkedMapOf. */
    public static LinkedHashMap X0(Object... pairs) {
        return Y0(pairs);
    }

    /** mapOf: an ordered map of the pairs. */
    public static LinkedHashMap Y0(Object[] pairs) {
        LinkedHashMap map = new LinkedHashMap(Capacity.mapCapacity(pairs.length));
        for (Object pair : pairs) {
            put(map, pair);
        }
        return map;
    }

    /** toMap of a list of pairs. */
    public static LinkedHashMap g1(Iterable pairs) {
        LinkedHashMap map = new LinkedHashMap();
        d1(map, pairs);
        return map;
    }

    /** putAll of a list of pairs. */
    public static void d1(Map map, Iterable pairs) {
        for (Object pair : pairs) {
            put(map, pair);
        }
    }

    /** minus: a copy without the key. */
    public static LinkedHashMap Z0(Map map, Object key) {
        LinkedHashMap copy = new LinkedHashMap(map);
        copy.remove(key);
        return copy;
    }

    /** plus: a copy with the other map's entries over it. */
    public static LinkedHashMap b1(Map map, Map other) {
        LinkedHashMap copy = new LinkedHashMap(map);
        copy.putAll(other);
        return copy;
    }

    /** toMutableMap: an ordered copy. */
    public static LinkedHashMap h1(Map map) {
        return new LinkedHashMap(map);
    }

    /** toList: the entries as a list of pairs. */
    public static java.util.List f1(Map map) {
        return MapUtil.toList(map);
    }
}
