package unnamed;

/**
 * The raw frames of a journal read at one moment: the identity frame, the two state slots, the
 * marker and the recovery lock. An absent file is a null frame.
 */
public final class JournalSnapshot {
    public final byte[] identity;
    public final byte[] slot0;
    public final byte[] slot1;
    public final byte[] marker;
    public final byte[] recoveryLock;

    public JournalSnapshot(byte[] identity, byte[] slot0, byte[] slot1, byte[] marker, byte[] recoveryLock) {
        this.identity = identity;
        this.slot0 = slot0;
        this.slot1 = slot1;
        this.marker = marker;
        this.recoveryLock = recoveryLock;
    }

    @Override
    public final String toString() {
        return "JournalSnapshot(REDACTED)";
    }
}
