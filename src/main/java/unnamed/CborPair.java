package unnamed;

/**
 * A text key and its value, one entry of a map built by {@link Cbor#buildMap}.
 */
public final class CborPair {
    public final String key;
    public final CborValue value;

    public CborPair(String key, CborValue value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CborPair(key=" + key + ", value=" + value + ")";
    }
}
