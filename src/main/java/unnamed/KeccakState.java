package unnamed;

import org.bouncycastle.crypto.digests.KeccakDigest;

/** The Keccak sponge of the library, with its output length in bits. */
public abstract class KeccakState extends KeccakDigest {
    public final int outputLength;

    protected KeccakState(int bitLength) {
        super(bitLength);
        this.outputLength = bitLength;
    }

    protected KeccakState(KeccakState source) {
        super(source);
        this.outputLength = source.outputLength;
    }

    /** Squeezes bits of output into out at offset. */
    public void absorb(int bits, int offset, byte[] out) {
        squeeze(out, offset, bits);
    }

    /** The output length in bytes. */
    public int squeeze() {
        return getDigestSize();
    }

    /** Takes over the whole sponge state of source. */
    public void copyState(KeccakState source) {
        System.arraycopy(source.state, 0, this.state, 0, source.state.length);
        System.arraycopy(source.dataQueue, 0, this.dataQueue, 0, source.dataQueue.length);
        this.rate = source.rate;
        this.bitsInQueue = source.bitsInQueue;
        this.fixedOutputLength = source.fixedOutputLength;
        this.squeezing = source.squeezing;
    }
}
