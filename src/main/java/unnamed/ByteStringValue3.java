/*
 * Wraps a byte array as an ASN.1 primitive written with universal tag 22. The array is kept as
 * passed, without copying, and the same field drives equality, hashing, sizing and writing through
 * EntryStore.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class ByteStringValue3 extends Asn1Primitive implements Encodable {

    public final byte[] bytes;

    public ByteStringValue3(final byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final String hexString() {
        // Gives the same text as toString, so both views of the value stay identical.
        return Latin1Text.a(this.bytes);
    }

    @Override
    public final int hashCode() {
        return Objects2.hashArray(this.bytes);
    }

    @Override
    public final boolean sameAs(final Asn1Primitive other) {
        if (!(other instanceof ByteStringValue3)) {
            return false;
        }
        // Compares contents, so two instances over distinct arrays with equal bytes match.
        return Arrays.equals(this.bytes, ((ByteStringValue3) other).bytes);
    }

    @Override
    public final void writeTo(final EntryStore out, final boolean withTag) throws IOException {
        // universal tag 22
        out.writePrimitive(22, withTag, this.bytes);
    }

    @Override
    public final boolean isNull() {
        return false;
    }

    @Override
    public final int encodedSize(final boolean withTag) {
        // Counts the tag only when withTag is set, matching how writeTo is called.
        return EntryStore.encodedSizeOf(this.bytes.length, withTag);
    }

    @Override
    public final String toString() {
        return Latin1Text.a(this.bytes);
    }
}
