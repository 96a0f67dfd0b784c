package unnamed;

import java.util.List;

/** Kotlin's listOf and count overflow check. */
public final class ListBuilders {
    private ListBuilders() {
    }

    public static List listOf(Object[] values) {
        return ListFactory.listOf(values);
    }

    public static void throwCountOverflow() {
        Lists.throwCountOverflow();
    }
}
