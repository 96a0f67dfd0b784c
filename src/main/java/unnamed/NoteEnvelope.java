package unnamed;

/**
 * A verified table note message: its kind (TABLE_NOTE_GRANT or TABLE_NOTE_RECEIPT), sender and
 * recipient. A grant carries the decoded read grant; a receipt the hex digest of the grant it
 * acknowledges. The other of the two is null.
 */
public final class NoteEnvelope {
    public final String kind;
    public final String sender;
    public final String recipient;
    public final byte[] readGrant;
    public final String grantDigest;

    public NoteEnvelope(String kind, String sender, String recipient, byte[] readGrant, String grantDigest) {
        this.kind = kind;
        this.sender = sender;
        this.recipient = recipient;
        this.readGrant = readGrant;
        this.grantDigest = grantDigest;
    }
}
