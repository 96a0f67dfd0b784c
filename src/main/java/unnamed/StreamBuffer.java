package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** The contents of a definite-length encoding: at most length bytes of the underlying stream. */
public final class StreamBuffer extends InputStream {
    public final InputStream input;
    public int remaining;

    public StreamBuffer(InputStream input, int length) {
        this.input = input;
        this.remaining = length;
    }

    @Override
    public int read() throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        int b = this.input.read();
        if (b < 0) {
            throw new java.io.EOFException("DEF length " + this.remaining + " object truncated");
        }
        this.remaining--;
        return b;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        int n = this.input.read(bytes, offset, Math.min(length, this.remaining));
        if (n < 0) {
            throw new java.io.EOFException("DEF length " + this.remaining + " object truncated");
        }
        this.remaining -= n;
        return n;
    }

    /** The remaining contents; a read failure is thrown unchecked. */
    public byte[] toBytes() {
        return RelayProtocol2.readAllBytes(this);
    }
}
