/*
 * Immutable CBOR integer item holding one long. Equality and hashing depend only on that value, so
 * two instances with the same value act as the same map key.
 */
package unnamed;

public final class CborInteger implements CborItem {
    public final long value;

    public CborInteger(long value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CborInteger)) return false;
        CborInteger other = (CborInteger)o;
        return (value == other.value);
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public final String toString() {
        return "CborInteger(value=" + value + ")";
    }
}
