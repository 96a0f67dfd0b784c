/*
 * Implements arithmetic on elements of a 233-bit binary field, each stored as four 64-bit words
 * with the lowest word first. Most operations hand the words to the ProtocolUtil, Rijndael and
 * CborCodec helpers, write into a fresh array and wrap it in a new element. Squares and products
 * are first built as 8-word unreduced arrays and then reduced to 4 words by ProtocolUtil.reduce.
 * The fused methods add two unreduced results before a single reduction. Addition is word-wise
 * XOR, so negation returns the same element and subtraction is the same as addition.
 */
package unnamed;

import java.math.BigInteger;

public final class BinaryField233Element extends AbstractFieldElement {
    /**
     * Element value in four words. Every method indexes words 0 to 3, and none writes to this
     * array after construction.
     */
    public final long[] words;

    /**
     * Accepts only a non-null, non-negative value of at most 233 bits. For example, 2^232
     * (bitLength 233) is accepted and 2^233 (bitLength 234) is rejected; any other input reaches
     * throwIllegalArgument.
     */
    public BinaryField233Element(final BigInteger bigInteger) {
        if (bigInteger != null && bigInteger.signum() >= 0 && bigInteger.bitLength() <= 233) {
            this.words = Utils.toLongLimbs(233, bigInteger);
            return;
        }
        ArgumentUtil.throwIllegalArgument("x value invalid for SecT233FieldElement");
        throw null;
    }

    /**
     * Keeps the given array itself rather than a copy, so the caller must not change it
     * afterwards; its length is not checked here.
     */
    public BinaryField233Element(final long[] words) {
        this.words = words;
    }

    @Override
    public final FieldElement divide(final FieldElement fieldElement) {
        // Division is multiplication by the inverse, so a zero divisor fails inside invert before
        // any multiplication happens.
        return this.multiply(fieldElement.invert());
    }

    @Override
    public final FieldElement sqrt() {
        final long[] array = new long[4];
        final long[] words = this.words;
        // Separate even and odd bits; the odd half is multiplied by a fixed constant and reduced
        final long split0 = Rijndael.unshuffle(words[0]);
        final long split1 = Rijndael.unshuffle(words[1]);
        // The masks take the low 32 bits of each unshuffled word as its even-indexed bits and the
        // high 32 as its odd-indexed bits. even0 therefore gathers the even bits of words 0 and 1
        // and odd0 their odd bits, which halves every exponent.
        final long even0 = split0 & 0xFFFFFFFFL | split1 << 32;
        final long odd0 = split0 >>> 32 | split1 & ~0xFFFFFFFFL;
        final long split2 = Rijndael.unshuffle(words[2]);
        final long split3 = Rijndael.unshuffle(words[3]);
        final long even1 = 0xFFFFFFFFL & split2 | split3 << 32;
        final long odd1 = split2 >>> 32 | split3 & ~0xFFFFFFFFL;
        // low, middle and high hold the 128-bit odd half (odd0 low, odd1 high) XORed with itself
        // shifted left by 37 bits. Because 37 + 27 = 64, bits carry across word boundaries, and
        // high keeps the top 27 bits that are shifted out.
        final long high = odd1 >>> 27;
        final long middle = odd1 ^ (odd0 >>> 27 | odd1 << 37);
        final long low = odd0 ^ odd0 << 37;
        final long[] product = new long[8];
        final int[] shifts = { 32, 117, 191 };
        // XORs the 3-word value into product shifted left by 32, 117 and 191 bits. For 117, word
        // is 1 and bit is 53, and back = -53 acts as a right shift by 11 because Java uses only
        // the low six bits of a long shift count. This needs bit to be non-zero, which holds for
        // all three shifts (32, 53, 63); the largest reaches index 5 of the 8 words.
        for (int i = 0; i < 3; i++) {
            final int shift = shifts[i];
            final int word = shift >>> 6;
            final int bit = shift & 0x3F;
            product[word] ^= low << bit;
            final int next = word + 1;
            final long current = product[next];
            final int back = -bit;
            product[next] = current ^ (middle << bit | low >>> back);
            product[word + 2] ^= high << bit | middle >>> back;
            product[word + 3] ^= high >>> back;
        }
        // Reduces the 8-word product to 4 words. The even half is then XORed in unreduced, since
        // it already fits in words 0 and 1.
        ProtocolUtil.reduce(product, array);
        array[0] ^= even0;
        array[1] ^= even1;
        return new BinaryField233Element(array);
    }

    @Override
    public final int fieldSize() {
        return 233;
    }

    @Override
    public final FieldElement square() {
        final long[] array = new long[4];
        ProtocolUtil.square(this.words, array);
        return new BinaryField233Element(array);
    }

    @Override
    public final FieldElement squarePlusProduct(final FieldElement ecFieldElement, final FieldElement ecFieldElement2) {
        final long[] words = ((BinaryField233Element)ecFieldElement).words;
        final long[] words2 = ((BinaryField233Element)ecFieldElement2).words;
        // Computes this^2 + b*c: the unreduced square (bits spread into 8 words) and the unreduced
        // product are XORed into the zeroed accumulator a, which is then reduced once.
        final long[] a = new long[8];
        final long[] array = new long[8];
        final long[] array3 = new long[8];
        Rijndael.spreadBits(4, this.words, array);
        ProtocolUtil.addExt(a, array, a);
        ProtocolUtil.multiplyExt(words, words2, array3);
        ProtocolUtil.addExt(a, array3, a);
        final long[] array2 = new long[4];
        ProtocolUtil.reduce(a, array2);
        return new BinaryField233Element(array2);
    }

    @Override
    public final FieldElement squarePow(final int n) {
        // A zero or negative n squares nothing and returns this same instance; otherwise squareN
        // squares n times.
        if (n < 1) {
            return this;
        }
        final long[] array = new long[4];
        ProtocolUtil.squareN(n, this.words, array);
        return new BinaryField233Element(array);
    }

    @Override
    public final FieldElement invert() {
        final long[] c = new long[4];
        final long[] words = this.words;
        // Zero has no inverse, so it is rejected before the exponentiation starts.
        if (CborCodec.isZero(words)) {
            ErrorUtil.throwNewIllegalState();
            return null;
        }
        // Raises x to 2^233 - 2 by Fermat's little theorem. The chain builds x^(2^k - 1) for k =
        // 2, 3, 6, 7, 14, 28, 29, 58, 116 and 232, each step squaring k times and multiplying by
        // an earlier power. For example, squareN(3) of x^7 times x^7 gives x^63 = x^(2^6 - 1). The
        // final square turns x^(2^232 - 1) into x^(2^233 - 2).
        final long[] array = new long[4];
        final long[] array2 = new long[4];
        ProtocolUtil.square(words, array);
        ProtocolUtil.multiply(array, words, array);
        ProtocolUtil.square(array, array);
        ProtocolUtil.multiply(array, words, array);
        ProtocolUtil.squareN(3, array, array2);
        ProtocolUtil.multiply(array2, array, array2);
        ProtocolUtil.square(array2, array2);
        ProtocolUtil.multiply(array2, words, array2);
        ProtocolUtil.squareN(7, array2, array);
        ProtocolUtil.multiply(array, array2, array);
        ProtocolUtil.squareN(14, array, array2);
        ProtocolUtil.multiply(array2, array, array2);
        ProtocolUtil.square(array2, array2);
        ProtocolUtil.multiply(array2, words, array2);
        ProtocolUtil.squareN(29, array2, array);
        ProtocolUtil.multiply(array, array2, array);
        ProtocolUtil.squareN(58, array, array2);
        ProtocolUtil.multiply(array2, array, array2);
        ProtocolUtil.squareN(116, array2, array);
        ProtocolUtil.multiply(array, array2, array);
        ProtocolUtil.square(array, c);
        return new BinaryField233Element(c);
    }

    @Override
    public final boolean testBitZero() {
        // Reports the lowest bit of the value, held in bit 0 of word 0.
        return (this.words[0] & 0x1L) != 0x0L;
    }

    @Override
    public final FieldElement add(final FieldElement fieldElement) {
        final long[] words = ((BinaryField233Element)fieldElement).words;
        // Field addition is carry-free, so each word is simply XORed with its partner.
        return new BinaryField233Element(new long[] { this.words[0] ^ words[0], this.words[1] ^ words[1], this.words[2] ^ words[2], this.words[3] ^ words[3] });
    }

    @Override
    public final BigInteger toBigInteger() {
        return CborCodec.toBigInteger(this.words);
    }

    @Override
    public final boolean isOne() {
        return CborCodec.isOne(this.words);
    }

    @Override
    public final FieldElement addOne() {
        final long[] words = this.words;
        // Adding one flips only bit 0 of word 0, because XOR addition never carries into higher
        // bits.
        return new BinaryField233Element(new long[] { words[0] ^ 0x1L, words[1], words[2], words[3] });
    }

    @Override
    public final boolean isZero() {
        return CborCodec.isZero(this.words);
    }

    @Override
    public final boolean equals(final Object o) {
        // Two elements are equal when all four words match, so the same value held in different
        // arrays compares equal.
        return o == this || (o instanceof BinaryField233Element && CborCodec.equal(this.words, ((BinaryField233Element)o).words));
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the four words, so values that compare equal always hash alike.
        return CommonUtil.hashWords(this.words, 4) ^ 0x238DDA;
    }

    @Override
    public final FieldElement halfTrace() {
        final long[] array = new long[4];
        final long[] array2 = new long[8];
        final long[] words = this.words;
        // Starting from x, each pass squares twice (spread, then reduce) and XORs x back in, so
        // after k passes the value is x + x^4 + ... + x^(4^k). The loop runs for i = 1, 3, ...,
        // 231, which is 116 passes, ending with the term x^(4^116) = x^(2^232).
        CborCodec.copy(words, array);
        for (int i = 1; i < 233; i += 2) {
            Rijndael.spreadBits(4, array, array2);
            ProtocolUtil.reduce(array2, array);
            Rijndael.spreadBits(4, array, array2);
            ProtocolUtil.reduce(array2, array);
            array[0] ^= words[0];
            array[1] ^= words[1];
            array[2] ^= words[2];
            array[3] ^= words[3];
        }
        return new BinaryField233Element(array);
    }

    @Override
    public final boolean isBinaryField() {
        return true;
    }

    @Override
    public final int trace() {
        final long[] words = this.words;
        // Uses only two bits, bit 0 of word 0 and bit 31 of word 2 (bit 159 overall), and XORs
        // them.
        return (int)(words[0] ^ words[2] >>> 31) & 0x1;
    }

    @Override
    public final FieldElement multiply(final FieldElement ecFieldElement) {
        final long[] array = new long[4];
        ProtocolUtil.multiply(this.words, ((BinaryField233Element)ecFieldElement).words, array);
        return new BinaryField233Element(array);
    }

    @Override
    public final FieldElement multiplyMinusProduct(final FieldElement ecFieldElement, final FieldElement ecFieldElement2, final FieldElement fieldElement) {
        // In characteristic 2, subtraction equals addition, so this returns exactly what
        // multiplyPlusProduct does.
        return this.multiplyPlusProduct(ecFieldElement, ecFieldElement2, fieldElement);
    }

    @Override
    public final FieldElement multiplyPlusProduct(final FieldElement ecFieldElement, final FieldElement ecFieldElement2, final FieldElement ecFieldElement3) {
        final long[] words = ((BinaryField233Element)ecFieldElement).words;
        final long[] words2 = ((BinaryField233Element)ecFieldElement2).words;
        final long[] words3 = ((BinaryField233Element)ecFieldElement3).words;
        // Computes this*b + c*d, keeping both products unreduced and summing them in a before a
        // single reduction.
        final long[] a = new long[8];
        final long[] array = new long[8];
        final long[] array3 = new long[8];
        ProtocolUtil.multiplyExt(this.words, words, array);
        ProtocolUtil.addExt(a, array, a);
        ProtocolUtil.multiplyExt(words2, words3, array3);
        ProtocolUtil.addExt(a, array3, a);
        final long[] array2 = new long[4];
        ProtocolUtil.reduce(a, array2);
        return new BinaryField233Element(array2);
    }

    @Override
    public final FieldElement negate() {
        // Every element is its own additive inverse, since x XOR x is zero.
        return this;
    }
}
