package unnamed;

/**
 * CBOR unsigned integer as the membership codec names it; the decoder gives this form, so it
 * passes both type checks.
 */
public final class CborUnsignedValue extends CborUnsigned {
    public CborUnsignedValue(long value) {
        super(value);
    }
}
