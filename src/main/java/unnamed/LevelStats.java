package unnamed;

/**
 * Statistics of one preview level ("thumb" or "detail"): the largest value recorded so far.
 */
public final class LevelStats {
    public long peak;

    @Override
    public final String toString() {
        return "LevelStats(peak=" + this.peak + ")";
    }
}
