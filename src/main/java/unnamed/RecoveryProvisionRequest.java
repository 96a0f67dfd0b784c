/*
 * Holds four byte arrays of recovery material. The constructor copies each array, and the getters
 * hand out further copies while the request is open. close wipes all four arrays with zeros and
 * sets closed, after which the getters go through ErrorReporter.throwError with CLOSED. The
 * getters and close are synchronized, so a read never sees a half-wiped array. toString hides the
 * contents.
 */
package unnamed;

import java.util.Arrays;

public final class RecoveryProvisionRequest implements AutoCloseable {
    public final byte[] keyBytes;
    public final byte[] nonceBytes;
    public final byte[] saltBytes;
    public final byte[] seedBytes;
    public boolean closed;

    public RecoveryProvisionRequest(byte[] keyBytes, byte[] nonceBytes, byte[] saltBytes, byte[] seedBytes) {
        // Copying means later changes to, or wiping of, the caller's arrays don't touch this
        // request, and close wipes only these copies.
        this.keyBytes = Arrays.copyOf(keyBytes, keyBytes.length);
        this.nonceBytes = Arrays.copyOf(nonceBytes, nonceBytes.length);
        this.saltBytes = Arrays.copyOf(saltBytes, saltBytes.length);
        this.seedBytes = Arrays.copyOf(seedBytes, seedBytes.length);
    }

    public final synchronized byte[] getKeyBytes() {
        this.ensureOpen();
        return Arrays.copyOf(this.keyBytes, this.keyBytes.length);
    }

    public final synchronized byte[] getNonceBytes() {
        this.ensureOpen();
        return Arrays.copyOf(this.nonceBytes, this.nonceBytes.length);
    }

    public final synchronized byte[] getSeedBytes() {
        this.ensureOpen();
        return Arrays.copyOf(this.seedBytes, this.seedBytes.length);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        byte[] bs = this.keyBytes;
        Arrays.fill(bs, 0, bs.length, (byte)0);
        byte[] byArray = this.nonceBytes;
        Arrays.fill(byArray, 0, byArray.length, (byte)0);
        byte[] byArray2 = this.saltBytes;
        Arrays.fill(byArray2, 0, byArray2.length, (byte)0);
        byte[] byArray3 = this.seedBytes;
        Arrays.fill(byArray3, 0, byArray3.length, (byte)0);
    }

    /**
     * Called at the start of each getter, so the closed flag is read under that getter's lock.
     */
    public final void ensureOpen() {
        if (!this.closed) {
            return;
        }
        ErrorReporter.throwError(ErrorCode.CLOSED);
    }

    @Override
    public final String toString() {
        return "RecoveryProvisionRequest(REDACTED)";
    }
}
