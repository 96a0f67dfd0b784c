package unnamed;

/**
 * Reads one value a Registry hands out: mode 0 the relay session, 1 the credentials, 2 the
 * membership context, 3 the owner binding, 4 the service record.
 */
public final class RegistryLookup implements Supplier {
    public final Registry registry;
    public final int mode;

    public RegistryLookup(Registry registry, int mode) {
        this.registry = registry;
        this.mode = mode;
    }

    @Override
    public Object get() {
        switch (mode) {
            case 0:
                return registry.session;
            case 1:
                return registry.credentials;
            case 2:
                return registry.membership;
            case 3:
                return registry.ownerBinding;
            default:
                return registry.connection;
        }
    }
}
