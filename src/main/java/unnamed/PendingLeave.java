package unnamed;

/**
 * A leave of the selected meeting that the user asked for and that has not run yet: the meeting
 * and when it was asked for. The leave task takes it, and the pairing side clears it afterwards.
 */
public final class PendingLeave {
    public final String meetingId;
    public final long requestedAt;

    public PendingLeave(String meetingId, long requestedAt) {
        this.meetingId = meetingId;
        this.requestedAt = requestedAt;
    }
}
