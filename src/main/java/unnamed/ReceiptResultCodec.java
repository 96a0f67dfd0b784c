/*
 * Codec for ReceiptResult that encodes each value as its value field. The shared INSTANCE is bound
 * to ReceiptResult.class.
 */
package unnamed;

public final class ReceiptResultCodec extends BaseCodec {
    public static final ReceiptResultCodec INSTANCE = new ReceiptResultCodec(ReceiptResult.class);

    @Override
    public final Object encodeValue(Object o) {
        return ((ReceiptResult) o).value;
    }

    public ReceiptResultCodec(Class cls) {
        super(cls);
    }
}
