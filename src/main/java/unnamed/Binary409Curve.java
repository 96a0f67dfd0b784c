/*
 * Defines a binary-field elliptic curve whose field elements are GF2m409FieldElement values. The
 * constructor sets coefficient a to one, coefficient b and the group order from fixed hex
 * constants, and the cofactor to 2. The overrides then build field elements, points and lookup
 * tables that all use that one element type. Every point, including the shared infinity point, is
 * created with the same constant 16.
 */
package unnamed;

import java.math.BigInteger;

public final class Binary409Curve extends AbstractF2mCurve {
    public static final FieldElement[] generators = {new GF2m409FieldElement(BigIntConstants.ONE)};
    public final BinaryFieldPoint infinity;

    public Binary409Curve() {
        super(409, 87, 0, 0);
        // Infinity has null coordinates and belongs to this curve instance, so it can only be
        // built once super has run.
        this.infinity = new BinaryFieldPoint(this, null, null, 16);
        this.coefficientA = new GF2m409FieldElement(BigInteger.valueOf(1));
        this.coefficientB = new GF2m409FieldElement(new BigInteger(1, HexCodec.decode("0021A5C2C8EE9FEB5C4B9A753B7B476B7FD6422EF1F3DD674761FA99D6AC27C8A9A197B272822F6CD57A55AA4F50AE317B13545F")));
        this.order = new BigInteger(1, HexCodec.decode("010000000000000000000000000000000000000000000000000001E2AAD6A612F33307BE5FA47C3C9E052F838164CD37D9A21173"));
        this.cofactor = BigInteger.valueOf(2);
        // This is the only value supportsCoordinateSystem accepts.
        this.coordinateSystem = 6;
    }

    @Override
    public final CurveBase cloneCurve() {
        return new Binary409Curve();
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] codeBlockArr, int size) {
        // Each point takes 14 longs: x in the first seven and y in the next seven, since 7 × 64 =
        // 448 bits holds 409. For example, size 3 gives 42 longs and the second point's x starts
        // at 14. codeBlockArr needs at least size entries, and every coordinate must be a
        // GF2m409FieldElement or the cast fails.
        long[] table = new long[(size * 14)];
        int off = 0;
        for (int i = 0; i < size; i++) {
            CodeBlock codeBlock = codeBlockArr[i];
            FieldElement.copyWords(off, ((GF2m409FieldElement) codeBlock.x).limbs, table);
            FieldElement.copyWords(off + 7, ((GF2m409FieldElement) codeBlock.y).limbs, table);
            off += 14;
        }
        return new PrecomputedTable(this, size, table, 29);
    }

    @Override
    public final CodeBlock createPoint(FieldElement fieldElement, FieldElement fieldElement2) {
        return new BinaryFieldPoint(this, fieldElement, fieldElement2, 16);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement fieldElement, FieldElement fieldElement2, FieldElement[] fieldElementArr) {
        return new BinaryFieldPoint(this, fieldElement, fieldElement2, fieldElementArr, 16);
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger bigInteger) {
        return new GF2m409FieldElement(bigInteger);
    }

    @Override
    public final int getFieldSize() {
        return 409;
    }

    @Override
    public final CodeBlock getInfinity() {
        return this.infinity;
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        return i == 6;
    }

    @Override
    public final boolean isKoblitz() {
        return false;
    }
}
