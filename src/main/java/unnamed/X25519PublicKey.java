package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * X25519 public key; T is its 32-byte encoding.
 */
public final class X25519PublicKey extends AsymmetricKey {
    public final byte[] T;
    public final X25519PublicKeyParameters key;

    public X25519PublicKey(X25519PublicKeyParameters key) {
        super(false);
        this.key = key;
        this.T = key.getEncoded();
    }

    public X25519PublicKey(byte[] buf, int off) {
        this(new X25519PublicKeyParameters(buf, off));
    }

    @Override
    public AsymmetricKeyParameter key() {
        return key;
    }
}
