/*
 * Record of a pending meeting, its service and a digest array, kept as given. equals and hashCode
 * compare and hash the digest by its contents, not by reference.
 */
package unnamed;

import java.util.Arrays;

public final class MeetingPendingRecord {

    public final MeetingService service;
    public final PendingMeeting pending;
    public final byte[] digest;


    public MeetingPendingRecord(PendingMeeting pending, MeetingService service, byte[] digest) {
        this.pending = pending;
        this.service = service;
        this.digest = digest;
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof MeetingPendingRecord) || !this.pending.equals(((MeetingPendingRecord)other).pending)) {
                return false;
            }

            // service is compared by identity, while hashCode calls service.hashCode; records that
            // count as equal share one service instance, so their hashes still match.
            if (!(this.service == ((MeetingPendingRecord)other).service)) {
                return false;
            }

            // Arrays.equals compares contents, so two records with separate but identical digest
            // arrays are equal, and two null digests also match.
            if (!Arrays.equals(this.digest, ((MeetingPendingRecord)other).digest)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // pending and service must be non-null here; a null digest hashes to 0.
        int result = this.pending.hashCode();
        result = result * 31 + this.service.hashCode();
        result = result * 31 + Arrays.hashCode(this.digest);
        return result;
    }

    @Override
    public final String toString() {
        return "MeetingPendingRecord(pending=" + this.pending + ", service=" + this.service + ", digest=" + Arrays.toString(this.digest) + ")";
    }



}
