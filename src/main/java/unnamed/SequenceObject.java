/*
 * Represents a two-element ASN.1 sequence whose first element is an object identifier and whose
 * second can be any item. fromObject returns an existing instance unchanged, parses other input by
 * position and rejects null. toPrimitive re-encodes the two elements as a DER sequence in the same
 * order.
 */
package unnamed;

public final class SequenceObject extends Asn1Encodable {
    public ObjectIdentifier version;
    public Asn1Item payload;

    public static SequenceObject fromObject(Asn1Item obj) {
        if (obj instanceof SequenceObject) {
            return (SequenceObject) obj;
        }
        if (obj != null) {
            Asn1Sequence seq = Asn1Sequence.from(obj);
            SequenceObject result = new SequenceObject();
            result.version = (ObjectIdentifier) seq.getObjectAt(0);
            result.payload = seq.getObjectAt(1);
            return result;
        }
        ErrorReporter.illegalArgument("null value in getInstance()");
        return null;
    }

    @Override
    public final Asn1Object toPrimitive() {
        return new DerSequence(this.version, this.payload);
    }
}
