package unnamed;

import java.util.List;

/** Kotlin's list factories. */
public final class ListOps {
    private ListOps() {
    }

    public static List listOf(Object[] values) {
        return ListFactory.listOf(values);
    }

    public static List listOfNotNull(Object value) {
        return ListUtil.listOfNotNull(value);
    }

    public static void throwIndexOverflow() {
        ListFactory.throwIndexOverflow();
    }
}
