package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * Set builders for the gate transport.
 */
public final class SetFactories {
    private SetFactories() {
    }

    /** An immutable set of one element. */
    public static Set setOf(Object element) {
        return Collections.singleton(element);
    }
}
