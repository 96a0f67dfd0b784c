package unnamed;

import java.math.BigInteger;
import org.bouncycastle.crypto.params.DHParameters;

/**
 * A finite-field Diffie-Hellman group: the prime modulus (value), its generator, and the length in
 * bits of private values (flags; 0 lets the length follow the prime).
 */
public class DhGroupParams {
    public final BigInteger value;
    public final BigInteger generator;
    public final int flags;

    public DhGroupParams(BigInteger value, BigInteger generator, int flags) {
        this.value = value;
        this.generator = generator;
        this.flags = flags;
    }

    public DHParameters toLibrary() {
        return new DHParameters(value, generator, null, flags);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DhGroupParams)) {
            return false;
        }
        DhGroupParams group = (DhGroupParams) other;
        return value.equals(group.value) && generator.equals(group.generator) && flags == group.flags;
    }

    @Override
    public int hashCode() {
        return (value.hashCode() * 31 + generator.hashCode()) * 31 + flags;
    }
}
