/*
 * Converts between a three-element ASN.1 sequence and three Asn1Ints fields. parse reads them in
 * sequence order, and toAsn1Object writes them back in that same order as a DerSequence.
 */
package unnamed;

import java.util.Enumeration;

public final class TripleSequence extends Asn1Encodable {
    public Asn1Ints first;
    public Asn1Ints second;
    public Asn1Ints third;

    public static TripleSequence parse(Asn1Object obj) {
        boolean hasThreeElements;
        // Null input returns null. A sequence of any size other than three is rejected through
        // throwIllegalArgumentIndexed, which is given the actual size.
        if (obj != null) {
            Asn1Sequence sequence = Asn1Sequence.from(obj);
            TripleSequence triple = new TripleSequence();
            if (sequence.size() == 3) {
                hasThreeElements = true;
            } else {
                hasThreeElements = false;
            }
            if (hasThreeElements) {
                Enumeration elements = sequence.objects();
                // The elements go to first, second and third strictly in the order the sequence
                // lists them.
                triple.first = Asn1Ints.fromObject(elements.nextElement());
                triple.second = Asn1Ints.fromObject(elements.nextElement());
                triple.third = Asn1Ints.fromObject(elements.nextElement());
                return triple;
            }
            ThrowHelpers.throwIllegalArgumentIndexed(sequence.size(), "Bad sequence size: ");
        }
        return null;
    }

    @Override
    public final Asn1Object toAsn1Object() {
        // Added in the order parse reads them, so parsing the result gives back the same three
        // fields.
        ObjectList objectList = new ObjectList(3);
        objectList.add(this.first);
        objectList.add(this.second);
        objectList.add(this.third);
        DerSequence derSequence = new DerSequence(objectList, 0);
        derSequence.cachedLength = -1;
        return derSequence;
    }
}
