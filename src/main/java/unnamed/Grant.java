package unnamed;

/**
 * The grant a relay lease runs under: active until revoked, valid until {@code expiresAt} (epoch
 * milliseconds), with the terms it was issued for.
 */
public final class Grant {
    public final GrantTerms terms;
    public final long expiresAt;
    public volatile boolean active = true;

    public Grant(GrantTerms terms, long expiresAt) {
        this.terms = terms;
        this.expiresAt = expiresAt;
    }

    public final void revoke() {
        active = false;
    }

    /** The epoch a grant was issued for. */
    public static final class GrantTerms {
        public final long epoch;

        public GrantTerms(long epoch) {
            this.epoch = epoch;
        }
    }
}
