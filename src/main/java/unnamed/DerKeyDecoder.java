package unnamed;

import java.io.IOException;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;

/**
 * Decoders of DER keys: SubjectPublicKeyInfo (b) and PKCS#8 PrivateKeyInfo (a) for Ed25519 and
 * X25519.
 */
public final class DerKeyDecoder {
    private DerKeyDecoder() {
    }

    public static AsymmetricKey b(byte[] encoded) {
        try {
            return wrap(PublicKeyFactory.createKey(encoded));
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid public key encoding", e);
        }
    }

    public static AsymmetricKey a(byte[] encoded) {
        try {
            return wrap(PrivateKeyFactory.createKey(encoded));
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid private key encoding", e);
        }
    }

    static AsymmetricKey wrap(AsymmetricKeyParameter key) {
        if (key instanceof Ed25519PublicKeyParameters) {
            return new Ed25519VerifyingKey((Ed25519PublicKeyParameters) key);
        }
        if (key instanceof X25519PublicKeyParameters) {
            return new X25519PublicKey((X25519PublicKeyParameters) key);
        }
        if (key instanceof Ed25519PrivateKeyParameters) {
            return new Ed25519PrivateKey((Ed25519PrivateKeyParameters) key);
        }
        if (key instanceof X25519PrivateKeyParameters) {
            return new X25519PrivateKey((X25519PrivateKeyParameters) key);
        }
        throw new IllegalArgumentException("unsupported key type: " + key.getClass().getSimpleName());
    }
}
