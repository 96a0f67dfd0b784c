/*
 * RSA private key that carries CRT components. destroy clears the superclass state and nulls the
 * CRT fields.
 */
package unnamed;

import java.math.BigInteger;

public final class RsaPrivateCrtKey extends RsaKeyParameters {
    public BigInteger privateExponent;
    public BigInteger publicExponent;
    public BigInteger privateExponentP;
    public BigInteger privateExponentQ;

    @Override
    public final synchronized void destroy() {
        super.destroy();
        this.privateExponentP = null;
        this.privateExponentQ = null;
        this.primeExponentP = null;
        this.primeExponentQ = null;
        this.crtCoefficient = null;
    }

    public BigInteger primeExponentP;
    public BigInteger primeExponentQ;
    public BigInteger crtCoefficient;

    /**
     * Only the modulus and exponent go to the superclass; the CRT fields start null until
     * assigned.
     */
    public RsaPrivateCrtKey(boolean isPrivate, BigInteger modulus, BigInteger privateExponent) {
        super(isPrivate, modulus, privateExponent);
    }
}
