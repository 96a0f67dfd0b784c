package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;

/**
 * Ed25519 private key.
 */
public final class Ed25519PrivateKey extends AsymmetricKey {
    public final Ed25519PrivateKeyParameters T;

    public Ed25519PrivateKey(Ed25519PrivateKeyParameters key) {
        super(true);
        this.T = key;
    }

    public Ed25519PrivateKey(byte[] buf, int off) {
        this(new Ed25519PrivateKeyParameters(buf, off));
    }

    /** The matching public key. */
    public Ed25519VerifyingKey a() {
        return new Ed25519VerifyingKey(T.generatePublicKey());
    }

    @Override
    public AsymmetricKeyParameter key() {
        return T;
    }
}
