package unnamed;

/**
 * The signing state of a stateful hash-based (XMSS) private key, its BDS state as a chain: each
 * state keeps the one it was copied from, the WOTS+ instance its one-time keys come from, the index
 * of the next one-time key (startOffset) and the last index it may use (endOffset).
 */
public final class StreamChain {
    public final StreamChain previous;
    public final RecoveryStore2 wotsPlus;
    public final int startOffset;
    public final int endOffset;

    public StreamChain(StreamChain previous, RecoveryStore2 wotsPlus, int startOffset, int endOffset) {
        this.previous = previous;
        this.wotsPlus = wotsPlus;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    /** Checks the state before it is used: the next index must lie within the usable ones. */
    public final void start() {
        if (this.wotsPlus == null || this.startOffset < 0 || this.startOffset > this.endOffset) {
            throw new IllegalStateException("index in BDS state out of bounds");
        }
    }
}
