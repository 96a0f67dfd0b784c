/*
 * Immutable CBOR boolean item compared by value: two instances holding the same flag are equal and
 * share Boolean.hashCode, and toString prints, for example, Bool(value=true).
 */
package unnamed;

public final class CborBool implements CborItem {
    public final boolean value;

    public CborBool(boolean value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CborBool) {
                CborBool another = (CborBool)other;
                if (value == another.value) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(value);
    }

    @Override
    public final String toString() {
        return "Bool(value=" + value + ")";
    }
}
