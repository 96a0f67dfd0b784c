package unnamed;

/**
 * The user's choice about background alerts and its revision. Every new choice, or every change
 * that must make older work stale, advances the revision; work started under an older revision
 * checks matchesRevision before acting. choice is null until known, then TRUE (on) or FALSE (off).
 * The three-argument form only carries an epoch with its snapshots.
 */
public final class CatalogInfo {
    public final int kind;
    public long revision;
    public Boolean choice;
    public final long epoch;
    public final Object snapshots;

    public CatalogInfo(int kind) {
        this(0L, null, kind);
    }

    public CatalogInfo(long epoch, Object snapshots, int kind) {
        this.kind = kind;
        this.epoch = epoch;
        this.snapshots = snapshots;
    }

    public final synchronized boolean isSet() {
        return choice != null;
    }

    public final synchronized boolean isReady() {
        return choice != null;
    }

    public final synchronized boolean isEnabled() {
        return Boolean.TRUE.equals(choice);
    }

    public final synchronized boolean isActive() {
        return Boolean.TRUE.equals(choice);
    }

    public final synchronized boolean matchesRevision(long expected) {
        return revision == expected;
    }

    public final synchronized boolean isCurrent(long expected) {
        return revision == expected;
    }

    public final synchronized long nextRevision() {
        revision = Math.addExact(revision, 1L);
        return revision;
    }
}
