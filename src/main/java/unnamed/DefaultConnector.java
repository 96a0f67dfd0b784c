package unnamed;

/** The relay membership client's default connector, shared as one instance. */
public final class DefaultConnector {
    public static final DefaultConnector INSTANCE = new DefaultConnector();

    private DefaultConnector() {
    }
}
