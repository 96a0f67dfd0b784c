package unnamed;

/** A per-peer table record opened with the account's key: the plaintext the peer sealed for it. */
public final class OpenedTableRecord {
    public final byte[] payload;

    public OpenedTableRecord(byte[] payload) {
        this.payload = payload;
    }
}
