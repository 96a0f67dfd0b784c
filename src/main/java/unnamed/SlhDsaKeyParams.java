package unnamed;

import org.bouncycastle.pqc.crypto.slhdsa.SLHDSAPrivateKeyParameters;

/**
 * An SLH-DSA (FIPS 205) private signing key for the TLS 1.3 SLH-DSA schemes, held as
 * BouncyCastle's key parameters.
 */
public final class SlhDsaKeyParams extends FlagOption {
    public final SLHDSAPrivateKeyParameters key;

    public SlhDsaKeyParams(SLHDSAPrivateKeyParameters key) {
        super(true);
        this.key = key;
    }
}
