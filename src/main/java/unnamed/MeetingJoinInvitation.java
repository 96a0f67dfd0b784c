package unnamed;

/**
 * An invitation to join a meeting, as the joining side holds it: its header names the meeting's
 * identity.
 */
public final class MeetingJoinInvitation {
    public final Identity header;

    public MeetingJoinInvitation(Identity header) {
        header.getClass();
        this.header = header;
    }
}
