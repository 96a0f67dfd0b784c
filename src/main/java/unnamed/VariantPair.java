package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A pair chosen by variant S: variant 2 is a key pair (T public, U private); variants 13 and 14
 * choose the next of the children U in turn, T counting the picks (14 for a power-of-two count).
 */
public final class VariantPair {
    public final int S;
    public final Object T;
    public final Object U;

    public VariantPair(Object first, Object second, int variant) {
        this.S = variant;
        this.T = first;
        this.U = second;
    }

    public VariantPair(Object children, int variant) {
        this.S = variant;
        this.U = children;
        this.T = variant == 14 ? new AtomicInteger() : new AtomicLong();
    }

    /** The library key pair of a variant-2 pair. */
    public org.bouncycastle.crypto.AsymmetricCipherKeyPair keyPair() {
        return new org.bouncycastle.crypto.AsymmetricCipherKeyPair(((AsymmetricKey) T).key(), ((AsymmetricKey) U).key());
    }
}
