/*
 * Encodes an ASN.1 OCTET STRING in BER constructed, indefinite-length form: identifier 36 (0x24),
 * length byte 0x80, then either the given child values or the body cut into primitive OCTET STRING
 * parts of at most chunkSize bytes, closed by two zero end-of-contents bytes. encodedLength
 * repeats the choices encode makes, so a change to one must be made in the other.
 */
package unnamed;

import java.io.IOException;

public final class ConstructedOctetString extends Asn1Values {
    static {
        new ConstructedOctetString(Asn1Values.EMPTY, (Asn1Values[]) null);
    }

    public final Asn1Values[] children;
    public final int chunkSize;

    public ConstructedOctetString(byte[] bytes, Asn1Values[] children) {
        super(bytes);
        this.children = children;
        this.chunkSize = 1000;
    }

    /**
     * Joins the bodies of all children into one array; with exactly one child that child's body
     * array itself is returned, not a copy. Example: bodies of 3 and 5 bytes give an 8-byte array
     * with the second body starting at offset 3.
     */
    public static byte[] concatenate(Asn1Values[] children) {
        int length = children.length;
        switch (length) {
            case 0: return Asn1Values.EMPTY;
            case 1: return children[0].body;
            default: {
                // Sum total bytes
                int total = 0;
                for (Asn1Values child : children) {
                    total += child.body.length;
                }
                byte[] result = new byte[total];
                int offset = 0;
                for (Asn1Values child : children) {
                    byte[] chunk = child.body;
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
        }
    }

    @Override
    public void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeTag(36, withTag);
        out.writeByte(0x80);
        if (children != null) {
            out.writeChildren(children);
        } else {
            // An empty body writes no part at all, leaving only the header and the end-of-contents
            // bytes.
            int index = 0;
            while (index < body.length) {
                int chunkLen = Math.min(body.length - index, chunkSize);
                out.writeTag(4, true);
                out.writeLength(chunkLen);
                out.writeBytes(body, index, chunkLen);
                index += chunkLen;
            }
        }
        out.writeByte(0);
        out.writeByte(0);
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public int encodedLength(boolean withTag) {
        // 4 counts the tag, the 0x80 length byte and the two end-of-contents bytes; 3 drops the
        // tag when none is written.
        int length = withTag ? 4 : 3; // tag(1) + lenByte(1) + EOC(2 bytes)
        Asn1Values[] children = this.children;
        if (children != null) {
            for (Asn1Values child : children) {
                length += child.encodedLength(true);
            }
        } else {
            // Example: a 2500-byte body gives chunkCount 2, fullChunks 2000 and remainder 500,
            // matching the three parts of 1000, 1000 and 500 bytes that encode writes.
            int fullChunks = (body.length / chunkSize) * chunkSize;
            int chunkCount = body.length / chunkSize;
            length += chunkCount * EntryStore.lengthOf(chunkSize, true);
            int remainder = body.length - fullChunks;
            if (remainder > 0) {
                length += EntryStore.lengthOf(remainder, true);
            }
        }
        return length;
    }
}
