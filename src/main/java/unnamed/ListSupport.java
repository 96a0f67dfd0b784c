package unnamed;

import java.util.List;

/** Kotlin's listOf(vararg elements). */
public final class ListSupport {
    private ListSupport() {
    }

    public static List listOf(Object[] values) {
        return ListFactory.listOf(values);
    }
}
