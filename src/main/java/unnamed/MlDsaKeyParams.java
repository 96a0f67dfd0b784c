package unnamed;

import org.bouncycastle.pqc.crypto.mldsa.MLDSAPrivateKeyParameters;

/**
 * An ML-DSA (FIPS 204) private signing key for the TLS 1.3 ML-DSA schemes, held as
 * BouncyCastle's key parameters.
 */
public final class MlDsaKeyParams extends FlagOption {
    public final MLDSAPrivateKeyParameters key;

    public MlDsaKeyParams(MLDSAPrivateKeyParameters key) {
        super(true);
        this.key = key;
    }
}
