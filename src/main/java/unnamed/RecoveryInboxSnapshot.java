/*
 * Holds one recovery inbox item as a value: owner, item id, status, optional subject and payload
 * digest. toString shows only the status, while equals and hashCode use all five fields.
 */
package unnamed;

public final class RecoveryInboxSnapshot {
    public final String ownerId;
    public final String itemId;
    public final SlotState2 status;
    public final String subject;
    public final String payloadDigest;

    public RecoveryInboxSnapshot(String ownerId, String itemId, SlotState2 status, String subject, String payloadDigest) {
        this.ownerId = ownerId;
        this.itemId = itemId;
        this.status = status;
        this.subject = subject;
        this.payloadDigest = payloadDigest;
    }

    public String toString() {
        return "RecoveryInboxSnapshot(status=" + this.status + ")";
    }

    public boolean equals(Object object) {
        if (this != object) {
            RecoveryInboxSnapshot other = object instanceof RecoveryInboxSnapshot ? (RecoveryInboxSnapshot) object : null;
            // status is compared with !=, by reference; subject may be null and uses
            // Objects2.areEqual, but the other three strings must be non-null.
            if (other == null || !this.ownerId.equals(other.ownerId) || !this.itemId.equals(other.itemId) || this.status != other.status || !Objects2.areEqual(this.subject, other.subject) || !this.payloadDigest.equals(other.payloadDigest)) {
                return false;
            }
            return true;
        }
        return true;
    }

    public int hashCode() {
        int hc = ((this.ownerId.hashCode() * 31) + itemId.hashCode()) * 31;
        int i = (hc + this.status.hashCode()) * 31;
        String subject = this.subject;
        // A null subject adds 0 before the last multiply by 31.
        return ((i + (subject == null ? 0 : subject.hashCode())) * 31) + this.payloadDigest.hashCode();
    }
}
