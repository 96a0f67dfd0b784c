package unnamed;

/**
 * Holds the one shared StreamFactory.
 */
public final class StreamFactoryHolder implements StreamFactory {
    public static final StreamFactory INSTANCE = new StreamFactoryHolder();

    private StreamFactoryHolder() {
    }
}
