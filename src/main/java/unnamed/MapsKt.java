package unnamed;

import java.util.Map;

/**
 * MapUtils under Kotlin's facade name.
 */
public abstract class MapsKt extends MapUtils {
    public static Object getValue(Map map, Object key) {
        return getValueOrThrow(map, key);
    }
}
