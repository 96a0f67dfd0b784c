/*
 * ASN.1 element that builds a DER sequence from its identifier and values each time toPrimitive is
 * called.
 */
package unnamed;

public final class SequenceEncodable extends Asn1Encodable {
    public ObjectIdentifier identifier;
    public Asn1Values values;

    @Override
    public final Asn1Object toPrimitive() {
        return new DerSequence(identifier, values);
    }
}
