/*
 * Wraps an AccountRecoveryReader for try-with-resources; both public fields hold the same reader,
 * and close passes straight through to it.
 */
package unnamed;

public final class CloseableWrapper implements AutoCloseable {
    public final AccountRecoveryReader _closeable;
    // Callers also read the wrapped reader as reader.
    public final AccountRecoveryReader reader;

    public CloseableWrapper(AccountRecoveryReader accountRecoveryReader) {
        this._closeable = this.reader = accountRecoveryReader;
    }

    @Override
    public final void close() {
        this._closeable.close();
    }
}
