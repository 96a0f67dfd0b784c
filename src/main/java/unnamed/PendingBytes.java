package unnamed;

/** Bytes waiting for the screen; the first taker sets bytes to null under this object's lock. */
public final class PendingBytes {
    public byte[] bytes;

    public PendingBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
