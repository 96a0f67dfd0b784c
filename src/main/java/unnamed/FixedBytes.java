package unnamed;

import java.io.IOException;
import java.util.Arrays;

/** A DER OCTET STRING with its contents fixed at construction. */
public final class FixedBytes extends Asn1Values {
    public final byte[] contents;

    public FixedBytes(byte[] contents) {
        super(contents);
        this.contents = contents;
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof Asn1Values && Arrays.equals(this.contents, ((Asn1Values) other).body);
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(4, withTag, this.contents);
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
