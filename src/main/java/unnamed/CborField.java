package unnamed;

/**
 * A named field of a text-keyed CBOR map, as (name, value).
 */
public final class CborField {
    public final String name;
    public final CborValue value;

    public CborField(String name, CborValue value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CborField(name=" + name + ", value=" + value + ")";
    }
}
