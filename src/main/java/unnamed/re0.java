package unnamed;

/**
 * The empty set under its short name.
 */
public final class re0 {
    public static final EmptySet S = EmptySet.INSTANCE;

    private re0() {
    }
}
