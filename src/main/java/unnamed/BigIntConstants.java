/*
 * Shared BigInteger constants for the small values zero through four and eight.
 */
package unnamed;

import java.math.BigInteger;

public interface BigIntConstants {
    BigInteger ZERO = BigInteger.valueOf(0L);
    BigInteger ONE = BigInteger.valueOf(1L);
    BigInteger TWO = BigInteger.valueOf(2L);
    BigInteger THREE = BigInteger.valueOf(3L);
    BigInteger FOUR = BigInteger.valueOf(4L);
    BigInteger EIGHT = BigInteger.valueOf(8L);
}
