/*
 * Holds a version, a flag and a private copy of a 32-byte secret, and zeroes that copy on close.
 */
package unnamed;

import java.util.Arrays;

public final class NotifyHello implements Secret, AutoCloseable {
    public final int version;
    public final boolean flag;
    public final byte[] secret;

    public NotifyHello(int version, boolean flag, byte[] secret) {
        this.version = version;
        this.flag = flag;
        this.secret = Arrays.copyOf(secret, secret.length);

        // Accepts versions 1 to 65535 and exactly 32 secret bytes; anything else fails through
        // ErrorReporter.
        boolean valid = 1 <= version && version < 65536 && secret.length == 32;
        if (!valid) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
    }

    @Override
    public void close() {
        byte[] bytes = this.secret;
        Arrays.fill(bytes, 0, bytes.length, (byte) 0);
    }

    @Override
    public String toString() {
        // Prints no field, so the secret, version and flag stay out of logs.
        return "NotifyHello(REDACTED)";
    }
}
