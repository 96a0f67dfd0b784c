package unnamed;

import java.math.BigInteger;

/** Big integers as the unsigned big-endian bytes a key exchange sends. */
public final class BigIntegerBytes {
    private BigIntegerBytes() {
    }

    public static byte[] toBytes(BigInteger value) {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray(value);
    }
}
