/*
 * Immutable record of one timed step: which step it was, when it ran, how long it took, and how it
 * ended. It also carries optional context such as peer state, relay route, HTTP status, entry
 * count, retry delay and two b1 values. The constructor takes a bit mask that turns chosen
 * optional arguments into null. equals, hashCode and toString each use all twelve fields.
 */
package unnamed;

public final class PersonaTimingEvent {
    public final TableEvent step;
    public final long timestampMs;
    public final long elapsedMs;
    public final Long cpuMs;
    public final CompletionStatus outcome;
    public final PeerState state;
    public final RelayRoute operation;
    public final Integer httpStatus;
    public final Integer entryCount;
    public final Long retryAfterMs;
    public final EvidenceAction b1Operation;
    public final OfferStage b1Command;

    /**
     * Mask bits 0x20 to 0x800 apply, in order, to state, operation, httpStatus, entryCount,
     * retryAfterMs, b1Operation and b1Command. cpuMs and the first five arguments are always
     * stored as passed, and the bits below 0x20 have no effect. For example, a mask of 0x180
     * stores null for httpStatus and entryCount only.
     */
    public PersonaTimingEvent(TableEvent step, long timestampMs, long elapsedMs, Long cpuMs, CompletionStatus outcome,
            PeerState state, RelayRoute operation, Integer httpStatus, Integer entryCount, Long retryAfterMs,
            EvidenceAction b1Operation, OfferStage b1Command, int defaultsMask) {
        // Bits set in the mask replace the optional arguments with null.
        PeerState state1 = (defaultsMask & 0x20) != 0 ? null : state;
        RelayRoute operation1 = (defaultsMask & 0x40) != 0 ? null : operation;
        Integer httpStatus1 = (defaultsMask & 0x80) != 0 ? null : httpStatus;
        Integer entryCount1 = (defaultsMask & 0x100) != 0 ? null : entryCount;
        Long retryAfterMs1 = (defaultsMask & 0x200) != 0 ? null : retryAfterMs;
        EvidenceAction b1Operation1 = (defaultsMask & 0x400) != 0 ? null : b1Operation;
        // This is the same bit test with the two branches swapped: a clear 0x800 bit keeps
        // b1Command.
        OfferStage b1Command1 = (defaultsMask & 0x800) == 0 ? b1Command : null;
        this.step = step;
        this.timestampMs = timestampMs;
        this.elapsedMs = elapsedMs;
        this.cpuMs = cpuMs;
        this.outcome = outcome;
        this.state = state1;
        this.operation = operation1;
        this.httpStatus = httpStatus1;
        this.entryCount = entryCount1;
        this.retryAfterMs = retryAfterMs1;
        this.b1Operation = b1Operation1;
        this.b1Command = b1Command1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonaTimingEvent)) {
            return false;
        }
        PersonaTimingEvent other = (PersonaTimingEvent) obj;
        // The object-typed fields are compared with ==, so they match only when both events hold
        // the same instance. The boxed Long and Integer fields are compared through Objects2.equal
        // instead.
        return this.step == other.step && this.timestampMs == other.timestampMs && this.elapsedMs == other.elapsedMs
                && Objects2.equal(this.cpuMs, other.cpuMs) && this.outcome == other.outcome
                && this.state == other.state && this.operation == other.operation
                && Objects2.equal(this.httpStatus, other.httpStatus) && Objects2.equal(this.entryCount, other.entryCount)
                && Objects2.equal(this.retryAfterMs, other.retryAfterMs) && this.b1Operation == other.b1Operation
                && this.b1Command == other.b1Command;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in as (hash + fieldHash) * 31, and HashUtil.hashLong handles the
        // two long fields. A null optional field adds 0. step and outcome are read without a null
        // check, so they must not be null.
        int hash = HashUtil.hashLong(HashUtil.hashLong(this.step.hashCode() * 31, 31, this.timestampMs), 31, this.elapsedMs);
        hash = (hash + (this.cpuMs == null ? 0 : this.cpuMs.hashCode())) * 31;
        hash = (this.outcome.hashCode() + hash) * 31;
        hash = (hash + (this.state == null ? 0 : this.state.hashCode())) * 31;
        hash = (hash + (this.operation == null ? 0 : this.operation.hashCode())) * 31;
        hash = (hash + (this.httpStatus == null ? 0 : this.httpStatus.hashCode())) * 31;
        hash = (hash + (this.entryCount == null ? 0 : this.entryCount.hashCode())) * 31;
        hash = (hash + (this.retryAfterMs == null ? 0 : this.retryAfterMs.hashCode())) * 31;
        hash = (hash + (this.b1Operation == null ? 0 : this.b1Operation.hashCode())) * 31;
        // The last field is added without a final multiply by 31.
        return hash + (this.b1Command != null ? this.b1Command.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // A null optional field is printed as "null" by StringBuilder.append, so every field
        // always appears in the output.
        StringBuilder builder = new StringBuilder("DraraNexTimingEvent(phase=");
        builder.append(step);
        builder.append(", atMs=");
        builder.append(timestampMs);
        HashUtil.appendLongPart(builder, ", elapsedMs=", elapsedMs, ", cpuMs=");
        return builder.append(cpuMs).append(", outcome=").append(outcome).append(", state=").append(state)
                .append(", operation=").append(operation).append(", httpStatus=").append(httpStatus)
                .append(", entryCount=").append(entryCount).append(", retryAfterMs=").append(retryAfterMs)
                .append(", b1Operation=").append(b1Operation).append(", b1Command=").append(b1Command).append(")")
                .toString();
    }
}
