package unnamed;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Diffie-Hellman domain parameters: prime p, generator g, subgroup order q (may be null) and
 * private value length l. Equal when p, g and q are.
 */
public final class Key4 {
    public final BigInteger p;
    public final BigInteger g;
    public final BigInteger q;
    public final int l;

    public Key4(BigInteger p, BigInteger g, BigInteger q, int l) {
        this.p = p;
        this.g = g;
        this.q = q;
        this.l = l;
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
