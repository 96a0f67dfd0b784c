package unnamed;

/**
 * The meeting as this device took part in it: the meeting's identity and the role (0 or 1) this
 * device played, as the meeting commit reads them.
 */
public final class MeetingTranscript {
    public final Identity identity;
    public final int role;

    public MeetingTranscript(Identity identity, int role) {
        if (role != 0 && role != 1) {
            throw new IllegalArgumentException("Meeting role must be 0 or 1");
        }
        this.identity = identity;
        this.role = role;
    }
}
