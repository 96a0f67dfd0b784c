package unnamed;

/** The Ed25519 signer of the recovery grant code, under its names; see EdSigner. */
public final class SignatureBuffer extends EdSigner {
    public SignatureBuffer(int mode) {
        super(mode);
    }

    public final byte[] generateSignature(EdPrivateKeyParams key) {
        return sign(key);
    }

    public final boolean verifySignature(EdPublicKeyParams key, byte[] signature) {
        return verify(key, signature);
    }
}
