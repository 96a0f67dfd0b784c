/*
 * Immutable pair of an int index and an arbitrary value, compared and hashed by both fields.
 */
package unnamed;

public final class IndexedValue {
    public final int index;
    public final Object value;

    public IndexedValue(int n, Object object) {
        this.index = n;
        this.value = object;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IndexedValue)) {
            return false;
        }
        IndexedValue other = (IndexedValue) object;
        if (this.index != other.index) {
            return false;
        }
        // The value comparison goes through Objects2.areEqual rather than calling equals directly.
        return Objects2.areEqual(this.value, other.value);
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.index);
        Object object = this.value;
        // A null value adds 0, so index 3 with a null value hashes to 93.
        return hash * 31 + (object == null ? 0 : object.hashCode());
    }

    @Override
    public final String toString() {
        return "IndexedValue(index=" + this.index + ", value=" + this.value + ")";
    }
}
