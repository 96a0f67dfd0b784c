package unnamed;

import java.math.BigInteger;
import org.bouncycastle.asn1.sec.SECNamedCurves;

/**
 * The Koblitz curve over the 571-bit binary field (a = 0, b = 1, cofactor 4), beside Sect571Curve;
 * its points are mode 17 and its lookup tables mode 0.
 */
public final class AltSect571Curve extends AbstractF2mCurve {
    public static final FieldElement[] EMPTY_COORDINATES = {new Sect571FieldElement(BigIntConstants.ONE)};
    public final BinaryFieldPoint infinity = new BinaryFieldPoint(this, null, null, 17);

    public AltSect571Curve() {
        super(571, 2, 5, 10);
        this.coefficientA = new Sect571FieldElement(BigInteger.ZERO);
        this.coefficientB = new Sect571FieldElement(BigInteger.ONE);
        this.order = SECNamedCurves.getByName("sect571k1").getN();
        this.cofactor = BigInteger.valueOf(4);
        this.coordinateSystem = 6;
    }

    @Override
    public CurveBase cloneCurve() {
        return new AltSect571Curve();
    }

    @Override
    public ListFactory createDefaultMultiplier() {
        return new WindowedMultiplier(2);
    }

    @Override
    public FieldElement fromBigInteger(BigInteger value) {
        return new Sect571FieldElement(value);
    }

    @Override
    public int getFieldSize() {
        return 571;
    }

    @Override
    public CodeBlock getInfinity() {
        return infinity;
    }

    @Override
    public boolean isKoblitz() {
        return true;
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        return coord == 6;
    }

    /** Each point takes 18 longs: 9 for x, then 9 for y. */
    @Override
    public Curve25519Field createLookupTable(CodeBlock[] points, int count) {
        long[] table = new long[count * 18];
        for (int i = 0; i < count; i++) {
            FieldElement.copyWords(i * 18, ((Sect571FieldElement) points[i].x).limbs, table);
            FieldElement.copyWords(i * 18 + 9, ((Sect571FieldElement) points[i].y).limbs, table);
        }
        return new PointTable(this, count, table, 0);
    }

    @Override
    public CodeBlock createPoint(FieldElement x, FieldElement y) {
        return new BinaryFieldPoint(this, x, y, 17);
    }

    @Override
    public CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new BinaryFieldPoint(this, x, y, zs, 17);
    }
}
