package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Admission of one opening on a relay client: valid until its deadline (a System.nanoTime value)
 * while its admission check (clock) still agrees. The lease is claimed at most once by the
 * request that uses it (cancelled), and closed or aborted at most once; closing runs the cleanup
 * with the lease.
 */
public final class RelayOpeningLease {
    public final RelayClient relay;
    public final Object link;
    public final long deadline;
    public final ActionTask clock;
    public final Transform cleanup;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean released = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public RelayOpeningLease(RelayClient relay, Object link, long deadline, ActionTask clock, Transform cleanup) {
        relay.getClass();
        this.relay = relay;
        this.link = link;
        this.deadline = deadline;
        this.clock = clock;
        this.cleanup = cleanup;
    }

    /** Open, not yet released, and before its deadline. */
    public static boolean isValid(RelayOpeningLease lease) {
        return !lease.closed.get() && !lease.released.get() && System.nanoTime() - lease.deadline < 0L;
    }

    /** Gives the opening back without it ever being used. */
    public final void abort() {
        close();
    }

    public final void close() {
        this.released.set(true);
        if (this.closed.compareAndSet(false, true) && this.cleanup != null) {
            this.cleanup.apply(this);
        }
    }
}
