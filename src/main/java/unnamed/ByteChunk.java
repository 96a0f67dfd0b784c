/*
 * Carries a byte array with a separate size count, both set once.
 */
package unnamed;

public final class ByteChunk {
    public final byte[] data;
    public final int size;

    public ByteChunk(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }
}
