package unnamed;

import java.math.BigInteger;
import java.util.Arrays;
import org.bouncycastle.math.ec.custom.sec.SecT239Field;
import org.bouncycastle.math.raw.Nat256;

/**
 * Element of GF(2^239) reduced by x^239 + x^158 + 1, in 4 64-bit words, low word first; the
 * arithmetic is handed on to BouncyCastle's SecT239Field.
 */
public final class Sect239FieldElement extends AbstractFieldElement {
    public final long[] words;

    public Sect239FieldElement(BigInteger x) {
        if (x == null || x.signum() < 0 || x.bitLength() > 239) {
            throw new IllegalArgumentException("x value invalid for SecT239FieldElement");
        }
        this.words = SecT239Field.fromBigInteger(x);
    }

    public Sect239FieldElement(long[] words) {
        this.words = words;
    }

    @Override
    public FieldElement add(FieldElement b) {
        long[] z = Nat256.create64();
        SecT239Field.add(words, ((Sect239FieldElement) b).words, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public FieldElement addOne() {
        long[] z = Nat256.create64();
        SecT239Field.addOne(words, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public FieldElement multiply(FieldElement b) {
        long[] z = Nat256.create64();
        SecT239Field.multiply(words, ((Sect239FieldElement) b).words, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public FieldElement divide(FieldElement b) {
        return multiply(b.invert());
    }

    @Override
    public FieldElement negate() {
        return this;
    }

    @Override
    public FieldElement square() {
        long[] z = Nat256.create64();
        SecT239Field.square(words, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public FieldElement squareN(int pow) {
        if (pow < 1) {
            return this;
        }
        long[] z = Nat256.create64();
        SecT239Field.squareN(words, pow, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public FieldElement invert() {
        long[] z = Nat256.create64();
        SecT239Field.invert(words, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public FieldElement squareRoot() {
        long[] z = Nat256.create64();
        SecT239Field.sqrt(words, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public int trace() {
        return SecT239Field.trace(words);
    }

    @Override
    public FieldElement halfTrace() {
        long[] z = Nat256.create64();
        SecT239Field.halfTrace(words, z);
        return new Sect239FieldElement(z);
    }

    @Override
    public int getFieldSize() {
        return 239;
    }

    @Override
    public boolean isZero() {
        return Nat256.isZero64(words);
    }

    @Override
    public boolean isOne() {
        return Nat256.isOne64(words);
    }

    @Override
    public boolean testBitZero() {
        return (words[0] & 1L) != 0;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat256.toBigInteger64(words);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Sect239FieldElement && Arrays.equals(words, ((Sect239FieldElement) other).words);
    }

    @Override
    public int hashCode() {
        return 23900 ^ Arrays.hashCode(words);
    }
}
