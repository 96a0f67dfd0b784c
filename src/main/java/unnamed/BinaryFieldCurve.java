/*
 * Models a curve over a binary field of degree m: it turns BigInteger coefficients into arrays of
 * 64-bit words and builds points, clones and lookup tables from that shape. The constructors set
 * degree and the k values before converting a and b, because fromBigInteger reads them to bound
 * the value and to pick the reduction list. Both fromBigInteger and createLookupTable pass k1
 * alone when k2 and k3 are zero, and all three otherwise. Coordinates are held as long words,
 * least significant first, and createLookupTable copies them straight into one flat table.
 */
package unnamed;

import java.math.BigInteger;

public final class BinaryFieldCurve extends AbstractF2mCurve {
    public int degree;
    public int k1;
    public int k2;
    public int k3;
    public BinaryFieldPoint infinity;

    /**
     * Passing zero for k2 and k3 makes fromBigInteger and createLookupTable use the single-entry
     * list {k1}.
     */
    public BinaryFieldCurve(int m, int k1, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
        this(m, k1, 0, 0, a, b, order, cofactor);
    }

    public BinaryFieldCurve(int m, int k1, int k2, int k3, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
        super(m, k1, k2, k3);
        this.degree = m;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
        this.order = order;
        this.cofactor = cofactor;
        // The point at infinity has null coordinates and is built once per curve; getInfinity
        // returns this same instance.
        this.infinity = new BinaryFieldPoint(this, null, null, 0);
        // Must come after the field assignments above, since fromBigInteger rejects values longer
        // than degree bits and reads k1 to k3.
        this.coefficientA = this.fromBigInteger(a);
        this.coefficientB = this.fromBigInteger(b);
        // Value 6 is one of the three that supportsCoordinateSystem accepts.
        this.coordinateSystem = 6;
    }

    /**
     * Sets only the superclass state; degree, the k values, the coefficients and infinity keep
     * their defaults until cloneCurve assigns them.
     */
    public BinaryFieldCurve(int m, int k1, int k2, int k3) {
        super(m, k1, k2, k3);
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] points, int numPoints) {
        int k1 = this.k1;
        int k3 = this.k3;
        // Rounds the bit count up to whole 64-bit words; degree 163 gives (163 + 63) >>> 6 = 3.
        int wordCount = (degree + 63) >>> 6;
        int[] reductionIds = (this.k2 == 0 && k3 == 0) ? new int[]{k1} : new int[]{k1, this.k2, k3};
        // Each point takes two slots of wordCount longs, x then y, so 4 points at 3 words need 24
        // longs.
        long[] limbs = new long[numPoints * wordCount * 2];
        int pos = 0;
        for (int i = 0; i < numPoints; i++) {
            CodeBlock p = points[i];
            long[] w0 = ((BinaryFieldElement) p.x).bits.config;
            // A coordinate with fewer words than wordCount leaves the rest of its slot zero,
            // because pos still advances by the full slot.
            System.arraycopy(w0, 0, limbs, pos, w0.length);
            pos += wordCount;
            long[] w1 = ((BinaryFieldElement) p.y).bits.config;
            System.arraycopy(w1, 0, limbs, pos, w1.length);
            pos += wordCount;
        }
        return new CtTable(this, numPoints, wordCount, limbs, reductionIds);
    }

    @Override
    public final CodeBlock createPoint(FieldElement x, FieldElement y) {
        return new BinaryFieldPoint(this, x, y, 0);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new BinaryFieldPoint(this, x, y, zs, 0);
    }

    @Override
    public final CurveBase cloneCurve() {
        int m = degree;
        int k1 = this.k1;
        int k2 = this.k2;
        int k3 = this.k3;
        FieldElement a = coefficientA;
        FieldElement b = this.coefficientB;
        BigInteger order = this.order;
        BigInteger cofactor = this.cofactor;
        // The clone shares the same coefficient objects and the same order and cofactor
        // references, but gets its own infinity point bound to the clone.
        BinaryFieldCurve cloned = new BinaryFieldCurve(m, k1, k2, k3);
        cloned.degree = m;
        cloned.k1 = k1;
        cloned.k2 = k2;
        cloned.k3 = k3;
        cloned.order = order;
        cloned.cofactor = cofactor;
        cloned.infinity = new BinaryFieldPoint(cloned, null, null, 0);
        cloned.coefficientA = a;
        cloned.coefficientB = b;
        cloned.coordinateSystem = 6;
        return cloned;
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger x) {
        // Values with more bits than the field degree are rejected; for degree 163 that is
        // anything at or above 2^163.
        if (x == null || x.signum() < 0 || x.bitLength() > degree) {
            ErrorReporter.invalidArgument("x value invalid in F2m field element");
            return null;
        }
        int[] ks = (k2 | k3) == 0 ? new int[]{k1} : new int[]{k1, k2, k3};
        Gf2Words bits = new Gf2Words();
        if (x.signum() < 0) {
            ErrorReporter.invalidArgument("invalid F2m field value");
            return null;
        }
        // Zero becomes a single zero word rather than an empty array.
        if (x.signum() == 0) {
            bits.config = new long[]{0L};
            return new BinaryFieldElement(degree, ks, bits);
        }
        // toByteArray is big-endian two's complement and can start with a 0 sign byte, which is
        // skipped so it does not count toward the word total.
        byte[] bytes = x.toByteArray();
        int start = 0;
        int bytesLength = bytes.length;
        if (bytes[0] == 0) {
            start = 1;
            bytesLength--;
        }
        // Words are filled from the most significant end: config[nWords - 1] gets the top bytes
        // and config[0] the lowest eight.
        int nWords = (bytesLength + 7) / 8;
        bits.config = new long[nWords];
        // idx marks the end of the leading partial word; for 2^64 + 5 the nine bytes give nWords
        // 2, idx 1, config[1] = 1 and config[0] = 5, and when the length is a multiple of eight
        // idx equals start and the partial step is skipped.
        int idx = bytesLength % 8 + start;
        int i = nWords - 1;
        // The leading partial word holds the bytes that do not fill a whole 64-bit word
        if (start < idx) {
            long tmp = 0L;
            for (int j = start; j < idx; j++) {
                tmp = (tmp << 8) | (bytes[j] & 255);
            }
            bits.config[i--] = tmp;
        }
        for (; i >= 0; i--) {
            long tmp = 0L;
            for (int j = 0; j < 8; j++) {
                tmp = (tmp << 8) | (bytes[idx++] & 255);
            }
            bits.config[i] = tmp;
        }
        return new BinaryFieldElement(degree, ks, bits);
    }

    @Override
    public final ListFactory createDefaultMultiplier() {
        // Koblitz curves get a WindowedMultiplier built with 2; all other curves use the
        // superclass default.
        if (this.isKoblitz()) {
            return new WindowedMultiplier(2);
        }
        return super.createDefaultMultiplier();
    }

    @Override
    public final int getFieldSize() {
        return degree;
    }

    @Override
    public final CodeBlock getInfinity() {
        return infinity;
    }

    @Override
    public final boolean supportsCoordinateSystem(int coord) {
        // Only coordinate systems 0, 1 and 6 are accepted; the constructors set 6.
        return coord == 0 || coord == 1 || coord == 6;
    }
}
