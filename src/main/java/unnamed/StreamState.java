/*
 * Mutable per-stream record that ties a connection, session, key and clock to a buffer made from a
 * factory. It also holds read, write, closing and activity flags. closed is atomic and
 * flushPending is volatile for access from other threads; the other flags are plain fields.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StreamState {

    public final PendingRelay connection;

    public final OwnerRef session;

    public final Key5 key;

    public final RelayNotifyPairEvent clock;
    /**
     * Not set by the constructor, so it starts as null until assigned.
     */
    public OfferLease window;

    public final RecoveryStore2 buffer;
    public boolean writing;
    public boolean reading;

    /**
     * Atomic so that closing can be claimed by compare-and-set across threads.
     */
    public final AtomicBoolean closed;
    public boolean closing;
    /**
     * Starts at zero until updated.
     */
    public long lastActivity;
    public volatile boolean flushPending;

    public StreamState(PendingRelay connection, OwnerRef session, Key5 streamKey, RelayNotifyPairEvent clock, Task bufferFactory) {
        this.connection = connection;
        this.session = session;
        this.key = streamKey;
        this.clock = clock;
        this.closed = new AtomicBoolean(false);
        this.buffer = new RecoveryStore2(bufferFactory);
    }
}
