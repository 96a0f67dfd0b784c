/*
 * Represents an element of the binary field GF(2^283) as five 64-bit limbs, with limbs[0] holding
 * the lowest bits, as the byte layout in toBigInteger shows. Addition is limbwise XOR, so
 * subtraction is the same as addition and negation changes nothing. ExceptionUtil routines do the
 * multiplying and squaring on limb arrays. Wider 9- or 10-limb buffers hold unreduced products
 * until ExceptionUtil.reduce folds them back to five limbs. Operations return new elements, except
 * negate and squarePow with pow below 1, which return this.
 */
package unnamed;

import java.math.BigInteger;

public final class BinaryField283Element extends AbstractFieldElement {

    public final long[] limbs;

    public BinaryField283Element(BigInteger x) {
        // Only non-negative values of at most 283 bits pass: 2^283 - 1 is accepted and 2^283,
        // which has 284 bits, is rejected.
        if (x == null || x.signum() < 0 || x.bitLength() > 283) {
            ErrorReporter.fail("x value invalid for SecT283FieldElement");
            throw null;
        }
        this.limbs = Checks2.fromBigInteger(283, x);
    }

    @Override
    public final FieldElement divide(FieldElement other) {
        return multiply(other.invert());
    }

    @Override
    public final FieldElement sqrt() {
        long[] outZz = new long[5];
        long[] tt = new long[5];

        // The low 32 bits of each deinterleaved limb form one half of the bits and the high 32
        // bits the other half. tt packs the high halves of all five limbs into three limbs, two
        // halves per limb.
        long v0 = ProtocolCodecs.deinterleave(limbs[0]);
        long v1 = ProtocolCodecs.deinterleave(limbs[1]);
        tt[0] = (v1 & 0xFFFFFFFF00000000L) | (v0 >>> 32);

        long v2 = ProtocolCodecs.deinterleave(limbs[2]);
        long v3 = ProtocolCodecs.deinterleave(limbs[3]);
        tt[1] = (v3 & 0xFFFFFFFF00000000L) | (v2 >>> 32);

        long v4 = ProtocolCodecs.deinterleave(limbs[4]);
        tt[2] = v4 >>> 32;


        // The packed high halves are multiplied by ExceptionUtil.SQRT_FACTOR, and then the low
        // halves, packed the same way, are XORed into the product.
        ExceptionUtil.multiply(tt, ExceptionUtil.SQRT_FACTOR, outZz);

        outZz[0] ^= (v0 & 0xFFFFFFFFL) | (v1 << 32);
        outZz[1] ^= (v2 & 0xFFFFFFFFL) | (v3 << 32);
        outZz[2] ^= v4 & 0xFFFFFFFFL;

        return new BinaryField283Element(outZz);
    }

    @Override
    public final int getFieldSize() {
        return 283;
    }

    @Override
    public final FieldElement square() {
        long[] out = new long[5];
        ExceptionUtil.square(limbs, out);
        return new BinaryField283Element(out);
    }

    @Override
    public final FieldElement squarePlusProduct(FieldElement x, FieldElement y) {
        long[] ls0 = ((BinaryField283Element) x).limbs;
        long[] ls1 = ((BinaryField283Element) y).limbs;
        long[] m = new long[9];
        long[] tt = new long[9];

        // Computes a·a + x·y by XORing both unreduced products into m and reducing only once.
        ExceptionUtil.squareExt(limbs, tt);
        ExceptionUtil.addExt(m, tt, m);
        long[] tt2 = new long[10];
        ExceptionUtil.multiplyExt(ls0, ls1, tt2);
        ExceptionUtil.addExt(m, tt2, m);
        long[] z = new long[5];
        ExceptionUtil.reduce(m, z);
        return new BinaryField283Element(z);
    }

    @Override
    public final FieldElement squarePow(int pow) {
        // A zero or negative pow returns this. Otherwise squareN squares pow times, which gives
        // a^(2^pow).
        if (pow < 1) {
            return this;
        }
        long[] z = new long[5];
        ExceptionUtil.squareN(pow, limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public final FieldElement invert() {
        long[] output = new long[5];
        // Scans for any nonzero limb. The first one found runs the whole inversion and returns, so
        // the loop finishes only for zero.
        for (int i = 0; i < 5; ++i) {
            if (limbs[i] != 0L) {
                long[] t0 = new long[5];
                long[] t1 = new long[5];
                // This addition chain computes a^(2^283 - 2), the inverse by Fermat's little
                // theorem. Exponents of the form 2^k - 1 grow through k = 2, 4, 8, 16, 17, 34, 35,
                // 70, 140, 141 and 282, and the final square turns 2^282 - 1 into 2^283 - 2.
                ExceptionUtil.square(limbs, t0);
                ExceptionUtil.multiply(t0, limbs, t0);
                ExceptionUtil.squareN(2, t0, t1);
                ExceptionUtil.multiply(t1, t0, t1);
                ExceptionUtil.squareN(4, t1, t0);
                ExceptionUtil.multiply(t0, t1, t0);
                ExceptionUtil.squareN(8, t0, t1);
                ExceptionUtil.multiply(t1, t0, t1);
                ExceptionUtil.square(t1, t1);
                ExceptionUtil.multiply(t1, limbs, t1);
                ExceptionUtil.squareN(17, t1, t0);
                ExceptionUtil.multiply(t0, t1, t0);
                ExceptionUtil.square(t0, t0);
                ExceptionUtil.multiply(t0, limbs, t0);
                ExceptionUtil.squareN(35, t0, t1);
                ExceptionUtil.multiply(t1, t0, t1);
                ExceptionUtil.squareN(70, t1, t0);
                ExceptionUtil.multiply(t0, t1, t0);
                ExceptionUtil.square(t0, t0);
                ExceptionUtil.multiply(t0, limbs, t0);
                ExceptionUtil.squareN(141, t0, t1);
                ExceptionUtil.multiply(t1, t0, t1);
                ExceptionUtil.square(t1, output);
                return new BinaryField283Element(output);
            }
        }
        // When every limb is zero there is no inverse, so Log.fail() is called and null is
        // returned.
        Log.fail();
        return null;
    }

    @Override
    public final boolean testBitZero() {
        return (limbs[0] & 1L) != 0L;
    }

    @Override
    public final FieldElement add(FieldElement other) {
        long[] ls0 = limbs;
        long[] ls1 = ((BinaryField283Element) other).limbs;
        return new BinaryField283Element(new long[]{ls0[0] ^ ls1[0], ls0[1] ^ ls1[1], ls0[2] ^ ls1[2], ls0[3] ^ ls1[3], ls0[4] ^ ls1[4]});
    }

    @Override
    public final BigInteger toBigInteger() {
        // Builds a big-endian 40-byte buffer in which limb i goes to offset (4 - i) * 8. So
        // limbs[4] fills bytes 0 to 7 and limbs[0] fills bytes 32 to 39. Zero limbs are skipped
        // because the buffer starts zeroed.
        byte[] paddedBytes = new byte[40];
        for (int i = 0; i < 5; i++) {
            long digit = limbs[i];
            if (digit != 0) {
                ProtocolCodecs.writeLong(digit, (4 - i) << 3, paddedBytes);
            }
        }
        return new BigInteger(1, paddedBytes);
    }

    @Override
    public final boolean isOne() {
        if (limbs[0] != 1L) {
            return false;
        }
        for (int i = 1; i < 5; ++i) {
            if (limbs[i] != 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final FieldElement addOne() {
        long[] values = limbs;
        // Adding one flips only bit 0 of the lowest limb.
        return new BinaryField283Element(new long[]{values[0] ^ 1L, values[1], values[2], values[3], values[4]});
    }

    @Override
    public final boolean isZero() {
        for (int i = 0; i < 5; i++) {
            if (limbs[i] != 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BinaryField283Element)) {
            return false;
        }
        long[] ls1 = ((BinaryField283Element) obj).limbs;
        for (int i = 4; i >= 0; --i) {
            if (limbs[i] != ls1[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects2.hashLongs(limbs, 5) ^ 0x2b33ab;
    }

    @Override
    public final FieldElement halfTrace() {
        long[] m = new long[5];
        long[] tt = new long[9];
        m[0] = limbs[0];
        m[1] = limbs[1];
        m[2] = limbs[2];
        m[3] = limbs[3];
        m[4] = limbs[4];
        // Each pass squares twice and then adds a back in. After the 141 passes for i = 1, 3, ...,
        // 281, m holds a + a^4 + a^16 + ... + a^(4^141).
        int i = 1;
        while (i < 283) {
            ExceptionUtil.squareExt(m, tt);
            ExceptionUtil.reduce(tt, m);
            ExceptionUtil.squareExt(m, tt);
            ExceptionUtil.reduce(tt, m);
            m[0] ^= limbs[0];
            m[1] ^= limbs[1];
            m[2] ^= limbs[2];
            m[3] ^= limbs[3];
            m[4] ^= limbs[4];
            i += 2;
        }
        return new BinaryField283Element(m);
    }

    @Override
    public final boolean isBinaryField() {
        return true;
    }

    @Override
    public final int trace() {
        // The result is bit 0 XOR bit 271, because limbs[4] >>> 15 moves bit 4 * 64 + 15 = 271
        // down to bit 0.
        long t0 = limbs[0] ^ (limbs[4] >>> 15);
        return (int) t0 & 1;
    }

    @Override
    public final FieldElement multiply(FieldElement other) {
        long[] z = new long[5];
        ExceptionUtil.multiply(limbs, ((BinaryField283Element) other).limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public final FieldElement multiplyMinusProduct(FieldElement b, FieldElement x, FieldElement y) {
        // In characteristic 2 subtraction equals addition, so this delegates to
        // multiplyPlusProduct.
        return multiplyPlusProduct(b, x, y);
    }

    @Override
    public final FieldElement multiplyPlusProduct(FieldElement b, FieldElement x, FieldElement y) {
        long[] ls0 = limbs;
        long[] ls1 = ((BinaryField283Element) b).limbs;
        long[] ls2 = ((BinaryField283Element) x).limbs;
        long[] ls3 = ((BinaryField283Element) y).limbs;
        long[] m = new long[9];
        long[] tt = new long[10];
        // Computes this·b + x·y by XORing both unreduced products into m and reducing once.
        ExceptionUtil.multiplyExt(ls0, ls1, tt);
        ExceptionUtil.addExt(m, tt, m);
        long[] tt2 = new long[10];
        ExceptionUtil.multiplyExt(ls2, ls3, tt2);
        ExceptionUtil.addExt(m, tt2, m);
        long[] z = new long[5];
        ExceptionUtil.reduce(m, z);
        return new BinaryField283Element(z);
    }

    @Override
    public final FieldElement negate() {
        return this;
    }

    public BinaryField283Element(long[] limbs) {
        // Stores the given array itself, with no copy and no length check. It needs at least five
        // limbs, since methods read limbs[0] to limbs[4], and it must not be changed afterwards.
        this.limbs = limbs;
    }
}
