package unnamed;

/** The consent a meeting session holds for its peer: the peer as a contact, and the stored consent bytes. */
public final class ConsentRecord {
    public final Contact payload;
    public final byte[] consent;

    public ConsentRecord(Contact payload, byte[] consent) {
        this.payload = payload;
        this.consent = consent;
    }
}
