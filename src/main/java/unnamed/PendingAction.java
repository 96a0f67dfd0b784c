/*
 * Immutable value describing a meeting action waiting to run: two flags, a required failure
 * context and the block to run. Its equals, hashCode and toString are built from all four fields.
 */
package unnamed;

public final class PendingAction {
    public final boolean traceConfirm;
    public final boolean creatingInvitation;
    public final MeetingActionFailureContext failure;
    public final Supplier block;

    public PendingAction(boolean traceConfirm, boolean creatingInvitation, MeetingActionFailureContext failure, Supplier block) {
        // getClass() rejects a null failure context. block is not checked here, but equals and
        // hashCode call its methods, so they need a non-null block.
        failure.getClass();
        this.traceConfirm = traceConfirm;
        this.creatingInvitation = creatingInvitation;
        this.failure = failure;
        this.block = block;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingAction)) {
            return false;
        }
        PendingAction other = (PendingAction) obj;
        return this.traceConfirm == other.traceConfirm && this.creatingInvitation == other.creatingInvitation && Objects2.isSame(this.failure, other.failure) && this.block.equals(other.block);
    }

    @Override
    public final int hashCode() {
        // Folds traceConfirm, then creatingInvitation, failure and block with multiplier 31, using
        // the same fields that equals compares.
        return this.block.hashCode() + ((this.failure.hashCode() + HashUtil.hashBoolean(Boolean.hashCode(this.traceConfirm) * 31, 31, this.creatingInvitation)) * 31);
    }

    @Override
    public final String toString() {
        return "PendingAction(traceConfirm=" + this.traceConfirm + ", creatingInvitation=" + this.creatingInvitation + ", failure=" + this.failure + ", block=" + this.block + ")";
    }
}
