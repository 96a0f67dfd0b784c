/*
 * Shared BigIntegerValue constants for two and three, each built once when the class loads.
 */
package unnamed;

import java.math.BigInteger;

public abstract class IntegerConstants {
    public static final BigIntegerValue TWO = new BigIntegerValue(BigInteger.valueOf(2));
    public static final BigIntegerValue THREE = new BigIntegerValue(BigInteger.valueOf(3));
}
