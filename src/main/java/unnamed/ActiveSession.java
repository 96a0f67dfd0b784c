package unnamed;

import java.util.Arrays;

/**
 * A relay admission puzzle being solved: the required leading zero bits, the time limit in
 * milliseconds, the challenge and the 16-byte salt. Closing wipes the challenge and salt.
 */
public final class ActiveSession implements AutoCloseable {
    public final int difficulty;
    public final long timeLimit;
    // The time limit under the name the timeout check reads.
    public final long keyring;
    public final byte[] challenge;
    public final byte[] salt;

    public ActiveSession(int difficulty, long timeLimit, byte[] challenge, byte[] salt) {
        this.difficulty = difficulty;
        this.timeLimit = timeLimit;
        this.keyring = timeLimit;
        this.challenge = challenge;
        this.salt = salt;
    }

    @Override
    public void close() {
        Arrays.fill(this.challenge, (byte) 0);
        Arrays.fill(this.salt, (byte) 0);
    }

    @Override
    public String toString() {
        return "ActiveSession(difficulty=" + this.difficulty + ", timeLimit=" + this.timeLimit + ")";
    }
}
