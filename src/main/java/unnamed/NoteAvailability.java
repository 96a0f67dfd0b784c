/*
 * An immutable value holding a note lease, the remaining milliseconds and an availability flag,
 * with equality, hashing and text form over all three fields.
 */
package unnamed;

public final class NoteAvailability {
    public final boolean available;
    public final NoteLease lease;
    public final long remainingMs;

    public NoteAvailability(NoteLease noteLease, long j, boolean z) {
        // A null lease fails here with NullPointerException, so the lease field is never null.
        noteLease.getClass();
        this.lease = noteLease;
        this.remainingMs = j;
        this.available = z;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoteAvailability)) {
            return false;
        }
        NoteAvailability noteAvailability = (NoteAvailability) obj;
        return Objects2.valuesEqual(this.lease, noteAvailability.lease) && this.remainingMs == noteAvailability.remainingMs && this.available == noteAvailability.available;
    }

    @Override
    public int hashCode() {
        // Combines the lease hash times 31 with remainingMs through HashUtil.hashLong, then adds
        // the flag's hash, using the same three fields that equals compares.
        return Boolean.hashCode(this.available) + HashUtil.hashLong(this.lease.hashCode() * 31, 31, this.remainingMs);
    }

    @Override
    public String toString() {
        return "NoteAvailability(lease=" + this.lease + ", remainingMs=" + this.remainingMs + ", available=" + this.available + ")";
    }
}
