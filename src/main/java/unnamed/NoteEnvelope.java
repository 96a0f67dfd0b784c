package unnamed;

import java.util.Arrays;

/**
 * Two roles share this name. As a verified table note message it holds its kind
 * (TABLE_NOTE_GRANT or TABLE_NOTE_RECEIPT), sender and recipient; a grant carries the decoded read
 * grant, a receipt the hex digest of the grant it acknowledges, and the other of the two is null.
 * As a shared note being published it holds the relay slot, the note secret, the note's lease and
 * the session key; close() wipes both secrets, after which callers see closed.
 */
public final class NoteEnvelope implements AutoCloseable {
    public final String kind;
    public final String sender;
    public final String recipient;
    public final byte[] readGrant;
    public final String grantDigest;

    public final int relayId;
    public final byte[] noteSecret;
    public final NoteLease lease;
    public final byte[] sessionKey;
    public boolean closed;

    public NoteEnvelope(String kind, String sender, String recipient, byte[] readGrant, String grantDigest) {
        this.kind = kind;
        this.sender = sender;
        this.recipient = recipient;
        this.readGrant = readGrant;
        this.grantDigest = grantDigest;
        this.relayId = -1;
        this.noteSecret = null;
        this.lease = null;
        this.sessionKey = null;
    }

    /** The secrets are copied, so the caller may wipe its own arrays. */
    public NoteEnvelope(int relayId, byte[] noteSecret, NoteLease lease, byte[] sessionKey) {
        this.kind = null;
        this.sender = null;
        this.recipient = null;
        this.readGrant = null;
        this.grantDigest = null;
        this.relayId = relayId;
        this.noteSecret = Arrays.copyOf(noteSecret, noteSecret.length);
        this.lease = lease;
        this.sessionKey = Arrays.copyOf(sessionKey, sessionKey.length);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        if (this.noteSecret != null) {
            Arrays.fill(this.noteSecret, (byte) 0);
        }
        if (this.sessionKey != null) {
            Arrays.fill(this.sessionKey, (byte) 0);
        }
    }
}
