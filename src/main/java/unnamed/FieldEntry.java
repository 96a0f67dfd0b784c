package unnamed;

/** One named field of a text-keyed CBOR object, in the order it is written. */
public final class FieldEntry {
    public final String name;
    public final CborValue value;

    public FieldEntry(String name, CborValue value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        return "FieldEntry(" + name + ")";
    }
}
