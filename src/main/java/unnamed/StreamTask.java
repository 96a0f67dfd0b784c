package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One blocking stream step of a LegacyRelayConnection, run under its deadline. Kind 6 reads
 * through the given reader; kind 7 writes the frame and flushes.
 */
public final class StreamTask implements Task {
    public final int kind;
    public final LegacyRelayConnection connection;
    public final InputStream input;
    public final OutputStream output;
    public final Transform reader;
    public final byte[] frame;

    public StreamTask(LegacyRelayConnection connection, InputStream input, Transform reader, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.input = input;
        this.reader = reader;
        this.output = null;
        this.frame = null;
    }

    public StreamTask(byte[] frame, LegacyRelayConnection connection, OutputStream output, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.frame = frame;
        this.output = output;
        this.input = null;
        this.reader = null;
    }

    @Override
    public final Object run() {
        try {
            if (this.kind == 6) {
                return this.reader.invoke(this.input);
            }
            this.output.write(this.frame);
            this.output.flush();
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
