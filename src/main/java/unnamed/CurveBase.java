package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * An elliptic curve: its coefficients, order and cofactor, and the points and lookup tables its
 * subclasses build. Points are kept affine; the group law is handed on to the same curve in
 * BouncyCastle, in affine coordinates.
 */
public abstract class CurveBase {
    public FieldElement coefficientA;
    public FieldElement coefficientB;
    public BigInteger order;
    public BigInteger cofactor;
    public int coordinateSystem;
    public ListFactory precomp;
    public Object endo;
    private ECCurve library;

    public abstract CurveBase cloneCurve();

    public abstract int getFieldSize();

    public abstract FieldElement fromBigInteger(BigInteger value);

    public abstract CodeBlock createPoint(FieldElement x, FieldElement y);

    public abstract CodeBlock createPointWithZs(FieldElement x, FieldElement y, FieldElement[] zs);

    public abstract CodeBlock getInfinity();

    public abstract boolean supportsCoordinateSystem(int coord);

    /** A table of the first len points, read back in constant time. */
    public abstract Curve25519Field createLookupTable(CodeBlock[] points, int len);

    /** The same curve in the library. */
    protected abstract ECCurve newLibraryCurve();

    public final synchronized ECCurve libraryCurve() {
        if (library == null) {
            library = newLibraryCurve().configure().setCoordinateSystem(ECCurve.COORD_AFFINE).create();
        }
        return library;
    }

    public CodeBlock fromLibrary(ECPoint p) {
        p = p.normalize();
        return p.isInfinity() ? getInfinity() : createPoint(p.getAffineXCoord().toBigInteger(), p.getAffineYCoord().toBigInteger());
    }

    public CodeBlock createPoint(BigInteger x, BigInteger y) {
        return createPoint(fromBigInteger(x), fromBigInteger(y));
    }

    public CodeBlock infinity() {
        return getInfinity();
    }

    public ListFactory createDefaultMultiplier() {
        return new WindowedMultiplier(0);
    }

    public boolean sameCurve(CurveBase other) {
        return this == other || other != null && libraryCurve().equals(other.libraryCurve());
    }

    /** The point on this curve with the same coordinates as p. */
    public CodeBlock importPoint(CodeBlock p) {
        return p.curve == this ? p : fromLibrary(libraryCurve().importPoint(p.toLibrary()));
    }

    /**
     * The precomputation named name for point: callback maps what is stored (null at first) to
     * what is kept; each point keeps its own.
     */
    public Flags precompute(CodeBlock point, String name, Transformer callback) {
        synchronized (point) {
            java.util.Map<String, Flags> table = point.preCompTable;
            Flags existing = table.get(name);
            Flags result = callback.transform(existing);
            if (result != existing) {
                table.put(name, result);
            }
            return result;
        }
    }

    public CodeBlock decode(byte[] encoded) {
        return fromLibrary(libraryCurve().decodePoint(encoded));
    }

    /** Brings len points from off to affine form; iso, where given, is the z they share. */
    public void normalizeAll(CodeBlock[] points, int off, int len, FieldElement iso) {
        for (int i = off; i < off + len; i++) {
            CodeBlock p = points[i];
            if (iso != null && !p.isInfinity() && !iso.isOne()) {
                // x and y were scaled by iso^2 and iso^3 (Jacobian form); undo it.
                FieldElement inv = iso.invert();
                FieldElement inv2 = inv.square();
                p = createPointWithZs(p.x.multiply(inv2), p.y.multiply(inv2.multiply(inv)), p.zs);
            }
            points[i] = p.normalize();
        }
    }
}
