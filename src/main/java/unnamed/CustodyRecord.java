package unnamed;

import java.util.Arrays;

/**
 * One note custody record as the shared-note requests carry it: the relay slot the note lives
 * on, whether the custody is enabled for sharing, the 32-byte key id that names it and the
 * 32-byte secret. Accessors hand out copies; close wipes the stored bytes.
 */
public final class CustodyRecord implements AutoCloseable {
    public final int slot;
    public final boolean enabled;
    private final byte[] keyId;
    private final byte[] secret;
    private boolean closed;

    public CustodyRecord(int slot, boolean enabled, byte[] keyId, byte[] secret) {
        if (keyId.length != 32 || secret.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.slot = slot;
        this.enabled = enabled;
        this.keyId = Arrays.copyOf(keyId, keyId.length);
        this.secret = Arrays.copyOf(secret, secret.length);
    }

    public final synchronized byte[] keyId() {
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        return Arrays.copyOf(this.keyId, this.keyId.length);
    }

    public final synchronized byte[] copySecret() {
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        return Arrays.copyOf(this.secret, this.secret.length);
    }

    @Override
    public final synchronized void close() {
        if (!this.closed) {
            this.closed = true;
            Arrays.fill(this.keyId, (byte) 0);
            Arrays.fill(this.secret, (byte) 0);
        }
    }

    @Override
    public final String toString() {
        return "CustodyRecord(REDACTED)";
    }
}
