package unnamed;

import java.util.List;

/**
 * The shared empty list under another name.
 */
public final class EmptyEntries {
    public static final List INSTANCE = EmptyList.INSTANCE;
    public static final List LIST = EmptyList.INSTANCE;

    private EmptyEntries() {
    }
}
