package unnamed;

/**
 * An encoded frame waiting in a send queue; the sender wipes it once written.
 */
public final class ByteArrayBox {
    public final byte[] bytes;
    public final int length;

    public ByteArrayBox(byte[] bytes) {
        bytes.getClass();
        this.bytes = bytes;
        this.length = bytes.length;
    }

    @Override
    public String toString() {
        return "ByteArrayBox(length=" + this.length + ")";
    }
}
