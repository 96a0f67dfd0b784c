package unnamed;

import java.math.BigInteger;

/**
 * Scalar multiplication by a windowed NAF: mode 2 is the tau-adic form of Koblitz curves, mode 0
 * the plain width-w NAF. The library picks the window form from the curve.
 */
public final class WindowedMultiplier extends ListFactory {
    public final int mode;

    public WindowedMultiplier(int mode) {
        this.mode = mode;
    }

    public CodeBlock multiply(CodeBlock point, BigInteger k) {
        return point.multiply(k);
    }

    @Override
    public CodeBlock scalarMultiply(CodeBlock point, BigInteger k) {
        return multiply(point, k);
    }
}
