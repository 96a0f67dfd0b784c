package unnamed;

import org.bouncycastle.util.Memoable;

/**
 * A running hash of the TLS crypto layer. algorithm is the TLS CryptoHashAlgorithm code the
 * engine was made for; the engine is a BouncyCastle digest, copied through its Memoable state.
 */
public final class CryptoDigest implements Digest2 {
    public final DigestParent parent;
    public final int algorithm;
    public final org.bouncycastle.crypto.Digest state;

    public CryptoDigest(DigestParent digestParent, int algorithm, org.bouncycastle.crypto.Digest digest) {
        this.parent = digestParent;
        this.algorithm = algorithm;
        this.state = digest;
    }

    /**
     * This finishes the hash into a new array sized to the engine's output length.
     */
    @Override // unnamed.Digest2
    public final byte[] digest() {
        org.bouncycastle.crypto.Digest digest = this.state;
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * This clones the running engine so the copy and the original can be updated independently.
     */
    @Override // unnamed.Digest2
    public final Digest2 copy() {
        if (!(this.state instanceof Memoable)) {
            // An engine that cannot copy its state produces no copy.
            ErrorReporter.fail("receiver digest not available for input type ".concat(this.state.getClass().getName()));
            return null;
        }
        org.bouncycastle.crypto.Digest copy = (org.bouncycastle.crypto.Digest) ((Memoable) this.state).copy();
        return new CryptoDigest(this.parent, this.algorithm, copy);
    }

    @Override // unnamed.Digest2
    public final void reset() {
        this.state.reset();
    }

    @Override // unnamed.Digest2
    public final void update(byte[] input, int offset, int length) {
        this.state.update(input, offset, length);
    }
}
