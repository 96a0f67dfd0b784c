package unnamed;

/**
 * The record store a vault keeps open: the key-value store its records live in. Closing it closes
 * that store.
 */
public final class RecordStore implements AutoCloseable {
    public final Object store;

    public RecordStore(Object store) {
        this.store = store;
    }

    @Override
    public void close() throws Exception {
        if (this.store instanceof AutoCloseable) {
            ((AutoCloseable) this.store).close();
        }
    }
}
