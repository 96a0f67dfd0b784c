package unnamed;

import javax.security.auth.Destroyable;

/**
 * Keeps its own copy of the private key bytes, which destroy() wipes.
 */
public final class DestroyableKey extends BaseBooleanOption implements Destroyable {
    public volatile boolean destroyed;
    public final byte[] keyBytes;

    public DestroyableKey(CipherSuite cipherSuite, byte[] bArr) {
        super(true);
        int length = bArr.length;
        cipherSuite.getClass();
        int i = cipherSuite.n;
        int i2 = cipherSuite.t;
        // The required length depends on the suite: 40 bytes, 2t for the Goppa polynomial, 12800
        // control bytes (m = 13) and n/8. For example, n 6688 and t 128 give 12800 + 256 + 836 +
        // 40 = 13932 bytes.
        if (length != (12800 + (i2 * 2)) + (i / 8) + 40) {
            ErrorReporter.throwInvalid("'privateKey' has invalid length");
            throw null;
        }
        this.keyBytes = Objects2.copy(bArr);
    }

    @Override
    public final synchronized void destroy() {
        if (!this.destroyed) {
            this.destroyed = true;
            Objects2.wipe(this.keyBytes);
        }
    }

    @Override
    public final boolean isDestroyed() {
        return this.destroyed;
    }
}
