package unnamed;

/**
 * The scope a relay account callback runs in: its binding to the bridge version and key, and the
 * clock of the bridge. Using it after the bridge moved on fails with CLOSED.
 */
public final class RelayScope implements AutoCloseable {
    public final ScopeBinding binding;
    public final NoopSupplier clock;
    public volatile boolean closed;

    public RelayScope(ScopeBinding binding, NoopSupplier clock) {
        binding.check();
        this.binding = binding;
        this.clock = clock;
    }

    public final String key() {
        return this.binding.key;
    }

    /** The clock's current time; fails once the scope is closed or stale. */
    public final long now() {
        check();
        return ((Number) this.clock.get()).longValue();
    }

    public final void check() {
        RelayPreconditions.checkState(!this.closed, ErrorKind2.CLOSED);
        this.binding.check();
    }

    @Override
    public final void close() {
        this.closed = true;
    }

    @Override
    public final String toString() {
        return "RelayScope(REDACTED)";
    }
}
