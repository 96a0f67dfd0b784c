package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * ASN.1 SEQUENCE: an ordered list of elements, encoded constructed with tag 0x30.
 */
public abstract class Asn1Sequence extends Asn1Primitive {
    /** Reads a SEQUENCE out of a tagged object. */
    public static final TaggedValueDecoder PARSER = new TaggedValueDecoder(Asn1Sequence.class, 7);
    public static final TaggedValueDecoder taggedDecoder = PARSER;

    public Asn1Item[] elements;

    protected Asn1Sequence() {
        this.elements = ObjectList.EMPTY_ELEMENTS;
    }

    protected Asn1Sequence(Asn1Item element) {
        this.elements = new Asn1Item[]{element};
    }

    protected Asn1Sequence(ObjectList list) {
        this.elements = list.toArray();
    }

    protected Asn1Sequence(Asn1Item[] elements) {
        this.elements = elements.clone();
    }

    /** The value as a sequence: a sequence itself, or the primitive form of an encodable. */
    public static Asn1Sequence getInstance(Object value) {
        if (value == null || value instanceof Asn1Sequence) {
            return (Asn1Sequence) value;
        }
        if (value instanceof Asn1Item) {
            Asn1Object primitive = ((Asn1Item) value).toASN1Primitive();
            if (primitive instanceof Asn1Sequence) {
                return (Asn1Sequence) primitive;
            }
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + value.getClass().getName());
    }

    public static Asn1Sequence from(Object value) {
        return getInstance(value);
    }

    public static Asn1Sequence fromObject(Object value) {
        return getInstance(value);
    }

    /** The elements as OCTET STRINGs, the parts of a constructed OCTET STRING; any other element fails. */
    public Asn1Values[] primitiveParts() {
        Asn1Values[] parts = new Asn1Values[elements.length];
        for (int i = 0; i < elements.length; i++) {
            parts[i] = (Asn1Values) elements[i].toASN1Primitive();
        }
        return parts;
    }

    /** The elements as BIT STRINGs, for joining into one. */
    public KeyUsage[] bitStringParts() {
        KeyUsage[] parts = new KeyUsage[elements.length];
        for (int i = 0; i < elements.length; i++) {
            parts[i] = KeyUsage.getInstance(elements[i].toASN1Primitive());
        }
        return parts;
    }

    /** The elements, BIT STRINGs, joined into one. */
    public KeyUsage toKeyUsage() {
        return new ConstructedBitString(bitStringParts());
    }

    public KeyUsage toParser() {
        return toKeyUsage();
    }

    /** The elements, OCTET STRINGs, joined into one. */
    public FixedBytes toFixedBytes() {
        Asn1Values[] parts = primitiveParts();
        java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
        for (Asn1Values part : parts) {
            joined.write(part.body, 0, part.body.length);
        }
        return new FixedBytes(joined.toByteArray());
    }

    /** The elements as a SET. */
    public ElementSet toSetForm() {
        return new ConcreteElementSet(false, elements);
    }

    /** This sequence in DER form. */
    public DerSequence toDerSequence() {
        return this instanceof DerSequence ? (DerSequence) this : new DerSequence(this.elements.clone(), 0);
    }

    public int size() {
        return elements.length;
    }

    public Asn1Item getObjectAt(int index) {
        return elements[index];
    }

    public Asn1Item elementAt(int index) {
        return elements[index];
    }

    public Asn1Item[] toArray() {
        return elements.clone();
    }

    public Enumeration elements() {
        return getObjects();
    }

    public Enumeration objects() {
        return getObjects();
    }

    public Enumeration getObjects() {
        return java.util.Collections.enumeration(java.util.Arrays.asList(elements));
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeConstructed(withTag, 0x30, elements);
    }

    @Override
    public int encodedLength(boolean withTag) {
        int length = 0;
        for (Asn1Item element : elements) {
            length += element.toASN1Primitive().encodedLength(true);
        }
        return EntryStore.encodedLength(length, withTag);
    }

    @Override
    public boolean asn1Equals(Asn1Object other) {
        if (!(other instanceof Asn1Sequence) || ((Asn1Sequence) other).size() != size()) {
            return false;
        }
        for (int i = 0; i < elements.length; i++) {
            Asn1Object mine = elements[i].toASN1Primitive();
            Asn1Object theirs = ((Asn1Sequence) other).elements[i].toASN1Primitive();
            if (mine != theirs && !mine.asn1Equals(theirs)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = elements.length;
        for (Asn1Item element : elements) {
            hash = hash * 257 ^ element.toASN1Primitive().hashCode();
        }
        return hash;
    }
}
