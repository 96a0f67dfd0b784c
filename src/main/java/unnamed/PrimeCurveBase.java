package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;

/**
 * A curve over the prime field GF(q).
 */
public abstract class PrimeCurveBase extends CurveBase {
    public final BigInteger q;

    protected PrimeCurveBase(BigInteger q) {
        this.q = q;
    }

    public BigInteger getQ() {
        return q;
    }

    @Override
    protected ECCurve newLibraryCurve() {
        return new ECCurve.Fp(getQ(), coefficientA.toBigInteger(), coefficientB.toBigInteger(), order, cofactor);
    }
}
