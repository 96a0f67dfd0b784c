package unnamed;

import java.math.BigInteger;

/** A Diffie-Hellman private value x in its group (key); destroyed once it may no longer be used. */
public final class DhPrivateKey {
    public BigInteger value;
    public final DhGroupParams key;
    public volatile boolean destroyed;

    public DhPrivateKey(BigInteger value, DhGroupParams key) {
        this.value = value;
        this.key = key;
    }
}
