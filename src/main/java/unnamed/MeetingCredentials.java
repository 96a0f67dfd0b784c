package unnamed;

/**
 * The keys a meeting commit binds: this device's own key and the peer's record with its key.
 */
public final class MeetingCredentials {
    public final ImmutableBytes ownKey;
    public final PeerRecord record;

    public MeetingCredentials(byte[] ownKey, byte[] peerKey) {
        this.ownKey = new ImmutableBytes(ownKey);
        this.record = new PeerRecord(peerKey);
    }

    /** The peer side of the meeting: its key. */
    public static final class PeerRecord {
        public final ImmutableBytes key;

        public PeerRecord(byte[] key) {
            this.key = new ImmutableBytes(key);
        }
    }

    @Override
    public final String toString() {
        // Key bytes stay out of logs.
        return "MeetingCredentials(REDACTED)";
    }
}
