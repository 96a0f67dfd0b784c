package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Kotlin's Map.plus: a new insertion-ordered map of base with extra's entries put over it. */
public final class MapMerging {
    private MapMerging() {
    }

    public static LinkedHashMap plus(Map base, Map extra) {
        LinkedHashMap merged = new LinkedHashMap(base);
        merged.putAll(extra);
        return merged;
    }
}
