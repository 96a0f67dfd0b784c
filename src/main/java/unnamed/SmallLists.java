package unnamed;

import java.util.List;

/** Kotlin's listOf(vararg elements). */
public final class SmallLists {
    private SmallLists() {
    }

    public static List listOf(Object[] values) {
        return ListFactory.listOf(values);
    }
}
