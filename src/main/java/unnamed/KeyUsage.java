package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base of the ASN.1 BIT STRING forms (tag 3): the data bytes and the count of unused bits in the
 * last byte. Forms are written as the primitive DER encoding unless they encode themselves.
 */
public abstract class KeyUsage extends Asn1Primitive {
    public final byte[] data;
    public final int padBits;

    protected KeyUsage(byte[] data, int padBits) {
        if (padBits < 0 || padBits > 7 || (data.length == 0 && padBits != 0)) {
            throw new IllegalArgumentException("invalid pad bits: " + padBits);
        }
        this.data = data;
        this.padBits = padBits;
    }

    /** The BIT STRING whose DER contents (the pad-bit count, then the data) are given. */
    public static KeyUsage fromContents(byte[] contents) {
        if (contents.length < 1) {
            throw new IllegalArgumentException("truncated BIT STRING detected");
        }
        return new BitStringValue(Arrays.copyOfRange(contents, 1, contents.length), contents[0]);
    }

    public static KeyUsage getInstance(Object value) {
        if (value == null || value instanceof KeyUsage) {
            return (KeyUsage) value;
        }
        return BitStringValue.getInstance(value);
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
        return other instanceof KeyUsage && this.padBits == ((KeyUsage) other).padBits
                && Arrays.equals(getBytes(), ((KeyUsage) other).getBytes());
    }

    @Override
    public void encode(EntryStore out, boolean withTag) throws IOException {
        byte[] contents = new byte[this.data.length + 1];
        contents[0] = (byte) this.padBits;
        byte[] bytes = getBytes();
        System.arraycopy(bytes, 0, contents, 1, bytes.length);
        out.writeEncoded(3, withTag, contents);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(this.data.length + 1, withTag);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(getBytes()) ^ this.padBits;
    }
}
