/*
 * Immutable wrapper around a single boolean. Equality and hash depend only on that boolean, so any
 * two instances holding the same value are equal and hash alike.
 */
package unnamed;

public final class CborBoolean implements CborValue {
    public final boolean value;

    public CborBoolean(boolean value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The instanceof test also returns false for null.
        if (!(other instanceof CborBoolean)) {
            return false;
        }
        CborBoolean that = (CborBoolean) other;
        return this.value == that.value;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return "CborBoolean(value=" + this.value + ")";
    }
}
