package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;

/**
 * X25519 private key, for key agreement.
 */
public final class X25519PrivateKey extends AsymmetricKey {
    public final X25519PrivateKeyParameters T;

    public X25519PrivateKey(X25519PrivateKeyParameters key) {
        super(true);
        this.T = key;
    }

    public X25519PrivateKey(byte[] buf, int off) {
        this(new X25519PrivateKeyParameters(buf, off));
    }

    /** The matching public key. */
    public X25519PublicKey a() {
        return new X25519PublicKey(T.generatePublicKey());
    }

    @Override
    public AsymmetricKeyParameter key() {
        return T;
    }
}
