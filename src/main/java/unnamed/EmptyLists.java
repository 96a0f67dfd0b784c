package unnamed;

import java.util.List;

/** The shared empty read-only list. */
public final class EmptyLists {
    public static final List EMPTY = EmptyList.INSTANCE;

    private EmptyLists() {
    }
}
