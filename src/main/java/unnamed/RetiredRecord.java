/*
 * Pairs a fingerprint with an ordering number as a value object, equal to another only when both
 * match. The constructor stores its created argument as order.
 */
package unnamed;

public final class RetiredRecord {
    public final long order;
    public final String fingerprint;

    public RetiredRecord(long created, String fingerprint) {
        this.fingerprint = fingerprint;
        this.order = created;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RetiredRecord)) {
            return false;
        }
        RetiredRecord tombstone = (RetiredRecord) other;
        return this.fingerprint.equals(tombstone.fingerprint) && this.order == tombstone.order;
    }

    public final int hashCode() {
        // Example: with fingerprint hash h and order 5, the result is h*31 + Long.hashCode(5),
        // which is h*31 + 5.
        int result = this.fingerprint.hashCode() * 31;
        return Long.hashCode(this.order) + result;
    }

    public final String toString() {
        return "Retired(fingerprint=" + this.fingerprint + ", order=" + this.order + ")";
    }
}
