package unnamed;

import java.util.Objects;

/**
 * One entry of a CBOR map: a text key, or an integer key, and its value. It is the map entry the
 * encoder writes (CborMapEntry) under the name the codecs read it by.
 */
public final class CborEntry extends CborMapEntry {
    public final Object intKey;

    public CborEntry(CborText key, CborValue value) {
        super(key, value);
        this.intKey = null;
    }

    public CborEntry(int key, CborValue value) {
        super((CborText) null, value);
        this.intKey = new CborKey(key);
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
