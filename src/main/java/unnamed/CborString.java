package unnamed;

/**
 * CBOR text string under the name the recovery codecs use; it encodes like any {@link CborText}.
 */
public final class CborString extends CborText {
    public CborString(String value) {
        super(value);
    }
}
