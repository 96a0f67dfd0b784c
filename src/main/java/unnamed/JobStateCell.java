package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The shared JobState of one cancellable offer. ref and state name the same AtomicReference, so a
 * reader through either name sees every change made through the other.
 */
public final class JobStateCell {
    public final AtomicReference ref;
    public final AtomicReference state;

    public JobStateCell() {
        this(JobState.OFFERED);
    }

    public JobStateCell(JobState initial) {
        this.ref = new AtomicReference(initial);
        this.state = this.ref;
    }

    public final JobState get() {
        return (JobState) this.ref.get();
    }

    /** Moves from expected to next only if nobody changed the state in between. */
    public final boolean transition(JobState expected, JobState next) {
        return this.ref.compareAndSet(expected, next);
    }
}
