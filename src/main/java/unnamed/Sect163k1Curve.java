/*
 * Binary-field Koblitz curve of field size 163, with both coefficients equal to one and cofactor
 * 2, built on AbstractF2mCurve. Field elements are Gf2m163Element values and points are
 * BinaryFieldPoint instances bound to this curve. Each curve instance creates its own point at
 * infinity, with null coordinates.
 */
package unnamed;

import java.math.BigInteger;

public final class Sect163k1Curve extends AbstractF2mCurve {
    public static final FieldElement[] BASE_POINTS = new FieldElement[]{
            new Gf2m163Element(BigIntConstants.ONE)};

    public final BinaryFieldPoint INFINITY;

    @Override
    public final ListFactory createDefaultMultiplier() {
        return new WindowedMultiplier(2);
    }

    @Override
    public final CurveBase cloneCurve() {
        // Returns a fresh curve rather than a copy, because every parameter is fixed in the
        // constructor.
        return new Sect163k1Curve();
    }

    @Override
    public final int getFieldSize() {
        return 163;
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger bigInteger) {
        return new Gf2m163Element(bigInteger);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement fieldElement, FieldElement fieldElement2, FieldElement[] fieldElementArr) {
        return new BinaryFieldPoint(this, fieldElement, fieldElement2, fieldElementArr, 5);
    }

    @Override
    public final CodeBlock getInfinity() {
        return INFINITY;
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] pointArr, int i) {
        // Each point takes six longs, three words of x followed by three of y, since 163 bits fit
        // in three 64-bit words. For i = 2 the array holds 12 longs, with the second point's x at
        // 6..8 and its y at 9..11.
        long[] jArr = new long[i * 6];
        int i2 = 0;
        int n = 0;
        while (n < i) {
            CodeBlock point = pointArr[n];
            FieldElement.copyWords(i2, ((Gf2m163Element) point.x).x, jArr);
            FieldElement.copyWords(i2 + 3, ((Gf2m163Element) point.y).x, jArr);
            n++;
            i2 += 6;
        }
        return new CachedPointTable(this, i, jArr, 18);
    }

    @Override
    public final CodeBlock createPoint(FieldElement fieldElement, FieldElement fieldElement2) {
        return new BinaryFieldPoint(this, fieldElement, fieldElement2, 5);
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        // Only coordinate system 6, the one the constructor selects, is accepted.
        return i == 6;
    }

    @Override
    public final boolean isKoblitz() {
        return true;
    }

    public Sect163k1Curve() {
        super(163, 3, 6, 7);
        this.INFINITY = new BinaryFieldPoint(this, null, null, 5);
        this.coefficientB = new Gf2m163Element(BigInteger.valueOf(1L));
        // A and B refer to the same element object, so both coefficients are one.
        this.coefficientA = this.coefficientB;
        this.order = new BigInteger(1, HexCodec.decode("04000000000000000000020108A2E0CC0D99F8A5EF"));
        this.cofactor = BigInteger.valueOf(2L);
        this.coordinateSystem = 6;
    }
}
