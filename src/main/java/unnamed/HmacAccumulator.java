/*
 * Computes a keyed two-pass hash over a `DigestEngine`. `absorb` stores a copy of the key and
 * primes the engine with the key and the inner pad. `update` feeds message bytes. `digest`
 * finishes the inner hash, then hashes the key, the outer pad and the inner result, and primes the
 * engine again. `absorb` must come first, because `reset` and `digest` read `keyBlock`, which is
 * null until then.
 */
package unnamed;

import java.util.Arrays;

public final class HmacAccumulator implements ByteDigest {
    public static final byte[] innerPad;
    public static final byte[] outerPad;
    public byte[] keyBlock;
    public final DigestEngine digest;
    public final int blockLength;

    static {
        byte[] bArr = new byte[48];
        Arrays.fill(bArr, (byte) 54);
        innerPad = bArr;
        byte[] bArr2 = new byte[48];
        Arrays.fill(bArr2, (byte) 92);
        outerPad = bArr2;
    }

    public HmacAccumulator(DigestEngine digest) {
        this.digest = digest;
        // pad length: 40 bytes for a 20-byte digest, otherwise 48
        this.blockLength = digest.digestSize() == 20 ? 40 : 48;
    }

    @Override
    public final int getBlockLength() {
        // Requires the engine to also be a `BlockSizedDigest`; otherwise the cast fails.
        return ((BlockSizedDigest) this.digest).blockSize();
    }

    @Override
    public final void absorb(byte[] bArr, int i, int i2) {
        byte[] empty = ByteArrays.EMPTY;
        // This equals `i2`: the key is the `i2` bytes starting at offset `i`.
        int length = i2 + i - i;
        byte[] copy = new byte[length];
        System.arraycopy(bArr, i, copy, 0, length);
        this.keyBlock = copy;
        // Priming right away lets `update` calls go straight into the inner hash.
        reset();
    }

    @Override
    public final byte[] digest() {
        byte[] bArr = new byte[this.digest.digestSize()];
        int digestSize = this.digest.digestSize();
        byte[] bArr2 = new byte[digestSize];
        // Finishes the inner hash of key, inner pad and message into `bArr2`.
        this.digest.doFinal(0, bArr2);
        this.digest.update(this.keyBlock, 0, this.keyBlock.length);
        this.digest.update(outerPad, 0, this.blockLength);
        this.digest.update(bArr2, 0, digestSize);
        this.digest.doFinal(0, bArr);
        // Primes the engine again, so the next message needs no explicit reset.
        reset();
        return bArr;
    }

    @Override
    public final int getDigestLength() {
        return this.digest.digestSize();
    }

    @Override
    public final void reset() {
        this.digest.reset();
        this.digest.update(this.keyBlock, 0, this.keyBlock.length);
        this.digest.update(innerPad, 0, this.blockLength);
    }

    @Override
    public final void update(byte[] bArr, int i, int i2) {
        this.digest.update(bArr, i, i2);
    }
}
