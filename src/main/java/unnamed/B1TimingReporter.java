/*
 * Turns a B1TimingEvent into a PersonaTimingEvent and queues it on the TimingRecorder it was built
 * with. Wall time runs from the recorder's startNanos to the event's end. Compute time runs from
 * the event's start to its end, and optional CPU time comes from cpuNanos; each is clamped at zero
 * and truncated to whole milliseconds. Equality and hashing go through resolveSource, which points
 * at recordB1 on the same recorder.
 */
package unnamed;

public final class B1TimingReporter implements FunctionRefSource {
    public final TimingRecorder timingSink;

    public B1TimingReporter(TimingRecorder timingRecorder) {
        this.timingSink = timingRecorder;
    }

    @Override
    public final FunctionRef resolveSource() {
        return new FunctionRef(1, this.timingSink, TimingRecorder.class, "recordB1", "recordB1$draranex_meeting(Lorg/lssp/exp6c/android/B1TimingEvent;)V");
    }

    public final void reportTiming(B1TimingEvent timingEvent) {
        TableEvent table;
        // The constant is looked up by name, "B1_" plus the phase name. Enum.valueOf throws
        // IllegalArgumentException when no such constant exists.
        table = TableEvent.valueOf("B1_".concat(timingEvent.phase.name()));
        long wallEndedNanos = timingEvent.endedNanos;
        long wallPrimaryNanos = this.timingSink.startNanos;
        long wallDurNanos = wallEndedNanos - wallPrimaryNanos;
        // An event that ended before the recorder's startNanos gives 0 rather than a negative
        // value. Integer division truncates, so 1,999,999 ns becomes 1 ms.
        long wallDur = (wallDurNanos < 0L ? 0L : wallDurNanos) / 1000000L;
        long computeEnded = timingEvent.endedNanos;
        long computeStarted = timingEvent.startedNanos;
        long computeDurNanos = computeEnded - computeStarted;
        long computeDur = (computeDurNanos < 0L ? 0L : computeDurNanos) / 1000000L;
        Long computeMsOrNull = timingEvent.cpuNanos;
        Long computeMs = computeMsOrNull != null ? computeMsOrNull.longValue() : null;
        long computeFinal;
        if (computeMs != null) {
            long computeFraw = computeMs.longValue() < 0L ? 0L : computeMs.longValue();
            computeFinal = computeFraw / 1000000L;
        } else {
            computeFinal = 0L;
        }
        // A missing cpuNanos stays null in the sample instead of becoming 0, so computeFinal's 0
        // is never reported. For example, 2,500,000 ns becomes 2.
        Long computeMsOrNull2 = computeMs != null ? Long.valueOf(computeFinal) : null;
        CompletionStatus outcome = timingEvent.completed ? CompletionStatus.COMPLETE : CompletionStatus.FAILED;
        PersonaTimingEvent event = new PersonaTimingEvent(table, wallDur, computeDur, computeMsOrNull2, outcome, null, null, null, null, null, timingEvent.operation, timingEvent.command, 992);
        this.timingSink.appendPendingSample(event);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof B1TimingReporter) {
            return resolveSource().equals(((FunctionRefSource) o).resolveSource());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return resolveSource().hashCode();
    }
}
