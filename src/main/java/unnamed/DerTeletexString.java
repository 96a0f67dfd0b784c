/*
 * ASN.1 DER T61String (teletex string) holding raw bytes. Equality and hashing go by byte content,
 * encoding writes the bytes as a primitive value under universal tag 20, and the text form
 * converts the bytes through ByteStrings.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class DerTeletexString
        extends Asn1Object
        implements Encodable {
    public final byte[] data;

    /**
     * Basic constructor - byte encoded string.
     */
    public DerTeletexString(
            byte[] string) {
        // The caller's array is stored as is, so later writes to it change this string.
        this.data = string;
    }

    @Override
    public final boolean asn1Equals(
            Asn1Object asn1Object) {
        // A string of any other ASN.1 type never matches, even with identical bytes.
        if (!(asn1Object instanceof DerTeletexString)) {
            return false;
        }

        DerTeletexString that = (DerTeletexString) asn1Object;

        return Arrays.equals(this.data, that.data);
    }

    @Override
    public final void encode(
            EntryStore out, boolean withTag)
            throws IOException {
        // 20 is the universal tag of T61String
        out.writeEncoded(20, withTag, data);
    }

    @Override
    public final boolean isConstructed() {
        // A T61String is always encoded in primitive form.
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        // The length depends on the data length and on whether the tag is written.
        return EntryStore.encodedLength(data.length, withTag);
    }

    @Override
    public final int hashCode() {
        return Objects2.arrayHashCode(data);
    }

    @Override
    public final String asString() {
        return ByteStrings.fromBytes(data);
    }

    @Override
    public final String toString()  {
        return asString();
    }
}
