/*
 * Represents an ASN.1 sequence in which each element is a ContentHolder of one or more
 * SequenceObject values. getInstance builds it from any sequence-like input and wraps bare
 * ElementSet elements in holders. It also keeps a DER encoding in encoded, which toASN1Primitive
 * returns. equals compares encodings first and falls back to a structural comparison through
 * ListFactory. hashCode caches an XOR over every value's version bytes and payload, and toString
 * renders the holders using the converter's name table.
 */
package unnamed;

import java.util.Hashtable;

public final class AttributeSequence extends Asn1Encodable implements Asn1Choice {
    public static final ConverterForm DEFAULT_FORM = ConverterForm.INSTANCE;
    /**
     * Set by getInstance to one of two things: the input sequence in DER form, or a fresh sequence
     * built over the converted holders.
     */
    public DerSequence encoded;
    public ContentHolder[] elements;
    /**
     * Set after the first hashCode call, so later calls return cachedHash without walking the
     * elements.
     */
    public boolean hashCached;
    public int cachedHash;
    /**
     * getInstance sets this to DEFAULT_FORM, and toString casts it to ConverterForm.
     */
    public ListFactory converter;

    @Override
    public final Asn1Object toASN1Primitive() {
        return this.encoded;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A plain Asn1Sequence is also accepted, so a sequence and its wrapped form can compare
        // equal.
        if (!(o instanceof AttributeSequence) && !(o instanceof Asn1Sequence)) {
            return false;
        }
        Asn1Object primitive = ((Asn1Item) o).toASN1Primitive();
        if (this.encoded.matches(primitive)) {
            return true;
        }
        // When the encodings differ, the other side is converted and compared by structure. Any
        // failure, including input that cannot be converted, counts as not equal.
        try {
            ListFactory form = this.converter;
            AttributeSequence instance = getInstance(o);
            // This dereferences the converter, so a null converter throws here and the exception
            // is caught as a false result.
            form.getClass();
            return ListFactory.sameStructure(this, instance);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        if (this.hashCached) {
            return this.cachedHash;
        }
        this.converter.getClass();
        ContentHolder[] holderArr = this.elements.clone();
        // XOR makes the hash independent of element order: holders [a] then [b] hash the same as
        // [b] then [a]. Two identical values also cancel each other out.
        int hash = 0;
        for (int index = 0; index != holderArr.length; index++) {
            ContentHolder holder = holderArr[index];
            // A multi-valued holder folds in every value. A single-valued holder folds in its
            // first value, or nothing if that value is null.
            if (holder.items.elements.length > 1) {
                SequenceObject[] all = holder.getAll();
                for (int j = 0; j != all.length; j++) {
                    hash = (hash ^ Objects2.hashBytes(all[j].version.contents)) ^ CborCodec.wrapValue(all[j].payload).hashCode();
                }
            } else {
                SequenceObject first = holder.getFirst();
                if (first != null) {
                    hash = (hash ^ Objects2.hashBytes(first.version.contents)) ^ CborCodec.wrapValue(first.payload).hashCode();
                }
            }
        }
        this.cachedHash = hash;
        this.hashCached = true;
        return hash;
    }

    @Override
    public final String toString() {
        // The converter must be a ConverterForm, or this cast throws.
        ConverterForm form = (ConverterForm) this.converter;
        form.getClass();
        StringBuilder sb = new StringBuilder();
        boolean someIsFirst = true;
        ContentHolder[] clone = this.elements.clone();
        for (int i = 0; i < clone.length; i++) {
            // Commas go between holders and '+' goes between the values of one holder, so holders
            // [a] and [b, c] print as a,b+c.
            if (someIsFirst) {
                someIsFirst = false;
            } else {
                sb.append(',');
            }
            ContentHolder holder = clone[i];
            Hashtable hashtable = form.names;
            if (holder.items.elements.length > 1) {
                SequenceObject[] sequenceObjectArr = holder.getAll();
                boolean first2 = true;
                for (int i2 = 0; i2 != sequenceObjectArr.length; i2++) {
                    if (first2) {
                        first2 = false;
                    } else {
                        sb.append('+');
                    }
                    CborCodec.appendSequence(sb, sequenceObjectArr[i2], hashtable);
                }
            } else {
                SequenceObject firstObject = holder.getFirst();
                if (firstObject != null) {
                    CborCodec.appendSequence(sb, firstObject, hashtable);
                }
            }
        }
        return sb.toString();
    }

    public static AttributeSequence getInstance(Object o) {
        if (o instanceof AttributeSequence) {
            return (AttributeSequence) o;
        }
        // Null input gives null.
        if (o != null) {
            Asn1Sequence instance = Asn1Sequence.getInstance(o);
            AttributeSequence attr = new AttributeSequence();
            int attrCount = instance.size();
            attr.converter = DEFAULT_FORM;
            attr.elements = new ContentHolder[attrCount];
            boolean disjoint = true;
            int i = 0;
            while (i < attrCount) {
                ContentHolder holder = null;
                Asn1Item elem = instance.getObjectAt(i);
                // An element that is already a holder is used as it is. An ElementSet, given
                // directly or as an element's primitive, is wrapped in a new holder. Anything else
                // is reported and null is returned.
                if (elem instanceof ContentHolder) {
                    holder = (ContentHolder) elem;
                } else if (elem != null) {
                    ElementSet conflict;
                    if (elem instanceof ElementSet) {
                        conflict = (ElementSet) elem;
                    } else {
                        Asn1Object primitive = elem.toASN1Primitive();
                        if (primitive instanceof ElementSet) {
                            conflict = (ElementSet) primitive;
                        } else {
                            ErrorReporter.reportError("unknown object in getInstance: " + elem.getClass().getName());
                            return null;
                        }
                    }
                    ContentHolder holder2 = new ContentHolder();
                    holder2.items = conflict;
                    holder = holder2;
                }
                // Stays true only while every stored holder is the very element that was read.
                // This includes null elements, which store null.
                disjoint &= holder == elem;
                attr.elements[i] = holder;
                i++;
            }
            // Nothing was wrapped, so the input's own DER form serves as the encoding.
            if (disjoint) {
                attr.encoded = instance.toDerSequence();
                return attr;
            }
            // Some elements were converted, so build a fresh sequence from them
            ContentHolder[] holders = attr.elements;
            DerSequence sequence = new DerSequence(0);
            if (holders != null) {
                for (int k = 0; k < holders.length; k++) {
                    // Any null element fails here instead of entering the new sequence.
                    if (holders[k] == null) {
                        NullChecks.fail("'elements' cannot be null, or contain null");
                        return null;
                    }
                }
                // An empty holder array reuses the shared empty element array; otherwise the
                // sequence gets its own clone.
                sequence.elements = holders.length < 1 ? ObjectList.EMPTY_ELEMENTS : (Asn1Item[]) holders.clone();
                sequence.cachedLength = -1;
                attr.encoded = sequence;
                return attr;
            }
            NullChecks.fail("'elements' cannot be null, or contain null");
            return null;
        }
        return null;
    }
}
