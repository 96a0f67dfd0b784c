package unnamed;

import java.security.SecureRandom;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.DHKeyPairGenerator;
import org.bouncycastle.crypto.params.DHKeyGenerationParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

/**
 * Generates a Diffie-Hellman key pair. target is the generation input, a CertificateBase whose key
 * is the DhGroupParams and whose randomSource the SecureRandom; finish() returns the pair as a
 * CertificateBase (mode 2) with the DhPublicValue as randomSource and the DhPrivateKey as key.
 */
public final class DhKeyPairGenerator {
    public Object target;

    public final CertificateBase finish() {
        CertificateBase input = (CertificateBase) target;
        DhGroupParams group = (DhGroupParams) input.key;
        DHKeyPairGenerator generator = new DHKeyPairGenerator();
        generator.init(new DHKeyGenerationParameters((SecureRandom) input.randomSource, group.toLibrary()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        DhPublicValue publicKey = new DhPublicValue(((DHPublicKeyParameters) pair.getPublic()).getY(), group);
        DhPrivateKey privateKey = new DhPrivateKey(((DHPrivateKeyParameters) pair.getPrivate()).getX(), group);
        return new CertificateBase(publicKey, privateKey, 2);
    }
}
