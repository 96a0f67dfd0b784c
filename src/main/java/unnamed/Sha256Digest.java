package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;

/** SHA-256, handed on to the library's implementation. */
public final class Sha256Digest implements BlockSizedDigest {
    private final SHA256Digest engine;

    public Sha256Digest() {
        this.engine = new SHA256Digest();
    }

    /** A copy in the same state, to be finished on its own. */
    public Sha256Digest(Sha256Digest other) {
        this.engine = new SHA256Digest(other.engine);
    }

    @Override
    public int doFinal(int offset, byte[] out) {
        return this.engine.doFinal(out, offset);
    }

    @Override
    public String algorithmName() {
        return "SHA-256";
    }

    @Override
    public int digestSize() {
        return 32;
    }

    @Override
    public int blockSize() {
        return 64;
    }

    @Override
    public void reset() {
        this.engine.reset();
    }

    @Override
    public void updateByte(byte input) {
        this.engine.update(input);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        this.engine.update(input, offset, length);
    }
}
