/*
 * Builds an ACK relay response from payload bytes, a timestamp and an ack flag, then runs
 * CborCodec.checkUnsigned on the timestamp.
 */
package unnamed;

public final class AckMessage2 extends RecoveryRelayResponse {
    public final long timestamp;
    public final boolean ackRequired;

    public AckMessage2(byte[] bArr, long timestamp, boolean ackRequired) {
        super("ACK", bArr);
        this.timestamp = timestamp;
        this.ackRequired = ackRequired;
        CborCodec.checkUnsigned(timestamp);
    }
}
