package unnamed;

/**
 * A CBOR text string. It is the text value that StringValue2 already models, so it extends it and
 * is encoded and compared the same way.
 */
public final class TextValue extends StringValue2 {
    public TextValue(String value) {
        super(value);
    }
}
