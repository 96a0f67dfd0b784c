package unnamed;

/** One sealed envelope of a meeting mailbox: its authenticated header and its encrypted body. */
public final class MeetingEnvelope {
    public final byte[] header;
    public final byte[] body;

    public MeetingEnvelope(byte[] header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    @Override
    public final String toString() {
        return "MeetingEnvelope(REDACTED)";
    }
}
