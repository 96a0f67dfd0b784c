package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of a BER indefinite-length encoding: it reads ahead two bytes and ends at the
 * end-of-contents octets 00 00 while abandoned (end detection) is on.
 */
public final class BufferedCipherStream extends WrappedInputStream {
    public boolean abandoned = true;
    private int first;
    private int second;
    private boolean ended;

    public BufferedCipherStream(InputStream in, int flags) throws IOException {
        super(flags, in);
        this.first = in.read();
        this.second = in.read();
        if (this.second < 0) {
            throw new EOFException();
        }
        discardPending();
    }

    /** Takes the end-of-contents octets now ahead as the end, when end detection is on. */
    public boolean discardPending() {
        if (!this.ended && this.abandoned && this.first == 0 && this.second == 0) {
            this.ended = true;
            if (this.stream instanceof BufferedCipherStream) {
                // The enclosing indefinite encoding may end right after this one.
                ((BufferedCipherStream) this.stream).markAbandoned();
            }
        }
        return this.ended;
    }

    @Override
    public int read() throws IOException {
        if (discardPending()) {
            return -1;
        }
        int next = this.stream.read();
        if (next < 0) {
            throw new EOFException();
        }
        int value = this.first;
        this.first = this.second;
        this.second = next;
        return value;
    }
}
