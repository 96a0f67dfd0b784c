package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;

/**
 * Ed25519 public key.
 */
public final class Ed25519VerifyingKey extends AsymmetricKey {
    public final Ed25519PublicKeyParameters T;

    public Ed25519VerifyingKey(Ed25519PublicKeyParameters key) {
        super(false);
        this.T = key;
    }

    /** From the 32-byte encoding. */
    public Ed25519VerifyingKey(byte[] encoded) {
        this(new Ed25519PublicKeyParameters(encoded, 0));
    }

    public byte[] getEncoded() {
        return T.getEncoded();
    }

    @Override
    public AsymmetricKeyParameter key() {
        return T;
    }
}
