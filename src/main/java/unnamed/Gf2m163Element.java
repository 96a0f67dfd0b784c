/*
 * Represents an element of the binary field GF(2^163) as three 64-bit limbs, with limb 0 holding
 * the lowest coefficients. The limb-level multiply, reduce and repeated-square steps are delegated
 * to Gf2m163Field, and bit spreading to Bytes2. Addition is a limb-wise XOR, so negation returns
 * the receiver unchanged. Results go into newly allocated limb arrays. The combined operations
 * keep double-length products unreduced and reduce only once at the end.
 */
package unnamed;

import java.math.BigInteger;

public final class Gf2m163Element
extends AbstractFieldElement {

    /**
     * Coefficient i sits in bit i mod 64 of limb i / 64, so a reduced value uses only the low 35
     * bits of x[2] (163 = 128 + 35). The array passed to the constructor is stored as is, not
     * copied.
     */
    public final long[] x;

    public Gf2m163Element(long[] x) {
        this.x = x;
    }

    public Gf2m163Element(BigInteger bigInteger) {
        // Accepts only non-negative values of at most 163 bits, so any accepted value is already a
        // reduced element; anything else goes to ErrorReporter.fail.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 0xA3) {
            ErrorReporter.fail("x value invalid for SecT163FieldElement");
            throw null;
        }
        this.x = Utils.toLongLimbs(0xA3, bigInteger);
    }

    @Override
    public final FieldElement divide(FieldElement b) {
        // Division is multiplication by the inverse of b, so b must be nonzero.
        return this.multiply3(b.invert());
    }

    @Override
    public final FieldElement squareRoot() {
        // In characteristic 2 a square root splits the coefficients into two deinterleaved halves:
        // one half is added directly and the other is multiplied by the fixed SQRT_FACTOR.
        long[] z = new long[3];
        long[] tt = new long[3];
        long u0 = Bytes2.deinterleave(this.x[0]);
        long u1 = Bytes2.deinterleave(this.x[1]);
        // Gathers the upper 32-bit halves of the three deinterleaved limbs into a two-limb value,
        // the part that goes through the multiplication.
        tt[0] = u1 & 0xFFFFFFFF00000000L | u0 >>> 32;
        long u2 = Bytes2.deinterleave(this.x[2]);
        tt[1] = u2 >>> 32;
        Gf2m163Field.multiply(tt, Gf2m163Field.SQRT_FACTOR, z);
        // The lower halves are XORed straight into the product, which is field addition.
        z[0] = z[0] ^ (u1 << 32 | u0 & 0xFFFFFFFFL);
        z[1] = z[1] ^ u2 & 0xFFFFFFFFL;
        return new Gf2m163Element(z);
    }

    @Override
    public final int getFieldSize() {
        return 0xA3;
    }

    @Override
    public final FieldElement square() {
        // Squaring is linear over GF(2): spreading bit i to position 2i gives the unreduced square
        // in six limbs, which reduce folds back into three.
        long[] z = new long[3];
        long[] tt = new long[6];
        Bytes2.expandBits(3, this.x, tt);
        Gf2m163Field.reduce(tt, z);
        return new Gf2m163Element(z);
    }

    @Override
    public final FieldElement multiplyWithAccumulator(FieldElement a, FieldElement b) {
        // Computes this^2 + a*b: both terms are built unreduced in the double-length accumulator
        // and reduced once. Arguments must be Gf2m163Element, or the casts fail.
        long[] ax = ((Gf2m163Element)a).x;
        long[] bx = ((Gf2m163Element)b).x;
        long[] array5 = new long[6];
        long[] tt = new long[6];
        Bytes2.expandBits(3, this.x, tt);
        Gf2m163Field.addExt(array5, tt, array5);
        long[] tt2 = new long[8];
        Gf2m163Field.multiplyExt(ax, bx, tt2);
        Gf2m163Field.addExt(array5, tt2, array5);
        long[] z = new long[3];
        Gf2m163Field.reduce(array5, z);
        return new Gf2m163Element(z);
    }

    @Override
    public final FieldElement negate() {
        return this;
    }

    @Override
    public final FieldElement squareN(int i) {
        // A zero or negative count returns the receiver itself, not a copy.
        if (i < 1) {
            return this;
        }
        long[] z = new long[3];
        Gf2m163Field.squareN(i, this.x, z);
        return new Gf2m163Element(z);
    }

    @Override
    public final FieldElement invert() {
        long[] z = new long[3];
        // Zero has no inverse: it is reported through Errors.fail and null is returned.
        if (FieldElement.isZeroLimbs(this.x)) {
            Errors.fail();
            return null;
        }
        long[] ff = new long[3];
        long[] tt = new long[3];
        long[] tt2 = new long[6];
        // Raises x to 2^163 - 2, which is 1/x for nonzero x in this field. One initial squaring
        // plus the chain's squaring counts of 1, 1, 3, 3, 9, 9, 27, 27 and 81 make 162 squarings,
        // interleaved with multiplications that accumulate the needed powers.
        Bytes2.expandBits(3, this.x, tt2);
        Gf2m163Field.reduce(tt2, ff);
        Gf2m163Field.squareN(1, ff, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(1, tt, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(3, ff, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(3, tt, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(9, ff, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(9, tt, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(27, ff, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(27, tt, tt);
        Gf2m163Field.multiply(ff, tt, ff);
        Gf2m163Field.squareN(81, ff, tt);
        Gf2m163Field.multiply(ff, tt, z);
        return new Gf2m163Element(z);
    }

    @Override
    public final boolean isBinaryField() {
        return true;
    }

    @Override
    public final boolean testBitZero() {
        return (this.x[0] & 1L) != 0L;
    }

    @Override
    public final int trace() {
        // The trace of an element of this field depends only on coefficients 0 and 157 (bit 29 of
        // the top limb, as 128 + 29 = 157), so it is the XOR of those two bits.
        return (int)(this.x[0] ^ this.x[2] >>> 29) & 1;
    }

    @Override
    public final FieldElement add(FieldElement b) {
        long[] tempY = ((Gf2m163Element)b).x;
        // Field addition is a XOR of matching limbs and never needs a reduction.
        long[] ansY = new long[]{this.x[0] ^ tempY[0], this.x[1] ^ tempY[1], this.x[2] ^ tempY[2]};
        return new Gf2m163Element(ansY);
    }

    @Override
    public final FieldElement addOne() {
        // Adding 1 flips only coefficient 0.
        long[] ansY = new long[]{this.x[0] ^ 1L, this.x[1], this.x[2]};
        return new Gf2m163Element(ansY);
    }

    @Override
    public final BigInteger toBigInteger() {
        return FieldElement.limbsToBigInteger(this.x);
    }

    @Override
    public final boolean isOne() {
        if (this.x[0] != 1L) {
            return false;
        }
        for (int i = 1; i < 3; ++i) {
            if (this.x[i] == 0L) continue;
            return false;
        }
        return true;
    }

    @Override
    public final boolean isZero() {
        return FieldElement.isZeroLimbs(this.x);
    }

    @Override
    public final FieldElement multiplyAdd(FieldElement b, FieldElement x, FieldElement y) {
        // Delegates to multiplyAddPair, giving this*b + x*y.
        return this.multiplyAddPair(b, x, y);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Gf2m163Element)) {
            return false;
        }
        long[] otherX = ((Gf2m163Element)obj).x;
        // Compares the raw limbs, so two elements are equal only when all three limbs match
        // exactly.
        for (int i = 2; i >= 0; --i) {
            if (this.x[i] == otherX[i]) continue;
            return false;
        }
        return true;
    }

    @Override
    public final FieldElement halfTrace() {
        long[] z = new long[3];
        long[] tt = new long[6];
        // Starts from x and runs 81 rounds (i = 1, 3, ..., 161). Each round squares twice and adds
        // x, so the result is x + x^4 + x^16 + ..., the sum of x^(4^k) for k = 0 to 81.
        System.arraycopy(this.x, 0, z, 0, 3);
        for (int i = 1; i < 0xA3; i += 2) {
            Bytes2.expandBits(3, z, tt);
            Gf2m163Field.reduce(tt, z);
            Bytes2.expandBits(3, z, tt);
            Gf2m163Field.reduce(tt, z);
            z[0] = z[0] ^ this.x[0];
            z[1] = z[1] ^ this.x[1];
            z[2] = z[2] ^ this.x[2];
        }
        return new Gf2m163Element(z);
    }

    @Override
    public final int hashCode() {
        // Combines the three-limb hash with a fixed constant.
        return 0x27FB3 ^ Objects2.hashLongs(this.x, 3);
    }

    @Override
    public final FieldElement multiply3(FieldElement b2) {
        long[] array3 = new long[3];
        long[] array4 = ((Gf2m163Element)b2).x;
        // Plain field product of this and b2, reduced to three limbs.
        Gf2m163Field.multiply(this.x, array4, array3);
        return new Gf2m163Element(array3);
    }

    @Override
    public final FieldElement multiplyAddPair(FieldElement b2, FieldElement b3, FieldElement b4) {
        // Computes this*b2 + b3*b4. Both unreduced products are summed in a six-limb accumulator,
        // so only one reduction is needed.
        long[] ax = ((Gf2m163Element)b2).x;
        long[] bx = ((Gf2m163Element)b3).x;
        long[] cx = ((Gf2m163Element)b4).x;
        long[] array4 = new long[6];
        long[] tt = new long[8];
        Gf2m163Field.multiplyExt(this.x, ax, tt);
        Gf2m163Field.addExt(array4, tt, array4);
        long[] tt2 = new long[8];
        Gf2m163Field.multiplyExt(bx, cx, tt2);
        Gf2m163Field.addExt(array4, tt2, array4);
        long[] z = new long[3];
        Gf2m163Field.reduce(array4, z);
        return new Gf2m163Element(z);
    }
}
