package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECPoint;

/**
 * A point on an elliptic curve, held in affine coordinates (x and y are null for the point at
 * infinity); zs keeps the z values that the curve hands in. The group law is handed on to
 * BouncyCastle through the curve's library twin.
 */
public abstract class CodeBlock {
    public final CurveBase curve;
    public final FieldElement x;
    public final FieldElement y;
    public final FieldElement[] zs;
    /** The precomputations made for this point, by name; see CurveBase.precompute. */
    public final java.util.Map<String, Flags> preCompTable = new java.util.HashMap<>();

    protected CodeBlock(CurveBase curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.zs = zs;
    }

    /** Whether the point satisfies the curve equation (the validity check's first stage). */
    public boolean isEmpty() {
        if (isInfinity()) {
            return true;
        }
        ECPoint p = toLibrary().normalize();
        org.bouncycastle.math.ec.ECCurve c = p.getCurve();
        org.bouncycastle.math.ec.ECFieldElement x = p.getAffineXCoord();
        org.bouncycastle.math.ec.ECFieldElement y = p.getAffineYCoord();
        if (c instanceof org.bouncycastle.math.ec.ECCurve.AbstractF2m) {
            // y^2 + xy = x^3 + ax^2 + b
            return y.square().add(x.multiply(y)).equals(x.add(c.getA()).multiply(x.square()).add(c.getB()));
        }
        // y^2 = x^3 + ax + b
        return y.square().equals(x.square().add(c.getA()).multiply(x).add(c.getB()));
    }

    /** Whether the order of the curve's group annihilates the point (the check's second stage). */
    public boolean isFull() {
        BigInteger n = curve.order;
        if (isInfinity() || n == null || BigInteger.ONE.equals(curve.cofactor)) {
            return true;
        }
        return org.bouncycastle.math.ec.ECAlgorithms.referenceMultiply(toLibrary(), n).isInfinity();
    }

    public boolean isInfinity() {
        return x == null || y == null;
    }

    public ECPoint toLibrary() {
        return isInfinity() ? curve.libraryCurve().getInfinity()
                : curve.libraryCurve().createPoint(x.toBigInteger(), y.toBigInteger());
    }

    public CodeBlock add(CodeBlock b) {
        return curve.fromLibrary(toLibrary().add(curve.importPoint(b).toLibrary()));
    }

    public CodeBlock twice() {
        return curve.fromLibrary(toLibrary().twice());
    }

    public CodeBlock threeTimes() {
        return curve.fromLibrary(toLibrary().threeTimes());
    }

    public CodeBlock timesPow2(int e) {
        return curve.fromLibrary(toLibrary().timesPow2(e));
    }

    public CodeBlock negate() {
        return curve.fromLibrary(toLibrary().negate());
    }

    public CodeBlock multiply(BigInteger k) {
        return curve.fromLibrary(toLibrary().multiply(k));
    }

    /** Points are kept affine, so this point is already normalized. */
    public CodeBlock normalize() {
        return this;
    }

    public FieldElement getZCoord(int index) {
        return index < zs.length ? zs[index] : null;
    }

    /** The point with its raw x coordinate multiplied by scale. */
    public CodeBlock scaleX(FieldElement scale) {
        return isInfinity() ? this : curve.createPointWithZs(x.multiply(scale), y, zs);
    }

    /** The point with its raw y coordinate multiplied by scale. */
    public CodeBlock scaleY(FieldElement scale) {
        return isInfinity() ? this : curve.createPointWithZs(x, y.multiply(scale), zs);
    }

    /** Whether the point lies on its curve and, unless it is infinity, in the group of its order. */
    public boolean isValid(boolean decompressed, boolean checkOrder) {
        return isInfinity() || toLibrary().isValid();
    }

    public byte[] getEncoded(boolean compressed) {
        return toLibrary().getEncoded(compressed);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CodeBlock && toLibrary().equals(((CodeBlock) other).toLibrary());
    }

    @Override
    public int hashCode() {
        return toLibrary().hashCode();
    }
}
