package unnamed;

/** An Ed25519 public key of the invitation code; see EdPublicKeyParams. */
public class Ed25519PublicParams extends EdPublicKeyParams {
    public Ed25519PublicParams(byte[] bytes, int offset) {
        super(bytes, offset);
    }
}
