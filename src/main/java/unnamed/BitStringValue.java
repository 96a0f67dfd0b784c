package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * ASN.1 BIT STRING (tag 3): the data bytes and the count of unused bits in the last byte.
 */
public final class BitStringValue extends Asn1Primitive {
    public final byte[] data;
    public final int padBits;

    public BitStringValue(byte[] data, int padBits) {
        if (padBits < 0 || padBits > 7 || (data.length == 0 && padBits != 0)) {
            throw new IllegalArgumentException("invalid pad bits: " + padBits);
        }
        this.data = data;
        this.padBits = padBits;
    }

    /** The value as a BIT STRING: one itself, or the primitive form of an encodable. */
    public static BitStringValue getInstance(Object value) {
        if (value == null || value instanceof BitStringValue) {
            return (BitStringValue) value;
        }
        if (value instanceof Asn1Item) {
            Asn1Object primitive = ((Asn1Item) value).toASN1Primitive();
            if (primitive instanceof BitStringValue) {
                return (BitStringValue) primitive;
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + value.getClass().getName());
    }

    /** The data bytes with the unused bits of the last byte cleared. */
    public final byte[] getBytes() {
        byte[] bytes = Arrays.copyOf(this.data, this.data.length);
        if (bytes.length > 0) {
            bytes[bytes.length - 1] &= (byte) (0xFF << this.padBits);
        }
        return bytes;
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof BitStringValue && this.padBits == ((BitStringValue) other).padBits
                && Arrays.equals(getBytes(), ((BitStringValue) other).getBytes());
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        byte[] contents = new byte[this.data.length + 1];
        contents[0] = (byte) this.padBits;
        byte[] bytes = getBytes();
        System.arraycopy(bytes, 0, contents, 1, bytes.length);
        out.writeEncoded(3, withTag, contents);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(this.data.length + 1, withTag);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(getBytes()) ^ this.padBits;
    }
}
