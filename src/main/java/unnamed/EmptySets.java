package unnamed;

/**
 * The empty set, S.
 */
public final class EmptySets {
    public static final EmptySet S = EmptySet.INSTANCE;

    private EmptySets() {
    }
}
