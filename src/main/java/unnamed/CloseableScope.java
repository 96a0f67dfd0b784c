package unnamed;

/**
 * Scope whose close only runs closeAction.
 */
public final class CloseableScope implements AutoCloseable {
    public final RecoveryServiceOrigin settings;
    public final ResourceCallTask enabledFlag;
    public final CloseableRegistry registry;
    public final ResourceCallTask closeAction;
    public final AccessPolicy clock;
    /** The service origin and the enabled check, under the names the service session reads. */
    public final RecoveryServiceOrigin origin;
    public final ResourceCallTask validity;
    /** The membership access of the service, or null; the service session reads it as policy. */
    public final AccessPolicy policy;

    public CloseableScope(RecoveryServiceOrigin settings, ResourceCallTask enabledFlag, CloseableRegistry registry, ResourceCallTask closeAction, AccessPolicy basis) {
        this.settings = settings;
        this.enabledFlag = enabledFlag;
        this.registry = registry;
        this.closeAction = closeAction;
        this.clock = basis;
        this.origin = settings;
        this.validity = enabledFlag;
        this.policy = basis;
    }

    /**
     * The resource is registered before the enabled check, so it stays registered even when the
     * check then throws.
     */
    public final void register(AutoCloseable resource) {
        this.registry.register(resource);
        if ((Boolean) this.enabledFlag.call()) {
            return;
        }
        ThrowHelpers.throwWrappedDecode(SyncStatus.SERVICE);
    }

    @Override
    public final void close() {
        this.closeAction.call();
    }
}
