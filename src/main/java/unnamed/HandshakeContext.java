package unnamed;

/**
 * The state of a handshake run by the in-tree TLS engine: the connection's negotiated parameters,
 * the crypto that derives and protects its keys, and which side of the connection it is.
 */
public class HandshakeContext {
    public final CryptoSource source;
    public final CryptoSource crypto;
    public final ConnectionParameters parameters;
    /** The crypto the key agreements of the handshake are built with (parent and keyAgreementCodec). */
    public DigestParent parent;
    public DigestParent keyAgreementCodec;
    /** The named groups the client offered, or null when it sent none. */
    public int[] supportedGroups;

    public HandshakeContext(CryptoSource crypto, ConnectionParameters parameters) {
        this.source = crypto;
        this.crypto = crypto;
        this.parameters = parameters;
        this.parent = new DigestParent();
        this.keyAgreementCodec = this.parent;
    }

    /** The TLS context of the handshake, which this is. */
    public final HandshakeContext context() {
        return this;
    }

    public final boolean isServer() {
        return this.parameters.isServer;
    }

    public final ConnectionParameters parameters() {
        return this.parameters;
    }

    public final ConnectionParameters getParameters() {
        return this.parameters;
    }

    public final ConnectionParameters connectionParameters() {
        return this.parameters;
    }

    public final ConnectionParameters securityParameters() {
        return this.parameters;
    }

    /** The parameters of the established session. */
    public final ConnectionParameters getSession() {
        return this.parameters;
    }

    /** What the handshake produced: the parameters the record layer runs with. */
    public final ConnectionParameters result() {
        return this.parameters;
    }
}
