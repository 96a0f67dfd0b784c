/*
 * Holds one timed step as an immutable value: phase, operation, optional command, start and end
 * nanos, optional CPU nanos and a completion flag. equals, hashCode and toString each cover all
 * seven fields, so two events are equal only when every field matches.
 */
package unnamed;

public final class TimingEvent {
    public final RecoveryStep phase;
    public final EvidenceAction operation;
    public final OfferStage command;
    public final long startedNanos;
    public final long endedNanos;
    /**
     * May be null; equals compares it through Objects2.areEqual and hashCode counts null as 0.
     */
    public final Long cpuNanos;
    public final boolean completed;

    /**
     * No check is made, so endedNanos may be less than startedNanos and either may be any long.
     */
    public TimingEvent(RecoveryStep phase, EvidenceAction operation, OfferStage offerStage, long j, long j2, Long l, boolean z) {
        this.phase = phase;
        this.operation = operation;
        this.command = offerStage;
        this.startedNanos = j;
        this.endedNanos = j2;
        this.cpuNanos = l;
        this.completed = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimingEvent)) {
            return false;
        }
        TimingEvent timingEvent = (TimingEvent) obj;
        // Phase, operation and command are compared by reference with ==, not with equals.
        return this.phase == timingEvent.phase && this.operation == timingEvent.operation && this.command == timingEvent.command && this.startedNanos == timingEvent.startedNanos && this.endedNanos == timingEvent.endedNanos && Objects2.areEqual(this.cpuNanos, timingEvent.cpuNanos) && this.completed == timingEvent.completed;
    }

    public final int hashCode() {
        // Phase and operation must not be null here or hashCode throws; a null command adds 0
        // below.
        int iHashCode = (this.operation.hashCode() + (this.phase.hashCode() * 31)) * 31;
        OfferStage offerStage = this.command;
        // Each step multiplies by 31 and folds in the next field, the two nanosecond values
        // through HashUtil.hashLong.
        int iHashLong = HashUtil.hashLong(HashUtil.hashLong((iHashCode + (offerStage == null ? 0 : offerStage.hashCode())) * 31, 31, this.startedNanos), 31, this.endedNanos);
        Long l = this.cpuNanos;
        return Boolean.hashCode(this.completed) + ((iHashLong + (l != null ? l.hashCode() : 0)) * 31);
    }

    public final String toString() {
        // The text starts with "B1TimingEvent(" rather than the class name.
        StringBuilder sb = new StringBuilder("B1TimingEvent(phase=");
        sb.append(this.phase);
        sb.append(", operation=");
        sb.append(this.operation);
        sb.append(", command=");
        sb.append(this.command);
        sb.append(", startedNanos=");
        sb.append(this.startedNanos);
        // Appends the endedNanos label and value, then the cpuNanos label that the next append
        // fills in.
        HashUtil.appendLongPart(sb, ", endedNanos=", this.endedNanos, ", cpuNanos=");
        sb.append(this.cpuNanos);
        sb.append(", completed=");
        sb.append(this.completed);
        sb.append(")");
        return sb.toString();
    }
}
