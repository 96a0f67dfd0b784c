package unnamed;

import java.util.List;

/** Kotlin's listOfNotNull. */
public final class ListsExt {
    private ListsExt() {
    }

    public static List listOfNotNull(Object value) {
        return ListUtil.listOfNotNull(value);
    }
}
