/*
 * Wraps a window of a byte buffer as an input stream and can hash that whole window, however much
 * has been read; refusing mark keeps the window start fixed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class AccessContext extends ByteArrayInputStream {

    public void updateDigest(Digest2 digest)
            throws IOException {
        digest.update(buf, mark, count - mark);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void mark(int limit) {
        throw new UnsupportedOperationException();
    }

    public AccessContext(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }
}
