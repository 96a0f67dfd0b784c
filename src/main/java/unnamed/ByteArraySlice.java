/*
 * Keeps its own copy of a byte range, so later writes to the caller's array do not show through.
 */
package unnamed;

public final class ByteArraySlice implements CryptoParameters {
    public final byte[] data;

    public ByteArraySlice(byte[] bytes, int offset, int length) {
        byte[] copy = new byte[length];
        this.data = copy;
        System.arraycopy(bytes, offset, copy, 0, length);
    }

    public ByteArraySlice(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }
}
