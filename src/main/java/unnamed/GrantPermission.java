package unnamed;

import java.util.Arrays;

/**
 * The grant an attachment session serves and the lease it was opened under. A grant matches when
 * it names the same relay slot and the same key id; a lease is confirmed when it encodes to the
 * same bytes as the held one. close wipes the held copies, after which nothing matches.
 */
public final class GrantPermission implements AutoCloseable {
    private final int slot;
    private final byte[] keyId;
    private final byte[] lease;
    private boolean closed;

    public GrantPermission(CustodyRecord grant, NoteLease lease) {
        this.slot = grant.slot;
        this.keyId = grant.keyId();
        this.lease = lease.toBytes();
    }

    public final synchronized boolean matches(CustodyRecord grant) {
        if (this.closed || grant.slot != this.slot) {
            return false;
        }
        byte[] other = grant.keyId();
        try {
            return Arrays.equals(this.keyId, other);
        } finally {
            Arrays.fill(other, (byte) 0);
        }
    }

    public final synchronized boolean confirm(NoteLease lease) {
        if (this.closed || lease == null) {
            return false;
        }
        byte[] other = lease.toBytes();
        try {
            return Arrays.equals(this.lease, other);
        } finally {
            Arrays.fill(other, (byte) 0);
        }
    }

    @Override
    public final synchronized void close() {
        if (!this.closed) {
            this.closed = true;
            Arrays.fill(this.keyId, (byte) 0);
            Arrays.fill(this.lease, (byte) 0);
        }
    }
}
