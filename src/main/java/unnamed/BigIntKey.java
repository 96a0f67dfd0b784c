/*
 * Pairs a BigInteger value with inherited key state; equality requires equal values plus the
 * superclass check, and hashCode XORs the key's and the value's hashes.
 */
package unnamed;

import java.math.BigInteger;

public final class BigIntKey extends AbstractKeyedValue {
    public BigInteger value;

    public BigIntKey(boolean z, KeyMaterial keyDescriptor) {
        super(z, keyDescriptor);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BigIntKey)) {
            return false;
        }
        return ((BigIntKey) obj).value.equals(this.value) && super.equals(obj);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode() ^ this.value.hashCode();
    }
}
