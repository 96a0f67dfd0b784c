/*
 * Wraps an encoded byte array, kept in the inherited contents, as a primitive that is its own
 * value and is never null. Writing and sizing both go through EntryStore.
 */
package unnamed;

import java.io.IOException;

public final class ByteStringValue2 extends BitStringBase {
    @Override
    public void writeTo(EntryStore writer, boolean level) throws IOException {
        writer.writeEncoded(3, level, contents);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public int encodedSize(boolean constrained) {
        return EntryStore.encodedLength(contents.length, constrained);
    }

    @Override
    public Asn1Primitive asValue() {
        return this;
    }

    public ByteStringValue2(byte[] encoded) {
        super(encoded);
    }
}
