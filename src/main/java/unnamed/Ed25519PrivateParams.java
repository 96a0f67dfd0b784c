package unnamed;

/** An Ed25519 private key of the invitation code; see EdPrivateKeyParams. */
public class Ed25519PrivateParams extends EdPrivateKeyParams {
    public Ed25519PrivateParams(byte[] bytes, int offset) {
        super(bytes, offset);
    }
}
