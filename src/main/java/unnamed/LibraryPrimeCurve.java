package unnamed;

import java.math.BigInteger;

/**
 * A short Weierstrass curve y^2 = x^3 + ax + b over GF(q) with no arithmetic of its own: elements
 * are PrimeFieldElements, points CurvePoints (mode 12), and the group law that of CodeBlock.
 */
public final class LibraryPrimeCurve extends PrimeCurveBase {
    public final CurvePoint infinity;

    public LibraryPrimeCurve(BigInteger q, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
        super(q);
        this.coefficientA = fromBigInteger(a);
        this.coefficientB = fromBigInteger(b);
        this.order = order;
        this.cofactor = cofactor;
        this.infinity = new CurvePoint(this, null, null, 12);
    }

    @Override
    public CurveBase cloneCurve() {
        return new LibraryPrimeCurve(this.q, this.coefficientA.toBigInteger(), this.coefficientB.toBigInteger(), this.order, this.cofactor);
    }

    @Override
    public int getFieldSize() {
        return this.q.bitLength();
    }

    @Override
    public FieldElement fromBigInteger(BigInteger value) {
        return new PrimeFieldElement(this.q, null, value);
    }

    @Override
    public CodeBlock createPoint(FieldElement x, FieldElement y) {
        return new CurvePoint(this, x, y, 12);
    }

    @Override
    public CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new CurvePoint(this, x, y, zs, 12);
    }

    @Override
    public CodeBlock getInfinity() {
        return this.infinity;
    }

    /** Points are kept affine only. */
    @Override
    public boolean supportsCoordinateSystem(int coord) {
        return coord == 0;
    }

    @Override
    public Curve25519Field createLookupTable(CodeBlock[] points, int len) {
        CodeBlock[] rows = java.util.Arrays.copyOf(points, len);
        return new RowTable(rows);
    }

    /** A lookup table over points kept as they are. */
    public static final class RowTable extends AbstractLookupTable {
        public final CodeBlock[] rows;

        public RowTable(CodeBlock[] rows) {
            this.rows = rows;
        }

        @Override
        public int getSize() {
            return rows.length;
        }

        @Override
        public CodeBlock getPoint(int index) {
            return rows[index];
        }

        @Override
        public CodeBlock lookupConstantTime(int index) {
            // Every row is visited, so the time taken does not depend on index.
            CodeBlock selected = null;
            for (int i = 0; i < rows.length; i++) {
                selected = i == index ? rows[i] : selected;
            }
            return selected;
        }
    }
}
