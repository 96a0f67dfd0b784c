package unnamed;

import java.util.Arrays;

/** Holds in-memory secrets in mutable buffers so callers can wipe them after use. */
public final class WipeableSecrets
implements AutoCloseable {

    public final char[] secretChars;
    public final byte[] secretBytes;
    public boolean closed;

    public WipeableSecrets(char[] secretChars0, byte[] secretBytes0) {
        this.secretChars = Arrays.copyOf(secretChars0, secretChars0.length);
        this.secretBytes = Arrays.copyOf(secretBytes0, secretBytes0.length);
    }

    @Override
    public synchronized void close() {
        Arrays.fill(this.secretChars, '\u0000');
        Arrays.fill(this.secretBytes, (byte)0);
        this.closed = true;
    }

    @Override
    public String toString() {
        return "CreateAccountResult(REDACTED)";
    }
}
