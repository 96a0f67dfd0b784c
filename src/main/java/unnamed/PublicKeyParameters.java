package unnamed;

/**
 * An SLH-DSA private key (FIPS 205): the secret seed and PRF key in seedAndRoot, the public seed
 * and root in keyPair, over its parameter set.
 */
public final class PublicKeyParameters extends KeyParametersBase {
    public final SecretKeyPair seedAndRoot;
    public final SecretKeyPair keyPair;

    public PublicKeyParameters(SlhDsaParameters parameters, byte[] skSeed, byte[] skPrf, byte[] pkSeed, byte[] pkRoot) {
        super(true, parameters);
        this.seedAndRoot = new SecretKeyPair(1, skSeed, skPrf);
        this.keyPair = new SecretKeyPair(1, pkSeed, pkRoot);
    }

    /** A copy of one of the key's byte strings, for the signer to work on. */
    public byte[] copy(byte[] bytes) {
        return bytes.clone();
    }
}
