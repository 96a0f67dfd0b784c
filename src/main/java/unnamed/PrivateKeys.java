package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;

/** Reads a DER private key (PKCS#8 PrivateKeyInfo) into the key parameters the signers take. */
public final class PrivateKeys {
    private PrivateKeys() {
    }

    /** An Ed25519 key becomes Ed25519PrivateParams; a key of any other type fails. */
    public static Object decode(byte[] der) {
        AsymmetricKeyParameter key;
        try {
            key = PrivateKeyFactory.createKey(der);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (key instanceof Ed25519PrivateKeyParameters) {
            byte[] seed = ((Ed25519PrivateKeyParameters) key).getEncoded();
            try {
                return new Ed25519PrivateParams(seed, 0);
            } finally {
                java.util.Arrays.fill(seed, (byte) 0);
            }
        }
        throw new IllegalArgumentException("Unsupported private key type");
    }
}
