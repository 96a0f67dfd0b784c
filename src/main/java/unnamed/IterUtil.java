package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Iteration helpers.
 */
public final class IterUtil {
    private IterUtil() {
    }

    public static Iterator valuesIterator(Map map) {
        return map.values().iterator();
    }
}
