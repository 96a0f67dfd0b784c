package unnamed;

import java.math.BigInteger;

/**
 * The domain of an elliptic-curve key: the curve, its base point, the order of the base point,
 * the cofactor and the seed the curve was drawn from (null when unknown).
 */
public class DomainParameters {
    public final CurveBase curve;
    public final CodeBlock base;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    public DomainParameters(CurveBase curve, CodeBlock base, BigInteger order, BigInteger cofactor, byte[] seed) {
        this.curve = curve;
        this.base = curve.importPoint(base).normalize();
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }
}
