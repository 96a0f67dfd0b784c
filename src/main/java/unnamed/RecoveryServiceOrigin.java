/*
 * Value object that names a recovery service by id and display name and links its MeetingService
 * and RecoveryStore2 instances. Equality and hashing cover all four fields.
 */
package unnamed;

public final class RecoveryServiceOrigin {
    public final String serviceId;
    public final MeetingService meeting;
    public final RecoveryStore2 recovery;
    public final String displayName;

    public RecoveryServiceOrigin(String serviceId, MeetingService meeting, RecoveryStore2 recovery, String displayName) {
        this.serviceId = serviceId;
        this.meeting = meeting;
        this.recovery = recovery;
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof RecoveryServiceOrigin)) {
                return false;
            }
            RecoveryServiceOrigin recoveryServiceOrigin = (RecoveryServiceOrigin)other;
            // The two strings are compared with Objects2.areEqual, while meeting and recovery must
            // be the very same instances, not merely equal ones.
            if (!Objects2.areEqual(this.serviceId, recoveryServiceOrigin.serviceId) || this.meeting != recoveryServiceOrigin.meeting || this.recovery != recoveryServiceOrigin.recovery || !Objects2.areEqual(this.displayName, recoveryServiceOrigin.displayName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        String string = this.serviceId;
        // A null serviceId or displayName contributes 0. Meeting and recovery are hashed directly,
        // so those two must not be null.
        int n = (string == null ? 0 : string.hashCode()) * 31;
        return ((n + this.meeting.hashCode()) * 31 + this.recovery.hashCode()) * 31 + (this.displayName == null ? 0 : this.displayName.hashCode());
    }

    @Override
    public String toString() {
        return "RecoveryServiceOrigin(serviceId=" + this.serviceId + ", meeting=" + (Object)((Object)this.meeting) + ", recovery=" + (Object)((Object)this.recovery) + ", displayName=" + this.displayName + ')';
    }
}
