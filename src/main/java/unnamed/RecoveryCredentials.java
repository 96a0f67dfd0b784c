package unnamed;

import java.util.Arrays;

/**
 * The credentials a finished recovery kit's secret gives: the account's root signing seed, held
 * while one signer is made from it. close wipes the seed.
 */
public final class RecoveryCredentials implements AutoCloseable {
    private final byte[] rootSeed;

    public RecoveryCredentials(byte[] rootSeed) {
        this.rootSeed = rootSeed;
    }

    /** A copy of the root seed, which the caller owns and wipes. */
    public final synchronized byte[] rootSeed() {
        return Arrays.copyOf(rootSeed, rootSeed.length);
    }

    @Override
    public final synchronized void close() {
        Arrays.fill(rootSeed, (byte) 0);
    }

    @Override
    public final String toString() {
        return "RecoveryCredentials(REDACTED)";
    }
}
