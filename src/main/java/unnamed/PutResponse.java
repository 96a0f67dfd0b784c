package unnamed;

import java.util.Arrays;

/**
 * Result of a put. The digest array is stored as given, not copied.
 */
public final class PutResponse {
    public final int outcome;
    public final long seq;
    public final long relayExpiresAt;
    public final byte[] envelopeDigest;
    public final long serverTime;

    public PutResponse(int outcome, long seq, long relayExpiresAt, byte[] envelopeDigest, long serverTime) {
        this.outcome = outcome;
        this.seq = seq;
        this.relayExpiresAt = relayExpiresAt;
        this.envelopeDigest = envelopeDigest;
        this.serverTime = serverTime;
    }

    public int hashCode() {
        return Long.hashCode(this.serverTime) + HashUtil.hashBytes(this.envelopeDigest, HashUtil.hashLong(HashUtil.hashLong(Integer.hashCode(this.outcome) * 31, 31, this.seq), 31, this.relayExpiresAt), 31);
    }

    /** The digest array is compared by content, as hashCode hashes it. */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PutResponse) {
                PutResponse putResponse = (PutResponse) obj;
                if (this.outcome == putResponse.outcome && this.seq == putResponse.seq && this.relayExpiresAt == putResponse.relayExpiresAt && Arrays.equals(this.envelopeDigest, putResponse.envelopeDigest) && this.serverTime == putResponse.serverTime) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Long fields are formatted by CborKey.format. The digest bytes are printed in full.
     */
    public String toString() {
        return "PutResponse(outcome=" + this.outcome + ", seq=" + CborKey.format(this.seq) + ", relayExpiresAt=" + CborKey.format(this.relayExpiresAt) + ", envelopeDigest=" + Arrays.toString(this.envelopeDigest) + ", serverTime=" + CborKey.format(this.serverTime) + ")";
    }
}
