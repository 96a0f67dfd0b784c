/*
 * Carries three secret byte arrays plus a version, counters, expiries and flags. close() zeroes
 * the three arrays in place, and toString() returns a fixed text, so no field value reaches logs.
 */
package unnamed;

import java.util.Arrays;

public final class NotifyPairMessage implements AutoCloseable {
    public final byte[] secretA;
    public final byte[] secretB;
    public final byte[] secretC;
    public final int version;
    public final long expiryA;
    public final long expiryB;
    public final long counterA;
    public final long counterB;
    public final int flags;

    /**
     * The arrays are stored by reference, not copied, so close() also wipes the arrays the caller
     * passed in.
     */
    public NotifyPairMessage(int version, byte[] secretA, long counterA, long counterB, byte[] secretB, byte[] secretC, long expiryA, long expiryB, int flags) {
        this.version = version;
        this.secretA = secretA;
        this.counterA = counterA;
        this.counterB = counterB;
        this.secretB = secretB;
        this.secretC = secretC;
        this.expiryA = expiryA;
        this.expiryB = expiryB;
        this.flags = flags;
    }

    @Override
    public final void close() {
        byte[] first = this.secretA;
        // Each array is overwritten over its full length, so its secret bytes are gone after
        // close.
        Arrays.fill(first, 0, first.length, (byte) 0);
        byte[] second = this.secretB;
        Arrays.fill(second, 0, second.length, (byte) 0);
        byte[] third = this.secretC;
        Arrays.fill(third, 0, third.length, (byte) 0);
    }

    @Override
    public final String toString() {
        return "NotifyPairMessage(REDACTED)";
    }
}
