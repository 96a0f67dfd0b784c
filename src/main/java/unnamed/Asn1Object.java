package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * An ASN.1 primitive: a value that encodes itself. Its primitive form is itself.
 *
 * The subclasses name encode, encoded length and value equality in several ways; each name is
 * declared here and resolves to the one a subclass overrides.
 */
public abstract class Asn1Object extends Asn1Encodable {
    static final String[] ENCODE_NAMES = {"encode", "encodeTo", "writeTo"};
    static final String[] LENGTH_NAMES = {"encodedLength", "encodedSize"};
    static final String[] EQUALS_NAMES = {"asn1Equals", "matchesValue", "primitiveEquals", "sameAs"};

    /**
     * Parses one DER/BER object with BouncyCastle and converts it to this package's types
     * (SEQUENCE, SET, tagged object, INTEGER, BIT STRING, OCTET STRING, NULL, OBJECT IDENTIFIER);
     * trailing bytes or another type fail.
     */
    public static Asn1Object fromByteArray(byte[] data) {
        try (org.bouncycastle.asn1.ASN1InputStream in = new org.bouncycastle.asn1.ASN1InputStream(data)) {
            org.bouncycastle.asn1.ASN1Primitive parsed = in.readObject();
            if (parsed == null || in.available() != 0) {
                throw new IllegalArgumentException("Extra data detected in stream");
            }
            return convert(parsed);
        } catch (IOException e) {
            throw new IllegalArgumentException("failed to parse ASN.1 object: " + e.getMessage(), e);
        }
    }

    /** The object whose complete DER encoding is [data]; as fromByteArray. */
    public static Asn1Object fromContents(byte[] data) {
        return fromByteArray(data);
    }

    /** As fromByteArray, for callers that handle a parse failure as an IOException. */
    public static Asn1Object fromBytes(byte[] data) throws IOException {
        try {
            return fromByteArray(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static Asn1Object convert(org.bouncycastle.asn1.ASN1Primitive value) throws IOException {
        if (value instanceof org.bouncycastle.asn1.ASN1Sequence) {
            org.bouncycastle.asn1.ASN1Sequence seq = (org.bouncycastle.asn1.ASN1Sequence) value;
            Asn1Item[] elements = new Asn1Item[seq.size()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = convert(seq.getObjectAt(i).toASN1Primitive());
            }
            return new DerSequence(elements, 0);
        }
        if (value instanceof org.bouncycastle.asn1.ASN1Integer) {
            return new Asn1Ints(((org.bouncycastle.asn1.ASN1Integer) value).getValue());
        }
        if (value instanceof org.bouncycastle.asn1.ASN1BitString) {
            org.bouncycastle.asn1.ASN1BitString bits = (org.bouncycastle.asn1.ASN1BitString) value;
            return new BitStringValue(bits.getBytes(), bits.getPadBits());
        }
        if (value instanceof org.bouncycastle.asn1.ASN1OctetString) {
            return new Asn1OctetString(((org.bouncycastle.asn1.ASN1OctetString) value).getOctets());
        }
        if (value instanceof org.bouncycastle.asn1.ASN1Null) {
            return AsnNull.INSTANCE;
        }
        if (value instanceof org.bouncycastle.asn1.ASN1Boolean) {
            return ((org.bouncycastle.asn1.ASN1Boolean) value).isTrue() ? Asn1Boolean.TRUE : Asn1Boolean.FALSE;
        }
        if (value instanceof org.bouncycastle.asn1.ASN1Enumerated) {
            return new Asn1Enumerated(((org.bouncycastle.asn1.ASN1Enumerated) value).getValue().toByteArray());
        }
        if (value instanceof org.bouncycastle.asn1.ASN1Set) {
            org.bouncycastle.asn1.ASN1Set set = (org.bouncycastle.asn1.ASN1Set) value;
            Asn1Item[] elements = new Asn1Item[set.size()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = convert(set.getObjectAt(i).toASN1Primitive());
            }
            return new ConcreteElementSet(false, elements);
        }
        if (value instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            org.bouncycastle.asn1.ASN1TaggedObject tagged = (org.bouncycastle.asn1.ASN1TaggedObject) value;
            return new Asn1TaggedObject(tagged.isExplicit() ? 3 : 4, tagged.getTagClass(), tagged.getTagNo(),
                    convert(tagged.getBaseObject().toASN1Primitive()), 1);
        }
        if (value instanceof org.bouncycastle.asn1.ASN1ObjectIdentifier) {
            return new ObjectIdentifier(((org.bouncycastle.asn1.ASN1ObjectIdentifier) value).getId());
        }
        throw new IOException("unsupported ASN.1 object: " + value.getClass().getSimpleName());
    }

    public boolean isConstructed() {
        return false;
    }

    /** Whether the encoding is constructed, under the name some forms override. */
    public boolean isNull() {
        return isConstructed();
    }

    public void encode(EntryStore out, boolean withTag) throws IOException {
        encodeWith(ENCODE_NAMES, out, withTag);
    }

    public void encodeTo(EntryStore out, boolean withTag) throws IOException {
        encodeWith(ENCODE_NAMES, out, withTag);
    }

    public void writeTo(EntryStore out, boolean withTag) throws IOException {
        encodeWith(ENCODE_NAMES, out, withTag);
    }

    private void encodeWith(String[] names, EntryStore out, boolean withTag) throws IOException {
        Method m = overridden(getClass(), names, EntryStore.class, boolean.class);
        if (m == null) {
            throw new IllegalStateException(getClass().getName() + " cannot encode itself");
        }
        invoke(m, this, out, withTag);
    }

    public int encodedLength(boolean withTag) {
        return lengthWith(withTag);
    }

    public int encodedSize(boolean withTag) {
        return lengthWith(withTag);
    }

    private int lengthWith(boolean withTag) {
        Method m = overridden(getClass(), LENGTH_NAMES, boolean.class);
        if (m != null) {
            return (Integer) invoke(m, this, withTag);
        }
        try {
            int full = encodeToBytes().length;
            return withTag ? full : full - 1;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean asn1Equals(Asn1Object other) {
        return equalsWith(other);
    }

    public boolean matchesValue(Asn1Object other) {
        return equalsWith(other);
    }

    boolean equalsWith(Asn1Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        for (Class<?> param : new Class<?>[]{Asn1Object.class, Asn1Primitive.class}) {
            Method m = overridden(getClass(), EQUALS_NAMES, param);
            if (m != null && param.isInstance(other)) {
                return (Boolean) invoke(m, this, other);
            }
        }
        return sameEncoding(this, other);
    }

    /** The DER form (for a set: sorted elements). */
    public Asn1Object toCanonical() {
        return this;
    }

    /** The definite-length form. */
    public Asn1Object toPlain() {
        return this;
    }

    public Asn1Object toDlObject() {
        return toPlain();
    }

    @Override
    public Asn1Object toASN1Primitive() {
        Method m = overridden(getClass(), PRIMITIVE_NAMES);
        return m == null ? this : (Asn1Object) invoke(m, this);
    }

    /** The full encoding, tag included. */
    byte[] encodeToBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        encode(new EntryStore(bytes), true);
        return bytes.toByteArray();
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return encodeToBytes();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof Asn1Item && asn1Equals(((Asn1Item) other).toASN1Primitive());
    }

    @Override
    public int hashCode() {
        try {
            return Arrays.hashCode(encodeToBytes());
        } catch (IOException e) {
            return 0;
        }
    }
}
