package unnamed;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 INTEGER (tag 2), encoded as the two's complement bytes of its value.
 */
public final class Asn1Integer extends Asn1Primitive {
    public final BigInteger value;

    public Asn1Integer(BigInteger value) {
        this.value = value;
    }

    public Asn1Integer(long value) {
        this(BigInteger.valueOf(value));
    }

    public final BigInteger getValue() {
        return this.value;
    }

    public final boolean hasValue(int expected) {
        return this.value.equals(BigInteger.valueOf(expected));
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof Asn1Integer && this.value.equals(((Asn1Integer) other).value);
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(2, withTag, this.value.toByteArray());
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(this.value.toByteArray().length, withTag);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    public final String toString() {
        return this.value.toString();
    }
}
