package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;

/**
 * Reads a public key, the raw 32 Ed25519 bytes that the identity keys give or a DER
 * SubjectPublicKeyInfo, into the key parameters the verifiers take.
 */
public final class PublicKeys {
    private PublicKeys() {
    }

    /** An Ed25519 key becomes Ed25519PublicParams; a key of any other type fails. */
    public static Object decode(byte[] der) {
        if (der.length == 32) {
            return new Ed25519PublicParams(der, 0);
        }
        AsymmetricKeyParameter key;
        try {
            key = PublicKeyFactory.createKey(der);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (key instanceof Ed25519PublicKeyParameters) {
            return new Ed25519PublicParams(((Ed25519PublicKeyParameters) key).getEncoded(), 0);
        }
        throw new IllegalArgumentException("Unsupported public key type");
    }
}
