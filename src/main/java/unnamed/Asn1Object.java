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

    public boolean isConstructed() {
        return false;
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
