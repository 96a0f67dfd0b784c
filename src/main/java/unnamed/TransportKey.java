package unnamed;

/** The key of a meeting session's transport channel. */
public final class TransportKey {
    public final byte[] bytes;

    public TransportKey(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
