package unnamed;

import java.util.List;

/** The shared empty read-only list. */
public final class Empties {
    public static final List LIST = EmptyList.INSTANCE;

    private Empties() {
    }
}
