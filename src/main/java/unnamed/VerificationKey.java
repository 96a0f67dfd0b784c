package unnamed;

import java.math.BigInteger;

/** A DSA public key: y = g^x mod p over its domain parameters. */
public final class VerificationKey extends KeyParametersBase implements ParameterSet2 {
    public final BigInteger y;

    public VerificationKey(BigInteger y, DsaGroupParams parameters) {
        super(false, (Object) parameters);
        this.y = y;
    }
}
