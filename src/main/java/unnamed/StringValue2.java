package unnamed;

/**
 * CBOR text string value. Equality depends only on value.
 */
public class StringValue2 implements CborValue {
    public final String value;

    public StringValue2(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof StringValue2 && value.equals(((StringValue2) other).value));
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final String toString() {
        return "Text(value=" + value + ")";
    }
}
