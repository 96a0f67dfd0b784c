/*
 * Immutable record of one side's bootstrap session: role, local person, identity digest and device
 * ids, phase, the raw bytes of each exchanged message, a review handle, a lifecycle generation and
 * the current and last retired epochs. copyWith derives a new record by replacing chosen fields,
 * and the role and the three local ids always carry over. hashCode and toString read byte arrays
 * by content through Arrays, while equals routes every nullable field through Objects2.areEqual.
 */
package unnamed;

import java.util.Arrays;

public final class BootstrapRecord {
    public final Role role;
    public final String localPersonId;
    public final String localIdentityDigest;
    public final String localDeviceId;
    /**
     * hashCode calls hashCode on phase and role directly and passes the three local ids into
     * HashUtil, and equals calls equals on those ids. These five must be non-null; the other
     * fields may be null.
     */
    public final SessionPhase phase;
    public final byte[] offerBytes;
    public final byte[] requestBytes;
    public final byte[] capsuleBytes;
    public final String reviewHandle;
    public final byte[] acceptBytes;
    public final byte[] ackBytes;
    public final byte[] activationReceiptBytes;
    /**
     * Compared with != in equals and folded into the hash through HashUtil.hashLong rather than
     * hashCode.
     */
    public final long lifecycleGeneration;
    public final String currentEpoch;
    public final RetiredEpoch lastRetiredEpoch;

    public BootstrapRecord(Role role, String localPersonId, String localIdentityDigest, String localDeviceId, SessionPhase phase, byte[] offerBytes, byte[] requestBytes, byte[] capsuleBytes, String reviewHandle, byte[] acceptBytes, byte[] ackBytes, byte[] activationReceiptBytes, long lifecycleGeneration, String currentEpoch, RetiredEpoch lastRetiredEpoch) {
        this.role = role;
        this.localPersonId = localPersonId;
        this.localIdentityDigest = localIdentityDigest;
        this.localDeviceId = localDeviceId;
        this.phase = phase;
        this.offerBytes = offerBytes;
        this.requestBytes = requestBytes;
        this.capsuleBytes = capsuleBytes;
        this.reviewHandle = reviewHandle;
        this.acceptBytes = acceptBytes;
        this.ackBytes = ackBytes;
        this.activationReceiptBytes = activationReceiptBytes;
        this.lifecycleGeneration = lifecycleGeneration;
        this.currentEpoch = currentEpoch;
        this.lastRetiredEpoch = lastRetiredEpoch;
    }

    // Each bit of mask set keeps the record's own value for the matching field.
    public static BootstrapRecord copyWith(BootstrapRecord record, SessionPhase phase, byte[] offerBytes, byte[] requestBytes, byte[] capsuleBytes, String reviewHandle, byte[] acceptBytes, byte[] ackBytes, byte[] activationReceiptBytes, long lifecycleGeneration, String currentEpoch, RetiredEpoch lastRetiredEpoch, int mask) {
        // Role and the three local ids ignore mask and always come from record, so copyWith cannot
        // move a record to another owner or device. Mask bits 1, 2, 4 and 8 are never read.
        Role role = record.role;
        String localPersonId = record.localPersonId;
        String localIdentityDigest = record.localIdentityDigest;
        String localDeviceId = record.localDeviceId;
        // Bit values run phase 16, offerBytes 32, requestBytes 64, capsuleBytes 128, reviewHandle
        // 256, acceptBytes 512, ackBytes 1024, activationReceiptBytes 2048, lifecycleGeneration
        // 4096, currentEpoch 8192, lastRetiredEpoch 16384. For example mask 4112 (16 + 4096) keeps
        // phase and generation and takes every other argument, and mask 0 takes every argument as
        // passed, nulls included.
        phase = (mask & 16) != 0 ? record.phase : phase;

        offerBytes = (mask & 32) != 0 ? record.offerBytes : offerBytes;
        requestBytes = (mask & 64) != 0 ? record.requestBytes : requestBytes;
        capsuleBytes = (mask & 128) != 0 ? record.capsuleBytes : capsuleBytes;
        reviewHandle = (mask & 256) != 0 ? record.reviewHandle : reviewHandle;
        acceptBytes = (mask & 512) != 0 ? record.acceptBytes : acceptBytes;
        ackBytes = (mask & 0x400) != 0 ? record.ackBytes : ackBytes;
        activationReceiptBytes = (mask & 0x800) != 0 ? record.activationReceiptBytes : activationReceiptBytes;
        lifecycleGeneration = (mask & 4096) != 0 ? record.lifecycleGeneration : lifecycleGeneration;
        currentEpoch = (mask & 8192) != 0 ? record.currentEpoch : currentEpoch;
        lastRetiredEpoch = (mask & 16384) != 0 ? record.lastRetiredEpoch : lastRetiredEpoch;
        return new BootstrapRecord(role, localPersonId, localIdentityDigest, localDeviceId, phase, offerBytes, requestBytes, capsuleBytes, reviewHandle, acceptBytes, ackBytes, activationReceiptBytes, lifecycleGeneration, currentEpoch, lastRetiredEpoch);
    }

    @Override
    public final boolean equals(Object object) {
        // The same reference returns true at once. Otherwise fields are checked in declaration
        // order and the first mismatch returns false.
        if(this != object) {
            if(!(object instanceof BootstrapRecord)) {
                return false;
            }

            BootstrapRecord other = (BootstrapRecord)object;

            // Role and phase are compared by reference, not with equals.
            if(this.role != other.role) {
                return false;
            }

            if(!this.localPersonId.equals(other.localPersonId)) {
                return false;
            }

            if(!this.localIdentityDigest.equals(other.localIdentityDigest)) {
                return false;
            }

            if(!this.localDeviceId.equals(other.localDeviceId)) {
                return false;
            }

            if(this.phase != other.phase) {
                return false;
            }

            if(!Objects2.areEqual(this.offerBytes, other.offerBytes)) {
                return false;
            }

            if(!Objects2.areEqual(this.requestBytes, other.requestBytes)) {
                return false;
            }

            if(!Objects2.areEqual(this.capsuleBytes, other.capsuleBytes)) {
                return false;
            }

            if(!Objects2.areEqual(this.reviewHandle, other.reviewHandle)) {
                return false;
            }

            if(!Objects2.areEqual(this.acceptBytes, other.acceptBytes)) {
                return false;
            }

            if(!Objects2.areEqual(this.ackBytes, other.ackBytes)) {
                return false;
            }

            if(!Objects2.areEqual(this.activationReceiptBytes, other.activationReceiptBytes)) {
                return false;
            }

            if(this.lifecycleGeneration != other.lifecycleGeneration) {
                return false;
            }

            if(!Objects2.areEqual(this.currentEpoch, other.currentEpoch)) {
                return false;
            }

            if(!Objects2.areEqual(this.lastRetiredEpoch, other.lastRetiredEpoch)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Seeds with role's hash times 31, then passes the three id strings through
        // HashUtil.hashString with 31 each time.
        int hash = HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(this.role.hashCode() * 0x1F, 0x1F, this.localPersonId), 0x1F, this.localIdentityDigest), 0x1F, this.localDeviceId);
        int result = (this.phase.hashCode() + hash) * 0x1F;
        // Each later field adds its hash and the sum is multiplied by 31; a null array or string
        // adds 0.
        result = (result + (this.offerBytes == null ? 0 : Arrays.hashCode(this.offerBytes))) * 0x1F;
        result = (result + (this.requestBytes == null ? 0 : Arrays.hashCode(this.requestBytes))) * 0x1F;
        result = (result + (this.capsuleBytes == null ? 0 : Arrays.hashCode(this.capsuleBytes))) * 0x1F;
        result = (result + (this.reviewHandle == null ? 0 : this.reviewHandle.hashCode())) * 0x1F;
        result = (result + (this.acceptBytes == null ? 0 : Arrays.hashCode(this.acceptBytes))) * 0x1F;
        result = (result + (this.ackBytes == null ? 0 : Arrays.hashCode(this.ackBytes))) * 0x1F;
        result = HashUtil.hashLong((result + (this.activationReceiptBytes == null ? 0 : Arrays.hashCode(this.activationReceiptBytes))) * 0x1F, 0x1F, this.lifecycleGeneration);
        result = (result + (this.currentEpoch == null ? 0 : this.currentEpoch.hashCode())) * 0x1F;
        // The last field is added without the trailing multiply.
        return result + (this.lastRetiredEpoch == null ? 0 : this.lastRetiredEpoch.hashCode());
    }

    @Override
    public final String toString() {
        // Arrays.toString prints element values, or "null" for a null array, instead of an array
        // identity.
        String offer = Arrays.toString(this.offerBytes);
        String request = Arrays.toString(this.requestBytes);
        String capsule = Arrays.toString(this.capsuleBytes);
        String accept = Arrays.toString(this.acceptBytes);
        String ack = Arrays.toString(this.ackBytes);
        String activationReceipt = Arrays.toString(this.activationReceiptBytes);
        return "BootstrapRecord(role=" + this.role + ", localPersonId=" + this.localPersonId + ", localIdentityDigest=" + this.localIdentityDigest + ", localDeviceId=" + this.localDeviceId + ", phase=" + this.phase + ", offerBytes=" + offer + ", requestBytes=" + request + ", capsuleBytes=" + capsule + ", reviewHandle=" + this.reviewHandle + ", acceptBytes=" + accept + ", ackBytes=" + ack + ", activationReceiptBytes=" + activationReceipt + ", lifecycleGeneration=" + this.lifecycleGeneration + ", currentEpoch=" + this.currentEpoch + ", lastRetiredEpoch=" + this.lastRetiredEpoch + ")";
    }
}
