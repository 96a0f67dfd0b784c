/*
 * Shared BigInteger constants for one and two, created once and reused.
 */
package unnamed;

import java.math.BigInteger;

public abstract class BigConstants {

    public static final BigInteger ONE = BigInteger.valueOf(1);

    public static final BigInteger TWO = BigInteger.valueOf(2);
}
