package unnamed;

import java.util.LinkedHashMap;

/** Maps built from pairs, in pair order. */
public final class MapFactory {
    private MapFactory() {
    }

    public static LinkedHashMap mapOf(ValuePair[] pairs) {
        LinkedHashMap map = new LinkedHashMap(Math.max(16, pairs.length * 2));
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
