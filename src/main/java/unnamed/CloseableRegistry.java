package unnamed;

/**
 * Ties resources to a relay account lease (mode 0): register hands each resource to the lease,
 * which closes it when the lease ends, and refuses it (closing it) once the lease is revoked.
 */
public final class CloseableRegistry {
    public final Object target;
    public final int mode;

    public CloseableRegistry(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    public void register(AutoCloseable resource) {
        ((RelayAccountRuntimeLease) this.target).adoptCloseable(resource);
    }
}
