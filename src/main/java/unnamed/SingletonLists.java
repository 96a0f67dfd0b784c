package unnamed;

import java.util.Collections;
import java.util.List;

/** Read-only one-element lists. */
public final class SingletonLists {
    private SingletonLists() {
    }

    public static List of(Object element) {
        return Collections.singletonList(element);
    }
}
