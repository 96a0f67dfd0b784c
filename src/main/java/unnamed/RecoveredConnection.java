package unnamed;

import java.util.Arrays;

/**
 * What a fresh account hands back once its words are set up: the passphrase it was created with
 * and the unlocked root seed, each a private copy. close wipes both.
 */
public final class RecoveredConnection implements AutoCloseable {
    public final char[] passphrase;
    public final byte[] root;

    public RecoveredConnection(char[] passphrase, byte[] root) {
        this.passphrase = Arrays.copyOf(passphrase, passphrase.length);
        this.root = Arrays.copyOf(root, root.length);
    }

    @Override
    public final void close() {
        Arrays.fill(passphrase, '\0');
        Arrays.fill(root, (byte) 0);
    }

    @Override
    public final String toString() {
        return "RecoveredConnection(REDACTED)";
    }
}
