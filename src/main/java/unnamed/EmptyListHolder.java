package unnamed;

import java.util.List;

/** The shared empty read-only list. */
public final class EmptyListHolder {
    public static final List INSTANCE = EmptyList.INSTANCE;

    private EmptyListHolder() {
    }
}
