/*
 * Wraps an AccessContext as an InputStream and copies each byte that the read methods return into
 * the sink, so the sink receives exactly what callers consumed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TeeInputStream extends InputStream {
    public final AccessContext source;
    public final OutputStream sink;

    public TeeInputStream(AccessContext source, SizedOutputBuffer sink) {
        this.source = source;
        this.sink = sink;
    }

    @Override
    public final int available() throws IOException {
        return this.source.available();
    }

    @Override
    public final void close() throws IOException {
        // The source is closed first. If that throws, the sink is not closed.
        this.source.close();
        this.sink.close();
    }

    @Override
    public final int read() throws IOException {
        int b = this.source.read();
        // The end-of-stream value -1 is returned but never written to the sink.
        if (b >= 0) {
            this.sink.write(b);
        }
        return b;
    }

    @Override
    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        int count = this.source.read(b, off, len);
        // A count of 0 or -1 writes nothing. Only the filled range from off to off+count is
        // copied.
        if (count > 0) {
            this.sink.write(b, off, count);
        }
        return count;
    }
}
