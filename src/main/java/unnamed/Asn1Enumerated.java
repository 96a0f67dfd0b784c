package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/** ASN.1 ENUMERATED (tag 10). Small one-byte values are shared through CACHE. */
public final class Asn1Enumerated extends Asn1Primitive {
    public static final Asn1Enumerated[] CACHE = new Asn1Enumerated[16];

    public final byte[] contents;

    public Asn1Enumerated(byte[] contents) {
        this.contents = contents.clone();
    }

    public final BigInteger getValue() {
        return new BigInteger(this.contents);
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof Asn1Enumerated && Arrays.equals(this.contents, ((Asn1Enumerated) other).contents);
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(10, withTag, this.contents);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(this.contents.length, withTag);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.contents);
    }
}
