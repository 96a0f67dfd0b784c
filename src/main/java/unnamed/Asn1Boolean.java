package unnamed;

import java.io.IOException;

/** ASN.1 BOOLEAN (tag 1): DER writes FALSE as 0x00 and TRUE as 0xFF. */
public final class Asn1Boolean extends Asn1Primitive {
    public static final Asn1Boolean FALSE = new Asn1Boolean((byte) 0);
    public static final Asn1Boolean TRUE = new Asn1Boolean((byte) 0xFF);

    public final byte value;

    public Asn1Boolean(byte value) {
        this.value = value;
    }

    public final boolean isTrue() {
        return this.value != 0;
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof Asn1Boolean && isTrue() == ((Asn1Boolean) other).isTrue();
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(1, withTag, new byte[]{isTrue() ? (byte) 0xFF : 0});
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(1, withTag);
    }

    @Override
    public final int hashCode() {
        return isTrue() ? 1 : 0;
    }

    public final String toString() {
        return isTrue() ? "TRUE" : "FALSE";
    }
}
