/*
 * Value object holding a peer's clock sample, an optional offset, a generation and an until value;
 * two records are equal only when all four fields match, and hashCode mixes the same four fields.
 */
package unnamed;

public final class PeerRecord {
    public final PeerClockSample sample;
    /**
     * Boxed so it can be null; equals, hashCode and toString all accept a null offset.
     */
    public final Long offset;
    public final long generation;
    public final long until;

    public PeerRecord(PeerClockSample sample, Long offset, long generation, long until) {
        this.sample = sample;
        this.offset = offset;
        this.generation = generation;
        this.until = until;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PeerRecord)) {
            return false;
        } else {
            PeerRecord that = (PeerRecord)other;
            if (!Objects2.equal(this.sample, that.sample)) {
                return false;
            } else if (!Objects2.equal(this.offset, that.offset)) {
                return false;
            } else if (this.generation != that.generation) {
                return false;
            } else {
                return this.until == that.until;
            }
        }
    }

    public int hashCode() {
        // A null sample contributes 0 instead of failing.
        int result = (this.sample == null ? 0 : this.sample.hashCode()) * 31;
        // The running hash plus the offset's hash (0 when null), times 31, is mixed with
        // generation through HashUtil; the hash of until is added last.
        int combined = HashUtil.hashLong((result + (this.offset != null ? this.offset.hashCode() : 0)) * 31, 31, this.generation);
        return Long.hashCode(this.until) + combined;
    }

    public String toString() {
        return "Peer(sample=" + this.sample + ", offset=" + this.offset + ", generation=" + this.generation + ", until=" + this.until + ")";
    }
}
