package unnamed;

/** An account record's kit once opened with its secret: the record body it carries as payload. */
public final class DecodedKit {
    public final byte[] payload;

    public DecodedKit(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public final String toString() {
        return "DecodedKit(REDACTED)";
    }
}
