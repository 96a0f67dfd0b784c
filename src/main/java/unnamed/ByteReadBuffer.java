/*
 * Reads from a ByteStream into data until offset reaches n or the stream returns a negative count;
 * offset persists, so a repeat call resumes the fill.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class ByteReadBuffer {
    public final byte[] buffer = new byte[5];
    public volatile int offset = 0;
    public volatile byte[] data = this.buffer;

    public final void readFully(ByteStream byteStream, int n) throws IOException {
        while (this.offset < n) {
            try {
                int i = byteStream.read(this.data, this.offset, n - this.offset);
                if (i < 0) {
                    break;
                }
                this.offset += i;
            } catch (InterruptedIOException e) {
                // Partial bytes are added once here and zeroed on the exception before it is
                // rethrown.
                this.offset += e.bytesTransferred;
                e.bytesTransferred = 0;
                throw e;
            }
        }
    }
}
