/*
 * Byte output stream whose reset also clears its internal buffer, and which copies its written
 * bytes into a caller's array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class WipingByteArrayOutputStream extends ByteArrayOutputStream {
    public final void copyTo(final int n, final byte[] array) {
        System.arraycopy(this.buf, 0, array, n, this.size());
    }

    @Override
    public final void reset() {
        super.reset();
        Objects2.clear(this.buf);
    }
}
