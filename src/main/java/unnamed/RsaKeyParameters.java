package unnamed;

import java.math.BigInteger;

/** An RSA key: the modulus and the public or private exponent. */
public class RsaKeyParameters extends FlagOption {
    public BigInteger modulus;
    public BigInteger exponent;

    public RsaKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    /** Drops the exponent, so the key can no longer be used. */
    public synchronized void destroy() {
        this.exponent = null;
    }
}
