package unnamed;

/**
 * A point on a curve over a binary field; mode tells which curve built it.
 */
public final class BinaryFieldPoint extends CodeBlock {
    public final int mode;

    public BinaryFieldPoint(CurveBase curve, FieldElement x, FieldElement y, int mode) {
        this(curve, x, y, x == null ? new FieldElement[0] : new FieldElement[]{curve.fromBigInteger(java.math.BigInteger.ONE)}, mode);
    }

    public BinaryFieldPoint(CurveBase curve, FieldElement x, FieldElement y, FieldElement[] zs, int mode) {
        super(curve, x, y, zs);
        this.mode = mode;
    }
}
