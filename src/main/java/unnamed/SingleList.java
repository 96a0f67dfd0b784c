package unnamed;

import java.util.Collections;
import java.util.List;

/** Kotlin's listOf(element): a read-only list of one element. */
public final class SingleList {
    private SingleList() {
    }

    public static List of(Object element) {
        return Collections.singletonList(element);
    }
}
