/*
 * Curve over a 571-bit binary field. The constructor passes 571 and the values 2, 5 and 10 to the
 * parent, then sets coefficient a to one, coefficient b to a fixed constant, the group order,
 * cofactor 2 and coordinate system 6. Points are created as BinaryFieldPoint with the value 18.
 * createLookupTable packs point coordinates into a flat long array for PointTable.
 */
package unnamed;

import java.math.BigInteger;

public final class Sect571Curve extends AbstractF2mCurve {
    public static final FieldElement[] EMPTY_COORDINATES = {new Sect571FieldElement(BigIntConstants.ONE)};
    /**
     * Signum 1 reads the decoded bytes as a non-negative number; the constructor uses it as
     * coefficient b.
     */
    public static final Sect571FieldElement generator = new Sect571FieldElement(new BigInteger(1, HexCodec.decode("02F40E7E2221F295DE297117B7F3D62F5C6A97FFCB8CEFF1CD6BA8CE4A9A18AD84FFABBD8EFA59332BE7AD6756A66E294AFD185A78FF12AA520E4DE739BACA0C7FFEFF7F2955727A")));
    public static final Sect571FieldElement generatorCopy = (Sect571FieldElement) generator.sqrt();
    /**
     * Point with null coordinates that getInfinity returns.
     */
    public final BinaryFieldPoint precomputed = new BinaryFieldPoint(this, null, null, 18);

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        // Only system 6, the one the constructor selects, is accepted.
        return i == 6;
    }

    @Override
    public final CurveBase cloneCurve() {
        return new Sect571Curve();
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger value) {
        return new Sect571FieldElement(value);
    }

    @Override
    public final int getFieldSize() {
        return 571;
    }

    @Override
    public final CodeBlock getInfinity() {
        return this.precomputed;
    }

    @Override
    public final boolean isKoblitz() {
        return false;
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] points, int count) {
        // Each point takes 18 longs: 9 for x, then 9 for y.
        long[] table = new long[(count * 18)];
        // Advances by 18 per point: for count 3 the table has 54 longs, and point 2 stores x at 36
        // and y at 45.
        int offset = 0;
        for (int index = 0; index < count; index++) {
            CodeBlock point = points[index];
            // Casts assume every point uses Sect571FieldElement coordinates, and points must hold
            // at least count entries.
            FieldElement.copyWords(offset, ((Sect571FieldElement) point.x).limbs, table);
            FieldElement.copyWords(offset + 9, ((Sect571FieldElement) point.y).limbs, table);
            offset += 18;
        }
        return new PointTable(this, count, table, 1);
    }

    @Override
    public final CodeBlock createPoint(FieldElement x, FieldElement y) {
        return new BinaryFieldPoint(this, x, y, 18);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new BinaryFieldPoint(this, x, y, zs, 18);
    }

    public Sect571Curve() {
        super(571, 2, 5, 10);
        BigInteger one = BigInteger.valueOf(1);
        this.coefficientA = new Sect571FieldElement(one);
        this.coefficientB = generator;
        // The order is parsed as a non-negative number, like the constant for b.
        this.order = new BigInteger(1, HexCodec.decode("03FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE661CE18FF55987308059B186823851EC7DD9CA1161DE93D5174D66E8382E9BB2FE84E47"));
        // Cofactor 2, so the group has twice the number of points as the order above.
        this.cofactor = BigInteger.valueOf(2);
        this.coordinateSystem = 6;
    }
}
