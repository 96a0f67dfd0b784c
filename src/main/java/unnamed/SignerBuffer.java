package unnamed;

/** The Ed25519 signer of the invitation code; see EdSigner. */
public final class SignerBuffer extends EdSigner {
    public SignerBuffer(int mode) {
        super(mode);
    }
}
