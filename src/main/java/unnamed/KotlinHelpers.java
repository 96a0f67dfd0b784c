package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

/** Concatenation of three texts and value iteration. */
public final class KotlinHelpers {
    private KotlinHelpers() {
    }

    public static String concat(String first, String second, String third) {
        return ResourceUtils.concat3(first, second, third);
    }

    public static Iterator valuesIterator(LinkedHashMap map) {
        return ResourceUtils.valuesIterator(map);
    }
}
