package unnamed;

/**
 * The key of an outstanding ledger preparation: the durable revision it was made against and the
 * event id. At most one preparation per key may be outstanding.
 */
public final class PreparationKey {
    public final long revision;
    public final String eventId;

    public PreparationKey(long revision, String eventId) {
        this.revision = revision;
        this.eventId = eventId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreparationKey)) {
            return false;
        }
        PreparationKey that = (PreparationKey) other;
        return this.revision == that.revision && this.eventId.equals(that.eventId);
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.revision) * 31 + this.eventId.hashCode();
    }

    @Override
    public final String toString() {
        return "PreparationKey(revision=" + this.revision + ", eventId=" + this.eventId + ")";
    }
}
