package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Kotlin's map helpers: a copy, and the value under a key that must be there. */
public final class MapOps {
    private MapOps() {
    }

    public static LinkedHashMap copyOf(Map map) {
        return new LinkedHashMap(map);
    }

    public static Object valueOf(Map map, Object key) {
        return MapUtils.getValueOrThrow(map, key);
    }
}
