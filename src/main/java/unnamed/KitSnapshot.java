package unnamed;

/**
 * What a kit replacement expects the store to hold: the current kit id and the store generation.
 * Two snapshots are equal when both agree, so a replacement made against a stale view fails.
 */
public final class KitSnapshot {
    public final String kitId;
    public final long generation;

    public KitSnapshot(String kitId, long generation) {
        this.kitId = kitId;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KitSnapshot && Objects2.equal(((KitSnapshot) other).kitId, this.kitId)
                && ((KitSnapshot) other).generation == this.generation;
    }

    @Override
    public int hashCode() {
        return (this.kitId == null ? 0 : this.kitId.hashCode()) * 31 + Long.hashCode(this.generation);
    }

    @Override
    public String toString() {
        return "KitSnapshot(generation=" + this.generation + ")";
    }
}
