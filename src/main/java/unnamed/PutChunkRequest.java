/*
 * PUT request for one chunk of a ciphertext, addressed by an index tag and an offset, with a flag
 * for the final chunk; the constructor validates offset through ProtocolCodecs.checkOffset.
 */
package unnamed;

public final class PutChunkRequest extends RecoveryRelayResponse {
    public final long offset;
    public final boolean finalChunk;
    public final long ciphertextLength;

    public PutChunkRequest(byte[] indexTag, long offset, long ciphertextLength, boolean finalChunk) {
        super("PUT", indexTag);
        this.offset = offset;
        this.ciphertextLength = ciphertextLength;
        this.finalChunk = finalChunk;
        ProtocolCodecs.checkOffset(offset);
        // The total ciphertext length must lie in 0 to 2^53 - 1.
        ProtocolCodecs.checkPosition(0 <= ciphertextLength && ciphertextLength < 0x20000000000000L);
    }
}
