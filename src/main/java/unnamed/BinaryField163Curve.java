/*
 * Defines a single elliptic curve over the 163-bit binary field by fixing its coefficients, group
 * order and cofactor. It also supplies the factories the base class uses to make field elements,
 * points and precomputed tables for it.
 */
package unnamed;

import java.math.BigInteger;

public final class BinaryField163Curve extends AbstractF2mCurve {
    public static final FieldElement[] generators = new FieldElement[]{new Gf2m163Element(BigIntConstants.ONE)};
    /**
     * The point at infinity has null coordinates; each curve instance holds its own, and
     * getInfinity returns that same object every time.
     */
    public final BinaryFieldPoint infinity = new BinaryFieldPoint(this, null, null, 7);

    public BinaryField163Curve() {
        super(163, 3, 6, 7);
        BigInteger bigInteger = BigInteger.valueOf(1L);
        // Coefficient a is 1, while b and the order come from fixed big-endian hex constants read
        // as non-negative values (signum 1).
        this.coefficientA = new Gf2m163Element(bigInteger);
        bigInteger = new BigInteger(1, HexCodec.decode("020A601907B8C953CA1481EB10512F78744A3205FD"));
        this.coefficientB = new Gf2m163Element(bigInteger);
        bigInteger = new BigInteger(1, HexCodec.decode("040000000000000000000292FE77E70C12A4234C33"));
        this.order = bigInteger;
        this.cofactor = BigInteger.valueOf(2L);
        // This must match supportsCoordinateSystem, which accepts only 6.
        this.coordinateSystem = 6;
    }

    @Override
    public final CurveBase cloneCurve() {
        // Returns a fresh curve, so no state is shared with this one.
        return new BinaryField163Curve();
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] points, int n) {
        // Each point takes 6 words: 3 for x, then 3 for y.
        long[] lArray = new long[n * 6];
        // Example: for n = 3 the array holds 18 longs, and the third point's x starts at offset 12
        // with its y at 15. Each coordinate must be a Gf2m163Element or the cast throws
        // ClassCastException, and points needs at least n entries.
        int offset = 0;
        for (int i = 0; i < n; i++) {
            CodeBlock codeBlock = points[i];
            FieldElement.copyWords(offset, ((Gf2m163Element) codeBlock.x).x, lArray);
            FieldElement.copyWords(offset + 3, ((Gf2m163Element) codeBlock.y).x, lArray);
            offset += 6;
        }
        return new PrecompTable(this, n, lArray, 20);
    }

    @Override
    public final CodeBlock createPoint(FieldElement clamp, FieldElement clamp2) {
        return new BinaryFieldPoint(this, clamp, clamp2, 7);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new BinaryFieldPoint(this, x, y, zs, 7);
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger bigInteger) {
        return new Gf2m163Element(bigInteger);
    }

    @Override
    public final int getFieldSize() {
        return 163;
    }

    @Override
    public final CodeBlock getInfinity() {
        return this.infinity;
    }

    @Override
    public final boolean supportsCoordinateSystem(int n) {
        return n == 6;
    }

    @Override
    public final boolean isKoblitz() {
        return false;
    }
}
