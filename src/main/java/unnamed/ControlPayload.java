package unnamed;

import java.util.Arrays;

/**
 * A CONTROL-TABLE/3 record: its kind, the 8-byte prefix, the sequence number and the payload.
 * close wipes the payload.
 */
public final class ControlPayload implements AutoCloseable {
    public final ControlKind kind;
    public final byte[] prefix;
    public final long sequence;
    public final byte[] payload;

    public ControlPayload(ControlKind kind, byte[] prefix, long sequence, byte[] payload) {
        this.kind = kind;
        this.prefix = prefix;
        this.sequence = sequence;
        this.payload = payload;
    }

    @Override
    public final void close() {
        Arrays.fill(payload, (byte) 0);
    }

    @Override
    public final String toString() {
        return "ControlPayload(kind=" + kind + ", sequence=" + sequence + ")";
    }
}
