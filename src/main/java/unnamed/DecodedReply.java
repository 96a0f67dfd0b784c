package unnamed;

/** A share reply taken apart: its signed envelope, and the raw CBOR it came in (for parts outside the envelope). */
public final class DecodedReply {
    public final Envelope envelope;
    public final CborValue body;

    public DecodedReply(Envelope envelope, CborValue body) {
        this.envelope = envelope;
        this.body = body;
    }

    @Override
    public final String toString() {
        return "DecodedReply(REDACTED)";
    }
}
