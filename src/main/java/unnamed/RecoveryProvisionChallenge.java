/*
 * Holds a provisioning challenge's version, expiry, nonce and secret. Both arrays are copied on
 * construction, so close zeroes its own copies without touching the caller's, and toString is
 * redacted.
 */
package unnamed;

import java.util.Arrays;

public final class RecoveryProvisionChallenge implements AutoCloseable {
    public final int version;
    public final long expiry;
    public final byte[] nonce;
    public final byte[] secret;

    public RecoveryProvisionChallenge(int version, long expiry, byte[] nonce, byte[] secret) {
        this.version = version;
        this.expiry = expiry;
        this.nonce = Arrays.copyOf(nonce, nonce.length);
        this.secret = Arrays.copyOf(secret, secret.length);
    }

    public void close() {
        // The arrays are zeroed in place; the fields still refer to them, but they hold only zeros
        // after close.
        Arrays.fill(this.nonce, 0, this.nonce.length, (byte) 0);
        Arrays.fill(this.secret, 0, this.secret.length, (byte) 0);
    }

    public String toString() {
        return "RecoveryProvisionChallenge(REDACTED)";
    }
}
