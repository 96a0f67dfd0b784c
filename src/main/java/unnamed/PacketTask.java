package unnamed;

/**
 * A control packet received on a peer connection, handled on the session's work executor. Mode 1
 * hands it to the session with the hash its control session recorded it under.
 */
public final class PacketTask implements Runnable {
    public final AppSession session;
    public final PeerConnection connection;
    public final byte[] recordHash;
    public final ControlPacket packet;
    public final int mode;

    public PacketTask(AppSession session, PeerConnection connection, byte[] recordHash, ControlPacket packet, int mode) {
        this.session = session;
        this.connection = connection;
        this.recordHash = recordHash;
        this.packet = packet;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode != 1) {
            throw new IllegalStateException("No packet step for mode " + this.mode);
        }
        this.session.onControlPacket(this.connection, this.recordHash, this.packet);
    }
}
