/*
 * An ASN.1 element with three fields: an integer identifier, an int threshold and an
 * AlgorithmIdentifier. The constructor reads them from sequence positions 0, 1 and 2, and
 * toAsn1Object writes them back in the same order as a DER sequence.
 */
package unnamed;

public final class ProtoSequenceEntry extends Asn1Encodable {
    public final Asn1Ints identifier;
    public final int threshold;
    public final AlgorithmIdentifier payload;

    public ProtoSequenceEntry(Asn1Sequence seq) {
        this.identifier = Asn1Ints.getInstance(seq.getObjectAt(0));
        this.threshold = Asn1Ints.getInstance(seq.getObjectAt(1)).intValue();
        this.payload = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
    }

    @Override
    public final Asn1Object toAsn1Object() {
        ObjectList v = new ObjectList();
        v.add(identifier);
        v.add(Asn1Ints.valueOf(this.threshold));
        v.add(payload);
        DerSequence sequence = new DerSequence(v, 0);
        sequence.cachedLength = -1;
        return sequence;
    }
}
