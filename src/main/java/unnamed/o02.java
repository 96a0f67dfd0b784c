package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * X25519 public key; T is its 32-byte encoding.
 */
public final class o02 extends AsymmetricKey {
    public final byte[] T;
    public final X25519PublicKeyParameters key;

    public o02(X25519PublicKeyParameters key) {
        super(false);
        this.key = key;
        this.T = key.getEncoded();
    }

    public o02(byte[] buf, int off) {
        this(new X25519PublicKeyParameters(buf, off));
    }

    @Override
    public AsymmetricKeyParameter key() {
        return key;
    }
}
