/*
 * A binary-field elliptic curve of field size 239. The constructor fixes the coefficients a = 0
 * and b = 1, the group order decoded from hex, cofactor 4 and coordinate system 6. Points,
 * including the point at infinity, are BinaryFieldPoint objects built with the tag 12.
 * createLookupTable packs point coordinates into a flat long array. Only coordinate system 6 is
 * reported as supported, which matches what the constructor sets.
 */
package unnamed;

import java.math.BigInteger;

public final class Sect239Curve extends AbstractF2mCurve {
    /**
     * A single field element equal to one, used as the default Z coordinate list.
     */
    public static final FieldElement[] DEFAULT_ZS = {new Sect239FieldElement(BigIntConstants.ONE)};
    public final BinaryFieldPoint infinity;

    public Sect239Curve() {
        super(239, 158, 0, 0);
        // The point at infinity has null x and y and is built once for each curve instance.
        this.infinity = new BinaryFieldPoint(this, null, null, 12);
        this.coefficientA = new Sect239FieldElement(BigInteger.valueOf(0L));
        this.coefficientB = new Sect239FieldElement(BigInteger.valueOf(1L));
        this.order = new BigInteger(1, HexCodec.decode("2000000000000000000000000000005A79FEC67CB6E91F1C1DA800E478A5"));
        this.cofactor = BigInteger.valueOf(4L);
        this.coordinateSystem = 6;
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger bigInteger) {
        return new Sect239FieldElement(bigInteger);
    }

    @Override
    public final CurveBase cloneCurve() {
        // Returns a new curve instead of this one; all constants are set again by the constructor.
        return new Sect239Curve();
    }

    @Override
    public final int getFieldSize() {
        return 239;
    }

    @Override
    public final CodeBlock getInfinity() {
        return this.infinity;
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] points, int length) {
        // Each point takes eight words: four for x, then four for y.
        final long[] table = new long[length * 8];
        // The offset steps by eight per point. For example, with length 3 the table holds 24
        // longs, and the third point's x starts at offset 16 and its y at 20.
        int offset = 0;
        for (int index = 0; index < length; index++) {
            CodeBlock point = points[index];
            // Casting to Sect239FieldElement means every point passed in must use this curve's
            // field elements.
            CborFields.copyWords(offset, ((Sect239FieldElement) point.x).words, table);
            CborFields.copyWords(offset + 4, ((Sect239FieldElement) point.y).words, table);
            offset += 8;
        }
        return new PointLookupTable(this, length, table, 25);
    }

    @Override
    public final ListFactory createDefaultMultiplier() {
        return new WindowedMultiplier(2);
    }

    @Override
    public final CodeBlock createPoint(FieldElement rawX, FieldElement rawY) {
        return new BinaryFieldPoint(this, rawX, rawY, 12);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement rawX, FieldElement rawY, FieldElement[] rawZs) {
        return new BinaryFieldPoint(this, rawX, rawY, rawZs, 12);
    }

    @Override
    public final boolean supportsCoordinateSystem(int coord) {
        // Only 6 returns true; every other coordinate code falls through to false.
        switch (coord) {
            case 6: {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isKoblitz() {
        return true;
    }
}
