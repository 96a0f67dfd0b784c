/*
 * Holds one packet's sequence, epoch, flags and payload in final fields; the payload array is kept
 * as passed, not copied.
 */
package unnamed;

public final class TlsPacket {
    public final byte[] payload;
    public final int sequence;
    public final int epoch;
    public final short flags;

    public TlsPacket(int sequence, int epoch, short flags, byte[] payload) {
        this.payload = payload;
        this.sequence = sequence;
        this.epoch = epoch;
        this.flags = flags;
    }
}
