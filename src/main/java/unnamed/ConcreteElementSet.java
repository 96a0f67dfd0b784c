package unnamed;

import java.io.IOException;

/** A DER SET: its elements are written in the order of their encodings. */
public final class ConcreteElementSet extends ElementSet {
    /** The cached length of the encoding; -1 until computed (callers reset it to -1). */
    public int cachedLength = -1;

    /** The empty SET. */
    public ConcreteElementSet() {
        super();
    }

    public ConcreteElementSet(ObjectList elements) {
        super(elements);
    }

    public ConcreteElementSet(boolean isSorted, Asn1Item[] elements) {
        super(isSorted, elements);
    }

    public ConcreteElementSet(Asn1Item[] elements, Asn1Item[] sortedElements) {
        super(elements, sortedElements);
    }

    private Asn1Item[] sorted() {
        if (this.sortedElements == null) {
            toCanonical();
        }
        return this.sortedElements;
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeConstructed(withTag, 0x31, sorted());
    }

    @Override
    public final int encodedLength(boolean withTag) {
        int length = 0;
        for (Asn1Item element : this.elements) {
            length += element.toASN1Primitive().encodedLength(true);
        }
        return EntryStore.encodedLength(length, withTag);
    }
}
