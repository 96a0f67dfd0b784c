/*
 * Numeric value given as a BigInteger together with its size in bits.
 */
package unnamed;

import java.math.BigInteger;

public interface NumberSource {
    int sizeInBits();

    BigInteger toBigInteger();
}
