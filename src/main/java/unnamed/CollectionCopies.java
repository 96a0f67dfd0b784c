package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map and list copies under another name; see bt0 and MapUtils.
 */
public final class CollectionCopies {
    private CollectionCopies() {
    }

    public static Object getValue(Map map, Object key) {
        return MapUtils.getValueOrThrow(map, key);
    }

    public static Object getValueOrThrow(Map map, Object key) {
        return MapUtils.getValueOrThrow(map, key);
    }

    public static LinkedHashMap mapOf(Object[] pairs) {
        return bt0.Y0(pairs);
    }

    public static LinkedHashMap plus(Map map, Map other) {
        return bt0.b1(map, other);
    }

    public static ArrayList toArrayList(Iterable values) {
        return ListUtil.toList(values);
    }

    public static Map toMapCopy(Map map) {
        return MapUtils.toMapCopy(map);
    }

    public static LinkedHashMap toMapFromPairs(Iterable pairs) {
        return bt0.g1(pairs);
    }
}
