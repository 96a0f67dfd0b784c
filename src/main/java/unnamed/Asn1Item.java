package unnamed;

/**
 * Anything that stands for an ASN.1 value and can give its primitive form.
 */
public interface Asn1Item {
    default Asn1Object toASN1Primitive() {
        return Asn1Encodable.primitiveOf(this);
    }

    default Asn1Object toPrimitive() {
        return Asn1Encodable.primitiveOf(this);
    }

    default Asn1Object toAsn1Object() {
        return Asn1Encodable.primitiveOf(this);
    }

    default Asn1Object toAsn1Primitive() {
        return Asn1Encodable.primitiveOf(this);
    }

    default Asn1Object toObject() {
        return Asn1Encodable.primitiveOf(this);
    }

    /** The primitive form, under the names the stream parsers (RangeReader, ByteSourceReader) give it. */
    default Asn1Object read() {
        return Asn1Encodable.primitiveOf(this);
    }

    default Asn1Object readOrNull() {
        return Asn1Encodable.primitiveOf(this);
    }
}
