/*
 * Wraps a byte array as an ASN.1 object. It gives a text view through TextCodec and compares by
 * array contents against other OctetStrings only. It encodes through EntryStore as a primitive
 * value, passing 21 with the content bytes.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class OctetString extends Asn1Object implements Encodable {
    public final byte[] encoded;

    public OctetString(byte[] bytes) {
        // The caller's array itself is kept, not copied, so later changes to it change this value
        // and its hash.
        this.encoded = bytes;
    }

    @Override
    public final String asString() {
        return TextCodec.fromBytes(this.encoded);
    }

    @Override
    public final int hashCode() {
        return Objects2.hashArray(this.encoded);
    }

    @Override
    public final boolean asn1Equals(Asn1Object asn1Object) {
        if (!(asn1Object instanceof OctetString)) {
            return false;
        }
        return Arrays.equals(this.encoded, ((OctetString) asn1Object).encoded);
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(21, withTag, this.encoded);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        // The length is computed by EntryStore.lengthOf from the content size, with or without the
        // tag as the caller asks.
        return EntryStore.lengthOf(this.encoded.length, withTag);
    }
}
