package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map helpers under another name; see MapExtensions and MapUtils.
 */
public final class MapUtil {
    private MapUtil() {
    }

    /** A fresh insertion-ordered copy of map. */
    public static LinkedHashMap copy(Map map) {
        return new LinkedHashMap(map);
    }

    public static int mapCapacity(int expectedSize) {
        return Capacity.mapCapacity(expectedSize);
    }

    public static int capacityFor(int expectedSize) {
        return Capacity.mapCapacity(expectedSize);
    }

    public static Object getValue(Map map, Object key) {
        return MapUtils.getValueOrThrow(map, key);
    }

    public static Object getValueOrThrow(Map map, Object key) {
        return MapUtils.getValueOrThrow(map, key);
    }

    public static LinkedHashMap mapOf(Object... pairs) {
        return MapExtensions.Y0(pairs);
    }

    public static LinkedHashMap fromPairs(Iterable pairs) {
        return MapExtensions.g1(pairs);
    }

    public static LinkedHashMap minus(Map map, Object key) {
        return MapExtensions.Z0(map, key);
    }

    public static LinkedHashMap plus(Map map, Map other) {
        return MapExtensions.b1(map, other);
    }

    /** A copy with one more entry. */
    public static LinkedHashMap plus(Map map, Pair pair) {
        LinkedHashMap copy = new LinkedHashMap(map);
        copy.put(pair.first, pair.second);
        return copy;
    }

    public static Map toMap(Map map) {
        return MapUtils.toMapCopy(map);
    }

    public static Map toMapCopy(Map map) {
        return MapUtils.toMapCopy(map);
    }

    /** The entries as a list of pairs. */
    public static List toList(Map map) {
        return MapUtils.toPairList(map);
    }

    public static Iterator valuesIterator(Map map) {
        return map.values().iterator();
    }
}
