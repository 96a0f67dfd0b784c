package unnamed;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Diffie-Hellman domain parameters: prime p, generator g, subgroup order q (may be null) and
 * private value length l. Equal when p, g and q are. As a DhGroupParams it is the group the key
 * agreements run in.
 */
public final class Key4 extends DhGroupParams {
    public final BigInteger p;
    public final BigInteger g;
    public final BigInteger q;
    public final int l;

    public Key4(BigInteger p, BigInteger g, BigInteger q, int l) {
        super(p, g, l);
        this.p = p;
        this.g = g;
        this.q = q;
        this.l = l;
    }

    /** The group in the library, with its subgroup order where known. */
    @Override
    public org.bouncycastle.crypto.params.DHParameters toLibrary() {
        return new org.bouncycastle.crypto.params.DHParameters(p, g, q, l);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Key4)) {
            return false;
        }
        Key4 that = (Key4) other;
        return p.equals(that.p) && g.equals(that.g) && Objects.equals(q, that.q);
    }

    @Override
    public int hashCode() {
        return p.hashCode() ^ g.hashCode() ^ (q == null ? 0 : q.hashCode());
    }
}
