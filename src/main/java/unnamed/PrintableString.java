/*
 * Represents an ASN.1 PrintableString holding raw bytes. Equality and hashing use the byte
 * contents. Length and encoding are handed to EntryStore with the explicit flag, and the text form
 * is decoded by TextCodec.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class PrintableString extends Asn1Object implements Encodable {
    public final byte[] value;

    public PrintableString(byte[] value) {
        this.value = value;
    }

    @Override
    public final boolean asn1Equals(Asn1Object o) {
        // Any other Asn1Object type is unequal, even if it holds the same bytes.
        if (!(o instanceof PrintableString)) {
            return false;
        }
        PrintableString other = (PrintableString) o;
        return Arrays.equals(this.value, other.value);
    }

    @Override
    public final int encodedLength(boolean explicit) {
        return EntryStore.encodingLength(this.value.length, explicit);
    }

    @Override
    public final void encode(EntryStore out, boolean explicit) throws IOException {
        // 19 is the universal tag number of PrintableString
        out.writeEncoding(19, explicit, this.value);
    }

    @Override
    public final String asString() {
        return TextCodec.decode(this.value);
    }

    @Override
    public final boolean isConstructed() {
        // Always a primitive encoding, never constructed.
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same bytes that asn1Equals compares, so equal objects hash alike.
        return Objects2.hashBytes(this.value);
    }

    @Override
    public final String toString() {
        return TextCodec.decode(this.value);
    }
}
