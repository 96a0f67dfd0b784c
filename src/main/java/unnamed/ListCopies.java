package unnamed;

import java.util.ArrayList;

/** Kotlin's toList. */
public final class ListCopies {
    private ListCopies() {
    }

    public static ArrayList toList(Iterable values) {
        return ListUtil.toList(values);
    }
}
