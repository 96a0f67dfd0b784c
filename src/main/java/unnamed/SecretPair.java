/*
 * Holds two byte secrets, exactly one of them present, as private copies that close overwrites
 * with zeros.
 */
package unnamed;

import java.util.Arrays;

public final class SecretPair implements AutoCloseable {
    public boolean closed;
    public final byte[] secretOne;
    public final byte[] secretTwo;

    public SecretPair(byte[] secretOne, byte[] secretTwo) {
        // The copies mean that zeroing on close affects only this object's arrays, never the
        // caller's.
        this.secretOne = secretOne != null ? Arrays.copyOf(secretOne, secretOne.length) : null;
        this.secretTwo = secretTwo != null ? Arrays.copyOf(secretTwo, secretTwo.length) : null;

        // Exactly one of the two secrets must be given.
        if ((secretOne != null) == (secretTwo != null)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
    }

    @Override
    public final synchronized void close() {
        // Synchronized and repeatable: a second call just writes zeros again.
        closed = true;
        if (secretOne != null) {
            Arrays.fill(secretOne, (byte) 0);
        }
        if (secretTwo != null) {
            Arrays.fill(secretTwo, (byte) 0);
        }
    }
}
