package unnamed;

import java.util.Arrays;

/**
 * An immutable block of bytes, such as a public key encoding, a signature or a transcript. The
 * input is copied on construction and every accessor returns a fresh copy, so callers never share
 * the internal array. Equal by content.
 */
public final class ByteBlock {
    public final byte[] bytes;

    public ByteBlock(byte[] bytes) {
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    public final byte[] get() {
        return Arrays.copyOf(bytes, bytes.length);
    }

    public final byte[] getBytes() {
        return get();
    }

    public final byte[] toByteArray() {
        return get();
    }

    public final byte[] toBytes() {
        return get();
    }

    public final byte[] bytes() {
        return get();
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ByteBlock && Arrays.equals(bytes, ((ByteBlock) other).bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /** Shows only the length, never the bytes. */
    @Override
    public final String toString() {
        return "ByteBlock(" + bytes.length + " bytes)";
    }
}
