package unnamed;

/**
 * The empty map under its short name.
 */
public final class EmptyMaps {
    public static final Empty2 S = Empty2.INSTANCE;

    private EmptyMaps() {
    }
}
