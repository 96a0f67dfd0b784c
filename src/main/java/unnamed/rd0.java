package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;

/**
 * Ed25519 private key.
 */
public final class rd0 extends AsymmetricKey {
    public final Ed25519PrivateKeyParameters T;

    public rd0(Ed25519PrivateKeyParameters key) {
        super(true);
        this.T = key;
    }

    public rd0(byte[] buf, int off) {
        this(new Ed25519PrivateKeyParameters(buf, off));
    }

    /** The matching public key. */
    public sd0 a() {
        return new sd0(T.generatePublicKey());
    }

    @Override
    public AsymmetricKeyParameter key() {
        return T;
    }
}
