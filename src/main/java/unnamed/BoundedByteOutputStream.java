package unnamed;

import java.io.OutputStream;

/**
 * Sink a capacita' fissa: accumula i byte scritti in un buffer di {@code max} byte;
 * una scrittura oltre la capacita' lancia un'eccezione.
 */
public final class BoundedByteOutputStream extends OutputStream {

    public final byte[] buf;

    public int count;

    /**
     * Capacity is fixed at max bytes; count is both the number of bytes written and the offset of
     * the next write.
     */
    public BoundedByteOutputStream(int max) {
        this.buf = new byte[max];
        this.count = 0;
    }

    @Override
    public final /* override */



            void write(byte[] b) {
        // When count plus b.length exceeds the capacity, arraycopy throws and count stays
        // unchanged.
        System.arraycopy(b, 0, this.buf, this.count, b.length);
        this.count += b.length;

    }


    @Override
    public final /* override */


            void write(int i) {
        // Only the low 8 bits of i are stored.
        this.buf[count++] = (byte) i;
    }

    @Override
    public final /* override */

            void write(byte[] b, int start, int len) {
        System.arraycopy(b, start, this.buf, this.count, len);
        this.count += len;
    }
}
