/*
 * Value object for one decoded frame: a generation, role, semantic code, context id and payload.
 * It is compared and hashed by content and can zero its byte arrays in place.
 */
package unnamed;

import java.util.Arrays;

public final class DecodedFrame {
    public final long generation;
    public final int role;
    public final int semanticCode;
    public final byte[] contextId;
    public final byte[] payload;

    public DecodedFrame(long generation, int role, int semanticCode, byte[] contextId, byte[] payload) {
        this.generation = generation;
        this.role = role;
        this.semanticCode = semanticCode;
        // Both arrays are stored by reference, so wipeSecrets also zeroes the arrays the caller
        // passed in.
        this.contextId = contextId;
        this.payload = payload;
    }

    /** Zeroes the first 32 bytes of the context id and the whole payload. */
    public final void wipeSecrets() {
        // The fixed bound of 32 throws ArrayIndexOutOfBoundsException for a context id shorter
        // than 32 bytes and leaves any bytes past index 32 untouched.
        Arrays.fill(this.contextId, 0, 32, (byte) 0);
        byte[] bArr = this.payload;
        Arrays.fill(bArr, 0, bArr.length, (byte) 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DecodedFrame) {
                DecodedFrame decodedFrame = (DecodedFrame) obj;
                // Arrays.equals compares both byte arrays by content, not by identity.
                if (this.generation == decodedFrame.generation && this.role == decodedFrame.role && this.semanticCode == decodedFrame.semanticCode && Arrays.equals(this.contextId, decodedFrame.contextId) && Arrays.equals(this.payload, decodedFrame.payload)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds generation, role, semantic code and context id together through HashUtil with
        // multiplier 31, then adds the payload's content hash. Both arrays are hashed by content,
        // which keeps the hash consistent with equals.
        return Arrays.hashCode(this.payload) + HashUtil.hashBytes(this.contextId, HashUtil.hashInts(this.semanticCode, HashUtil.hashInts(this.role, Long.hashCode(this.generation) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        String arrays = Arrays.toString(this.contextId);
        String arrays2 = Arrays.toString(this.payload);
        // Prints both byte arrays in full, including the payload.
        return "DecodedFrame(generation=" + this.generation + ", role=" + this.role + ", semanticCode=" + this.semanticCode + ", contextId=" + arrays + ", payload=" + arrays2 + ")";
    }
}
