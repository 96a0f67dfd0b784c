/*
 * Adapts chunk sending to Transform: apply ignores its Unit argument and passes the stored data
 * and reader, with the range end, to SecureSession2.sendChunks.
 */
package unnamed;

public final class ByteRangeFunction implements Transform {
    public final int offset;
    public final int length;
    public final byte[] data;
    public final SecureSession2 reader;

    public ByteRangeFunction(int offset, int length, byte[] data, SecureSession2 reader) {
        this.offset = offset;
        this.length = length;
        this.data = data;
        this.reader = reader;
    }

    @Override
    public final Object apply(Object obj) {
        Unit it = (Unit) obj;

        // The range end: offset 100 and length 50 give 150.
        int to = this.offset + this.length;

        return SecureSession2.sendChunks(data, reader, to);
    }
}
