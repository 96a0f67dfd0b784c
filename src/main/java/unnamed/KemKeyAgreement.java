/*
 * Runs one ML-KEM key exchange in the role chosen by config.forEncryption, with the rank taken
 * from config.secondary and randomness from config.primary. In the encrypting role, setKeyBytes
 * must come first with the peer's encoded public key, and getKeyBytes then encapsulates and
 * returns the ciphertext. In the decrypting role, getKeyBytes must come first to make a key pair
 * and return its public key, and setKeyBytes then decapsulates the peer's ciphertext. Either way
 * the shared secret waits in sharedSecret until open() takes it.
 */
package unnamed;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMExtractor;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMGenerator;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyPairGenerator;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPublicKeyParameters;

public final class KemKeyAgreement
        implements SecretStorage {
    public MLKEMPrivateKeyParameters encodedKey;
    public MLKEMPublicKeyParameters pendingKeyPair;
    public Result3 sharedSecret;
    public final MultiModeCodec config;

    public KemKeyAgreement(MultiModeCodec keyPairGenerator) {
        this.config = keyPairGenerator;
    }

    /** The library's parameter set of the same rank. */
    static MLKEMParameters parametersOf(MlKemPublicKeyParams params) {
        // Rank 2 gives ML-KEM-512 and rank 3 gives ML-KEM-768; every other rank, not only 4, falls
        // to ML-KEM-1024.
        switch (params.rank) {
            case 2:
                return MLKEMParameters.ml_kem_512;
            case 3:
                return MLKEMParameters.ml_kem_768;
            default:
                return MLKEMParameters.ml_kem_1024;
        }
    }


    @Override
    public final byte[] getKeyBytes() {
        MultiModeCodec kpGenerator = this.config;
        DigestParent primary = (DigestParent) kpGenerator.primary;
        // Encrypting role: the peer key must already be set by setKeyBytes, and it is cleared here
        // so that it is used for one encapsulation only.
        if (kpGenerator.forEncryption) {
            MLKEMPublicKeyParameters peerKey = this.pendingKeyPair;
            this.pendingKeyPair = null;
            SecretWithEncapsulation encapsulated = new MLKEMGenerator(primary.random).generateEncapsulated(peerKey);
            this.sharedSecret = new Result3(primary, encapsulated.getSecret());
            return encapsulated.getEncapsulation();
        }
        // Decrypting role: a fresh key pair is made at the configured rank, using the primary's
        // random source.
        MLKEMKeyPairGenerator generator = new MLKEMKeyPairGenerator();
        generator.init(new MLKEMKeyGenerationParameters(primary.random, parametersOf((MlKemPublicKeyParams) kpGenerator.secondary)));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        // The private key is kept for the single decapsulation in setKeyBytes; the caller gets
        // the encoded public key, t followed by rho.
        this.encodedKey = (MLKEMPrivateKeyParameters) keyPair.getPrivate();
        return ((MLKEMPublicKeyParameters) keyPair.getPublic()).getEncoded();
    }


    @Override
    public final Result3 open() {
        // The secret is handed out once; the field is cleared, so a second call returns null until
        // another exchange sets it.
        Result3 tmp = this.sharedSecret;
        this.sharedSecret = null;
        return tmp;
    }


    @Override
    public final void setKeyBytes(byte[] secret) {
        MultiModeCodec kpGenerator = this.config;
        // Encrypting role: the bytes are the peer's encoded public key, parsed at the configured
        // rank and held for the next getKeyBytes.
        if (kpGenerator.forEncryption) {
            this.pendingKeyPair = new MLKEMPublicKeyParameters(parametersOf((MlKemPublicKeyParams) kpGenerator.secondary), secret);
            return;
        }
        // Decrypting role: this needs the private key left by getKeyBytes, so getKeyBytes must
        // have run first.
        MLKEMExtractor extractor = new MLKEMExtractor(this.encodedKey);
        byte[] shared;
        // Any ciphertext of another length is reported, and a null secret is stored. A ciphertext
        // that fails the re-encryption check gives the implicit-rejection key, as FIPS 203 says.
        if (secret.length == extractor.getEncapsulationLength()) {
            shared = extractor.extractSecret(secret);
        } else {
            InputErrors.report("encapsulation wrong length");
            shared = null;
        }
        DigestParent primary = (DigestParent) kpGenerator.primary;
        this.sharedSecret = new Result3(primary, shared);
        // The private key is dropped after one decapsulation, so each further ciphertext needs a
        // new getKeyBytes first.
        this.encodedKey = null;
    }
}
