package unnamed;

/** A meeting session's transport channel, named by its key. */
public final class MeetingTransport {
    public final TransportKey key;

    public MeetingTransport(TransportKey key) {
        this.key = key;
    }
}
