/*
 * Holds a grant with its expiry and use times as a value object with field-based equality and a
 * readable string form.
 */
package unnamed;

public final class IssuedView {
    public final Envelope grant;
    public long expiresAt;
    /**
     * expiresAt and usedAt can change and both feed equals and hashCode, so changing them changes
     * the hash of a view already held in a hash-based collection.
     */
    public long usedAt;

    public IssuedView(Envelope grant, long expiresAt, long usedAt) {
        this.grant = grant;
        this.expiresAt = expiresAt;
        this.usedAt = usedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IssuedView)) return false;

        IssuedView memoIssuedRev2 = (IssuedView)other;
        // The grant is compared by reference, so views over equal but distinct grants differ;
        // hashCode stays consistent because the same grant object gives the same hash.
        return this.grant == memoIssuedRev2.grant && this.expiresAt == memoIssuedRev2.expiresAt && this.usedAt == memoIssuedRev2.usedAt;
    }

    @Override
    public final int hashCode() {
        int n = this.grant.hashCode() * 31;
        n = HashUtil.hashLong(n, 31, this.expiresAt);
        return n + Long.hashCode(this.usedAt);
    }

    @Override
    public final String toString() {
        return "IssuedView(grant=" + this.grant + ", expires=" + this.expiresAt + ", used=" + this.usedAt + ")";
    }
}
