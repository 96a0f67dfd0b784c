package unnamed;

import java.math.BigInteger;

/** A Diffie-Hellman public value y = g^x mod p in its group (key). */
public final class DhPublicValue {
    public final BigInteger value;
    public final DhGroupParams key;

    public DhPublicValue(BigInteger value, DhGroupParams key) {
        this.value = value;
        this.key = key;
    }
}
