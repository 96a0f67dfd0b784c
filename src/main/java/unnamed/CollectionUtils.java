package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers under another name; see ListUtil.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static List listOf(Object[] values) {
        return Arrays.asList(values);
    }

    public static int sizeOrDefault(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static Set toSet(Iterable values) {
        return ListUtil.toSet(values);
    }
}
