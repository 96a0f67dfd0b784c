/*
 * Immutable value holding a work id, its origin and a verified flag, with equality and hashing
 * over all three fields and a fixed toString that never shows them.
 */
package unnamed;

public final class RecoveryOriginWork {
    public final String workId;
    public final RecoveryWorkOrigin origin;
    public final boolean verified;

    public RecoveryOriginWork(String str, RecoveryWorkOrigin recoveryWorkOrigin, boolean z) {
        this.workId = str;
        this.origin = recoveryWorkOrigin;
        this.verified = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecoveryOriginWork)) {
            return false;
        }
        RecoveryOriginWork recoveryOriginWork = (RecoveryOriginWork) obj;
        return Objects2.areEqual(this.workId, recoveryOriginWork.workId) && Objects2.areEqual(this.origin, recoveryOriginWork.origin) && this.verified == recoveryOriginWork.verified;
    }

    public final int hashCode() {
        // Uses the usual multiply-by-31 fold of workId, origin and verified, matching the fields
        // equals compares; it calls hashCode on workId and origin directly, so both must be
        // non-null.
        return Boolean.hashCode(this.verified) + ((this.origin.hashCode() + (this.workId.hashCode() * 31)) * 31);
    }

    public final String toString() {
        // Fixed text keeps the id and origin out of logs and debug output.
        return "RecoveryOriginWork(REDACTED)";
    }
}
