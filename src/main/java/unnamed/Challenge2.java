package unnamed;

/**
 * The account authority an operation was started under: the account id and the expiry epoch of
 * its current authority. The relay screens and the persona controller keep it and check, before
 * each step, that the account still stands under the same authority.
 */
public final class Challenge2 {
    public final long expiresAt;
    public final String detail;

    public Challenge2(long expiresAt, String detail) {
        detail.getClass();
        this.expiresAt = expiresAt;
        this.detail = detail;
    }

    private boolean matches(AccountSnapshot snapshot) {
        return snapshot != null && this.detail.equals(snapshot.detail) && snapshot.expiresAt != null
                && snapshot.expiresAt.longValue() == this.expiresAt && !snapshot.needsKit
                && (snapshot.status == KitState.READY || snapshot.status == KitState.DORMANT);
    }

    /** Fails with RelaySetupChangedException when the account no longer stands under this authority. */
    public final void bind(AccountSnapshot snapshot) {
        if (!matches(snapshot)) {
            throw new RelaySetupChangedException();
        }
    }

    /** Fails as an invalid state when the account no longer stands under this authority. */
    public final void checkAgainst(AccountSnapshot snapshot) {
        if (!matches(snapshot)) {
            throw new IllegalStateException("INVALID_STATE");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Challenge2)) {
            return false;
        }
        Challenge2 that = (Challenge2) other;
        return this.expiresAt == that.expiresAt && this.detail.equals(that.detail);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.expiresAt) * 31 + this.detail.hashCode();
    }

    @Override
    public String toString() {
        return "Challenge2(expiresAt=" + this.expiresAt + ")";
    }
}
