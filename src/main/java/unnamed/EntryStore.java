package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DER output stream of the ASN.1 values: identifiers, definite lengths and contents.
 */
public class EntryStore {
    public final OutputStream os;

    public EntryStore(OutputStream os) {
        this.os = os;
    }

    /** Length of an encoding with contentLength bytes of contents (one identifier byte). */
    public static int encodedLength(int contentLength, boolean withTag) {
        return (withTag ? 1 : 0) + lengthOfLength(contentLength) + contentLength;
    }

    public static int encodedLengthOf(int contentLength, boolean withTag) {
        return encodedLength(contentLength, withTag);
    }

    public static int encodedSizeOf(int contentLength, boolean withTag) {
        return encodedLength(contentLength, withTag);
    }

    public static int encodingLength(int contentLength, boolean withTag) {
        return encodedLength(contentLength, withTag);
    }

    public static int lengthOf(int contentLength, boolean withTag) {
        return encodedLength(contentLength, withTag);
    }

    static int lengthOfLength(int length) {
        int count = 1;
        if (length > 127) {
            for (int v = length; v != 0; v >>>= 8) {
                count++;
            }
        }
        return count;
    }

    public void write(int b) throws IOException {
        os.write(b);
    }

    public void writeByte(int b) throws IOException {
        os.write(b);
    }

    /** Each element's full encoding, tag included, one after another. */
    public void writeChildren(Asn1Item[] elements) throws IOException {
        for (Asn1Item element : elements) {
            element.toASN1Primitive().encode(this, true);
        }
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
        os.write(bytes, offset, length);
    }

    public void writeTag(int tag, boolean withTag) throws IOException {
        if (withTag) {
            os.write(tag);
        }
    }

    public void writeLength(int length) throws IOException {
        if (length < 128) {
            os.write(length);
            return;
        }
        int size = lengthOfLength(length) - 1;
        os.write(0x80 | size);
        for (int i = (size - 1) * 8; i >= 0; i -= 8) {
            os.write(length >>> i);
        }
    }

    public void writeEncoded(int tag, boolean withTag, byte[] contents) throws IOException {
        writeTag(tag, withTag);
        writeLength(contents.length);
        os.write(contents, 0, contents.length);
    }

    public void writePrimitive(int tag, boolean withTag, byte[] contents) throws IOException {
        writeEncoded(tag, withTag, contents);
    }

    public void writeEncoding(int tag, boolean withTag, byte[] contents) throws IOException {
        writeEncoded(tag, withTag, contents);
    }

    /** A constructed encoding of the elements, each with its own tag. */
    public void writeEncoding(boolean withTag, int tag, Asn1Item[] elements) throws IOException {
        writeConstructed(withTag, tag, elements);
    }

    public void writeConstructed(boolean withTag, int tag, Asn1Item[] elements) throws IOException {
        int length = 0;
        Asn1Object[] primitives = new Asn1Object[elements.length];
        for (int i = 0; i < elements.length; i++) {
            primitives[i] = elements[i].toASN1Primitive();
            length += primitives[i].encodedLength(true);
        }
        writeTag(tag, withTag);
        writeLength(length);
        for (Asn1Object primitive : primitives) {
            primitive.encode(this, true);
        }
    }
}
