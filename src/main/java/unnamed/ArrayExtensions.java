package unnamed;

import java.util.List;

/** Kotlin's asList on an array. */
public final class ArrayExtensions {
    private ArrayExtensions() {
    }

    public static List asList(Object[] values) {
        return java.util.Arrays.asList(values);
    }
}
