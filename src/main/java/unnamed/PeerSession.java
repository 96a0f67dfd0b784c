package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One open session to a peer on a channel: the peer's address, the channel and endpoint
 * generation it was opened for, the handshake keys and the connection under it. The channel
 * manager keeps it while it is alive and closes it when its route goes stale.
 */
public final class PeerSession implements AutoCloseable {
    public final PeerAddress address;
    public final String channelId;
    public final long generation;
    public volatile ChannelKeys handle;
    public final ChannelConnection connection;
    // Runs while start data is kept for this session; null for a session opened without it.
    public final Task retention;
    // Drops the session's connection from its manager once the session is closed.
    public final Task onClose;
    public volatile ScheduledFuture<?> keepAlive;
    public volatile long lastUsedNanos = System.nanoTime();
    private final AtomicBoolean closed = new AtomicBoolean();

    public PeerSession(PeerAddress address, String channelId, long generation, ChannelKeys handle, ChannelConnection connection,
            Task retention, Task onClose) {
        this.address = address;
        this.channelId = channelId;
        this.generation = generation;
        this.handle = handle;
        this.connection = connection;
        this.retention = retention;
        this.onClose = onClose;
    }

    /** Alive while it is not closed, still holds its keys and its connection may carry traffic. */
    public final boolean isAlive() {
        return !closed.get() && handle != null && connection.isActive();
    }

    /** Marks the session as just used, so a reuse counts as activity. */
    public final void touch() {
        lastUsedNanos = System.nanoTime();
    }

    /** Closes once: stops the keep-alive, drops the keys, tells the manager and closes the connection. */
    @Override
    public final void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        ScheduledFuture<?> task = keepAlive;
        if (task != null) {
            task.cancel(false);
        }
        handle = null;
        try {
            if (onClose != null) {
                onClose.invoke();
            }
        } finally {
            connection.close();
        }
    }
}
