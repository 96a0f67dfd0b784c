package unnamed;

/**
 * ASN.1 BIT STRING (tag 3) in its primitive form: the data bytes and the count of unused bits in
 * the last byte.
 */
public final class BitStringValue extends KeyUsage {
    public BitStringValue(byte[] data, int padBits) {
        super(data, padBits);
    }

    /** The value as a BIT STRING: one itself, or the primitive form of an encodable. */
    public static BitStringValue getInstance(Object value) {
        if (value == null || value instanceof BitStringValue) {
            return (BitStringValue) value;
        }
        if (value instanceof KeyUsage) {
            KeyUsage bits = (KeyUsage) value;
            return new BitStringValue(bits.data, bits.padBits);
        }
        if (value instanceof Asn1Item) {
            Asn1Object primitive = ((Asn1Item) value).toASN1Primitive();
            if (primitive instanceof KeyUsage) {
                return getInstance(primitive);
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + value.getClass().getName());
    }
}
