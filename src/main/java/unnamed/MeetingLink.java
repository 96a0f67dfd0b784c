package unnamed;

/**
 * The meeting a channel is opened for, as the pairing side has it selected: its id, or null before
 * a meeting is chosen.
 */
public final class MeetingLink {
    public final String meetingId;

    public MeetingLink(String meetingId) {
        this.meetingId = meetingId;
    }
}
