/*
 * Mutable pair of BigInteger values, scalarR and scalarS, with no checks.
 */
package unnamed;

import java.math.BigInteger;

public final class ScalarPair {

    public BigInteger scalarR;
    public BigInteger scalarS;
}
