package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * ASN.1 OCTET STRING (tag 4) in its primitive form; octets is the same array as body.
 */
public final class Asn1OctetString extends Asn1Values {
    public final byte[] octets;

    public Asn1OctetString(byte[] octets) {
        super(octets);
        this.octets = octets;
    }

    /** The value as an OCTET STRING: one itself, or the primitive form of an encodable. */
    public static Asn1OctetString getInstance(Object value) {
        if (value == null || value instanceof Asn1OctetString) {
            return (Asn1OctetString) value;
        }
        if (value instanceof Asn1Item) {
            Asn1Object primitive = ((Asn1Item) value).toASN1Primitive();
            if (primitive instanceof Asn1OctetString) {
                return (Asn1OctetString) primitive;
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + value.getClass().getName());
    }

    public static Asn1OctetString from(Object value) {
        return getInstance(value);
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof Asn1OctetString && Arrays.equals(this.octets, ((Asn1OctetString) other).octets);
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(4, withTag, this.octets);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(this.octets.length, withTag);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.octets);
    }
}
