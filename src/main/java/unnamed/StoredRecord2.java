package unnamed;

/**
 * A stored pairing record for one peer: the controller it was made under, the sealed data the
 * peer can open, the send key when the local side sends first, and the salt and wrapped key it
 * was sealed with. The byte fields stay null until assigned and are wiped in place by whoever
 * retires the record.
 */
public final class StoredRecord2 {
    public final Controller header;
    public byte[] sealed;
    public byte[] sendKey;
    public byte[] salt;
    public byte[] wrapped;

    public StoredRecord2(Controller header) {
        this.header = header;
    }
}
