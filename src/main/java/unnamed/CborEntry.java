package unnamed;

import java.util.Objects;

/**
 * One entry of a CBOR map: a text key, or an integer key, and its value.
 */
public final class CborEntry {
    public final CborText key;
    public final Object intKey;
    public final CborValue value;

    public CborEntry(CborText key, CborValue value) {
        this.key = key;
        this.intKey = null;
        this.value = value;
    }

    public CborEntry(int key, CborValue value) {
        this.key = null;
        this.intKey = new CborKey(key);
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CborEntry)) {
            return false;
        }
        CborEntry that = (CborEntry) other;
        return Objects.equals(key, that.key) && Objects.equals(intKey, that.intKey) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, intKey, value);
    }

    @Override
    public String toString() {
        return "CborEntry(key=" + (key != null ? key : intKey) + ", value=" + value + ")";
    }
}
