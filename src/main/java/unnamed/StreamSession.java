package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A data stream opened on demand for a managed session over the context's live connection. It is
 * registered under the session's route key; closing it unregisters it and hands the managed
 * session back.
 */
public final class StreamSession implements AutoCloseable {
    public final ClientContext host;
    public final TunnelConnection connection;
    public final ControlSocialLiveBackend owner;
    public final ManagedSession managed;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public StreamSession(ClientContext host, TunnelConnection connection, ControlSocialLiveBackend owner, ManagedSession managed) {
        this.host = host;
        this.connection = connection;
        this.owner = owner;
        this.managed = managed;
    }

    public final void start() {
        if (!started.compareAndSet(false, true) || closed.get()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /** Open while neither the stream, its connection nor its managed session has ended. */
    public final boolean isOpen() {
        return !closed.get() && connection.isOpen() && managed.isActive();
    }

    @Override
    public final void close() {
        if (closed.compareAndSet(false, true)) {
            host.streams.remove(managed.descriptor.routeKey, this);
            managed.close();
        }
    }
}
