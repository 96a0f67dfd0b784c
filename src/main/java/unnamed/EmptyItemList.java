package unnamed;

import java.util.List;

/**
 * The shared empty list under another name.
 */
public final class EmptyItemList {
    public static final List INSTANCE = EmptyItems.INSTANCE;
    public static final List EMPTY = EmptyItems.INSTANCE;

    private EmptyItemList() {
    }
}
