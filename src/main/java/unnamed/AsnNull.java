/*
 * Singleton ASN.1 NULL value that encodes with universal tag 5 and a zero-length body, and counts
 * as equal to any other AsnNull.
 */
package unnamed;

import java.io.IOException;

// ASN.1 NULL value, encoded with empty contents.
public final class AsnNull extends Asn1Primitive {
    public static final AsnNull INSTANCE = new AsnNull();
    public static final byte[] EMPTY_BYTES = new byte[0];

    @Override
    public final int encodedLength(boolean withTag) {
        // EntryStore.lengthOf(0, withTag) gives the size of an empty body, with or without the
        // tag.
        return EntryStore.lengthOf(0, withTag);
    }

    @Override
    public final void encode(EntryStore out, boolean withID) throws IOException {
        out.writeEncoded(5, withID, EMPTY_BYTES);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final boolean primitiveEquals(Asn1Primitive other) {
        return (other instanceof AsnNull);
    }

    @Override
    public final int hashCode() {
        // Every AsnNull is equal to every other, so a fixed hash stays consistent with
        // primitiveEquals.
        return -1;
    }

    @Override
    public final String toString() {
        return "NULL";
    }
}
