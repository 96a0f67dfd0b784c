package unnamed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An EXTERNAL (X.690 8.18, universal tag 8) built from the elements of a sequence: an optional
 * direct reference (object identifier), an optional indirect reference (integer), an optional data
 * value descriptor, then the content tagged [0] (single ASN.1 type), [1] (octet aligned) or [2]
 * (arbitrary). A sequence of another shape is refused with IllegalArgumentException.
 */
public final class DerStreamParser extends Asn1Primitive {
    public final ObjectIdentifier directReference;
    public final Asn1Ints indirectReference;
    public final Asn1Object dataValueDescriptor;
    public final int encoding;
    public final Asn1Object externalContent;

    public DerStreamParser(Asn1Sequence sequence) {
        int offset = 0;
        Asn1Object item = elementAt(sequence, offset);
        ObjectIdentifier direct = null;
        Asn1Ints indirect = null;
        Asn1Object descriptor = null;
        if (item instanceof ObjectIdentifier) {
            direct = (ObjectIdentifier) item;
            item = elementAt(sequence, ++offset);
        }
        if (item instanceof Asn1Ints) {
            indirect = (Asn1Ints) item;
            item = elementAt(sequence, ++offset);
        }
        if (!(item instanceof Asn1TaggedObject)) {
            descriptor = item;
            item = elementAt(sequence, ++offset);
        }
        if (sequence.size() != offset + 1) {
            throw new IllegalArgumentException("input sequence too large");
        }
        if (!(item instanceof Asn1TaggedObject)) {
            throw new IllegalArgumentException("No tagged object found in sequence. Structure doesn't seem to be of type External");
        }
        Asn1TaggedObject content = (Asn1TaggedObject) item;
        if (content.tagNo < 0 || content.tagNo > 2) {
            throw new IllegalArgumentException("invalid encoding value: " + content.tagNo);
        }
        this.directReference = direct;
        this.indirectReference = indirect;
        this.dataValueDescriptor = descriptor;
        this.encoding = content.tagNo;
        this.externalContent = content.value.toASN1Primitive();
    }

    private static Asn1Object elementAt(Asn1Sequence sequence, int index) {
        if (sequence.size() <= index) {
            throw new IllegalArgumentException("too few objects in input sequence");
        }
        return sequence.getObjectAt(index).toASN1Primitive();
    }

    /** The parts present, in order, the content explicitly tagged with its encoding. */
    private Asn1Item[] parts() {
        ArrayList<Asn1Item> parts = new ArrayList<>(4);
        if (this.directReference != null) {
            parts.add(this.directReference);
        }
        if (this.indirectReference != null) {
            parts.add(this.indirectReference);
        }
        if (this.dataValueDescriptor != null) {
            parts.add(this.dataValueDescriptor);
        }
        parts.add(new Asn1TaggedObject(true, this.encoding, this.externalContent, 1));
        return parts.toArray(new Asn1Item[0]);
    }

    @Override
    public final boolean isConstructed() {
        return true;
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeConstructed(withTag, 0x28, parts());
    }

    @Override
    public final int encodedLength(boolean withTag) {
        int length = 0;
        for (Asn1Item part : parts()) {
            length += part.toASN1Primitive().encodedLength(true);
        }
        return EntryStore.encodedLength(length, withTag);
    }
}
