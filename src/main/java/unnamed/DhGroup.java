package unnamed;

import java.math.BigInteger;

/**
 * A finite-field Diffie-Hellman group: prime p, subgroup order q (may be null), generator g and
 * private value length l. prime/generator and p/g name the same values.
 */
public final class DhGroup {
    public final BigInteger prime;
    public final BigInteger generator;
    public final BigInteger p;
    public final BigInteger g;
    public final BigInteger q;
    public final int l;

    public DhGroup(BigInteger prime, BigInteger q, BigInteger generator, int l) {
        this.prime = prime;
        this.p = prime;
        this.q = q;
        this.generator = generator;
        this.g = generator;
        this.l = l;
    }

    static DhGroup of(org.bouncycastle.crypto.params.DHParameters params) {
        return new DhGroup(params.getP(), params.getQ(), params.getG(), params.getL());
    }
}
