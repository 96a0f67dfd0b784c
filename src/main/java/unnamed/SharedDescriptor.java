package unnamed;

import java.util.Arrays;

/**
 * The body of a shared record before it is sent: the slot it goes to, the owner (a 32-byte
 * digest, kept as lowercase hex), a 64-byte header and the payload. Encoded as type byte 3, the
 * slot as two bytes, the owner, the header and the payload. close wipes the header and payload;
 * readers must hold the monitor and check closed first.
 */
public final class SharedDescriptor implements AutoCloseable {
    public final int slot;
    public final HexDigest owner;
    public final byte[] header;
    public final byte[] payload;
    public boolean closed;

    public SharedDescriptor(int slot, HexDigest owner, byte[] header, byte[] payload) {
        if (slot < 0 || slot > 0xFFFF) {
            throw new IllegalArgumentException("slot out of range");
        }
        if (owner.toBytes().length != 32) {
            throw new IllegalArgumentException("owner must be a 32-byte digest");
        }
        if (header.length != 64) {
            throw new IllegalArgumentException("header must be 64 bytes");
        }
        this.slot = slot;
        this.owner = owner;
        this.header = Arrays.copyOf(header, header.length);
        this.payload = Arrays.copyOf(payload, payload.length);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        Arrays.fill(this.header, (byte) 0);
        Arrays.fill(this.payload, (byte) 0);
    }

    @Override
    public final String toString() {
        return "SharedDescriptor(slot=" + slot + ", REDACTED)";
    }
}
