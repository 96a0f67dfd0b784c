package unnamed;

/** The key size and channel count that a stored public key is checked against. */
public final class PublicKeyShape {
    public final int protocolVersion;
    public final int curve;

    public PublicKeyShape(int protocolVersion, int curve) {
        this.protocolVersion = protocolVersion;
        this.curve = curve;
    }
}
