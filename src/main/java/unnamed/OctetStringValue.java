/*
 * ASN.1 primitive that wraps a byte array as given, without copying, and compares by content.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class OctetStringValue extends Asn1Primitive implements Encodable {
    public final byte[] value;

    public OctetStringValue(byte[] bytes) {
        this.value = bytes;
    }

    @Override
    public final String getHexString() {
        return ByteStrings.toText(this.value);
    }

    public final int hashCode() {
        return CoreUtils.hashArray(this.value);
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive d) {
        if (!(d instanceof OctetStringValue)) {
            return false;
        }
        OctetStringValue octetStringValue = (OctetStringValue) d;
        return Arrays.equals(this.value, octetStringValue.value);
    }

    @Override
    public final void encode(EntryStore ua, boolean z) throws IOException {
        // Writes the bytes as one encoding under the fixed number 27, forwarding z unchanged.
        ua.writeEncoding(27, z, this.value);
    }

    @Override
    public final boolean isConstructed() {
        // Always false: the value is a single primitive encoding, never built from parts.
        return false;
    }

    @Override
    public final int encodedLength(boolean z) {
        return EntryStore.encodedLength(this.value.length, z);
    }

    public final String toString() {
        // Produces the same text as getHexString.
        return ByteStrings.toText(this.value);
    }
}
