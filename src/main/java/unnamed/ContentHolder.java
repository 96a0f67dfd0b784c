/*
 * Wraps an ASN.1 element set, returns it as its ASN.1 form, and converts its elements to
 * SequenceObject through SequenceObject.fromObject, either the first one alone or all of them in
 * order.
 */
package unnamed;

public final class ContentHolder extends Asn1Encodable {
    public ElementSet items;

    @Override
    public final Asn1Object toAsn1Object() {
        return this.items;
    }

    public final SequenceObject getFirst() {
        Asn1Item[] elements = this.items.elements;
        // An empty set gives null instead of an exception; items must be assigned first.
        if (elements.length == 0) {
            return null;
        }
        return SequenceObject.fromObject(elements[0]);
    }

    public final SequenceObject[] getAll() {
        ElementSet set = this.items;
        int size = set.elements.length;
        SequenceObject[] sequenceObjects = new SequenceObject[size];
        for (int i = 0; i != size; i++) {
            sequenceObjects[i] = SequenceObject.fromObject(set.elements[i]);
        }
        return sequenceObjects;
    }
}
