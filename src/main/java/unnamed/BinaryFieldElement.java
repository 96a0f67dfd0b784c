/*
 * Represents an element of a binary field GF(2^degree) as a polynomial over GF(2). Its
 * coefficients are packed into the words of a Gf2Words, with word 0 holding the lowest powers.
 * Values are reduced modulo x^degree plus x^e for each e in exponents plus 1, the polynomial that
 * invert builds. Addition is XOR, squaring spreads bits apart and multiplication uses a 4-bit
 * window table, each followed by Gf2Words.reduceInPlace; inversion runs the extended Euclidean
 * algorithm, and square root and division are built on squarePow, invert and multiply. Results
 * keep the same degree and exponents but may reuse an operand's Gf2Words instance, so the in-place
 * XOR paths clone first.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Arrays;

public final class BinaryFieldElement extends AbstractFieldElement {
    /**
     * Field degree m; a reduced value fits in (m + 63) / 64 words, for example 3 words when m is
     * 163.
     */
    public final int degree;
    public final int termCount;
    /**
     * Middle exponents of the modulus, stored as given and passed on to every element derived from
     * this one.
     */
    public final int[] exponents;
    /**
     * Coefficient words, least significant word first: bit i of the polynomial is bit i % 64 of
     * word i / 64.
     */
    public final Gf2Words bits;

    public BinaryFieldElement(int n, int[] exponents, Gf2Words bits) {
        super();
        this.degree = n;
        // One middle exponent gives 2 and any other length gives 3; equals is the only reader of
        // this value.
        this.termCount = exponents.length == 1 ? 2 : 3;
        this.exponents = exponents;
        this.bits = bits;
    }

    /**
     * Division is multiplication by the inverse, so a zero divisor fails inside invert.
     */
    @Override
    public final FieldElement divide(FieldElement swapVectors) {
        return this.multiply(swapVectors.invert());
    }

    // Square root: zero and one are their own roots, otherwise square degree - 1 times.
    @Override
    public final FieldElement sqrt() {
        // Works because a^(2^m) = a in GF(2^m), so a^(2^(m-1)) squared is a; with m = 3, two
        // squarings give a^4, and a^4 squared is a^8 = a. The scan returns this once every word is
        // zero and checks isOne at the first nonzero word.
        int i_x = 0;
        while (i_x < bits.config.length) {
            if (bits.config[i_x] == 0) {
                ++i_x;
                continue;
            }
            if (!bits.isOne()) {
                return this.squarePow(this.degree - 1);
            }
            break;
        }
        return this;
    }

    @Override
    public final int getFieldSize() {
        return this.degree;
    }

    // Squares this element by spreading each word's bits, then reduces.
    @Override
    public final FieldElement square() {
        // Squaring a GF(2) polynomial only doubles each exponent, because cross terms appear twice
        // and cancel, so x^2 + 1 (0b101) becomes x^4 + 1 (0b10001).
        final int size = this.bits.getUsedLength();
        Gf2Words squared = this.bits;
        // A zero element has no used words and keeps its own Gf2Words instance.
        if (size != 0) {
            final int length = size << 1;
            final long[] config = new long[length];
            for (int i = 0; i < length; i += 2) {
                final long word = this.bits.config[i >>> 1];
                config[i] = Gf2Words.interleaveZeros((int) word);
                config[i + 1] = Gf2Words.interleaveZeros((int) (word >>> 32));
            }
            // The word count returned by reduceInPlace becomes the result's used length.
            squared = new Gf2Words(config, Gf2Words.reduceInPlace(config, length, this.degree, this.exponents));
        }
        return new BinaryFieldElement(this.degree, this.exponents, squared);
    }

    // Computes this^2 + other * fieldElement2.
    @Override
    public final FieldElement multiplyAdd(FieldElement other, FieldElement fieldElement2) {
        // Builds the unreduced square of this, as square does, XORs in the other two operands'
        // product and reduces once.
        final Gf2Words mBigEndian = ((BinaryFieldElement) other).bits;
        final Gf2Words other3 = ((BinaryFieldElement) fieldElement2).bits;
        final Gf2Words current = this.bits;
        final int size = current.getUsedLength();
        Gf2Words bigEndianTmp;
        if (size == 0) {
            bigEndianTmp = current;
        } else {
            final int length = size << 1;
            final long[] squared = new long[length];
            for (int i = 0; i < length; i += 2) {
                final long word = current.config[i >>> 1];
                squared[i] = Gf2Words.interleaveZeros((int) word);
                squared[i + 1] = Gf2Words.interleaveZeros((int) (word >>> 32));
            }
            bigEndianTmp = new Gf2Words(squared, length);
        }
        final Gf2Words bigEndian4 = mBigEndian.multiply(other3);
        // With a zero this, bigEndianTmp is still this element's own words, so it is cloned before
        // the XOR could change this.
        if (bigEndianTmp == current) {
            bigEndianTmp = (Gf2Words) bigEndianTmp.clone();
        }
        bigEndianTmp.xorInPlace(bigEndian4);
        final long[] config = bigEndianTmp.config;
        final int reduce = Gf2Words.reduceInPlace(config, config.length, this.degree, this.exponents);
        // When the reduced length is shorter, config is trimmed so that it holds exactly the used
        // words.
        if (reduce < config.length) {
            bigEndianTmp.config = new long[reduce];
            System.arraycopy(config, 0, bigEndianTmp.config, 0, reduce);
        }
        return new BinaryFieldElement(this.degree, this.exponents, bigEndianTmp);
    }

    // Squares this element n times.
    @Override
    public final FieldElement squarePow(int n) {
        // A count below 1 squares nothing.
        if (n < 1) {
            return this;
        }
        Gf2Words bigEndian = this.bits;
        int used = this.bits.getUsedLength();

        if (used != 0) {
            // The buffer holds twice the words of a reduced value, enough for one unreduced
            // square; degree 163 needs 3 words, so 6.
            final int up = this.degree + 63 >>> 6;
            final long[] config = new long[up << 1];
            System.arraycopy(bigEndian.config, 0, config, 0, used);
            while (--n >= 0) {
                int i = used << 1;
                // Words expand from the highest down, so writing words 2j and 2j + 1 never
                // overwrites a lower word that has not yet been read.
                while (--used >= 0) {
                    final long n2 = config[used];
                    config[--i] = Gf2Words.interleaveZeros((int) (n2 >>> 32));
                    config[--i] = Gf2Words.interleaveZeros((int) n2);
                }
                // Reducing after every round keeps the value in the lower half for the next
                // expansion, and the returned length bounds that expansion.
                used = Gf2Words.reduceInPlace(config, config.length, this.degree, this.exponents);
            }
            bigEndian = new Gf2Words(config, used);
        }
        return new BinaryFieldElement(this.degree, this.exponents, bigEndian);
    }

    /**
     * Uses bit lengths rather than degrees, so k is 0 for the zero polynomial and 1 for the
     * constant one, which is its own inverse.
     */
    @Override
    public final FieldElement invert() {
        final int k = this.bits.degree();
        // Zero has no inverse and is reported through ThrowHelpers.throwNewIllegalState.
        if (k == 0) {
            ThrowHelpers.throwNewIllegalState();
            return null;
        }
        Gf2Words result = this.bits;
        if (k != 1) {
            // The loop changes the clone in place, so this element's words stay untouched.
            final Gf2Words clone = (Gf2Words) this.bits.clone();
            final int up = this.degree + 63 >>> 6;
            final Gf2Words other = new Gf2Words(up);
            // Flips bits in a zeroed array to build the modulus x^degree + each x^e + 1.
            Gf2Words.flipBit(other.config, this.degree);
            for (int i = exponents.length; --i >= 0; ) {
                Gf2Words.flipBit(other.config, exponents[i]);
            }
            Gf2Words.flipBit(other.config, 0);
            // Extended Euclid over GF(2)[x]: array holds the cofactors, array3 the remainders.
            final Gf2Words[] array = { new Gf2Words(up), new Gf2Words(up) };
            array[0].config[0] = 1L;
            // array2 holds the remainders' bit lengths and array4 the cofactors'; the modulus has
            // bit length degree + 1, and its cofactor starts at zero.
            final int[] array2 = { k, this.degree + 1 };
            final Gf2Words[] array3 = { clone, other };
            final int[] array4 = { 1, 0 };
            // n marks the remainder being reduced; uvDegree and ggDegree cache its bit length and
            // its cofactor's; n2 is the shift that lines up the two remainders' top bits.
            int n = 1;
            int uvDegree = array2[1];
            int ggDegree = 0;
            int n2 = uvDegree - array2[0];
            while (true) {
                // When the other remainder is longer, the cached lengths are stored back and the
                // roles swap.
                if (n2 < 0) {
                    n2 = -n2;
                    array2[n] = uvDegree;
                    array4[n] = ggDegree;
                    n = 1 - n;
                    uvDegree = array2[n];
                    ggDegree = array4[n];
                }
                final int m = 1 - n;
                // The remainder and its cofactor get the same shifted XOR, so cofactor times this
                // stays congruent to the remainder modulo the modulus in both slots.
                array3[n].addShiftedBits(array3[m], array2[m], n2);
                final int f = array3[n].degreeFrom(uvDegree);
                // A zero remainder leaves the other remainder as the gcd, which is 1 for an
                // irreducible modulus, so the other cofactor is the inverse.
                if (f == 0) {
                    result = array[m];
                    break;
                }
                final int ggOther = array4[m];
                array[n].addShiftedBits(array[m], ggOther, n2);
                final int f2 = ggOther + n2;
                // A shifted cofactor longer than the current one sets the new length; an equal
                // length may cancel the top bit, so the length is recomputed.
                if (f2 > ggDegree) {
                    ggDegree = f2;
                } else if (f2 == ggDegree) {
                    ggDegree = array[n].degreeFrom(ggDegree);
                }
                // The next shift drops by as much as the remainder's bit length did.
                n2 += f - uvDegree;
                uvDegree = f;
            }
        }
        return new BinaryFieldElement(this.degree, this.exponents, result);
    }

    @Override
    public final boolean testBitZero() {
        // Reads the constant coefficient; an empty word array gives false.
        final long[] c_array = this.bits.config;
        final boolean b = c_array.length > 0 && (c_array[0] & 0x1L) != 0x0L;
        return b;
    }

    @Override
    public final FieldElement add(final FieldElement a) {
        // XOR of two reduced polynomials stays below degree, so no reduction is needed; the clone
        // leaves this unchanged.
        final Gf2Words clone = (Gf2Words) this.bits.clone();
        clone.xorInPlace(((BinaryFieldElement) a).bits);
        return new BinaryFieldElement(this.degree, this.exponents, clone);
    }

    @Override
    public final BigInteger toBigInteger() {
        // Produces unsigned big-endian bytes: the top used word without its leading zero bytes,
        // then each lower word as 8 bytes, most significant first.
        final Gf2Words mBigEndian = this.bits;
        final int n = mBigEndian.getUsedLength();
        if (n == 0) {
            return BigIntConstants.ZERO;
        }
        final long[] config = mBigEndian.config;
        final long n2 = config[n - 1];
        final byte[] array = new byte[8];
        boolean b = false;
        int n3 = 0;
        // Once a nonzero byte is seen, b keeps later zero bytes; a top word of 0x0102 gives the
        // bytes 01 02, and with one lower word the array is 10 bytes long.
        for (int i = 7; i >= 0; --i) {
            final byte b2 = (byte)(n2 >>> i * 8);
            if (b || b2 != 0) {
                array[n3++] = b2;
                b = true;
            }
        }
        final byte[] array2 = new byte[n3 + (n - 1) * 8];
        for (int j = 0; j < n3; ++j) {
            array2[j] = array[j];
        }
        for (int k = n - 2; k >= 0; --k) {
            for (long n4 = config[k], l = 7L; l >= 0L; --l) {
                array2[n3++] = (byte)(n4 >>> (int)l * 8);
            }
        }
        // Signum 1 keeps the value non-negative even when the first byte has its top bit set.
        return new BigInteger(1, array2);
    }

    @Override
    public final boolean isOne() {
        return this.bits.isOne();
    }

    @Override
    public final FieldElement addOne() {
        // Flips the constant coefficient; an empty array becomes the word 1, and at least one word
        // is copied so bit 0 always exists.
        final Gf2Words mBigEndian = this.bits;
        Gf2Words result;
        if (mBigEndian.config.length == 0) {
            result = new Gf2Words(new long[]{1L});
        }
        else {
            final int max = Math.max(1, mBigEndian.getUsedLength());
            final long[] config = new long[max];
            System.arraycopy(mBigEndian.config, 0, config, 0, Math.min(mBigEndian.config.length, max));
            config[0] ^= 1L;
            result = new Gf2Words(config);
        }
        return new BinaryFieldElement(this.degree, this.exponents, result);
    }

    @Override
    public final boolean isZero() {
        // Checks every stored word, not just the used length; an empty array counts as zero.
        final long[] config = this.bits.config;
        for (int i = 0; i < config.length; i++) {
            if (config[i] != 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BinaryFieldElement)) {
            return false;
        }
        final BinaryFieldElement cc = (BinaryFieldElement)obj;
        return this.degree == cc.degree &&
                this.termCount == cc.termCount &&
                Arrays.equals(this.exponents, cc.exponents) &&
                this.bits.equals(cc.bits);
    }

    @Override
    public final int hashCode() {
        // Folds the exponents from last to first, multiplying by 257 each step; exponents {7} give
        // (2 * 257) ^ 7 = 517.
        final int n = this.bits.hashCode() ^ this.degree;
        int n2 = this.exponents.length + 1;
        for (int i = this.exponents.length; --i >= 0; ) {
            n2 = n2 * 257 ^ this.exponents[i];
        }
        return n ^ n2;
    }

    @Override
    public final int bitLength() {
        return this.bits.degree();
    }

    // Uses a 16-entry precomputed table of shifted multiples of the longer operand.
    @Override
    public final FieldElement multiply(final FieldElement a) {
        Gf2Words mBigEndian = ((BinaryFieldElement)a).bits;
        Gf2Words mBigEndian2 = this.bits;
        // A zero operand makes the result that operand's own words, which hold zero.
        final int length = mBigEndian2.degree();
        final int degree = this.degree;
        final int[] mExp = this.exponents;
        if (length != 0) {
            int n2 = mBigEndian.degree();
            if (n2 != 0) {
                int n;
                // After this step mBigEndian is the longer operand with n bits, and mBigEndian2 is
                // the shorter with n2 bits.
                if (length > n2) {
                    final Gf2Words other = mBigEndian;
                    mBigEndian = mBigEndian2;
                    mBigEndian2 = other;
                    n = length;
                }
                else {
                    n = n2;
                    n2 = length;
                }
                // Word counts of the shorter operand, the longer one and the unreduced product; n-
                // and n2-bit factors give at most n + n2 - 1 bits, so two 64-bit operands need 190
                // >>> 6 = 2 words.
                final int n3 = (n2 + 63 >>> 6);
                final int n4 = (n + 63 >>> 6);
                final int n5 = (n2 + n + 62 >>> 6);
                if (n3 == 1) {
                    long config = mBigEndian2.config[0];
                    // A one-word multiplier equal to 1 returns the longer operand's words; any
                    // other single word goes through multiplyWord.
                    if (config != 1L) {
                        final long[] array = new long[n5];
                        Gf2Words.multiplyWord(config, mBigEndian.config, n4, array);
                        mBigEndian2 = new Gf2Words(array, Gf2Words.reduceInPlace(array, n5, degree, mExp));
                    }
                    else {
                        mBigEndian2 = mBigEndian;
                    }
                }
                else {
                    // Each table entry has n6 words, room for the longer operand shifted up 7
                    // bits: 3 bits from the 4-bit multiplier plus 4 for the high-nibble copy.
                    final int n6 = n + 70 >>> 6;
                    final int[] array2 = new int[16];
                    final long[] array3 = new long[n6 << 4];
                    array2[1] = n6;
                    System.arraycopy(mBigEndian.config, 0, array3, n6, n4);
                    // Entry i, at offset i * n6, holds i(x) times the longer operand: an even
                    // entry is entry i / 2 shifted up 1 bit, and an odd entry is entry 1 XOR entry
                    // i - 1.
                    for (int i = 2; i < 16; ++i) {
                        array2[i] = array2[i - 1] + n6;
                        if ((i & 0x1) == 0x0) {
                            Gf2Words.shiftUp(array3, array2[i] >>> 1, array3, array2[i], n6, 1);
                        }
                        else {
                            final long[] config2 = array3;
                            final int n7 = n6;
                            final int n8 = array2[i];
                            final int n9 = array2[i] - n7;
                            for (int j = 0; j < n7; ++j) {
                                config2[n8 + j] = (config2[n7 + j] ^ config2[n9 + j]);
                            }
                        }
                    }
                    final long[] array4 = new long[n6 << 4];
                    // array4 is the whole table shifted up 4 bits, ready for the high nibble of
                    // each byte.
                    Gf2Words.shiftUp(array3, 0, array4, 0, array4.length, 4);
                    final long[] config3 = mBigEndian2.config;
                    // Eight rows of n5 words, one for each byte position within a multiplier word.
                    final long[] array5 = new long[n5 << 3];
                    for (int k = 0; k < n3; ++k) {
                        long n10 = config3[k];
                        int n11 = k;
                        while (true) {
                            // Each byte adds its low-nibble entry and its shifted high-nibble
                            // entry at word offset k of its row; byte 0x5A adds (x^3 + x) and (x^6
                            // + x^4) times the longer operand. The loop stops once the word's
                            // remaining bits are zero.
                            final int n12 = (int)(n10 >>> 4) & 0xF;
                            final int n13 = array2[(int)n10 & 0xF];
                            final int n14 = array2[n12];
                            for (int l = 0; l < n6; ++l) {
                                array5[n11 + l] = (array5[n11 + l] ^ (array3[n13 + l] ^ array4[n14 + l]));
                            }
                            n10 >>>= 8;
                            if (n10 == 0L) {
                                break;
                            }
                            n11 += n5;
                        }
                    }
                    // Rows fold from the last down with an 8-bit shift each step, so row r reaches
                    // row 0 shifted by 8r bits and row 0 holds the whole product.
                    for (int n15 = array5.length; (n15 -= n5) != 0; ) {
                        Gf2Words.addShiftedUp(array5, n15 - n5, array5, n15, n5, 8);
                    }
                    // Only row 0, with its n5 words, is reduced.
                    mBigEndian2 = new Gf2Words(array5, Gf2Words.reduceInPlace(array5, n5, degree, mExp));
                }
            }
            else {
                mBigEndian2 = mBigEndian;
            }
        }
        return new BinaryFieldElement(degree, mExp, mBigEndian2);
    }

    /**
     * Same as multiplyAddProduct.
     */
    @Override
    public final FieldElement multiplyAddPair(final FieldElement other, final FieldElement fieldElement, final FieldElement fieldElement2) {
        return this.multiplyAddProduct(other, fieldElement, fieldElement2);
    }

    // Computes this * fieldElement + fieldElement2 * fieldElement3 with a single reduction.
    @Override
    public final FieldElement multiplyAddProduct(final FieldElement fieldElement, final FieldElement fieldElement2, final FieldElement fieldElement3) {
        final Gf2Words mBigEndian1 = ((BinaryFieldElement)fieldElement).bits;
        final Gf2Words mBigEndian2 = ((BinaryFieldElement)fieldElement2).bits;
        final Gf2Words mBigEndian3 = ((BinaryFieldElement)fieldElement3).bits;
        Gf2Words mBigEndianTmp = this.bits;
        final Gf2Words otherFirstM = mBigEndianTmp.multiply(mBigEndian1);

        final Gf2Words bigEndianTmp2 = mBigEndian2.multiply(mBigEndian3);
        // The product may share an operand's instance; never modify an operand in place.
        if (otherFirstM == mBigEndianTmp || otherFirstM == mBigEndian1) {
            mBigEndianTmp = (Gf2Words) otherFirstM.clone();
        }
        else {
            mBigEndianTmp = otherFirstM;
        }
        mBigEndianTmp.xorInPlace(bigEndianTmp2);
        final long[] config = mBigEndianTmp.config;
        final int reduce = Gf2Words.reduceInPlace(config, config.length, this.degree, this.exponents);
        // Trims config to the reduced length, as multiplyAdd does.
        if (reduce < mBigEndianTmp.config.length) {
            mBigEndianTmp.config = new long[reduce];
            System.arraycopy(config, 0, mBigEndianTmp.config, 0, reduce);
        }
        return new BinaryFieldElement(this.degree, this.exponents, mBigEndianTmp);
    }

    @Override
    public final FieldElement negate() {
        // In characteristic 2 every element is its own additive inverse.
        return this;
    }
}
