package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.pqc.crypto.mldsa.MLDSASigner;
import org.bouncycastle.pqc.crypto.slhdsa.SLHDSASigner;

/**
 * Streaming signer for the pure post-quantum signature schemes: the message is buffered and signed
 * whole when finished, with empty context. The key picks the algorithm: an SlhDsaKeyParams signs
 * with SLH-DSA (FIPS 205), an MlDsaKeyParams with ML-DSA (FIPS 204). Hands on to BouncyCastle.
 */
public final class SlhDsaSignatureGenerator implements Signer {
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private CipherParameters key;
    private SecureRandom random;
    private boolean forSigning;

    public SlhDsaSignatureGenerator() {
    }

    /** The same as setState. */
    public void init(ParameterSet2 parameters, boolean forSigning) {
        setState(parameters, forSigning);
    }

    @Override
    public void setState(ParameterSet2 parameters, boolean forSigning) {
        ParameterSet2 keyParams = parameters;
        this.random = null;
        if (parameters instanceof SecureRandomSource) {
            this.random = ((SecureRandomSource) parameters).random;
            keyParams = ((SecureRandomSource) parameters).parameters;
        }
        if (keyParams instanceof SlhDsaKeyParams) {
            this.key = ((SlhDsaKeyParams) keyParams).key;
        } else if (keyParams instanceof MlDsaKeyParams) {
            this.key = ((MlDsaKeyParams) keyParams).key;
        } else {
            throw new IllegalArgumentException("not an SLH-DSA or ML-DSA private key");
        }
        this.forSigning = forSigning;
        message.reset();
    }

    @Override
    public void updateByte(byte input) {
        message.write(input);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        message.write(input, offset, length);
    }

    @Override
    public byte[] finish() throws InvalidPublicValue {
        if (!forSigning || key == null) {
            throw new IllegalStateException("not initialised for signing");
        }
        byte[] data = message.toByteArray();
        message.reset();
        CipherParameters params = random != null ? new ParametersWithRandom(key, random) : key;
        try {
            if (key instanceof org.bouncycastle.pqc.crypto.slhdsa.SLHDSAPrivateKeyParameters) {
                SLHDSASigner signer = new SLHDSASigner();
                signer.init(true, params);
                return signer.generateSignature(data);
            }
            MLDSASigner signer = new MLDSASigner();
            signer.init(true, params);
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        } catch (org.bouncycastle.crypto.CryptoException | RuntimeException e) {
            throw new InvalidPublicValue("unable to sign: " + e.getMessage(), e);
        }
    }

    /** Verification takes public keys and is done elsewhere; a signing generator never verifies. */
    @Override
    public boolean verify(byte[] signature) {
        throw new IllegalStateException("SlhDsaSignatureGenerator signs only");
    }
}
