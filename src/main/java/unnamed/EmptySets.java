package unnamed;

/**
 * The empty set under its short name.
 */
public final class EmptySets {
    public static final EmptySet S = EmptySet.INSTANCE;

    private EmptySets() {
    }
}
