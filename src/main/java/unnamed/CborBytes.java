package unnamed;

import java.util.Arrays;

/**
 * CBOR byte string (major type 2), also read as a CborByteString. The bytes are copied in and out; data/offset/length describe
 * the held copy as a slice.
 */
public class CborBytes extends CborByteString implements CborItem {
    public final byte[] bytes;
    public final byte[] data;
    public final int offset;
    public final int length;

    public CborBytes(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public CborBytes(byte[] source, int offset, int length) {
        // The byte string the other codecs read holds the same slice.
        super(Arrays.copyOfRange(source, offset, offset + length));
        this.bytes = Arrays.copyOfRange(source, offset, offset + length);
        this.data = this.bytes;
        this.offset = 0;
        this.length = length;
    }

    public byte[] bytes() {
        return bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof CborBytes && Arrays.equals(bytes, ((CborBytes) other).bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "CborBytes(" + bytes.length + " bytes)";
    }
}
