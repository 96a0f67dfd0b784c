package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * Kotlin's setOf(element) (O).
 */
public final class SingletonSets {
    private SingletonSets() {
    }

    public static Set O(Object element) {
        return Collections.singleton(element);
    }
}
