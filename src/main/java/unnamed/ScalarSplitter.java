package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECPointMap;
import org.bouncycastle.math.ec.endo.GLVEndomorphism;

/**
 * A GLV endomorphism of a curve, handed on to the library's: it splits a scalar into two half-size
 * ones and maps a point to a fixed multiple of itself.
 */
public final class ScalarSplitter {
    public final GLVEndomorphism library;
    public final ECPointMap pointMap;

    public ScalarSplitter(GLVEndomorphism library) {
        this.library = library;
        this.pointMap = library.getPointMap();
    }

    public BigInteger[] decomposeScalar(BigInteger k) {
        return this.library.decomposeScalar(k);
    }

    /** The image of point under the endomorphism's map. */
    public CodeBlock map(CodeBlock point) {
        return point.curve.fromLibrary(this.pointMap.map(point.toLibrary()));
    }
}
