package unnamed;

import java.util.LinkedHashSet;

/**
 * Kotlin's set plus under its short names.
 */
public final class SetExtensions {
    private SetExtensions() {
    }

    public static LinkedHashSet b0(Iterable set, Iterable values) {
        return SetOps.plus(set, values);
    }

    public static LinkedHashSet c0(Iterable set, Object element) {
        return SetOps.plus(set, element);
    }
}
