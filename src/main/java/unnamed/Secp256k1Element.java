package unnamed;

import java.math.BigInteger;
import java.util.Arrays;
import org.bouncycastle.math.ec.custom.sec.SecP256K1Field;
import org.bouncycastle.math.raw.Nat256;

/**
 * Element of GF(p), p = 2^256 - 2^32 - 977 (the secp256k1 prime), in 8 32-bit limbs, low limb
 * first; the arithmetic is handed on to BouncyCastle's SecP256K1Field.
 */
public final class Secp256k1Element extends FieldElement {
    public static final BigInteger PRIME = new BigInteger(1, HexCodec.decode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F"));

    public final int[] limbs;

    public Secp256k1Element(BigInteger x) {
        if (x == null || x.signum() < 0 || x.compareTo(PRIME) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP256K1FieldElement");
        }
        this.limbs = SecP256K1Field.fromBigInteger(x);
    }

    public Secp256k1Element(int[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public FieldElement add(FieldElement b) {
        int[] z = Nat256.create();
        SecP256K1Field.add(limbs, ((Secp256k1Element) b).limbs, z);
        return new Secp256k1Element(z);
    }

    @Override
    public FieldElement addOne() {
        int[] z = Nat256.create();
        SecP256K1Field.addOne(limbs, z);
        return new Secp256k1Element(z);
    }

    @Override
    public FieldElement subtract(FieldElement b) {
        int[] z = Nat256.create();
        SecP256K1Field.subtract(limbs, ((Secp256k1Element) b).limbs, z);
        return new Secp256k1Element(z);
    }

    @Override
    public FieldElement multiply(FieldElement b) {
        int[] z = Nat256.create();
        SecP256K1Field.multiply(limbs, ((Secp256k1Element) b).limbs, z);
        return new Secp256k1Element(z);
    }

    @Override
    public FieldElement divide(FieldElement b) {
        return multiply(b.invert());
    }

    @Override
    public FieldElement negate() {
        int[] z = Nat256.create();
        SecP256K1Field.negate(limbs, z);
        return new Secp256k1Element(z);
    }

    @Override
    public FieldElement square() {
        int[] z = Nat256.create();
        SecP256K1Field.square(limbs, z);
        return new Secp256k1Element(z);
    }

    @Override
    public FieldElement invert() {
        int[] z = Nat256.create();
        SecP256K1Field.inv(limbs, z);
        return new Secp256k1Element(z);
    }

    /** p = 3 mod 4, so a root, where one exists, is this^((p + 1) / 4); null where none does. */
    @Override
    public FieldElement squareRoot() {
        BigInteger v = toBigInteger();
        BigInteger r = v.modPow(PRIME.add(BigInteger.ONE).shiftRight(2), PRIME);
        return r.multiply(r).mod(PRIME).equals(v) ? new Secp256k1Element(r) : null;
    }

    @Override
    public int getFieldSize() {
        return 256;
    }

    @Override
    public boolean isZero() {
        return Nat256.isZero(limbs);
    }

    @Override
    public boolean isOne() {
        return Nat256.isOne(limbs);
    }

    @Override
    public boolean testBitZero() {
        return (limbs[0] & 1) != 0;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat256.toBigInteger(limbs);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Secp256k1Element && Arrays.equals(limbs, ((Secp256k1Element) other).limbs);
    }

    @Override
    public int hashCode() {
        return PRIME.hashCode() ^ Arrays.hashCode(limbs);
    }
}
