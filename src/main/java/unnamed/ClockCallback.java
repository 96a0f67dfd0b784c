package unnamed;

/**
 * A decompiled lambda with the object it captured in payload; mode picks the body. Mode 24
 * computes an identity record's digest: the SHA-256 of its canonical CBOR encoding, as a hex
 * digest. Mode 25 resolves a table's relay (TableRelayChoice): its hex key, or null.
 */
public final class ClockCallback implements Task {
    public final int mode;
    public final Object payload;

    public ClockCallback(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        if (this.mode == 25) {
            return ((TableRelayChoice) this.payload).resolve();
        }
        if (this.mode == 24) {
            return RelationProtocol.toDigest(((IdentityRecord) this.payload).encode());
        }
        throw new IllegalStateException("ClockCallback mode " + this.mode);
    }
}
