package unnamed;

import java.util.List;

/**
 * The shared empty list under another name.
 */
public final class EmptyItemList {
    public static final List INSTANCE = EmptyList.INSTANCE;
    public static final List EMPTY = EmptyList.INSTANCE;

    private EmptyItemList() {
    }
}
