/*
 * Runs one of two jobs against a relay session and its transport, picked by kind from the
 * constructor's argument order. One is a bounded drain of the session's pending key queue; the
 * other queues a Timeout for the session on the transport's window.
 */
package unnamed;

public final class CacheSweepTask implements Task
{
    public final int kind;
    public final RelaySession cache;
    public final RelayNotificationTransport owner;

    public CacheSweepTask(final RelaySession cache, final RelayNotificationTransport owner) {
        this.kind = 1;
        this.cache = cache;
        this.owner = owner;
    }

    public CacheSweepTask(final RelayNotificationTransport owner, final RelaySession cache) {
        this.kind = 0;
        this.owner = owner;
        this.cache = cache;
    }

    @Override
    public final Object call() {
        // Kind 1 clears drainScheduled before polling, then takes at most 16 entries; any beyond
        // that stay queued for a later run.
        switch (kind) {
            default -> {
                this.cache.drainScheduled.set(false);
                for (int i = 0; i < 16; ++i) {
                    final SessionKeys sessionKeys = (SessionKeys)this.cache.pending.poll();
                    if (sessionKeys != null) {
                        // For each polled entry, owner.sink.release() runs once before processing;
                        // the keys are closed afterwards, and a failure is attached to the close
                        // and rethrown.
                        this.owner.sink.release();
                        try {
                            this.cache.process(sessionKeys);
                        }
                        catch (final Throwable t) {
                            Objects2.closeSuppressed(sessionKeys, t);
                            throw t;
                        }
                        Objects2.closeSuppressed(sessionKeys, null);
                    }
                }
                return Unit.INSTANCE;
            }
            case 0 -> {
                final RelaySession cache = this.cache;
                final RelayNotificationTransport owner = this.owner;
                // Returns whatever the window's enqueue gives for the owner's nonce and current
                // value.
                return owner.window.enqueue(owner.nonce, owner.current, new Timeout(cache, 0));
            }
        }
    }
}
