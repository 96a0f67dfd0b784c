/*
 * Represents an ASN.1 sequence that encodes as a constructed element with tag 0x30. It also
 * converts to three related forms: an octet string built from the primitive parts, an ObjectSet
 * over the same elements, and a constructed bit string. encodedLength has to agree with what
 * encodeTo writes: a fixed header plus each element's own tagged length.
 */
package unnamed;

import java.io.IOException;

public final class SequenceEncoder2 extends Asn1Sequence {
    @Override
    public final Asn1Values toPrimitive() {
        Asn1Values[] parts = this.primitiveParts();
        // Both the concatenated value and the separate parts are handed to the octet string.
        ConstructedOctetString octetString = new ConstructedOctetString(ConstructedOctetString.concatenate(parts), parts);
        return octetString;
    }

    @Override
    public final ElementSet toDlObject() {
        ElementSet set = new ObjectSet(false, this.elements);
        return set;
    }

    @Override
    public final void encodeTo(EntryStore encoder, boolean withTag) throws IOException {
        encoder.writeConstructed(withTag, 0x30, this.elements);
    }

    @Override
    public final int encodedLength(boolean isExplicit) {
        // The header overhead is constant and does not grow with content size. It is 3 bytes, or 4
        // when the tag is counted. For example, elements of 5 and 7 bytes give 16 with the tag.
        int total = isExplicit ? 4 : 3;
        int count = this.elements.length;
        for (int index = 0; index < count; index++) {
            total += this.elements[index].toAsn1Primitive().encodedLength(true);
        }
        return total;
    }

    @Override
    public final KeyUsage toParser() {
        return new ConstructedBitString(this.bitStringParts());
    }

    public SequenceEncoder2() {
        super();
    }

    public SequenceEncoder2(Asn1Object value) {
        super(value);
    }

    public SequenceEncoder2(ObjectList list) {
        super(list);
    }
}
