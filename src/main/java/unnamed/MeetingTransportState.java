package unnamed;

/** The transport side of a meeting session: the channel it runs on. */
public final class MeetingTransportState {
    public final MeetingTransport channel;

    public MeetingTransportState(MeetingTransport channel) {
        this.channel = channel;
    }
}
