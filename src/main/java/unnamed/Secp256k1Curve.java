/*
 * Defines the curve y^2 = x^3 + 7 over the prime Secp256k1Element.PRIME, with the group order set
 * from a fixed hex constant. The curve's coordinateSystem is 2, the only value that
 * supportsCoordinateSystem accepts. createLookupTable flattens point coordinates into an int array
 * for PrecomputedTable. randomFieldElement draws nonzero field elements by rejection sampling.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class Secp256k1Curve extends PrimeCurveBase {
    public static final BigInteger Q = Secp256k1Element.PRIME;
    /**
     * A single z value equal to one, shared by every point that createPoint makes.
     */
    public static final FieldElement[] precomputedBase = {new Secp256k1Element(BigIntConstants.ONE)};
    public final CurvePoint infinity = new CurvePoint(this, null, null, 11);

    public Secp256k1Curve() {
        super(Q);
        this.coefficientA = new Secp256k1Element(BigIntConstants.ZERO);
        this.coefficientB = new Secp256k1Element(BigInteger.valueOf(7L));
        this.order = new BigInteger(1, HexCodec.decode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141"));
        // Cofactor 1, so every point except infinity lies in the group of the given order.
        this.cofactor = BigInteger.valueOf(1L);
        this.coordinateSystem = 2;
    }

    @Override
    public final CurveBase cloneCurve() {
        return new Secp256k1Curve();
    }

    @Override
    public final Curve25519Field createLookupTable(CodeBlock[] points, int len) {
        // Each point takes 16 ints, with x limbs at pos and y limbs at pos + 8, so point 2 starts
        // at index 32.
        int[] table = new int[len * 16];
        int pos = 0;
        for (int i = 0; i < len; i++) {
            CodeBlock point = points[i];
            CborCodec.copyInts(pos, ((Secp256k1Element) point.x).limbs, table);
            CborCodec.copyInts(pos + 8, ((Secp256k1Element) point.y).limbs, table);
            pos += 16;
        }
        return new PrecomputedTable(this, len, table, 10);
    }

    @Override
    public final CodeBlock createPoint(FieldElement x, FieldElement y) {
        return new CurvePoint(this, x, y, precomputedBase, 11);
    }

    @Override
    public final CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new CurvePoint(this, x, y, zs, 11);
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger value) {
        return new Secp256k1Element(value);
    }

    public final int getFieldByteSize() {
        // 32 bytes hold the 256-bit field size.
        return 32;
    }

    @Override
    public final int getFieldSize() {
        return 256;
    }

    @Override
    public final CodeBlock getInfinity() {
        return this.infinity;
    }

    public final FieldElement randomFieldElement(SecureRandom secureRandom) {
        int[] limbs = new int[8];
        // The inner loop redraws 32 bytes until Checks2.lessThan against Curve25519Field.MODULUS
        // returns nonzero. The outer loop redraws while Checks2.isZero reports all-zero limbs, so
        // zero is never returned.
        do {
            byte[] bytes = new byte[32];
            do {
                secureRandom.nextBytes(bytes);
                ProtocolCodecs.bytesToInts(0, 8, bytes, limbs);
            } while (Checks2.lessThan(8, limbs, Curve25519Field.MODULUS) == 0);
        } while (Checks2.isZero(8, limbs) != 0);
        return new Secp256k1Element(limbs);
    }

    @Override
    public final boolean supportsCoordinateSystem(int coord) {
        return coord == 2;
    }

    @Override
    public final BigInteger getQ() {
        return Q;
    }
}
