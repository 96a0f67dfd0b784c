package unnamed;

import java.util.Collections;
import java.util.Set;

/** Kotlin's setOf(element): a read-only set of one element. */
public final class SetUtils {
    private SetUtils() {
    }

    public static Set setOf(Object element) {
        return Collections.singleton(element);
    }
}
