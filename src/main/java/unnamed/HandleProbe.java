package unnamed;

/**
 * Whether a relay account opened on a lease still holds. Mode 1, the account's own check: while
 * the lease is active. Mode 0, the check of the account's endpoint: while the lease is active and
 * the relay still has this registry's open, active account.
 */
public final class HandleProbe implements Task {
    public final RelayRegistry registry;
    public final String relayId;
    public final RelayAccountRuntimeLease lease;
    public final int mode;

    public HandleProbe(RelayRegistry registry, String relayId, RelayAccountRuntimeLease lease, int mode) {
        this.registry = registry;
        this.relayId = relayId;
        this.lease = lease;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (!this.lease.isActive()) {
            return false;
        }
        return this.mode == 1 || this.registry.hasLease(this.relayId);
    }
}
