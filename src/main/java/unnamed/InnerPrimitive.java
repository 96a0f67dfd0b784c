package unnamed;

import java.io.IOException;
import java.util.Arrays;

/** ASN.1 GraphicString (tag 25): the string's bytes as given. */
public final class InnerPrimitive extends Asn1Primitive {
    public final byte[] value;

    public InnerPrimitive(byte[] value) {
        this.value = value.clone();
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(25, withTag, this.value);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(this.value.length, withTag);
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof InnerPrimitive && Arrays.equals(this.value, ((InnerPrimitive) other).value);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.value);
    }
}
