/*
 * Binary step that builds a pairing request packet. The constructor captures the client, the
 * receiver, a sequence, issue and expiry times and a payload. apply takes a Long and a NotifyHello
 * and passes them, with the receiver's secrets and checksum, to PairProofCodec.buildPacket,
 * returning the frame bytes. The step requires the client's v2Protocol flag.
 */
package unnamed;

public final class KeyWrapStep implements BinaryOperation {

    public final RelayNotifyClient client;

    public final RelayNotifyReceive receiver;

    public final long sequence;

    public final long issuedAt;

    public final long expiresAt;

    public final byte[] payload;

    public KeyWrapStep(RelayNotifyClient relayNotifyClient, RelayNotifyReceive relayNotifyReceive, long l, long l2, long l3, byte[] byArray) {
        this.client = relayNotifyClient;
        this.receiver = relayNotifyReceive;
        this.sequence = l;
        this.issuedAt = l2;
        this.expiresAt = l3;
        this.payload = byArray;
    }

    @Override
    public final Object apply(Object object, Object object2) {
        RelayNotifyClient client = this.client;
        RelayNotifyReceive receiver = this.receiver;
        long sequence = this.sequence;
        long issuedAt = this.issuedAt;
        long expiresAt = this.expiresAt;
        byte[] payload = this.payload;
        // The first argument is unboxed, so a null Long throws NullPointerException.
        long longValue = (Long) object;
        NotifyHello hello = (NotifyHello) object2;
        hello.getClass();
        if (!client.v2Protocol) {
            Errors.failWith(ConnectionErrorCode.CONFIG);
            // If failWith returns, throwing null still aborts, so no frame is built without
            // v2Protocol.
            throw null;
        }
        byte[] frame;
        // The receiver lock is held across checkOpen and the reads of its secrets, so other code
        // that synchronizes on the receiver cannot interleave between the check and the packet
        // build.
        synchronized (receiver) {
            receiver.checkOpen();
            byte[] magic = PairProofCodec.REQUEST_MAGIC;
            frame = PairProofCodec.buildPacket(longValue, receiver.secretOne, receiver.checksum, receiver.secretTwo, hello, sequence, issuedAt, expiresAt, payload);
        }
        return frame;
    }
}
