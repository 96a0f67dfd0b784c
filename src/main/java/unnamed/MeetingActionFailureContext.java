/*
 * Value class that pairs a SessionAction with an optional relay name and bases equals, hashCode
 * and toString on both fields.
 */
package unnamed;

public final class MeetingActionFailureContext {

    public final SessionAction kind;

    public final String relayName;


    public MeetingActionFailureContext(SessionAction kind, String relayName) {
        this.kind = kind;
        this.relayName = relayName;
    }

    public MeetingActionFailureContext(SessionAction kind, int mask) {
        // If the lowest bit of mask is set, kind is replaced with SessionAction.OTHER, so mask 3
        // gives OTHER while mask 2 keeps kind. This constructor always leaves relayName null.
        this((mask & 1) != 0 ? SessionAction.OTHER : kind, null);
    }


    @Override
    public final boolean equals(Object var1) {
        return this == var1 || var1 instanceof MeetingActionFailureContext &&
                this.kind == ((MeetingActionFailureContext)var1).kind &&
                Intrinsics.areEqual(this.relayName, ((MeetingActionFailureContext)var1).relayName);
    }

    @Override
    public final int hashCode() {
        // hashCode throws NullPointerException if kind is null; a null relayName adds 0.
        int result = this.kind.hashCode();
        String name = this.relayName;
        result = result * 31 + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "MeetingActionFailureContext(kind=" + this.kind + ", relayName=" + this.relayName + ")";
    }

}
