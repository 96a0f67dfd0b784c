package unnamed;

/**
 * Where a recovery relay request gets its membership header: the guard that authorizes it at the
 * relay's PROVISION endpoint, the switch telling whether the header may still be sent, and whether
 * the request is a provisioning one (which recovers no earlier operation). Closing it closes the
 * guard's connection.
 */
public final class MembershipHeaderSource implements CloseableResource {
    public final ProvisionGuard client;
    public final Flag enabled;
    public final boolean hasRecovery;

    public MembershipHeaderSource(ProvisionGuard client, Flag allowed, boolean hasRecovery) {
        this.client = client;
        this.enabled = allowed;
        this.hasRecovery = hasRecovery;
    }

    @Override
    public void close() {
        this.client.close();
    }
}
