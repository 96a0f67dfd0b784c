package unnamed;

/**
 * The empty map, S.
 */
public final class EmptyMaps {
    public static final Empty2 S = Empty2.INSTANCE;

    private EmptyMaps() {
    }
}
