package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map helpers under another name; see bt0 and MapUtils.
 */
public final class MapHelpers {
    private MapHelpers() {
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
}
