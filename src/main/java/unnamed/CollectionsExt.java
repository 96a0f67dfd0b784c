package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/** Kotlin's toList and plus. */
public final class CollectionsExt {
    private CollectionsExt() {
    }

    public static ArrayList toList(Iterable values) {
        return ListUtil.toList(values);
    }

    public static ArrayList plus(Collection a, Iterable b) {
        return ListUtil.plus(a, b);
    }
}
