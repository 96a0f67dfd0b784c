/*
 * Value record of a recovery lock: generation, context id, reason and evidence digest, compared,
 * hashed and printed by array content rather than array identity.
 */
package unnamed;

import java.util.Arrays;

public final class RecoveryLockRecord
{
    public final long generation;
    public final byte[] contextId;
    public final RecoveryErrorCode2 reason;
    public final byte[] evidenceDigest;

    public RecoveryLockRecord(final long generation, final byte[] contextId, final RecoveryErrorCode2 reason, final byte[] evidenceDigest) {
        this.generation = generation;
        // Arrays are stored as passed, not copied, so later changes by the caller show up in
        // equals, hashCode and toString.
        this.contextId = contextId;
        this.reason = reason;
        this.evidenceDigest = evidenceDigest;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof RecoveryLockRecord)) {
                return false;
            }
            final RecoveryLockRecord recoveryLockRecord = (RecoveryLockRecord)o;
            // Arrays.equals compares contents, so two records built from equal but separate arrays
            // are equal.
            if (this.generation != recoveryLockRecord.generation || !Arrays.equals(this.contextId, recoveryLockRecord.contextId) || this.reason != recoveryLockRecord.reason || !Arrays.equals(this.evidenceDigest, recoveryLockRecord.evidenceDigest)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes each array by content to match equals; reason must be non-null here, or hashCode
        // throws NullPointerException.
        return Arrays.hashCode(this.evidenceDigest) + (this.reason.hashCode() + HashUtil.hashBytes(this.contextId, Long.hashCode(this.generation) * 31, 31)) * 31;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the elements, such as [1, 2], instead of the array's identity.
        final String contextIdText = Arrays.toString(this.contextId);
        final String evidenceDigestText = Arrays.toString(this.evidenceDigest);
        final StringBuilder sb = new StringBuilder("C0RecoveryLockRecord(generation=");
        sb.append(this.generation);
        sb.append(", contextId=");
        sb.append(contextIdText);
        sb.append(", reason=");
        sb.append(this.reason);
        sb.append(", evidenceDigest=");
        sb.append(evidenceDigestText);
        sb.append(")");
        return sb.toString();
    }
}
