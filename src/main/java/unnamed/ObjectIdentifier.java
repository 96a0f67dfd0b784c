package unnamed;

import java.io.IOException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * ASN.1 OBJECT IDENTIFIER (tag 6). The dotted form and the DER contents are handled by the
 * library's identifier.
 */
public final class ObjectIdentifier extends Asn1Primitive {
    /** The longest contents accepted, as the library limits them. */
    static final int MAX_CONTENTS_LENGTH = 4096;

    public final String id;
    public final byte[] contents;

    public ObjectIdentifier(String id) {
        this(new ASN1ObjectIdentifier(id));
    }

    private ObjectIdentifier(ASN1ObjectIdentifier oid) {
        this.id = oid.getId();
        try {
            byte[] der = oid.getEncoded();
            this.contents = java.util.Arrays.copyOfRange(der, der.length - contentLength(der), der.length);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static int contentLength(byte[] der) {
        int first = der[1] & 0xff;
        if (first < 128) {
            return first;
        }
        int length = 0;
        for (int i = 0; i < (first & 0x7f); i++) {
            length = length << 8 | der[2 + i] & 0xff;
        }
        return length;
    }

    public String getId() {
        return id;
    }

    /** This identifier with one more arc. */
    public ObjectIdentifier branch(String arc) {
        return new ObjectIdentifier(id + "." + arc);
    }

    public static void checkContentLength(int length) {
        if (length > MAX_CONTENTS_LENGTH) {
            throw new IllegalArgumentException("exceeded OID contents length limit");
        }
    }

    /** The identifier whose DER contents (without tag and length) are given. */
    public static ObjectIdentifier fromContents(int length, boolean copy, byte[] contents) {
        checkContentLength(length);
        java.io.ByteArrayOutputStream der = new java.io.ByteArrayOutputStream();
        try {
            EntryStore out = new EntryStore(der);
            out.writeEncoded(6, true, contents);
            return new ObjectIdentifier(ASN1ObjectIdentifier.getInstance(der.toByteArray()));
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalArgumentException("invalid OID contents", e);
        }
    }

    public static ObjectIdentifier from(Object value) {
        return fromObject(value);
    }

    public static ObjectIdentifier fromObject(Object value) {
        if (value == null || value instanceof ObjectIdentifier) {
            return (ObjectIdentifier) value;
        }
        if (value instanceof Asn1Item) {
            Asn1Object primitive = ((Asn1Item) value).toASN1Primitive();
            if (primitive instanceof ObjectIdentifier) {
                return (ObjectIdentifier) primitive;
            }
        }
        if (value instanceof byte[]) {
            return new ObjectIdentifier(ASN1ObjectIdentifier.getInstance(value));
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + value.getClass().getName());
    }

    @Override
    public void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(6, withTag, contents);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(contents.length, withTag);
    }

    @Override
    public boolean asn1Equals(Asn1Primitive other) {
        return other instanceof ObjectIdentifier && id.equals(((ObjectIdentifier) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
