package unnamed;

/**
 * Adapts the reader to AutoCloseable for use in try-with-resources.
 */
public final class CloseableWrapper implements AutoCloseable {
    public final AccountRecoveryReader _closeable;

    public CloseableWrapper(AccountRecoveryReader accountRecoveryReader) {
        this._closeable = accountRecoveryReader;
    }

    @Override
    public final void close() {
        this._closeable.close();
    }
}
