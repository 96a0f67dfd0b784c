package unnamed;

import java.util.Arrays;

/**
 * A key tied to a note lease: the key of a new note, or the grant key one recipient receives.
 * The key bytes are copied in and handed out only as copies; close wipes them.
 */
public final class LeaseKey implements AutoCloseable {
    public final NoteLease lease;
    private final byte[] key;
    private boolean closed;

    public LeaseKey(byte[] key, NoteLease lease) {
        this.key = Arrays.copyOf(key, key.length);
        this.lease = lease;
    }

    public final synchronized byte[] copyBytes() {
        if (this.closed) {
            Errors.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        return Arrays.copyOf(this.key, this.key.length);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        Arrays.fill(this.key, (byte) 0);
    }

    @Override
    public final String toString() {
        return "LeaseKey(REDACTED)";
    }
}
