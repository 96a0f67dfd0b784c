/*
 * Abstract InputStream holding an inner stream and fixed flags; markAbandoned affects only an
 * inner BufferedCipherStream.
 */
package unnamed;

import java.io.InputStream;

public abstract class WrappedInputStream extends InputStream {
    public final InputStream stream;
    public final int flags;

    public WrappedInputStream(int flags, InputStream inputStream) {
        this.stream = inputStream;
        this.flags = flags;
    }

    public final void markAbandoned() {
        InputStream inputStream = this.stream;
        if (inputStream instanceof BufferedCipherStream) {
            BufferedCipherStream bufferedCipherStream = (BufferedCipherStream) inputStream;
            // The flag is set before pending data is discarded; any other inner stream type is
            // left untouched.
            bufferedCipherStream.abandoned = true;
            bufferedCipherStream.discardPending();
        }
    }
}
