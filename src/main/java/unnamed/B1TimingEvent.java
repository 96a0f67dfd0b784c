package unnamed;

/**
 * Timing of one step of a B1 coordinator call: which step, for which operation and command, its
 * start and end on the monotonic clock, the thread CPU time when it could be measured (null
 * otherwise) and whether it completed.
 */
public final class B1TimingEvent {
    public final RecoveryStep phase;
    public final EvidenceAction operation;
    public final OfferStage command;
    public final long startedNanos;
    public final long endedNanos;
    public final Long cpuNanos;
    public final boolean completed;

    public B1TimingEvent(RecoveryStep phase, EvidenceAction operation, OfferStage command, long startedNanos, long endedNanos, Long cpuNanos, boolean completed) {
        phase.getClass();
        this.phase = phase;
        this.operation = operation;
        this.command = command;
        this.startedNanos = startedNanos;
        this.endedNanos = endedNanos;
        this.cpuNanos = cpuNanos;
        this.completed = completed;
    }

    @Override
    public final String toString() {
        return "B1TimingEvent(phase=" + phase + ", operation=" + operation + ", command=" + command + ", startedNanos=" + startedNanos
                + ", endedNanos=" + endedNanos + ", cpuNanos=" + cpuNanos + ", completed=" + completed + ")";
    }
}
