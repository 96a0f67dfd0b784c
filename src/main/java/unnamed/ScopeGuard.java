package unnamed;

/**
 * Guards one relay account scope opened under a parent: once closed the scope is no longer open.
 * A parent that is itself closeable is closed with it.
 */
public final class ScopeGuard implements AutoCloseable {
    public final ParentScope parent;
    public volatile boolean closed;

    public ScopeGuard(ParentScope parent) {
        this.parent = parent;
    }

    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final void close() throws Exception {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.parent instanceof AutoCloseable) {
            ((AutoCloseable) this.parent).close();
        }
    }
}
