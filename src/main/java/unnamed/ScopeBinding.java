package unnamed;

/**
 * Ties a relay account scope to the bridge version and key it was opened at. check fails with
 * CLOSED once the bridge moved on or the guard closed.
 */
public final class ScopeBinding {
    public final RelayAccountBridge bridge;
    public final long version;
    public final ScopeGuard guard;
    public final String key;

    public ScopeBinding(RelayAccountBridge bridge, long version, ScopeGuard guard, String key) {
        this.bridge = bridge;
        this.version = version;
        this.guard = guard;
        this.key = key;
    }

    public final void check() {
        RelayPreconditions.checkState(this.guard.isOpen(), ErrorKind2.CLOSED);
        this.bridge.checkVersion(this.version);
    }

    @Override
    public final String toString() {
        return "ScopeBinding(REDACTED)";
    }
}
