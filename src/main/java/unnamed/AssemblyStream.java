package unnamed;

import java.io.InputStream;

/** One stream assembled from two byte arrays: the bytes of first, then those of second. */
public final class AssemblyStream extends InputStream {
    private final byte[] first;
    private final byte[] second;
    private int position;
    private boolean closed;

    public AssemblyStream(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final synchronized int read() {
        if (closed || position >= first.length + second.length) {
            return -1;
        }
        int index = position++;
        return (index < first.length ? first[index] : second[index - first.length]) & 0xff;
    }

    @Override
    public final synchronized int available() {
        return closed ? 0 : first.length + second.length - position;
    }

    @Override
    public final synchronized void close() {
        closed = true;
    }
}
