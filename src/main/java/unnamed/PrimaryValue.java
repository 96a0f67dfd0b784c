package unnamed;

import java.math.BigInteger;

/**
 * The domain parameters of a named curve, as a LazyPair creates them: the curve, its base point,
 * the order of that point, the cofactor and the seed the curve was generated from (may be null).
 */
public class PrimaryValue {
    public final CurveBase curve;
    public final CodeBlock generator;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    public PrimaryValue(CurveBase curve, CodeBlock generator, BigInteger order, BigInteger cofactor, byte[] seed) {
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }
}
