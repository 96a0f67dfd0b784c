package unnamed;

/**
 * One clock probe of the live dispatcher, bound to the epoch it started in. Each step checks that
 * the dispatcher still runs in that epoch; the first failed check records why (CLOSED once the
 * dispatcher stopped, STALE once the epoch moved on) and aborts the probe.
 */
public final class DispatcherClockProbe {
    public final Dispatcher dispatcher;
    public final SocialEpoch snapshot;
    public volatile ErrorCode3 failure;

    public DispatcherClockProbe(Dispatcher dispatcher, SocialEpoch snapshot) {
        this.dispatcher = dispatcher;
        this.snapshot = snapshot;
    }

    /** Whether the probe may go on; a first refusal records its reason. */
    public boolean allowed() {
        ErrorCode3 reason = !this.dispatcher.running.get() ? ErrorCode3.CLOSED
                : this.dispatcher.epoch.get() != this.snapshot ? ErrorCode3.STALE : null;
        if (reason != null && this.failure == null) {
            this.failure = reason;
        }
        return reason == null;
    }

    /** The dispatcher's clock, read without a check (the probe window's stamps). */
    public long sample() {
        return this.dispatcher.clock.now();
    }

    /** The dispatcher's clock, read only while the probe may go on. */
    public long now() {
        if (!this.allowed()) {
            throw new ProbeAbortedException(this.failure);
        }
        return this.sample();
    }

    /** The time a reply came back, read as now() is. */
    public long stamp() {
        return this.now();
    }

    /** Why the probe was refused, or null while it never was. */
    public ErrorCode3 failure() {
        return this.failure;
    }
}
