package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Kotlin's list helpers under their short names: asList and the index overflow error.
 */
public final class ListExtensions {
    private ListExtensions() {
    }

    public static List r1(Object[] values) {
        return Arrays.asList(values);
    }

    public static void v1() {
        ListUtils.throwIndexOverflow();
    }
}
