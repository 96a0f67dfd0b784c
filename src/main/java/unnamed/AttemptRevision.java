/*
 * Immutable pair of attempt and revision numbers with value equality: two instances are equal
 * exactly when both longs match.
 */
package unnamed;

public final class AttemptRevision {
    public final long attempt;
    public final long revision;
    public AttemptRevision(long incoming, long revision) {
        this.attempt = incoming;
        this.revision = revision;
    }
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttemptRevision)) {
            return false;
        }
        AttemptRevision ref = (AttemptRevision) o;
        return this.attempt == ref.attempt && this.revision == ref.revision;
    }
    @Override public int hashCode() {
        // For example, attempt 1 and revision 2 give 31 * 1 + 2 = 33.
        return 31 * Long.hashCode(this.attempt) + Long.hashCode(this.revision);
    }
    @Override public String toString() {
        String att = String.valueOf(this.attempt);
        String rev = String.valueOf(this.revision);
        // The label reads Incoming, so attempt 2 and revision 5 print as Incoming(attempt=2,
        // revision=5).
        return "Incoming(attempt=" + att + ", revision=" + rev + ")";
    }
}
