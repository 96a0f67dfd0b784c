package unnamed;

import org.bouncycastle.math.ec.ECCurve;

/**
 * A curve over GF(2^m) reduced by x^m + x^k1 + 1 (k2 and k3 zero) or x^m + x^k3 + x^k2 + x^k1 + 1.
 */
public abstract class AbstractF2mCurve extends CurveBase {
    public final int m;
    public final int k1;
    public final int k2;
    public final int k3;

    protected AbstractF2mCurve(int m, int k1, int k2, int k3) {
        this.m = m;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
    }

    /** A Koblitz curve has b = 1 and a = 0 or 1. */
    public boolean isKoblitz() {
        return order != null && cofactor != null && coefficientB.isOne() && (coefficientA.isZero() || coefficientA.isOne());
    }

    @Override
    protected ECCurve newLibraryCurve() {
        return new ECCurve.F2m(m, k1, k2, k3, coefficientA.toBigInteger(), coefficientB.toBigInteger(), order, cofactor);
    }
}
