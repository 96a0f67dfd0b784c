package unnamed;

/**
 * A notify delegation opened for a bound account: header names the relay principal it was issued
 * under (its certificate fingerprint), which the trust store's pinned header must match. close()
 * wipes the delegation's seed.
 */
public final class DocumentSession implements AutoCloseable {
    public final NotifyCredentials credentials;
    public final KeyHeader header;

    public DocumentSession(NotifyCredentials credentials) {
        this.credentials = credentials;
        this.header = new KeyHeader(credentials.trustRoot.fingerprint);
    }

    @Override
    public final void close() {
        this.credentials.close();
    }
}
