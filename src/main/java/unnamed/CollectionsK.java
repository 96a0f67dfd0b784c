package unnamed;

import java.util.ArrayList;

/** Kotlin's toList. */
public final class CollectionsK {
    private CollectionsK() {
    }

    public static ArrayList toList(Iterable values) {
        return ListUtil.toList(values);
    }
}
