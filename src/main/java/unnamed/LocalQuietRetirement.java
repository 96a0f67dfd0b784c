/*
 * Immutable value tying a Key5 ticket and a ControlSession to an instance string, a journal
 * position made of a generation and a cursor, and an expiry time in nanoseconds. Equality, hashing
 * and printing cover exactly the six constructor arguments.
 */
package unnamed;

public final class LocalQuietRetirement {
    public final Key5 ticket;
    public final ControlSession session;
    public final String instance;
    public final long journalGeneration;
    public final long journalCursor;
    // The journal's generation and cursor, under the names the coordinator compares.
    public final long version;
    public final long count;
    public final long expiresAtNanos;

    public LocalQuietRetirement(Key5 ticket, ControlSession session, String instance, long journalGeneration, long journalCursor, long expiresAtNanos) {
        this.ticket = ticket;
        this.session = session;
        this.instance = instance;
        this.journalGeneration = journalGeneration;
        this.journalCursor = journalCursor;
        // Copied from the fields just assigned, so version always equals journalGeneration and
        // count always equals journalCursor for the life of the object.
        this.version = this.journalGeneration;
        this.count = this.journalCursor;
        this.expiresAtNanos = expiresAtNanos;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LocalQuietRetirement)) {
            return false;
        } else {
            LocalQuietRetirement that = (LocalQuietRetirement) other;
            // Compares the six constructor arguments in declaration order; version and count need
            // no check because they mirror generation and cursor.
            if (!Intrinsics.areEqual(this.ticket, that.ticket)) {
                return false;
            } else if (!Intrinsics.areEqual(this.session, that.session)) {
                return false;
            } else if (!Intrinsics.areEqual(this.instance, that.instance)) {
                return false;
            } else if (this.journalGeneration != that.journalGeneration) {
                return false;
            } else if (this.journalCursor != that.journalCursor) {
                return false;
            } else {
                return this.expiresAtNanos == that.expiresAtNanos;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.ticket.hashCode() * 31;
        // Folds ticket, session, instance, generation and cursor in that order through HashUtil's
        // mix helpers with multiplier 31, then adds the expiry's hash. Ticket and session have
        // hashCode called directly, so they must be non-null here, while equals compares them
        // null-safely.
        int combined = HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixString((this.session.hashCode() + result) * 31, 31, this.instance), 31, this.journalGeneration), 31, this.journalCursor);
        return Long.hashCode(this.expiresAtNanos) + combined;
    }

    @Override
    public String toString() {
        return "LocalQuietRetirement(ticket=" + this.ticket + ", session=" + this.session + ", instance=" + this.instance + ", journalGeneration=" + this.journalGeneration + ", journalCursor=" + this.journalCursor + ", expiresAtNanos=" + this.expiresAtNanos + ")";
    }
}
