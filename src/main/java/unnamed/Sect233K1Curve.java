/*
 * Binary-field curve of field size 233 whose constructor fixes the coefficients, order, cofactor
 * and coordinate system 6, the only system supportsCoordinateSystem accepts. Points are built as
 * BinaryFieldPoint and field elements as BinaryField233Element. createLookupTable flattens an
 * array of points into one long array for PrecomputedTable.
 */
package unnamed;

import java.math.BigInteger;

public final class Sect233K1Curve extends AbstractF2mCurve {
    public static final FieldElement[] DEFAULT_POINTS = {new BinaryField233Element(BigIntConstants.ONE)};
    public final BinaryFieldPoint infinityPoint;

    public Sect233K1Curve() {
        super(233, 74, 0, 0);
        // The infinity point is built once with null coordinates and returned by every getInfinity
        // call on this instance.
        this.infinityPoint = new BinaryFieldPoint(this, null, null, 11);
        BigInteger one = BigInteger.valueOf(1L);
        this.coefficientA = new BinaryField233Element(one);
        this.coefficientB = new BinaryField233Element(new BigInteger(1, HexCodec.decode("0066647EDE6C332C7F8C0923BB58213B333B20E9CE4281FE115F7D8F90AD")));
        this.order = new BigInteger(1, HexCodec.decode("01000000000000000000000000000013E974E72F8A6922031D2603CFE0D7"));
        this.cofactor = BigInteger.valueOf(2L);
        this.coordinateSystem = 6;
    }

    @Override
    public final CurveBase cloneCurve() {
        // Returns a new curve with the same fixed parameters rather than sharing this one's state.
        return new Sect233K1Curve();
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] points, int count) {
        // Each point takes 8 longs: x words are packed from offset and y words from offset + 4.
        // For count 3 the array holds 24 longs, and the second point's x fills 8 to 11 and its y
        // 12 to 15. Coordinates must be BinaryField233Element, or the casts fail.
        long[] limbs = new long[(count * 8)];
        int offset = 0;
        for (int index = 0; index < count; index++) {
            CodeBlock point = points[index];
            CborCodec.packLimbs(offset, ((BinaryField233Element) point.x).words, limbs);
            CborCodec.packLimbs(offset + 4, ((BinaryField233Element) point.y).words, limbs);
            offset += 8;
        }
        return new PrecomputedTable(this, count, limbs, 24);
    }

    @Override
    public final CodeBlock createPoint(FieldElement x, FieldElement y) {
        return new BinaryFieldPoint(this, x, y, 11);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new BinaryFieldPoint(this, x, y, zs, 11);
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger x) {
        return new BinaryField233Element(x);
    }

    @Override
    public final int getFieldSize() {
        return 233;
    }

    @Override
    public final CodeBlock getInfinity() {
        return this.infinityPoint;
    }

    @Override
    public final boolean isKoblitz() {
        return false;
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        return i == 6;
    }
}
