/*
 * Encodes its fields as a DER sequence: header, digest and algorithm always, then issuer and
 * subject only when set. The remaining two methods rebuild objects from the algorithm's raw body.
 */
package unnamed;

public final class TaggedRecord2 extends Asn1Encodable {
    public Asn1Ints header;
    public AlgorithmIdentifier digest;
    public Asn1Values algorithm;
    public ElementSet issuer;
    public ElementSet subject;

    @Override // unnamed.Asn1Encodable
    public final Asn1Object buildPrimitive() {
        ObjectList elements = new ObjectList(5);
        elements.add(this.header);
        elements.add(this.digest);
        elements.add(this.algorithm);
        ElementSet issuer = this.issuer;
        // The optional fields are tagged 0 for issuer and 1 for subject, so a decoder can tell
        // which one is present when only one is.
        if (issuer != null) {
            elements.add(new Asn1TaggedObject(2, 128, 0, issuer, 1));
        }
        ElementSet fieldElement = this.subject;
        if (fieldElement != null) {
            elements.add(new Asn1TaggedObject(2, 128, 1, fieldElement, 1));
        }
        DerSequence sequence = new DerSequence(elements, 0);
        sequence.cachedLength = -1;
        return sequence;
    }

    /**
     * Both this and createDigestObject read algorithm.body, so algorithm must be set before either
     * is called.
     */
    public final Asn1Values buildAlgorithmId() {
        return new FixedBytes(this.algorithm.body);
    }

    public final Asn1Object createDigestObject() {
        return Asn1Object.fromContents(this.algorithm.body);
    }
}
