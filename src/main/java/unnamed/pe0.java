package unnamed;

/**
 * The empty map under its short name.
 */
public final class pe0 {
    public static final Empty2 S = Empty2.INSTANCE;

    private pe0() {
    }
}
