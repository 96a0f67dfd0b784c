package unnamed;

/**
 * CBOR text string (major type 3), the text value the decoder gives; it is read as a
 * StringValue2 too. Equality depends only on the text.
 */
public class CborText extends StringValue2 implements CborItem {
    public final String text;

    public CborText(String value) {
        super(java.util.Objects.requireNonNull(value, "value"));
        this.text = value;
    }
}
