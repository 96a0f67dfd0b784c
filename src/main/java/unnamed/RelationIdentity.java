package unnamed;

/**
 * The public keys of one relation party: the signing key and the 32-byte exchange key.
 */
public final class RelationIdentity {
    public final PublicKeyParams signingKey;
    public final ByteBlock exchangeKey;

    public RelationIdentity(PublicKeyParams signingKey, ByteBlock exchangeKey) {
        this.signingKey = signingKey;
        this.exchangeKey = exchangeKey;
    }
}
