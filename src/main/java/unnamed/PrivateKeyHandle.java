/*
 * Holds an encoded private key whose length must fit the given parameters. It hands the key out
 * through encoded until destroyed, and wipes it on destroy or close.
 */
package unnamed;

import javax.security.auth.Destroyable;

public final class PrivateKeyHandle extends BaseBooleanOption implements Destroyable {
    public volatile boolean destroyed;
    public final byte[] key;

    public PrivateKeyHandle(SizedParameters sizedParameters, byte[] privateKey) {
        super(true);
        int length = privateKey.length;
        boolean hybrid = sizedParameters.hybrid;
        int size = sizedParameters.size;
        int securityLevel = sizedParameters.securityLevel;
        int levelBytes = (securityLevel * 64) / 8;
        // The expected length works out to size*32 + 16 + 2*levelBytes, where levelBytes is
        // securityLevel*8. For example, size 2 and level 4 give 64 + 16 + 64 = 144 bytes.
        if (length != (size * 16) + levelBytes + (((((size * 128) / 8) + 16) + levelBytes) * 1)) {
            ErrorReporter.invalidArgument("'privateKey' has invalid length");
            throw null;
        }
        this.key = Objects2.copyBytes(privateKey);
    }

    @Override // javax.security.auth.Destroyable
    public final synchronized void destroy() {
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        Objects2.wipe(this.key);
    }

    /** A copy of the encoded private key. */
    public final byte[] encoded() {
        if (this.destroyed) {
            throw new IllegalStateException("key destroyed");
        }
        return Objects2.copyBytes(this.key);
    }

    /** Wipes the key; the same as destroy. */
    public final void close() {
        destroy();
    }

    @Override // javax.security.auth.Destroyable
    public final boolean isDestroyed() {
        return this.destroyed;
    }
}
