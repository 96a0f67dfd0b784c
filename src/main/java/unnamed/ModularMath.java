package unnamed;

import java.math.BigInteger;

/** Modular arithmetic helpers of the prime-field elements. */
public final class ModularMath {
    private ModularMath() {
    }

    /** x^-1 mod m; fails when x has no inverse. */
    public static BigInteger modInverse(BigInteger m, BigInteger x) {
        return x.modInverse(m);
    }
}
