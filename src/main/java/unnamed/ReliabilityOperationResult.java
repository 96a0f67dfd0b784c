/*
 * Value holding the outcome of a reliability operation: disposition, durable state, an optional
 * receipt and flags, and the ids of expired and cancelled events. equals, hashCode and toString
 * all cover the same seven fields.
 */
package unnamed;

import java.util.List;

public final class ReliabilityOperationResult {
    public final String disposition;
    public final DurableReliabilityState durableState;
    public final TerminalReceipt receipt;
    public final Boolean pending;
    public final Boolean terminal;
    public final List expiredEventIds;
    public final List cancelledEventIds;

    public ReliabilityOperationResult(String disposition, DurableReliabilityState durableState, TerminalReceipt receipt, Boolean pending, Boolean terminal, List expiredEventIds, List cancelledEventIds) {
        this.disposition = disposition;
        this.durableState = durableState;
        this.receipt = receipt;
        this.pending = pending;
        this.terminal = terminal;
        this.expiredEventIds = expiredEventIds;
        this.cancelledEventIds = cancelledEventIds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ReliabilityOperationResult) {
                ReliabilityOperationResult other = (ReliabilityOperationResult) obj;
                // disposition, durableState and both lists are compared with equals called on this
                // object's values, so they must be non-null here; receipt, pending and terminal,
                // which hashCode treats as nullable, go through Objects2.areEqual.
                if (this.disposition.equals(other.disposition) && this.durableState.equals(other.durableState) && Objects2.areEqual(this.receipt, other.receipt) && Objects2.areEqual(this.pending, other.pending) && Objects2.areEqual(this.terminal, other.terminal) && this.expiredEventIds.equals(other.expiredEventIds) && this.cancelledEventIds.equals(other.cancelledEventIds)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Chains the fields in declaration order with multiplier 31, and a null nullable field
        // adds 0; e.g. disposition hash 1 and durableState hash 2 give (2 + 31) * 31 = 1023, and a
        // null receipt then gives 1023 * 31 = 31713.
        int hashCode = (this.durableState.hashCode() + (this.disposition.hashCode() * 31)) * 31;
        int i = 0;
        TerminalReceipt terminalReceipt = this.receipt;
        int hashCode2 = (hashCode + (terminalReceipt == null ? 0 : terminalReceipt.hashCode())) * 31;
        Boolean bool = this.pending;
        int hashCode3 = (hashCode2 + (bool == null ? 0 : bool.hashCode())) * 31;
        Boolean bool2 = this.terminal;
        if (bool2 != null) {
            i = bool2.hashCode();
        }
        // expiredEventIds is folded in by hashMix with multiplier 31, and the hash of
        // cancelledEventIds is added last with no further multiply.
        return this.cancelledEventIds.hashCode() + ResourceUtils.hashMix(this.expiredEventIds, (hashCode3 + i) * 31, 31);
    }

    @Override
    public final String toString() {
        return "ReliabilityOperationResult(disposition=" + this.disposition + ", durableState=" + this.durableState + ", receipt=" + this.receipt + ", pending=" + this.pending + ", terminal=" + this.terminal + ", expiredEventIds=" + this.expiredEventIds + ", cancelledEventIds=" + this.cancelledEventIds + ")";
    }
}
