package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * List helpers under another name; see ListUtils.
 */
public final class ListHelpers {
    private ListHelpers() {
    }

    public static List listOf(Object[] values) {
        return Arrays.asList(values);
    }

    public static void throwIndexOverflow() {
        ListUtils.throwIndexOverflow();
    }

    public static IndexRange indices(java.util.Collection values) {
        return new IndexRange(0, values.size() - 1, 1);
    }
}
