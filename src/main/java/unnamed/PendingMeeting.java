/*
 * Value object for a pending meeting: a required ref, an int platform code and an optional call
 * string. Equality, hashing and text all use all three fields.
 */
package unnamed;

public final class PendingMeeting {
    public final String call;
    public final int platform;
    public final String ref;

    /**
     * The parameter order is platform, ref, call, which differs from the field order.
     */
    public PendingMeeting(int i, String str, String str2) {
        this.ref = str;
        this.platform = i;
        this.call = str2;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof PendingMeeting)) {
                return false;
            }
            PendingMeeting pendingMeeting = (PendingMeeting) obj;
            // ref must be non-null, since equals and hashCode call its methods directly; call may
            // be null.
            if (!this.ref.equals(pendingMeeting.ref)) {
                return false;
            }
            if (!(this.platform == pendingMeeting.platform)) {
                return false;
            }
            return Objects2.areEqual(this.call, pendingMeeting.call);
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.ref.hashCode();
        int combined = HashUtil.hashInts(this.platform, hashCode * 31, 31);
        String str = this.call;
        return combined + (str == null ? 0 : str.hashCode());
    }

    /**
     * In the text, platform is printed under the label role and call under the label link.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("MeetingPending(ref=");
        sb.append(this.ref);
        sb.append(", role=");
        sb.append(this.platform);
        sb.append(", link=");
        return ResourceUtils.appendTwo(sb, this.call, ")");
    }
}
