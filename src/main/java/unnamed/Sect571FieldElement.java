package unnamed;

import java.math.BigInteger;
import java.util.Arrays;
import org.bouncycastle.math.ec.custom.sec.SecT571Field;
import org.bouncycastle.math.raw.Nat576;

/**
 * Element of GF(2^571) reduced by x^571 + x^10 + x^5 + x^2 + 1, in 9 64-bit limbs, low limb first;
 * the arithmetic is handed on to BouncyCastle's SecT571Field.
 */
public final class Sect571FieldElement extends AbstractFieldElement {
    public final long[] limbs;

    public Sect571FieldElement(BigInteger x) {
        if (x == null || x.signum() < 0 || x.bitLength() > 571) {
            throw new IllegalArgumentException("x value invalid for SecT571FieldElement");
        }
        this.limbs = SecT571Field.fromBigInteger(x);
    }

    public Sect571FieldElement(long[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public FieldElement add(FieldElement b) {
        long[] z = Nat576.create64();
        SecT571Field.add(limbs, ((Sect571FieldElement) b).limbs, z);
        return new Sect571FieldElement(z);
    }

    @Override
    public FieldElement addOne() {
        long[] z = Nat576.create64();
        SecT571Field.addOne(limbs, z);
        return new Sect571FieldElement(z);
    }

    @Override
    public FieldElement multiply(FieldElement b) {
        long[] z = Nat576.create64();
        SecT571Field.multiply(limbs, ((Sect571FieldElement) b).limbs, z);
        return new Sect571FieldElement(z);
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
        long[] z = Nat576.create64();
        SecT571Field.square(limbs, z);
        return new Sect571FieldElement(z);
    }

    @Override
    public FieldElement squareN(int pow) {
        if (pow < 1) {
            return this;
        }
        long[] z = Nat576.create64();
        SecT571Field.squareN(limbs, pow, z);
        return new Sect571FieldElement(z);
    }

    @Override
    public FieldElement invert() {
        long[] z = Nat576.create64();
        SecT571Field.invert(limbs, z);
        return new Sect571FieldElement(z);
    }

    @Override
    public FieldElement squareRoot() {
        long[] z = Nat576.create64();
        SecT571Field.sqrt(limbs, z);
        return new Sect571FieldElement(z);
    }

    @Override
    public int trace() {
        return SecT571Field.trace(limbs);
    }

    @Override
    public FieldElement halfTrace() {
        long[] z = Nat576.create64();
        SecT571Field.halfTrace(limbs, z);
        return new Sect571FieldElement(z);
    }

    @Override
    public int getFieldSize() {
        return 571;
    }

    @Override
    public boolean isZero() {
        return Nat576.isZero64(limbs);
    }

    @Override
    public boolean isOne() {
        return Nat576.isOne64(limbs);
    }

    @Override
    public boolean testBitZero() {
        return (limbs[0] & 1L) != 0;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat576.toBigInteger64(limbs);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Sect571FieldElement && Arrays.equals(limbs, ((Sect571FieldElement) other).limbs);
    }

    @Override
    public int hashCode() {
        return 5711052 ^ Arrays.hashCode(limbs);
    }
}
