package unnamed;

/**
 * CBOR text string (major type 3). Equality depends only on the text.
 */
public class CborText implements CborItem {
    public final String value;
    public final String text;

    public CborText(String value) {
        this.value = java.util.Objects.requireNonNull(value, "value");
        this.text = value;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof CborText && value.equals(((CborText) other).value));
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "CborText(value=" + value + ")";
    }
}
