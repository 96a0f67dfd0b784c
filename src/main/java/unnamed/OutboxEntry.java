package unnamed;

/**
 * A control packet waiting in the outbox: the packet (without its data), the encoded frame to
 * send and the digest the peer acknowledges it by. Both arrays are wiped when the entry leaves.
 */
public final class OutboxEntry {
    public final ControlPacket packet;
    public final byte[] frame;
    public final byte[] digest;

    public OutboxEntry(ControlPacket packet, byte[] frame, byte[] digest) {
        this.packet = packet;
        this.frame = frame;
        this.digest = digest;
    }

    @Override
    public final String toString() {
        return "OutboxEntry(REDACTED)";
    }
}
