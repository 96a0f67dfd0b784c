package unnamed;

/**
 * CBOR byte string as the membership codec names it; the decoder gives this form, so it passes
 * both type checks.
 */
public final class CborByteStringValue extends CborBytes {
    public CborByteStringValue(byte[] bytes) {
        super(bytes);
    }
}
