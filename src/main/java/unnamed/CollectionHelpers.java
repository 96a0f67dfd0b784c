package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers under another name; see ListUtil.
 */
public final class CollectionHelpers {
    private CollectionHelpers() {
    }

    public static List listOf(Object[] values) {
        return Arrays.asList(values);
    }

    public static Set setOf(Object[] values) {
        return ByteArrays.setOf(values);
    }

    public static int sizeOrDefault(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static ArrayList toList(Iterable values) {
        return ListUtil.toList(values);
    }
}
