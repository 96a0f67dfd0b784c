package unnamed;

import org.bouncycastle.crypto.digests.SHAKEDigest;

/** SHAKE128 or SHAKE256, handed on to the library; finish is the one-shot output of doFinal. */
public final class ShakeDigest extends SHAKEDigest {
    public ShakeDigest(int bitLength) {
        super(bitLength);
    }

    public int finish(byte[] out, int offset, int length) {
        return doFinal(out, offset, length);
    }
}
