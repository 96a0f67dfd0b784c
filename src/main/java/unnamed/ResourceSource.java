package unnamed;

/**
 * A live table's backend: the live channel it serves and, for the legacy backend only, the DATA
 * coordinator bundle. Closing it ends the channel.
 */
public interface ResourceSource extends AutoCloseable {
    Dispatcher getSource();

    /** The legacy DATA coordinator, or null for a backend that has none. */
    default SecureSessionBundle getExtensions() {
        return null;
    }

    @Override
    void close();
}
