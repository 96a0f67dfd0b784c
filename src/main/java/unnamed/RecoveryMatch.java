package unnamed;

/**
 * A recovery write grant matched to a pinned contact: the writer's and the owner's certificate
 * versions, the owner digest and relation id in hex, and the grant's backing and state.
 */
public final class RecoveryMatch {
    public final long writerVersion;
    public final long ownerVersion;
    public final String ownerHex;
    public final String relationHex;
    public final String backing;
    public final String stateHex;

    public RecoveryMatch(long writerVersion, long ownerVersion, String ownerHex, String relationHex, String backing, String stateHex) {
        this.writerVersion = writerVersion;
        this.ownerVersion = ownerVersion;
        this.ownerHex = ownerHex;
        this.relationHex = relationHex;
        this.backing = backing;
        this.stateHex = stateHex;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RecoveryMatch)) {
            return false;
        }
        RecoveryMatch match = (RecoveryMatch) other;
        return match.writerVersion == this.writerVersion && match.ownerVersion == this.ownerVersion && match.ownerHex.equals(this.ownerHex)
                && match.relationHex.equals(this.relationHex) && Objects2.equal(match.backing, this.backing) && match.stateHex.equals(this.stateHex);
    }

    @Override
    public int hashCode() {
        return ((this.ownerHex.hashCode() * 31 + this.relationHex.hashCode()) * 31 + Long.hashCode(this.writerVersion)) * 31 + Long.hashCode(this.ownerVersion);
    }

    @Override
    public String toString() {
        return "RecoveryMatch(writerVersion=" + this.writerVersion + ", ownerVersion=" + this.ownerVersion + ")";
    }
}
