package unnamed;

/**
 * The live session of the selected meeting, opened by the pairing side once a meeting is bound:
 * the meeting id, the role this device plays in it (0 or 1) and its connection state. status()
 * gives the meeting as the session sees it, for the meeting page.
 */
public final class MeetingSession implements AutoCloseable {
    public final String meetingId;
    public final int role;
    public volatile PeerState state = PeerState.CONNECTING;
    public volatile boolean closed;

    public MeetingSession(String meetingId, int role) {
        this.meetingId = meetingId;
        this.role = role;
    }

    public final MeetingSnapshot status() {
        boolean ended = this.closed;
        return new MeetingSnapshot(this.meetingId, ended ? PeerState.EXPIRED : this.state, null, null, false, false, null,
                false, 0L, false, ended, null, false);
    }

    @Override
    public final void close() {
        this.closed = true;
    }
}
